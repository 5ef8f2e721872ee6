package com.velvadex.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the fitness cloud service: an HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver)
 * that keeps the activity-type catalogue, the workouts with their time series and the routes in
 * memory and answers the SDK's
 * requests with them, as {"data": ...}. A signed request needs an Authorization header, or it is
 * refused with 401. Each answered request is printed on one line.
 */
public class CloudServer {

    /** Answers one request: gives the answer's data for the request's JSON body (null for none). */
    public interface Endpoint {
        JsonElement answer(JsonObject body);
    }

    /** The activity types the server offers. */
    public final JsonArray activityTypes = new JsonArray();
    /** The workouts created, as the server keeps them. */
    public final List<JsonObject> workouts = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** The routes created, as the server keeps them; owner_id 1 is the signed-in user. */
    public final List<JsonObject> routes = Collections.synchronizedList(new ArrayList<JsonObject>());
    private long mLastRouteId;

    private final HttpServer mServer;
    private final Map<String, Endpoint> mEndpoints = new HashMap<>();
    private final Map<String, Boolean> mSigned = new HashMap<>();
    private final Map<String, Integer> mRequests = new ConcurrentHashMap<>();

    public CloudServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        addActivityType(9, "Walk", true, null, "2.0:2.5,3.0:3.5,4.0:5.0");
        addActivityType(11, "Run", true, null, "5.0:8.3,6.0:9.8,7.0:11.0");
        addActivityType(16, "Yoga", false, 2.5, null);
        answer("/3.1/workouts/get_activity_types", false, body -> {
            JsonObject data = new JsonObject();
            data.add("activity_types", activityTypes);
            return data;
        });
        answer("/3.1/workouts/create_workout", true, body -> createWorkout(body));
        answerRoutes();
    }

    /** Adds an endpoint at the path; the other jobs' requests are answered the same way. */
    public void answer(String path, boolean signed, Endpoint endpoint) {
        mEndpoints.put(path, endpoint);
        mSigned.put(path, signed);
    }

    /** @return host:port, the value for Settings.mymapfitness_server */
    public String address() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** @return how many requests to the path were answered */
    public int requests(String path) {
        return mRequests.getOrDefault(path, 0);
    }

    private void addActivityType(long id, String name, boolean forRoutes, Double mets, String metsSpeed) {
        JsonObject type = new JsonObject();
        type.addProperty("activity_type_id", id);
        type.addProperty("activity_type_name", name);
        type.addProperty("for_routes", forRoutes);
        type.addProperty("mets", mets);
        type.addProperty("mets_speed", metsSpeed);
        activityTypes.add(type);
    }

    private JsonElement createWorkout(JsonObject body) {
        JsonObject workout = body.deepCopy();
        workout.remove("mLocalId");
        workout.addProperty("workout_id", workouts.size() + 1);
        workout.addProperty("workout_key", "workout-" + (workouts.size() + 1));
        workout.addProperty("user_id", 1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        workout.addProperty("created_date_raw", day.format(new Date()));
        workouts.add(workout);
        return workout;
    }

    /** The routes, and the time series of the workouts; an unknown id is answered with no data. */
    private void answerRoutes() {
        answer("/3.1/workouts/add_time_series", true, body -> {
            JsonObject workout = find(workouts, "workout_id", body);
            if (workout != null) {
                workout.add("time_series", body.get("points"));
            }
            return new JsonPrimitive(workout != null);
        });
        answer("/3.1/routes/create_route", true, body -> {
            JsonObject route = body.deepCopy();
            route.addProperty("route_id", ++mLastRouteId);
            route.addProperty("owner_id", 1);
            routes.add(route);
            return route;
        });
        answer("/3.1/routes/get_route", true, body -> withDistanceAway(find(routes, "route_id", body), body));
        answer("/3.1/routes/update_route", true, body -> {
            JsonObject route = find(routes, "route_id", body);
            if (route != null) {
                for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                    if (!field.getKey().equals("owner_id")) {
                        route.add(field.getKey(), field.getValue());
                    }
                }
            }
            return route;
        });
        answer("/3.1/routes/delete_route", true, body -> {
            JsonObject route = find(routes, "route_id", body);
            routes.remove(route);
            return route;
        });
        answer("/3.1/routes/get_routes", true, body -> {
            JsonArray found = new JsonArray();
            for (JsonObject route : routes) {
                if ("USER_ROUTES".equals(body.get("route_type").getAsString())
                        && route.get("owner_id").getAsLong() == 1) {
                    found.add(withDistanceAway(route, body));
                }
            }
            JsonObject data = new JsonObject();
            data.add("routes", found);
            return data;
        });
    }

    private static JsonObject find(List<JsonObject> kept, String id, JsonObject body) {
        for (JsonObject item : kept) {
            if (item.get(id).equals(body.get(id))) {
                return item;
            }
        }
        return null;
    }

    /** A copy of the route with its distance in meters from the body's location to its start. */
    private static JsonObject withDistanceAway(JsonObject route, JsonObject body) {
        if (route == null || !body.has("latitude") || route.getAsJsonArray("points").isEmpty()) {
            return route;
        }
        JsonObject start = route.getAsJsonArray("points").get(0).getAsJsonObject();
        double lat1 = Math.toRadians(body.get("latitude").getAsDouble());
        double lat2 = Math.toRadians(start.get("latitude").getAsDouble());
        double dLon = Math.toRadians(start.get("longitude").getAsDouble() - body.get("longitude").getAsDouble());
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        JsonObject copy = route.deepCopy();
        copy.addProperty("distance_away", 2 * 6371000 * Math.asin(Math.sqrt(a)));
        return copy;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = mEndpoints.get(path);
        int status = 200;
        JsonElement data = null;
        if (endpoint == null) {
            status = 404;
        } else if (mSigned.get(path) && exchange.getRequestHeaders().getFirst("Authorization") == null) {
            status = 401;
        } else {
            JsonObject body = null;
            if ("POST".equals(exchange.getRequestMethod())) {
                body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            }
            data = endpoint.answer(body);
            mRequests.merge(path, 1, Integer::sum);
        }
        JsonObject envelope = new JsonObject();
        envelope.add("data", data);
        byte[] answer = new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8);
        System.out.println("cloud: " + exchange.getRequestMethod() + " " + path + " " + status
                + ("POST".equals(exchange.getRequestMethod()) ? " " + new Gson().toJson(data) : ""));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}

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
import java.util.Base64;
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
 * that keeps the activity-type catalogue, the workouts with their time series, the routes, the
 * user and the user's picture in memory and answers the SDK's requests with them, as
 * {"data": ...}. A signed request needs an Authorization header, or it is refused with 401. A
 * GET's query parameters reach the endpoint as its body, with string values. Each answered
 * request is printed on one line.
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
    /** The signed-in user's profile: height in meters, weight in kilograms. */
    public final JsonObject user = new JsonObject();
    /** The user's picture, a JPEG file; null until one is sent. */
    public volatile byte[] picture;
    /** The routes created, as the server keeps them; their owner_id is a user_id. */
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
        answer("/3.1/workouts/get_workouts", true, body -> listWorkouts(body));
        setUser(1, "rwalker", "robin.walker@example.com", "Robin", "Walker", "1980-05-17", "FEMALE", 1.68, 61.5);
        answer("/3.1/users/get_user", true, body -> user);
        answer("/3.1/users/update_user", true, body -> updateUser(body));
        answer("/3.1/users/get_picture", true, body -> getPicture(body));
        answer("/3.1/users/set_picture", true, body -> setPicture(body));
        answerRoutes();
    }

    /** Makes the user the server holds: birthdate "yyyy-MM-dd", sex MALE or FEMALE, height in m, weight in kg. */
    public void setUser(long id, String userName, String email, String firstName, String lastName,
            String birthdate, String sex, double height, double weight) {
        user.addProperty("user_id", id);
        user.addProperty("username", userName);
        user.addProperty("email", email);
        user.addProperty("first_name", firstName);
        user.addProperty("last_name", lastName);
        user.addProperty("birthdate", birthdate);
        user.addProperty("sex", sex);
        user.addProperty("height", height);
        user.addProperty("weight", weight);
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

    /** The page_size newest workouts (all of them without a page size), the newest first. */
    private JsonElement listWorkouts(JsonObject query) {
        int pageSize = (query != null && query.has("page_size")) ? query.get("page_size").getAsInt() : 0;
        JsonArray page = new JsonArray();
        synchronized (workouts) {
            for (int i = workouts.size() - 1; i >= 0 && (pageSize <= 0 || page.size() < pageSize); i--) {
                page.add(workouts.get(i));
            }
        }
        JsonObject data = new JsonObject();
        data.add("workouts", page);
        return data;
    }

    private boolean isUser(JsonObject body) {
        return body != null && body.has("user_id") && body.get("user_id").getAsLong() == user.get("user_id").getAsLong();
    }

    /** Takes the profile of the user, whose id stays; refuses another user's. */
    private JsonElement updateUser(JsonObject body) {
        if (!isUser(body)) {
            return new JsonPrimitive(false);
        }
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            user.add(field.getKey(), field.getValue());
        }
        return new JsonPrimitive(true);
    }

    private JsonElement getPicture(JsonObject query) {
        if (!isUser(query) || picture == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.add("user_id", user.get("user_id"));
        data.addProperty("picture", Base64.getEncoder().encodeToString(picture));
        return data;
    }

    private JsonElement setPicture(JsonObject body) {
        if (!isUser(body)) {
            return new JsonPrimitive(false);
        }
        picture = Base64.getDecoder().decode(body.get("picture").getAsString());
        return new JsonPrimitive(true);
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
            route.add("owner_id", user.get("user_id"));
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
                        && route.get("owner_id").equals(user.get("user_id"))) {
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
            } else if (exchange.getRequestURI().getQuery() != null) {
                body = new JsonObject();
                for (String parameter : exchange.getRequestURI().getQuery().split("&")) {
                    String[] pair = parameter.split("=", 2);
                    body.addProperty(pair[0], pair.length > 1 ? pair[1] : "");
                }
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

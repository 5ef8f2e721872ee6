package com.velvadex.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
 * that keeps the activity-type catalogue and the workouts in memory and answers the SDK's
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

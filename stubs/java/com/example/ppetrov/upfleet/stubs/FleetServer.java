package com.example.ppetrov.upfleet.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the fleet server, for the tests and the start command: a small HTTP server on a free
 * localhost port that answers the app's form posts under /odooclient/upfleet/ from the data in
 * stubs/fleet-data.json. login hands out session ids; the get endpoints answer the records of the
 * data file; the upload endpoints keep the fields they got (see received) and answer "done".
 * Every call but login needs a session id that login gave.
 */
public class FleetServer {

    private static final String PREFIX = "/odooclient/upfleet/";

    private final JSONObject data;
    private final HttpServer server;
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();

    public FleetServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    /**
     * The base URL that the app's ConnectionPath.Host takes, ending with "/".
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * A new session id when the user and password stand in the data file, else null.
     */
    public String login(String username, String password) throws JSONException {
        JSONArray logins = data.getJSONArray("logins");
        for (int i = 0; i < logins.length(); i++) {
            JSONObject login = logins.getJSONObject(i);
            if (login.getString("username").equals(username) && login.getString("password").equals(password)) {
                String sessionId = UUID.randomUUID().toString();
                sessions.add(sessionId);
                return sessionId;
            }
        }
        return null;
    }

    /**
     * The forms that an upload endpoint has got, oldest first.
     */
    public synchronized List<Map<String, String>> received(String endpoint) {
        return new ArrayList<>(received.getOrDefault(endpoint, Collections.emptyList()));
    }

    /**
     * Replaces the records that a get endpoint answers, as when they change on the server.
     */
    public void serve(String endpoint, JSONArray rows) throws JSONException {
        data.put(endpoint, rows);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String reply;
        try {
            reply = answer(endpoint, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
        } catch (JSONException e) {
            reply = "error";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String endpoint, Map<String, String> form) throws JSONException {
        if (endpoint.equals("login")) {
            String sessionId = login(form.get("username"), form.get("password"));
            return sessionId == null
                    ? error("Грешен потребител или парола !")
                    : new JSONObject().put("status", "success").put("data", new JSONObject().put("session_id", sessionId));
        }
        if (!sessions.contains(form.get("session_id"))) {
            return error("Невалидна сесия, моля влезте отново !");
        }
        if (endpoint.startsWith("get") && data.has(endpoint)) {
            JSONArray rows = data.getJSONArray(endpoint);
            JSONArray records = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // gettasks answers the tasks of the driver asked for
                if (!row.has("driver_id") || row.get("driver_id").toString().equals(form.get("driver_id"))) {
                    records.put(new JSONObject().put("_data", row));
                }
            }
            return new JSONObject().put("status", "success").put("data", new JSONObject().put("records", records));
        }
        synchronized (this) {
            received.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(form);
        }
        return new JSONObject().put("status", "done");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("error", new JSONObject().put("message", message));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // the first value of a field that comes twice is kept
                form.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}

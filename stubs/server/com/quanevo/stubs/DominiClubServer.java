// Stand-in for the DominiClub server, a game's server that can't be had: the five functions of
// ServerHelper.Func over HTTP on 127.0.0.1, with users kept in memory and the config read from a
// JSON file on each request. Unknown users and bad input get an error status.
package com.quanevo.stubs;

import com.quanevo.dominiclub.GameRes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DominiClubServer implements AutoCloseable {
    public static final Path DEFAULT_CONFIG = Path.of("stubs/server/dominiclub-config.json");

    private final HttpServer server;
    private final Path configFile;
    private final Map<String, JSONObject> users = new HashMap<>();

    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public DominiClubServer(Path configFile) throws IOException {
        this.configFile = configFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null)
            return params;
        for (String pair : form.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = exchange.getRequestURI().getPath();
            answer = call(path.substring(path.lastIndexOf('/') + 1), params).toString();
        } catch (HttpError e) {
            status = e.status;
            answer = e.getMessage();
        } catch (JSONException | IllegalArgumentException e) {
            status = 400;
            answer = "bad input: " + e.getMessage();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject call(String func, Map<String, String> params) throws HttpError, IOException, JSONException {
        switch (func) {
            case "getDominiClubConfig":
                return new JSONObject(Files.readString(configFile));
            case "getUserInfo":
                return user(params);
            case "setStartRes":
                return setStartRes(params);
            case "addRes":
                return changeResources(params, 1);
            case "subRes":
                return changeResources(params, -1);
            default:
                throw new HttpError(404, "no function " + func);
        }
    }

    private JSONObject user(Map<String, String> params) throws HttpError, JSONException {
        JSONObject user = users.get(params.get("uid"));
        if (user == null)
            throw new HttpError(404, "unknown user");
        return user;
    }

    /** Adds (sign 1) or subtracts (sign -1) every amount of delta, a GameRes object, to the user's resources; all or nothing. */
    private static void apply(JSONObject user, JSONObject delta, int sign) throws JSONException {
        JSONObject resources = new JSONObject(user.getJSONObject("resources").toString());
        for (Iterator<String> types = delta.keys(); types.hasNext(); ) {
            String type = types.next();
            JSONObject amounts = delta.getJSONObject(type);
            for (Iterator<String> currencies = amounts.keys(); currencies.hasNext(); ) {
                String currency = currencies.next();
                GameRes.ResType resType = GameRes.ResType.valueOf(type);
                GameRes.CurrencyType resCurrency = GameRes.CurrencyType.valueOf(currency);
                if (sign > 0)
                    GameRes.staticFields.addResByTypeAndCurrency(resources, resType, resCurrency, amounts.getInt(currency));
                else
                    GameRes.staticFields.subResByTypeAndCurrency(resources, resType, resCurrency, amounts.getInt(currency));
            }
        }
        user.put("resources", resources);
    }

    private JSONObject changeResources(Map<String, String> params, int sign) throws HttpError, JSONException {
        JSONObject user = user(params);
        apply(user, new JSONObject(params.getOrDefault("resources", "")), sign);
        return user.getJSONObject("resources");
    }

    /**
     * Registers the user and the game. A game's first registration adds the start resources; the
     * user's first registered game also adds the registration bonus and credits a known inviter
     * with the invite bonus, and only then is isFirstRegisteredGame in the answer.
     */
    private JSONObject setStartRes(Map<String, String> params) throws HttpError, IOException, JSONException {
        String uid = params.get("uid");
        String gameId = params.get("gameId");
        if (uid == null || uid.isEmpty() || gameId == null)
            throw new HttpError(400, "uid and gameId are needed");
        JSONObject config = new JSONObject(Files.readString(configFile));
        String start = params.getOrDefault("resources", "");
        JSONObject startRes = start.isEmpty() ? new JSONObject() : new JSONObject(start);

        JSONObject user = users.get(uid);
        if (user == null) {
            user = new JSONObject()
                    .put("email", uid)
                    .put("created", System.currentTimeMillis())
                    .put("registeredGames", new JSONArray())
                    .put("resources", new GameRes().getM_resObj());
        }
        JSONArray games = user.getJSONArray("registeredGames");
        for (int i = 0; i < games.length(); i++)
            if (games.getString(i).equals(gameId))
                return new JSONObject();

        apply(user, startRes, 1);
        JSONObject answer = new JSONObject();
        if (games.length() == 0) {
            apply(user, config.getJSONObject("registrationBonus"), 1);
            JSONObject inviter = users.get(params.get("invitedBy"));
            if (inviter != null)
                apply(inviter, config.getJSONObject("inviteBonus"), 1);
            answer.put("isFirstRegisteredGame", true);
        }
        games.put(gameId);
        users.put(uid, user);
        return answer;
    }
}

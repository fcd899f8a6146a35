/*
 * Stand-in for the app's backend server (auth, device, Viggle, rewards, Perk and Plastik APIs).
 * Test-only code, not part of the app: a small working replacement written from the app's
 * Retrofit interfaces and models, serving on a free loopback port. Point the app at it with the
 * system property viggle.api.url set to the URL that start() returns.
 */
package com.cydalor.viggle.backend;

import com.cydalor.viggle.backend.BackendState.ApiError;
import com.cydalor.viggle.backend.BackendState.Reply;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the endpoints that the main version of the app calls, in the {status, message, data}
 * envelope that PerkResponse reads. Errors carry data.error_type and data.error {reason, code}, as
 * PerkRequestImpl expects. Request signatures (Authorization, timestamp) are not checked.
 *
 * <pre>
 *   String url = BackendServer.start();   // e.g. http://127.0.0.1:PORT, fresh state from data.json
 *   System.setProperty("viggle.api.url", url);
 *   ...
 *   BackendServer.stop();
 * </pre>
 */
public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static BackendServer running;

    private final HttpServer server;
    private volatile BackendState state;
    private final List<Route> routes = new ArrayList<>();
    /** "METHOD path" of each request received since the last start or reset, oldest first. */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** One served endpoint: method, path pattern (groups are path parameters) and handler. */
    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private interface Handler {
        Reply handle(Call call) throws ApiError;
    }

    /** One request: path parameters, query, and the body as JSON or as form fields. */
    private static final class Call {
        Matcher path;
        Map<String, String> query;
        JsonObject json = new JsonObject();
        Map<String, String> form = new LinkedHashMap<>();
        String deviceInfo;

        String path(int group) {
            return path.group(group);
        }
    }

    private BackendServer(BackendState state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        addRoutes();
    }

    /**
     * Starts a server with fresh state on a free loopback port; a server already started here is
     * stopped first. Returns its base URL, e.g. http://127.0.0.1:PORT.
     */
    public static synchronized String start() {
        stop();
        try {
            BackendServer backend = new BackendServer(new BackendState(loadData()));
            backend.server.start();
            running = backend;
            return backend.url();
        } catch (IOException e) {
            throw new IllegalStateException("The backend stand-in could not start", e);
        }
    }

    /** Stops the server that start() started, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /**
     * Gives the running server fresh state from data.json on the same port. The app's request
     * controllers keep the clients they built, with the URL of the first start, for the whole
     * process; this lets each test begin afresh without moving the server.
     */
    public static synchronized void reset() {
        if (running == null) {
            throw new IllegalStateException("The backend stand-in is not running");
        }
        try {
            running.state = new BackendState(loadData());
            running.received.clear();
        } catch (IOException e) {
            throw new IllegalStateException("data.json could not be read", e);
        }
    }

    /** The requests received since the last start or reset, as "METHOD path", oldest first. */
    public static synchronized List<String> received() {
        return new ArrayList<>(running.received);
    }

    /** Ends every access token issued so far, as their lifetime does; refresh tokens still work. */
    public static synchronized void endTokens() {
        running.state.endTokens();
    }

    /** Starts the server, prints its base URL and serves until the process ends. */
    public static void main(String[] args) {
        String url = start();
        Runtime.getRuntime().addShutdownHook(new Thread(BackendServer::stop));
        System.out.println(url);
    }

    private String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    private void addRoutes() {
        // Auth API (com.jalsafen.request.auth.AuthenticationAPI)
        route("POST", "/tokens", c -> state.tokens(c.json));
        route("POST", "/users", c -> state.signUp(c.json));
        // Device API
        route("PUT", "/v2/users/([^/]+)/devices\\.json", c -> state.registerDevice(c.path(1), c.deviceInfo));
        route("DELETE", "/v2/users/([^/]+)/devices\\.json", c -> state.unregisterDevice(c.path(1), c.deviceInfo));
        // Viggle API
        route("GET", "/v2/viggle/user/([^/]+)", c -> state.getUser(c.path(1)));
        route("PUT", "/v2/viggle/user/([^/]+)", c -> state.updateUser(c.path(1), c.form));
        route("POST", "/v2/viggle/convert-points", c -> state.convertPoints(c.json));
        route("GET", "/v2/viggle/trending", c -> state.trending());
        route("POST", "/v2/viggle/program/search", c -> state.search(c.json));
        route("POST", "/v2/viggle/tvs/programs/favorites", c -> state.fan(c.json));
        route("DELETE", "/v2/viggle/tvs/programs/favorites", c -> state.unfan(c.json));
        route("GET", "/v2/viggle/tvs/programs/(?!favorites$)([^/]+)", c -> state.showDetails(c.path(1), c.query.get("access_token")));
        route("GET", "/v2/viggle/leaderboards", c -> state.leaderboards());
        route("GET", "/v2/viggle/leaderboards/([^/]+)", c -> state.leaderboard(c.path(1), c.query.get("access_token")));
        route("GET", "/v2/viggle/tvs/providers", c -> state.providers(c.query.get("zip_code")));
        route("GET", "/v2/viggle/games", c -> state.games(c.query.get("access_token")));
        route("GET", "/v2/viggle/bonus-shows", c -> state.bonusShows(c.query.get("access_token")));
        route("POST", "/v2/viggle/program/checkins", c -> state.checkin(c.json));
        route("PUT", "/v2/viggle/program/checkins", c -> state.checkinPoints(c.json));
        route("POST", "/v2/viggle/award/points", c -> state.adPoints(c.json));
        // Rewards API
        route("GET", "/rewards/v2/purchasable\\.json", c -> state.rewards(
                BackendState.parseLong("denomination", c.query.get("denomination")),
                "true".equals(c.query.get("featured")), number(c, "limit"), number(c, "offset")));
        route("GET", "/rewards/v2/rewards\\.json", c -> state.rewards(null,
                "true".equals(c.query.get("featured")), number(c, "limit"), number(c, "offset")));
        // Perk API
        route("GET", "/v4/settings\\.json", c -> state.settings());
        route("GET", "/v1/announcements\\.json", c -> state.announcement(c.query.get("type")));
        route("GET", "/v1/geo\\.json", c -> state.geo());
        route("GET", "/v1/carousels/([^/]+)", c -> state.carousel(c.path(1)));
        route("GET", "/v3/waterfalls/com\\.cydalor\\.viggle\\.json", c -> state.waterfall(c.query.get("placement")));
        route("POST", "/v4/ptv/commercial-watch\\.json", c -> state.commercialWatch(c.form));
        // Plastik API
        route("GET", "/v4/plastik/kyc\\.json", c -> state.plastikKyc(c.query.get("access_token")));
        route("POST", "/v4/plastik/create-card\\.json", c -> state.plastikOrder(c.json));
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private static long number(Call call, String name) throws ApiError {
        String value = call.query.get(name);
        return value == null ? 0 : BackendState.parseLong(name, value);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject envelope = new JsonObject();
        try {
            Reply reply = dispatch(exchange);
            envelope.addProperty("status", "success");
            envelope.addProperty("message", reply.message);
            envelope.add("data", reply.data);
        } catch (ApiError e) {
            status = e.status;
            envelope = error(e.status, e.type, e.getMessage());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            status = 400;
            envelope = error(400, "invalid_request", "Malformed request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            envelope = error(500, "server_error", "Server error: " + e);
        }
        byte[] body = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws IOException, ApiError {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        received.add(method + " " + path);
        boolean pathServed = false;
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathServed = true;
            if (!route.method.equals(method)) {
                continue;
            }
            Call call = new Call();
            call.path = matcher;
            call.query = decodeForm(exchange.getRequestURI().getRawQuery());
            call.deviceInfo = exchange.getRequestHeaders().getFirst("Device-Info");
            readBody(exchange, call);
            return route.handler.handle(call);
        }
        if (pathServed) {
            throw new ApiError(405, "method_not_allowed", method + " is not allowed on " + path);
        }
        throw new ApiError(404, "not_found", "No endpoint " + method + " " + path);
    }

    private static void readBody(HttpExchange exchange, Call call) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        String body = bytes.toString(StandardCharsets.UTF_8.name()).trim();
        if (body.isEmpty()) {
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            call.json = new JsonParser().parse(body).getAsJsonObject();
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            call.form = decodeForm(body);
        } else {
            throw new JsonParseException("unsupported content type " + type);
        }
    }

    private static Map<String, String> decodeForm(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields;
    }

    private static JsonObject error(int status, String type, String message) {
        JsonObject details = new JsonObject();
        details.addProperty("reason", message);
        details.addProperty("code", status * 1000 + 1);
        JsonObject data = new JsonObject();
        data.addProperty("error_type", type);
        data.add("error", details);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", "fail");
        envelope.addProperty("message", message);
        envelope.add("data", data);
        return envelope;
    }

    /** data.json from the (test) classpath, else from stubs/backend/ under the working directory. */
    private static JsonObject loadData() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/data.json");
        if (in == null) {
            Path file = Paths.get("stubs", "backend", "data.json");
            if (!Files.exists(file)) {
                throw new IOException("data.json is neither on the classpath nor at " + file.toAbsolutePath());
            }
            in = Files.newInputStream(file);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement root = new JsonParser().parse(reader);
            return root.getAsJsonObject();
        }
    }
}

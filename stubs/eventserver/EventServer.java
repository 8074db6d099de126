// Stand-in event server: stands in for the event's REST server (/api/user/) and its live control
// (socket.io) server, on loopback, seeded from stubs/eventserver/seed.json.
package eventserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * REST at http://127.0.0.1:<port>/api/user/ (routes registered by the route groups below),
 * placeholder images at /images/<name>.png, uploads at /uploads/<name>, the seed's web pages at
 * /pages/<name>, the operator entry at
 * POST /operator/<room>/<event> (JSON body: the job's fields), and socket.io (ControlServer).
 */
public class EventServer {
    public static final String SEED_PATH = "stubs/eventserver/seed.json";
    private static final String API_PREFIX = "/api/user/";

    /**
     * Each route group registers its endpoints; add a group's register method here.
     */
    private static final List<Consumer<EventServer>> ROUTE_GROUPS = Arrays.asList(
            StartRoutes::register,
            ModuleRoutes::register,
            ScheduleRoutes::register,
            ProfileRoutes::register,
            TimelineRoutes::register,
            GalleryRoutes::register,
            LiveRoutes::register
    );

    private final int requestedRestPort;
    private final int requestedSocketPort;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer httpServer;
    private ControlServer controlServer;
    private ServerState state;

    public EventServer() {
        this(0, 0);
    }

    /**
     * Fixed ports; 0 picks a free one.
     */
    public EventServer(int restPort, int socketPort) {
        this.requestedRestPort = restPort;
        this.requestedSocketPort = socketPort;
        for (Consumer<EventServer> group : ROUTE_GROUPS) {
            group.accept(this);
        }
    }

    public static void main(String[] args) throws IOException {
        EventServer server = new EventServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        System.out.println(server.getApiUrl());
        System.out.println("control server " + server.getControlServer());
    }

    public void start() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedRestPort), 0);
        state = new ServerState(SEED_PATH, getServerUrl());
        controlServer = new ControlServer(state);
        controlServer.start(requestedSocketPort);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
        controlServer.stop();
    }

    /**
     * Adds an endpoint. The pattern is the path below /api/user/, with {name} for path parameters,
     * e.g. route("GET", "timelines/list/{perPage}/{page}", handler). Where two patterns match, the
     * one with more fixed parts wins.
     */
    public void route(String method, String pattern, RouteHandler handler) {
        routes.add(new Route(method, pattern.split("/"), handler));
    }

    /**
     * Records the job as the room's current status and sends its event to the room (the room is
     * the event's packageName).
     */
    public JsonObject operator(String room, String event, JsonObject fields) {
        return controlServer.operator(room, event, fields);
    }

    /**
     * Sets the control server's clock ahead of this machine's (behind when negative), as seen by
     * the app's time sync.
     */
    public void setClockOffset(long milliseconds) {
        controlServer.setClockOffset(milliseconds);
    }

    /**
     * How many app sockets joined the room (an event's packageName).
     */
    public int clientsInRoom(String room) {
        return controlServer.clientsInRoom(room);
    }

    public ServerState state() {
        return state;
    }

    public String getServerUrl() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    public String getApiUrl() {
        return getServerUrl() + API_PREFIX;
    }

    /**
     * The socket.io address in the form events/parse hands out as controlServer.
     */
    public String getControlServer() {
        return "127.0.0.1:" + controlServer.getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", PlaceholderImage.png(path.substring(8)));
                return;
            }
            if (path.startsWith("/uploads/")) {
                byte[] data;
                synchronized (state) {
                    data = state.upload(path.substring(9));
                }
                send(exchange, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
                return;
            }
            if (path.startsWith("/pages/")) {
                JsonElement page;
                synchronized (state) {
                    page = state.map("pages").get(path.substring(7));
                }
                send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page.getAsString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/operator/") && "POST".equals(exchange.getRequestMethod())) {
                reply = operatorCall(path.substring(10).split("/"), body);
            } else if (path.startsWith(API_PREFIX)) {
                reply = dispatch(exchange, path.substring(API_PREFIX.length()), body);
            } else {
                reply = Reply.error(404, "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        send(exchange, reply.getStatus(), "application/json; charset=utf-8", reply.getBody().toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply dispatch(HttpExchange exchange, String path, byte[] body) {
        String[] segments = path.split("/");
        Route best = null;
        Map<String, String> bestParameters = null;
        for (Route route : routes) {
            Map<String, String> parameters = route.match(exchange.getRequestMethod(), segments);
            if (parameters != null && (best == null || route.fixedParts > best.fixedParts)) {
                best = route;
                bestParameters = parameters;
            }
        }
        if (best == null) {
            return Reply.error(404, "no route for " + exchange.getRequestMethod() + " " + path);
        }
        URI uri = exchange.getRequestURI();
        Request request = new Request(exchange.getRequestMethod(), bestParameters, uri.getRawQuery(),
                exchange.getRequestHeaders().getFirst("Content-Type"), body, state);
        synchronized (state) {
            return best.handler.handle(request);
        }
    }

    private Reply operatorCall(String[] roomAndEvent, byte[] body) {
        if (roomAndEvent.length != 2) {
            return Reply.error(404, "use /operator/<room>/<event>");
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonElement fields = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        try {
            return Reply.ok(operator(roomAndEvent[0], roomAndEvent[1], fields.getAsJsonObject()));
        } catch (IllegalArgumentException e) {
            return Reply.error(404, e.getMessage());
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static class Route {
        private final String method;
        private final String[] pattern;
        private final RouteHandler handler;
        private final int fixedParts;

        Route(String method, String[] pattern, RouteHandler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
            int fixed = 0;
            for (String part : pattern) {
                fixed += part.startsWith("{") ? 0 : 1;
            }
            this.fixedParts = fixed;
        }

        /**
         * The path parameters when the method and path match, else null.
         */
        Map<String, String> match(String requestMethod, String[] segments) {
            if (!method.equals(requestMethod) || segments.length != pattern.length) {
                return null;
            }
            Map<String, String> parameters = new HashMap<>();
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].startsWith("{")) {
                    parameters.put(pattern[i].substring(1, pattern[i].length() - 1), segments[i]);
                } else if (!pattern[i].equals(segments[i])) {
                    return null;
                }
            }
            return parameters;
        }
    }
}

// Stand-in event server (stands in for the event's live control server and operator console).
package eventserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/**
 * socket.io on namespace /user: "join:room" puts a socket into its event's room, "getStatus" is
 * answered (on "getStatus") with the room's current job, "ntp:client_sync" {t0} with
 * "ntp:server_sync" {t0, t1}. An operator call records a job as the room's status and sends its
 * event to the room.
 */
public class ControlServer {
    /**
     * Operator event -> the status that getStatus reports while it is the room's job.
     */
    private static final Map<String, String> STATUS_OF_EVENT = new HashMap<>();

    static {
        STATUS_OF_EVENT.put("showCardSectionReady", "cardSectionReady");
        STATUS_OF_EVENT.put("startCardSection", "cardSection");
        STATUS_OF_EVENT.put("startVote", "vote");
        STATUS_OF_EVENT.put("startVideo", "video");
        STATUS_OF_EVENT.put("startUrl", "url");
        STATUS_OF_EVENT.put("startQuiz", "startQuiz");
        STATUS_OF_EVENT.put("endQuiz", "endQuiz");
        STATUS_OF_EVENT.put("resultQuiz", "resultQuiz");
        STATUS_OF_EVENT.put("resultQuizSession", "resultQuizSession");
        STATUS_OF_EVENT.put("endVov", "idle");
    }

    private static final ObjectMapper JACKSON = new ObjectMapper();
    private static final Gson GSON = new Gson();

    private final ServerState state;
    private SocketIOServer server;
    private SocketIONamespace namespace;
    private int port;
    // The control server's clock minus this machine's, in milliseconds.
    private volatile long clockOffset;

    public ControlServer(ServerState state) {
        this.state = state;
    }

    /**
     * Starts on 127.0.0.1 at the port, or at a free one when the port is 0; returns the port.
     */
    public int start(int requestedPort) throws IOException {
        for (int attempt = 0; ; attempt++) {
            port = requestedPort != 0 ? requestedPort : freePort();
            Configuration configuration = new Configuration();
            configuration.setHostname("127.0.0.1");
            configuration.setPort(port);
            configuration.getSocketConfig().setReuseAddress(true);
            server = new SocketIOServer(configuration);
            namespace = server.addNamespace("/user");
            namespace.addEventListener("join:room", Object.class, (client, data, ack) -> join(client, data));
            namespace.addEventListener("getStatus", Object.class, (client, data, ack) -> sendStatus(client));
            namespace.addEventListener("ntp:client_sync", Object.class, (client, data, ack) -> {
                JsonObject reply = new JsonObject();
                reply.add("t0", toGson(data).getAsJsonObject().get("t0"));
                reply.addProperty("t1", System.currentTimeMillis() + clockOffset);
                client.sendEvent("ntp:server_sync", toJackson(reply));
            });
            try {
                server.start();
                return port;
            } catch (Exception e) {
                server.stop();
                if (requestedPort != 0 || attempt == 4) {
                    throw new IOException("socket.io could not bind port " + port, e);
                }
            }
        }
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    public int getPort() {
        return port;
    }

    public void setClockOffset(long milliseconds) {
        clockOffset = milliseconds;
    }

    /**
     * Records the job as the room's status and sends the event with the fields to the room.
     */
    public JsonObject operator(String room, String event, JsonObject fields) {
        String status = STATUS_OF_EVENT.get(event);
        if (status == null) {
            throw new IllegalArgumentException("unknown operator event " + event);
        }
        JsonObject job = new JsonObject();
        job.addProperty("status", status);
        if (!"idle".equals(status) && fields != null) {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                job.add(field.getKey(), field.getValue());
            }
        }
        synchronized (state) {
            state.map("rooms").add(room, job);
        }
        namespace.getRoomOperations(room).sendEvent(event, toJackson(fields == null ? new JsonObject() : fields));
        return job;
    }

    /**
     * How many sockets are in the room.
     */
    public int clientsInRoom(String room) {
        return namespace.getRoomOperations(room).getClients().size();
    }

    // The payload is a JSON object, or that object's text as a string (the app sends a Gson object).
    private void join(SocketIOClient client, Object data) {
        String room = ServerState.text(toGson(data).getAsJsonObject(), "packageName");
        String previous = client.get("room");
        if (previous != null) {
            client.leaveRoom(previous);
        }
        client.joinRoom(room);
        client.set("room", room);
    }

    private void sendStatus(SocketIOClient client) {
        String room = client.get("room");
        JsonObject job;
        synchronized (state) {
            JsonElement recorded = room == null ? null : state.map("rooms").get(room);
            job = recorded == null ? new JsonObject() : recorded.getAsJsonObject().deepCopy();
        }
        if (!job.has("status")) {
            job.addProperty("status", "idle");
        }
        client.sendEvent("getStatus", toJackson(job));
    }

    private static JsonElement toGson(Object data) {
        return data instanceof String ? JsonParser.parseString((String) data) : GSON.toJsonTree(data);
    }

    private static Object toJackson(JsonElement element) {
        try {
            return JACKSON.readTree(element.toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}

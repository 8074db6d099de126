// Stand-in event server (stands in for the event's REST and control servers): its whole state.
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;

/**
 * All data of the stand-in server: one JSON object of tables (JsonArrays of rows) seeded from
 * seed.json, plus "sessions" (token -> {userId, eventId}) and "rooms" (room -> current live job).
 * Callers lock on this object while they read or change it.
 */
public class ServerState {
    private final JsonObject root;
    // Uploaded files by name, served at /uploads/<name>.
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final String serverUrl;

    /**
     * Reads the seed file and replaces "{server}" with this server's address ("http://host:port").
     */
    public ServerState(String seedPath, String serverUrl) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        this.root = JsonParser.parseString(text.replace("{server}", serverUrl)).getAsJsonObject();
        this.serverUrl = serverUrl;
    }

    public JsonObject root() {
        return root;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * The named table, created empty when the seed has none.
     */
    public JsonArray table(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    /**
     * The named object (a map keyed by strings), created empty when absent.
     */
    public JsonObject map(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonObject());
        }
        return root.getAsJsonObject(name);
    }

    /**
     * Rows of the table whose key has the given string value.
     */
    public List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : table(table)) {
            JsonObject row = element.getAsJsonObject();
            if (value != null && value.equals(text(row, key))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The first row whose key has the given value, or null.
     */
    public JsonObject find(String table, String key, String value) {
        List<JsonObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Rows of the table that belong to the event (their "eventId").
     */
    public List<JsonObject> eventRows(String table, JsonObject event) {
        return where(table, "eventId", event == null ? null : text(event, "_id"));
    }

    public JsonObject insert(String table, JsonObject row) {
        table(table).add(row);
        return row;
    }

    public String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /**
     * Starts a session for the user and returns its token.
     */
    public String newSession(JsonObject user) {
        String token = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        session.addProperty("userId", text(user, "_id"));
        map("sessions").add(token, session);
        return token;
    }

    public JsonObject session(String token) {
        JsonElement session = token == null ? null : map("sessions").get(token);
        return session == null ? null : session.getAsJsonObject();
    }

    /**
     * Keeps an uploaded file and returns the URL this server serves it at.
     */
    public String saveUpload(String extension, byte[] data) {
        String name = newId() + "." + extension;
        uploads.put(name, data);
        return serverUrl + "/uploads/" + name;
    }

    public byte[] upload(String name) {
        return uploads.get(name);
    }

    /**
     * Tells a user that someone acted on their item, e.g. ("user-test", "event-festival",
     * "timeline", "like" or "addReply", "user-other", "post-2"); returns the stored row, or null
     * when the sender is that user. The alarm box lists it (notifications).
     */
    public JsonObject addNotification(String userId, String eventId, String type, String action, String senderId, String targetId) {
        if (userId == null || userId.equals(senderId)) {
            return null;
        }
        JsonObject notification = new JsonObject();
        notification.addProperty("_id", newId());
        notification.addProperty("userId", userId);
        notification.addProperty("eventId", eventId);
        notification.addProperty("type", type);
        notification.addProperty("action", action);
        notification.addProperty("senderId", senderId);
        notification.addProperty("targetId", targetId);
        notification.addProperty("isChecked", false);
        notification.addProperty("createDt", now());
        return insert("notifications", notification);
    }

    /**
     * The ids of the users this user blocked (the user row's "blocked"), created empty when absent.
     */
    public JsonArray blockedUsers(JsonObject user) {
        if (!user.has("blocked")) {
            user.add("blocked", new JsonArray());
        }
        return user.getAsJsonArray("blocked");
    }

    /**
     * One page (from 0) of the rows newest first ("createDt"), each as the reply makes it and
     * carrying page and totalPage.
     */
    public static JsonArray newestFirstPage(List<JsonObject> rows, int perPage, int page, Function<JsonObject, JsonObject> reply) {
        rows.sort((first, second) -> text(second, "createDt").compareTo(text(first, "createDt")));
        int totalPage = (rows.size() + perPage - 1) / perPage;
        JsonArray result = new JsonArray();
        for (int i = page * perPage; i < Math.min(rows.size(), (page + 1) * perPage); i++) {
            JsonObject row = reply.apply(rows.get(i));
            row.addProperty("page", page);
            row.addProperty("totalPage", totalPage);
            result.add(row);
        }
        return result;
    }

    /**
     * Likes the row (its "likes": user ids), or takes the user's like back; {isLike, likeCount}.
     */
    public static JsonObject toggleLike(JsonObject row, String userId) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isLike", toggle(row.getAsJsonArray("likes"), userId));
        reply.addProperty("likeCount", row.getAsJsonArray("likes").size());
        return reply;
    }

    /**
     * Adds the value to the array, or removes it when it is there; whether it is there now.
     */
    public static boolean toggle(JsonArray array, String value) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getAsString().equals(value)) {
                array.remove(i);
                return false;
            }
        }
        array.add(value);
        return true;
    }

    /**
     * Adds the user's comment {_id, userId, content, createDt} to the row's "comments"; null when
     * the content is empty.
     */
    public JsonObject addComment(JsonObject row, JsonObject user, String content) {
        if (content == null || content.trim().isEmpty()) {
            return null;
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("_id", newId());
        comment.add("userId", user.get("_id"));
        comment.addProperty("content", content);
        comment.addProperty("createDt", now());
        row.getAsJsonArray("comments").add(comment);
        return comment;
    }

    /**
     * Deletes the row's comment with that id; only its writer may (403), 404 without it.
     */
    public static Reply deleteComment(JsonObject row, JsonObject user, String commentId) {
        JsonArray comments = row.getAsJsonArray("comments");
        for (int i = 0; i < comments.size(); i++) {
            JsonObject comment = comments.get(i).getAsJsonObject();
            if (commentId.equals(text(comment, "_id"))) {
                if (!text(user, "_id").equals(text(comment, "userId"))) {
                    return Reply.error(403, "not your comment");
                }
                comments.remove(i);
                return Reply.ok();
            }
        }
        return Reply.error(404, "no such comment");
    }

    /**
     * The current time in the form the app parses ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", UTC).
     */
    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * The key's value as a string, or null when absent or JSON null.
     */
    public static String text(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * Whether the array holds the string.
     */
    public static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in event server (stands in for the event's REST server): the modules of the menu (notices,
// ranking, lucky draw, messages, code name, stamps, videos).
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static eventserver.ServerState.contains;
import static eventserver.ServerState.text;

/**
 * common-notices, users/rank, users/luckyDraw, messages, codename, stamps/check, videos. Each
 * answers for the user and the loaded event of the token (401 without them).
 */
public class ModuleRoutes {

    public static void register(EventServer server) {
        server.route("GET", "common-notices", ModuleRoutes::notices);
        server.route("GET", "users/rank", ModuleRoutes::ranking);
        server.route("GET", "users/luckyDraw", ModuleRoutes::luckyDraw);
        server.route("POST", "messages", ModuleRoutes::message);
        server.route("GET", "codename", ModuleRoutes::codeName);
        server.route("POST", "stamps/check", ModuleRoutes::checkStamp);
        server.route("GET", "videos", ModuleRoutes::videos);
    }

    private static boolean signedIn(Request request) {
        return request.user() != null && request.event() != null;
    }

    private static Reply notSignedIn() {
        return Reply.error(401, "token unknown or no event loaded");
    }

    /**
     * The loaded event's notices (the app orders them).
     */
    private static Reply notices(Request request) {
        if (!signedIn(request)) {
            return notSignedIn();
        }
        JsonArray notices = new JsonArray();
        for (JsonObject row : request.state().eventRows("notices", request.event())) {
            notices.add(row);
        }
        return Reply.ok(notices);
    }

    /**
     * The event's members by points, most first ({userList}), and my name, points and rank
     * ({info}); equal points share a rank.
     */
    private static Reply ranking(Request request) {
        if (!signedIn(request)) {
            return notSignedIn();
        }
        String eventId = text(request.event(), "_id");
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement element : request.state().table("users")) {
            JsonObject user = element.getAsJsonObject();
            if (!"guest".equals(text(user, "level")) && StartRoutes.membership(user, eventId) != null) {
                members.add(user);
            }
        }
        members.sort((first, second) -> points(second, eventId) - points(first, eventId));
        JsonArray userList = new JsonArray();
        for (JsonObject user : members) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"_id", "name", "profile", "company"}) {
                if (user.has(key)) {
                    row.add(key, user.get(key));
                }
            }
            JsonArray eventList = new JsonArray();
            eventList.add(StartRoutes.membership(user, eventId));
            row.add("eventList", eventList);
            userList.add(row);
        }
        JsonObject me = request.user();
        int rank = 1;
        for (JsonObject user : members) {
            if (points(user, eventId) > points(me, eventId)) {
                rank++;
            }
        }
        JsonObject info = new JsonObject();
        info.add("name", me.get("name"));
        info.addProperty("point", String.valueOf(points(me, eventId)));
        info.addProperty("rank", String.valueOf(rank));
        JsonObject reply = new JsonObject();
        reply.add("userList", userList);
        reply.add("info", info);
        return Reply.ok(reply);
    }

    private static int points(JsonObject user, String eventId) {
        JsonObject membership = StartRoutes.membership(user, eventId);
        return membership == null || !membership.has("point") ? 0 : membership.get("point").getAsInt();
    }

    /**
     * My lucky draw number in the event; a member without one gets the next free number.
     */
    private static Reply luckyDraw(Request request) {
        if (!signedIn(request)) {
            return notSignedIn();
        }
        String eventId = text(request.event(), "_id");
        JsonObject membership = StartRoutes.membership(request.user(), eventId);
        if (membership == null) {
            return Reply.error(404, "not a member of this event");
        }
        if (!membership.has("luckyDraw")) {
            int highest = 0;
            for (JsonElement element : request.state().table("users")) {
                JsonObject other = StartRoutes.membership(element.getAsJsonObject(), eventId);
                if (other != null && other.has("luckyDraw")) {
                    highest = Math.max(highest, Integer.parseInt(text(other, "luckyDraw")));
                }
            }
            membership.addProperty("luckyDraw", String.format("%04d", highest + 1));
        }
        JsonObject reply = new JsonObject();
        reply.add("name", request.user().get("name"));
        reply.add("luckyDraw", membership.get("luckyDraw"));
        return Reply.ok(reply);
    }

    /**
     * Keeps a message to the organiser (412 for an empty text).
     */
    private static Reply message(Request request) {
        if (!signedIn(request)) {
            return notSignedIn();
        }
        String text = request.param("text");
        if (text == null || text.trim().isEmpty()) {
            return Reply.error(412, "text required");
        }
        JsonObject message = new JsonObject();
        message.addProperty("_id", request.state().newId());
        message.add("eventId", request.event().get("_id"));
        message.add("userId", request.user().get("_id"));
        message.addProperty("text", text);
        message.addProperty("createDt", ServerState.now());
        return Reply.ok(request.state().insert("messages", message));
    }

    /**
     * The user's code name token for the event, made on the first call and kept.
     */
    private static Reply codeName(Request request) {
        if (!signedIn(request)) {
            return notSignedIn();
        }
        ServerState state = request.state();
        JsonObject codeName = null;
        for (JsonObject row : state.eventRows("codeNames", request.event())) {
            if (text(request.user(), "_id").equals(text(row, "userId"))) {
                codeName = row;
            }
        }
        if (codeName == null) {
            codeName = new JsonObject();
            codeName.add("eventId", request.event().get("_id"));
            codeName.add("userId", request.user().get("_id"));
            codeName.addProperty("token", state.newId());
            state.insert("codeNames", codeName);
        }
        JsonObject reply = new JsonObject();
        reply.add("token", codeName.get("token"));
        return Reply.ok(reply);
    }

    /**
     * Stamps the event's stamp of the scanned "code" for the user: 404 unknown, 403 when the user
     * has it already. The reply lists the names of the user's stamps.
     */
    private static Reply checkStamp(Request request) {
        if (!signedIn(request)) {
            return notSignedIn();
        }
        String code = request.param("code");
        JsonObject stamp = null;
        for (JsonObject row : request.state().eventRows("stamps", request.event())) {
            if (code != null && code.equalsIgnoreCase(text(row, "code"))) {
                stamp = row;
            }
        }
        if (stamp == null) {
            return Reply.error(404, "no such stamp");
        }
        String userId = text(request.user(), "_id");
        JsonArray userIds = stamp.getAsJsonArray("userIds");
        if (contains(userIds, userId)) {
            return Reply.error(403, "stamp already checked");
        }
        userIds.add(userId);
        JsonArray names = new JsonArray();
        for (JsonObject row : request.state().eventRows("stamps", request.event())) {
            if (contains(row.getAsJsonArray("userIds"), userId)) {
                names.add(row.get("name"));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("stamps", names);
        return Reply.ok(reply);
    }

    /**
     * The event's videos by their order.
     */
    private static Reply videos(Request request) {
        if (!signedIn(request)) {
            return notSignedIn();
        }
        List<JsonObject> videos = request.state().eventRows("videos", request.event());
        videos.sort((first, second) -> Integer.parseInt(text(first, "order")) - Integer.parseInt(text(second, "order")));
        JsonArray reply = new JsonArray();
        for (JsonObject video : videos) {
            reply.add(video);
        }
        return Reply.ok(reply);
    }
}

// Stand-in event server (stands in for the event's REST server): the app's start, from the guest
// token through login to a loaded event.
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static eventserver.ServerState.contains;
import static eventserver.ServerState.text;

/**
 * users/guest, events, users (login, sign-up, SNS login), users/forgot, events/list, events/parse,
 * codes/{code}, dStrings/menu, dStrings/list, card-sections..., users/pushToken.
 */
public class StartRoutes {

    public static void register(EventServer server) {
        server.route("POST", "users/guest", StartRoutes::guest);
        server.route("GET", "events", StartRoutes::appInfo);
        server.route("POST", "users", StartRoutes::login);
        server.route("POST", "users/forgot", StartRoutes::forgotPassword);
        server.route("GET", "events/list", StartRoutes::eventList);
        server.route("GET", "events/parse", request -> parseEvent(request, server.getControlServer()));
        server.route("GET", "codes/{code}", StartRoutes::code);
        server.route("GET", "dStrings/menu", request -> languageRows(request, "menus"));
        server.route("GET", "dStrings/list", request -> languageRows(request, "strings"));
        server.route("GET", "card-sections", StartRoutes::cardSections);
        server.route("GET", "card-sections/seats", StartRoutes::seats);
        server.route("GET", "card-sections/{cardSectionId}", StartRoutes::cardSectionColors);
        server.route("PUT", "users/pushToken", StartRoutes::pushToken);
    }

    /**
     * A guest user per device uuid. The reply holds only the token: with no level and id the app
     * treats the guest as not logged in.
     */
    private static Reply guest(Request request) {
        ServerState state = request.state();
        String uuid = request.param("uuid");
        if (uuid == null) {
            return Reply.error(412, "uuid required");
        }
        JsonObject user = null;
        for (JsonObject row : state.where("users", "uuid", uuid)) {
            user = row;
        }
        if (user == null) {
            user = newUser(state, "guest");
            user.addProperty("uuid", uuid);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("token", state.newSession(user));
        return Reply.ok(reply);
    }

    /**
     * The app's record by package name: its event (_id) and the lowest app version it accepts.
     */
    private static Reply appInfo(Request request) {
        if (request.user() == null) {
            return Reply.error(401, "token unknown");
        }
        JsonObject app = request.state().find("apps", "packageName", request.param("packageName"));
        return app == null ? Reply.error(404, "no app with this package name") : Reply.ok(app);
    }

    /**
     * snsId+type: SNS login (a new SNS account is created). id+password+name: sign-up (409 when
     * the e-mail is taken). id+password: e-mail login (409 unknown e-mail, 401 wrong password).
     * The password comes in the body's form fields, never in the URL.
     */
    private static Reply login(Request request) {
        ServerState state = request.state();
        String snsId = request.param("snsId");
        String id = request.param("id");
        String password = request.field("password");
        String name = request.param("name");
        if (snsId != null) {
            String type = request.param("type");
            if (type == null || snsId.isEmpty()) {
                return Reply.error(412, "snsId and type required");
            }
            JsonObject user = null;
            for (JsonObject row : state.where("users", "snsId", snsId)) {
                if (type.equals(text(row, "type"))) {
                    user = row;
                }
            }
            if (user == null) {
                user = newUser(state, "user");
                user.addProperty("snsId", snsId);
                user.addProperty("type", type);
                user.addProperty("name", name);
                user.addProperty("id", id);
            }
            return userInfo(state, user);
        }
        if (id == null || id.isEmpty() || password == null || password.isEmpty()) {
            return Reply.error(412, "id and password required");
        }
        JsonObject user = state.find("users", "id", id);
        if (name != null) {
            if (user != null) {
                return Reply.error(409, "e-mail already taken");
            }
            user = newUser(state, "user");
            user.addProperty("id", id);
            user.addProperty("password", password);
            user.addProperty("name", name);
            return userInfo(state, user);
        }
        if (user == null || text(user, "password") == null) {
            return Reply.error(409, "no account with this e-mail");
        }
        if (!password.equals(text(user, "password"))) {
            return Reply.error(401, "wrong password");
        }
        return userInfo(state, user);
    }

    /**
     * Records a reset request for a known e-mail (the stand-in sends no mail).
     */
    private static Reply forgotPassword(Request request) {
        ServerState state = request.state();
        String email = request.param("email");
        if (state.find("users", "id", email) == null) {
            return Reply.error(404, "no account with this e-mail");
        }
        JsonObject reset = new JsonObject();
        reset.addProperty("email", email);
        reset.addProperty("createDt", ServerState.now());
        state.insert("passwordResets", reset);
        return Reply.ok();
    }

    /**
     * Every event, public and private (the app matches a private event's access code itself).
     */
    private static Reply eventList(Request request) {
        if (request.user() == null) {
            return Reply.error(401, "token unknown");
        }
        JsonArray events = new JsonArray();
        for (JsonElement element : request.state().table("events")) {
            JsonObject event = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            for (String key : new String[]{"_id", "title", "createDt", "type", "accessCode", "period", "order"}) {
                if (event.has(key)) {
                    row.add(key, event.get(key));
                }
            }
            events.add(row);
        }
        return Reply.ok(events);
    }

    /**
     * Loads an event for the token's session (later calls answer for this event) and makes the
     * user a member of it. Guests get 401, so the app starts over and asks for a login.
     */
    private static Reply parseEvent(Request request, String controlServer) {
        ServerState state = request.state();
        JsonObject user = request.user();
        if (user == null || "guest".equals(text(user, "level"))) {
            return Reply.error(401, "login required");
        }
        JsonObject event = state.find("events", "_id", request.param("eventId"));
        if (event == null) {
            return Reply.error(404, "no such event");
        }
        String eventId = text(event, "_id");
        request.session().addProperty("eventId", eventId);
        if (membership(user, eventId) == null) {
            JsonObject member = new JsonObject();
            member.addProperty("eventId", eventId);
            member.addProperty("point", 0);
            user.getAsJsonArray("eventList").add(member);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("token", request.token());
        JsonObject eventReply = event.deepCopy();
        eventReply.addProperty("controlServer", controlServer);
        reply.add("event", eventReply);
        return Reply.ok(reply);
    }

    /**
     * A code of the loaded event: 404 unknown; a secured code opens for one user only (403 for
     * others); image and web codes open any number of times; other codes once per user (403).
     */
    private static Reply code(Request request) {
        JsonObject user = request.user();
        JsonObject event = request.event();
        if (user == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        JsonObject code = null;
        for (JsonObject row : request.state().eventRows("codes", event)) {
            if (request.path("code").equalsIgnoreCase(text(row, "code"))) {
                code = row;
            }
        }
        if (code == null) {
            return Reply.error(404, "wrong code");
        }
        String type = text(code, "type");
        if (!code.has("usedBy")) {
            code.add("usedBy", new JsonArray());
        }
        JsonArray usedBy = code.getAsJsonArray("usedBy");
        boolean usedByMe = contains(usedBy, text(user, "_id"));
        boolean reusable = "image".equals(type) || "web".equals(type);
        if ("secured".equals(type) ? usedBy.size() > 0 && !usedByMe : !reusable && usedByMe) {
            return Reply.error(403, "code already used");
        }
        if (!usedByMe) {
            usedBy.add(text(user, "_id"));
        }
        JsonObject reply = new JsonObject();
        for (String key : new String[]{"type", "imageUrl", "webUrl"}) {
            if (code.has(key)) {
                reply.add(key, code.get(key));
            }
        }
        return Reply.ok(reply);
    }

    /**
     * The loaded event's rows of the table in the asked language ("EN_US" takes "EN_US" or "EN"
     * rows), else in the event's defaultLang.
     */
    private static Reply languageRows(Request request, String table) {
        JsonObject event = request.event();
        if (request.user() == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        List<JsonObject> rows = request.state().eventRows(table, event);
        JsonArray chosen = rowsInLanguage(rows, request.param("lang"));
        if (chosen.size() == 0) {
            chosen = rowsInLanguage(rows, text(event, "defaultLang"));
        }
        return Reply.ok(chosen);
    }

    private static JsonArray rowsInLanguage(List<JsonObject> rows, String language) {
        JsonArray chosen = new JsonArray();
        for (JsonObject row : rows) {
            String rowLanguage = text(row, "lang");
            if (language != null && rowLanguage != null
                    && (rowLanguage.equalsIgnoreCase(language) || rowLanguage.equalsIgnoreCase(language.split("_")[0]))) {
                chosen.add(row);
            }
        }
        return chosen;
    }

    private static Reply cardSections(Request request) {
        JsonObject event = request.event();
        if (request.user() == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        JsonArray sections = new JsonArray();
        for (JsonObject row : request.state().eventRows("cardSections", event)) {
            JsonObject section = new JsonObject();
            section.add("_id", row.get("_id"));
            section.add("title", row.get("title"));
            sections.add(section);
        }
        return Reply.ok(sections);
    }

    private static Reply seats(Request request) {
        JsonObject event = request.event();
        if (request.user() == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        List<JsonObject> seats = request.state().eventRows("seats", event);
        return seats.isEmpty() ? Reply.error(404, "event has no seats") : Reply.ok(seats.get(0));
    }

    /**
     * The section's colours for a seat ("A:1:2"): the seat's own, else its row's or block's
     * ("A:1", "A"), else the section's default (key "").
     */
    private static Reply cardSectionColors(Request request) {
        JsonObject event = request.event();
        if (request.user() == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        JsonObject section = null;
        for (JsonObject row : request.state().eventRows("cardSections", event)) {
            if (request.path("cardSectionId").equals(text(row, "_id"))) {
                section = row;
            }
        }
        if (section == null) {
            return Reply.error(404, "no such card section");
        }
        JsonObject colors = section.getAsJsonObject("colors");
        String seat = request.param("seat") == null ? "" : request.param("seat");
        while (!colors.has(seat) && !seat.isEmpty()) {
            seat = seat.contains(":") ? seat.substring(0, seat.lastIndexOf(':')) : "";
        }
        if (!colors.has(seat)) {
            return Reply.error(404, "no colours for this seat");
        }
        JsonObject reply = new JsonObject();
        reply.add("color", colors.get(seat));
        return Reply.ok(reply);
    }

    /**
     * Keeps the device's push token on the user.
     */
    private static Reply pushToken(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.error(401, "token unknown");
        }
        if (request.param("mobileToken") == null) {
            return Reply.error(412, "mobileToken required");
        }
        JsonObject pushToken = new JsonObject();
        pushToken.addProperty("mobileType", request.param("mobileType"));
        pushToken.addProperty("mobileToken", request.param("mobileToken"));
        pushToken.addProperty("updateDt", ServerState.now());
        user.add("pushToken", pushToken);
        JsonObject reply = new JsonObject();
        reply.add("_id", user.get("_id"));
        reply.addProperty("message", "push token saved");
        return Reply.ok(reply);
    }

    private static JsonObject newUser(ServerState state, String level) {
        JsonObject user = new JsonObject();
        user.addProperty("_id", state.newId());
        user.addProperty("level", level);
        user.add("eventList", new JsonArray());
        return state.insert("users", user);
    }

    private static Reply userInfo(ServerState state, JsonObject user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("token", state.newSession(user));
        reply.add("level", user.get("level"));
        reply.add("_id", user.get("_id"));
        return Reply.ok(reply);
    }

    /**
     * The user's eventList entry for the event ({eventId, point, ...}), or null.
     */
    public static JsonObject membership(JsonObject user, String eventId) {
        if (!user.has("eventList")) {
            user.add("eventList", new JsonArray());
        }
        for (JsonElement element : user.getAsJsonArray("eventList")) {
            if (eventId.equals(text(element.getAsJsonObject(), "eventId"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}

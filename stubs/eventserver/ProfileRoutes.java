// Stand-in event server (stands in for the event's REST server): my profile, my notifications,
// the event's ads and the users I blocked.
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import static eventserver.ServerState.contains;
import static eventserver.ServerState.text;

/**
 * users/profile GET and PUT (with or without an "image" part), notifications GET and PUT,
 * notifications/allclear, ads/list, ads/expose, ads/click, users/block GET,
 * users/block/{userId} DELETE, and a minimal timelines/{timelineId} GET for the alarm box.
 */
public class ProfileRoutes {
    /**
     * The profile fields the app shows and edits; PUT takes each under the same name, but the
     * name as "userName".
     */
    private static final String[] PROFILE_FIELDS = {"name", "company", "position", "phone", "kakao", "intro",
            "birthDate", "gender", "age", "address", "division", "organization", "rank", "nationality",
            "instagram", "facebook", "district", "region"};

    public static void register(EventServer server) {
        server.route("GET", "users/profile", ProfileRoutes::profile);
        server.route("PUT", "users/profile", ProfileRoutes::editProfile);
        server.route("GET", "notifications", ProfileRoutes::notifications);
        server.route("PUT", "notifications", ProfileRoutes::checkNotification);
        server.route("PUT", "notifications/allclear", ProfileRoutes::checkAllNotifications);
        server.route("GET", "ads/list", ProfileRoutes::adList);
        server.route("PUT", "ads/expose", request -> countAd(request, "exposed"));
        server.route("PUT", "ads/click", request -> countAd(request, "clicked"));
        server.route("GET", "users/block", ProfileRoutes::blockedUsers);
        server.route("DELETE", "users/block/{userId}", ProfileRoutes::unblockUser);
    }

    /**
     * My profile: _id, id (the e-mail), profile (photo URL), the profile fields and my points in
     * the loaded event.
     */
    private static Reply profile(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.error(401, "token unknown");
        }
        JsonObject reply = new JsonObject();
        for (String key : new String[]{"_id", "id", "profile"}) {
            reply.add(key, user.get(key));
        }
        for (String key : PROFILE_FIELDS) {
            reply.add(key, user.get(key));
        }
        JsonObject event = request.event();
        JsonObject membership = event == null ? null : StartRoutes.membership(user, text(event, "_id"));
        if (membership != null) {
            reply.add("point", membership.get("point"));
        }
        return Reply.ok(reply);
    }

    /**
     * Changes the fields that are given; an "image" part becomes the new profile photo.
     */
    private static Reply editProfile(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.error(401, "token unknown");
        }
        for (String key : PROFILE_FIELDS) {
            String value = request.param("name".equals(key) ? "userName" : key);
            if (value != null) {
                user.addProperty(key, value);
            }
        }
        Request.Part image = request.part("image");
        if (image != null && image.getFilename() != null) {
            String name = image.getFilename();
            String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
            user.addProperty("profile", request.state().saveUpload(extension, image.getData()));
        }
        JsonObject reply = new JsonObject();
        reply.add("_id", user.get("_id"));
        reply.addProperty("message", "profile saved");
        return Reply.ok(reply);
    }

    /**
     * My notifications in the loaded event, newest first, with the sender's name and photo.
     */
    private static Reply notifications(Request request) {
        JsonObject user = request.user();
        JsonObject event = request.event();
        if (user == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        ServerState state = request.state();
        JsonArray reply = new JsonArray();
        for (JsonObject row : myNotifications(request)) {
            JsonObject notification = new JsonObject();
            for (String key : new String[]{"_id", "eventId", "createDt", "type", "action", "isChecked", "message", "image", "targetId"}) {
                notification.add(key, row.get(key));
            }
            JsonObject sender = state.find("users", "_id", text(row, "senderId"));
            if (sender != null) {
                notification.add("sender", sender.get("name"));
                notification.add("senderProfile", sender.get("profile"));
            }
            reply.add(notification);
        }
        return Reply.ok(reply);
    }

    /**
     * Marks one of my notifications read.
     */
    private static Reply checkNotification(Request request) {
        if (request.user() == null || request.event() == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        for (JsonObject row : myNotifications(request)) {
            if (text(row, "_id").equals(request.param("notiId"))) {
                row.addProperty("isChecked", true);
                return Reply.ok();
            }
        }
        return Reply.error(404, "no such notification");
    }

    /**
     * Marks all my notifications in the loaded event read.
     */
    private static Reply checkAllNotifications(Request request) {
        if (request.user() == null || request.event() == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        for (JsonObject row : myNotifications(request)) {
            row.addProperty("isChecked", true);
        }
        return Reply.ok();
    }

    // The token's user's rows in the loaded event, newest first.
    private static List<JsonObject> myNotifications(Request request) {
        String eventId = text(request.event(), "_id");
        List<JsonObject> rows = request.state().where("notifications", "userId", text(request.user(), "_id"));
        rows.removeIf(row -> !eventId.equals(text(row, "eventId")));
        // later rows first where the times are equal
        Collections.reverse(rows);
        rows.sort((left, right) -> text(right, "createDt").compareTo(text(left, "createDt")));
        return rows;
    }

    /**
     * The loaded event's ads: _id, image, link.
     */
    private static Reply adList(Request request) {
        JsonObject event = request.event();
        if (request.user() == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        JsonArray reply = new JsonArray();
        for (JsonObject row : request.state().eventRows("ads", event)) {
            JsonObject ad = new JsonObject();
            for (String key : new String[]{"_id", "image", "link"}) {
                ad.add(key, row.get(key));
            }
            reply.add(ad);
        }
        return Reply.ok(reply);
    }

    /**
     * Adds one to the ad's counter ("exposed" or "clicked").
     */
    private static Reply countAd(Request request, String counter) {
        JsonObject event = request.event();
        if (request.user() == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        for (JsonObject row : request.state().eventRows("ads", event)) {
            if (text(row, "_id").equals(request.param("adId"))) {
                row.addProperty(counter, row.get(counter).getAsInt() + 1);
                return Reply.ok();
            }
        }
        return Reply.error(404, "no such ad");
    }

    /**
     * The users I blocked: userId, name, profile.
     */
    private static Reply blockedUsers(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.error(401, "token unknown");
        }
        JsonArray reply = new JsonArray();
        for (JsonElement blockedId : request.state().blockedUsers(user)) {
            JsonObject blocked = request.state().find("users", "_id", blockedId.getAsString());
            if (blocked != null) {
                reply.add(userSummary(blocked));
            }
        }
        return Reply.ok(reply);
    }

    private static Reply unblockUser(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.error(401, "token unknown");
        }
        JsonArray blocked = request.state().blockedUsers(user);
        for (int i = 0; i < blocked.size(); i++) {
            if (blocked.get(i).getAsString().equals(request.path("userId"))) {
                blocked.remove(i);
                return Reply.ok();
            }
        }
        return Reply.error(404, "user not blocked");
    }

    private static JsonObject userSummary(JsonObject user) {
        JsonObject summary = new JsonObject();
        summary.add("userId", user.get("_id"));
        summary.add("name", user.get("name"));
        summary.add("profile", user.get("profile"));
        return summary;
    }
}

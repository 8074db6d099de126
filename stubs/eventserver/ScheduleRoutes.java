// Stand-in event server (stands in for the event's REST server): the schedule, the info lists
// (artists) with favourites and ratings, and the participant list.
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

import static eventserver.ServerState.contains;
import static eventserver.ServerState.text;
import static eventserver.ServerState.toggle;

/**
 * schedules, schedules/mine, schedules/mine/{scheduleId}, artists?type=, artists/{artistId},
 * artists/fav, artists/fav/{artistId}, artists/rating, users/list. Every call answers for the
 * token's user in the event the session loaded.
 */
public class ScheduleRoutes {

    private static final String[] SCHEDULE_KEYS = {"_id", "title", "description", "start", "end", "location", "type"};
    private static final String[] ARTIST_KEYS = {"_id", "type", "name", "profile", "intro", "info", "filters"};
    private static final String[] PARTICIPANT_KEYS = {"_id", "id", "name", "profile", "company", "position", "rank",
            "organization", "phone", "kakao", "intro", "address", "age", "birthDate", "district", "division",
            "facebook", "gender", "instagram", "nationality", "region"};

    public static void register(EventServer server) {
        server.route("GET", "schedules", request -> schedules(request, false));
        server.route("GET", "schedules/mine", request -> schedules(request, true));
        server.route("PUT", "schedules/mine/{scheduleId}", Request.withRow("schedules", "scheduleId", true, "no such session", ScheduleRoutes::toggleMySchedule));
        server.route("GET", "artists", request -> artists(request, false));
        server.route("GET", "artists/fav", request -> artists(request, true));
        server.route("GET", "artists/{artistId}", Request.withRow("artists", "artistId", true, "no such entry", ScheduleRoutes::artist));
        server.route("PUT", "artists/fav/{artistId}", Request.withRow("artists", "artistId", true, "no such entry", ScheduleRoutes::toggleFavorite));
        server.route("PUT", "artists/rating", Request.withRow("artists", "artistId", true, "no such entry", ScheduleRoutes::rate));
        server.route("GET", "users/list", ScheduleRoutes::participants);
    }

    /**
     * The event's sessions (only the user's own when mine), narrowed by the optional location and
     * type parameters (a session's type may list several, comma-separated).
     */
    private static Reply schedules(Request request, boolean mine) {
        JsonObject user = request.user();
        JsonObject event = request.event();
        if (user == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        String location = request.param("location");
        String type = request.param("type");
        JsonArray sessions = new JsonArray();
        for (JsonObject row : request.state().eventRows("schedules", event)) {
            if (mine && !contains(userIds(row), text(user, "_id"))) {
                continue;
            }
            if (location != null && !location.isEmpty() && !location.equals(text(row, "location"))) {
                continue;
            }
            if (type != null && !type.isEmpty() && !hasType(text(row, "type"), type)) {
                continue;
            }
            sessions.add(copy(row, SCHEDULE_KEYS));
        }
        return Reply.ok(sessions);
    }

    /**
     * Adds the session to the user's schedule, or removes it when it is there already.
     */
    private static Reply toggleMySchedule(Request request, JsonObject user, JsonObject session) {
        boolean mine = toggle(userIds(session), text(user, "_id"));
        JsonObject reply = new JsonObject();
        reply.add("_id", session.get("_id"));
        reply.addProperty("isMine", mine);
        return Reply.ok(reply);
    }

    /**
     * The event's entries of the given type (only the user's favourites when favorites).
     */
    private static Reply artists(Request request, boolean favorites) {
        JsonObject user = request.user();
        JsonObject event = request.event();
        if (user == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        String type = request.param("type");
        JsonArray artists = new JsonArray();
        for (JsonObject row : request.state().eventRows("artists", event)) {
            if (type != null && !type.equals(text(row, "type"))) {
                continue;
            }
            if (favorites && !contains(userIds(row), text(user, "_id"))) {
                continue;
            }
            artists.add(artistReply(request.state(), row, user));
        }
        return Reply.ok(artists);
    }

    private static Reply artist(Request request, JsonObject user, JsonObject artist) {
        return Reply.ok(artistReply(request.state(), artist, user));
    }

    /**
     * Marks the entry as the user's favourite, or unmarks it when it is one already.
     */
    private static Reply toggleFavorite(Request request, JsonObject user, JsonObject artist) {
        boolean favorite = toggle(userIds(artist), text(user, "_id"));
        JsonObject reply = new JsonObject();
        reply.add("_id", artist.get("_id"));
        reply.addProperty("myFavorite", favorite);
        return Reply.ok(reply);
    }

    /**
     * Keeps the user's rating (1 to 5; a new one replaces the old) and answers with the entry and
     * its new average.
     */
    private static Reply rate(Request request, JsonObject user, JsonObject artist) {
        int rating;
        try {
            rating = Integer.parseInt(request.param("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) {
            return Reply.error(412, "rating must be 1 to 5");
        }
        if (!artist.has("ratings")) {
            artist.add("ratings", new JsonObject());
        }
        artist.getAsJsonObject("ratings").addProperty(text(user, "_id"), rating);
        return Reply.ok(artistReply(request.state(), artist, user));
    }

    /**
     * The users who joined the loaded event (guests aside), without their passwords.
     */
    private static Reply participants(Request request) {
        JsonObject event = request.event();
        if (request.user() == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        JsonArray participants = new JsonArray();
        for (JsonElement element : request.state().table("users")) {
            JsonObject user = element.getAsJsonObject();
            if (!"guest".equals(text(user, "level")) && StartRoutes.membership(user, text(event, "_id")) != null) {
                participants.add(copy(user, PARTICIPANT_KEYS));
            }
        }
        return Reply.ok(participants);
    }

    /**
     * The entry as the app reads it: its favourite users as {userId, name, profile}, the user's own
     * rating (0 when none) and the average of all ratings ("0.0" when none).
     */
    private static JsonObject artistReply(ServerState state, JsonObject row, JsonObject user) {
        JsonObject reply = copy(row, ARTIST_KEYS);
        JsonArray favoriteUsers = new JsonArray();
        for (JsonElement userId : userIds(row)) {
            JsonObject favoriteUser = new JsonObject();
            favoriteUser.add("userId", userId);
            JsonObject known = state.find("users", "_id", userId.getAsString());
            if (known != null) {
                favoriteUser.add("name", known.get("name"));
                favoriteUser.add("profile", known.get("profile"));
            }
            favoriteUsers.add(favoriteUser);
        }
        reply.add("userIds", favoriteUsers);
        JsonObject ratings = row.has("ratings") ? row.getAsJsonObject("ratings") : new JsonObject();
        double sum = 0;
        for (Map.Entry<String, JsonElement> rating : ratings.entrySet()) {
            sum += rating.getValue().getAsInt();
        }
        JsonElement myRating = ratings.get(text(user, "_id"));
        reply.addProperty("myRating", myRating == null ? 0 : myRating.getAsInt());
        reply.addProperty("ratingAvg", String.format(Locale.US, "%.1f", ratings.size() == 0 ? 0 : sum / ratings.size()));
        return reply;
    }

    private static JsonArray userIds(JsonObject row) {
        if (!row.has("userIds")) {
            row.add("userIds", new JsonArray());
        }
        return row.getAsJsonArray("userIds");
    }

    /**
     * Adds the value to the array, or removes it when present; true when it is in the array after.
     */
    private static boolean hasType(String types, String type) {
        if (types == null) {
            return false;
        }
        for (String one : types.split(",")) {
            if (one.trim().equals(type)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject copy(JsonObject row, String[] keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            if (row.has(key)) {
                copy.add(key, row.get(key));
            }
        }
        return copy;
    }
}

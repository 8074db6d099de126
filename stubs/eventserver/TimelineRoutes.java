// Stand-in event server (stands in for the event's REST server): the timeline, its likes,
// comments and reports, blocking a user, and the ads shown in the timeline.
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static eventserver.ServerState.contains;
import static eventserver.ServerState.text;

/**
 * timelines (list, one post, upload, delete, like, reply, report), users/block/{userId} PUT,
 * ads/list, ads/click, ads/expose. Posts are rows of "timelines" (likes: user ids, comments:
 * {_id, userId, content, createDt}, reports: {userId, reason, createDt}); a like or a comment on
 * someone else's post adds a row to "notifications" for the post's owner (userId).
 */
public class TimelineRoutes {

    public static void register(EventServer server) {
        server.route("GET", "timelines/list/{perPage}/{page}", TimelineRoutes::list);
        server.route("GET", "timelines/{timelineId}", onPost(TimelineRoutes::get));
        server.route("DELETE", "timelines/{timelineId}", onPost(TimelineRoutes::delete));
        server.route("POST", "timelines", TimelineRoutes::upload);
        server.route("PUT", "timelines/like/{timelineId}", onPost(TimelineRoutes::like));
        server.route("POST", "timelines/reply", onPost(TimelineRoutes::addComment));
        server.route("DELETE", "timelines/reply/{replyId}", onPost(TimelineRoutes::deleteComment));
        server.route("PUT", "timelines/report/{timelineId}", onPost(TimelineRoutes::report));
        server.route("DELETE", "timelines/report/{timelineId}", onPost(TimelineRoutes::unreport));
        server.route("PUT", "users/block/{userId}", TimelineRoutes::block);
    }

    /**
     * The route for a post of the loaded event named by "timelineId": 401 without a known token,
     * 404 without the post.
     */
    private static RouteHandler onPost(Request.RowHandler handler) {
        return Request.withRow("timelines", "timelineId", false, "no such post", handler);
    }

    /**
     * The event's posts newest first, without those of users I blocked or that I reported; page
     * counts from 0, each row carries page and totalPage.
     */
    private static Reply list(Request request) {
        JsonObject user = request.user();
        JsonObject event = request.event();
        if (user == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        int perPage = Integer.parseInt(request.path("perPage"));
        int page = Integer.parseInt(request.path("page"));
        if (perPage < 1 || page < 0) {
            return Reply.error(412, "perPage from 1, page from 0");
        }
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : request.state().eventRows("timelines", event)) {
            if (!contains(request.state().blockedUsers(user), text(post, "userId")) && !reportedBy(post, text(user, "_id"))) {
                posts.add(post);
            }
        }
        return Reply.ok(ServerState.newestFirstPage(posts, perPage, page, post -> postReply(request.state(), post, user)));
    }

    private static Reply get(Request request, JsonObject user, JsonObject post) {
        return Reply.ok(postReply(request.state(), post, user));
    }

    private static Reply delete(Request request, JsonObject user, JsonObject post) {
        if (!text(user, "_id").equals(text(post, "userId"))) {
            return Reply.error(403, "not your post");
        }
        request.state().table("timelines").remove(post);
        return Reply.ok();
    }

    /**
     * A new post of the loaded event: the "image" file part (412 without one) and the description.
     */
    private static Reply upload(Request request) {
        ServerState state = request.state();
        JsonObject user = request.user();
        JsonObject event = request.event();
        if (user == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        Request.Part image = request.part("image");
        if (image == null || image.getFilename() == null || image.getData().length == 0) {
            return Reply.error(412, "image required");
        }
        String imageUrl = state.saveUpload("jpg", image.getData());
        JsonObject post = new JsonObject();
        post.addProperty("_id", state.newId());
        post.add("eventId", event.get("_id"));
        post.add("userId", user.get("_id"));
        post.addProperty("imageUrl", imageUrl);
        post.addProperty("thumbUrl", imageUrl);
        post.addProperty("description", request.param("description") == null ? "" : request.param("description"));
        post.addProperty("createDt", ServerState.now());
        post.add("likes", new JsonArray());
        post.add("comments", new JsonArray());
        post.add("reports", new JsonArray());
        state.insert("timelines", post);
        return Reply.ok(postReply(state, post, user));
    }

    /**
     * Likes the post, or takes my like back when I liked it already.
     */
    private static Reply like(Request request, JsonObject user, JsonObject post) {
        JsonObject reply = ServerState.toggleLike(post, text(user, "_id"));
        if (reply.get("isLike").getAsBoolean()) {
            notifyOwner(request.state(), post, user, "like", null);
        }
        return Reply.ok(reply);
    }

    private static Reply addComment(Request request, JsonObject user, JsonObject post) {
        ServerState state = request.state();
        String content = request.param("content");
        JsonObject comment = state.addComment(post, user, content);
        if (comment == null) {
            return Reply.error(412, "content required");
        }
        notifyOwner(state, post, user, "addReply", content);
        return Reply.ok(commentReply(state, comment));
    }

    /**
     * Only the comment's author deletes it.
     */
    private static Reply deleteComment(Request request, JsonObject user, JsonObject post) {
        return ServerState.deleteComment(post, user, request.path("replyId"));
    }

    /**
     * Reports the post with a reason; it leaves the reporter's list.
     */
    private static Reply report(Request request, JsonObject user, JsonObject post) {
        if (reportedBy(post, text(user, "_id"))) {
            return Reply.error(409, "already reported");
        }
        JsonObject report = new JsonObject();
        report.add("userId", user.get("_id"));
        report.addProperty("reason", request.param("reason") == null ? "" : request.param("reason"));
        report.addProperty("createDt", ServerState.now());
        post.getAsJsonArray("reports").add(report);
        return Reply.ok();
    }

    private static Reply unreport(Request request, JsonObject user, JsonObject post) {
        for (Iterator<JsonElement> iterator = post.getAsJsonArray("reports").iterator(); iterator.hasNext(); ) {
            if (text(user, "_id").equals(text(iterator.next().getAsJsonObject(), "userId"))) {
                iterator.remove();
                return Reply.ok();
            }
        }
        return Reply.error(404, "not reported");
    }

    /**
     * Adds the user to my "blocked" list (user ids); their posts leave my timeline.
     */
    private static Reply block(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.error(401, "token unknown");
        }
        String blockedId = request.path("userId");
        if (request.state().find("users", "_id", blockedId) == null) {
            return Reply.error(404, "no such user");
        }
        if (blockedId.equals(text(user, "_id"))) {
            return Reply.error(412, "cannot block yourself");
        }
        if (!contains(request.state().blockedUsers(user), blockedId)) {
            request.state().blockedUsers(user).add(blockedId);
        }
        return Reply.ok();
    }

    /**
     * The post as the viewer sees it: its author's name and profile, whether the viewer liked it
     * and may delete it, the likers and the comments with their authors.
     */
    private static JsonObject postReply(ServerState state, JsonObject post, JsonObject viewer) {
        JsonObject author = state.find("users", "_id", text(post, "userId"));
        JsonObject row = new JsonObject();
        for (String key : new String[]{"_id", "userId", "imageUrl", "thumbUrl", "description", "createDt"}) {
            row.add(key, post.get(key));
        }
        row.add("name", author == null ? null : author.get("name"));
        row.add("profile", author == null ? null : author.get("profile"));
        row.addProperty("isLike", contains(post.getAsJsonArray("likes"), text(viewer, "_id")));
        row.addProperty("deletable", text(viewer, "_id").equals(text(post, "userId")));
        JsonArray likes = new JsonArray();
        for (JsonElement likerId : post.getAsJsonArray("likes")) {
            JsonObject liker = state.find("users", "_id", likerId.getAsString());
            JsonObject like = new JsonObject();
            like.add("userId", likerId);
            like.add("name", liker == null ? null : liker.get("name"));
            like.add("profile", liker == null ? null : liker.get("profile"));
            likes.add(like);
        }
        row.add("likes", likes);
        JsonArray comments = new JsonArray();
        for (JsonElement comment : post.getAsJsonArray("comments")) {
            comments.add(commentReply(state, comment.getAsJsonObject()));
        }
        row.add("comments", comments);
        return row;
    }

    private static JsonObject commentReply(ServerState state, JsonObject comment) {
        JsonObject author = state.find("users", "_id", text(comment, "userId"));
        JsonObject row = comment.deepCopy();
        row.add("name", author == null ? null : author.get("name"));
        row.add("profile", author == null ? null : author.get("profile"));
        return row;
    }

    /**
     * A notification for the post's owner (fields as the app's AlarmNotiInfo reads them, plus
     * userId, the receiver), unless the owner acted on their own post.
     */
    private static void notifyOwner(ServerState state, JsonObject post, JsonObject sender, String action, String message) {
        JsonObject notification = state.addNotification(text(post, "userId"), text(post, "eventId"), "timeline", action, text(sender, "_id"), text(post, "_id"));
        if (notification != null) {
            notification.addProperty("message", message);
            notification.add("image", post.get("thumbUrl"));
        }
    }

    private static boolean reportedBy(JsonObject post, String userId) {
        for (JsonElement report : post.getAsJsonArray("reports")) {
            if (userId.equals(text(report.getAsJsonObject(), "userId"))) {
                return true;
            }
        }
        return false;
    }
}

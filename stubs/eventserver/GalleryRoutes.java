// Stand-in event server (stands in for the event's REST server): the gallery and photo upload.
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static eventserver.ServerState.contains;
import static eventserver.ServerState.text;

/**
 * galleries, galleries/list/{perPage}/{page}, galleries/list/{galleryId}/{perPage}/{page},
 * galleries/{photoId}, galleries/like/{photoId}, galleries/reply (POST) and
 * galleries/reply/{replyId} (DELETE), photos (multipart upload).
 * A photo row keeps "likes" as user ids and "comments" as {_id, userId, content, createDt}; a
 * gallery row with "showsUploads" receives the event's uploaded photos.
 */
public class GalleryRoutes {

    public static void register(EventServer server) {
        server.route("GET", "galleries", GalleryRoutes::galleries);
        server.route("GET", "galleries/list/{perPage}/{page}", request -> photoPage(request, null));
        server.route("GET", "galleries/list/{galleryId}/{perPage}/{page}", request -> photoPage(request, request.path("galleryId")));
        server.route("GET", "galleries/{photoId}", onPhoto(GalleryRoutes::photoDetail));
        server.route("PUT", "galleries/like/{photoId}", onPhoto(GalleryRoutes::likeOrUnlike));
        server.route("POST", "galleries/reply", onPhoto(GalleryRoutes::addComment));
        server.route("DELETE", "galleries/reply/{replyId}", onPhoto(GalleryRoutes::deleteComment));
        server.route("POST", "photos", GalleryRoutes::upload);
    }

    /**
     * The route for a photo of the loaded event named by "photoId": 401 without a known token or
     * loaded event, 404 without the photo.
     */
    private static RouteHandler onPhoto(Request.RowHandler handler) {
        return Request.withRow("photos", "photoId", true, "no such photo", handler);
    }

    /**
     * The loaded event's galleries ({_id, title}).
     */
    private static Reply galleries(Request request) {
        JsonObject event = request.event();
        if (request.user() == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        JsonArray galleries = new JsonArray();
        for (JsonObject row : request.state().eventRows("galleries", event)) {
            JsonObject gallery = new JsonObject();
            gallery.add("_id", row.get("_id"));
            gallery.add("title", row.get("title"));
            galleries.add(gallery);
        }
        return Reply.ok(galleries);
    }

    /**
     * One page (from 0) of the photos in the event's galleries, or in one gallery, newest first;
     * each row carries page and totalPage.
     */
    private static Reply photoPage(Request request, String galleryId) {
        JsonObject user = request.user();
        JsonObject event = request.event();
        if (user == null || event == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        int perPage = Integer.parseInt(request.path("perPage"));
        int page = Integer.parseInt(request.path("page"));
        if (perPage < 1 || page < 0) {
            return Reply.error(412, "perPage and page out of range");
        }
        List<String> galleryIds = new ArrayList<>();
        for (JsonObject gallery : request.state().eventRows("galleries", event)) {
            galleryIds.add(text(gallery, "_id"));
        }
        if (galleryId != null && !galleryIds.contains(galleryId)) {
            return Reply.error(404, "no such gallery");
        }
        List<JsonObject> photos = new ArrayList<>();
        for (JsonObject photo : request.state().eventRows("photos", event)) {
            String photoGallery = text(photo, "galleryId");
            if (galleryId == null ? galleryIds.contains(photoGallery) : galleryId.equals(photoGallery)) {
                photos.add(photo);
            }
        }
        return Reply.ok(ServerState.newestFirstPage(photos, perPage, page, photo -> photoInfo(request.state(), photo, user)));
    }

    private static Reply photoDetail(Request request, JsonObject user, JsonObject photo) {
        return Reply.ok(photoInfo(request.state(), photo, user));
    }

    /**
     * Likes the photo, or takes the like back when the user already likes it.
     */
    private static Reply likeOrUnlike(Request request, JsonObject user, JsonObject photo) {
        return Reply.ok(ServerState.toggleLike(photo, text(user, "_id")));
    }

    private static Reply addComment(Request request, JsonObject user, JsonObject photo) {
        JsonObject comment = request.state().addComment(photo, user, request.param("content"));
        return comment == null ? Reply.error(412, "content required") : Reply.ok(comment);
    }

    /**
     * Deletes a comment of the photo; only its writer may (403).
     */
    private static Reply deleteComment(Request request, JsonObject user, JsonObject photo) {
        return ServerState.deleteComment(photo, user, request.path("replyId"));
    }

    /**
     * Keeps an uploaded photo for the event's organiser ("photo" file part, "name" text part); it
     * goes into the event's gallery that shows uploads, if there is one (412 without an image).
     */
    private static Reply upload(Request request) {
        ServerState state = request.state();
        JsonObject user = request.user();
        JsonObject event = request.event();
        if (user == null) {
            return Reply.error(401, "token unknown");
        }
        if (event == null) {
            return Reply.error(404, "no event loaded");
        }
        Request.Part file = request.part("photo");
        if (file == null || file.getFilename() == null || file.getData().length == 0
                || file.getContentType() == null || !file.getContentType().startsWith("image/")) {
            return Reply.error(412, "an image is required");
        }
        String galleryId = "";
        for (JsonObject gallery : state.eventRows("galleries", event)) {
            if (gallery.has("showsUploads") && gallery.get("showsUploads").getAsBoolean()) {
                galleryId = text(gallery, "_id");
            }
        }
        String url = state.saveUpload("jpg", file.getData());
        JsonObject photo = new JsonObject();
        photo.addProperty("_id", state.newId());
        photo.add("eventId", event.get("_id"));
        photo.addProperty("galleryId", galleryId);
        photo.add("userId", user.get("_id"));
        photo.addProperty("name", request.param("name"));
        photo.addProperty("folder", request.param("folder"));
        photo.addProperty("imageUrl", url);
        photo.addProperty("thumbUrl", url);
        photo.addProperty("description", "");
        photo.addProperty("createDt", ServerState.now());
        photo.add("likes", new JsonArray());
        photo.add("comments", new JsonArray());
        state.insert("photos", photo);
        return Reply.ok(photo);
    }

    /**
     * The photo as the app reads it: likes and comments with their users' names and pictures, the
     * counts, and whether this user likes it.
     */
    private static JsonObject photoInfo(ServerState state, JsonObject photo, JsonObject user) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"_id", "name", "imageUrl", "thumbUrl", "description", "createDt"}) {
            row.add(key, photo.get(key));
        }
        JsonArray likes = new JsonArray();
        for (JsonElement userId : photo.getAsJsonArray("likes")) {
            JsonObject like = new JsonObject();
            like.add("userId", userId);
            addUser(state, like, userId.getAsString());
            likes.add(like);
        }
        JsonArray comments = new JsonArray();
        for (JsonElement element : photo.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject().deepCopy();
            addUser(state, comment, text(comment, "userId"));
            comments.add(comment);
        }
        row.add("likes", likes);
        row.add("comments", comments);
        row.addProperty("likeCount", likes.size());
        row.addProperty("commentCount", comments.size());
        row.addProperty("isLike", contains(photo.getAsJsonArray("likes"), text(user, "_id")));
        return row;
    }

    private static void addUser(ServerState state, JsonObject row, String userId) {
        JsonObject user = state.find("users", "_id", userId);
        if (user != null) {
            row.add("name", user.get("name"));
            row.add("profile", user.get("profile"));
        }
    }
}

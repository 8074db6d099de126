/*
 * Represents one gallery image with thumbnail and full URLs, a description, comments, likes and
 * paging values from a JSON response. Equality and hashing both rest on _id alone, so two
 * instances with the same id count as one in collections such as a HashSet and in list lookups.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GalleryInfo {
    @SerializedName("_id")
    private String _id;

    @SerializedName("name")
    private String name;

    @SerializedName("thumbUrl")
    private String thumbUrl;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("description")
    private String description;

    @SerializedName("createDt")
    private String createDt;

    @SerializedName("comments")
    private ArrayList<CommentsInfo> comments;

    /**
     * No SerializedName, so Gson matches a key named commentCount by the field name; the value
     * stays 0 when that key is missing, and likeCount below works the same way.
     */
    private int commentCount=0;

    private int likeCount=0;

    @SerializedName("totalPage")
    private int totalPage;
    @SerializedName("page")
    private int page;

    @SerializedName("likes")
    private ArrayList<LikeUserInfo> likes;

    public String get_id() { return _id; }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getCreateDt() { return createDt; }

    public ArrayList<CommentsInfo> getComments() {
        return comments;
    }

    public ArrayList<LikeUserInfo> getLikes() {
        return likes;
    }
    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getPage() {
        return page;
    }

    @SerializedName("isLike")
    private boolean isLike;

    public boolean isLike() {
        return isLike;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) { return false; }

        // Compares only _id and ignores every other field, so a re-fetched entry with a new like
        // count still equals the old one.
        GalleryInfo compareGalleryInfo = (GalleryInfo)o;
        return _id.equals(compareGalleryInfo.get_id());
    }

    // Equal entries (same _id) give the same hash code.
    @Override
    public int hashCode() {
        return _id != null ? _id.hashCode() : 0;
    }
}

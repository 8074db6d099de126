/*
 * Read-only Gson model: each field is filled from the JSON key in its @SerializedName, and the
 * getters return the raw strings unchanged, so createDt stays text and any date parsing is left to
 * the caller.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

// A comment on a timeline post or a gallery photo
public class CommentsInfo {
    @SerializedName("_id")
    private String _id;

    @SerializedName("userId")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("profile")
    private String profile;

    @SerializedName("content")
    private String content;

    @SerializedName("createDt")
    private String createDt;

    public String get_id() { return _id; }

    public String getUserId() { return userId; }

    public String getName() { return name; }

    public String getProfile() { return profile; }

    public String getContent() { return content; }

    public String getCreateDt() { return createDt; }
}

package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

// A user who liked a post or photo, or a blocked user; Serializable for the "likes" extra
public class LikeUserInfo implements Serializable {
    @SerializedName("userId")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("profile")
    private String profile;

    public String getUserId() { return userId; }

    public String getName() { return name; }

    public String getProfile() { return profile; }
}

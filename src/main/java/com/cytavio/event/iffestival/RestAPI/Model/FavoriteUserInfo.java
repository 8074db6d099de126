/*
 * User reference with id, name and profile, stored in Realm and filled by Gson; having only
 * getters, it takes its values from parsing or from Realm.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

public class FavoriteUserInfo extends RealmObject implements Serializable {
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

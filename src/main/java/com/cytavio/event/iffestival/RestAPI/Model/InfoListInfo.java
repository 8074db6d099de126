/*
 * Holds one listed entry with a name, profile, intro text, contact details in a nested
 * ListItemInfo, linked users, filters and rating values. Gson fills it from JSON and Realm stores
 * it, while the setters let code update the favorite flag and the ratings locally.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.Serializable;

public class InfoListInfo extends RealmObject implements Serializable {
    @SerializedName("_id")
    private String _id;

    @SerializedName("name")
    private String name;

    @SerializedName("profile")
    private String profile;

    /**
     * The JSON key intro lands here and is read with getDescription().
     */
    @SerializedName("intro")
    private String description;

    @SerializedName("info")
    private ListItemInfo listItemInfo;

    @SerializedName("userIds")
    private RealmList<FavoriteUserInfo> userIds;

    @SerializedName("filters")
    private RealmList<String> filters;

    /**
     * No SerializedName, so Gson fills it only from a key literally named myFavorite; otherwise it
     * stays false until setMyFavorite is called.
     */
    private boolean myFavorite = false;

    @SerializedName("myRating")
    private int myRating;

    @SerializedName("ratingAvg")
    private String ratingAvg;

    public String getId() { return _id; }

    public String getName() { return name; }

    public String getProfile() { return profile; }

    public String getDescription() { return description; }

    public ListItemInfo getListItemInfo() { return listItemInfo; }

    public RealmList<String> getFilters() { return filters; }

    public RealmList<FavoriteUserInfo> getUserIds() { return userIds; }

    public void setMyFavorite(boolean myFavorite) {
        this.myFavorite = myFavorite;
    }

    public boolean isMyFavorite() {
        return myFavorite;
    }

    public int getMyRating() {
        return myRating;
    }

    public void setMyRating(int myRating) {
        this.myRating = myRating;
    }

    public void setRatingAvg(String ratingAvg) { this.ratingAvg = ratingAvg; }

    public String getRatingAvg() { return ratingAvg; }
}

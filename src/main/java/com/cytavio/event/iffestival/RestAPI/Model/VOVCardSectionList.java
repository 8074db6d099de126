/*
 * Holds one card section's id and title exactly as parsed from the "_id" and "title" JSON keys.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

public class VOVCardSectionList {
    @SerializedName("_id")
    private String _id;

    @SerializedName("title")
    private String title;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }
}

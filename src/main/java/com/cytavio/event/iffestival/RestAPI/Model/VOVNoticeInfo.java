/*
 * Holds one notice as parsed from JSON: its id, its title and its body text.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

public class VOVNoticeInfo {
    @SerializedName("_id")
    private String _id;
    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}

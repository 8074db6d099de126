/*
 * Gson fills _id and title from JSON; only title has a setter, so a caller can relabel a gallery
 * but not change its id.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

// /galleries : one gallery of the event
public class GalleryListItemInfo {
    @SerializedName("_id")
    private String _id;

    @SerializedName("title")
    private String title;

    public GalleryListItemInfo() {
    }

    public String get_id() { return _id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }
}

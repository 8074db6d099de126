/*
 * Gson reads the JSON key named in each @SerializedName into the private field; with no setters,
 * the values come from parsing alone.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

// /ads/list
public class ADInfo {
    @SerializedName("_id")
    private String _id;

    @SerializedName("image")
    private String image;

    @SerializedName("link")
    private String link;

    public String getId() { return _id; }

    public String getImage() { return image; }

    public String getLink() { return link; }
}

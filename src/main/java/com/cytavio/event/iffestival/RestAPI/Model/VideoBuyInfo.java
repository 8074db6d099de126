/*
 * Read-only Gson model of one purchase record; price stays the string received, so any arithmetic
 * on it needs parsing first.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

// /video-buys : the purchase made by buyVideo
public class VideoBuyInfo {
    @SerializedName("_id")
    private String _id;

    @SerializedName("videoId")
    private String videoId;

    @SerializedName("price")
    private String price;

    public String get_id() { return _id; }

    public String getVideoId() { return videoId; }

    public String getPrice() { return price; }
}

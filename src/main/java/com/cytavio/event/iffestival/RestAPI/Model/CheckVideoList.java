/*
 * Maps one JSON record that links a user to a video, keeping price and createDt as strings and the
 * video itself as a nested VideoId object. Gson fills every field by reflection, and callers only
 * read them through getters, reaching video details through getVideoId().
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CheckVideoList {
    @SerializedName("_id")
    private String _id;

    @SerializedName("userId")
    private String userId;

    /**
     * Holds the nested JSON object for the video, so getVideoId() returns null when the key is
     * missing.
     */
    @SerializedName("videoId")
    private VideoId videoId;

    @SerializedName("createDt")
    private String createDt;

    @SerializedName("price")
    private String price;

    /**
     * Non-static inner class, so each instance belongs to an enclosing CheckVideoList; order and
     * the __v key are kept as strings, not numbers.
     */
    public class VideoId {
        @SerializedName("_id")
        private String _id;

        @SerializedName("eventId")
        private String eventId;

        @SerializedName("link")
        private String link;

        /**
         * List of filter strings as sent, or null when the key is absent.
         */
        @SerializedName("filters")
        private ArrayList<String> filters;

        @SerializedName("order")
        private String order;

        @SerializedName("title")
        private String title;

        @SerializedName("playTime")
        private String playTime;

        @SerializedName("createDt")
        private String createDt;

        @SerializedName("updateDt")
        private String updateDt;

        @SerializedName("__v")
        private String __v;

        public String get_id() { return _id; }

        public String getLink() { return link; }

        public ArrayList<String> getFilters() { return  filters; }

        public String get__v() { return __v; }

        public String getCreateDt() { return createDt; }

        public String getEventId() { return eventId; }

        public String getOrder() { return order; }

        public String getPlayTime() { return playTime; }

        public String getTitle() { return title; }

        public String getUpdateDt() { return updateDt; }

    }

    public String get_id() { return _id; }

    public String getUserId() { return userId; }

    public VideoId getVideoId() { return videoId; }

    public String getCreateDt() { return  createDt; }

    public String getPrice() { return price; }
}

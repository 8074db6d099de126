/*
 * Holds one video item as parsed from JSON, including its link, thumbnail, orientation, filter
 * tags and sale details such as sku and price. A buyItem flag sits next to the parsed data and is
 * set by the caller through setBuyItem.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoInfo {
    @SerializedName("_id")
    private String _id;
    @SerializedName("eventId")
    private String eventId;
    @SerializedName("title")
    private String title;
    @SerializedName("link")
    private String link;
    /**
     * Stays null when the "filters" key is absent.
     */
    @SerializedName("filters")
    private ArrayList<String> filters;
    @SerializedName("sku")
    private String sku;
    /**
     * order, playTime and price arrive as Strings, so they must be parsed before numeric use;
     * comparing them as text would put "10" before "9".
     */
    @SerializedName("order")
    private String order;
    @SerializedName("playTime")
    private String playTime;
    @SerializedName("price")
    private String price;
    @SerializedName("createDt")
    private String createDt;
    @SerializedName("updateDt")
    private String updateDt;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("orientation")
    private String orientation;

    private boolean buyItem = false;

    public void setBuyItem(boolean buyItem) {
        this.buyItem = buyItem;
    }
    public boolean isBuyItem() {
        return buyItem;
    }

    public String get_id() {
        return _id;
    }

    public String getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public ArrayList<String> getFilters() {
        return filters;
    }

    public String getOrder() {
        return order;
    }

    public String getPlayTime() {
        return playTime;
    }

    public String getPrice() {
        return price;
    }

    public String getCreateDt() {
        return createDt;
    }

    public String getUpdateDt() {
        return updateDt;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getSku() {
        return sku;
    }
}

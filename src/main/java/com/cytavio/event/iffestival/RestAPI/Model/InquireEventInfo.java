/*
 * Gson reads an event summary into this class: id, title, creation date, type, access code and
 * period as strings, plus an int order, with getters as the only access. A caller that needs the
 * nested event or option data must parse the response into EventInfo instead.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Some of EventInfo's top-level keys, without the nested event or info data; order reads 0 when
 * absent.
 */
public class InquireEventInfo {
    @SerializedName("_id")
    private String _id;

    @SerializedName("title")
    private String title;

    @SerializedName("createDt")
    private String createDt;

    @SerializedName("type")
    private String type;

    @SerializedName("accessCode")
    private String accessCode;

    @SerializedName("period")
    private String period;

    @SerializedName("order")
    private int order;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateDt() { return createDt; }

    public String getType() { return type; }

    public String getAccessCode() { return accessCode; }

    public String getPeriod() {
        return period;
    }

    public int getOrder() {
        return order;
    }
}

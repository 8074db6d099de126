/*
 * Holds one event entry parsed by Gson, with each field filled from the JSON key named in its
 * @SerializedName and exposed through a read-only getter. Version numbers, dates, the secured
 * value and the period stay strings, while seat, isSeatStartPoint and order are primitives. The
 * nested "event" object becomes an EventInfo.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PastVersionEventInfo {

    @SerializedName("_id")
    private String _id;

    @SerializedName("title")
    private String title;

    @SerializedName("createDt")
    private String createDt;

    @SerializedName("androidVersion")
    private String androidVersion;

    @SerializedName("videoOpenDt")
    private String videoOpenDt;

    /**
     * Null, not an empty list, when the JSON has no "menu" key.
     */
    @SerializedName("menu")
    private ArrayList<String> menu;

    @SerializedName("controlServer")
    private String controlServer;

    @SerializedName("secured")
    private String secured;

    @SerializedName("seat")
    private boolean seat;

    @SerializedName("version")
    private String version;

    /**
     * Starts as true, and the implicit no-argument constructor keeps that value when the JSON has
     * no "isSeatStartPoint" key; seat and order default to false and 0 instead.
     */
    @SerializedName("isSeatStartPoint")
    private boolean isSeatStartPoint = true ;

    @SerializedName("event")
    private EventInfo eventInfo;

    /**
     * Kept as a raw Gson JsonArray, so its elements are not bound to a model type.
     */
    @SerializedName("singles")
    private JsonArray singles;

    @SerializedName("token")
    private String token;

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

    public String getCreateDt() {
        return createDt;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getVideoOpenDt() {
        return videoOpenDt;
    }

    public ArrayList<String> getMenu() {
        return menu;
    }

    public String getControlServer() {
        return controlServer;
    }

    public String getSecured() {
        return secured;
    }

    public boolean isSeat() {
        return seat;
    }

    public String getVersion() {
        return version;
    }

    public EventInfo getEventInfo() {
        return eventInfo;
    }

    public String getToken(){
        return token ;
    }

    public String getType() { return type ; }

    public String getAccessCode() { return accessCode ; }

    public String getPeriod() { return period; }

    public int getOrder() { return order; }

    public boolean isSeatStartPoint() {
        return isSeatStartPoint;
    }
}

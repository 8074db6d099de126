/*
 * Models an event as returned in JSON: identifying strings, version and control-server values, a
 * menu list, a nested copy of the same type under the event key, and a list of EventDetailInfo
 * option blocks under info. Gson builds the whole tree by reflection, and callers only read it.
 * Parts of the payload stay as raw Gson trees, a JsonObject for pointRule and a JsonArray for
 * singles, so callers parse those parts themselves.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventInfo {
    @SerializedName("_id")
    private String _id;

    @SerializedName("title")
    private String title;

    @SerializedName("androidVersion")
    private String androidVersion;

    @SerializedName("createDt")
    private String createDt;

    @SerializedName("videoOpenDt")
    private String videoOpenDt;

    @SerializedName("menu")
    private ArrayList<String> menu;

    @SerializedName("controlServer")
    private String controlServer;

    @SerializedName("version")
    private String version;

    @SerializedName("token")
    private String token;

    @SerializedName("type")
    private String type;

    @SerializedName("accessCode")
    private String accessCode;

    @SerializedName("period")
    private String period;

    /**
     * Primitive int, so an event without an order key reads 0.
     */
    @SerializedName("order")
    private int order;

    /**
     * The same class describes the wrapped event, so an outer EventInfo can hold an inner one
     * here; getEventInfo() is null when the key is absent.
     */
    @SerializedName("event")
    private EventInfo eventInfo;

    /**
     * Per-event options from the "info" array.
     */
    public class EventDetailInfo {
        @SerializedName("point")
        private boolean isPoint;

        /**
         * Kept as an untyped JsonObject, so whoever calls getPointRuleList() reads the rule
         * structure.
         */
        @SerializedName("pointRule")
        private JsonObject pointRuleList;

        @SerializedName("luckyDraw")
        private boolean isLuckyDraw;

        /**
         * These false defaults match Java's own default, so an absent key reads false either way.
         */
        @SerializedName("inputProfile")
        private boolean inputProfile = false;

        @SerializedName("profile")
        private ArrayList<String> profileList;

        /**
         * At this level secured and seat are ints, while the outer EventInfo maps the same keys to
         * a String and a boolean, so each JSON level must send the type its class expects.
         */
        @SerializedName("secured")
        private int secured;

        @SerializedName("seat")
        private int seat;

        @SerializedName("enableAD")
        private boolean enableAD = false;

        public ArrayList<String> getProfileList() { return profileList; }

        public JsonObject getPointRuleList() { return pointRuleList; }

        public boolean isLuckyDraw() { return isLuckyDraw; }

        public boolean isPoint() { return isPoint; }

        public int getSecured() { return secured; }

        public int getSeat() { return seat; }

        public boolean isEnableAD() { return enableAD; }

        public boolean isInputProfile() { return inputProfile; }
    }

    @SerializedName("info")
    private ArrayList<EventDetailInfo> detailInfo;

    @SerializedName("secured")
    private String secured;

    @SerializedName("seat")
    private boolean seat;

    /**
     * Raw JsonArray, left unparsed for callers.
     */
    @SerializedName("singles")
    private JsonArray singles;

    @SerializedName("packageName")
    private String packageName;

    public String get_id() { return _id; }

    public String getTitle() { return title; }

    public String getCreateDt() {
        return createDt;
    }

    public String getAndroidVersion() { return androidVersion; }

    public String getVideoOpenDt() { return videoOpenDt; }

    public ArrayList<String> getMenu() { return menu; }

    public String getControlServer() { return controlServer; }

    public String getVersion() { return version; }

    public EventInfo getEventInfo() { return eventInfo; }

    public String getToken() { return token; }

    public String getType() { return type; }

    public String getAccessCode() { return accessCode; }

    public String getPeriod() {
        return period;
    }

    public int getOrder() { return order; }

    public ArrayList<EventDetailInfo> getDetailInfo() { return detailInfo; }

    public String getSecured() { return secured; }

    public boolean isSeat() { return seat; }

    public String getPackageName() { return packageName; }
}

/*
 * Read-only holder for one notification record that Gson parses from JSON, writing the private
 * fields by reflection under their SerializedName keys. Callers only read it through getters.
 * Serializable lets the whole object pass through Java serialization, since every field is a
 * String or a boolean.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlarmNotiInfo implements Serializable{
    @SerializedName("_id")
    private String _id;

    @SerializedName("eventId")
    private String eventId;

    @SerializedName("createDt")
    private String createDt;

    @SerializedName("type")
    private String type;

    @SerializedName("action")
    private String action;

    /**
     * Exposed as isChecked(); when the JSON leaves out this key the value reads false.
     */
    @SerializedName("isChecked")
    private boolean isChecked;

    @SerializedName("sender")
    private String sender;

    @SerializedName("senderProfile")
    private String senderProfile;

    @SerializedName("message")
    private String message;

    @SerializedName("image")
    private String image;

    @SerializedName("targetId")
    private String targetId;

    public String get_id() {
        return _id;
    }

    public String getEventId() {
        return eventId;
    }

    public String getCreateDt() {
        return createDt;
    }

    public String getType() { return type; }

    public String getAction() { return action; }

    public boolean isChecked() { return isChecked; }

    public String getSender() { return sender; }

    public String getSenderProfile() { return senderProfile; }

    public String getMessage() {return message; }

    public String getImage() { return image; }

    public String getTargetId() { return targetId; }
}

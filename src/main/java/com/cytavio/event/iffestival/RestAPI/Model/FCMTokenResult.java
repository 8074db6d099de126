/*
 * Gson result of a token request: a record id and a message string, each null when its key is
 * absent.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

public class FCMTokenResult {
    @SerializedName("_id")
    private String _id;

    @SerializedName("message")
    private String message;

    public String get_id() {
        return _id;
    }

    public String getMessage() {
        return message;
    }
}

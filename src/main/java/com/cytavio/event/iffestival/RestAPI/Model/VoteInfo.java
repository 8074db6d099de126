/*
 * Holds one vote choice as parsed from JSON: its order and its label text.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

public class VoteInfo {
    @SerializedName("order")
    private int order;
    @SerializedName("text")
    private String text;

    public int getOrder() {
        return order;
    }

    /**
     * Returns the value of the "text" key, not a separate title field.
     */
    public String getTitle() {
        return text;
    }
}

/*
 * Holds one vote as parsed from JSON: its id, title, text and type, plus the choices, which are
 * parsed into VoteInfo objects.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VOVVoteList {
    @SerializedName("_id")
    private String _id;
    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;
    @SerializedName("type")
    private String type;
    /**
     * Stays null when "choices" is missing; each VoteInfo reads its label from the "text" key.
     */
    @SerializedName("choices")
    private ArrayList<VoteInfo> choiceList;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public ArrayList<VoteInfo> getChoiceList() {
        return choiceList;
    }
}

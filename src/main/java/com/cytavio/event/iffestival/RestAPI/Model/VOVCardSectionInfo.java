/*
 * Describes one card section: its color is read from JSON, while its id, title and list of colors
 * are usually filled in through the setters.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VOVCardSectionInfo {
    @SerializedName("color")
    private String color;
    private String cardSectionID;
    private String title;
    private ArrayList<String> colorList;

    public String getColor() {
        return color;
    }

    public String getCardSectionID() {
        return cardSectionID;
    }

    public String getTitle() {
        return title;
    }

    public void setCardSectionID(String cardSectionID) {
        this.cardSectionID = cardSectionID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColorList(ArrayList<String> colorList) {
        this.colorList = colorList;
    }

    public ArrayList<String> getColorList() {
        return colorList;
    }
}

/*
 * Holds a seat response from Gson: the "seatNames" array as strings, and the "seatTree" object
 * left as a raw JsonObject for callers to walk themselves.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SeatList {

    @SerializedName("seatTree")
    private JsonObject seatTree;

    @SerializedName("seatNames")
    private ArrayList<String> seatNames;

    public ArrayList<String> getSeatNames(){
        return seatNames;
    }

    public JsonObject getSeatTree(){
        return seatTree;
    }

}

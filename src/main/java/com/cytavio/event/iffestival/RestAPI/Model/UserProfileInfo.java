/*
 * Holds one user's profile as parsed from JSON by Gson, with each field bound to the key named in
 * its @SerializedName annotation. Every profile value, including age and point, is kept as a
 * String, and the list of events the user took part in is parsed into EventList entries. The
 * myFavorite flag sits alongside the parsed data and is meant to be set by the caller through
 * setMyFavorite.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable so a whole profile, with its nested EventList entries, can be passed as
 * one serialized object; EventList is Serializable for the same reason.
 */
public class UserProfileInfo implements Serializable {
    /**
     * This "_id" key is what getId returns, while the separate "id" key is returned by getEmail,
     * so the two ids must not be swapped when mapping.
     */
    @SerializedName("_id")
    private String _id;
    @SerializedName("name")
    private String name;
    @SerializedName("id")
    private String id;
    @SerializedName("rank")
    private String rank;
    @SerializedName("profile")
    private String profile;
    @SerializedName("company")
    private String company;
    @SerializedName("position")
    private String position;
    @SerializedName("phone")
    private String phone;
    @SerializedName("kakao")
    private String kakao;
    /**
     * The JSON key is "intro", but the field and its getter use the name description.
     */
    @SerializedName("intro")
    private String description;
    @SerializedName("address")
    private String address;
    @SerializedName("age")
    private String age;
    @SerializedName("birthDate")
    private String birthDate;
    @SerializedName("district")
    private String district;
    @SerializedName("division")
    private String division;
    @SerializedName("facebook")
    private String facebook;
    @SerializedName("gender")
    private String gender;
    @SerializedName("instagram")
    private String instagram;
    @SerializedName("nationality")
    private String nationality;
    @SerializedName("organization")
    private String organization;
    @SerializedName("point")
    private String point;
    @SerializedName("region")
    private String region;
    /**
     * Stays null when the response has no "eventList" key, so callers of getList should check for
     * null before iterating.
     */
    @SerializedName("eventList")
    private ArrayList<EventList> list;
    
    private boolean myFavorite = false;

    public String getId() {
        return _id;
    }

    public String getName() {
        return name;
    }

    // The "id" field carries the user's e-mail address.
    public String getEmail() {
        return id;
    }

    public String getRank() {
        return rank;
    }

    public String getProfile() {
        return profile;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public String getPhone() {
        return phone;
    }

    public String getKakao() {
        return kakao;
    }

    public String getDescription() { return description; }

    public String getAddress() { return address; }

    public String getAge() { return age; }

    public String getBirthDate() { return birthDate; }

    public String getDistrict() { return district; }

    public String getDivision() { return division; }

    public String getFacebook() { return facebook; }

    public String getGender() { return gender; }

    public String getInstagram() { return instagram; }

    public String getNationality() { return nationality; }

    public String getOrganization() { return organization; }

    public String getPoint() { return point; }

    public String getRegion() { return region; }

    public ArrayList<EventList> getList() { return list; }

    public void setMyFavorite(boolean myFavorite) { this.myFavorite = myFavorite; }
    public boolean isMyFavorite() { return myFavorite; }
    
    /**
     * Each entry pairs an event id with the points tied to that event, both as Strings.
     */
    public class EventList implements Serializable {
        @SerializedName("point")
        private String point;
        @SerializedName("eventId")
        private String eventId;

        public String getPoint() {
            return point;
        }

        public String getEventId() {
            return eventId;
        }
    }
}

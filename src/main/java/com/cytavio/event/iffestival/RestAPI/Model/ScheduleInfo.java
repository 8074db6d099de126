/*
 * Holds one schedule entry as an object that Realm can store. Gson fills the id, title,
 * description, start, end, location and type from JSON. The isMine flag, the separate start and
 * end date and time strings, and a list of date filter strings are set locally through public
 * setters. Every getter and setter goes through a realmGet$ or realmSet$ accessor, so the same
 * calls work on a plain instance and on a Realm proxy. The constructor resets isMine to false.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ScheduleInfoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

//리스트 아이템 모델
public class ScheduleInfo extends RealmObject implements ScheduleInfoRealmProxyInterface, Serializable{

    /**
     * Context injection comes first, so a proxy is bound before realmSet$isMine runs.
     */
    public ScheduleInfo(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Gson builds instances through this constructor, so a parsed entry has isMine false
        // unless the JSON has an "isMine" key or setMine is called later.
        realmSet$isMine(false);
    }

    public String get_id(){
        return realmGet$_id();
    }

    public String getTitle(){
        return realmGet$title();
    }
    public String getDescription(){
        return realmGet$description();
    }
    /**
     * Returns the raw "start" string as received; startDate and startTime are not derived from it
     * here and stay null until their setters run.
     */
    public String getStart(){
        return realmGet$start() ;
    }
    public String getEnd(){
        return realmGet$end();
    }
    public String getLocation(){
        return realmGet$location();
    }
    public String getType(){
        return realmGet$type() ;
    }
    /**
     * Writes through realmSet$isMine, so on a Realm proxy this call, like the other setters, has
     * to run inside a write transaction.
     */
    public void setMine(boolean isMine){
        realmSet$isMine(isMine);
    }

    public boolean isMine(){
        return realmGet$isMine();
    }

    public void setStartDate(String startDate) { realmSet$startDate(startDate); }
    public String getStartDate(){ return realmGet$startDate(); }

    public void setEndDate(String endDate){ realmSet$endDate(endDate); }
    public String getEndDate(){ return realmGet$endDate(); }

    public void setStartTime(String startTime) { realmSet$startTime(startTime); }
    public String getStartTime(){ return realmGet$startTime(); }

    public void setEndTime(String endTime){ realmSet$endTime(endTime); }
    public String getEndTime(){ return realmGet$endTime(); }

    /**
     * Stores the list reference as given, so on a plain instance later changes to that list show
     * through getDateFilterList.
     */
    public void setDateFilterList(RealmList<String> list) { realmSet$dateFilterList(list); }
    public RealmList<String> getDateFilterList() { return realmGet$dateFilterList(); }

    @SerializedName("_id")
    private String _id;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("start")
    private String start;

    @SerializedName("end")
    private String end;

    @SerializedName("location")
    private String location;

    @SerializedName("type")
    private String type;

    private boolean isMine;

    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;

    private RealmList<String> dateFilterList;

    @Override
    public String realmGet$_id() { return _id; }

    @Override
    public RealmList realmGet$dateFilterList() { return dateFilterList; }

    @Override
    public String realmGet$description() { return description; }

    @Override
    public String realmGet$end() { return end; }

    @Override
    public String realmGet$endDate() { return endDate; }

    @Override
    public String realmGet$endTime() { return endTime; }

    @Override
    public boolean realmGet$isMine() { return isMine; }

    @Override
    public String realmGet$location() { return location; }

    @Override
    public String realmGet$start() { return start; }

    @Override
    public String realmGet$startDate() { return startDate; }

    @Override
    public String realmGet$startTime() { return startTime; }

    @Override
    public String realmGet$title() { return title; }

    @Override
    public String realmGet$type() { return type; }

    @Override
    public void realmSet$_id(String id) { this._id = id; }

    @Override
    public void realmSet$dateFilterList(RealmList dateFilterList) { this.dateFilterList = dateFilterList; }

    @Override
    public void realmSet$description(String description) { this.description = description; }

    @Override
    public void realmSet$end(String end) { this.end = end; }

    @Override
    public void realmSet$endDate(String endDate) { this.endDate = endDate; }

    @Override
    public void realmSet$endTime(String endTime) { this.endTime = endTime; }

    @Override
    public void realmSet$isMine(boolean isMine) { this.isMine = isMine; }

    @Override
    public void realmSet$location(String location) { this.location = location; }

    @Override
    public void realmSet$start(String start) { this.start = start; }

    @Override
    public void realmSet$startDate(String startDate) { this.startDate = startDate; }

    @Override
    public void realmSet$startTime(String startTime) { this.startTime = startTime; }

    @Override
    public void realmSet$title(String title) { this.title = title; }

    @Override
    public void realmSet$type(String type) { this.type = type; }
}

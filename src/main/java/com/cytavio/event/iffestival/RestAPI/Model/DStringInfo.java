/*
 * Stores one localized string record in Realm, keyed by field and lang with a name and a value,
 * plus a list of LocationInfo entries; Gson fills it from JSON, and the setters let code build
 * records directly.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;
import com.cytavio.event.iffestival.Module.Model.LocationInfo;

import io.realm.RealmList;
import io.realm.RealmObject;

public class DStringInfo extends RealmObject {
    @SerializedName("field")
    private String field;

    @SerializedName("lang")
    private String lang;

    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private String value;

    /**
     * No setter exists for this list, so it changes only through the RealmList that getLocations()
     * returns.
     */
    @SerializedName("locations")
    private RealmList<LocationInfo> locations;

    public void setField(String field) { this.field = field; }

    public String getField() {return field; }

    public void setName(String name) { this.name = name; }

    public String getName() { return name; }

    public void setValue(String value) { this.value = value; }

    public String getValue() { return value; }

    public void setLang(String lang) { this.lang = lang; }

    public String getLang() { return lang; }

    public RealmList<LocationInfo> getLocations() { return locations; }
}

/*
 * Location record whose name, point, desc and url strings Gson fills from JSON keys of the same
 * names; as a RealmObject it can also be stored in a local Realm database. Outside code only reads
 * the fields, because they have getters and no setters.
 */
package com.cytavio.event.iffestival.Module.Model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class LocationInfo extends RealmObject {

    @SerializedName("name")
    private String name;

    @SerializedName("point")
    private String point;

    @SerializedName("desc")
    private String desc;

    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getPoint() {
        return point;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }
}

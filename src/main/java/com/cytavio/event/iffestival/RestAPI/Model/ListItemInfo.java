/*
 * Contact details nested under InfoListInfo's info key: location, email, address, homepage and
 * phone, all plain strings stored in Realm and filled by Gson under the same key names, and read
 * only through getters.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

public class ListItemInfo extends RealmObject implements Serializable {

    @SerializedName("location")
    private String location;

    @SerializedName("email")
    private String email;

    @SerializedName("address")
    private String address;

    @SerializedName("homepage")
    private String homepage;

    @SerializedName("phone")
    private String phone;

    public String getLocation() { return location; }

    public String getEmail() { return email; }

    public String getAddress() { return address; }

    public String getHomepage() { return homepage; }

    public String getPhone() { return phone; }
}

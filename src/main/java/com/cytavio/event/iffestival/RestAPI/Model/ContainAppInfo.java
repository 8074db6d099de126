/*
 * Carries an app entry's id, title, creation date and two version strings as Gson reads them from
 * JSON; versions stay strings, so any comparison between them is up to the caller.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

public class ContainAppInfo {
    @SerializedName("_id")
    private String _id;

    @SerializedName("title")
    private String title;

    @SerializedName("createDt")
    private String createDt;

    @SerializedName("androidVersion")
    private String androidVersion;

    @SerializedName("version")
    private String version;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateDt() { return createDt; }

    public String getAndroidVersion() { return androidVersion; }

    public String getVersion() { return version; }

}

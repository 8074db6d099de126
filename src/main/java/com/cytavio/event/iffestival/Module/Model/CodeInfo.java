/*
 * Gson-mapped result of RestAPIService.getCodeInfo: three string fields filled from JSON keys of
 * the same names and exposed only through getters, so nothing in the app can change them after
 * parsing.
 */
package com.cytavio.event.iffestival.Module.Model;

import com.google.gson.annotations.SerializedName;

// /codes
public class CodeInfo {

    @SerializedName("type")
    private String type;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("webUrl")
    private String webUrl;

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}

/*
 * Gson target for RestAPIService.getLuckyDrawNumber, holding a name and the draw value, both as
 * plain strings.
 */
package com.cytavio.event.iffestival.Module.Model;

import com.google.gson.annotations.SerializedName;

// /users/luckyDraw
public class LuckyDrawInfo {

    @SerializedName("name")
    private String name;

    @SerializedName("luckyDraw")
    private String luckyDraw;

    public String getName() {
        return name;
    }

    public String getLuckyDraw() {
        return luckyDraw;
    }
}

/*
 * Holds the token, level and _id that Gson reads from a user response, plus two local values, the
 * checkRegSNS flag and a facebookID, that only their setters change.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    public String getToken(){
        return token;
    }

    public String getLevel(){
        return level ;
    }

    public String get_id(){
        return _id ;
    }

    @SerializedName("token")
    private String token ;

    @SerializedName("level")
    private String level ;

    @SerializedName("_id")
    private String _id ;

    public void setCheckRegSNS(boolean isCheckRegSNS){
        this.checkRegSNS = isCheckRegSNS;
    }

    public boolean isCheckRegSNS() { return checkRegSNS ;}

    public void setFacebookID(String facebookID){
        this.facebookID = facebookID;
    }

    public String getFacebookID(){
        return facebookID;
    }

    /**
     * Starts false, and the implicit constructor keeps that value unless setCheckRegSNS or a JSON
     * key with the same name changes it.
     */
    private boolean checkRegSNS = false;
    private String facebookID;
}

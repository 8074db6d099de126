/*
 * Holds a ranking response from Gson: the "userList" array as UserProfileInfo items, and the
 * "info" object as a myRank whose point, rank and name are all strings.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RankingInfo {

    @SerializedName("userList")
    private ArrayList<UserProfileInfo> userList;

    @SerializedName("info")
    private myRank myRank;

    public ArrayList<UserProfileInfo> getUserList(){
        return userList;
    }


    public myRank getMyRank(){
        return myRank ;
    }

    /**
     * Declared as a non-static inner class, so code outside RankingInfo cannot create one without
     * an enclosing instance; its fields have getters only.
     */
    public class myRank{

        @SerializedName("point")
        private String point ;

        @SerializedName("rank")
        private String rank ;

        @SerializedName("name")
        private String name;

        public String getPoint(){
            return point;
        }

        public String getRank(){
            return rank ;
        }

        public String getName(){
            return name ;
        }

    }

}

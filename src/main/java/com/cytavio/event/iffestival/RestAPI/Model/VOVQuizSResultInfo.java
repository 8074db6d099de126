/*
 * Holds the summary of a quiz session as parsed from JSON: counts of joined, alive and dead users,
 * the survival rate, two lists of users, and the current user's own status, score, rank, name and
 * profile.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VOVQuizSResultInfo {
    /**
     * sessionType : alive
     * totalAliveUserCount: 6,
     * totalJoinUserCount: 5000,
     * totalDeadUserCount : 4994,
     * joinUserCount : 6,
     * aliveUsers: [
     *            {userId :,  userName : ,  profile : ,  rank : ,  score : },
     *            {userId :,  userName : ,  profile : ,  rank : ,  score : },
     *            ------
     *             ]
     *
     * userScore:[
     *            {userId :,  userName : ,  profile : ,  rank : ,  score : },
     *            {userId :,  userName : ,  profile : ,  rank : ,  score : },
     *            -----
     *             ]
     *
     * survivalRate : 50.12,
     * isAlive : true,
     * myRanking: 5,
     * myScore: 1000,
     * myName: "",
     * myProfile: ""
     */

    @SerializedName("sessionType")
    private String sessionType;
    /**
     * Each count is taken as sent, and the class does not check that the alive and dead totals add
     * up to the joined total (in the example above, 6 + 4994 = 5000).
     */
    @SerializedName("totalAliveUserCount")
    private int totalAliveUserCount;
    @SerializedName("totalJoinUserCount")
    private int totalJoinUserCount;
    @SerializedName("totalDeadUserCount")
    private int totalDeadUserCount;
    @SerializedName("joinUserCount")
    private int joinUserCount;
    /**
     * aliveUsers and userScore are parsed into the same QuizUser type, and either list stays null
     * when its key is missing.
     */
    @SerializedName("aliveUsers")
    private ArrayList<QuizUser> aliveUserList;
    @SerializedName("userScore")
    private ArrayList<QuizUser> userScoreList;
    /**
     * A double, so a fractional rate such as 50.12 keeps its decimals.
     */
    @SerializedName("survivalRate")
    private double survivalRate;
    @SerializedName("isAlive")
    private boolean isAlive;
    /**
     * myScore is a double, but QuizUser.score is an int, so a fractional score inside a list entry
     * would make Gson's int parsing fail, while the same value here is accepted.
     */
    @SerializedName("myScore")
    private double myScore;
    @SerializedName("myName")
    private String myName;
    @SerializedName("myProfile")
    private String myProfile;
    /**
     * An int that stays 0 when "myRanking" is missing, so 0 reads as no rank given.
     */
    @SerializedName("myRanking")
    private int myRanking;


    public String getSessionType() {
        return sessionType;
    }

    public int getTotalAliveUserCount() {
        return totalAliveUserCount;
    }

    public int getTotalJoinUserCount() {
        return totalJoinUserCount;
    }

    public int getTotalDeadUserCount() {
        return totalDeadUserCount;
    }

    public int getJoinUserCount() {
        return joinUserCount;
    }

    public String getMyProfile() {
        return myProfile;
    }

    public double getSurvivalRate() {
        return survivalRate;
    }

    public ArrayList<QuizUser> getAliveUserList() {
        return aliveUserList;
    }


    public ArrayList<QuizUser> getUserScoreList() {
        return userScoreList;
    }

    public boolean isAlive() {
        return isAlive;
    }

    public int getMyRanking() {
        return myRanking;
    }

    public double getMyScore() {
        return myScore;
    }

    public String getMyName() {
        return myName;
    }

    /**
     * One user row shared by both lists, with rank and score as ints.
     */
    public class QuizUser {
        @SerializedName("userId")
        private String userId;
        @SerializedName("userName")
        private String userName;
        @SerializedName("profile")
        private String profile;
        @SerializedName("rank")
        private int rank;
        @SerializedName("score")
        private int score;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getProfile() {
            return profile;
        }

        public int getRank() {
            return rank;
        }

        public int getScore() {
            return score;
        }
    }
}

/*
 * Holds one quiz question as parsed from JSON: the question text, its position, its score and its
 * choices, plus whether the current user is still alive in the session and whether the question is
 * completed.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VOVQuizInfo {
    @SerializedName("_id")
    private String _id;
    @SerializedName("sessionId")
    private String sessionId;
    /**
     * Boolean and numeric fields keep their defaults (false, 0 or 0.0) when their key is missing,
     * so a missing "isAlive" looks the same as a false one.
     */
    @SerializedName("isAlive")
    private boolean isAlive;
    @SerializedName("isCompleted")
    private boolean isCompleted;
    /**
     * myScore is a double, while quizScore below is a String; a caller must parse quizScore before
     * doing any arithmetic with the two.
     */
    @SerializedName("myScore")
    private double myScore;
    @SerializedName("order")
    private int order;
    @SerializedName("question")
    private String question;
    @SerializedName("quizScore")
    private String quizScore;
    @SerializedName("sessionType")
    private String sessionType;
    /**
     * Stays null when the "choices" key is absent; callers should sort by QuizChoiceInfo.getOrder
     * rather than rely on list position.
     */
    @SerializedName("choices")
    private ArrayList<QuizChoiceInfo> choiceList;

    public String get_id() {
        return _id;
    }

    public String getSessionType() {
        return sessionType;
    }

    public int getOrder() {
        return order;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuizScore() {
        return quizScore;
    }

    public double getMyScore() {
        return myScore;
    }

    public boolean isAlive() {
        return isAlive;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public ArrayList<QuizChoiceInfo> getChoiceList() {
        return choiceList;
    }

    /**
     * getOrder returns the "order" key, which is independent of the list position.
     */
    public class QuizChoiceInfo {
        @SerializedName("_id")
        private String _id;
        @SerializedName("order")
        private int order;
        @SerializedName("value")
        private String value;

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

        public String get_id() {
            return _id;
        }
    }
}

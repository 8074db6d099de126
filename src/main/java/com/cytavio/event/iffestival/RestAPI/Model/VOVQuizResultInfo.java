/*
 * Holds a quiz question after it has been answered, parsed from JSON. It carries the same question
 * fields as VOVQuizInfo plus whether the user answered correctly, and each choice also carries how
 * many users picked it, whether it is correct and whether it was the user's pick. Together these
 * let a screen show the answer tally and mark the correct choice and the user's own choice.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VOVQuizResultInfo {
    @SerializedName("_id")
    private String _id;
    @SerializedName("sessionId")
    private String sessionId;
    @SerializedName("isAlive")
    private boolean isAlive;
    @SerializedName("isCompleted")
    private boolean isCompleted;
    /**
     * This is the overall verdict for the question and is stored separately from the per-choice
     * flags; a missing key reads as false, the same as a wrong answer.
     */
    @SerializedName("isCorrectAnswer")
    private boolean isCorrectAnswer;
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
     * Stays null when "choices" is absent; each QuizResultChoiceInfo carries its own order value
     * and vote count.
     */
    @SerializedName("choices")
    private ArrayList<QuizResultChoiceInfo> choiceList;

    public String get_id() {
        return _id;
    }

    public int getOrder() {
        return order;
    }

    public String getQuizScore() {
        return quizScore;
    }

    public String getQuestion() {
        return question;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public double getMyScore() {
        return myScore;
    }

    public boolean isAlive() {
        return isAlive;
    }

    public boolean isCorrectAnswer() {
        return isCorrectAnswer;
    }

    public String getSessionType() {
        return sessionType;
    }

    public ArrayList<QuizResultChoiceInfo> getChoiceList() {
        return choiceList;
    }

    /**
     * isCorrect and myChoice are separate flags, so a choice can be the user's pick and still be
     * wrong.
     */
    public class QuizResultChoiceInfo {
        @SerializedName("_id")
        private String _id;
        @SerializedName("order")
        private int order;
        @SerializedName("value")
        private String value;
        /**
         * The number of users who chose this option; it is an int, so a missing key reads as 0,
         * e.g. a choice with no "userCount" key appears to have no votes.
         */
        @SerializedName("userCount")
        private int userCount;
        @SerializedName("isCorrect")
        private boolean isCorrect;
        @SerializedName("myChoice")
        private boolean myChoice;

        public int getOrder() {
            return order;
        }

        public String getValue() {
            return value;
        }

        public String get_id() {
            return _id;
        }

        public int getUserCount() {
            return userCount;
        }

        public boolean isCorrect() {
            return isCorrect;
        }

        public boolean isMyChoice() {
            return myChoice;
        }
    }
}

// Stand-in event server (stands in for the event's REST server): the live screens' votes and
// quizzes.
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static eventserver.ServerState.text;

/**
 * votes/{voteId} (GET the vote, POST a choice's order or an essay text, once per user), quizzes
 * (GET a quiz, POST a choice, once per user), quizzes/result and quizzes/session/result, scored
 * from the answers the server received. Quiz and vote rows keep their answers as userId -> value.
 */
public class LiveRoutes {

    public static void register(EventServer server) {
        server.route("GET", "votes/{voteId}", Request.withRow("votes", "voteId", true, "no such vote", LiveRoutes::vote));
        server.route("POST", "votes/{voteId}", Request.withRow("votes", "voteId", true, "no such vote", LiveRoutes::sendVote));
        server.route("GET", "quizzes", onQuiz(LiveRoutes::quiz));
        server.route("POST", "quizzes", onQuiz(LiveRoutes::sendQuizAnswer));
        server.route("GET", "quizzes/result", onQuiz(LiveRoutes::quizResult));
        server.route("GET", "quizzes/session/result", LiveRoutes::sessionResult);
    }

    private static RouteHandler onQuiz(Request.RowHandler handler) {
        return Request.withRow("quizzes", "quizId", true, "no such quiz", handler);
    }

    private static Reply vote(Request request, JsonObject user, JsonObject vote) {
        JsonObject reply = vote.deepCopy();
        reply.remove("answers");
        reply.remove("eventId");
        return Reply.ok(reply);
    }

    /**
     * One vote per user: the chosen order must be one of the vote's choices (or a text is given).
     */
    private static Reply sendVote(Request request, JsonObject user, JsonObject vote) {
        JsonObject answers = answers(vote);
        if (answers.has(text(user, "_id"))) {
            return Reply.error(409, "already voted");
        }
        String order = request.param("order");
        String essay = request.param("text");
        boolean known = false;
        for (JsonElement choice : vote.getAsJsonArray("choices")) {
            known |= order != null && order.equals(text(choice.getAsJsonObject(), "order"));
        }
        if (!known && (essay == null || essay.isEmpty())) {
            return Reply.error(412, "order of a choice or text required");
        }
        answers.addProperty(text(user, "_id"), known ? order : essay);
        return Reply.ok();
    }

    /**
     * The quiz without its right answer, with the user's state in its session.
     */
    private static Reply quiz(Request request, JsonObject user, JsonObject quiz) {
        String userId = text(user, "_id");
        List<JsonObject> session = sessionQuizzes(request, text(quiz, "sessionId"));
        JsonObject reply = quizHeader(quiz);
        reply.addProperty("isCompleted", answers(quiz).has(userId));
        reply.addProperty("isAlive", isAlive(session, userId, text(quiz, "_id")));
        reply.addProperty("myScore", score(session, userId));
        JsonArray choices = new JsonArray();
        for (JsonElement element : quiz.getAsJsonArray("choices")) {
            JsonObject choice = element.getAsJsonObject().deepCopy();
            choice.remove("isCorrect");
            choices.add(choice);
        }
        reply.add("choices", choices);
        return Reply.ok(reply);
    }

    /**
     * One answer per user; the choice must be one of the quiz's.
     */
    private static Reply sendQuizAnswer(Request request, JsonObject user, JsonObject quiz) {
        JsonObject answers = answers(quiz);
        if (answers.has(text(user, "_id"))) {
            return Reply.error(409, "already answered");
        }
        if (choice(quiz, request.param("choiceId")) == null) {
            return Reply.error(412, "choiceId of this quiz required");
        }
        answers.addProperty(text(user, "_id"), request.param("choiceId"));
        return Reply.ok();
    }

    /**
     * The quiz with each choice's count of answers, the right one, and the user's own.
     */
    private static Reply quizResult(Request request, JsonObject user, JsonObject quiz) {
        String userId = text(user, "_id");
        JsonObject answers = answers(quiz);
        String myChoiceId = answers.has(userId) ? answers.get(userId).getAsString() : null;
        List<JsonObject> session = sessionQuizzes(request, text(quiz, "sessionId"));
        JsonObject reply = quizHeader(quiz);
        reply.addProperty("isCompleted", myChoiceId != null);
        reply.addProperty("isCorrectAnswer", isCorrect(quiz, myChoiceId));
        reply.addProperty("isAlive", isAlive(session, userId, null));
        reply.addProperty("myScore", score(session, userId));
        JsonArray choices = new JsonArray();
        for (JsonElement element : quiz.getAsJsonArray("choices")) {
            JsonObject choice = element.getAsJsonObject().deepCopy();
            int count = 0;
            for (String answeredBy : answers.keySet()) {
                count += text(choice, "_id").equals(answers.get(answeredBy).getAsString()) ? 1 : 0;
            }
            choice.addProperty("userCount", count);
            choice.addProperty("myChoice", text(choice, "_id").equals(myChoiceId));
            choices.add(choice);
        }
        reply.add("choices", choices);
        return Reply.ok(reply);
    }

    /**
     * Everyone who answered a quiz of the session: a survivor answered every quiz asked so far
     * (those with answers) rightly; a score is the sum of the quizScore of the right answers.
     */
    private static Reply sessionResult(Request request) {
        JsonObject user = request.user();
        if (user == null || request.event() == null) {
            return Reply.error(401, "token unknown or no event loaded");
        }
        List<JsonObject> session = sessionQuizzes(request, request.param("sessionId"));
        if (session.isEmpty()) {
            return Reply.error(404, "no such quiz session");
        }
        List<JsonObject> players = new ArrayList<>();
        for (JsonElement element : request.state().table("users")) {
            String userId = text(element.getAsJsonObject(), "_id");
            for (JsonObject quiz : session) {
                if (answers(quiz).has(userId) && !players.contains(element.getAsJsonObject())) {
                    players.add(element.getAsJsonObject());
                }
            }
        }
        players.sort((first, second) -> Double.compare(score(session, text(second, "_id")), score(session, text(first, "_id"))));
        JsonArray aliveUsers = new JsonArray();
        JsonArray userScores = new JsonArray();
        int myRanking = 0;
        for (int i = 0; i < players.size(); i++) {
            JsonObject player = players.get(i);
            String userId = text(player, "_id");
            JsonObject entry = new JsonObject();
            entry.addProperty("userId", userId);
            entry.add("userName", player.get("name"));
            entry.add("profile", player.get("profile"));
            entry.addProperty("rank", i + 1);
            entry.addProperty("score", (int) score(session, userId));
            userScores.add(entry);
            if (isAlive(session, userId, null)) {
                aliveUsers.add(entry);
            }
            if (userId.equals(text(user, "_id"))) {
                myRanking = i + 1;
            }
        }
        String myId = text(user, "_id");
        JsonObject reply = new JsonObject();
        reply.add("sessionType", session.get(0).get("sessionType"));
        reply.addProperty("totalJoinUserCount", players.size());
        reply.addProperty("totalAliveUserCount", aliveUsers.size());
        reply.addProperty("totalDeadUserCount", players.size() - aliveUsers.size());
        reply.addProperty("survivalRate", players.isEmpty() ? 0 : aliveUsers.size() * 100.0 / players.size());
        reply.add("aliveUsers", aliveUsers);
        reply.add("userScore", userScores);
        reply.addProperty("isAlive", isAlive(session, myId, null));
        reply.addProperty("myRanking", myRanking);
        reply.addProperty("myScore", score(session, myId));
        reply.add("myName", user.get("name"));
        reply.add("myProfile", user.get("profile"));
        return Reply.ok(reply);
    }

    private static JsonObject answers(JsonObject row) {
        if (!row.has("answers")) {
            row.add("answers", new JsonObject());
        }
        return row.getAsJsonObject("answers");
    }

    private static JsonObject quizHeader(JsonObject quiz) {
        JsonObject header = new JsonObject();
        for (String key : new String[]{"_id", "sessionId", "sessionType", "order", "question", "quizScore"}) {
            header.add(key, quiz.get(key));
        }
        return header;
    }

    private static List<JsonObject> sessionQuizzes(Request request, String sessionId) {
        List<JsonObject> quizzes = new ArrayList<>();
        for (JsonObject quiz : request.state().eventRows("quizzes", request.event())) {
            if (sessionId != null && sessionId.equals(text(quiz, "sessionId"))) {
                quizzes.add(quiz);
            }
        }
        return quizzes;
    }

    private static JsonObject choice(JsonObject quiz, String choiceId) {
        for (JsonElement element : quiz.getAsJsonArray("choices")) {
            if (choiceId != null && choiceId.equals(text(element.getAsJsonObject(), "_id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isCorrect(JsonObject quiz, String choiceId) {
        JsonObject choice = choice(quiz, choiceId);
        return choice != null && choice.has("isCorrect") && choice.get("isCorrect").getAsBoolean();
    }

    /**
     * Right on every quiz of the session that was asked (has answers), except the one named.
     */
    private static boolean isAlive(List<JsonObject> session, String userId, String exceptQuizId) {
        for (JsonObject quiz : session) {
            JsonObject answers = answers(quiz);
            if (answers.size() > 0 && !text(quiz, "_id").equals(exceptQuizId)
                    && !(answers.has(userId) && isCorrect(quiz, answers.get(userId).getAsString()))) {
                return false;
            }
        }
        return true;
    }

    private static double score(List<JsonObject> session, String userId) {
        double score = 0;
        for (JsonObject quiz : session) {
            JsonObject answers = answers(quiz);
            if (answers.has(userId) && isCorrect(quiz, answers.get(userId).getAsString())) {
                score += Double.parseDouble(text(quiz, "quizScore"));
            }
        }
        return score;
    }
}

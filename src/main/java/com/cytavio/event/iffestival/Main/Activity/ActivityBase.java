/*
 * Reacts to live-event commands that arrive over a Socket.IO socket shared through SettingSocket,
 * and is the base for the app's activities. onCreate builds one listener and registers it.
 * onResume registers it again and emits getStatus. A VOV_GET_STATUS event carries a status name
 * that updates the shared SettingSocket.status and opens the matching screen through
 * startVOVActivity, other keys go straight to startVOVActivity, and VOV_END closes any VOV screen.
 * The isSleep flag, true between onPause and onResume, keeps background activities from acting,
 * and only the main activity shuts the socket and service down when destroyed.
 */
package com.cytavio.event.iffestival.Main.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytavio.event.iffestival.Main.Model.SettingModule;
import com.cytavio.event.iffestival.Main.Service.TimeSyncService;
import com.cytavio.event.iffestival.Module.Activity.VOV.ActivityVovCardReady;
import com.cytavio.event.iffestival.Module.Activity.VOV.ActivityVovCardSection;
import com.cytavio.event.iffestival.Module.Activity.VOV.ActivityVovQuiz;
import com.cytavio.event.iffestival.Module.Activity.VOV.ActivityVovQuizResult;
import com.cytavio.event.iffestival.Module.Activity.VOV.ActivityVovQuizSResult;
import com.cytavio.event.iffestival.Module.Activity.VOV.ActivityVovQuizWait;
import com.cytavio.event.iffestival.Module.Activity.VOV.ActivityVovURL;
import com.cytavio.event.iffestival.Module.Activity.VOV.ActivityVovVideoView;
import com.cytavio.event.iffestival.Module.Activity.VOV.ActivityVovVote;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.SettingSocket;

import io.socket.client.Socket;

public abstract class ActivityBase extends AppCompatActivity {
    /**
     * Kinds of screen a subclass can record in activity_type; only ACTIVITY_MAIN and ACTIVITY_VOV
     * change behaviour here.
     */
    public static final int ACTIVITY_MAIN = 0;
    public static final int ACTIVITY_SET_SEAT = 1;
    public static final int ACTIVITY_POPUP = 2;
    public static final int ACTIVITY_VOD = 3;
    public static final int ACTIVITY_LOGIN = 4;
    public static final int ACTIVITY_VOV = 5;

    /**
     * Event keys seen by the socket listener and cases of startVOVActivity; the same number picks
     * the screen to open.
     */
    public static final int VOV_CARD_SECTION_READY = 0;
    public static final int VOV_CARD_SECTION_MAIN = 1;
    public static final int VOV_VOTE = 2;
    public static final int VOV_NOTICE = 3;
    public static final int VOV_VIDEO = 4;
    public static final int VOV_URL = 5;
    public static final int VOV_QUIZ_START = 6;
    public static final int VOV_QUIZ_END = 7;
    public static final int VOV_QUIZ_RESULT = 8;
    public static final int VOV_QUIZ_SESSION_RESULT = 9;

    /**
     * Handled only by the listener: VOV_END closes a VOV screen and VOV_GET_STATUS carries a
     * status name in its JSON.
     */
    public static final int VOV_END = 10;
    public static final int VOV_GET_STATUS = 11;

    /**
     * Compared with the ACTIVITY_ constants to decide whether this activity finishes on idle or
     * end events and whether it tears down the shared socket and service on destroy.
     */
    public int activity_type;
    /**
     * True from onPause until the next onResume; while true the listener ignores every key except
     * VOV_END.
     */
    public boolean isSleep;

    private Socket mSocket;

    private SettingSocket.OnReceiveSocketListener listener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // If the superclass fails to create the activity it is finished at once, but the rest of
        // the setup below still runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            finish();
        }
        try {
            // An IllegalStateException from the orientation request is swallowed so the activity
            // still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
        }

        isSleep = false;

        // Socket taken from the SettingSocket instance; onResume replaces it with whatever
        // checkConnect returns.
        mSocket = SettingSocket.getInstance(this).getSocket();
        // The first argument is read as JSON text; a null args array, an empty string, a parse
        // error or JSON that is not an object (the cast throws inside the try) all leave contents
        // null.
        listener = (int key, Object... args) -> {
            JsonObject contents = null;

            if (args != null) {
                if (args.length > 0 && !"".equals(args[0].toString())) {
                    try {
                        contents = (JsonObject) new JsonParser().parse(args[0].toString());
                    } catch (Exception e) {
                        contents = null;
                    }
                }
            }

            // Status events act only on a change: each case compares the shared
            // SettingSocket.status first, so a status such as vote arriving twice in a row opens
            // the screen once.
            if (!isSleep && key == VOV_GET_STATUS) {
                if (contents != null) {
                    String status = contents.get("status").getAsString();
                    Log.w("VOV_STATUS", status);

                    switch (status) {
                        case "idle":
                            // Going idle closes a VOV screen but leaves other activities in place.
                            if (SettingSocket.status != SettingSocket.STATUS_IDLE) {
                                SettingSocket.status = SettingSocket.STATUS_IDLE;

                                if (activity_type == ACTIVITY_VOV) {
                                    finish();
                                }
                            }
                            break;
                        case "cardSectionReady":
                            if (SettingSocket.status != SettingSocket.STATUS_CARD_SECTION_READY) {
                                SettingSocket.status = SettingSocket.STATUS_CARD_SECTION_READY;

                                startVOVActivity(VOV_CARD_SECTION_READY, contents);
                            }
                            break;
                        case "cardSection":
                            if (SettingSocket.status != SettingSocket.STATUS_CARD_SECTION) {
                                SettingSocket.status = SettingSocket.STATUS_CARD_SECTION;

                                startVOVActivity(VOV_CARD_SECTION_MAIN, contents);
                            }
                            break;
                        case "vote":
                            if (SettingSocket.status != SettingSocket.STATUS_VOTE) {
                                SettingSocket.status = SettingSocket.STATUS_VOTE;

                                startVOVActivity(VOV_VOTE, contents);
                            }
                            break;
                        // The notice status is recorded, but startVOVActivity opens nothing for
                        // VOV_NOTICE.
                        case "vovNotice":
                            if (SettingSocket.status != SettingSocket.STATUS_NOTICE) {
                                SettingSocket.status = SettingSocket.STATUS_NOTICE;

                                startVOVActivity(VOV_NOTICE, contents);
                            }
                            break;
                        case "video":
                            if (SettingSocket.status != SettingSocket.STATUS_VIDEO) {
                                SettingSocket.status = SettingSocket.STATUS_VIDEO;

                                startVOVActivity(VOV_VIDEO, contents);
                            }
                            break;
                        case "url":
                            if (SettingSocket.status != SettingSocket.STATUS_URL) {
                                SettingSocket.status = SettingSocket.STATUS_URL;

                                startVOVActivity(VOV_URL, contents);
                            }
                            break;
                        case "startQuiz":
                            if (SettingSocket.status != SettingSocket.STATUS_QUIZ_START) {
                                SettingSocket.status = SettingSocket.STATUS_QUIZ_START;

                                startVOVActivity(VOV_QUIZ_START, contents);
                            }
                            break;
                        case "endQuiz":
                            if (SettingSocket.status != SettingSocket.STATUS_QUIZ_END) {
                                SettingSocket.status = SettingSocket.STATUS_QUIZ_END;

                                startVOVActivity(VOV_QUIZ_END, contents);
                            }
                            break;
                        case "resultQuiz":
                            if (SettingSocket.status != SettingSocket.STATUS_QUIZ_RESULT) {
                                SettingSocket.status = SettingSocket.STATUS_QUIZ_RESULT;

                                startVOVActivity(VOV_QUIZ_RESULT, contents);
                            }
                            break;
                        case "resultQuizSession":
                            if (SettingSocket.status != SettingSocket.STATUS_QUIZ_SESSION_RESULT) {
                                SettingSocket.status = SettingSocket.STATUS_QUIZ_SESSION_RESULT;

                                startVOVActivity(VOV_QUIZ_SESSION_RESULT, contents);
                            }
                            break;
                        // Unknown status names change nothing, not even the stored status.
                        default:
                            break;
                    }
                }
            } else if (!isSleep && key != VOV_END) {
                startVOVActivity(key, contents);
            } else if (key == VOV_END) {
                if (activity_type == ACTIVITY_VOV) {
                    finish();
                }
            }
        };

        SettingSocket.getInstance(this).setOnReceiveSocketListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        isSleep = false;

        // Registered again on resume because every subclass registers its own listener on the same
        // SettingSocket instance in onCreate, so the activity coming back to the front takes the
        // events again.
        SettingSocket.getInstance(this).setOnReceiveSocketListener(listener);

        // After reconnecting, the current status is requested so a change missed while paused can
        // be applied; nothing is sent if checkConnect returns null.
        mSocket = SettingSocket.getInstance(this).checkConnect();

        if (mSocket != null) {
            mSocket.emit("getStatus");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        isSleep = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the main activity disconnects the shared socket, stops TimeSyncService and drops
        // the SettingModule instance; destroying any other screen leaves them running.
        if (activity_type == ACTIVITY_MAIN) {
            if (mSocket != null) mSocket.disconnect();

            Intent intent = new Intent(this, TimeSyncService.class);
            stopService(intent);
            SettingModule.destroyInstance();
        }
    }

    /**
     * Maps a key to the VOV activity and the extra it needs, leaving intent null when the payload
     * lacks the required field, then starts it unless the event id matches the one already stored.
     */
    private void startVOVActivity(int key, JsonObject contents) {
        Intent intent = null;

        switch (key) {
            case VOV_CARD_SECTION_READY:
                SettingSocket.status = SettingSocket.STATUS_CARD_SECTION_READY;

                intent = new Intent(this, ActivityVovCardReady.class);
                Log.d("Control_Server", "VOV_CARD_SECTION_READY   " + activity_type);
                break;
            case VOV_CARD_SECTION_MAIN:
                SettingSocket.status = SettingSocket.STATUS_CARD_SECTION;

                // The card screen gets the whole payload as a JSON string under cardInfo.
                if (contents != null && !contents.isJsonNull()) {
                    intent = new Intent(this, ActivityVovCardSection.class);
                    intent.putExtra("cardInfo", contents.toString());
                    Log.d("Control_Server", "VOV_CARD_SECTION_MAIN   " + activity_type);
                }
                break;
            case VOV_VOTE:
                SettingSocket.status = SettingSocket.STATUS_VOTE;
                if (contents != null && !contents.isJsonNull() &&
                        contents.has("voteId")) {
                    // With stored ids 12,34 and voteId 3 the test looks for ,3, in ,12,34, and
                    // finds none, so the vote opens; a voteId of 34 would match and leave intent
                    // null.
                    String voteId = contents.get("voteId").getAsString();
                    // A vote already recorded as completed does not open again. The stored ids are
                    // comma-separated, so the whole id is looked for between commas.
                    if (!("," + getCompletedVoteID() + ",").contains("," + voteId + ",")) {
                        intent = new Intent(this, ActivityVovVote.class);
                        intent.putExtra("voteID", voteId);
                    }
                    Log.d("Control_Server", "VOV_VOTE   " + activity_type);
                }
                break;
            // Nothing is opened for a notice, and the shared status is not set here.
            case VOV_NOTICE:
                break;
            case VOV_VIDEO:
                SettingSocket.status = SettingSocket.STATUS_VIDEO;
                if (contents != null && !contents.isJsonNull() &&
                        contents.has("url")) {
                    intent = new Intent(this, ActivityVovVideoView.class);
                    intent.putExtra("videoURL",
                                    contents.get("url").getAsString());
                    Log.d("Control_Server", "VOV_VIDEO   " + activity_type);
                }
                break;
            case VOV_URL:
                SettingSocket.status = SettingSocket.STATUS_URL;
                if (contents != null && !contents.isJsonNull() &&
                        contents.has("url")) {
                    intent = new Intent(this, ActivityVovURL.class);
                    intent.putExtra("url",
                                    contents.get("url").getAsString());
                    Log.d("Control_Server", "VOV_URL   " + activity_type);
                }
                break;
            case VOV_QUIZ_START:
                SettingSocket.status = SettingSocket.STATUS_QUIZ_START;
                if (contents != null && !contents.isJsonNull() &&
                        contents.has("quizId")) {
                    intent = new Intent(this, ActivityVovQuiz.class);
                    intent.putExtra("quizId",
                                    contents.get("quizId").getAsString());
                    Log.d("Control_Server", "VOV_QUIZ_START   " + activity_type);
                }
                break;
            case VOV_QUIZ_END:
                SettingSocket.status = SettingSocket.STATUS_QUIZ_END;
                if (contents != null && !contents.isJsonNull() &&
                        contents.has("quizId")) {
                    intent = new Intent(this, ActivityVovQuizWait.class);
                    intent.putExtra("quizId",
                                    contents.get("quizId").getAsString());
                    Log.d("Control_Server", "VOV_QUIZ_END   " + activity_type);
                }
                break;
            case VOV_QUIZ_RESULT:
                SettingSocket.status = SettingSocket.STATUS_QUIZ_RESULT;
                if (contents != null && !contents.isJsonNull() &&
                        contents.has("quizId")) {
                    intent = new Intent(this, ActivityVovQuizResult.class);
                    intent.putExtra("quizId",
                                    contents.get("quizId").getAsString());
                    Log.d("Control_Server", "VOV_QUIZ_RESULT   " + activity_type);
                }
                break;
            case VOV_QUIZ_SESSION_RESULT:
                SettingSocket.status = SettingSocket.STATUS_QUIZ_SESSION_RESULT;
                if (contents != null && !contents.isJsonNull() &&
                        contents.has("sessionId")) {
                    intent = new Intent(this, ActivityVovQuizSResult.class);
                    intent.putExtra("sessionId",
                            contents.get("sessionId").getAsString());
                    Log.d("Control_Server", "VOV_QUIZ_SESSION_RESULT   " + activity_type);
                }
                break;
        }

        if (intent != null) {
            String eventId = "";

            // eventId is read only from payloads holding both eventId and voteId, so for every
            // other kind it stays empty and the screen always opens.
            if (contents != null && !contents.isJsonNull()
                    && contents.has("eventId") && contents.has("voteId")) {
                eventId = contents.get("eventId").getAsString();
            }

            // An event id equal to the stored one is treated as already shown and nothing starts:
            // with stored abc, an incoming abc is skipped while abd opens and then becomes the
            // stored id.
            if ("".equals(eventId) || !ContainEventsInfo.getInstance().getVOVUniqueID(this).equals(eventId)) {
                // A VOV screen finishes before the next one opens, so VOV screens replace each
                // other instead of stacking.
                if(activity_type == ACTIVITY_VOV) {
                    finish();
                }

                startActivity(intent);
            }

            // Storing also runs when the screen was skipped, but then the id equals the stored one
            // and nothing changes.
            if (!"".equals(eventId)) {
                ContainEventsInfo.getInstance().setVOVUniqueID(this, eventId);
            }
        }
    }

    /**
     * Reads the comma-separated completed vote ids from the app's private preferences; with none
     * stored it returns an empty string, and the wrapped test string becomes ,, which no non-empty
     * id matches.
     */
    private String getCompletedVoteID() {
        SharedPreferences pref = getSharedPreferences(
                getResources().getString(
                        R.string.preference_name)
                , Context.MODE_PRIVATE);

        return pref.getString("completedVoteId", "");
    }

}

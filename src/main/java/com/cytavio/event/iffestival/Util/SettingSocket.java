/*
 * Keeps one process-wide socket.io client connected to the control server's "/user" namespace and
 * turns its named events into integer codes for a single registered listener. getInstance creates
 * the instance on first use. setSocketInfo stores the host and calls connectSocket, which closes
 * any earlier socket, builds a websocket-only client with reconnection, attaches the event
 * handlers and then connects. On each connect the client emits "join:room" with the app's package
 * name. Content events go to OnReceiveSocketListener as ActivityBase VOV_ codes, and
 * "ntp:server_sync" goes to OnTimeSyncListener; both listener fields are read when an event
 * arrives, so they can be set before or after connecting.
 */
package com.cytavio.event.iffestival.Util;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

public class SettingSocket {

    /**
     * Static and public, so any class can read or change it; it starts at 0, the value of
     * STATUS_IDLE.
     */
    public static int status = 0;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CONNECT = 0;
    public static final int STATUS_DISCONNECT = 1;

    /**
     * These event codes run from 1 to 10 and reuse the numbers of the connection codes above, e.g.
     * STATUS_CARD_SECTION_READY and STATUS_DISCONNECT are both 1, so a bare int does not say which
     * set it came from.
     */
    public static final int STATUS_CARD_SECTION_READY = 1;
    public static final int STATUS_CARD_SECTION = 2;
    public static final int STATUS_VOTE = 3;
    public static final int STATUS_NOTICE = 4;
    public static final int STATUS_VIDEO = 5;
    public static final int STATUS_URL = 6;
    public static final int STATUS_QUIZ_START = 7;
    public static final int STATUS_QUIZ_END = 8;
    public static final int STATUS_QUIZ_RESULT = 9;
    public static final int STATUS_QUIZ_SESSION_RESULT = 10;


    /**
     * Each slot holds at most one receiver: a later setter call replaces the earlier one, and
     * setting null stops forwarding because each forwarding handler checks for null first.
     */
    private OnReceiveSocketListener onReceiveSocketListener;
    private OnTimeSyncListener onTimeSyncListener;

    /**
     * Created by the first getInstance call and then reused for the life of the process.
     */
    private static SettingSocket instance;

    private static String controlServerIP;

    /**
     * Context from the first getInstance call; it is read only on connect, to look up the package
     * name sent with "join:room".
     */
    private Context mContext;

    private Socket socket;

    /**
     * The Context argument is used only when the instance is first created; later calls return the
     * same object and ignore their argument.
     */
    public static SettingSocket getInstance(Context mContext){
        if(instance == null){
            instance = new SettingSocket(mContext);
        }
        return instance;
    }

    private SettingSocket(Context mContext){
        this.mContext = mContext;
    }

    /**
     * The address is static, so it outlives this instance. A null address is stored but skips
     * connecting and leaves any existing socket in place. Each non-null call closes the socket and
     * builds a new one.
     */
    public void setSocketInfo(String serverIP){
        controlServerIP = serverIP;
        if (controlServerIP != null) {
            connectSocket();
        }
    }

    public void setOnReceiveSocketListener(OnReceiveSocketListener onReceiveSocketListener){
        this.onReceiveSocketListener = onReceiveSocketListener;
    }


    public void setOnTimeSyncListener(OnTimeSyncListener onTimeSyncListener){
        this.onTimeSyncListener = onTimeSyncListener;
    }

    /**
     * Null until the first connectSocket; a Socket obtained here is closed once connectSocket runs
     * again, so a kept reference goes stale.
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * A socket that is still connecting counts as not connected, so calling this during a pending
     * connect closes that socket and starts a new one; otherwise the existing socket is returned
     * unchanged.
     */
    public Socket checkConnect() {
        if (socket == null || !socket.connected()) {
            connectSocket();
        }
        return socket;
    }

    private void connectSocket() {
        try {
            // The socket this one replaces is closed, so it neither stays connected nor reconnects
            // in the background.
            if (socket != null) socket.close();
            String urlText = "http://" + controlServerIP + "/user";
            Log.d("cytaVioSocket", "Start Socket to " + urlText);
            IO.Options options = new IO.Options();
            // forceNew gives this socket its own Manager instead of one cached for the same URL,
            // and the transport list skips HTTP long-polling and opens a websocket directly.
            options.reconnection = true;
            options.forceNew = true;
            options.transports = new String[] { "websocket" };
            socket = IO.socket(urlText, options);
            // EVENT_CONNECT also fires after each automatic reconnect, so the room join is sent
            // again whenever the connection comes back.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("cytaVioSocket", "Connect!! Connection is " + socket.connected());
                    JsonObject object = new JsonObject();
                    object.addProperty("packageName", ContainEventsInfo.getInstance().getPackageName(mContext));
                    socket.emit("join:room", object);
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("cytaVioSocket", "Disconnect...");
                }
            });
            // Listeners run on the socket.io event thread, not the Android main thread, so the
            // receiver must post UI work itself. This event carries no payload, and the listener
            // receives VOV_CARD_SECTION_READY with null args.
            socket.on("showCardSectionReady", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if(onReceiveSocketListener != null){
                        onReceiveSocketListener.onCallVOV(ActivityBase.VOV_CARD_SECTION_READY, null);
                    }
                }
            });
            // This handler and those after it share one shape: they pass the whole args array
            // through unparsed, leaving payload decoding to the listener, and drop the event when
            // args is null or no listener is set.
            socket.on("startCardSection", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if(args != null && onReceiveSocketListener != null){
                        onReceiveSocketListener.onCallVOV(ActivityBase.VOV_CARD_SECTION_MAIN, args);
                    }
                }
            });
            socket.on("startVovNotice", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if(args != null && onReceiveSocketListener != null){
                        onReceiveSocketListener.onCallVOV(ActivityBase.VOV_NOTICE, args);
                    }
                }
            });
            socket.on("startVote", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if(args != null && onReceiveSocketListener != null){
                        onReceiveSocketListener.onCallVOV(ActivityBase.VOV_VOTE, args);
                    }
                }
            });
            socket.on("startVideo", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if(args != null && onReceiveSocketListener != null){
                        onReceiveSocketListener.onCallVOV(ActivityBase.VOV_VIDEO, args);
                    }
                }
            });
            socket.on("startUrl", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if(args != null && onReceiveSocketListener != null){
                        onReceiveSocketListener.onCallVOV(ActivityBase.VOV_URL, args);
                    }
                }
            });
            socket.on("startQuiz", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && onReceiveSocketListener != null) {
                        onReceiveSocketListener.onCallVOV(ActivityBase.VOV_QUIZ_START, args);
                    }
                }
            });
            socket.on("endQuiz", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && onReceiveSocketListener != null) {
                        onReceiveSocketListener.onCallVOV(ActivityBase.VOV_QUIZ_END, args);
                    }
                }
            });
            socket.on("resultQuiz", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && onReceiveSocketListener != null) {
                        onReceiveSocketListener.onCallVOV(ActivityBase.VOV_QUIZ_RESULT, args);
                    }
                }
            });
            socket.on("resultQuizSession", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && onReceiveSocketListener != null) {
                        onReceiveSocketListener.onCallVOV(ActivityBase.VOV_QUIZ_SESSION_RESULT, args);
                    }
                }
            });
            socket.on("getStatus", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && onReceiveSocketListener != null) {
                        onReceiveSocketListener.onCallVOV(ActivityBase.VOV_GET_STATUS, args);
                    }
                }
            });
            // Forwards VOV_END with null args, whatever the server sent.
            socket.on("endVov", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (onReceiveSocketListener != null) {
                        onReceiveSocketListener.onCallVOV(ActivityBase.VOV_END, null);
                    }
                }
            });
            // Time-sync payloads go, unparsed, to the separate OnTimeSyncListener and never reach
            // OnReceiveSocketListener.
            socket.on("ntp:server_sync", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if(args != null && onTimeSyncListener != null){
                        onTimeSyncListener.onTimeSync(args);
                    }
                }
            });

            socket.on("message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                }
            });
            // Connecting only after every handler is attached means no event sent right after the
            // join can arrive before its handler exists.
            socket.connect();
        } catch (URISyntaxException e) {
            // On a malformed URL the assignment never happens, so socket still refers to the
            // previous, now closed, socket or stays null, and no connection is attempted.
            e.printStackTrace();
        }
    }

    /**
     * status is one of the ActivityBase VOV_ codes chosen in connectSocket; args is the raw
     * socket.io payload, or null for VOV_CARD_SECTION_READY and VOV_END.
     */
    public interface OnReceiveSocketListener{
        void onCallVOV(int status, Object... args);
    }

    public interface OnTimeSyncListener{
        void onTimeSync(Object... args);
    }
}

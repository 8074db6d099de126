/*
 * Estimates the offset between the device clock and a server clock over a socket, in the style of
 * NTP. Once a second a timer emits "ntp:client_sync" carrying the send time t0. Each reply arrives
 * through the SettingSocket listener and carries t0 back along with the server time t1. timeSync
 * turns each reply into a round-trip delay and an offset sample, keeps the latest 20, and
 * publishes the average offset of the fastest five to SettingModule.
 */
package com.cytavio.event.iffestival.Main.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytavio.event.iffestival.Main.Model.SettingModule;
import com.cytavio.event.iffestival.Util.SettingSocket;

import io.socket.client.Socket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeSyncService extends Service {

    private Socket mSocket;
    /**
     * Each entry is {delay, offset} in milliseconds, kept oldest first.
     */
    private ArrayList<Long[]> offsetList;
    private Timer timer;

    public TimeSyncService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TimeSyncService", "Start");
        offsetList = new ArrayList<>();
        SettingSocket.getInstance(getApplicationContext()).setOnTimeSyncListener(new SettingSocket.OnTimeSyncListener() {
            @Override
            public void onTimeSync(Object... args) {
                JsonObject timeSyncData = null;
                if(args != null) {
                    // Only the first argument is read, parsed as JSON text.
                    timeSyncData = (JsonObject) new JsonParser().parse(args[0].toString());
                }
                timeSync(timeSyncData);
            }
        });
        mSocket = SettingSocket.getInstance(getApplicationContext()).getSocket();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    long currentTime = System.currentTimeMillis();
                    JSONObject timeObj = new JSONObject();
                    timeObj.put("t0", currentTime);
                    // the current socket: a new one replaces (and closes) the one there was at start
                    mSocket = SettingSocket.getInstance(getApplicationContext()).getSocket();
                    if (mSocket != null) mSocket.emit("ntp:client_sync", timeObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        timer = new Timer();
        // The first emit is immediate; after that one is sent every 1000 ms on the Timer's own
        // thread until onDestroy cancels it.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        Log.d("TimeSyncService", "Finish");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only as a started service.
        return null;
    }

    private void timeSync(JsonObject timeSyncData){
        long t0 = timeSyncData.get("t0").getAsLong();
        long t1 = timeSyncData.get("t1").getAsLong();
        long t2 = System.currentTimeMillis();

        TimeZone timeZone = TimeZone.getTimeZone("Greenwich");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        sdf.setTimeZone(timeZone);

        Date d0 = new Date(t0);
        Date d1 = new Date(t1);
        Date d2 = new Date(t2);

        String strd0 = sdf.format(d0);
        String strd1 = sdf.format(d1);
        String strd2 = sdf.format(d2);

        // Round trip from send to reply, e.g. t0 = 1000 and t2 = 1200 give a delay of 200.
        long delay = t2 - t0;
        // Assumes the server stamped t1 halfway through the trip. With t1 = 5400 the offset is
        // 1200 - 5400 - 100 = -4300, so the device clock is 4300 ms behind the server; positive
        // values mean the device is ahead.
        long deltaOffset = t2 - t1 - (delay / 2);

        Long currentOffset[] = new Long[2];
        currentOffset[0] = delay;
        currentOffset[1] = deltaOffset;

        offsetList.add(currentOffset);
        // Sliding window: the 21st sample evicts the oldest one.
        if(offsetList.size() > 20){
            offsetList.remove(0);
        }

        SettingModule.getInstance().setOffset(getCurrentOffset());
    }

    public long getCurrentOffset(){
        // Sorting a copy leaves offsetList in arrival order, which the eviction in timeSync relies
        // on.
        ArrayList<Long[]> copyList = new ArrayList<>();
        copyList.addAll(offsetList);
        // Sort samples by round-trip delay, shortest first
        Collections.sort(copyList, new Comparator<Long[]>() {
            @Override
            public int compare(Long[] x, Long[] y) {
                if (x[0] > y[0]) {
                    return 1;
                } else if (x[0].longValue() == y[0].longValue()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        long result = 0;

        // Averages the offsets of up to five samples with the shortest delays, since a shorter
        // trip bounds the error of the halfway assumption more tightly.
        for (Long[] longs : copyList.subList(0, Math.min(5, copyList.size()))) {
            result += longs[1];
        }

        // Divides by the number of samples actually summed; the max with 1 makes an empty list
        // return 0 instead of dividing by zero. Long division truncates toward zero, e.g. a sum of
        // -7 over 2 gives -3.
        result /= Math.max(Math.min(5, copyList.size()), 1);
        return result;
    }
}

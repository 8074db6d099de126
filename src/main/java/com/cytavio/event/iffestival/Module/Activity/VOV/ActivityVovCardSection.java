/*
 * Plays one card section as a timed sequence of full-screen colours, optionally driving the camera
 * torch in step. onCreate reads the section id, start time, delay, mode and interval from the
 * "cardInfo" JSON extra. It looks up the colours that ActivityVovCardReady stored in SettingModule
 * and computes the absolute start from the start time plus the stored offset and the delay.
 * TimeCheckTask shows a loading dialog and waits off the main thread until that moment. It then
 * works out which colour the clock has reached and posts an AccurateCountDownTimer to the main
 * thread, which paints one colour per interval and finishes the activity. onStop cancels the timer
 * and the torch, and onRestart reruns the task from the saved start time.
 */
package com.cytavio.event.iffestival.Module.Activity.VOV;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.Main.Model.SettingModule;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Dialog.LoadingProgressDialog;
import com.cytavio.event.iffestival.RestAPI.Model.VOVCardSectionInfo;
import com.cytavio.event.iffestival.Util.AccurateCountDownTimer;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("StaticFieldLeak")
public class ActivityVovCardSection extends ActivityBase
{
    /**
     * Index of the next color to show. The background task sets it (again when the screen
     * returns), and each timer tick then advances it.
     */
    private int colorIndex = 0;
    /**
     * Loading dialog shown while TimeCheckTask waits for the start and dismissed when the sequence
     * begins or the screen stops.
     */
    private LoadingProgressDialog dialog;

    /**
     * mCameraId and mCameraManager serve the torch on API 23 and above; parameters and camera
     * serve the legacy Camera path below that.
     */
    private String mCameraId;
    private CameraManager mCameraManager;
    private Camera.Parameters parameters;
    private Camera camera;
    /**
     * True means a camera id was found (API 23+) or the legacy camera was opened (below 23) and the
     * torch is currently off. turnOnFlash and turnOffFlash flip it, so repeated ticks of the same
     * state do nothing.
     */
    private boolean checkCamera;

    /**
     * The view whose background shows the current colour.
     */
    private View cardSectionLayoutView;
    /**
     * All four are raw strings from the JSON extra; startTime is parsed later, and delay is read
     * as milliseconds.
     */
    private String cardSectionID, startTime, cardMode, delay;
    private ArrayList<String> colorList;
    /**
     * Length of one colour step in milliseconds, used both as the timer tick and to work out a
     * late joiner's position.
     */
    private int interval;
    // The running sequence and its start time, so it can go on by the clock after the screen stops
    private AccurateCountDownTimer timer;
    private long sectionStartTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_vov_card_section);

        activity_type = ACTIVITY_VOV;

        dialog = new LoadingProgressDialog(this);
        cardSectionLayoutView = findViewById(R.id.cardSectionLayoutView);
        String cardInfoJSON = getIntent().getStringExtra("cardInfo");
        JsonParser parser = new JsonParser();
        // The extra must be a JSON object string; the keys below are read from it directly.
        JsonObject cardInfoObject = (JsonObject) parser.parse(cardInfoJSON);

        cardSectionID = cardInfoObject.get("cardSectionId").getAsString();
        startTime = cardInfoObject.get("startTime").getAsString();
        delay = cardInfoObject.get("delay").getAsString();

        cardMode = cardInfoObject.get("cardMode").getAsString();
        interval = cardInfoObject.get("interval").getAsInt();

        Log.i("Card_Section", cardSectionID + " : " + startTime + "\n" + cardMode + ", " + delay + ", " + interval);

        // Sets the system brightness to its maximum of 255 and this window's brightness to 1,
        // full, so colours show as brightly as possible.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1;
        getWindow().setAttributes(lp);

        // Null when ActivityVovCardReady has not stored details for this id, for example because
        // its request failed or has not returned yet.
        VOVCardSectionInfo vovCardSectionInfo = SettingModule.getInstance().getCardSectionMap().get(cardSectionID);

        if(vovCardSectionInfo != null)
        {
            // The torch is only prepared in "flash" mode; other modes only change the background
            // colour.
            if("flash".equals(cardMode))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                    try {
                        // Uses the first camera id the system lists; if the lookup throws,
                        // checkCamera stays false and the torch calls below do nothing.
                        mCameraId = mCameraManager.getCameraIdList()[0];
                        checkCamera = true;
                    } catch (CameraAccessException e) {
                        e.printStackTrace();

                    }
                }else {
                    // The legacy camera stays open, and its parameters are kept for reuse by both
                    // flash methods until it is released.
                    camera = Camera.open();
                    parameters = camera.getParameters();
                    checkCamera = true;
                }
            }

            colorList = vovCardSectionInfo.getColorList();

            if(colorList != null && colorList.size() > 0)
            {
                long offset = SettingModule.getInstance().getOffset();

                TimeZone tz = TimeZone.getTimeZone("Greenwich");
                // startTime must match this pattern, with a colon before the milliseconds and a
                // numeric zone such as +0000 at the end; a zone in the string takes precedence
                // over the GMT default set here.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS Z");
                dateFormat.setTimeZone(tz);
                try {
                    Date date = dateFormat.parse(startTime);
                    long timestamp = date.getTime();

                    // Example: a parsed time T with offset 300 and delay "2000" gives T + 2300 ms
                    // as the moment the first colour is due.
                    timestamp += offset + Long.parseLong(delay);

                    Date convertedDate = new Date(timestamp);

                    Date currenttime = new Date(System.currentTimeMillis());

                    Log.e("123123", dateFormat.format(currenttime) + "      " + dateFormat.format(convertedDate));
                    // Kept so onRestart can recompute the current position from the same start.
                    sectionStartTime = timestamp;
                    new TimeCheckTask().execute(timestamp);

                }catch (ParseException e) {
                    // When parsing fails, no task is started and no sequence is scheduled.
                    e.printStackTrace();
                }
            } else {
                // Both failure branches show the same alert, and confirming it closes the screen;
                // the isFinishing check avoids showing a dialog on an activity that is already
                // closing.
                if(!isFinishing())
                {
                    DialogContainAlert dialogContainAlert = ContainEventsInfo.getInstance().showContainAlertDialog(ActivityVovCardSection.this, getResources().getString(R.string.card_section_load_color_fail));
                    if(dialogContainAlert != null)
                    {
                        dialogContainAlert.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                            @Override
                            public void onClickConfirm() {
                                finish();
                            }
                        });

                        dialogContainAlert.show();
                    }
                }
            }

        } else {
            if(!isFinishing())
            {
                DialogContainAlert dialogContainAlert = ContainEventsInfo.getInstance().showContainAlertDialog(ActivityVovCardSection.this, getResources().getString(R.string.card_section_load_color_fail));
                if(dialogContainAlert != null)
                {
                    dialogContainAlert.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                        @Override
                        public void onClickConfirm() {
                            finish();
                        }
                    });

                    dialogContainAlert.show();
                }
            }
        }
    }

    /**
     * Acts only while checkCamera is true, that is, while the torch is off. API 23+ uses
     * setTorchMode; older devices set torch flash mode and start the preview. On API 23+ with
     * checkCamera false, the else branch is reached but its own check also does nothing. An
     * exception leaves checkCamera unchanged.
     */
    public void turnOnFlash() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkCamera){
                mCameraManager.setTorchMode(mCameraId, true);
                checkCamera = false;
            }else {
                if (checkCamera){
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();
                    checkCamera = false;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of turnOnFlash: acts only while the torch is on, using setTorchMode or flash mode off
     * plus stopPreview, and sets checkCamera back to true.
     */
    public void turnOffFlash() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkCamera){
                mCameraManager.setTorchMode(mCameraId, false);
                checkCamera = true;
            }else {
                if (!checkCamera) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.stopPreview();
                    checkCamera = true;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the absolute start time in milliseconds. A result of true means no colour is left to
     * show, and onPostExecute closes the screen; false means a timer was posted.
     */
    private class TimeCheckTask extends AsyncTask<Long, Void, Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try
            {
                // Any failure while showing the dialog is ignored, so the sequence still runs
                // without it.
                dialog.setLoadingText(getResources().getString(R.string.card_section_loading_text));
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Boolean doInBackground(Long... longs)
        {
            long startTime = longs[0];
            long current = System.currentTimeMillis();

            // This local long hides the string field of the same name inside this method.
            long delay = startTime - current;

            // True when the start has already passed on entry, i.e. the screen joined late; false
            // means the loop below waits for the exact start.
            boolean startSection = delay <= 0;

            // Busy-wait until the start time; a section started on time begins at the first color
            while (!startSection && startTime - System.currentTimeMillis() > 0)
            {
            }

            long newInterval = 0;
            long newOffset = 0;
            if(startSection)
            {
                // Joined late: skip the colors already shown and wait for the next tick boundary
                delay = System.currentTimeMillis() - startTime;

                // Long division truncates before widening, so check is a whole count of intervals.
                // For example, joining 2500 ms late with a 1000 ms interval gives check 2,
                // colorIndex 3, newInterval 2000 and newOffset 500.
                double check = delay / interval;

                // The first tick comes at the next interval boundary, by which time the clock has
                // reached colour check + 1, so that colour is shown first.
                colorIndex = ((int) check) + 1;

                newInterval = interval * ((int) check);

                // How far into the current interval the late join falls; the posted delay interval
                // - newOffset reaches the next boundary.
                newOffset = delay - ((int) check * interval);
            }
            else
            {
                // On time, the sequence starts at the first colour with no extra wait.
                colorIndex = 0;
            }

            Log.d("3333", delay + "    " + newInterval + "     " + newOffset + "      " + colorIndex + "   " + colorList.size());

            // Past the end there is nothing to show. With 10 colours and 1000 ms, joining 9500 ms
            // late gives colorIndex 10, so the task returns true and the screen closes.
            if(colorIndex < colorList.size())
            {
                // The timer and view updates must run on the main thread, so they are posted to
                // its Looper; a late joiner waits interval - newOffset for the next tick boundary.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The loading dialog is removed just as the first colour is due.
                        if(dialog != null && dialog.isShowing())
                            dialog.dismiss();

                        // Runs only for the remaining colors. With 10 colors, colorIndex 3 and a
                        // 1000 ms interval, the total is 7000 ms.
                        timer = new AccurateCountDownTimer((colorList.size()-colorIndex) * interval, interval) {
                            @Override
                            public void onTick(long millis) {

                                // Keeps the index within the list if the timer ticks more times
                                // than colours remain.
                                if(colorList.size() > colorIndex)
                                {
                                    String color = colorList.get(colorIndex);

                                    if("flash".equals(cardMode))
                                    {
                                        // In flash mode the screen shows only black or white:
                                        // "#000000" turns the torch off, and every other colour
                                        // becomes white with the torch on.
                                        if(color.equals("#000000")) {
                                            color = "#000000";
                                            turnOffFlash();
                                        }
                                        else {
                                            color = "#FFFFFF";
                                            turnOnFlash();
                                        }

                                    }
                                    cardSectionLayoutView.setBackgroundColor(Color.parseColor(color));
                                    colorIndex ++;
                                }
                            }

                            @Override
                            public void onFinish() {
                                // At the end, flash mode turns the torch off on API 23+ or
                                // releases the legacy camera, and then the screen closes.
                                if("flash".equals(cardMode)){
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                        turnOffFlash();
                                    } else {
                                        camera.release();
                                    }
                                }
                                finish();
                            }
                        }.start();

                    }
                }, startSection ? interval - newOffset : 0);
                // False tells onPostExecute not to close the screen, because the posted timer will
                // do so.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            // Only the no-colours-left case closes here; otherwise the timer's onFinish does.
            if (result)
            {
                if(dialog != null && dialog.isShowing())
                    dialog.dismiss();

                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // Leaving the screen stops the sequence and the torch so it does not stay lit.
        if (timer != null) timer.cancel();
        // In flash mode the torch is turned off on API 23+, or the legacy camera is released if
        // one was opened.
        if("flash".equals(cardMode)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                turnOffFlash();
            }else if (camera != null) {
                camera.release();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back on the screen, the sequence goes on from the color the clock has reached.
        if (timer != null) {
            timer.cancel();
            // The task treats the saved start as already passed, so it skips to the colour the
            // clock has reached or closes the screen if the sequence is over.
            new TimeCheckTask().execute(sectionStartTime);
        }
    }

    /**
     * Back presses are ignored, so the screen closes only through the finish calls above.
     */
    @Override
    public void onBackPressed() {

    }

}

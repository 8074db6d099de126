/*
 * Implements press back twice to exit. The first back press records the time and shows a short
 * toast. A second press within 2000 ms of that finishes the activity and cancels the toast.
 */
package com.cytavio.event.iffestival.Util;

import android.app.Activity;
import android.widget.Toast;

import com.cytavio.event.iffestival.R;

public class BackButtonPressCloser {

    private Activity activity;

    private Toast toast;
    private long backKeyPressedTime = 0;

    public BackButtonPressCloser(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            showGuide();
            return;
        }
        // This holds whenever it is reached, and toast was set by the earlier showGuide() call.
        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            activity.finish();
            toast.cancel();
        }
    }

    public void showGuide() {
        toast =  Toast.makeText(activity, activity.getResources().getString(R.string.back_press_message ), Toast.LENGTH_SHORT);
        toast.show();
    }
}

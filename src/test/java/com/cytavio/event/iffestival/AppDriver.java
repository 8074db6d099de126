/*
 * Test harness that acts as Android's activity manager for the app under Robolectric. The
 * constructor resets process-wide statics, starts the EventServer and points the app's api.url at
 * it; launch pushes an activity controller, and waitUntil drives everything by idling the main
 * looper and calling step. step turns each activity the top one started into a new controller on
 * the stack, sends intents for other packages to outsideIntents, and pops finishing activities,
 * handing their result to the one below. stack and requestCodes stay parallel, one entry per live
 * activity.
 */
package com.cytavio.event.iffestival;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityIntro;
import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
import com.cytavio.event.iffestival.Main.Activity.Login.ActivityLogin;
import com.cytavio.event.iffestival.Main.Model.SettingModule;
import com.cytavio.event.iffestival.RestAPI.Dialog.LoadingProgressDialog;
import com.cytavio.event.iffestival.Util.SettingSocket;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import eventserver.EventServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the app under Robolectric: starts the stand-in event server, points
 * the app at it, launches activities, starts each activity the app starts (and hands results back),
 * and keeps the intents meant for other apps.
 */
public class AppDriver {
    /**
     * Started in the constructor and stopped in stop(); its api url is published as the api.url
     * system property.
     */
    public final EventServer server = new EventServer();
    /**
     * Every started intent with no component, another package, or a class that cannot be loaded is
     * added here in start order and never run, so tests can inspect what was sent outside the app.
     */
    public final List<Intent> outsideIntents = new ArrayList<>();
    /**
     * Bottom to top; the last entry is the foreground activity that top() returns.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Parallel to stack: entry i is the request code activity i was started with, -1 for launch();
     * a negative code means its result is never delivered.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    // what an activity that finished at once had started is still to be started
    private Activity lastFinished;

    public AppDriver() {
        // as on a device, so that Retrofit answers on the main looper
        System.setProperty("java.vm.name", "Dalvik");
        // Both resets come before server.start and before any activity exists, so this test's app
        // never sees the previous test's statics.
        streamUrlImages();
        startNewProcess();
        try {
            // start's IOException is rethrown unchecked so the constructor needs no throws clause.
            server.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // Set before any launch so the app sees this url from its first screen.
        System.setProperty("api.url", server.getApiUrl());
        // a device has its own id
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        // Granted up front so the app's permission checks pass without a request dialog; a
        // permission missing from this list stays ungranted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Tears down every remaining activity from the bottom up, then the server; a failing lifecycle
     * call is swallowed so one broken activity cannot keep the server running.
     */
    public void stop() {
        for (ActivityController<? extends Activity> controller : stack) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        server.stop();
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type), type);
    }

    /**
     * Pushed with request code -1, so what this activity returns is never delivered; setup runs
     * create, start, postCreate, resume and visible at once.
     */
    public <T extends Activity> T launch(Intent intent, Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        requestCodes.add(-1);
        controller.setup();
        return controller.get();
    }

    /** From the app's start: logs in as the seed user (user@example.com) and opens the event's main screen. */
    public ActivityMain startLoggedIn() {
        // The intro screen must move on to login by itself; waitFor fails after 20 seconds
        // otherwise.
        launch(ActivityIntro.class);
        ActivityLogin login = waitFor(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.inputEmailEditView)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.inputPasswordEditView)).setText("password1");
        // waitFor keeps idling the looper so the server's answer can be delivered and ActivityMain
        // started.
        login.findViewById(R.id.loginCytavioTxtView).performClick();
        return waitFor(ActivityMain.class);
    }

    public Activity top() {
        // null only before the first launch or once every activity has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app until the top activity is of the given type. */
    public <T extends Activity> T waitFor(Class<T> type) {
        // Polls through waitUntil, so activities started on the way are created and a 20-second
        // timeout applies.
        waitUntil(() -> type.isInstance(top()));
        return type.cast(top());
    }

    /** Runs the main looper, starting and finishing activities as the system would, until done. */
    public void waitUntil(BooleanSupplier done) {
        // Wall-clock limit of 20 seconds; each round runs one step, checks done, then sleeps 20 ms
        // so replies from server threads can arrive, about 20000 / 20 = 1000 rounds when steps are
        // quick.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step();
            // done is checked only after step, so even a condition already true runs one step
            // first.
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The message lists the top activity and its visible texts to show where the app
                // stopped.
                throw new AssertionError("timed out; top activity " + top() + ", texts " + texts());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void step() {
        // Runs everything queued on the main looper, including callbacks already posted from
        // network threads.
        shadowOf(getMainLooper()).idle();
        // E.g. with the stack emptied because an intro screen started login and finished in the
        // same idle, top is that intro, whose queued start is then taken.
        Activity top = top() != null ? top() : lastFinished;
        ShadowActivity.IntentForResult started;
        // Each call takes one queued start off the shadow, so no intent is handled twice; after a
        // new activity is set up, top moves to it, so starts it makes while starting are handled
        // in the same pass.
        while (top != null && (started = shadowOf(top).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            // An intent without a component, i.e. implicit, or one for another package is recorded
            // and skipped, never run.
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                outsideIntents.add(intent);
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
                // The old top is paused, not stopped, before the new one starts, unless it is
                // already finishing.
                if (!stack.isEmpty() && !top.isFinishing()) {
                    stack.get(stack.size() - 1).pause();
                }
                stack.add(controller);
                // Kept alongside the controller so the result can be routed back when this
                // activity finishes.
                requestCodes.add(started.requestCode);
                controller.setup();
            } catch (ClassNotFoundException e) {
                // A component in the app's package whose class cannot be loaded is treated like an
                // outside intent.
                outsideIntents.add(intent);
            }
            // Idles again so anything the new activity posted, including further starts, runs
            // before the next poll.
            shadowOf(getMainLooper()).idle();
            top = top();
        }
        // Walks from the top down so removing index i does not shift the entries still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                ActivityController<? extends Activity> controller = stack.remove(i);
                // Remembered so the next step can still take starts it queued after leaving the
                // stack.
                lastFinished = activity;
                int requestCode = requestCodes.remove(i);
                ShadowActivity shadow = shadowOf(activity);
                // A result goes only to the activity directly below, only for a non-negative code,
                // and before that one resumes: an activity started with code 3 that calls
                // setResult(RESULT_OK, data) and finish() gives the one below onActivityResult(3,
                // RESULT_OK, data).
                if (requestCode >= 0 && i > 0) {
                    shadowOf(stack.get(i - 1).get()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                try {
                    // Lifecycle errors from an activity already finishing are ignored so the pass
                    // can go on.
                    controller.pause().stop().destroy();
                } catch (RuntimeException ignored) {
                }
                // Only when the removed one was the top, its index now equal to the new size, is
                // the one below resumed: with 3 entries, removing i = 2 leaves size 2, so entry 1
                // resumes.
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).resume();
                }
            }
        }
    }

    /** The visible texts of the top activity and of the dialog showing over it. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Only the most recent dialog is read, and only while it shows; its texts come before the
        // activity's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        if (top() != null) {
            collect(top().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** Whether a server call's loading dialog shows, under which the user can tap nothing. */
    public boolean loadingDialogShows() {
        // Checks every dialog shown so far, not only the latest, since another dialog may have
        // appeared after the loading one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public boolean showsText(String text) {
        for (String shown : texts()) {
            // Substring match: showsText("Log") is true for a visible "Login".
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE both stop the walk, since a hidden parent hides all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; buttons and edit fields count too, being TextView subclasses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * As on a device, URL.getContent() of an image gives its byte stream (a desktop JVM gives an
     * AWT image source). Set once per JVM.
     */
    private static void streamUrlImages() {
        // setContentHandlerFactory may be set only once per JVM and throws an Error on a second
        // call, which the catch takes as already done.
        try {
            // Answers only image/ types, with a handler returning the raw stream; null for other
            // types leaves the JVM's own handlers in charge.
            java.net.URLConnection.setContentHandlerFactory(mimeType -> mimeType.startsWith("image/") ? new java.net.ContentHandler() {
                @Override
                public Object getContent(java.net.URLConnection connection) throws java.io.IOException {
                    return connection.getInputStream();
                }
            } : null);
        } catch (Error alreadySet) {
            // an earlier test set it
        }
    }

    /**
     * Each test starts the app in a new process: the app's process-wide holders begin empty (the
     * socket of the one before is closed).
     */
    private static void startNewProcess() {
        // The holder the previous test used has its socket listeners removed and is disconnected
        // before the statics are cleared.
        SettingSocket old = SettingSocket.getInstance(RuntimeEnvironment.getApplication());
        if (old.getSocket() != null) {
            old.getSocket().off();
            old.getSocket().disconnect();
        }
        try {
            // the file provider's roots are found again, in the new process's folders
            java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
            // Clearing the whole map makes the next getUriForFile parse the roots again.
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            for (Class<?> type : new Class<?>[]{SettingSocket.class, SettingModule.class}) {
                for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                    // Every static non-final field of SettingSocket and SettingModule is reset,
                    // int fields to 0 and all others to null; Field.set rejects null for other
                    // primitive types, so these classes may hold only int or object statics.
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, field.getType() == int.class ? (Object) 0 : null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The camera app's part: writes the picture where the capture intent asks, a file that the
     * app's file provider shares from the external storage (its "external" root).
     */
    public void takePicture(Intent capture, Bitmap picture) throws IOException {
        // The capture intent is the one the app sent, taken from outsideIntents.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The uri's path must start with /external/; the rest is resolved under the external
        // storage folder, so /external/Pictures/a.jpg becomes <storage>/Pictures/a.jpg.
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value and is lossless; BitmapFactory decodes by content, not
            // by the file's name.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The system makes the top activity anew from its saved state, as when the device is turned or
     * the app's process was ended while another app was in front. Returns the new activity.
     */
    public Activity recreateTop() {
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
        // recreate saves the state, destroys the activity and builds a new one in the same
        // controller, so its stack entry and request code stay in place.
        controller.recreate();
        return controller.get();
    }

    /** The user leaves the app (the top activity pauses and stops), whileAway runs, then the user comes back. */
    public void leaveAndReturn(Runnable whileAway) {
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
        // whileAway runs with the top activity stopped, e.g. to change data on the server before
        // the app comes back.
        controller.pause().stop();
        whileAway.run();
        // restart then resume runs onRestart, onStart and onResume in that order.
        controller.restart().resume();
    }

    /**
     * Drags the list down from its top. This host runs the spinner's animation but not the view's
     * end-of-animation call that starts the refresh; it is made here, as the device's frame would.
     */
    public void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        long time = SystemClock.uptimeMillis();
        // Drags down the middle of the layout's width; an unmeasured layout gives x = 0.
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        // 30 moves 20 px apart, from y 20 to 600, 20 ms each, a 590 px pull from the down at y 10.
        for (int y = 20; y <= 600; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // The release should have set refreshing; if not, the pull stopped short or the list was
        // not at its top.
        if (!layout.isRefreshing()) {
            throw new AssertionError("the drag did not start a refresh");
        }
        // One second of looper time lets the spinner's move-to-position animation run out.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // View.onAnimationEnd is protected, so it is called by reflection on the spinner child,
        // found by the simple class name CircleImageView.
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                onAnimationEnd.invoke(layout.getChildAt(i));
            }
        }
    }
}

/*
 * Robolectric tests check two things: the device's push token reaches the server's record of
 * user-test, and a push message becomes a notification whose tap opens ActivityPushDialog. Each
 * test gets a new AppDriver in setUp, which tearDown stops. push starts
 * CytavioFirebaseMessagingService with title and body extras and reads the one notification from
 * the shadow NotificationManager. tapNotificationOfPush takes that notification's saved content
 * intent and launches it through the driver. pushToken reads a field of the pushToken object in
 * the server state.
 */
package com.cytavio.event.iffestival;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
import com.cytavio.event.iffestival.Main.Activity.Login.ActivityLogin;
import com.cytavio.event.iffestival.Main.Model.SettingModule;
import com.cytavio.event.iffestival.Main.Service.CytavioFirebaseInstanceIDService;
import com.cytavio.event.iffestival.Main.Service.CytavioFirebaseMessagingService;
import com.cytavio.event.iffestival.Module.Activity.ActivityPushDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push token and push messages (issue "Jobs: push token and push messages"), through the
 * Firebase stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Created fresh per test and shared by the test body and tearDown; tests read server state
     * through its server field.
     */
    private AppDriver driver;
    private Application application;

    @Before
    public void setUp() {
        driver = new AppDriver();
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failing one, so no driver outlives its test.
        driver.stop();
    }

    @Test
    public void loadingTheEventSendsThePushTokenAndARefreshSendsTheNewOne() {
        driver.startLoggedIn();
        // Read only after login; the waitUntil below polls until the server's record carries
        // exactly this value.
        String token = FirebaseInstanceId.getInstance().getToken();
        // token is the receiver, so a null from pushToken (no pushToken object yet) just keeps the
        // wait going.
        driver.waitUntil(() -> token.equals(pushToken("mobileToken")));
        assertEquals("android", pushToken("mobileType"));

        // Starting the instance-ID service stands for a token refresh; the next line's assertion
        // proves getToken now answers with a different value.
        Robolectric.buildService(CytavioFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String refreshed = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(token, refreshed);
        driver.waitUntil(() -> refreshed.equals(pushToken("mobileToken")));
        // getBoolean defaults to false, so a missing fcm_token_check key keeps the wait going,
        // just as a false value does.
        driver.waitUntil(() -> application.getSharedPreferences(application.getString(R.string.preference_name), Context.MODE_PRIVATE)
                .getBoolean("fcm_token_check", false));
    }

    @Test
    public void aPushShowsItsNotificationWhoseTapShowsTheMessageAndOpensTheAppWhenNotRunning() {
        // a new process: nothing of the app runs yet
        SettingModule.destroyInstance();
        // With the instance cleared first, OK on the dialog is expected to lead to ActivityLogin
        // rather than ActivityMain.
        tapNotificationOfPush("Rain plan", "If it rains, concerts move to Hall B.");
        driver.top().findViewById(R.id.okPushView).performClick();
        ActivityLogin login = driver.waitFor(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.inputEmailEditView)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.inputPasswordEditView)).setText("password1");
        login.findViewById(R.id.loginCytavioTxtView).performClick();
        driver.waitFor(ActivityMain.class);

        // while the app runs, two pushes before a tap: the second replaces the first, its tap shows
        // the second, and OK only closes the message
        push("Gates", "Gates open at 08:00 every day.");
        // push asserts exactly one notification, so this second push passes only if it replaced
        // the untapped first one rather than adding a second.
        tapNotificationOfPush("Gates", "Gates open at 09:00 every day.");
        driver.top().findViewById(R.id.okPushView).performClick();
        // Polls until the dialog is no longer the top activity; the assertion below then requires
        // ActivityMain to be what remains.
        driver.waitUntil(() -> !(driver.top() instanceof ActivityPushDialog));
        assertTrue(String.valueOf(driver.top()), driver.top() instanceof ActivityMain);
    }

    // The push arrives and shows its notification; it has no channel, so on Android 8 and later it
    // shows only for an app that targets below 26.
    private Notification push(String title, String body) {
        // Precondition of the whole test; with a target of 26 or above the notification would not
        // show and the size check would fail.
        assertTrue(application.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
        Intent push = new Intent(application, CytavioFirebaseMessagingService.class)
                .putExtra("from", "event-server").putExtra("title", title).putExtra("body", body);
        // The push intent goes to the service through buildService; get returns the created
        // service, whose context gives the notification manager.
        CytavioFirebaseMessagingService service = Robolectric.buildService(CytavioFirebaseMessagingService.class, push).create().startCommand(0, 1).get();
        List<Notification> notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(body, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return notification;
    }

    // The push arrives, shows its notification, and the user taps it.
    private void tapNotificationOfPush(String title, String body) {
        Notification notification = push(title, body);
        // the tap starts the one-shot intent's activity, and the system cancels the intent
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        notification.contentIntent.cancel();
        assertEquals(ActivityPushDialog.class.getName(), tap.getComponent().getClassName());
        driver.launch(tap, ActivityPushDialog.class);
        // The dialog must show the body passed in, which for the second push in the test is the
        // replacing text.
        assertTrue(driver.showsText(body));
    }

    private String pushToken(String field) {
        JsonObject user = driver.server.state().find("users", "_id", "user-test");
        // Returns null when the user has no pushToken object yet; otherwise the field is read as a
        // string.
        return user.has("pushToken") ? user.getAsJsonObject("pushToken").get(field).getAsString() : null;
    }
}

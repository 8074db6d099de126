/*
 * Walks the app in Robolectric from the intro screen through login, sign-up, event loading,
 * secured codes, event search, offline start, the policy pages and deep links. Every test runs
 * against the event server that AppDriver owns and checks two things: what the app shows or
 * stores, and what the server's JSON tables hold afterwards. The helpers chain from one to the
 * next: startAtLogin launches the intro and waits for login, openSignup and startAtSecuredCode
 * build on it, and openFindEventList builds on the secured-code screen. Intents aimed outside the
 * app are collected in driver.outsideIntents, so browser, store and settings hand-offs are
 * asserted without leaving the app.
 */
package com.cytavio.event.iffestival;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.cytavio.event.iffestival.Main.Activity.ActivityFindEvent;
import com.cytavio.event.iffestival.Main.Activity.ActivityInputCode;
import com.cytavio.event.iffestival.Main.Activity.ActivityIntro;
import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
import com.cytavio.event.iffestival.Main.Activity.ActivityOpenSource;
import com.cytavio.event.iffestival.Main.Activity.ActivityPolicy;
import com.cytavio.event.iffestival.Main.Activity.ActivitySecuredCode;
import com.cytavio.event.iffestival.Main.Activity.Login.ActivityForgetPW;
import com.cytavio.event.iffestival.Main.Activity.Login.ActivityLogin;
import com.cytavio.event.iffestival.Main.Activity.Login.ActivitySignup;
import com.cytavio.event.iffestival.Main.Model.SettingModule;
import com.cytavio.event.iffestival.Main.Service.TimeSyncService;
import com.cytavio.event.iffestival.RestAPI.Model.DSMenuInfo;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.RestAPI.Model.InquireEventInfo;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.SettingSocket;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import eventserver.ServerState;
import io.realm.Realm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: from the app's start to an event's main screen, against the stand-in event server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * JUnit makes a new test-class instance for each test method, so every test gets its own
     * driver and its own server state.
     */
    private final AppDriver driver = new AppDriver();
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Kept by the tests that launch the intro so they can later feed it permission and activity
     * results, or read its strings.
     */
    private ActivityIntro intro;

    @After
    public void tearDown() {
        // Cleared so that the account set up for the Kakao login cannot reach a later test in the
        // same JVM.
        System.clearProperty("kakao.userId");
        System.clearProperty("kakao.nickname");
        driver.stop();
    }

    /** Job 1, and the mend: camera granted at the prompt with the brightness setting writable goes on. */
    @Test
    public void firstLaunchAsksCameraThenGetsGuestTokenAndOpensLogin() {
        // Giving the brightness setting a value lets the app's write probe succeed, so the flow
        // skips the settings screen; the next test leaves it unset to take the other branch.
        Settings.System.putInt(application.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        launchIntroAndGrantCamera();
        driver.waitFor(ActivityLogin.class);
        // The UUID the app stored is the key that finds the guest row the server created for this
        // device.
        String uuid = ContainEventsInfo.getInstance().getUUID(application);
        JsonObject guest = driver.server.state().find("users", "uuid", uuid);
        assertEquals("guest", ServerState.text(guest, "level"));
        assertEquals("event-festival", ContainEventsInfo.getInstance().getEventID(intro));
    }

    /** Job 1: where the brightness setting cannot be written, its settings screen opens first. */
    @Test
    public void firstLaunchOpensBrightnessSettingsWhenNotWritable() {
        // Robolectric holds no brightness value, so the app's write probe fails as on a device
        // where the app may not write settings.
        launchIntroAndGrantCamera();
        // The settings screen is the first intent aimed outside the app, so index 0 is safe to
        // read once the list is non-empty.
        driver.waitUntil(() -> !driver.outsideIntents.isEmpty());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, driver.outsideIntents.get(0).getAction());
        // Acts as the user coming back from the settings screen: RESULT_OK on the app's own
        // request code lets the intro go on to login.
        shadowOf(intro).callOnActivityResult(ContainEventsInfo.CAMERA_FLASH_PERMISSION_REQUEST, Activity.RESULT_OK, null);
        driver.waitFor(ActivityLogin.class);
    }

    /** Job 1: an app older than the server's androidVersion shows the update dialog. */
    @Test
    public void olderAppShowsUpdateDialog() {
        // The installed app's version must compare below "1.1" for the update branch to be taken.
        driver.server.state().find("apps", "packageName", application.getPackageName()).addProperty("androidVersion", "1.1");
        intro = driver.launch(ActivityIntro.class);
        driver.waitUntil(() -> driver.showsText(intro.getString(R.string.alert_update_contents)));
        clickDialogConfirm();
        driver.waitUntil(intro::isFinishing);
        // The confirm both finishes the intro and opens the store page for this exact package.
        assertEquals(Uri.parse("market://details?id=" + application.getPackageName()), driver.outsideIntents.get(0).getData());
    }

    /** Job 1: the server out of reach on the first launch shows the server alert; its confirm closes the intro. */
    @Test
    public void firstLaunchWithTheServerOutOfReachShowsTheAlert() {
        // Points the API at an address where the test expects nothing to answer, so the first call
        // fails.
        System.setProperty("api.url", "http://127.0.0.1:1/api/user/");
        intro = driver.launch(ActivityIntro.class);
        driver.waitUntil(() -> driver.showsText(intro.getString(R.string.alert_server_connect)));
        clickDialogConfirm();
        assertTrue(intro.isFinishing());
    }

    /**
     * Job 2: an invalid e-mail is not sent, a wrong password shows its text, the right one opens the
     * event; neither password is in a request's address.
     */
    @Test
    public void emailLogin() {
        ActivityLogin login = startAtLogin();
        // "user@example" fails the app's e-mail pattern, so the check happens on the device and no
        // request is sent.
        typeLogin(login, "user@example", "password1");
        assertTrue(driver.showsText(login.getString(R.string.wrong_email_pattern)));
        // a sent login would show the loading dialog
        assertNull(ShadowDialog.getLatestDialog());
        // The address is valid this time, so the server itself rejects the wrong password and its
        // text appears.
        typeLogin(login, "user@example.com", "wrong");
        driver.waitUntil(() -> driver.showsText(login.getString(R.string.wrong_login_password)));
        typeLogin(login, "user@example.com", "password1");
        driver.waitFor(ActivityMain.class);
        // "user-test" is the id of the server's seed account, stored once the login succeeds.
        assertEquals("user-test", ContainEventsInfo.getInstance().getUserID(application));
        // Both the rejected and the accepted password are checked against every request line the
        // app logged.
        assertNoRequestAddressHolds("wrong");
        assertNoRequestAddressHolds("password1");
    }

    /** Job 3: a taken e-mail shows the duplicate text; a new account logs in; the password is not in an address. */
    @Test
    public void signUp() {
        ActivitySignup signup = openSignup();
        typeSignup(signup, "other@example.com");
        driver.waitUntil(() -> driver.showsText(signup.getString(R.string.duplicated_email)));
        typeSignup(signup, "new@example.com");
        driver.waitFor(ActivityMain.class);
        JsonObject user = driver.server.state().find("users", "id", "new@example.com");
        assertEquals("New Visitor", ServerState.text(user, "name"));
        // The app stores the _id the server assigned, not the e-mail it signed up with.
        assertEquals(ServerState.text(user, "_id"), ContainEventsInfo.getInstance().getUserID(application));
        assertNoRequestAddressHolds("password9");
    }

    /** Job 4: the reset request reaches the server and the success dialog closes the screen. */
    @Test
    public void forgottenPassword() {
        ActivityLogin login = startAtLogin();
        login.findViewById(R.id.forgetPasswordTxtView).performClick();
        ActivityForgetPW forget = driver.waitFor(ActivityForgetPW.class);
        ((EditText) forget.findViewById(R.id.inputEmailEditView)).setText("user@example.com");
        forget.findViewById(R.id.loginCytavioTxtView).performClick();
        driver.waitUntil(() -> driver.showsText(forget.getString(R.string.forgot_pw_success)));
        clickDialogConfirm();
        driver.waitFor(ActivityLogin.class);
        // Reading get(0) relies on the passwordResets table being empty before this test.
        assertEquals("user@example.com", ServerState.text(driver.server.state().table("passwordResets").get(0).getAsJsonObject(), "email"));
    }

    /** Job 5: the Kakao stand-in's account logs in as a kakao user. */
    @Test
    public void kakaoLogin() {
        // These properties give the account that the Kakao login in this run is expected to
        // return.
        System.setProperty("kakao.userId", "4242");
        System.setProperty("kakao.nickname", "Kakao Friend");
        ActivityLogin login = startAtLogin();
        login.findViewById(R.id.loginKaKaoTxtView).performClick();
        driver.waitFor(ActivityMain.class);
        JsonObject user = driver.server.state().find("users", "snsId", "4242");
        assertEquals("kakao", ServerState.text(user, "type"));
        assertEquals("Kakao Friend", ServerState.text(user, "name"));
        assertEquals(ServerState.text(user, "_id"), ContainEventsInfo.getInstance().getUserID(application));
    }

    /**
     * Job 6: the Facebook button starts the SDK's login screen; its answer needs Facebook's server.
     * With a token the SDK already holds, the app logs in by the Facebook user id.
     */
    @Test
    public void facebookLogin() {
        ActivityLogin login = startAtLogin();
        login.findViewById(R.id.loginFacebookTxtView).performClick();
        // Idling the main looper runs the work the click queued, so the started activity can be
        // read.
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());

        // A current token with user id "fb-77" lets the second click log in directly, without the
        // SDK's own screen.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1", application.getString(R.string.facebook_app_id), "fb-77",
                Collections.singleton("email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        login.findViewById(R.id.loginFacebookTxtView).performClick();
        driver.waitFor(ActivityMain.class);
        // The token is cleared before the assertions, so it does not stay set for other tests if
        // one of them fails.
        AccessToken.setCurrentAccessToken(null);
        assertEquals("facebook", ServerState.text(driver.server.state().find("users", "snsId", "fb-77"), "type"));
    }

    /** Job 7: loading the event stores its menus and colours, fetches seats and card sections, connects and syncs. */
    @Test
    public void loadEvent() {
        // These singletons outlive a single test in the same JVM, so they are emptied first; the
        // wait below then only passes on values fetched in this run.
        SettingModule.getInstance().setSeatList(null);
        SettingModule.getInstance().getCardSectionMap().clear();
        driver.startLoggedIn();
        // The counts must match the menu and string entries of the server's seed event.
        assertEquals(20, Realm.getDefaultInstance().where(DSMenuInfo.class).findAll().size());
        assertEquals(46, Realm.getDefaultInstance().where(DStringInfo.class).findAll().size());
        SharedPreferences preferences = application.getSharedPreferences(application.getString(R.string.preference_name), Context.MODE_PRIVATE);
        assertEquals("#E4572E", preferences.getString("mainColor", ""));
        // The control-server address the app saved must be the one this server hands out.
        assertEquals(driver.server.getControlServer(), preferences.getString("controlServer", ""));
        // Seats and card sections arrive asynchronously; two sections are expected, and
        // "card-wave" must be one of them.
        driver.waitUntil(() -> SettingModule.getInstance().getSeatList() != null && SettingModule.getInstance().getCardSectionMap().size() == 2);
        assertEquals("#FFFFFF", SettingModule.getInstance().getCardSectionMap().get("card-wave").getColorList().get(0));
        driver.waitUntil(() -> SettingSocket.getInstance(application).getSocket().connected());
        boolean timeSync = false;
        // Every service started is scanned; `|=` keeps the flag true once TimeSyncService has been
        // seen.
        for (Intent service : shadowOf(application).getAllStartedServices()) {
            timeSync |= service.getComponent().getClassName().equals(TimeSyncService.class.getName());
        }
        assertTrue(timeSync);
        JsonObject user = driver.server.state().find("users", "_id", "user-test");
        // The wait can only pass if `find` returns the server's own row, which the app's
        // push-token call then fills in.
        driver.waitUntil(() -> user.has("pushToken"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ServerState.text(user.getAsJsonObject("pushToken"), "mobileToken"));
    }

    /** Job 8: a wrong and a used code show their texts; the right one opens the main screen. */
    @Test
    public void securedCode() {
        ActivitySecuredCode secured = startAtSecuredCode();
        // "ABCDEF" is an unknown code, "USED01" an already used one and "press1" the valid one.
        // Each dialog is confirmed before the next try, so the latest dialog is always the new
        // answer.
        typeSecuredCode(secured, "ABCDEF");
        driver.waitUntil(() -> driver.showsText(secured.getString(R.string.secured_code_wrong)));
        clickDialogConfirm();
        typeSecuredCode(secured, "USED01");
        driver.waitUntil(() -> driver.showsText(secured.getString(R.string.secured_code_already)));
        clickDialogConfirm();
        typeSecuredCode(secured, "press1");
        driver.waitUntil(() -> driver.showsText(secured.getString(R.string.secured_code_success)));
        clickDialogConfirm();
        driver.waitFor(ActivityMain.class);
        assertTrue(ContainEventsInfo.getInstance().isSecuredSuccess(application, "event-secured"));
    }

    /**
     * Job 9: the public events listed, a name search narrows them, a private event's code opens it
     * and its socket replaces the first event's.
     */
    @Test
    public void findEvent() {
        ActivityFindEvent find = openFindEventList();
        ListView list = find.findViewById(R.id.findEventResultListView);
        // Only the two public events are listed.
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) find.findViewById(R.id.findEventByNameEditView)).setText("summer");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Stand-in Summer Festival", ((InquireEventInfo) list.getAdapter().getItem(0)).getTitle());
        find.findViewById(R.id.findEventByCodeTxtViewVer2).performClick();
        ActivityInputCode input = driver.waitFor(ActivityInputCode.class);
        ((EditText) input.findViewById(R.id.inputCodeEditText)).setText("night7");
        input.findViewById(R.id.inputCodeConfirmTxtView).performClick();
        driver.waitFor(ActivityMain.class);
        // The stored event id switches to the private event that the code opened.
        assertEquals("event-private", ContainEventsInfo.getInstance().getEventID(application));
        // the socket of the event loaded first is closed, not left connected to its room
        driver.waitUntil(() -> driver.server.clientsInRoom("stand-in.private-night") == 1
                && driver.server.clientsInRoom("stand-in.press-day") == 0);
    }

    /** The mend in ParsingEvent: a failure while loading the event shows its alert. */
    @Test
    public void eventLoadFailureShowsAlert() {
        ActivityFindEvent find = openFindEventList();
        ListView list = find.findViewById(R.id.findEventResultListView);
        // The event is asked for; every later call finds the server gone.
        list.performItemClick(null, 0, 0);
        System.setProperty("api.url", "http://127.0.0.1:1/api/user/");
        driver.waitUntil(() -> driver.showsText(find.getString(R.string.alert_server_connect)));
    }

    /** Job 10: offline with no event stored, the network alert; with one, the main screen from the stored menus. */
    @Test
    public void offlineStart() {
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored halfway through; a null active
        // network is how the app sees "offline".
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        intro = driver.launch(ActivityIntro.class);
        driver.waitUntil(() -> driver.showsText(intro.getString(R.string.alert_network_contents)));
        clickDialogConfirm();
        assertTrue(intro.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Back online, a full login stores the event's menus; finishing the main screen leaves
        // only the stored data for the next launch.
        driver.startLoggedIn().finish();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        driver.launch(ActivityIntro.class);
        driver.waitFor(ActivityMain.class);
        // "Timeline" comes from the stored menus, which shows the screen was built without the
        // server.
        assertTrue(driver.showsText("Timeline"));
    }

    /** Job 11: the policy page's links and the open-source list. */
    @Test
    public void policyAndOpenSourcePages() {
        ActivitySignup signup = openSignup();
        signup.findViewById(R.id.servicePolicyTxtView).performClick();
        ActivityPolicy policy = driver.waitFor(ActivityPolicy.class);
        policy.findViewById(R.id.policyPrivateTxtView).performClick();
        policy.findViewById(R.id.policyServiceTxtView).performClick();
        // Both policy links must fire before their order is checked: the first as ACTION_VIEW, the
        // second with an http address.
        driver.waitUntil(() -> driver.outsideIntents.size() == 2);
        assertEquals(Intent.ACTION_VIEW, driver.outsideIntents.get(0).getAction());
        assertEquals("http", driver.outsideIntents.get(1).getData().getScheme());
        policy.findViewById(R.id.policyOpenSourceTxtView).performClick();
        ActivityOpenSource openSource = driver.waitFor(ActivityOpenSource.class);
        ListView licences = openSource.findViewById(R.id.openSourceListView);
        // The open-source list must hold six entries, one of them "Retrofit".
        assertEquals(6, licences.getAdapter().getCount());
        assertTrue(driver.showsText("Retrofit"));
        openSource.findViewById(R.id.backBtnImgView).performClick();
        driver.waitFor(ActivityPolicy.class);
    }

    /** Job 12: a connecturl link with a web address goes to the browser; another scheme is ignored. */
    @Test
    public void deepLink() {
        driver.startLoggedIn();
        // The app is already logged in, so ActivityMain handles the link and sends the decoded web
        // address on.
        driver.launch(deepLink("https://example.org/tickets"), ActivityMain.class);
        driver.waitUntil(() -> !driver.outsideIntents.isEmpty());
        assertEquals(Uri.parse("https://example.org/tickets"), driver.outsideIntents.get(0).getData());
        driver.launch(deepLink("javascript:alert(1)"), ActivityMain.class);
        // Gives the app one turn to handle the second link before the intents are counted; the
        // count stays one because the javascript address is not passed on.
        driver.waitUntil(() -> true);
        assertEquals(1, driver.outsideIntents.size());
    }

    private void launchIntroAndGrantCamera() {
        // Denying the camera first makes the intro ask for it, so the request can be captured and
        // checked.
        shadowOf(application).denyPermissions(Manifest.permission.CAMERA);
        intro = driver.launch(ActivityIntro.class);
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        // The grant is given to the shadow application before the result is delivered, so the
        // app's own permission check agrees with the result.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private ActivityLogin startAtLogin() {
        intro = driver.launch(ActivityIntro.class);
        return driver.waitFor(ActivityLogin.class);
    }

    private void typeLogin(ActivityLogin login, String email, String password) {
        ((EditText) login.findViewById(R.id.inputEmailEditView)).setText(email);
        ((EditText) login.findViewById(R.id.inputPasswordEditView)).setText(password);
        login.findViewById(R.id.loginCytavioTxtView).performClick();
    }

    /** The app's HTTP log names each request ("--> POST address"): none of the addresses holds the text. */
    private static void assertNoRequestAddressHolds(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OkHttp")) {
            // The log message doubles as the failure text, so a leaking request line appears in
            // the report.
            assertFalse(item.msg, item.msg.startsWith("-->") && item.msg.contains(text));
        }
    }

    private ActivitySignup openSignup() {
        // The click works because startAtLogin has already waited for the login screen to be on
        // top.
        startAtLogin().findViewById(R.id.signupTxtView).performClick();
        return driver.waitFor(ActivitySignup.class);
    }

    private void typeSignup(ActivitySignup signup, String email) {
        ((EditText) signup.findViewById(R.id.inputEmailEditView)).setText(email);
        ((EditText) signup.findViewById(R.id.inputPasswordEditView)).setText("password9");
        ((EditText) signup.findViewById(R.id.inputNameEditView)).setText("New Visitor");
        signup.findViewById(R.id.loginCytavioTxtView).performClick();
    }

    /** The app's event asks for a secured code: after the login its code screen opens. */
    private ActivitySecuredCode startAtSecuredCode() {
        // Giving the app's record the _id "event-secured" makes the next login lead to that
        // event's code screen instead of the main screen.
        driver.server.state().find("apps", "packageName", application.getPackageName()).addProperty("_id", "event-secured");
        typeLogin(startAtLogin(), "user@example.com", "password1");
        return driver.waitFor(ActivitySecuredCode.class);
    }

    private void typeSecuredCode(ActivitySecuredCode secured, String code) {
        ((EditText) secured.findViewById(R.id.securedCodeEditText)).setText(code);
        secured.findViewById(R.id.securedCodeConfirmTxtView).performClick();
    }

    /** From the secured-code screen's return button to the find-event screen's list of public events. */
    private ActivityFindEvent openFindEventList() {
        startAtSecuredCode().findViewById(R.id.returnEventTxtView).performClick();
        ActivityFindEvent find = driver.waitFor(ActivityFindEvent.class);
        find.findViewById(R.id.findEventByNameTxtView).performClick();
        ListView list = find.findViewById(R.id.findEventResultListView);
        // The search result arrives asynchronously, so the list is only handed back once it has
        // rows.
        driver.waitUntil(() -> list.getAdapter().getCount() > 0);
        return find;
    }

    private Intent deepLink(String url) {
        // Uri.encode keeps the target's own "?", "&" and ":" inside the single url parameter;
        // "connecturl" is the host the app's deep-link handler answers.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("cytavio://connecturl?url=" + Uri.encode(url)));
    }

    private void clickDialogConfirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.alertConfirmView).performClick();
        // Gives the app a turn to act on the confirm before the caller goes on.
        driver.waitUntil(() -> true);
    }
}

/*
 * Robolectric tests that drive the app from its start through the main screen's tabs, the menu
 * tab, the alarm box, the profile and profile editor, the blocked-user list and the seat picker,
 * and check both the views and the server's data. Each test edits the server's state first when it
 * needs a different setup, starts the app through the shared driver, and then clicks views and
 * answers dialogs the way a user would. Network answers come in asynchronously, so every step
 * after a click waits on a condition through the driver instead of asserting at once. The private
 * helpers at the end hold the common steps, such as opening a tab, picking photos, picking seat
 * levels and reading the server's rows, so that the tests read as user stories.
 */
package com.cytavio.event.iffestival;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityIntro;
import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
import com.cytavio.event.iffestival.Main.Activity.Login.ActivityLogin;
import com.cytavio.event.iffestival.Main.Model.SettingModule;
import com.cytavio.event.iffestival.Module.Activity.ActivityImageCrop;
import com.cytavio.event.iffestival.Module.Activity.ActivityProfileEditor;
import com.cytavio.event.iffestival.Module.Activity.ActivityReportUsers;
import com.cytavio.event.iffestival.Module.Activity.ActivitySetSeat;
import com.cytavio.event.iffestival.Module.Activity.ActivityTimelineDetail;
import com.cytavio.event.iffestival.Module.Fragment.FragmentAlarmBox;
import com.cytavio.event.iffestival.Module.Fragment.FragmentGallery;
import com.cytavio.event.iffestival.Module.Fragment.FragmentMenu;
import com.cytavio.event.iffestival.Module.Fragment.FragmentNotice;
import com.cytavio.event.iffestival.Module.Fragment.FragmentProfile;
import com.cytavio.event.iffestival.Module.Fragment.FragmentProfileEditor;
import com.cytavio.event.iffestival.Module.Fragment.FragmentSchedule;
import com.cytavio.event.iffestival.Module.Fragment.FragmentTimeline;
import com.cytavio.event.iffestival.RestAPI.Model.TimelineInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sunzn.banner.library.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eventserver.ServerState;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, its menu tab, the alarm box, the profile screens and the seat screen, from the
 * app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * JUnit creates a new instance of this class for each test, so each test gets its own driver
     * and the server state that comes with it.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Runs after every test, including failed ones, so a server or app left running does not carry
     * into the next test.
     */
    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void mainScreenShowsATabPerMenuRowTheMenuTabTheLogoAndLeavesOnTwoBackPresses() {
        ActivityMain main = driver.startLoggedIn();

        // The timeline is the first page shown, with no tab clicked yet.
        assertTrue(page(main) instanceof FragmentTimeline);
        String[] titles = {"Timeline", "Gallery", "Schedule", "Notices"};
        Class<?>[] fragments = {FragmentTimeline.class, FragmentGallery.class, FragmentSchedule.class, FragmentNotice.class};
        int[] tabs = {R.id.menuIconView0, R.id.menuIconView1, R.id.menuIconView2, R.id.menuIconView3};
        // The loop walks from the last tab down to the first because the timeline is already
        // showing. In the order 0 to 3, the first wait would pass without any switch; in this
        // order every click has to change the page, and the last click brings the timeline back.
        for (int i = 3; i >= 0; i--) {
            ViewGroup tab = main.findViewById(tabs[i]);
            // Child 2 of each tab group is the view that holds its title.
            assertEquals(titles[i], ((TextView) tab.getChildAt(2)).getText().toString());
            tab.performClick();
            Class<?> fragment = fragments[i];
            driver.waitUntil(() -> fragment.isInstance(page(main)));
        }
        FragmentMenu menu = openMenuTab(main);
        // ads are off for the seed event: no banner and no ad call
        assertEquals(View.GONE, menu.getView().findViewById(R.id.bannerAdsView).getVisibility());
        // The ad row's exposed counter is still 0, so nothing was reported while the banner was
        // hidden.
        assertEquals(0, ad("ad-1").get("exposed").getAsInt());

        driver.waitUntil(() -> ((ImageView) main.findViewById(R.id.actionBarLogoIconImgView)).getDrawable() != null);

        // A single back press only shows the toast; the activity finishes on the second press.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.back_press_message), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuTabShowsMyProfileTheUnreadCountTheModulesAndCountsTheAdsShownAndTapped() {
        // This is changed on the server before the start, so the app reads ads as enabled when it
        // loads the event info.
        eventInfo().addProperty("enableAD", true);
        ActivityMain main = driver.startLoggedIn();
        FragmentMenu menu = openMenuTab(main);
        View view = menu.getView();

        driver.waitUntil(() -> "Test User".equals(text(view, R.id.menuMyProfileNameView)));
        assertEquals("user@example.com", text(view, R.id.menuMyProfileEmailView));
        // The count text holds a newline between the number and the label, and 1 is the number of
        // notifications the seed data holds.
        driver.waitUntil(() -> "1\nNotification".equals(text(view, R.id.menuAlarmTxtView)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.menuAlarmNotiImgView).getVisibility());

        // the rows after the first four: "Send a photo" first, the web rows among them
        ViewGroup modules = view.findViewById(R.id.menuSubMenuListLayout);
        // 16 rows remain after the first four menu entries are taken out; row 12 is the web row
        // checked below.
        assertEquals(16, modules.getChildCount());
        assertEquals("Send a photo", text(modules.getChildAt(0), R.id.menuItemTxtView));
        View tickets = modules.getChildAt(12);
        assertEquals("Tickets", text(tickets, R.id.menuItemTxtView));
        tickets.performClick();
        // A web row opens an outside intent with the server's base URL plus the page path, not a
        // screen inside the app.
        assertEquals(Uri.parse(driver.server.getServerUrl() + "/pages/tickets"), nextOutsideIntent().getData());

        // each ad is reported as it shows; the banner moves on every three seconds
        Banner banner = view.findViewById(R.id.bannerAdsView);
        // exposedCount sums both ads. It reaches 1 when the first ad is shown and 2 only after the
        // looper advances three seconds and the second ad is shown, so each ad has been counted
        // once.
        driver.waitUntil(() -> exposedCount() == 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        driver.waitUntil(() -> exposedCount() == 2);
        assertEquals(1, ad("ad-1").get("exposed").getAsInt());
        assertEquals(1, ad("ad-2").get("exposed").getAsInt());

        // The tapped child depends on where the banner has moved to, so the test does not fix
        // which ad it is. It finds the ad whose clicked count rose to 1 and checks that the opened
        // link is that ad's link.
        banner.getChildAt(0).performClick();
        Uri opened = nextOutsideIntent().getData();
        driver.waitUntil(() -> ad("ad-1").get("clicked").getAsInt() + ad("ad-2").get("clicked").getAsInt() == 1);
        String tapped = ad("ad-1").get("clicked").getAsInt() == 1 ? "ad-1" : "ad-2";
        assertEquals(Uri.parse(ad(tapped).get("link").getAsString()), opened);
    }

    @Test
    public void alarmBoxListsMyNotificationsOpensOneAsReadAndClearsAll() {
        // The state object is read live through the rest of the test, so rows the app changes
        // through the server can be seen from here.
        ServerState state = driver.server.state();
        // another user likes and comments on my post
        JsonObject like = state.addNotification("user-test", "event-festival", "timeline", "like", "user-other", "post-2");
        state.addNotification("user-test", "event-festival", "timeline", "addReply", "user-third", "post-2");
        ActivityMain main = driver.startLoggedIn();
        View menuView = openMenuTab(main).getView();
        // 3 is the seeded notification plus the two added above.
        driver.waitUntil(() -> "3\nNotification".equals(text(menuView, R.id.menuAlarmTxtView)));

        menuView.findViewById(R.id.menuAlarmLayout).performClick();
        driver.waitUntil(() -> page(main) instanceof FragmentAlarmBox);
        ViewGroup rows = page(main).getView().findViewById(R.id.alarmBoxContainLayout);
        // Each notification takes two children, with the text in the even one: 3 notifications
        // give 6 children, and the texts sit at 0, 2 and 4, newest first.
        driver.waitUntil(() -> rows.getChildCount() == 6);
        assertEquals("Third User commented on your post.", text(rows.getChildAt(0), R.id.alarmContentsTxtView));
        assertEquals("Other User liked your post.", text(rows.getChildAt(2), R.id.alarmContentsTxtView));
        assertEquals("[Push] Doors open at 18:00", text(rows.getChildAt(4), R.id.alarmContentsTxtView));

        rows.getChildAt(2).performClick();
        ActivityTimelineDetail detail = driver.waitFor(ActivityTimelineDetail.class);
        // The detail screen receives the liked post itself, by id, through the intent extra.
        assertEquals("post-2", detail.getIntent().<TimelineInfo>getParcelableExtra("timelineInfo").get_id());
        // Opening a notification marks that row as checked on the server.
        driver.waitUntil(() -> like.get("isChecked").getAsBoolean());
        detail.findViewById(R.id.backBtnImgView).performClick();
        driver.waitFor(ActivityMain.class);

        // Clear-all is checked on the server: every notifications row, including ones not opened,
        // must have isChecked set to true.
        page(main).getView().findViewById(R.id.alarmBoxAllClearView).performClick();
        driver.waitUntil(() -> {
            for (JsonElement row : state.table("notifications")) {
                if (!row.getAsJsonObject().get("isChecked").getAsBoolean()) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void leavingTheMenuOrTurningTheDeviceBeforeAnAnswerComesKeepsTheAppRunning() throws IOException {
        // While this thread is inside a synchronized block on this object, any server work that
        // locks the same object must wait. The answer therefore comes only after the UI steps
        // inside the block have run.
        ServerState state = driver.server.state();
        ActivityMain main = driver.startLoggedIn();
        // my profile is still on its way when I open the alarm box
        synchronized (state) {
            openMenuTab(main).getView().findViewById(R.id.menuAlarmLayout).performClick();
            driver.waitUntil(() -> page(main) instanceof FragmentAlarmBox);
        }
        ViewGroup rows = page(main).getView().findViewById(R.id.alarmBoxContainLayout);
        // Only the seeded notification is listed, as one pair of children.
        driver.waitUntil(() -> rows.getChildCount() == 2);
        // Lets the held profile answer land on the menu, which is no longer showing, before the
        // next step.
        settle();

        // the reset mail is on its way when I turn the device
        FragmentProfile profile = openProfile(main);
        synchronized (state) {
            profile.getView().findViewById(R.id.profileChangePWLayout).performClick();
            clickInDialog(R.id.alertConfirmView);
            // The top activity is rebuilt while the reset request is still held, so the answer
            // reaches an activity that has been replaced.
            driver.recreateTop();
        }
        // Exactly one reset row shows that the request was sent once and was not sent again by the
        // recreated screen.
        driver.waitUntil(() -> state.table("passwordResets").size() == 1);
        settle();
        assertTrue(driver.top() instanceof ActivityMain);

        // my profile is on its way to its editor when I turn the device
        FragmentProfile again = openProfile((ActivityMain) driver.top());
        synchronized (state) {
            again.getView().findViewById(R.id.profileEditProfileLayout).performClick();
            driver.waitUntil(() -> page((ActivityMain) driver.top()) instanceof FragmentProfileEditor);
            driver.recreateTop();
        }
        settle();
        assertTrue(driver.top() instanceof ActivityMain);

        // the alarm box's list is on its way when I turn the device, and the server is out of reach
        ActivityMain turned = (ActivityMain) driver.top();
        View menu = openMenuTab(turned).getView();
        // Waits until the profile has loaded, so only the alarm box's own request is left pending.
        driver.waitUntil(() -> text(menu, R.id.menuMyProfileEmailView).length() > 0);
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks are collected in held rather than run, so the alarm box's request stays
        // pending until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // The socket binds a free port and closes it straight away, so nothing listens on that
        // port while api.url points there and calls to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("api.url", "http://127.0.0.1:" + closed.getLocalPort() + "/api/user/");
        }
        menu.findViewById(R.id.menuAlarmLayout).performClick();
        driver.waitUntil(() -> !held.isEmpty());
        // The real URL and the normal executor are put back before recreating, so the new
        // activity's own tasks reach the server as usual.
        System.setProperty("api.url", driver.server.getApiUrl());
        ShadowPausedAsyncTask.reset();
        driver.recreateTop();
        // The held tasks run only now, against the activity that was already replaced, and their
        // request goes to the closed port.
        held.forEach(Runnable::run);
        settle();
        assertTrue(driver.top() instanceof ActivityMain);
    }

    @Test
    public void profileEditsMyFieldsAndPhotoSendsTheResetMailUnblocksAUserOpensMySeatAndLogsOut() throws IOException {
        ActivityMain main = driver.startLoggedIn();
        FragmentProfile profile = openProfile(main);
        profile.getView().findViewById(R.id.profileEditProfileLayout).performClick();
        driver.waitUntil(() -> page(main) instanceof FragmentProfileEditor);
        View editor = page(main).getView();
        ViewGroup fields = editor.findViewById(R.id.profileContainLayout);
        // a row and a line for each of name, company and phone
        driver.waitUntil(() -> fields.getChildCount() == 6);
        assertEquals("Name", ((TextView) ((ViewGroup) fields.getChildAt(0)).getChildAt(0)).getText().toString());
        ((EditText) ((ViewGroup) fields.getChildAt(2)).getChildAt(1)).setText("New Co.");

        editor.findViewById(R.id.profileEditorProfileImgView).performClick();
        // The editor tries three photos in turn: a file that is gone, which gives only an alert,
        // then one from the camera, then one from the album. The last crop is the photo that gets
        // sent.
        pickGonePhoto(main, FragmentProfileEditor.PHOTO_OR_CAMERA);
        editor.findViewById(R.id.profileEditorProfileImgView).performClick();
        pickAndCropPhoto(main, FragmentProfileEditor.PHOTO_OR_CAMERA, true);
        driver.waitFor(ActivityMain.class);
        editor.findViewById(R.id.profileEditorProfileImgView).performClick();
        pickAndCropPhoto(main, FragmentProfileEditor.PHOTO_OR_CAMERA, false);
        driver.waitFor(ActivityMain.class);
        // The save button becomes enabled once a photo has been cropped.
        assertTrue(editor.findViewById(R.id.profileEditorConfirmTxtView).isEnabled());
        editor.findViewById(R.id.profileEditorConfirmTxtView).performClick();

        // This is the live server row, so the waits below see the save as it lands.
        JsonObject user = driver.server.state().find("users", "_id", "user-test");
        driver.waitUntil(() -> "New Co.".equals(ServerState.text(user, "company")));
        // The photo is uploaded and stored as a URL under the server's uploads path.
        assertTrue(ServerState.text(user, "profile").startsWith(driver.server.getServerUrl() + "/uploads/"));
        // The name was not edited, so it keeps its seed value.
        assertEquals("Test User", ServerState.text(user, "name"));
        driver.waitUntil(() -> driver.showsText(main.getString(R.string.modify_profile_success)));
        // shown again from the server
        String prefix = main.getString(R.string.preference_name);
        // The editor reloads the profile and keeps the new photo URL in the app's preferences
        // under profileUrl.
        driver.waitUntil(() -> ServerState.text(user, "profile").equals(
                main.getSharedPreferences(prefix, Context.MODE_PRIVATE).getString("profileUrl", "")));
        clickInDialog(R.id.alertConfirmView);
        // a second save without a new photo sends the fields alone
        String photoUrl = ServerState.text(user, "profile");
        ((EditText) ((ViewGroup) fields.getChildAt(4)).getChildAt(1)).setText("010-9999-0000");
        editor.findViewById(R.id.profileEditorConfirmTxtView).performClick();
        driver.waitUntil(() -> "010-9999-0000".equals(ServerState.text(user, "phone")));
        // The photo URL is unchanged, so the second save did not upload the photo again.
        assertEquals(photoUrl, ServerState.text(user, "profile"));
        clickInDialog(R.id.alertConfirmView);
        // the profile is fetched again under its loading dialog before I can leave
        driver.waitUntil(() -> !driver.loadingDialogShows());

        profile = openProfile(main);

        profile.getView().findViewById(R.id.profileChangePWLayout).performClick();
        // the password typed there is masked
        EditText password = ShadowDialog.getLatestDialog().findViewById(R.id.inputCodeDEditView);
        // The password field in the reset dialog masks its text.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        clickInDialog(R.id.alertConfirmView);
        driver.waitUntil(() -> driver.showsText(main.getString(R.string.forgot_pw_success)));
        // The reset request is sent with the account's e-mail address that the menu kept.
        assertEquals("user@example.com", ServerState.text(driver.server.state().table("passwordResets").get(0).getAsJsonObject(), "email"));
        clickInDialog(R.id.alertConfirmView);

        // The seed user has one blocked user, so the list is expected to hold one row.
        RecyclerView list = openBlockedUsers(profile, 1);
        assertEquals("Blocked User", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.likeUserNameTxtView));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a blocked user first asks for confirmation; nothing is unblocked until it is
        // confirmed.
        assertTrue(driver.showsText(main.getString(R.string.report_user_list_check)));
        clickInDialog(R.id.alertConfirmView);
        driver.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        // The unblock removes the id from the server row's blocked array, leaving it empty.
        assertEquals(0, user.getAsJsonArray("blocked").size());
        driver.top().findViewById(R.id.backBtnImgView).performClick();
        driver.waitFor(ActivityMain.class);

        profile.getView().findViewById(R.id.profileInputSeatLayout).performClick();
        // The seat screen is closed at once; this step only checks that it opens from the profile.
        driver.waitFor(ActivitySetSeat.class).finish();
        driver.waitFor(ActivityMain.class);

        profile.getView().findViewById(R.id.profileLogoutLayout).performClick();
        SharedPreferences preferences = main.getSharedPreferences(main.getString(R.string.preference_name), Context.MODE_PRIVATE);
        // The default of null proves that logout writes empty strings under these keys, rather
        // than removing them.
        assertEquals("", preferences.getString("eventID", null));
        assertEquals("", preferences.getString("token", null));
        assertTrue(main.isFinishing());
        // the intro starts over and asks for a login
        driver.waitFor(ActivityLogin.class);
    }

    @Test
    public void blockedUsersUnblockedInQuickSuccessionAreTheOnesTapped() {
        JsonObject user = driver.server.state().find("users", "_id", "user-test");
        // Together with the seeded entry, three users are blocked, and the seeded one is listed
        // first.
        user.getAsJsonArray("blocked").add("user-other");
        user.getAsJsonArray("blocked").add("user-third");
        ActivityMain main = driver.startLoggedIn();
        RecyclerView list = openBlockedUsers(openProfile(main), 3);
        assertEquals("Other User", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.likeUserNameTxtView));

        // the first is unblocked; the second is tapped before that answer comes and confirmed after
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertConfirmView).performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        driver.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertConfirmView).performClick();
        // that answer comes, and the row left is tapped before the list is laid out again: nothing
        // is asked
        long end = System.currentTimeMillis() + 20000;
        while (list.getAdapter().getItemCount() == 2 && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).runOneTask();
        }
        // The child at 1 still shows a row whose data has gone; the tap must open no dialog.
        list.getChildAt(1).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, user.getAsJsonArray("blocked").size());
        assertEquals("user-third", user.getAsJsonArray("blocked").get(0).getAsString());
        // measure(0, 0) passes the UNSPECIFIED measure spec in both directions. The layout then
        // binds holders again, so position 0 can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Third User", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.likeUserNameTxtView));
    }

    @Test
    public void seatIsSkippedOrPickedLevelByLevelAndItsCardSectionColoursFetched() {
        ActivityMain main = driver.startLoggedIn();
        // The seat list is loaded at start-up; the seat screen builds its levels from it.
        driver.waitUntil(() -> SettingModule.getInstance().getSeatList() != null);
        FragmentProfile profile = openProfile(main);
        SharedPreferences preferences = main.getSharedPreferences(main.getString(R.string.preference_name), Context.MODE_PRIVATE);

        // skip: asks first, then leaves and remembers it
        profile.getView().findViewById(R.id.profileInputSeatLayout).performClick();
        ActivitySetSeat seat = driver.waitFor(ActivitySetSeat.class);
        seat.findViewById(R.id.setSeatSkipView).performClick();
        assertTrue(driver.showsText(main.getString(R.string.set_seat_skip_alert)));
        // The skip flag is stored only after the alert is confirmed. Its key is the event id
        // followed by "_seatSkip".
        assertFalse(preferences.getBoolean("event-festival_seatSkip", false));
        clickInDialog(R.id.alertConfirmView);
        driver.waitFor(ActivityMain.class);
        assertTrue(preferences.getBoolean("event-festival_seatSkip", false));

        profile.getView().findViewById(R.id.profileInputSeatLayout).performClick();
        ActivitySetSeat seatAgain = driver.waitFor(ActivitySetSeat.class);
        ViewGroup levels = seatAgain.findViewById(R.id.setSeatInfoInsertView);
        // One view per seat level, in the order block, row, seat.
        assertEquals(3, levels.getChildCount());
        pickSeatLevel(levels, 0, "Choose: Block", "A");
        pickSeatLevel(levels, 1, "Choose: Row", "1");
        pickSeatLevel(levels, 2, "Choose: Seat", "1");
        seatAgain.findViewById(R.id.setSeatOKTxtView).performClick();
        // The chosen seat is shown joined by dashes but stored joined by colons, under the event
        // id followed by "seat".
        assertEquals("A-1-1", ((TextView) seatAgain.findViewById(R.id.setSeatResultTxtView)).getText().toString());
        assertEquals("A:1:1", preferences.getString("event-festivalseat", ""));
        // the seat's own colours replace the seatless ones fetched at the start
        driver.waitUntil(() -> "[#29335C, #F3A712, #29335C]".equals(colours("card-wave")) && "[#2E86AB, #F3A712]".equals(colours("card-flag")));
        seatAgain.findViewById(R.id.setSeatOKTxtView).performClick();
        driver.waitFor(ActivityMain.class);
    }

    @Test
    public void profileOnFirstEntrySendsTheFieldsAndPhotoAndLeavesTheMainScreenRunning() throws IOException {
        // Turning on inputProfile with only name and age makes the main screen send the user to
        // the profile editor as soon as it starts.
        eventInfo().addProperty("inputProfile", true);
        JsonArray fields = new JsonArray();
        fields.add("name");
        fields.add("age");
        eventInfo().add("profile", fields);
        // the main screen opens the editor as it starts, so the login is played here
        driver.launch(ActivityIntro.class);
        ActivityLogin login = driver.waitFor(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.inputEmailEditView)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.inputPasswordEditView)).setText("password1");
        login.findViewById(R.id.loginCytavioTxtView).performClick();
        ActivityProfileEditor editor = driver.waitFor(ActivityProfileEditor.class);
        ViewGroup rows = editor.findViewById(R.id.profileContainLayout);
        // Two fields, a row and a line each, give 4 children; the age row is child 2.
        driver.waitUntil(() -> rows.getChildCount() == 4);
        assertEquals("Age", ((TextView) ((ViewGroup) rows.getChildAt(2)).getChildAt(0)).getText().toString());
        // The save button starts disabled and is enabled only after a photo has been cropped.
        assertFalse(editor.findViewById(R.id.profileEditorConfirmTxtView).isEnabled());
        ((EditText) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).setText("Renamed User");
        ((EditText) ((ViewGroup) rows.getChildAt(2)).getChildAt(1)).setText("30");

        editor.findViewById(R.id.profileEditorProfileImgView).performClick();
        pickGonePhoto(editor, ActivityProfileEditor.PHOTO_OR_CAMERA);
        editor.findViewById(R.id.profileEditorProfileImgView).performClick();
        pickAndCropPhoto(editor, ActivityProfileEditor.PHOTO_OR_CAMERA, true);
        driver.waitFor(ActivityProfileEditor.class);
        editor.findViewById(R.id.profileEditorProfileImgView).performClick();
        pickAndCropPhoto(editor, ActivityProfileEditor.PHOTO_OR_CAMERA, false);
        driver.waitFor(ActivityProfileEditor.class);
        assertTrue(editor.findViewById(R.id.profileEditorConfirmTxtView).isEnabled());
        editor.findViewById(R.id.profileEditorConfirmTxtView).performClick();
        driver.waitUntil(() -> driver.showsText(editor.getString(R.string.modify_profile_success)));

        JsonObject user = driver.server.state().find("users", "_id", "user-test");
        assertEquals("Renamed User", ServerState.text(user, "name"));
        assertEquals("30", ServerState.text(user, "age"));
        assertTrue(ServerState.text(user, "profile").startsWith(driver.server.getServerUrl() + "/uploads/"));
        clickInDialog(R.id.alertConfirmView);
        driver.waitFor(ActivityMain.class);
        // the main screen's state outlives the editor
        assertNotNull(SettingModule.getInstance().getSeatList());
        // No service was stopped, and the app keeps a single socket client in the room named after
        // the app's package.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertEquals(1, driver.server.clientsInRoom("com.cytavio.event.iffestival"));
    }

    private static Fragment page(ActivityMain main) {
        // The current page is whatever fragment fills the page container; callers test its type to
        // know which tab or screen shows.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_page);
    }

    private FragmentMenu openMenuTab(ActivityMain main) {
        // The fifth tab icon opens the menu; the wait covers the switch of the page fragment.
        main.findViewById(R.id.menuIconView4).performClick();
        driver.waitUntil(() -> page(main) instanceof FragmentMenu);
        return (FragmentMenu) page(main);
    }

    private FragmentProfile openProfile(ActivityMain main) {
        // Opens the profile through the menu's own profile row, so every caller goes through the
        // menu first.
        View menu = openMenuTab(main).getView();
        // the menu keeps my e-mail for the password reset once my profile has come
        driver.waitUntil(() -> text(menu, R.id.menuMyProfileEmailView).length() > 0);
        menu.findViewById(R.id.menuMyProfileLayout).performClick();
        driver.waitUntil(() -> page(main) instanceof FragmentProfile);
        return (FragmentProfile) page(main);
    }

    // In the photo dialog: the album, and a picked file that is gone from the device, so that it
    // cannot be copied: an alert, and nothing to crop.
    private void pickGonePhoto(Activity picker, int requestCode) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        driver.waitUntil(() -> dialog.isShowing());
        dialog.findViewById(R.id.albumView).performClick();
        // Takes the album intent so that later calls to nextOutsideIntent start past it.
        nextOutsideIntent();
        // The file is never written, so the copy of the picked photo fails and the crop screen is
        // not opened.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        shadowOf(picker).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        driver.waitUntil(() -> driver.showsText("The photo could not be saved."));
        clickInDialog(R.id.alertConfirmView);
        assertFalse(driver.top() instanceof ActivityImageCrop);
    }

    // In the photo dialog: the album, a picked file handed back as the gallery would, or the camera,
    // which writes where it is asked and, as many do, answers with an intent without data; then the crop.
    private void pickAndCropPhoto(Activity picker, int requestCode, boolean camera) throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        driver.waitUntil(() -> dialog.isShowing());
        dialog.findViewById(camera ? R.id.cameraView : R.id.albumView).performClick();
        Intent asked = nextOutsideIntent();
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
        // A 120 by 80 bitmap filled with one colour, small enough to encode quickly and large
        // enough to crop.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x2E, 0x86, 0xAB));
        Intent answer = new Intent();
        if (camera) {
            // The driver writes the bitmap where the capture intent asks, and the answer is sent
            // with no data, as an empty intent.
            driver.takePicture(asked, bitmap);
        } else {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // The album path writes a PNG into the cache and returns its file URI, as a
                // gallery's answer would.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            answer.setData(Uri.fromFile(photo));
        }
        shadowOf(picker).callOnActivityResult(requestCode, Activity.RESULT_OK, answer);
        ActivityImageCrop crop = driver.waitFor(ActivityImageCrop.class);
        // Waits until the crop view has its image loaded before confirming, so the crop has a
        // picture to work on.
        driver.waitUntil(() -> ((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable() != null);
        crop.findViewById(R.id.imageCropConfirmTxtView).performClick();
        // Returns once the crop screen is closing, and the result is on its way to the picker.
        driver.waitUntil(() -> crop.isFinishing() || crop.isDestroyed());
    }

    // Runs the app a while longer, for answers already on their way.
    private void settle() {
        // A fixed one-second wall-clock wait during which the driver keeps the app running.
        long until = System.currentTimeMillis() + 1000;
        driver.waitUntil(() -> System.currentTimeMillis() > until);
    }

    private void pickSeatLevel(ViewGroup levels, int level, String title, String choice) {
        levels.getChildAt(level).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        driver.waitUntil(() -> dialog.isShowing());
        // The title checks that the dialog belongs to the level that was tapped.
        assertEquals(title, text(dialog.getWindow().getDecorView(), R.id.seatInfoTitleTxtView));
        ListView choices = dialog.findViewById(R.id.seatInfoListView);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (choice.equals(choices.getAdapter().getItem(i))) {
                // Clicks the item whose text equals the choice; a choice that is not in the list
                // leaves the dialog open, and the wait below fails.
                choices.performItemClick(null, i, i);
            }
        }
        driver.waitUntil(() -> !dialog.isShowing());
        // Child 1 of the level view shows the value picked.
        assertEquals(choice, ((TextView) ((ViewGroup) levels.getChildAt(level)).getChildAt(1)).getText().toString());
    }

    private void clickInDialog(int id) {
        // The latest dialog can be one that has already closed or one without this button, so all
        // three conditions are checked before the click.
        driver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // The condition is already true, so this gives the driver one more wait call right after
        // the click and adds no other condition.
        driver.waitUntil(() -> true);
    }

    // Opens my blocked users from the profile and lays their list out once it holds count rows.
    private RecyclerView openBlockedUsers(FragmentProfile profile, int count) {
        profile.getView().findViewById(R.id.profileReportUserLayout).performClick();
        RecyclerView list = driver.waitFor(ActivityReportUsers.class).findViewById(R.id.likesRecyclerView);
        // Waits for the given count, since the rows come from the server.
        driver.waitUntil(() -> list.getAdapter().getItemCount() == count);
        // A RecyclerView binds view holders only when laid out, so the measure and layout are
        // needed before findViewHolderForAdapterPosition can return rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    // The next intent the app starts for another app.
    private Intent nextOutsideIntent() {
        // The index of the first intent not yet seen; the intent returned is the one recorded at
        // that index once the list grows.
        int seen = driver.outsideIntents.size();
        driver.waitUntil(() -> driver.outsideIntents.size() > seen);
        return driver.outsideIntents.get(seen);
    }

    private static String colours(String cardSectionId) {
        // Returns the string "null" when no card section has that id; otherwise it returns the
        // list's toString, which the seat test compares.
        return String.valueOf(SettingModule.getInstance().getCardSectionMap().get(cardSectionId) == null ? null
                : SettingModule.getInstance().getCardSectionMap().get(cardSectionId).getColorList());
    }

    private JsonObject eventInfo() {
        // The first entry of the event's info array. Tests change it before the app starts so that
        // the app loads those settings.
        return driver.server.state().find("events", "_id", "event-festival").getAsJsonArray("info").get(0).getAsJsonObject();
    }

    private JsonObject ad(String id) {
        // The read is made while holding the state's monitor, so it cannot fall in the middle of
        // any work that locks the same object.
        synchronized (driver.server.state()) {
            return driver.server.state().find("ads", "_id", id);
        }
    }

    private int exposedCount() {
        // The sum of exposures over both seeded ads, used to tell when each banner view has been
        // reported.
        return ad("ad-1").get("exposed").getAsInt() + ad("ad-2").get("exposed").getAsInt();
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException when the view with that id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

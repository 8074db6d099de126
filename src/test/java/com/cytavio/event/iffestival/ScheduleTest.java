/*
 * Robolectric tests drive the app from login through the schedule tab, the Speakers and
 * Participants menu modules and their detail screens, reading results both from views and from the
 * seeded server state. Before each test the default time zone is set to UTC and a new AppDriver is
 * made; after it the driver stops and the zone is restored. Most actions are followed by
 * waitForCalls, which polls until no LoadingProgressDialog is showing, so each assertion sees
 * settled screens. List helpers lay out a RecyclerView at a fixed size and read rows by adapter
 * position, with position 0 as the header. turnWhileLoading holds AsyncTask work so that answers
 * arrive after an activity is recreated.
 */
package com.cytavio.event.iffestival;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
import com.cytavio.event.iffestival.Module.Activity.ActivityInfoListDetail;
import com.cytavio.event.iffestival.Module.Activity.ActivityInfoListFilter;
import com.cytavio.event.iffestival.Module.Activity.ActivityParticipantDetail;
import com.cytavio.event.iffestival.Module.Activity.ActivityScheduleDetail;
import com.cytavio.event.iffestival.Module.Activity.ActivityScheduleFilter;
import com.cytavio.event.iffestival.Module.Model.ScheduleFilterInfo;
import com.cytavio.event.iffestival.RestAPI.Dialog.LoadingProgressDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import eventserver.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule tab, the speakers info list and the participants, each from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * Captured when the test object is built, before setUp changes the default, so tearDown can
     * put back the JVM's zone.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private AppDriver driver;

    @Before
    public void setUp() {
        // the seed's times are UTC; the app prints them in the device's zone
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
        // Without this the UTC default would leak into later tests in the same JVM.
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void scheduleListsSessionsByDay() {
        // the last session ends the next day at an earlier time of day
        driver.server.state().find("schedules", "_id", "session-4").addProperty("end", "2024-09-04T12:00:00.000Z");
        ActivityMain main = openSchedule();
        assertEquals(Arrays.asList("Opening film", "Making documentaries", "Short films", "Closing concert"), sessionTitles(main));
        assertTrue(driver.showsText("Time : 10:00 ~ 12:00"));
        assertTrue(driver.showsText("Location : Cinema tent"));

        // Clicks are searched only inside the date picker, so a session title with the same text
        // elsewhere cannot be hit.
        clickText(main.findViewById(R.id.scheduleDatePickerView), "09.02 Mon");
        assertEquals(Collections.singletonList("Short films"), sessionTitles(main));
        clickText(main.findViewById(R.id.scheduleDatePickerView), "09.03 Tue");
        assertEquals(Collections.singletonList("Closing concert"), sessionTitles(main));
        clickText(main.findViewById(R.id.scheduleDatePickerView), "09.04 Wed");
        assertEquals(Collections.singletonList("Closing concert"), sessionTitles(main));
        clickText(main.findViewById(R.id.scheduleDatePickerView), "All");
        assertEquals(4, sessionTitles(main).size());

        // offline, the days come from the stored sessions
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the reload goes to the stored sessions; the 09.04 Wed tab still
        // exists only if the days are derived from them.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        leaveAndReturn(main);
        clickText(main.findViewById(R.id.scheduleDatePickerView), "09.04 Wed");
        assertEquals(Collections.singletonList("Closing concert"), sessionTitles(main));
    }

    @Test
    public void scheduleFiltersByLocationAndType() {
        ActivityMain main = openSchedule();
        filterSchedule(main, "Hall B");
        assertEquals(Collections.singletonList("Making documentaries"), sessionTitles(main));

        // the filter screen reopens with the last choice checked: uncheck it, pick a type
        filterSchedule(main, "Hall B", "Concert");
        assertEquals(Collections.singletonList("Closing concert"), sessionTitles(main));

        // with a location, a type and a day chosen, another tab and back starts afresh
        filterSchedule(main, "Main stage");
        clickText(main.findViewById(R.id.scheduleDatePickerView), "09.03 Tue");
        assertEquals(Collections.singletonList("Closing concert"), sessionTitles(main));
        leaveAndReturn(main);
        assertEquals(4, sessionTitles(main).size());
    }

    @Test
    public void scheduleFiltersByTypeWhenNoSessionHasALocation() {
        // Every session loses its location, so the filter screen offers type rows only.
        for (JsonElement session : driver.server.state().table("schedules")) {
            session.getAsJsonObject().remove("location");
        }
        ActivityMain main = openSchedule();
        filterSchedule(main, "Talk");
        assertEquals(Collections.singletonList("Making documentaries"), sessionTitles(main));
    }

    @Test
    public void myScheduleAddsAndRemovesFromEitherTab() {
        ActivityMain main = openSchedule();
        // In the seed only session-2 is in user-test's schedule.
        showMySessions(main, true);
        assertEquals(Collections.singletonList("Making documentaries"), sessionTitles(main));

        // remove from the All tab
        showMySessions(main, false);
        toggleMine(main, "Making documentaries");
        // isMine reads the server state, so this proves the toggle reached the server and was not
        // just a change on screen.
        assertFalse(isMine("session-2"));
        showMySessions(main, true);
        assertEquals(Collections.emptyList(), sessionTitles(main));

        // add from the All tab, remove from the My tab, add again from the All tab
        showMySessions(main, false);
        toggleMine(main, "Opening film");
        showMySessions(main, true);
        assertEquals(Collections.singletonList("Opening film"), sessionTitles(main));
        toggleMine(main, "Opening film");
        assertFalse(isMine("session-1"));
        assertEquals(Collections.emptyList(), sessionTitles(main));
        showMySessions(main, false);
        toggleMine(main, "Opening film");
        assertTrue(isMine("session-1"));

        // offline, the stored schedule has the changes
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so connectivity can be restored once the offline check is done.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        leaveAndReturn(main);
        showMySessions(main, true);
        assertEquals(Collections.singletonList("Opening film"), sessionTitles(main));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // another tab and back: the schedule reloads from the server
        leaveAndReturn(main);
        assertEquals(4, sessionTitles(main).size());
        showMySessions(main, true);
        assertEquals(Collections.singletonList("Opening film"), sessionTitles(main));
    }

    @Test
    public void scheduleTabsAfterTheLoadFailed() {
        ActivityMain main = driver.startLoggedIn();
        waitForCalls();
        // Stopped only after the calls made at login have finished, so the failing request is the
        // schedule's.
        driver.server.stop();
        main.findViewById(R.id.menuIconView2).performClick();
        driver.waitUntil(() -> driver.showsText("Could not reach the server."));
        showMySessions(main, true);
        showMySessions(main, false);
        // Switching tabs after the failure must leave an empty list without throwing.
        assertEquals(Collections.emptyList(), sessionTitles(main));
    }

    @Test
    public void sessionDetailShowsTheSession() {
        ActivityMain main = openSchedule();
        clickText(main, "Short films");
        driver.waitFor(ActivityScheduleDetail.class);
        assertTrue(driver.showsText("Short films"));
        // The detail screen prints the day in capitals, unlike the picker's 09.02 Mon.
        assertTrue(driver.showsText("09.02 MON"));
        assertTrue(driver.showsText("11:00 ~ 13:00"));
        assertTrue(driver.showsText("Cinema tent"));
        assertTrue(driver.showsText("Six shorts in competition."));
    }

    @Test
    public void speakersSearchTabsFilterAndFavourites() {
        // Without a location, Ben Critic's second line must come out empty; this is checked after
        // the search below.
        artist("speaker-2").getAsJsonObject("info").remove("location");
        ActivityMain main = openMenuModule("Speakers");
        RecyclerView list = main.findViewById(R.id.participantRecyclerView);
        // Rows arrive asynchronously; the header at position 0 is not counted by rowNames.
        driver.waitUntil(() -> rowNames(list).size() == 3);
        assertEquals(Arrays.asList("Ada Director", "Ben Critic", "Cleo Composer"), rowNames(list));

        // The search field lives in the header row, position 0.
        EditText search = (EditText) row(list, 0).findViewById(R.id.infoListSearchEditView);
        // Registered before typing, so only the two text changes below are counted.
        int[] refreshes = countRefreshes(list);
        search.setText("cri");
        assertEquals(Collections.singletonList("Ben Critic"), rowNames(list));
        // the row shown before in its place had a location
        assertEquals("", secondLine(list, 1));
        search.setText("");
        // once per change of the search text
        assertEquals(2, refreshes[0]);

        // In the seed only Ben Critic is among the favourites.
        row(list, 0).findViewById(R.id.infoListMyListTypeTxtView).performClick();
        assertEquals(Collections.singletonList("Ben Critic"), rowNames(list));
        row(list, 0).findViewById(R.id.infoListAllListTypeTxtView).performClick();
        toggleFavourite(list, "Ada Director");
        assertTrue(ServerState.contains(artist("speaker-1").getAsJsonArray("userIds"), "user-test"));
        row(list, 0).findViewById(R.id.infoListMyListTypeTxtView).performClick();
        assertEquals(Arrays.asList("Ada Director", "Ben Critic"), rowNames(list));
        toggleFavourite(list, "Ben Critic");
        // Removing user-test from the favourite empties speaker-2's userIds on the server.
        assertEquals(0, artist("speaker-2").getAsJsonArray("userIds").size());
        assertEquals(Collections.singletonList("Ada Director"), rowNames(list));

        row(list, 0).findViewById(R.id.infoListAllListTypeTxtView).performClick();
        row(list, 0).findViewById(R.id.infoListFilterTxtView).performClick();
        ActivityInfoListFilter filter = driver.waitFor(ActivityInfoListFilter.class);
        // The info-list filter reuses the schedule filter's list and confirm ids, so the same
        // helpers work on it.
        checkFilterRows(filter, "Main stage");
        filter.findViewById(R.id.scheduleFilterConfirmTxtView).performClick();
        driver.waitFor(ActivityMain.class);
        assertEquals(Collections.singletonList("Cleo Composer"), rowNames(list));
    }

    @Test
    public void speakerDetailSendsARating() {
        ActivityMain main = openMenuModule("Speakers");
        RecyclerView list = main.findViewById(R.id.participantRecyclerView);
        driver.waitUntil(() -> rowNames(list).size() == 3);
        clickRow(list, "Ada Director");
        ActivityInfoListDetail detail = driver.waitFor(ActivityInfoListDetail.class);
        // Each text is the assertion's message, so a failure names the missing one.
        for (String text : new String[]{"Ada Director", "Award-winning director.", "Hall B", "010-1000-0001", "1 River Road", "ada@example.com", "Average rating : 5.0"}) {
            assertTrue(text, driver.showsText(text));
        }

        // The fourth rating view sends a rating of 4; the server then stores 4 under user-test and
        // the average label, printed without a colon, changes.
        detail.findViewById(R.id.infoListRatingView4).performClick();
        waitForCalls();
        assertEquals(4, artist("speaker-1").getAsJsonObject("ratings").get("user-test").getAsInt());
        assertTrue(driver.showsText("Average rating 4.5"));
    }

    @Test
    public void participantsListAndSearch() {
        // one without an e-mail
        driver.server.state().find("users", "_id", "user-third").remove("id");
        ActivityMain main = openMenuModule("Participants");
        RecyclerView list = main.findViewById(R.id.participantRecyclerView);
        driver.waitUntil(() -> rowNames(list).size() == 3);
        assertEquals(Arrays.asList("Test User", "Other User", "Third User"), rowNames(list));
        assertTrue(driver.showsText("other@example.com"));

        EditText search = (EditText) row(list, 0).findViewById(R.id.participantSearchEditView);
        int[] refreshes = countRefreshes(list);
        // Matching ignores case here: th hits Other and Third but not Test User, and thi leaves
        // only Third.
        search.setText("th");
        assertEquals(Arrays.asList("Other User", "Third User"), rowNames(list));
        search.setText("thi");
        assertEquals(Collections.singletonList("Third User"), rowNames(list));
        // The row at position 1 is now Third User, so its empty e-mail line also proves a reused
        // row was cleared.
        assertEquals("", secondLine(list, 1));
        // once per change of the search text
        assertEquals(2, refreshes[0]);
    }

    @Test
    public void screensTurnedWhileLoading() {
        // each answer comes to a screen that has gone; the turned one carries on
        ActivityMain main = driver.startLoggedIn();
        waitForCalls();
        // The schedule tab's request is held while the activity turns, so its answer reaches a
        // screen that is already gone.
        List<Runnable> held = turnWhileLoading(main, () -> main.findViewById(R.id.menuIconView2).performClick());
        answer(held);
        assertTrue(driver.showsText("Share your festival moments."));

        // After recreate the top activity is a new instance; the old reference is stale.
        ActivityMain turned = (ActivityMain) driver.top();
        View modules = showMenu(turned);
        held = turnWhileLoading(turned, () -> clickTextNow(modules, "Speakers"));
        answer(held);
        assertTrue(driver.showsText("Share your festival moments."));

        // the participants' answer is a failure
        ActivityMain turnedAgain = (ActivityMain) driver.top();
        View modulesAgain = showMenu(turnedAgain);
        held = turnWhileLoading(turnedAgain, () -> clickTextNow(modulesAgain, "Participants"));
        // Stopped before the held request runs, so that request fails.
        driver.server.stop();
        answer(held);
        assertTrue(driver.showsText("Share your festival moments."));
        // A failure that arrives for a gone screen must not surface an error message on the
        // current one.
        assertFalse(driver.showsText("Could not reach the server."));
    }

    @Test
    public void participantDetailShowsRankAndSavesTheContact() {
        // the event asks for the rank too
        driver.server.state().find("events", "_id", "event-festival").getAsJsonArray("info").get(0)
                .getAsJsonObject().getAsJsonArray("profile").add("rank");
        ActivityMain main = openMenuModule("Participants");
        RecyclerView list = main.findViewById(R.id.participantRecyclerView);
        driver.waitUntil(() -> rowNames(list).size() == 3);
        clickRow(list, "Other User");
        ActivityParticipantDetail detail = driver.waitFor(ActivityParticipantDetail.class);
        assertTrue(driver.showsText("Other User"));
        assertTrue(driver.showsText("Sample Ltd."));
        assertTrue(driver.showsText("010-0000-0002"));
        assertTrue(driver.showsText("Senior"));
        assertFalse(driver.showsText("Photo Guild"));

        ContactsRecorder contacts = new ContactsRecorder();
        // Routes the ContactsContract authority to the recorder, so the save's inserts land in
        // values.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
        detail.findViewById(R.id.participantAddBookTxtView).performClick();
        driver.waitUntil(() -> driver.showsText("Saved to your contacts."));
        // Order follows the insert order: name, then phone, then e-mail.
        assertEquals(Arrays.asList("Other User", "010-0000-0002", "other@example.com"), contacts.values);
    }

    /** The phone's contacts: keeps the name, phone and e-mail rows inserted. */
    private static class ContactsRecorder extends ContentProvider {
        /**
         * Filled in insert order and read by the test after the save.
         */
        final List<String> values = new ArrayList<>();
        private int rows;

        @Override
        public Uri insert(Uri uri, ContentValues row) {
            // the name's, phone's and e-mail's value column
            if (row.containsKey(ContactsContract.Data.DATA1)) {
                values.add(row.getAsString(ContactsContract.Data.DATA1));
            }
            // Pre-increment makes the first returned id 1, then 2 and 3, so each insert gets a
            // distinct URI.
            return ContentUris.withAppendedId(uri, ++rows);
        }

        @Override
        public boolean onCreate() {
            // Nothing to set up; true reports a successful create.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues row, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Logs in and opens the schedule, the third tab of the seeded menu. */
    private ActivityMain openSchedule() {
        ActivityMain main = driver.startLoggedIn();
        // Index 2 of the menu icons is the schedule tab in the seeded menu.
        main.findViewById(R.id.menuIconView2).performClick();
        // Sessions are waited for before dialogs, since the dialog may not have appeared yet when
        // the click returns.
        driver.waitUntil(() -> sessionTitles(main).size() > 0);
        waitForCalls();
        return main;
    }

    /** Opens another tab and the schedule again. */
    private void leaveAndReturn(ActivityMain main) {
        // Index 0 is another tab, so coming back rebuilds the schedule and resets its filters.
        main.findViewById(R.id.menuIconView0).performClick();
        waitForCalls();
        main.findViewById(R.id.menuIconView2).performClick();
        driver.waitUntil(() -> sessionTitles(main).size() > 0);
        waitForCalls();
    }

    /** Logs in and opens a module from the menu tab by its title. */
    private ActivityMain openMenuModule(String title) {
        ActivityMain main = driver.startLoggedIn();
        waitForCalls();
        clickText(showMenu(main), title);
        return main;
    }

    /** Opens the menu tab; returns its list of modules. */
    private View showMenu(ActivityMain main) {
        main.findViewById(R.id.menuIconView4).performClick();
        // The layout exists only once the menu tab has been built.
        driver.waitUntil(() -> main.findViewById(R.id.menuSubMenuListLayout) != null);
        waitForCalls();
        return main.findViewById(R.id.menuSubMenuListLayout);
    }

    /**
     * Opens a screen whose request is held until the activity has turned (it opens again on its
     * first tab); returns the held request.
     */
    private List<Runnable> turnWhileLoading(ActivityMain main, Runnable open) {
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is queued into held instead of being run, so the request stays held until
        // answer runs it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        open.run();
        // Clearing the override once one task is held lets the recreated activity's own loads run
        // normally.
        driver.waitUntil(() -> !held.isEmpty());
        ShadowPausedAsyncTask.overrideExecutor(null);
        main.recreate();
        // recreate finishes asynchronously; the wait ends once a different activity is on top.
        driver.waitUntil(() -> driver.top() != main);
        waitForCalls();
        return held;
    }

    /**
     * Sends the held requests; the app runs a while to take the answers (a refused connection
     * fails at once).
     */
    private void answer(List<Runnable> held) {
        held.forEach(Runnable::run);
        // A fixed second of wall-clock time is waited instead of a condition, since the answers go
        // to screens no longer shown.
        long until = System.currentTimeMillis() + 1000;
        driver.waitUntil(() -> System.currentTimeMillis() > until);
    }

    /** Runs the app until no server call shows its loading dialog. */
    private void waitForCalls() {
        driver.waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Also true when no dialog has ever been shown, as null fails the instanceof check.
            return !(dialog instanceof LoadingProgressDialog) || !dialog.isShowing();
        });
    }

    private List<String> sessionTitles(Activity main) {
        List<String> titles = new ArrayList<>();
        ViewGroup rows = main.findViewById(R.id.scheduleListLayout);
        // With the no-item image visible, any leftover rows are ignored and the list counts as
        // empty.
        if (rows == null || main.findViewById(R.id.scheduleNoItemImgView).getVisibility() == View.VISIBLE) {
            return titles;
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            CharSequence title = ((TextView) rows.getChildAt(i).findViewById(R.id.scheduleTitleTxtView)).getText();
            // Rows with an empty title are skipped.
            if (title.length() > 0) {
                titles.add(title.toString());
            }
        }
        return titles;
    }

    private void showMySessions(Activity main, boolean mine) {
        main.findViewById(mine ? R.id.scheduleMyListTypeTxtView : R.id.scheduleAllListTypeTxtView).performClick();
    }

    private void toggleMine(Activity main, String title) {
        ViewGroup rows = main.findViewById(R.id.scheduleListLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // contentEquals compares against the TextView's CharSequence without needing toString.
            if (title.contentEquals(((TextView) row.findViewById(R.id.scheduleTitleTxtView)).getText())) {
                row.findViewById(R.id.scheduleCheckImgView).performClick();
                // Waits for the toggle's server call, so isMine can read the result straight away.
                waitForCalls();
                return;
            }
        }
        // Fails the test rather than silently clicking nothing.
        throw new AssertionError("no session " + title);
    }

    private boolean isMine(String sessionId) {
        return ServerState.contains(driver.server.state().find("schedules", "_id", sessionId).getAsJsonArray("userIds"), "user-test");
    }

    /** Opens the schedule filter, toggles the named rows and confirms. */
    private void filterSchedule(ActivityMain main, String... names) {
        main.findViewById(R.id.scheduleFilterTxtView).performClick();
        ActivityScheduleFilter filter = driver.waitFor(ActivityScheduleFilter.class);
        checkFilterRows(filter, names);
        filter.findViewById(R.id.scheduleFilterConfirmTxtView).performClick();
        driver.waitFor(ActivityMain.class);
    }

    private void checkFilterRows(Activity filter, String... names) {
        ListView rows = filter.findViewById(R.id.scheduleFilterLocListView);
        for (String name : names) {
            boolean found = false;
            // Every non-title row with the name is clicked, not just the first; found only asserts
            // that at least one was.
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                ScheduleFilterInfo info = (ScheduleFilterInfo) rows.getAdapter().getItem(i);
                if (!info.isTitle() && name.equals(info.getName())) {
                    // A fresh row view from the adapter is passed with the position as both
                    // position and id.
                    rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                    found = true;
                }
            }
            assertTrue("no filter row " + name, found);
        }
    }

    private JsonObject artist(String id) {
        return driver.server.state().find("artists", "_id", id);
    }

    /** The recycler view's row at the adapter position, laid out. */
    private View row(RecyclerView list, int position) {
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its holders; a
        // position outside that area gives no holder and null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The names of the list's item rows (rows after the header). */
    private List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView name = row == null ? null : row.findViewById(R.id.participantNameTxtView);
            // Rows that are not laid out or have an empty name are left out.
            if (name != null && name.getText().length() > 0) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The row's second line (a participant's e-mail, an entry's location). */
    private String secondLine(RecyclerView list, int position) {
        // position is an adapter position, so 1 is the first item after the header.
        return ((TextView) row(list, position).findViewById(R.id.participantCompanyTxtView)).getText().toString();
    }

    /** Counts the list's refreshes from now on. */
    private static int[] countRefreshes(RecyclerView list) {
        // A one-element array lets the anonymous observer increment a value the caller can read
        // later through refreshes[0].
        int[] refreshes = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only whole-list changes are counted, not item-range notifications.
                refreshes[0]++;
            }
        });
        return refreshes;
    }

    private void clickRow(RecyclerView list, String name) {
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.participantNameTxtView)).getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void toggleFavourite(RecyclerView list, String name) {
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.participantNameTxtView)).getText())) {
                row.findViewById(R.id.participantFavoriteTxtView).performClick();
                waitForCalls();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Clicks the view showing the text, or its nearest ancestor that listens for clicks. */
    private void clickText(Activity activity, String text) {
        // Searches the whole window, dialogs of the activity excluded.
        clickText(activity.getWindow().getDecorView(), text);
    }

    private void clickText(View root, String text) {
        clickTextNow(root, text);
        // clickTextNow skips this wait; turnWhileLoading uses it because the held request would
        // keep the dialog showing.
        waitForCalls();
    }

    private void clickTextNow(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + "; texts " + driver.texts());
        }
        // Climbs to the nearest ancestor with a click listener, stopping at the root if none has
        // one.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        // Hidden and gone subtrees are skipped, so text not shown is never clicked.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Depth-first, the first exact match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Checks the operator-driven live screens (card sections, votes, video, web page, quiz and quiz
 * results) and the clock sync service. The driver's server sends events to the app's socket room,
 * and the tests watch which activities open and what they show. setUp registers lifecycle
 * callbacks that record the class of every created and destroyed activity in order, and count and
 * the destroyed checks read those lists. The card screen schedules colours by absolute start
 * times, so paced moves the main looper forward by real elapsed time. play samples the card
 * background at each step to record colour changes and when they appeared.
 */
package com.cytavio.event.iffestival;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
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
import com.cytavio.event.iffestival.RestAPI.Model.VOVCardSectionInfo;
import com.cytavio.event.iffestival.Util.SettingSocket;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.concurrent.atomic.AtomicInteger;

import io.socket.client.Socket;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The operator's live screens (issue "Jobs: live control screens (VOV) and time sync"), from the
 * app's start as the seed user, with the operator's part played through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveControlTest {
    /**
     * The app's socket joins this room. start waits until a client is in it, so operator events
     * are not sent to an empty room.
     */
    private static final String ROOM = "com.cytavio.event.iffestival";
    /**
     * The seeded card-wave colours for seat A:1:1. The first and third entries are equal but never
     * adjacent, so play records all three.
     */
    private static final List<String> SEAT_A11_WAVE = Arrays.asList("#29335C", "#F3A712", "#29335C");

    /**
     * Created fresh in setUp for each test.
     */
    private AppDriver driver;
    private Application application;
    // Every activity the app created, in order.
    private final List<Class<?>> created = new ArrayList<>();
    /**
     * Destroyed activity classes, in the order they were destroyed. The torch and unknown-section
     * tests read this with contains and frequency.
     */
    private final List<Class<?>> destroyed = new ArrayList<>();

    @Before
    public void setUp() {
        driver = new AppDriver();
        application = RuntimeEnvironment.getApplication();
        // Registered on the application, so every activity the app creates in this test is
        // recorded, including the ones opened by operator events.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                created.add(activity.getClass());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                destroyed.add(activity.getClass());
            }
        });
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void cardSectionReadyFetchesTheColoursOfMySeat() {
        start();
        driver.waitUntil(() -> colours("card-wave") != null && colours("card-flag") != null);
        // the seat is chosen after the event loaded, as the seat screen keeps it
        preferences().edit().putString("event-festival" + "seat", "A:1:1").commit();
        operator("showCardSectionReady");
        driver.waitFor(ActivityVovCardReady.class);
        // Both card sections must change to this seat's colours, not only the one the screen
        // plays.
        driver.waitUntil(() -> SEAT_A11_WAVE.equals(colours("card-wave")) && Arrays.asList("#2E86AB", "#F3A712").equals(colours("card-flag")));
    }

    @Test
    public void cardSectionPlaysMySeatColoursFromTheStartTimeAndAnUnknownOneAlerts() {
        startInSeat("A:1:1");
        driver.waitUntil(() -> SEAT_A11_WAVE.equals(colours("card-wave")));
        // Starts 2.5 s ahead with a 200 ms interval, so the first colour must appear no earlier
        // than the start time.
        long startTime = System.currentTimeMillis() + 2500;
        startCardSection("card-wave", startTime, 200);
        List<Long> shownAt = new ArrayList<>();
        assertEquals(SEAT_A11_WAVE, play(driver.waitFor(ActivityVovCardSection.class), shownAt));
        assertTrue(shownAt.get(0) >= startTime);

        // joined late: the colours still left show on the boundaries that every seat shares
        startTime = System.currentTimeMillis() - 2050;
        startCardSection("card-wave", startTime, 2000);
        shownAt.clear();
        assertEquals(SEAT_A11_WAVE.subList(2, 3), play(driver.waitFor(ActivityVovCardSection.class), shownAt));
        assertEquals(4000, shownAt.get(0) - startTime, 400);

        // An id with no loaded colours shows the load-failure alert, and confirming it returns to
        // the main screen.
        startCardSection("card-unknown", System.currentTimeMillis(), 200);
        driver.waitFor(ActivityVovCardSection.class);
        driver.waitUntil(() -> driver.showsText(application.getString(R.string.card_section_load_color_fail)));
        confirmDialog();
        driver.waitFor(ActivityMain.class);
    }

    @Test
    public void flashCardSectionLightsTheTorchAndLeavingTheScreenPutsItOutUntilTheReturn() throws Exception {
        CameraManager cameras = application.getSystemService(CameraManager.class);
        // Adds camera "0" and switches its torch off, so the first lit torch comes from the card
        // screen.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameras.setTorchMode("0", false);
        startInSeat("A:1:1");
        driver.waitUntil(() -> SEAT_A11_WAVE.equals(colours("card-wave")));
        startCardSection("card-wave", System.currentTimeMillis() + 1500, 2000, "flash");
        driver.waitFor(ActivityVovCardSection.class);
        // Flash mode lights the torch instead of painting colours. The looper keeps pace with real
        // time until the torch comes on.
        paced(() -> shadowOf(cameras).getTorchMode("0"));

        // away while the next colours are due: the torch stays out
        driver.leaveAndReturn(() -> {
            assertFalse(shadowOf(cameras).getTorchMode("0"));
            // Even with the looper moved 4000 ms, two intervals, the torch stays off while the
            // screen is away.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
            assertFalse(shadowOf(cameras).getTorchMode("0"));
        });
        // back, the sequence goes on by the clock, lights the torch again and closes at its end
        boolean[] lit = {false};
        // |= does not short-circuit, so every step reads the torch. Once the torch has been seen
        // lit, the flag stays true until the main screen is back on top.
        paced(() -> (lit[0] |= shadowOf(cameras).getTorchMode("0")) && driver.top() instanceof ActivityMain);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        // The sequence closes by itself at its end, destroying the card screen.
        assertTrue(destroyed.contains(ActivityVovCardSection.class));
    }

    @Test
    public void flashCardSectionBeforeAndroid6LightsTheCameraTorchAndAnUnknownOneClosesOnConfirm() {
        startInSeat("A:1:1");
        driver.waitUntil(() -> SEAT_A11_WAVE.equals(colours("card-wave")));
        // The real SDK level is saved, and the finally block restores it. The static field is
        // shared by every test in the JVM.
        int sdk = Build.VERSION.SDK_INT;
        // Reporting API 22 makes the screen use the old Camera API, which Robolectric shadows.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            startCardSection("card-wave", System.currentTimeMillis() + 1500, 500, "flash");
            ActivityVovCardSection screen = driver.waitFor(ActivityVovCardSection.class);
            // the screen's camera stands for the device's torch
            Camera camera = ReflectionHelpers.getField(screen, "camera");
            // Stops when preview runs or when the short sequence has already closed and returned
            // to main.
            paced(() -> shadowOf(camera).isPreviewing() || driver.top() instanceof ActivityMain);
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
            play(screen, new ArrayList<>());
            // Playing until the screen closes must release the camera.
            assertTrue(shadowOf(camera).isReleased());

            startCardSection("card-unknown", System.currentTimeMillis(), 200, "flash");
            driver.waitFor(ActivityVovCardSection.class);
            driver.waitUntil(() -> driver.showsText(application.getString(R.string.card_section_load_color_fail)));
            confirmDialog();
            driver.waitFor(ActivityMain.class);
            // Two card screens were destroyed: the one that played and the unknown one closed on
            // confirm.
            assertEquals(2, Collections.frequency(destroyed, ActivityVovCardSection.class));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void voteCountsOneVotePerUserAndAFinishedVoteDoesNotOpenAgain() {
        start();
        operator("startVote", "voteId", "vote-1");
        vote(1);
        driver.waitUntil(() -> driver.showsText(application.getString(R.string.vov_vote_success)));
        // Choosing row 1 stores "2" as the test user's answer in this seed.
        assertEquals("2", voteAnswers().get("user-test").getAsString());
        confirmDialog();
        driver.waitFor(ActivityMain.class);

        // the same vote again does not open; the URL after it does
        operator("startVote", "voteId", "vote-1");
        // The URL event comes after the repeated vote, so once its screen opens, the app has
        // already handled the vote event and opened nothing.
        operator("startUrl", "url", driver.server.getServerUrl() + "/pages/website");
        driver.waitFor(ActivityVovURL.class).findViewById(R.id.vovUrlCloseView).performClick();
        driver.waitFor(ActivityMain.class);
        // Counts creations, so a vote screen opened and closed in between would still show up
        // here.
        assertEquals(1, count(ActivityVovVote.class));

        // with the app's data cleared the vote opens again, but the server counts one vote per user
        preferences().edit().remove("completedVoteId").commit();
        operator("startVote", "voteId", "vote-1");
        vote(0);
        driver.waitUntil(() -> driver.showsText(application.getString(R.string.vov_vote_already)));
        // The server's answers still hold a single entry, with the first choice, although row 0
        // was sent.
        assertEquals(1, voteAnswers().size());
        assertEquals("2", voteAnswers().get("user-test").getAsString());
    }

    @Test
    public void videoAndUrlOpenWithTheirAddress() {
        start();
        // A watch link with the video in its v parameter and a start time in t.
        operator("startVideo", "url", "https://www.youtube.com/watch?v=trailer1&t=10");
        ActivityVovVideoView video = driver.waitFor(ActivityVovVideoView.class);
        // getLastLoadData returns the HTML the screen passed to loadData.
        String html = shadowOf((WebView) video.findViewById(R.id.videoWebView)).getLastLoadData().data;
        assertTrue(html, html.contains("youtube.com/embed/trailer1?"));
        // the page is read as a URL, which a '#' would end before the video
        assertTrue(html, !html.contains("#") && Uri.decode(html).contains("background-color: #000000; width: 100%"));
        video.findViewById(R.id.vovVideoCloseView).performClick();
        driver.waitFor(ActivityMain.class);

        // embed and shared short links
        for (String link : Arrays.asList("https://www.youtube.com/embed/trailer2", "https://youtube.com/shorts/trailer2?feature=share")) {
            operator("startVideo", "url", link);
            video = driver.waitFor(ActivityVovVideoView.class);
            html = shadowOf((WebView) video.findViewById(R.id.videoWebView)).getLastLoadData().data;
            assertTrue(html, html.contains("youtube.com/embed/trailer2?"));
            video.findViewById(R.id.vovVideoCloseView).performClick();
            driver.waitFor(ActivityMain.class);
        }

        String page = driver.server.getServerUrl() + "/pages/website";
        operator("startUrl", "url", page);
        ActivityVovURL url = driver.waitFor(ActivityVovURL.class);
        // The web page screen loads the address as given, unchanged.
        assertEquals(page, shadowOf((WebView) url.findViewById(R.id.endWebView)).getLastLoadedUrl());
    }

    @Test
    public void quizIsAnsweredThenWaitsAndShowsItsResultAndTheSessionSurvivors() {
        start();
        operator("startQuiz", "quizId", "quiz-1");
        ActivityVovQuiz quiz = driver.waitFor(ActivityVovQuiz.class);
        LinearLayout choices = quiz.findViewById(R.id.vovQuizChoicesLayout);
        // The quiz fills in its choices after opening. Two child views mean both have loaded.
        driver.waitUntil(() -> choices.getChildCount() == 2);
        assertTrue(driver.showsText("Which year was the first festival?"));
        choices.getChildAt(0).performClick();
        quiz.findViewById(R.id.vovQuizConfirmTxtView).performClick();
        driver.waitUntil(() -> driver.showsText(application.getString(R.string.vov_quiz_select_success)));
        confirmDialog();
        JsonObject answers = driver.server.state().find("quizzes", "_id", "quiz-1").getAsJsonObject("answers");
        // Three answers: the test user's plus two already in the seed. The first choice is stored
        // as "choice-1".
        assertEquals(3, answers.size());
        assertEquals("choice-1", answers.get("user-test").getAsString());

        operator("endQuiz", "quizId", "quiz-1");
        // Ending the quiz moves to the waiting screen until a result arrives.
        driver.waitFor(ActivityVovQuizWait.class);

        operator("resultQuiz", "quizId", "quiz-1");
        ActivityVovQuizResult result = driver.waitFor(ActivityVovQuizResult.class);
        LinearLayout counts = result.findViewById(R.id.vovQuizChoicesLayout);
        driver.waitUntil(() -> counts.getChildCount() == 2);
        // Each row reads its number and label, then its vote count: 2 for the first choice and 1
        // for the second.
        assertEquals(Arrays.asList("1.  2004", "2"), textsIn(counts.getChildAt(0)));
        assertEquals(Arrays.asList("2.  2010", "1"), textsIn(counts.getChildAt(1)));
        // the wrong choice's bar is its share of the row: 1 of 3 users
        View row = counts.getChildAt(1);
        // A bar for 1 of 3 users is a third of the row, with a tolerance of 1 pixel for integer
        // rounding. For example, a 1080 px row gives 360.
        assertEquals(row.getWidth() / 3, ((ViewGroup) row).getChildAt(0).getLayoutParams().width, 1);
        ImageView icon = result.findViewById(R.id.vovQuizResultIconImgView);
        // getCreatedFromResId tells which resource the icon was loaded from: the correct-answer
        // icon.
        assertEquals(R.drawable.vov_quiz_correct_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        operator("resultQuizSession", "sessionId", "quiz-session-1");
        ActivityVovQuizSResult session = driver.waitFor(ActivityVovQuizSResult.class);
        // 2 survivors of 3 users show as 66.7 %.
        driver.waitUntil(() -> driver.showsText("66.7 %"));
        assertEquals("3", ((TextView) session.findViewById(R.id.vovQuizSResultAllCountTxtView)).getText().toString());
        assertEquals("2", ((TextView) session.findViewById(R.id.vovQuizSResultAliveCountTxtView)).getText().toString());
        RecyclerView survivors = session.findViewById(R.id.vovQuizSResultRecyclerView);
        // A RecyclerView creates rows only after measure and layout, so it is given an exact 1080
        // by 1920 size here.
        survivors.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        survivors.layout(0, 0, 1080, 1920);
        assertEquals(2, survivors.getAdapter().getItemCount());
        assertTrue(textsIn(survivors).containsAll(Arrays.asList("Other User", "Test User")));
        // a row that showed the first-ranked survivor, shown again for the next, drops the first-rank icon
        RecyclerView.ViewHolder holder = survivors.getAdapter().createViewHolder(survivors, 0);
        TextView name = holder.itemView.findViewById(R.id.quizUserItemNameTxtView);
        survivors.getAdapter().bindViewHolder(holder, 0);
        // Index 2 of getCompoundDrawables is the right-hand drawable. Binding position 0 sets it.
        assertNotNull(name.getCompoundDrawables()[2]);
        // Rebinding the same holder for position 1 must clear the icon, or a reused row would keep
        // it.
        survivors.getAdapter().bindViewHolder(holder, 1);
        assertNull(name.getCompoundDrawables()[2]);
        // one result screen for one result
        assertEquals(1, count(ActivityVovQuizResult.class));
    }

    @Test
    public void endVovClosesALiveScreenAndAPausedScreenCatchesUpOnResume() {
        start();
        operator("startUrl", "url", driver.server.getServerUrl() + "/pages/website");
        driver.waitFor(ActivityVovURL.class);
        // endVov closes the open web page screen and returns to main.
        operator("endVov");
        driver.waitFor(ActivityMain.class);

        // a vote started while the main screen was paused opens when it resumes
        driver.leaveAndReturn(() -> {
            // Empties Robolectric's queue of started activities, so the peek below sees only
            // starts from this step.
            while (shadowOf(application).getNextStartedActivity() != null) {
                // forget the screens started before
            }
            CountDownLatch arrived = new CountDownLatch(1);
            // once registers a one-time listener on the app's socket. The latch releases when the
            // event reaches the app.
            socket().once("startVote", args -> arrived.countDown());
            operator("startVote", "voteId", "vote-1");
            await(arrived);
            // Nothing starts while paused, though the event arrived.
            assertNull(shadowOf(application).peekNextStartedActivity());
        });
        driver.waitFor(ActivityVovVote.class);

        // the live job ended while the device was offline: on resume the idle status closes it
        driver.leaveAndReturn(() -> {
            Socket offline = socket();
            // Disconnects, then spins for up to 5 s until the socket reports disconnected and the
            // server's room is empty, so the endVov sent next cannot reach the app.
            offline.disconnect();
            long end = System.currentTimeMillis() + 5000;
            while ((offline.connected() || driver.server.clientsInRoom(ROOM) > 0) && System.currentTimeMillis() < end) {
                Thread.yield();
            }
            operator("endVov");
        });
        // On return the app learns the idle status and closes the vote screen.
        driver.waitFor(ActivityMain.class);
    }

    @Test
    public void timeSyncMeasuresTheOffsetAndTheCardSectionStartsByTheControlServersClock() throws InterruptedException {
        long serverClockAhead = -60000;
        // setClockOffset gets -60000 ms, so the server's clock reads a minute behind this
        // machine's.
        driver.server.setClockOffset(serverClockAhead);
        start();
        driver.waitUntil(() -> colours("card-wave") != null);
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(TimeSyncService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them. The service is built from the
        // recorded intent and started with flags 0 and start id 1.
        ServiceController<TimeSyncService> timeSync = Robolectric.buildService(TimeSyncService.class, started).create().startCommand(0, 1);
        // Converges once getOffset is within 1000 ms of +60000. For example, 60000 + -60000 = 0.
        driver.waitUntil(() -> Math.abs(SettingModule.getInstance().getOffset() + serverClockAhead) < 1000);

        // the start time is the control server's: 2.5 s from now there, a minute ago here
        startCardSection("card-wave", System.currentTimeMillis() + serverClockAhead + 2500, 200);
        // Starting 2.5 s from now by the server's clock, the card plays its two colours in full,
        // not as if already late.
        assertEquals(Arrays.asList("#FFFFFF", "#1B2A49"), play(driver.waitFor(ActivityVovCardSection.class), new ArrayList<>()));

        // the service stopped, no more sync requests go out (one sent just before may be answered)
        timeSync.destroy();
        AtomicInteger replies = new AtomicInteger();
        socket().on("ntp:server_sync", args -> replies.incrementAndGet());
        // Waits 1.5 s, then resets the counter to drop a reply to a request sent before destroy.
        // The next 2.5 s must bring no replies.
        Thread.sleep(1500);
        replies.set(0);
        Thread.sleep(2500);
        assertEquals(0, replies.get());
    }

    private void start() {
        driver.startLoggedIn();
        // Operator events are sent to the room, so this waits for the app's socket to join before
        // any test sends one.
        driver.waitUntil(() -> driver.server.clientsInRoom(ROOM) > 0);
    }

    // The seat as the seat screen keeps it for the event, chosen before the event loads.
    private void startInSeat(String seat) {
        // commit writes synchronously, so the seat is in place before start loads the event.
        preferences().edit().putString("event-festival" + "seat", seat).commit();
        start();
    }

    private void operator(String event, String... namesAndValues) {
        JsonObject fields = new JsonObject();
        // Arguments alternate name and value. An odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        driver.server.operator(ROOM, event, fields);
    }

    private void startCardSection(String cardSectionId, long startTime, int interval) {
        // Defaults to colour mode, in which the card background shows each colour.
        startCardSection(cardSectionId, startTime, interval, "color");
    }

    private void startCardSection(String cardSectionId, long startTime, int interval, String cardMode) {
        // Formats the start in UTC with milliseconds and a numeric zone, for example ending ":123
        // +0000". The delay is 0 and the interval is a number in milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS Z");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject fields = new JsonObject();
        fields.addProperty("cardSectionId", cardSectionId);
        fields.addProperty("startTime", format.format(new Date(startTime)));
        fields.addProperty("delay", "0");
        fields.addProperty("cardMode", cardMode);
        fields.addProperty("interval", interval);
        driver.server.operator(ROOM, "startCardSection", fields);
    }

    /**
     * The colours the card section shows until it closes, and when each first showed; the main
     * looper's clock keeps pace with the wall clock, as on a device.
     */
    private List<String> play(ActivityVovCardSection screen, List<Long> shownAt) {
        View card = screen.findViewById(R.id.cardSectionLayoutView);
        // The starting background is not counted as a shown colour. A colour equal to it is never
        // recorded.
        int before = ((ColorDrawable) card.getBackground()).getColor();
        List<String> shown = new ArrayList<>();
        paced(() -> {
            int colour = ((ColorDrawable) card.getBackground()).getColor();
            // Keeps the low 24 bits as six uppercase hex digits. For example, 0xFF29335C gives
            // "#29335C".
            String name = String.format("#%06X", colour & 0xFFFFFF);
            // A colour is recorded only when it changes, so a colour kept across several steps
            // counts once.
            if (colour != before && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(name))) {
                shown.add(name);
                shownAt.add(System.currentTimeMillis());
            }
            // The sequence is over when the card screen has closed and main is on top.
            return driver.top() instanceof ActivityMain;
        });
        return shown;
    }

    /** Runs the app until done, the main looper's clock keeping pace with the wall clock. */
    private void paced(BooleanSupplier done) {
        long[] lastIdle = {System.currentTimeMillis()};
        driver.waitUntil(() -> {
            long now = System.currentTimeMillis();
            // Moves the looper by the wall time elapsed since the last check, so messages
            // scheduled for absolute times run when they would on a device.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(now - lastIdle[0]));
            lastIdle[0] = now;
            return done.getAsBoolean();
        });
    }

    private List<String> colours(String cardSectionId) {
        VOVCardSectionInfo info = SettingModule.getInstance().getCardSectionMap().get(cardSectionId);
        // null until the event's card sections include this id, which lets waits poll for loading.
        return info == null ? null : info.getColorList();
    }

    private void vote(int row) {
        ActivityVovVote vote = driver.waitFor(ActivityVovVote.class);
        ListView choices = vote.findViewById(R.id.voteListView);
        // The vote shows three choices once loaded.
        driver.waitUntil(() -> choices.getAdapter().getCount() == 3);
        assertTrue(driver.showsText("Audience award"));
        // Passes the row view that getView built for the clicked position.
        choices.performItemClick(choices.getAdapter().getView(row, null, choices), row, row);
        vote.findViewById(R.id.voteSendTxtView).performClick();
    }

    private JsonObject voteAnswers() {
        // Answers are keyed by user id, with the chosen value as a string.
        return driver.server.state().find("votes", "_id", "vote-1").getAsJsonObject("answers");
    }

    private void confirmDialog() {
        // Taps confirm on the latest alert dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertConfirmView).performClick();
    }

    private int count(Class<?> type) {
        int count = 0;
        for (Class<?> each : created) {
            // Counts only exact class matches in the created list, in creation order.
            count += each == type ? 1 : 0;
        }
        return count;
    }

    private Socket socket() {
        // The socket the app itself uses, so tests can listen on it or disconnect it.
        return SettingSocket.getInstance(application).getSocket();
    }

    private static void await(CountDownLatch latch) {
        try {
            // Fails the test if the latch is not released within 5 s. An interrupt is rethrown
            // unchecked.
            assertTrue(latch.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private android.content.SharedPreferences preferences() {
        // The app's own preferences file, named by its preference_name string.
        return application.getSharedPreferences(application.getString(R.string.preference_name), Context.MODE_PRIVATE);
    }

    /**
     * Collects the text of every TextView, depth first in child order, including the view itself.
     */
    private static List<String> textsIn(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsIn(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

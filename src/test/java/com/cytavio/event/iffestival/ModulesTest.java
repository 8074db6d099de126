/*
 * Drives the festival app's menu modules end to end under Robolectric, each test starting the app
 * logged in through the shared AppDriver and its embedded server. Tests edit the server's tables
 * before start-up where the screen needs other data. They then tap through the menu tab, wait on
 * the driver, and check both what the screens show and what the server stored. The private helpers
 * turn the taps the tests need into single calls, and each assumes the main activity is on top
 * when called. The driver is stopped after every test, so no state carries over.
 */
package com.cytavio.event.iffestival;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
import com.cytavio.event.iffestival.Module.Activity.ActivityImage;
import com.cytavio.event.iffestival.Module.Activity.ActivityPopupNotice;
import com.cytavio.event.iffestival.Module.Activity.ActivityScheduleFilter;
import com.cytavio.event.iffestival.Module.Activity.ActivityURL;
import com.cytavio.event.iffestival.Module.Activity.ActivityVideoView;
import com.cytavio.event.iffestival.Module.Fragment.FragmentMenu;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import eventserver.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu's modules (issue 12), each from the app's start as the seed user.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    /**
     * One driver per test instance; JUnit makes a fresh instance for each test, so every test gets
     * its own app and server state.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        // Stops the driver after each test, whether it passed or failed.
        driver.stop();
    }

    @Test
    public void noticesNewestFirstAndTapOpensThePopup() {
        // Sets the notice's body before the app starts, so the list and popup read the edited
        // text; the body holds two addresses that each contain a second address in their query.
        driver.server.state().find("notices", "_id", "notice-1").addProperty("text", "Gates open at 09:00 every day."
                + " Map: https://example.com/go?to=http://example.org or www.example.net/?r=www.example.com");
        ActivityMain main = driver.startLoggedIn();
        main.findViewById(R.id.menuIconView3).performClick();
        // The notices tab builds its list only once the server answers, so the wait needs both the
        // view and all three rows.
        driver.waitUntil(() -> main.findViewById(R.id.noticeListView) != null
                && ((ListView) main.findViewById(R.id.noticeListView)).getAdapter().getCount() == 3);
        ListView list = main.findViewById(R.id.noticeListView);
        assertEquals("Rain plan", rowText(list, 1, R.id.noticeTitleTxtView));
        assertEquals("Welcome", rowText(list, 2, R.id.noticeTitleTxtView));

        // Taps row 2, the row whose title is checked as "Welcome" above, and the popup must then
        // show that notice.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ActivityPopupNotice popup = driver.waitFor(ActivityPopupNotice.class);
        assertTrue(driver.showsText("Welcome"));
        assertTrue(driver.showsText("Gates open at 09:00 every day."));
        // a link whose query holds another address is one link
        Spanned body = (Spanned) ((TextView) popup.findViewById(R.id.popupNoticeTextView)).getText();
        URLSpan[] links = body.getSpans(0, body.length(), URLSpan.class);
        // Two spans, not four, shows each address was linked whole, inner address included.
        assertEquals(2, links.length);
        assertEquals("https://example.com/go?to=http://example.org", body.subSequence(body.getSpanStart(links[0]), body.getSpanEnd(links[0])).toString());
        assertEquals("www.example.net/?r=www.example.com", body.subSequence(body.getSpanStart(links[1]), body.getSpanEnd(links[1])).toString());
        // The notice's image must come from the server rather than from an app resource.
        waitForServedImage(popup.findViewById(R.id.popupNoticeImgView));
    }

    @Test
    public void rankingShowsMembersByPointsMyRankAndThePointRules() {
        ActivityMain main = driver.startLoggedIn();
        openFromMenu(main, "Ranking");
        // The own-rank line is filled only after the ranking answer arrives, so it is the wait's
        // signal; 30 points puts the user second.
        driver.waitUntil(() -> "2 place".equals(text(main, R.id.rankingMyRankTxtView)));
        assertEquals("Test User", text(main, R.id.rankingMyNameTxtView));
        assertEquals("30 points", text(main, R.id.rakingMyPointTxtView));
        RecyclerView ranking = main.findViewById(R.id.rankingRecyclerView);
        List<String> names = new ArrayList<>();
        // Position 0 is the header row (it holds the point-rules link used below), so member rows
        // start at 1.
        for (int position = 1; position < ranking.getAdapter().getItemCount(); position++) {
            names.add(((TextView) holderView(ranking, position).findViewById(R.id.rankingItemNameTxtView)).getText().toString());
        }
        // Members come highest points first, with the test user between the other two.
        assertEquals(List.of("Other User", "Test User", "Third User"), names);

        holderView(ranking, 0).findViewById(R.id.rankingHowToPointTxtView).performClick();
        // The point rules open in a dialog, found through Robolectric's record of the latest one.
        driver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView rules = ShadowDialog.getLatestDialog().findViewById(R.id.pointDialogListView);
        assertEquals(5, rules.getAdapter().getCount());
        assertEquals("+10", rowText(rules, 0, R.id.pointNumTxtView));
        assertEquals("Upload a post to the timeline", rowText(rules, 0, R.id.pointDescTxtView));
    }

    @Test
    public void luckyDrawShowsMyNumber() {
        ActivityMain main = driver.startLoggedIn();
        openFromMenu(main, "Lucky draw");
        // The number is shown zero-padded to four digits.
        driver.waitUntil(() -> "0007".equals(text(main, R.id.luckyDrawNumTxtView)));
        assertTrue(driver.showsText("Winners are called on the main stage at 21:00."));
    }

    @Test
    public void messageIsSentAndStoredButAnEmptyOneIsNot() {
        ActivityMain main = driver.startLoggedIn();
        openFromMenu(main, "Message");
        EditText input = main.findViewById(R.id.messageEditTxtView);
        View send = main.findViewById(R.id.messageSendTxtView);
        // Whitespace only counts as empty, so the send button stays disabled.
        input.setText("   ");
        assertFalse(send.isEnabled());
        send.performClick();
        // A wait whose condition already holds; the table check after it shows that the tap on the
        // disabled button stored nothing.
        driver.waitUntil(() -> true);
        assertEquals(0, driver.server.state().table("messages").size());

        input.setText("Where is Hall B?");
        assertTrue(send.isEnabled());
        send.performClick();
        // Sending is confirmed only by this message, which also marks that the server has stored
        // the row.
        driver.waitUntil(() -> driver.showsText("Your message has been sent."));
        JsonObject stored = driver.server.state().table("messages").get(0).getAsJsonObject();
        assertEquals("Where is Hall B?", ServerState.text(stored, "text"));
        assertEquals("user-test", ServerState.text(stored, "userId"));
        assertEquals("event-festival", ServerState.text(stored, "eventId"));
        // The input is cleared after a successful send.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void textPageWithItsLinksAndImagePage() {
        ActivityMain main = driver.startLoggedIn();
        openFromMenu(main, "About");
        assertEquals("About the festival", text(main, R.id.homeHeadTxtView));
        TextView body = main.findViewById(R.id.homeBodyTxtView);
        // startsWith because the body goes on past its first sentence into the linked text.
        assertTrue(body.getText().toString().startsWith("Three days of films, talks and music by the river."));
        // each link opens in the app's own ActivityURL, with its own address
        URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.getText().length(), URLSpan.class);
        assertEquals(2, links.length);
        // The first link is relative and resolves against the server's address.
        assertEquals(driver.server.getServerUrl() + "/pages/website", openedLink(links[0], body));
        assertEquals("http://www.example.com/plan", openedLink(links[1], body));

        openFromMenu(main, "Site map");
        assertEquals("Site map", text(main, R.id.headerHeadTxtView));
        // The site map is a page with an image served by the server.
        waitForServedImage(main.findViewById(R.id.dStringImageView));
    }

    @Test
    public void webPagesLoadWithMyToken() {
        ActivityMain main = driver.startLoggedIn();
        String token = ContainEventsInfo.getInstance().getToken(main);
        // The token the app keeps must be a live session for the test user on the server.
        assertEquals("user-test", ServerState.text(driver.server.state().session(token), "userId"));
        String server = driver.server.getServerUrl();

        openFromMenu(main, "Website");
        // Web modules append the session token as a query parameter to their page address.
        assertEquals(server + "/pages/website?token=" + token, loadedUrl(main));
        openFromMenu(main, "Board");
        assertEquals(server + "/pages/board?token=" + token, loadedUrl(main));

        openFromMenu(main, "Code name");
        // The code-name page loads only after the server has created a code-name row for the user.
        driver.waitUntil(() -> loadedUrl(main) != null);
        JsonObject codeName = driver.server.state().table("codeNames").get(0).getAsJsonObject();
        assertEquals("user-test", ServerState.text(codeName, "userId"));
        // The code-name page carries the row's own token rather than the session token.
        assertEquals(server + "/pages/codename?codeNameToken=" + ServerState.text(codeName, "token"), loadedUrl(main));
    }

    @Test
    public void qrCodesScannedOrTypedAreLookedUp() {
        ActivityMain main = driver.startLoggedIn();
        openFromMenu(main, "QR codes");
        String server = driver.server.getServerUrl();

        // Tapping the QR image starts the scanner, which scan then answers.
        main.findViewById(R.id.qrImgView).performClick();
        scan("IMG001");
        ActivityImage image = driver.waitFor(ActivityImage.class);
        // An image code opens the image screen with the server address of that image.
        assertEquals(server + "/images/qr-prize.png", image.getIntent().getStringExtra("imageUrl"));
        waitForServedImage(image.findViewById(R.id.urlImgView));
        // Back returns to the main activity so the next code starts from there.
        image.findViewById(R.id.backBtnImgView).performClick();
        driver.waitFor(ActivityMain.class);

        typeCode(main, "WEB001");
        ActivityURL web = driver.waitFor(ActivityURL.class);
        // A web code opens the in-app web screen on the page stored for that code.
        assertEquals(server + "/pages/website", shadowOf((WebView) web.findViewById(R.id.urlWebView)).getLastLoadedUrl());
        web.findViewById(R.id.backBtnImgView).performClick();
        driver.waitFor(ActivityMain.class);

        // A points code is accepted once; the same code a second time is refused as used, and an
        // unknown code as wrong.
        typeCode(main, "PNT001");
        driver.waitUntil(() -> driver.showsText("Code accepted."));
        typeCode(main, "PNT001");
        driver.waitUntil(() -> driver.showsText("This code has already been used."));
        typeCode(main, "NOPE99");
        driver.waitUntil(() -> driver.showsText("Wrong code. Please check it and try again."));
    }

    @Test
    public void stampPageScansAStampAndReloads() {
        ActivityMain main = driver.startLoggedIn();
        openFromMenu(main, "Stamp tour");
        String token = ContainEventsInfo.getInstance().getToken(main);
        WebView page = main.findViewById(R.id.webView);
        // The stamp page loads with the session token.
        assertEquals(driver.server.getServerUrl() + "/pages/stamps?token=" + token, shadowOf(page).getLastLoadedUrl());

        // the page's "cytavio://open-qr-cam" link, as the WebView hands it over
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "cytavio://open-qr-cam"));
        // Returning true means the app took the link itself and started the scanner, which scan
        // answers here.
        scan("STAMP1");
        // After a stamp scan the page reloads exactly once.
        driver.waitUntil(() -> shadowOf(page).getReloadInvocations() == 1);
        JsonObject stamp = driver.server.state().find("stamps", "code", "STAMP1");
        // The server records the user against the scanned stamp.
        assertTrue(ServerState.contains(stamp.getAsJsonArray("userIds"), "user-test"));
    }

    @Test
    public void mapShowsTheEventsPointsAndOverlay() {
        ActivityMain main = driver.startLoggedIn();
        Fragment fragment = openFromMenu(main, "Map");
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.googleMapLayout)).getMapAsync(googleMap -> map[0] = googleMap);
        // The ground overlay is added last, once its image is loaded, so one overlay means the map
        // is fully set up.
        driver.waitUntil(() -> map[0] != null && map[0].getGroundOverlays().size() == 1);

        // The camera centres on the event's stored point at zoom 15.
        assertEquals(48.1, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(11.5, map[0].getCameraPosition().target.longitude, 1e-9);
        assertEquals(15f, map[0].getCameraPosition().zoom, 0);
        List<Marker> markers = map[0].getMarkers();
        assertEquals(2, markers.size());
        // Markers keep the order of the stored pin points.
        assertEquals("Main stage", markers.get(0).getTitle());
        assertEquals(48.101, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("Cinema tent", markers.get(1).getTitle());
        GroundOverlayOptions overlay = map[0].getGroundOverlays().get(0);
        // The overlay image must have loaded as a bitmap, and its bounds come from the stored
        // corners.
        assertNotNull(overlay.getImage().getBitmap());
        assertEquals(48.095, overlay.getBounds().southwest.latitude, 1e-9);
        assertEquals(11.505, overlay.getBounds().northeast.longitude, 1e-9);

        // Tapping a marker's info window opens that point's page in the web screen.
        map[0].clickInfoWindow(markers.get(0));
        ActivityURL page = driver.waitFor(ActivityURL.class);
        assertEquals(driver.server.getServerUrl() + "/pages/main-stage", shadowOf((WebView) page.findViewById(R.id.urlWebView)).getLastLoadedUrl());
    }

    @Test
    public void videosSearchFilterAndPlay() {
        // lengths: minutes:seconds under an hour, else hours:minutes:seconds
        driver.server.state().find("videos", "_id", "video-1").addProperty("playTime", "125");
        // 3605 seconds is 1 hour, 0 minutes, 5 seconds, so it shows as 1:00:05; 125 seconds is 2
        // minutes 5 seconds, shown as 2:05.
        driver.server.state().find("videos", "_id", "video-2").addProperty("playTime", "3605");
        ActivityMain main = driver.startLoggedIn();
        openFromMenu(main, "Videos");
        driver.waitUntil(() -> ((ListView) main.findViewById(R.id.vodListView)).getAdapter().getCount() == 2);
        ListView videos = main.findViewById(R.id.vodListView);
        assertEquals("Festival trailer", rowText(videos, 0, R.id.vodTitleTxtView));
        assertEquals("Length 2:05", rowText(videos, 0, R.id.vodTimeTxtView));
        assertEquals("Length 1:00:05", rowText(videos, 1, R.id.vodTimeTxtView));
        // The upload date is shown in year/month/day form.
        assertEquals("2024/09/01", rowText(videos, 0, R.id.vodDateTxtView));

        EditText search = main.findViewById(R.id.vodSearchEditView);
        // The search matches case-insensitively on the title, filters at once as the text changes,
        // and clearing it restores all rows.
        search.setText("making");
        assertEquals(1, videos.getAdapter().getCount());
        assertEquals("Talk: Making documentaries", rowText(videos, 0, R.id.vodTitleTxtView));
        search.setText("");
        assertEquals(2, videos.getAdapter().getCount());

        main.findViewById(R.id.vodFilterIconView).performClick();
        ActivityScheduleFilter filter = driver.waitFor(ActivityScheduleFilter.class);
        ListView types = filter.findViewById(R.id.scheduleFilterLocListView);
        // The video filter reuses the schedule filter screen, listing the video types; row 1 is
        // "Trailer".
        assertEquals("Trailer", rowText(types, 1, R.id.scheduleFilterTitleTxtView));
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        filter.findViewById(R.id.scheduleFilterConfirmTxtView).performClick();
        driver.waitFor(ActivityMain.class);
        // After confirming, the list keeps only videos of the chosen type.
        assertEquals(1, videos.getAdapter().getCount());
        assertEquals("Festival trailer", rowText(videos, 0, R.id.vodTitleTxtView));

        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        ActivityVideoView player = driver.waitFor(ActivityVideoView.class);
        // A trailer plays in the web view from its player address.
        assertEquals("https://player.vimeo.com/video/100000001?loop=1&title=0&byline=0",
                shadowOf((WebView) player.findViewById(R.id.videoWebView)).getLastLoadedUrl());
        // The player screen asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void urlScreenLoadsWebAddressesOnly() {
        driver.startLoggedIn();
        // An https address is loaded as given.
        assertEquals("https://www.example.com/plan", loadedByUrlScreen(new Intent().putExtra("url", "https://www.example.com/plan")));
        // A file address loads nothing, so the last loaded address stays null.
        assertNull(loadedByUrlScreen(new Intent().putExtra("url", "file:///sdcard/Download/plan.html")));
    }

    @Test
    public void videosRefreshedDropTheirFilterAndAYoutubeTalkPlays() throws ReflectiveOperationException {
        ActivityMain main = driver.startLoggedIn();
        openFromMenu(main, "Videos");
        ListView videos = main.findViewById(R.id.vodListView);
        driver.waitUntil(() -> videos.getAdapter().getCount() == 2);
        main.findViewById(R.id.vodFilterIconView).performClick();
        ActivityScheduleFilter filter = driver.waitFor(ActivityScheduleFilter.class);
        ListView types = filter.findViewById(R.id.scheduleFilterLocListView);
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        filter.findViewById(R.id.scheduleFilterConfirmTxtView).performClick();
        driver.waitFor(ActivityMain.class);
        // One row left confirms the type filter is active before the refresh.
        assertEquals(1, videos.getAdapter().getCount());

        // the refresh starts the filter afresh: the search covers all videos
        SwipeRefreshLayout refresh = main.findViewById(R.id.vodSwipeRefreshView);
        // The pull-to-refresh reloads the list from the server.
        driver.pullToRefresh(refresh);
        // Refreshing ends when the answer is in; then both videos must show again.
        driver.waitUntil(() -> !refresh.isRefreshing());
        assertEquals(2, videos.getAdapter().getCount());
        ((EditText) main.findViewById(R.id.vodSearchEditView)).setText("making");
        // "making" matches the talk, which plays through loaded HTML rather than a URL.
        assertEquals(1, videos.getAdapter().getCount());

        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        ActivityVideoView player = driver.waitFor(ActivityVideoView.class);
        // the WebView reads the page as a data URL, which ends at a '#'
        String page = shadowOf((WebView) player.findViewById(R.id.videoWebView)).getLastLoadData().data;
        // Cuts the page at its first '#', since the web view reads nothing past it; the iframe
        // must lie before that point.
        String read = page.contains("#") ? page.substring(0, page.indexOf('#')) : page;
        assertTrue(read, read.contains("<iframe src=\"http://www.youtube.com/embed/talk0000001?rel=0&modestbranding=0&autoplay=1\""));
    }

    @Test
    public void mapWithoutPinPointsShowsItsOverlay() {
        // Removes the map's pin-point string so the map has no markers to add.
        for (JsonElement row : driver.server.state().table("strings")) {
            if ("gmap".equals(ServerState.text(row.getAsJsonObject(), "field")) && "pinPoint".equals(ServerState.text(row.getAsJsonObject(), "name"))) {
                driver.server.state().table("strings").remove(row);
                // Stops right after the removal, since the loop's iterator would fail on its next
                // step once the array changed under it.
                break;
            }
        }
        ActivityMain main = driver.startLoggedIn();
        Fragment fragment = openFromMenu(main, "Map");
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.googleMapLayout)).getMapAsync(googleMap -> map[0] = googleMap);
        driver.waitUntil(() -> map[0] != null && map[0].getGroundOverlays().size() == 1);
        // With no pin points the map still centres on the event and shows its overlay.
        assertEquals(0, map[0].getMarkers().size());
        assertEquals(48.1, map[0].getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void webPagesSentOnCloseTheirLoadingDialog() {
        ActivityMain main = driver.startLoggedIn();
        // Each of the three web modules must close its loading dialog after a redirected load.
        for (String title : new String[]{"Website", "Board", "Stamp tour"}) {
            openFromMenu(main, title);
            // The page is started twice but finished once, as on a redirect.
            loadWithRedirect(page(main).getView().findViewById(R.id.webView));
            driver.waitUntil(() -> true);
            // The module title is the failure message, naming the module whose dialog stayed open.
            assertFalse(title, driver.loadingDialogShows());
        }
    }

    @Test
    public void modulesLeftBeforeTheirAnswerCameKeepTheAppRunning() throws IOException {
        ActivityMain main = driver.startLoggedIn();
        openFromMenu(main, "Message");
        ((EditText) main.findViewById(R.id.messageEditTxtView)).setText("Where is Hall B?");
        // The message is sent while the server is up, but its answer arrives only after the user
        // has left.
        leaveBeforeTheAnswer(main, false, () -> main.findViewById(R.id.messageSendTxtView).performClick());
        // The message was still stored even though the screen was gone.
        driver.waitUntil(() -> driver.server.state().table("messages").size() == 1);
        leaveBeforeTheAnswer(main, false, () -> tapMenuItem(main, "Ranking"));
        leaveBeforeTheAnswer(main, false, () -> tapMenuItem(main, "Videos"));
        // With the server down, the failed answers must also reach the left module without ending
        // the app.
        leaveBeforeTheAnswer(main, true, () -> tapMenuItem(main, "Lucky draw"));
        leaveBeforeTheAnswer(main, true, () -> tapMenuItem(main, "Code name"));
        // The main activity is still on top after all the late answers.
        assertEquals(main, driver.top());
    }

    /** Opens a module from the menu tab by its title and returns its fragment. */
    private Fragment openFromMenu(ActivityMain main, String title) {
        // menuIconView4 is the menu tab.
        main.findViewById(R.id.menuIconView4).performClick();
        // "Test User" shown means the menu has loaded the user's profile, so its items are ready.
        driver.waitUntil(() -> page(main) instanceof FragmentMenu && page(main).getView() != null && driver.showsText("Test User"));
        return tapMenuItem(main, title);
    }

    /** Taps the module's item on the menu tab shown and returns the module's fragment. */
    private Fragment tapMenuItem(ActivityMain main, String title) {
        // The menu items are children of a plain layout, not a list, so they are walked and
        // matched by their text.
        LinearLayout items = page(main).getView().findViewById(R.id.menuSubMenuListLayout);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.menuItemTxtView)).getText().toString())) {
                item.performClick();
                // The tap has landed only when a module, not the menu, fills the page and its view
                // exists.
                driver.waitUntil(() -> !(page(main) instanceof FragmentMenu) && page(main).getView() != null);
                return page(main);
            }
        }
        // No item with that title fails the test rather than returning null.
        throw new AssertionError("no menu item " + title);
    }

    private static Fragment page(ActivityMain main) {
        // The fragment in the main page container, which the tabs and modules replace.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_page);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter, so it reads the adapter's data even for rows
        // not on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static View holderView(RecyclerView recyclerView, int position) {
        // Measures and lays out the list at a fixed 1080 by 1920 size so rows get bound;
        // findViewHolderForAdapterPosition finds only laid-out rows.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the image Glide loads from the server (not a placeholder drawn from the app's resources). */
    private void waitForServedImage(ImageView view) {
        driver.waitUntil(() -> view.getDrawable() != null);
        // -1 means the drawable was not created from a resource id, so it is not a placeholder.
        assertEquals(-1, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static String loadedUrl(ActivityMain main) {
        // The address of the module page's web view, or null before anything loaded.
        return shadowOf((WebView) page(main).getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The scanner (the device's part) reads the code and returns it as zxing's scanner does. */
    private void scan(String code) {
        // The scanner must already have been started by the tap before this call.
        CaptureActivity scanner = driver.waitFor(CaptureActivity.class);
        Intent result = new Intent(Intents.Scan.ACTION);
        result.putExtra(Intents.Scan.RESULT, code);
        result.putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        // The result is set before finishing so the calling screen receives it as a scan result.
        scanner.setResult(Activity.RESULT_OK, result);
        scanner.finish();
        // Waits until the scanner has left the top, so its result has been delivered.
        driver.waitUntil(() -> !(driver.top() instanceof CaptureActivity));
    }

    private void typeCode(ActivityMain main, String code) {
        main.findViewById(R.id.qrCodeInputTxtView).performClick();
        // Waits for the dialog that holds the code input, not just any dialog.
        driver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.inputCodeDEditView) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputCodeDEditView)).setText(code);
        // The code is submitted with the dialog's confirm button; the caller waits for the outcome
        // message.
        dialog.findViewById(R.id.alertConfirmView).performClick();
    }

    /** Taps the link; the system hands its intent to the activity that takes it, which loads the page. */
    private String openedLink(URLSpan link, TextView view) {
        // Counts the intents already sent out, so the one the tap adds is at that index.
        int before = driver.outsideIntents.size();
        link.onClick(view);
        driver.waitUntil(() -> driver.outsideIntents.size() > before);
        Intent intent = driver.outsideIntents.get(before);
        // Asks the package manager which activity takes the intent; it must be the app's own web
        // screen.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ActivityURL.class.getName(), target.activityInfo.name);
        // Launches a copy, so the recorded intent is left as it was.
        return loadedByUrlScreen(new Intent(intent));
    }

    /** Opens ActivityURL with the intent, as the system hands it over, and returns the address its page loaded. */
    private String loadedByUrlScreen(Intent intent) {
        // setClass makes the launch explicit, going straight to the web screen.
        ActivityURL page = driver.launch(intent.setClass(RuntimeEnvironment.getApplication(), ActivityURL.class), ActivityURL.class);
        String url = shadowOf((WebView) page.findViewById(R.id.urlWebView)).getLastLoadedUrl();
        // Finishes the screen and waits until it is gone, so callers go on from the screen below.
        page.finish();
        driver.waitUntil(() -> !(driver.top() instanceof ActivityURL));
        return url;
    }

    /**
     * The app asks the server (up, or down when serverDown), the user goes to the menu tab before
     * the answer comes, and the answer then comes to the module left.
     */
    private void leaveBeforeTheAnswer(ActivityMain main, boolean serverDown, Runnable ask) throws IOException {
        List<Runnable> requests = new ArrayList<>();
        // Queues background tasks instead of running them, so their answers can be released after
        // the user has left.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        if (serverDown) {
            int closedPort;
            // Binds a free port and closes it again at once, giving an address where nothing
            // listens.
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            System.setProperty("api.url", "http://127.0.0.1:" + closedPort + "/api/user/");
        }
        ask.run();
        // Sets the API address back to the driver's server right after the request is made.
        System.setProperty("api.url", driver.server.getApiUrl());
        // Undoes the executor override, so tasks after this point run as usual.
        ShadowPausedAsyncTask.reset();
        main.findViewById(R.id.menuIconView4).performClick();
        driver.waitUntil(() -> page(main) instanceof FragmentMenu && page(main).getView() != null);
        // Releases the queued requests, whose answers now reach the module already left.
        requests.forEach(Runnable::run);
        long end = System.currentTimeMillis() + 1500;
        // Waits a fixed 1.5 seconds of real time so late callbacks can land before the next step.
        driver.waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The page starts, is sent on (a redirect) and finishes, as the WebView tells its client. */
    private static void loadWithRedirect(WebView page) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Two starts for one finish, as the web view reports a redirect.
        client.onPageStarted(page, "http://www.example.com/old", null);
        client.onPageStarted(page, "http://www.example.com/new", null);
        client.onPageFinished(page, "http://www.example.com/new");
    }
}

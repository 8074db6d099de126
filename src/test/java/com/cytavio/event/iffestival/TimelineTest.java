/*
 * Drives the timeline tab of event-festival after a normal login, with the server's seed posts
 * post-1 to post-3 and their users. Each action is checked three ways: in the adapter's item list,
 * in the row views, and in the server's tables. openTimeline logs in and keeps the main screen and
 * its RecyclerView. rowIds and rowKinds read the adapter's items, position maps a post id to an
 * adapter position behind the header row, row scrolls until that row is laid out, and pullDown
 * plays a swipe gesture. The tests write the server's tables under synchronized(state()), which is
 * also where the server's rows are read and changed.
 */
package com.cytavio.event.iffestival;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
import com.cytavio.event.iffestival.Module.Activity.ActivityImageCrop;
import com.cytavio.event.iffestival.Module.Activity.ActivityLikes;
import com.cytavio.event.iffestival.Module.Activity.ActivityTimelineDetail;
import com.cytavio.event.iffestival.Module.Activity.ActivityUploadTimeline;
import com.cytavio.event.iffestival.Module.Adapter.TimelineAdapter;
import com.cytavio.event.iffestival.Module.Model.TimelineMoreItemInfo;
import com.cytavio.event.iffestival.RestAPI.Model.TimelineInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eventserver.ServerState;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timeline jobs from the app's start: the seed user on the timeline tab of event-festival.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * A new AppDriver per test, created in setUp and stopped in tearDown, so no server state
     * carries over.
     */
    private AppDriver driver;
    private ActivityMain main;
    /**
     * The timeline's RecyclerView, set by openTimeline; row, pullDown and adapter all depend on
     * it, so openTimeline must come first.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void readsPagesRefreshesAndOpensAds() {
        // Turns ads on for the event's first info entry, which makes the timeline insert ad rows
        // between posts.
        state().find("events", "_id", "event-festival").getAsJsonArray("info").get(0).getAsJsonObject().addProperty("enableAD", true);
        // Adds twelve posts by user-other, dated on days 10 to 21 of one month, all older than the
        // seed posts.
        for (int i = 10; i < 22; i++) {
            addPost("post-old-" + i, "user-other", "2024-08-" + i + "T10:00:00.000Z");
        }
        openTimeline();
        // newest first, an ad row after every three posts; the first page holds ten posts
        assertEquals(Arrays.asList("post-3", "post-2", "post-1", "ad", "post-old-21"), rowIds().subList(0, 5));
        // A page of ten posts with an ad after every third: PPP A PPP A PPP A P, which gives 13
        // rows.
        assertEquals("PPPAPPPAPPPAP", rowKinds());

        // Reaching the end loads the remaining five posts. The wait advances the looper 100 ms per
        // check so the scroll can run.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        driver.waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return rowKinds().length() > 13;
        });
        // All fifteen posts, still with an ad after every third, give 19 rows; post-old-10 is the
        // oldest and comes last, at index 18.
        assertEquals("PPPAPPPAPPPAPPPAPPP", rowKinds());
        assertEquals("post-old-10", rowIds().get(18));

        // the third ad row wraps around to the first of the two ads
        int thirdAd = 0;
        // thirdAd is bumped once more after the third ad is found, so it ends as that ad's item
        // index plus one. That is its adapter position behind the header: with ads at indices 3, 7
        // and 11 it ends at 12.
        for (int seen = 0; seen < 3; thirdAd++) {
            seen += "ad".equals(rowIds().get(thirdAd)) ? 1 : 0;
        }
        View adRow = row(thirdAd);
        adRow.findViewById(R.id.bannerImgView).performClick();
        driver.waitUntil(() -> !driver.outsideIntents.isEmpty());
        Intent opened = driver.outsideIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        driver.waitUntil(() -> {
            // The ad whose link the app opened must have its server-side clicked counter raised to
            // 1.
            for (JsonElement ad : state().table("ads")) {
                JsonObject row = ad.getAsJsonObject();
                if (row.get("link").getAsString().equals(opened.getDataString())) {
                    return row.get("clicked").getAsInt() == 1;
                }
            }
            return false;
        });

        // pull to refresh shows a post that came in meanwhile
        addPost("post-new", "user-third", ServerState.now());
        pullDown();
        driver.waitUntil(() -> "post-new".equals(rowIds().get(0)));
    }

    @Test
    public void opensAPostLikesItAndBackUpdatesTheRow() {
        openTimeline();
        View row = row(position("post-1"));
        // The seed post-1 has one like, not from the logged-in user.
        assertEquals("Likes 1", text(row, R.id.timelineLikeCountTxtView));
        assertFalse(showsLiked(row.findViewById(R.id.timelineLikeView)));
        row.findViewById(R.id.timelineItemLayout).performClick();

        ActivityTimelineDetail detail = driver.waitFor(ActivityTimelineDetail.class);
        // "Agreed!" is the seed comment, which the detail screen loads after it opens.
        driver.waitUntil(() -> driver.showsText("Agreed!"));
        assertEquals("Other User", text(detail, R.id.timelineDetailUserNameTxtView));
        assertEquals("Opening night was great!", text(detail, R.id.timelineDetailDescTxtView));
        assertFalse(text(detail, R.id.timelineDetailCreateDateTxtView).isEmpty());
        assertEquals("Likes  1", text(detail, R.id.timelineDetailLikeCountTxtView));
        assertEquals("Comments  1", text(detail, R.id.timelineDetailCommentCountTxtView));
        assertTrue(driver.showsText("Third User"));
        ImageView photo = detail.findViewById(R.id.timelineDetailPhotoImgView);
        // The photo has loaded once its drawable no longer shares the placeholder's constant
        // state.
        driver.waitUntil(() -> !photo.getDrawable().getConstantState().equals(detail.getResources().getDrawable(R.drawable.profile_place_holder_white).getConstantState()));

        // like from the detail: counted, and the owner is told
        detail.findViewById(R.id.timelineDetailLikeView).performClick();
        driver.waitUntil(() -> "Likes  2".equals(text(detail, R.id.timelineDetailLikeCountTxtView)));
        assertTrue(showsLiked(detail.findViewById(R.id.timelineDetailLikeView)));
        assertTrue(ServerState.contains(post("post-1").getAsJsonArray("likes"), "user-test"));
        // Liking another user's post writes a notification addressed to its owner, with the liker
        // as sender.
        JsonObject notification = state().find("notifications", "targetId", "post-1");
        assertEquals("user-other", notification.get("userId").getAsString());
        assertEquals("like", notification.get("action").getAsString());
        assertEquals("user-test", notification.get("senderId").getAsString());

        // back updates that row
        detail.onBackPressed();
        driver.waitFor(ActivityMain.class);
        // The list row is fetched again on each check, because the adapter may rebind it. The list
        // spells "Likes 2" with one space, while the detail screen uses two.
        driver.waitUntil(() -> "Likes 2".equals(text(row(position("post-1")), R.id.timelineLikeCountTxtView)));
        assertTrue(showsLiked(row(position("post-1")).findViewById(R.id.timelineLikeView)));

        // unlike and like again from the list
        View mine = row(position("post-3"));
        // The seed post-3 is already liked by the logged-in user, so the first click unlikes it (2
        // to 1) and the second likes it again.
        assertTrue(showsLiked(mine.findViewById(R.id.timelineLikeView)));
        mine.findViewById(R.id.timelineLikeView).performClick();
        driver.waitUntil(() -> "Likes 1".equals(text(row(position("post-3")), R.id.timelineLikeCountTxtView)));
        assertFalse(showsLiked(row(position("post-3")).findViewById(R.id.timelineLikeView)));
        row(position("post-3")).findViewById(R.id.timelineLikeView).performClick();
        driver.waitUntil(() -> "Likes 2".equals(text(row(position("post-3")), R.id.timelineLikeCountTxtView)));
        assertTrue(showsLiked(row(position("post-3")).findViewById(R.id.timelineLikeView)));
    }

    @Test
    public void commentsAndDeletesMyComment() {
        openTimeline();
        row(position("post-1")).findViewById(R.id.timelineCommentView).performClick();
        ActivityTimelineDetail detail = driver.waitFor(ActivityTimelineDetail.class);
        driver.waitUntil(() -> driver.showsText("Agreed!"));

        // an empty comment cannot be sent
        TextView send = detail.findViewById(R.id.timelineDetailOkBtnTxtView);
        // With the field empty, the send button stays disabled.
        assertFalse(send.isEnabled());
        EditText comment = detail.findViewById(R.id.timelineDetailCommentEditView);
        // the user's tap on the field gives it the focus (Robolectric keeps the activity's focus apart)
        comment.requestFocus();
        shadowOf(detail).setCurrentFocus(comment);
        comment.setText("Great photo!");
        assertTrue(send.isEnabled());
        send.performClick();
        driver.waitUntil(() -> driver.showsText("Great photo!"));
        assertEquals("Comments  2", text(detail, R.id.timelineDetailCommentCountTxtView));
        // Sending clears the field, which disables the button again.
        assertFalse(send.isEnabled());
        assertEquals(2, post("post-1").getAsJsonArray("comments").size());
        JsonObject notification = state().find("notifications", "targetId", "post-1");
        assertEquals("addReply", notification.get("action").getAsString());
        assertEquals("user-other", notification.get("userId").getAsString());

        // only my own comment offers Delete
        assertEquals(1, driver.texts().stream().filter("Delete"::equals).count());
        // The search is limited to the comment layout, so the hit is the new comment's delete
        // control.
        View delete = findText(detail.findViewById(R.id.timelineDetailCommentLayout), "Delete");
        delete.performClick();
        driver.waitUntil(() -> !driver.showsText("Great photo!"));
        assertEquals("Comments  1", text(detail, R.id.timelineDetailCommentCountTxtView));
        assertEquals(1, post("post-1").getAsJsonArray("comments").size());
    }

    @Test
    public void showsWhoLikedAPost() {
        openTimeline();
        // Tapping the like count, not the like icon, opens the list of likers.
        row(position("post-3")).findViewById(R.id.timelineLikeCountTxtView).performClick();
        ActivityLikes likes = driver.waitFor(ActivityLikes.class);
        RecyclerView likers = likes.findViewById(R.id.likesRecyclerView);
        driver.waitUntil(() -> driver.showsText("Other User") && driver.showsText("Test User"));
        assertEquals(2, likers.getAdapter().getItemCount());
    }

    @Test
    public void deletesMyPostReportsAndBlocks() {
        openTimeline();
        // my own post: no report entries, a delete
        row(position("post-2")).findViewById(R.id.timelineMoreImgView).performClick();
        // post-2 belongs to the logged-in user, so its menu lacks the report and block entries.
        assertEquals(Arrays.asList("Save photo", "Delete"), moreTitles());
        chooseMore("Delete");
        driver.waitUntil(() -> !rowIds().contains("post-2"));
        // The post is gone from the server's table too, not only from the list.
        assertEquals(null, post("post-2"));

        // report another's post with a reason, then cancel the report
        row(position("post-1")).findViewById(R.id.timelineMoreImgView).performClick();
        chooseMore("Report post");
        Dialog reasonDialog = ShadowDialog.getLatestDialog();
        ((EditText) reasonDialog.findViewById(R.id.inputCodeDEditView)).setText("Spam");
        reasonDialog.findViewById(R.id.alertConfirmView).performClick();
        // A reported post's row swaps its content layout for the report-result layout.
        driver.waitUntil(() -> row(position("post-1")).findViewById(R.id.timelineReportResultItemLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(position("post-1")).findViewById(R.id.timelineItemLayout).getVisibility());
        JsonObject report = post("post-1").getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("Spam", report.get("reason").getAsString());
        row(position("post-1")).findViewById(R.id.timelineReportCancelTxtView).performClick();
        driver.waitUntil(() -> row(position("post-1")).findViewById(R.id.timelineItemLayout).getVisibility() == View.VISIBLE);
        // Cancelling the report empties the post's reports on the server as well as restoring the
        // row.
        assertEquals(0, post("post-1").getAsJsonArray("reports").size());

        // block the author of post-3: their posts leave my list
        addPost("post-third-2", "user-third", "2024-08-30T10:00:00.000Z");
        pullDown();
        driver.waitUntil(() -> rowIds().contains("post-third-2"));
        row(position("post-3")).findViewById(R.id.timelineMoreImgView).performClick();
        chooseMore("Block this user");
        driver.waitUntil(() -> !rowIds().contains("post-3"));
        // post-2 was deleted, and post-3 and post-third-2 belong to the blocked author, so only
        // post-1 is left.
        assertEquals(Arrays.asList("post-1"), rowIds());
        assertTrue(ServerState.contains(state().find("users", "_id", "user-test").getAsJsonArray("blocked"), "user-third"));
        // A second refresh must still leave out the blocked author, so the server's list honours
        // the block as well.
        pullDown();
        driver.waitUntil(() -> !((SwipeRefreshLayout) main.findViewById(R.id.timelineSwipeRefreshView)).isRefreshing());
        assertEquals(Arrays.asList("post-1"), rowIds());
    }

    @Test
    public void writesAPostWithAPhoto() throws IOException {
        openTimeline();
        main.findViewById(R.id.timelineWriteIconImgView).performClick();
        ActivityUploadTimeline upload = driver.waitFor(ActivityUploadTimeline.class);
        EditText text = upload.findViewById(R.id.timelineUploadEditView);
        TextView send = upload.findViewById(R.id.timelineUploadBtnTxtView);

        // without a photo: the alert, nothing sent
        text.setText("Crowd at the main stage");
        send.performClick();
        driver.waitUntil(() -> driver.showsText("Please add a photo first."));
        ShadowDialog.getLatestDialog().findViewById(R.id.alertConfirmView).performClick();
        // The table keeps its seed size of four, so nothing was posted.
        assertEquals(4, state().table("timelines").size());

        // the app's storage takes no more files: the picked photo is not copied, and is left as it
        // was
        File picked = pictureFile(upload);
        long pickedLength = picked.length();
        File storage = upload.getExternalCacheDir();
        File storageAway = new File(storage.getParentFile(), "cache-away");
        // A plain file replaces the external cache directory, so any copy into it fails.
        assertTrue(storage.renameTo(storageAway) && storage.createNewFile());
        upload.findViewById(R.id.timelineUploadIconView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.albumView).performClick();
        driver.waitUntil(() -> !driver.outsideIntents.isEmpty());
        Intent pick = driver.outsideIntents.get(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with a file Uri, as a gallery would hand it back.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        driver.waitUntil(() -> driver.showsText("The photo could not be saved."));
        ShadowDialog.getLatestDialog().findViewById(R.id.alertConfirmView).performClick();
        // After the failure no crop screen opens; the upload screen stays on top.
        assertEquals(upload, driver.top());
        assertEquals(pickedLength, picked.length());
        // The real cache directory is put back before the working pick, since the copy needs it.
        assertTrue(storage.delete() && storageAway.renameTo(storage));

        // pick a photo from the gallery, crop it
        upload.findViewById(R.id.timelineUploadIconView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.albumView).performClick();
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ActivityImageCrop crop = driver.waitFor(ActivityImageCrop.class);
        driver.waitUntil(() -> ((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable() != null);
        crop.findViewById(R.id.imageCropConfirmTxtView).performClick();
        driver.waitFor(ActivityUploadTimeline.class);
        driver.waitUntil(() -> ((ImageView) upload.findViewById(R.id.timelineUploadImgView)).getDrawable() != null);

        send.performClick();
        driver.waitUntil(() -> driver.showsText("Your post has been uploaded."));
        ShadowDialog.getLatestDialog().findViewById(R.id.alertConfirmView).performClick();
        driver.waitFor(ActivityMain.class);
        // Four rows: the three seed posts and the new one, which must now come first.
        driver.waitUntil(() -> rowIds().size() == 4 && !"post-3".equals(rowIds().get(0)));
        TimelineInfo newest = adapter().getItemList().get(0);
        assertEquals("Crowd at the main stage", newest.getDescription());
        assertEquals("user-test", newest.getUserId());
        assertTrue(newest.getImageUrl().contains("/uploads/"));
        // Row 1 is the first post, since position 0 is the header.
        assertEquals("Crowd at the main stage", text(row(1), R.id.timelineDescTxtView));
    }

    @Test
    public void savesAPostPhotoToTheDevice() {
        openTimeline();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // A missing DCIM directory counts as zero entries, so the check below works from a clean
        // device too.
        int before = pictures.exists() ? pictures.list().length : 0;
        row(position("post-1")).findViewById(R.id.timelineMoreImgView).performClick();
        chooseMore("Save photo");
        driver.waitUntil(() -> driver.showsText("The photo has been saved."));
        assertEquals(before + 1, pictures.list().length);
    }

    @Test
    public void takesAPhotoWithTheCameraAfterTheScreenWasMadeAnew() throws IOException {
        openTimeline();
        main.findViewById(R.id.timelineWriteIconImgView).performClick();
        driver.waitFor(ActivityUploadTimeline.class).findViewById(R.id.timelineUploadIconView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraView).performClick();
        driver.waitUntil(() -> !driver.outsideIntents.isEmpty());
        Intent camera = driver.outsideIntents.get(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // while the camera app is in front, the system makes the screen anew; the camera then
        // writes its photo to the file it was given and hands back no data
        Activity upload = driver.recreateTop();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the app's file provider shares the external storage as "external"
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent is null, as a camera returns it. The crop screen can only open if the
        // new instance still knows the output file.
        shadowOf(upload).callOnActivityResult(ActivityUploadTimeline.TAKE_PHOTO_FROM_CAMERA, Activity.RESULT_OK, null);
        ActivityImageCrop crop = driver.waitFor(ActivityImageCrop.class);
        driver.waitUntil(() -> ((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable() != null);
        crop.findViewById(R.id.imageCropConfirmTxtView).performClick();
        driver.waitFor(ActivityUploadTimeline.class);
        driver.waitUntil(() -> ((ImageView) upload.findViewById(R.id.timelineUploadImgView)).getDrawable() != null);
    }

    @Test
    public void sendsACommentWhileThePostCannotLoad() {
        openTimeline();
        // the network drops as the post opens: its likes and comments do not come
        driver.server.stop();
        row(position("post-1")).findViewById(R.id.timelineItemLayout).performClick();
        ActivityTimelineDetail detail = driver.waitFor(ActivityTimelineDetail.class);
        driver.waitUntil(() -> driver.showsText("Could not reach the server."));
        ShadowDialog.getLatestDialog().findViewById(R.id.alertConfirmView).performClick();

        EditText comment = detail.findViewById(R.id.timelineDetailCommentEditView);
        comment.requestFocus();
        shadowOf(detail).setCurrentFocus(comment);
        comment.setText("Great photo!");
        detail.findViewById(R.id.timelineDetailOkBtnTxtView).performClick();
        driver.waitUntil(() -> driver.showsText("Could not reach the server."));
        // The field is cleared even though the send failed.
        assertEquals("", comment.getText().toString());
    }

    @Test
    public void reusedRowsShowTheirOwnPostWithOrWithoutDescriptionAndReported() {
        // Seven older posts, plus post-plain dated now with its description removed, so both kinds
        // of row occur.
        for (int i = 10; i < 17; i++) {
            addPost("post-old-" + i, "user-other", "2024-08-" + i + "T10:00:00.000Z");
        }
        addPost("post-plain", "user-third", ServerState.now());
        post("post-plain").remove("description");
        openTimeline();
        row(position("post-1")).findViewById(R.id.timelineMoreImgView).performClick();
        chooseMore("Report post");
        // The report is confirmed without typing a reason.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertConfirmView).performClick();
        driver.waitUntil(() -> row(position("post-1")).findViewById(R.id.timelineReportResultItemLayout).getVisibility() == View.VISIBLE);

        // down the list and back up: each row as its own post has it, whichever row view shows it
        int last = rowIds().size();
        // Positions run up to last and back down: with last = 10, steps 1 to 19 give 1..10, then
        // 9..1. Row views are reused on the way, and each must still show its own post's state.
        for (int step = 1; step < 2 * last; step++) {
            int position = step <= last ? step : 2 * last - step;
            View row = row(position);
            // The item index is position - 1, because the header takes position 0.
            TimelineInfo item = adapter().getItemList().get(position - 1);
            boolean reported = "post-1".equals(item.get_id());
            boolean described = !"post-plain".equals(item.get_id());
            assertEquals(item.get_id(), reported ? View.GONE : View.VISIBLE, row.findViewById(R.id.timelineItemLayout).getVisibility());
            assertEquals(item.get_id(), reported ? View.VISIBLE : View.GONE, row.findViewById(R.id.timelineReportResultItemLayout).getVisibility());
            assertEquals(item.get_id(), described ? View.VISIBLE : View.GONE, row.findViewById(R.id.timelineDescTxtView).getVisibility());
            assertEquals(item.get_id(), described ? View.VISIBLE : View.GONE, row.findViewById(R.id.timelineUserNameAgainTxtView).getVisibility());
        }
    }

    @Test
    public void anAdRowWithoutAdsOpensNothing() {
        state().find("events", "_id", "event-festival").getAsJsonArray("info").get(0).getAsJsonObject().addProperty("enableAD", true);
        synchronized (state()) {
            // Index 1 is removed before index 0 so that index 0 still names the first ad; the
            // other order would remove the same element twice.
            state().table("ads").remove(1);
            state().table("ads").remove(0);
        }
        addPost("post-old-10", "user-other", "2024-08-10T10:00:00.000Z");
        openTimeline();
        // Three seed posts and one old post give PPPAP; the ad row is kept even with the ads table
        // empty.
        assertEquals("PPPAP", rowKinds());
        row(position("ad")).findViewById(R.id.bannerImgView).performClick();
        driver.waitUntil(() -> true);
        assertTrue(driver.outsideIntents.isEmpty());
    }

    @Test
    public void aRefreshFailingAfterTheScreenWasMadeAnewShowsOnlyOnTheNewScreen() {
        openTimeline();
        SwipeRefreshLayout oldSwipe = main.findViewById(R.id.timelineSwipeRefreshView);
        // the network drops as the user pulls to refresh, and the device is turned before the
        // failure comes
        driver.server.stop();
        pullDown();
        // The screen is recreated while the failed refresh is still on its way; the old spinner
        // must stop, and the alert must appear on the new screen.
        main = (ActivityMain) driver.recreateTop();
        driver.waitUntil(() -> !oldSwipe.isRefreshing() && driver.showsText("Could not reach the server."));
    }

    private void openTimeline() {
        main = driver.startLoggedIn();
        list = main.findViewById(R.id.timelineRecyclerView);
        // Waiting for a first row means the timeline has loaded before any test reads rows.
        driver.waitUntil(() -> rowIds().size() > 0);
    }

    private ServerState state() {
        return driver.server.state();
    }

    private JsonObject post(String postId) {
        // The server's threads use the same tables, so they are read under the state's lock.
        synchronized (state()) {
            return state().find("timelines", "_id", postId);
        }
    }

    private void addPost(String postId, String userId, String createDate) {
        JsonObject post = new JsonObject();
        post.addProperty("_id", postId);
        post.addProperty("eventId", "event-festival");
        post.addProperty("userId", userId);
        // Image and thumb point at the server's own /images/ path, so the rows can load a picture.
        post.addProperty("imageUrl", state().getServerUrl() + "/images/" + postId + ".png");
        post.addProperty("thumbUrl", state().getServerUrl() + "/images/" + postId + ".png");
        post.addProperty("description", "Post " + postId);
        post.addProperty("createDt", createDate);
        post.add("likes", new JsonArray());
        post.add("comments", new JsonArray());
        post.add("reports", new JsonArray());
        // The insert happens under the state's lock, like every other write to the server tables
        // in these tests.
        synchronized (state()) {
            state().insert("timelines", post);
        }
    }

    private TimelineAdapter adapter() {
        return (TimelineAdapter) list.getAdapter();
    }

    /**
     * The ids of the list's rows, "ad" for an ad row.
     */
    private List<String> rowIds() {
        List<String> ids = new ArrayList<>();
        for (TimelineInfo info : adapter().getItemList()) {
            // Ad items are known by "banner" in their id.
            ids.add(info.get_id().contains("banner") ? "ad" : info.get_id());
        }
        return ids;
    }

    private String rowKinds() {
        StringBuilder kinds = new StringBuilder();
        for (String id : rowIds()) {
            kinds.append("ad".equals(id) ? "A" : "P");
        }
        return kinds.toString();
    }

    /**
     * The adapter position of the post's row (the header is position 0).
     */
    private int position(String postId) {
        // An id not in the list gives -1 + 1 = 0, which is the header's position.
        return rowIds().indexOf(postId) + 1;
    }

    /**
     * The row's view at the adapter position, scrolled into sight (again, while rows above it grow
     * as their photos come).
     */
    private View row(int position) {
        // Scrolls again while waiting, because rows above grow as their photos load and can push
        // the target row out of the laid-out range.
        list.scrollToPosition(position);
        driver.waitUntil(() -> {
            if (list.findViewHolderForAdapterPosition(position) != null && !list.isLayoutRequested()) {
                return true;
            }
            list.scrollToPosition(position);
            return false;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A finger pulling the list down from its top, until the spinner starts the refresh.
     */
    private void pullDown() {
        // row(0) scrolls the list to its top first; a pull only refreshes from there.
        row(0);
        SwipeRefreshLayout swipe = main.findViewById(R.id.timelineSwipeRefreshView);
        long time = SystemClock.uptimeMillis();
        // A touch down at y 100, moves from 120 to 700 in steps of 20, then an up at 700. Event
        // times advance with y, so the gesture has a pace the view can measure.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 720, MotionEvent.ACTION_UP, 200, 700, 0));
        // Checked before idling, so a short pull fails here rather than in the wait.
        assertTrue(swipe.isRefreshing());
        // The spinner tells the refresh listener when its animation ends, which the view system
        // signals while drawing; Robolectric draws nothing, so the end is signalled here.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // The spinner is whichever of the two children is not the list.
        View spinner = swipe.getChildAt(0) == list ? swipe.getChildAt(1) : swipe.getChildAt(0);
        try {
            Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
            animationEnd.setAccessible(true);
            // onAnimationEnd is a protected View method, reached by reflection to stand in for the
            // end-of-animation signal.
            animationEnd.invoke(spinner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View findText(View view, String text) {
        // Depth-first search: the first TextView whose text equals the target wins, and null means
        // no match anywhere below.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean showsLiked(ImageView likeView) {
        // A row shows "liked" when its drawable shares the like icon's constant state.
        return likeView.getDrawable().getConstantState().equals(main.getResources().getDrawable(R.drawable.timeline_like_icon).getConstantState());
    }

    private ListView moreList() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.moreDialogListView);
    }

    private List<String> moreTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < moreList().getAdapter().getCount(); i++) {
            titles.add(((TimelineMoreItemInfo) moreList().getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private void chooseMore(String title) {
        int index = moreTitles().indexOf(title);
        // A missing entry fails with the titles that are there, rather than an index error.
        if (index < 0) {
            fail("no " + title + " in " + moreTitles());
        }
        ListView options = moreList();
        // The view comes from the adapter so the click listener gets a real view.
        options.performItemClick(options.getAdapter().getView(index, null, options), index, index);
    }

    /**
     * A photo on the device, as the gallery picker would hand it back.
     */
    private static File pictureFile(Activity activity) throws IOException {
        // An 800 by 600 JPEG filled with one colour, written to the internal cache directory.
        File file = new File(activity.getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E86AB);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}

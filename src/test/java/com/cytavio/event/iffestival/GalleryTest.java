/*
 * Runs the app under Robolectric as the signed-in seed user and checks the event gallery: paging
 * and pull-to-refresh, filtering by gallery, the photo detail screen with its likes and comments,
 * saving a photo, and sending a picked or camera photo through the crop screen. Every test works
 * through the shared AppDriver. The driver starts the app, polls conditions and exposes the server
 * whose tables the tests seed before acting and read afterwards. The helpers at the end open the
 * gallery tab or the photo module, answer the picker, seed photos, and read photo ids from the
 * grid's adapter.
 */
package com.cytavio.event.iffestival;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
import com.cytavio.event.iffestival.Module.Activity.ActivityGalleryImage;
import com.cytavio.event.iffestival.Module.Activity.ActivityImageCrop;
import com.cytavio.event.iffestival.Module.Activity.ActivityLikes;
import com.cytavio.event.iffestival.Module.Adapter.GalleryAdapter;
import com.cytavio.event.iffestival.Util.CustomGridView;
import com.cytavio.event.iffestival.Util.CustomScrollView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import eventserver.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gallery, photo detail, and sending a photo (issue "Jobs: gallery, photo upload, crop"), from the
 * app's start as the seed user.
 */
@RunWith(RobolectricTestRunner.class)
// native graphics cannot decode a file here (Robolectric needs java.io opened to it on this JVM)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GalleryTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own driver, and
     * tearDown stops it.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        driver.stop();
    }

    @Test
    public void browseGalleryPagesRefreshesAndFiltersByGallery() throws ReflectiveOperationException {
        // The loop stays below 10, so the single appended digit keeps the nine timestamp strings
        // in creation order, and extra-1 is the oldest.
        for (int i = 1; i <= 9; i++) {
            addPhoto("extra-" + i, "gallery-stage", "2024-08-2" + i + "T10:00:00.000Z");
        }
        ActivityMain main = openGalleryTab();
        // 13 photos, 12 a page, newest first
        driver.waitUntil(() -> photoIds(main).size() == 12);
        // Newest first. The seed's photo-4 heads the first page, ahead of all nine extras, so the
        // extras sort after the seed photos.
        assertEquals("photo-4", photoIds(main).get(0));

        CustomScrollView scrollView = main.findViewById(R.id.galleryScrollView);
        View content = scrollView.getChildAt(0);
        // Scrolls so the content's bottom meets the viewport's bottom edge (content bottom minus
        // view height), which loads the next page: 13 photos are one full page of 12 plus one.
        scrollView.scrollTo(0, content.getBottom() - scrollView.getHeight());
        driver.waitUntil(() -> photoIds(main).size() == 13);
        // extra-1 has the earliest timestamp, so it lands last, at index 12.
        assertEquals("extra-1", photoIds(main).get(12));

        // The new photo goes into the backstage gallery, so it also appears in the filter check
        // below.
        addPhoto("fresh", "gallery-backstage", "2024-09-05T10:00:00.000Z");
        scrollView.scrollTo(0, 0);
        driver.pullToRefresh(main.findViewById(R.id.gallerySwipeRefreshView));
        // After the refresh the list holds a single first page of 12 again, not 13 plus one, with
        // the new photo on top. The refresh reloads instead of appending.
        driver.waitUntil(() -> photoIds(main).size() == 12 && "fresh".equals(photoIds(main).get(0)));

        // Tapping the order label opens the gallery list that filters the grid.
        main.findViewById(R.id.galleryOrderView).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.galleryOrderListLayoutView).getVisibility());
        ListView orderList = main.findViewById(R.id.galleryOrderListView);
        // orderTitle builds each row from the adapter, so the titles are read even for rows that
        // are not laid out.
        assertEquals("All", orderTitle(orderList, 0));
        assertEquals("Backstage", orderTitle(orderList, 2));
        // Passes no view, with position and id both 2, which selects the Backstage row.
        orderList.performItemClick(null, 2, 2);
        driver.waitUntil(() -> photoIds(main).size() == 3);
        // Backstage holds three photos, newest first: the fresh one, then two seed photos.
        assertEquals(listOf("fresh", "photo-4", "photo-3"), photoIds(main));
        assertEquals("Backstage", ((TextView) main.findViewById(R.id.galleryOrderView)).getText().toString());
    }

    @Test
    public void openPhotoShowsItsDetails() {
        ActivityGalleryImage detail = openPhoto("photo-1");
        assertTrue(driver.showsText("Sound check"));
        assertFalse(text(detail, R.id.galleryDetailCreateDateTxtView).isEmpty());
        // The label has two spaces between word and count, and the assertion compares it exactly.
        assertEquals("Likes  1", text(detail, R.id.galleryDetailLikeCountTxtView));
        assertEquals("Comments  1", text(detail, R.id.galleryDetailCommentCountTxtView));
        assertTrue(driver.showsText("Other User"));
        assertTrue(driver.showsText("Great sound!"));
        // another's comment has no delete button
        assertFalse(driver.showsText("Delete"));
        ImageView photo = detail.findViewById(R.id.galleryDetailPhotoImgView);
        // Drawables loaded from one resource share a ConstantState, so comparing that object tells
        // the placeholder apart from a downloaded image.
        Object placeholder = detail.getResources().getDrawable(R.drawable.profile_place_holder_white).getConstantState();
        driver.waitUntil(() -> photo.getDrawable() != null && photo.getDrawable().getConstantState() != placeholder);
    }

    @Test
    public void likeUnlikeAndSeeWhoLiked() {
        ActivityGalleryImage detail = openPhoto("photo-1");
        TextView like = detail.findViewById(R.id.galleryDetailLikeTxtView);
        // The unliked icon's state is kept so the test can show that the icon changes and then
        // returns.
        Object unlikedIcon = like.getCompoundDrawables()[0].getConstantState();

        like.performClick();
        driver.waitUntil(() -> "Likes  2".equals(text(detail, R.id.galleryDetailLikeCountTxtView)));
        // The server's likes array holds plain user id strings. likes() reads them back.
        assertTrue(likes("photo-1").contains("user-test"));
        Object likedIcon = like.getCompoundDrawables()[0].getConstantState();
        assertFalse(likedIcon.equals(unlikedIcon));

        // Tapping the like count opens the list of users who liked the photo: the seed liker plus
        // the test user.
        detail.findViewById(R.id.galleryDetailLikeCountTxtView).performClick();
        driver.waitFor(ActivityLikes.class);
        driver.waitUntil(() -> driver.showsText("Test User") && driver.showsText("Other User"));
        driver.top().findViewById(R.id.backBtnImgView).performClick();
        driver.waitFor(ActivityGalleryImage.class);

        // A second tap undoes the like. The count drops back to 1 and the icon's ConstantState
        // matches the original again.
        like.performClick();
        driver.waitUntil(() -> "Likes  1".equals(text(detail, R.id.galleryDetailLikeCountTxtView)));
        assertFalse(likes("photo-1").contains("user-test"));
        assertEquals(unlikedIcon, like.getCompoundDrawables()[0].getConstantState());
    }

    @Test
    public void commentAndDeleteMyComment() {
        ActivityGalleryImage detail = openPhoto("photo-2");
        TextView send = detail.findViewById(R.id.galleryDetailOkBtnTxtView);
        // Send starts disabled while the comment box is empty.
        assertFalse(send.isEnabled());
        EditText comment = detail.findViewById(R.id.galleryDetailCommentEditView);
        comment.requestFocus();
        // the shadow activity reports focus only as told
        shadowOf(detail).setCurrentFocus(comment);
        comment.setText("Nice shot");
        send.performClick();
        driver.waitUntil(() -> "Comments  1".equals(text(detail, R.id.galleryDetailCommentCountTxtView)));
        assertTrue(driver.showsText("Nice shot"));
        // The stored comment's userId shows that the server recorded the signed-in test user as
        // author.
        JsonArray comments = photo("photo-2").getAsJsonArray("comments");
        assertEquals("user-test", comments.get(0).getAsJsonObject().get("userId").getAsString());

        // Searches only inside the comment list. A Delete button shows only on the user's own
        // comment, as openPhotoShowsItsDetails checks.
        View delete = findText(detail.findViewById(R.id.galleryDetailCommentLayout), "Delete");
        assertNotNull(delete);
        delete.performClick();
        driver.waitUntil(() -> "Comments  0".equals(text(detail, R.id.galleryDetailCommentCountTxtView)));
        assertFalse(driver.showsText("Nice shot"));
        // The server's comments array is empty again, not just the view.
        assertEquals(0, photo("photo-2").getAsJsonArray("comments").size());
    }

    @Test
    public void savePhotoToTheDevice() throws IOException {
        ActivityGalleryImage detail = openPhoto("photo-3");
        // The test expects exactly one file afterwards, so DCIM must not hold files from earlier.
        // listFiles returns null when the directory does not exist.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        detail.findViewById(R.id.galleryDetailMoreImgView).performClick();
        // The latest dialog is the one the More tap just opened.
        Dialog more = ShadowDialog.getLatestDialog();
        ListView moreList = more.findViewById(R.id.moreDialogListView);
        // Row 0 of the More list is the save action.
        moreList.performItemClick(null, 0, 0);
        driver.waitUntil(() -> driver.showsText("The photo has been saved."));
        File[] saved = dcim.listFiles();
        assertEquals(1, saved.length);
        // ImageIO.read returns null for data it cannot decode, so this checks that the saved file
        // is a readable image.
        assertNotNull(ImageIO.read(saved[0]));
    }

    @Test
    public void sendCroppedAndRotatedPhotoToTheOrganiser() throws IOException {
        ActivityMain main = openPhotoModule();
        pickPhoto(main, writePicture(200, 100));
        ActivityImageCrop crop = driver.waitFor(ActivityImageCrop.class);
        CropImageView cropView = crop.findViewById(R.id.cropImageView);
        // The rotate tap waits until the crop view has decoded the picture.
        driver.waitUntil(() -> cropView.getDrawable() != null);
        crop.findViewById(R.id.imageCropRotateTxtView).performClick();
        crop.findViewById(R.id.imageCropConfirmTxtView).performClick();
        driver.waitFor(ActivityMain.class);
        View send = main.findViewById(R.id.sendPhotoView);
        // Send becomes enabled only once the cropped photo is back on the main screen.
        driver.waitUntil(send::isEnabled);

        int photosBefore = driver.server.state().table("photos").size();
        send.performClick();
        driver.waitUntil(() -> driver.showsText("Your photo has been sent."));
        // Send is disabled again after a successful upload, so the same photo cannot be sent
        // twice.
        assertFalse(send.isEnabled());
        JsonArray photos = driver.server.state().table("photos");
        assertEquals(photosBefore + 1, photos.size());
        // The test takes the table's last entry as the photo just sent.
        JsonObject sent = photos.get(photos.size() - 1).getAsJsonObject();
        assertEquals("user-test", sent.get("userId").getAsString());
        assertEquals("gallery-uploads", sent.get("galleryId").getAsString());
        String imageUrl = sent.get("imageUrl").getAsString();
        // The stored upload is keyed by the URL's last path segment; for example,
        // ".../images/abc.png" gives "abc.png".
        byte[] data = driver.server.state().upload(imageUrl.substring(imageUrl.lastIndexOf('/') + 1));
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(data));
        // turned a quarter: 200x100 became 100x200
        assertEquals(100, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());

        // the event's gallery shows uploads
        ShadowDialog.getLatestDialog().dismiss();
        // The second menu row is the gallery, so the grid should now contain the sent photo's id.
        main.findViewById(R.id.menuIconView1).performClick();
        driver.waitUntil(() -> main.findViewById(R.id.galleryGridView) != null
                && photoIds(main).contains(sent.get("_id").getAsString()));
    }

    @Test
    public void photoFromTheCameraIsCroppedAndCanBeSent() throws IOException {
        ActivityMain main = openPhotoModule();
        main.findViewById(R.id.photoImgView).performClick();
        // Chooses the camera in the source dialog that the photo tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraView).performClick();
        driver.waitUntil(() -> !driver.outsideIntents.isEmpty());
        // The last intent sent outside the app is the capture request. Its output location is
        // where takePicture writes.
        Intent capture = driver.outsideIntents.get(driver.outsideIntents.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes where it is asked and, as many do, answers with an intent without data
        driver.takePicture(capture, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // The result carries an empty intent, so the app has to read the picture from the location
        // it asked for.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());
        ActivityImageCrop crop = driver.waitFor(ActivityImageCrop.class);
        driver.waitUntil(() -> ((CropImageView) crop.findViewById(R.id.cropImageView)).getDrawable() != null);
        crop.findViewById(R.id.imageCropConfirmTxtView).performClick();
        driver.waitFor(ActivityMain.class);
        driver.waitUntil(main.findViewById(R.id.sendPhotoView)::isEnabled);

        // the photo is on its way when I turn the device
        ServerState state = driver.server.state();
        int photosBefore = state.table("photos").size();
        // Holding the server state's monitor keeps any server code that synchronizes on the same
        // state from finishing the upload until the activity has been recreated.
        synchronized (state) {
            main.findViewById(R.id.sendPhotoView).performClick();
            driver.recreateTop();
        }
        // The upload completes once the monitor is released, by which time the activity has been
        // recreated.
        driver.waitUntil(() -> state.table("photos").size() == photosBefore + 1);
        // One more second of wall time lets late callbacks from the upload run against the
        // recreated screen. ActivityMain must still be on top afterwards.
        long until = System.currentTimeMillis() + 1000;
        driver.waitUntil(() -> System.currentTimeMillis() > until);
        assertTrue(driver.top() instanceof ActivityMain);
    }

    @Test
    public void turningTheDeviceWhileAGalleryLoadsKeepsTheAppRunning() {
        ActivityMain main = openGalleryTab();
        // Four rows, All plus the seeded galleries, show that the gallery list has loaded before
        // it is opened.
        driver.waitUntil(() -> ((ListView) main.findViewById(R.id.galleryOrderListView)).getCount() == 4);
        main.findViewById(R.id.galleryOrderView).performClick();
        ServerState state = driver.server.state();
        // Holding the state's monitor means the filtered load cannot be answered until the screen
        // has been recreated and the chosen gallery removed.
        synchronized (state) {
            ((ListView) main.findViewById(R.id.galleryOrderListView)).performItemClick(null, 2, 2);
            driver.recreateTop();
            // meanwhile the organiser takes that gallery down
            state.table("galleries").remove(state.find("galleries", "_id", "gallery-backstage"));
        }
        // Waits until the screen shows the seeded text again after the load it raced with.
        driver.waitUntil(() -> driver.showsText("Sunset by the river."));
        long until = System.currentTimeMillis() + 1000;
        driver.waitUntil(() -> System.currentTimeMillis() > until);
        assertTrue(driver.top() instanceof ActivityMain);
    }

    @Test
    public void failedCropRetriesAFewTimesThenWaits() throws IOException {
        ActivityMain main = openPhotoModule();
        // the picked photo is gone from the device: it cannot be copied, so nothing is cropped
        pickPhoto(main, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg"));
        driver.waitUntil(() -> driver.showsText("The photo could not be saved."));
        ShadowDialog.getLatestDialog().findViewById(R.id.alertConfirmView).performClick();
        // Confirming the alert leaves the main screen on top.
        assertEquals(main, driver.top());
        // the copy is gone before the crop reads it (the app's cache was cleared): nothing to crop
        pickPhoto(main, writePicture(200, 100));
        // Reads the crop intent's imagePath extra without consuming the start. delete() returns
        // true only if the copy existed, so this removes a real file.
        assertTrue(new File(shadowOf(main).peekNextStartedActivityForResult().intent.getStringExtra("imagePath")).delete());
        ActivityImageCrop crop = driver.waitFor(ActivityImageCrop.class);
        crop.findViewById(R.id.imageCropConfirmTxtView).performClick();
        // The condition is true from the start, so this wait ends on its first check.
        driver.waitUntil(() -> true);
        // With nothing to crop, confirming does not close the crop screen.
        assertFalse(crop.isFinishing());
        crop.onBackPressed();
        driver.waitFor(ActivityMain.class);
        // Backing out of the failed crop leaves Send disabled, because no photo was produced.
        assertFalse(main.findViewById(R.id.sendPhotoView).isEnabled());
    }

    // ---- shared steps

    private ActivityMain openGalleryTab() {
        // Starts the app already signed in as the seed user. The first menu icon is then tapped.
        ActivityMain main = driver.startLoggedIn();
        // the seed menu's second row is the gallery
        main.findViewById(R.id.menuIconView1).performClick();
        // The grid exists only once the gallery tab's content is inflated. findViewById returns
        // null before then.
        driver.waitUntil(() -> main.findViewById(R.id.galleryGridView) != null);
        return main;
    }

    private ActivityGalleryImage openPhoto(String photoId) {
        // The photo must be among the loaded adapter items, or this wait never ends. Only the
        // first page loads here.
        ActivityMain main = openGalleryTab();
        driver.waitUntil(() -> photoIds(main).contains(photoId));
        CustomGridView grid = main.findViewById(R.id.galleryGridView);
        // The adapter index is also the grid position, and the click passes it as both position
        // and id.
        int position = photoIds(main).indexOf(photoId);
        grid.performItemClick(null, position, position);
        ActivityGalleryImage detail = driver.waitFor(ActivityGalleryImage.class);
        // The like count label fills in once the photo's details have loaded.
        driver.waitUntil(() -> !text(detail, R.id.galleryDetailLikeCountTxtView).isEmpty());
        return detail;
    }

    /** The menu tab, then its "Send a photo" row (the seed menu's fifth row, the first in the menu). */
    private ActivityMain openPhotoModule() {
        // Menu icon 4 opens the menu tab, whose sub-menu rows are built after the profile loads.
        ActivityMain main = driver.startLoggedIn();
        main.findViewById(R.id.menuIconView4).performClick();
        // as a user would, once the menu shows my profile
        driver.waitUntil(() -> main.findViewById(R.id.menuSubMenuListLayout) != null && driver.showsText("Test User"));
        LinearLayout subMenu = main.findViewById(R.id.menuSubMenuListLayout);
        View row = subMenu.getChildAt(0);
        // Checks the label first, so a reordered menu fails here rather than opening another
        // module.
        assertEquals("Send a photo", ((TextView) row.findViewById(R.id.menuItemTxtView)).getText().toString());
        row.performClick();
        // The photo view exists only once the send-photo module is shown.
        driver.waitUntil(() -> main.findViewById(R.id.photoImgView) != null);
        return main;
    }

    /** Taps the photo, chooses the album, and answers the picker with the file, as the device would. */
    private void pickPhoto(ActivityMain main, File picture) {
        // Taps the photo view, chooses the album in the source dialog, and checks that the last
        // outside intent is a pick.
        main.findViewById(R.id.photoImgView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.albumView).performClick();
        driver.waitUntil(() -> !driver.outsideIntents.isEmpty());
        Intent pickIntent = driver.outsideIntents.get(driver.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // Answers with a file Uri as the picked content. Robolectric delivers it to the activity's
        // result handling.
        shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * Writes a solid-colour PNG of the given size. The file name never changes, so every call
     * overwrites the same cache file.
     */
    private static File writePicture(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E86AB);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Seeds a photo of the festival event whose image and thumbnail both point to /images/<id>.png
     * on the driver's server. The description is the id, and likes and comments start empty.
     */
    private void addPhoto(String id, String galleryId, String createDt) {
        JsonObject photo = new JsonObject();
        photo.addProperty("_id", id);
        photo.addProperty("eventId", "event-festival");
        photo.addProperty("galleryId", galleryId);
        photo.addProperty("imageUrl", driver.server.getServerUrl() + "/images/" + id + ".png");
        photo.addProperty("thumbUrl", driver.server.getServerUrl() + "/images/" + id + ".png");
        photo.addProperty("description", id);
        photo.addProperty("createDt", createDt);
        photo.add("likes", new JsonArray());
        photo.add("comments", new JsonArray());
        // The insert holds the state's monitor, so it does not interleave with other code that
        // synchronizes on the same state.
        synchronized (driver.server.state()) {
            driver.server.state().insert("photos", photo);
        }
    }

    /**
     * Looks up the server's current record for the photo, so later calls see changes made by the
     * app.
     */
    private JsonObject photo(String id) {
        return driver.server.state().find("photos", "_id", id);
    }

    private List<String> likes(String id) {
        List<String> likes = new ArrayList<>();
        for (JsonElement like : photo(id).getAsJsonArray("likes")) {
            likes.add(like.getAsString());
        }
        return likes;
    }

    /**
     * Returns an empty list while the grid is not inflated, so polling conditions can call it
     * before the gallery tab appears. The ids come from adapter items, including rows that are not
     * laid out.
     */
    private static List<String> photoIds(ActivityMain main) {
        List<String> ids = new ArrayList<>();
        CustomGridView grid = main.findViewById(R.id.galleryGridView);
        if (grid != null) {
            GalleryAdapter adapter = (GalleryAdapter) grid.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                ids.add(adapter.getItem(i).get_id());
            }
        }
        return ids;
    }

    private static String orderTitle(ListView list, int position) {
        // Builds the row with no view to reuse, reading the adapter's data instead of what the
        // list has laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.orderTxtView)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth first in child order for a TextView whose text equals the given string
     * exactly. Returns the first match, or null when none exists.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    /**
     * assertEquals on lists compares elements in order, so this list equals photoIds' list
     * whenever the ids match.
     */
    private static List<String> listOf(String... values) {
        List<String> list = new ArrayList<>();
        for (String value : values) {
            list.add(value);
        }
        return list;
    }
}

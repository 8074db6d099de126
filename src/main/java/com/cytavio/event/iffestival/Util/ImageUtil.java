/*
 * Static helpers with no shared state, in two groups: pixel work on Bitmaps and Drawables, and
 * file handling for photos. New JPEG files get timestamped temporary names, either in the app's
 * external cache, shared through the FileProvider so the camera can write there, or in the public
 * DCIM folder; picked or captured uris are resolved back to plain paths that copyFile and
 * saveImageFile can use.
 */
package com.cytavio.event.iffestival.Util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image helpers: sizes, recolouring, and the image files the camera, picker, crop and save use.
 */
public class ImageUtil {

    /**
     * Converts dp to pixels with the screen density, then the cast truncates toward zero: 10 dp at
     * density 2.75 is 27.5, returned as 27.
     */
    public static int getDPSize(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        // A drawable without an intrinsic size reports -1, so each side is raised to at least 1
        // pixel, because createBitmap rejects zero or negative sizes.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // Paints every visible pixel in the colour, keeping the image's alpha
    public static Bitmap changeImageColor(Bitmap source, int color) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps the filter colour only where the source has alpha, scaled by that alpha: a
        // half-transparent edge pixel comes out as the colour at half alpha.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    public static Drawable convertBitmapToDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    // The height the drawable has when scaled to the given width
    public static int getResizedDrawableImageHeight(Drawable drawable, int width) {
        // Multiplies before dividing to keep integer precision: a 400x300 drawable at width 200
        // gives 300*200/400 = 150. An intrinsic width of 0 throws ArithmeticException.
        return drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth();
    }

    public static Bitmap resizeWidthBitmapImage(Bitmap bitmap, int width) {
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // A new empty image file in the app's external cache, for a photo on its way to crop and upload
    public static File createImageFile(Context context) throws IOException {
        // createTempFile puts a unique number between prefix and suffix, so two calls in the same
        // second still get different files; the file already exists, empty, on return.
        return File.createTempFile("JPEG_" + getTimeStamp() + "_", ".jpg", context.getExternalCacheDir());
    }

    // A new image file shared through the app's FileProvider, for the camera to write into
    public static Uri createImageFileUri(Context context) throws IOException {
        // getUriForFile finds the provider by this authority and maps the file to a content uri
        // under one of the provider's roots; a file outside those roots makes it throw
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", createImageFile(context));
    }

    // A new image file in the device's DCIM folder, where saved photos go
    public static File createImageFileFromDCIM() throws IOException {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        storageDir.mkdirs();
        return File.createTempFile("IMG_" + getTimeStamp() + "_", ".jpg", storageDir);
    }

    // Copies the file and returns the copy's path
    public static String copyFile(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
        return target.getAbsolutePath();
    }

    // The file path of a picked image: a file uri's own path, or the media store's data column
    public static String getUriPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // For any other scheme the media store is asked for the DATA column; getColumnIndexOrThrow
        // throws IllegalArgumentException if the returned cursor lacks it, while no cursor or no
        // row falls back to the uri's own path.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : uri.getPath();
        } finally {
            cursor.close();
        }
    }

    // The file path behind a uri made by createImageFileUri
    public static String getUriPathVerNougat(Context context, Uri uri) {
        // Only the last path segment is kept and joined to the external cache folder; this works
        // because createImageFile puts its files directly in that folder and the file name ends
        // the content uri's path.
        return new File(context.getExternalCacheDir(), uri.getLastPathSegment()).getAbsolutePath();
    }

    public static void saveImageFile(Bitmap bitmap, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    private static String getTimeStamp() {
        // Locale.US keeps the digits ASCII whatever the device language; the pattern gives eight
        // date digits, an underscore and six time digits, to the second.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}

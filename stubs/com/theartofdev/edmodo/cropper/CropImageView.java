// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView: shows a
// picked image, rotates it, and crops the largest centred rectangle of the fixed aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends AppCompatImageView {

    private Bitmap bitmap;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixedAspectRatio;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Decodes the image off the main thread and shows it on the main thread.
    public void setImageUriAsync(final Uri uri) {
        final ContentResolver contentResolver = getContext().getContentResolver();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try (InputStream inputStream = contentResolver.openInputStream(uri)) {
                    // Decodes the image at full size and ignores its EXIF orientation, unlike the
                    // library, which turns the image by that orientation and scales it down.
                    decoded = BitmapFactory.decodeStream(inputStream);
                } catch (IOException | RuntimeException e) {
                    Log.e("CropImageView", "cannot load " + uri, e);
                }
                final Bitmap loaded = decoded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showBitmap(loaded);
                    }
                });
            }
        }).start();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        showBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /**
     * Returns null until the image has loaded.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Without a fixed ratio the whole image comes back, since there is no crop window to drag,
        // unlike the library's view.
        if (fixedAspectRatio) {
            if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
                width = height * aspectRatioX / aspectRatioY;
            } else {
                height = width * aspectRatioY / aspectRatioX;
            }
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }

    private void showBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
    }
}

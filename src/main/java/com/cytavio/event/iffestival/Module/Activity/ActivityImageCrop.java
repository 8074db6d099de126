/*
 * Lets the user crop, and optionally rotate, the image file named by the "imagePath" extra, then
 * saves the result to that same path. The image loads asynchronously into a CropImageView, which
 * is fixed to a square when "isSquare" is set. Confirming hands the cropped bitmap to an AsyncTask
 * that shrinks it to at most 700 pixels wide, saves it behind a non-cancelable progress dialog,
 * and finishes with RESULT_OK. Pressing the system back key instead deletes the file.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Dialog.LoadingProgressDialog;
import com.cytavio.event.iffestival.Util.ImageUtil;

import java.io.File;

public class ActivityImageCrop extends ActivityBase {

    private CropImageView cropImageView;

    private String imagePath;

    /**
     * Rotation step per tap; four taps bring the image back to where it started.
     */
    private int degrees = 90;
    /**
     * Number of extra attempts confirm may make while the crop is not yet available. It is never
     * reset, so at most three retries happen over the activity's life.
     */
    private int againSaveCount = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_crop);
        activity_type = ACTIVITY_POPUP;

        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.imageCropRotateTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(degrees);
            }
        });

        final View confirmView = findViewById(R.id.imageCropConfirmTxtView);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imagePath != null && !"".equals(imagePath)) {
                    Bitmap croppedImg = cropImageView.getCroppedImage();
                    // A null or zero-width bitmap means the image has not loaded yet, since
                    // setImageUriAsync loads it in the background.
                    if(croppedImg != null && croppedImg.getWidth() > 0){
                        new ImageSaveAsyncTask().execute(croppedImg);
                    }
                    else{
                        // Retry a limited number of times while the crop is not ready
                        if(againSaveCount != 0) {
                            againSaveCount--;
                            // Re-runs this same handler at once on the same thread, so the retries
                            // happen back to back rather than after a delay.
                            confirmView.performClick();
                        }
                    }
                }
            }
        });
        imagePath = getIntent().getStringExtra("imagePath");
        boolean isSquare = getIntent().getBooleanExtra("isSquare", false);

        cropImageView = findViewById(R.id.cropImageView);

        if(isSquare){
            // Any equal pair gives a 1:1 ratio; fixing it stops the user from changing the ratio.
            cropImageView.setAspectRatio(5, 5);
            cropImageView.setFixedAspectRatio(true);
        }

        if(imagePath!= null && !"".equals(imagePath)) {
            cropImageView.setImageUriAsync(Uri.fromFile(new File(imagePath)));
        }
    }

    @Override
    public void onBackPressed() {
        if(imagePath != null && !"".equals(imagePath)) {
            File deleteFile = new File(imagePath);
            // Leaving by the system back key discards the file, so no image remains at the passed
            // path.
            deleteFile.delete();
        }
        super.onBackPressed();
    }

    private class ImageSaveAsyncTask extends AsyncTask<Bitmap, Void, Void>{

        private LoadingProgressDialog dialog;

        @Override
        protected Void doInBackground(Bitmap... params) {
            return saveCroppedImage(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishSaving(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new LoadingProgressDialog(ActivityImageCrop.this);
            dialog.setCancelable(false);
            dialog.show();
        }

        protected Void saveCroppedImage(Bitmap... params){
            try{
                Bitmap saveBitmapImg = params[0];

                // Example: a crop 1400 pixels wide is resized to width 700, while narrower crops
                // are saved as they are.
                if(saveBitmapImg.getWidth() > 700){
                    saveBitmapImg = ImageUtil.resizeWidthBitmapImage(saveBitmapImg, 700);
                }

                // Saves to imagePath, the same path the source image was loaded from.
                ImageUtil.saveImageFile(saveBitmapImg, imagePath);

            } catch (Exception e){
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
            return null;
        }

        protected void finishSaving(Void aVoid){
            super.onPostExecute(aVoid);
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }

            // No data intent is attached; the cropped image is at the path that was passed in.
            setResult(RESULT_OK);
            finish();
        }
    }
}

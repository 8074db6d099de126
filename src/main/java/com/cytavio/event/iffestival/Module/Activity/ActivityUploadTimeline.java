/*
 * Lets the user pick an album image or take a camera photo, passes it through ActivityImageCrop,
 * shows the cropped result, and uploads it with the typed text as a multipart request. The chosen
 * file's path is held in imagePath. onActivityResult sets it from the pick or the capture and
 * hands it to the crop screen. On the crop result, it decodes and shows that same path. The send
 * button is enabled only while the text box is non-empty, and sending also needs imagePath to be
 * set. The file at imagePath is deleted when the user backs out, or when they confirm a successful
 * upload.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.Module.Dialog.DialogGetPhoto;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityUploadTimeline extends ActivityBase {

    private ScrollView timelineUploadScrollView;
    private View timelineUploadBottomLayout;
    private EditText timelineUploadEditView;
    private View timelineUploadIconView;
    private ImageView timelineUploadImgView;
    private TextView timelineUploadBtnTxtView;

    /**
     * Absolute path of the image file to crop, show and upload. It is null until a photo is picked
     * or taken, and is set to empty after a confirmed upload; the send and back-press handlers
     * check it for both null and empty.
     */
    private String imagePath;
    /**
     * Set only by takePhoto and restored from the saved state; it is read only in the camera
     * branch of onActivityResult.
     */
    private Uri imageUri;

    private int displayWidth; //디스플레이 화면 크기

    /**
     * Request codes for startActivityForResult. onActivityResult tests only CROP_PHOTO_TIMELINE
     * and treats any other OK result as an album pick or a camera capture.
     */
    public static final int GET_PHOTO_FROM_ALBUM = 1005;
    public static final int TAKE_PHOTO_FROM_CAMERA = 2005;
    public static final int CROP_PHOTO_TIMELINE = 3005;

    /**
     * Marks that the send button was already enabled for the current non-empty text, so
     * changeSendBtnBackground does not reapply the color on each keystroke. It is cleared when the
     * text becomes empty, and in onResume.
     */
    private boolean isTypeKeyboardNow = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_timeline);
        activity_type = ACTIVITY_POPUP;
        // The camera's file, when the screen is recreated while the camera app is open.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        timelineUploadScrollView = findViewById(R.id.timelineUploadScrollView);
        timelineUploadBottomLayout = findViewById(R.id.timelineUploadBottomLayout);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;

        timelineUploadImgView = findViewById(R.id.timelineUploadImgView);

        timelineUploadIconView = findViewById(R.id.timelineUploadIconView);
        timelineUploadIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DialogGetPhoto getPhotoDialog = new DialogGetPhoto(ActivityUploadTimeline.this);
                getPhotoDialog.setAlbumViewListener(new DialogGetPhoto.OnClickAlbumViewListener() {
                    @Override
                    public void onClickAlbumView() {
                        getPhotoDialog.dismiss();
                        // The album opens here only when the permission check passes. Otherwise it
                        // opens from onRequestPermissionsResult, if a FILE_RW_PERMISSION_REQUEST
                        // result comes back granted.
                        if (ContainEventsInfo.getInstance().isFileRWPermission(ActivityUploadTimeline.this)) {
                            getPhoto();
                        }
                    }
                });
                getPhotoDialog.setCameraViewListener(new DialogGetPhoto.OnClickCameraViewListener() {
                    @Override
                    public void onClickCameraView() {
                        getPhotoDialog.dismiss();
                        // The same pattern applies to the camera: capture starts here only if the
                        // check passes, and otherwise after a granted CAMERA_PERMISSION_REQUEST
                        // result.
                        if (ContainEventsInfo.getInstance().isCameraPermission(ActivityUploadTimeline.this)) {
                            takePhoto();
                        }
                    }
                });
                getPhotoDialog.show();
            }
        });

        timelineUploadEditView = findViewById(R.id.timelineUploadEditView);
        timelineUploadEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the button state follows the text whether it is typed,
                // pasted or cleared.
                changeSendBtnBackground(editable.toString());

            }
        });

        timelineUploadBtnTxtView = findViewById(R.id.timelineUploadBtnTxtView);
        timelineUploadBtnTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputedTxt = timelineUploadEditView.getText().toString();
                // The button is enabled only for non-empty text, but that text may be all spaces;
                // it is trimmed, so the upload can carry an empty string. An image is required:
                // without one the alert shows and nothing is sent.
                if (imagePath != null && !"".equals(imagePath)) {
                    callUploadTimelineInfoAPI(inputedTxt.trim());
                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(ActivityUploadTimeline.this, getResources().getString(R.string.timeline_detail_upload_empty_img));
                }
            }
        });
}
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag makes changeSendBtnBackground apply the state again from the current
        // text, for example when returning from the crop screen with text already typed.
        isTypeKeyboardNow = false;
        changeSendBtnBackground(timelineUploadEditView.getText().toString());
    }

    //사용자가 퍼미션 설정 창에서 권한을 선택하였을경우
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == ContainEventsInfo.CAMERA_PERMISSION_REQUEST) {
            // Only the first grant result is checked. When it is granted, the action the user
            // chose is retried; a denial does nothing further.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                takePhoto();
            }
        } else if (requestCode == ContainEventsInfo.FILE_RW_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                getPhoto();
            }
        }
    }

    /**
     * Opens the system picker on the external image collection. The chosen item's URI comes back
     * in data to onActivityResult, under GET_PHOTO_FROM_ALBUM.
     */
    private void getPhoto() {
        Intent photoGalleryIntent = new Intent(Intent.ACTION_PICK);
        photoGalleryIntent.setType("vnd.android.cursor.dir/image");
        photoGalleryIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoGalleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(photoGalleryIntent, GET_PHOTO_FROM_ALBUM);
    }

    /**
     * Creates an empty image file, gives its URI to the camera app as the output, and starts the
     * capture. On N and later the URI comes from ImageUtil.createImageFileUri; earlier versions
     * use a file URI. If creating the file throws, the stack trace is printed and no camera
     * starts.
     */
    private void takePhoto() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Create the File where the photo should go

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = ImageUtil.createImageFileUri(this);
            } else {
                imageUri = Uri.fromFile(ImageUtil.createImageFile(this));
            }

            // imageUri is kept in a field, and in the saved state, because the camera result
            // usually carries no data. onActivityResult reads the captured image from this field.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            //카메라 권한 부여
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, the intent flags grant URI access to the app that handles the
                // intent. Before that, each activity that can handle the capture intent is granted
                // read and write access one by one.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }

            startActivityForResult(takePictureIntent, TAKE_PHOTO_FROM_CAMERA);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK is only passed to super.
        if(resultCode == Activity.RESULT_OK)
        {
            if(requestCode == CROP_PHOTO_TIMELINE)
            {
                // The crop screen receives imagePath and this line reads the same path back, so
                // the preview shows whatever file is at that path when the crop returns. Hiding
                // the icon and showing the bottom layout swaps the picker for the preview.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                timelineUploadIconView.setVisibility(View.GONE);
                timelineUploadBottomLayout.setVisibility(View.VISIBLE);
                timelineUploadImgView.setImageBitmap(bitmap);

                // Posted so the scroll runs after layout has measured the new bitmap; scrolling at
                // once would use the old content height.
                timelineUploadScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        timelineUploadScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

            }else
            {
                // The branch is chosen by data, not request code. An album pick returns a URI in
                // data, while a camera capture with EXTRA_OUTPUT returns no uri.
                if (data != null && data.getData() != null) {
                    // getUriPath turns the picked content URI into a file path, which the copy
                    // below reads from.
                    String pickedPath = ImageUtil.getUriPath(this, data.getData());

                    // The picked image is copied into a file of this app, so the crop and later
                    // deletes act on the copy. If the copy throws, the user's own file is left
                    // alone: an alert shows and nothing is cropped.
                    String copiedPath = "";
                    try {
                        copiedPath = ImageUtil.copyFile(new File(pickedPath), ImageUtil.createImageFile(ActivityUploadTimeline.this));
                    } catch (IOException e) {
                        ContainEventsInfo.getInstance().showAlertDialog(this, getResources().getString(R.string.timeline_detail_more_save_fail));
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                    // If copyFile returns an empty path, imagePath keeps its earlier value, and
                    // that value is what goes to the crop screen.
                    if (!"".equals(copiedPath)) {
                        imagePath = copiedPath;
                    }
                } else {
                    // On N and later the camera URI comes from createImageFileUri, so a separate
                    // path resolver is used; earlier versions hold a file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imagePath = ImageUtil.getUriPathVerNougat(this, imageUri);
                    } else {
                        imagePath = ImageUtil.getUriPath(this, imageUri);
                    }
                }

                // Every pick or capture that reaches this point goes through the crop screen
                // before it is shown.
                Intent intent = new Intent(ActivityUploadTimeline.this, ActivityImageCrop.class);
                intent.putExtra("imagePath", imagePath);
                startActivityForResult(intent, CROP_PHOTO_TIMELINE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Backing out deletes the working file: for an album pick this is the app's copy, and for
        // a camera shot it is the captured file.
        if(imagePath != null && !"".equals(imagePath))
        {
            File imageFile = new File(imagePath);
            imageFile.delete();
        }
        super.onBackPressed();
    }
    
    /**
     * Enables the send button in red on the first non-empty text, and disables it in gray when the
     * text is empty. For example, typing "a" enables the button and sets the flag, typing "ab"
     * changes nothing, and deleting back to "" disables it and clears the flag.
     */
    private void changeSendBtnBackground(String inputText)
    {
        if ("".equals(inputText) == false && isTypeKeyboardNow == false) {
            timelineUploadBtnTxtView.setTextColor(getResources().getColor(R.color.inactive_red));
            timelineUploadBtnTxtView.setEnabled(true);

            isTypeKeyboardNow = true;
        }

        if ("".equals(inputText)) {
            timelineUploadBtnTxtView.setTextColor(getResources().getColor(R.color.inactive_gray));
            timelineUploadBtnTxtView.setEnabled(false);
            isTypeKeyboardNow = false;
        }
    }

    /**
     * Sends the file at imagePath as the "image" part, together with the text, a fixed folder
     * name, the file name and the stored token. Only a 200 response leads to deleting the file,
     * and only once the user confirms the success dialog. A 404 or 412 response shows its own
     * alert, and any other code shows nothing. The loading dialog is closed after every response
     * and every failure.
     */
    private void callUploadTimelineInfoAPI(String inputedTxt) {
        final File imageFile = new File(imagePath);
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", imageFile.getName(), RequestBody.create(MediaType.parse("image/*"), imageFile));
        RequestBody folderBody = RequestBody.create(MediaType.parse("text/plain"), "LeadDocuments");
        RequestBody fileNameBody = RequestBody.create(MediaType.parse("text/plain"), imageFile.getName());

        final CallingApiREST callingApiREST = new CallingApiREST<>(ActivityUploadTimeline.this);
        callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().uploadTimelinePhoto(ContainEventsInfo.getInstance().getToken(ActivityUploadTimeline.this), inputedTxt, body, folderBody, fileNameBody));
        callingApiREST.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                switch (response.code()) {
                    case 200:
                        // If the activity is already finishing, no dialog is shown, and so the
                        // file is not deleted here.
                        if (ActivityUploadTimeline.this.isFinishing() == false) {
                            DialogContainAlert containAlertDialog = new DialogContainAlert(ActivityUploadTimeline.this);
                            containAlertDialog.setContents(getResources().getString(R.string.upload_timeline_success));
                            containAlertDialog.setConfirmText(getResources().getString(R.string.confirm));
                            containAlertDialog.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                                @Override
                                public void onClickConfirm() {
                                    // imagePath is cleared and the file removed before RESULT_OK
                                    // tells the caller that the upload went through.
                                    imagePath = "";
                                    imageFile.delete();
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            });
                            containAlertDialog.show();
                        }
                        break;
                    case 404:
                        ContainEventsInfo.getInstance().showAlertDialog(ActivityUploadTimeline.this, getResources().getString(R.string.send_photo_upload_fail));
                        break;
                    case 412:
                        ContainEventsInfo.getInstance().showAlertDialog(ActivityUploadTimeline.this, getResources().getString(R.string.send_photo_upload_wrong));
                        break;
                }
                callingApiREST.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callingApiREST.dismissLoadingDialog();
                ContainEventsInfo.getInstance().showAlertDialog(ActivityUploadTimeline.this, getResources().getString(R.string.alert_server_connect));
            }
        });
        callingApiREST.execute();
    }
}

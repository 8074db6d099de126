/*
 * Lets the user choose a gallery image or take a camera photo, crop it, preview it and upload it,
 * under an optional header. onCreate reads the header text, body text and background image URL
 * from the local Realm store. onCreateView then builds either the photo screen or an offline
 * warning. Tapping the image opens a dialog that leads to getPhoto or takePhoto, and each starts
 * its picker through the host activity with menuNum as the request code. onActivityResult sends
 * that result to the crop screen, then shows the cropped file and enables sending. imagePath is
 * the state shared by these steps, and it is the file that callSendPhotoAPI uploads.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Module.Activity.ActivityImageCrop;
import com.cytavio.event.iffestival.Module.Dialog.DialogGetPhoto;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.ImageUtil;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentPhoto extends Fragment {
    /**
     * Request code for the crop screen, used both to launch it and to recognise its result. It
     * must differ from every menuNum value, because onActivityResult treats any other successful
     * code as a pick or capture result.
     */
    public static int CROP_PHOTO_PHOTO_EVENT = 3006;

    private ImageView photoImgView;
    private TextView sendPhotoView;

    /**
     * Measured width of the preview in pixels, used for both sides of the square the cropped image
     * is scaled to.
     */
    private int photoSize;

    /**
     * Request code for the gallery and camera intents, parsed from the "menuNum" string argument.
     */
    private int menuNum;
    /**
     * The file the camera is told to write into. It is kept in a field because the capture result
     * carries no data uri, so onActivityResult needs this to find the photo.
     */
    private Uri imageUri;

    /**
     * Path of the working image. It is cleared when the picker dialog opens and set after a pick
     * or capture. The crop screen writes over it, and the upload sends it.
     */
    private String imagePath;
    /**
     * Empty string means "no value". onCreateView hides the matching view when a value stays
     * empty.
     */
    private String mHeader = "";
    private String mBody = "";
    private String mBgImg = "";

    /**
     * Value matched against the "field" column when looking up the header and body rows.
     */
    private String dStringField;

    private Realm mRealm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments nothing is read: mRealm stays null, and all three strings stay empty,
        // so the header is hidden.
        if (this.getArguments() != null) {
            // Integer.valueOf throws NumberFormatException if "menuNum" is missing or not numeric.
            menuNum = Integer.valueOf(this.getArguments().getString("menuNum"));
            dStringField = getArguments().getString("dStringField");

            Realm.init(getActivity());
            // Sets the default configuration again each time a fragment is created. Because of
            // deleteRealmIfMigrationNeeded, a schema mismatch wipes the stored data instead of
            // migrating it.
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                    .name("cytavioEvent")
                    .schemaVersion(2)
                    .deleteRealmIfMigrationNeeded()
                    .build());
            mRealm = Realm.getDefaultInstance();
            RealmQuery<DStringInfo> headerQuery = mRealm.where(DStringInfo.class);
            // Results are copied into a list, and only the first match is used. If there is no
            // match, the empty default is kept.
            List<DStringInfo> headerList = new ArrayList<DStringInfo>(headerQuery.equalTo("field", dStringField).equalTo("name", "header").findAll());
            if (headerList.size() > 0) {
                mHeader = headerList.get(0).getValue();
            }

            RealmQuery<DStringInfo> bodyQuery = mRealm.where(DStringInfo.class);
            List<DStringInfo> bodyList = new ArrayList<DStringInfo>(bodyQuery.equalTo("field", dStringField).equalTo("name", "body").findAll());
            if (bodyList.size() > 0) {
                mBody = bodyList.get(0).getValue();
            }

            RealmQuery<DStringInfo> bgQuery = mRealm.where(DStringInfo.class);
            // The background row is keyed by the fixed field "resource", not dStringField, so
            // every instance of this screen gets the same image.
            List<DStringInfo> bgList = new ArrayList<DStringInfo>(bgQuery.equalTo("field", "resource").equalTo("name", "backgroundImg").findAll());
            if (bgList.size() > 0) {
                mBgImg = bgList.get(0).getValue();
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout;
        // Connectivity is checked only when the view is built, so going online later does not swap
        // in the photo layout.
        if (ContainEventsInfo.getInstance().isOnline(getContext())) {
            layout = (ViewGroup) inflater.inflate(R.layout.fragment_photo, container, false);
            View head = layout.findViewById(R.id.headerLayoutView);
            final ImageView headerBgImg = layout.findViewById(R.id.headerBackgroundImgView);

            // The whole header is dropped only when both texts are empty. Otherwise each text view
            // is hidden on its own.
            if ("".equals(mHeader) && "".equals(mBody)) {
                head.setVisibility(View.GONE);
            } else {
                TextView headTxtView = layout.findViewById(R.id.headerHeadTxtView);
                if (!"".equals(mHeader)) {
                    headTxtView.setText(mHeader);
                } else {
                    headTxtView.setVisibility(View.GONE);
                }

                TextView bodyTxtView = layout.findViewById(R.id.headerBodyTxtView);
                if (!"".equals(mBody)) {
                    bodyTxtView.setText(mBody);
                } else {
                    bodyTxtView.setVisibility(View.GONE);
                }
                final View headerView = layout.findViewById(R.id.headerFrontView);
                // measure(0, 0) measures with UNSPECIFIED specs, which gives the natural height
                // before layout has run. That height is the target height of the background image.
                headerView.measure(0, 0);
                if (!"".equals(mBgImg)) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    final int width = size.x;
                    RequestOptions headImgOption = new RequestOptions();
                    // For example, a screen 1080 px wide and a header measuring 300 px give a
                    // 1080x300 request, which is center-cropped to fill it.
                    headImgOption.override(width, headerView.getMeasuredHeight());
                    headImgOption.centerCrop();
                    GlideApp.with(getActivity()).setDefaultRequestOptions(headImgOption).load(mBgImg).into(headerBgImg);
                } else {
                    // Color.parseColor throws IllegalArgumentException if the theme string is not
                    // a valid colour.
                    head.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));
                }

                headTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
                bodyTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
            }

            photoImgView = layout.findViewById(R.id.photoImgView);
            photoImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each new selection starts from an empty path, so an earlier image is not
                    // reused.
                    imagePath = "";
                    final DialogGetPhoto dialog = new DialogGetPhoto(getActivity());
                    dialog.setAlbumViewListener(new DialogGetPhoto.OnClickAlbumViewListener() {
                        @Override
                        public void onClickAlbumView() {
                            dialog.dismiss();
                            // The action runs only if isFileRWPermission returns true. When
                            // permission is granted later, onRequestPermissionsResult starts the
                            // action instead.
                            if (ContainEventsInfo.getInstance().isFileRWPermission(getActivity()))
                                getPhoto();
                        }
                    });
                    dialog.setCameraViewListener(new DialogGetPhoto.OnClickCameraViewListener() {
                        @Override
                        public void onClickCameraView() {
                            dialog.dismiss();
                            if (ContainEventsInfo.getInstance().isFileRWPermission(getActivity()))
                                takePhoto();
                        }
                    });
                    dialog.show();
                }
            });
            sendPhotoView = layout.findViewById(R.id.sendPhotoView);
            // The send button starts with the inactive look and switches to the active look only
            // after a crop succeeds.
            sendPhotoView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(getActivity(), R.drawable.long_button_selected_background));
            sendPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callSendPhotoAPI();
                }
            });

            // Measured before layout, as with the header, to get the preview size.
            photoImgView.measure(0, 0);
            photoSize = photoImgView.getMeasuredWidth();
        } else {
            // In the offline layout photoImgView and sendPhotoView stay null.
            layout = (ViewGroup) inflater.inflate(R.layout.fragment_offline_warn, container, false);
        }

        return layout;
    }

    private void getPhoto() {
        // ACTION_PICK over external images lets the user choose an existing photo. The result
        // arrives with a data uri.
        Intent it = new Intent(Intent.ACTION_PICK);

        it.setType(MediaStore.Images.Media.CONTENT_TYPE);
        it.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The activity starts the picker, not the fragment, so the result comes back under the
        // unmodified menuNum.
        getActivity().startActivityForResult(it, menuNum);
    }

    private void takePhoto() {
        try {
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = ImageUtil.createImageFileUri(getActivity());
            } else {
                imageUri = Uri.fromFile(ImageUtil.createImageFile(getActivity()));
            }

            // With EXTRA_OUTPUT the camera writes into imageUri and returns no data uri.
            // onActivityResult relies on that to tell a capture from a gallery pick.
            it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            getActivity().startActivityForResult(it, menuNum);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled or failed result skips all handling and only reaches super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CROP_PHOTO_PHOTO_EVENT) {
                // The cropped file at imagePath is decoded at full size. Glide then scales it down
                // to the photoSize square.
                final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

                RequestOptions photoOption = new RequestOptions();
                photoOption.placeholder(R.drawable.photo_camera_icon);
                photoOption.error(R.drawable.photo_camera_icon);
                photoOption.override(photoSize, photoSize);
                photoOption.centerCrop();

                GlideApp.with(getActivity()).setDefaultRequestOptions(photoOption).load(bitmap).into(photoImgView);
                // Sending becomes possible only after a crop has finished successfully.
                sendPhotoView.setEnabled(true);
                sendPhotoView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeActivedTabIconColor(getActivity(), R.drawable.long_button_selected_background));
            } else {
                // An intent with a uri means a gallery pick. The file is copied into a new image
                // file, which the crop overwrites. If the copy fails, the user's own file is left
                // alone: an alert shows and nothing is cropped.
                if (data != null && data.getData() != null) {
                    // The picked content uri is resolved to a filesystem path before it is copied.
                    String pickedPath = ImageUtil.getUriPath(getActivity(), data.getData());
                    String filePath = "";

                    try {
                        filePath = ImageUtil.copyFile(new File(pickedPath), ImageUtil.createImageFile(getActivity()));
                    } catch (IOException e) {
                        ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getResources().getString(R.string.timeline_detail_more_save_fail));
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }

                    // If copyFile returns an empty path, imagePath keeps the empty value set when
                    // the dialog opened.
                    if (!"".equals(filePath)) {
                        imagePath = filePath;
                    }
                } else {
                    // No data uri means a camera capture. The path is resolved from imageUri with
                    // the helper that matches how that uri was created in takePhoto.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imagePath = ImageUtil.getUriPathVerNougat(getActivity(), imageUri);
                    } else {
                        imagePath = ImageUtil.getUriPath(getActivity(), imageUri);
                    }
                }

                Intent cropIntent = new Intent(getActivity(), ActivityImageCrop.class);
                cropIntent.putExtra("imagePath", imagePath);
                // The crop result comes back under CROP_PHOTO_PHOTO_EVENT and is handled by the
                // first branch above.
                getActivity().startActivityForResult(cropIntent, CROP_PHOTO_PHOTO_EVENT);
            }
        }

        // The copy-failure path returns early after calling super itself, so super runs exactly
        // once on each path.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == ContainEventsInfo.CAMERA_PERMISSION_REQUEST) {
            // Only the first result is checked. Any state other than denied counts as granted and
            // reruns the action the permission was requested for.
            if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                takePhoto();
            }
        } else if (requestCode == ContainEventsInfo.FILE_RW_PERMISSION_REQUEST) {
            if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                getPhoto();
            }
        }

    }

    private void callSendPhotoAPI() {
        final CallingApiREST callApi = new CallingApiREST<>(getActivity());

        // Nothing is sent while imagePath is null, which is the case until the picker dialog is
        // first opened.
        if (imagePath != null) {
            File file = new File(imagePath);

            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("photo", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));

            // The plain-text parts carry the fixed destination "LeadDocuments" and the file name
            // as the description.
            RequestBody path =
                    RequestBody.create(MediaType.parse("text/plain"), "LeadDocuments");
            RequestBody des =
                    RequestBody.create(MediaType.parse("text/plain"), file.getName());

            // The stored login token is passed with the upload.
            callApi.setCallAPI(CallingApiREST.getRestAPILogService().uploadPhoto(ContainEventsInfo.getInstance().getToken(getActivity()), body, path, des));
            callApi.setOnCallApiRestResultListener(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    callApi.dismissLoadingDialog();
                    // The screen may have been made anew before the answer came.
                    if (getActivity() == null) {
                        return;
                    }
                    String message = "";
                    // Each status code maps to one alert message. On 200 the button is disabled
                    // and greyed, so the same photo cannot be sent again until another crop
                    // re-enables it.
                    switch (response.code()) {
                        case HttpURLConnection.HTTP_OK:
                            sendPhotoView.setEnabled(false);
                            sendPhotoView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(getActivity(), R.drawable.long_button_selected_background));
                            message = getActivity().getResources().getString(R.string.send_photo_upload_success);
                            break;
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            message = getActivity().getResources().getString(R.string.send_photo_upload_fail);
                            break;
                        case HttpURLConnection.HTTP_PRECON_FAILED:
                            message = getActivity().getResources().getString(R.string.send_photo_upload_wrong);
                            break;
                        default:
                            message = getActivity().getResources().getString(R.string.alert_server_connect);
                            break;
                    }

                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), message);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    callApi.dismissLoadingDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
                }
            });

            // Nothing is sent until execute runs; the listener above must be set before this call.
            callApi.execute();
        }
    }
}

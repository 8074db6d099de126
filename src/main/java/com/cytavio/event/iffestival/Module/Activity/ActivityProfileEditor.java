/*
 * Lets the user edit their profile for the current event: it loads the profile from the server,
 * builds one editable row per key in the event's comma-separated profile list, and can attach a
 * new cropped photo before sending the edited values back. Row text watchers copy each edit into a
 * matching String field, which callEditProfileAPI sends, and set a per-row flag in checkedInfos;
 * the confirm button is enabled only while every flag is true. A photo goes from getPhoto or
 * takePhoto to onActivityResult, then to ActivityImageCrop, and comes back to the same request
 * handler. The chosen file path is kept in imagePath until the next upload attempt. A successful
 * save records a per-event preference and closes the screen once the user confirms the alert.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.Module.Dialog.DialogGetPhoto;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.UserProfileInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.ImageUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityProfileEditor extends ActivityBase {

    /**
     * Gallery and camera share PHOTO_OR_CAMERA. onActivityResult tells them apart by whether the
     * returned Intent carries a uri. CROP_PHOTO_PROFILE_EDITOR must stay a different value.
     */
    public static int PHOTO_OR_CAMERA = 4006, CROP_PHOTO_PROFILE_EDITOR = 4007;

    /**
     * The confirm view doubles as the submit button; it is enabled and recoloured together with
     * the checkedInfos flags.
     */
    private TextView profileEditorNameView,profileEditorConfirmTxtView;
    private ImageView profileEditorProfileImgView;
    /**
     * Profile keys in display order, split from the event's list; stays null when that list is
     * null or empty, and then no rows are built.
     */
    private String[] profiles;
    private LinearLayout profileContainLayout;
    /**
     * Local path of the photo to upload. It is set on pick or capture and reset to "" by a photo
     * tap and after each edit call. Any non-empty value makes callEditProfileAPI send a multipart
     * image.
     */
    private String imagePath;
    /**
     * Camera target uri, created in takePhoto and read back in onActivityResult, so it must be set
     * before the camera is launched.
     */
    private Uri imageUri;
    /**
     * One flag per entry of profiles, at the same index, true when that row holds text; all must
     * be true to enable the confirm button.
     */
    private boolean[] checkedInfos;

    /**
     * Edited values per profile key, null when the row is empty or was never touched. They start
     * null and are filled only by the row text watchers, because setText on each row runs before
     * its watcher is added. A row the user never edits is sent as null even if the server had a
     * value for it.
     */
    private String userName = null, company = null, position = null, phone = null,
            kakao = null, desc = null, birthDate = null, gender = null, age = null,
            address = null, division = null, organization = null, rank = null,
            nationality = null, instagram = null, facebook = null, district = null,
            region = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_profile_editor);
        // Marks this screen as a popup for ActivityBase.
        activity_type = ACTIVITY_POPUP;


        //키보드 감추기
        View activityProfileEditor = findViewById(R.id.profileEditorLayout);
        // Touching the background hides the keyboard. Returning false leaves the touch unconsumed,
        // so normal touch handling still runs.
        activityProfileEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                hideKeyboard();
                return false;

            } //onTouch()
        });

        String inputInfos = ContainEventsInfo.getInstance().getProfileList(this);
        // profiles and checkedInfos are built together only here, so both are null or both have
        // the same length. For the list "name,phone" this gives profiles ["name","phone"] and
        // checkedInfos [false,false].
        if (inputInfos != null && !"".equals(inputInfos)) {
            profiles = inputInfos.split(",");
            checkedInfos = new boolean[profiles.length];

            for (int i = 0; i < checkedInfos.length; i++) {
                checkedInfos[i] = false;
            }

        }


        TextView profileEditorTitleView = findViewById(R.id.profileEditorTitleView);
        profileEditorTitleView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(this)));

        ImageView profileUnderBarImageView = findViewById(R.id.profileUnderBarImgView);
        profileUnderBarImageView.setImageDrawable(ChangeEventTheme.getInstance().changeImageColor(this, R.drawable.profile_under_bar));


        View profileEditorBackgroundView = findViewById(R.id.profileEditorBackgroundView);
        profileEditorBackgroundView.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(this)));
        // Alpha 230 of 255 leaves the themed background about 90 percent opaque.
        profileEditorBackgroundView.getBackground().setAlpha(230);

        profileEditorProfileImgView = findViewById(R.id.profileEditorProfileImgView);
        profileEditorNameView = findViewById(R.id.profileEditorNameView);
        profileEditorNameView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(this)));

        // Before the profile request returns, the avatar shows the themed placeholder,
        // circle-cropped at 85 dp. callUserInfoAPI later replaces it at 165 dp.
        RequestOptions options = new RequestOptions();
        options.error(ChangeEventTheme.getInstance().changeImageColor(this, R.drawable.profile_editor_placeholder_icon));
        options.override(ImageUtil.getDPSize(this,85), ImageUtil.getDPSize(this,85));
        options.circleCrop();

        GlideApp.with(this)
                .setDefaultRequestOptions(options)
                .load(ChangeEventTheme.getInstance().changeImageColor(this, R.drawable.profile_editor_placeholder_icon))
                .into(profileEditorProfileImgView);

        activityProfileEditor.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(this)));
        // Tapping the avatar offers gallery or camera. Each option starts its picker only if the
        // matching permission check passes. Otherwise onRequestPermissionsResult starts it once
        // the grant arrives.
        profileEditorProfileImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Clearing imagePath first means that if the user cancels the picker, the next
                // save sends no image rather than an earlier one.
                imagePath = "";

                final DialogGetPhoto dialog = new DialogGetPhoto(ActivityProfileEditor.this);
                dialog.setAlbumViewListener(new DialogGetPhoto.OnClickAlbumViewListener() {
                    @Override
                    public void onClickAlbumView() {
                        dialog.dismiss();
                        if (ContainEventsInfo.getInstance().isFileRWPermission(ActivityProfileEditor.this)) {
                            getPhoto();
                        }
                    }
                });

                dialog.setCameraViewListener(new DialogGetPhoto.OnClickCameraViewListener() {
                    @Override
                    public void onClickCameraView() {
                        dialog.dismiss();
                        if (ContainEventsInfo.getInstance().isCameraPermission(ActivityProfileEditor.this)) {
                            takePhoto();
                        }
                    }
                });
                dialog.show();

            }
        });



        profileContainLayout = findViewById(R.id.profileContainLayout);
        profileEditorConfirmTxtView = findViewById(R.id.profileEditorConfirmTxtView);
        ChangeEventTheme.getInstance().changeHeaderTextViewComplementaryColor(this, profileEditorConfirmTxtView);
        profileEditorConfirmTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(this, R.drawable.long_button_selected_background));
        // The button starts disabled. It stays that way if the profile list is empty or the
        // request fails, because setProfileInfoLayout is the only place that can enable it outside
        // the watchers.
        profileEditorConfirmTxtView.setEnabled(false);

        profileEditorConfirmTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callEditProfileAPI();
            }
        });



        // The rows need the server profile, so they are built in the response callback rather than
        // here.
        callUserInfoAPI();
    }


    /**
     * Rebuilds the form from a fetched profile: for each key in profiles it adds a title plus
     * EditText row and a divider line, seeds checkedInfos from the server values, and then sets
     * the confirm button state. A key not matched by the switch gets an empty title and empty
     * text, so its flag stays false until the user types something there. Typed text in such a row
     * is stored in no field.
     */
    private void setProfileInfoLayout(UserProfileInfo userProfileInfo) {

        // Removing old rows first lets a second call replace the form instead of appending a
        // duplicate set.
        profileContainLayout.removeAllViews();

        for (int i = 0; i < profiles.length; i++) {
            final String key = profiles[i];
            String title = "";
            String info = "";

            switch (key) {
                case "name":
                    title = getResources().getString(R.string.name);
                    if (userProfileInfo.getName() != null) {
                        info = userProfileInfo.getName();
                    } else {
                        info = "";
                    }
                    break;
                case "company":
                    title = getResources().getString(R.string.company);
                    if (userProfileInfo.getCompany() != null) {
                        info = userProfileInfo.getCompany();
                    } else {
                        info = "";
                    }
                    break;
                case "position":
                    title = getResources().getString(R.string.position);
                    if (userProfileInfo.getPosition() != null) {
                        info = userProfileInfo.getPosition();
                    } else {
                        info = "";
                    }
                    break;
                case "phone":
                    title = getResources().getString(R.string.phone);
                    if (userProfileInfo.getPhone() != null) {
                        info = userProfileInfo.getPhone();
                    } else {
                        info = "";
                    }
                    break;
                case "kakao":
                    title = getResources().getString(R.string.kakaoID);
                    if (userProfileInfo.getKakao() != null) {
                        info = userProfileInfo.getKakao();
                    } else {
                        info = "";
                    }
                    break;
                case "desc":
                    title = getResources().getString(R.string.desc);
                    if (userProfileInfo.getDescription() != null) {
                        info = userProfileInfo.getDescription();
                    } else {
                        info = "";
                    }
                    break;
                case "birthDate":
                    title = getResources().getString(R.string.birth_date);
                    if (userProfileInfo.getBirthDate() != null) {
                        info = userProfileInfo.getBirthDate();
                    } else {
                        info = "";
                    }
                    break;
                case "gender":
                    title = getResources().getString(R.string.gender);
                    if (userProfileInfo.getGender() != null) {
                        info = userProfileInfo.getGender();
                    } else {
                        info = "";
                    }
                    break;
                case "age":
                    title = getResources().getString(R.string.age);
                    if (userProfileInfo.getAge() != null) {
                        info = userProfileInfo.getAge();
                    } else {
                        info = "";
                    }
                    break;
                case "address":
                    title = getResources().getString(R.string.address);
                    if (userProfileInfo.getAddress() != null) {
                        info = userProfileInfo.getAddress();
                    } else {
                        info = "";
                    }
                    break;
                case "division":
                    title = getResources().getString(R.string.division);
                    if (userProfileInfo.getDivision() != null) {
                        info = userProfileInfo.getDivision();
                    } else {
                        info = "";
                    }
                    break;
                case "organization":
                    title = getResources().getString(R.string.organization);
                    if (userProfileInfo.getOrganization() != null) {
                        info = userProfileInfo.getOrganization();
                    } else {
                        info = "";
                    }
                    break;
                case "rank":
                    title = getResources().getString(R.string.rank);
                    if (userProfileInfo.getRank() != null) {
                        info = userProfileInfo.getRank();
                    } else {
                        info = "";
                    }
                    break;
                case "nationality":
                    title = getResources().getString(R.string.nationality);
                    if (userProfileInfo.getNationality() != null) {
                        info = userProfileInfo.getNationality();
                    } else {
                        info = "";
                    }
                    break;
                case "instagram":
                    title = getResources().getString(R.string.instagram);
                    if (userProfileInfo.getInstagram() != null) {
                        info = userProfileInfo.getInstagram();
                    } else {
                        info = "";
                    }
                    break;
                case "facebook":
                    title = getResources().getString(R.string.facebook);
                    if (userProfileInfo.getFacebook() != null) {
                        info = userProfileInfo.getFacebook();
                    } else {
                        info = "";
                    }
                    break;
                case "district":
                    title = getResources().getString(R.string.district);
                    if (userProfileInfo.getDistrict() != null) {
                        info = userProfileInfo.getDistrict();
                    } else {
                        info = "";
                    }
                    break;
                case "region":
                    title = getResources().getString(R.string.region);
                    if (userProfileInfo.getRegion() != null) {
                        info = userProfileInfo.getRegion();
                    } else {
                        info = "";
                    }
                    break;
            }


            // The server value is not trimmed here, so a value of only spaces counts as filled,
            // while the watcher trims and would count it as empty.
            if (!"".equals(info)) {
                checkedInfos[i] = true;
            }

            LinearLayout profileInfoContainLayout = new LinearLayout(this);
            profileInfoContainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            profileInfoContainLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView profileTitleView = new TextView(this);
            profileTitleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            profileTitleView.setTextColor(Color.BLACK);
            profileTitleView.setText(title);
            profileTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            profileInfoContainLayout.addView(profileTitleView);


            final EditText profileEditEditTxt = new EditText(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(ImageUtil.getDPSize(this, 10), 0, 0, 0);
            profileEditEditTxt.setLayoutParams(layoutParams);
            profileEditEditTxt.setPadding(0, 0, 0, 0);
            profileEditEditTxt.setBackgroundResource(0);
            profileEditEditTxt.setGravity(Gravity.RIGHT);

            // Gender, age and birthDate rows get a numeric keyboard; every other key gets plain
            // text input.
            if ("gender".equals(key) || "age".equals(key) || "birthDate".equals(key)) {
                profileEditEditTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                profileEditEditTxt.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // The hint shows the raw key string, visible only while the row is empty.
            profileEditEditTxt.setHint(key);
            profileEditEditTxt.setHintTextColor(getResources().getColor(R.color.inactive_gray));
            profileEditEditTxt.setText(info);
            profileEditEditTxt.setTextColor(Color.BLACK);
            // A tap on the row moves the cursor to the end of its text.
            profileEditEditTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileEditEditTxt.setSelection(profileEditEditTxt.length());
                }
            });

            // Copied into a final local so the anonymous watcher can update the flag for this row.
            final int infoIndex = i;
            profileEditEditTxt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                // Each edit first stores the new text in the field for this row's key, with ""
                // stored as null. It then updates this row's flag from the trimmed text and
                // enables or disables the confirm button from all flags. With flags [true,false],
                // typing "1" into the second row gives [true,true] and enables the button.
                // Clearing any row disables it again.
                @Override
                public void afterTextChanged(Editable editable) {

                    String currentText = editable.toString();
                    switch (key) {
                        case "name":
                            userName = !"".equals(currentText) ? currentText : null;
                            break;
                        case "company":
                            company = !"".equals(currentText) ? currentText : null;
                            break;
                        case "position":
                            position = !"".equals(currentText) ? currentText : null;
                            break;
                        case "phone":
                            phone = !"".equals(currentText) ? currentText : null;
                            break;
                        case "kakao":
                            kakao = !"".equals(currentText) ? currentText : null;
                            break;
                        case "desc":
                            desc = !"".equals(currentText) ? currentText : null;
                            break;
                        case "birthDate":
                            birthDate = !"".equals(currentText) ? currentText : null;
                            break;
                        case "gender":
                            gender = !"".equals(currentText) ? currentText : null;
                            break;
                        case "age":
                            age = !"".equals(currentText) ? currentText : null;
                            break;
                        case "address":
                            address = !"".equals(currentText) ? currentText : null;
                            break;
                        case "division":
                            division = !"".equals(currentText) ? currentText : null;
                            break;
                        case "organization":
                            organization = !"".equals(currentText) ? currentText : null;
                            break;
                        case "rank":
                            rank = !"".equals(currentText) ? currentText : null;
                            break;
                        case "nationality":
                            nationality = !"".equals(currentText) ? currentText : null;
                            break;
                        case "instagram":
                            instagram = !"".equals(currentText) ? currentText : null;
                            break;
                        case "facebook":
                            facebook = !"".equals(currentText) ? currentText : null;
                            break;
                        case "district":
                            district = !"".equals(currentText) ? currentText : null;
                            break;
                        case "region":
                            region = !"".equals(currentText) ? currentText : null;
                            break;
                    }


                    // Always true, since checkedInfos has one slot per profile key and infoIndex
                    // is below that count.
                    if (checkedInfos.length > infoIndex) {
                        // Trimmed here, so text of only spaces leaves the field non-null but marks
                        // the row unfilled.
                        if ("".equals(currentText.trim())) {
                            checkedInfos[infoIndex] = false;
                        } else {
                            checkedInfos[infoIndex] = true;
                        }
                    }


                    // Same all-true check as at the end of setProfileInfoLayout; any single false
                    // flag disables the button.
                    boolean isEnabledBtn = true;
                    for (int j = 0; j < checkedInfos.length; j++) {
                        if (!checkedInfos[j]) {
                            isEnabledBtn = false;
                            break;
                        }
                    }

                    if (isEnabledBtn) {
                        profileEditorConfirmTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(ActivityProfileEditor.this, R.drawable.long_button_selected_background));
                        profileEditorConfirmTxtView.setEnabled(true);
                    } else {
                        profileEditorConfirmTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(ActivityProfileEditor.this, R.drawable.long_button_selected_background));
                        profileEditorConfirmTxtView.setEnabled(false);
                    }
                }

            });
            profileInfoContainLayout.addView(profileEditEditTxt);

            profileContainLayout.addView(profileInfoContainLayout);

            // A 1 dp gray divider with 5 dp above and 10 dp below separates this row from the
            // next.
            ImageView lineView = new ImageView(this);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImageUtil.getDPSize(this, 1));
            lineParams.setMargins(0, ImageUtil.getDPSize(this, 5), 0, ImageUtil.getDPSize(this, 10));
            lineView.setLayoutParams(lineParams);
            lineView.setPadding(0, 0, 0, 0);
            lineView.setBackgroundColor(getResources().getColor(R.color.inactive_gray));
            profileContainLayout.addView(lineView);

        }


        // Runs after all rows are built, so a profile whose listed keys all have server values
        // opens with the button already enabled.
        boolean isEnabledBtn = true;
        for (int j = 0; j < checkedInfos.length; j++) {
            if (!checkedInfos[j]) {
                isEnabledBtn = false;
                break;
            }
        }

        if (isEnabledBtn) {
            profileEditorConfirmTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(this, R.drawable.long_button_selected_background));
            profileEditorConfirmTxtView.setEnabled(true);
        } else {
            profileEditorConfirmTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(this, R.drawable.long_button_selected_background));
            profileEditorConfirmTxtView.setEnabled(false);
        }

    }


    /**
     * Opens a gallery picker for images. The chosen image comes back to onActivityResult with its
     * uri in the result Intent.
     */
    private void getPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, PHOTO_OR_CAMERA);
    }

    private void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From Nougat on, the uri comes from ImageUtil.createImageFileUri; on older versions a
            // plain file uri is built from a new image file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = ImageUtil.createImageFileUri(this);
            } else {
                imageUri = Uri.fromFile(ImageUtil.createImageFile(this));
            }
            // The camera writes the photo to imageUri and returns no data uri. onActivityResult
            // relies on that.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, PHOTO_OR_CAMERA);

        } catch (IOException e) {
            // If the image file cannot be created, the camera is not launched and imageUri keeps
            // its previous value.
            e.printStackTrace();
        }

    }

    /**
     * Resumes the action that needed the permission: the camera request code leads to takePhoto
     * and the file request code to getPhoto. Only the first grant result is checked, and nothing
     * runs when the array is empty or that result is denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == ContainEventsInfo.CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                takePhoto();
            }
        } else if (requestCode == ContainEventsInfo.FILE_RW_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                getPhoto();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result skips all photo handling and only reaches super.
        if (resultCode == Activity.RESULT_OK) {

            // Crop result: the cropped image is decoded from imagePath and shown at 165 dp.
            // imagePath stays set, so the next confirm uploads this file.
            if (requestCode == CROP_PHOTO_PROFILE_EDITOR) {

                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

                RequestOptions options = new RequestOptions();
                options.error(ChangeEventTheme.getInstance().changeImageColor(this, R.drawable.profile_editor_placeholder_icon));
                options.override(ImageUtil.getDPSize(this,165), ImageUtil.getDPSize(this,165));
                options.circleCrop();

                GlideApp.with(this).setDefaultRequestOptions(options).load(bitmap).into(profileEditorProfileImgView);

            } else {

                // An Intent with a uri is handled as a gallery pick. Without one it is the camera
                // case, which reads back the imageUri passed as EXTRA_OUTPUT.
                if (data != null && data.getData() != null) {
                    // The picked uri is turned into a file path before it is copied.
                    String pickedPath = ImageUtil.getUriPath(this, data.getData());
                    String copyImagePath = "";
                    try {
                        // The picked file is copied into a new image file, which the crop
                        // overwrites. If the copy throws, the user's own file is left alone: an
                        // alert shows and nothing is cropped.
                        copyImagePath = ImageUtil.copyFile(new File(pickedPath), ImageUtil.createImageFile(this));
                    } catch (IOException e) {
                        ContainEventsInfo.getInstance().showAlertDialog(this, getResources().getString(R.string.timeline_detail_more_save_fail));
                        // super is called here before the early return, so it still runs exactly
                        // once on this path.
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                    // An empty copy result leaves imagePath at its earlier value, which is ""
                    // after an avatar tap.
                    if (!"".equals(copyImagePath)) {
                        imagePath = copyImagePath;
                    }
                } else {
                    // Same version split as in takePhoto: the Nougat path helper is used for uris
                    // from createImageFileUri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imagePath = ImageUtil.getUriPathVerNougat(this, imageUri);
                    } else {
                        imagePath = ImageUtil.getUriPath(this, imageUri);
                    }
                }


                // The image at imagePath goes to the square crop screen. Its OK result comes back
                // as CROP_PHOTO_PROFILE_EDITOR and is handled by the first branch.
                Intent cropIntent = new Intent(this, ActivityImageCrop.class);
                cropIntent.putExtra("imagePath", imagePath);
                cropIntent.putExtra("isSquare", true);
                startActivityForResult(cropIntent, CROP_PHOTO_PROFILE_EDITOR);

            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * @Todo 유저정보를 가져오기 위한 API 호출
     */
    public void callUserInfoAPI() {

        // Fetches the profile with the stored token through CallingApiREST. The call and its
        // callback must be set before execute. Both outcomes dismiss the loading dialog.
        CallingApiREST apiREST = new CallingApiREST<UserProfileInfo>(this);
        Call<UserProfileInfo> call = CallingApiREST.getRestAPILogService().getUserProfile(ContainEventsInfo.getInstance().getToken(this));
        apiREST.setCallAPI(call);
        apiREST.setOnCallApiRestResultListener(new Callback<UserProfileInfo>() {
            @Override
            public void onResponse(Call<UserProfileInfo> call, Response<UserProfileInfo> response) {
                // Only HTTP 200 counts as success; any other code shows the server alert and
                // leaves the form unbuilt.
                if (response.code() == 200) {
                    UserProfileInfo userProfileInfo = response.body();

                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.profile_editor_placeholder_icon);
                    options.error(ChangeEventTheme.getInstance().changeImageColor(ActivityProfileEditor.this, R.drawable.profile_editor_placeholder_icon));
                    options.override(ImageUtil.getDPSize(ActivityProfileEditor.this, 165), ImageUtil.getDPSize(ActivityProfileEditor.this, 165));
                    options.circleCrop();
                    GlideApp.with(ActivityProfileEditor.this)
                            .setDefaultRequestOptions(options)
                            .load(userProfileInfo.getProfile())
                            .into(profileEditorProfileImgView);
                    profileEditorNameView.setText(userProfileInfo.getName());

                    // With no profile list there are no rows and checkedInfos is null, so
                    // setProfileInfoLayout is not called at all.
                    if (profiles != null) {
                        setProfileInfoLayout(userProfileInfo);
                    }

                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(ActivityProfileEditor.this, getResources().getString(R.string.alert_server_connect));
                }

                apiREST.dismissLoadingDialog();


            }

            @Override
            public void onFailure(Call<UserProfileInfo> call, Throwable t) {
                apiREST.dismissLoadingDialog();
                ContainEventsInfo.getInstance().showAlertDialog(ActivityProfileEditor.this, getResources().getString(R.string.alert_server_connect));
            }
        });
        apiREST.execute();

    }


    /**
     * @Todo 유저 정보 수정하기 위한 API 호출
     */
    private void callEditProfileAPI() {

        // Sends every edit field together with the token. When imagePath is set, the request also
        // carries a multipart "image" part with the file's own name, a plain-text folder part and
        // a plain-text file-name part. Without a path, the overload without file parts is used.
        final CallingApiREST apiREST = new CallingApiREST<>(this);
        Call call;
        if (imagePath != null && !"".equals(imagePath)) {
            File file = new File(imagePath);

            // creates RequestBody instance from file
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("image/*"), file);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("image", file.getName(), requestFile);


            // Fixed folder label sent as text alongside the image.
            RequestBody folder = RequestBody.create(MediaType.parse("text/plain"), "LeadDocuments");
            RequestBody fileName = RequestBody.create(MediaType.parse("text/plain"), file.getName());
            call = CallingApiREST.getRestAPILogService().modifyProfileInfo(ContainEventsInfo.getInstance().getToken(this), userName, company,
                    position, phone, kakao, desc, birthDate, gender, age, address, division, organization, rank, nationality, instagram, facebook,
                    district, region, body, folder, fileName);
        } else {
            call = CallingApiREST.getRestAPILogService().modifyProfileInfo(ContainEventsInfo.getInstance().getToken(this), userName, company,
                    position, phone, kakao, desc, birthDate, gender, age, address, division, organization, rank, nationality, instagram, facebook,
                    district, region);
        }
        apiREST.setCallAPI(call);
        apiREST.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // On 200 the per-event skip flag is stored before the success alert. The screen
                // closes only when the user confirms that alert.
                if (response.code() == 200) {
                    setInputProfileSkip();
                    try {
                        DialogContainAlert dialogContainAlert = ContainEventsInfo.getInstance().showContainAlertDialog(ActivityProfileEditor.this, getResources().getString(R.string.modify_profile_success));

                        dialogContainAlert.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                            @Override
                            public void onClickConfirm() {
                                finish();
                            }
                        });

                        dialogContainAlert.show();

                    } catch (Exception e) {}

                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(ActivityProfileEditor.this, getResources().getString(R.string.alert_server_connect));
                }

                apiREST.dismissLoadingDialog();
                // The path is cleared after both success and error, so a retry without a new photo
                // sends no image.
                imagePath = "";

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                apiREST.dismissLoadingDialog();
                // Cleared on failure too, so a retry after a network error needs a new photo to
                // include one.
                imagePath = "";
                ContainEventsInfo.getInstance().showAlertDialog(ActivityProfileEditor.this, getResources().getString(R.string.alert_server_connect));
            }
        });
        apiREST.execute();
    }


    /**
     * @Todo 프로필 컨텐츠를 설정했다고 이벤트별로 저장함
     */
    private void setInputProfileSkip() {

        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.preference_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ContainEventsInfo.getInstance().getEventID(this) + "_profileSkip", true);
        editor.commit();

    }


    public void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The empty body without a super call makes the back key do nothing on this screen. It closes
     * only through finish after a successful save.
     */
    @Override
    public void onBackPressed() {

    }
}

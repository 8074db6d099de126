/*
 * Shows and edits the user's profile, fetched with the token stored in ContainEventsInfo.
 * onCreateView themes the screen and calls callUserInfoAPI, whose response fills in the photo and
 * the name, and adds one editable row for each key in the comma-separated profile list. Each row's
 * TextWatcher copies its text into the matching String field and keeps a per-row filled flag in
 * checkedInfos; the confirm button is enabled only while every flag is true. A photo from the
 * gallery or the camera is located on disk, passed to ActivityImageCrop, and its path is kept in
 * imagePath. callEditProfileAPI sends the fields, plus the image as a multipart part when
 * imagePath is set, and on success reloads the profile, which rebuilds the rows.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Module.Activity.ActivityImageCrop;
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

/**
 * All edit state lives in instance fields, so the view listeners, the row TextWatchers and the
 * REST callbacks, which all run after onCreateView returns, read and write the same values.
 */
public class FragmentProfileEditor extends Fragment {

    /**
     * Request codes of the picker, camera and crop screens. They are started on the host activity,
     * which passes their results on to the visible fragment.
     */
    public static int PHOTO_OR_CAMERA = 2006;
    public static int CROP_PHOTO_PROFILE_EDITOR = 3007;

    /**
     * Target of the camera capture. It is set in takePhoto and read back in onActivityResult when
     * the result carries no data uri, to find the photo's file path.
     */
    private Uri imageUri;
    /**
     * Path of the image to upload. It is cleared to an empty string when the photo view is tapped
     * and after each edit response. It is set from the copied gallery file or the camera file and
     * handed to the crop screen, and the cropped output is decoded from the same path.
     * callEditProfileAPI attaches an image only when this path is non-empty.
     */
    private String imagePath;
    private TextView profileEditorConfirmTxtView;
    private ImageView profileEditorProfileImgView;
    private TextView profileEditorNameView;
    private LinearLayout profileContainLayout;

    /**
     * Values to send, one per profile key. They start null and change only in the row
     * TextWatchers, which store null for an empty row. A row the user never edits leaves its field
     * null, and that null is what is sent.
     */
    private String userName = null;
    private String company = null;
    private String position = null;
    private String phone = null;
    private String kakao = null;
    private String desc = null;
    private String birthDate = null;
    private String gender = null;
    private String age = null;
    private String address = null;
    private String division = null;
    private String organization = null;
    private String rank = null;
    private String nationality = null;
    private String instagram = null;
    private String facebook = null;
    private String district = null;
    private String region = null;

    /**
     * Profile keys in display order, split from the comma-separated list. It stays null when that
     * list is null or empty, and then no rows are built.
     */
    private String[] profiles;
    /**
     * Parallel to profiles: checkedInfos[i] is true while row i has text. It stays null together
     * with profiles, and in that case nothing ever enables the confirm button.
     */
    private boolean[] checkedInfos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_profile_editor, container, false);
        View view = viewGroup.findViewById(R.id.profileEditorLayout);
        // Touching the background hides the keyboard. Returning false leaves the touch unconsumed,
        // so the view still handles it normally.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideKeyboard();
                return false;
            }
        });

        String profileStr = ContainEventsInfo.getInstance().getProfileList(getActivity());

        // Example: "name,phone,age" gives three keys and three false flags. Keys are not trimmed,
        // so "name, phone" yields " phone", which matches no case in setProfileInfoLayout.
        if(profileStr != null && !"".equals(profileStr)) {
            profiles = profileStr.split(",");
            checkedInfos = new boolean[profiles.length];

            for(int i = 0; i < checkedInfos.length; i++) {
                checkedInfos[i] = false;
            }
        }

        TextView profileTitleView = viewGroup.findViewById(R.id.profileEditorTitleView);
        profileTitleView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
        ImageView profileUnderBar = viewGroup.findViewById(R.id.profileUnderBarImgView);
        profileUnderBar.setImageDrawable(ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.profile_under_bar));
        View profileBGView = viewGroup.findViewById(R.id.profileEditorBackgroundView);
        profileBGView.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));
        // An alpha of 230 out of 255 leaves the themed background slightly see-through.
        profileBGView.getBackground().setAlpha(230);
        profileEditorProfileImgView = viewGroup.findViewById(R.id.profileEditorProfileImgView);
        profileEditorNameView = viewGroup.findViewById(R.id.profileEditorNameView);
        profileEditorNameView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getContext())));

        RequestOptions options = new RequestOptions();
        options.error(ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.profile_editor_placeholder_icon));
        options.override(ImageUtil.getDPSize(getActivity(), 85), ImageUtil.getDPSize(getActivity(), 85));
        options.circleCrop();

        // Shows the tinted placeholder at 85dp until callUserInfoAPI loads the real photo at
        // 165dp. The same options also use that placeholder as the error image.
        GlideApp.with(getActivity()).setDefaultRequestOptions(options)
                .load(ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.profile_editor_placeholder_icon))
                .into(profileEditorProfileImgView);

        view.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));

        profileEditorProfileImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Clearing the path drops any earlier pick that was not yet uploaded. If the user
                // then cancels the dialog or the picker, confirm sends no image.
                imagePath = "";
                final DialogGetPhoto dialog = new DialogGetPhoto(getActivity());
                dialog.setAlbumViewListener(new DialogGetPhoto.OnClickAlbumViewListener() {
                    @Override
                    public void onClickAlbumView() {
                        dialog.dismiss();
                        // When the check fails, nothing starts here. onRequestPermissionsResult
                        // starts getPhoto later only if a granted FILE_RW_PERMISSION_REQUEST
                        // result reaches this fragment.
                        if(ContainEventsInfo.getInstance().isFileRWPermission(getActivity())) {
                            getPhoto();
                        }
                    }
                });

                dialog.setCameraViewListener(new DialogGetPhoto.OnClickCameraViewListener() {
                    @Override
                    public void onClickCameraView() {
                        dialog.dismiss();

                        // Same pattern for the camera: when the check fails, only a granted
                        // CAMERA_PERMISSION_REQUEST result in onRequestPermissionsResult leads to
                        // takePhoto.
                        if(ContainEventsInfo.getInstance().isCameraPermission(getActivity())) {
                            takePhoto();
                        }
                    }
                });

                dialog.show();
            }
        });

        profileContainLayout = viewGroup.findViewById(R.id.profileContainLayout);

        profileEditorConfirmTxtView = viewGroup.findViewById(R.id.profileEditorConfirmTxtView);
        ChangeEventTheme.getInstance().changeHeaderTextViewComplementaryColor(getActivity(), profileEditorConfirmTxtView);
        profileEditorConfirmTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(getContext(), R.drawable.long_button_selected_background));
        // The button starts disabled. setProfileInfoLayout and the row watchers enable it once
        // every row has text.
        profileEditorConfirmTxtView.setEnabled(false);

        profileEditorConfirmTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callEditProfileAPI();
            }
        });

        // The editable rows are built only from this call's 200 response, so the screen shows no
        // rows until the server answers.
        callUserInfoAPI();

        return viewGroup;
    }

    /**
     * Rebuilds one row per key in profiles from profileInfo, marks each row that already has text,
     * then sets the confirm button from the flags. It runs after every 200 profile response,
     * including the reload after a successful edit, and removeAllViews keeps repeated calls from
     * stacking rows. This method only ever sets flags to true and never clears them.
     */
    private void setProfileInfoLayout(UserProfileInfo profileInfo) {
        profileContainLayout.removeAllViews();

        for(int i = 0; i < profiles.length; i++) {
            final String profileStr = profiles[i];
            String hint = "";
            String itemStr = "";

            // Each known key picks a localized title and the server value, with a null value shown
            // as empty. A key that matches no case keeps both empty, so its row has no title and
            // starts unchecked.
            switch(profileStr) {
                case "name" :
                    hint = getContext().getResources().getString(R.string.name);
                    itemStr = profileInfo.getName() != null ? profileInfo.getName() : "";
                    break;

                case "company" :
                    hint = getContext().getResources().getString(R.string.company);
                    itemStr = profileInfo.getCompany() != null ? profileInfo.getCompany() : "";
                    break;

                case "position" :
                    hint = getContext().getResources().getString(R.string.position);
                    itemStr = profileInfo.getPosition() != null ? profileInfo.getPosition() : "";
                    break;

                case "phone" :
                    hint = getContext().getResources().getString(R.string.phone);
                    itemStr = profileInfo.getPhone() != null ? profileInfo.getPhone() : "";
                    break;

                case "kakao" :
                    hint = getContext().getResources().getString(R.string.kakaoID);
                    itemStr = profileInfo.getKakao() != null ? profileInfo.getKakao() : "";
                    break;

                case "desc" :
                    hint = getContext().getResources().getString(R.string.desc);
                    itemStr = profileInfo.getDescription() != null ? profileInfo.getDescription() : "";
                    break;

                case "birthDate" :
                    hint = getContext().getResources().getString(R.string.birth_date);
                    itemStr = profileInfo.getBirthDate() != null ? profileInfo.getBirthDate() : "";
                    break;

                case "gender" :
                    hint = getContext().getResources().getString(R.string.gender);
                    itemStr = profileInfo.getGender() != null ? profileInfo.getGender() : "";
                    break;

                case "age" :
                    hint = getContext().getResources().getString(R.string.age);
                    itemStr = profileInfo.getAge() != null ? profileInfo.getAge() : "";
                    break;

                case "address" :
                    hint = getContext().getResources().getString(R.string.address);
                    itemStr = profileInfo.getAddress() != null ? profileInfo.getAddress() : "";
                    break;

                case "division" :
                    hint = getContext().getResources().getString(R.string.division);
                    itemStr = profileInfo.getDivision() != null ? profileInfo.getDivision() : "";
                    break;

                case "organization" :
                    hint = getContext().getResources().getString(R.string.organization);
                    itemStr = profileInfo.getOrganization() != null ? profileInfo.getOrganization() : "";
                    break;

                case "rank" :
                    hint = getContext().getResources().getString(R.string.rank);
                    itemStr = profileInfo.getRank() != null ? profileInfo.getRank() : "";
                    break;

                case "nationality" :
                    hint = getContext().getResources().getString(R.string.nationality);
                    itemStr = profileInfo.getNationality() != null ? profileInfo.getNationality() : "";
                    break;

                case "instagram" :
                    hint = getContext().getResources().getString(R.string.instagram);
                    itemStr = profileInfo.getInstagram() != null ? profileInfo.getInstagram() : "";
                    break;

                case "facebook" :
                    hint = getContext().getResources().getString(R.string.facebook);
                    itemStr = profileInfo.getFacebook() != null ? profileInfo.getFacebook() : "";
                    break;

                case "district" :
                    hint = getContext().getResources().getString(R.string.district);
                    itemStr = profileInfo.getDistrict() != null ? profileInfo.getDistrict() : "";
                    break;

                case "region" :
                    hint = getContext().getResources().getString(R.string.region);
                    itemStr = profileInfo.getRegion() != null ? profileInfo.getRegion() : "";
                    break;
            }

            // A non-empty server value marks row i as already filled, so a profile with every row
            // filled enables confirm without any typing.
            if(!"".equals(itemStr)) {
                checkedInfos[i] = true;
            }

            LinearLayout containLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            containLayout.setLayoutParams(layoutParams);
            containLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView titleView = new TextView(getContext());
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(titleParams);
            titleView.setTextColor(Color.BLACK);
            titleView.setText(hint);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            containLayout.addView(titleView);

            // The field sits right-aligned beside its title. Its background is removed, so the
            // line view added after the row serves as the only separator.
            EditText infoEditView = new EditText(getActivity());
            LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            editParams.setMargins(ImageUtil.getDPSize(getContext(), 10), 0, 0, 0);
            infoEditView.setLayoutParams(editParams);
            infoEditView.setPadding(0, 0, 0, 0);
            infoEditView.setBackgroundResource(0);
            infoEditView.setGravity(Gravity.RIGHT);

            // These three keys get the numeric keyboard; every other key gets plain text.
            if("gender".equals(profileStr) || "age".equals(profileStr) || "birthDate".equals(profileStr)) {
                infoEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                infoEditView.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // The hint shown in the empty field is the raw key, not the localized title used in
            // titleView.
            infoEditView.setHint(profileStr);
            infoEditView.setHintTextColor(getActivity().getResources().getColor(R.color.inactive_gray));
            // The text is set before the watcher below is attached, so this initial value triggers
            // no watcher and leaves the matching field null.
            infoEditView.setText(itemStr);
            infoEditView.setTextColor(Color.GRAY);

            // A final copy of i for the watcher, which runs long after the loop has finished.
            final int currentIndex = i;

            infoEditView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Runs after every edit: it stores the text in the field for this row's key,
                    // updates this row's flag, then rescans all flags to set the button.
                    String editStr = editable.toString();
                    boolean validation = true;

                    // An empty row is stored as null, the same as a row that was never touched.
                    switch (profileStr) {
                        case "name":
                            userName = "".equals(editStr) ? null : editStr;
                            break;

                        case "company":
                            company = "".equals(editStr) ? null : editStr;
                            break;

                        case "position":
                            position = "".equals(editStr) ? null : editStr;
                            break;

                        case "phone":
                            phone = "".equals(editStr) ? null : editStr;
                            break;

                        case "kakao":
                            kakao = "".equals(editStr) ? null : editStr;
                            break;

                        case "desc":
                            desc = "".equals(editStr) ? null : editStr;
                            break;

                        case "birthDate":
                            birthDate = "".equals(editStr) ? null : editStr;
                            break;

                        case "gender":
                            gender = "".equals(editStr) ? null : editStr;
                            break;

                        case "age":
                            age = "".equals(editStr) ? null : editStr;
                            break;

                        case "address":
                            address = "".equals(editStr) ? null : editStr;
                            break;

                        case "division":
                            division = "".equals(editStr) ? null : editStr;
                            break;

                        case "organization":
                            organization = "".equals(editStr) ? null : editStr;
                            break;

                        case "rank":
                            rank = "".equals(editStr) ? null : editStr;
                            break;

                        case "nationality":
                            nationality = "".equals(editStr) ? null : editStr;
                            break;

                        case "instagram":
                            instagram = "".equals(editStr) ? null : editStr;
                            break;

                        case "facebook":
                            facebook = "".equals(editStr) ? null : editStr;
                            break;

                        case "district":
                            district = "".equals(editStr) ? null : editStr;
                            break;

                        case "region":
                            region = "".equals(editStr) ? null : editStr;
                            break;
                    }

                    // Example: keys "name,phone" with flags [true,false]. Typing "1" into phone
                    // sets flags[1] true, the scan below finds no false entry, and the button
                    // turns on. Deleting the "1" sets flags[1] false, and the button turns off.
                    if(checkedInfos.length > currentIndex) {
                        if("".equals(editStr)) {
                            checkedInfos[currentIndex] = false;
                        } else {
                            checkedInfos[currentIndex] = true;
                        }
                    }


                    // A single false entry is enough to end the scan.
                    for(int j = 0; j < checkedInfos.length; j++) {
                        if(!checkedInfos[j]) {
                            validation = false;
                            break;
                        }
                    }

                    // The button is on only while every configured row is non-empty; emptying a row
                    // turns it off again.
                    if(validation) {
                        profileEditorConfirmTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(getContext(), R.drawable.long_button_selected_background));
                        profileEditorConfirmTxtView.setEnabled(true);
                    } else {
                        profileEditorConfirmTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(getContext(), R.drawable.long_button_selected_background));
                        profileEditorConfirmTxtView.setEnabled(false);
                    }
                }
            });

            containLayout.addView(infoEditView);
            profileContainLayout.addView(containLayout);

            // A 1dp gray line with 5dp above and 10dp below separates the rows. Each key therefore
            // adds two children to profileContainLayout: its row and this line.
            ImageView lineView = new ImageView(getActivity());
            LinearLayout.LayoutParams lineImgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImageUtil.getDPSize(getActivity(), 1));
            lineImgParams.setMargins(0, ImageUtil.getDPSize(getActivity(), 5), 0, ImageUtil.getDPSize(getActivity(), 10));
            lineView.setLayoutParams(lineImgParams);
            lineView.setPadding(0, 0, 0, 0);
            lineView.setBackgroundColor(getActivity().getResources().getColor(R.color.inactive_gray));

            profileContainLayout.addView(lineView);
        }

        // Sets the button once after the build, because setText above fired no watchers that could
        // do it.
        boolean confirmValidate = true;

        for(int j = 0; j < checkedInfos.length; j++) {
            if(!checkedInfos[j]) {
                confirmValidate = false;
                break;
            }
        }

        if(confirmValidate) {
            profileEditorConfirmTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(getContext(), R.drawable.long_button_selected_background));
            profileEditorConfirmTxtView.setEnabled(true);
        } else {
            profileEditorConfirmTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(getContext(), R.drawable.long_button_selected_background));
            profileEditorConfirmTxtView.setEnabled(false);
        }
    }

    /**
     * Opens the system picker on the media store's external images. The chosen image comes back as
     * the result intent's data uri, which onActivityResult resolves to a file path.
     */
    private void getPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // The request is started on the host activity, so the result arrives in the activity's
        // onActivityResult. This fragment's onActivityResult sees it only if the activity forwards
        // it. PHOTO_OR_CAMERA is shared by gallery and camera, so the result handler tells them
        // apart by whether a data uri came back.
        getActivity().startActivityForResult(intent, PHOTO_OR_CAMERA);
    }

    private void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = ImageUtil.createImageFileUri(getActivity());
            } else {
                File photoFile = ImageUtil.createImageFile(getActivity());
                imageUri = Uri.fromFile(photoFile);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            getActivity().startActivityForResult(intent, PHOTO_OR_CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries the blocked action once a permission prompt answers: the camera request code leads
     * to takePhoto and the file code leads to getPhoto. Only the first grant result is read, and
     * any value other than PERMISSION_DENIED counts as granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == ContainEventsInfo.CAMERA_PERMISSION_REQUEST) {
            if(grantResults[0] != PackageManager.PERMISSION_DENIED) {
                takePhoto();
            }
        } else if(requestCode == ContainEventsInfo.FILE_RW_PERMISSION_REQUEST) {
            if(grantResults[0] != PackageManager.PERMISSION_DENIED) {
                getPhoto();
            }
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancel leaves imagePath as it was. The crop code
     * shows the cropped image. Any other request code is taken as the gallery or camera result and
     * leads on to the crop screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == CROP_PHOTO_PROFILE_EDITOR) {
                // The crop screen wrote its output to imagePath, so that file is decoded again and
                // shown at 165dp with a circle crop. imagePath stays set, so the next confirm
                // uploads this file.
                Bitmap image = BitmapFactory.decodeFile(imagePath);
                RequestOptions options = new RequestOptions();
                options.error(ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.profile_editor_placeholder_icon));
                options.override(ImageUtil.getDPSize(getActivity(), 165), ImageUtil.getDPSize(getActivity(), 165));
                options.circleCrop();

                GlideApp.with(getActivity()).setDefaultRequestOptions(options)
                        .load(image)
                        .into(profileEditorProfileImgView);
            } else {
                // A data uri means the gallery answered. The camera result carries none, because
                // its output went to imageUri.
                if (intent != null && intent.getData() != null) {
                    String pickedPath = ImageUtil.getUriPath(getActivity(), intent.getData());
                    String newFilePath = "";

                    try {
                        // The picked image is copied into a new file created by ImageUtil, which the
                        // crop overwrites. If the copy throws, the user's own file is left alone: an
                        // alert shows and nothing is cropped.
                        newFilePath = ImageUtil.copyFile(new File(pickedPath), ImageUtil.createImageFile(getActivity()));
                    } catch (IOException e) {
                        ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getResources().getString(R.string.timeline_detail_more_save_fail));
                        super.onActivityResult(requestCode, resultCode, intent);
                        return;
                    }

                    // An empty result leaves imagePath as it was cleared on the tap.
                    if (!"".equals(newFilePath)) {
                        imagePath = newFilePath;
                    }
                } else {
                    // The camera photo's path is resolved from imageUri with the helper that
                    // matches how takePhoto built the uri on this version.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imagePath = ImageUtil.getUriPathVerNougat(getActivity(), imageUri);
                    } else {
                        imagePath = ImageUtil.getUriPath(getActivity(), imageUri);
                    }
                }

                // The crop screen gets the file path and a square-crop flag. Its result returns
                // with CROP_PHOTO_PROFILE_EDITOR to the crop branch above.
                Intent cropIntent = new Intent(getActivity(), ActivityImageCrop.class);
                cropIntent.putExtra("imagePath", imagePath);
                cropIntent.putExtra("isSquare", true);

                getActivity().startActivityForResult(cropIntent, CROP_PHOTO_PROFILE_EDITOR);
            }
        }

        // Called for every result, handled or not, just as on the early return above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Fetches the profile with the stored token. On 200 it saves the photo url and name through
     * ContainEventsInfo, shows both, and builds the rows when profiles is set. Any other code, or
     * a failure, shows the server alert, and the loading dialog is dismissed on every path.
     */
    public void callUserInfoAPI() {
        final CallingApiREST apiREST = new CallingApiREST(getActivity());
        apiREST.setCallAPI(CallingApiREST.getRestAPILogService().getUserProfile(ContainEventsInfo.getInstance().getToken(getActivity())));
        apiREST.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The fragment can be detached before the answer arrives. getActivity is then
                // null, and the callback only closes the dialog, because all the UI work below
                // needs an activity.
                if (getActivity() == null) {
                    apiREST.dismissLoadingDialog();
                    return;
                }
                if(response.code() == 200) {
                    final UserProfileInfo info = (UserProfileInfo) response.body();

                    ContainEventsInfo.getInstance().setProfileUrl(getContext(), info.getProfile());
                    ContainEventsInfo.getInstance().setProfileName(getContext(), info.getName());

                    RequestOptions options = new RequestOptions();
                    // The untinted placeholder shows while the photo loads, and the tinted one
                    // shows if loading fails.
                    options.placeholder(R.drawable.profile_editor_placeholder_icon);
                    options.error(ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.profile_editor_placeholder_icon));
                    options.override(ImageUtil.getDPSize(getActivity(), 165), ImageUtil.getDPSize(getActivity(), 165));
                    options.circleCrop();

                    GlideApp.with(getActivity()).setDefaultRequestOptions(options)
                            .load(info.getProfile())
                            .into(profileEditorProfileImgView);

                    profileEditorNameView.setText(info.getName());

                    if(profiles != null) {
                        setProfileInfoLayout(info);
                    }
                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
                }

                apiREST.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                apiREST.dismissLoadingDialog();
                if (getActivity() == null) {
                    return;
                }
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });

        apiREST.execute();
    }

    /**
     * Sends the current field values, with untouched or emptied rows passed as null. It uses the
     * overload with image parts only when imagePath is non-empty.
     */
    private void callEditProfileAPI() {
        final CallingApiREST apiREST = new CallingApiREST(getActivity());

        if(imagePath == null || "".equals(imagePath)) {
            apiREST.setCallAPI(CallingApiREST.getRestAPILogService()
                    .modifyProfileInfo(ContainEventsInfo.getInstance().getToken(getActivity()), userName, company, position, phone, kakao, desc, birthDate, gender, age, address,
                            division, organization , rank , nationality , instagram , facebook , district , region
                    ));
        } else {
            File file = new File(imagePath);

            // create RequestBody instance from file
            // MediaType.parse() method is from okhttp3 package
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);

            // 추가 정보
            RequestBody qPath = RequestBody.create(MediaType.parse("text/plain"), "LeadDocuments");
            RequestBody qFileName = RequestBody.create(MediaType.parse("text/plain"), file.getName());

            apiREST.setCallAPI(CallingApiREST.getRestAPILogService()
                    .modifyProfileInfo(ContainEventsInfo.getInstance().getToken(getActivity()), userName, company, position, phone, kakao, desc, birthDate, gender, age, address,
                            division, organization , rank , nationality , instagram , facebook , district , region
                            , body, qPath, qFileName
                            ));
        }

        apiREST.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (getActivity() == null) {
                    apiREST.dismissLoadingDialog();
                    return;
                }
                if(response.code() == 200) {
                    // A successful edit reloads the profile, which rebuilds the rows and the photo
                    // from the saved values.
                    callUserInfoAPI();
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.modify_profile_success));
                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
                }

                apiREST.dismissLoadingDialog();
                // Cleared after any attached answer, so a later confirm does not upload the same
                // image again unless a new photo is cropped.
                imagePath = "";
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                apiREST.dismissLoadingDialog();
                if (getActivity() == null) {
                    return;
                }
                // Cleared only while attached; a detached fragment returns before this line and
                // keeps the path.
                imagePath = "";
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });

        apiREST.execute();
    }

    /**
     * Hides the soft keyboard using the focused view's window token. When no view has focus,
     * nothing is hidden.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        if(getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
}

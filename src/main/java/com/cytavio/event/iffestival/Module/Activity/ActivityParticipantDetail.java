/*
 * Shows one participant's stored profile as a popup screen and lets the user copy their name,
 * phone number and email into the device contacts. onCreate reads the participant id from the
 * intent, opens the shared Realm database and looks up the ParticipantInfo record. It then fills
 * the layout, adding one row for each key in the event's comma-separated profile list. The Realm
 * instance and the record stay in fields because the add-to-contacts button and the permission
 * callback both read the record later, and the Realm stays open until onDestroy. addContact writes
 * the contact as one batch and reports success or failure in an alert.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.content.ContentProviderOperation;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.ParticipantInfo;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.ImageUtil;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;

public class ActivityParticipantDetail extends ActivityBase {
    /**
     * Profile keys in display order. It starts empty so the loop in onCreate adds no rows when the
     * event has no profile list.
     */
    private String[] profiles = new String[0];
    /**
     * Opened in onCreate and closed in onDestroy. info is a managed Realm object, so it can be
     * read only while this instance is open.
     */
    private Realm mRealm;
    /**
     * Null when no participant matches the id; each later use checks for that first.
     */
    private ParticipantInfo info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participant_detail);
        // activity_type is inherited from ActivityBase; ACTIVITY_POPUP marks this screen as a
        // popup.
        activity_type = ACTIVITY_POPUP;

        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The list is one string such as "name,company,phone". A null or empty value leaves
        // profiles empty, so only the photo, the name and the add-to-contacts button can appear.
        String showProfileList = ContainEventsInfo.getInstance().getProfileList(this);
        //프로필 정보 리스트화 (콤마로 구분되어있음)
        if(showProfileList != null && !"".equals(showProfileList)) profiles = showProfileList.split(",");


        //해당 유저의 정보 가져오기
        String userProfileId = getIntent().getStringExtra("userProfileId");

        //realm 디비 연결
        Realm.init(this);
        // ActivityScheduleDetail builds the same name, schema version and migration policy.
        // setDefaultConfiguration replaces the process-wide default, so the two must stay equal.
        // With deleteRealmIfMigrationNeeded, a changed schema wipes the stored data instead of
        // migrating it.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("cytavioEvent")
                .schemaVersion(2L)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);
        mRealm = Realm.getDefaultInstance();

        // findFirst returns null when no record has this _id; the whole block below is then
        // skipped and only the back button works.
        info = mRealm.where(ParticipantInfo.class).equalTo("_id", userProfileId).findFirst();

        if(info != null){
            //프로필 사진 표시
            ImageView profileImgView = findViewById(R.id.participantDetailProfileImgView);

            RequestOptions options = new RequestOptions();
            // The error image is tinted with the event theme colour. With no fallback drawable set,
            // it shows both when the profile picture fails to load and when getProfile() is null.
            options.error(ChangeEventTheme.getInstance().changeImageColor(ActivityParticipantDetail.this,R.drawable.profile_big_icon));

            // Glide ties this request to the activity's lifecycle and shows the error drawable
            // configured just above.
            GlideApp.with(this)
                    .setDefaultRequestOptions(options)
                    .load(info.getProfile())
                    .into(profileImgView);

            LinearLayout profileBoxLayout = findViewById(R.id.profileBoxLayout);

            // The name always comes from the record, which is why the "name" key is skipped in the
            // loop below.
            TextView nameTxtView = findViewById(R.id.participantProfileNameTxtView);
            nameTxtView.setText(info.getName());

            //프로필 정보 표시
            for(String profileItem: profiles){
                // Keys are matched exactly and case-sensitively, and the list order sets the order
                // of the generated rows. "name", "company" and "position" fill fixed views in the
                // layout; every other key gets a generated row.
                if("name".equals(profileItem)){
                    continue;
                }else if("company".equals(profileItem)){
                    TextView companyTxtView = findViewById(R.id.participantProfileCompanyTxtView);
                    // Company and position share a line in the layout. When both are present the
                    // company gets a trailing comma, so company "A" and position "B" read as "A,"
                    // followed by "B". If the value is null or empty, the view keeps its layout
                    // visibility.
                    if((info.getCompany() != null && !"".equals(info.getCompany()))) {
                        String company = info.getCompany();
                        if((info.getPosition() != null && !"".equals(info.getPosition()))) {
                            company += ",";
                        }
                        companyTxtView.setText(company);
                        companyTxtView.setVisibility(View.VISIBLE);
                    }
                }else if("position".equals(profileItem)){
                    TextView positionTxtView = findViewById(R.id.participantProfilePositionTxtView);
                    if((info.getPosition() != null && !"".equals(info.getPosition()))) {
                        positionTxtView.setText(info.getPosition());
                        positionTxtView.setVisibility(View.VISIBLE);
                    }
                }else{
                    // Each other key builds a horizontal row with 10-unit margins on every side.
                    // The row holds a 90-wide title and the value, and is appended to
                    // profileBoxLayout followed by a divider.
                    LinearLayout rowLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowParams.setMargins(ImageUtil.getDPSize(this, 10), ImageUtil.getDPSize(this, 10), ImageUtil.getDPSize(this, 10), ImageUtil.getDPSize(this, 10));
                    rowLayout.setLayoutParams(rowParams);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);


                    // The title is the key with its first letter capitalised, so "phone" becomes
                    // "Phone" and "birthDate" becomes "BirthDate".
                    String profileTxt = Character.toUpperCase(profileItem.charAt(0)) + profileItem.substring(1);
                    TextView titleView = new TextView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ImageUtil.getDPSize(this, 90), ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, ImageUtil.getDPSize(this, 15), 0);
                    titleView.setLayoutParams(layoutParams);
                    titleView.setText(profileTxt);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    rowLayout.addView(titleView);

                    // Stays empty when the record's value is null or empty, or when the key
                    // matches no case, so such keys still produce a row with a blank value.
                    String infoTxt = "";
                    switch (profileItem){
                        case "company":
                            if(info.getCompany() != null && !"".equals(info.getCompany())){
                                infoTxt = info.getCompany();
                            }
                            break;
                        case "position":
                            if(info.getPosition() != null && !"".equals(info.getPosition())){
                                infoTxt = info.getPosition();
                            }
                            break;
                        case "phone":
                            if(info.getPhone() != null && !"".equals(info.getPhone())){
                                infoTxt = info.getPhone();
                            }
                            break;
                        case "kakao":
                            if(info.getKakao() != null && !"".equals(info.getKakao())){
                                infoTxt = info.getKakao();
                            }
                            break;
                        case "desc":
                            if(info.getDescription() != null && !"".equals(info.getDescription())){
                                infoTxt = info.getDescription();
                            }
                            break;
                        case "birthDate":
                            if(info.getBirthDate() != null && !"".equals(info.getBirthDate())){
                                infoTxt = info.getBirthDate();
                            }
                            break;
                        case "gender":
                            if(info.getGender() != null && !"".equals(info.getGender())){
                                infoTxt = info.getGender();
                            }
                            break;
                        case "age":
                            if(info.getAge() != null && !"".equals(info.getAge())){
                                infoTxt = info.getAge();
                            }
                            break;
                        case "address":
                            if(info.getAddress() != null && !"".equals(info.getAddress())){
                                infoTxt = info.getAddress();
                            }
                            break;
                        case "division":
                            if(info.getDivision() != null && !"".equals(info.getDivision())){
                                infoTxt = info.getDivision();
                            }
                            break;
                        case "organization":
                            if(info.getOrganization() != null && !"".equals(info.getOrganization())){
                                infoTxt = info.getOrganization();
                            }
                            break;
                        case "rank":
                            if(info.getRank() != null && !"".equals(info.getRank())){
                                infoTxt = info.getRank();
                            }
                            break;
                        case "nationality":
                            if(info.getNationality() != null && !"".equals(info.getNationality())){
                                infoTxt = info.getNationality();
                            }
                            break;
                        case "instagram":
                            if(info.getInstagram() != null && !"".equals(info.getInstagram())){
                                infoTxt = info.getInstagram();
                            }
                            break;
                        case "facebook":
                            if(info.getFacebook() != null && !"".equals(info.getFacebook())){
                                infoTxt = info.getFacebook();
                            }
                            break;
                        case "district":
                            if(info.getDistrict() != null && !"".equals(info.getDistrict())){
                                infoTxt = info.getDistrict();
                            }
                            break;
                        case "region":
                            if(info.getRegion() != null && !"".equals(info.getRegion())){
                                infoTxt = info.getRegion();
                            }
                            break;
                    }

                    TextView infoTxtView = new TextView(this);
                    LinearLayout.LayoutParams infoTxtViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    infoTxtViewParams.setMargins(0, 0, 0, 0);
                    infoTxtView.setLayoutParams(infoTxtViewParams);
                    infoTxtView.setText(infoTxt);
                    infoTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    rowLayout.addView(infoTxtView);

                    // A divider follows every row, including the last one.
                    profileBoxLayout.addView(rowLayout);


                    //구분선
                    ImageView bLineImg = new ImageView(this);
                    // The divider is full width and 1 unit tall, inset 10 units on each side and
                    // filled with the inactive gray colour.
                    LinearLayout.LayoutParams bLineImgLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageUtil.getDPSize(this, 1));
                    bLineImgLayoutParams.setMargins(ImageUtil.getDPSize(this, 10), 0, ImageUtil.getDPSize(this, 10), 0);
                    bLineImg.setLayoutParams(bLineImgLayoutParams);
                    bLineImg.setPadding(0, 0, 0, 0);
                    bLineImg.setBackgroundColor(this.getResources().getColor(R.color.inactive_gray));
                    profileBoxLayout.addView(bLineImg);
                }
            }

            // The button is made visible and clickable only when the participant has a phone
            // number, since the contact is built around it; otherwise it keeps its layout state.
            TextView addbookTxtView = findViewById(R.id.participantAddBookTxtView);
            if((info.getPhone() != null && !"".equals(info.getPhone()))) {
                addbookTxtView.setVisibility(View.VISIBLE);
                addbookTxtView.setEnabled(true);
                addbookTxtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When isContactRWPermission returns true, the contact is written at once.
                        // Otherwise nothing happens here, and addContact can be reached only
                        // through onRequestPermissionsResult.
                        if(ContainEventsInfo.getInstance().isContactRWPermission(ActivityParticipantDetail.this)){
                            if(info != null){
                                addContact();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The record in info must not be read after this close.
        mRealm.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the contacts request is handled. The contact is added when the first result is
        // anything other than denied, and an empty result array does nothing.
        if(requestCode == ContainEventsInfo.CONTACT_RW_PERMISSION_REQUEST){
            if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED){
                if(info != null){
                    addContact();
                }
            }
        }
    }

    /**
     * Builds a list of ContentProviderOperations and applies it in one call. Any exception, while
     * building or applying, shows the failure alert instead of the success one.
     */
    private void addContact(){
        ArrayList<ContentProviderOperation> op = new ArrayList<ContentProviderOperation>();
        try {
            // This insert must stay at index 0, because each data row below takes its
            // RAW_CONTACT_ID from the result of operation 0 through withValueBackReference. A null
            // ACCOUNT_TYPE and ACCOUNT_NAME link the contact to no sync account.
            op.add(ContentProviderOperation
                    .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .build());
            op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, info.getName())
                    .build());
            // The phone row is always added and stored as a mobile number.
            op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, info.getPhone())
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                    .build());
            // Email is optional: without it the batch has three operations, and with it four, the
            // address saved as a work email.
            if(info.getEmail() != null && !"".equals(info.getEmail())){
                op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, info.getEmail())
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                        .build());
            }

            getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op);
            op.clear();

            // Reached only when applyBatch returns without throwing.
            ContainEventsInfo.getInstance().showAlertDialog(this, getResources().getString(R.string.participant_add_book_success));
        } catch (Exception e) {
            e.printStackTrace();

            ContainEventsInfo.getInstance().showAlertDialog(this, getResources().getString(R.string.participant_add_book_fail));
        }
    }
}

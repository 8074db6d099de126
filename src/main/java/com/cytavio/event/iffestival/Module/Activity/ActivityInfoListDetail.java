/*
 * Shows one list entry from the local Realm cache as a popup screen and lets the user rate it from
 * one to five stars. onCreate looks the entry up by the "infoListId" extra. It then fills the
 * profile image, name and contact rows, hiding any row whose value is null or empty, and wires the
 * star buttons when evaluation is on. A star tap posts the rating through CallingApiREST. A 200
 * reply updates the average text, redraws the stars with setRatingPoint and writes both values
 * back to the same Realm object. The Realm instance opened in onCreate is shared with these
 * callbacks and closed in onDestroy.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.InfoListInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.StringUtil;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityInfoListDetail extends ActivityBase{

    /**
     * Opened in onCreate and closed in onDestroy. listInfo is a live object of this instance, so
     * it can only be read while the instance is open, and any change to it needs a write
     * transaction.
     */
    private Realm mRealm;

    /**
     * The displayed entry, or null when no cached record has the id from the intent. When it is
     * null, every view keeps its layout defaults and only the back button is wired.
     */
    private InfoListInfo listInfo;
    /**
     * Whether the rating section is shown and wired. It is true when the intent carries no
     * "isEvaluation" extra.
     */
    private boolean isEvaluation;

    private View infoListEvaluationView;
    /**
     * The rating views are assigned only when listInfo is found and isEvaluation is true.
     * setRatingPoint and the rating callbacks dereference them, so those must run only after that
     * setup.
     */
    private TextView infoListRatingAvgTxtView;
    /**
     * Star buttons in order: tapping the Nth sends rating N, and setRatingPoint fills stars 1
     * through N.
     */
    private ImageView infoListRatingView1;
    private ImageView infoListRatingView2;
    private ImageView infoListRatingView3;
    private ImageView infoListRatingView4;
    private ImageView infoListRatingView5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_list_detail);
        activity_type = ACTIVITY_POPUP;

        Intent intent = getIntent();
        String id = intent.getStringExtra("infoListId");

        // Realm must be initialised and the default configuration set before getDefaultInstance
        // below. Because of deleteRealmIfMigrationNeeded, a schema that needs migration wipes the
        // "cytavioEvent" file instead of migrating it, and all cached records are lost.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("cytavioEvent").schemaVersion(2).deleteRealmIfMigrationNeeded().build());

        mRealm = Realm.getDefaultInstance();

        // findFirst gives null when no record's "_id" equals the id, which sends onCreate straight
        // past the whole fill-in block.
        listInfo = mRealm.where(InfoListInfo.class).equalTo("_id", id).findFirst();

        isEvaluation = getIntent().getBooleanExtra("isEvaluation", true);

        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (listInfo != null){

            infoListEvaluationView = findViewById(R.id.infoListEvaluationView);

            ImageView imgView = findViewById(R.id.infoListDetailProfileImgView);

            RequestOptions options = new RequestOptions();
            // If the profile image fails to load, Glide shows the big profile icon recoloured by
            // ChangeEventTheme instead.
            options.error(ChangeEventTheme.getInstance().changeImageColor(this, R.drawable.profile_big_icon));

            GlideApp.with(this)
                    .setDefaultRequestOptions(options)
                    .load(listInfo.getProfile())
                    .into(imgView);

            TextView nameTxtView = findViewById(R.id.infoListDetailNameTxtView);
            nameTxtView.setText(listInfo.getName());

            View descView = findViewById(R.id.infoListDescView);
            TextView descTxtView = findViewById(R.id.infoListDetailDescTxtView);
            View descLineView = findViewById(R.id.infoListDescLineView);

            // The description row and its divider line are shown only for non-null, non-empty
            // text; otherwise both are hidden together.
            if (listInfo.getDescription() != null && !"".equals(listInfo.getDescription())){
                // Plain URLs are first turned into link markup and line feeds into HTML breaks,
                // and then Html.fromHtml parses the result into styled, clickable text.
                descTxtView.setText(Html.fromHtml(StringUtil.replaceLineFeedWithHtml(StringUtil.changeUrlTextToHyperlink(this, listInfo.getDescription()))));

                descTxtView.setClickable(true);
                // Without LinkMovementMethod the anchors would render but not respond to taps.
                descTxtView.setMovementMethod(LinkMovementMethod.getInstance());
                descTxtView.setLinkTextColor(Color.BLUE);

            }else {
                descView.setVisibility(View.GONE);
                descLineView.setVisibility(View.GONE);
            }

            View locationView = findViewById(R.id.infoListLocationView);
            TextView locationTxtView = findViewById(R.id.infoListDetailLocationTxtView);
            View locationLineView = findViewById(R.id.infoListLocationLineView);

            // Location, homepage, phone, address and email all follow the same rule. A row shows
            // only when getListItemInfo is non-null and the field is non-null and non-empty;
            // otherwise the row and its divider are hidden as a pair.
            if (listInfo.getListItemInfo() != null && listInfo.getListItemInfo().getLocation() != null && !"".equals(listInfo.getListItemInfo().getLocation())){
                locationTxtView.setText(listInfo.getListItemInfo().getLocation());
            }else {
                locationView.setVisibility(View.GONE);
                locationLineView.setVisibility(View.GONE);
            }

            View homepageView = findViewById(R.id.infoListHomepageView);
            TextView homepageTxtView = findViewById(R.id.infoListDetailHomepageTxtView);
            View homepageLineView = findViewById(R.id.infoListHomepageLineView);

            if (listInfo.getListItemInfo() != null && listInfo.getListItemInfo().getHomepage() != null && !"".equals(listInfo.getListItemInfo().getHomepage())){
                // The homepage goes through the same URL-to-link and HTML steps as the
                // description, so it is tappable too.
                homepageTxtView.setText(Html.fromHtml(StringUtil.replaceLineFeedWithHtml(StringUtil.changeUrlTextToHyperlink(this, listInfo.getListItemInfo().getHomepage()))));
                homepageTxtView.setClickable(true);
                homepageTxtView.setMovementMethod(LinkMovementMethod.getInstance());
                homepageTxtView.setLinkTextColor(Color.BLUE);
            }else {
                homepageView.setVisibility(View.GONE);
                homepageLineView.setVisibility(View.GONE);
            }

            View phoneView = findViewById(R.id.infoListPhoneView);
            TextView phoneTxtView = findViewById(R.id.infoListDetailPhoneTxtView);
            View phoneLineView = findViewById(R.id.infoListPhoneLineView);

            if (listInfo.getListItemInfo() != null && listInfo.getListItemInfo().getPhone() != null && !"".equals(listInfo.getListItemInfo().getPhone())){
                phoneTxtView.setText(listInfo.getListItemInfo().getPhone());
            }else {
                phoneView.setVisibility(View.GONE);
                phoneLineView.setVisibility(View.GONE);
            }

            View addressView = findViewById(R.id.infoListAddressView);
            TextView addressTxtView = findViewById(R.id.infoListDetailAddressTxtView);
            View addressLineView = findViewById(R.id.infoListAddressLineView);

            if (listInfo.getListItemInfo() != null && listInfo.getListItemInfo().getAddress() != null && !"".equals(listInfo.getListItemInfo().getAddress())){
                addressTxtView.setText(listInfo.getListItemInfo().getAddress());
            }else {
                addressView.setVisibility(View.GONE);
                addressLineView.setVisibility(View.GONE);
            }

            View emailView = findViewById(R.id.infoListEmailView);
            TextView emailTxtView = findViewById(R.id.infoListDetailEmailTxtView);
            View emailLineView = findViewById(R.id.infoListEmailLineView);

            if (listInfo.getListItemInfo() != null && listInfo.getListItemInfo().getEmail() != null && !"".equals(listInfo.getListItemInfo().getEmail())){
                emailTxtView.setText(listInfo.getListItemInfo().getEmail());
            }else {
                emailView.setVisibility(View.GONE);
                emailLineView.setVisibility(View.GONE);
            }

            // With evaluation off, the whole rating block is hidden and the rating views stay
            // null.
            if (isEvaluation){

                infoListRatingAvgTxtView = findViewById(R.id.infoListRatingAvgTxtView);

                infoListRatingView1 = findViewById(R.id.infoListRatingView1);
                infoListRatingView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // When the device is offline the tap does nothing: no request is made and
                        // no message is shown.
                        if (ContainEventsInfo.getInstance().isOnline(getBaseContext())){
                            // The star's position is the rating sent, so tapping the third star
                            // sends 3 for this entry's id.
                            callAddStarRatingAPI(listInfo.getId(), 1);
                        }
                    }
                });

                infoListRatingView2 = findViewById(R.id.infoListRatingView2);
                infoListRatingView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ContainEventsInfo.getInstance().isOnline(getBaseContext())){
                            callAddStarRatingAPI(listInfo.getId(), 2);
                        }
                    }
                });

                infoListRatingView3 = findViewById(R.id.infoListRatingView3);
                infoListRatingView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ContainEventsInfo.getInstance().isOnline(getBaseContext())){
                            callAddStarRatingAPI(listInfo.getId(), 3);
                        }
                    }
                });

                infoListRatingView4 = findViewById(R.id.infoListRatingView4);
                infoListRatingView4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ContainEventsInfo.getInstance().isOnline(getBaseContext())){
                            callAddStarRatingAPI(listInfo.getId(), 4);
                        }
                    }
                });

                infoListRatingView5 = findViewById(R.id.infoListRatingView5);
                infoListRatingView5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ContainEventsInfo.getInstance().isOnline(getBaseContext())){
                            callAddStarRatingAPI(listInfo.getId(), 5);
                        }
                    }
                });

                // The first state comes from the cached Realm values: the label, " : " and the
                // stored average.
                infoListRatingAvgTxtView.setText(getResources().getString(R.string.info_list_count_star_avg) + " : " + listInfo.getRatingAvg());
                // Stars come from the cached own rating. A value outside 1 to 5, such as 0, leaves
                // every star icon as the layout defines it.
                setRatingPoint(listInfo.getMyRating());

            }else {
                infoListEvaluationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets stars 1 through point to star_point and the rest to star_point_empty. For example,
     * point 3 fills stars 1 to 3 and empties 4 and 5. Values outside 1 to 5 hit the default case
     * and leave all five icons unchanged. The star views must already be assigned by the
     * evaluation setup in onCreate.
     */
    public void setRatingPoint(int point){

        switch (point){
            case 1:
                infoListRatingView1.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                infoListRatingView2.setImageDrawable(getResources().getDrawable(R.drawable.star_point_empty));
                infoListRatingView3.setImageDrawable(getResources().getDrawable(R.drawable.star_point_empty));
                infoListRatingView4.setImageDrawable(getResources().getDrawable(R.drawable.star_point_empty));
                infoListRatingView5.setImageDrawable(getResources().getDrawable(R.drawable.star_point_empty));
                break;

            case 2:
                infoListRatingView1.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                infoListRatingView2.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                infoListRatingView3.setImageDrawable(getResources().getDrawable(R.drawable.star_point_empty));
                infoListRatingView4.setImageDrawable(getResources().getDrawable(R.drawable.star_point_empty));
                infoListRatingView5.setImageDrawable(getResources().getDrawable(R.drawable.star_point_empty));
                break;

            case 3:
                infoListRatingView1.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                infoListRatingView2.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                infoListRatingView3.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                infoListRatingView4.setImageDrawable(getResources().getDrawable(R.drawable.star_point_empty));
                infoListRatingView5.setImageDrawable(getResources().getDrawable(R.drawable.star_point_empty));
                break;

            case 4:
                infoListRatingView1.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                infoListRatingView2.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                infoListRatingView3.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                infoListRatingView4.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                infoListRatingView5.setImageDrawable(getResources().getDrawable(R.drawable.star_point_empty));
                break;

            case 5:
                infoListRatingView1.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                infoListRatingView2.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                infoListRatingView3.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                infoListRatingView4.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                infoListRatingView5.setImageDrawable(getResources().getDrawable(R.drawable.star_point));
                break;

            default:
                break;
        }
    }

    /**
     * Posts the rating for the given id with the user's token through addStarRating.
     * CallingApiREST runs the call, and both callbacks close its loading dialog. rating is final
     * because the anonymous callback reads it to redraw and store the user's own rating.
     */
    private void callAddStarRatingAPI(String id, final int rating){

        final CallingApiREST api = new CallingApiREST(this);
        api.setCallAPI(CallingApiREST.getRestAPILogService().addStarRating(ContainEventsInfo.getInstance().getToken(this), id, rating));
        api.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // The dialog closes whatever the status. After a non-200 reply, or once the screen
                // is destroyed, nothing else changes on screen or in Realm.
                api.dismissLoadingDialog();

                // A closed screen has closed its Realm.
                if (response.code() == 200 && !isDestroyed()){

                    // The reply supplies the new average. The stars use the rating just sent, not
                    // a value from the reply.
                    InfoListInfo info = (InfoListInfo) response.body();

                    infoListRatingAvgTxtView.setText(getResources().getString(R.string.info_list_count_star_avg) + " " + info.getRatingAvg());
                    setRatingPoint(rating);

                    // The cached entry is updated so that the next time this screen reads it from
                    // Realm, it shows the new average and the user's rating.
                    mRealm.beginTransaction();

                    listInfo.setRatingAvg(info.getRatingAvg());
                    listInfo.setMyRating(rating);

                    mRealm.commitTransaction();

                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                api.dismissLoadingDialog();
                // On a network failure the server-connect alert is shown and nothing is stored.
                ContainEventsInfo.getInstance().showAlertDialog(ActivityInfoListDetail.this, getResources().getString(R.string.alert_server_connect));
            }
        });
        api.execute();
    }

    /**
     * Closing the Realm here invalidates listInfo, so nothing may touch it after this point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRealm.close();
    }

    /**
     * Fetches the entry by id with the user's token through getSpeaker, then redraws the average
     * text and the stars from the reply. Unlike the rating call it writes nothing to Realm, and it
     * needs the rating views to be set up.
     */
    private void callListInfoAPI(String id){

        final CallingApiREST api = new CallingApiREST(this);
        api.setCallAPI(CallingApiREST.getRestAPILogService().getSpeaker(id, ContainEventsInfo.getInstance().getToken(this)));
        api.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                api.dismissLoadingDialog();

                if (response.code() == 200) {

                    InfoListInfo info = (InfoListInfo) response.body();

                    Log.e("ffffff", info.getRatingAvg() + "    " + info.getMyRating());

                    infoListRatingAvgTxtView.setText(getResources().getString(R.string.info_list_count_star_avg) + " : " + info.getRatingAvg());
                    setRatingPoint(info.getMyRating());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                api.dismissLoadingDialog();
                ContainEventsInfo.getInstance().showAlertDialog(ActivityInfoListDetail.this, getResources().getString(R.string.alert_server_connect));
            }
        });
        api.execute();
    }

}

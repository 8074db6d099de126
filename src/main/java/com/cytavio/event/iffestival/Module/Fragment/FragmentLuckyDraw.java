/*
 * Shows the user's lucky draw number under a header built from Realm-cached strings, or an offline
 * warning layout when there is no connection. onCreate opens the shared Realm and reads the
 * header, body, description and background-image strings. onCreateView hides each header or
 * description part whose string is empty, sizes and loads the background image, and then requests
 * the number from the server. The response callback writes the number into luckyDrawNumTxtView,
 * which onCreateView assigns before starting the request.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Module.Model.LuckyDrawInfo;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLuckyDraw extends android.support.v4.app.Fragment {

    /**
     * Assigned only in the online branch of onCreateView, before the request starts, so that the
     * response callback has a view to fill.
     */
    private TextView luckyDrawNumTxtView;

    private Realm mRealm;
    /**
     * An empty string here is what makes onCreateView hide the matching view or fall back to the
     * theme colour.
     */
    private String mHeader = "", mBody = "", mBgImg = "", mDesc = "";
    private String dStringField;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            dStringField = getArguments().getString("dStringField");

            // Uses the same Realm name and schema version as the other fragments. A mismatch on
            // the shared "cytavioEvent" file would fail to open or trigger the delete-on-migration.
            Realm.init(getActivity());
            RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                    .name("cytavioEvent")
                    .schemaVersion(2)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(realmConfig);
            mRealm = Realm.getDefaultInstance();


            RealmQuery<DStringInfo> query = mRealm.where(DStringInfo.class);
            ArrayList<DStringInfo> dStringFields = new ArrayList<>(query.equalTo("field", dStringField).equalTo("name", "header").findAll());
            if (dStringFields.size() > 0) {
                mHeader = dStringFields.get(0).getValue();
            }

            query = mRealm.where(DStringInfo.class);
            dStringFields = new ArrayList<>(query.equalTo("field", dStringField).equalTo("name", "body").findAll());
            if (dStringFields.size() > 0) {
                mBody = dStringFields.get(0).getValue();
            }

            query = mRealm.where(DStringInfo.class);
            dStringFields = new ArrayList<>(query.equalTo("field", "resource").equalTo("name", "backgroundImg").findAll());
            if (dStringFields.size() > 0) {
                mBgImg = dStringFields.get(0).getValue();
            }

            query = mRealm.where(DStringInfo.class);
            // Unlike the background image, the description is keyed by dStringField, under the
            // name "desc".
            dStringFields = new ArrayList<>(query.equalTo("field", dStringField).equalTo("name", "desc").findAll());
            if (dStringFields.size() > 0) {
                mDesc = dStringFields.get(0).getValue();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the Realm opened in onCreate (none without arguments)
        if (mRealm != null) {
            mRealm.close();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // Connectivity is checked once per view creation; when offline, no cached strings are
        // shown and no request is made.
        if(ContainEventsInfo.getInstance().isOnline(getContext())){
            rootView = inflater.inflate(R.layout.fragment_lucky_draw, container, false);

            View headerLayoutView = rootView.findViewById(R.id.headerLayoutView);
            ImageView headerBackgroundImgView = rootView.findViewById(R.id.headerBackgroundImgView);

            // The whole header block is hidden only when both heading and body are empty;
            // otherwise each text view hides on its own empty string.
            if("".equals(mHeader) && "".equals(mBody))
                headerLayoutView.setVisibility(View.GONE);
            else {
                TextView headerHeadTxtView = rootView.findViewById(R.id.headerHeadTxtView);
                if(!"".equals(mHeader))
                    headerHeadTxtView.setText(mHeader);
                else
                    headerHeadTxtView.setVisibility(View.GONE);

                TextView headerBodyTxtView = rootView.findViewById(R.id.headerBodyTxtView);
                if(!"".equals(mBody))
                    headerBodyTxtView.setText(mBody);
                else
                    headerBodyTxtView.setVisibility(View.GONE);

                // Color.parseColor throws IllegalArgumentException if the theme returns a string
                // it cannot parse.
                headerHeadTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
                headerBodyTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
            }

            View headerFrontView = rootView.findViewById(R.id.headerFrontView);
            // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight below gives the front
            // view's natural height before layout; the image is then resized to the screen width
            // by that height and center-cropped, for example 1080 × 600 on a 1080-pixel-wide
            // screen with a 600-pixel-high front view.
            headerFrontView.measure(0, 0);

            if(!"".equals(mBgImg)) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                RequestOptions options = new RequestOptions();
                options.override(width, headerFrontView.getMeasuredHeight());
                options.centerCrop();

                GlideApp.with(getActivity())
                        .setDefaultRequestOptions(options)
                        .load(mBgImg)
                        .into(headerBackgroundImgView);
            } else
                headerLayoutView.setBackgroundColor(Color.parseColor( ChangeEventTheme.getInstance().getBGColor(getActivity()) ));

            ImageView luckyDrawDescImgView = rootView.findViewById(R.id.luckyDrawDescImgView);
            // The information icon is tinted with the theme's inactive-tab colour and is hidden
            // below together with the text when there is no description.
            luckyDrawDescImgView.setImageDrawable( ChangeEventTheme.getInstance().changeInactivedTabIconColor( getActivity(), R.drawable.information_icon) );

            TextView luckyDrawDescTxtView = rootView.findViewById(R.id.luckyDrawDescTxtView);
            if(!"".equals(mDesc))
                luckyDrawDescTxtView.setText(mDesc);
            else {
                luckyDrawDescImgView.setVisibility(View.GONE);
                luckyDrawDescTxtView.setVisibility(View.GONE);
            }

            luckyDrawNumTxtView = rootView.findViewById(R.id.luckyDrawNumTxtView);

            callGetLuckyDrawAPI();
        } else
            rootView = inflater.inflate(R.layout.fragment_offline_warn, container, false);

        return rootView;
    }

    /**
     * Requests the number using only the stored token; onResponse dismisses the loading dialog
     * first and sets the text only on a 200 reply, while onFailure shows the server-connection
     * alert after dismissing the dialog.
     */
    private void callGetLuckyDrawAPI(){
        final CallingApiREST getLuckyDraw = new CallingApiREST(getActivity());

        Call<LuckyDrawInfo> call = CallingApiREST.getRestAPILogService().
                getLuckyDrawNumber(
                        ContainEventsInfo.getInstance().getToken(getActivity())
                );

        getLuckyDraw.setCallAPI(call);
        getLuckyDraw.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                getLuckyDraw.dismissLoadingDialog();

                if(response.code() == 200){
                    LuckyDrawInfo luckyDrawInfo = (LuckyDrawInfo) response.body();

                    luckyDrawNumTxtView.setText(luckyDrawInfo.getLuckyDraw());
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // the user left the screen before the answer came
                if (getActivity() == null) return;
                getLuckyDraw.dismissLoadingDialog();

                ContainEventsInfo.getInstance().showAlertDialog(
                        getActivity(),
                        getActivity().getResources().getString(R.string.alert_server_connect)
                );
            }
        });
        getLuckyDraw.execute();
    }
}

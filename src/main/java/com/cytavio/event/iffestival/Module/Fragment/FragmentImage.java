/*
 * Shows one zoomable image from the imgUrl argument, optionally under a header bar whose text is
 * stored in the local Realm and whose background is either a stored image or a stored colour.
 * onCreate reads the header text and background image from Realm, onDestroy closes that Realm, and
 * onCreateView lays out the header and loads both images with Glide at screen width. Text and
 * background colours come from the app's shared preferences.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.Util.GlideApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.util.ArrayList;

public class FragmentImage extends Fragment {

    private String dStringField;
    private String imageUrl;

    /**
     * Screen width in pixels, set in onCreateView and used as the target width for both image
     * loads.
     */
    private int widthSize;
    private int containLayouHeight;

    private Realm mRealm;
    private String mHeader = "";
    private String mBgImg = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dStringField = getArguments().getString("dStringField");
            imageUrl = getArguments().getString("imgUrl");

            Realm.init(getActivity());
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                    .name("cytavioEvent")
                    .schemaVersion(2L)
                    .deleteRealmIfMigrationNeeded()
                    .build());
            mRealm = Realm.getDefaultInstance();

            RealmQuery<DStringInfo> headerQuery = mRealm.where(DStringInfo.class);
            ArrayList<DStringInfo> headerList = new ArrayList<>(headerQuery.equalTo("field", dStringField).equalTo("name", "header").findAll());
            if (headerList.size() > 0) {
                mHeader = headerList.get(0).getValue();
            }

            RealmQuery<DStringInfo> bgImgQuery = mRealm.where(DStringInfo.class);
            // The background image is a shared resource entry, not keyed by dStringField.
            ArrayList<DStringInfo> bgImgList = new ArrayList<>(bgImgQuery.equalTo("field", "resource").equalTo("name", "backgroundImg").findAll());
            if (bgImgList.size() > 0) {
                mBgImg = bgImgList.get(0).getValue();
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
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_image, container, false);
        PhotoView photoView = rootView.findViewById(R.id.dStringImageView);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widthSize = size.x;

        View headerLayout = rootView.findViewById(R.id.headerLayoutView);
        // The whole header bar is hidden when no header text was stored.
        if (mHeader == null || "".equals(mHeader)) {
            headerLayout.setVisibility(View.GONE);
        }
        else {
            TextView headerHeadTxtView = rootView.findViewById(R.id.headerHeadTxtView);
            headerHeadTxtView.setText(mHeader);
            // An empty stored colour keeps the layout's default text colour.
            if (!"".equals(getTextColor())) {
                headerHeadTxtView.setTextColor(Color.parseColor(getTextColor()));
            }
            // Measured with unspecified specs so its natural height is known before layout and can
            // size the background image.
            headerHeadTxtView.measure(0, 0);

            if (!"".equals(mBgImg)) {
                ImageView bgImageView = rootView.findViewById(R.id.headerBackgroundImgView);

                RequestOptions options = new RequestOptions();
                // The background is sized to screen width by the header text's height and
                // centre-cropped to cover it; a stored background image replaces the background
                // colour.
                options.override(widthSize, headerHeadTxtView.getMeasuredHeight());
                options.centerCrop();
                GlideApp.with(getActivity()).setDefaultRequestOptions(options).load(mBgImg).into(bgImageView);
            }
            else {
                if (!"".equals(getBGColor())) {
                    headerLayout.setBackgroundColor(Color.parseColor(getBGColor()));
                }
            }
        }

        RequestOptions options = new RequestOptions();
        // A placeholder drawable is shown if the photo fails to load.
        options.error(R.drawable.profile_place_holder_white);
        options.override(widthSize, Integer.MIN_VALUE);
        GlideApp.with(getActivity()).setDefaultRequestOptions(options).load(imageUrl).into(photoView);

        return rootView;
    }

    private String getBGColor() {
        // Both colour getters read the same preference file and return an empty string when the
        // key is missing, which callers treat as no colour.
        SharedPreferences preferences = getActivity().getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return preferences.getString("bgColor", "");
    }

    private String getTextColor() {
        SharedPreferences preferences = getActivity().getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return preferences.getString("textColor", "");
    }
}

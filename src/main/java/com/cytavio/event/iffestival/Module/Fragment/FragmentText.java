/*
 * Shows a simple text screen. onCreate reads a header string and a body string from the local
 * Realm store, looking them up under the "dStringField" argument, and onCreateView puts them into
 * two TextViews. The body is turned into HTML with tappable links. The Realm opened in onCreate
 * stays open until onDestroy.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.Util.StringUtil;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.util.ArrayList;

/**
 * Project : Event
 * Class : FragmentText
 * 설명 : 단순 텍스트 화면
 */

public class FragmentText extends Fragment {

    private Realm mRealm;
    /**
     * Key matched against the "field" column of DStringInfo rows; it is set only when arguments
     * are present.
     */
    private String dStringField;
    /**
     * These "" defaults remain when arguments are missing or when no matching row exists.
     */
    private String mHeader = "";
    private String mBody = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dStringField = getArguments().getString("dStringField");

            // Realm must be initialised and given its default configuration before
            // getDefaultInstance is called. The name, schema version and migration policy match
            // FragmentTimeline's, so both screens open the same database.
            Realm.init(getActivity());
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name("cytavioEvent")
                    .schemaVersion(2)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(config);
            mRealm = Realm.getDefaultInstance();

            RealmQuery<DStringInfo> headerQuery = mRealm.where(DStringInfo.class);
            ArrayList<DStringInfo> headerList = new ArrayList<>(headerQuery
                    .equalTo("field", dStringField)
                    .equalTo("name", "header")
                    .findAll());

            // Only the first matching row is used; with no match, mHeader keeps "".
            if (headerList.size() > 0) {
                mHeader = headerList.get(0).getValue();
            }

            RealmQuery<DStringInfo> bodyQuery = mRealm.where(DStringInfo.class);
            ArrayList<DStringInfo> bodyList = new ArrayList<>(bodyQuery
                    .equalTo("field", dStringField)
                    .equalTo("name", "body")
                    .findAll());

            if (bodyList.size() > 0) {
                mBody = bodyList.get(0).getValue();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_text, container, false);

        TextView homeHeadTxtView = rootView.findViewById(R.id.homeHeadTxtView);
        homeHeadTxtView.setText(mHeader);

        TextView homeBodyTxtView = rootView.findViewById(R.id.homeBodyTxtView);
        // An empty body skips the HTML conversion and the link setup, leaving the TextView as the
        // layout defines it.
        if (mBody != null && !"".equals(mBody)) {
            // URLs become hyperlinks first, then line feeds become HTML, and only then does
            // Html.fromHtml parse the result into styled text.
            homeBodyTxtView.setText(Html.fromHtml(StringUtil.replaceLineFeedWithHtml(StringUtil.changeUrlTextToHyperlink(getContext(), mBody))));
            homeBodyTxtView.setClickable(true);
            // LinkMovementMethod makes the link spans respond to taps; without it the links render
            // but do nothing.
            homeBodyTxtView.setMovementMethod(LinkMovementMethod.getInstance());
            homeBodyTxtView.setLinkTextColor(Color.BLUE);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the Realm opened in onCreate (none without arguments)
        if (mRealm != null) {
            mRealm.close();
        }
    }
}

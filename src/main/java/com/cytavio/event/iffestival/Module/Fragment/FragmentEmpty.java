/*
 * Shows an empty-state icon whose image source is read from local Realm storage. In onCreate, when
 * arguments are present, it opens the default Realm and takes the value of the first DStringInfo
 * record whose field is "resource" and whose name is "icon". onCreateView loads that value into
 * the icon with Glide, and onDestroy closes the Realm.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.Util.GlideApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

public class FragmentEmpty extends Fragment {

    /**
     * Opened only when the fragment has arguments.
     */
    private Realm mRealm;
    /**
     * Stays null when there are no arguments or no matching record.
     */
    private String resource;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Realm.init(getActivity());
            // Sets the process-wide default configuration each time it runs.
            // deleteRealmIfMigrationNeeded drops the stored data instead of migrating when the
            // schema version changes.
            RealmConfiguration config = new RealmConfiguration.Builder().name("cytavioEvent").schemaVersion(2).deleteRealmIfMigrationNeeded().build();
            Realm.setDefaultConfiguration(config);
            mRealm = Realm.getDefaultInstance();
            RealmResults<DStringInfo> empty = mRealm.where(DStringInfo.class).equalTo("field", "resource").equalTo("name", "icon").findAll();
            // Only the first match is used, and additional matching records are ignored.
            ArrayList<DStringInfo> arrayListOption = new ArrayList<>(empty);
            if(arrayListOption.size() > 0){
                resource = arrayListOption.get(0).getValue();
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
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_empty, container, false);
        ImageView emptyImgView = viewGroup.findViewById(R.id.emptyIconImgView);

        // Skipping the memory cache makes each new view load the icon again.
        RequestOptions options = new RequestOptions().skipMemoryCache(true);
        GlideApp.with(getActivity()).setDefaultRequestOptions(options).load(resource).into(emptyImgView);

        return viewGroup;
    }
}

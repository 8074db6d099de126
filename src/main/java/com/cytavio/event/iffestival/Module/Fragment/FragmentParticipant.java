/*
 * Shows the participant list in a RecyclerView under a header built from Realm strings that
 * onCreate loads for the "dStringField" argument. When online at view creation,
 * callParticipantListAPI runs. On HTTP 200 it replaces the stored ParticipantInfo rows, adds the
 * received list to ParticipantAdapter, then notifies the registered OnClearSearchEditTextListener.
 * When offline, the stored participants are shown instead. Pull-to-refresh repeats the request
 * only when online. After any response or failure, the loading dialog and the spinner are stopped.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytavio.event.iffestival.Module.Adapter.ParticipantAdapter;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.RestAPI.Model.ParticipantInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class FragmentParticipant extends Fragment {

    private Realm mRealm;
    private ParticipantAdapter mAdapter;
    private String mHeader = "";
    private String mBody = "";
    private String mBgImg = "";
    private String dStringField;
    /**
     * Optional; while null, no search text is cleared after a reload.
     */
    private OnClearSearchEditTextListener onClearSearchEditTextListener;
    private SwipeRefreshLayout participantSwipeRefreshView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mRealm stays null and the header, body and image texts stay empty.
        if (getArguments() != null) {

            dStringField = getArguments().getString("dStringField");

            Realm.init(getActivity());
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name("cytavioEvent")
                    .schemaVersion(2)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(config);
            mRealm = Realm.getDefaultInstance();

            // Each value takes the first matching row only; with no match the empty default is
            // kept.
            RealmResults<DStringInfo> headerJsonStrings = mRealm.where(DStringInfo.class).equalTo("field", dStringField).equalTo("name", "header").findAll();
            ArrayList<DStringInfo> headerAry = new ArrayList<>(headerJsonStrings);
            if (headerAry.size() > 0) {
                mHeader = headerAry.get(0).getValue();
            }
            RealmResults<DStringInfo> bodyJsonStrings = mRealm.where(DStringInfo.class).equalTo("field", dStringField).equalTo("name", "body").findAll();
            ArrayList<DStringInfo> bodyAry = new ArrayList<>(bodyJsonStrings);
            if (bodyAry.size() > 0) {
                mBody = bodyAry.get(0).getValue();
            }
            // The image row is looked up under the fixed "resource" field, independent of the
            // argument.
            RealmResults<DStringInfo> bgImgJsonStrings = mRealm.where(DStringInfo.class).equalTo("field", "resource").equalTo("name", "backgroundImg").findAll();
            ArrayList<DStringInfo> bgImgAry = new ArrayList<>(bgImgJsonStrings);
            if (bgImgAry.size() > 0) {
                mBgImg = bgImgAry.get(0).getValue();
            }

        }
    }

    /**
     * The method that provide fragment layout view
     * @param inflater Layout inflater
     * @param container Parent Layout
     * @param savedInstanceState Fragment save instance(if mutable)
     * @return fragment's rootLayout
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootViewLayout = (ViewGroup) inflater.inflate(R.layout.fragment_participant, container, false);

        RecyclerView participantRecyclerView = rootViewLayout.findViewById(R.id.participantRecyclerView);
        participantRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives this fragment as well as the activity, then the header texts and
        // image URL.
        mAdapter = new ParticipantAdapter(getActivity(), FragmentParticipant.this);
        mAdapter.setHeadStr(mHeader);
        mAdapter.setBodyStr(mBody);
        mAdapter.setBgImgUrl(mBgImg);
        participantRecyclerView.setAdapter(mAdapter);

        participantSwipeRefreshView = rootViewLayout.findViewById(R.id.participantSwipeRefreshView);
        participantSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An offline refresh only stops the spinner without touching the list.
                if(ContainEventsInfo.getInstance().isOnline(getContext())) {
                    callParticipantListAPI();
                } else{
                    participantSwipeRefreshView.setRefreshing(false);
                }
            }
        });

        // Initial load: online fetches from the server, while offline shows the participants
        // stored in Realm.
        if(ContainEventsInfo.getInstance().isOnline(getContext())) {
            callParticipantListAPI();
        } else{
            RealmResults<ParticipantInfo> participantJsonStrings = mRealm.where(ParticipantInfo.class).findAll();
            ArrayList<ParticipantInfo> participantAry = new ArrayList<>(participantJsonStrings);
            if (participantAry.size() > 0) {
                Log.e("asdffferqewr", participantAry.size()+"    "+participantAry.get(0).getName());
            }
            mAdapter.addAll(participantAry);
            mAdapter.notifyDataSetChanged();
        }
        return rootViewLayout;
    }

    /**
     * Sets the listener that clears the search text after the participant list is reloaded
     * @param onClearSearchEditTextListener interface for SearchEdit text clear
     */
    public void setOnClearSearchEditTextListener(OnClearSearchEditTextListener onClearSearchEditTextListener){
        this.onClearSearchEditTextListener = onClearSearchEditTextListener;
    }

    /**
     * CallAPI for load participant List
     */
    public void callParticipantListAPI(){
        // Runs asynchronously through CallingApiREST with the stored token; results arrive in the
        // callback below.
        CallingApiREST<ArrayList<ParticipantInfo>> callTask = new CallingApiREST<>(getActivity());

        Call<ArrayList<ParticipantInfo>> call = callTask.getRestAPILogService().getParticipantList( ContainEventsInfo.getInstance().getToken(getActivity()));
        callTask.setCallAPI(call);
        callTask.setOnCallApiRestResultListener(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The answer may come after the fragment has left its activity.
                if(getActivity() == null) return;
                if(response.code() == 200) {
                    ArrayList<ParticipantInfo> tempParticipantAry = (ArrayList<ParticipantInfo>)response.body();

                    // The stored participants are replaced in one transaction: all ParticipantInfo
                    // rows are deleted, then the received list is copied in for later offline use.
                    mRealm.beginTransaction();
                    mRealm.delete(ParticipantInfo.class);
                    mRealm.copyToRealm(tempParticipantAry);
                    mRealm.commitTransaction();

                    mAdapter.addAll(tempParticipantAry);
                    mAdapter.notifyDataSetChanged();

                    // The search text is cleared only after a successful reload, and only if a
                    // listener was set.
                    if(onClearSearchEditTextListener != null) {
                        onClearSearchEditTextListener.clearSearchEditText();
                    }
                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
                }
                // The loading dialog and swipe spinner are stopped whether the response succeeded
                // or not.
                callTask.dismissLoadingDialog();
                participantSwipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Leaves early when the fragment has no activity; otherwise cleanup runs and then
                // the server-connection alert is shown.
                if(getActivity() == null) return;
                Log.e("asdfafd", String.valueOf(t.getMessage()));
                callTask.dismissLoadingDialog();
                participantSwipeRefreshView.setRefreshing(false);
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });

        callTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreate; there is none when the fragment had no arguments.
        if(mRealm != null) mRealm.close();
    }

    /**
     * Callback for the owner of the search field; clearSearchEditText is called once after each
     * successful participant reload.
     */
    public interface OnClearSearchEditTextListener{
        void clearSearchEditText();
    }
}

/*
 * Shows a pull-to-refresh list of info entries with a filter section, using header, body and
 * background-image strings looked up in the local Realm store by the "dStringField" argument.
 * onCreate opens the Realm and reads those strings, and onCreateView builds the adapter. It then
 * either fetches the list from the server or, when offline, rebuilds the list from the cached
 * InfoListInfo rows. A successful fetch marks the entries the current user has favourited,
 * replaces the cached rows and refills the adapter, and a pull to refresh repeats that fetch.
 * Filter choices returned through onActivityResult go into the same adapter, and onDestroy closes
 * the Realm.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytavio.event.iffestival.Module.Adapter.InfoListAdapter;
import com.cytavio.event.iffestival.Module.Model.ScheduleFilterInfo;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.RestAPI.Model.InfoListInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentInfoList extends android.support.v4.app.Fragment {

    private InfoListAdapter mAdapter;
    private SwipeRefreshLayout participantSwipeRefreshView;

    private OnClearSearchEditTextListener onClearSearchEditTextListener;
    /**
     * Sent as the type argument of getSpeakerList, read at the moment each fetch starts; it stays
     * empty unless setType is called before that.
     */
    private String functionType = "";
    /**
     * Parsed from the "menuNum" string argument, and also the only request code that
     * onActivityResult acts on.
     */
    private int menuNum;
    private String dStringField;
    /**
     * Keeps this true default only when the fragment has no arguments; with arguments, getBoolean
     * returns false when the key is absent.
     */
    private boolean isEvaluation = true;

    /**
     * Opened in onCreate only when arguments exist and closed in onDestroy; both the offline path
     * and the fetch callback read and write through it.
     */
    private Realm mRealm;
    /**
     * Empty defaults mean the adapter still gets a non-null string when no matching DStringInfo
     * row exists.
     */
    private String mHeader = "", mBody = "", mBgImg = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            // The argument is stored as a string, so a missing or non-numeric value makes
            // Integer.valueOf throw NumberFormatException here.
            menuNum = Integer.valueOf(getArguments().getString("menuNum"));
            dStringField = getArguments().getString("dStringField");
            isEvaluation = getArguments().getBoolean("isEvaluation");

            // This must match the Realm config in the other fragments that open "cytavioEvent".
            // Because of deleteRealmIfMigrationNeeded, a schema change wipes the cached data
            // instead of migrating it.
            Realm.init(getActivity());
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name("cytavioEvent")
                    .schemaVersion(2)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(config);
            mRealm = Realm.getDefaultInstance();

            // Each lookup starts from a fresh query because equalTo adds conditions to the query
            // it is called on, and only the first match is used; with dStringField "info", the row
            // with field "info" and name "header" becomes the heading.
            RealmQuery<DStringInfo> query = mRealm.where(DStringInfo.class);
            ArrayList<DStringInfo> dStringFields = new ArrayList<>(query.equalTo("field", dStringField).equalTo("name", "header").findAll());
            if(dStringFields.size() > 0){
                mHeader = dStringFields.get(0).getValue();
            }

            query = mRealm.where(DStringInfo.class);
            dStringFields = new ArrayList<>(query.equalTo("field", dStringField).equalTo("name", "body").findAll());
            if(dStringFields.size() > 0){
                mBody = dStringFields.get(0).getValue();
            }

            query = mRealm.where(DStringInfo.class);
            // The background image is keyed by the fixed field "resource" rather than by
            // dStringField, so it is the same row that FragmentLuckyDraw reads.
            dStringFields = new ArrayList<>(query.equalTo("field", "resource").equalTo("name", "backgroundImg").findAll());
            if(dStringFields.size() > 0){
                mBgImg = dStringFields.get(0).getValue();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_participant, container, false);

        RecyclerView participantRecyclerView = rootView.findViewById(R.id.participantRecyclerView);
        participantRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // mAdapter must exist before any fetch starts, because the fetch callback and
        // onActivityResult both write into it.
        mAdapter = new InfoListAdapter(getActivity(), this);
        mAdapter.setHeadStr(mHeader);
        mAdapter.setBodyStr(mBody);
        mAdapter.setBgImgUrl(mBgImg);
        mAdapter.setMenuNum(menuNum);
        mAdapter.setIsEvaluation(isEvaluation);

        participantRecyclerView.setAdapter(mAdapter);

        participantSwipeRefreshView = rootView.findViewById(R.id.participantSwipeRefreshView);
        // When offline, the spinner is stopped at once; when online, it keeps spinning until a
        // fetch callback stops it.
        participantSwipeRefreshView.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if(ContainEventsInfo.getInstance().isOnline(FragmentInfoList.this.getContext()))
                            callSpeakerAPI();
                        else
                            participantSwipeRefreshView.setRefreshing(false);
                    }
                }
        );

        // Online, the list is filled asynchronously by callSpeakerAPI; offline, it is rebuilt
        // synchronously from whatever rows the last successful fetch cached.
        if(ContainEventsInfo.getInstance().isOnline(getContext()))
            callSpeakerAPI();
        else {
            RealmQuery<InfoListInfo> query = mRealm.where(InfoListInfo.class);
            ArrayList<InfoListInfo> list = new ArrayList<>(query.findAll());
            if(!list.isEmpty())
                Log.e("asdffferqewr", list.size()+"    "+list.get(0).getName());
            // The filter list always starts with a title entry named "Filter", followed by each
            // distinct filter string across the entries; entries with filters [A, B] and [B, C]
            // give Filter, A, B, C, with duplicates dropped by contains, which compares through
            // ScheduleFilterInfo.equals.
            ArrayList<ScheduleFilterInfo> filterInfoList = new ArrayList<>();
            ScheduleFilterInfo title = new ScheduleFilterInfo();
            title.setTitle(true);
            title.setName("Filter");
            title.setChecked(false);
            filterInfoList.add(title);
            for(InfoListInfo infoListInfo: list){
                if(infoListInfo.getFilters() != null && infoListInfo.getFilters().size() > 0)
                    for(String strFilter: infoListInfo.getFilters()){
                        ScheduleFilterInfo filter = new ScheduleFilterInfo();
                        filter.setTitle(false);
                        filter.setName(strFilter);
                        filter.setChecked(false);
                        if(!filterInfoList.contains(filter))
                            filterInfoList.add(filter);
                    }
            }
            mAdapter.addAll(list);
            mAdapter.addFilter(filterInfoList);
            mAdapter.notifyDataSetChanged();
        }

        return rootView;
    }


    public void setOnClearSearchEditTextListener(OnClearSearchEditTextListener onClearSearchEditTextListener) {
        this.onClearSearchEditTextListener = onClearSearchEditTextListener;
    }

    public void setType(String type){
        functionType = type;
    }

    public String getFunctionType(){
        return functionType;
    }

    /**
     * Builds the list request from the stored token and functionType, registers a callback on
     * CallingApiREST, and only then calls execute; both callback paths dismiss its loading dialog
     * and stop the refresh spinner.
     */
    public void callSpeakerAPI(){
        final CallingApiREST getSpeakerInfoList = new CallingApiREST(getActivity());

        Call<ArrayList<InfoListInfo>> call = CallingApiREST.getRestAPILogService().
                getSpeakerList(
                        ContainEventsInfo.getInstance().getToken(getActivity()),
                        functionType
                );

        getSpeakerInfoList.setCallAPI(call);
        getSpeakerInfoList.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The answer may come after the fragment has left its activity.
                if (getActivity() == null) return;
                if (response.code() == 200) {
                    final ArrayList<InfoListInfo> infoListInfo = (ArrayList<InfoListInfo>) response.body();

                    // A 200 reply with an empty list leaves the adapter and the cache untouched
                    // but still clears the search text.
                    if(infoListInfo.size() > 0){
                        ArrayList<ScheduleFilterInfo> filterInfoList = new ArrayList<>();
                        ScheduleFilterInfo title = new ScheduleFilterInfo();
                        title.setTitle(true);
                        title.setName("Filter");
                        title.setChecked(false);
                        filterInfoList.add(title);
                        for(InfoListInfo infoListInfo1: infoListInfo){
                            if(infoListInfo1.getFilters() != null && infoListInfo1.getFilters().size() > 0)
                                for(String strFilter: infoListInfo1.getFilters()){
                                    ScheduleFilterInfo filter = new ScheduleFilterInfo();
                                    filter.setTitle(false);
                                    filter.setName(strFilter);
                                    filter.setChecked(false);
                                    if(!filterInfoList.contains(filter))
                                        filterInfoList.add(filter);
                                }

                            // An entry is marked as a favourite when any of its userIds matches
                            // the logged-in user's id, and the scan stops at the first match; the
                            // flag is set before the copy to Realm, so it is cached too.
                            for(int i = 0;i < infoListInfo1.getUserIds().size();i++){
                                if(ContainEventsInfo.getInstance().getUserID(getActivity()).equals(infoListInfo1.getUserIds().get(i).getUserId())){
                                    infoListInfo1.setMyFavorite(true);
                                    break;
                                }
                            }
                        }

                        // The cache is replaced inside one transaction, with every old
                        // InfoListInfo row deleted before the new ones are copied, so the offline
                        // path later shows only the latest response.
                        mRealm.beginTransaction();
                        mRealm.delete(InfoListInfo.class);
                        mRealm.copyToRealm(infoListInfo);
                        mRealm.commitTransaction();

                        mAdapter.addAll(infoListInfo);
                        mAdapter.addFilter(filterInfoList);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Runs after any 200 reply, including one with an empty list.
                    if(onClearSearchEditTextListener != null)
                        onClearSearchEditTextListener.clearSearchEditText();
                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(
                            getActivity(),
                            getActivity().getResources().getString(R.string.alert_server_connect)
                    );
                }
                // Runs for both 200 and error codes, so the loading dialog and the refresh spinner
                // are cleared whatever the code.
                getSpeakerInfoList.dismissLoadingDialog();
                participantSwipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (getActivity() == null) return;
                Log.e("asdfasffff", String.valueOf(t.getMessage()));
                getSpeakerInfoList.dismissLoadingDialog();
                participantSwipeRefreshView.setRefreshing(false);
                ContainEventsInfo.getInstance().showAlertDialog(
                        getActivity(),
                        getActivity().getResources().getString(R.string.alert_server_connect)
                );
            }
        });
        getSpeakerInfoList.execute();
    }

    /**
     * Called back after each 200 reply from callSpeakerAPI, when a listener has been set.
     */
    public interface OnClearSearchEditTextListener {
        void clearSearchEditText();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mRealm is null when onCreate had no arguments.
        if (mRealm != null) mRealm.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying any request code other than menuNum are ignored, and so is a cancelled
        // result or one without data.
        if(requestCode == menuNum)
            if(resultCode == Activity.RESULT_OK && data != null){
                // Both extras are read as Serializable and cast without a check; the filter
                // entries are set on the adapter before the chosen strings are applied.
                ArrayList<String> strFilters = (ArrayList<String>) data.getSerializableExtra("filterResult");
                ArrayList<ScheduleFilterInfo> filterInfo = (ArrayList<ScheduleFilterInfo>) data.getSerializableExtra("filterList");

                mAdapter.addFilter(filterInfo);
                mAdapter.setFilterString(strFilters);
            }
    }
}

/*
 * Shows a notice list under a header built from Realm strings that onCreate loads for the
 * "dStringField" argument and hands to NoticeListAdapter. When online, callNoticeListAPI fetches
 * notices, sorts them by order descending, replaces the stored NoticeListInfo rows and refills the
 * adapter. When offline, the rows stored by the last successful fetch are shown. Pull-to-refresh
 * repeats the request only when online. Tapping a row opens ActivityPopupNotice with that notice's
 * title, text and image.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytavio.event.iffestival.Module.Activity.ActivityPopupNotice;
import com.cytavio.event.iffestival.Module.Adapter.NoticeListAdapter;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.RestAPI.Model.NoticeListInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Response;

public class FragmentNotice extends Fragment {
    private Realm mRealm;

    private String mHeader = "";
    private String mBody = "";
    private String mBgImg = "";
    private int screenHeight;

    /**
     * Shown only when a successful response carries a null or empty list, and hidden when notices
     * arrive.
     */
    private View noticeNoItemImgView;
    private NoticeListAdapter mAdapter;
    private SwipeRefreshLayout noticeSwipeRefreshView;
    private String dStringField;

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
        ViewGroup rootViewLayout = (ViewGroup) inflater.inflate(R.layout.fragment_notice, container, false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point screenHeightSize = new Point();
        display.getSize(screenHeightSize);

        // Screen height in pixels, taken from the default display.
        screenHeight = screenHeightSize.y;

        noticeNoItemImgView = rootViewLayout.findViewById(R.id.noticeNoItemImgView);

        ListView noticeListView = rootViewLayout.findViewById(R.id.noticeListView);
        // The adapter starts with an empty list; the header texts and image URL are handed to it
        // before it is attached.
        mAdapter = new NoticeListAdapter(getActivity(), new ArrayList());
        mAdapter.setHeadStr(mHeader);
        mAdapter.setBodyStr(mBody);
        mAdapter.setBgImgUrl(mBgImg);
        noticeListView.setAdapter(mAdapter);
        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A list position is one ahead of its adapter item: position 3 opens item 2, and
                // position 0 opens nothing.
                if ((position - 1) >= 0 && (position - 1) < mAdapter.getCount()) {

                    Intent intent = new Intent(getActivity(), ActivityPopupNotice.class);
                    intent.putExtra("title", mAdapter.getItem((position - 1)).getTitle());
                    intent.putExtra("body", mAdapter.getItem((position - 1)).getText());
                    intent.putExtra("img", mAdapter.getItem((position - 1)).getImage());
                    startActivity(intent);
                }
            }
        });

        noticeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        noticeSwipeRefreshView = rootViewLayout.findViewById(R.id.noticeSwipeRefreshView);
        noticeSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An offline refresh only stops the spinner; the list keeps its current contents.
                if(ContainEventsInfo.getInstance().isOnline(getContext())) {
                    callNoticeListAPI();
                } else{
                    noticeSwipeRefreshView.setRefreshing(false);
                }
            }
        });

        // Initial load: online fetches from the server, while offline shows whatever notices are
        // stored in Realm.
        if(ContainEventsInfo.getInstance().isOnline(getContext())) {
            callNoticeListAPI();
        } else{
            RealmResults<NoticeListInfo> noticeInfoJsonStrings = mRealm.where(NoticeListInfo.class).findAll();
            ArrayList<NoticeListInfo> noticeAry = new ArrayList<>(noticeInfoJsonStrings);

            // The adapter is cleared before addAll so earlier entries are not kept alongside the
            // new ones.
            mAdapter.clear();
            mAdapter.addAll(noticeAry);
            mAdapter.notifyDataSetChanged();
        }

        return rootViewLayout;
    }

    private void callNoticeListAPI() {
        CallingApiREST<ArrayList<NoticeListInfo>> callTask = new CallingApiREST<>(getActivity());

        Call<ArrayList<NoticeListInfo>> call = callTask.getRestAPILogService().getNoticeList( ContainEventsInfo.getInstance().getToken(getActivity()));
        callTask.setCallAPI(call);
        callTask.setOnCallApiRestResultListener(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // the user left the screen before the answer came
                if (getActivity() == null) return;
                if (response.code() == 200) {
                    ArrayList<NoticeListInfo> tempNoticeAry = (ArrayList<NoticeListInfo>) response.body();

                    // A null or empty body shows the placeholder and leaves both the adapter and
                    // the stored notices unchanged.
                    if (tempNoticeAry != null && tempNoticeAry.size() > 0) {
                        noticeNoItemImgView.setVisibility(View.GONE);

                        Collections.sort(tempNoticeAry, new Comparator<NoticeListInfo>() {
                            @Override
                            public int compare(NoticeListInfo notice1, NoticeListInfo notice2) {
                                // Sorts by getOrder descending, so orders 1, 5, 3 become 5, 3, 1.
                                // Equal orders compare as 0 and keep their relative position,
                                // because Collections.sort is stable.
                                return notice1.getOrder() > notice2.getOrder() ? -1 : (notice1.getOrder() < notice2.getOrder() ) ? 1 : 0;
                            }
                        });

                        // The stored notices are replaced in one transaction: all NoticeListInfo
                        // rows are deleted, then the sorted list is copied in. The offline path
                        // reads these rows.
                        mRealm.beginTransaction();
                        mRealm.delete(NoticeListInfo.class);
                        mRealm.copyToRealm(tempNoticeAry);
                        mRealm.commitTransaction();

                        mAdapter.clear();
                        mAdapter.addAll(tempNoticeAry);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        noticeNoItemImgView.setVisibility(View.VISIBLE);
                    }

                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
                }
                // Both the loading dialog and the swipe spinner are stopped after any response,
                // successful or not.
                callTask.dismissLoadingDialog();
                noticeSwipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // the user left the screen before the answer came
                if (getActivity() == null) return;
                // On a network failure the same cleanup runs before the server-connection alert is
                // shown.
                callTask.dismissLoadingDialog();
                noticeSwipeRefreshView.setRefreshing(false);
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });

        callTask.execute();
    }

}

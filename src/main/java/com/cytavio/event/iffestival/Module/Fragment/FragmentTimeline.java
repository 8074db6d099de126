/*
 * Lists timeline posts page by page in a RecyclerView, with banner placeholders mixed in and an
 * ad-exposure request sent as banners scroll into view. onCreate reads header, body and background
 * strings from Realm. When online, onCreateView builds the adapter, hands it those strings and
 * starts the first timeline and ad-list requests. Paging state (curPage, totalPage, isLastPage,
 * isLastPosition) is shared by the response callback, which advances it, and the scroll listener,
 * which asks for the next page when the list bottom is reached. Pull-to-refresh and most activity
 * results reset that state and reload from page 0, while a matching result reloads a single post.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
import com.cytavio.event.iffestival.Module.Adapter.TimelineAdapter;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.RestAPI.Model.TimelineInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Project : Event
 * Class : FragmentTimeline
 * 설명 : 타임라인 목록 화면
 */

public class FragmentTimeline extends Fragment {

    private SwipeRefreshLayout timelineSwipeRefreshView;
    private View timelineNoItemImgView;

    private TimelineAdapter adapter;

    /**
     * Request code checked in onActivityResult, and the number passed to
     * ActivityMain.setTimelineNum.
     */
    private int menuNum;
    /**
     * Next page to request, starting at 0; it advances after each non-empty response while still
     * below totalPage.
     */
    private int curPage;
    private boolean isLastPage;
    /**
     * True when the bottom visible row is the adapter's final item; onScrolled sets it and
     * onScrollStateChanged reads it.
     */
    private boolean isLastPosition;
    private int totalPage;

    /**
     * Count of banner placeholders inserted so far; each new banner receives the current value,
     * and it is reset to 0 when page 0 loads again.
     */
    private int adCount = 0;
    /**
     * A banner goes in when getRealItemCount() is nonzero and getRealItemCount() minus adCount is
     * a multiple of this value.
     */
    private int adDividerNum = 3;
    /**
     * Ad index of the banner last reported as exposed, so a banner staying at the bottom is not
     * reported again on every scroll event.
     */
    private int curAdNum = 0;

    private Realm mRealm;
    private String dStringField;
    private String mHeader = "";
    private String mBody = "";
    private String mBgImg = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The menuNum argument arrives as a string and must parse as an integer, or
            // Integer.valueOf throws NumberFormatException.
            menuNum = Integer.valueOf(getArguments().getString("menuNum"));
            dStringField = getArguments().getString("dStringField");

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

            // The background is looked up under the fixed "resource" field, not dStringField, so
            // every timeline screen gets the same one.
            RealmQuery<DStringInfo> backgroundQuery = mRealm.where(DStringInfo.class);
            ArrayList<DStringInfo> backgroundList = new ArrayList<>(backgroundQuery
                    .equalTo("field", "resource")
                    .equalTo("name", "backgroundImg")
                    .findAll());

            if (backgroundList.size() > 0) {
                mBgImg = backgroundList.get(0).getValue();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Offline, only a warning layout is returned; no adapter, listeners or requests are set
        // up.
        if (ContainEventsInfo.getInstance().isOnline(getContext())) {
            ViewGroup rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_timeline, container, false);

            timelineNoItemImgView = rootView.findViewById(R.id.timelineNoItemImgView);

            ((ActivityMain)getActivity()).showTimelineWriteBtn(true);
            ((ActivityMain)getActivity()).setTimelineNum(menuNum);

            RecyclerView timelineRecyclerView = rootView.findViewById(R.id.timelineRecyclerView);
            timelineRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            timelineRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            ArrayList<TimelineInfo> list = new ArrayList<>();
            // The adapter starts empty and callTimelineListAPI fills it as pages arrive.
            adapter = new TimelineAdapter(getActivity(), this, list);

            adapter.setHeadStr(mHeader);
            adapter.setBodyStr(mBody);
            adapter.setBgImgUrl(mBgImg);

            timelineRecyclerView.setAdapter(adapter);

            timelineSwipeRefreshView = rootView.findViewById(R.id.timelineSwipeRefreshView);
            timelineSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh restarts paging at page 0 and also fetches a fresh, reshuffled ad
                    // list.
                    curPage = 0;
                    isLastPage = false;
                    isLastPosition = false;

                    callTimelineListAPI();
                    callGetADListAPI();
                }
            });

            curPage = 0;
            isLastPage = false;
            isLastPosition = false;

            callTimelineListAPI();

            callGetADListAPI();

            timelineRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The next page is requested only when scrolling has stopped on the final
                        // item and pages remain. For example, with totalPage 3 and curPage 1, page
                        // 1 is fetched; once curPage reaches 3, nothing more is requested.
                        if (isLastPosition && totalPage > curPage && !isLastPage) {
                            callTimelineListAPI();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Adapter position of the last child currently laid out, which is the
                    // bottom-most visible row.
                    int lastPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

                    if (lastPosition == recyclerView.getAdapter().getItemCount() - 1) {
                        isLastPosition = true;
                    } else {
                        isLastPosition = false;
                    }

                    // If that row is a banner (its id contains "banner"), its getPage() value is
                    // used as the ad index. The exposure request is sent only when that index
                    // differs from curAdNum and the adapter holds an ad for it.
                    if (adapter.getItem(lastPosition) != null && adapter.getItem(lastPosition).get_id().contains("banner")) {
                        if (curAdNum != adapter.getItem(lastPosition).getPage()) {
                            curAdNum = adapter.getItem(lastPosition).getPage();

                            if (adapter.getADInfo(curAdNum) != null) {
                                callCheckADExposedAPI(adapter.getADInfo(curAdNum).getId());
                            }
                        }
                    }
                }
            });

            return rootView;
        }else {
            return inflater.inflate(
                    R.layout.fragment_offline_warn, container, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the request code matches menuNum, a result carrying a non-empty timelineId and a
        // non-negative timelinePos reloads just that one post in place.
        if (requestCode == menuNum && resultCode == Activity.RESULT_OK && data != null) {
            String timelineId = data.getStringExtra("timelineId");
            int timelinePos = data.getIntExtra("timelinePos", -1);

            if (timelineId != null && !"".equals(timelineId) && timelinePos > -1) {
                callGetTimelineAPI(timelineId, timelinePos);
            }
        } else {
            // Any other result, including a cancel or a different request code, clears the list
            // and reloads it from page 0.
            curPage = 0;
            isLastPage = false;
            isLastPosition = false;

            adapter.clear();

            callTimelineListAPI();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * LinearLayoutManager that catches an IndexOutOfBoundsException thrown during onLayoutChildren
     * and logs it, so that layout pass ends early instead of crashing.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }
    }

    private void callGetTimelineAPI(String timelineId, int position) {
        // position is the adapter index taken from the activity result; a negative value returns
        // before any request is made.
        if (position < 0) return;

        CallingApiREST restApi = new CallingApiREST(getActivity());
        restApi.setCallAPI(CallingApiREST.getRestAPILogService().getTimeline(timelineId, ContainEventsInfo.getInstance().getToken(getActivity())));
        restApi.setOnCallApiRestResultListener(new Callback() {
            public void onResponse(Call call, Response response) {
                restApi.dismissLoadingDialog();
                // The screen may have been left while the call ran.
                if (getActivity() == null) return;
                if (response.code() == 200) {
                    TimelineInfo timelineInfo = (TimelineInfo) response.body();

                    // Replaces the adapter row at position with the freshly fetched post.
                    adapter.changeTimeline(position, timelineInfo);
                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
                }
            }

            public void onFailure(Call call, Throwable t) {
                restApi.dismissLoadingDialog();
                if (getActivity() == null) return;
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });
        restApi.execute();
    }

    private void callCheckADExposedAPI(String adId) {
        CallingApiREST restApi = new CallingApiREST(getActivity());
        restApi.setCallAPI(CallingApiREST.getRestAPILogService().checkADExposed(adId, ContainEventsInfo.getInstance().getToken(getActivity())));
        // Exposure report with no loading dialog; both callbacks ignore the outcome.
        restApi.setNotUseLoadingDialog();
        restApi.setOnCallApiRestResultListener(new Callback() {
            public void onResponse(Call call, Response response) {
            }

            public void onFailure(Call call, Throwable t) {
            }
        });
        restApi.execute();
    }

    private void callTimelineListAPI() {
        CallingApiREST restApi = new CallingApiREST(getActivity());
        restApi.setCallAPI(CallingApiREST.getRestAPILogService().getTimelineList(10, curPage, ContainEventsInfo.getInstance().getToken(getActivity())));
        restApi.setOnCallApiRestResultListener(new Callback() {
            public void onResponse(Call call, Response response) {
                // The screen may have been left while the call ran.
                if (getActivity() == null) return;
                if (response.code() == 200) {
                    ArrayList<TimelineInfo> list = (ArrayList<TimelineInfo>) response.body();

                    // An empty or null page only shows the no-item image; the list and the paging
                    // state stay unchanged.
                    if (list == null || list.size() == 0) {
                        timelineNoItemImgView.setVisibility(View.VISIBLE);
                    } else {
                        timelineNoItemImgView.setVisibility(View.GONE);

                        // Read before the page-0 clear below; the loop skips any post that this
                        // list already contains.
                        ArrayList<TimelineInfo> imsiList = adapter.getItemList();

                        // Page 0 means a first load or a refresh, so old rows and the banner
                        // counter are reset before new rows are added.
                        if (curPage == 0) {
                            adapter.clear();
                            adCount = 0;
                        }

                        if (ContainEventsInfo.getInstance().isEnableAD(getActivity())) {
                            for (int i = 0; i < list.size(); i++) {
                                // insert a banner placeholder after every adDividerNum real items
                                if (adapter.getRealItemCount() != 0 && (adapter.getRealItemCount() - adCount) % adDividerNum == 0) {
                                    // Example: with curPage 0 and i 3, the id is "banner01". The
                                    // banner receives the current adCount (say 0) as its second
                                    // argument, and adCount then becomes 1, so the next banner
                                    // waits until getRealItemCount() minus 1 is again a multiple
                                    // of 3.
                                    TimelineInfo adInfo = new TimelineInfo("banner" + curPage + (i/3), adCount++);
                                    adapter.addItem(adInfo);
                                }

                                TimelineInfo imsiInfo = list.get(i);
                                // A post already present in imsiList is not added a second time.
                                if (!imsiList.contains(imsiInfo)) {
                                    adapter.addItem(imsiInfo);
                                }
                            }
                        } else {
                            // With ads disabled, the whole page is appended as is, with no banners
                            // and no duplicate check.
                            adapter.addAll(list);
                        }
                        adapter.notifyDataSetChanged();

                        // The total page count is read from the first post of the response.
                        totalPage = list.get(0).getTotalPage();

                        // Example with totalPage 2: the first response moves curPage from 0 to 1.
                        // The second moves it from 1 to 2 and sets isLastPage, after which the
                        // scroll listener stops asking for pages.
                        if (totalPage > curPage) {
                            curPage++;

                            if (totalPage == curPage) {
                                isLastPage = true;
                            }
                        }
                    }
                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
                }

                // The loading dialog and the refresh indicator are cleared after any server
                // response, whether 200 or not.
                restApi.dismissLoadingDialog();
                timelineSwipeRefreshView.setRefreshing(false);
            }

            public void onFailure(Call call, Throwable t) {
                timelineSwipeRefreshView.setRefreshing(false);
                restApi.dismissLoadingDialog();
                if (getActivity() == null) return;
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });
        restApi.execute();
    }

    private void callGetADListAPI() {
        CallingApiREST restApi = new CallingApiREST(getActivity());
        restApi.setCallAPI(CallingApiREST.getRestAPILogService().getADList(ContainEventsInfo.getInstance().getToken(getActivity())));
        restApi.setOnCallApiRestResultListener(new Callback() {
            public void onResponse(Call call, Response response) {
                restApi.dismissLoadingDialog();
                if (response.code() == 200) {
                    ArrayList list = (ArrayList) response.body();

                    // Seeding from nanoTime makes the ad order vary from load to load; addADList
                    // then gives the shuffled list to the adapter.
                    long seed = System.nanoTime();
                    Collections.shuffle(list, new Random(seed));

                    adapter.addADList(list);
                }
            }

            public void onFailure(Call call, Throwable t) {
                restApi.dismissLoadingDialog();
                if (getActivity() == null) return;
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });
        restApi.execute();
    }

    /**
     * Returns the parsed menuNum argument, or 0 when the fragment was created without arguments.
     */
    public int getMenuNum() {
        return menuNum;
    }
}

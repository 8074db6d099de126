/*
 * Shows a paged grid of an event's gallery photos, either across all galleries or for one chosen
 * gallery, under an optional header text read from the local Realm store in onCreate. onCreateView
 * builds the grid, the pull-to-refresh, the scroll-to-bottom loader and the drop-down gallery
 * picker, then starts two requests: the gallery list that fills the picker and the first page of
 * all photos. Both photo loaders read curPage (and galleryId for a single gallery), merge new
 * items into the shared grid adapter and advance curPage, totalPage and isLastPage. Every trigger
 * (refresh, scroll, picker) resets or checks those fields before calling a loader. Tapping a photo
 * passes its URL, description and id to ActivityGalleryImage.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavio.event.iffestival.Module.Activity.ActivityGalleryImage;
import com.cytavio.event.iffestival.Module.Adapter.GalleryAdapter;
import com.cytavio.event.iffestival.Module.Adapter.GalleryOrderListAdapter;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.RestAPI.Model.GalleryInfo;
import com.cytavio.event.iffestival.RestAPI.Model.GalleryListItemInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.CustomGridView;
import com.cytavio.event.iffestival.Util.CustomScrollView;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentGallery extends Fragment {

    /**
     * Key taken from the fragment arguments; it selects which stored DStringInfo rows supply the
     * header and body text.
     */
    private String dStringField;

    private SwipeRefreshLayout gallerySwipeRefreshView;

    private GalleryAdapter adapter;
    private GalleryOrderListAdapter orderListAdapter;

    /**
     * Index of the next page to request; it starts at 0 and goes up by one after each non-empty
     * page while it is below totalPage.
     */
    private int curPage;
    /**
     * Page count as reported by the first item of the most recent non-empty response.
     */
    private int totalPage;
    /**
     * Set once curPage reaches totalPage; it blocks further scroll-triggered loads until a refresh
     * or a picker choice resets it.
     */
    private boolean isLastPage;
    /**
     * True while the scroll view rests at the very bottom, so one arrival there starts at most one
     * request; it is cleared when the user scrolls back up.
     */
    private boolean isLastPosition;

    /**
     * Id of the gallery chosen in the picker; only callGalleryInfoAPI reads it.
     */
    private String galleryId;
    private int orderPos = 0; // 0: all galleries, otherwise the selected gallery

    /**
     * Placeholder shown when a loaded page comes back empty.
     */
    private View galleryNoItemImgView;

    private Realm mRealm;
    /**
     * Both texts default to empty, and onCreateView treats an empty value as absent.
     */
    private String mHeader = "";
    private String mBody = "";

    /**
     * Without arguments nothing is loaded, so mHeader and mBody stay empty and mRealm stays null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dStringField = getArguments().getString("dStringField");

            // Sets up Realm and the shared default configuration named cytavioEvent at schema
            // version 2; a schema mismatch deletes the stored data instead of migrating it.
            Realm.init(getActivity());
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                    .name("cytavioEvent")
                    .schemaVersion(2L)
                    .deleteRealmIfMigrationNeeded()
                    .build());
            mRealm = Realm.getDefaultInstance();

            RealmQuery<DStringInfo> headerQuery = mRealm.where(DStringInfo.class);
            // Copies the matching rows into a list and uses only the first row whose field matches
            // and whose name is header; with no match the header stays empty.
            ArrayList<DStringInfo> headerList = new ArrayList<>(headerQuery.equalTo("field", dStringField).equalTo("name", "header").findAll());
            if (headerList.size() > 0) {
                mHeader = headerList.get(0).getValue();
            }

            RealmQuery<DStringInfo> bodyQuery = mRealm.where(DStringInfo.class);
            // Same lookup for the row named body.
            ArrayList<DStringInfo> bodyList = new ArrayList<>(bodyQuery.equalTo("field", dStringField).equalTo("name", "body").findAll());
            if (bodyList.size() > 0) {
                mBody = bodyList.get(0).getValue();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The online check runs once per view creation; when offline, only the warning layout is
        // returned, the adapters stay unset and no request starts.
        if (ContainEventsInfo.getInstance().isOnline(getContext())) {
            final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gallery, container, false);
            galleryNoItemImgView = rootView.findViewById(R.id.galleryNoItemImgView);
            final CustomScrollView scrollView = rootView.findViewById(R.id.galleryScrollView);
            scrollView.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));

            if (!"".equals(mHeader) || !"".equals(mBody)) {
                TextView headerTextView = rootView.findViewById(R.id.galleryHeadTxtView);
                // The header text is shown when set and hidden otherwise, and its colour comes
                // from the current event theme.
                if (!"".equals(mHeader)) {
                    headerTextView.setText(mHeader);
                } else {
                    headerTextView.setVisibility(View.GONE);
                }
                headerTextView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
            }

            // Screen width in pixels, handed to the grid through setDisplayWidth.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            CustomGridView gridView = rootView.findViewById(R.id.galleryGridView);
            gridView.setDisplayWidth(width);
            gridView.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));
            ArrayList<GalleryInfo> items = new ArrayList<GalleryInfo>();
            // The adapter starts empty; the loaders fill it and keep its items across pages.
            adapter = new GalleryAdapter(getActivity(), items);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the tapped item from the adapter, so the position refers to the list
                    // as currently loaded.
                    Intent intent = new Intent(getActivity(), ActivityGalleryImage.class);
                    intent.putExtra("imageUrl", adapter.getItem(position).getImageUrl());
                    intent.putExtra("description", adapter.getItem(position).getDescription());
                    intent.putExtra("photoId", adapter.getItem(position).get_id());
                    startActivity(intent);
                }
            });

            gallerySwipeRefreshView = rootView.findViewById(R.id.gallerySwipeRefreshView);
            gallerySwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh restarts paging at page 0, empties the grid, then reloads from
                    // whichever source orderPos selects.
                    curPage = 0;
                    isLastPage = false;
                    isLastPosition = false;
                    adapter.clear();
                    if (orderPos == 0) {
                        callGalleryAllInfoAPI();
                    }
                    else {
                        callGalleryInfoAPI();
                    }
                }
            });

            // Paging starts at page 0 for the initial load at the end of this method.
            curPage = 0;
            isLastPage = false;
            isLastPosition = false;
            scrollView.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {
                @Override
                public void onScrollView(int x, int y, int oldx, int oldy) {
                    // distance between the bottom of the content and the bottom of the visible area
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    // For example, content bottom 2400, view height 800 and scrollY 1600 give 0,
                    // which is the very bottom.
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                    // The loader fires only on an exact 0, and isLastPosition stops repeated
                    // scroll events at the bottom from sending more requests until diff turns
                    // positive again.
                    if (diff == 0 && !isLastPosition) {
                        isLastPosition = true;

                        // Loads the next page only while pages remain; for example, with totalPage
                        // 3 and curPage 1 after the first page, page 1 is requested next.
                        if (totalPage > curPage && !isLastPage) {
                            if (orderPos == 0) {
                                callGalleryAllInfoAPI();
                            }
                            else {
                                callGalleryInfoAPI();
                            }
                        }
                    } else if (diff > 0) {
                        // Scrolling up off the bottom re-arms the loader for the next arrival.
                        isLastPosition = false;
                    }
                }
            });

            final LinearLayout orderListLayout = rootView.findViewById(R.id.galleryOrderListLayoutView);
            final TextView orderTextView = rootView.findViewById(R.id.galleryOrderView);
            // The arrow icon is tinted with the theme's active-tab colour.
            Drawable arrowImg = ChangeEventTheme.getInstance().changeActivedTabIconColor(getContext(), R.drawable.video_filter_arrow);
            orderTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowImg, null);
            orderTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens only after callGalleryListAPI has filled it; until then
                    // taps do nothing.
                    if (orderListAdapter.getCount() > 0) {
                        orderListLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // measure(0,0) uses unspecified specs, which give the label's natural size before
            // layout; the drop-down takes that width and its title row that height, so it lines up
            // over the label.
            orderTextView.measure(0,0);
            orderListLayout.getLayoutParams().width = orderTextView.getMeasuredWidth();
            TextView orderListTitleView = rootView.findViewById(R.id.galleryOrderListTitleView);
            Drawable arrowUpImg = ChangeEventTheme.getInstance().changeActivedTabIconColor(getContext(), R.drawable.video_filter_arrow);
            orderListTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUpImg, null);
            orderListTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title row closes the open picker again.
                    if (orderListAdapter.getCount() > 0) {
                        orderListLayout.setVisibility(View.GONE);
                    }
                }
            });
            orderListTitleView.getLayoutParams().height = orderTextView.getMeasuredHeight();

            ListView orderListView = rootView.findViewById(R.id.galleryOrderListView);
            orderListView.setDivider(null);
            ArrayList<GalleryListItemInfo> orderItems = new ArrayList<GalleryListItemInfo>();
            orderListAdapter = new GalleryOrderListAdapter(getActivity(), orderItems);
            orderListView.setAdapter(orderListAdapter);
            orderListAdapter.notifyDataSetChanged();
            orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    GalleryListItemInfo itemInfo = orderListAdapter.getItem(position);
                    // orderPos keeps the picker index. Index 0 is the All entry that
                    // callGalleryListAPI puts first, and it selects the all-photos endpoint; any
                    // other index uses that item's id.
                    orderPos = position;

                    // The grid is emptied before the request, so it stays blank until the first
                    // page of the new choice arrives.
                    adapter.clear();
                    if (position == 0) {
                        curPage = 0;
                        isLastPage = false;
                        isLastPosition = false;
                        callGalleryAllInfoAPI();
                    }
                    else {
                        galleryId = itemInfo.get_id();
                        curPage = 0;
                        isLastPage = false;
                        isLastPosition = false;
                        callGalleryInfoAPI();
                    }
                    // The label shows the chosen title and the picker closes.
                    orderTextView.setText(itemInfo.getTitle());
                    orderListLayout.setVisibility(View.GONE);
                }
            });

            // Both requests run independently; the grid starts on all galleries, which matches
            // orderPos 0.
            callGalleryListAPI();
            callGalleryAllInfoAPI();

            return rootView;
        }
        else {
            return inflater.inflate(R.layout.fragment_offline_warn, container, false);
        }
    }

    /**
     * Requests page curPage of all of the event's photos, 12 per page, with the stored token;
     * curPage is read when the call is built, not when the answer arrives.
     */
    private void callGalleryAllInfoAPI() {
        final CallingApiREST<ArrayList<GalleryInfo>> callingApi = new CallingApiREST<ArrayList<GalleryInfo>>(getActivity());
        callingApi.setCallAPI(callingApi.getRestAPILogService().getGalleryForEvent(12, curPage, ContainEventsInfo.getInstance().getToken(getActivity())));

        callingApi.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The screen may have been made anew before the answer came.
                if (getActivity() == null) {
                    return;
                }
                // The refresh spinner stops before the response is handled, whatever its outcome.
                gallerySwipeRefreshView.setRefreshing(false);
                if (response.code() == 200) {
                    ArrayList<GalleryInfo> items = (ArrayList<GalleryInfo>)response.body();

                    if (items != null && items.size() != 0) {
                        galleryNoItemImgView.setVisibility(View.GONE);
                        // Items already in the grid are skipped by contains, which compares by
                        // GalleryInfo equality; an empty grid takes the whole page at once.
                        ArrayList<GalleryInfo> temp = adapter.getItemList();
                        if (temp != null && temp.size() > 0) {
                            for (GalleryInfo item : items) {
                                if (!temp.contains(item)) {
                                    adapter.addItem(item);
                                }
                            }
                        } else {
                            adapter.addAll(items);
                        }
                        adapter.notifyDataSetChanged();
                        // totalPage comes from the first item. Example: with totalPage 2 and
                        // curPage 0, this page moves curPage to 1; the next moves it to 2 and sets
                        // isLastPage.
                        totalPage = items.get(0).getTotalPage();
                        if (totalPage > curPage) {
                            curPage++;
                            if (totalPage == curPage) {
                                isLastPage = true;
                            }
                        }
                    }
                    else {
                        // An empty page shows the placeholder but leaves the loaded items and the
                        // paging counters unchanged.
                        galleryNoItemImgView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Any status other than 200 shows the server-connection alert and leaves the
                    // grid as it was.
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
                }
                // The loading dialog is dismissed after every handled response.
                callingApi.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                // On a network failure the dialog and spinner stop and the same alert is shown;
                // paging state is left unchanged, so the same page is asked for again next time.
                callingApi.dismissLoadingDialog();
                gallerySwipeRefreshView.setRefreshing(false);

                Log.e("asdfasdf", String.valueOf(t.getMessage()));
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });

        callingApi.execute();
    }

    /**
     * Same flow as callGalleryAllInfoAPI but for the single gallery galleryId, so a picker choice
     * must set galleryId before this runs.
     */
    private void callGalleryInfoAPI() {
        final CallingApiREST<ArrayList<GalleryInfo>> callingApi = new CallingApiREST<ArrayList<GalleryInfo>>(getActivity());
        callingApi.setCallAPI(callingApi.getRestAPILogService().getGalleryForGallery(galleryId, 12, curPage, ContainEventsInfo.getInstance().getToken(getActivity())));

        callingApi.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.code() == 200) {
                    ArrayList<GalleryInfo> items = (ArrayList<GalleryInfo>)response.body();

                    if (items != null && items.size() != 0) {
                        galleryNoItemImgView.setVisibility(View.GONE);
                        ArrayList<GalleryInfo> temp = adapter.getItemList();
                        // On page 0, while more pages are still expected, the grid is emptied
                        // before the new items are merged.
                        if (curPage == 0 && !isLastPage)
                            adapter.clear();
                        if (temp != null && temp.size() > 0) {
                            for (GalleryInfo item : items) {
                                if (!temp.contains(item)) {
                                    adapter.addItem(item);
                                }
                            }
                        } else {
                            adapter.addAll(items);
                        }
                        adapter.notifyDataSetChanged();
                        totalPage = items.get(0).getTotalPage();
                        if (totalPage > curPage) {
                            curPage++;
                            if (totalPage == curPage) {
                                isLastPage = true;
                            }
                        }
                    }
                    else {
                        galleryNoItemImgView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
                }
                // Here the refresh spinner stops after the response is handled rather than before
                // it.
                gallerySwipeRefreshView.setRefreshing(false);
                callingApi.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                gallerySwipeRefreshView.setRefreshing(false);
                callingApi.dismissLoadingDialog();

                Log.e("asdfasdf", String.valueOf(t.getMessage()));
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });

        callingApi.execute();
    }

    /**
     * Fetches the event's galleries for the picker and puts a locally built All entry first,
     * titled from resources and with no id set. A null or empty list leaves the picker empty, so
     * it never opens.
     */
    private void callGalleryListAPI() {
        final CallingApiREST<ArrayList<GalleryListItemInfo>> callingApi = new CallingApiREST<ArrayList<GalleryListItemInfo>>(getActivity());
        callingApi.setCallAPI(callingApi.getRestAPILogService().getGalleryListForEvent(ContainEventsInfo.getInstance().getToken(getActivity())));

        callingApi.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.code() == 200) {
                    ArrayList<GalleryListItemInfo> items = (ArrayList<GalleryListItemInfo>)response.body();

                    if (items != null && items.size() != 0) {
                        // The picker is rebuilt from scratch, so picker indexes match the order of
                        // this response plus the leading All entry.
                        orderListAdapter.clear();
                        GalleryListItemInfo initObj = new GalleryListItemInfo();
                        initObj.setTitle(getActivity().getResources().getString(R.string.vod_order_all));
                        orderListAdapter.add(initObj);
                        orderListAdapter.addAll(items);
                        orderListAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
                }
                callingApi.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                callingApi.dismissLoadingDialog();
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });

        callingApi.execute();
    }
}

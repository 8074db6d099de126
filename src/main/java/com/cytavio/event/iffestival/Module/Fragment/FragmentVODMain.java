/*
 * Shows a list of videos fetched from a REST call, above a header whose texts and background image
 * come from strings cached in a local Realm database. The list can be reloaded by swiping,
 * searched by title, and narrowed by location in a separate filter screen. onCreate reads the
 * header strings, and onCreateView builds the list and starts the first request. Each response
 * replaces totalVideoList and rebuilds filterList from the videos' own filter names, while
 * onActivityResult rebuilds filteredVideoList from the locations picked. The search reads
 * filteredVideoList when it holds anything and totalVideoList otherwise, and one VODListAdapter is
 * cleared and refilled on each change.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
import com.cytavio.event.iffestival.Module.Activity.ActivityScheduleFilter;
import com.cytavio.event.iffestival.Module.Activity.ActivityVideoView;
import com.cytavio.event.iffestival.Module.Adapter.VODListAdapter;
import com.cytavio.event.iffestival.Module.Model.ScheduleFilterInfo;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.RestAPI.Model.VideoInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.CustomListView;
import com.cytavio.event.iffestival.Util.GlideApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentVODMain extends Fragment {

    /**
     * Gate read by the item click listener; set back to true each time the view is built, because
     * the field outlives the view.
     */
    private boolean vodClickCheck = true;
    /**
     * Image shown when the server returns an empty video list and hidden when it returns videos.
     */
    private View emptyVideoImgView;

    /**
     * Adapter of the list view; it holds whichever of the full, filtered or searched lists is on
     * screen.
     */
    private VODListAdapter adapter;

    // actionbar search
    private ArrayList<VideoInfo> totalVideoList;
    /**
     * Videos whose titles match the current search text, taken from the filtered list when it is
     * non-empty and from the full list otherwise.
     */
    private ArrayList<VideoInfo> searchVideoList;
    /**
     * Last text typed in the search box; null until the first edit.
     */
    private String searchText;

    // actionbar filter
    private ArrayList<ScheduleFilterInfo> filterList;
    /**
     * Videos matching the locations chosen in the filter screen; when it is empty, search and
     * clearing the search fall back to the full list.
     */
    private ArrayList<VideoInfo> filteredVideoList;
    /**
     * Number read from the arguments and used as the request code of the filter screen, so
     * onActivityResult acts only on results carrying it.
     */
    private int menuNum;

    // 새로고침
    private SwipeRefreshLayout vodSwipeRefreshView;

    //header
    private String dStringField;
    /**
     * Realm opened in onCreate and closed in onDestroy; in this class it serves only the header
     * queries.
     */
    private Realm mRealm;

    /**
     * Header heading, body text and background image; an empty string means no entry was found,
     * and that part of the header is hidden or replaced.
     */
    private String mHeader = "";
    private String mBody = "";
    private String mBgImg = "";

    //filter
    private Drawable filterResource;
    /**
     * True while filteredVideoList holds results of a filter; it picks the tint of the filter
     * icon.
     */
    private boolean isFiltered = false;
    private TextView vodFilterIconView;

    /**
     * Loads the header values before onCreateView reads them. Without arguments nothing is read,
     * the three values stay empty, and the header is hidden.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // Integer.valueOf throws NumberFormatException if "menuNum" is missing or is not a
            // number.
            menuNum = Integer.valueOf(getArguments().getString("menuNum"));
            dStringField = getArguments().getString("dStringField");

            // Realm must be initialised with a context before the default configuration is set and
            // an instance is opened.
            Realm.init(getActivity());
            // If the stored schema does not match version 2, the whole "cytavioEvent" file is
            // deleted instead of migrated, so any cached rows are lost.
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("cytavioEvent").schemaVersion(2).deleteRealmIfMigrationNeeded().build());

            mRealm = Realm.getDefaultInstance();

            RealmQuery<DStringInfo> _headerQuery = mRealm.where(DStringInfo.class);
            // Takes the "header" entry of the field named in the arguments. The results are copied
            // into an ArrayList only to check the size and take the first item.
            RealmResults<DStringInfo> _headerResult = _headerQuery.equalTo("field",dStringField).equalTo("name","header").findAll();
            ArrayList<DStringInfo> _headerRealmResult = new ArrayList<>(_headerResult);
            if(_headerRealmResult.size() > 0)
                mHeader = _headerRealmResult.get(0).getValue();

            RealmQuery<DStringInfo> _bodyQuery = mRealm.where(DStringInfo.class);
            RealmResults<DStringInfo> _bodyResult = _bodyQuery.equalTo("field",dStringField).equalTo("name","body").findAll();
            ArrayList<DStringInfo> _bodyRealmResult = new ArrayList<>(_bodyResult);
            if(_bodyRealmResult.size() > 0)
                mBody = _bodyRealmResult.get(0).getValue();

            RealmQuery<DStringInfo> _backgroundQuery = mRealm.where(DStringInfo.class);
            // The background image is looked up under the fixed field "resource", so unlike the
            // heading and body it does not depend on dStringField.
            RealmResults<DStringInfo> _backgroundResult = _backgroundQuery.equalTo("field","resource").equalTo("name","backgroundImg").findAll();
            ArrayList<DStringInfo> _backgroundRealmResult = new ArrayList<>(_backgroundResult);
            if(_backgroundRealmResult.size() > 0)
                mBgImg = _backgroundRealmResult.get(0).getValue();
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView;
        if(ContainEventsInfo.getInstance().isOnline(getContext())){
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_vod_main, container, false);

            //header
            View headerLayoutView = rootView.findViewById(R.id.headerLayoutView);
            ImageView headerBackgroundImgView = rootView.findViewById(R.id.headerBackgroundImgView);
            // The header is shown if either text exists; a background image alone does not show
            // it.
            if(!"".equals(mHeader) || !"".equals(mBody)){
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

                View headerFrontView = rootView.findViewById(R.id.headerFrontView);
                // measure(0,0) measures with an unspecified size, so the front view's height is
                // known before layout runs and can size the background image.
                headerFrontView.measure(0,0);
                if(!"".equals(mBgImg)){
                    Display _display = getActivity().getWindowManager().getDefaultDisplay();
                    Point _size = new Point();
                    _display.getSize(_size);
                    int width = _size.x;
                    RequestOptions options = new RequestOptions();
                    // The image is loaded at screen width by header height and center-cropped. For
                    // example, on a screen 1080 pixels wide with a 300-pixel header, it is scaled
                    // and cropped to 1080 by 300.
                    options.override(width, headerFrontView.getMeasuredHeight());
                    options.centerCrop();
                    GlideApp.with(getActivity())
                            .setDefaultRequestOptions(options)
                            .load(mBgImg)
                            .into(headerBackgroundImgView);
                }else{
                    // Without an image the header takes the theme background colour.
                    // Color.parseColor throws IllegalArgumentException if the theme string is not
                    // a colour.
                    headerLayoutView.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));
                }
                headerHeadTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
                headerBodyTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
            }else
                headerLayoutView.setVisibility(View.GONE);

            emptyVideoImgView = rootView.findViewById(R.id.emptyVideoImgView);

            vodClickCheck = true;
            CustomListView vodListView = rootView.findViewById(R.id.vodListView);
            // The adapter starts on an empty list, which callVODListAPI fills when the response
            // arrives.
            ArrayList<VideoInfo> videoList = new ArrayList<>();
            // These lists are new each time the view is built, so a filter or search from an
            // earlier view is not kept, while isFiltered keeps its value.
            searchVideoList = new ArrayList<>();
            filteredVideoList = new ArrayList<>();
            totalVideoList = new ArrayList<>();
            adapter = new VODListAdapter(getActivity(),videoList);
            vodListView.setAdapter(adapter);

            vodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if(vodClickCheck){
                        vodClickCheck = false;
                        Intent i = new Intent(getActivity(), ActivityVideoView.class);
                        // The item is read from the adapter, so the position matches the list on
                        // screen, whether full, filtered or searched.
                        i.putExtra("videoURL", adapter.getItem(position).getLink());
                        i.putExtra("orientation", adapter.getItem(position).getOrientation());
                        startActivity(i);
                        vodClickCheck = true;
                    }
                }
            });

            vodSwipeRefreshView = rootView.findViewById(R.id.vodSwipeRefreshView);
            // A pull reloads the list; the response and failure handlers stop the spinner.
            vodSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    callVODListAPI();
                }
            });

            final View searchIconView = rootView.findViewById(R.id.vodSearchIconTxtView);
            final EditText searchEditView = rootView.findViewById(R.id.vodSearchEditView);
            searchEditView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Runs after every edit and rebuilds the shown list from its source, so
                    // deleting characters widens the result again.
                    searchText = s.toString();
                    // Empty text restores the filtered list when it holds anything, otherwise the
                    // full list.
                    if("".equals(searchText)){
                        searchIconView.setVisibility(View.VISIBLE);
                        searchVideoList.clear();

                        adapter.clear();
                        adapter.addAll((filteredVideoList.size() > 0)?filteredVideoList:totalVideoList);
                    } else{
                        searchIconView.setVisibility(View.GONE);

                        searchVideoList.clear();
                        // Matching is case-insensitive because both sides are upper-cased; for
                        // example, "fest" matches the title "Short Festival". The contains check
                        // keeps a video held twice in the source from being shown twice.
                        for (VideoInfo voInfo : (filteredVideoList.size() > 0)?filteredVideoList:totalVideoList) {
                            if (!searchVideoList.contains(voInfo)) {
                                //대문자 변환 후 검색 텍스트가 포함되어 있을 경우
                                if(voInfo.getTitle().toUpperCase().contains(searchText.toUpperCase()))
                                    searchVideoList.add(voInfo);
                            }
                        }
                        //검색어 리스트 화면에 출력이 새로운 리스트로 갱신되야함!
                        adapter.clear();
                        adapter.addAll(searchVideoList);
                    }
                    // The adapter is told to redraw once, after both branches have refilled it.
                    adapter.notifyDataSetChanged();
                }
            });
            searchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Only the keyboard's search key is handled: it sets the icon from the current
                    // text and hides the keyboard, and returning true consumes the action. Other
                    // actions return false, so default handling runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        if("".equals(searchText))
                            searchIconView.setVisibility(View.VISIBLE);
                        else
                            searchIconView.setVisibility(View.GONE);

                        ((ActivityMain)getActivity()).hideKeyboard();
                        return true;
                    }
                    return false;
                }
            });

            // isFiltered is a field, so the icon tint still reflects an active filter when the
            // view is recreated, until the list's reload drops the filter.
            if(isFiltered)
                filterResource = ChangeEventTheme.getInstance().changeActivedTabIconColor(getContext(), R.drawable.schedule_filter_icon);
            else
                filterResource = ChangeEventTheme.getInstance().changeInactivedTabIconColor(getContext(), R.drawable.schedule_filter_icon);
            vodFilterIconView = rootView.findViewById(R.id.vodFilterIconView);
            // Sets the tinted filter icon as the right-hand drawable of the text view.
            vodFilterIconView.setCompoundDrawablesWithIntrinsicBounds(null, null, filterResource, null);
            vodFilterIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), ActivityScheduleFilter.class);
                    // Passes the filter choices from the last response with videos, or from the
                    // last filter result; it is null before either has happened.
                    i.putExtra("filterList", filterList);
                    // The filter screen is started through the activity with menuNum as the
                    // request code, so the result reaches the activity's onActivityResult. This
                    // fragment's handler runs only if the activity passes the result on.
                    getActivity().startActivityForResult(i, menuNum);
                }
            });

            // First load of the list for this view.
            callVODListAPI();
        }else{
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_offline_warn, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == menuNum && resultCode == Activity.RESULT_OK) {
            if(data != null){
                ArrayList<String> locationList = (ArrayList<String>) data.getSerializableExtra("locationFilter");
                filterList = (ArrayList<ScheduleFilterInfo>) data.getSerializableExtra("filterList");

                filteredVideoList.clear();
                // A video is kept if its filters contain any selected location (the names come
                // from the videos' own filters). The contains check stops a video matching two
                // locations from being added twice.
                for(String _location : locationList){
                    for (VideoInfo voInfo : totalVideoList) {
                        if (!filteredVideoList.contains(voInfo)) {
                            //필터 조회
                            if(voInfo.getFilters().contains(_location))
                                filteredVideoList.add(voInfo);
                        }
                    }
                }

                adapter.clear();
                if(filteredVideoList.size() > 0){
                    isFiltered = true;
                    filterResource = ChangeEventTheme.getInstance().changeActivedTabIconColor(getContext(), R.drawable.schedule_filter_icon);
                    adapter.addAll(filteredVideoList);
                }else{
                    isFiltered = false;
                    filterResource = ChangeEventTheme.getInstance().changeInactivedTabIconColor(getContext(), R.drawable.schedule_filter_icon);
                    adapter.addAll(totalVideoList);
                }
                vodFilterIconView.setCompoundDrawablesWithIntrinsicBounds(null, null, filterResource, null);

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the video list call with the stored token, attaches the callback and runs it. The
     * callback runs later, and every outcome dismisses the helper's loading dialog and stops the
     * swipe spinner.
     */
    private void callVODListAPI(){
        final CallingApiREST<ArrayList<VideoInfo>> apiCall = new CallingApiREST<>(getActivity());
        apiCall.setCallAPI(CallingApiREST.getRestAPILogService().getVideosList(ContainEventsInfo.getInstance().getToken(getActivity())));
        apiCall.setOnCallApiRestResultListener(new Callback<ArrayList<VideoInfo>>() {
            @Override
            public void onResponse(Call<ArrayList<VideoInfo>> call, Response<ArrayList<VideoInfo>> response) {
                // the user left the screen before the answer came
                if (getActivity() == null) return;

                apiCall.dismissLoadingDialog();
                vodSwipeRefreshView.setRefreshing(false);

                // Only status 200 counts as success. Any other status shows the server alert and
                // leaves the shown list as it was.
                if(response.code() == 200) {
                    ArrayList<VideoInfo> _videoList = response.body();
                    // An empty response only shows the empty image; the previous videos stay in
                    // the adapter, and filterList is not rebuilt.
                    if(_videoList.size() > 0){
                        emptyVideoImgView.setVisibility(View.GONE);

                        // The response list replaces the full list. A previous search result is
                        // not reapplied here; a previous filter is dropped, as its choices are
                        // rebuilt unchecked below.
                        totalVideoList = _videoList;
                        filteredVideoList.clear();
                        isFiltered = false;
                        vodFilterIconView.setCompoundDrawablesWithIntrinsicBounds(null, null, ChangeEventTheme.getInstance().changeInactivedTabIconColor(getContext(), R.drawable.schedule_filter_icon), null);
                        adapter.clear();
                        adapter.addAll(totalVideoList);
                        adapter.notifyDataSetChanged();

                        // The filter choices start with one title row named with the video type
                        // text. One unchecked row follows for each distinct non-empty filter name,
                        // in the order first seen. For example, videos with filters [A,B] and
                        // [B,""] give the title row, then A, then B.
                        filterList = new ArrayList<>();
                        ScheduleFilterInfo filterInfo = new ScheduleFilterInfo();
                        filterInfo.setTitle(true);
                        filterInfo.setName(getActivity().getResources().getString(R.string.vod_type_text));
                        filterInfo.setChecked(false);
                        filterList.add(filterInfo);

                        // names already added, so each filter appears once
                        ArrayList<String> addedFilterNames = new ArrayList<>();
                        for(VideoInfo videoInfo : totalVideoList){
                            ArrayList<String> _filters = videoInfo.getFilters();
                            for(String _filterName : _filters){
                                if(!addedFilterNames.contains(_filterName) && !"".equals(_filterName)){
                                    addedFilterNames.add(_filterName);
                                    ScheduleFilterInfo _filter = new ScheduleFilterInfo();
                                    _filter.setTitle(false);
                                    _filter.setName(_filterName);
                                    _filter.setChecked(false);
                                    filterList.add(_filter);
                                }
                            }
                        }
                    }else{
                        emptyVideoImgView.setVisibility(View.VISIBLE);
                    }

                }else{
                    //*** server error ***//
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getResources().getString(R.string.alert_server_connect));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<VideoInfo>> call, Throwable t) {
                // the user left the screen before the answer came
                if (getActivity() == null) return;

                apiCall.dismissLoadingDialog();
                vodSwipeRefreshView.setRefreshing(false);

                //*** server error ***//
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getResources().getString(R.string.alert_server_connect));
            }
        });
        // Runs the call; results come back through the callback set above.
        apiCall.execute();
    }
}

/*
 * Shows the event schedule as a list of rows with an All/My tab pair, a swipeable date picker and
 * a separate filter screen. When online, two REST calls run one after the other: the full schedule
 * list, then the user's own list, which marks matching items as mine; the result is cached in
 * Realm, and the offline path reads that cache instead. Each schedule's start and end are turned
 * into display times and a list of day labels, which feed both the date picker and the date
 * filter. Tab, date and filter changes all go through setFilteredSchedules, which rebuilds
 * curList, and setScheduleList, which redraws rows from it; row clicks carry indexes into curList,
 * so every change to curList is followed by setScheduleList.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Module.Activity.ActivityScheduleDetail;
import com.cytavio.event.iffestival.Module.Activity.ActivityScheduleFilter;
import com.cytavio.event.iffestival.Module.Adapter.ScheduleDatePickerAdapter;
import com.cytavio.event.iffestival.Module.Interface.ScheduleItemClickListener;
import com.cytavio.event.iffestival.Module.Model.ScheduleFilterInfo;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.RestAPI.Model.ScheduleInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own ScheduleItemClickListener: the row and check-icon listeners built in
 * setScheduleList call back into onItemClick and onItemMyScheduleClick with the row's index in
 * curList.
 */
public class FragmentSchedule extends Fragment implements ScheduleItemClickListener {

    /**
     * Opened in onCreate only when arguments are present; every cache read and write in this class
     * goes through it, and onDestroy closes it.
     */
    private Realm mRealm;
    /**
     * Field key used to look up the header and body strings among the cached DStringInfo rows.
     */
    private String dStringField;
    /**
     * These stay empty unless a matching DStringInfo row exists; onCreateView hides the header
     * block when both header and body are empty, and hides each text view whose own string is
     * empty.
     */
    private String mHeader = "";
    private String mBody = "";
    /**
     * Image source handed to Glide; empty means the header gets the theme background color
     * instead.
     */
    private String mBgImg = "";

    /**
     * Made visible whenever a rebuild leaves curList empty, hidden otherwise.
     */
    private View scheduleNoItemImgView;
    /**
     * Rows are added to this container directly, one inflated view per curList entry, and rebuilt
     * from scratch on every change.
     */
    private LinearLayout scheduleListLayout;

    private ScheduleDatePickerAdapter scheduleDatePickerAdapter;

    /**
     * Set to this fragment in onCreateView; the row listeners call through it.
     */
    private ScheduleItemClickListener itemClickListener;

    /**
     * Parsed from the "menuNum" string argument and used as the request code for the filter
     * screen; onActivityResult ignores any other code.
     */
    private int menuNum;
    /**
     * Type names picked on the filter screen; a schedule matches if any of its comma-separated
     * types equals one of these.
     */
    private ArrayList<String> filterResultList;
    /**
     * Location names picked on the filter screen, compared exactly against a schedule's location.
     */
    private ArrayList<String> locationFilterList;
    /**
     * Rows passed to the filter screen: a "Location" title followed by each distinct location (the
     * title is dropped when there are none), then a "Filter" title followed by each distinct type.
     */
    private ArrayList<ScheduleFilterInfo> filterList;

    /**
     * Empty or "All" means no date filtering; any other value is a day label in the "MM.dd E" form
     * (two-digit month, dot, two-digit day, space, short English weekday), matched against each
     * schedule's date list.
     */
    private String dateFilter = "";
    /**
     * Labels shown by the date picker: "All" at index 0, then each distinct day label in the order
     * first met, so a pager index is also an index into this list.
     */
    private ArrayList<String> dateFilterList;

    /**
     * True while the All tab is active; it chooses allScheduleList or myScheduleList as the source
     * in setFilteredSchedules.
     */
    private boolean isAllList;
    /**
     * Rows are bound by index into this list, so item and check clicks read curList.get(position).
     */
    private ArrayList<ScheduleInfo> curList; // 전체 필터링이 완료된 첫번째 list, 이 리스트안의 멤버변수 값(ex. isMine)을 통해서 스케쥴 목록들의 상태를 컨트롤함
    private ArrayList<ScheduleInfo> allScheduleList; // server call all list, 날짜필터링(All 선택), 로케이션 필터링, 타입 필터링시 이 리스트를 기준으로 재필터링
    private ArrayList<ScheduleInfo> dateFilterScheduleList; // 날짜 필터링시 이 리스트를 기준으로 필터링, 로케이션 필터링, 타입 필터링시 이 리스트를 기준으로 재필터링

    private ArrayList<ScheduleInfo> myScheduleList; // server call my list, 날짜필터링(my list 선택), 로케이션 필터링, 타입 필터링시 이 리스트를 기준으로 재필터링

    /**
     * Reads the arguments and loads the header, body and background strings from the local cache
     * before any view exists, so onCreateView can lay out the header without waiting for the
     * network.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Integer.valueOf throws NumberFormatException if this argument is missing or not
            // numeric.
            this.menuNum = Integer.valueOf(getArguments().getString("menuNum"));
            this.dStringField = getArguments().getString("dStringField");

            // Realm has to be initialised with a context before a default configuration can be set
            // or an instance opened.
            Realm.init(getActivity());
            // Opens the shared "cytavioEvent" store. A schema change wipes the local cache instead
            // of migrating it.
            Realm.setDefaultConfiguration( new RealmConfiguration.Builder().name("cytavioEvent").schemaVersion(2).deleteRealmIfMigrationNeeded().build());
            mRealm = Realm.getDefaultInstance();

            RealmQuery<DStringInfo> headerQuery = mRealm.where(DStringInfo.class);
            // Only the first match is used; with no match the field keeps its empty default.
            ArrayList<DStringInfo> headList = new ArrayList<>(headerQuery.equalTo("field", this.dStringField).equalTo("name", "header").findAll());
            if(headList.size() > 0) mHeader = headList.get(0).getValue();

            RealmQuery<DStringInfo> bodyQuery = mRealm.where(DStringInfo.class);
            ArrayList<DStringInfo> bodyList = new ArrayList<>(bodyQuery.equalTo("field", this.dStringField).equalTo("name", "body").findAll());
            if(bodyList.size() > 0) mBody = bodyList.get(0).getValue();

            RealmQuery<DStringInfo> backgroundQuery = mRealm.where(DStringInfo.class);
            // The background image is looked up under the fixed "resource" field, independent of
            // dStringField.
            ArrayList<DStringInfo> resourceList = new ArrayList<>(backgroundQuery.equalTo("field", "resource").equalTo("name", "backgroundImg").findAll());
            if(resourceList.size() > 0) mBgImg = resourceList.get(0).getValue();
        }
    }

    /**
     * Builds the whole screen and starts loading data. Every list and the date filter are
     * recreated here, so recreating the view drops earlier selections and makes the All tab active
     * again.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_schedule, container, false);

        this.isAllList = true;
        this.itemClickListener = this;

        this.curList = new ArrayList<>();
        this.dateFilterList = new ArrayList<>();
        this.dateFilterScheduleList = new ArrayList<>();
        this.myScheduleList = new ArrayList<>();
        this.allScheduleList = new ArrayList<>();
        this.dateFilter = "";
        this.filterResultList = new ArrayList<>();
        this.locationFilterList = new ArrayList<>();

        this.scheduleNoItemImgView = rootView.findViewById(R.id.scheduleNoItemImgView);

        // header 부분 처리
        View headerLayoutView = rootView.findViewById(R.id.headerLayoutView);
        ImageView headerBackgroundImgView = rootView.findViewById(R.id.headerBackgroundImgView);

        // With neither text, the header block is removed entirely and no background is loaded.
        if("".equals(this.mHeader) && "".equals(this.mBody)) {
            headerLayoutView.setVisibility(View.GONE);
        } else {
            TextView headerHeadTxtView = rootView.findViewById(R.id.headerHeadTxtView);
            if("".equals(this.mHeader)) {
                headerHeadTxtView.setVisibility(View.GONE);
            } else {
                headerHeadTxtView.setText(this.mHeader);
            }

            TextView headerBodyTxtView = rootView.findViewById(R.id.headerBodyTxtView);
            if("".equals(this.mBody)) {
                headerBodyTxtView.setVisibility(View.GONE);
            } else {
                headerBodyTxtView.setText(this.mBody);
            }

            View headerFrontView = rootView.findViewById(R.id.headerFrontView);
            // Measuring with UNSPECIFIED gives the text block's natural height before layout has
            // run; that height becomes the target height of the background image.
            headerFrontView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            if("".equals(this.mBgImg)) {
                // Theme colors arrive as strings parsed by Color.parseColor, which throws
                // IllegalArgumentException on a value it cannot read.
                headerLayoutView.setBackgroundColor( Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())) );
            } else {
                // Glide is asked for an image of screen width by text-block height,
                // center-cropped, so it fills the header strip; a 1080px-wide screen with a 300px
                // text block gives a 1080x300 request.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point screenSize = new Point();

                display.getSize(screenSize);
                int screenWidth = screenSize.x;

                RequestOptions options = new RequestOptions();
                options.override(screenWidth, headerFrontView.getMeasuredHeight());
                options.centerCrop();
                GlideApp.with(getActivity()).setDefaultRequestOptions(options).load(this.mBgImg).into(headerBackgroundImgView);
            }

            headerHeadTxtView.setTextColor( Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())) );
            headerBodyTxtView.setTextColor( Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())) );
        }

        // select list tab(all, my)
        final TextView allListTabTxtView = rootView.findViewById(R.id.scheduleAllListTypeTxtView);
        final TextView myListTabTxtView = rootView.findViewById(R.id.scheduleMyListTypeTxtView);
        // Initial tab state: All is drawn active with white text and My inactive with black text;
        // the click handlers below swap these.
        allListTabTxtView.setBackgroundDrawable( ChangeEventTheme.getInstance().changeActivedTabIconColor(getContext(), R.drawable.schedule_all_list_inactive) );
        allListTabTxtView.setTextColor(getActivity().getResources().getColor(R.color.white));
        myListTabTxtView.setBackgroundDrawable( ChangeEventTheme.getInstance().changeInactivedTabIconColor(getContext(), R.drawable.schedule_my_list_inactive) );
        myListTabTxtView.setTextColor(getActivity().getResources().getColor(R.color.black));

        allListTabTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already active does nothing; switching reruns the
                // filters against the other source list and keeps the current date and filter
                // choices.
                if(!isAllList) {
                    isAllList = true;

                    allListTabTxtView.setBackgroundDrawable( ChangeEventTheme.getInstance().changeActivedTabIconColor(getContext(), R.drawable.schedule_all_list_inactive) );
                    allListTabTxtView.setTextColor(getActivity().getResources().getColor(R.color.white));
                    myListTabTxtView.setBackgroundDrawable( ChangeEventTheme.getInstance().changeInactivedTabIconColor(getContext(), R.drawable.schedule_my_list_inactive) );
                    myListTabTxtView.setTextColor(getActivity().getResources().getColor(R.color.black));

                    setFilteredSchedules();
                }
            }
        });

        myListTabTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the All tab handler, switching the source to myScheduleList.
                if(isAllList) {
                    isAllList = false;

                    allListTabTxtView.setBackgroundDrawable( ChangeEventTheme.getInstance().changeInactivedTabIconColor(getContext(), R.drawable.schedule_all_list_inactive) );
                    allListTabTxtView.setTextColor(getActivity().getResources().getColor(R.color.black));
                    myListTabTxtView.setBackgroundDrawable( ChangeEventTheme.getInstance().changeActivedTabIconColor(getContext(), R.drawable.schedule_my_list_inactive) );
                    myListTabTxtView.setTextColor(getActivity().getResources().getColor(R.color.white));

                    setFilteredSchedules();
                }
            }
        });

        // select schedule filter
        final TextView filterTxtView = rootView.findViewById(R.id.scheduleFilterTxtView);
        filterTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current filterList, with its checked flags, goes to the filter screen. The
                // activity starts it rather than the fragment, with menuNum as the request code
                // that onActivityResult checks.
                Intent intent = new Intent(getActivity(), ActivityScheduleFilter.class);
                intent.putExtra("filterList", filterList);
                getActivity().startActivityForResult(intent, menuNum);
            }
        });
        filterTxtView.setCompoundDrawablesWithIntrinsicBounds(null, null, ChangeEventTheme.getInstance().changeActivedTabIconColor(getContext(), R.drawable.schedule_filter_icon), null);

        // schedule date picker
        ImageView datePickerPointImgView = rootView.findViewById(R.id.scheduleDatePickerPointImgView);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.schedule_date_pick_point);
        options.error(R.drawable.schedule_date_pick_point);
        options.centerCrop();
        // The pointer is a themed recolor of the drawable; the plain drawable is both placeholder
        // and error image, so it shows until the load finishes or if the load fails.
        GlideApp.with(getActivity()).setDefaultRequestOptions(options).load( ChangeEventTheme.getInstance().changeImageComplementaryColor(getActivity(), R.drawable.schedule_date_pick_point) ).into(datePickerPointImgView);

        final ViewPager pager = rootView.findViewById(R.id.scheduleDatePickerView);
        // The adapter gets dateFilterList itself; later code refills that list in place and calls
        // notifyDataSetChanged rather than handing over a new list.
        this.scheduleDatePickerAdapter = new ScheduleDatePickerAdapter(getActivity(), getChildFragmentManager(), this.dateFilterList);
        pager.setAdapter(this.scheduleDatePickerAdapter);

        pager.setBackgroundColor( Color.parseColor(ChangeEventTheme.getInstance().getMainColor(getActivity())) );

        // viewpager page scroll listener
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping selects the label at the page index; index 0 is "All", which turns the
                // date filter off.
                if(dateFilterList != null && dateFilterList.size() > position) {
                    dateFilter = dateFilterList.get(position);
                    setFilteredSchedules();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // date click listener
        this.scheduleDatePickerAdapter.setDateClickListener(new ScheduleDatePickerAdapter.ScheduleDateClickListener() {
            @Override
            public void onDateClickListener(int position, String date) {
                // The click position is reduced by one to get the pager index used for the bounds
                // check and setCurrentItem; the date passed in, not the entry in dateFilterList,
                // becomes the filter.
                position--;

                if(dateFilterList != null && dateFilterList.size() > position) {
                    dateFilter = date;
                    // When the page actually changes, this also fires onPageSelected, which sets
                    // the same filter and filters again.
                    pager.setCurrentItem(position, true);
                    setFilteredSchedules();
                }
            }
        });

        // init schedule list
        this.scheduleListLayout = rootView.findViewById(R.id.scheduleListLayout);
        // A blank row fills the area while data loads; setScheduleList removes every child before
        // drawing, so this row goes with the first redraw.
        LinearLayout itemView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_item_schedule, null, false);
        this.scheduleListLayout.addView(itemView);

        // Online, the lists arrive asynchronously through callAllScheduleListAPI and then
        // callMyScheduleListAPI. Offline, the cached Realm rows are used directly, and the stored
        // mine flags pick out the My list.
        if(ContainEventsInfo.getInstance().isOnline(getContext())) {
            callAllScheduleListAPI(false);
        } else {

            RealmQuery<ScheduleInfo> query = mRealm.where(ScheduleInfo.class);
            // The elements are the objects from the Realm query result, not detached copies.
            this.allScheduleList = new ArrayList<>(query.findAll());

            for(ScheduleInfo info: this.allScheduleList) {
                if(info.isMine()) this.myScheduleList.add(info);
            }

            for(ScheduleInfo info: this.allScheduleList) {
                try {
                    // Same date conversion as in callAllScheduleListAPI, where the day-list loop
                    // is traced with numbers.
                    String sDate = info.getStart();
                    String eDate = info.getEnd();

                    TimeZone timeZone = TimeZone.getTimeZone("Greenwich");
                    SimpleDateFormat beforeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    beforeFormat.setTimeZone(timeZone);
                    Date startDate = beforeFormat.parse(sDate);
                    Date endDate = beforeFormat.parse(eDate);

                    SimpleDateFormat afterTimeFormat = new SimpleDateFormat("HH:mm", Locale.KOREA);
                    String startTime = afterTimeFormat.format(startDate);
                    String endTime = afterTimeFormat.format(endDate);

                    SimpleDateFormat afterFormat = new SimpleDateFormat("MM.dd E", Locale.ENGLISH);
                    String sDateText = afterFormat.format(startDate);
                    String eDateText = afterFormat.format(endDate);

                    Calendar startCal = Calendar.getInstance();
                    Calendar endCal = Calendar.getInstance();

                    startCal.setTime(startDate);
                    endCal.setTime(endDate);
                    // From the start day's midnight, so the end day is listed whatever its time of day.
                    startCal.set(Calendar.HOUR_OF_DAY, 0);
                    startCal.set(Calendar.MINUTE, 0);
                    startCal.set(Calendar.SECOND, 0);
                    startCal.set(Calendar.MILLISECOND, 0);

                    RealmList<String> filterDateList = new RealmList<>();
                    while(startCal.compareTo(endCal) != 1) {
                        filterDateList.add(afterFormat.format(new Date(startCal.getTimeInMillis())));
                        startCal.add(Calendar.DATE, 1);
                    }

                    info.setDateFilterList(filterDateList);

                    info.setStartDate(sDateText.toUpperCase());
                    info.setStartTime(startTime);
                    info.setEndDate(eDateText.toUpperCase());
                    info.setEndTime(endTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // "All" always sits at index 0; day labels follow in order of first appearance and are
            // not sorted.
            this.dateFilterList.clear();
            this.dateFilterList.add("All");

            for(ScheduleInfo info: this.allScheduleList) {
                for(String date: info.getDateFilterList()) {
                    if(!this.dateFilterList.contains(date)) {
                        this.dateFilterList.add(date);
                    }
                }
            }

            this.scheduleDatePickerAdapter.notifyDataSetChanged();

            // add filter
            this.filterList = new ArrayList<>();

            // add locaion filter
            ScheduleFilterInfo locationTitle = new ScheduleFilterInfo();
            locationTitle.setTitle(true);
            locationTitle.setName("Location");
            locationTitle.setChecked(false);
            this.filterList.add(locationTitle);

            for(ScheduleInfo info: this.allScheduleList) {
                if(info.getLocation() != null && !"".equals(info.getLocation())) {
                    ScheduleFilterInfo filterInfo = new ScheduleFilterInfo();
                    filterInfo.setTitle(false);
                    filterInfo.setName(info.getLocation());
                    filterInfo.setChecked(false);
                    if(!this.filterList.contains(filterInfo)) {
                        this.filterList.add(filterInfo);
                    }
                }
            }

            // When no schedule has a location, only the "Location" title is present, so it is
            // dropped and the list then starts with the "Filter" title; onActivityResult relies on
            // this shape.
            if(this.filterList.size() == 1) {
                this.filterList.remove(0);
            }

            // add type filter
            ScheduleFilterInfo typeTitle = new ScheduleFilterInfo();
            typeTitle.setTitle(true);
            typeTitle.setName("Filter");
            typeTitle.setChecked(false);
            this.filterList.add(typeTitle);

            for(ScheduleInfo info: this.allScheduleList) {
                if(info.getType() != null && !"".equals(info.getType())) {
                    // Same splitting as in callAllScheduleListAPI.
                    String[] typeArray = info.getType().replaceAll(", ", ",").split(",");
                    for(String type: typeArray) {
                        ScheduleFilterInfo filterInfo = new ScheduleFilterInfo();
                        filterInfo.setTitle(false);
                        filterInfo.setName(type);
                        filterInfo.setChecked(false);
                        if(!this.filterList.contains(filterInfo)) {
                            this.filterList.add(filterInfo);
                        }
                    }
                }
            }

            // dateFilter was reset to empty earlier in this method, so on this path the else
            // branch runs and every cached schedule is shown.
            if(!"".equals(this.dateFilter) && !"All".equals(this.dateFilter)) {
                this.dateFilterScheduleList.clear();

                if(!"".equals(this.dateFilter)) {
                    for(ScheduleInfo info: this.allScheduleList) {
                        for(String date: info.getDateFilterList()) {
                            if(this.dateFilter.equals(date)) {
                                this.dateFilterScheduleList.add(info);
                                break;
                            }
                        }
                    }
                }
            } else {
                this.dateFilterScheduleList.clear();
                this.dateFilterScheduleList.addAll(this.allScheduleList);
            }

            if(this.dateFilterScheduleList.size() > 0) {
                this.scheduleNoItemImgView.setVisibility(View.GONE);

                this.curList.clear();
                this.curList.addAll(this.dateFilterScheduleList);
            } else {
                this.curList.clear();

                this.scheduleNoItemImgView.setVisibility(View.VISIBLE);
            }

            // The location and type selections were also just reset, so curList is drawn without
            // them.
            setScheduleList();
        }

        return rootView;
    }

    /**
     * Redraws every row from curList and discards all existing child views. The index each row
     * captures is what its click handlers pass back, so it holds only until curList changes again.
     */
    private void setScheduleList() {
        if(this.scheduleListLayout.getChildCount() > 0) {
            this.scheduleListLayout.removeAllViews();
        }

        for(int i = 0; i < this.curList.size(); i++) {
            ScheduleInfo item = this.curList.get(i);
            // Copied into a final local so each anonymous listener keeps its own row index.
            final int position = i;
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.list_item_schedule, null, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Adds 10dp above and 20dp below each row, converted to pixels by getDPSize.
            layoutParams.setMargins(0, this.getDPSize(10), 0, this.getDPSize(20));
            itemView.setLayoutParams(layoutParams);

            // setOnClickListener
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });

            // setting my schedule check
            final ImageView checkImgView = itemView.findViewById(R.id.scheduleCheckImgView);
            checkImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling mine needs the server, so taps on the check icon are ignored while
                    // offline, and no message is shown.
                    if(ContainEventsInfo.getInstance().isOnline(getContext())) {
                        itemClickListener.onItemMyScheduleClick(position, checkImgView);
                    }
                }
            });

            // setting schedule title
            TextView titleTxtView = itemView.findViewById(R.id.scheduleTitleTxtView);

            // setting time
            TextView timeTxtView = itemView.findViewById(R.id.scheduleTimeTxtView);

            // setting location
            TextView locTxtView = itemView.findViewById(R.id.scheduleLocTxtView);

            titleTxtView.setText(item.getTitle());

            String time = "Time : " + item.getStartTime();
            // The end time is appended only when present: "Time : 09:00 ~ 10:30", or "Time :
            // 09:00" without one.
            if(!(item.getEndTime() == null) && !"".equals(item.getEndTime())) time += " ~ " + item.getEndTime();

            timeTxtView.setText(time);

            if(!(item.getLocation() == null) && !"".equals(item.getLocation())) {
                locTxtView.setText("Location : " + item.getLocation());
            } else {
                locTxtView.setVisibility(View.GONE);
            }

            // The icon reflects isMine; onItemMyScheduleClick swaps it in place after a successful
            // toggle.
            if(item.isMine()) {
                checkImgView.setImageDrawable(ChangeEventTheme.getInstance().changeActivedTabIconColor(getActivity(), R.drawable.schedule_my_list_icon));
            } else {
                checkImgView.setImageDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(getActivity(), R.drawable.schedule_my_list_icon));
            }

            this.scheduleListLayout.addView(itemView);
        }
    }

    /**
     * Takes the filter screen's result (selected types, selected locations and the updated
     * filterList with its checked flags) and refilters. A different request code, a non-OK result
     * or missing data leaves the filters as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == menuNum) {
            if(resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    this.filterResultList = (ArrayList<String>) data.getSerializableExtra("filterResult");
                    this.locationFilterList = (ArrayList<String>) data.getSerializableExtra("locationFilter");
                    this.filterList = (ArrayList<ScheduleFilterInfo>) data.getSerializableExtra("filterList");
                    // Without the "Location" title the filter screen reads the types as its first
                    // (location) section.
                    if (filterList.isEmpty() || !"Location".equals(filterList.get(0).getName())) {
                        // The swap makes the names returned in the location slot match against
                        // schedule types instead, and leaves no location filter.
                        this.filterResultList = this.locationFilterList;
                        this.locationFilterList = new ArrayList<>();
                    }

                    setFilteredSchedules();
                }
            }
        }
    }

    /**
     * Opens the detail screen for the curList entry at the tapped row, passing only its id.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getActivity(), ActivityScheduleDetail.class);
        intent.putExtra("scheduleId", this.curList.get(position).get_id());
        startActivity(intent);
    }

    /**
     * Sends one add-or-remove request for the row's schedule with the user's token, then updates
     * the row, the My list and the cached copy to match on success.
     */
    @Override
    public void onItemMyScheduleClick(final int position, final ImageView checkImgView) {

        // This is the live myScheduleList, not a copy, so the changes below update the My tab's
        // source directly.
        final ArrayList<ScheduleInfo> myList = getMyScheduleList();

        final CallingApiREST callApi = new CallingApiREST<>(getActivity());
        callApi.setCallAPI( CallingApiREST.getRestAPILogService().addDelMySchedule(this.curList.get(position).get_id(), ContainEventsInfo.getInstance().getToken(getActivity())) );
        callApi.setOnCallApiRestResultListener(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                if(getActivity() == null) return;
                // Local state changes only after a 200. The endpoint both adds and removes, and
                // the current isMine decides which way to update the row. The cached copy takes
                // the same flag, inside a transaction, for the offline list.
                if(response.code() == 200) {
                    // Looked up before the transaction; it is null when the cache has no row with
                    // this id, and then only the in-memory objects change.
                    ScheduleInfo cached = mRealm.where(ScheduleInfo.class).equalTo("_id", curList.get(position).get_id()).findFirst();
                    mRealm.beginTransaction();
                    if(curList.get(position).isMine()) { //내 스케줄 삭제
                        curList.get(position).setMine(false);
                        if(cached != null) cached.setMine(false);
                        checkImgView.setImageDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(getActivity(), R.drawable.schedule_my_list_icon));
                        myList.remove(curList.get(position));

                        // On the My tab the row disappears at once; on the All tab it stays with
                        // an unchecked icon. The redraw below recaptures row indexes after the
                        // removal.
                        if(!isAllList()) {
                            curList.remove(position);
                        }
                    } else { // 내 스케줄 등록
                        curList.get(position).setMine(true);
                        if(cached != null) cached.setMine(true);
                        checkImgView.setImageDrawable(ChangeEventTheme.getInstance().changeActivedTabIconColor(getActivity(), R.drawable.schedule_my_list_icon));
                        myList.add(curList.get(position));
                    }
                    mRealm.commitTransaction();

                    setScheduleList();
                } else {
                    // Any status other than 200 leaves every flag and icon unchanged and shows the
                    // connection alert.
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
                }

                callApi.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if(getActivity() == null) return;
                callApi.dismissLoadingDialog();
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });
        callApi.execute();
    }

    /**
     * Rebuilds curList in two stages: first the active tab's source list narrowed to the selected
     * day, then that result narrowed by the location and type selections. With no location and no
     * type selected, the second stage lets everything through.
     */
    private void setFilteredSchedules() {
        if(this.isAllList) {
            // A schedule matches the day when any label in its date list equals dateFilter; the
            // break stops at the first hit, so each schedule is added once.
            if(!"".equals(this.dateFilter) && !"All".equals(this.dateFilter)) {
                this.dateFilterScheduleList.clear();

                if(!"".equals(this.dateFilter)) {
                    for(ScheduleInfo info: this.allScheduleList) {
                        for(String date: info.getDateFilterList()) {
                            if(this.dateFilter.equals(date)) {
                                this.dateFilterScheduleList.add(info);
                                break;
                            }
                        }
                    }
                }
            } else {
                this.dateFilterScheduleList.clear();
                this.dateFilterScheduleList.addAll(this.allScheduleList);
            }
        } else {
            if(!"".equals(this.dateFilter) && !"All".equals(this.dateFilter)) {
                this.dateFilterScheduleList.clear();

                if(!"".equals(this.dateFilter)) {
                    for(ScheduleInfo info: this.myScheduleList) {
                        for(String date: info.getDateFilterList()) {
                            if(this.dateFilter.equals(date)) {
                                this.dateFilterScheduleList.add(info);
                                break;
                            }
                        }
                    }
                }
            } else {
                this.dateFilterScheduleList.clear();
                this.dateFilterScheduleList.addAll(this.myScheduleList);
            }
        }

        this.curList.clear();
        if(this.dateFilterScheduleList.size() > 0) {
            ArrayList<ScheduleInfo> filteredList = new ArrayList<>();

            if((this.filterResultList == null || this.filterResultList.size() == 0) && (this.locationFilterList == null || this.locationFilterList.size() == 0)) {
                filteredList.addAll(this.dateFilterScheduleList);
            } else {
                // Location and type matches are combined as a union: a schedule is kept if its
                // location equals a selected location or any of its types equals a selected type.
                // With locations [Hall A] and types [Music], a Hall B Music schedule and a Hall A
                // Talk schedule are kept, and a Hall B Talk schedule is not.
                for(ScheduleInfo info: this.dateFilterScheduleList) {
                    if(this.locationFilterList != null) {
                        for(String location: this.locationFilterList) {
                            if(location.equals(info.getLocation())) {
                                filteredList.add(info);
                            }
                        }
                    }

                    if(this.filterResultList != null) {
                        for(String filter: this.filterResultList) {
                            if(info.getType() != null && !"".equals(info.getType())) {
                                String[] typeArray = info.getType().replaceAll(", ", ",").split(",");
                                for(String type: typeArray) {
                                    if(type.equals(filter)) {
                                        // The contains check stops a schedule that was already
                                        // added by location, or by an earlier type, from appearing
                                        // twice.
                                        if(!filteredList.contains(info)) filteredList.add(info);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            this.curList.addAll(filteredList);
        }

        // The empty image follows the final filtered list, so filters that match nothing also show
        // it.
        if(this.curList.size() > 0) {
            this.scheduleNoItemImgView.setVisibility(View.GONE);
        } else {
            this.scheduleNoItemImgView.setVisibility(View.VISIBLE);
        }
        setScheduleList();
    }

    /**
     * Converts dp to pixels using the display density, rounded: 10dp is 20px at density 2.0 and
     * 15px at 1.5.
     */
    private int getDPSize(int size) {
        final float scale = getResources().getDisplayMetrics().density;
        return Math.round(size * scale);
    }

    public boolean isAllList() {
        return this.isAllList;
    }

    /**
     * Fetches every schedule, derives display fields and day labels, rebuilds the date picker and
     * filterList, replaces the Realm cache, then chains into callMyScheduleListAPI. With
     * isTabChanged false, curList is redrawn from the full list here; with true, curList is left
     * for callMyScheduleListAPI to fill from the My list.
     */
    public void callAllScheduleListAPI(final boolean isTabChanged) {
        final CallingApiREST<ArrayList<ScheduleInfo>> callApi = new CallingApiREST<>(getActivity());
        callApi.setCallAPI( CallingApiREST.getRestAPILogService().getScheduleList(ContainEventsInfo.getInstance().getToken(getActivity())) );
        callApi.setOnCallApiRestResultListener(new Callback<ArrayList<ScheduleInfo>>() {

            @Override
            public void onResponse(Call<ArrayList<ScheduleInfo>> call, Response<ArrayList<ScheduleInfo>> response) {
                if(getActivity() == null) return;
                // Any status other than 200 stops the chain: the cache, the lists and the picker
                // keep their earlier contents, and the My list is not requested.
                if(response.code() == 200) {
                    final ArrayList<ScheduleInfo> scheduleAllList = response.body();

                    // date format 변경
                    for(ScheduleInfo info: scheduleAllList) {
                        try {
                            String sDate = info.getStart();
                            String eDate = info.getEnd();

                            // Server times are parsed as UTC ("Greenwich"), while the output
                            // formatters have no zone set, so display times and day labels use the
                            // device's default zone. A ParseException is caught below, and the
                            // setters for that schedule are skipped.
                            TimeZone timeZone = TimeZone.getTimeZone("Greenwich");
                            SimpleDateFormat beforeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            beforeFormat.setTimeZone(timeZone);
                            Date startDate = beforeFormat.parse(sDate);
                            Date endDate = beforeFormat.parse(eDate);

                            SimpleDateFormat afterTimeFormat = new SimpleDateFormat("HH:mm", Locale.KOREA);
                            String startTime = afterTimeFormat.format(startDate);
                            String endTime = afterTimeFormat.format(endDate);

                            SimpleDateFormat afterFormat = new SimpleDateFormat("MM.dd E", Locale.ENGLISH);
                            String sDateText = afterFormat.format(startDate);
                            String eDateText = afterFormat.format(endDate);

                            // Calendar.getInstance uses the default zone, so day boundaries below
                            // are local midnights.
                            Calendar startCal = Calendar.getInstance();
                            Calendar endCal = Calendar.getInstance();

                            startCal.setTime(startDate);
                            endCal.setTime(endDate);
                            // From the start day's midnight, so the end day is listed whatever its time of day.
                            startCal.set(Calendar.HOUR_OF_DAY, 0);
                            startCal.set(Calendar.MINUTE, 0);
                            startCal.set(Calendar.SECOND, 0);
                            startCal.set(Calendar.MILLISECOND, 0);

                            RealmList<String> filterDateList = new RealmList<>();
                            // compareTo returns 1 only when startCal is after endCal, so the loop
                            // adds one label per day from the start day through the end day. A
                            // schedule from 22:00 to 01:00 the next day gets two labels; one
                            // ending exactly at the next midnight also gets two, because that
                            // midnight equals endCal.
                            while(startCal.compareTo(endCal) != 1) {
                                filterDateList.add(afterFormat.format(new Date(startCal.getTimeInMillis())));
                                startCal.add(Calendar.DATE, 1);
                            }

                            info.setDateFilterList(filterDateList);

                            // The display dates are upper-cased, but the day labels in the date
                            // list keep the formatter's own case, and dateFilter is compared in
                            // that form.
                            info.setStartDate(sDateText.toUpperCase());
                            info.setStartTime(startTime);
                            info.setEndDate(eDateText.toUpperCase());
                            info.setEndTime(endTime);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    dateFilterList.clear();
                    dateFilterList.add("All");

                    // Picker labels come from all schedules, even when the My tab is active.
                    for(ScheduleInfo info: scheduleAllList) {
                        for(String date: info.getDateFilterList()) {
                            if(!dateFilterList.contains(date)) {
                                dateFilterList.add(date);
                            }
                        }
                    }

                    scheduleDatePickerAdapter.notifyDataSetChanged();

                    // refresh filter list
                    filterList = new ArrayList<>();

                    // add locaion filter
                    ScheduleFilterInfo locationTitle = new ScheduleFilterInfo();
                    locationTitle.setTitle(true);
                    locationTitle.setName("Location");
                    locationTitle.setChecked(false);
                    filterList.add(locationTitle);

                    for(ScheduleInfo info: scheduleAllList) {
                        if(info.getLocation() != null && !"".equals(info.getLocation())) {
                            ScheduleFilterInfo filterInfo = new ScheduleFilterInfo();
                            filterInfo.setTitle(false);
                            filterInfo.setName(info.getLocation());
                            filterInfo.setChecked(false);
                            if(!filterList.contains(filterInfo)) {
                                filterList.add(filterInfo);
                            }
                        }
                    }

                    if(filterList.size() == 1) {
                        filterList.remove(0);
                    }

                    // add type filter
                    ScheduleFilterInfo typeTitle = new ScheduleFilterInfo();
                    typeTitle.setTitle(true);
                    typeTitle.setName("Filter");
                    typeTitle.setChecked(false);
                    filterList.add(typeTitle);

                    for(ScheduleInfo info: scheduleAllList) {
                        if(info.getType() != null && !"".equals(info.getType())) {
                            // ", " is normalised to "," before splitting, so "Talk, Music" gives
                            // Talk and Music.
                            String[] typeArray = info.getType().replaceAll(", ", ",").split(",");
                            for(String type: typeArray) {
                                ScheduleFilterInfo filterInfo = new ScheduleFilterInfo();
                                filterInfo.setTitle(false);
                                filterInfo.setName(type);
                                filterInfo.setChecked(false);
                                if(!filterList.contains(filterInfo)) {
                                    filterList.add(filterInfo);
                                }
                            }
                        }
                    }

                    // allScheduleList is replaced rather than refilled; callMyScheduleListAPI then
                    // flags its entries.
                    allScheduleList = scheduleAllList;

                    if(!isTabChanged) {
                        // This rebuild ignores the location and type selections and the active
                        // tab: curList becomes every schedule on the selected day.
                        if(!"".equals(dateFilter) && !"All".equals(dateFilter)) {
                            dateFilterScheduleList.clear();
                            if (!"".equals(dateFilter)) {
                                for (ScheduleInfo info : scheduleAllList) {
                                    for (String date : info.getDateFilterList()) {
                                        if (dateFilter.equals(date)) {
                                            dateFilterScheduleList.add(info);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            dateFilterScheduleList.clear();
                            dateFilterScheduleList.addAll(scheduleAllList);
                        }

                        if(dateFilterScheduleList.size() > 0) {
                            scheduleNoItemImgView.setVisibility(View.GONE);

                            curList.clear();
                            curList.addAll(dateFilterScheduleList);
                        } else {
                            curList.clear();

                            scheduleNoItemImgView.setVisibility(View.VISIBLE);
                        }

                        setScheduleList();
                    }

                    // The cache is replaced in a single transaction: all ScheduleInfo rows are
                    // deleted and the response is copied in, so schedules removed on the server
                    // also disappear offline. copyToRealm stores copies and leaves the response
                    // objects unmanaged.
                    mRealm.beginTransaction();
                    mRealm.delete(ScheduleInfo.class);
                    mRealm.copyToRealm(scheduleAllList);
                    mRealm.commitTransaction();

                    callMyScheduleListAPI(isTabChanged);
                } else
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));

                callApi.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Call<ArrayList<ScheduleInfo>> call, Throwable t) {
                if(getActivity() == null) return;
                callApi.dismissLoadingDialog();
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });
        callApi.execute();
    }

    /**
     * Second step of the refresh, called only once callAllScheduleListAPI has replaced
     * allScheduleList and the cache; it matches the server's My list against both by _id.
     */
    private void callMyScheduleListAPI(final boolean isTabChanged) {
        final CallingApiREST<ArrayList<ScheduleInfo>> callApi = new CallingApiREST<>(getActivity());
        callApi.setCallAPI( CallingApiREST.getRestAPILogService().getMyScheduleList(ContainEventsInfo.getInstance().getToken(getActivity())) );
        callApi.setOnCallApiRestResultListener(new Callback<ArrayList<ScheduleInfo>>() {

            @Override
            public void onResponse(Call<ArrayList<ScheduleInfo>> call, Response<ArrayList<ScheduleInfo>> response) {
                if(getActivity() == null) return;
                if(response.code() == 200) {

                    final ArrayList<ScheduleInfo> scheduleMyList = response.body();
                    // Cleared even when the response is empty, so an empty My list leaves the My
                    // tab with nothing to show.
                    myScheduleList.clear();

                    if(scheduleMyList != null && scheduleMyList.size() > 0) {

                        // setMine runs inside the transaction so the flag is stored in the cache
                        // for offline use.
                        RealmQuery<ScheduleInfo> query = mRealm.where(ScheduleInfo.class);
                        ArrayList<ScheduleInfo> realmScheduleList = new ArrayList<>(query.findAll());

                        mRealm.beginTransaction();

                        // Flags are only ever set to true here, never cleared; schedules missing
                        // from the response keep whatever isMine they already had.
                        boolean isContained = false;
                        // A nested scan by _id: each cached row is compared with every response
                        // entry, so the work grows with the product of the two list sizes.
                        for(ScheduleInfo info1: realmScheduleList) {
                            for(ScheduleInfo info2: scheduleMyList) {
                                if(info1.get_id().equals(info2.get_id())) {
                                    isContained = true;
                                    break;
                                }
                            }

                            if(isContained) {
                                info1.setMine(true);
                            }

                            isContained = false;
                        }

                        // allScheduleList still holds the response objects, not the Realm copies,
                        // so they are flagged separately. myScheduleList takes these same objects,
                        // so a change from either tab shows in both.
                        for(ScheduleInfo info1: allScheduleList) {
                            for(ScheduleInfo info2: scheduleMyList) {
                                if(info1.get_id().equals(info2.get_id())) {
                                    info1.setMine(true);
                                    myScheduleList.add(info1);
                                    break;
                                }
                            }
                        }

                        mRealm.commitTransaction();
                    }

                    // When the refresh came from a tab change, curList is rebuilt from the My list
                    // for the selected day, without the location and type selections.
                    if(isTabChanged) {
                        if(!"".equals(dateFilter) && !"All".equals(dateFilter)) {
                            dateFilterScheduleList.clear();
                            if(!"".equals(dateFilter)) {
                                for(ScheduleInfo info: myScheduleList) {
                                    for(String date: info.getDateFilterList()) {
                                        if(dateFilter.equals(date)) {
                                            dateFilterScheduleList.add(info);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            dateFilterScheduleList.clear();
                            dateFilterScheduleList.addAll(myScheduleList);
                        }

                        if(dateFilterScheduleList.size() > 0) {
                            scheduleNoItemImgView.setVisibility(View.GONE);

                            curList.clear();
                            curList.addAll(dateFilterScheduleList);
                        } else {
                            curList.clear();

                            scheduleNoItemImgView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Redraws in both cases, so newly set check icons show.
                    setScheduleList();
                } else
                    ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));

                callApi.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Call<ArrayList<ScheduleInfo>> call, Throwable t) {
                if(getActivity() == null) return;
                callApi.dismissLoadingDialog();
                ContainEventsInfo.getInstance().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.alert_server_connect));
            }
        });
        callApi.execute();
    }

    /**
     * Returns the live list, not a copy; onItemMyScheduleClick adds to it and removes from it
     * directly.
     */
    public ArrayList<ScheduleInfo> getMyScheduleList() {
        return this.myScheduleList;
    }

    /**
     * Closes the instance opened in onCreate; Realm-managed objects read through it, such as the
     * offline lists, can no longer be used after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mRealm != null) mRealm.close();
    }
}

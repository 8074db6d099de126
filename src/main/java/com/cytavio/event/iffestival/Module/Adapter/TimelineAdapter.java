/*
 * Feeds a RecyclerView with one header row followed by timeline posts, some of whose entries are
 * drawn as ad banners. Adapter position 0 is always the header and position p shows mList index p
 * - 1; entries whose id contains "banner" take the banner layout and show an ad picked by their
 * page number, and all other entries show photo, author, description, counts and a relative
 * creation time. Each holder forwards its clicks to this adapter as its TimelineItemClickListener,
 * already turned into list indexes, and the adapter opens the detail or likes screen, the more
 * menu or the ad link. Menu actions and likes go through CallingApiREST; on a 200 response they
 * edit mList or reportedTimelineIds and then call notifyDataSetChanged so every row is rebound.
 * Header texts, the header background and the ad list come from setters and are only read while
 * binding, so they must be set before the rows bind.
 */
package com.cytavio.event.iffestival.Module.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.Module.Activity.ActivityLikes;
import com.cytavio.event.iffestival.Module.Activity.ActivityTimelineDetail;
import com.cytavio.event.iffestival.Module.Dialog.DialogMoreList;
import com.cytavio.event.iffestival.Module.Dialog.DialogReportReason;
import com.cytavio.event.iffestival.Module.Fragment.FragmentTimeline;
import com.cytavio.event.iffestival.Module.Interface.TimelineItemClickListener;
import com.cytavio.event.iffestival.Module.Model.TimelineMoreItemInfo;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Dialog.LoadingProgressDialog;
import com.cytavio.event.iffestival.RestAPI.Model.ADInfo;
import com.cytavio.event.iffestival.RestAPI.Model.TimelineInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.GlideRequest;
import com.cytavio.event.iffestival.Util.HeaderViewHolder;
import com.cytavio.event.iffestival.Util.ImageUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holders are built with this adapter as their click listener, so every click callback below
 * receives a list index rather than an adapter position.
 */
public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TimelineItemClickListener {

    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates a different layout and
     * holder class for each of the three values.
     */
    private final static int TYPE_HEADER = 1;
    private final static int TYPE_ITEM = 2;
    private final static int TYPE_BANNER = 3;

    /**
     * The most recently opened more menu; each API callback and the image save result dismiss it
     * if it is still showing.
     */
    private DialogMoreList dialogMoreList;
    private Context mContext;
    private FragmentTimeline fragmentTimeline;
    /**
     * Backing list, shared with the caller that passed it in, so edits made here or there are seen
     * by both; index i is drawn at adapter position i + 1.
     */
    private ArrayList<TimelineInfo> mList;
    private ArrayList<ADInfo> adList;
    // Posts reported from this list: their rows show the reported layout, whichever holder binds
    // them.
    private ArrayList<String> reportedTimelineIds = new ArrayList<>();

    /**
     * Header content; when both strings are null or empty the header's views are removed on bind,
     * and an empty background URL makes the header use the theme background colour instead.
     */
    private String headStr = "";
    private String bodyStr = "";
    private String bgImgUrl = "";

    /**
     * Size of adList, cached by addADList; zero means banner rows show no ad and banner clicks do
     * nothing.
     */
    private int adMaxCount;
    private int displayWidth;
    private int displayHeight;

    public TimelineAdapter(Context mContext, FragmentTimeline fragmentTimeline, ArrayList<TimelineInfo> mList) {
        this.fragmentTimeline = fragmentTimeline;
        this.mContext = mContext;
        this.mList = mList;

        // The context must be an Activity, or this cast throws. The screen width sets the width of
        // the header, banner and photo images.
        Display display = ((Activity) this.mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.x;
    }

    /**
     * Changes mList without notifying RecyclerView; the caller must call a notify method
     * afterwards, as must callers of addAll and addItem.
     */
    public void clear() {
        mList.clear();
    }

    /**
     * Appends to the shared list, so the given list's items land after any existing ones, keeping
     * their order.
     */
    public void addAll(ArrayList<TimelineInfo> mList) {
        this.mList.addAll(mList);
    }

    public void addItem(TimelineInfo timelineInfo) {
        mList.add(timelineInfo);
    }

    /**
     * Must be called before banner rows bind, since adMaxCount stays 0 until then and banner rows
     * stay empty.
     */
    public void addADList(ArrayList<ADInfo> adList) {
        this.adList = adList;
        this.adMaxCount = this.adList.size();
    }

    /**
     * Bounds-checked lookup: returns null for a negative index, an index at or past the end, or
     * when no ad list has been set.
     */
    public ADInfo getADInfo(int pos) {
        if (adList != null && adList.size() > pos && pos >= 0) {
            return adList.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<TimelineInfo> getItemList() {
        return mList;
    }

    /**
     * Holds one post row: the normal post layout and the reported-result layout sit in the same
     * item view, and binding shows one and hides the other.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        private View timelineItemTotalLayout;
        private View timelineItemLayout;
        private View timelineReportResultItemLayout;
        private ImageView timelineMoreImgView;
        private ImageView timelineProfileImgView;
        private TextView timelineUserNameTxtView;
        private TextView timelineUserNameAgainTxtView;
        private ImageView timelinePhotoImgView;
        private TextView timelineDescTxtView;
        private TextView timelineLikeCountTxtView;
        private TextView timelineCommentCountTxtView;
        private ImageView timelineLikeView;
        private ImageView timelineCommentView;
        private TextView timelineCreateDateTxtView;

        /**
         * Each click listener reads getAdapterPosition at click time, not at construction, so a
         * recycled holder reports the row it currently shows.
         */
        public CustomViewHolder(View itemView, Context mContext, TimelineItemClickListener listener) {
            super(itemView);

            timelineItemTotalLayout = itemView.findViewById(R.id.timelineItemTotalLayout);
            timelineItemLayout = itemView.findViewById(R.id.timelineItemLayout);
            timelineItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracting 1 skips the header; a position of 0 or RecyclerView.NO_POSITION
                    // (-1) falls back to index 0.
                    listener.onItemClick(getAdapterPosition() > 0 ? getAdapterPosition() - 1 : 0);
                }
            });

            timelineReportResultItemLayout = itemView.findViewById(R.id.timelineReportResultItemLayout);
            View timelineReportCancelTxtView = itemView.findViewById(R.id.timelineReportCancelTxtView);
            timelineReportCancelTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other listeners, this falls back to -1, which onItemUnreportClick
                    // rejects, so an unresolved position sends no unreport request.
                    listener.onItemUnreportClick(getAdapterPosition() > 0 ? getAdapterPosition() - 1 : -1, itemView);
                }
            });

            timelineMoreImgView = itemView.findViewById(R.id.timelineMoreImgView);
            timelineMoreImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole item view is passed along so the report callbacks can flip this
                    // row's two layouts directly once the server answers.
                    listener.onItemMoreClick(getAdapterPosition() > 0 ? getAdapterPosition() - 1 : 0, itemView);
                }
            });

            timelineProfileImgView = itemView.findViewById(R.id.timelineProfileImgView);
            timelineUserNameTxtView = itemView.findViewById(R.id.timelineUserNameTxtView);
            timelineUserNameAgainTxtView = itemView.findViewById(R.id.timelineUserNameAgainTxtView);
            timelinePhotoImgView = itemView.findViewById(R.id.timelinePhotoImgView);
            timelineDescTxtView = itemView.findViewById(R.id.timelineDescTxtView);
            timelineLikeCountTxtView = itemView.findViewById(R.id.timelineLikeCountTxtView);
            timelineLikeCountTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemLikeCountClick(getAdapterPosition() > 0 ? getAdapterPosition() - 1 : 0);
                }
            });
            timelineCommentCountTxtView = itemView.findViewById(R.id.timelineCommentCountTxtView);
            timelineCommentCountTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemCommentClick(getAdapterPosition() > 0 ? getAdapterPosition() - 1 : 0);
                }
            });
            timelineLikeView = itemView.findViewById(R.id.timelineLikeView);
            timelineLikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemLikeClick(getAdapterPosition() > 0 ? getAdapterPosition() - 1 : 0);
                }
            });
            timelineCommentView = itemView.findViewById(R.id.timelineCommentView);
            timelineCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemCommentClick(getAdapterPosition() > 0 ? getAdapterPosition() - 1 : 0);
                }
            });
            timelineCreateDateTxtView = itemView.findViewById(R.id.timelineCreateDateTxtView);
        }
    }

    /**
     * Holds a single image for an ad row; the image's size is set while binding from the
     * downloaded drawable.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        private ImageView bannerImgView;

        public BannerViewHolder(View sectionView, TimelineItemClickListener listener) {
            super(sectionView);

            bannerImgView = sectionView.findViewById(R.id.bannerImgView);
            bannerImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list index passed here is the banner entry itself, whose page number
                    // onBannerItemClick uses to choose the ad.
                    listener.onBannerItemClick(getAdapterPosition() > 0 ? getAdapterPosition() - 1 : 0);
                }
            });
        }
    }

    /**
     * Inflates with attachToRoot false, as RecyclerView attaches rows itself; getItemViewType only
     * yields the three known types, so the final null is not reached by positions from this
     * adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_view, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_timeline, parent, false);
            return new CustomViewHolder(view, mContext, this);
        } else if (viewType == TYPE_BANNER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_banner, parent, false);
            return new BannerViewHolder(view, this);
        }
        // Reached only for a view type other than the three constants.
        return null;
    }

    /**
     * Dispatches on the holder's class rather than on the position, so each branch assumes the
     * holder type chosen by getItemViewType for this position.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            // The header is filled when at least one of the two strings has text; each empty one
            // has only its own text view hidden.
            if (headStr != null && !"".equals(headStr) || bodyStr != null && !"".equals(bodyStr)) {
                if (headStr != null && !"".equals(headStr)) {
                    ((HeaderViewHolder) holder).getHeaderHeadTxtView().setText(headStr);
                } else {
                    ((HeaderViewHolder) holder).getHeaderHeadTxtView().setVisibility(View.GONE);
                }
                if (bodyStr != null && !"".equals(bodyStr)) {
                    ((HeaderViewHolder) holder).getHeaderBodyTxtView().setText(bodyStr);
                } else {
                    ((HeaderViewHolder) holder).getHeaderBodyTxtView().setVisibility(View.GONE);
                }

                int viewHeight = 0;
                ((HeaderViewHolder) holder).getHeaderFrontView().measure(0, 0);
                viewHeight = ((HeaderViewHolder) holder).getHeaderFrontView().getMeasuredHeight();

                // A null bgImgUrl also takes this branch, since only the empty string is excluded.
                if (!"".equals(bgImgUrl)) {
                    RequestOptions options = new RequestOptions();
                    options.override(displayWidth, viewHeight);
                    options.centerCrop();

                    GlideApp.with(mContext)
                            .setDefaultRequestOptions(options)
                            .load(bgImgUrl).into(((HeaderViewHolder) holder).getHeaderBackgroundImgView());
                } else {
                    ((HeaderViewHolder) holder).getHeaderLayoutView().setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(mContext)));
                }

                ((HeaderViewHolder) holder).getHeaderHeadTxtView().setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(mContext)));
                ((HeaderViewHolder) holder).getHeaderBodyTxtView().setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(mContext)));
            } else {
                ((RelativeLayout) ((HeaderViewHolder) holder).getHeaderLayoutView()).removeAllViews();
            }
        } else if (holder instanceof BannerViewHolder) {

            // The banner's page picks the ad; pages past the ad count wrap around, -1 means no ad
            int adNum = ((position - 1) >= 0 && mList.get(position - 1).get_id().contains("banner") && adMaxCount > mList.get(position - 1).getPage()) ? mList.get(position - 1).getPage() : (((position - 1) >= 0 && mList.get(position - 1).get_id().contains("banner") && adMaxCount > 0) ? (mList.get(position - 1).getPage() % adMaxCount) : -1);

            // adNum is -1 when the entry is not a banner or no ads are loaded, and then no image
            // request is made.
            if (adNum != -1) {
                // The first load only measures the ad image: skipMemoryCache keeps this copy out
                // of Glide's memory cache, and the ready drawable gives the height used for the
                // second load.
                GlideApp.with(mContext)
                        .load(adList.get(adNum).getImage())
                        .skipMemoryCache(true)
                        .into(new SimpleTarget<Drawable>() {

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // The height comes from ImageUtil for the drawable at screen
                                // width, and the second request loads the same URL at that width
                                // and height into the banner view.
                                RequestOptions options = new RequestOptions();
                                int height = ImageUtil.getResizedDrawableImageHeight(resource, displayWidth);
                                options.override(displayWidth, height);

                                GlideApp.with(mContext)
                                        .setDefaultRequestOptions(options)
                                        .load(adList.get(adNum).getImage())
                                        .into(((BannerViewHolder) holder).bannerImgView);
                            }
                        });
            }
        } else if (holder instanceof CustomViewHolder) {

            // item stays null when position - 1 falls outside mList, and the row is then hidden.
            TimelineInfo item = null;
            if ((position - 1) >= 0 && mList.size() > (position - 1)) {
                item = mList.get(position - 1);
            }

            if (item != null) {

                // The photo is sized to the screen width with its original height, and a failed
                // load shows the white profile placeholder.
                RequestOptions options = new RequestOptions();
                options.error(R.drawable.profile_place_holder_white);
                options.override(displayWidth, Target.SIZE_ORIGINAL);
                GlideRequest<Drawable> glideRequest = GlideApp.with(mContext)
                        .setDefaultRequestOptions(options)
                        .load(mList.get(position - 1).getImageUrl());
                glideRequest.into(((CustomViewHolder) holder).timelinePhotoImgView);

                // Like and comment counts are recomputed from the list sizes on every bind and
                // written back into the model; a null list counts as 0.
                item.setLikeCount((item.getLikes() != null ? item.getLikes().size() : 0));
                item.setCommentCount((item.getComments() != null ? item.getComments().size() : 0));

                // Profile pictures are drawn as 30dp circles, with the themed profile icon on
                // error and the plain one while loading.
                RequestOptions profileOptions = new RequestOptions();
                profileOptions.error(ChangeEventTheme.getInstance().changeImageColor(mContext, R.drawable.profile_icon));
                profileOptions.placeholder(R.drawable.profile_icon);
                profileOptions.override(ImageUtil.getDPSize(mContext, 30));
                profileOptions.fitCenter();
                profileOptions.circleCrop();
                GlideApp.with(mContext)
                        .setDefaultRequestOptions(profileOptions)
                        .load(item.getProfile())
                        .into(((CustomViewHolder) holder).timelineProfileImgView);

                // The more button is 20dp by 10dp and shows the icon returned by
                // changeInactivedTabIconColor for more_icon, with the themed more icon if that
                // load fails.
                RequestOptions moreOptions = new RequestOptions();
                moreOptions.error(ChangeEventTheme.getInstance().changeImageColor(mContext, R.drawable.more_icon));
                moreOptions.override(ImageUtil.getDPSize(mContext, 20), ImageUtil.getDPSize(mContext, 10));
                GlideApp.with(mContext)
                        .setDefaultRequestOptions(moreOptions)
                        .load(ChangeEventTheme.getInstance().changeInactivedTabIconColor(mContext, R.drawable.more_icon))
                        .into(((CustomViewHolder) holder).timelineMoreImgView);

                // Without a description, the repeated name and the description are hidden and the
                // date text is set to 12dp; a post with one shows them again at the layout's 11sp,
                // as the holder may have shown a post without.
                if (item.getDescription() != null && !"".equals(item.getDescription())) {
                    ((CustomViewHolder) holder).timelineCreateDateTxtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    ((CustomViewHolder) holder).timelineDescTxtView.setVisibility(View.VISIBLE);
                    ((CustomViewHolder) holder).timelineUserNameAgainTxtView.setVisibility(View.VISIBLE);
                    ((CustomViewHolder) holder).timelineDescTxtView.setText(item.getDescription());
                    ((CustomViewHolder) holder).timelineUserNameAgainTxtView.setText(item.getName());
                } else {
                    ((CustomViewHolder) holder).timelineCreateDateTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    ((CustomViewHolder) holder).timelineDescTxtView.setVisibility(View.GONE);
                    ((CustomViewHolder) holder).timelineUserNameAgainTxtView.setVisibility(View.GONE);
                }

                // Read on every bind, so a reported post keeps its reported layout when the holder
                // is recycled or the list is rebound.
                boolean isReported = reportedTimelineIds.contains(item.get_id());
                ((CustomViewHolder) holder).timelineItemLayout.setVisibility(isReported ? View.GONE : View.VISIBLE);
                ((CustomViewHolder) holder).timelineReportResultItemLayout.setVisibility(isReported ? View.VISIBLE : View.GONE);

                ((CustomViewHolder) holder).timelineUserNameTxtView.setText(item.getName());
                ((CustomViewHolder) holder).timelineLikeCountTxtView.setText(mContext.getResources().getString(R.string.like) + " " + item.getLikeCount() + mContext.getResources().getString(R.string.amount));
                ((CustomViewHolder) holder).timelineCommentCountTxtView.setText(mContext.getResources().getString(R.string.comment) + " " + item.getCommentCount() + mContext.getResources().getString(R.string.amount));

                // Relative creation time: minutes, hours, days, weeks, months, then the full date
                String createTime = "";
                try {
                    // A null or differently shaped date string makes parse throw; the catch below
                    // swallows it and the date text is set to the empty string.
                    String createDtStr = item.getCreateDt();
                    TimeZone gmtZone = TimeZone.getTimeZone("Greenwich");
                    // The pattern reads the trailing Z as a literal, so the time zone is set to
                    // GMT to read the string as UTC.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    simpleDateFormat.setTimeZone(gmtZone);
                    Date createDate = simpleDateFormat.parse(createDtStr);
                    // The current time is formatted and parsed with the same formatter, so both
                    // dates share its millisecond precision and zone.
                    Date curDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));

                    // Milliseconds to whole hours with truncating integer division; for example
                    // 5,400,000 ms (90 minutes) gives 5,400,000 / 60 / 60 / 1000 = 1 hour.
                    long diffHour = (((curDate.getTime() - createDate.getTime()) / 60) / 60) / 1000;
                    // Below one hour the text counts minutes, and for English the 0- and 1-minute
                    // cases get their own wording.
                    if (diffHour == 0) {
                        long diffMin = ((curDate.getTime() - createDate.getTime()) / 60) / 1000;
                        createTime = String.valueOf(diffMin) + mContext.getResources().getString(R.string.timeline_time_before_min);
                        if ("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(mContext))) {
                            if (diffMin == 0) {
                                createTime = diffMin + " minute ago";
                            } else if (diffMin == 1) {
                                createTime = "a minute ago";
                            }
                        }
                    } else if (diffHour < 25) {
                        // diffHour is 1 to 24 here; 25 hours or more moves on to days.
                        createTime = String.valueOf(diffHour) + mContext.getResources().getString(R.string.timeline_time_before_hour);

                        if ("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(mContext)) && diffHour == 1) {
                            createTime = "a hour ago";
                        }
                    } else {
                        // Whole days, truncated; a difference of 25 to 47 hours gives 1 day.
                        long diffDate = ((curDate.getTime() - createDate.getTime()) / 24 / 60) / 60 / 1000;
                        if (diffDate < 8) {
                            createTime = String.valueOf(diffDate) + mContext.getResources().getString(R.string.timeline_time_before_date);

                            if ("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(mContext)) && diffDate == 1) {
                                createTime = "a day ago";
                            }
                        } else {
                            // Reached from 8 days on; 8 to 34 days give 1 to 4 weeks.
                            long diffWeek = ((curDate.getTime() - createDate.getTime()) / 7 / 24 / 60) / 60 / 1000;
                            if (diffWeek < 5) {
                                createTime = String.valueOf(diffWeek) + mContext.getResources().getString(R.string.timeline_time_before_week);

                                if ("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(mContext)) && diffWeek == 1) {
                                    createTime = "a week ago";
                                }
                            } else {
                                // A month here is 4 weeks, 28 days; for example 40 days gives 5
                                // weeks and so 40 / 28 = 1 month.
                                long diffMonth = ((curDate.getTime() - createDate.getTime()) / 4 / 7 / 24 / 60) / 60 / 1000;
                                if (diffMonth < 13) {
                                    createTime = String.valueOf(diffMonth) + mContext.getResources().getString(R.string.timeline_time_before_month);

                                    if ("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(mContext)) && diffMonth == 1) {
                                        createTime = "a month ago";
                                    }
                                } else {
                                    // After 12 such months the text becomes month, day of month
                                    // and weekday; Calendar.getInstance uses the device's default
                                    // time zone, not GMT.
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(createDate);

                                    String dateStr = "";
                                    switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                                        case Calendar.SUNDAY:
                                            dateStr = mContext.getResources().getString(R.string.sun);
                                            break;
                                        case Calendar.MONDAY:
                                            dateStr = mContext.getResources().getString(R.string.mon);
                                            break;
                                        case Calendar.TUESDAY:
                                            dateStr = mContext.getResources().getString(R.string.tue);
                                            break;
                                        case Calendar.WEDNESDAY:
                                            dateStr = mContext.getResources().getString(R.string.wed);
                                            break;
                                        case Calendar.THURSDAY:
                                            dateStr = mContext.getResources().getString(R.string.thu);
                                            break;
                                        case Calendar.FRIDAY:
                                            dateStr = mContext.getResources().getString(R.string.fri);
                                            break;
                                        case Calendar.SATURDAY:
                                            dateStr = mContext.getResources().getString(R.string.sat);
                                            break;
                                        default:
                                            break;
                                    }

                                    // Calendar.MONTH counts from 0, hence the + 1.
                                    createTime = (calendar.get(Calendar.MONTH) + 1) + mContext.getResources().getString(R.string.monthString) + " " +
                                                calendar.get(Calendar.DAY_OF_MONTH) + mContext.getResources().getString(R.string.dateString) + " " +
                                                dateStr + mContext.getResources().getString(R.string.dayString);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or formatting error leaves createTime empty rather than stopping
                    // the bind.
                    e.printStackTrace();
                }

                ((CustomViewHolder) holder).timelineCreateDateTxtView.setText(createTime);

                // The heart icon follows the model's isLike flag, which callGetTimelineAPI
                // refreshes after each like toggle.
                if (item.isLike()) {
                    ((CustomViewHolder) holder).timelineLikeView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.timeline_like_icon));
                } else {
                    ((CustomViewHolder) holder).timelineLikeView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.timeline_like_empty_icon));
                }
            } else {
                ((CustomViewHolder) holder).timelineItemTotalLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One extra row for the header, which is counted even when mList is empty.
     */
    @Override
    public int getItemCount() {
        return (mList.size() + 1);
    }

    /**
     * Count of posts and banner entries only, without the header.
     */
    public int getRealItemCount() {
        return mList.size();
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Position 0 is always the header; every other position is a banner or a post according to the
     * entry's id.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        } else if (isPositionBanner(position)) {
            return TYPE_BANNER;
        }
        return TYPE_ITEM;
    }

    public void setHeadStr(String headStr) {
        this.headStr = headStr;
    }

    public void setBodyStr(String bodyStr) {
        this.bodyStr = bodyStr;
    }

    public void setBgImgUrl(String bgImgUrl) {
        this.bgImgUrl = bgImgUrl;
    }

    /**
     * Takes an adapter position and subtracts 1; returns null for the header position and for
     * positions past the end.
     */
    public TimelineInfo getItem(int position) {
        if (mList != null && mList.size() > (position - 1) && (position - 1) >= 0) {
            return mList.get(position - 1);
        } else {
            return null;
        }
    }

    /**
     * The check needs position - 1 above 0, so list index 0 is never treated as a banner and
     * position 1 always binds as a post.
     */
    private boolean isPositionBanner(int position) {
        return (position - 1) > 0 && mList.get(position - 1).get_id().contains("banner");
    }

    /**
     * Takes a list index, not an adapter position; an index out of range is ignored.
     */
    public void changeTimeline(int position, TimelineInfo timelineInfo) {
        if (position >= 0 && mList.size() > position) {
            mList.set(position, timelineInfo);
            notifyDataSetChanged();
        }
    }

    /**
     * The request code is the fragment's menu number, so the detail screen's result comes back
     * with that code; putting TimelineInfo in the Intent requires it to be Serializable or
     * Parcelable.
     */
    @Override
    public void onItemClick(int position) {
        if (position >= 0 && mList.size() > position) {
            Intent intent = new Intent(mContext, ActivityTimelineDetail.class);
            intent.putExtra("timelinePos", position);
            intent.putExtra("timelineInfo", mList.get(position));
            ((Activity) mContext).startActivityForResult(intent, fragmentTimeline.getMenuNum());
        }
    }

    /**
     * Same as onItemClick, with isCommentClick set to true for the detail screen.
     */
    @Override
    public void onItemCommentClick(int position) {
        if (position >= 0 && mList.size() > position) {
            Intent intent = new Intent(mContext, ActivityTimelineDetail.class);
            intent.putExtra("timelinePos", position);
            intent.putExtra("timelineInfo", mList.get(position));
            intent.putExtra("isCommentClick", true);
            ((Activity) mContext).startActivityForResult(intent, fragmentTimeline.getMenuNum());
        }
    }

    /**
     * position is the list index captured when the menu opens, and the menu actions below use that
     * same index when they run.
     */
    @Override
    public void onItemMoreClick(final int position, final View view) {

        if (position >= 0 && mList.size() > position) {
            // Menu entries are built in the order save, report post, report user, delete, and each
            // carries a type code that the click switch reads.
            final ArrayList<TimelineMoreItemInfo> menuItems = new ArrayList<>();
            TimelineMoreItemInfo item = new TimelineMoreItemInfo();
            item.setTitle(mContext.getResources().getString(R.string.timeline_detail_more_save));
            item.setType(0);
            menuItems.add(item);

            // Report entries are offered only when the post's user id differs from the signed-in
            // user's id.
            if (!mList.get(position).getUserId().equals(ContainEventsInfo.getInstance().getUserID(mContext))) {
                item = new TimelineMoreItemInfo();
                item.setTitle(mContext.getResources().getString(R.string.timeline_detail_more_report));
                item.setType(2);
                menuItems.add(item);

                item = new TimelineMoreItemInfo();
                item.setTitle(mContext.getResources().getString(R.string.timeline_detail_more_user_report));
                item.setType(3);
                menuItems.add(item);
            }

            // Delete is offered only for posts the model marks deletable.
            if (mList.get(position).isDeletable()) {
                item = new TimelineMoreItemInfo();
                item.setTitle(mContext.getResources().getString(R.string.delete));
                item.setType(1);
                menuItems.add(item);
            }

            // The dialog is kept in a field so the API callbacks and the save task can dismiss it
            // when they finish.
            dialogMoreList = new DialogMoreList(mContext);
            dialogMoreList.getWindow().setGravity(Gravity.BOTTOM);
            dialogMoreList.setList(menuItems);
            dialogMoreList.setOnClickItemListener(new DialogMoreList.OnClickItemListener() {
                @Override
                public void onClickItem(int pos) {

                    // Switches on the entry's type rather than its row in the dialog, since the
                    // number and order of entries depend on the post.
                    switch (menuItems.get(pos).getType()) {
                        case 0:
                            new ImageSaveAsyncTask().execute(mList.get(position).getImageUrl());
                            break;
                        case 1:
                            callDeleteTimelineAPI(mList.get(position).get_id(), position);
                            break;
                        case 2:
                            DialogReportReason dialogReportReason = new DialogReportReason(mContext);
                            dialogReportReason.setOnClickConfirmListener(new DialogReportReason.OnClickConfirmListener() {
                                @Override
                                public void onClickConfirm(String contents) {
                                    callReportTimelineAPI(mList.get(position).get_id(), contents, view);
                                }
                            });
                            dialogReportReason.show();
                            break;
                        case 3:
                            callReportUserAPI(mList.get(position).getUserId(), view);
                            break;
                        default:
                            break;
                    }
                }
            });
            dialogMoreList.show();
        }
    }

    /**
     * position is -1 when the holder's adapter position was 0 or unresolved; only the lower bound
     * is checked here.
     */
    @Override
    public void onItemUnreportClick(int position, View view) {
        if (position > -1) {
            callUnreportTimelineAPI(mList.get(position).get_id(), view);
        }
    }

    /**
     * Sends the toggle request; the row changes only after callGetTimelineAPI brings back the
     * updated post.
     */
    @Override
    public void onItemLikeClick(int position) {
        if (position >= 0 && mList.size() > position) {
            callLikeUnlikeTimelineAPI(mList.get(position).get_id(), position);
        }
    }

    /**
     * Passes the post's likes list to ActivityLikes as an extra.
     */
    @Override
    public void onItemLikeCountClick(int position) {
        if (position >= 0 && mList.size() > position) {
            Intent intent = new Intent(mContext, ActivityLikes.class);
            intent.putExtra("likes", mList.get(position).getLikes());
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onBannerItemClick(int position) {
        // The banner row's page picks the ad, wrapped around the ad count as when binding. A row
        // without ads, shown empty, opens nothing.
        if (adMaxCount == 0) {
            return;
        }
        // The modulo keeps the ad index within range, so getADInfo returns an ad; for example page
        // 4 with 3 ads picks ad 1.
        ADInfo adInfo = getADInfo(mList.get(position).getPage() % adMaxCount);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getLink()));
        mContext.startActivity(intent);

        String adId = adInfo.getId();
        callCheckADClickedAPI(adId);
    }

    /**
     * Records an ad click in the background: no loading dialog, and both callbacks ignore the
     * outcome.
     */
    private void callCheckADClickedAPI(String adId) {
        CallingApiREST<Void> rest = new CallingApiREST<>(mContext);
        rest.setCallAPI(
                CallingApiREST.getRestAPILogService().checkADClicked(adId, ContainEventsInfo.getInstance().getToken(mContext))
        );
        // Turned off so the ad link opens without a loading dialog over it.
        rest.setNotUseLoadingDialog();
        rest.setOnCallApiRestResultListener(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
        rest.execute();
    }

    /**
     * Runs with CallingApiREST's loading dialog, which both callbacks dismiss along with the more
     * menu.
     */
    private void callDeleteTimelineAPI(String timelineId, final int position) {
        CallingApiREST<Void> rest = new CallingApiREST<>(mContext);
        rest.setCallAPI(
                CallingApiREST.getRestAPILogService().deleteTimeline(timelineId, ContainEventsInfo.getInstance().getToken(mContext))
        );
        rest.setOnCallApiRestResultListener(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                rest.dismissLoadingDialog();
                if (dialogMoreList != null && dialogMoreList.isShowing()) {
                    dialogMoreList.dismiss();
                }

                // Removes the entry at the index captured when the menu opened and rebinds every
                // row; any other code is reported as a server connection error.
                if (response.code() == 200) {
                    mList.remove(position);
                    notifyDataSetChanged();
                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(mContext, mContext.getResources().getString(R.string.alert_server_connect));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                rest.dismissLoadingDialog();
                if (dialogMoreList != null && dialogMoreList.isShowing()) {
                    dialogMoreList.dismiss();
                }
                ContainEventsInfo.getInstance().showAlertDialog(mContext, mContext.getResources().getString(R.string.alert_server_connect));
            }
        });
        rest.execute();
    }

    /**
     * Sends the reason typed in DialogReportReason; on success the post id joins
     * reportedTimelineIds so later binds keep the reported layout.
     */
    private void callReportTimelineAPI(String timelineId, String reason, final View view) {
        CallingApiREST<Void> rest = new CallingApiREST<>(mContext);
        rest.setCallAPI(
                CallingApiREST.getRestAPILogService().reportTimeline(timelineId, ContainEventsInfo.getInstance().getToken(mContext), reason)
        );
        rest.setOnCallApiRestResultListener(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                rest.dismissLoadingDialog();
                if (dialogMoreList != null && dialogMoreList.isShowing()) {
                    dialogMoreList.dismiss();
                }

                // On success the post is kept as reported and the row's own views switch to the
                // reported layout, using the item view passed from the holder.
                if (response.code() == 200) {
                    reportedTimelineIds.add(timelineId);
                    view.findViewById(R.id.timelineItemLayout).setVisibility(View.GONE);
                    view.findViewById(R.id.timelineReportResultItemLayout).setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(mContext, mContext.getResources().getString(R.string.alert_server_connect));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                rest.dismissLoadingDialog();
                if (dialogMoreList != null && dialogMoreList.isShowing()) {
                    dialogMoreList.dismiss();
                }
                ContainEventsInfo.getInstance().showAlertDialog(mContext, mContext.getResources().getString(R.string.alert_server_connect));
            }
        });
        rest.execute();
    }

    /**
     * Reverses callReportTimelineAPI: on success the id leaves reportedTimelineIds and the row's
     * normal layout is shown again.
     */
    private void callUnreportTimelineAPI(String timelineId, final View view) {
        CallingApiREST<Void> rest = new CallingApiREST<>(mContext);
        rest.setCallAPI(
                CallingApiREST.getRestAPILogService().unreportTimeline(timelineId, ContainEventsInfo.getInstance().getToken(mContext))
        );
        rest.setOnCallApiRestResultListener(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                rest.dismissLoadingDialog();
                if (dialogMoreList != null && dialogMoreList.isShowing()) {
                    dialogMoreList.dismiss();
                }

                if (response.code() == 200) {
                    // Removes one occurrence of the id; a post reported twice in a row stays in
                    // the list once.
                    reportedTimelineIds.remove(timelineId);
                    view.findViewById(R.id.timelineItemLayout).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.timelineReportResultItemLayout).setVisibility(View.GONE);
                    notifyDataSetChanged();
                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(mContext, mContext.getResources().getString(R.string.alert_server_connect));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                rest.dismissLoadingDialog();
                if (dialogMoreList != null && dialogMoreList.isShowing()) {
                    dialogMoreList.dismiss();
                }
                ContainEventsInfo.getInstance().showAlertDialog(mContext, mContext.getResources().getString(R.string.alert_server_connect));
            }
        });
        rest.execute();
    }

    /**
     * On success every entry by that user is dropped from the list, not just the post whose menu
     * was used.
     */
    private void callReportUserAPI(final String userId, View view) {
        CallingApiREST<Void> rest = new CallingApiREST<>(mContext);
        rest.setCallAPI(
                CallingApiREST.getRestAPILogService().reportUser(userId, ContainEventsInfo.getInstance().getToken(mContext))
        );
        rest.setOnCallApiRestResultListener(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                rest.dismissLoadingDialog();
                if (dialogMoreList != null && dialogMoreList.isShowing()) {
                    dialogMoreList.dismiss();
                }

                if (response.code() == 200) {
                    // Removing through the iterator while walking the list avoids the
                    // ConcurrentModificationException that removing from mList inside a for-each
                    // loop would raise.
                    Iterator<TimelineInfo> iterator = mList.iterator();
                    while(iterator.hasNext()) {
                        if (iterator.next().getUserId().equals(userId)) {
                            iterator.remove();
                        }
                    }

                    notifyDataSetChanged();
                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(mContext, mContext.getResources().getString(R.string.alert_server_connect));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                rest.dismissLoadingDialog();
                if (dialogMoreList != null && dialogMoreList.isShowing()) {
                    dialogMoreList.dismiss();
                }
                ContainEventsInfo.getInstance().showAlertDialog(mContext, mContext.getResources().getString(R.string.alert_server_connect));
            }
        });
        rest.execute();
    }

    /**
     * Runs without a loading dialog and reads the token from SharedPreferences through getToken.
     */
    private void callLikeUnlikeTimelineAPI(final String timelineId, final int position) {
        CallingApiREST<Void> rest = new CallingApiREST<>(mContext);
        rest.setCallAPI(
                CallingApiREST.getRestAPILogService().likeUnlikeTimeline(timelineId, getToken())
        );
        rest.setNotUseLoadingDialog();
        rest.setOnCallApiRestResultListener(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    // Re-fetches the post by the id stored at that index when the response
                    // arrives, so counts and the like flag come from the server.
                    callGetTimelineAPI(mList.get(position).get_id(), position);
                } else {
                    showAlertServerDialog(mContext.getResources().getString(R.string.alert_server_connect));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                showAlertServerDialog(mContext.getResources().getString(R.string.alert_server_connect));
            }
        });
        rest.execute();
    }

    /**
     * Replaces the entry at the given list index with the server's copy of the post and rebinds
     * every row.
     */
    private void callGetTimelineAPI(String timelineId, final int position) {
        CallingApiREST<TimelineInfo> rest = new CallingApiREST<>(mContext);
        rest.setCallAPI(
                CallingApiREST.getRestAPILogService().getTimeline(timelineId, getToken())
        );
        rest.setNotUseLoadingDialog();
        rest.setOnCallApiRestResultListener(new Callback<TimelineInfo>() {
            @Override
            public void onResponse(Call<TimelineInfo> call, Response<TimelineInfo> response) {
                if (response.code() == 200) {

                    TimelineInfo item = response.body();
                    // The body is stored as returned; the index is the one captured when the like
                    // was clicked.
                    mList.set(position, item);
                    notifyDataSetChanged();
                } else {
                    showAlertServerDialog(mContext.getResources().getString(R.string.alert_server_connect));
                }
            }

            @Override
            public void onFailure(Call<TimelineInfo> call, Throwable t) {
                showAlertServerDialog(mContext.getResources().getString(R.string.alert_server_connect));
            }
        });
        rest.execute();
    }

    /**
     * Reads the "token" value from the app's private preferences file and returns an empty string
     * if none is stored.
     */
    private String getToken() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return sharedPreferences.getString("token", "");
    }

    /**
     * Skips the dialog once the Activity is finishing, since showing a dialog on a finishing
     * Activity's window can fail.
     */
    private void showAlertServerDialog(String message) {
        if (!((Activity) mContext).isFinishing()) {
            DialogContainAlert dialog = new DialogContainAlert(mContext);
            dialog.setContents(message);
            dialog.setConfirmText(mContext.getResources().getString(R.string.confirm));
            dialog.show();
        }
    }

    /**
     * Saves a post's image to the device: onPreExecute and onPostExecute run on the main thread
     * and doInBackground off it.
     */
    private class ImageSaveAsyncTask extends AsyncTask<String, Void, Boolean> {

        private LoadingProgressDialog dialog;

        /**
         * The loading dialog cannot be cancelled, so it stays up until the save result dismisses
         * it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new LoadingProgressDialog(mContext);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Takes only the first parameter, the image URL passed from the more menu.
            String imageUrl = params[0];
            try {
                File imageFile = ImageUtil.createImageFileFromDCIM();
                String imagePath = imageFile.getAbsolutePath();

                URL url = new URL(imageUrl);
                // Downloads and decodes the full image in memory before ImageUtil writes it to a
                // file created under the DCIM folder.
                Bitmap fullImage = BitmapFactory.decodeStream((InputStream) url.getContent());
                ImageUtil.saveImageFile(fullImage, imagePath);

                // The media-scan broadcast asks the system to index the new file so it appears in
                // gallery apps.
                Uri contentUri = Uri.fromFile(imageFile);
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));

                return true;
            } catch (Exception e) {
                Log.d("ImageManager", "Error: " + e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            showSaveResult(aBoolean);
        }

        /**
         * Dismisses the loading dialog and the more menu, then shows the save success or failure
         * message.
         */
        protected void showSaveResult(Boolean isSaved) {
            super.onPostExecute(isSaved);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (dialogMoreList != null && dialogMoreList.isShowing()) {
                dialogMoreList.dismiss();
            }

            String resultMsg = isSaved ? mContext.getResources().getString(R.string.timeline_detail_more_save_success) : mContext.getResources().getString(R.string.timeline_detail_more_save_fail);
            ContainEventsInfo.getInstance().showAlertDialog(mContext, resultMsg);
        }
    }
}

/*
 * Shows a ranking list of user profiles under a header row with optional texts, a background, and
 * a link that opens a dialog on how to earn points. Each row's rank comes from its place in the
 * list, and its points come from the profile's entry for the current event. Rows carry no own
 * sort, so list order decides the ranks. The list passed to the constructor is used directly, and
 * clear and addAll change it in place. Adapter positions are one past list indexes because the
 * header sits at 0.
 */
package com.cytavio.event.iffestival.Module.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Main.Dialog.DialogHowtoSavingPoint;
import com.cytavio.event.iffestival.Module.Interface.CommonItemClickListener;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.UserProfileInfo;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.ImageUtil;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "Convert2Lambda"})
public class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CommonItemClickListener {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    private String headStr = "";
    private String bodyStr = "";
    private String bgImgUrl = "";

    private Context mContext;
    // The caller's own list object; clear and addAll change it for the caller too. Neither method
    // notifies, so the caller must refresh.
    private ArrayList<UserProfileInfo> mList;

    public RankingAdapter(Context context, ArrayList<UserProfileInfo> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void clear() {
        mList.clear();
    }

    public void addAll(ArrayList<UserProfileInfo> result) {
        mList.addAll(result);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ranking_header_view, viewGroup, false);
            return new RankingHeaderViewHolder(view);
        }

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_ranking, viewGroup, false);
            return new CustomViewHolder(view, mContext, RankingAdapter.this);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RankingHeaderViewHolder) {
            ((RankingHeaderViewHolder) holder).rankingHowToPointTxtView.setCompoundDrawablesWithIntrinsicBounds(ChangeEventTheme.getInstance().changeImageColor(mContext, R.drawable.information_icon), null, null, null);

            ((RankingHeaderViewHolder) holder).rankingHowToPointTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DialogHowtoSavingPoint(mContext).show();
                }
            });

            // The header block is shown when at least one of the two texts is non-empty. Otherwise
            // the whole layout is hidden.
            if (((headStr != null && !"".equals(headStr)) || (bodyStr != null && !"".equals(bodyStr)))) {
                // shown again in case an earlier bind, before the texts were set, hid them
                ((RankingHeaderViewHolder) holder).headerLayoutView.setVisibility(View.VISIBLE);
                if (headStr != null && !"".equals(headStr)) {
                    ((RankingHeaderViewHolder) holder).headerHeadTxtView.setVisibility(View.VISIBLE);
                    ((RankingHeaderViewHolder) holder).headerHeadTxtView.setText(headStr);
                } else {
                    ((RankingHeaderViewHolder) holder).headerHeadTxtView.setVisibility(View.GONE);
                }

                if (bodyStr != null && !"".equals(bodyStr)) {
                    ((RankingHeaderViewHolder) holder).headerBodyTxtView.setVisibility(View.VISIBLE);
                    ((RankingHeaderViewHolder) holder).headerBodyTxtView.setText(bodyStr);
                } else {
                    ((RankingHeaderViewHolder) holder).headerBodyTxtView.setVisibility(View.GONE);
                }

                ((RankingHeaderViewHolder) holder).headerFrontView.measure(0, 0);

                // With a background URL, the image is loaded at screen width by header height and
                // centre-cropped. Without one, the header gets the theme background colour.
                if (!"".equals(bgImgUrl)) {
                    Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);

                    int width = point.x;

                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.override(width, ((RankingHeaderViewHolder) holder).headerFrontView.getMeasuredHeight());
                    requestOptions.centerCrop();

                    GlideApp.with(mContext).setDefaultRequestOptions(requestOptions).load(bgImgUrl).into(((RankingHeaderViewHolder) holder).headerBackgroundImgView);
                } else {
                    ((RankingHeaderViewHolder) holder).headerLayoutView.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(mContext)));
                }

                ((RankingHeaderViewHolder) holder).headerHeadTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(mContext)));
                ((RankingHeaderViewHolder) holder).headerBodyTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(mContext)));
            } else {
                ((RankingHeaderViewHolder) holder).headerLayoutView.setVisibility(View.GONE);
            }
        } else if (holder instanceof CustomViewHolder) {
            // Position 0 is the header, so list items are shifted by one
            position -= 1;

            UserProfileInfo data;

            // Positions outside the list leave data null, and the row is then left as it was.
            if (position >= 0 && mList.size() > position) {
                data = mList.get(position);
            } else {
                data = null;
            }

            if (data != null) {
                if (data.getName() != null) {
                    ((CustomViewHolder) holder).rankingItemNameTxtView.setText(data.getName());
                }

                if (data.getName() != null) {
                    String points = null;

                    // Takes the point value from the first entry whose event id equals the current
                    // event id. Other events' points are ignored.
                    for (int i = 0; i < data.getList().size(); i++) {
                        if (data.getList().get(i).getEventId().equals(ContainEventsInfo.getInstance().getEventID(mContext))) {
                            points = data.getList().get(i).getPoint();
                            break;
                        }
                    }

                    // With no entry for this event, or an empty value, the row shows 0 points.
                    if (points == null || "".equals(points)) {
                        points = "0";
                    }

                    // Ranks are 1-based list positions: the first row below the header, index 0,
                    // is rank 1.
                    int addedPosition = position + 1;
                    // Singular for 0 and 1, plural above, giving "0 point", "1 point" and "5
                    // points". The value must be a decimal integer string, or Integer.valueOf
                    // throws NumberFormatException.
                    if (Integer.valueOf(points) > 1) {
                        ((CustomViewHolder) holder).rankingItemCompanyTxtView.setText(points + " points");
                    } else {
                        ((CustomViewHolder) holder).rankingItemCompanyTxtView.setText(points + " point");
                    }

                    String rank = "-";
                    // Users with zero points get "-" centred instead of a rank. The check reads
                    // the text just set, so it relies on the exact "0 point" wording above.
                    if (!"0 point".equals(((CustomViewHolder) holder).rankingItemCompanyTxtView.getText().toString())) {
                        if ("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(mContext))) {
                            // English ordinal suffixes, with 11, 12 and 13 kept out of st, nd and
                            // rd. For example, 22 gives "22nd" (22 % 10 is 2 and 22 % 100 is 22),
                            // while 12 falls through to the resource suffix because 12 % 100 is
                            // 12.
                            if (addedPosition % 10 == 1 && addedPosition % 100 != 11) {
                                rank = addedPosition + "st";
                            } else if (addedPosition % 10 == 2 && addedPosition % 100 != 12) {
                                rank = addedPosition + "nd";
                            } else if (addedPosition % 10 == 3 && addedPosition % 100 != 13) {
                                rank = addedPosition + "rd";
                            } else {
                                rank = addedPosition + mContext.getResources().getString(R.string.ranking_my_rank_text);
                            }
                        } else {
                            // Any other language uses the resource suffix for every rank.
                            rank = addedPosition + mContext.getResources().getString(R.string.ranking_my_rank_text);
                        }

                        ((CustomViewHolder) holder).rankingItemRankTxtView.setGravity(Gravity.RIGHT);
                    } else {
                        ((CustomViewHolder) holder).rankingItemRankTxtView.setGravity(Gravity.CENTER);
                    }
                    ((CustomViewHolder) holder).rankingItemRankTxtView.setText(rank);
                }

                // Profile image is loaded at 60 dp, cut to a circle. If loading fails, the
                // theme-tinted default icon is shown.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.error(ChangeEventTheme.getInstance().changeImageColor(mContext, R.drawable.profile_middle_icon));
                requestOptions.override(ImageUtil.getDPSize(mContext, 60), ImageUtil.getDPSize(mContext, 60));
                requestOptions.circleCrop();

                GlideApp.with(mContext).setDefaultRequestOptions(requestOptions).load(data.getProfile()).into(((CustomViewHolder) holder).rankingItemProfileImgView);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows it.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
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

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public void onItemClick(int position) {

    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView rankingItemRankTxtView;
        private ImageView rankingItemProfileImgView;
        private TextView rankingItemNameTxtView;
        private TextView rankingItemCompanyTxtView;

        public CustomViewHolder(View itemView, final Context context, final CommonItemClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Subtracting one turns the adapter position into a list index, because the
                    // header occupies position 0.
                    listener.onItemClick(getAdapterPosition() - 1);
                }
            });

            rankingItemRankTxtView = itemView.findViewById(R.id.rankingItemRankTxtView);
            rankingItemProfileImgView = itemView.findViewById(R.id.rankingItemProfileImgView);
            rankingItemNameTxtView = itemView.findViewById(R.id.rankingItemNameTxtView);
            rankingItemCompanyTxtView = itemView.findViewById(R.id.rankingItemCompanyTxtView);
        }
    }

    @SuppressWarnings("unused")
    public static class RankingHeaderViewHolder extends RecyclerView.ViewHolder {
        private View headerLayoutView;
        private View headerFrontView;
        private TextView headerHeadTxtView;
        private TextView headerBodyTxtView;
        private ImageView headerBackgroundImgView;
        private TextView rankingHowToPointTxtView;

        public RankingHeaderViewHolder(View itemView) {
            super(itemView);

            headerLayoutView = itemView.findViewById(R.id.headerLayoutView);
            headerFrontView = itemView.findViewById(R.id.headerFrontView);
            headerHeadTxtView = itemView.findViewById(R.id.headerHeadTxtView);
            headerBodyTxtView = itemView.findViewById(R.id.headerBodyTxtView);
            headerBackgroundImgView = itemView.findViewById(R.id.headerBackgroundImgView);
            rankingHowToPointTxtView = itemView.findViewById(R.id.rankingHowToPointTxtView);
        }
    }
}

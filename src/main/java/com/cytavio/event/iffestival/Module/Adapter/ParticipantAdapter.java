/*
 * Shows a participant list under a header row that carries optional heading and body texts, a
 * background image or theme colour, and a search field. Rows come from mList, which points at one
 * of three lists: every participant (allList), the current search hits (searchResultList) or a
 * one-entry placeholder (emptyList). Typing in the search field swaps mList and calls
 * notifyDataSetChanged, which rebinds the header as well as the rows. Adapter positions are one
 * past list indexes because the header sits at 0, so binding and clicks both subtract one. Tapping
 * a row opens the participant detail screen with that participant's id.
 */
package com.cytavio.event.iffestival.Module.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
import com.cytavio.event.iffestival.Module.Activity.ActivityParticipantDetail;
import com.cytavio.event.iffestival.Module.Fragment.FragmentParticipant;
import com.cytavio.event.iffestival.Module.Interface.CommonItemClickListener;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.ParticipantInfo;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.ImageUtil;
import com.cytavio.event.iffestival.Util.NoItemViewHolder;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class ParticipantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CommonItemClickListener {

    /**
     * Row types returned by getItemViewType; the header is always at adapter position 0.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_NONE_ITEM = 0;

    private String headStr = "";
    private String bodyStr = "";
    private String bgImgUrl = "";

    private Context mContext;
    private FragmentParticipant fragmentParticipant;

    /**
     * Full data set from the last addAll; searches filter this list and never change it.
     */
    private ArrayList<ParticipantInfo> allList;
    private ArrayList<ParticipantInfo> searchResultList;
    private ArrayList<ParticipantInfo> emptyList;
    /**
     * The list the rows currently show. It is a reference to allList, searchResultList or
     * emptyList, never a copy, so later changes to that list appear on the next notify.
     */
    private ArrayList<ParticipantInfo> mList;

    public ParticipantAdapter(Context context, FragmentParticipant fragmentParticipant) {
        this.mContext = context;
        this.fragmentParticipant = fragmentParticipant;

        allList = new ArrayList<>();
        searchResultList = new ArrayList<>();

        // One blank entry, so that with nothing to show there is still one row below the header
        // for the no-content view.
        emptyList = new ArrayList<>();
        emptyList.add(new ParticipantInfo());
        mList = emptyList;
    }

    /**
     * Replaces the full list and shows it, dropping any search result. It does not notify, so the
     * caller must refresh. With an empty result only the header row remains, because mList then
     * has size 0.
     */
    public void addAll(ArrayList<ParticipantInfo> result) {
        allList.clear();
        allList.addAll(result);

        mList = allList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Each of the three row types gets its own layout and holder, and the item holder gets
        // this adapter as its click listener.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_participant_header_view, viewGroup, false);
            return new ParticipantHeaderViewHolder(view);
        }

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_participant, viewGroup, false);
            return new CustomViewHolder(view, mContext, ParticipantAdapter.this);
        }

        if (viewType == TYPE_NONE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_no_content_view, viewGroup, false);
            return new NoItemViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ParticipantHeaderViewHolder) {
            // The header block is shown when at least one of the two texts is non-empty, and a
            // missing one is hidden on its own. The search wiring further down runs in either
            // case.
            if (((headStr != null && !"".equals(headStr)) || (bodyStr != null && !"".equals(bodyStr)))) {
                if (headStr != null && !"".equals(headStr)) {
                    ((ParticipantHeaderViewHolder) holder).headerHeadTxtView.setText(headStr);
                } else {
                    ((ParticipantHeaderViewHolder) holder).headerHeadTxtView.setVisibility(View.GONE);
                }

                if (bodyStr != null && !"".equals(bodyStr)) {
                    ((ParticipantHeaderViewHolder) holder).headerBodyTxtView.setText(bodyStr);
                } else {
                    ((ParticipantHeaderViewHolder) holder).headerBodyTxtView.setVisibility(View.GONE);
                }

                ((ParticipantHeaderViewHolder) holder).headerFrontView.measure(0, 0);

                // With a background URL, the image is loaded at screen width by header height and
                // centre-cropped to fill it. Without one, the header gets the theme's solid
                // background colour.
                if (!"".equals(bgImgUrl)) {
                    Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);

                    int width = point.x;

                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.override(width, ((ParticipantHeaderViewHolder) holder).headerFrontView.getMeasuredHeight());
                    requestOptions.centerCrop();

                    GlideApp.with(mContext).setDefaultRequestOptions(requestOptions).load(bgImgUrl).into(((ParticipantHeaderViewHolder) holder).headerBackgroundImgView);
                } else {
                    ((ParticipantHeaderViewHolder) holder).headerLayoutView.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(mContext)));
                }

                ((ParticipantHeaderViewHolder) holder).headerHeadTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(mContext)));
                ((ParticipantHeaderViewHolder) holder).headerBodyTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(mContext)));
            } else {
                ((ParticipantHeaderViewHolder) holder).headerLayoutView.setVisibility(View.GONE);
            }

            // The header is bound again on each refresh: the watcher of the last bind goes first.
            ((ParticipantHeaderViewHolder) holder).participantSearchEditView.removeTextChangedListener(((ParticipantHeaderViewHolder) holder).searchWatcher);
            ((ParticipantHeaderViewHolder) holder).searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String keyword = editable.toString();

                    // An empty keyword restores the full list, or the placeholder if there is no
                    // data, and shows the search icon again.
                    if ("".equals(keyword)) {
                        ((ParticipantHeaderViewHolder) holder).participantSearchIconTxtView.setVisibility(View.VISIBLE);
                        if (allList.isEmpty()) {
                            mList = emptyList;
                        } else {
                            mList = allList;
                        }
                        notifyDataSetChanged();
                    } else {
                        ((ParticipantHeaderViewHolder) holder).participantSearchIconTxtView.setVisibility(View.GONE);

                        searchResultList.clear();

                        // Matching is a case-insensitive substring test on the name. For example,
                        // keyword "an" matches "Anna" because "ANNA" contains "AN".
                        for (ParticipantInfo info : allList) {
                            if (info.getName().toUpperCase().contains(keyword.toUpperCase())) {
                                searchResultList.add(info);
                            }
                        }

                        // With no hits, mList points at the placeholder, so getItemViewType turns
                        // the row under the header into the no-content view.
                        if (searchResultList.isEmpty()) {
                            mList = emptyList;
                        } else {
                            mList = searchResultList;
                        }
                        notifyDataSetChanged();
                    }
                }
            };
            ((ParticipantHeaderViewHolder) holder).participantSearchEditView.addTextChangedListener(((ParticipantHeaderViewHolder) holder).searchWatcher);

            ((ParticipantHeaderViewHolder) holder).participantSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                    // Only the search action is consumed, by hiding the keyboard. Other actions
                    // return false and keep their default handling. mContext must be an
                    // ActivityMain here.
                    if (action == EditorInfo.IME_ACTION_SEARCH) {
                        ((ActivityMain) mContext).hideKeyboard();
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // Gives the fragment a callback that empties the search field. Setting the text to ""
            // fires the watcher above with an empty keyword, which restores the full list.
            fragmentParticipant.setOnClearSearchEditTextListener(new FragmentParticipant.OnClearSearchEditTextListener() {
                @Override
                public void clearSearchEditText() {
                    ((ParticipantHeaderViewHolder) holder).participantSearchEditView.setText("");
                }
            });
        } else if (holder instanceof CustomViewHolder) {
            // Position 0 is the header, so list items are shifted by one
            position -= 1;

            // No bounds check here: mList must hold an entry for every item row.
            // A row view may be reused from another participant, so a missing value empties it.
            if (mList.get(position).getName() != null) {
                ((CustomViewHolder) holder).participantNameTxtView.setText(mList.get(position).getName());
            } else {
                ((CustomViewHolder) holder).participantNameTxtView.setText("");
            }

            // The email is shown in the row's second text view.
            if (mList.get(position).getEmail() != null) {
                ((CustomViewHolder) holder).participantCompanyTxtView.setText(mList.get(position).getEmail());
            } else {
                ((CustomViewHolder) holder).participantCompanyTxtView.setText("");
            }

            RequestOptions requestOptions = new RequestOptions();
            requestOptions.error(ChangeEventTheme.getInstance().changeImageColor(mContext, R.drawable.profile_middle_icon));
            requestOptions.override(ImageUtil.getDPSize(mContext, 50), ImageUtil.getDPSize(mContext, 50));

            // Profile image is loaded at 50 dp square. If loading fails, the theme-tinted default
            // profile icon is shown instead.
            GlideApp.with(mContext).setDefaultRequestOptions(requestOptions).load(mList.get(position).getProfile()).into(((CustomViewHolder) holder).participantProfileImgView);
        } else if (holder instanceof NoItemViewHolder) {
            ((NoItemViewHolder) holder).getHeaderBackgroundImgView().setImageDrawable(mContext.getResources().getDrawable(R.drawable.participant_no_item));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }

        // When the first entry's name is null, every non-header row is typed as the no-content
        // view. A blank entry such as the one in emptyList is told apart from real data this way.
        if (mList.get(0).getName() == null) {
            return TYPE_NONE_ITEM;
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

    @Override
    public int getItemCount() {
        // One extra row for the header. With the placeholder list this gives 2 rows: the header
        // and the no-content view.
        return mList.size() + 1;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(mContext, ActivityParticipantDetail.class);
        intent.putExtra("userProfileId", mList.get(position).getId());
        mContext.startActivity(intent);
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView participantProfileImgView;
        private TextView participantNameTxtView;
        private TextView participantCompanyTxtView;

        public CustomViewHolder(View itemView, final Context context, final CommonItemClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Subtracting one turns the adapter position into an mList index, because the
                    // header occupies position 0.
                    listener.onItemClick(getAdapterPosition() - 1);
                }
            });

            participantProfileImgView = itemView.findViewById(R.id.participantProfileImgView);
            participantNameTxtView = itemView.findViewById(R.id.participantNameTxtView);
            participantCompanyTxtView = itemView.findViewById(R.id.participantCompanyTxtView);
        }
    }

    @SuppressWarnings("unused")
    public static class ParticipantHeaderViewHolder extends RecyclerView.ViewHolder {
        private View headerLayoutView;
        private View headerFrontView;
        private TextView headerHeadTxtView;
        private TextView headerBodyTxtView;
        private ImageView headerBackgroundImgView;
        private EditText participantSearchEditView;
        private TextView participantSearchIconTxtView;
        /**
         * The watcher added by the last bind is kept here so the next bind can remove it before
         * adding a new one.
         */
        private TextWatcher searchWatcher;

        public ParticipantHeaderViewHolder(View itemView) {
            super(itemView);

            headerLayoutView = itemView.findViewById(R.id.headerLayoutView);
            headerFrontView = itemView.findViewById(R.id.headerFrontView);
            headerHeadTxtView = itemView.findViewById(R.id.headerHeadTxtView);
            headerBodyTxtView = itemView.findViewById(R.id.headerBodyTxtView);
            headerBackgroundImgView = itemView.findViewById(R.id.headerBackgroundImgView);
            participantSearchEditView = itemView.findViewById(R.id.participantSearchEditView);
            participantSearchIconTxtView = itemView.findViewById(R.id.participantSearchIconTxtView);
        }
    }
}

/*
 * Backs a RecyclerView that shows a search-and-filter header at position 0, then one row per info
 * entry, or a single no-content row when nothing is left to show. The entries from addAll are
 * narrowed in stages. setFilterString keeps entries carrying any selected tag. The My tab keeps
 * favourites only. A non-empty search text keeps entries whose name contains it, ignoring case.
 * The surviving list becomes mList, which the count, view types and binds all read. Typing, the
 * search key, a tab switch, a new tag selection or a favourite confirmed by the server each rerun
 * the same stages from filteredAllList and then call notifyDataSetChanged. Row taps open the
 * detail screen, and the filter label opens the filter screen for a result.
 */
package com.cytavio.event.iffestival.Module.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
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
import com.cytavio.event.iffestival.Module.Activity.ActivityInfoListDetail;
import com.cytavio.event.iffestival.Module.Activity.ActivityInfoListFilter;
import com.cytavio.event.iffestival.Module.Fragment.FragmentInfoList;
import com.cytavio.event.iffestival.Module.Interface.CommonItemClickListener;
import com.cytavio.event.iffestival.Module.Interface.FilterIconClickListener;
import com.cytavio.event.iffestival.Module.Model.ScheduleFilterInfo;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.InfoListInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.NoItemViewHolder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own row-click and filter-click listener: each holder is given this adapter and
 * calls back into onItemClick or OnClickFilterIcon.
 */
public class InfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CommonItemClickListener, FilterIconClickListener {

    /**
     * View types from getItemViewType; onCreateViewHolder inflates a different layout for each and
     * returns null for any other value.
     */
    private static final int TYPE_NONE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * The header strings start empty, so until the setters run the header block is hidden.
     * searchText holds the text last seen by the search watcher and decides whether each recompute
     * applies the name search.
     */
    private String headStr = "", bodyStr = "", bgImgUrl = "", searchText = "";
    /**
     * isAllList picks the All tab (true) or the favourites-only My tab. isFiltered only drives the
     * tint of the filter icon. isEvaluation is passed on to the detail screen.
     */
    private boolean isAllList = true, isFiltered = false, isEvaluation = true;
    /**
     * Request code for the filter screen; an int field, so it stays 0 unless setMenuNum is called.
     */
    private int menuNum;
    private Context mContext;
    private FragmentInfoList fragmentInfoList;

    /**
     * allList holds every entry from addAll, and the other lists are built from it and share the
     * same entry objects, so a favourite flag flipped through one list is seen in all. mList
     * points at one of these lists and is what the adapter displays. emptyList holds one blank
     * entry and is used whenever a stage leaves nothing.
     */
    private ArrayList<InfoListInfo> allList, myList, searchResultList, emptyList, mList;
    /**
     * Filter choices handed as they are to the filter screen.
     */
    private ArrayList<ScheduleFilterInfo> filterInfoList;
    /**
     * Last tag selection given to setFilterString; may be null.
     */
    private ArrayList<String> filterString;
    /**
     * allList narrowed by the current tag selection; every recompute starts from this list.
     */
    private ArrayList<InfoListInfo> filteredAllList;

    /**
     * Starts with mList on emptyList, so before data arrives the adapter reports two positions:
     * the header and one row for the blank entry.
     */
    public InfoListAdapter(Context ctx, final FragmentInfoList ftrInfoList) {
        mContext = ctx;
        fragmentInfoList = ftrInfoList;
        allList = new ArrayList<>();
        myList = new ArrayList<>();
        searchResultList = new ArrayList<>();
        emptyList = new ArrayList<>();
        // The single blank entry is the first entry of mList whenever emptyList is shown, and
        // getItemViewType inspects that first entry.
        emptyList.add(new InfoListInfo());
        filterInfoList = new ArrayList<>();
        filteredAllList = new ArrayList<>();
        mList = emptyList;
    }

    /**
     * Copies the entries and resets the tag narrowing to all of them, but calls no
     * notifyDataSetChanged, so the caller must refresh the view. mList then shows allList
     * directly, regardless of the current tab or search text, until the next recompute. isFiltered
     * and filterString keep their values.
     */
    public void addAll(ArrayList<InfoListInfo> list) {
        allList.clear();
        allList.addAll(list);
        mList = allList;
        filteredAllList.clear();
        filteredAllList.addAll(allList);
    }

    /**
     * Copies the choices rather than keeping the caller's list, so later changes to that list are
     * not seen here.
     */
    public void addFilter(ArrayList<ScheduleFilterInfo> list) {
        filterInfoList.clear();
        filterInfoList.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info_list_header_view, parent, false);
            return new InfoListHeaderViewHolder(view, this);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_participant, parent, false);
            return new CustomViewHolder(view, mContext, this);
        } else if (viewType == TYPE_NONE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_content_view, parent, false);
            return new NoItemViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Position 0 always binds the header, and every search, tab and clear-text listener is set
        // up again on each header bind.
        if (holder instanceof InfoListHeaderViewHolder) {
            // If both texts are null or empty, the whole header block is hidden. If only one is
            // missing, only that text view is hidden.
            if ((headStr == null || "".equals(headStr)) && (bodyStr == null || "".equals(bodyStr))) {
                ((InfoListHeaderViewHolder) holder).headerLayoutView.setVisibility(View.GONE);
            } else {
                if (headStr != null && !"".equals(headStr)) {
                    ((InfoListHeaderViewHolder) holder).headerHeadTxtView.setText(headStr);
                } else
                    ((InfoListHeaderViewHolder) holder).headerHeadTxtView.setVisibility(View.GONE);

                if (bodyStr != null && !"".equals(bodyStr)) {
                    ((InfoListHeaderViewHolder) holder).headerBodyTxtView.setText(bodyStr);
                } else
                    ((InfoListHeaderViewHolder) holder).headerBodyTxtView.setVisibility(View.GONE);

                ((InfoListHeaderViewHolder) holder).headerFrontView.measure(0, 0);
                // headerFrontView was just measured with specs of 0, which is
                // MeasureSpec.UNSPECIFIED, so it has a natural height before layout. The
                // background image is then loaded at screen width by that height and cropped from
                // the centre. The cast needs mContext to be an Activity. An empty URL gives the
                // theme background colour instead.
                if (!"".equals(bgImgUrl)) {
                    Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.override(width, ((InfoListHeaderViewHolder) holder).headerFrontView.getMeasuredHeight());
                    requestOptions.centerCrop();
                    GlideApp.with(mContext)
                            .setDefaultRequestOptions(requestOptions)
                            .load(bgImgUrl)
                            .into(((InfoListHeaderViewHolder) holder).headerBackgroundImgView);
                } else
                    ((InfoListHeaderViewHolder) holder).headerLayoutView.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(mContext)));
                ((InfoListHeaderViewHolder) holder).headerHeadTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(mContext)));
                ((InfoListHeaderViewHolder) holder).headerBodyTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(mContext)));
            }

            // The header is bound again on each refresh: the watcher of the last bind goes first.
            ((InfoListHeaderViewHolder) holder).infoListSearchEditView.removeTextChangedListener(((InfoListHeaderViewHolder) holder).searchWatcher);
            ((InfoListHeaderViewHolder) holder).searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit, including the setText("") done through the fragment's
                    // clear listener, so clearing the box brings back the unsearched list.
                    searchText = s.toString();
                    // Empty text shows the search icon again. mList becomes the tag-narrowed list
                    // for the current tab, or emptyList when the tag narrowing left nothing.
                    if ("".equals(searchText)) {
                        ((InfoListHeaderViewHolder) holder).infoListSearchIconTxtView.setVisibility(View.VISIBLE);
                        if (filteredAllList.isEmpty())
                            mList = emptyList;
                        else {
                            if (isAllList)
                                mList = filteredAllList;
                            else {
                                // In the My tab, myList is rebuilt from filteredAllList with
                                // favourites only. The contains check skips an entry that is
                                // already present.
                                myList.clear();
                                for (InfoListInfo tempInfo : filteredAllList) {
                                    if (tempInfo.isMyFavorite() && !myList.contains(tempInfo))
                                        myList.add(tempInfo);
                                }
                                mList = myList;
                            }
                        }
                    } else {
                        ((InfoListHeaderViewHolder) holder).infoListSearchIconTxtView.setVisibility(View.GONE);
                        // The search runs over the current tab's list. For example, text "an"
                        // against the names "Anna" and "Bob" keeps only Anna, because both sides
                        // are upper-cased before contains.
                        searchResultList.clear();
                        ArrayList<InfoListInfo> tempList;
                        if (isAllList)
                            tempList = filteredAllList;
                        else {
                            myList.clear();
                            for (InfoListInfo tempInfo : filteredAllList) {
                                if (tempInfo.isMyFavorite() && !myList.contains(tempInfo))
                                    myList.add(tempInfo);
                            }
                            tempList = myList;
                        }
                        for (InfoListInfo info : tempList) {
                            String infoName = info.getName();
                            if (infoName.toUpperCase().contains(searchText.toUpperCase()))
                                searchResultList.add(info);
                        }

                        // With no match, mList falls back to emptyList, so a no-content row shows
                        // under the header.
                        if (searchResultList.isEmpty())
                            mList = emptyList;
                        else
                            mList = searchResultList;
                    }
                    // Refreshes every position, header included, so this bind code runs again and
                    // the current tab styling is reapplied.
                    notifyDataSetChanged();
                }
            };
            ((InfoListHeaderViewHolder) holder).infoListSearchEditView.addTextChangedListener(((InfoListHeaderViewHolder) holder).searchWatcher);

            ((InfoListHeaderViewHolder) holder).infoListSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action is consumed (true is returned); other
                    // actions keep their default handling. It reruns the same recompute as
                    // afterTextChanged and then hides the keyboard, which needs mContext to be an
                    // ActivityMain.
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if ("".equals(searchText)) {
                            ((InfoListHeaderViewHolder) holder).infoListSearchIconTxtView.setVisibility(View.VISIBLE);
                            if (filteredAllList.isEmpty())
                                mList = emptyList;
                            else {
                                if (isAllList)
                                    mList = filteredAllList;
                                else {
                                    myList.clear();
                                    for (InfoListInfo tempInfo : filteredAllList) {
                                        if (tempInfo.isMyFavorite() && !myList.contains(tempInfo))
                                            myList.add(tempInfo);
                                    }
                                    mList = myList;
                                }
                            }
                        } else {
                            ((InfoListHeaderViewHolder) holder).infoListSearchIconTxtView.setVisibility(View.GONE);
                            searchResultList.clear();
                            ArrayList<InfoListInfo> tempList;
                            if (isAllList)
                                tempList = filteredAllList;
                            else {
                                myList.clear();
                                for (InfoListInfo tempInfo : filteredAllList) {
                                    if (tempInfo.isMyFavorite() && !myList.contains(tempInfo))
                                        myList.add(tempInfo);
                                }
                                tempList = myList;
                            }
                            for (InfoListInfo info : tempList) {
                                String infoName = info.getName();
                                if (infoName.toUpperCase().contains(searchText.toUpperCase()))
                                    searchResultList.add(info);
                            }

                            if (searchResultList.isEmpty())
                                mList = emptyList;
                            else
                                mList = searchResultList;
                        }
                        notifyDataSetChanged();
                        ((ActivityMain) mContext).hideKeyboard();
                        handled = true;
                    }
                    return handled;
                }
            });

            // Each header bind replaces the fragment's clear listener with one tied to this
            // holder. Its setText("") passes through the text watcher, which restores the list.
            fragmentInfoList.setOnClearSearchEditTextListener(new FragmentInfoList.OnClearSearchEditTextListener() {
                @Override
                public void clearSearchEditText() {
                    ((InfoListHeaderViewHolder) holder).infoListSearchEditView.setText("");
                }
            });

            // The active tab gets the theme's active tint and white text, the other gets the
            // inactive tint and black text. Both tabs tint the same inactive drawables as their
            // base.
            if (isAllList) {
                ((InfoListHeaderViewHolder) holder).infoListAllListTypeTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeActivedTabIconColor(mContext, R.drawable.schedule_all_list_inactive));
                ((InfoListHeaderViewHolder) holder).infoListAllListTypeTxtView.setTextColor(mContext.getResources().getColor(R.color.white));
                ((InfoListHeaderViewHolder) holder).infoListMyListTypeTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(mContext, R.drawable.schedule_my_list_inactive));
                ((InfoListHeaderViewHolder) holder).infoListMyListTypeTxtView.setTextColor(mContext.getResources().getColor(R.color.black));
            } else {
                ((InfoListHeaderViewHolder) holder).infoListAllListTypeTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(mContext, R.drawable.schedule_all_list_inactive));
                ((InfoListHeaderViewHolder) holder).infoListAllListTypeTxtView.setTextColor(mContext.getResources().getColor(R.color.black));
                ((InfoListHeaderViewHolder) holder).infoListMyListTypeTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeActivedTabIconColor(mContext, R.drawable.schedule_my_list_inactive));
                ((InfoListHeaderViewHolder) holder).infoListMyListTypeTxtView.setTextColor(mContext.getResources().getColor(R.color.white));
            }

            ((InfoListHeaderViewHolder) holder).infoListAllListTypeTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a switch from My to All recomputes, and tapping the tab that is already
                    // active does nothing. The flag is set first, so the recompute below takes the
                    // All branch.
                    if (!isAllList) {
                        isAllList = true;
                        if ("".equals(searchText)) {
                            ((InfoListHeaderViewHolder) holder).infoListSearchIconTxtView.setVisibility(View.VISIBLE);
                            if (filteredAllList.isEmpty())
                                mList = emptyList;
                            else {
                                if (isAllList)
                                    mList = filteredAllList;
                                else {
                                    myList.clear();
                                    for (InfoListInfo tempInfo : filteredAllList) {
                                        if (tempInfo.isMyFavorite() && !myList.contains(tempInfo))
                                            myList.add(tempInfo);
                                    }
                                    mList = myList;
                                }
                            }
                        } else {
                            ((InfoListHeaderViewHolder) holder).infoListSearchIconTxtView.setVisibility(View.GONE);
                            searchResultList.clear();
                            ArrayList<InfoListInfo> tempList;
                            if (isAllList)
                                tempList = filteredAllList;
                            else {
                                myList.clear();
                                for (InfoListInfo tempInfo : filteredAllList) {
                                    if (tempInfo.isMyFavorite() && !myList.contains(tempInfo))
                                        myList.add(tempInfo);
                                }
                                tempList = myList;
                            }
                            for (InfoListInfo info : tempList) {
                                String infoName = info.getName();
                                if (infoName.toUpperCase().contains(searchText.toUpperCase()))
                                    searchResultList.add(info);
                            }

                            if (searchResultList.isEmpty())
                                mList = emptyList;
                            else
                                mList = searchResultList;
                        }
                        notifyDataSetChanged();
                    }
                }
            });

            ((InfoListHeaderViewHolder) holder).infoListMyListTypeTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as above for a switch from All to My: with isAllList now false, mList
                    // is rebuilt from the favourites in filteredAllList.
                    if (isAllList) {
                        isAllList = false;
                        if ("".equals(searchText)) {
                            ((InfoListHeaderViewHolder) holder).infoListSearchIconTxtView.setVisibility(View.VISIBLE);
                            if (filteredAllList.isEmpty())
                                mList = emptyList;
                            else {
                                if (isAllList)
                                    mList = filteredAllList;
                                else {
                                    myList.clear();
                                    for (InfoListInfo tempInfo : filteredAllList) {
                                        if (tempInfo.isMyFavorite() && !myList.contains(tempInfo))
                                            myList.add(tempInfo);
                                    }
                                    mList = myList;
                                }
                            }
                        } else {
                            ((InfoListHeaderViewHolder) holder).infoListSearchIconTxtView.setVisibility(View.GONE);
                            searchResultList.clear();
                            ArrayList<InfoListInfo> tempList;
                            if (isAllList)
                                tempList = filteredAllList;
                            else {
                                myList.clear();
                                for (InfoListInfo tempInfo : filteredAllList) {
                                    if (tempInfo.isMyFavorite() && !myList.contains(tempInfo))
                                        myList.add(tempInfo);
                                }
                                tempList = myList;
                            }
                            for (InfoListInfo info : tempList) {
                                String infoName = info.getName();
                                if (infoName.toUpperCase().contains(searchText.toUpperCase()))
                                    searchResultList.add(info);
                            }

                            if (searchResultList.isEmpty())
                                mList = emptyList;
                            else
                                mList = searchResultList;
                        }
                        notifyDataSetChanged();
                    }
                }
            });

            // The filter icon takes the active tint while a non-empty tag selection is in force.
            Drawable filterIcon = isFiltered ? ChangeEventTheme.getInstance().changeActivedTabIconColor(mContext, R.drawable.schedule_filter_icon)
                    : ChangeEventTheme.getInstance().changeInactivedTabIconColor(mContext, R.drawable.schedule_filter_icon);
            ((InfoListHeaderViewHolder) holder).infoListFilterTxtView.setCompoundDrawablesWithIntrinsicBounds(null, null, filterIcon, null);
        } else if (holder instanceof CustomViewHolder) {
            // Item rows sit one position after their index in mList because position 0 is the
            // header; for example, position 3 shows mList.get(2).
            final int itemIndex = position - 1;

            // A row view may be reused from another entry, so a missing value empties it.
            if (mList.get(itemIndex).getName() != null)
                ((CustomViewHolder) holder).participantNameTxtView.setText(mList.get(itemIndex).getName());
            else
                ((CustomViewHolder) holder).participantNameTxtView.setText("");
            // The second text shows the nested info's location, and is blanked when that info or
            // its location is missing.
            if (mList.get(itemIndex).getListItemInfo() != null && mList.get(itemIndex).getListItemInfo().getLocation() != null)
                ((CustomViewHolder) holder).participantCompanyTxtView.setText(mList.get(itemIndex).getListItemInfo().getLocation());
            else
                ((CustomViewHolder) holder).participantCompanyTxtView.setText("");

            ((CustomViewHolder) holder).participantFavoriteTxtView.setVisibility(View.VISIBLE);
            ((CustomViewHolder) holder).participantFavoriteTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap does nothing while offline. itemIndex is fixed at bind time and handed
                    // to callAddMySpeakerAPI along with the entry's id.
                    if (ContainEventsInfo.getInstance().isOnline(mContext))
                        callAddMySpeakerAPI(mList.get(itemIndex).getId(), itemIndex, ((CustomViewHolder) holder).participantFavoriteTxtView);
                }
            });

            // The icon follows the entry's favourite flag, which callAddMySpeakerAPI flips after a
            // successful response.
            if (mList.get(itemIndex).isMyFavorite())
                ((CustomViewHolder) holder).participantFavoriteTxtView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.favorite_icon));
            else
                ((CustomViewHolder) holder).participantFavoriteTxtView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.favorite_icon_empty));

            // If the profile image fails to load, Glide shows a theme-tinted profile icon;
            // centerCrop fills the view either way.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.error(ChangeEventTheme.getInstance().changeImageColor(mContext, R.drawable.profile_middle_icon));
            requestOptions.centerCrop();
            GlideApp.with(mContext)
                    .setDefaultRequestOptions(requestOptions)
                    .load(mList.get(itemIndex).getProfile())
                    .into(((CustomViewHolder) holder).participantProfileImgView);
        } else if (holder instanceof NoItemViewHolder) {
            ((NoItemViewHolder) holder).getHeaderBackgroundImgView().setImageDrawable(mContext.getResources().getDrawable(R.drawable.event_people_no_item));
        }
    }

    /**
     * Every position after the header gets the no-content type when the first entry of mList has a
     * null name, and the item type otherwise. The same test on index 0 decides every such row.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        } else if (mList.get(0).getName() == null) {
            return TYPE_NONE_ITEM;
        }
        return TYPE_ITEM;
    }

    /**
     * Sent to the detail screen with each row tap.
     */
    public void setIsEvaluation(boolean evaluation) {
        isEvaluation = evaluation;
    }

    /**
     * Like the other header setters, this only takes effect the next time the header is bound;
     * nothing is refreshed here.
     */
    public void setHeadStr(String headStr) {
        this.headStr = headStr;
    }

    public void setBodyStr(String bodyStr) {
        this.bodyStr = bodyStr;
    }

    /**
     * An empty string gives the theme background colour instead of an image.
     */
    public void setBgImgUrl(String bgImgUrl) {
        this.bgImgUrl = bgImgUrl;
    }

    /**
     * Narrows allList by tag, then reruns the tab and search stages and refreshes. Null keeps
     * every entry and leaves isFiltered unchanged. An empty list keeps every entry and clears
     * isFiltered.
     */
    public void setFilterString(ArrayList<String> filterStr) {
        filterString = filterStr;
        filteredAllList.clear();

        if (filterString != null) {
            if (filterString.size() > 0) {
                isFiltered = true;
                // An entry is kept if any of its tags equals any selected filter. For example, a
                // selection of [A, B] keeps an entry tagged [B, C] once: break leaves the tag
                // loop, and the contains check stops a second add from the next selected filter.
                // Kept entries stay in allList order.
                for (InfoListInfo tempInfo : allList) {
                    for (String selectedFilter : filterString) {
                        // getFilters is iterated directly, so with a non-empty selection every
                        // entry needs a non-null tag list.
                        for (String tag : tempInfo.getFilters()) {
                            if (tag.equals(selectedFilter) && !filteredAllList.contains(tempInfo)) {
                                filteredAllList.add(tempInfo);
                                break;
                            }
                        }
                    }
                }
            } else {
                isFiltered = false;
                filteredAllList.addAll(allList);
            }
        } else
            filteredAllList.addAll(allList);

        // Same recompute as the header handlers, except that the search icon is left alone because
        // no header holder is at hand here.
        if ("".equals(searchText)) {
            if (filteredAllList.isEmpty())
                mList = emptyList;
            else {
                if (isAllList)
                    mList = filteredAllList;
                else {
                    myList.clear();
                    for (InfoListInfo tempInfo : filteredAllList) {
                        if (tempInfo.isMyFavorite() && !myList.contains(tempInfo))
                            myList.add(tempInfo);
                    }
                    mList = myList;
                }
            }
        } else {
            searchResultList.clear();
            ArrayList<InfoListInfo> tempList;
            if (isAllList)
                tempList = filteredAllList;
            else {
                myList.clear();
                for (InfoListInfo tempInfo : filteredAllList) {
                    if (tempInfo.isMyFavorite() && !myList.contains(tempInfo))
                        myList.add(tempInfo);
                }
                tempList = myList;
            }
            for (InfoListInfo info : tempList) {
                String infoName = info.getName();
                if (infoName.toUpperCase().contains(searchText.toUpperCase()))
                    searchResultList.add(info);
            }

            if (searchResultList.isEmpty())
                mList = emptyList;
            else
                mList = searchResultList;
        }
        // Notifies every time, even when the result is the same list as before.
        notifyDataSetChanged();
    }

    /**
     * Used as the request code when the filter screen is opened.
     */
    public void setMenuNum(int num) {
        menuNum = num;
    }

    @Override
    public int getItemCount() {
        // The extra position is the header. For example, three matching entries give a count of 4,
        // and emptyList gives 2: the header plus one no-content row.
        return mList.size() + 1;
    }

    @Override
    public void onItemClick(int pos) {
        // pos is already the mList index, since the row holder subtracts the header. The detail
        // screen receives the entry's id, that index, the fragment's function type and
        // isEvaluation.
        Intent intent = new Intent(mContext, ActivityInfoListDetail.class);
        intent.putExtra("infoListId", mList.get(pos).getId());
        intent.putExtra("infoListPos", pos);
        intent.putExtra("functionType", fragmentInfoList.getFunctionType());
        intent.putExtra("isEvaluation", isEvaluation);
        mContext.startActivity(intent);
    }

    @Override
    public void OnClickFilterIcon() {
        // Opens the filter screen with the current choices. The cast needs mContext to be an
        // Activity, and menuNum serves as the request code of the result.
        Intent intent = new Intent(mContext, ActivityInfoListFilter.class);
        intent.putExtra("filterList", filterInfoList);
        ((Activity) mContext).startActivityForResult(intent, menuNum);
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Sends the same request with the stored token whether or not the entry is already a
     * favourite. On HTTP 200 the entry's flag is flipped locally and the lists are recomputed, so
     * in the My tab an entry that stops being a favourite drops out. Any other status, or a
     * transport failure, shows the server-connection alert and leaves the flag unchanged.
     * dismissLoadingDialog is called on every outcome.
     */
    public void callAddMySpeakerAPI(String speakerId, final int position, final ImageView favoriteView) {
        final CallingApiREST apiCall = new CallingApiREST(mContext);
        apiCall.setCallAPI(CallingApiREST.getRestAPILogService().addMySpeaker(speakerId, ContainEventsInfo.getInstance().getToken(mContext)));
        apiCall.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    // position indexes mList as it stands when the response arrives.
                    if (mList.get(position).isMyFavorite())
                        mList.get(position).setMyFavorite(false);
                    else
                        mList.get(position).setMyFavorite(true);

                    if ("".equals(searchText)) {
                        if (filteredAllList.isEmpty())
                            mList = emptyList;
                        else {
                            if (isAllList)
                                mList = filteredAllList;
                            else {
                                myList.clear();
                                for (InfoListInfo tempInfo : filteredAllList) {
                                    if (tempInfo.isMyFavorite() && !myList.contains(tempInfo))
                                        myList.add(tempInfo);
                                }
                                mList = myList;
                            }
                        }
                    } else {
                        searchResultList.clear();
                        ArrayList<InfoListInfo> tempList;
                        if (isAllList)
                            tempList = filteredAllList;
                        else {
                            myList.clear();
                            for (InfoListInfo tempInfo : filteredAllList) {
                                if (tempInfo.isMyFavorite() && !myList.contains(tempInfo))
                                    myList.add(tempInfo);
                            }
                            tempList = myList;
                        }
                        for (InfoListInfo info : tempList) {
                            String infoName = info.getName();
                            if (infoName.toUpperCase().contains(searchText.toUpperCase()))
                                searchResultList.add(info);
                        }

                        if (searchResultList.isEmpty())
                            mList = emptyList;
                        else
                            mList = searchResultList;
                    }
                    notifyDataSetChanged();
                } else {
                    ContainEventsInfo.getInstance().showAlertDialog(mContext, mContext.getResources().getString(R.string.alert_server_connect));
                }
                apiCall.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                apiCall.dismissLoadingDialog();
                ContainEventsInfo.getInstance().showAlertDialog(mContext, mContext.getResources().getString(R.string.alert_server_connect));
            }
        });
        // Starts the request; the callback above runs once it completes or fails.
        apiCall.execute();
    }

    /**
     * Row holder. A tap anywhere on the row reports getAdapterPosition() - 1, which is the row's
     * index in mList.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView participantProfileImgView;
        private TextView participantNameTxtView;
        private TextView participantCompanyTxtView;
        private ImageView participantFavoriteTxtView;

        public CustomViewHolder(View v, final Context activity, final CommonItemClickListener listener) {
            super(v);
            // The listener is set once per holder, and the position is read at tap time, so a
            // reused holder reports the entry it currently shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(getAdapterPosition() - 1);
                }
            });
            participantProfileImgView = v.findViewById(R.id.participantProfileImgView);
            participantNameTxtView = v.findViewById(R.id.participantNameTxtView);
            participantCompanyTxtView = v.findViewById(R.id.participantCompanyTxtView);
            participantFavoriteTxtView = v.findViewById(R.id.participantFavoriteTxtView);
        }
    }

    /**
     * Header holder that looks up its views once. The filter label's click is wired here once per
     * holder and goes to OnClickFilterIcon, while the search, tab and clear listeners are set on
     * every bind.
     */
    public static class InfoListHeaderViewHolder extends RecyclerView.ViewHolder {
        private View headerLayoutView, headerFrontView;
        private ImageView headerBackgroundImgView;
        private EditText infoListSearchEditView;
        /**
         * Holds the watcher added by the last bind, so the next bind can remove it from the search
         * box.
         */
        private TextWatcher searchWatcher;
        private TextView headerHeadTxtView, headerBodyTxtView, infoListSearchIconTxtView,
                infoListAllListTypeTxtView, infoListMyListTypeTxtView, infoListFilterTxtView;

        public InfoListHeaderViewHolder(View view, final FilterIconClickListener listener) {
            super(view);
            headerLayoutView = view.findViewById(R.id.headerLayoutView);
            headerFrontView = view.findViewById(R.id.headerFrontView);
            headerHeadTxtView = view.findViewById(R.id.headerHeadTxtView);
            headerBodyTxtView = view.findViewById(R.id.headerBodyTxtView);
            headerBackgroundImgView = view.findViewById(R.id.headerBackgroundImgView);
            infoListSearchEditView = view.findViewById(R.id.infoListSearchEditView);
            infoListSearchIconTxtView = view.findViewById(R.id.infoListSearchIconTxtView);
            infoListAllListTypeTxtView = view.findViewById(R.id.infoListAllListTypeTxtView);
            infoListMyListTypeTxtView = view.findViewById(R.id.infoListMyListTypeTxtView);
            infoListFilterTxtView = view.findViewById(R.id.infoListFilterTxtView);
            infoListFilterTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnClickFilterIcon();
                }
            });
        }
    }
}

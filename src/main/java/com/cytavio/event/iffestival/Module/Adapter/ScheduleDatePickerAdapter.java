/*
 * Feeds a ViewPager with one page per date string, plus one dummy page at each end. Each page is a
 * third of the pager's width, so the first and last real dates can sit between a dummy and the
 * next date. Pager positions map to list indices by subtracting sidePreviewCount. For example, 5
 * dates give 7 pages, pages 0 and 6 are dummies, and page 3 shows dateList[2]. Dummy pages take
 * the saved main colour and date pages the saved text colour, both read from shared preferences.
 */
package com.cytavio.event.iffestival.Module.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cytavio.event.iffestival.Module.Fragment.FragmentDate;
import com.cytavio.event.iffestival.Module.Fragment.FragmentDateDummy;
import com.cytavio.event.iffestival.R;

import java.util.ArrayList;

public class ScheduleDatePickerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private ScheduleDateClickListener dateClickListener;
    private final ArrayList<String> dateList;
    private final int sidePreviewCount = 1;

    public ScheduleDatePickerAdapter(Context context, FragmentManager fm, ArrayList<String> list) {
        super(fm);
        mContext = context;
        dateList = list;
    }

    @Override
    public Fragment getItem(final int position) {

        // 더미
        if (isDummy(position)) {
            return FragmentDateDummy.newInstance("", getMainColor(mContext));

            // 날짜
        } else {
            FragmentDate fragmentDate = FragmentDate.newInstance(dateList.get(getRealPosition(position)), getTextColor(mContext));
            fragmentDate.setViewClickListener(new FragmentDate.DateViewClickListener() {
                @Override
                public void onViewClickListener(String date) {
                    // The listener gets the pager position, not the date index, so page 1 reports
                    // position 1 for dateList[0]. setDateClickListener must be called before any
                    // date is tapped.
                    dateClickListener.onDateClickListener(position, date);
                }
            });
            return fragmentDate;
        }
    }

    @Override
    public int getCount() {

        // An empty list gives no pages at all, not just the two dummies.
        if (dateList.size() > 0) {
            return dateList.size() +
                    (sidePreviewCount * 2); //  양쪽 더미
        } else {
            return 0;
        }
    }

    @Override
    public float getPageWidth(int position) {
        // A width of 0.33 lets three pages show at once.
        return 0.33f;
    }

    public void setDateClickListener(ScheduleDateClickListener listener) {
        dateClickListener = listener;
    }

    private boolean isDummy(int position) {
        // With 5 dates the valid range is 1 to 5, so 0 and 6 are dummies.
        return position < sidePreviewCount || position > dateList.size() - 1 + sidePreviewCount;
    }

    private String getMainColor(Context context) {
        // An unset key gives an empty colour string.
        return context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE).getString("mainColor", "");
    }

    private String getTextColor(Context context) {
        return context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE).getString("textColor", "");
    }

    private int getRealPosition(int position) {
        return position - sidePreviewCount;
    }

    public interface ScheduleDateClickListener {
        void onDateClickListener(int position, String date);
    }
}

package com.cytavio.event.iffestival.Module.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cytavio.event.iffestival.Module.Fragment.FragmentBanner;
import com.cytavio.event.iffestival.RestAPI.Model.ADInfo;

import java.util.ArrayList;

/**
 * Reports Integer.MAX_VALUE pages and wraps each position onto the banner list so swiping looks
 * endless. With 3 banners, position 7 shows banner 1.
 */
public class BannerAdsAdapter extends FragmentPagerAdapter {
    private final ArrayList<ADInfo> bannerList;
    private Context mContext;

    public BannerAdsAdapter(Context context, FragmentManager fm, ArrayList<ADInfo> list) {
        super(fm);
        mContext = context;
        bannerList = new ArrayList<>();
        bannerList.addAll(list);
    }

    /**
     * Does not notify the pager. The caller must call notifyDataSetChanged after replacing the
     * list.
     */
    public void addList(ArrayList<ADInfo> list) {
        bannerList.clear();
        bannerList.addAll(list);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each position keeps a page of its own, so that with one or two banners the pages beside
        // the shown one are not the shown one. getItem wraps the position onto the banner list,
        // which must not be empty, because a zero size makes its modulo throw ArithmeticException.
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        position %= getRealCount();
        return FragmentBanner.newInstance(bannerList.get(position).getImage(), bannerList.get(position).getLink());
    }

    private int getRealCount() {
        return bannerList.size();
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }


}

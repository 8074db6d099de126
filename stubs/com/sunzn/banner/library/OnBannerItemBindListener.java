// Stand-in for the sunzn Banner's com.sunzn.banner.library.OnBannerItemBindListener.
package com.sunzn.banner.library;

import android.support.v7.widget.AppCompatImageView;

public interface OnBannerItemBindListener {

    void onBind(int position, Object item, AppCompatImageView view);
}

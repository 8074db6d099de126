// Stand-in for the sunzn Banner's com.sunzn.banner.library.OnBannerItemClickListener.
package com.sunzn.banner.library;

public interface OnBannerItemClickListener {

    void onClick(int position, Object item);
}

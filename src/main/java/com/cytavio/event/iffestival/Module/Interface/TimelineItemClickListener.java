/*
 * Callback contract for timeline list taps, with one method per action, each keyed by position;
 * the more and unreport callbacks also pass a View.
 */
package com.cytavio.event.iffestival.Module.Interface;

import android.view.View;

public interface TimelineItemClickListener {

    void onItemMoreClick(int position, View view);

    void onItemClick(int position);

    void onItemCommentClick(int position);

    void onItemLikeClick(int position);

    void onItemLikeCountClick(int position);

    void onItemUnreportClick(int position, View v);

    void onBannerItemClick(int position);
}

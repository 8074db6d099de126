/*
 * Callback contract for schedule rows: one method takes only a position, and the other also passes
 * an ImageView alongside it.
 */
package com.cytavio.event.iffestival.Module.Interface;

import android.widget.ImageView;

public interface ScheduleItemClickListener {

    void onItemClick(int position);

    void onItemMyScheduleClick(int position, ImageView scheduleMyView);
}

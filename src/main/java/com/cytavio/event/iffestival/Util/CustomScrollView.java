/*
 * A ScrollView that reports every change of scroll position to one registered
 * OnScrollViewListener, passing the new and old x and y offsets.
 */
package com.cytavio.event.iffestival.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private OnScrollViewListener onScrollViewListener;

    public interface OnScrollViewListener {
        void onScrollView(int x, int y, int oldx, int oldy);
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollViewListener(OnScrollViewListener onScrollViewListener) {
        this.onScrollViewListener = onScrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Runs after super so ScrollView finishes its own handling first; there is no null check
        // here, so the listener must be set before the view can scroll.
        onScrollViewListener.onScrollView(x, y, oldx, oldy);
    }
}

/*
 * A GridView that, once setDisplayWidth has been called, measures itself to the height of all its
 * rows, treating each row as a square cell displayWidth / numColumns tall, and writes that height
 * into its layout params. Until then it measures like a plain GridView.
 */
package com.cytavio.event.iffestival.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class CustomGridView extends GridView {
    private int mContentHeight = 0;
    private int displayWidth = 0;
    private boolean expanded = false;

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Any call switches the view to expanded measuring for good, because no method sets expanded
     * back to false.
     */
    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
        expanded = true;
    }

    public int getTotalContentHeight() {
        int numColumns = getNumColumns();

        ListAdapter mAdapter = this.getAdapter();

        if (mAdapter == null) {
            return 0;
        }

        // The row count rounds up: 7 items in 3 columns give 2 + 1 = 3 rows, and with displayWidth
        // 900 each row is 300 tall, so the height is 900.
        int numRow = (mAdapter.getCount() / numColumns) + ((mAdapter.getCount() % numColumns != 0) ? 1 : 0);

        if (numRow < 1) {
            return 0;
        }
        int totalHeight = 0, verticalSpace = 0;

        // Each row is a square cell sized by the display width
        for (int i = 0; i < numRow; i++) {
            totalHeight += displayWidth / numColumns;
        }

        totalHeight = totalHeight + (numRow - 1) * verticalSpace;

        return totalHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            mContentHeight = getTotalContentHeight();

            MeasureSpec.getSize(heightMeasureSpec);

            // Measuring with a very large AT_MOST height lets GridView report its natural height;
            // the larger of that and the computed height is then kept.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));

            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            if (mContentHeight > height) {
                height = mContentHeight;
            }
            // getLayoutParams is null until the view has been given params, for example by its
            // parent, so this path needs the view to be inside a layout.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = height;
            this.setLayoutParams(params);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

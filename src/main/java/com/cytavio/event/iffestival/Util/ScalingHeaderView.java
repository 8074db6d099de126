/*
 * Shrinks and grows a header view as the user scrolls, between its full height and that height
 * minus the body text height. The caller passes each scroll delta to scaleHeadView, which keeps a
 * running target height and writes it into the view's LinearLayout params. When scrolling leaves
 * that range, it snaps the header to full or reduced size.
 */
package com.cytavio.event.iffestival.Util;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class ScalingHeaderView {

    /**
     * Target height, starting at the full height; each step moves it by a sixth of dy while
     * resizing, and by a third after the near-full branch clears isCheck.
     */
    private int scrolledHeight = 0;
    private int headerViewHeight;
    private int bodyTxtViewHeight;
    private int minHeight;
    private boolean isCheck = true;
    private boolean isDownScroll = true;

    private boolean isFullSize = false;
    private boolean isSmallSize = false;

    public ScalingHeaderView(int headerViewHeight, int bodyTxtViewHeight){
        this.headerViewHeight = headerViewHeight;
        this.bodyTxtViewHeight = bodyTxtViewHeight;
        // Smallest allowed height; for example, a header of 300 with body text of 100 gives 200.
        this.minHeight = headerViewHeight - bodyTxtViewHeight;

        scrolledHeight = headerViewHeight;
    }

    public void scaleHeadView(View v, int dy){
        if (dy >0){
            isDownScroll = true;
        }else{
            isDownScroll = false;
        }

        if (isCheck){
            // A positive dy (scrolling down) lowers the target: dy 60 lowers it by 10, or by 20
            // when isCheck is false.
            scrolledHeight = scrolledHeight - dy/6;
        }else{
            scrolledHeight = scrolledHeight - dy/3;
        }
        Log.e("12312321311" ,scrolledHeight+ "   "+ headerViewHeight );
        // While the target stays between minHeight and headerViewHeight, it is applied directly;
        // the branches below handle the edges.
        if (scrolledHeight > 0 && (headerViewHeight >= scrolledHeight) && (minHeight <= scrolledHeight ) ) {

            // The view must sit in a LinearLayout, because its params are cast to
            // LinearLayout.LayoutParams.
            LinearLayout.LayoutParams paramsR = (LinearLayout.LayoutParams) v.getLayoutParams();
            paramsR.height = scrolledHeight;
            v.setLayoutParams(paramsR);
            isCheck=true;

        } else if (dy < 0 && (headerViewHeight - v.getHeight()) >= 0 && (headerViewHeight - v.getHeight()) < 10 && v.getHeight() <= headerViewHeight) {

            LinearLayout.LayoutParams paramsR = (LinearLayout.LayoutParams) v.getLayoutParams();
            paramsR.height = scrolledHeight;
            v.setLayoutParams(paramsR);
            scrolledHeight = v.getHeight();
            isCheck = false;

        }else if(!isDownScroll && dy == 0 && !isFullSize){
            LinearLayout.LayoutParams paramsR = (LinearLayout.LayoutParams) v.getLayoutParams();
            paramsR.height = headerViewHeight;
            v.setLayoutParams(paramsR);

            isFullSize = true;
            isSmallSize = false;

        } else if (isDownScroll && minHeight > scrolledHeight && !isSmallSize){

            LinearLayout.LayoutParams paramsR = (LinearLayout.LayoutParams) v.getLayoutParams();
            paramsR.height = headerViewHeight - bodyTxtViewHeight;
            v.setLayoutParams(paramsR);

            isSmallSize = true;
            isFullSize = false;
        }
    }
}

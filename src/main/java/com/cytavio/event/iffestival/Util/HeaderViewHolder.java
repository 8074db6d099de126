/*
 * RecyclerView holder that finds the header's five views once, when the row is created, and hands
 * them to the adapter through getters, so binding a header again never repeats the findViewById
 * searches.
 */
package com.cytavio.event.iffestival.Util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;

/**
 * Holds the views of the list header block: layout, front, head and body text, background image.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private View headerLayoutView;
    private View headerFrontView;
    private TextView headerHeadTxtView;
    private TextView headerBodyTxtView;
    private ImageView headerBackgroundImgView;

    /**
     * itemView must come from a layout holding all five ids; a missing id leaves its field null,
     * and its getter then returns null.
     */
    public HeaderViewHolder(View itemView) {
        super(itemView);

        headerLayoutView = itemView.findViewById(R.id.headerLayoutView);
        headerFrontView = itemView.findViewById(R.id.headerFrontView);
        headerHeadTxtView = itemView.findViewById(R.id.headerHeadTxtView);
        headerBodyTxtView = itemView.findViewById(R.id.headerBodyTxtView);
        headerBackgroundImgView = itemView.findViewById(R.id.headerBackgroundImgView);
    }

    /**
     * Each getter returns the same view found in the constructor for the holder's whole life.
     */
    public View getHeaderLayoutView() {
        return headerLayoutView;
    }

    public View getHeaderFrontView() {
        return headerFrontView;
    }

    public TextView getHeaderHeadTxtView() {
        return headerHeadTxtView;
    }

    public TextView getHeaderBodyTxtView() {
        return headerBodyTxtView;
    }

    public ImageView getHeaderBackgroundImgView() {
        return headerBackgroundImgView;
    }
}

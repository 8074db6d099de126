/*
 * RecyclerView holder for an empty list's placeholder row; it finds the single image once and
 * exposes it so the adapter can set the picture.
 */
package com.cytavio.event.iffestival.Util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cytavio.event.iffestival.R;

/**
 * Holds the placeholder row shown when a list has nothing to show: one image.
 */
public class NoItemViewHolder extends RecyclerView.ViewHolder {
    private ImageView headerBackgroundImgView;

    public NoItemViewHolder(View itemView) {
        super(itemView);

        headerBackgroundImgView = itemView.findViewById(R.id.headerBackgroundImgView);
    }

    public ImageView getHeaderBackgroundImgView() {
        return headerBackgroundImgView;
    }
}

/*
 * Fills a list or grid with gallery thumbnails. Each row inflates a fresh item view and has Glide
 * load the item's thumbnail URL into it, scaled and center-cropped to a square one third of the
 * screen width.
 */
package com.cytavio.event.iffestival.Module.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.GalleryInfo;
import com.cytavio.event.iffestival.Util.GlideApp;

import java.util.ArrayList;

public class GalleryAdapter extends ArrayAdapter<GalleryInfo> {
    /**
     * The same list object given to the ArrayAdapter, so addItem changes what the adapter shows;
     * callers must still notify the adapter for the change to be redrawn.
     */
    private ArrayList<GalleryInfo> list;
    private LayoutInflater mInflater;
    private Context mContext;

    public GalleryAdapter(Context context, ArrayList<GalleryInfo> list) {
        super(context, 0, list);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        this.list = list;
    }

    public ArrayList<GalleryInfo> getItemList() {
        return list;
    }

    public void addItem(GalleryInfo item) {
        list.add(item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, and convertView is not reused.
        View view = mInflater.inflate(R.layout.list_item_gallery, parent, false);

        GalleryInfo item = getItem(position);

        if (item != null) {
            // The context must be an Activity, because it is cast here to reach the window
            // manager.
            Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
            Point size = new Point();

            display.getSize(size);

            int width = size.x;
            // On a 1080 px wide display each thumbnail is loaded at 360x360.
            width /= 3;

            ImageView photoImgView = view.findViewById(R.id.photoImgView);

            RequestOptions requestOptions = new RequestOptions();
            // The same white profile placeholder shows while loading and again if loading fails.
            requestOptions.placeholder(R.drawable.profile_place_holder_white);
            requestOptions.error(R.drawable.profile_place_holder_white);
            requestOptions.override(width, width);
            requestOptions.centerCrop();

            GlideApp.with(mContext)
                    .setDefaultRequestOptions(requestOptions)
                    .load(item.getThumbUrl()).into(photoImgView);
        }

        return view;
    }
}

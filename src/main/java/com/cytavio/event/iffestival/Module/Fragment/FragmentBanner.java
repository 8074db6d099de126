/*
 * Shows one banner image as a page. newInstance stores the image and link URLs as arguments and
 * onCreate reads them back. onViewCreated then loads the image twice with Glide: first to learn
 * its intrinsic height, then into the view, sized to the screen width and that height.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.Util.GlideApp;

public class FragmentBanner extends Fragment {
    private ImageView bannerImgView;
    private String imageUrl;
    private String linkUrl;

    /**
     * Both URLs go into the argument Bundle, so a fragment recreated by the system can read them
     * again in onCreate. getString reads back the Strings stored with putSerializable.
     */
    public static FragmentBanner newInstance(@NonNull String imageUrl, @NonNull String linkUrl){
        FragmentBanner fragmentBanner = new FragmentBanner();

        Bundle args = new Bundle();
        args.putSerializable("imageUrl", imageUrl);
        args.putSerializable("linkUrl", linkUrl);
        fragmentBanner.setArguments(args);

        return fragmentBanner;
    }

    /**
     * Returns null until onCreate has read the arguments.
     */
    public String getImageUrl(){
        return this.imageUrl;
    }
    public String getLinkUrl(){
        return this.linkUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance. Without them getArguments() returns null.
        imageUrl = getArguments().getString("imageUrl");
        linkUrl = getArguments().getString("linkUrl");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_item_banner, container, false);
        bannerImgView = view.findViewById(R.id.bannerImgView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ********************************************************************************
        // Click banner event
        // ********************************************************************************
        bannerImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner only writes linkUrl to the log.
                Log.e("fgggggg", linkUrl);
            }
        });

        // The screen width in pixels becomes the fixed width for the second load.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;

        // ********************************************************************************
        // Get size for image width and height
        // ********************************************************************************
        GlideApp.with(getActivity()).load(imageUrl).skipMemoryCache(true).into(new SimpleTarget<Drawable>() {

            // The first request skips the memory cache and is used only to learn the drawable's
            // intrinsic height. The width is not scaled to match, so a 600×200 image on a
            // 1080-pixel screen is requested at 1080×200.
            @Override
            public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                // the page was taken off the pager before the image came
                if (getActivity() == null) return;
                // ********************************************************************************
                // Change image width and height
                // ********************************************************************************
                RequestOptions options = new RequestOptions().error(R.drawable.profile_place_holder_white).override(width, resource.getIntrinsicHeight());
                // The placeholder is shown only if this second load fails.
                GlideApp.with(getActivity()).setDefaultRequestOptions(options).load(imageUrl).into(bannerImgView);
            }
        });
    }
}

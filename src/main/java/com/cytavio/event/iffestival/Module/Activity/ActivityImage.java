/*
 * Full-screen viewer that uses Glide to load the image URL from the "imageUrl" extra into a
 * zoomable PhotoView, and closes when the back button is tapped.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.View;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.Util.GlideApp;

public class ActivityImage extends ActivityBase {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image);
        activity_type = ACTIVITY_POPUP;

        String imageUrl = getIntent().getStringExtra("imageUrl");
        PhotoView imgView = findViewById(R.id.urlImgView);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Screen width in pixels, read from the default display; it caps the requested image
        // width.
        int width = size.x;

        RequestOptions options = new RequestOptions();
        // Shown when the load fails.
        options.error(R.drawable.profile_place_holder_white);
        // Asks Glide for at most the screen width, while the height stays at the image's original
        // size instead of being tied to the view.
        options.override(width, Target.SIZE_ORIGINAL);

        // setDefaultRequestOptions applies these options to this request manager's loads,
        // including this one.
        GlideApp.with(this)
                .setDefaultRequestOptions(options)
                .load(imageUrl)
                .into(imgView);

        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

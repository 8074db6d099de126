/*
 * Popup screen that shows the image at the "imageUrl" extra in a zoomable PhotoView, loaded
 * through Glide at the screen's width. The back button closes it. A separate helper sends the
 * alarm-notification request with the user's token, without a loading dialog.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.content.Intent;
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
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityMyQR extends ActivityBase{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        activity_type = ACTIVITY_POPUP;

        Intent intent = getIntent();

        String imgUrl = intent.getStringExtra("imageUrl");

        PhotoView photoView = findViewById(R.id.urlImgView);

        // The width is the default display's size in pixels; a screen 1080 pixels wide gives 1080.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        RequestOptions options = new RequestOptions();
        options.error(R.drawable.profile_place_holder_white);
        // Glide decodes the image at the screen width and the source height rather than at the
        // PhotoView's measured size, which keeps detail for zooming. If the load fails, the white
        // profile placeholder is shown.
        options.override(width, Target.SIZE_ORIGINAL);

        GlideApp.with(this).setDefaultRequestOptions(options)
                .load(imgUrl)
                .into(photoView);

        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Requests the alarm notifications with the user's token and without a loading dialog. The
     * response code is read, but neither callback changes the screen. Any exception raised while
     * building or running the call is caught and dropped.
     */
    private void callGetAlarmCountAPI(){

        try {
            final CallingApiREST api = new CallingApiREST(this);
            api.setCallAPI(CallingApiREST.getRestAPILogService().getAlarmNotis(ContainEventsInfo.getInstance().getToken(this)));
            api.setNotUseLoadingDialog();
            api.setOnCallApiRestResultListener(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    response.code();
                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }
            });
            api.execute();
        }catch (Exception e){

        }
    }
}

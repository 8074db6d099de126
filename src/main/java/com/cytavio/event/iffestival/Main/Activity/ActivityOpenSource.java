/*
 * Open-source notice screen: it builds a fixed list of OpenSourceInfo name and licence pairs and
 * binds it to a ListView through OpenSourceAdapter, with a back button that closes the screen.
 */
package com.cytavio.event.iffestival.Main.Activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.cytavio.event.iffestival.Main.Adapter.OpenSourceAdapter;
import com.cytavio.event.iffestival.Main.Model.OpenSourceInfo;
import com.cytavio.event.iffestival.R;

import java.util.ArrayList;

public class ActivityOpenSource extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If the platform rejects the orientation request, the exception is swallowed and the
            // screen still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //화면 고정 (세로)
        } catch (IllegalStateException e) {
        }

        setContentView(R.layout.activity_open_source);

        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Entries are added in the order the list shows them; new libraries go in with setName and
        // setLiecence followed by add.
        ArrayList<OpenSourceInfo> openSourceInfos = new ArrayList<>();

        OpenSourceInfo socketIO = new OpenSourceInfo();
        socketIO.setName("Socket.IO");
        socketIO.setLiecence("SOCKET.IO IS OPEN-SOURCE (MIT). RUN BY CONTRIBUTORS.");
        openSourceInfos.add(socketIO);

        OpenSourceInfo retrofit = new OpenSourceInfo();
        retrofit.setName("Retrofit");
        retrofit.setLiecence("Copyright 2013 Square, Inc.");
        openSourceInfos.add(retrofit);

        OpenSourceInfo okhttp = new OpenSourceInfo();
        okhttp.setName("Okhttp");
        okhttp.setLiecence("Copyright 2013 Square, Inc.");
        openSourceInfos.add(okhttp);

        OpenSourceInfo photoView = new OpenSourceInfo();
        photoView.setName("PhotoView");
        photoView.setLiecence("Copyright 2017 Chris Banes.");
        openSourceInfos.add(photoView);

        OpenSourceInfo androidImageCropper = new OpenSourceInfo();
        androidImageCropper.setName("Android Image Cropper");
        androidImageCropper.setLiecence("Originally forked from edmodo/cropper.\nCopyright 2016, Arthur Teplitzki, 2013, Edmodo, Inc.");
        openSourceInfos.add(androidImageCropper);

        OpenSourceInfo glide = new OpenSourceInfo();
        glide.setName("Glide");
        glide.setLiecence("BSD, part MIT and Apache 2.0.");
        openSourceInfos.add(glide);

        ListView openSourceListView = findViewById(R.id.openSourceListView);
        // A null divider removes the separator lines between rows.
        openSourceListView.setDivider(null);
        openSourceListView.setAdapter(new OpenSourceAdapter(ActivityOpenSource.this, openSourceInfos));
    }
}

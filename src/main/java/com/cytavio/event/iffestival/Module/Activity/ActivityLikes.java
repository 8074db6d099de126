/*
 * Popup screen that lists the entries passed in the "likes" intent extra in a vertical
 * RecyclerView through LikesAdapter. Its only other control is the back button, which closes it.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Module.Adapter.LikesAdapter;
import com.cytavio.event.iffestival.R;

import java.util.ArrayList;

public class ActivityLikes extends ActivityBase{
    private LikesAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_likes);
        activity_type = ACTIVITY_POPUP;

        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RecyclerView likeRecyclerView = findViewById(R.id.likesRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        likeRecyclerView.setLayoutManager(linearLayoutManager);

        // The extra is read as a raw ArrayList and handed to the adapter unchanged. When the
        // intent has no "likes" extra this is null, and the adapter receives null.
        ArrayList list = (ArrayList) getIntent().getSerializableExtra("likes");

        mAdapter = new LikesAdapter(this, list);
        likeRecyclerView.setAdapter(mAdapter);

    }
}

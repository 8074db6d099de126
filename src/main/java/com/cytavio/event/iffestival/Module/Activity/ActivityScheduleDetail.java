/*
 * Shows one schedule entry as a popup. The id from the intent selects a ScheduleInfo record in the
 * local Realm database, and its title, dates, times, location and description are copied into text
 * views. The action-bar logo is replaced with the event icon URL stored as a DStringInfo record.
 * The Realm uses the same configuration as the participant screen and is closed before onCreate
 * returns.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.RestAPI.Model.ScheduleInfo;
import com.cytavio.event.iffestival.Util.GlideApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.util.ArrayList;

public class ActivityScheduleDetail extends ActivityBase {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);
        activity_type = ACTIVITY_POPUP;

        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //스케쥴 아이디 전달 받기
        String scheduleId = getIntent().getStringExtra("scheduleId");


        //realm 디비 연결
        Realm.init(this);
        // Same name, schema version and migration policy as ActivityParticipantDetail.
        // setDefaultConfiguration replaces the process-wide default, so differing values would
        // change which database the other screen opens.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("cytavioEvent")
                .schemaVersion(2L)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);
        Realm mRealm = Realm.getDefaultInstance();

        //상단 이벤트 로고 이미지 수정
        RealmQuery<DStringInfo> dStringInfoRealmQuery = mRealm.where(DStringInfo.class);
        // The matches are copied into a plain list, and only the first record with field
        // "resource" and name "icon" is used.
        ArrayList<DStringInfo> dStringInfos = new ArrayList<>(dStringInfoRealmQuery.equalTo("field", "resource").equalTo("name", "icon").findAll());

        if(dStringInfos.size() > 0 && dStringInfos.get(0).getName().equals("icon")){
            String iconUrl = dStringInfos.get(0).getValue();

            ImageView appLogoImgView = findViewById(R.id.actionBarLogoIconImgView);
            RequestOptions options = new RequestOptions();
            options.error(R.drawable.symbol_logo);
            // skipMemoryCache makes Glide bypass its memory cache, so a changed icon at the same
            // URL can still load from disk or network. A failed load shows the built-in symbol
            // logo.
            options.skipMemoryCache(true);
            GlideApp.with(this)
                    .setDefaultRequestOptions(options)
                    .load(iconUrl)
                    .into(appLogoImgView);
        }

        //일정정보를 디비에서 가져오기
        ScheduleInfo scheduleInfo = mRealm.where(ScheduleInfo.class).equalTo("_id", scheduleId).findFirst();

        if(scheduleInfo != null){
            TextView titleView = findViewById(R.id.scheduleDetailTitleTxtView);
            titleView.setText(scheduleInfo.getTitle());

            TextView dateView = findViewById(R.id.scheduleDetailDateTxtView);
            // Equal start and end dates show one date; different ones show "start ~ end".
            if(scheduleInfo.getStartDate().equals(scheduleInfo.getEndDate())){
                dateView.setText(scheduleInfo.getStartDate());
            }else{
                dateView.setText(scheduleInfo.getStartDate() + " ~ " + scheduleInfo.getEndDate());
            }

            TextView timeView = findViewById(R.id.scheduleDetailTimeTxtView);
            // Times always show as a range, even when start and end are equal.
            timeView.setText(scheduleInfo.getStartTime() + " ~ " + scheduleInfo.getEndTime());

            TextView locationView = findViewById(R.id.scheduleDetailLocationTxtView);
            locationView.setText(scheduleInfo.getLocation());

            TextView descView = findViewById(R.id.scheduleDetailDescTxtView);
            descView.setText(scheduleInfo.getDescription());
        }

        // Nothing reads the schedule after this.
        mRealm.close();
    }
}

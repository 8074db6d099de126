/*
 * Lets the user pick schedule filters from a list passed in by the caller and returns the choice.
 * The same ScheduleFilterInfo list backs the adapter, so taps and the clear button change the
 * items' check state in place. Confirm returns the type and location filters computed by the
 * adapter, plus the updated list. Back cancels with no data.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Module.Adapter.ScheduleFilterAdapter;
import com.cytavio.event.iffestival.Module.Model.ScheduleFilterInfo;
import com.cytavio.event.iffestival.R;

import java.util.ArrayList;

public class ActivityScheduleFilter extends ActivityBase {
    private ScheduleFilterAdapter mAdapter;
    private ArrayList<ScheduleFilterInfo> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_filter);
        activity_type = ACTIVITY_POPUP;

        // A missing extra gives an empty list, so the screen still opens with nothing to pick.
        list = (ArrayList<ScheduleFilterInfo>) getIntent().getSerializableExtra("filterList");
        if(list == null) {
            list = new ArrayList<>();
        }

        ListView locListView = findViewById(R.id.scheduleFilterLocListView);
        locListView.setDivider(null);
        mAdapter = new ScheduleFilterAdapter(this, list);
        locListView.setAdapter(mAdapter);
        // What a tap does to the items is decided by the adapter's setSelectedItemPos.
        locListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //리스트 클릭이 이뤄진경우 해당 항목을 체크로 만들기
                mAdapter.setSelectedItemPos(i);
            }
        });

        findViewById(R.id.scheduleFilterClearTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //리스트의 항목 체킹 초기화
                for(int i = 0; i < mAdapter.getCount(); i++) ((ScheduleFilterInfo) mAdapter.getItem(i)).setChecked(false);
                // The items are unchecked in place; notifyDataSetChanged redraws the list to
                // match.
                mAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.scheduleFilterConfirmTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //데이터 일정 분류 항목 필터
                ArrayList<String> typeFilter = mAdapter.getTypeFilterResult();
                //데이터 장소 분류 필터
                ArrayList<String> locationFilter = mAdapter.getLocationFilterResult();

                //결과값 전달
                Intent intent = new Intent();
                intent.putExtra("filterResult", typeFilter);
                intent.putExtra("locationFilter", locationFilter);
                // The list goes back with its current check states under the same "filterList" key
                // this screen reads at start.
                intent.putExtra("filterList", list);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });


        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // No intent goes back, so the caller receives neither filter.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}

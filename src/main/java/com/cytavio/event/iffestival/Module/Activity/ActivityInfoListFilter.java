/*
 * Popup screen that lets the user tick filter entries passed in the "filterList" extra and sends
 * the choice back to the caller. The list is handed to a ScheduleFilterAdapter, and a row tap is
 * forwarded to setSelectedItemPos. Clear unchecks every item. Confirm returns the adapter's
 * getLocationFilterResult strings and the list with RESULT_OK, and back returns RESULT_CANCELED.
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

public class ActivityInfoListFilter extends ActivityBase{
    private ScheduleFilterAdapter mAdapter;
    /**
     * Entries from the intent, or an empty list when the extra is missing. The same reference is
     * given to the adapter and sent back on confirm.
     */
    private ArrayList<ScheduleFilterInfo> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_filter);
        activity_type = ACTIVITY_POPUP;

        Intent intent = getIntent();
        list = (ArrayList<ScheduleFilterInfo>) intent.getSerializableExtra("filterList");

        // Falling back to an empty list means the adapter and the clear loop never receive null.
        if (list == null){
            list = new ArrayList<>();
        }

        ListView listView = findViewById(R.id.scheduleFilterLocListView);
        listView.setDivider(null);

        mAdapter = new ScheduleFilterAdapter(this, list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                mAdapter.setSelectedItemPos(i);
            }
        });

        findViewById(R.id.scheduleFilterClearTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each item the adapter holds is unchecked. notifyDataSetChanged then redraws the
                // rows; without it the visible checkboxes would keep their old state.
                for (int i = 0; i < mAdapter.getCount(); i++){
                    ScheduleFilterInfo info = (ScheduleFilterInfo) mAdapter.getItem(i);
                    info.setChecked(false);
                }

                mAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.scheduleFilterConfirmTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<String> result = mAdapter.getLocationFilterResult();

                Intent intent = new Intent();
                // The list goes back under the same key it came in on, so the caller can pass it
                // in again to reopen the screen with the same entries.
                intent.putExtra("filterResult", result);
                intent.putExtra("filterList", list);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns RESULT_CANCELED with no data, so the caller gets neither the result
                // strings nor the list.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}

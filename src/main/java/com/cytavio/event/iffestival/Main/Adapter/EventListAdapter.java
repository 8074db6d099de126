/*
 * Binds a list of InquireEventInfo records to list rows that show each event's title and period.
 * The ArrayAdapter base class holds the list and supplies getItem, and getView builds and fills
 * one row per call.
 */
package com.cytavio.event.iffestival.Main.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.InquireEventInfo;

import java.util.ArrayList;

public class EventListAdapter extends ArrayAdapter<InquireEventInfo> {

    private LayoutInflater mInflater;
    private Context mContext;

    public EventListAdapter(Context context, ArrayList<InquireEventInfo> event_list){
        // The resource id of 0 is never used, because getView is overridden and inflates its own
        // layout.
        super(context, 0, event_list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // XML -> View 형태로 반환
        View view = mInflater.inflate(R.layout.list_item_event, parent, false);

        InquireEventInfo event_info = getItem(position);

        // A null item still returns a row, with only the text that list_item_event itself
        // declares.
        if (event_info != null){
            TextView event_name = view.findViewById(R.id.eventNameTxtView);
            event_name.setText(event_info.getTitle());

            TextView event_date = view.findViewById(R.id.eventDateTxtView);
            event_date.setText(event_info.getPeriod());
        }
        return view;
    }
}

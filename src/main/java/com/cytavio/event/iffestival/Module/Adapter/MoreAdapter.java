/*
 * Shows timeline "more" menu entries as text rows built from the list_item_seat_info layout. Rows
 * whose item type is 0 get the tab menu background color.
 */
package com.cytavio.event.iffestival.Module.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytavio.event.iffestival.Module.Model.TimelineMoreItemInfo;
import com.cytavio.event.iffestival.R;

import java.util.ArrayList;

public class MoreAdapter extends ArrayAdapter<TimelineMoreItemInfo> {
    private LayoutInflater mInflater;
    private Context mContext;
    public MoreAdapter(Context context, ArrayList<TimelineMoreItemInfo> objects) {
        super(context, 0, objects);

        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row, so rows of other types keep the layout's own background
        // rather than a color left over from a type-0 row.
        View v = mInflater.inflate(R.layout.list_item_seat_info, parent, false);

        TimelineMoreItemInfo item = getItem(position);

        if(item != null) {
            // Only type 0 changes the background; every other type is drawn the same way.
            if (item.getType() == 0) {
                v.setBackgroundColor(mContext.getResources().getColor(R.color.tab_menu_background_color));
            }

            TextView seatItemInfoTxtView = v.findViewById(R.id.seatInfoTxtView);
            seatItemInfoTxtView.setText(item.getTitle());
        }

        return v;
    }
}

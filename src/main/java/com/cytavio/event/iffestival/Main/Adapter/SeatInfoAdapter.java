/*
 * Shows plain strings, one per row, for the seat picker in DialogSetSeatInfo. That dialog fills
 * the adapter with clear and addAll and reads the tapped row back through getItem.
 */
package com.cytavio.event.iffestival.Main.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;

import java.util.ArrayList;

public class SeatInfoAdapter extends ArrayAdapter<String> {

    private LayoutInflater mInflater;

    public SeatInfoAdapter(Context context, ArrayList<String> list){
        super(context, 0, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // XML -> View 형태로 반환
        View view = mInflater.inflate(R.layout.list_item_seat_info, parent, false);

        // The string is shown as given, so the "none" entry appears as its localized text.
        String info = getItem(position);

        if (info != null){
            TextView seat_info_txt_view = view.findViewById(R.id.seatInfoTxtView);
            seat_info_txt_view.setText(info);
        }

        return view;
    }
}

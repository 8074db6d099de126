/*
 * Shows point-earning entries as rows holding a number and a description. A fresh row is inflated
 * for each position, and both texts are left as the layout defines them when the item is null.
 */
package com.cytavio.event.iffestival.Module.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytavio.event.iffestival.Module.Model.PointInfo;
import com.cytavio.event.iffestival.R;

import java.util.ArrayList;

public class HowToSavingPointListAdapter extends ArrayAdapter<PointInfo> {
    private LayoutInflater mInflater;
    private Context mContext;

    public HowToSavingPointListAdapter(Context context, ArrayList<PointInfo> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No view reuse: each call builds a new row from list_item_how_to_point.
        View view = mInflater.inflate(R.layout.list_item_how_to_point, parent, false);

        PointInfo item = getItem(position);

        if (item != null) {
            TextView pointNumTxtView = view.findViewById(R.id.pointNumTxtView);
            TextView pointDescTxtView = view.findViewById(R.id.pointDescTxtView);

            pointNumTxtView.setText(item.getNum());
            pointDescTxtView.setText(item.getDesc());
        }

        return view;
    }


}

/*
 * Lists gallery entries by title, inflating a fresh row for each position. The last row gets a
 * background with rounded bottom corners, and every other row gets a plain color.
 */
package com.cytavio.event.iffestival.Module.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.GalleryListItemInfo;

import java.util.ArrayList;

public class GalleryOrderListAdapter extends ArrayAdapter<GalleryListItemInfo> {
    private LayoutInflater mInflater;
    private Context mContext;

    public GalleryOrderListAdapter(Context context, ArrayList<GalleryListItemInfo> objects) {
        super(context, 0, objects);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row, so a row never keeps a background left over from another
        // position.
        View view = mInflater.inflate(R.layout.list_item_vod_order, parent, false);

        GalleryListItemInfo item = getItem(position);

        if (item != null) {
            LinearLayout backgroundView = view.findViewById(R.id.orderBackgroundView);
            TextView orderTxtView = view.findViewById(R.id.orderTxtView);

            orderTxtView.setText(item.getTitle());

            // The two branches cover every valid position. With 3 rows, rows 0 and 1 get the
            // opWhite color and row 2 gets the corner_round_bottm drawable.
            if (position < getCount() - 1) {
                backgroundView.setBackgroundColor(mContext.getResources().getColor(R.color.opWhite));
            } else if (position == getCount() - 1) {
                backgroundView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.corner_round_bottm));
            }
        }

        return view;
    }
}

/*
 * Lists video sort orders, giving every row but the last a plain white background and the last row
 * a background with rounded bottom corners. Which row is last comes from lastPosition, which is
 * set from the list size in the constructor and changed only through setListSize. If the list's
 * size changes, setListSize must be called too, or the rounding falls on the wrong row. An empty
 * list gives -1, so no row is styled.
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

import java.util.ArrayList;

public class VODOrderListAdapter extends ArrayAdapter<String> {

    private LayoutInflater mInflater;
    private Context mContext;
    private int lastPosition;

    public VODOrderListAdapter(Context context, ArrayList<String> list) {
        super(context, 0, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        lastPosition = list.size() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = mInflater.inflate(R.layout.list_item_vod_order, parent, false);

        String order = getItem(position);
        if (order != null) {
            LinearLayout orderBackgroundView = v.findViewById(R.id.orderBackgroundView);
            TextView orderTxtView = v.findViewById(R.id.orderTxtView);
            orderTxtView.setText(order);

            // 모두 하얀색
            if (position < lastPosition) {
                orderBackgroundView.setBackgroundColor(mContext.getResources().getColor(R.color.opWhite));

                // 마지막 값만 라운드 처리
            } else if (position == lastPosition) {
                // Rows past lastPosition match neither branch and keep the layout's own
                // background.
                orderBackgroundView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.corner_round_bottm));
            }
        }

        return v;
    }

    public void setListSize(int size) {
        // For example, a size of 3 makes row 2 the rounded one.
        lastPosition = size - 1;
    }
}

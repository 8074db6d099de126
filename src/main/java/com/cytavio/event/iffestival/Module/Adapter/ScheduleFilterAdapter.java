/*
 * Shows a schedule filter list in which title rows split checkable items into sections. The first
 * section, from index 0 up to the next title, holds location filters, and everything after that
 * title holds type filters. setSelectedItemPos flips an item's checked state and redraws the list,
 * and the two getters collect the names of checked items from their section. For example, given
 * [location title, A, B, type title, X, Y] with A and X checked, getLocationFilterResult gives [A]
 * and getTypeFilterResult gives [X].
 */
package com.cytavio.event.iffestival.Module.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavio.event.iffestival.Module.Model.ScheduleFilterInfo;
import com.cytavio.event.iffestival.R;

import java.util.ArrayList;

public class ScheduleFilterAdapter extends ArrayAdapter<ScheduleFilterInfo> {

    private LayoutInflater mInflater;
    private Context mContext;
    private int selectedItemPos = 0;

    public ScheduleFilterAdapter(Context context, ArrayList<ScheduleFilterInfo> list) {
        super(context, 0, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public void setSelectedItemPos(int pos) {
        // Each call toggles the item instead of setting it, so tapping an item twice leaves it
        // unchecked. pos must be a valid index.
        if (getItem(pos).isChecked()) {
            getItem(pos).setChecked(false);
        } else {
            getItem(pos).setChecked(true);
        }
        notifyDataSetChanged();
    }

    public ArrayList<String> getTypeFilterResult() {

        ArrayList<String> list = new ArrayList<>();
        boolean isTypeFilter = false;

        // 선택 결과 만들기
        for (int i = 0; i < getCount(); i++) {

            ScheduleFilterInfo info = getItem(i);

            // Index 0 is skipped, so a title at the top does not start the type section. Only the
            // first title after it does.
            if (i > 0 && info.isTitle()) {
                isTypeFilter = true;
            }

            // Once the type section has started, later title rows are left out but their items are
            // still collected.
            if (isTypeFilter && info.isChecked() && !info.isTitle()) {
                list.add(info.getName());
            }
        }

        return list;
    }

    public ArrayList<String> getLocationFilterResult() {

        ArrayList<String> list = new ArrayList<>();

        // 선택 결과 만들기
        for (int i = 0; i < getCount(); i++) {

            ScheduleFilterInfo info = getItem(i);

            // The loop stops at the first title after index 0, so items in later sections are
            // never read.
            if (i > 0 && info.isTitle()) {
                break;
            }

            if (info.isChecked()) {
                list.add(info.getName());
            }
        }

        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row view is inflated on every call.
        View v = mInflater.inflate(R.layout.list_item_schedule_filter, parent, false);

        ScheduleFilterInfo info = getItem(position);
        if (info != null) {

            boolean isTitle = info.isTitle();
            TextView typeNameTxtView = v.findViewById(R.id.scheduleFilterTypeNameTxtView);
            View filterItemView = v.findViewById(R.id.scheduleFilterItemLayout);

            // 타이틀인 경우
            if (isTitle) {
                typeNameTxtView.setText(info.getName());
                typeNameTxtView.setVisibility(View.VISIBLE);
                // A title row hides the item layout and shows only the section name.
                filterItemView.setVisibility(View.GONE);

            } else {

                TextView filterTitleTxtView = v.findViewById(R.id.scheduleFilterTitleTxtView);
                filterTitleTxtView.setText(info.getName());

                ImageView checkImgView = v.findViewById(R.id.scheduleFilterCheckImgView);
                if (info.isChecked()) {
                    checkImgView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the check image's space, so unchecked names stay aligned
                    // with checked ones.
                    checkImgView.setVisibility(View.INVISIBLE);
                }
                typeNameTxtView.setVisibility(View.GONE);
                filterItemView.setVisibility(View.VISIBLE);
            }

        }

        return v;
    }
}

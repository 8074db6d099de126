/*
 * Lists OpenSourceInfo entries as rows that show a library name and its licence text. The
 * ArrayAdapter base keeps the list, and getView inflates a new list_item_open_source row for each
 * position.
 */
package com.cytavio.event.iffestival.Main.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Model.OpenSourceInfo;
import com.cytavio.event.iffestival.R;

import java.util.ArrayList;

public class OpenSourceAdapter extends ArrayAdapter<OpenSourceInfo> {

    private LayoutInflater mInflater;
    private Context mContext;

    public OpenSourceAdapter(Context context, ArrayList<OpenSourceInfo> event_list){
        super(context, 0, event_list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // XML -> View 형태로 반환
        View view = mInflater.inflate(R.layout.list_item_open_source, parent, false);

        // When the item is null, the two text views keep whatever text the layout declares.
        OpenSourceInfo info = getItem(position);

        if (info != null){
            TextView name = view.findViewById(R.id.openSourceNameTxtView);
            name.setText(info.getName());

            TextView licence = view.findViewById(R.id.openSourceLicenceTxtView);
            // The licence text comes from getLiecence, which is used exactly as it is named on the
            // model.
            licence.setText(info.getLiecence());
        }
        return view;
    }
}

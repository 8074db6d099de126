/*
 * Shows ModuleInfo entries as menu rows, each a title in one text view. The row text takes the
 * event theme's text color when one is set. The ArrayAdapter base owns the list, and getView
 * inflates a fresh row for each position.
 */
package com.cytavio.event.iffestival.Main.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Model.ModuleInfo;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;

import java.util.ArrayList;

public class MenuListAdapter extends ArrayAdapter<ModuleInfo> {

    private LayoutInflater mInflater;
    private Context mContext;

    public MenuListAdapter(Context context, ArrayList<ModuleInfo> event_list){
        super(context, 0, event_list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // XML -> View 형태로 반환
        View view = mInflater.inflate(R.layout.list_item_menu, parent, false);

        // A null entry gives a row with the layout's default text and color.
        ModuleInfo info = getItem(position);

        if (info != null){
            TextView menu_name = view.findViewById(R.id.menuItemTxtView);
            menu_name.setText(info.getTitle());

            // An empty string from ChangeEventTheme means there is no theme color, so the layout's
            // own color stays. Any other value goes to Color.parseColor, which accepts forms such
            // as "#RRGGBB" and throws IllegalArgumentException on anything it cannot parse. The
            // value is read once for this test and once more for the parse.
            if (!"".equals(ChangeEventTheme.getInstance().getTextColor(mContext))){
                menu_name.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(mContext)));
            }
        }
        return view;
    }
}

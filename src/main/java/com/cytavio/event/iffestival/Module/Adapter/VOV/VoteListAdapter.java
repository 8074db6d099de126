/*
 * Shows vote options as text rows and marks at most one row as selected. The selected row gets a
 * filled background and black text; every other row gets an empty background and white text.
 * setSelectedItemPos stores the position that getView compares against while drawing each row.
 */
package com.cytavio.event.iffestival.Module.Adapter.VOV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.VoteInfo;

import java.util.ArrayList;

public class VoteListAdapter extends ArrayAdapter<VoteInfo> {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * -1 matches no position, so no row is selected until setSelectedItemPos is called.
     */
    private int selectedItemPos = -1;

    public VoteListAdapter(Context context, ArrayList<VoteInfo> items) {
        // The layout resource is 0 because getView inflates its own layout.
        super(context, 0, items);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    /**
     * Only stores the position. Rows already drawn keep their look until the list draws them
     * again.
     */
    public void setSelectedItemPos(int pos){
        selectedItemPos = pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView = mInflater.inflate(R.layout.list_item_vote, parent, false);

        VoteInfo voteInfo = getItem(position);
        if(voteInfo != null){
            TextView voteTxtView = listItemView.findViewById(R.id.voteTxtView);
            voteTxtView.setText(voteInfo.getTitle());

            if(position == selectedItemPos){
                voteTxtView.setBackgroundResource(R.drawable.long_button_selected_background);
                voteTxtView.setTextColor(mContext.getResources().getColor(R.color.black));

            } else {
                voteTxtView.setBackgroundResource(R.drawable.long_button_empty_background);
                voteTxtView.setTextColor(mContext.getResources().getColor(R.color.white));

            }
        }
        return listItemView;
    }
}

/*
 * Shows a list of TimelineMoreItemInfo entries through MoreAdapter, reports the tapped row's
 * position to a listener, and then dismisses itself. setList and setOnClickItemListener have to be
 * called before the dialog is first shown, because onCreate builds the adapter from whatever list
 * is held at that moment.
 */
package com.cytavio.event.iffestival.Module.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytavio.event.iffestival.Module.Adapter.MoreAdapter;
import com.cytavio.event.iffestival.Module.Model.TimelineMoreItemInfo;
import com.cytavio.event.iffestival.R;

import java.util.ArrayList;

public class DialogMoreList extends Dialog {

    public interface OnClickItemListener{
        void onClickItem(int position);
    }

    private Context mContext;

    private ArrayList<TimelineMoreItemInfo> list;
    private OnClickItemListener onClickItemListener;
    private String info;

    public DialogMoreList(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_more_list);

        ListView listView = findViewById(R.id.moreDialogListView);
        // The adapter is built once, with the list reference held now. A later setList call does
        // not reach it.
        MoreAdapter moreAdapter = new MoreAdapter(mContext, list);
        listView.setAdapter(moreAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the row index, so it matches an index into the list given to
                // setList. The listener runs before the dialog is dismissed.
                onClickItemListener.onClickItem(position);
                dismiss();
            }
        });
    }

    public void setList(ArrayList<TimelineMoreItemInfo> list) {
        this.list = list;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }
}

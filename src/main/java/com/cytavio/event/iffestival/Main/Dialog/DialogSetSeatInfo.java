/*
 * A picker dialog that lists seat options and records which one the user tapped. onCreate creates
 * the title view and adapter, so setTitle and setList work only after the dialog has been shown.
 * After dismissal the caller reads getInfo. It returns null when OK closed the dialog, an empty
 * string when the "none" option was chosen, and otherwise the tapped string.
 */
package com.cytavio.event.iffestival.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Adapter.SeatInfoAdapter;
import com.cytavio.event.iffestival.R;

import java.util.ArrayList;

public class DialogSetSeatInfo extends Dialog {

    private Context mContext;
    private TextView seatInfoTitleTxtView;
    private SeatInfoAdapter mAdapter;
    /**
     * The result read by getInfo: null means no choice was made, and "" means "none" was chosen.
     */
    private String info;

    public DialogSetSeatInfo(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_set_seat_info);

        seatInfoTitleTxtView = findViewById(R.id.seatInfoTitleTxtView);

        ListView list_view = findViewById(R.id.seatInfoListView);
        mAdapter = new SeatInfoAdapter(mContext, new ArrayList<String>());
        list_view.setAdapter(mAdapter);

        findViewById(R.id.seatInfoOkTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing info makes closing with OK read as no choice, which is different from
                // picking "none".
                info = null;
                dismiss();
            }
        });

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is read from the adapter by the row position, so it is the exact
                // string passed to setList.
                info =  mAdapter.getItem(position);

                // The tapped text is compared with the localized R.string.none. For example,
                // tapping that entry stores "" so the caller can tell it was deliberately cleared.
                if (mContext.getResources().getString(R.string.none).equals(info)){
                    info = "";
                }

                dismiss();
            }
        });
    }

    public void setTitle(String title){
        // seatInfoTitleTxtView is set only in onCreate, so calling this before show() throws a
        // NullPointerException.
        seatInfoTitleTxtView.setText(title);
    }

    public void setList(ArrayList<String> list){
        // Resetting info means every new list starts with no selection, even if a value from an
        // earlier pick remained.
        info = null;
        mAdapter.clear();
        mAdapter.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    public String getInfo(){
        return info;
    }
}

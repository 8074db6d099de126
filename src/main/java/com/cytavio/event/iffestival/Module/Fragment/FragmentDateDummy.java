/*
 * Uses the same row layout as FragmentDate but without click handling. It shows a date string
 * whose text color comes from the bgColor argument.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;

public class FragmentDateDummy extends Fragment {

    private String date;
    private String bgColor;
    private TextView datePickerTxtView;

    /**
     * bgColor is used as a text color and must be a string Color.parseColor accepts, or
     * onViewCreated throws.
     */
    public static FragmentDateDummy newInstance(@NonNull String date, @NonNull String bgColor) {
        FragmentDateDummy fragmentDateDummy = new FragmentDateDummy();

        Bundle args = new Bundle();
        args.putSerializable("dummyDate", date);
        args.putSerializable("bgColor", bgColor);
        fragmentDateDummy.setArguments(args);

        return fragmentDateDummy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys differ from FragmentDate's, so only arguments built by this class's
        // newInstance are read.
        date = getArguments().getString("dummyDate");
        bgColor = getArguments().getString("bgColor");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dateDummyView = inflater.inflate(R.layout.list_item_date_picker, container, false);
        datePickerTxtView = dateDummyView.findViewById(R.id.datePickerTxtView);

        return dateDummyView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text color is taken from bgColor.
        datePickerTxtView.setText(date);
        datePickerTxtView.setTextColor(Color.parseColor(bgColor));
    }
}

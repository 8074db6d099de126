/*
 * One page of a date strip. newInstance puts the date text and a text color into the arguments,
 * and onCreate reads them back. onViewCreated shows the date in that color, and a tap passes the
 * date string to a listener the host sets through setViewClickListener.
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

public class FragmentDate extends Fragment {

    private String date;
    private String textColor;
    private TextView datePickerTxtView;
    /**
     * Not part of the arguments, so it must be set before the first tap. A fragment recreated by
     * the system has none until the host sets it again.
     */
    private DateViewClickListener viewClickListener;

    /**
     * textColor must be a string Color.parseColor accepts, such as "#FF0000". Otherwise
     * onViewCreated throws IllegalArgumentException.
     */
    public static FragmentDate newInstance(@NonNull String date, @NonNull String textColor) {
        FragmentDate datePickerFragment = new FragmentDate();

        Bundle args = new Bundle();
        args.putSerializable("datePickerDate", date);
        args.putSerializable("textColor", textColor);
        datePickerFragment.setArguments(args);

        return datePickerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        date = getArguments().getString("datePickerDate");
        textColor = getArguments().getString("textColor");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dateView = inflater.inflate(R.layout.list_item_date_picker, container, false);
        // Assigned here and filled in onViewCreated, which runs after onCreate has read the
        // arguments.
        datePickerTxtView = dateView.findViewById(R.id.datePickerTxtView);
        // ********************************************************************************
        // Select date open popup
        // ********************************************************************************
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the date string exactly as it was given to newInstance.
                viewClickListener.onViewClickListener(date);
            }
        });

        return dateView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        datePickerTxtView.setText(date);
        datePickerTxtView.setTextColor(Color.parseColor(textColor));
    }

    public void setViewClickListener(DateViewClickListener viewClickListener){
        this.viewClickListener = viewClickListener;
    }

    public interface DateViewClickListener{
        void onViewClickListener(String date);
    }
}

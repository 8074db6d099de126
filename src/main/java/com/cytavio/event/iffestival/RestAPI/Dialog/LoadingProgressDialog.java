/*
 * Shows a loading dialog that uses the dialog_loading layout on a transparent window instead of
 * the stock ProgressDialog look, with an optional caption. The caption is read only in onCreate,
 * so setLoadingText must run before the dialog is first created and shown.
 */
package com.cytavio.event.iffestival.RestAPI.Dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;

public class LoadingProgressDialog extends ProgressDialog {

    private String content;
    private TextView loadingTxtView;

    public LoadingProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Clearing the window background lets only the layout's own drawing show, without the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingTxtView = findViewById(R.id.loadingTxtView);
        // A null or empty caption skips both steps and leaves the TextView as the layout defines
        // it.
        if (content != null && !"".equals(content)) {
            loadingTxtView.setVisibility(View.VISIBLE);
            loadingTxtView.setText(content);
        }
    }

    public void setLoadingText(String content) {
        this.content = content;
    }

    // Whatever the caller asks for, these calls only turn cancelling off
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(false);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(false);
    }
}

/*
 * Asks for a free-text report reason and reports the result through one of two listeners. Confirm
 * passes the typed text; cancel passes nothing. Each button calls its listener, if one is set, and
 * then dismisses the dialog. The two overrides turn any call to setCancelable or
 * setCanceledOnTouchOutside into switching that way of closing off.
 */
package com.cytavio.event.iffestival.Module.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;

public class DialogReportReason extends Dialog {
    public interface OnClickCancelListener {
        void onClickCancel();
    }

    public interface OnClickConfirmListener {
        void onClickConfirm(String reason);
    }

    private OnClickConfirmListener onClickConfirmListener;
    private OnClickCancelListener onClickCancelListener;
    private Context mContext;
    public DialogReportReason(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background is made transparent so only the layout's own shape shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_report_reason);

        TextView confirmView = findViewById(R.id.alertConfirmView);
        TextView cancelView = findViewById(R.id.alertCancelView);
        // The field is found by the inputCodeDEditView id inside this dialog's own layout.
        final EditText reasonEditText = findViewById(R.id.inputCodeDEditView);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickConfirmListener != null){
                    // The reason is sent as typed, untrimmed and possibly empty. The dialog closes
                    // after confirm even without a listener.
                    String reason = reasonEditText.getText().toString();
                    onClickConfirmListener.onClickConfirm(reason);
                }
                dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel listener runs before dismiss. Without a listener, the button only
                // closes the dialog.
                if(onClickCancelListener != null){
                    onClickCancelListener.onClickCancel();
                }
                dismiss();
            }
        });
    }

    public void setOnClickConfirmListener(OnClickConfirmListener onClickConfirmListener) {
        this.onClickConfirmListener = onClickConfirmListener;
    }

    public void setOnClickCancelListener(OnClickCancelListener onClickCancelListener) {
        this.onClickCancelListener = onClickCancelListener;
    }

    @Override
    public void setCancelable(boolean flag) {
        // The flag is ignored: after any call back press no longer closes the dialog.
        super.setCancelable(false);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // The flag is ignored: after any call an outside touch no longer closes the dialog.
        super.setCanceledOnTouchOutside(false);
    }
}

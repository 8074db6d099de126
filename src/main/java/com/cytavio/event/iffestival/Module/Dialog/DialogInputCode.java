/*
 * Asks the user for a code in a text field and hands the typed text to a listener when confirm is
 * pressed. Both confirm and cancel dismiss the dialog, but cancel reports nothing to the caller.
 * The dialog uses a transparent window so that only the layout's own background shows.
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

public class DialogInputCode extends Dialog {
    public interface OnClickConfirmListener {
        void onClickConfirm(String code);
    }

    private OnClickConfirmListener onClickConfirmListener;

    public DialogInputCode(@NonNull Context context) {
        super(context);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background is transparent so the layout's own shape is all that shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_input_code);

        TextView confirmView = findViewById(R.id.alertConfirmView);
        TextView cancelView = findViewById(R.id.alertCancelView);
        final EditText codeEditText = findViewById(R.id.inputCodeDEditView);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickConfirmListener != null){
                    // The text is passed exactly as typed, untrimmed and possibly empty. The
                    // dialog closes after confirm whether or not a listener is set.
                    String code = codeEditText.getText().toString();
                    onClickConfirmListener.onClickConfirm(code);
                }
                dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no listener for cancel; pressing it only dismisses the dialog.
                dismiss();
            }
        });
    }

    public void setOnClickConfirmListener(OnClickConfirmListener onClickConfirmListener) {
        this.onClickConfirmListener = onClickConfirmListener;
    }

    @Override
    public void setCancelable(boolean flag) {
        // The flag is ignored: after any call back press no longer closes the dialog.
        super.setCancelable(false);
    }

    /**
     * The flag is ignored here too: any call stops outside touches from closing the dialog.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(false);
    }
}

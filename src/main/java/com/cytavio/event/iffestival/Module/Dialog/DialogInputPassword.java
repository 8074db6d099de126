/*
 * Reuses the code-input layout to ask for a password. It swaps the description text, masks the
 * field as password input, and passes the typed text to a listener on confirm. Confirm and cancel
 * both dismiss the dialog, and cancel reports nothing. Back press and outside touches can be
 * switched off, but never back on, through the two overrides at the end.
 */
package com.cytavio.event.iffestival.Module.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;

public class DialogInputPassword extends Dialog {
    public interface OnClickConfirmListener {
        void onClickConfirm(String password);
    }

    private OnClickConfirmListener onClickConfirmListener;

    public DialogInputPassword(@NonNull Context context) {
        super(context);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // This is the same layout DialogInputCode uses, so the view ids keep their inputCode
        // names.
        setContentView(R.layout.dialog_input_code);

        TextView desc = findViewById(R.id.inputCodeContentsTextView);
        // Replaces the layout's own description with the change-password text.
        desc.setText(getContext().getResources().getString(R.string.change_password_desc));
        TextView confirmView = findViewById(R.id.alertConfirmView);
        TextView cancelView = findViewById(R.id.alertCancelView);
        final EditText passwordEditText = findViewById(R.id.inputCodeDEditView);
        // The text class with the password variation shows dots instead of the typed characters.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickConfirmListener != null){
                    // The password goes to the listener as typed, untrimmed and possibly empty.
                    // The dialog closes after confirm even when no listener is set.
                    String password = passwordEditText.getText().toString();
                    onClickConfirmListener.onClickConfirm(password);
                }
                dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // The flag is ignored: any call stops outside touches from closing the dialog.
        super.setCanceledOnTouchOutside(false);
    }
}

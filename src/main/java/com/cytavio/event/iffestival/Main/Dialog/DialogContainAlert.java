/*
 * A title-less alert that shows a message and optional confirm and cancel buttons. Each button
 * calls its listener and then dismisses the dialog. The text setters must run before the first
 * show(), because onCreate reads those fields once. The listener fields are read only at click
 * time, so listeners can be set later. The setCancelable and setCanceledOnTouchOutside overrides
 * always pass false, so only the two buttons close the dialog.
 */
package com.cytavio.event.iffestival.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;

public class DialogContainAlert extends Dialog {

    private String contentsText;
    private String confirmText;
    private String cancelText;
    private OnClickConfirmListener onClickConfirmListener;
    private OnClickCancelListener onClickCancelListener;

    public DialogContainAlert(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the dialog_alert layout's own background show
        // instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_alert);

        TextView contents_text_view = findViewById(R.id.alertContentsTxtView);
        // A null message leaves the text view empty.
        contents_text_view.setText(contentsText);

        TextView confirm_view = findViewById(R.id.alertConfirmView);
        // A button becomes visible only when its text is non-null and non-empty. Otherwise it
        // keeps the visibility that dialog_alert gives it.
        if (confirmText != null && !"".equals(confirmText)){
            confirm_view.setVisibility(View.VISIBLE);
            confirm_view.setText(confirmText);
        }

        TextView cancel_view = findViewById(R.id.alertCancelView);
        if (cancelText != null && !"".equals(cancelText)){
            cancel_view.setVisibility(View.VISIBLE);
            cancel_view.setText(cancelText);
        }

        // The click listener is attached even when the button stays hidden.
        confirm_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickConfirmListener != null){
                    onClickConfirmListener.onClickConfirm();
                }

                // dismiss runs whether or not a listener is set, so a listener never has to close
                // the dialog itself.
                dismiss();
            }
        });

        cancel_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCancelListener != null){
                    onClickCancelListener.onClickCancel();
                }

                dismiss();
            }
        });
    }

    public void setContents(String string){
        contentsText = string;
    }

    public void setConfirmText(String string){
        confirmText = string;
    }

    public void setCancelText(String string){
        cancelText = string;
    }

    public interface OnClickConfirmListener {
        void onClickConfirm();
    }

    public void setOnClickConfirmListener(OnClickConfirmListener onClickConfirmListener) {
        this.onClickConfirmListener = onClickConfirmListener;
    }

    public interface OnClickCancelListener{
        void onClickCancel();
    }

    public void setOnClickCancelListener(OnClickCancelListener listener){
        onClickCancelListener = listener;
    }

    @Override
    public void setCancelable(boolean flag) {
        // The flag is ignored, so the back key can never cancel this dialog.
        super.setCancelable(false);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // The argument is ignored, so touches outside the dialog never close it.
        super.setCanceledOnTouchOutside(false);
    }
}

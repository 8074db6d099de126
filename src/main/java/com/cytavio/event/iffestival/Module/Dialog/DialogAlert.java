/*
 * Shows a message with a themed check icon and up to two buttons, confirm and cancel. Whether each
 * button appears depends on its label. The caller sets the message, labels and listeners first,
 * because onCreate reads them once when the dialog is first shown; setter calls after that do not
 * change a dialog already created. Each button runs its listener, if one is set, and then
 * dismisses the dialog.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;

/**
 * Alert with optional confirm and cancel buttons. setCancelable and setCanceledOnTouchOutside can
 * only turn cancelling off.
 */
public class DialogAlert extends Dialog {
    public interface OnClickConfirmListener {
        void onClickConfirm();
    }
    public interface OnClickCancelListener {
        void onClickCancel();
    }
    /**
     * The message and button labels are copied into the views only in onCreate, so they must be
     * set before the first show.
     */
    private String contentsText;
    private String confirmText;
    private String cancelText;

    /**
     * Both listeners are optional. A null listener means its button only dismisses the dialog.
     */
    private OnClickConfirmListener onClickConfirmListener;
    private OnClickCancelListener onClickCancelListener;

    public DialogAlert(@NonNull Context context) {
        super(context);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call must come before setContentView, since Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background is made transparent so only the layout's own shape shows around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_alert);

        //아이콘 이미지 색변경.
        ImageView alertCheckImgView = findViewById(R.id.alertCheckImgView);
        // The check icon is recoloured through ChangeEventTheme before it is shown.
        alertCheckImgView.setImageDrawable(ChangeEventTheme.getInstance().changeActivedTabIconColor(getContext(), R.drawable.alert_check_icon));

        TextView alertContentsTxtView = findViewById(R.id.alertContentsTxtView);
        alertContentsTxtView.setText(contentsText);

        TextView alertConfirmView = findViewById(R.id.alertConfirmView);
        // A null or empty label leaves the button with the visibility set in the layout. Any other
        // label makes the button visible with that text.
        if(confirmText != null && !"".equals(confirmText)){
            alertConfirmView.setVisibility(View.VISIBLE);
            alertConfirmView.setText(confirmText);
        }

        TextView alertCancelView = findViewById(R.id.alertCancelView);
        if(cancelText != null && !"".equals(cancelText)){
            alertCancelView.setVisibility(View.VISIBLE);
            alertCancelView.setText(cancelText);
        }

        // The listener is called first and the dialog is dismissed afterwards. Dismissal also
        // happens when no listener is set.
        alertConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickConfirmListener != null){
                    onClickConfirmListener.onClickConfirm();
                }
                dismiss();
            }
        });

        // Same order as confirm: the cancel listener runs if set, then the dialog is dismissed.
        alertCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickCancelListener != null){
                    onClickCancelListener.onClickCancel();
                }
                dismiss();
            }
        });
    }

    public void setContents(String contents) {
        this.contentsText = contents;
    }
    public void setConfirmText(String text) {
        this.confirmText = text;
    }
    public void setCancelText(String text) {
        this.cancelText = text;
    }

    public void setOnClickConfirmListener(OnClickConfirmListener onClickConfirmListener) {
        this.onClickConfirmListener = onClickConfirmListener;
    }
    public void setOnClickCancelListener(OnClickCancelListener onClickCancelListener) {
        this.onClickCancelListener = onClickCancelListener;
    }

    @Override
    public void setCancelable(boolean flag) {
        // The argument is ignored: any call makes the dialog non-cancelable.
        super.setCancelable(false);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // The argument is ignored: after any call an outside touch no longer closes the dialog.
        super.setCanceledOnTouchOutside(false);
    }

}

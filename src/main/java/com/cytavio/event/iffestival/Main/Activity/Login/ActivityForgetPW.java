/*
 * Password reset screen: each edit of the email field is checked against the email pattern. The
 * check drives a green or red message under the field and the button's active or inactive
 * background. A tap on the button with a non-empty valid address sends a findPassword request
 * behind a loading dialog. A 200 reply shows a dialog whose confirm returns RESULT_OK and closes
 * the screen, while a transport failure shows the server-connection alert.
 */
package com.cytavio.event.iffestival.Main.Activity.Login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.CheckValidPattern;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityForgetPW extends ActivityBase {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_pw);
        activity_type = ACTIVITY_LOGIN;

        final TextView loginCytavioTxtView = findViewById(R.id.loginCytavioTxtView);
        final TextView alertTxtView = findViewById(R.id.alertTxtView);
        final EditText editText = findViewById(R.id.inputEmailEditView);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String emailTest = s.toString();
                // The message becomes visible on the first edit and stays visible afterwards, even
                // if the field is cleared.
                alertTxtView.setVisibility(View.VISIBLE);

                if(CheckValidPattern.emailValidate(emailTest)) {
                    alertTxtView.setText(getResources().getString(R.string.confirm_email_pattern));
                    alertTxtView.setTextColor(getResources().getColor(R.color.green));
                    // Only the background changes here, not the enabled state, so the click
                    // handler validates the address again before calling the API.
                    loginCytavioTxtView.setBackgroundResource(R.drawable.long_button_active_background);
                } else {
                    alertTxtView.setText(getResources().getString(R.string.wrong_email_pattern));
                    alertTxtView.setTextColor(getResources().getColor(R.color.cgRed));
                    loginCytavioTxtView.setBackgroundResource(R.drawable.long_button_inactive_background);
                }
            }
        });

        loginCytavioTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailTest = editText.getText().toString();

                // An empty or invalid address makes the tap do nothing, with no extra message
                // beyond the one the text watcher already shows.
                if(emailTest != null && !"".equals(emailTest)) {
                    if(CheckValidPattern.emailValidate(emailTest)) {
                        callFindPWAPI(emailTest);
                    }
                }
            }
        });
    }

    private void callFindPWAPI(String email) {
        // Declared final so both callbacks can dismiss the loading dialog this request shows by
        // default.
        final CallingApiREST rest = new CallingApiREST<>(this);
        rest.setCallAPI(CallingApiREST.getRestAPILogService().findPassword(email));

        rest.setOnCallApiRestResultListener(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The loading dialog is dismissed first on every response, so a non-200 status
                // simply ends with the form still on screen and no message.
                rest.dismissLoadingDialog();

                int code = response.code();
                if(code == 200) {
                    if(!isFinishing()) {
                        // This dialog is built directly with its contents and confirm text rather
                        // than through showContainAlertDialog, so there is no null result to
                        // check.
                        DialogContainAlert popup = new DialogContainAlert(ActivityForgetPW.this);
                        popup.setContents(getResources().getString(R.string.forgot_pw_success));
                        popup.setConfirmText(getResources().getString(R.string.confirm));
                        popup.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                            @Override
                            public void onClickConfirm() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        popup.show();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // The loading dialog is closed on failure too, before the connection alert is
                // shown.
                rest.dismissLoadingDialog();

                DialogContainAlert popup = ContainEventsInfo.getInstance().showContainAlertDialog(ActivityForgetPW.this, getResources().getString(R.string.alert_server_connect));
                if(popup != null) {
                    popup.show();
                }
            }
        });
        rest.execute();
    }
}

/*
 * Runs email sign-up: a user gives email, password and name, the screen calls the sign-up API, and
 * on success stores the returned UserInfo as a logged-in, non-SNS user. The email and name
 * watchers keep two flags that decide only how the button looks, and the click handler checks all
 * three fields again. After a successful sign-up it fires an FCM token registration and returns
 * RESULT_OK, which ActivityLogin passes on to its own caller. Server errors are shown in the
 * single alert view with the button greyed out.
 */
package com.cytavio.event.iffestival.Main.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Main.Activity.ActivityPolicy;
import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.UserInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.CheckValidPattern;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySignup extends ActivityBase {
    private TextView loginCytavioTxtView;
    private TextView alertTxtView;

    /**
     * Kept as a field but only written in the click handler just before the API call.
     */
    private String emailID;

    private boolean isCheckEmailValidate;//이메일 패턴 체크용
    /**
     * The password has no flag, so the button can look active while the password is empty; the
     * click handler covers that case.
     */
    private boolean isCheckName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        activity_type = ACTIVITY_LOGIN;

        alertTxtView = findViewById(R.id.alertTxtView);
        loginCytavioTxtView = findViewById(R.id.loginCytavioTxtView);
        final EditText emailEditView = findViewById(R.id.inputEmailEditView);
        emailEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isCheckEmailValidate = false;

                String newEmail = s.toString();

                // Cleared first so that a message left from an earlier server error disappears as
                // soon as the email changes.
                alertTxtView.setText("");

                /**
                 * 이메일 패턴이 올바를때
                 * */
                if (CheckValidPattern.emailValidate(newEmail)) {
                    isCheckEmailValidate = true;

                    alertTxtView.setText(getResources().getString(R.string.confirm_email_pattern));
                    alertTxtView.setTextColor(getResources().getColor(R.color.green));

                    if (isCheckName) {
                        loginCytavioTxtView.setBackgroundResource(R.drawable.long_button_active_background);
                    }
                } else {
                    alertTxtView.setText(getResources().getString(R.string.wrong_email_pattern));
                    alertTxtView.setTextColor(getResources().getColor(R.color.cgRed));

                    loginCytavioTxtView.setBackgroundResource(R.drawable.long_button_inactive_background);
                }
            }
        });

        final EditText passwordEditView = findViewById(R.id.inputPasswordEditView);

        final EditText nameEditView = findViewById(R.id.inputNameEditView);
        nameEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isCheckName = false;
                /*
                 * 이름 패턴이 올바를때
                 * */
                if (!"".equals(s.toString())) {
                    isCheckName = true;

                    if (isCheckEmailValidate) {
                        loginCytavioTxtView.setBackgroundResource(R.drawable.long_button_active_background);
                    }
                } else {
                    loginCytavioTxtView.setBackgroundResource(R.drawable.long_button_inactive_background);
                }
            }
        });

        /**
         * case 1. 회원 가입 버튼 클릭
         * */
        loginCytavioTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailID = emailEditView.getText().toString();
                String password = passwordEditView.getText().toString();
                String name = nameEditView.getText().toString();

                // Repeats the checks because the button look does not cover the password; with an
                // empty password the click simply returns and shows nothing.
                if ("".equals(emailID) || "".equals(password) || "".equals(name) || !CheckValidPattern.emailValidate(emailID)) {
                    return;
                }

                /**
                 * 이메일 회원가입 API를 호출한다.
                 * */
                callUserTokenAPI(emailID, password, name);
                // Clearing runs right after the call starts, before any response, so a server
                // error message can only appear afterwards.
                alertTxtView.setText("");
            }
        });

        /**
         * case 2. 서비스 이용, 개인정보 동의 클릭
         * */
        findViewById(R.id.servicePolicyTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitySignup.this, ActivityPolicy.class));
            }
        });
    }

    /**
     * REST API Call - User Token 참가자 정보 가져오기
     */
    private void callUserTokenAPI(String email, String pw, String name) {
        final CallingApiREST callingApi = new CallingApiREST(this);
        callingApi.setCallAPI(CallingApiREST.getRestAPILogService().getUserToken(email, pw, name));
        callingApi.setOnCallApiRestResultListener(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                callingApi.dismissLoadingDialog();

                // Statuses other than 200, 409, 416 and 412 do nothing, and the loading dialog is
                // still dismissed.
                switch (response.code()) {
                    case 200: // 회원가입 및 Login 성공
                        /**
                         * 사용자 정보 저장
                         * */
                        UserInfo user = response.body();
                        ContainEventsInfo.getInstance().setUserInfo(ActivitySignup.this, user);
                        // Stored as a non-SNS login, the same as the email path in ActivityLogin.
                        ContainEventsInfo.getInstance().setSNSLogin(ActivitySignup.this, false);
                        ContainEventsInfo.getInstance().setLogin(ActivitySignup.this, true);

                        /**
                         * 사용자 이벤트에 대한 FCM토큰 등록/수정 API를 호출한다.
                         * */
                        callRegistrationFCMTokenAPI(FirebaseInstanceId.getInstance().getToken());

                        setResult(RESULT_OK);
                        finish();
                        break;
                    // 409 and 416 get identical handling: a red duplicated-email message and a
                    // greyed-out button until the next valid edit.
                    case 409: // 이메일이 이미 사용중인 경우
                        /**
                         * 이미 가입된 이메일이 있다고 알려줌
                         * */
                        alertTxtView.setText(getResources().getString(R.string.duplicated_email));
                        alertTxtView.setTextColor(getResources().getColor(R.color.cgRed));

                        loginCytavioTxtView.setBackgroundResource(R.drawable.long_button_inactive_background);
                        break;
                    case 416: // 이메일이 이미 사용중인 경우
                        /**
                         * 이미 가입된 이메일이 있다고 알려줌
                         * */
                        alertTxtView.setText(getResources().getString(R.string.duplicated_email));
                        alertTxtView.setTextColor(getResources().getColor(R.color.cgRed));

                        loginCytavioTxtView.setBackgroundResource(R.drawable.long_button_inactive_background);
                        break;
                    // A 412 shows the generic login-info message in the same red style.
                    case 412:
                        /**
                         * 이메일과 비밀번호를 확인 하라고 안내 해준다.
                         * */
                        alertTxtView.setText(getResources().getString(R.string.wrong_login_info));
                        alertTxtView.setTextColor(getResources().getColor(R.color.cgRed));

                        loginCytavioTxtView.setBackgroundResource(R.drawable.long_button_inactive_background);
                        break;
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                callingApi.dismissLoadingDialog();

                DialogContainAlert containAlertDialog = ContainEventsInfo.getInstance().showContainAlertDialog(ActivitySignup.this, getResources().getString(R.string.alert_server_connect));
                if (containAlertDialog != null) {
                    containAlertDialog.show();
                }
            }
        });
        callingApi.execute();
    }

    /**
     * REST API Call - 해당 이벤트에 대한 FCM토큰 등록/수정
     */
    private void callRegistrationFCMTokenAPI(String refreshedToken) {
        final CallingApiREST callingApi = new CallingApiREST(this);
        // Sends the stored user token, the platform string "android" and the Firebase token passed
        // in from the sign-up success branch.
        callingApi.setCallAPI(CallingApiREST.getRestAPILogService().registerFCMToken(ContainEventsInfo.getInstance().getToken(this), "android", refreshedToken));
        callingApi.setOnCallApiRestResultListener(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Apart from dismissing the dialog, the outcome is not acted on, so a failed
                // registration is invisible to the user.
                callingApi.dismissLoadingDialog();

                response.code();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callingApi.dismissLoadingDialog();
            }
        });
        callingApi.execute();
    }
}

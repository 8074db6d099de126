/*
 * Runs the login screen: email/password login, Facebook and Kakao sign-in, and links to sign-up
 * and password recovery. Two text watchers keep per-field validity flags, and together the flags
 * decide how the login button looks and whether a click calls the email login API. The Facebook
 * path reads email and name through a Graph request. The Kakao path opens a session whose callback
 * fetches the profile, and both paths end in callUserTokenSNSAPI. Every successful login stores
 * the UserInfo and login flags in the ContainEventsInfo singleton and finishes with RESULT_OK.
 * onActivityResult hands results first to sign-up handling, then to the Kakao session, then to the
 * Facebook callback manager.
 */
package com.cytavio.event.iffestival.Main.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.UserInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.CheckValidPattern;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityLogin extends ActivityBase {
    private TextView alertPwTxtView;
    private TextView loginCytavioTxtView;

    /**
     * Set only by the email watcher and read by both watchers and the login click, so the button
     * turns active only when this and isCheckPwValidate are both true.
     */
    private boolean isCheckEmailValidate;//이메일 패턴 체크용
    /**
     * True whenever the password field is non-empty; no other password rule is checked.
     */
    private boolean isCheckPwValidate;//비밀먼호 패턴 체크용

    /**
     * Must receive every activity result the Kakao session does not consume, or the Facebook
     * LoginButton callback never fires.
     */
    private CallbackManager mFbCallbackManager;

    /**
     * Request codes that onActivityResult uses to tell sign-up and password-recovery results apart
     * from SDK results.
     */
    public static int SIGN_UP_REQUEST = 5698;
    public static int FORGOT_PW_REQUEST = 5699;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView because the layout inflates a Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_login);

        activity_type = ACTIVITY_LOGIN;

        final TextView alertEmailTxtView = findViewById(R.id.alertEmailTxtView);
        alertPwTxtView = findViewById(R.id.alertPwTxtView);//email pw 올바른지 틀린지 알려주는 뷰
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
                // Reset first so that any failing input leaves the flag false, even if it was true
                // before this edit.
                isCheckEmailValidate = false;

                String newEmail = s.toString();

                alertEmailTxtView.setText("");
                // Editing the email also clears any server error left in the password alert from
                // an earlier attempt.
                alertPwTxtView.setText(getResources().getString(R.string.line_space_one));

                if (CheckValidPattern.emailValidate(newEmail)) {
                    alertEmailTxtView.setText(getResources().getString(R.string.confirm_email_pattern));
                    alertEmailTxtView.setTextColor(getResources().getColor(R.color.green));

                    /**
                     * 이메일 패턴이 올바를때
                     * */
                    isCheckEmailValidate = true;

                    // loginCytavioTxtView is only assigned further down in onCreate, so this
                    // relies on no text change firing before that assignment; the button turns
                    // active only when both fields are valid.
                    if (isCheckPwValidate) {
                        loginCytavioTxtView.setBackgroundResource(R.drawable.long_button_active_background);
                    }
                } else {
                    alertEmailTxtView.setText(getResources().getString(R.string.wrong_email_pattern));
                    alertEmailTxtView.setTextColor(getResources().getColor(R.color.cgRed));

                    // An invalid email always greys out the button, whatever the password state.
                    loginCytavioTxtView.setBackgroundResource(R.drawable.long_button_inactive_background);
                }
            }
        });

        final EditText passwordEditView = findViewById(R.id.inputPasswordEditView);
        passwordEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isCheckPwValidate = false;

                alertPwTxtView.setText(getResources().getString(R.string.line_space_one));

                /*
                 * 비밀번호 패턴이 올바를때
                 * */
                if (!"".equals(passwordEditView.getText().toString())) {
                    isCheckPwValidate = true;

                    if (isCheckEmailValidate) {
                        loginCytavioTxtView.setBackgroundResource(R.drawable.long_button_active_background);
                    }
                } else {
                    loginCytavioTxtView.setBackgroundResource(R.drawable.long_button_inactive_background);
                }
            }
        });

        /**
         * case 1. 이메일 로그인 버튼 클릭
         * */
        loginCytavioTxtView = findViewById(R.id.loginCytavioTxtView);
        loginCytavioTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailID = emailEditView.getText().toString();
                String password = passwordEditView.getText().toString();

                // The flags gate the call, so tapping the greyed-out button does nothing.
                if (isCheckPwValidate && isCheckEmailValidate) {
                    /**
                     * 이메일 로그인 API를 호출한다.
                     * */
                    callUserTokenAPI(emailID, password);

                    /**
                     * 이메일 안내 문구를 지운다.
                     * */
                    alertEmailTxtView.setText("");
                }
            }
        });

        /**
         * case 2. 회원 가입 버튼 클릭
         * */
        findViewById(R.id.signupTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A RESULT_OK from sign-up also closes this screen with RESULT_OK (see
                // onActivityResult).
                startActivityForResult(new Intent(ActivityLogin.this, ActivitySignup.class), SIGN_UP_REQUEST);
            }
        });

        /**
         * case 3. 비밀번호 찾기 버튼 클릭
         * */
        findViewById(R.id.forgetPasswordTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ActivityLogin.this, ActivityForgetPW.class), FORGOT_PW_REQUEST);
            }
        });

        /**
         * case 4. 페이스 북 연동(로그인)
         * */
        mFbCallbackManager = CallbackManager.Factory.create();

        final LoginButton facebookLoginButton = findViewById(R.id.facebookLoginBtn);
        // The "email" permission is what lets the Graph me request below return an email field.
        facebookLoginButton.setReadPermissions("email", "public_profile");
        facebookLoginButton.registerCallback(mFbCallbackManager , new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook user id is captured here because the Graph callback receives only
                // the JSON object.
                final String userId = loginResult.getAccessToken().getUserId();

                // Facebook Email address
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    // If the response has no email (for example, permission not
                                    // granted), getString throws, the catch below logs it, and no
                                    // server call is made.
                                    String email = object.getString("email");
                                    String name = null;
                                    if (object.has("last_name") && object.has("first_name")) {
                                        // Last name goes first: last "Kim" and first "Minsu" give
                                        // "Kim Minsu"; with neither field present, name stays
                                        // null.
                                        name = object.getString("last_name") + " " + object.getString("first_name");
                                    } else if (object.has("last_name")) {
                                        name = object.getString("last_name");
                                    } else if (object.has("first_name")) {
                                        name = object.getString("first_name");
                                    }

                                    callUserTokenSNSAPI(userId, "facebook", name, email);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                // Limits the me request to the three fields read in onCompleted.
                parameters.putString("fields", "email, first_name, last_name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("ActLogin", "Facebook 연동 중 취소");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("ActLogin", "Facebook 연동 중 에러");
                exception.printStackTrace();
            }
        });

        findViewById(R.id.loginFacebookTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                // With no cached token, the hidden LoginButton starts the full Facebook flow;
                // otherwise the cached user id is reused with empty name and email, which makes
                // callUserTokenSNSAPI choose its two-argument endpoint.
                if ((accessToken == null || "".equals(accessToken.getToken()))) {
                    facebookLoginButton.performClick();
                } else {
                    callUserTokenSNSAPI(accessToken.getUserId(), "facebook", "", "");
                }
            }
        });

        /**
         * case 5. 카카오 로그인
         * */
        final com.kakao.usermgmt.LoginButton kakaoLoginButton = findViewById(R.id.kakaoLoginBtn);
        findViewById(R.id.loginKaKaoTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The styled text view only proxies the Kakao SDK button; the result arrives
                // through the session callback below.
                kakaoLoginButton.performClick();
            }
        });

        // Registered on the process-wide current Kakao session, so an opened session always leads
        // to requestMe; open failures are only logged.
        final ISessionCallback sessionCallback = new ISessionCallback() {
            @Override
            public void onSessionOpened() {
                requestMe();
            }

            @Override
            public void onSessionOpenFailed(KakaoException exception) {
                Logger.e(exception);
            }
        };
        //카카오 세션 콜백 등록
        Session.getCurrentSession().addCallback(sessionCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sign-up already logged the user in, so this screen also closes with RESULT_OK for its
        // caller.
        if (requestCode == SIGN_UP_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();

            return;
        }

        // A successful password reset keeps the user on this screen, and the result is not passed
        // to the SDKs.
        if (requestCode == FORGOT_PW_REQUEST && resultCode == RESULT_OK) {
            return;
        }

        // When the Kakao session consumes the result, the Facebook manager and super are skipped.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Any remaining result goes to Facebook first, which drives the LoginButton callback
        // registered in onCreate.
        mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * REST API Call - User Token 참가자 정보 가져오기
     * email , pw 를 사용하는 이메일 로그인이다
     */
    private void callUserTokenAPI(String email, String pw) {
        // A new CallingApiREST per call; both callbacks dismiss its loading dialog before anything
        // else.
        final CallingApiREST callingApi = new CallingApiREST(this);
        callingApi.setCallAPI(CallingApiREST.getRestAPILogService().getUserToken(email, pw));
        callingApi.setOnCallApiRestResultListener(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                callingApi.dismissLoadingDialog();

                // Only 200 changes stored state; any status not listed here is silently ignored
                // and the screen stays open.
                switch (response.code()) {
                    case 200: // Login 성공
                        UserInfo user = response.body();

                        /**
                         * 사용자 정보 저장
                         * */
                        ContainEventsInfo.getInstance().setUserInfo(ActivityLogin.this, user);
                        // Marks the session as an email login, unlike the SNS path, which stores
                        // true here.
                        ContainEventsInfo.getInstance().setSNSLogin(ActivityLogin.this, false);
                        ContainEventsInfo.getInstance().setLogin(ActivityLogin.this, true);

                        setResult(RESULT_OK);
                        finish();
                        break;
                    // Server errors are shown in the password alert view, and the email watcher
                    // clears them on the next email edit.
                    case 401: // 로그인 비밀번호가 틀린 경우
                        alertPwTxtView.setText(getResources().getString(R.string.wrong_login_password));
                        break;
                    case 409: // 참가자 정보가 일치하지 않는 경우
                        alertPwTxtView.setText(getResources().getString(R.string.wrong_login_info));
                        break;
                    case 412:
                        alertPwTxtView.setText(getResources().getString(R.string.wrong_login_info));
                        break;
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                callingApi.dismissLoadingDialog();

                // showContainAlertDialog can return null, in which case nothing is shown.
                DialogContainAlert containAlertDialog = ContainEventsInfo.getInstance().showContainAlertDialog(ActivityLogin.this, getResources().getString(R.string.alert_server_connect));
                if (containAlertDialog != null) {
                    containAlertDialog.show();
                }
            }
        });
        callingApi.execute();
    }

    /**
     * REST API Call - SNS 계정으로 사용자 정보 가져오기
     * 이름과 이메일이 있는지에 따라 호출할 API를 고른다.
     */
    private void callUserTokenSNSAPI(String id, String type, String name, String email) {
        final CallingApiREST callingApi = new CallingApiREST(this);
        if ( (name == null || "".equals(name)) && (email == null || "".equals(email))) {
            callingApi.setCallAPI(CallingApiREST.getRestAPILogService().getUserTokenSNS(id, type));
        } else if ( !(name == null || "".equals(name)) || "".equals(email)) {
            callingApi.setCallAPI(CallingApiREST.getRestAPILogService().getUserTokenSNS(id, type, name, email));
        } else {
            callingApi.setCallAPI(CallingApiREST.getRestAPILogService().getUserTokenSNS(id, type, email));
        }
        callingApi.setOnCallApiRestResultListener(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                callingApi.dismissLoadingDialog();

                // Unlike email login there is no 401 case, so a 401 here, like any other unlisted
                // status, is ignored.
                switch (response.code()) {
                    case 200: // Login 성공
                        UserInfo user = response.body();

                        /**
                         * 사용자 정보 저장
                         * */
                        ContainEventsInfo.getInstance().setUserInfo(ActivityLogin.this, user);
                        // Flags the stored session as SNS-based, for both Facebook and Kakao.
                        ContainEventsInfo.getInstance().setSNSLogin(ActivityLogin.this, true);
                        ContainEventsInfo.getInstance().setLogin(ActivityLogin.this, true);

                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 409:
                        alertPwTxtView.setText(getResources().getString(R.string.wrong_login_info));
                        break;
                    case 412:
                        alertPwTxtView.setText(getResources().getString(R.string.wrong_login_info));
                        break;
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                callingApi.dismissLoadingDialog();

                DialogContainAlert containAlertDialog = ContainEventsInfo.getInstance().showContainAlertDialog(ActivityLogin.this, getResources().getString(R.string.alert_server_connect));
                if (containAlertDialog != null) {
                    containAlertDialog.show();
                }
            }
        });
        callingApi.execute();
    }

    private void requestMe() {
        // Profile property keys passed to the Kakao me request together with the false flag.
        List<String> keys = new ArrayList<>();
        keys.add("kaccount_email");
        keys.add("nickname");
        keys.add("profile_image");
        keys.add("thumbnail_image");

        UserManagement.requestMe(new MeResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.d("failed to get user info. msg=" + errorResult);
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Logger.d("closed to get user info. msg=" + errorResult);
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                // The numeric Kakao id is sent as a string, with nickname and email as returned,
                // so a missing nickname can steer callUserTokenSNSAPI to another endpoint.
                callUserTokenSNSAPI(String.valueOf(userProfile.getId()), "kakao", userProfile.getNickname(), userProfile.getEmail());
            }

            @Override
            public void onNotSignedUp() {
                // Failure, a closed session and a not-signed-up user are all only logged, so the
                // user stays on this screen.
                Logger.d("not Signed Up");
            }
        }, keys, false);
    }
}

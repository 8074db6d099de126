/*
 * Entry screen that locks portrait mode, stores the device locale and then decides where the app
 * goes next. The decision starts in checkNetworkStatus once the camera and screen-brightness
 * permission steps have finished. When offline, it opens ActivityMain if an event ID is stored, or
 * else shows an alert that closes the screen. When online, it fetches a guest user when no token
 * is stored and then always asks for the app info, whose version check leads to an update prompt,
 * ActivityLogin or ParsingEvent. Token, event ID, UUID and a token-valid flag are shared through
 * the ContainEventsInfo singleton.
 */
package com.cytavio.event.iffestival.Main.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.cytavio.event.iffestival.Main.Activity.Login.ActivityLogin;
import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.ContainAppInfo;
import com.cytavio.event.iffestival.RestAPI.Model.UserInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.ParsingEvent;
import com.cytavio.event.iffestival.Util.RetrofitUtil;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityIntro extends Activity {

    public static final boolean IS_OTHER_PROJECT = true;
    /**
     * Request code for the ActivityLogin launch in callEventInfoAPI; onActivityResult matches it
     * and, on RESULT_OK only, hands off to ParsingEvent.
     */
    private static final int OTHER_PROJECT_LOGIN = 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        try {
            // If the platform refuses the orientation request with IllegalStateException, it is
            // swallowed so the screen still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //화면 고정 (세로)
        } catch (IllegalStateException e) {
        }

        // Clears RetrofitUtil's test-API switch before any REST call is built from this screen.
        RetrofitUtil.isTestAPI = false;

        //로케일 세팅
        Locale locale = getResources().getConfiguration().locale;
        // Language and country are joined and upper-cased, e.g. "ko" and "KR" give "KO_KR", while
        // an empty country gives "KO_".
        String locale_str = (locale.getLanguage() + "_" + locale.getCountry()).toUpperCase();
        ContainEventsInfo.getInstance().setLanguage(this, locale_str);

        // When this check returns false nothing more runs here, and the flow resumes from the
        // permission callbacks below, which all end in checkNetworkStatus.
        if (ContainEventsInfo.getInstance().isCameraPermission(this))
            checkNetworkStatus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera granted leads to the screen-brightness permission step, which goes on at once when
        // the setting can be written already. Camera denied skips it. Either way the flow ends in
        // checkNetworkStatus.
        if (requestCode == ContainEventsInfo.CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults array, as when the request is cancelled, falls into the denied
            // branch.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) { // 권한 승인
                // A false return means nothing runs now; the flow goes on only when a
                // CAMERA_FLASH_PERMISSION_REQUEST result arrives in one of the two callbacks.
                if (ContainEventsInfo.getInstance().setScreenBrightPermission(this))
                    checkNetworkStatus();
            } else { //거절
                checkNetworkStatus();
            }
        } else if (requestCode == ContainEventsInfo.CAMERA_FLASH_PERMISSION_REQUEST) {
            checkNetworkStatus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The brightness step goes on whatever resultCode comes back, so declining it does not
        // stop the start-up flow.
        if (requestCode == ContainEventsInfo.CAMERA_FLASH_PERMISSION_REQUEST) {
            checkNetworkStatus();
        } else if (requestCode == ParsingEvent.INPUT_SECURED_CODE_REQUEST) {
            // Any result other than RESULT_OK leaves this screen open with nothing further
            // started.
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(this, ActivityMain.class));
                finish();
            }
        } else if (requestCode == OTHER_PROJECT_LOGIN) {
            if (resultCode == RESULT_OK) {
                // The ParsingEvent constructor does the work with this activity, so the instance
                // is not kept.
                new ParsingEvent(this);
            }
        }
    }

    /**
     * Central branch of the start-up flow, reached from onCreate or from the permission callbacks,
     * and reached again after a token-error restart.
     */
    private void checkNetworkStatus(){
        if (isOnline()) { //동적 권한 퍼미션 OK && 네트워크 연결 OK => 디바이스 등록 API 실행
            // An empty stored token means no user yet, so a guest user is fetched first;
            // callGuestUserAPI then chains into callEventInfoAPI on success.
            if ("".equals(ContainEventsInfo.getInstance().getToken(this))) {
                // 토큰 정보가 없을 경우, 게스트 RESPONSE
                callGuestUserAPI();
            } else {
                callEventInfoAPI();
            }

        } else { //네트워크 에러
            // The isFinishing guard keeps a dialog or a new screen from being started by an
            // activity that is already closing.
            if (!isFinishing()) {
                // Offline with an event ID already stored: ads are switched off and the main
                // screen opens without any API call.
                if (!"".equals(ContainEventsInfo.getInstance().getEventID(getBaseContext()))) {
                    ContainEventsInfo.getInstance().setEnableAD(getBaseContext(), false);
                    startActivity(new Intent(ActivityIntro.this, ActivityMain.class));
                    finish();
                } else {
                    DialogContainAlert alertDialog = ContainEventsInfo.getInstance().showContainAlertDialog(ActivityIntro.this, getResources().getString(R.string.alert_network_contents));
                    // showContainAlertDialog may return null, and then no dialog appears and the
                    // screen simply stays open.
                    if (alertDialog != null) {
                        alertDialog.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                            @Override
                            public void onClickConfirm() {
                                finish();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Sends the device UUID to get guest UserInfo; a 200 stores that info and continues to
     * callEventInfoAPI, and any other outcome shows an alert whose confirm closes the screen.
     */
    private void callGuestUserAPI() {
        String device_UUID = getDeviceUUID(this);

        CallingApiREST callingApiREST = new CallingApiREST<UserInfo>(ActivityIntro.this);
        // The call runs with no loading dialog, since the intro layout is already on screen.
        callingApiREST.setNotUseLoadingDialog();
        callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().getGuestInfo(device_UUID));
        callingApiREST.setOnCallApiRestResultListener(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                if (response.code() == 200) {
                    UserInfo userInfo = response.body();
                    ContainEventsInfo.getInstance().setUserInfo(ActivityIntro.this, userInfo);

                    callEventInfoAPI();

                } else {
                    if (!isFinishing()) {
                        // Clearing the stored UUID makes the next getDeviceUUID call derive or
                        // generate one again instead of reusing the value sent in this call.
                        ContainEventsInfo.getInstance().setUUID(ActivityIntro.this, "");
                        DialogContainAlert alertDialog = ContainEventsInfo.getInstance().showContainAlertDialog(ActivityIntro.this, ActivityIntro.this.getResources().getString(R.string.alert_server_connect));
                        if (alertDialog != null) {
                            alertDialog.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                                @Override
                                public void onClickConfirm() {
                                    finish();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                // A transport failure shows the server alert, as for the app info call.
                if (!isFinishing()) {
                    DialogContainAlert alertDialog = ContainEventsInfo.getInstance().showContainAlertDialog(ActivityIntro.this, ActivityIntro.this.getResources().getString(R.string.alert_server_connect));
                    if (alertDialog != null) {
                        alertDialog.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                            @Override
                            public void onClickConfirm() {
                                finish();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        });
        // Runs only after the listener is attached, so the response always reaches the callback
        // above.
        callingApiREST.execute();
    }

    /**
     * Requests the app info for the package name from resources together with the stored token,
     * and routes by the response code and by the version comparison.
     */
    private void callEventInfoAPI() {
        CallingApiREST callingApiREST = new CallingApiREST<ContainAppInfo>(ActivityIntro.this);
        callingApiREST.setNotUseLoadingDialog();
        callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().getCytavioAppInfo(getResources().getString(R.string.package_name), ContainEventsInfo.getInstance().getToken(ActivityIntro.this)));
        callingApiREST.setOnCallApiRestResultListener(new Callback<ContainAppInfo>() {
            @Override
            public void onResponse(Call<ContainAppInfo> call, Response<ContainAppInfo> response) {
                if (response.code() == 200) { //성공

                    ContainAppInfo containAppInfo = response.body();
                    // Version strings are split on dots and only the first two parts are compared,
                    // e.g. "2.3.1" gives 2 and 3.
                    String applink_ver = containAppInfo.getAndroidVersion();
                    int applink_app_version_first = 0;
                    int applink_app_version_second = 0;

                    /* 현재 단말기에 설치된 앱 버전 정보 */
                    String install_app_version = null;
                    try {
                        install_app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // An empty server version skips the comparison and every navigation below;
                    // only the token-valid flag is set.
                    if (!"".equals(applink_ver)) {
                        try {
                            // A value with no dot, e.g. "3", has no index 1, so the catch reparses
                            // it as 3 and the second part stays 0.
                            applink_app_version_first = Integer.valueOf(applink_ver.split("\\.")[0]);
                            applink_app_version_second = Integer.valueOf(applink_ver.split("\\.")[1]);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            applink_app_version_first = (int) Double.valueOf(applink_ver).doubleValue();
                        }
                        int install_app_version_first = 0;
                        int install_app_version_second = 0;

                        try {
                            install_app_version_first = Integer.valueOf(install_app_version.split("\\.")[0]);
                            install_app_version_second = Integer.valueOf(install_app_version.split("\\.")[1]);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // The installed version goes through the same parsing, so "1" compares
                            // as 1.0.
                            install_app_version_first = (int) Double.valueOf(install_app_version).doubleValue();
                        }

                        //Applink Version Check. 현재 단말 설치 버전 < 서버연동 버전 => 낮을 경우 업데이트
                        if ((install_app_version_first == applink_app_version_first && install_app_version_second >= applink_app_version_second) || install_app_version_first > applink_app_version_first) {
                            // With no token or no event ID, the event ID from the response is
                            // stored and login is opened for a result, which returns through
                            // OTHER_PROJECT_LOGIN.
                            if ("".equals(ContainEventsInfo.getInstance().getToken(ActivityIntro.this)) || "".equals(ContainEventsInfo.getInstance().getEventID(ActivityIntro.this))) {
                                // 이벤트 아이디 정보가 없을 경우,
                                ContainEventsInfo.getInstance().setEventID(ActivityIntro.this, containAppInfo.get_id());

                                Intent intent = new Intent(ActivityIntro.this, ActivityLogin.class);
                                startActivityForResult(intent, OTHER_PROJECT_LOGIN);

                            } else {
                                // With both token and event ID present, the flow goes straight to
                                // ParsingEvent with no login.
                                new ParsingEvent(ActivityIntro.this);
                            }

                        } else if (!isFinishing()) {    // 업데이트 팝업
                            // The update dialog is built directly rather than through
                            // showContainAlertDialog, so there is no null case; its confirm opens
                            // this package's store listing and closes the screen.
                            DialogContainAlert alertDialog = new DialogContainAlert(ActivityIntro.this);
                            alertDialog.setContents(ActivityIntro.this.getResources().getString(R.string.alert_update_contents));
                            alertDialog.setConfirmText(ActivityIntro.this.getResources().getString(R.string.update));
                            alertDialog.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                                @Override
                                public void onClickConfirm() {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                    finish();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                    // Every 200 response marks the token as valid, including the empty-version and
                    // update-prompt cases.
                    ContainEventsInfo.getInstance().setTokenValiable(ActivityIntro.this, true);

                } else if (ContainEventsInfo.getInstance().isTokenValiable(ActivityIntro.this)) {
                    //TOKEN_ERROR message;
                    ContainEventsInfo.getInstance().setTokenValiable(ActivityIntro.this, false);
                    ContainEventsInfo.getInstance().initInfo(ActivityIntro.this);
                    startActivity(new Intent(ActivityIntro.this, ActivityIntro.class));
                    finish();

                } else { //Server Fail
                    if (!isFinishing()) {
                        DialogContainAlert alertDialog = ContainEventsInfo.getInstance().showContainAlertDialog(ActivityIntro.this, ActivityIntro.this.getResources().getString(R.string.alert_server_connect));
                        if (alertDialog != null) {
                            alertDialog.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                                @Override
                                public void onClickConfirm() {
                                    finish();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ContainAppInfo> call, Throwable t) {
                // A transport failure shows the same server alert as a non-200 response.
                if (!isFinishing()) {
                    DialogContainAlert alertDialog = ContainEventsInfo.getInstance().showContainAlertDialog(ActivityIntro.this, ActivityIntro.this.getResources().getString(R.string.alert_server_connect));
                    if (alertDialog != null) {
                        alertDialog.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                            @Override
                            public void onClickConfirm() {
                                finish();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        });
        callingApiREST.execute();
    }

    /**
     * User Device Information
     * 1. Get from Application internal Memory
     * 2. If there is no, generate UUID and save value
     */
    private String getDeviceUUID(Context context) {
        String deviceInfo = ContainEventsInfo.getInstance().getUUID(this);
        UUID uuid;
        if (deviceInfo != null && !"".equals(deviceInfo)) {
            // The stored string is parsed back with UUID.fromString, so it must be in the
            // canonical UUID form that setUUID receives below.
            uuid = UUID.fromString(deviceInfo);
        } else {
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                if (!"9774d56d682e549c".equals(androidId)) {
                    // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always yields the
                    // same UUID.
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } else {
                    final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

                    uuid = (deviceId != null) ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();

                }
            } catch (UnsupportedEncodingException ex) {
                // The checked encoding exception is rethrown unchecked; "utf8" is an alias for
                // UTF-8, which every Java runtime supports.
                throw new RuntimeException(ex);
            }

            // Persisting the value lets callGuestUserAPI send the same UUID on later launches
            // until it is cleared.
            ContainEventsInfo.getInstance().setUUID(this, uuid.toString());
        }
        return uuid.toString();
    }

    /**
     * Application Network Connection check
     */
    public boolean isOnline() {
        boolean isConnection = true;

        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isConnected() || !(netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_MOBILE))
                isConnection = false;
        } catch (NullPointerException e) {
            isConnection = false;
        }

        return isConnection;
    }
}

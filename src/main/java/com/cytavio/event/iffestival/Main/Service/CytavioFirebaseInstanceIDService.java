/*
 * When the FCM registration token is refreshed, sends the new token to the REST API through
 * Retrofit, together with the user token stored in shared preferences and the platform string
 * "android". The call is started from an AsyncTask but is itself enqueued asynchronously, so the
 * background step only starts the request. The reply sets the "fcm_token_check" preference: true
 * only for HTTP 200, false for any other code or a network failure.
 */
package com.cytavio.event.iffestival.Main.Service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Interface.RestAPIService;
import com.cytavio.event.iffestival.RestAPI.Model.FCMTokenResult;
import com.cytavio.event.iffestival.Util.RetrofitUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CytavioFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token){
        new RegistrationTokenTask().execute(token);
    }

    private class RegistrationTokenTask extends AsyncTask<String, Void, FCMTokenResult> {

        @Override
        protected FCMTokenResult doInBackground(String... params) {
            // Always yields null; the outcome is recorded only in preferences, by the callback.
            return registerFcmToken(params);
        }

        protected FCMTokenResult registerFcmToken(String... params){

            try {
                String token = params[0];

                Retrofit retrofit = RetrofitUtil.getLogRetrofit();
                RestAPIService apiService = retrofit.create(RestAPIService.class);

                // enqueue returns at once, and the callbacks run later, after doInBackground has
                // already finished.
                apiService.registerFCMToken(getUserToken(), "android", token).enqueue(new Callback<FCMTokenResult>() {
                    @Override
                    public void onResponse(Call<FCMTokenResult> call, Response<FCMTokenResult> response) {
                        if(response.code() == 200) setTokenCheck(true);
                        else setTokenCheck(false);
                    }

                    @Override
                    public void onFailure(Call<FCMTokenResult> call, Throwable t) {
                        setTokenCheck(false);
                    }
                });
            } catch(Exception e){

            }

            return null;
        }
    }

    /**
     * Falls back to an empty string when no "token" preference has been saved, so the request
     * still goes out.
     */
    private String getUserToken(){
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return pref.getString("token", "");
    }

    private void setTokenCheck(boolean tokenCheck){
        SharedPreferences.Editor edit = getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE).edit();
        edit.putBoolean("fcm_token_check", tokenCheck);
        // commit writes synchronously, so the flag is stored before the callback returns.
        edit.commit();
    }
}

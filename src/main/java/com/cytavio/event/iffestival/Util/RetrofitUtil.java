/*
 * Builds a new Retrofit client with a Gson converter on every call, taking the base URL from the
 * static isTestAPI switch. getLogRetrofit also attaches an OkHttp interceptor that logs full
 * request and response bodies, while getRetrofit uses Retrofit's default client.
 */
package com.cytavio.event.iffestival.Util;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {
    // The system property "api.url", read on each call, points the app at another server (the
    // stand-in in stubs/, a new one for each test in the same process).
    private static String operator_url = "http://203.0.113.10:3003/api/user/";

    private static String test_url = "http://203.0.113.20:3003/api/user/";


    /**
     * Global switch read on every build; when it is true, test_url is used and the api.url
     * property is ignored.
     */
    public static boolean isTestAPI = false;

    /**
     * Each call creates a new OkHttp client and Retrofit instance, so a change to isTestAPI or
     * api.url affects only clients built afterwards.
     */
    public static Retrofit getLogRetrofit() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        if (isTestAPI) {
            return new Retrofit.Builder()
                    .baseUrl(test_url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        } else {
            return new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.url", operator_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
    }

    public static Retrofit getRetrofit() {

        if (isTestAPI) {
            return new Retrofit.Builder()
                    .baseUrl(test_url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        } else {
            return new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.url", operator_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
    }


}

// Stand-in for the Kakao SDK's com.kakao.auth.Session: opens for the account set in the system
// properties kakao.userId and kakao.nickname (kakao.email optional), and fails without one.
package com.kakao.auth;

import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private boolean opened;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    // No login screen of the SDK is started here, so no result belongs to the session.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void open() {
        opened = System.getProperty("kakao.userId") != null;
        // Callbacks run at once on the calling thread, whereas the SDK calls them only when its
        // login finishes.
        for (ISessionCallback callback : new ArrayList<>(callbacks)) {
            if (opened) {
                callback.onSessionOpened();
            } else {
                callback.onSessionOpenFailed(new KakaoException("no Kakao account is set for this device"));
            }
        }
    }

    public void close() {
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }
}

// Stand-in for the Kakao SDK's com.kakao.usermgmt.UserManagement: answers with the session's account.
package com.kakao.usermgmt;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.List;

public class UserManagement {

    /**
     * Answers with the configured account while the session is open. The property keys and the
     * secure-resource flag change nothing here.
     */
    public static void requestMe(MeResponseCallback callback, List<String> propertyKeys, boolean secureResource) {
        if (!Session.getCurrentSession().isOpened()) {
            callback.onSessionClosed(new ErrorResult("session is closed"));
            return;
        }
        // Answers at once and never through onFailure or onNotSignedUp, whereas the SDK answers
        // only after a network request.
        callback.onSuccess(new UserProfile(Long.parseLong(System.getProperty("kakao.userId")),
                System.getProperty("kakao.nickname"), System.getProperty("kakao.email")));
    }

    public static void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        if (callback != null) {
            callback.onCompleteLogout();
        }
    }
}

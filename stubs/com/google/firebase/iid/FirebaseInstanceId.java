// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: gives this install's push token.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here, unlike Firebase, whose token may not exist yet.
     */
    public String getToken() {
        return token;
    }

    // A refresh issues a new token, as the platform does when it renews one.
    void refreshToken() {
        token = UUID.randomUUID().toString();
    }
}

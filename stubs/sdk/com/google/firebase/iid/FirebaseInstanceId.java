// Stand-in for Firebase's instance ID (com.google.firebase.iid.FirebaseInstanceId). The token is
// made on the device (a random UUID) and kept for the life of the process; it is registered
// nowhere.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance = null;

    private String mToken = null;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        if (mToken == null)
            mToken = UUID.randomUUID().toString();
        return mToken;
    }
}

// Stand-in for Firebase's instance ID service base class
// (com.google.firebase.iid.FirebaseInstanceIdService). Nothing outside calls onTokenRefresh; a
// caller may call it on a created service.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}

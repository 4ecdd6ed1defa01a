/*
 * Stand-in for Firebase's instance id service, which is not served here: a started service whose
 * every com.google.firebase.INSTANCE_ID_EVENT intent means a refreshed token.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any start, even with a null intent, calls onTokenRefresh here, whereas Firebase calls it
        // only on a refresh.
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }
}

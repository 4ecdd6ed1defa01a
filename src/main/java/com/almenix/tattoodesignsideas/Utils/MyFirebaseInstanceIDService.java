/*
 * Handles Firebase Instance ID token refresh callbacks. On each refresh it reads the current
 * registration token and only writes it to the log, storing nothing.
 */
package com.almenix.tattoodesignsideas.Utils;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        //Get hold of the registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        //Log the token
        Log.e("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
    }
}

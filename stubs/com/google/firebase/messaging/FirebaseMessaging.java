/*
 * Stand-in for Firebase Cloud Messaging (see FirebaseMessagingService). There is no messaging
 * server here, so a topic subscription is only logged.
 */
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    public void subscribeToTopic(String topic) {
        // Nothing is subscribed here, while Firebase registers the topic with its server.
        Log.i("FirebaseMessaging", "No messaging server: topic " + topic + " not subscribed");
    }
}

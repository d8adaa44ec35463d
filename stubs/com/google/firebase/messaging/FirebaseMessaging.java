/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging. No push server is reached: a
 * subscription is checked as the service checks topic names and logged.
 */
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        Log.i("FirebaseMessaging", "subscribed to topic: " + topic);
    }
}

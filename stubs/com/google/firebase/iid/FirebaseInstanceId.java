/*
 * Stand-in for Firebase Cloud Messaging's FirebaseInstanceId. No push server is reached: the token
 * of this install is a random id made on first use and kept while the process lives.
 */
package com.google.firebase.iid;

import android.util.Log;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
            Log.i("FirebaseInstanceId", "new token: " + token);
        }
        return token;
    }
}

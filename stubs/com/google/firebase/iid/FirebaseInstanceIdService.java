/*
 * Stand-in for Firebase Cloud Messaging's FirebaseInstanceIdService, which no served package holds.
 * As the push service does, a start with the INSTANCE_ID_EVENT action (the token has changed)
 * reaches onTokenRefresh(). Nothing is sent anywhere.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseInstanceIdService extends Service {

    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
        Log.i("FirebaseInstanceIdService", "onTokenRefresh");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Reacts to each instance-ID token refresh by reading the new token, logging it and subscribing
 * this app instance to a fixed topic, so that messages sent to that topic reach the device. A
 * failed subscription is logged and does not propagate out of the callback.
 */
package kr.or.pridazo.resizepic4me.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * ##### 토큰 등록을 위한 iid service 설정
 * Fired whenever a new token is generated.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    public static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();
    public static final String TOPIC = "resizepic4me";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.w(TAG, "Refreshed token: " + refreshedToken);

        try {
            // This runs on every refresh, so the instance is subscribed to the topic again each
            // time its token changes.
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC);
        } catch (Exception e) {
            Log.e(TAG, "onTokenRefresh(): " + e.toString());
        }
    }

    // #### Unused ####################################################################
    private void sendRegistrationToServer(String token, String topic) {
        try {
            HttpPostUtil util = new HttpPostUtil();
            util.execute(token, topic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
} // end class

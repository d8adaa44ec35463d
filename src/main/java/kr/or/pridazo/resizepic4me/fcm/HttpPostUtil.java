/*
 * Registers a push token and a topic with a server in the background. execute(token, topic) runs
 * doInBackground off the main thread. It form-encodes both values into one POST body, sends it and
 * hands back the HTTP status code. Any exception along the way is logged and becomes -1, and the
 * finally block disconnects the connection whenever it was opened.
 */
package kr.or.pridazo.resizepic4me.fcm;

import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * ##### 토큰과 토픽을 서버에 POST 로 등록하기
 * execute(token, topic). The server's answer code is the result, or -1 when the request failed.
 */
public class HttpPostUtil extends AsyncTask<String, Void, Integer> {

    private static final String TAG = HttpPostUtil.class.getSimpleName();
    /**
     * The registration endpoint of the app's push server.
     */
    private static final String SERVER_URL = "http://localhost/fcm/register";

    @Override
    protected Integer doInBackground(String... params) {
        // Declared outside the try so the finally block can disconnect it; it stays null when the
        // failure comes before the connection is opened.
        HttpURLConnection connection = null;
        try {
            // params[0] is the token and params[1] the topic. Both are URL-encoded so that
            // characters such as & or = in them cannot split the form body. A call with fewer than
            // two arguments throws here, and the catch turns that into -1.
            String body = "token=" + URLEncoder.encode(params[0], "UTF-8")
                    + "&topic=" + URLEncoder.encode(params[1], "UTF-8");
            connection = (HttpURLConnection) new URL(SERVER_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = connection.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            // getResponseCode blocks until the status line arrives, for example 200, and that
            // number becomes the task's result.
            return connection.getResponseCode();
        } catch (Exception e) {
            Log.e(TAG, "doInBackground(): " + e.toString());
            return -1;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}

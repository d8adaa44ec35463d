/*
 * Turns each incoming data message into one system notification. onMessageReceived reads five
 * string fields from the message's data map and passes them to sendNotification. That method
 * builds a notification whose tap opens the link URL in a viewer. When a summary and an image URL
 * are present, it downloads the image through GetBitmapFromURLAsyncTask and attaches it as a big
 * picture. Every notification uses the same ID, so a new message replaces the one still shown, and
 * failures along this path are logged rather than rethrown.
 */
package kr.or.pridazo.resizepic4me.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import kr.or.pridazo.resizepic4me.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The same ID is passed to every notify call, so this service shows at most one notification
     * at a time.
     */
    private static final int NOTI_NUMBER = 11;
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Keys missing from the data map come back as null. Any exception thrown while
            // building or posting the notification is caught below and only logged.
            Map<String, String> dataMap = remoteMessage.getData();
            String title = dataMap.get("title");
            String tickerText = dataMap.get("tickerText");
            String linkUrl = dataMap.get("linkUrl");
            String bigPictureSummary = dataMap.get("bigPictureSummary");
            String bigPictureImageUrl = dataMap.get("bigPictureImageUrl");

            sendNotification(title, tickerText, linkUrl, bigPictureSummary, bigPictureImageUrl);
        } catch (Exception e) {
            Log.e(TAG, "onMessageReceived(): " + e.toString());
        }

    }


    /**
     * Version별로 알림아이콘 달리하기
     */
    private int getNotificationSmallIcon() {

        // From API 21 (Lollipop) on, the small-icon drawable is used; earlier versions get the
        // regular 96 drawable.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        if (useWhiteIcon) {
            return R.drawable.resizepic4me_small_96_icon;
        }
        return R.drawable.resizepic4me_96;
    }


    private void sendNotification(String title, String tickerText, String linkUrl, String bigPictureSummary, String bigPictureImageUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(linkUrl));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across messages,
        // overwriting its data with the latest link.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationSmallIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.resizepic4me_192))
                .setContentTitle(title)
                .setContentText(tickerText)
                .setAutoCancel(true)
                .setColor(Color.BLUE)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent);

        /* Image Notification Style */
        if (bigPictureSummary.length() > 0 && bigPictureImageUrl.length() > 7) {
            Bitmap bitmap_image = null;

            try {
                // get() blocks until the background download finishes, so the bitmap is ready
                // before build() runs. If the download fails, bitmap_image stays null and the
                // big-picture style is still applied.
                bitmap_image = new GetBitmapFromURLAsyncTask().execute(bigPictureImageUrl).get();
            } catch (Exception e) {
                Log.e(TAG, "sendNotification: " + e.toString());
            }

            NotificationCompat.BigPictureStyle myStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap_image);
            myStyle.setSummaryText(bigPictureSummary);
            notificationBuilder.setStyle(myStyle);
        }


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTI_NUMBER, notificationBuilder.build());

    }


    /**
     * Downloads and decodes a single image; only the first argument is read.
     */
    class GetBitmapFromURLAsyncTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            String imageUrl = strings[0];
            Bitmap bitmap = null;

            HttpURLConnection connection = null;
            try {
                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for bytes it cannot decode, so the caller gets null
                // for both network failures and decode failures.
                bitmap = BitmapFactory.decodeStream(input);

            } catch (Exception e) {
                Log.e(TAG, "GetBitmapFromURLAsyncTask: " + e.toString());
            } finally {
                // The connection is released in every case, including after an exception or a
                // failed decode.
                if (connection != null)
                    connection.disconnect();
            }
            return bitmap;
        } // end doInBackground()

    } // end class GetBitmapFromURLAsyncTask


} // end class

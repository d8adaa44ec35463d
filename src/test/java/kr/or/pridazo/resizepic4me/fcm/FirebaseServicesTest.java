/*
 * Drives the app's two push services under Robolectric with hand-built Intents, which the
 * messaging base classes turn into onMessageReceived or onTokenRefresh calls. The receive helper
 * starts the messaging service with a data message and checks the notification it posts under id
 * 11. The first test serves a PNG from a loopback HTTP server to check the big-picture fetch, then
 * sends empty values. The second test reads the token and topic subscription back from the log.
 */
package kr.or.pridazo.resizepic4me.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push service starts the app's services with a data message or a token refresh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirebaseServicesTest {

    /**
     * Starts the service once and returns the notification posted under id 11; if none was posted
     * there, the checks below fail with a NullPointerException.
     */
    private static Notification receive(String bigPictureSummary, String bigPictureImageUrl) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "New version")
                .putExtra("tickerText", "Resize faster").putExtra("linkUrl", "http://example.com/news")
                .putExtra("bigPictureSummary", bigPictureSummary).putExtra("bigPictureImageUrl", bigPictureImageUrl);
        // Flags 0 and startId 1 reach onStartCommand directly, and the test relies on the
        // notification being posted before this call returns.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(11);
        assertEquals("New version", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Resize faster", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent link = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW + " http://example.com/news", link.getAction() + " " + link.getData());
        return notification;
    }

    @Test
    public void dataMessageBecomesANotificationWithTheFetchedBigPicture() throws Exception {
        // Width and height differ, so the size checks below would catch swapped dimensions.
        Bitmap picture = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/banner.png", exchange -> {
            // The declared length is exactly the PNG's byte count.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png";
            Bundle extras = receive("Summer sale", url).extras;
            assertEquals("Summer sale", extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
            Bitmap shown = extras.getParcelable(Notification.EXTRA_PICTURE);
            assertEquals(64, shown.getWidth());
            assertEquals(32, shown.getHeight());
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            server.stop(0);
        }

        // Empty summary and URL must give a notification with no picture and no style template.
        Bundle plain = receive("", "").extras;
        assertNull(plain.getParcelable(Notification.EXTRA_PICTURE));
        assertNull(plain.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void tokenRefreshReadsTheTokenAndSubscribesToTheTopic() {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        // The token is cached per process, so this read returns the value the service logged
        // first.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag(MyFirebaseInstanceIDService.TAG).get(0).msg);
        // Only the topic name is checked; the log line's prefix is not.
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg.endsWith(": resizepic4me"));
    }
}

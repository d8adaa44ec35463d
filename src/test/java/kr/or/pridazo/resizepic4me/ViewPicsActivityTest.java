/*
 * Long-pressing a list row must open ViewPicsActivity on that picture without changing the
 * selection, and its rotate buttons must rewrite the file turned in place. writeHalves makes a
 * 40x30 JPEG padded with a 4 KB comment segment and red only on its left half, so the spot where
 * red ends up shows which way and how far the picture turned. rotate presses a button plus an
 * extra left-90 press, waits for mFlagRunningThread to clear, and decodes the file again. The card
 * picture is rewritten through the SD-card tree stored in the preferences.
 */
package kr.or.pridazo.resizepic4me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import kr.or.pridazo.resizepic4me.utils.UtilStatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A long press on a list item opens the viewer on that picture; its buttons rewrite the picture's
 * file turned, on the device's storage and on the SD card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSdCard.class)
public class ViewPicsActivityTest {

    /** A 40x30 JPEG, red on its left half and blue on its right, after 4 KB of metadata as a camera writes. */
    private static File writeHalves(File file) throws Exception {
        // The file may be in a directory that does not exist yet, such as the card's DCIM.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Fills x 0 to 20, the left half, with red over the blue.
        new Canvas(bitmap).drawRect(0, 0, 20, 30, red);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        byte[] bytes = jpeg.toByteArray();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the first two bytes, the start-of-image marker, before the comment segment.
            out.write(bytes, 0, 2);
            // A comment segment: its marker, then a length that counts its own two bytes.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xFE, 0x10, 0x02});
            // The 0x1000 zero bytes are the comment body; with the two length bytes they make the
            // 0x1002 given above.
            out.write(new byte[0x1000]);
            // The rest of the encoded JPEG follows unchanged.
            out.write(bytes, 2, bytes.length - 2);
        }
        return file;
    }

    /** Presses a rotate button and waits for the rewrite; returns the picture read back. */
    private static Bitmap rotate(final ViewPicsActivity viewer, int button, File file) throws Exception {
        viewer.findViewById(button).performClick();
        // This extra press comes while the first rewrite still runs and must be ignored: each call
        // yields exactly one turn, and a left 90 on top of a right 90 would undo it.
        viewer.findViewById(R.id.view_pics_item_btn_rotate_left_90).performClick();
        assertEquals(viewer.getString(R.string.toast_view_pics_rotatePicture), ShadowToast.getTextOfLatestToast());
        // The viewer clears mFlagRunningThread when the rewrite is done.
        Gallery.waitFor(() -> !viewer.mFlagRunningThread);
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static boolean isRed(int pixel) {
        // The picture holds only red and blue, so high red with low blue marks the red half even
        // after JPEG loss.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void longPressOpensTheViewerWhoseButtonsRewriteThePictureTurned() throws Exception {
        Gallery gallery = Gallery.register();
        long now = System.currentTimeMillis() / 1000;
        File phone = writeHalves(Gallery.dcim("phone.jpg"));
        gallery.add(phone, 40, 30, now, true);
        File card = writeHalves(new File(ShadowSdCard.root(), "DCIM/card.jpg"));
        gallery.add(card, 40, 30, now - 1, true);
        SdCardDocuments.register();
        UtilStatic.getPrefGenerals(RuntimeEnvironment.getApplication()).edit()
                .putString("External_Storage_Tree_Uri", SdCardDocuments.TREE_URI).commit();

        SelectPicsActivity list = SelectPicsActivityTest.startList();
        // Child 1 is card.jpg, as rows come newest first and card is one second older.
        View row = ((GridView) list.findViewById(R.id.select_pics_gv)).getChildAt(1);
        // The grid settles first, since a layout pass resets a row's pressed state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The button goes down and up at the same point with one second between, long enough to
        // count as a long press and not a click.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A long press does not toggle the selection.
        assertEquals("Select: 0", SelectPicsActivityTest.text(row.getRootView(), R.id.select_pics_tv_select));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewPicsActivity.class.getName(), open.getComponent().getClassName());
        ViewPicsActivity viewer = Robolectric.buildActivity(ViewPicsActivity.class, open).setup().visible().get();
        assertEquals(2, viewer.mAdapter.getCount());
        // The viewer holds both pictures and opens at the pressed one, position 1.
        assertEquals(1, viewer.mViewPager.getCurrentItem());

        long before = card.length();
        Bitmap turned = rotate(viewer, R.id.view_pics_item_btn_rotate_right_90, card);
        // The rewritten file is smaller than the padded original.
        assertTrue(card.length() < before);
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // Turned right by 90, 40x30 becomes 30x40 and the red left half moves to the top.
        assertTrue(isRed(turned.getPixel(15, 5)) && !isRed(turned.getPixel(15, 35)));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(card.getPath()));

        viewer.mViewPager.setCurrentItem(0);
        before = phone.length();
        // Turned 180, the red half moves to the right while the width stays 40.
        turned = rotate(viewer, R.id.view_pics_item_btn_rotate_right_180, phone);
        assertTrue(phone.length() < before);
        assertEquals(40, turned.getWidth());
        assertTrue(isRed(turned.getPixel(35, 15)) && !isRed(turned.getPixel(5, 15)));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(phone.getPath()));
        // A left 90 from there moves the red right half to the top.
        turned = rotate(viewer, R.id.view_pics_item_btn_rotate_left_90, phone);
        assertEquals(30, turned.getWidth());
        assertTrue(isRed(turned.getPixel(15, 5)) && !isRed(turned.getPixel(15, 35)));
        // After the rewrites the waiting label is empty again.
        assertEquals("", viewer.view_pics_item_tv_waiting.getText().toString());
    }
}

package kr.or.pridazo.resizepic4me;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import kr.or.pridazo.resizepic4me.utils.Storage;
import kr.or.pridazo.resizepic4me.utils.UtilStatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 and 7: the picture list of SelectPicsActivity over the device's gallery, and the resize.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSdCard.class)
public class SelectPicsActivityTest {

    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    static int badgeColor(View item, int id) {
        Drawable badge = ((ImageView) item.findViewById(id)).getDrawable();
        return badge instanceof BitmapDrawable ? ((BitmapDrawable) badge).getBitmap().getPixel(12, 12) : Color.TRANSPARENT;
    }

    static SelectPicsActivity startList() throws Exception {
        final SelectPicsActivity list = Robolectric.buildActivity(SelectPicsActivity.class).setup().visible().get();
        Gallery.waitFor(() -> list.mAdapter != null);
        return list;
    }

    @Test
    public void listsExistingGalleryPicturesNewestFirstWithLabelsBadgesAndSelection() throws Exception {
        Gallery gallery = Gallery.register();
        long now = System.currentTimeMillis() / 1000;
        File old = Gallery.writePicture(Gallery.dcim("old.jpg"), 40, 30, Color.RED);
        gallery.add(old, 40, 30, now - 3 * 86400, false);
        File today = Gallery.writePicture(Gallery.dcim("today.jpg"), 64, 48, Color.BLUE);
        gallery.add(today, 64, 48, now, true);
        File card = Gallery.writePicture(new File(ShadowSdCard.root(), "DCIM/card.png"), 20, 10, Color.GREEN);
        gallery.add(card, 20, 10, now - 86400, true);
        gallery.add(new File(Gallery.dcim("gone.jpg").getPath()), 10, 10, now, true);
        UtilStatic.checkAndMakeSaveDirectory();
        File resized = Gallery.writePicture(new File(UtilStatic.getSaveDirectoryPath(), "today-32x24.jpg"), 32, 24, Color.BLUE);
        gallery.add(resized, 32, 24, now, true);

        SelectPicsActivity list = startList();
        assertEquals("Total: 3", text(list.findViewById(android.R.id.content), R.id.select_pics_tv_total));
        assertEquals("Select: 0", text(list.findViewById(android.R.id.content), R.id.select_pics_tv_select));

        GridView grid = list.findViewById(R.id.select_pics_gv);
        View first = list.mAdapter.getView(0, null, grid);
        View second = list.mAdapter.getView(1, null, grid);
        View third = list.mAdapter.getView(2, null, grid);
        assertEquals("today.jpg", text(first, R.id.item_tv_pic_name));
        assertEquals("64(w)x48(h)", text(first, R.id.item_tv_pic_wh));
        assertEquals(Storage.formatSizeLong(today.length()), text(first, R.id.item_tv_pic_size));
        assertEquals(UtilStatic.getDateToDisplay(now * 1000), text(first, R.id.item_tv_pic_date));
        assertEquals(0xFFD32F2F, badgeColor(first, R.id.item_iv_pic_today));
        assertEquals(0xFF757575, badgeColor(first, R.id.item_iv_pic_sd));
        assertEquals("card.png", text(second, R.id.item_tv_pic_name));
        assertEquals(0xFFF57C00, badgeColor(second, R.id.item_iv_pic_sd));
        assertEquals(Color.TRANSPARENT, badgeColor(second, R.id.item_iv_pic_today));
        assertEquals("old.jpg", text(third, R.id.item_tv_pic_name));
        assertEquals("40(w)x30(h)", text(third, R.id.item_tv_pic_wh));
        assertEquals(Storage.formatSizeLong(old.length()), text(third, R.id.item_tv_pic_size));

        first.performClick();
        third.performClick();
        assertEquals("Select: 2", text(list.findViewById(android.R.id.content), R.id.select_pics_tv_select));
        first.performClick();
        assertEquals("Select: 1", text(list.findViewById(android.R.id.content), R.id.select_pics_tv_select));
        assertFalse(list.mArrayListModelPic.get(0).isChecked());
        assertTrue(list.mArrayListModelPic.get(2).isChecked());

        list.findViewById(R.id.select_pics_cb_select_all).performClick();
        assertEquals("Select: 3", text(list.findViewById(android.R.id.content), R.id.select_pics_tv_select));
        list.findViewById(R.id.select_pics_cb_select_all).performClick();
        assertEquals("Select: 0", text(list.findViewById(android.R.id.content), R.id.select_pics_tv_select));

        final ImageView thumbnail = ((View) grid.getChildAt(0)).findViewById(R.id.item_iv_pic);
        Gallery.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
    }

    /** Picks entry `which` of the size list for all pictures; the custom entry also fills its two fields. */
    private static void resizeAll(SelectPicsActivity list, int which, String width, String height) throws Exception {
        list.findViewById(R.id.select_pics_cb_select_all).performClick();
        list.findViewById(R.id.select_pics_btn_resize).performClick();
        ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(6, sizes.getCount());
        sizes.performItemClick(null, which, which);
        if (width != null) {
            AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) custom.findViewById(R.id.et_custom_size_width)).setText(width);
            ((EditText) custom.findViewById(R.id.et_custom_size_height)).setText(height);
            custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (width.isEmpty() && height.isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        Gallery.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(ViewResizedPicsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    private static boolean stamped(Bitmap bitmap, int fromX, int toX) {
        for (int y = bitmap.getHeight() - 30; y < bitmap.getHeight(); y++) {
            for (int x = fromX; x < toX; x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) < 80) {
                    return true;
                }
            }
        }
        return false;
    }

    private static File resized(String name, int width, int height) {
        File file = new File(UtilStatic.getSaveDirectoryPath(), name);
        int[] size = UtilStatic.getPicWidthHeight(null, file.getPath());
        assertEquals(name, width + "x" + height, size[0] + "x" + size[1]);
        return file;
    }

    @Test
    public void resizeWritesStampedPicturesAtPresetAndCustomSizesInTheChosenFormat() throws Exception {
        Gallery gallery = Gallery.register();
        long now = System.currentTimeMillis() / 1000;
        gallery.add(Gallery.writePicture(Gallery.dcim("wide.jpg"), 800, 600, Color.BLUE), 800, 600, now, true);
        gallery.add(Gallery.writePicture(Gallery.dcim("tall.png"), 300, 400, Color.BLUE), 300, 400, now - 10, true);
        SharedPreferences prefs = UtilStatic.getPrefGenerals(RuntimeEnvironment.getApplication());
        prefs.edit().putString("Setting_Sign_Text", "WWWWWWWWWWWWWWWW").putInt("Setting_Quality", 1).commit();
        SelectPicsActivity list = startList();

        list.findViewById(R.id.select_pics_btn_resize).performClick();
        assertEquals(list.getString(R.string.toast_btn_resize), ShadowToast.getTextOfLatestToast());

        resizeAll(list, 1, null, null);
        Bitmap wide = BitmapFactory.decodeFile(resized("wide-640x480.jpg", 640, 480).getPath());
        resized("tall-640x853.png", 640, 853);
        byte[] signature = new byte[4];
        try (FileInputStream in = new FileInputStream(new File(UtilStatic.getSaveDirectoryPath(), "wide-640x480.jpg"))) {
            in.read(signature);
        }
        assertEquals("\u0089PNG", new String(signature, "ISO-8859-1"));
        assertTrue(stamped(wide, 12, 300));
        assertTrue(stamped(wide, 420, 640));
        assertFalse("No selection is kept after a resize", list.mArrayListModelPic.get(0).isChecked());

        File existing = new File(UtilStatic.getSaveDirectoryPath(), "wide-640x480.jpg");
        existing.setLastModified(1000);
        resizeAll(list, 1, null, null);
        assertEquals(1000, existing.lastModified());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(list.getString(R.string.toast_btn_resize_exist)));

        prefs.edit().putString("Setting_Sign_Text", "").putInt("Setting_Quality", 0).commit();
        resizeAll(list, 5, "320", "");
        resized("wide-320x240.jpg", 320, 240);
        resized("tall-320x426.png", 320, 426);
        resizeAll(list, 5, "", "100");
        resized("wide-133x100.jpg", 133, 100);
        resized("tall-75x100.png", 75, 100);
        resizeAll(list, 5, "640", "480");
        Bitmap unsigned = BitmapFactory.decodeFile(resized("tall-640x480.png", 640, 480).getPath());
        assertTrue(stamped(unsigned, 12, 300));
        assertFalse(stamped(unsigned, 420, 640));

        int written = new File(UtilStatic.getSaveDirectoryPath()).list().length;
        resizeAll(list, 5, "", "");
        assertEquals("Please input decimal number.", ShadowToast.getTextOfLatestToast());
        assertEquals(written, new File(UtilStatic.getSaveDirectoryPath()).list().length);
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}

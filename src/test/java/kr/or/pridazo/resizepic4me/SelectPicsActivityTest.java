/*
 * Robolectric tests that register a Gallery, write real picture files for its rows, start
 * SelectPicsActivity and then drive it by clicks, reading back labels, badge pixels, dialogs,
 * toasts, started intents and the files on disk. Every test starts the list through startList,
 * which waits for mAdapter, because the tests touch the adapter and counters right away. The
 * helpers text, badgeColor and startList are shared with the other activity tests, and
 * assertShares and assertDeletes run the same checks on this list and on ViewResizedPicsActivity.
 * The ShadowSdCard config gives the device a removable volume, so pictures under
 * ShadowSdCard.root() count as SD-card pictures.
 */
package kr.or.pridazo.resizepic4me;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import kr.or.pridazo.resizepic4me.utils.Storage;
import kr.or.pridazo.resizepic4me.utils.UtilStatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture list of SelectPicsActivity over the device's gallery, the resize, share and delete on
 * both list screens, and pictures shared in from another app (with the SD-card access grant).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSdCard.class)
public class SelectPicsActivityTest {

    /**
     * Works on a single grid row and on a whole screen (android.R.id.content) alike, since it only
     * looks the id up below the given view.
     */
    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    static int badgeColor(View item, int id) {
        Drawable badge = ((ImageView) item.findViewById(id)).getDrawable();
        // A missing drawable or any drawable that is not a BitmapDrawable counts as transparent,
        // which is how a hidden badge is told apart from a shown one; the sample pixel at (12,12)
        // needs a bitmap of at least 13x13.
        return badge instanceof BitmapDrawable ? ((BitmapDrawable) badge).getBitmap().getPixel(12, 12) : Color.TRANSPARENT;
    }

    static SelectPicsActivity startList() throws Exception {
        // A plain launch with an empty intent, so no pictures come in shared from another app.
        return startList(new Intent());
    }

    static SelectPicsActivity startList(Intent intent) throws Exception {
        // visible() attaches the window so the grid lays out real children, which tests read
        // through grid.getChildAt.
        final SelectPicsActivity list = Robolectric.buildActivity(SelectPicsActivity.class, intent).setup().visible().get();
        // setup() alone does not guarantee mAdapter is set, so this waits for it before any caller
        // reads the list or its counters.
        Gallery.waitFor(() -> list.mAdapter != null);
        return list;
    }

    @Test
    public void listsExistingGalleryPicturesNewestFirstWithLabelsBadgesAndSelection() throws Exception {
        Gallery gallery = Gallery.register();
        // Gallery rows take their dates in seconds; the date label check below multiplies by 1000
        // to get milliseconds.
        long now = System.currentTimeMillis() / 1000;
        File old = Gallery.writePicture(Gallery.dcim("old.jpg"), 40, 30, Color.RED);
        gallery.add(old, 40, 30, now - 3 * 86400, false);
        File today = Gallery.writePicture(Gallery.dcim("today.jpg"), 64, 48, Color.BLUE);
        gallery.add(today, 64, 48, now, true);
        // Written under the removable volume's root, so this row is the one picture on the SD
        // card.
        File card = Gallery.writePicture(new File(ShadowSdCard.root(), "DCIM/card.png"), 20, 10, Color.GREEN);
        gallery.add(card, 20, 10, now - 86400, true);
        // A gallery row with no file written behind it; the total of 3 shows the list leaves it
        // out.
        gallery.add(Gallery.dcim("gone.jpg"), 10, 10, now, true);
        UtilStatic.checkAndMakeSaveDirectory();
        // A picture inside the app's own save directory; it is also left out, so of the five rows
        // added only old, today and card are listed.
        File resized = Gallery.writePicture(new File(UtilStatic.getSaveDirectoryPath(), "today-32x24.jpg"), 32, 24, Color.BLUE);
        gallery.add(resized, 32, 24, now, true);

        SelectPicsActivity list = startList();
        View screen = list.findViewById(android.R.id.content);
        assertEquals("Total: 3", text(screen, R.id.select_pics_tv_total));
        assertEquals("Select: 0", text(screen, R.id.select_pics_tv_select));
        // The first cursor the gallery handed out must be closed once loading is done.
        assertTrue(gallery.cursors.get(0).isClosed());

        GridView grid = list.findViewById(R.id.select_pics_gv);
        // Rows come newest first by date: today (now), card (one day back), old (three days back).
        View first = list.mAdapter.getView(0, null, grid);
        View second = list.mAdapter.getView(1, null, grid);
        View third = list.mAdapter.getView(2, null, grid);
        assertEquals("today.jpg", text(first, R.id.item_tv_pic_name));
        assertEquals("64(w)x48(h)", text(first, R.id.item_tv_pic_wh));
        assertEquals(Storage.formatSizeLong(today.length()), text(first, R.id.item_tv_pic_size));
        assertEquals(UtilStatic.getDateToDisplay(now * 1000), text(first, R.id.item_tv_pic_date));
        // The today badge is drawn only on the row dated now; the one-day-old card row has none.
        assertEquals(0xFFD32F2F, badgeColor(first, R.id.item_iv_pic_today));
        assertEquals(0xFF757575, badgeColor(first, R.id.item_iv_pic_sd));
        assertEquals("card.png", text(second, R.id.item_tv_pic_name));
        // today.jpg on the phone storage and card.png on the card get different SD badge colors.
        assertEquals(0xFFF57C00, badgeColor(second, R.id.item_iv_pic_sd));
        assertEquals(Color.TRANSPARENT, badgeColor(second, R.id.item_iv_pic_today));
        assertEquals("old.jpg", text(third, R.id.item_tv_pic_name));
        assertEquals("40(w)x30(h)", text(third, R.id.item_tv_pic_wh));
        assertEquals(Storage.formatSizeLong(old.length()), text(third, R.id.item_tv_pic_size));

        // Clicks on these detached views, made by getView with no parent attached, still toggle
        // the model at their position and update the counter.
        first.performClick();
        third.performClick();
        assertEquals("Select: 2", text(screen, R.id.select_pics_tv_select));
        // Clicking a checked row again unchecks it, leaving only old.jpg selected.
        first.performClick();
        assertEquals("Select: 1", text(screen, R.id.select_pics_tv_select));
        assertFalse(list.mArrayListModelPic.get(0).isChecked());
        assertTrue(list.mArrayListModelPic.get(2).isChecked());

        list.findViewById(R.id.select_pics_cb_select_all).performClick();
        assertEquals("Select: 3", text(screen, R.id.select_pics_tv_select));
        // A second click on the checked select-all box clears every selection.
        list.findViewById(R.id.select_pics_cb_select_all).performClick();
        assertEquals("Select: 0", text(screen, R.id.select_pics_tv_select));

        final ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.item_iv_pic);
        // Thumbnails are filled in after layout, so this waits on the laid-out first child until
        // its drawable is a bitmap.
        Gallery.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
    }

    /** Picks entry `which` of the size list for all pictures; the custom entry also fills its two fields. */
    private static void resizeAll(SelectPicsActivity list, int which, String width, String height) throws Exception {
        // Clicking select-all while it is already checked would clear the selection, so it is only
        // clicked when unchecked.
        if (!list.select_pics_cb_select_all.isChecked()) {
            list.select_pics_cb_select_all.performClick();
        }
        list.findViewById(R.id.select_pics_btn_resize).performClick();
        ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(6, sizes.getCount());
        // Entry 5 is the custom size that opens the two-field dialog; the other entries are
        // presets.
        sizes.performItemClick(null, which, which);
        if (width != null) {
            AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) custom.findViewById(R.id.et_custom_size_width)).setText(width);
            ((EditText) custom.findViewById(R.id.et_custom_size_height)).setText(height);
            custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the work the positive button posted before the latest dialog is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() == custom) { // no resize started, so no progress dialog
                return;
            }
        }
        // The resize finishes by starting ViewResizedPicsActivity, so its arrival is the sign that
        // all files are written.
        Gallery.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, so a later check for no started
        // activity sees only new starts.
        assertEquals(ViewResizedPicsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    private static boolean stamped(Bitmap bitmap, int fromX, int toX) {
        // Scans the bottom 30 rows from fromX up to, not including, toX; the picture needs at
        // least 30 rows and toX may not pass its width, or getPixel throws.
        for (int y = bitmap.getHeight() - 30; y < bitmap.getHeight(); y++) {
            for (int x = fromX; x < toX; x++) {
                int pixel = bitmap.getPixel(x, y);
                // The test pictures are blue, so only a pixel drawn over them can have red and
                // green above 200 and blue below 80.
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
        // The file name is the message, so a failure names which output has the wrong size.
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
        // commit() writes synchronously, so the activity reads these settings on its next resize.
        prefs.edit().putString("Setting_Sign_Text", "WWWWWWWWWWWWWWWW").putInt("Setting_Quality", 1).commit();
        SelectPicsActivity list = startList();

        list.findViewById(R.id.select_pics_btn_resize).performClick();
        // Resize with nothing selected only shows a toast.
        assertEquals(list.getString(R.string.toast_btn_resize), ShadowToast.getTextOfLatestToast());

        // Preset 1 fixes the width at 640 and scales the height: 800x600 gives 640x480 and 300x400
        // gives 640x853, since 400*640/300 is 853.33.
        resizeAll(list, 1, null, null);
        // Output names are the source name plus -WIDTHxHEIGHT, with the source's extension kept.
        Bitmap wide = BitmapFactory.decodeFile(resized("wide-640x480.jpg", 640, 480).getPath());
        resized("tall-640x853.png", 640, 853);
        byte[] signature = new byte[4];
        try (FileInputStream in = new FileInputStream(new File(UtilStatic.getSaveDirectoryPath(), "wide-640x480.jpg"))) {
            in.read(signature);
        }
        // With Setting_Quality 1 the file starts with the PNG signature even though its name keeps
        // .jpg, so the format follows the setting and not the name.
        assertEquals("\u0089PNG", new String(signature, "ISO-8859-1"));
        // With sign text set, a stamp shows in the bottom band on both the left and the right part
        // of the picture.
        assertTrue(stamped(wide, 12, 300));
        assertTrue(stamped(wide, 420, 640));
        // The resize leaves every row unchecked.
        assertFalse("No selection is kept after a resize", list.mArrayListModelPic.get(0).isChecked());

        File existing = new File(UtilStatic.getSaveDirectoryPath(), "wide-640x480.jpg");
        // Marks the existing output so a rewrite would show as a new modified time.
        existing.setLastModified(1000);
        resizeAll(list, 1, null, null);
        // A second resize to the same size keeps the existing file untouched and reports it in a
        // toast instead.
        assertEquals(1000, existing.lastModified());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(list.getString(R.string.toast_btn_resize_exist)));

        prefs.edit().putString("Setting_Sign_Text", "").putInt("Setting_Quality", 0).commit();
        // Width alone: 800x600 gives 320x240 and 300x400 gives 320x426, as 400*320/300 = 426.67 is
        // cut down, not rounded.
        resizeAll(list, 5, "320", "");
        resized("wide-320x240.jpg", 320, 240);
        resized("tall-320x426.png", 320, 426);
        // Height alone: 800*100/600 = 133.3 gives 133x100, and 300*100/400 gives 75x100.
        resizeAll(list, 5, "", "100");
        resized("wide-133x100.jpg", 133, 100);
        resized("tall-75x100.png", 75, 100);
        // Both fields given: tall.png is forced to 640x480, so the aspect ratio is not kept.
        resizeAll(list, 5, "640", "480");
        Bitmap unsigned = BitmapFactory.decodeFile(resized("tall-640x480.png", 640, 480).getPath());
        // With empty sign text the left stamp is still drawn but the right one is gone.
        assertTrue(stamped(unsigned, 12, 300));
        assertFalse(stamped(unsigned, 420, 640));

        int written = new File(UtilStatic.getSaveDirectoryPath()).list().length;
        // Two empty fields and a width beyond the int range are both turned down with the same
        // toast; resizeAll returns early because the custom dialog stays the latest one.
        resizeAll(list, 5, "", "");
        assertEquals("Please input decimal number.", ShadowToast.getTextOfLatestToast());
        resizeAll(list, 5, "99999999999", "");
        assertEquals("Please input decimal number.", ShadowToast.getTextOfLatestToast());
        // Neither rejected input wrote a file or started the result list.
        assertEquals(written, new File(UtilStatic.getSaveDirectoryPath()).list().length);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    private static void assertShares(Activity list, int share, int selectAll, File file) throws Exception {
        list.findViewById(share).performClick();
        assertEquals(list.getString(R.string.toast_btn_share), ShadowToast.getTextOfLatestToast());
        // Without a selection no chooser is started.
        assertNull(shadowOf(list).peekNextStartedActivity());

        list.findViewById(selectAll).performClick();
        list.findViewById(share).performClick();
        // Even a single picture is offered through a chooser wrapping ACTION_SEND_MULTIPLE.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        // The receiving app needs the read grant to open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals("kr.or.pridazo.resizepic4me.fileprovider", uris.get(0).getAuthority());
        // The Uri must resolve through the content resolver to the whole file, byte for byte in
        // length.
        try (InputStream in = list.getContentResolver().openInputStream(uris.get(0))) {
            assertEquals(file.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void shareOffersFileProviderUrisOfTheSelectionOnBothLists() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        File picture = Gallery.writePicture(Gallery.dcim("a.jpg"), 40, 30, Color.RED);
        Gallery.register().add(picture, 40, 30, now, true);
        File resized = ViewResizedPicsActivityTest.writeResized("a-20x15.jpg", 20, 15, now * 1000);

        assertShares(startList(), R.id.select_pics_btn_share, R.id.select_pics_cb_select_all, picture);
        assertShares(ViewResizedPicsActivityTest.startResizedList(), R.id.view_resized_pics_btn_share,
                R.id.view_resized_pics_cb_select_all, resized);
    }

    /**
     * Expects a list of exactly two items; the file of the first is kept before anything is
     * deleted.
     */
    private static void assertDeletes(final Activity list, final PicAdapter adapter, int delete, int total, int gridId) throws Exception {
        final File file = new File(((ModelPic) adapter.getItem(0)).getPicPath());
        list.findViewById(delete).performClick();
        assertEquals(list.getString(R.string.toast_btn_delete), ShadowToast.getTextOfLatestToast());

        // Selects the first item through a detached row view, which toggles the model by position.
        adapter.getView(0, null, (GridView) list.findViewById(gridId)).performClick();
        list.findViewById(delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(file.exists());

        list.findViewById(delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final View screen = list.findViewById(android.R.id.content);
        // Deletion finishes off the main thread, so this waits for the total to drop to one.
        Gallery.waitFor(() -> text(screen, total).equals("Total: 1"));
        assertFalse(file.exists());
        assertEquals(1, adapter.getCount());
        // The item that is left comes back unchecked.
        assertFalse(((ModelPic) adapter.getItem(0)).isChecked());
        // The media scanner is told about the deleted path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
    }

    @Test
    public void deleteRemovesTheConfirmedSelectionOnBothLists() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Gallery gallery = Gallery.register();
        gallery.add(Gallery.writePicture(Gallery.dcim("a.jpg"), 40, 30, Color.RED), 40, 30, now, true);
        gallery.add(Gallery.writePicture(Gallery.dcim("b.jpg"), 40, 30, Color.RED), 40, 30, now - 1, true);
        ViewResizedPicsActivityTest.writeResized("a-20x15.jpg", 20, 15, now * 1000);
        // Two resized files a second apart, so the resized list also holds two items for
        // assertDeletes.
        ViewResizedPicsActivityTest.writeResized("b-20x15.jpg", 20, 15, now * 1000 - 1000);

        SelectPicsActivity pictures = startList();
        assertDeletes(pictures, pictures.mAdapter, R.id.select_pics_btn_delete, R.id.select_pics_tv_total, R.id.select_pics_gv);
        ViewResizedPicsActivity resized = ViewResizedPicsActivityTest.startResizedList();
        assertDeletes(resized, resized.mAdapter, R.id.view_resized_pics_btn_delete, R.id.view_resized_pics_tv_total,
                R.id.view_resized_pics_gv);
    }

    @Test
    public void deleteOnTheSdCardGoesThroughThePickedTree() throws Exception {
        File card = Gallery.writePicture(new File(ShadowSdCard.root(), "DCIM/Camera/card.jpg"), 40, 30, Color.RED);
        Gallery.register().add(card, 40, 30, System.currentTimeMillis() / 1000, true);
        SdCardDocuments.register();
        // With the stored tree Uri, the card file is deleted through that granted tree.
        UtilStatic.getPrefGenerals(RuntimeEnvironment.getApplication()).edit()
                .putString("External_Storage_Tree_Uri", SdCardDocuments.TREE_URI).commit();

        SelectPicsActivity pictures = startList();
        pictures.findViewById(R.id.select_pics_cb_select_all).performClick();
        pictures.findViewById(R.id.select_pics_btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list empties only after the card file is gone.
        Gallery.waitFor(() -> pictures.mArrayListModelPic.isEmpty());
        assertFalse(card.exists());
    }

    @Test
    public void picturesSharedInAreSelectedAndTheResizeDialogOpensOnceTheSdCardTreeIsPicked() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Gallery gallery = Gallery.register();
        Uri first = gallery.add(Gallery.writePicture(Gallery.dcim("a.jpg"), 40, 30, Color.RED), 40, 30, now, true);
        Uri second = gallery.add(Gallery.writePicture(Gallery.dcim("b.jpg"), 40, 30, Color.RED), 40, 30, now - 1, true);
        File third = Gallery.writePicture(Gallery.dcim("c.jpg"), 40, 30, Color.RED);
        gallery.add(third, 40, 30, now - 2, true);

        // A single picture shared in as the content Uri of the first gallery row.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, first);
        ActivityController<SelectPicsActivity> controller = Robolectric.buildActivity(SelectPicsActivity.class, send);
        SelectPicsActivity one = controller.setup().get();
        Gallery.waitFor(() -> one.mAdapter != null);
        View screen = one.findViewById(android.R.id.content);
        // The shared picture is not selected yet; first a dialog asks for the SD-card tree.
        assertEquals("Select: 0", text(screen, R.id.select_pics_tv_select));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(one).getNextStartedActivityForResult().intent;
        // Accepting the dialog opens the system's document-tree picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Returning the picked tree stores its Uri under External_Storage_Tree_Uri.
        shadowOf(one).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(SdCardDocuments.TREE_URI)));
        assertEquals(SdCardDocuments.TREE_URI, UtilStatic.getPrefGenerals(one).getString("External_Storage_Tree_Uri", null));

        // The selection of the shared picture and the six-entry size dialog come only on the
        // resume after the pick.
        controller.pause().resume();
        Gallery.waitFor(() -> text(screen, R.id.select_pics_tv_select).equals("Select: 1"));
        assertTrue(one.mArrayListModelPic.get(0).isChecked());
        assertEquals(6, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        ShadowDialog.getLatestDialog().dismiss();
        PicAdapter handled = one.mAdapter;
        controller.pause().resume();
        // A second resume reloads the list into a new adapter, and the shared picture is not
        // selected again.
        Gallery.waitFor(() -> one.mAdapter != handled);
        assertEquals("Select: 0", text(screen, R.id.select_pics_tv_select));

        Intent sendMultiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(
                Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(second, Uri.fromFile(third))));
        SelectPicsActivity two = startList(sendMultiple);
        assertEquals("Select: 2", text(two.findViewById(android.R.id.content), R.id.select_pics_tv_select));
        // Only the two shared rows are checked, while a.jpg stays unchecked.
        assertFalse(two.mArrayListModelPic.get(0).isChecked());
        assertTrue(two.mArrayListModelPic.get(1).isChecked() && two.mArrayListModelPic.get(2).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Tests ViewResizedPicsActivity over the app's save directory, and provide startResizedList and
 * writeResized for the other tests that need the resized list. Files are written with set modified
 * times and the list must show them newest first with their counts and labels. Then the folder is
 * removed and the list reloads on resume, and the log tags AdView and InterstitialAd are counted
 * before and after the activity is destroyed.
 */
package kr.or.pridazo.resizepic4me;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import kr.or.pridazo.resizepic4me.utils.Storage;
import kr.or.pridazo.resizepic4me.utils.UtilStatic;

import static kr.or.pridazo.resizepic4me.SelectPicsActivityTest.badgeColor;
import static kr.or.pridazo.resizepic4me.SelectPicsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The files of the save folder, newest first, with their counts and labels; its banner, and an
 * interstitial asked for when it closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewResizedPicsActivityTest {

    /**
     * Unlike SelectPicsActivity, this list is started with no intent; it waits for mAdapter for
     * the same reason as startList.
     */
    static ViewResizedPicsActivity startResizedList() throws Exception {
        final ViewResizedPicsActivity list = Robolectric.buildActivity(ViewResizedPicsActivity.class).setup().visible().get();
        Gallery.waitFor(() -> list.mAdapter != null);
        return list;
    }

    /**
     * lastModified is in milliseconds, and it sets the order and the date label of the item.
     */
    static File writeResized(String name, int width, int height, long lastModified) throws Exception {
        UtilStatic.checkAndMakeSaveDirectory();
        File file = Gallery.writePicture(new File(UtilStatic.getSaveDirectoryPath(), name), width, height, Color.GREEN);
        file.setLastModified(lastModified);
        return file;
    }

    @Test
    public void listsTheSaveFolderNewestFirstWithCountsAndLabels() throws Exception {
        // Rounded down to whole seconds so the time the file keeps equals now and the date label
        // check below can compare them exactly.
        long now = System.currentTimeMillis() / 1000 * 1000;
        File older = writeResized("a-320x240.jpg", 320, 240, now - 60000);
        File newer = writeResized("b-64x48.jpg", 64, 48, now);
        // A subfolder in the save directory is not counted; the total stays 2.
        new File(UtilStatic.getSaveDirectoryPath(), "folder").mkdir();

        ActivityController<ViewResizedPicsActivity> controller = Robolectric.buildActivity(ViewResizedPicsActivity.class);
        ViewResizedPicsActivity list = controller.setup().visible().get();
        Gallery.waitFor(() -> list.mAdapter != null);
        View screen = list.findViewById(android.R.id.content);
        assertEquals("Total: 2", text(screen, R.id.view_resized_pics_tv_total));
        assertEquals("Select: 0", text(screen, R.id.view_resized_pics_tv_select));

        GridView grid = list.findViewById(R.id.view_resized_pics_gv);
        View first = list.mAdapter.getView(0, null, grid);
        View second = list.mAdapter.getView(1, null, grid);
        // The file modified a minute later comes first.
        assertEquals("b-64x48.jpg", text(first, R.id.item_tv_pic_name));
        assertEquals("64(w)x48(h)", text(first, R.id.item_tv_pic_wh));
        assertEquals(Storage.formatSizeLong(newer.length()), text(first, R.id.item_tv_pic_size));
        assertEquals(UtilStatic.getDateToDisplay(now), text(first, R.id.item_tv_pic_date));
        // Pictures in the save folder get their own SD badge color.
        assertEquals(0xFF2E7D32, badgeColor(first, R.id.item_iv_pic_sd));
        assertEquals("a-320x240.jpg", text(second, R.id.item_tv_pic_name));
        assertEquals("320(w)x240(h)", text(second, R.id.item_tv_pic_wh));
        assertEquals(UtilStatic.getDateToDisplay(older.lastModified()), text(second, R.id.item_tv_pic_date));

        list.findViewById(R.id.view_resized_pics_cb_select_all).performClick();
        assertEquals("Select: 2", text(screen, R.id.view_resized_pics_tv_select));
        // Runs the pending layout so grid.getChildAt returns laid-out rows.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking a checked row after select-all unchecks only that row.
        grid.getChildAt(1).performClick();
        assertEquals("Select: 1", text(screen, R.id.view_resized_pics_tv_select));

        FileUtils.deleteDirectory(new File(UtilStatic.getSaveDirectoryPath()));
        // A resume reloads the list from disk; with the folder gone it lists nothing rather than
        // failing.
        controller.pause().resume();
        Gallery.waitFor(() -> text(screen, R.id.view_resized_pics_tv_total).equals("Total: 0"));

        // Exactly one log entry is made under AdView while the list is open.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
        controller.pause().stop().destroy();
        // Closing the activity adds exactly one log entry under InterstitialAd.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}

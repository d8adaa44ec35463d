/*
 * A fake MediaStore images provider for Robolectric tests. A test writes real picture files with
 * writePicture, often under dcim, and adds a row for each with add. It registers the provider
 * under the MediaStore authority so the app's queries reach query. query builds a new MatrixCursor
 * per call, narrowed to one row when the Uri ends in an id, and keeps every cursor it hands out.
 * waitFor drives the main looper until background work has produced the expected state.
 */
package kr.or.pridazo.resizepic4me;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test host: the device's gallery, MediaStore rows over real picture files that a test writes.
 */
public class Gallery extends ContentProvider {

    /**
     * Each row holds its values in the order of COLUMNS. A row's id is its 1-based position, and
     * rows are only appended, which keeps ids matching positions.
     */
    private final List<Object[]> rows = new ArrayList<>();
    /** Every cursor that a query handed out, so a test can see that the app closed it. */
    final List<Cursor> cursors = new ArrayList<>();
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.Media.DATE_MODIFIED};

    public static Gallery register() {
        return Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    public static File dcim(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
    }

    /** Writes a width x height picture of one colour, in the format its name says. */
    public static File writePicture(File file, int width, int height, int color) throws Exception {
        // Parent folders are created first; the mkdirs result is ignored, so an existing folder is
        // fine.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a .png suffix gives PNG; every other name is written as JPEG at quality 90.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Adds a row for the file; with described false, MediaStore gives no width, height and size. */
    public Uri add(File file, int width, int height, long dateModifiedSeconds, boolean described) {
        // The id is the size before adding plus one, so the first row gets 1. Nulls in WIDTH,
        // HEIGHT and SIZE reach the cursor as null values. The file length is read now, so the
        // picture must be written before it is added.
        rows.add(new Object[]{rows.size() + 1, file.getAbsolutePath(), file.getName(), described ? width : null,
                described ? height : null, described ? file.length() : null, dateModifiedSeconds});
        // After the add, the size equals the new id, so the first row's Uri ends in
        // /images/media/1.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
    }

    /** Lets the main looper run until the condition holds, as background work finishes. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 400 rounds of about 25 ms each, roughly ten seconds, before the final check.
        for (int i = 0; i < 400; i++) {
            // Idling first runs any callbacks that background tasks posted to the main thread,
            // then the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // One last check after the loop, so "timed out" is reported only when the condition still
        // fails.
        assertTrue("timed out", condition.call());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only an item Uri has more than three path segments, as in external, images, media, 3.
        // Its last segment is the id to match; a table Uri lists every row.
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            if (id != null && !id.equals(String.valueOf(row[0]))) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Each requested column is matched by name against COLUMNS; a name not found there
                // stays null in the returned row.
                for (int c = 0; c < COLUMNS.length; c++) {
                    if (COLUMNS[c].equals(projection[i])) {
                        values[i] = row[c];
                    }
                }
            }
            cursor.addRow(values);
        }
        // Kept before returning so a test can later check that each cursor was closed.
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

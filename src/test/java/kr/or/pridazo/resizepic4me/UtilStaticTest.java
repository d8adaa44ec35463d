/*
 * Checks that exifOrientationToDegrees turns the four plain EXIF orientations into 0, 90, 180 and
 * 270 degrees; the mirrored orientations are not tested here.
 */
package kr.or.pridazo.resizepic4me;

import android.media.ExifInterface;

import org.junit.Test;

import kr.or.pridazo.resizepic4me.utils.UtilStatic;

import static org.junit.Assert.assertEquals;

/**
 * The EXIF rule that the thumbnails and the viewer turn pictures by.
 */
public class UtilStaticTest {

    @Test
    public void exifOrientationsTurnIntoDegrees() {
        assertEquals(0, UtilStatic.exifOrientationToDegrees(ExifInterface.ORIENTATION_NORMAL));
        assertEquals(90, UtilStatic.exifOrientationToDegrees(ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(180, UtilStatic.exifOrientationToDegrees(ExifInterface.ORIENTATION_ROTATE_180));
        assertEquals(270, UtilStatic.exifOrientationToDegrees(ExifInterface.ORIENTATION_ROTATE_270));
    }
}

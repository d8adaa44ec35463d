package kr.or.pridazo.resizepic4me;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Test host: a device with a removable SD card. Robolectric gives a Context one external files
 * directory; this adds the card's, on a removable volume rooted at {@link #root()}.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowSdCard extends ShadowContextImpl {

    static File root() {
        return new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard").toFile().getAbsolutePath());
    }

    @Implementation
    protected File[] getExternalFilesDirs(String type) {
        File cardFiles = new File(root(), "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files");
        cardFiles.mkdirs();
        ShadowEnvironment.setExternalStorageRemovable(cardFiles, true);
        return new File[]{getExternalFilesDir(type), cardFiles};
    }
}

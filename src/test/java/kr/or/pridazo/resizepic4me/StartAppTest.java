/*
 * Starts the app the way the launcher does: the activity that MAIN/LAUNCHER resolves to must hand
 * off to MainActivity and finish itself. MainActivity is then started from that very intent, its
 * version title is checked, and its whole window is drawn into a PNG file that must not be empty.
 */
package kr.or.pridazo.resizepic4me;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as the launcher does it: the activity that MAIN/LAUNCHER resolves to forwards to
 * MainActivity (not a Korean locale), whose screen is drawn into target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherOpensMainActivity() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the launcher intent finds the entry activity from the manifest, so its class
        // is not named in the test.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Activity gate = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();

        // The entry activity must have started MainActivity during setup.
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // It finishes so it does not stay on the back stack.
        assertTrue(gate.isFinishing());

        // visible() gives the decor view its size; a zero width or height would make createBitmap
        // throw.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        assertEquals("ResizePic4Me Ver 1.0", ((TextView) main.findViewById(R.id.titlebar_tv_version_name)).getText().toString());
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}

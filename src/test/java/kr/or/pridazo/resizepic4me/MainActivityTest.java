/*
 * Robolectric tests that drive MainActivity through its views. They check the results in the
 * general preferences, the dialogs shown, the toasts and the intents started. The helpers set up
 * state: startMain stores the current versionCode so that no permission dialog appears,
 * grantStorage grants both storage permissions, and setSignText goes through the sign-text dialog.
 * prefs is the same file the activity writes, so asserts see its edits directly. The SD-card test
 * runs with the ShadowSdCard shadow, under which the picture actions first ask for an SD-card
 * tree.
 */
package kr.or.pridazo.resizepic4me;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import kr.or.pridazo.resizepic4me.utils.PermissionUtil;
import kr.or.pridazo.resizepic4me.utils.UtilStatic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, the permission dialog, navigation and the SD-card access grant, as
 * MainActivity joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the file the app uses; Robolectric gives each test a fresh application, so every
     * test starts with no stored settings.
     */
    private final SharedPreferences prefs = UtilStatic.getPrefGenerals(app);

    /** Starts MainActivity as after an earlier start of this version: no permission dialog. */
    private MainActivity startMain() {
        // commit writes synchronously, so the value is stored before the activity's creation reads
        // it. A stored code equal to the current one suppresses the permission dialog.
        prefs.edit().putInt("versionCode", UtilStatic.getVersionCode(app)).commit();
        // setup runs the activity through create, start, resume and visible, so its views can be
        // clicked.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void grantStorage() {
        // Only the two storage permissions; READ_PHONE_STATE stays denied unless a test grants it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static AlertDialog latestAlertDialog() {
        // Casts without checking, so callers use it only right after a click that opens an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one;
        // null means nothing more was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An explicit intent gives its class name; an implicit one gives its action and data
        // joined by a space.
        return intent == null ? null
                : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    private static void setSignText(MainActivity main, String text, int button) {
        // Opens the sign-text dialog, types into its field and presses the given button.
        main.findViewById(R.id.main_btn_set_sign_text).performClick();
        AlertDialog dialog = latestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_sign_text)).setText(text);
        dialog.getButton(button).performClick();
        // Idling lets the dialog's click handling finish before the caller reads the stored text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreKeptShownAgainAndReadWhereUsed() {
        grantStorage();
        MainActivity main = startMain();
        // With fresh preferences, each click turns a setting on: camera start, full-size view and
        // quality first.
        main.findViewById(R.id.main_cb_start_camera).performClick();
        main.findViewById(R.id.main_cb_view_full_size_of_pics).performClick();
        main.findViewById(R.id.main_rb_quality).performClick();
        // Choosing quality first must store a Setting_Quality value that getCompressFormat maps to
        // PNG.
        assertEquals(Bitmap.CompressFormat.PNG, UtilStatic.getCompressFormat(app));

        setSignText(main, "Kim", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Kim", prefs.getString("Setting_Sign_Text", null));
        // The negative button must leave the stored text as it was.
        setSignText(main, "Lee", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Kim", prefs.getString("Setting_Sign_Text", null));
        main.findViewById(R.id.main_btn_set_sign_text).performClick();
        // Reopening the dialog shows the stored text prefilled.
        assertEquals("Kim", ((EditText) latestAlertDialog().findViewById(R.id.et_sign_text)).getText().toString());

        // A new activity must read every setting back from the preferences.
        MainActivity again = startMain();
        assertTrue(((CheckBox) again.findViewById(R.id.main_cb_start_camera)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.main_cb_view_full_size_of_pics)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.main_rb_quality)).isChecked());
        // With camera start on, creating MainActivity launches the still-image camera at once.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(again).getNextStartedActivity().getAction());
        // PicAdapter reads the full-size setting when it is built, so a new adapter sees it.
        assertTrue(new PicAdapter(again, new ArrayList<ModelPic>()).m_setting_view_full_size_of_picture);

        again.findViewById(R.id.main_rb_size).performClick();
        assertEquals(Bitmap.CompressFormat.JPEG, UtilStatic.getCompressFormat(app));
        // An empty sign text confirmed with the positive button is stored as an empty string, not
        // skipped.
        setSignText(again, "", AlertDialog.BUTTON_POSITIVE);
        assertEquals("", prefs.getString("Setting_Sign_Text", null));
    }

    @Test
    public void permissionDialogShowsOnFirstStartAndAfterAVersionChangeOnly() {
        // No versionCode is stored yet, so the first start shows the permission dialog and stores
        // the current code, 1 here.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogPermission);
        assertEquals(1, prefs.getInt("versionCode", 0));

        // Baseline count: a second start with the same code must add no dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Raising the package's versionCode to 2 makes the stored 1 stale, so one more dialog
        // appears and 2 is stored.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(2, prefs.getInt("versionCode", 0));
    }

    @Test
    public void permissionDialogViewsSettingsRequestsStorageAndToastsTheAnswer() {
        MainActivity main = startMain();
        // The permission button opens the dialog on demand, whatever version is stored.
        main.findViewById(R.id.main_btn_permission).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogPermission && dialog.isShowing());

        // The view button opens this app's details page in the system settings.
        dialog.findViewById(R.id.permission_view_btn).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());

        // The set button closes the dialog and requests PermissionUtil.REQUEST_PERMISSIONS_ARRAY
        // with request code 0.
        dialog.findViewById(R.id.permission_set_btn).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(PermissionUtil.REQUEST_PERMISSIONS_ARRAY, request.requestedPermissions);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The answer is fed back by hand; with everything denied, the toast ends with the none
        // message.
        main.onRequestPermissionsResult(0, request.requestedPermissions, denied);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(main.getString(R.string.permission_grant_none)));

        // The storage permissions are also granted on the app, so its real state agrees with the
        // granted result fed in next.
        grantStorage();
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        main.onRequestPermissionsResult(0, request.requestedPermissions, granted);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(main.getString(R.string.permission_grant_save)));

        // With every permission granted, pressing set shows the all-granted toast and makes no new
        // request, so the last request is still the earlier one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main.findViewById(R.id.main_btn_permission).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_set_btn).performClick();
        assertEquals(main.getString(R.string.permission_grant_all), ShadowToast.getTextOfLatestToast());
        assertEquals(request, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void pictureActionsNeedStoragePermissionThenStartTheirScreens() {
        MainActivity main = startMain();
        // Without storage permission, the action opens the permission dialog and starts nothing.
        main.findViewById(R.id.main_btn_select_pics).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogPermission);
        assertNull(nextStarted(main));

        grantStorage();
        main.findViewById(R.id.main_btn_select_pics).performClick();
        assertEquals(SelectPicsActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.main_btn_view_resized_pics).performClick();
        assertEquals(ViewResizedPicsActivity.class.getName(), nextStarted(main));

        // Take pics starts the camera for a result; even a cancelled result goes on to
        // SelectPicsActivity.
        main.findViewById(R.id.main_btn_take_pics).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.intent.getAction());
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(SelectPicsActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void linksAndBlogMenuOpenTheirPages() {
        MainActivity main = startMain();
        // Prefix shared by every store link; each button's app suffix from apps is appended to it.
        String store = "android.intent.action.VIEW http://play.google.com/store/apps/details?id=kr.or.pridazo.";
        int[] ids = {R.id.main_btn_link_ontimealarm, R.id.main_btn_link_folderplayer4me, R.id.main_btn_link_recorder4me,
                R.id.main_btn_link_uninstaller4me, R.id.main_btn_link_resizepic4me};
        String[] apps = {"ontimealarm", "folderplayer4me", "recorder4me", "uninstaller4me", "resizepic4me"};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(store + apps[i], nextStarted(main));
        }
        // The blog menu item opens the blog page with a view intent.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_blog));
        assertEquals("android.intent.action.VIEW http://author-blog.example", nextStarted(main));
    }

    @Test
    @Config(shadows = ShadowSdCard.class)
    public void sdCardAccessIsAskedUntilATreeIsPickedThenActionsGoAhead() {
        grantStorage();
        MainActivity main = startMain();

        // Each of the three actions shows the SD-card access dialog instead of starting anything;
        // peek leaves the intent queue untouched.
        for (int id : new int[]{R.id.main_btn_select_pics, R.id.main_btn_view_resized_pics, R.id.main_btn_take_pics}) {
            main.findViewById(id).performClick();
            assertEquals(main.getString(R.string.storage_access_framework_positive_btn),
                    latestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertNull(shadowOf(main).peekNextStartedActivity());
        }

        // Accepting the dialog opens the system tree picker for a result.
        latestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // A cancelled pick stores nothing, so the key stays absent.
        shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(prefs.getString("External_Storage_Tree_Uri", null));

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        // An OK result stores the tree Uri as a string, after which the same action starts its
        // screen.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), prefs.getString("External_Storage_Tree_Uri", null));
        main.findViewById(R.id.main_btn_select_pics).performClick();
        assertEquals(SelectPicsActivity.class.getName(), nextStarted(main));
    }
}

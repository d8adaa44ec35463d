/*
 * Shows a fixed-size, non-cancellable dialog with a title and scrollable HTML text explaining the
 * app's permissions. One button opens the app's page in the system settings and leaves the dialog
 * open. The other button closes the dialog and asks for the permissions at runtime through
 * PermissionUtil. The outcome of that request is handled in
 * MainActivity.onRequestPermissionsResult. The Activity is kept next to the Context because the
 * permission request is made on an Activity.
 */
package kr.or.pridazo.resizepic4me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import kr.or.pridazo.resizepic4me.utils.PermissionUtil;
import kr.or.pridazo.resizepic4me.utils.UtilStatic;

public class DialogPermission extends Dialog {

    Context mContext;
    Activity mActivity;
    Button permission_view_btn;
    Button permission_set_btn;
    TextView permission_title_tv;
    TextView permission_content_tv;

    public DialogPermission(Context context, Activity activity) {
        super(context);
        mContext = context;
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        setUI();
    }

    private void setUI() {
        permission_title_tv = (TextView) findViewById(R.id.permission_title_tv);
        permission_content_tv = (TextView) findViewById(R.id.permission_content_tv);
        // Without a movement method the TextView would cut off long content instead of scrolling
        // it.
        permission_content_tv.setMovementMethod(new ScrollingMovementMethod());
        permission_view_btn = (Button) findViewById(R.id.permission_view_btn);
        permission_set_btn = (Button) findViewById(R.id.permission_set_btn);

        permission_title_tv.setText(UtilStatic.getResources(mContext).getString(R.string.permission_title));

        String permissionContent = UtilStatic.getResources(mContext).getString(R.string.permission_content);

        Spanned spanned = fromHtml(permissionContent);
        permission_content_tv.setText(spanned);

        permission_view_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Opens the app details settings screen for this package, where the user can
                // switch permissions by hand.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                intent.setData(uri);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // NEW_TASK lets the start succeed even when mContext is not an Activity;
                // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back
                // stack and the recents list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                mContext.startActivity(intent);
            }
        });

        permission_set_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                checkPermissions();
            }
        });

        // With cancel turned off, back and outside taps do nothing, so only the set button closes
        // the dialog.
        setCancelable(false);

        setSizeRatioWidth(0.95);
    }

    private Spanned fromHtml(String permissionContent) {
        // The one-argument fromHtml is deprecated from API 24 (N); FROM_HTML_MODE_LEGACY gives the
        // same parsing on those versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(permissionContent, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(permissionContent);
        }
    }

    private void setSizeRatioWidth(double ratio) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is a share of the screen in pixels, e.g. 1080 px × 0.95 = 1026 px; the height
        // follows the content.
        params.width = (int) (dm.widthPixels * ratio);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    private void checkPermissions() {
        // The request code must match its branch in MainActivity.onRequestPermissionsResult, or
        // the result toast is lost.
        PermissionUtil.requestPermissions(mActivity, PermissionUtil.REQUEST_PERMISSIONS_ARRAY, PermissionUtil.REQUEST_PERMISSION_INT);
    }
}

package kr.or.pridazo.resizepic4me.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import kr.or.pridazo.resizepic4me.R;

/**
 * ##### Runtime permission Utility Class
 */
public class PermissionUtil {

    /**
     * Storage read/write pair, the same two that isPermissionStorageGranted checks.
     */
    public static String[] REQUEST_PERMISSIONS_ARRAY = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Echoed back in the activity's permission result callback to identify this request.
     */
    public static final int REQUEST_PERMISSION_INT = 0;


    // #### Permission 설정 요청하기 ##################################################
    public static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {

        // Below Marshmallow permissions are granted at install, so only a toast is shown and
        // nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(activity, UtilStatic.getResources(activity.getApplicationContext()).getString(R.string.permission_marshmallow), Toast.LENGTH_SHORT).show();
            return;
        }

        // The request is skipped only when both storage and phone-state permissions are held,
        // whatever permissions were passed in.
        if ( isPermissionStorageGranted(activity) && isPermissionPhoneGranted(activity)) {
            Toast.makeText(activity.getApplicationContext(), UtilStatic.getResources(activity.getApplicationContext()).getString(R.string.permission_grant_all), Toast.LENGTH_SHORT).show();
            return;
        }

        // The outcome arrives asynchronously in the activity's onRequestPermissionsResult with
        // this requestCode.
        activity.requestPermissions(permissions, requestCode);
    } // end method


    // #### Permission 체크하기 #######################################################
    public static boolean checkPermission(Activity activity, String permission) {
        // True only for PERMISSION_GRANTED. Every other result counts as denied.
        int permissionResult = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission);
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


    // #### Permission 상태 확인하기 ##################################################
    public static boolean isPermissionStorageGranted(Activity activity) {
        // Before Marshmallow there are no runtime grants, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both read and write must be granted. Missing either gives false.
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else { //SDK 23이후나 퍼미션 체크를 할 수 있습니다.
            // Permission granted (현재 버전은 사용자가 직접 권한을 설정)
            return true;
        }
    } // end method

    public static boolean isPermissionPhoneGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else { //SDK 23이후나 퍼미션 체크를 할 수 있습니다.
            // 권한 있음 (현재 버전은 사용자가 직접 권한을 설정)
            return true;
        }
    } // end method


    // #### Permission Record Audio ####################################################
    public static boolean isPermissionRecordAudioGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else { // SDK 23이후나 퍼미션 체크를 할 수 있습니다.
            // 권한 있음 (현재 버전은 사용자가 직접 권한을 설정)
            return true;
        }
    } // end method

} // end class

/*
 * Tells whether the running device is at API level 21 or higher, for code that must branch on
 * that.
 */
package kr.or.pridazo.resizepic4me.utils;

import android.os.Build;

public class SystemUtils {

    /**
     * ##### Lollipop(API 21) 이상이면 true
     */
    public static boolean isLollipop_Over() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}

package kr.or.pridazo.resizepic4me.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;

public class Storage {

    // #### Getting Storage Directory #################################################
    /**
     * ##### Get a Storage Dir path
     */
    public static File getInternalFileDir(Context context) {
        // Element 0 is the app directory on primary shared storage. It can be null when that
        // storage is not mounted.
        File intStorageFileDir = ContextCompat.getExternalFilesDirs(context, null)[0];
        return intStorageFileDir;
    }

    /**
     * ##### Get a SDcard Dir path, if possible
     */
    public static File getExternalFileDir(Context context) {
        File extStorageFileDir = null;

        try {
            File[] dirArrayFile = ContextCompat.getExternalFilesDirs(context, null);
            // A single entry means there is no secondary volume, so null is returned.
            if (dirArrayFile.length > 1) {
                // Before Lollipop a directory cannot be asked whether it is removable, so the
                // second entry is taken as the card.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    extStorageFileDir = dirArrayFile[1];
                } else
                    for (File dir : dirArrayFile) {
                        // External, Secondary external...
                        if ((dir != null) && Environment.isExternalStorageRemovable(dir)) {
                            extStorageFileDir = dir;
                            break;
                        }
                    }
            } else
                extStorageFileDir = null;
        } catch (Exception e) {
            Log.w("getExternalFileDir(): ", e.toString());
        }

        return extStorageFileDir;
    }


    // #### Getting Storage Total Size #################################################
    /**
     * ##### API Level 9 이상 - getTotalSpace(File f) 메소드 사용
     */
    public static long getInternalStorageTotalSize(String intPath) {

        File f = new File(intPath);

        // Value is in bytes. It is 0 when the path does not exist.
        long totalBlocks = f.getTotalSpace();

        return totalBlocks;
    }


    public static long getInternalStorageAvailableSize(String intPath) {
        File f = new File(intPath);

        long availableBlocks = f.getFreeSpace(); // (API Level 9 이상)

        return availableBlocks;
    }


    // #### Getting External SDCard Size ###################################################################
    /**
     * ##### API Level 9 이상 - getTotalSpace(File f) 메소드 사용
     */
    public static long getExternalStorageTotalSize(String extPath, Context context) {

        // -1 means no removable directory was found. extPath itself is not compared with that
        // directory.
        long totalSpace = -1;
        // Check a external dir
        if (getExternalFileDir(context) == null)
            return totalSpace;

        File f = new File(extPath);

        return f.getTotalSpace();
    }


    /**
     * ##### API Level 9 이상 - getFreeSpace() 메소드 사용
     */
    public static long getExternalStorageAvailableSize(String extPath, Context context) {
        long totalBlocks = -1;
        long freeSpace;

        if (getExternalFileDir(context) == null)
            return totalBlocks;

        File f = new File(extPath);
        freeSpace = f.getFreeSpace();

        return freeSpace;
    }


    /**
     * ##### Digital Size 계산처리해서 보내주기
     * - java: Byte to KB, MB, GB 진법변환
     */
    public static String formatSizeLong(long numLong) {
        // ".##" drops the leading zero and trailing zeros, e.g. 524288 bytes gives ".5 MB".
        DecimalFormat df = new DecimalFormat(".##");

        String result = null;
        float temp1;
        temp1 = numLong / (1024f * 1024f);   // MB

        // GB-1000MB
        if ((int) temp1 <= 1000) {
            result = df.format(temp1) + " MB";
        } else {
            temp1 = numLong / (1024f * 1024f * 1024f);   // GB
            result = df.format(temp1) + " GB";
        }

        return result;
    }

}

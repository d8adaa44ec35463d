/*
 * Stateless helpers that several screens share. They cover the one private preferences file, the
 * public save folder for resized pictures, package version lookup, asset text reading, banner and
 * interstitial ad loading, and picture handling. The picture helpers form a path: a content Uri is
 * turned into a file path or decoded to a Bitmap, its size can be read without decoding pixels,
 * makeResizedBitmap scales it and stamps a text, and getCompressFormat picks the output format
 * from Setting_Quality. getDocumentFile reads the SD-card tree Uri from the same preferences file,
 * so it returns null until that key has been stored.
 */
package kr.or.pridazo.resizepic4me.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import kr.or.pridazo.resizepic4me.ModelPic;

/**
 * ##### 여러 화면에서 함께 쓰는 static 메소드 모음
 */
public class UtilStatic {
    private static final String TAG = UtilStatic.class.getSimpleName();

    /**
     * Folder, under the shared Pictures folder, that the resized pictures are written to.
     */
    private static final String SAVE_DIRECTORY_NAME = "ResizePic4Me";
    /**
     * Name of the preferences file that every preference helper here, and getDocumentFile, reads
     * through; a different name would read a different, empty file.
     */
    private static final String PREF_GENERALS = "Pref_Generals";
    private static final String ADMOB_INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    public static Resources getResources(Context context) {
        return context.getResources();
    }

    /**
     * ##### 일반 설정값 (Setting_Start_Camera, Setting_View_Full_Size_Of_Pictures, Setting_Quality,
     * Setting_Sign_Text, versionCode, External_Storage_Tree_Uri)
     */
    public static SharedPreferences getPrefGenerals(Context context) {
        // MODE_PRIVATE keeps the file to this app, and Android hands back the same
        // SharedPreferences instance for the same name, so every caller sees the others' edits.
        return context.getSharedPreferences(PREF_GENERALS, Context.MODE_PRIVATE);
    }


    // #### 저장 폴더 ####################################################################
    public static String getSaveDirectoryPath() {
        // Only builds the path string and creates nothing, so code that writes there needs
        // checkAndMakeSaveDirectory first.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator + SAVE_DIRECTORY_NAME;
    }

    public static void checkAndMakeSaveDirectory() {
        File saveDirectory = new File(getSaveDirectoryPath());
        // mkdirs runs only when the folder is missing, and a false result then means creation
        // failed. That failure is only logged, so callers get no signal of it.
        if (!saveDirectory.exists() && !saveDirectory.mkdirs()) {
            Log.e(TAG, "checkAndMakeSaveDirectory(): " + saveDirectory);
        }
    }


    // #### 버전 정보 ####################################################################
    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra package details; only versionName and versionCode are read
            // from the result.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The looked-up name is this app's own package, and the checked exception is rethrown
            // unchecked so callers need no handler.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        // MainActivityTest stores this value as the versionCode preference to start MainActivity
        // without the permission dialog.
        return getPackageInfo(context).versionCode;
    }


    /**
     * ##### assets 폴더의 텍스트 파일 전체를 읽어 오기
     */
    public static String readTextFileFromAssets(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        // try-with-resources closes the reader, and with it the asset stream, even when reading
        // fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets '\n' back and a non-empty result
                // always ends with one. On a read error the text read so far is returned, which is
                // empty when the asset could not be opened.
                stringBuilder.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "readTextFileFromAssets(): " + e.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * ##### EXIF 방향값을 회전 각도(0, 90, 180, 270)로 바꾸기
     */
    public static int exifOrientationToDegrees(int exifOrientation) {
        // Only the three plain rotation codes map to an angle. Every other code, including the
        // mirrored ones, falls through to 0: ORIENTATION_ROTATE_270 gives 270, but
        // ORIENTATION_TRANSVERSE gives 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    public static String getDateToDisplay(long dateMillis) {
        // A new formatter is made per call and uses the default locale and time zone, so 0 gives
        // 1970-01-01 00:00 only when the zone is UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(dateMillis));
    }


    // #### Admob #######################################################################
    public static void showAdmobBanner(Context context, AdView adView) {
        // The banner is given a plain request, and the AdView shows the ad itself once it arrives.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The interstitial is shown as soon as one has loaded.
     */
    public static void startAdmobInterstialAd(Context context) {
        // final so the anonymous listener below can reach this ad and call show on it.
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Showing only from onAdLoaded means the ad is ready; if loading fails, this
                // callback never fires and nothing is shown.
                interstitialAd.show();
            }
        });
        // Loading starts after the listener is attached, so the loaded callback cannot be missed.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    // #### 사진 파일 ####################################################################
    /**
     * ##### content:// Uri 의 실제 파일 경로 (MediaStore 의 DATA). 경로가 없는 Uri 는 Uri 의 path 를 그대로 쓴다.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor. A null cursor or an empty result, as for a Uri
        // that MediaStore has no row for, skips to the fallback below.
        try (Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no DATA column; the catch
                // logs it and the fallback is used.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            Log.e(TAG, "getRealPathFromURI(): " + e.toString());
        }
        return contentUri.getPath();
    }

    /**
     * ##### 사진을 읽지 않고 크기만 읽어 오기
     * @return {width, height}
     */
    public static int[] getPicWidthHeight(Context context, String picPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns null and allocates no pixels; it only
        // fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);
        // If the file is missing or cannot be decoded, Android sets both bounds to -1, so the
        // result is {-1, -1}.
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * ##### 최근에 바뀐 사진이 앞에 오도록 정렬하기
     */
    public static ArrayList<ModelPic> orderChangeLastModified(ArrayList<ModelPic> arrayList) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(arrayList, new Comparator<ModelPic>() {
            @Override
            public int compare(ModelPic modelPic1, ModelPic modelPic2) {
                // The arguments are swapped so that later times come first: modified times 100,
                // 300, 200 end up as 300, 200, 100. Equal times keep their order because the sort
                // is stable.
                return Long.compare(modelPic2.getPicDateModified(), modelPic1.getPicDateModified());
            }
        });
        return arrayList;
    }

    /**
     * ##### SD카드 파일의 DocumentFile 얻기
     * Walks the tree stored under External_Storage_Tree_Uri along the file's path below
     * externalRootPath; a missing part is created, as a folder or, for the last part of a file, as a
     * file.
     */
    public static DocumentFile getDocumentFile(Context context, File file, boolean isDirectory, String externalRootPath) {
        // The tree Uri comes from the SD-card grant; without it there is no root to walk, so null
        // is returned.
        String treeUri = getPrefGenerals(context).getString("External_Storage_Tree_Uri", null);
        if (treeUri == null) {
            return null;
        }

        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
        // The path below the root is found by cutting off the root's length. For example, root
        // /storage/1234-5678 and file /storage/1234-5678/Pictures/a.jpg leave /Pictures/a.jpg,
        // which splits into "", "Pictures" and "a.jpg".
        String relativePath = file.getAbsolutePath().substring(externalRootPath.length());
        String[] parts = relativePath.split(File.separator);
        for (int i = 0; i < parts.length; i++) {
            // The leading separator gives an empty first part, and doubled separators give more;
            // they are skipped so that no empty name is looked up or created.
            if (parts[i].isEmpty()) {
                continue;
            }
            DocumentFile nextDocument = document.findFile(parts[i]);
            if (nextDocument == null) {
                // Every part but the last is a folder. The last part is a folder only when
                // isDirectory is set; otherwise it becomes a file with MIME type image. For
                // .../Pictures/a.jpg, the folder Pictures and the file a.jpg are created if
                // absent.
                if (i < parts.length - 1 || isDirectory) {
                    nextDocument = document.createDirectory(parts[i]);
                } else {
                    nextDocument = document.createFile("image", parts[i]);
                }
            }
            document = nextDocument;
        }
        // When every part was empty, because the file is the root itself, the tree's root document
        // is returned.
        return document;
    }

    /**
     * ##### 사진을 width x height 로 바꾸고 왼쪽 아래에 text(날짜 + 서명)를 쓰기
     */
    public static Bitmap makeResizedBitmap(Bitmap bitmap, int width, int height, String text) {
        // createScaledBitmap may return an immutable bitmap, but the Canvas below needs a mutable
        // one, so the check copies it to ARGB_8888 when needed.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (!resizedBitmap.isMutable()) {
            resizedBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        // The text size is a twentieth of the shorter side, with a floor of 12 px: 800x600 gives
        // 30, and 200x100 gives 12 instead of 5.
        paint.setTextSize(Math.max(12f, Math.min(width, height) / 20f));
        // A black shadow of radius 2, offset one pixel right and down, outlines the yellow text.
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);

        Canvas canvas = new Canvas(resizedBitmap);
        float margin = paint.getTextSize() / 2;
        // drawText's y is the text baseline, so the text sits half a text size above the bottom.
        // With size 30, it starts at x 15 on baseline height minus 15.
        canvas.drawText(text, margin, height - margin, paint);
        return resizedBitmap;
    }

    /**
     * ##### 크기 우선(0)은 JPEG, 품질 우선(1)은 PNG
     */
    public static Bitmap.CompressFormat getCompressFormat(Context context) {
        // A missing preference counts as 0, so size first with JPEG is the default; any other
        // value selects PNG.
        if (getPrefGenerals(context).getInt("Setting_Quality", 0) == 0) {
            return Bitmap.CompressFormat.JPEG;
        }
        return Bitmap.CompressFormat.PNG;
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        // The stream is closed after decoding. decodeStream gives null for data it cannot read,
        // and a Uri that cannot be opened throws an IOException to the caller.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream);
        }
    }
}

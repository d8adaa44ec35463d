package kr.or.pridazo.resizepic4me.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * ##### 사진, 동영상을 처리하면 미디어 스캐닝을 해 줘야 갤러리에서 바로 확인된다.
 */
public class MediaScanner {
    private static final String TAG = "MediaScanner";

    MediaScannerConnection mMediaScannerConnection;
    MediaScannerConnection.MediaScannerConnectionClient mMediaScannerConnectionClient;
    Context mContext;

    /**
     * ##### Static Factory
     */
    public static MediaScanner newInstance(Context context) {
        return new MediaScanner(context);
    }

    /**
     * Also opens a connection at creation. connect() is asynchronous, and onMediaScannerConnected
     * fires later.
     */
    private MediaScanner(Context context) {
        mContext = context;

        mMediaScannerConnectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {

            @Override
            public void onMediaScannerConnected() {
                Log.w(TAG, "onMediaScannerConnected()");
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.w(TAG, "onScanCompleted()");

                /** 스캔이 끝나면 반드시 연결을 끊어 줘야 함 */
                if (mMediaScannerConnection.isConnected()) {
                    mMediaScannerConnection.disconnect();
                    Log.w(TAG, "disconnect");
                }
            }

        };

        mMediaScannerConnection = new MediaScannerConnection(mContext, mMediaScannerConnectionClient);
        mMediaScannerConnection.connect();
    }

    /**
     * ##### 미디어 스캐닝 처리 (1)
     *
     * @param filePath Image 파일명 Full-path
     */
    public void start(String filePath) {
        /** 스캐닝 처리 */
        String[] file = {filePath};

        /** 스캔 실행 */
        mMediaScannerConnection.scanFile(mContext, file, null, mMediaScannerConnectionClient);
    }

    /**
     * ##### 미디어 스캐닝 처리 (2)
     * @param _files ArrayList Type Image 파일명 Full-path
     */
    public void start(ArrayList<String> _files) {
        // Copies the list into the array that scanFile takes. An empty list gives zero paths to
        // scan.
        String[] file = new String[_files.size()];
        for (int i = 0; i < file.length; i++) {
            file[i] = _files.get(i);
        }

        /** 스캔 실행 */
        mMediaScannerConnection.scanFile(mContext, file, null, mMediaScannerConnectionClient);
    }
} // end class

/*
 * Shows the device's MediaStore images, minus the app's own save directory, in a checkable grid
 * and runs resize, share and delete actions on the checked items. Every onResume rebuilds
 * mArrayListModelPic and a new PicAdapter through getPicsAsyncTask. That task's onPostExecute then
 * calls checkIntent, so images shared into the activity get checked and the resize dialog opens.
 * The check state lives on each ModelPic, and getArrayListFilePathChecked turns it into the path
 * list handed to ResizeAsyncTask and DeleteAsyncTask. Both tasks drive a ProgressDialog through a
 * "max"/"progress" string protocol and stop when their flagCancel is set. Paths under
 * mExternalRootPath are deleted through DocumentFile, others directly; checkStorageAccessFramework
 * asks for a tree URI and onActivityResult stores it.
 */
package kr.or.pridazo.resizepic4me;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import kr.or.pridazo.resizepic4me.utils.MediaScanner;
import kr.or.pridazo.resizepic4me.utils.Storage;
import kr.or.pridazo.resizepic4me.utils.SystemUtils;
import kr.or.pridazo.resizepic4me.utils.UtilStatic;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * 주요 메소드
 * @see onCreate(Bundle savedInstanceState)
 * @see getPicsAsyncTask
 * @see kr.or.pridazo.resizepic4me.utils.UtilStatic.orderChangeLastModified(ArrayList<ModelPic> arrayList)
 * @see checkIntent()
 * @see showDialogToShare()
 * @see getArrayListFilePathChecked()
 * @see showDialogToDelete()
 * @see ResizeAsyncTask
 */
public class SelectPicsActivity extends AppCompatActivity {
    private static final String TAG = SelectPicsActivity.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult for the document-tree picker; onActivityResult
     * acts only on results that carry it together with RESULT_OK.
     */
    private static final int REQUEST_STORAGE_ACCESS_FRAMEWORK = 7001;

    Context mContext;
    Resources mResources;
    SharedPreferences mPref_Generals;
    /**
     * Created once in onCreate and used only by onActivityResult to persist the chosen tree URI
     * under the key that checkStorageAccessFramework reads.
     */
    SharedPreferences.Editor mEditor_Generals;

    RelativeLayout include_layout;
    TextView titlebar_tv_version_name;
    TextView titlebar_tv_title;

    GridView select_pics_gv;
    TextView select_pics_tv_select, select_pics_tv_total;
    Button select_pics_btn_resize, select_pics_btn_share, select_pics_btn_delete, select_pics_btn_view_resized;
    CheckBox select_pics_cb_select_all;

    /**
     * Rebuilt on every resume by getPicsAsyncTask and shared with PicAdapter. Each ModelPic's
     * checked flag is the only record of the selection, and DeleteAsyncTask removes entries from
     * this same list in place.
     */
    ArrayList<ModelPic> mArrayListModelPic;
    PicAdapter mAdapter;
    /**
     * mSaveDirectoryPath is both the resize output directory and the path fragment excluded from
     * the grid, so outputs never show as sources. mExternalRootPath stays null when Storage
     * returns no directory, and then every path counts as not on the SD card.
     */
    String mSaveDirectoryPath, mExternalRootPath = null;

    boolean isPaused = false;
    private static final int REQUEST_PERMISSION_EXTERNAL_STORAGE = 7000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pics);

        mContext = this;
        mResources = mContext.getResources();
        mPref_Generals = UtilStatic.getPrefGenerals(mContext);
        mEditor_Generals = mPref_Generals.edit();

        getSupportActionBar().hide();

        mSaveDirectoryPath = UtilStatic.getSaveDirectoryPath();
        // Runs before any resize can start, since ResizeAsyncTask opens a FileOutputStream
        // straight in mSaveDirectoryPath and creates no directories itself.
        UtilStatic.checkAndMakeSaveDirectory();

        File sdCardFile = Storage.getExternalFileDir(mContext);
        if (sdCardFile != null) {
            // Climbs four parent levels from the directory Storage returns and keeps that as the
            // storage root. isSdCard, DeleteAsyncTask and checkStorageAccessFramework all compare
            // paths against this string.
            mExternalRootPath = sdCardFile.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath();
        }

        include_layout = (RelativeLayout) findViewById(R.id.include_layout);
        titlebar_tv_version_name = (TextView) include_layout.findViewById(R.id.titlebar_tv_version_name);
        titlebar_tv_title = (TextView) findViewById(R.id.titlebar_tv_title);

        titlebar_tv_version_name.setText(mResources.getString(R.string.app_name) + " Ver " + UtilStatic.getVersionName(mContext));
        titlebar_tv_title.setText("Select/Resize/Share/Delete Pictures");

        select_pics_btn_resize = (Button) findViewById(R.id.select_pics_btn_resize);
        select_pics_btn_share = (Button) findViewById(R.id.select_pics_btn_share);
        select_pics_btn_delete = (Button) findViewById(R.id.select_pics_btn_delete);
        select_pics_btn_view_resized = (Button) findViewById(R.id.select_pics_btn_view_resized);
        select_pics_cb_select_all = (CheckBox) findViewById(R.id.select_pics_cb_select_all);
        select_pics_tv_select = (TextView) findViewById(R.id.select_pics_tv_select);
        select_pics_tv_total = (TextView) findViewById(R.id.select_pics_tv_total);

        // The listener runs after the click has already toggled the box, so the new state decides
        // the action: checked selects every item, unchecked clears them all.
        select_pics_cb_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (select_pics_cb_select_all.isChecked()) {
                    selectAllItems();
                } else {
                    selectNoneItems();
                }
            }
        });

        select_pics_gv = (GridView) findViewById(R.id.select_pics_gv);

        select_pics_btn_resize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogToResize();
            }
        });

        select_pics_btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogToShare();
            }
        });

        select_pics_btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogToDelete();
            }
        });

        select_pics_btn_view_resized.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityClass(mContext, ViewResizedPicsActivity.class);
            }
        });

        /* Add Admob Banner Ad */
        AdView adview_admob_select_pics = (AdView) findViewById(R.id.adview_admob_select_pics);
        UtilStatic.showAdmobBanner(mContext, adview_admob_select_pics);
    }

    /**
     * Marks every ModelPic checked and sets the adapter's count to the list size so the selection
     * label matches, then redraws. Needs mArrayListModelPic and mAdapter, which are set only once
     * getPicsAsyncTask has finished.
     */
    private void selectAllItems() {
        for (ModelPic modelPic : mArrayListModelPic) {
            modelPic.setChecked(true);
        }
        mAdapter.setmCheckedTotal(mArrayListModelPic.size());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every checked flag and zeroes the adapter count. The resize and delete tasks call it
     * afterwards, and its notifyDataSetChanged is also what makes the grid drop rows that
     * DeleteAsyncTask removed from the list.
     */
    private void selectNoneItems() {
        for (ModelPic modelPic : mArrayListModelPic) {
            modelPic.setChecked(false);
        }
        mAdapter.setmCheckedTotal(0);
        mAdapter.notifyDataSetChanged();
    }

    private void startActivityClass(Context c, Class cls) {
        Intent intent = new Intent();
        intent.setClass(c, cls);
        c.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Each resume reloads the whole image list. Returning from the tree picker, the
     * resized-pictures screen or a share target therefore rebuilds the grid and drops any
     * selection.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getPicsAsyncTask aTask = new getPicsAsyncTask();
                aTask.execute();
            }
        });
        thread.start();

    }

    /**
     * Check Intent delivered from startActivity(new Intent(Intent.ACTION_SEND))
     * */
    private void checkIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        Log.w(TAG, "type: " + type);

        // Shared images are handled only when the intent has a type and
        // checkStorageAccessFramework returns true. When it returns false the permission dialog is
        // showing instead, and handling waits for a later reload once a tree URI is stored. Once
        // handled, the intent is replaced so that later reloads do not select the images again.
        if (type != null && checkStorageAccessFramework()) {
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    handleSendImage(intent); // Handle single image being sent
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    handleSendMultipleImages(intent); // Handle multiple images being sent
                }
            }
            setIntent(new Intent());
        }

    }

    /**
     * Resolves the shared URI to a file path and checks the first grid item with exactly that
     * path, so the count is 0 or 1. The count replaces the adapter total; that holds because the
     * list was just rebuilt with nothing checked. The simulated resize click then opens the size
     * dialog, or shows the empty-selection toast when no path matched, e.g. for a file inside the
     * save directory, which the grid leaves out.
     */
    private void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {

            int selectTotal = 0;

            String imageRealPath = UtilStatic.getRealPathFromURI(mContext, imageUri);
            for (ModelPic modelPic : mArrayListModelPic) {
                if (modelPic.getPicPath().equals(imageRealPath)) {
                    modelPic.setChecked(true);
                    selectTotal++;
                    break;
                }
            }

            Log.w(TAG, "handleSendImage()");
            mAdapter.setmCheckedTotal(selectTotal);
            mAdapter.notifyDataSetChanged();
            select_pics_btn_resize.performClick();

        }
    }

    /**
     * Uses the same matching for each URI, and each URI checks at most one item. A URI listed
     * twice counts twice while marking the same item. With three URIs of which one resolves to no
     * listed path, the total becomes 2 and the resize dialog opens for those two.
     */
    private void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {

            int selectTotal = 0;

            for (Uri uri : imageUris) {
                String imageRealPath = UtilStatic.getRealPathFromURI(mContext, uri);
                for (ModelPic modelPic : mArrayListModelPic) {
                    if (modelPic.getPicPath().equals(imageRealPath)) {
                        modelPic.setChecked(true);
                        selectTotal++;
                        break;
                    }
                }
            }

            Log.w(TAG, "handleSendMultipleImages()");
            mAdapter.setmCheckedTotal(selectTotal);
            mAdapter.notifyDataSetChanged();
            select_pics_btn_resize.performClick();

        }
    }

    /**
     * Shares the checked files as content URIs from the app's FileProvider, with authority package
     * name plus ".fileprovider". A file whose URI cannot be built is logged and left out, so the
     * chooser can get fewer URIs than checkedTotal. The read-grant flag lets the receiving app
     * open them.
     */
    private void showDialogToShare() {
        final ArrayList<String> arrayListFilePathChecked = getArrayListFilePathChecked();
        int checkedTotal = arrayListFilePathChecked.size();

        if (checkedTotal < 1) {
            Toast.makeText(mContext, mResources.getString(R.string.toast_btn_share), Toast.LENGTH_SHORT).show();
        } else {

            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            // arrayListFilePathChecked 를 사용하지 않고 모델을 사용한다.
            for (ModelPic modelPic : mArrayListModelPic) {
                if (modelPic.isChecked()) {
                    try {
                        File file = new File(modelPic.getPicPath());
                        imageUris.add(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file));
                    } catch (Exception e) {
                        Log.e(TAG, "view_resized_pics_btn_share: " + e.toString());
                    }
                }
            }

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, mResources.getString(R.string.btn_share_dialog_title)));

        }
    }

    /**
     * Paths come out in list order, which is the order the resize and delete tasks process them.
     * An empty result is what all three action dialogs test before showing their toast instead.
     */
    private ArrayList<String> getArrayListFilePathChecked() {
        ArrayList<String> arrayListFilePathChecked = new ArrayList<>();
        for (ModelPic modelPic : mArrayListModelPic) {
            if (modelPic.isChecked()) {
                arrayListFilePathChecked.add(modelPic.getPicPath());
            }
        }
        return arrayListFilePathChecked;
    }

    /**
     * The path list is captured when the dialog opens, so the task deletes exactly what was
     * checked at that moment. The dialog message is the count followed directly by the resource
     * string.
     */
    private void showDialogToDelete() {
        final ArrayList<String> arrayListFilePathChecked = getArrayListFilePathChecked();
        final int checkedTotal = arrayListFilePathChecked.size();

        if (checkedTotal < 1) {
            Toast.makeText(mContext, mResources.getString(R.string.toast_btn_delete), Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            AlertDialog dialog = builder.setTitle(mResources.getString(R.string.btn_delete_dialog_title))
                    .setMessage(checkedTotal + mResources.getString(R.string.btn_delete_dialog_message))
                    .setPositiveButton(mResources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                DeleteAsyncTask deleteTask = new DeleteAsyncTask();
                                deleteTask.execute(arrayListFilePathChecked);
                            } catch (Exception e) {
                                Log.e(TAG, "showDialogToDelete:" + e.toString());
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(mResources.getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();

        }
    }

    /**
     * Offers five fixed widths plus a custom entry that is always last. An index below
     * items.length - 1 therefore maps straight into wArray.
     */
    private void showDialogToResize() {
        final ArrayList<String> arrayListFilePathChecked = getArrayListFilePathChecked();
        final int checkedTotal = arrayListFilePathChecked.size();

        if (checkedTotal < 1) {
            Toast.makeText(mContext, mResources.getString(R.string.toast_btn_resize), Toast.LENGTH_SHORT).show();
        } else {
            final int[] wArray = new int[]{320, 640, 800, 1024, 1280};
            final String[] items = new String[wArray.length + 1];

            for (int i = 0; i < items.length; i++) {
                // 사용자가 직접 입력한 가로/세로 픽셀값으로 줄이기 옵션을 마지막 배열에 추가함
                if (i != items.length - 1) {
                    items[i] = "\u25B7 " + wArray[i] + "(" + mResources.getString(R.string.custom_resolution_width) + ")x(" + mResources.getString(R.string.custom_resolution_height) + ")";
                } else {
                    items[i] = "\u25B7 " + mResources.getString(R.string.custom_resolution_title);
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            AlertDialog dialog = builder.setTitle(mResources.getString(R.string.change_resolution_title) + "(" + checkedTotal + " Items)")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // 미리 정의된 가로 픽셀값으로 줄이기 옵션을 선택한 경우
                                if (which != items.length - 1) {
                                    // A preset passes height 0, so the height follows the source's
                                    // aspect ratio; choosing 1024 for a 4000x3000 photo gives
                                    // 1024*3000/4000 = 768, i.e. 1024x768.
                                    ResizeAsyncTask asyncTask = new ResizeAsyncTask(wArray[which], 0);
                                    asyncTask.execute(arrayListFilePathChecked);
                                }
                                // 사용자가 직접 입력한 가로/세로 픽셀값으로 줄이기 옵션을 선택한 경우
                                else if (which == items.length - 1) {
                                    View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom_size, null);
                                    final EditText et_custom_size_width = (EditText) layout.findViewById(R.id.et_custom_size_width);
                                    final EditText et_custom_size_height = (EditText) layout.findViewById(R.id.et_custom_size_height);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    AlertDialog customSizeDialog = builder.setTitle(mResources.getString(R.string.custom_resolution_title)).setView(layout)
                                            .setPositiveButton(mResources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    String settedWidth = et_custom_size_width.getText().toString();
                                                    String settedHeight = et_custom_size_height.getText().toString();

                                                    // An empty field counts as 0, meaning that side is
                                                    // derived from the other; both at 0, or a value that
                                                    // is no int, is rejected with a toast.
                                                    int destWidth, destHeight;
                                                    try {
                                                        destWidth = (settedWidth != null && !settedWidth.trim().equals("")) ? Integer.parseInt(settedWidth.trim()) : 0;
                                                        destHeight = (settedHeight != null && !settedHeight.trim().equals("")) ? Integer.parseInt(settedHeight.trim()) : 0;
                                                    } catch (NumberFormatException e) {
                                                        destWidth = destHeight = 0;
                                                    }

                                                    // Only both sides zero is stopped here. A negative
                                                    // number passes, and ResizeAsyncTask then matches
                                                    // none of its branches and falls back to 800x600;
                                                    // width -5 with height blank becomes 800x600.
                                                    if (destWidth == 0 && destHeight == 0) {
                                                        Toast.makeText(mContext, "Please input decimal number.", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        ResizeAsyncTask asyncTask = new ResizeAsyncTask(destWidth, destHeight);
                                                        asyncTask.execute(arrayListFilePathChecked);
                                                    }

                                                }
                                            })
                                            .setNegativeButton(mResources.getString(R.string.no), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create();
                                    customSizeDialog.show();
                                }

                            } catch (Exception e) {
                                Log.e(TAG, "showDialog(): " + e.toString());
                            }
                        }
                    }).create();
            dialog.show();

        }
    }

    /**
     * Resizes each path in the given list into mSaveDirectoryPath on a background thread and
     * returns the absolute paths it wrote. A size of 0 means derive that side from the other by
     * aspect ratio; two positive sizes are used as given.
     */
    class ResizeAsyncTask extends AsyncTask<ArrayList<String>, String, ArrayList<String>> {
        ProgressDialog pd;
        int resizeWidth = 0;
        int resizeHeight = 0;

        /**
         * Set by the dialog's cancel button on the main thread and read by doInBackground before
         * each file. The file being written when it is set still finishes.
         */
        boolean flagCancel = false;
        int progress = 0;

        public ResizeAsyncTask(int resizeWidth, int resizeHeight) {
            this.resizeWidth = resizeWidth;
            this.resizeHeight = resizeHeight;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setTitle(mResources.getString(R.string.resize_asynctask_pd_title));
            pd.setMessage(mResources.getString(R.string.please_waiting));
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, mResources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    flagCancel = true;
                    dialog.dismiss();
                }
            });
            pd.show();

            // The framework's own title and message views are looked up by resource name after
            // show(), because the dialog builds its views only when shown. DeleteAsyncTask repeats
            // the same styling.
            TextView title = (TextView) pd.findViewById(mResources.getIdentifier("alertTitle", "id", "android"));
            TextView message = (TextView) pd.findViewById(mResources.getIdentifier("message", "id", "android"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            title.setTextColor(Color.BLUE);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            message.setLines(2);
            message.setEllipsize(TextUtils.TruncateAt.END);
            message.setTextColor(Color.BLACK);
        }

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... arrayLists) {

            // Progress max is the list size, but skipped files never advance the bar, so it can
            // stop short of max.
            ArrayList<String> transArrayList = arrayLists[0];

            // Change MaxProgress
            publishProgress("max", Integer.toString(transArrayList.size()));

            // Declared outside the loop so the finally block can close the last stream if compress
            // or close throws.
            BufferedOutputStream bos = null;
            ArrayList<String> arrayListResizedFilePath = new ArrayList<>();

            try {

                for (String filePath : transArrayList) {
                    if (flagCancel) {
                        break;
                    }

                    String fileName = FilenameUtils.getName(filePath);
                    String fileBaseName = FilenameUtils.getBaseName(filePath);
                    String fileExtension = FilenameUtils.getExtension(filePath);

                    // The whole file is decoded at full resolution before any scaling.
                    Bitmap bMap = BitmapFactory.decodeFile(filePath);

                    // decodeFile returns null for a file it cannot decode. That file is skipped,
                    // like an existing output, and the batch goes on.
                    if (bMap == null) {
                        continue;
                    }
                    int srcWidth = bMap.getWidth();
                    int srcHeight = bMap.getHeight();

                    // Fallback used when none of the branches below matches, which happens when a
                    // size is negative or both are zero.
                    int width = 800;
                    int height = 600;

                    // 사용자가 줄일 가로 픽셀 값만 입력한 경우 세로 픽셀 값을 비율로 계산해서 만들어 낸다.
                    if (resizeWidth > 0 && resizeHeight == 0) {
                        width = resizeWidth;
                        // Integer division truncates: width 1024 from a 3000x2000 source gives
                        // 1024*2000/3000 = 682.
                        height = resizeWidth * srcHeight / srcWidth;
                    }
                    // 사용자가 줄일 세로 픽셀 값만 입력한 경우 가로 픽셀 값을 비율로 계산해서 만들어 낸다.
                    else if (resizeWidth == 0 && resizeHeight > 0) {
                        // From a 3000x4000 source with height 800: 800*3000/4000 = 600, giving
                        // 600x800.
                        width = resizeHeight * srcWidth / srcHeight;
                        height = resizeHeight;
                    }
                    // 사용자가 줄일 가로/세로 픽셀 값을 모두 입력한 경우
                    else if (resizeWidth > 0 && resizeHeight > 0) {
                        width = resizeWidth;
                        height = resizeHeight;
                    }

                    // 환경 설정에서 입력된 서명 텍스트가 text 파라미터 값에 덧붙여짐.
                    String textSign = UtilStatic.getPrefGenerals(mContext).getString("Setting_Sign_Text", "");
                    // A stored sign gets one leading space so it reads as a separate word after
                    // the date text; an empty sign adds nothing.
                    textSign = (!textSign.equals("")) ? " " + textSign : "";

                    // The two single quotes in the pattern are SimpleDateFormat's escape for one
                    // literal apostrophe before the two-digit year.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd ''yy");
                    String text = "ResizePic4Me - " + sdf.format(new Date(System.currentTimeMillis()));

                    Bitmap resizedBitmap = UtilStatic.makeResizedBitmap(bMap, width, height, (text + textSign));

                    // Uses the returned bitmap's actual dimensions, so /x/photo.jpg resized to
                    // 1024x768 becomes photo-1024x768.jpg in the save directory. The extension is
                    // copied from the source name, while the encoding comes from
                    // UtilStatic.getCompressFormat.
                    String resizedFilePath = mSaveDirectoryPath + File.separator + fileBaseName + "-" + resizedBitmap.getWidth() + "x" + resizedBitmap.getHeight() + "." + fileExtension;
                    final File resizedFile = new File(resizedFilePath);

                    // An output with the same name is never overwritten. The toast is posted to
                    // the main thread, and the file is neither counted in progress nor added to
                    // the result list.
                    if (resizedFile.exists()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, mResources.getString(R.string.toast_btn_resize_exist) + "\n" + resizedFile.getName(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        bos = new BufferedOutputStream(new FileOutputStream(resizedFile));
                        resizedBitmap.compress(UtilStatic.getCompressFormat(mContext), 100, bos);
                        bos.close();

                        // progress counts written files only and is published with the source
                        // name, which onProgressUpdate shows as the dialog message.
                        progress++;
                        publishProgress("progress", Integer.toString(progress), fileName);

                        arrayListResizedFilePath.add(resizedFile.getAbsolutePath());
                    }

                }

            } catch (Exception e) {
                // Any exception ends the whole batch, but paths written before it stay in the
                // returned list and still reach onPostExecute.
                Log.e(TAG, "ResizeAsyncTask doInBackground: " + e.toString());
            } finally {
                if (bos != null) {
                    try {bos.close();} catch (IOException e) {e.printStackTrace();}
                }
            }

            return arrayListResizedFilePath;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Handles two message shapes: ("max", n) sets the bar length, and ("progress", n,
            // name) sets the position and shows the name.
            if (values[0].equals("progress")) {
                pd.setProgress(Integer.parseInt(values[1]));
                pd.setMessage(values[2]);
            } else if (values[0].equals("max")) {
                pd.setMax(Integer.parseInt(values[1]));
            }

        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            // The finally block opens ViewResizedPicsActivity even if dismissing, cache
            // invalidation or scanning throws.
            try {
                pd.dismiss();

                for (String filePath : strings) {
                    // 해당 Uri 의 Picasso 캐시를 무효화
                    Picasso.with(mContext).invalidate(Uri.fromFile(new File(filePath)));
                }
                // Hands only the newly written paths to MediaScanner, so files skipped as existing
                // are not rescanned.
                MediaScanner.newInstance(mContext).start(strings);

                selectNoneItems();
                select_pics_cb_select_all.setChecked(false);
            } finally {
                startActivityClass(mContext, ViewResizedPicsActivity.class);
            }
        }
    }

    /**
     * Deletes each given path, file or directory tree, on a background thread and removes matching
     * entries from mArrayListModelPic. Paths under mExternalRootPath go through a DocumentFile
     * from UtilStatic.getDocumentFile; others go through FileUtils.forceDelete. It returns its
     * input so every requested path is handed to the scanner.
     */
    class DeleteAsyncTask extends AsyncTask<ArrayList<String>, String, ArrayList<String>> {
        ProgressDialog pd;
        boolean flagCancel = false;
        int progress = 0;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setTitle(mResources.getString(R.string.delete_asynctask_pd_title));
            pd.setMessage(mResources.getString(R.string.please_waiting));
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, mResources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    flagCancel = true;
                    dialog.dismiss();
                }
            });
            pd.show();

            TextView title = (TextView) pd.findViewById(mResources.getIdentifier("alertTitle", "id", "android"));
            TextView message = (TextView) pd.findViewById(mResources.getIdentifier("message", "id", "android"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            title.setTextColor(Color.BLUE);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            message.setLines(2);
            message.setEllipsize(TextUtils.TruncateAt.END);
            message.setTextColor(Color.BLACK);

        }

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... params) {

            ArrayList<String> transArrayList = params[0];

            // Change MaxProgress
            publishProgress("max", Integer.toString(transArrayList.size()));

            try {

                for (String fPath : transArrayList) {

                    File file = new File(fPath);
                    // external / internal 저장 공간에 따라 삭제 방식을 나누고, 삭제 후 mArrayListModelPic 에서 지운다
                    if (mExternalRootPath != null && fPath.contains(mExternalRootPath)) {

                        if (file.isFile()) {
                            // The count is published before the cancel check. A cancelled file is
                            // therefore counted but not deleted, and the loop ends before its
                            // model entry is removed.
                            progress++;
                            publishProgress("progress", Integer.toString(progress), file.getName());
                            if (flagCancel) {
                                break;
                            }
                            DocumentFile documentFile = UtilStatic.getDocumentFile(mContext, file, file.isDirectory(), mExternalRootPath);
                            documentFile.delete();
                        } else if (file.isDirectory()) {
                            deleteExternalDirectory(file);
                        }

                    } else {

                        if (file.isFile()) {
                            progress++;
                            publishProgress("progress", Integer.toString(progress), file.getName());
                            if (flagCancel) {
                                break;
                            }
                            FileUtils.forceDelete(new File(fPath));
                        } else if (file.isDirectory()) {
                            deleteInternalDirectory(file);
                        }

                    }

                    // Runs after either branch, also for a path that is neither file nor
                    // directory, so entries for files that no longer exist also leave the grid.
                    deleteItemFromArrayList(mArrayListModelPic, file);
                }

            } catch(Exception e) {
                // An exception from one path, such as forceDelete failing, stops the remaining
                // paths; entries already removed stay removed.
                Log.e(TAG, "DeleteAsyncTask: " + e.toString());
            }

            return transArrayList;
        }

        /**
         * Deletes a tree depth first, children before the directory itself. A cancel breaks only
         * the loop at the current level, but every later file hits the same check, and each
         * finally skips its directory while flagCancel is set, so nothing more is deleted.
         */
        private void deleteInternalDirectory(File sourceDirFile) {
            try {
                // listFiles returns null for a directory it cannot read. The loop then throws, the
                // catch logs it, and the finally block still tries to delete the directory.
                File[] files = sourceDirFile.listFiles();
                for (File file : files) {

                    if (file.isFile()) {
                        try {
                            progress++;
                            publishProgress("progress", Integer.toString(progress), file.getName());

                            if (flagCancel) {
                                break;
                            }

                            // forceDelete throws on failure; the inner catch logs it and moves on,
                            // so one stuck file does not stop its siblings.
                            FileUtils.forceDelete(file);

                        } catch (Exception e) {
                            Log.e(TAG, "deleteInternalDirectory(): " + e.toString());
                        }
                    } else if (file.isDirectory()) {
                        deleteInternalDirectory(file);
                    }

                    // Removes the child's entry whether or not its deletion succeeded.
                    deleteItemFromArrayList(mArrayListModelPic, file);

                } // end of for
            } catch (Exception e) {
                Log.e(TAG, "deleteInternalDirectory(): " + e.toString());
            } finally {
                try {
                    if (!flagCancel) {
                        FileUtils.forceDelete(sourceDirFile);
                        deleteItemFromArrayList(mArrayListModelPic, sourceDirFile);

                    }
                } catch (Exception e) {
                    Log.e(TAG, "deleteInternalDirectory(): " + e.toString());
                }
            }
        }

        /**
         * Follows the same order, cancel and error handling as deleteInternalDirectory, but
         * deletes each file and finally the directory through a DocumentFile from
         * UtilStatic.getDocumentFile.
         */
        private void deleteExternalDirectory(File sourceDirFile) {
            try {
                File[] files = sourceDirFile.listFiles();
                for (File file : files) {

                    if (file.isFile()) {

                        try {
                            progress++;
                            publishProgress("progress", Integer.toString(progress), file.getName());

                            if (flagCancel) {
                                break;
                            }

                            DocumentFile documentFile = UtilStatic.getDocumentFile(mContext, file, file.isDirectory(), mExternalRootPath);
                            documentFile.delete();

                        } catch (Exception e) {
                            Log.e(TAG, "deleteExternalDirectory(): " + e.toString());
                        }
                    } else if (file.isDirectory()) {
                        deleteExternalDirectory(file);
                    }

                    deleteItemFromArrayList(mArrayListModelPic, file);
                } // end of for
            } catch (Exception e) {
                Log.e(TAG, "deleteExternalDirectory(): " + e.toString());
            } finally {
                try {
                    if (!flagCancel) {
                        DocumentFile documentFile = UtilStatic.getDocumentFile(mContext, sourceDirFile, sourceDirFile.isDirectory(), mExternalRootPath);
                        documentFile.delete();
                        deleteItemFromArrayList(mArrayListModelPic, sourceDirFile);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "deleteExternalDirectory(): " + e.toString());
                }
            }
        }

        /**
         * Removes every entry whose path equals the file's absolute path. Iterator.remove lets the
         * list shrink during the loop without a ConcurrentModificationException.
         */
        private void deleteItemFromArrayList(ArrayList<ModelPic> arrayList, File file) {
            for (Iterator<ModelPic> iterator = arrayList.iterator(); iterator.hasNext();) {
                ModelPic modelPic = iterator.next();
                if (modelPic.getPicPath().equals(file.getAbsolutePath())) {
                    iterator.remove();
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (values[0].equals("progress")) {
                pd.setProgress(Integer.parseInt(values[1]));
                pd.setMessage(values[2]);
            } else if (values[0].equals("max")) {
                pd.setMax(Integer.parseInt(values[1]));
            }

        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            // Runs after the deletions, so the total shown is the shrunken list size, and
            // selectNoneItems both clears the checks and refreshes the grid.
            pd.dismiss();

            // Change MediaStore.Database using Scanning all over modified paths
            MediaScanner.newInstance(mContext).start(strings);

            select_pics_tv_total.setText(mResources.getString(R.string.total) + mArrayListModelPic.size());
            selectNoneItems();
            select_pics_cb_select_all.setChecked(false);
        }
    }

    /**
     * @return boolean
     * true: 목표 파일 경로가 ExternalRootPath 를 포함 함(SDCard 임)
     * false: 목표 파일 경로가 ExternalRootPath 를 포함하지 않음(SDCard가 아님)
     * */
    private boolean isSdCard(String fPath) {
        // Uses contains, not a prefix test, so a path holding the root text anywhere counts; with
        // no root, every path gives false. getPicsAsyncTask stores the result as each ModelPic's
        // flag.
        boolean result = false;
        if (mExternalRootPath != null && fPath.contains(mExternalRootPath)) {
            result = true;
        }

        return result;
    }

    /**
     * Storage Access Framework(External Storage) 허용 여부 판단 후 Intent 처리
     * */
    private boolean checkStorageAccessFramework() {
        // Returns true when intent handling may go on: there is no external root, a tree URI is
        // already stored, or SystemUtils.isLollipop_Over() is false, in which case only a snackbar
        // is shown. Otherwise it shows a dialog whose positive button opens the system tree
        // picker, and it returns false at once without waiting for the user.
        boolean result = false;
        if (mExternalRootPath != null) {
            String treeUri = mPref_Generals.getString("External_Storage_Tree_Uri", null);

            Log.w(TAG, "treeUri: " + treeUri);

            if (SystemUtils.isLollipop_Over()) {
                if (treeUri == null) {
                    View innerView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_saf, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    AlertDialog dialog = builder.setTitle(mResources.getString(R.string.storage_access_framework_title))
                            .setPositiveButton(mResources.getString(R.string.storage_access_framework_positive_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    startActivityForResult(intent, REQUEST_STORAGE_ACCESS_FRAMEWORK);

                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(mResources.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setView(innerView).create();
                    dialog.show();
                } else {
                    result = true;
                }
            } else {
                Snackbar.make(titlebar_tv_title, mResources.getString(R.string.storage_access_framework_snackbar), Snackbar.LENGTH_LONG).show();
                result = true;
            }

        } else {
            result = true;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The URI is committed synchronously under the key checkStorageAccessFramework reads. The
        // persistable grant keeps access across restarts. The activity resumes after this
        // callback, so getPicsAsyncTask reloads and checkIntent then finds the stored URI.
        if (requestCode == REQUEST_STORAGE_ACCESS_FRAMEWORK && resultCode == RESULT_OK) {

            Uri treeUri = data.getData();

            mEditor_Generals.putString("External_Storage_Tree_Uri", treeUri.toString());
            mEditor_Generals.commit();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getContentResolver().takePersistableUriPermission(treeUri, (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            } else {
                grantUriPermission(getPackageName(), treeUri, (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            }

        }
    }

    /**
     * Builds the grid's model list from MediaStore's external image table on a background thread.
     * On completion it swaps in the new list and adapter and handles any pending shared images.
     */
    class getPicsAsyncTask extends AsyncTask<Void, Void, ArrayList<ModelPic>> {

        @Override
        protected ArrayList<ModelPic> doInBackground(Void... voids) {
            ArrayList<ModelPic> arrayListModelPic = new ArrayList<>();

            final String[] proj = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.HEIGHT,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.Media.DATE_MODIFIED};

            // Column indexes are looked up once, in the same order as proj, and reused for every
            // row.
            final int[] idx = new int[proj.length];

            ContentResolver resolver = mContext.getContentResolver();
            Cursor cursor = MediaStore.Images.Media.query(resolver,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    proj);

            if (cursor != null && cursor.moveToFirst()) {

                idx[0] = cursor.getColumnIndex(proj[0]);
                idx[1] = cursor.getColumnIndex(proj[1]);
                idx[2] = cursor.getColumnIndex(proj[2]);
                idx[3] = cursor.getColumnIndex(proj[3]);
                idx[4] = cursor.getColumnIndex(proj[4]);
                idx[5] = cursor.getColumnIndex(proj[5]);

                do {

                    // get file information form Android's MediaStore.Database (fast search, but, sometimes, some fileinformations return null)
                    String picPath = cursor.getString(idx[0]);
                    File file = new File(picPath);
                    // Rows whose file no longer exists, or whose path contains the save directory,
                    // are skipped.
                    if (file.exists() && !picPath.contains(mSaveDirectoryPath)) {
                        String picName = cursor.getString(idx[1]);

                        String picWidth, picHeight, picSize, picDateModified;
                        // MediaStore may leave width, height or size null. Width and height then
                        // come from UtilStatic.getPicWidthHeight on the file, and size from
                        // File.length.
                        picWidth = (cursor.getString(idx[2]) == null)? String.valueOf(UtilStatic.getPicWidthHeight(mContext, picPath)[0]) : cursor.getString(idx[2]);
                        picHeight = (cursor.getString(idx[3]) == null)? String.valueOf(UtilStatic.getPicWidthHeight(mContext, picPath)[1]) : cursor.getString(idx[3]);
                        picSize = (cursor.getString(idx[4]) == null)? String.valueOf(file.length()) : cursor.getString(idx[4]);
                        picDateModified = cursor.getString(idx[5]);

                        // DATE_MODIFIED is stored in seconds and scaled to milliseconds, e.g.
                        // 1500000000 becomes 1500000000000. Every item starts unchecked.
                        ModelPic modelPic = new ModelPic(picPath, picName,
                                Integer.parseInt(picWidth), Integer.parseInt(picHeight), Long.parseLong(picSize), (Long.parseLong(picDateModified) * 1000),
                                isSdCard(picPath), false);
                        arrayListModelPic.add(modelPic);
                    }

                } while (cursor.moveToNext());

            } // if(cursor != null...)
            // The cursor is closed whether or not it had any rows.
            if (cursor != null) {
                cursor.close();
            }

            return arrayListModelPic;
        }

        @Override
        protected void onPostExecute(ArrayList<ModelPic> arrayListModelPic) {
            // Runs on the main thread, so the list and adapter replaced here are what the click
            // handlers see next. The counters reset to zero to match the freshly unchecked items.
            super.onPostExecute(arrayListModelPic);

            select_pics_cb_select_all.setChecked(false);

            // The ordered list becomes the one shared with the new adapter; the previous list and
            // adapter are dropped.
            mArrayListModelPic = UtilStatic.orderChangeLastModified(arrayListModelPic);

            select_pics_tv_total.setText(mResources.getString(R.string.total) + mArrayListModelPic.size());
            select_pics_tv_select.setText(mResources.getString(R.string.select) + "0");

            Log.w(TAG, "Total: " + mArrayListModelPic.size());

            mAdapter = new PicAdapter(mContext, mArrayListModelPic);
            select_pics_gv.setAdapter(mAdapter);
            // The adapter reports its running selection count as a string, which only updates the
            // label.
            mAdapter.setOnCallBackListener(new PicAdapter.OnCallBackListener() {
                @Override
                public void onSelectTotal(String selectTotal) {
                    select_pics_tv_select.setText(mResources.getString(R.string.select) + selectTotal);
                }
            });

            // Must follow the list and adapter assignment, because the share handlers match
            // against mArrayListModelPic and call mAdapter.
            checkIntent();
        }
    }

    /**
     * AppInterstialAd startup
     * */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interstitial is started through UtilStatic after the superclass call, each time the
        // activity is destroyed.
        UtilStatic.startAdmobInterstialAd(mContext);
    }
}

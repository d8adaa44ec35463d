/*
 * Shows the files in the app's save directory as a grid of checkable pictures and lets the user
 * share or delete the checked ones. Each onResume reloads the list with getPicsAsyncTask, whose
 * onPostExecute sorts it, stores it in mArrayListModelPic, builds a new PicAdapter and wires the
 * "selected" counter. Select-all, share and delete all read mArrayListModelPic and mAdapter, so
 * they rely on that first load having finished. Deletion runs in DeleteAsyncTask, which removes
 * each deleted path from the shared list as it goes, then rescans the media store and clears the
 * selection.
 */
package kr.or.pridazo.resizepic4me;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kr.or.pridazo.resizepic4me.utils.MediaScanner;
import kr.or.pridazo.resizepic4me.utils.Storage;
import kr.or.pridazo.resizepic4me.utils.UtilStatic;

import org.apache.commons.io.FileUtils;

/**
 * View Resized Pictures
 */
public class ViewResizedPicsActivity extends AppCompatActivity {

    private static final String TAG = ViewResizedPicsActivity.class.getSimpleName();
    Context mContext;
    Resources mResources;
    SharedPreferences mPref_Generals;
    SharedPreferences.Editor mEditor_Generals;
    /**
     * Stays null when Storage finds no external card directory; DeleteAsyncTask then sends every
     * path through the plain-file branch.
     */
    String mExternalRootPath = null;
    String mSaveDirectoryPath;

    RelativeLayout include_layout;
    TextView titlebar_tv_version_name, titlebar_tv_title;
    Button view_resized_pics_btn_share, view_resized_pics_btn_delete;
    TextView view_resized_pics_tv_select, view_resized_pics_tv_total;
    CheckBox view_resized_pics_cb_select_all;
    GridView view_resized_pics_gv;

    ArrayList<ModelPic> mArrayListModelPic;
    PicAdapter mAdapter;
    boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_resized_pics);

        mContext = this;
        mResources = mContext.getResources();

        mPref_Generals = UtilStatic.getPrefGenerals(mContext);
        mEditor_Generals = mPref_Generals.edit();

        //hide ActionBar
        getSupportActionBar().hide();

        // The path is read and the folder is created here, before onResume's load lists the
        // folder.
        mSaveDirectoryPath = UtilStatic.getSaveDirectoryPath();
        UtilStatic.checkAndMakeSaveDirectory();

        // get external sdcard full-path ex) storage/ABCD WXYZ
        File sdCardFile = Storage.getExternalFileDir(mContext);
        if (sdCardFile != null) {
            // Strips the last four path segments, so a directory such as
            // /storage/CARD/Android/data/pkg/files becomes /storage/CARD; DeleteAsyncTask matches
            // selected paths against this prefix.
            mExternalRootPath = sdCardFile.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath();
        }

        include_layout = (RelativeLayout) findViewById(R.id.include_layout);
        titlebar_tv_version_name = (TextView) include_layout.findViewById(R.id.titlebar_tv_version_name);
        titlebar_tv_title = (TextView) findViewById(R.id.titlebar_tv_title);
        titlebar_tv_version_name.setText(mResources.getString(R.string.app_name) + " Ver " + UtilStatic.getVersionName(mContext));
        titlebar_tv_title.setText("View Resized Pictures");

        view_resized_pics_btn_share = (Button) findViewById(R.id.view_resized_pics_btn_share);
        view_resized_pics_btn_delete = (Button) findViewById(R.id.view_resized_pics_btn_delete);
        view_resized_pics_tv_select = (TextView) findViewById(R.id.view_resized_pics_tv_select);
        view_resized_pics_tv_total = (TextView) findViewById(R.id.view_resized_pics_tv_total);
        view_resized_pics_cb_select_all = (CheckBox) findViewById(R.id.view_resized_pics_cb_select_all);
        view_resized_pics_gv = (GridView) findViewById(R.id.view_resized_pics_gv);

        //btn_share_picture
        view_resized_pics_btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogToShare();
            }
        });

        //btn_delete_picture
        view_resized_pics_btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogToDelete();
            }
        });

        //cb_select_all
        view_resized_pics_cb_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the box has already toggled, so its new state decides
                // whether every item is checked or cleared.
                if (view_resized_pics_cb_select_all.isChecked()) {
                    // select all items
                    selectAllItems();
                } else {
                    selectNoneItems();
                }
            }
        });

        AdView adview_admob_view_resized_pics = (AdView) findViewById(R.id.adview_admob_view_resized_pics);
        UtilStatic.showAdmobBanner(mContext, adview_admob_view_resized_pics);

    }//END_onCreate

    /**
     * Marks every model checked, then sets the adapter's count to the list size so the "selected"
     * figure matches without recounting; notifyDataSetChanged redraws the grid.
     */
    private void selectAllItems() {
        for (ModelPic model : mArrayListModelPic) {
            model.setChecked(true);
        }
        // The count is set directly, not recounted, so it must equal the number of checked models
        // or later counter updates will be off.
        mAdapter.setmCheckedTotal(mArrayListModelPic.size());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every check and sets the adapter's count to zero; onPostExecute of DeleteAsyncTask
     * also calls this to reset the view after a delete.
     */
    private void selectNoneItems() {
        for (ModelPic model : mArrayListModelPic) {
            model.setChecked(false);
        }
        mAdapter.setmCheckedTotal(0);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();

        isPaused = true;
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so files added or removed elsewhere show up;
        // each run replaces the list and adapter.
        super.onResume();

        //get all files in a background thread
        Thread thread =new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh task is needed each time because an AsyncTask instance can be executed
                // only once.
                getPicsAsyncTask aTask = new getPicsAsyncTask(new File(mSaveDirectoryPath));
                aTask.execute();
            }
        });
        thread.start();
    }//END_onResume

    /**
     * Collects the paths of checked models in list order; with nothing checked it returns an empty
     * list, which both dialogs treat as "nothing to do".
     */
    private ArrayList<String> getArrayListFilePathChecked() {
        ArrayList<String> arrayListFilePathChecked = new ArrayList<>();
        for (ModelPic model : mArrayListModelPic) {
            if (model.isChecked()) {
                arrayListFilePathChecked.add(model.getPicPath());
            }
        }

        return arrayListFilePathChecked;
    }

    private void showDialogToShare() {

        // fill only selected items from mArrayListModelPic
        ArrayList<String> arrayListFilePathChecked = getArrayListFilePathChecked();
        int checkedTotal =  arrayListFilePathChecked.size();

        // With no checked items only a toast is shown and no share intent is sent.
        if (checkedTotal < 1) {
            Toast.makeText(mContext, mResources.getString(R.string.toast_btn_share), Toast.LENGTH_SHORT).show();
        } else {

            ArrayList<Uri> imageUris = new ArrayList<>();
            for (String filePath : arrayListFilePathChecked) {
                try {
                    File file = new File(filePath);
                    // Each path is turned into a content URI through the app's FileProvider, whose
                    // authority is the package name plus ".fileprovider"; a file the provider
                    // cannot map throws, is logged and skipped, so fewer items than were checked
                    // may be shared.
                    imageUris.add(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file));
                } catch(Exception e) {
                    Log.e(TAG, "view_resized_pics_btn_share: " + e.toString());
                }
            }

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            // The read-URI grant lets the receiving app open the content URIs without file
            // permissions of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // SEND_MULTIPLE with the EXTRA_STREAM list carries all URIs at once, and the chooser
            // lets the user pick the target app.
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, mResources.getString(R.string.btn_share_dialog_title)));
        }
    }

    private void showDialogToDelete() {

        // fill only selected items from mArrayListModelPic
        final ArrayList<String> arrayListFilePathChecked = getArrayListFilePathChecked();
        // The path list is final so the Yes listener can capture it; the paths deleted are the
        // ones checked when the dialog opened.
        int checkedTotal =  arrayListFilePathChecked.size();

        if (checkedTotal < 1) {
            Toast.makeText(mContext, mResources.getString(R.string.toast_btn_delete), Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            AlertDialog dialog = builder.setTitle(mResources.getString(R.string.btn_delete_dialog_title))
                    .setMessage(checkedTotal + mResources.getString(R.string.btn_delete_dialog_message))
                    .setPositiveButton(mResources.getString(R.string.yes)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // delete file with each path in list asynchronously
                                    DeleteAsyncTask deleteAsyncTask = new DeleteAsyncTask();
                                    // The task receives the captured list; DeleteAsyncTask reads
                                    // params[0] as that list.
                                    deleteAsyncTask.execute(arrayListFilePathChecked);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // enable admob interstial ad
        UtilStatic.startAdmobInterstialAd(mContext);
    }

    /**
     * Lists the save folder off the main thread and hands the built models to the UI in
     * onPostExecute.
     */
    class getPicsAsyncTask extends AsyncTask<Void, Void, ArrayList<ModelPic>> {

        File mParentFolder;

        public getPicsAsyncTask(File parentFolder) {
            super();

            this.mParentFolder = parentFolder;
        }

        /**
         * Builds one model per regular file directly inside the folder; subfolders are skipped,
         * not searched. Width and height come from UtilStatic for each file's absolute path, and
         * both trailing flags start false, so every item loads unchecked.
         */
        protected ArrayList<ModelPic> doInBackground(Void... params) {

            ArrayList<ModelPic> arrayListModelPic = new ArrayList<>();

            File[] files = mParentFolder.listFiles();
            // listFiles gives null when the folder is missing or cannot be read; the list is then empty.
            for (File file : (files != null) ? files : new File[0]) {

                //skip directories
                if (file.isDirectory()) {
                    continue;
                } else {
                    int[] arr_width_height = UtilStatic.getPicWidthHeight(mContext, file.getAbsolutePath());
                    ModelPic model = new ModelPic(file.getAbsolutePath(),
                                                  file.getName(),
                                                  arr_width_height[0],
                                                  arr_width_height[1],
                            file.length(),
                                                  file.lastModified(),
                            false,
                            false);
                    arrayListModelPic.add(model);
                }
            }
            return arrayListModelPic;
        }

        @Override
        protected void onPostExecute(ArrayList<ModelPic> arrayListModelPic) {
            super.onPostExecute(arrayListModelPic);

            view_resized_pics_cb_select_all.setChecked(false);

            //order newest arrayListModelPic by last modified date
            mArrayListModelPic = UtilStatic.orderChangeLastModified(arrayListModelPic);
            // The total label shows the resource prefix followed by the count, e.g. "Total: " and
            // 12 for twelve files, if that is the resource text.
            view_resized_pics_tv_total.setText(mResources.getString(R.string.total) + mArrayListModelPic.size());
            view_resized_pics_tv_select.setText(mResources.getString(R.string.select) + 0);

            Log.w(TAG, "Total: " + mArrayListModelPic.size());

            // A new adapter is created on every load, and mAdapter is replaced so the select
            // helpers work on the current list.
            mAdapter = new PicAdapter(mContext, mArrayListModelPic);
            view_resized_pics_gv.setAdapter(mAdapter);

            // The adapter reports its selected total as a string, which is appended to the
            // "select" prefix.
            mAdapter.setOnCallBackListener(new PicAdapter.OnCallBackListener() {
                @Override
                public void onSelectTotal(String selectTotal) {
                    view_resized_pics_tv_select.setText(mResources.getString(R.string.select) + selectTotal);
                }
            });

        }
    }//END class getPicsAsyncTask

    /**
     * Deletes the given paths on a worker thread while a horizontal progress dialog shows the
     * current file name; its max is the number of selected paths and progress counts each file
     * reached.
     */
    class DeleteAsyncTask extends AsyncTask<ArrayList<String>, String, ArrayList<String>> {

        ProgressDialog pd;
        /**
         * Set on the main thread by the dialog's Cancel button and checked by the worker before
         * each file, so cancelling stops at the next file, not in the middle of one.
         */
        boolean flagCancel = false;
        /**
         * Shared by doInBackground and both directory helpers, so files inside selected folders
         * add to the same count.
         */
        int progress = 0;

        @Override
        protected void onPreExecute() {

            pd = new ProgressDialog(mContext);
            // Back and outside taps cannot close the dialog; only the Cancel button, which also
            // sets flagCancel, can.
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setTitle(mResources.getString(R.string.delete_asynctask_pd_title));
            pd.setMessage(mResources.getString(R.string.please_waiting));

            pd.setButton(ProgressDialog.BUTTON_NEGATIVE, mResources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    flagCancel = true;
                    dialog.dismiss();

                }
            });
            pd.show();

            // The platform's title and message views are found by their resource names and
            // restyled; this follows show() so the dialog's content views exist.
            TextView title = (TextView) pd.findViewById(mResources.getIdentifier("alertTitle", "id", "android"));
            TextView message = (TextView) pd.findViewById(mResources.getIdentifier("message", "id", "android"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setTextColor(Color.BLUE);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Two lines with an end ellipsis keep long file names from resizing the dialog.
            message.setLines(2); //show only 2 lines max...
            message.setEllipsize(TextUtils.TruncateAt.END); //end with "..."
            message.setTextColor(Color.BLACK);
        }

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... params) {
            ArrayList<String> transArrayList = params[0];
            // Sends the "max" tag first so the bar's range is set before any "progress" update.
            publishProgress("max", Integer.toString(transArrayList.size()));

            try {
                for (String fPath : transArrayList) {
                    File file = new File(fPath);
                    // Paths containing the card root go through a DocumentFile from UtilStatic;
                    // all others, and every path when the root is null, use FileUtils.
                    if (mExternalRootPath != null && fPath.contains(mExternalRootPath)) {
                        if (file.isFile()) {
                            // Progress is published before the cancel check, so on cancel the
                            // dialog shows the file that was left in place, and the loop ends
                            // before deleting it.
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
                    } else { // not on the external sdcard, or no external sdcard found
                        if (file.isFile()) {
                            progress++;
                            publishProgress("progress", Integer.toString(progress), file.getName());
                            if (flagCancel) {
                                break;
                            }
                            // forceDelete throws an IOException when deletion fails instead of
                            // returning false, which jumps to the outer catch and ends the loop
                            // for all remaining paths.
                            FileUtils.forceDelete(new File(fPath)); // DO NOT USE (new File(fPath)).delete();
                        } else if (file.isDirectory()) {
                            deleteInternalDirectory(file);
                        }
                    }

                    // after delete() operation
                    deleteItemFromArrayList(mArrayListModelPic, file);
                }// END enhanced for()

            } catch (Exception e) {
                // Any exception stops work on the rest of the selected paths; those already
                // deleted stay removed from the list.
                Log.e(TAG, "DeleteAsyncTask: " + e.toString());
            }

            // The full selected list is returned whatever happened, for the media rescan in
            // onPostExecute.
            return transArrayList;
        }

        /**
         * Removes every model whose path equals the file's absolute path, duplicates included; a
         * path with no match leaves the list unchanged.
         */
        private void deleteItemFromArrayList(ArrayList<ModelPic> arrayList, File file) {
            Iterator<ModelPic> iterator = arrayList.iterator();
            while (iterator.hasNext()) {
                ModelPic model = iterator.next();
                if (model.getPicPath().equals(file.getAbsolutePath())) {
                    // to avoid ConcurrentModificationException
                    iterator.remove();
                }
            }
        }

        /**
         * Deletes a folder depth first: files through FileUtils, subfolders by recursion, then the
         * folder itself in finally. A failed file is logged and the loop moves on; a null listing
         * throws into the outer catch, and finally still tries to delete the folder.
         */
        private void deleteInternalDirectory(File sourceDirFile) {
            try {
                File[] arr = sourceDirFile.listFiles();
                for (File file : arr) {
                    if (file.isFile()) {
                        try {
                            progress++;
                            publishProgress("progress", Integer.toString(progress), file.getName());
                            if (flagCancel) {
                                // This break leaves the for loop, not only the inner try, and the
                                // finally block then skips deleting the folder because flagCancel
                                // is set.
                                break;
                            }
                            FileUtils.forceDelete(file);
                        } catch (Exception e) {
                            Log.e(TAG, "deleteInternalDirectory(): " + e.toString());
                        }
                    } else if (file.isDirectory()) {
                        deleteInternalDirectory(file);
                    }

                    deleteItemFromArrayList(mArrayListModelPic, file);
                }

            } catch (Exception e) {
                Log.e(TAG, "deleteInternalDirectory(): " + e.toString());
            } finally {
                try {
                    if (!flagCancel) {
                        // forceDelete removes a folder together with anything still inside it,
                        // such as files whose own deletion failed.
                        FileUtils.forceDelete(sourceDirFile);

                        deleteItemFromArrayList(mArrayListModelPic, sourceDirFile);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "deleteInternalDirectory(): " + e.toString());
                }
            }
        }

        /**
         * Same walk as deleteInternalDirectory, but each file and the folder itself are deleted
         * through the DocumentFile from UtilStatic.
         */
        private void deleteExternalDirectory(File sourceDirFile) {
            try {
                File[] arr = sourceDirFile.listFiles();
                for (File file : arr) {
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
                }

            } catch (Exception e) {
                Log.e(TAG, "deleteExternalDirectory(): " + e.toString());
            } finally {
                try {
                    if (!flagCancel) {
                        // The folder is passed with its directory flag, read here while it still
                        // exists, so UtilStatic looks it up as a directory.
                        DocumentFile documentFile = UtilStatic.getDocumentFile(mContext, sourceDirFile, sourceDirFile.isDirectory(), mExternalRootPath);
                        documentFile.delete();

                        deleteItemFromArrayList(mArrayListModelPic, sourceDirFile);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "deleteExternalDirectory(): " + e.toString());
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // The first value is a tag: "progress" carries the count and a file name, while "max"
            // carries only the total.
            if (values[0].equals("progress")) {
                pd.setProgress(Integer.parseInt(values[1]));
                pd.setMessage(values[2]);
            } else if (values[0].equals("max")) {
                pd.setMax(Integer.parseInt(values[1]));
            }

        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {

            // The dialog is dismissed before the rescan and the label updates so the grid is
            // visible again.
            pd.dismiss();

            //delete the path in the Gallery, that you just deleted
            // All selected paths are rescanned, including any left on disk after a cancel or an
            // exception, so the gallery matches what is really there.
            MediaScanner.newInstance(mContext).start(strings);

            // refresh current file list
            view_resized_pics_tv_total.setText(mResources.getString(R.string.total) + mArrayListModelPic.size());
            // The adapter was built from the same list object that the task pruned, so this reset
            // and redraw show the grid without the deleted entries.
            selectNoneItems();
            // The select-all box is cleared to match the empty selection.
            view_resized_pics_cb_select_all.setChecked(false);
        }

    }//END_class DeleteAsyncTask


}//END_ViewResizedPicsActivity

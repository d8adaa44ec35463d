/*
 * Runs the main screen. It loads stored settings into checkboxes and radio buttons and writes each
 * change straight back to the general preferences. It sends each button to its action. The three
 * picture actions are gated twice: first the storage permission, then a stored SAF tree URI. The
 * permission dialog opens when the stored version code is lower than the installed one, and on
 * demand. Permission results return through onRequestPermissionsResult, and camera and
 * folder-picker results return through onActivityResult.
 */
package kr.or.pridazo.resizepic4me;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import kr.or.pridazo.resizepic4me.utils.PermissionUtil;
import kr.or.pridazo.resizepic4me.utils.Storage;
import kr.or.pridazo.resizepic4me.utils.SystemUtils;
import kr.or.pridazo.resizepic4me.utils.UtilStatic;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /** CONSTANTS */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Each request code is distinct so the result callbacks can tell the requests apart;
     * onActivityResult reads only REQUEST_CODE_CAMERA and REQUEST_STORAGE_ACCESS_FRAMEWORK.
     */
    private static final int REQUEST_CODE_CAMERA = 7002;
    private static final int REQUEST_PERMISSION_STORAGE = 7003;
    private static final int REQUEST_PERMISSION_CAMERA = 7004;
    private static final int REQUEST_STORAGE_ACCESS_FRAMEWORK = 7005;

    Context mContext;
    Activity mActivity;
    Resources mResources;
    SharedPreferences mPref_Generals;
    SharedPreferences.Editor mEditor_Generals;

    TextView titlebar_tv_version_name, titlebar_tv_title;
    RelativeLayout include_layout;
    CheckBox main_cb_view_full_size_of_pics;
    CheckBox main_cb_start_camera;
    RadioGroup main_rg;
    RadioButton main_rb_size, main_rb_quality;
    Button main_btn_set_sign_text;
    Button main_btn_select_pics;
    Button main_btn_view_resized_pics;
    Button main_btn_take_pics;
    Button main_btn_link_ontimealarm;
    Button main_btn_link_folderplayer4me;
    Button main_btn_link_recorder4me;
    Button main_btn_link_uninstaller4me;
    Button main_btn_link_resizepic4me;
    Button main_btn_permission;

    String mSaveDirectoryPath;

    private int mVersionCode;
    private int mVersionCodeNew;
    /**
     * Stays null when Storage.getExternalFileDir returns null; checkStorageAccessFramework then
     * skips the SAF step entirely.
     */
    String mExternalRootPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        mActivity = this;
        mResources = mContext.getResources();
        mPref_Generals = UtilStatic.getPrefGenerals(mContext);
        // One editor is shared by all the listeners below; each write is committed at once, so
        // settings survive even if the activity is killed.
        mEditor_Generals = mPref_Generals.edit();
        mSaveDirectoryPath = UtilStatic.getSaveDirectoryPath();
        File sdCardFile = Storage.getExternalFileDir(mContext);
        if (sdCardFile != null) {
            // Walks four directories up from the returned folder; e.g.
            // /storage/X/Android/data/pkg/files gives /storage/X.
            mExternalRootPath = sdCardFile.getParentFile().getParentFile().getParentFile().getParentFile()
                    .getAbsolutePath();
        }


        getSupportActionBar().setSubtitle(mResources.getString(R.string.main_sub_title));

        /** View 생성 및 설정 */
        include_layout = (RelativeLayout) findViewById(R.id.include_layout);
        titlebar_tv_version_name = (TextView) include_layout.findViewById(R.id.titlebar_tv_version_name);
        titlebar_tv_title = (TextView) findViewById(R.id.titlebar_tv_title);
        titlebar_tv_version_name.setText(mResources.getString(R.string.app_name)
                + " Ver " + UtilStatic.getVersionName(mContext));
        titlebar_tv_title.setText("Created By Sample Author");
        main_cb_start_camera = (CheckBox) findViewById(R.id.main_cb_start_camera);

        /** 전원 켤 때 카메라 시작하기 저장값 불러오기 */
        boolean isStartCamera = mPref_Generals.getBoolean("Setting_Start_Camera", false);
        // The box is checked before its listener is attached, so restoring the saved value doesn't
        // write it back.
        main_cb_start_camera.setChecked(isStartCamera);
        main_cb_start_camera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mEditor_Generals.putBoolean("Setting_Start_Camera", b);
                mEditor_Generals.commit();
            }
        });

        /** 목록에서 사진보기 시 최적화하기 */
        main_cb_view_full_size_of_pics = (CheckBox) findViewById(R.id.main_cb_view_full_size_of_pics);

        /** 목록에서 사진보기 시 최적화하기 저장값 불러오기 */
        boolean isViewFullSizeOfPics = mPref_Generals.getBoolean("Setting_View_Full_Size_Of_Pictures", false);
        main_cb_view_full_size_of_pics.setChecked(isViewFullSizeOfPics);
        main_cb_view_full_size_of_pics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mEditor_Generals.putBoolean("Setting_View_Full_Size_Of_Pictures", b);
                mEditor_Generals.commit();
            }
        });

        main_rg = (RadioGroup) findViewById(R.id.main_rg);
        main_rb_size = (RadioButton) findViewById(R.id.main_rb_size);
        main_rb_quality = (RadioButton) findViewById(R.id.main_rb_quality);

        /** 크기, 품질 설정값 불러오기 */
        int setting_quality = mPref_Generals.getInt("Setting_Quality", 0);

        // 0 selects size; any other stored value selects quality, and the buttons only ever write
        // 0 or 1.
        if (setting_quality == 0) {
            main_rb_size.setChecked(true);
        } else {
            main_rb_quality.setChecked(true);
        }

        // Click listeners, not a RadioGroup change listener, so the setChecked calls above don't
        // trigger a write.
        main_rb_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor_Generals.putInt("Setting_Quality", 0);
                mEditor_Generals.commit();
            }
        });

        main_rb_quality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor_Generals.putInt("Setting_Quality", 1);
                mEditor_Generals.commit();
            }
        });

        main_btn_set_sign_text = (Button) findViewById(R.id.main_btn_set_sign_text);
        main_btn_select_pics = (Button) findViewById(R.id.main_btn_select_pics);
        main_btn_view_resized_pics = (Button) findViewById(R.id.main_btn_view_resized_pics);
        main_btn_take_pics = (Button) findViewById(R.id.main_btn_take_pics);
        main_btn_link_ontimealarm = (Button) findViewById(R.id.main_btn_link_ontimealarm);
        main_btn_link_folderplayer4me = (Button) findViewById(R.id.main_btn_link_folderplayer4me);
        main_btn_link_recorder4me = (Button) findViewById(R.id.main_btn_link_recorder4me);
        main_btn_link_uninstaller4me = (Button) findViewById(R.id.main_btn_link_uninstaller4me);
        main_btn_link_resizepic4me = (Button) findViewById(R.id.main_btn_link_resizepic4me);
        main_btn_permission = (Button) findViewById(R.id.main_btn_permission);

        main_btn_set_sign_text.setOnClickListener(this);
        main_btn_select_pics.setOnClickListener(this);
        main_btn_view_resized_pics.setOnClickListener(this);
        main_btn_take_pics.setOnClickListener(this);
        main_btn_link_ontimealarm.setOnClickListener(this);
        main_btn_link_folderplayer4me.setOnClickListener(this);
        main_btn_link_recorder4me.setOnClickListener(this);
        main_btn_link_uninstaller4me.setOnClickListener(this);
        main_btn_link_resizepic4me.setOnClickListener(this);
        main_btn_permission.setOnClickListener(this);

        /** 업데이트 확인 하기 */
        mVersionCode = mPref_Generals.getInt("versionCode", 0);
        mVersionCodeNew = UtilStatic.getVersionCode(mContext);

        // The stored code defaults to 0, so the dialog shows on a fresh install and again after
        // each upgrade to a higher version code.
        if (mVersionCodeNew > mVersionCode) {
            // 팝업 창 띄우기
            showPermissionDialog();
            // 업데이트 코드 갱신하기
            mEditor_Generals.putInt("versionCode", mVersionCodeNew);
            // Stored only after the dialog is shown, so a later launch with the same version skips
            // it.
            mEditor_Generals.apply();
        }

        /** 전원 켤 때 카메라 시작하기 설정이 참이면 즉시 열기 */
        if (isStartCamera) {
            // Goes through onClick, so the same permission and SAF gates apply; if storage isn't
            // granted, the permission dialog opens instead of the camera.
            main_btn_take_pics.performClick();
        }

    }

    /**
     * 퍼미션 다이얼로그 보여주기
     */
    private void showPermissionDialog() {
        // 커스텀 다이얼로그를 생성한다. 사용자가 만든 클래스이다.
        DialogPermission dialog = new DialogPermission(mContext, MainActivity.this);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The three picture buttons follow one pattern: storage permission check, then the SAF
        // check, then the action. A missing permission shows the permission dialog, and a false
        // SAF check does nothing more this time.
        switch (view.getId()) {
            case R.id.main_btn_set_sign_text:
                showDialogToSetSignText(mContext);
                break;
            case R.id.main_btn_select_pics:
                if (PermissionUtil.isPermissionStorageGranted(MainActivity.this)) {
                    if (checkStorageAccessFramework()) {
                        startActivityClass(mContext, SelectPicsActivity.class);
                    }
                } else {
                    showPermissionDialog();
                }
                break;
            case R.id.main_btn_view_resized_pics:
                if (PermissionUtil.isPermissionStorageGranted(MainActivity.this)) {
                    if (checkStorageAccessFramework()) {
                        startActivityClass(mContext, ViewResizedPicsActivity.class);
                    }
                } else {
                    showPermissionDialog();
                }
                break;
            case R.id.main_btn_take_pics:
                if (PermissionUtil.isPermissionStorageGranted(MainActivity.this)) {
                    if (checkStorageAccessFramework()) {
                        showCamera();
                    }
                } else {
                    showPermissionDialog();
                }
                break;
            case R.id.main_btn_link_ontimealarm:
                goLink(mContext, "http://play.google.com/store/apps/details?id=kr.or.pridazo.ontimealarm");
                break;
            case R.id.main_btn_link_folderplayer4me:
                goLink(mContext, "http://play.google.com/store/apps/details?id=kr.or.pridazo.folderplayer4me");
                break;
            case R.id.main_btn_permission:
                showPermissionDialog();
                break;
            case R.id.main_btn_link_recorder4me:
                goLink(mContext, "http://play.google.com/store/apps/details?id=kr.or.pridazo.recorder4me");
                break;
            case R.id.main_btn_link_uninstaller4me:
                goLink(mContext, "http://play.google.com/store/apps/details?id=kr.or.pridazo.uninstaller4me");
                break;
            case R.id.main_btn_link_resizepic4me:
                goLink(mContext, "http://play.google.com/store/apps/details?id=kr.or.pridazo.resizepic4me");
                break;
            default:

                break;
        }
    }

    /**
     * 서명 문구를 입력 받는 다이얼로그를
     * 세팅 후 보여주는 메서드
     * @param context the target to set up
     */
    private void showDialogToSetSignText(Context context) {

        // Empty string when no sign text has been saved, so the field starts blank.
        String signText = mPref_Generals.getString("Setting_Sign_Text", "");

        LayoutInflater dialogInflater = LayoutInflater.from(context);
        final View viewLayout = dialogInflater.inflate(R.layout.dialog_sign_text, null);

        final EditText et_sign_text = (EditText) viewLayout.findViewById(R.id.et_sign_text);
        et_sign_text.setText(signText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder
                .setTitle(mResources.getString(R.string.main_btn_set_sign_text))
                .setView(viewLayout)
                .setPositiveButton(mResources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Saves the text as typed, including an empty string, replacing any
                        // earlier value.
                        mEditor_Generals.putString("Setting_Sign_Text", et_sign_text.getText().toString());
                        mEditor_Generals.commit();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(mResources.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * 인자값으로 받는 컨텍스트에서
     * 클래스를 시작하는 메서드
     * @param context the target
     * @param cls the destination
     */
    private void startActivityClass(Context context, Class cls) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        // Started from this activity whatever context is passed; context only names the package
        // for the target class.
        startActivity(intent);
    }

    /**
     * 주어진 링크를 여는 메서드
     */
    private void goLink(Context context, String thisLink) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(thisLink));
        // Implicit VIEW intent; the system picks the app that handles the URI.
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_main_blog) {
            // The item is still passed on to the superclass after the link opens.
            goLink(MainActivity.this, "http://author-blog.example");
        }

        return super.onOptionsItemSelected(item);
    }

    private void showCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // The result comes back to onActivityResult under REQUEST_CODE_CAMERA.
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Only on API 23 and up, and only when read or write storage is missing: it shows an
     * indefinite snackbar with a close action and then asks for both permissions under
     * REQUEST_PERMISSION_STORAGE.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // ActivityCompat.shouldShowRequestPermissionRationale 메서드는
                // 사용자가 이전에 permission 요청 시 거부한 적이 있으면 true
                // 사용자가 이전에 다시 묻지 않기에 체크를 했다면 false
                // 거부한 적이 없다면 false
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                }


                Snackbar snackbar = Snackbar.make(titlebar_tv_title, mResources.getString(R.string.snackbar_storage_permission), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(mResources.getString(R.string.close), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_STORAGE);

                // requestPermission 메서드는 사용자가 permission의 허용 여부를 선택하는 다이얼로그를 화면에 나타나게 함

            }
        }
    }

    /**
     * Returns true only when the camera permission is already held or the OS is below API 23.
     * False means a request was just sent and its answer arrives later through
     * onRequestPermissionsResult.
     */
    private boolean requestCameraPermission() {
        boolean requestCameraPermissionSuccess = false;
        // 6.0 이상 버전 카메라 퍼미션 체크하기
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // ActivityCompat.shouldShowRequestPermissionRationale 메서드는
                // 사용자가 이전에 permission 요청 시 거부한 적이 있으면 true
                // 사용자가 이전에 다시 묻지 않기에 체크를 했다면 false
                // 거부한 적이 없다면 false
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.CAMERA)) {
                    // The explanation snackbar appears only after an earlier denial without "don't
                    // ask again"; the request below is sent either way.
                    Snackbar snackbar = Snackbar.make(titlebar_tv_title, mResources.getString(R.string.snackbar_camera_permission), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(mResources.getString(R.string.close), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
                // requestPermissions 메서드는 사용자가 permission의 허용 여부를 선택하는 다이얼로그를 화면에 나타나게 함

            } else {
                requestCameraPermissionSuccess = true;
            }
        } else {
            requestCameraPermissionSuccess = true;
        }
        return requestCameraPermissionSuccess;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // REQUEST_PERMISSION_INT comes from DialogPermission.checkPermissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        StringBuilder stringBuilder = new StringBuilder();
        int granted_count = 0;

        // Only the code used by DialogPermission is handled; results for any other request code
        // are ignored.
        switch (requestCode) {
            // DialogPermission 에서 요청한 퍼미션 결과
            case PermissionUtil.REQUEST_PERMISSION_INT:
                // An empty result array means the request was interrupted before the user
                // answered, so no toast is shown.
                if (grantResults.length > 0) {
                    // Reads the current permission state through PermissionUtil rather than the
                    // grantResults entries.
                    if (PermissionUtil.isPermissionStorageGranted(mActivity)) {
                        granted_count++;
                        stringBuilder.append("\n");
                        stringBuilder.append(UtilStatic.getResources(mContext).getString(R.string.permission_grant_save));
                    }

                    if (granted_count < 1) {
                        stringBuilder.append("\n");
                        stringBuilder.append(UtilStatic.getResources(mContext).getString(R.string.permission_grant_none));
                    }

                    // The completed message is followed by a newline and either the
                    // storage-granted text or the none-granted text.
                    Toast.makeText(mContext, UtilStatic.getResources(mContext).getString(R.string.permission_set_completed) + stringBuilder, Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;

        }
    }

    /**
     * Returns whether the caller may go on. It returns false only on Lollipop and later when an
     * external root exists but no tree URI is stored; the SAF dialog is then shown instead.
     */
    private boolean checkStorageAccessFramework() {
        boolean result = false;
        if (mExternalRootPath != null) {
            // Written in onActivityResult after the user picks a folder; null until then.
            String treeUri = mPref_Generals.getString("External_Storage_Tree_Uri", null);
            Log.w(TAG, "treeUri: " + treeUri);
            if (SystemUtils.isLollipop_Over()) {
                // result stays false here, so the caller doesn't go on; after a folder is picked,
                // the user must press the button again.
                if (treeUri == null) {
                    // SAF 접근 요청 다이얼로그 보여주기
                    View innerView = LayoutInflater.from(mContext)
                            .inflate(R.layout.layout_dialog_saf, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    AlertDialog dialog = builder
                            .setTitle(mResources.getString(R.string.storage_access_framework_title))
                            .setPositiveButton(mResources.getString(R.string.storage_access_framework_positive_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int id) {

                                    Intent intent = new Intent();
                                    // ACTION_OPEN_DOCUMENT_TREE 플래그는 OS에서 지원하는 외부저장소 접근권한 요청 화면을 보여주고
                                    // 권한요청 결과를 액티비티로 넘겨줌. 파일 권한 요청시 ACTION_OPEN_DOCUMENT 플래그를 사용함
                                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    // The picked tree comes back to onActivityResult under
                                    // REQUEST_STORAGE_ACCESS_FRAMEWORK.
                                    startActivityForResult(intent, REQUEST_STORAGE_ACCESS_FRAMEWORK);
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton(mResources.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setView(innerView)
                            .create();
                    dialog.show();

                } else {
                    result = true;
                }
            } else {
                // Below Lollipop no tree URI is asked for; the snackbar informs the user and the
                // action goes ahead.
                Snackbar.make(titlebar_tv_title, mResources.getString(R.string.storage_access_framework_snackbar), Snackbar.LENGTH_LONG).show();
                result = true;
            }
        } else {
            // With no external root there is nothing to request, so the action goes ahead.
            result = true;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Opens the picture picker after the camera closes, whatever the result code, including
        // when the user cancels.
        if (requestCode == REQUEST_CODE_CAMERA) {
            startActivityClass(mContext, SelectPicsActivity.class);

        } else {
            if (requestCode == REQUEST_STORAGE_ACCESS_FRAMEWORK) {
                if (resultCode == RESULT_OK) {
                    Uri treeUri = data.getData();
                    // Once stored, checkStorageAccessFramework stops showing the SAF dialog.
                    mEditor_Generals.putString("External_Storage_Tree_Uri", treeUri.toString());
                    mEditor_Generals.commit();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        final int takeFlags = (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Taking a persistable grant keeps read and write access to the tree after
                        // the app restarts.
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    } else {
                        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        // Fallback below KitKat, where persistable grants aren't available.
                        grantUriPermission(getPackageName(), treeUri, flags);
                    }
                }
            }
        }
    }
}

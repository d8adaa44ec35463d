/*
 * Acts as a gate in front of MainActivity. It goes straight there if agreement was already saved
 * or the device locale is not Korean; otherwise it shows a policy text and a consent text read
 * from assets, with OK and Cancel buttons. OK saves agreement in a private preferences file and
 * then opens MainActivity. Cancel only finishes, so the screen appears again on the next launch.
 */
package kr.or.pridazo.resizepic4me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import kr.or.pridazo.resizepic4me.utils.UtilStatic;

public class PrivacyAgreeActivity extends Activity {

    private static final String TAG = "PrivacyAgreeActivity";
    Context mContext ;
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor mSharedPreferencesEditor;
    String key_privacyAgree = "key_privacyAgree";
    TextView privacy_agree_title_tv, privacy_agree_policy_tv, privacy_agree_content_1_tv;
    Button privacy_agree_ok_btn, privacy_agree_cancel_btn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The preferences file and the boolean inside it share the name key_privacyAgree.
        mSharedPreferences = getSharedPreferences(key_privacyAgree, MODE_PRIVATE);
        mSharedPreferencesEditor = mSharedPreferences.edit();

        if(isPrivacyAgree()){
            goMainActivity();
        } else{
            Locale locale_curr = getCurrentLocale(mContext);
            // Locale.equals matches exactly, so only ko and ko_KR show the agreement. Every other
            // locale skips to MainActivity without saving agreement.
            if (locale_curr.equals(Locale.KOREAN) || locale_curr.equals(Locale.KOREA)) {
                setContentView(R.layout.activity_privacy_agree);
                setUI();
            }else {
                goMainActivity();
            }
        }
    }

    private void setUI() {
        privacy_agree_title_tv = findViewById(R.id.privacy_agree_title_tv);
        privacy_agree_policy_tv = findViewById(R.id.privacy_agree_policy_tv);
        privacy_agree_policy_tv.setMovementMethod(new ScrollingMovementMethod());
        privacy_agree_policy_tv.setText(UtilStatic.readTextFileFromAssets(mContext, "text/privacy_policy.txt"));
        privacy_agree_content_1_tv = findViewById(R.id.privacy_agree_content_1_tv);
        privacy_agree_content_1_tv.setMovementMethod(new ScrollingMovementMethod());
        privacy_agree_content_1_tv.setText(UtilStatic.readTextFileFromAssets(mContext, "text/privacy_agree.txt"));
        privacy_agree_ok_btn = findViewById(R.id.privacy_agree_ok_btn);
        privacy_agree_cancel_btn = findViewById(R.id.privacy_agree_cancel_btn);
        privacy_agree_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving and starting MainActivity run on a new thread. apply writes the
                // preference asynchronously.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        isPrivacyAgree_setTrue();
                        goMainActivity();
                    }
                }).start();
            }
        });
        privacy_agree_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is saved, so the agreement is asked for again on the next launch.
                finish();
            }
        });
    }


    private Locale getCurrentLocale(Context context){
        Configuration config = context.getResources().getConfiguration();
        // On API 24 and later, reads the first entry of the locale list; older versions use the
        // single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    private void goMainActivity() {
        startActivity(new Intent(mContext, MainActivity.class));
        // Finishing removes this screen, so Back from MainActivity does not return to it.
        finish();
    }

    private boolean isPrivacyAgree() {
        return mSharedPreferences.getBoolean(key_privacyAgree, false);
    }

    /**
     * Writes true under the same key that isPrivacyAgree reads.
     */
    private void isPrivacyAgree_setTrue() {
        mSharedPreferencesEditor.putBoolean(key_privacyAgree, true);
        mSharedPreferencesEditor.apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

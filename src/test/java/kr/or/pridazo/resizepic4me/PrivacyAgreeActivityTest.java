/*
 * Tests the privacy agreement gate under a Korean locale. On first start it shows the policy and
 * consent texts. OK stores a true agreement flag and opens MainActivity, and a later start skips
 * straight to MainActivity. Cancel finishes without storing anything.
 */
package kr.or.pridazo.resizepic4me;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In a Korean locale the launcher shows the agreement screen with both asset texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class PrivacyAgreeActivityTest {

    private boolean isAgreed() {
        // The preferences file and its key share the name key_privacyAgree; a missing value reads
        // as not agreed.
        return RuntimeEnvironment.getApplication().getSharedPreferences("key_privacyAgree", Context.MODE_PRIVATE)
                .getBoolean("key_privacyAgree", false);
    }

    @Test
    public void okStoresAgreementAndOpensMain_thenGateIsSkipped() throws Exception {
        PrivacyAgreeActivity gate = Robolectric.buildActivity(PrivacyAgreeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(gate);
        // The checks look for Korean phrases, so they pass only when the Korean asset texts are
        // shown.
        assertTrue(((TextView) gate.findViewById(R.id.privacy_agree_policy_tv)).getText().toString().contains("개인정보 처리방침"));
        assertTrue(((TextView) gate.findViewById(R.id.privacy_agree_content_1_tv)).getText().toString().contains("동의합니다"));
        assertNull(shadow.peekNextStartedActivity());

        gate.findViewById(R.id.privacy_agree_ok_btn).performClick();
        // The gate may finish from background work, so the test polls up to 100 times at 50 ms,
        // about five seconds.
        for (int i = 0; i < 100 && !gate.isFinishing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(gate.isFinishing());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(isAgreed());

        // With the flag stored, a new gate forwards to MainActivity and finishes at once.
        PrivacyAgreeActivity again = Robolectric.buildActivity(PrivacyAgreeActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void cancelClosesWithoutStoring() {
        PrivacyAgreeActivity gate = Robolectric.buildActivity(PrivacyAgreeActivity.class).setup().get();
        gate.findViewById(R.id.privacy_agree_cancel_btn).performClick();
        assertTrue(gate.isFinishing());
        // Cancel starts nothing and leaves the flag false.
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(isAgreed());
    }
}

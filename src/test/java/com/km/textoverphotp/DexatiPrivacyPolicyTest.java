/*
 * Checks that the privacy policy screen fills txt_privacy with text starting "Privacy policy", and
 * that it finishes on back.
 */
package com.km.textoverphotp;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DexatiPrivacyPolicyTest {

    @Test public void showsThePolicyAndClosesOnBack() {
        // setup() runs creation through resume, so the text view is filled before it is read.
        ActivityController<DexatiPrivacyPolicy> controller = Robolectric.buildActivity(DexatiPrivacyPolicy.class).setup();
        DexatiPrivacyPolicy screen = controller.get();
        String text = ((TextView) screen.findViewById(R.id.txt_privacy)).getText().toString();
        assertTrue(text.startsWith("Privacy policy"));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}

/*
 * Opens the purchase option screen once per choice, clicks the view tagged with that choice, and
 * checks that the screen answers RESULT_OK with the tag itself in the "purcaseType" extra. The
 * restore button follows the same rule with "restore_click" as its tag.
 */
package com.km.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseOptionScreenTest {
    @Test
    public void returnsTheChosenSkuOrRestore() {
        for (String choice : new String[]{"textoverphoto.subscription.weekly01", "textoverphoto.subsription.onetime01",
                "textoverphoto.onetime02", "restore_click"}) {
            // A fresh screen is built each round, because the click sets the result of the screen
            // it was made on.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppPurchaseOptionScreen.class);
            InAppPurchaseOptionScreen screen = Robolectric.buildActivity(InAppPurchaseOptionScreen.class, intent).setup().get();
            screen.getWindow().getDecorView().findViewWithTag(choice).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals(choice, shadowOf(screen).getResultIntent().getStringExtra("purcaseType"));
        }
    }
}

/*
 * Robolectric tests of InputTextActivity, which returns the typed text under the "content" extra.
 * The first test covers the done button: empty text is refused with a toast, and non-empty text
 * comes back with RESULT_OK. The other tests cover the custom keyboard offered when AppPrefs holds
 * the country code "IND". They also cover the fallback to the system keyboard when the saved
 * keyboard's script cannot be shown.
 */
package com.km.textartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.km.textoverphotp.R;
import com.km.textoverphotp.utility.AppPrefs;
import com.km.textoverphotp.view.CustomKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputTextActivityTest {

    @Test
    public void theTypedTextIsReturnedAndAnEmptyOneRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputTextActivity.class)
                .putExtra("content", "Old");
        // The "content" extra prefills the field, and with no country code set the keyboard
        // selector icon stays GONE.
        InputTextActivity activity = Robolectric.buildActivity(InputTextActivity.class, intent).setup().get();
        EditText text = activity.findViewById(R.id.edittext_content);
        assertEquals("Old", text.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.image_view_select_keyboard).getVisibility());

        // With the field cleared, done must keep the activity open and show the
        // please_write_something toast instead of returning an empty result.
        text.setText("");
        activity.findViewById(R.id.txt_done).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.please_write_something), ShadowToast.getTextOfLatestToast());

        text.setText("Hello");
        activity.findViewById(R.id.txt_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Hello", shadowOf(activity).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void anIndianUserTypesOnTheChosenHindiKeyboard() {
        // The country code is written before build() so that setup already sees it; the selector
        // icon then opens the keyboard choice layout.
        AppPrefs.setCountryCode(RuntimeEnvironment.getApplication(), "IND");
        InputTextActivity activity = Robolectric.buildActivity(InputTextActivity.class).setup().get();
        activity.findViewById(R.id.image_view_select_keyboard).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_keyboard_layout).getVisibility());
        activity.findViewById(R.id.text_view_keyboard_hindi).performClick();
        // Choosing the Hindi entry saves keyboard number 1 in AppPrefs, which is what the field's
        // touch handling reads next.
        assertEquals(1, AppPrefs.getSelectedKeyboard(activity));

        EditText text = activity.findViewById(R.id.edittext_content);
        CustomKeyboardView keyboardView = activity.findViewById(R.id.keyboardView);
        // Runs work posted during setup before the touch; the DOWN/UP pair on the field is what
        // brings up the custom keyboard view.
        ShadowLooper.idleMainLooper();
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, keyboardView.getVisibility());
        assertEquals("अ", keyboardView.getKeyboard().getKeys().get(0).label.toString());

        // Builds the activity's inner listener directly, so keys can be fed without hitting key
        // coordinates. Each onText call appends its string, so three calls give the joined text.
        KeyboardView.OnKeyboardActionListener keys = activity.new KeyboardActionListener(activity, text, keyboardView);
        keys.onText("न");
        keys.onText("कि");
        keys.onText("म");
        assertEquals("नकिम", text.getText().toString());
        // After key code -106 the keyboard view holds another layout: its first key label differs,
        // and it has more than 30 keys.
        keys.onKey(-106, null);
        assertEquals("क", keyboardView.getKeyboard().getKeys().get(0).label.toString());
        assertTrue(keyboardView.getKeyboard().getKeys().size() > 30);
    }

    @Test
    public void aScriptTheDeviceCannotShowIsToldOnceAndTheFieldTypesOnTheSystemKeyboard() {
        // Punjabi saved; the host's font has no glyph for it
        AppPrefs.setCountryCode(RuntimeEnvironment.getApplication(), "IND");
        AppPrefs.setSelectedKeyboard(RuntimeEnvironment.getApplication(), 6);
        InputTextActivity activity = Robolectric.buildActivity(InputTextActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.edittext_content);
        ShadowLooper.idleMainLooper();
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Records the dialog count after the first DOWN. The following UP and second DOWN must not
        // add a dialog, so the notice appears at most once.
        int told = ShadowDialog.getShownDialogs().size();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(told, ShadowDialog.getShownDialogs().size());
        // The custom keyboard view stays GONE, leaving input to the system keyboard.
        assertEquals(View.GONE, activity.findViewById(R.id.keyboardView).getVisibility());
    }
}

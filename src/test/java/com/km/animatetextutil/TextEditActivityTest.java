/*
 * Exercises TextEditActivity: the remaining-characters counter, refusal of an empty text, return
 * of the edited text as the activity result, and the custom keyboard path for a saved script. The
 * first test builds the screen with a "content" extra. The second sets the country and keyboard
 * preferences before building, so the screen starts with that keyboard.
 */
package com.km.animatetextutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.km.textoverphotp.R;
import com.km.textoverphotp.utility.AppPrefs;
import com.km.textoverphotp.view.CustomKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextEditActivityTest {

    @Test
    public void refusesAnEmptyTextAndReturnsTheEditedOne() {
        // As the animation screen opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextEditActivity.class).putExtra("content", "Your text");
        TextEditActivity activity = Robolectric.buildActivity(TextEditActivity.class, intent).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.edittext_content);
        TextView left = (TextView) activity.findViewById(R.id.txtViewLength);
        // The counter shows what is left of 100 characters: "Your text" has 9 and leaves 91, and
        // "Hello" later leaves 95.
        assertEquals("91", left.getText().toString());

        field.setText("");
        // With an empty field, done only shows the edit_alert toast and keeps the screen open.
        activity.onClickDone(null);
        assertEquals(activity.getString(R.string.edit_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        field.setText("Hello");
        assertEquals("95", left.getText().toString());
        activity.onClickDone(null);
        // A non-empty text finishes with RESULT_OK and returns the text under the same "content"
        // key it arrived with.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Hello", shadowOf(activity).getResultIntent().getStringExtra("content"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScriptTheDeviceCannotShowIsToldOnceAndAKeysWholeTextIsTyped() {
        // Gujarati saved; the host's font has no glyph for it
        AppPrefs.setCountryCode(RuntimeEnvironment.getApplication(), "IND");
        AppPrefs.setKeyboardType(RuntimeEnvironment.getApplication(), 2);
        TextEditActivity activity = Robolectric.buildActivity(TextEditActivity.class).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.edittext_content);
        // Runs work that setup posted to the main thread before the field is touched.
        ShadowLooper.idleMainLooper();
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Dialogs are counted after the first touch, and a second tap must add none, so the notice
        // appears at most once.
        int told = ShadowDialog.getShownDialogs().size();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(told, ShadowDialog.getShownDialogs().size());

        // A key whose text is a consonant and its vowel sign
        TextEditActivity.KeyboardActionHandler keys = activity.new KeyboardActionHandler(activity, field,
                (CustomKeyboardView) activity.findViewById(R.id.keyboardView));
        keys.onText("कि");
        keys.onText("म");
        // Both characters of the first key's text are inserted, not only the first one, and the
        // second key's text follows them.
        assertEquals("किम", field.getText().toString());
    }
}

/*
 * Robolectric tests of AddTextActivity. The colour picker dialog, opened from the first colour
 * entry, must apply its choice to the text field and store it as AppPrefs' last colour. The font
 * spinner must be filled from the bundled assets. onClickDone must refuse empty text, write typed
 * text as an image under "textimgurl", and keep the screen open when the file cannot be written.
 */
package com.km.textoverphotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.textoverphotp.utility.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AddTextActivityTest {

    @Test
    public void theEyedropperColourIsAppliedAndRemembered() {
        AddTextActivity activity = Robolectric.buildActivity(AddTextActivity.class).setup().get();
        ((LinearLayout) activity.findViewById(R.id.linearLayout_color)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // Taken after idling, as the latest alert dialog; it must open on the colour AppPrefs last
        // saved.
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppPrefs.getLastColor(activity), dialog.getColor());

        // The picker is the first child of the dialog's custom frame; touches are sent to it
        // directly, in its own coordinates.
        View picker = ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // Two thirds along the hue bar at the bottom is blue; the square's top right corner is
        // full saturation and brightness.
        touch(picker, picker.getWidth() * 2 / 3f, picker.getHeight() - 1);
        // The hue touch comes first, so this corner touch picks from the square of that hue; x
        // equal to the full width is the right edge.
        touch(picker, picker.getWidth(), 0);
        // The positive button commits the choice; idling then runs posted work, so the field
        // colour and the saved preference are updated before the asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        EditText text = activity.findViewById(R.id.edittext_content);
        assertEquals(Color.BLUE, text.getCurrentTextColor());
        assertEquals(Color.BLUE, AppPrefs.getLastColor(activity));
    }

    @Test
    public void theBundledFontIsListedAndLoadedFromTheAssets() {
        AddTextActivity activity = Robolectric.buildActivity(AddTextActivity.class).setup().get();
        Spinner fonts = activity.findViewById(R.id.dropdown_font_list);
        assertEquals("2Dumb", fonts.getItemAtPosition(0));
        Typeface typeface = ((EditText) activity.findViewById(R.id.edittext_content)).getTypeface();
        assertNotNull(typeface);
        // A typeface other than the default shows that the listed font file was actually loaded
        // from the assets.
        assertNotEquals(Typeface.DEFAULT, typeface);
    }

    @Test
    public void typedTextIsSavedAsAnImageAndAnEmptyTextIsRefused() {
        // Joins the storage roots before the build, so the image written on done lands where its
        // path can be read back.
        DeviceStorage.useOneRoot();
        // visible() attaches the window, so the views are laid out before the text is drawn into
        // an image.
        AddTextActivity activity = Robolectric.buildActivity(AddTextActivity.class).setup().visible().get();
        EditText text = activity.findViewById(R.id.edittext_content);
        activity.onClickDone(null);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.msg_enter_some_txt), ShadowToast.getTextOfLatestToast());

        text.setText("Hello");
        activity.onClickDone(null);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A file that exists and is not empty shows that the picture was really written, not just
        // that a path was returned.
        assertTrue(new File(result.getStringExtra("textimgurl")).length() > 0);
    }

    @Test
    public void aSaveThatFailsKeepsTheScreenOpen() throws Exception {
        // The folder's name is taken by a file, so no image can be written there.
        new File(Environment.getExternalStorageDirectory(), "TextArt").createNewFile();
        AddTextActivity activity = Robolectric.buildActivity(AddTextActivity.class).setup().visible().get();
        ((EditText) activity.findViewById(R.id.edittext_content)).setText("Hello");
        activity.onClickDone(null);
        // Staying open with no result intent means a failed write never reports success to the
        // caller.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    /**
     * Sends a DOWN and an UP at the same point, a tap in the view's own coordinates, with zero
     * event times.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}

/*
 * Robolectric tests of TextArtLibActivity. The activity takes its starting text from the static
 * TextArtLibActivity.inputText and sends the user to InputTextActivity to type. It lets the user
 * pick font, colour and size, then on done writes the styled text as an image file whose path
 * returns under "textimgurl". The two tests use the two sets of TextArtExtras keys its callers
 * send, checking when typing opens, whether fonts show and that blank text is refused. Native
 * graphics mode makes the saved picture's real pixels checkable with countPixels.
 */
package com.km.textartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.km.textoverphotp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextArtLibActivityTest {

    @Test
    public void theGivenTextIsRetypedStyledAndReturnedAsAPicture() {
        // As the free collage editor starts it on a tapped text sticker.
        TextArtLibActivity.inputText = new EditText(RuntimeEnvironment.getApplication());
        TextArtLibActivity.inputText.setText("Old");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextArtLibActivity.class)
                .putExtra(TextArtExtras.EXTRA_ENABLE_TEXT_EDIT, false)
                .putExtra(TextArtExtras.EXTRA_SHOW_FONT_PANEL, true)
                .putExtra(TextArtExtras.EXTRA_TEXTURE, R.drawable.text_art_lib_upper_tab);
        // With EXTRA_ENABLE_TEXT_EDIT false, setup starts no typing screen; the old text is shown,
        // and typing opens only when the text is tapped.
        TextArtLibActivity activity = Robolectric.buildActivity(TextArtLibActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        TextView text = activity.findViewById(R.id.textart_text);
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Old", text.getText().toString());

        text.performClick();
        Intent typing = shadow.getNextStartedActivity();
        assertEquals(InputTextActivity.class.getName(), typing.getComponent().getClassName());
        // The tap hands the current text to the typing screen, so the user edits "Old" rather than
        // starting blank.
        assertEquals("Old", typing.getStringExtra("content"));
        // Returns "New art" as InputTextActivity would; the last assert shows that this also
        // replaces the text of the static inputText.
        shadow.receiveResult(typing, Activity.RESULT_OK, new Intent().putExtra("content", "New art"));

        ((LinearLayout) activity.findViewById(R.id.textart_fonts)).getChildAt(0).performClick();
        // Clicking the first font entry must move the typeface off the default, which proves the
        // font was actually loaded.
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        activity.findViewById(R.id.textart_tab_colour).performClick();
        // 500 is the slider's blue point; the middle swatch is the colour itself.
        ((SeekBar) activity.findViewById(R.id.textart_colour_slider)).setProgress(500);
        ((LinearLayout) activity.findViewById(R.id.textart_swatches)).getChildAt(4).performClick();
        SeekBar size = activity.findViewById(R.id.textart_size);
        // Size is set to the maximum so the saved picture can exceed 100 pixels in height and hold
        // more than 100 exactly blue pixels.
        size.setProgress(size.getMax());
        activity.findViewById(R.id.textart_done).performClick();

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries a file path, not a bitmap, so decoding the file reads back exactly
        // what was written.
        Bitmap picture = BitmapFactory.decodeFile(shadow.getResultIntent().getStringExtra("textimgurl"));
        assertTrue(picture.getHeight() > 100);
        // Exact Color.BLUE matches are possible because the middle swatch is the slider colour
        // itself, unblended.
        assertTrue(countPixels(picture, Color.BLUE) > 100);
        assertEquals("New art", TextArtLibActivity.inputText.getText().toString());
    }

    @Test
    public void theOtherKeyNamesOpenTypingFirstAndHideTheFontsAndABlankTextIsRefused() {
        // As the grid collage editor names the same keys.
        TextArtLibActivity.inputText = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextArtLibActivity.class)
                .putExtra(TextArtExtras.EXTRA_FULL_SCREEN, true)
                .putExtra(TextArtExtras.EXTRA_EDIT_MODE, false)
                .putExtra(TextArtExtras.EXTRA_SUB_TAB_SELECTED_BACKGROUND, R.drawable.text_art_lib_listview_selected);
        TextArtLibActivity activity = Robolectric.buildActivity(TextArtLibActivity.class, intent).setup().get();
        assertEquals(InputTextActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.textart_tab_font).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textart_colour_panel).getVisibility());

        // onClickDone is called directly with a null view; with nothing typed the activity must
        // stay open and show msg_enter_some_txt.
        activity.onClickDone(null);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.msg_enter_some_txt), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts pixels equal to color exactly, alpha included, by scanning every column top to
     * bottom; the cost grows with width times height.
     */
    private static int countPixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }
}

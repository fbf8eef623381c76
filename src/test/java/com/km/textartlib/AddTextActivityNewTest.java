/*
 * Robolectric test of the new-text flow in AddTextActivityNew. Two listeners are registered on the
 * shared ColorItemManager singleton and the first is removed again. The activity is then built
 * with a static background bitmap and stale static input text. The test answers the
 * InputTextActivity request the activity starts and clicks done. Only the listener still
 * registered must receive the single resulting TextArtItem.
 */
package com.km.textartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.km.textartlib.customviews.ColorItemManager;
import com.km.textartlib.customviews.TextArtItem;
import com.km.textoverphotp.R;
import com.km.textoverphotp.utility.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddTextActivityNewTest {

    /**
     * Collects every item handed to the second listener; the later size check of exactly 1 catches
     * both a lost delivery and a duplicate one.
     */
    private final List<TextArtItem> received = new ArrayList<>();

    @Test
    public void aNewTextReachesTheEditorOnScreenAsAnEditableSticker() {
        // Fails the test from inside the callback if the manager still delivers to this listener
        // after it has been unregistered.
        ColorItemManager.ColorItemListener closedEditor = new ColorItemManager.ColorItemListener() {
            @Override
            public void onColorItemSelected(TextArtItem item) {
                throw new AssertionError("a closed editor got the text");
            }
        };
        ColorItemManager.getInstance().register(closedEditor);
        ColorItemManager.getInstance().register(new ColorItemManager.ColorItemListener() {
            @Override
            public void onColorItemSelected(TextArtItem item) {
                received.add(item);
            }
        });
        // A closed editor that forgets itself late leaves the editor on screen registered.
        ColorItemManager.getInstance().unregister(closedEditor);

        // Static fields are assigned before build(), so they are already in place when setup()
        // runs the activity's creation.
        AddTextActivityNew.backgroundBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Another text was edited before; a new text starts empty all the same.
        TextArtLibActivity.inputText = new EditText(RuntimeEnvironment.getApplication());
        TextArtLibActivity.inputText.setText("Old");
        AddTextActivityNew activity = Robolectric.buildActivity(AddTextActivityNew.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent typing = shadow.getNextStartedActivity();
        assertEquals(InputTextActivity.class.getName(), typing.getComponent().getClassName());
        // The stale "Old" in the static input text must not leak into the typing request, which
        // must start empty.
        assertEquals("", typing.getStringExtra("content"));
        // Feeds "Hi" back as a RESULT_OK reply from InputTextActivity, through the activity's
        // onActivityResult.
        shadow.receiveResult(typing, Activity.RESULT_OK, new Intent().putExtra("content", "Hi"));
        assertEquals("Hi", ((TextView) activity.findViewById(R.id.textart_text)).getText().toString());

        activity.findViewById(R.id.textart_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, received.size());
        // toShape turns the delivered item into the shape the editor places; the cast fails the
        // test if that shape is not a TextSticker.
        TextSticker sticker = (TextSticker) received.get(0).toShape();
        assertEquals("Hi", sticker.getEditText().getText().toString());
        assertNotNull(sticker.getEditIcon());
        assertNotNull(sticker.getDeleteIcon());
    }
}

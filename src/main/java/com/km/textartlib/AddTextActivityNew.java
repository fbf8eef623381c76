/*
 * Subclasses TextArtLibActivity, supplying an empty starting text and a deliver step that wraps
 * the rendered bitmap and its text in a TextSticker. The sticker reaches the editor through
 * ColorItemManager's shared instance, not through an activity result. Because the background is a
 * static field read once in onCreate, the editor must set it before starting the screen.
 */
package com.km.textartlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.km.textartlib.customviews.ColorItemManager;
import com.km.textartlib.customviews.TextArtItem;
import com.km.textoverphotp.R;
import com.km.textoverphotp.utility.TextSticker;

/**
 * Makes a new text over the editor's picture, which the editor puts in backgroundBitmap before
 * it starts this screen. Done hands the text, as an editable sticker, to the editor registered
 * with ColorItemManager.
 */
public class AddTextActivityNew extends TextArtLibActivity {

    /**
     * Static, so it outlives every screen, and nothing here clears it; a null value leaves the
     * layout's own background.
     */
    public static Bitmap backgroundBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only in onCreate, so setting the field later doesn't change a screen that is
        // already open.
        if (backgroundBitmap != null) {
            ((ImageView) findViewById(R.id.textart_background)).setImageBitmap(backgroundBitmap);
        }
    }

    @Override
    protected CharSequence initialText() {
        return "";
    }

    /** The sticker is set up as the editors set up the texts they add themselves. */
    @Override
    protected void deliver(Bitmap bitmap, String text) {
        // The sticker keeps its own EditText holding the text, built on the application context
        // rather than this activity.
        EditText editText = new EditText(getApplicationContext());
        editText.setText(text);
        TextSticker sticker = new TextSticker(bitmap, getResources());
        sticker.setLocked(false);
        sticker.setShowControls(true);
        sticker.setEditText(editText);
        sticker.setText(text);
        sticker.setBorderColor(Color.parseColor("#ff6600"));
        sticker.setEditIcon(BitmapFactory.decodeResource(getResources(), R.drawable.edit));
        sticker.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.close));
        // Hands the item over through the shared manager; this method doesn't finish the screen.
        ColorItemManager.getInstance().select(new TextArtItem(sticker));
    }
}

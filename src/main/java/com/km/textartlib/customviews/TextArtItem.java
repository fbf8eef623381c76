/*
 * Wraps one TextSticker and forwards drawing, hit testing, transforms and the geometry reads to
 * it. The item holds no state of its own, so it reflects every change made to the sticker.
 */
package com.km.textartlib.customviews;

import android.graphics.Canvas;

import com.km.textoverphotp.utility.StickerTransformer;
import com.km.textoverphotp.utility.TextSticker;

/**
 * A text made on a text-art screen, handed to the editor through ColorItemManager. toShape
 * gives its sticker, which the editor adds to its view; an editor's view that keeps the item
 * itself draws and moves it through the sticker.
 */
public class TextArtItem {

    private final TextSticker sticker;

    public TextArtItem(TextSticker sticker) {
        this.sticker = sticker;
    }

    /**
     * Returns the wrapped sticker itself, typed as Object, so changes made through it show in this
     * item.
     */
    public Object toShape() {
        return sticker;
    }

    public void draw(Canvas canvas) {
        sticker.draw(canvas);
    }

    public boolean containsPoint(float x, float y) {
        return sticker.containsPoint(x, y);
    }

    /**
     * Returns whatever the sticker's own setTransform returns.
     */
    public boolean setTransform(StickerTransformer transformer) {
        return sticker.setTransform(transformer);
    }

    public float getCenterX() {
        return sticker.getCenterX();
    }

    public float getCenterY() {
        return sticker.getCenterY();
    }

    public float getScaleX() {
        return sticker.getScaleX();
    }

    public float getScaleY() {
        return sticker.getScaleY();
    }

    public float getAngle() {
        return sticker.getAngle();
    }
}

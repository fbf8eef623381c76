/*
 * Wraps a bitmap as a TextSticker, so overlays use the sticker's own drawing and touch handling.
 * It adds a call that places the overlay unturned and a setPosition that mirrors StickerItem's.
 */
package com.km.fotogrids.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.textoverphotp.utility.StickerTransformer;
import com.km.textoverphotp.utility.TextSticker;

/**
 * A bitmap laid over the grid, moved like a text sticker.
 */
public class OverlaySticker extends TextSticker {

    public OverlaySticker(Bitmap bitmap, Resources res) {
        super(bitmap, res);
    }

    /** Puts it unturned at (x, y), at the given scale. */
    public void placeImage(Resources res, float x, float y, float scale) {
        // A fresh transformer on each call means no earlier move, scale or turn carries over.
        StickerTransformer transformer = new StickerTransformer();
        transformer.set(x, y, true, scale, false, scale, scale, true, 0);
        setTransform(transformer);
    }

    /** A preview stands for a sticker still being chosen; no overlay here is one. */
    public boolean isPreview() {
        return false;
    }

    /**
     * Gives overlays the same setPosition call StickerItem offers, and returns whatever
     * setTransform reports.
     */
    public boolean setPosition(StickerTransformer transformer) {
        return setTransform(transformer);
    }
}

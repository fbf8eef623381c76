/*
 * Gives MovableSticker a bitmap as its content, with per-sticker switches for locking its geometry
 * and showing its corner icons, both off until set. load and setBitmap change the geometry
 * directly and bypass setTransform's checks, so neither a lock nor the least size stops them.
 */
package com.km.textoverphotp.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.EditText;

/**
 * A bitmap (mostly a rendered text) on an editor view, drawn at its centre, scale and angle
 * (radians). Selected, it shows a border, and with its controls shown, the delete icon on its
 * top-right corner and the edit icon on its top-left one.
 */
public class TextSticker extends MovableSticker {

    private Bitmap bitmap;
    private boolean locked, showControls;
    private String text;
    private EditText editText;
    /**
     * Filtered so the bitmap stays smooth when it is scaled or turned.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public TextSticker(Bitmap bitmap, Resources res) {
        super(res, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        this.bitmap = bitmap;
    }

    /**
     * Centres the sticker in rect, unturned, at the largest scale that fits it inside.
     */
    public void load(Resources res, RectF rect) {
        readDisplay(res);
        centerX = rect.centerX();
        centerY = rect.centerY();
        // Example: a 300 x 200 rect and a 600 x 100 bitmap give min(0.5, 2) = 0.5, so the sticker
        // is 300 x 50 on screen and fills the rect's width.
        scaleX = scaleY = Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        angle = 0;
    }

    @Override
    protected int contentWidth() {
        return bitmap.getWidth();
    }

    @Override
    protected int contentHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected boolean isLocked() {
        return locked;
    }

    @Override
    protected boolean controlsShown() {
        return showControls;
    }

    /** The bitmap alone. */
    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
    }

    /** Shows another bitmap in the same place, as wide on the screen as the one before. */
    public void setBitmap(Bitmap bitmap) {
        // Example: going from a 400 px wide bitmap to a 200 px one, the ratio 2 doubles both
        // scales, so the width on screen stays the same; the height follows the new bitmap's
        // shape.
        float ratio = (float) this.bitmap.getWidth() / bitmap.getWidth();
        scaleX *= ratio;
        scaleY *= ratio;
        this.bitmap = bitmap;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public EditText getEditText() {
        return editText;
    }
}

/*
 * Holds one bitmap and the geometry it is drawn with: a centre, a scale per axis and an angle in
 * radians. The touch handler writes new geometry through setPositionAndScale, and load places the
 * shape once and marks it placed. setBitmap swaps the picture while keeping its width on screen.
 * draw and contains use the same centre, turn and scale, so the area that is hit is the area that
 * is drawn.
 */
package com.km.alphabetpip.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.km.textoverphotp.utility.StickerTransformer;

/**
 * A bitmap on the alphabet editor's view, drawn at its centre, scale and angle (radians), which
 * the touch handler moves, scales and turns. A letter (ResizableShape) shows it through its
 * outline; an image sticker shows it whole.
 */
public class BitmapShape {

    private Bitmap bitmap;
    protected float centerX, centerY;
    private float scaleX = 1, scaleY = 1, angle;
    private boolean placed, selected;
    /**
     * Set by the view before a load that fits a letter's new bitmap to its bounds: that load keeps
     * the letter's turn, where a first placing sets it upright.
     */
    boolean fitToBounds;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /** The shape starts unscaled in the middle of the screen. */
    public BitmapShape(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
        DisplayMetrics metrics = res.getDisplayMetrics();
        centerX = metrics.widthPixels / 2f;
        centerY = metrics.heightPixels / 2f;
    }

    /** Places the shape with its centre at (x, y), at the given scale. */
    public void load(Resources res, float x, float y, float scale) {
        centerX = x;
        centerY = y;
        scaleX = scaleY = scale;
        if (!fitToBounds) angle = 0;
        // The flag is consumed by a single load, so later loads reset the angle unless the view
        // sets the flag again.
        fitToBounds = false;
        placed = true;
    }

    /** Whether the shape still waits to be placed by load. */
    public boolean needsResize() {
        return !placed;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        // Canvas operations act on the bitmap in reverse order: it is first centred on the origin,
        // then scaled, then turned, and finally moved to its centre.
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    /** Whether (x, y) falls on the bitmap as it is drawn, turned and scaled. */
    public boolean contains(float x, float y) {
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        float dx = x - centerX, dy = y - centerY;
        // The touch is turned back by the shape's angle into the bitmap's own axes and compared
        // with half the scaled size; abs keeps negative scales working. With angle 0, width 100
        // and scale 2 around centreX 500, x from 400 to 600 hits.
        return Math.abs(dx * cos + dy * sin) <= Math.abs(bitmap.getWidth() * scaleX) / 2
                && Math.abs(-dx * sin + dy * cos) <= Math.abs(bitmap.getHeight() * scaleY) / 2;
    }

    public boolean setPositionAndScale(StickerTransformer transformer) {
        centerX = transformer.getCenterX();
        centerY = transformer.getCenterY();
        scaleX = transformer.getScaleX();
        scaleY = transformer.getScaleY();
        angle = transformer.getAngle();
        return true;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The new bitmap (a filtered or swapped copy of the photo) takes the old one's place at the
     * same width on screen, whatever size it was loaded at.
     */
    public void setBitmap(Bitmap bitmap) {
        // An old bitmap 1000 wide replaced by one 500 wide gives ratio 2, so the scale doubles and
        // the on-screen width stays the same.
        float ratio = (float) this.bitmap.getWidth() / bitmap.getWidth();
        scaleX *= ratio;
        scaleY *= ratio;
        this.bitmap = bitmap;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }
}

/*
 * Keeps the crop frame in bitmap pixels and maps it to the screen only to draw it. imageMatrix
 * maps the bitmap to the view, and its inverse, touchMatrix, maps touches back into bitmap pixels.
 * Both are rebuilt whenever the image or the view size changes. A touch-down picks what to drag: a
 * corner, the whole frame, or nothing. Each move then either shifts the frame, clamped to the
 * image, or calls resize, which keeps the opposite corner fixed. getCroppedImage cuts the bitmap
 * along the frame.
 */
package com.km.cropperlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted to the view under a crop frame. A drag inside the frame moves it; a drag
 * from one of its corners resizes it against the opposite corner, at the set ratio if there is
 * one. The frame is kept in image pixels and stays inside the image.
 */
public class CropImageView extends View {

    /**
     * dragged holds 0 to 3 for a corner, MOVE for the whole frame or NONE; MOVE is chosen outside
     * 0 to 3 so the two kinds never clash.
     */
    private static final int NONE = -1;
    private static final int MOVE = 4;
    private Bitmap bitmap;
    /**
     * Width over height of the frame, or 0 for any shape.
     */
    private float ratio;
    /**
     * In bitmap pixels, not view pixels.
     */
    private final RectF crop = new RectF();
    private final Matrix imageMatrix = new Matrix();
    private final Matrix touchMatrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /**
     * The grab distance for a corner, 24 dp, in view pixels; it is turned into bitmap pixels at
     * each use, so it feels the same at any zoom.
     */
    private final float touchRadius;
    private int dragged = NONE;
    /**
     * The previous touch in bitmap pixels; a move shifts the frame by the distance from it.
     */
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchRadius = 24 * getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    /**
     * Starts with the largest centred frame of the ratio.
     */
    public void setImage(Bitmap bitmap, float ratio) {
        this.bitmap = bitmap;
        this.ratio = ratio;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // For a 1200x800 image and ratio 1, 1.5 > 1, so width becomes 800 and the frame is (200,
        // 0, 1000, 800). For ratio 2, height becomes 600 and the frame is (0, 100, 1200, 700).
        // With ratio 0 the frame covers the whole image.
        if (ratio > 0 && width / height > ratio) {
            width = height * ratio;
        } else if (ratio > 0) {
            height = width / ratio;
        }
        crop.set((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                (bitmap.getWidth() + width) / 2, (bitmap.getHeight() + height) / 2);
        // The view may already be laid out, so the matrices are built here too and do not wait for
        // onSizeChanged.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fitImage();
    }

    /**
     * Centres the image in the view at the largest scale that shows all of it.
     */
    private void fitImage() {
        if (bitmap != null) {
            imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            // The inverse lets touches be mapped back into bitmap pixels.
            imageMatrix.invert(touchMatrix);
        }
        invalidate();
    }

    public Bitmap getCroppedImage() {
        int width = Math.round(crop.width());
        int height = Math.round(crop.height());
        // Rounding left and width separately could put the region one pixel past the edge, where
        // createBitmap would throw, so the origin is pulled back to fit.
        return Bitmap.createBitmap(bitmap, Math.min(Math.round(crop.left), bitmap.getWidth() - width),
                Math.min(Math.round(crop.top), bitmap.getHeight() - height), width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, null);
        RectF frame = new RectF();
        imageMatrix.mapRect(frame, crop);
        canvas.save();
        // Shades only what lies outside the frame, then restores the clip so the outline is drawn
        // in full.
        canvas.clipRect(frame, Region.Op.DIFFERENCE);
        canvas.drawPaint(shadePaint);
        canvas.restore();
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        touchMatrix.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float radius = touchMatrix.mapRadius(touchRadius);
                float[] corners = {crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom, crop.left, crop.bottom};
                // A corner test that matches overrides MOVE, and the corner square reaches past
                // the frame's edge, so a grab near a corner resizes even from just outside.
                dragged = crop.contains(x, y) ? MOVE : NONE;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - corners[2 * i]) < radius && Math.abs(y - corners[2 * i + 1]) < radius) {
                        dragged = i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged == MOVE) {
                    // Clamps the shift so the frame never leaves the image; for example, with left
                    // at 10 a drag of -30 moves it only -10.
                    float dx = Math.max(-crop.left, Math.min(x - lastX, bitmap.getWidth() - crop.right));
                    float dy = Math.max(-crop.top, Math.min(y - lastY, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                } else if (dragged != NONE) {
                    resize(x, y);
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the drag.
                dragged = NONE;
                break;
        }
        // Updated on every event, the down included, so the first move measures from the point of
        // the touch-down.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Corners are numbered clockwise from the top left one.
     */
    private void resize(float x, float y) {
        // Corner 1 is top right, 2 bottom right and 3 bottom left; the corner opposite the dragged
        // one stays put.
        boolean right = dragged == 1 || dragged == 2;
        boolean bottom = dragged == 2 || dragged == 3;
        float fixedX = right ? crop.left : crop.right;
        float fixedY = bottom ? crop.top : crop.bottom;
        // How far the frame may grow from the fixed corner before it would pass the image's edge.
        float maxWidth = right ? bitmap.getWidth() - fixedX : fixedX;
        float maxHeight = bottom ? bitmap.getHeight() - fixedY : fixedY;
        // The frame is kept at least two grab radii wide and high, so its corners stay far enough
        // apart to pick.
        float min = touchMatrix.mapRadius(touchRadius) * 2;
        float width = Math.min(Math.max(right ? x - fixedX : fixedX - x, min), maxWidth);
        float height = Math.min(Math.max(bottom ? y - fixedY : fixedY - y, min), maxHeight);
        if (ratio > 0) {
            // Width grows to suit the height at the ratio, but not past either bound; with ratio
            // 1, width 300, height 500, maxWidth 400 and maxHeight 450, width becomes min(500,
            // 400) = 400 and height 400.
            width = Math.min(Math.max(width, height * ratio), Math.min(maxWidth, maxHeight * ratio));
            height = width / ratio;
        }
        crop.set(right ? fixedX : fixedX - width, bottom ? fixedY : fixedY - height,
                right ? fixedX + width : fixedX, bottom ? fixedY + height : fixedY);
    }
}

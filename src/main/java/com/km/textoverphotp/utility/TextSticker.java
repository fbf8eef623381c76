package com.km.textoverphotp.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.widget.EditText;

/**
 * A bitmap (mostly a rendered text) on an editor view, drawn at its centre, scale and angle
 * (radians). Selected, it shows a border, and with its controls shown, the delete icon on its
 * top-right corner and the edit icon on its top-left one.
 */
public class TextSticker {

    /**
     * The shorter side may not be scaled below this (dp), so the sticker stays easy to grab.
     */
    private static final float MIN_SIZE_DP = 24;

    private Bitmap bitmap;
    private float centerX, centerY, scaleX = 1, scaleY = 1, angle;
    private int displayWidth, displayHeight;
    private float minSize;
    private boolean locked, showControls, selected;
    private Bitmap deleteIcon, editIcon;
    private String text;
    private EditText editText;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextSticker(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
        readDisplay(res);
        centerX = displayWidth / 2f;
        centerY = displayHeight / 2f;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    private void readDisplay(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        minSize = MIN_SIZE_DP * metrics.density;
        borderPaint.setStrokeWidth(2 * metrics.density);
    }

    /**
     * Centres the sticker in rect, unturned, at the largest scale that fits it inside.
     */
    public void load(Resources res, RectF rect) {
        readDisplay(res);
        centerX = rect.centerX();
        centerY = rect.centerY();
        scaleX = scaleY = Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        angle = 0;
    }

    /**
     * Takes the new geometry unless the sticker is locked, its centre would leave the screen, or
     * it would shrink below the least size. Returns whether it was taken.
     */
    public boolean setTransform(StickerTransformer transformer) {
        float x = transformer.getCenterX(), y = transformer.getCenterY();
        float side = Math.min(Math.abs(bitmap.getWidth() * transformer.getScaleX()),
                Math.abs(bitmap.getHeight() * transformer.getScaleY()));
        if (locked || x < 0 || y < 0 || x > displayWidth || y > displayHeight
                || (side < minSize && side < Math.min(width(), height()))) {
            return false;
        }
        centerX = x;
        centerY = y;
        scaleX = transformer.getScaleX();
        scaleY = transformer.getScaleY();
        angle = transformer.getAngle();
        return true;
    }

    private float width() {
        return Math.abs(bitmap.getWidth() * scaleX);
    }

    private float height() {
        return Math.abs(bitmap.getHeight() * scaleY);
    }

    /** The screen point at (dx, dy) from the centre in the sticker's own, turned frame. */
    private float[] toScreen(float dx, float dy) {
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        return new float[]{centerX + dx * cos - dy * sin, centerY + dx * sin + dy * cos};
    }

    public boolean containsPoint(float x, float y) {
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        float dx = x - centerX, dy = y - centerY;
        return Math.abs(dx * cos + dy * sin) <= width() / 2 && Math.abs(-dx * sin + dy * cos) <= height() / 2;
    }

    public boolean isOnDeleteButton(float x, float y) {
        return isOnIcon(deleteIcon, 1, x, y);
    }

    public boolean isOnEditButton(float x, float y) {
        return isOnIcon(editIcon, -1, x, y);
    }

    /** Icons show, and so can be hit, only on a selected sticker with its controls shown. */
    private boolean isOnIcon(Bitmap icon, int side, float x, float y) {
        if (icon == null || !selected || !showControls) return false;
        float[] corner = toScreen(side * width() / 2, -height() / 2);
        return Math.abs(x - corner[0]) <= icon.getWidth() / 2f && Math.abs(y - corner[1]) <= icon.getHeight() / 2f;
    }

    public void draw(Canvas canvas) {
        drawForExport(canvas);
        if (!selected) return;
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.drawRect(-width() / 2, -height() / 2, width() / 2, height() / 2, borderPaint);
        canvas.restore();
        if (showControls) {
            drawIcon(canvas, deleteIcon, 1);
            drawIcon(canvas, editIcon, -1);
        }
    }

    private void drawIcon(Canvas canvas, Bitmap icon, int side) {
        if (icon == null) return;
        float[] corner = toScreen(side * width() / 2, -height() / 2);
        canvas.drawBitmap(icon, corner[0] - icon.getWidth() / 2f, corner[1] - icon.getHeight() / 2f, paint);
    }

    /** The bitmap alone, without border or icons. */
    public void drawForExport(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    /** Shows another bitmap in the same place, as wide on the screen as the one before. */
    public void setBitmap(Bitmap bitmap) {
        float ratio = (float) this.bitmap.getWidth() / bitmap.getWidth();
        scaleX *= ratio;
        scaleY *= ratio;
        this.bitmap = bitmap;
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

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setDeleteIcon(Bitmap icon) {
        deleteIcon = icon;
    }

    public Bitmap getDeleteIcon() {
        return deleteIcon;
    }

    public void setEditIcon(Bitmap icon) {
        editIcon = icon;
    }

    public Bitmap getEditIcon() {
        return editIcon;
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

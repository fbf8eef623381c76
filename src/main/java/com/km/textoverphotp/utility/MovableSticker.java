/*
 * Keeps one sticker's geometry and answers what an editor view asks of it: where to draw it,
 * whether a touch hits it or a corner icon, and whether a proposed geometry may be taken.
 * drawForExport places the subclass's content with translate, rotate and scale. The hit tests undo
 * the same turn, so drawing and touching agree. The constructor reads the display before placing
 * the centre, since it needs the screen size.
 */
package com.km.textoverphotp.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

/**
 * The geometry the editors' stickers share: a content of its own size, drawn at a centre, scale and
 * angle (radians). Selected, it shows a border, and with its controls shown, the delete icon on its
 * top-right corner and the edit icon on its top-left one. Subclasses give the content's size and
 * draw it. TextSticker and SvgSticker both extend this rather than one the other, as the editor
 * views tell them apart with instanceof.
 */
public abstract class MovableSticker {

    /**
     * The shorter side may not be scaled below this (dp), so the sticker stays easy to grab.
     */
    private static final float MIN_SIZE_DP = 24;

    /**
     * Scales may be negative, which mirrors the content; width(), height() and the hit tests use
     * their absolute values, while drawForExport scales by the signed ones.
     */
    protected float centerX, centerY, scaleX = 1, scaleY = 1, angle;
    private int displayWidth, displayHeight;
    protected float density;
    private boolean selected;
    private Bitmap deleteIcon, editIcon;
    /** Null draws the icons unfiltered. */
    private final Paint iconPaint;
    protected final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The sticker starts at the screen's centre. */
    protected MovableSticker(Resources res, Paint iconPaint) {
        this.iconPaint = iconPaint;
        // This runs before the centre lines, which need the screen size it stores.
        readDisplay(res);
        centerX = displayWidth / 2f;
        centerY = displayHeight / 2f;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    /**
     * Example: density 3 gives a 6 px border stroke and a 72 px least side.
     */
    protected void readDisplay(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        density = metrics.density;
        borderPaint.setStrokeWidth(2 * density);
    }

    /** The content's own width and height, at scale 1. */
    protected abstract int contentWidth();

    protected abstract int contentHeight();

    /** Draws the content centred on the origin, unturned and unscaled. */
    protected abstract void drawContent(Canvas canvas);

    /** Whether the sticker refuses every new geometry; never, unless a subclass says so. */
    protected boolean isLocked() {
        return false;
    }

    /** Whether a selected sticker shows its icons; always, unless a subclass says otherwise. */
    protected boolean controlsShown() {
        return true;
    }

    /**
     * Takes the new geometry unless the sticker is locked, its centre would leave the screen, or
     * it would shrink below the least size. Returns whether it was taken.
     */
    public boolean setTransform(StickerTransformer transformer) {
        float x = transformer.getCenterX(), y = transformer.getCenterY();
        // The shorter side the proposed scales would give; for example, a 200 x 100 content at
        // scale 0.4 gives 40.
        float side = Math.min(Math.abs(contentWidth() * transformer.getScaleX()),
                Math.abs(contentHeight() * transformer.getScaleY()));
        // A refusal changes nothing. The size test refuses only when the new side is under the
        // least size and also under the current one, so an undersized sticker may still grow. With
        // a 48 px limit and a current side of 30, a new side of 40 is taken; from a current side
        // of 50 it is refused.
        if (isLocked() || x < 0 || y < 0 || x > displayWidth || y > displayHeight
                || (side < MIN_SIZE_DP * density && side < Math.min(width(), height()))) {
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
        return Math.abs(contentWidth() * scaleX);
    }

    private float height() {
        return Math.abs(contentHeight() * scaleY);
    }

    /** The screen point at (dx, dy) from the centre in the sticker's own, turned frame. */
    private float[] toScreen(float dx, float dy) {
        // With angle pi/2, (10, 0) lands at (centerX, centerY + 10), the same clockwise turn
        // Canvas.rotate makes on the y-down screen.
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        return new float[]{centerX + dx * cos - dy * sin, centerY + dx * sin + dy * cos};
    }

    public boolean containsPoint(float x, float y) {
        // The inverse turn brings the touch into the sticker's frame, where the test is an
        // edge-inclusive box of half the scaled size each way.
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
        if (icon == null || !selected || !controlsShown()) return false;
        // The right corner is used for side 1 and the left for -1; the hit box is the icon's own
        // pixel size, centred there and not turned.
        float[] corner = toScreen(side * width() / 2, -height() / 2);
        return Math.abs(x - corner[0]) <= icon.getWidth() / 2f && Math.abs(y - corner[1]) <= icon.getHeight() / 2f;
    }

    public void draw(Canvas canvas) {
        drawForExport(canvas);
        if (!selected) return;
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        // The border is drawn with the scaled size rather than canvas.scale, so the stroke stays 2
        // dp at any scale and a mirrored sticker gets no mirrored border.
        canvas.drawRect(-width() / 2, -height() / 2, width() / 2, height() / 2, borderPaint);
        canvas.restore();
        if (controlsShown()) {
            drawIcon(canvas, deleteIcon, 1);
            drawIcon(canvas, editIcon, -1);
        }
    }

    private void drawIcon(Canvas canvas, Bitmap icon, int side) {
        if (icon == null) return;
        float[] corner = toScreen(side * width() / 2, -height() / 2);
        canvas.drawBitmap(icon, corner[0] - icon.getWidth() / 2f, corner[1] - icon.getHeight() / 2f, iconPaint);
    }

    /** The content alone, without border or icons. */
    public void drawForExport(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        // Scale is applied last, so the content is scaled along its own axes before it is turned;
        // the other way round, unequal x and y scales would shear the turned content.
        canvas.scale(scaleX, scaleY);
        drawContent(canvas);
        canvas.restore();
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
}

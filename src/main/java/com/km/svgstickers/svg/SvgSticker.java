package com.km.svgstickers.svg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.km.textoverphotp.utility.StickerTransformer;

import java.util.List;

/**
 * The paths of an SVG on an editor view, drawn at their centre, scale and angle (radians). The
 * fill colour, stroke colour and stroke width that the editor sets replace the paths' own, on the
 * parts that each path paints. Selected, it shows a border, the delete icon on its top-right
 * corner and the edit (colour) icon on its top-left one.
 */
public class SvgSticker {

    /**
     * The shorter side may not be scaled below this (dp), so the sticker stays easy to grab.
     */
    private static final float MIN_SIZE_DP = 24;

    private final int width, height;
    private final List<SvgPath> paths;
    private float centerX, centerY, scaleX = 1, scaleY = 1, angle;
    private int displayWidth, displayHeight;
    private float density;
    private boolean selected;
    private Bitmap deleteIcon, editIcon;
    /** Null until the editor sets them: each path keeps its own. */
    private Integer fillColor, strokeColor;
    private float strokeWidth = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The paths lie in a width x height box from (0, 0). The sticker starts at the screen's
     * centre.
     */
    public SvgSticker(int width, int height, List<SvgPath> paths, Resources res) {
        this.width = width;
        this.height = height;
        this.paths = paths;
        DisplayMetrics metrics = res.getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        density = metrics.density;
        centerX = displayWidth / 2f;
        centerY = displayHeight / 2f;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
    }

    /**
     * Puts the sticker's top-left corner at position (x, y), at scale 1, unturned.
     */
    public void load(Resources res, int[] position) {
        centerX = position[0] + width / 2f;
        centerY = position[1] + height / 2f;
        scaleX = scaleY = 1;
        angle = 0;
    }

    /**
     * Takes the new geometry unless its centre would leave the screen or it would shrink below
     * the least size. Returns whether it was taken.
     */
    public boolean setTransform(StickerTransformer transformer) {
        float x = transformer.getCenterX(), y = transformer.getCenterY();
        float side = Math.min(Math.abs(width * transformer.getScaleX()), Math.abs(height * transformer.getScaleY()));
        if (x < 0 || y < 0 || x > displayWidth || y > displayHeight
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
        return Math.abs(width * scaleX);
    }

    private float height() {
        return Math.abs(height * scaleY);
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

    /** The top corner on the given side (1 right, -1 left), on the screen. */
    private float[] corner(int side) {
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        float dx = side * width() / 2, dy = -height() / 2;
        return new float[]{centerX + dx * cos - dy * sin, centerY + dx * sin + dy * cos};
    }

    /** Icons show, and so can be hit, only on a selected sticker. */
    private boolean isOnIcon(Bitmap icon, int side, float x, float y) {
        if (icon == null || !selected) return false;
        float[] corner = corner(side);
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
        drawIcon(canvas, deleteIcon, 1);
        drawIcon(canvas, editIcon, -1);
    }

    private void drawIcon(Canvas canvas, Bitmap icon, int side) {
        if (icon == null) return;
        float[] corner = corner(side);
        canvas.drawBitmap(icon, corner[0] - icon.getWidth() / 2f, corner[1] - icon.getHeight() / 2f, null);
    }

    /** The paths alone, without border or icons. */
    public void drawForExport(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.translate(-width / 2f, -height / 2f);
        for (SvgPath path : paths) {
            if (path.getFillColor() != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillColor != null ? fillColor : path.getFillColor());
                canvas.drawPath(path.getPath(), paint);
            }
            if (path.getStrokeColor() != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeColor != null ? strokeColor : path.getStrokeColor());
                paint.setStrokeWidth(strokeWidth >= 0 ? strokeWidth : path.getStrokeWidth());
                canvas.drawPath(path.getPath(), paint);
            }
        }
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

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    /** In dp. */
    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width * density);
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

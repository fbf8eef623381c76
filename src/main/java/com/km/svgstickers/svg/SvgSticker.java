/*
 * Extends MovableSticker by supplying its content size and a drawContent that paints the paths,
 * and sets the parent's position, scale, angle and border fields directly. drawContent shifts by
 * half the size, so the paths' box is centred on the origin of the canvas it is given. The setters
 * only store values and request no redraw, so the owning view must invalidate afterwards.
 */
package com.km.svgstickers.svg;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.textoverphotp.utility.MovableSticker;

import java.util.List;

/**
 * The paths of an SVG on an editor view, drawn at their centre, scale and angle (radians). The
 * fill colour, stroke colour and stroke width that the editor sets replace the paths' own, on the
 * parts that each path paints. Selected, it shows a border, the delete icon on its top-right
 * corner and the edit (colour) icon on its top-left one.
 */
public class SvgSticker extends MovableSticker {

    private final int width, height;
    private final List<SvgPath> paths;
    /** Null until the editor sets them: each path keeps its own. */
    private Integer fillColor, strokeColor;
    /**
     * -1 means unset: any width of 0 or more from the editor replaces each path's own.
     */
    private float strokeWidth = -1;
    /**
     * A single Paint serves every path and both passes; each draw sets the style, colour and width
     * it needs.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The paths lie in a width x height box from (0, 0). The sticker starts at the screen's
     * centre.
     */
    public SvgSticker(int width, int height, List<SvgPath> paths, Resources res) {
        // Passes null for the bitmap, since the content is drawn from the paths.
        super(res, null);
        this.width = width;
        this.height = height;
        this.paths = paths;
    }

    /**
     * Puts the sticker's top-left corner at position (x, y), at scale 1, unturned.
     */
    public void load(Resources res, int[] position) {
        // Example: a 100 x 80 sticker placed at (20, 30) gets its centre at (70, 70).
        centerX = position[0] + width / 2f;
        centerY = position[1] + height / 2f;
        scaleX = scaleY = 1;
        angle = 0;
    }

    @Override
    protected int contentWidth() {
        return width;
    }

    @Override
    protected int contentHeight() {
        return height;
    }

    /** The paths alone. */
    @Override
    protected void drawContent(Canvas canvas) {
        canvas.translate(-width / 2f, -height / 2f);
        for (SvgPath path : paths) {
            // The fill is drawn first, so the stroke lies over the fill's edge.
            if (path.getFillColor() != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillColor != null ? fillColor : path.getFillColor());
                canvas.drawPath(path.getPath(), paint);
            }
            if (path.getStrokeColor() != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeColor != null ? strokeColor : path.getStrokeColor());
                // A width of 0 from setStrokeWidth counts as set, and Paint draws a width of 0 as
                // a one-pixel hairline.
                paint.setStrokeWidth(strokeWidth >= 0 ? strokeWidth : path.getStrokeWidth());
                canvas.drawPath(path.getPath(), paint);
            }
        }
    }

    public void setAngle(float angle) {
        this.angle = angle;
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

    /** In dp. */
    public void setBorderWidth(int width) {
        // Example: 2 dp at density 3 gives a 6 px border.
        borderPaint.setStrokeWidth(width * density);
    }
}

/*
 * Holds the brush settings and records one stroke at a time. handleTouch turns touch events into a
 * Path and a point list, calling the addPoint hook for each point. draw then renders them with the
 * paint from preparePaint. Subclasses change how a stroke looks by overriding preparePaint, which
 * must start with the super call; addPoint, to keep their own state per point; or draw, to render
 * from path, points or that state. The Paint is one shared object that persists between calls, so
 * anything a subclass sets on it stays until it is set again.
 */
package com.km.drawonphotolib.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A brush: its settings (colour with its alpha, size, softness, density and style) and the one
 * stroke that it draws from the touch events of a drag, down to up. As it stands it draws the
 * finger's path as a round line of the brush's size; each brush of com.km.drawonphotolib.brushes
 * draws the stroke in its own way. A brush keeps its stroke, so it can be drawn again on every
 * frame and undone.
 */
public abstract class DrawingSettings {

    /**
     * The one paint every draw uses. Constructors set caps, joins and modes once, and preparePaint
     * resets only colour and width on each call.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /** The finger's path, and the points it went through. */
    protected final Path path = new Path();
    /**
     * Every point of the current stroke in arrival order, in step with path.
     */
    protected final List<PointF> points = new ArrayList<>();
    /**
     * The colour carries the alpha in its top byte. Sizes are in pixels, and density is a
     * per-brush count.
     */
    protected int color = Color.BLACK;
    protected float size = 10;
    protected float softness = 10;
    protected int density = 10;
    private int style;

    protected DrawingSettings(int style) {
        this.style = style;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Round caps and joins are the defaults. Subclass constructors change them after this
        // super call.
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Adds the event's points (the batched ones first) to the stroke; a down starts it. */
    public void handleTouch(MotionEvent event) {
        // A down event starts a new stroke: it clears the path and points, then records the first
        // point.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            path.reset();
            points.clear();
            path.moveTo(event.getX(), event.getY());
            addPoint(event.getX(), event.getY());
            // Returns so that the down point is not added a second time by the code below.
            return;
        }
        // The batched samples are older than the current position, so they go first to keep the
        // path and points in time order.
        for (int i = 0; i < event.getHistorySize(); i++) {
            path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
            addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
        }
        path.lineTo(event.getX(), event.getY());
        addPoint(event.getX(), event.getY());
    }

    /**
     * The hook for every new point. Overrides must call super so that points stays in step with
     * path.
     */
    protected void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, preparePaint());
    }

    /** The paint in the brush's colour and size. */
    protected Paint preparePaint() {
        // Colour and width are reset on every call, so any alpha or width change a subclass makes
        // must come after the super call.
        paint.setColor(color);
        paint.setStrokeWidth(size);
        return paint;
    }

    /** Points on the stroke, one every step along it from its start. */
    protected List<PointF> pointsEvery(float step) {
        // An empty stroke gives no marks; otherwise the first point is always the first mark.
        List<PointF> marks = new ArrayList<>();
        if (points.isEmpty())
            return marks;
        marks.add(points.get(0));
        // next is the distance still to go to the next mark, measured from the start of the
        // current segment.
        float next = step;
        for (int i = 1; i < points.size(); i++) {
            PointF a = points.get(i - 1), b = points.get(i);
            float length = (float) Math.hypot(b.x - a.x, b.y - a.y);
            for (; next <= length; next += step)
                marks.add(new PointF(a.x + (b.x - a.x) * next / length, a.y + (b.y - a.y) * next / length));
            // Carries the remainder into the next segment. For points (0,0), (10,0), (25,0) with
            // step 8: marks at 0, 8, 16 and 24, and next ends at 7. The step must be positive, or
            // the inner loop never ends. A zero-length segment adds nothing, since next is then
            // above 0.
            next -= length;
        }
        return marks;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The alpha is the top byte of the colour.
     */
    public int getAlpha() {
        return Color.alpha(color);
    }

    public void setAlpha(int alpha) {
        // Replaces only the top byte and expects 0 to 255: 128 on 0xFFFF0000 gives 0x80FF0000.
        color = (color & 0xFFFFFF) | (alpha << 24);
    }

    public int getSize() {
        // Size and softness are floats here, and the getters round them: 2.5 gives 3.
        return Math.round(size);
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getSoftness() {
        return Math.round(softness);
    }

    public void setSoftness(float softness) {
        this.softness = softness;
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public int getStyle() {
        return style;
    }

    /**
     * Changes only the stored number. How the stroke is drawn stays with this object's class.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public void setStrokeCap(Paint.Cap cap) {
        // Acts on the shared paint, and preparePaint never resets the cap, so the change lasts
        // until it is set again.
        paint.setStrokeCap(cap);
    }
}

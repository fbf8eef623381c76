/*
 * Holds one grid cell's photo and frame, and draws them. setFrame takes four corner points and
 * centres the photo in their bounding box. On every call, draw builds a padded, rounded clip path
 * from the corners. The photo's centre, scale and angle change through placeImage or setPosition.
 * The corners are ControlPoint objects shared with the caller, and after any of them moves,
 * updateBounds must run so that hit-testing, the padding direction and the rim gradient follow.
 * release drops both bitmaps, so draw and setBitmap must not be called after it.
 */
package com.km.fotogrids.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.km.alphabetpip.view.ControlPoint;
import com.km.textoverphotp.utility.StickerTransformer;

import java.util.List;

/**
 * A photo in a frame of the grid. The frame is the polygon of its four corners, clockwise from the
 * top left, which the user drags to reshape it. The photo is drawn at its centre, scale and angle
 * (radians), clipped to the frame inset by the padding and rounded by the corner radius. With 3D
 * on, the frame's rim is lit at the top left and shaded at the bottom right. Selected, it shows its
 * outline and corners.
 */
public class StickerItem {

    /** Width (px) of the lit and shaded rim of a 3D frame. */
    private static final float RIM = 24f;

    /**
     * The same objects as in the list passed to setFrame, held by reference, so a corner moved
     * through either is moved in both.
     */
    public ControlPoint firstCorner, secondCorner, thirdCorner, fourthCorner;
    /** The box around the corners. */
    public RectF bounds = new RectF();
    /** Set when the view refits the photo to its frame after a swap. */
    public boolean blocked;

    /**
     * bitmap is the one drawn. originalBitmap keeps the photo as loaded while bitmap may be
     * replaced, for example by a filtered copy.
     */
    private Bitmap bitmap, originalBitmap;
    private String imagePath;
    /**
     * The centre is in view pixels. The angle is in radians and is turned into degrees only in
     * draw. One scale serves both axes.
     */
    private float centerX, centerY, scale = 1, angle;
    /**
     * The number of pixels each corner moves towards the bounds centre, on each axis, before
     * clipping.
     */
    private int padding;
    /**
     * How far along each edge from a corner the rounding curve starts, capped at half the edge.
     */
    private float cornerRadius;
    private boolean selected, threeDEnabled;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerItem(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
        originalBitmap = bitmap;
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels wide, for example 6 px on a density-3 screen.
        outlinePaint.setStrokeWidth(2 * res.getDisplayMetrics().density);
        outlinePaint.setColor(0xFFFF6600);
        rimPaint.setStyle(Paint.Style.STROKE);
        // The stroke straddles the clip edge, so only its inner half, RIM pixels wide, survives
        // the clip in draw.
        rimPaint.setStrokeWidth(2 * RIM);
    }

    /**
     * Takes the frame's corners, already in the view's pixels (the template was laid out in
     * templateWidth x templateHeight units), and centres the photo in it.
     */
    public void setFrame(Resources res, List<ControlPoint> corners, int templateWidth, int templateHeight) {
        // Needs at least four points, clockwise from the top left; a shorter list throws.
        firstCorner = corners.get(0);
        secondCorner = corners.get(1);
        thirdCorner = corners.get(2);
        fourthCorner = corners.get(3);
        // Bounds must be set before the centre is read from them.
        updateBounds();
        centerX = bounds.centerX();
        centerY = bounds.centerY();
    }

    /**
     * Takes the box around the four corners; for example, corners (0,0), (100,10), (90,120) and
     * (5,100) give left 0, top 0, right 100, bottom 120.
     */
    public void updateBounds() {
        bounds.set(Math.min(Math.min(firstCorner.x, secondCorner.x), Math.min(thirdCorner.x, fourthCorner.x)),
                Math.min(Math.min(firstCorner.y, secondCorner.y), Math.min(thirdCorner.y, fourthCorner.y)),
                Math.max(Math.max(firstCorner.x, secondCorner.x), Math.max(thirdCorner.x, fourthCorner.x)),
                Math.max(Math.max(firstCorner.y, secondCorner.y), Math.max(thirdCorner.y, fourthCorner.y)));
    }

    /** The corners moved inwards by the padding, joined with curves of the corner radius. */
    private Path framePath() {
        ControlPoint[] corners = {firstCorner, secondCorner, thirdCorner, fourthCorner};
        float[] xs = new float[4], ys = new float[4];
        for (int i = 0; i < 4; i++) {
            // Each coordinate moves by padding towards the bounds centre. With centre x 50 and
            // padding 4, a corner at x 0 goes to 4 and one at x 100 goes to 96. A coordinate
            // exactly on the centre line has signum 0 and does not move.
            xs[i] = corners[i].x + Math.signum(bounds.centerX() - corners[i].x) * padding;
            ys[i] = corners[i].y + Math.signum(bounds.centerY() - corners[i].y) * padding;
        }
        Path path = new Path();
        for (int i = 0; i < 4; i++) {
            // in lies on the edge from the previous corner and out on the edge to the next one; (i
            // + 3) % 4 is i - 1 wrapped, so corner 0's previous corner is corner 3.
            float[] in = towards(xs[i], ys[i], xs[(i + 3) % 4], ys[(i + 3) % 4]);
            float[] out = towards(xs[i], ys[i], xs[(i + 1) % 4], ys[(i + 1) % 4]);
            if (i == 0) path.moveTo(in[0], in[1]);
            else path.lineTo(in[0], in[1]);
            // The corner itself is the control point, so with a zero radius in, out and the corner
            // coincide and the path is the plain polygon.
            path.quadTo(xs[i], ys[i], out[0], out[1]);
        }
        path.close();
        return path;
    }

    /** The point at the corner radius from (x, y) towards (toX, toY), at most halfway there. */
    private float[] towards(float x, float y, float toX, float toY) {
        float length = (float) Math.hypot(toX - x, toY - y);
        // Example: radius 20 on an edge of length 100 gives t 0.2. On an edge of length 30 the
        // radius is cut to 15 and t is 0.5, so the two curves on that edge meet at its middle. A
        // zero-length edge gives t 0, which avoids dividing by zero.
        float t = length == 0 ? 0 : Math.min(cornerRadius, length / 2) / length;
        return new float[]{x + (toX - x) * t, y + (toY - y) * t};
    }

    public void draw(Canvas canvas) {
        Path frame = framePath();
        canvas.save();
        // The clip covers both the photo and the 3D rim; the matching outer restore ends it before
        // the selection outline, so the outline is not clipped.
        canvas.clipPath(frame);
        // The inner save lets the translate, rotate and scale be undone before the rim, which is
        // drawn in view coordinates.
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scale, scale);
        // Half the bitmap's size is subtracted so the bitmap's own centre lands on (centerX,
        // centerY) and the photo turns about that point.
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
        if (threeDEnabled) {
            // The gradient runs along the diagonal of the bounds, from translucent white at the
            // top left to translucent black at the bottom right. It is rebuilt on each draw so it
            // follows moved corners.
            rimPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom,
                    0xB0FFFFFF, 0xB0000000, Shader.TileMode.CLAMP));
            canvas.drawPath(frame, rimPaint);
        }
        canvas.restore();
        if (selected) {
            canvas.drawPath(frame, outlinePaint);
            firstCorner.draw(canvas);
            secondCorner.draw(canvas);
            thirdCorner.draw(canvas);
            fourthCorner.draw(canvas);
        }
    }

    /** Puts the photo unturned at (x, y), at the given scale. */
    public void placeImage(Resources res, float x, float y, float scale) {
        // x and y are view pixels; res is not read.
        centerX = x;
        centerY = y;
        this.scale = scale;
        angle = 0;
    }

    /** Moves, scales and turns the photo inside its frame. */
    public boolean setPosition(StickerTransformer transformer) {
        // Takes the transformer's absolute values, replacing the current ones rather than adding
        // to them, and always reports success.
        centerX = transformer.getCenterX();
        centerY = transformer.getCenterY();
        scale = transformer.getScale();
        angle = transformer.getAngle();
        return true;
    }

    public boolean containsPoint(float x, float y) {
        // Tests the bounding box, not the polygon, so a touch just outside a skewed edge still
        // counts.
        return bounds.contains(x, y);
    }

    public RectF getFrameRect() {
        // Returns the live bounds object, which updateBounds later overwrites in place.
        return bounds;
    }

    /** A photo frame lies under the stickers. */
    public boolean isForeground() {
        return false;
    }

    public void release() {
        // Both draw and setBitmap read bitmap, so neither may run after this.
        bitmap = null;
        originalBitmap = null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Replaces the photo, as with a filtered copy of it, keeping the size it shows at. */
    public void setBitmap(Bitmap bitmap) {
        // Example: a 1000 px wide photo shown at scale 0.5, swapped for a 500 px copy, gets scale
        // 1 and still spans 500 px. This needs a current bitmap and a new one whose width is not
        // zero.
        scale *= (float) this.bitmap.getWidth() / bitmap.getWidth();
        this.bitmap = bitmap;
    }

    public Bitmap getImage() {
        return bitmap;
    }

    public void setImage(Bitmap bitmap) {
        // Unlike setBitmap, this leaves scale alone, so a bitmap of another width shows at another
        // size.
        this.bitmap = bitmap;
    }

    /** The photo as loaded, before any filter. */
    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScale() {
        return scale;
    }

    public float getScaleX() {
        return scale;
    }

    public float getScaleY() {
        return scale;
    }

    public float getAngle() {
        return angle;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void set3DEnabled(boolean enabled) {
        threeDEnabled = enabled;
    }
}

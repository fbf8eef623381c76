/*
 * A draggable point with public coordinates: its owner moves it with moveBy, hit-tests it with
 * contains and draws it each frame.
 */
package com.km.alphabetpip.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A handle that the user drags to reshape a frame or a letter: a point drawn as a small circle,
 * which takes the touches that land within its radius.
 */
public class ControlPoint {

    private static final float RADIUS = 30;
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        PAINT.setColor(Color.WHITE);
        PAINT.setStyle(Paint.Style.FILL);
    }

    public float x;
    public float y;

    public ControlPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public boolean contains(float px, float py) {
        // Touches count within radius 30, while the dot is drawn with radius 15, so the touch area
        // is wider than the dot. Comparing squared distances avoids a square root.
        return (px - x) * (px - x) + (py - y) * (py - y) <= RADIUS * RADIUS;
    }

    public void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public void draw(Canvas canvas) {
        canvas.drawCircle(x, y, RADIUS / 2, PAINT);
    }
}

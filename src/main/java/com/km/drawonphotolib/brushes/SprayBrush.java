/*
 * Scatters random drops in a disc around each point as it arrives, storing them flat in a growing
 * array that draw hands straight to drawPoints.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

import java.util.Arrays;
import java.util.Random;

/** A spray can: at each point of the stroke, as many fine drops as its density, strewn within its size. */
public class SprayBrush extends DrawingSettings {
    private final Random random = new Random();
    /**
     * x, y pairs, one after another; it only ever grows.
     */
    private float[] drops = new float[0];
    /**
     * The number of floats in use, which is twice the number of drops.
     */
    private int count;

    public SprayBrush() {
        super(BrushStyles.SPRAY);
    }

    @Override
    protected void addPoint(float x, float y) {
        super.addPoint(x, y);
        // Makes room for this point's density drops with the capacity doubled: from empty, density
        // 10 needs 20 floats, so 40 are reserved.
        if (count + density * 2 > drops.length)
            drops = Arrays.copyOf(drops, (count + density * 2) * 2);
        for (int i = 0; i < density; i++) {
            // Evenly over the disc: the square root keeps the drops from bunching at its centre.
            double r = size * Math.sqrt(random.nextDouble()), angle = random.nextDouble() * 2 * Math.PI;
            drops[count++] = x + (float) (r * Math.cos(angle));
            drops[count++] = y + (float) (r * Math.sin(angle));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = preparePaint();
        // Drops are a tenth of the size and at least 1 px; the inherited round cap makes them
        // round.
        paint.setStrokeWidth(Math.max(1, size / 10));
        // drawPoints counts values, not points, so count floats give count / 2 drops.
        canvas.drawPoints(drops, 0, count, paint);
    }
}

/*
 * Adds random filled squares around each point as it is added to the stroke, then fills every
 * square on each draw.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Scattered boxes: at each point of the stroke, one square for every five of its density, a third
 * to a half of its size across, strewn within twice its size.
 */
public class ScatterBrush extends DrawingSettings {
    /**
     * The squares are made once, when their point arrives, so every redraw shows the same scatter.
     */
    private final Random random = new Random();
    /**
     * Every square made so far, in canvas coordinates; draw fills them all.
     */
    private final List<RectF> boxes = new ArrayList<>();

    public ScatterBrush() {
        super(BrushStyles.SCATTER);
    }

    @Override
    protected void addPoint(float x, float y) {
        super.addPoint(x, y);
        // density / 5 squares per point, at least one: density 10 gives 2, and density 3 gives 1.
        for (int i = 0; i < Math.max(1, density / 5); i++) {
            // The half-side is size * (2 to 3) / 12, so the side is size/3 to size/2: size 12
            // gives sides of 4 to 6 px.
            float half = size * (2 + random.nextFloat()) / 12;
            // Each axis is offset uniformly by up to 2 * size, so the centres fall within a square
            // around the point.
            float cx = x + (random.nextFloat() * 2 - 1) * size * 2, cy = y + (random.nextFloat() * 2 - 1) * size * 2;
            boxes.add(new RectF(cx - half, cy - half, cx + half, cy + half));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = preparePaint();
        // The squares are filled, not outlined; the shared paint keeps the FILL style after this
        // call.
        paint.setStyle(Paint.Style.FILL);
        for (RectF box : boxes)
            canvas.drawRect(box, paint);
    }
}

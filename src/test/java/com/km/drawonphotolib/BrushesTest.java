/*
 * Checks every brush by feeding it made-up touch events and drawing the result onto a bitmap with
 * real pixels. The drag helper sets colour and size, turns a straight line into a down, moves and
 * an up through handleTouch, and only then calls draw. The general test bounds each stroke to its
 * path. The others compare looks: opacity and width, gaps along the line, the calligraphy nib's
 * direction, how the spray spreads, and an eraser that clears paper with a soft edge.
 */
package com.km.drawonphotolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.km.drawonphotolib.brushes.CalligraphyBrush;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.DashedBrush;
import com.km.drawonphotolib.brushes.DottedBrush;
import com.km.drawonphotolib.brushes.GradientBrush;
import com.km.drawonphotolib.brushes.HighlighterBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.PatternBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.PencilBrush;
import com.km.drawonphotolib.brushes.ScatterBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushes.SoftBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.StampBrush;
import com.km.drawonphotolib.drawing.BrushSettings;
import com.km.drawonphotolib.drawing.DrawingSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Each brush turns a drag into its stroke on a 200x200 canvas, across its middle (y = 100). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushesTest {

    /**
     * Opaque red, used both as the brush colour and for exact pixel checks.
     */
    private static final int RED = 0xFFFF0000;

    /** Drags the brush (red, size 10) from (x0, y0) to (x1, y1) in steps of 5 px, then draws it on the bitmap. */
    private static Bitmap drag(DrawingSettings brush, Bitmap bitmap, float x0, float y0, float x1, float y1) {
        brush.setColor(RED);
        brush.setSize(10);
        // One step per 5 px of distance, and at least one so that a tap still gives a down and an
        // up: the 120 px drag across takes 24 steps, a tap takes 1.
        int steps = (int) Math.max(1, Math.hypot(x1 - x0, y1 - y0) / 5);
        for (int i = 0; i <= steps; i++) {
            // The first event is a down, the last an up and the rest moves; with one step there
            // are no moves at all.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The event time i keeps the events in order, and positions are interpolated in a
            // straight line, e.g. step 12 of 24 is at x 40 + 120 * 12 / 24 = 100.
            MotionEvent event = MotionEvent.obtain(0, i, action, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0);
            brush.handleTouch(event);
            event.recycle();
        }
        brush.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap across(DrawingSettings brush) {
        return drag(brush, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), 40, 100, 160, 100);
    }

    /**
     * A loose test for red, since brushes blend, soften or texture the colour; transparent pixels
     * never count.
     */
    private static boolean reddish(int pixel) {
        return Color.alpha(pixel) > 0 && Color.red(pixel) > 100 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }

    /** Lengths of the runs of drawn pixels along row y. */
    private static String runs(Bitmap bitmap, int y) {
        StringBuilder runs = new StringBuilder();
        int run = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Any pixel that is not fully transparent counts as drawn, whatever its colour; a run
            // still open at the last column is not recorded, and the strokes here end well before
            // it.
            if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                run++;
            } else if (run > 0) {
                runs.append(run).append(' ');
                run = 0;
            }
        }
        return runs.toString().trim();
    }

    @Test
    public void everyBrushDrawsTheDragInItsColourNearThePath() {
        Context context = RuntimeEnvironment.getApplication();
        DrawingSettings[] brushes = {new PenBrush(), new MarkerBrush(), new PencilBrush(), new HighlighterBrush(),
                new GradientBrush(200, 200), new PatternBrush(200, 200), new DottedBrush(), new DashedBrush(),
                new ChalkBrush(), new CrayonBrush(), new NeonBrush(), new CalligraphyBrush(), new SprayBrush(),
                new ScatterBrush(), new BrushSettings(), new SketchBrush(), new StampBrush(context)};
        for (DrawingSettings brush : brushes) {
            Bitmap bitmap = across(brush);
            int red = 0, far = 0;
            // Counts reddish pixels within x 10..189, and any drawn pixel more than 40 px off row
            // 100 or within 10 px of either side.
            for (int y = 0; y < 200; y++)
                for (int x = 0; x < 200; x++) {
                    int pixel = bitmap.getPixel(x, y);
                    if (reddish(pixel) && x >= 10 && x < 190)
                        red++;
                    if (Color.alpha(pixel) > 0 && (Math.abs(y - 100) > 40 || x < 10 || x >= 190))
                        far++;
                }
            String name = brush.getClass().getSimpleName();
            assertTrue(name + " draws in red", red > 20);
            assertEquals(name + " draws nothing far from the path", 0, far);
        }
    }

    @Test
    public void aTapDrawsADot() {
        Bitmap bitmap = drag(new PenBrush(), Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), 25, 25, 25, 25);
        // A zero-length drag gives a single step, so only a down and an up at (25, 25), and the
        // pen must still leave an opaque red dot there.
        assertEquals(RED, bitmap.getPixel(25, 25));
    }

    @Test
    public void theEraserClearsWithASoftEdge() {
        Bitmap paper = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        paper.eraseColor(Color.WHITE);
        SoftBrush eraser = new SoftBrush();
        eraser.setSoftness(4);
        drag(eraser, paper, 40, 100, 160, 100);
        // The path's centre must be fully cleared and the paper 50 px below it left white, while
        // somewhere 0..19 px below the path a pixel must be partly transparent.
        assertEquals(0, Color.alpha(paper.getPixel(100, 100)));
        assertEquals(Color.WHITE, paper.getPixel(100, 150));
        boolean faded = false;
        for (int y = 100; y < 120; y++)
            faded |= Color.alpha(paper.getPixel(100, y)) > 0 && Color.alpha(paper.getPixel(100, y)) < 255;
        assertTrue("the edge fades", faded);
    }

    @Test
    public void inkLooks() {
        // The pen is opaque, the highlighter lets what is under it show, and is broader.
        assertEquals(255, Color.alpha(across(new PenBrush()).getPixel(100, 100)));
        Bitmap highlighted = across(new HighlighterBrush());
        // 102 of 255 is 40 percent alpha, give or take 2; 8 px below the line is inside the
        // highlighter's stroke but outside the pen's.
        assertEquals(102, Color.alpha(highlighted.getPixel(100, 100)), 2);
        assertTrue(Color.alpha(highlighted.getPixel(100, 108)) > 0);
        assertEquals(0, Color.alpha(across(new PenBrush()).getPixel(100, 108)));
        // The gradient darkens across the drawing, the neon tube has a white core in a red glow.
        Bitmap gradient = across(new GradientBrush(200, 200));
        assertTrue(Color.red(gradient.getPixel(50, 100)) > Color.red(gradient.getPixel(150, 100)));
        Bitmap neon = across(new NeonBrush());
        // ORing in full alpha compares only the colour channels of the core, whatever its own
        // alpha is.
        assertEquals(Color.WHITE, neon.getPixel(100, 100) | 0xFF000000);
        assertTrue(reddish(neon.getPixel(100, 106)));
    }

    @Test
    public void brokenLinesLeaveGaps() {
        assertEquals("1 strand", 1, runs(across(new PenBrush()), 100).split(" ").length);
        // Dots 10 px wide every 20 px; dashes 30 px long with gaps of 20.
        String dots = runs(across(new DottedBrush()), 100);
        assertTrue(dots, dots.split(" ").length >= 6);
        for (String dot : dots.split(" "))
            assertEquals(dots, 10, Integer.parseInt(dot), 2);
        // Over x 40..160, dashes of 30 with gaps of 20 give two whole dashes and a last one cut to
        // 20 where the drag ends; runs of 29 and 31 are counted as 30.
        assertEquals("30 30 20", runs(across(new DashedBrush()), 100).replaceAll("(29|31)", "30"));
        String stripes = runs(across(new PatternBrush(200, 200)), 100);
        assertTrue(stripes, stripes.split(" ").length >= 8);
    }

    @Test
    public void theCalligraphyNibIsBroadAcrossItsEdgeAndThinAlongIt() {
        Bitmap across = across(new CalligraphyBrush());
        // The diagonal from (50, 150) to (150, 50) runs along the nib's edge and must be at most 3
        // px thick at column 100, while the flat drag crosses the edge and must cover about 7 px.
        Bitmap along = drag(new CalligraphyBrush(), Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), 50, 150, 150, 50);
        int broad = 0, thin = 0;
        for (int y = 0; y < 200; y++) {
            broad += Color.alpha(across.getPixel(100, y)) > 0 ? 1 : 0;
            thin += Color.alpha(along.getPixel(100, y)) > 0 ? 1 : 0;
        }
        assertEquals(7, broad, 1);
        assertTrue("thin: " + thin, thin <= 3);
    }

    @Test
    public void sprayDropsStayWithinTheSizeAndGrowWithTheDensity() {
        int[] drops = new int[2];
        for (int i = 0; i < 2; i++) {
            SprayBrush spray = new SprayBrush();
            // Density 5, then 40, at a single tap point: every drop must fall within 12 px of the
            // tap, and the higher density must leave more drawn pixels.
            spray.setDensity(i == 0 ? 5 : 40);
            Bitmap bitmap = drag(spray, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), 100, 100, 100, 100);
            for (int y = 0; y < 200; y++)
                for (int x = 0; x < 200; x++)
                    if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                        drops[i]++;
                        assertTrue(Math.hypot(x - 100, y - 100) <= 12);
                    }
        }
        assertTrue(drops[0] + " < " + drops[1], drops[0] < drops[1]);
    }
}

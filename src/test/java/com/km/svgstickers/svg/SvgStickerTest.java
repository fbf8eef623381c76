/*
 * Builds a sticker from the stub pack's flower.svg the way the editors add one, with its paths
 * fitted into 120 x 120 and its top-left corner at (40, 40), then checks its exported colours, hit
 * tests, corner buttons and transform limits. The file's own colours are drawn until the editor
 * sets one; the corner buttons answer only while the sticker is selected; and setTransform returns
 * false for a transform it refuses, leaving the sticker where it was.
 */
package com.km.svgstickers.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.km.textoverphotp.utility.StickerTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SvgStickerTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    /** The flower of the server's sticker pack, 120 px wide with its top-left corner at (40, 40), as the editors add it. */
    private SvgSticker flower() {
        SvgDocument doc = SvgLoader.load(RuntimeEnvironment.getApplication(), "stubs/server-data/textover/svgs/flower.svg");
        Matrix m = new Matrix();
        // CENTER scales the document evenly into 120 x 120 and centres it; the paths are
        // transformed in place before the sticker takes them.
        m.setRectToRect(new RectF(0, 0, doc.getWidth(), doc.getHeight()), new RectF(0, 0, 120, 120), Matrix.ScaleToFit.CENTER);
        for (SvgPath path : doc.getPaths()) {
            path.getPath().transform(m);
        }
        SvgSticker sticker = new SvgSticker(120, 120, doc.getPaths(), res);
        // With its corner at (40, 40) the flower spans 40 to 160 on both axes, centred on (100,
        // 100).
        sticker.load(res, new int[]{40, 40});
        return sticker;
    }

    private static Bitmap export(SvgSticker sticker) {
        // A 200 x 200 bitmap holds the whole 40 to 160 span.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        sticker.drawForExport(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsItsShapeInItsOwnColoursUntilTheEditorSetsOne() {
        SvgSticker sticker = flower();
        Bitmap own = export(sticker);
        // The top petal's centre, the flower's heart, and a corner outside the petals.
        assertEquals(0xFFE91E63, own.getPixel(100, 76));
        assertEquals(0xFFFFC107, own.getPixel(100, 100));
        // The corner at (45, 45) stays transparent (0) before and after recolouring, so only the
        // shape's own pixels take the new colour.
        assertEquals(0, own.getPixel(45, 45));

        sticker.setFillColor(Color.RED);
        sticker.setStrokeColor(Color.RED);
        sticker.setStrokeWidth(1);
        Bitmap recoloured = export(sticker);
        assertEquals(Color.RED, recoloured.getPixel(100, 76));
        assertEquals(Color.RED, recoloured.getPixel(100, 100));
        assertEquals(0, recoloured.getPixel(45, 45));
    }

    @Test
    public void isHitAndTurnedAsItsFrameAndShowsItsIconsOnlySelected() {
        SvgSticker sticker = flower();
        // The icons are blank, since only where they are matters for the hit tests.
        sticker.setDeleteIcon(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        sticker.setEditIcon(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        assertTrue(sticker.containsPoint(155, 100));
        // The delete button sits on the top-right corner (160, 40) and the edit button on the
        // top-left (40, 40); neither answers until the sticker is selected.
        assertFalse(sticker.isOnDeleteButton(160, 40));
        sticker.setSelected(true);
        assertTrue(sticker.isOnDeleteButton(160, 40));
        assertTrue(sticker.isOnEditButton(40, 40));

        StickerTransformer transformer = new StickerTransformer();
        transformer.set(100, 100, true, 0.5f, false, 0.5f, 2, true, (float) (Math.PI / 2));
        assertTrue(sticker.setTransform(transformer));
        // Now 240 wide and 60 tall on screen; the delete icon on the turned top-right corner.
        assertTrue(sticker.containsPoint(215, 100));
        assertFalse(sticker.containsPoint(100, 135));
        assertTrue(sticker.isOnDeleteButton(220, 130));

        transformer.set(400, 100, true, 1, false, 1, 1, true, 0);
        // A centre at (400, 100) is refused, and so is a scale of 0.1; after both the centre is
        // still 100, so a refused transform changes nothing.
        assertFalse(sticker.setTransform(transformer));
        transformer.set(100, 100, true, 0.1f, false, 0.1f, 0.1f, true, 0);
        assertFalse(sticker.setTransform(transformer));
        assertEquals(100, sticker.getCenterX(), 0);
    }
}

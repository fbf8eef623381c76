/*
 * Feeds small SVG texts to SvgLoader through temporary files and checks the SvgDocument it builds:
 * size from the viewBox or from width and height, paths moved to the viewBox origin, fill and
 * stroke taken from enclosing groups, and null for anything it cannot read. It also checks that
 * SvgParser.parse fits paths into a box on new path objects, leaving the document's own ones
 * alone.
 */
package com.km.svgstickers.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    private SvgDocument load(String svg) throws Exception {
        // SvgLoader reads from a path, so each text goes to a new file that the TemporaryFolder
        // rule deletes after the test.
        File file = folder.newFile();
        Files.write(file.toPath(), svg.getBytes("UTF-8"));
        return SvgLoader.load(context, file.getPath());
    }

    private static RectF bounds(SvgPath path) {
        RectF bounds = new RectF();
        path.getPath().computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void readsTheViewBoxAndPlacesThePathsInIt() throws Exception {
        // With viewBox 10 20 100 50 the path runs from (10, 20) to (110, 70); after subtracting
        // the origin it spans (0, 0, 100, 50), and the size is the viewBox's 100 by 50.
        SvgDocument doc = load("<svg viewBox=\"10 20 100 50\"><path d=\"M10 20h100v50H10z\"/></svg>");
        assertEquals(100, doc.getWidth(), 0);
        assertEquals(50, doc.getHeight(), 0);
        assertEquals(new RectF(0, 0, 100, 50), bounds(doc.getPaths().get(0)));
        // With no colours given, a path fills black and has no stroke (0).
        assertEquals(Color.BLACK, doc.getPaths().get(0).getFillColor());
        assertEquals(0, doc.getPaths().get(0).getStrokeColor());

        // A thumbnail: fitted into a 40 x 40 box and centred, the document's own paths unchanged.
        List<SvgPath> scaled = new SvgParser(context).parse(40, 40, doc.getPaths(), 100, 50);
        // Fitting 100 x 50 into 40 x 40 scales by min(0.4, 0.8) = 0.4 to 40 x 20, and centring
        // moves it down (40 - 20) / 2 = 10, giving (0, 10, 40, 30).
        assertEquals(new RectF(0, 10, 40, 30), bounds(scaled.get(0)));
        assertEquals(new RectF(0, 0, 100, 50), bounds(doc.getPaths().get(0)));
    }

    @Test
    public void takesTheSizeAndColoursFromTheElementsAround() throws Exception {
        // The "px" suffix on width is accepted, and a rect adds no path, so only the two path
        // elements count.
        SvgDocument doc = load("<?xml version=\"1.0\"?><svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200px\" height=\"100\">"
                + "<g fill=\"#0f0\" stroke=\"navy\" stroke-width=\"3\"><rect width=\"5\" height=\"5\"/>"
                + "<path d=\"M0 0L10 10\" fill=\"none\"/><path d=\"m0 0c5 0 10 5 10 10z\" stroke=\"#80FF0000\"/></g></svg>");
        assertEquals(200, doc.getWidth(), 0);
        assertEquals(100, doc.getHeight(), 0);
        assertEquals(2, doc.getPaths().size());
        SvgPath line = doc.getPaths().get(0);
        // fill="none" gives a fill of 0, while stroke and stroke-width come from the group, with
        // navy read as rgb(0, 0, 128).
        assertEquals(0, line.getFillColor());
        assertEquals(Color.rgb(0, 0, 128), line.getStrokeColor());
        assertEquals(3, line.getStrokeWidth(), 0);
        assertEquals(Color.GREEN, doc.getPaths().get(1).getFillColor());
        // The short "#0f0" expands to full green, and eight hex digits carry alpha first, so
        // "#80FF0000" is 0x80FF0000.
        assertEquals(0x80FF0000, doc.getPaths().get(1).getStrokeColor());
    }

    @Test
    public void aFileThatIsNoReadableSvgLoadsAsNothing() throws Exception {
        // A missing file, an unclosed tag, a root with no size, a root other than svg, a bad
        // number in the path data and a two-digit colour each load as null.
        assertNull(SvgLoader.load(context, new File(folder.getRoot(), "missing.svg").getPath()));
        assertNull(load("<svg viewBox=\"0 0 10 10\"><path d=\"M0 0L10 10\"></svg>"));
        assertNull(load("<svg><path d=\"M0 0L10 10\"/></svg>"));
        assertNull(load("<html width=\"10\" height=\"10\"><path d=\"M0 0L10 10\"/></html>"));
        assertNull(load("<svg viewBox=\"0 0 10 10\"><path d=\"M0 0L1x 10\"/></svg>"));
        assertNull(load("<svg viewBox=\"0 0 10 10\"><path d=\"M0 0L10 10\" fill=\"#12\"/></svg>"));
    }
}

/*
 * read makes a single pass over the XML with a pull parser, pushing an inherited style entry on
 * every start tag and popping one on every end tag. The first element fixes the view box, and each
 * later path element becomes an SvgPath offset by the view box origin. parse works apart from
 * reading, making scaled copies of paths already read for a target box. The constructor ignores
 * its context and nothing keeps state; read and the helpers are static.
 */
package com.km.svgstickers.svg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Reads SVG files and scales their paths. Of an SVG it reads the size (the view box, or else the
 * width and height of the root element) and each path element, with the fill, stroke and stroke
 * width that it gives itself or takes from an enclosing element; by default a path is filled black,
 * with no stroke. Other elements draw nothing.
 */
public class SvgParser {
    private static final String[] STYLE_ATTRIBUTES = {"fill", "stroke", "stroke-width"};

    public SvgParser(Context context) {
    }

    /**
     * Copies of the paths of a docWidth x docHeight document, scaled to fit a width x height box
     * and centred in it, keeping their proportions.
     */
    public List<SvgPath> parse(float width, float height, List<SvgPath> paths, float docWidth, float docHeight) {
        Matrix matrix = new Matrix();
        // CENTER keeps proportions: a 100 x 50 document in a 200 x 200 box scales by 2 to 200 x
        // 100 and moves down by 50.
        matrix.setRectToRect(new RectF(0, 0, docWidth, docHeight), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        List<SvgPath> scaled = new ArrayList<>();
        for (SvgPath path : paths) {
            Path copy = new Path();
            // Transforming into a new Path leaves the source paths unscaled, so parse can run
            // again for another size.
            path.getPath().transform(matrix, copy);
            // Colours and stroke width are copied as they are, so strokes keep their document
            // width after scaling.
            scaled.add(new SvgPath(copy, path.getFillColor(), path.getStrokeColor(), path.getStrokeWidth()));
        }
        return scaled;
    }

    /**
     * Throws when the XML is malformed, its root isn't an svg element giving its size, or a path's
     * data, a colour or a width can't be read. A path element without data is passed over.
     */
    static SvgDocument read(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(in, null);
        // The fill, stroke and stroke width in force at each open element, the defaults below them.
        Deque<String[]> styles = new ArrayDeque<>();
        // Every start tag pushes and every end tag pops one entry, so this bottom entry stays
        // while reading.
        styles.push(new String[]{"black", "none", "1"});
        float[] viewBox = null;
        List<SvgPath> paths = new ArrayList<>();
        // Text, comments and other events are skipped; only start and end tags matter.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG) {
                styles.pop();
            } else if (event == XmlPullParser.START_TAG) {
                // Cloned so an element's own attributes leave its parent's entry unchanged.
                String[] style = styles.peek().clone();
                // Only these attributes are read, so values given inside a style attribute have no
                // effect.
                for (int i = 0; i < STYLE_ATTRIBUTES.length; i++) {
                    String value = parser.getAttributeValue(null, STYLE_ATTRIBUTES[i]);
                    if (value != null) {
                        style[i] = value.trim();
                    }
                }
                // Pushed for every element, path or not, so that the matching end tag pops the
                // right entry.
                styles.push(style);
                // The first start tag is the root; readViewBox throws unless it is an svg element
                // with a size.
                if (viewBox == null) {
                    viewBox = readViewBox(parser);
                } else if ("path".equals(parser.getName())) {
                    Path path = PathParser.createPathFromPathData(parser.getAttributeValue(null, "d"));
                    if (path != null) {
                        // Moves the paths into the box from (0, 0): with viewBox "10 20 100 100",
                        // the point (10, 20) lands on (0, 0).
                        path.offset(-viewBox[0], -viewBox[1]);
                        // Colours and width are parsed only here, so a bad value on a group
                        // element throws only once a path inherits it.
                        paths.add(new SvgPath(path, parseColor(style[0]), parseColor(style[1]), parseLength(style[2])));
                    }
                }
            }
        }
        // Reached only when no start tag appeared at all.
        if (viewBox == null) {
            throw new IOException("No svg element");
        }
        return new SvgDocument(viewBox[2], viewBox[3], paths);
    }

    /** The root's view box as {x, y, width, height}: its viewBox, or else (0, 0, width, height). */
    private static float[] readViewBox(XmlPullParser parser) throws IOException {
        String viewBox = parser.getAttributeValue(null, "viewBox");
        String width = parser.getAttributeValue(null, "width");
        String height = parser.getAttributeValue(null, "height");
        float[] box = new float[4];
        if (!"svg".equals(parser.getName())) {
            throw new IOException("The root is not an svg element");
        } else if (viewBox != null) {
            // Splits on spaces and commas, e.g. "0,0 24 24" gives 0, 0, 24 and 24; fewer than four
            // numbers throws ArrayIndexOutOfBoundsException.
            String[] values = viewBox.trim().split("[\\s,]+");
            for (int i = 0; i < 4; i++) {
                box[i] = Float.parseFloat(values[i]);
            }
        } else if (width != null && height != null) {
            box[2] = parseLength(width);
            box[3] = parseLength(height);
        }
        // Also catches a root that has neither a viewBox nor both width and height, whose size
        // stays 0; a negative size fails here too.
        if (box[2] <= 0 || box[3] <= 0) {
            throw new IOException("The svg element gives no size");
        }
        return box;
    }

    private static float parseLength(String value) {
        // Only a px unit is removed: "24px" gives 24, while "24pt" or "50%" throw
        // NumberFormatException.
        return Float.parseFloat(value.trim().replace("px", ""));
    }

    /** 0 for "none"; "#rgb" stands for "#rrggbb". */
    private static int parseColor(String value) {
        // 0 is the fully transparent colour int, which SvgSticker treats as nothing to paint.
        if ("none".equals(value)) {
            return 0;
        }
        // Example: "#f60" becomes "#ff6600".
        if (value.length() == 4 && value.charAt(0) == '#') {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
        }
        // Color.parseColor accepts #rrggbb, #aarrggbb and a set of colour names such as the
        // default "black"; any other form, rgb() included, throws IllegalArgumentException.
        return Color.parseColor(value);
    }
}

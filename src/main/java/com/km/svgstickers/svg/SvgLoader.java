/*
 * Both load methods open a stream and pass it through read to SvgParser.read. Every exception,
 * whether in opening or parsing, becomes a logged error and a null result, so callers must check
 * for null.
 */
package com.km.svgstickers.svg;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Loads an SVG document from a raw resource or a file.
 */
public class SvgLoader {

    /** Null when the resource can't be read or isn't an SVG that SvgParser reads. */
    public static SvgDocument load(Context context, int rawRes) {
        try {
            return read(context.getResources().openRawResource(rawRes));
        } catch (Exception e) {
            Log.e("SvgLoader", "Can't load SVG resource " + rawRes, e);
            return null;
        }
    }

    /** Null when the file can't be read or isn't an SVG that SvgParser reads. */
    public static SvgDocument load(Context context, String path) {
        try {
            // A missing file throws here, before read runs, and is caught below like a parse
            // error.
            return read(new FileInputStream(path));
        } catch (Exception e) {
            Log.e("SvgLoader", "Can't load SVG file " + path, e);
            return null;
        }
    }

    private static SvgDocument read(InputStream in) throws Exception {
        try {
            return SvgParser.read(in);
        } finally {
            in.close();
        }
    }
}

/*
 * Loads a layout by category and index from a JSON asset, turning each rectangle into four corner
 * points in 1000-unit space. scaleLayout then maps those corners to an actual area.
 */
package com.km.fotogrids.grid;

import android.content.Context;

import com.km.alphabetpip.view.ControlPoint;
import com.km.animatetextutil.jsonunit.JsonFileReader;
import com.km.fotogrids.model.GridLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the grid layouts from assets/grids/&lt;shape&gt;.json: under each category ("category" and
 * the number of photos), a list of layouts, each a list of frames [left, top, right, bottom] in a
 * square of 1000 units.
 */
public class GridHelper {

    /**
     * The side of the square the layout coordinates are given in.
     */
    private static final float UNITS = 1000f;

    public GridLayout loadDefaultLayout(Context context, String shape, String category) {
        // The category's first layout.
        return loadLayout(context, shape, category, 0);
    }

    /** The category's layout at index, or null when there is none. */
    public GridLayout loadLayout(Context context, String shape, String category, int index) {
        try {
            // Reads and parses the whole file on every call. A missing category or an index out of
            // range raises JSONException, which gives null.
            JSONArray frames = new JSONObject(JsonFileReader.loadJson(context, "grids/" + shape + ".json"))
                    .getJSONArray(category).getJSONArray(index);
            GridLayout layout = new GridLayout();
            for (int i = 0; i < frames.length(); i++) {
                JSONArray rect = frames.getJSONArray(i);
                // getDouble also accepts numbers written as strings.
                float left = (float) rect.getDouble(0), top = (float) rect.getDouble(1);
                float right = (float) rect.getDouble(2), bottom = (float) rect.getDouble(3);
                // The corners go top left, top right, bottom right, bottom left: clockwise, with y
                // growing downwards.
                layout.frames.add(Arrays.asList(new ControlPoint(left, top), new ControlPoint(right, top),
                        new ControlPoint(right, bottom), new ControlPoint(left, bottom)));
            }
            return layout;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The layout drawn in a width x height area whose top left is (left, top). */
    public GridLayout scaleLayout(GridLayout layout, float width, float height, float left, float top) {
        // Builds new points into a new layout, leaving the input as it was.
        GridLayout scaled = new GridLayout();
        for (List<ControlPoint> frame : layout.frames) {
            List<ControlPoint> corners = new ArrayList<>();
            for (ControlPoint point : frame) {
                // Point (500, 250) in an 800 x 600 area at (40, 100) maps to (440, 250).
                corners.add(new ControlPoint(left + point.x * width / UNITS, top + point.y * height / UNITS));
            }
            scaled.frames.add(corners);
        }
        return scaled;
    }
}

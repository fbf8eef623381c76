/*
 * Uses ColorPicker the way the drawing screens do: each open builds a new picker, checks that it
 * is not showing, adds its view to an overlay and shows it. Picks arrive through a colour
 * listener, which also records dismissal, and a brush listener that receives a DrawingSettings;
 * both are collected into lists. The tests cover the colour and style rows, the previews, the
 * highlighted cell for the settings passed in, the density bar reporting on release, and the
 * showing state that carries over between picker instances until one hides or closes the panel.
 */
package com.km.drawonphotolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;
import com.km.drawonphotolib.settings.ColorSettings;
import com.km.textoverphotp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The picker as the drawing screens use it: made anew on each toggle, its view put into the screen's overlay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerTest {

    /**
     * Takes the place of a screen's overlay; each opened picker's view is added to it.
     */
    private FrameLayout overlay;
    private final List<Integer> colors = new ArrayList<>();
    private final List<DrawingSettings> brushes = new ArrayList<>();
    private boolean dismissed;

    private final ColorPicker.OnColorSelectedListener colorListener = new ColorPicker.OnColorSelectedListener() {
        @Override
        public void onColorSelected(ColorPicker colorPicker, int color) {
            colors.add(color);
        }

        @Override
        public void onDismissed(ColorPicker colorPicker) {
            dismissed = true;
        }
    };

    private final BrushStyleListener brushListener = new BrushStyleListener() {
        @Override
        public void onBrushSelected(Object brush) {
            brushes.add((DrawingSettings) brush);
        }
    };

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        overlay = new FrameLayout(activity);
        activity.setContentView(overlay);
        // A panel that an earlier test's screen still shows.
        new ColorPicker(activity, 0, true, null, null, null).hide();
    }

    /** Opens the picker as the screens' toggles do, when it is not showing. */
    private ColorPicker open(ColorSettings settings) {
        // Every picker starts from 0xFF123456, so an alpha from the settings is laid over that
        // colour, as 0x80123456 in the later test shows.
        ColorPicker picker = new ColorPicker(overlay.getContext(), 0xFF123456, true, colorListener, brushListener, settings);
        assertFalse(picker.isShowing());
        overlay.addView(picker.getView());
        picker.show();
        return picker;
    }

    private ViewGroup row(ColorPicker picker, int id) {
        return (ViewGroup) picker.getView().findViewById(id);
    }

    @Test
    public void showsColoursAndStylesAndReportsThePicks() {
        ColorPicker picker = open(null);
        ViewGroup colorRow = row(picker, R.id.colorpicker_colors), styleRow = row(picker, R.id.colorpicker_styles);
        assertEquals(12, colorRow.getChildCount());
        assertEquals(BrushStyles.COUNT, styleRow.getChildCount());
        // Each style shows a stroke of its brush on the grey paper (the eraser's clears it).
        int paper = overlay.getContext().getColor(R.color.colorpicker_paper);
        // Counts pixels along each preview's middle row that differ from the paper colour; more
        // than 3 means a stroke, or the eraser's cleared trail, can be seen.
        for (int s = 0; s < BrushStyles.COUNT; s++) {
            Bitmap preview = ((BitmapDrawable) ((ImageView) styleRow.getChildAt(s)).getDrawable()).getBitmap();
            int marked = 0;
            for (int x = 0; x < preview.getWidth(); x++)
                marked += preview.getPixel(x, preview.getHeight() / 2) != paper ? 1 : 0;
            assertTrue("style " + s, marked > 3);
        }

        // The fourth colour cell: its colour goes to the colour listener and also, with the
        // default style, into a new brush.
        colorRow.getChildAt(3).performClick();
        assertEquals(0xFFF44336, (int) colors.get(0));
        assertEquals(0xFFF44336, brushes.get(0).getColor());
        assertEquals(BrushStyles.DEFAULT_STYLE, brushes.get(0).getStyle());

        // Picking a style reports only a brush, not a colour, keeps the colour chosen before, and
        // leaves the panel open.
        styleRow.getChildAt(BrushStyles.SPRAY).performClick();
        assertEquals(1, colors.size());
        assertEquals(BrushStyles.SPRAY, brushes.get(1).getStyle());
        assertEquals(0xFFF44336, brushes.get(1).getColor());
        assertTrue(picker.isShowing());
    }

    @Test
    public void opensWithTheLastBrushAndHandsItsBarsOn() {
        ColorSettings last = new ColorSettings();
        last.setStyle(BrushStyles.NEON);
        last.setSize(30);
        last.setAlpha(128);
        last.setDensity(7);
        ColorPicker picker = open(last);
        ViewGroup styleRow = row(picker, R.id.colorpicker_styles);
        // The style from the passed settings gets the selected background, and the other cells
        // keep the plain cell background.
        assertEquals(overlay.getContext().getColor(R.color.colorpicker_selected),
                ((ColorDrawable) styleRow.getChildAt(BrushStyles.NEON).getBackground()).getColor());
        assertEquals(overlay.getContext().getColor(R.color.colorpicker_cell),
                ((ColorDrawable) styleRow.getChildAt(BrushStyles.PEN).getBackground()).getColor());
        SeekBar density = (SeekBar) picker.getView().findViewById(R.id.colorpicker_density);
        density.setProgress(20);
        // A bar reports the brush when the finger leaves it.
        Shadows.shadowOf(density).getOnSeekBarChangeListener().onStopTrackingTouch(density);
        DrawingSettings brush = brushes.get(0);
        assertEquals(BrushStyles.NEON, brush.getStyle());
        assertEquals(30, brush.getSize());
        // Style and size come from the settings, and the alpha of 128 (0x80) replaces the alpha of
        // the starting colour.
        assertEquals(0x80123456, brush.getColor());
        assertEquals(20, brush.getDensity());
    }

    @Test
    public void aNewPickerKnowsThePanelShowsUntilHiddenOrClosed() {
        ColorPicker first = open(null);
        // Built while first's panel is up, this picker reports showing, and hiding through it also
        // hides the panel for first.
        ColorPicker toggle = new ColorPicker(overlay.getContext(), 0, true, colorListener, brushListener, null);
        assertTrue(toggle.isShowing());
        toggle.hide();
        assertFalse(first.isShowing());

        ColorPicker second = open(null);
        // The close button fires onDismissed, detaches the view from the overlay and leaves no
        // panel showing for a later picker.
        second.getView().findViewById(R.id.colorpicker_close).performClick();
        assertTrue(dismissed);
        assertNull(second.getView().getParent());
        assertFalse(new ColorPicker(overlay.getContext(), 0, true, colorListener, brushListener, null).isShowing());
    }
}

/*
 * Drives EasyTextOverPhotoView with synthetic touchscreen MotionEvents sent through
 * dispatchTouchEvent on a fixed 360x640 layout, then checks the TextSticker. One finger moves it,
 * and two fingers scale and turn it about their midpoint. Taps reach the ActionListener as touch
 * misses or deletes, and getTextureBitmap exports at the photo's own size with the sticker mapped
 * from screen to photo coordinates.
 */
package com.km.textoverphotp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.km.alphabetpip.view.TouchHandler.TouchTracker;
import com.km.textoverphotp.R;
import com.km.textoverphotp.utility.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EasyTextOverPhotoViewTest {

    private EasyTextOverPhotoView view;
    private TextSticker sticker;
    private final List<Object> misses = new ArrayList<>();
    private final List<Object> deletes = new ArrayList<>();

    /** A 360x270 green photo in a 360x640 view (shown at 0,185-360,455) and a 100x50 red sticker at its centre. */
    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        view = new EasyTextOverPhotoView(context);
        // The 360x640 layout fits the 360x270 photo at scale 1 with (640 - 270) / 2 = 185 px above
        // it, which is the offset the export checks subtract.
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 640);
        view.setSourceBitmap(solid(360, 270, Color.GREEN));
        view.setOnActionListener(new EasyTextOverPhotoView.ActionListener() {
            @Override public void onTouchMiss(Object item, TouchTracker event) { misses.add(item); }
            @Override public void onItemDelete(Object item, boolean isOnItem) { deletes.add(item); }
            @Override public void onItemEdit(Object item, boolean isOnEdit) { }
        });
        // As EasyTextOverPhotoActivity.addStickerFromFile does.
        Bitmap bitmap = solid(100, 50, Color.RED);
        sticker = new TextSticker(bitmap, context.getResources());
        sticker.setLocked(false);
        sticker.setShowControls(true);
        view.addItem(sticker);
        sticker.setDeleteIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.close));
        view.applyToLastItem(context, new RectF(130, 270, 230, 370));
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Sends one event with a finger at each (x, y) pair. */
    private void touch(int action, float... xy) {
        // Pointer ids run from 0 to n - 1 in pair order. Every event has time 0, pressure 1 and
        // precision 1, and its source is the touchscreen.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void oneFingerMovesTheSticker() {
        // The 60 px offset in x and y takes the centre from (180, 320) to (240, 380), and the
        // scale is left unchanged.
        drag(150, 300, 210, 360);

        assertEquals(240, sticker.getCenterX(), 0.01);
        assertEquals(380, sticker.getCenterY(), 0.01);
        assertEquals(1, sticker.getScaleX(), 0.001);
    }

    @Test
    public void twoFingersScaleAndTurnTheSticker() {
        // Puts pointer index 1 into the action, marking which finger goes down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 150, 320);
        // The fingers start 60 px apart on a horizontal line around (180, 320). The MOVE sets them
        // 120 px apart on a vertical line around the same point: scale 120 / 60 = 2, the angle
        // goes from 0 to pi / 2, and the centre stays.
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 150, 320, 210, 320);
        // Twice as far apart and turned a quarter, about the same midpoint.
        touch(MotionEvent.ACTION_MOVE, 180, 260, 180, 380);
        // The lifting finger is still listed in its POINTER_UP event; only the final UP carries a
        // single pointer.
        touch(MotionEvent.ACTION_POINTER_UP | second, 180, 260, 180, 380);
        touch(MotionEvent.ACTION_UP, 180, 260);

        assertEquals(2, sticker.getScaleX(), 0.001);
        assertEquals(2, sticker.getScaleY(), 0.001);
        assertEquals(Math.PI / 2, sticker.getAngle(), 0.001);
        assertEquals(180, sticker.getCenterX(), 0.01);
        assertEquals(320, sticker.getCenterY(), 0.01);
    }

    @Test
    public void tapReportsTheStickerToSelectAndNullToDeselect() {
        // A tap on the sticker reports it through onTouchMiss. A tap at (40, 40), above the photo
        // and off the sticker, reports null.
        tap(180, 320);
        tap(40, 40);

        assertEquals(2, misses.size());
        assertSame(sticker, misses.get(0));
        assertNull(misses.get(1));
    }

    @Test
    public void tapOnTheDeleteIconOfTheSelectedStickerReportsDelete() {
        sticker.setSelected(true);
        // The icon is centred on the top-right corner (230, 295), beyond the sticker itself.
        tap(240, 287);

        assertEquals(1, deletes.size());
        assertSame(sticker, deletes.get(0));
        assertEquals(0, misses.size());
    }

    @Test
    public void exportShowsTheStickerWhereItWasMoved() {
        // Moves the centre to (240, 380), so the sticker now covers x 190 to 290 and y 355 to 405,
        // and its old centre at x 180 shows the photo.
        drag(180, 320, 240, 380);

        Bitmap export = view.getTextureBitmap();

        assertEquals(360, export.getWidth());
        assertEquals(270, export.getHeight());
        // Export pixels are photo pixels: y is the screen y minus the 185 px offset, and x is
        // unchanged because the photo fills the width at scale 1.
        assertEquals(Color.RED, export.getPixel(240, 380 - 185));
        assertEquals(Color.GREEN, export.getPixel(180, 320 - 185));
    }

    @Test
    public void aWidePhotoAfterATallOneIsShownAndExportedWhole() {
        // Shown 180 px wide at left 90
        view.setSourceBitmap(solid(90, 320, Color.BLUE));
        // Exporting the tall photo first means the second export follows an earlier one. That
        // export must still span 360 px and be green at x 10, a column the tall photo (x 90 to
        // 270) never covered.
        view.getTextureBitmap();
        view.setSourceBitmap(solid(360, 270, Color.GREEN));

        Bitmap export = view.getTextureBitmap();

        assertEquals(360, export.getWidth());
        assertEquals(Color.GREEN, export.getPixel(10, 10));
    }
}

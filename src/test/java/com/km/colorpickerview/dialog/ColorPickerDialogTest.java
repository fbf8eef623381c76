package com.km.colorpickerview.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

    private final int[] picked = {0};

    @Test
    public void returnsTheStartColourUntilAnotherIsPickedThenThePickedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ColorPickerDialog dialog = new ColorPickerDialog(activity, Color.GREEN);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                picked[0] = dialog.getColor();
            }
        });
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals(Color.GREEN, dialog.getColor());

        View picker = ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // Two thirds along the hue bar at the bottom is blue; the square's top right corner is
        // full saturation and brightness.
        touch(picker, picker.getWidth() * 2 / 3f, picker.getHeight() - 1);
        touch(picker, picker.getWidth(), 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Color.BLUE, picked[0]);
    }

    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}

/*
 * A dialog whose only content is a custom view that draws the picker and turns touches into a hue,
 * saturation and value. The view keeps the colour as an HSV triple, and that array is the only
 * state shared with the dialog. getColor converts it to a colour whenever it is asked. A touch
 * that starts on the square sets saturation and value. A touch that starts on the bar sets hue,
 * and the square is then redrawn in the new hue.
 */
package com.km.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * An alert dialog holding a colour picker: a saturation (left to right) by brightness (top to
 * bottom) square above a hue bar. The caller adds the buttons and reads getColor().
 */
public class ColorPickerDialog extends AlertDialog {

    private final PickerView picker;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        picker = new PickerView(context, initialColor);
        setView(picker);
    }

    public int getColor() {
        // Reads the view's live array, so it returns whatever the last touch left, with no need
        // for a confirm step.
        return Color.HSVToColor(picker.hsv);
    }

    private static class PickerView extends View {
        /**
         * Red at both ends, with six equal spans between the seven stops, so the bar runs evenly
         * from hue 0 to 360 and matches hsv[0] / 360 * width.
         */
        private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
        /**
         * Hue in degrees from 0 to under 360, then saturation and value from 0 to 1; the dialog
         * reads it directly.
         */
        final float[] hsv = new float[3];
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float barHeight;
        private boolean draggingHue;

        PickerView(Context context, int color) {
            super(context);
            Color.colorToHSV(color, hsv);
            // A 32 dp bar, converted to pixels: at density 2 it is 64 px.
            barHeight = 32 * context.getResources().getDisplayMetrics().density;
            marker.setStyle(Paint.Style.STROKE);
            marker.setStrokeWidth(3);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The square takes three quarters of the width above the bar; for example, a width of
            // 400 at density 2 gives 300 + 64 = 364 px.
            setMeasuredDimension(width, width * 3 / 4 + (int) barHeight);
        }

        private float squareHeight() {
            // Leaves a gap of a quarter of the bar above the bar; with the numbers above, 364 - 80
            // = 284 px of square.
            return getHeight() - barHeight * 1.25f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = squareHeight();
            // White-to-hue across, multiplied by white-to-black down, so a point at (x, y) shows
            // the current hue at saturation x / w and value 1 - y / h.
            Shader saturation = new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(new float[]{hsv[0], 1, 1}), Shader.TileMode.CLAMP);
            Shader brightness = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            paint.setShader(new ComposeShader(brightness, saturation, PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(0, 0, w, h, paint);
            paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, getHeight() - barHeight, w, getHeight(), paint);
            paint.setShader(null);
            // The ring is black on light colours and white on dark ones, so it stays visible.
            marker.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(hsv[1] * w, (1 - hsv[2]) * h, 12, marker);
            marker.setColor(Color.BLACK);
            float x = hsv[0] / 360 * w;
            canvas.drawRect(x - 4, getHeight() - barHeight, x + 4, getHeight(), marker);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Which part is dragged is fixed on the first touch only, so a drag that began on the
            // bar keeps changing hue even if it strays over the square.
            if (event.getAction() == MotionEvent.ACTION_DOWN) draggingHue = event.getY() > squareHeight();
            float x = Math.max(0, Math.min(1, event.getX() / getWidth()));
            if (draggingHue) {
                // Scaled to just under 360 so the hue stays in the range 0 to under 360 that HSV
                // colours use.
                hsv[0] = x * 359.99f;
            } else {
                hsv[1] = x;
                // Clamped, so a touch in the gap or below the square gives value 0 rather than a
                // negative one.
                hsv[2] = 1 - Math.max(0, Math.min(1, event.getY() / squareHeight()));
            }
            invalidate();
            return true;
        }
    }
}

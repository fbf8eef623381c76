/*
 * Turns an array of colours into tappable square views inside a container, sized by the
 * text_color_view_size dimension.
 */
package com.km.textartlib.customviews;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.km.textoverphotp.R;

public class ColorPaletteBuilder {

    /**
     * Replaces the views of the container with one swatch a colour; a tap on a swatch tells the
     * listener its colour.
     */
    public static void build(Context context, LinearLayout container, final ColorPickListener listener, int[] colors) {
        container.removeAllViews();
        // One value for both width and height makes each swatch square.
        int size = context.getResources().getDimensionPixelSize(R.dimen.text_color_view_size);
        for (final int color : colors) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onColorPicked(color);
                    // Masking with 0xFFFFFF drops the alpha and keeps the sign bit out, so opaque
                    // red 0xFFFF0000 formats as #FF0000 rather than as a negative number.
                    listener.onColorCodePicked(String.format("#%06X", color & 0xFFFFFF));
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // These margins are raw pixels, not dp.
            params.setMargins(5, 5, 5, 5);
            container.addView(swatch, params);
        }
    }
}

/*
 * Shifts each pixel's hue, saturation and brightness by fixed offsets and keeps its alpha.
 * filterPixel converts RGB to HSV with Color.RGBToHSV, adds the offsets, wraps hue into 0 up to
 * 360 and clamps the other two to 0..1, then converts back.
 */
package com.km.fotogrids.filter;

import android.graphics.Color;

public class AdjustHsbFilter extends PixelFilter {
    private float hue;
    private float saturation;
    private float brightness;
    /**
     * Scratch array reused on every filterPixel call, so one instance must filter on one thread at
     * a time.
     */
    private float[] hsv = new float[3];

    public AdjustHsbFilter(float hue, float saturation, float brightness) {
        this.hue = hue;
        this.saturation = saturation;
        this.brightness = brightness;

        alphaPreserved = true;
    }

    public AdjustHsbFilter() {
        this(0, 0, 0);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public int filterPixel(int x, int y, int rgb) {

        // Save alpha component, to restore it at the end
        int alpha = rgb & 0xff000000;

        Color.RGBToHSV((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, hsv);

        // Hue wraps rather than clamps: 350 plus 20 gives 370, then 10; 15 minus 45 gives -30,
        // then 330.
        hsv[0] += hue;
        while (hsv[0] < 0.0f)
            hsv[0] += 360;
        while (hsv[0] >= 360)
            hsv[0] -= 360;

        // Saturation and brightness offsets are in the 0..1 HSV scale, so 0.2 adds a fifth of full
        // range before clamping.
        hsv[1] += saturation;
        if (hsv[1] < 0)
            hsv[1] = 0;
        else if (hsv[1] > 1.0)
            hsv[1] = 1;

        hsv[2] += brightness;
        if (hsv[2] < 0)
            hsv[2] = 0;
        else if (hsv[2] > 1.0)
            hsv[2] = 1;

        // Back to RGB, default 0xff alpha if not saved
        rgb = Color.HSVToColor(hsv);

        // Restore alpha
        rgb = (rgb & 0x00ffffff) | alpha;

        return rgb;
    }

    @Override
    public String toString() {
        return "Colors/Adjust HSB...";
    }
}

/*
 * Shifts each pixel's hue, saturation and brightness by fixed amounts. filterPixel converts packed
 * RGB to HSV through Android's Color, adds the shifts, wraps the hue and clamps the other two
 * components, then converts back and restores the source alpha.
 */
package com.km.alphabetpip.filter;

import android.graphics.Color;

public class HsbFilter extends ImageFilter {

	/**
	 * Scratch array reused by every filterPixel call instead of being allocated per pixel, so
	 * calls on one instance from two threads would share it.
	 */
	private float[] hsv = new float[3];
	private float hueShift;
	private float saturationShift;
	private float brightnessShift;

	public HsbFilter(float hueShift, float saturationShift,
			float brightnessShift) {
		this.hueShift = hueShift;
		this.saturationShift = saturationShift;
		this.brightnessShift = brightnessShift;
		this.alphaAware = true;

	}

	public HsbFilter() {
		this(0f, 0f, 0f);
	}

	public void setSaturationShift(float shift) {
		this.saturationShift = shift;
	}

	public void setBrightnessShift(float shift) {
		this.brightnessShift = shift;
	}

	@Override
	public int filterPixel(int x, int y, int rgb) {
		int alpha = rgb & 0xFF000000;
		int r = (rgb >> 16) & 0xFF;
		int g = (rgb >> 8) & 0xFF;
		int b = rgb & 0xFF;

		Color.RGBToHSV(r, g, b, hsv);

		hsv[0] = hsv[0] + hueShift;
		// Hue is in degrees, kept within 0 to 360.
		while (hsv[0] < 0)
			hsv[0] += 360;
		while (hsv[0] >= 360)
			hsv[0] -= 360;
		// Saturation and brightness lie in 0 to 1, so they are clamped rather than wrapped; for
		// example 0.8 plus a shift of 0.5 gives 1.
		hsv[1] += saturationShift;
		if (hsv[1] < 0)
			hsv[1] = 0;
		else if (hsv[1] > 1)
			hsv[1] = 1;
		hsv[2] += brightnessShift;
		if (hsv[2] < 0)
			hsv[2] = 0;
		else if (hsv[2] > 1)
			hsv[2] = 1;
		rgb = Color.HSVToColor(hsv);

		// HSVToColor yields an opaque color, so the source alpha byte is put back on top.
		rgb = alpha | (rgb & 0xFFFFFF);
		return rgb;
	}

	@Override
	public String toString() {
		return "Colors/Adjust HSB...";
	}

}

/*
 * Remaps each RGB channel linearly so input level inputBlack lands on outputBlack and inputWhite
 * on outputWhite. filterRegion builds a 3×256 lookup table for the call, runs filterPixel over
 * every pixel in place, then discards the table.
 */
package com.km.fotogrids.filter;

import android.graphics.Rect;

public class LevelsFilter extends RegionFilter {
	private float inputBlack = 0.0f;
	private float inputWhite = 1.0f;
	private float outputBlack = 0.0f;
	private float outputWhite = 1.0f;
	private int[][] lookupTable;

	public LevelsFilter() {
	}

	public void setInputBlack(float inputBlack) {
		this.inputBlack = inputBlack;
	}

	public void setInputWhite(float inputWhite) {
		this.inputWhite = inputWhite;
	}

	@Override
	protected int[] filterRegion(int w, int h, int[] pixels, Rect region) {

		// Generate the lookup table for this image
		Histogram histogram = new Histogram(pixels, w, h, 0, w);
		// getPixelCount is w*h, so the table is skipped only when the image has no pixels, and
		// filterPixel then leaves values unchanged.
		if (histogram.getPixelCount() > 0) {
			lookupTable = new int[3][256];
			float diff = 0.0f;
			// Levels are set in 0..1 and scaled to 0..255 here.
			float ib = inputBlack * 255.0f;
			float iw = inputWhite * 255.0f;

			// Avoid dividing by 0
			if (ib == iw)
				iw += 1.0f;

			// Example with inputBlack 0.2 and default outputs: ib is 51, iw 255, and input 153
			// gives diff 102, 102/204 is 0.5, so 127.5 truncates to 127.
			for (int c = 0; c < 3; c++) {
				for (int i = 0; i < 256; i++) {

					diff = i - ib;
					lookupTable[c][i] = ColorMath
							.clamp((int) (255.0f * (outputBlack + (outputWhite - outputBlack)
									* diff / (iw - ib))));
				}
			}
		} else
			lookupTable = null;

		// Filter the pixels
		for (int i = 0, y = 0; y < h; y++)
			for (int x = 0; x < w; x++, i++)
				pixels[i] = filterPixel(x, y, pixels[i]);

		// Resetting the table makes a later filterPixel call outside filterRegion return its input
		// unchanged.
		lookupTable = null;
		return pixels;
	}

	public int filterPixel(int x, int y, int rgb) {
		if (lookupTable != null) {
			int r = lookupTable[0][(rgb >> 16) & 0xff];
			int g = lookupTable[1][(rgb >> 8) & 0xff];
			int b = lookupTable[2][rgb & 0xff];
			// Alpha is kept from the input; only the three colour bytes are looked up.
			rgb = (rgb & 0xff000000) | (r << 16) | (g << 8) | b;
		}

		return rgb;
	}

	@Override
	public String toString() {
		return "Colors/Levels...";
	}
}

/*
 * Rewrites every pixel of a w by h array in place through a per-channel lookup table that maps the
 * input range, given as fractions of 255, onto the output range. The table is built at the start
 * of applyLevels and cleared at its end, so filterPixel called on its own returns pixels
 * unchanged.
 */
package com.km.alphabetpip.filter;

import android.graphics.Rect;

/**
 * Maps the input level range of each color channel onto the output range
 * through a lookup table. Nothing is changed when no pixels were sampled.
 */
public class LevelsFilter extends PixelArrayFilter {

	private float inputLow, inputHigh;
	private float outputLow, outputHigh;
	private int[][] lookupTable;

	public LevelsFilter() {
		inputLow = 0;
		inputHigh = 1;
		outputLow = 0;
		outputHigh = 1;
	}

	public void setInputLow(float inputLow) {
		this.inputLow = inputLow;
	}

	public void setInputHigh(float inputHigh) {
		this.inputHigh = inputHigh;
	}

	@Override
	protected int[] applyLevels(int w, int h, int[] mat, Rect r) {
		int i, j;
		int p;

		// Only the pixel count is used here, which is w*h; when it is zero the table stays null.
		Histogram histogram = new Histogram(mat, w, h, 0, w);
		if (histogram.getPixelCount() > 0) {
			lookupTable = new int[3][256];
			// Example: inputLow 0.2 and inputHigh 0.8 give 51 and 204; level 51 maps to 0, level
			// 204 to 255, and level 128 to 77/153 of 255, about 128.
			float input_low = inputLow * 255, input_high = inputHigh * 255;

			// Equal bounds would divide by zero; raising the high end by one keeps the slope
			// finite.
			if (input_low == input_high)
				input_high++;

			for (i = 0; i < 3; i++) {
				for (j = 0; j < 256; j++)
					lookupTable[i][j] = PixelUtils
							.clamp((int) ((outputLow + (outputHigh - outputLow)
									* (j - input_low) / (input_high - input_low)) * 255));
			}
		} else
			lookupTable = null;

		p = 0;
		for (i = 0; i < h; i++) {
			for (j = 0; j < w; j++) {
				mat[p] = filterPixel(j, i, mat[p]);
				p++;
			}
		}

		// Cleared so that filterPixel used outside applyLevels passes pixels through unchanged.
		lookupTable = null;
		return mat;
	}

	public int filterPixel(int x, int y, int pixel) {
		if (lookupTable != null) {
			int r = (pixel >> 16) & 0xFF;
			int g = (pixel >> 8) & 0xFF;
			int b = pixel & 0xFF;

			r = lookupTable[0][r];
			g = lookupTable[1][g];
			b = lookupTable[2][b];

			pixel = (pixel & 0xFF000000) | (r << 16) | (g << 8) | b;
		}
		return pixel;
	}

	@Override
	public String toString() {
		return "Colors/Levels...";
	}
}

package com.km.fotogrids.filter;

/**
 * Holds per-channel level counts for R, G and B, and for each channel the lowest and highest used
 * level, the smallest and largest bin count, and the mean level. Index 3 of lowLevels and
 * highLevels spans all three channels.
 */
public class Histogram {
	protected int[][] histogram = null;
	protected int pixelCount = 0;
	protected boolean grayscale = true;
	protected int[] lowLevels = null;
	protected int[] highLevels = null;
	protected int[] minCounts = null;
	protected int[] maxCounts = null;
	protected float[] means = null;

	// R = 0, G = 1, B = 2, V = 3;
	public Histogram() {
	}

	public Histogram(int[] pixels, int w, int h, int offset, int stride) {
		histogram = new int[3][256];

		lowLevels = new int[4];
		highLevels = new int[4];
		minCounts = new int[3];
		maxCounts = new int[3];
		means = new float[3];

		// When w or h is 0, pixelCount is 0, the means become NaN (0/0), and the low and high
		// levels stay 0.
		pixelCount = w * h;
		grayscale = true;

		// Count pixel colors
		for (int y = 0; y < h; y++) {
			// stride is the full row length of the pixel array, so offset plus stride can address
			// a sub-rectangle of a larger row-major array.
			int i = offset + y * stride;
			for (int x = 0; x < w; x++, i++) {
				int rgb = pixels[i];
				++histogram[0][(rgb >> 16) & 0xff];
				++histogram[1][(rgb >> 8) & 0xff];
				++histogram[2][rgb & 0xff];
			}
		}

		// Determine if all levels in each channel are equal, in which case the
		// image
		// is gray
		for (int i = 0; i < 256; i++)
			if (histogram[0][i] != histogram[1][i]
					|| histogram[1][i] != histogram[2][i]) {
				// Only totals per level are compared. Pixels (255,0,0), (0,255,0) and (0,0,255)
				// give three identical histograms and are reported as gray.
				grayscale = false;
				break;
			}

		// Determine lowest and highest levels
		for (int c = 0; c < 3; c++) {
			for (int i = 0; i < 256; i++)
				if (histogram[c][i] > 0) {
					lowLevels[c] = i;
					break;
				}
			for (int i = 255; i >= 0; i--)
				if (histogram[c][i] > 0) {
					highLevels[c] = i;
					break;
				}

			// Determine highest and lowest pixel counts for each channel,
			// and the average or mean level
			minCounts[c] = Integer.MAX_VALUE;
			maxCounts[c] = 0;
			for (int i = 0; i < 256; i++) {
				minCounts[c] = Math.min(minCounts[c], histogram[c][i]);
				maxCounts[c] = Math.max(maxCounts[c], histogram[c][i]);
				// The mean is the sum of count times level, divided by pixelCount. For example,
				// two pixels with red 0 and 200 give a mean of 100.
				means[c] += histogram[c][i] * i;
			}
			means[c] /= pixelCount;
		}

		lowLevels[3] = Math.min(Math.min(lowLevels[0], lowLevels[1]),
				lowLevels[2]);
		highLevels[3] = Math.max(Math.max(highLevels[0], highLevels[1]),
				highLevels[2]);

	}

	public int getPixelCount() {
		return pixelCount;
	}
}

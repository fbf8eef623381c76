package com.km.alphabetpip.filter;

/**
 * Used as a simplified image histogram for analysing images and returning some
 * basic statistical information. Always use getPixelCount() to determine if
 * anything was actually sampled, otherwise the results may be undefined or will
 * resort to default/blank/null.
 */
public class Histogram {

	protected int[][] histogram;
	// true while the red, green and blue histograms are identical
	protected boolean isGray;
	// number of sampled pixels
	protected int pixelCount;
	// index 3 of lows and highs holds the merged value of all channels
	protected int[] lows, highs, mins, maxs;
	protected float[] avgs;

	public Histogram() {
		histogram = null;
		pixelCount = 0;
		isGray = true;
		lows = highs = mins = maxs = null;
		avgs = null;
	}

	/**
	 * Counts the red, green and blue values of the given pixels.
	 * 
	 * @param pixels
	 *            - the image's color data, assumes sRGB packed 32-bit int
	 * @param w
	 *            - the width of the image
	 * @param h
	 *            - the height of the image
	 * @param start
	 *            - index of the first sampled pixel
	 * @param stride
	 *            - distance between the starts of two rows
	 */
	public Histogram(int[] pixels, int w, int h, int start, int stride) {
		// histograms for RGB
		histogram = new int[3][256];
		lows = new int[4];
		highs = new int[4];
		mins = new int[3];
		maxs = new int[3];
		avgs = new float[3];

		pixelCount = w * h;

		// implied assumption is that by default the image is grayscale
		isGray = true;

		int a = start;
		int c;
		// After each row, a jumps to start + y * stride, which skips any padding. With start 0,
		// width 3 and stride 5, rows begin at 0, 5 and 10.
		for (int y = 0; y < h; y++, a = start + y * stride) {
			for (int x = 0; x < w; x++, a++) {
				c = pixels[a];
				++histogram[0][(c >> 16) & 0xFF]; // red
				++histogram[1][(c >> 8) & 0xFF]; // green
				++histogram[2][(c >> 0) & 0xFF]; // blue
			}
		}

		// Only the counts per level are compared, so an image whose channels share the same
		// distribution is also marked gray.
		for (int i = 0; i < 256; i++) {
			// if the channels differ, not a grayscale
			if (histogram[0][i] != histogram[1][i]
					|| histogram[1][i] != histogram[2][i]) {
				isGray = false;
				break;
			}
		}

		// fill out metrics for histogram model
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 256; j++) {
				// lows and highs are the first and last nonzero levels. With no pixels they stay
				// 0.
				if (histogram[i][j] > 0) {
					lows[i] = j;
					break;
				}
			}
			for (int j = 255; j >= 0; j--) {
				if (histogram[i][j] > 0) {
					highs[i] = j;
					break;
				}
			}
			mins[i] = Integer.MAX_VALUE;
			for (int j = 0; j < 256; j++) {

				mins[i] = Math.min(mins[i], histogram[i][j]);
				// maxs needs no seed, as new int arrays start at 0 and counts are never negative.
				maxs[i] = Math.max(maxs[i], histogram[i][j]);
				// Sum of level times count. Dividing by pixelCount gives the mean level: two
				// pixels at 0 and 255 give 127.5. With no pixels this is 0/0, which is NaN.
				avgs[i] += (histogram[i][j] * j);
			}
			avgs[i] /= pixelCount;
		}
		lows[3] = Math.min(Math.min(lows[0], lows[1]), lows[2]);
		highs[3] = Math.max(Math.max(highs[0], highs[1]), highs[2]);
	}

	public int getPixelCount() {
		return pixelCount;
	}
}

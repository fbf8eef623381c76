/*
 * Base for per-pixel filters: filterImage copies each row of a row-major w by h source into a
 * scratch row, passes every pixel with its x and y through the subclass's filterPixel, and writes
 * the results into a new array, leaving src unchanged.
 */
package com.km.alphabetpip.filter;

public abstract class ImageFilter {

	private int width, height;
	protected boolean alphaAware = false;

	public int[] filterImage(int[] src, int w, int h) {
		width = w;
		height = h;
		setSize(width, height);

		int[] dst;
		int i, j, n;

		n = 0;
		int[] row = new int[width];
		dst = new int[width * height];

		for (i = 0; i < height; i++) {
			int k = 0;
			for (j = width * i; j < width * i + width; j++)
				row[k++] = src[j];
			for (j = 0; j < width; j++) {
				row[j] = filterPixel(j, i, row[j]);
			}
			n = 0;
			for (j = width * i; j < width * i + width; j++)
				dst[j] = row[n++];
		}
		return dst;
	}

	public void setSize(int w, int h) {
		this.width = w;
		this.height = h;
	}

	public abstract int filterPixel(int x, int y, int pixel);
}

package com.km.fotogrids.filter;

/**
 * Abstract class for a pixel filter. Subclasses need only override the
 * <code>filterPixel</code> method.
 */
public abstract class PixelFilter {
	protected boolean alphaPreserved = false;
	private int height;
	private int width;

	/**
	 * Apply a filter to an integer array of pixels.
	 * 
	 * @param pixels
	 *            integer array of pixels
	 * @param width
	 *            width of the source image
	 * @param height
	 *            height of the source image
	 */
	public int[] filterImage(int[] pixels, int width, int height) {
		// pixels must be row-major with no padding and hold at least width*height values. For
		// example, with width 4, row 2 covers indices 8..11.
		this.width = width;
		this.height = height;

		// setSize is called before any filterPixel call, so a subclass overriding it can prepare
		// per-size state first.
		setSize(this.width, this.height);

		int[] targetPixels = new int[width];
		// Results go into a new array, so the input pixels are never modified.
		int[] result = new int[width * height];
		for (int yPos = 0; yPos < height; yPos++) {
			int pos = yPos * width;
			int idx = 0;

			for (int zPos = pos; zPos < (width * (yPos + 1)); ++zPos) {
				targetPixels[idx] = pixels[zPos];
				++idx;
			}

			for (int i = 0; i < width; i++)
				targetPixels[i] = filterPixel(i, yPos, targetPixels[i]);

			int rPos = yPos * width;
			idx = 0;

			for (int zPos = rPos; zPos < (width * (yPos + 1)); ++zPos) {
				result[zPos] = targetPixels[idx];
				++idx;
			}
		}

		return result;
	}

	/**
	 * Filter an individual pixel. Unless <code>alphaPreserved</code> is set to
	 * true, subclasses should preserve the alpha bits of the RGB value.
	 * 
	 * @param x
	 *            the x position of the pixel
	 * @param y
	 *            the y position of the pixel
	 * @param rgb
	 *            the RGB value of the pixel
	 * @return the new RGB value for the pixel
	 */
	public abstract int filterPixel(int x, int y, int rgb);

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

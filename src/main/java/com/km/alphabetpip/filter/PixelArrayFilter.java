package com.km.alphabetpip.filter;

import android.graphics.Rect;

/**
 * A filter that needs the whole image at once rather than one pixel at a time, such as
 * LevelsFilter.
 */
public abstract class PixelArrayFilter {

	/**
	 * Filters the w * h pixels of mat, given row by row; r is the area they cover. Returns the
	 * filtered pixels.
	 */
	protected abstract int[] applyLevels(int w, int h, int[] mat, Rect r);
}

package com.km.fotogrids.filter;

import android.graphics.Rect;

/**
 * A filter that needs a whole region of pixels at once rather than one pixel at a time, such as
 * LevelsFilter.
 */
public abstract class RegionFilter {

	/**
	 * Filters the w * h pixels, given row by row; region is the area they cover. Returns the
	 * filtered pixels.
	 */
	protected abstract int[] filterRegion(int w, int h, int[] pixels, Rect region);
}

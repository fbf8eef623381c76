/*
 * Holds bitmaps by key with a tracked size; clear empties both, printing a stack trace if the map
 * is unset.
 */
package com.km.textoverphotp.util.cache;

import android.graphics.Bitmap;

import java.util.Map;

public class BitmapCache {

	private Map<String, Bitmap> cache;
	private long cacheSize = 0;

	public void clear() {
		try {
			cache.clear();
			cacheSize = 0;
		}
		catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}
}

/*
 * Clears the bitmap cache first, then the fallback resource cache.
 */
package com.km.textoverphotp.util.cache;

public class CacheManager {

	BitmapCache bitmapCache;
	FallbackCache resourceCache;

	public void clearAll() {
		bitmapCache.clear();
		resourceCache.clear();
	}

}

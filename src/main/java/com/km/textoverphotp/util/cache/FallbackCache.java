/*
 * A string-keyed map kept private; clear() empties it and is the only operation offered.
 */
package com.km.textoverphotp.util.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The resource cache that CacheManager empties after its bitmap cache.
 */
public class FallbackCache {

	private final Map<String, Object> cache = new HashMap<>();

	public void clear() {
		cache.clear();
	}
}

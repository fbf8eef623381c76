/*
 * Sets up the process-wide Universal Image Loader once when the application starts and keeps the
 * Application object in a static field. The default display options show the launcher icon while
 * loading, cache in memory and on disk, and scale images exactly. The loader uses five threads,
 * keeps one size per image in memory, and names disk cache files by hash code.
 */
package com.km.textoverphotp;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ApplicationController extends Application {

	public static final String TAG = "ApplicationController";
	private static ApplicationController instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Resolves a cache directory under the app's storage; the returned file is not used here.
		StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
	            .showImageOnLoading(R.drawable.ic_launcher)
	            .cacheInMemory()
	            .cacheOnDisc()
	            .imageScaleType(ImageScaleType.EXACTLY)
	            .build();
		// Must run before any ImageLoader.getInstance() display call in the app.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
		        .threadPoolSize(5).threadPriority(4).denyCacheImageMultipleSizesInMemory()
		        .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
		        .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache(10 * 1024 * 1024))
		        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
		        .defaultDisplayImageOptions(options)
		        .build());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}

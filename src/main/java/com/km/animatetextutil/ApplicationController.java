/*
 * Initializes the shared ImageLoader once per process, before any activity runs, and keeps the
 * running Application in a static field.
 */
package com.km.animatetextutil;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.km.textoverphotp.R;

/**
 * Application class that sets up the image loader's cache and default display options.
 */
public class ApplicationController extends Application {

	private static ApplicationController instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");

		// Default options show the loading drawable while fetching, cache results in memory and on
		// disc, and scale images to the exact target size.
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).build();
		// The loader runs five threads at priority 4, keeps one size of each image in memory and
		// names disk cache files by hash code; init must run before any display call.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(5).threadPriority(4).denyCacheImageMultipleSizesInMemory().memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache(10 * 1024 * 1024)).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(displayImageOptions).build());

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

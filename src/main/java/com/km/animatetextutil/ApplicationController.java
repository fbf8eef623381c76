package com.km.animatetextutil;

import android.app.Application;

import com.c.a.a.a.b.b;
import com.c.a.b.a.d;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.c.a.c.e;
import com.km.textoverphotp.R;

/**
 * Application class that sets up the image loader's cache and default display options.
 */
public class ApplicationController extends Application {

	private static ApplicationController instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// instance is set before the loader setup, so it is assigned even if that setup throws.
		instance = this;

		e.a(getApplicationContext(), "UniversalImageLoader/Cache");

		c_2 displayImageOptions = new c_2.a().a(R.drawable.loading).a().b().a(d.EXACTLY).c();
		// The size argument works out to 10 * 1024 * 1024 = 10,485,760.
		d_2.a().a(new e_2.a(getApplicationContext()).a(5).b(4).a().a(new com.c.a.a.b.a.d()).a(new com.c.a.a.b.a.b(10 * 1024 * 1024)).a(new b()).a(displayImageOptions).b());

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

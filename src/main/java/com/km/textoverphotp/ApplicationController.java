package com.km.textoverphotp;

import android.app.Application;

import com.c.a.a.a.b.b;
import com.c.a.b.a.d;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.c.a.c.e;

/**
 * Builds the configuration once per process. The 10 * 1024 * 1024 argument evaluates to
 * 10,485,760.
 */
public class ApplicationController extends Application {

	public static final String TAG = "ApplicationController";
	private static ApplicationController instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		e.a(getApplicationContext(), "UniversalImageLoader/Cache");
		c_2 options = new c_2.a()
	            .a(R.drawable.ic_launcher)
	            .a()
	            .b()
	            .a(d.EXACTLY)
	            .c();
		d_2.a().a(new e_2.a(getApplicationContext())
		        .a(5).b(4).a()
		        .a(new com.c.a.a.b.a.d())
		        .a(new com.c.a.a.b.a.b(10 * 1024 * 1024))
		        .a(new b())
		        .a(options)
		        .b());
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

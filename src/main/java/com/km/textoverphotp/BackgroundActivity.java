/*
 * Shows the activity_bg layout and has no other behaviour.
 */
package com.km.textoverphotp;

import android.app.Activity;
import android.os.Bundle;

public class BackgroundActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bg);

		
	}
}

/*
 * Shows the FAQ layout without a title bar; btnback takes the View parameter that a layout onClick
 * attribute needs and simply finishes the screen.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lanvozo.smart.light.R;

public class LightingFAQActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cwd_faq_activity);

	}

	public void btnback(View v) {
		finish();
	}

}

/*
 * Shows the guide pages in a ViewFlipper and moves to the next page on each tap; after the last
 * page the flipper wraps back to the first.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ViewFlipper;

import com.lanvozo.smart.light.R;

/**
 * Guide pages; a tap shows the next page.
 */
public class ViewFipperActivity extends Activity {

	private ViewFlipper viewFlipper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewfippe);

		// The listener is on the flipper itself, so a tap anywhere on the page shown advances it.
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		viewFlipper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewFlipper.showNext();
			}
		});
	}

}

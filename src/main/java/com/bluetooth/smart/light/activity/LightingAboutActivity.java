/*
 * Shows the about page, whose image opens ViewFipperActivity. For the JD and CWD customer types it
 * hides one section, and for CWD it also wires a set of link views. Each link opens another screen
 * of the app, a web page in the browser, or a phone call.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvozo.smart.light.R;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;

public class LightingAboutActivity extends Activity {

	private CWDPageItem mCWDPageItem;
	private ImageView lighting_about_five_one_iv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView must come before CWDPageItem is built, because that object finds its
		// views in its field initializers.
		setContentView(R.layout.lighting_about_activity);
		
		lighting_about_five_one_iv = (ImageView) findViewById(R.id.lighting_about_five_one_iv);
		lighting_about_five_one_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LightingAboutActivity.this, ViewFipperActivity.class);
				startActivity(intent);
			}
		});

		// JD only hides the section, while CWD hides it and also wires the link views.
		if (DefaultValue.CURR_CUSTOM == CustomType.JD) {
			findViewById(R.id.lighting_about_five_rl).setVisibility(View.GONE);
		}
		else if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
			findViewById(R.id.lighting_about_five_rl).setVisibility(View.GONE);
			mCWDPageItem = new CWDPageItem();
		}
	}

	/**
	 * A public method taking a View, the form an android:onClick layout attribute needs; it just
	 * closes the screen.
	 */
	public void btnback(View v) {
		this.finish();
	}
	
	class CWDPageItem implements OnClickListener {
		/**
		 * Every link view is looked up when the object is built, which must happen after
		 * setContentView.
		 */
		TextView linkBut1 = (TextView) findViewById(R.id.linkBut1);
		TextView linkBut2 = (TextView) findViewById(R.id.linkBut2);
		TextView linkBut3 = (TextView) findViewById(R.id.linkBut3);
		TextView linkBut4 = (TextView) findViewById(R.id.linkBut4);
		TextView linkBut5 = (TextView) findViewById(R.id.linkBut5);
		TextView linkBut7 = (TextView) findViewById(R.id.linkBut7);
		Button   linkBut8 = (Button) findViewById(R.id.linkBut8);
		Button   linkBut9 = (Button) findViewById(R.id.linkBut9);
		
		public CWDPageItem() {
			
			// Fills the format string with a font tag whose color is the color resource's integer
			// value written in decimal, then renders the HTML.
			String link5 = String.format(getString(R.string.cwd_info_link_5), "<font color="
					+ Integer.toString(getResources().getColor(R.color.setting_title_name)) + ">VENDOR.EXAMPLE</font>");
			linkBut5.setText(Html.fromHtml(link5));
			
			linkBut1.setOnClickListener(this);
			linkBut2.setOnClickListener(this);
			linkBut3.setOnClickListener(this);
			linkBut4.setOnClickListener(this);
			linkBut5.setOnClickListener(this);
			linkBut7.setOnClickListener(this);
			
			linkBut8.setOnClickListener(this);
			linkBut9.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// Stays null for any id not matched below, so an unknown view starts nothing.
			Intent intent = null;
			switch (v.getId()) {
			case R.id.linkBut1: 
				intent = new Intent(LightingAboutActivity.this, ViewFipperActivity.class);
				break;
			case R.id.linkBut2:
				intent = new Intent(LightingAboutActivity.this, LightingFAQActivity.class);
				break;
			case R.id.linkBut3:
				intent = new Intent(Intent.ACTION_VIEW,
	            		Uri.parse("http://vendor.example/support.eng.html"));
				break;
			case R.id.linkBut4:
				// ACTION_CALL dials straight away without a confirmation screen, which needs the
				// CALL_PHONE permission.
				intent = new Intent(Intent.ACTION_CALL,
	            Uri.parse("tel:+001-555-0100"));
				break;
			case R.id.linkBut5:
				intent = new Intent(Intent.ACTION_VIEW,
	            		Uri.parse("http://vendor.example/"));
				break;
			case R.id.linkBut7:
				intent = new Intent(Intent.ACTION_VIEW,
	            		Uri.parse("https://forms.netsuite.com/app/site/crm/externalleadpage.nl?compid=COMPANY_ID_PLACEHOLDER&formid=FORM_ID_PLACEHOLDER&h=FORM_HASH_PLACEHOLDER&globalsubscriptionstatus=Soft%20Opt-In&currency=US%20Dollar&custentity1=retail&leadsource=Vendor%20Newsletter&companyname=Vendor%20Newsletter%20Subscription&redirect_count=1&did_javascript_redirect=T"));
				break;
			case R.id.linkBut8:
				intent = new Intent(Intent.ACTION_VIEW,
	            		Uri.parse("https://www.facebook.com/examplevendor"));
				break;
			case R.id.linkBut9:
				intent = new Intent(Intent.ACTION_VIEW,
	            		Uri.parse("https://twitter.com/examplevendor"));
				break;
			}
			// Only a view that matched one of the cases above starts an activity.
			if (intent != null) {
				LightingAboutActivity.this.startActivity(intent);
			}
		}
	}
}

package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bluetooth.smart.light.util.DeviceGroupUtils;
import com.lanvozo.smart.light.R;
import com.smart.light.core.parameter.Cache;

/**
 * Settings of one light (Equipment.selectLightObject) or of a group (Equipment.isGroup).
 */
public class DeviceMainSettingActivity extends Activity {

	/**
	 * Kind of the lights being set: the light's bulbKind, or for a group 1 when all its lights
	 * are white-only, else 0.
	 */
	public static int typeMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devict_main_setting_activity);
		Cache.activityList.add(this);

		if (Equipment.isGroup) {
			typeMode = DeviceGroupUtils.getGroupIsWhite() ? 1 : 0;
		} else {
			typeMode = Equipment.selectLightObject != null ? Equipment.selectLightObject.bulbKind : 0;
		}

		findViewById(R.id.divict_setting_color_iv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceMainSettingActivity.this, DeviceColorActivity.class);
				startActivity(intent);
			}
		});
	}

}

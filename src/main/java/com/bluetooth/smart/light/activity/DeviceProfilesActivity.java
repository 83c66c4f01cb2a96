package com.bluetooth.smart.light.activity;

import android.app.Activity;

/**
 * Holds only the flag DeviceColorActivity reads: true while a flash mode is running.
 */
public class DeviceProfilesActivity extends Activity {
	public static boolean isFlash = false;
}

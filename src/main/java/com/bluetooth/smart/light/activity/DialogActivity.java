package com.bluetooth.smart.light.activity;

import android.app.Activity;

/**
 * Holds only the flag Equipment reads: when set, an empty list gets one test light.
 */
public class DialogActivity extends Activity {
	public static boolean Isfalse = false;
}

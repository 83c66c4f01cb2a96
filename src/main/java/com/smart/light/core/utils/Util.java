/*
 * Wraps Android debug logging under a caller's tag for the core classes.
 */
package com.smart.light.core.utils;

import android.util.Log;

public class Util {

	public static void showLog(String tag, String msg) {
		Log.d(tag, msg);
	}
}

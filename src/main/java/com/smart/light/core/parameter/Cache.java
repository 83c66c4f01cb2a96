/*
 * Keeps settings for each light in one private SharedPreferences file, and also holds a static
 * list of open screens. Each key is a fixed prefix followed by the light's address. Every setter
 * commits synchronously, and only setLightPassword reports the commit's result.
 */
package com.smart.light.core.parameter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Values kept for the app: the open screens, and per light (keyed by its address) what is stored
 * in SharedPreferences.
 */
public class Cache {

	/**
	 * Each prefix below is joined to an address. The password of a light is stored under password_
	 * followed by its address, so no two lights share a key.
	 */
	private static final String PREFERENCES_NAME = "smart_light";
	private static final String DEVICE_KIND = "device_kind_";
	private static final String PASSWORD = "password_";
	private static final String CALL_ALERT = "call_alert_";
	private static final String DISCONNECT_STATE = "disconnect_state_";
	private static final String DISCONNECT_TAKE = "disconnect_take_";
	private static final String PASSWORD_ERROR_TAKE = "password_error_take_";

	/** Every screen that is open, so that exiting can finish them all. */
	public static List<Activity> activityList = new ArrayList<Activity>();

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE keeps the file to this app, and every call looks it up by the same name.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static int getDeviceKind(Context context, String address) {
		// A light with no stored kind reads as 0.
		return getPreferences(context).getInt(DEVICE_KIND + address, 0);
	}

	public static void setDeviceKind(Context context, String address, int kind) {
		getPreferences(context).edit().putInt(DEVICE_KIND + address, kind).commit();
	}

	public static String getLightPassword(Context context, String address) {
		// Without a stored password, DefaultValue.DEFAULT_PASSWORD is returned.
		return getPreferences(context).getString(PASSWORD + address, DefaultValue.DEFAULT_PASSWORD);
	}

	/**
	 * Returns whether the password was saved.
	 */
	public static boolean setLightPassword(Context context, String address, String password) {
		return getPreferences(context).edit().putString(PASSWORD + address, password).commit();
	}

	public static boolean getLightCallAlertSwitch(Context context, String address) {
		// Call alert reads as off until it has been set.
		return getPreferences(context).getBoolean(CALL_ALERT + address, false);
	}

	public static void setLightCallAlertSwitch(Context context, String address, boolean isCall) {
		getPreferences(context).edit().putBoolean(CALL_ALERT + address, isCall).commit();
	}

	public static void addDeviceDisconnectState(Context context, String address, boolean state) {
		getPreferences(context).edit().putBoolean(DISCONNECT_STATE + address, state).commit();
	}

	public static void delDeviceDisconnectTake(Context context, String address) {
		// Removes the key rather than storing false.
		getPreferences(context).edit().remove(DISCONNECT_TAKE + address).commit();
	}

	public static void setLightPasswordErrorTake(Context context, String address, boolean take) {
		getPreferences(context).edit().putBoolean(PASSWORD_ERROR_TAKE + address, take).commit();
	}
}

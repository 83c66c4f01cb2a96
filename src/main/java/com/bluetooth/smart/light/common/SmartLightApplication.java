package com.bluetooth.smart.light.common;

import android.app.Application;

import com.smart.light.core.interfaces.LightServiceInterface;
import com.smart.light.core.service.BleService;

/**
 * The application: holds the BLE service the screens share.
 */
public class SmartLightApplication extends Application {

	private static SmartLightApplication instance;

	public BleService mBLeService;
	public boolean isBindBleService = false;
	/** Kept here too, because a screen may set it before the service exists. */
	private LightServiceInterface mLightServiceListener;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static SmartLightApplication getInstance() {
		return instance;
	}

	/**
	 * Creates the service at once, so it can be used right after this call.
	 */
	public void bindBleService() {
		if (!isBindBleService || mBLeService == null) {
			mBLeService = new BleService(this);
			mBLeService.setLightServiceListener(mLightServiceListener);
			isBindBleService = true;
		}
	}

	public void unBindBleService() {
		if (mBLeService != null) {
			mBLeService.disconnectAll();
			mBLeService.setLightServiceListener(null);
			mBLeService = null;
		}
		isBindBleService = false;
	}

	public void setLightServiceListener(LightServiceInterface listener) {
		mLightServiceListener = listener;
		if (mBLeService != null) {
			mBLeService.setLightServiceListener(listener);
		}
	}

	/**
	 * True from a password update until the light has dropped the link for it.
	 */
	public boolean isUpdatePassword(String address) {
		return mBLeService != null && mBLeService.isUpdatePassword(address);
	}
}

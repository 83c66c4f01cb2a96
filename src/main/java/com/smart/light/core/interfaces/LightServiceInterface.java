package com.smart.light.core.interfaces;

import com.smart.light.core.model.LightObject;

/**
 * What the BLE service tells the screen; every call comes on the main thread.
 */
public interface LightServiceInterface {

	/** The GATT link is up. */
	void lightConnect(LightObject lightObject);

	/** The GATT link dropped. */
	void lightDisconnect(LightObject lightObject);

	/** The light's services were discovered; the password check follows. */
	void lightReadyServices(LightObject lightObject);

	/** The password passed and the light's colour and kind were read. */
	void getContentComplete(LightObject lightObject);

	/** A scan found a new light. */
	void discoverDevice(String address);

	/** The scan period is over. */
	void scanDeviceEnd();

	/** The list of lights changed; returns how many are listed. */
	int changeDevices();

	/** The light refused the stored password. */
	void authorizeRefuse(LightObject lightObject);
}

package com.smart.light.core.interfaces;

import com.smart.light.core.symbol.LightState;

/**
 * The commands one light takes; each is queued on the service's command thread.
 */
public interface LightOperateInterface {

	void checkDevicePassword();

	/** color: R G B W; save keeps it as the light's colour. */
	void writeLightColor(byte[] color, boolean save);

	void setLightGradual(int value);

	void setAutomaticSwitch(int delayOff);

	/** mode 0 stops flashing. */
	void setModeFlash(int mode);

	void addTimer(int value, LightState state, int index);

	/** The light drops the link after taking the new password. */
	void updatePassword(String newPassword);
}

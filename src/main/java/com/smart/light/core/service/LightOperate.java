/*
 * Packs each operation on one light into a BleCommandObject for its address and queues it with
 * BleService.addCommand, so every command runs on the service's command thread in call order.
 */
package com.smart.light.core.service;

import com.smart.light.core.interfaces.LightOperateInterface;
import com.smart.light.core.model.BleCommandObject;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.BleCommandType;
import com.smart.light.core.symbol.LightState;

import java.util.UUID;

/**
 * The commands of one light, each queued on the service's command thread.
 */
public class LightOperate implements LightOperateInterface {

	private BleService mService;
	private LightObject mLightObject;

	public LightOperate(BleService service, LightObject lightObject) {
		mService = service;
		mLightObject = lightObject;
	}

	private void write(UUID uuid, byte[] value) {
		mService.addCommand(new BleCommandObject(mLightObject.getAddress(), uuid, BleCommandType.write, value));
	}

	@Override
	public void checkDevicePassword() {
		String password = Cache.getLightPassword(mService.getContext(), mLightObject.getAddress());
		// The cached password goes out first, then a read of the same characteristic; the light's
		// answer to that read sets the authorize state.
		write(DefaultValue.PASSWORD_UUID, password.getBytes());
		mService.addCommand(new BleCommandObject(mLightObject.getAddress(), DefaultValue.PASSWORD_UUID,
				BleCommandType.read, null));
	}

	@Override
	public void writeLightColor(byte[] color, boolean save) {
		if (save) {
			mLightObject.setColor(color);
		}
		// The clone keeps later edits of the caller's array out of the queued bytes. With save
		// false the colour is sent but not stored on the light.
		write(DefaultValue.COLOR_UUID, color.clone());
	}

	@Override
	public void setLightGradual(int value) {
		write(DefaultValue.GRADUAL_UUID, new byte[] { (byte) value });
	}

	@Override
	public void setAutomaticSwitch(int delayOff) {
		// Two bytes, high byte first: 300 gives {0x01, 0x2C}, and bits above 16 are lost.
		write(DefaultValue.DELAY_OFF_UUID, new byte[] { (byte) (delayOff >> 8), (byte) delayOff });
	}

	@Override
	public void setModeFlash(int mode) {
		write(DefaultValue.FLASH_UUID, new byte[] { (byte) mode });
	}

	@Override
	public void addTimer(int value, LightState state, int index) {
		// Index, then the state's ordinal (OFF 0, ON 1), then value as two bytes with the high
		// byte first.
		write(DefaultValue.TIMER_UUID,
				new byte[] { (byte) index, (byte) state.ordinal(), (byte) (value >> 8), (byte) value });
	}

	@Override
	public void updatePassword(String newPassword) {
		// The address is marked before the write so the link drop that follows can be recognised;
		// the new password is cached only once the write succeeds.
		mService.setUpdatePassword(mLightObject.getAddress(), true);
		write(DefaultValue.NEW_PASSWORD_UUID, newPassword.getBytes());
	}
}

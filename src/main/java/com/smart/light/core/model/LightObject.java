package com.smart.light.core.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.smart.light.core.interfaces.LightOperateInterface;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.AuthorizeState;

import java.io.Serializable;

/**
 * One light in the list. Groups and commands key on its address, which toString() returns.
 */
public class LightObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public transient BluetoothDevice bluetoothDevice;
	/** Commands to this light; set by the service that found it. */
	public transient LightOperateInterface operateInterface;
	public boolean isConnectDevice = false;
	public boolean isSelect = false;
	/** 0 colour, 1 white only, 16 the other colour kind. */
	public int bulbKind = 0;
	public AuthorizeState authorizeState = AuthorizeState.NONE;

	private String address;
	private String deviceName;
	/** R G B W as 8 hex digits; "00000000" is off. */
	private String color = "00000000";

	public LightObject() {
	}

	public LightObject(BluetoothDevice device) {
		bluetoothDevice = device;
		address = device.getAddress();
	}

	public String getAddress() {
		return address;
	}

	public String getDeviceName() {
		if (deviceName == null && bluetoothDevice != null) {
			return bluetoothDevice.getName();
		}
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getColor() {
		return color;
	}

	public byte[] getColorByte() {
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) Integer.parseInt(color.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	public void setColor(byte[] bytes) {
		color = String.format("%02X%02X%02X%02X", bytes[0], bytes[1], bytes[2], bytes[3]);
	}

	/**
	 * Switches the light on with the open colour, which getColor then returns.
	 */
	public void open(Context context) {
		color = DefaultValue.OPEN_COLOR;
		if (operateInterface != null) {
			operateInterface.writeLightColor(getColorByte(), true);
		}
	}

	/**
	 * Back to not connected and not checked.
	 */
	public void restoreState() {
		isConnectDevice = false;
		authorizeState = AuthorizeState.NONE;
	}

	@Override
	public String toString() {
		return address;
	}
}

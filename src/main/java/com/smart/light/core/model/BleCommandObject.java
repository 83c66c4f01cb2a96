package com.smart.light.core.model;

import com.smart.light.core.symbol.BleCommandType;

import java.util.UUID;

/**
 * One write or read of a characteristic of one light, run by RunBleCommandThread.
 */
public class BleCommandObject {

	private String address;
	public UUID characteristicUUID;
	public BleCommandType commandType;
	public byte[] value;

	public BleCommandObject(String address, UUID characteristicUUID, BleCommandType commandType, byte[] value) {
		this.address = address;
		this.characteristicUUID = characteristicUUID;
		this.commandType = commandType;
		this.value = value;
	}

	public String getAddress() {
		return address;
	}
}

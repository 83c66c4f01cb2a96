package com.bluetooth.smart.light.bean;

/**
 * A light stored in a group; bluetooth is the light's address.
 */
public class Light {

	private String name;
	private String groupName;
	private String bluetooth;

	public Light(String name, String groupName, String bluetooth) {
		this.name = name;
		this.groupName = groupName;
		this.bluetooth = bluetooth;
	}

	public String getName() {
		return name;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getBluetooth() {
		return bluetooth;
	}
}

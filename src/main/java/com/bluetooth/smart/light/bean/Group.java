package com.bluetooth.smart.light.bean;

/**
 * A light group, stored by its name.
 */
public class Group {

	private String groupName;

	public Group() {
	}

	public Group(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}

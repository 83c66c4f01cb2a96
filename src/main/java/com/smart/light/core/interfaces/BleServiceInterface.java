/*
 * Requests to write or read one characteristic, each described by a BleCommandObject.
 */
package com.smart.light.core.interfaces;

import com.smart.light.core.model.BleCommandObject;

public interface BleServiceInterface {

	void writeInfo(BleCommandObject command);

	void readInfo(BleCommandObject command);
}

/*
 * Tells the command thread whether a queued command writes or reads.
 */
package com.smart.light.core.symbol;

public enum BleCommandType {
	write, read
}

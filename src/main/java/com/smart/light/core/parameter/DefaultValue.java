package com.smart.light.core.parameter;

import com.smart.light.core.symbol.CustomType;

import java.util.UUID;

public class DefaultValue {

	/** The customer this build is made for; not final, so the other variants can be run. */
	public static CustomType CURR_CUSTOM = CustomType.CWD;

	/** Pause in milliseconds before a command to the same light as the last one. */
	public static final int BLE_COMMAND_SPACE = 100;

	/** How long one scan for lights runs, in milliseconds. */
	public static final long SCAN_PERIOD = 10000;

	/** Password of a light whose owner never stored one. */
	public static final String DEFAULT_PASSWORD = "0000";

	/** Colour a light that is off is switched on with: R G B W. */
	public static final String OPEN_COLOR = "FFFFFFFF";

	// The light's GATT service and its characteristics
	public static final UUID LIGHT_SERVICE_UUID = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
	/** Write: the 4 password characters; read: 1 when the last password written was right, else 0. */
	public static final UUID PASSWORD_UUID = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
	/** Read/write: R G B W, one byte each. */
	public static final UUID COLOR_UUID = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
	/** Read: the bulb kind, one byte (0 colour, 1 white only, 16 the other colour kind). */
	public static final UUID KIND_UUID = UUID.fromString("0000ffb3-0000-1000-8000-00805f9b34fb");
	/** Write: gradual change, one byte. */
	public static final UUID GRADUAL_UUID = UUID.fromString("0000ffb4-0000-1000-8000-00805f9b34fb");
	/** Write: delay before switching off, two bytes high first. */
	public static final UUID DELAY_OFF_UUID = UUID.fromString("0000ffb5-0000-1000-8000-00805f9b34fb");
	/** Write: flash mode, one byte, 0 stops. */
	public static final UUID FLASH_UUID = UUID.fromString("0000ffb6-0000-1000-8000-00805f9b34fb");
	/** Write: timer index, LightState ordinal, then the time value in two bytes high first. */
	public static final UUID TIMER_UUID = UUID.fromString("0000ffb7-0000-1000-8000-00805f9b34fb");
	/** Write: the 4 new password characters; the light drops the link afterwards. */
	public static final UUID NEW_PASSWORD_UUID = UUID.fromString("0000ffb8-0000-1000-8000-00805f9b34fb");
}

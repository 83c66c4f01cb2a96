/*
 * Connects four lamps, two of them in group Hall and one in Whites, and checks DeviceGroupUtils in
 * group mode and single-light mode against what each lamp logged. Group mode is chosen by
 * Equipment.isGroup together with LightingActivity.groupNames; single mode writes to
 * Equipment.selectLightObject.
 */
package com.bluetooth.smart.light.util;

import static com.bluetooth.smart.light.TestSupport.*;
import static org.junit.Assert.*;

import com.bluetooth.smart.light.activity.Equipment;
import com.bluetooth.smart.light.activity.LightingActivity;
import com.bluetooth.smart.light.sqlite.SQLiteDataController;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.LightState;
import com.smart.light.standin.StandInLight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Group and single commands reach the stand-ins through the command thread, in order. */
@RunWith(RobolectricTestRunner.class)
public class DeviceGroupUtilsTest {

	/**
	 * Aliases of the shared logs. log() adds to both under one lock, so index i of AT is the time
	 * of entry i of LOG.
	 */
	private static final List<String> LOG = StandInLight.RECEIVED;
	private static final List<Long> AT = StandInLight.RECEIVED_AT;

	@Before
	public void setUp() {
		reset();
	}

	/**
	 * n is joined as a single digit to the address, so only 0 to 9 give a well-formed address.
	 */
	private static StandInLight light(int n, int kind) {
		return new StandInLight("A4:C1:38:00:00:0" + n, "Lamp " + n, kind, "0000", new byte[] { 9, 9, 9, 9 });
	}

	@Test
	public void everyCallReachesTheGroupInOrderAndPausesOnlyBetweenCommandsToOneLight() {
		StandInLight outside = light(1, 0), a = light(2, 16), b = light(3, 0), white = light(4, 1);
		SQLiteDataController.addGroup("Hall");
		SQLiteDataController.addLight("A", "Hall", a.getAddress());
		SQLiteDataController.addLight("B", "Hall", b.getAddress());
		SQLiteDataController.addGroup("Whites");
		SQLiteDataController.addLight("W", "Whites", white.getAddress());
		launchConnected(outside, a, b, white);

		Equipment.isGroup = true;
		LightingActivity.groupNames = "Whites";
		assertTrue(DeviceGroupUtils.getGroupIsWhite());
		LightingActivity.groupNames = "Hall";
		assertFalse(DeviceGroupUtils.getGroupIsWhite());
		int from = LOG.size();
		DeviceGroupUtils.groupWriteGradual(7);
		DeviceGroupUtils.groupWriteAutomaticSwitch(300);
		DeviceGroupUtils.groupModeFlash(2);
		DeviceGroupUtils.groupAddTimer(90, LightState.ON);
		DeviceGroupUtils.groupWriteIsCall(app(), true);
		waitFor(() -> b.getTimer() != null);
		// Each entry is the address, chars 4 to 8 of the UUID, and the value in hex. Gradual 7
		// gives "ffb4 07", and 300 gives "ffb5 012C". The timer for 90 and ON gives 00 01 005A,
		// which getTimer reads back as {0, 1, 90}.
		String pa = a.getAddress() + " ffb", pb = b.getAddress() + " ffb";
		assertEquals(Arrays.asList(pa + "4 07", pb + "4 07", pa + "5 012C", pb + "5 012C", pa + "6 02", pb + "6 02",
				pa + "7 0001005A", pb + "7 0001005A"), new ArrayList<>(LOG.subList(from, LOG.size())));
		// All eight writes to two lamps fit within three command spaces, because the gap is kept
		// only between commands to one lamp. BLE_COMMAND_SPACE is in milliseconds and is scaled to
		// nanoseconds.
		assertTrue(AT.get(from + 7) - AT.get(from) < 3 * DefaultValue.BLE_COMMAND_SPACE * 1_000_000L);
		assertArrayEquals(new int[] { 0, 1, 90 }, a.getTimer());
		// The lamp outside the group never took a gradual write, so it still holds its initial -1.
		assertEquals(-1, outside.getGradual());
		assertTrue(DeviceGroupUtils.groupIsCall(app()));
		assertTrue(Cache.getLightCallAlertSwitch(app(), b.getAddress()));
		assertFalse(Cache.getLightCallAlertSwitch(app(), outside.getAddress()));

		Equipment.isGroup = false;
		Equipment.selectLightObject = Equipment.deviceAdapter.getDevice(0);
		assertFalse(DeviceGroupUtils.groupIsCall(app()));
		from = LOG.size();
		DeviceGroupUtils.groupWriteGradual(3);
		DeviceGroupUtils.groupModeFlash(1);
		waitFor(() -> outside.getFlashMode() == 1);
		assertEquals(3, outside.getGradual());
		assertEquals(7, a.getGradual());
		// Two commands to the one selected lamp are at least one command space apart.
		assertTrue(AT.get(from + 1) - AT.get(from) >= DefaultValue.BLE_COMMAND_SPACE * 1_000_000L);

		Equipment.isGroup = true;
		DeviceGroupUtils.groupUpdatePassword("4321");
		// In group mode the new password reaches only Hall's lamps, which drop their links after
		// the write; the outside lamp keeps "0000".
		waitFor(() -> !a.isConnected() && !b.isConnected());
		assertEquals("4321", b.getPassword());
		assertEquals("4321", Cache.getLightPassword(app(), a.getAddress()));
		assertEquals("0000", outside.getPassword());
	}
}

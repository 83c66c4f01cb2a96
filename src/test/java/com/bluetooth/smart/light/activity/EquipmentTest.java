package com.bluetooth.smart.light.activity;

import static com.bluetooth.smart.light.TestSupport.*;
import static org.junit.Assert.*;

import com.bluetooth.smart.light.common.SmartLightApplication;
import com.lanvozo.smart.light.R;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.symbol.AuthorizeState;
import com.smart.light.standin.StandInLight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EquipmentTest {

	private StandInLight colour;
	private StandInLight white;

	@Before
	public void setUp() {
		reset();
		colour = new StandInLight("A4:C1:38:00:00:01", "Colour lamp", 16, "0000", new byte[] { (byte) 200, 100, 50, (byte) 255 });
		white = new StandInLight("A4:C1:38:00:00:02", "White lamp", 1, "0000", new byte[] { 0, 0, 0, (byte) 180 });
	}

	@Test
	public void scanEndConnectsEveryLightAndReadsColourAndKind() {
		Equipment equipment = launchConnected(colour, white);
		LightObject first = Equipment.deviceAdapter.getDevice(0);
		assertTrue(first.isConnectDevice);
		assertEquals(AuthorizeState.PASS, first.authorizeState);
		assertEquals("C86432FF", first.getColor());
		assertEquals(16, first.bulbKind);
		assertEquals(16, Cache.getDeviceKind(equipment, colour.getAddress()));
		assertEquals(1, Equipment.deviceAdapter.getDevice(1).bulbKind);
	}
}

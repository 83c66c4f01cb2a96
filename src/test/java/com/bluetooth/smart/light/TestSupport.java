package com.bluetooth.smart.light;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.bluetooth.smart.light.activity.Equipment;
import com.lanvozo.smart.light.R;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.standin.StandInLight;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its manifest joins it, with stand-in lights.
 */
public class TestSupport {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static String text(int resId) {
		return app().getString(resId);
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main thread, the command thread and the connect threads work until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}

	/** Waits until the stand-in has answered the read of the given characteristic ("ffb3" = kind). */
	public static void waitForRead(StandInLight light, String characteristic) {
		waitFor(() -> StandInLight.RECEIVED.contains(light.getAddress() + " " + characteristic + " read"));
	}

	/** Resets what the app keeps in statics between runs, and switches Bluetooth on. */
	public static void reset() {
		DefaultValue.CURR_CUSTOM = CustomType.CWD;
		Cache.activityList.clear();
		Equipment.isGroup = false;
		Equipment.selectLightObject = null;
		StandInLight.RECEIVED.clear();
		StandInLight.RECEIVED_AT.clear();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Starts the launcher activity of the manifest. */
	public static ActivityController<Equipment> launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return Robolectric.buildActivity(Equipment.class, launch).setup();
	}

	/** Presses Scan, lets the lights answer and the scan period pass. */
	public static void scan(Equipment equipment, StandInLight... lights) {
		equipment.findViewById(R.id.equipment_bottom_ll_center_btn).performClick();
		for (StandInLight light : lights) {
			light.advertise();
		}
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DefaultValue.SCAN_PERIOD));
	}

	/** Launches and scans; under CWD the scan's end connects every light, whose reads are awaited. */
	public static Equipment launchConnected(StandInLight... lights) {
		Equipment equipment = launch().get();
		scan(equipment, lights);
		for (StandInLight light : lights) {
			waitForRead(light, "ffb3");
		}
		idle();
		return equipment;
	}
}

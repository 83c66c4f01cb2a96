package com.smart.light.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.smart.light.activity.Equipment;
import com.lanvozo.smart.light.R;
import com.smart.light.core.parameter.DefaultValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric (its host here) as a user would, with two stand-in lights in
 * range: one colour, one white only. Presses Scan, lets the scan end, prints each row of the light
 * list and writes target/equipment.png. Run: mvn -B -q test -Dtest=StartApp
 * (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Bluetooth is on, as on a phone whose user uses the lights.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		StandInLight colour = new StandInLight("A4:C1:38:00:00:01", "Colour lamp", 0, "0000",
				new byte[] { (byte) 200, 100, 50, (byte) 255 });
		StandInLight white = new StandInLight("A4:C1:38:00:00:02", "White lamp", 1, "0000",
				new byte[] { 0, 0, 0, (byte) 180 });
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Equipment equipment = Robolectric.buildActivity(Equipment.class, launch).setup().get();

		equipment.findViewById(R.id.equipment_bottom_ll_center_btn).performClick();
		colour.advertise();
		white.advertise();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DefaultValue.SCAN_PERIOD));
		// The scan's end connects every light found; wait for both links and their reads.
		ListView list = (ListView) equipment.findViewById(R.id.equipment_center_rl_listview);
		String connected = app.getString(R.string.light_authorize_pass);
		for (int i = 0; i < 500 && !(rows(list).split(connected, -1).length == 3); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.print(rows(list));

		View screen = equipment.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/equipment.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/** The rows as the screen shows them: name and state, one line each. */
	private static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			text.append(((TextView) row.findViewById(R.id.equipment_adapter_item_tv)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.deviceInfo)).getText()).append('\n');
		}
		return text.toString();
	}
}

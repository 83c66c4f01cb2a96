/*
 * Checks that the launcher intent from the package manager opens Equipment under
 * SmartLightApplication, and that with no lights found the list shows light_list_nothing.
 */
package com.bluetooth.smart.light.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bluetooth.smart.light.common.SmartLightApplication;
import com.lanvozo.smart.light.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensTheLightListShowingTheEmptyText() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof SmartLightApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Equipment.class.getName(), launch.getComponent().getClassName());

		// The activity is built from the launcher intent itself, and setup() runs it through
		// create, start and resume before the views are read.
		Equipment equipment = Robolectric.buildActivity(Equipment.class, launch).setup().get();

		TextView empty = (TextView) equipment.findViewById(R.id.equipment_center_rl_emptytext);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(app.getString(R.string.light_list_nothing), empty.getText().toString());
	}
}

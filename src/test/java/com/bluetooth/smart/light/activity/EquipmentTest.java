/*
 * Drives the Equipment light-list activity under Robolectric against StandInLight lamps. It covers
 * the Bluetooth-enable request, scanning, connecting and authorizing, disconnecting and
 * reconnecting, password entry, dropped links, the move to settings and groups, and the Asbis
 * empty view. The tests read the list through the static Equipment.deviceAdapter and
 * Equipment.selectLightObject, so row indexes there follow the order in which lamps were found.
 * Bluetooth work finishes off the test thread, so each test waits with waitForRead or waitFor and
 * then calls idle() before it checks views.
 */
package com.bluetooth.smart.light.activity;

import static com.bluetooth.smart.light.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.smart.light.util.DeviceGroupUtils;
import com.bluetooth.smart.light.widget.CWDDialog;
import com.lanvozo.smart.light.R;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.AuthorizeState;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.standin.StandInLight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EquipmentTest {

	/**
	 * Colour lamp of kind 16 whose R G B W bytes are 200, 100, 50, 255.
	 */
	private StandInLight colour;
	/**
	 * White-only lamp of kind 1 whose only non-zero byte is W, at 180.
	 */
	private StandInLight white;

	/**
	 * Each test starts from reset() with two new lamps, both on password "0000".
	 */
	@Before
	public void setUp() {
		reset();
		colour = new StandInLight("A4:C1:38:00:00:01", "Colour lamp", 16, "0000", new byte[] { (byte) 200, 100, 50, (byte) 255 });
		white = new StandInLight("A4:C1:38:00:00:02", "White lamp", 1, "0000", new byte[] { 0, 0, 0, (byte) 180 });
	}

	/**
	 * ListView.getChildAt counts only the rows that are laid out, so the row asked for must be on
	 * screen.
	 */
	private static String rowState(Equipment equipment, int row) {
		ListView list = (ListView) equipment.findViewById(R.id.equipment_center_rl_listview);
		return ((TextView) list.getChildAt(row).findViewById(R.id.deviceInfo)).getText().toString();
	}

	/**
	 * Passes the row index as both position and id, so the list's item listener sees the same
	 * index twice.
	 */
	private static void tapRow(Equipment equipment, int row) {
		ListView list = (ListView) equipment.findViewById(R.id.equipment_center_rl_listview);
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/**
	 * With Bluetooth on, no enable request starts; with it off, the activity asks with
	 * ACTION_REQUEST_ENABLE and finishes when the user refuses.
	 */
	@Test
	public void bluetoothOffAsksToEnableItAndRefusingCloses() {
		Equipment on = launch().get();
		assertNull(shadowOf(on).getNextStartedActivityForResult());

		// The adapter is switched off only after the first launch, so that launch still sees
		// Bluetooth enabled.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Equipment off = launch().get();
		Intent request = shadowOf(off).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// Answering RESULT_CANCELED stands for the user refusing the prompt.
		shadowOf(off).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(off.isFinishing());
	}

	/**
	 * One scan shows the scanning text, adds a row for each advertising lamp, then connects and
	 * authorizes each row and reads its colour and kind.
	 */
	@Test
	public void scanShowsScanningTextThenRowsAndConnectsEveryLightFound() {
		Equipment equipment = launch().get();
		TextView empty = (TextView) equipment.findViewById(R.id.equipment_center_rl_emptytext);
		equipment.findViewById(R.id.equipment_bottom_ll_center_btn).performClick();
		// While the scan runs, the empty view shows light_scan in place of light_list_nothing.
		assertEquals(text(R.string.light_scan), empty.getText().toString());
		// Each advertise() answers every running LE scan, so rows follow the advertise order and
		// the colour lamp is row 0.
		colour.advertise();
		white.advertise();
		idle();
		assertEquals(2, Equipment.deviceAdapter.getCount());
		assertEquals("Colour lamp", Equipment.deviceAdapter.getDevice(0).getDeviceName());

		// The second scan ends with the empty text back to light_list_nothing; each lamp's ffb3
		// read is awaited before the rows are checked.
		scan(equipment);
		assertEquals(text(R.string.light_list_nothing), empty.getText().toString());
		waitForRead(colour, "ffb3");
		waitForRead(white, "ffb3");
		idle();
		LightObject first = Equipment.deviceAdapter.getDevice(0);
		assertEquals(AuthorizeState.PASS, first.authorizeState);
		// The colour is the four R G B W bytes as upper-case hex: 200, 100, 50, 255 become C8 64
		// 32 FF.
		assertEquals("C86432FF", first.getColor());
		assertEquals(16, first.bulbKind);
		// The kind is also cached by address, so it can be found again without a new read.
		assertEquals(16, Cache.getDeviceKind(equipment, colour.getAddress()));
		assertEquals(1, Equipment.deviceAdapter.getDevice(1).bulbKind);
		assertEquals(text(R.string.light_authorize_pass), rowState(equipment, 1));
	}

	/**
	 * A scan that finds nothing shows a CWDDialog with the light_list_nothing message, and its
	 * close button hides it.
	 */
	@Test
	public void emptyScanShowsTheNoLightsDialogWhichCloses() {
		Equipment equipment = launch().get();
		scan(equipment);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CWDDialog && dialog.isShowing());
		assertEquals(text(R.string.light_list_nothing),
				((TextView) dialog.findViewById(R.id.msgTextView)).getText().toString());
		dialog.findViewById(R.id.closeBut).performClick();
		assertFalse(dialog.isShowing());
	}

	/**
	 * The right button disconnects every lamp and resets every row. The left button reconnects
	 * them all, and tapping one row connects only that lamp.
	 */
	@Test
	public void disconnectAllResetsRowsThenConnectAllAndTheRowButtonConnect() {
		Equipment equipment = launchConnected(colour, white);
		equipment.findViewById(R.id.equipment_bottom_ll_right_btn).performClick();
		idle();
		assertFalse(colour.isConnected() || white.isConnected());
		assertFalse(Equipment.deviceAdapter.getDevice(0).isConnectDevice);
		assertEquals(AuthorizeState.NONE, Equipment.deviceAdapter.getDevice(1).authorizeState);
		// Each reset row reads light_disconnecting. No drop alert appears, because this disconnect
		// was asked for.
		assertEquals(text(R.string.light_disconnecting), rowState(equipment, 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Clearing RECEIVED leaves only the entries written by the reconnect that follows.
		StandInLight.RECEIVED.clear();
		equipment.findViewById(R.id.equipment_bottom_ll_left_btn).performClick();
		waitForRead(colour, "ffb3");
		waitForRead(white, "ffb3");
		idle();
		assertEquals(text(R.string.light_authorize_pass), rowState(equipment, 0));
		assertEquals(AuthorizeState.PASS, Equipment.deviceAdapter.getDevice(1).authorizeState);

		// All lamps are disconnected again, so the row tap below starts from no links.
		equipment.findViewById(R.id.equipment_bottom_ll_right_btn).performClick();
		idle();
		StandInLight.RECEIVED.clear();
		tapRow(equipment, 1);
		waitForRead(white, "ffb3");
		idle();
		assertTrue(white.isConnected());
		assertFalse(colour.isConnected());
		assertEquals(text(R.string.light_authorize_pass), rowState(equipment, 1));
	}

	/**
	 * A lamp whose password does not match the default is marked REFUSE. Tapping its row asks for
	 * a password, which must be exactly four characters; a good one is cached and the lamp
	 * reconnects authorized.
	 */
	@Test
	public void refusedLightTakesAFourCharacterPasswordAndIsAuthorized() {
		StandInLight locked = new StandInLight("A4:C1:38:00:00:03", "Locked lamp", 0, "1234", new byte[4]);
		Equipment equipment = launch().get();
		scan(equipment, locked);
		// A refused lamp is awaited on its ffb1 read instead of the ffb3 read used for authorized
		// lamps.
		waitFor(() -> StandInLight.RECEIVED.contains(locked.getAddress() + " ffb1 read"));
		idle();
		assertEquals(AuthorizeState.REFUSE, Equipment.deviceAdapter.getDevice(0).authorizeState);
		assertEquals(text(R.string.light_authorize_refuse), rowState(equipment, 0));

		tapRow(equipment, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.currPassword)).setText("123");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// A three-character entry is rejected with a toast, and the cache keeps the default
		// password.
		assertEquals(text(R.string.password_import_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(DefaultValue.DEFAULT_PASSWORD, Cache.getLightPassword(equipment, locked.getAddress()));

		tapRow(equipment, 0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.currPassword)).setText("123456");
		// The field holds at most four characters, so setText("123456") leaves 1234.
		assertEquals("1234", ((EditText) dialog.findViewById(R.id.currPassword)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1234", Cache.getLightPassword(equipment, locked.getAddress()));
		waitForRead(locked, "ffb3");
		idle();
		assertTrue(locked.isAuthorized());
		assertEquals(AuthorizeState.PASS, Equipment.deviceAdapter.getDevice(0).authorizeState);
		assertEquals(text(R.string.light_authorize_pass), rowState(equipment, 0));
	}

	/**
	 * A link the lamp drops by itself raises the disconnect_device alert with the lamp's name. A
	 * link dropped after a password change raises none.
	 */
	@Test
	public void droppedLinkShowsTheDialogButNotAfterAPasswordUpdate() {
		Equipment equipment = launchConnected(colour, white);
		colour.dropLink();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(String.format(text(R.string.disconnect_device), "Colour lamp"),
				shadowOf(dialog).getMessage().toString());
		assertFalse(Equipment.deviceAdapter.getDevice(0).isConnectDevice);
		assertEquals(text(R.string.light_disconnecting), rowState(equipment, 0));
		dialog.dismiss();

		// With row 1 selected, groupUpdatePassword reaches only the white lamp, which stores the
		// new password and drops its link on the NEW_PASSWORD write.
		Equipment.selectLightObject = Equipment.deviceAdapter.getDevice(1);
		DeviceGroupUtils.groupUpdatePassword("4321");
		waitFor(() -> !white.isConnected());
		idle();
		// The latest alert is still the one already dismissed, so the password change showed no
		// new alert.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("4321", white.getPassword());
		assertEquals("4321", Cache.getLightPassword(equipment, white.getAddress()));
		assertFalse(Equipment.deviceAdapter.getDevice(1).isConnectDevice);
	}

	/**
	 * Tapping a connected row selects it, clears Equipment.isGroup and opens
	 * DeviceMainSettingActivity. That screen takes its typeMode from the lamp's kind of 16, and
	 * its colour button opens DeviceColorActivity.
	 */
	@Test
	public void connectedRowOpensItsSettingsWhoseColourButtonOpensTheColourScreen() {
		Equipment equipment = launchConnected(colour, white);
		// isGroup is set first so the test can show that the row tap clears it.
		Equipment.isGroup = true;
		tapRow(equipment, 0);
		Intent settings = shadowOf(equipment).getNextStartedActivity();
		assertEquals(DeviceMainSettingActivity.class.getName(), settings.getComponent().getClassName());
		assertFalse(Equipment.isGroup);
		assertSame(Equipment.deviceAdapter.getDevice(0), Equipment.selectLightObject);

		DeviceMainSettingActivity screen = Robolectric.buildActivity(DeviceMainSettingActivity.class, settings).setup().get();
		assertEquals(16, DeviceMainSettingActivity.typeMode);
		screen.findViewById(R.id.divict_setting_color_iv).performClick();
		assertEquals(DeviceColorActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The groups button alerts with group_start_msg and starts nothing until a lamp is connected.
	 * The first back press only shows the exit toast, and the second finishes every open activity.
	 */
	@Test
	public void groupsButtonNeedsAConnectedLightAndBackTwiceExits() {
		Equipment equipment = launch().get();
		equipment.findViewById(R.id.equipment_top_brack_btn).performClick();
		assertEquals(text(R.string.group_start_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(equipment).getNextStartedActivity());

		scan(equipment, colour);
		waitForRead(colour, "ffb3");
		equipment.findViewById(R.id.equipment_top_brack_btn).performClick();
		assertEquals(LightingActivity.class.getName(),
				shadowOf(equipment).getNextStartedActivity().getComponent().getClassName());

		// A second activity is opened so the test can check that the double back press finishes it
		// as well.
		DeviceMainSettingActivity other = Robolectric.buildActivity(DeviceMainSettingActivity.class).setup().get();
		equipment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(text(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(equipment.isFinishing() || other.isFinishing());
		equipment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(equipment.isFinishing() && other.isFinishing());
	}

	/**
	 * With the Asbis custom type, the list's empty view is emptyFrame, the empty text and bottom
	 * bar are hidden, and emptyBut starts a scan. The first lamp found brings back the list and
	 * bottom bar and hides the frame.
	 */
	@Test
	public void asbisEmptyViewIsItsFrameWhoseButtonScans() {
		DefaultValue.CURR_CUSTOM = CustomType.Asbis;
		Equipment equipment = launch().get();
		ListView list = (ListView) equipment.findViewById(R.id.equipment_center_rl_listview);
		View frame = equipment.findViewById(R.id.emptyFrame);
		assertSame(frame, list.getEmptyView());
		View text = equipment.findViewById(R.id.equipment_center_rl_emptytext);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(View.GONE, text.getVisibility());
		assertEquals(View.GONE, equipment.findViewById(R.id.equipment_bottom_ll).getVisibility());

		equipment.findViewById(R.id.emptyBut).performClick();
		colour.advertise();
		idle();
		assertEquals(1, Equipment.deviceAdapter.getCount());
		assertEquals(View.VISIBLE, equipment.findViewById(R.id.equipment_bottom_ll).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, frame.getVisibility());
		assertEquals(View.GONE, text.getVisibility());
	}
}

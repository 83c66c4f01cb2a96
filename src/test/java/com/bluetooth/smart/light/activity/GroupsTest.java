/*
 * Exercises the LightingActivity group grid and the screens reached from it: the add and edit
 * dialog, LightingDetailsActivity, LightingGroupListActivity, deletion, and rename by long press.
 * Groups are written straight through SQLiteDataController, three connected lamps are opened
 * through Equipment's groups button, and results are read back from the grid tiles and from the
 * stored light addresses. The default custom type adds and edits in dialogs, while CustomType.JD
 * sends both to separate activities, so most flows run in both forms. The grid shows "All" first,
 * then the groups in stored order, then the add tile last.
 */
package com.bluetooth.smart.light.activity;

import static com.bluetooth.smart.light.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.smart.light.sqlite.SQLiteDataController;
import com.lanvozo.smart.light.R;
import com.smart.light.core.parameter.DefaultValue;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	private StandInLight a;
	private StandInLight b;
	private StandInLight c;
	/**
	 * Set by showGroups, and replaced each time a new LightingActivity is shown.
	 */
	private LightingActivity groups;
	private GridView grid;

	@Before
	public void setUp() {
		// LightingActivity's static edit flag and picked-light list are cleared, so one test's
		// state does not carry into the next.
		reset();
		LightingActivity.isCompile = false;
		LightingActivity.getAddGroupLightList.clear();
		a = new StandInLight("A4:C1:38:00:00:11", "Lamp A", 0, "0000", new byte[] { 1, 2, 3, 4 });
		b = new StandInLight("A4:C1:38:00:00:12", "Lamp B", 0, "0000", new byte[] { 5, 6, 7, 8 });
		// c is the only white-only lamp, with kind 1.
		c = new StandInLight("A4:C1:38:00:00:13", "Lamp C", 1, "0000", new byte[] { 0, 0, 0, 9 });
	}

	/**
	 * Creates the group first, then adds one row per lamp with a null first argument.
	 */
	private void store(String group, StandInLight... lights) {
		SQLiteDataController.addGroup(group);
		for (StandInLight light : lights) {
			SQLiteDataController.addLight(null, group, light.getAddress());
		}
	}

	/**
	 * Connects all three lamps, so the groups button opens the grid instead of showing the
	 * group_start_msg alert.
	 */
	private void openGroups() {
		Equipment equipment = launchConnected(a, b, c);
		equipment.findViewById(R.id.equipment_top_brack_btn).performClick();
		showGroups(shadowOf(equipment).getNextStartedActivity());
	}

	private void showGroups(Intent intent) {
		assertEquals(LightingActivity.class.getName(), intent.getComponent().getClassName());
		groups = Robolectric.buildActivity(LightingActivity.class, intent).setup().get();
		grid = groups.findViewById(R.id.lighting_bottom_gridview);
	}

	/**
	 * Each tile comes from getView(i, null, grid), not from the laid-out children, so every tile
	 * is read whatever the screen size.
	 */
	private List<String> tiles() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.lighting_adapter_tv)).getText().toString());
		}
		return names;
	}

	/**
	 * idle() lets any work the tap posted finish before the test checks the result.
	 */
	private void tap(int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		idle();
	}

	/**
	 * The top-right button is pressed before each tap, so the next tile tap is handled in edit
	 * mode.
	 */
	private void editTap(int position) {
		groups.findViewById(R.id.lighting_top_right_btn).performClick();
		tap(position);
	}

	private Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Names of the rows showing a tick, sorted. */
	private static String ticked(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView tick = row.findViewById(R.id.lighting_details_adapter_iv);
			if (shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.dengxuanz_down) {
				names.add(((TextView) row.findViewById(R.id.lighting_details_adapter_ll_tv)).getText().toString());
			}
		}
		Collections.sort(names);
		return names.toString();
	}

	/**
	 * Clicks every row with that name, so rows that share a name all toggle together.
	 */
	private static void tick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.lighting_details_adapter_ll_tv)).getText().toString().equals(name)) {
				row.performClick();
			}
		}
	}

	/**
	 * Sorted so the lists can be compared with addresses(...), which gives the lamps in argument
	 * order.
	 */
	private static List<String> lightsOf(String group) {
		List<String> addresses = SQLiteDataController.selectLightGroupList(group);
		Collections.sort(addresses);
		return addresses;
	}

	private List<String> addresses(StandInLight... lights) {
		List<String> list = new ArrayList<>();
		for (StandInLight light : lights) {
			list.add(light.getAddress());
		}
		return list;
	}

	/**
	 * Presses OK on the latest AlertDialog, then idles so the change is applied before the test
	 * checks it.
	 */
	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Tapping All or a group opens settings in group mode with groupNames set. In edit mode, All
	 * is refused with a toast and edit mode ends; a group opens the dialog with its name filled
	 * in, or under JD the list screen with a groupName extra.
	 */
	@Test
	public void gridListsGroupsOpensThemAndEditModeEditsThem() {
		store("Kitchen", a);
		store("Hall", b);
		openGroups();
		assertEquals(Arrays.asList(text(R.string.light_all), "Kitchen", "Hall", text(R.string.add)), tiles());

		tap(0);
		next(groups, DeviceMainSettingActivity.class);
		assertTrue(Equipment.isGroup);
		assertEquals(text(R.string.light_all), LightingActivity.groupNames);
		tap(2);
		next(groups, DeviceMainSettingActivity.class);
		assertEquals("Hall", LightingActivity.groupNames);

		editTap(0);
		assertEquals(text(R.string.group_add_error_edit_all), ShadowToast.getTextOfLatestToast());
		assertFalse(LightingActivity.isCompile);
		assertNull(shadowOf(groups).getNextStartedActivity());

		editTap(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Kitchen", ((EditText) dialog.findViewById(R.id.lighting_addzu_ll_et)).getText().toString());

		DefaultValue.CURR_CUSTOM = CustomType.JD;
		editTap(2);
		assertEquals("Hall", next(groups, LightingGroupListActivity.class).getStringExtra("groupName"));
	}

	/**
	 * Saving from the dialog needs at least one light and then a name, and a refused save adds no
	 * tile. When the dialog is opened again, nothing is ticked.
	 */
	@Test
	public void addThroughDialogNeedsNameAndLight() {
		openGroups();
		// With no groups yet, tile 1 is the add tile.
		tap(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.lighting_addzu_ll_et)).setText("Den");
		dialog.findViewById(R.id.saveBut).performClick();
		assertEquals(text(R.string.group_add_error_not_light), ShadowToast.getTextOfLatestToast());

		tap(1);
		dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.lighting_group_list_bottom_listview);
		tick(list, "Lamp A");
		tick(list, "Lamp C");
		dialog.findViewById(R.id.saveBut).performClick();
		assertEquals(text(R.string.group_add_error_not_name), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(text(R.string.light_all), text(R.string.add)), tiles());

		tap(1);
		dialog = ShadowDialog.getLatestDialog();
		list = dialog.findViewById(R.id.lighting_group_list_bottom_listview);
		assertEquals("[]", ticked(list));
		tick(list, "Lamp A");
		tick(list, "Lamp C");
		((EditText) dialog.findViewById(R.id.lighting_addzu_ll_et)).setText("Den");
		dialog.findViewById(R.id.saveBut).performClick();
		assertEquals(Arrays.asList(text(R.string.light_all), "Den", text(R.string.add)), tiles());
		assertEquals(addresses(a, c), lightsOf("Den"));
	}

	/**
	 * Under JD the add tile opens LightingDetailsActivity. Its save button refuses a missing light
	 * or a missing name, and on success it returns to the grid with the new group.
	 */
	@Test
	public void addThroughDetailsScreenNeedsNameAndLight() {
		// c is rebuilt under a's name, so two rows read "Lamp A".
		c = new StandInLight(c.getAddress(), "Lamp A", 1, "0000", new byte[] { 0, 0, 0, 9 });
		openGroups();
		DefaultValue.CURR_CUSTOM = CustomType.JD;
		tap(1);
		LightingDetailsActivity details = Robolectric.buildActivity(LightingDetailsActivity.class,
				next(groups, LightingDetailsActivity.class)).setup().get();
		ListView list = details.findViewById(R.id.lighting_bottom_listview);
		EditText name = details.findViewById(R.id.lighting_addzu_ll_et);
		View save = details.findViewById(R.id.lighting_details_top_right_btn);
		name.setText("Den");
		save.performClick();
		assertEquals(text(R.string.group_add_error_not_light), ShadowToast.getTextOfLatestToast());

		tick(list, "Lamp A"); // a and c, which shares its name
		tick(list, "Lamp B");
		list.getAdapter().getView(0, null, list).performClick(); // unticking a drops both of that name
		assertEquals("[Lamp B]", ticked(list));
		tick(list, "Lamp B");
		tick(list, "Lamp A");
		// Lamp B is unticked again, and the one Lamp A tick marks both rows of that name, so the
		// sorted list holds it twice.
		assertEquals("[Lamp A, Lamp A]", ticked(list));
		name.setText("");
		save.performClick();
		assertEquals(text(R.string.group_add_error_not_name), ShadowToast.getTextOfLatestToast());
		assertEquals(1, SQLiteDataController.selectGroupList().size());

		name.setText("Den");
		save.performClick();
		showGroups(next(details, LightingActivity.class));
		assertEquals(Arrays.asList(text(R.string.light_all), "Den", text(R.string.add)), tiles());
		assertEquals(addresses(a, c), lightsOf("Den"));
	}

	/**
	 * The edit dialog opens with exactly the group's lights ticked and saves exactly what is
	 * ticked. A rename moves those lights to the new name and leaves the old name with none.
	 */
	@Test
	public void editThroughDialogKeepsExactlyTheTickedLights() {
		store("Kitchen", a, b);
		store("Hall", c);
		openGroups();
		editTap(2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("[Lamp C]", ticked(dialog.findViewById(R.id.lighting_group_list_bottom_listview)));
		dialog.findViewById(R.id.closeBut).performClick();

		editTap(1);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("[Lamp A, Lamp B]", ticked(dialog.findViewById(R.id.lighting_group_list_bottom_listview)));
		dialog.findViewById(R.id.saveBut).performClick();
		assertEquals(addresses(a, b), lightsOf("Kitchen"));

		editTap(1);
		dialog = ShadowDialog.getLatestDialog();
		tick(dialog.findViewById(R.id.lighting_group_list_bottom_listview), "Lamp B");
		dialog.findViewById(R.id.saveBut).performClick();
		assertEquals(addresses(a), lightsOf("Kitchen"));

		editTap(1);
		dialog = ShadowDialog.getLatestDialog();
		tick(dialog.findViewById(R.id.lighting_group_list_bottom_listview), "Lamp C");
		((EditText) dialog.findViewById(R.id.lighting_addzu_ll_et)).setText("Cook");
		dialog.findViewById(R.id.saveBut).performClick();
		assertEquals(Arrays.asList(text(R.string.light_all), "Cook", "Hall", text(R.string.add)), tiles());
		assertEquals(addresses(a, c), lightsOf("Cook"));
		assertEquals(addresses(), lightsOf("Kitchen"));
		// c is now stored in both Cook and Hall, so a lamp may belong to more than one group.
		assertEquals(addresses(c), lightsOf("Hall"));
	}

	/**
	 * The same edits run through LightingGroupListActivity under JD. Its top-right button saves,
	 * and after a rename it returns to the grid.
	 */
	@Test
	public void editThroughGroupListScreenKeepsExactlyTheTickedLights() {
		store("Kitchen", a, b);
		store("Hall", c);
		openGroups();
		DefaultValue.CURR_CUSTOM = CustomType.JD;
		editTap(2);
		Activity edit = Robolectric.buildActivity(LightingGroupListActivity.class, next(groups, LightingGroupListActivity.class)).setup().get();
		assertEquals("[Lamp C]", ticked(edit.findViewById(R.id.lighting_group_list_bottom_listview)));

		editTap(1);
		edit = Robolectric.buildActivity(LightingGroupListActivity.class, next(groups, LightingGroupListActivity.class)).setup().get();
		ListView list = edit.findViewById(R.id.lighting_group_list_bottom_listview);
		assertEquals("[Lamp A, Lamp B]", ticked(list));
		tick(list, "Lamp B");
		tick(list, "Lamp C");
		edit.findViewById(R.id.lighting_group_list_top_right_btn).performClick();
		assertEquals(addresses(a, c), lightsOf("Kitchen"));

		editTap(1);
		edit = Robolectric.buildActivity(LightingGroupListActivity.class, next(groups, LightingGroupListActivity.class)).setup().get();
		((EditText) edit.findViewById(R.id.lighting_addzu_ll_et)).setText("Cook");
		edit.findViewById(R.id.lighting_group_list_top_right_btn).performClick();
		showGroups(next(edit, LightingActivity.class));
		assertEquals(Arrays.asList(text(R.string.light_all), "Cook", "Hall", text(R.string.add)), tiles());
		assertEquals(addresses(a, c), lightsOf("Cook"));
		assertEquals(addresses(), lightsOf("Kitchen"));
	}

	/**
	 * In the dialog, and under JD on the list screen, delete takes effect only after the confirm
	 * alert. It removes the tile and all of the group's stored lights.
	 */
	@Test
	public void deleteAfterConfirmRemovesGroupAndLightsInBothVariants() {
		store("Kitchen", a);
		store("Hall", b, c);
		openGroups();
		editTap(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_group_but).performClick();
		confirm();
		assertEquals(Arrays.asList(text(R.string.light_all), "Hall", text(R.string.add)), tiles());
		assertEquals(addresses(), lightsOf("Kitchen"));

		DefaultValue.CURR_CUSTOM = CustomType.JD;
		editTap(1);
		Activity edit = Robolectric.buildActivity(LightingGroupListActivity.class, next(groups, LightingGroupListActivity.class)).setup().get();
		edit.findViewById(R.id.lighting_group_list_four_btn).performClick();
		confirm();
		showGroups(next(edit, LightingActivity.class));
		assertEquals(Arrays.asList(text(R.string.light_all), text(R.string.add)), tiles());
		assertEquals(addresses(), lightsOf("Hall"));
	}

	/**
	 * Long-pressing tile 1 must return true, which means it handled the press. The new name goes
	 * into the alert's EditText before OK is pressed.
	 */
	private void renameByLongPress(String name) {
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(1, null, grid), 1, 1));
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
		confirm();
	}

	/**
	 * A long press renames only: it starts no activity and keeps the group's lights under the new
	 * name. An empty name changes nothing.
	 */
	@Test
	public void longPressOnlyRenamesAndKeepsTheLights() {
		store("Kitchen", a, b);
		openGroups();
		View add = grid.getAdapter().getView(2, null, grid);
		// Long press on the add tile returns false, so the event stays unhandled.
		assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, add, 2, 2)); // left to the tap
		renameByLongPress("");
		assertEquals(Arrays.asList(text(R.string.light_all), "Kitchen", text(R.string.add)), tiles());
		assertEquals(addresses(a, b), lightsOf("Kitchen"));
		renameByLongPress("Cook");
		assertNull(shadowOf(groups).getNextStartedActivity());
		assertEquals(Arrays.asList(text(R.string.light_all), "Cook", text(R.string.add)), tiles());
		assertEquals(addresses(a, b), lightsOf("Cook"));
		assertEquals(addresses(), lightsOf("Kitchen"));
	}
}

package com.bluetooth.smart.light.activity;

import static com.bluetooth.smart.light.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The colour screen, opened as a user opens it, leaves in the stand-in lights what it computed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceColorTest {

	private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;

	@Before
	public void setUp() {
		reset();
	}

	/**
	 * n must be a single digit for the address to keep its form; c holds R G B W, each cut to a
	 * byte.
	 */
	static StandInLight light(int n, int kind, int... c) {
		return new StandInLight("A4:C1:38:00:00:0" + n, "Lamp " + n, kind, "0000",
				new byte[] { (byte) c[0], (byte) c[1], (byte) c[2], (byte) c[3] });
	}

	/** Builds the settings screen the opener started, presses its colour button, builds the colour screen. */
	private static ActivityController<DeviceColorActivity> colourScreen(Activity opener) {
		Activity settings = Robolectric.buildActivity(DeviceMainSettingActivity.class,
				shadowOf(opener).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.divict_setting_color_iv).performClick();
		return Robolectric.buildActivity(DeviceColorActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
	}

	private static ActivityController<DeviceColorActivity> fromRow(Equipment equipment, int row) {
		ListView list = (ListView) equipment.findViewById(R.id.equipment_center_rl_listview);
		list.performItemClick(list.getChildAt(row), row, row);
		return colourScreen(equipment);
	}

	/** Opens the groups screen from the list's top-left button and taps a tile. */
	private static DeviceColorActivity fromTile(Equipment equipment, int tile) {
		equipment.findViewById(R.id.equipment_top_brack_btn).performClick();
		Activity groups = Robolectric.buildActivity(LightingActivity.class,
				shadowOf(equipment).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) groups.findViewById(R.id.lighting_bottom_gridview);
		grid.performItemClick(grid.getChildAt(tile), tile, tile);
		return colourScreen(groups).get();
	}

	private static void touch(View view, int action, float x, float y) {
		// Uses downTime and eventTime 0 and no meta state; the view receives the event as if it
		// came from the screen.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Taps the view at the fractions fx, fy of its size. */
	private static void tap(View view, float fx, float fy) {
		touch(view, DOWN, view.getWidth() * fx, view.getHeight() * fy);
		touch(view, UP, view.getWidth() * fx, view.getHeight() * fy);
	}

	private static void click(Activity screen, int id, int times) {
		for (int i = 0; i < times; i++) {
			screen.findViewById(id).performClick();
		}
	}

	/** Waits until the light holds the colour R G B W. */
	static void holds(StandInLight light, int... rgbw) {
		// waitFor fails with an AssertionError once its rounds run out; the second assert then
		// reports the expected bytes against the actual ones.
		try {
			waitFor(() -> Arrays.equals(rgbw, light.getColor()));
		} catch (AssertionError e) {
			assertArrayEquals(rgbw, light.getColor());
		}
	}

	private static long sent(String entry) {
		// Entries end in the characteristic and the written value as hex, so "ffb2 C86432FF"
		// counts writes of 200, 100, 50, 255.
		return StandInLight.RECEIVED.stream().filter(s -> s.endsWith(entry)).count();
	}

	@Test
	public void wheelTouchSendsThePixelScaledByTheBrightnessToTheSelectedLightOnly() {
		StandInLight lamp = light(1, 16, 200, 100, 50, 255), other = light(2, 0, 90, 80, 70, 255);
		DeviceColorActivity screen = fromRow(launchConnected(lamp, other), 0).get();
		// Opening the screen sends the light's stored colour once.
		waitFor(() -> sent("ffb2 C86432FF") == 1);

		View wheel = screen.findViewById(R.id.color_three_rl_iv);
		touch(wheel, DOWN, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
		touch(wheel, MOVE, wheel.getWidth() / 2f, wheel.getHeight() / 3f);
		// After the move the preview shows 32, 160, 255, and the light receives the same colour at
		// W 255 once the touch is released.
		Bitmap preview = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.color_two_rl_iv)).getDrawable()).getBitmap();
		assertEquals(Color.rgb(32, 160, 255), preview.getPixel(50, 50));
		touch(wheel, UP, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
		holds(lamp, 32, 160, 255, 255);
		assertEquals(1, sent("ffb2 20A0FFFF"));

		// One left click lowers brightness from 255 to 235 and scales each channel: 32*235/255 is
		// about 29.49 and gives 29, 160 gives 147, and 255 gives 235.
		click(screen, R.id.color_four_rl_left_iv, 1);
		holds(lamp, 29, 147, 235, 235);
		assertEquals(235, Color.alpha(preview.getPixel(50, 50)));
		// Eleven more clicks of 20 reach 15, and one more ends at 0 rather than going below it.
		click(screen, R.id.color_four_rl_left_iv, 11);
		holds(lamp, 1, 9, 38, 15);
		click(screen, R.id.color_four_rl_left_iv, 1);
		holds(lamp, 0, 0, 0, 0);
		click(screen, R.id.color_four_rl_right_iv, 1);
		holds(lamp, 2, 12, 38, 20);
		tap(wheel, 0.01f, 0.5f); // left of the image: white, unscaled
		holds(lamp, 255, 255, 255, 20);
		tap(wheel, 0.5f, 0.5f);
		holds(lamp, 2, 12, 38, 20);
		tap(wheel, 0.11f, 0.05f); // the image's transparent corner counts as white
		holds(lamp, 255, 255, 255, 20);

		View bar = screen.findViewById(R.id.color_four_rl_center_sb);
		// Dragging the bar from its middle to its right end restores 255, and the white stays.
		touch(bar, DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
		touch(bar, UP, bar.getWidth(), bar.getHeight() / 2f);
		holds(lamp, 255, 255, 255, 255);
		// The unselected light still holds its first colour.
		assertArrayEquals(new int[] { 90, 80, 70, 255 }, other.getColor());
	}

	@Test
	public void lightThatWasOffIsOpenedWithTheOpenColour() {
		StandInLight off = light(1, 0, 0, 0, 0, 0);
		DeviceColorActivity screen = fromRow(launchConnected(off), 0).get();
		// A light that was all zero receives OPEN_COLOR, sent once, when brightness goes up.
		click(screen, R.id.color_four_rl_right_iv, 1);
		holds(off, 255, 255, 255, 20);
		assertEquals(1, sent("ffb2 " + DefaultValue.OPEN_COLOR));
	}

	@Test
	public void whiteOnlyLightSendsTheVerticalBarAsWhite() {
		StandInLight white = light(1, 1, 0, 0, 0, 180);
		DeviceColorActivity screen = fromRow(launchConnected(white), 0).get();
		// The vertical white bar is shown for this light's kind, 1.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.whiteSeekBarFrame).getVisibility());
		View bar = screen.findViewById(R.id.whiteVerticalSeekBar);
		int h = bar.getHeight(); // progress = 255 - 255 * y / h
		touch(bar, DOWN, 1, 0);
		touch(bar, MOVE, 1, h / 2f);
		// By that formula this release is at progress 5.5 and the next one at 4.5; the light then
		// holds W 40 and W 5 in turn.
		touch(bar, UP, 1, h * 249.5f / 255);
		holds(white, 0, 0, 0, 40);
		touch(bar, DOWN, 1, h * 250.5f / 255);
		touch(bar, UP, 1, h * 250.5f / 255);
		holds(white, 0, 0, 0, 5);
		touch(bar, DOWN, 1, h / 2f);
		touch(bar, UP, 1, 0);
		holds(white, 0, 0, 0, 255);
		// 000000B4 is the opened colour with white 180 and 000000FF is the final one; each was
		// sent once.
		assertEquals(1, sent("ffb2 000000B4"));
		assertEquals(1, sent("ffb2 000000FF"));
	}

	@Test
	public void pickedImageReplacesTheWheelUntilTheBackButton() throws Exception {
		StandInLight lamp = light(1, 0, 200, 100, 50, 255);
		Equipment equipment = launchConnected(lamp);
		// Switched to JD after connecting; under JD the image button starts the picker.
		DefaultValue.CURR_CUSTOM = CustomType.JD;
		ActivityController<DeviceColorActivity> controller = fromRow(equipment, 0);
		DeviceColorActivity screen = controller.get();
		click(screen, R.id.about_one_left_iv, 1);
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		// The image is 1500 by 600, with the left half 10, 200, 100 and the right half 200, 10,
		// 100, so the half a tap lands in decides the colour.
		Bitmap image = Bitmap.createBitmap(1500, 600, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.rgb(10, 200, 100));
		Paint right = new Paint();
		right.setColor(Color.rgb(200, 10, 100));
		new Canvas(image).drawRect(750, 0, 1500, 600, right);
		File file = new File(app().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Pause and resume around the result, as the screen goes through them when the picker
		// returns.
		controller.pause();
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		controller.resume();

		ImageView wheel = (ImageView) screen.findViewById(R.id.color_three_rl_iv);
		// The image is shown scaled to 1000 by 400, keeping its 5:2 shape.
		assertEquals(1000, ((BitmapDrawable) wheel.getDrawable()).getBitmap().getWidth());
		assertEquals(400, ((BitmapDrawable) wheel.getDrawable()).getBitmap().getHeight());
		tap(wheel, 0.25f, 0.5f);
		holds(lamp, 10, 200, 100, 255);
		tap(wheel, 0.75f, 0.5f);
		holds(lamp, 200, 10, 100, 255);
		tap(wheel, 0.5f, 0.1f); // above the image
		holds(lamp, 255, 255, 255, 255);

		View back = screen.findViewById(R.id.backColorWheelBut);
		assertEquals(View.VISIBLE, back.getVisibility());
		// Back hides itself and brings the wheel back, whose centre gives 255, 64, 32.
		back.performClick();
		assertEquals(View.GONE, back.getVisibility());
		tap(wheel, 0.5f, 0.5f);
		holds(lamp, 255, 64, 32, 255);
	}

	@Test
	public void groupTileSendsToItsConnectedLightsAndAllToEveryConnectedLight() {
		// Only a and b are in the group, which also lists an address that no light advertises.
		StandInLight outside = light(1, 0, 90, 80, 70, 255), a = light(2, 16, 1, 2, 3, 4), b = light(3, 0, 5, 6, 7, 8);
		SQLiteDataController.addGroup("Hall");
		SQLiteDataController.addLight("A", "Hall", a.getAddress());
		SQLiteDataController.addLight("B", "Hall", b.getAddress());
		SQLiteDataController.addLight("Gone", "Hall", "A4:C1:38:00:00:09");
		Equipment equipment = launchConnected(outside, a, b);

		// Tile 1 is the group: its connected members get the colour, and the outside light keeps
		// its own.
		tap(fromTile(equipment, 1).findViewById(R.id.color_three_rl_iv), 0.5f, 0.5f);
		holds(a, 255, 64, 32, 255);
		holds(b, 255, 64, 32, 255);
		assertArrayEquals(new int[] { 90, 80, 70, 255 }, outside.getColor());

		// Tile 0 covers every connected light.
		DeviceColorActivity all = fromTile(equipment, 0);
		tap(all.findViewById(R.id.color_three_rl_iv), 0.5f, 0.5f);
		// One left click scales 255, 64, 32 by 235/255: 64 gives 58.98 and ends at 58, so the
		// fraction is dropped.
		click(all, R.id.color_four_rl_left_iv, 1);
		for (StandInLight light : new StandInLight[] { outside, a, b }) {
			holds(light, 235, 58, 29, 235);
		}
	}
}

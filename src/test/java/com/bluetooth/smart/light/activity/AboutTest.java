/*
 * Drives the about screen and the pages it links to by clicks under Robolectric, checking which
 * activity or intent each control starts under the CWD, JD and Asbis builds. opened builds the
 * activity named by the intent a screen started last, so a test can walk on as the app would.
 * pressBack finds the first Button in a screen's tree and expects it to finish that screen. Each
 * test starts from reset, and tearDown sets CURR_CUSTOM back to CWD because one test changes that
 * static.
 */
package com.bluetooth.smart.light.activity;

import static com.bluetooth.smart.light.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanvozo.smart.light.R;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Before
	public void setUp() {
		reset();
	}

	@After
	public void tearDown() {
		DefaultValue.CURR_CUSTOM = CustomType.CWD;
	}

	/**
	 * Built without an intent, so it follows whatever CURR_CUSTOM holds at that moment.
	 */
	private static LightingAboutActivity about() {
		return Robolectric.buildActivity(LightingAboutActivity.class).setup().get();
	}

	/** Builds the activity the screen started last, as the app would. */
	private static Activity opened(Activity from, Class<? extends Activity> expected) {
		// getNextStartedActivity hands out each started intent once, so repeated calls walk
		// through them in order.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The layout's back button: the first Button in the view tree. */
	private static Button backButton(View v) {
		// Searches depth-first with children in index order; returns null when the tree has no
		// Button.
		if (v instanceof Button) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = backButton(((ViewGroup) v).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static void pressBack(Activity activity) {
		Button back = backButton(activity.findViewById(android.R.id.content));
		// The label check makes sure the first Button found is the back button.
		assertEquals(text(R.string.back), back.getText().toString());
		back.performClick();
		// isFinishing shows that the click called finish on the screen.
		assertTrue(activity.isFinishing());
	}

	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Null when the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void topButtonOpensAboutAndBackClosesIt() {
		Equipment equipment = launch().get();
		equipment.findViewById(R.id.equipment_top_btn).performClick();
		pressBack(opened(equipment, LightingAboutActivity.class));
	}

	@Test
	public void cwdHidesFifthSectionAndLinksLeadOn() {
		LightingAboutActivity about = about();
		// Under CWD the fifth section is gone, and each link starts its own screen, web page or
		// phone call.
		assertEquals(View.GONE, about.findViewById(R.id.lighting_about_five_rl).getVisibility());
		assertEquals(ViewFipperActivity.class.getName(), click(about, R.id.linkBut1).getComponent().getClassName());
		assertEquals(LightingFAQActivity.class.getName(), click(about, R.id.linkBut2).getComponent().getClassName());
		Intent web = click(about, R.id.linkBut3);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://vendor.example/support.eng.html", web.getDataString());
		Intent call = click(about, R.id.linkBut4);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+001-555-0100", call.getDataString());
		assertEquals("http://vendor.example/", click(about, R.id.linkBut5).getDataString());
		// Only the start of this link's address is checked.
		assertTrue(click(about, R.id.linkBut7).getDataString().startsWith("https://forms.netsuite.com/"));
		assertEquals("https://www.facebook.com/examplevendor", click(about, R.id.linkBut8).getDataString());
		assertEquals("https://twitter.com/examplevendor", click(about, R.id.linkBut9).getDataString());

		CharSequence link5 = ((TextView) about.findViewById(R.id.linkBut5)).getText();
		// The label must carry exactly one colour span, in setting_title_name, covering just the
		// capitalised site name.
		assertEquals("Visit VENDOR.EXAMPLE", link5.toString());
		ForegroundColorSpan[] spans = ((Spanned) link5).getSpans(0, link5.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(about.getResources().getColor(R.color.setting_title_name), spans[0].getForegroundColor());
		assertEquals("VENDOR.EXAMPLE", link5.subSequence(((Spanned) link5).getSpanStart(spans[0]), ((Spanned) link5).getSpanEnd(spans[0])).toString());
	}

	@Test
	public void jdHidesFifthSectionOtherwiseItsImageOpensTheGuide() {
		// JD hides the section as CWD does; Asbis shows it, and its image opens the guide.
		// tearDown puts CWD back afterwards.
		DefaultValue.CURR_CUSTOM = CustomType.JD;
		assertEquals(View.GONE, about().findViewById(R.id.lighting_about_five_rl).getVisibility());
		DefaultValue.CURR_CUSTOM = CustomType.Asbis;
		LightingAboutActivity about = about();
		assertEquals(View.VISIBLE, about.findViewById(R.id.lighting_about_five_rl).getVisibility());
		about.findViewById(R.id.lighting_about_five_one_iv).performClick();
		opened(about, ViewFipperActivity.class);
	}

	@Test
	public void guideShowsPagesAndMovesOn() {
		LightingAboutActivity about = about();
		about.findViewById(R.id.linkBut1).performClick();
		ViewFlipper flipper = (ViewFlipper) opened(about, ViewFipperActivity.class).findViewById(R.id.viewflipper);
		assertEquals(text(R.string.title_1), ((TextView) flipper.getCurrentView()).getText().toString());
		// A click on the flipper moves it to the second page.
		flipper.performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(text(R.string.title_2), ((TextView) flipper.getCurrentView()).getText().toString());
	}

	@Test
	public void faqShowsItsTextAndBackClosesIt() {
		LightingAboutActivity about = about();
		about.findViewById(R.id.linkBut2).performClick();
		Activity faq = opened(about, LightingFAQActivity.class);
		// Reaches the FAQ text through the layout: the content root, its first child, that child's
		// second child as the scroll view, then the scroll view's first child.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) ((ViewGroup) faq.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertEquals(text(R.string.info), ((TextView) scroll.getChildAt(0)).getText().toString());
		pressBack(faq);
	}
}

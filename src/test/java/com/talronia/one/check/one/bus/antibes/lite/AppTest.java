/*
 * Drives the main activity, the networks screen and the sliding menu through Robolectric as a user
 * would. It checks which networks load, where the first launch goes, how leaving the networks
 * screen restarts the main one, and how the menu opens by button, tap and drag. Each test starts
 * from fresh preferences, so startMain seeds what a test needs, and the App helpers wait for the
 * main screen's background load before any check.
 */
package com.talronia.one.check.one.bus.antibes.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.slidingmenu.lib.SlidingMenu;
import com.talronia.one.check.one.bus.antibes.lite.about.About;
import com.talronia.one.check.one.bus.antibes.lite.data.DataReader;
import com.talronia.one.check.one.bus.antibes.lite.search.SearchFragment;
import com.talronia.one.check.one.bus.antibes.lite.search.SearchFragment2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Collects each loaded reader's asset path, in load order, for comparison with the expected
	 * timetable files.
	 */
	private static List<String> files(ResponsiveUIActivity main) {
		List<String> files = new ArrayList<String>();
		for (DataReader reader : main.getDataReaderList()) {
			files.add(reader.getFile());
		}
		return files;
	}

	@Test
	public void startLoadsTheChosenNetworksBehindTheLoadingDialogAndShowsHelpAndMenu() throws Exception {
		ResponsiveUIActivity main = App.startMain("ligne_azur");

		// The first dialog shown is the loading one; it must exist and already be dismissed by the
		// time startMain returns.
		Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertTrue(loading.findViewById(android.R.id.progress) instanceof ProgressBar);
		assertFalse(loading.isShowing());
		// Only the timetable of the one network switched on is loaded.
		assertEquals(List.of("lines/Ligne Azur/200 - Nice.txt"), files(main));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HelpFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuFragment);
		assertFalse(main.isFinishing());
	}

	@Test
	public void onlyTheFirstLaunchOpensAboutAndEndsTheMainScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

		// Without startMain's seeding, this start takes the first-launch path: it opens About and
		// finishes.
		Activity first = App.start(launch);
		assertTrue(first.isFinishing());
		assertEquals(About.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		// The second start sees the flag stored by the first, so it stays open and starts nothing.
		Activity second = App.start(launch);
		assertFalse(second.isFinishing());
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void aboutSavesTheNetworkSwitchesAndLeavingItReloadsTheMainScreen() throws Exception {
		ResponsiveUIActivity main = App.startMain();
		// Picking the about menu item finishes the main screen and queues the About intent.
		shadowOf(main).clickMenuItem(R.id.about);
		assertTrue(main.isFinishing());
		About about = (About) App.start(shadowOf(main).getNextStartedActivity());

		@SuppressWarnings("deprecation")
		SwitchPreference envibus = (SwitchPreference) about.findPreference("envibus");
		assertEquals("Envibus", envibus.getTitle());
		// Clicking the first row toggles the envibus switch, and the new value is stored at once.
		about.getListView().performItemClick(about.getListView().getChildAt(0), 0, 0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(about).getBoolean("envibus", false));

		about.onBackPressed();
		assertTrue(about.isFinishing());
		ResponsiveUIActivity back = (ResponsiveUIActivity) App.start(shadowOf(about).getNextStartedActivity());
		// With envibus now on, the restarted screen loads three timetables, and the line spinner's
		// first entry comes from that network.
		assertEquals(3, back.getDataReaderList().size());
		// switchContent is called directly, and App.idle() runs the pending fragment transaction
		// before the spinner is looked up.
		back.switchContent(new SearchFragment());
		App.idle();
		assertEquals("Envibus : 01 - Juan-les-Pins", ((Spinner) back.findViewById(R.id.spinner)).getItemAtPosition(0));
	}

	@Test
	public void aboutHomeButtonAlsoGoesBackToTheMainScreen() throws Exception {
		About about = (About) App.start(new Intent(RuntimeEnvironment.getApplication(), About.class));
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue(about.isFinishing());
		assertEquals(ResponsiveUIActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuOpensFromHomeAndEachEntryShowsItsScreenWithTheMenuShut() throws Exception {
		ResponsiveUIActivity main = App.startMain("envibus");
		SlidingMenu menu = main.getSlidingMenu();
		ListView entries = ((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		// This order must follow MenuFragment's rows: index i here is the screen that row i opens.
		Class<?>[] screens = { SearchFragment.class, SearchFragment2.class, HelpFragment.class };

		for (int i = 0; i < screens.length; i++) {
			// The previous pick shut the menu, so home is pressed again before each pick.
			shadowOf(main).clickMenuItem(android.R.id.home);
			assertTrue(menu.isBehindShowing());
			entries.performItemClick(entries.getChildAt(i), i, i);
			// Runs the work posted by the pick, with the clock moved on 100 ms, before the checks.
			shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			assertTrue(screens[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
			assertFalse(menu.isBehindShowing());
		}
	}

	/**
	 * Sends a down, two moves and an up, 10 ms apart at y = 200, with the first move halfway; a
	 * drag from 20 to 250 passes x = 135.
	 */
	private static void drag(SlidingMenu menu, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] xs = { fromX, (fromX + toX) / 2, toX, toX };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], 200, 0);
			menu.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void aHorizontalDragOnTheContentOpensAndClosesTheMenu() throws Exception {
		SlidingMenu menu = App.startMain().getSlidingMenu();
		// A drag from near the left edge to the right opens the menu, and the reverse drag shuts
		// it.
		drag(menu, 20, 250);
		assertTrue(menu.isBehindShowing());
		drag(menu, 290, 20);
		assertFalse(menu.isBehindShowing());
	}

	@Test
	@Config(qualifiers = "+large")
	public void onALargeScreenTheMenuSitsBesideTheContentAndDoesNotSlide() throws Exception {
		ResponsiveUIActivity main = App.startMain();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuFragment);
		assertTrue(main.findViewById(R.id.menu_frame).isShown());
		shadowOf(main).clickMenuItem(android.R.id.home);
		drag(main.getSlidingMenu(), 20, 250);
		assertFalse(main.getSlidingMenu().isBehindShowing());
	}
}

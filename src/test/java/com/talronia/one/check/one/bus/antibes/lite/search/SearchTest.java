/*
 * Tests the two search screens opened from the sliding menu and the results screen they start. It
 * covers the spinner and stop suggestions, the extras each search button puts in its intent,
 * re-creation, banners, sorted result rows and their refresh on a pull, the rate dialog count, the
 * route map with pinch zoom, and the favourite icon. setUp pins Monday 00:30 and loads both
 * networks, and tearDown restores the zone. results starts a result intent and waits for its
 * background rows, and GetDataTaskTest uses it too.
 */
package com.talronia.one.check.one.bus.antibes.lite.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdView;
import com.talronia.one.check.one.bus.antibes.lite.App;
import com.talronia.one.check.one.bus.antibes.lite.MenuFragment;
import com.talronia.one.check.one.bus.antibes.lite.R;
import com.talronia.one.check.one.bus.antibes.lite.ResponsiveUIActivity;
import com.talronia.one.check.one.bus.antibes.lite.data.FavoriteReader;
import com.talronia.one.check.one.bus.antibes.lite.image.TouchImageViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private TimeZone zone;
	private ResponsiveUIActivity main;

	@Before
	public void setUp() throws Exception {
		// A Monday at 00:30, so every bus of the weekday blocks is still to come.
		zone = App.setLocalTime(Calendar.MONDAY, 0, 30);
		main = App.startMain("envibus", "ligne_azur");
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Opens a content screen from the sliding menu, as a user does. */
	private void openScreen(int entry) {
		// Opens the menu first, as a user must, then taps the row and runs the fragment change it
		// posts.
		shadowOf(main).clickMenuItem(android.R.id.home);
		ListView entries = ((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		entries.performItemClick(entries.getChildAt(entry), entry, entry);
		App.idle();
	}

	private static List<Object> items(Adapter adapter) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	/**
	 * Package-visible so GetDataTaskTest can use it. The wait ends when the first rows appear, or
	 * at App.waitFor's limit.
	 */
	static ResSearchActivity results(Intent intent) throws Exception {
		ResSearchActivity res = (ResSearchActivity) App.start(intent);
		App.waitFor(() -> !res.mListItems.isEmpty());
		return res;
	}

	/**
	 * Collects one field from every row, the header included, so index 0 holds the header's value.
	 */
	private static List<String> column(ResSearchActivity res, String key) {
		List<String> values = new ArrayList<String>();
		for (HashMap<String, String> row : res.mListItems) {
			values.add(row.get(key));
		}
		return values;
	}

	@Test
	public void searchByLineOffersTheLinesThenThePickedLineStopsAndOpensTheResults() throws Exception {
		openScreen(0);
		Spinner spinner = (Spinner) main.findViewById(R.id.spinner);
		// Compared as sets so the check does not depend on the order of the lines.
		assertEquals(new HashSet<Object>(Arrays.asList("Envibus : 01 - Juan-les-Pins", "Envibus : 02 - Sophia Antipolis",
				"Envibus : 10 - Vallauris", "Ligne Azur : 200 - Nice")), new HashSet<Object>(items(spinner.getAdapter())));

		spinner.setSelection(items(spinner.getAdapter()).indexOf("Ligne Azur : 200 - Nice"));
		App.idle();
		AutoCompleteTextView stop = (AutoCompleteTextView) main.findViewById(R.id.autoCompleteTextView1);
		// Picking the Nice line narrows the suggestions to that line's stops, in line order.
		assertEquals(Arrays.asList("Golfe-Juan", "Gare SNCF", "Cagnes-sur-Mer", "Nice"), items(stop.getAdapter()));

		stop.setText("Gare SNCF");
		main.findViewById(R.id.button1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ResSearchActivity.class.getName(), intent.getComponent().getClassName());
		// The selector travels as a long extra; 1 means a line search.
		assertEquals(1, intent.getLongExtra("selector", 0));
		assertEquals("Ligne Azur : 200 - Nice", intent.getStringExtra("param1"));
		assertEquals("Gare SNCF", intent.getStringExtra("param2"));
	}

	@Test
	public void searchBetweenTwoStopsOffersEveryStopAndEnterMovesToTheEndField() throws Exception {
		openScreen(1);
		AutoCompleteTextView start = (AutoCompleteTextView) main.findViewById(R.id.autoCompleteTextView3);
		AutoCompleteTextView end = (AutoCompleteTextView) main.findViewById(R.id.autoCompleteTextView2);
		List<Object> stops = items(start.getAdapter());
		assertEquals(new HashSet<Object>(Arrays.asList("Pole d'Echanges", "Gare SNCF", "Place de Gaulle", "Juan-les-Pins",
				"Les Trois Moulins", "Sophia Antipolis", "Golfe-Juan", "Vallauris", "Cagnes-sur-Mer", "Nice")), new HashSet<Object>(stops));
		// The size check next to the set check proves each stop is offered once, even a stop
		// served by several lines.
		assertEquals(10, stops.size());
		assertEquals(stops, items(end.getAdapter()));

		start.setText("Gare SNCF");
		start.requestFocus();
		// Enter in the start field moves focus to the end field instead of starting the search.
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(end.hasFocus());
		end.setText("Nice");
		main.findViewById(R.id.button2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(2, intent.getLongExtra("selector", 0));
		assertEquals("Gare SNCF", intent.getStringExtra("param1"));
		assertEquals("Nice", intent.getStringExtra("param2"));
	}

	@Test
	public void aReCreatedMainScreenKeepsTheSearchScreenItShowedWithItsFields() throws Exception {
		openScreen(1);
		// recreate() stands for a device turn, and App.loaded then waits for the new instance's
		// timetable load.
		ResponsiveUIActivity turned = (ResponsiveUIActivity) App.loaded(App.last.recreate().get());
		assertTrue(turned.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchFragment2);
		assertTrue(((AutoCompleteTextView) turned.findViewById(R.id.autoCompleteTextView2)).isShown());
	}

	@Test
	public void bothSearchScreensShowABanner() {
		for (int screen = 0; screen < 2; screen++) {
			openScreen(screen);
			LinearLayout layout = (LinearLayout) main.findViewById(R.id.linearLayout);
			// The banner is the last child of the screen's linear layout.
			assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
		}
	}

	@Test
	public void resultsListTheBusesFromTheStartToTheEndStopSortedByTimeAndPullingRefreshesThem() throws Exception {
		ResSearchActivity res = results(ResSearchActivity.newInstance(main, 2, "Gare SNCF", "Place de Gaulle"));

		assertEquals("Gare SNCF --> Place de Gaulle", ((TextView) res.findViewById(R.id.res_title)).getText().toString());
		// Sixteen buses from both Envibus lines, merged and sorted by time after the HEURE header.
		assertEquals(Arrays.asList("HEURE", "05:45", "06:05", "06:50", "07:20", "07:40", "09:10", "10:05", "11:40", "12:20",
				"13:50", "14:35", "16:20", "17:05", "18:30", "21:00", "22:35"), column(res, "time"));
		assertEquals(Arrays.asList("DIRECTION", "Sophia Antipolis", "Juan-les-Pins"), column(res, "ligne").subList(0, 3));
		assertEquals(Arrays.asList(null, "02", "01"), column(res, "numero").subList(0, 3));
		assertEquals(String.valueOf(R.drawable.envibus), res.mListItems.get(1).get("img"));
		assertEquals(String.valueOf(R.drawable.trajet02), res.mListItems.get(1).get("trajet"));

		// Pulled at noon, the list holds only the buses still to come.
		App.setLocalTime(Calendar.MONDAY, 12, 0);
		pullDown(res.pull);
		// Waits for the header plus the eight buses at or after noon.
		App.waitFor(() -> res.mListItems.size() == 9);
		assertEquals(Arrays.asList("HEURE", "12:20", "13:50", "14:35", "16:20", "17:05", "18:30", "21:00", "22:35"), column(res, "time"));
	}

	/**
	 * A vertical swipe at x = 100 from y = 10 to 410 over 400 ms: a down, nineteen moves 20 px
	 * apart, then an up.
	 */
	private static void pullDown(View view) {
		for (int i = 0; i <= 20; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(0, i * 20, action, 100, 10 + 20 * i, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void theRateDialogShowsOnEveryFifthOpeningUntilSkipped() throws Exception {
		// Clears earlier dialogs so that only this test's dialogs count.
		ShadowAlertDialog.reset();
		Intent intent = ResSearchActivity.newInstance(main, 2, "Gare SNCF", "Nice");
		// The first four openings show no dialog; the fifth shows one.
		for (int i = 1; i <= 4; i++) {
			results(intent);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		results(intent);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vous aimez ?!", shadowOf(rate).getTitle());

		((CheckBox) rate.findViewById(R.id.skip)).setChecked(true);
		rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowAlertDialog.reset();
		for (int i = 1; i <= 5; i++) {
			results(intent);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aResultRowOpensItsRouteMapWhichZoomsByPinch() throws Exception {
		ResSearchActivity res = results(ResSearchActivity.newInstance(main, 1, "Envibus : 01 - Juan-les-Pins", "Gare SNCF"));
		ListView list = res.pull.getRefreshableView();
		// The first adapter row after any list headers is the column header, so the first bus sits
		// one row past them.
		int row = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getChildAt(row), row, row);
		Intent intent = shadowOf(res).getNextStartedActivity();
		assertEquals(String.valueOf(R.drawable.trajet01), intent.getStringExtra("image"));

		TouchImageViewActivity map = (TouchImageViewActivity) App.start(intent);
		assertEquals("Ligne 01 : Juan-les-Pins", map.getSupportActionBar().getTitle());
		ImageView image = (ImageView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.trajet01, shadowOf(image.getDrawable()).getCreatedFromResId());
		// values[0] is the matrix's horizontal scale, and it must grow after the pinch.
		float before = values(image)[0];
		pinch(image);
		assertTrue(values(image)[0] > before);

		// An image extra of 0 falls back to the trajetno drawable.
		intent.putExtra("image", "0");
		ImageView none = (ImageView) ((ViewGroup) App.start(intent).findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.trajetno, shadowOf(none.getDrawable()).getCreatedFromResId());
	}

	private static float[] values(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values;
	}

	private static void pinch(View view) {
		// Two fingers with ids 0 and 1; the second goes down on event 1.
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE };
		for (int i = 0; i < actions.length; i++) {
			// The fingers are 100 px apart around x = 150 for the first two events, then 180, 260
			// and 340 px, so the detector sees them spread.
			float spread = 50 + 40 * Math.max(0, i - 1);
			coords[0].x = 150 - spread;
			coords[1].x = 150 + spread;
			coords[0].y = coords[1].y = 150;
			// The pointer count is 1 for the first down and 2 after it; precision is 1 and the
			// remaining fields are zero.
			MotionEvent event = MotionEvent.obtain(0, i * 20, actions[i], i == 0 ? 1 : 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void theFavouriteIconShowsASavedSearchAndItsClickOnlyOpensThePaidFeatureDialog() throws Exception {
		new FavoriteReader(main, 2).registerFavorite("Gare SNCF", "Place de Gaulle");
		ResSearchActivity res = results(ResSearchActivity.newInstance(main, 2, "Gare SNCF", "Place de Gaulle"));

		ArrayList<View> found = new ArrayList<View>();
		// Finds the favourite action through its content description.
		res.getWindow().getDecorView().findViewsWithText(found, res.getString(R.string.favorite_action2), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		TextView action = (TextView) found.get(0);
		// A saved pair shows the filled favourite icon as the left compound drawable.
		assertEquals(R.drawable.favorite_fill, shadowOf(action.getCompoundDrawables()[0]).getCreatedFromResId());

		action.performClick();
		assertEquals("Fonctionalité Payante", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The click adds and removes nothing: the store still holds the one pair.
		assertEquals(1, new FavoriteReader(main, 2).getFavorite().size());
	}
}

/*
 * Runs result searches end to end through ResSearchActivity at a pinned Monday 00:30 and reads the
 * rows the background task fills in. Selector 1 searches a line from a stop, selector 2 a start
 * and an end stop, and any other value yields a single error row. setUp pins the clock before
 * starting the main screen, and tearDown restores the default zone.
 */
package com.talronia.one.check.one.bus.antibes.lite.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.talronia.one.check.one.bus.antibes.lite.App;
import com.talronia.one.check.one.bus.antibes.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetDataTaskTest {
	private TimeZone zone;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		// Pinned first, so every later step, the results' load included, reads Monday 00:30.
		zone = App.setLocalTime(Calendar.MONDAY, 0, 30);
		main = App.startMain();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Builds the intent through newInstance, waits until the list has rows, then copies them so
	 * later changes to the activity's list cannot affect the checks.
	 */
	private List<HashMap<String, String>> rows(int selector, String param1, String param2) throws Exception {
		Intent intent = ResSearchActivity.newInstance(main, selector, param1, param2);
		return new ArrayList<HashMap<String, String>>(SearchTest.results(intent).mListItems);
	}

	/**
	 * A null img leaves out the img key, because the error row carries none.
	 */
	private static HashMap<String, String> row(String ligne, String time, String img) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ligne", ligne);
		map.put("time", time);
		if (img != null) {
			map.put("img", img);
		}
		return map;
	}

	@Test
	public void aLineSearchListsTheStopsBusesTowardsTheLineDestination() throws Exception {
		List<HashMap<String, String>> rows = rows(1, "Envibus : 01 - Juan-les-Pins", "Place de Gaulle");
		// Row 0 is the header, holding the column titles and an image id.
		assertEquals(row("DIRECTION", "HEURE", String.valueOf(R.drawable.lignebis)), rows.get(0));
		// The header plus the seven times that are not null among that day's nine slots.
		assertEquals(8, rows.size());
		// A bus row carries the direction, time, network icon, line number and route map id.
		HashMap<String, String> first = row("Juan-les-Pins", "06:10", String.valueOf(R.drawable.envibus));
		first.put("numero", "01");
		first.put("trajet", String.valueOf(R.drawable.trajet01));
		assertEquals(first, rows.get(1));
		assertEquals("22:40", rows.get(7).get("time"));
	}

	@Test
	public void searchesWithoutBusesShowAucunHoraireAndAnUnknownSelectorTheErrorRow() throws Exception {
		List<HashMap<String, String>> none = new ArrayList<HashMap<String, String>>();
		none.add(row("AUCUN HORAIRE", "---", ""));
		// An unknown end stop, an empty stop, stops in the wrong order or two empty stops all give
		// the single AUCUN HORAIRE row with an empty image.
		assertEquals(none, rows(1, "Envibus : 01 - Juan-les-Pins", "Nice"));
		assertEquals(none, rows(1, "Envibus : 01 - Juan-les-Pins", ""));
		assertEquals(none, rows(2, "Place de Gaulle", "Gare SNCF"));
		assertEquals(none, rows(2, "", ""));

		List<HashMap<String, String>> error = new ArrayList<HashMap<String, String>>();
		error.add(row("Problème lors de la recherche", "", null));
		// Selector 3 matches no kind of search and yields the error row.
		assertEquals(error, rows(3, "Gare SNCF", "Nice"));
	}

	@Test
	public void aStopPairWithMoreThanAHundredBusesListsThemAll() throws Exception {
		// Adds to the assets one more timetable, a bus every ten minutes from 4:00 to 23:50: 120 a day.
		StringBuilder depart = new StringBuilder("Depart ");
		StringBuilder arrivee = new StringBuilder("Arrivee ");
		for (int i = 0; i < 120; i++) {
			// Bus i leaves at hour 4 + i / 6 and minute (i % 6) * 10, so i = 119 gives 23:50; the
			// arrival is five minutes later.
			depart.append(String.format(" %d:%02d", 4 + i / 6, i % 6 * 10));
			arrivee.append(String.format(" %d:%02d", 4 + i / 6, i % 6 * 10 + 5));
		}
		TimeZone test = TimeZone.getDefault();
		TimeZone.setDefault(zone); // a zip entry's time needs a known zone
		// A temporary archive with an assets folder, once added as an asset path, makes the
		// timetable readable under lines/Busy.
		File apk = File.createTempFile("busy", ".apk");
		apk.deleteOnExit();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("assets/lines/Busy/"));
		zip.putNextEntry(new ZipEntry("assets/lines/Busy/1 - Arrivee.txt"));
		// The day header names every weekday, so the pinned Monday matches it.
		zip.write(("#numero=1\n#direction=Arrivee\n##lundi,mardi,mercredi,jeudi,vendredi,samedi,dimanche\n{\n"
				+ depart + "\n" + arrivee + "\n}\n").getBytes("UTF-8"));
		zip.close();
		TimeZone.setDefault(test);
		RuntimeEnvironment.getApplication().getAssets().addAssetPath(apk.getPath());

		List<HashMap<String, String>> rows = rows(2, "Depart", "Arrivee");
		// The header plus all 120 buses: 04:00 sits in row 1 and the last, 23:50, in row 120.
		assertEquals(121, rows.size());
		assertEquals("04:00", rows.get(1).get("time"));
		assertEquals("23:50", rows.get(120).get("time"));
	}
}

/*
 * Checks DataReader against the bundled timetable assets and against inline text. It covers
 * picking the block for a date's weekday, reading the headers and stop names, stop order, the
 * times between two stops at a fixed clock, sorting rows by time, and DateTime ordering and
 * printing. Tests that depend on now move the default zone with App.setLocalTime, and tearDown
 * restores the saved zone so later tests see the real clock.
 */
package com.talronia.one.check.one.bus.antibes.lite.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.talronia.one.check.one.bus.antibes.lite.App;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataReaderTest {
	private static final String LINE_01 = "lines/Envibus/01 - Juan-les-Pins.txt";
	private final Resources resources = RuntimeEnvironment.getApplication().getResources();
	/**
	 * Captured when the test instance is built, before any test changes the default.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** A day of the week of December 2026: 14 is a Monday, 19 a Saturday, 20 a Sunday. */
	private static Date december(int day) {
		return new GregorianCalendar(2026, Calendar.DECEMBER, day, 12, 0).getTime();
	}

	private DataReader line01AtLocalTime(int hour, int minute) {
		// Always a Monday, so the weekday block applies and only the hour and minute change.
		App.setLocalTime(Calendar.MONDAY, hour, minute);
		return new DataReader(LINE_01, resources, new Date());
	}

	@Test
	public void theBlockOfTheDayGivesTheTextAndStopsAfterTheTwoHeaders() {
		// Saturday and Sunday pick different blocks of the same file, as the first Place de Gaulle
		// times show.
		DataReader saturday = new DataReader("lines/Envibus/10 - Vallauris.txt", resources, december(19));
		DataReader sunday = new DataReader("lines/Envibus/10 - Vallauris.txt", resources, december(20));
		assertTrue(saturday.getText().startsWith("#numero=10\n#direction=Vallauris\nPlace de Gaulle  6:30 8:00"));
		assertTrue(sunday.getText().startsWith("#numero=10\n#direction=Vallauris\nPlace de Gaulle  9:00 14:00 19:00\n"));
		// Stop names come from the rows after the two header lines, in file order.
		assertEquals(Arrays.asList("Place de Gaulle", "Golfe-Juan", "Vallauris"), sunday.getStops());
		assertEquals("10", sunday.getLineNumber());
		assertEquals("Vallauris", sunday.getTarget());
		// For this file both target getters return the direction header.
		assertEquals("Vallauris", sunday.getTarget2());
		assertEquals("Envibus", sunday.getNetwork());
	}

	@Test
	public void dayNamesMatchIgnoringCaseEveryMatchingBlockIsKeptAndNoneGivesNothing() {
		// An empty path gives a reader with no text, yet recupTimeFromDate still works on any text
		// passed to it.
		DataReader reader = new DataReader("", resources, december(14));
		String txt = "#a=1\n#b=2\n##LUNDI,mardi\n{\nA  1:00\n}\n##dimanche,lundi\n{\nB  2:00\n}\n";
		// Monday 14 December matches LUNDI in the first block and lundi in the second, so both
		// rows are kept in file order. Saturday matches neither block and yields the empty string.
		assertEquals("A  1:00\nB  2:00\n", reader.recupTimeFromDate(txt, december(14)));
		assertEquals("", reader.recupTimeFromDate(txt, december(19)));

		// With no file read, the text, the stops and the line number are all empty rather than
		// null.
		assertEquals("", reader.getText());
		assertEquals(Collections.emptyList(), reader.getStops());
		assertEquals("", reader.getLineNumber());
	}

	@Test
	public void aStopComesNextOnlyLaterOnTheSameLine() {
		DataReader reader = new DataReader(LINE_01, resources, december(14));
		// Case is ignored, a stop counts as following itself, an earlier stop is not next, and a
		// stop that is not on the line never is.
		assertTrue(reader.isNextStop("Gare SNCF", "Place de Gaulle"));
		assertTrue(reader.isNextStop("gare sncf", "JUAN-LES-PINS"));
		assertTrue(reader.isNextStop("Gare SNCF", "Gare SNCF"));
		assertFalse(reader.isNextStop("Place de Gaulle", "Gare SNCF"));
		assertFalse(reader.isNextStop("Gare SNCF", "Nice"));
	}

	@Test
	public void towardsTheDestinationOnlyTheStartTimesCountElseBothStopsMustServeTheBus() {
		// Monday 00:30 local time, so no weekday bus has left yet.
		DataReader reader = line01AtLocalTime(0, 30);
		// Index i is the i-th bus of the day; a null there means that bus is not offered for this
		// pair of stops.
		assertArrayEquals(new String[] { "06:10", "07:25", null, "10:10", "12:25", "14:40", "17:10", null, "22:40" },
				reader.getTimeFromTo("Place de Gaulle", "Juan-les-Pins"));
		assertArrayEquals(new String[] { "06:00", "07:15", null, "10:00", "12:15", "14:30", "17:00", null, "22:30" },
				reader.getTimeFromTo("Pole d'Echanges", "Place de Gaulle"));
		// Null, not an empty array, when the end stop comes before the start or a stop is not on
		// the line.
		assertNull(reader.getTimeFromTo("Place de Gaulle", "Gare SNCF"));
		assertNull(reader.getTimeFromTo("Nice", "Juan-les-Pins"));
	}

	@Test
	public void busesAlreadyGoneAreDroppedUnlessTheSecondFormIsUsed() {
		// At 12:20 the bus due at 12:20 is kept, so a time equal to now does not count as gone.
		DataReader reader = line01AtLocalTime(12, 20);
		assertArrayEquals(new String[] { null, null, null, null, "12:20", "14:35", "17:05", "19:50", "22:35" },
				reader.getTimeFromTo("Gare SNCF", "Juan-les-Pins"));
		assertArrayEquals(new String[] { null, null, null, null, "12:20", "14:35", "17:05", null, "22:35" },
				reader.getTimeFromTo("Gare SNCF", "Place de Gaulle"));
		// getTimeFromTo2 ignores the clock and keeps the morning buses, but it still drops the
		// buses missing a stop, as indexes 2 and 7 show.
		assertArrayEquals(new String[] { "06:05", "07:20", "08:35", "10:05", "12:20", "14:35", "17:05", "19:50", "22:35" },
				reader.getTimeFromTo2("Gare SNCF", "Juan-les-Pins"));
		assertArrayEquals(new String[] { "06:05", "07:20", null, "10:05", "12:20", "14:35", "17:05", null, "22:35" },
				reader.getTimeFromTo2("Gare SNCF", "Place de Gaulle"));
	}

	@Test
	public void rowsAreSortedByTimeKeepingTheOrderOfEqualTimes() {
		// Hours have one or two digits; 9:10 and 09:10 are equal and must keep b before d, so the
		// sort has to be stable.
		String[][] rows = { { "a", "10:05" }, { "b", "9:10" }, { "c", "23:00" }, { "d", "09:10" }, { "e", "0:40" } };
		new DataReader("", resources, december(14)).tri3(rows);
		String[] order = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			order[i] = rows[i][0];
		}
		assertArrayEquals(new String[] { "e", "b", "d", "a", "c" }, order);
	}

	@Test
	public void timesCompareByHourThenMinuteAndPrintWithTwoDigits() {
		// Minutes decide only when the hours tie: 11:00 comes after 10:30 even though 0 < 30.
		assertEquals(-1, new DateTime(9, 59).compareTo(new DateTime(10, 0)));
		assertEquals(1, new DateTime(10, 1).compareTo(new DateTime(10, 0)));
		assertEquals(1, new DateTime(11, 0).compareTo(new DateTime(10, 30)));
		assertEquals(0, new DateTime(10, 0).compareTo(new DateTime(10, 0)));
		assertEquals("05:07", new DateTime(5, 7).toString());
		assertEquals("23:59", new DateTime(23, 59).toString());
	}
}

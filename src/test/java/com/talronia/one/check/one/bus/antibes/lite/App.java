/*
 * Starts activities with Robolectric's buildActivity(...).setup(), which runs create, start and
 * resume, and keeps the controller in a static field so it can be re-created later. For the main
 * activity it then runs the main looper until the loading dialog is gone. startMain seeds the
 * preferences that skip the first-launch path before it starts the screen. setLocalTime shifts the
 * default zone so that the wall clock reads a chosen weekday and time.
 */
package com.talronia.one.check.one.bus.antibes.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: start activities as the app does, wait for background work, pin the local clock. */
public class App {
	/**
	 * One day, 86 400 000 ms.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/** The controller of the activity started last, to re-create it as a turn of the device does. */
	public static ActivityController<? extends Activity> last;

	public static Activity start(Intent intent) throws Exception {
		// The intent must name an explicit component; its class name is turned into the class that
		// buildActivity needs.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		last = Robolectric.buildActivity(type, intent).setup();
		return loaded(last.get());
	}

	/** Waits, for the main screen, until its timetables are loaded. */
	public static Activity loaded(Activity activity) throws Exception {
		if (activity instanceof ResponsiveUIActivity) {
			ResponsiveUIActivity main = (ResponsiveUIActivity) activity;
			// myProgressDialog is read directly, so the field has to stay visible to this package.
			waitFor(() -> !main.myProgressDialog.isShowing());
			// The loading thread posts show_activity just after the dialog's dismissal.
			Thread.sleep(100);
			idle();
		}
		return activity;
	}

	/** Starts the main screen after its first launch, with the given networks switched on. */
	public static ResponsiveUIActivity startMain(String... networks) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Marks the first launch as done in MyPrefsFile1 so the main screen does not divert to
		// About; commit() writes at once, before the activity starts.
		context.getSharedPreferences("MyPrefsFile1", 0).edit().putBoolean("is_first_launch", false).commit();
		for (String network : networks) {
			// Each name is stored as true in the default preferences, under the same keys the
			// networks screen's switches use.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(network, true).commit();
		}
		return (ResponsiveUIActivity) start(new Intent(context, ResponsiveUIActivity.class));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock going along, until the condition holds, for up to five seconds. */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 10 ms. If the condition never holds, the loop just ends and the
		// caller's own assertions fail.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/**
	 * Makes the default time zone read the given weekday (Calendar.MONDAY...) and time now, since
	 * the app reads the day and the time from new Date(). Returns the zone to restore.
	 */
	public static TimeZone setLocalTime(int calendarDay, int hour, int minute) {
		TimeZone old = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		// Current UTC time as an offset into a week starting on Monday: epoch day 0 was a
		// Thursday, so adding 3 makes Monday index 0.
		long utcInWeek = ((now / DAY + 3) % 7) * DAY + now % DAY; // 1970-01-01 was a Thursday
		// The target offset in the same Monday-based week: Calendar.MONDAY is 2 and (2 + 5) % 7 =
		// 0, while Calendar.SUNDAY is 1, which gives 6.
		long wanted = ((calendarDay + 5) % 7) * DAY + (hour * 60 + minute) * 60000L;
		// The zone offset is the gap from now to the target, folded into 0 up to just under a week
		// so it is never negative. Example: now Thursday 10:00 UTC (3 d 10 h into the week) and a
		// wanted Monday 00:30 give -(3 d 9 h 30 m), which folds to +3 d 14 h 30 m. A full week,
		// 604 800 000 ms, still fits the int cast.
		TimeZone.setDefault(new SimpleTimeZone((int) (((wanted - utcInWeek) % (7 * DAY) + 7 * DAY) % (7 * DAY)), "test"));
		return old;
	}
}

package com.talronia.one.check.one.bus.antibes.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/** Test helper: starts an activity from an intent and lets the main screen's loading finish. */
public class App {

	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		if (activity instanceof ResponsiveUIActivity) {
			ResponsiveUIActivity main = (ResponsiveUIActivity) activity;
			for (int i = 0; i < 500 && main.myProgressDialog.isShowing(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}
}

/*
 * Walks the launcher flow once. It starts the launch activity and prints it, then, as long as the
 * current activity has finished, follows the intent that activity started, prints the new screen,
 * and presses back on any screen other than the main one. show prints the title and every visible
 * text depth first, and when the screens system property is set it saves a PNG of the whole
 * window.
 */
package com.talronia.one.check.one.bus.antibes.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its launcher does, in Robolectric, and prints each screen it shows: the
 * first launch goes to the networks screen, and leaving it brings the main screen back. With
 * -Dscreens=DIR each screen is also saved there as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Counts saved screens over the run so the file names number them in the order they were
	 * shown.
	 */
	private static int screens;

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Activity activity = App.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		show(activity);
		// A screen that ends itself has opened the next one; the networks screen is left with back.
		while (activity.isFinishing()) {
			activity = App.start(shadowOf(activity).getNextStartedActivity());
			show(activity);
			// The main screen does not finish itself, so reaching it ends the loop; any other
			// screen that stays open after back also ends it.
			if (!(activity instanceof ResponsiveUIActivity)) {
				activity.onBackPressed();
			}
		}
	}

	private static void show(Activity activity) throws Exception {
		System.out.println("=== " + activity.getClass().getSimpleName() + " : " + activity.getTitle());
		View screen = activity.getWindow().getDecorView();
		print(screen);
		String dir = System.getProperty("screens");
		if (dir != null) {
			// Draws the decor view at its current size into an ARGB bitmap; the class's NATIVE
			// graphics mode is what makes draw() render real pixels.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			new File(dir).mkdirs();
			// ++screens numbers the file before use, so the first one is 1-<ActivityName>.png.
			try (FileOutputStream out = new FileOutputStream(new File(dir, ++screens + "-" + activity.getClass().getSimpleName() + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	private static void print(View view) {
		// A hidden view is skipped together with all its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		// While the menu is shut, only the sliding menu's child at index 1 is walked, so the texts
		// of its other children are not printed.
		if (view instanceof SlidingMenu && !((SlidingMenu) view).isBehindShowing()) {
			view = ((SlidingMenu) view).getChildAt(1);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

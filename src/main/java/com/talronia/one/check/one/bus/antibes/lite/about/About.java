/*
 * Shows the preference switches declared in the about XML resource. Back and the action bar's home
 * arrow both start the main activity anew and finish this one, so the main screen is rebuilt and
 * reads the saved switches again.
 */
package com.talronia.one.check.one.bus.antibes.lite.about;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.talronia.one.check.one.bus.antibes.lite.R;
import com.talronia.one.check.one.bus.antibes.lite.ResponsiveUIActivity;

/**
 * Networks screen: one switch per network, saved in the default preferences. Leaving it starts the
 * main screen again, which then loads the chosen networks.
 */
public class About extends SherlockPreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each switch in this resource writes its key to the default shared preferences when
		// toggled; the warning is suppressed because this PreferenceActivity call is deprecated.
		addPreferencesFromResource(R.xml.about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onBackPressed() {
		backToMain();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			backToMain();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A new main instance is started rather than returning to an existing one, and finish() takes
	 * this screen off the back stack.
	 */
	private void backToMain() {
		startActivity(new Intent(this, ResponsiveUIActivity.class));
		finish();
	}
}

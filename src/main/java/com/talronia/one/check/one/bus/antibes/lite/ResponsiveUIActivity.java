/*
 * Main screen that shows a progress dialog and loads timetable readers on a background thread for
 * the bus networks enabled in the default preferences. When loading ends, it runs the first-launch
 * check on the UI thread, which may redirect to the about screen. The content frame holds a
 * fragment, either restored from the saved state or a HelpFragment, and switchContent swaps it and
 * slides the menu away. Whether the side menu slides or stays fixed depends on whether the layout
 * already contains a menu_frame view. getDataReaderList returns null until the load starts and a
 * partly filled list while it runs.
 */
package com.talronia.one.check.one.bus.antibes.lite;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talronia.one.check.one.bus.antibes.lite.about.About;
import com.talronia.one.check.one.bus.antibes.lite.data.DataReader;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponsiveUIActivity extends SlidingFragmentActivity {
	/**
	 * Fragment currently in the content frame; it is saved under the key mContent in
	 * onSaveInstanceState and read back in onCreate.
	 */
	private Fragment mContent;
	/**
	 * One reader per asset file under lines/<network>/ for each enabled network; each load
	 * replaces it with a new list.
	 */
	private List<DataReader> dataReaderList;
	public static final boolean mSuscribedToFavrorite = false; 
	// Need handler for callbacks to the UI thread
	private final Handler uiThreadCallback = new Handler();
	private Bundle savedInstanceState;
	/**
	 * Shown for the whole background load and dismissed by the loader thread once loadDataReaders
	 * returns.
	 */
	protected ProgressDialog myProgressDialog;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.responsive_content_frame, container, false);
		return mainView;
	}
	
	public List<DataReader> getDataReaderList() {
		return dataReaderList;
	}

	/**
	 * Reads the is_first_launch flag from the named private preferences, which defaults to true
	 * when the file or key does not exist yet. On that first run it stores false, opens About and
	 * finishes this activity, so the next start goes straight to the main screen; on later runs
	 * nothing happens.
	 */
	private void firstLaunch(String prefs_name){
		// On load lappli un SharedPrefs se créé s'il n'existe pas encore
		SharedPreferences settings = getSharedPreferences(prefs_name, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		boolean isFirst = settings.getBoolean("is_first_launch", true);
		// Si c'est la premiere fois qu'on lance l'appli, lappel de about se fait
		if(isFirst){ 
			Intent about = new Intent(this, About.class);
			// commit writes synchronously, so the flag is stored before this activity finishes
			// just below.
			editor.putBoolean("is_first_launch", false);
			editor.commit();
			startActivity(about);
			finish();
		}
	}

	/**
	 * For each network whose preference is on, finds the folder under lines whose name equals the
	 * network label ignoring case and makes one DataReader per file in it, each filtered to
	 * today's weekday. Example: with only ligne_azur checked and a folder lines/ligne azur holding
	 * two files, two readers are added. Networks are visited in HashMap order, so their order in
	 * the list is not fixed.
	 */
	private void loadDataReaders(){
		dataReaderList = new ArrayList<DataReader>();

		// reseaux choisis dans les preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean envibus = sp.getBoolean("envibus", false);
		boolean ligneAzur = sp.getBoolean("ligne_azur", false);
		boolean ligneAzurDep = sp.getBoolean("ligne_azur_dep", false);
		boolean busAzur = sp.getBoolean("bus_azur", false);
		boolean cam = sp.getBoolean("cam", false);
		boolean sillages = sp.getBoolean("sillages", false);

		// Maps each display label, which must match an asset folder name apart from case, to
		// whether that network is enabled; every preference defaults to false, so nothing loads
		// until one is set.
		Map<String, Boolean> maps = new HashMap<String, Boolean>();
		maps.put("Envibus", envibus);
		maps.put("Ligne Azur", ligneAzur);
		maps.put("Ligne Azur Dep", ligneAzurDep);
		maps.put("Bus Azur", busAzur);
		maps.put("Sillages", sillages);
		maps.put("CAM", cam);
		try {
			// Network folders are listed once; an IOException here or in a later listing ends the
			// whole load and keeps the readers already added.
			String[] dirs = getResources().getAssets().list("lines");

			for(String network:maps.keySet()){
				boolean need = maps.get(network);
				if (need)	{
					for (String dir:dirs)
					{
						if(dir.equalsIgnoreCase(network)){
							String[] files = getResources().getAssets().list("lines/"+dir);
							for (String file : files)
							{
									// Each reader gets its own new Date, so the weekday is taken
									// when that file is read.
									dataReaderList.add(new DataReader("lines/"+dir + "/" + file, getResources(), new Date()));
							}
						}
					}
				}
			}
		} catch (IOException e) {
			Log.e("Open file", "Impossible to open database", e);
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.responsive_content_frame);

		this.savedInstanceState = savedInstanceState;

		// Indeterminate dialog shown before the loader thread starts.
		myProgressDialog = ProgressDialog.show(
				ResponsiveUIActivity.this, "", "Chargement Des Lignes de Bus", true);

		// Define the code block to be executed on the UI thread
		final Runnable runInUIThread = new Runnable() {
			@Override
			public void run() {
				show_activity();
			}
		};

		// This thread runs in the background and communicates with the UI thread
		new Thread() {
			@Override
			public void run() {
				// The asset reading runs off the UI thread. Afterwards, show_activity is posted
				// through the handler created on the UI thread, so the first-launch check and its
				// startActivity run there.
				loadDataReaders();
				myProgressDialog.dismiss();
				uiThreadCallback.post(runInUIThread);
			}
		}.start();

		// set the Above View
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		// With no saved state, or no fragment stored under that key, the welcome HelpFragment is
		// used.
		if (mContent == null)
			mContent = new HelpFragment();

		// set the Above View
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame, mContent)
		.commit();

		// set the Behind View
		if (findViewById(R.id.menu_frame) == null) {
			// When the layout has no menu_frame of its own, the menu goes behind the content in a
			// full-screen swipeable sliding menu, with the home button as toggle.
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			// When the layout already has a menu_frame, the menu is shown in place, so the sliding
			// menu gets an empty view and sliding is turned off.
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
		// This must come after setBehindContentView: menu_frame then exists either in the content
		// layout or in the behind layout set just above.
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.menu_frame, new MenuFragment())
		.commit();


		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);
	}
	/**
	 * Runs on the UI thread after loading; the preferences file name chooses where the
	 * first-launch flag is kept.
	 */
	private void show_activity(){
		firstLaunch("MyPrefsFile1");
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button opens or closes the sliding menu.
		case android.R.id.home:
			toggle();
			return true;
		// About is opened and this activity is finished, so leaving About does not return to this
		// instance.
		case R.id.about:
			Intent about = new Intent(this, About.class);
			startActivity(about);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps a reference to the current content fragment so that onCreate can restore it
		// instead of the HelpFragment.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * Replaces the content fragment and, after 50 ms on the UI thread, closes the sliding menu to
	 * show it. mContent is updated first so that the new fragment is the one saved.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame, fragment)
		.commit();
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {					
				getSlidingMenu().showAbove();
			}
		}, 50);
	}


}

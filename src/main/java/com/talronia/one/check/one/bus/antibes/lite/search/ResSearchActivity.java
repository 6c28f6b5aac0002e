/*
 * Shows the results of a bus search in a pull-to-refresh list. newInstance packs a selector and
 * two strings into the intent, onCreate unpacks them, binds an adapter to mListItems and starts a
 * GetDataTask that refills that same list, and pulling the list reruns the task with the same
 * values. A launch counter in the "MyPrefsFile2" preferences shows a rating prompt on every fifth
 * opening until the user opts out. Clicking a row that has a route image opens the image viewer,
 * and the favorite menu item only offers the paid version.
 */
package com.talronia.one.check.one.bus.antibes.lite.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talronia.one.check.one.bus.antibes.lite.R;
import com.talronia.one.check.one.bus.antibes.lite.data.FavoriteReader;
import com.talronia.one.check.one.bus.antibes.lite.image.TouchImageViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ResSearchActivity extends SherlockListActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Public so the same list view, adapter and list can be handed to GetDataTask, which fills the
	 * list and refreshes the view.
	 */
	public PullToRefreshListView pull;
	public SimpleAdapter mSchedule;
	public ArrayList<HashMap<String, String>> mListItems = new ArrayList<HashMap<String, String>>();
	/**
	 * 1 for a line-and-stop search and 2 for a from-to search; it picks both the title format and
	 * the task mode.
	 */
	private long selector = 0;
	private String param1;
	private String param2;
	private TextView textView;
	private String[] mStrings = { "Problème lors de la recherche" };
	

	/**
	 * The int selector is stored as a long, so onCreate must read it with getLong under the same
	 * key.
	 */
	public static Intent newInstance(Activity activity,int selector,String param1,String param2) {
		Intent intent = new Intent(activity, ResSearchActivity.class);
	        Bundle bundle = new Bundle();
	        
	        bundle.putLong("selector", selector);
	        bundle.putString("param1", param1);
	        bundle.putString("param2", param2);
	        intent.putExtras(bundle);
	        return intent;
	    }


	/* Lancement de l'activité. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		Bundle bundle = getIntent().getExtras();
        // The keys read here must match the ones written by newInstance.
        selector = bundle.getLong("selector");
        param1 = bundle.getString("param1");
        param2 = bundle.getString("param2");

		pull = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		textView = (TextView) findViewById(R.id.res_title);

		// Each pull updates the time label, clears the rows and starts a new task with the same
		// parameters.
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				pull.setLastUpdatedLabel(DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL));
				// The list is emptied in place because the adapter and any running task hold this
				// same object.
				mListItems.removeAll(mListItems);
				if(selector == 1)
					textView.setText(param1 + " : "+ param2); 
				if(selector == 2)
					textView.setText(param1 + " --> "+ param2);
				new GetDataTask(mListItems, pull, mSchedule,
						ResSearchActivity.this, selector, param1, param2).execute();
			}
		});
		mListItems.removeAll(mListItems);
		if(selector == 1)
			textView.setText(param1 + " : "+ param2); 
		if(selector == 2)
			textView.setText(param1 + " --> "+ param2);
		// Binds the row keys "numero", "img", "ligne" and "time" to the item views; "trajet" is
		// not shown but is read on click.
		mSchedule = new SimpleAdapter(getApplicationContext(), mListItems,
				R.layout.listview_item, new String[] { "numero", "img",
						"ligne", "time" }, new int[] { R.id.line_number,
						R.id.img, R.id.ligne, R.id.time });
		pull.setAdapter(mSchedule);

		// *--------------------------------------------------------------------------*
		// Advice
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		LayoutInflater adbInflater = LayoutInflater.from(this);
		// The welcome layout supplies the "skip" checkbox read by the negative button.
		View eulaLayout = adbInflater.inflate(R.layout.welcome, null);
		final CheckBox dontShowAgain = (CheckBox) eulaLayout
				.findViewById(R.id.skip);
		adb.setView(eulaLayout);
		adb.setTitle("Vous aimez ?!");
		adb.setMessage(Html
				.fromHtml("Cette application vous plait ? Dites le sur le Play Store !"));
		adb.setPositiveButton("Maintenant",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Choosing to rate marks the prompt as done for good, whether or not a
						// store app opens.
						SharedPreferences settings = getSharedPreferences(
								"MyPrefsFile2", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("skipMessage", "checked");

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri
								.parse("market://details?id=com.talronia.one.check.one.bus.antibes.lite"));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No app store on this device: the dialog still stops appearing.
						}

						editor.commit();
					}
				});
		adb.setNegativeButton("Plus Tard",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// "Later" stores "checked" only when the box is ticked; otherwise the
						// prompt can appear again.
						String checkBoxResult = "NOT checked";
						if (dontShowAgain.isChecked())
							checkBoxResult = "checked";
						SharedPreferences settings = getSharedPreferences(
								"MyPrefsFile2", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("skipMessage", checkBoxResult);
						editor.commit();
					}
				});
		SharedPreferences settings = getSharedPreferences("MyPrefsFile2", MODE_PRIVATE);
		String skipMessage = settings.getString("skipMessage", "NOT checked");
		// Launches since the last prompt: counts 0 to 3 are increased, and at 4 the prompt shows
		// and the count returns to 0, so it appears on every fifth opening.
		int count = settings.getInt("count", 0);
		SharedPreferences.Editor editor = settings.edit();
		if (!skipMessage.equals("checked") && count >= 4) {
			adb.show();
			editor.putInt("count", 0);
			editor.commit();
		} else {
			editor.putInt("count", count + 1);
			editor.commit();
		}

		// *--------------------------------------------------------------------------*

		// to support item click
		pull.setOnItemClickListener(this);

		/*
		 * Remplissage de la liste.
		 */
		new GetDataTask(mListItems, pull, mSchedule, this, selector, param1,
				param2).execute();

		pull.setRefreshing(false);
	}

	/*
	 * Lors du clic sur un élément de la liste.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Header and placeholder rows have no "trajet" key, so clicking them does nothing.
		HashMap<String,String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
		Log.w("test",item.toString());
		if(item.get("trajet") != null){ 
			Intent newAct = new Intent(this,TouchImageViewActivity.class);
			Bundle bundle = new Bundle();
			// The route drawable id travels as text, with the line number and direction for the
			// viewer.
			bundle.putString("image", item.get("trajet") );
			bundle.putString("number", item.get("numero"));
			bundle.putString("ligne", item.get("ligne"));
			newAct.putExtras(bundle);
		    startActivity(newAct);
		}    
	}

	/*
	 * Dialogue indiquant que la gestion des favoris est une fonction payante
	 * et proposant de la télécharger si besoin.
	 */
	private AlertDialog.Builder notAllowedDialog() {
		// Returns the builder unshown; the favorite menu item calls show on it.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		LayoutInflater adbInflater = LayoutInflater.from(this);
		adb.setTitle("Fonctionalité Payante");
		adb.setMessage(
				Html.fromHtml("La gestion des favoris est une fonctionnalité payante. Voulez-vous l'acheter ?"));
		adb.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri
						.parse("https://play.google.com/store/apps/details?id=com.talronia.one.check.one.bus.antibes");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		adb.setNegativeButton("Non", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return adb;
	}

	/* Instanciation du menu et events. */
	public boolean onCreateOptionsMenu(Menu menu) {
		
	
		
		getSupportMenuInflater().inflate(R.menu.res_actions, menu);
		MenuItem item = menu.findItem(R.id.favorite_action);
		assert item != null;
		// The favorites reader is built for the current search type and decides only the icon and
		// title of the item.
		FavoriteReader fr = new FavoriteReader(this.getBaseContext(),selector);
		
		if(fr.isAlreadyOnIt(param1,param2) ){
			item.setIcon(R.drawable.favorite_fill);
			item.setTitle(R.string.favorite_action2);
		}else{
			item.setIcon(R.drawable.favorite);
			item.setTitle(R.string.favorite_action);
		}
		
		// Whatever the favorite state, tapping the item only shows the paid-feature dialog.
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				ResSearchActivity.this.notAllowedDialog().show();
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/* Action listeners relatifs aux bouttons du menu. */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = true;
		// The home button closes this screen and returns to the one that opened it; other items go
		// to the default handling.
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(menuItem);
			break;
		}
		return result;
	}
	
}

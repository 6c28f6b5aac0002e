/*
 * Builds the simple search screen. onCreateView inflates the layout and adds an ad banner;
 * onActivityCreated fills a spinner with line labels made from the host activity's reader file
 * paths. Selecting a line loads that line's stops into the autocomplete field and rewires the
 * search button to open ResSearchActivity with selector 1. The label format "A : B" must map back
 * to lines/A/B.txt, which both the selection handler here and GetDataTask rely on.
 */
package com.talronia.one.check.one.bus.antibes.lite.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.talronia.one.check.one.bus.antibes.lite.R;
import com.talronia.one.check.one.bus.antibes.lite.ResponsiveUIActivity;
import com.talronia.one.check.one.bus.antibes.lite.data.DataReader;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment which contain the simple search system.
 * 
 */
public class SearchFragment extends SherlockFragment {
	public String[] timeP = { "tyui" };

	/*
	 * Inflates the layout and adds the ad banner.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mainView = inflater.inflate(R.layout.activity_search, container, false);
		// A smart-size banner is created in code and appended to the layout's linearLayout.
		AdView adView = new AdView(this.getActivity(), AdSize.SMART_BANNER,
				"ca-app-pub-0000000000000000/0000000000");
	
		LinearLayout layout = (LinearLayout) mainView.findViewById(R.id.linearLayout);
	
		layout.addView(adView);
	
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		return mainView;
	}

	/*
	 * Functions called when the fragment is created.
	 */
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);
		final ArrayAdapter adapter;
		final Spinner spinner;

		/*
		 * Collecting of the line informations and place them in the Spinner.
		 */
		List<DataReader> dataReaders = ((ResponsiveUIActivity) getActivity())
				.getDataReaderList();
		List<String> s = new ArrayList<String>();

		for (DataReader dataReader : dataReaders) {
			// Path to label: "lines/A/B.txt" splits to ["lines", "A", "B"] and gives "A : B",
			// while "lines/A.txt" gives "A"; paths with no folder part are skipped.
			String[] path = dataReader.getFile().replace(".txt", "").split("/");
			if (path.length >= 3)
				s.add(path[1] + " : " + path[2]);
			else if (path.length >= 2)
				s.add(path[1]);
		}
		// Views are looked up on the activity, which holds this fragment's view once
		// onActivityCreated runs.
		spinner = (Spinner) getActivity().findViewById(R.id.spinner);

		adapter = new ArrayAdapter<String>(this.getActivity(),
				android.R.layout.simple_spinner_item, s);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		/*
		 * Listeners to implement to search stop corresponding at a specified
		 * line.
		 */
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Replaced on every selection with an adapter over that line's stops.
			ArrayAdapter adapter;

			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				final Spinner spinner = (Spinner) getActivity().findViewById(R.id.spinner);
				String textSpinner = spinner.getSelectedItem().toString();
				List<String> stops = new ArrayList<String>();
				List<DataReader> dataReaders = ((ResponsiveUIActivity) getActivity())
						.getDataReaderList();
				String text = textSpinner.replace(" : ", ":");
				String[] split = text.split(":");

				for (DataReader dataReader : dataReaders) {
					// The label is turned back into a file path to find its reader; if none
					// matches, stops stays an empty list.
					if (split.length >= 2) {
						if (dataReader.getFile().equals(
								"lines/" + split[0] + "/" + split[1] + ".txt")) {
							stops = dataReader.getStops();
							break;
						}
					} else {
						if (dataReader.getFile()
								.equals("lines/" + textSpinner + ".txt")) {
							stops = dataReader.getStops();
							break;
						}
					}
				}
				final AutoCompleteTextView autoComplete = (AutoCompleteTextView) getActivity()
						.findViewById(R.id.autoCompleteTextView1);


				// Stops shown at text size 16 in the field and centered in the drop-down.
				adapter = new ArrayAdapter(parentView.getContext(),
						android.R.layout.simple_dropdown_item_1line, stops) {

					public View getView(int position, View convertView,
							ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						((TextView) v).setTextSize(16);
						return v;
					}

					public View getDropDownView(int position,
							View convertView, ViewGroup parent) {
						View v = super.getDropDownView(position, convertView,
								parent);
						((TextView) v).setGravity(Gravity.CENTER);
						return v;
					}
				};
				// Set again on every selection, replacing the previous listener.
				autoComplete.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// For Enter the soft keyboard is hidden and the key is consumed.
						// Other keys go on to normal handling.
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							final InputMethodManager in = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(
									v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							return true;
						}
						return false;
					}
				});
				autoComplete.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				/*
				 * The events of the button.
				 */
				Button button = (Button) getActivity().findViewById(
						R.id.button1);
				// Reads the typed stop and current spinner label at click time and passes the
				// label as param1 and the stop as param2, the order GetDataTask expects for
				// selector 1.
				button.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						String stop = autoComplete.getText().toString();
						String stop2 = spinner.getSelectedItem().toString();
						Intent intent = ResSearchActivity.newInstance(
								SearchFragment.this.getActivity(), 1, stop2,
								stop);
						SearchFragment.this.startActivity(intent);

					}
				});
			}

			public void onNothingSelected(AdapterView<?> parentView) {
				// With no line selected the field offers a single empty suggestion.
				String[] stops = { "" };
				final AutoCompleteTextView autoComplete = (AutoCompleteTextView) getActivity()
						.findViewById(R.id.autoCompleteTextView1);
				adapter = new ArrayAdapter(parentView.getContext(),
						android.R.layout.simple_dropdown_item_1line,
						stops);
				autoComplete.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

		});
	}
}

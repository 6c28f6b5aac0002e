/*
 * Fills the sliding menu's list from a fixed array of three titles. A tap builds a fresh content
 * fragment for that row and hands it to the host's switchContent, so the host activity must be a
 * ResponsiveUIActivity or the cast fails.
 */
package com.talronia.one.check.one.bus.antibes.lite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.talronia.one.check.one.bus.antibes.lite.search.SearchFragment;
import com.talronia.one.check.one.bus.antibes.lite.search.SearchFragment2;

/**
 * The sliding menu: one entry per content screen. A pick hands a new fragment of that screen to
 * ResponsiveUIActivity.switchContent.
 */
public class MenuFragment extends SherlockListFragment {
	/**
	 * The order of these titles must match the switch in onListItemClick: row 0 opens search by
	 * line, row 1 opens search between stops, and any other row opens help.
	 */
	private String[] mScreens = { "Recherche par ligne", "Recherche entre deux arrêts", "Aide" };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getActivity() supplies the adapter's context, so this has to run once the fragment is
		// attached to its activity.
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, mScreens));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Fragment newContent;
		switch (position) {
		case 0:
			newContent = new SearchFragment();
			break;
		case 1:
			newContent = new SearchFragment2();
			break;
		// Any position past 1, the third title included, falls here, so a title added without its
		// own case also opens help.
		default:
			newContent = new HelpFragment();
			break;
		}
		((ResponsiveUIActivity) getActivity()).switchContent(newContent);
	}
}

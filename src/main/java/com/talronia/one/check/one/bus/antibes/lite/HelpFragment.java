/*
 * Fragment that shows the fixed welcome layout as the main content, used when no saved content
 * fragment is restored.
 */
package com.talronia.one.check.one.bus.antibes.lite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

public class HelpFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment system, which adds it to the
		// container itself.
		View mainView = inflater.inflate(R.layout.fragment_welcome, container, false);
		return mainView;
	}


}

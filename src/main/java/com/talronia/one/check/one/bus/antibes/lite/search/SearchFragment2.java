/*
 * Builds a two-field stop search screen. The view is inflated and a banner ad is appended to it.
 * Once the activity exists, the stop names from every data reader of the host activity are merged
 * into one list and given to both auto-complete fields. Enter in the start field moves focus to
 * the end field, Enter in the end field hides the keyboard, and the button starts the results
 * activity with both texts. onActivityCreated finds the views through the activity, so the
 * inflated layout must already be attached by then.
 */
package com.talronia.one.check.one.bus.antibes.lite.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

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
 * Search form with two stop fields that auto-complete from all known stops.
 */
public class SearchFragment2 extends SherlockFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        //Programmatically create the AdView 
        View mainView = inflater.inflate(R.layout.activity_search2, container, false);

        // The ad view is built in code and added with addView and no index, so it becomes the last
        // child of linearLayout.
        AdView adView = 
            new AdView(getActivity(), AdSize.SMART_BANNER, "ca-app-pub-0000000000000000/0000000000");

        LinearLayout layout = (LinearLayout) 
            mainView.findViewById(R.id.linearLayout);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        //Collect every distinct stop from all data readers.
        List<String> stops = new ArrayList<String>();
        
        // The cast requires the host to be a ResponsiveUIActivity; any other host throws
        // ClassCastException here.
        List<DataReader> dataReaders = ((ResponsiveUIActivity)getActivity()).getDataReaderList(); 
        for (DataReader dataReader : dataReaders) {

            List<String> stop = dataReader.getStops();
            // Readers that return null are skipped rather than failing the whole merge.
            if (stop != null){
                for (int j = 0; j < stop.size(); j++) {
                    // Keeps first-seen order and drops nulls and duplicates. For example, readers
                    // giving [A, B] and [B, null, C] yield [A, B, C]. Each contains call scans the
                    // whole list, so the merge grows quadratically with the number of stops.
                    if (!stops.contains(stop.get(j)) && stop.get(j) != null)
                        stops.add(stop.get(j));
                }
            }
            
        }

        final AutoCompleteTextView autoComplete2 =(AutoCompleteTextView) getActivity().findViewById(R.id.autoCompleteTextView2);

        // Both adapters are built on the same stops list object.
        final ArrayAdapter adapter2 = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_dropdown_item_1line, stops);

        autoComplete2.setAdapter(adapter2);

        autoComplete2.setOnKeyListener(new View.OnKeyListener() {  

            public boolean onKey(View v, int keyCode, KeyEvent event) {  

                boolean eventHandled = false;  
                // The listener gets both the key-down and key-up events for Enter and returns true
                // for each, so Enter never reaches the text view.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {  
                    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);    
                    in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    eventHandled = true;  
                }  
                return eventHandled;  
            }  
        });  

        adapter2.notifyDataSetChanged();

        final AutoCompleteTextView autoComplete =(AutoCompleteTextView) this.getActivity().findViewById(R.id.autoCompleteTextView3);

        final ArrayAdapter adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_dropdown_item_1line, stops);

        autoComplete.setAdapter(adapter);

        autoComplete.setOnKeyListener(new View.OnKeyListener() {  
            public boolean onKey(View v, int keyCode, KeyEvent event) {  
                boolean eventHandled = false;  
                if (keyCode == KeyEvent.KEYCODE_ENTER) {  
                    // Enter in the start field moves focus to the end field, so the user can fill
                    // both fields in order from the keyboard.
                    autoComplete2.requestFocus();  
                    eventHandled = true;  
                }  
                return eventHandled;  
            }  
        });  

        adapter.notifyDataSetChanged();

        //Now handle UI and buttons.
        Button button = (Button)this.getActivity().findViewById(R.id.button2);

        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The texts are read when the button is clicked and passed as typed. They may be
                // empty, and they are not checked against the stop list.
                String startLocation = autoComplete.getText().toString();
                String endLocation = autoComplete2.getText().toString();

                Intent intent = ResSearchActivity.newInstance(getActivity(), 2, startLocation, endLocation);
                startActivity(intent);

            }

        });

    }
}

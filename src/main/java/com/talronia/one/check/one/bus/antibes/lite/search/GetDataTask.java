/*
 * Loads bus times into a shared list of row maps and then refreshes the pull-to-refresh list that
 * shows them. doInBackground only waits one second and returns the fixed error-message array, so
 * all file reading happens in onPostExecute on the UI thread. The selector chooses the mode: 1
 * reads one line file named from the spinner text, 2 scans every file under the assets "lines"
 * folder for trips between two stops, and any other non-negative value shows the error message.
 * Rows use the keys "ligne", "time", "img", "numero" and "trajet", which the caller's adapter and
 * click handler read.
 */
package com.talronia.one.check.one.bus.antibes.lite.search;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.SimpleAdapter;

import com.talronia.one.check.one.bus.antibes.lite.R;
import com.talronia.one.check.one.bus.antibes.lite.data.DataReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class GetDataTask extends AsyncTask<Void, Void, String[]> {

	/**
	 * Adapter bound to mListItems; it is notified once the rows are rebuilt so the list redraws.
	 */
	private SimpleAdapter mSchedule;
	private PullToRefreshListView pull;
	/**
	 * List owned by the activity and shared with its adapter, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private ArrayList<HashMap<String, String>> mListItems;
	/**
	 * Returned by doInBackground and used as the row text when the selector is neither 1 nor 2.
	 */
	private String[] mStrings = { "Problème lors de la recherche" };
	private Resources rs;
	private Activity act;
	private long selector;
	/**
	 * For selector 1 this is the spinner label of the line; for selector 2 it is the departure
	 * stop.
	 */
	private String param1;
	/**
	 * For selector 1 this is the stop name typed by the user; for selector 2 it is the arrival
	 * stop.
	 */
	private String param2;

	public GetDataTask(ArrayList<HashMap<String, String>> mListItems,
			PullToRefreshListView pull, SimpleAdapter mSchedule, Activity act,
			long selector, String param1, String param2) {
		this.mListItems = mListItems;
		this.act = act;
		rs = act.getResources();
		this.selector = selector;
		this.param1 = param1;
		this.param2 = param2;
		this.mSchedule = mSchedule;
		this.pull = pull;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		// Simulates a background job.
		try {
			// This pause is the only background work; an interruption is ignored, so onPostExecute
			// still runs with mStrings.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		return mStrings;
	}

	@Override
	protected void onPostExecute(String[] result) {
		HashMap<String, String> map;
		// Clearing first keeps a refresh from appending to the previous results.
		mListItems.clear();

		if (selector >= 0) {
			if (selector == 1) {
				DataReader dr;
				String textSpinner = param1;
				String stop = param2;
				// The spinner label is turned back into an asset path: "A : B" becomes "A:B",
				// splits to ["A", "B"] and gives lines/A/B.txt, while a plain "A" gives
				// lines/A.txt.
				String text = textSpinner.replace(" : ", ":");
				String[] split = text.split(":");
				if (split.length >= 2) {
					Log.e("lala", "lines/" + split[0] + "/" + split[1] + ".txt");
					dr = new DataReader("lines/" + split[0] + "/" + split[1]
							+ ".txt", rs, new Date());
				} else {
					dr = new DataReader("lines/" + split[0] + ".txt", rs,
							new Date());
				}
				// Times are asked for from the chosen stop toward the reader's own target, so only
				// one direction of the line is listed.
				String[] tabStop = dr.getTimeFromTo(stop, dr.getTarget());
				Log.w("lakac", dr.getNetwork().toLowerCase().replace(" ", "_"));
				if (tabStop != null && tabStop.length != 0) {
					map = new HashMap<String, String>();
					// Header row, drawn with the lignebis image, placed above the time rows.
					map.put("ligne", "DIRECTION");
					map.put("time", "HEURE");
					map.put("img", String.valueOf(R.drawable.lignebis));
					mListItems.add(map);
					for (int i = 0; i < tabStop.length; i++) {
						if (tabStop[i] != null) {
							map = new HashMap<String, String>();
							// Long directions are cut to 22 characters plus "...", so a
							// 30-character name shows as 25 characters.
							if (dr.getTarget2().length() <= 25) {
								map.put("ligne", dr.getTarget2());
							} else {
								map.put("ligne",
										dr.getTarget2().substring(0, 22)
												+ "...");
							}
							map.put("time", tabStop[i]);
							map.put("numero", dr.getLineNumber());
							// Network icon found by name: "Ab Cd" becomes drawable "ab_cd";
							// getIdentifier gives 0 when no such drawable exists.
							map.put("img", String.valueOf(act
									.getResources().getIdentifier(
											dr.getNetwork().toLowerCase()
													.replace(" ", "_"),
											"drawable",
											act.getPackageName())));
							// The route image id is stored as text; ResSearchActivity opens the
							// image viewer only for rows that carry this key.
							map.put("trajet", String.valueOf(act
									.getResources().getIdentifier(
											"trajet" + dr.getLineNumber(),
											"drawable",
											act.getPackageName())));
							mListItems.add(map);
						}
					}
				} else {
					// No times for this stop: one placeholder row with an empty image.
					map = new HashMap<String, String>();
					map.put("ligne", "AUCUN HORAIRE");
					map.put("time", "---");
					map.put("img", "");
					mListItems.add(map);
				}
			} else if (selector == 2) {
				/*
				 * Déclarations.
				 */
				String stop = param1;
				String stop2 = param2;
				int k = 0;
				int q = 0;
				try {
					// Each row holds 0 direction, 1 time, 2 network icon id, 3 line number and 4
					// route image id. There are 100 rows, doubled when all are full, and k is the next
					// free one.
					String tab[][] = new String[100][5];
					// Every folder under "lines" is listed and every file in it read, so this
					// search covers all lines at once.
					String[] dirs = act.getResources().getAssets()
							.list("lines");
					DataReader dataReader;
					/*
					 * Remplissage du tableau avec les horaires.
					 */
					for (String dir : dirs) {
						String[] files = act.getResources().getAssets()
								.list("lines/" + dir);
						for (String file : files) {
							dataReader = new DataReader("lines/" + dir + "/"
									+ file, act.getResources(), new Date());
							// A null result means this file has no trip between the two stops and
							// adds nothing.
							String[] time = dataReader.getTimeFromTo(stop,
									stop2);

							if (time != null) {
								for (int j = 0; j < time.length; j++) {
									if (time[j] != null) {
										// When all rows are used the table doubles, 100 to 200;
										// copyOf leaves the new rows null, so each gets its own
										// 5-slot array.
										if (k == tab.length) {
											tab = Arrays.copyOf(tab, k * 2);
											for (int r = k; r < tab.length; r++) {
												tab[r] = new String[5];
											}
										}
										if (dataReader.getTarget2().length() <= 25) {
											tab[k][0] = dataReader.getTarget2();
										} else {
											tab[k][0] = dataReader.getTarget2()
													.substring(0, 22) + "...";
										}
										tab[k][1] = time[j];
										tab[k][3] = dataReader.getLineNumber();
										tab[k][2] = String.valueOf(act
												.getResources().getIdentifier(
														dataReader.getNetwork()
																.toLowerCase()
																.replace(" ",
																		"_"),
														"drawable",
														act.getPackageName()));
										tab[k][4] = String.valueOf(act
												.getResources().getIdentifier(
														"trajet"
																+ dataReader
																		.getLineNumber(),
														"drawable",
														act.getPackageName()));
											Log.w("test",dataReader.getLineNumber());
										k++;
									}
								}
							}
						}
					}

					// Every stored row has its direction set, so q ends equal to k.
					for (int h = 0; h < tab.length; h++) {
						if (tab[h][0] != null) {
							q++;
						}
					}

					if (q != 0) {
						map = new HashMap<String, String>();
						map.put("ligne", "DIRECTION");
						map.put("time", "HEURE");
						map.put("img", String.valueOf(R.drawable.lignebis));
						mListItems.add(map);
						String tab2[][] = new String[q][5];

						for (int h = 0; h < tab.length; h++) {
							if (tab[h][0] != null) {
								// Filled rows are 0 to k-1 in order, so copying by the same index
								// fills tab2 from the start.
								tab2[h] = tab[h];
							}
						}

						// A reader with an empty path is built only to call tri3 on tab2 before
						// its rows are read out.
						DataReader d = new DataReader("", rs, new Date());
						d.tri3(tab2);

						for (int h = 0; h < tab2.length; h++) {
							if (tab2[h][0] != null) {
								map = new HashMap<String, String>();
								map.put("ligne", tab2[h][0]);
								map.put("time", tab2[h][1]);
								map.put("img", tab2[h][2]);
								map.put("trajet", tab2[h][4]);
								map.put("numero", tab2[h][3]);
								mListItems.add(map);
							}
						}
					} else {
						map = new HashMap<String, String>();
						map.put("ligne", "AUCUN HORAIRE");
						map.put("time", "---");
						map.put("img", "");
						mListItems.add(map);
					}
				} catch (IOException e) {
					// If listing the assets fails, the rows gathered so far are dropped and the
					// empty-list check below adds the placeholder.
					e.printStackTrace();
				}
			} else {
				map = new HashMap<String, String>();
				map.put("ligne", mStrings[0]);
				map.put("time", "");
				mListItems.add(map);
			}

			// Any branch that left the list empty still shows one "AUCUN HORAIRE" row.
			if (mListItems.isEmpty()) {
				map = new HashMap<String, String>();
				map.put("ligne", "AUCUN HORAIRE");
				map.put("time", "---");
				map.put("img", "");
				mListItems.add(map);
			}
			// The refresh indicator is stopped before the adapter is told its data changed.
			pull.onRefreshComplete();
			mSchedule.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

}

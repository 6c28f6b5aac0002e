/*
 * Keeps a list of favourite pairs, each stored as a first;second line in a private app file, with
 * one file for stop-to-stop favourites and another for line-to-stop ones. Constructing a reader
 * loads that file into maps holding param1, a separator in param2 (--> or :) chosen by type,
 * typeFavorite and param3. If the file doesn't exist yet, it is created and loaded again.
 * registerFavorite appends a pair to the file without touching the loaded list, while
 * suppressFavorite rebuilds both the list and the file.
 */
package com.talronia.one.check.one.bus.antibes.lite.data;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteReader {

	private static final String FILENAME_LINE = "favoriteLigne.data";
	private static final String FILENAME_STOP = "favoriteStop.data";
	/**
	 * Parsed favourites in file order; removing one replaces the list instead of editing it.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private String typeFavorite;
	private Context context;
	/**
	 * Last map built by recupFavorites; each parsed line gets a new one.
	 */
	private HashMap<String, String> map;
	private String file;

	/**
	 * Init ligne 
	 * @param context this instance of the app
	 * @param selector 2 pour stop, sinon ligne
	 */
	public FavoriteReader(Context context, long selector) {
		this.context = context;
		// Any selector other than 2 falls back to line favourites.
		if(selector == 2){
			typeFavorite = "stop-stop";
			file = FILENAME_STOP;
		} else {
			typeFavorite = "ligne-stop";
			file = FILENAME_LINE;
		}
		try {
			init(context);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// openFileInput failed, so the file is created in the app's files directory and loaded
			// once more; a new empty file gives an empty list.
			File mediaDir = new File(context.getFilesDir().getAbsolutePath(), file);
			if(!mediaDir.exists()) {
				try {
					mediaDir.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				mediaDir.mkdir();
				try {
					init(context);
				} catch (FileNotFoundException e1) {
					Log.e("FileNotFound", "Impossible to create de file");
				}
			}
		}
	} 

	/**
	 * Stores the type string as given: only stop-stop chooses the stop file, any other value uses
	 * the line file, and recupFavorites adds no separator for types other than the two known ones.
	 */
	public FavoriteReader(Context context, String typeFavorite) {
		this.typeFavorite = typeFavorite;
		this.context = context;
		if(typeFavorite.equals("stop-stop")){
				file = FILENAME_STOP;
		} else {
				file = FILENAME_LINE;
		}
		try {
			init(context);
		} catch (FileNotFoundException e) {
			File mediaDir = new File(context.getFilesDir().getAbsolutePath(), file);
			if(!mediaDir.exists()) {
				try {
					mediaDir.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				mediaDir.mkdir();
				try {
					init(context);
				} catch (FileNotFoundException e1) {
					Log.e("FileNotFound", "Impossible to create a file");
				}
			}
		}
	}
	
	public String getFile() {
		return file;
	}

	/**
	 * Changes only the file used by later reads and writes; the loaded list is not reloaded.
	 */
	public void setFile(String file) {
		this.file = file;
	}

	/**
	 * Reads the file as text with the default charset and adds its entries to list. A missing file
	 * passes FileNotFoundException to the constructor's retry, and other read errors are only
	 * printed.
	 */
	private void init(Context context) throws FileNotFoundException {

		FileInputStream fileInputStream = context.openFileInput(this.file);
		try {

			byte[] buffer = new byte[fileInputStream.available()];
			fileInputStream.read(buffer);
			ByteArrayOutputStream oS = new ByteArrayOutputStream();
			oS.write(buffer);
			this.recupFavorites(oS.toString());
			oS.close();
			fileInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lines with fewer than two ;-separated fields are skipped, and fields after the second are
	 * ignored. Example: for stop-stop, Gare;Port becomes param1 Gare, param2 --> and param3 Port.
	 * Entries are appended to whatever list already holds.
	 */
	public void recupFavorites(String text) {
		String[] lines = text.split("\n"); 
		if(lines != null){ 
			for (int i = 0; i < lines.length; i++) {
				String[] params = lines[i].split(";");
				if (params != null && params.length >= 2) {// si la ligne contient au moins deux parametres
					this.map = new HashMap<String, String>();
					map.put("param1", params[0]);
					if(typeFavorite.equals("stop-stop")){
						map.put("param2", "-->");
						map.put("typeFavorite", "stop-stop");
					}else if(typeFavorite.equals("ligne-stop")){
						map.put("param2", ":");
						map.put("typeFavorite", "ligne-stop");
					}
					map.put("param3", params[1]);
					Log.w("azerty", map.get("param1") + ";" + map.get("param3"));
					this.list.add(map);
				}
			}
		}
	}

	/**
	 * Exact, case-sensitive match of param1;param2 against each stored param1;param3.
	 */
	public boolean isAlreadyOnIt(String param1, String param2){
		String newObj = param1 + ";" + param2;
		boolean found = false;
		for(int i = 0; i < list.size(); i++){
			HashMap<String, String> map = list.get(i);
			String oldObj = map.get("param1") + ";" + map.get("param3");
			if(oldObj.equals(newObj)){
				found = true; 
				break;
			}
		}
		return found;
	}

	/**
	 * Does nothing unless the pair is present. Otherwise it deletes the file, drops the matching
	 * entries from the list and writes the rest back in order; append mode on the deleted file
	 * starts it empty.
	 */
	public void suppressFavorite(String param1, String param2) throws IOException{
		
		if(isAlreadyOnIt(param1, param2)){
			Log.i("Remove Favorite", "try to supress"); 
			this.context.deleteFile(file);
			try {
				this.context.openFileInput(file);
			} catch (IOException e) { 
				e.printStackTrace();
			}

			removeFromList(param1, param2);

			//Write in file
			FileOutputStream fos = this.context.openFileOutput(file, Context.MODE_APPEND);
			Log.i("Remove Favorite", "Rewrite favorite"); 
			String string = null;
			for (HashMap<String, String> map : list) {
				 string = map.get("param1") + ";" + map.get("param3") + "\n";
				 fos.write(string.getBytes());
			}
			fos.flush();
			fos.close();
		}
	}
	/**
	 * Keeps maps that differ in either field; if either argument is null nothing is kept, so the
	 * list becomes empty.
	 */
	private void removeFromList(String param1, String param2) {
		List<HashMap<String, String>> keep = new ArrayList<HashMap<String,String>>();
		Log.i("Remove Favorite", "toto"); 
		if(param2!= null && param1 != null){
			Log.i("Remove Favorite", "lala"); 
			for (HashMap<String, String> map : list) {
				Log.i("Remove Favorite", "trolo");
				if(!param2.equals(map.get("param3")) || !param1.equals(map.get("param1"))){
					Log.i("Remove Favorite", param1 + " " + param2);
					keep .add(map);
				}
			}
		}
		list = keep;
	}

	/**
	 * Appends only when the pair is not already in the loaded list; the list itself is not
	 * updated, so the new pair shows up only in a reader created later.
	 */
	public void registerFavorite(String param1, String param2) throws IOException {
		if(!isAlreadyOnIt(param1, param2)){
			String string = param1 + ";" + param2 + "\n";
			FileOutputStream fos = this.context.openFileOutput(file, Context.MODE_APPEND);

			fos.write(string.getBytes());
			fos.flush();
			fos.close();
		}
	}

	/**
	 * Returns the list field itself, so changes to it affect this reader.
	 */
	public List<HashMap<String, String>> getFavorite() {
		return this.list;
	}
}

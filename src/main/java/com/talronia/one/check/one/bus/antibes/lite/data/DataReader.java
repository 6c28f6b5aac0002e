/*
 * Reads one timetable text asset, keeps only the part for the current weekday and answers stop and
 * departure-time queries on it. The first two lines are key=value headers, holding the line number
 * and then the destination. Next come blocks made of a line of ## plus comma-separated weekday
 * names as SimpleDateFormat EEEE prints them in the default locale, a { line, rows and a } line.
 * Each row is a stop name, two spaces, then space-separated times as H:mm, or - where the bus does
 * not stop. The getTimeFromTo methods choose a single-stop or stop-to-stop lookup and return one
 * time string per column, with null where a column is skipped or already past.
 */
package com.talronia.one.check.one.bus.antibes.lite.data;

import android.content.res.Resources;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataReader{

	/**
	 * The two header lines plus today's rows, or an empty string when the asset can't be opened.
	 */
	private String text;
	/**
	 * Stop names in row order, built once by recupStops.
	 */
	private List<String> stops;
	private String file;
	public String getFile() {
		return file;
	}

	/**
	 * Returns the second path segment, the network folder: lines/Envibus/1 - Gare.txt gives
	 * Envibus, and a path without a slash gives null.
	 */
	public String getNetwork() {
		String[] path = file.split("/");
		return (path.length > 1)? path[1]:null;
	}

	public DataReader(String file, Resources resources, Date now){
		try {
			InputStream iS = resources.getAssets().open(file);
			this.file = file;

			// The asset is read into a buffer sized by available() with a single read call, then
			// decoded with the platform default charset.
			byte[] buffer = new byte[iS.available()];
			iS.read(buffer);
			ByteArrayOutputStream oS = new ByteArrayOutputStream();
			oS.write(buffer);
			oS.close();
			iS.close();
			this.text = recupTimeFromDate(oS.toString(), now);
			// When today has rows, the file's first two lines are put back in front so
			// getLineNumber and getTarget find them at indexes 0 and 1.
			if(this.text != ""){
				String[] fileLines = oS.toString().split("\n");
				this.text = fileLines[0]+"\n"+fileLines[1]+"\n"+this.text;
			}
		} catch (IOException e) {
			Log.e("File Not Found", "Can't open file", e);
			this.text = "";
		}
		// Runs on both paths, so stops is set after construction.
		recupStops();
	}

	/**
	 * For each ## line whose day names include today's weekday, ignoring case, it appends the
	 * lines between the { that must come right after and the next }. Names are not trimmed, so
	 * there must be no spaces around the commas. Example: if the format gives Monday,
	 * ##Monday,Tuesday followed by {, Gare  7:05 and } adds "Gare  7:05\n".
	 */
	public String recupTimeFromDate(String txt, Date now){
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");  
		String d = simpleDateformat.format(now);  
		String[] lines = txt.split("\n");
		String text = "";
		boolean result = false;
		for (int i = 0; i < lines.length; i++){
			Pattern p = Pattern.compile("^##.*"); 
			Matcher m = p.matcher(lines[i]); 
			result = m.find();
			if(result){//s'il y a une ligne qui match 
				String[] days = lines[i].replace("##", "").split(",");
				for (int j = 0; j < days.length; j++){
					if(d.equalsIgnoreCase(days[j])){
						//text reçoit les lignes entre '{' et '}'
						int h = i + 1;
						if("{".equals(lines[h])){
							h++;
							// A block must close with a } line; the loop reads until it finds one.
							while (!"}".equals(lines[h])){
								text += lines[h] + "\n";
								h++;
							}
						}
					}
				}
			}
		}
		return text;
	}

	public String getText() {
		return this.text;
	}

	public String getLineNumber(){
		// Part after the first = on the first header line: ligne=5 gives 5.
		return (this.text != "")?this.text.split("\n")[0].split("=")[1]:"";
	}

	public String getTarget(){
		if(this.text != ""){
			String[] lines = this.text.split("\n");
			String[] line2 = lines[1].split("=");
			return line2[1];
		}
		return "";
	}

	/**
	 * Takes the destination from the file name rather than the header: lines/X/5 - Nice.txt splits
	 * to Nice.txt, which becomes Nice once .txt is removed.
	 */
	public String getTarget2() {
		return (this.text != "")? this.file.split(" - ")[1].replace(".txt", ""):"";
	}

	/**
	 * Each text line that does not start with # adds its part before the first double space as a
	 * stop name; header lines are handled the same way.
	 */
	private void recupStops() {
		stops = new ArrayList<String>();
		if(this.text != ""){
			String[] lines = this.text.split("\n");
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].charAt(0)!= '#') {//Si la premiere lettre n'est pas un '#'
					String[] line = lines[i].split("  ");
					if (line != null && line[0] != null) {// si line et line[0] ne sont pas null
						stops.add(line[0]);
					}
				}
			}
		}
	}

	public List<String> getStops(){
		return stops;
	}

	/**
	 * True when to appears at or after a position of from in stop order, both compared ignoring
	 * case, so from equal to to also returns true.
	 */
	public boolean isNextStop(String from, String to) {
		if(this.text != ""){
			List<String> stops = getStops();
			for (int i = 0; i < stops.size(); i++) {
				if(from.equalsIgnoreCase(stops.get(i))){
					for (int j = i; j < stops.size(); j++) {
						if(to.equalsIgnoreCase(stops.get(j))){
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Splits each line at double spaces and takes the last line whose first part equals stop,
	 * ignoring case. Its second part is split at single spaces and returned, or null if no line
	 * matches. Example: Gare  7:05 - 8:10 gives [7:05, -, 8:10].
	 */
	public String[] getStopTime(String stop) {
		String[] stopTime = null;
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String[] line = lines[i].split("  ");
			if(stop.equalsIgnoreCase(line[0])){
				stopTime = line[1].split(" ");
			}
		}
		return stopTime;
	}

	/**
	 * Parses each string with Integer.parseInt; null gives null, and a non-number throws
	 * NumberFormatException.
	 */
	public int[] convertStringArraytoIntArray(String[] sarray){
		int[] is = null;
		if (sarray != null) {
			is = new int[sarray.length];
			for (int i = 0; i < sarray.length; i++) {
				is[i] = Integer.parseInt(sarray[i]);
			}
		}
		return is;
	}

	/**
	 * Column i receives from's zero-padded time when neither stop has - there and the time is not
	 * before the current clock time; other entries stay null. Example: at 08:00, from times [7:50,
	 * 8:00, -, 8:15] give [null, 08:00, null, 08:15]. Both stops need rows, and to needs at least
	 * as many columns as from.
	 */
	public String[] getNextTimeToStop(String from, String to) {
		Log.w("test", from + " --> " + to);
		Log.w("test", getLineNumber() + " " + getTarget2());
		String[] fromTime = getStopTime(from);
		String[] toTime = getStopTime(to);
		String[] res = new String[fromTime.length];

		//recup real time
		Date dNow = new Date();
		SimpleDateFormat ft = new SimpleDateFormat ("H:mm");
		// Current time as hour and minute: 8:05 gives [8, 5].
		int[] tab1 = convertStringArraytoIntArray(ft.format(dNow).split(":"));
		int realHour = tab1[0];
		int realMin = tab1[1];
		DateTime dateTime1 = new DateTime(realHour, realMin);
		for (int i = 0; i < fromTime.length; i++) {
			if(fromTime[i].equals("-") || toTime[i].equals("-")){
				continue;
			}else{
				int[] tab = convertStringArraytoIntArray(fromTime[i].split(":"));
				int hour =  tab[0];
				int min  =  tab[1];
				DateTime dateTime2 = new DateTime(hour, min);
				if(dateTime1.compareTo(dateTime2) <= 0){
					res[i] = dateTime2.toString();
				}
			}
		}
		return res;
	}

	/**
	 * Same column rules without the clock filter; returns null when either stop has no row.
	 */
	public String[] getNextTimeToStop2(String from, String to) {
		Log.w("test", from + " --> " + to);
		Log.w("test", getLineNumber() + " " + getTarget2());
		String[] fromTime = getStopTime(from);
		String[] toTime = getStopTime(to);
		String[] res = null;

		if(fromTime != null && toTime != null){
			res = new String[fromTime.length];
			for (int i = 0; i < fromTime.length; i++) {
				if(fromTime[i].equals("-") || toTime[i].equals("-")){
					continue;
				}else{
					int[] tab = convertStringArraytoIntArray(fromTime[i].split(":"));
					int hour =  tab[0];
					int min  =  tab[1];
					DateTime dateTime2 = new DateTime(hour, min);
					res[i] = dateTime2.toString();
				}
			}
		}
		return res;
	}

	/**
	 * Upcoming times of one stop only, used when the destination is the line's terminus, so no
	 * second row is needed; null when the stop has no row.
	 */
	public String[] getNextTimeToStop(String stop) {
		String[] stopTime = getStopTime(stop);
		String[] res = null;
		if(stopTime != null){
			res = new String[stopTime.length];
			Date dNow = new Date();
			SimpleDateFormat ft = new SimpleDateFormat ("H:mm");
			int[] tab1 = convertStringArraytoIntArray(ft.format(dNow).split(":"));
			int realHour = tab1[0];
			int realMin = tab1[1];
			DateTime dateTime1 = new DateTime(realHour, realMin);

			for (int i = 0; i < stopTime.length; i++) {
				if(stopTime[i].equals("-")){
					continue;
				}else{
					int[] tab = convertStringArraytoIntArray(stopTime[i].split(":"));
					int hour =  tab[0];
					int min  =  tab[1];
					DateTime dateTime2 = new DateTime(hour, min);
					if (dateTime1.compareTo(dateTime2) <= 0) {
						res[i] = dateTime2.toString();
					}
				}
			}
		}
		return res;
	}

	/**
	 * Every time of one stop, zero-padded, with the - columns left null.
	 */
	public String[] getNextTimeToStop2(String stop) {
		String[] stopTime = getStopTime(stop);
		String[] res = null;
		if(stopTime != null){
			res = new String[stopTime.length];
			for (int i = 0; i < stopTime.length; i++) {
				if(stopTime[i].equals("-")){
					continue;
				}else{
					int[] tab = convertStringArraytoIntArray(stopTime[i].split(":"));
					int hour =  tab[0];
					int min  =  tab[1];
					DateTime dateTime2 = new DateTime(hour, min);
					res[i] = dateTime2.toString();
				}
			}
		}
		return res;
	}

	/**
	 * Bubble sort of rows by the H:mm time in column 1, earliest first; each pass moves the latest
	 * remaining row to the end. Rows with equal times keep their order, since only strictly
	 * earlier ones swap.
	 */
	public void tri3(String[][] tab) {
		for (int i = tab.length - 1; i > 0; i--) 
			for (int j = 0; j < i; j++)
			{
				//Ancien
				int[] t2 = convertStringArraytoIntArray(tab[j][1].split(":"));
				DateTime dateTime2 = new DateTime(t2[0], t2[1]);
				//Nouveau
				int[] t = convertStringArraytoIntArray(tab[j+1][1].split(":"));
				DateTime dateTime = new DateTime(t[0], t[1]);
				if (dateTime.compareTo(dateTime2) < 0) { 
					String[] element = tab[j];   
					tab[j]= tab[j+1];   
					tab[j+1] = element;
				} 
			}
	}

	/**
	 * Uses the single-stop lookup when to matches the header destination ignoring case, the paired
	 * lookup when to follows from on this line, and otherwise returns null.
	 */
	public String[] getTimeFromTo(String from, String to) {
		//Cas recupération des temps à partir d'un arret et d'une destination
		if (getTarget().equalsIgnoreCase(to)) {
			return getNextTimeToStop(from);
		}//Cas recupération des temps à partir d'un arret vers un autre arret sur la meme ligne
		if(isNextStop(from, to)){
			return getNextTimeToStop(from, to);
		}
		return null;
	}

	/**
	 * Same choice as getTimeFromTo, but returns every time instead of only those still ahead.
	 */
	public String[] getTimeFromTo2(String from, String to) {
		//Cas recupération des temps à partir d'un arret et d'une destination
		if (getTarget().equalsIgnoreCase(to)) {
			return getNextTimeToStop2(from);
		}//Cas recupération des temps à partir d'un arret vers un autre arret sur la meme ligne
		if(isNextStop(from, to)){
			return getNextTimeToStop2(from, to);
		}
		return null;
	}

}

/*
 * Hour and minute pair, ordered by hour then minute and printed as zero-padded HH:mm, used to
 * compare and format timetable times.
 */
package com.talronia.one.check.one.bus.antibes.lite.data;

public class DateTime {
	public int hours;
	public int minutes;

	public DateTime(int hours, int minutes){
		this.hours = hours;
		this.minutes = minutes;
	}

	public int getHours(){
		return hours;
	}

	public int getMinutes(){
		return minutes;
	}


	/**
	 * Returns -1, 0 or 1: 8:05 against 8:10 gives -1, and 9:00 against 8:59 gives 1.
	 */
	public int compareTo(DateTime dateTime){
		int i = -1;
		int h1 = getHours();
		int m1 = getMinutes();
		
		int h2 = dateTime.getHours();
		int m2 = dateTime.getMinutes();
		if(h1 <= h2){
			if(h1 == h2){
				if(m1 <= m2){
					if(m1 == m2){
						i = 0;
					}else{
						i = -1;
					}
				}else{
					i = 1;
				}
			}else{
				i = -1;
			}
		}else{
			i = 1;
		}
		return i;
	}

	@Override
	public String toString() {
		String h = String.valueOf(getHours());
		String m = String.valueOf(getMinutes());
		// Pads single digits only: 7 and 5 give 07:05.
		if(h.length() == 1) h = "0" + h;
		if(m.length() == 1) m = "0" + m;
		return h + ":" +m;
	}
}

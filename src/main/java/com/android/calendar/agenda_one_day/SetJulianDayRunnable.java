/*
 * Builds a Time in the fragment's time zone and sets it to the fragment's Julian day.
 */
package com.android.calendar.agenda_one_day;

import android.text.format.Time;

class SetJulianDayRunnable implements Runnable {

	final AgendaFragment fragment;
	SetJulianDayRunnable(AgendaFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		
		Time t = new Time(fragment.timezone);
		
        t.setJulianDay(fragment.julianDay);
	}

}

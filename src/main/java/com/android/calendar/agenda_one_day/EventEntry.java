/*
 * Holds the fixed timing, color, id and alarm data of one agenda event, plus a selected flag that
 * can change.
 */
package com.android.calendar.agenda_one_day;

/*
*Represents an event.
 */
class EventEntry {
	
	final int startDay;
	final long startMillis;
	final int endDay;
	final long endMillis;
	final long eventId;
	final int color;
	boolean selected;
	final long alarmTime;
	final boolean allDay;
	
	/**
	 * Start and end days are Julian days; start and end are in milliseconds, and every new entry
	 * starts unselected.
	 */
	EventEntry(int startJulianDay, int endJulianDay, int color, long start, long end, long id, long alarm, boolean allDay) {
		startDay = startJulianDay;
		endDay = endJulianDay;
		this.color = color;
		startMillis = start;
		endMillis = end;
		eventId = id;
		selected = false;
		alarmTime = alarm;
		this.allDay = allDay;
	}
	
	/**
	 * Builds an entry from a day span only: color, times and id are zero, the alarm is -1, and the
	 * entry is neither all-day nor selected.
	 */
	EventEntry(int startJulianDay, int endJulianDay) {
		startDay = startJulianDay;
		endDay = endJulianDay;
		color = 0;
		startMillis = 0;
		endMillis = 0;
		eventId = 0;
		selected = false;
		alarmTime = -1;
		allDay = false;
	}
	
}

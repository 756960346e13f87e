/*
 * Plain data holder for one event instance. EventsProvider fills it from provider rows, and
 * EventLoader then recomputes its days and minutes for the week view. The position fields below
 * are written later by that view's layout.
 */
package com.android.calendar;

/**
 * One instance of a calendar event as the views show it: the instance times and the event's
 * title, place, colour and the user's own response.
 */
public class Event {
    public long id;
    public int color;
    public CharSequence title;
    public String location;
    public boolean allDay;
    /**
     * Julian days and minutes after midnight. EventLoader sets these in the view's time zone, and
     * an end at midnight is stored as minute 1440 of the previous day.
     */
    public int startDay;
    public int endDay;
    public int startTime;
    public int endTime;
    public long startMillis;
    public long endMillis;
    public int selfAttendeeStatus;
    public String organizer;
    public boolean guestsCanModify;

    // Position in the week view, set by its layout.
    public float left;
    public float right;
    public float top;
    public float bottom;
    public int column;
    public int maxColumns;

    /**
     * All-day events and events of 24 hours or more are drawn in the all-day area.
     */
    public boolean drawAsAllday() {
        // For example, a timed event from 09:00 to 09:00 the next day lasts exactly DAY_IN_MILLIS,
        // so it counts.
        return allDay || endMillis - startMillis >= android.text.format.DateUtils.DAY_IN_MILLIS;
    }
}

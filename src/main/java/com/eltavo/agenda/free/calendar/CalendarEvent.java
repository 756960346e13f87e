/*
 * Immutable value for one event instance: its title, start time and display colour.
 * CalendarEventProvider fills it and the agenda widget reads it to draw a row.
 */
package com.eltavo.agenda.free.calendar;

import org.joda.time.DateTime;

/**
 * One event instance as the widgets show it: its title, start and display colour.
 */
public class CalendarEvent {
    private final String title;
    private final DateTime startDate;
    private final int color;

    public CalendarEvent(String title, DateTime startDate, int color) {
        this.title = title;
        this.startDate = startDate;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public int getColor() {
        return color;
    }
}

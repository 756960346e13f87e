/*
 * Row model for the by-day agenda list: one entry per row, keyed by Julian day and row type, with
 * an event's times, ids, color and flags; only the collapsed state can change after construction.
 */
package com.android.calendar.agenda;

class AgendaEntry {
    final int julianDay;
    final int rowType;
    final int color;
    final long startTime;
    final long endTime;
    final long eventId;
    final long calendarId;
    final boolean allDay;
    final boolean hasAlarm;
    boolean collapsed;

    /**
     * Row without an event, such as a day header: times, color and event id are zero, calendarId
     * is -1, and both flags are false.
     */
    AgendaEntry(int julianDay, int rowType) {
        this.julianDay = julianDay;
        this.rowType = rowType;
        this.startTime = 0;
        this.endTime = 0;
        this.color = 0;
        this.eventId = 0;
        this.collapsed = false;
        this.calendarId = -1;
        this.allDay = false;
        this.hasAlarm = false;
    }

    AgendaEntry(
            int julianDay,
            int rowType,
            int color,
            long startTime,
            long endTime,
            long eventId,
            long calendarId,
            boolean allDay,
            boolean hasAlarm) {

        this.julianDay = julianDay;
        this.rowType = rowType;
        this.color = color;
        this.startTime = startTime;
        this.endTime = endTime;
        this.eventId = eventId;
        this.collapsed = false;
        this.calendarId = calendarId;
        this.allDay = allDay;
        this.hasAlarm = hasAlarm;
    }
}

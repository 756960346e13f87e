/*
 * Holds one loaded window: startDay and endDay bound its Julian days, count and startPosition
 * place its rows in the whole list, and its day adapter is built once with the entry.
 */
package com.android.calendar.agenda_one_day;

import android.content.Context;
import android.database.Cursor;

/**
 * One loaded window of the day list: its Julian day range, the query's cursor, the day adapter
 * that lays the cursor out under day headers, and where its rows start in the whole list.
 */
class AgendaWindowEntry {
    int startDay;
    int endDay;
    Cursor cursor;
    final AgendaByDayAdapter dayAdapter;
    int count;
    int startPosition;

    AgendaWindowEntry(Context context, boolean onMonthView) {
        dayAdapter = new AgendaByDayAdapter(context);
    }
}

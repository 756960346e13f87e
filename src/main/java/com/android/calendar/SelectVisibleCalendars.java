/*
 * Builds a multi-choice dialog from one provider query of all calendars, sorted by display name,
 * keeps the user's ticks in a copy of the loaded visible flags, and on OK writes an update only
 * for calendars whose tick now differs from what was loaded. show is the only entry point; the one
 * instance it creates serves both as the tick listener and as the OK listener. Cancel passes no
 * listener, so nothing is written then.
 */
package com.android.calendar;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;

/**
 * The plainest choice of the calendars to show: a list of the calendars with check boxes; OK
 * saves each changed Calendars.VISIBLE flag in the provider.
 */
public class SelectVisibleCalendars implements DialogInterface.OnMultiChoiceClickListener,
        DialogInterface.OnClickListener {
    /**
     * show reads the columns by position, so this order is relied on: 0 the id, 1 the name shown,
     * 2 the visible flag.
     */
    private static final String[] PROJECTION = new String[] {
            Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.VISIBLE};

    private final Context context;
    private final long[] ids;
    /**
     * shown keeps the flags as loaded and is never changed; checked holds the current ticks, and
     * comparing the two on OK finds what changed.
     */
    private final boolean[] shown;
    private final boolean[] checked;

    private SelectVisibleCalendars(Context context, long[] ids, boolean[] shown) {
        this.context = context;
        this.ids = ids;
        this.shown = shown;
        // A copy, so ticking leaves shown intact; the dialog is handed this same checked array, so
        // its first ticks match the loaded flags.
        this.checked = shown.clone();
    }

    static void show(Context context) {
        Cursor cursor = context.getContentResolver().query(Calendars.CONTENT_URI, PROJECTION,
                null, null, Calendars.CALENDAR_DISPLAY_NAME);
        // No dialog is shown when the query yields no cursor.
        if (cursor == null) return;
        int count = cursor.getCount();
        long[] ids = new long[count];
        String[] names = new String[count];
        boolean[] shown = new boolean[count];
        try {
            // The arrays are sized from getCount and filled in cursor order, so index i means the
            // same calendar in ids, names and shown.
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
                names[i] = cursor.getString(1);
                shown[i] = cursor.getInt(2) != 0;
            }
        } finally {
            cursor.close();
        }
        SelectVisibleCalendars listener = new SelectVisibleCalendars(context, ids, shown);
        new AlertDialog.Builder(context)
                .setTitle(R.string.main_select_visible_calendars)
                .setMultiChoiceItems(names, listener.checked, listener)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the row index in the list, the same index used for ids, shown and checked.
        checked[which] = isChecked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < ids.length; i++) {
            // Unchanged rows are skipped, so OK without changes writes nothing; a calendar loaded
            // visible and then unticked gets VISIBLE set to 0.
            if (checked[i] == shown[i]) continue;
            ContentValues values = new ContentValues();
            values.put(Calendars.VISIBLE, checked[i] ? 1 : 0);
            // One update per changed calendar, matched by its id.
            context.getContentResolver().update(Calendars.CONTENT_URI, values,
                    Calendars._ID + "=?", new String[] {String.valueOf(ids[i])});
        }
    }
}

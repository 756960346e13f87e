/*
 * Builds an AlertDialog with a title field, headed by the start's weekday, date and time. Saving
 * inserts an event through saveEvent, which picks a calendar with findCalendar. When no calendar
 * is found a toast says so; otherwise an UpdateEvent is posted on the TinyBus of the application
 * context.
 */
package com.android.calendar.event;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.Toast;

import com.android.calendar.GeneralPreferences;
import com.android.calendar.R;
import com.android.calendar.UpdateEvent;
import com.android.calendar.Utils;
import com.halfbit.tinybus.TinyBus;

/**
 * Asks for a title and saves a one-hour event starting at the given time into the default
 * calendar (the setting), or else the first calendar the user may write to.
 */
public class CreateEventDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {

    private static final String KEY_START = "start";

    private EditText titleView;

    /**
     * The no-argument form leaves no arguments, so getStartMillis falls back to the current time.
     */
    public CreateEventDialogFragment() {
    }

    public CreateEventDialogFragment(Time start) {
        Bundle args = new Bundle();
        // The start is kept in the arguments as epoch millis, so it comes back when the fragment
        // is recreated.
        args.putLong(KEY_START, start.toMillis(false));
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long start = getStartMillis();
        titleView = new EditText(getActivity());
        titleView.setHint(R.string.create_event_hint);
        // The cancel button has a null listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(Utils.formatDateRange(getActivity(), start, start,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_WEEKDAY))
                .setView(titleView)
                .setPositiveButton(R.string.create_event_save, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = getActivity();
        long start = getStartMillis();
        // The typed title is saved as it is, an empty one included.
        if (saveEvent(context, titleView.getText().toString(), start) == null) {
            Toast.makeText(context, R.string.create_event_no_calendar, Toast.LENGTH_LONG).show();
            return;
        }
        TinyBus.from(context.getApplicationContext()).post(new UpdateEvent());
    }

    private long getStartMillis() {
        return getArguments() != null ? getArguments().getLong(KEY_START)
                : System.currentTimeMillis();
    }

    /** Inserts the event; null when no writable calendar exists. */
    public static Uri saveEvent(Context context, String title, long start) {
        long calendarId = findCalendar(context);
        if (calendarId == -1) return null;
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, start);
        // Every event lasts one hour: a start at 10:00 ends at 11:00.
        values.put(Events.DTEND, start + DateUtils.HOUR_IN_MILLIS);
        // The event's zone comes from Utils.getTimeZone, called with no callback.
        values.put(Events.EVENT_TIMEZONE, Utils.getTimeZone(context, null));
        return context.getContentResolver().insert(Events.CONTENT_URI, values);
    }

    /**
     * The default calendar when it is set, shown and writable, else the first shown writable one,
     * else -1.
     */
    public static long findCalendar(Context context) {
        String preferred = GeneralPreferences.getSharedPreferences(context)
                .getString(GeneralPreferences.KEY_DEFAULT_CALENDAR, null);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Calendars.CONTENT_URI,
                new String[] {Calendars._ID}, Calendars.CALENDAR_ACCESS_LEVEL + ">=? AND "
                        + Calendars.VISIBLE + "=?",
                new String[] {String.valueOf(Calendars.CAL_ACCESS_CONTRIBUTOR), "1"}, Calendars._ID);
        long found = -1;
        // A null cursor gives -1, the same result as finding no calendar.
        if (cursor == null) return found;
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // The first row is always taken, and only a row equal to the preferred id replaces
                // it. Example: ids 3, 5 and 8 with preference "5" give 3, then 5, which 8 does not
                // replace; with no preference, or one not in the list, the result is 3.
                if (found == -1 || String.valueOf(id).equals(preferred)) found = id;
            }
        } finally {
            cursor.close();
        }
        return found;
    }
}

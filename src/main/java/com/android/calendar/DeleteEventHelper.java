/*
 * delete reads the event's start, rule and original id from the provider and then shows a
 * confirmation dialog: a plain OK for a single event, and a single-choice list for a repeating
 * one. performDelete and deleteRepeatingEvent carry out the choice using the fields that delete
 * stores, so delete has to run before them. deleteStarted tells an optional listener that a delete
 * was confirmed. whichIndex maps list positions back to the DELETE_ codes.
 */
package com.android.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Deletes an event after asking the user: a single event is confirmed, a repeating one offers
 * to delete only this instance, this and the following ones, or all of them.
 */
public class DeleteEventHelper {
    /**
     * These choice codes equal positions in delete_repeating_labels before any item is skipped.
     */
    public static final int DELETE_SELECTED = 0;
    public static final int DELETE_ALL_FOLLOWING = 1;
    public static final int DELETE_ALL = 2;

    /** Told when the user has confirmed a delete. */
    public interface DeleteNotifyListener {
        void onDeleteStarted();
    }

    final Context context;
    final Activity parent;
    final boolean exitWhenDone;
    Runnable callback;
    AlertDialog alertDialog;
    /**
     * The chosen repeating-delete code. It is -1 while nothing is chosen, and it decides whether
     * OK is enabled.
     */
    int whichDelete = -1;
    /**
     * Maps each list position to its DELETE_ code, which is needed because the following-instances
     * item may be left out.
     */
    ArrayList<Integer> whichIndex;
    private DeleteNotifyListener deleteListener;
    private DialogInterface.OnDismissListener dismissListener;
    private long startMillis;
    private long endMillis;
    private long eventId;
    private long dtStart;
    private String rrule;
    private boolean isException;

    /**
     * The one activity serves both for the content resolver and for the dialog.
     */
    public DeleteEventHelper(Activity parent, boolean exitWhenDone) {
        this(parent, parent, exitWhenDone);
    }

    public DeleteEventHelper(Context context, Activity parent, boolean exitWhenDone) {
        this.context = context;
        this.parent = parent;
        this.exitWhenDone = exitWhenDone;
    }

    public void setDeleteNotificationListener(DeleteNotifyListener listener) {
        deleteListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void delete(long begin, long end, long eventId, int which) {
        delete(begin, end, eventId, which, null);
    }

    /**
     * Asks about deleting the instance [begin, end] of the event; which preselects one of the
     * repeating-event choices (-1 for none). callback runs once the event is deleted.
     */
    public void delete(long begin, long end, long eventId, int which, Runnable callback) {
        this.startMillis = begin;
        this.endMillis = end;
        this.eventId = eventId;
        this.callback = callback;
        // Looks up one row by id and reads DTSTART, RRULE and ORIGINAL_ID as columns 0 to 2.
        Cursor c = context.getContentResolver().query(
                ContentUris.withAppendedId(Events.CONTENT_URI, eventId),
                new String[] {Events.DTSTART, Events.RRULE, Events.ORIGINAL_ID}, null, null, null);
        // With no cursor, or no row as for an id that no longer exists, no dialog is shown and
        // callback never runs.
        if (c == null) return;
        try {
            if (!c.moveToFirst()) return;
            dtStart = c.getLong(0);
            rrule = c.getString(1);
            // A non-null ORIGINAL_ID marks this row as an exception of a series.
            isException = !c.isNull(2);
        } finally {
            c.close();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(parent)
                .setTitle(R.string.delete_event_label)
                .setNegativeButton(android.R.string.cancel, null);
        // An empty or null rule counts as a single event.
        if (TextUtils.isEmpty(rrule)) {
            alertDialog = builder.setMessage(R.string.delete_this_event_title)
                    .setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this))
                    .create();
        } else {
            String[] labels = context.getResources().getStringArray(R.array.delete_repeating_labels);
            ArrayList<String> items = new ArrayList<String>();
            whichIndex = new ArrayList<Integer>();
            for (int i = 0; i < labels.length; i++) {
                // At the first instance "this and following" is the same as "all".
                if (i == DELETE_ALL_FOLLOWING && begin == dtStart) continue;
                items.add(labels[i]);
                whichIndex.add(i);
            }
            // Example: with whichIndex [0, 2], a preselected 1 is not offered. whichDelete becomes
            // -1 and indexOf also gives -1, so no item is checked.
            whichDelete = whichIndex.contains(which) ? which : -1;
            alertDialog = builder
                    .setSingleChoiceItems(items.toArray(new String[0]), whichIndex.indexOf(which),
                            new ItemSelectListener(this))
                    .setPositiveButton(android.R.string.ok, new DeleteSelectedListener(this))
                    .create();
        }
        // The dismiss listener only takes effect if setOnDismissListener was called before delete.
        alertDialog.setOnDismissListener(dismissListener);
        alertDialog.show();
        if (!TextUtils.isEmpty(rrule)) {
            // getButton returns the button only after show. OK stays disabled until a
            // repeating-delete choice exists.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(whichDelete != -1);
        }
    }

    void deleteStarted() {
        if (deleteListener != null) deleteListener.onDeleteStarted();
    }

    /**
     * Deletes the single (not repeating) event. An exception of a series is cancelled instead, or
     * the series' own instance would come back in its place.
     */
    void performDelete() {
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
        if (isException) {
            ContentValues values = new ContentValues();
            values.put(Events.STATUS, Events.STATUS_CANCELED);
            context.getContentResolver().update(uri, values, null, null);
        } else {
            context.getContentResolver().delete(uri, null, null);
        }
    }

    void deleteRepeatingEvent(int which) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
        if (which == DELETE_SELECTED) {
            // An exception row cancels just this instance.
            ContentValues values = new ContentValues();
            values.put(Events.STATUS, Events.STATUS_CANCELED);
            Utils.saveInstanceException(resolver, eventId, startMillis, values);
        } else if (which == DELETE_ALL || startMillis == dtStart) {
            resolver.delete(uri, null, null);
        } else {
            // The series now ends just before this instance.
            SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            StringBuilder rule = new StringBuilder();
            for (String part : rrule.split(";")) {
                String key = part.split("=")[0].trim().toUpperCase(Locale.US);
                // Any existing UNTIL or COUNT is dropped, since the rule gets a new end below.
                // Empty parts from a trailing semicolon are skipped.
                if (part.length() > 0 && !key.equals("UNTIL") && !key.equals("COUNT")) {
                    rule.append(part).append(';');
                }
            }
            // Example: the rrule "FREQ=WEEKLY;COUNT=10" with this instance at 10:00:00 UTC becomes
            // "FREQ=WEEKLY;UNTIL=<that day>T095959Z", so the series ends one second before the
            // instance.
            rule.append("UNTIL=").append(utc.format(new Date(startMillis - DateUtils.SECOND_IN_MILLIS)));
            ContentValues values = new ContentValues();
            values.put(Events.RRULE, rule.toString());
            resolver.update(uri, values, null, null);
        }
        // callback runs after every repeating choice. With exitWhenDone, the activity closes and
        // UpdateEvent tells the subscribed views to refresh.
        if (callback != null) callback.run();
        if (exitWhenDone) {
            parent.finish();
            com.halfbit.tinybus.TinyBus.from(context.getApplicationContext()).post(new UpdateEvent());
        }
    }
}

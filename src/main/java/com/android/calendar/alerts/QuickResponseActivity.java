/*
 * Shows a list dialog of the quick-response strings. A choice looks up the event's title and its
 * attendees' emails, builds a mailto intent with the reply as its body, starts it and finishes.
 * Cancelling the dialog only finishes the activity.
 */
package com.android.calendar.alerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.calendar.R;

import java.util.ArrayList;

/**
 * Picks one of a few quick replies for the event of the "eventId" extra and hands it to an
 * e-mail app, addressed to the event's guests with the event's title as subject.
 */
public class QuickResponseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is -1 when the extra is missing, and the queries below then look up that id.
        final long eventId = getIntent().getLongExtra("eventId", -1);
        final String[] responses = getResources().getStringArray(R.array.quick_responses);
        new AlertDialog.Builder(this)
                .setTitle(R.string.quick_response_title)
                .setItems(responses, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same array the dialog was built from.
                        send(eventId, responses[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    private void send(long eventId, String response) {
        ArrayList<String> guests = new ArrayList<String>();
        // Stays null when the event is not found, and the subject extra is then null.
        String title = null;
        Cursor event = getContentResolver().query(
                ContentUris.withAppendedId(Events.CONTENT_URI, eventId),
                new String[] {Events.TITLE}, null, null, null);
        if (event != null) {
            if (event.moveToFirst()) {
                title = event.getString(0);
            }
            event.close();
        }
        Cursor attendees = getContentResolver().query(Attendees.CONTENT_URI,
                new String[] {Attendees.ATTENDEE_EMAIL}, Attendees.EVENT_ID + "=?",
                new String[] {Long.toString(eventId)}, null);
        if (attendees != null) {
            while (attendees.moveToNext()) {
                String email = attendees.getString(0);
                // Empty emails are skipped and repeated ones are kept once, in cursor order.
                if (!TextUtils.isEmpty(email) && !guests.contains(email)) {
                    guests.add(email);
                }
            }
            attendees.close();
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + TextUtils.join(",", guests)));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, response);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for the mailto URI the user sees a short message instead of a crash.
            Toast.makeText(this, R.string.quick_response_no_app, Toast.LENGTH_SHORT).show();
        }
        // Finishes in both cases, so the activity never stays behind the mail app or the message.
        finish();
    }
}

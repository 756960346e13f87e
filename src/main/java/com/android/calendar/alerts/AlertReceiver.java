/*
 * Answers two broadcast actions on the calendar provider's alert rows. The old-reminder action
 * deletes every alert whose alarm time is before now. The reminder action reads the alerts
 * preference, which counts as off when unset, and picks the scheduled alerts due by now. It posts
 * a notification for each of them when alerts are on, then marks every one fired or dismissed so
 * it is not picked again. With alerts off it first cancels all of the app's notifications.
 */
package com.android.calendar.alerts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.CalendarAlerts;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.calendar.GeneralPreferences;
import com.android.calendar.R;
import com.android.calendar.Utils;

/**
 * Handles the reminder alerts kept in the calendar provider's CalendarAlerts table.
 * "removeOldReminders" (alerts just switched on) deletes the alerts whose alarm time has passed,
 * so they do not all show at once. "com.android.calendar.EVENT_REMINDER_APP" handles the alerts
 * that are due: with alerts on each is notified and marked fired; with alerts off they are
 * dismissed and the shown notifications are cleared.
 */
public class AlertReceiver extends BroadcastReceiver {
    public static final String ACTION_REMOVE_OLD_REMINDERS = "removeOldReminders";
    public static final String ACTION_EVENT_REMINDER_APP = "com.android.calendar.EVENT_REMINDER_APP";
    static final String CHANNEL_ID = "reminders";

    private static final String[] ALERT_PROJECTION = new String[] {
            CalendarAlerts._ID, CalendarAlerts.TITLE, CalendarAlerts.BEGIN
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // One instant is used for the whole call, so the delete and the due-alert query both
        // compare against the same time.
        String now = String.valueOf(System.currentTimeMillis());
        ContentResolver resolver = context.getContentResolver();
        if (ACTION_REMOVE_OLD_REMINDERS.equals(intent.getAction())) {
            // The comparison is strict, so an alert due exactly now is kept.
            resolver.delete(CalendarAlerts.CONTENT_URI, CalendarAlerts.ALARM_TIME + "<?",
                    new String[] {now});
        } else if (ACTION_EVENT_REMINDER_APP.equals(intent.getAction())) {
            SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
            boolean enabled = prefs.getBoolean(GeneralPreferences.KEY_ALERTS, false);
            NotificationManager nm =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!enabled) {
                // Clears whatever notifications are shown before the due alerts are dismissed
                // below.
                nm.cancelAll();
            }
            Cursor alerts = resolver.query(CalendarAlerts.CONTENT_URI, ALERT_PROJECTION,
                    CalendarAlerts.STATE + "=? AND " + CalendarAlerts.ALARM_TIME + "<=?",
                    new String[] {String.valueOf(CalendarAlerts.STATE_SCHEDULED), now}, null);
            if (alerts == null) {
                // A null cursor ends the call with nothing updated.
                return;
            }
            try {
                while (alerts.moveToNext()) {
                    long id = alerts.getLong(0);
                    if (enabled) {
                        notify(context, nm, prefs, id, alerts.getString(1), alerts.getLong(2));
                    }
                    ContentValues values = new ContentValues();
                    // The state is written even when no notification was posted, so each alert is
                    // handled once whichever way the setting stands.
                    values.put(CalendarAlerts.STATE, enabled ? CalendarAlerts.STATE_FIRED
                            : CalendarAlerts.STATE_DISMISSED);
                    resolver.update(CalendarAlerts.CONTENT_URI, values,
                            CalendarAlerts._ID + "=?", new String[] {String.valueOf(id)});
                }
            } finally {
                alerts.close();
            }
        }
    }

    private static void notify(Context context, NotificationManager nm, SharedPreferences prefs,
            long alertId, String title, long begin) {
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.no_title_label);
        }
        // A channel is needed from API 26 on; it is created once and found on later calls.
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.preferences_alerts_title),
                    NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(Utils.formatDateRange(context, begin, begin,
                        android.text.format.DateUtils.FORMAT_SHOW_TIME))
                .setWhen(begin)
                .setAutoCancel(true);
        // An empty or missing ringtone preference leaves the notification's sound unset.
        String ringtone = Utils.getRingTonePreference(context);
        if (!TextUtils.isEmpty(ringtone)) {
            builder.setSound(Uri.parse(ringtone));
        }
        if (Utils.getDefaultVibrate(context, prefs)) {
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }
        // The popup preference only raises the priority; without it the builder's default priority
        // is kept.
        if (prefs.getBoolean(GeneralPreferences.KEY_ALERTS_POPUP, false)) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        // The alert id, narrowed to int, is the notification id, so posting the same alert again
        // replaces its notification.
        nm.notify((int) alertId, builder.build());
    }
}

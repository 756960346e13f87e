/*
 * Holds static text helpers for the event screens; here, one that turns a reminder's minutes into
 * a plural string.
 */
package com.android.calendar.event;

import android.content.Context;
import android.content.res.Resources;

import com.android.calendar.R;

/**
 * Text helpers for the event screens.
 */
public class EventViewUtils {

    /**
     * A reminder time as words: whole days or whole hours when the minutes divide evenly, else
     * minutes ("1 day", "2 hours", "10 minutes"; abbreviated "10 mins").
     */
    public static String constructReminderLabel(Context context, int minutes, boolean abbrev) {
        Resources resources = context.getResources();
        int value;
        int resId;
        // Zero, and any count that is not a whole number of hours, stay in minutes: 0 gives 0
        // minutes and 90 gives 90 minutes. Hours have no short form, so 120 gives 2 hours either
        // way, and 2880 gives 2 days.
        if (minutes % 60 != 0 || minutes == 0) {
            value = minutes;
            resId = abbrev ? R.plurals.Nmins : R.plurals.Nminutes;
        } else if (minutes % (24 * 60) != 0) {
            value = minutes / 60;
            resId = R.plurals.Nhours;
        } else {
            value = minutes / (24 * 60);
            resId = R.plurals.Ndays;
        }
        return resources.getQuantityString(resId, value, value);
    }
}

/*
 * Opens a named preferences file in private mode, so each part of the settings code reaches the
 * same file by its name.
 */
package com.android.calendar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small helpers shared by the calendar's settings code.
 */
public class CalendarUtils {

    /** The private preferences file of the given name. */
    public static SharedPreferences getSharedPreferences(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}

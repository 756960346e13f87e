package com.android.calendar.utils;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

/**
 * Hands out the one analytics tracker of the app.
 */
public class TrackerProvider {
    private static Tracker tracker;

    public static synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}

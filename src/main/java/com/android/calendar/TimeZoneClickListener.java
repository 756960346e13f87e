/*
 * Preference click listener that passes a click on the home time-zone row to the settings screen's
 * showTimeZonePicker.
 */
package com.android.calendar;

import android.preference.Preference;

/**
 * Opens the time-zone picker when the home time-zone row is clicked.
 */
class TimeZoneClickListener implements Preference.OnPreferenceClickListener {
    private final GeneralPreferences preferences;

    TimeZoneClickListener(GeneralPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        preferences.showTimeZonePicker();
        // True marks the click as handled, so no further default handling follows.
        return true;
    }
}

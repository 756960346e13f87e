/*
 * Colour-picker callback that writes the chosen secondary colour into the default shared
 * preferences under "secondaryColor".
 */
package com.android.calendar;

import android.preference.PreferenceManager;

import com.android.colorpicker.ColorPickerSwatch;

/**
 * Saves the colour picked for the secondary colour row as "secondaryColor" in the default
 * preferences, where the theme reads it.
 */
class SecondaryColorSelectedListener implements ColorPickerSwatch.OnColorSelectedListener {
    private final GeneralPreferences preferences;

    SecondaryColorSelectedListener(GeneralPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onColorSelected(int color) {
        // Needs the settings screen attached, since the preferences come from getActivity; commit
        // stores the colour before returning.
        PreferenceManager.getDefaultSharedPreferences(preferences.getActivity()).edit()
                .putInt("secondaryColor", color).commit();
    }
}

/*
 * Colour-picker callback that writes the chosen primary colour straight into the default shared
 * preferences under "primaryColor", the key that Utils.getPrimaryColor reads back.
 */
package com.android.calendar;

import android.preference.PreferenceManager;

import com.android.colorpicker.ColorPickerSwatch;

/**
 * Saves the colour picked for the primary colour row as "primaryColor" in the default
 * preferences, where Utils.getPrimaryColor and the theme read it.
 */
class PrimaryColorSelectedListener implements ColorPickerSwatch.OnColorSelectedListener {
    private final GeneralPreferences preferences;

    PrimaryColorSelectedListener(GeneralPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onColorSelected(int color) {
        // The context comes from getActivity, so the settings screen must be attached when a
        // colour is picked; commit writes before returning, so a read right after sees the new
        // colour.
        PreferenceManager.getDefaultSharedPreferences(preferences.getActivity()).edit()
                .putInt("primaryColor", color).commit();
    }
}

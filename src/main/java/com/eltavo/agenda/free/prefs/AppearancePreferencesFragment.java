/*
 * Shows the appearance settings screen, tints the action bar from the stored "actionBarColor"
 * value, and opens a BackgroundTransparencyDialog when one of three transparency preferences is
 * tapped. All values live in the default SharedPreferences. On pause the fragment asks
 * EventAppWidgetProvider to refresh its event list and then its widgets.
 */
package com.eltavo.agenda.free.prefs;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.eltavo.agenda.free.EventAppWidgetProvider;
import com.eltavo.agenda.free.R;

public class AppearancePreferencesFragment extends PreferenceFragment {
    public AppearancePreferencesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = null;
        // Only Error subclasses are caught, so an Exception thrown while loading the XML still
        // propagates. finish() does not return from this method, so the action bar tint below is
        // applied either way.
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            addPreferencesFromResource(R.xml.preferences_appearance);
        } catch (Error e) {
            // Broken stored values can make inflating the screen fail; reset them and close.
            preferences.edit().clear().apply();
            getActivity().finish();
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // When the key is missing, "#000000" gives opaque black (0xFF000000), because parseColor
        // sets full alpha for a six-digit colour.
        int actionBarColor = sharedPref.getInt("actionBarColor", Color.parseColor("#000000"));
        getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(actionBarColor));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getKey().equals("alternateColours")) {
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
        }

        // Each transparency key opens the dialog with that same key under the shared tag
        // "backgroundTransparencyDialog". The else-if chain opens at most one dialog per click.
        if (preference.getKey().equals("backgroundTransparency")) {
            BackgroundTransparencyDialog dialog = new BackgroundTransparencyDialog("backgroundTransparency");
            dialog.show(getFragmentManager(), "backgroundTransparencyDialog");
        } else if (preference.getKey().equals("backgroundWidgetTransparency")) {
            BackgroundTransparencyDialog dialog = new BackgroundTransparencyDialog("backgroundWidgetTransparency");
            dialog.show(getFragmentManager(), "backgroundTransparencyDialog");
        } else if (preference.getKey().equals("backgroundTitleTransparency")) {
            BackgroundTransparencyDialog dialog = new BackgroundTransparencyDialog("backgroundTitleTransparency");
            dialog.show(getFragmentManager(), "backgroundTransparencyDialog");
        }

        // super is reached on every path, even after a dialog is shown, so the default click
        // handling still runs for each preference.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventAppWidgetProvider.updateEventList(getActivity());
        EventAppWidgetProvider.updateAllWidgets(getActivity());
    }
}

/*
 * Shows the event-details settings screen, tints the action bar from the stored "actionBarColor"
 * value, and opens a BackgroundTransparencyDialog for two month transparency keys. Values are kept
 * in the default SharedPreferences. On pause it refreshes EventAppWidgetProvider's event list and
 * widgets, then the event lists of both month calendar widget classes.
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
import com.eltavo.agenda.free.MonthCalendarWidget;
import com.eltavo.agenda.free.MonthCalendarWidgetWithText;
import com.eltavo.agenda.free.R;

public class EventDetailsPreferencesFragment extends PreferenceFragment {
    public EventDetailsPreferencesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = null;
        // Only Error is caught here, and execution continues after finish(), so the action bar is
        // still coloured below.
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            addPreferencesFromResource(R.xml.preferences_event_details);
        } catch (Error e) {
            // Broken stored values can make inflating the screen fail; reset them and close.
            preferences.edit().clear().apply();
            getActivity().finish();
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // An unset colour falls back to opaque black, since "#000000" parses to 0xFF000000.
        int actionBarColor = sharedPref.getInt("actionBarColor", Color.parseColor("#000000"));
        getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(actionBarColor));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getKey().equals("alternateColoursMonth")) {
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
        }

        // These are two separate ifs rather than an else-if chain, but the keys differ, so a click
        // still opens at most one dialog. Both dialogs use the tag "backgroundTransparencyDialog".
        if (preference.getKey().equals("backgroundTransparencyMonth")) {
            BackgroundTransparencyDialog dialog = new BackgroundTransparencyDialog("backgroundTransparencyMonth");
            dialog.show(getFragmentManager(), "backgroundTransparencyDialog");
        }

        if (preference.getKey().equals("backgroundTransparencyCurrentMonth")) {
            BackgroundTransparencyDialog dialog = new BackgroundTransparencyDialog("backgroundTransparencyCurrentMonth");
            dialog.show(getFragmentManager(), "backgroundTransparencyDialog");
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onPause() {
        super.onPause();
        // All four refresh calls run on every pause, whether or not any value changed.
        EventAppWidgetProvider.updateEventList(getActivity());
        EventAppWidgetProvider.updateAllWidgets(getActivity());
        MonthCalendarWidget.updateEventList(getActivity());
        MonthCalendarWidgetWithText.updateEventList(getActivity());
    }
}

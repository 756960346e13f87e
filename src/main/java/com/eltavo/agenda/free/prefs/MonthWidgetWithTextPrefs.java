/*
 * Loads the month-with-text widget settings screen and tints the action bar from "actionBarColor".
 * On pause it refreshes the EventAppWidgetProvider list and widgets and the event lists of both
 * month calendar widgets. Unlike the other two fragments, it does not catch errors raised while
 * loading the XML.
 */
package com.eltavo.agenda.free.prefs;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.eltavo.agenda.free.EventAppWidgetProvider;
import com.eltavo.agenda.free.MonthCalendarWidget;
import com.eltavo.agenda.free.MonthCalendarWidgetWithText;
import com.eltavo.agenda.free.R;

public class MonthWidgetWithTextPrefs extends PreferenceFragment {
    public MonthWidgetWithTextPrefs() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        addPreferencesFromResource(R.xml.month_widget_with_text_prefs);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no stored value, the bar is opaque black, because "#000000" parses to 0xFF000000.
        int actionBarColor = sharedPref.getInt("actionBarColor", Color.parseColor("#000000"));
        getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(actionBarColor));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventAppWidgetProvider.updateEventList(getActivity());
        EventAppWidgetProvider.updateAllWidgets(getActivity());
        MonthCalendarWidget.updateEventList(getActivity());
        MonthCalendarWidgetWithText.updateEventList(getActivity());

    }
}

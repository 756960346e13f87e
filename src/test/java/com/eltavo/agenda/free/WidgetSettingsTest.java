package com.eltavo.agenda.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltavo.agenda.free.prefs.AppearancePreferencesFragment;
import com.eltavo.agenda.free.prefs.EventDetailsPreferencesFragment;
import com.eltavo.agenda.free.prefs.MonthWidgetWithTextPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The widget settings screen, opened as a launcher opens it, and its pages. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private ActivityController<WidgetConfigurationActivity> open(Intent intent) {
        return Robolectric.buildActivity(WidgetConfigurationActivity.class,
                intent.setClass(app, WidgetConfigurationActivity.class)).setup();
    }

    private ActivityController<WidgetConfigurationActivity> open(Class<?> page) {
        return open(new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, page.getName()));
    }

    private static PreferenceFragment page(ActivityController<WidgetConfigurationActivity> controller) {
        controller.get().getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) controller.get().getFragmentManager().getFragments().get(0);
    }

    private static AlertDialog transparency(PreferenceFragment page, String key) {
        page.onPreferenceTreeClick(page.getPreferenceScreen(), page.findPreference(key));
        page.getFragmentManager().executePendingTransactions();
        return (AlertDialog) ((DialogFragment) page.getFragmentManager()
                .findFragmentByTag("backgroundTransparencyDialog")).getDialog();
    }

    private static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) return (SeekBar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void headersAndAddWidgetFooterConfirmTheWidget() {
        WidgetConfigurationActivity activity = open(new Intent()
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7).putExtra("actionBarColor", 0xFF009688)).get();
        assertEquals(3, activity.getListAdapter().getCount());
        assertEquals(0xFF009688, prefs.getInt("actionBarColor", 0));
        assertEquals(1, activity.getListView().getFooterViewsCount());
        Button footer = (Button) activity.getListView().getAdapter().getView(3, null, activity.getListView());
        assertEquals("Add widget", footer.getText().toString());
        footer.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyHeaderFragmentsOpenFooterNeedsAValidIdAndUpOrBackClose() {
        WidgetConfigurationActivity activity = open(new Intent()).get();
        assertEquals(0, activity.getListView().getFooterViewsCount());
        assertTrue(activity.isValidFragment(MonthWidgetWithTextPrefs.class.getName()));
        assertFalse(activity.isValidFragment("com.android.calendar.GeneralPreferences"));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        activity = open(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID)).get();
        assertEquals(0, activity.getListView().getFooterViewsCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void transparencyDialogSavesItsKeyAndLeavingRedrawsTheAgendaWidget() {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(EventAppWidgetProvider.class, R.layout.widget_agenda);
        ActivityController<WidgetConfigurationActivity> controller = open(AppearancePreferencesFragment.class);
        PreferenceFragment page = page(controller);
        AlertDialog dialog = transparency(page, "backgroundWidgetTransparency");
        seekBar(dialog.getWindow().getDecorView()).setProgress(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(70, prefs.getInt("backgroundWidgetTransparency", -1));

        dialog = transparency(page, "backgroundWidgetTransparency");
        assertEquals(30, seekBar(dialog.getWindow().getDecorView()).getProgress());
        seekBar(dialog.getWindow().getDecorView()).setProgress(0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(70, prefs.getInt("backgroundWidgetTransparency", -1));

        controller.pause();
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(179, Color.alpha(((ColorDrawable) widget.findViewById(R.id.agenda_wrapper).getBackground()).getColor()));
    }

    @Test
    public void monthPagesHoldTheWidgetKeysAndLeavingRedrawsTheMonthWidget() {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MonthCalendarWidget.class, R.layout.widget_month);
        ActivityController<WidgetConfigurationActivity> controller = open(EventDetailsPreferencesFragment.class);
        PreferenceFragment page = page(controller);
        for (String key : new String[] {"showMultipleEventsMonth", "showHeaderMonth", "sundayToMondayMonth", "monthType"}) {
            assertNotNull(key, page.findPreference(key));
        }
        ((ListPreference) page.findPreference("alternateColoursMonth")).setValue("1");
        AlertDialog dialog = transparency(page, "backgroundTransparencyCurrentMonth");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(prefs.contains("backgroundTransparencyCurrentMonth"));
        controller.pause();
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(Color.BLACK, ((TextView) widget.findViewById(R.id.month_label)).getCurrentTextColor());

        page = page(open(MonthWidgetWithTextPrefs.class));
        assertEquals("1", ((ListPreference) page.findPreference("alternateColoursMonthWithText")).getValue());
        assertNotNull(page.findPreference("showHeaderMonthWithText"));
        assertNotNull(page.findPreference("sundayToMondayMonthWithText"));
    }
}

/*
 * Drives WidgetConfigurationActivity under Robolectric as a launcher would start it, then checks
 * its header list, its footer result, its up and back handling and the preference pages it hosts.
 * Every test builds the activity through open, which runs the whole start-up lifecycle, and reads
 * the outcome back from the default shared preferences that the pages write. The transparency
 * helper walks from a page's fragment to its transparency dialog, so it runs only after open has
 * returned. The last test creates widgets in the shadow AppWidgetManager first, because leaving a
 * page with pause is what redraws them.
 */
package com.eltavo.agenda.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.content.Context;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The widget settings screen, opened as the launcher opens it, and its pages. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The activity and its pages write to these default preferences, and the tests read them back
     * from here.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private ActivityController<WidgetConfigurationActivity> open(Intent intent) {
        // setClass changes and returns the caller's own intent, so the extras the test put on it
        // are kept; setup() runs create, start, resume and visible, so the headers and footer
        // exist on return.
        return Robolectric.buildActivity(WidgetConfigurationActivity.class,
                intent.setClass(app, WidgetConfigurationActivity.class)).setup();
    }

    private ViewGroup footer(Activity activity) {
        // The footer is the framework's list_footer container in the PreferenceActivity layout,
        // found by name in the android package because no public constant names it.
        return activity.findViewById(app.getResources().getIdentifier("list_footer", "id", "android"));
    }

    /**
     * Depth-first search that returns the first SeekBar in child order, or null when the tree has
     * none; the instanceof test in the loop condition ends the loop at once on leaf views.
     */
    private static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) return (SeekBar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the page, clicks its transparency row, moves the seek bar and presses a button. */
    private static int transparency(ActivityController<WidgetConfigurationActivity> page, String key, int progress, int button) {
        // Flushes pending transactions so the page fragment is attached before getFragments;
        // get(0) assumes the page is the first fragment.
        page.get().getFragmentManager().executePendingTransactions();
        PreferenceFragment fragment = (PreferenceFragment) page.get().getFragmentManager().getFragments().get(0);
        // Imitates a tap on the row whose key is given, dispatched as the preference screen would
        // dispatch it.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference(key));
        // A second flush commits the DialogFragment that the click added, so findFragmentByTag
        // finds it with its dialog built; both transparency keys use this one tag.
        fragment.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment.getFragmentManager()
                .findFragmentByTag("backgroundTransparencyDialog")).getDialog();
        SeekBar seekBar = seekBar(dialog.getWindow().getDecorView());
        // Progress before the move is returned so a caller can check what a reopened dialog shows.
        int shown = seekBar.getProgress();
        seekBar.setProgress(progress);
        dialog.getButton(button).performClick();
        // Runs work the button click posted to the main looper, so the saved value can be read
        // once this returns.
        ShadowLooper.idleMainLooper();
        return shown;
    }

    @Test
    public void headersAndAddWidgetFooterConfirmTheWidget() {
        WidgetConfigurationActivity activity = open(new Intent()
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7).putExtra("actionBarColor", 0xFF009688)).get();
        assertEquals(3, activity.getListAdapter().getCount());
        // The actionBarColor extra on the launch intent is copied into preferences while the
        // activity starts.
        assertEquals(0xFF009688, prefs.getInt("actionBarColor", 0));
        Button button = (Button) footer(activity).getChildAt(0);
        assertEquals("Add widget", button.getText().toString());
        // The footer button returns RESULT_OK carrying the launch id, 7, as EXTRA_APPWIDGET_ID,
        // and then finishes the activity.
        button.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyHeaderFragmentsOpenFooterNeedsAValidIdAndUpOrBackClose() {
        WidgetConfigurationActivity activity = open(new Intent()).get();
        // With no widget id on the intent, no footer button is added.
        assertEquals(0, footer(activity).getChildCount());
        // isValidFragment accepts the app's own prefs page and rejects a class from another
        // package.
        assertTrue(activity.isValidFragment("com.eltavo.agenda.free.prefs.MonthWidgetWithTextPrefs"));
        assertFalse(activity.isValidFragment("com.android.calendar.GeneralPreferences"));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        activity = open(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID)).get();
        // INVALID_APPWIDGET_ID is treated like no id at all: still no footer.
        assertEquals(0, footer(activity).getChildCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesSaveTransparencyAndListsUnderTheWidgetKeysAndRedrawWhenLeft() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Both widgets exist before any page opens, so the redraw on leaving a page can be seen in
        // them.
        int agenda = shadowOf(manager).createWidget(EventAppWidgetProvider.class, R.layout.widget_agenda);
        int month = shadowOf(manager).createWidget(MonthCalendarWidget.class, R.layout.widget_month);
        ActivityController<WidgetConfigurationActivity> page = open(new Intent().putExtra(
                PreferenceActivity.EXTRA_SHOW_FRAGMENT, "com.eltavo.agenda.free.prefs.AppearancePreferencesFragment"));
        transparency(page, "backgroundWidgetTransparency", 30, AlertDialog.BUTTON_POSITIVE);
        // The stored value is 100 minus the seek-bar progress: moving to 30 saves 70.
        assertEquals(70, prefs.getInt("backgroundWidgetTransparency", -1));
        // The reopened dialog shows 100 − 70 = 30, and the negative button discards the move to 0,
        // so 70 stays.
        assertEquals(30, transparency(page, "backgroundWidgetTransparency", 0, AlertDialog.BUTTON_NEGATIVE));
        assertEquals(70, prefs.getInt("backgroundWidgetTransparency", -1));
        // Pausing the page is what redraws the widgets.
        page.pause();
        View widget = shadowOf(manager).getViewFor(agenda);
        // An opacity of 70% gives 0.70 × 255 = 178.5, which becomes 179 in the agenda background's
        // alpha.
        assertEquals(179, Color.alpha(((ColorDrawable) widget.findViewById(R.id.agenda_wrapper).getBackground()).getColor()));

        page = open(new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                "com.eltavo.agenda.free.prefs.EventDetailsPreferencesFragment"));
        // The month key lives on the event details page; moving to 60 saves 100 − 60 = 40.
        transparency(page, "backgroundTransparencyMonth", 60, AlertDialog.BUTTON_POSITIVE);
        assertEquals(40, prefs.getInt("backgroundTransparencyMonth", -1));
        PreferenceFragment fragment = (PreferenceFragment) page.get().getFragmentManager().getFragments().get(0);
        ((ListPreference) fragment.findPreference("alternateColoursMonth")).setValue("1");
        page.pause();
        widget = shadowOf(manager).getViewFor(month);
        assertEquals(Color.BLACK, ((TextView) widget.findViewById(R.id.month_label)).getCurrentTextColor());
        // An opacity of 40% gives 0.40 × 255 = 102 in the month background's alpha.
        assertEquals(102, Color.alpha(((ColorDrawable) widget.findViewById(R.id.wrapperMonth).getBackground()).getColor()));
    }
}

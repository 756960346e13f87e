/*
 * Builds the calendar's general settings screen from an XML resource, stores it in the named file
 * "com.android.calendar_preferences", and keeps summaries, enabled states and side effects in step
 * with the user's changes. onCreate inflates the screen, copies each preference into a field,
 * fills in summaries, works out the home time zone and moves an older alerts setting to the
 * current switches. onStart attaches this fragment as the listener for the shared file and for
 * each preference, and onStop detaches both. Value changes go through onPreferenceChange, which
 * updates summaries, the app time zone, widgets or a second copy in the default shared
 * preferences, and through onSharedPreferenceChanged, which handles the alerts switch and asks for
 * a backup. Clicks on action entries such as clearing search history, choosing calendars or
 * picking colors are handled in onPreferenceTreeClick, and the time zone dialog reports back
 * through onTimeZoneSet.
 */
package com.android.calendar;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.provider.CalendarContract;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.android.calendar.alerts.AlertReceiver;
import com.android.calendar.event.EventViewUtils;
import com.android.colorpicker.ColorPickerDialog;
import com.android.timezonepicker.TimeZoneInfo;
import com.android.timezonepicker.TimeZonePickerDialog;
import com.android.timezonepicker.TimeZonePickerDialog.OnTimeZoneSetListener;
import com.android.timezonepicker.TimeZonePickerUtils;

/**
 * Manages user preferences for the Calendar activity.
 */
public class GeneralPreferences extends PreferenceFragment implements
        OnSharedPreferenceChangeListener, OnPreferenceChangeListener,
        OnTimeZoneSetListener {

    /**
     * Keys used both to find preferences on the inflated screen and to read or write stored
     * values, so each must match the key used in the XML and by other readers of the file.
     */
    public static final String KEY_HIDE_DECLINED = "preferences_hide_declined";
    public static final String KEY_DEFAULT_CELL_HEIGHT = "preferences_default_cell_height";
    public static final String KEY_VERSION = "preferences_version";
    public static final String KEY_CLEAR_SEARCH_HISTORY = "preferences_clear_search_history";
    public static final String KEY_CALENDARS_TO_DISPLAY = "preferences_launch_calendars_to_display";

    public static final String KEY_ALERTS_CATEGORY = "preferences_alerts_category";
    public static final String KEY_ALERTS = "preferences_alerts";
    public static final String KEY_ALERTS_RINGTONE = "preferences_alerts_ringtone";
    public static final String KEY_ALERTS_VIBRATE = "preferences_alerts_vibrate";
    public static final String KEY_ALERTS_POPUP = "preferences_alerts_popup";

    public static final String KEY_DAYS_IN_WEEK_VIEW = "preferences_days_in_week_view";
    public static final String KEY_BUSY_BODY = "preferences_busy_body";
    public static final String KEY_DAYS_PER_WEEK = "preferences_days_per_week";
    public static final String KEY_SKIP_SETUP = "preferences_skip_setup";
    public static final String KEY_DEFAULT_REMINDER = "preferences_default_reminder";

    public static final String KEY_SHOW_CONTROLS = "preferences_show_controls";
    public static final String KEY_WEEK_START_DAY = "preferences_week_start_day";
    public static final String KEY_TEMPERATURE_UNIT = "preferences_temperature_unit";
    /**
     * Week start values are strings because ListPreference stores strings; the day values follow
     * java.util.Calendar numbering (SUNDAY 1, MONDAY 2, SATURDAY 7), and "-1" is a separate value
     * outside that range.
     */
    public static final String WEEK_START_DEFAULT = "-1";
    public static final String WEEK_START_SATURDAY = "7";
    public static final String WEEK_START_SUNDAY = "1";
    public static final String WEEK_START_MONDAY = "2";

    public static final String KEY_START_VIEW = "preferred_startView";
    public static final int DEFAULT_START_VIEW = 4;
    public static final String KEY_PRIMARY_COLOR = "preferences_primary_color";
    public static final String KEY_SECONDARY_COLOR = "preferences_secondary_color";
    public static final String KEY_DARK_THEME = "preferences_theme_dark_2";

    public static final String KEY_DETAILED_VIEW = "preferred_detailedView";
    public static final int DEFAULT_DETAILED_VIEW = 4;
    public static final String KEY_SHOW_WEEK_NUM = "preferences_show_week_num";
    public static final boolean DEFAULT_SHOW_WEEK_NUM = false;
    /**
     * A content URI for the system notification sound setting, used as a ringtone value rather
     * than a fixed sound file.
     */
    public static final String DEFAULT_RINGTONE = "content://settings/system/notification_sound";
    public static final String KEY_DEFAULT_SNOOZE_DELAY = "preferences_default_snooze_delay";
    public static final String KEY_DEFAULT_CALENDAR = "preference_defaultCalendar";
    public static final String KEY_QUICK_FAB = "preferences_quick_fab";
    public static final String KEY_TRANSLUCENT_STATUS = "preferences_translucent_status";
    public static final String KEY_TRANSLUCENT_NAVIGATION = "preferences_translucent_navigation";
    public static final String KEY_USE_CUSTOM_SNOOZE_DELAY = "preferences_custom_snooze_delay";

    public static final int SNOOZE_DELAY_DEFAULT_TIME = 5;
    public static final int REMINDER_DEFAULT_TIME = 10;

    public static final boolean DEFAULT_TRANSLUCENT_STATUS = false;
    public static final boolean DEFAULT_TRANSLUCENT_NAVIGATION = false;

    /**
     * The same sentinel in int and String form, so it can be compared against parsed numbers and
     * against raw stored list values.
     */
    public static final int NO_REMINDER = -1;
    public static final String NO_REMINDER_STRING = "-1";

    /**
     * The activity's default shared preferences, which is a different file from the named one the
     * screen persists into; the color pickers read their current selection from here.
     */
    SharedPreferences sharedPrefs;

    //Miscellaneous Prefs
    CheckBoxPreference hideDeclinedPreference;
    SwitchPreference busyBodyPreference;
    CheckBoxPreference quickFabPreference;
    ListPreference daysInWeekViewPreference;
    ListPreference weekStartPreference;
    ListPreference temperatureUnitPreference;
    ListPreference defaultReminderPreference;
    ListPreference darkThemePreference;
    ListPreference snoozeDelayPreference;

    //Local Timezone preferences
    Preference homeTzPreference;
    CheckBoxPreference homeTzEnabledPreference;

    //Color Picker Preferences
    Preference primaryColorPreference;
    Preference secondaryColorPreference;

    //Notification Prefs
    SwitchPreference alertsEnabled;
    CheckBoxPreference vibratePreference;
    RingtonePreference ringtonePreference;
    CheckBoxPreference popupPreference;

    /**
     * The zone that turning the home time zone checkbox on applies; set in onCreate and replaced
     * whenever the picker returns a zone.
     */
    private String mHomeTimeZone;
    /**
     * Created lazily in onCreate or onTimeZoneSet, whichever runs first, and reused afterwards.
     */
    TimeZonePickerUtils mTzPickerUtils;

    /**
     * Filled in onCreate with the same 19 hues in the same order as colorChoicesAlt and
     * colorChoicesDark, so an index in one array matches the others; the picker dialogs are handed
     * colorChoices.
     */
    int[] colorChoices;
    int[] colorChoicesAlt;
    private int[] colorChoicesDark;

    /**
     * Opens the private named file the settings screen writes into, so any caller reads the same
     * values the user edits here.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("com.android.calendar_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Copies the XML defaults into the named file; with readAgain false, PreferenceManager records
     * the first run and later calls do nothing, so user edits are never overwritten.
     */
    public static void setDefaultValues(Context context) {
        PreferenceManager.setDefaultValues(context, "com.android.calendar_preferences",
                Context.MODE_PRIVATE, R.xml.general_preferences, false);
    }

    /**
     * Order matters here: the file name is set before inflation, fields are looked up before
     * labels and summaries are filled, and migration runs before updateAlertDependents so the
     * enabled states reflect the migrated switch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Activity activity = getActivity();

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        PreferenceManager prefMgr = getPreferenceManager();
        SharedPreferences prefs = getSharedPreferences(activity);
        // Must come before addPreferencesFromResource, otherwise the inflated preferences would
        // bind to the default file instead of the named one.
        prefMgr.setSharedPreferencesName("com.android.calendar_preferences");
        addPreferencesFromResource(R.xml.general_preferences);

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        alertsEnabled = (SwitchPreference) preferenceScreen.findPreference(KEY_ALERTS);
        vibratePreference = (CheckBoxPreference) preferenceScreen.findPreference(KEY_ALERTS_VIBRATE);

        // Remove vibrate option if device does not have a vibrator
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // When the device has no vibrator the checkbox is detached from the screen, but
        // vibratePreference still refers to it, so later calls that set listeners or its checked
        // state keep working on the hidden object.
        if (vibrator == null || !vibrator.hasVibrator()) {
            PreferenceCategory alertCategory =
                    (PreferenceCategory) preferenceScreen.findPreference(KEY_ALERTS_CATEGORY);
            alertCategory.removePreference(vibratePreference);
        }

        quickFabPreference = (CheckBoxPreference) preferenceScreen.findPreference(KEY_QUICK_FAB);

        final Resources res = getResources();
        // Each array is built in the fragment's onCreate from color resources; reordering one
        // array without the others breaks the index match between them.
        colorChoices = new int[] {
                res.getColor(R.color.material_amber),
                res.getColor(R.color.material_orange),
                res.getColor(R.color.material_brown),
                res.getColor(R.color.material_grey),
                res.getColor(R.color.material_blue_grey),
                res.getColor(R.color.material_red),
                res.getColor(R.color.material_pink),
                res.getColor(R.color.material_purple),
                res.getColor(R.color.material_deep_purple),
                res.getColor(R.color.material_indigo),
                res.getColor(R.color.material_blue),
                res.getColor(R.color.material_light_blue),
                res.getColor(R.color.material_cyan),
                res.getColor(R.color.material_teal),
                res.getColor(R.color.material_green),
                res.getColor(R.color.material_light_green),
                res.getColor(R.color.material_lime),
                res.getColor(R.color.bright_red),
                res.getColor(R.color.bright_blue)
        };

        colorChoicesAlt = new int[] {
                res.getColor(R.color.material_amber_alt),
                res.getColor(R.color.material_orange_alt),
                res.getColor(R.color.material_brown_alt),
                res.getColor(R.color.material_grey_alt),
                res.getColor(R.color.material_blue_grey_alt),
                res.getColor(R.color.material_red_alt),
                res.getColor(R.color.material_pink_alt),
                res.getColor(R.color.material_purple_alt),
                res.getColor(R.color.material_deep_purple_alt),
                res.getColor(R.color.material_indigo_alt),
                res.getColor(R.color.material_blue_alt),
                res.getColor(R.color.material_light_blue_alt),
                res.getColor(R.color.material_cyan_alt),
                res.getColor(R.color.material_teal_alt),
                res.getColor(R.color.material_green_alt),
                res.getColor(R.color.material_light_green_alt),
                res.getColor(R.color.material_lime_alt),
                res.getColor(R.color.bright_red_alt),
                res.getColor(R.color.bright_blue_alt)
        };

        //Dark theme colors
        colorChoicesDark = new int[] {
                res.getColor(R.color.material_amber_dark),
                res.getColor(R.color.material_orange_dark),
                res.getColor(R.color.material_brown_dark),
                res.getColor(R.color.material_grey_dark),
                res.getColor(R.color.material_blue_grey_dark),
                res.getColor(R.color.material_red_dark),
                res.getColor(R.color.material_pink_dark),
                res.getColor(R.color.material_purple_dark),
                res.getColor(R.color.material_deep_purple_dark),
                res.getColor(R.color.material_indigo_dark),
                res.getColor(R.color.material_blue_dark),
                res.getColor(R.color.material_light_blue_dark),
                res.getColor(R.color.material_cyan_dark),
                res.getColor(R.color.material_teal_dark),
                res.getColor(R.color.material_green_dark),
                res.getColor(R.color.material_light_green_dark),
                res.getColor(R.color.material_lime_dark),
                res.getColor(R.color.bright_red_dark),
                res.getColor(R.color.bright_blue_dark)
        };

        ringtonePreference = (RingtonePreference) preferenceScreen
                .findPreference(KEY_ALERTS_RINGTONE);
        // The stored ringtone is pushed into the screen's editor so the RingtonePreference shows
        // the same value; a title that can't be resolved leaves an empty summary instead of null.
        String ringtoneUri = Utils.getRingTonePreference(activity);
        SharedPreferences.Editor editor = preferenceScreen.getEditor();
        editor.putString(KEY_ALERTS_RINGTONE, ringtoneUri);
        editor.apply();
        String ringtoneTitle = getRingtoneTitleFromUri(activity, ringtoneUri);
        ringtonePreference.setSummary(ringtoneTitle != null ? ringtoneTitle : "");

        popupPreference = (CheckBoxPreference) preferenceScreen.findPreference(KEY_ALERTS_POPUP);

        homeTzEnabledPreference =
                (CheckBoxPreference) preferenceScreen.findPreference("preferences_home_tz_enabled");

        hideDeclinedPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(GeneralPreferences.KEY_HIDE_DECLINED);

        busyBodyPreference = (SwitchPreference) preferenceScreen.findPreference(KEY_BUSY_BODY);

        darkThemePreference = (ListPreference) preferenceScreen.findPreference(KEY_DARK_THEME);
        daysInWeekViewPreference = (ListPreference) preferenceScreen
                .findPreference(KEY_DAYS_IN_WEEK_VIEW);
        weekStartPreference = (ListPreference) preferenceScreen.findPreference(KEY_WEEK_START_DAY);
        temperatureUnitPreference = (ListPreference) preferenceScreen
                .findPreference(KEY_TEMPERATURE_UNIT);
        defaultReminderPreference = (ListPreference) preferenceScreen
                .findPreference(KEY_DEFAULT_REMINDER);

        homeTzPreference = preferenceScreen.findPreference("preferences_home_tz");

        primaryColorPreference = preferenceScreen.findPreference(KEY_PRIMARY_COLOR);
        secondaryColorPreference = preferenceScreen.findPreference(KEY_SECONDARY_COLOR);
        snoozeDelayPreference = (ListPreference) preferenceScreen
                .findPreference(KEY_DEFAULT_SNOOZE_DELAY);

        // Label the snooze delay choices.
        updateReminderLabels();

        // Show the current values as summaries.
        darkThemePreference.setSummary(darkThemePreference.getEntry());
        // getEntry maps each stored value to its display label; a value not among the entry values
        // yields null, which leaves the summary blank.
        daysInWeekViewPreference.setSummary(daysInWeekViewPreference.getEntry());
        weekStartPreference.setSummary(weekStartPreference.getEntry());
        temperatureUnitPreference.setSummary(temperatureUnitPreference.getEntry());
        defaultReminderPreference.setSummary(defaultReminderPreference.getEntry());
        snoozeDelayPreference.setSummary(snoozeDelayPreference.getEntry());

        // Starts from the zone the app currently uses; when the home checkbox is off it takes the
        // saved home zone instead, defaulting to the device zone, so switching the checkbox on
        // later applies that saved zone.
        mHomeTimeZone = Utils.getTimeZone(activity, null);
        SharedPreferences prefs1 =
                CalendarUtils.getSharedPreferences(activity, "com.android.calendar_preferences");
        if (!prefs1.getBoolean("preferences_home_tz_enabled", false)) {
            mHomeTimeZone = prefs1.getString("preferences_home_tz", Time.getCurrentTimezone());
        }
        homeTzPreference.setOnPreferenceClickListener(new TimeZoneClickListener(this));

        if (mTzPickerUtils == null) {
            mTzPickerUtils = new TimeZonePickerUtils(getActivity());
        }
        // The GMT display name is computed for the current instant so the shown offset matches
        // today's daylight-saving state; if no name is produced the raw zone id is shown.
        CharSequence timezone = mTzPickerUtils.getGmtDisplayName(getActivity(), mHomeTimeZone,
                System.currentTimeMillis(), false);
        homeTzPreference.setSummary(timezone != null ? timezone : mHomeTimeZone);

        // A picker already registered under this tag, such as one restored after the activity is
        // recreated, gets this fragment as its listener again so its choice still reaches
        // onTimeZoneSet.
        TimeZonePickerDialog tzd = (TimeZonePickerDialog) activity.getFragmentManager()
                .findFragmentByTag("TimeZonePicker");
        if (tzd != null) {
            tzd.setOnTimeZoneSetListener(this);
        }

        setupPromoCode();

        // Migrate preference, but only once
        migrateAlertsType(prefs);
        // Runs after migration because migration may change the alerts switch that decides which
        // dependents are enabled.
        updateAlertDependents();

    }

    /**
     * Both "promo_code" and "pro_category" must exist in the XML, since they are dereferenced
     * without null checks; for pro users the whole category leaves the screen while the listener
     * is still attached to the detached preference.
     */
    private void setupPromoCode() {
        EditTextPreference promoCode =
            (EditTextPreference) findPreference("promo_code");

        if (Utils.getPro(getActivity())) {
            // remove promo code preference
            PreferenceCategory proCategory =
                    (PreferenceCategory) findPreference("pro_category");
            proCategory.removePreference(promoCode);
            getPreferenceScreen().removePreference(proCategory);
        }
        promoCode.setOnPreferenceChangeListener(
                new PromoCodeChangeListener(this));
    }

    /**
     * Does nothing when the fragment is detached; any picker already shown under the same tag is
     * dismissed first, so at most one picker is open, seeded with the current time and the app's
     * current zone.
     */
    final void showTimeZonePicker() {
        Activity activity = getActivity();
        if (activity != null) {
            Bundle b = new Bundle();
            b.putLong("bundle_event_start_time", System.currentTimeMillis());
            b.putString("bundle_event_time_zone", Utils.getTimeZone(activity, null));

            FragmentManager fm = getActivity().getFragmentManager();
            TimeZonePickerDialog tzpd =
                (TimeZonePickerDialog) fm.findFragmentByTag("TimeZonePicker");
            if (tzpd != null) {
                tzpd.dismiss();
            }
            tzpd = new TimeZonePickerDialog();
            tzpd.setArguments(b);
            tzpd.setOnTimeZoneSetListener(this);
            tzpd.show(fm, "TimeZonePicker");
        }
    }

    /**
     * Paired with onStop: both listener kinds are attached only while the fragment is started, so
     * no change handling runs before onStart or after onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        getPreferenceScreen().getSharedPreferences()
                                    .registerOnSharedPreferenceChangeListener(this);
        setChangeListeners(this);
    }

    // Sets the change listeners for this preference screen to listener
    private void setChangeListeners(OnPreferenceChangeListener listener) {

        // The same listener, or null, is set on every preference that onPreferenceChange handles,
        // which lets onStop detach them all with one call.
        homeTzEnabledPreference.setOnPreferenceChangeListener(listener);
        homeTzPreference.setOnPreferenceChangeListener(listener);
        weekStartPreference.setOnPreferenceChangeListener(listener);
        temperatureUnitPreference.setOnPreferenceChangeListener(listener);
        defaultReminderPreference.setOnPreferenceChangeListener(listener);
        snoozeDelayPreference.setOnPreferenceChangeListener(listener);
        ringtonePreference.setOnPreferenceChangeListener(listener);
        hideDeclinedPreference.setOnPreferenceChangeListener(listener);
        busyBodyPreference.setOnPreferenceChangeListener(listener);
        daysInWeekViewPreference.setOnPreferenceChangeListener(listener);
        vibratePreference.setOnPreferenceChangeListener(listener);
        quickFabPreference.setOnPreferenceChangeListener(listener);
        darkThemePreference.setOnPreferenceChangeListener(listener);

        //disable as necessary
        if (!Utils.getPro(getActivity())) {
            // Without pro the theme list is locked and its summary replaced by a notice,
            // overriding the summary set in onCreate.
            darkThemePreference.setEnabled(false);
            darkThemePreference.setSummary(R.string.button_pro_required);
        }

        // darkThemePreference must already hold a value here because getValue is dereferenced; the
        // value "1" disables both color pickers, matching the rule in onPreferenceChange.
        if (darkThemePreference.getValue().equals("1")) {
            primaryColorPreference.setEnabled(false);
            secondaryColorPreference.setEnabled(false);
        }
    }

    /**
     * Listeners are removed before super.onStop so no callback reaches a stopped fragment.
     */
    @Override
    public void onStop() {
        getPreferenceScreen().getSharedPreferences()
                                    .unregisterOnSharedPreferenceChangeListener(this);
        setChangeListeners(null);
        super.onStop();
    }

    /**
     * Fires for every key written to the screen's file while the fragment is started; only the
     * alerts switch gets extra handling, broadcasting ACTION_REMOVE_OLD_REMINDERS to AlertReceiver
     * when alerts turn on and ACTION_EVENT_REMINDER_APP when they turn off.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Activity activity = getActivity();
        if (key.equals(KEY_ALERTS)) {
            updateAlertDependents();
            if (activity != null) {
                Intent i = new Intent();
                i.setClass(activity, AlertReceiver.class);
                if (alertsEnabled.isChecked()) {
                    i.setAction(AlertReceiver.ACTION_REMOVE_OLD_REMINDERS);
                } else {
                    i.setAction(AlertReceiver.ACTION_EVENT_REMINDER_APP);
                }
                activity.sendBroadcast(i);
            }
        }

        // Register for the updated preferences to be backed up
        if (activity != null) {
            // Any change in the file marks the app's data as changed so the backup service
            // schedules a backup pass.
            BackupManager.dataChanged(activity.getPackageName());
        }
    }

    /**
     * Returning true lets the framework store newValue; the branches that return false have
     * already stored the value with setValue, so the framework skips its own write while the
     * summary still updates.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Activity activity = getActivity();
        // Turning the checkbox on applies the remembered home zone; turning it off hands the
        // choice back with "auto". For example, with a saved home zone "Europe/Paris", checking
        // the box sets the app zone to "Europe/Paris", and unchecking it sets "auto".
        if (preference == homeTzEnabledPreference) {
            if ((Boolean) newValue) {
                Utils.setTimeZone(activity, mHomeTimeZone);
            } else {
                Utils.setTimeZone(activity, "auto");
            }
        } else if (preference == hideDeclinedPreference) {
            hideDeclinedPreference.setChecked((Boolean)newValue);
            // Hiding declined events changes what widgets show, so a scheduled-update broadcast
            // with the calendar content URI asks them to refresh.
            Intent intent = new Intent(Utils.getWidgetScheduledUpdateAction(activity));
            intent.setDataAndType(CalendarContract.CONTENT_URI, "vnd.android.data/update");
            activity.sendBroadcast(intent);
        } else if (preference == busyBodyPreference) {
            busyBodyPreference.setChecked((Boolean)newValue);
        } else if (preference == darkThemePreference) {
            darkThemePreference.setValue((String)newValue);
            darkThemePreference.setSummary(darkThemePreference.getEntry());

            if (!darkThemePreference.getValue().equals("1")) {
                primaryColorPreference.setEnabled(true);
                secondaryColorPreference.setEnabled(true);
            } else {
                primaryColorPreference.setEnabled(false);
                secondaryColorPreference.setEnabled(false);
            }

            // The theme value is also copied into the default shared preferences under the same
            // key and committed synchronously, so readers of that file see the change at once.
            SharedPreferences.Editor editor = PreferenceManager.
                    getDefaultSharedPreferences(getActivity()).edit();
            Log.e("LOG", "putting: " + darkThemePreference.getValue());
            editor.putString("preferences_theme_dark_2", darkThemePreference.getValue());
            editor.commit();

            // setValue has already stored the choice, so the framework is told not to store it
            // again.
            return false;
        } else if (preference == weekStartPreference) {
            weekStartPreference.setValue((String)newValue);
            weekStartPreference.setSummary(weekStartPreference.getEntry());
        } else if (preference == temperatureUnitPreference) {
            temperatureUnitPreference.setValue((String) newValue);
            temperatureUnitPreference.setSummary(temperatureUnitPreference.getEntry());

            // Copied into the default shared preferences like the theme, but this branch still
            // returns true, so the framework stores the value in the named file as well.
            SharedPreferences.Editor editor = PreferenceManager.
                    getDefaultSharedPreferences(getActivity()).edit();
            Log.e("LOG", "putting: " + temperatureUnitPreference.getValue());
            editor.putString("preferences_temperature_unit",
                    temperatureUnitPreference.getValue());
            editor.commit();
        } else if (preference == daysInWeekViewPreference) {
            // These three lists store their value and refresh the summary themselves, then return
            // false so the framework does not repeat the write.
            daysInWeekViewPreference.setValue((String)newValue);
            daysInWeekViewPreference.setSummary(daysInWeekViewPreference.getEntry());
            return false;
        } else if (preference == defaultReminderPreference) {
            defaultReminderPreference.setValue((String)newValue);
            defaultReminderPreference.setSummary(defaultReminderPreference.getEntry());
            return false;
        } else if (preference == snoozeDelayPreference) {
            snoozeDelayPreference.setValue((String)newValue);
            snoozeDelayPreference.setSummary(snoozeDelayPreference.getEntry());
            return false;
        } else if (preference == ringtonePreference) {
            // This should trigger when the ringtone is set
            if (newValue instanceof String) {
                // Only String values are handled; the ringtone is stored through Utils and its
                // resolved title, or an empty string, becomes the summary.
                Utils.setRingTonePreference(activity, (String)newValue);
                String ringtoneTitle = getRingtoneTitleFromUri(activity, (String)newValue);
                ringtonePreference.setSummary(ringtoneTitle != null ? ringtoneTitle : "");
            }
        } else if (preference == vibratePreference) {
            vibratePreference.setChecked((Boolean)newValue);
        }

        // Every branch without its own return, including the checkbox ones that call setChecked
        // themselves, lets the framework store the new value.
        return true;
    }

    /**
     * Looks up the title of the ringtone at the given URI.
     *
     * @param context used to read the ringtone title
     * @param ringtoneUri is used to perform a lookup in the Ringtone Manager
     * @return the ringtone title, or null if the URI is empty or no ringtone is found.
     */
    public String getRingtoneTitleFromUri(Context context, String ringtoneUri) {
        if (TextUtils.isEmpty(ringtoneUri)) {
            return null;
        }

        // The lookup uses the fragment's activity, so it needs the fragment to be attached; the
        // context argument is used only to read the title.
        Ringtone ring = RingtoneManager.getRingtone(getActivity(), Uri.parse(ringtoneUri));

        return ring != null ? ring.getTitle(context) : null;
    }

    // Moves the old alerts type setting over to the alert switches
    private void migrateAlertsType(SharedPreferences prefs) {
        // The vibrate checkbox is reset from the Utils default on every call, before the early
        // return, so this step also runs after migration is finished.
        vibratePreference.setChecked(Utils.getDefaultVibrate(getActivity(), prefs));

        // Migration runs only while the old key exists and the new switch key doesn't; because the
        // old key is removed below, later calls return here.
        if (prefs.contains(KEY_ALERTS) ||
            !prefs.contains("preferences_alerts_type")) {
            return;
        }

        // Mapping of old values: "2" turns alerts off and disables popups, "1" turns alerts on
        // with popups off, "0" turns both on; any other value changes no switch but the old key is
        // still removed.
        String type = prefs.getString("preferences_alerts_type", "1");

        if (type.equals("2")) {
            alertsEnabled.setChecked(false);
            popupPreference.setChecked(false);
            popupPreference.setEnabled(false);
        } else if (type.equals("1")) {
            alertsEnabled.setChecked(true);
            popupPreference.setChecked(false);
            popupPreference.setEnabled(true);
        } else if (type.equals("0")) {
            alertsEnabled.setChecked(true);
            popupPreference.setChecked(true);
            popupPreference.setEnabled(true);
        }
        // Committed synchronously so the old key is gone before anything else reads the file;
        // setChecked above has already written the new switch values, and since this runs from
        // onCreate before onStart registers listeners, it triggers no alert broadcast.
        prefs.edit().remove("preferences_alerts_type").commit();
    }

    // Enables or disables dependent alert preferences
    private void updateAlertDependents() {
        // Vibrate, ringtone and popup follow the alerts switch; called from onCreate and whenever
        // the alerts key changes, so the states stay in line with the stored switch.
        if (alertsEnabled.isChecked()) {
            vibratePreference.setEnabled(true);
            ringtonePreference.setEnabled(true);
            popupPreference.setEnabled(true);
        } else {
            vibratePreference.setEnabled(false);
            ringtonePreference.setEnabled(false);
            popupPreference.setEnabled(false);
        }
    }

    // Builds readable labels for the snooze delay choices.
    private void updateReminderLabels() {
        // Each entry value is parsed as whole minutes and turned into a readable label, so "15"
        // becomes the label for 15 minutes; a non-numeric value would throw NumberFormatException.
        // This must run before the snooze summary is set in onCreate so the summary shows the
        // generated label.
        CharSequence[] entryValues = snoozeDelayPreference.getEntryValues();
        int len = entryValues.length;
        CharSequence[] entries = new CharSequence[len];
        for (int i = 0; i < len; i++) {
            int minutes = Integer.parseInt(entryValues[i].toString());
            entries[i] = EventViewUtils.constructReminderLabel(getActivity(), minutes, false);
        }
        snoozeDelayPreference.setEntries(entries);
    }

    /**
     * Returning true marks the click as handled; keys not listed fall through to the default
     * handling, which opens nested screens.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        // Handle the clear search history preference
        String pref_key = preference.getKey();
        if (KEY_CLEAR_SEARCH_HISTORY.equals(pref_key)) {
            // Removes the stored search suggestions for the app's search authority and confirms
            // with a short toast.
            SearchRecentSuggestions suggestions =
                new SearchRecentSuggestions(getActivity(),
                    Utils.getSearchAuthority(getActivity()), 1);
            suggestions.clearHistory();

            Toast.makeText(getActivity().getApplicationContext(), R.string.search_history_cleared,
                    Toast.LENGTH_SHORT).show();

            return true;
        } else if (KEY_CALENDARS_TO_DISPLAY.equals(pref_key)) {
            // Asks the shared CalendarController to open the visible-calendars chooser; the null
            // and zero arguments carry no event or time.
            CalendarController.getInstance(getActivity())
                    .sendEvent(this, CalendarController.LAUNCH_SELECT_VISIBLE_CALENDARS,
                            null, null, 0L, 0);
            return true;
        } else if (KEY_PRIMARY_COLOR.equals(pref_key)) {
            // The picker is given colorChoices, preselects the color saved under "primaryColor" in
            // the default preferences or deep purple, and uses four columns; the activity must be
            // a FragmentActivity for the cast to succeed.
            ColorPickerDialog
                    cdp = ColorPickerDialog.newInstance(R.string.select_primary_color,
                    colorChoices,
                    sharedPrefs.getInt("primaryColor", getResources().getColor(R.color
                            .material_deep_purple)),
                    4, ColorPickerDialog.SIZE_SMALL);
            cdp.show(((FragmentActivity) getActivity()).getSupportFragmentManager(),
                    "primaryDialog");
            // The listener is set right after show; show only commits a fragment transaction, so
            // the listener is in place before the user can pick.
            cdp.setOnColorSelectedListener(new PrimaryColorSelectedListener(this));
            return true;
        } else if (KEY_SECONDARY_COLOR.equals(pref_key)) {
            // Same picker as the primary color, preselecting "secondaryColor" from the default
            // preferences or the dark cyan color.
            ColorPickerDialog
                    cdp = ColorPickerDialog.newInstance(R.string.select_secondary_color,
                    colorChoices,
                    sharedPrefs.getInt("secondaryColor", getResources().getColor(R.color
                            .material_cyan_dark)),
                    4, ColorPickerDialog.SIZE_SMALL);
            cdp.show(((FragmentActivity) getActivity()).getSupportFragmentManager(),
                    "secondaryDialog");
            cdp.setOnColorSelectedListener(new SecondaryColorSelectedListener(this));
            return true;
        } else if (KEY_BUSY_BODY.equals(pref_key)) {
            // The switch has already toggled by the time this click arrives, so isChecked gives
            // the new state, which is copied into the default preferences.
            SharedPreferences.Editor editor = PreferenceManager.
                    getDefaultSharedPreferences(getActivity()).edit();
            editor.putBoolean("preferences_busy_body", busyBodyPreference.isChecked());
            editor.commit();
            return true;
        } else if (KEY_DARK_THEME.equals(pref_key)) {
            // The list dialog is opened by the ListPreference itself; returning true just stops
            // further click handling.
            return true;
        } else if (KEY_QUICK_FAB.equals(pref_key)) {
            SharedPreferences.Editor editor = PreferenceManager.
                    getDefaultSharedPreferences(getActivity()).edit();
            // The quick-action checkbox state is mirrored into the default preferences the same
            // way as the busy-body switch.
            editor.putBoolean("preferences_quick_fab", quickFabPreference.isChecked());
            editor.commit();
            return true;
        } else {
            return super.onPreferenceTreeClick(screen, preference);
        }
    }


    //
    // TimeZonePickerDialog.OnTimeZoneSetListener
    //
    @Override
    public void onTimeZoneSet(TimeZoneInfo tzi) {
        // Updates the summary, remembers the zone for the home checkbox, and applies it to the app
        // right away, whether or not the home checkbox is on.
        if (mTzPickerUtils == null) {
            mTzPickerUtils = new TimeZonePickerUtils(getActivity());
        }
        CharSequence timezoneName = mTzPickerUtils.getGmtDisplayName(getActivity(),
                tzi.mTzId, System.currentTimeMillis(), false);
        homeTzPreference.setSummary(timezoneName);
        // The picked zone is the one that switching the home zone on again applies.
        mHomeTimeZone = tzi.mTzId;
        Utils.setTimeZone(getActivity(), tzi.mTzId);
    }
}

/*
 * Shows and edits one event instance. newInstance packs the id, instance times, response, colour
 * and title into arguments. onCreateView reads them, wires the buttons and scroll listener, then
 * calls loadEvent, which fills the screen synchronously from the Events, Attendees and Reminders
 * tables. The radio group and reminder spinners only change fields (userResponse, pendingResponse,
 * userModified) until saveChanges writes them back. onDeleteStarted's flag stops any later save.
 * Everything posted on handler is dropped in onDestroyView, and a deferred update is replayed in
 * onResume.
 */
package com.android.calendar;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.calendar.widget.DirectionScrollListener;
import com.android.calendar.widget.FloatingActionButton;

import java.util.ArrayList;

/**
 * The details of one event instance: title, time, place with its weather, calendar, description,
 * the own response and the reminders, which are saved to the provider when the screen is closed
 * or saved.
 */
public class EventInfoFragment extends Fragment
        implements DeleteEventHelper.DeleteNotifyListener, RadioGroup.OnCheckedChangeListener {
    /** Days ahead that the day forecast covers. */
    private static final int FORECAST_DAYS = 16;
    /**
     * Read by index in loadEvent: 0 title, 1 location, 2 description, 3 start, 4 end, 5 all-day, 6
     * rule, 7 display colour, 8 calendar name, 9 access level, 10 owner account. Reorder both
     * together.
     */
    private static final String[] EVENT_PROJECTION = {Events.TITLE, Events.EVENT_LOCATION,
            Events.DESCRIPTION, Events.DTSTART, Events.DTEND, Events.ALL_DAY, Events.RRULE,
            Events.DISPLAY_COLOR, Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_ACCESS_LEVEL,
            Calendars.OWNER_ACCOUNT};

    Context context;
    long eventId;
    long startMillis;
    long endMillis;
    boolean embedded;
    boolean dialogMode;
    /**
     * True when the calendar's access level is contributor or higher. It decides whether edit,
     * delete and the action button are shown.
     */
    boolean canModify;
    boolean paused;
    /**
     * onResume clears this and posts deleteCallback once when it was set.
     */
    boolean updatePending;
    /**
     * Set when reminders were changed. saveChanges rewrites the reminders only then (or when
     * forced) and clears it.
     */
    boolean userModified;
    boolean animationFinished;
    boolean deleteDialogVisible;
    boolean scrollPending;
    /**
     * originalResponse is the stored answer. userResponse is the one picked here, 0 while nothing
     * was picked. pendingResponse waits for the repeating-event dialog.
     */
    int originalResponse;
    int userResponse;
    int pendingResponse;
    /**
     * Passed to the response dialog; -1 until set. saveChanges treats 0 as "this instance only"
     * and writes an exception for it.
     */
    int whichEvents = -1;
    int headerHeight;
    int headerWidth;
    long loadingStartTime;
    DeleteEventHelper deleteHelper;
    EditResponseHelper editResponseHelper;
    final Handler handler = new Handler();
    /**
     * Runs UpdateEventRunnable. It is also what onResume posts for a deferred update.
     */
    final Runnable deleteCallback = new UpdateEventRunnable(this);
    /**
     * Posted on loadingView with a 600 ms delay in onCreateView.
     */
    final Runnable showLoadingRunnable = new ShowOverlayRunnable(this);
    ObjectAnimator fadeAnimator;
    View rootView;
    View loadingView;
    ScrollView scrollView;
    RadioGroup responseGroup;
    FloatingActionButton headerScroller;

    /**
     * True when the event row has a recurrence rule. A response change then goes through the
     * dialog first.
     */
    private boolean repeating;
    /**
     * Set by onDeleteStarted; saveChanges writes nothing once it is true.
     */
    private boolean deleted;
    /**
     * Attendees row id of the calendar owner, or -1 when the owner is not an attendee. The
     * response controls are shown and saved only when it is set.
     */
    private long ownAttendeeId = -1;
    private LinearLayout reminderItems;
    /**
     * Parallel lists. reminderValues[i] is the minutes value for reminderLabels[i], which is the
     * spinner adapters' item list. reminderMethods[i] is the method of the i-th row in
     * reminderItems.
     */
    private final ArrayList<Integer> reminderValues = new ArrayList<Integer>();
    private final ArrayList<String> reminderLabels = new ArrayList<String>();
    private final ArrayList<Integer> reminderMethods = new ArrayList<Integer>();

    /**
     * The keys must match those read in onCreateView. A startMillis of 0 makes loadEvent use the
     * event row's own times, and a colour of 0 the row colour.
     */
    public static EventInfoFragment newInstance(long eventId, long startMillis, long endMillis,
            int response, int color, String title) {
        Bundle args = new Bundle();
        args.putLong("eventId", eventId);
        args.putLong("startMillis", startMillis);
        args.putLong("endMillis", endMillis);
        args.putInt("response", response);
        args.putInt("color", color);
        args.putString("title", title);
        EventInfoFragment fragment = new EventInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for provider and resource access from onCreateView on.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        Bundle args = getArguments();
        eventId = args.getLong("eventId");
        startMillis = args.getLong("startMillis");
        endMillis = args.getLong("endMillis");
        // Only a starting value; loadEvent replaces it with the stored status when the owner's
        // attendee row is found.
        originalResponse = args.getInt("response");
        rootView = inflater.inflate(R.layout.event_info_fragment, container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.event_info_scroll_view);
        loadingView = rootView.findViewById(R.id.event_info_loading_msg);
        responseGroup = (RadioGroup) rootView.findViewById(R.id.response_value);
        reminderItems = (LinearLayout) rootView.findViewById(R.id.reminder_items);
        headerScroller = (FloatingActionButton) rootView.findViewById(R.id.layout_button);
        headerScroller.setOnClickListener(new ActionClickListener(this));

        // Fades the details from transparent to opaque in 300 ms. loadEvent starts it once the
        // content is filled in.
        fadeAnimator = ObjectAnimator.ofFloat(scrollView, "alpha", 0f, 1f).setDuration(300);
        fadeAnimator.addListener(new LayerTypeAnimatorListener(this));
        loadingView.postDelayed(showLoadingRunnable, 600);

        Activity activity = getActivity();
        // The listener gets the host as an EventInfoActivity, or null in any other host.
        final DirectionScrollListener scrollListener = new DirectionScrollListener(context,
                headerScroller, activity instanceof EventInfoActivity ? (EventInfoActivity) activity : null);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                scrollListener.yChanged(y);
            }
        });
        rootView.findViewById(R.id.reminder_add).setOnClickListener(new MarkChangedClickListener(this));
        rootView.findViewById(R.id.reminder_save).setOnClickListener(new ToggleClickListener(this));
        rootView.findViewById(R.id.edit).setOnClickListener(new ConditionalCloseClickListener(this));
        rootView.findViewById(R.id.delete).setOnClickListener(new DeleteClickListener(this));
        rootView.findViewById(R.id.done).setOnClickListener(new CloseClickListener(this));
        editResponseHelper = new EditResponseHelper(activity);
        editResponseHelper.setDismissListener(new ResponseDismissListener(this));

        // The header is sized once the screen is laid out, then the action button placed on it.
        View headerSpace = rootView.findViewById(R.id.header_space);
        rootView.post(new LayoutUpdateRunnable(this, (RelativeLayout.LayoutParams)
                headerSpace.getLayoutParams(), (ImageView) rootView.findViewById(R.id.title_background),
                headerSpace));
        // Both runnables are posted on rootView, so this one runs after the header-sizing runnable
        // above.
        rootView.post(new ScrollPositionRunnable(this, context));
        // Runs synchronously on the UI thread before the view is returned. The colour and title
        // arguments are only fallbacks for the row's values.
        loadEvent(args.getInt("color"), args.getString("title"));
        return rootView;
    }

    private void loadEvent(int color, String title) {
        ContentResolver resolver = context.getContentResolver();
        // Queries the single row by id; a null cursor or an empty one means the event is missing.
        Cursor c = resolver.query(ContentUris.withAppendedId(Events.CONTENT_URI, eventId),
                EVENT_PROJECTION, null, null, null);
        if (c == null || !c.moveToFirst()) {
            // The event is gone (deleted elsewhere): nothing to show.
            if (c != null) c.close();
            // The host activity is finished only when neither embedded nor dialogMode is set.
            if (!embedded && !dialogMode) getActivity().finish();
            return;
        }
        String location;
        boolean allDay;
        String ownerAccount;
        try {
            // The stored title wins; the argument is kept only when the row's title is empty.
            if (!TextUtils.isEmpty(c.getString(0))) title = c.getString(0);
            location = c.getString(1);
            setText(R.id.description, c.getString(2));
            // A zero start from the arguments means no instance was given, so DTSTART and DTEND
            // are used instead. A null end gives a zero-length range.
            if (startMillis == 0) {
                startMillis = c.getLong(3);
                endMillis = c.isNull(4) ? startMillis : c.getLong(4);
            }
            allDay = c.getInt(5) != 0;
            repeating = !TextUtils.isEmpty(c.getString(6));
            int calendarColor = c.getInt(7);
            // An argument colour of 0 falls back to column 7. The colour chip always shows column
            // 7.
            if (color == 0) color = calendarColor;
            ((ColorChipView) rootView.findViewById(R.id.calendar_color)).setColor(calendarColor);
            setText(R.id.calendar_name, c.getString(8));
            canModify = c.getInt(9) >= Calendars.CAL_ACCESS_CONTRIBUTOR;
            ownerAccount = c.getString(10);
        } finally {
            // Closed in finally so a failing read still releases the cursor.
            c.close();
        }
        setText(R.id.title, TextUtils.isEmpty(title) ? getString(R.string.no_title_label) : title);
        // All-day events are kept at UTC midnight, so they are formatted in UTC without times.
        // Timed events show their times.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
                | (allDay ? DateUtils.FORMAT_UTC : DateUtils.FORMAT_SHOW_TIME);
        setText(R.id.when, Utils.formatDateRange(context, startMillis, endMillis, flags));
        setText(R.id.where, location);
        if (TextUtils.isEmpty(location)) {
            setViewVisibility(rootView, R.id.event_action_row, View.GONE);
        } else {
            // Tapping the place opens a geo: query carrying the encoded place text; for example,
            // spaces become %20.
            rootView.findViewById(R.id.event_action_row).setOnClickListener(
                    new StartActivityClickListener(this, new Intent(Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q=" + Uri.encode(location)))));
            startWeather(location);
        }
        ((ImageView) rootView.findViewById(R.id.title_background)).setImageDrawable(
                new ColorDrawable(Utils.getDisplayColorFromColor(color)));
        headerScroller.setColor(Utils.getDisplayColorFromColor(color));
        // For modifiable events the action button starts INVISIBLE so startImageAnimation can
        // reveal it. Otherwise it is GONE.
        int modifyVisibility = canModify ? View.VISIBLE : View.GONE;
        headerScroller.setVisibility(canModify ? View.INVISIBLE : View.GONE);
        setViewVisibility(rootView, R.id.edit, modifyVisibility);
        setViewVisibility(rootView, R.id.delete, modifyVisibility);

        // The own response is the attendee row of the calendar's owner.
        Cursor a = resolver.query(Attendees.CONTENT_URI,
                new String[] {Attendees._ID, Attendees.ATTENDEE_STATUS},
                Attendees.EVENT_ID + "=? AND " + Attendees.ATTENDEE_EMAIL + "=?",
                new String[] {Long.toString(eventId), String.valueOf(ownerAccount)}, null);
        if (a != null) {
            // Only the first matching row is used.
            if (a.moveToFirst()) {
                ownAttendeeId = a.getLong(0);
                originalResponse = a.getInt(1);
            }
            a.close();
        }
        if (ownAttendeeId != -1) {
            setViewVisibility(rootView, R.id.response_container, View.VISIBLE);
            // check runs before the listener is attached, so the initial selection is not taken as
            // a user change. An unmatched status checks -1, which clears the group.
            responseGroup.check(findButtonIdForResponse(originalResponse));
            responseGroup.setOnCheckedChangeListener(this);
        }

        // Presets are paired by index, so labels needs at least as many entries as values.
        int[] values = getResources().getIntArray(R.array.eventinfo_reminder_values);
        String[] labels = getResources().getStringArray(R.array.eventinfo_reminder_labels);
        for (int i = 0; i < values.length; i++) {
            reminderValues.add(values[i]);
            reminderLabels.add(labels[i]);
        }
        // Stored reminders come sorted by minutes. A value missing from the presets is appended
        // with a built label (for example 42, a space, then the minutes string) so its row can
        // select it.
        Cursor r = resolver.query(Reminders.CONTENT_URI,
                new String[] {Reminders.MINUTES, Reminders.METHOD}, Reminders.EVENT_ID + "=?",
                new String[] {Long.toString(eventId)}, Reminders.MINUTES);
        if (r != null) {
            while (r.moveToNext()) {
                if (!reminderValues.contains(r.getInt(0))) {
                    reminderValues.add(r.getInt(0));
                    reminderLabels.add(r.getInt(0) + " " + getString(R.string.minutes));
                }
                // One spinner row per stored reminder, duplicates included.
                addReminderRow(r.getInt(0), r.getInt(1));
            }
            r.close();
        }

        // Inside EventInfoActivity, the toolbar's navigation click is replaced once the event is
        // loaded.
        if (getActivity() instanceof EventInfoActivity) {
            ((EventInfoActivity) getActivity()).getToolbar().setNavigationOnClickListener(
                    new CloseActivityClickListener(this));
        }
        fadeAnimator.start();
        // The header picture load is posted rather than run here, so it starts after loadEvent
        // returns.
        handler.post(new RefreshImageRunnable(this));
        // Without a shared element transition to wait for, the picture comes in by itself.
        handler.postDelayed(new StartImageAnimationRunnable(this), 400);
    }

    /**
     * Today's event shows the current weather, one within the forecast range the day forecast,
     * any other the conditions at its place and time.
     */
    private void startWeather(String location) {
        LinearLayout holder = (LinearLayout) rootView.findViewById(R.id.weather_holder);
        TextView text = (TextView) rootView.findViewById(R.id.weather_text);
        TextView forecast = (TextView) rootView.findViewById(R.id.weather_forecast);
        holder.setVisibility(View.VISIBLE);
        long now = System.currentTimeMillis();
        // Both instants are converted to Julian days at the current local offset, in seconds as
        // getJulianDay expects. An event starting tomorrow gives 1. One from last week gives a
        // negative number and takes the last branch.
        long offset = java.util.TimeZone.getDefault().getOffset(now) / DateUtils.SECOND_IN_MILLIS;
        int days = Time.getJulianDay(startMillis, offset) - Time.getJulianDay(now, offset);
        if (days == 0) {
            Utils.setWeatherText(context, location, text, forecast,
                    (ImageView) rootView.findViewById(R.id.weather_icon), true);
        } else if (days > 0 && days < FORECAST_DAYS) {
            Utils.setWeatherTextForecast(context, holder, text, forecast, startMillis, location, -1,
                    true);
        } else {
            // Past events and those 16 or more days ahead are fetched on a new thread.
            new Thread(new GeocodedForecastFetcher(getActivity(), location, text, startMillis)).start();
        }
    }

    private void setText(int id, CharSequence text) {
        TextView view = (TextView) rootView.findViewById(id);
        view.setText(text);
        // Null or empty text hides the view, so absent fields take no space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    void setViewVisibility(View root, int id, int visibility) {
        View view = root.findViewById(id);
        // Ids not present in the layout are skipped silently.
        if (view != null) view.setVisibility(visibility);
    }

    /**
     * Maps the three answered statuses to their buttons; any other status gives -1.
     */
    static int findButtonIdForResponse(int response) {
        switch (response) {
            case Attendees.ATTENDEE_STATUS_ACCEPTED:
                return R.id.response_yes;
            case Attendees.ATTENDEE_STATUS_TENTATIVE:
                return R.id.response_maybe;
            case Attendees.ATTENDEE_STATUS_DECLINED:
                return R.id.response_no;
            default:
                return -1;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A cleared group or unknown id gives 0, which is ignored below, as is picking the current
        // answer again.
        int response = checkedId == R.id.response_yes ? Attendees.ATTENDEE_STATUS_ACCEPTED
                : checkedId == R.id.response_maybe ? Attendees.ATTENDEE_STATUS_TENTATIVE
                : checkedId == R.id.response_no ? Attendees.ATTENDEE_STATUS_DECLINED : 0;
        // The current answer is the one picked here if any, otherwise the stored one.
        int current = userResponse != 0 ? userResponse : originalResponse;
        if (response == 0 || response == current) return;
        // A non-repeating event keeps the choice in userResponse until saveChanges writes it.
        if (!repeating) {
            userResponse = response;
            return;
        }
        // A repeating event asks first whether this instance or all of them answer.
        pendingResponse = response;
        // The dialog gets the current whichEvents. pendingResponse is not userResponse, so
        // saveChanges ignores it meanwhile.
        editResponseHelper.showDialog(whichEvents);
    }

    void addItem() {
        // Uses the preferred default ("10" when unset). A non-number, or a value that is not one
        // of the options, falls back to REMINDER_DEFAULT_TIME.
        int minutes = GeneralPreferences.REMINDER_DEFAULT_TIME;
        try {
            minutes = Integer.parseInt(GeneralPreferences.getSharedPreferences(context)
                    .getString(GeneralPreferences.KEY_DEFAULT_REMINDER, "10"));
        } catch (NumberFormatException e) {
            minutes = GeneralPreferences.REMINDER_DEFAULT_TIME;
        }
        addReminderRow(reminderValues.contains(minutes) ? minutes
                : GeneralPreferences.REMINDER_DEFAULT_TIME, Reminders.METHOD_ALERT);
    }

    private void addReminderRow(int minutes, int method) {
        // Each row is a Spinner over the shared label list, so labels added in loadEvent appear in
        // every row.
        Spinner spinner = (Spinner) LayoutInflater.from(context)
                .inflate(R.layout.event_info_reminder_item, reminderItems, false);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, reminderLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A value missing from reminderValues would give -1. loadEvent adds such values first, and
        // addItem checks before calling.
        int position = reminderValues.indexOf(minutes);
        spinner.setSelection(position);
        // The shown position is not a change by the user.
        spinner.setTag(position);
        spinner.setOnItemSelectedListener(new SpinnerItemSelectListener(this));
        reminderItems.addView(spinner);
        // Grows together with reminderItems, so index i of both refers to the same row.
        reminderMethods.add(method);
    }

    /** Writes the changed response and, when changed (or always when forced), the reminders. */
    void saveChanges(boolean forceReminders) {
        // Once a delete has started, nothing is written back.
        if (deleted) return;
        ContentResolver resolver = context.getContentResolver();
        boolean changed = false;
        // The response is written only when one was picked, it differs from the stored one, and
        // the owner is an attendee.
        if (userResponse != 0 && userResponse != originalResponse && ownAttendeeId != -1) {
            ContentValues values = new ContentValues();
            if (repeating && whichEvents == 0) {
                // Only this instance: an exception row carries the answer.
                values.put(Events.SELF_ATTENDEE_STATUS, userResponse);
                Utils.saveInstanceException(resolver, eventId, startMillis, values);
            } else {
                values.put(Attendees.ATTENDEE_STATUS, userResponse);
                // Otherwise the owner's attendee row of the event itself is updated.
                resolver.update(ContentUris.withAppendedId(Attendees.CONTENT_URI, ownAttendeeId),
                        values, null, null);
            }
            // Becomes the stored answer so a second save does not write it again.
            originalResponse = userResponse;
            changed = true;
        }
        if (userModified || forceReminders) {
            // Reminders are replaced wholesale: every row of the event is deleted, then one is
            // inserted per spinner. For example, spinners at positions 0 and 3 insert
            // reminderValues[0] and reminderValues[3], each with its row's method.
            resolver.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=?",
                    new String[] {Long.toString(eventId)});
            for (int i = 0; i < reminderItems.getChildCount(); i++) {
                ContentValues values = new ContentValues();
                values.put(Reminders.EVENT_ID, eventId);
                values.put(Reminders.MINUTES, reminderValues.get(
                        ((Spinner) reminderItems.getChildAt(i)).getSelectedItemPosition()));
                values.put(Reminders.METHOD, reminderMethods.get(i));
                resolver.insert(Reminders.CONTENT_URI, values);
            }
            userModified = false;
            changed = true;
        }
        // After any write, UpdateEventRunnable is run directly on the calling thread.
        if (changed) new UpdateEventRunnable(this).run();
    }

    /** Hands the event to the editor through the controller. */
    void doEdit() {
        CalendarController.getInstance(getActivity()).sendEventRelatedEvent(this,
                CalendarController.EDIT_EVENT, eventId, startMillis, endMillis, 0, 0, -1);
    }

    /** The action button edits the event (it is shown only when the event can be changed). */
    void handleActionClick() {
        if (canModify) doEdit();
    }

    /** Starts the header picture; the postponed enter transition waits for it. */
    void refreshImage(View root) {
        if (!(getActivity() instanceof EventInfoActivity)) return;
        ImageView image = ((EventInfoActivity) getActivity()).getHeaderImage();
        if (image.getDrawable() != null) {
            // The picture shown until the new one is in keeps its frames on this handler.
            image.getDrawable().setCallback(new ImageDrawableCallback(this));
        }
        // Passes the header resource, two flags, and a runnable. The second flag is true only when
        // no picture is shown yet. The runnable is StartPostponedTransitionRunnable when
        // Utils.isL() holds, matching the postponement in EventInfoActivity.onCreate, and
        // NoOpRunnable otherwise.
        new DrawableLoadTask(image, getActivity()).execute(R.drawable.event_header, true,
                image.getDrawable() == null, Utils.isL()
                        ? new StartPostponedTransitionRunnable(this) : new NoOpRunnable(this));
    }

    DialogInterface.OnDismissListener createDeleteDismissListener() {
        return new DismissFlagListener(this);
    }

    @Override
    public void onDeleteStarted() {
        deleted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (updatePending) {
            updatePending = false;
            handler.post(deleteCallback);
        }
    }

    @Override
    public void onPause() {
        // paused stays true from here until onResume.
        paused = true;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Removes every callback posted on handler, including the delayed image animation and a
        // posted update, so none runs after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}

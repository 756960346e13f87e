/*
 * Routes requests from the activity and the views through one controller per activity, and keeps
 * the shared shown time in mDaytime. Every send builds an EventInfo and first acts on it itself.
 * GO_TO moves the time and records the view type, create shows a dialog, view and edit start
 * activities, delete asks through DeleteEventHelper, and calendar selection opens
 * SelectVisibleCalendars. Only then does it hand the same EventInfo to every registered
 * EventHandler. Instances live in a WeakHashMap keyed by the owning activity, found by unwrapping
 * ContextWrappers, so a view's context and its activity share one controller.
 */
package com.android.calendar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;

import com.android.calendar.event.CreateEventDialogFragment;
import com.halfbit.tinybus.TinyBus;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Carries the requests of the views (go to a time and view, create, view, edit or delete an
 * event, choose the visible calendars) to whoever handles them, and keeps the shown time.
 * Event types: 1 create, 4 view details, 8 edit, 16 delete, 32 go to, 2048 select visible
 * calendars. View types: 0 current, 1 agenda, 2 day, 3 week, 4 month, 6 invitations.
 */
public class CalendarController {
    private static final String TAG = "CalendarController";

    public static final long CREATE_EVENT = 1L;
    public static final long VIEW_EVENT_DETAILS = 4L;
    public static final long EDIT_EVENT = 8L;
    public static final long DELETE_EVENT = 16L;
    public static final long GO_TO = 32L;
    public static final long LAUNCH_SELECT_VISIBLE_CALENDARS = 2048L;

    public static final String EXTRA_EVENT_COLOR = "event_color";
    public static final String EXTRA_EVENT_TITLE = "event_title";
    public static final String EXTRA_ATTENDEE_RESPONSE = "attendee_response";

    /** Whoever shows what the controller is told (the main activity, the views). */
    public interface EventHandler {
        void handleEvent(EventInfo event);
    }

    /** One request, as sent. */
    public static class EventInfo {
        public long eventType;
        public int viewType;
        public long id = -1;
        public long calendarId = -1;
        public Time startTime;
        public Time endTime;
        public Time selectedTime;
        public long extraLong;
        public String query;
        public String title;
        public ComponentName componentName;
        public int response;
        public int color;
        public Bundle extras;
    }

    /**
     * The map is keyed weakly by the owning context. getInstance and removeInstance are
     * synchronized because both change it.
     */
    private static final WeakHashMap<Context, CalendarController> instances =
            new WeakHashMap<Context, CalendarController>();

    public final Context mContext;
    /**
     * The shown time: getTime reads it, and setTime and any GO_TO that carries a time move it.
     */
    public final Time mDaytime = new Time();
    public boolean mOnFullMonthView;
    private final List<EventHandler> handlers = new ArrayList<EventHandler>();
    /**
     * The last non-zero view type sent with GO_TO; it is -1 until one is sent.
     */
    private int viewType = -1;

    private CalendarController(Context context) {
        mContext = context;
        mDaytime.setToNow();
    }

    /** One controller per activity; a view inflated in a dialog gets its activity's. */
    public static synchronized CalendarController getInstance(Context context) {
        context = owner(context);
        CalendarController controller = instances.get(context);
        if (controller == null) {
            controller = new CalendarController(context);
            instances.put(context, controller);
        }
        return controller;
    }

    /** Forgets the controller of a context that is going away. */
    public static synchronized void removeInstance(Context context) {
        instances.remove(owner(context));
    }

    /**
     * Follows getBaseContext down a chain of wrappers until it meets an Activity. If there is
     * none, as with an application context, the context passed in becomes the key itself.
     */
    private static Context owner(Context context) {
        Context base = context;
        while (base instanceof ContextWrapper && !(base instanceof Activity)) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        return base instanceof Activity ? base : context;
    }

    public void registerEventHandler(EventHandler handler) {
        // A handler already in the list is not added twice, so it receives each request once.
        if (!handlers.contains(handler)) handlers.add(handler);
    }

    public void deregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public int getViewType() {
        return viewType;
    }

    public long getTime() {
        return mDaytime.toMillis(false);
    }

    public void setTime(long millis) {
        mDaytime.set(millis);
    }

    public void sendEvent(Object sender, long eventType, Time start, Time end, long eventId,
            int viewType) {
        // The start time doubles as the selected time. extraLong is 0, and query, component and
        // title are null.
        sendEvent(sender, eventType, start, end, start, eventId, viewType, 0L, null, null, null);
    }

    public void sendEvent(Object sender, long eventType, Time start, Time end, Time selected,
            long eventId, int viewType, long extraLong, String query, ComponentName componentName,
            String title) {
        EventInfo info = new EventInfo();
        info.eventType = eventType;
        info.startTime = start;
        info.endTime = end;
        info.selectedTime = selected;
        info.id = eventId;
        info.viewType = viewType;
        info.extraLong = extraLong;
        info.query = query;
        info.componentName = componentName;
        info.title = title;
        sendEvent(sender, info);
    }

    public void sendEventRelatedEvent(Object sender, long eventType, long eventId, long startMillis,
            long endMillis, int x, int y, long selectedMillis) {
        sendEventRelatedEventWithExtraWithTitleWithCalendarId(sender, eventType, eventId,
                startMillis, endMillis, x, y, 0L, selectedMillis, null, -1);
    }

    public void sendEventRelatedEventWithExtraWithTitleWithCalendarId(Object sender,
            long eventType, long eventId, long startMillis, long endMillis, int x, int y,
            long extraLong, long selectedMillis, String title, long calendarId) {
        // A selectedMillis of -1 leaves selectedTime null; for a GO_TO, sendEvent then falls back
        // to startTime.
        EventInfo info = eventInfo(eventType, eventId, startMillis, endMillis);
        if (selectedMillis != -1) {
            info.selectedTime = new Time();
            info.selectedTime.set(selectedMillis);
        }
        info.extraLong = extraLong;
        info.title = title;
        info.calendarId = calendarId;
        sendEvent(sender, info);
    }

    public void launchViewEvent(String title, long eventId, long startMillis, long endMillis,
            int response, Bundle extras, int color) {
        // Both launchViewEvent overloads share viewEventInfo and differ only in setting the title
        // or the calendar id. They are sent with the controller itself as sender.
        EventInfo info = viewEventInfo(eventId, startMillis, endMillis, response, extras, color);
        info.title = title;
        sendEvent(this, info);
    }

    public void launchViewEvent(long eventId, long calendarId, long startMillis, long endMillis,
            int response, Bundle extras, int color) {
        EventInfo info = viewEventInfo(eventId, startMillis, endMillis, response, extras, color);
        info.calendarId = calendarId;
        sendEvent(this, info);
    }

    private static EventInfo viewEventInfo(long eventId, long startMillis, long endMillis,
            int response, Bundle extras, int color) {
        EventInfo info = eventInfo(VIEW_EVENT_DETAILS, eventId, startMillis, endMillis);
        info.response = response;
        info.extras = extras;
        info.color = color;
        return info;
    }

    /** A request about one event's instance. */
    private static EventInfo eventInfo(long eventType, long eventId, long startMillis,
            long endMillis) {
        EventInfo info = new EventInfo();
        info.eventType = eventType;
        info.id = eventId;
        info.startTime = new Time();
        info.startTime.set(startMillis);
        info.endTime = new Time();
        info.endTime.set(endMillis);
        return info;
    }

    public void sendEvent(Object sender, EventInfo event) {
        // Example: a GO_TO whose selectedTime is null and whose startTime is at noon moves
        // mDaytime to noon. With both null, the time stays and only the view type may change. View
        // type 0 means keep the current view, so it leaves viewType as it is.
        if (event.eventType == GO_TO) {
            Time shown = event.selectedTime != null ? event.selectedTime : event.startTime;
            if (shown != null) mDaytime.set(shown);
            if (event.viewType != 0) viewType = event.viewType;
        } else if (event.eventType == CREATE_EVENT) {
            createEvent(event);
        } else if (event.eventType == VIEW_EVENT_DETAILS) {
            viewEvent(event);
        } else if (event.eventType == EDIT_EVENT) {
            editEvent(event);
        } else if (event.eventType == DELETE_EVENT) {
            // Deleting needs an activity for its dialog. From any other context the request is
            // only passed on to the handlers.
            if (mContext instanceof Activity) {
                // Once deleted, the views showing events reload.
                new DeleteEventHelper((Activity) mContext, false).delete(
                        event.startTime.toMillis(false), event.endTime.toMillis(false), event.id, -1,
                        new Runnable() {
                            @Override
                            public void run() {
                                TinyBus.from(mContext.getApplicationContext()).post(new UpdateEvent());
                            }
                        });
            }
        } else if (event.eventType == LAUNCH_SELECT_VISIBLE_CALENDARS) {
            SelectVisibleCalendars.show(mContext);
        }
        // The loop runs over a copy, so a handler may register or deregister during it without a
        // ConcurrentModificationException.
        for (EventHandler handler : new ArrayList<EventHandler>(handlers)) {
            handler.handleEvent(event);
        }
    }

    private void createEvent(EventInfo event) {
        // The dialog needs the support fragment manager; other contexts get no dialog.
        if (!(mContext instanceof FragmentActivity)) return;
        // Example: a request whose start is null, 0 or earlier opens the dialog at a copy of
        // mDaytime, so changes made to that Time leave the shown time alone.
        Time start = event.startTime != null && event.startTime.toMillis(false) > 0
                ? event.startTime : new Time(mDaytime);
        new CreateEventDialogFragment(start).show(
                ((FragmentActivity) mContext).getSupportFragmentManager(), "CreateEventDialog");
    }

    private void viewEvent(EventInfo event) {
        // The event's provider URI plus its instance times, response, colour and optional title
        // open EventInfoActivity. extras are added last, so they overwrite any key of the same
        // name.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.id));
        intent.setClass(mContext, EventInfoActivity.class);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.startTime.toMillis(false));
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.endTime.toMillis(false));
        intent.putExtra(EXTRA_ATTENDEE_RESPONSE, event.response);
        intent.putExtra(EXTRA_EVENT_COLOR, event.color);
        if (event.title != null) intent.putExtra(EXTRA_EVENT_TITLE, event.title);
        if (event.extras != null) intent.putExtras(event.extras);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void editEvent(EventInfo event) {
        // ACTION_EDIT goes to whichever app resolves it. If none does, the failure is only logged
        // and the request still reaches the handlers.
        Intent intent = new Intent(Intent.ACTION_EDIT,
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.id));
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.startTime.toMillis(false));
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.endTime.toMillis(false));
        if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No editor for event " + event.id);
        }
    }
}

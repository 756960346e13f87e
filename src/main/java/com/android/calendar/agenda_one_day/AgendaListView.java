/*
 * Shows the day list and turns taps into actions: an event row is launched through a posted
 * LaunchEventRunnable, while a tap or long press on a day row is sent as a message to the handlers
 * of the day adapter in the window that holds that row. The list keeps its own current Time and
 * hands copies of it to the AgendaWindowAdapter for each load. It ties that adapter's paused and
 * needsRefresh flags to the screen's pause and resume, and stops the midnight updater while
 * paused. The window adapter must be assigned before goTo, onResume or onPause is called, since
 * those use it without a check.
 */
package com.android.calendar.agenda_one_day;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.CalendarController;
import com.android.calendar.Event;
import com.android.calendar.Utils;

/**
 * The list of days and events. A tap on an event opens it, a tap on a day opens the day's
 * popup, a long press on a day creates an event that day. With a window adapter it also keeps
 * the days current across midnight, time-zone changes and pauses.
 */
public class AgendaListView extends ListView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    final Context context;
    final CalendarController controller;
    final Handler handler = new Handler();
    final Runnable midnightRunnable = new MidnightRefreshRunnable(this);
    String timezone;
    Time time;
    AgendaWindowAdapter windowAdapter;

    public AgendaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        controller = CalendarController.getInstance(context);
        // The zone comes from Utils.getTimeZone, which is also handed a ListTimezoneRunnable bound
        // to this list; time starts in that zone.
        timezone = Utils.getTimeZone(context, new ListTimezoneRunnable(this));
        time = new Time(timezone);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    /** Shows the days around goTo, selecting the event selectedId once loaded. */
    void goTo(Time goTo, long selectedId, boolean forced) {
        time.set(goTo);
        // A fresh copy is passed, so the list's time and the adapter's request are separate
        // objects.
        windowAdapter.refresh(new Time(time), selectedId, forced);
    }

    void refresh(boolean forced) {
        if (windowAdapter != null) {
            // Reuses the adapter's own selected id, so a reload keeps the current selection.
            windowAdapter.refresh(new Time(time), windowAdapter.selectedId, forced);
        }
    }

    boolean needsRefresh() {
        return windowAdapter != null && windowAdapter.needsRefresh;
    }

    void resetRefreshState() {
        if (windowAdapter != null) {
            windowAdapter.needsRefresh = false;
        }
    }

    void onResume() {
        windowAdapter.paused = false;
        Utils.setMidnightUpdater(handler, midnightRunnable, timezone);
        // Posted rather than run, so it runs on the UI thread after onResume returns.
        post(new ConditionalRefreshRunnable(this));
    }

    void onPause() {
        // Events may change while another screen is shown; the list reloads on return.
        windowAdapter.paused = true;
        windowAdapter.needsRefresh = true;
        // With the midnight callback removed here, no day change is handled while paused; onResume
        // sets it again.
        Utils.resetMidnightUpdater(handler, midnightRunnable);
    }

    /** Keeps the rows in view in place when offset rows were added above them. */
    void shiftSelection(int offset) {
        View first = getChildAt(0);
        // Example: row 3 is first visible with top -20 and 4 rows were added above it; selecting
        // row 7 at -20 leaves the same content on screen. With no children the top is 0.
        setSelectionFromTop(getFirstVisiblePosition() + offset, first == null ? 0 : first.getTop());
    }

    /** The list has rows: they are redrawn. */
    void setData(String data) {
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    /** The list is empty: its empty view tells so with the message. */
    void setNoData(String message, String data) {
        if (getEmptyView() instanceof TextView) {
            ((TextView) getEmptyView()).setText(message);
        }
        setData(data);
    }

    void setNoData(int julianDay, String data) {
        setNoData(context.getString(com.android.calendar.R.string.one_day_no_events), data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = getAdapter().getItem(position);
        if (item instanceof Event) {
            // Posted so the launch runs after the click has been handled.
            post(new LaunchEventRunnable(this, (Event) item, null));
        } else if (item instanceof Time && windowAdapter != null) {
            Handler popupHandler = windowAdapter.getWindow(position).dayAdapter.popupHandler;
            // The day's Time goes to the popup handler of the day adapter that owns this row, as
            // message what 0.
            popupHandler.sendMessage(Message.obtain(popupHandler, 0, item));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = getAdapter().getItem(position);
        if (!(item instanceof Time) || windowAdapter == null) {
            // Returning false leaves the long press unconsumed for event rows and for positions
            // outside every window.
            return false;
        }
        // The new event starts that day at the current hour.
        Time start = (Time) item;
        Time now = new Time(start.timezone);
        now.setToNow();
        start.hour = now.hour;
        // Example: a day row long-pressed at 15:40 gets hour 15 and keeps its other fields;
        // normalize then recomputes the derived fields.
        start.normalize(true);
        Handler createHandler = windowAdapter.getWindow(position).dayAdapter.createEventHandler;
        createHandler.sendMessage(Message.obtain(createHandler, 0, start));
        return true;
    }
}

/*
 * Serves the day list from a linked run of windows, each holding one query's cursor and a day
 * adapter. A list position is mapped to a window by that window's startPosition and count, then to
 * a row inside it. refresh works out the Julian day range, drops all windows and queues a single
 * type-2 request, which processRequest sends with the request itself as the cookie so the result
 * can be matched back. Selection is kept as an event id and an instance id, and isRedundantRequest
 * and findPositionForTime read the windows as ordered by day, first to last.
 */
package com.android.calendar.agenda_one_day;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Instances;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.calendar.EventsProvider;
import com.android.calendar.R;
import com.android.calendar.Utils;

import java.util.LinkedList;

/**
 * The whole day list as a run of windows, each the result of one query over a range of Julian
 * days. Queries are queued and sent one at a time; AgendaWindowQueryHandler merges each result.
 * On the month view one query loads the shown month.
 */
class AgendaWindowAdapter extends BaseAdapter {
    /** Beyond this many windows a range extension refills the window at the far end. */
    static final int MAX_WINDOWS = 5;

    final Context context;
    final AgendaListView listView;
    final AgendaWindowQueryHandler queryHandler;
    final LinkedList<AgendaWindowEntry> windows = new LinkedList<AgendaWindowEntry>();
    final LinkedList<QueryRequest> queryQueue = new LinkedList<QueryRequest>();
    /**
     * Chooses the range that refresh loads: the whole month of the target day, or that day and the
     * 30 days after it.
     */
    boolean mOnMonthView;
    boolean queryInProgress;
    boolean needsRefresh;
    boolean paused;
    boolean ignoreEmpty;
    boolean autoSelect = true;
    int emptyQueryCount;
    int numForwardQueries;
    int numBackwardQueries;
    int totalItems;
    int scrollMode;
    int selectionOffset;
    /**
     * -1 means no event is selected; selectedInstanceId uses -1 the same way and decides the
     * activated row in getView.
     */
    long selectedId = -1;
    long selectedInstanceId = -1;
    EventViewHolder selectedHolder;
    EventEntry cachedItem;
    String timezone;
    String listData = "";
    String noDataMessage;

    AgendaWindowAdapter(Context context, AgendaListView listView, boolean onMonthView) {
        this.context = context;
        this.listView = listView;
        mOnMonthView = onMonthView;
        queryHandler = new AgendaWindowQueryHandler(this, context.getContentResolver());
        noDataMessage = context.getString(R.string.one_day_no_events);
        timezone = Utils.getTimeZone(context, null);
    }

    /**
     * Loads the days around goTo (its month on the month view) unless they are loaded already
     * and the refresh is not forced; the event selectedId is selected once found.
     */
    void refresh(Time goTo, long selectedId, boolean forced) {
        Time first = new Time(goTo);
        Time last = new Time(goTo);
        if (mOnMonthView) {
            first.monthDay = 1;
            last.monthDay = goTo.getActualMaximum(Time.MONTH_DAY);
        } else {
            last.monthDay += 30;
        }
        // normalize runs before gmtoff is read, because Java evaluates arguments left to right, so
        // the offset matches the rolled-over date. Example: 20 January outside the month view
        // gives 20 January to 19 February; on the month view it gives 1 to 31 January.
        int startDay = Time.getJulianDay(first.normalize(true), first.gmtoff);
        int endDay = Time.getJulianDay(last.normalize(true), last.gmtoff);
        // Unless forced, a range that is already covered only scrolls to the matching row, kept
        // selectionOffset from the top, and no query is sent; when no row is found the list stays
        // where it is.
        if (!forced && isRedundantRequest(this, startDay, endDay)) {
            int position = findPositionForTime(this, goTo, selectedId);
            if (position >= 0) {
                listView.setSelectionFromTop(position, selectionOffset);
            }
            return;
        }
        // The old windows are closed before the new query, so their cursors are released and
        // getCount drops to 0 until the result arrives.
        close();
        this.selectedId = selectedId;
        // Type 2 marks a fresh load, and findWindowForQueryType never reuses a window for it.
        QueryRequest request = new QueryRequest(2);
        request.startDay = startDay;
        request.endDay = endDay;
        request.scrollTime = goTo;
        request.selectedId = selectedId;
        // Clearing the queue and the counters under its lock starts the load with this one request
        // and drops any older queued ones.
        synchronized (queryQueue) {
            queryQueue.clear();
            queryQueue.add(request);
            queryInProgress = false;
            emptyQueryCount = 0;
            processRequest(this, request);
        }
        notifyDataSetChanged();
    }

    /** Sends the request's query; the request stays queued until its result is merged. */
    static void processRequest(AgendaWindowAdapter adapter, QueryRequest request) {
        adapter.queryInProgress = true;
        // Every query shares token 0, so cancelling it drops any earlier query still pending
        // before the new one starts.
        adapter.queryHandler.cancelOperation(0);
        // The request rides along as the cookie, and the range goes into the by-day instances URI
        // as its start and end Julian days.
        adapter.queryHandler.startQuery(0, request,
                Instances.CONTENT_BY_DAY_URI.buildUpon()
                        .appendPath(Integer.toString(request.startDay))
                        .appendPath(Integer.toString(request.endDay)).build(),
                EventsProvider.DAY_PROJECTION, EventsProvider.DAY_SELECTION,
                EventsProvider.DAY_SELECTION_ARGS, EventsProvider.DAY_ORDER);
    }

    /** True when the loaded windows already cover the days from startDay to endDay. */
    static boolean isRedundantRequest(AgendaWindowAdapter adapter, int startDay, int endDay) {
        // Only the first window's start and the last window's end are compared. Example: windows
        // covering days 100-130 and 131-160 cover a request for days 110-150.
        return !adapter.windows.isEmpty() && adapter.windows.getFirst().startDay <= startDay
                && endDay <= adapter.windows.getLast().endDay;
    }

    /**
     * The window a result of this type refills, taken out of the list: at the window limit a
     * backward extension reuses the last window and a forward one the first; otherwise none.
     */
    static AgendaWindowEntry findWindowForQueryType(AgendaWindowAdapter adapter, int queryType) {
        // Null means the result gets a new entry: below MAX_WINDOWS, or on a fresh load, nothing
        // is removed. At the limit the caller takes over the removed entry.
        if (adapter.windows.size() < MAX_WINDOWS || queryType == 2) {
            return null;
        }
        return queryType == 0 ? adapter.windows.removeLast() : adapter.windows.removeFirst();
    }

    /** The list position of the selected event on the day of time, else of that day. */
    static int findPositionForTime(AgendaWindowAdapter adapter, Time time, long selectedId) {
        // The target day is taken in time's own offset; rows on earlier days are skipped.
        int julianDay = Time.getJulianDay(time.toMillis(false), time.gmtoff);
        int dayPosition = -1;
        for (AgendaWindowEntry window : adapter.windows) {
            for (int i = 0; i < window.count; i++) {
                if (window.dayAdapter.findJulianDayFromPosition(i) < julianDay) {
                    continue;
                }
                int position = window.startPosition + i;
                if (dayPosition == -1) {
                    dayPosition = position;
                }
                // Example: a day has its header at position 5 and events at 6 and 7, and the next
                // day starts at 8. Without a selected id the result is 5; if row 7 holds the
                // selected event the result is 7; if no row does, row 8 belongs to a later day and
                // 5 is returned.
                if (selectedId == -1 || window.dayAdapter.findJulianDayFromPosition(i) > julianDay) {
                    return dayPosition;
                }
                if (getSelectedIdAt(adapter, position) == selectedId) {
                    return position;
                }
            }
        }
        // This is -1 only when every row falls before the day; if the day itself has no rows, the
        // first row of a later day is returned.
        return dayPosition;
    }

    /** The event id of an event row, -1 for a day header or a position outside the list. */
    static long getSelectedIdAt(AgendaWindowAdapter adapter, int position) {
        Cursor cursor = adapter.getCursor(position);
        int cursorPosition = adapter.getCursorPosition(position);
        // Any of the three failures gives -1: no window, a negative cursor position or a failed
        // move.
        if (cursor == null || cursorPosition < 0 || !cursor.moveToPosition(cursorPosition)) {
            return -1;
        }
        return cursor.getLong(0);
    }

    /** The row as an entry; a day header gives only its day range. */
    static EventEntry getAgendaItem(AgendaWindowAdapter adapter, Cursor cursor, int position,
            boolean isDayHeader) {
        // A negative position reads the row the cursor is already on.
        if (position >= 0) {
            cursor.moveToPosition(position);
        }
        if (isDayHeader) {
            // Both kinds of row take their day range from columns 10 and 11.
            return new EventEntry(cursor.getInt(10), cursor.getInt(11));
        }
        return new EventEntry(cursor.getInt(10), cursor.getInt(11), cursor.getInt(5),
                cursor.getLong(7), cursor.getLong(8), cursor.getLong(0),
                cursor.getInt(4) != 0 ? cursor.getLong(7) : -1, cursor.getInt(3) != 0);
    }

    /** Keeps the entry as the selection; rowId is its instance, shown as the activated row. */
    static void selectItem(AgendaWindowAdapter adapter, EventEntry item, long rowId) {
        item.selected = true;
        adapter.cachedItem = item;
        adapter.selectedId = item.eventId;
        adapter.selectedInstanceId = rowId;
        // Redraws so that getView moves the activated mark to the new instance.
        adapter.notifyDataSetChanged();
    }


    AgendaWindowEntry getWindow(int position) {
        for (AgendaWindowEntry window : windows) {
            // Each window owns the half-open range from startPosition to startPosition plus count;
            // for example, startPosition 12 with count 5 covers positions 12 to 16.
            if (position >= window.startPosition && position < window.startPosition + window.count) {
                return window;
            }
        }
        return null;
    }

    Cursor getCursor(int position) {
        AgendaWindowEntry window = getWindow(position);
        return window == null ? null : window.cursor;
    }

    int getCursorPosition(int position) {
        AgendaWindowEntry window = getWindow(position);
        return window == null ? -1
                : window.dayAdapter.getCursorPosition(position - window.startPosition);
    }

    /** The instance id of an event row, -1 otherwise. */
    long getItemIdAt(int position) {
        Cursor cursor = getCursor(position);
        int cursorPosition = getCursorPosition(position);
        if (cursor == null || cursorPosition < 0 || !cursor.moveToPosition(cursorPosition)) {
            return -1;
        }
        // Column 9 holds the instance id that getView compares with selectedInstanceId.
        return cursor.getLong(9);
    }

    void switchTimezone(String timezone) {
        this.timezone = timezone;
        // Only redraws; no new query is sent for the new zone.
        notifyDataSetChanged();
    }

    /** Drops every window, closing its cursor. */
    void close() {
        synchronized (windows) {
            for (AgendaWindowEntry window : windows) {
                window.dayAdapter.agendaAdapter.changeCursor(null);
            }
            windows.clear();
            totalItems = 0;
            cachedItem = null;
        }
    }

    @Override
    public int getCount() {
        return totalItems;
    }

    @Override
    public Object getItem(int position) {
        AgendaWindowEntry window = getWindow(position);
        return window == null ? null : window.dayAdapter.getItem(position - window.startPosition);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change whenever the windows are reloaded.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        AgendaWindowEntry window = getWindow(position);
        return window.dayAdapter.getItemViewType(position - window.startPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AgendaWindowEntry window = getWindow(position);
        View view = window.dayAdapter.getView(position - window.startPosition, convertView, parent);
        // Set in both directions because the list reuses row views that may still carry an old
        // activated state.
        view.setActivated(selectedInstanceId != -1 && getItemIdAt(position) == selectedInstanceId);
        return view;
    }
}

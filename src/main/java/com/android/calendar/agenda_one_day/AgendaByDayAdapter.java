/*
 * Flattens an event cursor for one window into day headers and event rows. changeCursor files each
 * cursor position under every Julian day its event covers, clipped to the window. A TreeMap keeps
 * the days in ascending order, and each day becomes a header followed by its events. Event rows
 * are bound by the inner AgendaAdapter, which holds the same cursor; headers are bound here
 * through a recycled DayHeaderViewHolder. The rows list and firstDayAfterYesterday are reset
 * together on every cursor change.
 */
package com.android.calendar.agenda_one_day;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendar.EventsProvider;
import com.android.calendar.R;
import com.android.calendar.Utils;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Lays one window's cursor out as days: a header row for each day with events, then that day's
 * event rows, which AgendaAdapter binds. An event lasting several days is listed under each.
 */
class AgendaByDayAdapter extends BaseAdapter {
    /**
     * These values double as the view types, so they must stay within 0 to getViewTypeCount()
     * minus 1.
     */
    private static final int TYPE_DAY = 0;
    private static final int TYPE_EVENT = 1;

    final Context context;
    final AgendaAdapter agendaAdapter;
    final NoOpClickListener noOpClickListener;
    final PopupAgendaHandler popupHandler;
    final CreateEventHandler createEventHandler;
    AgendaFragmentOneDay popupFragment;
    String timezone;
    Time time;
    float touchX;
    float touchY;
    /** Rows as {type, Julian day, cursor position or -1}. */
    private final ArrayList<int[]> rows = new ArrayList<int[]>();
    /**
     * The row index of the header shown in the today colour, or -1 when no header is marked.
     */
    private int firstDayAfterYesterday = -1;

    AgendaByDayAdapter(Context context) {
        this.context = context;
        agendaAdapter = new AgendaAdapter(context, R.layout.agenda_one_day_item);
        noOpClickListener = new NoOpClickListener(this);
        popupHandler = new PopupAgendaHandler(this);
        createEventHandler = new CreateEventHandler(this);
        timezone = Utils.getTimeZone(context, new DayAdapterTimezoneRunnable(this));
        time = new Time(timezone);
    }

    /** Takes the window's cursor (closing the one it replaces) and rebuilds the rows. */
    void changeCursor(AgendaWindowEntry entry) {
        rows.clear();
        firstDayAfterYesterday = -1;
        Cursor cursor = entry.cursor;
        // The inner adapter gets the cursor before the rows are built, so getItem and getView read
        // the same cursor that positions refer to.
        agendaAdapter.changeCursor(cursor);
        TreeMap<Integer, ArrayList<Integer>> days = new TreeMap<Integer, ArrayList<Integer>>();
        if (cursor != null) {
            // Rewinding to before the first row makes the loop visit every row, even if earlier
            // reads moved the cursor.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Columns 10 and 11 are read as the event's first and last day and clipped to the
                // window. Example: days 100 to 103 in a window of 101 to 102 list the event under
                // 101 and 102 only.
                int last = Math.min(cursor.getInt(11), entry.endDay);
                // When the event's clipped last day comes before its clipped first day, the event
                // adds no rows.
                for (int day = Math.max(cursor.getInt(10), entry.startDay); day <= last; day++) {
                    if (!days.containsKey(day)) {
                        days.put(day, new ArrayList<Integer>());
                    }
                    // The same cursor position can sit under several days, one event row per day
                    // it covers.
                    days.get(day).add(cursor.getPosition());
                }
            }
        }
        // Keys come out ascending, so the rows run in day order, with -1 marking a header in the
        // position column.
        for (int day : days.keySet()) {
            rows.add(new int[] {TYPE_DAY, day, -1});
            for (int position : days.get(day)) {
                rows.add(new int[] {TYPE_EVENT, day, position});
            }
        }
        notifyDataSetChanged();
    }

    int findJulianDayFromPosition(int position) {
        // Works for both kinds of row, because header rows also carry their day.
        return rows.get(position)[1];
    }

    /** The cursor row of an event row, -1 for a day header. */
    int getCursorPosition(int position) {
        return rows.get(position)[2];
    }

    void setAsFirstDayAfterYesterday(int position) {
        // The day's header is the marked row, also when an event row of that day was found.
        while (position > 0 && rows.get(position)[0] != TYPE_DAY) {
            position--;
        }
        firstDayAfterYesterday = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /** The Event of an event row, or the start of the day of a header row as a Time. */
    @Override
    public Object getItem(int position) {
        int[] row = rows.get(position);
        if (row[0] == TYPE_EVENT) {
            Cursor cursor = agendaAdapter.getCursor();
            // Moves the shared cursor, so no caller can rely on the cursor's position after this
            // call.
            cursor.moveToPosition(row[2]);
            return EventsProvider.eventFromDayCursor(cursor);
        }
        Time day = new Time(timezone);
        day.setJulianDay(row[1]);
        return day;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across cursor changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position)[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] row = rows.get(position);
        if (row[0] == TYPE_EVENT) {
            // row[2] is a cursor position and serves as the inner adapter's position; convertView
            // here is an event view, because the view types separate the two layouts.
            return agendaAdapter.getView(row[2], convertView, parent);
        }
        View view = convertView;
        DayHeaderViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.agenda_one_day_header, parent,
                    false);
            holder = new DayHeaderViewHolder();
            holder.dateView = (TextView) view.findViewById(R.id.day_header_date);
            holder.titleView = (TextView) view.findViewById(R.id.day_header_title);
            holder.detailsLayout = (LinearLayout) view.findViewById(R.id.details_layout);
            view.setTag(holder);
            // The touch listener is attached once, at inflation; it gets the holder, whose
            // julianDay is rewritten on every bind, so it sees the row's current day.
            view.setOnTouchListener(new AgendaTouchListener(this, holder, holder));
        } else {
            holder = (DayHeaderViewHolder) view.getTag();
        }
        holder.julianDay = row[1];
        holder.selected = position == firstDayAfterYesterday;
        // The shared time field is first set to the row's day and then to now, so binds must not
        // run at the same time.
        long millis = time.setJulianDay(row[1]);
        holder.dateView.setText(Utils.formatDateRange(context, millis, millis,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE));
        holder.dateView.setTextColor(context.getResources().getColor(holder.selected
                ? R.color.one_day_today : R.color.one_day_header));
        time.setToNow();
        // Today is found against the current time on each bind, so the label moves at midnight on
        // the next redraw.
        boolean today = row[1] == Time.getJulianDay(time.toMillis(false), time.gmtoff);
        holder.titleView.setText(today ? context.getString(R.string.one_day_today) : "");
        return view;
    }
}

/*
 * Builds the agenda list as one row per Julian day, each row a day header followed by that day's
 * event cards. refresh works out a day window around a target date, queries visible calendar
 * instances for it into a fresh Loaded, and Loaded.run swaps that in as data and scrolls the list.
 * It runs on the UI thread unless the caller asks for a synchronous apply. getView then reads only
 * data, binding a header, a summary line and one inflated card per event. Rows sit at a fixed
 * offset from data.firstDay, so a row position and a Julian day convert by adding or subtracting
 * firstDay.
 */
package com.android.calendar.agenda;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Instances;
import android.support.v7.widget.CardView;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.CalendarController;
import com.android.calendar.R;
import com.android.calendar.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per day from a week before the day the list is sent to until four weeks after it: the
 * day's header and its events (an event spanning days is listed on each). Days before the first
 * day after yesterday start collapsed to a count; a day without events offers to create one.
 */
public class AgendaByDayAdapter extends BaseAdapter implements View.OnLongClickListener {

    static final int TYPE_DAY = 0;
    static final int TYPE_EVENT = 1;
    /**
     * Window sizes around the target day: the list holds 7 + 1 + 28 = 36 days, and the target is
     * row 7.
     */
    static final int DAYS_BEFORE = 7;
    static final int DAYS_AFTER = 28;

    /**
     * add reads these columns by index, so this order must match it.
     */
    private static final String[] PROJECTION = {Instances.EVENT_ID, Instances.CALENDAR_ID,
            Instances.TITLE, Instances.EVENT_LOCATION, Instances.DISPLAY_COLOR, Instances.BEGIN,
            Instances.END, Instances.ALL_DAY, Instances.HAS_ALARM};
    /**
     * Ordering by begin time, then title, means each day's list is filled in that order as rows
     * are appended.
     */
    private static final String SORT = Instances.BEGIN + "," + Instances.TITLE;

    final Context context;
    final CalendarController controller;
    final AgendaListView listView;
    final CreateEventHandler createEventHandler = new CreateEventHandler(this);
    private final LayoutInflater inflater;
    String timeZone;
    /**
     * Shared scratch Time reused by dayMillis, so each call overwrites it.
     */
    Time time;

    /**
     * The load currently shown. getCount, getItem and getView read only this, and Loaded.run
     * replaces it as a whole.
     */
    Loaded data = new Loaded();
    int loadedToday;
    /**
     * Set only when a load is applied; refresh compares this zone to decide whether the current
     * window can be reused.
     */
    String loadedTimeZone;

    AgendaByDayAdapter(Context context, AgendaListView listView) {
        this.context = context;
        this.listView = listView;
        controller = CalendarController.getInstance(context);
        inflater = LayoutInflater.from(context);
        timeZone = Utils.getTimeZone(context, new AgendaAdapterTimezoneRunnable(this));
        time = new Time(timeZone);
    }

    /** The days loaded by one refresh; applying it shows them. */
    class Loaded implements Runnable {
        final ArrayList<AgendaEntry> days = new ArrayList<AgendaEntry>();
        final ArrayList<ArrayList<AgendaEntry>> events = new ArrayList<ArrayList<AgendaEntry>>();
        /**
         * Title and location for each event entry; bindEvent reads index 0 as the title and index
         * 1 as the location.
         */
        final HashMap<AgendaEntry, String[]> texts = new HashMap<AgendaEntry, String[]>();
        int firstDay;
        int today;
        /**
         * Row index of the first day on or after today; it stays -1 when every loaded day is
         * before today.
         */
        int firstDayAfterYesterday = -1;
        /**
         * Row to scroll to when applied: the target day, or the first day of the requested event.
         */
        int selection;
        boolean keepPosition;
        String zone;

        @Override
        public void run() {
            // Must run on the UI thread, since it swaps the adapter's data and touches the list
            // view.
            data = this;
            loadedToday = today;
            loadedTimeZone = zone;
            notifyDataSetChanged();
            View first = listView.getChildAt(0);
            // With keepPosition, the first visible child's top offset is reused so the list keeps
            // its pixel position; with no child it falls back to 0.
            listView.setSelectionFromTop(selection,
                    keepPosition && first != null ? first.getTop() : 0);
        }
    }

    static int today(String zone) {
        Time now = new Time(zone);
        now.setToNow();
        // The zone's current UTC offset is passed so the result is the local date, not the UTC
        // date.
        return Time.getJulianDay(now.toMillis(false), now.gmtoff);
    }

    static int julianDay(long millis, String zone) {
        Time t = new Time(zone);
        t.set(millis);
        // The offset is taken at millis itself, so a daylight-saving change between now and millis
        // does not shift the day.
        return Time.getJulianDay(millis, t.gmtoff);
    }

    /**
     * Loads the days around goToTime (any thread; applied on the UI thread unless sync). Not
     * forced, a day already loaded in the same zone is only scrolled to. id selects that event's
     * first day instead; keepPosition keeps the scroll offset; zone null means the adapter's.
     */
    void refresh(Time goToTime, long id, String query, boolean forced, boolean keepPosition,
            String zone, boolean sync) {
        String tz = zone != null ? zone : timeZone;
        int goToDay = julianDay(goToTime.toMillis(false), tz);
        Loaded old = data;
        // For a window starting at day 1000 with 36 days, goToDay 1000 through 1035 only scrolls.
        // A load not yet applied has not set loadedTimeZone, so it does not count.
        if (!forced && tz.equals(loadedTimeZone) && goToDay >= old.firstDay
                && goToDay < old.firstDay + old.days.size()) {
            // Rows map one to one to days, so the day offset is the row position.
            listView.setSelection(goToDay - old.firstDay);
            return;
        }
        Loaded next = new Loaded();
        next.zone = tz;
        next.keepPosition = keepPosition;
        next.today = today(tz);
        next.firstDay = goToDay - DAYS_BEFORE;
        next.selection = DAYS_BEFORE;
        // The bound is inclusive: goToDay-7 through goToDay+28 gives 36 headers, each with an
        // empty event list at the same index.
        for (int day = next.firstDay; day <= goToDay + DAYS_AFTER; day++) {
            AgendaEntry header = new AgendaEntry(day, TYPE_DAY);
            // Days before today start collapsed, and the first day not before today records its
            // row once.
            if (day < next.today) {
                header.collapsed = true;
            } else if (next.firstDayAfterYesterday == -1) {
                next.firstDayAfterYesterday = day - next.firstDay;
            }
            next.days.add(header);
            next.events.add(new ArrayList<AgendaEntry>());
        }
        Time t = new Time(tz);
        // The query reaches one day before the first row and ends at the start of goToDay+30; add
        // drops any day that falls outside the rows.
        t.setJulianDay(next.firstDay - 1);
        long begin = t.toMillis(false);
        t.setJulianDay(goToDay + DAYS_AFTER + 2);
        Uri.Builder uri = (query != null ? Instances.CONTENT_SEARCH_URI : Instances.CONTENT_URI)
                .buildUpon();
        ContentUris.appendId(uri, begin);
        ContentUris.appendId(uri, t.toMillis(false));
        // A search query is appended as the last path segment, after the two time bounds.
        if (query != null) uri.appendPath(query);
        Cursor c = context.getContentResolver().query(uri.build(), PROJECTION,
                Calendars.VISIBLE + "=?", new String[] {"1"}, SORT);
        if (c != null) {
            // The cursor is closed even if add throws, and a null cursor leaves every day empty.
            try {
                while (c.moveToNext()) add(next, c, id);
            } finally {
                c.close();
            }
        }
        // The query runs on the calling thread either way; only the apply differs, being posted to
        // the list's handler unless sync is set.
        if (sync) {
            next.run();
        } else {
            listView.handler.post(next);
        }
    }

    /** Lists one instance on each of its days inside the loaded range. */
    private void add(Loaded next, Cursor c, long id) {
        // Column indices follow PROJECTION: 7 all-day, 5 begin, 6 end, 4 color, 0 event id, 1
        // calendar id, 8 has-alarm, 2 title, 3 location.
        boolean allDay = c.getInt(7) != 0;
        long start = c.getLong(5);
        long end = c.getLong(6);
        // All-day instances are stored at UTC midnights, so their days are counted in UTC; timed
        // ones use the load's zone.
        String dayZone = allDay ? Time.TIMEZONE_UTC : next.zone;
        int startDay = julianDay(start, dayZone);
        // The end is exclusive. An all-day event from day D 00:00 to D+1 00:00 UTC gives end-1 on
        // day D and is listed once. An end not after the start still yields the start day through
        // max.
        int endDay = Math.max(startDay, julianDay(end > start ? end - 1 : end, dayZone));
        for (int day = startDay; day <= endDay; day++) {
            int index = day - next.firstDay;
            // Days outside the window are skipped, so an event that starts before the first row
            // still appears on its later rows.
            if (index < 0 || index >= next.days.size()) continue;
            AgendaEntry entry = new AgendaEntry(day, TYPE_EVENT, c.getInt(4), start, end,
                    c.getLong(0), c.getLong(1), allDay, c.getInt(8) != 0);
            next.events.get(index).add(entry);
            next.texts.put(entry, new String[] {c.getString(2), c.getString(3)});
            // Only the event's first day selects it. One starting before the window leaves the
            // selection at the target day, and among several matching rows the last one read wins.
            if (entry.eventId == id && day == startDay) next.selection = index;
        }
    }

    int getDayAt(int position) {
        ArrayList<AgendaEntry> days = data.days;
        // Positions past the end clamp to the last day, and an empty list returns 0.
        return days.isEmpty() ? 0 : days.get(Math.min(position, days.size() - 1)).julianDay;
    }

    @Override
    public int getCount() {
        return data.days.size();
    }

    @Override
    public Object getItem(int position) {
        return data.days.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The Julian day doubles as the row id.
        return data.days.get(position).julianDay;
    }

    /**
     * setJulianDay puts the time at that day's midnight; the hour then comes from the controller's
     * time, and normalize(true) recomputes millis with the daylight-saving flag ignored.
     */
    private long dayMillis(int julianDay) {
        time.setJulianDay(julianDay);
        time.hour = controller.mDaytime.hour;
        return time.normalize(true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All lookups below use this one snapshot of data.
        Loaded shown = data;
        DayHeaderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.agenda_day_header, parent, false);
            holder = new DayHeaderHolder();
            holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.agenda_day_header);
            holder.dateView = (TextView) convertView.findViewById(R.id.agenda_day_date);
            holder.summaryView = (TextView) convertView.findViewById(R.id.agenda_day_summary);
            holder.eventsContainer =
                    (LinearLayout) convertView.findViewById(R.id.agenda_events_container);
            convertView.setTag(holder);
        } else {
            holder = (DayHeaderHolder) convertView.getTag();
            // The expand animation opened this day's events: remember it.
            int old = holder.julianDay - shown.firstDay;
            // The day is only updated while it still falls inside the current window; after a new
            // load, the old day may be out of range.
            if (holder.collapsed && holder.eventsContainer.getVisibility() == View.VISIBLE
                    && old >= 0 && old < shown.days.size()) {
                shown.days.get(old).collapsed = false;
            }
        }
        AgendaEntry day = shown.days.get(position);
        ArrayList<AgendaEntry> events = shown.events.get(position);
        holder.julianDay = day.julianDay;
        // A collapsed day with no events is shown open, since there is nothing to reveal.
        holder.collapsed = day.collapsed && !events.isEmpty();
        long millis = dayMillis(day.julianDay);
        holder.dateView.setText(Utils.formatDateRange(context, millis, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
        holder.dateView.setTextColor(context.getResources().getColor(
                position == shown.firstDayAfterYesterday ? R.color.agenda_today_color
                        : R.color.agenda_day_color));
        holder.dateView.setOnClickListener(new TimeSetClickListener(this, millis));
        holder.headerLayout.setTag(day);
        holder.headerLayout.setOnLongClickListener(this);
        holder.headerLayout.setOnClickListener(
                holder.collapsed ? new ListExpandClickListener(listView) : null);
        holder.headerLayout.setClickable(holder.collapsed);
        // An empty day shows the no-events text, and tapping it requests a new event at that day's
        // millis.
        if (events.isEmpty()) {
            holder.summaryView.setText(R.string.agenda_no_events);
            holder.summaryView.setOnClickListener(
                    new CreateEventRequestClickListener(listView, millis));
        } else {
            holder.summaryView.setText(context.getResources().getQuantityString(
                    R.plurals.agenda_event_count, events.size(), events.size()));
            holder.summaryView.setOnClickListener(
                    holder.collapsed ? new ExpandClickListener(this) : null);
        }
        // The summary shows for empty or collapsed days and hides once the events are visible.
        holder.summaryView.setVisibility(
                events.isEmpty() || holder.collapsed ? View.VISIBLE : View.GONE);
        // A recycled view may still be mid-animation; cancelling it and resetting scaleY keeps the
        // old day's animation out of this row.
        holder.eventsContainer.animate().cancel();
        holder.eventsContainer.setScaleY(1f);
        holder.eventsContainer.setVisibility(holder.collapsed ? View.GONE : View.VISIBLE);
        // Event cards are inflated anew on every bind rather than recycled.
        holder.eventsContainer.removeAllViews();
        for (int i = 0; i < events.size(); i++) {
            holder.eventsContainer.addView(bindEvent(events.get(i), shown.texts.get(events.get(i)),
                    i, holder.eventsContainer));
        }
        return convertView;
    }

    private View bindEvent(AgendaEntry entry, String[] texts, int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.agenda_item, parent, false);
        AgendaItemHolder item = new AgendaItemHolder();
        item.card = (CardView) view.findViewById(R.id.agenda_item_card);
        item.container = (RelativeLayout) view.findViewById(R.id.agenda_item_container);
        item.detailsLayout = (LinearLayout) view.findViewById(R.id.details_layout);
        item.eventIcon = (ImageView) view.findViewById(R.id.agenda_item_color_chip);
        item.title = (TextView) view.findViewById(R.id.event_name);
        item.when = (TextView) view.findViewById(R.id.time);
        item.where = (TextView) view.findViewById(R.id.where);
        item.startMillis = entry.startTime;
        item.endMillis = entry.endTime;
        item.allDay = entry.allDay;
        // The raw display color is mapped through Utils before it tints the chip.
        item.color = Utils.getDisplayColorFromColor(entry.color);
        item.position = position;
        view.setTag(item);

        item.eventIcon.setColorFilter(item.color);
        // A null or empty title falls back to the no-title label, just as an empty location hides
        // the where line below.
        item.title.setText(texts[0] == null || texts[0].isEmpty()
                ? context.getString(R.string.no_title_label) : texts[0]);
        if (entry.allDay) {
            item.when.setText(R.string.agenda_all_day);
        } else {
            item.when.setText(Utils.formatDateRange(context, entry.startTime, entry.endTime,
                    DateUtils.FORMAT_SHOW_TIME));
        }
        // Tapping the time jumps to the event's start, as tapping the header date jumps to its
        // day.
        item.when.setOnClickListener(new TimeSetClickListener(this, entry.startTime));
        item.where.setText(texts[1]);
        item.where.setVisibility(texts[1] == null || texts[1].isEmpty() ? View.GONE : View.VISIBLE);
        item.container.setTag(entry);
        // The entry tag tells the list view's click handler which event was tapped.
        item.container.setOnClickListener(listView);
        return view;
    }

    /** A long press on a day's header creates an event on that day. */
    @Override
    public boolean onLongClick(View v) {
        Time start = new Time(timeZone);
        // Only header layouts register this listener, and getView tags them with the day's
        // AgendaEntry, so the cast holds. The start time is at the controller's hour on that day.
        start.set(dayMillis(((AgendaEntry) v.getTag()).julianDay));
        Message msg = new Message();
        msg.obj = start;
        createEventHandler.sendMessage(msg);
        return true;
    }
}

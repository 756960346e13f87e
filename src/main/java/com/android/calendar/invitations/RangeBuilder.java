package com.android.calendar.invitations;

import android.provider.CalendarContract.Attendees;
import android.text.format.Time;

import com.android.calendar.Event;
import com.android.calendar.invitations.InvitationsFragment.InvitationEvents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Splits time from baseMillis onward into back-to-back ranges (today, the rest of this week, month
 * and year, then whole years) and sorts events into them, with one set of ranges for each attendee
 * status.
 */
public class RangeBuilder {

    private long baseMillis;

    private String timeZoneId;

    private int firstDay = Calendar.SUNDAY;

    private TimeSpot todaySpot;

    private TimeSpot weekSpot;

    private TimeSpot monthSpot;

    private TimeSpot yearSpot;

    private List<TimeSpot> yearSpots;

    private int yearCount;

    private int spanCount;

    private List<RangeAdapterInfo> openList;

    private List<RangeAdapterInfo> acceptedList;

    private List<RangeAdapterInfo> tentativeList;

    private List<RangeAdapterInfo> declinedList;

    public RangeBuilder(long baseMillis, String timeZoneId, int firstDay, int yearCount, int spanCount) {
        this.baseMillis = baseMillis;
        this.timeZoneId = timeZoneId;
        this.firstDay = firstDay;
        this.yearCount = yearCount;
        this.spanCount = spanCount;
        // The ranges must exist before the lists, because buildAdapterInfos reads them.
        reset();

    }

    /**
     * Drops all grouped events. process() adds to the current lists, so call this before
     * processing the same events again.
     */
    public void reset() {
        initSpots(yearCount);
        openList = buildAdapterInfos();
        acceptedList = buildAdapterInfos();
        tentativeList = buildAdapterInfos();
        declinedList = buildAdapterInfos();
    }

    public void reset(int yearCount) {
        this.yearCount = yearCount;
        reset();
    }

    /**
     * Runs from the base day to the end of the last whole year. With yearCount 0 it falls back to
     * the end of this year.
     */
    public int[] getJulianDayRange() {
        TimeSpot lastValidSpot = yearSpots == null || yearSpots.isEmpty() ? yearSpot :
                yearSpots.get(yearSpots.size() - 1);
        return new int[]{julianDay(baseMillis, timeZoneId),
                julianDay(lastValidSpot.end, timeZoneId)};
    }

    /**
     * Each end is the last millisecond of a day (23:59:59.999), and the next range starts one
     * millisecond later at midnight. The ranges therefore touch and never overlap.
     */
    private void initSpots(int yearCount) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(baseMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        todaySpot = new TimeSpot(baseMillis, calendar.getTimeInMillis());
        // The month and year end are those of today, even when the week runs into the next month.
        Calendar today = (Calendar) calendar.clone();
        // The week ends the day before firstDay. If this lands on today, the week range ends before
        // it starts. isValid() then fails and the range is left out, as is a month or year range
        // that the week already passed.
        calendar.setFirstDayOfWeek(firstDay);
        calendar.set(Calendar.DAY_OF_WEEK, firstDay == Calendar.SUNDAY ? Calendar.SATURDAY : firstDay - 1);
        weekSpot = new TimeSpot(todaySpot.end + 1, calendar.getTimeInMillis());
        calendar = today;
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        monthSpot = new TimeSpot(weekSpot.end + 1, calendar.getTimeInMillis());
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        yearSpot = new TimeSpot(monthSpot.end + 1, calendar.getTimeInMillis());
        yearSpots = new ArrayList<>(yearCount);
        if (yearCount > 0) {
            TimeSpot lastSpot = yearSpot;
            for (int count = 0; count < yearCount; count++) {
                lastSpot = nextYearSpot(lastSpot);
                yearSpots.add(lastSpot);
            }
        }
    }

    /**
     * Example: a range ending 31 Dec 23:59:59.999 gives one from 1 Jan 00:00 to 31 Dec
     * 23:59:59.999 of the next year.
     */
    private TimeSpot nextYearSpot(TimeSpot lastSpot) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(lastSpot.end);
        // Going back to day 1 first keeps an old day 366 from carrying into a later year when the
        // year changes.
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        return new TimeSpot(lastSpot.end + 1, calendar.getTimeInMillis());
    }

    /**
     * Each call builds new objects, so the four status lists never share an event list. Today is
     * always present, so the list is never empty.
     */
    private List<RangeAdapterInfo> buildAdapterInfos() {
        List<RangeAdapterInfo> list = new ArrayList<>(4);
        list.add(new RangeAdapterInfo(RangeAdapterInfo.Type.TODAY, todaySpot));
        if (weekSpot.isValid()) {
            list.add(new RangeAdapterInfo(RangeAdapterInfo.Type.THIS_WEEK, weekSpot));
        }
        if (monthSpot.isValid()) {
            list.add(new RangeAdapterInfo(RangeAdapterInfo.Type.THIS_MONTH, monthSpot));
        }
        if (yearSpot.isValid()) {
            list.add(new RangeAdapterInfo(RangeAdapterInfo.Type.THIS_YEAR, yearSpot));
        }
        for (int i = 0; i < yearSpots.size(); i++) {
            TimeSpot spot = yearSpots.get(i);
            if (spot.isValid()) {
                list.add(new RangeAdapterInfo(RangeAdapterInfo.Type.YEAR, spot));
            }
        }
        return list;
    }

    /**
     * Events with any other attendee status are dropped.
     */
    public InvitationEvents process(List<Event> events) {
        for (Event event : events) {
            switch (event.selfAttendeeStatus) {
                case Attendees.ATTENDEE_STATUS_ACCEPTED:
                    addEvent(acceptedList, event);
                    break;
                case Attendees.ATTENDEE_STATUS_DECLINED:
                    addEvent(declinedList, event);
                    break;
                case Attendees.ATTENDEE_STATUS_INVITED:
                    addEvent(openList, event);
                    break;
                case Attendees.ATTENDEE_STATUS_TENTATIVE:
                    addEvent(tentativeList, event);
                    break;
                default:
                    break;
            }
        }
        prepareList(openList);
        prepareList(acceptedList);
        prepareList(tentativeList);
        prepareList(declinedList);
        assignOffsets(openList);
        assignOffsets(acceptedList);
        assignOffsets(tentativeList);
        assignOffsets(declinedList);
        InvitationEvents invitationEvents = new InvitationEvents();
        invitationEvents.openList = openList;
        invitationEvents.acceptedList = acceptedList;
        invitationEvents.tentativeList = tentativeList;
        invitationEvents.declinedList = declinedList;
        return invitationEvents;
    }

    private void prepareList(List<RangeAdapterInfo> list) {
        //do nothing
    }

    /**
     * Offsets are running totals of item counts, counted with the grid's span as the adapter
     * counts them. Counts 3, 0 and 5 give offsets 0, 3 and 3.
     */
    private void assignOffsets(List<RangeAdapterInfo> list) {
        int offset = 0;
        for (int i = 0; i < list.size(); i++) {
            RangeAdapterInfo adapterInfo = list.get(i);
            adapterInfo.offset = offset;
            offset += adapterInfo.getItemCount(spanCount);
        }
    }

    /**
     * Ranges are in ascending order and the first overlapping one wins. An event that spans today
     * and this week is listed under today only.
     */
    private void addEvent(List<RangeAdapterInfo> list, Event event) {
        boolean added = false;
        for (int i = 0; i < list.size(); i++) {
            RangeAdapterInfo adapterInfo = list.get(i);
            int comp = TimeSpot.from(event).compareTo(adapterInfo.timeSpot);
            if (comp < 0) {
                // The event ends before this range and missed every earlier one, so it is not
                // added anywhere.
                return;
            }
            if (comp == 0) {
                adapterInfo.events.add(event);
                added = true;
                break;
            }
        }
        // append further years until one covers the event
        while (!added) {
            int size = list.size();
            RangeAdapterInfo lastInfo = list.get(size - 1);
            RangeAdapterInfo newInfo = new RangeAdapterInfo(RangeAdapterInfo.Type.YEAR,
                    nextYearSpot(lastInfo.timeSpot));
            int comp = TimeSpot.from(event).compareTo(newInfo.timeSpot);
            if (comp < 0) {
                break;
            }
            if (comp == 0) {
                newInfo.events.add(event);
                list.add(newInfo);
                break;
            }
            list.add(newInfo);
        }
    }

    private int julianDay(long millis, String timeZoneId) {
        // Uses the zone offset in effect at that instant, so daylight saving is counted; Time
        // takes it in seconds.
        return Time.getJulianDay(millis, TimeZone.getTimeZone(timeZoneId).getOffset(millis) / 1000);
    }

    /**
     * A span with both ends inclusive.
     */
    public static class TimeSpot implements Comparable<TimeSpot> {

        public static final int BEFORE = -1;

        public static final int EQUAL = 0;

        public static final int AFTER = 1;

        public static final int WRAPS = -2;

        public static final int IS_WRAPPED = 2;

        /**
         * This shares -2 with WRAPS, and OVERLAPPING_START_AFTER shares 2 with IS_WRAPPED, so
         * callers cannot tell them apart.
         */
        public static final int OVERLAPPING_START_BEFORE = -2;

        public static final int OVERLAPPING_START_AFTER = 2;

        public static final int INVALID_COMPARISON = -4;

        long start;

        long end;

        public TimeSpot(long start, long end) {
            this.start = start;
            this.end = end;
        }

        /**
         * Compares two intervals of time, possibly of different lengths
         *
         * @param o interval to compare against this one
         * @return - 1 if this interval ends before the given spot starts<br/>
         * <code>0</code> if the two intervals overlap<br/>
         * <code>1</code> if this interval starts after the given spot ends
         */
        @Override
        public int compareTo(TimeSpot o) {
            // Any overlap counts as EQUAL, so this is not a total order and does not match
            // equals().
            return end < o.start ? BEFORE :
                    start > o.end ? AFTER : EQUAL;
        }

        /**
         * One less than the number of milliseconds covered, because both ends are inclusive.
         */
        public long getDuration() {
            return end - start;
        }

        /**
         * Compares a specific moment of time against this interval
         *
         * @param millis millisecond count since epoch
         * @return <code>-1</code> if the specific moment occurs before this interval starts<br/>
         * <code>0</code> if the given moment occurs within this interval (inclusive)<br/>
         * <code>1</code> if the given moment occurs after this interval ends
         */
        public int compareTo(long millis) {
            return millis < start ? BEFORE :
                    millis > end ? AFTER : EQUAL;
        }

        /**
         * The checks run in order. Each later one assumes the earlier ones failed.
         */
        public int compareFullyTo(TimeSpot o) {
            if (!isValid() || !o.isValid())
                return INVALID_COMPARISON;
            if (end < o.start)
                return BEFORE;
            if (start > o.end)
                return AFTER;
            if (start == o.start && end == o.end)
                return EQUAL;
            if (start < o.start && end > o.end)
                return WRAPS;
            if (start >= o.start && end <= o.end)
                return IS_WRAPPED;
            if (start < o.start && end > o.start)
                return OVERLAPPING_START_BEFORE;
            if (start > o.start && start < o.end)
                return OVERLAPPING_START_AFTER;
            return INVALID_COMPARISON;
        }

        boolean isValid() {
            // A span whose start equals its end counts as invalid.
            return start < end;
        }

        public static TimeSpot from(Event event) {
            return new TimeSpot(event.startMillis, event.endMillis);
        }

        public static TimeSpot daySpot(long baseMillis, String timeZoneId) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
            calendar.setTimeInMillis(baseMillis);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long start = calendar.getTimeInMillis();
            // The end is the start of the next day, minus one millisecond, so a day on which
            // daylight saving time changes keeps its 23 or 25 hours.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return new TimeSpot(start, calendar.getTimeInMillis() - 1);
        }
    }
}

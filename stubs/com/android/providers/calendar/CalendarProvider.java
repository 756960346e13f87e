// Stand-in for the device's calendar provider (a host program that is not here): a small
// SQLite-backed ContentProvider for the CalendarContract URIs and columns the app uses. Not the
// platform's code. Tests register it with
// Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY).
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.CalendarAlerts;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Calendars, Events, Attendees, Reminders and CalendarAlerts are tables (their
 * query sources join in the calendar and event columns). Instances are worked out at each query
 * from the events (RRULE with FREQ, INTERVAL, COUNT, UNTIL and, for weekly rules, BYDAY), less the
 * instances that exception rows replace or cancel, and the app's selection runs over them in SQL.
 */
public class CalendarProvider extends ContentProvider {
    private static final long DAY = 86400000L;
    private static final int EPOCH_JULIAN_DAY = 2440588;
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    // Table i has the match codes 2i (all rows) and 2i+1 (one row by id).
    private static final String[] TABLES =
            {"Calendars", "Events", "Attendees", "Reminders", "CalendarAlerts"};
    private static final String[] SOURCES =
            {"Calendars", "view_events", "Attendees", "Reminders", "view_alerts"};
    private static final Uri[] URIS = {Calendars.CONTENT_URI, Events.CONTENT_URI,
            Attendees.CONTENT_URI, Reminders.CONTENT_URI, CalendarAlerts.CONTENT_URI};
    private static final int EVENTS = 1;
    private static final int ATTENDEES = 2;
    private static final int REMINDERS = 3;
    private static final int EXCEPTION = 100;
    private static final int INSTANCES = 101;
    private static final int INSTANCES_BY_DAY = 102;
    private static final int INSTANCES_SEARCH = 103;
    private static final int INSTANCES_SEARCH_BY_DAY = 104;

    private static final String[] CALENDAR_COLUMNS = {
            Calendars.ACCOUNT_NAME + " TEXT", Calendars.ACCOUNT_TYPE + " TEXT",
            Calendars.NAME + " TEXT", Calendars.CALENDAR_DISPLAY_NAME + " TEXT",
            Calendars.CALENDAR_COLOR + " INTEGER", Calendars.CALENDAR_COLOR_KEY + " TEXT",
            Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER DEFAULT " + Calendars.CAL_ACCESS_OWNER,
            Calendars.OWNER_ACCOUNT + " TEXT", Calendars.VISIBLE + " INTEGER DEFAULT 1",
            Calendars.SYNC_EVENTS + " INTEGER DEFAULT 1", Calendars.CALENDAR_TIME_ZONE + " TEXT",
            Calendars.CALENDAR_LOCATION + " TEXT", Calendars.IS_PRIMARY + " INTEGER DEFAULT 0",
            Calendars.MAX_REMINDERS + " INTEGER DEFAULT 5",
            Calendars.ALLOWED_REMINDERS + " TEXT DEFAULT '0,1'",
            Calendars.ALLOWED_AVAILABILITY + " TEXT DEFAULT '0,1'",
            Calendars.ALLOWED_ATTENDEE_TYPES + " TEXT DEFAULT '0,1,2'",
            Calendars.CAN_ORGANIZER_RESPOND + " INTEGER DEFAULT 1",
            Calendars.CAN_MODIFY_TIME_ZONE + " INTEGER DEFAULT 1",
            Calendars.DELETED + " INTEGER DEFAULT 0"};
    /** The calendar columns that event, instance and alert rows also carry. */
    private static final String[] CALENDAR_JOINED = {Calendars.CALENDAR_COLOR,
            Calendars.CALENDAR_COLOR_KEY, Calendars.CALENDAR_DISPLAY_NAME,
            Calendars.CALENDAR_ACCESS_LEVEL, Calendars.OWNER_ACCOUNT, Calendars.ACCOUNT_NAME,
            Calendars.ACCOUNT_TYPE, Calendars.VISIBLE, Calendars.SYNC_EVENTS,
            Calendars.CALENDAR_TIME_ZONE, Calendars.IS_PRIMARY, Calendars.MAX_REMINDERS,
            Calendars.ALLOWED_REMINDERS, Calendars.ALLOWED_AVAILABILITY,
            Calendars.ALLOWED_ATTENDEE_TYPES, Calendars.CAN_ORGANIZER_RESPOND,
            Calendars.CAN_MODIFY_TIME_ZONE};
    private static final String[] EVENT_COLUMNS = {
            Events.CALENDAR_ID + " INTEGER", Events.TITLE + " TEXT", Events.DESCRIPTION + " TEXT",
            Events.EVENT_LOCATION + " TEXT", Events.EVENT_COLOR + " INTEGER",
            Events.EVENT_COLOR_KEY + " TEXT", Events.STATUS + " INTEGER",
            Events.SELF_ATTENDEE_STATUS + " INTEGER DEFAULT 0", Events.DTSTART + " INTEGER",
            Events.DTEND + " INTEGER", Events.EVENT_TIMEZONE + " TEXT",
            Events.EVENT_END_TIMEZONE + " TEXT", Events.DURATION + " TEXT",
            Events.ALL_DAY + " INTEGER DEFAULT 0", Events.ACCESS_LEVEL + " INTEGER DEFAULT 0",
            Events.AVAILABILITY + " INTEGER DEFAULT 0", Events.HAS_ALARM + " INTEGER DEFAULT 0",
            Events.HAS_EXTENDED_PROPERTIES + " INTEGER DEFAULT 0", Events.RRULE + " TEXT",
            Events.RDATE + " TEXT", Events.EXRULE + " TEXT", Events.EXDATE + " TEXT",
            Events.ORIGINAL_ID + " INTEGER", Events.ORIGINAL_SYNC_ID + " TEXT",
            Events.ORIGINAL_INSTANCE_TIME + " INTEGER", Events.ORIGINAL_ALL_DAY + " INTEGER",
            Events.LAST_DATE + " INTEGER", Events.HAS_ATTENDEE_DATA + " INTEGER DEFAULT 1",
            Events.GUESTS_CAN_MODIFY + " INTEGER DEFAULT 0",
            Events.GUESTS_CAN_INVITE_OTHERS + " INTEGER DEFAULT 1",
            Events.GUESTS_CAN_SEE_GUESTS + " INTEGER DEFAULT 1", Events.ORGANIZER + " TEXT",
            Events.IS_ORGANIZER + " TEXT", Events.UID_2445 + " TEXT",
            Events.CUSTOM_APP_PACKAGE + " TEXT", Events.CUSTOM_APP_URI + " TEXT",
            Events.DELETED + " INTEGER DEFAULT 0", Events.DIRTY + " INTEGER DEFAULT 0",
            Events._SYNC_ID + " TEXT"};
    private static final String[] ATTENDEE_COLUMNS = {Attendees.EVENT_ID + " INTEGER",
            Attendees.ATTENDEE_NAME + " TEXT", Attendees.ATTENDEE_EMAIL + " TEXT",
            Attendees.ATTENDEE_RELATIONSHIP + " INTEGER DEFAULT 0",
            Attendees.ATTENDEE_TYPE + " INTEGER DEFAULT 0",
            Attendees.ATTENDEE_STATUS + " INTEGER DEFAULT 0",
            Attendees.ATTENDEE_IDENTITY + " TEXT", Attendees.ATTENDEE_ID_NAMESPACE + " TEXT"};
    private static final String[] REMINDER_COLUMNS = {Reminders.EVENT_ID + " INTEGER",
            Reminders.MINUTES + " INTEGER DEFAULT -1", Reminders.METHOD + " INTEGER DEFAULT 0"};
    private static final String[] ALERT_COLUMNS = {CalendarAlerts.EVENT_ID + " INTEGER",
            "\"" + CalendarAlerts.BEGIN + "\" INTEGER", "\"" + CalendarAlerts.END + "\" INTEGER",
            CalendarAlerts.ALARM_TIME + " INTEGER", CalendarAlerts.CREATION_TIME + " INTEGER",
            CalendarAlerts.RECEIVED_TIME + " INTEGER", CalendarAlerts.NOTIFY_TIME + " INTEGER",
            CalendarAlerts.STATE + " INTEGER DEFAULT 0", CalendarAlerts.MINUTES + " INTEGER"};
    private static final String[][] COLUMNS = {CALENDAR_COLUMNS, EVENT_COLUMNS, ATTENDEE_COLUMNS,
            REMINDER_COLUMNS, ALERT_COLUMNS};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < URIS.length; i++) {
            String path = URIS[i].getPath().substring(1);
            MATCHER.addURI(CalendarContract.AUTHORITY, path, 2 * i);
            MATCHER.addURI(CalendarContract.AUTHORITY, path + "/#", 2 * i + 1);
        }
        MATCHER.addURI(CalendarContract.AUTHORITY,
                CalendarAlerts.CONTENT_URI_BY_INSTANCE.getPath().substring(1), 8);
        MATCHER.addURI(CalendarContract.AUTHORITY, "exception/#", EXCEPTION);
        addRange(Instances.CONTENT_URI, "/*/*", INSTANCES);
        addRange(Instances.CONTENT_BY_DAY_URI, "/*/*", INSTANCES_BY_DAY);
        addRange(Instances.CONTENT_SEARCH_URI, "/*/*/*", INSTANCES_SEARCH);
        addRange(Instances.CONTENT_SEARCH_BY_DAY_URI, "/*/*/*", INSTANCES_SEARCH_BY_DAY);
    }

    private static void addRange(Uri base, String tail, int code) {
        MATCHER.addURI(CalendarContract.AUTHORITY, base.getPath().substring(1) + tail, code);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // This stub always returns null, whatever the URI, whereas the platform calendar provider
        // answers with a MIME type for URIs such as events, reminders and instances.
        return null;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * No calendar permission is checked here or in the other entry points, whereas the platform
     * provider is guarded by READ_CALENDAR and WRITE_CALENDAR, so a caller lacking them is refused
     * there but served here.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        Cursor cursor;
        if (match >= INSTANCES) {
            cursor = queryInstances(uri, match, projection, selection, selectionArgs, sortOrder);
        } else {
            match = tableMatch(uri);
            cursor = db().query(SOURCES[match / 2], projection, where(match, selection),
                    args(match, uri, selectionArgs), null, null, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), CalendarContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        long id;
        if (match == EXCEPTION) {
            id = insertException(ContentUris.parseId(uri), values);
            match = 2 * EVENTS;
        } else {
            match = tableMatch(uri);
            // Rows go in exactly as given, with no validation and no derived columns. The platform
            // provider rejects a new event that lacks a calendar id, DTSTART, a time zone, or both
            // DTEND and DURATION. It also fills in columns such as lastDate and dirty.
            id = db().insertOrThrow(TABLES[match / 2], null, values);
        }
        changed(uri, match);
        return ContentUris.withAppendedId(URIS[match / 2], id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = tableMatch(uri);
        String rows = where(match, selection);
        String[] rowArgs = args(match, uri, selectionArgs);
        if (match / 2 == EVENTS) {
            setOwnerStatus(values, rows == null ? "1" : rows, rowArgs);
        }
        // Event updates here leave dirty untouched and ignore the caller-is-sync-adapter query
        // parameter, whereas the platform provider marks rows changed by an ordinary app as dirty
        // so they get synced.
        int count = db().update(TABLES[match / 2], values, rows, rowArgs);
        changed(uri, match);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = tableMatch(uri);
        SQLiteDatabase db = db();
        // Rows are removed at once. For a caller that is not a sync adapter, the platform provider
        // only sets deleted and dirty on an event row and leaves its removal to the sync adapter.
        int count = db.delete(TABLES[match / 2], where(match, selection),
                args(match, uri, selectionArgs));
        // Rows that belonged to a deleted calendar or event go with it.
        db.execSQL("DELETE FROM Events WHERE calendar_id NOT IN (SELECT _id FROM Calendars)");
        db.execSQL("DELETE FROM Events WHERE original_id IS NOT NULL"
                + " AND original_id NOT IN (SELECT _id FROM Events)");
        for (String table : new String[] {"Attendees", "Reminders", "CalendarAlerts"}) {
            db.execSQL("DELETE FROM " + table + " WHERE event_id NOT IN (SELECT _id FROM Events)");
        }
        changed(uri, match);
        return count;
    }

    /** The match code of a table URI (all rows or one row). */
    private static int tableMatch(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0 || match >= EXCEPTION) {
            // URIs that the platform provider serves, such as Colors, ExtendedProperties and
            // EventDays, end up here and fail with this exception in this stub.
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        return match;
    }

    private static String where(int match, String selection) {
        if (match % 2 == 0) {
            return selection;
        }
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] args(int match, Uri uri, String[] selectionArgs) {
        return match % 2 == 0 ? selectionArgs : concat(
                new String[] {uri.getLastPathSegment()}, selectionArgs);
    }

    private static String[] concat(String[] first, String[] second) {
        if (second == null) {
            return first;
        }
        String[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /** Keeps the values derived from attendees and reminders in step, and tells observers. */
    private void changed(Uri uri, int match) {
        if (match / 2 == ATTENDEES) {
            // The attendee whose email is the calendar owner's answers for the event.
            String self = " FROM Attendees a, Calendars c WHERE a.event_id = Events._id"
                    + " AND c._id = Events.calendar_id AND a.attendeeEmail = c.ownerAccount";
            db().execSQL("UPDATE Events SET selfAttendeeStatus = (SELECT a.attendeeStatus" + self
                    + " LIMIT 1) WHERE EXISTS (SELECT 1" + self + ")");
        } else if (match / 2 == REMINDERS) {
            db().execSQL("UPDATE Events SET hasAlarm ="
                    + " EXISTS (SELECT 1 FROM Reminders r WHERE r.event_id = Events._id)");
        }
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Adds an exception row for the instance at ORIGINAL_INSTANCE_TIME of the event: a copy of the
     * event without its recurrence, moved to that instance, overridden by the given values (e.g.
     * STATUS_CANCELED to cancel that one instance). It gets the event's attendees, the owner
     * answering with the given SELF_ATTENDEE_STATUS if any, and its reminders.
     */
    private long insertException(long eventId, ContentValues values) {
        ContentValues row = new ContentValues();
        try (Cursor c = db().query("Events", null, "_id=?", new String[] {"" + eventId},
                null, null, null)) {
            if (!c.moveToFirst()) {
                throw new IllegalArgumentException("No event " + eventId);
            }
            DatabaseUtils.cursorRowToContentValues(c, row);
        }
        long start = values.getAsLong(Events.ORIGINAL_INSTANCE_TIME);
        Long dtend = row.getAsLong(Events.DTEND);
        long length = dtend != null ? dtend - row.getAsLong(Events.DTSTART)
                : duration(row.getAsString(Events.DURATION));
        for (String key : new String[] {Events._ID, Events.RRULE, Events.RDATE, Events.EXRULE,
                Events.EXDATE, Events.DURATION, Events.LAST_DATE, Events._SYNC_ID}) {
            row.remove(key);
        }
        row.put(Events.DTSTART, start);
        row.put(Events.DTEND, start + length);
        row.put(Events.ORIGINAL_ID, eventId);
        row.put(Events.ORIGINAL_ALL_DAY, row.getAsInteger(Events.ALL_DAY));
        row.putAll(values);
        long id = db().insertOrThrow("Events", null, row);
        copyRows("Attendees", ATTENDEE_COLUMNS, eventId, id);
        copyRows("Reminders", REMINDER_COLUMNS, eventId, id);
        setOwnerStatus(values, "_id=?", new String[] {"" + id});
        return id;
    }

    /**
     * The calendar owner's attendee row of each selected event answers with the SELF_ATTENDEE_STATUS
     * of the values, when they hold one.
     */
    private void setOwnerStatus(ContentValues values, String selection, String[] selectionArgs) {
        if (!values.containsKey(Events.SELF_ATTENDEE_STATUS)) return;
        db().execSQL("UPDATE Attendees SET attendeeStatus = ? WHERE attendeeEmail = (SELECT"
                + " c.ownerAccount FROM Events e, Calendars c WHERE e._id = Attendees.event_id"
                + " AND c._id = e.calendar_id) AND event_id IN (SELECT _id FROM Events WHERE "
                + selection + ")", concat(new String[] {
                values.getAsString(Events.SELF_ATTENDEE_STATUS)}, selectionArgs));
    }

    /** Copies an event's rows of the table (its first column is the event id) to another event. */
    private void copyRows(String table, String[] columns, long from, long to) {
        StringBuilder names = new StringBuilder();
        for (int i = 1; i < columns.length; i++) {
            names.append(", ").append(columns[i].split(" ")[0]);
        }
        db().execSQL("INSERT INTO " + table + " (event_id" + names + ") SELECT ?" + names + " FROM "
                + table + " WHERE event_id = ?", new Object[] {to, from});
    }

    /**
     * The platform provider keeps an expanded Instances table between queries and widens it as
     * requested ranges grow. This stub instead empties and refills the table on every query,
     * inside a transaction that is never marked successful. The refill is therefore rolled back
     * once copy has taken the rows out.
     */
    private synchronized Cursor queryInstances(Uri uri, int match, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        long from = Long.parseLong(segments.get(2));
        long to = Long.parseLong(segments.get(3));
        boolean byDay = match == INSTANCES_BY_DAY || match == INSTANCES_SEARCH_BY_DAY;
        StringBuilder where = new StringBuilder(byDay ? "startDay<=? AND endDay>=?"
                : "\"begin\"<=? AND \"end\">=?");
        List<String> args = new ArrayList<>(Arrays.asList("" + to, "" + from));
        if (segments.size() > 4) {
            for (String word : segments.get(4).trim().split("\\s+")) {
                where.append(" AND (title LIKE ? OR description LIKE ? OR eventLocation LIKE ?)");
                args.addAll(Arrays.asList("%" + word + "%", "%" + word + "%", "%" + word + "%"));
            }
        }
        if (selection != null) {
            where.append(" AND (").append(selection).append(')');
        }
        String[] allArgs = concat(args.toArray(new String[0]), selectionArgs);
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete("Instances", null, null);
            // Day ranges are widened by a day each way, as every zone is within a day of UTC.
            expand(db, byDay ? (from - EPOCH_JULIAN_DAY - 1) * DAY : from,
                    byDay ? (to - EPOCH_JULIAN_DAY + 2) * DAY : to);
            try (Cursor c = db.query("view_instances", projection, where.toString(), allArgs,
                    null, null, sortOrder != null ? sortOrder : "begin ASC")) {
                return copy(c);
            }
        } finally {
            db.endTransaction();
        }
    }

    /** Fills the Instances table with the instances that meet [rangeBegin, rangeEnd]. */
    private static void expand(SQLiteDatabase db, long rangeBegin, long rangeEnd) {
        Set<String> replaced = new HashSet<>();
        try (Cursor x = db.rawQuery("SELECT original_id, originalInstanceTime FROM Events"
                + " WHERE original_id IS NOT NULL", null)) {
            while (x.moveToNext()) {
                replaced.add(x.getLong(0) + "@" + x.getLong(1));
            }
        }
        SQLiteStatement insert = db.compileStatement(
                "INSERT OR IGNORE INTO Instances VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
        try (Cursor e = db.rawQuery("SELECT _id, dtstart, dtend, duration, allDay, eventTimezone,"
                + " rrule, eventStatus, original_id FROM Events WHERE deleted = 0 AND dtstart <= ?",
                new String[] {"" + rangeEnd})) {
            while (e.moveToNext()) {
                boolean exception = !e.isNull(8);
                if (exception && !e.isNull(7) && e.getInt(7) == Events.STATUS_CANCELED) {
                    continue;
                }
                long id = e.getLong(0);
                long start = e.getLong(1);
                long length = e.isNull(2) ? duration(e.getString(3)) : e.getLong(2) - start;
                boolean allDay = e.getInt(4) != 0;
                TimeZone tz = e.isNull(5) ? (allDay ? UTC : TimeZone.getDefault())
                        : TimeZone.getTimeZone(e.getString(5));
                // All-day instances keep their days in the event's (UTC) zone; others take the
                // device's zone.
                TimeZone dayZone = allDay ? tz : TimeZone.getDefault();
                for (long begin : occurrences(start, exception ? null : e.getString(6), tz,
                        rangeEnd)) {
                    long end = begin + length;
                    if (end < rangeBegin || replaced.contains(id + "@" + begin)) {
                        continue;
                    }
                    long local = begin + dayZone.getOffset(begin);
                    long localEnd = end + dayZone.getOffset(end);
                    long startDay = Math.floorDiv(local, DAY) + EPOCH_JULIAN_DAY;
                    long endDay = Math.floorDiv(localEnd, DAY) + EPOCH_JULIAN_DAY;
                    long endMinute = Math.floorMod(localEnd, DAY) / 60000;
                    if (endMinute == 0 && endDay > startDay) {
                        // Ending at midnight is the end of the day before.
                        endDay--;
                        endMinute = 24 * 60;
                    }
                    // The instance id stays the same for the same event and start time.
                    insert.bindLong(1, id * 100000000L
                            + Math.floorMod(Math.floorDiv(begin, 60000L), 100000000L));
                    insert.bindLong(2, id);
                    insert.bindLong(3, begin);
                    insert.bindLong(4, end);
                    insert.bindLong(5, startDay);
                    insert.bindLong(6, endDay);
                    insert.bindLong(7, Math.floorMod(local, DAY) / 60000);
                    insert.bindLong(8, endMinute);
                    insert.executeInsert();
                }
            }
        } finally {
            insert.close();
        }
    }

    /** The start times of an event's instances up to last, from its DTSTART and RRULE. */
    static List<Long> occurrences(long dtstart, String rrule, TimeZone tz, long last) {
        List<Long> out = new ArrayList<>();
        Map<String, String> rule = new HashMap<>();
        for (String part : rrule == null ? new String[0] : rrule.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                rule.put(part.substring(0, eq).trim().toUpperCase(Locale.US),
                        part.substring(eq + 1).trim().toUpperCase(Locale.US));
            }
        }
        List<String> freqs = Arrays.asList("DAILY", "WEEKLY", "MONTHLY", "YEARLY");
        // Only FREQ, INTERVAL, COUNT, UNTIL and weekly BYDAY are understood here, with weeks
        // always starting on Monday. The RDATE, EXRULE and EXDATE columns are ignored, as are rule
        // parts such as BYMONTHDAY, BYSETPOS and WKST, all of which the platform's recurrence
        // expansion honours. A FREQ such as HOURLY gives only the first instance.
        int kind = freqs.indexOf(rule.get("FREQ"));
        if (kind < 0) {
            // No rule (or one of another frequency): the first instance only.
            if (dtstart <= last) {
                out.add(dtstart);
            }
            return out;
        }
        int field = new int[] {Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH,
                Calendar.YEAR}[kind];
        int interval = rule.containsKey("INTERVAL")
                ? Math.max(1, Integer.parseInt(rule.get("INTERVAL"))) : 1;
        int count = rule.containsKey("COUNT") ? Integer.parseInt(rule.get("COUNT"))
                : Integer.MAX_VALUE;
        if (rule.containsKey("UNTIL")) {
            last = Math.min(last, until(rule.get("UNTIL"), tz));
        }
        Set<Integer> weekdays = new HashSet<>();
        if (kind == 1 && rule.containsKey("BYDAY")) {
            List<String> names = Arrays.asList("SU", "MO", "TU", "WE", "TH", "FR", "SA");
            for (String day : rule.get("BYDAY").split(",")) {
                String name = day.replaceAll("[^A-Z]", "");
                if (names.contains(name)) {
                    weekdays.add(Calendar.SUNDAY + names.indexOf(name));
                }
            }
        }
        Calendar first = Calendar.getInstance(tz);
        first.setTimeInMillis(dtstart);
        int n = 0;
        for (int k = 0; n < count; k++) {
            Calendar period = (Calendar) first.clone();
            period.add(field, k * interval);
            List<Calendar> candidates = new ArrayList<>();
            if (!weekdays.isEmpty()) {
                // The days named in the period's week, which starts on Monday.
                period.add(Calendar.DAY_OF_MONTH, -((period.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                for (int d = 0; d < 7; d++) {
                    Calendar day = (Calendar) period.clone();
                    day.add(Calendar.DAY_OF_MONTH, d);
                    if (weekdays.contains(day.get(Calendar.DAY_OF_WEEK))) {
                        candidates.add(day);
                    }
                }
            } else if (kind < 2
                    || period.get(Calendar.DAY_OF_MONTH) == first.get(Calendar.DAY_OF_MONTH)) {
                // A month or year without the start's day (the 31st, 29 February) has none.
                candidates.add(period);
            }
            if (period.getTimeInMillis() > last) {
                break;
            }
            for (Calendar c : candidates) {
                long t = c.getTimeInMillis();
                if (t < dtstart) {
                    continue;
                }
                if (t > last || n >= count) {
                    return out;
                }
                out.add(t);
                n++;
            }
        }
        return out;
    }

    /** UNTIL as a time: a date counts to its end; a time without Z is in the event's zone. */
    private static long until(String value, TimeZone tz) {
        boolean date = value.length() == 8;
        SimpleDateFormat format = new SimpleDateFormat(date ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss",
                Locale.US);
        format.setTimeZone(value.endsWith("Z") ? UTC : tz);
        try {
            return format.parse(value).getTime() + (date ? DAY - 1 : 0);
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    private static final Pattern DURATION = Pattern.compile(
            "([+-]?)P(?:(\\d+)W)?(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

    /** An RFC 2445 duration such as P1D, PT1H30M or P3600S in milliseconds; 0 if none. */
    static long duration(String value) {
        Matcher m = value == null ? null : DURATION.matcher(value.trim());
        if (m == null || !m.matches()) {
            return 0;
        }
        long[] unit = {7 * DAY, DAY, 3600000L, 60000L, 1000L};
        long millis = 0;
        for (int i = 0; i < unit.length; i++) {
            if (m.group(i + 2) != null) {
                millis += Long.parseLong(m.group(i + 2)) * unit[i];
            }
        }
        return "-".equals(m.group(1)) ? -millis : millis;
    }

    /** Copies the rows out, so the cursor outlives the next refill of the Instances table. */
    private static Cursor copy(Cursor c) {
        MatrixCursor out = new MatrixCursor(c.getColumnNames(), c.getCount());
        while (c.moveToNext()) {
            Object[] row = new Object[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER: row[i] = c.getLong(i); break;
                    case Cursor.FIELD_TYPE_FLOAT: row[i] = c.getDouble(i); break;
                    case Cursor.FIELD_TYPE_STRING: row[i] = c.getString(i); break;
                    case Cursor.FIELD_TYPE_BLOB: row[i] = c.getBlob(i); break;
                    default: row[i] = null;
                }
            }
            out.addRow(row);
        }
        return out;
    }

    /** ", p.a AS a, p.b AS b" for the names of the column definitions. */
    private static String names(String[] columns, String prefix) {
        StringBuilder out = new StringBuilder();
        for (String column : columns) {
            String name = column.split(" ")[0];
            out.append(", ").append(prefix).append(name).append(" AS ").append(name);
        }
        return out.toString();
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // A null name gives an in-memory database, so every row is lost with the provider
            // instance, whereas the platform provider keeps its calendar database in a file that
            // survives restarts.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (int i = 0; i < TABLES.length; i++) {
                db.execSQL("CREATE TABLE " + TABLES[i] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + String.join(", ", COLUMNS[i]) + ")");
            }
            db.execSQL("CREATE TABLE Instances (_id INTEGER PRIMARY KEY, event_id INTEGER,"
                    + " \"begin\" INTEGER, \"end\" INTEGER, startDay INTEGER, endDay INTEGER,"
                    + " startMinute INTEGER, endMinute INTEGER)");
            db.execSQL("CREATE VIEW view_events AS SELECT e.*,"
                    + " COALESCE(e.eventColor, c.calendar_color) AS displayColor"
                    + names(CALENDAR_JOINED, "c.")
                    + " FROM Events e LEFT JOIN Calendars c ON c._id = e.calendar_id");
            String eventColumns = names(EVENT_COLUMNS, "ev.") + ", ev.displayColor AS displayColor"
                    + names(CALENDAR_JOINED, "ev.");
            // dispAllday: shown with the all-day events, as all-day or lasting a day or more.
            db.execSQL("CREATE VIEW view_instances AS SELECT i.*, CAST(ev.allDay = 1"
                    + " OR i.\"end\" - i.\"begin\" >= " + DAY + " AS INTEGER) AS dispAllday"
                    + eventColumns + " FROM Instances i JOIN view_events ev ON ev._id = i.event_id");
            db.execSQL("CREATE VIEW view_alerts AS SELECT a.*" + eventColumns
                    + " FROM CalendarAlerts a LEFT JOIN view_events ev ON ev._id = a.event_id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

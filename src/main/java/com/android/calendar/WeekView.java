/*
 * Draws a calendar grid whose state sits in package-level fields and methods shared with helper
 * classes such as GestureHandler, FlingScrollRunnable, EventsUpdater and the various listeners and
 * runnables, each of which holds this view. setSelected fixes the first shown Julian day, refresh
 * loads that range in the background, layoutEvents and refreshEventState process a newly delivered
 * list, and onDraw recomputes geometry and event boxes on demand before painting. Event times are
 * held as Julian day plus minutes of the day; start and end turn them into one minute count, so
 * comparisons work across midnight. The gesture detector sees every touch first, handleDown,
 * handleScroll, fling, handleSingleTapUp and handleLongPress take the gesture's steps, and
 * onTouchEvent settles a drag on release.
 */
package com.android.calendar;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.EdgeEffect;
import android.widget.OverScroller;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.calendar.utils.MaterialColorProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Shows one or seven days as a header of days, a row of all-day events and a vertically
 * scrolling grid of hours with the timed events in columns. A tap selects a time slot or event
 * and opens a selected event, a long press opens a context menu, a horizontal swipe moves to the
 * previous or next days through the ViewSwitcher that holds two such views.
 */
public class WeekView extends View {
    static final boolean DEBUG = false;
    static final String TAG = "WeekView";

    // Serial of the newest view switch; only its ViewSwitchListener tells the controller.
    static int sAnimationCounter;
    /**
     * Static, so it is shared by every instance and set from the orientation at the time the
     * latest view was built.
     */
    static boolean sIsLandscape;
    // When set, the next events scroll the grid to their first hour.
    static boolean sResetHome = true;

    /**
     * DOWN lasts until the first scroll, which fixes the direction for the rest of the gesture by
     * whichever distance is larger.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_DOWN = 1;
    private static final int TOUCH_VSCROLL = 2;
    private static final int TOUCH_HSCROLL = 3;
    /**
     * The hour scrolled to the top when the shown days have no timed events.
     */
    private static final int DEFAULT_HOME_HOUR = 8;

    final Context mContext;
    /**
     * Created on the constructing thread, so everything posted here runs on that thread's looper.
     */
    final Handler mHandler = new Handler();
    final CalendarController controller;
    final ViewSwitcher viewSwitcher;
    final EventLoader eventLoader;
    final int numDays;
    private final CardView card;
    final OverScroller scroller;
    final EdgeEffect topEdgeEffect;
    final EdgeEffect bottomEdgeEffect;
    private final GestureDetector gestureDetector;
    /**
     * One runnable per view; fling posts it to drive the scroller.
     */
    private final FlingScrollRunnable flingRunnable = new FlingScrollRunnable(this);
    /**
     * The same instance is passed to setMidnightUpdater every time, so re-arming replaces the
     * pending run instead of adding a second one.
     */
    private final WeekViewRefresher refresher = new WeekViewRefresher(this);
    /**
     * Reused as "now" in the view's zone; refresh sets its zone and time again before each use.
     */
    final Time homeTime;
    /**
     * Read with a TimezoneRefresher callback, so a change of home zone reaches this view.
     */
    String timezone;

    /**
     * All loaded events, all-day ones included; the timed pass in onDraw skips those drawn as
     * all-day.
     */
    ArrayList<Event> mEvents = new ArrayList<>();
    ArrayList<Event> allDayEvents = new ArrayList<>();
    /**
     * Text layouts cached by index, parallel to mEvents and allDayEvents; onDraw writes into them
     * by that index, so each array must be at least as long as its list.
     */
    StaticLayout[] eventTextLayouts;
    StaticLayout[] allDayTextLayouts;
    ObjectAnimator eventsAlphaAnimator;
    private ObjectAnimator scrollAnimator;
    /**
     * Set once per scroll animation, so finishInterpolation posts its end only once.
     */
    private boolean interpolationFinished;
    /**
     * Set by refreshEventState and consumed by the next onDraw, where maxScrollY is known.
     */
    private boolean homePending;
    /**
     * Alpha for all events except the proposed one; 255 is opaque.
     */
    private int eventsAlpha = 255;
    Dialog popupDialog;

    /**
     * selectedEvent is outlined, and a second tap on it opens it; contextEvent is what the last
     * tap or long press hit, null on an empty slot; pendingEvent is the proposed new event drawn
     * in grey; nextPendingEvent holds one waiting to be applied on the handler.
     */
    Event selectedEvent;
    Event contextEvent;
    Event pendingEvent;
    Event nextPendingEvent;
    /**
     * Events tapped for sharing; refreshEventState swaps in the reloaded objects.
     */
    final ArrayList<Event> selectedEvents = new ArrayList<>();
    /**
     * selectedDay is a Julian day and selectedHour runs from 0 to 23.
     */
    int selectedDay;
    int selectedHour;
    /**
     * Computed in refresh; the header draws this day in the accent colour.
     */
    private int todayJulianDay;

    /**
     * Julian day of the leftmost column.
     */
    int firstJulianDay;
    int lastFirstJulianDay = -1;
    /**
     * Pixels of the current horizontal drag; onDraw shifts the whole page by it.
     */
    int animationOffset;
    /**
     * Pixels of grid scrolled past midnight, kept between 0 and maxScrollY.
     */
    int scrollY;
    int maxScrollY;
    int scrollStartY;
    /**
     * A scroll handed over from the other view; 0 means none, which computeGeometry would clamp to
     * the top anyway.
     */
    int scrollAnchor;
    float flingDistance;
    float velocity;
    boolean isFlinging;
    boolean edgeAbsorbPending;
    boolean mPaused;
    /**
     * Set by computeGeometry when the grid fits without scrolling.
     */
    boolean mHorizontalScrollOnly;
    /**
     * True at first, so the first draw computes the geometry.
     */
    boolean mNeedsLayout = true;
    boolean needsEventLayout;
    /**
     * Set by clearScrollState when a new drag cancels the scroll animation.
     */
    boolean suppressReset;
    private int touchMode = TOUCH_NONE;
    private int allDayRows;

    // Geometry in pixels
    final int hourHeight;
    final int headerHeight;
    final int allDayRowHeight;
    final int gutterWidth;
    /**
     * Top of the hour grid: below the header and any all-day rows.
     */
    int gridTop;
    private final int overflingDistance;
    /**
     * Shared by every fill and line; drawEvent switches it back to FILL after an outline.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch box filled by eventRect and read right after by each caller.
     */
    private final RectF rect = new RectF();

    public WeekView(Context context, CalendarController controller, ViewSwitcher viewSwitcher,
            EventLoader eventLoader, int numDays, CardView card) {
        super(context);
        mContext = context;
        this.controller = controller;
        this.viewSwitcher = viewSwitcher;
        this.eventLoader = eventLoader;
        this.numDays = numDays;
        this.card = card;
        // At density 2: 96px per hour, an 80px header, 44px all-day rows and an 88px gutter.
        float density = context.getResources().getDisplayMetrics().density;
        hourHeight = (int) (48 * density);
        headerHeight = (int) (40 * density);
        allDayRowHeight = (int) (22 * density);
        gutterWidth = (int) (44 * density);
        textPaint.setTextSize(12 * density);
        overflingDistance = ViewConfiguration.get(context).getScaledOverflingDistance();
        scroller = new OverScroller(context);
        topEdgeEffect = new EdgeEffect(context);
        bottomEdgeEffect = new EdgeEffect(context);
        gestureDetector = new GestureDetector(context, new GestureHandler(this));
        sIsLandscape = Utils.isLandscape(context);
        timezone = Utils.getTimeZone(context, new TimezoneRefresher(this));
        homeTime = new Time(timezone);
        homeTime.setToNow();
    }

    /** Shows the days around the given time and selects its hour. */
    public void setSelected(Time time) {
        // Converts the time into the view's zone, so the day and hour are those shown in the grid.
        Time local = new Time(timezone);
        local.set(time.toMillis(true));
        selectedDay = Time.getJulianDay(local.toMillis(true), local.gmtoff);
        selectedHour = local.hour;
        firstJulianDay = selectedDay;
        // The week view starts on the configured first day. With Monday first (weekStart 1) and a
        // Thursday (weekDay 4), (4 - 1 + 7) % 7 = 3 days back gives Monday; a Sunday gives (0 - 1
        // + 7) % 7 = 6 days back.
        if (numDays == 7) {
            int weekStart = Utils.getFirstDayOfWeek(getContext()) - Calendar.SUNDAY;
            firstJulianDay -= (local.weekDay - weekStart + 7) % 7;
        }
        selectedEvent = null;
        // Only the layout is flagged; events are loaded by refresh.
        mNeedsLayout = true;
        invalidate();
    }

    /** Reloads the shown days and re-arms the midnight refresh. */
    void refresh() {
        // Picks up a zone that changed since the last refresh.
        homeTime.timezone = timezone;
        homeTime.setToNow();
        todayJulianDay = Time.getJulianDay(homeTime.toMillis(true), homeTime.gmtoff);
        // A fresh list each time, handed to EventsUpdater by the same reference.
        ArrayList<Event> events = new ArrayList<>();
        eventLoader.loadEventsInBackground(numDays, events, firstJulianDay,
                new EventsUpdater(this, events));
        // Re-armed in the current zone, so the view reloads just after its next midnight.
        Utils.setMidnightUpdater(mHandler, refresher, timezone);
        invalidate();
    }

    /** Puts the timed events of the new list in columns and the all-day events in rows. */
    void layoutEvents() {
        ArrayList<Event> timed = new ArrayList<>();
        for (Event event : mEvents) {
            if (!event.drawAsAllday()) timed.add(event);
        }
        // Timed events in order of start minute, which the column pass below needs.
        Collections.sort(timed, (a, b) -> Long.compare(start(a), start(b)));
        // Events that overlap, directly or through others, form a group sharing its columns.
        ArrayList<Long> columnEnds = new ArrayList<>();
        int groupStart = 0;
        long groupEnd = Long.MIN_VALUE;
        // One extra pass with a null event closes the last group. With 9:00-10:00, 9:30-10:30 and
        // 10:45-11:00: the first takes column 0, the second overlaps it and takes column 1, the
        // third starts after 10:30, so the first two get maxColumns 2 and the third gets 1.
        for (int i = 0; i <= timed.size(); i++) {
            Event event = i < timed.size() ? timed.get(i) : null;
            if (event == null || start(event) >= groupEnd) {
                for (int j = groupStart; j < i; j++) timed.get(j).maxColumns = columnEnds.size();
                if (event == null) break;
                columnEnds.clear();
                groupStart = i;
            }
            int column = 0;
            while (column < columnEnds.size() && columnEnds.get(column) > start(event)) column++;
            if (column == columnEnds.size()) columnEnds.add(0L);
            columnEnds.set(column, end(event));
            event.column = column;
            // On the first event of a group, groupEnd starts over from that event's end.
            groupEnd = Math.max(i == groupStart ? Long.MIN_VALUE : groupEnd, end(event));
        }
        ArrayList<Integer> rowEnds = new ArrayList<>();
        // By start day, and the longer event first on a tie, so long spans take the upper rows.
        Collections.sort(allDayEvents, (a, b) -> a.startDay != b.startDay
                ? a.startDay - b.startDay : (b.endDay - b.startDay) - (a.endDay - a.startDay));
        for (Event event : allDayEvents) {
            int row = 0;
            while (row < rowEnds.size() && rowEnds.get(row) >= event.startDay) row++;
            if (row == rowEnds.size()) rowEnds.add(0);
            rowEnds.set(row, event.endDay);
            // For all-day events, column holds the row number.
            event.column = row;
        }
        allDayRows = rowEnds.size();
        // Every all-day event gets the total row count.
        for (Event event : allDayEvents) event.maxColumns = allDayRows;
    }

    private static long start(Event e) {
        // 1440 minutes a day; computed in long because a Julian day times 1440 (about 2.46 million
        // times 1440, some 3.5 billion) is beyond int.
        return e.startDay * 1440L + e.startTime;
    }

    // At least a quarter hour, so short events stay visible and tappable.
    private static long end(Event e) {
        // A 9:00-9:05 event is laid out and drawn as 9:00-9:15.
        return Math.max(e.endDay * 1440L + e.endTime, start(e) + 15);
    }

    /** After new events: keeps the selection if its event is still there, and goes home if due. */
    void refreshEventState() {
        // The reloaded list holds new objects, so the selection is looked up again; the proposed
        // event is not in mEvents and keeps its identity, while a selected event that is gone
        // leaves nothing selected.
        if (selectedEvent != null && selectedEvent != pendingEvent) {
            selectedEvent = find(selectedEvent);
        }
        for (int i = selectedEvents.size() - 1; i >= 0; i--) {
            Event event = find(selectedEvents.get(i));
            // Entries not found again are kept as they were.
            if (event != null) selectedEvents.set(i, event);
        }
        // Deferred to onDraw, where maxScrollY is known.
        homePending = sResetHome;
    }

    private Event find(Event old) {
        for (Event event : mEvents) {
            // Repeating events share an id, so the instance start tells them apart.
            if (event.id == old.id && event.startMillis == old.startMillis) return event;
        }
        return null;
    }

    public void setEventsAlpha(int alpha) {
        eventsAlpha = alpha;
        invalidate();
    }

    /**
     * ObjectAnimator calls this setter through the "scrollPosition" property in animateScrollTo;
     * each frame also pulls the selected hour into view.
     */
    public void setScrollPosition(int y) {
        scrollY = y;
        updateScrollPosition();
        invalidate();
    }

    private void computeGeometry() {
        // Two all-day rows at density 1 give 40 + 2 * 22 + 4 = 88px.
        gridTop = headerHeight + (allDayRows > 0 ? allDayRows * allDayRowHeight + 4 : 0);
        // At density 1 the grid is 1152px; a 700px view with gridTop 88 can scroll 1152 - 612 =
        // 540px, and a taller view cannot scroll at all.
        maxScrollY = Math.max(0, 24 * hourHeight - (getHeight() - gridTop));
        // Without anything to scroll vertically, only horizontal moves are taken.
        mHorizontalScrollOnly = maxScrollY == 0;
        // A place handed over by the other view holds until a drag or a home reset drops it.
        scrollY = Math.max(0, Math.min(scrollAnchor != 0 ? scrollAnchor : scrollY, maxScrollY));
        // Event boxes depend on the widths and gridTop, so they are redone afterwards.
        needsEventLayout = true;
        mNeedsLayout = false;
    }

    private float dayWidth() {
        // Kept as a float so the columns do not drift through rounding.
        return (getWidth() - gutterWidth) / (float) numDays;
    }

    /** The event's box on the given shown day in grid coordinates; false if it is not there. */
    private boolean eventRect(Event event, int day, RectF out) {
        if (day < event.startDay || day > event.endDay) return false;
        // Overlapping events split the day evenly, with a 1px gap on each side.
        float columnWidth = dayWidth() / Math.max(1, event.maxColumns);
        out.left = gutterWidth + (day - firstJulianDay) * dayWidth() + event.column * columnWidth + 1;
        out.right = out.left + columnWidth - 2;
        // An all-day event is placed only on its first shown day, spanning to its last shown day:
        // days d..d+3 in a view starting at d+2 give one box over the first two columns.
        if (event.drawAsAllday()) {
            int first = Math.max(event.startDay, firstJulianDay);
            if (day != first) return false;
            int last = Math.min(event.endDay, firstJulianDay + numDays - 1);
            out.left = gutterWidth + (first - firstJulianDay) * dayWidth() + 1;
            out.right = gutterWidth + (last + 1 - firstJulianDay) * dayWidth() - 1;
            out.top = headerHeight + event.column * allDayRowHeight + 1;
            out.bottom = out.top + allDayRowHeight - 2;
            return true;
        }
        // Timed events are clipped to the day, so one spanning midnight gets a box on each day;
        // the y values are grid pixels from midnight, so 9:30 with 48px per hour gives 570 * 48 /
        // 60 = 456.
        long from = Math.max(start(event), day * 1440L);
        long to = Math.min(end(event), (day + 1) * 1440L);
        out.top = (from - day * 1440L) * hourHeight / 60f;
        out.bottom = (to - day * 1440L) * hourHeight / 60f;
        return true;
    }

    private void computeEventRects() {
        for (Event event : mEvents) {
            // Caches on each event its box for the first shown day it covers.
            if (eventRect(event, Math.max(event.startDay, firstJulianDay), rect)) {
                event.left = rect.left;
                event.right = rect.right;
                event.top = rect.top;
                event.bottom = rect.bottom;
            }
        }
        needsEventLayout = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Geometry is redone on the next draw rather than here.
        mNeedsLayout = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Geometry comes first, because the event boxes need widths and gridTop, and the home
        // scroll needs maxScrollY.
        if (mNeedsLayout) computeGeometry();
        if (needsEventLayout) computeEventRects();
        if (homePending) {
            homePending = false;
            // Cleared, so later loads in either view do not jump home again.
            sResetHome = false;
            animateScrollTo(homeScrollY());
        }
        int width = getWidth();
        float dayWidth = dayWidth();
        canvas.save();
        // The whole page follows a horizontal drag.
        canvas.translate(animationOffset, 0);
        canvas.drawColor(Color.WHITE);
        // Header: weekday and date of each day, today in the accent colour
        Time day = new Time(timezone);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < numDays; i++) {
            day.setJulianDay(firstJulianDay + i);
            textPaint.setColor(firstJulianDay + i == todayJulianDay ? 0xFF1E88E5 : 0xFF424242);
            float x = gutterWidth + (i + 0.5f) * dayWidth;
            canvas.drawText(DateUtils.formatDateTime(mContext, day.toMillis(true),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY), x,
                    headerHeight * 0.42f, textPaint);
            canvas.drawText(String.valueOf(day.monthDay), x, headerHeight * 0.85f, textPaint);
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        // All-day events are drawn before the grid clip, so they do not scroll.
        for (int i = 0; i < allDayEvents.size(); i++) {
            Event event = allDayEvents.get(i);
            if (eventRect(event, Math.max(event.startDay, firstJulianDay), rect)) {
                allDayTextLayouts[i] = drawEvent(canvas, event, rect, allDayTextLayouts[i]);
            }
        }
        // Hour grid below the all-day row, scrolled
        canvas.save();
        // The clip keeps scrolled hours from drawing over the header and the all-day rows.
        canvas.clipRect(0, gridTop, width, getHeight());
        // After this, y = 0 is midnight at the current scroll.
        canvas.translate(0, gridTop - scrollY);
        paint.setColor(0xFFE0E0E0);
        textPaint.setColor(0xFF757575);
        for (int hour = 0; hour <= 24; hour++) {
            canvas.drawLine(gutterWidth, hour * hourHeight, width, hour * hourHeight, paint);
            // No label at 0 or 24, which would sit on the edges of the grid.
            if (hour > 0 && hour < 24) {
                canvas.drawText(String.format("%02d:00", hour), 4, hour * hourHeight + 4, textPaint);
            }
        }
        for (int i = 1; i < numDays; i++) {
            canvas.drawLine(gutterWidth + i * dayWidth, 0, gutterWidth + i * dayWidth,
                    24 * hourHeight, paint);
        }
        // The slot is highlighted only when no event is selected and its day is shown.
        if (selectedEvent == null && selectedDay >= firstJulianDay
                && selectedDay < firstJulianDay + numDays) {
            paint.setColor(0x331E88E5);
            float left = gutterWidth + (selectedDay - firstJulianDay) * dayWidth;
            canvas.drawRect(left, selectedHour * hourHeight, left + dayWidth,
                    (selectedHour + 1) * hourHeight, paint);
        }
        for (int i = 0; i < mEvents.size(); i++) {
            Event event = mEvents.get(i);
            if (event.drawAsAllday()) continue;
            // Each shown day is tried, so an event spanning midnight is drawn once on each day it
            // covers.
            for (int d = firstJulianDay; d < firstJulianDay + numDays; d++) {
                if (eventRect(event, d, rect)) {
                    eventTextLayouts[i] = drawEvent(canvas, event, rect, eventTextLayouts[i]);
                }
            }
        }
        // Drawn last, so the proposed event lies on top of real ones.
        if (pendingEvent != null && eventRect(pendingEvent, pendingEvent.startDay, rect)) {
            drawEvent(canvas, pendingEvent, rect, null);
        }
        canvas.restore();
        if (!topEdgeEffect.isFinished() || !bottomEdgeEffect.isFinished()) {
            int gridHeight = getHeight() - gridTop;
            canvas.save();
            canvas.translate(0, gridTop);
            topEdgeEffect.setSize(width, gridHeight);
            boolean more = topEdgeEffect.draw(canvas);
            canvas.restore();
            canvas.save();
            // Rotating half a turn about the view's centre puts the bottom glow at the bottom
            // edge, facing up.
            canvas.rotate(180, width / 2f, getHeight() / 2f);
            bottomEdgeEffect.setSize(width, gridHeight);
            more |= bottomEdgeEffect.draw(canvas);
            canvas.restore();
            // Keeps redrawing until both glows have faded.
            if (more) invalidate();
        }
        // Undoes the drag offset from the first save.
        canvas.restore();
    }

    private StaticLayout drawEvent(Canvas canvas, Event event, RectF box, StaticLayout layout) {
        boolean selected = event == selectedEvent || selectedEvents.contains(event);
        // The proposed event is always opaque grey; real events use their material colour at
        // eventsAlpha.
        int color = event == pendingEvent ? 0xFF9E9E9E
                : MaterialColorProvider.getMaterialColor(event.color);
        paint.setColor(color);
        paint.setAlpha(event == pendingEvent ? 255 : eventsAlpha);
        canvas.drawRoundRect(box, 4, 4, paint);
        if (selected) {
            paint.setColor(0xFF212121);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            canvas.drawRoundRect(box, 4, 4, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        int textWidth = (int) box.width() - 8;
        // A box too narrow for text keeps its cached layout unchanged.
        if (textWidth <= 0) return layout;
        // The layout is rebuilt only when there is none or the box width changed.
        if (layout == null || layout.getWidth() != textWidth) {
            CharSequence text = TextUtils.isEmpty(event.location) ? event.title
                    : event.title + "\n" + event.location;
            textPaint.setColor(Color.WHITE);
            // A copy of textPaint, so later colour and alignment changes to the shared paint do
            // not reach the cached layout.
            layout = StaticLayout.Builder.obtain(text == null ? "" : text, 0,
                    text == null ? 0 : text.length(), new TextPaint(textPaint), textWidth)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        }
        canvas.save();
        // Text is clipped to the box, so long titles do not spill below short events; it is inset
        // 4px left and 2px from the top.
        canvas.clipRect(box);
        canvas.translate(box.left + 4, box.top + 2);
        layout.getPaint().setColor(Color.WHITE);
        layout.draw(canvas);
        canvas.restore();
        return layout;
    }

    private int homeScrollY() {
        int hour = DEFAULT_HOME_HOUR;
        int earliest = Integer.MAX_VALUE;
        for (Event event : mEvents) {
            // Uses the earliest start hour among timed events from the first shown day onwards: a
            // 7:30 start gives hour 7.
            if (!event.drawAsAllday() && event.startDay >= firstJulianDay) {
                earliest = Math.min(earliest, event.startTime / 60);
            }
        }
        if (earliest != Integer.MAX_VALUE) hour = earliest;
        // Clamped, so late hours on a short grid do not scroll past the end.
        return Math.min(hour * hourHeight, maxScrollY);
    }

    private void animateScrollTo(int target) {
        // Only one scroll animation runs at a time.
        if (scrollAnimator != null) scrollAnimator.cancel();
        flingDistance = Math.abs(target - scrollY);
        interpolationFinished = false;
        suppressReset = false;
        scrollAnimator = ObjectAnimator.ofInt(this, "scrollPosition", scrollY, target);
        // 600 ms with the view's ease-out interpolator; ObjectAnimator drives setScrollPosition by
        // name.
        scrollAnimator.setDuration(600);
        scrollAnimator.setInterpolator(new EaseOutInterpolator(this));
        scrollAnimator.addListener(new AnimationStateListener(this));
        scrollAnimator.addListener(new ScrollResetListener(this));
        scrollAnimator.start();
    }

    /** Less than a pixel is left: ends the scroll animation, outside the frame that asked. */
    void finishInterpolation() {
        if (!interpolationFinished && scrollAnimator != null) {
            // Set before posting, so repeated calls during the same animation post one end.
            interpolationFinished = true;
            mHandler.post(scrollAnimator::end);
        }
    }

    /** A new drag takes over from a kept place and from a running scroll animation. */
    void clearScrollState() {
        scrollAnchor = 0;
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            // Set before cancel, because cancel calls the listeners at once and they must see that
            // a drag caused it.
            suppressReset = true;
            scrollAnimator.cancel();
        }
    }

    /** The scroll came to rest: the glow fades and the position is back in range. */
    void finishScroll() {
        isFlinging = false;
        topEdgeEffect.onRelease();
        bottomEdgeEffect.onRelease();
        // Clamping after a fling or drag brings an overscrolled position back into range.
        scrollY = Math.max(0, Math.min(scrollY, maxScrollY));
    }

    /** Keeps the selected hour within the hours shown. */
    void updateScrollPosition() {
        // First hour whose top line is visible, and the last whole hour: with 48px hours, scrollY
        // 100 and a 500px grid, the hours run from (100 + 47) / 48 = 3 to 600 / 48 - 1 = 11, so
        // hour 2 becomes 3.
        int firstHour = (scrollY + hourHeight - 1) / hourHeight;
        int lastHour = Math.max(firstHour, (scrollY + getHeight() - gridTop) / hourHeight - 1);
        selectedHour = Math.max(firstHour, Math.min(selectedHour, Math.min(lastHour, 23)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The detector runs first, so touchMode is up to date before the release below.
        gestureDetector.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (touchMode == TOUCH_HSCROLL) {
                // A release past a quarter width switches; dragging left (negative) moves forward.
                // At 1080px wide that is more than 270px, otherwise the page snaps back.
                if (Math.abs(animationOffset) > getWidth() / 4) {
                    switchViews(animationOffset < 0);
                } else {
                    animationOffset = 0;
                }
            } else if (touchMode == TOUCH_VSCROLL && !isFlinging) {
                finishScroll();
            }
            touchMode = TOUCH_NONE;
            invalidate();
        }
        // True keeps the rest of the gesture coming to this view.
        return true;
    }

    void handleDown(MotionEvent ev) {
        touchMode = TOUCH_DOWN;
        // The fling may only be stopped when it is not the scroll animation that is running.
        if (isFlinging && (scrollAnimator == null || !scrollAnimator.isRunning())) {
            // A touch stops the fling; its runnable finishes the scroll on its next step.
            isFlinging = false;
            scroller.forceFinished(true);
        }
    }

    void handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (touchMode == TOUCH_DOWN) {
            // The first step fixes the direction for the whole gesture.
            touchMode = Math.abs(distanceX) > Math.abs(distanceY) ? TOUCH_HSCROLL : TOUCH_VSCROLL;
        }
        if (touchMode == TOUCH_HSCROLL) {
            // The offset is the total finger movement since the down, not the last step.
            animationOffset = (int) (e2.getX() - e1.getX());
        } else if (touchMode == TOUCH_VSCROLL) {
            // distanceY is positive when the finger moves up, which scrolls later hours into view.
            int y = scrollY + (int) distanceY;
            int gridHeight = Math.max(1, getHeight() - gridTop);
            if (y < 0) {
                // Pulling past an end turns into a glow, measured as a fraction of the grid height
                // (-50px on a 500px grid pulls 0.1), while the position stays at the limit.
                topEdgeEffect.onPull(-y / (float) gridHeight);
                y = 0;
            } else if (y > maxScrollY) {
                bottomEdgeEffect.onPull((y - maxScrollY) / (float) gridHeight);
                y = maxScrollY;
            }
            scrollY = y;
            updateScrollPosition();
        }
        invalidate();
    }

    void fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (touchMode == TOUCH_HSCROLL
                || (touchMode == TOUCH_DOWN && Math.abs(velocityX) > Math.abs(velocityY))) {
            touchMode = TOUCH_NONE;
            switchViews(velocityX < 0);
            return;
        }
        touchMode = TOUCH_NONE;
        isFlinging = true;
        edgeAbsorbPending = true;
        scrollStartY = scrollY;
        velocity = Math.abs(velocityY);
        // The scroller's range is 0 to maxScrollY with room to overfling; the velocity is negated
        // because a downward finger scrolls up.
        scroller.fling(0, scrollY, 0, (int) -velocityY, 0, 0, 0, maxScrollY, 0,
                overflingDistance);
        mHandler.post(flingRunnable);
    }

    /** Shows the previous or next days in the other view of the switcher, sliding it in. */
    private void switchViews(boolean forward) {
        // The next view is the switcher's hidden child.
        WeekView next = (WeekView) viewSwitcher.getChildAt(
                viewSwitcher.getDisplayedChild() == 0 ? 1 : 0);
        Time selected = getSelectedTime();
        selected.monthDay += forward ? numDays : -numDays;
        // normalize carries the day into the next month: 30 January plus 7 days is 6 February.
        selected.normalize(true);
        next.setSelected(selected);
        // The old lists are dropped so the previous days do not flash in the new view.
        next.mEvents = new ArrayList<>();
        next.allDayEvents = new ArrayList<>();
        next.scrollY = scrollY;
        // The scroll place is handed over and held until a drag or the home reset drops it.
        next.scrollAnchor = scrollY;
        next.mNeedsLayout = true;

        Time start = new Time(timezone);
        start.setJulianDay(next.firstJulianDay);
        Time end = new Time(timezone);
        // The range passed to the listener ends at 23:59 on the last shown day.
        end.setJulianDay(next.firstJulianDay + numDays - 1);
        end.hour = 23;
        end.minute = 59;
        end.normalize(true);

        float width = getWidth();
        float sign = forward ? -1 : 1;
        // Both animations start from the current drag. At 1080px wide and dragged -300 forward,
        // the new view starts at 780; this view still draws itself shifted by -300, so its
        // animation stops at -780 and it ends a full width away.
        TranslateAnimation in = new TranslateAnimation(-sign * width + animationOffset, 0, 0, 0);
        TranslateAnimation out = new TranslateAnimation(0, sign * width - animationOffset, 0, 0);
        in.setDuration(250);
        out.setDuration(250);
        in.setAnimationListener(new ViewSwitchListener(this, start, end));
        viewSwitcher.setInAnimation(in);
        viewSwitcher.setOutAnimation(out);
        viewSwitcher.showNext();
        next.requestFocus();
        // The new view is unpaused and loads its own days.
        next.mPaused = false;
        next.refresh();
        mHandler.post(new PopupDismissRunnable(this));
    }

    /** The slot, and the event if any, under a point; false when the point is in the header. */
    private boolean select(float x, float y, boolean keepPending) {
        // The point is moved back by the drag offset, so it lines up with what was drawn.
        x -= animationOffset;
        if (y < headerHeight || x < gutterWidth) return false;
        // Clamped, so the last pixel on the right stays in the last column.
        int day = firstJulianDay + Math.min(numDays - 1, (int) ((x - gutterWidth) / dayWidth()));
        Event hit = null;
        if (y < gridTop) {
            // In the all-day area the last matching event wins.
            for (Event event : allDayEvents) {
                if (eventRect(event, Math.max(event.startDay, firstJulianDay), rect)
                        && rect.contains(x, y)) hit = event;
            }
        } else {
            // Grid coordinates add the scroll, matching the boxes that eventRect gives.
            float gridY = y - gridTop + scrollY;
            selectedHour = Math.min(23, (int) (gridY / hourHeight));
            // On a tap the proposed event is tried first, so it wins over events beneath it; a
            // long press passes false and finds those events instead.
            if (pendingEvent != null && keepPending && eventRect(pendingEvent, day, rect)
                    && rect.contains(x, gridY)) hit = pendingEvent;
            for (Event event : mEvents) {
                if (hit == null && !event.drawAsAllday() && eventRect(event, day, rect)
                        && rect.contains(x, gridY)) hit = event;
            }
        }
        selectedDay = day;
        contextEvent = hit;
        return true;
    }

    void handleSingleTapUp(MotionEvent ev) {
        int oldDay = selectedDay;
        int oldHour = selectedHour;
        // Taken before select changes the selection, to tell whether a slot rather than an event
        // was selected.
        boolean slotSelected = selectedEvent == null;
        if (!select(ev.getX(), ev.getY(), true)) return;
        Event hit = contextEvent;
        // A second tap on the selected event acts on it: the proposed one asks the controller to
        // create an event of its times, and a real one is opened.
        if (hit != null && hit == selectedEvent) {
            if (hit == pendingEvent) {
                controller.sendEventRelatedEvent(this, CalendarController.CREATE_EVENT, -1,
                        hit.startMillis, hit.endMillis, 0, 0, -1);
                mHandler.post(new PendingEventCleaner(this));
            } else {
                // The card's first child shows the title before the event opens.
                if (card != null && card.getChildCount() > 0) {
                    ((TextView) card.getChildAt(0)).setText(hit.title);
                }
                mHandler.post(new EventLaunchRunnable(this, null, card));
            }
        } else if (hit != null) {
            // A first tap selects the event and also adds it to the share selection.
            selectedEvent = hit;
            if (hit != pendingEvent && !selectedEvents.contains(hit)) selectedEvents.add(hit);
        } else {
            selectedEvent = null;
            // A tap on empty space drops a proposed event; otherwise a second tap on the same
            // empty grid slot, with no event selected before, proposes one.
            if (pendingEvent != null) {
                mHandler.post(new PendingEventCleaner(this));
            } else if (slotSelected && oldDay == selectedDay && oldHour == selectedHour
                    && ev.getY() >= gridTop) {
                // A tap on the selected empty slot proposes a new event of one hour there.
                Event event = new Event();
                event.id = -1;
                event.title = mContext.getString(R.string.week_view_new_event);
                event.startMillis = getSelectedTimeInMillis();
                event.endMillis = event.startMillis + DateUtils.HOUR_IN_MILLIS;
                event.startDay = event.endDay = selectedDay;
                // Start and end are minutes of the day, so the hour slot spans 60 minutes.
                event.startTime = selectedHour * 60;
                event.endTime = event.startTime + 60;
                event.maxColumns = 1;
                // Staged and applied on the handler rather than during the touch.
                nextPendingEvent = event;
                mHandler.post(new PendingEventApplier(this));
            }
        }
        invalidate();
    }

    void handleLongPress(MotionEvent ev) {
        // A long press ignores the proposed event, so the event beneath it gets the menu.
        if (!select(ev.getX(), ev.getY(), false)) return;
        if (contextEvent != null) selectedEvent = contextEvent;
        invalidate();
        // This builds the menu through onCreateContextMenu, which reads contextEvent.
        showContextMenu();
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        ContextMenuItemListener listener = new ContextMenuItemListener(this);
        menu.setHeaderTitle(contextEvent != null ? contextEvent.title
                : DateUtils.formatDateTime(mContext, getSelectedTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_TIME));
        // Event items appear only when the press hit an event; ContextMenuItemListener handles the
        // other item ids.
        if (contextEvent != null) {
            menu.add(0, 5, 0, R.string.week_view_event_details).setOnMenuItemClickListener(listener);
            menu.add(0, 7, 0, R.string.week_view_edit_event).setOnMenuItemClickListener(listener);
            menu.add(0, 8, 0, R.string.week_view_delete_event).setOnMenuItemClickListener(listener);
        }
        menu.add(0, 6, 0, R.string.week_view_new_event).setOnMenuItemClickListener(listener);
        // Day view is offered only from the multi-day view.
        if (numDays > 1) {
            menu.add(0, 3, 0, R.string.week_view_day_view).setOnMenuItemClickListener(listener);
        }
        menu.add(0, 2, 0, R.string.week_view_agenda_view).setOnMenuItemClickListener(listener);
        if (!selectedEvents.isEmpty()) {
            // The share item is handled here rather than by ContextMenuItemListener.
            menu.add(0, 4, 0, R.string.week_view_share).setOnMenuItemClickListener(item -> {
                showShareDialog();
                return true;
            });
        }
    }

    /** Asks whether to copy a link to the selected events or to drop the selection. */
    private void showShareDialog() {
        // Kept in popupDialog so PopupDismissRunnable can close it.
        popupDialog = new MaterialDialog.Builder(mContext)
                .title(mContext.getString(R.string.week_view_share))
                .content(mContext.getResources().getQuantityString(
                        R.plurals.week_view_share_content, selectedEvents.size(),
                        selectedEvents.size()))
                .positiveText(mContext.getString(R.string.week_view_copy_link))
                .negativeText(mContext.getString(R.string.week_view_discard))
                .callback(new ClipboardDialogCallback(this))
                .show();
    }

    /** Drops the proposed new event from the selection. */
    void dismissPendingEvent() {
        // pendingEvent itself is left as it is.
        if (selectedEvent == pendingEvent) selectedEvent = null;
    }

    Time getSelectedTime() {
        Time time = new Time(timezone);
        // setJulianDay gives midnight of that day and the selected hour is then added;
        // normalize(true) ignores the daylight-saving flag.
        time.setJulianDay(selectedDay);
        time.hour = selectedHour;
        time.normalize(true);
        return time;
    }

    long getSelectedTimeInMillis() {
        return getSelectedTime().toMillis(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A posted dismiss closes a dialog left open, and removing the updater stops midnight
        // refreshes of a view that is no longer shown.
        mHandler.post(new PopupDismissRunnable(this));
        Utils.resetMidnightUpdater(mHandler, refresher);
    }
}

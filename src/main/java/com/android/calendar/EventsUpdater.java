/*
 * Installs a newly loaded event list into the week view: it stores the list, collects the all-day
 * events, resizes or clears the text layout caches, lays out the events and marks the layout
 * dirty. If the first visible Julian day changed since the last load, the events fade in through
 * an alpha animator; otherwise the view just redraws.
 */
package com.android.calendar;

import android.animation.ObjectAnimator;
import android.text.StaticLayout;

import java.util.ArrayList;
import java.util.Arrays;

class EventsUpdater implements Runnable {
    final WeekView weekView;

    final ArrayList events;

    EventsUpdater(WeekView weekView, ArrayList events) {
        this.weekView = weekView;
        this.events = events;
    }

    @Override
    public void run() {
        // Compared before lastFirstJulianDay is updated below, so a change of visible range is
        // detected once per load.
        final boolean newEvents = weekView.firstJulianDay != weekView.lastFirstJulianDay;

        weekView.mEvents = events;
        weekView.lastFirstJulianDay = weekView.firstJulianDay;

        if (weekView.allDayEvents == null) {
            weekView.allDayEvents = new ArrayList<>();
        } else {
            weekView.allDayEvents.clear();
        }
        for (Event event : (ArrayList<Event>) events) {
            if (event.drawAsAllday()) {
                weekView.allDayEvents.add(event);
            }
        }

        // New events, new layouts
        if (weekView.eventTextLayouts == null || weekView.eventTextLayouts.length < events.size()) {
            // Arrays grow to fit the list but never shrink; a large enough array is reused and
            // cleared so no stale layout is drawn for the new events.
            weekView.eventTextLayouts = new StaticLayout[events.size()];
        } else {
            Arrays.fill(weekView.eventTextLayouts, null);
        }

        if (weekView.allDayTextLayouts == null || weekView.allDayTextLayouts.length < weekView.allDayEvents.size()) {
            // Sized from the full event count, which is never less than the all-day count.
            weekView.allDayTextLayouts = new StaticLayout[events.size()];
        } else {
            Arrays.fill(weekView.allDayTextLayouts, null);
        }

        weekView.layoutEvents();

        // Mark the layout as dirty
        weekView.mNeedsLayout = true;
        weekView.needsEventLayout = true;

        weekView.refreshEventState();

        if (newEvents) {
            if (weekView.eventsAlphaAnimator == null) {
                // Drives the view's EventsAlpha setter from 0 to 255 over 400 ms; the animator is
                // created once and restarted on later range changes.
                weekView.eventsAlphaAnimator = ObjectAnimator.ofInt(weekView, "EventsAlpha", 0, 255);
                weekView.eventsAlphaAnimator.setDuration(400);
            }
            weekView.eventsAlphaAnimator.start();
        } else {
            weekView.invalidate();
        }
    }
}

/*
 * An Event with id -1, used to fill grid cells that have no event.
 */
package com.android.calendar.invitations;

import com.android.calendar.Event;

/**
 * The filler that stands in a grid cell with no event; it has no id.
 */
public class EmptyEvent extends Event {

    public EmptyEvent() {
        id = -1;
    }
}

package com.android.calendar;

/**
 * Posted on TinyBus when events were changed, so that the screens showing them reload.
 */
public class UpdateEvent {
}

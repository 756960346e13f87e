/*
 * Receives notice that the windows or the focus changed; neither callback carries data.
 */
package com.android.calendar;

interface WeekViewListener {
    public void windowsChanged();

    public void focusChanged();
}

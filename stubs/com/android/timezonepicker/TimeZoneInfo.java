// Stand-in for the time-zone picker library's TimeZoneInfo. Not the library's code.
package com.android.timezonepicker;

/** The zone picked in a {@link TimeZonePickerDialog}. */
public class TimeZoneInfo {
    public String mTzId;

    public TimeZoneInfo(String tzId) {
        mTzId = tzId;
    }
}

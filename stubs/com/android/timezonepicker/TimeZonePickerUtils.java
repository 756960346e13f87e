// Stand-in for the time-zone picker library's TimeZonePickerUtils. Not the library's code.
package com.android.timezonepicker;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;
import java.util.TimeZone;

public class TimeZonePickerUtils {

    public TimeZonePickerUtils(Context context) {
    }

    /**
     * The zone's offset at the given time and its id, e.g. "GMT+1:00 Europe/Paris", or null for
     * an unknown id. With grayGmt the "GMT..." part is gray.
     */
    public CharSequence getGmtDisplayName(Context context, String tzId, long millis,
            boolean grayGmt) {
        if (tzId == null) {
            return null;
        }
        TimeZone tz = TimeZone.getTimeZone(tzId);
        if (!tz.getID().equals(tzId)) {
            return null;
        }
        String gmt = gmtOffset(tz.getOffset(millis));
        SpannableString name = new SpannableString(gmt + " " + tzId);
        if (grayGmt) {
            name.setSpan(new ForegroundColorSpan(Color.GRAY), 0, gmt.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return name;
    }

    static String gmtOffset(int offsetMillis) {
        int minutes = Math.abs(offsetMillis) / 60000;
        return String.format(Locale.US, "GMT%c%d:%02d", offsetMillis < 0 ? '-' : '+',
                minutes / 60, minutes % 60);
    }
}

package com.android.calendar.invitations;

import com.android.calendar.R;

/**
 * Each range kind pairs a title string with a body-prefix string, used by getFormattedRange and
 * getBusyBody.
 */
public enum RangeAdapterInfo$Type {
    YEAR(R.string.offset_title_future, R.string.offset_body_prefix_future),
    TODAY(R.string.offset_title_today, R.string.offset_body_prefix_today),
    THIS_WEEK(R.string.offset_title_this_week, R.string.offset_body_prefix_this_week),
    THIS_MONTH(R.string.offset_title_this_month, R.string.offset_body_prefix_this_month),
    THIS_YEAR(R.string.offset_title_this_year, R.string.offset_body_prefix_this_year);

    int titleRes;
    int subtitleRes;

    private RangeAdapterInfo$Type(int titleRes, int subtitleRes) {
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
    }
}

/*
 * Holds the single TimeUtils instance, built when this class first loads.
 */
package com.android.calendar.invitations;

class TimeUtilsHolder {

    static final TimeUtils instance = new TimeUtils();
}

// Stand-in for the Google Analytics Tracker: sends nothing anywhere; hits are only logged on the
// device. Not the library's code.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private String screenName;

    /**
     * Public here; the library hands out trackers through GoogleAnalytics.newTracker.
     */
    public Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Logs the hit, tagged with the current screen name; nothing leaves the device. */
    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        if (screenName != null) {
            params.put("screenName", screenName);
        }
        Log.d("Tracker", "hit not sent: " + params);
    }
}

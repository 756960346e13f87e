// Stand-in for the Google Analytics hit builders. Not the library's code.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    private HitBuilders() {
    }

    /** Builds the parameters of a screen-view hit. */
    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            // A plain key here; the library stores the hit type under "&t".
            hit.put("hitType", "appview");
            return hit;
        }
    }
}

// Stand-in for the MrVector library (vector drawable inflation on old platforms). Not the
// library's code: the framework inflates vector drawables itself.
package com.telly.mrvector;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class MrVector {
    private MrVector() {
    }

    /** Returns the drawable that the resource id names. */
    public static Drawable inflateCompatOnly(Resources resources, int resId) {
        return resources.getDrawable(resId, null);
    }
}

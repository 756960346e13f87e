// Stand-in for the CircularReveal library's ViewAnimationUtils, on the framework's circular
// reveal. Not the library's code.
package io.codetail.animation;

import android.view.View;

public class ViewAnimationUtils {
    private ViewAnimationUtils() {
    }

    /** A reveal of the view as a circle centred at (centerX, centerY) growing between the radii. */
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
            float startRadius, float endRadius) {
        // Framework call: API 21 and later only; the library also reveals on older releases.
        return new SupportAnimator(android.view.ViewAnimationUtils.createCircularReveal(
                view, centerX, centerY, startRadius, endRadius));
    }
}

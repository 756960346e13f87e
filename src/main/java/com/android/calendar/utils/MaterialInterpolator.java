package com.android.calendar.utils;

import android.view.animation.Interpolator;

/**
 * The material "fast out, slow in" curve: a cubic Bezier through (0.4, 0) and (0.2, 1).
 */
public class MaterialInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // Solve x(t) = input for t by bisection, then return y(t).
        float lo = 0f, hi = 1f, t = input;
        for (int i = 0; i < 20; i++) {
            t = (lo + hi) / 2f;
            if (bezier(t, 0.4f, 0.2f) < input) lo = t; else hi = t;
        }
        return bezier(t, 0f, 1f);
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1f - t;
        return 3f * u * u * t * p1 + 3f * u * t * t * p2 + t * t * t;
    }
}

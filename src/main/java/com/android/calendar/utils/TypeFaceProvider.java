package com.android.calendar.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the fonts in assets/fonts once each, by name without the ".ttf".
 */
public class TypeFaceProvider {
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static synchronized Typeface getTypeFace(Context context, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            cache.put(name, typeface);
        }
        return typeface;
    }
}

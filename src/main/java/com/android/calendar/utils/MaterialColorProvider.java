package com.android.calendar.utils;

import android.graphics.Color;

/**
 * Maps a calendar's colour to the nearest colour of the material palette, so that events of
 * every account share one look.
 */
public class MaterialColorProvider {

    // The same hues as the material_* colour resources, in the order of the colour picker.
    private static final int[] PALETTE = {
            0xFFFFC107, 0xFFFF9800, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFFF44336, 0xFFE91E63,
            0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688,
            0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39
    };

    public static int getMaterialColor(int color) {
        int best = PALETTE[0];
        long bestDistance = Long.MAX_VALUE;
        for (int candidate : PALETTE) {
            long dr = Color.red(color) - Color.red(candidate);
            long dg = Color.green(color) - Color.green(candidate);
            long db = Color.blue(color) - Color.blue(candidate);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }
}

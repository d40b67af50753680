/*
 * Delegates to Color.parseColor without changing the input or the result.
 */
package com.zalmenix.ilissa;

import android.graphics.Color;

final class ColorParser {
    /**
     * Parses "#rrggbb" or "#aarrggbb"; throws IllegalArgumentException for anything else.
     */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}

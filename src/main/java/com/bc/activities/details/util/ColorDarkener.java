package com.bc.activities.details.util;

import android.graphics.Color;

/**
 * Color darkener utility.
 * Darkens a given color by a specified factor.
 */
public class ColorDarkener {
    /**
     * Scales each RGB channel by (1 - darkness) and keeps alpha. For example, red 200 at darkness
     * 0.25 becomes 150.
     */
    public static int darken(int color, float darkness) {
        return Color.argb(color >> 24, (int) Math.floor(((float) ((color >> 16) & 255)) * (1.0f - darkness)),
                (int) Math.floor(((float) ((color >> 8) & 255)) * (1.0f - darkness)), (int) Math.floor(((float) (color & 255)) * (1.0f - darkness)));
    }
}

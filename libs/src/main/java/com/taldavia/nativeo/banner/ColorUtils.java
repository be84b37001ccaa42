/*
 * Each of red, green and blue moves independently by the same share of its distance to the target,
 * and the three results are repacked with Color.argb.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Color;

/**
 * Shifts a colour towards white or black by a fraction (0.10 = 10%), keeping its alpha.
 */
final class ColorUtils {

    private ColorUtils() {
    }

    static int lighten(int color, double fraction) {
        return Color.argb(Color.alpha(color),
                towardsWhite(Color.red(color), fraction),
                towardsWhite(Color.green(color), fraction),
                towardsWhite(Color.blue(color), fraction));
    }

    static int darken(int color, double fraction) {
        return Color.argb(Color.alpha(color),
                towardsBlack(Color.red(color), fraction),
                towardsBlack(Color.green(color), fraction),
                towardsBlack(Color.blue(color), fraction));
    }

    private static int towardsWhite(int channel, double fraction) {
        // Example: channel 100 at fraction 0.10 gives 100 + 155 * 0.10 = 115.5, truncated to 115.
        // The min caps results when a fraction above 1 would overshoot 255.
        return (int) Math.min(255, channel + (255 - channel) * fraction);
    }

    private static int towardsBlack(int channel, double fraction) {
        // Example: channel 200 at 0.25 gives 150. A fraction above 1 makes the product negative,
        // and max clamps it to 0.
        return (int) Math.max(0, channel * (1 - fraction));
    }
}

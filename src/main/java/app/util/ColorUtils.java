package app.util;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Multiplies the red, green and blue parts by factor (below 1 darkens) and keeps alpha.
     */
    public static int darken(int color, float factor) {
        // Keep factor within 0..1 so each channel stays in 0..255: 200 at 0.8 gives 160.
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor),
                Math.round(Color.blue(color) * factor));
    }
}

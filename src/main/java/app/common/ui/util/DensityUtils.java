package app.common.ui.util;

import android.content.res.Resources;

public class DensityUtils {

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5 px.
     */
    public static int dpToPx(int dp, Resources resources) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}

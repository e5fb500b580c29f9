package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size helper based on display height in pixels.
 */
public final class ScreenUtils {
    /**
     * Determines whether the screen is small (at most 500 pixels high).
     *
     * @param context The context.
     *
     * @return True when the screen is considered small, otherwise False.
     */
    public static boolean isSmallScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();

        if (context != null) {
            // An Activity reads its window's default display, while other contexts use their
            // resources' display metrics.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
            else {
                Resources resources = context.getResources();

                // If getResources returns null, this empty object is kept, and its heightPixels of
                // 0 makes the screen count as small.
                metrics = new DisplayMetrics();

                if (resources != null) {
                    metrics = resources.getDisplayMetrics();
                }
            }
        }

        // without a context or metrics the screen is not reported as small
        boolean notSmall = (context == null) || (metrics == null);

        if (context != null && metrics != null) {
            // The comparison is strict: exactly 500 pixels high counts as small, and 501 does not.
            notSmall = (metrics.heightPixels > 500);
        }

        boolean isSmallScreen = !notSmall;

        return isSmallScreen;
    }
}

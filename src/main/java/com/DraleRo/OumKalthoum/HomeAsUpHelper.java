/*
 * Decides once, and then remembers, whether the home icon should act as an up button for an
 * activity.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;

public final class HomeAsUpHelper {
    private boolean homeAsUp;
    private boolean homeAsUpChecked;

    public boolean shouldUseHomeAsUp(Activity activity, String iconSetting) {
        // Only the first call computes the answer; later calls return it and ignore their
        // arguments.
        if (!homeAsUpChecked) {
            String callerName = "shouldUseHomeAsUp called from " + activity;
            boolean noneSelected = "none".equals(iconSetting);
            // The answer is false only when the setting is "none" and no action bar is found;
            // "none" with an action bar still gives true.
            homeAsUp = !noneSelected || ThemeHelper.getActionBar(activity) != null;
            homeAsUpChecked = true;
        }
        return homeAsUp;
    }
}

/*
 * Single static hook that forwards the created activity to AdManager.onActivityCreated and adds
 * nothing of its own.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;

/**
 * The screens' once-per-onCreate hook, called right after AdManager.showBanner: it tells
 * AdManager that the screen was created, as the other lifecycle methods tell it of theirs.
 */
final class ThemeHelper2 {
    static void apply(Activity activity) {
        AdManager.onActivityCreated(activity);
    }
}

/*
 * Stub AdBase whose every override returns 0 or false without touching the activity or views: no
 * layout, not available, attach refused, never shown.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Do-nothing implementation of AdBase.
 */
public final class NullAdController extends AdBase {
    @Override
    protected final int getLayoutId() {
        // Returns 0, which Android never assigns as a real resource id.
        return 0;
    }
    @Override
    protected final boolean isAvailable() {
        return false;
    }
    @Override
    public final boolean attachTo(final Activity container, 
            final ViewGroup view, final SwipeDirection swipe) {
        return false;
    }
    @Override
    protected final boolean isShownIn(final Activity container, 
            final View activeView) {
        return false;
    }
}

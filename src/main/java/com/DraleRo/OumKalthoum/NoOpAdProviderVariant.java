/*
 * Second AdBase stub with the same behavior: isReady, handleView and show all answer false for any
 * input, and getPriority returns 0.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdProviderVariant extends AdBase {
    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean handleView(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup viewGroup, AdContainer adContainer) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}

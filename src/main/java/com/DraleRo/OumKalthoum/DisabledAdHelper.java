/*
 * An AdBase that stays switched off. It reports itself disabled, declines every view, asks for
 * zero minimum height, and showAd returns false without touching the container.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledAdHelper extends AdBase
{

    public DisabledAdHelper()
    {
    }

    @Override
    protected final boolean canShowInView(Activity activity, View view)
    {
        return false;
    }

    @Override
    protected final int getMinHeight()
    {
        return 0;
    }

    @Override
    protected final boolean isEnabled()
    {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity, ViewGroup viewgroup, AdContainer adcontainer)
    {
        return false;
    }
}

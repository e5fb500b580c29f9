/*
 * Toggles Audio95500's current-time view on each run while the view exists. The ready flag picks
 * the visibility and is then flipped; for example, ready true shows the view and leaves ready
 * false.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class TimeBlinkRunnable
    implements Runnable
{
    final Audio95500 audio;

    TimeBlinkRunnable(Audio95500 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.timeCurrentView != null)
        {
            if (audio.ready)
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            audio.ready = !audio.ready;
        }
    }
}

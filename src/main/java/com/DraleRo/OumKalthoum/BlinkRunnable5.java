/*
 * Makes the current-time view blink: each run sets the view visible or invisible from
 * pendingStart, then flips pendingStart, so repeated posts alternate between the two.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    final Audio95487 audio;

    BlinkRunnable5(Audio95487 audio95487)
    {

        super();


        this.audio = audio95487;

	}

    @Override
    public final void run()
    {
        // With no time view, nothing changes, not even pendingStart.
        if(this.audio.timeCurrentView != null)
        {
            boolean flag;

            if(this.audio.pendingStart)
            {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else
            {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // pendingStart becomes its own negation: true turns false, false turns true.
            if(!this.audio.pendingStart)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            this.audio.pendingStart = flag;
        }
    }
}

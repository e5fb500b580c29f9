/*
 * Each run flips the elapsed-time view between visible and invisible, using audio.paused as the
 * phase: true shows the view and then turns false. Nothing happens while timeCurrentView is null.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class PlayIndicatorBlinker implements Runnable
{
    final Audio95414 audio;
    
    PlayIndicatorBlinker(Audio95414 audio95414)
    {
        audio = audio95414;
    }
    
    @Override
    public void run()
    {   
        if(audio.timeCurrentView != null) {
            
            if(audio.paused)
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            
            audio.paused = (audio.paused) ? false : true;
        }
    }
}

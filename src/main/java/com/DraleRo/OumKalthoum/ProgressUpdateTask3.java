/*
 * Refreshes the owner's seek bar and current-time label from the audio service's position, and
 * reposts itself after one second while the service is playing. This forms a repeating tick that
 * ends once playback stops or the service reference is null.
 */
package com.DraleRo.OumKalthoum;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95413

final class ProgressUpdateTask3
    implements Runnable
{

    final Audio95413 owner;

    ProgressUpdateTask3(Audio95413 audio95413)
    {
        owner = audio95413;
    }

    @Override
    public final void run()
    {
        if (owner.audioService == null)
        {
            return;
        }
        if (owner.seekBar != null)
        {
            int i = owner.audioService.getPosition();
            // -1 signals that no position is known, and in that case the label shows 0:00 instead
            // of a formatted time.
            if (i != -1)
            {
                owner.seekBar.setProgress(i);
                owner.setTimeCurrent(Audio95413.formatTime(i));
            } else
            {
                owner.seekBar.setProgress(i);
                owner.setTimeCurrent("0:00");
            }
            // The task reposts only while playing, so pausing or stopping ends the one-second
            // loop.
            if (owner.audioService.isPlaying())
            {
                owner.seekBar.postDelayed(owner.progressRunnable, 1000L);
            }
        } else
        {
        }
    }
}

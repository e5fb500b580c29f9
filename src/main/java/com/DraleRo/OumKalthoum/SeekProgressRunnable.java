/*
 * Copies the audio service's position into Audio95500's seek bar and current-time label. While
 * playback continues, it reposts progressRunnable every second.
 */
package com.DraleRo.OumKalthoum;

final class SeekProgressRunnable
    implements Runnable
{
    final Audio95500 audio;

    SeekProgressRunnable(Audio95500 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int i = audio.audioService.getPosition();
                // A position of -1 is still written to the bar, but the label shows 0:00 instead
                // of a formatted time.
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.setTimeCurrent(TimeFormatter.format(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setTimeCurrent("0:00");
                }
                // When playback is no longer running the repost chain ends, so progressRunnable
                // must be posted again to resume updates.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            } else
            {
                // Without a seek bar, nothing is updated.
            }
        }
    }
}

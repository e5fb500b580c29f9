/*
 * Polling step for Audio94038. It reads the service position, writes it to the seek bar and the
 * time text, and reposts activity.progressUpdater every second while playing.
 */
package com.DraleRo.OumKalthoum;

/**
 * Moves Audio94038's seek bar and elapsed time along while the service plays.
 */
final class SeekBarUpdater94038 implements Runnable
{
    final Audio94038 activity;

    SeekBarUpdater94038(final Audio94038 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // If either value is null no repost is made, so the polling loop stops.
        if (activity.audioService != null && activity.seekBar != null)
        {
            final int position = activity.audioService.getPosition();
            // setProgress runs even for -1, which SeekBar clamps to its minimum. The change
            // arrives with fromUser false, so SeekBarListener94038 does not seek.
            activity.seekBar.setProgress(position);
            // A position of -1 shows as 0:00.
            activity.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
            // Reposted every second only while playing.
            if (activity.audioService.isPlaying())
            {
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        }
    }
}

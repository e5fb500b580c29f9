/*
 * Deferred scroll restorer for the Audio95423 track-info dialog. It holds the ScrollView to move
 * and reads the saved offset from the activity only when it runs.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class Audio95423ScrollTask
implements Runnable {
    final Audio95423 audio;
    final ScrollView scrollView;

    Audio95423ScrollTask(Audio95423 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    /**
     * Restores the saved vertical offset trackInfoScrollY. The x offset is always 0.
     */
    @Override
    public final void run() {
        // The offset is read at run time rather than at construction, so a value saved after
        // posting still applies.
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}

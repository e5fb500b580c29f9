/*
 * Runnable that scrolls the given ScrollView vertically to the offset held in the activity's
 * trackInfoScrollY, keeping x at zero.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class Audio95422ScrollTask
implements Runnable {
    final Audio95422 audio;
    final ScrollView scrollView;

    Audio95422ScrollTask(Audio95422 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}

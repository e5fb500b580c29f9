/*
 * Handles cancelling the Audio95423 loading dialog. It stops the running track-info fetch and
 * drops the state that points at it.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95423LoadCancelListener
implements DialogInterface.OnCancelListener {
    final Audio95423 audio;

    Audio95423LoadCancelListener(Audio95423 audio) {
        this.audio = audio;
    }

    /**
     * Does nothing while trackInfoLoader is null. Otherwise it interrupts the loader, then clears
     * partial track info and dialog 3.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.trackInfoLoader != null) {
            // The loader is cancelled first and the reference is dropped after. A second cancel
            // then finds no loader and takes the null branch.
            this.audio.trackInfoLoader.cancel(true);
            this.audio.trackInfoLoader = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }
}

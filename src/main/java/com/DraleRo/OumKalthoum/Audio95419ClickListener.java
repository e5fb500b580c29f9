/*
 * Dialog button handler that clears the Audio95419 showingTrackInfo flag whichever button is
 * pressed.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95419ClickListener implements DialogInterface.OnClickListener {
    final Audio95419 audio;

    Audio95419ClickListener(Audio95419 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}

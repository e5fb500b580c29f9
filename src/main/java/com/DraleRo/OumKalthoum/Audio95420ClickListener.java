/*
 * Dialog button handler that clears the Audio95420 showingTrackInfo flag whichever button is
 * pressed.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95420ClickListener implements DialogInterface.OnClickListener {
    final Audio95420 audio;

    Audio95420ClickListener(Audio95420 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}

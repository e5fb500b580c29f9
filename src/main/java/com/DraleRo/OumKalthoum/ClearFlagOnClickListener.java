package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Any button on the track-info dialog clears showingTrackInfo.
 */
final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {

    final Audio95415 audio;

    ClearFlagOnClickListener(Audio95415 audio) {
        this.audio = audio;

    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        audio.showingTrackInfo = false;
    }
}

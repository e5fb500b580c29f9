/*
 * A click on any button of the dialog, whichever it is, clears showingTrackInfo on the activity.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ClearLoadingOnClickListener implements DialogInterface.OnClickListener {
    final Audio95494 audio;

    ClearLoadingOnClickListener(Audio95494 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.audio.showingTrackInfo = false;
    }
}

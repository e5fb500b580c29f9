/*
 * Resets the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95422CancelListener
implements DialogInterface.OnCancelListener {
    final Audio95422 audio;

    Audio95422CancelListener(Audio95422 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}

/*
 * Clears Audio95486's showingTrackInfo flag when the dialog is cancelled, so the activity no
 * longer counts track info as on screen.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelFlagListener implements
		DialogInterface.OnCancelListener {

    final Audio95486 audio;

    CancelFlagListener(Audio95486 audio95486) {

        super();


        this.audio = audio95486;

	}

    @Override
    public final void onCancel(DialogInterface dialoginterface) {

        this.audio.showingTrackInfo = false;

    }
}

/*
 * Clears Audio95487's showingTrackInfo flag when the dialog is cancelled, so the activity no
 * longer counts track info as on screen.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelFlagListener2 implements
		DialogInterface.OnCancelListener {

    final Audio95487 audio;

    CancelFlagListener2(Audio95487 audio95487) {

        super();


        this.audio = audio95487;

	}

    @Override
    public final void onCancel(DialogInterface dialoginterface) {

        this.audio.showingTrackInfo = false;

    }
}

/*
 * Clears Audio95486's showingTrackInfo flag when any dialog button is clicked, whatever its index.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
    final Audio95486 audio;

    ClickFlagListener(Audio95486 audio95486)
    {

        super();


        this.audio = audio95486;

	}

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {

        this.audio.showingTrackInfo = false;

    }
}

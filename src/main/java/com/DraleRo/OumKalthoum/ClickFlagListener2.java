/*
 * Clears Audio95487's showingTrackInfo flag when any dialog button is clicked, whatever its index.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ClickFlagListener2 implements DialogInterface.OnClickListener {
    final Audio95487 audio;

    ClickFlagListener2(Audio95487 audio95487)
    {

        super();


        this.audio = audio95487;

	}

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {

        this.audio.showingTrackInfo = false;

    }
}

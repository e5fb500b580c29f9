/*
 * On a click on any button, clears audio.playing, whichever button it was.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio95493 audio;

    ResetFlagOnClickListener(Audio95493 paramAudio95493) {
        this.audio = paramAudio95493;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.audio.playing = false;
    }
}

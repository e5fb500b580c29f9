/*
 * When the dialog is cancelled, clears audio.playing so the screen no longer counts as showing the
 * track dialog.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio95493 audio;

    ResetFlagOnCancelListener(Audio95493 paramAudio95493) {
        this.audio = paramAudio95493;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface) {
        this.audio.playing = false;
    }
}

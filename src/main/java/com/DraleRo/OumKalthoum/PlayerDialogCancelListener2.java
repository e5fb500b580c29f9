/*
 * Keeps the activity's showingTrackInfo flag accurate when the dialog this listener is attached to
 * is cancelled rather than closed with a button.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling (for example with Back) goes through here, not the click listener.
 */
final class PlayerDialogCancelListener2 implements DialogInterface.OnCancelListener {
    /**
     * The activity whose flag is reset. It is fixed at construction.
     */
    final Audio95428 activity;

    PlayerDialogCancelListener2(Audio95428 audio95428) {
        this.activity = audio95428;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Keeps the flag from staying true once the dialog is gone.
        this.activity.showingTrackInfo = false;
    }
}

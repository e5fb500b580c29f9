package com.DraleRo.OumKalthoum;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time text view,
 * creating a blinking effect.
 */
final class CursorBlinkTask implements Runnable {

    final Audio94035 owner;

    CursorBlinkTask(Audio94035 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Does nothing until timeCurrent exists. Each run flips active, so successive calls
        // alternate visible and invisible. The task never reschedules itself.
        if (this.owner.timeCurrent != null) {
            if (this.owner.active) {
                this.owner.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.owner.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.owner.active = !this.owner.active;
        }
    }
}

package com.DraleRo.OumKalthoum;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time text view,
 * creating a blinking effect.
 */
final class CursorBlinkTask2 implements Runnable {

    final Audio94036 owner;

    CursorBlinkTask2(Audio94036 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Does nothing while currentTimeText is null. Each run flips recreating, so calls
        // alternate visible and invisible. The task never reschedules itself.
        if (this.owner.currentTimeText != null) {
            if (this.owner.recreating) {
                this.owner.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.owner.currentTimeText.setVisibility(View.INVISIBLE);
            }
            this.owner.recreating = !this.owner.recreating;
        }
    }
}

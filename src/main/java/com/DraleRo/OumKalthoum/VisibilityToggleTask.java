package com.DraleRo.OumKalthoum;

final class VisibilityToggleTask implements Runnable {
    final Audio95497 audio;

    VisibilityToggleTask(Audio95497 audio95497) {
        this.audio = audio95497;
    }

    @Override
    public final void run() {
        // Each run flips currentTimeView between shown and hidden. With no view, blinkState is not
        // advanced.
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkState) {
                this.audio.currentTimeView.setVisibility(0);
            } else {
                this.audio.currentTimeView.setVisibility(4);
            }
            this.audio.blinkState = !this.audio.blinkState;
        }
    }
}

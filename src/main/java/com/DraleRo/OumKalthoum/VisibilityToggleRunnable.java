package com.DraleRo.OumKalthoum;

final class VisibilityToggleRunnable implements Runnable {
    final Audio95494 audio;

    VisibilityToggleRunnable(Audio95494 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.timeCurrent != null) {
            if (this.audio.tracksLoaded) {
                this.audio.timeCurrent.setVisibility(0);
            } else {
                this.audio.timeCurrent.setVisibility(4);
            }
            this.audio.tracksLoaded = !this.audio.tracksLoaded;
        }
    }
}

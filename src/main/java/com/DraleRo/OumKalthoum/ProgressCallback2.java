package com.DraleRo.OumKalthoum;

final class ProgressCallback2
implements Runnable {
    final Audio95423 audio;

    ProgressCallback2(Audio95423 a) {
        this.audio = a;
    }

    @Override
    public final void run() {
        // Each run flips timeCurrentView between VISIBLE and INVISIBLE. INVISIBLE keeps its layout
        // space. Nothing happens without the view.
        if (this.audio.timeCurrentView != null) {
            if (this.audio.timeBlinkVisible) {
                this.audio.timeCurrentView.setVisibility(0);
            } else {
                this.audio.timeCurrentView.setVisibility(4);
            }
            Audio95423 audio95423 = this.audio;
            audio95423.timeBlinkVisible = !audio95423.timeBlinkVisible;
        }
    }
}

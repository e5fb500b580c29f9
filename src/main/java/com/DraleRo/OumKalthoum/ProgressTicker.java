/*
 * Wraps the tick in a Runnable that reposts itself on a Handler, so ticks continue until stop
 * removes the pending post.
 */
package com.DraleRo.OumKalthoum;

import android.os.Handler;

/**
 * Runs the screen's Runnable every half second between start() and stop(), which makes the
 * elapsed time of a paused track blink.
 */
public final class ProgressTicker {
    private static final int PERIOD_MS = 500;

    /**
     * Handler() binds to the Looper of the thread that builds the ticker, so ticks run on that
     * thread, normally the UI thread.
     */
    private final Handler handler = new Handler();
    private final Runnable repeat;

    public ProgressTicker(final Runnable tick) {
        this.repeat = new Runnable() {
            @Override
            public void run() {
                tick.run();
                // Reposting after the tick makes each 500 ms period count from the end of the
                // tick.
                handler.postDelayed(this, PERIOD_MS);
            }
        };
    }

    public final void start() {
        // A second start does not double the rate.
        this.handler.removeCallbacks(this.repeat);
        // The first tick comes one full period after start, not at once.
        this.handler.postDelayed(this.repeat, PERIOD_MS);
    }

    public final void stop() {
        this.handler.removeCallbacks(this.repeat);
    }
}

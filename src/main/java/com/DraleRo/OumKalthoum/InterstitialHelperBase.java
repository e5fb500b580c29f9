/*
 * Abstract contract for one ad network, plus static fields shared by all of them. A helper is
 * created per network: initialize() starts loading, isReady() tells whether showInterstitial() can
 * display an ad, and onDestroy() ends the helper's use with a host. The shared state sits on the
 * base class, so it lasts from when an ad opens to when it closes, whichever helper showed it.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the interstitial (full-screen) ad networks AdManager picks through
 * InterstitialNetworkSelector. The statics are the audio state around an ad, which
 * InterstitialAdListener restores when the ad closes.
 */
abstract class InterstitialHelperBase {
    /** Whether the picked network takes the host's start and stop. */
    static boolean enabled;
    /** The context audio is restored from when the ad closes. */
    static Context adContext;
    /** Whether audio was playing when the ad opened and resumes when it closes. */
    static boolean resumeAfterAd;
    /** The track to play again when the ad closes (the AUDIO_ITEM extra), if any. */
    static AudioItem pendingItem;
    /** Whether playback was paused for the ad. */
    static boolean pausedForAd;

    /** Host lifecycle hooks of the picked network; the networks in this build keep no state. */
    static void onStart(Activity host) {
    }

    /**
     * Does nothing here, like onStart.
     */
    static void onStop(Activity host) {
    }

    /** Undoes what opening the ad changed for playback; the networks in this build change nothing. */
    static void restoreAudio(Context context) {
    }

    /** Whether an ad is loaded and can be shown now. */
    abstract boolean isReady();

    /** Shows the ad and runs afterAd when it closes; false when no ad was shown. */
    abstract boolean showInterstitial(Activity host, Runnable afterAd);

    /** Starts loading an ad for the host; false when the network can't. */
    abstract boolean initialize(Activity host);

    abstract void onDestroy(Activity host);
}

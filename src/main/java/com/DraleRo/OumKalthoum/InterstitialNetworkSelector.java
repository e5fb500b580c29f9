/*
 * Round-robin selector over a fixed array of network specs; the position is a static field, so all
 * callers share one rotation.
 */
package com.DraleRo.OumKalthoum;

/**
 * Hands AdManager the interstitial networks in turn, a fresh helper from each network's spec.
 */
final class InterstitialNetworkSelector {
    /** The networks, in the order they are tried. */
    private static final InterstitialSpec[] networks = { new AdMobSpec(0, "AdMob") };
    private static int next = 0;

    /** Starts again from the first network. */
    static void reset() {
        next = 0;
    }

    /** The next network in turn; after the last comes the first again. */
    static InterstitialHelperBase selectNetwork() {
        InterstitialSpec spec = networks[next];
        // The modulo wraps the position; with the single spec listed, next is always 0 after each
        // call.
        next = (next + 1) % networks.length;
        // Each call builds a new helper, and none is reused.
        return spec.createAd();
    }
}

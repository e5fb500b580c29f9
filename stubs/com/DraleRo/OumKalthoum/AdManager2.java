package com.DraleRo.OumKalthoum;

import android.app.Activity;

/**
 * Stand-in for the AdMob interstitial network (Google Mobile Ads is not in this build): it never
 * loads or shows an ad, so AdManager runs the launch it was given at once.
 */
final class AdManager2 extends InterstitialHelperBase {
    /** The loaded ad; never set. */
    Object interstitialAd;

    AdManager2(String adUnitId) {
    }

    void finishLoading() {
    }

    void handleClosed() {
    }

    void handleFailed() {
    }

    @Override
    boolean isReady() {
        return false;
    }

    @Override
    boolean showInterstitial(Activity host, Runnable afterAd) {
        return false;
    }

    @Override
    boolean initialize(Activity host) {
        return false;
    }

    @Override
    void onDestroy(Activity host) {
    }
}

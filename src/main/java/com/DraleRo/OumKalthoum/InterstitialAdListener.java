/*
 * Reacts to interstitial ad events for AdManager2. Closing an ad clears it, restores audio if
 * playback was interrupted for it, and replays any pending item through AudioService with a
 * PLAY_IF_PAUSED intent. A load, whether it succeeds or fails, ends the loading state.
 */
package com.DraleRo.OumKalthoum;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener
{
    final AdManager2 adManager;
    
    InterstitialAdListener(final AdManager2 adManager) {
        super();
        this.adManager = adManager;
    }
    
    @Override
    public final void onAdClosed() {
        this.adManager.interstitialAd = null;
        // Audio is restored only when a context was recorded and resumeAfterAd is set. adContext
        // is cleared afterwards in every case, so a second close does nothing here.
        if (InterstitialHelperBase.adContext != null && InterstitialHelperBase.resumeAfterAd) {
            InterstitialHelperBase.restoreAudio(InterstitialHelperBase.adContext);
            if (InterstitialHelperBase.pendingItem != null) {
                final Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.PLAY_IF_PAUSED", null, InterstitialHelperBase.adContext, AudioService.class);
                intent.putExtra("com.DraleRo.OumKalthoum.extra.AUDIO_ITEM", InterstitialHelperBase.pendingItem);
                InterstitialHelperBase.adContext.startService(intent);
                InterstitialHelperBase.pendingItem = null;
            }
            else {
                // With no item waiting, the paused-for-ad mark is dropped instead of sending a
                // play request.
                InterstitialHelperBase.pausedForAd = false;
            }
        }
        InterstitialHelperBase.adContext = null;
        this.adManager.handleClosed();
    }
    
    @Override
    public final void onAdFailedToLoad(final int n) {
        new StringBuilder("onAdFailedToLoad ").append(n);
        this.adManager.finishLoading();
        this.adManager.interstitialAd = null;
        this.adManager.handleFailed();
    }
    
    @Override
    public final void onAdLoaded() {
        this.adManager.finishLoading();
    }
}

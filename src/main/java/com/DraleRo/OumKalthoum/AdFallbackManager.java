/*
 * Holds one static slot per ad network and passes Activity create, pause and resume events to
 * whichever slots are non-null, always in the same fixed order. As an ActivityViewHandler, attach
 * moves a shared static fallback index forward by one and scans the indices that remain, up to
 * maxFallbackIndex, for a network to place in the given container. release sets that index back to
 * 0. All state is static, so every instance and every Activity share the same networks and the
 * same fallback position. When attach picks a network, it marks it as a fallback with this manager
 * as its handler, swaps its layout in for the container and calls showAd on the host view that
 * comes back.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements ActivityViewHandler {
    /**
     * A compile-time constant: it picks the lower bound inside maxFallbackIndex and is part of the
     * only selection condition in attach.
     */
    private static final boolean testMode = false;
    private static final boolean verboseLogging = false;

    /**
     * Shared position in the fallback chain: attach increments it before scanning and release puts
     * it back to 0, so attach calls with no release in between keep moving it forward (0, 1, 2,
     * ...).
     */
    private static int fallbackIndex = 0;
    /**
     * Evaluates to 9 either way: max(1, 9) when testMode is true and max(0, 9) when it is false.
     * attach scans up to and including this bound.
     */
    private static final int maxFallbackIndex = Math.max(testMode ? 1 : 0, 9);

    /**
     * Each network slot is null until something assigns it; in this class only leadBoltNetwork is
     * ever assigned, inside attach. The dispatch methods test each slot for null before calling
     * it.
     */
    private static BannerAdNetwork bannerNetwork;
    private static InterstitialAdNetwork interstitialNetwork;
    private static NoOpAdProvider videoNetwork;
    private static NoOpAdProviderVariant offerWallNetwork;
    private static NoOpAdHelper nativeNetwork;
    private static MoreAppsNetwork moreAppsNetwork;
    private static LeadBoltNetwork leadBoltNetwork;
    private static AppWallNetwork appWallNetwork;
    private static NoOpActionHandler popupNetwork;
    private static ExitAdNetwork exitNetwork;
    private static DisabledAdHelper disabledAdHelper;
    private static NoFillAdHelper splashNetwork;
    private static NoOpBannerHandler squareNetwork;
    private static NullAdController smartWallNetwork;
    private static NoFillAdHelperAlt admobNetwork;

    private static int slot1Index = -1;
    private static int slot2Index = -1;
    private static int slot3Index = -1;
    private static int slot4Index = -1;
    private static int slot5Index = -1;
    private static int slot6Index = -1;
    private static int slot7Index = 0;
    private static int slot8Index = -1;
    private static int slot9Index = -1;
    private static int slot10Index = -1;
    private static int slot11Index = -1;
    private static int slot12Index = -1;
    private static int slot13Index = -1;
    private static int slot14Index = -1;
    private static int slot15Index = -1;
    private static int slot16Index = -1;
    private static int slot17Index = -1;
    private static int slot18Index = -1;
    private static int slot19Index = -1;
    private static int slot20Index = -1;
    private static int slot21Index = -1;
    private static int slot22Index = -1;
    private static int slot23Index = -1;
    private static int slot24Index = -1;
    private static int slot25Index = -1;
    private static int slot26Index = -1;
    private static int slot27Index = -1;
    private static int slot28Index = -1;
    private static int slot29Index = -1;
    private static int slot30Index = -1;

    private static boolean fallbackLocked = false;

    /**
     * Calls onCreate on every non-null slot, in declaration order from bannerNetwork to
     * admobNetwork. The null checks are needed because calling onCreate through an empty slot
     * would throw NullPointerException.
     */
    static void dispatchCreate(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onCreate(activity);
        }
        if (interstitialNetwork != null) {
            interstitialNetwork.onCreate(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onCreate(activity);
        }
        if (offerWallNetwork != null) {
            offerWallNetwork.onCreate(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onCreate(activity);
        }
        if (moreAppsNetwork != null) {
            moreAppsNetwork.onCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onCreate(activity);
        }
        if (appWallNetwork != null) {
            appWallNetwork.onCreate(activity);
        }
        if (popupNetwork != null) {
            popupNetwork.onCreate(activity);
        }
        if (exitNetwork != null) {
            exitNetwork.onCreate(activity);
        }
        if (disabledAdHelper != null) {
            disabledAdHelper.onCreate(activity);
        }
        if (splashNetwork != null) {
            splashNetwork.onCreate(activity);
        }
        if (squareNetwork != null) {
            squareNetwork.onCreate(activity);
        }
        if (smartWallNetwork != null) {
            smartWallNetwork.onCreate(activity);
        }
        if (admobNetwork != null) {
            admobNetwork.onCreate(activity);
        }
    }

    // Only references each configured network; nothing is called on it.
    static void readNetworks() {
        if (bannerNetwork != null) {
            BannerAdNetwork network = bannerNetwork;
        }
        if (interstitialNetwork != null) {
            InterstitialAdNetwork network = interstitialNetwork;
        }
        if (videoNetwork != null) {
            NoOpAdProvider network = videoNetwork;
        }
        if (offerWallNetwork != null) {
            NoOpAdProviderVariant network = offerWallNetwork;
        }
        if (nativeNetwork != null) {
            NoOpAdHelper network = nativeNetwork;
        }
        if (moreAppsNetwork != null) {
            MoreAppsNetwork network = moreAppsNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (appWallNetwork != null) {
            AppWallNetwork network = appWallNetwork;
        }
        if (popupNetwork != null) {
            NoOpActionHandler network = popupNetwork;
        }
        if (exitNetwork != null) {
            ExitAdNetwork network = exitNetwork;
        }
        if (disabledAdHelper != null) {
            DisabledAdHelper network = disabledAdHelper;
        }
        if (splashNetwork != null) {
            NoFillAdHelper network = splashNetwork;
        }
        if (squareNetwork != null) {
            NoOpBannerHandler network = squareNetwork;
        }
        if (smartWallNetwork != null) {
            NullAdController network = smartWallNetwork;
        }
        if (admobNetwork != null) {
            NoFillAdHelperAlt network = admobNetwork;
        }
    }

    // Only references each configured network; nothing is called on it.
    static void readNetworksQuietly() {
        if (bannerNetwork != null) {
            BannerAdNetwork network = bannerNetwork;
        }
        if (interstitialNetwork != null) {
            InterstitialAdNetwork network = interstitialNetwork;
        }
        if (videoNetwork != null) {
            NoOpAdProvider network = videoNetwork;
        }
        if (offerWallNetwork != null) {
            NoOpAdProviderVariant network = offerWallNetwork;
        }
        if (nativeNetwork != null) {
            NoOpAdHelper network = nativeNetwork;
        }
        if (moreAppsNetwork != null) {
            MoreAppsNetwork network = moreAppsNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (appWallNetwork != null) {
            AppWallNetwork network = appWallNetwork;
        }
        if (popupNetwork != null) {
            NoOpActionHandler network = popupNetwork;
        }
        if (exitNetwork != null) {
            ExitAdNetwork network = exitNetwork;
        }
        if (disabledAdHelper != null) {
            DisabledAdHelper network = disabledAdHelper;
        }
        if (splashNetwork != null) {
            NoFillAdHelper network = splashNetwork;
        }
        if (squareNetwork != null) {
            NoOpBannerHandler network = squareNetwork;
        }
        if (smartWallNetwork != null) {
            NullAdController network = smartWallNetwork;
        }
        if (admobNetwork != null) {
            NoFillAdHelperAlt network = admobNetwork;
        }
    }

    /**
     * Same null-guarded fan-out and the same slot order as dispatchCreate, calling onPause on each
     * configured network.
     */
    static void dispatchPause(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onPause(activity);
        }
        if (interstitialNetwork != null) {
            interstitialNetwork.onPause(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onPause(activity);
        }
        if (offerWallNetwork != null) {
            offerWallNetwork.onPause(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onPause(activity);
        }
        if (moreAppsNetwork != null) {
            moreAppsNetwork.onPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onPause(activity);
        }
        if (appWallNetwork != null) {
            appWallNetwork.onPause(activity);
        }
        if (popupNetwork != null) {
            popupNetwork.onPause(activity);
        }
        if (exitNetwork != null) {
            exitNetwork.onPause(activity);
        }
        if (disabledAdHelper != null) {
            disabledAdHelper.onPause(activity);
        }
        if (splashNetwork != null) {
            splashNetwork.onPause(activity);
        }
        if (squareNetwork != null) {
            squareNetwork.onPause(activity);
        }
        if (smartWallNetwork != null) {
            smartWallNetwork.onPause(activity);
        }
        if (admobNetwork != null) {
            admobNetwork.onPause(activity);
        }
    }

    /**
     * Same null-guarded fan-out and the same slot order as dispatchCreate, calling onResume on
     * each configured network.
     */
    static void dispatchResume(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onResume(activity);
        }
        if (interstitialNetwork != null) {
            interstitialNetwork.onResume(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onResume(activity);
        }
        if (offerWallNetwork != null) {
            offerWallNetwork.onResume(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onResume(activity);
        }
        if (moreAppsNetwork != null) {
            moreAppsNetwork.onResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onResume(activity);
        }
        if (appWallNetwork != null) {
            appWallNetwork.onResume(activity);
        }
        if (popupNetwork != null) {
            popupNetwork.onResume(activity);
        }
        if (exitNetwork != null) {
            exitNetwork.onResume(activity);
        }
        if (disabledAdHelper != null) {
            disabledAdHelper.onResume(activity);
        }
        if (splashNetwork != null) {
            splashNetwork.onResume(activity);
        }
        if (squareNetwork != null) {
            squareNetwork.onResume(activity);
        }
        if (smartWallNetwork != null) {
            smartWallNetwork.onResume(activity);
        }
        if (admobNetwork != null) {
            admobNetwork.onResume(activity);
        }
    }

    static void dispatchDestroy() {}

    /**
     * A null container returns at once and leaves fallbackIndex unchanged. Otherwise the index
     * moves forward before any network is chosen, so a call that picks nothing still uses up one
     * position.
     */
    @Override
    public final void attach(Activity activity, View containerView) {
        if (containerView != null) {
            AdBase adview = null;

            int oldFallbackIndex = fallbackIndex;
            String message = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + oldFallbackIndex;
            String startMessage = "getNextFallbackNetwork starting from: " + (oldFallbackIndex + 1);

            // Example: right after release, fallbackIndex is 0, so this call sets it to 1 and the
            // scan covers 1 through 9; the next call starts at 2. Once fallbackIndex reaches 9 or
            // more, the loop body no longer runs.
            int nextFallbackIndex = oldFallbackIndex + 1;
            fallbackIndex = nextFallbackIndex;

            // LeadBolt is the only selectable network, and only in test mode
            for (int i = nextFallbackIndex; i <= maxFallbackIndex; i++) {
                // On a match, the matched index is written back to fallbackIndex, the LeadBolt
                // instance is created on first use and reused by later matches, and break keeps
                // only the first match.
                boolean testNetworkSpecific = testMode && i == -1;
                if (testNetworkSpecific) {
                    fallbackIndex = i;
                    if (leadBoltNetwork == null) {
                        leadBoltNetwork = new LeadBoltNetwork();
                    }
                    adview = leadBoltNetwork;
                    String choiceMessage = "chose LeadBolt, index: " + i;
                    break;
                }
            }

            // The handler and fallback flag are set before the view swap and before showAd, so
            // both are already in place when showAd runs.
            if (adview != null) {
                adview.fallbackHandler = this;
                adview.isFallback = true;
            }

            if (adview != null) {
                // The container and the ad's layout are passed to ViewReplacer.replaceView, and
                // showAd runs only when it returns a non-null host.
                View adHost = ViewReplacer.replaceView(containerView, adview.getAdLayout());
                if (adHost != null) {
                    adview.showAd(activity, adHost);
                }
            }
        }
    }

    /**
     * Because fallbackIndex is static, this reset applies to every instance; the next attach
     * starts scanning from index 1 again.
     */
    @Override
    public final void release() {
        String message = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to 0";

        fallbackIndex = 0;
    }
}

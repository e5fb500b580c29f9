/*
 * Static coordinator for banner ads and time-limited interstitial ads, driven by the host's
 * activity lifecycle callbacks. The lifecycle methods record the current activity and forward
 * events to the fallback and network managers, and onActivityCreated and onActivityStarted also
 * initialize the interstitial network. showInterstitial2 checks an expiration time stored in the
 * "com.DraleRo.OumKalthoum.interstitial" preferences. It shows the selected network's ad when that
 * network is ready, and switches networks after repeated not-ready results. Every field is static,
 * so all callers share one activity, one selected interstitial network and one ready flag.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Random;

public final class AdManager {
   /**
    * The activity last recorded by onActivityCreated or onActivityStarted. onActivityDestroyed
    * clears it only when the destroyed activity is this one, and interstitial lifecycle forwarding
    * happens only for this activity.
    */
   private static Activity activity;
   private static AdNetworkManager bannerManager = new AdNetworkManager();
   private static AdSettings adSettings = new AdSettings();
   private static AdFallbackManager lifecycleTracker = new AdFallbackManager();
   /**
    * Counts not-ready results since the last network selection; a successful show does not reset
    * it, only selectNextInterstitialNetwork2 does.
    */
   private static int notReadyCount = 0;
   private static InterstitialNetworkSelector networkSelector = new InterstitialNetworkSelector();
   /**
    * Selected interstitial network, or null when the selector returned none.
    */
   private static InterstitialHelperBase interstitialNetwork;
   /**
    * True only after initialize succeeded on the current network; reselection and reinitialization
    * both clear it first.
    */
   private static boolean interstitialReady = false;

   /**
    * Releases the selector, settings and both managers; the activity, selected network and ready
    * flag fields keep their values.
    */
   static void shutdown() {
      InterstitialNetworkSelector.reset();
      AdSettings.release();
      bannerManager.release();
      lifecycleTracker.release();
   }

   /**
    * Records host as the current activity and initializes the interstitial for it, selecting a
    * network first if none is chosen.
    */
   static void onActivityCreated(Activity host) {
      String message = "onActivityCreated: " + host;
      message = "Setting mActivity: " + host + ", was: " + activity;
      activity = host;
      initializeInterstitial2(host);
   }

   /**
    * Asks the banner manager to pick a network and shows it in container with no swipe direction.
    * The result is false when no network is chosen, otherwise whatever that network's show
    * returns.
    */
   public static boolean showBanner(Activity host, ViewGroup container) {
      AdNetworkManager.resetCutOffs();
      SwipeDirection direction = SwipeDirection.NONE;
      AdNetworkManager.resetCutOffs();
      AdBase network = bannerManager.chooseAdNetwork();
      Util utils = DefaultInstanceHolder.INSTANCE;
      boolean shown;
      if(network != null) {
         shown = network.show(host, container, direction);
      } else {
         shown = false;
      }

      return shown;
   }

   /**
    * afterAd runs here only when no ad is shown. When an ad is shown, afterAd is handed to the
    * network's showInterstitial and cleared locally, so it cannot run twice.
    */
   public static boolean showInterstitial2(Activity host, Runnable afterAd) {
      boolean shown = false;
      // One initialization attempt is made on demand; it can still leave the network not ready if
      // the time check declines or both initialize calls fail.
      if(interstitialNetwork == null || !interstitialReady) {
         Log.w("AdManager", "showInterstitialAd called without any ad network selected, calling initializeInterstitial() to select one and initialize it...");
         initializeInterstitial2(host);
      }

      if(interstitialNetwork != null && interstitialReady) {
         long expiration = host.getSharedPreferences("com.DraleRo.OumKalthoum.interstitial", Context.MODE_PRIVATE).getLong("interstitialAdExpiration", -1L);
         // The stored expiration defaults to -1, so the first call always passes. Example: a show
         // at t=1,000,000 stores 1,180,000, and a call at t=1,100,000 returns false and runs
         // afterAd.
         boolean enoughTime = System.currentTimeMillis() > expiration;
         String timeMessage = "hasEnoughTimePassed enoughTime: " + enoughTime;
         if(!enoughTime) {
            shown = false;
         } else if(interstitialNetwork.isReady()) {
            String readyMessage = "Ready to show, calling " + interstitialNetwork.getClass().getSimpleName() + ".showInterstitial()";
            SharedPreferences.Editor editor = host.getSharedPreferences("com.DraleRo.OumKalthoum.interstitial", Context.MODE_PRIVATE).edit();
            // The expiration and the event count are written before showInterstitial is called, so
            // the 180000 ms cooldown starts even if showing then fails.
            long newExpiration = System.currentTimeMillis() + 180000L;
            editor.putLong("interstitialAdExpiration", newExpiration);
            editor.apply();
            String expirationMessage = "updateTimestamp expirationTime: " + newExpiration;
            // nextInt(3) yields 0 to 2, so the stored interstitialAdEventCount is 2, 3 or 4; this
            // class only writes it.
            int eventCount = new Random().nextInt(3) + 2;
            String countMessage = "resetEventCount eventCount: " + eventCount;
            SharedPreferences.Editor countEditor = host.getSharedPreferences("com.DraleRo.OumKalthoum.interstitial", Context.MODE_PRIVATE).edit();
            countEditor.putInt("interstitialAdEventCount", eventCount);
            countEditor.apply();
            shown = interstitialNetwork.showInterstitial(host, afterAd);
            afterAd = null;
         } else {
            String notReadyMessage = "Not ready to show an ad yet. mNotReadyCounter = " + notReadyCount;
            // Example: with the counter at 3, this not-ready result makes it 4. That triggers a
            // switch, which resets the counter to 0 and clears the ready flag.
            ++notReadyCount;
            if(notReadyCount > 3) {
               Log.w("AdManager", "Too many not readies in a row, switching to another ad network.");
               selectNextInterstitialNetwork2();
               shown = false;
            } else {
               shown = false;
            }
         }
      }

      if(!shown) {
         if(afterAd != null) {
            afterAd.run();
         }
      }

      return shown;
   }

   /**
    * Replaces the current interstitial network with the selector's next choice, which may be null.
    * It resets the not-ready counter and the ready flag, so the new network must be initialized
    * before it can show.
    */
   static void selectNextInterstitialNetwork2() {
      notReadyCount = 0;
      interstitialReady = false;
      InterstitialNetworkSelector selector = networkSelector;
      interstitialNetwork = InterstitialNetworkSelector.selectNetwork();
      String selectedName;
      if(interstitialNetwork != null) {
         selectedName = interstitialNetwork.getClass().getSimpleName();
      } else {
         selectedName = "(null)";
      }

      selectedName = "SELECTED: " + selectedName;
      if(interstitialNetwork != null) {
         InterstitialHelperBase selected = interstitialNetwork;
      }
   }

   /**
    * Refreshes both managers, then reinitializes the interstitial whenever host differs from the
    * recorded activity or the interstitial isn't ready, adopting host as the current activity.
    */
   static void onActivityStarted(Activity host) {
      String message = "onActivityStarted: " + host;
      AdFallbackManager.readNetworks();
      AdNetworkManager.touchNetworks();
      if(host == activity) {
         message = "activity matches mActivity";
      } else {
         message = "activity does not match mActivity";
      }

      message = "mInterstitialInitialized: " + interstitialReady;
      if(host != activity || !interstitialReady) {
         message = "Setting mActivity: " + host + ", was: " + activity;
         activity = host;
         initializeInterstitial2(host);
      }

      if(host != activity) {
         if(!interstitialReady) {
            message = "Setting mActivity: " + host + ", was: " + activity;
            activity = host;
            initializeInterstitial2(host);
         }
      }

      // After the block above, activity equals host. The network's static onStart therefore runs
      // whenever a network is selected and InterstitialHelperBase.enabled is set.
      if(activity == host) {
         if(interstitialNetwork != null) {
            if(InterstitialHelperBase.enabled) {
               InterstitialHelperBase.onStart(host);
            }
         }
      }

   }

   /**
    * Forwards the stop to both managers. For the recorded activity only, it also calls the
    * network's static onStop, without the enabled check used on start.
    */
   static void onActivityStopped(Activity host) {
      AdFallbackManager.readNetworksQuietly();
      AdNetworkManager.touchNetworksAgain();
      if(activity == host) {
         if(interstitialNetwork != null) {
            InterstitialHelperBase.onStop(host);
         }
      }

   }

   static boolean isEnabled() {
      return true;
   }

   static void onActivityResumed(Activity host) {
      AdFallbackManager.dispatchCreate(host);
      AdNetworkManager.dispatchCreate(host);
      if(activity == host && interstitialNetwork != null) {
         ;
      }

   }

   static void onActivityPaused(Activity host) {
      AdFallbackManager.dispatchResume(host);
      AdNetworkManager.dispatchResume(host);
      if(activity == host && interstitialNetwork != null) {
         ;
      }

   }

   /**
    * Only the recorded activity tears down the network's per-activity state and clears the
    * activity reference. The selected network and ready flag remain, so a later onActivityStarted
    * with a new activity sees a mismatch and reinitializes.
    */
   static void onActivityDestroyed(Activity host) {
      AdFallbackManager.dispatchPause(host);
      AdNetworkManager.dispatchPause(host);
      if(activity == host) {
         if(interstitialNetwork != null) {
            interstitialNetwork.onDestroy(host);
         }

         String message = "Setting mActivity: null, was: " + activity;
         activity = null;
      }

   }

   static void onActivityPostResume(Activity host) {
      if(activity == host) {
         if(interstitialNetwork != null) {
            ;
         }
      }

   }

   /**
    * Clears the ready flag, selects a network if none is chosen, and initializes it only when the
    * stored expiration is less than 300000 ms away or already past. Example: expiration -1 gives a
    * large negative remainder, so initialization runs. The ready flag stays false when the time
    * check declines.
    */
   private static void initializeInterstitial2(Activity host) {
      boolean initialized = false;
      interstitialReady = false;
      if(interstitialNetwork == null) {
         Log.w("AdManager", "initializeInterstitial called without any ad network selected, calling selectNextInterstitialNetwork()...");
         selectNextInterstitialNetwork2();
      }

      if(interstitialNetwork != null) {
         long remaining = host.getSharedPreferences("com.DraleRo.OumKalthoum.interstitial", Context.MODE_PRIVATE).getLong("interstitialAdExpiration", -1L);
         remaining -= System.currentTimeMillis();
         if(remaining < 300000L) {
            initialized = true;
         }

         String timeMessage = "isTimeToInitialize based on time: " + initialized;
         if(initialized) {
            InterstitialHelperBase network = interstitialNetwork;
            String readyMessage = "Ready to initialize, calling " + interstitialNetwork.getClass().getSimpleName() + ".initializeInterstitial()";
            initialized = interstitialNetwork.initialize(host);
            if(!initialized) {
               Log.w("AdManager", "Initialize failed, calling selectNextInterstitialNetwork");
               // There is only one retry, and the ready flag ends up equal to the last initialize
               // result. If the second network also fails, the next showInterstitial2 call
               // triggers initialization again.
               selectNextInterstitialNetwork2();
               if(interstitialNetwork != null) {
                  readyMessage = "Second time's the charm, calling " + interstitialNetwork.getClass().getSimpleName() + ".initializeInterstitial()";
                  initialized = interstitialNetwork.initialize(host);
               }
            }

            interstitialReady = initialized;
         }
      }

   }
}

/*
 * Picks which ad network fills a banner and forwards activity lifecycle events to the networks it
 * has created. chooseAdNetwork rolls a number from 0 to 99 and splits 100 evenly among the enabled
 * networks: AdMob unless percentagesDisabled, and LeadBolt only in debugMode. It turns those
 * shares into running cut-offs and returns the network whose range holds the roll. attach, given a
 * view, walks numbered fallback slots from the last one used and binds the next enabled network
 * into a placeholder from that view; release restarts that walk. All state is static and shared by
 * every instance, and each network object is created on first use and then reused.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.view.View;

import java.util.Random;

/**
 * Implements ActivityViewHandler so that each network it hands out can be given this manager as
 * its handler.
 */
public final class AdNetworkManager implements ActivityViewHandler {

	/**
	 * Calls onCreate on each network object created so far, in a fixed order. The fields stay null
	 * until getAdMobNetwork or getLeadBoltNetwork fills them, so the null checks skip networks
	 * that were never picked, and a call made before any pick does nothing.
	 */
	static void dispatchCreate(final Activity activity) {
		if (AdNetworkManager.adMobNetwork != null) {
			AdNetworkManager.adMobNetwork.onCreate(activity);
		}
		
		if (AdNetworkManager.facebookNetwork != null) {
			AdNetworkManager.facebookNetwork.onCreate(activity);
		}

		if (AdNetworkManager.millennialMediaNetwork != null) {
			AdNetworkManager.millennialMediaNetwork.onCreate(activity);
		}

		if (AdNetworkManager.mobPartnerNetwork != null) {
			AdNetworkManager.mobPartnerNetwork.onCreate(activity);
		}

		if (AdNetworkManager.adZerkNetwork != null) {
			AdNetworkManager.adZerkNetwork.onCreate(activity);
		}

		if (AdNetworkManager.amazonNetwork != null) {
			AdNetworkManager.amazonNetwork.onCreate(activity);
		}

		if (AdNetworkManager.leadBoltNetwork != null) {
			AdNetworkManager.leadBoltNetwork.onCreate(activity);
		}

		if (AdNetworkManager.appLovinNetwork != null) {
			AdNetworkManager.appLovinNetwork.onCreate(activity);
		}

		if (AdNetworkManager.startAppNetwork != null) {
			AdNetworkManager.startAppNetwork.onCreate(activity);
		}

		if (AdNetworkManager.exitAdNetwork != null) {
			AdNetworkManager.exitAdNetwork.onCreate(activity);
		}

		if (AdNetworkManager.staticAdNetwork != null) {
			AdNetworkManager.staticAdNetwork.onCreate(activity);
		}

		if (AdNetworkManager.noFillHelper != null) {
			AdNetworkManager.noFillHelper.onCreate(activity);
		}

		if (AdNetworkManager.adIQuityNetwork != null) {
			AdNetworkManager.adIQuityNetwork.onCreate(activity);
		}

		if (AdNetworkManager.samsungAdHubNetwork != null) {
			AdNetworkManager.samsungAdHubNetwork.onCreate(activity);
		}

		if (AdNetworkManager.noFillHelperAlt != null) {
			AdNetworkManager.noFillHelperAlt.onCreate(activity);
		}
	}

	/**
	 * Acts only while percentages are disabled. It marks the cut-offs as uninitialized and sets
	 * each one to -1; a roll from 0 to 99 is never below -1, so no stale cut-off can select a
	 * network. Percentages are then re-enabled in every case, so the next chooseAdNetwork counts
	 * AdMob again and rebuilds the cut-offs.
	 */
	static void resetCutOffs() {
		if (AdNetworkManager.percentagesDisabled) {
			AdNetworkManager.percentagesInitialized = false;
			AdNetworkManager.adMobCutOff = -1;
			AdNetworkManager.facebookCutOff = -1;
			AdNetworkManager.millennialMediaCutOff = -1;
			AdNetworkManager.mobPartnerCutOff = -1;
			AdNetworkManager.adZerkCutOff = -1;
			AdNetworkManager.javascriptAdCutOff = -1;
			AdNetworkManager.leadBoltCutOff = -1;
			AdNetworkManager.adIQuityCutOff = -1;
			AdNetworkManager.amazonCutOff = -1;
			AdNetworkManager.samsungAdHubCutOff = -1;
			AdNetworkManager.appLovinCutOff = -1;
			AdNetworkManager.startAppCutOff = -1;
			AdNetworkManager.airpushCutOff = -1;
			AdNetworkManager.airpush360CutOff = -1;
			AdNetworkManager.staticAdCutOff = -1;
		}
		// This runs whether or not the block above ran, so AdMob always counts as enabled after
		// this call.
		AdNetworkManager.percentagesDisabled = false;
	}

	/**
	 * Same fixed order and null skipping as dispatchCreate, forwarding onResume.
	 */
	static void dispatchResume(final Activity activity) {
		if (AdNetworkManager.adMobNetwork != null) {
			AdNetworkManager.adMobNetwork.onResume(activity);
		}

		if (AdNetworkManager.facebookNetwork != null) {
			AdNetworkManager.facebookNetwork.onResume(activity);
		}

		if (AdNetworkManager.millennialMediaNetwork != null) {
			AdNetworkManager.millennialMediaNetwork.onResume(activity);
		}

		if (AdNetworkManager.mobPartnerNetwork != null) {
			AdNetworkManager.mobPartnerNetwork.onResume(activity);
		}

		if (AdNetworkManager.adZerkNetwork != null) {
			AdNetworkManager.adZerkNetwork.onResume(activity);
		}

		if (AdNetworkManager.amazonNetwork != null) {
			AdNetworkManager.amazonNetwork.onResume(activity);
		}

		if (AdNetworkManager.leadBoltNetwork != null) {
			AdNetworkManager.leadBoltNetwork.onResume(activity);
		}

		if (AdNetworkManager.appLovinNetwork != null) {
			AdNetworkManager.appLovinNetwork.onResume(activity);
		}

		if (AdNetworkManager.startAppNetwork != null) {
			AdNetworkManager.startAppNetwork.onResume(activity);
		}

		if (AdNetworkManager.exitAdNetwork != null) {
			AdNetworkManager.exitAdNetwork.onResume(activity);
		}

		if (AdNetworkManager.staticAdNetwork != null) {
			AdNetworkManager.staticAdNetwork.onResume(activity);
		}

		if (AdNetworkManager.noFillHelper != null) {
			AdNetworkManager.noFillHelper.onResume(activity);
		}

		if (AdNetworkManager.adIQuityNetwork != null) {
			AdNetworkManager.adIQuityNetwork.onResume(activity);
		}

		if (AdNetworkManager.samsungAdHubNetwork != null) {
			AdNetworkManager.samsungAdHubNetwork.onResume(activity);
		}

		if (AdNetworkManager.noFillHelperAlt != null) {
			AdNetworkManager.noFillHelperAlt.onResume(activity);
		}
	}

	/**
	 * Same fixed order and null skipping as dispatchCreate, forwarding onPause.
	 */
	static void dispatchPause(final Activity activity) {
		if (AdNetworkManager.adMobNetwork != null) {
			AdNetworkManager.adMobNetwork.onPause(activity);
		}

		if (AdNetworkManager.facebookNetwork != null) {
			AdNetworkManager.facebookNetwork.onPause(activity);
		}

		if (AdNetworkManager.millennialMediaNetwork != null) {
			AdNetworkManager.millennialMediaNetwork.onPause(activity);
		}

		if (AdNetworkManager.mobPartnerNetwork != null) {
			AdNetworkManager.mobPartnerNetwork.onPause(activity);
		}

		if (AdNetworkManager.adZerkNetwork != null) {
			AdNetworkManager.adZerkNetwork.onPause(activity);
		}

		if (AdNetworkManager.amazonNetwork != null) {
			AdNetworkManager.amazonNetwork.onPause(activity);
		}

		if (AdNetworkManager.leadBoltNetwork != null) {
			AdNetworkManager.leadBoltNetwork.onPause(activity);
		}

		if (AdNetworkManager.appLovinNetwork != null) {
			AdNetworkManager.appLovinNetwork.onPause(activity);
		}

		if (AdNetworkManager.startAppNetwork != null) {
			AdNetworkManager.startAppNetwork.onPause(activity);
		}

		if (AdNetworkManager.exitAdNetwork != null) {
			AdNetworkManager.exitAdNetwork.onPause(activity);
		}

		if (AdNetworkManager.staticAdNetwork != null) {
			AdNetworkManager.staticAdNetwork.onPause(activity);
		}

		if (AdNetworkManager.noFillHelper != null) {
			AdNetworkManager.noFillHelper.onPause(activity);
		}

		if (AdNetworkManager.adIQuityNetwork != null) {
			AdNetworkManager.adIQuityNetwork.onPause(activity);
		}

		if (AdNetworkManager.samsungAdHubNetwork != null) {
			AdNetworkManager.samsungAdHubNetwork.onPause(activity);
		}

		if (AdNetworkManager.noFillHelperAlt != null) {
			AdNetworkManager.noFillHelperAlt.onPause(activity);
		}
	}

	/**
	 * Returns the network for this roll, or null when ads are off, when no network is enabled, or
	 * when the roll is not below any cut-off. A returned network has its handler and loaded flag
	 * reset, and the fallback walk is rewound to slot 0.
	 */
	public final AdBase chooseAdNetwork() {
		// what one gets chosen will depend on the index
		int networkIndex;
		// initialize the result reference
		AdBase product = null;
		// if ads are enabled
		if (AdNetworkManager.adsEnabled) {
			// choose a random index
			networkIndex = new Random().nextInt(100);
			// count enabled networks
			final int enabledCount = AdNetworkManager.countEnabledNetworks();
			// sum up the percentages of the enabled networks
			int basePercentage = 0;
			// if percentages weren't disabled
			if (!AdNetworkManager.percentagesDisabled) {
				// adMobPercentage starts at -1, so the first call sees a sum of -1 rather than 100
				// and always falls into the split below.
				basePercentage = basePercentage + adMobPercentage;
			}
			// debugMode is a false constant, so this branch and every LeadBolt branch in this
			// class are skipped as things stand.
			if (AdNetworkManager.debugMode) {
				basePercentage = basePercentage + AdNetworkManager.leadBoltPercentage;
			}
			// if the percentages don't add up to 100
			if (basePercentage != 100) {
				// if there are enabled networks
				if (enabledCount > 0) {
					// what is left over when splitting 100 among the enabled networks
					int remainder = 100 % enabledCount;
					// default percentages
					int percentage = 100;
					// if there are multiple enabled networks
					if (enabledCount != 1) {
						// split evenly among the enabled networks
						percentage = 100 / enabledCount;
					}
					// if percentages were not disabled
					if (!AdNetworkManager.percentagesDisabled) {
						// apply a percentage to AdMob, which also takes the remainder
						AdNetworkManager.adMobPercentage = percentage + remainder;
						// Zeroing the remainder here gives any leftover from 100 % n to AdMob
						// alone. With AdMob alone the count is 1, so AdMob gets 100 + 0 = 100.
						// With both networks, 100 / 2 = 50 and 100 % 2 = 0, so each gets 50.
						remainder = 0;
					}
					// When AdMob is excluded, the remainder was never cleared and goes to LeadBolt
					// instead. A count of 0 skips this whole split, so the shares keep their old
					// values and no cut-off can match.
					if (AdNetworkManager.debugMode) {
						// apply a percentage to LeadBolt
						AdNetworkManager.leadBoltPercentage = percentage + remainder;
					}
				}
			}
			// Cut-offs are running sums of the shares, taken in the order AdMob then LeadBolt, so
			// each network owns the roll range from the previous cut-off up to its own. For
			// example, shares of 50 and 50 give cut-offs of 50 and 100. While
			// percentagesInitialized is false, this rebuild runs on every call.
			if (!AdNetworkManager.percentagesInitialized) {
				// initialize local percentages
				int percentage = 0;
				if (!AdNetworkManager.percentagesDisabled) {
					// increment local percentage
					percentage = percentage + AdNetworkManager.adMobPercentage;
					// set the apropriate cut-off for AdMob
					AdNetworkManager.adMobCutOff = percentage;
				}
				if (AdNetworkManager.debugMode) {
					// increment local percentage
					percentage = percentage + AdNetworkManager.leadBoltPercentage;
					// set the apropriate cut-off for Leadbolt
					AdNetworkManager.leadBoltCutOff = percentage;
				}
				// the diagnostic messages are built but not logged
				String message = "initAdPercentages mAdMobPercentage: " + AdNetworkManager.adMobPercentage;
				message = "initAdPercentages mFacebookPercentage: " + AdNetworkManager.facebookPercentage;
				message = "initAdPercentages mMillennialMediaPercentage: " + AdNetworkManager.millennialMediaPercentage;
				message = "initAdPercentages mMobPartnerPercentage: " + AdNetworkManager.mobPartnerPercentage;
				message = "initAdPercentages mAdZerkPercentage: " + AdNetworkManager.adZerkPercentage;
				message = "initAdPercentages mJavascriptAdPercentage: " + AdNetworkManager.javascriptAdPercentage;
				message = "initAdPercentages mLeadBoltPercentage: " + AdNetworkManager.leadBoltPercentage;
				message = "initAdPercentages mAdIQuityPercentage: " + AdNetworkManager.adIQuityPercentage;
				message = "initAdPercentages mAmazonPercentage: " + AdNetworkManager.amazonPercentage;
				message = "initAdPercentages mSamsungAdHubPercentage: " + AdNetworkManager.samsungAdHubPercentage;
				message = "initAdPercentages mAppLovinPercentage: " + AdNetworkManager.appLovinPercentage;
				message = "initAdPercentages mStartAppPercentage: " + AdNetworkManager.startAppPercentage;
				message = "initAdPercentages mAirpushPercentage: " + AdNetworkManager.airpushPercentage;
				message = "initAdPercentages mAirpush360Percentage: " + AdNetworkManager.airpush360Percentage;
				message = "initAdPercentages mStaticAdPercentage: " + AdNetworkManager.staticAdPercentage;
				message = "initAdPercentages mAdMobCutOff: " + AdNetworkManager.adMobCutOff;
				message = "initAdPercentages mFacebookCutOff: " + AdNetworkManager.facebookCutOff;
				message = "initAdPercentages mMillennialMediaCutOff: " + AdNetworkManager.millennialMediaCutOff;
				message = "initAdPercentages mMobPartnerCutOff: " + AdNetworkManager.mobPartnerCutOff;
				message = "initAdPercentages mAdZerkCutOff: " + AdNetworkManager.adZerkCutOff;
				message = "initAdPercentages mJavascriptAdCutOff: " + AdNetworkManager.javascriptAdCutOff;
				message = "initAdPercentages mLeadBoltCutOff: " + AdNetworkManager.leadBoltCutOff;
				message = "initAdPercentages mAdIQuityCutOff: " + AdNetworkManager.adIQuityCutOff;
				message = "initAdPercentages mAmazonCutOff: " + AdNetworkManager.amazonCutOff;
				message = "initAdPercentages mSamsungAdHubCutOff: " + AdNetworkManager.samsungAdHubCutOff;
				message = "initAdPercentages mAppLovinCutOff: " + AdNetworkManager.appLovinCutOff;
				message = "initAdPercentages mStartAppCutOff: " + AdNetworkManager.startAppCutOff;
				message = "initAdPercentages mAirpushCutOff: " + AdNetworkManager.airpushCutOff;
				message = "initAdPercentages mAirpush360CutOff: " + AdNetworkManager.airpush360CutOff;
				message = "initAdPercentages mStaticAdCutOff: " + AdNetworkManager.staticAdCutOff;
			}
			// if ad mob is active
			if (!AdNetworkManager.percentagesDisabled && networkIndex < AdNetworkManager.adMobCutOff) {
				// A roll below AdMob's cut-off picks AdMob. With AdMob alone the cut-off is 100,
				// so every roll from 0 to 99 lands here.
				product = AdNetworkManager.getAdMobNetwork();
				// if lead bolt is active
			} else if (AdNetworkManager.debugMode && networkIndex < AdNetworkManager.leadBoltCutOff) {
				// LeadBolt is tested only when AdMob is excluded or the roll is at or past AdMob's
				// cut-off. For example, a roll of 73 with cut-offs of 50 and 100 picks LeadBolt.
				product = AdNetworkManager.getLeadBoltNetwork();
			}
		}
		// if the product was created
		if (product != null) {
			// The network object is shared and reused, so its handler and loaded flag must be
			// reset on each pick.
			product.handler = AdNetworkManager.this;
			product.loaded = false;
			// Rewinding to 0 makes the next attach start its fallback search at slot 1.
			AdNetworkManager.currentFallbackIndex = 0;
		}
		// return the product
		return product;
	}

	static void touchNetworks() {
		// none of the networks does anything on this event
		if (AdNetworkManager.adMobNetwork != null) {
		}
		if (AdNetworkManager.facebookNetwork != null) {
		}
		if (AdNetworkManager.millennialMediaNetwork != null) {
		}
		if (AdNetworkManager.mobPartnerNetwork != null) {
		}
		if (AdNetworkManager.adZerkNetwork != null) {
		}
		if (AdNetworkManager.amazonNetwork != null) {
		}
		if (AdNetworkManager.leadBoltNetwork != null) {
		}
		if (AdNetworkManager.appLovinNetwork != null) {
		}
		if (AdNetworkManager.startAppNetwork != null) {
		}
		if (AdNetworkManager.exitAdNetwork != null) {
		}
		if (AdNetworkManager.staticAdNetwork != null) {
		}
		if (AdNetworkManager.noFillHelper != null) {
		}
		if (AdNetworkManager.adIQuityNetwork != null) {
		}
		if (AdNetworkManager.samsungAdHubNetwork != null) {
		}
		if (AdNetworkManager.noFillHelperAlt != null) {
		}
	}

	static void touchNetworksAgain() {
		// none of the networks does anything on this event
		if (AdNetworkManager.adMobNetwork != null) {
		}
		if (AdNetworkManager.facebookNetwork != null) {
		}
		if (AdNetworkManager.millennialMediaNetwork != null) {
		}
		if (AdNetworkManager.mobPartnerNetwork != null) {
		}
		if (AdNetworkManager.adZerkNetwork != null) {
		}
		if (AdNetworkManager.amazonNetwork != null) {
		}
		if (AdNetworkManager.leadBoltNetwork != null) {
		}
		if (AdNetworkManager.appLovinNetwork != null) {
		}
		if (AdNetworkManager.startAppNetwork != null) {
		}
		if (AdNetworkManager.exitAdNetwork != null) {
		}
		if (AdNetworkManager.staticAdNetwork != null) {
		}
		if (AdNetworkManager.noFillHelper != null) {
		}
		if (AdNetworkManager.adIQuityNetwork != null) {
		}
		if (AdNetworkManager.samsungAdHubNetwork != null) {
		}
		if (AdNetworkManager.noFillHelperAlt != null) {
		}
	}

	static void noOp() {

	}

	/**
	 * Counts AdMob unless percentagesDisabled, and LeadBolt only in debugMode, so the result is 0,
	 * 1 or 2. This count, the share split, the cut-offs and the fallback slots in attach all
	 * repeat the same two checks, so adding a network means changing each of them.
	 */
	private static int countEnabledNetworks() {
		int enabledCount = 0;
		if (!AdNetworkManager.percentagesDisabled) {
			++enabledCount;
		}
		if (AdNetworkManager.debugMode) {
			++enabledCount;
		}
		return enabledCount;
	}

	/**
	 * Creates the network on first use and keeps it in the static field, so picks, lifecycle
	 * dispatch and fallback all share one instance.
	 */
	private static AdBase getAdMobNetwork() {
		if (adMobNetwork == null) {
			adMobNetwork = new BannerAdNetwork();
		}
		return AdNetworkManager.adMobNetwork;
	}


	/**
	 * Lazily creates the LeadBolt network in the same way; it is reachable only when debugMode is
	 * true.
	 */
	private static AdBase getLeadBoltNetwork() {
		if (AdNetworkManager.leadBoltNetwork == null) {
			AdNetworkManager.leadBoltNetwork = new LeadBoltNetwork();
		}
		return AdNetworkManager.leadBoltNetwork;
	}

	/*
	 * Constant
	 */
	private static final boolean debugMode = false;
	/**
	 * When false, chooseAdNetwork skips the roll and returns null.
	 */
	private static final boolean adsEnabled = true;
	/*
	 * Static member
	 */
	private static int adMobPercentage = -1;
	private static int facebookPercentage = -1;
	private static int millennialMediaPercentage = -1;
	private static int mobPartnerPercentage = -1;
	private static int adZerkPercentage = -1;
	private static int javascriptAdPercentage = -1;
	private static int leadBoltPercentage = -1;
	private static int adIQuityPercentage = -1;
	private static int amazonPercentage = -1;
	private static int samsungAdHubPercentage = -1;
	private static int appLovinPercentage = -1;
	private static int startAppPercentage = -1;
	private static int airpushPercentage = -1;
	private static int airpush360Percentage = -1;
	private static int staticAdPercentage = -1;
	/**
	 * When true, AdMob is left out of the count, the share split, the cut-offs and the fallback
	 * walk; resetCutOffs sets it back to false.
	 */
	private static boolean percentagesDisabled = false;
	/**
	 * Cut-offs are exclusive upper bounds on the 0 to 99 roll; -1 means no roll can select that
	 * network.
	 */
	private static int adMobCutOff = -1;
	private static int facebookCutOff = -1;
	private static int millennialMediaCutOff = -1;
	private static int mobPartnerCutOff = -1;
	private static int adZerkCutOff = -1;
	private static int javascriptAdCutOff = -1;
	private static int leadBoltCutOff = -1;
	private static int adIQuityCutOff = -1;
	private static int amazonCutOff = -1;
	private static int samsungAdHubCutOff = -1;
	private static int appLovinCutOff = -1;
	private static int startAppCutOff = -1;
	private static int airpushCutOff = -1;
	private static int airpush360CutOff = -1;
	private static int staticAdCutOff = -1;
	/**
	 * While false, chooseAdNetwork rebuilds the cut-offs from the shares; resetCutOffs sets it
	 * back to false.
	 */
	private static boolean percentagesInitialized = false;
	/**
	 * Each network stays null until something creates it, and the dispatch methods skip the null
	 * ones.
	 */
	private static BannerAdNetwork adMobNetwork;
	private static InterstitialAdNetwork facebookNetwork;
	private static NoOpAdProvider millennialMediaNetwork;
	private static NoOpAdProviderVariant mobPartnerNetwork;
	private static NoOpAdHelper adZerkNetwork;
	private static MoreAppsNetwork amazonNetwork;
	private static LeadBoltNetwork leadBoltNetwork;
	private static AppWallNetwork appLovinNetwork;
	private static NoOpActionHandler startAppNetwork;
	private static ExitAdNetwork exitAdNetwork;
	private static DisabledAdHelper staticAdNetwork;
	private static NoFillAdHelper noFillHelper;
	private static NoOpBannerHandler adIQuityNetwork;
	private static NullAdController samsungAdHubNetwork;
	private static NoFillAdHelperAlt noFillHelperAlt;
	/**
	 * Holds the fallback slot that attach last reached or used. chooseAdNetwork and release set it
	 * back to 0, so the next walk starts at slot 1.
	 */
	private static int currentFallbackIndex = 0;
	/**
	 * Static fields are initialized in textual order, so this runs after percentagesDisabled is
	 * set to false and debugMode is a constant. The count is therefore 1, and max(1, 9) = 9, so
	 * the fallback walk covers slots 1 through 9.
	 */
	private static final int maxFallbackIndex = Math.max(AdNetworkManager.countEnabledNetworks(), 9);

	/**
	 * Sets the fallback index back to 0, so the next attach checks AdMob's slot 1 again.
	 */
	@Override
	public final void release() {
		final String message = "resetting mCurrentFallbackIndex from " + AdNetworkManager.currentFallbackIndex + " to 0";
		AdNetworkManager.currentFallbackIndex = 0;
	}

	/**
	 * Does nothing when the view is null. Otherwise it moves one slot past the last fallback index
	 * and scans up to maxFallbackIndex for the first enabled network's slot: 1 for AdMob, 5 for
	 * LeadBolt. It records that slot and binds the network into a placeholder found from the view.
	 * For example, after a pick the index is 0, so attach lands on AdMob at slot 1. The next call
	 * starts at 2, finds nothing while debugMode is off, and leaves the index at 2. Each later
	 * call advances it by one, and past 9 the scan does not run at all.
	 */
	@Override
	public final void attach(final Activity activity, final View in) {
		if (in != null) {
			// the diagnostic messages are built but not logged
			String message = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + AdNetworkManager.currentFallbackIndex;
			message = "getNextFallbackNetwork starting from: " + (AdNetworkManager.currentFallbackIndex + 1);
			// move on to the next fallback position
			AdNetworkManager.currentFallbackIndex += 1;
			// initialize the result reference
			AdBase product = null;
			// iterate through the enabled networks
			for (int index = AdNetworkManager.currentFallbackIndex; index <= AdNetworkManager.maxFallbackIndex; index += 1) {
				// if AdMob is enabled
				if (!AdNetworkManager.percentagesDisabled && index == 1) {
					// record the index where this network was found
					AdNetworkManager.currentFallbackIndex = index;
					// get the ad network
					product = AdNetworkManager.getAdMobNetwork();
					message = "chose AdMob, index: " + index;
					break;
					// if LeadBolt is enabled
				} else if (AdNetworkManager.debugMode && index == 5) {
					// record the index where this network was found
					AdNetworkManager.currentFallbackIndex = index;
					// get the ad network
					product = AdNetworkManager.getLeadBoltNetwork();
					message = "chose LeadBolt, index: " + index;
					break;
				}
			}
			// if the product was created
			if (product != null) {
				// This is the same reset as in chooseAdNetwork, but the fallback index is kept so
				// the next attach continues past this slot.
				product.handler = AdNetworkManager.this;
				product.loaded = false;
			}
			// if the product was created
			if (product != null) {
				// search for an existing placeholder view
				View result = ViewReplacer.replaceView(in, product.getPlaceholderId());
				// if the view was created
				if (result != null) {
					// create the banner view
					product.bindView(activity, result);
				}
			}
		}
	}
}

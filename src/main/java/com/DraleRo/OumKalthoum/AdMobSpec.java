/*
 * Interstitial spec whose createAd returns a new AdManager2, built from a fixed string, on every
 * call.
 */
package com.DraleRo.OumKalthoum;

final class AdMobSpec extends InterstitialSpec {

	AdMobSpec(final int id, final String name) {
		super(id, name);
	}

	@Override
	final InterstitialHelperBase createAd() {
		return new AdManager2("ca-app-pub-0000000000000000/0000000000");
	}
}

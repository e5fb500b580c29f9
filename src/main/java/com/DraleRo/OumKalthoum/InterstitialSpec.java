/*
 * Holds an id and name; subclasses supply the interstitial helper through createAd.
 */
package com.DraleRo.OumKalthoum;

abstract class InterstitialSpec {

	public InterstitialSpec(final int id, final String name) {
		this.id = id;
		this.name = name;
	}

	final int id;

	final String name;

	abstract InterstitialHelperBase createAd();
}

/*
 * An Availability that is active only when the provider's shareTargetListener exists and its
 * onShareTargetSelected returns true.
 */
package com.DraleRo.OumKalthoum;

final class ShareProviderDelegate implements Availability {

	private ShareProviderDelegate(ShareActionProvider shareActionProvider) {
		provider = shareActionProvider;
	}

	/**
	 * The byte argument is ignored; it only gives access to the private constructor.
	 */
	ShareProviderDelegate(ShareActionProvider shareActionProvider, byte marker) {
		this(shareActionProvider);
	}

	final ShareActionProvider provider;

	@Override
	public final boolean isActive() {
		return provider.shareTargetListener != null ? provider.shareTargetListener.onShareTargetSelected() : false;
	}
}

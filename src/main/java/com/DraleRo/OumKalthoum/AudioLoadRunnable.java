/*
 * Runnable that removes dialog 3 from an Audio94035, fills in its track info from the item and
 * loader, scrolls that info back to the top, marks it as showing, and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class AudioLoadRunnable implements Runnable {
	/*
	 * Constructor
	 */
	AudioLoadRunnable(final Audio94035 audio, final AudioItem item, final TrackMetadata loader) {
		this.audio = audio;
		this.item = item;
		this.loader = loader;
	}

	final Audio94035 audio;
	final AudioItem item;
	final TrackMetadata loader;
	@Override
	public final void run() {
		this.audio.removeDialog(3);
		this.audio.setTrackInfo(this.item, this.loader);
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}

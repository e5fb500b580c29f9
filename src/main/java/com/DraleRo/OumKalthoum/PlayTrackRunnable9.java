/*
 * Removes dialog 3 and lets setTrackInfo fill the info from the item and the given metadata. It
 * then resets the saved scroll to 0, shows dialog 2, and finally passes the item's uri to
 * isDifferentFromLast.
 */
package com.DraleRo.OumKalthoum;

final class PlayTrackRunnable9 implements Runnable {
	
	/** Reference to parent player class */
	private final Audio94045 player;
	
	/** Item for which metadata has been loaded */
	private final AudioItem item;
	
	private final TrackMetadata listener;

	PlayTrackRunnable9(
			final Audio94045 player,
			final AudioItem item,
			final TrackMetadata listener
	) {
		this.player = player;
		this.item = item;
		this.listener = listener;
	}

	@Override
	public final void run() {
		this.player.removeDialog(3);
		this.player.setTrackInfo(this.item, this.listener);
		this.player.trackInfoScrollY = 0;
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
		this.player.isDifferentFromLast(this.item.getUri());
	}

}

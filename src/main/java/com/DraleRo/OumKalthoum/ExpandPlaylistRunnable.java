/*
 * Empties the owner's target and then reloads it, so the reload always starts from a cleared
 * target.
 */
package com.DraleRo.OumKalthoum;

final class ExpandPlaylistRunnable implements Runnable {
	final PlaylistExpander owner;

	ExpandPlaylistRunnable(PlaylistExpander owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.target.clear();
		this.owner.target.reload();
	}
}

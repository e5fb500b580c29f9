/*
 * A Flag that stays set once set() is called; nothing here clears it.
 */
package com.DraleRo.OumKalthoum;

public final class OneShotFlag implements Flag {

	@Override
	public final void set() {
		done = true;
	}

	@Override
	public final boolean isSet() {
		return done;
	}

	private boolean done;
}

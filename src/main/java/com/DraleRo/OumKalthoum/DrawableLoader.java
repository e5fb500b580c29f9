package com.DraleRo.OumKalthoum;

import android.graphics.drawable.Drawable;

/**
 * Loads and applies the drawable in one step on whatever thread runs it. A null load leaves the
 * item unchanged.
 */
final class DrawableLoader implements Runnable {
	/*
	 * Constructor
	 */
	DrawableLoader(final DrawableQueue parent, final QueueEntry parameter) {
		this.parent = parent;
		this.parameter = parameter;
	}
	final DrawableQueue parent;
	final QueueEntry parameter;
	@Override
	public final void run() {
		// if the entry still has an item
		if (parameter.item != null) {
			// load the drawable for the entry
			final Drawable toLoad = parent.host.drawableSource.loadDrawable(parameter.index);
			// if the drawable was loaded
			if (toLoad != null) {
				// set the drawable into the item
				parameter.item.setDrawable(toLoad);
			}
		}
	}
}

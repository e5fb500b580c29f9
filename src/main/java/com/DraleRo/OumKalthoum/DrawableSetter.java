package com.DraleRo.OumKalthoum;

import android.graphics.drawable.Drawable;

/**
 * Applies a drawable that was already loaded. The item is checked again because the entry may no
 * longer hold one.
 */
final class DrawableSetter implements Runnable {
	/*
	 * Constructor
	 */
	DrawableSetter(final DrawableQueue parent, final QueueEntry parameter, final Drawable toLoad) {
		this.parent = parent;
		this.parameter = parameter;
		this.toLoad = toLoad;
	}
	final DrawableQueue parent;
	final QueueEntry parameter;
	final Drawable toLoad;

	@Override
	public final void run() {
		// if the entry still has an item
		if (parameter.item != null) {
			// set the drawable into the item
			parameter.item.setDrawable(toLoad);
		}
	}
}

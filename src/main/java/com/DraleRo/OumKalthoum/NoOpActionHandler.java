package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Handler that does nothing and reports false for every request.
 */
public final class NoOpActionHandler extends AdBase
{	
	/**
	 * Return false
	 * @return false
	 */
	@Override
	protected final boolean isAvailable()
	{
		return false;
	}
	
	/**
	 * Return false
	 * @return false
	 */
	@Override
	protected final boolean isViewAvailable(Activity activity, View parent)
	{
		return false;
	}
	
	/**
	 * Just ignores arguments and returns false.
	 * @return false
	 */
	@Override
	public final boolean showOn(Activity parent, ViewGroup ad, SwipeDirection component)
	{
		// Nothing is added to the container, and no argument is read, so null arguments are
		// accepted.
		return false;
	}
	
	/**
	 * @return 0
	 */
	@Override
	protected final int getPriority()
	{
		// A fixed 0. The class keeps no state, so every instance answers the same.
		return 0;
	}
}

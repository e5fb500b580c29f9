/*
 * Animation listener that sets its SlidingPanel to View.GONE when the animation ends, so the panel
 * leaves the layout only after the hide animation finishes. Start and repeat do nothing.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;
import android.view.animation.Animation;

final class PanelHideAnimationListener implements Animation.AnimationListener {

	PanelHideAnimationListener(final SlidingPanel slidingPanel) {
		panel = slidingPanel;
	}

	final SlidingPanel panel;

	@Override
	public final void onAnimationEnd(final Animation animation) {
		panel.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
	}
}

/*
 * On each global layout pass, keeps an already showing popup in step with the chooser: it is
 * dismissed once the chooser is no longer shown, otherwise shown again and the action provider, if
 * any, told its sub-UI is visible.
 */
package com.DraleRo.OumKalthoum;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooser;

    ChooserLayoutListener(ActivityChooserView view) {
    	chooser = view;
    }

    @Override
    public final void onGlobalLayout() {
    	if(chooser.isShowingPopup()) {
    		if(!chooser.isShown()) {
    			chooser.getPopup().dismiss();
    		} else {
    			chooser.getPopup().show();
    			if (chooser.actionProvider != null)
    				chooser.actionProvider.subUiVisibilityChanged(true);
    		}
    	}
    }
}

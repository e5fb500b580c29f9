/*
 * On dialog cancel, stops any running metadata task, allowing interruption, and clears pendingItem
 * and metadataTask so a later request starts fresh.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		
		// only cancel the pending metadata request, not the playback
		if (screen.metadataTask != null) {
			screen.metadataTask.cancel(true);
			screen.pendingItem = null;
			screen.metadataTask = null;
			// removeDialog discards dialog 3, so the next showDialog rebuilds it.
			screen.removeDialog(3);
		}
	}
	
	final Audio95495 screen;
		
		CancelTaskListener3(Audio95495 screen) {
			this.screen = screen;
		}
	
}

package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class TrackLoadCancelListenerCopy implements DialogInterface.OnCancelListener {
	final Audio95484 audio;
	
	TrackLoadCancelListenerCopy(Audio95484 audio) {
		this.audio = audio;
	}
	
	public final void onCancel(DialogInterface dialog) {
		// With no metadataLoader, the pending load, flags and dialog 3 are left untouched.
		if (audio.metadataLoader != null) {
			audio.metadataLoader.cancel(true);
			audio.pendingItem = null;
			audio.metadataLoader = null;
			audio.removeDialog(3);
		}
	};
}

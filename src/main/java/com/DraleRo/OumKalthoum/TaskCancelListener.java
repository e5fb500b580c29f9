/*
 * When a dialog is cancelled, it stops any running track-info task on the Audio95488, clears its
 * task and pending item, and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener
{
	private final Audio95488 audio;

	TaskCancelListener(Audio95488 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no task set, cancelling does nothing; cancel(true) also allows the running task's
		// thread to be interrupted.
		if(this.audio.trackInfoTask != null)
		{
			this.audio.trackInfoTask.cancel(true);
			Audio95488.clearPendingTrackInfoItem(this.audio);
			Audio95488.clearTrackInfoTask(this.audio);
			this.audio.removeDialog(3);
		}
	}
}

/*
 * Removes dialog 3 from the Audio95488 and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable
{
	private final Audio95488 audio;
	
	TrackInfoErrorRunnable3(Audio95488 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

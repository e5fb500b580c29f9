/*
 * Each run toggles the Audio95489 current-time view between visible and invisible and uses
 * debugMode as the toggle state; a null view leaves the flag unchanged.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable22 implements Runnable
{
	private final Audio95489 audio;
	
	BlinkRunnable22(Audio95489 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		if(this.audio.currentTimeView != null)
		{
			if(this.audio.debugMode)
			{
				this.audio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			this.audio.debugMode = !this.audio.debugMode;
		}
	}
}

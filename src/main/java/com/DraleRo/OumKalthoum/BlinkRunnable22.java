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
		// Visibility follows blinkOn and then the flag flips, so runs alternate between shown and
		// hidden.
		if(this.audio.blinkView != null)
		{
			if(this.audio.blinkOn)
			{
				this.audio.blinkView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.audio.blinkView.setVisibility(View.INVISIBLE);
			}
			this.audio.blinkOn = !this.audio.blinkOn;
		}
	}
}

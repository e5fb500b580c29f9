package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable6 implements Runnable
{
	private final Audio95488 audio;
	
	BlinkRunnable6(Audio95488 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		// Each run shows or hides the view according to blinkOn and then flips it, so successive
		// runs alternate.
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

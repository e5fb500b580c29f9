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
		// Each run shows or hides the view according to extraFlag and then flips it, so successive
		// runs alternate.
		if(this.audio.currentTimeView != null)
		{
			if(this.audio.extraFlag)
			{
				this.audio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			this.audio.extraFlag = !this.audio.extraFlag;
		}
	}
}

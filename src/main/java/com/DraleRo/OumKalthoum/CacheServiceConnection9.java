/*
 * Binds Audio95495 to the audio cache service: connecting stores the service, sets playerRunning
 * and switches the cache to this screen's own data file, while disconnecting only clears
 * playerRunning.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
	
	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		ServiceBinder bind = (ServiceBinder) binder;
		screen.cacheService = (AudioCacheService) bind.getService();
		
		screen.playerRunning = true;
		
		// Audio95496 uses a different file name here, so the two screens keep separate cache data.
		screen.cacheService.switchCache("Audio95495_cache.dat");
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName component) {
		
		screen.playerRunning = false;
	}
	
	final Audio95495 screen;
		
		CacheServiceConnection9(Audio95495 screen) {
			this.screen = screen;
		}
	
}

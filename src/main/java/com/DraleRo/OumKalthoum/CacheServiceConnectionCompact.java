/*
 * Binds Audio95496 to the audio cache service: connecting stores the service, sets pendingBind and
 * switches the cache to this screen's own file, while disconnecting only clears pendingBind.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionCompact implements ServiceConnection {
	
	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		ServiceBinder bind = (ServiceBinder) binder;
		screen.cacheService = (AudioCacheService) bind.getService();
		
		screen.pendingBind = true;
		
		// This switch must follow the assignment above, since it is called through
		// screen.cacheService.
		screen.cacheService.switchCache("Audio95496_cache.dat");
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName component) {
		
		// cacheService keeps its last reference; only pendingBind records the loss.
		screen.pendingBind = false;
	}
	
	final Audio95496 screen;
		
		CacheServiceConnectionCompact(Audio95496 screen) {
			this.screen = screen;
		}
	
}

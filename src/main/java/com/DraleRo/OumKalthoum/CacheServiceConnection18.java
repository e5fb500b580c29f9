/*
 * Connects Audio94045 to the cache service. On connect it unwraps the service from the
 * ServiceBinder, marks the player ready and selects the Audio94045_cache.dat cache; on disconnect
 * it clears both.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {

	/** Reference to parent player class */
	private final Audio94045 player;

	CacheServiceConnection18(final Audio94045 player) {
		this.player = player;
		
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder binder) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService; any other type
		// fails here with a ClassCastException.
		player.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		player.playerReady = true;
		player.audioCacheService.switchCache("Audio94045_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		player.playerReady = false;
		player.audioCacheService = null;
	}

}

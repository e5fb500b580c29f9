/*
 * Binding callback that stores the AudioCacheService in the owner and sets its ringtoneBound flag;
 * on disconnect it clears that flag and the owner's pendingLoadTask.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95422CacheConnection implements ServiceConnection {
	final Audio95422 owner;

	Audio95422CacheConnection(Audio95422 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast assumes a ServiceBinder wrapping an AudioCacheService; otherwise a
		// ClassCastException is thrown before ringtoneBound is set.
		this.owner.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.owner.ringtoneBound = true;
		// As soon as it binds, the shared cache service switches to this activity's file,
		// "Audio95422_cache.dat".
		this.owner.cacheService.switchCache("Audio95422_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// ringtoneBound tracks this binding and is cleared before the owner handles the loss.
		this.owner.ringtoneBound = false;
		// Only the task reference is dropped; cacheService keeps pointing at the lost service.
		this.owner.pendingLoadTask = null;
	}
}

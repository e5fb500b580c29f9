package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
	final Audio95422 owner;

	CacheConnection(Audio95422 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.owner.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.owner.ringtoneBound = true;
		// As soon as it binds, the shared cache service switches to this activity's file,
		// "Audio95422_cache.dat".
		this.owner.cacheService.switchCache("Audio95422_cache.dat");
		Audio95422.currentSoundType();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// ringtoneBound tracks this binding and is cleared before the owner handles the loss.
		this.owner.ringtoneBound = false;
		Audio95422.onCacheDisconnected(this.owner);
		Audio95422.currentSoundType();
	}
}

/*
 * Connection callback for AudioCacheService on the Audio94046 screen: connecting stores the
 * service, sets playbackStarted and switches the service to this screen's own cache file;
 * disconnecting clears both the flag and the reference.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection19 implements ServiceConnection {

	final Audio94046 activity;

	CacheServiceConnection19(final Audio94046 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.playbackStarted = true;
		activity.audioCacheService.switchCache("Audio94046_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.playbackStarted = false;
		activity.audioCacheService = null;
	}
}

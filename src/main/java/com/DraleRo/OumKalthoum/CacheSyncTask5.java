/*
 * Reconciles the cache service's records with the activity's playlist off the UI thread and
 * refreshes the list when anything changed. doInBackground walks each playlist item, unmarks
 * cached entries that should not stay cached and, when an audio service exists, starts queued
 * downloads and syncs play states; onPostExecute then notifies the adapter. The activity field
 * must be assigned before execute, since both phases read it.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask {
    Audio94036 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        // changed turns true on any write to the cache service except a started download, and
        // decides whether the list is redrawn.
        boolean changed = false;
        if (activity.playlist != null && activity.cacheService != null) {
            boolean keepCache = CacheSettings.isCacheEnabled();
            boolean queueCache = CacheSettings.isAutoDownloadEnabled();
            if (activity.audioService != null) {
                int count = activity.playlist.size();
                // When the service plays a different playlist, isCurrent is false and currentItem
                // is an empty item, so every PLAYING or STREAMING entry below is set to STOPPED.
                boolean isCurrent = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem = isCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();

                // Cancellation is checked before each item, so a cancelled run stops early and
                // returns whatever changed has reached.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String link = item.getUri();
                        boolean current = item.isSameAs(currentItem);

                        if (activity.cacheService.hasItem(link)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(link);
                            // A cached entry is unmarked unless keep-cache is on and isCached
                            // returns true for its link.
                            if (cacheItem.isCached() && (!keepCache || !activity.isCached(link))) {
                                activity.cacheService.setCached(link, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With auto-download on, a QUEUED entry starts downloading only if its
                            // item is cacheable and not a live stream.
                            if (queueCache && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    activity.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent || !current)) {
                                activity.cacheService.setStatus(link, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status is written whether or not the cache already
                        // held its link: STREAMING or PLAYING while playing, PAUSED when paused,
                        // and left alone otherwise.
                        if (isCurrent && current) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(link, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setStatus(link, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(link, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the cached flags are reconciled; play states and
                // downloads are left untouched.
                int count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String link = item.getUri();
                        if (activity.cacheService.hasItem(link)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(link);
                            if (cacheItem.isCached() && (!keepCache || !activity.isCached(link))) {
                                activity.cacheService.setCached(link, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (activity.playlist != null) {
                AudioCacheService cacheService = activity.cacheService;
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object resultObject) {
        Boolean result = (Boolean) resultObject;
        // The adapter is notified only after an uncancelled run that changed something, and only
        // if the activity still has one.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}

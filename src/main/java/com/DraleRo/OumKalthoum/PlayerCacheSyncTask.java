/*
 * Brings the cache service in line with the activity's playlist off the UI thread. Any cached item
 * in the playlist is uncached unless caching is on and the activity still reports it cached. With
 * a playback service bound, queued downloads are started, leftover PLAYING or STREAMING marks on
 * other items become STOPPED, and the current item gets the service's live state. The Boolean
 * result says whether any status changed, and onPostExecute refreshes the adapter only then and
 * only if the task was not cancelled. No constructor sets activity, so the caller must assign it
 * before execute.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerCacheSyncTask extends AsyncTask<Void, Integer, Boolean> {
    /** Audio activity. */
    Audio94055 activity;

    @Override
    protected final Boolean doInBackground(final Void... params) {
        boolean modified = false;

        // Without a playlist or a cache service the loops are skipped and the result is false,
        // leaving the list untouched.
        if (activity.playlist != null && activity.cacheService != null) {
            final boolean keepCached = CacheSettings.isCacheEnabled();
            final boolean queueDownload = CacheSettings.isAutoDownloadEnabled();

            if (activity.audioService != null) {
                // Find current playlist and audio item
                final boolean playlistSame = activity
                        .playlist.isSamePlaylist(activity.audioService.getPlaylist());

                // When the service holds another playlist, currentItem is AudioItem.empty(); the
                // playlistSame checks further down stop any match against it from having an
                // effect.
                final AudioItem currentItem = playlistSame
                        ? activity.audioService.getCurrentItem() : AudioItem.empty();

                // Iterate all items and compare to playing item
                final int itemCount = activity.playlist.size();

                // isCancelled is tested before every item, so cancelling ends the pass early while
                // already applied changes stay in place.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);

                    if (item != null) {
                        final String itemId = item.getUri();
                        final boolean itemIsCurrent = item.isSameAs(currentItem);

                        // Check if this item is in the cache
                        if (activity.cacheService.hasItem(itemId)) {
                            final CacheItem cacheItem = activity.cacheService.getCacheItem(itemId);
                            boolean removeCache = false;

                            // Uncache the item unless it is kept as current item or favourite
                            if (cacheItem.isCached()) {
                                // Example: caching switched off gives keepCached false, so every
                                // cached entry is uncached; with caching on, only entries
                                // activity.isCached reports as not cached are uncached.
                                if (!(keepCached && activity.isCached(itemId))) {
                                    removeCache = true;
                                }
                            }

                            if (removeCache) {
                                activity.cacheService.setCached(itemId, false);
                                modified = true;
                            }

                            // Check item cache state
                            final CacheState state = cacheItem.getState();

                            // A started download leaves modified unchanged, so it alone never
                            // refreshes the list; live streams and non-cacheable items are
                            // skipped.
                            if (queueDownload && state == CacheState.QUEUED) {
                                // If item is tagged for download, start the download if needed
                                if (item.isCacheable()) {
                                    if (!item.getSource().isLiveStream()) {
                                        activity.cacheService.startDownload(item.getUri(), false, false);
                                    }
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!playlistSame || !itemIsCurrent)) {
                                // Clear stale cache playback state
                                activity.cacheService.setStatus(itemId, CacheState.STOPPED);
                                modified = true;
                            }
                        }

                        // This check sits outside the hasItem test and after the stale pass, so
                        // the current item is set to STREAMING, PLAYING or PAUSED even when not
                        // cached; when the service is neither playing nor paused, its status stays
                        // as it was.
                        if (playlistSame && itemIsCurrent) {
                            // If item is currently playing, update cache item state
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(itemId, CacheState.STREAMING);
                                    modified = true;
                                }
                                else {
                                    activity.cacheService.setStatus(itemId, CacheState.PLAYING);
                                    modified = true;
                                }
                            }
                            else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(itemId, CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }
            }
            else {
                // Iterate all items
                final int itemCount = activity.playlist.size();

                // With no playback service bound, only uncaching happens; download queues and play
                // states stay as they are.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);

                    if (item != null) {
                        final String itemId = item.getUri();

                        // Check if this item is in the cache
                        if (activity.cacheService.hasItem(itemId)) {
                            final CacheItem cacheItem = activity.cacheService.getCacheItem(itemId);
                            boolean removeCache = false;

                            // Uncache the item unless it is kept as current item or favourite
                            if (cacheItem.isCached()) {
                                if (!(keepCached && activity.isCached(itemId))) {
                                    removeCache = true;
                                }
                            }

                            if (removeCache) {
                                activity.cacheService.setCached(itemId, false);
                                modified = true;
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(modified);
    }

    @Override
    protected final void onCancelled() {
        // Empty
    }

    @Override
    protected final void onPostExecute(final Boolean modified) {
        // A cancelled task never refreshes, even if it already changed some items.
        if (isCancelled() == false) {
            if (modified) {
                // This assumes a BaseAdapter; notifyDataSetChanged makes the list rebind its rows.
                final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}

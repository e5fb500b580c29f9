/*
 * Reconciles per-item cache records with the activity's playlist and the player on a background
 * thread, then redraws the list if anything changed. doInBackground walks the playlist in order
 * and checks isCancelled before each item. For items the cache service knows, it clears cached
 * flags that should not be kept and starts queued downloads when auto-download is on. It also
 * marks PLAYING or STREAMING records STOPPED unless they belong to the player's current item. The
 * current item then takes STREAMING, PLAYING or PAUSED from the player. Every write sets
 * pendingChanges, which onPostExecute turns into notifyDataSetChanged on the UI thread.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask11 extends AsyncTask {

    /**
     * There is no constructor, so the caller assigns this before execute; both callbacks
     * dereference it without a null check.
     */
    Audio94035 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        Audio94035 audio = this.owner;
        boolean pendingChanges = false;

        // Without a playlist or a cache service no item is examined and the result is false.
        if (audio.playlist != null && audio.audioCacheService != null) {
            boolean enabled = CacheSettings.isCacheEnabled();
            boolean prefetch = CacheSettings.isAutoDownloadEnabled();
            AudioService audioService = audio.audioService;

            if (audioService != null) {
                // The player's current item is compared only when the activity shows the player's
                // playlist. Otherwise every PLAYING or STREAMING record is stopped and no state is
                // copied from the player.
                boolean playlistMatches = audio.playlist.isSamePlaylist(audioService.getPlaylist());
                AudioItem currentItem = playlistMatches
                        ? audio.audioService.getCurrentItem()
                        : AudioItem.empty();

                int i = 0;
                int s = audio.playlist.size();

                // Cancellation is checked once per item, so a cancelled pass stops before the next
                // item.
                while (true) {
                    if (i >= s) {
                        break;
                    }
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem playlistItem = audio.playlist.getItem(i);
                    // Null entries are skipped with no cache or status change.
                    if (playlistItem != null) {
                        String contentUrl = playlistItem.getUri();
                        boolean currentlyPlaying = playlistItem.isSameAs(currentItem);
                        CacheItem cacheItem;
                        CacheState cacheState;

                        if (audio.audioCacheService.hasItem(contentUrl)) {
                            cacheItem = audio.audioCacheService.getCacheItem(contentUrl);

                            if (cacheItem.isCached()) {
                                // A cached record is kept only if caching is enabled and the owner
                                // still reports the URL as cached. With caching disabled, every
                                // cached record in the playlist is cleared.
                                boolean shouldKeep = enabled && audio.isCached(contentUrl);

                                if (!shouldKeep) {
                                    audio.audioCacheService.setCached(contentUrl, false);
                                    pendingChanges = true;
                                }
                            }

                            cacheState = cacheItem.getState();

                            // A QUEUED record is downloaded only with auto-download on, and only
                            // for a cacheable item whose source is not a live stream. The download
                            // starts with both flags false.
                            if (prefetch && cacheState == CacheState.QUEUED) {
                                if (playlistItem.isCacheable()) {
                                    if (!playlistItem.getSource().isLiveStream()) {
                                        audio.audioCacheService.startDownload(playlistItem.getUri(), false, false);
                                    }
                                }
                            } else if (cacheState != CacheState.PLAYING) {
                                // PLAYING and STREAMING records are handled alike. They stay only
                                // on the current item of a matching playlist and are set to
                                // STOPPED anywhere else.
                                if (cacheState != CacheState.STREAMING) {
                                    // not playing or streaming
                                } else {
                                    if (!playlistMatches || !currentlyPlaying) {
                                        audio.audioCacheService.setStatus(contentUrl, CacheState.STOPPED);
                                        pendingChanges = true;
                                    }
                                }
                            } else {
                                if (!playlistMatches || !currentlyPlaying) {
                                    audio.audioCacheService.setStatus(contentUrl, CacheState.STOPPED);
                                    pendingChanges = true;
                                }
                            }
                        }

                        // The now-playing row takes its state from the player: STREAMING or
                        // PLAYING while playing, PAUSED when paused, and no change otherwise. This
                        // runs even when the cache service has no record for the URL.
                        if (playlistMatches) {
                            if (!currentlyPlaying) {
                                // not the current item
                            } else if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(contentUrl, CacheState.STREAMING);
                                    pendingChanges = true;
                                } else {
                                    audio.audioCacheService.setStatus(contentUrl, CacheState.PLAYING);
                                    pendingChanges = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(contentUrl, CacheState.PAUSED);
                                pendingChanges = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // With no player bound, only the cached flags are reconciled, and download and
                // playback states are left as they are.
                int i = 0;
                int s = audio.playlist.size();

                while (true) {
                    if (i >= s) {
                        break;
                    }
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem playlistItem = audio.playlist.getItem(i);
                    if (playlistItem != null) {
                        String contentUrl = playlistItem.getUri();

                        if (audio.audioCacheService.hasItem(contentUrl)) {
                            CacheItem cacheItem = audio.audioCacheService.getCacheItem(contentUrl);

                            if (cacheItem.isCached()) {
                                boolean shouldKeep = enabled && audio.isCached(contentUrl);

                                if (!shouldKeep) {
                                    audio.audioCacheService.setCached(contentUrl, false);
                                    pendingChanges = true;
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        } else {
            if (audio.playlist != null) {
                AudioCacheService cacheService = audio.audioCacheService;
            }
        }

        // True when any cache record was written during the pass.
        return new Boolean(pendingChanges);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean changed = (Boolean) o;

        // A cancelled task skips the redraw; otherwise the adapter is notified only when a record
        // changed.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

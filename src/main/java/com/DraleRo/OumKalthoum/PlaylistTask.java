/*
 * In the background it walks every item of activity.playlist. For each item with a cache entry, it
 * clears the cached flag when caching is off or activity.isCached(uri) is false. It also starts
 * queued downloads when auto-download is on, and stops entries still marked PLAYING or STREAMING
 * that are not the current track. The current track's status is then set from the audio service.
 * onPostExecute refreshes the adapter on the UI thread only when something changed.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the cache entries of Audio94038's playlist with playback in the background and
 * returns whether anything changed. activity must be set before execute, since no constructor
 * sets it.
 */
final class PlaylistTask extends AsyncTask
{
    Audio94038 activity;

    @Override
    protected final Object doInBackground(final Object[] params)
    {
        boolean changed = false;
        // Both must be set; otherwise nothing is reconciled and the result is false.
        if (activity.playlist != null && activity.audioCacheService != null)
        {
            // Each setting is read once, so the whole pass works with the same values.
            final boolean keepCache = CacheSettings.isCacheEnabled();
            final boolean queueCache = CacheSettings.isAutoDownloadEnabled();
            final int count = activity.playlist.size();
            if (activity.audioService != null)
            {
                final boolean isCurrent = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the service holds another playlist no entry counts as current.
                final AudioItem currentItem = isCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
                // isCancelled is checked before each item, so a cancel stops between items and the
                // changes already made stay applied.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null)
                    {
                        final String uri = item.getUri();
                        final boolean current = item.isSameAs(currentItem);
                        if (activity.audioCacheService.hasItem(uri))
                        {
                            final CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                            // Example: with keepCache true and activity.isCached(uri) true, the
                            // entry stays cached. If either is false, the entry is set to not
                            // cached.
                            if (cacheItem.isCached() && (!keepCache || !activity.isCached(uri)))
                            {
                                activity.audioCacheService.setCached(uri, false);
                                changed = true;
                            }
                            final CacheState state = cacheItem.getState();
                            // Only queued entries that are cacheable and not live streams are
                            // started. This branch does not set changed.
                            if (queueCache && state == CacheState.QUEUED)
                            {
                                if (item.isCacheable() && !item.getSource().isLiveStream())
                                {
                                    activity.audioCacheService.startDownload(uri, false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!isCurrent || !current))
                            {
                                // Any other item still marked PLAYING or STREAMING is set to
                                // STOPPED.
                                activity.audioCacheService.setStatus(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state follows the service.
                        if (isCurrent && current)
                        {
                            // When the service is neither playing nor paused, the current item's
                            // status is left as it is. setStatus is reached here even for an item
                            // with no cache entry.
                            if (activity.audioService.isPlaying())
                            {
                                activity.audioCacheService.setStatus(uri,
                                        activity.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                                changed = true;
                            }
                            else if (activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without an audio service only the cached flags are reconciled.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null)
                    {
                        final String uri = item.getUri();
                        if (activity.audioCacheService.hasItem(uri)
                                && activity.audioCacheService.getCacheItem(uri).isCached()
                                && (!keepCache || !activity.isCached(uri)))
                        {
                            activity.audioCacheService.setCached(uri, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // Boxed because the raw AsyncTask passes its result as an Object.
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(final Object result)
    {
        // The list refreshes only when the pass changed something and was not cancelled.
        if (!isCancelled() && ((Boolean) result).booleanValue())
        {
            // Cast to BaseAdapter because notifyDataSetChanged is declared there and not on
            // ListAdapter.
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // When there is no adapter yet, there is nothing to refresh.
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

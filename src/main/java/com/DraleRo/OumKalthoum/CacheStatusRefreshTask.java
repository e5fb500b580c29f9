/*
 * Reconciles the cache records in the owner's audioCacheService with the owner's playlist on a
 * background thread, then refreshes the list adapter on the UI thread if any record changed.
 * doInBackground walks the playlist items, clears cached flags that no longer hold and starts
 * queued downloads when auto-download is on. When an audio service is bound, it also copies the
 * play state of the current item into the cache records. The boolean it returns goes to
 * onPostExecute. The owner field must be set before execute, because the constructor leaves it
 * null.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusRefreshTask extends AsyncTask
{
    /**
     * Assigned by the caller after construction; both callbacks dereference it without a null
     * check.
     */
    Audio95499 owner;

    CacheStatusRefreshTask()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean result;
        // With no playlist or no cache service there is nothing to reconcile, so the task reports
        // no change.
        if (owner.playlist != null && owner.audioCacheService != null)
        {
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean preloadEnabled = CacheSettings.isAutoDownloadEnabled();
            boolean changed;
            if (owner.audioService != null)
            {
                // Play state is copied only when the audio service is playing this same playlist.
                // Otherwise AudioItem.empty() is used as the current item, so isCurrent is false
                // for every item.
                boolean ourPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                AudioItem currentItem;
                if (ourPlaylist)
                    currentItem = owner.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = owner.playlist.size();
                changed = false;
                // The loop also stops once the task is cancelled; changes already made to the
                // cache service stay in place.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = owner.playlist.getItem(i);
                    if (audioitem == null)
                        continue;
                    String s = audioitem.getUri();
                    boolean isCurrent = audioitem.isSameAs(currentItem);
                    if (owner.audioCacheService.hasItem(s))
                    {
                        CacheItem cacheitem = owner.audioCacheService.getCacheItem(s);
                        boolean staleCache;
                        // A cached flag is cleared when caching is off or the owner no longer
                        // finds the URI cached. For example, cacheEnabled true with
                        // owner.isCached(s) false gives staleCache true.
                        if (cacheitem.isCached() && (!cacheEnabled || !owner.isCached(s)))
                            staleCache = true;
                        else
                            staleCache = false;
                        if (staleCache)
                        {
                            owner.audioCacheService.setCached(s, false);
                            changed = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // A queued item starts downloading only when auto-download is on, the item
                        // is cacheable and its source is not a live stream. A QUEUED item never
                        // matches the PLAYING/STREAMING check that follows.
                        if (preloadEnabled && cachestate == CacheState.QUEUED)
                        {
                            if (audioitem.isCacheable() && !audioitem.getSource().isLiveStream())
                            {
                                owner.audioCacheService.startDownload(audioitem.getUri(), false, false);
                            }
                        } else
                        if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!ourPlaylist || !isCurrent))
                        {
                            // An item still marked PLAYING or STREAMING that is not the current
                            // item of the served playlist is reset to STOPPED.
                            owner.audioCacheService.setStatus(s, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Runs even when hasItem was false for this URI. Only non-current items were
                    // reset above, so this never conflicts with a STOPPED reset.
                    if (ourPlaylist && isCurrent)
                    {
                        // Playing is checked before paused. A current item that is neither keeps
                        // its status and does not count as a change.
                        if (owner.audioService.isPlaying())
                        {
                            if (owner.audioService.isStreaming())
                            {
                                owner.audioCacheService.setStatus(s, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                owner.audioCacheService.setStatus(s, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if (owner.audioService.isPaused())
                        {
                            owner.audioCacheService.setStatus(s, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else
            {
                // Without an audio service only the stale-cache pass runs: no downloads are
                // started and no play states are touched.
                int count = owner.playlist.size();
                boolean anyChanged = false;
                for (int j = 0; j < count && !isCancelled(); j++)
                {
                    AudioItem audioitem = owner.playlist.getItem(j);
                    if (audioitem == null)
                        continue;
                    String key = audioitem.getUri();
                    if (owner.audioCacheService.hasItem(key))
                    {
                        CacheItem cacheitem = owner.audioCacheService.getCacheItem(key);
                        boolean staleCache;
                        if (cacheitem.isCached() && (!cacheEnabled || !owner.isCached(key)))
                            staleCache = true;
                        else
                            staleCache = false;
                        if (staleCache)
                        {
                            owner.audioCacheService.setCached(key, false);
                            anyChanged = true;
                        }
                    }
                }

                changed = anyChanged;
            }
            result = changed;
        } else
        {
            result = false;
        }
        // Boxed so the flag can pass through the untyped AsyncTask signature to onPostExecute.
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean changed = (Boolean)obj;
        // The refresh is skipped if the task was cancelled or if the pass changed nothing.
        if (!isCancelled() && changed.booleanValue())
        {
            // Casts the owner's list adapter to BaseAdapter; a null adapter is skipped.
            BaseAdapter baseadapter = (BaseAdapter)owner.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}

/*
 * Runs in the background to bring the cache service's entries for the owner's playlist in line
 * with reality. It unmarks cached tracks when caching is off or isTrackCached reports them absent,
 * and starts queued downloads when auto-download is on. It also sets the status of the service's
 * current track to playing, streaming or paused. It returns true when any entry changed, and
 * onPostExecute then redraws the list on the UI thread. The owner field must be assigned before
 * execute.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95412, AudioCacheService, AudioItem, CacheItem, 
//            CacheSettings, CacheState

final class CacheRefreshTask15 extends AsyncTask
{

    /**
     * The constructor leaves this null, and doInBackground reads it without a check, so the caller
     * must set it before the task starts.
     */
    Audio95412 owner;

    CacheRefreshTask15()
    {
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // Set to true by every setCached or setStatus call below, and it becomes the task's
        // result.
        boolean flag;
        if (owner.playlist != null && owner.cacheService != null)
        {
            boolean flag2 = CacheSettings.isCacheEnabled();
            boolean flag3 = CacheSettings.isAutoDownloadEnabled();
            if (owner.audioService != null)
            {
                // The service's current item is used only when the service plays this same
                // playlist. Otherwise AudioItem.empty() is used, and because the current-track
                // branch also needs this flag, that branch never runs.
                boolean flag4 = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                AudioItem audioitem = flag4 ? owner.audioService.getCurrentItem() : AudioItem.empty();
                int k = owner.playlist.size();
                flag = false;
                // The loop checks isCancelled before each item, so cancel stops the walk between
                // tracks.
                for (int j = 0; j < k && !isCancelled(); j++)
                {
                    AudioItem audioitem1 = owner.playlist.getItem(j);
                    if (audioitem1 != null)
                    {
                        String s = audioitem1.getUri();
                        boolean flag6 = audioitem1.isSameAs(audioitem);
                        if (owner.cacheService.hasItem(s))
                        {
                            CacheItem cacheitem = owner.cacheService.getCacheItem(s);
                            // A cached entry is unmarked unless caching is enabled and the track
                            // is still found. For example, with caching disabled every cached
                            // entry is unmarked whether its file exists or not.
                            if (cacheitem.isCached() && !(flag2 && Audio95412.isTrackCached(owner, s)))
                            {
                                owner.cacheService.setCached(s, false);
                                flag = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // A queued entry starts downloading only under auto-download, and only
                            // for a cacheable item whose source is not a live stream. Other queued
                            // entries stay queued.
                            if (flag3 && cachestate == CacheState.QUEUED)
                            {
                                if (audioitem1.isCacheable() && !audioitem1.getSource().isLiveStream())
                                {
                                    owner.cacheService.startDownload(audioitem1.getUri(), false, false);
                                }
                            } else
                            if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag4 || !flag6))
                            {
                                // A PLAYING or STREAMING mark is reset to STOPPED when the item is
                                // not the service's current track, or when the service holds a
                                // different playlist.
                                owner.cacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // For the service's current track the status follows the service:
                        // STREAMING or PLAYING while it plays, PAUSED when paused, and unchanged
                        // in any other state.
                        if (flag4 && flag6)
                        {
                            if (owner.audioService.isPlaying())
                            {
                                if (owner.audioService.isStreaming())
                                {
                                    owner.cacheService.setStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    owner.cacheService.setStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if (owner.audioService.isPaused())
                            {
                                owner.cacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }
            } else
            {
                // With no audio service bound, only the cached-flag check runs and no playback
                // status is touched.
                int l = owner.playlist.size();
                flag = false;
                for (int j = 0; j < l && !isCancelled(); j++)
                {
                    AudioItem audioitem2 = owner.playlist.getItem(j);
                    if (audioitem2 != null)
                    {
                        String s1 = audioitem2.getUri();
                        if (owner.cacheService.hasItem(s1) && owner.cacheService.getCacheItem(s1).isCached() && !(flag2 && Audio95412.isTrackCached(owner, s1)))
                        {
                            owner.cacheService.setCached(s1, false);
                            flag = true;
                        }
                    }
                }
            }
        } else
        {
            if (owner.playlist != null)
            {
                AudioCacheService audiocacheservice = owner.cacheService;
            }
            // Without a playlist or cache service nothing is examined, so the adapter is not
            // refreshed.
            flag = false;
        }
        // Boxed because the AsyncTask result travels as an Object into onPostExecute.
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        obj = (Boolean)obj;
        // A cancelled task or a false result skips the redraw, so the list updates only after a
        // real change.
        if (!isCancelled() && ((Boolean) (obj)).booleanValue())
        {
            // notifyDataSetChanged has to run on the UI thread, which is why it is here and not in
            // doInBackground.
            BaseAdapter baseadapter = (BaseAdapter)owner.getListAdapter();
            if (baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
            }
        }
    }
}

/*
 * Reconciles the cache service's records with the activity's playlist on a background thread, and
 * has the list adapter redraw when any record changed. For each item, the cached mark is cleared
 * when caching is off or isCachedLocally rejects the URL. With an audio service bound, the task
 * also starts queued downloads and sets PLAYING, STREAMING, PAUSED or STOPPED to match the current
 * track.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RefreshCacheTask extends AsyncTask {
    /**
     * Must be assigned before the task runs: doInBackground and onPostExecute both dereference it
     * without a check.
     */
    Audio95490 activity;

    @Override
    protected final Object doInBackground(Object[] paramArrayOfParameters) {
        // Becomes true once any item's record changes; onPostExecute turns this result into an
        // adapter redraw.
        boolean flag=false;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and nothing is redrawn.
        if(activity.playlist==null || activity.cacheService==null)
            return new Boolean(false);
        // The settings are read once per run, so a change during a run takes effect on the next
        // run.
        boolean cacheEnabled=CacheSettings.isCacheEnabled();
        boolean cacheAhead=CacheSettings.isAutoDownloadEnabled();
        if(activity.audioService!=null) {
            // The playing track counts only when the service plays this same playlist; otherwise
            // items are compared with AudioItem.empty().
            boolean inPlaylist=activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            AudioItem playing=inPlaylist?activity.audioService.getCurrentItem():AudioItem.empty();
            int playlistCount=activity.playlist.size();
            // The size is read once and isCancelled is checked on each pass, so a cancel stops the
            // scan between items.
            for(int i=0;i<playlistCount && !isCancelled();++i) {
                AudioItem item=activity.playlist.getItem(i);
                // Null entries are skipped instead of ending the whole pass.
                if(item==null)
                    continue;
                String url=item.getUri();
                boolean modified=false;
                boolean trackPlaying=item.isSameAs(playing);
                if(activity.cacheService.hasItem(url)) {
                    CacheItem cacheItem=activity.cacheService.getCacheItem(url);
                    if(cacheItem.isCached()) {
                        // A cached record keeps its mark only while caching is enabled and
                        // isCachedLocally accepts the URL; for example, with caching off every
                        // cached record is unmarked and counted as a change.
                        boolean qualityOK=cacheEnabled && activity.isCachedLocally(url);
                        if(!qualityOK) {
                            activity.cacheService.setCached(url,false);
                            modified=true;
                        }
                    }
                    CacheState status=cacheItem.getState();
                    // With auto-download on, a QUEUED item is fetched ahead only if it is
                    // cacheable and not a live stream; starting a download does not set modified,
                    // so it causes no redraw by itself.
                    if(cacheAhead && status==CacheState.QUEUED) {
                        if(item.isCacheable()) {
                            if(!item.getSource().isLiveStream()) {
                                activity.cacheService.startDownload(item.getUri(),false,false);
                            }
                        }
                    } else if(status==CacheState.PLAYING || status==CacheState.STREAMING) {
                        // A record still showing PLAYING or STREAMING is reset to STOPPED unless
                        // it is the track the service is playing from this playlist.
                        if(!inPlaylist || !trackPlaying) {
                            activity.cacheService.setStatus(url,CacheState.STOPPED);
                            modified=true;
                        }
                    }
                }
                // The current track's status then follows the service: STREAMING or PLAYING while
                // playing, PAUSED when paused, and unchanged otherwise. This step does not depend
                // on hasItem.
                if(inPlaylist && trackPlaying) {
                    if(activity.audioService.isPlaying()) {
                        if(activity.audioService.isStreaming()) {
                            activity.cacheService.setStatus(url,CacheState.STREAMING);
                            modified=true;
                        } else {
                            activity.cacheService.setStatus(url,CacheState.PLAYING);
                            modified=true;
                        }
                    } else if(activity.audioService.isPaused()) {
                        activity.cacheService.setStatus(url,CacheState.PAUSED);
                        modified=true;
                    }
                }
                if(modified) {
                    flag=true;
                }
            }
        } else {
            // With no audio service bound, no status can be checked, so only the cached marks are
            // reconciled, using the same rule as above.
            int playlistCount=activity.playlist.size();
            for(int i=0;i<playlistCount && !isCancelled();++i) {
                AudioItem item=activity.playlist.getItem(i);
                if(item==null)
                    continue;
                String url=item.getUri();
                if(activity.cacheService.hasItem(url) && activity.cacheService.getCacheItem(url).isCached()
                        && !(cacheEnabled && activity.isCachedLocally(url))) {
                    activity.cacheService.setCached(url,false);
                    flag=true;
                }
            }
        }
        return new Boolean(flag);
    }

    /**
     * A cancelled AsyncTask gets this call instead of onPostExecute, so a cancelled run never
     * redraws.
     */
    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result) {
        boolean refresh=(Boolean)result;
        // Only a run that reported a change redraws the list.
        if(!isCancelled() && refresh) {
            BaseAdapter adapter=(BaseAdapter)activity.getListAdapter();
            // If no adapter is set yet, nothing is redrawn.
            if(adapter!=null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

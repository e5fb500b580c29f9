/*
 * Brings cache records in line with the activity's playlist on a background thread. doInBackground
 * walks each playlist item, clears cached flags that no longer hold, starts queued downloads when
 * auto-download is on, and sets each item's playback status from the audio service. It returns
 * whether any record changed. onPostExecute then refreshes the list adapter only for a change in a
 * task that was not cancelled. The audio field has to be set before execute, because
 * doInBackground reads it without a null check.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask17 extends AsyncTask {
    Audio95415 audio;

    protected final Object doInBackground(Object aobj[]) {
        boolean flag;
        // Without a playlist or a cache service there is nothing to sync, and the result is false.
        if (audio.playlist != null && audio.cacheService != null) {
            boolean flag1 = CacheSettings.isCacheEnabled();
            boolean flag2 = CacheSettings.isAutoDownloadEnabled();
            if (audio.audioService != null) {
                // flag11 is true when the activity shows the playlist the service is playing. Only
                // then is the service's current item used for matching; otherwise
                // AudioItem.empty() stands in.
                boolean flag11 = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem audioitem;
                if (flag11)
                    audioitem = audio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                int i = audio.playlist.size();
                flag = false;
                // isCancelled is checked on every pass so a cancelled task stops early; null items
                // are skipped.
                for (int j = 0; j < i && !isCancelled(); j++) {
                    AudioItem audioitem1 = audio.playlist.getItem(j);
                    if (audioitem1 == null)
                        continue;
                    String s = audioitem1.getUri();
                    boolean flag3 = audioitem1.isSameAs(audioitem);
                    if (audio.cacheService.hasItem(s)) {
                        CacheItem cacheitem = audio.cacheService.getCacheItem(s);
                        // A cached entry is uncached unless caching is available and isCached
                        // accepts the file.
                        if (cacheitem.isCached() && !(flag1 && audio.isCached(s))) {
                            audio.cacheService.setCached(s, false);
                            flag = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // Queued entries start a download only when auto-download is on and the
                        // item is cacheable and not a live stream. In every other case, an entry
                        // left as PLAYING or STREAMING that is not the service's current item is
                        // reset to STOPPED.
                        if (flag2 && cachestate == CacheState.QUEUED) {
                            if (audioitem1.isCacheable() && !audioitem1.getSource().isLiveStream())
                                audio.cacheService.startDownload(audioitem1.getUri(), false, false);
                        } else
                        if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag11 || !flag3)) {
                            audio.cacheService.setStatus(s, CacheState.STOPPED);
                            flag = true;
                        }
                    }
                    // The current item's status is set from the service, whether or not it had a
                    // cache entry: STREAMING or PLAYING while playing, PAUSED while paused,
                    // unchanged otherwise.
                    if (flag11 && flag3)
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.cacheService.setStatus(s, CacheState.STREAMING);
                                flag = true;
                            } else {
                                audio.cacheService.setStatus(s, CacheState.PLAYING);
                                flag = true;
                            }
                        } else
                        if (audio.audioService.isPaused()) {
                            audio.cacheService.setStatus(s, CacheState.PAUSED);
                            flag = true;
                        }
                }

            } else {
                // With no audio service bound, only stale cached flags are cleared; playback
                // statuses are not touched.
                int k = audio.playlist.size();
                flag = false;
                for (int l = 0; l < k && !isCancelled(); l++) {
                    AudioItem audioitem2 = audio.playlist.getItem(l);
                    if (audioitem2 == null)
                        continue;
                    String s1 = audioitem2.getUri();
                    if (audio.cacheService.hasItem(s1) && audio.cacheService.getCacheItem(s1).isCached() && !(flag1 && audio.isCached(s1))) {
                        audio.cacheService.setCached(s1, false);
                        flag = true;
                    }
                }

            }
        } else {
            flag = false;
        }
        // Boxed so that onPostExecute can read it back as a Boolean.
        return new Boolean(flag);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task or an unchanged cache skips notifyDataSetChanged.
        if (!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}

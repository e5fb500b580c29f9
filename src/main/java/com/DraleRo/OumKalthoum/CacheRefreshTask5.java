/*
 * Brings the cache service's per-item states into line with the playlist on a background thread,
 * and reports through a Boolean whether any entry changed. With a playback service bound, each
 * item may be uncached, queued for download, stopped, or marked PLAYING, STREAMING or PAUSED to
 * match what the service is doing. With no playback service, only cached flags are cleared.
 * onPostExecute refreshes the list adapter only when the background pass changed something and the
 * task was not cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {
    /**
     * The constructor never sets this field, so it must be assigned before execute; doInBackground
     * dereferences it at once.
     */
    Audio95486 audio;

    CacheRefreshTask5()
    {
    }

    @Override
    protected final Object doInBackground(Object[] as)
    {
        boolean flag;

        boolean flag1;

        // Stays false unless some cache entry's flag or status is changed; it becomes the task's
        // result.
        flag1 = false;

        if(audio.playlist != null && audio.audioCacheService != null)
        {
            // Both settings are read once per run and used for every item.
            boolean flag2 = CacheSettings.isCacheEnabled();

            boolean flag3;


            flag3 = CacheSettings.isAutoDownloadEnabled();

            if(audio.audioService != null)
            {
                // flag is true only when the activity's playlist is the one loaded in the service;
                // only then is the service's current item the one to match.
                flag = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());

                AudioItem audioitem;
                if(flag)
                {
                    audioitem = audio.audioService.getCurrentItem();
                } else
                {
                    // For any other playlist an empty item is the one compared against, in place
                    // of the service's current item.
                    audioitem = AudioItem.empty();
                }

                int k1;


                k1 = audio.playlist.size();
                flag1 = false;


                for(int i = 0; i < k1; i++)
                {

                    // Cancellation is checked before each item, so a cancelled run stops part way
                    // and returns whatever changes it has already made.
                    if(isCancelled())
                    {
                        break;
                    }

                    AudioItem audioitem5;

                    audioitem5 = audio.playlist.getItem(i);
                    if(audioitem5 == null)
                    {
                        continue;
                    }

                	String s;
                	boolean flag7;


                    s = audioitem5.getUri();
                    flag7 = audioitem5.isSameAs(audioitem);

                    if(audio.audioCacheService.hasItem(s))
                    {
                        CacheItem cacheitem2;


                        cacheitem2 = audio.audioCacheService.getCacheItem(s);
                        // A cached entry loses its cached flag when caching is off, or when
                        // caching is on but the item is not marked to keep; with caching off every
                        // cached item is cleared.
                        if(cacheitem2.isCached() && (!flag2 || !audio.isKeptInCache(s)))
                        {
                            audio.audioCacheService.setCached(s, false);
                            flag1 = true;
                        }

                    	CacheState cachestate1;


                        cachestate1 = cacheitem2.getState();
                        // With auto-download on, a QUEUED item starts downloading only if it is
                        // cacheable and not a live stream. Because of the else-if, a QUEUED item
                        // is never also considered for stopping.
                        if(flag3 && cachestate1 == CacheState.QUEUED)
                        {
                            if(audioitem5.isCacheable() && !audioitem5.getSource().isLiveStream())
                            {
                                audio.audioCacheService.startDownload(audioitem5.getUri(), false, false);
                            }
                        } else
                        if((cachestate1 == CacheState.PLAYING || cachestate1 == CacheState.STREAMING) && (!flag || !flag7))
                        {
                            // A PLAYING or STREAMING entry that is not the service's current item
                            // in this playlist is reset to STOPPED.
                            audio.audioCacheService.setStatus(s, CacheState.STOPPED);
							flag1 = true;
                        }
                    }
                    // The current item's status is set from the service here even when the cache
                    // service has no entry for its URI; this step runs after the stop check above,
                    // so its status wins.
                    if(flag && flag7)
                    {
                    	boolean flag8;


                        // Playing gives STREAMING or PLAYING according to isStreaming, paused
                        // gives PAUSED, and any other state leaves the status untouched.
                        flag8 = audio.audioService.isPlaying();
                        if(flag8)
                        {
                            if(audio.audioService.isStreaming())
                            {
                                audio.audioCacheService.setStatus(s, CacheState.STREAMING);
                                flag1 = true;
                            } else
                            {
                                audio.audioCacheService.setStatus(s, CacheState.PLAYING);
                                flag1 = true;
                            }
                        } else
                        if(audio.audioService.isPaused())
                        {
                            audio.audioCacheService.setStatus(s, CacheState.PAUSED);
                            flag1 = true;
                        }
                    }
                }

            } else
            {

                int k;


                k = audio.playlist.size();
                flag1 = false;


                // Without a playback service only the uncaching pass runs, with cancellation
                // checked on every step.
                for(int j = 0; j < k && !isCancelled(); j++)
                {
                    AudioItem audioitem4 = audio.playlist.getItem(j);
                    if(audioitem4 == null)
                    {
                        continue;
                    }

                    String s1;


                    s1 = audioitem4.getUri();
                    // Skipped when the URI has no cache entry, is not cached, or is kept while
                    // caching is on; every other item is uncached.
                    if(!audio.audioCacheService.hasItem(s1) || !audio.audioCacheService.getCacheItem(s1).isCached() || flag2 && audio.isKeptInCache(s1))
                    {
                        continue;
                    }

                    audio.audioCacheService.setCached(s1, false);
                    flag1 = true;

                }

            }

        } else
            if(audio.playlist != null)
            {

                AudioCacheService audiocacheservice;


                audiocacheservice = audio.audioCacheService;
            }
        // The flag is boxed because AsyncTask results travel as Object.
        return new Boolean(flag1);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean aboolean = (Boolean)obj;

        // A cancelled task, or a pass that changed nothing, leaves the list alone.
        if(isCancelled() || !aboolean.booleanValue())
        {
            return;
        } else
        {
        	BaseAdapter baseadapter;


            // When no adapter is set the refresh is skipped.
            baseadapter = (BaseAdapter)audio.getListAdapter();
            if(baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
            }
            return;
        }
    }
}

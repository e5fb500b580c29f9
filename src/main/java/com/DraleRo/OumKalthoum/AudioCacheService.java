/*
 * Runs as the owner of the audio cache map and coordinates three helper services: FileDownloader
 * fetches files, AudioCacheSaver writes the map to a named file and AudioCacheLoader reads one
 * back. Requests arrive as onStartCommand actions or as direct calls, and each helper answers with
 * a broadcast handled by one of three receivers registered in onCreate. Those receivers update the
 * shared fields (cache, the loading and saving flags and names, pendingFileName) and re-broadcast
 * the outcome under the AudioCache action names. Switching cache files takes two steps:
 * switchCache saves the loaded file, and the saver receiver then loads the pending one. onDestroy
 * unregisters the receivers, saves the loaded file and drops the map.
 */
package com.DraleRo.OumKalthoum;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistLoadTask {

    private final Handler handler = new Handler();

    @Override
    public final void setListener(CacheListener aListener) {
        listener = aListener;
    }

    /**
     * Returns true when a download was started or the file is already on disk, and false when
     * there is no cache, the URI is empty or storage is unavailable.
     */
    public final boolean startDownload(final String from_uri, final boolean overwrite, boolean auto_play) {
        
        if(cache == null || from_uri == null || from_uri.length() == 0)
            return false;

        // With overwrite false and the item marked cached, no download starts if its file still
        // exists: the status returns to READY and ALREADY_IN_CACHE carries the path and auto-play
        // flag. A cached item whose file is gone falls through and is downloaded again.
        if(!overwrite && cache.isCached(from_uri)) {
            // check if file exists
            String saved_file_path = cache.getFilePath(from_uri);
            File saved_file = new File(saved_file_path);
            if(saved_file.exists()) {
                cache.setStatus(from_uri, CacheState.READY);
                Intent broadcast = new Intent();
                broadcast.setAction("com.DraleRo.OumKalthoum.AudioCache.broadcast.ALREADY_IN_CACHE");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", from_uri);
                broadcast.putExtra("com.DraleRo.OumKalthoum.extra.TO_PATH", saved_file_path);
                broadcast.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", auto_play);
                sendBroadcast(broadcast);
                return true;
            }
        }
        
        // Checked only after the in-cache case, so a file already on disk is still reported even
        // when storage is unavailable.
        if(!CacheSettings.isStorageAvailable())
            return false;
        
        // The status stays QUEUED until the downloader's DOWNLOADING broadcast reaches the
        // receiver.
        cache.setStatus(from_uri, CacheState.QUEUED);
        
        File fd = new File(cache.getCachePath());
        // Creates the cache folder and any missing parents before the downloader writes into it;
        // an existing folder is left as it is.
        fd.mkdirs();
        String to_path = cache.createFilePath(from_uri);
        // The generated path is stored on the item first, so the TO_PATH sent below is read back
        // from the map and matches what later lookups return.
        cache.setFilePath(from_uri, to_path);
        
        Intent download = new Intent(this, FileDownloader.class);
        download.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", from_uri);
        download.putExtra("com.DraleRo.OumKalthoum.extra.TO_PATH", cache.getFilePath(from_uri));
        download.putExtra("com.DraleRo.OumKalthoum.extra.ACCEPT_HEADER", "audio/*");
        download.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", auto_play);
        download.putExtra("com.DraleRo.OumKalthoum.extra.OVERWRITE", false);
        
        ArrayList<String> errors = new ArrayList<String>();
        errors.add("text/html");
        download.putStringArrayListExtra("com.DraleRo.OumKalthoum.extra.UNACCEPTABLE_MIME_TYPES", errors);
        startService(download);

        return true;
    }

    /**
     * Starts AudioCacheSaver with the whole map placed in the intent. It skips an empty name, a
     * null cache, or a save of the same name still in flight; a save under a different name
     * replaces savingFileName, so the saver receiver then ignores the earlier reply.
     */
    private void saveCache(String file_name) {

        if(file_name != null && file_name.length() > 0 && cache != null && !file_name.equals(savingFileName)) {
            
            Intent save = new Intent(this, AudioCacheSaver.class);
            // The field is typed as the interface; the cast means cache must hold an AudioCacheMap
            // whenever a save runs.
            save.putExtra("com.DraleRo.OumKalthoum.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            save.putExtra("com.DraleRo.OumKalthoum.extra.FILENAME", file_name);
            saving = true;
            savingFileName = file_name;
            startService(save);
        }
    }

    /**
     * Starts AudioCacheLoader for the named file; the map itself arrives later through the loader
     * receiver. A load of the same name still in flight is not restarted, and nothing starts while
     * cache is null, which is the case after onDestroy.
     */
    final void loadCache(String filename) {

        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFileName)) {

            Intent load = new Intent(this, AudioCacheLoader.class);
            load.putExtra("com.DraleRo.OumKalthoum.extra.FILENAME", filename);
            loading = true;
            loadingFileName = filename;
            startService(load);
            // A switch that was waiting for this file is now served by this load, so it is
            // cleared.
            if(filename.equals(pendingFileName))
                pendingFileName = "";
        }
    }

    /**
     * With nothing loaded yet, the file is loaded right away. A different file is recorded as
     * pending and the loaded one is saved, and the saver receiver starts the load once that save
     * ends, whatever its outcome. Asking for the file that is already loaded just clears any
     * pending switch. Example: loaded "a", switchCache("b") sets pending to "b" and saves "a";
     * SAVED for "a" then calls loadCache("b").
     */
    public final void switchCache(String filename) {

        if(filename != null && filename.length() > 0) {

            if(loadedFileName == null || loadedFileName.length() == 0)
            {
                loadCache(filename);
            }

            else if(!filename.equals(loadedFileName))
            {
                // save the current cache first; the pending one is loaded once saving finishes
                pendingFileName = filename;
                // If a save of this same name is already running, saveCache declines, and the
                // pending file is loaded when that earlier save reports back.
                saveCache(loadedFileName);
            }

            else
                pendingFileName = "";
        }
    }

    /**
     * Only an item in DOWNLOADING state gets a CANCEL request sent to FileDownloader; every other
     * state, QUEUED included, is left alone. The map's status changes only when the downloader
     * answers with CANCELLED.
     */
    public final void cancelDownload(String from_uri) {
        
        if(cache == null || from_uri == null || from_uri.length() == 0)
            return;
        
        CacheState state = cache.getStatus(from_uri);
        if(state != CacheState.QUEUED) {
            if(state == CacheState.DOWNLOADING) {
                Intent cancel = new Intent("com.DraleRo.OumKalthoum.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                cancel.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", from_uri);
                startService(cancel);
            }
        }
    }

    /**
     * Returns false for a null cache, an empty URI, unavailable storage or an item not marked
     * cached, and true otherwise, even while the deletion itself may still be running.
     */
    public final boolean deleteCache(final String from_uri) {

        if(cache == null || from_uri == null || from_uri.length() == 0)
            return false;

        if(!CacheSettings.isStorageAvailable())
            return false;

        if(cache.isCached(from_uri)) {
            String path = cache.getFilePath(from_uri);
            if(path != null && path.length() > 0) {
                File file = new File(path);
                // An existing file is removed by DeleteFileTask in the background, and
                // ServiceDeleteCallback gets the URI and path. A file that is already gone just
                // has its item unmarked and set to READY, and a cached item with an empty path
                // returns true with nothing changed.
                if (file.exists()) {
                    // delete the file in the background
                    DeleteFileTask dft = new DeleteFileTask(new ServiceDeleteCallback(this, from_uri, path));
                    dft.execute(path);
                }
                else {
                    cache.setCached(from_uri, false);
                    cache.setStatus(from_uri, CacheState.READY);
                }
            }
        }
        else
            return false;

        return true;

    }

    // PlaylistLoadTask interface

    @Override
    public final CacheItem getCacheItem(String i) {
        // Each PlaylistLoadTask method forwards to cache and gives a neutral result (an empty
        // item, false, NONE, an empty string or no action) when cache is null, as it is after
        // onDestroy.
        return cache != null? cache.getCacheItem(i) : CacheItem.empty();
    }

    @Override
    public final boolean hasItem(String i) {
        return cache != null? cache.hasItem(i) : false;
    }

    @Override
    public final boolean isCached(String i) {
        return cache != null? cache.isCached(i) : false;
    }
    
    @Override
    public final CacheState getStatus(String i) {
        return cache != null? cache.getStatus(i) : CacheState.NONE;
    }

    @Override
    public final String getFilePath(String i) {
        return cache != null? cache.getFilePath(i) : "";
    }

    @Override
    public final String getFileName(String i) {
        return cache != null? cache.getFileName(i) : "";
    }

    @Override
    public final String getCachePath() {
        return cache != null? cache.getCachePath() : "";
    }
    
    @Override
    public final String createFilePath(String from_uri) {
        return cache != null? cache.createFilePath(from_uri) : "";
    }
    
    @Override
    public final void setProgress(String i, int progress) {
        if(cache != null)
            cache.setProgress(i, progress);
    }
    
    @Override
    public final void setProgressStatus(String i, int progress, CacheState status) {
        if(cache != null)
            cache.setProgressStatus(i, progress, status);
    }

    @Override
    public final void setStatus(String i, CacheState status) {
        if(cache != null)
            cache.setStatus(i, status);
    }

    @Override
    public final void setFilePath(String i, String path) {
        if(cache != null)
            cache.setFilePath(i, path);
    }

    @Override
    public final void setCached(String i, boolean cached) {
        if(cache != null)
            cache.setCached(i, cached);
    }

    // Broadcasts
    final void broadcastStatusChange(String from_uri, CacheState status) {

        // The status is sent as the enum's name() string, and the item goes under the FILE extra
        // rather than FROM_URI as in the download broadcasts.
        Intent broadcast = new Intent();
        broadcast.setAction("com.DraleRo.OumKalthoum.AudioCache.broadcast.STATUS_CHANGE");
        // Each outgoing broadcast carries CATEGORY_DEFAULT, so a receiver's filter has to list
        // that category for the intent to match.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.STATUS", status.name());
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.FILE", from_uri);
        sendBroadcast(broadcast);
    }

    final void broadcastDownloading(String from_uri, String to_path) {
        
        Intent broadcast = new Intent();
        broadcast.setAction("com.DraleRo.OumKalthoum.AudioCache.broadcast.DOWNLOADING");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", from_uri);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.TO_PATH", to_path);
        sendBroadcast(broadcast);
    }

    final void broadcastDownloaded(String from_uri, String to_path, boolean auto_play) {
        
        Intent broadcast = new Intent();
        broadcast.setAction("com.DraleRo.OumKalthoum.AudioCache.broadcast.DOWNLOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", from_uri);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.TO_PATH", to_path);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", auto_play);
        sendBroadcast(broadcast);
    }
    
    final void broadcastDeleted(String from_uri, String to_path) {

        Intent broadcast = new Intent();
        broadcast.setAction("com.DraleRo.OumKalthoum.AudioCache.broadcast.DELETED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", from_uri);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.TO_PATH", to_path);
        sendBroadcast(broadcast);
    }
    
    final void broadcastError() {
        
        Intent broadcast = new Intent();
        broadcast.setAction("com.DraleRo.OumKalthoum.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // FILE is set to an empty string, so this generic error names no item; the three ERROR
        // senders share one action and differ only in their extras.
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.FILE", "");
        sendBroadcast(broadcast);
    }

    final void broadcastErrorMessage(String from_uri, String err_msg) {
        
        Intent broadcast = new Intent();
        broadcast.setAction("com.DraleRo.OumKalthoum.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE", err_msg);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.FILE", from_uri);
        sendBroadcast(broadcast);
    }

    final void broadcastFileError(String file) {

        Intent broadcast = new Intent();
        broadcast.setAction("com.DraleRo.OumKalthoum.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.FILE", file);
        sendBroadcast(broadcast);
    }

    final void broadcastLoaded(String file) {

        Intent broadcast = new Intent();
        broadcast.setAction("com.DraleRo.OumKalthoum.AudioCache.broadcast.LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.FILENAME", file);
        sendBroadcast(broadcast);
    }

    final void broadcastSaved(String file) {

        Intent broadcast = new Intent();
        broadcast.setAction("com.DraleRo.OumKalthoum.AudioCache.broadcast.SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.FILENAME", file);
        sendBroadcast(broadcast);
    }

    final void broadcastCancelled(String file) {

        Intent broadcast = new Intent();
        broadcast.setAction("com.DraleRo.OumKalthoum.AudioCache.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.FILENAME", file);
        sendBroadcast(broadcast);
    }

    // Receivers
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    /**
     * From TIRAMISU on, the flag passed at registration keeps broadcasts from other apps out of
     * these receivers; older versions use the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    @Override
    public void onCreate() {

        // EMPTY is treated like null: both are replaced by a fresh map before the listener is
        // attached.
        if(cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();

        // The loader receiver later puts its own listener on each map it installs, so this one
        // covers only the map created here.
        cache.setListener(new ServiceCacheListener(this));

        // Each receiver field is checked so that receiver is registered at most once.
        if(downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.DraleRo.OumKalthoum.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.DraleRo.OumKalthoum.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.DraleRo.OumKalthoum.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if(downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, filter);
        }

        if(saverReceiver == null) {
            IntentFilter saver_filter = new IntentFilter("com.DraleRo.OumKalthoum.AudioCacheSaver.broadcast.SAVED");
            saver_filter.addAction("com.DraleRo.OumKalthoum.AudioCacheSaver.broadcast.CANCELLED");
            saver_filter.addAction("com.DraleRo.OumKalthoum.AudioCacheSaver.broadcast.ERROR");
            saver_filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if(saverReceiver != null) {
                registerAppReceiver(saverReceiver, saver_filter);
                // The saving and loading state is reset together with registration, since no reply
                // for earlier work could have been handled before the receiver existed.
                saving = false;
                savingFileName = "";
            }   
        }

        if(loaderReceiver == null) {
            IntentFilter loader_filter = new IntentFilter("com.DraleRo.OumKalthoum.AudioCacheLoader.broadcast.LOADED");
            loader_filter.addAction("com.DraleRo.OumKalthoum.AudioCacheLoader.broadcast.CANCELLED");
            loader_filter.addAction("com.DraleRo.OumKalthoum.AudioCacheLoader.broadcast.ERROR");
            loader_filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if(loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loader_filter);
                loading = false;
                loadingFileName = "";
            }   
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder built around this service instance.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all of
        // them have unbound.
        return true; 
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final String action = intent.getAction();

        // START and SET_ITEM do nothing beyond starting the service. SAVE_CACHE and LOAD_CACHE
        // fall back to the default cache file name when none is given, and DOWNLOAD and DELETE
        // rely on the called methods to reject an empty URI.
        if(action.equals("com.DraleRo.OumKalthoum.AudioCache.action.START")) {
        }
        else if(action.equals("com.DraleRo.OumKalthoum.AudioCache.action.SAVE_CACHE")) {

            String file_name = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FILENAME");

            if(file_name == null || file_name.length() == 0)
                file_name = "com.DraleRo.OumKalthoum_cache.dat";
            saveCache(file_name);
        }
        else if(action.equals("com.DraleRo.OumKalthoum.AudioCache.action.LOAD_CACHE")) {

            String file_name = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FILENAME");

            if(file_name == null || file_name.length() == 0)
                file_name = "com.DraleRo.OumKalthoum_cache.dat";
            loadCache(file_name);
        }
        else if(action.equals("com.DraleRo.OumKalthoum.AudioCache.action.SET_ITEM")) {

        }
        else if(action.equals("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.DraleRo.OumKalthoum.extra.OVERWRITE", false);
            boolean auto_play = intent.getBooleanExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
            startDownload(uri, overwrite, auto_play);
        }
        else if(action.equals("com.DraleRo.OumKalthoum.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FROM_URI");
            deleteCache(uri);
        }

        // With START_NOT_STICKY, the system does not recreate the service after killing it unless
        // start requests are still pending.
        return START_NOT_STICKY; 
    }
    
    @Override
    public void onDestroy() {

        if(downloaderReceiver != null)
        {
            // Receivers are unregistered before the final save, so its SAVED reply is never
            // handled here and a pending file cannot trigger a load.
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if(saverReceiver != null)
        {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }

        if(loaderReceiver != null)
        {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }

        // savingFileName was just reset, so an unfinished earlier save does not block this one;
        // with nothing loaded, loadedFileName is empty and nothing is saved.
        saveCache(loadedFileName);

        if(cache != null)
            cache.setListener((CacheListener) null);
        // From here on, every forwarding method returns its fallback value and loadCache,
        // saveCache and startDownload do nothing.
        cache = null;
    }

    
    CacheListener listener;
    /**
     * Name of the file the current map came from; empty until a load succeeds. switchCache and
     * onDestroy use it to decide what to save.
     */
    String loadedFileName = "";
    /**
     * File to load once the current save ends; empty when no switch is waiting.
     */
    String pendingFileName = "";
    /**
     * The loading and saving flags and names describe the work in progress. The receivers drop
     * replies whose file name does not match, and an empty name means nothing is in progress.
     */
    boolean loading;
    boolean saving;
    /**
     * Stays null until onCreate sets it to an empty string, and equals against null is simply
     * false, so loadCache still works before then.
     */
    String loadingFileName;
    String savingFileName;
    /**
     * Starts as a fresh map, is replaced by each loaded map, and is null after onDestroy.
     */
    PlaylistLoadTask cache = new AudioCacheMap();
}

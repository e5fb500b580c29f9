package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A background service that takes care of loading, expanding and saving the playlist. <br /><br />
 * 
 * Every change in status is stored in the shared preferences, and broadcasts are sent to other components
 * to notify them about it. Other components get to know the current state of the playlist by using
 * {@link Audio95480_PlaylistManager#readStatus(ContextWrapper)}.
 * When the service is destroyed, loading and expanding are cancelled, while saving is allowed to finish.
 */
public class Audio95480_PlaylistManager extends IntentService
{
    /**
     * These fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistFile playlistStore;
    private volatile PlaylistExpander playlistExpander;
    private volatile boolean cancelled;
    /**
     * This is static, so the playlist outlives each service instance and is not cleared in
     * onDestroy.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    public Audio95480_PlaylistManager()
    {
        super("Audio95480_PlaylistManager");
    }

    /**
     * Loads and parses the playlist file and updates the status.
     * @param filename The name of the (playlist) file to load.
     * @param maxAgeInMilliSecs The maximum age of the file in milliseconds to consider "fresh"; 0 or less disables the check.
     * @return the playlist, or null if it is stale, missing, cancelled or could not be loaded
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs)
    {
        long age;
        long currentTime;
        Playlist playlist = null;

        playlistStore = new PlaylistFile();

        if (playlistStore != null)
        {
            try
            {
                // The clock is read before the file, so time spent reading counts toward the age
                // compared below.
                currentTime = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // On cancel this returns null and leaves the status as it was; on failure it sets
                // ERROR_LOADING and returns null. The caller reports the outcome.
                if (playlistStore.hasFailed() == true) setStatus(PlaylistStatus.ERROR_LOADING);
                if ((playlistStore.isCancelled() == true) || (playlistStore.hasFailed() == true)) return playlist;
                age = currentTime - this.playlistStore.timestamp;
                // A timestamp in the future (age < 0) also counts as stale. With the 24 h default
                // of 86,400,000 ms, a file written 25 h ago has an age of 90,000,000 ms and is
                // STALE.
                if ((maxAgeInMilliSecs > 0) && ((age < 0) || (age > maxAgeInMilliSecs)))
                    setStatus(PlaylistStatus.STALE);
                else
                {
                    playlist = this.playlistStore.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
            catch (FileNotFoundException e)
            {
                // This handler sits ahead of the IOException one, which FileNotFoundException
                // extends, so a missing file reports NOT_FOUND and not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * This reads the persisted status, so any component can call it and the value can outlive the
     * service. It returns UNKNOWN if nothing was ever stored. valueOf throws if the stored name is
     * no longer an enum constant, so renaming a constant breaks statuses already saved.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs;

        // This preferences name must stay identical to the one in setStatus.
        prefs = context.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) &&  (prefs.contains("STATUS") == true))
        {
            ret = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Saves the given playlist and broadcasts the result.
     * @param filename The name to use for the file
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist != null) && (filename != null) && ("".equals(filename) == false))
        {
            // SAVING is set first so that onDestroy lets this save finish instead of cancelling
            // the store.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistFile(playlist);
            if (playlistStore != null)
            {
                try
                {
                    playlistStore.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // The broadcast goes out only after SAVED is committed, so receivers that call
                    // readStatus see SAVED.
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the status field and shared preferences
     */
    private void setStatus(PlaylistStatus status)
    {
        SharedPreferences pref;
        SharedPreferences.Editor editor;

        // The field is set first because broadcastError copies it. commit() writes synchronously,
        // so the status is persisted before any broadcast that follows.
        this.status = status;

        pref = getSharedPreferences("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null)
        {
            editor = pref.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error message on the channel "com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.broadcast.ERROR". Only call this method if you are
     * sure that an error occurred!
     * @param filename if only known
     * @param playlistID if only known
     */
    private void broadcastError(String filename, String playlistID)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // This takes the status from the field, so callers must call setStatus before this method.
        broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        if (playlistID != null) broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        sendBroadcast(broadcast);
    }

    /**
     * These helpers read the preferences, not the field, so they report the last status written.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status;

        status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status;

        status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Reading and parsing are cancelled only when the status is not SAVING; a save in progress
        // is left to complete.
        if ((this.status != PlaylistStatus.SAVING) && (playlistStore != null) && ((playlistStore.isPending() == true) || (playlistStore.isRunning() == true)))
            playlistStore.state = TaskState.CANCELLED;
        if ((playlistExpander != null) && ((playlistExpander.isPending() == true) || (playlistExpander.isRunning() == true))) playlistExpander.cancel();

        super.onDestroy();
    }

    /**
     * Handles the LOAD, EXPAND and SAVE actions; CANCEL is handled in onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        String action;

        if (intent != null)
        {
            action = intent.getAction();
            if ("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.action.LOAD".equals(action))
            {
                String filename;
                long maxAgeInMilliSecs;
                Playlist playlist;

                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                // The default is 24 * 60 * 60 * 1000 = 86,400,000 ms. An explicit 0 or a negative
                // value turns the age check off.
                maxAgeInMilliSecs = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);

                // cannot load if we are not given a file name
                if ((filename == null) || ("".equals(filename) == true))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself.
                playlist = loadPlaylist(filename, maxAgeInMilliSecs);
                // The check runs after the load because a CANCEL can arrive on the main thread
                // while the load is running. Cancellation wins over any result.
                if (this.cancelled == true || ((playlistStore != null) && (playlistStore.isCancelled() == true)) || ((playlistExpander != null) && (playlistExpander.isCancelled() == true)))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    if (playlist != null)
                    {
                        if (playlist != null) // notify other components that the playlist is loaded
                        {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // This is assigned before sending, so receivers calling
                            // getCurrentPlaylist get the new playlist.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast); // broadcast that the playlist was loaded
                        }
                    }
                    else // notify other components that we were unable to load the playlist
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS carries whatever status loadPlaylist left, for example STALE or
                        // NOT_FOUND, so receivers can tell why nothing was loaded.
                        broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", this.status.name());
                        broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast); // broadcast that the playlist was NOT loaded
                    }
                }
            }
            else if ("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.action.EXPAND".equals(action))
            {
                String fileName;
                int resIDfiles, resIDtitles, resIDdescriptions, resIDtrackTypes;
                Resources resources;
                Playlist playlist, tmp;
                boolean saveAfter;
                String playlistId;

                setStatus(PlaylistStatus.EXPANDING);
                tmp = currentPlaylist; // work on a local copy of the shared playlist reference
                if (tmp != null)
                {
                    // The id is taken before any work so that every error broadcast below can name
                    // the playlist.
                    playlistId = tmp.getId();
                    // A missing resource extra yields 0.
                    resIDfiles = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    resIDtitles = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    resIDdescriptions = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    resIDtrackTypes = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    fileName = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // An empty file name forces saveAfter to false. A null name still reads the
                    // flag, and savePlaylist then reports ERROR_SAVING.
                    saveAfter = (("".equals(fileName) == false) ? intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false);
                    playlist = null;
                    if (this.cancelled == true) // check whether we are being cancelled before spending any time obtaining resources from the context
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, tmp.getId());
                        return;
                    }
                    else if (tmp != null)
                    {
                        resources = getResources();
                        if (resources != null)
                        {
                            playlistExpander = new PlaylistExpander(tmp.getId(), tmp.getName());
                            if (playlistExpander != null)
                            {
                                String[] fileArray = resources.getStringArray(resIDfiles);
                                String[] titleArray = resources.getStringArray(resIDtitles);
                                String[] descriptionArray = resources.getStringArray(resIDdescriptions);
                                String[] trackTypeArray = resources.getStringArray(resIDtrackTypes);
                                playlist = playlistExpander
                                    .setSource(tmp.getSource())
                                    .setPlayOrder(tmp.getPlayOrder())
                                    .setRepeatMode(tmp.getRepeatMode())
                                    .setOwner(tmp.getOwner())
                                    .addTracks(fileArray, titleArray, descriptionArray, trackTypeArray)
                                    .build(); // expand and return new playlist or null on error
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled expansion is never
                    // published even if build() returned a playlist.
                    if ((playlistExpander != null) && (playlistExpander.isCancelled() == true))
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) // notify other components that the playlist is expanded
                        {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // This is assigned before sending, so receivers see the expanded
                            // playlist.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast); // broadcast that the playlist was expanded
                        }
                        // The save runs after the EXPANDED broadcast and moves the status on to
                        // SAVED or ERROR_SAVING.
                        if (saveAfter) savePlaylist(playlist, fileName);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // Nothing can be expanded until a playlist has been loaded or set.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.action.SAVE".equals(action))
            {
                // An absent current playlist or file name ends in ERROR_SAVING inside
                // savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.action.CANCEL".equals(action))
            {
                // see onStartCommand, we do nothing here
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action;

        // runs on the main thread, so a cancel request is seen even while onHandleIntent() is still busy
        if (intent != null)
        {
            action = intent.getAction();
            if ("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.action.CANCEL".equals(action))
            {
                // The worker reads this flag between steps.
                this.cancelled = true;
                // interrupt the loading / expanding if any is in progress
                if (playlistStore != null) playlistStore.state = TaskState.CANCELLED;
                if (playlistExpander != null) playlistExpander.cancel();
                // Stopping ends the IntentService worker, so requests queued behind the current
                // one are not handled.
                stopSelf();
            }
        }
        // super still queues the CANCEL intent, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags,  startId);
    }
}

package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio95490_PlaylistManager extends IntentService {
    public static final String ACTION_SAVE = "com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.action.SAVE";
    public static final String ACTION_LOAD = "com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.action.CANCEL";
    /**
     * The extra keys carry no class-specific segment, so they are the same strings in every
     * PlaylistManager class; only the actions, broadcasts and preferences name differ.
     */
    public static final String EXTRA_FILENAME = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, computed in int and within its range before widening to
     * long; the default maximum age for ACTION_LOAD when no EXTRA_MAX_AGE_MILLISECS is given.
     */
    private static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
    public static final String BROADCAST_PLAYLIST_LOADED = "com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.broadcast.ERROR";
    /**
     * Each manager class keeps its status in its own preferences file, so one class's readStatus()
     * never sees another's status.
     */
    private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.DraleRo.OumKalthoum.Audio95490.PlaylistManager";
    private static final String STATUS_PREF = "STATUS";
    /**
     * Written on the main thread in onStartCommand() and read on the worker thread, hence
     * volatile; once set it stays set for this service instance.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander expander;

    /**
     * Static so the playlist outlives the service instance, which ends once its queue of intents
     * is empty.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    static void setPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    public Audio95490_PlaylistManager() {
        super("Audio95490_PlaylistManager");
    }

    // Handles ACTION_CANCEL immediately, before any queued intents are processed; every intent
    // is then passed on to the base class method.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand() runs on the main thread while onHandleIntent() may be busy on the
        // worker thread, so cancellation is signalled here to reach a task already in progress.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued and reaches onHandleIntent(), which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the status of the current task.
     *
     * @see PlaylistStatus
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.valueOf (PlaylistStatus.UNKNOWN.name ());
        SharedPreferences prefs = cw.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(STATUS_PREF))) {
            // valueOf() throws IllegalArgumentException for a string that is not a constant name;
            // setStatus() stores only name(), so renaming a constant breaks reading a value stored
            // earlier.
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Reports whether this service is currently expanding the playlist.
     *
     * @return  true if this service is currently expanding the playlist; false if not
     */
    static boolean isExpanding(ContextWrapper cw) {
        // The status persists in preferences after the service stops, so this reports the last
        // status written, not whether the service is alive.
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    /**
     * Reports whether this service is currently loading or expanding the playlist.
     *
     * @return  true if this service is currently loading or expanding the playlist; false if not
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Reports whether this service is currently saving or expanding the playlist.
     *
     * @return  true if this service is currently saving or expanding the playlist; false if not
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish so the file is not cut short; a pending or running
        // expansion is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread and performs the task requested in the intent.
     *
     * @param intent the intent (containing the action and the parameters)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A value of zero or less turns off the age check in loadPlaylist().
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);
                if ((fileName == null) || "".equals (fileName)) {
                    setStatus (PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist p = loadPlaylist(fileName, maxAgeMillisecs);
                    // Cancellation wins over a loaded playlist, and currentPlaylist is left
                    // unchanged; an expander cancelled earlier in this instance also counts.
                    if ((cancelled) || ((playlistFile != null) && playlistFile.isCancelled ()) || ((expander != null) && expander.isCancelled ()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        // The status left by loadPlaylist() gives the reason: NOT_FOUND, STALE
                        // or ERROR_LOADING.
                        if (p == null) {
                            Intent result = new Intent();
                            result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            result.putExtra(EXTRA_STATUS, status.name ());
                            result.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(result);
                        } else {
                            if (p != null) {
                                Intent result = new Intent();;
                                result.setAction(BROADCAST_PLAYLIST_LOADED);
                                result.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so receivers calling getPlaylist() see
                                // the new playlist.
                                currentPlaylist = p;
                                result.putExtra(EXTRA_FILENAME, fileName);
                                sendBroadcast(result);
                            }
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Local copy so a concurrent setPlaylist() cannot swap the playlist mid-expansion.
                final Playlist current = currentPlaylist;
                String playlistId = null;
                Playlist p = null;
                if (current != null) {
                    playlistId = current.getId();
                    // All four resource IDs must name string arrays; the default 0 makes
                    // getStringArray() throw Resources.NotFoundException.
                    final int resIds = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResIds = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionResIds = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypeTags = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpansion = false;
                    // A null file name passes this check; savePlaylist() then rejects it with
                    // ERROR_SAVING.
                    if (!"".equals (fileName)) {
                        saveAfterExpansion = intent.getBooleanExtra(
                                EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                        return;
                    } else {
                        if (current != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // Stored in the field before building so onStartCommand() and
                                // onDestroy() can cancel it while it runs.
                                expander = new PlaylistExpander(current.getId(), current.getName());
                                if (expander != null) {
                                    String[] filesArray = res.getStringArray(resIds);
                                    String[] titlesArray = res.getStringArray(titlesResIds);
                                    String[] descriptionsArray = res.getStringArray(descriptionResIds);
                                    String[] trackTypeArray = res.getStringArray(trackTypeTags);
                                    // The source, play order, repeat mode and owner
                                    // are carried over, then the tracks from the
                                    // resource arrays are added.
                                    p = expander
                                            .setSource(current.getSource())
                                            .setPlayOrder(current.getPlayOrder())
                                            .setRepeatMode(current.getRepeatMode())
                                            .setOwner (current.getOwner ())
                                            .addTracks(filesArray, titlesArray, descriptionsArray, trackTypeArray)
                                            .build();
                                }
                            }
                        }
                    }
                    // Checked before p, so a cancelled expansion reports CANCELLED_EXPANDING even
                    // if build() returned a playlist, and currentPlaylist is kept.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (p != null) {
                        setStatus (PlaylistStatus.EXPANDED);
                        if (p != null) {
                            Intent res = new Intent();
                            res.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            res.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers see the expanded playlist.
                            currentPlaylist = p;
                            res.putExtra(EXTRA_PLAYLIST_ID, p.getId ());
                            sendBroadcast (res);
                        }
                        // The save runs after the EXPANDED broadcast, so the status moves on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpansion) {
                            savePlaylist(p, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist: the error carries neither a file name nor a playlist
                    // ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // nothing to do here; cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Loads a {@link Playlist} from the specified file and returns it.  A saved playlist older
     * than the maximum age (when that is positive) is rejected as stale.
     *
     * @param fileName the name of the file where the playlist is stored
     * @param maxAge maximum age of the saved playlist
     * @return the playlist that was read from the file (or null in case of any error)
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist p = null;
        // Kept in the field before reading so a cancel from onStartCommand() can reach the read.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before the read so the time spent reading does not add to the age.
                long currentTime = System.currentTimeMillis();
                playlistFile.load (this, fileName);
                if ((!playlistFile.isCancelled()) && (!playlistFile.hasFailed())) {
                    long age = currentTime - playlistFile.timestamp;
                    // Example: saved two days ago with the default one-day limit gives an age of
                    // 172,800,000 ms, above 86,400,000, so STALE and null. A negative age (saved
                    // in the future) is also stale unless maxAge is zero or less.
                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                        p = playlistFile.getPlaylist (this);
                        setStatus (PlaylistStatus.FRESH);
                    } else {
                        setStatus (PlaylistStatus.STALE);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus (PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfx) {
                // Must precede the IOException handler, since FileNotFoundException is a subclass
                // of it.
                setStatus (PlaylistStatus.NOT_FOUND);
            }
            catch (IOException iox) {
                iox.printStackTrace();
                setStatus (PlaylistStatus.ERROR_LOADING);
            }
        }
        return (p);
    }

    /**
     * Saves the specified {@link Playlist} to a file with the specified name.  If the playlist
     * or the file name is missing, or saving fails, an error is broadcast.
     *
     * @param p the playlist to save
     * @param fileName the name of the file where the playlist should be stored
     */
    private void savePlaylist(Playlist p, String fileName) {
        boolean success = false;
        // A null playlist or a missing or empty file name skips the write and ends in
        // ERROR_SAVING.
        if ((p != null) && (fileName != null) && (!"".equals(fileName))) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onDestroy() sees it; while status is SAVING it is not cancelled
            // there.
            playlistFile = new PlaylistFile(p);
            if (playlistFile != null) {
                try {
                    playlistFile.write (this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    success = true;
                    Intent result = new Intent();
                    result.setAction(BROADCAST_PLAYLIST_SAVED);
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    result.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(result);
                }
                catch (IOException iox) {
                    iox.printStackTrace ();
                }
            }
        }
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Sets the status value of the current task operation.
     *
     * @see PlaylistStatus
     */
    private void setStatus(PlaylistStatus status) {
        // Set first because broadcastError() and the not-loaded broadcast read this field for
        // EXTRA_STATUS.
        this.status = status;

        // The status is also written to shared preferences so that other components can
        // read it through readStatus()

        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit ();
            if (editor != null) {
                editor.putString(STATUS_PREF, status.name());
                // commit() writes synchronously; every call of setStatus() here runs on the worker
                // thread, so the main thread is not blocked.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error in the current task operation.
     *
     * @param fileName the name of the file where this operation was attempted
     * @param playlistId the unique ID of the playlist where this operation was attempted
     *
     * @see PlaylistStatus
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent result = new Intent();
        result.setAction(BROADCAST_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers must call setStatus() first; this reports whatever status was set last.
        result.putExtra(EXTRA_STATUS, status.name());
        // Extras are added only when known, so receivers must allow for either to be absent.
        if (fileName != null) {
            result.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(result);
    }
}

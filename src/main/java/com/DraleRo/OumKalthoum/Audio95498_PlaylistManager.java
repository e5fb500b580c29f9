/*
 * Carries out playlist LOAD, EXPAND and SAVE requests serially on the IntentService worker thread,
 * holding the working playlist in a static field shared across the process and recording progress
 * as a PlaylistStatus name in private SharedPreferences. LOAD reads a PlaylistFile and makes it
 * current only if it is fresh enough; EXPAND combines the current playlist with four string-array
 * resources and may save the result; SAVE writes the current playlist to a named file. Results are
 * announced by broadcasts with actions under BROADCAST_PREFIX. A CANCEL is caught in
 * onStartCommand on the main thread, which flags the active task and stops the service.
 */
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
 * Loads, saves, and expands Playlist objects.
 */

public class Audio95498_PlaylistManager extends IntentService {

    /**
     * SharedPreferences file name for the status; the static readStatus opens it too, so progress
     * is readable from any Context without the service instance.
     */
    private static final String SP_KEY = "com.DraleRo.OumKalthoum.Audio95498.PlaylistManager";
    /**
     * Stores a PlaylistStatus enum name, written by writeStatus and read back with valueOf.
     */
    private static final String SP_STATUS = "STATUS";

    /**
     * Matched exactly with equals in onHandleIntent, so senders must use these strings unchanged.
     */
    private static final String ACTION_LOAD = "com.DraleRo.OumKalthoum.Audio95498.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.DraleRo.OumKalthoum.Audio95498.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.DraleRo.OumKalthoum.Audio95498.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.DraleRo.OumKalthoum.Audio95498.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PREFIX = "com.DraleRo.OumKalthoum.Audio95498.PlaylistManager.broadcast.";

    /**
     * EXTRA_FILENAME is the file for LOAD and SAVE and the optional save target for EXPAND; the
     * four RES_ID keys give string-array resource IDs for EXPAND; MAX_AGE is read only by LOAD.
     */
    private static final String EXTRA_FILENAME = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read only by EXPAND, and ignored when EXTRA_FILENAME is the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Extra keys for outgoing broadcasts; the filename key equals EXTRA_FILENAME.
     */
    private static final String BROADCAST_EXTRA_FILENAME = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
    private static final String BROADCAST_EXTRA_STATUS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";
    /**
     * Holds the String from Playlist.getId, not the playlist object.
     */
    private static final String BROADCAST_EXTRA_PLAYLIST = "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";

    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * One value for all instances in the process: successful LOAD and EXPAND replace it, EXPAND
     * uses it as input and SAVE writes it, so EXPAND or SAVE with it unset fails.
     */
    private static Playlist currentPlaylist;  // Static class variable to hold the current playlist

    /**
     * Mirror of the last persisted status; broadcastError, the PLAYLIST_NOT_LOADED broadcast and
     * onDestroy all read it, so writeStatus must run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Written by onStartCommand on the main thread and read by the worker thread, hence volatile;
     * no code in this class clears it.
     */
    private volatile boolean cancelled = false;  // true if a cancel intent has been received
    /**
     * Replaced for each load and save, and reached by onStartCommand and onDestroy to mark the
     * active task cancelled.
     */
    private volatile PlaylistFile store;   // loads and saves a playlist file
    /**
     * Assigned only during EXPAND and never cleared, so a later LOAD in the same instance also
     * checks its cancelled state.
     */
    private volatile PlaylistExpander expander;  // expands a playlist

    /**
     * IntentService names its worker thread with this string.
     */
    public Audio95498_PlaylistManager() {
        super("Audio95498_PlaylistManager");
    }

    // Sets the current playlist. The current playlist remains in memory for the duration
    // of the app process.
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Returns the latest status of a playlist manager.
    static PlaylistStatus readStatus(final ContextWrapper context) {
        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        // Only name() values are stored, and valueOf maps them back to the same constants.
        if (prefs != null && prefs.contains(SP_STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(SP_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Uses the persisted status, not the instance field, so it works from any Context even when
     * the service is not running.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    /**
     * SAVING is grouped with EXPANDING because an EXPAND with save-after-expanding goes directly
     * into SAVING.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    // Loads the playlist stored in the given filename.
    // Returns the playlist loaded, or null.
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        // Remains null for stale, missing, failed or cancelled files; only the status written here
        // tells the caller which.
        Playlist pl = null;
        // Held in the field before loading begins so a cancel on the main thread can reach this
        // load.
        store = new PlaylistFile();
        if (store != null) {
            try {
                // Read before loading, so the load's own duration is not added to the file's age.
                long currentTimeMillisecs = System.currentTimeMillis();
                store.load(this, filename);   // load the playlist
                // A cancelled load writes no status here and returns null; a failed load writes
                // ERROR_LOADING and returns null.
                if (!store.isCancelled() && !store.hasFailed()) {
                    // Check if file was created too long ago
                    long fileAgeMillisecs = currentTimeMillisecs - store.timestamp;  // compute age of file
                    // maxAgeMillisecs of 0 or less skips the check; a negative age, from a future
                    // timestamp, counts as stale. With the default 86400000, a file aged 90000000
                    // ms is STALE, and one aged 3600000 ms is built and marked FRESH.
                    if (maxAgeMillisecs > 0 &&
                            (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs)) {
                        // The stale file is never built, leaving pl null so the caller sends
                        // PLAYLIST_NOT_LOADED with STALE.
                        writeStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // Build playlist
                        pl = store.getPlaylist(this);
                        writeStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (!store.isCancelled()) {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // Caught ahead of its superclass IOException so a missing file gets NOT_FOUND
                // rather than ERROR_LOADING.
                writeStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                writeStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    // Saves the given playlist to the given filename.
    private void savePlaylist(final Playlist playlist, final String filename) {
        // Null playlist, null filename or empty filename all bypass the write and end in
        // ERROR_SAVING below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // onDestroy does not touch store while the status is SAVING, so a write in progress is
            // not marked cancelled there.
            writeStatus(PlaylistStatus.SAVING);
            store = new PlaylistFile(playlist);
            if (store != null) {
                try {
                    // Save the file to local storage.
                    store.write(this, filename);
                    // Only reached when write completed without throwing.
                    writeStatus(PlaylistStatus.SAVED);
                    // Broadcast intent that the file has been saved to local storage
                    Intent broadIntent = new Intent();
                    broadIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
                    broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
                    sendBroadcast(broadIntent);
                    // Prevents the success path from falling into the error handling below.
                    return;
                } catch (IOException e) {
                    // Execution continues to ERROR_SAVING and an ERROR broadcast with the
                    // filename.
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }

        // Must precede broadcastError, which puts the current status into the broadcast.
        writeStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field and the SharedPreferences value together; commit is synchronous, so
     * readStatus sees the new status as soon as this returns.
     */
    private void writeStatus(final PlaylistStatus plStatus) {
        status = plStatus;
        SharedPreferences sharedPrefs = getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(SP_STATUS, plStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Broadcasts a single ERROR intent carrying the current status; filename and playlist ID are
     * included only if non-null, so receivers must cope with either missing.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent errIntent = new Intent();
        errIntent.setAction(BROADCAST_PREFIX + "ERROR");
        errIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errIntent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
        if (filename != null)
            errIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
        if (playlistId != null)
            errIntent.putExtra(BROADCAST_EXTRA_PLAYLIST, playlistId);
        sendBroadcast(errIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Unless the status is SAVING, a running or pending store has its state set to CANCELLED; a
     * running or pending expander is cancelled regardless.
     */
    @Override
    public void onDestroy() {
        // Before this service is destroyed, set the cancelled flag for any async tasks it created.
        if (status != PlaylistStatus.SAVING ) {
            if (store != null) {
                if (store.isRunning() || store.isPending()) {
                    store.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Executes on the worker thread one intent at a time in arrival order, so no two requests
     * overlap within one instance.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        Playlist pl = null;
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Written before the filename check, so an invalid request shows LOADING briefly
                // and then ERROR_LOADING.
                writeStatus(PlaylistStatus.LOADING);
                // Get intent extras
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Absent the extra, the one-day default applies; 0 or less turns off the age
                // check.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);

                if (filename != null && !"".equals(filename)) {
                    pl = loadPlaylist(filename, maxAgeMillisecs);

                    // Three signals mean cancelled: the service flag, the store's state, or a
                    // cancelled expander kept from an earlier EXPAND in this instance.
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {

                        // Broadcast an intent with the resulting status
                        if (pl != null) {
                            if (pl != null) {
                                Intent broadIntent = new Intent();
                                broadIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
                                broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only here is the shared playlist replaced by a load; stale or
                                // failed loads keep the previous one.
                                setCurrentPlaylist(pl);
                                broadIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
                                sendBroadcast(broadIntent);
                            }
                        } else {
                            Intent broadIntent = new Intent();
                            broadIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
                            broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Holds the status loadPlaylist set, such as STALE or NOT_FOUND, so
                            // receivers learn why nothing was loaded.
                            broadIntent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
                            broadIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
                            sendBroadcast(broadIntent);
                        }
                    }
                    else {
                        // Replaces whatever loadPlaylist wrote, even FRESH when the flag was set
                        // after building; that playlist is not made current.
                        writeStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    // Null or empty filename: no file is opened.
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                writeStatus(PlaylistStatus.EXPANDING);

                // Input is the shared current playlist; if unset, the request ends in
                // ERROR_EXPANDING with no filename or ID.
                Playlist incompletePl = getCurrentPlaylist();

                if (incompletePl != null) {
                    // Saved in advance so result broadcasts can still name the playlist when pl is
                    // null.
                    final String plId = incompletePl.getId();
                    // Get extras
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes here; if the flag is set, savePlaylist then rejects
                    // it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel received earlier stops the request before any resources are read.
                    if (cancelled) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, incompletePl.getId());
                        return;
                    } else if (incompletePl != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Placed in the field before build so it can be cancelled from
                            // onStartCommand or onDestroy mid-build.
                            expander = new PlaylistExpander(incompletePl.getId(),
                                    incompletePl.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descs = resources.getStringArray(descsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The result inherits ID, name, source, play order, repeat mode
                                // and owner from the current playlist and adds tracks built from
                                // the four arrays.
                                pl = expander
                                        .setSource(incompletePl.getSource())
                                        .setPlayOrder(incompletePl.getPlayOrder())
                                        .setRepeatMode(incompletePl.getRepeatMode())
                                        .setOwner(incompletePl.getOwner())
                                        .addTracks(files, titles, descs, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Broadcast an intent with the resulting status
                    if (expander != null && expander.isCancelled()) {
                        // Takes precedence even if build returned a playlist; that result is
                        // discarded.
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plId);
                    }
                    else if (pl != null) {
                        // Set before the broadcast and any chained save, which then moves the
                        // status to SAVING and then SAVED or ERROR_SAVING.
                        writeStatus(PlaylistStatus.EXPANDED);
                        if (pl != null) {
                            Intent broadIntent = new Intent();
                            broadIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
                            broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes the shared one, so a later SAVE writes
                            // it.
                            setCurrentPlaylist(pl);
                            broadIntent.putExtra(BROADCAST_EXTRA_PLAYLIST, pl.getId());
                            sendBroadcast(broadIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(pl, filename);
                        }
                    }
                    else {
                        // Covers unavailable resources and a null result from build.
                        writeStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plId);
                    }
                }
                else {
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist writes SAVING again; a null current playlist or missing filename
                // results in ERROR_SAVING.
                writeStatus(PlaylistStatus.SAVING);
                // Get extras and execute the method
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing. The cancel branch in onStartCommand() handles cancelling.
            }
        }
    }

    /**
     * Called on the main thread before queueing, so a CANCEL reaches a request already running on
     * the worker thread instead of waiting behind it.
     */
    @Override
    public int onStartCommand( final Intent intent, final int flags, final int startId) {

        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            // Unlike onDestroy, this cancels the store even during a save.
            if (store != null)
                store.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();  // Causes a call to onDestroy()
        }

        // The cancel intent is queued anyway, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}

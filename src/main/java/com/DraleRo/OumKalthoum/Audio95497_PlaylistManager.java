/*
 * Serves playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeping the working playlist in a process-wide static field and persisting progress as a
 * PlaylistStatus name in private SharedPreferences. LOAD reads a PlaylistFile, checks its age and,
 * if fresh, makes it current; EXPAND builds a fuller playlist from the current one plus four
 * string-array resources and can chain into a save; SAVE writes the current playlist out. Each
 * outcome goes out as a broadcast whose action starts with BROADCAST_PREFIX. CANCEL is handled in
 * onStartCommand on the main thread, which flags the running task and stops the service.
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

public class Audio95497_PlaylistManager extends IntentService {

    /**
     * Name of the SharedPreferences file holding the status; readStatus opens the same name, so
     * any Context can read progress without a reference to a service instance.
     */
    private static final String SP_KEY = "com.DraleRo.OumKalthoum.Audio95497.PlaylistManager";
    /**
     * Its value is a PlaylistStatus enum name, written by writeStatus and parsed back with
     * valueOf.
     */
    private static final String SP_STATUS = "STATUS";

    /**
     * onHandleIntent compares incoming actions with these using equals, so senders must use the
     * exact strings.
     */
    private static final String ACTION_LOAD = "com.DraleRo.OumKalthoum.Audio95497.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.DraleRo.OumKalthoum.Audio95497.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.DraleRo.OumKalthoum.Audio95497.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.DraleRo.OumKalthoum.Audio95497.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PREFIX = "com.DraleRo.OumKalthoum.Audio95497.PlaylistManager.broadcast.";

    /**
     * EXTRA_FILENAME names the file for LOAD and SAVE and the optional save target for EXPAND; the
     * four RES_ID keys carry string-array resource IDs for EXPAND; MAX_AGE applies only to LOAD.
     */
    private static final String EXTRA_FILENAME = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only by EXPAND, and only when EXTRA_FILENAME is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Keys for extras on outgoing broadcasts; the filename key is the same string as
     * EXTRA_FILENAME.
     */
    private static final String BROADCAST_EXTRA_FILENAME = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
    private static final String BROADCAST_EXTRA_STATUS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";
    /**
     * Carries the playlist's String ID from getId, not the Playlist itself.
     */
    private static final String BROADCAST_EXTRA_PLAYLIST = "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";

    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Shared by every instance in the process: a successful LOAD or EXPAND replaces it, EXPAND
     * reads it as input and SAVE writes it out, so EXPAND or SAVE with nothing set here fails.
     */
    private static Playlist currentPlaylist;  // Static class variable to hold the current playlist

    /**
     * In-memory copy of the last status written; broadcastError, the PLAYLIST_NOT_LOADED broadcast
     * and onDestroy read it, so it must be set through writeStatus before those run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set on the main thread in onStartCommand and read on the worker thread, hence volatile;
     * nothing in this class sets it back to false.
     */
    private volatile boolean cancelled = false;  // true if a cancel intent has been received
    /**
     * Replaced on every load and save; onStartCommand and onDestroy reach through it to mark the
     * running task cancelled.
     */
    private volatile PlaylistFile store;   // loads and saves a playlist file
    /**
     * Set only by EXPAND and kept afterwards, so a later LOAD in the same instance also consults
     * its cancelled state.
     */
    private volatile PlaylistExpander expander;  // expands a playlist

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio95497_PlaylistManager() {
        super("Audio95497_PlaylistManager");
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
        // Stays UNKNOWN when no status has ever been written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        // writeStatus stores only name(), which valueOf turns back into the same constant.
        if (prefs != null && prefs.contains(SP_STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(SP_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Reads the persisted status rather than the instance field, so it answers from any Context
     * whether or not the service is running.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    /**
     * SAVING counts with EXPANDING because an EXPAND with save-after-expanding moves straight on
     * to SAVING.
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
        // Stays null for a stale, missing, failed or cancelled file; the caller tells these apart
        // only by the status written here.
        Playlist pl = null;
        // Stored in the field before loading so a cancel arriving on the main thread can mark this
        // load cancelled.
        store = new PlaylistFile();
        if (store != null) {
            try {
                // Taken before the load, so time spent reading the file is not counted toward its
                // age.
                long currentTimeMillisecs = System.currentTimeMillis();
                store.load(this, filename);   // load the playlist
                // On cancel no status is written here and null is returned.
                if (!store.isCancelled() && !store.hasFailed()) {
                    // Check if file was created too long ago
                    long fileAgeMillisecs = currentTimeMillisecs - store.timestamp;  // compute age of file
                    // Zero or a negative maxAgeMillisecs turns the check off; a negative age means
                    // a timestamp in the future and also counts as stale. With the default
                    // 86400000, a file written 90000000 ms earlier is STALE, while one written
                    // 3600000 ms earlier is built and marked FRESH.
                    if (maxAgeMillisecs > 0 &&
                            (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs)) {
                        // A stale file is not built, so pl stays null and the caller broadcasts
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
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // for the two to get different statuses.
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
        // A null playlist or a null or empty filename skips the write and falls through to
        // ERROR_SAVING below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // While the status is SAVING, onDestroy leaves store alone, so a write in progress is
            // not flagged cancelled there.
            writeStatus(PlaylistStatus.SAVING);
            store = new PlaylistFile(playlist);
            if (store != null) {
                try {
                    // Save the file to local storage.
                    store.write(this, filename);
                    // Reached only when write returned without throwing.
                    writeStatus(PlaylistStatus.SAVED);
                    // Broadcast intent that the file has been saved to local storage
                    Intent broadIntent = new Intent();
                    broadIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
                    broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
                    sendBroadcast(broadIntent);
                    // Keeps the success path from reaching the error status below.
                    return;
                } catch (IOException e) {
                    // Falls through to ERROR_SAVING and an ERROR broadcast carrying the filename.
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }

        // broadcastError reads the status just written, so this order matters.
        writeStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and the SharedPreferences entry together; commit writes synchronously, so
     * once this returns readStatus sees the new value.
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
     * Sends one ERROR broadcast whose STATUS extra is the current status field; filename and
     * playlist ID are added only when non-null, so receivers must allow either to be absent.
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
     * A running or pending store is marked CANCELLED through its state field unless the status is
     * SAVING; a running or pending expander is cancelled whatever the status.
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
     * Runs on the worker thread, one intent at a time in arrival order, so LOAD, EXPAND and SAVE
     * never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        Playlist pl = null;
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Written before the filename is checked, so a bad request reports LOADING briefly
                // before ERROR_LOADING.
                writeStatus(PlaylistStatus.LOADING);
                // Get intent extras
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the one-day default applies; 0 or less disables the age check
                // in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);

                if (filename != null && !"".equals(filename)) {
                    pl = loadPlaylist(filename, maxAgeMillisecs);

                    // Any of three cancel signals counts: the service flag, the store's own state,
                    // or a cancelled expander left from an earlier EXPAND in this instance.
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {

                        // Broadcast an intent with the resulting status
                        if (pl != null) {
                            if (pl != null) {
                                Intent broadIntent = new Intent();
                                broadIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
                                broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a fresh load replaces the shared playlist; a stale or
                                // failed load leaves the previous one in place.
                                setCurrentPlaylist(pl);
                                broadIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
                                sendBroadcast(broadIntent);
                            }
                        } else {
                            Intent broadIntent = new Intent();
                            broadIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
                            broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist wrote, such as STALE or NOT_FOUND,
                            // so receivers can tell why nothing loaded.
                            broadIntent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
                            broadIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
                            sendBroadcast(broadIntent);
                        }
                    }
                    else {
                        // Overwrites whatever loadPlaylist wrote, FRESH included if the flag was
                        // set after the file was built; that playlist is then not made current.
                        writeStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    // A null or empty filename opens no file.
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                writeStatus(PlaylistStatus.EXPANDING);

                // Expansion reads the shared current playlist; without one the request ends in
                // ERROR_EXPANDING with neither filename nor ID.
                Playlist incompletePl = getCurrentPlaylist();

                if (incompletePl != null) {
                    // Captured up front so the result broadcasts can name the playlist even when
                    // pl ends up null.
                    final String plId = incompletePl.getId();
                    // Get extras
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; with the flag set, savePlaylist then
                    // rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived earlier ends the request before any resources are
                    // read.
                    if (cancelled) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, incompletePl.getId());
                        return;
                    } else if (incompletePl != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before building so onStartCommand or onDestroy
                            // can cancel it while build runs.
                            expander = new PlaylistExpander(incompletePl.getId(),
                                    incompletePl.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descs = resources.getStringArray(descsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The result keeps the current playlist's ID, name, source, play
                                // order, repeat mode and owner and gains tracks from the four
                                // arrays.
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
                        // Cancellation wins even if build returned a playlist, which is then
                        // dropped.
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plId);
                    }
                    else if (pl != null) {
                        // Written before the broadcast and any save; a chained save then moves the
                        // status on to SAVING and then SAVED or ERROR_SAVING.
                        writeStatus(PlaylistStatus.EXPANDED);
                        if (pl != null) {
                            Intent broadIntent = new Intent();
                            broadIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
                            broadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the shared playlist, so a later SAVE writes the expanded
                            // version.
                            setCurrentPlaylist(pl);
                            broadIntent.putExtra(BROADCAST_EXTRA_PLAYLIST, pl.getId());
                            sendBroadcast(broadIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(pl, filename);
                        }
                    }
                    else {
                        // Reached when resources were unavailable or build returned null.
                        writeStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plId);
                    }
                }
                else {
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist writes SAVING again itself; a null current playlist or a missing
                // filename ends in ERROR_SAVING.
                writeStatus(PlaylistStatus.SAVING);
                // Get extras and execute the method
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing. The cancel branch in onStartCommand() handles cancelling.
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL acts on a request already
     * running on the worker thread instead of waiting behind it.
     */
    @Override
    public int onStartCommand( final Intent intent, final int flags, final int startId) {

        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            // Unlike onDestroy, this marks the store cancelled even while saving.
            if (store != null)
                store.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();  // Causes a call to onDestroy()
        }

        // The cancel intent is still queued, and onHandleIntent then does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}

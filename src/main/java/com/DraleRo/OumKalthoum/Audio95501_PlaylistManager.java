/*
 * Runs playlist loading, expansion from app resources and saving on an IntentService worker
 * thread, one queued intent at a time, and reports each outcome as a broadcast in the default
 * category. onHandleIntent dispatches on the intent action: LOAD reads a file through PlaylistFile
 * and checks its age, EXPAND rebuilds the in-memory playlist with PlaylistExpander from four
 * string-array resources, and SAVE writes the in-memory playlist through savePlaylist. The static
 * currentPlaylist links these steps, so EXPAND and SAVE act on whatever LOAD, EXPAND or
 * setCurrentPlaylist stored last. The status field is only changed by updateStatus, which also
 * persists it to SharedPreferences, where the static is...Expanding helpers read it from any
 * context. CANCEL is acted on in onStartCommand on the main thread, before queuing, by setting a
 * flag, cancelling the current task and stopping the service.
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
 * This is the Playlist Manager for Audio #95.501.
 * <p/>
 * <p>Main tasks:<br>
 * -Load saved playlist.<br>
 * -Expand playlist from embedded resource.<br>
 * -Save a playlist.</p>
 * <p/>
 * <p>Results are broadcast over several <b>actions</b>, grouped in the
 * <b>category "android.intent.category.DEFAULT"</b>:<br>
 * -PLAYLIST_LOADED<br>
 * -PLAYLIST_NOT_LOADED<br>
 * -PLAYLIST_SAVED<br>
 * -PLAYLIST_EXPANDED<br>
 * -ERROR<br>
 */
public class Audio95501_PlaylistManager extends IntentService {
    // *********************************************************************************************************
    // Variables
    // *********************************************************************************************************
    public static final String ACTION_CANCEL =
            "com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.action.CANCEL";
    /**
     * Public action strings let other components start this service to expand or save; the load
     * action further down is private.
     */
    public static final String ACTION_EXPAND =
            "com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.action.SAVE";
    /**
     * Error broadcasts carry EXTRA_STATUS with the status name at send time, plus the file name or
     * playlist id when one is known.
     */
    public static final String BROADCAST_ACTION_ERROR =
            "com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.broadcast.ERROR";

    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED =
            "com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ACTION_PLAYLIST_LOADED =
            "com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
            "com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_SAVED =
            "com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Name of the private SharedPreferences file holding the persisted status under KEY_STATUS;
     * updateStatus and readStatus must use the same name to see each other's value.
     */
    protected static final String PREFERENCES_NAME =
            "com.DraleRo.OumKalthoum.Audio95501.PlaylistManager";
    /**
     * Private, unlike the other actions, so only code inside this class can name it when building
     * a load intent.
     */
    private static final String ACTION_LOAD =
            "com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.action.LOAD";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Read as a long in milliseconds; zero or a negative value turns off the age check in
     * loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String KEY_STATUS = "STATUS";
    /**
     * Static, so the playlist outlives each service instance and is shared with any code in the
     * process through getCurrentPlaylist and setCurrentPlaylist; EXPAND and SAVE take it as their
     * input.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel the current task.
     */
    private volatile PlaylistFile storage;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * In-memory mirror of the persisted status; broadcastError and the not-loaded broadcast send
     * its name, so it has to be updated before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // *********************************************************************************************************
    // Constructor
    // *********************************************************************************************************
    public Audio95501_PlaylistManager() {
        // The name is given to the IntentService worker thread that runs onHandleIntent.
        super("Audio95501_PlaylistManager");
    }

    /**
     * Returns the shared playlist, which is null until a load, an expansion or setCurrentPlaylist
     * stores one.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the file loads without failing or being cancelled and is
     * young enough; every other path returns null and leaves the reason in status. The clock is
     * read before load, so time spent reading does not count toward the age.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist result = null;
        storage = new PlaylistFile();
        if (null != storage) {
            try {
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                // If the load ends cancelled without throwing, no status is written here, so the
                // caller's LOADING stays in place; if it failed, ERROR_LOADING is written.
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    // Example: maxAge 86400000 (one day) and a file stamped 90000000 ms before now
                    // give elapsed 90000000, above the limit, so STALE is set and null returned; a
                    // timestamp later than now gives a negative elapsed and is treated as stale
                    // too.
                    long elapsed = now - storage.timestamp;
                    // A maxAge of zero or less skips the age check and accepts any timestamp.
                    if (0 < maxAge) {
                        if ((0 > elapsed) || (elapsed > maxAge)) {
                            // The playlist is too old
                            updateStatus(PlaylistStatus.STALE);
                        } else {
                            result = storage.getPlaylist(this);
                            updateStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        result = storage.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so this handler, listed
                // first, gives a missing file NOT_FOUND instead of ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the status persisted by updateStatus, so it works from any ContextWrapper even after
     * this service is gone; with nothing stored it returns UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        String stat;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if ((null != prefs) && prefs.contains(KEY_STATUS)) {
            // The stored string is an enum name written by updateStatus, which valueOf maps back
            // to its constant.
            stat = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // Convert string to enum
            result = PlaylistStatus.valueOf(stat);
        }
        return result;
    }

    /**
     * Lets other code supply the source for a later EXPAND or SAVE without loading a file.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a new PlaylistFile and reports SAVED with the file name, or
     * ERROR_SAVING with an error broadcast; a null playlist or a null or empty name fails before
     * any write. It sets SAVING itself, so the EXPAND path that calls it directly also shows
     * SAVING while writing.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Just in case
        if ((null == playlist) || (null == filename) || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Let's roll...
        updateStatus(PlaylistStatus.SAVING);
        // Replacing storage makes this writer the task that onStartCommand and onDestroy see;
        // onDestroy leaves it running while status is SAVING.
        storage = new PlaylistFile(playlist);
        if (null == storage) {
            return;
        }
        try {
            storage.write(this, filename);
            updateStatus(PlaylistStatus.SAVED);
            Intent bValues = new Intent();
            bValues.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
            bValues.addCategory(Intent.CATEGORY_DEFAULT);
            // Add extras
            bValues.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(bValues);
        } catch (IOException e) {
            e.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the field and persists the enum name with commit, which writes before returning, so
     * readStatus from another component sees the new value once this call ends.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // Also save to preferences
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(KEY_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the error broadcast with the current status name, so callers set the specific failure
     * status first; the file name and playlist id extras are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent bValues = new Intent();
        bValues.setAction(BROADCAST_ACTION_ERROR);
        bValues.addCategory(Intent.CATEGORY_DEFAULT);
        // Add extras
        bValues.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            bValues.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            bValues.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(bValues);
    }

    /**
     * Static checks on the persisted status, usable from any component to avoid starting
     * overlapping work; each call reads SharedPreferences again.
     */
    static boolean isExpanding(ContextWrapper cpx) {
        return (PlaylistStatus.EXPANDING == readStatus(cpx));
    }

    /**
     * True only for LOADING or EXPANDING; FRESH, STALE, SAVED and the other end states count as
     * idle.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cpx) {
        PlaylistStatus status = readStatus(cpx);
        return ((PlaylistStatus.LOADING == status) || (PlaylistStatus.EXPANDING == status));
    }

    static boolean isSavingOrExpanding(ContextWrapper cpx) {
        PlaylistStatus status = readStatus(cpx);
        return ((PlaylistStatus.SAVING == status) || (PlaylistStatus.EXPANDING == status));
    }

    // *********************************************************************************************************
    // Overrides
    // *********************************************************************************************************
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Marks a pending or running load as cancelled, but not a write while status is SAVING, and
     * cancels a pending or running expansion before the service shuts down.
     */
    @Override
    public void onDestroy() {
        // Cancel loading and/or expanding; saving is never cancelled
        if ((PlaylistStatus.SAVING != status) && (null != storage) && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if ((null != expander) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time, and sets LOADING, EXPANDING or SAVING
     * before the work so the static checks see it in progress.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                // 86400000 ms is 24 × 60 × 60 × 1000, the default used when the intent has no
                // max-age extra.
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age: one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // A missing or empty name fails before any PlaylistFile is created, and a null
                // name also leaves the filename extra out of the error broadcast.
                if ((null == fileName) || "".equals(fileName)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Cancellation takes priority over the load result: the service flag, a
                    // cancelled PlaylistFile, or an expander cancelled by an earlier EXPAND on
                    // this instance each turn the outcome into CANCELLED_LOADING, even when a
                    // playlist came back.
                    if (cancelled || ((null != storage) && storage.isCancelled()) ||
                            ((null != expander) && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (null == playlist) {
                        // EXTRA_STATUS tells receivers why the load gave nothing: STALE,
                        // NOT_FOUND or ERROR_LOADING, also when the file failed without an
                        // exception.
                        Intent bValues = new Intent();
                        bValues.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        bValues.addCategory(Intent.CATEGORY_DEFAULT);
                        // Add extras
                        bValues.putExtra(EXTRA_STATUS, status.name());
                        bValues.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(bValues);
                    } else {
                        // playlist is not null; save it to memory
                        if (null != playlist) {
                            Intent bValues = new Intent();
                            bValues.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            bValues.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a fresh load replaces the shared playlist, and status stays
                            // FRESH; stale, missing or failed loads leave the previous one in
                            // place.
                            currentPlaylist = playlist;
                            // Add extras
                            bValues.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(bValues);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion needs a playlist already in memory from a load, an earlier expansion
                // or setCurrentPlaylist; without one it reports ERROR_EXPANDING with neither
                // filename nor id.
                updateStatus(PlaylistStatus.EXPANDING);
                final Playlist source = currentPlaylist;
                if (null != source) {
                    // Keep the playlist id for error reports
                    String playlistId = source.getId();
                    // Unpack the Intent extras
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // All four resource ids, including the files id above, default to 0 and go
                    // straight to getStringArray, so the caller must supply each one.
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveExpandedPlaylist = false;
                    // A save is only considered when the name is not empty; a null name still
                    // reads the flag, and savePlaylist then reports ERROR_SAVING for it.
                    if (!("").equals(fileName)) {
                        saveExpandedPlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    final Playlist playlist;
                    final Resources resources;
                    // A CANCEL that arrived before this point stops the work before any resource
                    // is read.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    } else if (null != source) {
                        resources = getResources();
                        if (null != resources) {
                            // The expander starts from the source's id and name, copies its
                            // source, play order, repeat mode and owner, then takes its tracks
                            // from the four string arrays.
                            expander = new PlaylistExpander(source.getId(), source
                                    .getName());
                            if (null != expander) {
                                // Get data from the resources embedded in the app
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descr = resources.getStringArray(descrResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlist = expander.setSource(source.getSource())
                                        .setPlayOrder(source.getPlayOrder()).setRepeatMode(source.getRepeatMode()).setOwner(source.getOwner())
                                        .addTracks(files, titles, descr, trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        resources = null;
                        playlist = null;
                    }
                    // An expander cancelled during build is reported as CANCELLED_EXPANDING even
                    // if build returned a playlist.
                    if ((null != expander && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (null == playlist) {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (null != playlist) {
                            // playlist is not null; keep it in memory
                            Intent bValues = new Intent();
                            bValues.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            bValues.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one and its id goes out in
                            // the broadcast, which is sent before any save, so receivers get
                            // PLAYLIST_EXPANDED first and PLAYLIST_SAVED or ERROR after.
                            currentPlaylist = playlist;
                            // Add extras
                            bValues.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(bValues);
                        }
                        // The save runs within the same intent, moving status from EXPANDED
                        // through SAVING to SAVED or ERROR_SAVING.
                        if (saveExpandedPlaylist) {
                            savePlaylist(playlist, fileName);
                        }
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is in memory; with none, savePlaylist reports
                // ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so CANCEL can reach the
     * task onHandleIntent is still running; the flag set here is checked at the cancellation
     * points in LOAD and EXPAND.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((null != intent) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            // See onDestroy()
            if (null != storage) {
                // Try to cancel the task
                storage.state = TaskState.CANCELLED;
            }
            if (null != expander) {
                // Try to cancel the task
                expander.cancel();
            }
            // This will trigger a call to onDestroy()
            stopSelf();
        }
        // The cancel intent is still handed to IntentService, which queues it; onHandleIntent does
        // nothing for that action.
        return super.onStartCommand(intent, flags, startId);
    }
}

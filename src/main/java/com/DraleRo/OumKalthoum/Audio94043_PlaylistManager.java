/*
 * Runs playlist work for other components as a queued background service. A load request reads a
 * stored playlist file and checks its age. An expand request rebuilds the current playlist with
 * tracks drawn from string-array resources. A save request writes the current playlist to a file.
 * Each step records a status in a field and in private shared preferences, so callers can poll it
 * through readStatus and its helpers, and the outcome goes out as a broadcast; the static
 * currentPlaylist links the steps, since load and expand replace it and expand and save read it.
 */
package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Work in onHandleIntent runs one intent at a time on the IntentService worker thread, while
 * onStartCommand and onDestroy run on the main thread; the volatile instance fields are how the
 * two sides see each other's cancel flag and tasks.
 */
public class Audio94043_PlaylistManager extends IntentService {

    // ************************************************************************
    // Constants - Public
    // ************************************************************************

    // PlaylistManager actions and extras

    public static final String ACTION_CANCEL = "com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.action.CANCEL";
    /**
     * The action and broadcast strings carry a prefix particular to this class, while the extra
     * keys below do not, so receivers have to tell managers apart by action rather than by extras.
     */
    public static final String ACTION_LOAD = "com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.action.SAVE";

    // Intent broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = "com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * LOADED, NOT_LOADED, EXPANDED and SAVED report normal outcomes; ERROR covers both failures
     * and cancellations, and its EXTRA_STATUS extra holds the PlaylistStatus name that tells them
     * apart.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.ERROR";

    /**
     * Extras are read with defaults: a missing max age gives one day, missing resource IDs give 0,
     * and a missing save flag gives false.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Status is stored as the PlaylistStatus name under key PREF_STATUS in the private preferences
     * file named by PREF_PLAYLIST_MANAGER, which both readStatus and saveStatus open.
     */
    public static final String PREF_STATUS = "STATUS";
    public static final String PREF_PLAYLIST_MANAGER = "com.DraleRo.OumKalthoum.Audio94043.PlaylistManager";

    // ************************************************************************
    // Static Members
    // ************************************************************************

    private static Playlist currentPlaylist;

    // ************************************************************************
    // Accessor Methods
    // ************************************************************************

    static Playlist getCurrentPlaylist() {
        // currentPlaylist is static, so it outlives a single service run and is shared by every
        // instance and caller in the process; it is null until a load or expand succeeds or
        // setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when the key has never been written; otherwise it maps the stored text back
     * with PlaylistStatus.valueOf, matching saveStatus, which writes newStatus.name().
     */
    static PlaylistStatus readStatus(ContextWrapper caller) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences =
                caller.getSharedPreferences(PREF_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(PREF_STATUS)) {
                status =
                        PlaylistStatus.valueOf(preferences.getString(PREF_STATUS,
                                PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    // ************************************************************************
    // Mutator Methods
    // ************************************************************************

    static void setCurrentPlaylist(Playlist playlist) {
        // Lets another component supply the playlist that a later expand or save request will use.
        currentPlaylist = playlist;
    }

    // ************************************************************************
    // Constructors
    // ************************************************************************

    public Audio94043_PlaylistManager() {
        // The name passed to IntentService labels its worker thread.
        super("Audio94043_PlaylistManager");
    }

    // ************************************************************************
    // Instance Members
    // ************************************************************************

    // Status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // The PlaylistFile instance loading or saving a playlist file
    private volatile PlaylistFile fileStore;

    // The Expander instance used to expand a playlist
    private volatile PlaylistExpander expander;

    // Flag used to signal a request to cancel
    private volatile boolean cancelled;

    // ************************************************************************
    // Private Methods
    // ************************************************************************

    private void broadcastError(String fileName, String playlistID) {
        // The status extra is taken from the status field, so callers save the new status before
        // calling this; a null filename or playlist ID is left out of the intent rather than sent
        // as null.
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the playlist only when the read succeeds and the file is young enough; other cases
     * return null and leave their reason in status as STALE, NOT_FOUND or ERROR_LOADING, except a
     * cancelled read, which leaves status as LOADING for the caller to resolve. The PlaylistFile
     * is kept in the field so a cancel request can reach it during the read.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        fileStore = new PlaylistFile();
        if (fileStore != null) {
            try {
                // Read the playlist file
                long now = System.currentTimeMillis();
                // now is read before load, so time spent reading does not count toward the file's
                // age.
                fileStore.load(this, filename);
                // If the read fails without throwing, ERROR_LOADING is saved here. A cancelled
                // read saves no status here and leaves it to the caller.
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    // See if the file's age is within the maximum age
                    long age = now - fileStore.timestamp;
                    // A maxAgeMillis of zero or less accepts any age. Otherwise the age must lie
                    // within 0..maxAgeMillis: with the default 86,400,000 ms, a file stamped
                    // 7,200,000 ms before now is FRESH, one stamped 90,000,000 ms before is STALE,
                    // and one stamped after now gives a negative age and is STALE too.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        // Convert the cached file data into a Playlist instance
                        result = fileStore.getPlaylist(this);
                        saveStatus(PlaylistStatus.FRESH);
                    } else {
                        saveStatus(PlaylistStatus.STALE);
                    }
                } else if (!fileStore.isCancelled()) {
                    saveStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException notFoundEx) {
                // FileNotFoundException is a subclass of IOException, so this catch has to stay
                // before the IOException one for a missing file to report NOT_FOUND rather than
                // ERROR_LOADING.
                saveStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                saveStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;

    }

    /**
     * Needs a non-null playlist and a non-empty filename; if either is missing or write throws,
     * control reaches the tail below, which stores ERROR_SAVING and broadcasts an error naming the
     * filename when it is not null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set before the write, so onDestroy leaves this file store alone and
            // isSavingOrExpanding reports true during the write.
            saveStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFile(playlist);
            if (fileStore != null) {
                // Save the playlist to a file
                try {
                    fileStore.write(this, filename);
                    saveStatus(PlaylistStatus.SAVED);

                    // Send the file saved broadcast
                    Intent broadcastIntent = new Intent();

                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                    // Returning here keeps the success path from reaching the ERROR_SAVING tail.
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        saveStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field first so broadcastError sees the new value, then persists the name with
     * commit(), which writes synchronously, so the stored value is in place before any broadcast
     * that follows.
     */
    private void saveStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences preferences =
                getSharedPreferences(PREF_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor prefsEditor = preferences.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PREF_STATUS, newStatus.name());
                prefsEditor.commit();
            }
        }
    }

    // ************************************************************************
    // Public Methods
    // ************************************************************************

    static boolean isExpanding(ContextWrapper caller) {
        // Like the two helpers below, this reads the persisted status rather than the field, so it
        // works from any component with a ContextWrapper and needs no reference to the service.
        boolean result = false;

        result = (readStatus(caller) == PlaylistStatus.EXPANDING);

        return result;
    }

    /**
     * End states such as FRESH, STALE or ERROR_LOADING give false; only the two in-progress
     * statuses match.
     */
    static boolean isLoadingOrExpanding(ContextWrapper caller) {
        boolean result = false;
        PlaylistStatus status = readStatus(caller);

        result = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);

        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper caller) {
        boolean result = false;
        PlaylistStatus status = readStatus(caller);

        result = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While a save is under way its file store is not touched; otherwise a pending or running
        // file store is marked CANCELLED directly through its state field.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null &&
                    (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = TaskState.CANCELLED;
            }
        }
        // A pending or running expansion is cancelled whatever the status, including SAVING.
        if (expander != null &&
                (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    // ************************************************************************
    // Service Methods
    // ************************************************************************

    @Override
    protected void onHandleIntent(Intent intent) {
        // Dispatches on the action; ACTION_CANCEL and unknown actions do nothing here.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, so pollers see the request as in progress even before
                // the filename is checked.
                saveStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // The default is 86400 * 1000 = 86,400,000 ms, one day; the long cast keeps the
                // product in long arithmetic.
                final long maxAgeMillis =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long) 86400 * 1000);

                // Make sure we have a filename
                if (filename == null || "".equals(filename)) {
                    // A missing or empty filename fails at once with ERROR_LOADING and an error
                    // broadcast, without creating a file store.
                    saveStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist;

                    // Load the playlist file into a Playlist instance
                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // Send the appropriate broadcast message:
                    //   a cancellation broadcast if the load was cancelled
                    //   a PLAYLIST_NOT_LOADED broadcast if the playlist was not loaded
                    //   a PLAYLIST_LOADED broadcast if the playlist was loaded successfully
                    if (cancelled ||
                            (fileStore != null && fileStore.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        // Any of three signals counts: the cancel flag, a cancelled file store, or
                        // a cancelled expander still held from an earlier expand on this instance.
                        // Cancellation wins over a loaded playlist, so the load is reported as
                        // CANCELLED_LOADING and currentPlaylist stays unchanged.
                        saveStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        // It is ERROR_LOADING also when the read failed without throwing.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    } else {
                        // NOTE: We already saved the FRESH status
                        // to shared preferences in loadPlaylist()
                        if (playlist != null) {
                            // Send a playlist loaded broadcast message
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a FRESH load replaces the shared playlist; stale, missing,
                            // failed or cancelled loads keep the previous one.
                            currentPlaylist = playlist;

                            // Send a broadcast
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored before the current playlist is even checked, so pollers see
                // the request as in progress from the start.
                saveStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = currentPlaylist;
                Playlist expanded = null;

                if (playlist != null) {
                    final String playlistID = playlist.getId();
                    final int resID_Files =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int resID_Titles =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int resID_Descriptions =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int resID_TrackTypes =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off whatever the flag says; a null filename
                    // does not, so a set flag with no filename reaches savePlaylist, which answers
                    // with ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            (("".equals(fileName)) ? false :
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that arrived before this point stops the request before any
                    // resources are read, and the early return skips the result checks below.
                    if (cancelled) {
                        saveStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Kept in a field rather than a local so onStartCommand and onDestroy
                            // can cancel it from the main thread while build() runs.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                final String[] files =
                                        resources.getStringArray(resID_Files);
                                final String[] titles =
                                        resources.getStringArray(resID_Titles);
                                final String[] descriptions =
                                        resources.getStringArray(resID_Descriptions);
                                final String[] tracktypes =
                                        resources.getStringArray(resID_TrackTypes);
                                // The playlist's source, play order, repeat mode and owner are kept,
                                // and the tracks come from the four resource arrays.
                                expanded =
                                        expander
                                                .setSource(playlist.getSource())
                                                .setPlayOrder(playlist.getPlayOrder())
                                                .setRepeatMode(playlist.getRepeatMode())
                                                .setOwner(playlist.getOwner())
                                                .addTracks(files, titles, descriptions, tracktypes)
                                                .build();
                            }
                        }
                    }
                    // Cancellation takes precedence over a result. The run is reported as
                    // CANCELLED_EXPANDING even if build() returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        saveStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (expanded == null) {
                        saveStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    } else {
                        // EXPANDED is saved and broadcast before any save; a save then moves the
                        // status on to SAVING and then SAVED or ERROR_SAVING, so a poller may see
                        // EXPANDED only briefly.
                        saveStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            // Send a playlist expanded broadcast message
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one, so a later save
                            // request writes the expanded tracks.
                            currentPlaylist = expanded;

                            // Send a broadcast
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expanded.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, fileName);
                        }
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither filename nor playlist ID.
                    saveStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // The playlist saved is whatever the last load, expand or setCurrentPlaylist left;
                // if that is null, savePlaylist reports ERROR_SAVING.
                saveStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent is delivered, before it is queued, so a cancel
        // takes effect while an earlier request is still working in onHandleIntent.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Flag the cancellation
                cancelled = true;
                // Marks the current file store cancelled; during a load, loadPlaylist then skips
                // its status update and onHandleIntent reports CANCELLED_LOADING. Unlike
                // onDestroy, this does not spare a running save.
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stop the service
                stopSelf();
            }
        }
        // The cancel intent is still handed to the superclass like any other intent.
        return super.onStartCommand(intent, flags, startId);
    }
}

/*
 * Runs playlist jobs for the 94055 audio set on a single worker thread. LOAD reads a file that has
 * not outlived a maximum age, EXPAND builds a longer playlist from the current one plus
 * string-array resources, and SAVE writes the current playlist to a file. The current playlist
 * lives in a static field shared with static callers, so EXPAND and SAVE depend on an earlier
 * LOAD, setCurrentPlaylist or EXPAND. Every status change is committed to this service's own
 * preferences file for the static query helpers and is sent as broadcasts. CANCEL works from the
 * main thread through volatile flags that the worker polls.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio94055_PlaylistManager extends IntentService {
    /**
     * Volatile because the main thread cancels it in onStartCommand and onDestroy while the worker
     * thread builds with it. Each EXPAND request replaces it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Each load and save replaces it. CANCEL and onDestroy set its state to CANCELLED directly,
     * and loadPlaylist and the LOAD branch read that back through isCancelled.
     */
    private volatile PlaylistFile store;
    /**
     * Only a CANCEL intent sets it. After that, this instance reports LOAD results as
     * CANCELLED_LOADING and ends EXPAND before expanding.
     */
    private volatile boolean cancelled;

    /**
     * Last status set on this instance. It supplies the STATUS extra of outgoing broadcasts, while
     * readStatus reads the committed copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it survives the service instance and is shared with getCurrentPlaylist and
     * setCurrentPlaylist. A successful LOAD or EXPAND sets it, and EXPAND and SAVE consume it.
     */
    private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * A constructor is required, and must call the super <code>IntentService(String)</code>
	 * constructor with a name for the worker thread.
	 */
    public Audio94055_PlaylistManager() {
        super("Audio94055_PlaylistManager");
    }

    /**
     * Yields a playlist only for a read that did not fail or get cancelled and that passes the age
     * check. Otherwise it returns null, with STALE, NOT_FOUND or ERROR_LOADING left in status. A
     * max_age of zero or less accepts a file of any age.
     */
    private Playlist loadPlaylist(String filename, long max_age) {
		Playlist playlist = null;
		store = new PlaylistFile();
		if (store != null) {
			try {
				// Captured before reading so that load time does not add to the measured age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// While the read is cancelled, null is returned and status is left as the caller
				// set it, LOADING for a LOAD; a failed read sets ERROR_LOADING.
				if (!store.isCancelled() && !store.hasFailed()) {
					final long age = now - store.timestamp;
					// Example: max_age 3600000 and a file stamped 1800000 ms ago gives age
					// 1800000, which passes, so the playlist is read and FRESH is set. A timestamp
					// later than now gives a negative age and is treated as STALE.
					if (max_age > 0 && (age < 0 || age > max_age)) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				} else if (store.hasFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
    }

    /**
     * Static, so any component with a context can ask for progress. UNKNOWN means no status was
     * ever committed. A stored value that is not an enum name makes valueOf throw.
     */
    static PlaylistStatus readStatus(ContextWrapper context_wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must match the preferences name in updateStatus, or readers and writer would use
        // different files.
        SharedPreferences status_preferences = context_wrapper.getSharedPreferences(
                "com.DraleRo.OumKalthoum.Audio94055.PlaylistManager",
                Context.MODE_PRIVATE);
        if (status_preferences != null && status_preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(status_preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the playlist that the next EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio94055_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, ends with ERROR_SAVING before any write.
        // FILENAME goes into the error broadcast only when the name is non-null.
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Repeated here because EXPAND with a save request calls this method without going through
        // the SAVE branch. onDestroy relies on SAVING to leave a write running.
        updateStatus(PlaylistStatus.SAVING);
        store = new PlaylistFile(playlist);
        if (store != null) {
            boolean save = false;
            try {
                store.write(this, filename);
                // Set only after write completes without an IOException, so that choosing between
                // SAVED and ERROR_SAVING depends on it alone.
                save = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (save) {
                updateStatus(PlaylistStatus.SAVED);
                final Intent intent = new Intent();
                intent.setAction("com.DraleRo.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                        filename);
                sendBroadcast(intent);
            } else {
                updateStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Writes the field first, then commits to preferences. commit is synchronous, so the persisted
     * status is current when this returns and a following broadcast uses the same value.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences status_preferences = getSharedPreferences(
                "com.DraleRo.OumKalthoum.Audio94055.PlaylistManager",
                Context.MODE_PRIVATE);
        if (status_preferences != null) {
            SharedPreferences.Editor status_editor = status_preferences.edit();
            if (status_editor != null) {
                status_editor.putString("STATUS", status.name());
                status_editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the field, so the status must be updated before this is
     * called. Null arguments leave their extras out.
     */
    private void broadcastError(String filename, String playlist_id) {
        final Intent intent = new Intent();
        intent.setAction("com.DraleRo.OumKalthoum.Audio94055.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlist_id != null) {
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",
                    playlist_id);
        }
        sendBroadcast(intent);
    }

    /**
     * Reads the persisted status, so it reflects the last committed step even after the service
     * has stopped.
     */
    static boolean isExpanding(ContextWrapper context_wrapper) {
        return (readStatus(context_wrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context_wrapper) {
        PlaylistStatus status = readStatus(context_wrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

	static boolean isSavingOrExpanding(ContextWrapper context_wrapper) {
		PlaylistStatus status = readStatus(context_wrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Outside a save, a pending or running file task is marked cancelled. The expander is
        // cancelled in any status.
        if (status != PlaylistStatus.SAVING &&
                store != null && (store.isRunning() || store.isPending())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on one worker thread, one intent at a time, so requests run in the order they arrive.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.DraleRo.OumKalthoum.Audio94055.PlaylistManager.action.LOAD".equals(action)) {
                // Set first so that isLoadingOrExpanding reports true for the whole request.
                updateStatus(PlaylistStatus.LOADING);
                String filename;
                long max_age;
                filename = intent.getStringExtra(
                        "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                // Defaults to one day
                max_age = intent.getLongExtra(
                        "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A missing or empty filename gives ERROR_LOADING without touching storage. The
                // error broadcast includes FILENAME only for the empty string.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, max_age);
                    // A cancelled store, the cancel flag or a cancelled expander all count as
                    // cancelled. The flag is not cleared on this instance.
                    if (cancelled || (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent loaded_intent = new Intent();
                            loaded_intent.setAction("com.DraleRo.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers find the loaded playlist
                            // through getCurrentPlaylist, and left as it was when a load fails.
                            currentPlaylist = playlist;
                            loaded_intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(loaded_intent);
                        }
                    } else {
                        // STATUS gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                        final Intent loaded_intent = new Intent();
                        loaded_intent.setAction("com.DraleRo.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
                        loaded_intent.putExtra(
                                "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS",
                                status.name());
                        loaded_intent.putExtra(
                                "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                                filename);
                        sendBroadcast(loaded_intent);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio94055.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Taken once into a local so that a concurrent setCurrentPlaylist cannot swap the
                // playlist partway through.
                final Playlist original_playlist = currentPlaylist;
                if (original_playlist != null) {
                    final String original_playlist_id = original_playlist.getId();
                    int files_res_id;
                    int titles_res_id;
                    int descriptions_res_id;
                    int track_types_res_id;
                    String filename;
                    boolean save_after_expanding = false;
                    // Each missing resource-id extra defaults to 0.
                    files_res_id = intent.getIntExtra(
                            "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    titles_res_id = intent.getIntExtra(
                            "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptions_res_id = intent.getIntExtra(
                            "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    track_types_res_id = intent.getIntExtra(
                            "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra(
                            "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // Only the empty string skips the save flag. A null filename can still ask to
                    // save, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        save_after_expanding = intent.getBooleanExtra(
                                "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    final Playlist playlist;
                    // An earlier CANCEL ends EXPAND here, before resources are read or an expander
                    // is made.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original_playlist.getId());
                        return;
                    } else if (original_playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // A fresh expander is seeded with the original's id and name. Keeping
                            // it in the field lets CANCEL and onDestroy stop it.
                            expander = new PlaylistExpander(
                                    original_playlist.getId(), original_playlist.getName());
                            if (expander != null) {
                                final String[] files = resources.getStringArray(
                                        files_res_id);
                                final String[] titles = resources.getStringArray(
                                        titles_res_id);
                                final String[] descriptions = resources.getStringArray(
                                        descriptions_res_id);
                                final String[] track_types = resources.getStringArray(
                                        track_types_res_id);
                                // The original's play order, source, repeat mode and owner are
                                // carried over, then the four resource arrays are added as tracks,
                                // in the order files, titles, descriptions, track types.
                                playlist = expander.
                                        setPlayOrder(original_playlist.getPlayOrder()).
                                        setSource(original_playlist.getSource()).
                                        setRepeatMode(original_playlist.getRepeatMode()).
                                        setOwner(original_playlist.getOwner()).
                                        addTracks(files, titles, descriptions, track_types).
                                        build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                    // Checked first, so an expander cancelled during build reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original_playlist_id);
                    } else if (playlist != null) {
                        // EXPANDED is committed before the broadcast, and a requested save
                        // afterwards moves status to SAVING, then SAVED or ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            final Intent expanded_intent = new Intent();
                            expanded_intent.setAction("com.DraleRo.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expanded_intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes current, and its id is sent so that
                            // receivers can identify it.
                            currentPlaylist = playlist;
                            expanded_intent.putExtra(
                                    "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            sendBroadcast(expanded_intent);
                        }
                        if (save_after_expanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, original_playlist_id);
                    }
                } else {
                    // No current playlist: ERROR_EXPANDING with neither filename nor id in the
                    // broadcast.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio94055.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the current playlist, and savePlaylist turns a null playlist or a null or
                // empty name into ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(
                        "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME"));
            } else if ("com.DraleRo.OumKalthoum.Audio94055.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.DraleRo.OumKalthoum.Audio94055.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The intent still goes to super below, and onHandleIntent takes no action for
                // CANCEL.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

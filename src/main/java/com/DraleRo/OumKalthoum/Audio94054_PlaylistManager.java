/*
 * Runs playlist jobs for the 94054 audio set on a worker thread: LOAD reads a playlist file,
 * EXPAND adds tracks from string-array resources to the current playlist, and SAVE writes that
 * playlist out. The current playlist is held in a static field that outlives each service
 * instance, so a LOAD, setCurrentPlaylist or a past EXPAND must run before EXPAND or SAVE has
 * anything to work on. Each step commits a status to SharedPreferences, where static helpers can
 * read it without binding. Results go out as broadcasts. A CANCEL sets flags from the main thread,
 * and the worker checks them.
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
public class Audio94054_PlaylistManager extends IntentService {
    /**
     * Volatile so that onStartCommand and onDestroy on the main thread can see and cancel the
     * expansion that the worker thread is running. Each EXPAND request replaces it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Replaced by each load and save. The main thread cancels it by writing its state field
     * directly, and the load path then sees that through isCancelled.
     */
    private volatile PlaylistFile store;
    /**
     * Set only by a CANCEL intent in onStartCommand. Once it is true, LOAD reports
     * CANCELLED_LOADING and EXPAND returns before it reads any resources.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status. Broadcasts take their STATUS extra from this field, while
     * other components read the committed copy through readStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it stays set after the service is destroyed and is shared with getCurrentPlaylist
     * and setCurrentPlaylist callers. A successful LOAD or EXPAND writes it, and EXPAND and SAVE
     * read it.
     */
    private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * A constructor is required, and must call the super <code>IntentService(String)</code>
	 * constructor with a name for the worker thread.
	 */
    public Audio94054_PlaylistManager() {
        super("Audio94054_PlaylistManager");
    }

    /**
     * Returns a playlist only when the read neither failed nor was cancelled and the file is fresh
     * enough. Every other outcome returns null and leaves the reason in status. A max_age of zero
     * or less turns the age check off, so any readable file is accepted.
     */
    private Playlist loadPlaylist(String filename, long max_age) {
		Playlist playlist = null;
		store = new PlaylistFile();
		if (store != null) {
			try {
				// Taken before the read so that the time spent loading does not count toward the
				// file's age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// If the read was cancelled, null is returned and status stays as the caller set
				// it (LOADING for the LOAD action); if it failed, status becomes ERROR_LOADING.
				if (!store.isCancelled() && !store.hasFailed()) {
					final long age = now - store.timestamp;
					// A timestamp in the future (negative age) also counts as stale. Example: with
					// max_age 86400000 and a file written 90000000 ms before now, age exceeds
					// max_age, so STALE is set and null is returned.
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
     * Static, so an activity can query progress with only a context. Returns UNKNOWN when no
     * status has ever been committed. Enum valueOf throws if the stored text is not a
     * PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context_wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences name must match the one in updateStatus, or readers would never see the
        // service's status.
        SharedPreferences status_preferences = context_wrapper.getSharedPreferences(
                "com.DraleRo.OumKalthoum.Audio94054.PlaylistManager",
                Context.MODE_PRIVATE);
        if (status_preferences != null && status_preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(status_preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Lets a caller seed the playlist that a later EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio94054_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, fails at once. The error broadcast carries
        // FILENAME only when the name is non-null, so an empty name is still included.
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set here as well as in the SAVE branch because the EXPAND path calls this method
        // directly. onDestroy checks for SAVING so it does not cancel a write in progress.
        updateStatus(PlaylistStatus.SAVING);
        store = new PlaylistFile(playlist);
        if (store != null) {
            boolean save = false;
            try {
                store.write(this, filename);
                // Reached only if write returns without throwing, so any IOException leads to the
                // ERROR_SAVING branch.
                save = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (save) {
                updateStatus(PlaylistStatus.SAVED);
                final Intent intent = new Intent();
                intent.setAction("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * The field is set before the preferences so that a broadcastError right after sends this
     * value. commit writes synchronously, so a readStatus on another thread afterwards sees the
     * new status.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences status_preferences = getSharedPreferences(
                "com.DraleRo.OumKalthoum.Audio94054.PlaylistManager",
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
     * STATUS comes from the status field, so callers must call updateStatus before this method. A
     * null filename or playlist_id leaves that extra out.
     */
    private void broadcastError(String filename, String playlist_id) {
        final Intent intent = new Intent();
        intent.setAction("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.ERROR");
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
     * Reads the committed status rather than the instance field, so the answer holds across
     * service instances and stays set after the service stops.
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
        // A pending or running file task is cancelled only when no save is in progress, which lets
        // a write finish. The expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING &&
                store != null && (store.isRunning() || store.isPending())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its single worker thread, one intent at a time, so LOAD,
        // EXPAND and SAVE requests never overlap with each other.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.action.LOAD".equals(action)) {
                // Set before the extras are read so that isLoadingOrExpanding is true for the
                // whole request.
                updateStatus(PlaylistStatus.LOADING);
                String filename;
                long max_age;
                filename = intent.getStringExtra(
                        "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                // Defaults to one day
                max_age = intent.getLongExtra(
                        "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A null or empty filename skips loading: status becomes ERROR_LOADING, and the
                // error broadcast has no FILENAME when the name was null.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, max_age);
                    // A store cancelled during loadPlaylist counts as cancelled, as do the
                    // cancel flag and a cancelled expander. The cancel flag is never reset on this
                    // instance.
                    if (cancelled || (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent loaded_intent = new Intent();
                            loaded_intent.setAction("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced only on a successful load, and before the broadcast, so a
                            // receiver that calls getCurrentPlaylist gets the new playlist.
                            currentPlaylist = playlist;
                            loaded_intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(loaded_intent);
                        }
                    } else {
                        // STATUS carries the reason from loadPlaylist: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        final Intent loaded_intent = new Intent();
                        loaded_intent.setAction("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
            } else if ("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Copied to a local so that a setCurrentPlaylist call during expansion cannot
                // change which playlist is expanded or which id is reported.
                final Playlist original_playlist = currentPlaylist;
                if (original_playlist != null) {
                    final String original_playlist_id = original_playlist.getId();
                    int files_res_id;
                    int titles_res_id;
                    int descriptions_res_id;
                    int track_types_res_id;
                    String filename;
                    boolean save_after_expanding = false;
                    // A missing resource-id extra yields 0.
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
                    // The save flag is read for any filename but the empty string, including null.
                    // A null name then reaches savePlaylist, which reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        save_after_expanding = intent.getBooleanExtra(
                                "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    final Playlist playlist;
                    // Checked before any resources are read, so a CANCEL that arrived earlier
                    // stops EXPAND with only the error broadcast.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original_playlist.getId());
                        return;
                    } else if (original_playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // A new expander per request, given the original playlist's id and
                            // name. Storing it in the field is what lets CANCEL and onDestroy
                            // reach it.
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
                                // Play order, source, repeat mode and owner are copied from the
                                // original before the resource tracks are added, and build
                                // produces the result.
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
                    // Checked before the result, so a playlist built after a cancel is discarded
                    // and reported as CANCELLED_EXPANDING.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original_playlist_id);
                    } else if (playlist != null) {
                        // EXPANDED is set before the broadcast. An optional save then moves status
                        // on to SAVING and then SAVED or ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            final Intent expanded_intent = new Intent();
                            expanded_intent.setAction("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expanded_intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one, and the broadcast
                            // carries its id for receivers to match.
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
                    // With no current playlist there is no id to report, so the error broadcast
                    // carries neither extra.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever playlist is current. savePlaylist handles a null playlist or name
                // with ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(
                        "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME"));
            } else if ("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent is still handed to super below, and onHandleIntent does
                // nothing for it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

/*
 * Handles playlist load, expand and save requests sequentially on the IntentService worker thread,
 * broadcasting the result of each. Each status goes through setStatus into both the status field
 * and SharedPreferences, so other code can poll progress with the static readStatus helpers. The
 * static currentPlaylist ties the actions together: successful LOAD and EXPAND store their result
 * there, and EXPAND and SAVE read it. CANCEL is acted on in onStartCommand on the main thread by
 * setting flags the worker checks.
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
 * An {@link IntentService} subclass for handling asynchronous tasks in
 * a service on a separate handler thread.
 */
public class Audio95419_PlaylistManager extends IntentService {

    /**
     * The file task of the most recent load or save, reassigned by each loadPlaylist or
     * savePlaylist call; volatile since the main thread reads it in onStartCommand and onDestroy
     * while the worker writes it.
     */
    private volatile PlaylistFile playlistStore;
    /**
     * Created for each EXPAND intent and left in place afterwards; the cancel paths reach it only
     * through this field.
     */
    private volatile PlaylistExpander expander;
    /**
     * Mirrors the last setStatus value, beginning as UNKNOWN; onDestroy and the broadcasts use
     * this copy rather than the preference.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Becomes true only through a CANCEL intent and is never reset here, so later LOAD intents in
     * this instance end as CANCELLED_LOADING and later EXPAND intents with a current playlist end
     * as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it survives this service instance; holds the last loaded or expanded playlist,
     * which EXPAND expands and SAVE writes.
     */
    private static Playlist currentPlaylist;

    /*
     * Store the current status in SharedPreferences
     */
    private void setStatus(final PlaylistStatus status) {
        // Remember status for onDestroy
        this.status = status;
        // commit is synchronous, so the STATUS value is readable through readStatus as soon as
        // setStatus returns.
        SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcast an error message with the current status and optional extras
     */
    private void broadcastError(final String filename, final String playlistId) {
        // Send a broadcast with the error status and optional extras
        Intent broadcast = new Intent();
        // The STATUS extra copies the status field, so callers set the status before calling;
        // every call here does.
        broadcast.setAction("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        // Each optional extra is attached only when non-null; e.g. an expand error passes a null
        // filename and the playlist id, so only PLAYLIST_ID is added.
        if (filename != null) {
            broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * Get the status stored in SharedPreferences
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        // UNKNOWN is kept when no STATUS key exists yet; otherwise the saved enum name is
        // converted back with valueOf.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Uses the persisted status, so it works from any context with or without the service running;
     * true from a LOAD or EXPAND's first setStatus until its outcome is written.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * During an expand followed by a save the stored status goes EXPANDING, EXPANDED, SAVING, then
     * SAVED or ERROR_SAVING, so this is true through both phases except the step between them.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    /**
     * Used after a successful load or expand, ahead of the broadcast that announces it.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The string given to super becomes the worker thread's name.
     */
    public Audio95419_PlaylistManager() {
        super("Audio95419_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A running save is not interrupted so its write can complete; any other pending or running
     * store gets its state set to CANCELLED directly, and an unfinished expander is cancelled
     * whatever the status.
     */
    @Override
    public void onDestroy() {
        // Cancel unfinished work, unless a save is in progress
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null)
                && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Result of the action being handled; stays null when nothing was produced.
        Playlist playlist = null;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                // Get the filename and recency requirement for the playlist to load from extras
                String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                // Defaults to 86,400,000 ms, that is 24 hours, if the intent has no maximum age.
                long maxAge = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // A null or empty filename never reaches loadPlaylist and ends as ERROR_LOADING.
                if ((filename != null) && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);

                    // Evaluated after the load returns: any of these cancel signals replaces the
                    // status loadPlaylist set, and a playlist that loaded anyway is not made
                    // current.
                    if (cancelled || ((playlistStore != null) && playlistStore.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        // Make sure status reflects cancellation if others were cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Send broadcast with the playlist's filename
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Made current before the broadcast, so receivers calling
                            // getCurrentPlaylist get this playlist.
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING, also when the
                        // file store reported failure without throwing.
                        broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expand the current playlist, then optionally save the expanded playlist
                final Playlist source = currentPlaylist;
                if (source != null) {
                    // Saved for error broadcasts later in this branch.
                    final String origId = source.getId();
                    // Get the resource ids of the track arrays
                    int filesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    // Absent resource ids become 0 and go to getStringArray as they are.
                    int titlesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // With FILENAME absent the empty-string test still passes, so the boolean
                    // extra decides; savePlaylist then receives null and reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename)) &&
                        intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A cancel received earlier ends the expand before a builder exists; the
                    // return skips the outcome checks.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    } else if (source != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Put in the field before the build runs, so onStartCommand can cancel
                            // it mid-build.
                            expander = new PlaylistExpander(source.getId(), source.getName());
                            if (expander != null) {
                                // Get the arrays from the resources and use them to expand the playlist
                                String[] playlistFileNames = res.getStringArray(filesResId);
                                String[] playlistTitles = res.getStringArray(titlesResId);
                                String[] playlistTrackDescs = res.getStringArray(descsResId);
                                String[] playlistTrackTypes = res.getStringArray(trackTypesResId);

                                // Takes source, play order, repeat mode and owner from the current
                                // playlist and appends tracks from the four resource arrays; a
                                // null result from build counts as failure.
                                playlist = expander.setSource(source.getSource()).setPlayOrder(source.getPlayOrder()).
                                        setRepeatMode(source.getRepeatMode()).setOwner(source.getOwner()).
                                        addTracks(playlistFileNames, playlistTitles, playlistTrackDescs,
                                                playlistTrackTypes).build();
                            }
                        }
                    }
                    // Tested before the result, so a cancelled build reports CANCELLED_EXPANDING
                    // even when it returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        // Make sure status reflects cancellation if cancelled locally
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Send broadcast with playlist id
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        // The save follows the EXPANDED broadcast, so receivers get that first,
                        // then PLAYLIST_SAVED or an ERROR broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Build gave null and was not cancelled.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, origId);
                    }
                } else {
                    // There is no current playlist to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING once more and rejects a null playlist or a null or
                // empty filename on its own.
                setStatus(PlaylistStatus.SAVING);
                // Save the current playlist
                savePlaylist(currentPlaylist, intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME"));
            } else if ("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Handles cancel requests right away, before the intent is queued.
     *
     * @see #onHandleIntent(Intent)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread before queuing, so a CANCEL acts while the worker is still on
        // an earlier intent.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.action.CANCEL".equals(action)) {
                // The worker reads this after loadPlaylist returns and before building an
                // expansion.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Destroy this manager
                stopSelf();
            }
        }
        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    // Try to load the playlist with filename from the app's private storage unless it's
    // older than maxAge, in which case it returns null.
    private Playlist loadPlaylist(final String filename, long maxAge) {
        Playlist playlist = null;
        // A new store for each load, published in the field so a cancel can mark it during load.
        playlistStore = new PlaylistFile();
        if (playlistStore != null) {
            try {
                // Captured before load so reading time is not counted in the age.
                long loadStart = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // Save status and return result
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    // Reached only for a load that was neither cancelled nor failed; otherwise
                    // null is returned, with ERROR_LOADING for a failed load and the status left
                    // as it was for a cancelled one.
                    long age = loadStart - playlistStore.timestamp;
                    // A maxAge of 0 or less disables the check. E.g. maxAge 86,400,000 with a
                    // timestamp 100,000,000 ms before loadStart gives age 100,000,000, too old, so
                    // STALE and null; a timestamp after loadStart gives a negative age, also
                    // STALE.
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Load took place and playlist wasn't too old
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is an IOException subclass, so it must be caught first to
                // report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    // Try to save the playlist to the app's private storage.
    private void savePlaylist(final Playlist playlist, final String filename) {
        // Without a playlist or a non-empty filename, control falls through to ERROR_SAVING.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onDestroy can see it; with status SAVING it is left to finish.
            playlistStore = new PlaylistFile(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Broadcast intent to indicate that the playlist was saved successfully
                Intent broadcast = new Intent();
                broadcast.setAction("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);
                // Returns so only invalid input or an IOException from write reaches the error
                // tail.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
}

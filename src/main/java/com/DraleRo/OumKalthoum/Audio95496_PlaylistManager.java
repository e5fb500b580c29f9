/*
 * Carries out playlist requests on a single IntentService worker thread, one intent at a time, and
 * announces each result with a broadcast. A LOAD reads a playlist file through PlaylistFile and
 * keeps it in the static currentPlaylist only if its age is within the allowed maximum. An EXPAND
 * turns that playlist into a fuller one with PlaylistExpander, using four string-array resources,
 * and may save it afterwards. A SAVE writes currentPlaylist to a named file. Status is kept both
 * in a volatile field and in private SharedPreferences so the static query methods can report
 * progress, and a CANCEL intent is acted on in onStartCommand.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio95496_PlaylistManager extends IntentService {

    /**
     * Shared across all instances through static storage; LOAD and EXPAND replace it on success,
     * EXPAND and SAVE read it, and other code can use the static getter and setter.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because setStatus writes it on the worker thread while onDestroy reads it on the
     * main thread; error and not-loaded broadcasts send its name.
     */
    private volatile PlaylistStatus status;
    /**
     * Holds the PlaylistFile of the latest load or save so the main thread can mark it CANCELLED
     * during a CANCEL or onDestroy.
     */
    private volatile PlaylistFile storage;
    /**
     * Holds the PlaylistExpander of the latest EXPAND, which a CANCEL or onDestroy can stop while
     * it is still pending or running.
     */
    private volatile PlaylistExpander expander;
    /**
     * Becomes true only through a CANCEL in onStartCommand and is not cleared anywhere in this
     * class, so any later LOAD or EXPAND on the same instance reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * The name passed to super names the worker thread; the initial UNKNOWN is held in the field
     * only and is not persisted.
     */
    public Audio95496_PlaylistManager() {
        super("Audio95496_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the read succeeded, was not cancelled and is fresh enough.
     * Otherwise null, leaving status STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the read
     * was cancelled.
     */
    private Playlist loadPlaylist(String filename, long freshnessCutoff) {
        Playlist playlist = null;
        storage = new PlaylistFile();
        if (storage != null) {
            try {
                // Taken before load, so the age compares the stored timestamp with the start of
                // the read.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    // Milliseconds between the start of the read and the timestamp found in the
                    // file.
                    long dataStaleness = (now - storage.timestamp);
                    // A cutoff of zero or below disables the check; a future timestamp (negative
                    // age) is treated as stale. Example: data 90000000 ms old against the default
                    // 86400000 exceeds it and becomes STALE, while data 3600000 ms old passes and
                    // is returned.
                    if ((freshnessCutoff > 0) && ((dataStaleness < 0) || (dataStaleness > freshnessCutoff))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The one path that returns a playlist; all others return null with the
                        // cause left in status.
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns the last status committed by setStatus, or UNKNOWN when none has been stored, so
     * callers outside the service can check progress.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.DraleRo.OumKalthoum.Audio95496.PlaylistManager", MODE_PRIVATE);
        // valueOf throws IllegalArgumentException if the stored text does not match a
        // PlaylistStatus constant name.
        if ((prefs != null) && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Lets other code supply the playlist that EXPAND and SAVE will use, in place of a LOAD.
     */
    static void setCurrentPlaylist(Playlist incoming) {
        currentPlaylist = incoming;
    }

    /**
     * Null playlist, null filename or empty filename go straight to ERROR_SAVING and an error
     * broadcast, as does an IOException from write.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        // The null test on filename runs before the empty-string comparison because of
        // short-circuit evaluation.
        if ((playlistToSave != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFile(playlistToSave);
            if (storage == null) {
                return;
            }
            try {
                storage.write(this, filename);
                // SAVED is stored only when write completes without an IOException.
                setStatus(PlaylistStatus.SAVED);
                // Set up an Intent to broadcast the filename
                Intent successIntent = new Intent();
                successIntent.setAction("com.DraleRo.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_SAVED");
                successIntent.addCategory(Intent.CATEGORY_DEFAULT);

                // Put the filename into the Intent
                successIntent.putExtra(
                        "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                        filename);

                // Broadcast filename
                sendBroadcast(successIntent);
                // Returning skips the error tail shared by invalid arguments and write failures.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field and commits synchronously to private preferences, so readStatus sees the
     * change as soon as this returns. It has to run before broadcastError, which reads the field.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        SharedPreferences prefs = this.getSharedPreferences(
                "com.DraleRo.OumKalthoum.Audio95496.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", s.name());
                editor.commit();
            }
        }
    }

    /**
     * A null filename or id is left out of the intent, so receivers cannot rely on either extra
     * being present.
     */
    private void broadcastError(String filename, String id) {
        // Set up an Intent to broadcast the error
        Intent failureIntent = new Intent();
        failureIntent.setAction("com.DraleRo.OumKalthoum.Audio95496.PlaylistManager.broadcast.ERROR");
        failureIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Put the status into the Intent
        failureIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());

        if (filename != null)
            failureIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        if (id != null)
            failureIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", id);

        // Broadcast status
        sendBroadcast(failureIntent);
    }

    /**
     * This and the next two checks read the persisted status, not the field, so they work without
     * a reference to the running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // During a save, the in-progress write is left alone; otherwise a pending or running load
        // is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null) {
                if (storage.isPending() || storage.isRunning()) {
                    storage.state = TaskState.CANCELLED;
                }
            }
        }
        // The expander is cancelled regardless of status if it has not yet finished.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests.
     *
     * @param intent The incoming task, encapsulated as an {@link Intent} object.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, which IntentService may deliver after a restart, does nothing.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.DraleRo.OumKalthoum.Audio95496.PlaylistManager.action.LOAD".equals(action)) {

                // LOADING is stored before the filename is validated, so a bad request passes
                // through LOADING before ending in ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(
                        "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                // With no extra the limit is 86400000 ms (24 hours); a value of zero or below
                // accepts data of any age.
                long freshnessCutoff = intent.getLongExtra(
                        "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if ((filename != null) && !("".equals(filename))) {
                    Playlist loaded = loadPlaylist(filename, freshnessCutoff);
                    // Checked after the load returns, so a cancel during the read overrides any
                    // result, including a loaded playlist. A cancelled expander left from an
                    // earlier EXPAND also triggers this branch.
                    if (cancelled ||
                            (storage != null && storage.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (loaded != null) {
                            if (loaded != null) {
                                // Set up an Intent to broadcast the filename
                                Intent successIntent = new Intent();
                                successIntent.setAction("com.DraleRo.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a successful, uncancelled load replaces the shared
                                // playlist; a stale or failed one leaves the previous playlist in
                                // place.
                                currentPlaylist = loaded;
                                // Put the filename into the Intent
                                successIntent.putExtra(
                                        "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                                        filename);
                                // Broadcast filename
                                sendBroadcast(successIntent);
                            }
                        } else {
                            // Set up an Intent to broadcast the status
                            Intent unloadedIntent = new Intent();
                            // The status extra tells receivers why: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            unloadedIntent.setAction("com.DraleRo.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            unloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Put the status and filename into the Intent
                            unloadedIntent.putExtra(
                                    "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS",
                                    status.name());
                            unloadedIntent.putExtra(
                                    "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                                    filename);

                            // Broadcast status
                            sendBroadcast(unloadedIntent);
                        }
                    }
                } else {
                    // A null or empty filename is rejected before PlaylistFile is used and
                    // reported through the error broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95496.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Copied to a local so a concurrent setCurrentPlaylist cannot swap the playlist
                // mid-request.
                Playlist raw = currentPlaylist;

                if (raw != null) {

                    // Saved up front so the error broadcasts below can carry the playlist id even
                    // when nothing is built.
                    String rawId = raw.getId();
                    // If the extra is missing, resource id 0 is passed to getStringArray
                    // unchanged.
                    int files_res_id = intent.getIntExtra(
                            "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    int titles_res_id = intent.getIntExtra(
                            "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    int descriptions_res_id = intent.getIntExtra(
                            "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    int track_types_res_id = intent.getIntExtra(
                            "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    String filename = intent.getStringExtra(
                            "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");

                    // Only an empty filename blocks saving here; a null one with
                    // SAVE_AFTER_EXPANDING true passes and later fails in savePlaylist with
                    // ERROR_SAVING.
                    boolean mustSave = (!("".equals(filename)))
                            && intent.getBooleanExtra(
                            "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);

                    Playlist expanded = null;
                    // A CANCEL received earlier ends the request before an expander exists and
                    // skips any save.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, raw.getId());
                        return;
                    } else {
                        if (raw != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // Stored in the field before building so a CANCEL on the main
                                // thread can reach it mid-build.
                                expander = new PlaylistExpander(raw.getId(), raw.getName());
                                if (expander != null) {
                                    String[] files = res.getStringArray(files_res_id);
                                    String[] titles = res.getStringArray(titles_res_id);
                                    String[] descriptions = res.getStringArray(descriptions_res_id);
                                    String[] trackTypesCSV = res.getStringArray(track_types_res_id);
                                    // Raw source, play order, repeat mode and owner are copied
                                    // into the builder, then tracks from the four parallel
                                    // resource arrays are added and built.
                                    expanded = expander.setSource(raw.getSource()).setPlayOrder(raw.getPlayOrder())
                                            .setRepeatMode(raw.getRepeatMode()).setOwner(raw.getOwner())
                                            .addTracks(files, titles, descriptions, trackTypesCSV).build();
                                }
                            }
                        }
                    }

                    // Cancellation takes priority, so even a completed build is reported as
                    // CANCELLED_EXPANDING if cancel was called.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, rawId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            // Set up an Intent to broadcast the playlist id
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.DraleRo.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // From now on EXPAND and SAVE work on the expanded playlist.
                            currentPlaylist = expanded;
                            // Put the playlist id into the Intent
                            expandedIntent.putExtra(
                                    "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",
                                    expanded.getId());

                            // Broadcast playlist id
                            sendBroadcast(expandedIntent);
                        }
                        // The save moves status through SAVING to SAVED or ERROR_SAVING and sends
                        // its own broadcast after PLAYLIST_EXPANDED.
                        if (mustSave) savePlaylist(expanded, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, rawId);
                    }
                } else {
                    // Reached when no playlist was loaded or set, so the error carries neither
                    // filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95496.PlaylistManager.action.SAVE".equals(action)) {

                // SAVING is stored before validation; savePlaylist stores it again and then
                // reports ERROR_SAVING if the playlist or filename is missing.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlistToSave = currentPlaylist;

                String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");

                savePlaylist(playlistToSave, filename);

            } else if ("com.DraleRo.OumKalthoum.Audio95496.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * The system calls this to perform work for each {@link Intent} that it received
     *
     * @see android.app.IntentService#onStartCommand(Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, so a CANCEL takes effect while the
        // worker thread is still busy with an earlier request.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.DraleRo.OumKalthoum.Audio95496.PlaylistManager.action.CANCEL".equals(action)) {
                // The worker sees this volatile flag the next time it checks for cancellation.
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Requests a stop; onDestroy then cancels any expander that has not finished.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is passed to super, which queues it for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}

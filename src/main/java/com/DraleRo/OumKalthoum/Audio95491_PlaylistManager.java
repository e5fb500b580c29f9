/*
 * Runs playlist work on a background queue: LOAD reads a saved playlist and checks its age, EXPAND
 * appends tracks from four string-array resources to the current playlist, and SAVE writes the
 * current playlist to a named file. The result lives in the static currentPlaylist, which LOAD and
 * EXPAND replace only on success and SAVE reads, and each outcome is announced by a broadcast.
 * Every step also writes a status to private shared preferences through setStatus, so other
 * components can poll it with the static readStatus helpers. A CANCEL command is acted on in
 * onStartCommand, which flags the running tasks so the worker sees it.
 */
package com.DraleRo.OumKalthoum;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95491_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives any one service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; a later EXPAND or SAVE works on whatever was last
     * stored here.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread and
     * read or change them while onHandleIntent is running on the worker thread.
     */
    private volatile PlaylistFile playlistFile;

    private volatile PlaylistExpander playlistExpander;

    /**
     * Mirrors the value last persisted by setStatus; broadcastError reads this field for its
     * STATUS extra, so setStatus has to run before each broadcastError call.
     */
    private volatile PlaylistStatus status;

    /**
     * Set only by a CANCEL command, and nothing in this class clears it, so it stays true for the
     * rest of this instance's life.
     */
    private volatile boolean cancelled;

    public Audio95491_PlaylistManager() {
        super("Audio95491_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed; the status
     * records which. A failed read sets ERROR_LOADING; a cancelled read leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();
        if (null != playlistFile) {
            try {
                // The clock is read before the load, so the time the read takes is not counted
                // toward the file's age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if ((!playlistFile.isCancelled()) && (!playlistFile.hasFailed())) {
                    // With the default maxAgeMillis of one day (86,400,000 ms), a file stamped two
                    // days ago gives an age of 172,800,000 and is STALE; a stamp in the future
                    // gives a negative age and is also STALE; a maxAgeMillis of zero or less turns
                    // the age check off.
                    long age = now - playlistFile.timestamp;
                    if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.hasFailed()) {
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
     * Reads the persisted status, giving UNKNOWN when no status has been stored yet; Enum.valueOf
     * throws IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95491.PlaylistManager", Context.MODE_PRIVATE);
        if ((null != prefs) && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips the write entirely and goes straight to
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((null != playlist) && (null != filename) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (null != playlistFile) {
                try {
                    playlistFile.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.DraleRo.OumKalthoum.Audio95491.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                    // Returning here keeps the ERROR_SAVING tail below from running after a
                    // successful write; an IOException falls through to it instead.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set first, then commit writes synchronously, so a readStatus call made after
     * this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.Audio95491.PlaylistManager", Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The FILENAME and PLAYLIST_ID extras are added only when non-null, so receivers must treat
     * them as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.DraleRo.OumKalthoum.Audio95491.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (null != filename) {
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        }
        if (null != playlistId) {
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These helpers read the persisted value rather than the instance field, so they report the
     * last status written, which survives after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * While SAVING, a running file task is left alone so the write can finish; otherwise a pending
     * or running load is marked cancelled, and any pending or running expander is cancelled.
     */
    @Override
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING) && (null != playlistFile) && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if ((null != playlistExpander) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread for one intent at a time, so a LOAD, EXPAND or SAVE queued
     * behind another waits for it to finish.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();
            Resources res;
            if ("com.DraleRo.OumKalthoum.Audio95491.PlaylistManager.action.LOAD".equals(action)) {
                Playlist playlist = null;
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                // When the caller gives no maximum age, the file may be up to one day old.
                long maxAgeMillis = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);  // default 1 day
                // A null or empty filename never reaches loadPlaylist; it ends in ERROR_LOADING
                // and an error broadcast.
                if ((null != filename) && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any of three cancellation signals turns the result into CANCELLED_LOADING:
                    // the CANCEL flag, the file task, or an expander left from an earlier EXPAND
                    // on this instance.
                    if (!cancelled && ((null == playlistFile) || !playlistFile.isCancelled()) && ((null == playlistExpander) || !playlistExpander.isCancelled())) {
                        if (null != playlist) {
                            if (null != playlist) {
                                Intent loadIntent = new Intent();
                                loadIntent.setAction("com.DraleRo.OumKalthoum.Audio95491.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced before the broadcast, so a receiver
                                // calling getCurrentPlaylist sees the newly loaded playlist.
                                currentPlaylist = playlist;
                                loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(loadIntent);
                            }
                        } else {
                            Intent loadIntent = new Intent();
                            loadIntent.setAction("com.DraleRo.OumKalthoum.Audio95491.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
                            loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                            loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95491.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                if (null != currentPlaylist) {
                    Playlist modPlaylist = null;
                    String playlistId = currentPlaylist.getId();
                    // Each resource id defaults to 0, and Resources.getStringArray throws
                    // NotFoundException for an id it cannot find, so all four extras must be
                    // supplied.
                    int filesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // A null filename passes this empty-string test, so saving can still be
                    // requested; savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding =
                            ((!"".equals(filename)) ? intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false);
                    // A cancel seen before building returns at once with CANCELLED_EXPANDING,
                    // leaving currentPlaylist unchanged.
                    if (!cancelled) {
                        if (null != currentPlaylist) {
                            if (null != (res = getResources())) {
                                playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                                if (null != playlistExpander) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    // Keeps the existing source, play order, repeat mode and owner,
                                    // then appends the tracks built from the four resource arrays.
                                    modPlaylist = playlistExpander.setSource(currentPlaylist.getSource())
                                            .setPlayOrder(currentPlaylist.getPlayOrder())
                                            .setRepeatMode(currentPlaylist.getRepeatMode())
                                            .setOwner(currentPlaylist.getOwner())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                        playlist = modPlaylist;
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null, currentPlaylist.getId());
                        return;
                    }
                    // A cancel that reaches the expander during the build takes priority, so the
                    // built playlist is discarded.
                    if ((null != playlistExpander) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null, playlistId);
                    } else if (null != playlist) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (null != playlist) {
                            Intent expandIntent = new Intent();
                            expandIntent.setAction("com.DraleRo.OumKalthoum.Audio95491.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, so receivers read the expanded playlist
                            // from getCurrentPlaylist.
                            currentPlaylist = playlist;
                            expandIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(expandIntent);
                        }
                        // The save runs after the EXPANDED broadcast, and its SAVING and SAVED or
                        // ERROR_SAVING statuses then overwrite EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // A null result here means the build produced nothing, for example because
                        // getResources returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String)null, playlistId);
                    }
                } else {
                    // Without a current playlist there is nothing to expand, so the error carries
                    // no playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String)null, (String)null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95491.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.DraleRo.OumKalthoum.Audio95491.PlaylistManager.action.CANCEL".equals(action)) {
                //  Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect immediately
     * instead of waiting behind the intent being handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((null != intent) && "com.DraleRo.OumKalthoum.Audio95491.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (null != playlistFile) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (null != playlistExpander) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued here and reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}

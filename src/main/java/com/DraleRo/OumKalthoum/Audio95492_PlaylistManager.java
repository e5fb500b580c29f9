/*
 * Performs playlist jobs one at a time on a worker thread: LOAD reads a stored playlist and
 * rejects it if too old, EXPAND builds a larger playlist by appending tracks from four
 * string-array resources, and SAVE writes the current playlist to a file. The static
 * currentPlaylist holds the result; LOAD and EXPAND replace it only when they succeed, and SAVE
 * reads it. Each step persists a status to private shared preferences through setStatus, which
 * other components query with the static readStatus helpers, and each outcome is broadcast. CANCEL
 * is handled in onStartCommand, which marks the running tasks cancelled for the worker to notice.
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

public class Audio95492_PlaylistManager extends IntentService {

    /**
     * Static, so it is shared by every instance and by callers of getCurrentPlaylist and
     * setCurrentPlaylist; EXPAND and SAVE act on whatever was last stored here.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy touch these fields on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistFile playlistFile;

    private volatile PlaylistExpander playlistExpander;

    /**
     * Holds the value last written by setStatus; broadcastError puts this field in its STATUS
     * extra, so the status must be set before the error is broadcast.
     */
    private volatile PlaylistStatus status;

    /**
     * Only a CANCEL command sets this, and nothing in this class resets it, so it remains true
     * until the instance is destroyed.
     */
    private volatile boolean cancelled;

    public Audio95492_PlaylistManager() {
        super("Audio95492_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null for a stale, missing, unreadable, cancelled or failed file; the status says
     * which. A failed read sets ERROR_LOADING; a cancelled read leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();
        if (null != playlistFile) {
            try {
                // Taken before the load so that time spent reading does not add to the computed
                // age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if ((!playlistFile.isCancelled()) && (!playlistFile.hasFailed())) {
                    // Example with the one-day default of 86,400,000 ms: a timestamp 36 hours old
                    // gives an age of 129,600,000, which exceeds it, so STALE; a timestamp ahead
                    // of the clock gives a negative age, also STALE; a maxAgeMillis of zero or
                    // below disables the check.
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
     * Returns UNKNOWN until a status has been stored; Enum.valueOf throws IllegalArgumentException
     * if the stored string does not name a constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager", Context.MODE_PRIVATE);
        if ((null != prefs) && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * If the playlist is null or the filename is null or empty, nothing is written and the method
     * ends with ERROR_SAVING and an error broadcast.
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
                    intent.setAction("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                    // Leaving here skips the ERROR_SAVING code below; only an IOException from the
                    // write falls through to it.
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
     * The field changes first, and commit writes synchronously, so readStatus sees the new value
     * once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager", Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * FILENAME and PLAYLIST_ID are attached only when non-null, so receivers must handle their
     * absence.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.ERROR");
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
     * Each helper reads the stored value, not the field, so it reflects the last status written
     * even after the service has stopped.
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
     * A running write is not interrupted while SAVING; outside that state a pending or running
     * load is marked cancelled, and a pending or running expander is cancelled.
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
     * Invoked on the worker thread for one intent at a time, so queued LOAD, EXPAND and SAVE
     * requests run strictly in order.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();
            Resources res;
            if ("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.action.LOAD".equals(action)) {
                Playlist playlist = null;
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                // Without this extra the accepted age is one day.
                long maxAgeMillis = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);  // default 1 day
                // A missing or empty filename skips loading and ends in ERROR_LOADING with an
                // error broadcast.
                if ((null != filename) && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Loading counts as cancelled if the CANCEL flag is set, the file task was
                    // cancelled, or an expander from an earlier EXPAND on this instance was
                    // cancelled.
                    if (!cancelled && ((null == playlistFile) || !playlistFile.isCancelled()) && ((null == playlistExpander) || !playlistExpander.isCancelled())) {
                        if (null != playlist) {
                            if (null != playlist) {
                                Intent loadIntent = new Intent();
                                loadIntent.setAction("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before broadcasting, so a receiver calling
                                // getCurrentPlaylist gets the loaded playlist.
                                currentPlaylist = playlist;
                                loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(loadIntent);
                            }
                        } else {
                            Intent loadIntent = new Intent();
                            loadIntent.setAction("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
            } else if ("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                if (null != currentPlaylist) {
                    Playlist modPlaylist = null;
                    String playlistId = currentPlaylist.getId();
                    // All four ids default to 0, and Resources.getStringArray throws
                    // NotFoundException for an id it does not find, so the caller has to pass
                    // every one.
                    int filesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // Only an empty filename forces this to false; a null filename still lets
                    // saving be requested, and savePlaylist then ends in ERROR_SAVING.
                    boolean saveAfterExpanding =
                            ((!"".equals(filename)) ? intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false);
                    // When already cancelled, the handler reports CANCELLED_EXPANDING and returns
                    // without changing currentPlaylist.
                    if (!cancelled) {
                        if (null != currentPlaylist) {
                            if (null != (res = getResources())) {
                                playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                                if (null != playlistExpander) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    // Keeps the existing source, order, repeat and owner, then appends the
                                    // tracks built from the four resource arrays.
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
                    // If the expander was cancelled while building, that outcome wins and the
                    // built playlist is not used.
                    if ((null != playlistExpander) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null, playlistId);
                    } else if (null != playlist) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (null != playlist) {
                            Intent expandIntent = new Intent();
                            expandIntent.setAction("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned ahead of the broadcast, so receivers fetch the expanded
                            // playlist from getCurrentPlaylist.
                            currentPlaylist = playlist;
                            expandIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(expandIntent);
                        }
                        // Saving happens after the EXPANDED broadcast, and the save statuses
                        // replace EXPANDED in the stored status.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when no playlist was built, for example when getResources
                        // returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String)null, playlistId);
                    }
                } else {
                    // No current playlist exists to expand, so the error is sent without a
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String)null, (String)null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.action.SAVE".equals(action)) {
                // Writes the current playlist; a null currentPlaylist makes savePlaylist report
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.action.CANCEL".equals(action)) {
                //  Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread before the intent joins the queue, so CANCEL acts at once rather
     * than after the intent already running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((null != intent) && "com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (null != playlistFile) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (null != playlistExpander) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still handed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}

/*
 * Runs playlist jobs on a background worker, one queued Intent at a time. LOAD reads a playlist
 * file and rejects it if it is too old. EXPAND builds a new playlist from the current one plus
 * track data in string-array resources, and SAVE writes the current playlist to a file. Each
 * outcome goes out as a broadcast, and each status change is kept both in a field and in private
 * SharedPreferences, so the static status checks work without an instance. The resulting playlist
 * lives in a shared static, so EXPAND and SAVE need one loaded or set first, and CANCEL acts in
 * onStartCommand, ahead of the queue.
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

public class Audio95472_PlaylistManager extends IntentService {

    /**
     * Set only by CANCEL and never cleared. Every later LOAD on this instance, and every later
     * EXPAND that finds a current playlist, then ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Latest status on this instance. broadcastError and the not-loaded broadcast read it, so
     * setStatus has to run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private static Playlist currentPlaylist;

    /**
     * Task for the read or write in progress, held in a field so CANCEL and onDestroy, which run
     * on the main thread, can mark it cancelled.
     */
    private volatile PlaylistFile playlistFile;

    /**
     * Builder for the latest EXPAND, kept after the job ends. If it was cancelled, a later LOAD
     * with a filename also reports CANCELLED_LOADING.
     */
    private volatile PlaylistExpander expander;

    public Audio95472_PlaylistManager() {
        super("Audio95472_PlaylistManager");
    }

    /*package*/ static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the read succeeds and the file is fresh enough. Otherwise it
     * returns null and leaves the reason in the status, such as STALE, NOT_FOUND or ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();

        if (playlistFile != null) {
            try {
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled read leaves the status as it was, a failed one sets ERROR_LOADING,
                // and both return null.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // A limit of zero or less turns the age check off. With the default of
                    // 86400000 ms, a file stamped 25 hours ago has age 90000000 ms, which is above
                    // the limit, so it is STALE and never parsed. A negative age, from a timestamp
                    // ahead of the clock, is stale too. The clock is read before the load starts,
                    // so time spent reading does not add to the age.
                    long age = now - playlistFile.timestamp;
                    if (maxAgeMilliseconds > 0 &&
                            (age < 0 || age > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file becomes NOT_FOUND, not ERROR_LOADING. This catch must stay above
                // the IOException one, because FileNotFoundException is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /*package*/ static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // Reads the status last committed by setStatus, or UNKNOWN if none was stored; the value
        // is on disk, so it survives between runs. The stored text must be a PlaylistStatus
        // constant name, or valueOf throws IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /*package*/ static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * On success it sets SAVED and broadcasts PLAYLIST_SAVED with the filename. A null playlist, a
     * null or empty filename, or an IOException from the write ends in ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);

            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit() writes synchronously on the calling thread, so a static getStatus call sees the new
     * value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager", Context.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Uses the status field as the reason and adds the filename and playlist ID only when they are
     * non-null, so receivers must treat both extras as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /*package*/ static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /*package*/ static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    /*package*/ static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While saving, the file task is left alone so a write is not cut short. A load that is
        // running or pending is stopped by setting its state directly.
        if (status != PlaylistStatus.SAVING && playlistFile != null &&
                (playlistFile.isRunning() ||
                        playlistFile.isPending())) {
            playlistFile.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() ||
                expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Runs on the worker thread. Actions match by exact string, and a null or unknown
            // action does nothing.
            final String action = intent.getAction();
            if ("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                final long maxAgeMilliseconds = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

                    // Any one of three signals turns a finished load into CANCELLED_LOADING, even
                    // when a playlist was read: the service flag, the file task, or an expander
                    // left cancelled by an earlier EXPAND.
                    if (!cancelled &&
                            (playlistFile == null || !playlistFile.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            // The current playlist is set before the broadcast is sent.
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename fails before any read. When the filename is null,
                    // the error broadcast carries no filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist sourcePlaylist = getCurrentPlaylist();

                if (sourcePlaylist != null) {
                    Playlist playlist = null;
                    String sourcePlaylistID = sourcePlaylist.getId();

                    int fileResId = 0;
                    int titlesResId = 0;
                    int descriptionsResId = 0;
                    int producersResId = 0;

                    String filename = null;
                    boolean saveAfterExpanding = false;

                    // A CANCEL received before this job began stops it before any resource is
                    // read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources r = getResources();
                        if (r != null) {
                            // Each ID defaults to 0, which names no resource, so getStringArray
                            // throws Resources.NotFoundException unless the caller passes all four
                            // IDs.
                            fileResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                            titlesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                            descriptionsResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                            producersResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                            filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                            // A missing filename is null and passes this test, so
                            // SAVE_AFTER_EXPANDING is still read. The save then reaches
                            // savePlaylist with a null name and ends in ERROR_SAVING.
                            if (!"".equals(filename)) {
                                saveAfterExpanding = intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                            }

                            // The expander starts from the source's ID and name, then copies its
                            // source, play order, repeat mode and owner before the tracks are
                            // added.
                            expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());

                            if (expander != null) {
                                String[] files = r.getStringArray(fileResId);
                                String[] titles = r.getStringArray(titlesResId);
                                String[] descriptions = r.getStringArray(descriptionsResId);
                                String[] trackTypes = r.getStringArray(producersResId);

                                playlist = expander.setSource(sourcePlaylist.getSource())
                                        .setPlayOrder(sourcePlaylist.getPlayOrder())
                                        .setRepeatMode(sourcePlaylist.getRepeatMode())
                                        .setOwner(sourcePlaylist.getOwner())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancelled expander outranks a built playlist: the result is dropped and
                    // the current playlist is left unchanged.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistID);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // The current playlist is set before the broadcast is sent.
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // The save runs only after the expanded playlist is current and announced.
                        // A failed save therefore leaves the expansion in place, with status
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.action.SAVE".equals(action)) {
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                // SAVING is stored before savePlaylist checks its input, so a null current
                // playlist or an empty filename moves it straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(playlist, filename);
            } else if ("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each Intent arrives, before it is queued. This lets CANCEL
        // take effect while another job is still running on the worker.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;

                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL Intent is still passed to the base class, so it may reach onHandleIntent,
        // whose CANCEL branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}

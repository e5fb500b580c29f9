/*
 * Runs playlist load, expand and save jobs one at a time on a background worker, chosen by the
 * intent's action. Each job records its progress in a status held both in a volatile field and in
 * private shared preferences, so other components can poll it through the static helpers. Each job
 * reports its outcome by a broadcast carrying the filename or playlist ID. The current playlist
 * sits in a static field: LOAD and EXPAND replace it, and EXPAND and SAVE read it. A CANCEL intent
 * is seen on the main thread before it is queued, and it flags the running storage or expander
 * task.
 */
package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95499_PlaylistManager extends IntentService {

    /**
     * Last value passed to setStatus; onDestroy reads it, and the broadcasts copy it into their
     * STATUS extra. These fields are volatile because the main thread (onStartCommand, onDestroy)
     * and the worker thread (onHandleIntent) both touch them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by CANCEL and never cleared in this instance. Once set, each later LOAD ends as
     * CANCELLED_LOADING and each EXPAND stops before building; SAVE does not check it.
     */
    private volatile boolean cancelled;
    /**
     * Task of the latest load or save. Each call of loadPlaylist or savePlaylist replaces it, so a
     * cancel reaches only the newest one.
     */
    private volatile PlaylistFile storage;
    private volatile PlaylistExpander expander;
    /**
     * Shared by every instance in the process and kept after the service stops. It is assigned
     * before the LOADED or EXPANDED broadcast is sent, so a receiver calling getPlaylist sees the
     * new list.
     */
    private static Playlist playlist; // Current playlist.

    public Audio95499_PlaylistManager() {
        super("Audio95499_PlaylistManager");
    }

    /**
     * Works from any ContextWrapper and returns UNKNOWN until a status has been stored. The stored
     * name goes through PlaylistStatus.valueOf, which throws IllegalArgumentException if it names
     * no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * These helpers read the persisted value, so they give the last status written, even after the
     * service has stopped.
     */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Lets another component supply the playlist that EXPAND and SAVE work on; EXPAND fails with
     * ERROR_EXPANDING while it is null.
     */
    static void setPlaylist(Playlist playlist) {
        Audio95499_PlaylistManager.playlist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While SAVING, the storage task is left running; otherwise a pending or running load is
        // marked cancelled. The expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    // Cancel requests are handled here, before they are queued, so that running work can be stopped.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Marks the current storage and expander tasks cancelled in any state. The job on the
        // worker thread then sees these flags and reports CANCELLED_LOADING or
        // CANCELLED_EXPANDING.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // CANCEL is still passed on and queued, so it later reaches onHandleIntent, which does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * IntentService delivers one intent at a time on its worker thread, so LOAD, EXPAND and SAVE
     * never overlap. Each path calls setStatus before broadcasting, because the broadcasts copy
     * the current status.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                // The default 86,400,000 ms is 24 hours; zero or a negative value turns off the
                // age check in loadPlaylist.
                final long /* millis */ maxAge = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A null or empty filename fails without touching storage; a null one also leaves
                // FILENAME out of the error broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist objPlaylist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked after the load returns, so a cancelled load reports
                    // CANCELLED_LOADING even if a playlist was read. The expander test uses
                    // whatever expander an earlier EXPAND left behind.
                    if (!cancelled && (storage == null || !storage.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if (objPlaylist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            playlist = objPlaylist;
                            loadedIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadedIntent);
                        } else {
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // STATUS carries the reason set in loadPlaylist, such as STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            notLoadedIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                            notLoadedIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Resource IDs, set to 0 (a non-existent resource ID) if not in Intent.
                final int resFileNamesId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);

                // Snapshot of the shared playlist, so a setPlaylist call from another thread
                // cannot change it during the expansion.
                final Playlist currPlaylist = playlist;
                if (currPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {

                    final String sqrId = currPlaylist.getId();

                    final Playlist objPlaylist;

                    final int resTitlesId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int resDescriptionsId =
                            intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int resTrackTypesId =
                            intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");

                    // A null filename passes this test, so with SAVE_AFTER_EXPANDING set it
                    // reaches savePlaylist and ends as ERROR_SAVING. An empty filename skips the
                    // save.
                    final boolean saveAfterExpanding =
                            !"".equals(filename) && intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A cancel that arrived earlier stops the job before any resources are read,
                    // and no save follows.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Ignore the filename.
                        broadcastError(null, currPlaylist.getId());
                        return;
                    } else if (currPlaylist == null) {
                        objPlaylist = null;
                    } else {
                        final Resources resources = getResources();
                        if (resources == null) {
                            objPlaylist = null;
                        } else {
                            expander = new PlaylistExpander(currPlaylist.getId(), currPlaylist.getName());
                            if (expander == null) {
                                objPlaylist = null;
                            } else {
                                // Resources.getStringArray throws NotFoundException for an ID with
                                // no string array, including the default 0, so all four ID extras
                                // must be present.
                                String[] arrFileNames = resources.getStringArray(resFileNamesId);
                                String[] arrTitles = resources.getStringArray(resTitlesId);
                                String[] arrEnDescriptions = resources.getStringArray(resDescriptionsId);
                                String[] arrTrackTypes = resources.getStringArray(resTrackTypesId);
                                // The built playlist keeps the ID and name passed to the expander.
                                // It copies source, play order, repeat mode and owner from the
                                // current playlist and takes its tracks from the four arrays.
                                objPlaylist = expander.setSource(currPlaylist.getSource())
                                        .setPlayOrder(currPlaylist.getPlayOrder())
                                        .setRepeatMode(currPlaylist.getRepeatMode())
                                        .setOwner(currPlaylist.getOwner())
                                        .addTracks(arrFileNames, arrTitles, arrEnDescriptions, arrTrackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked after the build, so a cancel that arrives during it outweighs a
                    // built playlist, which is then discarded.
                    if (expander != null
                            && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sqrId);
                    } else if (objPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sqrId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (objPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            playlist = objPlaylist;
                            expandedIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", objPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // EXPANDED is broadcast before the save starts. Listeners then get SAVED
                        // or ERROR_SAVING from savePlaylist.
                        if (saveAfterExpanding) {
                            savePlaylist(objPlaylist, filename);
                        }
                    }
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the static playlist; a null playlist or filename ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(playlist, intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME"));
            } else if ("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled by this.onStartCommand.
                // There is nothing to do here.
            }
        }
    }

    /**
     * Returns the stored playlist only when it loaded without cancel or failure and is young
     * enough. Otherwise it returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        storage = new PlaylistFile();
        if (storage != null) {
            try {
                // Taken before the load, so the time spent reading does not count toward the age.
                final long now = System.currentTimeMillis();
                storage.load(this, filename);
                // A load that was cancelled without failing sets no status here. LOADING stays
                // until onHandleIntent sets CANCELLED_LOADING.
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    final long age = now - storage.timestamp;
                    // Example: with maxAge 86,400,000, a file written 3,600,000 ms ago gives FRESH
                    // and one written 90,000,000 ms ago gives STALE. A timestamp later than now
                    // gives a negative age, and so STALE unless maxAge is zero or less.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException, of which it is a subclass, so a missing file reports
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist objPlaylist, String filename) {
        if (objPlaylist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Status stays SAVING during the write, so onDestroy leaves this task alone; a CANCEL
            // intent still marks it cancelled.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFile(objPlaylist);
            if (storage == null) {
                return;
            } else {
                try {
                    // Only an IOException from write is caught and turned into ERROR_SAVING.
                    storage.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(savedIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates the field first, so a broadcastError right after reads the new value. commit writes
     * synchronously, so readStatus elsewhere sees the value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status; a null filename or ID leaves that extra out.
     */
    private void broadcastError(String filename, String sqrid) {
        Intent intent = new Intent();
        intent.setAction("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        }
        if (sqrid != null) {
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", sqrid);
        }
        sendBroadcast(intent);
    }
}

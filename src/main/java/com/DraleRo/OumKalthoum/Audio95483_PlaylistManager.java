/*
 * Runs playlist load, expand, save and cancel requests as an IntentService: onStartCommand sees
 * each intent on the main thread and acts on CANCEL at once, while onHandleIntent handles LOAD,
 * EXPAND and SAVE one at a time on the worker thread. Results land in the static currentPlaylist,
 * which other classes read and replace through the static accessors. Each step records a
 * PlaylistStatus in private SharedPreferences, so the static is* helpers can query progress from
 * any context. Outcomes go out as broadcasts in the default category, carrying the filename,
 * playlist ID or status name as extras.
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
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio95483_PlaylistManager extends IntentService {

    /**
     * Static, so the loaded or expanded playlist outlives this service instance and stays visible
     * to other classes in the same process through getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Written on the worker thread by each load or save and read by onStartCommand and onDestroy
     * on the main thread, hence volatile; a cancel reaches the running PlaylistFile through it.
     */
    private volatile PlaylistFile playlistStorage;
    /**
     * Set by EXPAND and kept afterwards, so a later LOAD on this instance also checks whether this
     * expander was cancelled.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by a CANCEL intent and never reset, so once true every later LOAD or EXPAND handled
     * by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status; setStatus also persists it, and broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio95483_PlaylistManager() {
        super("Audio95483_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads filename through a new PlaylistFile and returns its playlist only when the load was
     * neither cancelled nor failed and the data is fresh enough; otherwise returns null and leaves
     * the reason in status. A cancelled load sets no status here, so the caller detects the cancel
     * itself.
     */
    private Playlist loadPlaylist(String filename, long maxLoadedAgeInMS) {
        Playlist p = null;

        playlistStorage = new PlaylistFile();
        if (playlistStorage != null) {
            try {
                // now is taken before loading, so time spent reading the file does not count
                // toward the age.
                long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {
                    // now determine if the loaded playlist is OLD
                    long age = now - playlistStorage.timestamp;
                    // A max age of zero or less turns the check off, and a timestamp later than
                    // now (negative age) counts as stale. Example: max 1000 ms and a timestamp
                    // 1500 ms before now gives age 1500, so STALE is stored and null is returned.
                    if (maxLoadedAgeInMS > 0 &&
                            (age < 0 || age > maxLoadedAgeInMS)) {
                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        p = playlistStorage.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStorage.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return p;
    }

    /**
     * Reads the status persisted by setStatus, from any context, and returns UNKNOWN when none has
     * been written yet. The stored string goes to valueOf, so it must be the name of a
     * PlaylistStatus constant, as setStatus writes it.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus theStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctx.getSharedPreferences(
                "com.DraleRo.OumKalthoum.Audio95483.PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS"))
            theStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return theStatus;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Writes p to filename and broadcasts PLAYLIST_SAVED on success. A null playlist, a null or
     * empty filename, or an IOException from write all fall through to ERROR_SAVING and an error
     * broadcast carrying the filename.
     */
    private void savePlaylist(Playlist p, String filename) {
        if (p != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            playlistStorage = new PlaylistFile(p);
            if (playlistStorage == null) {
                return;
            }
            try {
                playlistStorage.write(this, filename);
                // SAVED is stored before the broadcast, so a receiver calling readStatus already
                // sees it; the return skips the error path below.
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        this.setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and persists the name under STATUS; commit writes synchronously, so the
     * value is stored before the next step on this thread, such as a broadcast, runs.
     */
    private void setStatus(PlaylistStatus aStatus) {
        status = aStatus;
        SharedPreferences prefs = this.getSharedPreferences(
                "com.DraleRo.OumKalthoum.Audio95483.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("STATUS", status.name());
                ed.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast with the current status name; filename and playlistId are added
     * only when non-null, so receivers must treat both as optional. Callers set status first so
     * the extra names the failure.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * These helpers read the persisted status, so they report the last recorded step, which stays
     * in place after the service stops.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus ps = readStatus(ctx);
        return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus ps = readStatus(ctx);
        return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels outstanding work when the service stops. The PlaylistFile is left alone while status
     * is SAVING so a write in progress is not cut off; the expander is cancelled only if still
     * pending or running.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING &&
                playlistStorage != null &&
                (playlistStorage.isPending() || playlistStorage.isRunning())) {
            playlistStorage.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Dispatches on the intent action; every branch ends by storing a final status and sending
     * either a result broadcast or an error broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Playlist playlist = null;
            final String action = intent.getAction();
            if ("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so isLoadingOrExpanding is
                // true for the whole request.
                this.setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                // A missing extra gives the default max age; passing 0 or less disables the
                // staleness check in loadPlaylist.
                long maxLoadedAgeInMS = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxLoadedAgeInMS);
                    // The load counts as cancelled if the CANCEL flag is set or the PlaylistFile
                    // or an earlier expander was marked cancelled; CANCELLED_LOADING then replaces
                    // whatever loadPlaylist stored.
                    if (!cancelled &&
                            (playlistStorage == null || !playlistStorage.isCancelled()) &&
                            (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced before sending, so receivers of
                                // PLAYLIST_LOADED can read it through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason from loadPlaylist: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename ends the request as ERROR_LOADING without touching
                    // any file.
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.action.EXPAND".equals(action)) {
                // Builds a new playlist from the current one plus tracks read from four
                // string-array resources named by the intent.
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist rootPlaylist = currentPlaylist;
                if (rootPlaylist != null) {
                    String rootPlaylistId = rootPlaylist.getId();

                    playlist = null;
                    // Each resource ID is 0 when its extra is absent.
                    int filesResourceId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResourceId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResourceId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResourceId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // A null filename passes this empty-string test, so with the flag set
                    // savePlaylist still runs and ends as ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A cancel that arrived before this point ends the request before any expander
                    // is created.
                    if (cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, rootPlaylist.getId());
                        return;
                    } else if (rootPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander keeps the root's ID and name; source, play order,
                            // repeat mode and owner are copied over before the resource tracks are
                            // added and build produces the result.
                            playlistExpander = new PlaylistExpander(rootPlaylist.getId(), rootPlaylist.getName());
                            if (playlistExpander != null) {
                                String[] pFiles = res.getStringArray(filesResourceId);
                                String[] pTitles = res.getStringArray(titlesResourceId);
                                String[] pDescriptions = res.getStringArray(descriptionsResourceId);
                                String[] pTrackTypes = res.getStringArray(trackTypesResourceId);
                                playlist = playlistExpander
                                        .setSource(rootPlaylist.getSource())
                                        .setPlayOrder(rootPlaylist.getPlayOrder())
                                        .setRepeatMode(rootPlaylist.getRepeatMode())
                                        .setOwner(rootPlaylist.getOwner())
                                        .addTracks(pFiles, pTitles, pDescriptions, pTrackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancel reaching the expander wins over any result, and the root ID
                    // captured earlier names it in the error broadcast.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, rootPlaylistId);
                    } else if (playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces currentPlaylist before
                            // PLAYLIST_EXPANDED is sent.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Saving runs after the EXPANDED broadcast, so status moves on to SAVING
                        // and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, rootPlaylistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither filename nor ID.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.action.SAVE".equals(action)) {
                // Writes whatever currentPlaylist holds at this moment; savePlaylist handles a
                // null playlist or filename.
                this.setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for each intent before the superclass queues it, which lets CANCEL
     * act while the worker is still busy. It raises the flag, marks the PlaylistFile cancelled,
     * cancels the expander and calls stopSelf; the CANCEL intent is still passed on and later
     * reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistStorage != null) {
                playlistStorage.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}

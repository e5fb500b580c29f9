/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread
 * and announces each result by broadcast. A load reads a PlaylistFile and keeps it only within a
 * maximum age. An expand builds a fuller Playlist from the current one and four string-array
 * resources, optionally saving it afterwards, and a save writes the current playlist. Every step
 * writes a PlaylistStatus to a field and to private SharedPreferences, which the static query
 * methods read, and the loaded or expanded playlist lives in a static field. CANCEL is handled in
 * onStartCommand so it can interrupt work in progress.
 */
package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95488_PlaylistManager extends IntentService {

    /**
     * Static, so every instance in the process shares it; it is not persisted and is set before
     * the LOADED or EXPANDED broadcast so receivers find the new playlist.
     */
    private static Playlist         currentPlaylist;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile; no
     * shown code resets it for this instance.
     */
    private volatile boolean        cancelled;
    /**
     * Holds the last status from setStatus; broadcastError and the NOT_LOADED broadcast read it,
     * so they must follow the matching setStatus call.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Keep the running expander and store reachable from the main thread for cancelling; each new
     * expand, load or save replaces them.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistFile     store;


    public Audio95488_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio95488_PlaylistManager");
    }


    /* * * * * * * T A S K   M A N A G E M E N T * * * * * * */

    private Playlist loadPlaylist(String filename,
                                  long maxAgeMisec) {
        // Returns a playlist only for a loaded, unfailed, uncancelled file within the age limit.
        // Every other path returns null, with status FRESH never set and the reason left as STALE,
        // NOT_FOUND or ERROR_LOADING, or untouched.
        Playlist result = null;

        store = new PlaylistFile();
        if (null != store) {
            try {
                // Read before the load, so reading time is not added to the file's age.
                long now = System.currentTimeMillis();

                store.load(this,
                               filename);

                if (!store.isCancelled()  &&
                    !store.hasFailed()) {
                    // Example: max age 86,400,000 ms and a timestamp two hours old give age
                    // 7,200,000, so FRESH. A max age of 0 accepts any age, and a future timestamp
                    // yields a negative age, which is STALE.
                    long age = now - store.timestamp;
                    // a non-positive max age accepts a file of any age
                    if (maxAgeMisec <= 0  ||
                        (age >= 0 && age <= maxAgeMisec)) {
                        result = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException notFound) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }


    private void savePlaylist(Playlist    playlist,
                              String      filename) {
        // Needs a non-null playlist and a non-empty filename; otherwise, or on an IOException from
        // write, control reaches ERROR_SAVING and an error broadcast with the filename.
        if (null != playlist      &&
            null != filename      &&
            !"".equals(filename)    ) {
            // With the status at SAVING, onDestroy does not cancel this store.
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistFile(playlist);
            if (null == store) {
                return;
            }
            try {
                store.write(this,
                              filename);
                setStatus(PlaylistStatus.SAVED);

                Intent i = new Intent();
                i.setAction("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_SAVED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(i);

                // The early return leaves the code below for invalid input or a failed write.
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename,  null);
    }


    /**
     * Puts the status into the field and into private SharedPreferences under STATUS; commit is
     * synchronous, so readStatus sees it immediately afterwards.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences settings = getSharedPreferences("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager",
                                                          MODE_PRIVATE);
        if (null != settings) {
            SharedPreferences.Editor editor = settings.edit();
            if (null != editor) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }


    /**
     * The ERROR broadcast always carries the status name; the filename and playlist id extras are
     * added only when non-null.
     */
    private void broadcastError(String filename,
                                String playlistId) {
        Intent i = new Intent();
        i.setAction("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (null != filename) {
            i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        }
        if (null != playlistId) {
            i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(i);
    }


    /* * * * * * * P U B L I C  I N T E R F A C E * * * * * * */

    static boolean isExpanding(ContextWrapper context) {
        // Based on the persisted status, so any component with a context can ask; the value is the
        // last one written and survives the service instance.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }


    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING  ||
               status == PlaylistStatus.EXPANDING;
    }


    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING  ||
               status == PlaylistStatus.EXPANDING;
    }


    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when STATUS was never written; an unrecognised stored name makes
        // valueOf throw IllegalArgumentException.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager",
                                                                  MODE_PRIVATE);
        if (null != settings) {
            if (settings.contains("STATUS")) {
                result = PlaylistStatus.valueOf(settings.getString("STATUS",
                                                                   PlaylistStatus.UNKNOWN .name()));
            }
        }

        return result;
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    @Override
    public void onCreate() {

        super         .onCreate();
    }


    @Override
    public void onDestroy() {

        // Unless the status is SAVING, a pending or running store is marked cancelled, so a save
        // keeps going; a pending or running expander is always cancelled.
        if (PlaylistStatus.SAVING != status  &&
            null          != store         &&
            (store.isPending()   ||
             store.isRunning()    )        ) {
            store.state = TaskState.CANCELLED;
        }

        if (null          != expander      &&
            (expander.isPending() ||
             expander.isRunning()  )        ) {
            expander.cancel();
        }

        super         .onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents arrive here serially on the worker thread; a null intent or unmatched action is
        // ignored.
        if (null != intent) {
            String action = intent.getAction();

            if ("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                // Default max age is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
                long maxAge     = intent.getLongExtra  ("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                        24 * 60 * 60 * 1000);

                // A null or empty filename is rejected before loading, with ERROR_LOADING and an
                // error broadcast.
                if (null == filename  ||
                    "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {

                    Playlist result = loadPlaylist(filename,
                                                   maxAge  );

                    // The cancel test comes first, so any cancel flag reports CANCELLED_LOADING
                    // even when a playlist came back.
                    if (cancelled                        ||
                        (null != store    && store   .isCancelled()) ||
                        (null != expander && expander.isCancelled())   ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (null != result) {
                        if (null != result) {
                            Intent i = new Intent();
                            i.setAction("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = result;
                            i.putExtra  ("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(i);
                        }
                    } else {
                        // The STATUS extra tells receivers why loadPlaylist returned null.
                        Intent i = new Intent();
                        i.setAction("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra  ("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS",   status.name());
                        i.putExtra  ("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(i);
                    }
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Works on the current playlist; if none is held, the intent ends with
                // ERROR_EXPANDING and an error broadcast with neither filename nor id.
                Playlist playlist = currentPlaylist;

                if (null != playlist) {
                    String playlistId = playlist.getId();

                    int t_i_tles_res_id;
                    int d_escriptions_res_id;
                    int t_rack_types_res_id;

                    // Missing extras give resource id 0. getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, and this method
                    // does not catch it.
                    int res_id = intent   .getIntExtra   ("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                                                          0);
                    t_i_tles_res_id         = intent   .getIntExtra   ("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                                                                       0);
                    d_escriptions_res_id    = intent   .getIntExtra   ("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                                                       0);
                    t_rack_types_res_id     = intent   .getIntExtra   ("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                                                       0);

                    String filename = intent   .getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");

                    // A null filename is not equal to the empty string, so it passes here;
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveResultAfterExpanding = !"".equals(filename)  &&
                            intent    .getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false);
                    Playlist result = null;
                    // A CANCEL received before this point stops the intent before any resource or
                    // expander is touched.
                    if (cancelled) {
                        setStatus    (PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (null != playlist) {
                        Resources resources = getResources();
                        if (null != resources) {
                            // The expander is published to the field first, so CANCEL or onDestroy
                            // can cancel the build.
                            expander = new PlaylistExpander(playlist.getId(),
                                    playlist.getName());
                            if (null != expander) {
                            String[] audioFiles = resources.getStringArray(res_id);
                            String[] t_i_tles         = resources.getStringArray(t_i_tles_res_id);
                            String[] d_escriptions    = resources.getStringArray(d_escriptions_res_id);
                            String[] t_rack_types     = resources.getStringArray(t_rack_types_res_id);

                            // The new playlist takes source, play order, repeat mode and owner
                            // from the current one and its tracks from the four arrays; a null
                            // build result leads to ERROR_EXPANDING.
                            result = expander.setSource(playlist.getSource()          )
                                                              .setPlayOrder(   playlist.getPlayOrder()          )
                                                              .setRepeatMode(   playlist.getRepeatMode()          )
                                                              .setOwner(   playlist.getOwner()          )
                                                              .addTracks      (   audioFiles,
                                                                        t_i_tles,
                                                                        d_escriptions,
                                                                        t_rack_types                         )
                                                              .build(      );
                            }
                        }
                    }

                    // Cancellation takes precedence, so a cancelled build leaves currentPlaylist
                    // unchanged even if a result exists.
                    if (null != expander   &&
                            expander        .isCancelled()    ) {
                        setStatus    (PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (null != result) {
                        setStatus     (PlaylistStatus.EXPANDED);

                        if (null != result) {
                            Intent i = new Intent();
                            i.setAction("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = result;
                            i.putExtra  ("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", result.getId());

                            sendBroadcast(i);
                        }

                        // Runs after the EXPANDED broadcast, so the status goes EXPANDED, SAVING,
                        // then SAVED or ERROR_SAVING.
                        if (saveResultAfterExpanding) {
                            savePlaylist(result, filename);
                        }
                    } else {
                        setStatus    (PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus    (PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.action.SAVE".equals(action)) {
                // Saves currentPlaylist as it stands when this intent is handled; a null playlist
                // ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename
                        = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);


            } else if ("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.action.CANCEL".equals(action)) {
                ;   // this action is handled in onStartCommand!
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        if (null != intent) {
            String action = intent.getAction();

            // Runs on the main thread as each intent arrives and before it is queued, so a CANCEL
            // can stop a load or expand already in progress.
            if ("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag covers checks still ahead; the store and expander are cancelled
                // directly for work already running.
                cancelled = true;
                if (null != store) {
                    store.state = TaskState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // super still queues the CANCEL intent, which onHandleIntent then ignores.
        return super      .onStartCommand(intent, flags, startId);
    }
}

/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome with a broadcast. Every status change goes through setStatus, which
 * keeps it in a volatile field and writes its name to a private preferences file, so static
 * helpers can read it through any ContextWrapper without a service instance. The playlist lives in
 * a static field shared by all three actions: load fills it, expand reads it as a base and
 * replaces it, and save writes it out, so expand and save need it set first. Cancel intents are
 * caught in onStartCommand on the main thread, which sets flags that the worker checks after each
 * step. The action, broadcast and preferences names differ from the Audio95413 service, so the two
 * keep separate statuses and static playlists, while the extra keys are the same strings.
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
public class Audio95412_PlaylistManager extends IntentService {
    // actions:
    private static final String ACTION_LOAD =
            "com.DraleRo.OumKalthoum.Audio95412.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.DraleRo.OumKalthoum.Audio95412.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.DraleRo.OumKalthoum.Audio95412.PlaylistManager.action.SAVE";
    /**
     * Acted on in onStartCommand, before the request is queued, so it can reach a task that is
     * already running; onHandleIntent does nothing with it.
     */
    private static final String ACTION_CANCEL =
            "com.DraleRo.OumKalthoum.Audio95412.PlaylistManager.action.CANCEL";

    // general broadcasts:
    private static final String BROADCAST_ERROR =
            "com.DraleRo.OumKalthoum.Audio95412.PlaylistManager.broadcast.ERROR";

    // broadcasts for loading/saving:
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.DraleRo.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Carries EXTRA_STATUS and EXTRA_FILENAME; the LOADED broadcast carries only the filename, and
     * the playlist itself is read with getCurrentPlaylist.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.DraleRo.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.DraleRo.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_SAVED";

    // broadcasts for expanding:
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.DraleRo.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_EXPANDED";


    // extras for broadcast intents:
    private static final String EXTRA_FILENAME =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
    /**
     * Holds a PlaylistStatus name, so a receiver can turn it back into the constant with
     * PlaylistStatus.valueOf.
     */
    private static final String EXTRA_STATUS =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";
    /**
     * Set on expand broadcasts only; load and save broadcasts carry the filename instead.
     */
    private static final String EXTRA_PLAYLIST_ID =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";

    // extras for action_load:
    // length of time a file can exist before it is considered too "stale"
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // extras for action_expand:
    private static final String EXTRA_FILES_RES_ID =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Each of the four id extras defaults to 0 when absent and is passed straight to
     * Resources.getStringArray.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /* optional extras for 'action expand' */
    // automatically starts 'save' action after expanding
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // ivars:
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /* work objects */
    private volatile PlaylistFile store;
    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread;
     * volatile makes a newly created expander visible to those cancel paths.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a cancel intent and never cleared, so every later load or expand handled by this
     * instance ends as cancelled; a load still reads the file first and is discarded afterwards.
     */
    private volatile boolean cancelled;

    // Playlist object
    private static Playlist _playlist;
    /**
     * Static, so the playlist outlives the service instance; it is null until a load, an expand or
     * setCurrentPlaylist stores one.
     */
    static Playlist getCurrentPlaylist() {
        return _playlist;
    }

    /**
     * The name is given to the IntentService worker thread.
     */
    public Audio95412_PlaylistManager() {
        super("Audio95412_PlaylistManager");
    }

    /**
     * Returns a playlist only when the file loaded and is young enough, and records the reason
     * with setStatus otherwise, which is how the caller learns why null came back. Worked age
     * check with maxFileAge 86400000: a stamp 3600000 ms old gives expiryTime 3600000 and FRESH; a
     * stamp two days old gives 172800000 and STALE; a stamp in the future gives a negative age and
     * also STALE.
     */
    private Playlist loadPlaylist(final String filename, final long maxFileAge) {
        Playlist newPlaylist = null;
        Long versionTime = null;
        Long currentTime = null;
        long expiryTime = 0;
        // Assigned to the field before load starts, so onStartCommand can set its state to
        // CANCELLED while the read is in progress.
        store = new PlaylistFile();

        if (store != null) {
            try {
                // The time is taken before the read, so time spent loading does not add to the
                // file's age.
                currentTime = Long.valueOf(System.currentTimeMillis());
                store.load(this, filename);

                // A silent cancel sets no status here, so the caller still sees LOADING; a silent
                // failure sets ERROR_LOADING.
                if (!store.isCancelled() && !store.hasFailed()) {
                    // file exists:
                    versionTime = Long.valueOf(store.timestamp);
                    expiryTime = (currentTime.longValue() - versionTime.longValue());

                    // A maxFileAge of zero or below turns the age check off, so any file that
                    // loaded counts as FRESH.
                    if (maxFileAge <= 0 || (expiryTime >= 0 && expiryTime <= maxFileAge)) {
                        // file data loaded:
                        newPlaylist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to yield NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return newPlaylist;
    }

    /**
     * Reads the status that setStatus last wrote, so UI code can ask without binding the service.
     * With no entry the result is UNKNOWN, and a stored name that is not a PlaylistStatus constant
     * makes valueOf throw IllegalArgumentException. The preferences name must match the one in
     * setStatus.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper ctx)
    {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = ctx.getSharedPreferences(
                "com.DraleRo.OumKalthoum.Audio95412.PlaylistManager"
                , Context.MODE_PRIVATE);

        if (sp != null) {
            if (sp.contains("STATUS")) {
                ret = PlaylistStatus.valueOf(
                        sp.getString("STATUS"
                                , PlaylistStatus.UNKNOWN.name()));
            }
        }
        return ret;
    }

    /**
     * Replaces the playlist that expand and save read; after null, those requests end in
     * ERROR_EXPANDING or ERROR_SAVING.
     */
    static void setCurrentPlaylist(final Playlist newPlaylist) {
        _playlist = newPlaylist;
    }

    /**
     * Reached from ACTION_SAVE and from ACTION_EXPAND when the save flag is set, and ends with
     * either a SAVED broadcast or an error broadcast, each carrying the filename.
     */
    private void savePlaylist(final Playlist playlist,
                              final String filename) {
        // null playlist, null or empty filename
        if (playlist == null
                || filename == null
                || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // save status on the disk to allow access by UI
        setStatus(PlaylistStatus.SAVING);
        // Replacing store with a writer means onDestroy, which sees status SAVING, leaves this
        // write alone, while a cancel intent still sets its state.
        store = new PlaylistFile(playlist);

        if (store != null) {
            try {
                store.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // build return parameters
                Intent savedbroadcast = new Intent();
                savedbroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                savedbroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                savedbroadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(savedbroadcast);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
                return;
            }
        }
    }

    /**
     * The in-memory value feeds broadcastError and the NOT_LOADED broadcast, and the stored copy
     * feeds getStoredStatus. commit blocks until the write is done, so the stored status is
     * already on disk when the broadcast that follows goes out.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        // save status on the disk to allow access by UI
        SharedPreferences sp = getSharedPreferences(
                "com.DraleRo.OumKalthoum.Audio95412.PlaylistManager"
                , Context.MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name, so callers set the specific error status before calling;
     * the filename and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename,
                                final String playlistId) {
        Intent errorbroadcast = new Intent();
        errorbroadcast.setAction(BROADCAST_ERROR);
        errorbroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorbroadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) errorbroadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) errorbroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        sendBroadcast(errorbroadcast);
    }


    /**
     * True only between setStatus(EXPANDING) and the next status change, as seen in the stored
     * copy.
     */
    static boolean isExpanding(ContextWrapper ctx)
    {
        return (getStoredStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    /**
     * For example, a stored FRESH or SAVED gives false, and a stored LOADING gives true.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus storedStatus = getStoredStatus(ctx);
        return (storedStatus == PlaylistStatus.LOADING
                || storedStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Expand counts as saving because it may end in a save of the expanded playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus storedStatus = getStoredStatus(ctx);
        return (storedStatus == PlaylistStatus.SAVING
                || storedStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread when the service stops, including after stopSelf from a cancel. A
     * pending or running file task is marked cancelled unless a save is in progress, so a save is
     * left to finish; a running or pending expander is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING
                && store != null && (store.isPending() || store.isRunning())) {
            // request cancellation
            store.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    /**
     * onHandleIntent is called on a worker thread
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Queued intents arrive here one at a time, in the order they were started; a null one is
        // skipped.
        if (intent == null) return;

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the filename check, so a request without a filename goes
            // LOADING and then ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
            final long maxFileAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS
                    , 86400000L);

            // Missing and empty filenames are rejected before any file access.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            // On return the status is FRESH, STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
            // when the file task reported a cancel.
            Playlist newPlaylist = loadPlaylist(filename, maxFileAge);

            // The cancel check comes after the load, so a cancel during the read wins even over a
            // FRESH result: the playlist is dropped and CANCELLED_LOADING is sent. An expander
            // left cancelled by an earlier request on this instance also makes the load count as
            // cancelled.
            if (cancelled
                    || (store != null && store.isCancelled())
                    || (expander != null && expander.isCancelled())
                    ) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Null here means NOT_FOUND, STALE or ERROR_LOADING, also after a silent failure.
            // The status goes out with the broadcast.
            if (newPlaylist != null) {
                // send a return broadcast
                // build return parameters
                Intent returnBroadcast = new Intent();
                // The static playlist is set before the broadcast is sent, so a receiver calling
                // getCurrentPlaylist gets the new one.
                returnBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                returnBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // store playlist & send broadcast
                Audio95412_PlaylistManager.setCurrentPlaylist(newPlaylist);
                returnBroadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(returnBroadcast);
            } else {
                // send a return broadcast
                // build return parameters
                Intent returnBroadcast = new Intent();
                returnBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                returnBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // The status is the one loadPlaylist left, for example STALE for a file older than
                // maxFileAge.
                returnBroadcast.putExtra(EXTRA_STATUS, status.name());
                returnBroadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(returnBroadcast);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // Builds a new playlist from the current one's id, name, source, play order, repeat
            // mode and owner, plus tracks taken from four string-array resources named by the
            // intent.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist newPlaylist = null;
            Playlist currentPlaylist = null;

            /* get currently stored playlist information
            to populate new list
             */
            currentPlaylist = Audio95412_PlaylistManager.getCurrentPlaylist();

            // Checked before the extras are read; with no playlist there is no id, so the error
            // broadcast carries neither filename nor id.
            if (currentPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String playlistid = currentPlaylist.getId();
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID
                    , 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID
                    , 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID
                    , 0);
            final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID
                    , 0);

            // optional:
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Only an empty filename is ruled out here; with a missing filename the flag keeps its
            // sent value, and savePlaylist then sets ERROR_SAVING after EXPANDED.
            final boolean saveAfterExpanding = (
                    !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING
                            , false));

            /* expand playlist here */
            if (cancelled) {
                // A cancel that came before this point stops the request before any resource is
                // read or any expander is made.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylist.getId());
                return;
            } else if (currentPlaylist == null) {
                newPlaylist = null;
            } else {
                Resources r = getResources();
                if (r == null) {
                    newPlaylist = null;
                } else {
                    // Only id and name go to the constructor. Source, play order, repeat mode and
                    // owner are copied below.
                    expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());

                    if (expander == null) {
                        newPlaylist = null;
                    } else {
                        // The arrays go to addTracks in the order files, titles, descriptions,
                        // types.
                        String[] fileNames = r.getStringArray(filesResId);
                        String[] titles = r.getStringArray(titlesResId);
                        String[] descriptions = r.getStringArray(descriptionsResId);
                        String[] types_string = r.getStringArray(typesResId);

                        // The chained calls copy the current playlist's settings onto the expander
                        // before the tracks are added and the playlist is built.
                        newPlaylist = expander
                                .setSource(currentPlaylist.getSource())
                                .setPlayOrder(currentPlaylist.getPlayOrder())
                                .setRepeatMode(currentPlaylist.getRepeatMode())
                                .setOwner(currentPlaylist.getOwner())
                                .addTracks(fileNames, titles, descriptions, types_string)
                                .build();
                    }
                }
            }

            // Checked after build, so a cancel from onStartCommand during the build discards the
            // result even when build returned a playlist.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistid);
            } else {
                if (newPlaylist != null) {
                    // EXPANDED is stored before the broadcast and before any save, which then
                    // moves the status to SAVING and on to SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (newPlaylist != null) {
                        // send a return broadcast
                        // build return parameters
                        Intent returnBroadcast = new Intent();
                        returnBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        returnBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // store playlist & send broadcast
                        Audio95412_PlaylistManager.setCurrentPlaylist(newPlaylist);
                        // Receivers get only the id; the expanded playlist is the one
                        // getCurrentPlaylist now returns.
                        returnBroadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                        sendBroadcast(returnBroadcast);
                    }

                    // The save runs within this same request, after the EXPANDED broadcast, so
                    // receivers see EXPANDED before SAVED.
                    if (saveAfterExpanding) {
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    // Reached when getResources or the expander gave nothing, or when build
                    // returned null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistid);
                }
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves whatever playlist is currently shared; with none, savePlaylist turns this
            // SAVING into ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            Playlist playlist = Audio95412_PlaylistManager.getCurrentPlaylist();
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread for each start request before IntentService queues it, which is why
     * cancelling lives here while the worker may be busy with an earlier request. The cancel
     * intent is still queued afterwards, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // The flag stays set for the rest of this instance's life.
            cancelled = true;

            if (store != null) {
                // soft cancel:
                store.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }
            // stopSelf leads to onDestroy, which cancels any file task or expander that is still
            // pending or running.
            stopSelf();
        }
        // Passing the intent on lets IntentService queue it and track its start id as usual.
        return super.onStartCommand(intent, flags, startId);
    }
}

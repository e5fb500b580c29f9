/*
 * Runs playlist load, save and expand requests one at a time on an IntentService worker thread,
 * and reports each outcome twice: as a broadcast, and as a PlaylistStatus name committed to a
 * private SharedPreferences file that readStatus and the is… helpers read back. Load reads a
 * PlaylistFile and accepts it only if its timestamp is within a maximum age. Expand rebuilds the
 * current playlist through a PlaylistExpander from four string-array resources and can then save
 * it. Save writes the current playlist through a new PlaylistFile. The static currentPlaylist
 * links the three actions, and a cancel intent is intercepted in onStartCommand on the main
 * thread, where it sets flags that the worker checks after loading and before expanding.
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
 * A service that loads, saves and expands a playlist
 *
 */
public class Audio95423_PlaylistManager extends IntentService {

    /**
     * Names the preferences file that holds the status under the key "STATUS". The Audio95422
     * manager uses a different name, so each class keeps its own status, while the extra keys
     * below are the same strings in both classes.
     */
    private static final String SETTINGS_NAME = "com.DraleRo.OumKalthoum.Audio95423.PlaylistManager";

    /**
     * onHandleIntent matches these actions with equals, so an intent with any other action, or
     * with a null action, is ignored.
     */
    private static final String ACTION_LOAD = "com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.action.CANCEL";

    /**
     * Every broadcast is sent with CATEGORY_DEFAULT. ERROR and NOT_LOADED carry the status name in
     * EXTRA_STATUS, and LOADED, SAVED and NOT_LOADED carry the filename.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so it is shared by every instance in the process and outlives the service. A
     * successful load or expansion replaces it, and SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread, while onHandleIntent
     * writes these fields on the worker thread.
     */
    private volatile PlaylistFile playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last status passed to setStatus. broadcastError and the NOT_LOADED
     * broadcast read it, and onDestroy uses it to leave a store alone while saving.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent and never cleared, so it stays true for the rest of this service
     * instance; a new instance starts at false.
     */
    private volatile boolean cancelled;

    /**
     * Accessor for the current, most recently loaded or expanded, playlist
     * @return Playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Check if we're expanding a playlist based on inter process status
     * @param context Context
     * @return boolean
     */
    static boolean isExpanding(ContextWrapper context) {

        // Compares against the committed preference, not the instance field, so any component that
        // can open the preferences file can call it without a running service.
        return readStatus(context) == PlaylistStatus.EXPANDING;

    }

    /**
     * Check if we're loading or expanding a playlist based on inter process status
     * @param context Context
     * @return boolean
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if we're saving or expanding a playlist based on inter process status
     * @param context Context
     * @return boolean
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Read the last status from shared settings
     * @param context ContextWrapper
     * @return PlaylistStatus
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Returns UNKNOWN when nothing has been stored yet. A stored name that matches no
        // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS"))
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Update the current playlist inter process var
     * @param playlist Playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Lets other code set the playlist that a later SAVE or EXPAND intent works on.
        Audio95423_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * The name passed to super labels the IntentService worker thread.
     */
    public Audio95423_PlaylistManager() {
        super("Audio95423_PlaylistManager");
    }

    /**
     * Load a playlist from a file
     * @param filename String filename to load from
     * @param maxAgeMillisecs long if positive, max age in milliseconds; an older playlist is not loaded
     * @return Playlist
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        // Stays null unless the file loads, is neither cancelled nor failed, and passes the age
        // check.
        Playlist playlist = null;

        // Kept in the field rather than a local so that a cancel arriving on the main thread can
        // mark this store's state while the load runs.
        playlistStore = new PlaylistFile();

        if (playlistStore != null) {
            try {

                // Taken before load, so the time spent reading the file does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();

                playlistStore.load(this, filename);

                // An empty store yields null without changing the status, which stays LOADING.
                // A failed store yields null with ERROR_LOADING.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {

                    // Example: with maxAgeMillisecs 86400000 and a timestamp 3600000 ms before
                    // now, age is 3600000 and the playlist is FRESH. A timestamp 90000000 ms old,
                    // or one later than now (negative age), gives STALE and a null result.
                    long age = now - playlistStore.timestamp;

                    // A zero or negative maximum turns the age check off, so any stored playlist
                    // is accepted.
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {

                        playlist = playlistStore.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                    } else {

                        setStatus(PlaylistStatus.STALE);

                    }

                } else if (!playlistStore.isCancelled()) {

                    setStatus(PlaylistStatus.ERROR_LOADING);

                }

            } catch (FileNotFoundException fnfe) {

                // A missing file gets its own NOT_FOUND status. This catch must stay before the
                // IOException one, since FileNotFoundException is its subclass and Java rejects
                // the reverse order.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ioe) {
                ioe.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);

            }
        }

        return playlist;
    }

    /**
     * Save a playlist to a file
     * @param playlist Playlist playlist
     * @param filename String filename to write playlist
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist, a null or empty filename, or an IOException from write all fall through
        // to ERROR_SAVING and an error broadcast; only success returns early.
        if (playlist != null && filename != null && !"".equals(filename)) {

            // Set here as well as in the SAVE handler because EXPAND calls this method directly
            // after setting EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            // Stored in the field so that onDestroy sees it, and onDestroy does not mark it
            // cancelled while the status is SAVING.
            playlistStore = new PlaylistFile(playlist);

            if (playlistStore == null) {
                return;
            }

            try {

                playlistStore.write(this, filename);

                setStatus(PlaylistStatus.SAVED);

                // Sent only after SAVED is committed, so a receiver that calls readStatus sees
                // SAVED.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);

                return;

            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

        }

        // broadcastError reads the status field, so ERROR_SAVING must be set first to appear in
        // EXTRA_STATUS.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    /**
     * Update inter process status var
     * @param status PlaylistStatus
     */
    private void setStatus(PlaylistStatus status) {

        // The field is updated before the preferences, so the next broadcast in this process uses
        // the new value even if the preference write is skipped.
        this.status = status;

        SharedPreferences settings = getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously before it returns, so the stored status is in place
                // before the broadcast that follows.
                editor.commit();
            }
        }

    }

    /**
     * Tell the rest of the universe what happened
     * @param filename String
     * @param playlist_id String
     */
    private void broadcastError(String filename, String playlist_id) {
        // The filename and playlist id extras are added only when they are non-null, so receivers
        // must allow either to be absent.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlist_id != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {

        // Skipped while the status is SAVING. Otherwise a running or pending store is flagged
        // CANCELLED.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending()))
            playlistStore.state = TaskState.CANCELLED;

        // An expander that is still pending or running is cancelled when the service is destroyed.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            // Runs on the IntentService worker thread, one intent at a time in arrival order, so
            // LOAD, SAVE and EXPAND never overlap within one instance.
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // LOADING is committed before the filename is checked, so isLoadingOrExpanding
                // reports true from the moment this intent is handled.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // default max age is one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // An absent or empty filename fails without touching any file. EXTRA_FILENAME is
                // then added only in the empty case, because a null filename is skipped.
                if (filename == null || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {

                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked after the load returns and takes precedence over a
                    // loaded playlist: a playlist read before the cancel arrived is discarded, and
                    // currentPlaylist stays unchanged.
                    if (cancelled
                            || (playlistStore != null && playlistStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist != null) {

                        if (playlist != null) {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Replaced before the broadcast goes out, so a receiver in this
                            // process that calls getCurrentPlaylist gets the new playlist.
                            Audio95423_PlaylistManager.currentPlaylist = playlist;

                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(broadcastIntent);
                        }

                    } else {

                        // EXTRA_STATUS gives the reason: NOT_FOUND, STALE, ERROR_LOADING, or
                        // LOADING for an empty store.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        sendBroadcast(broadcastIntent);
                    }

                }

            } else if (ACTION_SAVE.equals(action)) {

                // Saves whatever currentPlaylist holds when this intent is handled, not when it
                // was sent; a null playlist ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(Audio95423_PlaylistManager.currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = Audio95423_PlaylistManager.currentPlaylist;

                // Without a current playlist there is nothing to expand, and the error broadcast
                // carries neither a filename nor an id.
                if (playlist == null) {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                } else {

                    // Captured before the rebuild, so the error and cancel broadcasts below carry
                    // the original id even after playlist is set to null.
                    String playlistId = playlist.getId();

                    // Each id defaults to 0 when its extra is missing. 0 names no resource, so
                    // getStringArray below throws Resources.NotFoundException unless all four ids
                    // are supplied.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, because "".equals(null) is false.
                    // savePlaylist then rejects it and reports ERROR_SAVING after the EXPANDED
                    // broadcast.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before any resources are read; the method returns without touching
                    // the expander field or currentPlaylist.
                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());

                        playlist = null;

                        return;
                    } else if (playlist != null) {

                        Resources resources = getResources();

                        if (resources != null) {

                            // Assigned to the field before building, so onStartCommand and
                            // onDestroy can cancel it while the build is in progress.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());

                            if (expander != null) {

                                final String[] files = resources.getStringArray(filesResId);

                                final String[] titles = resources.getStringArray(titlesResId);

                                final String[] descriptions = resources.getStringArray(descriptionsResId);

                                final String[] types = resources.getStringArray(trackTypesResId);

                                // The result keeps the id, name, source, play order, repeat mode and
                                // owner of the current playlist. Only the entries come from the
                                // resource arrays.
                                playlist = expander
                                        .setSource(playlist.getSource())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setOwner(playlist.getOwner())
                                        .addTracks(files, titles, descriptions, types)
                                        .build();

                            } else {

                                playlist = null;

                            }

                        } else {

                            playlist = null;

                        }

                    }

                    // A null expander means the build never started, so a null playlist here
                    // counts as an error, not a cancellation. A cancelled expander takes
                    // precedence even if build returned a playlist.
                    if (expander == null || !expander.isCancelled()) {

                        if (playlist == null) {

                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);

                        } else {

                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {

                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Replaced before the broadcast, so receivers that call
                                // getCurrentPlaylist see the expanded playlist.
                                Audio95423_PlaylistManager.currentPlaylist = playlist;

                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

                                sendBroadcast(broadcastIntent);

                            }

                            // Runs after the EXPANDED broadcast and overwrites the status with
                            // SAVING, then SAVED or ERROR_SAVING, so isExpanding is false once the
                            // save starts.
                            if (saveAfterExpanding)
                                savePlaylist(playlist, filename);

                        }

                    } else {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    }

                }

            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // IntentService calls this on the main thread before it queues the intent, so a cancel
        // takes effect while onHandleIntent is still busy with earlier work.
        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {

                // Flags the service, the current store and the expander, which covers a LOAD or
                // EXPAND at whatever stage it has reached.
                cancelled = true;

                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Asks the service to stop, which leads to onDestroy. The cancel intent is still
                // passed to super below and reaches onHandleIntent, where it does nothing.
                stopSelf();

            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

}

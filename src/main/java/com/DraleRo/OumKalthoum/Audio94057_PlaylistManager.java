/*
 * Runs playlist load, expand and save requests in sequence on the single worker thread that
 * IntentService provides, and announces each result as a broadcast with a filename, a playlist id
 * or a status name. onHandleIntent chooses the path by action: loadPlaylist for loads,
 * savePlaylist for saves, and a PlaylistExpander build on top of the shared playlist for
 * expansions. Progress passes through updateStatus, which stores it in memory and in shared
 * preferences, so the static is... queries work from any context. The playlist that results from a
 * load or expand is kept in a static field, which getPlaylist and setPlaylist also reach.
 * Cancellation arrives through onStartCommand, ahead of the queue, and marks any running file or
 * expansion task.
 */
package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Intents are queued and handled one after another in arrival order. A request therefore sees the
 * currentPlaylist left by the requests sent before it.
 */
public class Audio94057_PlaylistManager extends IntentService {

    // intent actions
    public static final String ACTION_LOAD_PLAYLIST = "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.action.SAVE";
    /**
     * Handled in onStartCommand on the main thread rather than in the queue, so it can affect work
     * that is already in progress.
     */
    public static final String ACTION_CANCEL = "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.action.CANCEL";

    // parameters
    public static final String EXTRA_FILENAME = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
    /**
     * Upper bound on the file's age in milliseconds. DEFAULT_MAX_AGE is used when it is absent,
     * and any value of 0 or less disables the check.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * This and the three extras below are string-array resource ids, which are read during
     * expansion and handed together to addTracks.
     */
    public static final String EXTRA_FILES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read only by the expand branch. The save target is EXTRA_FILENAME.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // results
    public static final String EXTRA_STATUS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";
    /**
     * Set on expand outcomes, both success and error. Load and save outcomes carry EXTRA_FILENAME
     * instead.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Preferences file where the last status is written under the PREF_STATUS key.
     */
    public static final String PREFS_NAME = "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager";
    public static final String PREF_STATUS = "STATUS";

    // broadcast actions
    public static final String BROADCAST_PLAYLIST_LOADED = "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load completed without a playlist, with EXTRA_STATUS giving the reason.
     * Cancellation and a missing filename use BROADCAST_ERROR.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Always has EXTRA_STATUS, plus EXTRA_FILENAME or EXTRA_PLAYLIST_ID when the sender knows one.
     */
    public static final String BROADCAST_ERROR = "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.ERROR";

    /**
     * 86,400,000 ms. When the extra is absent, a file written 30 hours earlier is treated as
     * stale.
     */
    private static final long DEFAULT_MAX_AGE = DateUtils.DAY_IN_MILLIS;

    // operational data
    private static Playlist currentPlaylist = null;
    /**
     * Mirrors the persisted status in memory. The error and NOT_LOADED broadcasts copy it, so each
     * outcome calls updateStatus before sending.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Most recent load or save task, replaced each time. It is volatile because the main thread
     * reads it in onStartCommand and onDestroy.
     */
    private volatile PlaylistFile playlistStorage;
    /**
     * Most recent expansion builder. It stays set after the build, so the load branch's
     * cancellation test still sees its flag.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * ACTION_CANCEL sets it and nothing clears it, so every load or expand this instance handles
     * afterwards is reported as cancelled.
     */
    private volatile boolean cancelled;

    // basic operation
    public Audio94057_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio94057_PlaylistManager");
    }

    /**
     * Returns the playlist from the last successful load or expand, or from setPlaylist, or null.
     * Being static, it survives the service instance.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Produces a playlist only when the file task did not fail or get cancelled and the file is
     * recent enough. In every other case it returns null, with the reason left in status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeInMillisecs) {

        Playlist playlist = null;
        playlistStorage = new PlaylistFile();
        if (playlistStorage != null) {

            try {
                // Captured before reading starts, so a slow read does not make the file look
                // older.
                long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);

                // if it's not busy or failed, read it in and return it; otherwise return null
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {

                    // check timestamp for age
                    long age = now - playlistStorage.timestamp;
                    // Example: with a max age of 86,400,000 and a timestamp 7,200,000 ms before
                    // now, the file is read and marked FRESH. With a timestamp 90,000,000 ms back,
                    // it is STALE. A future timestamp gives a negative age, which is stale unless
                    // the check is off.
                    if (maxAgeInMillisecs <= 0 || (age >= 0 && age <= maxAgeInMillisecs)) {
                        playlist = playlistStorage.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        updateStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistStorage.hasFailed()) {
                    // Reached only when the task failed. A cancelled task falls through with
                    // status still LOADING, and the caller turns that into CANCELLED_LOADING.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // This catch must precede the IOException one, since FileNotFoundException extends
                // it. An absent file is reported as NOT_FOUND and not as ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Lets any component read progress from preferences without holding the service. It returns
     * UNKNOWN before the first write. valueOf needs an exact constant name, and updateStatus
     * stores name().
     */
    static PlaylistStatus loadStoredStatus(final ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Overwrites the shared playlist, which is the base that an expand starts from.
     */
    static void setPlaylist(final Playlist playlist) {
        Audio94057_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Any one of a null playlist, a null or empty filename, or an IOException from write results
     * in ERROR_SAVING and BROADCAST_ERROR. BROADCAST_PLAYLIST_SAVED is sent only after write
     * returns.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {

        boolean ok = false;

        if (playlist != null && filename != null && !"".equals(filename)) {

            updateStatus(PlaylistStatus.SAVING);
            // Assigned while status is SAVING, so onDestroy recognises a write in progress and
            // does not cancel it.
            playlistStorage = new PlaylistFile(playlist);
            if (playlistStorage != null) {

                try {
                    playlistStorage.write(this, filename);

                    // broadcast completion
                    updateStatus(PlaylistStatus.SAVED);
                    Intent completedIntent = new Intent();
                    completedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    completedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    completedIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(completedIntent);

                    // Only set once write returned and the SAVED broadcast was sent.
                    ok = true;

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        if (!ok) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            // The filename can be null here, in which case the error intent omits it.
            broadcastError(filename, null);
        }
    }

    /**
     * Because commit is synchronous, the preference holds the new status before any broadcast that
     * follows, so receivers that query loadStoredStatus read it.
     */
    private void updateStatus(final PlaylistStatus newStatus) {

        status = newStatus;

        // persist status
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Includes the current status field, so callers update it first. Callers pass null for
     * whichever identifier they lack.
     */
    private void broadcastError(final String filename, final String playlistID) {

        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * Based only on the stored value. After a process death mid-task, the last in-progress status
     * stays until another request replaces it.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (loadStoredStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = loadStoredStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Also true for a moment at the start of every SAVE action, because SAVING is written before
     * the filename is validated.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = loadStoredStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    /**
     * A running or pending file task is cancelled unless status is SAVING, so an unfinished write
     * is allowed to complete. A running or pending expansion is always cancelled.
     */
    @Override
    public void onDestroy() {

        // cancel file task if running
        if (status != PlaylistStatus.SAVING && playlistStorage != null &&
                (playlistStorage.isRunning() || playlistStorage.isPending())) {
            playlistStorage.state = TaskState.CANCELLED;
        }

        // cancel expansion if running
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Apart from cancel, each action sends one outcome broadcast. A successful expand with
     * saveAfter adds the save's broadcast after it.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD_PLAYLIST.equals(action)) {

                // LOAD PLAYLIST
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default accepts a file up to a day old. Passing 0 accepts any age.
                final long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);

                    // broadcast result
                    if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        // Cancellation overrides a successfully read playlist, and the shared
                        // field is left untouched. A kept expander from an earlier cancelled
                        // expansion also triggers this branch.
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent completedIntent = new Intent();
                            completedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            completedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before sendBroadcast, so getPlaylist returns this playlist to
                            // receivers. If the load fails, the earlier playlist remains.
                            Audio94057_PlaylistManager.currentPlaylist = playlist;
                            completedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(completedIntent);
                        }
                    }
                    else {
                        Intent completedIntent = new Intent();
                        completedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        completedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status carried here is STALE, NOT_FOUND or ERROR_LOADING, including
                        // when the file task failed.
                        completedIntent.putExtra(EXTRA_STATUS, status.name());
                        completedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(completedIntent);
                    }
                }
                else {
                    // Without a filename, nothing is read and the outcome is ERROR_LOADING.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND_PLAYLIST.equals(action)) {

                // EXPAND
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;

                // Expansion needs a shared playlist from an earlier load or setPlaylist. If there
                // is none, it ends in ERROR_EXPANDING with no id.
                final Playlist existingPlaylist = currentPlaylist;
                if (existingPlaylist != null) {
                    final String playlistID = existingPlaylist.getId();
                    // Each missing id extra becomes 0, which is not a valid resource id, so
                    // getStringArray throws Resources.NotFoundException. All four must be
                    // supplied.
                    final int filesResourceID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // When the flag is true, a null filename still yields true here. The expansion
                    // succeeds, and savePlaylist then reports ERROR_SAVING for the null name.
                    final boolean saveAfter = (!"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Only checked before the build. A cancel during the build shows up afterwards
                    // as the expander's isCancelled.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, existingPlaylist.getId());
                        return;
                    }
                    else if (existingPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Only the entries are taken from resources. The id, name, source,
                            // play order, repeat mode and owner come from the existing
                            // playlist.
                            playlistExpander = new PlaylistExpander(existingPlaylist.getId(), existingPlaylist.getName());
                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesResourceID);
                                final String[] titles = resources.getStringArray(titlesResourceID);
                                final String[] descriptions = resources.getStringArray(descriptionsResourceID);
                                final String[] trackTypes = resources.getStringArray(trackTypesResourceID);

                                playlist = playlistExpander.setSource(existingPlaylist.getSource())
                                        .setPlayOrder(existingPlaylist.getPlayOrder())
                                        .setRepeatMode(existingPlaylist.getRepeatMode())
                                        .setOwner(existingPlaylist.getOwner())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // broadcast result
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // A cancel during the build wins over its result, just as for loads, so
                        // the shared playlist is not replaced.
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else if (playlist != null) {

                        // completed successfully
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent completedIntent = new Intent();
                            completedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            completedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast, so receivers see the expanded
                            // playlist through getPlaylist.
                            Audio94057_PlaylistManager.currentPlaylist = playlist;
                            completedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(completedIntent);
                        }

                        // save playlist if requested
                        if (saveAfter) {
                            // Reuses the same filename. Its SAVED or error broadcast comes after
                            // EXPANDED, and the persisted status ends as SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        // Reached when getResources gave null or build returned null.
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE_PLAYLIST.equals(action)) {

                // SAVE
                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the shared playlist as it is. With none, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for every start, before IntentService queues the intent, so a
     * cancel takes effect while the worker is busy. The cancel intent is then queued as well, and
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {

                cancelled = true;
                if (playlistStorage != null) {
                    // Cancels the file task even during a save, which onDestroy avoids.
                    playlistStorage.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stops the service, which leads to onDestroy and its own checks on the tasks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

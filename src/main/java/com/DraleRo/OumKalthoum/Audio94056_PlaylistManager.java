/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a broadcast carrying a filename, a playlist id or a status name.
 * onHandleIntent dispatches by action: loads go through loadPlaylist, saves through savePlaylist,
 * and expansions build a new playlist with PlaylistExpander on top of the shared one. Every step
 * records its progress through updateStatus, which keeps it in a field and in shared preferences,
 * so the static is... checks can read it from any context. A successfully loaded or expanded
 * playlist goes into a static field that getPlaylist and setPlaylist also use. Cancel requests are
 * caught in onStartCommand before queuing, and they flag whatever file or expansion task is
 * running.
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
 * IntentService handles intents in arrival order on a single worker thread, so a load, an expand
 * and a save sent in that order run in that order, and each sees the currentPlaylist left by the
 * one before.
 */
public class Audio94056_PlaylistManager extends IntentService {

    // intent actions
    public static final String ACTION_LOAD_PLAYLIST = "com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = "com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = "com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.action.SAVE";
    /**
     * Acted on in onStartCommand, on the main thread, so it can reach a request that is already
     * running instead of waiting behind it in the queue.
     */
    public static final String ACTION_CANCEL = "com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.action.CANCEL";

    // parameters
    public static final String EXTRA_FILENAME = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
    /**
     * Maximum file age in milliseconds. When the extra is absent, DEFAULT_MAX_AGE applies, and
     * zero or a negative value turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * This and the next three extras are string-array resource ids that expansion reads and passes
     * together to addTracks.
     */
    public static final String EXTRA_FILES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Only the expand branch reads this flag, and it saves to the file named by EXTRA_FILENAME.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // results
    public static final String EXTRA_STATUS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";
    /**
     * Sent with expand results and expand errors. Load and save outcomes carry EXTRA_FILENAME
     * instead.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Preferences file where updateStatus writes the last status under the PREF_STATUS key.
     */
    public static final String PREFS_NAME = "com.DraleRo.OumKalthoum.Audio94056.PlaylistManager";
    public static final String PREF_STATUS = "STATUS";

    // broadcast actions
    public static final String BROADCAST_PLAYLIST_LOADED = "com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load ran but produced no playlist, with the reason in EXTRA_STATUS. A
     * cancellation or a missing filename goes to BROADCAST_ERROR instead.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Always carries EXTRA_STATUS, and adds EXTRA_FILENAME or EXTRA_PLAYLIST_ID when the caller
     * has one.
     */
    public static final String BROADCAST_ERROR = "com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.broadcast.ERROR";

    /**
     * One day, 86,400,000 ms. On a load without the max-age extra, a file stamped 25 hours ago is
     * stale.
     */
    private static final long DEFAULT_MAX_AGE = DateUtils.DAY_IN_MILLIS;

    // operational data
    private static Playlist currentPlaylist = null;
    /**
     * In-memory copy of the last status. broadcastError and the NOT_LOADED broadcast read it, so
     * updateStatus has to run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * File task of the most recent load or save, replaced on each one. It is volatile because
     * onStartCommand and onDestroy read it from the main thread.
     */
    private volatile PlaylistFile playlistStorage;
    /**
     * Builder of the most recent expansion. It is not cleared afterwards, so a later load's
     * cancellation check still looks at its flag.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set by ACTION_CANCEL and never reset, so every later load or expand that this instance
     * handles ends as a cancellation.
     */
    private volatile boolean cancelled;

    // basic operation
    public Audio94056_PlaylistManager() {
        // The name is given to the worker thread that IntentService creates.
        super("Audio94056_PlaylistManager");
    }

    /**
     * Returns the last playlist that was loaded, expanded or set, or null. The field is static, so
     * it outlives the service instance that filled it.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the file task neither failed nor was cancelled and the file
     * passes the age check. Otherwise it returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeInMillisecs) {

        Playlist playlist = null;
        playlistStorage = new PlaylistFile();
        if (playlistStorage != null) {

            try {
                // Read before load, so the age is measured from the start of the request and the
                // time spent reading does not add to it.
                long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);

                // if it's not busy or failed, read it in and return it; otherwise return null
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {

                    // check timestamp for age
                    long age = now - playlistStorage.timestamp;
                    // With a max age of 86,400,000 and a file stamped 3,600,000 ms ago, the age is
                    // 3,600,000 and the file is read. A timestamp ahead of the clock gives a
                    // negative age, which counts as stale unless the max age is 0 or less.
                    if (maxAgeInMillisecs <= 0 || (age >= 0 && age <= maxAgeInMillisecs)) {
                        playlist = playlistStorage.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        updateStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistStorage.hasFailed()) {
                    // Only a failure lands here. A cancelled task skips both branches and leaves
                    // status at LOADING, and onHandleIntent then reports it as CANCELLED_LOADING.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // This catch must come before the IOException one, because FileNotFoundException
                // is its subclass; a missing file gets NOT_FOUND rather than ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so other components can check progress without a reference to
     * the service. It returns UNKNOWN until something has been stored, and Enum.valueOf accepts
     * only constant names, which is what updateStatus writes.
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
     * Replaces the shared playlist. An expand builds on whatever is stored here.
     */
    static void setPlaylist(final Playlist playlist) {
        Audio94056_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from write each end in
     * ERROR_SAVING and BROADCAST_ERROR. Only a write that returns normally sends
     * BROADCAST_PLAYLIST_SAVED.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {

        boolean ok = false;

        if (playlist != null && filename != null && !"".equals(filename)) {

            updateStatus(PlaylistStatus.SAVING);
            // Kept in the field while status is SAVING, which tells onDestroy to let this write
            // run to the end.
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

                    // Reached only after write returned and the SAVED broadcast went out.
                    ok = true;

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        if (!ok) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            // The filename may be null here, and broadcastError then leaves it out of the intent.
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so the stored value is already current when the broadcast that
     * follows is sent, and a receiver calling loadStoredStatus sees the new status.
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
     * Reports whatever status is in the field, so callers set it first. They pass null for the
     * filename or the id when they do not have it.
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
     * Reads only the persisted value. If the process dies in the middle of a task, this keeps
     * returning the last in-progress status until another request overwrites it.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (loadStoredStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = loadStoredStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The SAVE action sets SAVING before it checks the filename, so this briefly returns true even
     * for a save that is about to be rejected.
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
     * A file task is left alone while status is SAVING, so a write that has started finishes.
     * Loads and expansions that are running or pending are cancelled.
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
     * Except for cancel, every action ends with one result broadcast. A successful expand with
     * saveAfter sends a second one from savePlaylist.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD_PLAYLIST.equals(action)) {

                // LOAD PLAYLIST
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, loads accept files up to one day old. An explicit 0 loads the
                // file whatever its age.
                final long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);

                    // broadcast result
                    if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        // A cancellation takes precedence even when a playlist was read, so
                        // nothing is published. The expander check also matches an earlier
                        // expansion that was cancelled, because the field is kept.
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent completedIntent = new Intent();
                            completedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            completedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so a receiver that calls getPlaylist gets the
                            // new playlist. On any other outcome the previous one stays.
                            Audio94056_PlaylistManager.currentPlaylist = playlist;
                            completedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(completedIntent);
                        }
                    }
                    else {
                        Intent completedIntent = new Intent();
                        completedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        completedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING, including when
                        // the file task failed.
                        completedIntent.putExtra(EXTRA_STATUS, status.name());
                        completedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(completedIntent);
                    }
                }
                else {
                    // A null or empty filename is reported as ERROR_LOADING, and no file is
                    // touched.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND_PLAYLIST.equals(action)) {

                // EXPAND
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;

                // Expansion starts from the shared playlist, so a load or setPlaylist must run
                // first. Without one, it fails straight away with ERROR_EXPANDING and no id.
                final Playlist existingPlaylist = currentPlaylist;
                if (existingPlaylist != null) {
                    final String playlistID = existingPlaylist.getId();
                    // A missing resource extra gives 0, which is never a valid resource id, and
                    // Resources.getStringArray throws NotFoundException for it. All four ids have
                    // to be sent.
                    final int filesResourceID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test when the flag is set. The expansion still
                    // succeeds, and savePlaylist then rejects the null name with ERROR_SAVING.
                    final boolean saveAfter = (!"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Checked once before the build starts. A cancel that arrives during the build
                    // is caught afterwards through the expander's own flag.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, existingPlaylist.getId());
                        return;
                    }
                    else if (existingPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expanded playlist keeps the existing id, name, source,
                            // play order, repeat mode and owner. Only the entries come from
                            // resources.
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
                        // As with loads, a cancel during the build takes precedence over its
                        // result, and the shared playlist stays as it was.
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
                            // Replaced before the broadcast, so receivers that call getPlaylist
                            // see the expanded version.
                            Audio94056_PlaylistManager.currentPlaylist = playlist;
                            completedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(completedIntent);
                        }

                        // save playlist if requested
                        if (saveAfter) {
                            // Uses the same filename extra. The SAVED or error broadcast follows
                            // EXPANDED, and the final stored status is SAVED or ERROR_SAVING
                            // rather than EXPANDED.
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        // Reached when resources were unavailable or build returned no playlist.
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
                // Saves whatever the shared playlist holds. With none, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for each start request, before IntentService queues it, so a cancel
     * can reach a task already running on the worker thread. The cancel intent is still passed on
     * and queued, and onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {

                cancelled = true;
                if (playlistStorage != null) {
                    // Unlike onDestroy, this cancels the file task even while a save is in
                    // progress.
                    playlistStorage.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stops the service, which leads to onDestroy and its own cancellation checks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

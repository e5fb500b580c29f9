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
 * Background service (with worker thread) to load, save and expand playlists.
 * Provides static helper methods to check the current status of playlist tasks and get the current (loaded or expanded) playlist.
 * Communication with the calling activities/services happens through broadcasts. Each playlist action
 * (load, expand or save) has a dedicated event:
 *    PLAYLIST_LOADED, PLAYLIST_EXPANDED or PLAYLIST_SAVED - when the corresponding task completes successfully
 *    PLAYLIST_NOT_LOADED - when a playlist could not be loaded
 *    ERROR - when the corresponding task ends in error or is cancelled
 */
public class Audio94048_PlaylistManager extends IntentService {

    //parameter/extra name definitions:
    private  static final String PACKAGE = "com.DraleRo.OumKalthoum.Audio94048.PlaylistManager";
    /**
     * Extra names use this prefix without the Audio94048 segment, so they match those in
     * Audio94049_PlaylistManager; action names and the status preferences file differ per class.
     */
    private  static final String EXTRA_PACKAGE = "com.DraleRo.OumKalthoum.PlaylistManager";
    public static final String                          ACTION_LOAD = PACKAGE + ".action.LOAD",
                                                        ACTION_EXPAND = PACKAGE + ".action.EXPAND",
                                                        ACTION_SAVE = PACKAGE + ".action.SAVE",
                                                        ACTION_CANCEL = PACKAGE + ".action.CANCEL",
                                                        ACTION_SUFFIX_PLAYLIST_LOADED = PACKAGE + ".broadcast.PLAYLIST_LOADED",
                                                        ACTION_SUFFIX_PLAYLIST_NOT_LOADED = PACKAGE + ".broadcast.PLAYLIST_NOT_LOADED",
                                                        ACTION_SUFFIX_PLAYLIST_EXPANDED = PACKAGE + ".broadcast.PLAYLIST_EXPANDED",
                                                        ACTION_SUFFIX_PLAYLIST_SAVED = PACKAGE + ".broadcast.PLAYLIST_SAVED",
                                                        ACTION_SUFFIX_ERROR = PACKAGE + ".broadcast.ERROR";
    public  static final String                         EXTRA_FILENAME = EXTRA_PACKAGE + ".extra.FILENAME",                             //used in calls to LOAD, SAVE or EXPAND
                                                        EXTRA_PLAYLIST_ID = EXTRA_PACKAGE + ".extra.PLAYLIST_ID",                       //returned in EXPANDED and ERROR broadcasts
                                                        EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PACKAGE + ".extra.SAVE_AFTER_EXPANDING",    //used in calls to EXPAND
                                                        EXTRA_MAX_AGE_MILLISECS = EXTRA_PACKAGE + ".extra.MAX_AGE_MILLISECS",           //maximum playlist file age, used for calls to LOAD (default 24hrs)
                                                        EXTRA_STATUS = EXTRA_PACKAGE + ".extra.STATUS",                                 //status of a playlist operation, returned in broadcasts
                                                        EXTRA_FILES_RES_ID = EXTRA_PACKAGE + ".extra.FILES_RES_ID",                     //string array resource with the track files
                                                        EXTRA_TITLES_RES_ID = EXTRA_PACKAGE + ".extra.TITLES_RES_ID",                   //string array resource with the track titles
                                                        EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PACKAGE + ".extra.DESCRIPTIONS_RES_ID",       //string array resource with the track descriptions
                                                        EXTRA_TRACK_TYPES_RES_ID = EXTRA_PACKAGE + ".extra.TRACK_TYPES_RES_ID";         //string array resource with the track types
    private static final String                         PREF_KEY_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives a service instance and is read through getCurrentPlaylist.
     */
    private static Playlist                             currentPlaylist;                         //provides access to the currently loaded or expanded playlist
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile     PlaylistStatus                 status = PlaylistStatus.UNKNOWN;         //provides access to the current playlist task execution status
    private volatile     PlaylistFile                   playlistFile;                            //PlaylistFile used for loading and saving
    private volatile     PlaylistExpander               expander;                                //PlaylistExpander used to expand playlists, constructed from resources
    /**
     * Set only by ACTION_CANCEL and never cleared, so every later LOAD, and every EXPAND with a
     * current playlist, handled by this instance ends as cancelled.
     */
    private volatile     boolean                        cancelled;

    /**
     * Static helper method to retrieve the current playlist (used by the calling activity/service)
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Lets a caller install a playlist for a later EXPAND or SAVE without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Static helper method to read the current status of the PlaylistManager service
     * @return either UNKNOWN (initial or default status) or a specific status
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The status stays in private preferences after the service stops, so it reports the last
        // recorded status, not whether a task is running.
        SharedPreferences prefs = context.getSharedPreferences(PACKAGE, Context.MODE_PRIVATE);
        // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
        if (prefs != null && prefs.contains(PREF_KEY_STATUS))
            result = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    /**
     * Helper method to check whether the PlaylistManager service is expanding the current playlist
     * @param context usually an activity
     * @return true if the PlaylistManager service is expanding the current playlist
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts here because an EXPAND may also save when SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audio94048_PlaylistManager() {
        super("Audio94048_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancelling only marks state or calls cancel(); onHandleIntent checks these flags after the
     * load or build returns.
     */
    @Override
    public void onDestroy() {
        //cancel unfinished tasks, except a running save
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
            playlistFile.state = TaskState.CANCELLED;
        // The expander is cancelled whatever the status, even during a save that follows an
        // expansion.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Handles the requests pushed by the activity/service on a worker thread
     * @param intent supported actions are LOAD (loads a specific playlist), EXPAND (expands the current playlist) or
     *               SAVE (saves the current playlist) - corresponding actions are ACTION_LOAD, ACTION_EXPAND and ACTION_SAVE (see above)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the filename is checked, so an empty name shows LOADING
            // briefly before ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms; the int product fits
            // below 2^31 and is widened to long.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
            if (filename != null && !"".equals(filename)) {
                Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                // Cancellation is tested after loadPlaylist returns and wins over a loaded
                // playlist, which is then dropped; a cancelled expander from an earlier EXPAND
                // also counts.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent response = new Intent();
                        response.setAction(ACTION_SUFFIX_PLAYLIST_LOADED);
                        response.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast so receivers calling getCurrentPlaylist see
                        // it; the status stays FRESH as set by loadPlaylist.
                        Audio94048_PlaylistManager.currentPlaylist = loadedPlaylist;
                        response.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(response);
                    }
                } else {
                    // The status sent is what loadPlaylist left: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    Intent response = new Intent();
                    response.setAction(ACTION_SUFFIX_PLAYLIST_NOT_LOADED);
                    response.addCategory(Intent.CATEGORY_DEFAULT);
                    response.putExtra(EXTRA_STATUS, status.name());
                    response.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(response);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        }
        else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // The static playlist is read once, so a setCurrentPlaylist during expansion does not
            // change what is expanded.
            Playlist expanded = null, original = currentPlaylist;
            String playlistID = null;
            if (original != null) {
                playlistID = original.getId();
                // A missing resource extra gives 0, which is not a valid resource ID, so
                // getStringArray throws Resources.NotFoundException.
                final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
                        titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
                        descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
                        trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test; savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, original.getId());
                    return;
                } else if (original != null) {
                    Resources r = getResources();
                    if (r != null) {
                        // Stored in the field before build() so onStartCommand or onDestroy can
                        // cancel it while it runs.
                        expander = new PlaylistExpander(original.getId(), original.getName());
                        if (expander != null) {
                            String[] filenames = r.getStringArray(filesResID),
                                    titles = r.getStringArray(titlesResID),
                                    descriptions = r.getStringArray(descriptionsResID),
                                    types = r.getStringArray(trackTypesResID);
                            expanded = expander.setSource(original.getSource()).setPlayOrder(original.getPlayOrder()).setRepeatMode(original.getRepeatMode()).setOwner(original.getOwner()).addTracks(filenames, titles, descriptions, types).build();
                        }
                    }
                }
                // Checked before the result, so a cancel during build() wins even if a playlist
                // was built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                }
                else if (expanded != null) {
                    // EXPANDED is stored and broadcast before any save; with SAVE_AFTER_EXPANDING
                    // the status then moves to SAVING and SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (expanded != null) {
                        Intent response = new Intent();
                        response.setAction(ACTION_SUFFIX_PLAYLIST_EXPANDED);
                        response.addCategory(Intent.CATEGORY_DEFAULT);
                        Audio94048_PlaylistManager.currentPlaylist = expanded;
                        response.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                        sendBroadcast(response);
                    }
                    // The save runs on the same worker thread, so queued requests wait for it.
                    if (saveAfterExpanding)
                        savePlaylist(expanded, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
        else if (ACTION_CANCEL.equals(action)) {

        }
        return;
    }

    @Override
    public int onStartCommand (Intent intent , int flags , int startId) {
        // Cancel is handled here on the main thread because onHandleIntent would only see it after
        // the requests queued ahead of it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null)
                playlistFile.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        // The cancel intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads a playlist from a file, unless the file is older than the given maximum age
     * @param filename name of the file to be loaded
     * @param maxFileAgeInMillisecs maximum file age, ignored if not positive
     * @return the loaded playlist or null in case of any errors
     */
    private Playlist loadPlaylist(final String filename, final long maxFileAgeInMillisecs) {
        Playlist result = null;
        // The field is replaced so cancel requests reach the file being loaded.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before loading, so time spent reading does not add to the file age.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) { //cancelled or failed
                    if (playlistFile.hasFailed())                             //result stays null
                        setStatus(PlaylistStatus.ERROR_LOADING);
                }
                else {
                    // Example: with 86,400,000 ms allowed, a file stamped 25 hours ago has age
                    // 90,000,000 ms and is STALE; a future timestamp gives a negative age and is
                    // STALE too.
                    final long fileAge = now - playlistFile.timestamp;
                    // A maximum age of zero or less accepts a file of any age.
                    if (maxFileAgeInMillisecs <= 0 || (fileAge >= 0 && fileAge <= maxFileAgeInMillisecs)) { //consider file age
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                        setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException fne) {
                // FileNotFoundException is an IOException, so its catch must come first; a missing
                // file is NOT_FOUND, not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename ends as ERROR_SAVING before any file is
        // created.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // onDestroy does not cancel this file while the status is SAVING.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null)
                return;
            try {
                playlistFile.write(this, filename);
                // SAVED is stored before the broadcast so receivers calling readStatus already see
                // it.
                setStatus(PlaylistStatus.SAVED);
                Intent response = new Intent();
                response.setAction(ACTION_SUFFIX_PLAYLIST_SAVED);
                response.addCategory(Intent.CATEGORY_DEFAULT);
                response.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(response);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Once set, the status is stored in the service's preferences and can be checked by other activities without having a reference
     * to the service instance
     * @param newStatus see PlaylistStatus enum values
     */
    private void setStatus(PlaylistStatus newStatus) {
        // Set first because the broadcasts read this field for EXTRA_STATUS.
        status = newStatus;

        SharedPreferences prefs = getSharedPreferences(PACKAGE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_STATUS, newStatus.name());
                // commit() writes synchronously on the worker thread, so the value is stored
                // before the broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts status in case of errors
     * @param filename the loaded or saved file (for loading and saving)
     * @param playlistID the expanded playlist (for expanding)
     */
    private void broadcastError(String filename, String playlistID) {
        Intent response = new Intent();
        response.setAction(ACTION_SUFFIX_ERROR);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        // Every caller runs setStatus first, so this reports the status of the failed task.
        response.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            response.putExtra(EXTRA_FILENAME, filename);
        if (playlistID != null)
            response.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        sendBroadcast(response);
    }


}

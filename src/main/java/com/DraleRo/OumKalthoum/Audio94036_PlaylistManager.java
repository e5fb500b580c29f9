/*
 * Runs playlist jobs one at a time on the IntentService worker thread: it loads a playlist file
 * and checks its age, expands the in-memory playlist with tracks from four string-array resources,
 * and writes a playlist back to a file. Each step records a PlaylistStatus in the status field and
 * also stores it in a private SharedPreferences file, so the static readStatus helpers can answer
 * from any Context even when no job is running. Results reach other code through the static
 * currentPlaylist, which a successful load or expand replaces, and through broadcasts carrying the
 * filename, playlist id or status name. A cancel intent is caught in onStartCommand on the main
 * thread, before it is queued, and sets flags that the worker checks after a load and before and
 * after an expansion. Expand and save act on whatever currentPlaylist holds at that moment, so a
 * load or setCurrentPlaylist must come first.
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

public class Audio94036_PlaylistManager extends IntentService {
    /**
     * Name of the preferences file that holds the persisted status under SP_KEY_STATUS; it is also
     * the prefix of every broadcast action below.
     */
    private static final String SHARED_PREFS = "com.DraleRo.OumKalthoum.Audio94036.PlaylistManager";
    private static final String SP_KEY_STATUS = "STATUS";

    /**
     * Request actions matched in onHandleIntent; CANCEL is also acted on in onStartCommand before
     * the intent is queued.
     */
    private static final String ACTION_LOAD = "com.DraleRo.OumKalthoum.Audio94036.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.DraleRo.OumKalthoum.Audio94036.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.DraleRo.OumKalthoum.Audio94036.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.DraleRo.OumKalthoum.Audio94036.PlaylistManager.action.CANCEL";

    /**
     * Same string as ERROR_FILENAME_KEY, so requests and outgoing broadcasts carry the filename
     * under one key.
     */
    private static final String EXTRA_FILENAME = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
    /**
     * Resource ids of string arrays used by EXPAND; each defaults to 0 when the extra is absent,
     * so callers must supply real string-array ids.
     */
    private static final String EXTRA_FILES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * A value of zero or less turns the age check off in loadPlaylist, so any readable file counts
     * as fresh.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so it outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; the worker thread replaces it only after a
     * successful load or expand.
     */
    private static Playlist currentPlaylist;

    /**
     * Last value passed to setStatus, volatile because onDestroy reads it on the main thread while
     * the worker writes it; broadcastError sends its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The task objects the worker creates are kept here so that onStartCommand and onDestroy,
     * running on the main thread, can cancel the one currently in use.
     */
    private volatile PlaylistExpander mPlaylistExpander;
    private volatile PlaylistFile mPlaylistFile;
    /**
     * Set only by a cancel intent and never cleared in this class, so once set, every later load
     * or expand on the same instance ends as cancelled; save does not check it.
     */
    private volatile boolean cancelled;

    /**
     * Extra keys for outgoing broadcasts; despite the ERROR prefix they are also used on the
     * loaded, not-loaded, expanded and saved broadcasts.
     */
    private final static String ERROR_STATUS_KEY =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";
    private final static String ERROR_PLAYLIST_ID_KEY =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
    private final static String ERROR_FILENAME_KEY =
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";

    /**
     * Each broadcast action is SHARED_PREFS plus a suffix, so receivers must register for these
     * exact strings.
     */
    private final static String ERROR_BROADCAST_ACTION  = SHARED_PREFS + ".broadcast.ERROR";
    private final static String PLAYLIST_LOADED_BROADCAST_ACTION =
            SHARED_PREFS + ".broadcast.PLAYLIST_LOADED";
    private final static String PLAYLIST_NOT_LOADED_BROADCAST_ACTION =
            SHARED_PREFS + ".broadcast.PLAYLIST_NOT_LOADED";
    private final static String PLAYLIST_EXPANDED_BROADCAST_ACTION =
            SHARED_PREFS + ".broadcast.PLAYLIST_EXPANDED";
    private final static String PLAYLIST_SAVED_BROADCAST_ACTION =
            SHARED_PREFS + ".broadcast.PLAYLIST_SAVED";

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio94036_PlaylistManager() {
        super("Audio94036_PlaylistManager");
    }

    /**
     * Null until a load or expand succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Answers from the persisted value, not from a running instance, so it reflects the last
     * status any job stored; with no stored key it returns UNKNOWN, and valueOf throws if the
     * stored text matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus pmStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = null;

        sp = context.getSharedPreferences(SHARED_PREFS,
                                            Context.MODE_PRIVATE);
        if(sp != null) {
            if(sp.contains(SP_KEY_STATUS))
                pmStatus = PlaylistStatus.valueOf(sp.getString(SP_KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
        }

        return pmStatus;
    }

    /**
     * True only while the stored status is EXPANDING; it stays true until a later setStatus
     * replaces it.
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean result = false;

        if(readStatus(context) == PlaylistStatus.EXPANDING)
            result = true;

        return result;
    }

    /**
     * Lets callers tell whether a load or expand is underway, e.g. stored LOADING or EXPANDING
     * gives true, while FRESH or STALE gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus pmStatus = PlaylistStatus.UNKNOWN;

        pmStatus = readStatus(context);
        if(     pmStatus == PlaylistStatus.LOADING
                ||
                pmStatus == PlaylistStatus.EXPANDING)
            result = true;

        return result;
    }

    /**
     * Counts EXPANDING as busy too, since an expand with the save flag goes on to write the file.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus pmStatus = PlaylistStatus.UNKNOWN;

        pmStatus = readStatus(context);
        if(     pmStatus == PlaylistStatus.SAVING
                ||
                pmStatus == PlaylistStatus.EXPANDING)
            result = true;

        return result;
    }
    /**
     * Seeds the playlist that later EXPAND and SAVE requests act on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns the playlist only when the file was read and is fresh, otherwise null. Sets
     * NOT_FOUND, ERROR_LOADING, STALE or FRESH; a cancelled read sets nothing, leaving the
     * caller's status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        mPlaylistFile = new PlaylistFile();
        if(mPlaylistFile != null) {
            try {
                // Taken before the read, so the age is measured from when loading started.
                long timestamp = System.currentTimeMillis();

                mPlaylistFile.load(this, filename);

                if(     !mPlaylistFile.isCancelled()
                        &&
                        !mPlaylistFile.hasFailed()) {
                    long dataAge = 0; //milliseconds

                    // Example: timestamp 1,000,000 and file timestamp 900,000 give an age of
                    // 100,000 ms, well inside the 86,400,000 ms default, so the file is fresh; a
                    // file stamped later than now gives a negative age and counts as stale.
                    dataAge = timestamp - mPlaylistFile.timestamp;
                    // With maxAgeMillisecs of zero or less this test is false, so the fresh branch
                    // always runs.
                    if(     maxAgeMillisecs > 0
                            &&
                            (dataAge < 0 || dataAge > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only the fresh path builds a Playlist object, which is why a stale file
                        // returns null.
                        playlist = mPlaylistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if(mPlaylistFile.hasFailed()) {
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
     * Writes the given playlist under filename; a null playlist or a null or empty filename fails
     * at once with ERROR_SAVING and an error broadcast, success gives SAVED and a saved broadcast,
     * and an IOException gives ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist,
                              String filename) {
        if(     playlist == null
                ||
                filename == null
                ||
                "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING must be set before the write because onDestroy skips marking the file task
        // cancelled while this status holds.
        setStatus(PlaylistStatus.SAVING);

        // The field now points at the writer, so a cancel or onDestroy acts on this task and not
        // on an earlier load.
        mPlaylistFile = new PlaylistFile(playlist);
        if(mPlaylistFile == null)
            return;

        try {
            mPlaylistFile.write(this, filename);
            setStatus(PlaylistStatus.SAVED);

            //inform anyone registered that the playlist has been saved
            Intent broadcastPlaylistSaved = new Intent();
            broadcastPlaylistSaved.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
            broadcastPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);

            broadcastPlaylistSaved.putExtra(ERROR_FILENAME_KEY, filename);
            sendBroadcast(broadcastPlaylistSaved);

            // Returning here keeps the success path from falling through to the failure status
            // below.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously on the worker thread, so the stored status is in place before
     * the caller's next step, such as a broadcast that receivers may answer by calling readStatus.
     */
    private void setStatus(PlaylistStatus pmStatus) {
        SharedPreferences sp = null;
        SharedPreferences.Editor editor = null;

        status = pmStatus;

        sp = getSharedPreferences(SHARED_PREFS,
                Context.MODE_PRIVATE);
        if(sp != null) {
            editor = sp.edit();

            if(editor != null) {
                editor.putString(SP_KEY_STATUS, pmStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name, so callers must call setStatus first; filename and playlist
     * id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastError = new Intent();
        broadcastError.setAction(ERROR_BROADCAST_ACTION);
        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastError.putExtra(ERROR_STATUS_KEY, status.name());
        if(filename != null)
            broadcastError.putExtra(ERROR_FILENAME_KEY, filename);
        if(playlistId != null)
            broadcastError.putExtra(ERROR_PLAYLIST_ID_KEY, playlistId);
        sendBroadcast(broadcastError);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs after stopSelf from a cancel or when IntentService finishes its queue; a file task is
     * left alone while status is SAVING.
     */
    @Override
    public void onDestroy() {
        if(status != PlaylistStatus.SAVING
                &&
                mPlaylistFile != null
                &&
                (
                        mPlaylistFile.isPending()
                        ||
                        mPlaylistFile.isRunning())
                ) {
            // The cancel is signalled by setting the task's state field directly.
            mPlaylistFile.state = TaskState.CANCELLED;
        }

        if(mPlaylistExpander != null
                &&
                (
                        mPlaylistExpander.isPending()
                        ||
                        mPlaylistExpander.isRunning())
                ) {
            mPlaylistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 86,400,000 ms, which fits in an int before widening to long.
                final long maxAgeMillisecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000); // 24 hours

                // Stored before the filename check so isLoadingOrExpanding reports true as soon as
                // the job starts.
                setStatus(PlaylistStatus.LOADING);

                if( filename != null
                        &&
                        !"".equals(filename)) {
                    //current playlist value will be null if failed (or stale)
                    Playlist localCurrentPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any of the three cancel signals turns the outcome into CANCELLED_LOADING
                    // with an error broadcast, even if the file loaded fresh; currentPlaylist is
                    // then left unchanged.
                    if (!cancelled
                        &&
                        (
                            mPlaylistFile == null
                            ||
                            !mPlaylistFile.isCancelled()
                        )
                        &&
                        (
                            mPlaylistExpander == null
                            ||
                            !mPlaylistExpander.isCancelled()
                        )
                        ) {
                        // Non-null only on the fresh path of loadPlaylist.
                        if (localCurrentPlaylist != null
                                &&
                                localCurrentPlaylist != null
                                ) {
                            //inform anyone listening that the playlist has been loaded
                            Intent broadcastPlaylistLoaded = new Intent();
                            broadcastPlaylistLoaded.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
                            broadcastPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);

                            // Replaced only on success; a stale, missing or failed file leaves the
                            // previous playlist in place.
                            currentPlaylist = localCurrentPlaylist;

                            broadcastPlaylistLoaded.putExtra(ERROR_FILENAME_KEY, filename);
                            sendBroadcast(broadcastPlaylistLoaded);
                        } else {
                            //inform anyone registered that the playlist has failed to load
                            Intent broadcastPlaylistNotLoaded = new Intent();
                            broadcastPlaylistNotLoaded.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
                            broadcastPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);

                            // Carries the status left by loadPlaylist: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcastPlaylistNotLoaded.putExtra(ERROR_STATUS_KEY, status.name());

                            broadcastPlaylistNotLoaded.putExtra(ERROR_FILENAME_KEY, filename);
                            sendBroadcast(broadcastPlaylistNotLoaded);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename,null);
                    }
                } else {
                    // A null or empty filename fails without creating a file task.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename,null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int trackTypesResId;
                String filename;
                Playlist playlist = null;

                // Stored first so the status reads EXPANDING even when there is no playlist to
                // expand.
                setStatus(PlaylistStatus.EXPANDING);

                // the static playlist may be replaced meanwhile, so work on one reference
                Playlist sourcePlaylist = currentPlaylist;

                filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                if(sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.getId();
                    Resources resources = null;
                    boolean saveAfterExpanding = false;

                    filename = intent.getStringExtra(EXTRA_FILENAME);

                    saveAfterExpanding =
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // An empty filename turns the save off; a null filename with the flag set
                    // still reaches savePlaylist, which ends with ERROR_SAVING.
                    if("".equals(filename))
                        saveAfterExpanding = false;

                    // Checked before any resources are read, so a cancel that arrived earlier
                    // skips the build entirely.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    } else if (sourcePlaylist != null) {
                        resources = getResources();
                        if (resources != null) {
                            // A new expander is created for each expansion and stored in the field
                            // before the arrays are read, so a cancel from the main thread can
                            // reach it during the build.
                            mPlaylistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
                            if (mPlaylistExpander != null) {
                                String[] fileNames = resources.getStringArray(filesResId);
                                String[] fileTitles2 = resources.getStringArray(titlesResId);
                                String[] fileDescriptions = resources.getStringArray(descriptionsResId);
                                String[] fileTrackTypes = resources.getStringArray(trackTypesResId);

                                // The result keeps the source's id, name, source, play order,
                                // repeat mode and owner, with the tracks from the four arrays
                                // as its tracks.
                                playlist = mPlaylistExpander
                                        .setSource(sourcePlaylist.getSource())
                                        .setPlayOrder(sourcePlaylist.getPlayOrder())
                                        .setRepeatMode(sourcePlaylist.getRepeatMode())
                                        .setOwner(sourcePlaylist.getOwner())
                                        .addTracks(fileNames, fileTitles2, fileDescriptions, fileTrackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancel during the build wins even if build returned a playlist; that
                    // playlist is dropped and currentPlaylist keeps the source.
                    if(     mPlaylistExpander != null
                            &&
                            mPlaylistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if(playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            if(playlist != null) {
                                //inform anyone registered that the playlist has been expanded
                                Intent broadcastPlaylistExpanded = new Intent();
                                broadcastPlaylistExpanded.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
                                broadcastPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);

                                // Replaced before the broadcast, so a receiver that calls
                                // getCurrentPlaylist sees the expanded playlist.
                                currentPlaylist = playlist;

                                broadcastPlaylistExpanded.putExtra(ERROR_PLAYLIST_ID_KEY, playlist.getId());
                                sendBroadcast(broadcastPlaylistExpanded);
                            }

                            // The save runs in the same job after the EXPANDED broadcast and moves
                            // the status on to SAVING, then SAVED or ERROR_SAVING.
                            if (saveAfterExpanding)
                                savePlaylist(playlist, filename);
                        } else {
                            // Reached when no playlist was built, for example when getResources
                            // returned null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // No current playlist means nothing to expand; the error broadcast then
                    // carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist may replace this at once with ERROR_SAVING when currentPlaylist is
                // null or the filename is missing.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread for every start request before the intent is queued, which lets a
     * cancel reach tasks the worker is busy with; the cancel intent is still passed to super and
     * later does nothing in onHandleIntent.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if(intent != null
                &&
                ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if(mPlaylistFile != null)
                mPlaylistFile.state = TaskState.CANCELLED;

            if(mPlaylistExpander != null)
                mPlaylistExpander.cancel();

            // Stopping the service leads to onDestroy, which cancels any file or expander task
            // still pending or running.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}

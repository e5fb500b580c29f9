/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome by broadcast. onHandleIntent dispatches on the action. Load reads a
 * stored file through PlaylistFile and checks its age. Expand rebuilds the shared static playlist
 * with tracks from string-array resources through PlaylistExpander and may then save it. Save
 * writes the static playlist out. Every step goes through setStatus, which keeps the status in a
 * field for outgoing broadcasts and commits it to shared preferences so the static query helpers
 * can read it; a cancel request is caught in onStartCommand and sets flags the worker checks.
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
public class Audio95477_PlaylistManager extends IntentService {

	// --------------------------------------------------------------
	// some constants
	// --------------------------------------------------------------

	private static final String PREFS_FILE = "com.DraleRo.OumKalthoum.Audio95477.PlaylistManager";
	/**
	 * Key under which setStatus stores the PlaylistStatus constant name and getStatus reads it
	 * back.
	 */
	private static final String PLAYLIST_MANAGER_STATUS = "STATUS";

    // --------------------------------------------------------------
	// Actions
    // --------------------------------------------------------------

	public static final String ACTION_LOAD = "com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.action.LOAD";
	/**
	 * Actions handled by onHandleIntent; ACTION_CANCEL is acted on in onStartCommand instead, so
	 * it does not have to wait in the queue.
	 */
	public static final String ACTION_SAVE = "com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.action.CANCEL";

	// --------------------------------------------------------------
	// Extras
	// --------------------------------------------------------------

	public static final String EXTRA_FILENAME 				    = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
	/**
	 * The extra keys have no per-class part, so this class and Audio95478_PlaylistManager use the
	 * same extra names; only actions, broadcasts and the preferences file differ.
	 */
	public static final String EXTRA_PLAYLIST_ID 			    = "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID			    = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID 			    = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID	    = "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID 	    = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING 	    = "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS 		    = "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS					    = "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";

    // --------------------------------------------------------------
	// broadcast constants
	// --------------------------------------------------------------

	public static final String BROADCAST_PLAYLIST_SAVED = "com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Outcome broadcasts, each sent with CATEGORY_DEFAULT; ERROR and PLAYLIST_NOT_LOADED carry
	 * EXTRA_STATUS with the status name so a receiver can tell the cause.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = "com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.ERROR";

    // --------------------------------------------------------------
	// variables
	// --------------------------------------------------------------

	private static  Playlist currentPlaylist;

	/**
	 * Last status set by this instance; broadcastError and the not-loaded broadcast read it, so
	 * setStatus must run before either. Volatile because onDestroy reads it on the main thread
	 * while onHandleIntent writes it on the worker.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by onStartCommand on a cancel request and cleared nowhere in this class, so every
	 * later load or expand handled by the same instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Task objects of the step in progress, kept in fields so onStartCommand and onDestroy can
	 * mark them cancelled from the main thread.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander playlistExpander;

	/**
	 * Returns the static playlist shared by all instances, set by a successful load or expand or
	 * by setCurrentPlaylist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
    
    /**
	 * This loads a playlist synchronously (i.e. blocking) from a stored playlist file.
	 * 
	 * @param filePath     == path of the file
	 * @return a playlist if one could be loaded from the file, null if not.
	 */
	private Playlist loadPlaylist(String filePath, long maxAgeMilliSecs) {
		// Stays null unless the file loads without failure or cancellation and passes the age
		// check; the status set on the way tells the caller which case applied.
		Playlist result = null;
		playlistFile = new PlaylistFile();
		// NOTE: loading a playlist is synchronous - the timing may be irregular - but is done
		// in a separate thread, so it won't block the UI thread
		if (playlistFile != null) {
			try {
				// The time is taken before the load, so the read itself does not add to the file's
				// age.
				long now = System.currentTimeMillis();
				playlistFile.load(this,filePath );
				// A cancelled load leaves the status unchanged here; onHandleIntent then sees
				// isCancelled and sets CANCELLED_LOADING.
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					// do not overwrite CANCELLED status with ERROR status
					if (playlistFile.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					long ageOfFileMilliSecs = now - playlistFile.timestamp;
					// A max age of zero or less accepts any file. Otherwise the age must lie in
					// 0..max: with now 100,000, timestamp 40,000 and max 86,400,000 the age is
					// 60,000 and the file is FRESH; a timestamp later than now gives a negative
					// age and STALE.
					if (maxAgeMilliSecs <= 0 || (ageOfFileMilliSecs >= 0 && ageOfFileMilliSecs <= maxAgeMilliSecs)) {
						result = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}  catch (FileNotFoundException e) {
				// This catch must come before the IOException one, its superclass, so that a
				// missing file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			
			}   catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	static PlaylistStatus getStatus(ContextWrapper context) {
		// Reads the status committed by setStatus; UNKNOWN when nothing has been stored yet.
		// PlaylistStatus.valueOf throws IllegalArgumentException if the stored text is not a
		// constant name.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PLAYLIST_MANAGER_STATUS)) {
				result = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
			} 
		}
		return result;
	}

	/**
	 * Replaces the shared playlist that ACTION_EXPAND extends and ACTION_SAVE writes; no status is
	 * changed and nothing is broadcast.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Success is set only after write returns. A null playlist, a null or empty filename or an
		// IOException all fall through to ERROR_SAVING and an error broadcast carrying the
		// filename.
		boolean success = false;
		if (playlist != null) {
			if (filename != null && !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);
				playlistFile = new PlaylistFile(playlist);
				if (playlistFile != null) {
					try {
						playlistFile.write(this, filename);
						success = true;
						// SAVED is set before the broadcast, so a receiver that calls getStatus
						// already sees it.
						setStatus(PlaylistStatus.SAVED);
						Intent savedIntent = new Intent();
						savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
						savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						savedIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(savedIntent);
					}   catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit writes synchronously, so the new status is stored before the next step or
		// broadcast; the static helpers have no instance and depend on reading it from
		// preferences.
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MANAGER_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistID) {

		// The status extra comes from the field, so callers set the failure status first; the
		// filename and playlist ID extras are added only when they are non-null.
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
	 * These checks read the persisted status, so they reflect the last step recorded by any
	 * instance of this class, even after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper appContextWrapper) {
		return getStatus(appContextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper appContextWrapper) {
		PlaylistStatus status = getStatus(appContextWrapper);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper appContextWrapper) {
		PlaylistStatus status = getStatus(appContextWrapper);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	// --------------------------------------------------------------
	// class methods 
	// --------------------------------------------------------------

    public Audio95477_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audio95477_PlaylistManager");
    }

    @Override
	public void onCreate() {
		super.onCreate();
	}
	
    @Override
	public void onDestroy() {
		// A save in progress is left to finish so the file is not cut short; a pending or running
		// load is cancelled by setting the task state directly.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
			// if saving, do not cancel
			playlistFile.state = TaskState.CANCELLED;
		}
		// The expander is cancelled whenever it is pending or running, whatever the status.
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
    			// extract the filename - essential
    			setStatus(PlaylistStatus.LOADING);
    			// LOADING is committed before the filename is checked, so even an invalid request
    			// shows as loading until the error status replaces it.
    			final String filename = intent.getStringExtra(EXTRA_FILENAME);
    			// Default max age is 24 × 60 × 60 × 1000 = 86,400,000 ms; a value of 0 or less
    			// sent by the caller turns the age check off.
    			final long maxAgeMilliSeconds =  intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24l * 60l * 60l * 1000l); // 1 day by default
    			if (filename != null && !"".equals(filename)) {
    				Playlist p = loadPlaylist(filename, maxAgeMilliSeconds);
    				// Cancellation wins over the result: the instance flag, a cancelled file task
    				// or an expander cancelled during an earlier expand on this instance all give
    				// CANCELLED_LOADING, even when p was loaded.
    				if (cancelled || (playlistFile != null && playlistFile.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
    					setStatus(PlaylistStatus.CANCELLED_LOADING);
    					broadcastError(filename, null);
    				} else if (p != null){
                        if (p != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the shared one only on success, so a
                            // failed load keeps the previous playlist for expand and save.
                            currentPlaylist = p;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadedIntent);
                        }
    				} else {
                        final Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells STALE, NOT_FOUND and ERROR_LOADING apart; after a
                        // failed open it is ERROR_LOADING.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(notLoadedIntent);
                    }
    			} else {
    				// A null or empty filename never reaches loadPlaylist.
    				setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);
    			}
    		} else if (ACTION_EXPAND.equals(action)) {
    			// EXPANDING is committed before any check, so isExpanding and isLoadingOrExpanding
    			// report true while this runs.
    			setStatus(PlaylistStatus.EXPANDING);
    			Playlist currentPlaylist = Audio95477_PlaylistManager.currentPlaylist;
    			if (currentPlaylist != null) {
    				String playlistID = currentPlaylist.getId();
    				// Missing resource extras default to 0; Resources.getStringArray throws
    				// NotFoundException for an id that does not exist.
    				final int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
    				final int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
    				final int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
    				final int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
    				final String filename = intent.getStringExtra(EXTRA_FILENAME);
    				// A null filename passes the empty-string test, so save can be true without a
    				// name; savePlaylist then reports ERROR_SAVING.
    				final boolean save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
    				Playlist newPlaylist = null;
    				// A cancel that arrived earlier stops the expansion before any resource is
    				// read.
    				if (cancelled) {
    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    					broadcastError(null,currentPlaylist.getId());
    					return;
    				} else if (currentPlaylist != null) {
    					Resources resources = getResources();
    					if (resources != null) {
    						playlistExpander  = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
    						if (playlistExpander != null ) {
    							String[] files = resources.getStringArray(filesRes);
    							String[] titles = resources.getStringArray(titlesRes);
    							String[] descriptions = resources.getStringArray(descriptionsRes);
    							String[] trackTypes = resources.getStringArray(trackTypesRes);
    							// The new playlist keeps the ID, name, source, play order, repeat
    							// mode and owner of the current one and gains tracks from the four
    							// arrays.
    							newPlaylist = playlistExpander
    									.setSource(currentPlaylist.getSource()).setPlayOrder(currentPlaylist.getPlayOrder())
    									.setRepeatMode(currentPlaylist.getRepeatMode()).setOwner(currentPlaylist.getOwner())
    									.addTracks(files, titles, descriptions, trackTypes)
    									.build();
    						}
    					}
    				}
    				// A cancel that arrives while the expander is building wins over a built
    				// playlist.
    				if (playlistExpander != null && playlistExpander.isCancelled()) {
    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    					broadcastError(null, playlistID);	
    				} else if (newPlaylist != null) {
    					// EXPANDED is committed and broadcast before the optional save, which then
    					// moves the status on to SAVING, SAVED or ERROR_SAVING.
    					setStatus(PlaylistStatus.EXPANDED);
    					if (newPlaylist != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio95477_PlaylistManager.currentPlaylist = newPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
    					if (save) {
    						savePlaylist(newPlaylist, filename);
    					}
    				} else {
    					setStatus(PlaylistStatus.ERROR_EXPANDING);
    					broadcastError(null, playlistID);
    				}
    			} else {
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
    				broadcastError(null, null);
    			}

            } else if (ACTION_SAVE.equals(action)) {
    			// SAVING is set here as well, because savePlaylist sets it only for valid input; a
    			// null playlist or filename still passes through SAVING before ERROR_SAVING.
    			setStatus(PlaylistStatus.SAVING);
    			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
    		} else if (ACTION_CANCEL.equals(action)) {
    			// cancellation is handled in onStartCommand
             }
        }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null)
         {	if ( ACTION_CANCEL.equals(intent.getAction())) {
					// onStartCommand runs on the main thread while onHandleIntent may be busy on
					// the worker, so the flags change at once instead of after the work they
					// should stop.
					cancelled = true;  
					if (playlistFile != null) {
						playlistFile.state = TaskState.CANCELLED;
					}
					if (playlistExpander != null) {
						playlistExpander.cancel();
					}
					// super still queues this intent, and the empty ACTION_CANCEL branch in
					// onHandleIntent does nothing with it.
					stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}

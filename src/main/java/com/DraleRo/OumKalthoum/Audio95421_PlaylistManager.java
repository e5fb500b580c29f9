/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread
 * and reports each outcome by broadcast. LOAD reads a PlaylistFile, rejects it when older than a
 * maximum age, and otherwise publishes it as the static current playlist. EXPAND rebuilds that
 * playlist with a PlaylistExpander from four string-array resources and can then save it, while
 * SAVE writes the current playlist to a file. Each status change goes through setStatus, which
 * also commits it to a private preference file that readStatus and the is-checks can read from any
 * Context. CANCEL is handled in onStartCommand, on the main thread.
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
 * Requests arrive as Intents whose action is one of the ACTION_ constants, and replies go out
 * under the BROADCAST_ actions with the EXTRA_ keys as payload.
 */
public class Audio95421_PlaylistManager extends IntentService {

	// Actions
    public static final String ACTION_CANCEL             = "com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND             = "com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD               = "com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE               = "com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.action.SAVE";

    // Broadcasts
    public static final String BROADCAST_PLAYLIST_EXPANDED      = "com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED        = "com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED    = "com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED         = "com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_MANAGER_ERROR = "com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.ERROR";

    // Extras
    public static final String EXTRA_DESCRIPTIONS_RES_ID     = "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * These extra keys have no class-specific part, so they are the same strings as
     * Audio95420_PlaylistManager's extras, while the action, broadcast and preference names differ
     * per class.
     */
    public static final String EXTRA_FILENAME                = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID            = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECONDS    = "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING    = "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS                  = "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID             = "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_TITLES_RES_ID           = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID      = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    /**
     * This private preference file holds only the persisted status under SHARED_PREFS_KEY_STATUS.
     * Its name is specific to this class, so each manager class keeps its own status.
     */
    private static final String SHARED_PREFS_NAME_PLAYLIST_MANAGER = "com.DraleRo.OumKalthoum.Audio95421.PlaylistManager";
    private static final String SHARED_PREFS_KEY_STATUS = "STATUS";
        

    // Class-wide data members
    private static Playlist currentPlaylist;
    /**
     * Holds the current file task and is replaced by each load or save. It is volatile because
     * onStartCommand and onDestroy read it on the main thread while onHandleIntent assigns it on
     * the worker thread.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Holds the expander from the latest EXPAND request, kept in a field so that CANCEL and
     * onDestroy can call cancel() on it from the main thread.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL request in onStartCommand. The LOAD branch checks it after loading and
     * the EXPAND branch checks it before building.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last value passed to setStatus. broadcastError and the not-loaded
     * broadcast report it, and onDestroy uses it to leave a save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;



    //******************************************************************************************
    // constructor
    //******************************************************************************************
    public Audio95421_PlaylistManager() {
        // The name given here becomes the name of the IntentService worker thread.
        super("Audio95421_PlaylistManager");
    }
    
    
    
    //******************************************************************************************
    // getCurrentPlaylist
    //
    // Static method to provide direct access to the current playlist to any Activity or Service
    // that needs it.
    //******************************************************************************************
    static Playlist getCurrentPlaylist() {
    	// Returns the playlist last set by a successful LOAD or EXPAND, or by setCurrentPlaylist;
    	// it is null until one of them runs in this process.
    	return currentPlaylist;
    }
    
    
    
    //******************************************************************************************
    // loadPlaylist
    //******************************************************************************************
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {

    	// Returns null unless the file loaded without cancellation or failure and is young enough.
    	// The status left behind says which case applied: STALE, FRESH, NOT_FOUND or
    	// ERROR_LOADING. If the file reports failed without throwing, the status is
    	// ERROR_LOADING; if it reports cancelled, the status stays as the caller set it.
    	Playlist playlist = null;

    	playlistFile = new PlaylistFile();
    	if (playlistFile != null) {
			try {
				// The start time is taken before the load, so the file's age is measured from when
				// this request began rather than from when reading ended.
				long loadStartTime = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// Example: with the default maxAge of 86,400,000 ms and a file timestamp
					// 7,200,000 ms before loadStartTime, elapsed is 7,200,000, which is within the
					// limit, so the result is FRESH. A timestamp 90,000,000 ms earlier gives STALE
					// instead.
					long elapsed = loadStartTime - playlistFile.timestamp;
					// A maxAge of zero or less turns the age check off. A negative elapsed,
					// meaning the timestamp is later than loadStartTime, counts as stale.
					if ((maxAgeMilliseconds > 0) && ((elapsed < 0) || (elapsed > maxAgeMilliseconds))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// The Playlist object is built from the file only after the file has
						// passed the age check.
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so its catch must come first
				// for a missing file to get its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    		
		return playlist;
    }
    
    
    
    //******************************************************************************************
    // readStatus
    //******************************************************************************************
    static PlaylistStatus readStatus(ContextWrapper cw) {

    	// UNKNOWN is returned when no status has been written to the preference file yet.
    	PlaylistStatus retStatus = PlaylistStatus.UNKNOWN;
    	// This reads through the caller's Context, so any component can query the status without
    	// binding to the service.
    	SharedPreferences prefs = cw.getSharedPreferences(SHARED_PREFS_NAME_PLAYLIST_MANAGER, MODE_PRIVATE);
    	String statusStr;

    	if ((prefs != null) && prefs.contains(SHARED_PREFS_KEY_STATUS)) {
    		statusStr = prefs.getString(SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
    		// setStatus stores values with name(), so valueOf maps the stored string back to the
    		// same constant.
    		retStatus = PlaylistStatus.valueOf(statusStr);
    	}

    	return retStatus;
    }
    


    //******************************************************************************************
    // setCurrentPlaylist
    //******************************************************************************************
    static void setCurrentPlaylist(Playlist playlist) {
        // Replaces the static playlist that EXPAND and SAVE read. Setting it to null makes EXPAND
        // end in ERROR_EXPANDING and SAVE end in ERROR_SAVING.
        currentPlaylist = playlist;
    }
    
    
    
    //******************************************************************************************
    // savePlaylist
    //******************************************************************************************
    private void savePlaylist(Playlist playlist, String playlistFilename) {
    	
    	// A null playlist or a null or empty filename skips the write and goes straight to
    	// ERROR_SAVING and the error broadcast below.
    	boolean errorFlag = (playlist == null) || (playlistFilename == null) || ("".equals(playlistFilename));
    	
    	if (!errorFlag) {
	    	// SAVING is set again here because EXPAND calls this method directly after setting
	    	// EXPANDED, and onDestroy reads SAVING to avoid cancelling a write.
	    	setStatus(PlaylistStatus.SAVING);
	        // The task is stored in the shared field, so a CANCEL that arrives during the write
	        // sets this object's state too.
	        playlistFile = new PlaylistFile(playlist);
	        if (playlistFile == null) {
	        	return;
	        }
	        
			try {
				playlistFile.write(this, playlistFilename);
				// SAVED is set before the broadcast, so a receiver that calls readStatus already
				// sees it.
				setStatus(PlaylistStatus.SAVED);
				
				// Send broadcast that the playlist has been saved
		        Intent broadcastIntent = new Intent();
		        broadcastIntent.setAction(Audio95421_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        broadcastIntent.putExtra(Audio95421_PlaylistManager.EXTRA_FILENAME, playlistFilename);
		        sendBroadcast(broadcastIntent);
		        // Returning here skips the error path below, which is reached only when validation
		        // failed or the write threw.
		        return;
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}

		// The error broadcast includes the filename only when it is non-null.
		setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);
    }
    
    
    
    //******************************************************************************************
    // setStatus
    //
    // Set the status of this Service and store it in the shared preferences (so that it
    // can be read from other Contexts through readStatus()).
    //******************************************************************************************
    private void setStatus(PlaylistStatus statusIn) {
    	
    	// The field is updated first so that broadcastError, which reads it, reports this value
    	// even if the preference write is skipped.
    	status = statusIn;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME_PLAYLIST_MANAGER, MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(SHARED_PREFS_KEY_STATUS, status.name());
				// commit() writes synchronously, so readStatus sees the new status as soon as this
				// method returns.
				editor.commit();
			}
		}
    }

    
    
    //******************************************************************************************
    // broadcastError
    //******************************************************************************************
    private void broadcastError(String filename, String playlistId) {

        // Send the error broadcast
    	Intent broadcastIntent = new Intent();
    	
        // Every error goes out under one action, and receivers tell the cases apart by
        // EXTRA_STATUS. Callers must therefore call setStatus before this method.
        broadcastIntent.setAction(Audio95421_PlaylistManager.BROADCAST_PLAYLIST_MANAGER_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audio95421_PlaylistManager.EXTRA_STATUS, status.name());
        // Null arguments are left out, so receivers may find either extra absent.
        if (filename != null)
            broadcastIntent.putExtra(Audio95421_PlaylistManager.EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(Audio95421_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcastIntent);
    }
    
    
    
    //******************************************************************************************
    // isExpanding
    //******************************************************************************************
    static boolean isExpanding(ContextWrapper cw) {
        // This reads the persisted status, so it works from any Context and reflects the last
        // setStatus made by this class.
        PlaylistStatus currentStatus = readStatus(cw);
    	return currentStatus == PlaylistStatus.EXPANDING;
    }
    
    
    
    //******************************************************************************************
    // isLoadingOrExpanding
    //******************************************************************************************
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus currentStatus = readStatus(cw);
        return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
    }
    
    
    
    //******************************************************************************************
    // isSavingOrExpanding
    //******************************************************************************************
    static boolean isSavingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus currentStatus = readStatus(cw);
        // EXPANDING counts here because an EXPAND request may end with a save.
        return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
    }
    
    
    
    //******************************************************************************************
    // onCreate
    //******************************************************************************************
    @Override
    public void onCreate() {
    	// Only the IntentService setup runs here, which starts the worker thread.
    	super.onCreate();
    }
    
    
    
    //******************************************************************************************
    // onDestroy
    //******************************************************************************************
    @Override
    public void onDestroy() {
    	
    	// If still loading or expanding, cancel whichever is still in process
    	if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isRunning() || playlistFile.isPending())) {
    		// Only a load reaches this line, because while status is SAVING the file task is a
    		// write and is left to finish.
    		playlistFile.state = TaskState.CANCELLED;
    	}
    	if ((expander != null) && (expander.isRunning() || expander.isPending())) {
    		expander.cancel();
    	}
    	// super.onDestroy quits the worker thread's looper, so requests still queued are not
    	// handled.
    	super.onDestroy();
    }
    
    
    
    //******************************************************************************************
    // onHandleIntent
    //******************************************************************************************
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its single worker thread, one request at a time in arrival
        // order, so LOAD, EXPAND and SAVE never overlap within this class. A null intent is
        // ignored.
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
            	// LOADING is recorded first, so isLoadingOrExpanding is true for the whole load.
            	setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // The int product 86,400,000 is well below Integer.MAX_VALUE, so it does not
                // overflow before it is widened to long.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, 1000 * 60 * 60 * 24);        // Default to 24 hours
                Playlist playlistLoadedFromFile = null;

            	// Ensure we have a filename
            	if ((playlistFilename == null) || "".equals(playlistFilename)) {
            		// A missing or empty filename never reaches loadPlaylist, and the error
            		// broadcast carries no filename when the filename was null.
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(playlistFilename, null);
                	return;
            	}

            	// Load the playlist from file
                playlistLoadedFromFile = loadPlaylist(playlistFilename, maxAge);
                
                // Report a cancellation, otherwise report whether the playlist was loaded
           		if (cancelled || ((playlistFile != null) && (playlistFile.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
	                // Cancellation takes priority over the load result. A CANCEL flag, a cancelled
	                // file task or an expander cancelled by an earlier request discards any loaded
	                // playlist, and CANCELLED_LOADING replaces whatever status loadPlaylist left.
	                setStatus(PlaylistStatus.CANCELLED_LOADING);
		            broadcastError(playlistFilename, null);
	        	} else {
           		
	    			if (playlistLoadedFromFile != null) {
	                    if (playlistLoadedFromFile != null) {       // Should be a redundant check, but just in case
	                    	
	                        // Send broadcast that the playlist has been loaded
	                        Intent broadcastIntent = new Intent();
	                        broadcastIntent.setAction(Audio95421_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
	                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        // The current playlist is replaced before the broadcast, so receivers
	                        // that call getCurrentPlaylist get the new one. The status stays
	                        // FRESH.
	                        Audio95421_PlaylistManager.setCurrentPlaylist(playlistLoadedFromFile);
	                        broadcastIntent.putExtra(Audio95421_PlaylistManager.EXTRA_FILENAME, playlistFilename);
	                        sendBroadcast(broadcastIntent);
	                    }
	                    
	    			} else {
	    				// Receivers get the reason in EXTRA_STATUS: STALE, NOT_FOUND or
	    				// ERROR_LOADING.
	    				Intent broadcastIntent = new Intent();
	    				broadcastIntent.setAction(Audio95421_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
	    				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    				broadcastIntent.putExtra(Audio95421_PlaylistManager.EXTRA_STATUS, status.name());
	                    broadcastIntent.putExtra(Audio95421_PlaylistManager.EXTRA_FILENAME, playlistFilename);
	    				sendBroadcast(broadcastIntent);
	    			}
           		}

            } else if (ACTION_EXPAND.equals(action)) {
            	// EXPANDING is set at the start, so isSavingOrExpanding stays true through the
            	// whole expand-and-save sequence.
            	setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlistExp = getCurrentPlaylist();

                // Nothing to expand without a current playlist
                if (playlistExp == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // The id is captured before expanding, so the error broadcasts can name the
                // playlist even when no new playlist is built.
                final String playlistId = playlistExp.getId();
                String playlistFilename;
                boolean shouldSaveAfterExpand;
                Resources resources;
                int files_id;
                int titles_id;
                int desc_id;
                int trackTypes_id;
                Playlist playlistExpanded = null;
                
                // Each resource id defaults to 0 when its extra is absent. Callers must supply all
                // four arrays, because getStringArray throws Resources.NotFoundException for an id
                // that names no array.
                files_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titles_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                desc_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypes_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs both the flag and a non-empty name. A null filename still passes
                // this test because "".equals(null) is false, and savePlaylist then ends it in
                // ERROR_SAVING.
                shouldSaveAfterExpand = (!"".equals(playlistFilename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	
            	// Expand the playlist
        		if (cancelled) {
	                // A CANCEL that arrived before this point stops the expand before anything is
	                // built.
	                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            broadcastError(null, playlistExp.getId());
	                return;
        		} else 	if (playlistExp != null) {
            		resources = getResources();
            		if (resources != null) {
                    	// The expander is stored in the shared field before its tracks are built,
                    	// so a CANCEL that arrives during the build can reach it.
                    	expander = new PlaylistExpander(playlistExp.getId(), playlistExp.getName());
                    	if (expander != null) {
                    		String[] files = resources.getStringArray(files_id);
                    		String[] titles = resources.getStringArray(titles_id);
                    		String[] descriptions = resources.getStringArray(desc_id);
                    		String[] trackTypes = resources.getStringArray(trackTypes_id);

                    		// The expanded playlist takes its id and name through the constructor
                    		// and copies the source, play order, repeat mode and owner of the
                    		// current playlist. Its tracks come from the four resource arrays.
                    		playlistExpanded = expander
                    				.setSource(playlistExp.getSource())
                    				.setPlayOrder(playlistExp.getPlayOrder())
                    				.setRepeatMode(playlistExp.getRepeatMode())
                    				.setOwner(playlistExp.getOwner())
                    				.addTracks(files, titles, descriptions, trackTypes)
                    				.build();
                    	}
            		}
            	}
                
        		// Report a cancellation or failure; otherwise publish the expanded playlist and save it if requested.
        		if ((expander != null) && expander.isCancelled()) {
	                // A cancelled expander is reported as cancelled even if build returned a
	                // playlist, and the current playlist is left unchanged.
	                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            broadcastError(null, playlistId);
               	} else if (playlistExpanded != null) {
               		setStatus(PlaylistStatus.EXPANDED);
	                if (playlistExpanded != null) {     // Another redundant check just in case
	                	
	                    // Send broadcast that the playlist has been expanded
	                    Intent broadcastIntent = new Intent();
	                    broadcastIntent.setAction(Audio95421_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
	                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    // The current playlist is set before broadcasting so receivers read the
	                    // expanded one, and a later SAVE request writes this playlist.
	                    Audio95421_PlaylistManager.setCurrentPlaylist(playlistExpanded);
	        			broadcastIntent.putExtra(Audio95421_PlaylistManager.EXTRA_PLAYLIST_ID, playlistExpanded.getId());
	                    sendBroadcast(broadcastIntent);
	                }
	                
           			// Save the expanded playlist
	                if (shouldSaveAfterExpand) {
	                    // This runs after the EXPANDED broadcast and moves the status on to
	                    // SAVING, then to SAVED or ERROR_SAVING.
	                    savePlaylist(playlistExpanded, playlistFilename);
	                }

	    		} else {
	                // This branch is reached when build returned null, and the error broadcast
	                // names the original playlist id.
	                setStatus(PlaylistStatus.ERROR_EXPANDING);
    	            broadcastError(null, playlistId);
                }
                
            } else if (ACTION_SAVE.equals(action)) {
            	// The save writes whichever playlist is current when this request runs, which may
            	// be the result of an EXPAND queued before it.
            	setStatus(PlaylistStatus.SAVING);
                final Playlist playlistToSave = getCurrentPlaylist();
                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);

            	// Save the playlist
            	savePlaylist(playlistToSave, playlistFilename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }
    
    

	//******************************************************************************************
    // onStartCommand
    //******************************************************************************************
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// onStartCommand runs on the main thread as each request is delivered, before it is
    	// queued, so CANCEL takes effect here instead of waiting behind the running job.
    	if (intent != null) {
	        final String action = intent.getAction();
	        
	        // ACTION_CANCEL requires special handling
	        if (ACTION_CANCEL.equals(action)) {
	        	// The flag covers the gap before playlistFile or expander exists, while the direct
	        	// state change and cancel() call cover work already under way.
	        	cancelled = true;
	    		if (playlistFile != null)
	    			playlistFile.state = TaskState.CANCELLED;
	    		if (expander != null) {
	    			expander.cancel();
	    		}
	    		// stopSelf leads to onDestroy, which cancels any task still running and quits the
	    		// worker thread.
	    		stopSelf();
	        }  
    	}
	    // The cancel intent is still passed on and queued, and onHandleIntent takes no action for
	    // it.
	    return super.onStartCommand(intent, flags, startId);
    }
}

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
 * An {@link IntentService} subclass for handling loading a playlist
 * from file or expanding a collection of track titles + descriptions
 * to become a playlist. 
 * 
 * In the case of expanding, saving may be done after expanding.
 * 
 * An Intent is sent at the end of each action to publish status via
 * a Broadcast.
 */
public class Audio95485_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast strings include the class's own segment, while the EXTRA keys do not,
	 * so extras are named alike across manager classes.
	 */
	private static final String PACKAGE_NAME = "com.DraleRo.OumKalthoum";
	/**
	 * This is static, so it outlives a single service instance. EXPAND and SAVE read it, and
	 * successful LOAD and EXPAND replace it.
	 */
	private static Playlist currentPlaylist = null;

	private volatile PlaylistFile playlistStore;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Report on outcome of last task performed.
	 * Initialised to UNKNOWN as a reference against which to check states that signal finished running
	 * when processing an intent because intent is not necessarily for us.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/** Status of Manager persisted between instances
	 */
		final static String PLAYLIST_MANAGER_PREFS ="com.DraleRo.OumKalthoum.Audio95485.PlaylistManager";
		/**
		 * The status is stored as the enum name. readStatus converts it back with valueOf, which
		 * throws for a name that is not a PlaylistStatus constant.
		 */
		final static String KEY_STATUS ="STATUS";
		
	/**
	 * Broadcast message when playlist loaded. Remember to check receiver to see if this intent is for us.
	 */
		public final static String PLAYLIST_LOADED = PACKAGE_NAME
				+ ".Audio95485.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Broadcast message when playlist could not be loaded.
	 */
		public final static String PLAYLIST_NOT_LOADED = PACKAGE_NAME
				+ ".Audio95485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Broadcast message when playlist saved. Remember to check receiver to see if this intent is for us.
	 */
		public final static String PLAYLIST_SAVED = PACKAGE_NAME
				+ ".Audio95485.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Broadcast message when playlist expanded. Remember to check receiver to see if this intent is for us.
	 */
		public final static String PLAYLIST_EXPANDED = PACKAGE_NAME
				+ ".Audio95485.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Broadcast message when an action fails or is cancelled. Remember to check receiver to see if this intent is for us.
	 * Extras give status, and filename and playlist id if relevant.
	 */
		public final static String ERROR_BROADCAST = PACKAGE_NAME
				+ ".Audio95485.PlaylistManager.broadcast.ERROR";				
	
	
	/**
	 * Action to load a playlist.
	 */
	public final static String ACTION_LOAD = PACKAGE_NAME
			+ ".Audio95485.PlaylistManager.action.LOAD";
	/**
	 * Action to expand the current playlist with string-array resources
	 * of files, titles, descriptions and track types.
	 */
	public final static String ACTION_EXPAND = PACKAGE_NAME
			+ ".Audio95485.PlaylistManager.action.EXPAND";
	/**
	 * Action to save the current playlist.
	 * Relies on the current playlist held in this class. 
	 */
	public final static String ACTION_SAVE = PACKAGE_NAME
			+ ".Audio95485.PlaylistManager.action.SAVE";
	/**
	 * Action to cancel any actions in progress.
	 */
	public final static String ACTION_CANCEL = PACKAGE_NAME
			+ ".Audio95485.PlaylistManager.action.CANCEL";
	
	/**
	 * Extra keys for params.
	 */

	// For loading or (re)saving.
		public final static String EXTRA_FILENAME = PACKAGE_NAME
				+ ".PlaylistManager.extra.FILENAME";
	// For loading. When to check if locally stored playlist file is stale.
		public final static String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME
				+ ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	// For expanding from XML.
		public final static String EXTRA_FILES_RES_ID = PACKAGE_NAME
				+ ".PlaylistManager.extra.FILES_RES_ID";
		public final static String EXTRA_TITLES_RES_ID = PACKAGE_NAME
				+ ".PlaylistManager.extra.TITLES_RES_ID";
		public final static String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME
				+ ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		public final static String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME
				+ ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// For actions that complete the play-list then report back in broadcast
		public final static String EXTRA_PLAYLIST_ID = PACKAGE_NAME
				+ ".PlaylistManager.extra.PLAYLIST_ID";
		// For error and not-loaded broadcasts.
		public final static String EXTRA_STATUS = PACKAGE_NAME
				+ ".PlaylistManager.extra.STATUS";
				
			/**
			 * For expanding, a flag as to whether to save the expanded play list afterwards.
			 */
				public final static String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME
						+ ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	

	public Audio95485_PlaylistManager() {
		super("Audio95485_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Handle Action to load a playlist in the background.
	 * If action in progress cancelled, then abort.
	 * 
	 * Takes filename and maxAge of playlist (if cached file).
	 */
	private Playlist loadPlaylist(String filename, long maxAgeOfCache) {

		//...declare variables for the results
			Playlist result = null;
		
		// instantiate playlist file
			playlistStore = new PlaylistFile(); 

		// call methods to get playlist
			if(playlistStore != null) {
				try {
					//  load saved playlist
						long now = System.currentTimeMillis();
						// now is taken before the read, so time spent reading does not count
						// toward the file's age.
						playlistStore.load(this, filename);
					//  if successful then test if we should send and if we've cancelled
						if(!(playlistStore.isCancelled() || playlistStore.hasFailed())) {
							// if caching enabled, check if loaded file is stale
							long age = now - playlistStore.timestamp;
							// A non-positive maxAgeOfCache turns the staleness test off. Otherwise
							// a file is stale if it is older than the limit or if its saved time
							// lies in the future (age < 0). Example: with a limit of 86400000, a
							// file saved 90000000 ms before now has age 90000000 > limit, so the
							// status is STALE and the result is null.
							if(maxAgeOfCache > 0 && ( age < 0 || age > maxAgeOfCache)) {
								// file stale or error measuring its age, so discard.
								setStatus(PlaylistStatus.STALE);
							} else {
								// if not task-cancelled, fetch the playlist 
								result = playlistStore.getPlaylist(this); 
								// This is also reached whenever the limit is zero or negative,
								// whatever the file's age.
								setStatus(PlaylistStatus.FRESH);
							}
						} else if(playlistStore.hasFailed()) {
							setStatus(PlaylistStatus.ERROR_LOADING);
						}
				} catch (FileNotFoundException fnf) {
					// FileNotFoundException is a subclass of IOException, so this catch has to
					// stay before the general one or NOT_FOUND would never be reported.
					setStatus(PlaylistStatus.NOT_FOUND);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			
		return result;
	}

	/**
	 * @return Status of the last background task executed.
	 * UNKNOWN if no status has been stored.
	 * 
	 * Uses SharedPreferences to rebuild the value of the private variable 'status'
	 * as other instances cannot read that variable of this one.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// assume 'unknown' status if prefs have not been set up
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// instantiate prefs
		SharedPreferences sharedPrefs;
		// Each manager class uses its own preferences file name, so the two managers keep separate
		// status values.
		sharedPrefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS,
				Context.MODE_PRIVATE);
		// check that sharedPrefs is not null and contains our key
		if(sharedPrefs != null && sharedPrefs.contains(KEY_STATUS)) {
			// return previously stored status
				result = PlaylistStatus.valueOf(sharedPrefs.getString(KEY_STATUS, 
						PlaylistStatus.UNKNOWN.name()));
		}	
			
		return result;
	}


	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	

	/**
	 * Handle Action to (re)save a playlist in the background.
	 */

	private void savePlaylist(Playlist toSave, String filename) {

		// A null playlist or a null or empty filename skips writing and goes straight to
		// ERROR_SAVING with an error broadcast.
		if(toSave != null && filename != null && !"".equals(filename)) {
			// record saving status
			setStatus(PlaylistStatus.SAVING);

		// call methods to save playlist
			playlistStore = new PlaylistFile(toSave);
			if(playlistStore == null) {
				return;
			}
			try {
				// save playlist.
					playlistStore.write(this, filename);
				// broadcast success
					setStatus(PlaylistStatus.SAVED);

					// Success carries only the filename, with no playlist id.
					Intent broadcast = new Intent();
					broadcast.setAction(PLAYLIST_SAVED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);	
					return;	// skip the code below						
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		setStatus(PlaylistStatus.ERROR_SAVING);
		// broadcast error
			broadcastError(filename, null);	// no playlist id
		return;	
	}


	/**
	 * @param newStatus
	 * Save Status passed to sharedPrefs so that other instances
	 * can read it.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// save in private variable
			this.status = newStatus;
		// save in SharedPrefs
			SharedPreferences sharedPrefs;
			// commit() writes synchronously, and every path sets the status before it broadcasts.
			// A receiver calling readStatus therefore sees the outcome that the broadcast reports.
			sharedPrefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS,
					Context.MODE_PRIVATE);
			if(sharedPrefs != null) {
				// prefs are set up, so save value
					SharedPreferences.Editor edit = sharedPrefs.edit();
					if(edit != null) {
						edit.putString(KEY_STATUS, newStatus.name());
						// persist to storage
							edit.commit();
					}
			}
		return;
	}

	/**
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		// broadcast error
			Intent broadcast = new Intent();
			// EXTRA_STATUS carries the most recent setStatus value, so callers must set the
			// failure status first.
			broadcast.setAction(ERROR_BROADCAST);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// include the status of this instance
				broadcast.putExtra(EXTRA_STATUS, status.name());
			// include filename if given
				if(filename != null) {
					broadcast.putExtra(EXTRA_FILENAME, filename);
				}
			// include playlist id if given
				if(playlistId != null) {
					broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
				}
			sendBroadcast(broadcast);
		return;
	}

	/**
	 * @return True only if expanding is currently reported by caller's
	 * shared preferences for PlaylistManager
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// These read the last persisted status, which may have been written by an earlier service
		// instance.
		PlaylistStatus readStatus = readStatus(contextWrapper);
		return readStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * @return True only if expanding or loading is currently reported
	 * by caller's shared preferences for PlaylistManager
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus readStatus = readStatus(contextWrapper);
		return readStatus == PlaylistStatus.LOADING 
				|| readStatus == PlaylistStatus.EXPANDING;
	}
	/**
	 * @return True only if saving or expanding is currently reported
	 * by caller's shared preferences. Caller may wish to test for 
	 * this state when considering whether to attempt a save to file.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus readStatus = readStatus(contextWrapper);
		return readStatus == PlaylistStatus.SAVING 
				|| readStatus == PlaylistStatus.EXPANDING;
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Attempt to cancel tasks before the service is destroyed.
	 * A read from file is not cancelled while saving to file.
	 */
	@Override
	public void onDestroy() {
		// While saving, playlistStore holds the writer, so it is left running rather than marked
		// cancelled.
		if(status != PlaylistStatus.SAVING) {
			//...try to cancel read from file
			if(playlistStore != null) {
				if(playlistStore.isPending() || playlistStore.isRunning()) {
					playlistStore.state = TaskState.CANCELLED;	
				}
			}
		}
			
		//...try to cancel any expanding
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		
		// call super method last
		super.onDestroy();
	}

	/**
	 * The IntentService calls this default method from the default Worker thread with the intent that started the service.
	 * While this method runs on a background thread, the intent is delivered to the service onStartCommand(), 
	 * which is run on the main thread.
	 */

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored, with no status change and no broadcast.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so a request without a
				// filename still replaces the previous status.
				setStatus(PlaylistStatus.LOADING);
				// check if intent supplies filename and maxFileCacheAge (default one day)
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default limit is 24 * 60 * 60 * 1000 = 86400000 ms, one day. Pass zero or a
				// negative value to accept a file of any age.
				final long maxFileCacheAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						86400000L);
				// go ahead and execute action if intent gave filename
				if (filename != null && !"".equals(filename)) {
					// Cancellation is judged after the read returns. The instance flag, the
					// store's own state, or an expander left cancelled by an earlier EXPAND all
					// turn this load into CANCELLED_LOADING, even when a playlist came back.
					final Playlist playlistLoaded = loadPlaylist(filename, maxFileCacheAge);
					// broadcast error if task was cancelled or previous tasks were cancelled
					if(cancelled 
							|| (playlistStore != null && playlistStore.isCancelled())
							|| (expander != null && expander.isCancelled()) ) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					// else process successful result or broadcast loading error
					} else if (playlistLoaded != null) {
						if(playlistLoaded != null) {
							// as playlist has loaded successfully,
							// broadcast success
								Intent broadcast = new Intent();
								broadcast.setAction(PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// store playlist as current playlist and report the filename
								currentPlaylist = playlistLoaded;
									// The shared current playlist is replaced only on this success
									// path. A stale, missing or cancelled load leaves the previous
									// one in place.
									broadcast.putExtra(EXTRA_FILENAME, filename);
							// send it
								sendBroadcast(broadcast);
						}
						
					} else {
						// unsuccessful so broadcast playlist not loaded
						Intent broadcast = new Intent();
						// EXTRA_STATUS here is STALE, NOT_FOUND or ERROR_LOADING, also when
						// the store reports failure without throwing.
						broadcast.setAction(PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// include the status of this instance
							broadcast.putExtra(EXTRA_STATUS, status.name());
						// include the filename so the action can be retried
							broadcast.putExtra(EXTRA_FILENAME, filename);
							
						sendBroadcast(broadcast);
					}
				} else {
					// unsuccessful due to missing filename 
					setStatus(PlaylistStatus.ERROR_LOADING);
					// leave playlist id null as no playlist to notify
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// get the playlist to expand from this class's current playlist
					Playlist unExpanded = getCurrentPlaylist();
				// EXPAND needs a current playlist from an earlier load, expand or
				// setCurrentPlaylist. Without one it fails with no filename or playlist id.
				if(unExpanded != null) {
					String source = unExpanded.getId();
					Playlist result = null;
					// All four resource ids must be supplied. A missing extra gives 0, which
					// getStringArray cannot resolve to a resource.
					final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID,0); 
					final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
					final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
					final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
					// get filename to optionally save to
						final String expandResultFileName = intent.getStringExtra(EXTRA_FILENAME);
					// if we've been supplied with filename to save to, then set a flag to save after expanding
						boolean saveAfterExpanding 
						= !"".equals(expandResultFileName) 
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// skip expanding if task was cancelled
					if(cancelled ) {
						// A cancelled instance skips building, so result stays null.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// no result to broadcast yet
						broadcastError(null, unExpanded.getId());
					// else process the expanding task
						return;
					} else {
						//  check if we can take our source data from a Playlist object
							if(unExpanded != null) {
								// instantiate Resources class so methods can be called to fetch play-list content
								Resources res = getResources(); 
								if (res != null) {
									// A new expander is made for each request, so onDestroy and a
									// cancel reach only the latest one.
									expander = new PlaylistExpander(unExpanded.getId(), unExpanded.getName());
									if(expander != null) {
										// build the expanded playlist from the resource arrays
											String[] filesStrings = res.getStringArray(filesResourceId);
											String[] titlesStrings = res.getStringArray(titlesResourceId);
											String[] descriptionsStrings = res.getStringArray(descriptionsResourceId);
											String [] trackTypeStrings = res.getStringArray(trackTypesResourceId);
											
								 		// The builder starts from the current playlist's source,
								 		// play order, repeat mode and owner, then
								 		// appends the four resource arrays.
								 		result = expander.setSource(unExpanded.getSource())
										.setPlayOrder(unExpanded.getPlayOrder())
										.setRepeatMode(unExpanded.getRepeatMode())
										.setOwner(unExpanded.getOwner())
										.addTracks(filesStrings, titlesStrings, descriptionsStrings, trackTypeStrings)
										.build();
									}
								}
							} 
					}
					// test if we've been cancelled while doing long-running task	
						if(expander != null && expander.isCancelled()) {
							// This is checked after build returns, so a cancel that arrives while
							// building discards the result and does not replace the current
							// playlist.
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							// no result to broadcast
							broadcastError(null, source);
						// else process successful result or broadcast expanding error
						} else if (result  != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if(result != null) {
								// as playlist has expanded successfully,
								// broadcast success
									Intent broadcast = new Intent();
									broadcast.setAction(PLAYLIST_EXPANDED);
									broadcast.addCategory(Intent.CATEGORY_DEFAULT);
									// store playlist as current playlist for player to pick up
										currentPlaylist = result;
									// use playlist id if we have a playlist
										broadcast.putExtra(EXTRA_PLAYLIST_ID, result.getId());
									sendBroadcast(broadcast);
									
							}
							
							// if requested, save the newly expanded playlist to filename
								if(saveAfterExpanding) {
									// This runs only when the flag extra is true and a non-empty
									// filename was given. Saving follows the EXPANDED broadcast,
									// so receivers see EXPANDED before SAVED or the save error.
									savePlaylist(result, expandResultFileName);
								}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							// no result to broadcast
							broadcastError(null, source);
						}					
				} else {
					// nothing to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
					// SAVING is set here before the arguments are checked. savePlaylist moves it
					// to SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.SAVING);
					Playlist playlistToSave = currentPlaylist;
					// check if intent supplies filename
					final String filename = intent.getStringExtra(EXTRA_FILENAME);					
					//...go ahead with action
					savePlaylist(playlistToSave, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// nothing to do here; cancelling is handled in onStartCommand()
			}
		}
		return;
		
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
	 * Handles a cancel intent on the main thread before it is queued.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// if there's an intent to cancel, then set cancelled=true
		
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
		
			// This runs on the main thread before the intent is queued, so a cancel takes effect
			// on work already running. The flag is volatile so the worker thread sees it. Nothing
			// shown clears it, so later LOAD or EXPAND requests on this instance report as
			// cancelled.
			cancelled = true;
			//...cancel any read from file in progress
			if(playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			
			//...cancel any expanding in progress
			if(expander != null) {
				expander.cancel();
			}
			
			//...stop the service
			stopSelf();
		}
		
        // The cancel intent is queued as well and reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
	
}

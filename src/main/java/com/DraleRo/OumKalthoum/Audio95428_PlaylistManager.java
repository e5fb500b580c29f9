/*
 * Runs playlist loading, expanding and saving on a background queue, driven by intents with the
 * LOAD, EXPAND, SAVE and CANCEL actions. Progress is tracked as a PlaylistStatus, kept in a field
 * and mirrored into private shared preferences, where readStatus and its helpers let other
 * components poll it. Outcomes are announced by default-category broadcasts. A loaded or expanded
 * playlist is held in a static reference, which later EXPAND and SAVE jobs take as their input. A
 * CANCEL intent acts on arrival, on the main thread: it sets a flag and cancels the file or
 * expander task that is in flight.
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

public class Audio95428_PlaylistManager extends IntentService {
	/**
	 * Both setStatus and readStatus use this preference file, storing the status under the key
	 * STATUS.
	 */
	private static final String PREFS_NAME = "com.DraleRo.OumKalthoum.Audio95428.PlaylistManager";
		
	public static final String		ACTION_LOAD			= "com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.action.LOAD";
	public static final String		ACTION_SAVE			= "com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.action.SAVE";
	public static final String		ACTION_EXPAND		= "com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.action.EXPAND";
	public static final String		ACTION_CANCEL		= "com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.action.CANCEL";
	public static final String		EXTRA_FILENAME		= "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
	public static final String		EXTRA_MAX_AGE_MILLISECS		= "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String		EXTRA_SAVE_AFTER_EXPANDING	= "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String		EXTRA_FILES_RES_ID	= "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
	public static final String		EXTRA_TITLES_RES_ID	= "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
	public static final String		EXTRA_DESCRIPTIONS_RES_ID		= "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String		EXTRA_TRACK_TYPES_RES_ID	= "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String		EXTRA_STATUS		= "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";
	public static final String		EXTRA_PLAYLIST_ID	= "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Volatile because the main thread reads these in onStartCommand and onDestroy to cancel work
	 * that the worker thread started.
	 */
	private volatile PlaylistFile	storage;
	private volatile PlaylistExpander expander;
	/**
	 * Only a CANCEL intent sets this, and nothing resets it, so any LOAD or EXPAND handled
	 * afterwards by this instance is reported as cancelled.
	 */
	private volatile boolean 		cancelled;
	/**
	 * broadcastError and the not-loaded broadcast send the name held here, so callers update it
	 * first.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * a static object is used to keep a reference to the current
	 * playlist so that clients don't have to keep passing the object back and
	 * forth when they load/expand/save playlists. This is set by the
	 * IntentService when it broadcasts a "playlist_loaded" or
	 * "playlist_expanded" event.
	 */
	private static Playlist			currentPlaylist;
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	public Audio95428_PlaylistManager() {
		super("Audio95428_PlaylistManager");
	}
		
	/**
	 * Because commit() writes synchronously, another component calling readStatus sees the new
	 * value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				edit.commit();
			}
		}
	}
	/**
	 * UNKNOWN is returned until a job has stored something; valueOf throws
	 * IllegalArgumentException on a stored string that is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	/**
	 * The stored value is not rewritten when the service stops, so these helpers report whatever
	 * was last set.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		return (Audio95428_PlaylistManager.readStatus(wrapper) == PlaylistStatus.EXPANDING);
	}
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = Audio95428_PlaylistManager.readStatus(wrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = Audio95428_PlaylistManager.readStatus(wrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	/**
	 * Replaces the shared playlist that EXPAND and SAVE read.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio95428_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * The STATUS extra tells receivers which job failed and how; filename and playlist ID extras
	 * appear only when non-null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent
			.setAction("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.ERROR")
			.addCategory(Intent.CATEGORY_DEFAULT)
		;
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Called after the queue empties or stopSelf. A pending or running load is marked cancelled,
	 * but storage is left alone during SAVING.
	 */
	@Override
	public void onDestroy() {
		// a save in progress is not cancelled
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
			storage.state = TaskState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Intents are handled one at a time on a single worker thread, in arrival order, so a SAVE
	 * queued behind a LOAD uses the playlist that load stored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A value of 0 or less accepts a file of any age (see loadPlaylist).
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000l); // 24 hours
				Playlist playlist = null;
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAge);
					// A cancel of the flag, the file task or the expander discards even a playlist
					// that was already read.
					if (cancelled ||
							(storage != null && storage.isCancelled()) ||
							(expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent bcast = new Intent();
								bcast
									.setAction("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_LOADED")
									.addCategory(Intent.CATEGORY_DEFAULT)
								;
								// Set before broadcasting so a receiver can fetch it directly;
								// status remains FRESH, as loadPlaylist set it.
								currentPlaylist = playlist;
								bcast.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(bcast);
							}
						} else {
							// playlist was not loaded
				        	Intent bcast = new Intent();
					        bcast
					        	.setAction("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED")
					        	.addCategory(Intent.CATEGORY_DEFAULT)
					        ;
					        // Carries the status loadPlaylist left: STALE, NOT_FOUND or
					        // ERROR_LOADING, including when the file reported its own error.
					        bcast.putExtra(EXTRA_STATUS, status.name());
					        bcast.putExtra(EXTRA_FILENAME, filename);
					        sendBroadcast(bcast);
				        }
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist current = getCurrentPlaylist(); // returns reference
				if (current != null) {
					String currentID = current.getId();
					final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename disables the save; with a null filename and the flag
					// set, savePlaylist is still called and reports ERROR_SAVING.
					final boolean saveAfterExpanding = (
							!"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
					);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
						return;
					} else if (current != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							// Assigned to the field before build() so onStartCommand and onDestroy
							// can cancel it mid-build.
							expander = new PlaylistExpander(current.getId(), current.getName());
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResID);
								final String[] titles = resources.getStringArray(titlesResID);
								final String[] descriptions = resources.getStringArray(descriptionsResID);
								final String[] trackTypes = resources.getStringArray(trackTypesResID);
								// The id, name, source, play order, repeat mode and owner come
								// from the current playlist, and addTracks takes the four resource
								// arrays together.
								playlist = expander
										.setSource(current.getSource())
										.setPlayOrder(current.getPlayOrder())
										.setRepeatMode(current.getRepeatMode())
										.setOwner(current.getOwner())
										.addTracks(files, titles, descriptions, trackTypes)
										.build()
										;
							}
						}
					}
					// The expander may be cancelled from the main thread during build(). That
					// takes precedence over any result it returned.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentID);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent bcast = new Intent();
							bcast
								.setAction("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_EXPANDED")
								.addCategory(Intent.CATEGORY_DEFAULT)
							;
							currentPlaylist = playlist;
							bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(bcast);
						}
						// The save runs right after the broadcast on this worker thread, so
						// EXPANDED is then replaced by SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentID);
					}
				} else {
					// Without a current playlist there is no id to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set first so onDestroy does not cancel the write; a null current
				// playlist becomes ERROR_SAVING inside savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
						getCurrentPlaylist(),
						intent.getStringExtra(EXTRA_FILENAME)
				);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand(Intent, int, int)
			}
		}
	}
	
	/**
	 * This method is called (irrespective of whether the service had
	 * already been started, or not) each time a client starts it with
	 * a call to startService(Intent).
	 */
	@Override
	public int onStartCommand(Intent startIntent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so CANCEL can reach a job that is
		// still running on the worker.
		if (startIntent != null) {
			String action = startIntent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (storage != null)
					storage.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		// CANCEL is still queued through super like any other intent; onHandleIntent takes no
		// action for it.
		return super.onStartCommand(startIntent, flags, startId);
	}
	
	/**
	 * Load playlist from local storage and return it, or null on error.
	 * WARNING: call on worker thread only, as it may take a long time and
	 * may block.
	 * 
	 * @param filename
	 *            name of file to load
	 * @param maxAge
	 *            maximum age of file allowable in milliseconds. a zero or
	 *            negative value means it can be of any age.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
	    // The playlist is returned only when the file loaded uncancelled and unfailed and is young
	    // enough; otherwise the result is null. In that case status is STALE, NOT_FOUND or
	    // ERROR_LOADING. A cancelled task, failed or not, leaves status at LOADING, which the LOAD
	    // branch turns into CANCELLED_LOADING.
	    Playlist playlist = null;
	    // Put in the field before loading so a CANCEL on the main thread can mark this task.
	    storage = new PlaylistFile();
	    if (storage != null) {
	        try {
	        	// Reading the clock before the load keeps the read time out of the file's age.
	        	long now = System.currentTimeMillis();
	        	storage.load(this, filename);
	        	if (!storage.isCancelled() && !storage.hasFailed()) { // not cancelled or encountered error
		        	long age = now - storage.timestamp;
		        	// Example: with the default limit of 86,400,000 ms and a file written 25 hours
		        	// ago, age is 90,000,000 ms, so the result is STALE and null. A timestamp
		        	// ahead of now gives a negative age, also STALE unless maxAge is 0 or less.
		        	if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
		        		playlist = storage.getPlaylist(this);
		        		setStatus(PlaylistStatus.FRESH);
		        	} else {
		        		setStatus(PlaylistStatus.STALE);
		        	}
	        	} else if (!storage.isCancelled()) {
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
	 * Save playlist to local storage and broadcast the result.
	 * WARNING: call on worker thread only, as it may take a long
	 * time and may block.
	 * 
	 * @param playlist
	 *            playlist to save
	 * @param filename
	 *            to save to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null ||
				filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Repeated because a save following an expand enters with status EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			try {
				// Replaces any earlier load task in the field, so a CANCEL from now on marks this
				// write task.
				storage = new PlaylistFile(playlist);
				if (storage != null) {
					storage.write(this, filename);
				} else {
					return;
				}
				setStatus(PlaylistStatus.SAVED);
				Intent bcast = new Intent();
				bcast
					.setAction("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_SAVED")
					.addCategory(Intent.CATEGORY_DEFAULT)
				;
				bcast.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(bcast);
			} catch (IOException e) {
				e.printStackTrace();
			    setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
}

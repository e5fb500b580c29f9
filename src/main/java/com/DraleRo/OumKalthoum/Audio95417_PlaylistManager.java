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
 * PlaylistManager:
 *
 * This service runs in its own thread.
 */
public class Audio95417_PlaylistManager extends IntentService {
	/** The playlist currently in memory, shared across instances of the service. */
	private static Playlist currentPlaylist = null;

	/**
	 * Per-instance state of the running service.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistExpander expander;
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Returns the playlist currently in memory.
	 *
	 * @return the playlist currently in memory
	 */
	static Playlist getCurrentPlaylist() {
		// Returns null until a LOAD or EXPAND succeeds. The value is static, so it outlives a
		// destroyed service instance.
		return currentPlaylist;
	} // end getCurrentPlaylist()

	/**
	 * Loads the playlist specified by the parameter.
	 *
	 * @param fileName String that identifies the playlist to load
	 * @param millisecs long maximum number of milliseconds allowed since the playlist was written to disk
	 * @return the loaded playlist, or null if it could not be loaded or is stale
	 */
	private Playlist loadPlaylist(String fileName, long millisecs) {
		long age;
		long currentTime;
		Playlist playlist = null;

		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// The clock is read before open(), so time spent opening the file is not counted
				// in its age.
				currentTime =  System.currentTimeMillis();
				playlistFile.load(this, fileName);
				// If open() leaves the file done or failed, nothing is read and null is returned.
				// A failed file sets ERROR_LOADING; otherwise the caller's status stays.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					age = currentTime - playlistFile.timestamp;
					// A max age of zero or less disables the check. A negative age means the file
					// is newer than the clock, and it counts as stale. Example: with 86400000 and
					// a file written 25 hours ago, age is 90000000, so the result is STALE and
					// null.
					if (millisecs > 0 && (age < 0 || age > millisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is a subclass of IOException, so its catch must stay first
				// to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	} // end loadPlaylist()

	/**
	 * Returns the status of PlaylistManager, as persisted in SharedPreferences.
	 *
	 * @param context ContextWrapper used to access SharedPreferences
	 * @return the persisted status, or UNKNOWN if none is stored
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs;

		// This class has its own preferences file, separate from the other manager's. The status
		// outlives the service and can be read without an instance.
		prefs = context.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			// When the key is absent, UNKNOWN is returned.
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(
						prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())
				);
			}
		}
		return status;
	} // end readStatus()

	/**
	 * Sets the playlist currently in memory to the one specified by the parameter.
	 *
	 * @param playlist Playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	} // end setCurrentPlaylist()

	/**
	 * Saves the playlist specified by the parameter.
	 *
	 * @param playlist Playlist
	 * @param fileName String that identifies the playlist to save
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		Intent intent;

		// A null playlist, or a null or empty file name, skips the write and falls through to
		// ERROR_SAVING.
		if ((playlist != null) && (fileName != null) && (!"".equals(fileName))) {
			// SAVING is persisted before the write, so onDestroy() leaves the file task running.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.write(this, fileName);
				// Success returns early. Only a failed precondition or an IOException reaches the
				// error path below.
				setStatus(PlaylistStatus.SAVED);
				// Broadcast that the playlist was saved.
				intent = new Intent();
				intent.setAction("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(intent);
				// End broadcasting.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	} // end savePlaylist()

	/**
	 * Updates the service status stored in SharedPreferences.
	 *
	 * @param status PlaylistStatus
	 */
	private void setStatus(PlaylistStatus status) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		// The field is written first because broadcastError() and the not-loaded broadcast read
		// it.
		this.status = status;
		prefs = getSharedPreferences("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit() writes synchronously, so readStatus() sees the new value once this
				// returns. It is called from the worker thread, where blocking is acceptable.
				editor.commit();
			}
		}
	} // end setStatus()

	/**
	 * Broadcasts the current PlaylistManager error status.
	 *
	 * @param fileName the name of the file that was being loaded or saved when the error occurred
	 * @param playlistId the id of the playlist that was being expanded when the error occurred
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent;

		intent = new Intent();
		intent.setAction("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status last set, so setStatus() must be called before this.
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	} // end broadcastError()

	/**
	 * Determines whether PlaylistManager is expanding a playlist.
	 *
	 * @param context ContextWrapper
	 * @return true if a playlist is being expanded (either pending or currently in progress);
	 *         false otherwise
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted value. It is the last status written and may remain from an earlier
		// run.
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	} // end isExpanding()

	/**
	 * Determines whether a playlist is currently being loaded or expanded.
	 *
	 * @param context ContextWrapper
	 * @return true if a playlist is being loaded or expanded; false otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	} // end isLoadingOrExpanding()

	/**
	 * Determines whether a playlist is currently being saved or expanded.
	 *
	 * @param context ContextWrapper
	 * @return true if a playlist is being saved or expanded; false otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	} // end isSavingOrExpanding()

	/**
	 * Constructor
	 */
	public Audio95417_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio95417_PlaylistManager");
	} // end constructor()

	@Override
	public void onCreate() {
		super.onCreate();
	} // end onCreate()

	@Override
	public void onDestroy() {
		// While saving, a file write in progress is left to finish. The expander is cancelled
		// regardless.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isPending() || playlistFile.isRunning()) {
					/** Cancel the playlist file read or write task immediately. */
					playlistFile.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				/** Cancel the playlist expander task immediately. */
				expander.cancel();
			}
		}

		super.onDestroy();
	} // end onDestroy()

	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		String fileName;
		boolean hasErrors;

		/**
		 * Intent parameters accepted for PlaylistExpander:
		 */
        boolean saveAfterExpanding;
        int filesResId;
        int titlesResId;
        int descriptionsResId;
        int trackTypesResId;

		/**
		 * Intent parameters accepted for PlaylistFile:
		 */
		long millisecs; // Maximum age of an acceptable, cached playlist file

		Playlist playlist;
		String playlistId;

		String[] files;
		String[] titles;
		String[] descriptions;
		String[] trackTypes;

		if (intent != null) {
			hasErrors = false;
			action = intent.getAction();

			if ("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.action.LOAD".equals(action)) {
				/**
				 * Load a playlist specified by a given filename. Here the filename must be known in
				 * advance.
				 */
				setStatus(PlaylistStatus.LOADING);
				// Required parameter
				fileName = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
				// Optional parameter with default value (one day)
				millisecs = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// A missing or empty file name is rejected before any file access.
				if ((fileName == null) || (fileName.equals(""))) {
					hasErrors = true;
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if (!hasErrors) {
					playlist = loadPlaylist(fileName, millisecs);
					// The cancelled flag is set on the main thread by onStartCommand(). A file or
					// expander reporting done also counts as cancellation here, giving
					// CANCELLED_LOADING.
					if (!(
							cancelled ||
							((playlistFile != null) && playlistFile.isCancelled()) ||
							((expander != null) && expander.isCancelled())
						)) {
						if (playlist != null) {
							if (playlist != null) {
								// Broadcast the playlist.
								Intent loadedIntent = new Intent();
								loadedIntent.setAction("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before sending, so receivers calling getCurrentPlaylist()
								// see the loaded playlist.
								setCurrentPlaylist(playlist);
								loadedIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
								sendBroadcast(loadedIntent);
								// End broadcasting.
							}
						} else {
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// This is the status loadPlaylist() left. It can be STALE, NOT_FOUND
							// or ERROR_LOADING, and FRESH if read() returned null.
							notLoadedIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
							notLoadedIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(notLoadedIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
				} else {
					broadcastError(fileName, null);
				}
			} else if ("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.action.EXPAND".equals(action)) {
				/**
				 * Expand the playlist currently in memory.
				 */
				setStatus(PlaylistStatus.EXPANDING);
				playlist = getCurrentPlaylist();
				if (playlist != null) {
					// The id is kept so error broadcasts still name the playlist after playlist is
					// set to null.
					playlistId = playlist.getId();
					// Optional parameters with default values
					filesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					// Optional parameter with default value
					fileName = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
					// An empty file name forces no save. A null one does not, and savePlaylist()
					// then reports ERROR_SAVING.
					saveAfterExpanding =
							(("".equals(fileName)) ?
							false :
							intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								files = res.getStringArray(filesResId);
								titles = res.getStringArray(titlesResId);
								descriptions = res.getStringArray(descriptionsResId);
								trackTypes = res.getStringArray(trackTypesResId);
								playlist =
										expander
												.setSource(playlist.getSource())
												.setPlayOrder(playlist.getPlayOrder())
												.setRepeatMode(playlist.getRepeatMode())
												.setOwner(playlist.getOwner())
												.addTracks(files, titles, descriptions, trackTypes)
												.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// A cancelled expander counts as cancellation and takes precedence over a built
					// playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// Broadcast the expanded playlist.
							Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before sending, so receivers see the expanded playlist.
							setCurrentPlaylist(playlist);
							expandedIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(expandedIntent);
						}
						// Saving runs after EXPANDED is broadcast. A save failure leaves the
						// expansion in place and only adds an error broadcast.
						if (saveAfterExpanding) {
							savePlaylist(playlist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.action.SAVE".equals(action)) {
				// Set before reading the playlist, so a destroy during this branch does not cancel
				// the file task.
				setStatus(PlaylistStatus.SAVING);
				playlist = getCurrentPlaylist();
				savePlaylist(
						playlist,
						intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME")
				);
			} else if ("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	} // end onHandleIntent()

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Runs on the main thread before the intent is queued, so CANCEL reaches a task
			// already running on the worker thread. The volatile fields make these writes visible
			// there.
			if ("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on, but onHandleIntent() does no work for it.
		return super.onStartCommand(intent, flags, startId);
	} // end onStartCommand()
}

/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, and
 * reports each outcome as a broadcast carrying the filename or playlist ID and, on failure, the
 * status name. A loaded or expanded playlist is kept in a static field that other classes read
 * through getCurrentPlaylist. EXPAND and SAVE work on that field, so a LOAD or a
 * setCurrentPlaylist call must come first. Every status change is written synchronously to a
 * private preferences file, which the static is...Expanding helpers read back from any context. A
 * CANCEL intent is caught in onStartCommand on the main thread, where it flags the running file or
 * expander task and stops the service.
 */
package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio94050_PlaylistManager extends IntentService {
	
	/**
	 * LOAD, EXPAND and SAVE are queued for onHandleIntent, while CANCEL is acted on as soon as it
	 * arrives in onStartCommand.
	 */
	public static final String ACTION_LOAD = "com.DraleRo.OumKalthoum.Audio94050.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.DraleRo.OumKalthoum.Audio94050.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.DraleRo.OumKalthoum.Audio94050.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.DraleRo.OumKalthoum.Audio94050.PlaylistManager.action.CANCEL";
	/**
	 * Every reply also carries CATEGORY_DEFAULT, so a receiver's intent filter must list that
	 * category to match.
	 */
	public static final String ACTION_PLAYLIST_LOADED = "com.DraleRo.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.DraleRo.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.DraleRo.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.DraleRo.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = "com.DraleRo.OumKalthoum.Audio94050.PlaylistManager.broadcast.ERROR";
	/**
	 * Used as the name of the SharedPreferences file that holds the persisted status, not as an
	 * intent extra key.
	 */
	public static final String EXTRA_PREFS_NAME = "com.DraleRo.OumKalthoum.Audio94050.PlaylistManager";
	/**
	 * EXTRA_FILENAME names the file to load or save and is echoed back in the matching reply
	 * broadcast.
	 */
	public static final String EXTRA_FILENAME = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Static so the playlist outlives each service instance; it is set after a successful LOAD or
	 * EXPAND and is the input of EXPAND and SAVE.
	 */
	static private Playlist currentPlaylist;
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Written on the worker thread but read from onStartCommand and onDestroy on the main thread,
	 * hence volatile; status mirrors the value setStatus last persisted.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set by a CANCEL and never cleared, so any LOAD or EXPAND this instance handles afterwards is
	 * reported as cancelled.
	 */
	private volatile boolean cancelRequested;
	
	/**
	 * Returns the file's playlist only when it is fresh; otherwise it returns null and leaves the
	 * reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist newPlaylist = null;
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// The clock is read before loading, so the time spent reading does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				playlistFile.load(Audio94050_PlaylistManager.this, filename);
				// If the file reports cancellation, status stays LOADING and null is returned; on
				// failure, status becomes ERROR_LOADING and null is returned.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// Worked example: with the default limit of DateUtils.DAY_IN_MILLIS
					// (86,400,000 ms) and a file saved two hours earlier, age is 7,200,000, which
					// is within the limit, so the playlist is built and status becomes FRESH.
					long age = now - playlistFile.timestamp; 
					// A limit of zero or less turns the age check off. A negative age, meaning a
					// timestamp later than now, falls to STALE.
					if (maxAgeMillis <= 0L || 
						(age >= 0 && age <= maxAgeMillis)) {
						newPlaylist = playlistFile.getPlaylist(Audio94050_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch sits before the IOException one because FileNotFoundException is its
				// subclass; a missing file therefore gets NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return newPlaylist;
	}

	/**
	 * Gives UNKNOWN when nothing has been stored yet. The stored text must be a PlaylistStatus
	 * constant name, or valueOf throws.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(EXTRA_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException from write all end in
	 * ERROR_SAVING plus an error broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		if (playlistToSave != null &&
			filename != null &&
			!"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			playlistFile = new PlaylistFile(playlistToSave);
			if (playlistFile != null) {
				try {
					playlistFile.write(Audio94050_PlaylistManager.this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					
					sendBroadcast(broadcastIntent);
					// Returning here keeps the error path below for the failure cases only.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so the new status is stored before the caller's next step, and
	 * readers of readStatus see the changes in order.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(EXTRA_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * The broadcast carries the current status, so each caller sets its failure status before
	 * calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(errorIntent);
	}
	
	/**
	 * These helpers read the persisted value rather than an instance field, so they can be called
	 * from any context.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}

	public Audio94050_PlaylistManager() {
		// The name given to the superclass labels the worker thread.
		super("Audio94050_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The file task is not flagged while a save is under way. A pending or running expander is
		// cancelled regardless of status.
		if (status != PlaylistStatus.SAVING &&
			playlistFile != null &&
			(playlistFile.isPending() ||
			playlistFile.isRunning())) {
			playlistFile.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null &&
			(playlistExpander.isPending() ||
			playlistExpander.isRunning())) {
			playlistExpander.cancel();		
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			String action = intent.getAction();
			// LOADING is set first, so isLoadingOrExpanding is true for the whole read.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent, the age limit defaults to one day.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				
				if (filename != null &&
					!"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation wins over a result. Even when a playlist was read, a received
					// CANCEL, a cancelled file task or a cancelled expander left over from an
					// earlier EXPAND makes the load report CANCELLED_LOADING.
					if (cancelRequested ||
						(playlistFile != null &&
						 playlistFile.isCancelled()) ||
						(playlistExpander != null &&
						 playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The static playlist is replaced before the broadcast goes out, so a
							// receiver calling getCurrentPlaylist sees the new one.
							currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(loadedIntent);
						}
					} else {
						// EXTRA_STATUS carries whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(notLoadedIntent);
					}
				} else {
					// A null or empty filename is rejected before any file access.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// EXPAND rebuilds the current playlist with tracks from four string-array
				// resources, keeping the original's ID, name, play order, source, repeat mode and
				// owner.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist origPlaylist = currentPlaylist;
				
				if (origPlaylist != null) {
					String playlistId = origPlaylist.getId();
					// Each ID must name a string-array resource; an absent extra falls back to 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty check, so a save can still be requested;
					// savePlaylist then rejects it and reports ERROR_SAVING.
					boolean isSaveRequested = !"".equals(filename) &&
											  intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist newPlaylist = null;
					// Checked before any resource is read. A cancel already received skips the
					// build and returns without changing currentPlaylist.
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylist.getId());
						return;
					} else if (origPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistExpander(origPlaylist.getId(), origPlaylist.getName());
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								newPlaylist = playlistExpander.setPlayOrder(origPlaylist.getPlayOrder())
																.setSource(origPlaylist.getSource())
																.setRepeatMode(origPlaylist.getRepeatMode())
																.setOwner(origPlaylist.getOwner())
																.addTracks(files, titles, descriptions, trackTypes)
																.build();
								}
						}
						
					}
					
					// The expander can be cancelled from the main thread while build runs, so this
					// check comes before the result is used.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (newPlaylist != null) {
						// Status moves to EXPANDED and, when a save follows, to SAVING and then
						// SAVED or ERROR_SAVING, so the expanded broadcast precedes any save
						// broadcast.
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = newPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
							sendBroadcast(expandedIntent);
						}
						
						if (isSaveRequested) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist there is nothing to expand, and the error broadcast
					// carries neither a filename nor an ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVE writes whatever currentPlaylist holds at the moment this intent is handled.
				setStatus(PlaylistStatus.SAVING);
				
				Playlist playlistToSave = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlistToSave, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
	 * effect while another job is still running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		if (intent != null &&
			ACTION_CANCEL.equals(intent.getAction())) {
			cancelRequested = true;
			
			// Only tasks this instance has already created can be flagged; the worker checks these
			// flags after each step returns.
			if (playlistFile != null) {
				playlistFile.state = TaskState.CANCELLED;
			}
			
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			
			// stopSelf leads to onDestroy, which checks the tasks again.
			stopSelf();
		}
		
		// The CANCEL intent is still handed to the superclass and queued like any other, and
		// onHandleIntent passes over it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}

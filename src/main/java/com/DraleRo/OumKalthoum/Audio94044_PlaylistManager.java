/*
 * Runs playlist jobs on an IntentService worker thread. A LOAD intent reads a cached playlist file
 * and checks its age. An EXPAND intent builds a fuller playlist from the static current playlist
 * plus four string-array resources. A SAVE intent writes the current playlist to a file. Each step
 * records a PlaylistStatus both in the status field and in private shared preferences, so other
 * components can poll it through readStatus and the is* helpers, and each outcome is announced by
 * a broadcast. The static currentPlaylist links the jobs: a successful load or expansion replaces
 * it, and expansion and saving read it. A CANCEL intent is acted on in onStartCommand, which sets
 * flags that the worker checks between steps.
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
 * An {@link IntentService} subclass for handling asynchronous playlist management tasks on a service.  
 * 
 * The playlist management intent service loads, expands and saves playlist files, and reports
 * its status through shared preferences and broadcasts.
 * 
 * Helper methods include:
 * 
 * loadPlaylist	reads a playlist from the cache file
 * savePlaylist	writes a playlist to the cache file
 * 
 */
public class Audio94044_PlaylistManager extends IntentService {
	/**
	 * The file task of the current load or save. It is volatile because onStartCommand and
	 * onDestroy read and cancel it on the main thread while onHandleIntent uses it on the worker
	 * thread.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Builder for the running expansion, kept in a field so that a cancel request or onDestroy can
	 * stop it mid-build.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and only ever set to true, so once raised it stays raised for the
	 * life of this service instance and every job queued after it sees it.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status. broadcastError and the PLAYLIST_NOT_LOADED broadcast send
	 * this value, so setStatus must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives a single service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist; EXPAND and SAVE work on whatever it holds when
	 * the job runs.
	 */
	private static Playlist currentPlaylist;
	
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * The string names the IntentService worker thread.
	 */
	public Audio94044_PlaylistManager() {
		super("Audio94044_PlaylistManager");
	}
	
	/**
	 * Load the playlist from the specified filename<p>
	 * Returns the playlist stored in the playlist file, or <code>null</code> if:<br>
	 * <ul>
	 * <li>the file does not exist;
	 * <li>the current date is more than <b>maxAgeMillis</b> later than the last modified date of the file;
	 * </ul>
	 * Logs errors, doesn't throw Exceptions
	 *
	 */
	private Playlist loadPlaylist(String filenameShort, long maxAgeMillis) {
		Playlist playlist = null;
		long now;
		
		playlistFile = new PlaylistFile();

		if(playlistFile == null) {
			return null;
		}
		
		try {
			// The clock is read before the load, so the time the read takes is not counted in the
			// file's age.
			now = System.currentTimeMillis();
			playlistFile.load(this, filenameShort);
			// A cancelled read returns null and leaves the status to the caller; a failed read
			// returns null with status ERROR_LOADING.
			if(playlistFile.isCancelled() || playlistFile.hasFailed()) {
				if(playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;
			}
			long age = now - playlistFile.timestamp;
			// A maxAgeMillis of zero or less switches the age check off. With the default of
			// 86400000, a file stamped 90000000 ms ago is STALE. A stamp later than now gives a
			// negative age and is STALE too. Ages from 0 to 86400000 inclusive count as FRESH.
			if(maxAgeMillis > 0
					&& (age < 0
							|| age > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
			} else {
				// Only a fresh file is turned into a Playlist; a stale one leaves the result null.
				playlist = playlistFile.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
		} catch (FileNotFoundException e) {
			// A missing file gets NOT_FOUND, a status distinct from ERROR_LOADING, so listeners
			// can tell an absent cache from an unreadable one.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	/**
	 * Reads the status last committed by setStatus, so any component with a context can check the
	 * service's state without binding to it; with nothing stored it answers UNKNOWN. setStatus
	 * stores newStatus.name(), which valueOf maps back to the constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus current = PlaylistStatus.UNKNOWN;
		// This preferences name must match the one in setStatus, or readers only ever see UNKNOWN.
		SharedPreferences playlistManagerPrefs = context.getSharedPreferences("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager", Context.MODE_PRIVATE);
		if(playlistManagerPrefs != null 
				&& playlistManagerPrefs.contains("STATUS")) {
			current = PlaylistStatus.valueOf(playlistManagerPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return current;
	}
	
	/**
	 * Lets a caller place the playlist that a later EXPAND or SAVE intent will work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes a playlist to the named file and reports SAVED or ERROR_SAVING with a matching
	 * broadcast. A null playlist, a null name or an empty name is rejected before any file is
	 * touched.
	 */
	private void savePlaylist(Playlist playlistToSave, String fileName) {
		if(playlistToSave == null
				|| fileName == null
				|| "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		
		// While SAVING is set, onDestroy leaves the file task running. After an expansion the
		// status moves here from EXPANDED to SAVING.
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new PlaylistFile(playlistToSave);

		if(playlistFile == null) {
			return;
		}
		
		try {
			playlistFile.write(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}

	}

	/**
	 * Keeps the field and the stored copy in step. commit writes synchronously, so by the time the
	 * following broadcast goes out, readStatus already returns the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		SharedPreferences playlistManagerPrefs = getSharedPreferences("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager", Context.MODE_PRIVATE);
		if(playlistManagerPrefs != null) {
			SharedPreferences.Editor playlistManagerPrefsEdit = playlistManagerPrefs.edit();
			if(playlistManagerPrefsEdit != null) {
				playlistManagerPrefsEdit.putString("STATUS", newStatus.name());
				playlistManagerPrefsEdit.commit();
			}
		}
	}

	/**
	 * Announces a finished save, with the short file name as its only extra.
	 */
	private void broadcastSaved(String filenameShort) {
		// Broadcast response for the listener
		Intent playlistBroadcastIntent = new Intent();
		playlistBroadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_SAVED");
		playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistBroadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filenameShort);
		sendBroadcast(playlistBroadcastIntent);
	}

	private void broadcastExpanded(Playlist playlistToBroadcast) {
		// Broadcast response for the listener
		Intent playlistBroadcastIntent = new Intent();
		playlistBroadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The static playlist is replaced before sending, so a receiver that calls
		// getCurrentPlaylist gets the expanded playlist rather than the one it was built from.
		currentPlaylist = playlistToBroadcast;
		playlistBroadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistToBroadcast.getId());
		sendBroadcast(playlistBroadcastIntent);
	}

	/**
	 * Sends the generic error broadcast. Its STATUS extra comes from the status field, so the
	 * specific failure, such as ERROR_SAVING or CANCELLED_EXPANDING, depends on the setStatus call
	 * made just before. The file name and id are added only when non-null.
	 */
	private void broadcastError(String filenameShort, String id) {
		// Broadcast response for the listener
		Intent playlistErrorBroadcastIntent = new Intent();
		playlistErrorBroadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.ERROR");
		playlistErrorBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistErrorBroadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filenameShort != null) {
			playlistErrorBroadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filenameShort);
		}
		if (id != null) {
			playlistErrorBroadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", id);
		}
		sendBroadcast(playlistErrorBroadcastIntent);
	}

	/**
	 * Polls the stored status, so it reflects only what setStatus last committed.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus current = readStatus(context);
		if(current == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True while a load or an expansion is marked as in progress.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus current = readStatus(context);
		if(current == PlaylistStatus.LOADING
				|| current == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True while a save or an expansion is marked as in progress.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus current = readStatus(context);
		if(current == PlaylistStatus.SAVING
				|| current == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The file task is marked cancelled only when no save status is set and the task is still
		// pending or running.
		if(status == PlaylistStatus.SAVING) {
			// a save in progress is left to finish
		} else if(playlistFile != null
				&& (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = TaskState.CANCELLED;
		}
		// An unfinished expansion is stopped through the builder's own cancel method.
		if (expander != null
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	/**
	 * @see IntentService#onHandleIntent(Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		if (intent != null) {
			action = intent.getAction();
			// LOAD: the status moves to LOADING first, so pollers see the job as soon as it
			// starts.
			if ("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filenameShort = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
				// Without this extra, the maximum age is 86400000 ms, which is 24 hours.
				final long maxAgeMillis = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// A missing or empty name never reaches loadPlaylist and is reported as
				// ERROR_LOADING. A null name adds no file name extra.
				if (filenameShort == null
						|| "".equals(filenameShort)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filenameShort, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(filenameShort, maxAgeMillis);
					// The result is used only if no cancel has arrived. The service-wide flag, a
					// cancelled file task, or a cancelled expander left from an earlier job each
					// turn the outcome into CANCELLED_LOADING.
					if(!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if(loadedPlaylist != null) {
							if(loadedPlaylist != null) {
								Intent playlistBroadcastIntent = new Intent();
								playlistBroadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_LOADED");
								playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a loaded playlist replaces the static current one; stale,
								// missing or failed loads leave the previous playlist in place.
								currentPlaylist = loadedPlaylist;
								playlistBroadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filenameShort);
								sendBroadcast(playlistBroadcastIntent);
							}
						} else {
							Intent playlistNotLoadedBroadcastIntent = new Intent();
							playlistNotLoadedBroadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							playlistNotLoadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status is the outcome of loadPlaylist: STALE, NOT_FOUND or
							// ERROR_LOADING.
							playlistNotLoadedBroadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
							playlistNotLoadedBroadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filenameShort);
							sendBroadcast(playlistNotLoadedBroadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filenameShort, null);
					}
				}
			} else if ("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.action.EXPAND".equals(action)) {
				String id;
				Resources res;
				int filesResId, titlesResId, descriptionsResId, trackTypesResId;
				String[] files, titles, descriptions, trackTypes;
				String filenameShort;
				boolean saveAfterExpanding = false;
				
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				// This local shadows the static field of the same name; broadcastExpanded still
				// updates the static one.
				Playlist currentPlaylist = getCurrentPlaylist();
				
				if(currentPlaylist != null) {
					id = currentPlaylist.getId();

					// Each resource ID falls back to 0 when its extra is missing, and 0 names no
					// resource, so the caller must supply all four IDs.
					filesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					filenameShort = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
					// A null name also passes this test, so the save flag can be set without a
					// usable name; savePlaylist then ends in ERROR_SAVING with an error broadcast.
					if(!"".equals(filenameShort)) {
						saveAfterExpanding = intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}

					// A cancel received before the build starts ends the job here, reporting the
					// current playlist's id.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					} else {
						if(currentPlaylist != null) {
							res = getResources();
							if(res != null) {
								// The new playlist keeps the id and name of the current one and
								// copies its source, play order, owner and repeat mode. Only the
								// tracks come from the resource arrays.
								expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
								if(expander != null) {
									files = res.getStringArray(filesResId);
									titles = res.getStringArray(titlesResId);
									descriptions = res.getStringArray(descriptionsResId);
									trackTypes = res.getStringArray(trackTypesResId);
									expandedPlaylist = expander
											.setSource(currentPlaylist.getSource())
											.setPlayOrder(currentPlaylist.getPlayOrder())
											.setOwner(currentPlaylist.getOwner())
											.setRepeatMode(currentPlaylist.getRepeatMode())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}
					// Cancellation is checked first, so a build cancelled part way is reported as
					// CANCELLED_EXPANDING even if build returned a playlist.
					if(expander != null
							&& expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if(expandedPlaylist != null) {
						// The order is: the status becomes EXPANDED, then the broadcast replaces
						// the current playlist, then the optional save moves the status on to
						// SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if(expandedPlaylist != null) {
							broadcastExpanded(expandedPlaylist);
						}
						if(saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filenameShort);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					// With no current playlist there is nothing to expand, and the error broadcast
					// carries neither a file name nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.action.SAVE".equals(action)) {
				// SAVE: SAVING is set before the playlist is read, so onDestroy already spares the
				// job.
				setStatus(PlaylistStatus.SAVING);
				                             
				// Saves whatever playlist is current when this job runs: the result of an earlier
				// LOAD or EXPAND, or one set through setCurrentPlaylist.
				final Playlist playlistToSave = getCurrentPlaylist();
				final String fileName = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
				savePlaylist(playlistToSave, fileName);
			} else if ("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread for each start request, before the intent is queued for
	 * onHandleIntent, so a CANCEL takes effect while a job is still running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		if (intent != null) {
			action = intent.getAction();
			if ("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if(playlistFile != null) {
					// Marks the file task cancelled through its state field; loadPlaylist checks
					// isCancelled after the read.
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is also queued by super.onStartCommand, but its branch in
		// onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}

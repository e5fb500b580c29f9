/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome both as a broadcast and as a status name kept in a private preferences
 * file that clients read through the static helpers. LOAD reads a PlaylistFile and accepts it only
 * if it is younger than the requested max age. EXPAND builds a new playlist from the shared
 * current playlist plus four string-array resources, then may save it, while SAVE writes the
 * current playlist. The static current playlist passes work between these steps: a successful load
 * or expand replaces it, and EXPAND and SAVE read it. A CANCEL intent is caught in onStartCommand
 * on the main thread, which flags the active store or expander and stops the service.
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
 * Status changes are committed before the broadcast that reports them, so a receiver calling
 * readStatus already sees the new value.
 */
public class Audio95481_PlaylistManager extends IntentService {
	// Controls operations relating to Audio95481.  Loading, expanding and
	// saving playlists are done in the background.  When needed, sends
	// broadcasts via the Intent mechanism.  Only allows one executing thread
	// at a time.

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static so it outlives any one service instance; clients set it before EXPAND or SAVE and
	 * read it after PLAYLIST_LOADED or PLAYLIST_EXPANDED.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Holds the PlaylistFile of the latest load or save so that onDestroy and onStartCommand,
	 * running on the main thread, can mark it cancelled while the worker is using it.
	 */
	private volatile PlaylistFile playlistStore;

	/**
	 * Expander of the latest EXPAND; it is kept after finishing, so its cancelled state also feeds
	 * the cancellation check of a later LOAD in the same instance.
	 */
	private volatile PlaylistExpander playlistExpander;

	// Signals cancelled operation.  Volatile for access across threads.
	private volatile boolean cancelled;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless the file opened and is fresh. The outcome is left in the status: FRESH,
	 * STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the store reports cancelled. A max
	 * age of zero or less accepts a file of any age.
	 */
	private Playlist loadPlaylist(String fFilename, long fMaxAgeInMillis) {
		Playlist result = null;
		playlistStore = new PlaylistFile();
		if (playlistStore != null) {
			try {
				// The clock is read before the load, so the age is measured from the start of the
				// request rather than after the read.
				long now = System.currentTimeMillis();
				playlistStore.load(this, fFilename);
				// A cancelled store gets no status here; onHandleIntent turns it into
				// CANCELLED_LOADING.
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					// Cancelled or failed; nothing to load.
					if (playlistStore.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					long age = now - playlistStore.timestamp;
					// With the default max age of one day (86,400,000 ms), a file stamped two
					// hours ago has age 7,200,000 and is FRESH; a timestamp later than now gives a
					// negative age, which counts as STALE unless the max age is zero or less.
					if (fMaxAgeInMillis <= 0 || (age >= 0 && age <= fMaxAgeInMillis)) {
						result = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	static PlaylistStatus readStatus(ContextWrapper fContextWrapper) {
		// Helper method for use by clients to read status back.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences storage = null;
		// Same preferences file and key that setStatus writes; UNKNOWN is returned when no status
		// has ever been stored.
		storage = fContextWrapper.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager", Context.MODE_PRIVATE);
		if (storage != null) {
			if (storage.contains("STATUS")) {
				String storedValue = storage.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored text names no
				// PlaylistStatus constant.
				result = PlaylistStatus.valueOf(storedValue);
			}
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist fPlaylist) {
		// Helper method for use by clients to set the current playlist.
		currentPlaylist = fPlaylist;
	}

	private void savePlaylist(Playlist fPlaylist, String fFilename) {
		// Save the given playlist to storage.
		boolean success = false;
		// A null playlist, a null filename or an empty filename skips the write and falls through
		// to ERROR_SAVING with an error broadcast.
		if (fPlaylist != null && fFilename != null && !"".equals(fFilename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the store left by any earlier load, so a later cancel or onDestroy acts on
			// this writer.
			playlistStore = new PlaylistFile(fPlaylist);
			try {
				if (playlistStore != null) {
					playlistStore.write(this, fFilename);
					// Set only after write returns without an IOException; on the exception path
					// it stays false, so the block below reports ERROR_SAVING.
					success = true;
					setStatus(PlaylistStatus.SAVED);
					// Success broadcast.
					Intent broadcast = new Intent();
					broadcast.setAction("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", fFilename);
					sendBroadcast(broadcast);
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fFilename, null);
		}
	}

	private void setStatus(PlaylistStatus fStatus) {
		status = fStatus;
		// Write it back to store.
		SharedPreferences storage = null;
		// commit() writes synchronously, so the stored status is already updated when the caller
		// sends its broadcast.
		storage = getSharedPreferences("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager", Context.MODE_PRIVATE);
		if (storage != null) {
			SharedPreferences.Editor editor = storage.edit();
			if (editor != null) {
				editor.putString("STATUS", fStatus.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String fFilename, String fPlaylistId) {
		// Broadcast an error.
		Intent broadcast = new Intent();
		broadcast.setAction("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so each caller stores the failing status with setStatus before
		// calling this.
		broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (fFilename != null) {
			broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", fFilename);
		}
		if (fPlaylistId != null) {
			broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", fPlaylistId);
		}
		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper fContextWrapper) {
		// Helper method for use by clients.
		return readStatus(fContextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper fContextWrapper) {
		// Helper method for use by clients.
		final PlaylistStatus ignoredStatuses[] = {PlaylistStatus.LOADING, PlaylistStatus.EXPANDING};
		PlaylistStatus storedStatus = readStatus(fContextWrapper);
		return storedStatus == ignoredStatuses[0] || storedStatus == ignoredStatuses[1];
	}

	static boolean isSavingOrExpanding(ContextWrapper fContextWrapper) {
		// Helper method for use by clients.
		final PlaylistStatus ignoredStatuses[] = {PlaylistStatus.SAVING, PlaylistStatus.EXPANDING};
		PlaylistStatus storedStatus = readStatus(fContextWrapper);
		return storedStatus == ignoredStatuses[0] || storedStatus == ignoredStatuses[1];
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * The store is left alone while the status field is SAVING, so a write in progress is not cut
	 * off; a pending or running expander is cancelled either way.
	 */
	@Override
	public void onDestroy() {
		// Override cleanup/interruption.
		if (status != PlaylistStatus.SAVING) {
			// Don't interrupt saving.  Can only cancel loading or expanding.
			if (playlistStore != null) {
				if (playlistStore.isPending() || playlistStore.isRunning()) {
					// The store is cancelled by setting its state directly, which loadPlaylist
					// then sees through isCancelled().
					playlistStore.state = TaskState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	public Audio95481_PlaylistManager() {
		// The name labels the IntentService worker thread.
		super("Audio95481_PlaylistManager");
	}

	/**
	 * Runs on the worker thread, one queued intent at a time, so LOAD, EXPAND and SAVE never
	 * overlap within this instance.
	 */
	@Override
	protected void onHandleIntent(Intent fIntent) {
		// Handler of incoming intents.  Differentiates by action tag.
		Playlist resultPlaylist;
		if (fIntent != null) {
			final String action = fIntent.getAction();
			if ("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored first, so isLoadingOrExpanding reports the request while the
				// file is read.
				setStatus(PlaylistStatus.LOADING);
				// Carry out the requested file operation when loading.
				final String filename = fIntent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
				// Without the extra, the max age is one day; zero or less turns off the age check
				// in loadPlaylist.
				final long maxAgeMsecs = fIntent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				// Sanity check.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					resultPlaylist = loadPlaylist(filename, maxAgeMsecs);
					// Cancellation is checked before the result, so a cancelled request reports
					// CANCELLED_LOADING even when a playlist came back; the cancelled flag is set
					// only in onStartCommand and nothing here clears it.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (resultPlaylist == null) {
						// Could not load from storage.
						Intent broadcast = new Intent();
						// The STATUS extra carries what loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcast.setAction("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					} else {
						// Successfully loaded.
						// Success broadcast.
						Intent broadcast = new Intent();
						broadcast.setAction("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is replaced before sendBroadcast, so a receiver
						// calling getCurrentPlaylist gets the loaded one.
						currentPlaylist = resultPlaylist;
						broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
			} else if ("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Carry out the requested file operation when expanding.
				String playlistId = null;
				resultPlaylist = null;
				// Takes a local copy of the static field so that a client calling
				// setCurrentPlaylist during the build cannot change the source partway through.
				final Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					playlistId = sourcePlaylist.getId();
					// A missing resource id extra defaults to 0, which getStringArray rejects with
					// Resources.NotFoundException.
					final int fileNamesResId = fIntent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					final int filePlayTitlesResId = fIntent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int fileDescriptionsResId = fIntent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypeNamesResId = fIntent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filenameToSaveAs = fIntent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
					// A null filename still passes this test, so the flag is read and savePlaylist
					// later reports ERROR_SAVING; only an empty filename rules out saving.
					final boolean saveAfterExpanding = !"".equals(filenameToSaveAs) ? fIntent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;
					// A CANCEL that arrived earlier ends the request at once with
					// CANCELLED_EXPANDING and the source playlist's id.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					} else if (sourcePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
							if (playlistExpander != null) {
								// Expand the new plyalist.
								String[] resourceFileNames = resources.getStringArray(fileNamesResId);
								String[] resourceTitles = resources.getStringArray(filePlayTitlesResId);
								String[] resourceDescriptions = resources.getStringArray(fileDescriptionsResId);
								String[] resourceTrackTypeNames = resources.getStringArray(trackTypeNamesResId);
								// The expander starts from the source's id and name, copies its
								// source, play order, repeat mode and owner, adds tracks from the
								// four arrays, and build returns the new playlist.
								resultPlaylist = playlistExpander.
										setSource(sourcePlaylist.getSource()).
										setPlayOrder(sourcePlaylist.getPlayOrder()).
										setRepeatMode(sourcePlaylist.getRepeatMode()).
										setOwner(sourcePlaylist.getOwner()).
										addTracks(resourceFileNames, resourceTitles, resourceDescriptions, resourceTrackTypeNames).
										build();
							}
						}
					}
					// A cancel during the build outranks any result, and a null result without a
					// cancel is ERROR_EXPANDING; both broadcasts carry the source id and no
					// filename.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (resultPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						// Successfully expanded.
						setStatus(PlaylistStatus.EXPANDED);
						// Success broadcast.
						if (resultPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so receivers of PLAYLIST_EXPANDED
							// read the new playlist, whose id is the extra.
							currentPlaylist = resultPlaylist;
							broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", resultPlaylist.getId());
							sendBroadcast(broadcast);
						}
						// Saving comes after the EXPANDED broadcast, so clients see EXPANDED first
						// and then PLAYLIST_SAVED, or an ERROR carrying ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(resultPlaylist, filenameToSaveAs);
						}
					}
				}
			} else if ("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is stored even when savePlaylist then rejects the input and switches to
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				// Carry out the requested file operation when saving.
				final String filename = fIntent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
				// Saves the shared current playlist; if none has been set, this ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread before super queues the intent, so a CANCEL takes effect while
	 * onHandleIntent is still busy with an earlier request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Catch command to cancel others.  This is used to cancel and destroy
		// the service.
		if (intent != null) {
			if ("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				// Cancel current loading/expanding operation.
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf without an id stops the service even with start requests still queued,
				// which leads to onDestroy.
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}

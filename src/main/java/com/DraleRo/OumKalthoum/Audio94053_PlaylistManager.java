/*
 * Handles playlist load, expand and save requests in sequence on the IntentService worker thread
 * and announces each result by broadcast. Loading reads a PlaylistFile and accepts it only within
 * a maximum age. The loaded or expanded playlist goes into a static field, and the expand and save
 * actions take their input from that field. Progress is kept as a PlaylistStatus in a field and in
 * private SharedPreferences, which the static query helpers read. A cancel intent handled in
 * onStartCommand marks the current file task and expander as cancelled for the worker to notice.
 */
package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio94053_PlaylistManager
			extends IntentService
{

	/**
	 * These action names use this class's own prefix. The EXTRA_ keys below are spelled the same
	 * as those of the sibling manager.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.ERROR";

	/**
	 * 86,400,000 ms, or one day. The int product stays below the int limit before it is widened to
	 * long.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;

	public static final String ACTION_LOAD = "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.action.CANCEL";
	public static final String EXTRA_FILENAME = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";

	/**
	 * Each manager class persists its status under its own preferences name.
	 */
	private static final String PREFS_NAME = "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";

	/**
	 * Broadcasts read this field. The query helpers read the persisted copy instead.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written on the main thread and read on the worker thread. Nothing clears it once it is set.
	 */
	private volatile boolean cancelled;

	/**
	 * The latest load or write task. Cancel and onDestroy reach it from outside the worker thread.
	 */
	private volatile PlaylistFile storage;
	/**
	 * The expander from the last expand request. Load requests also test it for cancellation.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Process-wide state for this class. Only successful loads and expands replace it.
	 */
	private static Playlist currentPlaylist;

	public Audio94053_PlaylistManager() {
		super("Audio94053_PlaylistManager");
		}


	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
		return;
		}


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
		}


	/**
	 * Yields a playlist only for a load that neither failed nor was cancelled and that passes the
	 * age test. Otherwise it yields null. A cancelled, non-failed load leaves the status at
	 * LOADING.
	 */
	private Playlist loadPlaylist(
			String filename,
			long max_age_millisecs
			) {
		Playlist playlist = null;
		long now, age;

		storage = new PlaylistFile();
		if (storage != null) {
			try {
				// The timestamp is read before loading, so slow loads add to the measured age.
				now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.hasFailed()) {
					age = now - storage.timestamp;
					// When the max age is greater than 0, an age above it or below zero marks the
					// file STALE. Example: a one-day limit and a file saved 25 hours earlier gives
					// 90,000,000 > 86,400,000, so STALE is set and no playlist is returned.
					if ((max_age_millisecs > 0) && ((age < 0) || (age > max_age_millisecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						}
				} else if (storage.hasFailed()) {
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
	 * Saves the playlist under the given filename, then broadcasts SAVED with the filename on
	 * success or the error broadcast otherwise.
	 */
	private void savePlaylist(
			Playlist playlist,
			String filename
			) {
		// A null or empty filename, or a null playlist, goes straight to the error path without
		// writing.
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistFile(playlist);
			if (storage != null) {
				try {
					storage.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					}
				}
			}
		// Both invalid input and a failed write end up here. Success has already returned.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		return;
		}


	/**
	 * Updates the field and the preferences together. The synchronous commit means pollers see the
	 * change at once.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;

		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
						PREFS_STATUS,
						newStatus.name()
						);
				editor.commit();
				}
			}
		return;
		}


	/**
	 * With nothing stored yet, this gives UNKNOWN.
	 */
	static PlaylistStatus getSavedStatus(ContextWrapper context) {
		PlaylistStatus saved_status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREFS_STATUS)) {
			// valueOf throws on a stored name that is no longer a constant, so renaming
			// PlaylistStatus constants breaks reading older saved values.
			saved_status = PlaylistStatus.valueOf(prefs.getString(
					PREFS_STATUS,
					PlaylistStatus.UNKNOWN.name()
					));
			}
		return saved_status;
		}


	/**
	 * Reports the status field as it stands, so callers set the status before calling this.
	 */
	private void broadcastError(String filename, String playlist_id) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlist_id != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		sendBroadcast(broadcast);
		return;
		}


	/**
	 * These helpers use the persisted status, so any context can query progress without access to
	 * the service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return((getSavedStatus(context) == PlaylistStatus.EXPANDING));
		}


	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus saved_status = getSavedStatus(context);
		return((saved_status == PlaylistStatus.LOADING) || (saved_status == PlaylistStatus.EXPANDING));
		}


	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus saved_status = getSavedStatus(context);
		return((saved_status == PlaylistStatus.SAVING) || (saved_status == PlaylistStatus.EXPANDING));
		}


	@Override
	public void onCreate() {
		super.onCreate();
		}


	/**
	 * This runs on the main thread, so a cancel takes effect while the worker thread is still busy
	 * with an earlier intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
					}
				if (expander != null) {
					expander.cancel();
					}
				// The intent still goes to super, so it is queued, and onHandleIntent ignores it.
				stopSelf();
				}
			}
		return super.onStartCommand(intent, flags, startId);
		}


	@Override
	public void onDestroy() {
		// A write is not flagged cancelled while the status is SAVING. A pending or running
		// expander is always cancelled.
		if ((status != PlaylistStatus.SAVING) && (storage != null) && (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
			}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
			}
		super.onDestroy();
		}


	/**
	 * Processes one intent at a time on the worker thread, dispatching on the action.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;
		String action, filename;
		String pl_id;
		long max_age_millisecs;
		int files_res_id, titles_res_id, descriptions_res_id, track_types_res_id;
		boolean save_after_expanding;

		if (intent != null) {
			action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the one-day default applies.
				max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(
							filename,
							max_age_millisecs
							);

					// A cancel from the flag, the file task or a leftover expander outranks a
					// successful load.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Receivers of LOADED can read the new playlist at once, because it is
							// stored before sending.
							setCurrentPlaylist(playlist);
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
							}
					} else {
						// The status extra tells receivers whether the file was stale, missing or
						// unreadable.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
						}
					}
			} else if (ACTION_EXPAND.equals(action)) {
				// A current playlist is required. Without one, the result is ERROR_EXPANDING and
				// the broadcast has no playlist id.
				setStatus(PlaylistStatus.EXPANDING);
				playlist = getCurrentPlaylist();
				if (playlist != null) {
					pl_id = playlist.getId();
					files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename does not force the flag off, so a requested save then ends
					// in ERROR_SAVING.
					if ("".equals(filename)) {
						save_after_expanding = false;
					} else {
						save_after_expanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
						}

					// A cancel that arrives while the playlist is being built is caught later
					// through expander.isCancelled.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(
									playlist.getId(),
									playlist.getName()
									);

							if (expander != null) {
								// The four ids are taken from extras that default to 0 when
								// absent.
								String [] files = resources.getStringArray(files_res_id);
								String [] titles = resources.getStringArray(titles_res_id);
								String [] descriptions = resources.getStringArray(descriptions_res_id);
								String [] trackTypes = resources.getStringArray(track_types_res_id);

								// Keeps the source, play order, repeat mode and owner, with
								// tracks from four parallel resource arrays.
								playlist = expander.setSource(playlist.getSource())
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
					} else {
						playlist = null;
						}

					// A cancelled expand discards its result and keeps the previous current
					// playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl_id);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcast);
							}

						// Saving comes after the EXPANDED broadcast and moves the status on
						// through SAVING to SAVED or ERROR_SAVING.
						if (save_after_expanding) {
							savePlaylist(playlist, filename);
							}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, pl_id);
						}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					}
			} else if (ACTION_SAVE.equals(action)) {
				// The status is set here even though savePlaylist sets SAVING again. This shows
				// the save has begun even if the input proves invalid.
				setStatus(PlaylistStatus.SAVING);
				playlist = getCurrentPlaylist();
				filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
				}
			}
		return;
		}

	}

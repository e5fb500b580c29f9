/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome by broadcast. A load reads a PlaylistFile and rejects it when it is
 * older than a maximum age. A successful load or expand becomes the current playlist, held in a
 * static field that later expand and save requests read. Each action records its progress as a
 * PlaylistStatus, both in a field and in private SharedPreferences, so other components can poll
 * it through the static helpers. A cancel intent is seen on the main thread in onStartCommand,
 * where it flags the running file task and expander.
 */
package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio94052_PlaylistManager
			extends IntentService
{

	/**
	 * The broadcast actions carry this class's own prefix. The EXTRA_ keys below do not, so
	 * receivers read the same extra names from either manager.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.ERROR";

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. The product fits in int arithmetic before it
	 * widens to long.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;

	public static final String ACTION_LOAD = "com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.action.CANCEL";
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
	 * This preferences file is separate per manager class, so each class keeps its own saved
	 * status.
	 */
	private static final String PREFS_NAME = "com.DraleRo.OumKalthoum.Audio94052.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";

	/**
	 * This in-memory copy is what broadcasts report. The persisted copy in preferences is what the
	 * static query helpers read.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by a cancel intent and read on the worker thread. Once set, it stays
	 * set for the rest of this instance's life.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds the most recent load or write task, so that cancel and onDestroy can mark it CANCELLED
	 * while the worker thread is inside it.
	 */
	private volatile PlaylistFile storage;
	/**
	 * The expander from the last expand request. The load path also checks it for cancellation.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Shared by every instance of this class in the process. It is replaced only after a
	 * successful load or expand.
	 */
	private static Playlist currentPlaylist;

	public Audio94052_PlaylistManager() {
		super("Audio94052_PlaylistManager");
		}


	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
		return;
		}


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
		}


	/**
	 * Returns a playlist only when the file loads without cancel or failure and is fresh.
	 * Otherwise it returns null, and the status says why. A cancelled load that has not failed
	 * sets no status here, so the status stays LOADING.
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
				// The time is taken before loading, so the load's own duration counts toward the
				// file's age.
				now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.hasFailed()) {
					age = now - storage.timestamp;
					// A max age of 0 or less turns the age check off. Example: max 86,400,000 with
					// a timestamp 90,000,000 ms ago gives age 90,000,000, so the file is STALE and
					// null is returned. A timestamp in the future gives a negative age, which is
					// also STALE.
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
	 * Writes the given playlist to the file, then broadcasts either SAVED with the filename or an
	 * error.
	 */
	private void savePlaylist(
			Playlist playlist,
			String filename
			) {
		// A null playlist, a null filename or an empty filename skips the write and falls through
		// to ERROR_SAVING.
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
		// This line is reached by invalid input or by an IOException from the write. The
		// successful path has already returned.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		return;
		}


	/**
	 * Updates the field first, then persists the name with commit. The write is synchronous, so a
	 * reader sees the new status as soon as this returns.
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
	 * Returns UNKNOWN when no status has ever been stored.
	 */
	static PlaylistStatus getSavedStatus(ContextWrapper context) {
		PlaylistStatus saved_status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREFS_STATUS)) {
			// valueOf throws if the stored name is not a current constant, so renaming
			// PlaylistStatus constants breaks reading older stored values.
			saved_status = PlaylistStatus.valueOf(prefs.getString(
					PREFS_STATUS,
					PlaylistStatus.UNKNOWN.name()
					));
			}
		return saved_status;
		}


	/**
	 * The broadcast carries the current status field, so callers set the status before calling
	 * this.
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
	 * These helpers read the persisted status, not the field, so they work from any context
	 * without a reference to the service.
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
	 * This runs on the main thread before the intent is queued, so a cancel reaches a task that is
	 * still busy on the worker thread.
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
				// The cancel intent is still passed to super and queued. onHandleIntent then
				// ignores it.
				stopSelf();
				}
			}
		return super.onStartCommand(intent, flags, startId);
		}


	@Override
	public void onDestroy() {
		// A write in progress is not marked cancelled while the status is SAVING. Only the
		// expander is cancelled unconditionally.
		if ((status != PlaylistStatus.SAVING) && (storage != null) && (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
			}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
			}
		super.onDestroy();
		}


	/**
	 * Handles one queued intent at a time on the worker thread, dispatching on the action.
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
				// A missing max-age extra falls back to one day.
				max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(
							filename,
							max_age_millisecs
							);

					// Cancellation is checked from three sources, including an expander left from
					// an earlier expand. A cancel wins even over a playlist that loaded.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is set before the broadcast goes out, so
							// receivers can read it with getCurrentPlaylist.
							setCurrentPlaylist(playlist);
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
							}
					} else {
						// NOT_LOADED carries the status set during loading, such as STALE,
						// NOT_FOUND or ERROR_LOADING.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
						}
					}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expanding needs a current playlist from an earlier load or expand. Without one,
				// the request ends in ERROR_EXPANDING with no playlist id.
				setStatus(PlaylistStatus.EXPANDING);
				playlist = getCurrentPlaylist();
				if (playlist != null) {
					pl_id = playlist.getId();
					files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename forces saving off. A null filename keeps the extra's
					// value, and a later save then fails with ERROR_SAVING.
					if ("".equals(filename)) {
						save_after_expanding = false;
					} else {
						save_after_expanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
						}

					// This check sees only cancels that came before this point. A cancel during
					// building is caught through expander.isCancelled below.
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
								// Each resource id comes from an intent extra and defaults to 0
								// when that extra is absent.
								String [] files = resources.getStringArray(files_res_id);
								String [] titles = resources.getStringArray(titles_res_id);
								String [] descriptions = resources.getStringArray(descriptions_res_id);
								String [] trackTypes = resources.getStringArray(track_types_res_id);

								// The result keeps the existing source, play order, repeat mode and
								// owner, with tracks built from the four parallel resource
								// arrays.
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

					// On cancel, the built playlist is dropped and the current playlist is left
					// unchanged.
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

						// The save runs after the EXPANDED broadcast. It moves the status on to
						// SAVING and then to SAVED or ERROR_SAVING.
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
				// savePlaylist sets SAVING again, but setting it here marks the request as started
				// even when the input is invalid.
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

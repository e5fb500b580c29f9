/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the branch by intent action and reporting each outcome by broadcast. A static current
 * playlist links the steps: a successful load or expansion replaces it, and expansion and save
 * read it. Every status change is also committed to private shared preferences, which the static
 * helpers poll. A CANCEL action is acted on in onStartCommand, which flags running tasks before
 * queued work checks for cancellation.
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

public class Audio95475_PlaylistManager extends IntentService
{

	// Shared by all PlaylistManager instances
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because onStartCommand and onDestroy, on the main thread, mark this task cancelled
	 * while the worker may still be using it.
	 */
	private volatile PlaylistFile store = null;
	private volatile PlaylistExpander expander = null;
	/**
	 * Set only by a CANCEL action and never reset, so from then on both load and expand requests
	 * on this instance report cancellation.
	 */
	private volatile boolean cancelled = false;
	/**
	 * broadcastError and the not-loaded broadcast read this field, so the matching status must be
	 * set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	
	/**
	 * The field behind this is static, so it is shared beyond any single service instance. It
	 * stays null until a load or expansion succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	
	/**
	 * Returns the playlist only if the file exists, reads without failure or cancellation, and is
	 * young enough; otherwise it returns null and leaves the reason in status. Example:
	 * maxAgeMillis 86400000 and a file stamped two hours earlier gives an age of 7200000, so
	 * FRESH. A timestamp ahead of the clock gives a negative age, so STALE. A maxAgeMillis of zero
	 * or less skips the age test.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		Playlist result = null;

		store = new PlaylistFile();
		if (store == null) return result;

		try {
			long now = System.currentTimeMillis();
			store.load(this, filename);
			// A cancelled read returns null without a new status; a failed read returns null
			// with ERROR_LOADING.
			if (store.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
			if (store.isCancelled() || store.hasFailed()) return result;

			long age = now - store.timestamp;
			if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
			} else {
				result = store.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return result;
	}


	/**
	 * Reads the persisted status, not the instance field, so it needs no service instance. It
	 * returns UNKNOWN until setStatus has written once.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Must match the name used in setStatus, or the status written there is never read.
		String prefs_name = "com.DraleRo.OumKalthoum.Audio95475.PlaylistManager";
		SharedPreferences prefs =
			wrapper.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String status_name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(status_name);
		}

		return status;
	}
	

	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }


	/**
	 * A null playlist or a null or empty name fails at once with ERROR_SAVING and an error
	 * broadcast, before any file task is created.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		store = new PlaylistFile(playlist);
		if (store == null) return;

		try {
			store.write(this, filename);
			setStatus(PlaylistStatus.SAVED);

			// Send broadcast that the playlist was saved
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcastIntent);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}


	/**
	 * commit writes synchronously, so getStatus elsewhere sees the new value once this returns.
	 * The field is set first, so it changes even when preferences are unavailable.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		String prefs_name = "com.DraleRo.OumKalthoum.Audio95475.PlaylistManager";
		SharedPreferences appPrefs = getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
		if (appPrefs == null) return;
		SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
		if (appPrefsEditor == null) return;
		appPrefsEditor.putString("STATUS", status.name());
		appPrefsEditor.commit();
	}


	private void broadcastError(String filename, String playlistId)
	{
		// Send broadcast with error
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS",
								 status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}


	static boolean isExpanding(ContextWrapper w) {
		return getStatus(w) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper w) {
		PlaylistStatus status = getStatus(w);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper w) {
		PlaylistStatus status = getStatus(w);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	public Audio95475_PlaylistManager() { super("Audio95475_PlaylistManager"); }


	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	@Override
	public void onDestroy() {
		// Unless the status is SAVING, an unfinished file task is marked cancelled; an unfinished
		// expander is cancelled regardless.
		if (status != PlaylistStatus.SAVING && store != null &&
			(store.isPending() || store.isRunning()))
		{
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent == null) return;

		final String action = intent.getAction();
		final String loadAction = "com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.action.LOAD";
		final String expandAction = "com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.action.EXPAND";
		final String saveAction  = "com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.action.SAVE";
		final String cancelAction  = "com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.action.CANCEL";

		if (loadAction.equals(action)) {

			setStatus(PlaylistStatus.LOADING);

			final String loadFilenameExtra = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
			final String loadMaxAgeExtra = "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
			String filename = intent.getStringExtra(loadFilenameExtra);
			// Defaults to one day
			long maxAge = intent.getLongExtra(loadMaxAgeExtra, 86400000L);

			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			// The age limit comes from the extra; a value of zero or less turns off the age check.
			Playlist playlist = loadPlaylist(filename, maxAge);

			// Check again whether we've been cancelled
			if (cancelled ||
				(store != null && store.isCancelled()) ||
				(expander != null && expander.isCancelled()))
			{
				// Cancellation wins: even a fully loaded playlist is dropped and the shared one is
				// left unchanged.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if (playlist != null) {

				if (playlist != null) {
					// Send broadcast that the playlist was loaded
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast so that receivers calling getCurrentPlaylist see
					// the new playlist.
					currentPlaylist = playlist;
					broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				}

			} else {

				// Send broadcast that the playlist was not loaded
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status is NOT_FOUND, STALE or ERROR_LOADING, telling receivers why
				// nothing loaded.
				broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
				broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);

			}
		} else if (expandAction.equals(action)) {

			setStatus(PlaylistStatus.EXPANDING);

			Playlist playlist = currentPlaylist;

			if (playlist != null) {

				Playlist newPlaylist = null;

				String playlistId = playlist.getId();

				// For PlaylistExpander
				final String filesResIdExtra = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
				final String titlesResIdExtra = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
				final String descriptionsResIdExtra = "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
				final String trackTypesResIdExtra = "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";

				// A missing extra leaves the id at 0. Resources.getStringArray throws
				// NotFoundException for an id that names no array, and nothing here catches it.
				int filesResId = intent.getIntExtra(filesResIdExtra, 0);
				int titlesResId = intent.getIntExtra(titlesResIdExtra, 0);
				int descriptionsResId = intent.getIntExtra(descriptionsResIdExtra, 0);
				int trackTypesResId = intent.getIntExtra(trackTypesResIdExtra, 0);

				final String expandFilenameExtra = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
				final String expandSaveExtra = "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
				String expandFilename = intent.getStringExtra(expandFilenameExtra);
				// A missing name passes this test, since "".equals(null) is false; savePlaylist
				// then ends the save with ERROR_SAVING.
				boolean afterExpandingExtra = !"".equals(expandFilename)
						&& intent.getBooleanExtra(expandSaveExtra, false);

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					return;
				} else if (playlist != null) {
					Resources res = getResources();
					if (res != null) {
						expander = new PlaylistExpander(playlist.getId(), playlist.getName());
						if (expander != null) {
							String[] fileRes = res.getStringArray(filesResId);
							String[] titleRes = res.getStringArray(titlesResId);
							String[] descRes = res.getStringArray(descriptionsResId);
							String[] typeRes = res.getStringArray(trackTypesResId);
							newPlaylist = 
								expander.setSource(playlist.getSource()).
								setPlayOrder(playlist.getPlayOrder()).
								setRepeatMode(playlist.getRepeatMode()).
								setOwner(playlist.getOwner()).
								addTracks(fileRes, titleRes, descRes, typeRes).build();
						}
					}
				}

				// Check again whether we've been cancelled
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					if (newPlaylist != null) {
						// Send broadcast that the playlist was expanded
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = newPlaylist;
						broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
						sendBroadcast(broadcastIntent);
					}

					// The save runs on this same worker thread, so the status passes through
					// EXPANDED, then SAVING, then SAVED or ERROR_SAVING before the next intent
					// starts.
					if (afterExpandingExtra) {
						// Save the expanded playlist
						savePlaylist(newPlaylist, expandFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else { // (playlist == null)
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}

		} else if (saveAction.equals(action)) {

			// With no current playlist or no filename, savePlaylist replaces this with
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);

			final String saveFilename = "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
			savePlaylist(currentPlaylist, intent.getStringExtra(saveFilename));
		
		} else if (cancelAction.equals(action)) {

			// Do nothing
		}
	}

	
	/**
	 * Runs on the main thread as each intent arrives, so a CANCEL reaches work already under way
	 * on the worker thread. Unlike onDestroy, it also cancels a save in progress. The CANCEL
	 * intent is still queued by super and does nothing when handled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String cancelAction  = "com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.action.CANCEL";
			if (cancelAction.equals(intent.getAction())) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}

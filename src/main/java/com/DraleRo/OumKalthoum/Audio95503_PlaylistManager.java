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
 * An {@link IntentService} subclass for handling asynchronous background
 * playlist commands (load, expand, save and cancel).
 */
public class Audio95503_PlaylistManager extends IntentService {

	/**
	 * Held statically so it outlives the service instance, which IntentService stops once its
	 * queue is empty. It is replaced only by a successful load or expand, or by
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread, and both sides read these fields.
	 */
	private volatile PlaylistFile playlistStore = null;
	private volatile PlaylistExpander expander = null;

	/**
	 * Set by CANCEL and never cleared in this class, so every later LOAD or EXPAND handled by the
	 * same instance is reported as cancelled.
	 */
	private volatile boolean cancelRequested = false;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio95503_PlaylistManager() {
		super("Audio95503_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// if we're loading, terminate the load operation at the earliest opportunity
		if (this.status != PlaylistStatus.SAVING && this.playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning())) {
			// Only an unfinished load is cancelled here. While SAVING, the store is left alone so
			// the file write can finish.
			this.playlistStore.state = TaskState.CANCELLED;
		}

		// if we're expanding, terminate the expand operation at the earliest opportunity
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Main body of the service. This is the code that gets executed when the service is started from within an activity. This happens on a background thread and
	 * can take as long as it needs to. When it completes, the service is automatically shut down, and if the activity has registered a broadcast receiver with the
	 * service, this is signalled and broadcast back to the caller.
	 *
	 * @param intent
	 *         the intent specifies what operation we wish to do on a background thread
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {

		if (intent != null) {

			// get the action we need to carry out

			final String action = intent.getAction();

			if ("com.DraleRo.OumKalthoum.Audio95503.PlaylistManager.action.LOAD".equals(action)) {

				// load playlist operation

				this.setStatus(PlaylistStatus.LOADING);

				// get the path of the playlist file, and the maximum age (one day by default)

				final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
				// 86400000 ms is 24 hours. A value of zero or less turns the age check off in
				// loadPlaylist.
				final long maxAge = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// attempt to load the playlist file
				if (filename != null && !"".equals(filename)) {

					final Playlist playlist = this.loadPlaylist(filename, maxAge);

					// A CANCEL can arrive on the main thread while loadPlaylist runs, so all three
					// cancel sources are checked after it returns. The expander may be left over
					// from an earlier EXPAND.
					if (!this.cancelRequested && (this.playlistStore == null || !this.playlistStore.isCancelled()) &&
						(this.expander == null || !this.expander.isCancelled())) {

						// not cancelled - send result broadcast

						if (playlist != null) {

							// playlist loaded

							if (playlist != null) {

								// return the loaded playlist

								final Intent i = new Intent();

								i.setAction("com.DraleRo.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_LOADED");
								i.addCategory("android.intent.category.DEFAULT");

								// Set before the broadcast so a receiver calling
								// getCurrentPlaylist sees the new playlist.
								currentPlaylist = playlist;

								i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

								this.sendBroadcast(i);
							}
						}
						else {

							// couldn't load the playlist

							final Intent i = new Intent();

							i.setAction("com.DraleRo.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory("android.intent.category.DEFAULT");

							// Carries the reason left by loadPlaylist: NOT_FOUND, STALE or
							// ERROR_LOADING.
							i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", this.status.name());
							i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

							this.sendBroadcast(i);
						}
					}
					else {

						// playlist loading was cancelled

						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
				}
				else {

					// no file name given for the playlist

					this.setStatus(PlaylistStatus.ERROR_LOADING);
					// Reached for a null or empty name. broadcastError leaves out FILENAME when it
					// is null.
					this.broadcastError(filename, null);
				}
			}
			else if ("com.DraleRo.OumKalthoum.Audio95503.PlaylistManager.action.EXPAND".equals(action)) {

				this.setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist;
				final Resources resources;

				// get the playlist to expand

				playlist = currentPlaylist;

				if (playlist != null) {
					// Taken before expansion so cancel and error broadcasts name the source
					// playlist.
					final String sourceId = playlist.getId();

					// get arguments. these are the resource ids for the string arrays containing the file names, titles, descriptions and track types
					// that were originally used to construct the playlist

					final int filesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					// if this flag is set, we'll save the playlist

					final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a null name can still set this flag.
					// savePlaylist then rejects the name and broadcasts ERROR_SAVING.
					final boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist expanded = null;

					if (this.cancelRequested) {

						// playlist expansion was cancelled before the operation started

						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist.getId());
						return;
					}
					else if (playlist != null && (resources = this.getResources()) != null) {

						// create a playlist expander operation - we use the current playlist's ID and name

						this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());

						if (this.expander != null) {

							// now perform the expansion

							// get the resource arrays

							final String[] filenames = resources.getStringArray(filesResId);

							final String[] playlistTitles = resources.getStringArray(titlesResId);
							final String[] playlistDesc = resources.getStringArray(descriptionsResId);
							final String[] contentTypes = resources.getStringArray(trackTypesResId);

							expanded = this.expander.setSource(playlist.getSource()).setPlayOrder(playlist.getPlayOrder()).setRepeatMode(playlist.getRepeatMode()).setOwner(playlist.getOwner())
													.addTracks(filenames, playlistTitles, playlistDesc, contentTypes).build();
						}
					}

					// Checked before the result, so a build that completes after a cancel still
					// reports CANCELLED_EXPANDING and leaves currentPlaylist unchanged.
					if ((this.expander != null && this.expander.isCancelled())) {

						// playlist expansion was cancelled after the operation started

						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, sourceId);
					}
					else if (expanded != null) {

						// playlist expanded successfully

						this.setStatus(PlaylistStatus.EXPANDED);

						// return the expanded playlist

						if (expanded != null) {

							final Intent i = new Intent();

							i.setAction("com.DraleRo.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory("android.intent.category.DEFAULT");

							currentPlaylist = expanded;
							i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());

							this.sendBroadcast(i);
						}

						// save the resulting playlist if we were asked to do so

						if (savePlaylist) {
							// Runs after PLAYLIST_EXPANDED is sent, so receivers get that first,
							// then PLAYLIST_SAVED or ERROR.
							this.savePlaylist(expanded, filename);
						}
					}
					else {

						// playlist expansion failed for some reason

						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, sourceId);
					}
				}
				else {

					// there is no playlist to expand

					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			}
			else if ("com.DraleRo.OumKalthoum.Audio95503.PlaylistManager.action.SAVE".equals(action)) {

				// With no current playlist, savePlaylist ends in ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);

				// get the name of the file

				final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");

				// save the playlist to the disk

				this.savePlaylist(currentPlaylist, filename);
			}
			else if ("com.DraleRo.OumKalthoum.Audio95503.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
	 * worker is busy. The intent still reaches onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {

		// if this is a cancel request, we can attempt to cancel an ongoing load or expand operation

		if (intent != null) {

			// get the action we need to carry out

			final String action = intent.getAction();

			if ("com.DraleRo.OumKalthoum.Audio95503.PlaylistManager.action.CANCEL".equals(action)) {

				// set a flag for the thread to check

				this.cancelRequested = true;

				// if we're loading or expanding the playlist, terminate the load/expand operation and the thread will sort itself out

				if (this.playlistStore != null) {
					// Marks whatever the store is doing as cancelled, whether that is a load or a
					// save.
					this.playlistStore.state = TaskState.CANCELLED;
				}

				if (this.expander != null) {
					this.expander.cancel();
				}

				// we're done, the operation can be terminated now

				this.stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Reads the persisted status, so callers need no running service. Mode 0 is MODE_PRIVATE, and
	 * the file name must match the one in setStatus. valueOf throws IllegalArgumentException for a
	 * stored name that is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = context.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95503.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS")) {

			// there is a persistent record of the playlist status

			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static void setCurrentPlaylist(final Playlist playlist) {

		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {

		return currentPlaylist;
	}

	/**
	 * Save: saves a playlist to a file
	 *
	 * @param playlist
	 *         the playlist we're saving
	 * @param filename
	 *         the file we're going to save the playlist to
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		if (playlist != null && filename != null && !"".equals(filename)) {

			this.setStatus(PlaylistStatus.SAVING);

			// Replaces the field so a CANCEL during the write reaches this store.
			this.playlistStore = new PlaylistFile(playlist);

			if (this.playlistStore == null) {
				return;
			}

			try {

				this.playlistStore.write(this, filename);

				// the playlist was saved and the new file should now exist

				this.setStatus(PlaylistStatus.SAVED);

				// broadcast a message to let interested parties know what we did, as the operation was successful

				final Intent i = new Intent();

				i.setAction("com.DraleRo.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory("android.intent.category.DEFAULT");

				i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

				this.sendBroadcast(i);

				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		// at this point, we were unable to save the playlist for some reason - either no playlist or file name was given, or an error occurred during the
		// save

		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

	/**
	 * Returns a playlist only when the file loads and is recent enough; otherwise it returns null
	 * with the status set to the reason. For example, with maxAge 86400000 and a file stamped 25
	 * hours ago, age is 90000000, so the status is STALE.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {

		Playlist playlist = null;

		final long now;
		final long age;

		this.playlistStore = new PlaylistFile();

		if (this.playlistStore != null) {
			// The clock is read before the load, so time spent loading does not add to the age.
			try {

				// get the current date and time

				now = System.currentTimeMillis();

				// load the playlist (data structure from the file)

				this.playlistStore.load(this, filename);

				if (!this.playlistStore.isCancelled() && !this.playlistStore.hasFailed()) {

					// the load wasn't cancelled and didn't fail

					// work out how old the file data is

					age = now - this.playlistStore.timestamp;

					// if the file is not too old, we can transform the data structure into a playlist object

					if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
						// A timestamp in the future gives a negative age, which counts as stale
						// unless maxAge is zero or less.
						playlist = this.playlistStore.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
					else {
						this.setStatus(PlaylistStatus.STALE);
					}
				}
				else if (this.playlistStore.hasFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {

				// the playlist file didn't exist

				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {

				// there was an error loading the file data

				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * The field is set first because broadcastError reads it. commit() writes synchronously, so
	 * readStatus sees the new value once this returns.
	 */
	private void setStatus(final PlaylistStatus status) {

		final SharedPreferences prefs;
		final SharedPreferences.Editor editor;

		// record the new status locally

		this.status = status;

		// store the status in the preferences file

		prefs = this.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95503.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null) {
			editor = prefs.edit();

			if (editor != null) {

				// store our status update to persistent storage

				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * STATUS is always included. FILENAME and PLAYLIST_ID are included only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistID) {

		// send a broadcast intent to indicate the operation failed

		final Intent i = new Intent();

		i.setAction("com.DraleRo.OumKalthoum.Audio95503.PlaylistManager.broadcast.ERROR");
		i.addCategory("android.intent.category.DEFAULT");

		i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", this.status.name());

		if (filename != null) {
			i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistID != null) {
			i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}

		this.sendBroadcast(i);
	}

	/**
	 * These read the persisted status, which keeps its last value after the service stops.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {

		final PlaylistStatus status;

		status = readStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {

		final PlaylistStatus status;

		status = readStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
}

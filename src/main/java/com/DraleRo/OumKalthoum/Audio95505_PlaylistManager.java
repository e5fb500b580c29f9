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
public class Audio95505_PlaylistManager extends IntentService {

	/**
	 * Static, so it survives the service being stopped after each queue of intents. It changes
	 * only on a successful load or expand, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because the main thread (onStartCommand, onDestroy) and the worker thread
	 * (onHandleIntent) both use these fields.
	 */
	private volatile PlaylistFile playlistStore = null;
	private volatile PlaylistExpander expander = null;

	/**
	 * Never reset once CANCEL sets it, so later LOAD or EXPAND intents in the same instance all
	 * take the cancelled path.
	 */
	private volatile boolean cancelRequested = false;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio95505_PlaylistManager() {
		super("Audio95505_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// if we're loading, terminate the load operation at the earliest opportunity
		if (this.status != PlaylistStatus.SAVING && this.playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning())) {
			// A save in progress is not cut short; only a pending or running load is cancelled.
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

			// Action and broadcast names carry the Audio95505 prefix, while extra names do not.
			if ("com.DraleRo.OumKalthoum.Audio95505.PlaylistManager.action.LOAD".equals(action)) {

				// load playlist operation

				this.setStatus(PlaylistStatus.LOADING);

				// get the path of the playlist file, and the maximum age (one day by default)

				final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
				// 86400000 ms is one day. Zero or a negative value disables the age check.
				final long maxAge = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// attempt to load the playlist file
				if (filename != null && !"".equals(filename)) {

					final Playlist playlist = this.loadPlaylist(filename, maxAge);

					// Cancellation may land on the main thread during loadPlaylist, so the flag,
					// the store and any earlier expander are all checked afterwards.
					if (!this.cancelRequested && (this.playlistStore == null || !this.playlistStore.isCancelled()) &&
						(this.expander == null || !this.expander.isCancelled())) {

						// not cancelled - send result broadcast

						if (playlist != null) {

							// playlist loaded

							if (playlist != null) {

								// return the loaded playlist

								final Intent i = new Intent();

								i.setAction("com.DraleRo.OumKalthoum.Audio95505.PlaylistManager.broadcast.PLAYLIST_LOADED");
								i.addCategory("android.intent.category.DEFAULT");

								// Published before sending so receivers reading getCurrentPlaylist
								// get the loaded playlist.
								currentPlaylist = playlist;

								i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

								this.sendBroadcast(i);
							}
						}
						else {

							// couldn't load the playlist

							final Intent i = new Intent();

							i.setAction("com.DraleRo.OumKalthoum.Audio95505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory("android.intent.category.DEFAULT");

							// Gives the receiver the cause set by loadPlaylist, also ERROR_LOADING
							// if the store failed without an exception.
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
					this.broadcastError(filename, null);
				}
			}
			else if ("com.DraleRo.OumKalthoum.Audio95505.PlaylistManager.action.EXPAND".equals(action)) {

				this.setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist;
				final Resources resources;

				// get the playlist to expand

				playlist = currentPlaylist;

				if (playlist != null) {
					// Captured up front so later broadcasts report the source playlist's id.
					final String sourceId = playlist.getId();

					// get arguments. these are the resource ids for the string arrays containing the file names, titles, descriptions and track types
					// that were originally used to construct the playlist

					final int filesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					// if this flag is set, we'll save the playlist

					final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
					// A null filename passes this test because "".equals(null) is false.
					// savePlaylist then reports ERROR_SAVING.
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

					// Tested before the result, so a cancelled build never replaces
					// currentPlaylist even if it produced a playlist.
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

							i.setAction("com.DraleRo.OumKalthoum.Audio95505.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory("android.intent.category.DEFAULT");

							currentPlaylist = expanded;
							i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());

							this.sendBroadcast(i);
						}

						// save the resulting playlist if we were asked to do so

						if (savePlaylist) {
							// Follows the PLAYLIST_EXPANDED broadcast, so the save outcome always
							// arrives second.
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
			else if ("com.DraleRo.OumKalthoum.Audio95505.PlaylistManager.action.SAVE".equals(action)) {

				this.setStatus(PlaylistStatus.SAVING);

				// get the name of the file

				final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");

				// save the playlist to the disk

				this.savePlaylist(currentPlaylist, filename);
			}
			else if ("com.DraleRo.OumKalthoum.Audio95505.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread ahead of the queue, which lets CANCEL act during a running job. The
	 * intent is still queued and ignored by onHandleIntent.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {

		// if this is a cancel request, we can attempt to cancel an ongoing load or expand operation

		if (intent != null) {

			// get the action we need to carry out

			final String action = intent.getAction();

			if ("com.DraleRo.OumKalthoum.Audio95505.PlaylistManager.action.CANCEL".equals(action)) {

				// set a flag for the thread to check

				this.cancelRequested = true;

				// if we're loading or expanding the playlist, terminate the load/expand operation and the thread will sort itself out

				if (this.playlistStore != null) {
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
	 * Works from preferences alone, so no service instance is needed. Returns UNKNOWN when nothing
	 * is stored. valueOf throws IllegalArgumentException for an unrecognised name.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = context.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95505.PlaylistManager", Context.MODE_PRIVATE);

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

			// Assigned so a CANCEL during the write targets this store.
			this.playlistStore = new PlaylistFile(playlist);

			if (this.playlistStore == null) {
				return;
			}

			try {

				// Only IOException is caught; it falls through to the ERROR_SAVING path.
				this.playlistStore.write(this, filename);

				// the playlist was saved and the new file should now exist

				this.setStatus(PlaylistStatus.SAVED);

				// broadcast a message to let interested parties know what we did, as the operation was successful

				final Intent i = new Intent();

				i.setAction("com.DraleRo.OumKalthoum.Audio95505.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * Returns null unless the file loads and passes the age check. For example, with maxAge
	 * 3600000 (one hour) and a file stamped 90 minutes ago, age is 5400000, so the status is
	 * STALE.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {

		Playlist playlist = null;

		final long now;
		final long age;

		this.playlistStore = new PlaylistFile();

		if (this.playlistStore != null) {
			// Time is taken before loading, so load duration is not counted in the age.
			try {

				// get the current date and time

				now = System.currentTimeMillis();

				// load the playlist (data structure from the file)

				this.playlistStore.load(this, filename);

				// A cancelled load that did not throw leaves the status at LOADING; a failed one
				// sets ERROR_LOADING.
				if (!this.playlistStore.isCancelled() && !this.playlistStore.hasFailed()) {

					// the load wasn't cancelled and didn't fail

					// work out how old the file data is

					age = now - this.playlistStore.timestamp;

					// if the file is not too old, we can transform the data structure into a playlist object

					if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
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
	 * The local field is set before the write because broadcastError reads it. commit() is
	 * synchronous, so readStatus sees the value immediately.
	 */
	private void setStatus(final PlaylistStatus status) {

		final SharedPreferences prefs;
		final SharedPreferences.Editor editor;

		// record the new status locally

		this.status = status;

		// store the status in the preferences file

		prefs = this.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95505.PlaylistManager", Context.MODE_PRIVATE);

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
	 * STATUS is always present. FILENAME and PLAYLIST_ID appear only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistID) {

		// send a broadcast intent to indicate the operation failed

		final Intent i = new Intent();

		i.setAction("com.DraleRo.OumKalthoum.Audio95505.PlaylistManager.broadcast.ERROR");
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

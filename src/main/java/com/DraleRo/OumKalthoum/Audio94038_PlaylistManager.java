/*
 * Runs playlist requests one at a time on the IntentService worker thread. LOAD reads a file and,
 * if it is recent enough, makes it the static current playlist. EXPAND builds a new playlist from
 * that current one plus resource string arrays, and may then save it. SAVE writes the current
 * playlist to a file. CANCEL is acted on at once in onStartCommand(): it flags the service and
 * marks the PlaylistFile or PlaylistExpander in use, and the worker checks these flags after its
 * long steps. Each step records its status through setStatus(), which also commits it to private
 * shared preferences so getStoredStatus() and the is...() helpers can report progress from any
 * Context.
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

/*
 * This service loads, expands and saves Playlist objects on its worker thread.
 *
 * Expanding builds a new Playlist from the current one and from the string arrays
 * whose resource IDs are passed as extras with the EXPAND action.
 *
 * When an operation has been completed, the service broadcasts that completion,
 * but it does not broadcast the playlist itself. The playlist is kept in a static
 * field and can be read with getCurrentPlaylist().
 */
public class Audio94038_PlaylistManager extends IntentService
{
	/**
	 * Last value given to setStatus(). broadcastError() and the not-loaded broadcast send its
	 * name, and onDestroy() checks it for SAVING. Each new service instance starts at UNKNOWN.
	 */
	private     volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written on the main thread by onStartCommand() and never reset in this instance. After a
	 * cancel, a later LOAD reports CANCELLED_LOADING, and an EXPAND that has a current playlist
	 * reports CANCELLED_EXPANDING.
	 */
	private		volatile boolean cancelled;			// Has 'cancel' been called
	/**
	 * Static, so it outlives each service instance. EXPAND and SAVE read it, and any caller in the
	 * process can read it through getCurrentPlaylist().
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Kept in a field so onStartCommand() and onDestroy() can mark it CANCELLED from the main
	 * thread. Each load or save replaces it with a new object.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Set only by EXPAND and left in place afterwards, so a later LOAD also reports cancellation
	 * if this expander was cancelled.
	 */
	private volatile PlaylistExpander expander;


	public Audio94038_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super("Audio94038_PlaylistManager");
	}

	@Override
	public void onCreate()
	{	super.onCreate();
	}

	static Playlist getCurrentPlaylist()
	{	return currentPlaylist;
	}


	/**
	 * Reads the value last committed by setStatus(), so it works whether or not the service is
	 * running. It returns UNKNOWN when nothing has been stored. valueOf() throws
	 * IllegalArgumentException if the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences p = context.getSharedPreferences("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager", Context.MODE_PRIVATE);
		if(p != null && p.contains("STATUS"))
		{	status = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * The next EXPAND or SAVE works on whatever playlist is stored here.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	// A cancel request is handled here directly, because onHandleIntent() runs the queued intents one at a time
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			if("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.action.CANCEL".equals(action))
			{
				// The flag is set before the file task and expander are marked, so every check the
				// worker makes after loading or before expanding sees the cancel.
				cancelled = true;
				if(playlistFile != null) playlistFile.state = TaskState.CANCELLED;
				if(expander != null) expander.cancel();
				// Stopping without a start ID ends the service even with intents still queued;
				// onDestroy() then cancels a task that is still pending or running.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued, and onHandleIntent() does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.action.LOAD".equals(action))
			{	setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
				// If the extra is missing, the maximum age is 86,400,000 ms, that is 24 hours.
				final long maxAgeMillisecs = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// A null or empty filename never reaches loadPlaylist(). It gives ERROR_LOADING,
				// and the error broadcast leaves out the FILENAME extra when the name is null.
				if(filename != null && ! "".equals(filename))
				{	Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);

					// Checked after loading because a cancel can arrive while load() runs. A
					// cancel from any of the three sources wins over the load result, even over a
					// fresh playlist.
					if(!cancelled && ! (playlistFile!= null && playlistFile.isCancelled()) && ! (expander!= null && expander.isCancelled()))
					{
						// Only a non-null result replaces the current playlist. On a null result
						// the previous current playlist stays.
						if(newPlaylist != null)
						{
							if(newPlaylist != null)
							{	// Tell the app that this playlist is loaded
								Intent intent2 = new Intent();
								intent2.setAction("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_LOADED");
								intent2.addCategory(Intent.CATEGORY_DEFAULT);

								// Set before sending, so a receiver that calls
								// getCurrentPlaylist() already sees the new playlist.
								setCurrentPlaylist(newPlaylist);

								intent2.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
								this.sendBroadcast(intent2);
							}
						}
						else
						{
							Intent intent2 = new Intent();
							intent2.setAction("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the reason left by loadPlaylist(): STALE, NOT_FOUND or
							// ERROR_LOADING.
							intent2.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", this.status.name());
							intent2.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(intent2);
						}
					}
					else
					{
						// This overwrites the status set by loadPlaylist(), so the error broadcast
						// carries CANCELLED_LOADING.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{	setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.action.EXPAND".equals(action))
			{	setStatus(PlaylistStatus.EXPANDING);

				// Get the current playlist
				Playlist myPlaylist = Audio94038_PlaylistManager.getCurrentPlaylist();
				Playlist newPlaylist = null;

				if (myPlaylist != null)
				{	final String id = myPlaylist.getId();
					// A missing extra leaves the ID at 0, and Resources.getStringArray(0) then
					// throws Resources.NotFoundException.
					final int filesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
					// True only when SAVE_AFTER_EXPANDING is set and the filename is not empty. A
					// null filename still passes here, and savePlaylist() then reports
					// ERROR_SAVING.
					boolean saveFile = (!"".equals(filename) && intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// A cancel that arrived before this point skips building the expander
					// entirely.
					if(cancelled)
					{	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, myPlaylist.getId());
						return;
					}
					else if(myPlaylist != null)
					{	Resources res = getResources();
						if(res != null)
						{
							// Stored in the field before it is used, so a CANCEL during
							// addTracks() or build() reaches this expander.
							expander = new PlaylistExpander(myPlaylist.getId(), myPlaylist.getName());

							if(expander != null)
							{
								String[] filesArray = res.getStringArray(filesResId);
								String[] titlesArray = res.getStringArray(titlesResId);
								String[] descriptionsArray = res.getStringArray(descriptionsResId);
								String[] trackTypesArray = res.getStringArray(trackTypesResId);

								// The new playlist keeps the ID and name given to the constructor,
								// plus the source, play order, repeat mode and owner of the
								// current playlist; only the tracks come from the four arrays.
								newPlaylist = expander.setSource(myPlaylist.getSource())
													  .setPlayOrder(myPlaylist.getPlayOrder())
													  .setRepeatMode(myPlaylist.getRepeatMode())
										              .setOwner(myPlaylist.getOwner())
													  .addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
													  .build();
							}
						}
					}

					// Cancellation is checked before the result, so a playlist built before the
					// cancel is dropped and the current playlist is left unchanged.
					if(expander != null && expander.isCancelled())
					{	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}
					else if(newPlaylist != null)
					{	setStatus(PlaylistStatus.EXPANDED);

						if(newPlaylist != null)
						{	// Tell the app that this playlist is expanded
							Intent intent2 = new Intent();
							intent2.setAction("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);

							// Set before sending, so receivers reading getCurrentPlaylist() get
							// the expanded playlist.
							setCurrentPlaylist(newPlaylist);

							intent2.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							this.sendBroadcast(intent2);
						}

						// The save runs after EXPANDED has been broadcast, so the stored status
						// moves on to SAVING and then to SAVED or ERROR_SAVING.
						if(saveFile)
						{
							savePlaylist(newPlaylist, filename);
						}
					}
					else
					{	setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
				else
				{	setStatus(PlaylistStatus.ERROR_EXPANDING);
					// With no current playlist there is no ID to report, so the broadcast carries
					// only the status.
					broadcastError(null, null);
				}
			}
			else if ("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.action.SAVE".equals(action))
			{	setStatus(PlaylistStatus.SAVING);
				// savePlaylist() sets SAVING again itself. A null current playlist or filename
				// ends as ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.action.CANCEL".equals(action))
			{
				// Handled in onStartCommand() above
			}
		}
	}

	/**
	 * Returns null unless the file loaded, was neither cancelled nor failed, and is within
	 * maxAgeMillisecs; the status set here gives the reason for a null.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
	{
		Playlist playlist = null;

		playlistFile = new PlaylistFile();

		if(playlistFile != null)
		{	try
			{
				// Taken before load() so that time spent reading does not count toward the file's
				// age.
				final long now = System.currentTimeMillis();
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file is reported as NOT_FOUND and not as ERROR_LOADING.
				playlistFile.load(this, filename);

				// Don't return the playlist if loading was cancelled or has failed
				if(!playlistFile.isCancelled() && !playlistFile.hasFailed())
				{
					final long playlistFileAge = now - playlistFile.timestamp;
					// A maximum of zero or less turns the age check off. Example: with a maximum
					// of 86,400,000 and a file written 90,000,000 ms before now, the age exceeds
					// the maximum and the file is STALE. A negative age, where the timestamp is
					// later than now, is also STALE.
					if (maxAgeMillisecs > 0 && (playlistFileAge < 0 || playlistFileAge > maxAgeMillisecs))
					{	setStatus(PlaylistStatus.STALE);
					}
					else
					{	playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if(playlistFile.hasFailed())
				{	setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{	setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{	e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// A cancelled load that did not fail sets no status here and leaves LOADING; the caller
		// then replaces it with CANCELLED_LOADING.
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// The status is set before broadcastError(), which reads it.
		if (playlist == null || filename == null || "".equals(filename))
		{	setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);

			// While status is SAVING, onDestroy() does not cancel this task.
			playlistFile = new PlaylistFile(playlist);

			if(playlistFile != null)
			{	try
				{	playlistFile.write(this, filename);

					// Reached only when write() returns without throwing.
					setStatus(PlaylistStatus.SAVED);

					// Tell the app that this playlist is saved
					Intent intent2 = new Intent();
					intent2.setAction("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					intent2.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(intent2);
				}
				catch (IOException e)
				{	e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	// Keeps the status in this object and in the shared preferences, where getStoredStatus() reads it
	private void setStatus(PlaylistStatus status)
	{	this.status = status;
		// commit() writes synchronously on the worker thread, so the stored status is up to date
		// before the broadcasts that follow each call.
		SharedPreferences p = getSharedPreferences("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager", Context.MODE_PRIVATE);
		if(p != null)
		{	SharedPreferences.Editor editor = p.edit();
			if(editor != null)
			{	editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status name, so callers set the status first. FILENAME and PLAYLIST_ID are
	 * added only when they are non-null.
	 */
	private void broadcastError(String filename, String id)
	{
		Intent intent2 = new Intent();
		intent2.setAction("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.broadcast.ERROR");
		intent2.addCategory(Intent.CATEGORY_DEFAULT);
		intent2.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", this.status.name());
		if(filename != null) intent2.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		if(id != null) intent2.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", id);
		this.sendBroadcast(intent2);
	}

	/**
	 * Uses the stored status, so the answer reflects the last committed step even from a Context
	 * where the service is not running.
	 */
	static boolean isExpanding(ContextWrapper context)
	{	return (getStoredStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{	PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{	PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Runs on the main thread, possibly while the worker is still inside a load, save or expand.
	 */
	@Override
	public void onDestroy()
	{
		// Unless a save is in progress, cancel 'playlistFile' if it is still loading or saving
		if(status != PlaylistStatus.SAVING)
		{	if(playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
			{	playlistFile.state = TaskState.CANCELLED;
			}
		}

		// The expander is cancelled whatever the status, including during a save that follows an
		// expand.
		if(expander != null && (expander.isPending() || expander.isRunning()))
		{	expander.cancel();
		}

		super.onDestroy();
	}
}

/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action. A CANCEL intent is caught earlier, in onStartCommand on the main
 * thread, where it flags and stops whatever request is running. The active playlist is a static
 * field shared by every instance and by callers of getCurrentPlaylist and setCurrentPlaylist; a
 * successful LOAD or EXPAND replaces it, and SAVE writes it to a file. Each step's status is kept
 * in a field and committed to private SharedPreferences, so other components can poll it through
 * readStatus. Outcomes go out as broadcasts carrying the filename, playlist id or status name.
 */
package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/* Audio94058_PlaylistManager class
 * A wrapper for the PlayList class, which enables running methods in the background
 * Responsible for storing the active playlist, and handling its status
 */

public class Audio94058_PlaylistManager extends IntentService
{
	/**
	 * Set by setCurrentPlaylist or by a successful LOAD or EXPAND; a failed or cancelled request
	 * leaves the previous playlist in place.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written on the worker thread and read on the main thread in onDestroy. broadcastError and
	 * the not-loaded broadcast copy its name, so it must be set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile playlistStorage;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never reset, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;

	
	public Audio94058_PlaylistManager()
	{
		/*
		 * Calls the new IntentService's constructor, to give the IntentService a name
		 */
		super("Audio94058_PlaylistManager");
	}

	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}


	/**
	 * Returns null when the file is missing, unreadable, stale, cancelled or failed. Status tells
	 * these apart, except that cancelled leaves it unchanged.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
	{
		Playlist result = null;
		playlistStorage = new PlaylistFile();
		if (playlistStorage != null)
		{
			try
			{
				// Sampled before load, so the time spent reading the file does not count toward
				// the age.
				final long now = System.currentTimeMillis();
				// FileNotFoundException is a subclass of IOException, so its catch must come first
				// for a missing file to report NOT_FOUND rather than ERROR_LOADING.
				playlistStorage.load(this, filename);

				// A cancelled loader matches neither branch, so status keeps LOADING as set by
				// onHandleIntent.
				if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed())
				{
					long age = (now - playlistStorage.timestamp);
					// Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms before now,
					// age is 90000000, which is over the limit, so the status is STALE and the
					// result null. A maxAgeMillis of 0 or less skips the age check. A timestamp
					// later than now gives a negative age, which also counts as stale.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}	
					else
					{
						result = playlistStorage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistStorage.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	/**
	 * Reads the status last committed by setStatus and returns UNKNOWN while no STATUS key exists
	 * yet. It needs only a context, so any component can call it.
	 */
	static PlaylistStatus readStatus(final ContextWrapper cw)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = cw.getSharedPreferences("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains("STATUS"))
			{
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return result;
	}
	
	static void setCurrentPlaylist(final Playlist pl)
	{
		Audio94058_PlaylistManager.currentPlaylist = pl;
	}

	/**
	 * Reports every outcome: PLAYLIST_SAVED with the filename on success, or an ERROR broadcast
	 * with ERROR_SAVING when the input is null or empty or the write throws.
	 */
	private void savePlaylist(final Playlist pl, final String filename)
	{
		// the playlist and the filename must not be null or empty, or this method can't continue
		if (pl == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// Set here as well because EXPAND calls this method directly. onDestroy reads SAVING so
		// that it does not mark a write in progress as cancelled.
		setStatus(PlaylistStatus.SAVING);
		
		playlistStorage = new PlaylistFile(pl);
		if (playlistStorage == null)
		{
			return;
		}
				
		try
		{
			playlistStorage.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			final Intent broadcast = new Intent();
			broadcast.setAction("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcast);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit() writes synchronously, so the new status is stored before the next step or
	 * broadcast, and readStatus in another component sees it.
	 */
	private void setStatus(final PlaylistStatus newStatus)
	{
		status = newStatus;
	
		final SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Always carries the current status name, so each caller sets the failure status first. The
	 * filename and playlist id extras are added only when non-null, so receivers must handle their
	 * absence.
	 */
	private void broadcastError(final String filename, final String playlist_id)
	{
		final Intent broadcast = new Intent();
		broadcast.setAction("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlist_id != null)
		{
			broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
		}
		sendBroadcast(broadcast);
	}

    static boolean isExpanding(final ContextWrapper cw)
	{
            return (Audio94058_PlaylistManager.readStatus(cw) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper cw)
	{
                final PlaylistStatus status = Audio94058_PlaylistManager.readStatus(cw);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(final ContextWrapper cw)
	{
                final PlaylistStatus status = Audio94058_PlaylistManager.readStatus(cw);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	/**
	 * Runs on the main thread after stopSelf, or once the queue has been drained. Marks an active
	 * loader as cancelled and cancels an active expander.
	 */
	@Override
	public void onDestroy()
	{
		// if loading is underway but not saving, set the playlist (file) loader's status to cancelled to stop that process
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistStorage != null)
			{
				if (playlistStorage.isPending() || playlistStorage.isRunning())
				{
					playlistStorage.state = TaskState.CANCELLED;
				}
			}
		}
		
		if (expander != null)
		{
			if (expander.isPending() || expander.isRunning())
			{
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	/**
	 * Called on the single worker thread for each queued intent, in arrival order. A CANCEL intent
	 * also arrives here, but only after the request running before it has finished.
	 */
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);		
				final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
				// default maximum age: one day
				long maxAgeMillis = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist rval = loadPlaylist(filename, maxAgeMillis);
					// since loading a playlist blocks this thread, if the status is changed to cancelled at this point, just end thread execution
					if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						// Any one of three signals counts: the instance flag, the loader marked by
						// onStartCommand or onDestroy, or a cancelled expander left from an
						// earlier EXPAND.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (rval != null)
					{
						if (rval != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                                        // Stored before the broadcast so receivers that call
                                                        // getCurrentPlaylist get the new playlist. Status
                                                        // stays FRESH, as loadPlaylist set it.
                                                        Audio94058_PlaylistManager.currentPlaylist = rval;
							broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
					else // null playlist
					{
						// Covers STALE, NOT_FOUND and ERROR_LOADING, also for a failed read. The
						// STATUS extra lets receivers tell them apart.
						final Intent broadcast = new Intent();
						broadcast.setAction("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
			}
			else if ("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist rval = null;
				Playlist pl = Audio94058_PlaylistManager.currentPlaylist;
				if (pl != null)
				{
					final String playlist_id = pl.getId();
					final int files_res = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titles_res = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptions_res = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int track_types_res = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off, but a null one does not. Example:
					// FILENAME absent and SAVE_AFTER_EXPANDING true gives saveAfterExpanding true,
					// and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					// if the thread's been cancelled, don't bother continuing
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.getId());
						return;
					}
					else if (pl != null)
					{
						final Resources res = getResources();
						if (res != null)
						{
							expander = new PlaylistExpander(pl.getId(), pl.getName());
							if (expander != null)
							{
								final String[] files = res.getStringArray(files_res);
								final String[] titles = res.getStringArray(titles_res);
								final String[] descriptions = res.getStringArray(descriptions_res);
								final String[] track_types = res.getStringArray(track_types_res);
								// Source, play order, repeat mode and owner are copied, then tracks from the four
								// resource arrays are appended.
								rval = expander.setSource(pl.getSource()).setPlayOrder(pl.getPlayOrder()).setRepeatMode(pl.getRepeatMode()).setOwner(pl.getOwner())
										.addTracks(files, titles, descriptions, track_types).build();
							}
						}
					}
					
					// Checked after build, so a cancel that arrives during expansion reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					}
					else
					{
						if (rval != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							if (rval != null)
							{
	                                                        Intent broadcast = new Intent();
	                                                        broadcast.setAction("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	                                                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                                                        Audio94058_PlaylistManager.currentPlaylist = rval;
	                                                        broadcast.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", rval.getId());
	                                                        sendBroadcast(broadcast);
							}
							
							if (saveAfterExpanding)
							{
								// Runs on the same worker thread, so status moves from EXPANDED to
								// SAVING, then to SAVED or ERROR_SAVING, and a second broadcast
								// follows PLAYLIST_EXPANDED.
								savePlaylist(rval, filename);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlist_id);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);				
                                savePlaylist(Audio94058_PlaylistManager.currentPlaylist, intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.action.CANCEL".equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread for every startService call, before the intent joins the worker
	 * queue, so a CANCEL takes effect while a LOAD or EXPAND is still running.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				
				// set the playlist loader's status to cancelled, and signal it to stop what it's doing, so the only thing left will be to finish the thread nicely
				if (playlistStorage != null)
				{
					playlistStorage.state = TaskState.CANCELLED;
				}

				if (expander != null)
				{
					expander.cancel();
				}
				
				// immediately stop this intent service
				stopSelf();
			}
		}
		
		// The CANCEL intent is still queued here, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}

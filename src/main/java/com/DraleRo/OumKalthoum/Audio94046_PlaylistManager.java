/*
 * Runs playlist jobs sent as intents on the IntentService worker thread: LOAD reads a playlist
 * file and rejects it if too old, EXPAND rebuilds the current playlist with tracks from
 * string-array resources, and SAVE writes the current playlist to a file. Each job records its
 * progress through setStatus, which keeps the status in a field and in private shared preferences,
 * so the static helpers can answer from any context. Results go out as broadcasts, and failures
 * and cancellations use the ERROR action carrying the last status. The static current playlist is
 * shared by all jobs: LOAD and EXPAND replace it, EXPAND and SAVE read it, so a LOAD or
 * setCurrentPlaylist must come first. CANCEL is acted on in onStartCommand, outside the job queue.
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
import java.util.Date;

public class Audio94046_PlaylistManager extends IntentService {
	private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.DraleRo.OumKalthoum.Audio94046.PlaylistManager";
	private static final String PREFS_KEY_Status = "STATUS";

	/**
	 * Static, so it outlives each service instance; it is the hand-off between jobs and, through
	 * getCurrentPlaylist and setCurrentPlaylist, to other classes.
	 */
	private static Playlist currentPlaylist;
	/**
	 * File object of the running load or save; volatile because onStartCommand and onDestroy on
	 * the main thread mark it cancelled while the worker thread uses it.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent; the worker checks it after a load and before an expansion starts.
	 */
	private volatile boolean cancelled;

	/**
	 * Mirrors the persisted status; broadcastError and the PLAYLIST_NOT_LOADED broadcast read this
	 * field.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** 
	 * Creates the PlaylistManager. The name passed on is used for the worker thread.
	 */ 
	public Audio94046_PlaylistManager()  { 
		super("Audio94046_PlaylistManager"); 
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null on every path except success. A cancelled read leaves the status as the
	 * caller set it. Stale, missing and unreadable files and failed reads set STALE, NOT_FOUND or
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlistToLoad = null;
		playlistFile = new PlaylistFile();
		if( playlistFile != null) {
			try {
				// Taken before the read, so the age is measured from when loading began.
				long currentDate = new Date().getTime();
				playlistFile.load(this, filename);
				// A cancelled read returns null without changing the status, leaving
				// onHandleIntent to report CANCELLED_LOADING itself.
				if( playlistFile.isCancelled() || playlistFile.hasFailed()) {
					if( playlistFile.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}

				long age = currentDate - playlistFile.timestamp;
				// A maxAge of zero or less turns the age check off. With the default 86400000 ms,
				// a file stamped 90000000 ms earlier gives age 90000000 > 86400000 and is STALE; a
				// timestamp in the future gives a negative age and is STALE too.
				if( maxAge > 0) {
					if( age < 0 || age > maxAge) {
						//the playlist file is too old, don't load it
						setStatus(PlaylistStatus.STALE);
						return null;
					}
				}
				playlistToLoad = playlistFile.getPlaylist(this);

				setStatus(PlaylistStatus.FRESH);

				return playlistToLoad;

			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	/**
	 * Reads what setStatus wrote, so it works from any context even when the service is not
	 * running, and answers UNKNOWN when nothing is stored. The stored text goes to valueOf, so it
	 * must be an exact PlaylistStatus name, which setStatus always writes.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus jn_status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
		if( sharedPrefs != null) {
			String status = null;
			if( sharedPrefs.contains( PREFS_KEY_Status)) {
				status = sharedPrefs.getString( PREFS_KEY_Status, PlaylistStatus.UNKNOWN.name());
				jn_status = PlaylistStatus.valueOf(status);
			}
		}
		return jn_status;
	}

	static void setCurrentPlaylist(Playlist current) {
		currentPlaylist = current;
	}

	/**
	 * Writes the playlist and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty
	 * filename, or an IOException falls through to ERROR_SAVING and an ERROR broadcast carrying
	 * that filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if( playlist != null) {
			if( filename != null && !"".equals(filename)) {
				//save the playlist to the given file
				setStatus(PlaylistStatus.SAVING);
				playlistFile =  new PlaylistFile(playlist);
				if(playlistFile == null) {
					return;
				}
				try {
					playlistFile.write(this, filename);
					setStatus(PlaylistStatus.SAVED);

					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction( "com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(broadcastIntent);
					return;

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);

		broadcastError( filename, null);
	}

	/**
	 * Stores the state in the field and persists it with commit, which writes synchronously, so a
	 * readStatus right afterwards sees it. Callers set the status before broadcastError because
	 * that broadcast reads the field.
	 */
	private void setStatus(PlaylistStatus state)  {
		status = state;

		SharedPreferences sharedPrefs = getSharedPreferences( PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
		if( sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if( prefsEditor != null) {
				prefsEditor.putString( PREFS_KEY_Status, state.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * The filename and id extras are added only when non-null, so receivers must allow for either
	 * being absent.
	 */
	private void broadcastError( String filename, String id) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction( "com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra( "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if( filename != null) {
			broadcastIntent.putExtra( "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		}
		if( id != null) {
			broadcastIntent.putExtra( "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", id);
		}
		this.sendBroadcast(broadcastIntent);

	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus jn_status = readStatus(context);
		return( jn_status == PlaylistStatus.EXPANDING);
	}
	/**
	 * Like the other helpers, reads the persisted status, so after a job ends it reports that
	 * job's final status, not LOADING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus jn_status = readStatus(context);
		return( jn_status == PlaylistStatus.LOADING || jn_status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus jn_status = readStatus(context);
		return( jn_status == PlaylistStatus.SAVING || jn_status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A pending or running load is marked cancelled on shutdown, but not while the status is
		// SAVING, so a write in progress is left alone.
		if( status != PlaylistStatus.SAVING && playlistFile != null) {
			if( playlistFile.isPending() || playlistFile.isRunning()) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if( expander != null) {
			if( expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override 
	protected void onHandleIntent(Intent intent) { 
		// Runs on the single worker thread, one intent at a time in arrival order, so a queued
		// EXPAND sees the playlist a prior LOAD stored.
		if (intent != null) { 
			final String action = intent.getAction(); 
			if ("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.action.LOAD".equals(action)) { 

				setStatus(PlaylistStatus.LOADING);	    			

				final String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME"); 
				// default maximum age is one day
				final long maxAge = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);	    			
	    		
				if (filename != null && !"".equals(filename)) {
					Playlist loadedPlaylist = loadPlaylist( filename, maxAge);

					// Cancellation is tested first because loadPlaylist also returns null when
					// cancelled; without this a cancelled load would go out as
					// PLAYLIST_NOT_LOADED.
					if( cancelled || playlistFile != null && playlistFile.isCancelled() || expander != null && expander.isCancelled()) {
						//this is not success or failure. it was cancelled.
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError( filename, null);

					} else {
						if( loadedPlaylist != null) {
							//broadcast the resulting playlist
							if( loadedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction( "com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// Replaced before sending, so a receiver calling
								// getCurrentPlaylist on PLAYLIST_LOADED finds the new playlist.
								currentPlaylist = loadedPlaylist;
								broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
								this.sendBroadcast(broadcastIntent);
							}
						} else {
							//broadcast how it failed
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction( "com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Status is whatever loadPlaylist last set, such as STALE,
							// NOT_FOUND, or ERROR_LOADING when the read reported failure.
							broadcastIntent.putExtra( "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra( "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(broadcastIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(filename, null);
				}
			} else if ("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.action.EXPAND".equals(action)) { 

				setStatus(PlaylistStatus.EXPANDING);

				// Works on the static playlist, so a LOAD or setCurrentPlaylist must have set it;
				// if it is null the else branch reports ERROR_EXPANDING with neither filename nor
				// id.
				Playlist playlistToExpand = currentPlaylist;
				Playlist expandedPlaylist = null;
				if( playlistToExpand != null) {
					String id = playlistToExpand.getId();
	    			int resFiles = intent.getIntExtra( "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
	    			int resTitles = intent.getIntExtra( "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
	    			int resDescriptions = intent.getIntExtra( "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	    			int resTrackTypes = intent.getIntExtra( "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	    			String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME"); 
	    			boolean save = false;
	    			// A null filename passes this test, so save can be true; savePlaylist then
	    			// rejects the null and reports ERROR_SAVING. Only an empty filename forces
	    			// save off.
	    			if (!"".equals(filename)) {
	    				save = intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false); 
	    			}

	    			// A CANCEL that arrived before this point ends the job before any resources
	    			// are read.
	    			if( cancelled) {
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlistToExpand.getId());

	    				return;
	    			} else if( playlistToExpand != null) {
	    				Resources res = getResources();
	    				if( res != null) {
	    					expander = new PlaylistExpander( playlistToExpand.getId(), playlistToExpand.getName());
	    					if( expander != null) {
	    						// The four arrays come from the resource ids in the extras and go
	    						// to addTracks together; source, play order, repeat mode and owner
	    						// are copied from the current playlist.
	    						String[] audioKeys = res.getStringArray(resFiles);
	    						String[] audioTitles = res.getStringArray(resTitles);
	    						String[] audioDescriptions = res.getStringArray(resDescriptions);
	    						String[] audioTrackTypes = res.getStringArray(resTrackTypes);

	    						expandedPlaylist =
	    								expander.setSource(playlistToExpand.getSource())
	    								.setPlayOrder(playlistToExpand.getPlayOrder())
	    								.setRepeatMode(playlistToExpand.getRepeatMode())
	    								.setOwner(playlistToExpand.getOwner())
	    								.addTracks( audioKeys, audioTitles, audioDescriptions, audioTrackTypes)
	    								.build();
	    					}
	    				}
	    			}
	    			// Cancellation is checked before the null result, so a cancelled build reports
	    			// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
	    			if( expander != null && expander.isCancelled()) {
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError( null, id);

	    			} else if( expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError( null, id);

	    			} else {	    				
						setStatus(PlaylistStatus.EXPANDED);

						//broadcast the resulting playlist
						if( expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction( "com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							this.sendBroadcast(broadcastIntent);
						}

						// Saving happens after the PLAYLIST_EXPANDED broadcast, so receivers see
						// that first and then PLAYLIST_SAVED or ERROR.
						if( save) {
							savePlaylist( expandedPlaylist, filename);

						}
	    			}
				} else {
					//there is no current playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}				
			} else if ("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.action.SAVE".equals(action)) { 

				// Set before savePlaylist checks its inputs, so even a save rejected for a null
				// playlist or filename passes through SAVING before ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);	    			

				String filename = intent.getStringExtra( "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
				savePlaylist( currentPlaylist, filename);

			} else if ("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.action.CANCEL".equals(action)) { 
				// cancelling is handled in onStartCommand
			}
		}
	} 


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so CANCEL
			// reaches the running job at once; the intent still goes to super and is queued, where
			// onHandleIntent does nothing with it.
			if ("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if( playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if( expander != null) {
					expander.cancel();
				}
				// When the service stops, onDestroy repeats the cancellation of any pending or
				// running work.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}

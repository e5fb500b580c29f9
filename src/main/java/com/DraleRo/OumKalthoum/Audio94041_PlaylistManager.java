package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * This class manages Audio94041 playlists including saving and loading them and expanding playlists.
 */
public class Audio94041_PlaylistManager extends IntentService {

	// data about the current playlist
	private static Playlist currentPlaylist;
	
	/**
	 * These fields are written on the main thread (onStartCommand, onDestroy) and read on the
	 * worker thread that runs onHandleIntent, so every write must be seen across threads.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	
	/**
	 * Kept in step with the value stored in this class's own preference file; only assign it
	 * through updateStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	
	public Audio94041_PlaylistManager() {
		super("Audio94041_PlaylistManager");
	}

	// get the current playlist
	static Playlist getPlaylist() {
		
		return currentPlaylist;
	}
	
	// load a playlist 
	// IMPORTANT: this method blocks so must not be called from the main thread. It must be a background task or something like that.
	private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillisecs) {
		// Returns null when the file is missing, stale or unreadable, or the read was cancelled or
		// failed; a failed read sets ERROR_LOADING, a cancelled one leaves the status as the
		// caller set it.
		Playlist playlist = null;
		
		playlistFile = new PlaylistFile();
		if(playlistFile != null) {
			
			try {

				// read the playlist
				long now = System.currentTimeMillis();
				// The clock is read just above, before the read starts, so time spent reading does
				// not count toward the playlist's age.
				playlistFile.load(this, filename);
				
				// if it is not cancelled and has not failed decode the playlist
				if(!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					
					// has the playlist expired?
					long age = now - playlistFile.timestamp;
					// A max age of zero or less turns off expiry. A negative age means the saved
					// timestamp is in the future and also counts as stale. Example: with max
					// 86400000 (24 h), a file saved 25 h ago has age 90000000, so it is STALE and
					// nothing is decoded.
					if(maxPlaylistAgeMillisecs > 0 && (age < 0 || age > maxPlaylistAgeMillisecs)) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						
						// decode the playlist from the data that we've read
						playlist = playlistFile.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				} else if(playlistFile.hasFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
				
			} catch (FileNotFoundException e) {
				
				// do nothing, it's normal for there to be no file, newly installed apps won't have playlists
				// returning a null playlist and setting status to NOT_FOUND is all we need to do
				updateStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (IOException e) {

				// FileNotFoundException is a subclass of IOException. It is caught first so that a
				// missing file reports NOT_FOUND and not ERROR_LOADING.
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	// read the playlist status
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returns UNKNOWN when no status has ever been stored. This reads only the stored value,
		// so it works while the service is not running.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// This preference file name and the key "STATUS" must match the ones updateStatus writes.
		// The name differs from Audio94040's, so the two statuses never mix.
		SharedPreferences prefs = context.getSharedPreferences("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager", Activity.MODE_PRIVATE);
		if(prefs != null) {
			if(prefs.contains("STATUS")) {
				// valueOf throws if the stored name is no longer a PlaylistStatus constant, so
				// renaming a constant affects statuses that are already stored.
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return result;
	}
	
	// set the playlist
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	// IMPORTANT: this method blocks so must not be called from the main thread. It must be a background task or something like that.
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename ends in ERROR_SAVING plus an error
		// broadcast, and no file is touched.
		if(playlist == null || filename == null || "".equals(filename)) {
			
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// SAVING is set before the write so that onDestroy leaves a write in progress alone.
		updateStatus(PlaylistStatus.SAVING);
		
		// encode the playlist data
		playlistFile = new PlaylistFile(playlist);
		if(playlistFile == null) {
			return;
		}
		
		try {
			
			// encode the playlist and save it
			playlistFile.write(this, filename);
			
		} catch (IOException e) {
			
			e.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		updateStatus(PlaylistStatus.SAVED);
		
		// broadcast a message that the playlist has been saved
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);

		return;
	}
	
	// update the status and save it to shared preferences in case we are killed
	private void updateStatus(PlaylistStatus status) {
		// The field is set first because broadcastError sends this.status.
		this.status = status;
		
		// save status to shared preferences just in case
		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager", Activity.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if(prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				// commit writes synchronously, so the stored status is current before the next
				// step runs on the worker thread.
				prefsEditor.commit();
			}
		}
	}
	
	// broadcast errors if required
	private void broadcastError(String filename, String playlistId) {
		// Sends whatever status was set last, so callers must call updateStatus with the error
		// status first. Null filename or ID extras are left out.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);		
	}
	
	static boolean isExpanding(ContextWrapper context) {

		boolean result = readStatus(context) == PlaylistStatus.EXPANDING;
		return result;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {

		// This reads the stored status. If the process was killed mid-task, the stored status may
		// still say LOADING or EXPANDING.
		PlaylistStatus status = readStatus(context);
		boolean result = status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
		return result;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {

		PlaylistStatus status = readStatus(context);
		boolean result = status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
		return result;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
	}

	/**
	 * Cancelling during SAVING is skipped so that a write is never cut off partway.
	 */
	@Override
	public void onDestroy() {
		
		// check if we are saving.  If so we do NOT cancel the playlist file because we don't want the file to get mangled up.
		if(status != PlaylistStatus.SAVING) {
			
			// if the playlist file is around and it is either reading or writing stop it
			if(playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		
		// if the expander is around and it is expanding or starting up stop it
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, one intent at a time in arrival order, so a
		// LOAD, EXPAND or SAVE never overlaps another.
		if(intent != null) {
			String action = intent.getAction();
			if("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.action.LOAD".equals(action)) {

				updateStatus(PlaylistStatus.LOADING);

				// get the filename and max age of the playlist
				String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
				// The default max age is 86400000 ms, or 24 hours.
				long maxPlaylistAgeMillisecs = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if(filename == null || "".equals(filename)) {
					
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// read and load the playlist
				Playlist playlist = loadPlaylist(filename, maxPlaylistAgeMillisecs);
				
				// if we are cancelled then broadcast the cancellation and return
				if(cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
					// Checked after the load because a CANCEL can arrive on the main thread while
					// the read is running.
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// check for success
				if(playlist != null) {
					
					if(playlist != null) {
						
						// broadcast a message that the playlist has been loaded
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is set before the broadcast so that receivers calling
						// getPlaylist see the new playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {

					// broadcast a message that the playlist has NOT been loaded
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// The status tells receivers the reason: STALE, NOT_FOUND or ERROR_LOADING.
					broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				}
			} else if("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.action.EXPAND".equals(action)) {
				
				updateStatus(PlaylistStatus.EXPANDING);
				
				// carry out the expansion and get back a fully expanded playlist
				Playlist playlist = null;
				String playlistId = null;
				// Expands whatever playlist was last loaded, expanded or set. With no current
				// playlist the result is ERROR_EXPANDING with no ID.
				Playlist original = currentPlaylist;
				if(original != null) {
					
					// remember the original playlist ID just in case it changes
					playlistId = original.getId();
					
					// The caller must supply all four array IDs. The default 0 is not a valid
					// resource ID, and getStringArray throws for it.
					int filesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
					// An empty filename forces saving off. A null filename still reaches
					// savePlaylist, which reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false); 
					
					// A CANCEL that arrived before expansion starts skips the expansion entirely.
					if(cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.getId());
						return;
					} else if(original != null) {
						
						// get a reference to the resources similar to a content resolver
						Resources res = getResources();
						// The expander is kept in a field so that onStartCommand and onDestroy can
						// cancel it mid-expansion.
						if(res != null) {

							// create an expander
							expander = new PlaylistExpander(original.getId(), original.getName());
							if(expander != null) {
							
								// load the resource arrays for files, titles, descriptions and track types
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								// carry out the expansion
								playlist = expander
										.setSource(original.getSource())
										.setPlayOrder(original.getPlayOrder())
										.setRepeatMode(original.getRepeatMode())
										.setOwner(original.getOwner())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					
					// if we were cancelled then get out of here
					if(expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					
					// did we successfully expand the playlist
					if(playlist != null) {
						
						updateStatus(PlaylistStatus.EXPANDED);
						
						// broadcast a message that the playlist has been expanded
						if(playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// On success the expanded playlist replaces the original and the
							// broadcast carries its ID. Error broadcasts carry the original ID
							// captured earlier.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);						
						}
						
						// if we have been requested to save the playlist then do that
						if(saveAfterExpanding) {
							// Status then moves from EXPANDED to SAVING, and on to SAVED or
							// ERROR_SAVING.
							savePlaylist(playlist, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.action.SAVE".equals(action)) {
				// Saves currentPlaylist. If there is none, or the filename is null or empty, the
				// result is ERROR_SAVING.
				updateStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
				
			} else if("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.action.CANCEL".equals(action)) {

				// cancel is handled in onStartCommand with a flag telling us to abort whatever we are doing immediately so this is a dummy
			}
		}
	}
	
	// override onStartCommand so that we can handle CANCEL action because this has to be handled asap as opposed to waiting for IntentService 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as soon as the intent arrives, before it is queued, so CANCEL
		// takes effect while the worker is still busy.
		if(intent != null) {
			String action = intent.getAction();
			if("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.action.CANCEL".equals(action)) {

				// cancel any loading of the playlist file
				cancelled = true;
				if(playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				
				// cancel expansion of the playlist
				if(expander != null) {
					expander.cancel();
				}
				
				// stop this task
				stopSelf();
			}
		}
		
		// The CANCEL intent is still passed to super and queued, and onHandleIntent treats it as a
		// no-op.
		return super.onStartCommand(intent, flags, startId);
	}
}

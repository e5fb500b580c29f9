/*
 * Runs playlist work on an IntentService worker thread. LOAD reads a saved playlist file and keeps
 * it only if it is young enough. EXPAND rebuilds the current playlist with tracks from four
 * string-array resources, and SAVE writes the current playlist to a file. Each step's result is
 * stored in the status field and also, through setStatus, in a private SharedPreferences entry
 * that other components read with readStatus and the is* helpers. Outcomes go out as broadcasts
 * carrying a filename, playlist id or status name. CANCEL is handled on the main thread in
 * onStartCommand, which signals the worker through the volatile fields.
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

public class Audio95414_PlaylistManager extends IntentService {
	// Any quantity that will be read from a different thread while this one is running will be specified with "volatile".
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the PlaylistFile of the latest load or save, so the main thread can mark it cancelled
     * while the worker uses it; each load and each save replaces it.
     */
    private volatile PlaylistFile fileStore;
    /**
     * Holds the PlaylistExpander of the latest EXPAND; it stays set after that expansion ends, and
     * the LOAD branch checks it for cancellation too.
     */
    private volatile PlaylistExpander expander;
    /**
     * Once a CANCEL sets it, it stays true for this service instance, so any LOAD or EXPAND
     * handled afterwards reports cancellation.
     */
    private volatile boolean cancelRequested;  // Starts by false as per Java semantics.

	/**
	 * Static, so it is shared across instances in the process; a successful LOAD or EXPAND or
	 * setCurrentPlaylist replaces it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }

    /**
     * Yields UNKNOWN when the key was never written; a stored name matching no constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	SharedPreferences sp = wrapper.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager", Context.MODE_PRIVATE);
    	if(sp != null && sp.contains("STATUS")) {
    		result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	}
    	return result;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
    	return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading as well, so this is true for both states in which the worker is
     * producing a new current playlist.
     */
    static boolean isLoading(ContextWrapper wrapper) {
    	PlaylistStatus status = readStatus(wrapper); 
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
    	PlaylistStatus status = readStatus(wrapper); 
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audio95414_PlaylistManager() {
        super("Audio95414_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The file task is cancelled only when the status is not SAVING, so a write under way may
        // finish while a load under way is stopped.
        if(status != PlaylistStatus.SAVING) {  // Do not cancel saving.
	        if(fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {  // Loading or saving in progress?
	        	fileStore.state = TaskState.CANCELLED;
	        }
        }
        if(expander != null && (expander.isPending() || expander.isRunning())) {  // Expanding in progress?
        	expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A cancel command is acted upon here, as onHandleIntent() works through the queued intents one at a time,
    	// so it would come too late.
        if(intent != null) {
	        final String action = intent.getAction();
	        if ("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.action.CANCEL".equals(action)) {
	        	// Set first so the worker sees the request even if no task object exists yet; it
	        	// checks this after a load and before an expansion.
	        	cancelRequested = true;
	            // Cancellation:
				if(fileStore != null) {
		        	fileStore.state = TaskState.CANCELLED;
				}
				if(expander != null) {
		        	expander.cancel();
				}
				stopSelf();
	        }
        }
    	// The CANCEL intent is still queued by the superclass; onHandleIntent does nothing with
    	// it.
    	return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            if ("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);		
	        	String fn = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, one day; a value of 0 or less turns off the age check
				// in loadPlaylist.
				long maxAgeMilliSecs = intent.getLongExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	        	// Try loading a (pre-built) playlist file (given by filename fn).
	        	if(fn != null && !"".equals(fn)) {
	        		Playlist p = loadPlaylist(fn, maxAgeMilliSecs);
	    			// Cancellation is tested before the result, so a playlist read just before
	    			// CANCEL is dropped; a cancelled expander left from an earlier EXPAND also
	    			// makes this load report CANCELLED_LOADING.
	    			if(cancelRequested || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
	    				setStatus(PlaylistStatus.CANCELLED_LOADING);
		            	broadcastError(fn, null);
	    			} else if(p != null) {
		            	if(p != null) {
							Intent broadcastMsgIntent = new Intent();
							broadcastMsgIntent.setAction("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastMsgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            		// Replaced before the broadcast goes out, so a receiver calling
		            		// getCurrentPlaylist gets the loaded playlist.
		            		currentPlaylist = p;
		            		// Load successful.
		        			broadcastMsgIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", fn);
		    				sendBroadcast(broadcastMsgIntent);
		            	}
		            } else {
		            	Intent broadcastMsgIntent = new Intent();
						broadcastMsgIntent.setAction("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastMsgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    			// The status left by loadPlaylist gives the reason, such as STALE,
		    			// NOT_FOUND or ERROR_LOADING, or FRESH when the file gave no playlist.
		    			broadcastMsgIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		    			broadcastMsgIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", fn);
		    			sendBroadcast(broadcastMsgIntent);
		            }
	        	} else {
	    			// Error in file name.
	            	setStatus(PlaylistStatus.ERROR_LOADING);
	            	broadcastError(fn, null);
	        	}
            } else if ("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
        		
				// Expand current playlist.
				Playlist p = null, pe = null;
	        	if((p = currentPlaylist) != null) {
	        		String playlistId = p.getId();
	        		
		            // A missing extra gives id 0, and getStringArray throws
		            // Resources.NotFoundException for an id that does not exist, so callers must
		            // send all four.
		            int filesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
		            int titlesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
		            int descriptionsResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		            int trackTypesResId = intent.getIntExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	        		String fn = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME");
		            // A null filename passes this test; savePlaylist then rejects it and reports
		            // ERROR_SAVING.
		            boolean save = !"".equals(fn) && intent.getBooleanExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	        		
	        		// An early cancel returns before building, leaving currentPlaylist unchanged.
	        		if(cancelRequested) {
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			        	broadcastError(null, p.getId());
	        			return;
		            } else if(p != null) {
						Resources res = getResources();
						if(res != null) {
							// Stored in the field before building, so a CANCEL arriving during
							// build can reach it.
							expander = new PlaylistExpander(p.getId(), p.getName());
							if(expander != null) {
								final String[] FILES = res.getStringArray(filesResId);
		        			    final String[] TITLES = res.getStringArray(titlesResId);
		        			    final String[] DESCRIPTIONS = res.getStringArray(descriptionsResId);
		        			    final String[] TRACK_TYPES = res.getStringArray(trackTypesResId);
	            				// Expand playlist.
	            				pe = expander.setSource(p.getSource()).
	                				setPlayOrder(p.getPlayOrder()).
	                				setRepeatMode(p.getRepeatMode()).
	                				setOwner(p.getOwner()).
	                				addTracks(FILES, TITLES, DESCRIPTIONS, TRACK_TYPES).
	                				build();
							}
						}
        			}
					// Cancellation outranks a built result: a playlist finished after CANCEL is
					// discarded and the old one kept.
					if((expander != null && expander.isCancelled())) {
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			        	broadcastError(null, playlistId);
					} else if(pe != null) {
						setStatus(PlaylistStatus.EXPANDED);
		            	
		            	if(pe != null) {
							// Update current playlist:
							Intent broadcastMsgIntent = new Intent();
							broadcastMsgIntent.setAction("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastMsgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            		currentPlaylist = pe;
		        			broadcastMsgIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", pe.getId());
							sendBroadcast(broadcastMsgIntent);
		            	}
		            	
		    			// Saving runs after the EXPANDED broadcast, and savePlaylist moves the
		    			// status on to SAVED or ERROR_SAVING.
		    			if(save) {
		        			savePlaylist(pe, fn);
		    			}
					} else {
		        		// Error expanding. Pass on current playlist id if any in error message.
	        			setStatus(PlaylistStatus.ERROR_EXPANDING);
		            	broadcastError(null, playlistId);
					}
	        	} else {
	        		// Error. We don't have a playlist to expand.
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
	            	broadcastError(null, null);
	        	}
            	
        	} else if ("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.action.SAVE".equals(action)) {
                // With no current playlist or no filename, savePlaylist ends this as ERROR_SAVING
                // with an ERROR broadcast.
                setStatus(PlaylistStatus.SAVING);
	        	savePlaylist(currentPlaylist, intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME"));
	        	
        	} else if ("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.action.CANCEL".equals(action)) {
	        	// Nothing, as it was handled in onStartCommand().
        	}
        }
    }

    // If there's a current playlist, it is *not* changed. It is up to the caller to decide about actual switch.
    private Playlist loadPlaylist(String fn, long maxAgeMilliSecs) {
		// Stays null unless the load finishes uncancelled, without failure, and is young enough; a
		// cancelled load leaves the status at LOADING for the caller to replace.
		Playlist pl = null;
		// Stored in the field before loading so CANCEL can mark it cancelled mid-load.
		fileStore = new PlaylistFile();
		if(fileStore != null) {
	    	try {
	    		// Taken before the load, so time spent reading does not count toward the file's
	    		// age.
	    		long currentTime = System.currentTimeMillis();
	    		fileStore.load(this, fn);
	    		if(!fileStore.isCancelled() && !fileStore.hasFailed()) {  // Not cancelled and not in load error.
	    			long fileEpoch = fileStore.timestamp;
	    			long dt = currentTime - fileEpoch;
	    			// Accepted if the limit is 0 or less, or if 0 <= dt <= limit; with the default
	    			// 86400000, a file 90000000 ms old, or one stamped in the future (dt < 0),
	    			// becomes STALE and returns null.
	    			if(!(maxAgeMilliSecs > 0 && (dt < 0 || dt > maxAgeMilliSecs))) {  // Playlist obtained is young enough.
	        			pl = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
	    			} else {  // File is too old. 
	    				setStatus(PlaylistStatus.STALE);
	    			}
	    		} else if(fileStore.hasFailed()) {  // Load error reported without an exception.
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    		}
			} catch (FileNotFoundException e) {
		    	setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
		    	e.printStackTrace();
		    	setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
    }
    /**
     * A null playlist, a null or empty filename, or an IOException all fall through to
     * ERROR_SAVING and an ERROR broadcast; only a finished write sends PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String fn) {
    	if(playlist != null && fn != null && !"".equals(fn)) {
    		setStatus(PlaylistStatus.SAVING);
    		// Replaces any load task in fileStore; with the status SAVING, onDestroy leaves this
    		// write alone.
    		fileStore = new PlaylistFile(playlist);
    		if(fileStore == null) {
    			return;
    		}
			try {
				fileStore.write(this, fn);
	        	setStatus(PlaylistStatus.SAVED);
				// Notify listeners:
				Intent broadcastMsgIntent = new Intent();
				broadcastMsgIntent.setAction("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastMsgIntent.addCategory(Intent.CATEGORY_DEFAULT);
    			broadcastMsgIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", fn);
				sendBroadcast(broadcastMsgIntent);
				return;
			} catch (IOException e) {
	        	e.printStackTrace();
			}
    	}
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(fn, null);
    }

	/**
	 * commit writes synchronously, so readStatus in another component sees the new value once this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Also store our status so that it can be read from other components:
		SharedPreferences sp = this.getSharedPreferences("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager", Context.MODE_PRIVATE);
		if(sp != null) {
			SharedPreferences.Editor e = sp.edit();
			if(e != null) {
				e.putString("STATUS", status.name());
				e.commit();
			}
		}
	}

	/**
	 * The STATUS extra is read from the field, so callers set the status before calling; filename
	 * and playlist id are added only when not null.
	 */
	private void broadcastError(String fn, String playlistId) {
		Intent broadcastMsgIntent = new Intent();
		broadcastMsgIntent.setAction("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.ERROR");
		broadcastMsgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastMsgIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
    	if(fn != null) {
    		broadcastMsgIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", fn);  // Optional.
    	}
    	if(playlistId != null) {
    		broadcastMsgIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);  // Optional.
    	}
		sendBroadcast(broadcastMsgIntent);
	}    
}

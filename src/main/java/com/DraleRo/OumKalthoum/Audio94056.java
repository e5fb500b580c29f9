/*
 * Drives a single playlist screen: it builds or loads the playlist, shows it in a list, and
 * controls an AudioService that does the actual playback. onStart binds the audio and cache
 * services and registers three broadcast receivers, and onStop unbinds and unregisters them.
 * audioService and cacheService can be null before binding completes and after onDestroy, so most
 * methods null-check them. Playback commands go to the service as intents carrying action strings
 * that the service itself supplies, and the service reports back through broadcasts that update
 * the seek bar, title and buttons. Shuffle and repeat modes live in shared preferences and are
 * reapplied to every new playlist, and a per-row context menu handles sounds, sharing, downloads
 * and track info.
 */
package com.DraleRo.OumKalthoum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio94056 extends SherlockListActivity
							implements View.OnClickListener {

	static boolean autoPlayEnabled = true;

	/**
	 * For an expandable playlist this stays null until the playlist receiver delivers a loaded or
	 * expanded playlist, and it is replaced wholesale each time one arrives.
	 */
	Playlist playlist;  // the current playlist

	/**
	 * bindRequested stops onStart and playTrack from binding a second time while a bind is
	 * pending; onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	AudioService audioService;
	/**
	 * Bound in onStart or playTrack and unbound in onStop, but only if serviceBound is set.
	 */
	private ServiceConnection audioConnection =
			new PlayerPlaybackConnection(this);

	private Audio94056$AudioServiceReceiver audioReceiver;
	private Audio94056$PlaylistManagerReceiver playlistReceiver;
	private Audio94056$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Unlike the audio connection, this one is bound on every onStart and unbound on every onStop
	 * without checking any flag.
	 */
	private ServiceConnection cacheConnection =
			new PlayerCacheConnection(this);
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	boolean cacheBindRequested = false;

	private LiteCacheSyncTask playlistFetchTask;
	PlaylistLoadTask playlistLoader;

    /**
     * These flags decide which context menu and share items are offered and acted on; nothing in
     * this class changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareContextEnabled = true;
    private boolean shareMenuEnabled = true;

    private TextView totalTimeView;
	TextView currentTimeView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    SeekBar seekBar;
    /**
     * Compared with the no-track string to decide whether to blank the title on stop, and carried
     * through saved instance state.
     */
    String statusText; 		// text shown as the track title
    private PlaybackMode streamType =
    		PlaybackMode.STREAM;
    /**
     * Reused by showToast with setText, so a quick series of mode changes replaces one message
     * rather than stacking several toasts.
     */
    private Toast toast = null;
    /**
     * -1 means the theme hasn't been resolved yet; onCreate looks it up once.
     */
    int themeId = -1;
    private MenuItem refreshMenuItem;
    /**
     * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item;
     * refreshProgressPending remembers a spinner request made before that menu item existed.
     */
    private boolean needRefreshAction;
    private boolean refreshProgressPending;
    /**
     * Set only when onCreate runs without saved state; updateListAdapter consumes it once to
     * auto-start playback.
     */
    boolean needsListRefresh;
    /**
     * True when the track arrays must be expanded by the playlist manager instead of being built
     * directly; it drives loading in onCreate and onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Held between onRestoreInstanceState and onResume so the scroll position is applied once the
     * list is showing.
     */
    private Parcelable listState;
    private int listOffset;
    private int rotation = -1; 			// display rotation, -1 if unknown
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in the next onPause.
	 */
	private boolean configChanging; 	// set while a configuration change
									 	//   is in progress
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /**
     * Created on the thread that builds the activity, and used to hand metadata results back to
     * that thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Started when the service pauses and stopped on every other state broadcast.
     */
    ProgressTicker progressTimer = new ProgressTicker(new PlayerBlinkRunnable(this));
    /**
     * updateSeekBar posts this on the seek bar one second later, and only while the service is
     * playing.
     */
    Runnable seekTickRunnable = new PlayerProgressRunnable(this);

    /**
     * Track info state: trackInfoShowing and pendingItem survive recreation through the instance
     * state, and metadataTask is cancelled in onDestroy.
     */
    boolean trackInfoShowing;
    TrackInfoTask metadataTask;
    AudioItem pendingItem;
    private View trackInfoView;
    /**
     * The last stream URI compared by isNewHtml, restored from and written to the instance state.
     */
    volatile String lastHtml;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info dialog, saved in onSaveInstanceState and read back in
     * onCreate.
     */
    int scrollY;


	/**
	 * True only for a non-null value that differs from lastHtml; onPrepareDialog uses this to skip
	 * a remote metadata fetch when the stream URI matches.
	 */
	boolean isNewHtml(String html) {
		return (html != null && !html.equals(lastHtml));
	}

    /**
    * Creates a descriptive string for an audio item.
    */
    private String describeItem(AudioItem item) {
    	// Builds "title (artist, album, year)" from only the non-empty parts and appends the URI
    	// when the item asks for it; with no title the URI alone is used. Example: title "Song",
    	// empty artist, album "A" and year "1960" give "Song (A, 1960)".
    	String currentTrackName = "";
    	if (item != null) {
    		String track = item.getTitle();
    		if (track != null && track.length() > 0) {
    			String composer = item.getArtist();
    			String soloist = item.getAlbum();
    			String ensemble = item.getYear();
    			boolean haveComposer = (composer != null && composer.length() > 0);
    			boolean haveSoloist = (soloist != null && soloist.length() > 0);
    			boolean haveEnsemble = (ensemble != null && ensemble.length() > 0);
    			if (haveComposer || haveSoloist || haveEnsemble) {
    				currentTrackName = track + " (";
    				if (haveComposer) {
    					currentTrackName = currentTrackName + composer;
    					if (haveSoloist) {
    						currentTrackName = currentTrackName + ", " + soloist;
    					}
    					if (haveEnsemble) {
    						currentTrackName = currentTrackName + ", " + ensemble;
    					}
    				}
    				else if (haveSoloist) {
    					currentTrackName = currentTrackName + soloist;
    					if (haveEnsemble) {
    						currentTrackName = currentTrackName + ", " + ensemble;
    					}
    				}
    				else if (haveEnsemble) {
    					currentTrackName = currentTrackName + ensemble;
    				}
    				currentTrackName = currentTrackName + ")";
    			}
    			else {
    				currentTrackName = track;
    			}
    			// The URI is appended only when a title exists; items without a title take the
    			// branch below instead.
    			if (item.showsUri()) {
    				String further = item.getUri ();
    				if (currentTrackName.length() > 0) {
    					currentTrackName = currentTrackName + " " + further;
    				}
    				else {
    					currentTrackName = further;
    				}
    			}
    		}
    		else {
	        	String further = item.getUri();
	        	if (further != null && further.length() > 0) {
	        		currentTrackName = item.getUri();
	        	}
	    	}
    	}
    	// The name, which may be empty, is inserted into the listening_to string resource.
    	return getString(R.string.listening_to, currentTrackName);
    }

    /**
    * Sets an audio item as a ringtone, alarm, or notification sound.
    * targetType should be one of the values RingtoneManager.TYPE_RINGTONE,
    * 		RingtoneManager.TYPE_ALARM, or RingtoneManager.TYPE_NOTIFICATION.
    */
    private void setAsSound(int position, int targetType) {
    	// External storage has to be mounted; otherwise only a toast naming the sound type is
    	// shown.
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		AudioItem item = null;
    		if (playlist != null) {
    			if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
    			if (item != null) {
    				// Live streams are refused with a toast naming the target sound type.
    				if (item.getSource().isLiveStream()) { // live streams can't be set
    					String typeName = getSoundTypeName(targetType);
    					Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
								typeName), Toast.LENGTH_LONG).show();
    				}
    				else if (!isVoiceCapable()
    						&& targetType == RingtoneManager.TYPE_RINGTONE) {
    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
    							Toast.LENGTH_LONG).show();
    				}
    				else {
		    			// The service receives the item, the playlist's folder and the target
		    			// type; its result comes back to the ringtone receiver as RINGTONE_SET or
		    			// ERROR.
		    			Intent setRingIntent =
    							new Intent(this, SetRingtoneService.class);
		    			setRingIntent.putExtra(
    							"com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
		    			setRingIntent.putExtra(
		    					"com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
		    					playlist.getFolder());
		    			setRingIntent.putExtra(
    							"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", targetType);
    					startService(setRingIntent);
    				}
    			}
    			else {
    				Toast.makeText(this,
    						R.string.error_could_not_get_selected_item,
    						Toast.LENGTH_LONG).show();
    			}
    		}
    		else {
    			Toast.makeText(this,
					R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	}
    	else {
	    	// getSoundTypeName throws for any type other than the three RingtoneManager constants.
	    	String typeName = getSoundTypeName(targetType);
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
					typeName), Toast.LENGTH_LONG).show();
    	}
    }

    /**
    * Tells the playlist manager to load the cached playlist.
    * @param maxAgeMillisecs The maximum age of a playlist that can be loaded.
    */
    private void requestPlaylistLoad(long maxAgeMillisecs) {
    	// The manager's reply reaches the playlist receiver as PLAYLIST_LOADED, or as
    	// PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
    	Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.action.LOAD", null,
				this, Audio94056_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
				"Audio94056_playlist.json");
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(intent);
    }

    /**
    * Updates the list adapter.
    */
    void updateListAdapter(ListView listView) {
    	if (listView != null) {
	    	boolean startPlayback = false;
	    	// The first call creates the adapter; later calls keep the same adapter instance and
	    	// only swap its playlist.
	    	if (getListAdapter() == null) {
		    	setListAdapter(new PlaylistAdapter(this, playlist,
		    			R.layout.audio_list_row_audio94056));
		    }
		    else {
		    	PlaylistAdapter adapter = ((PlaylistAdapter) getListAdapter());
		    	if (adapter != null) {
			    	adapter.setPlaylist(playlist);
		    	}
		    }
			// Restores the position saved by savePlaybackPosition; both values default to 0, the
			// top of the list.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
		    	int index = settings.getInt("listIndex", 0);
		    	int top = settings.getInt("listTop", 0);
		    	getListView().setSelectionFromTop(index, top);
			}
		    // Auto-start happens once per fresh launch, because needsListRefresh is cleared
		    // whether or not playback starts. Without a bound service the flag stays set, so a
		    // later call can still start playback.
		    if (needsListRefresh && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 starts if the service is idle, or if it is stopped on a different
				// playlist; a service stopped on this same playlist, or one playing or paused, is
				// left alone.
				if (audioService.isIdle()) {
				   	startPlayback = true;
				}
				else if (audioService.isStopped()
						&& !samePlaylist) {
			    	startPlayback = true;
				}
			    if (startPlayback) {
					playTrack(0);
				}
			    needsListRefresh = false;
			}
	    }
    }

    /**
    * Fills in the track info fields from an audio item and its metadata.
    */
    void setTrackInfo(AudioItem item, TrackMetadata metaData) {
    	// TrackMetadata.empty() is compared by identity, so only that shared instance counts as no
    	// metadata.
    	if (metaData != null && metaData != TrackMetadata.empty()) {
    		String newline = System.getProperty("line.separator");
    		if (metaData.getSongTitle().length() > 0) {
    			// Example: item title "Radio" and song title "Live Set" give "Radio", two line
    			// separators, then "Live Set".
    			trackInfoTitle = item.getTitle() + newline + newline + metaData.getSongTitle();
    		}
    		else {
    			trackInfoTitle = item.getTitle();
    		}
    		// A nonzero status reads as online; the listener counts (current and unique, then
    		// peak, then max) and the bitrate follow, one per line.
    		trackInfoShoutcast = new StringBuilder()
    				.append(metaData.getStatus() != 0
    						? getString(R.string.metadata_status_online)
    						: getString(R.string.metadata_status_offline))
    				.append(newline)
    				.append(getString(R.string.metadata_current_listeners,
    						Integer.valueOf(metaData.getCurrentListeners()),
    						Integer.valueOf(metaData.getUniqueListeners())))
    				.append(newline)
    				.append(getString(R.string.metadata_peak_listeners,
    						Integer.valueOf(metaData.getPeakListeners())))
    				.append(newline)
    				.append(getString(R.string.metadata_max_listeners,
    						Integer.valueOf(metaData.getMaxListeners())))
    				.append(newline)
    				.append(getString(R.string.metadata_bitrate,
    						Integer.valueOf(metaData.getBitrate())))
    				.toString();
    	}
    	else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Artist, album and year are always cleared, so onPrepareDialog hides those rows of the
    	// track info dialog.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }

    // Clears the pending request and posts the track info to the UI thread.
    void buildNowPlayingText(AudioItem item,
    		TrackMetadata metaData) {
		// Clearing these first marks the fetch as finished, so onSaveInstanceState stops saving
		// the pending item and onDestroy has nothing left to cancel.
		metadataTask = null;
		pendingItem = null;
		// The result is posted so the view work runs on the handler's thread whatever thread calls
		// this.
		if (mainHandler != null) {
			mainHandler.post(
					new PlayerTrackLoader(this, item,
							metaData));
		}
    }

    /**
    *  Updates the shuffle indicator image.
    */
	private void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView image = (ImageView)
				findViewById(R.id.indicator_shuffle);
		if (image != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (shuffleMode) {
			case SEQUENTIAL:
				image.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				image.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				image.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	* Sets the shuffle mode on the playlist and the same settings on the
	* 	service's playlist.
	* @param shuffleMode Can be SEQUENTIAL or SHUFFLE.
	* @param toastMessage A message to be displayed in a Toast.
	* 	Pass null to omit.
	*/
	private void setPlaylistMode(PlayOrder shuffleMode, String toastMessage) {
    	Playlist service_playlist = null;
		if (playlist != null) {
			// The activity's playlist is reshuffled every time SHUFFLE is chosen, even when
			// shuffle was already on.
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			service_playlist = audioService.getPlaylist();
		}
		// The service's playlist gets the same order, but it is reshuffled only when hasSameOrder
		// says its order differs from the activity's list; with no activity playlist it is always
		// reshuffled.
		if (service_playlist != null) {
			service_playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (!service_playlist.hasSameOrder(playlist)) {
						service_playlist.shuffle();
					}
				}
				else {
					service_playlist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		// Persisted because getShuffleMode reads preferences first, so the new mode is what later
		// calls, indicators and new playlists see.
		SharedPreferences prefs =
	 			getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Maps each repeat mode to its icon, with the off icon for anything unlisted.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView image = (ImageView)
				findViewById(R.id.indicator_repeat);
		if (image != null) {
			switch (repeatMode) {
			case OFF:
				image.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				image.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				image.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_all));
				break;
			default:
				image.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	* Updates the shuffle and repeat indicators from the saved modes.
	*/
	void updateIndicators() {
		// Both getters read preferences first, so the icons show the saved modes rather than those
		// stored on a playlist object.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	* Sets the repeat mode on the audio service's playlist and on
	* 	this activity's playlist.
	* @param repeatMode The repeat mode, which can be OFF, ONE_TRACK,
	* 	or ALL_TRACKS.
	* @param toastMessage A message to be displayed in a Toast.
	* 	Pass null to omit.
	*/
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// Repeat is set through the service itself, while shuffle changes the service's playlist
		// object directly.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		// Stored under REPEAT_MODE, which getRepeatMode reads before consulting any playlist.
		SharedPreferences prefs =
	 			getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

    /**
     * Manages the play and pause buttons.
     */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only when the caller reports playing and the service holds this activity's
		// playlist; otherwise play shows. Once both views are found, exactly one of them is
		// visible.
		boolean showPause =	(isPlaying && isPlayingCurrentPlaylist());
        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
           	if (showPause) {
           		playButton.setVisibility(View.GONE);
           	}
           	else {
           		playButton.setVisibility(View.VISIBLE);
           	}
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
           	if (showPause) {
           		pauseButton.setVisibility(View.VISIBLE);
           	}
           	else {
           		pauseButton.setVisibility(View.GONE);
           	}
        }
	}

	/**
	* Checks whether the file for a URI is in the audio cache.
	*/
	boolean isCached(String uri) {
		// No cache service or an empty URI counts as not cached; otherwise the answer is whether
		// the cache's file path for the URI exists on disk.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

    /**
     * Tells the playlist and the audio service to play the track at a
     * 	particular index, then tells the audio service to load and play
     * 	the new track.
     */
	void playTrack(int playlistIndex) {
	 	// The index is set on the activity's playlist before the service receives it, so the
	 	// chosen track is current when the service reads it.
	 	if (playlist != null) {
	 		playlist.setCurrentIndex(playlistIndex);
	 	}
	 	// The item comes from the adapter, so the index must be a valid adapter position; this
	 	// lookup runs even when the service is not bound.
	 	AudioItem audioItem = (AudioItem) (getListAdapter().getItem(playlistIndex));
	 	if (audioItem != null && audioService != null) {
		   	audioService.setPlaylist(playlist);
		   	audioService.refresh();
		   	audioService.setAutoPlay(false);
		   	String playAction;
		   	playAction = audioService.getPlayAction();
		   	// The action string comes from the service, and TRACK_INDEX tells it which track to
		   	// start.
		   	Intent intent = new Intent(playAction,
										null,
										Audio94056.this,
										audioService.getClass());
		   	intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
		   			playlistIndex);
		   	startService(intent);
		   	// Clearing the title view makes updateSeekBar reload the title from the service.
		   	trackTitleView = null;
		   	// When not yet bound the same intent is used to bind; when bound the seek bar is
		   	// refreshed straight away.
		   	if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection,
						Context.BIND_AUTO_CREATE);
	    	}
		   	else {
		   		updateSeekBar();
		   	}
	    }
	}

	/**
	* Keeps the service's current track when a new playlist replaces it,
	* 	then hands the new playlist to the service.
	*/
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a bound service or a new playlist. If the service holds a
		// different logical playlist the method returns early, so playback of another list is not
		// disturbed.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service's playlist is not the activity's old object but is the same
				// logical list, the service's current track is carried over to the new object.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept only if the item there is the one the service is
					// playing; otherwise the item is searched for in the new list, first by
					// equality and then by URI. Example: service index -1 and its current item at
					// position 5 of the new list gives index 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index that is not found (-1) leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's player state whenever the service already
				// had a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached both when the service had no playlist and when the two lists match.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			// The toast is created once with empty text; later calls only change the text and show
			// it again.
			if (toast == null) {
				toast = Toast.makeText(this, "",
    					Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

    /**
    * Converts a ringtone type to a combined name for a ringtone,
    * notification, or alarm.
    */
	private String getSoundTypeName(int ringtoneType) {
		String result;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE :
        	result = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION :
        	result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM :
        	result = getString(R.string.alarm_sound);
            break;
        default :
        	// Any other type is treated as a programming error and raised as an exception rather
        	// than shown as a toast.
        	throw new IllegalArgumentException("Invalid type: "
        			+ ringtoneType);
        }
        return result;
	}

	private void setTotalTimeText(String time_text) {
    	// Looked up on first use and cached; if the view is missing the call does nothing.
    	if (totalTimeView == null) {
    		totalTimeView = (TextView) findViewById(R.id.time_total);
    	}
    	if (totalTimeView != null) {
    		totalTimeView.setText(time_text);
    	}
	}

	final void setCurrentTimeText(String time_text) {
    	// Cached like the total time view; onStop clears the seek bar and title view but not this
    	// one.
    	if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setText(time_text);
    	}
	}

	/**
    * Uses an intent service full of parameters to get the song list to use.
    */
    final void expandPlaylist() {
    	// Builds a playlist with the id, the saved modes and the owner but without setTracks, puts
    	// it in the manager's static slot, then asks the manager service to fill it from the four
    	// resource arrays and save it to the JSON file.
    	Intent expandIntent = new Intent(
				"com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio94056_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander
				.setId("Audio94056/playlist_527128_499528_94056")
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName()).build();
		// If the build fails, a toast is shown and the list is refreshed with the playlist the
		// activity already has.
		if (newPlaylist != null) {
	    	Audio94056_PlaylistManager.setPlaylist(newPlaylist);
			expandIntent.putExtra(
					"com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio94056_track_files);
			expandIntent.putExtra(
					"com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio94056_track_titles);
			expandIntent.putExtra(
					"com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio94056_track_descriptions);
			expandIntent.putExtra(
					"com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio94056_track_types);
			expandIntent.putExtra(
					"com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
					"Audio94056_playlist.json");
			expandIntent.putExtra(
					"com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);
			// The spinner stays up until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING
			// status.
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
    }

	final void setTrackTitle(String trackTitle) {
    	// statusText is updated even when the view can't be found, so the title survives into
    	// saved state and later comparisons.
    	statusText = trackTitle;
		if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(trackTitle);
    	}
    }

	final RepeatMode getRepeatMode() {
		// Preferences come first. The playlist, service and OFF fallbacks below are reached only
		// if getSharedPreferences returns null, because valueOf never returns null. A stored name
		// that isn't a RepeatMode constant makes valueOf throw instead of falling back.
		RepeatMode repeatMode = null;
		SharedPreferences prefs =
	 			getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(
					prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				}
				else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	/**
	* Gets the shuffle mode.
	*/
	final PlayOrder getShuffleMode() {
		// Same order as getRepeatMode: preferences, then playlist, then service, then SEQUENTIAL,
		// with valueOf throwing on an unknown stored name.
		PlayOrder shuffleMode = null;
		SharedPreferences prefs =
	 			getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			shuffleMode = PlayOrder.valueOf(
					prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			}
			else {
				if (audioService != null) {
					shuffleMode = audioService.getPlayOrder();
				}
				else {
					shuffleMode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return shuffleMode;
	}

	private void savePlaybackPosition() {
		// Saves the first visible row and its pixel offset so updateListAdapter can scroll back
		// with setSelectionFromTop; an empty list stores offset 0.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Player state and current index are written only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingCurrentPlaylist() {
		boolean result = false;
		// False whenever the service is unbound or there is no playlist; otherwise isSamePlaylist
		// decides.
		if (audioService != null && playlist != null) {
			result = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return result;
	}

	private boolean isVoiceCapable() {
		TelephonyManager tm =
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service is treated as voice capable; only PHONE_TYPE_NONE counts as
		// no phone.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

    private Intent createShareIntent() {
    	String currentTrackName = "";
		// The service's now-playing text is used unless it is the no-track placeholder, and the
		// URI is appended when the item shows it. Failing that, the playlist's current item is
		// described, and last of all the app title is used.
		if (audioService != null && audioService.hasTrack()) {
			String audioItemText = audioService.getNowPlayingText();
			if (audioItemText != null && audioItemText.length() > 0
					&& !audioItemText.equals(
							getString(R.string.no_track))) {
				currentTrackName = getString(R.string.listening_to,
						audioItemText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				String further = item.getUri();
				if (currentTrackName.length() > 0) {
					currentTrackName = currentTrackName + " " + further;
				}
				else {
					currentTrackName = further;
				}
			}
		}
		else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
		    	currentTrackName = describeItem(playlist.getCurrentItem());
		    }
		}
		// Example: nothing playing and a current index of -1 leave the name empty, so the text
		// becomes listening_to with the app title.
		if (currentTrackName.length() == 0) {
			currentTrackName = getString(R.string.listening_to,
					ThemeHelper.getAppTitle(this, themeId));
		}
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, currentTrackName);
        sendIntent.setType("text/plain");
        return sendIntent;
    }

	private void showRefreshProgress() {
		// Before the options menu exists the request is only remembered, and onCreateOptionsMenu
		// replays it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else {
			refreshProgressPending = true;
		}
	}

	final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the pending flag means a menu created later won't show a spinner for a refresh
		// that has already finished.
		refreshProgressPending = false;
    }

    final void updateSeekBar() {
		// Always looked up again because onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service works on this activity's playlist;
			// otherwise it is disabled and its progress is left as it is.
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The maximum is the track duration, so seek and broadcast positions use the
					// same units.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
			    		setTrackTitle(audioService.getNowPlayingText());
			    	}
					int position = audioService.getPosition();
					// -1 from the service means no position yet, so the bar and text reset to
					// 0:00; a duration of -1 likewise shows 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
				    	setTotalTimeText(TimeFormatter.format(duration));
					}
					else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// One tick is posted here, and only while the service is playing.
						seekBar.postDelayed(seekTickRunnable, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new seek listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(
						new PlayerSeekListener3(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.action.SAVE", null,
    			this, Audio94056_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
				"Audio94056_playlist.json");
		// The playlist reaches the manager through its static slot rather than the intent, so the
		// slot is filled before the SAVE request goes out.
		Audio94056_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
	public void onBackPressed() {
    	AdManager.onActivityPostResume(this);
    	super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands the service this activity's playlist first, so pressing it
					// switches the service over from any other list; playback starts at the
					// current index, or 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					String playAction;
					playAction = audioService.getPlayAction();
					Intent intent = new Intent(playAction,
			                    null,
			                    Audio94056.this,
			                    audioService.getClass());
					intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					String pauseAction;
					pauseAction = audioService.getPauseAction();
					startService(new Intent(pauseAction,
			                     null,
			                     Audio94056.this,
			                     audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					String stopAction;
					stopAction = audioService.getStopAction();
					startService(new Intent(stopAction,
							 		null,
					                Audio94056.this,
					                audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// While the service plays this playlist, prev and next go to the service.
				// Otherwise only the playlist's current index moves and the list redraws, and
				// nothing starts playing.
				if (isPlayingCurrentPlaylist()) {
		            String previousAction = audioService.getPrevAction();
		            startService(new Intent(previousAction,
		                    null,
		                    Audio94056.this,
		                    audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter =
								((BaseAdapter) getListAdapter());
						if (adapter != null) {
					    	adapter.notifyDataSetChanged();
						}
				   	}
				   	else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
				   	}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					String nextAction = audioService.getNextAction();
		            startService(new Intent(nextAction,
		                    null,
		                    this,
		                    audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(TrackChangeReason.MANUAL);
						BaseAdapter adapter =
								((BaseAdapter) getListAdapter());
						if (adapter != null) {
					    	adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two orders according to the saved mode and toasts the
				// result.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
	    		// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
	    		// the new mode.
	    		switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int index, groupId;
        boolean result;
        Intent shareIntent;
    	index = item.getItemId();
        // Items are added with the row position as item id and the action as group id; an id of -1
        // goes to the superclass.
        if (index != -1) {
        	AudioItem audioItem;
        	// listOffset turns a list row into a playlist index.
        	index = index + listOffset;
            groupId = item.getGroupId();
            result = true;
            // The group id picks the action; the items for groups 1 to 4 and 6 are added by
            // onCreateContextMenu.
            switch(groupId) {
            case 1: // ringtone
    			if (ringtoneEnabled) {
    				setAsSound(index, RingtoneManager.TYPE_RINGTONE);
    			}
            	break;
            case 2: // notification
    			if (notificationEnabled) {
    				setAsSound(index,
    						RingtoneManager.TYPE_NOTIFICATION);
    			}
            	break;
            case 3: // alarm
    			if (alarmEnabled) {
    				setAsSound(index, RingtoneManager.TYPE_ALARM);
    			}
            	break;
            case 4: // share
    			if (shareContextEnabled) {
    				shareIntent = null;
	    	    	if (playlist != null) {
	    	    		audioItem = playlist.getItem(index);
	    	    		if (audioItem != null) {
		    	    		String trackName = describeItem(audioItem);
	    					if (trackName.length() == 0) {
	    	    				trackName
	    	    				    = getString(R.string.listening_to,
	    	    				    ThemeHelper.getAppTitle(this, themeId));
	    	    			}
	    	    		    // The row's description is sent directly as a plain-text ACTION_SEND.
	    	    		    shareIntent = new Intent();
	    	    		    shareIntent.setAction(Intent.ACTION_SEND);
	    	    		    shareIntent
	    	    		        .putExtra(Intent.EXTRA_TEXT, trackName);
	    	    		    shareIntent.setType("text/plain");
	    	    		}
	    	    		else {
	    	    			 Toast.makeText(this,
	    	    					R.string.error_could_not_get_selected_item,
	    	    					Toast.LENGTH_LONG).show();
	    	    		}
	    	    	}
	    	    	else {
	    	    		Toast.makeText(this,
	    	    			R.string.error_no_playlist,
	    	    			Toast.LENGTH_LONG).show();
	    	    	}
	               if (shareIntent != null) {
		    	       		startActivity(shareIntent);
		    	   	}
    			}
            	break;
            case 6: // show metadata
            	if (playlist != null) {
	    	    	audioItem = playlist.getItem(index);
	    	    	if (audioItem != null) {
	    	    		audioItem.getSource().isLiveStream();
	    	    		// The item waits in pendingItem; showDialog(3) shows a progress dialog,
	    	    		// and onPrepareDialog starts the metadata fetch for it.
	    	    		pendingItem = audioItem;
	    	    		showDialog(3);
	    	    	}
            	}
            	break;
            case 11: // download then play track
	    	    if (playlist != null) {
	    	    	audioItem = playlist.getItem(index);
	    	    	// Downloads apply only to cacheable, non-live items. With the cache service
	    	    	// bound the call goes to it directly; otherwise a DOWNLOAD intent starts the
	    	    	// service with the same URI and auto-play on.
	    	    	if (audioItem != null
	    	    			&& audioItem.isCacheable()
	    	    			&& !audioItem.getSource().isLiveStream()) {
	    	    		if (cacheService != null) {
	    	    			cacheService.startDownload(
	    	    					audioItem.getUri(), false, true);
	    	    		}
	    	    		else {
		    	    		Intent downloadIntent
		    	    			= new Intent(
		    	    				"com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
				                    getApplicationContext(),
				                    AudioCacheService.class);
		    	    		downloadIntent
		    	    			.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
		    	    					audioItem.getUri());
		    	    		downloadIntent.putExtra(
		    	    				"com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
		    	    		startService(downloadIntent);
	    	    		}
				    }
                }
            	break;
            case 12: // download track
	    	    if (playlist != null) {
	    	    	audioItem = playlist.getItem(index);
	    	    	// Same as the case above, but with auto-play off on both paths.
	    	    	if (audioItem != null
	    	    			&& audioItem.isCacheable()
	    	    			&& !audioItem.getSource().isLiveStream()) {
	    	    		if (cacheService != null) {
	    	    			cacheService
	    	    				.startDownload(audioItem.getUri(), false, false);
	    	    		}
	    	    		else {
		    	    		Intent downloadIntent
		    	    				= new Intent(
		    	    						"com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
					                        getApplicationContext(),
					                        AudioCacheService.class);
		    	    		downloadIntent
		    	    				.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
		    	    						audioItem.getUri());
		    	    		downloadIntent.putExtra(
		    	    				"com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
		    	    		startService(downloadIntent);
	    	    		}
				    }
                }
            	break;
            case 13:
	    	    // Cancelling needs the bound cache service, and there is no intent path for it.
	    	    if (playlist != null && cacheService != null) {
			    	audioItem = playlist.getItem(index);
			    	if (audioItem != null) {
			    		cacheService.cancelDownload(audioItem.getUri());
			    	}
                }
            	break;
            case 14: // play track
            	playTrack(index);
            	break;
            case 15: // play track
            	playTrack(index);
            	break;
            case 16: // pause the current track
            	// Pause acts only when this row is the current item of the playlist the service
            	// holds; other rows are ignored.
            	if (audioService != null && playlist != null) {
	    	    	Playlist audio_playlist = audioService.getPlaylist();
	    	    	boolean current_list = playlist.isSamePlaylist(audio_playlist);
	    	    	boolean current_item = current_list && playlist.isCurrentIndex(index);
	    	    	if (current_list && current_item) {
	        	    	String pauseAction;
	        	    	audioService.refresh();
	        	    	audioService.setAutoPlay(false);
    					pauseAction = audioService.getPauseAction();
	    	           	Intent intent = new Intent(pauseAction,
			                    null,
			                    this,
			                    audioService.getClass());
	    	           	startService(intent);
	    	        }
            	}
            	break;
            case 17: // stop the current track
            	// Stop follows the same rule as pause: only the service's current row on this
            	// playlist.
            	if (audioService != null && playlist != null) {
	    	    	Playlist audio_playlist = audioService.getPlaylist();
	    	    	boolean current_list = playlist.isSamePlaylist(audio_playlist);
	    	    	boolean current_item = current_list && playlist.isCurrentIndex(index);
	    	    	if (current_list && current_item) {
	        	    	String stopAction;
	        	    	audioService.refresh();
	        	    	audioService.setAutoPlay(false);
    					stopAction = audioService.getStopAction();
	    	           	Intent intent = new Intent(stopAction,
			                    null,
			                    this,
			                    audioService.getClass());
	    	           	startService(intent);
	    	        }
            	}
            	break;
            case 18:
            	// Resets a track to its start. If the row is playing, the service seeks to 0.
            	// Whenever the cache is bound, its stored progress for the URI is zeroed. The list
            	// redraws only if one of these happened.
            	if (audioService != null && playlist != null) {
	    	    	Playlist audio_playlist = audioService.getPlaylist();
	    	    	boolean current_list = playlist.isSamePlaylist(audio_playlist);
	    	    	boolean current_item = current_list && playlist.isCurrentIndex(index);
	    	    	boolean changed_item = false;
	    	    	if (current_list && current_item) {
	        	    	audioService.refresh();
	        	    	audioService.setAutoPlay(false);
	        	    	audioService.seekTo(0);
	        	    	if (cacheService != null) {
	    	    			cacheService.setProgress(playlist.getUriAt(index), 0);
	    	    		}
	        	    	changed_item = true;
	    	    	}
	    	    	else if (cacheService != null) {
	    	    		cacheService.setProgress(playlist.getUriAt(index), 0);
	    	    		changed_item = true;
	    	    	}
	    	    	if (changed_item) {
	    	    		BaseAdapter adapter =
								((BaseAdapter) getListAdapter());
						if (adapter != null) {
					    	adapter.notifyDataSetChanged();
						}
	    	    	}
            	}
            	break;
            case 19: // delete the file
            	if (playlist != null) {
			    	audioItem = playlist.getItem(index);
			    	if (audioItem != null) {
			    		// Deletion goes to the bound cache service directly or, when it is
			    		// unbound, through a DELETE intent that starts it.
			    		if (cacheService != null) {
			    			cacheService.deleteCache(audioItem.getUri());
			    		}
			    		else {
				    		Intent deleteIntent
				    			= new Intent(
				    				"com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
				                    getApplicationContext(),
				                    AudioCacheService.class);
				    		deleteIntent
				    			.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
				    					audioItem.getUri());
				    		startService(deleteIntent);
			    		}
			    	}
                }
            	break;
            default:
            	result = super.onContextItemSelected(item);
            	break;
            }
        }
        else {
        	result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean showingInfoDialog = false;

        setContentView(R.layout.audio_list);
        // The controls layout is inflated into the stub; setInflatedId(NO_ID) keeps the layout
        // root's own id instead of replacing it.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	stub.setInflatedId(ViewStub.NO_ID);
        	View playbackControls = stub.inflate();
        	if (playbackControls == null) {
        		stub.setVisibility(View.GONE);
        	}
        	else {
        		TextView metaLabel
        				= (TextView) playbackControls.findViewById(R.id.track_title);
	        	if (metaLabel != null) {
					try {
		    			metaLabel.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
		    			// keep the default theme color
		    		}
	        	}
        	}
        }
        // Every control button routes to onClick, which dispatches on the view id.
        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
        if (previousButton != null) {
        	previousButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }
        View shuffleBox
				= findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox
				= findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

    	// The theme id is resolved once and then reused by onStart and createShareIntent.
    	if (themeId == -1) {
    		themeId = ThemeHelper.getThemeId((Context) this);
    	}
    	final ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
	    	ThemeHelper.setupActionBar(actionBar, false,
		    		homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
	    	ThemeHelper.applyTheme(this, actionBar, themeId);
    	}

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage
        		= (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio94056_background_image);
		}

        // Restores the track info dialog state. A pending item or an open dialog means info was on
        // screen, and then the playlist load below uses a max age of 0 instead of one day.
        if (savedInstanceState != null) {
        	trackInfoShowing
        			= savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastHtml = savedInstanceState.getString(
        			"LastBad7Html");
        	String message = "got mLastBad7Html: " + lastHtml;
        	pendingItem
					= (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	if (pendingItem != null) {
            	showingInfoDialog = true;
            }
        	if (trackInfoShowing) {
        		showingInfoDialog = true;
        	}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY
					= savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
        	refreshProgressPending = savedInstanceState.getBoolean(
        			"StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean(
        			"NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean(
        			"PlaylistIsExpandable");
        }
        // (if not restoring) refresh list and start playback
        needsListRefresh = (savedInstanceState == null);

		// If the manager isn't already busy, an expandable playlist is loaded from its saved file,
		// at most 86400000 ms (24 hours) old, while a plain one is built here from the track
		// arrays and shown at once. If the manager is busy, only the flags and the spinner are
		// restored, and the playlist arrives later by broadcast.
		if (!Audio94056_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable =
        			Playlist.isExpandable(this,
	    				R.array.Audio94056_track_types,
	    				R.array.Audio94056_track_files);
        	if (playlistExpandable) {
        		// The refresh menu item is kept only for an expandable playlist.
        		needRefreshAction = true;
        		long maxAgeMillisecs = 86400000L;
        		if (showingInfoDialog) {
        			maxAgeMillisecs = 0;
        		}
        		requestPlaylistLoad(maxAgeMillisecs);
        	}
        	else {
		        PlaylistExpander expander =
						new PlaylistExpander(this);
		        playlist = expander.setId(
			                "Audio94056/playlist_527128_499528_94056")
			                .setTracks(this,
				                R.array.Audio94056_track_files,
				                R.array.Audio94056_track_titles,
				                R.array.Audio94056_track_descriptions,
				                R.array.Audio94056_track_types)
			                .setSource(PlaylistSource.AUTOMATIC)
			                .setPlayOrder(getShuffleMode())
			                .setRepeatMode(getRepeatMode())
			                .setOwner(getClass().getName()).build();
		        updateListAdapter(listView);
        	}
        }
        else {
        	// After a restore these flags already came from saved state; only a fresh start
        	// recomputes them.
        	if (savedInstanceState == null) {
        		playlistExpandable =
        			Playlist.isExpandable(this,
		    			R.array.Audio94056_track_types,
		    			R.array.Audio94056_track_files);
	        	needRefreshAction = playlistExpandable;
        	}
    		if (Audio94056_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
        }

        // Hardware volume keys adjust the music stream while this screen is showing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout root = (LinearLayout) findViewById(R.id.contentLayout);
    	AdManager.showBanner(this, root);
        ThemeHelper2.apply(this);
        // The rotation stays -1 when no display is returned.
        Display display =
				((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu,
    		View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo info =
    			(AdapterView.AdapterContextMenuInfo) menuInfo;

    	// Rows outside the playlist get no menu items at all.
    	int index = info.position + listOffset;
        if (playlist == null || !(playlist.isValidIndex(index))) {
            return;
        }
    	AudioItem listItem = playlist.getItem(index);
        if (listItem != null) {
    	    menu.setHeaderTitle(listItem.getTitle());
    		// The item id is the list row, not the playlist index; onContextItemSelected adds
    		// listOffset back.
    		menu.add(6, info.position, 0,
    				R.string.audio_context_menu_track_info);
    	}
        else {
        	menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (ringtoneEnabled) {
		    // The ringtone item is offered only on devices with a phone radio.
		    if (isVoiceCapable()) {
				menu.add(1, info.position,
				0, R.string.audio_context_menu_ringtone);
		    }
		}
		if (notificationEnabled) {
			menu.add(2, info.position,
							0,
							R.string.audio_context_menu_notification_sound);
		}
		if (alarmEnabled) {
			menu.add(3, info.position,
							0,
							R.string.audio_context_menu_alarm_sound);
		}
		if (shareContextEnabled) {
		    menu.add(4, info.position, 0,
					R.string.audio_context_menu_share);
		}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
        // Dialog 2 shows track info filled in by onPrepareDialog; dialog 3 is the spinner shown
        // while metadata loads.
        case 0:
            dialog = AboutDialogBuilder.buildAboutDialog(this);
            break;
        case 2:
        	// The inflated view is kept in trackInfoView so onPrepareDialog and
        	// onSaveInstanceState can reach its fields.
        	trackInfoView = LayoutInflater.from(this)
				.inflate(R.layout.audio_track_info, null);
        	dialog = new AlertDialog.Builder(this)
    		.setTitle(R.string.track_info_dialog_title)
    		.setView(trackInfoView)
    		.setPositiveButton(android.R.string.ok,
    				new PlayerDialogClickListener(this))
    		.setOnCancelListener(
    				new PlayerDialogCancelListener(this))
    		.create();
        	break;
        case 3:
        	ProgressDialog metaDialog = new ProgressDialog(this);
			dialog = metaDialog;
			metaDialog.setMessage(
					getString(R.string.getting_track_info));
			metaDialog.setIndeterminate(true);
			metaDialog.setOnCancelListener(
					new PlayerLoadCancelListener(this));
            break;
        default:
        	dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.audio_list_options_menu, menu);
    	if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider
					= (ShareActionProvider)
						shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
		    		// The share intent is built once, when the menu is created, so it describes
		    		// the track at that moment.
		    		shareActionProvider.setShareIntent(createShareIntent());
				}
			}
    	}
    	else {
    		menu.removeItem(R.id.share);
    	}
    	inflater.inflate(R.menu.default_options_menu, menu);
    	// The refresh item is kept only when needRefreshAction is set, and a spinner requested
    	// earlier is shown now that the item exists.
    	if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
    	}
    	else {
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
    	AdManager.onActivityDestroyed(this);
    	super.onDestroy();
    	// Cancels any metadata fetch still running and drops the pending item.
    	if (metadataTask != null) {
        	metadataTask.cancel(true);
        	metadataTask = null;
        }
    	pendingItem = null;
        audioService = null;
    	// Drops the background drawable references along with the view.
    	if (backgroundImage != null) {
	        backgroundImage.setImageDrawable(null);
	        backgroundImage.setBackgroundDrawable(null);
	        backgroundImage = null;
		}
    }

    @Override
    protected void onListItemClick(ListView parent, View view, int position, long id) {
        // The row plus listOffset gives the playlist index; negative values are ignored.
        int index = listOffset + position;
        if (index >= 0) {
        	playTrack(index);
        }
        super.onListItemClick(parent, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean isHandled = false;
    	switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				String stopAction;
				stopAction = audioService.getStopAction();
				startService(new Intent(stopAction,
							 	null,
							    this,
							    audioService.getClass()));
			}
			isHandled = true;
			break;
		case R.id.refresh:
	    	// Refresh saves the scroll position first, then rebuilds the playlist through the
	    	// manager.
	    	savePlaybackPosition();
	        expandPlaylist();
	        isHandled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			isHandled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items are handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				isHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				isHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				isHandled = true;
			}
			break;
		case R.id.goto_current_track:
	    	if (playlist != null) {
	    		AudioService service = audioService;
	    	}
	    	Toast.makeText(this,
	    			R.string.no_current_track, Toast.LENGTH_LONG)
	    		.show();
	    	isHandled = true;
			break;
		}
    	// Items not handled above go to ThemeHelper and then to the superclass.
    	isHandled = isHandled || ThemeHelper.handleOptionsItem(this, item);
    	return (isHandled
    			|| super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
    	AdManager.onActivityPaused(this);
    	super.onPause();
    	// The list position is saved on every pause.
    	savePlaybackPosition();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        AudioItem audioItem = null;
        TextView dialogTextView;
        View artistHeading;
        View artistLine;
        View albumHeading;
        View albumLine;
        View yearHeading;
        View yearLine;
        View shoutcastHeading;
        View shoutcastLine;
        View descriptionHeading;
        View descriptionLine;

        if (id == 2) { // track info
        	// Each optional field shows its heading, divider line and text only when its value is
        	// non-empty, and hides all three otherwise.
        	if (trackInfoShowing && trackInfoView != null) {
				dialogTextView
						= (TextView) trackInfoView.findViewById(R.id.title_text);
		    	if (dialogTextView != null) {
		    		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
		        		dialogTextView.setText(trackInfoTitle);
		        	}
		    		else {
		        		dialogTextView.setText(
			    				getString(R.string.track_has_no_title));
		        	}
		    	}

		    	artistHeading
		    			= trackInfoView.findViewById(R.id.artist_heading);
		    	artistLine
		    			= trackInfoView.findViewById(R.id.artist_line);
	    		dialogTextView
	    				= (TextView) trackInfoView.findViewById(R.id.artist_text);
        		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        			if (artistHeading != null) {
        				artistHeading.setVisibility(View.VISIBLE);
	        		}
        			if (artistLine != null) {
	        			artistLine.setVisibility(View.VISIBLE);
	        		}
		    		if (dialogTextView != null) {
		    			dialogTextView.setText(trackInfoArtist);
		    			dialogTextView.setVisibility(View.VISIBLE);
		        	}
		    	}
		    	else {
        			if (artistHeading != null) {
	        			artistHeading.setVisibility(View.GONE);
	        		}
        			if (artistLine != null) {
	        			artistLine.setVisibility(View.GONE);
	        		}
        			if (dialogTextView != null) {
	        			dialogTextView.setVisibility(View.GONE);
	        		}
        		}

		    	albumHeading
		    			= trackInfoView.findViewById(R.id.album_heading);
				albumLine
						= trackInfoView.findViewById(R.id.album_line);
	    		dialogTextView
	    				= (TextView) trackInfoView.findViewById(R.id.album_text);
        		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
        			if (albumHeading != null) {
        				albumHeading.setVisibility(View.VISIBLE);
	        		}
        			if (albumLine != null) {
        				albumLine.setVisibility(View.VISIBLE);
	        		}
		    		if (dialogTextView != null) {
		    			dialogTextView.setText(trackInfoAlbum);
		    			dialogTextView.setVisibility(View.VISIBLE);
		        	}
		    	}
		    	else {
        			if (albumHeading != null) {
        				albumHeading.setVisibility(View.GONE);
	        		}
        			if (albumLine != null) {
        				albumLine.setVisibility(View.GONE);
	        		}
        			if (dialogTextView != null) {
	        			dialogTextView.setVisibility(View.GONE);
	        		}
        		}

				yearHeading
						= trackInfoView.findViewById(R.id.year_heading);
				yearLine
						= trackInfoView.findViewById(R.id.year_line);
	    		dialogTextView
	    				= (TextView) trackInfoView.findViewById(R.id.year_text);
        		if (trackInfoYear != null && trackInfoYear.length() > 0) {
        			if (yearHeading != null) {
	        			yearHeading.setVisibility(View.VISIBLE);
	        		}
        			if (yearLine != null) {
	        			yearLine.setVisibility(View.VISIBLE);
	        		}
		    		if (dialogTextView != null) {
		    			dialogTextView.setText(trackInfoYear);
		    			dialogTextView.setVisibility(View.VISIBLE);
		        	}
		    	}
		    	else {
        			if (yearHeading != null) {
	        			yearHeading.setVisibility(View.GONE);
	        		}
        			if (yearLine != null) {
	        			yearLine.setVisibility(View.GONE);
	        		}
        			if (dialogTextView != null) {
	        			dialogTextView.setVisibility(View.GONE);
	        		}
        		}

				shoutcastHeading
						= trackInfoView.findViewById(R.id.shoutcast_heading);
				shoutcastLine
						= trackInfoView.findViewById(R.id.shoutcast_line);
	    		dialogTextView
	    				= (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        		if (trackInfoShoutcast != null
        				&& trackInfoShoutcast.length() > 0) {
        			if (shoutcastHeading != null) {
	        			shoutcastHeading.setVisibility(View.VISIBLE);
        			}
        			if (shoutcastLine != null) {
	        			shoutcastLine.setVisibility(View.VISIBLE);
        			}
		    		if (dialogTextView != null) {
		    			dialogTextView.setText(trackInfoShoutcast);
		    			dialogTextView.setVisibility(View.VISIBLE);
		        	}
		    	}
        		else {
        			if (shoutcastHeading != null) {
	        			shoutcastHeading.setVisibility(View.GONE);
        			}
	    			if (shoutcastLine != null) {
	    				shoutcastLine.setVisibility(View.GONE);
        			}
	    			if (dialogTextView != null) {
	    				dialogTextView.setVisibility(View.GONE);
        			}
	    		}

				descriptionHeading
						= trackInfoView.findViewById(R.id.description_heading);
				descriptionLine
						= trackInfoView.findViewById(R.id.description_line);
	    		dialogTextView
	    				= (TextView) trackInfoView.findViewById(R.id.description_text);
        		if (trackInfoDescription != null
        				&& trackInfoDescription.length() > 0) {
        			if (descriptionHeading != null) {
	        			descriptionHeading.setVisibility(View.VISIBLE);
		    		}
        			if (descriptionLine != null) {
	        			descriptionLine.setVisibility(View.VISIBLE);
		    		}
		    		if (dialogTextView != null) {
		    			dialogTextView.setText(trackInfoDescription);
		    			dialogTextView.setVisibility(View.VISIBLE);
		    			ScrollView scroller
		    					= (ScrollView)
		    							trackInfoView.findViewById(R.id.scrollview);
		    			if (scroller != null) {
		    				scroller.post(
		    						new PlayerScrollRunnable(this,
		    								scroller));
				        }
		        	}
		    	}
		    	else {
		    		if (descriptionHeading != null) {
	        			descriptionHeading.setVisibility(View.GONE);
		    		}
		    		if (descriptionLine != null) {
	        			descriptionLine.setVisibility(View.GONE);
		    		}
		    		if (dialogTextView != null) {
	        			dialogTextView.setVisibility(View.GONE);
		    		}
		    	}
        	}
        }
        else if (id == 3) { // get track info if there's a dialog
        					//   waiting for it
        	if (pendingItem != null) {
        		// Live streams fetch remote metadata unless the URI equals lastHtml, in which case
        		// empty metadata is used at once. Other items read local tags, from the URI or,
        		// for assets, from an AssetFileDescriptor.
        		audioItem = pendingItem;
        		if (audioItem.getSource().isLiveStream()) {
        			if (isNewHtml(audioItem.getUri())) {
    		        	pendingItem = audioItem;
    		    		PlayerTrackListener callback
    		    				= new PlayerTrackListener(this,
    		    						audioItem);
    		    		MetadataTask2 remoteTask
    		    				= new MetadataTask2(callback);
    		    		metadataTask = remoteTask;
    		    		remoteTask.execute(audioItem.getUri());
        			}
        			else {
        				buildNowPlayingText(audioItem,
        						TrackMetadata.empty());
        			}
		        }
        		else {
		        	pendingItem = audioItem;
		        	PlayerMetadataListener callback
		        			= new PlayerMetadataListener(this, audioItem);

			    	if (!audioItem.isAsset()) {
			    		// not an asset
			    		MetadataLoadTask localTask
    			    			= new MetadataLoadTask(callback);
        	    		metadataTask = localTask;
        	    		localTask.execute(audioItem.getUri());
			    	}
			    	else { // asset
			    		MetadataExtractTask localTask
			    				= new MetadataExtractTask(callback);
        	    		metadataTask = localTask;
        	    		try {
	    					String itemName = audioItem
	    							.getUri();
							// Asset names are prefixed with the playlist's folder; without a
							// playlist a fixed folder string is used.
							String folder = playlist != null ? playlist.getFolder() : "Audio94056/playlist_527128_499528_94056";
							if (folder != null && !"".equals(folder)) {
				    			itemName = folder + "/" + itemName;
				    		}
		    			    AssetFileDescriptor afd =
		    			    	getAssets().openFd(itemName);
        	    			localTask.execute(afd);
        	    		} catch (IOException e1) {
        	    			e1.printStackTrace();
                			metadataTask = null;
                	    	pendingItem = null;
                	    	if (mainHandler != null) {
                				mainHandler.post(
                						new PlayerMetadataFallbackRunnable(this,
                								audioItem));
                			}
        	    		}
			    	}
        		}
        	}
        	else if (mainHandler != null) {
				// With no pending item there is nothing to fetch, so an error runnable is posted.
				mainHandler.post(
						new PlayerTrackInfoErrorRunnable(this));
			}
        }
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem
				= menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleSubmenu = shuffleItem.getSubMenu();
			// The shuffle submenu checks the item matching the saved mode, with the on item as the
			// default.
			int index = R.id.shuffle_mode_on;
			if (shuffleSubmenu != null) {
				PlayOrder shuffleMode = getShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					index = R.id.shuffle_mode_off;
				}
				shuffleItem = shuffleSubmenu.findItem(index);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem
				= menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatSubmenu = repeatItem.getSubMenu();
			// The off item is preselected, so a mode with no matching case still checks something.
			int index = R.id.repeat_mode_off;
			if (repeatSubmenu != null) {
				switch (getRepeatMode()) {
				case OFF:
					index = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					index = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					index = R.id.repeat_mode_all;
				}
				repeatItem = repeatSubmenu.findItem(index);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    protected void onRestart() {
    	super.onRestart();
    	// On coming back from stopped, an expandable playlist is rebuilt if the manager's stored
    	// status is EXPANDED, or reloaded from file if it is SAVED; any other status does nothing.
    	if (playlistExpandable) {
    		AdManager.isEnabled();
	        PlaylistStatus status
	        		= Audio94056_PlaylistManager.loadStoredStatus(this);
	        if (status == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        }
	        else if (status == PlaylistStatus.SAVED) {
	        	requestPlaylistLoad(86400000L);
	        }
    	}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    		super.onRestoreInstanceState(savedInstanceState);
    		// Restore the list state saved in onSaveInstanceState.
    		listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// The list state is applied once and then dropped, so later resumes don't jump back to it.
    	if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
    	AdManager.onActivityResumed(this);
    }

    @Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; the flag is cleared again in the next onPause.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
    		super.onSaveInstanceState(outState);
    		// Also kept in the field, so onResume restores it if the activity resumes without
    		// being recreated.
    		listState = getListView().onSaveInstanceState();
    		outState.putParcelable("listState", listState);
    		// Save state members to outState.
        	if (pendingItem != null) {
        		outState.putParcelable("GettingTrackInfo", pendingItem);
        	}
        	outState.putString(
        			"LastBad7Html", lastHtml);
        	outState.putBoolean("ShowingTrackInfo",
        			trackInfoShowing);

        	// The dialog's scroll offset is saved only while the dialog is showing.
        	if (trackInfoShowing && trackInfoView != null) {
				View scroller
						= trackInfoView.findViewById(R.id.scrollview);
				if (scroller != null) {
					scrollY = scroller.getScrollY();
		    		outState.putInt("TrackInfoScrollY", scrollY);
				}
			}
        	outState.putString("TrackInfoTitle", trackInfoTitle);
        	outState.putString("TrackInfoAlbum", trackInfoAlbum);
        	outState.putString("TrackInfoArtist", trackInfoArtist);
        	outState.putString("TrackInfoYear", trackInfoYear);
        	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        	outState.putString("TrackInfoDescription", trackInfoDescription);

	        outState.putBoolean("StartProgressWhenActionReady",
					refreshProgressPending);
			outState.putBoolean("NeedRefreshAction",
					needRefreshAction);
			outState.putBoolean("PlaylistIsExpandable",
					playlistExpandable);
			outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	// The cache service is bound on every start, and onStop always unbinds it.
    	bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    	AdManager.onActivityStarted(this);
    	ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);
    	streamType = PodcastPreferences.getPlaybackMode(this);
		// bind to the audio service if not already bound
		if (!serviceBound && !bindRequested) {
       		// bindRequested is set before binding so playTrack won't issue a second bind while
       		// this one is pending.
       		bindRequested = true;
			Intent audioServiceIntent = new Intent("com.DraleRo.OumKalthoum.audio.action.START",
					null,
					this,
					AudioService.class);
			audioServiceIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE",
					0);
			bindService(audioServiceIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}

		// register to catch audio playback messages
		if (audioReceiver == null) {
			// Receivers are created and registered only when the field is null; onStop unregisters
			// them and sets the fields to null, so each start registers afresh.
			IntentFilter filter = new IntentFilter(
					"com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction(
					"com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction(
					"com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction(
					"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction(
					"com.DraleRo.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio94056$AudioServiceReceiver(this);
			if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
		}

		// register to catch ringtone set messages
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction(
					"com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio94056$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
		}

		// register to catch playlist manager messages
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistReceiver = new Audio94056$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
		}

    	// If the service isn't bound yet this only disables the bar; a later Playing broadcast
    	// calls updateSeekBar again.
    	updateSeekBar();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	unbindService(cacheConnection);
    	// An expandable playlist is saved on stop unless the manager is already saving or
    	// expanding.
    	if (playlistExpandable
				&& !Audio94056_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
        if (playlistFetchTask != null) {
	        playlistFetchTask.cancel(true);
	        playlistFetchTask = null;
        }
    	// The audio connection is unbound only when serviceBound is set; both flags are reset so
    	// the next onStart binds again.
    	if (serviceBound) {
    		unbindService(audioConnection);
    		serviceBound = false;
    		bindRequested = false;
    	}
    	if (audioReceiver != null) {
    		unregisterReceiver(audioReceiver);
    		audioReceiver = null;
    	}
		if (ringtoneReceiver != null) {
    		unregisterReceiver(ringtoneReceiver);
    		ringtoneReceiver = null;
    	}
    	if (playlistReceiver != null) {
    		unregisterReceiver(playlistReceiver);
    		playlistReceiver = null;
    	}
    	// View references are dropped so the next start looks them up again.
    	trackTitleView = null;
    	seekBar = null;
    	hideRefreshProgress();
    	AdManager.onActivityStopped(this);
    }

    @Override
	protected void onUserLeaveHint() {
    	AudioService service = audioService;
    }

}

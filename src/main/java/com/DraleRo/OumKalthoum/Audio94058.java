/*
 * Shows a fixed playlist of audio tracks in a list with play, pause, previous, next, shuffle and
 * repeat controls, and drives a bound audio service and a bound cache service mostly through start
 * intents. On create the playlist is either built directly from resource arrays or, when
 * expandable, loaded or expanded by a playlist manager service whose result comes back as a
 * broadcast. onStart binds both services and registers three receivers that feed player and
 * manager events into the seek bar, buttons, title and list; onStop undoes this and may save the
 * playlist. Shuffle and repeat modes live in shared preferences and are read back on every use,
 * then pushed onto both the activity's and the service's playlist. A per-row context menu and a
 * track-info dialog add ringtone, sharing, caching and metadata lookups.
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
import android.text.format.DateUtils;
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

public class Audio94058 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Fields shown by the track-info dialog; filled by setTrackInfo and carried across recreation
	 * in the saved bundle.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	
	/**
	 * -1 means not chosen yet; onCreate replaces it with the theme id, which also picks the app
	 * title used in share text.
	 */
	int playerType = -1;
    private PlaybackMode streamType = PlaybackMode.STREAM;
    
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View trackInfoView;
    private TextView trackTitleView;
    private TextView timeTotal;
    /**
     * Last text given to setTrackTitle, kept even when no view exists so receivers can compare it
     * with the no-track string.
     */
    String statusText;
    
    private Toast toast = null;
    
    /**
     * Display rotation taken at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    
    boolean firstLoad;
    
    static boolean autoPlayEnabled = true;
    private final static HomeAsUpHelper listHelper = new HomeAsUpHelper();
    
    AudioService audioService;
    AudioCacheService cacheService;
    Playlist playlist;
    /**
     * Added to a list position to get a playlist index. Nothing in this class assigns it, so it is
     * 0 and rows map directly onto tracks.
     */
    private int listOffset;
    private ServiceConnection playerConnection = new AudioServiceConnection11(this);
    /**
     * serviceBound is cleared in onStop; bindRequested marks a bind already issued, so onStart and
     * playTrack do not bind a second time before onStop clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    boolean serviceReady;
    
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean autoPlay = false;
    
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    
    boolean showingTrackInfo;
    /**
     * Stream URI that hasNewHtml compares against; saved and restored under the LastBad7Html key.
     */
    volatile String lastBadHtml;
    /**
     * Item whose info is being fetched; saved in the bundle so a recreated activity can restart
     * the lookup.
     */
    AudioItem pendingItem;
    TrackInfoTask metadataTask;
    int scrollY;
    
    private MenuItem refreshItem;
    /**
     * progressPending remembers a spinner request made before the refresh menu item exists, and
     * onCreateOptionsMenu replays it; needRefreshAction decides whether that item is kept at all.
     */
    private boolean progressPending;
    private boolean needRefreshAction;
    
    private boolean playlistExpandable;
    private ServiceConnection playlistConnection = new CacheServiceConnection21(this);
    
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, after which
     * it is cleared.
     */
    private Parcelable listState;
    
    private final Handler handler = new Handler();
    
    /**
     * Flashes the current time while paused: blinkCurrentTime starts it and showCurrentTime stops
     * it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable19(this));
    /**
     * Posted one second ahead by updateSeekBar while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable18(this);
    SeekBar seekBar;
    TextView timeCurrent;

    private Audio94058$AudioServiceReceiver audioServiceReceiver;
    private Audio94058$SetRingtoneReceiver ringtoneReceiver;
    private Audio94058$PlaylistManagerReceiver playlistManagerReceiver;
    
	/**
	 * Looks the view up lazily and caches it; unlike the seek bar and title view, onStop does not
	 * clear this cache.
	 */
	final void setCurrentTime(String currentTime) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(currentTime);
		}
	}
    
	/**
	 * Asks the manager service to load the saved JSON playlist; the answer arrives as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes a day as the maximum age, or 0 when
	 * restored track-info state needs checking, and onRestart passes a day.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.action.LOAD",
				null, this, Audio94058_PlaylistManager.class);
		loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94058_playlist.json");
		loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    	startService(loadIntent);
	}

	/**
	 * Creates the adapter on the first call and afterwards hands it the current playlist, then
	 * restores the scroll position saved by savePreferences. On the first load after a fresh
	 * start, once both playlist and service exist, it plays track 0 when the service is idle, or
	 * stopped on a different playlist; firstLoad is then cleared whether or not it played.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94058);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// Both values default to 0, which puts the first row at the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			if (firstLoad && playlist != null && audioService != null) {
				boolean inSync = (playlist.isSamePlaylist(audioService.getPlaylist()));
				if (audioService.isIdle() || (audioService.isStopped() && !inSync)) {
					int trackIndex = 0;
					playTrack(trackIndex);
				}
				firstLoad = false;
			}
		}
	}
	
	private PlaylistCacheTask infoTask;
	
	/**
	 * Called when a metadata lookup finishes: clears the in-flight task and item, then posts the
	 * result to the handler, which belongs to the thread that created the activity.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackPlayRunnable3(this, item, metadata));
		}
	}
	
	// Fills the track info fields from the item and its stream metadata.
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The metadata counts only when it is not the shared empty instance, compared by
		// reference. Example: item title A with song title B gives A, two line separators, then B;
		// an empty song title leaves just A.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackTitle = item.getTitle();
			}
			// Builds the stream status block: online or offline, current and unique listeners,
			// peak, maximum and bitrate, one per line.
			trackShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
						Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
						Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
						Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
						Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackTitle = item.getTitle();
			trackShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those rows.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.getDescription();
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the service gives for it.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	private void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch (playlistMode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the order to the activity's playlist and then the service's. The service list is
	 * reshuffled only when its order differs from the activity list just shuffled, or when there
	 * is no activity list. The choice is stored under PLAYLIST_MODE, which getShuffleMode reads
	 * back; a null or empty toast text shows nothing.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE && 
				(playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences settings = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Sets repeat on the service and the activity playlist, redraws the indicator and stores the
	 * mode under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences settings = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Pause shows only when the caller reports playing and the service holds this playlist;
	 * otherwise play shows. When both buttons exist exactly one is visible.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isActive = (isPlaying && isServicePlayingPlaylist());
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
    /**
     * False for null and for the URI last stored in lastBadHtml; onPrepareDialog then skips the
     * network lookup.
     */
    boolean hasNewHtml(String html) {
    	boolean hasNewHtml = (html != null && !html.equals(lastBadHtml));
    	return hasNewHtml;
    }
    
	/**
	 * Marks the track current, hands the playlist to the service and starts its play action with
	 * the index. With no service object nothing else happens; with a service that is not yet bound
	 * it also binds using the same intent, otherwise it refreshes the seek bar at once.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// Needs the list adapter to be set, and reads the track by list position, so the index
		// must also be a valid row.
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			startIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", trackIndex);
			startService(startIntent);
			
			// Dropping the cached title view makes the next updateSeekBar refill the title from
			// the service.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	// Keeps the service's playlist in step with a newly loaded one.
	void syncServicePlaylist(Playlist newList) {
		// Runs only with both a service and a new list. When the service has no playlist the new
		// list is handed over directly.
		if (audioService != null && newList != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service list is not the activity's list object and is not the same
				// playlist as the new one, the method returns and the service keeps its own list
				// untouched.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newList)) {
						return;
					}
					// Finds where the service's current item sits in the new list. The service's
					// index is trusted only if its item there is the service's current item;
					// otherwise the new list is searched by item, then by URI. Example: the
					// service plays X at index 3 but the new list holds X at 5, so the search
					// gives 5.
					int serviceTrackNumber = servicePlaylist.getCurrentIndex();
					if (serviceTrackNumber == -1 || !AudioItem.isSame(servicePlaylist.getItem(serviceTrackNumber),
						audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							serviceTrackNumber = newList.indexOf(serviceItem);
							if (serviceTrackNumber == -1) {
								serviceTrackNumber = newList.indexOfUri(serviceItem.getUri());
							}
						} else {
							serviceTrackNumber = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index as it
					// was.
					if (newList.isValidIndex(serviceTrackNumber)) {
						newList.setCurrentIndex(serviceTrackNumber);
					}
				}
				// The live player state is copied onto the new list, also when the service list is
				// the activity's list object.
				newList.setPlayerState(audioService.getState());
			}
			// Reached only when the branch above did not return; from here the service plays from
			// the new list.
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}
	
	/**
	 * Creates one Toast lazily and reuses it, changing its text for each message; empty text shows
	 * nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to a display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}
	
    /**
     * Builds a plain-text share intent. With a track loaded in the service it uses the
     * listening-to text around the now-playing text, skipping the no-track placeholder, and
     * appends the URI when the item shows it. Otherwise it describes the activity's current
     * playlist item. If the subject is still empty it names the app title for the current theme.
     */
    private Intent createShareIntent() {
    	String subject = "";
    	boolean needSpacer = false;
    	if (audioService != null && audioService.hasTrack()) {
           	String title = audioService.getNowPlayingText();
        	if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
        		subject = getString(R.string.listening_to, title);
        		needSpacer = true;
        	}
        	
        	AudioItem item = audioService.getCurrentItem();
        	if (item != null) {
        		if (item.showsUri()) {
        			if (needSpacer) {
        				// The URI follows the listening-to text after one space, or stands alone
        				// when the now-playing text was unusable.
        				subject += " ";
        			}
        			subject += item.getUri();
        		}
        	}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		subject = buildTrackTitle(playlist.getCurrentItem());
    	}
       	if (subject.length() == 0) {
    		String channelName = ThemeHelper.getAppTitle(this, playerType);
    		subject = getString(R.string.listening_to, channelName);
    	}
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, subject);
		return sharingIntent;
	}
    
    /**
     * Swaps the refresh action for a spinner when the menu item exists; before the menu is built
     * it sets progressPending so onCreateOptionsMenu can show the spinner later.
     */
    private void showRefreshProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressPending = false;
    	} else {
    		progressPending = true;
    	}
    }
    
    /**
     * Restores the refresh action if the item exists and drops any pending spinner request.
     */
    final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
    }
	
    // Updates the UI with new player information
    final void updateSeekBar() {
    	// The bar is looked up on every call because onStop nulls it. It is enabled only when the
    	// service plays this playlist; then the maximum is the duration, and progress and both
    	// clocks come from the service, with -1 meaning unknown and shown as 0:00.
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null) {
	    	if (audioService != null && isServicePlayingPlaylist()) {
	    		seekBar.setEnabled(true);
	    		if (audioService.hasTrack()) {
	    			seekBar.setMax(audioService.getDuration());
	    			// A null title view means playTrack or onStop dropped the cache, so the title
	    			// is refilled from the service.
	    			if (trackTitleView == null) {
	    				setTrackTitle(audioService.getNowPlayingText());
	    			}
	    			int seekPos = audioService.getPosition();
	    			if (seekPos != -1) {
	    				seekBar.setProgress(seekPos);
	    				setCurrentTime(TimeFormatter.format(seekPos));
	    			} else {
	    				seekBar.setProgress(0);
	    				setCurrentTime("0:00");
	    			}
	    			int totalTime = audioService.getDuration();
	    			if (totalTime != -1) {
	    				setTotalTime(TimeFormatter.format(totalTime));
	    			} else {
	    				setTotalTime("0:00");
	    			}
	    	    	if (audioService.isPlaying()) {
	    	    		// postDelayed does not merge repeated posts of the same runnable, so every
	    	    		// call while playing schedules one more run.
	    	    		seekBar.postDelayed(seekUpdater, 1000);
	    	    	}
	    		} else {
	    			seekBar.setProgress(0);
	    		}
	    		
	    		// A new listener replaces the previous one on every call.
	    		seekBar.setOnSeekBarChangeListener(new ProgressSeekListener7(this));
	    		updatePlayPauseButtons(audioService.isPlaying());
	    	} else {
	    		seekBar.setEnabled(false);
	    	}
    	}
    }
    
    /**
     * Reuses the cached bar when present and resets the clock text to 0:00, even if no bar is
     * found.
     */
    void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
    }
    
    /**
     * Stops the blink and leaves the clock visible; nothing happens until setCurrentTime has found
     * the clock view.
     */
    void showCurrentTime() {
		if (progressTicker != null && timeCurrent != null) {
			progressTicker.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
    }
    
    void blinkCurrentTime() {
		if (progressTicker != null) {
			progressTicker.start();
		}
    }

    /**
     * statusText is stored even when the view is missing, so it survives in the saved bundle and
     * the receivers can compare it with the no-track text.
     */
    final void setTrackTitle(String text) {
    	statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
    }
    
	private String buildTrackTitle(AudioItem item) {
    	// Artist is read as director and album as country. The result is always wrapped in the
    	// listening-to string, also for a null item or one with no title and no URI.
    	String title = "";
    	boolean needSpacer = false;
    	if (item != null) {
    		// Set title in the format: "Title (Director, Year, Country)" if we
    		// have any of the other meta-data, or just "Title" if we don't.
    		String trackTitle = item.getTitle();
    		if (trackTitle != null && trackTitle.length() > 0) {
    			title = trackTitle;
    			needSpacer = true;
        		String director = item.getArtist();
        		String year = item.getYear();
        		String country = item.getAlbum();
        		boolean hasDirector = (director != null && director.length() > 0);
        		boolean hasYear = (year != null && year.length() > 0);
        		boolean hasCountry = (country != null && country.length() > 0);
        		// Example: title T, director D, no year, country C give T (D, C); with only a year
        		// Y it gives T (Y).
        		if (hasDirector || hasYear || hasCountry) {
        			title += " (";  
            		if (hasDirector) {
            			title += director;
            			if (hasYear) {
            				title += ", " + year;
            			}
            			if (hasCountry) {
            				title += ", " + country;
            			}
            		} else {
            			if (hasYear) {
            				title += year;
            				if (hasCountry) {
            					title += ", " + country;
            				}
            			} else if (hasCountry) {
            				title += country;
            			}
            		}
            		title += ")";
        		}
        		
        		// The URI is added after one space when the item shows it.
        		if (item.showsUri()) {
        			if (needSpacer) {
        				title += " ";
        			}
        			title += item.getUri();
        		}
    		} else {
        		// With no title, the URI alone is used when it is non-empty.
        		String videoUri = item.getUri();
        		if (videoUri != null && videoUri.length() > 0) {
        			title = item.getUri();
        		}
    		}
    	}
		return getString(R.string.listening_to, title);
	}
	
	private void setTotalTime(String totalTime) {
		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(totalTime);
		}
	}
	
	/**
	 * Builds a playlist with the fixed id, the stored modes and this class as owner, publishes it
	 * as the manager's current playlist and asks the manager to fill it from the four resource
	 * arrays and save it as JSON. The answer arrives as PLAYLIST_EXPANDED or ERROR, and the
	 * spinner shows meanwhile. If the builder returns null, a toast reports it and the list is
	 * refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent siteIntent = new Intent("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio94058_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
    		.setId("Audio94058/playlist_527128_499528_94058")
    		.setSource(PlaylistSource.AUTOMATIC)
    		.setPlayOrder(getShuffleMode())
    		.setRepeatMode(getRepeatMode())
    		.setOwner(Audio94058.this.getClass().getName())
    		.build();
		if (newPlaylist != null) {
    		Audio94058_PlaylistManager.setCurrentPlaylist(newPlaylist);
    		siteIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
    				R.array.Audio94058_track_files);
    	    siteIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
    	    		R.array.Audio94058_track_titles);
    	    siteIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
    	    		R.array.Audio94058_track_descriptions);
    	    siteIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
    	    		R.array.Audio94058_track_types);
    	    siteIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94058_playlist.json");
    	    siteIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    	    startService(siteIntent);
    	    showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			refreshListAdapter(listView);
		}
	}
	
	/**
	 * The intent carries only the file name, so the playlist itself is handed over through
	 * setCurrentPlaylist before the service starts.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.action.SAVE",
				null, this, Audio94058_PlaylistManager.class);
		saveIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94058_playlist.json");
		Audio94058_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	/**
	 * Both indicators follow the stored preferences, not the playlist objects.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Reads REPEAT_MODE, defaulting to OFF. valueOf throws for an unknown stored name and never
	 * returns null, so the fallbacks to the playlist, the service and OFF apply only if
	 * getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			String repeatModeName = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeName);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		SharedPreferences settings = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			String shuffleModeName = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			shuffleMode = PlayOrder.valueOf(shuffleModeName);
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlayOrder();
			} else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Records the first visible row and its pixel offset for refreshListAdapter, plus player state
	 * and current track when a playlist exists. Example: row 4 half scrolled off the top gives
	 * listIndex 4 and a negative listTop; an empty list gives 0 for both.
	 */
	private void savePreferences() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
		        editor.putInt("listIndex", listIndex);
		        editor.putInt("listTop", listTop);
		        if (playlist != null) {
		        	editor.putString("playerState", playlist.getPlayerState().name());
		        	editor.putInt("currentTrack", playlist.getCurrentIndex());
		        }
		        editor.commit();
			}
		}
	}

	/**
	 * The test used throughout for whether the controls should reflect the service: true only when
	 * both exist and the service's playlist is the same playlist as this one.
	 */
	final boolean isServicePlayingPlaylist() {
		boolean isPlaying = (audioService != null && playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist()));
		return isPlaying;
	}

	/**
	 * Checks in order for mounted external storage, a playlist, a valid index, a non-live item
	 * and, for ringtones only, a phone radio; each failed check shows its own toast. On success
	 * SetRingtoneService gets the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int playlistPosition, int ringtoneType) {
		String mountState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(mountState)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(playlistPosition)) {
					item = playlist.getItem(playlistPosition);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
							getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Assumes telephony when the manager is missing; false only when the phone type is NONE.
	 */
	private boolean isTelephonyAvailable() {
	    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    boolean isAvailable = (tm == null || (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	    return isAvailable;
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
    
	/**
	 * Routes the music control buttons. Play, pause and stop go to the service as start intents
	 * and do nothing without a service. Prev and next use the service when it holds this playlist,
	 * else only move the local current index and redraw the list. The shuffle box toggles, and the
	 * repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
	    	if (id == R.id.play) {
				if (audioService != null) {
					// Play first hands the activity's playlist to the service, so pressing play
					// takes playback over for this list.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent startIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					startIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", trackIndex);
					startIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isServicePlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPrevAction(), null,
						this, audioService.getClass());
					startService(prevIntent);
    			} else if (playlist != null) {
    				playlist.moveToPrevious();
    				BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
    				}
    			} else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
	    	} else if (id == R.id.next) {
	    		if (isServicePlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null,
						this, audioService.getClass());
					startService(nextIntent);
    			} else if (playlist != null) {
    				playlist.moveToNext(TrackChangeReason.MANUAL);
    				BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
    				}
    			} else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
	    	} else if (id == R.id.indicator_shuffle_box) {
	    		PlayOrder playOrder = getShuffleMode();
	    		if (playOrder == PlayOrder.SEQUENTIAL) {
	    			setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	    		} else {
	    			setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	    		}
	    	} else if (id == R.id.indicator_repeat_box) {
	    		RepeatMode repeatMode = getRepeatMode();
	    		switch (repeatMode) {
	    		case OFF:
	    			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	    			break;
	    		case ONE_TRACK:
	    			setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	    			break;
	    		case ALL_TRACKS:
	    			setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	    			break;
	    		default:
	    			break;
	    		}
	    	}
		}
	}
	
	/**
	 * The item id holds the list position and the group id the action, as set by
	 * onCreateContextMenu. An id of -1 or an unknown group goes to the superclass; every handled
	 * group returns true even when its guard skips the work.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean didSomething;
		
		int itemId = menuItem.getItemId();
		if (itemId != -1) {
			// Example: row 2 with offset 0 addresses playlist item 2.
			int playlistPosition = listOffset + itemId;
			
			switch (menuItem.getGroupId()) {
			case 1: // Ringtone
				if (ringtoneEnabled) {
					setAsRingtone(playlistPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Notification
				if (notificationEnabled) {
					setAsRingtone(playlistPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Alarm
				if (alarmEnabled) {
					setAsRingtone(playlistPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(playlistPosition);
						if (item != null) {
							String subject = buildTrackTitle(item);
				       		if (subject.length() == 0) {
				    			String channelName = ThemeHelper.getAppTitle(this, playerType);
				        		subject = getString(R.string.listening_to, channelName);
				    		}
				    		sendIntent = new Intent(Intent.ACTION_SEND);
				    		sendIntent.setType("text/plain");
				    		sendIntent.putExtra(Intent.EXTRA_TEXT, subject);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 6: // Info
				if (playlist != null) {
					AudioItem item = playlist.getItem(playlistPosition);
					if (item != null) {
						item.getSource().isLiveStream();
						pendingItem = item;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the lookup for
						// pendingItem.
						showDialog(3);
					}
				}
				break;
			// Downloads through the bound cache service if there is one, otherwise through a
			// DOWNLOAD start intent; live streams and non-cacheable items are skipped. Groups 11
			// and 12 differ only in the last flag, which matches the AUTOPLAY extra.
			case 11: // Cache and play
				if (playlist != null) {
					AudioItem item = playlist.getItem(playlistPosition);
					if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(item.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item.getUri());
							cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 12: // Cache but don't play
				if (playlist != null) {
					AudioItem item = playlist.getItem(playlistPosition);
					if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(item.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item.getUri());
							cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 13: // Cancel the download
				if (playlist != null && cacheService != null) {
					AudioItem item = playlist.getItem(playlistPosition);
					if (item != null) {
						cacheService.cancelDownload(item.getUri());
					}
				}
				break;
			case 14: // Play now
				playTrack(playlistPosition);
				break;
			case 15: // Play now
				playTrack(playlistPosition);
				break;
			case 16: // Pause
				if (audioService != null && playlist != null) {
					// Pause, stop and rewind reach the service only when it holds this playlist
					// and the row is its current track.
					boolean inSync = (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(playlistPosition));
					if (inSync) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					boolean inSync = (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(playlistPosition));
					if (inSync) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			case 18: // Resume from beginning
				if (audioService != null && playlist != null) {
					boolean needCacheNotify;
					boolean inSync = (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(playlistPosition));
					if (inSync) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						// Rewinding also zeroes the cached progress for the row's URI; with a
						// bound cache service that happens even when the row is not the one
						// playing, and the list is then redrawn.
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUriAt(playlistPosition), 0);
						}
						needCacheNotify = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUriAt(playlistPosition), 0);
						needCacheNotify = true;
					} else {
						needCacheNotify = false;
					}
					if (needCacheNotify) {
						BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // Delete
				if (playlist != null) {
					AudioItem item = playlist.getItem(playlistPosition);
					if (item != null) {
						if (cacheService != null) {
							// Deletes the cached file through the bound service, or through a
							// DELETE intent when the service is not bound.
							cacheService.deleteCache(item.getUri());
						} else {
							Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
			didSomething = true;
		} else {
			didSomething = super.onContextItemSelected(menuItem);
		}
		
		return didSomething;
	}

	/**
	 * Inflates the controls, wires buttons and the list's context menu, restores dialog and title
	 * state from a saved bundle, then decides how to get the playlist, and finally sets the volume
	 * stream, banner, theme and current rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Inflate the music controls.
		ViewStub toolbarStub = (ViewStub)findViewById(R.id.music_controls);
		if (toolbarStub != null) {
			toolbarStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated root keeps the id from its layout.
			toolbarStub.setInflatedId(-1);
			View toolbar = toolbarStub.inflate();
			if (toolbar == null) {
				toolbarStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)toolbar.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A rejected colour string is ignored and the default text colour stays.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException exception) {
						// Do nothing
					}
				}
			}
		}

		// Set up button click handlers.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		
		if (playerType == -1) {
			playerType = ThemeHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, listHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, playerType);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94058_background_image);
		}
        
		boolean needCheckInfo = false;
		
		if (savedInstanceState != null) {
			// A pending item or an open dialog means info may still be needed; needCheckInfo then
			// makes the saved playlist load with a maximum age of 0.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	String status = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            needCheckInfo = (pendingItem != null) ? true : showingTrackInfo;
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

		// Only a fresh start may auto-play track 0 in refreshListAdapter.
		firstLoad = (savedInstanceState == null);
		
        // When the manager is idle, an expandable playlist is loaded from its saved JSON and
        // arrives by broadcast; otherwise the playlist is built at once from the resource arrays
        // and shown.
        if (!Audio94058_PlaylistManager.isLoadingOrExpanding(this)) {
    		playlistExpandable = Playlist.isExpandable(this,
    			R.array.Audio94058_track_types, R.array.Audio94058_track_files);
    		if (playlistExpandable) {
    			needRefreshAction = true;
    			long maxAge = (!showingTrackInfo && !needCheckInfo) ? DateUtils.DAY_IN_MILLIS : 0;
    			loadPlaylist(maxAge);
    		} else {
    			playlist = new PlaylistExpander(this)
					.setId("Audio94058/playlist_527128_499528_94058")
					.setTracks(this, R.array.Audio94058_track_files, R.array.Audio94058_track_titles,
						R.array.Audio94058_track_descriptions, R.array.Audio94058_track_types)
		    		.setSource(PlaylistSource.AUTOMATIC)
		    		.setPlayOrder(getShuffleMode())
		    		.setRepeatMode(getRepeatMode())
		    		.setOwner(this.getClass().getName())
		    		.build();
    			refreshListAdapter(listView);
    		}
    	} else {
    		// The manager is still busy: on a fresh start expandability is recomputed, and the
    		// spinner shows if it is expanding; its broadcast will deliver the playlist.
    		if (savedInstanceState == null) {
    			playlistExpandable = Playlist.isExpandable(this,
    				R.array.Audio94058_track_types, R.array.Audio94058_track_files);
    			needRefreshAction = playlistExpandable;
    		}
    		if (Audio94058_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
    	}
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
    	AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
	    
		ThemeHelper2.apply(this);
		WindowManager wm = 
			(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Adds items whose group is the action and whose id is the list position, matching what
	 * onContextItemSelected decodes. Info appears only when the item exists, ringtone also needs
	 * telephony, and nothing is added for an invalid index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		int playlistPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(playlistPosition)) {
			AudioItem item = playlist.getItem(playlistPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled && isTelephonyAvailable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog 2 is the track-info view, 3 the progress shown while metadata loads, and 0 the about
	 * box.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
	    		.setTitle(R.string.track_info_dialog_title) 
		    	.setView(trackInfoView)
		    	.setPositiveButton(android.R.string.ok, new ClickResetListenerB(this))
                .setOnCancelListener(new CancelResetListenerB(this));
            dialog = builder.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListenerB2(this));
			break;
		case 0:
			dialog = AboutDialogBuilder.buildAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
	
		return dialog;
	}
	
	/**
	 * The share provider gets an intent built now, so it describes the track at menu creation. The
	 * refresh item is kept only when needRefreshAction is set, and a spinner requested earlier is
	 * shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any running metadata task, forgets the pending item and the service, and detaches
	 * the background drawable.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		pendingItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// Negative indices are ignored; otherwise tapping a row plays it.
		int playlistPosition = listOffset + position;
		if (playlistPosition >= 0) {
			playTrack(playlistPosition);
		}
		super.onListItemClick(listView, v, position, id);
	}
	
	/**
	 * Refresh saves the scroll position before expanding again. Shuffle items leave didSomething
	 * false, so they also go to the theme helper and the superclass; repeat items count as handled
	 * only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean didSomething = false;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(stopIntent);
			}
			didSomething = true;
			break;
		case R.id.refresh:
			savePreferences();
			expandPlaylist();
			didSomething = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			didSomething = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				didSomething = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				didSomething = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				didSomething = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			didSomething = true;
			break;
		}
		return didSomething || ThemeHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}
	
	/**
	 * Persists scroll position, player state and current track each time the activity leaves the
	 * foreground.
	 */
	@Override
	protected void onPause() {
    	AdManager.onActivityPaused(this);
		super.onPause();
    	savePreferences();
    	retainingConfig = false;
	}
	
	/**
	 * For dialog 2 it fills the title and shows each of the artist, album, year, status and
	 * description rows only when that field is non-empty. For dialog 3 it starts a lookup matching
	 * the item: stream metadata for live streams, an extractor over the packaged asset, or a
	 * loader for other URIs; each reports back through a callback.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty title shows the no-title text instead of hiding the row.
					if (trackTitle != null && trackTitle.length() > 0) {
						textView.setText(trackTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View labelView = trackInfoView.findViewById(R.id.artist_heading);
				View divider = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (labelView != null) labelView.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) labelView.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				labelView = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (labelView != null) labelView.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) labelView.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				labelView = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (labelView != null) labelView.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) labelView.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (labelView != null) labelView.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) labelView.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				labelView = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (labelView != null) labelView.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnableB(this, scrollView));
						}
					}
				} else {
					if (labelView != null) labelView.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					String uri = item.getUri();
					// A URI equal to lastBadHtml skips the network lookup and shows empty metadata
					// at once.
					if (hasNewHtml(uri)) {
						pendingItem = item;
						PlaybackListenerB2 listener = new PlaybackListenerB2(this, item); 
						MetadataTask2 task = new MetadataTask2(listener);
						metadataTask = task;
						task.execute(new String[] { uri });
					} else {
						TrackMetadata metadata = TrackMetadata.empty();
						showTrackInfo(item, metadata);
					}
				} else {
					pendingItem = item;
					TrackLoadCallbackB callback = new TrackLoadCallbackB(this, item);
					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(callback);
						metadataTask = task;
						try {
							String audioPath = item.getUri();
							String basePath = (playlist != null) ? playlist.getFolder() : "Audio94058/playlist_527128_499528_94058";
							// Example: folder "audio" and URI "a.mp3" open "audio/a.mp3". With no
							// playlist loaded yet, its id is the folder.
							if (basePath != null && !"".equals(basePath)) {
								audioPath = basePath + "/" + audioPath;
							}
							// openFd throws for a missing asset or one stored compressed; the
							// catch then clears the lookup state and posts a fallback runnable.
							AssetFileDescriptor afd = getAssets().openFd(audioPath);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException exception) {
							exception.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackLoadRunnableB(this, item));
							}
						}
					} else {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						metadataTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// No item to get info for.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnableB(this));
				}
			}
		}
	}

	/**
	 * Before each display, checks the submenu entries matching the stored shuffle and repeat
	 * modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder playOrder = getShuffleMode();
				int resId = (playOrder == PlayOrder.SEQUENTIAL) ?
					R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem sortItem = subMenu.findItem(resId);
				if (sortItem != null) {
					sortItem.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int resId = R.id.repeat_mode_off;
				switch (repeatMode) {
    		    case OFF:
    		    	resId = R.id.repeat_mode_off;
    		    	break;
    		    case ONE_TRACK:
    		    	resId = R.id.repeat_mode_single;
    		    	break;
    		    case ALL_TRACKS:
    		    	resId = R.id.repeat_mode_all;
	    			break;
    		    default:
    		    	resId = R.id.repeat_mode_off;
	    			break;
	    		}
				MenuItem sortItem = subMenu.findItem(resId);
				if (sortItem != null) {
					sortItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Coming back from stop, an expandable playlist is expanded again if the manager last reported
	 * EXPANDED, or reloaded if SAVED; any other status changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio94058_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, when the list is ready, and applied there once.
        listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves list scroll, info dialog and lookup state, spinner flags and the title under the keys
	 * onCreate and onRestoreInstanceState read. TrackInfoScrollY is written only while the dialog
	 * shows, so otherwise onCreate reads its default of 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	
    	outState.putString("StatusText", statusText);        
    }
	
	/**
	 * Binds the cache service on every start and the audio service unless a bind is done or
	 * pending, registers each receiver that is not yet registered, and syncs the seek bar with
	 * what the service reports.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		bindService(new Intent(this, AudioCacheService.class), playlistConnection, BIND_AUTO_CREATE);
		AdManager.onActivityStarted(this);

		ActionBar actionBar = getSupportActionBar();
		ThemeHelper.applyActionBarTheme(actionBar, playerType);
		
		streamType = PodcastPreferences.getPlaybackMode(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent bindIntent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null,
				this, AudioService.class);
			bindIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio94058$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			final IntentFilter intentFilter2 = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			intentFilter2.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio94058$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter2);
			}
		}
		
		if (playlistManagerReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter(
					"com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio94058$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the bind in onStart, so the cache connection is unbound on every stop.
		unbindService(playlistConnection);
		
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable) {
			boolean saving = Audio94058_PlaylistManager.isSavingOrExpanding(this);
			if (!saving) {
				savePlaylist();
			}
		}
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			// Clearing bindRequested lets the next onStart bind again.
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Dropping the cached title and bar views makes the next start look them up again.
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

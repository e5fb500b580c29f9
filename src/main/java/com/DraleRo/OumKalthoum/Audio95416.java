/*
 * Activity that shows a bundled audio playlist as a list, with play, pause, previous and next
 * buttons, a seek bar, shuffle and repeat indicators and a track-info dialog. On creation it
 * either asks a playlist manager service to load a saved playlist, or expand one from resource
 * arrays, or builds the playlist directly from those arrays. Three broadcast receivers registered
 * in onStart feed the manager's results and the audio service's playback state back into the
 * activity's package-visible fields. Playback commands go to the audio service as started intents,
 * while the bound service object is used for reads and playlist syncing. Shuffle and repeat modes
 * are kept in shared preferences and copied into both the local and the service playlists; track
 * info, status text and progress flags survive recreation through the saved instance state.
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

public class Audio95416 extends SherlockListActivity implements View.OnClickListener {
    /* ************************************************
	 * Debugging
	 * ************************************************
	 */

	static boolean autoPlayEnabled = true;

	/**
	 * Decides whether the action bar shows the home-as-up affordance for the "list" screen.
	 */
	private static HomeAsUpHelper helper = new HomeAsUpHelper();

	/**
	 * Bundle keys for the item whose info is being fetched and for lastHtml; onSaveInstanceState
	 * writes them and onCreate reads them back.
	 */
	private static String AudioItemParcelable = "GettingTrackInfo";
	private static String LastBad7HtmlString = "LastBad7Html";

    /**
     * Texts for the track-info dialog. setTrackInfo fills them, onPrepareDialog shows them, and
     * they are kept in the instance state together with the dialog's scroll offset so the dialog
     * looks the same after recreation.
     */
    int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Restored in onCreate; onPrepareDialog fills dialog 2 only while it is true, and a true value
	 * also makes onCreate load the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;

	private Audio95416$PlaylistManagerReceiver playlistManagerReceiver;

	private Audio95416CacheTask loadTask;

	/**
	 * Feature switches for the context menu entries and the share action; each is checked both
	 * when the menu is built and again when the choice is handled.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;


	private boolean shareMenuEnabled = true;

    private View trackInfoView;

	/**
	 * Item whose metadata dialog 3 is fetching. It is cleared when results are posted or the asset
	 * fails to open, and it is saved in the instance state so a fetch can resume after recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * Uri compared with a live stream's uri before its metadata is refetched; an equal value skips
	 * the network task and shows the item with empty metadata.
	 */
	volatile String lastHtml;
	TrackInfoTask infoTask;
	/**
	 * True only on a fresh creation (no saved state); updateList then auto-plays track 0 once, as
	 * soon as both the playlist and the service exist.
	 */
	boolean autoPlayPending;
	/**
	 * Whether the playlist comes from the playlist manager (load or expand) rather than being
	 * built directly; it decides saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Records a progress request made before the refresh menu item existed; onCreateOptionsMenu
	 * shows the spinner once the item is created.
	 */
	private boolean progressPending;
	private Parcelable listState;
	/**
	 * Keeps the refresh action in the options menu; it is set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	private boolean activityPaused;
	
	private MenuItem refreshMenuItem;

	//constants
	private final static String LIST_STATE_KEY = "listState";
	/**
	 * Preference keys: the repeat and shuffle keys live in the named preferences file PREFS_NAME,
	 * while the list and player keys go to the activity's own preferences.
	 */
	private final static String REPEAT_MODE = "REPEAT_MODE";
	private final static String SHUFFLE_MODE = "PLAYLIST_MODE";
	private final static String CURRENT_TRACK = "currentTrack";
	private final static String PLAYER_STATE = "playerState";
	private final static String LIST_INDEX = "listIndex";
	private final static String LIST_TOP = "listTop";
	private final static String STATUS_TEXT = "StatusText";
	private final static String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private final static String PREFS_NAME = "com.DraleRo.OumKalthoum.AudioActivity";
	private final static String PLAYLIST_PATH = "Audio95416/playlist_527128_499528_95416";
	private final static String PLAYLIST_FILENAME = "Audio95416_playlist.json";
	// one day
	private final static long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * Added to list positions to get playlist indexes; with 0, a list position is used as the
	 * playlist index unchanged.
	 */
	private int listOffset;
	
	//controls
	Playlist playlist;
	PlaylistLoadTask playlistAdapter;
	
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	
	private ImageButton playButton;
	private ImageButton pauseButton;

    String statusText;
	/**
	 * Starts at -1 and is replaced in onCreate by ThemeHelper.getThemeId; it then selects the
	 * theme and the app title used in share text.
	 */
	int currentIndex = -1;
	private PlaybackMode playerType = PlaybackMode.STREAM; 

	private Toast toast = null;

	AudioService audioService;
	boolean serviceFlag;
	AudioCacheService audioCacheService;
    /**
     * serviceBound and bindRequested together stop the audio service from being bound twice;
     * onStop clears both after unbinding so the next onStart binds again.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    boolean cacheServiceBound = false;

    private Audio95416$AudioServiceReceiver audioServiceReceiver;
	private Audio95416$SetRingtoneReceiver setRingtoneReceiver;
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate; stays -1 when no display is available.
     */
    private int rotation = -1;

    private ServiceConnection serviceConnection = new AudioServiceConnection25(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection28(this);

	/**
	 * metadataUpdater drives the elapsed-time blinking while paused; progressUpdater is posted on
	 * the seek bar one second later whenever updateSeekBar finds the service playing.
	 */
	ProgressTicker metadataUpdater = new ProgressTicker(new BlinkRunnable24(this));
	Runnable progressUpdater = new ProgressRunnable22(this);

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list); 

        //replace the stub for the controls
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
           	stub.setLayoutResource(R.layout.music_controls);
           	stub.setInflatedId(View.NO_ID);
            View controlsMain = stub.inflate();
            if (controlsMain == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView titleView = (TextView)controlsMain.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A colour the parser rejects is ignored and the title keeps its layout
                        // colour.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
        
        // Buttons are cached in fields so updatePlayPauseButtons can toggle them; every control
        // sends its clicks to onClick.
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

        ImageButton b = (ImageButton)findViewById(R.id.prev);
        if (b != null) {
            b.setOnClickListener(this);
        }
              
        b = (ImageButton)findViewById(R.id.next);
        if (b != null) {
            b.setOnClickListener(this);
        }
              
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
        	shuffleBox.setOnClickListener(this);
        }
        
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
        	repeatBox.setOnClickListener(this);
        }
        
        if (currentIndex == -1) {
        	currentIndex = ThemeHelper.getThemeId((Context)this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ThemeHelper.setupActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
        	ThemeHelper.applyTheme(this, actionBar, currentIndex);
        }

        ListView listView = getListView();
        // Long presses on rows build the menu in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95416_background_image);
        }

        // Becomes true when restored state holds a pending info item or an open info dialog; the
        // load below then asks for a playlist of any age (max age 0) instead of one day.
        boolean getTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString(LastBad7HtmlString);
            String message = "got mLastBad7Html: " + lastHtml;

            trackInfoItem = (AudioItem)savedInstanceState.getParcelable(AudioItemParcelable);
            if (trackInfoItem != null) {
                getTrackInfo = true;
            }
            else {
                getTrackInfo = showingTrackInfo;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
             	// The restored status text is shown before any playlist arrives, so the title does
             	// not flash empty after rotation.
             	setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
        }

        // Auto-play is armed only on a fresh start; a rotation must not restart playback.
        autoPlayPending = savedInstanceState == null;
        // While the manager is already loading or expanding, no new request is sent; a fresh start
        // still works out whether the refresh action applies, and the spinner is shown only for an
        // expansion in progress.
        if (Audio95416_PlaylistManager.isLoadingOrExpanding(this)) {
        	if (savedInstanceState == null) {
         	   	playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio95416_track_types, R.array.Audio95416_track_files);
         	   	needRefreshAction = playlistExpandable;
        	}
        	
        	if (Audio95416_PlaylistManager.isExpanding(this)) {
         	   	showProgress();
        	}
        }
        else {
        	// Not busy: expandable playlists go through a manager load, whose result comes back as
        	// a broadcast; others are built synchronously from the four resource arrays and shown
        	// at once.
        	playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio95416_track_types, R.array.Audio95416_track_files);
         	if (playlistExpandable) {
         	   	needRefreshAction = true;
         	   	loadPlaylist(showingTrackInfo || getTrackInfo ? 0 : PLAYLIST_MAX_AGE_MILLISECS);
         	}
            else {
                playlist = new PlaylistExpander(this).setId(PLAYLIST_PATH).setTracks(this, R.array.Audio95416_track_files,
                        R.array.Audio95416_track_titles, R.array.Audio95416_track_descriptions,
                        R.array.Audio95416_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
         		updateList(listView);
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC); 

        AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

        ThemeHelper2.apply(this);
        
    	Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) {
    		rotation = display.getRotation();
    	}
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
     * Stores the title in statusText, which is saved in the instance state and compared against
     * "no track" by the receiver, and shows it. The view is looked up lazily because onStop and
     * playTrack clear the cached reference.
     */
    final void setTrackTitle(String title) {
    	statusText = title;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
    }
    
    /** Update bottom list from playlist */
    void updateList(ListView listView) {
    	if (listView != null) {
        	if (getListAdapter() == null) {
               	setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95416));
             }
             else {
                 PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                 if (adapter != null) {
                     adapter.setPlaylist(playlist);
                 }
             }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
             if (preferences != null) {
            	int listIndex = preferences.getInt(LIST_INDEX, 0);
                int listTop = preferences.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Auto-play fires only when the service is idle, or stopped while holding another
            // playlist; a service stopped on this same playlist is left alone. The flag clears
            // only once both playlist and service exist, so an earlier call with either missing
            // leaves the next call to try again.
            if (autoPlayPending) {
                if (playlist != null && audioService != null) {
                    boolean alreadyLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isIdle() || (audioService.isStopped() && !alreadyLoaded)) {
                        playTrack(0);
                    }

                    autoPlayPending = false;
                }
            }
        }
	}

	/** Fill the track info fields from an item and its stream metadata */
	void setTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		// With metadata whose song title is "Live set", an item titled "Radio" gets the title
		// "Radio", two line separators, then "Live set"; empty or absent metadata keeps only the
		// item title and blanks the stream section.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = audioItem.getTitle();
			}

			// Five lines: online or offline status (any nonzero status counts as online), current
			// and unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always blanked here, so onPrepareDialog hides those sections
		// and shows only title, stream info and description.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * True only when the cache service is bound, the uri is non-empty and the file the service
	 * maps it to exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/** Hand the given playlist to the audio service, keeping the current track */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service while keeping the service's current track. If the
		// service holds a different playlist it returns without touching the service; if the
		// service holds none, newPlaylist is set as is.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service's playlist is not the activity's current object but is the same
				// playlist, the service's position is carried over into newPlaylist.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// If the service's own index is -1 or no longer points at the item it plays,
					// the item is searched in newPlaylist by identity, then by uri. Example: the
					// service plays uri X while its index points at another track, and X sits at
					// index 5 of newPlaylist, so newPlaylist moves to 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}

					// -1 or any other invalid result leaves newPlaylist's current index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// Copying the service's state lets the list rows show whether the carried-over
				// track is playing, paused or stopped.
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * The time view is forced visible because stopping may catch the blink while the text is
	 * hidden.
	 */
	void stopTimeBlinking() {
		if (metadataUpdater != null && timeCurrentView != null) {
			metadataUpdater.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlinking() {
		if (metadataUpdater != null) {
			metadataUpdater.start();
		}
	}

	/**
	 * Looks the seek bar up again if onStop has cleared it, then shows position 0 and 0:00.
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
	 * Redraws both indicators from the stored preferences, not from the playlist.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play first pushes the local playlist to the service so that the index in the
					// intent refers to this playlist; the index is 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
	    	    // Previous and next go to the service only while it plays this playlist; otherwise
	    	    // only the local cursor moves and the list is redrawn, and nothing starts playing.
	    	    if (isPlayingThisPlaylist()) {
	    	    	Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
	    	    	startService(intent);
	    	    }
	    	    else {
	    			if (playlist != null) {
	    				playlist.moveToPrevious();
	    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    			}
	    			else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	    	    }
			}
			else if (id == R.id.next) {
	    	    if (isPlayingThisPlaylist()) {    	    	
	    	    	Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	    	    	startService(intent);
	    	    }
	    	    else {
	    			if (playlist != null) {
	    				playlist.moveToNext(TrackChangeReason.MANUAL);
	    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    			}
	    			else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	    	    }
			}
			else if (id == R.id.indicator_shuffle_box) {
	      	    // Toggles between sequential and shuffled order, with a toast naming the new
	      	    // state.
	      	    if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
	      	    	setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	      	    }
	      	    else {
	      	    	setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	      	    }				
			}
			else if (id == R.id.indicator_repeat_box) {
	    		// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, each step persisted and announced by
	    		// a toast.
	    		RepeatMode command = getRepeatMode();		

	    		switch (command) {
	    		case OFF: {
	       			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		    		break;
	    		}
	    		case ONE_TRACK: {
	       			setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		    		break;
	    		}
	    		case ALL_TRACKS: {
	       			setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
		    		break;
	    		}
	    		default: {
	    			break;
	    		}
	    		}
			}
		}
	}
	
	/**
	 * False when either the service or the local playlist is missing.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean isCurrentPlaylist = false;
		if (audioService != null && playlist != null) {
			isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		
		return isCurrentPlaylist;
	}
	
	/**
	 * Treats a missing telephony service as having a phone, and otherwise requires a phone type
	 * other than PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// Each entry's item id carries the list position and its group id selects the action read
		// by onContextItemSelected: 1 ringtone, 2 notification sound, 3 alarm, 4 share, 6 track
		// info. No entries are added for invalid indexes.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position;
		int index = position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
		        menu.setHeaderTitle(item.getTitle());
		        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
	        // The ringtone entry appears only on devices with a phone.
	        if (ringtoneEnabled && hasTelephony()) {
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
	 * Human-readable name of a RingtoneManager type for the error toasts; any type other than
	 * alarm, notification or ringtone throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM : {
			typeName = getString(R.string.alarm_sound);
			break;
		}
		
		case RingtoneManager.TYPE_NOTIFICATION : {
			typeName = getString(R.string.notification_sound);
			break;
		}
				
		case RingtoneManager.TYPE_RINGTONE : {
			typeName = getString(R.string.ringtone);
			break;
		}
		
		default : {
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		}
		
		return typeName;
	}

	/**
	 * Requires mounted external storage and a valid item. Live streams are refused, and the
	 * ringtone type is refused on devices without a phone; otherwise the item, the playlist folder
	 * and the type go to SetRingtoneService, whose result actions the ringtone receiver listens
	 * for.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		if (playlist != null) {
    			AudioItem item = null;
    			if (playlist.isValidIndex(position)) {
    				item = playlist.getItem(position);
    			}
    			
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();					
				}
			}
    		else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
    		}
        }
        else {
        	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
        			getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		
    	// The item id is the list position given in onCreateContextMenu; -1 means a menu item not
    	// created here and goes to the superclass.
    	int position = item.getItemId();
    	if (position != -1) {
    		position += listOffset;
	    	int groupId = item.getGroupId();
	    	
	        switch (groupId) {
	        case 1 : {
	        	if (ringtoneEnabled) {
	        		setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
	        	}
	        	break;
	        }
	        
	        case 2 : {
	        	if (notificationEnabled) {
	        		setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	        	}
	        	break;
	        }
	
	        case 3 : {
	        	if (alarmEnabled) {
	        		setAsRingtone(position, RingtoneManager.TYPE_ALARM);
	        	}
	        	break;
	        }
	        
	        case 4 : {
	        	if (shareEnabled) {
	        		Intent sendIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// Share text comes from the item's title, artist, album, year and uri;
							// the app title is used only when that text is empty.
							String nowPlaying = buildNowPlayingText(audioItem);
							if (nowPlaying.length() == 0) {
								String stationName = ThemeHelper.getAppTitle(this, currentIndex);
							    nowPlaying = getString(R.string.listening_to, stationName);
						  	}
							
					    	sendIntent = new Intent(Intent.ACTION_SEND);
					    	sendIntent.setType("text/plain");
					    	sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (sendIntent != null) {
						startActivity(sendIntent);
					}	
	        	}
	        	break;
	        }

	        case 6 : {
    			if (playlist != null) {
    				AudioItem audioItem = playlist.getItem(position);
    				if (audioItem != null) {
    					audioItem.getSource().isLiveStream();
    					// The item is stored for dialog 3, whose onPrepareDialog starts the
    					// metadata fetch.
    					trackInfoItem = audioItem;
    					showDialog(3);
    				}
    			}
    			break;
	        }

	        // Groups 11 and 12 download a cacheable, non-live item into the cache, with and
	        // without autoplay; the bound cache service is called directly, otherwise a DOWNLOAD
	        // intent starts it.
	        case 11 : {
    			if (playlist != null) {
    				AudioItem audioItem = playlist.getItem(position);
    				if (audioItem != null) {
    					if (audioItem.isCacheable()) {
    						if (!audioItem.getSource().isLiveStream()) {
    							if (audioCacheService != null) {
	    		        			audioCacheService.startDownload(audioItem.getUri(), false, true);
    							}
    							else {
	    		        			Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
	    		        					getApplicationContext(), AudioCacheService.class);

	    		        	    	intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
	    		        			intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
	    		        	        startService(intent);
    							}
    						}
    					}
    				}
    			}
    			break;
	        }

	        case 12 : {
    			if (playlist != null) {
    				AudioItem audioItem = playlist.getItem(position);
    				if (audioItem != null) {
    					if (audioItem.isCacheable()) {
    						if (!audioItem.getSource().isLiveStream()) {
    							if (audioCacheService != null) {
	    		        			audioCacheService.startDownload(audioItem.getUri(), false, false);
    							}
    							else {
	    		        			Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
	    		        					getApplicationContext(), AudioCacheService.class);

	    		        	    	intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
	    		        			intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
	    		        	        startService(intent);
    							}
    						}
    					}
    				}
    			}
    			break;
	        }
	        
	        // Cancels a download only through a bound cache service; with none bound the choice is
	        // ignored.
	        case 13 : {
	        	if (playlist != null) {
					if (audioCacheService != null) {
		    			AudioItem audioItem = playlist.getItem(position);
		    			if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
		    			}
					}
	        	}
	        	break;
	        }

	        case 14 : {
	       		playTrack(position);
	        	break;
	        }

	        case 15 : {
	    		playTrack(position);
	        	break;
	        }
	
	        // Pause applies only when the chosen row is the current track of the playlist the
	        // service holds; autoplay is turned off first.
	        case 16 : {
	    		if (audioService != null && playlist != null) {
	    			boolean playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
	    			&& playlist.isCurrentIndex(position);
	    			if (playingCurrent) {
			    		audioService.refresh();
			    		audioService.setAutoPlay(false);
			    		Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			    		startService(intent);
	    			}
	    		}
	    		break;
	        }

	        case 17 : {
	    		if (audioService != null && playlist != null) {
	    			boolean playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
	    			                         && playlist.isCurrentIndex(position);
	    			if (playingCurrent) {
			    		audioService.refresh();
			    		audioService.setAutoPlay(false);
			    		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			    		startService(intent);
	    			}
	    		}
	    		break;
	        }

	        // Rewind: for the service's current track it seeks to 0 and also resets the cached
	        // progress; for any other row only the stored progress is reset, which needs the cache
	        // service. The list is redrawn only if something changed.
	        case 18 : {
	    		if (audioService != null && playlist != null) {
	    			boolean changed;
		    		boolean playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
		    		                         && playlist.isCurrentIndex(position);
		    		if (playingCurrent) {
		    			audioService.refresh();
		    			audioService.setAutoPlay(false);	    					
		        		audioService.seekTo(0);
		        		if (audioCacheService != null) {
			    			audioCacheService.setProgress(playlist.getUriAt(position), 0);
		        		}
		        		changed = true;
		    		}
		    		else {
		        		if (audioCacheService != null) {
			    			audioCacheService.setProgress(playlist.getUriAt(position), 0);
			    			changed = true;
		        		}
		        		else {
		        			changed = false;
		        		}
		    		}

		    		if (changed) {
		    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    			if (adapter != null) {
		    				adapter.notifyDataSetChanged();
		    			}
		    		}
	    		}
	    		break;
	        }

	        // Deletes the cached copy, directly through a bound cache service or otherwise by
	        // starting it with a DELETE intent.
	        case 19 : {
    			if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
    				if (audioItem != null) {
    					if (audioCacheService != null) {
    						audioCacheService.deleteCache(audioItem.getUri());
    					}
    					else {
		        			Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
		        					getApplicationContext(), AudioCacheService.class);

		        	    	intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
		        	        startService(intent);
    					}
    				}
    			}
    			break;
	        }

	        default : {
	        	handled = super.onContextItemSelected(item);
	        }
	        }
    	}
    	else {
    		handled = super.onContextItemSelected(item);
    	}
    	
		return handled;
	}

	/**
	 * Looks up the elapsed-time view lazily and caches it; the blinking stop in stopTimeBlinking
	 * only runs once this view has been found.
	 */
	final void setCurrentTime(String time) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
    	
    	if (timeCurrentView != null) {
    		timeCurrentView.setText(time);
    	}
    }

    private void setTotalTime(String time) {
    	if (timeTotalView == null) {
    		timeTotalView = (TextView)findViewById(R.id.time_total);
    	}
    	
    	if (timeTotalView != null) {
    		timeTotalView.setText(time);
    	}
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
	    switch (id) {
	    case 0 : {
			dialog = AboutDialogBuilder.buildAboutDialog(this);
	        break;
	    }    
	    
	    case 2 : {
	    	LayoutInflater inflater = LayoutInflater.from(this);
	    	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
		 	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 	builder.setTitle(R.string.track_info_dialog_title);
		 	builder.setView(trackInfoView);
		 	builder.setPositiveButton(android.R.string.ok, new Audio95416ClickListener(this));
		 	builder.setOnCancelListener(new Audio95416CancelListener(this));
		 	dialog = builder.create();
		 	break;
	    }

	    case 3 : {
            ProgressDialog progress = new ProgressDialog(this);
		 	dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new Audio95416CancelTaskListener(this));
		 	break;
	    }

	    default : {
	    	dialog = super.onCreateDialog(id);
	    	break;
	    }
	    }
	    
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Fills the track-info sections; a section whose text is null or empty hides its heading,
		// divider line and text, and an empty title falls back to the "no title" string.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
			    TextView textView = null;
			    TextView infoTextView = null;
			    View headingView = null;
			    View lineView = null;
			    
			    textView = (TextView)trackInfoView.findViewById(R.id.title_text);
		    	if (textView != null) {
			    	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
			    		textView.setText(trackInfoTitle);
			    	}
			    	else {
			    		textView.setText(getString(R.string.track_has_no_title));
			    	}
		    	}
		    	
		    	headingView = trackInfoView.findViewById(R.id.artist_heading);
	    		lineView = trackInfoView.findViewById(R.id.artist_line);
	    		infoTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
		    	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		    		if (headingView != null) {
		    			headingView.setVisibility(View.VISIBLE);
		    		}
		    		
		    		if (lineView != null) {
		    			lineView.setVisibility(View.VISIBLE);
		    		}
		    		
			    	if (infoTextView != null) {
			    		infoTextView.setText(trackInfoArtist);
			    		infoTextView.setVisibility(View.VISIBLE);
			    	}
		    	}
		    	else {
		    		if (headingView != null) {
		    			headingView.setVisibility(View.GONE);
		    		}
		    		
		    		if (lineView != null) {
		    			lineView.setVisibility(View.GONE);
		    		}
		    		
			    	if (infoTextView != null) {
			    		infoTextView.setVisibility(View.GONE);
			    	}
		    	}

		    	headingView = trackInfoView.findViewById(R.id.album_heading);
	    		lineView = trackInfoView.findViewById(R.id.album_line);
	    		infoTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
			    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
		    		if (headingView != null) {
		    			headingView.setVisibility(View.VISIBLE);
		    		}
		    		
		    		if (lineView != null) {
		    			lineView.setVisibility(View.VISIBLE);
		    		}
		    		
			    	if (infoTextView != null) {
			    		infoTextView.setText(trackInfoAlbum);
			    		infoTextView.setVisibility(View.VISIBLE);
			    	}
		    	}
		    	else {
		    		if (headingView != null) {
		    			headingView.setVisibility(View.GONE);
		    		}
		    		
		    		if (lineView != null) {
		    			lineView.setVisibility(View.GONE);
		    		}
		    		
			    	if (infoTextView != null) {
			    		infoTextView.setVisibility(View.GONE);
			    	}
		    	}

			    headingView = trackInfoView.findViewById(R.id.year_heading);
	    		lineView = trackInfoView.findViewById(R.id.year_line);
	    		infoTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
			    if (trackInfoYear != null && trackInfoYear.length() > 0) {
		    		if (headingView != null) {
		    			headingView.setVisibility(View.VISIBLE);
		    		}
		    		
		    		if (lineView != null) {
		    			lineView.setVisibility(View.VISIBLE);
		    		}
		    		
			    	if (infoTextView != null) {
			    		infoTextView.setText(trackInfoYear);
			    		infoTextView.setVisibility(View.VISIBLE);
			    	}
		    	}
		    	else {
		    		if (headingView != null) {
		    			headingView.setVisibility(View.GONE);
		    		}
		    		
		    		if (lineView != null) {
		    			lineView.setVisibility(View.GONE);
		    		}
		    		
			    	if (infoTextView != null) {
			    		infoTextView.setVisibility(View.GONE);
			    	}
		    	}
			    
			    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
	    		lineView = trackInfoView.findViewById(R.id.shoutcast_line);
	    		infoTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
		    		if (headingView != null) {
		    			headingView.setVisibility(View.VISIBLE);
		    		}
		    		
		    		if (lineView != null) {
		    			lineView.setVisibility(View.VISIBLE);
		    		}
		    		
			    	if (infoTextView != null) {
			    		infoTextView.setText(trackInfoShoutcast);
			    		infoTextView.setVisibility(View.VISIBLE);
			    	}
		    	}
		    	else {
		    		if (headingView != null) {
		    			headingView.setVisibility(View.GONE);
		    		}
		    		
		    		if (lineView != null) {
		    			lineView.setVisibility(View.GONE);
		    		}
		    		
			    	if (infoTextView != null) {
			    		infoTextView.setVisibility(View.GONE);
			    	}
		    	}
			    
			    headingView = trackInfoView.findViewById(R.id.description_heading);
	    		lineView = trackInfoView.findViewById(R.id.description_line);
	    		infoTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
			    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
		    		if (headingView != null) {
		    			headingView.setVisibility(View.VISIBLE);
		    		}
		    		
		    		if (lineView != null) {
		    			lineView.setVisibility(View.VISIBLE);
		    		}
		    		
			    	if (infoTextView != null) {
			    		infoTextView.setText(trackInfoDescription);
			    		infoTextView.setVisibility(View.VISIBLE);
				    	final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
				    	if (scrollView != null) {
			    			// Posted to the scroll view so the scroll is applied after the freshly
			    			// set texts, not before.
			    			scrollView.post(new Audio95416ScrollRunnable(this, scrollView));
				    	}
			    	}
		    	}
		    	else {
		    		if (headingView != null) {
		    			headingView.setVisibility(View.GONE);
		    		}
		    		
		    		if (lineView != null) {
		    			lineView.setVisibility(View.GONE);
		    		}
		    		
			    	if (infoTextView != null) {
			    		infoTextView.setVisibility(View.GONE);
			    	}
		    	}
			}
	    }
		else if (id == 3) {
			// Dialog 3 starts the metadata fetch for trackInfoItem; a null item posts a toast
			// instead.
			final AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
		    	if (audioItem.getSource().isLiveStream()) {
			    	// A live stream is fetched over the network only when its uri differs from
			    	// lastHtml; otherwise it is shown at once with empty metadata.
			    	if (isDifferentFromLast(audioItem.getUri())) {
			    		trackInfoItem = audioItem;
        				Audio95416ItemCallback callback = new Audio95416ItemCallback(this, audioItem);
			    		MetadataTask2 task = new MetadataTask2(callback);
			    		infoTask = task;
			    		task.execute(audioItem.getUri());
			    	}
			    	else {
			    		postTrackInfo(audioItem, TrackMetadata.empty());
			    	}
		    	}
		    	else {
		    		trackInfoItem = audioItem;
		    		Audio95416LoadCallback callback = new Audio95416LoadCallback(this, audioItem);
		    		if (audioItem.isAsset()) {
		    			MetadataExtractTask task = new MetadataExtractTask(callback);
		    			infoTask = task;

		    			try {
		    				String assetName = audioItem.getUri();
		    				// Builds the asset path from the playlist folder, or PLAYLIST_PATH
		    				// without a playlist: folder "music" and asset "a.mp3" give
		    				// "music/a.mp3", and an empty folder gives just "a.mp3".
		    				String assetFolder = playlist != null ? playlist.getFolder() : PLAYLIST_PATH;
		    				String assetPath;
		    				if (assetFolder != null && ! "".equals(assetFolder)) {
		    					assetPath = assetFolder + '/' + assetName; 		    				
		    				}
		    				else {
		    					assetPath = assetName;		    					
		    				}

		    				AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetPath);
		    				task.execute(assetFileDescriptor);
		    			}
		    			catch (IOException e) {
		    				// A missing asset clears the task and item so a later request can
		    				// start, then posts a runnable with the item.
		    				e.printStackTrace();
		    				infoTask = null;
		    				trackInfoItem = null;
		    				if (handler != null) {
		    					handler.post(new Audio95416LoadRunnable(this, audioItem));
		    				}
		    			}
		    		}
		    		else {
			    		// Non-asset files are read from their uri by a separate task using the
			    		// same callback.
			    		MetadataLoadTask task = new MetadataLoadTask(callback);
			    		infoTask = task;
			    		task.execute(audioItem.getUri());
		    		}
		    	}
			}
			else {
				if (handler != null) {
					handler.post(new Audio95416ToastRunnable(this));
				}
			}
		}
	}

	/**
	 * False for a null uri, so a null uri never triggers a fetch.
	 */
	boolean isDifferentFromLast(String pageUrl) {
	    return pageUrl != null && !pageUrl.equals(lastHtml);
	}

	void postTrackInfo(AudioItem audioItem, TrackMetadata trackMetadata) {
		// Cleared before posting so a new fetch can start; the display runs later on the handler's
		// thread.
		infoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new TrackShowRunnable(this, audioItem, trackMetadata));
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
   		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share provider gets an intent built now from the current track, with its
				// history kept in share_history.xml.
				ShareActionProvider sap = (ShareActionProvider)shareItem.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);				
		}
		
		// Add the default menu items.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needed, and a progress request made before the menu
		// existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry that matches the stored shuffle mode, and below the one for the
		// stored repeat mode.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    	if (shuffleItem != null) {
    		SubMenu subMenu = shuffleItem.getSubMenu();
    		if (subMenu != null) {
    			PlayOrder command = getShuffleMode();
    			shuffleItem = subMenu.findItem(command == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off :
    				R.id.shuffle_mode_on);
    			if (shuffleItem != null) {
    				shuffleItem.setChecked(true);
    			}
    		}
    	}

    	// The shuffleItem variable is reused here for the repeat menu item.
    	shuffleItem = menu.findItem(R.id.repeat_mode);
    	if (shuffleItem != null) {
    		SubMenu subMenu = shuffleItem.getSubMenu();
    		if (subMenu != null) {
    			RepeatMode command = getRepeatMode();
    			int id;
    			switch (command) {
    			case OFF: {
    				id = R.id.repeat_mode_off;
    				break;
    			}
    			case ONE_TRACK: {
    				id = R.id.repeat_mode_single;
    				break;
    			}
    			case ALL_TRACKS: {
    				id = R.id.repeat_mode_all;
    				break;
    			}
    			default: {
    				id = R.id.repeat_mode_off;
    				break;
    			}
    			}
    			shuffleItem = subMenu.findItem(id);
    			if (shuffleItem != null) {
    				shuffleItem.setChecked(true);
    			}
    		}
    	}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Returns the stored repeat mode, OFF when none is stored; the playlist, then service, then
	 * OFF fallbacks apply only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
    	RepeatMode repeatMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			String modeName = sharedPreferences.getString(REPEAT_MODE, RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(modeName);
		}
		
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}

	/**
	 * Same lookup for the play order, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			String modeName = sharedPreferences.getString(SHUFFLE_MODE, PlayOrder.SEQUENTIAL.name());
			shuffleMode = PlayOrder.valueOf(modeName);
		}
		
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				shuffleMode = audioService.getPlayOrder();
			}
			else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return shuffleMode;
	}

	private void updateShuffleIndicator(PlayOrder shuffleMode) {
	    ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
	    if (imageView != null) {
	    	switch (shuffleMode) {
	    	case SEQUENTIAL: {
	    	    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    	    break;
	    	}
	    	
	    	case SHUFFLE: {
	    	    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	    	    break;
	    	}
	    	
	    	default: {
	    	    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    	    break;
	    	}
	    	}
	    }
	}

	/**
	 * Applies the order to the local playlist, shuffling it when turned on, then to the service's
	 * playlist. The service's playlist is reshuffled only if its order differs from the local one,
	 * or there is no local playlist, so both do not shuffle into different orders. The mode is
	 * then stored and announced.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String text) {
		if (playlist != null) {
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}

		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (!currentPlaylist.hasSameOrder(playlist)) {
						currentPlaylist.shuffle();
					}
				}
				else {
					currentPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(shuffleMode);

    	// commit writes synchronously, so getShuffleMode reads the new value straight away.
    	SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (sharedPreferences != null) {
    		SharedPreferences.Editor editor = sharedPreferences.edit();
    		if (editor != null) {
        		editor.putString(SHUFFLE_MODE, shuffleMode.name());
        		editor.commit();
    		}
    	}
    	
    	if (text != null && text.length() > 0) {
    		showToast(text);
    	}
    }

	private void updateRepeatIndicator(RepeatMode repeatMode) {
	    ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
	    if (imageView != null) {
	    	switch (repeatMode) {
	    	case OFF: {
	    	    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    	    break;
	    	}
	    	
	    	case ONE_TRACK: {
	    	    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	    	    break;
	    	}

	    	case ALL_TRACKS: {
	    	    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	    	    break;
	    	}

	    	default: {
	    	    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    	    break;
	    	}
	    	}
	    }
	}

	/**
	 * Sets the mode on the service and the local playlist, updates the indicator, stores it and
	 * shows the toast text if one is given.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

    	SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (sharedPreferences != null) {
    		SharedPreferences.Editor editor = sharedPreferences.edit();
    		if (editor != null) {
        		editor.putString(REPEAT_MODE, repeatMode.name());
        		editor.commit();
    		}
    	}

        if (text != null && text.length() > 0) {
    		showToast(text);
    	}
    }

    /**
     * Picks the share text in order: the service's now-playing text plus the item's uri when it
     * shows one, then the local playlist's current item, and finally "listening to" with the app
     * title.
     */
    private Intent createShareIntent() {
    	String nowPlaying = "";
		if (audioService != null && audioService.hasTrack()) {
    		String trackTitle = audioService.getNowPlayingText();
    		if (trackTitle != null && trackTitle.length() > 0 &&
    				!trackTitle.equals(getString(R.string.no_track))) {
           		nowPlaying = getString(R.string.listening_to, trackTitle);
    		}
			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += ' ';
					}
						
					nowPlaying += audioItem.getUri();
				}
			}
		}
		else if (playlist != null) {
			int currentTrack = playlist.getCurrentIndex();
			if (currentTrack != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				nowPlaying = buildNowPlayingText(audioItem);
			}
		}

		if (nowPlaying.length() == 0) {
			String stationName = ThemeHelper.getAppTitle(this, currentIndex);
		    nowPlaying = getString(R.string.listening_to, stationName);
	  	}
		
    	// share the current track as text
    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
    	sendIntent.setType("text/plain");
    	sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
    	return sendIntent;
    }

	/**
	 * Formats "title (artist, album, year)", leaving out empty parts, plus the uri for items that
	 * show it. Example: title "Song", artist "A", no album, year "1960" gives "Song (A, 1960)". An
	 * item without a title uses its uri.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";
		if (audioItem != null) {
			nowPlaying = audioItem.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean addedOne = false;
				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasYear = false;
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artist;
						addedOne = true;
					}

					if (hasAlbum) {
						if (addedOne) {
							nowPlaying += ", ";
						}

						nowPlaying += album;
						addedOne = true;
					}

					if (hasYear) {
						if (addedOne) {
							nowPlaying += ", ";
						}

						nowPlaying += year;
					}
					
					nowPlaying += ')';
				}

	    		if (audioItem.showsUri()) {
	    			if (nowPlaying.length() > 0) {
	    				nowPlaying += ' ';
	    			}
	    			
	    			nowPlaying += audioItem.getUri();
	    		}
			}
			else {
				String playlistName = audioItem.getUri();
				if (playlistName != null && playlistName.length() > 0) {
					nowPlaying = audioItem.getUri();
				}
				else {
					nowPlaying = "";
				}
			}
		}
		else {
			nowPlaying = "";
		}
		
        // The result is always wrapped in the listening_to string, even when empty.
        return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Looks the seek bar up on every call because onStop clears it. When the service plays this
	 * playlist it sets max, progress, both time labels and the drag listener; otherwise the bar is
	 * disabled.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
	    	if (audioService != null && isPlayingThisPlaylist()) {
	    		seekBar.setEnabled(true);
	        	if (audioService.hasTrack()) {
	            	seekBar.setMax(audioService.getDuration());
	            	if (trackTitleView == null) {
	            		setTrackTitle(audioService.getNowPlayingText());
	            	}

	            	int position = audioService.getPosition();
	    	    	// A position of -1 means none is known and shows as 0:00; the same applies to
	    	    	// a duration of -1.
	    	    	if (position != -1) {
	    	    		seekBar.setProgress(position);
	    	    		setCurrentTime(TimeFormatter.format(position));
	    	    	}
	    	    	else {
	    	    		seekBar.setProgress(0);
	    	    		setCurrentTime("0:00");
	    	    	}

	            	int duration = audioService.getDuration();
	        		if (duration != -1) {
	        			setTotalTime(TimeFormatter.format(duration));
	        		}
	        		else {
	        			setTotalTime("0:00");
	        		}

	        		if (audioService.isPlaying()) {
	         	   		// While playing, the progress runnable is posted one second later.
	         	   		seekBar.postDelayed(progressUpdater, 1000);
	            	}
	        	}
	        	else {
	        		seekBar.setProgress(0);
	        	}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener16(this));
		    	updatePlayPauseButtons(audioService.isPlaying());
	    	}
	    	else {
	    		seekBar.setEnabled(false);
	    	}
	    }
	}

    /**
     * Reuses one Toast object, so quick mode changes replace the text instead of stacking toasts.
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
	 * The pause button shows only when playback is running on this playlist; in every other case
	 * the play button shows.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
    	boolean playingThisPlaylist = false;
    	if (isPlaying) {
    		playingThisPlaylist = isPlayingThisPlaylist();
    	}

   		if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	
    	if (playButton != null) {
    		if (playingThisPlaylist) {
    			playButton.setVisibility(View.GONE);
    		}
    		else {
        		playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	
   		if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	
    	if (pauseButton != null) {
    		if (playingThisPlaylist) {
    			pauseButton.setVisibility(View.VISIBLE);
    		}
    		else {
        		pauseButton.setVisibility(View.GONE);
    		}
    	}
	}

	/** Save the playlist to a file */
	final void savePlaylist() {
	    Intent playlistManagerIntent = new Intent("com.DraleRo.OumKalthoum.Audio95416.PlaylistManager.action.SAVE", null, this,
	    		Audio95416_PlaylistManager.class);

	    playlistManagerIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
	    Audio95416_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistManagerIntent);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		case R.id.refresh: {
			saveListPosition();
    		expandPlaylist();
    		break;
		}
		
		case R.id.share: {
			startActivity(createShareIntent());
    		break;
        }

		case R.id.stop: {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
    		break;
        }

		case R.id.shuffle_mode_on: {
			setShuffleMode(PlayOrder.SHUFFLE, null);
        	handled = false;
        	break;
        }

		case R.id.shuffle_mode_off: {
		  	setShuffleMode(PlayOrder.SEQUENTIAL, null);
        	handled = false;
        	break;
        }

		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			else {
				handled = false;
			}
    		break;
        }

		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else {
				handled = false;
			}
    		break;
        }

		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else {
				handled = false;
			}
    		break;
        }

		case R.id.goto_current_track: {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();						
			break;
        }

		default: {
			handled = false;
			break;
		}
		}

		if (!handled) {
			if (ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
				handled = true;
			}
		}
		
		return handled;
    }
    
    /**
     * Cancels a running metadata task with interruption and drops the service and background image
     * references.
     */
    @Override
    protected void onDestroy() {
    	AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		trackInfoItem = null;
    	audioService = null;
    	
    	if (backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
    }

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative indexes are ignored; any other index starts playback of that track.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
			
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Moves the playlist to the index, then reads the item from the list adapter, which must
	 * already be set. With a service it pushes the playlist, turns autoplay off and sends a play
	 * intent carrying the index.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
	    		audioService.setPlaylist(playlist); 
                audioService.refresh();
                audioService.setAutoPlay(false);

		   		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
				startService(intent);
				
	    	    // Cleared so the next setTrackTitle looks the view up again.
	    	    trackTitleView = null;
	    	    // Without a binding it binds using the play intent; otherwise it refreshes the
	    	    // seek bar at once.
	    	    if (!serviceBound) {
	           	 	bindRequested = true;
	    	        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	    	    }
	    	    else {
                    updateSeekBar();
	    	    }
			}
		}
	}

    @Override
	protected void onPause() {
    	AdManager.onActivityPaused(this);
		super.onPause();
		
		saveListPosition();
		activityPaused = false;
	}

	/**
	 * Stores the first visible row and its pixel offset, for example row 7 scrolled 20 px up gives
	 * top -20, plus the player state and current track when a playlist exists.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();
        
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
        	SharedPreferences.Editor editor = preferences.edit();
        	if (editor != null) {
        		editor.putInt(LIST_INDEX, listIndex);
        		editor.putInt(LIST_TOP, listTop);
        		if (playlist != null) {
            		editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
            		editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
        		}
        		
        		editor.commit();
        	}
        }
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio95416_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, which applies it and clears it.
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
     	if (listState != null) {
     		getListView().onRestoreInstanceState(listState);
     		listState = null;
     	}
     	
    	AdManager.onActivityResumed(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	activityPaused = true;
    	return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
      	AudioService service = audioService;
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
	    // Saves everything onCreate reads back, including the dialog's current scroll offset when
	    // the info dialog is open.
	    listState = getListView().onSaveInstanceState();
	    outState.putParcelable(LIST_STATE_KEY, listState);
	    if (trackInfoItem != null) {
	    	outState.putParcelable(AudioItemParcelable, trackInfoItem);
	    }

        outState.putString(LastBad7HtmlString, lastHtml);
	    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
	    outState.putBoolean("StartProgressWhenActionReady", progressPending);
	    outState.putBoolean("NeedRefreshAction", needRefreshAction);
	    outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
	    super.onStart();
	    bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), currentIndex);
	    playerType = PodcastPreferences.getPlaybackMode(this);
	    if (!serviceBound && !bindRequested) {
	    	bindRequested = true;
   	 	    Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
 	 	    intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	    }

	    if (audioServiceReceiver == null) {
		    IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
		    intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
		    intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
		    intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Audio95416$AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver, intentFilter);
	    	}
	    }
	    
	    if (setRingtoneReceiver == null) {
		    IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
		    intentFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	setRingtoneReceiver = new Audio95416$SetRingtoneReceiver(this);
	    	if (setRingtoneReceiver != null) {
	    		registerReceiver(setRingtoneReceiver, intentFilter);
	    	}
	    }
	    
	    if (playlistManagerReceiver == null) {
		    IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95416.PlaylistManager.broadcast.ERROR");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistManagerReceiver = new Audio95416$PlaylistManagerReceiver(this);
	    	if (playlistManagerReceiver != null) {
	    		registerReceiver(playlistManagerReceiver, intentFilter);
	    	}
	    }

	    updateSeekBar();
    }

    /**
     * Undoes onStart: unbinds both services, unregisters the receivers and drops cached views. An
     * expandable playlist is saved first unless the manager is already saving or expanding.
     */
    @Override
    protected void onStop() {
	    super.onStop();
	    unbindService(cacheServiceConnection);
	    
	    if (playlistExpandable) {
	        if (!Audio95416_PlaylistManager.isSavingOrExpanding(this)) {
			    savePlaylist();
	        }
	    }

	    if (loadTask != null) {
	   		loadTask.cancel(true);
	    	loadTask = null;
	    }

	    if (serviceBound) {
	        unbindService(serviceConnection);
	    	serviceBound = false;
	    	bindRequested = false;
	    }

	    if (audioServiceReceiver != null) {
	    	unregisterReceiver(audioServiceReceiver);
		   	audioServiceReceiver = null;
	    }
	    
	    if (setRingtoneReceiver != null) {
	    	unregisterReceiver(setRingtoneReceiver);
	    	setRingtoneReceiver = null;
	    }

	    if (playlistManagerReceiver != null) {
	    	unregisterReceiver(playlistManagerReceiver);
	    	playlistManagerReceiver = null;
	    }

	    trackTitleView = null;
	    seekBar = null;
	    hideProgress();
		AdManager.onActivityStopped(this);
    }
    
	/**
	 * Builds an empty playlist with the fixed id and current modes as the manager's current
	 * playlist, then asks the manager to fill it from the four resource arrays and save it
	 * afterwards; completion arrives as PLAYLIST_EXPANDED. If building fails, a toast is shown and
	 * the existing list is redrawn.
	 */
	final void expandPlaylist() {
	    Intent playlistManagerIntent = new Intent("com.DraleRo.OumKalthoum.Audio95416.PlaylistManager.action.EXPAND", null,
	    		getApplicationContext(), Audio95416_PlaylistManager.class);

	    Playlist newPlaylist = new PlaylistExpander(this).setId(PLAYLIST_PATH).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
	    if (newPlaylist != null) {
	    	Audio95416_PlaylistManager.setCurrentPlaylist(newPlaylist);

	    	Intent loadPlaylistIntent = playlistManagerIntent;
	    	loadPlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95416_track_files);
	    	loadPlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95416_track_titles);
	    	loadPlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95416_track_descriptions);
	    	loadPlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95416_track_types);
		    loadPlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		    loadPlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(loadPlaylistIntent);
	    	showProgress();
	    }
	    else {
	    	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();				
			updateList(getListView());
	    }
	}

	/**
	 * Without the refresh menu item, the request is recorded in progressPending and
	 * onCreateOptionsMenu shows the spinner later.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		progressPending = false;
	}

	/**
	 * Asks the manager to load the saved playlist file; it answers with PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, and playlistAge is the maximum age in milliseconds.
	 */
	private void loadPlaylist(long playlistAge) {
	    Intent playlistManagerIntent = new Intent("com.DraleRo.OumKalthoum.Audio95416.PlaylistManager.action.LOAD", null,
	    		this, Audio95416_PlaylistManager.class);

	    playlistManagerIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
	    playlistManagerIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", playlistAge);
		startService(playlistManagerIntent);
	}
}

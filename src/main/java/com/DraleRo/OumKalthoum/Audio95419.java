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

/**
 * Lists the tracks of one playlist and drives the shared audio service from it. The service is
 * bound and three receivers are registered in onStart, and all of them are released in onStop.
 * Track info moves from the progress dialog (id 3) to the info dialog (id 2). The fields needed to
 * redraw that dialog survive rotation through the saved-instance bundle.
 */
public class Audio95419 extends SherlockListActivity implements View.OnClickListener {
	/** Bundle key for the lastError instance variable. */
	private static final String KEY_LAST_HTML = "LastBad7Html";
	/** Bundle key for the pendingItem instance variable. */
	private static final String KEY_METADATA_LOADER = "GettingTrackInfo";
	/** Bundle key for the showingTrackInfo instance variable. */
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	/** Bundle key for the track info title. */
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	/** Bundle key for the track info album. */
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	/** Bundle key for the track info artist. */
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	/** Bundle key for the track info year. */
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	/** Bundle key for the track info shoutcast station details. */
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	/** Bundle key for the track info description. */
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	/** Bundle key for the track info scroll position. */
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	/** Bundle key for the progressPending instance variable. */
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	/** Bundle key for the needRefreshAction instance variable. */
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	/** Bundle key for the playlistExpandable instance variable. */
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	/** Bundle key for the listState object. */
	protected static final String KEY_LIST_STATE = "listState";
	/** Bundle key for the currently playing track name text. */
	private static final String KEY_STATUS_TEXT = "StatusText";
	/** Holds the name of the shared preferences that remember the playlist modes. */
	public static final String PREFERENCES_NAME = "com.DraleRo.OumKalthoum.AudioActivity";
	/** Holds the key name for the shared preference that contains the repeat mode. */
	protected static final String KEY_REPEAT_MODE = "REPEAT_MODE";
	/** Holds the key name for the shared preference that contains the shuffle mode. */
	protected static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	/** Handed to the service with this screen's playlist, as its auto-play setting. */
	static boolean autoPlayEnabled = true;
	/** Decides whether the action bar's home button is shown as "Up". */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/** Holds the screen rotation at creation time. */
	private int rotation = -1;

	/** Receives notifications from the audio playback service. */
	private Audio95419$AudioServiceReceiver audioServiceReceiver;
	/** Receives notifications from the ringtone creation service. */
	private Audio95419$SetRingtoneReceiver ringtoneReceiver;
	/** Receives notifications from the playlist manager service. */
	private Audio95419$PlaylistManagerReceiver playlistReceiver;
	/** Holds the content type constant that indicates which theme to display. */
	private int contentType = -1;
	/** Indicates whether to show an indeterminate progress indicator to the user. */
	private boolean progressPending;
	/** Holds the refresh action menu item, or null if it is not being displayed. */
	private MenuItem refreshMenuItem;
	/** Indicates whether the activity is in the middle of a configuration change. */
	private boolean retainingConfig;
	/** Holds an instance of the playlist that is selected in this activity. */
	Playlist playlist;
	/** Holds an instance of the playlist task. */
	PlaylistLoadTask downloadTask;

	/**
	 * Holds the text to display in the now playing view.
	 * 
	 * Kept as a field so it can be preserved across orientation changes.
	 */
	String statusText;
	/** Holds the playback mode from the preferences. */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/** Holds the seek bar widget used to show song progress and seek within the track. */
	SeekBar seekBar;
	/** Holds the current time view. */
	TextView currentTimeView;
	/** Holds the total time view. */
	private TextView totalTimeView;
	/** Holds the track title view--updated with the current track name. */
	private TextView titleView;
	/** Holds the play button, displayed only when the player isn't playing. */
	private ImageButton playButton;
	/** Holds the pause button, displayed only when the player is playing. */
	private ImageButton pauseButton;

	/** Holds the most recently displayed toast to the user. */
	private Toast toast = null;
	/** Holds the Audio service object. */
	AudioService audioService;
	/** Indicates whether the service was playing. */
	boolean cacheBound;
	/** Used to invoke the cache service. */
	AudioCacheService cacheService;
	/** Indicates whether the audio service has been bound. */
	boolean serviceBound = false;
	/** Indicates whether a bind to the audio service has already been requested. */
	private boolean serviceStarted = false;

	/** Indicates whether the "Set As Ringtone" item is enabled. */
	private boolean ringtoneEnabled = true;
	/** Indicates whether the "Set As Notification Ringtone" item is enabled. */
	private boolean notificationEnabled = true;
	/** Indicates whether the "Set As Alarm Ringtone" item is enabled. */
	private boolean alarmEnabled = true;
	/** Indicates whether the "Share" item is enabled in the context menu. */
	private boolean shareEnabled = true;
	/** Indicates whether the "Share" item is enabled in the options menu. */
	private boolean shareMenuEnabled = true;
	/** Indicates whether track info is pending. */
	boolean trackInfoLoaded = false;
	/** Holds the display handler for posting Runnables which update the UI. */
	private final Handler handler = new Handler();

	/** Holds the callbacks for the audio service connection. */
	private ServiceConnection audioConnection = new AltAudioServiceConnection(this);
	/** Holds the callbacks for the cache service connection. */
	private ServiceConnection ringtoneConnection = new AltCacheServiceConnection2(this);
	/** Holds the ticker that is started while paused and stopped otherwise. */
	ProgressTicker progressTicker = new ProgressTicker(new AltBlinkRunnable2(this));
	/** Holds the progress updater used to adjust the location of the thumb on the progress bar. */
	Runnable progressUpdater = new AltProgressUpdater(this);

	/** Holds the last stream address compared by isNewTrack(). */
	volatile String lastError;
	/** Indicates whether the activity is showing the track info popup dialog. */
	boolean showingTrackInfo;
	/** Holds the loader task. */
	TrackInfoTask infoTask;
	/** Holds a background task that is cancelled when the activity stops. */
	private Audio95419CacheSyncTask pendingTask;
	/** Holds the track metadata view. */
	private View trackInfoView;
	/** Holds the metadata description scroll position. */
	int trackInfoScrollY;
	/** Holds the track info title. */
	String trackInfoTitle;
	/** Holds the track info album. */
	String trackInfoAlbum;
	/** Holds the track info artist. */
	String trackInfoArtist;
	/** Holds the track info year. */
	String trackInfoYear;
	/** Holds the track info shoutcast station details. */
	String trackInfoShoutcast;
	/** Holds the track info description. */
	String trackInfoUrl;
	/** Holds the item for which track info is being retrieved. */
	AudioItem pendingItem;

	/** Indicates whether this is the initial setup of the activity--used to know whether to auto-play. */
	boolean initialSetup;
	/** Indicates whether the activity should offer a refresh button. */
	private boolean needRefreshAction;
	/** Indicates whether the playlist can be expanded. */
	private boolean playlistExpandable;
	/** Holds the saved state of the list view. */
	private Parcelable listState;
	/** Holds the offset added to list positions. */
	private int listOffset;
	/** Holds the background image view, nulled out in onDestroy to prevent a memory leak. */
	private ImageView backgroundImage;

	/**
	 * Builds the managed dialogs by id: 0 is the about box, 2 the track info, and 3 the progress
	 * shown while track info loads. Any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		default: // /< Invalid dialogs will return the error from the superclass.
			dialog = super.onCreateDialog(id);
			break;
		case 0: // /< The about box.
			dialog = AboutDialogBuilder.buildAboutDialog(this);
			break;
		case 2: // /< The track info dialog.
			// Inflated only when dialog 2 is first created. onPrepareDialog fills it in and
			// onSaveInstanceState reads its scroll position, and both do nothing while it is null.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
					android.R.string.ok, new Audio95419ClickListener(this)).setOnCancelListener(new Audio95419CancelListener(this)).create();
			break;
		case 3: // /< The progress dialog shown while getting track info.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog is the user's way out of a slow track info load.
			progressDialog.setOnCancelListener(new Audio95419CancelTaskListener(this));
			break;
		}
		
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play: // /< The play button.
				if (audioService != null) {
					// The service gets this playlist and saves it before the play intent, so the
					// track index extra refers to this list. With no playlist, index 0 is sent.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					serviceIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					serviceIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
				break;
			case R.id.pause: // /< The pause button.
				if (audioService != null) {
					final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case R.id.stop: // /< The stop button.
				if (audioService != null) {
					final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			case R.id.prev: // /< The previous button.
				// When the service holds another playlist or none, prev and next only move the
				// local selection and redraw the list; nothing starts playing.
				if (isPlaybackActive()) {
					final Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next: // /< The next button.
				if (isPlaybackActive()) {
					final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(TrackChangeReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.indicator_shuffle_box: // /< The shuffle indicator toggles shuffle.
				// Any mode other than SEQUENTIAL counts as on, so a tap switches it to SEQUENTIAL.
				final PlayOrder shuffleMode = getShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box: // /< The repeat indicator cycles through the repeat modes.
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				final RepeatMode repeatMode = getRepeatMode();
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
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;

		// /< Get the index of the selected item.
		int itemIndex = item.getItemId();
		if (itemIndex != -1) {
			itemIndex += listOffset;
			switch (item.getGroupId()) {
			case 1: // /< Set as phone ringtone.
				if (ringtoneEnabled) {
					// setAsSound checks storage, the index and live streams itself, so only the
					// enable flag is tested here.
					setAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // /< Set as notification sound.
				if (notificationEnabled) {
					setAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // /< Set as alarm sound.
				if (alarmEnabled) {
					setAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // /< Share the item's title.
				if (shareEnabled) {
					Intent matchingIntent;
					if (playlist != null) {
						final AudioItem curItem = playlist.getItem(itemIndex);
						if (curItem != null) {
							String toSpeak = describeItem(curItem);
							if (toSpeak.length() == 0) {
								toSpeak = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, contentType));
							}
							matchingIntent = new Intent(Intent.ACTION_SEND);
							matchingIntent.setType("text/plain");
							matchingIntent.putExtra(Intent.EXTRA_TEXT, toSpeak);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							matchingIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						matchingIntent = null;
					}
					if (matchingIntent != null) {
						startActivity(matchingIntent);
					}
				}
				break;
			case 6: // /< Get track info.
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(itemIndex);
					if (selectedItem != null) {
						selectedItem.getSource().isLiveStream();
						// onPrepareDialog(3) reads the pending item to start the load. The item
						// must be stored before showDialog, which prepares the dialog right away.
						pendingItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			case 11: // /< Cache the item and play it.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(itemIndex);
					// Only cacheable items that are not live streams are cached. Without a bound
					// cache service the same address and autoplay flag go to the service as an
					// intent instead.
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(selectedItem.getUri(), false, true);
						} else {
							Intent intentCreator = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intentCreator.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selectedItem.getUri());
							intentCreator.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
							startService(intentCreator);
						}
					}
				}
				break;
			case 12: // /< Cache the item without playing it.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(itemIndex);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(selectedItem.getUri(), false, false);
						} else {
							Intent intentCreator = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intentCreator.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selectedItem.getUri());
							intentCreator.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
							startService(intentCreator);
						}
					}
				}
				break;
			case 13: // /< Cancel caching the item.
				// Cancelling needs the bound cache service. Without it the choice does nothing.
				if (playlist != null && cacheService != null) {
					AudioItem selectedItem = playlist.getItem(itemIndex);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case 14: // /< Play the selected track.
				playTrack(itemIndex);
				break;
			case 15: // /< Skip to the selected track in the playlist.
				playTrack(itemIndex);
				break;
			case 16: // /< Pause the selected track if it is the current one.
				// Acts only when the row is the current track of the playlist the service holds.
				// Auto-play is switched off before the pause intent is sent.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case 17: // /< Stop the selected track if it is the current one.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			case 18: // /< Rewind the selected track in the playlist.
				if (audioService != null && playlist != null) {
					boolean changed;
					// For the current track the service seeks to 0 and the cached resume position
					// is reset. For any other row only the resume position is reset, which needs
					// the cache service. The list redraws only when something changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
						// /< The selected item is the current one, so stop it and move it to the start.
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUriAt(itemIndex), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUriAt(itemIndex), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // /< Delete a cached track.
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(itemIndex);
					if (selectedItem != null) {
						if (cacheService != null) {
							cacheService.deleteCache(selectedItem.getUri());
						} else {
							Intent intentCreator = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intentCreator.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selectedItem.getUri());
							startService(intentCreator);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
	
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			final View stubInflated = stub.inflate();
			if (stubInflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView titleText = (TextView) stubInflated.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						// An unparsable color leaves the default text color.
						titleText.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// /< Keep the default text color.
					}
				}
			}
		}

		// Looked up only if not yet found. updatePlayButtons uses the same lazy lookup.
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
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		// -1 means not yet resolved, so the content type is looked up once.
		if (contentType == -1) {
			contentType = ThemeHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));

			ThemeHelper.applyTheme(this, actionBar, contentType);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.audio95419_background_image);
		}

		boolean startSearchingForPodcast;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			lastError = savedInstanceState.getString(KEY_LAST_HTML);
			
			// /< A saved pending item means track info was being retrieved.
			pendingItem = savedInstanceState.getParcelable(KEY_METADATA_LOADER);
			// Track info counts as in progress when a pending item was saved or the info dialog
			// was showing. Either case makes the playlist load below pass a max age of 0.
			startSearchingForPodcast = (pendingItem != null ? true : showingTrackInfo);
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoUrl = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null) {
				this.setTrackTitle(statusText);
			}
		
			progressPending = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			
			playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		} else {
			startSearchingForPodcast = false;
		}
		// True only on a fresh start. updateList uses it to auto-play the first track once.
		initialSetup = (savedInstanceState == null);
		// While the manager is busy, the playlist arrives later through a PLAYLIST_LOADED or
		// PLAYLIST_EXPANDED broadcast. Otherwise an expandable playlist is requested from the
		// manager, and a fixed one is built here straight from the resource arrays.
		if (!Audio95419_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95419_track_types, R.array.Audio95419_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours, used as the max age of the saved playlist. 0 is passed
				// instead while track info is in progress.
				loadPlaylist((!showingTrackInfo && !startSearchingForPodcast ? 86400000L : 0L));
			} else {
				playlist = new PlaylistExpander(this).setId("Audio95419/playlist_527128_499528_95419").setTracks(this, R.array.Audio95419_track_files, R.array.Audio95419_track_titles, R.array.Audio95419_track_descriptions, R.array.Audio95419_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// Only on a fresh start; after rotation both flags come from the bundle.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio95419_track_types, R.array.Audio95419_track_files);
			}
			if (Audio95419_PlaylistManager.isExpanding(this)) {
				// If the menu does not exist yet, this only sets progressPending, and
				// onCreateOptionsMenu shows the spinner later.
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper2.apply(this);

		// Recorded once at creation; it stays -1 when there is no default display.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = info.position;
		pos += listOffset;
		if (playlist != null && playlist.isValidIndex(pos)) {
			AudioItem selectedItem = playlist.getItem(pos);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhone()) {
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			// Kept so showRefreshProgress and hideRefreshProgress can swap its action view.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/** Called when the activity is being destroyed. */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);

		super.onDestroy();

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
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
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// /< Start the service at the selected position.
		int pos = position + listOffset;
		if (pos >= 0) {
			playTrack(pos);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.refresh: // /< The refresh option.
			// /< Save the current list position before re-expanding the playlist.
			saveListPosition();

			expandPlaylist();
			handled = true;
			break;
		case R.id.share: // /< The share option.
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on: // /< Turn shuffle mode on.
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off: // /< Turn shuffle mode off.
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off: // /< Turn repeat mode off.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single: // /< Repeat a single track.
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all: // /< Repeat all tracks.
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track: // /< Go to the current track.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.stop: // /< Stop the currently playing track.
			if (audioService != null) {
				final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		default:
			break;
		}

		return handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);

		super.onPause();

		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				// /< Set the text for all the controls.
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					// An empty title shows a placeholder, while every other empty field hides its
					// rows.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				
				View shoutcastStationHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastStationLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastStationTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastStationHeading != null) {
						shoutcastStationHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastStationLine != null) {
						shoutcastStationLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastStationTextView != null) {
						shoutcastStationTextView.setText(trackInfoShoutcast);
						shoutcastStationTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastStationHeading != null) {
						shoutcastStationHeading.setVisibility(View.GONE);
					}
					if (shoutcastStationLine != null) {
						shoutcastStationLine.setVisibility(View.GONE);
					}
					if (shoutcastStationTextView != null) {
						shoutcastStationTextView.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoUrl != null && trackInfoUrl.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoUrl);
						descriptionTextView.setVisibility(View.VISIBLE);
						
						// /< Scroll back to the saved Y position.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run now, so the saved scroll offset is applied
							// after the layout pass that sizes the new text.
							scrollView.post(new Audio95419ScrollToTask(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem selectedItem = pendingItem;
			if (selectedItem != null) {
				// A live stream is queried only when its address differs from lastError. The same
				// address shows empty metadata straight away.
				if (selectedItem.getSource().isLiveStream()) { // /< Live streams get their track info from the stream server.
					if (isNewTrack(selectedItem.getUri())) {
						pendingItem = selectedItem;
						Audio95419LoadCallback loadListener = new Audio95419LoadCallback(this, selectedItem);
						MetadataTask2 task = new MetadataTask2(loadListener);
						infoTask = task;
						task.execute(new String[] {selectedItem.getUri()});
					} else {
						postTrackInfo(selectedItem, TrackMetadata.empty());
					}
				} else {
					pendingItem = selectedItem;
					Audio95419TrackInfoCallback loadListener = new Audio95419TrackInfoCallback(this, selectedItem);
					// Assets are opened under the playlist folder. Folder "a" and file "b.mp3"
					// open "a/b.mp3", and a null or empty folder opens the file name alone. On
					// IOException the loader and pending item are cleared and the error is posted.
					if (selectedItem.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(loadListener);
						infoTask = task;
						try {
							String fileName = selectedItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : "Audio95419/playlist_527128_499528_95419";
							String path = (folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName);
							task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Audio95419TrackReadyTask(this, selectedItem));
							}
						}
					} else {
						MetadataLoadTask task = new MetadataLoadTask(loadListener);
						infoTask = task;
						task.execute(new String[] {selectedItem.getUri()});
					}
				}
			} else if (handler != null) {
				// With no pending item there is nothing to load, so a no-track-info message is
				// posted instead.
				handler.post(new Audio95419TrackInfoFailedTask(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getShuffleMode();
				int itemId = (mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				menuItem = subMenu.findItem(itemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int itemId;
				switch (mode) {
				default:
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				}
				menuItem = subMenu.findItem(itemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.isEnabled();
			final PlaylistStatus status = Audio95419_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restore list position.
		listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so later resumes keep the current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// Save list position.
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable(KEY_LIST_STATE, listState);

		if (pendingItem != null) {
			bundle.putParcelable(KEY_METADATA_LOADER, pendingItem);
		}
		bundle.putString(KEY_LAST_HTML, lastError);
		bundle.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			// /< Get the current Y position of the scrollview and save it before rotating.
			View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScrollView != null) {
				trackInfoScrollY = trackInfoScrollView.getScrollY();
				bundle.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		
		bundle.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		bundle.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		bundle.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		bundle.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		bundle.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		bundle.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoUrl);
		bundle.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, progressPending);
		bundle.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
		bundle.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

		bundle.putString(KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The cache service is bound while the screen is started, so downloads can be cancelled.
		bindService(new Intent(this, AudioCacheService.class), ringtoneConnection, Context.BIND_AUTO_CREATE);

		AdManager.onActivityStarted(this);

		ThemeHelper.applyActionBarTheme(getSupportActionBar(), contentType);

		playerType = PodcastPreferences.getPlaybackMode(this);

		// /< Bind to the audio service.
		if (!serviceBound && !serviceStarted) {
			// Set before bindService. onStop clears it again only when the connection was bound.
			serviceStarted = true; // /< Ensure only one bind is requested.
			Intent serviceIntent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio95419$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio95419$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio95419$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// The seek bar stays disabled until the service connection supplies audioService.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The cache service bound in onStart is let go here.
		unbindService(ringtoneConnection);

		if (playlistExpandable) {
			if (!Audio95419_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceStarted = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		titleView = null;
		seekBar = null;
		
		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The adapter is created once, and later calls only swap its playlist. The list position saved
	 * by saveListPosition is then restored.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95419));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
	
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// /< Restore the list position saved in onPause().
				getListView().setSelectionFromTop(index, top);
			}
			
			// Auto-play only on first setup, when the service is stopped or paused on a different
			// playlist. The flag is cleared only when both playlist and service are present, so a
			// later call can still start playback.
			if (initialSetup && playlist != null && audioService != null) {
				// /< Start playing the first track automatically if the service isn't busy with this playlist.
				boolean serviceSame = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !serviceSame)) {
					playTrack(0);
				}
				initialSetup = false;
			}
		}
	}

	/**
	 * Stores the track info fields for the given item and metadata.
	 * 
	 * @param item the item whose info is shown.
	 * @param metadata the stream metadata, or the empty metadata if there is none.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoUrl = item.getDescription();
	}

	/**
	 * Shows the track info for the item once loading has ended.
	 * 
	 * @param item the item whose info is shown.
	 * @param metadata the metadata that was loaded.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new AltTrackLoadedRunnable(this, item, metadata));
		}
	}

	/**
	 * Indicates whether a cached copy of the given item exists.
	 * 
	 * @param uri the address of the item.
	 * 
	 * @return true if the cached file exists.
	 */
	boolean isCachedFile(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the service's current track selected.
	 * 
	 * @param newPlaylist the newly loaded playlist.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// playlist is the activity field, which the receivers set to newPlaylist before
				// calling.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentTrack = servicePlaylist.getCurrentIndex();
					if (currentTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
						AudioItem selectedItem = audioService.getCurrentItem();
						if (selectedItem != null) {
							currentTrack = newPlaylist.indexOf(selectedItem);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOfUri(selectedItem.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE counts as no phone.
	 */
	private boolean isPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean result = (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return result;
	}

	/**
	 * Prefers the service's now-playing text, skipping the no_track placeholder, and appends the
	 * item address when showsUri is true. Otherwise it describes the local current item. If the
	 * text is still empty, the content title is shared.
	 */
	private Intent buildShareIntent() {
		// /< Create the intent for sending the text description to someone...
		String toSpeak = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				toSpeak = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (toSpeak.length() > 0) {
					toSpeak += " ";
				}
				toSpeak += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			toSpeak = describeItem(playlist.getCurrentItem());
		}
		if (toSpeak.length() == 0) {
			toSpeak = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, contentType));
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, toSpeak);
		return sendIntent;
	}
	
	/**
	 * Before the menu exists the request is only remembered, and onCreateOptionsMenu calls this
	 * again.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else { // /< It's not there, so mark it as to be done.
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Looked up on every call because onStop nulls the field. The bar is enabled only while the
	 * service plays this playlist. A position or duration of -1 shows 0:00. progressUpdater runs
	 * 1000 ms later, and only while playing. The listener is set again on each call.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaybackActive()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (titleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new AltProgressSeekListener2(this));
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Shows either the play or the pause button.
	 * 
	 * @param playing true if the service reports that it is playing.
	 */
	void updatePlayButtons(boolean playing) {
		boolean showPause = (playing && isPlaybackActive());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Stops the progress ticker and shows the current time. */
	void showCurrentTime() {
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/** Starts the progress ticker. */
	void startBlinking() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/** Moves the seek bar and the current time back to the start. */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/** Updates the shuffle and repeat indicators from the preferences. */
	void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	private void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * The mode goes to the local playlist, the service playlist and the preferences. The local
	 * list is reshuffled each time shuffle turns on. The service list is reshuffled unless
	 * hasSameOrder reports the local order. The mode is stored by enum name, so renaming a
	 * constant makes getShuffleMode throw on old values.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String description) {
		if (playlist != null) {
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) { // /< Reshuffle the playlist.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(KEY_PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}
		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatImage != null) {
			switch (repeatMode) {
			case OFF:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * The mode goes to the service, the local playlist and the preferences. It is stored by enum
	 * name for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String description) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(KEY_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}

	/**
	 * Builds "Title (Artist, Album, Year)" and leaves out missing parts, so title "T" with only
	 * album "B" gives "T (B)". Without a title the address is used. The result is always wrapped
	 * in listening_to, even when empty or for a null item.
	 */
	private String describeItem(AudioItem audioItem) {
		String toSpeak = "";
		if (audioItem != null) {
			toSpeak = audioItem.getTitle();
			if (toSpeak != null && toSpeak.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					toSpeak += " (";
					if (hasArtist) {
						toSpeak += artist;
						if (hasAlbum) {
							toSpeak += ", " + album;
						}
						if (hasYear) {
							toSpeak += ", " + year;
						}
						toSpeak += ")";
					} else if (hasAlbum) {
						toSpeak += album;
						if (hasYear) {
							toSpeak += ", " + year;
						}
						toSpeak += ")";
					} else if (hasYear) {
						toSpeak += year;
						toSpeak += ")";
					}
				}
				if (audioItem.showsUri()) {
					if (toSpeak.length() > 0) {
						toSpeak += " ";
					}
					toSpeak += audioItem.getUri();
				}
			} else {
				// /< Without a title, fall back to the item's address.
				toSpeak = (audioItem.getUri() != null && audioItem.getUri().length() > 0 ? audioItem.getUri() : "");
			}
		}
		
		toSpeak = getString(R.string.listening_to, toSpeak);
		return toSpeak;
	}
	
	/**
	 * Indicates whether track info should be downloaded for the given address.
	 * 
	 * @param newHtml the address of the stream.
	 * 
	 * @return true if the address differs from the last one, or false if it is the same.
	 */
	boolean isNewTrack(String newHtml) {
		boolean newTrack = (newHtml != null && !newHtml.equals(lastError));
		return newTrack;
	}

	/**
	 * Sets the audio item at the selected position as a ringtone, notification sound, or alarm sound.
	 * 
	 * @param position the position of the item in the playlist.
	 * @param categoryType the RingtoneManager type (TYPE_RINGTONE, TYPE_NOTIFICATION, or TYPE_ALARM).
	 */
	private void setAsSound(int position, int categoryType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // /< Only do this if we have access to the SD card.
			if (playlist != null) {
				AudioItem selectedItem = (playlist.isValidIndex(position) ? playlist.getItem(position) : null);
				if (selectedItem != null) {
					if (selectedItem.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(categoryType)), Toast.LENGTH_LONG).show();
					} else {
						if (!isPhone() && categoryType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							final Intent intentCreator = new Intent(this, SetRingtoneService.class);
							intentCreator.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", selectedItem);
							intentCreator.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intentCreator.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", categoryType);
							startService(intentCreator);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(categoryType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Throws for any other type; this class passes only the three RingtoneManager types.
	 */
	private String ringtoneTypeName(int type) {
		String result;

		switch (type) {
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		}

		return result;
	}

	/**
	 * maxAge is passed to the manager in milliseconds. The outcome arrives as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intentCreator = new Intent("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.action.LOAD", null, this, Audio95419_PlaylistManager.class);
		intentCreator.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95419_playlist.json");
		intentCreator.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intentCreator);
	}

	/**
	 * Indicate whether the service is playing this activity's playlist.
	 * 
	 * @return true if the service has this activity's playlist, or false if it does not.
	 */
	final boolean isPlaybackActive() {
		boolean result = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
		return result;
	}

	/**
	 * Display a short toast to the user, reusing the previous toast.
	 * 
	 * @param description the text to display to the user.
	 */
	private void showToast(String description) {
		// One toast is reused, so quick toggles replace its text instead of queueing toasts.
		if (description != null && description.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(description);
				toast.show();
			}
		}
	}

	/**
	 * position is a playlist index, and the adapter is read at the same index. titleView is
	 * cleared so the next refreshSeekBar sets the title from the service. Without a bound service
	 * the play intent also requests the bind.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", position);
			startService(serviceIntent);
			titleView = null;
			if (!serviceBound) {
				serviceStarted = true; // /< Ensure only one bind is requested.
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}
	
	/**
	 * Update the total time view with the passed-in string.
	 * 
	 * @param time the text to display in the time view.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	/**
	 * Update the current time view with the passed-in string.
	 * 
	 * @param time the text to display in the time view.
	 */
	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/**
	 * The local playlist shadows the field. It is built without tracks and passed to the manager
	 * through its static slot before the intent starts. If the build fails, a toast is shown and
	 * the current list is redisplayed.
	 */
	final void expandPlaylist() {
		Intent intentCreator = new Intent("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95419_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this).setId("Audio95419/playlist_527128_499528_95419").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Audio95419_PlaylistManager.setCurrentPlaylist(playlist);
			intentCreator.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95419_track_files);
			intentCreator.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95419_track_titles);
			intentCreator.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95419_track_descriptions);
			intentCreator.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95419_track_types);
			intentCreator.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95419_playlist.json");
			intentCreator.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intentCreator);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Updates the track title view with the current track title.
	 * 
	 * @param trackTitle the track title to set.
	 */
	final void setTrackTitle(String trackTitle) {
		// statusText is stored even when the view is missing, so it is still saved across
		// rotation.
		statusText = trackTitle;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(trackTitle);
		}
	}

	/**
	 * Returns the current repeat mode.
	 * 
	 * The current repeat mode is the one that user last requested.
	 * 
	 * @return the currently configured repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(KEY_REPEAT_MODE, RepeatMode.OFF.name()));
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
	 * Returns the current shuffle mode.
	 * 
	 * The current shuffle mode is the one that user last requested.
	 * 
	 * @return the currently configured shuffle mode.
	 */
	final PlayOrder getShuffleMode() {
		// The stored name defaults to SEQUENTIAL. valueOf throws on an unknown name and never
		// returns null. The fallbacks run only without preferences.
		PlayOrder shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			shuffleMode = PlayOrder.valueOf(prefs.getString(KEY_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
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
	 * Saves the scroll position of the list view so it can be restored later.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();

		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		// /< Store the current list position.
		SharedPreferences listPositions = this.getPreferences(MODE_PRIVATE);
		if (listPositions != null) {
			SharedPreferences.Editor editor = listPositions.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		Intent intentCreator = new Intent("com.DraleRo.OumKalthoum.Audio95419.PlaylistManager.action.SAVE", null, this, Audio95419_PlaylistManager.class);
		intentCreator.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95419_playlist.json");
		Audio95419_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intentCreator);
	}
}

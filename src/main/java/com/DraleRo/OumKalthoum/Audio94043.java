/*
 * List screen for one fixed playlist built from resource arrays, played through a bound audio
 * service, with downloads handled by a bound cache service. onCreate either builds the playlist at
 * once or, when it is expandable, asks the playlist manager service to load or expand it; the
 * results arrive as broadcasts to receivers registered in onStart and unregistered in onStop.
 * Play, pause, stop and track choices go to the audio service as start-service intents, and its
 * state broadcasts drive the seek bar, buttons and title. Repeat and shuffle modes persist in
 * shared preferences, and track details are fetched by background tasks for a dialog.
 */
package com.DraleRo.OumKalthoum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
 * Lists the tracks of a playlist and controls their playback.
 */
public class Audio94043 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared helper that onCreate asks whether the action bar shows home-as-up for this list;
	 * created once in the static initializer.
	 */
	private static HomeAsUpHelper actionBarHelper;
		
	private static boolean initialized;

	static {
		initialized = true;
		actionBarHelper = new HomeAsUpHelper();
	}
	
	/**
	 * Theme id, where -1 means not resolved yet; onCreate fills it from ThemeHelper, and it is
	 * reused for the action bar and the share text.
	 */
	int theme;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog; onSaveInstanceState reads it from the live dialog
	 * and onCreate restores it so the dialog reopens at the same place.
	 */
	int trackInfoScrollY;
	/**
	 * These track info strings feed dialog 2 in onPrepareDialog, where a null or empty value hides
	 * its section; all survive recreation through the instance state bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched for the progress dialog; saved as GettingTrackInfo
	 * while non-null so a recreated activity knows a fetch was under way, and cleared once results
	 * are shown.
	 */
	AudioItem pendingItem;
	/**
	 * Background metadata fetch started by onPrepareDialog; onDestroy cancels it.
	 */
	TrackInfoTask currentTask;
	/**
	 * Last stream URI seen by isNewHtml; a live stream whose URI matches gets empty metadata
	 * instead of a new fetch. Persisted across recreation.
	 */
	volatile String lastHtml;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private PlaylistCacheSyncTaskAlt trackInfoTask;
	private PlaybackMode playerType;
	/**
	 * True when the tracks come through the playlist manager's load, expand and save requests
	 * rather than being built in onCreate; onRestart and onStop act only when it is set.
	 */
	private boolean playlistExpandable;
	/**
	 * True only on a fresh launch; updateListView uses it once to start the first track, then
	 * clears it.
	 */
	boolean restoreSelection;
	private int lastRotation;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Refresh action whose view shows the progress spinner; null before the menu is built or when
	 * refresh is removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a showProgress call made before the menu existed; onCreateOptionsMenu replays it,
	 * and it is saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the options menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	private Toast toast;
	/**
	 * serviceBound marks a live audio service binding and bindRequested one already asked for;
	 * onStart binds only when both are false, and onStop resets both after unbinding.
	 */
	boolean serviceBound;
	private boolean bindRequested;
	/**
	 * Guards the cache service binding: onStart binds while it is false and onStop unbinds only
	 * while it is true.
	 */
	boolean playerConnected;
	/**
	 * These flags gate the ringtone, notification, alarm and share context-menu entries and their
	 * handlers, and the share action in the options menu; the constructor sets them all true.
	 */
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareMenuEnabled;
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean interacting;
	/**
	 * Created in the constructor, so its posts run on the thread that built the activity; track
	 * info results go through it.
	 */
	private final Handler handler;
	/**
	 * Added to list row positions to get playlist indexes in the list click and context menu
	 * handlers.
	 */
	private int listOffset;
	Playlist playlist;
	PlaylistLoadTask listAdapter;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Text last given to setTrackTitle; saved as StatusText and compared with the no-track string
	 * by the service receiver.
	 */
	String statusText;
	private ServiceConnection audioServiceConnection;
	private ServiceConnection cacheServiceConnection;
	/**
	 * Ticker around the blink runnable; startBlinking starts it while paused and stopBlinking
	 * stops it.
	 */
	ProgressTicker controlsHider;
	/**
	 * Posted one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater;
	private Audio94043$AudioServiceReceiver audioServiceReceiver;
	private Audio94043$SetRingtoneReceiver setRingtoneReceiver;
	private Audio94043$PlaylistManagerReceiver playlistManagerReceiver;

	//**************************************************************************

	public Audio94043() {
		super();
		
		// -1 makes onCreate look up the theme.
		theme = -1;
		playerType = PlaybackMode.STREAM;
		playlistExpandable = false;
		lastRotation = -1;
		retainingConfig = false;
		progressPending = false;
		needRefreshAction = false;
		showingTrackInfo = false;
		toast = null;
		serviceBound = false;
		bindRequested = false;
		playerConnected = false;
		ringtoneEnabled = true;
		notificationEnabled = true;
		alarmEnabled = true;
		shareEnabled = true;
		shareMenuEnabled = true;
		interacting = false;
		handler = new Handler();
		// Each connection is created once and reused, since unbindService needs the same
		// ServiceConnection instance that bindService got.
		audioServiceConnection = new PlayerServiceConnection3(this);
		cacheServiceConnection = new CacheServiceConnection17(this);
		controlsHider = new ProgressTicker(new BlinkRunnable16(this));
		progressUpdater = new ProgressUpdateRunnable14(this);
	}

	//**************************************************************************

	/**
	 * Formats a playback position for display.
	 * @param position The position to format.
	 * @return The formatted time.
	 */
	static String formatTime(int position) {
		// Used for POSITION_CHANGED broadcasts; the same formatter serves updateSeekBar.
		return TimeFormatter.format(position);
	}

	//**************************************************************************

	/**
	 * Builds the "listening to" text that describes the given track.
	 * @param currentItem - The track to describe.
	 * @return The text to use.
	 */
	private String describeItem(AudioItem currentItem) {
		String text = "";
				
		if (currentItem != null) {
			text = currentItem.getTitle();
			
			if ((text != null) && (text.length() > 0)) {
				String album = currentItem.getAlbum();
				String label = currentItem.getArtist();
				String disc = currentItem.getYear();
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasLabel = ((label != null) && (label.length() > 0));
				boolean hasDisc = ((disc != null) && (disc.length() > 0));
				
				// Extra fields go in parentheses, comma-separated in album, artist, year order,
				// skipping empty ones: title Song, album A, no artist and year 1960 give Song (A,
				// 1960).
				if (hasAlbum || hasLabel || hasDisc) {
					text += " (";
					
					if (hasAlbum) {
						text += album;
						
						if (hasLabel) {
							text += ", " + label;
						}
	
						if (hasDisc) {
							text += ", " + disc;
						}
					} else {
						if (hasLabel) {
							text += label;
							
							if (hasDisc) {
								text += ", " + disc;
							}
						} else {
							if (hasDisc) {
								text += disc;
							}
						}
					}
					
					text += ")";
				}

				// Items that show their URI get it appended after a space.
				if (currentItem.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					
					text += currentItem.getUri();
				}
			} else {
				// With no title the URI alone is used, or an empty text when the URI is missing
				// too.
				text = currentItem.getUri();
				if ((text == null) || (text.length() <= 0)) {
					text = "";
				} else {
					text = currentItem.getUri();
				}
			}
		}
		
		// Even a null item yields the listening_to string, formatted with an empty text.
		return getString(R.string.listening_to, text);
	}
	
	//**************************************************************************

	/**
	 * Sets the given audio item as a sound so that it can be selected in another app.
	 * @param index The index of the sound to set.
	 * @param type The type of sound, such as ringtone or alarm.
	 */
	private void setAsSound(int index, int type) {
		// Checks run in order: external storage mounted, playlist present, valid index, not a live
		// stream, and a phone for ringtones; each failure shows its own long toast.
		String diskState = Environment.getExternalStorageState();
		boolean hasStorage = Environment.MEDIA_MOUNTED.equals(diskState);
		if (hasStorage) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(index) ? playlist.getItem(index) : null);
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
												getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
											 Toast.LENGTH_LONG).show();
					} else {
						// The ringtone service gets the item, the playlist folder and the sound
						// type; the ringtone receiver registered in onStart listens for its
						// RINGTONE_SET and ERROR broadcasts.
						Intent service = new Intent(this, SetRingtoneService.class);
						service.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						service.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
										 playlist.getFolder());
						service.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(service);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
										 Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
									 Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
										   getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	//**************************************************************************

	/**
	 * Loads the current playlist.
	 * @param expirationInterval The number of millisecs for which the loaded playlist will be
	 *                           considered up-to-date, based on when it was last saved.
	 */
	private void loadPlaylist(long expirationInterval) {
		Intent service = new Intent("com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.action.LOAD", null,
									this, Audio94043_PlaylistManager.class);
		service.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94043_playlist.json");
		// onCreate passes 0 while track info is showing or being fetched and 86400000 ms (24
		// hours) otherwise; onRestart passes 24 hours.
		service.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationInterval);
		startService(service);
	}

	//**************************************************************************

	private void updateListView(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only hand it the current playlist, so the
			// list keeps one adapter across reloads.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94043));
			} else {
				PlaylistAdapter currentAdapter = (PlaylistAdapter) getListAdapter();
				if (currentAdapter != null) {
					currentAdapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position saved by saveListPosition in this activity's own
			// preferences; index 0 and offset 0 are used when nothing was saved.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// On a fresh launch the first track starts when the service is idle, or stopped on
			// another playlist; clearing restoreSelection makes this happen once.
			if (restoreSelection && (playlist != null) && (audioService != null)) {
				final boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				
				if (audioService.isIdle() || (audioService.isStopped() && !isPlayingPlaylist)) {
					playTrack(0);
				}

				restoreSelection = false;
			}
		}
	}

	//**************************************************************************

	/**
	 * Updates the list view of the given activity.
	 */
	static void refreshListView(Audio94043 audio, ListView listView) {
		audio.updateListView(listView);
	}

	//**************************************************************************

	/**
	 * Fills in the track info fields for a stream from its metadata.
	 * @param audio The activity to fill in.
	 * @param item The audio item being displayed.
	 * @param metadata The corresponding metadata.
	 */
	static void fillStreamTrackInfo(Audio94043 audio, AudioItem item, TrackMetadata metadata) {
		// Compared by reference with TrackMetadata.empty(), so only that object or null takes the
		// plain-title branch.
		if ((metadata != null) && (metadata != TrackMetadata.empty())) {
			String newline = System.getProperty("line.separator");
			// A non-empty song title goes under the station title after a blank line.
			if (metadata.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online; the following lines give current and unique
			// listeners, peak, maximum and bitrate, one per line.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
					: audio.getString(R.string.metadata_status_offline)).append(newline)
					.append(audio.getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()),
					Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(audio.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(audio.getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(audio.getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year, so onPrepareDialog hides those sections.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	//**************************************************************************

	/**
	 * Displays the given track info in the pending dialog.
	 * @param item The audio item being displayed.
	 * @param metadata The corresponding metadata.
	 */
	private void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Clearing the task and pending item first means a later save records no fetch in
		// progress; the display is queued on the handler, so this can be called from a task
		// callback.
		currentTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new TrackLoadRunnable(this, item, metadata));
		}
	}

	//**************************************************************************

	/**
	 * Updates the indicator that shows the shuffle mode.
	 * @param mode The shuffle mode.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (icon != null) {
			switch (mode) {
			case SEQUENTIAL:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	//**************************************************************************

	/**
	 * Sets the playlist shuffle mode.
	 * @param mode The shuffle mode.
	 * @param message The message to display, if any.
	 */
	private void setPlaylistMode(PlayOrder mode, String message) {
		// The activity's playlist is reordered first so the service's playlist can be compared
		// with it below.
		if (playlist != null) {
			playlist.setPlayOrder(mode);

			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist audioPlaylist = ((audioService != null) ? audioService.getPlaylist() : null);
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(mode);

			if (mode == PlayOrder.SHUFFLE) {
				// The service's playlist is shuffled on its own only when its order does not
				// already match the activity's.
				final boolean poolMatches = ((playlist != null) && audioPlaylist.hasSameOrder(playlist));
				if (!poolMatches) {
					audioPlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);
		
		// Stored under PLAYLIST_MODE in the shared AudioActivity preferences, which getShuffleMode
		// reads; commit writes synchronously before the toast.
		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	//**************************************************************************

	/**
	 * Updates the indicator that shows the repeat mode.
	 * @param mode The repeat mode.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
		if (icon != null) {
			switch (mode) {
			case OFF:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	//**************************************************************************

	/**
	 * Sets the playlist repeat mode.
	 * @param mode The repeat mode.
	 * @param message The message to display, if any.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// Both the service and the activity's playlist get the mode before it is stored under
		// REPEAT_MODE for getRepeatMode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	//**************************************************************************

	/**
	 * Shows either the play or the pause button, based on the media player's state.
	 * @param playing Indicates if the service is playing content or not.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing and the service holds this playlist; in every other case
		// play shows, so playback of another playlist leaves play visible here.
		boolean buttonsForPlaylist = false;
		if (playing && isPlayingPlaylist()) {
			buttonsForPlaylist = true;
		}
		
		// Buttons are looked up on first use and cached; a missing view is skipped.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (buttonsForPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (buttonsForPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	//**************************************************************************

	/**
	 * Constant flag checked when the player state changes.
	 */
	static boolean isStatusLoggingEnabled() {
		return true;
	}

	//**************************************************************************

	/**
	 * Checks whether the given URI has a cached file.
	 * @param audio The activity whose cache service is used.
	 * @param uri The URI of the track.
	 * @return A value indicating whether or not the cached file exists.
	 */
	static boolean isCached(Audio94043 audio, String uri) {
		// Short-circuit order keeps getFilePath from running without a bound cache service or with
		// a null or empty URI.
		return (audio.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audio.audioCacheService.getFilePath(uri)).exists();
	}

	//**************************************************************************

	/**
	 * Checks whether or not the given HTML looks different than the last HTML processed.
	 * @param html The current HTML.
	 * @return A value indicating whether or not the HTML differs from the last seen.
	 */
	private boolean isNewHtml(String html) {
		// Null is never new; any other value is new unless it equals lastHtml.
		return ((html != null) && !html.equals(lastHtml));
	}
	
	//**************************************************************************

	/**
	 * Tells the player to start playing the specified track.
	 * @param index The 0-based index of the track to play.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		// The list adapter must already be set, since the item is read from it at this index.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-play is turned off and the explicit play intent carries the index to start.
			audioService.setAutoPlay(false);
			
			//Start fetching and playing the desired track:
			Intent serviceIntent = new Intent(audioService.getPlayAction(),
				null, this, audioService.getClass());
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
			startService(serviceIntent);
			
			// Dropping the cached title view makes the next updateSeekBar look it up again and
			// load the title from the service.
			trackTitleView = null;

			// Without a binding the same intent is used to bind; when bound the seek bar is
			// refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	//**************************************************************************

	static void postTrackInfo(Audio94043 audio, AudioItem item, TrackMetadata metadata) {
		audio.showTrackInfo(item, metadata);
	}

	//**************************************************************************

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track.
	 * @param audio The activity whose service is updated.
	 * @param playlist The new playlist.
	 */
	static void syncServicePlaylist(Audio94043 audio, Playlist playlist) {
		// Does nothing without a service or a new playlist. When the service's playlist is neither
		// the activity's current one nor the new one, it returns before touching the service.
		if ((audio.audioService != null) && (playlist != null)) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.isSamePlaylist(audio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// The service playlist's current index is kept when its item matches the
					// service's current item; otherwise that item is found in the new playlist by
					// item, then by URI. If it sits at index 5, index 5 becomes current; an index
					// isValidIndex rejects, such as -1, leaves the current index as it was.
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index),
														   audio.audioService.getCurrentItem())) {
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's player state before replacing the service's
				// playlist.
				playlist.setPlayerState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.refresh();
		}
	}

	//**************************************************************************

	static void setPlayPauseState(Audio94043 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}

	//**************************************************************************

	/**
	 * Sends transient message to user. Safe to call multiple times in a row.
	 * @param message The message to show.
	 */
	private void showToast(String message) {
		// One Toast is kept and its text replaced, so repeated calls update a single message
		// instead of queueing several.
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	//**************************************************************************

	/**
	 * Constant flag checked when the playback position changes.
	 */
	static boolean isPositionLoggingEnabled() {
		return false;
	}

	//**************************************************************************

	static boolean checkNewHtml(Audio94043 audio, String html) {
		return audio.isNewHtml(html);
	}

	//**************************************************************************

	/**
	 * Gets the label for a type of sound.
	 * @param type The sound type.
	 * @return The type's label.
	 */
	private String getSoundTypeLabel(int type) {
		String typeName;
		// Only the ringtone, notification and alarm types have labels; any other value throws
		// IllegalArgumentException.
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	//**************************************************************************

	/**
	 * Sets the total time to display based on the current playable content.
	 * @param text The time to display.
	 */
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	//**************************************************************************

	/**
	 * Constant flag checked when the now playing text changes.
	 */
	static boolean isTextLoggingEnabled() {
		return true;
	}

	//**************************************************************************

	static int resetTrackInfoScroll(Audio94043 audio) {
		// Resets the dialog scroll offset and returns the value just stored.
		audio.trackInfoScrollY = 0;
		return 0;
	}

	//**************************************************************************

	/**
	 * Sets the current time to display based on the current playable content.
	 * @param text The time to display.
	 */
	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	//**************************************************************************

	/**
	 * Constant flag checked when the cache or playlist changes.
	 */
	static boolean isCacheLoggingEnabled() {
		return false;
	}

	//**************************************************************************

	static AudioItem clearPendingItem(Audio94043 audio) {
		audio.pendingItem = null;
		return null;
	}

	//**************************************************************************

	/**
	 * Loads additional tracks to the playlist.
	 */
	final void expandPlaylist() {
		// The intent uses the application context. The playlist built here, with the fixed id and
		// the stored modes, is placed in the manager's shared slot before the request starts, and
		// the resource array ids name the tracks to add.
		Intent serviceIntent = new Intent("com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio94043_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this).
				setId("Audio94043/playlist_527128_499528_94043").
				setSource(PlaylistSource.AUTOMATIC).
				setPlayOrder(getShuffleMode()).
				setRepeatMode(getRepeatMode()).
				setOwner(getClass().getName()).
				build();
		if (playlist != null) {
			Audio94043_PlaylistManager.setCurrentPlaylist(playlist);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio94043_track_files);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio94043_track_titles);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio94043_track_descriptions);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio94043_track_types);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
					"Audio94043_playlist.json");
			// The manager also saves the playlist once it is expanded.
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			// The spinner runs until an EXPANDED or ERROR_EXPANDING broadcast calls hideProgress;
			// before the menu exists it is deferred through progressPending.
			showProgress();
		} else {
			// When no playlist could be built, the list is refreshed with the playlist already
			// held.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
								 Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	//**************************************************************************

	/**
	 * Sets the track title to display based on the current playable content.
	 * @param text The title to display.
	 */
	final void setTrackTitle(String text) {
		// statusText is kept even when the view is missing, so the title reaches the saved
		// instance state.
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	//**************************************************************************

	static TrackInfoTask clearCurrentTask(Audio94043 audio) {
		audio.currentTask = null;
		return null;
	}

	//**************************************************************************

	/**
	 * Gets the current repeat mode.
	 * @return The current repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		
		// getString returns the OFF default when nothing is stored, so the fallback chain below
		// runs only when the preferences object is null; a stored value that is not a RepeatMode
		// name makes valueOf throw.
		SharedPreferences prefs = getSharedPreferences(
			"com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		
		return mode;
	}

	//**************************************************************************

	/**
	 * Gets the current shuffle mode.
	 * @return The current shuffle mode.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;

		// As in getRepeatMode: the SEQUENTIAL default makes the fallbacks run only without a
		// preferences object, and an unknown stored name throws.
		SharedPreferences prefs = getSharedPreferences(
			"com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return mode;
	}

	//**************************************************************************

	/**
	 * Saves the list position and the playlist state to the preferences.
	 */
	private void saveListPosition() {
		// Stores the first visible row and its pixel offset from the list top, which
		// updateListView restores with setSelectionFromTop; an empty list stores offset 0. Player
		// state and current index are added when a playlist exists.
		int firstVisible = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = (firstChild == null) ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisible);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	//**************************************************************************

	/**
	 * Checks whether the audio service is playing this activity's playlist.
	 * @return A value indicating whether or not it is.
	 */
	final boolean isPlayingPlaylist() {
		// True only with both a service and a playlist whose isSamePlaylist matches the service's;
		// the controls use it to choose between driving the service and moving the local cursor.
		return (audioService != null) && (playlist != null)
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	//**************************************************************************

	static void stopBlinking(Audio94043 audio) {
		// Does nothing until the current time view has been looked up; otherwise the ticker stops
		// and the time is forced visible.
		if ((audio.controlsHider != null) && (audio.currentTimeView != null)) {
			audio.controlsHider.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	//**************************************************************************

	/**
	 * Checks whether the device has a phone.
	 * @return A value indicating whether or not ringtones can be used.
	 */
	private boolean hasTelephony() {
		// A missing telephony manager counts as having a phone; only PHONE_TYPE_NONE rules
		// ringtones out.
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	//**************************************************************************

	/**
	 * Creates an intent that shares what is being listened to.
	 * @return The share intent.
	 */
	private Intent createShareIntent() {
		String description = "";
		// Uses the service's now-playing text unless it is empty or the no-track placeholder,
		// appending the item's URI when the item shows it; with no track, the playlist's current
		// item is described instead.
		if ((audioService != null) && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0)
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.showsUri()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			description = describeItem(playlist.getCurrentItem());
		}
		// An empty description falls back to listening to the app title.
		String text = (description.length() == 0)
				? getString(R.string.listening_to, ThemeHelper.getAppTitle(this, theme)) : description;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	//**************************************************************************

	/**
	 * Shows the progress indicator in the refresh action, or remembers to do so once it exists.
	 */
	private void showProgress() {
		// The spinner replaces the refresh item's view; before the menu exists the request is
		// remembered and applied in onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	//**************************************************************************

	static void resetSeekBar(Audio94043 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	//**************************************************************************

	/**
	 * Hides the progress indicator in the refresh action.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag also drops a spinner request that was never shown.
		progressPending = false;
	}

	//**************************************************************************

	/**
	 * Updates the seek bar, times and title from the audio service.
	 */
	final void updateSeekBar() {
		// Looked up on each call, since onStop drops the seek bar; it is enabled only while the
		// service plays this playlist, and with no service it is simply disabled.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The maximum is the track duration, so progress values are positions in the
					// same units.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position or duration of -1 shows as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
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
					// The progress runnable is scheduled one second ahead only while playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is set on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener11(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	//**************************************************************************

	/**
	 * Saves the playlist to the preferences.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.action.SAVE", null,
				this, Audio94043_PlaylistManager.class);
		serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
				"Audio94043_playlist.json");
		// The playlist goes into the manager's shared slot before the service starts, so the SAVE
		// request finds it there.
		Audio94043_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

	//**************************************************************************

	static void startBlinking(Audio94043 audio) {
		if (audio.controlsHider != null) {
			audio.controlsHider.start();
		}
	}

	//**************************************************************************

	static void updateIndicators(Audio94043 audio) {
		// Both indicators read the modes from preferences, not from the playlist.
		audio.updateShuffleIndicator(audio.getShuffleMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	//**************************************************************************

	static void playFirstTrack(Audio94043 audio) {
		audio.playTrack(0);
	}

	//**************************************************************************

	static boolean clearRestoreSelection(Audio94043 audio) {
		audio.restoreSelection = false;
		return false;
	}

	//**************************************************************************

	static PlaylistLoadTask clearPlaylistLoadTask(Audio94043 audio) {
		audio.listAdapter = null;
		return null;
	}

	//**************************************************************************
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	//**************************************************************************

	@Override
	public void onBackPressed() {
		// AdManager is notified before the default back handling runs.
		AdManager.onActivityPostResume(this);
		
		super.onBackPressed();
	}

	//**************************************************************************

	@Override
	public void onClick(View control) {
		if (control != null) {
			final int rid = control.getId();
			
			if (rid == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist before play, and the intent names its current
					// index, or 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent serviceIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
					serviceIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
										   (playlist != null) ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			} else if (rid == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (rid == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (rid == R.id.prev) {
				// When the service plays this playlist it changes tracks itself; otherwise only
				// the local cursor moves and the rows are redrawn to show it.
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPrevAction(),
						null, this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
										 Toast.LENGTH_LONG).show();
				}
			} else if (rid == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(),
						null, this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.moveToNext(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
										 Toast.LENGTH_LONG).show();
				}
				
			} else if (rid == R.id.indicator_shuffle_box) {
				// Reads the stored mode: SEQUENTIAL switches to SHUFFLE and any other value back
				// to SEQUENTIAL.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (rid == R.id.indicator_repeat_box) {
				final RepeatMode oldMode = getRepeatMode();
				
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
				// the new mode.
				switch (oldMode) {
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

	//**************************************************************************

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		
		int resId = item.getItemId();
		// Item ids are list row positions set by onCreateContextMenu; adding listOffset turns them
		// into playlist indexes. An id of -1 goes to the superclass.
		if (resId != -1) {
			resId += listOffset;

			// The group id picks the action; an unknown group returns the superclass result at
			// once, and every known group reports the item handled.
			switch (item.getGroupId()) {
			case 1:	//ringtone
				if (ringtoneEnabled) {
					setAsSound(resId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:	//notification sound
				if (notificationEnabled) {
					setAsSound(resId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:	//alarm sound
				if (alarmEnabled) {
					setAsSound(resId, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:	//share
				if (shareEnabled) {
					Intent shareIntent = null;
					
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(resId);
						if (selectedItem != null) {
							String shareDescription = describeItem(selectedItem);
							if ((shareDescription == null) || (shareDescription.length() == 0)) {
								shareDescription = getString(R.string.listening_to,
										ThemeHelper.getAppTitle(this, theme));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareDescription);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
												 Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
											 Toast.LENGTH_LONG).show();
					}
		
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:	//track info
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(resId);
					if (item2 != null) {
						item2.getSource().isLiveStream();
						// The item is parked in pendingItem, and showDialog(3) leads to
						// onPrepareDialog, which starts the metadata fetch for it.
						pendingItem = item2;
						showDialog(3);
					}
				}
				break;
				
			case 11:	//download and play
				if (playlist != null) {
					AudioItem itemToCache = playlist.getItem(resId);
					if (itemToCache != null) {
						// Only cacheable items that are not live streams are downloaded, here with
						// auto-play set; a bound cache service is called directly, otherwise a
						// DOWNLOAD intent starts the service.
						if (itemToCache.isCacheable() && !itemToCache.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(itemToCache.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent(
										"com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
														itemToCache.getUri());
								downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY",
														true);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
				
			case 12:	//download
				if (playlist != null) {
					AudioItem itemToCache = playlist.getItem(resId);
					if (itemToCache != null) {
						// Same rules as the previous case, but the download runs without
						// auto-play.
						if (itemToCache.isCacheable() && !itemToCache.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(itemToCache.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent(
										"com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
														itemToCache.getUri());
								downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY",
														false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
				
			case 13:	//reset
				if (playlist != null) {
					// Cancelling needs a bound cache service; without one nothing happens.
					final AudioItem itemToClear = (audioCacheService != null) ? playlist.getItem(resId) : null;
					if (itemToClear != null) {
						audioCacheService.cancelDownload(itemToClear.getUri());
					}
				}
				break;
				
			case 14:
			case 15:	//play
				playTrack(resId);
				break;

			case 16:	//pause
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service is playing.
				if ((audioService != null) && (playlist != null)
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(resId)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent serviceIntent = new Intent(audioService.getPauseAction(),
													  null, this, audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case 17:	//stop
				if ((audioService != null) && (playlist != null)
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(resId)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent serviceIntent = new Intent(audioService.getStopAction(),
													  null, this, audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case 18:	//replay
				if ((audioService != null) && (playlist != null)) {
					boolean playingTarget;
					// For the current track of the playing playlist, playback seeks to 0 and any
					// cached progress is reset; for another track only the cached progress is
					// reset, which needs the cache service. Rows are redrawn when either happened.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(resId)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(resId), 0);
						}
						playingTarget = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUriAt(resId), 0);
						playingTarget = true;
					} else {
						playingTarget = false;
					}
					
					if (playingTarget) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: {	//delete cached file
				AudioItem cacheItem = (playlist != null) ? playlist.getItem(resId) : null;
				if (cacheItem != null) {
					// A bound cache service deletes directly; otherwise a DELETE intent starts the
					// service.
					if (audioCacheService != null) {
						audioCacheService.deleteCache(cacheItem.getUri());
					} else {
						Intent deleteIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
											  cacheItem.getUri());
						startService(deleteIntent);
					}
				}
				break;
			}
			
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

        return handled;
	}

	//**************************************************************************

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// setInflatedId(-1), View.NO_ID, keeps the ids from the controls layout, so the
			// lookups below find the buttons and title.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View stubBody = stub.inflate();
			if (stubBody == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) stubBody.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						//Leave color as-is.
					}
				}
			}
		}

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
		
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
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
		
		if (theme == -1) {
			theme = ThemeHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ThemeHelper.setupActionBar(bar, false,
									   actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, bar, theme);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
							 R.drawable.audio94043_background_image);
		}
		
		boolean gettingTrackInfo = false;
		
		// Restores the dialog, title and progress state written by onSaveInstanceState; a saved
		// GettingTrackInfo item means a fetch was under way.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastHtml;
			AudioItem getting = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = (getting != null);
			pendingItem = getting;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Auto-play of the first track is allowed only on a fresh launch, not after recreation.
		restoreSelection = (savedInstanceState == null);
		
		// With the manager idle, an expandable playlist is loaded; otherwise the playlist is built
		// from the four resource arrays and shown at once.
		if (!Audio94043_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
								R.array.Audio94043_track_types,
								R.array.Audio94043_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || gettingTrackInfo ?
							 0L : 86400000L);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setId("Audio94043/playlist_527128_499528_94043").setTracks(this,
								R.array.Audio94043_track_files,
								R.array.Audio94043_track_titles,
								R.array.Audio94043_track_descriptions,
								R.array.Audio94043_track_types).
								setSource(PlaylistSource.AUTOMATIC).
								setPlayOrder(getShuffleMode()).
								setRepeatMode(getRepeatMode()).
								setOwner(getClass().getName()).
								build();
				updateListView(listView);
			}
		} else {
			// While the manager is busy no new request is sent; only a fresh launch computes the
			// flags, since recreation restored them from the bundle, and an ongoing expansion
			// shows the spinner.
			if (savedInstanceState == null) {
				needRefreshAction = Playlist.isExpandable(this,
						R.array.Audio94043_track_types,
						R.array.Audio94043_track_files);
				playlistExpandable = needRefreshAction;
			}
			
			if (Audio94043_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper2.apply(this);

		//Keep track of orientation changes:
		Display display = (((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay());
		// The current rotation is recorded in lastRotation.
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	//**************************************************************************

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast relies on the list view registered in onCreate supplying
		// AdapterContextMenuInfo. Entries carry the row position as item id, not the playlist
		// index, because onContextItemSelected adds listOffset itself.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		boolean foundItem = false;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				foundItem = true;
			}
		}

		if (foundItem) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position,
						0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry needs both its flag and a phone.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position,
						0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position,
						0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position,
						0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position,
						0, R.string.audio_context_menu_share);
			}
		}
	}

	//**************************************************************************

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		// Dialog 0 is the about box, 2 shows collected track info, and 3 is the indeterminate
		// progress shown while info is fetched.
		switch (id) {
		case 0:	//about
			dialog = AboutDialogBuilder.buildAboutDialog(this);
			break;
			
		case 2:	//track info
			// The view is kept so onPrepareDialog and onSaveInstanceState can reach its fields and
			// scroll view.
			trackInfoView = LayoutInflater.from(this).
				inflate(R.layout.audio_track_info, null);
			AlertDialog dialog2 = new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).
		    	setPositiveButton(android.R.string.ok,
		    			new DialogClickListener6(this)).
		    	setOnCancelListener(
		    			new DialogCancelListener7(this)).
			    create();
			dialog = dialog2;
			break;
			
		case 3:	//getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskDialogListener2(this));
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	//**************************************************************************

	// Creates the menu items
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			// Locate MenuItem with ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// The share intent is built now, from what is playing when the menu is created.
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item exists only with needRefreshAction; a spinner requested earlier is
		// shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	//**************************************************************************

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		
		super.onDestroy();
		
        // A pending metadata task is cancelled, and the service reference and background drawables
        // are dropped so they no longer keep memory tied to the destroyed activity.
        if (currentTask != null) {
        	currentTask.cancel(true);
        	currentTask = null;
        }
        pendingItem = null;

        //Release references that may be holding memory:
        audioService = null;
        
        if (backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
	}

	//**************************************************************************

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row position plus listOffset gives the playlist index; a negative index is ignored.
		int trackIndex = (position + listOffset);
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	//**************************************************************************

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		final int resId = item.getItemId();
		if (resId == R.id.stop) {
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(),
					null, this, audioService.getClass());
				startService(serviceIntent);
			}
			
			handled = true;
			
		} else if (resId == R.id.refresh) {
			// The scroll position is saved first so updateListView can restore it when the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			
		} else if (resId == R.id.share) {
			Intent shareIntent = createShareIntent();
			if (shareIntent != null) {
				startActivity(shareIntent);
				handled = true;
			}
			
		} else if ((resId == R.id.shuffle_mode_on) ||
				   (resId == R.id.shuffle_mode_off)) {
			// Shuffle changes from the menu show no toast.
			setPlaylistMode((resId == R.id.shuffle_mode_off) ? PlayOrder.SEQUENTIAL : PlayOrder.SHUFFLE, null);
			
		} else if ((resId == R.id.repeat_mode_off) ||
				   (resId == R.id.repeat_mode_single) ||
				   (resId == R.id.repeat_mode_all)) {
			// Repeat items apply only when a playlist exists.
			if (playlist != null) {
				final RepeatMode mode = ((resId == R.id.repeat_mode_off) ? RepeatMode.OFF :
										 (resId == R.id.repeat_mode_single) ? RepeatMode.ONE_TRACK :
										 RepeatMode.ALL_TRACKS);
				setRepeatMode(mode, null);
				handled = true;
			}
		} else if (resId == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
								 Toast.LENGTH_LONG).show();
			
			handled = true;
		}
		
		// Items not handled above go to ThemeHelper, then to the superclass.
		if (!handled) {
			if (ThemeHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	//**************************************************************************

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		
		super.onPause();
		
		// Saves the scroll position and player state before the activity may be stopped or
		// recreated.
		saveListPosition();
		
		retainingConfig = false;
	}

	//**************************************************************************

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			// Each section, artist, album, year, stream info and description, is hidden with its
			// heading and rule when its text is null or empty, and filled and shown otherwise.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
						title.setText(getString(R.string.track_has_no_title));
					} else {
						title.setText(trackInfoTitle);
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView value = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoArtist);
						value.setVisibility(View.VISIBLE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				value = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoAlbum);
						value.setVisibility(View.VISIBLE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				value = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoYear);
						value.setVisibility(View.VISIBLE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				value = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoShoutcast);
						value.setVisibility(View.VISIBLE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				value = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoDescription);
						value.setVisibility(View.VISIBLE);

						// The scroll runnable is posted so it runs after the current pass, once
						// the description text is in place.
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							scroller.post(new ScrollToRunnable2(this, scroller));
						}
					}
				}
			}
			
		} else if (id == 3) {
			// Dialog 3 starts the fetch for pendingItem; without one an error runnable is posted
			// instead.
			AudioItem item = pendingItem;
			if (item == null) {
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable10(this));
				}
				
			} else {
				// A live stream whose URI equals lastHtml gets empty metadata at once instead of a
				// new request.
				if (item.getSource().isLiveStream()) {
					//Shoutcast streams require special handling:
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						TrackExpandCallback callback = new TrackExpandCallback(this, item);
						MetadataTask2 getter = new MetadataTask2(callback);
						currentTask = getter;
						getter.execute(new String[] { item.getUri() });
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback14 callback = new TrackInfoCallback14(this, item);
					// Assets are read through a file descriptor; other items are fetched by URI.
					if (item.isAsset()) {
						MetadataExtractTask getter = new MetadataExtractTask(callback);
						currentTask = getter;
						try {
							String uri = item.getUri();
							// Asset paths get the playlist folder (its id, also before loading) prefixed
							// when it is non-empty, so folder "a" and URI "b.mp3" open "a/b.mp3".
							String folder = playlist != null ? playlist.getFolder() : "Audio94043/playlist_527128_499528_94043";
							if ((folder != null) && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							getter.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							// An asset that cannot be opened clears the fetch state and posts the
							// item to the handler without metadata.
							e.printStackTrace();
							currentTask = null;
							pendingItem = null;
				
							if (handler != null) {
								handler.post(new TrackInfoApplyRunnable(this, item));
							}
						}
					} else {
						// Non-asset tracks are fetched from their URI in the background.
						MetadataLoadTask getter = new MetadataLoadTask(callback);
						currentTask = getter;
						getter.execute(new String[] { item.getUri() });
					}
				}
			}
		}
	}

	//**************************************************************************

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries matching the stored modes, so the menu reflects preferences
		// each time it opens.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getShuffleMode();
				int resId = (mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = subMenu.findItem(resId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				final RepeatMode mode = getRepeatMode();
				int resId = R.id.repeat_mode_off;
				switch (mode) {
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
				MenuItem item = subMenu.findItem(resId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	//**************************************************************************

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists are refreshed: an EXPANDED status starts a new expansion and
		// SAVED a load accepting a playlist up to 24 hours old; other statuses do nothing.
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio94043_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	//**************************************************************************

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume applies it.
		listState = savedInstanceState.getParcelable("listState");
	}

	//**************************************************************************

	@Override
	protected void onResume() {
		super.onResume();
		
		// The saved list state is applied once and cleared, so later resumes keep the current
		// scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onActivityResumed(this);
	}
	
	//**************************************************************************

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is retaining state; onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	//**************************************************************************

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is kept in the field as well as the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// pendingItem is saved only while non-null, so onCreate reads its absence as no fetch in
		// progress.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		outState.putString("LastBad7Html", lastHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read from the live dialog only while it is showing; otherwise none
		// is written and onCreate falls back to 0.
		if (showingTrackInfo && (trackInfoView != null)) {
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
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	//**************************************************************************

	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), theme);

		// The playback mode is reread on every start.
		playerType = PodcastPreferences.getPlaybackMode(this);
		
		// bindRequested stops a second bind while one is already requested; onStop resets both
		// flags after unbinding.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null,
				this, AudioService.class);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound too; its connection selects this screen's cache file.
		if (!playerConnected) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only when not already held, and onStop unregisters and nulls
		// all three, so each start registers them once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio94043$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio94043$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio94043$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Runs last so the controls match whatever service reference is held; with none the seek
		// bar is disabled.
		updateSeekBar();
	}

	//**************************************************************************

	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable) {
			if (!Audio94043_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinding uses the same connection objects given to bindService.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (playerConnected) {
			unbindService(cacheServiceConnection);
			playerConnected = false;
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

		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		
		// Clears the spinner and any pending spinner request.
		hideProgress();
		
		AdManager.onActivityStopped(this);
	}
	
	//**************************************************************************

	@Override
	protected void onUserLeaveHint() {
		AudioService serviceRef = audioService;
	}
	
//******************************************************************************

}

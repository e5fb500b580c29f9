/*
 * Drives a list screen that shows one audio playlist and controls playback through a bound
 * AudioService, while a bound AudioCacheService answers cache and download requests. The playlist
 * is either built at once from resource arrays or, when expandable, loaded or expanded by
 * Audio94049_PlaylistManager, whose replies arrive as broadcasts to receivers registered in
 * onStart and removed in onStop. Those receivers reach back into package-private fields such as
 * seekBar, timeCurrent, progressTimer, statusText and playlist, so the fields double as shared
 * state. Shuffle and repeat choices are stored in a preferences file and pushed to both the local
 * playlist and the service. Track info is fetched by a task started from onPrepareDialog while a
 * progress dialog shows, and its text fields are laid out in a second dialog.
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
import android.widget.ListAdapter;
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
 * Serves as the click listener for the play, pause, previous, next, shuffle and repeat controls
 * that onCreate wires up, and onClick also knows a stop id.
 */
public class Audio94049 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The same file name goes with load, save and expand requests to the playlist manager, so all
	 * three work on one stored playlist.
	 */
	private static final String FILENAME_AUDIO_PLAYLIST = "Audio94049_playlist.json";
	private static final String SCREEN = "list";
	/**
	 * Serves as the playlist id when a playlist is built, and as the asset folder when track
	 * metadata is read and no playlist exists.
	 */
	private static final String PLAYLIST_PATH = "Audio94049/playlist_527128_499528_94049";
	/**
	 * Preferences file holding the REPEAT_MODE and PLAYLIST_MODE strings that getRepeatMode and
	 * getShuffleMode read and the setters commit.
	 */
	private static final String PREFS_FILE_AUDIO = "com.DraleRo.OumKalthoum.AudioActivity";
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), passed as the max age for playlist loads in
	 * onCreate and onRestart; onCreate passes 0 instead while track info is being restored.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate, so each name must
	 * match in both places; the scroll key is written only while the info dialog is showing.
	 */
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_STATUS_TEXT = "StatusText";
	
	/**
	 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog; the getting-info dialog is
	 * shown first, and its prepare step starts the metadata fetch that fills the track info
	 * dialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	// Context menu groups
	private static final int GROUP_RINGTONE = 1;
	/**
	 * The group id tells onContextItemSelected which action a menu entry stands for, while the
	 * entry's item id carries the list row position.
	 */
	private static final int GROUP_NOTIFICATION_SOUND = 2;
	private static final int GROUP_ALARM_SOUND = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_PLAY_ALL = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_RESET_POSITION = 18;
	private static final int GROUP_DELETE_CACHED = 19;
	
	/**
	 * Static, so all instances share it; onCreate asks it whether the action bar shows home-as-up
	 * for the list screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	
	// Theme identifier, -1 until resolved
	int themeId = -1;
	/**
	 * Refreshed from the podcast playback preference on each onStart.
	 */
	private PlaybackMode streamType = PlaybackMode.STREAM;
	static boolean autoPlayEnabled = true;
	
	// Connection back to the AudioService
	AudioService audioService = null;

	// Reference to the AudioCacheService
	AudioCacheService cacheService = null;
	
	// true iff the audio service is connected
	boolean isBound = false;
	/**
	 * Set whenever bindService is called with audioConnection; onStart checks it together with
	 * isBound so it does not bind a second time, and onStop clears both.
	 */
	private boolean bindRequested = false;
	
	/**
	 * Feature switches for the context menu: each one hides its entry in onCreateContextMenu and
	 * is checked again before acting in onContextItemSelected, while shareMenuEnabled governs the
	 * action bar share item instead.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	// Toast displays transient messages
	private Toast toast = null;
	
	// your audio playlist
	Playlist playlist;
	
	boolean pendingRefresh = false;
	
	// AudioServiceReceiver gets updates from the AudioService
	private Audio94049$AudioServiceReceiver audioServiceReceiver;
	
	// SetRingtoneReceiver gets updates from the SetRingtoneService
	private Audio94049$SetRingtoneReceiver ringtoneReceiver;
	
	// PlaylistManagerReceiver gets updates from the playlist manager
	private Audio94049$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Built on the thread that creates the activity, so runnables posted to it run on that thread
	 * once the current callback has returned.
	 */
	private final Handler mainHandler = new Handler();
	
	// Blinks the current time while paused
	ProgressTicker progressTimer = new ProgressTicker(new TwoBlinkRunnable(this));
	
	// Periodic seekbar update
	Runnable progressRunnable = new TwoProgressRunnable(this);
	
	// Outlet for the track title text
	private TextView trackTitleView;
	
	// Outlet for the seekbar
	SeekBar seekBar;
	
	// Outlet for the current time
	TextView timeCurrent;
	
	// Outlet for the total time
	private TextView timeTotal;
	
	// true for first onCreate() call, false thereafter
	boolean firstLoad;
	
	// Outlet for the background image
	private ImageView backgroundImage;
	
	/**
	 * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume; it is then cleared so a later resume does not jump back.
	 */
	private Parcelable listState;
	
	// playButton and pauseButton outlets let us hide/show them during play/pause cycles
	private ImageButton playButton;
	/**
	 * Both buttons are looked up lazily, and updatePlayButtons keeps exactly one of them visible
	 * when both exist.
	 */
	private ImageButton pauseButton;
	
	// refreshMenuItem is the actionbar item that shows indeterminate progress during download
	private MenuItem refreshMenuItem;
	
	// If progressWhenReady is true, we defer showing progress until the actionbar is ready
	private boolean progressWhenReady;
	
	/**
	 * True when the playlist is expandable; onCreateOptionsMenu keeps the refresh item only then,
	 * and the flag survives restarts through the saved state.
	 */
	private boolean needRefreshAction;
	
	// Current status text, such as download problems
	String statusText;
	
	// The AudioItem whose track info is being fetched
	AudioItem trackInfoItem;
	
	// The track info dialog needs a view and state variables
	private View trackInfoView;
	
	/**
	 * Text for the track info dialog, filled by setTrackInfo and kept across restarts;
	 * onPrepareDialog hides each section whose value is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoYear;
	String trackInfoAlbum;
	String trackInfoArtist;
	
	// shoutcast info goes here
	String trackInfoShoutcast;
	
	String trackInfoDescription;
	
	// scrollview scroll y state
	int trackInfoScrollY;
	
	// showingTrackInfo is true when the track info dialog is visible and false when not
	boolean showingTrackInfo;
	
	// Track info load task
	TrackInfoTask infoLoadTask;
	
	/**
	 * Cancelled with true and cleared in onStop when set.
	 */
	private TwoCacheSyncTask infoTask;
	
	/**
	 * Declared volatile so any thread reads its latest write; isDifferentHtml compares against it
	 * and it is saved in the instance state.
	 */
	volatile String lastHtml;
	
	boolean pendingStart;
	
	// playlistExpandable controls playlist expansion
	private boolean playlistExpandable;
	
	PlaylistLoadTask playlistLoadTask;
	
	// retainingConfig is true during a configuration change and false otherwise
	private boolean retainingConfig;
	
	// listOffset maps from an adapter index to a playlist index
	private int listOffset;
	
	/**
	 * Display rotation recorded at the end of onCreate; it stays -1 if no display was returned.
	 */
	private int lastRotation = -1;
	
	/**
	 * Bound in onStart or playTrack, and unbound in onStop only while isBound is true.
	 */
	private ServiceConnection audioConnection = new TwoAudioServiceConnection(this);
	
	// cacheConnection connects to the AudioCacheService
	private ServiceConnection cacheConnection = new TwoCacheServiceConnection(this);
	
	// buildItemLabel composes the "listening to" text for an item
	private String buildItemLabel(AudioItem item) {
		// Builds the label that goes inside the listening_to string: for a title Song, artist A,
		// no album and year 1970 it gives Song (A, 1970), and an item that shows its URI gets a
		// space and the URI appended.
		String itemLabel = "";
		
		// Join non-empty parts with ", " inside parentheses
		if (item != null) {
			itemLabel = item.getTitle();
			
			// With no title the URI stands in alone, and artist, album and year are left out even
			// when present.
			if (itemLabel == null || itemLabel.length() <= 0) {
				String uri = item.getUri(); 
				if (uri != null && uri.length() > 0) {
					itemLabel = item.getUri();
				} else {
					itemLabel = "";
				}
			}
			else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				
				if (haveArtist || haveAlbum || haveYear) {
					itemLabel += " (";
					if (haveArtist) {
						itemLabel += artist;
						if (haveAlbum) {
							itemLabel += ", " + album;
						}
						if (haveYear) {
							itemLabel += ", " + year;
						}
					} else if (haveAlbum) {
						itemLabel += album;
						if (haveYear) {
							itemLabel += ", " + year;
						}
					} else if (haveYear) {
						itemLabel += year;
					}
					itemLabel += ")";
				}
				
				// The URI is appended only on the titled path; on the untitled path it already
				// makes up the whole label.
				if (item.showsUri()) {
					if (itemLabel.length() > 0) {
						itemLabel += " ";
					}
					itemLabel += item.getUri();
				}
			}
		}
		else {
			itemLabel = "";
		}
		// A null item still gives the listening_to text with an empty label, so callers get a
		// non-null string in every case.
		return getString(R.string.listening_to, itemLabel);
	}
	
	// Call setRingtone() to finish a context-menu operation
	private void setRingtone(int index, int ringtoneType) {
		// Checks run in order: external storage mounted, playlist present, index valid, not a live
		// stream, then telephony for ringtones; each failure shows its own long toast instead of
		// starting the service.
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				// An out-of-range index leaves audioItem null, so it ends in the
				// could-not-get-item toast rather than reaching getItem.
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				
				if (audioItem != null) {
					if (audioItem.getSource().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// Ringtones need a telephony stack
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, (R.string.unable_to_set_ringtone_on_wifi), Toast.LENGTH_LONG).show();
						} else {
							// Hands the item, the playlist folder and the sound type to
							// SetRingtoneService; onStart registers a receiver for its
							// RINGTONE_SET and ERROR actions.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getSoundTypeName throws IllegalArgumentException for any type other than alarm,
			// notification or ringtone, so callers must pass one of those three.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	// Ask the PlaylistManager to load the local playlist
	private void loadPlaylist(long horizonMillis) {
		// Replies come back as broadcasts that Audio94049$PlaylistManagerReceiver handles:
		// PLAYLIST_LOADED installs the saved playlist and PLAYLIST_NOT_LOADED calls
		// expandPlaylist.
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94049.PlaylistManager.action.LOAD", null,
				this, Audio94049_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", FILENAME_AUDIO_PLAYLIST);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", horizonMillis);
		startService(intent);
	}
	
	// Update the list with the current playlist
	void refreshList(ListView listView) {
		// Does nothing without a list view, which is why callers pass getListView().
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			// The first call creates the adapter over the current playlist; later calls only swap
			// the playlist into the same adapter, so code holding it through getListAdapter keeps
			// working.
			if (adapter == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_audio94049);
				setListAdapter(playlistAdapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
		
			// Restores the row and pixel offset stored by saveListPosition in the activity's own
			// preferences; with nothing stored it selects row 0 at offset 0.
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int curIndex = prefs.getInt("listIndex", 0);
				int curTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(curIndex, curTop);
			}
			
			// Start playing when the list shows up
			if (firstLoad && playlist != null && audioService != null) {
				boolean curPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so track 0 starts when the service is idle, or when it
				// is stopped on another playlist; an idle service starts even if it already holds
				// this playlist.
				if (audioService.isIdle() || audioService.isStopped() && !curPlaylistLoaded) {
					playTrack(0);
				}
				
				// firstLoad is cleared only after both playlist and service were present, so an
				// earlier call with no service leaves the auto-play check for a later refresh.
				firstLoad = false;
			}
		}
	}
	
	// Fill the track info fields from an item and its stream metadata
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// != compares identity, so the stream-stats branch is skipped for null and for the exact
		// object TrackMetadata.empty() returns.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// When the stream reports a song title, the title becomes the item title, a blank
				// line, then the song title.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines joined by the platform line separator: online when status is
			// non-zero and offline otherwise, current and unique listeners, peak, max, then
			// bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked on every call, so onPrepareDialog hides those
		// sections and only title, stream stats and description can show.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	// showTrackInfoLater() allows the current event to finish before displaying
	// the track info
	void showTrackInfoLater(final AudioItem item, final TrackMetadata metadata) {
		// The pending task and item are cleared first, so a state save after this no longer
		// records the fetch as in flight, and the display runnable is posted to run after the
		// current callback returns.
		infoLoadTask = null;
		trackInfoItem = null;
		
		if (mainHandler != null) {
			mainHandler.post(new TwoTrackLoadRunnable(this, item, metadata));
		}
	}
	
	// Update the shuffle indicator
	void updateShuffleIndicator(PlayOrder mode) {
		// Any order other than SHUFFLE shows the off icon; when the indicator view is absent
		// nothing changes.
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				// turn it off
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	// Set the playlist mode
	private void setShuffleMode(PlayOrder mode, String toastText) {
		// The local playlist is reshuffled each time SHUFFLE is chosen, even when shuffle was
		// already on.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
				
			// If we just turned shuffle on, run the shuffle algorithm
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			
			// If we just turned shuffle on, shuffle the service playlist too
			// unless it already matches ours
			if (mode == PlayOrder.SHUFFLE) {
				// The service's playlist is shuffled separately unless hasSameOrder reports it
				// already matches the local one; with no local playlist it is shuffled in every
				// case.
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);
		
		// The mode name is committed synchronously to the preferences file, which getShuffleMode
		// reads back on the next call.
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE_AUDIO, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Menu selections pass null and show no toast, while the indicator clicks in onClick pass
		// text.
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	// Update the repeat indicator
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				// turn it off
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	// Set the repeat mode
	private void setRepeatMode(RepeatMode mode, String toastText) {
		// Unlike shuffle, the repeat mode is set on the service itself rather than on its
		// playlist, then on the local playlist, then stored as REPEAT_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE_AUDIO, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	// Show the pause button while the media is playing
	void updatePlayButtons(boolean isPlaying) {
		// The pause button shows only when playing is reported and the service holds this
		// activity's playlist; playback of another playlist leaves the play button visible.
		boolean showPauseButton = false;
		if (isPlaying) {
			if (isPlayingThisPlaylist()) {
				showPauseButton = true;
			}
		}
		
		// Buttons are looked up on first use when not already cached; a button missing from the
		// layout is skipped.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	// true iff the given file has been downloaded to the cache
	boolean isCached(String uri) {
		// Only checks that a file exists at the cache service's path for the URI; it is false
		// while cacheService is null or for a null or empty URI.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	// isDifferentHtml is true iff html is non-null and differs from the last one seen
	private boolean isDifferentHtml(String html) {
		// A null argument counts as not different, while any non-null one differs from a null
		// lastHtml; for example lastHtml null and html x gives true.
		boolean different = false;
		if (html != null) {
			different = !html.equals(lastHtml);
		}
		return different;
	}
	
	// playTrack() lets the user click on a list item to start playback
	private void playTrack(int index) {
		// Update the playlist to match the list index
		if (playlist != null) {
			// The current index is set first, so the playlist handed to the service already has
			// the chosen track as current.
			playlist.setCurrentIndex(index);
		}
		
		// The item is read through the list adapter, which must already exist; nothing starts if
		// it returns null or the service is absent.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				// Start playback
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// Auto-play is turned off, and the TRACK_INDEX extra names the track to start.
				audioService.setAutoPlay(false);
				
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
				startService(intent);
				
				// Dropping the cached title view makes updateSeekBar refill the title from the
				// service's now-playing text on its next run.
				trackTitleView = null;
				
				// The play intent doubles as the bind intent when no connection is up yet; once
				// bound, the seekbar is refreshed at once.
				if (!isBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	// Reuse a single toast for transient messages
	private void showToast(String text) {
		// One Toast is reused, so a new message replaces the text of the existing one; null or
		// empty text is ignored.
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
	
	private void setTotalTime(String time) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(time);
		}
	}
	
	// getSoundTypeName
	private String getSoundTypeName(int soundType) {
		String soundTypeName;
		
		switch (soundType) {
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return soundTypeName;
	}
	
	// setCurrentTime lets you display a text description of the current
	// stream time
	final void setCurrentTime(String time) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}
	
	// expandPlaylist() starts the expansion process
	final void expandPlaylist() {
		// Builds a playlist with this screen's id, automatic source, current modes and owner (no
		// tracks are set on the builder here), publishes it as the manager's current playlist,
		// then asks the manager to expand it from the four resource arrays and save it afterwards.
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94049.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(), Audio94049_PlaylistManager.class);
		
		PlaylistExpander playlistExpander = new PlaylistExpander(this);
		Playlist playlist = playlistExpander
				.setId(PLAYLIST_PATH)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();
		
		// The playlist receiver hides the progress shown here on PLAYLIST_EXPANDED, or on an ERROR
		// broadcast whose status is ERROR_EXPANDING.
		if (playlist != null) {
			Audio94049_PlaylistManager.setCurrentPlaylist(playlist);
			
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94049_track_files);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94049_track_titles);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94049_track_descriptions);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94049_track_types);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", FILENAME_AUDIO_PLAYLIST);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showExpandingProgress();
		} else {
			// The local variable shadows the field, so on failure the list refreshes with the
			// playlist the activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	// setTrackTitle shows status text, such as the track title or download errors
	final void setTrackTitle(String text) {
		// statusText is updated even when the view is missing, so it still reaches the saved state
		// and the receivers' no_track comparisons.
		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	// getRepeatMode reads the saved preference, falling back to the playlist,
	// then the audio service, then OFF
	final RepeatMode getRepeatMode() {
		// REPEAT_MODE defaults to OFF when unset; RepeatMode.valueOf throws
		// IllegalArgumentException if the stored string names no constant.
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE_AUDIO, Context.MODE_PRIVATE);
		
		RepeatMode repeatMode = null;
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE",
					RepeatMode.OFF.name()));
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
	
	// getShuffleMode reads the saved preference, falling back to the playlist,
	// then the audio service, then SEQUENTIAL
	final PlayOrder getShuffleMode() {
		// PLAYLIST_MODE defaults to SEQUENTIAL when unset; PlayOrder.valueOf throws
		// IllegalArgumentException for a string that names no constant.
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE_AUDIO, Context.MODE_PRIVATE);
		
		PlayOrder playOrder = null;
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString(
							"PLAYLIST_MODE",
							PlayOrder.SEQUENTIAL.name()));
		}
		
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();					
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}
	
	// saveListPosition stores the current list position so we can restore it later
	private void saveListPosition() {
		// Stores the first visible row and its pixel offset so refreshList can restore the exact
		// scroll; an empty list stores offset 0.
		int curIndex = getListView().getFirstVisiblePosition();
		View curView = getListView().getChildAt(0);
		int curTop = (curView == null) ? 0 : curView.getTop();
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", curIndex);
				editor.putInt("listTop", curTop);
				// Player state and current track are written alongside only when a playlist
				// exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}			
		}
	}
	
	// isPlayingThisPlaylist returns true iff the audio service is using this activity's playlist
	final boolean isPlayingThisPlaylist() {
		boolean playing = false;
		if (audioService != null) {
			if (playlist != null) {
				Playlist activePlaylist = audioService.getPlaylist();				
				if (playlist.isSamePlaylist(activePlaylist)) {
					playing = true;
				}
			}
		}
		return playing;
	}
	
	// hasTelephony returns true iff the device has a telephony stack
	private boolean hasTelephony() {
		// Starts as true, so a missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE
		// gives false.
		boolean telephony = true;
		
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm != null) {
			int type = tm.getPhoneType();
			if (type == TelephonyManager.PHONE_TYPE_NONE) {
				telephony = false;
			}
		}
		return telephony;
	}
	
	// Create the share intent
	private Intent createShareIntent() {
		// Prefers the service's now-playing text unless it is the no_track placeholder, adding the
		// item URI when the item shows it; with no service track it labels the local playlist's
		// current item, and an empty result falls back to the app title.
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				if (!nowPlayingText.equals(getString(R.string.no_track))) {
					shareText = getString(R.string.listening_to, nowPlayingText);
				}
			}
			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.showsUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					
					shareText += audioItem.getUri();
				}
			}
		} else {
			String text = null;
			// A current index of -1 means no track is selected, so no label is built.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				text = buildItemLabel(playlist.getCurrentItem());
			}
			if (text != null) {
				shareText = text;
			}
		}
		
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId));
		}
		
		// The action bar share provider receives this intent once, when the options menu is
		// created, so the text reflects the track at that moment.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}
	
	// Show a progress circle in the actionbar
	private void showExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Clearing the flag after showing keeps onCreateOptionsMenu from applying it a second
			// time.
			progressWhenReady = false;
		} else {
			// The options menu isn't ready yet; show progress once it is
			progressWhenReady = true;
		}
	}
	
	// Hide the actionbar progress view
	final void hideExpandingProgress() {
		// Also drops any deferred request, so a menu built later does not start the spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}
	
	// Hand a new playlist to the audio service, keeping its current track
	void syncServicePlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service, carrying over the track the service is on and its
		// player state; callers set the playlist field to newPlaylist before calling, so both name
		// the same list.
		if (audioService != null && newPlaylist != null) {
			Playlist originalPlaylist = audioService.getPlaylist();
			if (originalPlaylist != null) {
				Playlist.checkState();
				// When the service's playlist is identical to the activity's, index mapping is
				// skipped and only the player state is copied.
				if (!originalPlaylist.isIdenticalTo(playlist)) {
					// A service on a different playlist is left alone: the method returns without
					// handing newPlaylist over.
					if (!originalPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = originalPlaylist.getCurrentIndex();
					// The old index is trusted only if it points at the item the service is on;
					// otherwise that item is searched in newPlaylist by item and then by URI, so a
					// track moved from position 3 to 5 is found at 5.
					if (trackIndex == -1
							|| !AudioItem.isSame(originalPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// A lookup that found nothing (-1) or an out-of-range index leaves
					// newPlaylist's own current index as it was.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service held no playlist, which simply installs newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
		
	// Update the seekbar, times and play buttons from the audio service
	final void updateSeekBar() {
		// The seekbar is looked up on each call because onStop clears the field; it is disabled
		// whenever the service is absent or on another playlist.
		seekBar = (SeekBar) findViewById(R.id.seekbar); 
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					// Max and progress use the same units as getDuration and getPosition, which
					// TimeFormatter also formats; -1 from either shows 0:00.
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int position = audioService.getPosition();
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
					
					// Start updating the UI timer
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				// A new listener is attached on every call, replacing the one set before.
				seekBar.setOnSeekBarChangeListener(new TwoSeekBarListener(this));
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	// savePlaylist
	final void savePlaylist() {
		// Only the file name travels in the intent; the playlist is published through
		// Audio94049_PlaylistManager.setCurrentPlaylist, the same slot expandPlaylist uses and the
		// receiver reads with getCurrentPlaylist.
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94049.PlaylistManager.action.SAVE",
				null, this, Audio94049_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", FILENAME_AUDIO_PLAYLIST);
		Audio94049_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// AdManager.onActivityPostResume is called before the default back handling runs.
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Play hands this activity's playlist to the service first, so pressing it moves
				// the service off any other playlist it held.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
										
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					
					// Play the indicated track
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go through the service only while it plays this playlist;
				// otherwise only the local current index moves and the list redraws to show it.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						
						BaseAdapter arrayAdapter = (BaseAdapter) getListAdapter();
						if (arrayAdapter != null) {
							arrayAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(TrackChangeReason.MANUAL);
						
						BaseAdapter arrayAdapter = (BaseAdapter) getListAdapter();
						if (arrayAdapter != null) {
							arrayAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles by the stored preference: SEQUENTIAL turns shuffle on, and any other
				// order turns it off.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at each
				// step.
				switch (mode) {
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
		boolean handled = false;
		// Menu entries carry the list row as their item id, and listOffset turns it into a
		// playlist index, so offset 0 and row 4 gives track 4; an id of -1 goes straight to the
		// superclass.
		int itemId = item.getItemId();
		if (itemId != -1) {
			handled = true;
			int index = listOffset + itemId;
			
			switch (item.getGroupId()) {
			case GROUP_RINGTONE:
				// The enabled flags are checked here as well as when the menu is built.
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case GROUP_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case GROUP_ALARM_SOUND:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;
					
					if (playlist != null) {
						// getItem is reached here without an isValidIndex check, unlike in
						// setRingtone.
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String shareText = buildItemLabel(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						
						// Keep the selected item for the track info tasks
						trackInfoItem = audioItem;
						// Showing the progress dialog runs onPrepareDialog, which starts the
						// metadata task for trackInfoItem.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Only cacheable items that are not live streams are downloaded;
					// download-and-play differs from plain download only in the last startDownload
					// argument and in the AUTOPLAY extra.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (cacheService != null) {
							// ...call its download method directly
							cacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							// ...or start the cache service to handle the request
							Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs a bound cache service; without one the request is dropped.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Play and play-all both start the chosen track through playTrack.
			case GROUP_PLAY:
				playTrack(index);
				break;
			case GROUP_PLAY_ALL:
				playTrack(index);
				break;
			case GROUP_PAUSE:
				if (audioService != null) {
					if (playlist != null) {
						// Pause and stop act only when the chosen row is the current track of the
						// playlist the service holds; other rows do nothing.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null,
									this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case GROUP_STOP:
				if (audioService != null) {
					if (playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(), null,
									this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case GROUP_RESET_POSITION:
				if (audioService != null) {
					if (playlist != null) {
						boolean changed;
						// Resetting the current track seeks the service to 0 and zeroes its stored
						// progress; any other row only has its stored progress zeroed, and with no
						// cache service nothing changes. The list redraws only when something
						// changed.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUriAt(index), 0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getUriAt(index), 0);
							changed = true;
						} else {
							changed = false;
						}
						
						if (changed) {
							BaseAdapter arrayAdapter = (BaseAdapter) getListAdapter();
							if (arrayAdapter != null) {
								arrayAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case GROUP_DELETE_CACHED:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// A bound cache service deletes directly, and otherwise a DELETE intent
						// starts the service with the URI.
						if (cacheService != null) {
							cacheService.deleteCache(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// Inflate the music controls
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(-1);
			View view = musicControlsStub.inflate();
			if (view != null) {
				TextView title = (TextView) view.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// A bad color string throws IllegalArgumentException, which is caught,
						// leaving the default text color.
						int progressColor = ColorParser.parseColor("#bebebe");
						title.setTextColor(progressColor);
					} catch (IllegalArgumentException iae) {
					}
				}
			} else {
				musicControlsStub.setVisibility(View.GONE);
			}
		}
		
		// Cache the play and pause buttons for show/hide access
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
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		// The theme is read once; -1 marks it as not yet resolved.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId((Context) this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, SCREEN));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		
		// Enable the list view context menus
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94049_background_image);
		}
		
		// true if track info was being shown or fetched before the restart
		boolean restoringTrackInfo;
		
		// Track info fields, status text and menu flags come back from the bundle;
		// restoringTrackInfo is true if a fetch was in flight (an item was saved) or the info
		// dialog was open.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
				
			lastHtml = savedInstanceState.getString(KEY_LAST_BAD7_HTML);
			String message = "got mLastBad7Html: " + lastHtml;
				
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
			
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
		
			progressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		} else {
			restoringTrackInfo = false;
		}
		
		// Only a fresh start counts as a first load, so the auto-play in refreshList does not fire
		// after a restart from saved state.
		firstLoad = savedInstanceState == null;
		
		// When the manager is not already loading or expanding, an expandable playlist is loaded
		// from its file and a fixed one is built here from the resource arrays.
		if (!Audio94049_PlaylistManager.isLoadingOrExpanding(this)) {
			// Load or expand a playlist
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio94049_track_types, R.array.Audio94049_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? PLAYLIST_MAX_AGE_MILLISECS : 0L);
			} else {
				// A fixed playlist is built synchronously, so the list fills now rather than when
				// a broadcast arrives.
				playlist = new PlaylistExpander(this)
						.setId(PLAYLIST_PATH)
						.setTracks(this,
								R.array.Audio94049_track_files,
								R.array.Audio94049_track_titles,
								R.array.Audio94049_track_descriptions,
								R.array.Audio94049_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				
				// Create the adapter and add your data
				refreshList(listView);
			}
		} else {
			// While the manager is busy its results arrive by broadcast; on a fresh start the
			// expandable flags are computed here, otherwise they came from the bundle.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio94049_track_types, R.array.Audio94049_track_files);
			}
			
			// An expansion in progress brings the spinner back, deferred until the menu exists.
			if (Audio94049_PlaylistManager.isExpanding(this)) {
				showExpandingProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ThemeHelper2.apply(this);
			
		// Initialize the last rotation value if possible
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// menuInfo is cast without a check, so this menu must only be registered on adapter views;
		// the list view registered in onCreate is one.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Entries use the list row as item id so onContextItemSelected can add listOffset back; an
		// invalid index gets no entries.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				
				// Track info is offered only for a non-null item, while the sound and share
				// entries are added for any valid index.
				menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Ringtone is left out on devices without telephony, matching the check setRingtone
			// makes again.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id) {
		case DIALOG_TRACK_INFO:
			// The inflated view is kept in trackInfoView because onPrepareDialog and
			// onSaveInstanceState look up its children.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new TwoDialogOkListener(this)).setOnCancelListener(new TwoDismissListener(this)).create();
			break;
		case DIALOG_ABOUT:
			dialog = AboutDialogBuilder.buildAboutDialog(this);
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// The getting-info dialog is indeterminate, and cancelling it goes to
			// TwoCancelTaskListener.
			ProgressDialog trackInfoProgressDialog = new ProgressDialog(this);
			
			dialog = trackInfoProgressDialog;
			trackInfoProgressDialog.setMessage(getString(R.string.getting_track_info));
			trackInfoProgressDialog.setIndeterminate(true);
			trackInfoProgressDialog.setOnCancelListener(new TwoCancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// With sharing on, the provider's intent reflects the now-playing state when the menu is
		// created; with it off the share item is removed.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)
						shareItem.getActionProvider();
				if (shareProvider != null) {
					// History file of share targets
					shareProvider.setShareHistoryFileName("share_history.xml");
					
					// Set the intent that the provider will dispatch
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for expandable playlists; holding it lets
		// showExpandingProgress put the spinner on it, and a deferred request is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (progressWhenReady) {
				showExpandingProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		// A running track-info task is cancelled with true and cleared, and the item and service
		// references are dropped.
		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		
		trackInfoItem = null;
		audioService = null;
		
		// Release the background drawables
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Convert from list position to playlist position
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}
	
	// onOptionsItemSelected handles toolbar and menu items
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, because refreshList restores it from preferences
			// once the expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;
		// Shuffle menu items leave handled false, so ThemeHelper.handleOptionsItem and the
		// superclass also see them.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items act only when a playlist exists; otherwise they pass to the other
			// handlers.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
	
		// Items not handled above go to ThemeHelper first, then to the superclass.
		return handled || ThemeHelper.handleOptionsItem(this, item) ||
			super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		
		// Stash the list position
		saveListPosition();
		
		// Reset on every pause; onRetainNonConfigurationInstance sets it true during a
		// configuration change.
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section (artist, album, year, stream stats, description) shows its heading, line
		// view and text only when its text is non-empty and is hidden otherwise; nothing is
		// updated unless showingTrackInfo is true and the view exists.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackInfoTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackInfoTitleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackInfoTitleView.setText(trackInfoTitle);
					} else {
						trackInfoTitleView.setText(getString(R.string.track_has_no_title));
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
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
								
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						// Posting to the ScrollView runs the scroll work after the new text has
						// been laid out.
						ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroll != null) {
							scroll.post(new TwoScrollRunnable(this, scroll));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// The fetch depends on the item: live streams use MetadataTask2 on the URI, asset
			// items use MetadataExtractTask on an asset file descriptor, and all others use
			// MetadataLoadTask on the URI.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getSource().isLiveStream()) {
					String Bad7URL = audioItem.getUri();
					// A live-stream URI equal to lastHtml skips the fetch and shows the info at
					// once with empty metadata; a new URI starts a fetch.
					if (isDifferentHtml(Bad7URL)) {
						// Launch a new stream metadata task
						trackInfoItem = audioItem;
						
						TwoPlaybackListener playbackListener = new TwoPlaybackListener(this, audioItem);
						MetadataTask2 loadTask = new MetadataTask2(playbackListener);
						infoLoadTask = loadTask;
						loadTask.execute(Bad7URL);
					} else {
						TrackMetadata emptyData = TrackMetadata.empty();
						showTrackInfoLater(audioItem, emptyData);
					}
				} else {
					trackInfoItem = audioItem;
					
					TwoTrackInfoCallback callback = new TwoTrackInfoCallback(this, audioItem);
					
					if (audioItem.isAsset()) {
						MetadataExtractTask loadTask = new MetadataExtractTask(callback);
						infoLoadTask = loadTask;
						
						try {
							String audioPath = audioItem.getUri();
													
							// Open the asset relative to the playlist folder
							String playlistPath = playlist != null ? playlist.getFolder() : PLAYLIST_PATH;
							if (playlistPath != null && !"".equals(playlistPath)) {
								audioPath = playlistPath + '/' + audioPath;
							}
							AssetFileDescriptor audioAFD = getAssets().openFd(audioPath);
							loadTask.execute(audioAFD);
						} catch (IOException ioe) {
							ioe.printStackTrace();
							
							infoLoadTask = null;
							trackInfoItem = null;
							
							if (mainHandler != null) {
								mainHandler.post(new TwoTrackInfoRunnable(this, audioItem));
							}
						}
					} else {
						MetadataLoadTask loadTask = new MetadataLoadTask(callback);
						infoLoadTask = loadTask;
						
						String audioURL = audioItem.getUri();
						loadTask.execute(audioURL);
					}
				}
			} else {
				// With no item to fetch, an error runnable is posted instead.
				if (mainHandler != null) {
					mainHandler.post(new TwoTrackInfoErrorRunnable(this));
				}
			}
		}
	}
	
	// Check the current shuffle and repeat modes
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		// Find the shuffle mode sub-menu
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				// Checks the sub-menu entry that matches the stored mode; any order other than
				// SEQUENTIAL checks shuffle-on.
				PlayOrder mode = getShuffleMode();
				int itemId;
				if (mode == PlayOrder.SEQUENTIAL) {
					itemId = R.id.shuffle_mode_off;
				} else {
					itemId = R.id.shuffle_mode_on;
				}
				shuffleItem = shuffleMenu.findItem(itemId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		
		// Find the repeat mode sub-menu
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				int itemId;
				RepeatMode mode = getRepeatMode();
				// Unknown modes check the off entry, as updateRepeatIndicator shows the off icon
				// for them.
				switch (mode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				repeatItem = repeatMenu.findItem(itemId);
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
		// Only expandable playlists are refreshed on restart: an EXPANDED status expands again,
		// SAVED reloads with the one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			AdManager.isEnabled();
			
			PlaylistStatus status = Audio94049_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only the list state is read here; onCreate reads the rest of the bundle.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once and then cleared, so a later resume without a restore keeps the current
			// scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the configuration change; nothing beyond what the superclass returns is retained.
		retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Save the list view state
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
		// trackInfoItem is saved only while a fetch is pending, which is how onCreate tells that a
		// restart happened mid-fetch.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable(KEY_GETTING_TRACK_INFO, trackInfoItem);
		}
		
		savedInstanceState.putString(KEY_LAST_BAD7_HTML, lastHtml);
		
		savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the live dialog view only while it is shown; otherwise
		// the key is absent and onCreate reads 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {			
				View scroll = trackInfoView.findViewById(R.id.scrollview);
				if (scroll != null) {
					trackInfoScrollY = scroll.getScrollY();
					savedInstanceState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}
		
		savedInstanceState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		savedInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
		
		savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		
		savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The cache service is bound on every start and unbound in every onStop, so the two calls
		// must stay paired.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		AdManager.onActivityStarted(this);
		
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);
				
		streamType = PodcastPreferences.getPlaybackMode(this);
		
		// The audio service is bound with a START action only when no bind is up or requested;
		// BIND_AUTO_CREATE creates the service if needed.
		if (!isBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered once per start and unregistered in onStop, which nulls its
		// field so the next onStart registers it again; each filter lists the actions its receiver
		// compares.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio94049$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio94049$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.DraleRo.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94049.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio94049$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// The seekbar is synced last; if audioService is still null here, the bar is disabled.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the bind in onStart.
		unbindService(cacheConnection);
		
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable) {
			if (!Audio94049_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		// A pending cache sync task is cancelled with true so it does not outlive the visible
		// screen.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		// The audio connection is unbound only while bound; clearing bindRequested lets the next
		// onStart bind again.
		if (isBound) {
			unbindService(audioConnection);			
			isBound = false;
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The cached views are dropped so updateSeekBar and setTrackTitle look them up again on
		// their next use.
		trackTitleView = null;
		seekBar = null;
		
		// Don't leave the indeterminate progress spinning
		hideExpandingProgress();
		
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}

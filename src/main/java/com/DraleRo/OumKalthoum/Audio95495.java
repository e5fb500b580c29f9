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
 * Lists the tracks of the Audio95495 playlist and controls their playback.
 */
public class Audio95495 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog IDs shared by showDialog, onCreateDialog and onPrepareDialog. They must stay
	 * distinct, because the activity keeps one managed dialog per ID.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Context menu group IDs. onContextItemSelected switches on the group, while the item ID
	 * carries the list position of the row.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_DOWNLOAD_AUTOPLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_NO_AUTOPLAY = 12;
	private static final int CONTEXT_MENU_DELETE_FILE = 13;
	private static final int CONTEXT_MENU_PLAY_NO_AUTOPLAY = 14;
	private static final int CONTEXT_MENU_PLAY_AUTOPLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_RESET = 18;
	private static final int CONTEXT_MENU_DELETE_FROM_CACHE = 19;

	/**
	 * Filename for persisting the audio playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio95495_playlist.json";
	/**
	 * Playlist folder. onPrepareDialog joins it with an item's URI to open an asset, and
	 * PlaylistExpander is given it when building the playlist.
	 */
	private static final String AUDIO_FOLDER_AUDIO95495 = "Audio95495/playlist_527128_499528_95495";
	private static final String SHARE_HISTORY_FILENAME = "share_history.xml";
	/**
	 * Holds PLAYLIST_MODE and REPEAT_MODE. This is a separate store from getPreferences(0), which
	 * holds listIndex, listTop, playerState and currentTrack.
	 */
	private static final String PREFERENCES_NAME = "com.DraleRo.OumKalthoum.AudioActivity";

	static boolean autoPlayEnabled = true;
	private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();

	/**
	 * BroadcastReceiver that receives intents from {@link Audio95495_PlaylistManager}.
	 */
	private Audio95495$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Background task that is cancelled when the activity stops.
	 */
	private CacheSyncTask2 backgroundTask;

	/**
	 * Inflated in onCreateDialog. onPrepareDialog fills it each time the dialog is shown, and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * The track info fields are written to the saved state and read back in onCreate, so an open
	 * track info dialog keeps its text after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched. It is set before DIALOG_GETTING_TRACK_INFO is shown
	 * and cleared by postTrackMetadata or when the asset cannot be opened.
	 */
	AudioItem pendingItem;
	TrackInfoTask metadataTask;

	/**
	 * The most recent bad HTML source; track info is not requested again for it.
	 */
	volatile String lastBadHtml;

	/**
	 * Indicates that a playlist is expandable.
	 */
	private boolean playlistExpandable;

	/**
	 * True on a fresh start; used once to decide whether to start playback automatically.
	 */
	boolean firstResume;

	/**
	 * Set to true while the activity is retaining its configuration.
	 */
	private boolean retainingConfig;

	/**
	 * Contains the saved ListView position from
	 * {@link #onSaveInstanceState(Bundle)}.
	 */
	private Parcelable listState;

	/**
	 * Refresh menu item; shows progress while the playlist is being expanded.
	 */
	private MenuItem refreshItem;

	/**
	 * Indicates that we need busy/progress indication for an ActionBar refresh
	 * action.
	 */
	private boolean progressShowing;

	/**
	 * Indicates that we need a refresh action in the ActionBar.
	 */
	private boolean needsRefresh;

	/**
	 * onPrepareDialog fills the track info views only while this is true.
	 */
	boolean showingTrackInfo;

	/**
	 * Offset added to list positions to get playlist indices.
	 */
	private int listOffset;

	/**
	 * Stays null until it is built from resources or delivered by the playlist manager, so every
	 * caller checks it.
	 */
	Playlist playlist;
	PlaylistLoadTask listTask;

	/**
	 * The seekbar.
	 */
	SeekBar seekBar;

	/**
	 * Gives the elapsed time for the currently playing stream or audio file.
	 */
	TextView timeCurrentView;

	/**
	 * Gives the duration of the current audio file.
	 */
	private TextView timeTotalView;

	/**
	 * Shows the title of the current track.
	 */
	private TextView trackTitleView;

	/**
	 * Background image.
	 */
	private ImageView backgroundView;

	/**
	 * Play icon.
	 */
	private ImageButton playButton;

	/**
	 * Pause icon.
	 */
	private ImageButton pauseButton;

	/**
	 * Holds text for the track title.
	 */
	String statusText;

	/**
	 * Bound AudioService.
	 */
	AudioService audioService;

	/**
	 * Broadcast receiver that receives intents from {@link AudioService}.
	 */
	private Audio95495$AudioServiceReceiver audioReceiver;

	boolean playerRunning;

	/**
	 * Null unless bound. The cache actions below then fall back to sending an intent to
	 * AudioCacheService.
	 */
	AudioCacheService cacheService;

	/**
	 * Broadcast receiver that receives intents from {@link SetRingtoneService}.
	 */
	private Audio95495$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * The current theme ID.
	 */
	int themeId = -1;

	/**
	 * Re-read from the podcast preferences on every onStart.
	 */
	private PlaybackMode playlistType = PlaybackMode.STREAM;

	/**
	 * Toast reused for short messages.
	 */
	private Toast toast = null;

	/**
	 * True if we are bound to the AudioService.
	 */
	boolean serviceBound = false;

	/**
	 * True once binding to the AudioService has been requested.
	 */
	private boolean serviceBindRequested = false;

	/**
	 * Indicates whether set-ringtone operations are enabled.
	 */
	private boolean ringtoneEnabled = true;

	/**
	 * Indicates whether set-notification operations are enabled.
	 */
	private boolean notificationEnabled = true;

	/**
	 * Indicates whether set-alarm operations are enabled.
	 */
	private boolean alarmEnabled = true;

	/**
	 * Indicates whether share operations are enabled.
	 */
	private boolean shareEnabled = true;

	/**
	 * Indicates whether the share menu item is enabled.
	 */
	private boolean shareMenuEnabled = true;

	boolean busy = false;

	/**
	 * Handler for runnables.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation at creation.
	 */
	private int displayRotation = -1;

	/**
	 * AudioService connection.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection(this);

	/**
	 * AudioCacheService connection.
	 */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection9(this);

	/**
	 * Blinks the elapsed time while playback is paused.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnable9(this));

	/**
	 * Periodically updates the seekbar during playback.
	 */
	Runnable seekBarUpdater = new ProgressUpdateRunnable9(this);

	/**
	 * Builds the "listening to" text for the given item.
	 *
	 * @param item audio item
	 *
	 * @return the text
	 */
	private String getNowPlayingText(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Details come in the order artist, album, year, comma-separated, and only
				// non-empty ones are shown. For example, title "Song", album "B", year "1970" and
				// no artist gives "Song (B, 1970)".
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				if (item.showsUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				// Without a title the URI stands in for it. With neither, the formatted text is
				// built from an empty string.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Sends a set-ringtone intent to the {@link SetRingtoneService}.
	 *
	 * @param selectedIndex list index of the selected audio item
	 * @param ringtoneType ringtone type (e.g. {@link RingtoneManager#TYPE_RINGTONE})
	 */
	private void startSetRingtone(int selectedIndex, int ringtoneType) {
		// The checks run in this order: storage, then playlist, then item, then track type. A
		// missing SD card therefore wins over every other message.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range index yields null and a message instead of an exception.
				AudioItem item = playlist.isValidIndex(selectedIndex) ? playlist.getItem(selectedIndex) : null;

				if (item != null) {
					// Live streams can never be set. The ringtone type alone needs a phone;
					// notification and alarm sounds are allowed on devices without one.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// These extra keys must match the ones SetRingtoneService reads.
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends a load intent to the {@link Audio95495_PlaylistManager}.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		// The manager may reuse a saved playlist no older than maxAgeMillis. onCreate passes 0 to
		// force a fresh load. One day is 1000*60*60*24 = 86,400,000 ms.
		Intent serviceIntent = new Intent("com.DraleRo.OumKalthoum.Audio95495.PlaylistManager.action.LOAD", null, this, Audio95495_PlaylistManager.class);
		serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(serviceIntent);
	}

	/**
	 * Shows the current playlist in the list view, restores the list position and starts
	 * playback on a fresh start if the service asks for it.
	 *
	 * @param listView list view
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			// The adapter is created once. Later calls only swap in the new playlist, so the
			// existing list view is kept.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95495));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the position written by savePlaybackState: listIndex is the first visible
			// row and listTop its pixel offset. Both default to 0.
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// firstResume is only cleared once both the playlist and the service exist. Until
			// then, each call retries the autoplay decision.
			if (firstResume && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||. Autoplay runs if it is forced, or if it is enabled and
				// the service is not already on this playlist.
				if (audioService.isIdle() || audioService.isStopped() && !playingThisPlaylist) {
					playTrackAt(0);
				}
				firstResume = false;
			}
		}
	}

	/**
	 * Stores the track info of a stream in the dialog fields.
	 *
	 * @param item audio item
	 * @param metadata stream metadata
	 */
	void applyTrackMetadata(AudioItem item, TrackMetadata metadata) {
		// Compared by identity with the shared empty instance. An empty result takes the else
		// branch just like null.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// Title is the item title, a blank line, then the song title. Example: "Radio" + sep +
			// sep + "Tune".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero online status reads as online. Each listener count and the bitrate go on
			// their own line.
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
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Stream metadata carries no artist, album or year, so those sections are cleared and
		// onPrepareDialog hides them.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending track info request and posts the result to the UI thread.
	 *
	 * @param item audio item
	 * @param metadata stream metadata
	 */
	void postTrackMetadata(AudioItem item, TrackMetadata metadata) {
		// Cleared before posting, so a later request does not find this one still pending. The
		// handler delivers the result on the activity's thread.
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable4(this, item, metadata));
		}
	}

	/**
	 * Shows the shuffle indicator for the given mode.
	 *
	 * @param playOrder shuffle mode
	 */
	void updateShuffleIcon(PlayOrder playOrder) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (playOrder) {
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
	 * Sets the shuffle mode of the activity's and the service's playlists and remembers it.
	 *
	 * @param playOrder shuffle mode
	 * @param message message to show, or null
	 */
	private void setShuffleMode(PlayOrder playOrder, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			// The activity's playlist is reshuffled every time SHUFFLE is chosen, even if it was
			// already shuffled.
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			// The service playlist is reshuffled only when isSameAs says it is not the activity's
			// playlist. This keeps a shared playlist from being shuffled twice. With no activity
			// playlist, it is always reshuffled.
			if (playOrder == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIcon(playOrder);

		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored as the enum name. getShuffleMode parses it with valueOf, so renaming a
				// PlayOrder constant makes a stored value throw IllegalArgumentException.
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Shows the repeat indicator for the given mode.
	 *
	 * @param repeatMode repeat mode
	 */
	void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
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
	 * Sets the repeat mode of the service and the playlist and remembers it.
	 *
	 * @param repeatMode repeat mode
	 * @param message message to show, or null
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored as the enum name and parsed with valueOf by getRepeatMode, so RepeatMode
				// constants must keep their names.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Shows either the play or the pause button.
	 *
	 * @param playing true if playback is running
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause;
		// Pause is shown only while the service is playing this activity's playlist. Exactly one
		// of the two buttons is visible after this call.
		if (playing && isPlayingThisPlaylist()) {
			showPause = true;
		} else {
			showPause = false;
		}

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

	/**
	 * Checks whether the given file is in the audio cache.
	 *
	 * @param uri track URI
	 *
	 * @return true if the cached file exists
	 */
	boolean isCached(String uri) {
		// A null or empty URI returns false without touching the file system.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Checks whether the given HTML source differs from the last bad one.
	 *
	 * @param html HTML source
	 *
	 * @return true if it is new
	 */
	boolean hasNewHtml(String html) {
		// Null HTML is never new. While lastBadHtml is null, any non-null source is new.
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Starts playback of the given track.
	 *
	 * @param index playlist index
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			// The same index is used for the playlist and for the adapter row.
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			// The service is started as well as bound, so playback keeps running after onStop
			// unbinds.
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
			startService(playIntent);
			// Forces updateSeekBar to re-read the now-playing title for the new track.
			trackTitleView = null;
			// Bind only if no binding exists. When already bound, the seek bar is refreshed at
			// once.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Switches the service to the given playlist, keeping its current track if possible.
	 *
	 * @param newPlaylist new playlist
	 */
	void switchServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Returns early, leaving the service untouched, when it plays some other playlist
				// that does not match the new one.
				Playlist.checkState();
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keeps the service's index if it still points at the service's current item.
					// Otherwise the item is searched in the new playlist, first by item and then
					// by URI; -1 if it is not found.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service had a playlist, even when it was
				// the activity's own.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Shows a short message, reusing a single Toast.
	 *
	 * @param message message
	 */
	private void showToast(String message) {
		// One Toast is reused, so a quick series of messages replaces the text instead of queueing
		// toasts. Empty or null messages are ignored.
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Returns the display name of a ringtone type.
	 *
	 * @param ringtoneType ringtone type
	 *
	 * @return the name
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	private void setTimeTotal(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	final void setTimeCurrent(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist and save it, and shows progress meanwhile.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent("com.DraleRo.OumKalthoum.Audio95495.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95495_PlaylistManager.class);
		PlaylistExpander playlistExpander = new PlaylistExpander(this);
		// The new playlist goes to the manager through setCurrentPlaylist before the intent is
		// sent, because the intent carries only resource IDs and flags.
		Playlist playlist = playlistExpander.setId(AUDIO_FOLDER_AUDIO95495).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Audio95495_PlaylistManager.setCurrentPlaylist(playlist);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95495_track_files);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95495_track_titles);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95495_track_descriptions);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95495_track_types);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			updateListView(getListView());
		}
	}

	final void setTrackTitle(String text) {
		// Kept even when the view is missing, so onSaveInstanceState can store the title.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Returns the saved repeat mode, falling back to the playlist's or the service's.
	 *
	 * @return repeat mode
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			// With preferences available, valueOf returns a value or throws, never null. The
			// fallbacks below apply only when preferences are null, and OFF is the default when no
			// mode was saved.
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Returns the saved shuffle mode, falling back to the playlist's or the service's.
	 *
	 * @return shuffle mode
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			// As in getRepeatMode: SEQUENTIAL when nothing is saved, and the fallbacks apply only
			// without preferences.
			playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

	/**
	 * Saves the list position and the playback state in the activity preferences.
	 */
	private void savePlaybackState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// Pixel offset of the first visible row, 0 when the list has no children. Restored by
		// updateListView as listTop.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				// Player state and current track are written only when a playlist exists. Older
				// values stay in place otherwise.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Checks whether the service is playing this activity's playlist.
	 *
	 * @return true if it is
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Checks whether the device has phone capabilities.
	 *
	 * @return true unless the device is known to have no phone
	 */
	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service counts as having a phone, so the ringtone option stays
		// available.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Creates an intent that shares what is being listened to.
	 *
	 * @return share intent
	 */
	private Intent createShareIntent() {
		String text = "";
		// The service's text is used only once it is prepared, and the no_track placeholder is
		// skipped. Otherwise the playlist's current item is used.
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = getNowPlayingText(playlist.getCurrentItem());
		}

		// When nothing is known, the theme name is shared instead, e.g. "listening to" plus the
		// theme's name.
		String shareText = text.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId)) : text;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Shows progress on the refresh item, or remembers to do so once it exists.
	 */
	private void showProgress() {
		// The refresh item exists only after onCreateOptionsMenu. Until then the request is
		// remembered there, and onCreateOptionsMenu calls this method again.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}

	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressShowing = false;
	}

	/**
	 * Updates the seekbar, times and buttons from the service state.
	 */
	final void updateSeekBar() {
		// Looked up on every call, because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// Max, progress and the time labels share the service's units. A position or
					// duration of -1 shows as 0:00.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					// While playing, seekBarUpdater is scheduled one second later.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The listener is replaced on every call.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener4(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.DraleRo.OumKalthoum.Audio95495.PlaylistManager.action.SAVE", null, this, Audio95495_PlaylistManager.class);
		serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// Must be set before the service starts, since the SAVE intent carries only the file name.
		Audio95495_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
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
	 * Handles clicks on the player controls.
	 *
	 * @param view clicked view
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play resumes at the playlist's current index, or 0 without a playlist. PLAYER_TYPE 0
			// is also the value used when binding in onStart.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// If the service plays this playlist it moves the track itself. Otherwise only the
				// activity's playlist index moves and the list is redrawn.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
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
	 * Called when a context menu item is selected.
	 *
	 * @param item the selected item
	 *
	 * @return true to indicate that the selected item was handled, false to
	 * allow processing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean done;
		int id = item.getItemId();

		// Item IDs hold list positions, set in onCreateContextMenu. listOffset turns a position
		// into a playlist index, and an ID of -1 goes to super.
		if (id != -1) {
				id += listOffset;
				done = true;

				switch (item.getGroupId()) {
					case CONTEXT_MENU_RINGTONE:
						if (ringtoneEnabled) {
							startSetRingtone(id, RingtoneManager.TYPE_RINGTONE);
						}
						break;

					case CONTEXT_MENU_NOTIFICATION_SOUND:
						if (notificationEnabled) {
							startSetRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
						}
						break;

					case CONTEXT_MENU_ALARM_SOUND:
						if (alarmEnabled) {
							startSetRingtone(id, RingtoneManager.TYPE_ALARM);
						}
						break;

					case CONTEXT_MENU_SHARE: {
						if (shareEnabled) {
							Intent shareIntent = null;

							if (playlist != null) {
								AudioItem item2 = playlist.getItem(id);
								if (item2 != null) {
									String nowPlayingText = getNowPlayingText(item2);
									if (nowPlayingText.length() == 0) {
										String themeName = ThemeHelper.getAppTitle(this, themeId);
										nowPlayingText = getString(R.string.listening_to, themeName);
									}
									shareIntent = new Intent(Intent.ACTION_SEND);
									shareIntent.setType("text/plain");
									shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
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
					}

					case CONTEXT_MENU_TRACK_INFO: {
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(id);
							if (item2 != null) {
								item2.getSource().isLiveStream();
								pendingItem = item2;
								showDialog(DIALOG_GETTING_TRACK_INFO);
							}
						}
						break;
					}

					case CONTEXT_MENU_DOWNLOAD_AUTOPLAY: {
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(id);
							// Only downloadable, non-live items are fetched. A bound cache service
							// is called directly; otherwise an intent starts it. The last argument
							// matches the AUTOPLAY extra.
							if (item2 != null && item2.isCacheable() && !item2.getSource().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(item2.getUri(), false, true);
								} else {
									Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item2.getUri());
									cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
									startService(cacheIntent);
								}
							}
						}
						break;
					}

					case CONTEXT_MENU_DOWNLOAD_NO_AUTOPLAY: {
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(id);
							if (item2 != null && item2.isCacheable() && !item2.getSource().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(item2.getUri(), false, false);
								} else {
									Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item2.getUri());
									cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
									startService(cacheIntent);
								}
							}
						}
						break;
					}

					case CONTEXT_MENU_DELETE_FILE: {
						// Needs a bound cache service, since there is no intent fallback for this
						// action.
						if (playlist != null && cacheService != null) {
							AudioItem item2 = playlist.getItem(id);
							if (item2 != null) {
								cacheService.cancelDownload(item2.getUri());
							}
						}
						break;
					}

					case CONTEXT_MENU_DELETE_FROM_CACHE: {
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(id);
							if (item2 != null) {
								if (cacheService != null) {
									cacheService.deleteCache(item2.getUri());
								} else {
									Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item2.getUri());
									startService(cacheIntent);
								}
							}
						}
						break;
					}

					case CONTEXT_MENU_PLAY_NO_AUTOPLAY:
						playTrackAt(id);
						break;

					case CONTEXT_MENU_PLAY_AUTOPLAY:
						playTrackAt(id);
						break;

					case CONTEXT_MENU_PAUSE: {
						if (audioService != null) {
							// Pause, stop and reset of a playing track apply only to the track the
							// service is currently playing from this playlist.
							if (playlist != null &&  // must have a playlist
								playlist.isSamePlaylist(audioService.getPlaylist())  // must be playing this playlist
									   && playlist.isCurrentIndex(id)) {  // and currently playing this index
								audioService.refresh();
								audioService.setAutoPlay(false);
								startService(new Intent(audioService.getPauseAction(), null, this,
										audioService.getClass()));
							}
						}
						break;
					}

					case CONTEXT_MENU_STOP: {
						if (audioService != null) {
							if (playlist != null && // must have a playlist
								playlist.isSamePlaylist(audioService.getPlaylist())  // must be playing this playlist
									   && playlist.isCurrentIndex(id)) {  // and currently playing this index
								audioService.refresh();
								audioService.setAutoPlay(false);
								startService(new Intent(audioService.getStopAction(), null, this,
										audioService.getClass()));
							}
						}
						break;
					}

					case CONTEXT_MENU_RESET: {
						if (audioService != null && playlist != null) {
							boolean doUpdate = false;
							if (playlist.isSamePlaylist(audioService.getPlaylist())  // must be playing this playlist
										&& playlist.isCurrentIndex(id)) {  // and currently playing this index
								// Resetting the playing track seeks to 0. In both branches the
								// saved resume position is cleared only when the cache service is
								// bound, and the list is redrawn only if something changed.
								audioService.refresh();
								audioService.setAutoPlay(false);
								audioService.seekTo(0);
								if (cacheService != null) {
									cacheService.setProgress(playlist.getUriAt(id), 0);
								}
								doUpdate = true;
							} else {
								if (cacheService != null) {
									cacheService.setProgress(playlist.getUriAt(id), 0);
									doUpdate = true;
								}
							}

							if (doUpdate) {
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
						break;
					}
					default:
						done = super.onContextItemSelected(item);
				}
		} else {
			done = super.onContextItemSelected(item);
		}

		return done;
	}

	/**
	 * Called when the activity is first started.
	 *
	 * @param savedInstanceState saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the ID from their own layout.
			viewStub.setInflatedId(-1);
			View inflatedView = viewStub.inflate();
			if (inflatedView == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflatedView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If the colour cannot be parsed, the layout's text colour stays.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						;
					}
				}
			}
		}

		if (playButton == null) {
			playButton=(ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton=(ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton button=(ImageButton)findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button=(ImageButton)findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View imageView=findViewById(R.id.indicator_shuffle_box);
		if (imageView != null) {
			imageView.setOnClickListener(this);
		}

		imageView=findViewById(R.id.indicator_repeat_box);
		if (imageView != null) {
			imageView.setOnClickListener(this);
		}

		// The theme is looked up only when it is not known yet.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		// Register a context menu for the ListView - this is used for track-specific actions
		ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundView = (ImageView) findViewById(R.id.background_image);
		if (backgroundView != null) {
			ImageLoader.loadImage(backgroundView, getResources(), R.drawable.audio95495_background_image);
		}

		boolean restoredTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// Saved-state keys must match onSaveInstanceState exactly, including "LastBad7Html".
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A restored pending item or open dialog forces a fresh playlist load below, with a
			// maximum age of 0.
			restoredTrackInfo = pendingItem != null || showingTrackInfo;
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

			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Autoplay is considered only on a fresh start, not after recreation.
		firstResume = savedInstanceState == null;

		// While the manager is already loading or expanding, no second request is sent; its
		// broadcast will deliver the playlist.
		if (!Audio95495_PlaylistManager.isLoadingOrExpanding(this)) {
			// Determine if the playlist is expandable.

			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95495_track_types, R.array.Audio95495_track_files);// at least one is expandable
			if (playlistExpandable) {
				// Show a refresh action and have the playlist manager load the playlist.

				needsRefresh = true;
				requestPlaylistLoad(showingTrackInfo || restoredTrackInfo ? 0L : 1000L*60*60*24); // reload now if track info is involved, otherwise accept a saved playlist up to a day old
			} else {
				// None of the encodings are expandable, so just make a Playlist object from the resources.

					playlist = new PlaylistExpander(this).setId(AUDIO_FOLDER_AUDIO95495).setTracks(this, R.array.Audio95495_track_files, R.array.Audio95495_track_titles, R.array.Audio95495_track_descriptions, R.array.Audio95495_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
					.build();
				updateListView(lv);
			}

		} else {

			// After recreation these flags were restored from the saved state, so they are
			// recomputed only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio95495_track_types, R.array.Audio95495_track_files);
				needsRefresh = playlistExpandable;
			}

			// The service is already loading or expanding a playlist
			if (Audio95495_PlaylistManager.isExpanding(this)) {
				// The expansion is already in progress, so show progress until its broadcast arrives.
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBanner(this, contentLayout);
		ThemeHelper2.apply(this);

		// Save the current display rotation value.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Called when a context menu is about to be shown.
	 *
	 * @param menu context menu
	 * @param v source view
	 * @param menuInfo context menu info
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo	info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu is built only for a valid playlist index. Items store info.position, and
		// onContextItemSelected adds listOffset back.
		int	id = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(id)) {
			AudioItem item = playlist.getItem(id);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_MENU_TRACK_INFO,info.position,0,R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry appears only on devices with a phone, matching the check in
			// startSetRingtone.
			if (ringtoneEnabled && hasPhone()) {
				menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Called when creating a dialog.
	 *
	 * @param id dialog ID
	 *
	 * @return the dialog object
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogBuilder.buildAboutDialog(this);
				break;

			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept so onPrepareDialog can fill it each time the managed dialog is shown.
				// onCreateDialog runs once per ID.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);


				dialog = (new AlertDialog.Builder(this))
								 .setTitle(R.string.track_info_dialog_title)
								 .setView(trackInfoView)
								 .setPositiveButton(android.R.string.ok, new TrackInfoDismissListener(this))
								 .setOnCancelListener(new DialogCancelListener3(this))
								 .create();
				break;


			case DIALOG_GETTING_TRACK_INFO: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener3(this));
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Called to inflate optional menu items in the ActionBar.
	 *
	 * @param menu menu
	 *
	 * @return true
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		MenuItem item;

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is taken from the state at menu creation time.
		if (shareMenuEnabled) {
			item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName(SHARE_HISTORY_FILENAME);
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// If a refresh action is needed, keep the refresh item and show progress on it if requested;
		// otherwise remove it.

		if (needsRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();


		// Cancel the track info task if it's running.

		if (metadataTask != null) {
			// Cancelling interrupts the running task.
			metadataTask.cancel(true);
			metadataTask = null;
		}

		pendingItem = null;

		// Drop the reference to the service.

		audioService = null;

		// Clear image views.

		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * Called when the activity's list is clicked.
	 *
	 * @param l calling list view.
	 * @param v selected view
	 * @param position list position with which the view is associated
	 * @param id ID
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		// Negative indices are ignored, but the click still reaches super.
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Called when an options menu item is selected.
	 *
	 * @param item selected menu item
	 *
	 * @return true if the menu item was handled, false otherwise.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean done;

		switch (item.getItemId()) {

			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				done = true;
				break;
			case R.id.refresh:
				// The list position is saved first, so updateListView can restore it once the
				// expanded playlist arrives.
				savePlaybackState();
				expandPlaylist();
				done = true;
				break;

			case R.id.share: {
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				done = true;
				break;
			}

			// The shuffle items report false, so ThemeHelper and super also see them.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				done = false;
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				done = false;
				break;

			case R.id.repeat_mode_off:
				// Repeat mode is changed, and the item counted as handled, only when a playlist
				// exists.
				done = false;
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					done = true;
				}
				break;

			case R.id.repeat_mode_single:
				done = false;
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					done = true;
				}
				break;

			case R.id.repeat_mode_all:
				done = false;
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					done = true;
				}
				break;

			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService player = audioService;
				}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				done = true;
				break;
			}

			default:
				done = false;
				break;
		}

		// Short-circuits: ThemeHelper and super run only for items not already handled.
		return done || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Called when the activity is being paused.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		// Save the playback state.

		savePlaybackState();

		// Paired with onRetainNonConfigurationInstance, which sets it.
		retainingConfig = false;
	}

	/**
	 * Called before a dialog is shown.
	 *
	 * @param id dialog ID
	 * @param dialog dialog object
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.title_text);
				TextView testView = (TextView) view;
				if (testView != null) {
					// An empty title shows the track_has_no_title text.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						testView.setText(trackInfoTitle);
					} else {
						testView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Each optional section hides its heading, divider and text together when its
				// value is null or empty.
				View trackInfoHeader = trackInfoView.findViewById(R.id.artist_heading);
				View divider = trackInfoView.findViewById(R.id.artist_line);
				testView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (trackInfoHeader != null) {
						trackInfoHeader.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (testView != null) {
						testView.setText(trackInfoArtist);
						testView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoHeader != null) {
						trackInfoHeader.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (testView != null) {
						testView.setVisibility(View.GONE);
					}
				}

				trackInfoHeader = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				testView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (trackInfoHeader != null) {
						trackInfoHeader.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (testView != null) {
						testView.setText(trackInfoAlbum);
						testView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoHeader != null) {
						trackInfoHeader.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (testView != null) {
						testView.setVisibility(View.GONE);
					}
				}


				trackInfoHeader = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				testView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (trackInfoHeader != null) {
						trackInfoHeader.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (testView != null) {
						testView.setText(trackInfoYear);
						testView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoHeader != null) {
						trackInfoHeader.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (testView != null) {
						testView.setVisibility(View.GONE);
					}
				}



				trackInfoHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				testView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (trackInfoHeader != null) {
						trackInfoHeader.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (testView != null) {
						testView.setText(trackInfoShoutcast);
						testView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoHeader != null) {
						trackInfoHeader.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (testView != null) {
						testView.setVisibility(View.GONE);
					}
				}



				trackInfoHeader = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				testView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (trackInfoHeader != null) {
						trackInfoHeader.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (testView != null) {
						testView.setText(trackInfoDescription);
						testView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll offset is applied after the dialog has
							// been laid out.
							Runnable runner = new ScrollToRunnable(this, scrollView);
							scrollView.post(runner);
						}
					}
				} else {
					if (trackInfoHeader != null) {
						trackInfoHeader.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (testView != null) {
						testView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// If the HTML is new, start a background task to get and parse the information.

					if (hasNewHtml(item.getUri())) {
						pendingItem = item;
						TrackPlaybackListener callback = new TrackPlaybackListener(this, item);
						MetadataTask2 task = new MetadataTask2(callback);
						metadataTask = task;
						task.execute(item.getUri());
					} else {
						postTrackMetadata(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback9 callback = new TrackInfoCallback9(this, item);

						if (item.isAsset()) {
						// Create a task to extract the metadata.

						MetadataExtractTask task = new MetadataExtractTask(callback);
						metadataTask = task;
						AssetFileDescriptor assetFileDescriptor = null;
						try {
							String target = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : AUDIO_FOLDER_AUDIO95495;
							// Asset path is folder + '/' + URI when a folder is set. Example:
							// "Audio95495/playlist_527128_499528_95495/track.mp3".
							if (folder != null && !"".equals(folder)) {
								target = folder + '/' + target;
							}
							assetFileDescriptor = getAssets().openFd(target);
							task.execute(assetFileDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable2(this, item));
							}
						}
					} else {
						// The file is remote. Create a task to load the URL.

						MetadataLoadTask task = new MetadataLoadTask(callback);
						metadataTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
								// With no pending item, an error is posted instead of fetching.
								if (handler != null) {
					handler.post(new TrackErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Called to prepare the options menu.
	 *
	 * @param menu menu
	 *
	 * @return true
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Find the shuffle mode submenu and set its radio buttons appropriately.

		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu shuffleModeSubMenu = menuItem.getSubMenu();
			if (shuffleModeSubMenu != null) {
				// The checked radio item follows the saved mode, not the menu's own state.
				int id = getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem shuffleItem = shuffleModeSubMenu.findItem(id);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}

		// Find the repeat mode submenu and set its radio buttons appropriately.

			menuItem = menu.findItem(R.id.repeat_mode);
			if (menuItem != null) {
				SubMenu repeatModeSubMenu = menuItem.getSubMenu();
				if (repeatModeSubMenu != null) {
					int id;
						RepeatMode repeatMode = getRepeatMode();
						switch (repeatMode) {
							case OFF: id = R.id.repeat_mode_off; break;
							case ONE_TRACK: id = R.id.repeat_mode_single; break;
							case ALL_TRACKS: id = R.id.repeat_mode_all; break;
							default: id = R.id.repeat_mode_off; break;
						}

					MenuItem repeatModeItem = repeatModeSubMenu.findItem(id);
					if (repeatModeItem != null) {
						repeatModeItem.setChecked(true);
					}
				}
			}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Called when the activity is restarted after having been stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// Expand or reload the playlist depending on the playlist manager's status.

		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus playlistStatus = Audio95495_PlaylistManager.readStatus(this);
			// EXPANDED re-expands the playlist and SAVED reloads it if up to a day old; any other
			// status does nothing.
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(1000L*60*60*24);
			}
		}
	}


	/**
	 * Restores instance state.
	 *
	 * @param inState instance state
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Kept until onResume applies it to the list.
		listState = inState.getParcelable("listState");
	}

	/**
	 * Called when the activity resumes or is first created, after onCreate and onRestart.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Restore the ListView state.

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}


		AdManager.onActivityResumed(this);
	}

	/**
	 * Called to retain non-configuration instance state.
	 *
	 * @return an object that contains the non-configuration instance state
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Cleared again in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Called when the activity needs to save the current state.
	 *
	 * @param outState Bundle in which to place saved state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list state.

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is saved only while it is shown.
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

		// Save the action bar state.

		outState.putBoolean("StartProgressWhenActionReady", progressShowing);
		outState.putBoolean("NeedRefreshAction", needsRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}


	/**
	 * Called when the activity starts (just before onResume).
	 */
	@Override
	protected void onStart() {
		super.onStart();
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);

		AdManager.onActivityStarted(this);

		// Adjust the theme if needed.

		ActionBar actionBar = getSupportActionBar();
		ThemeHelper.applyActionBarTheme(actionBar, themeId);

		playlistType = PodcastPreferences.getPlaybackMode(this);


		// Bind to the service if not bound yet.

		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent startIntent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Listen for service broadcasts -- but only if not already listening (this method might be called again).

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio95495$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		// Listen for SetRingtoneService intents -- but only if not already listening.

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio95495$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Listen for playlist manager intents if not already listening.

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95495.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio95495$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}


		// Update the UI to the current service state.

		updateSeekBar();
	}

	/**
	 * Called when the activity stops (just after onPause).
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unbindService(cacheServiceConnection);

		// Save the playlist if the playlist manager is not already writing it.

		if (playlistExpandable && ! Audio95495_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Cancel the background task if it is running.

		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		// Unbind from the service; the binding is re-established when the activity starts again.

		if (serviceBound) {
			// Both flags are reset so onStart binds again. The service keeps running if it was
			// started.
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}


		// Stop listening for service broadcasts.

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		// Stop listening for Intents from the SetRingtoneService.

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

			// Stop listening for intents from the playlist manager.

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Clear references to views that might not be current the next time onStart is called.

		trackTitleView = null;
		seekBar = null;

		hideProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService player = audioService;
	}
}

/*
 * Lists one fixed audio playlist, drives playback through a bound AudioService and manages
 * downloads through a bound AudioCacheService. On create it either builds the playlist from
 * resource arrays or, when the playlist is expandable, asks the Audio95472_PlaylistManager service
 * to load a saved JSON copy or expand one, and the result comes back through
 * PlaylistManagerReceiver. Playback commands go out as startService intents, while state, position
 * and title come back as broadcasts to AudioServiceReceiver. Repeat and shuffle modes are kept in
 * shared preferences and copied into both the activity's playlist and the service's playlist.
 * Services and receivers are bound and registered in onStart and released in onStop.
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

public class Audio95472 extends SherlockListActivity implements View.OnClickListener {
	/** Constants */
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	/**
	 * Preference keys in the com.DraleRo.OumKalthoum.AudioActivity file: PREF_PLAYLIST_MODE holds
	 * the shuffle PlayOrder name and this one holds the RepeatMode name.
	 */
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Used as a key in the saved-instance Bundle for lastHtml, not in preferences.
	 */
	private static final String PREF_LAST_BAD7_HTML = "LastBad7Html";

	/**
	 * Dialog ids for showDialog; id 3 shows a progress dialog while track info is fetched, and id
	 * 2 shows the collected info.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_GET_TRACK_INFO_ID = 2;
	private static final int DIALOG_GET_TRACK_INFO_ACTION_ID = 3;

	private static HomeAsUpHelper sHomeAsUpHelper = new HomeAsUpHelper();

	/**
	 * These flags decide both which context-menu entries are added and whether a chosen entry
	 * acts; all start true and are not changed in this class.
	 */
	private boolean mRingtoneEnabled = true;
	private boolean mNotificationEnabled = true;
	private boolean mAlarmEnabled = true;
	private boolean mShareEnabled = true;
	private boolean mShareMenuEnabled = true;

	static boolean autoPlayEnabled = true;
	/**
	 * True when the resource arrays need expanding by the manager service; saved across restarts,
	 * and it decides whether onStop saves the playlist and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * True only on a fresh start with no saved state; refreshList uses it once to start track 0
	 * and then clears it.
	 */
	boolean needsInitialLoad;
	private boolean retainingConfig;

	/** State saved and restored across Activity restarts */
	AudioService audioService;
	boolean cacheBound;
	boolean cacheBindRequested = false;
	AudioCacheService cacheService;
	/**
	 * Item whose info is being fetched; non-null means a fetch is in progress, and it is saved in
	 * the Bundle so the fetch resumes after a restart.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * Running metadata task, cleared when its result arrives and cancelled in onDestroy.
	 */
	TrackInfoTask activeTask;
	/**
	 * Compared by isNewTrack with a live stream's URI; an equal value skips the network fetch and
	 * shows empty metadata.
	 */
	volatile String lastHtml;
	/**
	 * True while the track info dialog is showing; saved in the Bundle, and onCreate then loads
	 * the playlist with a zero max age.
	 */
	boolean showingTrackInfo;
	/**
	 * Texts for the track info dialog, filled by setTrackInfo and saved in the Bundle so the
	 * dialog keeps its content across a restart.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Inflated in onCreateDialog, then filled by onPrepareDialog and read for its scroll offset in
	 * onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * Whether the refresh action stays in the options menu; true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * List scroll state from the Bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;

	/**
	 * Null until the options menu is built; progressWhenReady records a showProgress call made
	 * before that so onCreateOptionsMenu can replay it.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressWhenReady;

	/** Service binding */
	boolean serviceBound = false;            // Tracks whether we're bound to the service
	/**
	 * Stops onStart from binding a second time while a bind is still pending; onStop resets it
	 * together with serviceBound.
	 */
	private boolean serviceBindRequested = false;    // Tracks whether we've tried to bind to service
	private ServiceConnection serviceConnection = new PlaylistServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection31(this);

	/** Broadcast Receivers, used to update the UI with info from the service(s) */
	private Audio95472$AudioServiceReceiver audioServiceReceiver;
	private Audio95472$SetRingtoneReceiver ringtoneReceiver;
	private Audio95472$PlaylistManagerReceiver playlistReceiver;

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it in.
	 */
	int themeIndex = -1;

	/** App plumbing */
	private final Handler handler = new Handler();
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/**
	 * Added to list positions to get playlist indexes; it stays 0 in this class, so positions and
	 * indexes match.
	 */
	private int listOffset = 0;
	/**
	 * One Toast reused by showToast, so quick taps replace the text rather than queueing several
	 * messages.
	 */
	private Toast toast = null;
	Playlist playlist;
	PlaylistLoadTask listHelper;

	/**
	 * Looked up lazily and cleared in onStop; updateSeekBar and the receivers find it again as
	 * needed.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * Last text passed to setTrackTitle; saved in the Bundle and compared with no_track by the
	 * receivers.
	 */
	String statusText;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private CacheRefreshTask18 loadTask;
	private int rotation = -1;

	/**
	 * The ticker runs only while playback is paused; seekUpdater is posted once a second by
	 * updateSeekBar while the service is playing.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunner(this));
	Runnable seekUpdater = new PlaylistProgressUpdater(this);

	/** UI Utility Routines */

	private String buildNowPlayingText(AudioItem item) {
		// Builds "title (artist, album, year)" with empty parts skipped, uses the URI when the
		// title is empty, adds the URI after a space when the item asks for it, then wraps the
		// result in the listening_to string. Example: title "Song", no artist, album "A", year
		// "1960" gives "Song (A, 1960)". A null item wraps an empty string.
		String nowPlaying = "";
		if (item != null) {
			String songTitle = item.getTitle();
			if (songTitle == null || songTitle.length() == 0) {
				nowPlaying = item.getUri();
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = "";
				} else {
					nowPlaying = item.getUri();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying = songTitle + " (";
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				} else {
					nowPlaying = songTitle;
				}
				if (item.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		}
		nowPlaying = getString(R.string.listening_to, nowPlaying);
		return nowPlaying;
	}

	private void setAsRingtone(int listIndex, int ringtoneType) {
		// Checks run in order: storage mounted, playlist present, valid index, not a live stream,
		// then a phone radio for ringtones. Each failure shows its own toast, and only if all pass
		// are the item, folder and type passed to SetRingtoneService.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(listIndex) ? playlist.getItem(listIndex) : null;
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAgeMillis) {
		// Asks the manager service to read the saved JSON copy, allowing it to be at most
		// maxAgeMillis old; the reply is handled by PlaylistManagerReceiver.
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.action.LOAD", null, this,
				Audio95472_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95472_playlist.json");
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/** UI Instance Methods */

	void refreshList(ListView listView) {
		// The adapter is created only once; later calls give it the current playlist. The scroll
		// position comes from listIndex and listTop, written by savePlaylistState.
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95472);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// On the first start, play from the top when the service is not busy with this playlist
			if (needsInitialLoad && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Example: on a fresh start with an idle service, track 0 plays; a service stopped
				// on another list also leads to track 0; a service busy with or stopped on this
				// list is left alone. The flag is cleared either way, so this happens at most
				// once.
				if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
					playTrack(0);
				}
				needsInitialLoad = false;
			}
		}
	}

	/** Hands a freshly loaded playlist to the service, keeping the service's current track selected. */
	void syncServicePlaylist(Playlist newPlaylist) {
		// With no playlist in the service, the new one is handed over directly. If the service
		// holds a different playlist, this returns without touching it. Otherwise the service's
		// current track is located in the new list, and its index and player state are copied over
		// before the hand-off.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Example: the service is at index 3, but item 3 is not the track it is
					// playing; the item is then looked up in the new list, first by value and then
					// by URI, and if found at 5, index 5 becomes current. An index of -1 leaves
					// the new list's index unchanged.
					int scrollToIndex = servicePlaylist.getCurrentIndex();
					if (scrollToIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(scrollToIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							scrollToIndex = newPlaylist.indexOf(item);
							if (scrollToIndex == -1) {
								scrollToIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							scrollToIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(scrollToIndex)) {
						newPlaylist.setCurrentIndex(scrollToIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Clears the fetch markers at once, then posts the display work to the activity's handler
		// so it runs later on that handler's thread.
		activeTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new PlaylistStartRunner(this, item, metadata));
		}
	}

	/** Fills the track info fields from the item and, for streams, from the stream's metadata. */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Metadata is compared by reference with TrackMetadata.empty(). When real metadata is
		// present, the stream's song title is added below the item title after a blank line, and
		// the summary lists status (online when non-zero), current and unique listeners, peak, max
		// and bitrate on separate lines.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those sections
		// after a fresh fetch.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/** (Shuffle) Utility Methods */

	void updateShuffleIndicator(PlayOrder shuffleMode) {
		// Modes other than SHUFFLE draw the shuffle-off icon.
		ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void setShuffleMode(PlayOrder shuffleMode, String toastMessage) {
		// The activity's list is shuffled when shuffle is switched on. The service's list is
		// shuffled only if its order differs from the activity's, so a list that was just shuffled
		// is not shuffled a second time.
		if (playlist != null) {
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				boolean transfer = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;
				if (transfer) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				// The stored name is what getShuffleMode returns from then on, and
				// PlaylistManagerReceiver applies it to every loaded playlist.
				edit.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
				edit.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/** (Repeat) Utility Methods */

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// The service and the activity's playlist get the new mode first; then the indicator and
		// the stored preference follow, and getRepeatMode reads that preference.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(PREF_REPEAT_MODE, repeatMode.name());
				edit.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/** Play Button Utility Methods */

	void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only when playing and the service holds this playlist; otherwise
		// the play button shows, so exactly one of the two is visible once both are found.
		boolean isPlaying = playing && isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// path the service gives for it.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	boolean isNewTrack(String url) {
		// A null URL counts as not new, so the track info path shows empty metadata for it instead
		// of fetching.
		boolean found = false;
		if (url != null) {
			found = !url.equals(lastHtml);
		}
		return found;
	}

	/** UI Actions */

	void playTrack(int listIndex) {
		// The index is set before the playlist is handed to the service, so the service starts
		// from the chosen track. getListAdapter() must already be set, or the item lookup fails.
		if (playlist != null) {
			playlist.setCurrentIndex(listIndex);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(listIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", listIndex);
			startService(intent);
			// Clearing the cached title view makes updateSeekBar reread the title from the
			// service.
			trackTitleView = null;
			// If the service is not bound yet, it is bound with the same intent and the seek bar
			// is updated once the connection is made; otherwise it is updated now.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/** Utility Methods to use within Activity only */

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

	final void setCurrentTime(String displayTime) {
		if (currentTimeView == null) {
			// The view is looked up only once and then kept.
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(displayTime);
		}
	}

	private String getTypeLabel(int type) {
		String label;
		// Only the three RingtoneManager types have labels; any other type throws
		// IllegalArgumentException.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	private void setTotalTime(String displayTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(displayTime);
		}
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio95472_PlaylistManager.class);
		// Builds an empty playlist with the fixed id and the stored modes, places it in the
		// manager's shared static slot, then asks the manager to fill it from the four resource
		// arrays and save it. The progress indicator stays until PLAYLIST_EXPANDED or
		// ERROR_EXPANDING arrives.
		Playlist tempPlaylist = new PlaylistExpander(this)
		.setId("Audio95472/playlist_527128_499528_95472")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlayOrder(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(this.getClass().getName())
		.build();
		if (tempPlaylist != null) {
			Audio95472_PlaylistManager.setCurrentPlaylist(tempPlaylist);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95472_track_files);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95472_track_titles);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95472_track_descriptions);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95472_track_types);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95472_playlist.json");
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// When no playlist can be built, the current list is redrawn so the screen still shows
			// something.
			refreshList(getListView());
		}
	}

	final void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, so the saved state and the
		// receivers see the latest text.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		// The stored name defaults to OFF; a stored name that is not a RepeatMode constant makes
		// valueOf throw. The fallbacks below apply only when no preferences object is returned.
		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String repeat = prefs.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeat);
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

	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		// Same lookup as getRepeatMode, with SEQUENTIAL as the default and PlayOrder names stored
		// under PREF_PLAYLIST_MODE.
		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String playOrder = prefs.getString(PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
			shuffleMode = PlayOrder.valueOf(playOrder);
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

	private void savePlaylistState() {
		// Stores the first visible row and the pixel offset of its top (0 when the list has no
		// children) so refreshList can restore the scroll position exactly.
		int lastIndex = getListView().getFirstVisiblePosition();
		View lastFirst = getListView().getChildAt(0);
		int lastTop = lastFirst == null ? 0 : lastFirst.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", lastIndex);
				edit.putInt("listTop", lastTop);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					int trackIndex = playlist.getCurrentIndex();
					edit.putInt("currentTrack", trackIndex);
				}
				edit.commit();
			}
		}
	}

	final boolean isPlayingCurrentPlaylist() {
		boolean partOfPlaylist = false;
		// The check that gates most UI updates: true only when the service is bound and holds the
		// same playlist as this activity.
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
			partOfPlaylist = true;
		}
		return partOfPlaylist;
	}

	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// With no TelephonyManager the device is treated as having a phone radio; otherwise
		// PHONE_TYPE_NONE means it has none.
		boolean hasTelephony = true;
		if (manager != null) {
			int phoneType = manager.getPhoneType();
			hasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasTelephony;
	}

	private Intent buildShareIntent() {
		String nowPlaying = "";
		// Share text comes from the first source available: the service's now-playing text
		// (skipped when it is no_track) plus the URI if shown, then the activity's current item,
		// and finally the app title.
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return intent;
	}

	private void showProgress() {
		// Before the options menu exists there is no item to put the spinner in, so the request is
		// kept in progressWhenReady instead.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	final void updateSeekBar() {
		// The view is looked up fresh each call. The bar is disabled unless the service holds this
		// playlist; otherwise its maximum becomes the duration and a position of -1 shows 0:00.
		// The updater is posted after 1000 ms only while playing, and the listener is attached on
		// every call.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int total = audioService.getDuration();
					seekBar.setMax(total);
					// The title is set here only when the cached view is null, which playTrack and
					// onStop arrange on purpose.
					if (trackTitleView == null) {
						String title = audioService.getNowPlayingText();
						setTrackTitle(title);
					}
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					total = audioService.getDuration();
					if (total != -1) {
						setTotalTime(TimeFormatter.format(total));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new PlaylistSeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/** UI plumbing; (un)binding services, bringing up dialogs, etc. */

	final void savePlaylist() {
		// Puts the activity's playlist into the manager's shared slot before the SAVE request,
		// writing the same file that loadPlaylist reads.
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.action.SAVE", null, this,
				Audio95472_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95472_playlist.json");
		Audio95472_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/** Overridden Activity instance methods */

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
	public void onClick(View view) {
		if (view != null) {
			// The play button gives the service the activity's playlist and starts it at that
			// playlist's current index, or at 0 when there is no playlist.
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is on another list, prev and next only move the activity's
				// selection and redraw the rows, without playing anything.
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder shuffleMode = getShuffleMode();
				// Shuffle toggles between its two modes; repeat cycles OFF to ONE_TRACK to
				// ALL_TRACKS and back to OFF.
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean matched = false;

		// onCreateContextMenu puts the row position in the item id and the action in the group id.
		// Example: choosing Share on row 2 arrives as group 4, id 2, and shares playlist item 2.
		int listIndex = menuItem.getItemId();
		if (listIndex != -1) {
			listIndex += listOffset;
			matched = true;
			switch (menuItem.getGroupId()) {
			case 1:
				if (mRingtoneEnabled) {
					setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (mNotificationEnabled) {
					setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (mAlarmEnabled) {
					setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				if (mShareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(listIndex);
						if (item != null) {
							String nowPlaying = buildNowPlayingText(item);
							if (nowPlaying.length() == 0) {
								String shareText = ThemeHelper.getAppTitle(this, themeIndex);
								nowPlaying = getString(R.string.listening_to, shareText);
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6: // Track info
				if (playlist != null) {
					AudioItem item = playlist.getItem(listIndex);
					if (item != null) {
						item.getSource().isLiveStream();
						// Only records the item and opens the progress dialog; onPrepareDialog
						// starts the actual fetch.
						gettingTrackInfoItem = item;
						showDialog(DIALOG_GET_TRACK_INFO_ACTION_ID);
					}
				}
				break;
			case 11: // Download and play
				if (playlist != null) {
					AudioItem item = playlist.getItem(listIndex);
					// Downloads happen only for cacheable items that are not live streams; they go
					// through the bound cache service, or else through an intent whose AUTOPLAY
					// flag carries the same choice.
					if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(item.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item.getUri());
							intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12: // Download only
				if (playlist != null) {
					AudioItem item = playlist.getItem(listIndex);
					if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(item.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item.getUri());
							intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13: // Cancel download
				if (playlist != null && cacheService != null) {
					AudioItem item = playlist.getItem(listIndex);
					if (item != null) {
						cacheService.cancelDownload(item.getUri());
					}
				}
				break;
			case 14:
				playTrack(listIndex);
				break;
			case 15: // Play
				playTrack(listIndex);
				break;
			case 16: // Pause
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 18: // Reset
				if (audioService != null && playlist != null) {
					boolean changed;
					// For the track the service is on, playback is sought to 0 as well; in every
					// case the cache progress is reset when the cache service is bound, and the
					// rows are redrawn only if something changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUriAt(listIndex), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUriAt(listIndex), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // Delete from cache
				if (playlist != null) {
					AudioItem item = playlist.getItem(listIndex);
					if (item != null) {
						if (cacheService != null) {
							cacheService.deleteCache(item.getUri());
						} else {
							Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups fall through to super with matched false.
				matched = false;
				break;
			}
		}
		return matched ? true : super.onContextItemSelected(menuItem);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: layout and controls first, then listeners, theme, action bar and
		// background, then restored state, and only then the playlist load decision, which may
		// call refreshList on the list view.
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// An inflated id of -1 (View.NO_ID) keeps the inflated layout's own id.
			stub.setInflatedId(-1);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView trackTitle = (TextView) inflatedView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// If the color string cannot be parsed, the title keeps its layout color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch(IllegalArgumentException e) {
						// Keep the default color
					}
				}
			}
		}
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

		ImageButton imageButton = (ImageButton)findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton)findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		
		View imageView = findViewById(R.id.indicator_shuffle_box);
		if (imageView != null) {
			imageView.setOnClickListener(this);
		}
		imageView = findViewById(R.id.indicator_repeat_box);
		if (imageView != null) {
			imageView.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeId((Context)this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean showHomeAsUp = sHomeAsUpHelper.shouldUseHomeAsUp(this, "list");
			ThemeHelper.setupActionBar(actionBar, false, showHomeAsUp);
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		boolean showingTrackInfo = false;
		boolean gettingTrackInfo = false;
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95472_background_image);
		}

		if (savedInstanceState != null) {
			// The local showingTrackInfo also becomes true when a fetch was in progress, which
			// forces a fresh playlist load below.
			this.showingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString(PREF_LAST_BAD7_HTML);
			String saveLastHtml = "got mLastBad7Html: " + lastHtml;

			gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = gettingTrackInfoItem != null;
			showingTrackInfo |= gettingTrackInfo;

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
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsInitialLoad = savedInstanceState == null;

		// If the manager is already loading or expanding, for example from before a rotation, no
		// new request is sent and only the progress indicator is shown.
		boolean playlistExists = Audio95472_PlaylistManager.isLoadingOrExpanding(this);
		if (!playlistExists) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95472_track_types, R.array.Audio95472_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The saved copy may be up to one day old; a max age of 0 is used when the track
				// info dialog was showing or being fetched.
				long maxAgeMillis = 86400000;  // 60 * 60 * 24 * 1000
				if (showingTrackInfo || gettingTrackInfo) {
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				// Non-expandable playlists are built synchronously from the resource arrays and
				// shown at once.
				playlist = new PlaylistExpander(this)
				.setId("Audio95472/playlist_527128_499528_95472")
				.setTracks(this, R.array.Audio95472_track_files, R.array.Audio95472_track_titles, R.array.Audio95472_track_descriptions, R.array.Audio95472_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();
				refreshList(listView);
			}
		} else {
			// After a restart the Bundle already restored these values, so they are worked out
			// again only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio95472_track_types, R.array.Audio95472_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio95472_PlaylistManager.isLoadingOrExpanding(this)) {
				showProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		AdManager.showBanner(this, layout);

		ThemeHelper2.apply(this);

		// Cache the rotation that is used by the application
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// Use business logic to determine absolute index desired
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Every entry carries info.position as its id; onContextItemSelected adds listOffset back
		// to find the playlist index.
		int listIndex = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(listIndex)) {
			AudioItem item = playlist.getItem(listIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is offered only on devices with a phone radio.
			if (mRingtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (mNotificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (mAlarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (mShareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_ABOUT_ID:
			dialog = AboutDialogBuilder.buildAboutDialog(this);
			break;
		case DIALOG_GET_TRACK_INFO_ID:
			LayoutInflater trackInfoInflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = trackInfoInflater.inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new PlaylistDialogOkListener(this))
			.setOnCancelListener(new PlaylistDialogCancelListener(this));
			dialog = builder.create();
			break;
		case DIALOG_GET_TRACK_INFO_ACTION_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PlaylistLoadCancelListener(this));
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

		if (mShareMenuEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				// The share intent is built once, when the menu is created, so it reflects the
				// track at that moment.
				ShareActionProvider sap = (ShareActionProvider)menuItem.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					Intent intent = buildShareIntent();
					sap.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists, and a progress request made
		// before the menu existed is replayed now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showProgress();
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


		if (activeTask != null) {
			// Cancels a running metadata fetch and drops the service and image references when the
			// activity is destroyed.
			activeTask.cancel(true);
			activeTask = null;
		}
		gettingTrackInfoItem = null;

		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int listMenuIndex, long id) {
		int listIndex = listOffset + listMenuIndex;
		// Positions that map to a negative playlist index start nothing.
		if (listIndex >= 0) {
			playTrack(listIndex);
		}
		super.onListItemClick(l, v, listMenuIndex, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean matched = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			matched = true;
			break;
		// Refresh saves the scroll position first, because expanding replaces the playlist and
		// redraws the list.
		case R.id.refresh:
			savePlaylistState();
			expandPlaylist();
			matched = true;
			break;
		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			matched = true;
			break;
		case R.id.shuffle_mode_on:
			// The shuffle items leave matched false, so the event still reaches ThemeHelper and
			// super afterwards.
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off: 
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				matched = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				matched = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				matched = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			matched = true;
			break;
		default:
			break;
		}
		return matched || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		// Saves the scroll position on every pause so refreshList can restore it.
		savePlaylistState();

		// The flag set by onRetainNonConfigurationInstance is reset on each pause.
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_GET_TRACK_INFO_ID) {
			// Each optional section shows its heading, divider and text only when its string is
			// non-empty; otherwise all three are hidden.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted to the scroll view's queue instead of being run
							// during preparation.
							scrollView.post(new PlaylistScrollRunner(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GET_TRACK_INFO_ACTION_ID) {
			// Start the task that fetches the track info for the selected item
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					String url = item.getUri();
					// For live streams, a URI that differs from lastHtml is fetched by
					// MetadataTask2; a matching one shows empty metadata at once.
					if (isNewTrack(url)) {
						gettingTrackInfoItem = item;
						PlaylistLoadCallback callback = new PlaylistLoadCallback(this, item);
						MetadataTask2 task = new MetadataTask2(callback);
						activeTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						TrackMetadata metadata = TrackMetadata.empty();
						showTrackInfo(item, metadata);
					}
				} else {
					gettingTrackInfoItem = item;
					PlaylistMetadataHandler metadataHandler = new PlaylistMetadataHandler(this, item);
					// Asset tracks are opened as a file descriptor and read by
					// MetadataExtractTask; other tracks are loaded by URI with MetadataLoadTask.
					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(metadataHandler);
						activeTask = task;
						AssetFileDescriptor assetFile = null;
						try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : "Audio95472/playlist_527128_499528_95472";
							// Example: folder "x" and URI "a.mp3" open "x/a.mp3"; an empty folder
							// leaves the URI as it is.
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							assetFile = getAssets().openFd(filename);
							task.execute(new AssetFileDescriptor[] { assetFile });
						} catch(IOException e) {
							e.printStackTrace();
							// If the asset cannot be opened, the fetch markers are cleared and the
							// fallback runnable is posted instead of showing info.
							activeTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new PlaylistPlaybackStarter(this, item));
							}
						}
					} else {
						MetadataLoadTask task = new MetadataLoadTask(metadataHandler);
						activeTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no item recorded, an error toast is posted instead.
				if (handler != null) {
					handler.post(new PlaylistTrackInfoErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder shuffleMode = getShuffleMode();
				// The check marks mirror the modes stored in preferences, so they match what
				// getShuffleMode and getRepeatMode return.
				int itemId = shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = subMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int itemId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
				item = subMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Load or expand the playlist again when coming back to this activity
		boolean expandable = playlistExpandable;
		if (expandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio95472_PlaylistManager.getStatus(this);
			// EXPANDED leads to a new expansion and SAVED to a load of a copy up to a day old; any
			// other status does nothing.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 86400000;  // 60 * 60 * 24 * 1000
				loadPlaylist(maxAgeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only kept here; onResume applies it once the list has its adapter.
		listState = savedInstanceState.getParcelable("listState");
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
		// Marks that a configuration change is under way; onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString(PREF_LAST_BAD7_HTML, lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while the dialog is showing; otherwise the last
		// stored value is kept.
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
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// The cache service is bound on every start and unbound in onStop. The audio service is
		// bound only when neither bound nor pending. Each receiver is registered only if it is
		// null, and onStop nulls them, so start and stop stay paired.
		super.onStart();
		// The cache service is bound while the screen is started, so downloads can be cancelled.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlaybackMode(this);

		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			// Updates from the audio service
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio95472$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			// Used to respond to messages from the SetRingtoneService
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio95472$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			// Used to respond to messages from the PlaylistManager service
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio95472$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Brings the seek bar, time and buttons up to date with whatever the service did while the
		// screen was stopped.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The cache service bound in onStart is let go here.
		unbindService(cacheConnection);
		// Saves the playlist unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			boolean saved = Audio95472_PlaylistManager.isSavingOrExpanding(this);
			if (!saved) {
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
			serviceBindRequested = false;
		}

		// Receivers are registered in onStart() and removed here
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

		// Dropping the cached views makes the next start find them again and makes updateSeekBar
		// reset the title from the service.
		trackTitleView = null;
		seekBar = null;

		hideProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}

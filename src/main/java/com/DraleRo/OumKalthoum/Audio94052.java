/*
 * Shows a list of audio tracks and drives playback through a bound AudioService, with per-track
 * context actions for system sounds, sharing, track info and the audio cache. The playlist is
 * either built at once from resource arrays or, when expandable, loaded, expanded and saved
 * asynchronously by Audio94052_PlaylistManager, whose replies arrive as broadcasts handled by
 * PlaylistManagerReceiver. Player state reaches the UI through AudioServiceReceiver broadcasts
 * plus updateSeekBar's periodic position updates. Shuffle and repeat modes are stored in
 * SharedPreferences and applied to both the activity's playlist and the service's. onStart binds
 * the cache and audio services and registers three receivers; onStop undoes each of these.
 */
package com.DraleRo.OumKalthoum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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

public class Audio94052 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Theme resource id, -1 until onCreate resolves it through ThemeHelper; it is also passed to
	 * ThemeHelper when the share text falls back to the app title.
	 */
	int themeId = -1;

	static boolean autoPlayEnabled = true;
	/**
	 * Shared by all instances; onCreate asks it, with the key "list", whether the action bar shows
	 * the home-as-up affordance.
	 */
	private static HomeAsUpHelper sActionBarHelper = new HomeAsUpHelper();

	/**
	 * Named preferences file that holds the shuffle and repeat modes. It is separate from
	 * getPreferences(MODE_PRIVATE), the activity's own file, which stores the list scroll position
	 * and player state in savePlaybackPosition.
	 */
	private static final String PREFERENCES_NAME = "com.DraleRo.OumKalthoum.AudioActivity";
	private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Sent with every play intent so the service knows which playlist index to start from.
	 */
	private static final String EXTRA_TRACK_INDEX = "com.DraleRo.OumKalthoum.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.DraleRo.OumKalthoum.extra.PLAYER_TYPE";
	/**
	 * Requests sent to Audio94052_PlaylistManager. Results come back asynchronously as the
	 * PlaylistManager broadcast actions that onStart registers for PlaylistManagerReceiver.
	 */
	private static final String ACTION_LOAD_PLAYLIST = "com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE_PLAYLIST = "com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND_PLAYLIST = "com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.action.EXPAND";

	/**
	 * Replaced in onStart by the value from PodcastPreferences.getPlaybackMode.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/**
	 * Last text given to setTrackTitle. It is saved across recreation, and the receiver compares
	 * it with the no_track string to decide whether a stopped player blanks the title.
	 */
	String statusText;

	/**
	 * Created once and reused, so a new message replaces the visible toast instead of queuing
	 * behind it.
	 */
	private Toast toast = null;
	/**
	 * True while the track info dialog is open; the dialog's OK and cancel handlers reset it.
	 */
	boolean showingTrackInfo;
	/**
	 * Content view of the track info dialog, inflated in onCreateDialog and read again by
	 * onPrepareDialog and onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * The trackInfo fields hold the dialog's sections. setTrackInfo fills them, onPrepareDialog
	 * shows only the non-empty ones, and onSaveInstanceState keeps them across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * URI of the last live stream whose info was requested. isNewHtml compares against it to avoid
	 * a refetch, and cancelling the info dialog resets it to an empty string so the next request
	 * fetches again.
	 */
	volatile String lastHtml;
	/**
	 * Item whose info is being fetched; it is non-null while the progress dialog is loading. It is
	 * saved as a Parcelable so a recreated activity can continue the request.
	 */
	AudioItem gettingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * True only when onCreate ran without saved state. bindListAdapter uses it once to decide
	 * whether to auto-play track 0, then clears it.
	 */
	boolean isFirstStart;
	Playlist playlist;

	private PlaylistManagerReceiver playlistReceiver;

	private MetadataTask3 metadataTask;
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	boolean pendingPlay = false;

	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Validates the request in a fixed order: external storage mounted, playlist present, index
	 * valid, item not a live stream, and for ringtones a phone radio present. The first check that
	 * fails shows a long toast. If all pass, SetRingtoneService is started with the item, the
	 * playlist folder and the sound type, and its result arrives later as a broadcast to
	 * SetRingtoneReceiver. getSoundTypeName throws for types other than ringtone, notification and
	 * alarm.
	 */
	private void setSystemSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// An out-of-range position becomes null here instead of reaching getItem, so it
				// ends up in the could-not-get-item toast.
				AudioItem selectedItem = playlist.isValidIndex(position) ? playlist
						.getItem(position) : null;
				if (selectedItem != null) {
					if (selectedItem.getSource().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM",
								selectedItem);
						intent.putExtra(
								"com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Created on the thread that builds the activity, so runnables posted from background metadata
	 * tasks run on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Bound from onStart or playTrack and released in onStop only when isBoundToService is true.
	 * bindRequested stops a second bindService call while the first connection is still pending.
	 */
	private ServiceConnection audioConnection = new PlayerConnection2(this);
	boolean isBoundToService = false;
	private boolean bindRequested = false;

	/**
	 * Bound in every onStart and unbound in every onStop, so the two calls stay paired.
	 */
	private ServiceConnection cacheConnection = new CacheConnection3(this);

	PlaylistLoadTask listLoader;

	/**
	 * These flags gate the matching context menu entries and handlers; all start enabled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	/**
	 * List scroll state taken in onSaveInstanceState, read back in onRestoreInstanceState, applied
	 * once in onResume and then cleared.
	 */
	private Parcelable listState;
	private ImageView backgroundImage;

	/**
	 * True when the resource tracks must go through the playlist manager. In that case the
	 * playlist arrives asynchronously, and onStop asks the manager to save it.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
	 * expandable and saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a progress request made before the refresh menu item existed; onCreateOptionsMenu
	 * applies it once the item is found.
	 */
	private boolean startProgressWhenReady;
	private MenuItem refreshMenuItem;
	private boolean shareMenuEnabled = true;

	/**
	 * Formats "title (artist, album, year)" using only the parts that are present, then appends
	 * the URI if the item shows it, and wraps the result in the listening_to string. For example,
	 * title "Song", artist "A", no album and year "1960" gives "Song (A, 1960)". With an empty
	 * title the URI alone is used, and with a null item an empty string is passed to the format.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlayingText = "";

		if (audioItem != null) {
			nowPlayingText = audioItem.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					nowPlayingText += " (";
					if (hasArtist) {
						nowPlayingText += artist;
						if (hasAlbum) {
							nowPlayingText += ", " + album;
						}
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlayingText += album;
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				if (audioItem.showsUri()) {
					// Adds a space only when there is text before the URI. The check is always
					// true on this branch, because the title part is non-empty.
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += audioItem.getUri();
				}
			} else {
				String title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					nowPlayingText = audioItem.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		}

		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * On the first call a PlaylistAdapter is created. Later calls swap the playlist into the
	 * existing adapter, so the list keeps the same adapter instance. The list scroll saved by
	 * savePlaybackPosition is then restored, and on a fresh start playback may begin at track 0.
	 */
	void bindListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio94052));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);

				// listIndex is the first visible row and listTop its pixel offset, so the list
				// reopens at the same spot, partly scrolled rows included.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			/* On the first start, possibly start playing the first track automatically */
			if (this.isFirstStart && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Auto-play happens only if the service is idle, or stopped while holding a
				// different playlist, so a playlist the service already has loaded is not
				// restarted.
				if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
					playTrack(0);
				}
				this.isFirstStart = false;
			}
		}
	}

	/**
	 * Clears the task references before posting, so cancelling the progress dialog afterwards
	 * finds nothing to cancel. The result is applied on the handler's thread by TrackInfoPoster2.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata data) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new TrackInfoPoster2(this, item, data));
		}
	}

	/**
	 * Null or the shared empty metadata (checked by identity) gives just the item title and an
	 * empty stream section, which onPrepareDialog then hides. Otherwise the song title follows two
	 * line breaks, e.g. "Radio X" and "Tune" become "Radio X\n\nTune". The status, listener counts
	 * and bitrate are joined into one multi-line block. Artist, album and year are reset to empty
	 * so those rows hide.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata data) {
		if (data == null || data == TrackMetadata.empty()) {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		} else {
			String lineBreak = System.getProperty("line.separator");
			if (data.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineBreak + lineBreak + data.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = (data
					.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
					+ lineBreak
					+ getString(R.string.metadata_current_listeners,
							data.getCurrentListeners(), data.getUniqueListeners())
					+ lineBreak
					+ getString(R.string.metadata_peak_listeners,
							data.getPeakListeners())
					+ lineBreak
					+ getString(R.string.metadata_max_listeners,
							data.getMaxListeners())
					+ lineBreak
					+ getString(R.string.metadata_bitrate,
							data.getBitrate());
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Maps a RingtoneManager type to its localized label for toasts. Any other type throws
	 * IllegalArgumentException, so callers must pass one of the three handled types.
	 */
	private String getSoundTypeName(int type) {
		String name = "";
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	/**
	 * Any mode other than SHUFFLE, the default branch included, shows the "off" icon.
	 */
	void updateShuffleIcon(PlayOrder mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;

			}
		}
	}

	/**
	 * Applies the order to the activity's playlist, shuffling it when SHUFFLE is chosen, then to
	 * the service's playlist. The service's list is shuffled only when hasSameOrder reports that
	 * it differs from the freshly shuffled activity list, so a matching list is not shuffled a
	 * second time. The mode is then shown on the icon and persisted with a synchronous commit.
	 * Menu callers pass a null message, which skips the toast.
	 */
	private void setShuffleMode(PlayOrder mode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				boolean shuffled = playlist != null ? servicePlaylist
						.hasSameOrder(playlist) : false;
				if (!shuffled) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(mode);

		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and to the activity playlist, whichever are present, then
	 * updates the icon and persists the mode name so getRepeatMode reads it back on later calls.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);

		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The pause button is shown only when the service is playing and its playlist is this
	 * activity's playlist; exactly one of play and pause is visible. Both buttons are looked up
	 * lazily and cached.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		playing = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A track counts as cached when the file at the cache service's path for its URI exists. It
	 * returns false while the cache service is unbound or the URI is null or empty.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null URI is never treated as new, so no fetch starts for it.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Moves the playlist cursor, gives the service this playlist with auto-play off, then sends
	 * the play action with the index through startService, so playback does not depend on the
	 * binding alone. Clearing trackTitleView makes the next updateSeekBar reload the title from
	 * the service. If the service is not bound yet, binding is requested; otherwise the seek bar
	 * refreshes at once.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// The row comes from the list adapter, so position must be an index into the adapter's
		// data.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);

				Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				playIntent.putExtra(EXTRA_TRACK_INDEX, position);
				startService(playIntent);

				trackTitleView = null;
				if (!isBoundToService) {
					bindRequested = true;
					bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	private void showToast(String message) {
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
	 * The view is looked up once and cached; onStop does not clear this cache.
	 */
	private void setTimeTotal(String text) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(text);
		}
	}

	final void setTimeCurrent(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	/**
	 * Added to list row positions to turn them into playlist indices in onListItemClick and the
	 * context menu handlers.
	 */
	private int listOffset;
	private TextView timeTotal;
	TextView timeCurrent;

	/**
	 * Undoes onStart. The cache service is unbound first. An expandable playlist is saved unless
	 * the manager is already saving or expanding. Then the metadata task is cancelled and the
	 * audio service unbound, with the bind flags reset so the next onStart binds again. The
	 * receivers are unregistered and nulled so onStart registers new ones. Cached views are
	 * dropped and the refresh spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unbindService(cacheConnection);
		if (playlistIsExpandable) {
			if (!Audio94052_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		if (isBoundToService) {
			unbindService(audioConnection);
			isBoundToService = false;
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

		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	/**
	 * Builds an empty shell playlist with the same id and the stored shuffle and repeat modes,
	 * then places it in the manager's static slot. The intent sends the resource array ids and the
	 * file name, and asks for the result to be saved after expansion. The outcome arrives as a
	 * PLAYLIST_EXPANDED or ERROR broadcast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(ACTION_EXPAND_PLAYLIST, null, getApplicationContext(), Audio94052_PlaylistManager.class);
		// This local variable shadows the field; the activity's playlist changes only when
		// PlaylistManagerReceiver adopts the expanded one.
		Playlist playlist = new PlaylistExpander(this).setId("Audio94052/playlist_527128_499528_94052")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Audio94052_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio94052_track_files);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio94052_track_titles);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio94052_track_descriptions);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio94052_track_types);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
					"Audio94052_playlist.json");
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	private TextView trackTitleView;
	
	/**
	 * statusText is recorded even when the view cannot be found, so it can still be saved and
	 * restored.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Reads the stored mode name, defaulting to OFF; an unknown stored name makes valueOf throw.
	 * If no mode results, it falls back to the playlist, then the service, then OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(PREFS_REPEAT_MODE,
					RepeatMode.OFF.name()));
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

	/**
	 * Same lookup as getRepeatMode, for the play order, with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder order = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			order = PlayOrder.valueOf(prefs.getString(PREFS_PLAYLIST_MODE,
					PlayOrder.SEQUENTIAL.name()));
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Stores the first visible row and the top offset of its view. For example, row 5 scrolled 20
	 * px up gives listIndex 5 and listTop -20, which bindListAdapter passes to
	 * setSelectionFromTop. An empty list gives offset 0. The playlist's player state and current
	 * index are stored too.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * False whenever the service or the playlist is missing; otherwise asks the playlist whether
	 * the service holds the same playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null ? playlist
				.isSamePlaylist(audioService.getPlaylist()) : false;
	}

	/**
	 * A missing TelephonyManager is treated as phone-capable; only PHONE_TYPE_NONE rules out
	 * ringtones.
	 */
	private boolean isPhoneCapable() {
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The text comes from the first source that has one: the service's now-playing text when the
	 * service has a track (skipped if it equals the no_track string), followed by the item URI
	 * when shown; otherwise the playlist's current item through buildNowPlayingText; finally, when
	 * the text is still empty, the app title inside listening_to.
	 */
	private Intent createShareIntent() {
		String musicText = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0) {
				if (!title.equals(getString(R.string.no_track))) {
					musicText = getString(R.string.listening_to, title);
				}
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.showsUri()) {
					if (musicText.length() > 0) {
						musicText += " ";
					}
					musicText += audioItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			musicText = buildNowPlayingText(audioItem);
		}
		if (musicText.length() == 0) {
			musicText = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId));
		}

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, musicText);

		return i;
	}

	/**
	 * If the menu is not built yet, the request is remembered and onCreateOptionsMenu starts the
	 * spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also drops any pending request, so a menu built later does not start a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Looks the seek bar up again on each call, since onStop nulls it. The bar is enabled only
	 * while the service plays this playlist. The maximum is the track duration, and a position or
	 * duration of -1 is shown as 0 and "0:00". While playing, positionUpdater is posted one second
	 * later. The change listener is attached again and the play/pause buttons are synced.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setTimeCurrent(TimeFormatter.format(currentPosition));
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
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener14(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The manager answers with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver
	 * expand the playlist. onCreate passes 0 when a track info request must be resumed, and
	 * otherwise 24 * 3600 * 1000 = 86,400,000 ms, one day.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, this,
				Audio94052_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
				"Audio94052_playlist.json");
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliSecs);
		startService(intent);
	}
	
	/**
	 * Nulled in onStop; updateSeekBar and the Stopped handler look it up again.
	 */
	SeekBar seekBar;
	
	/**
	 * Started when the player pauses and stopped on play, prepare or stop.
	 */
	ProgressTicker progressIndicator = new ProgressTicker(
			new ProgressListener2(this));
	
	Runnable positionUpdater = new PositionUpdater(this);
	
	/**
	 * The intent carries only the file name, so the playlist itself is handed over through the
	 * manager's static slot before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(ACTION_SAVE_PLAYLIST, null, this,
				Audio94052_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
				"Audio94052_playlist.json");
		Audio94052_PlaylistManager.setCurrentPlaylist(this.playlist);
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

	/**
	 * Play sends this playlist and its current index (0 if there is no playlist), pause and stop
	 * send their actions, and shuffle toggles the mode. Prev and next send service actions only
	 * when the service plays this playlist; otherwise they just move the playlist cursor and
	 * redraw the list, without starting playback. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then
	 * back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    playIntent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist
                            .getCurrentIndex() : 0);
                    playIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent previousIntent = new Intent(audioService.getPrevAction(), null, this,
                            audioService.getClass());
                    startService(previousIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(TrackChangeReason.MANUAL);
                        android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder mode = getShuffleMode();
                if (mode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    default:
                        break;
                }
            }
		}
	}

	/**
	 * The item id holds the list row and the group id holds the action, as set up by
	 * onCreateContextMenu. For example, row 3 with listOffset 0 acts on playlist index 3. An id of
	 * -1 and unknown groups are passed to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		if (id != -1) {
			int position = id + listOffset;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_RINGTONE:
				if (ringtoneEnabled) {
					setSystemSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setSystemSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_ALARM_SOUND:
				if (alarmEnabled) {
					setSystemSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Only the item is recorded here; showDialog triggers onPrepareDialog, which starts
			// the fetch and later replaces the progress dialog.
			case CONTEXT_MENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						boolean isRadio = selectedItem.getSource().isLiveStream();
						/* the dialog starts the task that gets title, artist, album information */
						gettingTrackInfoItem = selectedItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case CONTEXT_MENU_SHARE_TRACK:
				if (shareEnabled) {
					Intent i = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							// Builds the share text from the chosen row instead of the playing
							// track, with the same app-title fallback as createShareIntent.
							String musicText = buildNowPlayingText(selectedItem);
							if (musicText.length() == 0) {
								musicText = getString(R.string.listening_to,
										ThemeHelper.getAppTitle(this, themeId));
							}

							i = new Intent(android.content.Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(android.content.Intent.EXTRA_TEXT,
									musicText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (i != null) {
						startActivity(i);
					}
				}
				break;
			case CONTEXT_MENU_PLAY_TRACK:
				playTrack(position);
				break;
			// Both play entries take the same path through playTrack.
			case CONTEXT_MENU_PLAY_TRACK_NOW:
				playTrack(position);
				break;
			// Pause, stop and restart act only when the row is the current track of the playlist
			// the service is playing; other rows do nothing, except that restart still resets
			// cache progress.
			case CONTEXT_MENU_PAUSE_TRACK:
				boolean isCurrentTrack = false;
				if (audioService != null && playlist != null) {
					isCurrentTrack = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case CONTEXT_MENU_STOP_TRACK:
				isCurrentTrack = false;
				if (audioService != null && playlist != null) {
					isCurrentTrack = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			case CONTEXT_MENU_RESTART_TRACK:
				isCurrentTrack = false;
				if (audioService != null && playlist != null) {
					isCurrentTrack = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						// Restarting seeks the service to 0 and resets the cached progress for the
						// URI, so the row no longer shows the old position.
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(
									playlist.getUriAt(position), 0);
						}
						android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						if (cacheService != null) {
							cacheService.setProgress(
									playlist.getUriAt(position), 0);
							android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			// Live streams and items that are not cacheable are skipped. With a bound cache
			// service the download starts directly; otherwise an intent starts AudioCacheService
			// with the URI and auto-play off. The play-from-cache entry below differs only in
			// asking for auto-play.
			case CONTEXT_MENU_DOWNLOAD_TO_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null
							&& audioItem.isCacheable()
							&& !audioItem.getSource()
									.isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_MENU_PLAY_FROM_LOCAL_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null
							&& audioItem.isCacheable()
							&& !audioItem.getSource()
									.isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			// This entry cancels the download only through a bound cache service; it has no intent
			// path when the service is not bound.
			case CONTEXT_MENU_REMOVE_FROM_LOCAL_CACHE:
				if (playlist != null) {
					if (cacheService != null) {
						AudioItem audioItem = playlist
								.getItem(position);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}

				}
				break;
			// Deleting cache data goes through the bound cache service when available, and
			// otherwise through a DELETE intent to AudioCacheService.
			case CONTEXT_MENU_DELETE_LOCAL_CACHE_DATA:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCache(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
									audioItem.getUri());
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

	/**
	 * Group ids for context menu entries; onContextItemSelected switches on them, so each value
	 * must be unique.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE_TRACK = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_PLAY_FROM_LOCAL_CACHE = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_TO_CACHE = 12;
	private static final int CONTEXT_MENU_REMOVE_FROM_LOCAL_CACHE = 13;
	private static final int CONTEXT_MENU_PLAY_TRACK = 14;
	private static final int CONTEXT_MENU_PLAY_TRACK_NOW = 15;
	private static final int CONTEXT_MENU_PAUSE_TRACK = 16;
	private static final int CONTEXT_MENU_STOP_TRACK = 17;
	private static final int CONTEXT_MENU_RESTART_TRACK = 18;
	private static final int CONTEXT_MENU_DELETE_LOCAL_CACHE_DATA = 19;

	/**
	 * Inflates the music controls into the ViewStub and wires every control to onClick. It then
	 * applies the theme, registers the list for context menus and restores the track info state.
	 * The playlist is produced in one of three ways: loaded asynchronously when expandable and the
	 * manager is idle, built synchronously from resource arrays and bound when not expandable, or
	 * left to the manager's pending broadcast when it is already busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		int layoutId = R.layout.music_controls;
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(layoutId);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View v = stub.inflate();
			// If inflation yields nothing, the stub is hidden instead of leaving an empty slot.
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) v
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure leaves the layout's text color in place.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// keep the default text color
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

		ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
		if (previousButton != null) {
			previousButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId((Context) this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ThemeHelper.setupActionBar(ab, false,
					sActionBarHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, ab, themeId);
		}

		ListView list = getListView();

		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio94052_background_image);
		}

		boolean needLoad = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(HTML);
			gettingTrackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// A dialog that was showing or still loading needs its data again, so loadPlaylist is
			// then called with a max age of 0 instead of one day.
			needLoad = showingTrackInfo || gettingTrackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(
					TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean(START_PROGRESS_WHEN_READY);
			needRefreshAction = savedInstanceState
					.getBoolean(NEED_REFRESH_ACTION);
			playlistIsExpandable 
				= savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		// Read by bindListAdapter, which may auto-play only on a fresh start.
		isFirstStart = savedInstanceState == null;

		// While the manager is loading or expanding, no new request is sent; its broadcast
		// delivers the playlist later.
		if (!Audio94052_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(
					this,
					R.array.Audio94052_track_types,
					R.array.Audio94052_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				loadPlaylist(needLoad ? 0 : 24 * 3600L * 1000);
			} else {
				playlist = new PlaylistExpander(this).setId("Audio94052/playlist_527128_499528_94052")
						.setTracks(this, R.array.Audio94052_track_files,
								R.array.Audio94052_track_titles,
								R.array.Audio94052_track_descriptions,
								R.array.Audio94052_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				bindListAdapter(list);
			}
		} else {
			// After recreation the saved flags are kept; they are recomputed only on a fresh
			// start.
			if (savedInstanceState == null) {
				needRefreshAction = playlistIsExpandable 
						= Playlist.isExpandable(
						this,
						R.array.Audio94052_track_types,
						R.array.Audio94052_track_files);
			}
			if (Audio94052_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

		ThemeHelper2.apply(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Recorded for later use; a failed display lookup leaves the -1 default.
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Item ids are the raw adapter row, and onContextItemSelected adds listOffset again. Entries
	 * are built only for valid playlist indices. The header uses the item title, with the track
	 * info entry only when the item exists, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = adapterInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem selectedItem = playlist.getItem(position);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(CONTEXT_MENU_TRACK_INFO, adapterInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneCapable()) {
				menu.add(CONTEXT_MENU_RINGTONE, adapterInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, adapterInfo.position,
						0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_ALARM_SOUND, adapterInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE_TRACK, adapterInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back.
	 */
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String HTML = "LastBad7Html";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATUS_TEXT = "StatusText";
	private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Ids for showDialog; onCreateDialog builds each dialog once and onPrepareDialog refills it on
	 * each show.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * The track info dialog keeps its content view in trackInfoView so other callbacks can fill
	 * and measure it. OK only clears showingTrackInfo, while cancel also clears lastHtml so the
	 * next request for a stream fetches again. Cancelling the progress dialog stops the running
	 * metadata task and forgets the item.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogBuilder.buildAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showingTrackInfo = false;
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									showingTrackInfo = false;
									lastHtml = "";
								}
							}).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (trackInfoTask != null) {
								trackInfoTask.cancel(true);
								trackInfoTask = null;
							}
							gettingTrackInfoItem = null;
						}
					});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so its text reflects the track at menu
	 * creation. The default menu is inflated after the list menu. The refresh item is kept only
	 * when needRefreshAction is set, and a spinner requested earlier is started once the item
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The ad manager is notified before super tears the activity down.
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		// Dropping the service and image references after destruction keeps the activity from
		// holding them.
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		// Negative indices, possible with a negative listOffset, are ignored instead of reaching
		// playTrack.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items not marked handled go to ThemeHelper and then to super. The shuffle entries leave
	 * handled false, so they take that path after setting the mode. Repeat entries work only when
	 * a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		boolean handled = false;
		switch (id) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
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
			Toast tost = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
			tost.show();
			handled = true;
			break;
		default:
			break;
		}

		if (!handled) {
			handled = ThemeHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private boolean isRetaining;

	/**
	 * Saving the scroll position here lets bindListAdapter restore it after any later rebind.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		savePlaybackPosition();

		isRetaining = false;
	}

	/**
	 * Dialog content is refreshed on every show. For track info, each section shows its heading,
	 * divider and text only when the value is non-empty, and a missing title falls back to
	 * track_has_no_title. For the progress dialog, a background fetch starts for the recorded
	 * item; its result later fills the info fields.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = ((TextView) trackInfoView
						.findViewById(R.id.title_text));
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted so the scroll runs after the dialog has laid out its text.
							scroller.post(new ScrollToEndRunnable2(
									this, scroller));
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
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				// Live streams are fetched with MetadataTask2 only when the URI differs from
				// lastHtml; a repeat request posts empty metadata immediately.
				if (item.getSource().isLiveStream()) {
					String html = item.getUri();
					if (isNewHtml(html)) {
						gettingTrackInfoItem = item;
						MetadataCallback callback = new MetadataCallback(
								this, item);

						MetadataTask2 task = new MetadataTask2(
								callback);
						trackInfoTask = task;
						task.execute(new String [] { item.getUri() });
					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					gettingTrackInfoItem = item;
					TrackInfoCallback17 callback = new TrackInfoCallback17(
							this, item);
					// Asset tracks are opened from the playlist folder, or from the fixed id path
					// when there is no playlist; an empty folder opens the file name directly. An
					// IOException clears the task state and posts TrackInfoErrorPoster so the
					// progress dialog is replaced.
					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(
								callback);
						trackInfoTask = task;

						try {
							String filepath = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : "Audio94052/playlist_527128_499528_94052";
							if (folder == null || "".equals(folder)) {
								task.execute(getAssets().openFd(filepath));
							} else {
								task.execute(getAssets().openFd(folder + "/"
										+ filepath));
							}
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorPoster(this, item));
							}
						}
					} else {
						// Items that are neither streams nor assets are read from their URI by
						// MetadataLoadTask.
						MetadataLoadTask task = new MetadataLoadTask(
								callback);
						trackInfoTask = task;
						task.execute(new String [] { item.getUri() });
					}
				}
			} else {
				if (handler != null) {
					// With no item recorded, NullTrackInfoPoster is posted instead of starting a
					// fetch.
					handler.post(new NullTrackInfoPoster(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * opens; any order other than SEQUENTIAL checks "on".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				PlayOrder mode = getShuffleMode();

				item = submenu
						.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode mode = getRepeatMode();
				int menuItemId = R.id.repeat_mode_off;
				switch (mode) {
				case OFF:
					menuItemId = R.id.repeat_mode_off;
					break;
				case ALL_TRACKS:
					menuItemId = R.id.repeat_mode_all;
					break;
				case ONE_TRACK:
					menuItemId = R.id.repeat_mode_single;
					break;
				default:
					break;
				}
				item = submenu.findItem(menuItemId);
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

		// For an expandable playlist the manager's saved status decides: EXPANDED re-expands,
		// SAVED loads with a one-day max age, and other statuses leave the current playlist in
		// place.
		if (playlistIsExpandable) {
			AdManager.isEnabled();

			PlaylistStatus status = Audio94052_PlaylistManager.getSavedStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 3600L * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, by which time the list has been rebuilt.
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
		isRetaining = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The list state goes into the bundle and into the field. The dialog's scroll offset is stored
	 * only while the dialog is showing. The other trackInfo and flag fields are written every time
	 * so onCreate can restore them.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (gettingTrackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, gettingTrackInfoItem);
		}

		outState.putString(HTML, lastHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView
					.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * The cache service is bound on every start, to pair with onStop. The audio service is bound
	 * with a START intent only if it is neither bound nor already requested. The three receivers
	 * are registered only when absent, since onStop nulls them. The final updateSeekBar syncs the
	 * controls with any player state that exists already.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

		AdManager.onActivityStarted(this);

		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlaybackMode(this);

		if (!isBoundToService) {
			if (!bindRequested) {
				bindRequested = true;
				Intent playIntent = new Intent(
						"com.DraleRo.OumKalthoum.audio.action.START",
						null,
						this,
						AudioService.class);
				playIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			// The category is added to each filter so broadcasts that carry CATEGORY_DEFAULT still
			// match.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		
		updateSeekBar();
	}

	private int displayRotation = -1;
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Holds the activity and turns the service's broadcasts into UI updates. Every broadcast is
	 * ignored unless the service is playing this activity's playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Audio94052 audio;

		public AudioServiceReceiver(Audio94052 audio) {
			super();
			this.audio = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (audio.isPlayingPlaylist()) {
				if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
					String stateString = intent
							.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
					int playerType = intent.getIntExtra(
							EXTRA_PLAYER_TYPE, 0);
					// valueOf throws on a missing or unknown state extra, so the service must send
					// a PlayerState name.
					PlayerState state = PlayerState.valueOf(stateString);
					switch (state) {
					// Paused shows the play button and starts the progress ticker.
					case Paused:
						audio.updatePlayPauseButtons(false);
						if (audio.progressIndicator != null) {
							audio.progressIndicator.start();
						}
						break;
					// Playing refreshes the seek bar, which restarts the periodic position
					// updates.
					case Playing:
						audio.updateSeekBar();
						audio.updatePlayPauseButtons(true);
						if (audio.progressIndicator != null
								&& audio.timeCurrent != null) {
							audio.progressIndicator.stop();
							audio.timeCurrent
									.setVisibility(View.VISIBLE);
						}
						break;
					// Preparing shows the new title and resets the position to zero before the
					// duration is known.
					case Preparing:
						if (audio.audioService != null) {
							audio.setTrackTitle(audio.audioService
									.getNowPlayingText());
						}
						audio.updatePlayPauseButtons(true);
						if (audio.progressIndicator != null
								&& audio.timeCurrent != null) {
							audio.progressIndicator.stop();
							audio.timeCurrent
									.setVisibility(View.VISIBLE);
						}
						if (audio.seekBar != null) {
							audio.seekBar.setProgress(0);
						}
						audio.setTimeCurrent("0:00");
						break;
					// Stopped resets the position, and blanks the title unless it already shows
					// the no_track text.
					case Stopped:
						if (audio.seekBar == null) {
							audio.seekBar = (SeekBar) audio
									.findViewById(R.id.seekbar);
						}
						if (audio.seekBar != null) {
							audio.seekBar.setProgress(0);
						}
						audio.setTimeCurrent("0:00");
						audio.updatePlayPauseButtons(false);
						if (audio.progressIndicator != null
								&& audio.timeCurrent != null) {
							audio.progressIndicator.stop();
							audio.timeCurrent
									.setVisibility(View.VISIBLE);
						}
						if (audio.statusText != null
								&& !audio.statusText
										.equals(audio.getString(R.string.no_track))) {
							audio.setTrackTitle("");
						}
						break;
					default:
						break;

					}
					// The list is redrawn after each state change so rows reflect the new state.
					BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED"
						.equals(action)) {
					if (audio.seekBar != null) {
						int seekPosition = intent.getIntExtra(
								"com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
						audio.seekBar.setProgress(seekPosition);
						audio.setTimeCurrent(TimeFormatter.format(seekPosition));
					}
				} else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					// Empty text is shown as no_track. Non-empty text sent while the player is
					// stopped blanks the title instead, unless the current title is already
					// no_track.
					String statusText = intent
							.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
					if (statusText == null || statusText.length() == 0) {
						statusText = audio.getString(R.string.no_track);
					} else {
						if (audio.audioService != null) {
							PlayerState state = audio.audioService
									.getState();
							if (state == PlayerState.Stopped) {
								if (audio.statusText != null
										&& !audio.statusText
												.equals(audio.getString(R.string.no_track))) {
									statusText = "";
								}
							}
						}
					}
					audio.setTrackTitle(statusText);
				} else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED"
						.equals(action)) {
				} else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
					String error = intent
							.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
					if (error != null) {
						audio.setTrackTitle(error);
					}
				}
			}
		}
	}

	/**
	 * Receives SetRingtoneService's success and error broadcasts while registered from onStart to
	 * onStop.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Audio94052 audio;

		public SetRingtoneReceiver(Audio94052 audio) {
			super();
			this.audio = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Neither result needs any handling here.
			if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	@SuppressWarnings("unused")
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio94052 audio;

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}
	
	/**
	 * Adopts playlists produced by the playlist manager. A missing one triggers expansion, and an
	 * expansion error removes the spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio94052 audio;

		public PlaylistManagerReceiver(Audio94052 audio) {
			super();
			this.audio = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Computed before the field is replaced, so it compares against the old playlist.
				// It is true when the service has no playlist or holds the same one, and false
				// without a service.
				boolean hadSame = audio.audioService != null ? (audio.audioService
						.getPlaylist() == null || audio.audioService.getPlaylist()
						.isSamePlaylist(audio.playlist)) : false;
				RepeatMode repeatMode = audio.getRepeatMode();
				PlayOrder shuffleMode = audio.getShuffleMode();
				// The manager hands the result over through its static slot, not through the
				// intent.
				Playlist newPlaylist = Audio94052_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					audio.playlist = newPlaylist;
					audio.playlist.setRepeatMode(repeatMode);
					audio.playlist.setPlayOrder(shuffleMode);
					audio.xferPlaylist(audio.playlist);
					audio.bindListAdapter(audio.getListView());
					audio.updateShuffleIcon(audio.getShuffleMode());
					audio.updateRepeatIcon(audio.getRepeatMode());
					// A loaded playlist is saved again straight away; the expanded branch skips
					// this because expansion was asked to save by itself.
					audio.savePlaylist();
					if (hadSame) {
						audio.audioService.setPlaylist(
								audio.playlist);
						audio.audioService.refresh();
					}
					audio.updateSeekBar();
					// After a reload onto a paused track, the progress ticker is restarted.
					if (audio.audioService != null && audio.isPlayingPlaylist() && audio.audioService.getState() == PlayerState.Paused) {
						if (audio.progressIndicator != null) {
							audio.progressIndicator.start();
						}
					}
				}
			} else if ("com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				audio.expandPlaylist();
			} else if ("com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean hadSame = audio.audioService != null ? (audio.audioService
						.getPlaylist() == null || audio.audioService.getPlaylist()
						.isSamePlaylist(audio.playlist)) : false;
				RepeatMode repeatMode = audio.getRepeatMode();
				PlayOrder shuffleMode = audio.getShuffleMode();
				Playlist newPlaylist = Audio94052_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					audio.playlist = newPlaylist;
					audio.playlist.setRepeatMode(repeatMode);
					audio.playlist.setPlayOrder(shuffleMode);
					audio.xferPlaylist(audio.playlist);
					audio.bindListAdapter(audio.getListView());
					audio.updateShuffleIcon(audio.getShuffleMode());
					audio.updateRepeatIcon(audio.getRepeatMode());
					if (hadSame) {
						audio.audioService.setPlaylist(
								audio.playlist);
						audio.audioService.refresh();
					}
				}
				// The spinner is hidden even when no playlist came back.
				audio.hideRefreshProgress();
			} else if ("com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.DraleRo.OumKalthoum.Audio94052.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent
						.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws on an unknown status name; only ERROR_EXPANDING has a
					// handler.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
					case ERROR_EXPANDING:
						audio.hideRefreshProgress();
						break;
					default:
						break;

					}
				}
			}
		}
	}

	/**
	 * Moves the service onto the new playlist while keeping its place. If the service's old
	 * playlist is a different playlist, the method returns and leaves the service unchanged.
	 * Otherwise the playing index is carried over, the player state copied, and the service
	 * refreshed. With no old playlist, the new one is simply installed.
	 */
	private void xferPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.checkState();
				// This compares with the playlist field, which both callers set to newPlaylist
				// before calling, so identical playlists skip the index mapping.
				if (!oldPlaylist.isIdenticalTo(playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					
					int playingIndex = oldPlaylist.getCurrentIndex();
					// The old index is kept when it still points at the item the service plays.
					// Otherwise the item is searched for in the new playlist, by item and then by
					// URI. For example, a track at index 4 that moved to 6 gives
					// setCurrentIndex(6).
					if (playingIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(playingIndex), audioService.getCurrentItem())) {
						/* Find the service's current item in the new playlist */
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							playingIndex = newPlaylist.indexOf(currentItem);
							if (playingIndex == -1) {
								playingIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							playingIndex = -1;
						}
					}

					// An index of -1 leaves the new playlist's cursor where it is.
					if (newPlaylist.isValidIndex(playingIndex)) {
						newPlaylist.setCurrentIndex(playingIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
}

/*
 * Shows a fixed audio playlist as a list with transport controls, a seek bar, shuffle and repeat
 * indicators, a track-info dialog and per-track context actions such as setting a ringtone,
 * sharing or caching. Playback runs in a bound AudioService: the activity hands it the Playlist
 * and sends it action intents. Three receivers created in onStart pass service and
 * playlist-manager broadcasts back into methods such as updateSeekBar and setTrackTitle. The
 * playlist is built straight from resource arrays or, when expandable, loaded or expanded by
 * Audio95423_PlaylistManager, which answers by broadcast. Shuffle and repeat choices live in
 * shared preferences, and bindings and receivers are set up in onStart and released in onStop.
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

public class Audio95423 extends SherlockListActivity implements View.OnClickListener {
	static boolean autoPlayEnabled = true;
	private static HomeAsUpHelper styleHelper = new HomeAsUpHelper();
	/**
	 * -1 means no theme has been resolved yet; onCreate resolves it once through ThemeHelper.
	 */
	int themeId = -1;
	private PlaybackMode playerMode = PlaybackMode.STREAM;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Audio95423$AudioServiceReceiver audioServiceReceiver;
	private Audio95423$SetRingtoneReceiver ringtoneReceiver;
	private Audio95423$PlaylistManagerReceiver playlistManagerReceiver;
	private View trackInfoView;
	/**
	 * Blinks the current-time label while paused: blinkCurrentTime starts it and showCurrentTime
	 * stops it.
	 */
	ProgressTicker progressTicker;
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar whenever the service is playing.
	 */
	Runnable progressUpdater;
	private Toast toast = null;
	SeekBar seekBar;
	AudioService audioService;
	boolean pendingRestore;
	Playlist playlist;
	/**
	 * Last text passed to setTrackTitle. It is kept across recreation and compared with the
	 * no-track string to decide whether to blank the title.
	 */
	String statusText;
	private int rotation = -1;
	private boolean retainingInstance;
	private Parcelable listState;
	/**
	 * onStart binds only when both flags are false. bindPending is set on every bind request made
	 * here, and onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Decides whether the refresh menu item is kept; it is true for expandable playlists.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Set when the refresh spinner is requested before the menu item exists; onCreateOptionsMenu
	 * then shows it.
	 */
	private boolean progressPending;
	private MenuItem refreshMenuItem;
	/**
	 * Metadata task for the track-info dialog; it is cancelled in onDestroy and cleared when
	 * results are shown.
	 */
	TrackInfoTask trackInfoLoader;
	PlaylistLoadTask pendingLoader;
	boolean showingTrackInfo;
	/**
	 * Track whose info is being fetched; it is saved under GettingTrackInfo and restored in
	 * onCreate.
	 */
	AudioItem pendingItem;
	/**
	 * A uri for which isNewHtml answers false, which makes dialog 3 show empty metadata instead of
	 * fetching. It is volatile, so writes from another thread are seen here.
	 */
	volatile String lastBadHtml;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private final Handler handler = new Handler();
	/**
	 * Added to list-view positions to turn them into playlist indexes.
	 */
	private int listOffset;
	private ImageView backgroundImage;
	private ServiceConnection serviceConnection = new Audio95423ServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Audio95423CacheConnection(this);
	AudioCacheService cacheService;
	private PlayerCacheSyncTask2 infoTask;
	boolean refreshRequested = false;
	/**
	 * True only when the activity is created without saved state; populateList uses it to start
	 * track 0 at most once and then clears it.
	 */
	boolean initialLoad;
	
	public Audio95423(){
		super();
		// The ticker drives the blink task; the updater is what updateSeekBar posts each second
		// while playing.
		progressTicker = new ProgressTicker(new Audio95423BlinkTask(this));
		progressUpdater = new Audio95423ProgressTask(this);
	}

	/**
	 * Builds the share text for an item: the title, then whichever of artist, album and year are
	 * non-empty, comma-separated in parentheses, then the uri when the item shows it. Example:
	 * title Song, artist A, no album and year 1960 give Song (A, 1960). With no title the uri
	 * alone is used, or an empty string. The result is always wrapped by the listening_to format
	 * string.
	 */
	private String describeTrack(AudioItem item)
	{
		String track = "";
		if (item != null) {
			track = item.getTitle();
			if (track != null && track.length() > 0) {
				String art = item.getArtist();
				String alb = item.getAlbum();
				String year = item.getYear();
				boolean artistPresent = (art != null && art.length() > 0);
				boolean albumPresent = (alb != null && alb.length() > 0);
				boolean yearPresent = (year != null && year.length() > 0);
				if (artistPresent || albumPresent || yearPresent) {
					String s = track + " (";
					if (artistPresent) {
						s += art;
						if (albumPresent) {
							s += ", " + alb;
						}
						if (yearPresent) {
							s += ", " + year;
						}
					} else {
						if (albumPresent) {
							s += alb;
							if (yearPresent) {
								s += ", " + year;
							}
						} else {
							if (yearPresent) {
								s += year;
							}
						}
					}
					track = s + ")";
				}
				if (item.showsUri()) {
					if (track.length() > 0) {
						track += " ";
					}
					track += item.getUri();
				}
			} else {
				String fn = item.getUri();
				if (fn != null && fn.length() > 0) {
					track = item.getUri();
				} else {
					track = "";
				}
			}
		}

		return getString(R.string.listening_to, track);
	}

	/**
	 * Asks SetRingtoneService to install the track at position as the given sound type. A toast
	 * refuses the request when external storage is not mounted, the index gives no item, the item
	 * is a live stream, or a ringtone is requested on a device without telephony. type must be one
	 * of the three RingtoneManager types used by getSoundTypeName, which throws otherwise. The
	 * service's answer comes back as RINGTONE_SET or ERROR broadcasts.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent setIntent = new Intent(this, SetRingtoneService.class);
						setIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						setIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved Audio95423_playlist.json if it is no older than
	 * maxAgeMillisecs. The PLAYLIST_NOT_LOADED branch of the playlist receiver falls back to
	 * expandPlaylist.
	 */
	private void loadPlaylistFromCache(long maxAgeMillisecs)
	{
		Intent loadIntent = new Intent("com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.action.LOAD", null, this, Audio95423_PlaylistManager.class);
		loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95423_playlist.json");
		loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(loadIntent);
	}

	/**
	 * Binds playlist to the list, restores the saved scroll and, on first creation, may start
	 * playback. The adapter is created on the first call and is only given the new playlist
	 * afterwards.
	 */
	void populateList(ListView view) {
		if (view != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95423));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// Reads the values written by saveListPosition: the first visible row and its top
				// offset in pixels.
				int savedPosition = prefs.getInt("listIndex", 0);
				int savedTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(savedPosition, savedTop);
			}

			// Auto-play starts track 0 when the service is idle, or when it is stopped on a
			// different playlist. Example: a service stopped on this same list means no auto-play.
			// initialLoad is cleared only when playlist and service are both present, so a later
			// call can still trigger it.
			if (initialLoad && playlist != null && audioService != null) {
				boolean playStarted = false;
				boolean match = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()) {
					playStarted = true;
				} else {
					if (audioService.isStopped()) {
						if (!match) {
							playStarted = true;
						}
					}
				}
				if (playStarted) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	/**
	 * Fills the fields that onPrepareDialog reads for dialog 2. With metadata, the title gets the
	 * stream's song title after a blank line. The shoutcast text lists online status, current and
	 * unique listeners, peak, max and bitrate on separate lines. TrackMetadata.empty() is compared
	 * by identity, so only that exact instance counts as no metadata. Artist, album and year are
	 * always cleared, which hides their rows.
	 */
	void fillTrackInfo(AudioItem item, TrackMetadata meta) {
		if (meta != null && meta != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (meta.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + meta.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(meta.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(meta.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(meta.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(meta.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Called when a metadata load finishes. It clears the loader state first, then defers the
	 * dialog work to the handler created with the activity.
	 */
	void showMetadata(final AudioItem item, final TrackMetadata meta) {
		trackInfoLoader = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new Audio95423PrepareTask(this, item, meta));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playMode)
	{
		ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (playMode) {
			case SEQUENTIAL:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the play order to the local playlist, then to the service's copy, updates the
	 * indicator, stores the choice and optionally shows a toast. The local list is reshuffled on
	 * every switch to SHUFFLE. The service's copy is reshuffled only when there is no local list
	 * or hasSameOrder reports that the two differ.
	 */
	private void setPlaylistMode(PlayOrder playMode, final String toastText)
	{
		if (playlist != null) {
			playlist.setPlayOrder(playMode);

			if (playMode==PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist serializedList = null;

		if (audioService != null) {
			serializedList = audioService.getPlaylist();
		}

		if (serializedList != null) {
			serializedList.setPlayOrder(playMode);

			boolean needShuffle = false;

			if (playMode == PlayOrder.SHUFFLE) {
				if (playlist == null) {
					needShuffle = true;
				} else {
					if (!serializedList.hasSameOrder(playlist)) {
						needShuffle = true;
					}
				}
				if (needShuffle) {
					serializedList.shuffle();
				}
			}
		}

		updateShuffleIndicator(playMode);

		// Stored under PLAYLIST_MODE in the shared AudioActivity preferences, which
		// getPlaylistMode reads back; commit writes synchronously.
		SharedPreferences sharedPreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (sharedPreferencesEditor != null) {
				sharedPreferencesEditor.putString("PLAYLIST_MODE", playMode.name());
				sharedPreferencesEditor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (repeatMode) {
			case OFF:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}


	/**
	 * Follows the same pattern as setPlaylistMode for repeat: service, local playlist, indicator,
	 * REPEAT_MODE preference and optional toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, final String toastText)
	{
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences sharedPreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (sharedPreferencesEditor != null) {
				sharedPreferencesEditor.putString("REPEAT_MODE", repeatMode.name());
				sharedPreferencesEditor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Shows pause and hides play only when enabled is true and the service holds this activity's
	 * playlist; in every other case play is shown. Buttons are looked up lazily and cached.
	 */
	void updatePlayPauseButtons(boolean enabled)
	{
		boolean live=false;
		if (enabled && isPlayingPlaylist()) {
			live = true;
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (live) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (live) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service holds a downloaded file for this uri.
	boolean isCached(String uri)
	{
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * False for null and for the value last stored in lastBadHtml.
	 */
	boolean isNewHtml(String html)
	{
		return html != null
				&& !html.equals(lastBadHtml);
	}

	/**
	 * Makes index current, hands the playlist to the service and asks it to play that index.
	 * Nothing happens when there is no service. The item is read from the list adapter, so the
	 * adapter must be set and index must fall within it.
	 */
	void playTrack(int index)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				audioIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
				startService(audioIntent);
				// Dropping the cached title view makes the next updateSeekBar set the title from
				// the service again.
				trackTitleView = null;
				// If the service is not bound, it is bound with the play intent; otherwise the
				// seek bar is refreshed right away.
				if (!serviceBound) {
					bindPending = true;
					bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	// Hands the loaded playlist to the service, keeping the service's current track where it can be found.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// Index reconciliation is skipped when the service already holds the activity's
				// playlist. A service on a different list keeps it, and the method returns without
				// handing anything over.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's own index is trusted only if it points at the service's
					// current item. Otherwise the item is searched in the new list, first as an
					// item and then by uri. Example: index 3 holds a different item and the
					// current item is found at 5, so the new list becomes current at 5.
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					if (currentTrackIndex == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrackIndex = newPlaylist.indexOf(currentItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// The new list takes the service's player state so both report the same state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// With no service playlist, the new list is handed over without any index work.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * One Toast is reused, so quick toggles replace its text instead of queueing new toasts.
	 */
	private void showToast(final String toastText)
	{
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * Throws IllegalArgumentException for anything but the three RingtoneManager types.
	 */
	private String getSoundTypeName(int type) {
		String ringtoneName = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ringtoneName;
	}

	private void setTimeTotal(final String time)
	{
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	final void setCurrentTime(final String time)
	{
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the resource arrays and save it
	 * afterwards. A playlist built without tracks, carrying id, source, play order, repeat mode
	 * and owner, is first set as the manager's current playlist. The local variable hides the
	 * field, so the activity's playlist is replaced by the playlist receiver, not here. If nothing
	 * can be built, a toast appears and the existing playlist is shown again.
	 */
	final void expandPlaylist() {
		Intent loadIntent = new Intent("com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95423_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist playlist = expander.setId("Audio95423/playlist_527128_499528_95423").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

		if (playlist != null) {
			Audio95423_PlaylistManager.setCurrentPlaylist(playlist);
			loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95423_track_files);
			loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95423_track_titles);
			loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95423_track_descriptions);
			loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95423_track_types);
			loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95423_playlist.json");
			loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(loadIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	/**
	 * Records the text in statusText even when the view is missing, so it is still saved and
	 * restored.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	
	/**
	 * Reads REPEAT_MODE from preferences, defaulting to OFF when the key is absent.
	 * RepeatMode.valueOf throws on a stored name that matches no constant. The playlist and
	 * service fallbacks apply only if no preferences object comes back.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;

		SharedPreferences sharedPreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			String modeName = sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(modeName);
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
	 * Works like getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder playMode = null;

		SharedPreferences sharedPreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			String modeName = sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			playMode = PlayOrder.valueOf(modeName);
		}

		if (playMode == null) {
			if (playlist != null) {
				playMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playMode = audioService.getPlayOrder();
			} else {
				playMode = PlayOrder.SEQUENTIAL;
			}
		}

		return playMode;
	}

	/**
	 * Stores the first visible row and its top offset for populateList to restore. Example: row 7
	 * scrolled 40 px above the top gives listIndex 7 and listTop -40. Player state and current
	 * index are added when a playlist exists, and its player state must be non-null.
	 */
	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", position);
				ed.putInt("listTop", top);

				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}

				ed.commit();
			}
		}
	}

	
	/**
	 * True when the service holds the same playlist as this activity, whether or not it is
	 * actually playing.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean result = audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				;
		return result;
	}

	/**
	 * Acts only once the time label has been looked up; it stops the blink and leaves the label
	 * visible.
	 */
	void showCurrentTime() {
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Assumes telephony when no TelephonyManager is available; only PHONE_TYPE_NONE counts as
	 * none.
	 */
	private boolean hasTelephony() {
		boolean result = false;
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			} else {
				result = true;
			}
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Share text comes from the service's now-playing text and uri when it has a track, skipping
	 * the no-track placeholder. Otherwise it comes from the playlist's current item, and if still
	 * empty, from the app title. Example: headline Song with a uri-showing item gives the
	 * listening_to text for Song, a space, then the uri.
	 */
	private Intent createShareIntent() {
		String result = "";
		if (audioService != null && audioService.hasTrack()) {
			String headline = audioService.getNowPlayingText();
			String status = "";
			if (headline != null && headline.length() > 0) {
				if (!headline.equals(getString(R.string.no_track))) {
					status = getString(R.string.listening_to, headline);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (status.length() > 0) {
					status += " ";
				}
				String url = item.getUri();
				status += url;
			}
			result = status;
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				result = describeTrack(playlist.getCurrentItem());
			}
		}

		if (result.length() == 0) {
			String trackName = ThemeHelper.getAppTitle(this, themeId);
			result = getString(R.string.listening_to, trackName);
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, result);

		return shareIntent;
	}

	/**
	 * When the menu item does not exist yet, the request is remembered in progressPending and
	 * replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Finds the seek bar again on each call because onStop drops it. The bar is enabled only when
	 * the service holds this playlist; max is then the duration, and a position or duration of -1
	 * shows 0:00. progressUpdater is posted one second later while playing, the listener is
	 * re-attached, and the buttons follow isPlaying. The title is set from the service only when
	 * trackTitleView is null, as after playTrack or onStop dropped it.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						String description = audioService.getNowPlayingText();
						setTrackTitle(description);
					}
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int dur = audioService.getDuration();
					if (dur != -1) {
						setTimeTotal(TimeFormatter.format(dur));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new Audio95423SeekListener(this));
				boolean isPlaying = audioService.isPlaying();
				updatePlayPauseButtons(isPlaying);
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist to save is passed through the manager's static current playlist, which is set
	 * before the request starts.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.action.SAVE", null, this, Audio95423_PlaylistManager.class);
		saveIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95423_playlist.json");
		Audio95423_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	void blinkCurrentTime() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * Redraws both indicators from the stored preferences, not from the playlist.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the playlist to the service and plays its current index, or 0 with no playlist.
	 * Prev and next go to the service when it holds this list; otherwise they only move the local
	 * cursor and redraw the rows. The shuffle box toggles the order, and the repeat box cycles
	 * OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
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
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(TrackChangeReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder playMode = getPlaylistMode();
				if (playMode == PlayOrder.SEQUENTIAL) {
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
	 * The item id is the row position set in onCreateContextMenu, plus listOffset, and the group
	 * id picks the action. Cache downloads go through the bound cache service, or through a
	 * DOWNLOAD intent when it is unbound. Pause, stop and restart act only when the row is the
	 * service's current track. Handled groups return true; others go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(position);
						if (shareItem != null) {
							String description = describeTrack(shareItem);
							if (description.length() == 0) {
								String trackName = ThemeHelper.getAppTitle(this, themeId);
								description = getString(R.string.listening_to, trackName);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						this.startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem infoItem = playlist.getItem(position);
					if (infoItem != null) {
						infoItem.getSource().isLiveStream();
						// onPrepareDialog for dialog 3 reads pendingItem to choose and start the
						// metadata loader.
						pendingItem = infoItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(position);
					if (cacheItem != null) {
						if (cacheItem.isCacheable()) {
							if (!cacheItem.getSource().isLiveStream()) {
								if (cacheService!=null) {
									// The last argument differs between groups 11 and 12, matching
									// the AUTOPLAY extra of the intent path.
									cacheService.startDownload(cacheItem.getUri(), false, true);
								} else {
									Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", cacheItem.getUri());
									cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
									startService(cacheIntent);
								}
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(position);
					if (cacheItem != null) {
						if (cacheItem.isCacheable()) {
							if (!cacheItem.getSource().isLiveStream()) {
								if (cacheService!=null) {
									cacheService.startDownload(cacheItem.getUri(), false, false);
								} else {
									Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", cacheItem.getUri());
									cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
									startService(cacheIntent);
								}
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					if (cacheService!=null) {
						AudioItem cacheItem = playlist.getItem(position);
						if (cacheItem != null) {
							cacheService.cancelDownload(cacheItem.getUri());
						}
					}
				}
				break;
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				if (audioService != null) {
					boolean playing = false;
					if (playlist != null) {
						playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					}
					if (playing) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case 17:
				if (audioService != null) {
					boolean playing = false;
					if (playlist != null) {
						playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					}
					if (playing) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean playing = false;
					boolean updated = false;
					if (playlist != null) {
						playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					}
					// Restarting the current track seeks to 0. In both branches the cache
					// service's stored progress for the uri is reset to 0 when it is bound, and
					// rows are redrawn only if something changed.
					if (playing) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService!=null) {
							cacheService.setProgress(playlist.getUriAt(position), 0);
						}
						updated = true;
					} else {
						if (cacheService!=null) {
							updated = true;
							cacheService.setProgress(playlist.getUriAt(position), 0);
						}
					}
					if (updated) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(position);
					if (cacheItem != null) {
						if (cacheService!=null) {
							cacheService.deleteCache(cacheItem.getUri());
						} else {
							Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", cacheItem.getUri());
							startService(cacheIntent);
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

	/**
	 * Builds the controls and theme, restores track-info state, then gets the playlist. If the
	 * manager is busy, only expandability and the spinner are restored. If the list is expandable,
	 * the cached copy is requested; otherwise the list is built from resource arrays and shown at
	 * once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated!=null) {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle!=null) {
					// A colour the parser rejects leaves the layout's colour in place.
					try {
						int color = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException iae) {
					}
				}
			} else {
				stub.setVisibility(View.GONE);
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
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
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
			themeId = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, Audio95423.styleHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95423_background_image);
		}

		boolean needTrackInfo = false;
		// Restores the track-info fields and title; a pending item or an open info dialog marks
		// track info as needed.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				needTrackInfo = true;
			} else {
				if (showingTrackInfo) {
					needTrackInfo = true;
				}
			}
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
		// Only a fresh start may auto-play in populateList.
		initialLoad = savedInstanceState == null;

		boolean isExpanding = Audio95423_PlaylistManager.isLoadingOrExpanding(this);
		if (!isExpanding) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95423_track_types, R.array.Audio95423_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Pending or open track info asks for a cache no older than 0 ms; otherwise a day,
				// 24 × 60 × 60 × 1000 = 86,400,000 ms.
				long maxAge = showingTrackInfo || needTrackInfo ? /* immediately */ 0 : /* in a day */ 24L * 60L * 60L * 1000L;
				loadPlaylistFromCache(maxAge);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setId("Audio95423/playlist_527128_499528_95423")
						.setTracks(this, R.array.Audio95423_track_files, R.array.Audio95423_track_titles, R.array.Audio95423_track_descriptions, R.array.Audio95423_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
				populateList(listView);
			}
		} else {
			// When the manager is already working, no new request is made; a recreated activity
			// keeps its saved flags.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio95423_track_types, R.array.Audio95423_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio95423_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper2.apply(this);

		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Entries carry the raw row position as their item id, and onContextItemSelected adds
	 * listOffset back. The info entry is added only for a non-null item, and the ringtone entry
	 * only on devices with telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(/* groupId */ 6, /* itemId */ info.position, /* order */ 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled) {
					if (hasTelephony()) {
						menu.add(/* groupId */ 1, /* itemId */ info.position, /* order */ 0,
								R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationEnabled) {
					menu.add(/* groupId */ 2, /* itemId */ info.position, /* order */ 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(/* groupId */ 3, /* itemId */ info.position, /* order */ 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(/* groupId */ 4, /* itemId */ info.position, /* order */ 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Dialog 0 is About, 3 is the progress dialog shown while track info loads, and 2 is the
	 * track-info dialog. The track-info view is kept in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int which) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		AlertDialog alertDialog;
		ProgressDialog progressDialog;
		switch (which) {
		case 0:
			dialog = AboutDialogBuilder.buildAboutDialog(this);
			break;
		case 3:
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Audio95423LoadCancelListener(this));
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			builder = new AlertDialog.Builder(this);
			alertDialog = builder
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio95423DismissListener(this))
					.setOnCancelListener(new Audio95423CancelListener(this))
					.create()
					;
			dialog = alertDialog;
			break;
		default:
			dialog = super.onCreateDialog(which);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets its intent once here, from the state at menu creation. The refresh
	 * item is kept only when needRefreshAction is set, and a deferred spinner is shown as soon as
	 * the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sharePr = (ShareActionProvider) item.getActionProvider();
				if (sharePr != null) {
					sharePr.setShareHistoryFileName("share_history.xml");
					sharePr.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();


		// Cancels any running metadata task and releases the background image.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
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
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items leave result false, so they also go through ThemeHelper.handleOptionsItem and
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			result = true;
			break;
		case R.id.refresh:
			// Saving the scroll first lets populateList restore it after the expanded list
			// arrives.
			saveListPosition();
			expandPlaylist();
			result = true;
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
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			break;
		}
		if (!result) {
			result = ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Scroll position is saved on every pause for populateList to restore.
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Dialog 2 fills each info row and hides its heading, line and text when the value is empty.
	 * Dialog 3 starts the loader that suits pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				{
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
						if (artistText != null) { artistText.setText(trackInfoArtist); artistText.setVisibility(View.VISIBLE); }
					} else {
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						if (artistLine != null) artistLine.setVisibility(View.GONE);
						if (artistText != null) { artistText.setVisibility(View.GONE); }
					}
				}

				{
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
						if (albumText != null) { albumText.setText(trackInfoAlbum); albumText.setVisibility(View.VISIBLE); }
					} else {
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						if (albumLine != null) albumLine.setVisibility(View.GONE);
						if (albumText != null) { albumText.setVisibility(View.GONE); }
					}
				}

				{
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
						if (yearText != null) { yearText.setText(trackInfoYear); yearText.setVisibility(View.VISIBLE); }
					} else {
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						if (yearLine != null) yearLine.setVisibility(View.GONE);
						if (yearText != null) { yearText.setVisibility(View.GONE); }
					}
				}

				{
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null) { shoutcastText.setText(trackInfoShoutcast); shoutcastText.setVisibility(View.VISIBLE); }
					} else {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null) { shoutcastText.setVisibility(View.GONE); }
					}
				}

				{
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription); descriptionText.setVisibility(View.VISIBLE);
							// The scroll restore is posted so it runs after layout.
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Audio95423ScrollTask(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null) { descriptionText.setVisibility(View.GONE); }
					}
				}

			}
		} else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				// Live streams are queried by uri unless isNewHtml rejects it, in which case empty
				// metadata is shown at once. Assets are opened from the app's assets, and other
				// uris go to MetadataLoadTask.
				boolean isLive = item.getSource().isLiveStream();
				if (isLive) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						Audio95423LoadListener listener = new Audio95423LoadListener(this, item);

						MetadataTask2 task2 = new MetadataTask2(listener);
						trackInfoLoader = task2;
						task2.execute(item.getUri());
					} else {
						TrackMetadata meta = TrackMetadata.empty();
						showMetadata(item, meta);
					}
				} else {
					pendingItem = item;
					Audio95423PlaylistCallback callback = new Audio95423PlaylistCallback(this, item);

					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(callback);
						trackInfoLoader = task;
						try {
							String fileName = item.getUri();
							// Before loading, the playlist id is the folder. A folder "audio" and uri "a.mp3" open
							// "audio/a.mp3"; an empty folder leaves the uri as is.
							String folderName = playlist != null ? playlist.getFolder() : "Audio95423/playlist_527128_499528_95423";
							if (folderName != null && !"".equals(folderName)) {
								fileName = folderName + "/" + fileName;
							}
							task.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Audio95423TrackInfoTask(this, item));
							}
						}
					} else {
						MetadataLoadTask loadTask = new MetadataLoadTask(callback);
						trackInfoLoader = loadTask;
						loadTask.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, an error task is posted instead.
				if (handler != null) {
					handler.post(new Audio95423ErrorTask(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem submenuItem;
		SubMenu submenu;
		MenuItem item;
		submenuItem = menu.findItem(R.id.shuffle_mode);
		if (submenuItem != null) {
			submenu = submenuItem.getSubMenu();
			if (submenu != null) {
				PlayOrder playMode = getPlaylistMode();
				int found = playMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = submenu.findItem(found);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		submenuItem = menu.findItem(R.id.repeat_mode);
		if (submenuItem != null) {
			submenu = submenuItem.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int found = 0;
				switch (repeatMode) {
				case OFF:
					found = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					found = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					found = R.id.repeat_mode_all;
					break;
				default:
					found = R.id.repeat_mode_off;
					break;
				}
				item = submenu.findItem(found);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/**
	 * For expandable lists, an EXPANDED status triggers a fresh expand and a SAVED status reloads
	 * the cache with a one-day max age; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio95423_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else {
				if (status == PlaylistStatus.SAVED) {
					loadPlaylistFromCache(/* in a day */ 24L * 60L * 60L * 1000L);
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// List state is held until onResume applies it.
		listState = savedState.getParcelable("listState");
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
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back, so LastBad7Html must match on both sides. The
	 * dialog's scroll offset is captured only while track info is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);

		listState = getListView().onSaveInstanceState();
		savedState.putParcelable("listState", listState);

		if (pendingItem != null) {
			savedState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedState.putString("LastBad7Html", lastBadHtml);

		savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

		savedState.putString("TrackInfoTitle", trackInfoTitle);
		savedState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedState.putString("TrackInfoArtist", trackInfoArtist);
		savedState.putString("TrackInfoYear", trackInfoYear);
		savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedState.putString("TrackInfoDescription", trackInfoDescription);
		savedState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The cache service is bound while the screen is started, so downloads can be cancelled.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		AdManager.onActivityStarted(this);
		ActionBar actionBar = getSupportActionBar();

		ThemeHelper.applyActionBarTheme(actionBar, themeId);
		playerMode = PodcastPreferences.getPlaybackMode(this);

		// Binds with a START intent unless a binding exists or is pending.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created only when null, and onStop nulls it after unregistering, so
		// none is registered twice.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio95423$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio95423$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio95423$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Redraws the seek bar against whatever service state is known now.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The cache service bound in onStart is let go here.
		unbindService(cacheServiceConnection);

		// Saves the playlist unless the manager is already saving or expanding.
		if (playlistExpandable) {
			if (!Audio95423_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		// serviceBound guards unbinding, since unbindService throws for a connection that is not
		// bound.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindPending = false;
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
		
		// Cached views are dropped so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService s = audioService;
	}
}

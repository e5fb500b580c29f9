/*
 * Shows one fixed playlist and drives AudioService through explicit intents whose action strings
 * come from the bound service. A non-expandable playlist is built inline from four resource
 * arrays. An expandable one is requested from Audio94037_PlaylistManager, which loads a JSON file
 * and expands on failure, and it arrives through Audio94037$PlaylistManagerReceiver. Playback
 * state comes back as broadcasts, which the receivers turn into calls on package-visible methods
 * such as setTrackTitle, updateSeekBar and updatePlayPauseButtons. Shuffle and repeat modes live
 * in shared preferences and are reapplied to every playlist the activity receives.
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
 * List screen for the playlist with transport controls, a seek bar and mode indicators. The
 * AudioService binding and the three broadcast receivers are set up in onStart and torn down in
 * onStop, so they are live only while the activity is visible.
 */
public class Audio94037 extends SherlockListActivity implements View.OnClickListener {

	static boolean autoPlayEnabled = true;

	/**
	 * Static, so every instance shares it. onCreate asks it whether the action bar uses home-as-up
	 * for the "list" screen.
	 */
	private static HomeAsUpHelper sHelper = new HomeAsUpHelper();

	/**
	 * Null until a service reference is assigned, and null again after onDestroy. Nearly every use
	 * checks it first, because clicks and broadcasts can arrive before binding completes.
	 */
	AudioService audioService;
	/**
	 * Each receiver field is null exactly while that receiver is unregistered. onStart and onStop
	 * use the null check as the registration marker.
	 */
	private Audio94037$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio94037$AudioServiceReceiver audioServiceReceiver;
	private Audio94037$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means the theme is not yet resolved. onCreate asks ThemeHelper only while the value is
	 * still -1.
	 */
	int themeId = -1;
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlaybackMode streamType = PlaybackMode.STREAM;
	/**
	 * Replaced whenever the manager delivers a playlist. isSamePlaylist against the service's
	 * playlist decides whether broadcasts and controls act on this screen.
	 */
	Playlist playlist;
	/**
	 * Looked up lazily by setCurrentTimeText and package-visible so the receivers can update it.
	 * showCurrentTime does nothing while it is still null.
	 */
	TextView currentTimeText;
	private TextView totalTimeText;
	/**
	 * Cached title view. playTrack and onStop null it, and updateSeekBar treats null as a cue to
	 * re-read the now-playing text from the service.
	 */
	private TextView trackTitleText;
	private ImageView backgroundImage;
	/**
	 * Play and pause views are looked up lazily, first in onCreate to attach this activity as
	 * click listener and later in updatePlayPauseButtons.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * True only after a fresh create with no saved state. updateListAdapter uses it once to decide
	 * on auto-play and then clears it, so a rotation does not restart playback.
	 */
	boolean needsScrollToCurrent;
	/**
	 * A single toast reused by showToast, created on the first message.
	 */
	private Toast toast = null;
	/**
	 * playTrack binds the service itself while this is false. onStop clears it after unbinding.
	 */
	boolean audioServiceBound = false;
	/**
	 * Guards against a second bindService while one is pending. onStop clears it together with
	 * audioServiceBound after unbinding.
	 */
	private boolean bindRequested = false;
	/**
	 * Feature flags checked both when the context menu is built and when its items are handled, so
	 * a disabled action neither appears nor runs.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	boolean recreating = false;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of attaching a share intent.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * Private and never assigned, so it stays 0 and list positions equal playlist indices. It is
	 * still added on both the menu-building and item-selection sides.
	 */
	private int listOffset;
	/**
	 * Stream URI compared in isDifferentFromLast. It is saved and restored under the
	 * "LastBad7Html" key.
	 */
	volatile String lastBadHtml;
	/**
	 * Whether the playlist comes from the manager's expand step. It is restored on recreation and
	 * decides saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * ListView state held from onRestoreInstanceState until onResume applies it.
	 */
	private Parcelable listState;
	/**
	 * Set when refresh progress is requested before the refresh menu item exists.
	 * onCreateOptionsMenu replays the request once the item is built.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for an
	 * expandable playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * Null until onCreateOptionsMenu runs, and null again when the refresh item is removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Last title passed to setTrackTitle. The receivers compare it with the no_track placeholder,
	 * and it is saved under "StatusText".
	 */
	String statusText;
	/**
	 * Created with the activity on the main thread, so runnables posted here run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * onPrepareDialog fills dialog 2 only while this is true. It is saved and restored so the
	 * dialog contents survive recreation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Track-info dialog fields filled by setTrackInfo and saved under the TrackInfo keys.
	 * trackInfoPath holds the item description and is saved as "TrackInfoDescription".
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoPath;
	/**
	 * Scroll position of the info dialog's scroller, saved only while the dialog shows and
	 * restored with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose metadata dialog 3 is fetching. It is saved as "GettingTrackInfo", and a restored
	 * value makes onCreate load the playlist with a zero maximum age.
	 */
	AudioItem pendingItem;
	/**
	 * The metadata fetch in progress. showTrackInfo clears it when a result is shown, and
	 * onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Cancelled and cleared in onStop when set.
	 */
	private AltCacheSyncTask5 pendingTask;
	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int lastRotationValue = -1;

	/**
	 * The same connection instance must be passed to bindService and unbindService, which Android
	 * requires for the unbind to match the bind.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection9(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection15(this);
	/**
	 * onStart binds the cache service only while this is false, and onStop clears it after
	 * unbinding.
	 */
	boolean cacheServiceBound;
	/**
	 * Null while unbound. The context-menu cache actions then fall back to startService intents
	 * aimed at AudioCacheService.
	 */
	AudioCacheService cacheService;

	/**
	 * Drives the blink of the current-time label. blinkCurrentTime starts it and showCurrentTime
	 * stops it.
	 */
	ProgressTicker controlsAnimator = new ProgressTicker(new BlinkRunnable14(this));

	// Periodic seek-bar progress update.
	Runnable progressUpdater = new ProgressUpdater(this);
	/**
	 * Nulled in onStop. updateSeekBar and resetSeekBar look it up again, and the receiver skips
	 * position updates while it is null.
	 */
	SeekBar seekBar;

	/**
	 * Builds the share/now-playing line as "Title (Album, Artist, Year)", dropping missing parts
	 * and their commas. For example, title "Song", album "A", no artist, year "1960" gives "Song
	 * (A, 1960)". Without a title the URI is used instead. A null item or one with no title and no
	 * URI formats listening_to with "".
	 */
	private String getNowPlayingText(AudioItem item) {
		String s = "";

		if (item != null) {

			// Show the track title, but if we have any extra data then add it
			// in parentheses.
			s = item.getTitle();
			if (s != null && s.length() > 0) {

				// See if album, artist or year are available.
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {

					// Track (Album, Artist, Year)
					s += " (";
					if (hasAlbum) {
						s += album;
						if (hasArtist) {
							s += ", " + artist;
						}
						if (hasYear) {
							s += ", " + year;
						}
					} else if (hasArtist) {
						// With no album the artist leads. For example, title "Song", artist "B"
						// and year "1960" give "Song (B, 1960)".
						s += artist;
						if (hasYear) {
							s += ", " + year;
						}
					} else if (hasYear) {
						// Only a year gives "Song (1960)".
						s += year;
					}
					s += ")";
				}

				// If the item shows its URI, append it.
				if (item.showsUri()) {
					// s already holds a non-empty title here, so the separator is always added.
					if (s.length() > 0) {
						s += " ";
					}
					s += item.getUri();
				}
			} else {

				// No title; use the source URI.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					s = item.getUri();
				} else {
					s = "";
				}
			}
		}
		// s fills the single argument of the listening_to format resource, so every path returns
		// that sentence.
		return getString(R.string.listening_to, s);
	}

	/**
	 * Checks run in this order, and each failure shows its own toast: storage mounted, playlist
	 * present, valid index, not a stream, and telephony for ringtones. Only when all pass is
	 * SetRingtoneService started. ringtoneType must be one of the three RingtoneManager types,
	 * because the failure toasts call getRingtoneTypeName, which throws on anything else.
	 */
	private void startSetRingtone(int trackIndex, int ringtoneType) {

		// Requires external storage.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range index gives null, which leads to the could-not-get-item toast
				// instead of an exception.
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (item != null) {
					if (!item.getSource().isLiveStream()) {

						boolean isPhone = hasTelephony();

						// Don't try to set a ringtone if not a phone.
						if (!isPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {

							// Create an intent for the SetRingtoneService and
							// launch it.
							Intent setRingtone = new Intent(this, SetRingtoneService.class);
							// The item travels as an intent extra, so AudioItem must be one of the
							// Parcelable or Serializable types that putExtra accepts.
							setRingtone.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
							setRingtone.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtone.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

							startService(setRingtone);
						}
					} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * maxPlaylistAge is in milliseconds; 86400000 is 24 × 60 × 60 × 1000, one day. The result
	 * arrives later as a PlaylistManager broadcast handled by Audio94037$PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxPlaylistAge) {
		// Explicit intent: the manager class is the target component, and the action string
		// selects loading rather than expanding or saving.
		Intent loadPlaylist = new Intent("com.DraleRo.OumKalthoum.Audio94037.PlaylistManager.action.LOAD", null, this,
				Audio94037_PlaylistManager.class);
		loadPlaylist.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94037_playlist.json");
		loadPlaylist.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
		startService(loadPlaylist);
	}

	/**
	 * Creates the adapter on the first call and later only swaps the playlist into it. It then
	 * restores the position written by saveListPosition (defaults index 0, offset 0).
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			PlaylistAdapter podcastAdapter;
			if (adapter == null) {
				// Created only once. Later calls keep this same adapter, so playTrack and the
				// receivers, which read getListAdapter, keep seeing one object.
				podcastAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94037);
				setListAdapter(podcastAdapter);
			} else {
				// The cast assumes every adapter set on this list is a PlaylistAdapter.
				podcastAdapter = (PlaylistAdapter) adapter;
				if (podcastAdapter != null) {
					podcastAdapter.setPlaylist(playlist);
				}
			}

			// Restore the last position of the list.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int lastIndex = preferences.getInt("listIndex", 0);
				int lastTop = preferences.getInt("listTop", 0);
				// Runs on every call, so each playlist delivery returns the list to the position
				// saved by the last onPause or refresh.
				getListView().setSelectionFromTop(lastIndex, lastTop);
			}
			if (needsScrollToCurrent && playlist != null && audioService != null) {

				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				// A forced auto-play always starts track 0. An enabled one starts it only when the
				// service is not already on this playlist, so a playlist that is already playing
				// is left alone.
				if (audioService.isIdle() || (audioService.isStopped() && !isCurrentPlaylist)) {

					// Start from the first track.
					playTrack(0);
				}
				// Cleared only when playlist and service both exist, so a call made before the
				// service connects leaves the auto-play check pending for a later call.
				needsScrollToCurrent = false;
			}
		}
	}

	/**
	 * item must be non-null. Metadata equal to TrackMetadata.empty() is treated like null. A
	 * non-empty stream title goes after a blank line under the item title. Status 0 reads as
	 * offline and any other value as online. Artist, album and year are always cleared, so
	 * onPrepareDialog hides those rows.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The comparison is by reference with the shared empty instance, so a separate but equal
		// empty object is formatted as real metadata.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// getSongTitle must not be null here. For example, item title "Station" and song title
			// "X" give "Station", a blank line, then "X".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines, one each for status, current and unique listeners, peak, maximum and
			// bitrate, each built from a format resource.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoPath = item.getDescription();
	}

	/**
	 * Clears the fetch state first, then posts instead of showing inline, so the dialog change
	 * runs on the handler's thread after the current callback returns.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata m) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable7(this, item, m));
		}
	}

	/**
	 * Looks the indicator up on each call. Orders other than SEQUENTIAL and SHUFFLE show the off
	 * icon.
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode) {

		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {

			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to both this playlist and the service's playlist. The service's playlist is
	 * shuffled only when it is not the same as this one, so a shared playlist is shuffled once.
	 * The mode is stored by enum name and read back with valueOf in getPlaylistMode, so renaming a
	 * PlayOrder constant makes saved values throw.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String toast) {

		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);

			if (playlistMode == PlayOrder.SHUFFLE) {
				// Shuffles on every switch to SHUFFLE, including a switch from SHUFFLE to SHUFFLE.
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playlistMode);

			// Shuffle the service's playlist unless it matches this one.
			if (playlistMode == PlayOrder.SHUFFLE) {
				// With no local playlist, the service's playlist is always shuffled.
				if (playlist != null ? !servicePlaylist.isSamePlaylist(playlist) : true) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);

		// Save the mode with the app-preferences.
		SharedPreferences appPreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (appPreferences != null) {
			SharedPreferences.Editor editor = appPreferences.edit();
			if (editor != null) {
				// Same preferences name and key that getPlaylistMode reads, so the value written
				// here is what that getter returns next.
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously, so a getPlaylistMode call straight after this
				// already sees the new value.
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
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
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Same pattern as setPlaylistMode. The name stored under REPEAT_MODE must stay a valid
	 * RepeatMode constant for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast) {

		if (audioService != null) {
			// Unlike the play order, repeat mode is set on the service itself rather than on the
			// service's playlist.
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);

		// Save the mode with the app-preferences.
		SharedPreferences appPreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (appPreferences != null) {
			SharedPreferences.Editor editor = appPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Play and pause are always opposites. Pause shows only while playing and the service is on
	 * this activity's playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {

		// A true isPlaying still leaves play visible and pause hidden when the service is on
		// another playlist.
		boolean currentPlaylistIsPlaying = isPlaying == true && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (currentPlaylistIsPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (currentPlaylistIsPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the path the cache service gives for the URI exists as a file. Nothing else
	 * about the cached copy is checked.
	 */
	boolean isCached(String uri) {
		// False when the cache service is not bound, or when the URI is null or empty.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * With lastBadHtml null, any non-null URI gives true, because equals(null) is false.
	 */
	boolean isDifferentFromLast(String uri) {
		// A null URI counts as not different, so onPrepareDialog skips the metadata fetch for it.
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * The current index is set before the item is read, and the list adapter must already be set.
	 * The playlist is pushed and synced to the service before the play intent carries TRACK_INDEX.
	 */
	void playTrack(int trackIndex) {

		if (playlist != null) {
			// The index is set before the item is checked, so the selection moves even when no
			// item or service is available.
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {

			// The whole local playlist is pushed first, so starting a track moves the service onto
			// this screen's playlist even if it held another.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			// Action from the service object and class from getClass, so the intent targets the
			// bound service's own class.
			Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			play.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", trackIndex);

			// Call the service.
			startService(play);

			// Nulling the cached view makes updateSeekBar re-read the now-playing title.
			trackTitleText = null;

			// When used for a first time, bind to the service.
			if (!audioServiceBound) {
				bindRequested = true;
				// The play intent doubles as the bind intent. onStart's bind is skipped while
				// bindRequested is set.
				bindService(play, audioConnection, BIND_AUTO_CREATE);
			} else {
				// When the service is already bound, the seek bar is refreshed at once.
				updateSeekBar();
			}
		}
	}

	/**
	 * One Toast is reused, so rapid messages replace each other instead of queueing.
	 */
	private void showToast(String toastText) {

		if (toastText != null && toastText.length() > 0) {

			// Show the new toast.
			if (toast == null) {
				// Created with empty text and filled by setText below, so one toast object carries
				// every message.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * Looks the view up once and reuses the cached view afterwards. A missing view makes the call
	 * a no-op.
	 */
	private void setTotalTimeText(String timeString) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(timeString);
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name = null;
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Final and package-visible so the receivers can set the time label. The view is cached after
	 * the first lookup.
	 */
	final void setCurrentTimeText(String timeString) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeString);
		}
	}

	/**
	 * Builds an empty shell playlist with the saved play order and repeat mode and registers it as
	 * the manager's current playlist before the EXPAND intent is sent. The four resource arrays
	 * supply files, titles, descriptions and track types. The result is saved to the same JSON
	 * file that loadPlaylist and savePlaylist use. Progress stays visible until PLAYLIST_EXPANDED
	 * or an ERROR_EXPANDING status hides it.
	 */
	final void expandPlaylist() {

		// Uses the application context, while load and save use the activity, but all three target
		// the same manager class.
		Intent expand = new Intent("com.DraleRo.OumKalthoum.Audio94037.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio94037_PlaylistManager.class);
		// The id and owner must match the playlist built in onCreate.
		Playlist shell = new PlaylistExpander(this).setId("Audio94037/playlist_527128_499528_94037")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName())
				.build();
		// build can return null. In that case no EXPAND request is sent and no progress is shown.
		if (shell != null) {
			Audio94037_PlaylistManager.setCurrentPlaylist(shell);
			expand.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94037_track_files);
			expand.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94037_track_titles);
			expand.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94037_track_descriptions);
			expand.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94037_track_types);
			expand.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94037_playlist.json");
			// Asks the manager to write the expanded playlist to the file named in FILENAME.
			expand.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expand);

			// If the options menu is not built yet, the request waits in progressPending until
			// onCreateOptionsMenu replays it.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			// Still refresh the list adapter.
			updateListAdapter(getListView());
		}
	}

	/**
	 * Final and package-visible so the receivers can set the title. A missing view still updates
	 * statusText.
	 */
	final void setTrackTitle(String t) {
		// Kept so the title survives recreation through the "StatusText" key.
		statusText = t;

		if (trackTitleText == null) {
			trackTitleText = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleText != null) {
			trackTitleText.setText(t);
		}
	}

	/**
	 * Saved preferences win, defaulting to OFF. valueOf never returns null and throws on an
	 * unknown stored name, so the playlist/service fallback runs only when no preferences object
	 * is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences appPreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (appPreferences != null) {
			// OFF's name is the default, so a value never written reads back as OFF.
			String value = appPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(value);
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
	 * Same rules as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences appPreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (appPreferences != null) {
			String value = appPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(value);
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

	/**
	 * Stores the first visible row and the pixel offset of its top, which updateListAdapter
	 * replays with setSelectionFromTop. Player state and current track are stored alongside.
	 * commit writes synchronously.
	 */
	private void saveListPosition() {

		// Example: if row 5 is first and scrolled up by 12 pixels, listIndex 5 and listTop -12 are
		// stored, and setSelectionFromTop(5, -12) restores that view.
		int lastIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		int lastTop = (v == null) ? 0 : v.getTop();

		// Save the position of the list and current track with the activity
		// preferences.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", lastIndex);
				editor.putInt("listTop", lastTop);
				if (playlist != null) {
					// name() is called on the result, so getPlayerState must not return null.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False whenever the service is unbound, no playlist is loaded, or the service holds a
	 * different playlist.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Assumes a phone when no TelephonyManager is available.
	 */
	private boolean hasTelephony() {

		boolean result = true;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			// A device that reports PHONE_TYPE_NONE gives false, and any other phone type gives
			// true.
			result = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}

	/**
	 * Text priority: the service's active-track text (ignoring the no_track placeholder) plus the
	 * URI when the item shows it; otherwise the selected playlist item; otherwise a line built
	 * from the theme name.
	 */
	private Intent createShareIntent() {
		String intentText = "";
		// hasTrack picks the branch. A service track whose text is the placeholder and whose item
		// hides its URI leaves intentText empty, so the theme-name line is used.
		if (audioService != null && audioService.hasTrack()) {
			String activeItemTitle = audioService.getNowPlayingText();
			if (activeItemTitle != null && activeItemTitle.length() > 0 && !activeItemTitle.equals(getString(R.string.no_track))) {
				intentText = getString(R.string.listening_to, activeItemTitle);
			}
			AudioItem activeItem = audioService.getCurrentItem();
			if (activeItem != null && activeItem.showsUri()) {
				if (intentText.length() > 0) {
					intentText += " ";
				}
				intentText += activeItem.getUri();
			}
		} else if (playlist != null) {
			// -1 means no selection, which also ends in the theme-name line.
			if (playlist.getCurrentIndex() != -1) {
				AudioItem selectedItem = playlist.getCurrentItem();
				intentText = getNowPlayingText(selectedItem);
			}
		}
		if (intentText.length() == 0) {

			// Use a plain "I'm listening to" line.
			intentText = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId));
		}

		// Plain-text share intent.
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Plain text with the sentence in EXTRA_TEXT, shared by the menu item and the share action
		// provider.
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, intentText);
		return intent;
	}

	/**
	 * Swaps the refresh item's view for an indeterminate spinner layout. hideRefreshProgress
	 * removes it again by clearing the action view.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {

			// The progress will be shown when the options menu is
			// created.
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Does nothing until currentTimeText has been looked up by setCurrentTimeText.
	 */
	void showCurrentTime() {
		if (controlsAnimator != null && currentTimeText != null) {
			controlsAnimator.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets "0:00" even when no seek bar can be found.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	void blinkCurrentTime() {
		if (controlsAnimator != null) {
			controlsAnimator.start();
		}
	}

	/**
	 * Both icons come from the saved preferences, not from the playlist objects.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Replaces the service's playlist with newPlaylist. If the service holds a different object
	 * that is also not the same playlist as newPlaylist, the method returns and the service keeps
	 * that playlist. With no service playlist, newPlaylist is set directly.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.checkState();
				if (!current.isIdenticalTo(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Carry the now-playing index over to the new playlist.
					int index = current.getCurrentIndex();
					// The service's index is kept when it still points at the service's current
					// item. Otherwise the item is looked up in newPlaylist, first by item and then
					// by URI. An index of -1 leaves newPlaylist's index unchanged.
					if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
						// Example: the service's index 3 points at item X but its current item is
						// Y, so Y's position in newPlaylist is used. If Y is found neither as an
						// item nor by URI, the index is -1 and newPlaylist keeps its own index.
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Player state is copied whenever the service holds a playlist, including when
				// that playlist is identical to the activity's.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached when the service had no playlist or the early return did not fire, so both
			// set and refresh always come as a pair.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Always looks the seek bar up again, because onStop nulls it. The bar is enabled only while
	 * the service is on this playlist. A position or duration of -1 displays as 0:00. The progress
	 * updater is posted only while playing, and the listener is re-attached on every call.
	 */
	final void updateSeekBar() {

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// A null cached view marks the title as possibly stale, so the service's
					// now-playing text is applied.
					if (trackTitleText == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int current = audioService.getPosition();
					if (current != -1) {
						seekBar.setProgress(current);
						setCurrentTimeText(TimeFormatter.format(current));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					// The progress updater is posted only while the service plays, so a paused
					// track shows a fixed position.
					if (audioService.isPlaying()) {

						// Restart the progress updater if the track is
						// playing.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener9(this));
				// Visibility follows the service's actual state at this moment, not the broadcast
				// that led to this call.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager reads the playlist set here, so setCurrentPlaylist must run before the SAVE
	 * intent is started.
	 */
	final void savePlaylist() {
		Intent savePlaylist = new Intent("com.DraleRo.OumKalthoum.Audio94037.PlaylistManager.action.SAVE", null, this,
				Audio94037_PlaylistManager.class);
		savePlaylist.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94037_playlist.json");
		Audio94037_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylist);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Notifies AdManager before the default back handling runs.
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}

	/**
	 * Prev and next control the service only when it is playing this playlist. Otherwise they just
	 * move the local selection and refresh the rows, without starting playback.
	 */
	@Override
	public void onClick(View v) {

		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {

					// The local playlist is pushed first, so play always targets this screen's
					// list and its current index.
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Falls back to track 0 when there is no playlist.
					play.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					// PLAYER_TYPE 0 is the same value onStart sends when binding.
					play.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);

					// Call the service.
					startService(play);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					// Pause and stop go to the service whatever playlist it holds, unlike prev and
					// next.
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {

					playlist.moveToPrevious();

					// Update the display.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					// Moves the local selection with reason MANUAL. The service is not involved.
					playlist.moveToNext(TrackChangeReason.MANUAL);

					// Update the display.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
				switch (mode) {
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
	 * Menu item ids are list positions, as added in onCreateContextMenu, and group ids select the
	 * action. trackIndex adds listOffset back. Any matched group reports handled even when its
	 * feature flag stops it from acting.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean didHandle;

		int id;
		id = item.getItemId();
		// Items with id -1 are passed to the superclass.
		if (id != -1) {
			// With listOffset 0, the row at position 4 maps to playlist index 4.
			int trackIndex = listOffset + id;

			AudioItem contextItem = null;
			switch (item.getGroupId()) { // Group ids identify the action.

			case 1:

				// Set-to-ringtone item.
				if (ringtoneEnabled) {
					startSetRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:

				// Set-to-notification-sound item.
				if (notificationEnabled) {
					startSetRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:

				if (alarmEnabled) {
					startSetRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:

				// Share item.
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						contextItem = playlist.getItem(trackIndex);
						if (contextItem != null) {

							String intentText;
							intentText = getNowPlayingText(contextItem);
							if (intentText.length() == 0) {

								// Use a plain "I'm listening to" line.
								intentText = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, intentText);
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

			case 6:

				// Track info item.
				if (playlist != null) {
					contextItem = playlist.getItem(trackIndex);
					if (contextItem != null) {
						contextItem.getSource().isLiveStream();
						pendingItem = contextItem;

						// Show a dialog while we're getting metadata for the
						// selected item.
						showDialog(3);
					}
				}
				break;

			case 11:

				// Cache the item and play it when done.
				if (playlist != null) {
					contextItem = playlist.getItem(trackIndex);
					if (contextItem != null && contextItem.isCacheable() && !contextItem.getSource().isLiveStream()) {

						// A bound cache service is called directly. Otherwise the DOWNLOAD intent
						// reaches the service without binding, and its AUTOPLAY extra matches the
						// third argument here.
						if (cacheService != null) {
							cacheService.startDownload(contextItem.getUri(), false, true);
						} else {

							// Caches the URI without having to bind.
							Intent cacheMe = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							cacheMe.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", contextItem.getUri());
							cacheMe.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);

							startService(cacheMe);
						}
					}
				}
				break;

			case 12: {

				// Cache the item without playing it.
				if (playlist != null) {
					contextItem = playlist.getItem(trackIndex);
					if (contextItem != null && contextItem.isCacheable() && !contextItem.getSource().isLiveStream()) {

						if (cacheService != null) {
							cacheService.startDownload(contextItem.getUri(), false, false);
						} else {

							// Caches the URI without having to bind.
							Intent cacheMe = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							cacheMe.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", contextItem.getUri());
							cacheMe.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);

							startService(cacheMe);
						}
					}
				}
			}
				break;

			case 13: // Cache clear item.
				// Cancelling needs a bound cache service. Otherwise nothing is sent.
				if (playlist != null && cacheService != null) {
					contextItem = playlist.getItem(trackIndex);
					if (contextItem != null) {
						cacheService.cancelDownload(contextItem.getUri());
					}
				}
				break;

			case 14: // Play the track.
				// onCreateContextMenu adds only groups 1, 2, 3, 4 and 6. Groups 11 to 19 are
				// handled here by the same id-to-index rule.
				playTrack(trackIndex);
				break;

			case 15: // Play the track.
				playTrack(trackIndex);
				break;

			case 16: // Pause the current track.
				if (audioService != null && playlist != null) {
					// Acts only when the service is on this playlist and trackIndex is its current
					// track.
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) ? playlist.isCurrentIndex(trackIndex) : false;
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 17: // Stop the current track.
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) ? playlist.isCurrentIndex(trackIndex) : false;
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 18: // Reset the item's cache entry.
				if (audioService != null && playlist != null) {
					boolean didUpdate = false;

					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) ? playlist.isCurrentIndex(trackIndex) : false;
					// For the current track, playback also seeks to 0. In both branches the entry
					// status is set to 0 only when the cache service is bound.
					if (isCurrent) {

						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						didUpdate = true;

						if (cacheService != null) {
							cacheService.setProgress(playlist.getUriAt(trackIndex), 0);
						}

					}
					else if (cacheService != null) {

						cacheService.setProgress(playlist.getUriAt(trackIndex), 0);
						didUpdate = true;
					}

					// If anything changed update the display.
					if (didUpdate == true) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: // Delete the cached copy.
				if (playlist != null) {
					contextItem = playlist.getItem(trackIndex);
					if (contextItem != null) {
						if (cacheService != null) {
							cacheService.deleteCache(contextItem.getUri());
						} else {
							Intent deleteMe = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							deleteMe.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", contextItem.getUri());
							startService(deleteMe);
						}
					}
				}
				break;

			default:
				// Unknown groups return the superclass result directly and skip the didHandle
				// assignment.
				return super.onContextItemSelected(item);
			}
			didHandle = true;
		} else {
			didHandle = super.onContextItemSelected(item);
		}
		return didHandle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The stub is inflated before the transport buttons are looked up, so findViewById can see
		// views added by the controls layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id the inflated layout declares.
			stub.setInflatedId(ViewStub.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				// When inflation gives no view, the stub is hidden, and the later findViewById
				// calls find no controls.
				stub.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView) controls.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						// A failed parse leaves the layout's default color.
						titleText.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color.
					}
				}
			}
		}

		// Set the click handler for the transport buttons.
		if (playButton == null) {
			// Runs after the stub is inflated, so the transport buttons from music_controls can be
			// found.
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
		ImageButton skipBackButton = (ImageButton) findViewById(R.id.prev);
		if (skipBackButton != null) {
			skipBackButton.setOnClickListener(this);
		}
		ImageButton skipForwardButton = (ImageButton) findViewById(R.id.next);
		if (skipForwardButton != null) {
			skipForwardButton.setOnClickListener(this);
		}

		// Set the click handler for the playmode-indicator buttons.
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, sHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			// The background image comes from a drawable resource. onDestroy clears it again.
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94037_background_image);
		}

		boolean restoringTrackInfo;
		// Track-info state is restored when a metadata fetch was pending or the info dialog was
		// showing.
		if (savedInstanceState != null) {

			// Restore the track-info state.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String last = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item forces the restore path even if the info dialog was not
			// showing.
			restoringTrackInfo = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoPath = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Re-applies the saved title. The lookup succeeds because setContentView has
				// already run.
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		// Auto-play is checked only on a fresh start, never after recreation.
		needsScrollToCurrent = savedInstanceState == null;

		// While the manager is already loading or expanding, no new request is started; the
		// pending result arrives through the receiver. The expandable flags are recomputed only on
		// a fresh start, because recreation restores them.
		if (!Audio94037_PlaylistManager.isLoadingOrExpanding(this)) {
			// Computed from the track-type and file arrays. The result chooses between manager
			// loading and building the playlist inline.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio94037_track_types, R.array.Audio94037_track_files);

			if (playlistExpandable) {
				// Accepts a saved playlist up to one day old, or passes 0 while track-info state
				// is being restored.
				needRefreshAction = true;

				// Load the saved playlist; accept one up to a day old
				// unless track info is being restored.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {

				// Create the playlist here and show it now.
				playlist = new PlaylistExpander(this).setId("Audio94037/playlist_527128_499528_94037")
						.setTracks(this, R.array.Audio94037_track_files, R.array.Audio94037_track_titles, R.array.Audio94037_track_descriptions,
								R.array.Audio94037_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();

				// A non-expandable playlist is complete here, so the list is filled at once.
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// Chained assignment, so both flags take the same value and the refresh item is
				// kept exactly when the playlist is expandable.
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Audio94037_track_types, R.array.Audio94037_track_files);
			}
			if (Audio94037_PlaylistManager.isExpanding(this)) {
				// Progress is shown only for an expansion in flight, not for a plain load.
				showRefreshProgress();
			}
		}

		// Make volume keys adjust the music volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper2.apply(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// The rotation is recorded at creation only.
			lastRotationValue = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because the menu is registered on the ListView in onCreate, and list
		// menus carry AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The item id stored below is the raw position; onContextItemSelected adds listOffset, so
		// both sides must keep using info.position.
		int trackIndex = info.position + listOffset;
		if (playlist != null) {
			// An invalid index adds no header and no entries.
			if (playlist.isValidIndex(trackIndex)) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					// Track info is offered only when the item exists, while the ringtone,
					// notification, alarm and share entries appear even without one.
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry is offered only on devices with telephony.
				if (ringtoneEnabled && hasTelephony()) {

					// The item id is the raw row position, and the group id selects the action in
					// onContextItemSelected.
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
	}

	/**
	 * Dialog ids: 0 about, 2 track info, 3 fetching progress. Dialog 3 is opened from the context
	 * menu, and onPrepareDialog starts the fetch for it. The track-info view is kept for
	 * onPrepareDialog and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
		switch (dialogId) {
		case 0: // About.

			dialog = AboutDialogBuilder.buildAboutDialog(this);
			break;

		case 2: // Track info.
			LayoutInflater inflater = LayoutInflater.from(this);
			int layout = R.layout.audio_track_info;
			// Inflated with no parent and kept in trackInfoView, which onPrepareDialog fills each
			// time dialog 2 is shown.
			trackInfoView = inflater.inflate(layout, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new AltResetOnClickListener(this)).setOnCancelListener(new AltResetOnCancelListener(this)).create();
			break;

		case 3: // Getting track info.
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new AltCancelTaskListener(this));
			break;

		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// The list menu is inflated first and the default menu after it, so the list items come
		// first in the menu.
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {

				// Attach the share action provider with its initial intent
				// for the current state.
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");

					// The share intent is built once here, so it reflects the playback state at
					// the time the menu is created.
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		// Keep the refresh item for the action-bar progress indicator.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			// Removed when no refresh is needed. refreshItem stays null, so progress requests are
			// only recorded in progressPending.
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata fetch with interrupt and drops the service reference. Both background
	 * drawables are cleared so the destroyed view no longer holds the image.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		// Dropped so the destroyed activity holds no service reference.
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		// A row click plays its track right away, and playTrack binds the service if needed.
		int trackIndex = listOffset + pos;
		// Negative indices are ignored.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		// The superclass is called after playback has been requested.
		super.onListItemClick(l, v, pos, id);
	}

	/**
	 * Shuffle items leave handled false, so they still reach ThemeHelper and then the superclass.
	 * Repeat items count as handled only when a playlist exists. goto_current_track always shows
	 * the no_current_track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {

        // The default label comes first but only breaks, so unknown ids fall through to the
        // handled check below.
        default:
            break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;

		case R.id.refresh:
			// The list position is saved before expanding, so the reloaded list opens at the same
			// rows.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			Intent intent = createShareIntent();
			// Starts the share intent directly, without a chooser.
			startActivity(intent);
			handled = true;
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
				AudioService temp1 = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) {
			handled = ThemeHelper.handleOptionsItem(this, item);

			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		// Save the last position of the list and current track.
		saveListPosition();

		// Clearing here ends the window opened by onRetainNonConfigurationInstance.
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each field's heading, line and text are shown or hidden together, depending on
	 * whether the value is empty. For dialog 3, the fetch matching the pending item's type is
	 * started.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);

		if (dialogId == 2) {
			// Nothing is refreshed unless showingTrackInfo is set, so dialog 2 otherwise keeps its
			// previous contents.
			if (showingTrackInfo && trackInfoView != null) {

				// Update the track title.
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty title shows track_has_no_title instead of hiding the row. The title
					// row is the only one never hidden.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Update the artist field.
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View header = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Update the album field.
				heading = trackInfoView.findViewById(R.id.album_heading);
				header = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Update the year field.
				heading = trackInfoView.findViewById(R.id.year_heading);
				header = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Update the shoutcast field.
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				header = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				header = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				// The description follows the same show-or-hide rule as the other fields, but
				// isEmpty is used in place of a length check.
				if (trackInfoPath != null && !trackInfoPath.isEmpty()) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoPath);
						textView.setVisibility(View.VISIBLE);

						// Post the scroll task for the dialog's scroller.
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted so it runs on a later pass of the UI thread, after the new
							// text has been set.
							scroller.post(new AltScrollToPositionTask(this, scroller));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (dialogId == 3) {
			// pendingItem is reassigned to the same item below, so it stays set while the fetch
			// runs and onSaveInstanceState can save it.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// A stream whose URI equals lastBadHtml skips the fetch and shows empty
					// metadata immediately.
					if (isDifferentFromLast(item.getUri())) {
						pendingItem = item;
						AltPlayerItemCallback callback = new AltPlayerItemCallback(this, item);
						MetadataTask2 task = new MetadataTask2(callback);
						trackInfoTask = task;
						// The fetch result returns through the callback, which holds this activity
						// and the item.
						task.execute(item.getUri());
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {

					pendingItem = item;
					AltTrackInfoCallback callback = new AltTrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(callback);
						trackInfoTask = task;
						try {
							String assetName = item.getUri();
							// With no playlist, the fixed folder string is used, so the asset path
							// still gets a folder prefix.
							String folder = playlist != null ? playlist.getFolder() : "Audio94037/playlist_527128_499528_94037";
							// Assets live under the playlist folder when one is set, for example
							// folder "audio" and URI "a.mp3" give "audio/a.mp3".
							if (folder != null && !"".equals(folder)) {
								assetName = folder + "/" + assetName;
							}
							// openFd looks the asset up by the full path built above. A missing
							// asset throws IOException, which is handled below.
							task.execute(getAssets().openFd(assetName));
						} catch (IOException e) {
							e.printStackTrace();

							// When the asset cannot be opened, the fetch state is cleared and
							// AltStartTrackTask is posted instead of keeping the progress dialog
							// open.
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new AltStartTrackTask(this, item));
							}
						}
					} else {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {

				// No item to get info for.
				if (handler != null) {
					handler.post(new AltUnableToGetInfoTask(this));
				}
			}
		}
	}

	/**
	 * Marks the submenu radio items from the saved modes, not from the playlist.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Set the radio button for the current playlist mode.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				// Any mode other than SEQUENTIAL checks the on item.
				MenuItem checkable = submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkable != null) {
					checkable.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				int id;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkable = submenu.findItem(id);
				if (checkable != null) {
					checkable.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// When returning from the background, update the playlist if
		// necessary.
		if (playlistExpandable) {
			AdManager.isEnabled();
			// The manager's recorded status picks the action. EXPANDED runs the expansion again,
			// SAVED reloads the file, and any other status does nothing.
			PlaylistStatus status = Audio94037_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {

				// Load the saved playlist if it's at most a day old.
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Applied and cleared in onResume, so the list state is restored once.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			// Applied only once, then cleared, so a later onResume without a new restore keeps the
			// current scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Stays true until the next onPause resets it.
		retainingConfig = true;
		// Returns the superclass value, so no extra object is carried across the configuration
		// change.
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys must match those read in onCreate and onRestoreInstanceState. The scroll offset is
	 * written only while the info dialog is showing; otherwise onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Save the list position.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// Save any item asking for metadata.
		if (pendingItem != null) {
			// Written only when set, so a missing key reads back as null in onCreate and
			// restoringTrackInfo then follows showingTrackInfo.
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}

		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoPath);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getPlaybackMode(this);

		// If the AudioService isn't bound, bind it to the activity.
		if (!audioServiceBound && !bindRequested) {
			// Set before bindService, so a second onStart before the connection completes does not
			// bind again.
			bindRequested = true;
			Intent serviceIntent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
			// PLAYER_TYPE 0 matches the value the play button sends.
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);

			bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
		}

		// The cache service is bound too; its connection selects this screen's cache file.
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered only if null, and onStop unregisters and nulls it, so
		// registrations stay paired.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			// CATEGORY_DEFAULT is added to each filter. A broadcast matches when all of its
			// categories are in the filter, so broadcasts without categories also match.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio94037$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio94037$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94037.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio94037$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Sync the seek bar with the play progress.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Keep the saved playlist up-to-date.
		if (playlistExpandable && !Audio94037_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		if (audioServiceBound) {
			// bindRequested is cleared together with audioServiceBound, so the next onStart binds
			// again.
			unbindService(audioConnection);
			audioServiceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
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

		// Clear stored views.
		trackTitleText = null;
		seekBar = null;

		// Clear any refresh progress.
		hideRefreshProgress();
		// AdManager is notified after all bindings, receivers and cached views have been released.
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService temp = audioService;
	}
}

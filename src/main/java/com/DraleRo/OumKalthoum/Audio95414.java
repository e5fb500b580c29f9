/*
 * Shows a playlist of audio tracks as a list with a control bar (play, pause, previous, next), a
 * seek bar, shuffle and repeat toggles, and context menus for ringtones, sharing, track info and
 * cache downloads. The playlist either comes from Audio95414_PlaylistManager, which loads it from
 * a saved JSON file or expands it from resource arrays and reports through
 * PlaylistManagerReceiver, or it is built directly in onCreate. Playback runs through a bound
 * AudioService: commands go out as start-service intents that carry the service's action names,
 * and its broadcasts come back through AudioServiceReceiver. onStart binds the services and
 * registers three receivers, and onStop undoes this, so broadcast-driven updates arrive only while
 * the activity is started. Repeat and shuffle choices live in shared preferences and are reapplied
 * to each new playlist.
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

public class Audio95414 extends SherlockListActivity implements
	View.OnClickListener {

	static boolean autoPlayEnabled = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should use home-as-up.
	 */
	private static HomeAsUpHelper themeHelper;
	static {
		themeHelper = new HomeAsUpHelper();
	}

	/**
	 * Scroll offset of the description in the track-info dialog. onSaveInstanceState stores it
	 * under TrackInfoScrollY and onCreate reads it back.
	 */
	int scrollY;
	/**
	 * Texts for the track-info dialog (id 2). setTrackInfo fills them, onPrepareDialog hides each
	 * section whose text is empty, and all of them are saved across recreation.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoScoutcast;
	String trackInfoDescription;
	String trackInfoAlbum;
	/**
	 * Task fetching metadata for pendingItem. It is cleared when results are posted and cancelled
	 * in onDestroy.
	 */
	TrackInfoTask metadataTask;
	/**
	 * Item whose track info is being fetched. It is saved across recreation so the fetch can start
	 * again, and while it is set onCreate loads the playlist with a zero maximum age.
	 */
	AudioItem pendingItem;
	/**
	 * Compared with a live stream's URI in onPrepareDialog, where a match skips the metadata
	 * request; volatile, so a write from another thread is seen on the next read.
	 */
	volatile String lastBad7Html;
	/**
	 * True only on a fresh start without saved state. updateListAdapter then may start track 0
	 * once, and clears the flag.
	 */
	boolean needsListSync;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheRefreshTask16 trackInfoTask;
	/**
	 * Refresh menu item whose action view shows the progress spinner. It is null until the options
	 * menu is built, and stays null when the refresh entry is removed.
	 */
	private MenuItem refreshItem;
	PlaylistLoadTask artworkTask;
	/**
	 * Set when the spinner is requested before refreshItem exists; onCreateOptionsMenu shows the
	 * spinner once it finds the item.
	 */
	private boolean progressPending;
	
	/**
	 * Decides whether the options menu keeps the refresh entry; onCreate sets it from whether the
	 * playlist is expandable.
	 */
	private boolean refreshNeeded;
	
	/**
	 * Added to list positions to get playlist indexes in clicks and context menus; at its default
	 * of 0 the two are equal.
	 */
	private int listOffset;
	/**
	 * List scroll state from onRestoreInstanceState; onResume applies it once and clears it.
	 */
	private Parcelable listState;
	/**
	 * Content view of the track-info dialog, inflated in onCreateDialog and filled in
	 * onPrepareDialog.
	 */
	private View trackInfoView;
	private Audio95414$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Whether the playlist can be expanded, and thus whether the refresh
	 * action is offered.
	 */
	private boolean expandable;
	private int rotation = -1;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * Whether the track-info dialog is up. It is saved across recreation, it gates filling the
	 * dialog, and it forces a zero maximum age when onCreate loads the playlist.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Song duration and play time text views in the main UI
	 */
	SeekBar seekBar;
	/**
	 * Looked up on first use by setCurrentTime; stopTimeBlinking does nothing until this lookup
	 * has happened.
	 */
	TextView timeCurrentView;
	/**
	 * Looked up on first use by setTotalTime and kept afterwards.
	 */
	private TextView timeTotalView;

	/**
	 * Text views in the main UI
	 */
	private TextView trackTitleView;

	/**
	 * Background image view in the main UI.
	 */
	private ImageView backgroundView;

	/**
	 * Play & pause buttons in the media player control bar
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * status message telling the user why music isn't playing, or indicating
	 * why the a playlist couldn't be loaded or expanded.
	 */
	String statusText;

	/**
	 * -1 means the theme has not been resolved yet; onCreate then reads it from ThemeHelper.
	 */
	int themeId = -1;

	/**
	 * the current playlist
	 */
	Playlist playlist;
	/**
	 * Read again from PodcastPreferences in every onStart.
	 */
	private PlaybackMode streamType = PlaybackMode.STREAM;
	/**
	 * Bound playback service. It is null while not connected and after onDestroy, so nearly every
	 * caller checks it first.
	 */
	AudioService audioService;
	boolean cacheBound;
	/**
	 * Bound cache service. When it is null, the cache actions in the context menu send
	 * start-service intents to AudioCacheService instead.
	 */
	AudioCacheService audioCacheService;

	private Audio95414$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * The one toast that showToast reuses, so a quick second toggle replaces the shown text rather
	 * than queuing a new toast.
	 */
	private Toast toast = null;
	/**
	 * Whether audioConnection is bound; onStop unbinds only when this is true.
	 */
	boolean bound = false;
	/**
	 * Set once a bind to the audio service has been requested, so onStart does not request a
	 * second bind before the connection reports. onStop resets it.
	 */
	private boolean serviceBindRequested = false;
	
	/**
	 * Feature switches. Each one both adds its context menu entry and guards the matching handler;
	 * all are true here.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	boolean paused = false;
	/**
	 * Created along with the activity on the main thread, so the runnables it posts run on the
	 * main thread.
	 */
	private final Handler handler = new Handler();

	private ServiceConnection audioConnection = new PlaybackServiceConnection8(this);
	private ServiceConnection playlistConnection = new CacheServiceConnection26(this);
	private Audio95414$AudioServiceReceiver audioReceiver;
	/**
	 * Ticker that drives PlayIndicatorBlinker. It is started while paused and stopped on play, on
	 * prepare and on stop.
	 */
	ProgressTicker controlsHelper = new ProgressTicker(new PlayIndicatorBlinker(this));
	/**
	 * refreshSeekBar posts this on the seek bar 1000 ms later whenever the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater3(this);
	
	/**
	 * Builds "title (artist, album, year)" with empty parts skipped, then adds the URI after a
	 * space when the item shows it. Without a title the URI alone is used. For example, title
	 * "Song", no artist, album "Live" and year "1967" give "Song (Live, 1967)". A null item gives
	 * an empty label. The result is always wrapped in the listening_to string.
	 */
	private String getTrackLabel(AudioItem item) {
		String detailsLabel = "";
		if (item != null) {
			CharSequence trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				detailsLabel = item.getTitle();
				CharSequence trackArtist = item.getArtist();
				CharSequence trackAlbum = item.getAlbum();
				CharSequence trackYear = item.getYear();
				boolean haveTrackArtist = (trackArtist != null && trackArtist
						.length() > 0);
				boolean haveTrackAlbum = (trackAlbum != null && trackAlbum
						.length() > 0);
				boolean haveTrackYear = (trackYear != null && trackYear
						.length() > 0);
				// The parentheses are added only when at least one detail exists, so a bare title
				// never gets "()".
				if (haveTrackArtist || haveTrackAlbum || haveTrackYear) {
					detailsLabel += " (";
					if (haveTrackArtist) {
						detailsLabel += trackArtist;
						if (haveTrackAlbum) {
							detailsLabel += (", " + trackAlbum);
						}
						if (haveTrackYear) {
							detailsLabel += (", " + trackYear);
						}
					} else if (haveTrackAlbum) {
						detailsLabel += trackAlbum;
						if (haveTrackYear) {
							detailsLabel += (", " + trackYear);
						}
					} else if (haveTrackYear) {
						detailsLabel += trackYear;
					}
					detailsLabel += ")";
				}
				if (item.showsUri()) {
					String uri = item.getUri();
					if (detailsLabel.length() > 0) {
						detailsLabel += " ";
					}
					detailsLabel += uri;
				}
			} else {
				// With no title the label is the URI, or stays empty when there is no URI either.
				CharSequence uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					detailsLabel = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, detailsLabel);
	}
	
	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that position is
	 * a valid index, that the item is not a live stream, and that a ringtone is only set on a
	 * phone. The first check that fails shows a toast. Otherwise SetRingtoneService receives the
	 * item, the playlist folder and the type, and its result broadcasts go to SetRingtoneReceiver.
	 * ringtoneType must be one of the three types that getRingtoneTypeName accepts.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						// a live stream can't be used as a ringtone
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					// ringtones need a phone
					else if (!isPhoneDevice()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra(
								"com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing staleTime as the maximum
	 * age in milliseconds. The answer comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long staleTime) {
		Intent startLoading = new Intent(
				"com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.action.LOAD", null, this,
				Audio95414_PlaylistManager.class);
		startLoading.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
				"Audio95414_playlist.json");
		startLoading.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
				staleTime);
		startService(startLoading);
	}

	/**
	 * Creates the adapter on the first call and afterwards swaps the current playlist into it,
	 * then restores the scroll position that saveListPosition stored. With nothing stored, the
	 * list goes to row 0 at offset 0. Does nothing when listView is null.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, 
						R.layout.audio_list_row_audio95414));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// only done once, right after launch
			if (needsListSync && playlist != null && audioService != null) {
				boolean playlistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 starts only if the service is idle, or is stopped while holding a
				// different list. The flag is cleared only once both the playlist and the service
				// exist, so a call made before the service connects leaves the autoplay for a
				// later call.
				if (audioService.isIdle() || (audioService.isStopped() && !playlistLoaded)) {
					playTrack(0);
				}
				needsListSync = false;
			}
		}
	}

	/**
	 * Fills the track-info texts from the item and, when there is stream metadata, from the
	 * metadata too. TrackMetadata.empty() is compared by reference, so only that exact instance
	 * counts as having no metadata. The stream text has five lines: online or offline, current and
	 * unique listeners, peak listeners, maximum listeners and bitrate. Artist, album and year are
	 * always set to empty, so the dialog hides those sections. item must not be null.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			// Platform line separator. Two of them leave a blank line between the item title and
			// the stream's song title.
			CharSequence lineSep = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle()
						+ lineSep + lineSep
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			// Any nonzero status counts as online.
			String statusOnline = metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline);

			trackInfoScoutcast = statusOnline
					+ lineSep
					+ getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ lineSep
					+ getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())
					+ lineSep
					+ getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())
					+ lineSep
					+ getString(R.string.metadata_bitrate,
							metadata.getBitrate());
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoScoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the task in flight and the pending item, then posts PlaybackStartRunnable4 with the
	 * item and metadata to the main-thread handler, which defers the display to the main queue.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlaybackStartRunnable4(this, item, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIcon(PlayOrder mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
			case SEQUENTIAL:
				imageView
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the play order to this playlist and to the service's playlist, shuffling where
	 * needed. It then updates the icon, stores PLAYLIST_MODE with a synchronous commit and shows
	 * the toast if there is one.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioServicePlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service list is shuffled again only when its order differs from this list's.
				// With no local playlist it is treated as matching and left as it is.
				boolean copiedFromList = (playlist != null ? audioServicePlaylist
						.hasSameOrder(playlist) : true);
				if (!copiedFromList) {
					audioServicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(mode);
		// The same preference file and keys that getShuffleMode and getRepeatMode read, so the
		// stored mode is what later playlists receive.
		SharedPreferences prefs = getSharedPreferences(
				"com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}

	}

	private void updateRepeatIcon(RepeatMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the local playlist, updates the icon, stores REPEAT_MODE
	 * and shows the toast if there is one.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIcon(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Exactly one of play and pause is shown. Pause appears only while playing and while the
	 * service holds this playlist, so playback of another list still shows play here. Both buttons
	 * are looked up lazily.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPauseBtn = isPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseBtn) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseBtn) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a cache service connected, a non-empty URI, and an existing file at the path
	 * the cache service gives for that URI.
	 */
	boolean isCachedLocally(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null html gives false. Otherwise the result is true unless html equals lastBad7Html, so a
	 * null lastBad7Html makes every non-null html differ.
	 */
	boolean differsFromLastHtml(String html) {
		return (html != null && !html.equals(lastBad7Html));
	}

	/**
	 * Sets the playlist's current index, hands the playlist to the service with autoplay off, and
	 * sends a play intent with TRACK_INDEX. index is read both as a playlist index and as an
	 * adapter position, so the two must match, and a list adapter must already be set.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		// make sure we have a track to play
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent playTrack = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			playTrack.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
			startService(playTrack);

			// Dropping the cached title view makes the next refreshSeekBar look it up again and
			// set the title from the service.
			trackTitleView = null;

			// When not bound yet, the same play intent is used to bind; otherwise the seek bar is
			// synced right away.
			if (!bound) {
				serviceBindRequested = true;
				bindService(playTrack, audioConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	/**
	 * Shows a short toast, reusing a single toast instance.
	 * 
	 * @param message
	 *            Text to display; nothing is shown when null or empty.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "",
						Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneName;
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);

		}
		return ringtoneName;
	}

	/**
	 * Looks up the total-time view on first use and keeps it; nothing is shown when the layout has
	 * no such view.
	 */
	private void setTotalTime(String formattedTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(formattedTime);
		}
	}

	final void setCurrentTime(String formattedTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(formattedTime);
		}
	}

	/**
	 * Builds a playlist without tracks that carries the fixed id, the current modes and this class
	 * as owner. It publishes that playlist through the manager's static setter, then asks the
	 * manager to fill it from the four resource arrays and save it to the JSON file. The result
	 * comes back to PlaylistManagerReceiver as PLAYLIST_EXPANDED or ERROR, and either one hides
	 * the spinner shown here. When the build returns null, a toast is shown and the list is
	 * refreshed with the playlist already held.
	 */
	final void expandPlaylist() {
		Intent startExpanding = new Intent(
				"com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio95414_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistExpander(this)
				.setId("Audio95414/playlist_527128_499528_95414")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (expandedPlaylist != null) {
			Audio95414_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			startExpanding.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio95414_track_files);
			startExpanding.putExtra(
					"com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio95414_track_titles);
			startExpanding.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio95414_track_descriptions);
			startExpanding.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio95414_track_types);
			startExpanding.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
					"Audio95414_playlist.json");
			startExpanding.putExtra(
					"com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(startExpanding);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Records the text in statusText even when no title view exists, so the receivers and the
	 * saved state still see it.
	 */
	final void setTrackTitle(String trackTitle) {
	    this.statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Reads REPEAT_MODE from preferences with OFF as the default, so repeat starts off when
	 * nothing has been stored. valueOf throws if the stored text is not a RepeatMode name. The
	 * playlist and the service are consulted only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		SharedPreferences prefs = getSharedPreferences(
				"com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		RepeatMode mode = prefs != null ? RepeatMode.valueOf(prefs.getString(
				"REPEAT_MODE", RepeatMode.OFF.name())) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				// get audio service's setting
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * The same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode() {
		SharedPreferences prefs = getSharedPreferences(
				"com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		PlayOrder mode = prefs != null ? PlayOrder.valueOf(prefs.getString(
				"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name())) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				// get the audio service playlist's play order
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top offset in pixels, so updateListAdapter can restore
	 * the exact scroll. For example, row 5 scrolled 20 px up saves 5 and -20. With a playlist, it
	 * also stores the player state and the current index.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int listTop = listItem == null ? 0 : listItem.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					PlayerState state = playlist.getPlayerState();
					editor.putString("playerState", state.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True whenever the service holds the same playlist as this activity, whether playing, paused
	 * or stopped.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stops the blinker and makes the time view visible again; does nothing before timeCurrentView
	 * has been looked up.
	 */
	void stopTimeBlinking() {
		if (controlsHelper != null && timeCurrentView != null) {
			controlsHelper.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlinking() {
		if (controlsHelper != null) {
			controlsHelper.start();
		}
	}

	/**
	 * Zeroes the seek bar and shows 0:00, looking the seek bar up first if needed.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Sets both icons from the stored modes.
	 */
	void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Hands the given playlist to the audio service, keeping the current
	 * track when the service already plays the same playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service list is identical to this playlist, no index fix-up is needed.
				// A different playlist altogether returns here, so the service keeps its own list.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Starts from the service list's current index. If that is -1, or points at an
					// item other than the one the service is playing, the playing item is looked
					// up in the new list, first as the same item and then by URI.
					int newIndex = servicePlaylist.getCurrentIndex();
					if (newIndex == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(newIndex),
									audioService.getCurrentItem())) {
						AudioItem playlistItem = audioService.getCurrentItem();
						if (playlistItem != null) {
							newIndex = newPlaylist.indexOf(playlistItem);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(playlistItem.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					// An index that is not valid in the new list, including -1, leaves the new
					// list's current index as it is.
					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// Copies the service's player state into the new list before the service switches
				// to it.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no list, which then simply takes the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * A missing TelephonyManager counts as a phone; otherwise any phone type other than NONE does.
	 */
	private boolean isPhoneDevice() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Share text prefers the service's now-playing text, skipped when it is the no-track text,
	 * followed by the URI when the item shows it. Without a service track it uses the label of the
	 * local current item. If the text is still empty, the app title is shared inside listening_to.
	 */
	private Intent buildShareIntent() {
		String trackLabel = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				trackLabel += getString(R.string.listening_to, trackTitle);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				CharSequence uri = audioItem.getUri();
				if (trackLabel.length() > 0) {
					trackLabel += " ";
				}
				trackLabel += uri;
			}
		} else if (playlist != null
				&& playlist.getCurrentIndex() != -1) {
			trackLabel = getTrackLabel(playlist
					.getCurrentItem());
		}
		if (trackLabel.length() == 0) {
			trackLabel = getString(R.string.listening_to, ThemeHelper
					.getAppTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
		return shareIntent;
	}

	/**
	 * Shows the spinner on the refresh item. When the menu is not built yet, it sets
	 * progressPending instead so onCreateOptionsMenu shows the spinner later.
	 */
	private void showProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also clears progressPending, so a later menu build does not bring back a stale spinner.
	 */
	final void hideProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Looks up the seek bar view on every call, since onStop clears it, and syncs it with the
	 * service. The bar is enabled only while the service holds this playlist. With a track, the
	 * maximum is the service duration, and a position or duration of -1 shows 0:00. While playing,
	 * progressUpdater runs one second later. A new seek listener is attached on every call.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int curPos = audioService.getPosition();
					// -1 means there is no position yet
					if (curPos != -1) {
						seekBar.setProgress(curPos);
						setCurrentTime(TimeFormatter.format(curPos));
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
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener9(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes the current playlist through the manager's static setter and asks the manager to
	 * save it to the JSON file.
	 */
	final void savePlaylist() {
		Intent startSaving = new Intent(
				"com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.action.SAVE", null, this,
				Audio95414_PlaylistManager.class);
		startSaving.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
				"Audio95414_playlist.json");
		Audio95414_PlaylistManager.setCurrentPlaylist(playlist);
		startService(startSaving);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent results) {
		super.onActivityResult(requestCode, resultCode, results);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control bar. Play always hands this playlist to the service first, so pressing
	 * play moves the service to this list, starting at its current index, or at 0 when there is no
	 * playlist. Previous and next go to the service only when it holds this playlist; otherwise
	 * they move the local current index and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(),
							null, this,
							audioService.getClass());
					playIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex()
									: 0);
					playIntent
							.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE",
									0);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPrevAction(),
							null, this, audioService.getClass());
					startService(prevIntent);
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
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(nextIntent);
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
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle switches between the two orders, with a toast for each.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				String repeatMessage = null;
				// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. A mode outside
				// these three leaves repeatMessage null, and then nothing changes.
				switch (mode) {
				case OFF:
					mode = RepeatMode.ONE_TRACK;
					repeatMessage = getString(R.string.repeating_current_song);
					break;
				case ONE_TRACK:
					mode = RepeatMode.ALL_TRACKS;
					repeatMessage = getString(R.string.repeating_all_songs);
					break;
				case ALL_TRACKS:
					mode = RepeatMode.OFF;
					repeatMessage = getString(R.string.repeat_is_off);
					break;
				default:
					break;
				}
				if (repeatMessage != null) {
					setRepeatMode(mode, repeatMessage);
				}
			}
		}
	}

	/**
	 * A menu item's id carries the list position and its group picks the action; adding listOffset
	 * turns the position into a playlist index. Groups 1 to 4 and 6 are added by
	 * onCreateContextMenu. An unknown group, or an id of -1, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int index = item.getItemId();
		boolean isDefaultImplementation = false;
		if (index != -1) {
			index += listOffset;

			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				// Each feature switch is checked here again, not only when the menu was built.
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Shares the selected item's label. A missing playlist or item gives a toast and
				// starts no activity.
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String trackLabel = getTrackLabel(selectedItem);
							if (trackLabel.length() == 0) {
								trackLabel = getString(R.string.listening_to,
										ThemeHelper.getAppTitle(this, themeId));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			// Keeps the item as pendingItem and opens the progress dialog (id 3); onPrepareDialog
			// then starts the metadata fetch for it.
			case 6:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						selectedItem.getSource().isLiveStream();
						// get the track info for the clicked item
						pendingItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			// Cache download with autoplay on. It uses the bound cache service when there is one,
			// and otherwise sends a DOWNLOAD intent to AudioCacheService. Live streams and items
			// that can't be cached are skipped.
			case 11:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isCacheable() && !item2.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(item2.getUri(),
									 false, true);
						} else {
							Intent startCacheDownload = new Intent(
									"com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							startCacheDownload
									.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item2.getUri());
							startCacheDownload
									.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
							startService(startCacheDownload);
						}
					}
				}
				break;
			// The same as group 11, except that the last startDownload argument and the AUTOPLAY
			// extra are false.
			case 12:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isCacheable() && !item2.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService
									.startDownload(item2.getUri(), false, false);
						} else {
							Intent startCacheDownload = new Intent(
									"com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							startCacheDownload
									.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item2.getUri());
							startCacheDownload.putExtra(
									"com.DraleRo.OumKalthoum.extra.AUTOPLAY",
									false);
							startService(startCacheDownload);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2
								.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the track at this index.
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Pause is sent only when this index is the current track of the playlist the service
			// holds.
			case 16:
				if (audioService != null
						&& playlist != null) {
					boolean isCurrent = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(
								audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			// Stop is sent under the same current-track rule as pause.
			case 17:
				if (audioService != null
						&& playlist != null) {
					boolean isCurrent = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(
								audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			// Restarts from the beginning. For the current track the service seeks to 0. In every
			// case the cache service, if connected, resets the saved progress for the URI, and the
			// list is redrawn whenever something changed.
			case 18:
				if (audioService != null
						&& playlist != null) {
					boolean isCurrent = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					boolean stopped = false;
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist
									.getUriAt(index), 0);
						}
						stopped = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUriAt(index), 0);
						stopped = true;
					}
					if (stopped) {
						BaseAdapter adapter2 = (BaseAdapter) getListAdapter();
						if (adapter2 != null) {
							adapter2.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file through the bound service, or with a DELETE intent to
			// AudioCacheService when none is bound.
			case 19:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(item2
									.getUri());
						} else {
							Intent deleteCachedFile = new Intent(
									"com.DraleRo.OumKalthoum.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							deleteCachedFile.putExtra(
									"com.DraleRo.OumKalthoum.extra.FROM_URI",
									item2.getUri());
							startService(deleteCachedFile);
						}
					}
				}
				break;
			default:
				isDefaultImplementation = true;
			}
		} else {
			isDefaultImplementation = true;

		}
		// True when the item was handled here; otherwise the superclass decides.
		return (!isDefaultImplementation || super.onContextItemSelected(item));
	}

	/**
	 * Inflates the list and the control bar, wires the click listeners, applies the theme and the
	 * action bar, then restores any saved state. The playlist then takes one of three paths. If
	 * the manager is already loading, no new request is made. If the playlist is expandable, it is
	 * loaded from the saved file. Otherwise it is built directly from the resource arrays and
	 * shown at once.
	 */
	@Override
	public void onCreate(Bundle state) {

		super.onCreate(state);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// -1 keeps the inflated layout's own id
			controlsStub.setInflatedId(-1);
			View controlBar = controlsStub.inflate();
			if (controlBar == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) controlBar
						.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// A color string that fails to parse is ignored, and the layout's own
						// color stays.
						textView.setTextColor(ColorParser
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			boolean defaultToHomeAsUp = themeHelper
					.shouldUseHomeAsUp(this, "list");
			ThemeHelper.setupActionBar(bar, false,
					defaultToHomeAsUp);
			ThemeHelper.applyTheme(this, bar, themeId);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		backgroundView = (ImageView) findViewById(R.id.background_image);
		if (backgroundView != null) {
			ImageLoader.loadImage(backgroundView,
					this.getResources(),
					R.drawable.audio95414_background_image);
		}

		// Saved state brings back the track-info texts, the pending fetch, the title text and the
		// menu flags.
		boolean hasSavedState = (state != null);
		if (hasSavedState) {
			showingTrackInfo = state.getBoolean("ShowingTrackInfo");
			lastBad7Html = state.getString("LastBad7Html");
			String lastHtmlNote = "got mLastBad7Html: " + lastBad7Html;
			// resume metadata loading if the process was interrupted
			pendingItem = state.getParcelable("GettingTrackInfo");
			trackInfoTitle = state.getString("TrackInfoTitle");
			trackInfoAlbum = state.getString("TrackInfoAlbum");
			trackInfoArtist = state.getString("TrackInfoArtist");
			trackInfoYear = state.getString("TrackInfoYear");
			trackInfoScoutcast = state.getString("TrackInfoShoutcast");
			trackInfoDescription = state.getString("TrackInfoDescription");

			int scrollY = 0;

			scrollY = state.getInt("TrackInfoScrollY", scrollY);
			this.scrollY = scrollY;
			this.statusText = state.getString("StatusText");
			if (this.statusText != null) {
			    setTrackTitle(this.statusText);
			}
			progressPending = state
					.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = state.getBoolean("NeedRefreshAction");
			expandable = state.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start may autoplay track 0 through updateListAdapter.
		needsListSync = !hasSavedState;
		int savedPlaylistResId = R.array.Audio95414_track_types;
		int fileListResId = R.array.Audio95414_track_files;
		// When the manager is already loading, only the menu flags are set (unless they were
		// restored), and the spinner is shown if it is expanding.
		if (!Audio95414_PlaylistManager.isLoading(this)) {
			boolean hasSavedPlaylist = Playlist.isExpandable(this,
					savedPlaylistResId, fileListResId);
			expandable = hasSavedPlaylist;
			if (expandable) {
				refreshNeeded = true;
				// a saved playlist up to a day old is reused, unless track
				// info is being shown or fetched
				long staleTime = !showingTrackInfo && pendingItem == null ? 86400000L
						: 0;
				// 86400000 ms is 24 × 60 × 60 × 1000.
				loadPlaylist(staleTime);
			} else {
				int titlesResId = R.array.Audio95414_track_titles;
				int descriptionsResId = R.array.Audio95414_track_descriptions;
				int trackTypesResId = R.array.Audio95414_track_types;
				// Not expandable: the list is built at once from the four resource arrays, so the
				// adapter can be set right away.
				playlist = new PlaylistExpander(this)
						.setId(
								"Audio95414/playlist_527128_499528_95414")
						.setTracks(
								this,
								fileListResId,
								titlesResId,
								descriptionsResId,
								trackTypesResId)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updateListAdapter(list);
			}
		} else {
			if (!hasSavedState) {
				expandable = Playlist.isExpandable(this,
						savedPlaylistResId, fileListResId);
				refreshNeeded = expandable;
			}
			if (Audio95414_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		// Hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBanner(this, layout);
		ThemeHelper2.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Adds entries only for a valid playlist index. Item ids carry the list position rather than
	 * the playlist index, and onContextItemSelected adds the offset again. The track-info entry
	 * needs a non-null item, and the ringtone entry also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				String trackTitle = item.getTitle();
				menu.setHeaderTitle(trackTitle);
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isPhoneDevice()) {
				// ringtones are only offered on phones
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is About, 2 is track info, and 3 is an indeterminate progress dialog shown while
	 * track info is fetched. A managed dialog is created once per id, so the work for each showing
	 * is done in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:

			dialog = AboutDialogBuilder.buildAboutDialog(this);
			break;
		case 2:
			// Kept in a field so that onPrepareDialog can fill it and onSaveInstanceState can read
			// its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info,
					null);
			AlertDialog.Builder b;
			b = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogOkListener3(this))
					.setOnCancelListener(new DialogCancelListener10(this));
			dialog = b.create();
			break;
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new DialogCancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so its text reflects the track at the time the
	 * menu is created. The refresh entry is kept only when refreshNeeded is set, and a spinner
	 * requested earlier through progressPending is shown as soon as the entry exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider sap = (ShareActionProvider) shareItem
						.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressAction();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running metadata fetch and drops the references to the service and the background
	 * image.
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
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * A tap plays the playlist index of the tapped row.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int actualIndex = position + listOffset;
		if (actualIndex >= 0) {
			playTrack(actualIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	// Options menu ------------------------------------------------------------

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shuffle entries still pass through to the default handling after changing mode,
		// while the repeat entries pass through only when there is no playlist.
		boolean passToDefaultImplementation = false;
		switch (item.getItemId()) {
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			passToDefaultImplementation = true;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			passToDefaultImplementation = true;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				passToDefaultImplementation = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				passToDefaultImplementation = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				passToDefaultImplementation = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;
		case R.id.refresh:
			// The scroll position is saved first, so updateListAdapter can restore it when the
			// expanded list arrives.
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent stop = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(stop);
			}
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			break;
		default:
			passToDefaultImplementation = true;
			break;
		}
		// A handled item returns true; any other item goes to ThemeHelper and then to the
		// superclass.
		return (!passToDefaultImplementation || ThemeHelper.handleOptionsItem(
				this, item)) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position and the player state every time the activity leaves the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each section (artist, album, year, stream status and description) is shown
	 * with its heading and line only when its text is not empty, and the title falls back to
	 * track_has_no_title. For dialog 3 it starts the metadata fetch for pendingItem: live streams
	 * use MetadataTask2, assets are read through an asset file descriptor, and other items are
	 * read by URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistUnderlineView = trackInfoView
						.findViewById(R.id.artist_line);
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistUnderlineView != null) {
						artistUnderlineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}

				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistUnderlineView != null) {
						artistUnderlineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View trackHeadingView = trackInfoView
						.findViewById(R.id.album_heading);
				View trackUnderlineView = trackInfoView
						.findViewById(R.id.album_line);
				TextView trackAlbumView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (trackHeadingView != null) {
						trackHeadingView.setVisibility(View.VISIBLE);
					}
					if (trackUnderlineView != null) {
						trackUnderlineView.setVisibility(View.VISIBLE);
					}
					if (trackAlbumView != null) {
						trackAlbumView.setText(trackInfoAlbum);
						trackAlbumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackHeadingView != null) {
						trackHeadingView.setVisibility(View.GONE);
					}
					if (trackUnderlineView != null) {
						trackUnderlineView.setVisibility(View.GONE);
					}
					if (trackAlbumView != null) {
						trackAlbumView.setVisibility(View.GONE);
					}
				}
				View yearHeadingView = trackInfoView
						.findViewById(R.id.year_heading);
				View yearUnderlineView = trackInfoView
						.findViewById(R.id.year_line);
				TextView trackYearView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearUnderlineView != null) {
						yearUnderlineView.setVisibility(View.VISIBLE);
					}
					if (trackYearView != null) {
						trackYearView.setText(trackInfoYear);
						trackYearView.setVisibility(View.VISIBLE);
					}

				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearUnderlineView != null) {
						yearUnderlineView.setVisibility(View.GONE);
					}
					if (trackYearView != null) {
						trackYearView.setVisibility(View.GONE);
					}
				}
				View scoutcastHeadingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View scoutcastUnderlineView = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView scoutcastView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoScoutcast != null
						&& trackInfoScoutcast.length() > 0) {
					if (scoutcastHeadingView != null) {
						scoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (scoutcastUnderlineView != null) {
						scoutcastUnderlineView.setVisibility(View.VISIBLE);
					}
					if (scoutcastView != null) {
						scoutcastView.setText(trackInfoScoutcast);
						scoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (scoutcastHeadingView != null) {
						scoutcastHeadingView.setVisibility(View.GONE);
					}
					if (scoutcastUnderlineView != null) {
						scoutcastUnderlineView.setVisibility(View.GONE);
					}
					if (scoutcastView != null) {
						scoutcastView.setVisibility(View.GONE);
					}
				}
				View descriptionHeadingView = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionUnderlineView = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionUnderlineView != null) {
						descriptionUnderlineView.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// restore scroll position
							scrollView.post(new ScrollToPositionRunnable11(
									this, scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionUnderlineView != null) {
						descriptionUnderlineView.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// A URI equal to lastBad7Html skips the request and posts empty metadata
					// straight away.
					if (differsFromLastHtml(item.getUri())) {
						pendingItem = item;
						PlaybackLoadListener callback = new PlaybackLoadListener(this, item);
						MetadataTask2 shoutcastTask = new MetadataTask2(callback);
						metadataTask = shoutcastTask;
						shoutcastTask.execute(new String[] { item.getUri() });
					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback19 callback = new TrackInfoCallback19(this, item);
					if (item.isAsset()) {
						MetadataExtractTask extractTask = new MetadataExtractTask(callback);
						metadataTask = extractTask;
						try {
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : "Audio95414/playlist_527128_499528_95414";
							// Asset paths are prefixed with the playlist folder when it is
							// non-empty; for example, folder "audio" and URI "a.mp3" open
							// "audio/a.mp3". Without a playlist its id is the folder.
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
							extractTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException e1) {
							e1.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoDisplayRunnable(
										this, item));
							}
						}
					} else {
						MetadataLoadTask loadTask = new MetadataLoadTask(callback);
						metadataTask = loadTask;
						loadTask.execute(new String[] { item.getUri() });
					}
				}

			} else {
				// With no pending item, TrackInfoErrorRunnable14 is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable14(this));
				}
			}
		}
	}

	/**
	 * Each time the menu opens, ticks the submenu entries that match the stored shuffle and repeat
	 * modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleOptions = shuffleItem.getSubMenu();
			if (shuffleOptions != null) {
				PlayOrder mode = getShuffleMode();
				int itemId = mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem shuffleModeOption = shuffleOptions.findItem(itemId);
				if (shuffleModeOption != null) {
					shuffleModeOption.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatOptions = repeatItem.getSubMenu();
			if (repeatOptions != null) {
				RepeatMode mode = getRepeatMode();
				int itemId = 0;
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
				MenuItem repeatModeOption = repeatOptions.findItem(itemId);
				if (repeatModeOption != null) {
					repeatModeOption.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, the manager's stored status picks the action: EXPANDED expands
	 * again, and SAVED reloads the file with a one-day age limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (expandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio95414_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Applied to the list and cleared in onResume.
		listState = inState.getParcelable("listState");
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

	/**
	 * Remembers that a configuration change is in progress.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate reads back, under the same keys. The dialog's scroll offset is
	 * stored only while the dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		AudioItem item = pendingItem;
		if (item != null) {
			// resume fetching track info when the activity is recreated
			outState.putParcelable("GettingTrackInfo", item);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast",
				trackInfoScoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", expandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the cache service on every start. The audio service is bound with a START intent only
	 * if it is neither bound nor already requested. Each receiver is registered if it is not
	 * registered yet, and the seek bar is synced last.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		bindService(new Intent(this, AudioCacheService.class), playlistConnection, BIND_AUTO_CREATE);
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getPlaybackMode(this);
		if (!bound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent startIntent = new Intent(
					"com.DraleRo.OumKalthoum.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE",
					0);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio95414$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio95414$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio95414$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// With no service connected yet, this leaves the seek bar disabled.
		refreshSeekBar();

	}

	/**
	 * Undoes onStart: unbinds the cache service, and saves an expandable playlist unless the
	 * manager is already saving or expanding. It then cancels trackInfoTask, unbinds the audio
	 * service if bound, unregisters every receiver and drops the cached views, so the next
	 * refreshSeekBar looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unbindService(playlistConnection);
		if (expandable
				&& !Audio95414_PlaylistManager
						.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// unbind service if needed
		if (bound) {
			unbindService(audioConnection);
			// Both flags are reset, so the next onStart binds again.
			bound = false;
			serviceBindRequested = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// clear views
		trackTitleView = null;
		seekBar = null;
		// Hides the spinner and clears progressPending.
		hideProgressAction();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}


}

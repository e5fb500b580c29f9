/*
 * Runs a list screen that plays a fixed set of tracks through AudioService and offers actions on
 * each track: ringtone, share, track info, cache download and delete. The playlist is built
 * directly from resource arrays, or, when Playlist.isExpandable reports so, it is requested from
 * Audio95492_PlaylistManager, whose results come back as broadcasts to a receiver registered in
 * onStart. onStart binds AudioService and AudioCacheService and registers three receivers, and
 * onStop undoes each of these, so the two methods must stay paired. Shuffle and repeat modes live
 * in the "com.DraleRo.OumKalthoum.AudioActivity" preferences and are pushed to both the local
 * playlist and the service's playlist. Track-info results reach onTrackInfoReady, which posts the
 * dialog update to the main-thread handler.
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

public class Audio95492 extends SherlockListActivity implements View.OnClickListener {
	static boolean autoPlayEnabled = true;
	/**
	 * Static, so every instance shares it; onCreate asks it whether the "list" screen should show
	 * home-as-up in the action bar.
	 */
	private static HomeAsUpHelper themeLoader = new HomeAsUpHelper();

	private Audio95492$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask6 infoLoadTask;

	// Track info dialog
	private View trackInfoView;
	/**
	 * Vertical scroll of the track-info dialog. It is saved under "TrackInfoScrollY" and restored
	 * by ScrollToOffsetRunnable, and it is reset to 0 when new info is prepared so that the dialog
	 * opens at its top.
	 */
	int scrollOffset;
	/**
	 * These strings fill the sections of the track-info dialog. onPrepareDialog hides any section
	 * whose string is null or empty, and onSaveInstanceState and onCreate carry all of them across
	 * recreation.
	 */
	String trackName;
	String albumName;
	String artistName;
	String yearText;
	/**
	 * Holds the stream status block built by prepareTrackInfo. It fills the shoutcast section and
	 * is saved under "TrackInfoShoutcast".
	 */
	String lyricsPath;
	/**
	 * Set from the item's description and shown in the dialog's description section, the only
	 * section that also restores scrolling.
	 */
	String fileUrl;
	/**
	 * The item whose info is being fetched. If it is non-null when state is saved, onCreate
	 * reloads the playlist with a max age of 0 instead of a day.
	 */
	AudioItem pendingItem;
	/**
	 * The running metadata task. onDestroy cancels it, and onTrackInfoReady and resetTrackInfo
	 * drop the reference.
	 */
	TrackInfoTask loadTask;
	/**
	 * URI of a live stream whose metadata is not fetched again; isDifferentFromLast compares
	 * against it. It is volatile, so a write on one thread is visible to reads on others.
	 */
	volatile String failedFile;

	/**
	 * Decides three things: the load path in onCreate, the reload in onRestart, and whether onStop
	 * asks the manager to save.
	 */
	private boolean playlistExpandable;
	/**
	 * True only after a fresh create (no saved state). updateList uses it once to decide whether
	 * to start track 0, then clears it.
	 */
	boolean initialLoad;
	private boolean retainingConfig;
	/**
	 * List scroll state captured in onSaveInstanceState and applied in onResume, then cleared so
	 * it is applied once.
	 */
	private Parcelable listState;
	/**
	 * Stays null until onCreateOptionsMenu finds the refresh item. A progress request made before
	 * then is remembered in progressPending.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item altogether.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	// Offset added to list positions to get playlist indices
	private int listOffset;
	/**
	 * The activity's own playlist. The service may hold another playlist, and isSamePlaylist
	 * decides whether the controls act on the service or only on this copy.
	 */
	Playlist playlist;
	PlaylistExpander playlistLoader;

	// Views
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;

	// Services the player can connect to
	AudioService audioService;
	private Audio95492$AudioServiceReceiver audioServiceReceiver;
	boolean playerReady;
	AudioCacheService cacheService;
	private Audio95492$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * -1 means not yet resolved. onCreate asks ThemeHelper only then, so a value already set is
	 * kept.
	 */
	int themeId = -1;
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlaybackMode streamType = PlaybackMode.STREAM;
	/**
	 * One Toast is reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queueing another.
	 */
	private Toast toast = null;
	/**
	 * serviceConnected tracks a live AudioService binding. bindRequested stops onStart from
	 * binding a second time before the connection callback arrives. onStop clears both after
	 * unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;

	// Preferences
	private boolean ringtoneEnabled = true;
	/**
	 * Together with ringtoneEnabled, these flags gate which context-menu entries are offered and
	 * which selections are acted on. All start true and nothing in this class assigns them again.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;

	boolean autoAdvance = false;
	/**
	 * Created on the thread that builds the activity, so runnables posted to it (dialog updates,
	 * error reports) run on that thread's looper.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int rotation = -1;
	/**
	 * Used for the AudioService binding in onStart and playTrack. onStop unbinds it only while
	 * serviceConnected is true.
	 */
	private ServiceConnection serviceConnection = new PlayerConnectionAlt(this);
	/**
	 * Bound on every onStart and unbound on every onStop, without a flag.
	 */
	private ServiceConnection cacheServiceConnection = new CacheConnectionAlt(this);

	// Timers
	ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnableAlt(this));
	/**
	 * refreshPlayerControls posts this on the seek bar one second later, and only while the
	 * service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnableAlt(this);

	/**
	 * Builds the share text "listening to …" for one item: the title with any artist, album and
	 * year in parentheses, then the URI when the item shows it.
	 */
	private String describeTrack(AudioItem item) {
		// A null item leaves this empty, so the result is the listening_to string wrapped around
		// "".
		String text = "";

		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasYear = false;
				String artistText = item.getArtist();
				String albumText = item.getAlbum();
				String yearText = item.getYear();
				if (artistText != null && artistText.length() > 0) {
					hasArtist = true;
				}

				if (albumText != null && albumText.length() > 0) {
					hasAlbum = true;
				}

				if (yearText != null && yearText.length() > 0) {
					hasYear = true;
				}

				// Only the non-empty parts are joined, with ", " between them. For example, title
				// "T" with artist "A" and year "Y" but no album gives "T (A, Y)". Title "T" with
				// album "B" alone gives "T (B)".
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artistText;
						if (hasAlbum) {
							text += ", " + albumText;
						}

						if (hasYear) {
							text += ", " + yearText;
						}
					} else if (hasAlbum) {
						text += albumText;
						if (hasYear) {
							text += ", " + yearText;
						}
					} else if (hasYear) {
						text += yearText;
					}

					text += ")";
				}

				// The URI follows the title part after a single space, for example "T (A) http…".
				if (item.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}

					text += item.getUri();
				}
			} else {
				text = item.getUri();
				if (text != null && text.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		}

		// The assembled text is formatted into R.string.listening_to.
		return getString(R.string.listening_to, text);
	}

	/**
	 * Hands one playlist item to SetRingtoneService as a ringtone (type 1), notification sound (2)
	 * or alarm (4). Each refusal shows its own long toast, and success or failure of the service
	 * arrives later through setRingtoneReceiver.
	 */
	private void setRingtone(int index, int type) {
		String state = Environment.getExternalStorageState();
		// External storage must be mounted. Otherwise the toast names the sound type through
		// getTypeLabel, which throws for any type other than 1, 2 or 4.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				// An index out of range leaves item null and leads to the
				// could-not-get-selected-item toast.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}

				if (item != null) {
					// Live streams cannot be set as a sound.
					if (item.getSource().isLiveStream()) {
						Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG);
						toast.show();
					} else if (hasTelephony() || type != 1) {
						// The item, the playlist folder and the type travel as extras, so the
						// service needs nothing else from this activity.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else {
						Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved "Audio95492_playlist.json". The result
	 * comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. Callers pass 86400000 ms
	 * (24 × 60 × 60 × 1000, one day) or 0 as the maximum age.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.action.LOAD", null, this,
				Audio95492_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95492_playlist.json");
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shows the current playlist in the list. The adapter is created the first time and given the
	 * new playlist on later calls. The saved scroll position is then restored, and on the first
	 * load playback may be started.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			// The adapter is created with the playlist, which may still be null here.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95492));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// listIndex and listTop are written by saveListPosition. When they are missing, the
			// list goes to row 0 at offset 0.
			SharedPreferences settings = getPreferences(0);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Runs once per fresh create. initialLoad is cleared even when playback is not
			// started, so a later reload never starts track 0 on its own.
			if (initialLoad && playlist != null && audioService != null) {
				boolean arePlaylistsSame = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||. Playback starts if the service is still loading, or if
				// it is stopped with a different playlist.
				if (audioService.isIdle() || audioService.isStopped() && !arePlaylistsSame) {
					playTrack(0);
				}

				initialLoad = false;
			}
		}

	}

	/**
	 * Fills the track-info strings for a stream item from its metadata. For example, title "Radio"
	 * with song title "S" gives "Radio", two line separators, then "S". The status block lists
	 * online or offline status, listeners, peak, max and bitrate on separate lines.
	 */
	void prepareTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The comparison is by reference against the shared empty instance, so only that instance
		// or null takes the title-only branch.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newLine = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackName = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				trackName = item.getTitle();
			}

			// Any non-zero status counts as online.
			String liveText = metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
			lyricsPath = new StringBuilder().append(liveText)
					.append(newLine)
					.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(newLine)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(newLine)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(newLine)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackName = item.getTitle();
			lyricsPath = "";
		}

		// These three are always emptied here, so onPrepareDialog hides the artist, album and year
		// sections for info built by this method.
		artistName = "";
		albumName = "";
		yearText = "";
		fileUrl = item.getDescription();
	}

	/**
	 * Static entry point that forwards a fetched result to onTrackInfoReady on the given activity.
	 */
	static void applyMetadata(Audio95492 activity, AudioItem item, TrackMetadata metadata) {
		activity.onTrackInfoReady(item, metadata);
	}

	/**
	 * Marks the fetch as finished by dropping the task and pending item. The dialog update is then
	 * posted to the handler instead of being run directly, so it runs on the handler's thread
	 * after the current message.
	 */
	void onTrackInfoReady(AudioItem item, TrackMetadata metadata) {
		loadTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PrepareTrackRunnableAlt(this, item, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE, including values added to PlayOrder later, shows the
	 * shuffle-off icon.
	 */
	void updateShuffleIcon(PlayOrder mode) {
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
				case SHUFFLE:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
				default:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}

	}

	/**
	 * Applies a play order to the local playlist and to the service's playlist, then updates the
	 * icon, persists the mode and optionally shows a toast.
	 */
	private void setShuffleMode(PlayOrder mode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// A fresh shuffle happens on every switch to SHUFFLE, including when shuffle was
				// already on.
				playlist.shuffle();
			}
		}

		Playlist sp = null;
		if (audioService != null) {
			sp = audioService.getPlaylist();
		}

		if (sp != null) {
			sp.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				boolean samePlaylist = false;
				if (playlist != null) {
					samePlaylist = sp.isSamePlaylist(playlist);
				} else {
					samePlaylist = false;
				}

				// The service's playlist is shuffled separately only when isSamePlaylist says it
				// differs from the local one, which was already shuffled above.
				if (!samePlaylist) {
					sp.shuffle();
				}
			}
		}

		updateShuffleIcon(mode);
		// Stored as the enum name under "PLAYLIST_MODE", which getShuffleMode reads back with
		// valueOf.
		SharedPreferences settings = this.getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// The menu paths pass null, so changing the mode from the menu shows no toast, while the
		// on-screen indicator does.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Any mode without its own case shows the repeat-off icon.
	 */
	void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIcon = (ImageView) this.findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (mode) {
				case OFF:
					repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				case ONE_TRACK:
					repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				case ALL_TRACKS:
					repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				default:
					repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}

	}

	/**
	 * Sets the mode on the service and on the local playlist independently, so either may be
	 * absent. The mode is then persisted under "REPEAT_MODE".
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIcon(mode);
		SharedPreferences settings = this.getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when the service is playing and
	 * its playlist is this screen's playlist. For example, playing=true while another playlist
	 * plays still shows play.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlaying = playing && isPlayingPlaylist();
		// The buttons are looked up lazily and cached in their fields.
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Returns true only when the cache service is bound, the URI is non-empty, and a file already
	 * exists at the cache path the service gives for that URI.
	 */
	static boolean isDownloading(Audio95492 activity, String uri) {
		return activity.cacheService != null && uri != null && uri.length() > 0 && new File(activity.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Formats milliseconds through TimeFormatter, the same formatting refreshPlayerControls uses.
	 */
	static String formatTime(int ms) {
		return TimeFormatter.format(ms);
	}

	/**
	 * Static helpers let other classes update this activity's track-info state without reaching
	 * into its fields.
	 */
	static void resetTrackInfo(Audio95492 activity) {
		activity.loadTask = null;
	}

	static void hideTrackInfo(Audio95492 activity) {
		activity.pendingItem = null;
	}

	/**
	 * The info dialog opens at its top for newly fetched info.
	 */
	static void refreshTrackDisplay(Audio95492 activity) {
		activity.scrollOffset = 0;
	}

	void prepareTrackInfoDialog() {
		scrollOffset = 0;
	}

	/**
	 * Starts progressTimer, which was built around BlinkRunnableAlt.
	 */
	void startTimeBlink() {
		progressTimer.start();
	}

	/**
	 * Shows whatever playlist is current. Through updateList this may start track 0 if initialLoad
	 * is still set.
	 */
	void finishInitialLoad() {
		updateList(getListView());
	}

	/**
	 * Clears initialLoad so that a later updateList will not start track 0.
	 */
	void updateHighlight() {
		initialLoad = false;
	}

	/**
	 * Redraws both indicators from the modes stored in preferences.
	 */
	void updateCurrentTrackInformation() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * A null URL returns false, so the stream is treated like the last failed one and gets empty
	 * metadata instead of a fetch.
	 */
	private boolean isDifferentFromLast(String url) {
		return url != null && !url.equals(failedFile);
	}

	/**
	 * Starts playback of one track. The local playlist's current index moves, the playlist is
	 * pushed to the service, and a play intent carries the index. The service is then bound, or
	 * the controls are refreshed if it is already bound.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// The item is looked up in the list adapter at the same index. A null item or an unbound
		// service leaves playback untouched, although the playlist index has already moved.
		AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-play is turned off on the service before the explicit play intent is sent.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes the next refreshPlayerControls set the title
			// again from the service's now-playing text.
			trackTitleView = null;
			// The flag 1 equals Context.BIND_AUTO_CREATE. bindRequested is set so that onStart
			// does not bind a second time.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, serviceConnection, 1);
			} else {
				refreshPlayerControls();
			}
		}

	}

	// Carries the service's current track over to a newly loaded playlist before handing it to the service
	void syncServicePlaylist(Playlist newPlaylist) {
		// Hands a freshly loaded playlist to the service and keeps the service's current track. If
		// the service's playlist is identical to the local one, only the player state is copied.
		// If it is a different playlist altogether, the method returns early and the service keeps
		// its own. Otherwise the current index is carried over.
		if (audioService != null && newPlaylist != null) {
			Playlist sp = audioService.getPlaylist();
			if (sp != null) {
				Playlist.checkState();
				if (!sp.isIdenticalTo(playlist)) {
					if (!sp.isSamePlaylist(newPlaylist)) {
						return;
					}

					int currentIndex = sp.getCurrentIndex();
					// The stored index is trusted only if it points at the service's current item.
					// Otherwise the item is searched in the new playlist by identity, then by URI.
					// For example, a track moved from row 3 to row 5 is found at 5.
					if (currentIndex == -1 || !AudioItem.isSame(sp.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							currentIndex = newPlaylist.indexOf(item);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}

					// When nothing matched (-1), the new playlist keeps its own current index.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}

				// Runs whenever the service has a playlist, identical or not, so the new playlist
				// always starts with the service's state.
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Null or empty messages are ignored. Otherwise the shared toast's text is replaced and the
	 * toast shown again.
	 */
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
	 * Maps the sound type code to its label: 1 is ringtone, 2 is notification, 4 is alarm. Any
	 * other code throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String typeName;
		switch (type) {
			case 1:
				typeName = getString(R.string.ringtone);
			break;
			case 2:
				typeName = getString(R.string.notification_sound);
			break;
			case 4:
				typeName = getString(R.string.alarm_sound);
			break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeName;
	}

	/**
	 * The view is looked up once and cached. A missing view makes the call a no-op.
	 */
	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}

	}

	/**
	 * Also used from the seek-bar and progress runnables. The view is cached after the first
	 * lookup, and the cache is reset only by recreating the activity.
	 */
	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}

	}

	/**
	 * Asks the manager to expand the playlist from the four track resource arrays and save the
	 * result afterwards. The playlist descriptor is handed over through a static setter before the
	 * intent starts, and the refresh spinner is shown until hideProgressIndicator clears it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio95492_PlaylistManager.class);
		Playlist expander = new PlaylistExpander(this)
				.setId("Audio95492/playlist_527128_499528_95492")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		// If the builder gives no playlist, the user gets a toast and the list is redrawn with the
		// playlist already held.
		if (expander != null) {
			Audio95492_PlaylistManager.setCurrentPlaylist(expander);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio95492_track_files);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio95492_track_titles);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio95492_track_descriptions);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio95492_track_types);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
					"Audio95492_playlist.json");
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			toast.show();
			updateList(getListView());
		}

	}

	/**
	 * The text is also kept in statusText, which is saved and re-applied in onCreate after
	 * recreation.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}

	}

	/**
	 * The preference wins. Its default is OFF, so the playlist and service fallbacks are used only
	 * when getSharedPreferences returns null. A stored name that is not a RepeatMode constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences settings = this.getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same lookup order as getRepeatMode, under "PLAYLIST_MODE" with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		SharedPreferences settings = this.getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	 * Records the first visible row and its pixel offset so that updateList can restore them. For
	 * example, row 5 scrolled 20 px up is stored as 5 and -20. It also stores the playlist's
	 * player state and current track.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listView = getListView().getChildAt(0);
		int listTop = listView == null ? 0 : listView.getTop();
		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}

	}

	/**
	 * The controls act on the service only when this returns true. Otherwise prev and next move
	 * the local cursor alone.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * PHONE_TYPE_NONE marks a device without a phone radio. In that case setRingtone refuses type
	 * 1 and the context menu omits the ringtone entry.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as having telephony.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the share text in order of preference: the service's now-playing text plus the URI
	 * when the item shows it; otherwise the local current item through describeTrack; otherwise
	 * the app title.
	 */
	private Intent buildShareIntent() {
		String messageText = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			// The placeholder no_track text is not shared as a track name.
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				messageText = getString(R.string.listening_to, trackName);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (messageText.length() > 0) {
					messageText += " ";
				}

				messageText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			messageText = describeTrack(playlist.getCurrentItem());
		}

		// Whenever nothing else produced text, the fallback is "listening to" with the app title.
		if (messageText.length() == 0) {
			messageText = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId));
		}

		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", messageText);
		return intent;
	}

	/**
	 * The spinner can be shown only once the menu exists. Before that, progressPending remembers
	 * the request and onCreateOptionsMenu replays it.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}

	}

	/**
	 * Clears any pending request as well, so a menu built later will not show the spinner.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;
	}

	/**
	 * Syncs the seek bar, times, title and buttons with the service. When the service is playing,
	 * the next update is scheduled one second later through progressRunnable.
	 */
	final void refreshPlayerControls() {
		// The view is looked up again on each call because onStop sets seekBar to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar stays disabled unless the service is playing this screen's playlist.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					// A position of -1 shows as 0:00 with the bar at 0. The duration is handled
					// the same way below.
					int current_position = audioService.getPosition();
					if (current_position != -1) {
						seekBar.setProgress(current_position);
						setCurrentTime(TimeFormatter.format(current_position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int total_time = audioService.getDuration();
					if (total_time != -1) {
						setTotalTime(TimeFormatter.format(total_time));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// Posting only while playing means a paused or stopped track gets no
						// periodic updates.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on every refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerAlt(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}

	}

	/**
	 * Hands the playlist to the manager through the static setter, then asks it to write
	 * "Audio95492_playlist.json".
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.action.SAVE", null, this,
				Audio95492_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95492_playlist.json");
		Audio95492_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told before the default back handling finishes the activity.
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the transport buttons and the shuffle and repeat indicators by view id. Each
	 * service action is sent as an intent built from the action names the service exposes.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			Intent act;
			if (id == R.id.play) {
				if (audioService != null) {
					// Play first makes the service adopt this playlist. The index is the
					// playlist's current index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					act = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					act.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					act.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(act);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					act = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(act);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					act = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(act);
				}
			} else if (id == R.id.prev) {
				// With the service on this playlist, the service moves. Otherwise only the local
				// cursor moves and the list is redrawn to show it.
				if (isPlayingPlaylist()) {
					act = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(act);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					act = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(act);
				} else if (playlist != null) {
					playlist.moveToNext(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Each tap toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new
				// state.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				RepeatMode mode = getRepeatMode();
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
				}
			}
		}

	}

	/**
	 * Handles a context-menu choice. onCreateContextMenu stores the row position as the item id,
	 * so the playlist index is listOffset plus that id. The group id selects the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int groupIndex = item.getItemId();
		boolean handled;
		if (groupIndex != -1) {
			int index = listOffset + groupIndex;
			Intent intent;
			switch (item.getGroupId()) {
				// Group to sound type: group 1 is type 1 (ringtone), group 2 is type 2
				// (notification) and group 3 is type 4 (alarm). The gap matches getTypeLabel.
				case 1:
					if (ringtoneEnabled) {
						setRingtone(index, 1);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setRingtone(index, 2);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setRingtone(index, 4);
					}
					break;
				case 4:
					// Shares describeTrack's text for the chosen row. Errors show a toast and
					// start no activity.
					if (shareEnabled) {
						intent = null;
						if (playlist != null) {
							AudioItem item1 = playlist.getItem(index);
							if (item1 != null) {
								String text = describeTrack(item1);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId));
								}

								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", text);
							} else {
								Toast errorToast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
								errorToast.show();
							}
						} else {
							Toast errorToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
							errorToast.show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// Stores the row's item as pendingItem, then opens dialog 3. Its onPrepareDialog
				// starts the fetch for that item.
				case 6:
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
							item1.getSource().isLiveStream();
							pendingItem = item1;
							showDialog(3);
						}
					}
					break;
				// Groups 11 and 12 download the row for caching, with and without autoplay. A
				// bound cache service is called directly; otherwise an intent starts it. Live
				// streams and non-cacheable items are skipped.
				case 11:
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null && item1.isCacheable() && !item1.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(item1.getUri(), false, true);
							} else {
								intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item1.getUri());
								intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null && item1.isCacheable() && !item1.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(item1.getUri(), false, false);
							} else {
								intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item1.getUri());
								intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				// Cancelling needs a bound cache service. There is no intent fallback.
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
							cacheService.cancelDownload(item1.getUri());
						}
					}
					break;
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				// Groups 16 and 17 pause or stop only when this row is the current track of the
				// playlist the service is playing.
				case 16:
					if (audioService != null && playlist != null) {
						boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (playing) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (playing) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				// Rewinds the row to 0. If it is playing, the service seeks; in either case the
				// cache service's stored progress for the URI is reset. The list is redrawn only
				// if something changed.
				case 18:
					if (audioService != null && playlist != null) {
						boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						boolean updated = false;
						if (playing) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUriAt(index), 0);
							}

							updated = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getUriAt(index), 0);
							updated = true;
						}

						if (updated) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the row's cached file through the bound service, or through a DELETE
				// intent when none is bound.
				case 19:
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
							if (cacheService != null) {
								cacheService.deleteCache(item1.getUri());
							} else {
								intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item1.getUri());
								startService(intent);
							}
						}
					}
					break;
				// An unknown group returns the superclass result directly, skipping handled = true
				// below.
				default:
					return super.onContextItemSelected(item);
			}
			// Every listed group counts as handled, even when its checks led to no action.
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Sets up the layout, controls and theme, then restores saved dialog and status state. After
	 * that it either waits for a running manager job, requests the saved playlist, or builds the
	 * playlist straight from resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The music controls come from a ViewStub. setInflatedId(-1) (View.NO_ID) lets the
		// inflated layout keep its own id. If inflation yields nothing, the stub is hidden.
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.music_controls);
			controlStub.setInflatedId(-1);
			View controlsView = controlStub.inflate();
			if (controlsView == null) {
				controlStub.setVisibility(View.GONE);
			} else {
				TextView stubView = (TextView) controlsView.findViewById(R.id.track_title);
				if (stubView != null) {
					try {
						stubView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ignored) {
						// Keep the default text colour
					}
				}
			}
		}

		// Every control routes its clicks to onClick, which dispatches on the view id.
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

		ImageButton b = (ImageButton) findViewById(R.id.prev);
		if (b != null) {
			b.setOnClickListener(this);
		}

		b = (ImageButton) findViewById(R.id.next);
		if (b != null) {
			b.setOnClickListener(this);
		}

		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		ActionBar bar = this.getSupportActionBar();
		if (bar != null) {
			ThemeHelper.setupActionBar(bar, false, themeLoader.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, bar, themeId);
		}

		ListView lv = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95492_background_image);
		}

		boolean loadImmediate = false;
		// Restores what onSaveInstanceState wrote, under the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			failedFile = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + failedFile;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A restored pending item means a fetch was in progress, which later makes the
			// playlist load use a max age of 0.
			if (pendingItem != null) {
				loadImmediate = true;
			}

			trackName = savedInstanceState.getString("TrackInfoTitle");
			albumName = savedInstanceState.getString("TrackInfoAlbum");
			artistName = savedInstanceState.getString("TrackInfoArtist");
			yearText = savedInstanceState.getString("TrackInfoYear");
			lyricsPath = savedInstanceState.getString("TrackInfoShoutcast");
			fileUrl = savedInstanceState.getString("TrackInfoDescription");
			scrollOffset = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// True only on a fresh create, so a recreated activity never starts track 0 by itself.
		initialLoad = savedInstanceState == null;
		// While the manager is already loading or expanding, no new request is sent. The result
		// arrives through Audio95492$PlaylistManagerReceiver.
		if (Audio95492_PlaylistManager.isLoadingOrExpanding(this)) {
			// On a fresh create, expandability is still computed so that the refresh action
			// appears. After recreation the saved values are used.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio95492_track_types,
						R.array.Audio95492_track_files);
				needRefreshAction = playlistExpandable;
			}

			// The spinner is shown only for an expansion, not for a plain load.
			if (Audio95492_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95492_track_types,
					R.array.Audio95492_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A max age of 0 is passed when the info dialog was showing or a fetch was
				// pending. Otherwise one day is passed.
				long maxAgeMillis = !showingTrackInfo && !loadImmediate ? 86400000L : 0L;
				loadPlaylist(maxAgeMillis);
			} else {
				// Non-expandable playlists are built in place from the four resource arrays, and
				// updateList runs immediately without involving the manager.
				playlist = new PlaylistExpander(this)
						.setId("Audio95492/playlist_527128_499528_95492")
						.setTracks(this, R.array.Audio95492_track_files, R.array.Audio95492_track_titles,
								R.array.Audio95492_track_descriptions, R.array.Audio95492_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
				updateList(lv);
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper2.apply(this);
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}

	}

	/**
	 * Item ids are row positions and group ids choose the action, matching onContextItemSelected.
	 * Rows outside the playlist get a menu with no entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The track-info entry appears only when the row has an item. The header then
				// shows its title.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				// Ringtone needs both the flag and telephony. Notification and alarm need only
				// their flags.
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
	 * Dialog ids: 0 is the about box, 2 is the track-info dialog and 3 is the indeterminate
	 * progress shown while info is fetched. Contents are filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = AboutDialogBuilder.buildAboutDialog(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept so that onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetPlayingOnClickListener(this))
					.setOnCancelListener(new ResetPlayingOnCancelListener(this));
				dialog = builder.create();
				break;
			case 3:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				// Cancelling the progress dialog goes through CancelTaskOnCancelListener.
				progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
				dialog = progress;
				break;
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Builds the menu. The share provider gets a share intent built now, so it reflects the track
	 * at menu creation. The refresh item is kept only when needRefreshAction is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareProviderEnabled) {
			com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Replays a spinner request that arrived before the menu existed.
			if (progressPending) {
				showProgressIndicator();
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
		if (loadTask != null) {
			// cancel(true) allows the task's thread to be interrupted. Clearing the reference
			// keeps a later callback from seeing a stale task.
			loadTask.cancel(true);
			loadTask = null;
		}

		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	/**
	 * A row tap plays the track at listOffset plus position. Negative indices are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles the menu. Returning handled short-circuits the ThemeHelper and superclass handlers
	 * in the return expression.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The list position is saved first so that updateList can restore it once the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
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

				Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
				toast.show();
				handled = true;
				break;
		}

		// Items left unhandled are passed to ThemeHelper first, then to the superclass.
		return handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saving on every pause keeps the position and player state available to updateList on the
		// next load.
		saveListPosition();
		// Cleared here and set in onRetainNonConfigurationInstance.
		retainingConfig = false;
	}

	/**
	 * Dialog 2 is filled from the stored strings. Dialog 3 starts the metadata fetch for
	 * pendingItem, choosing the task by item kind.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2:
				// The fields are applied only while the info dialog is flagged as showing and its
				// view exists.
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						if (trackName != null && trackName.length() > 0) {
							titleView.setText(trackName);
						} else {
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}

					// Each section repeats this pattern: heading, divider line and text turn
					// visible together when the string is non-empty, and all three are hidden
					// otherwise.
					View line = trackInfoView.findViewById(R.id.artist_heading);
					View view = trackInfoView.findViewById(R.id.artist_line);
					TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (artistName != null && artistName.length() > 0) {
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(artistName);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (line != null) {
							line.setVisibility(View.GONE);
						}

						if (view != null) {
							view.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					line = trackInfoView.findViewById(R.id.album_heading);
					view = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (albumName != null && albumName.length() > 0) {
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(albumName);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (line != null) {
							line.setVisibility(View.GONE);
						}

						if (view != null) {
							view.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					line = trackInfoView.findViewById(R.id.year_heading);
					view = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (yearText != null && yearText.length() > 0) {
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(yearText);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (line != null) {
							line.setVisibility(View.GONE);
						}

						if (view != null) {
							view.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					line = trackInfoView.findViewById(R.id.shoutcast_heading);
					view = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (lyricsPath != null && lyricsPath.length() > 0) {
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(lyricsPath);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (line != null) {
							line.setVisibility(View.GONE);
						}

						if (view != null) {
							view.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					line = trackInfoView.findViewById(R.id.description_heading);
					view = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (fileUrl != null && fileUrl.length() > 0) {
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(fileUrl);
							textView.setVisibility(View.VISIBLE);
							// The scroll is restored in a posted runnable, so it runs after the
							// dialog's text has been laid out.
							ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								sv.post(new ScrollToOffsetRunnable(this, sv));
							}
						}
					} else {
						if (line != null) {
							line.setVisibility(View.GONE);
						}

						if (view != null) {
							view.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
				break;
			// A live stream goes to MetadataTask2 with its URI, an asset goes to
			// MetadataExtractTask through an asset file descriptor, and any other item goes to
			// MetadataLoadTask with its URI. With no pending item, an error runnable is posted
			// instead.
			case 3:
				if (pendingItem != null) {
					AudioItem item = pendingItem;
					if (item.getSource().isLiveStream()) {
						String uri = item.getUri();
						// A live stream whose URI equals failedFile is not fetched again. Empty
						// metadata is delivered instead.
						if (isDifferentFromLast(uri)) {
							pendingItem = item;
							PlayerErrorListener callback = new PlayerErrorListener(this, item);
							MetadataTask2 metadataTask = new MetadataTask2(callback);
							loadTask = metadataTask;
							metadataTask.execute(new String[]{uri});
						} else {
							onTrackInfoReady(item, TrackMetadata.empty());
						}
					} else {
						pendingItem = item;
						TrackInfoCallbackHandler callback = new TrackInfoCallbackHandler(this, item);
						if (item.isAsset()) {
							MetadataExtractTask extractTask = new MetadataExtractTask(callback);
							loadTask = extractTask;

							try {
								String trackName = item.getUri();
								// The asset path is the folder plus "/" plus the URI. For example,
								// folder "F" and URI "a.mp3" give "F/a.mp3". With no playlist, the
								// playlist id string is used as the folder, and an empty folder
								// leaves the URI alone.
								String folder = playlist != null ? playlist.getFolder() : "Audio95492/playlist_527128_499528_95492";
								if (folder != null && !"".equals(folder)) {
									trackName = folder + "/" + trackName;
								}

								AssetFileDescriptor fd = getAssets().openFd(trackName);
								AssetFileDescriptor[] fds = new AssetFileDescriptor[]{fd};
								extractTask.execute(fds);
							} catch (IOException e) {
								e.printStackTrace();
								loadTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new TrackInfoRunnable4(this, item));
								}
							}
						} else {
							MetadataLoadTask uriTask = new MetadataLoadTask(callback);
							loadTask = uriTask;
							uriTask.execute(new String[]{item.getUri()});
						}
					}
				} else if (handler != null) {
					handler.post(new TrackInfoErrorRunnable5(this));
				}
			default:
		}

	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes, so the menu
	 * mirrors the preferences.
	 */
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.shuffle_mode);
		SubMenu sub;
		MenuItem subitem;
		if (item != null) {
			sub = item.getSubMenu();
			if (sub != null) {
				subitem = sub.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			sub = item.getSubMenu();
			if (sub != null) {
				RepeatMode mode = getRepeatMode();
				int id;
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
				}

				subitem = sub.findItem(id);
				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * When coming back from stopped, an expandable playlist is refreshed according to the
	 * manager's stored status: EXPANDED leads to a new expansion and SAVED to a reload with a
	 * one-day max age. Any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio95492_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 86400000L;
				loadPlaylist(maxAgeMillis);
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Only the list's state is taken here. The remaining keys were already read in onCreate.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then dropped, so later resumes keep the user's current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is retaining the instance. onPause sets it back to
		// false.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the dialog, status and progress state under the keys onCreate reads back, plus the
	 * list state for onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// The key is written only for an in-flight fetch, so onCreate reads null otherwise.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", failedFile);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		View scrollView;
		if (showingTrackInfo && trackInfoView != null) {
			scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// Scroll is captured only while the info dialog is showing. Otherwise the last
				// known scrollOffset is kept.
				scrollOffset = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollOffset);
			}
		}

		outState.putString("TrackInfoTitle", trackName);
		outState.putString("TrackInfoAlbum", albumName);
		outState.putString("TrackInfoArtist", artistName);
		outState.putString("TrackInfoYear", yearText);
		outState.putString("TrackInfoShoutcast", lyricsPath);
		outState.putString("TrackInfoDescription", fileUrl);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds both services and registers the three receivers. onStop mirrors each step.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(this.getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getPlaybackMode(this);
		// The audio service is bound with a START intent for player type 0, and only when neither
		// a connection nor a pending request exists.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, 1);
		}

		IntentFilter filter;
		// Each receiver is registered only when its field is null. onStop nulls the fields after
		// unregistering, keeping registrations one-to-one.
		if (audioServiceReceiver == null) {
			filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio95492$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new Audio95492$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio95492$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Refreshed last, after the receivers are registered. The seek bar stays disabled until
		// the service connects.
		refreshPlayerControls();
	}

	/**
	 * Releases what onStart acquired. It also saves the playlist when expandable, cancels
	 * infoLoadTask, and drops cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unbindService(cacheServiceConnection);
		// Saving is skipped while the manager is already saving or expanding, so two writes do not
		// overlap.
		if (playlistExpandable && !Audio95492_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}

		// Unbinding happens only for a live connection, and both flags are reset so that the next
		// onStart binds again.
		if (serviceConnected) {
			unbindService(serviceConnection);
			serviceConnected = false;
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

		// These views are looked up again on next use, since refreshPlayerControls and
		// setTrackTitle treat null as not yet found.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}

/*
 * A list screen that plays a fixed set of tracks through a bound AudioService. onCreate builds the
 * controls, then either builds the playlist straight from resource arrays or asks the playlist
 * manager service to load or expand a stored one. onStart binds the audio and cache services and
 * registers three broadcast receivers, and onStop undoes each of these. The receivers and service
 * connections call back through package-level fields and static helpers, so playlist,
 * audioService, seekBar and the title views are shared state changed from both sides. Shuffle and
 * repeat choices go to both the local playlist and the service, and are kept in shared
 * preferences.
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

public class Audio95474 extends SherlockListActivity implements View.OnClickListener {

	static boolean autoPlayEnabled = true;
	private static HomeAsUpHelper s_homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * The activity's own copy of the playlist. It can differ from audioService.getPlaylist(), and
	 * isPlayingPlaylist compares the two.
	 */
	Playlist playlist;
	/**
	 * Stays -1 until onCreate asks ThemeHelper for a theme id.
	 */
	int displayMode = -1;

	/**
	 * Null until the bound service is delivered through the service connection, and set back to
	 * null in onDestroy. Callers check it for null before use.
	 */
	AudioService audioService;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection7(
			this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection32(
			this);
	/**
	 * Bound from onStart to onStop. Cache actions fall back to starting AudioCacheService with an
	 * intent while this is null.
	 */
	AudioCacheService cacheService;
	boolean cacheServiceBound;

	private Audio95474$AudioServiceReceiver audioReceiver;

	private Audio95474$SetRingtoneReceiver ringtoneReceiver;

	private Audio95474$PlaylistManagerReceiver playlistReceiver;

	@SuppressWarnings("unused")
	private Audio95474LoadTask loadTask;
	private boolean playlistExpandable;
	String statusText;
	/**
	 * serviceBinding marks a bind request as in flight, so onStart does not bind twice. onStop
	 * clears both flags, but only after an actual bind.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	boolean trackChanging = false;
	private PlaybackMode playbackType = PlaybackMode.STREAM;
	/**
	 * True only when the activity is created without saved state. refreshList uses it once, to
	 * start the first track.
	 */
	boolean needsInitialScroll;
	/**
	 * Added to list positions to turn them into playlist indexes. It is private and never assigned
	 * in this class, so rows map one-to-one to indexes.
	 */
	private int positionOffset;

	private final android.os.Handler handler = new android.os.Handler();
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before the options menu existed. onCreateOptionsMenu replays
	 * it.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the refresh menu item is kept. It is set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * The list's saved scroll state, carried from onRestoreInstanceState to onResume and then
	 * dropped.
	 */
	private Parcelable listState;
	/**
	 * These fields feed the track-info dialog (id 2). applyTrackMetadata or the load callbacks
	 * fill them, and they survive rotation through the instance state.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched for dialog 3. It is saved in the instance state so the
	 * fetch can be resumed after re-creation.
	 */
	AudioItem pendingItem;
	TrackInfoTask infoTask;
	/**
	 * isNewHtml compares against this to decide whether a live stream's metadata must be fetched
	 * again. volatile makes writes from other threads visible.
	 */
	volatile String lastHtml;
	private View trackInfoView;
	private Toast toast = null;
	// SeekBar variables
	ProgressTicker progressAnimator = new ProgressTicker(new BlinkRunnable27(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdater6(this);

	private TextView trackTitleView, totalTimeView;
	TextView currentTimeView;
	SeekBar seekBar;
	private ImageView backgroundView;

	private ImageButton playButton, pauseButton;

	PlaylistLoadTask listFetchTask;
	private boolean retainingConfig;
	private int rotation = -1;

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	// Compose a description of the specified item, to be shown in the currently
	// playing area.
	private String describeItem(AudioItem item) {
		// Builds the title followed by a bracket of whichever of artist, album and year are
		// non-empty, joined by ", ". The URI follows after a space when the item asks for it. The
		// whole result is then wrapped in the listening_to string.
		String sBase = "";
		if (item != null)
			if ((sBase = item.getTitle()) != null && sBase.length() > 0) {
				String sArtist = item.getArtist();
				String sAlbum = item.getAlbum();
				String sYear = item.getYear();
				boolean bArtist = sArtist != null && sArtist.length() > 0, bAlbum = sAlbum != null
						&& sAlbum.length() > 0, bYear = sYear != null
						&& sYear.length() > 0;
				// Example: title "Song", no artist, album "A", year "1960" gives "Song (A, 1960)".
				// With none of the three, no bracket is added.
				if (bArtist || bAlbum || bYear) {
					StringBuilder sb = new StringBuilder(sBase);
					sb.append(" (");
					if (bArtist) {
						sb.append(sArtist);
						if (bAlbum) {
							sb.append(", ").append(sAlbum);
							if (bYear) {
								sb.append(", ").append(sYear);
							}
						} else if (bYear) {
							sb.append(", ").append(sYear);
						}
					} else {
						if (bAlbum) {
							sb.append(sAlbum);
							if (bYear) {
								sb.append(", ").append(sYear);
							}
						} else if (bYear) {
							sb.append(sYear);
						}
					}
					sb.append(")");
					sBase = sb.toString();
				}
				if (item.showsUri()) {
					// Also add the URL.
					StringBuilder sb = new StringBuilder(sBase);
					if (sBase.length() > 0)
						sb.append(" ");
					sBase = sb.append(item.getUri()).toString();
				}
			} else {
				// With no title, the URI alone is used, or an empty string when the URI is
				// missing, so the format argument is never null.
				sBase = item.getUri();
				if (sBase == null || sBase.length() <= 0) {
					sBase = "";
				} else {
					sBase = item.getUri();
				}
			}
		return getString(R.string.listening_to, sBase);
	}

	// iNdEx = list index.
	// type = type of ringtone to set, such as RingtoneManager.TYPE_RINGTONE.
	private void setRingtoneFromItem(int iNdEx, int type) {
		// Check if we have an external storage card.
		String state = Environment.getExternalStorageState();
		// Mounted external storage is required. In any other state, a toast names the ringtone
		// type.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// An index outside the playlist gives null, which leads to the could-not-get-item
				// toast.
				AudioItem item = playlist.isValidIndex(iNdEx) ? playlist.getItem(iNdEx) : null;
				if (item != null) {
					// Live streams cannot be saved as a sound. getRingtoneTypeName throws on an
					// unknown type, but it only runs on these error paths.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasCellularRadio()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						// Only phone ringtones are refused on devices without a phone radio.
						// Notification and alarm sounds still go ahead.
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The item, its playlist folder and the sound type go to
						// SetRingtoneService, which is started rather than bound.
						Intent serviceIntent = new Intent(this,
								SetRingtoneService.class);
						serviceIntent.putExtra(
								"com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						serviceIntent.putExtra(
								"com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						serviceIntent.putExtra(
								"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(serviceIntent);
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
							getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylistWithMaxAge(long maxAge) {
		Intent serviceIntent = null;
		// Asks the playlist manager to load the stored JSON playlist. maxAge is passed through in
		// milliseconds. The outcome comes back through the broadcasts the playlist receiver
		// listens for.
		serviceIntent = new Intent(
				"com.DraleRo.OumKalthoum.Audio95474.PlaylistManager.action.LOAD",
				null,
				this,
				Audio95474_PlaylistManager.class);
		serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
				"Audio95474_playlist.json");

		serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(serviceIntent);
	}

	private void refreshList(ListView l) {
		if (l != null) {
			// The adapter is created on the first call. Later calls only swap in the current
			// playlist, so the adapter object is reused.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio95474));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// getPreferences is this activity's own file, separate from the "AudioActivity" file
			// that holds the modes. Missing values default to row 0 at offset 0, the top of the
			// list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// On a fresh start, once both the playlist and the bound service exist, the first
			// track is started if the service reports idle. The flag is then cleared, so this
			// happens at most once per creation.
			if (needsInitialScroll && playlist != null && audioService != null) {
				boolean servicePlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isIdle()
						&& !servicePlayingList) {
					playTrackAt(0);
				}
				needsInitialScroll = false;
			}
		}
	}

	/**
	 * Static entry points such as this one let the receivers and helper classes reach private
	 * methods of the activity.
	 */
	static void refreshListOf(Audio95474 activity, ListView l) {
		activity.refreshList(l);
	}

	static void applyTrackMetadata(Audio95474 activity, AudioItem item, TrackMetadata tm) {
		// empty() is compared by reference, so only that exact instance counts as having no data.
		if (tm != null && tm != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (tm.getSongTitle().length() > 0) {
				// A live stream's current song goes under the item title after two line
				// separators, for example "Station", a blank line, then "Artist - Song".
				activity.trackInfoTitle = item.getTitle() + separator + separator + tm.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// Five lines built from the stream metadata: online or offline status, current and
			// unique listeners, peak listeners, maximum listeners, and bitrate.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(tm.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(separator)
					.append(activity.getString(R.string.metadata_current_listeners,
							tm.getCurrentListeners(), tm.getUniqueListeners())).append(separator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							tm.getPeakListeners())).append(separator)
					.append(activity.getString(R.string.metadata_max_listeners,
							tm.getMaxListeners())).append(separator)
					.append(activity.getString(R.string.metadata_bitrate,
							tm.getBitrate())).toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked so onPrepareDialog hides those sections for stream
		// metadata.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	private void postTrackInfo(AudioItem item, TrackMetadata tm) {
		// The fetch state is cleared before the result is posted, so onSaveInstanceState no longer
		// saves an item to refetch. The Handler was created with the activity, so PlaybackStarter
		// runs on the main thread.
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlaybackStarter(this, item, tm));
		}
	}

	private void updateShuffleIcon(PlayOrder eType) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch (eType) {
			case SEQUENTIAL:
				shuffleIndicator
				.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void setPlaylistMode(PlayOrder eType, String toastMessage) {
		if (playlist != null) {
			// Re-shuffling on SHUFFLE builds a fresh play order even when shuffle was already on.
			playlist.setPlayOrder(eType);
			if (eType == PlayOrder.SHUFFLE) {
				playlist.shuffle(); // redo the mapping
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(eType);
			// The service's copy is re-shuffled only when hasSameOrder reports that its order
			// differs from the local playlist. It is not re-shuffled when there is no local
			// playlist to compare with.
			if (eType == PlayOrder.SHUFFLE && !(playlist != null && servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle(); // redo the mapping if it's not the same
				// playlist
			}
		}
		updateShuffleIcon(eType);
		// The mode is stored by enum name in the "AudioActivity" file, which getPlaylistMode reads
		// back, so the choice outlives the playlist objects. commit writes synchronously.
		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", eType.name());
				prefsEditor.commit();
			}
		}
		// The menu path passes null, which sets the mode without a toast.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private void updateRepeatIcon(RepeatMode eType) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (eType) {
			case OFF:
				repeatIndicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator
				.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	private void setRepeatModeWithToast(RepeatMode eType, String toastMessage) {
		if (audioService != null) {
			// Repeat mode is set on the service itself, while play order goes to the service's
			// playlist.
			audioService.setRepeatMode(eType);
		}
		if (playlist != null) {
			playlist.setRepeatMode(eType);
		}
		updateRepeatIcon(eType);
		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", eType.name());
				prefsEditor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private void updatePlayPauseButtons(boolean bPlaying) {
		// The pause button is shown only if the service is playing and the playlist is this
		// activity's. Otherwise the play button shows. Exactly one of the two is visible.
		bPlaying = bPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (bPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (bPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean isCached(Audio95474 activity, String uri) {
		// True only with a bound cache service, a non-empty URI, and a file at the cache service's
		// path for it.
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getFilePath(uri)).exists();
	}

	private boolean isNewHtml(String newHtml) {
		// A null value never counts as new. A URI equal to lastHtml means its metadata is already
		// known.
		return newHtml != null && !newHtml.equals(lastHtml);
	}

	private void playTrackAt(int position) {
		if (playlist != null) {
			// The index is set on the local playlist before that playlist is handed to the
			// service, so the service gets the chosen track.
			playlist.setCurrentIndex(position);
		}
		// Requires the list adapter to exist. Nothing is played until the audio service is bound.
		if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-play is turned off because the play intent below names the track explicitly.
			audioService.setAutoPlay(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			// Pass the desired track index.
			serviceIntent.putExtra(
					"com.DraleRo.OumKalthoum.extra.TRACK_INDEX", position);
			startService(serviceIntent);
			// Nulling the view makes the next updateSeekBar fetch the view again and set the new
			// now-playing text.
			trackTitleView = null;
			// If the service is not yet bound, it is bound with the same intent. Otherwise the
			// seek bar is updated at once for the new track.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(serviceIntent,
						audioServiceConnection,
						BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	static void deliverTrackInfo(Audio95474 activity, AudioItem item, TrackMetadata tm) {
		activity.postTrackInfo(item, tm);
	}

	// Hands the given playlist to the audio service, keeping the track the
	// service is currently on selected.
	static void syncServicePlaylist(Audio95474 activity, Playlist newPlaylist) {
		// Nothing happens without a bound service and a non-null list. A service that holds no
		// playlist simply receives the new one.
		if (activity.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service's list is identical to the activity's current one, the index is
				// left as it is. A service playing a different playlist keeps it, and the method
				// returns without handing anything over.
				if (!servicePlaylist.isIdenticalTo(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's own index is kept if it still points at the playing item.
					// Otherwise the playing item is looked up in the new list by equality, then by
					// URI. Example: the service plays an item that is now at position 5 of the new
					// list, so the new list's current index becomes 5.
					int newIndex = servicePlaylist.getCurrentIndex();
					if (newIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(newIndex),
							activity.audioService.getCurrentItem())) {
						AudioItem selected = activity.audioService.getCurrentItem();
						if (selected != null) {
							newIndex = newPlaylist.indexOf(selected);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(selected.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// The service's player state is copied so the list rows can show it.
				newPlaylist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	static void setPlayPauseButtons(Audio95474 activity, boolean bPlaying) {
		activity.updatePlayPauseButtons(bPlaying);
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// A single Toast is reused, so rapid toggles replace its text rather than queueing
			// separate toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	static boolean checkNewHtml(Audio95474 activity, String newHtml) {
		return activity.isNewHtml(newHtml);
	}

	// Get a user-friendly description for the specified type of ringtone.
	private String getRingtoneTypeName(int iRingtonekind) {
		String name = null;
		// Any type other than ringtone, notification or alarm throws IllegalArgumentException.
		switch (iRingtonekind) {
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
			throw new IllegalArgumentException("Invalid type: " + iRingtonekind);
		}
		return name;
	}

	private void setTotalTime(String formattedTime) {
		// The view is looked up lazily and cached. If the layout has no such view, the call is
		// skipped.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(formattedTime);
		}
	}

	static int resetTrackInfoScroll(Audio95474 activity) {
		// Returns the value it just stored so callers can use it inline. The other clear helpers
		// below follow the same pattern.
		activity.trackInfoScrollY = 0;
		return 0;
	}

	final void setCurrentTime(String formattedTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(formattedTime);
		}
	}

	static AudioItem clearPendingItem(Audio95474 activity) {
		activity.pendingItem = null;
		return null;
	}

	final void expandPlaylist() {
		// The request carries the four resource array ids and the file name, and asks the manager
		// to save afterwards. The result comes back as PLAYLIST_EXPANDED or an ERROR with
		// ERROR_EXPANDING status.
		Intent serviceIntent = new Intent(
				"com.DraleRo.OumKalthoum.Audio95474.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio95474_PlaylistManager.class);
		// A list shell holding the playlist id and the current modes is built first and placed in
		// the manager's static holder for the manager to fill.
		Playlist expanded = new PlaylistExpander(this)
				.setId("Audio95474/playlist_527128_499528_95474")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (expanded != null) {
			Audio95474_PlaylistManager.setCurrentPlaylist(expanded);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio95474_track_files);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio95474_track_titles);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio95474_track_descriptions);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio95474_track_types);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
					"Audio95474_playlist.json");
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			// The spinner stays until the playlist receiver hides it.
			showRefreshProgress();
		} else {
			// If the shell cannot be built, the current list is redrawn and no request is sent.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final void setTrackTitle(String text) {
		// statusText is kept even when the view is missing, because the instance state and the
		// audio receiver rely on it.
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	static TrackInfoTask clearInfoTask(Audio95474 activity) {
		activity.infoTask = null;
		return null;
	}

	final RepeatMode getRepeatMode() {
		RepeatMode rplm = null;
		// The stored name wins, with OFF as the default. valueOf throws if the stored name matches
		// no constant. The playlist and service fallbacks apply only when no preferences object is
		// returned.
		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			rplm = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (rplm == null) {
			if (playlist != null) {
				rplm = playlist.getRepeatMode();
			} else if (audioService != null) {
				rplm = audioService.getRepeatMode();
			} else {
				rplm = RepeatMode.OFF;
			}
		}
		return rplm;
	}

	final PlayOrder getPlaylistMode() {
		PlayOrder plom = null;
		// Same lookup as getRepeatMode, with SEQUENTIAL as the default order.
		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			plom = PlayOrder.valueOf(prefs.getString(
					"PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (plom == null) {
			if (playlist != null) {
				plom = playlist.getPlayOrder();
			} else if (audioService != null) {
				plom = audioService.getPlayOrder();
			} else {
				plom = PlayOrder.SEQUENTIAL;
			}
		}
		return plom;
	}

	private void saveListState() {
		// The first visible row and its pixel offset are stored together, so refreshList can
		// restore the exact scroll rather than only the row.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				// The player state and current track are saved only when a playlist exists.
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// Many UI paths use this test to decide whether service events and controls apply to this
		// list.
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	static void stopTimeBlink(Audio95474 activity) {
		// The time is made visible again because blinking may have left it hidden. Nothing happens
		// before the time view has been looked up.
		if (activity.progressAnimator != null && activity.currentTimeView != null) {
			activity.progressAnimator.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// True unless the device has no phone radio.
	private boolean hasCellularRadio() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent() {
		String szTrack = "";
		// The text is chosen in order. First, the service's now-playing text (unless it is the
		// no-track string) plus the item URI when shown. Next, the description of the local
		// current item. Last, a listening_to line with the app title.
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null
					&& nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				szTrack = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (szTrack.length() > 0) {
					szTrack += " ";
				}
				szTrack += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			szTrack = describeItem(playlist.getCurrentItem());
		}
		if (szTrack.length() == 0) {
			szTrack = getString(R.string.listening_to,
					ThemeHelper.getAppTitle(this, displayMode));
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, szTrack);
		return sendIntent;
	}

	// Start the animation for the "refresh" button.
	private void showRefreshProgress() {
		// Before the menu exists, the request is remembered in progressPending and replayed by
		// onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	static void resetSeekBar(Audio95474 activity) {
		// Unlike updateSeekBar, this keeps an already found seek bar.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	// Stop the animation for the "refresh" button.
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	final void updateSeekBar() {
		// The seek bar is looked up again on every call, because onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar is enabled only when the service is playing this activity's playlist.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// The title is set only after the view was dropped, by playTrackAt or onStop,
					// so a status text shown in the meantime is kept.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					// -1 means the position is unknown, and the display then reads "0:00". The
					// same applies to the duration below.
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter
								.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1) {
						setTotalTime(TimeFormatter
								.format(total));
					} else {
						setTotalTime("0:00");
					}
					// Only one delayed post is made here. Continued ticking depends on
					// seekUpdater.
					if (audioService.isPlaying()) {
						// We post a delayed Runnable to update the progress
						// bar once a second.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is installed on each call.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener12(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}

		}
	}

	final void savePlaylist() {
		// The manager saves whatever is in its static holder, so the holder is set before the
		// service starts.
		Intent serviceIntent = null;
		serviceIntent = new Intent(
				"com.DraleRo.OumKalthoum.Audio95474.PlaylistManager.action.SAVE",
				null, this, Audio95474_PlaylistManager.class);
		serviceIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
				"Audio95474_playlist.json");
		Audio95474_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

	static void startTimeBlink(Audio95474 activity) {
		if (activity.progressAnimator != null) {
			activity.progressAnimator.start();
		}
	}

	static void updateModeIcons(Audio95474 activity) {
		activity.updateShuffleIcon(activity.getPlaylistMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio95474 activity) {
		activity.playTrackAt(0);
	}

	static boolean clearInitialScroll(Audio95474 activity) {
		activity.needsInitialScroll = false;
		return false;
	}

	static PlaylistLoadTask clearListFetchTask(Audio95474 activity) {
		activity.listFetchTask = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad hook runs before super, which may finish the activity.
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}

	// Handle view clicks.
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play pushes the local list to the service and plays its current index, or
					// index 0 without a playlist. Player type 0 matches the one sent from onStart.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(
							audioService.getPlayAction()
							, null, this,
							audioService.getClass());
					playIntent.putExtra(
							"com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra(
							"com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}

			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent audioPauseService = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(audioPauseService);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent audioStopService = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(audioStopService);
				}

			} else if (id == R.id.prev) {
				// The service moves tracks only when it is playing this list. Otherwise only the
				// local selection moves and the rows are redrawn.
				if (isPlayingPlaylist()) {
					Intent audioPrevService = new Intent(
							audioService.getPrevAction(), null, this,
							audioService.getClass());
					startService(audioPrevService);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent audioNextService = new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(audioNextService);
				} else if (playlist != null) {
					playlist.moveToNext(TrackChangeReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between the two orders and shows a toast with the new
				// state.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
				// toast at each step.
				switch (repeatMode) {
				case OFF:
					setRepeatModeWithToast(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatModeWithToast(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatModeWithToast(RepeatMode.OFF,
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
		boolean bConsumed = false;
		// The item id carries the list position set in onCreateContextMenu. positionOffset turns
		// it into a playlist index.
		int iSelectedListItem = item.getItemId();
		if (iSelectedListItem != AdapterView.INVALID_POSITION) {
			iSelectedListItem += positionOffset;
			// Group ids match the ones onCreateContextMenu adds. Unknown groups go to super
			// without being marked consumed.
			switch (item.getGroupId()) {
			case 1: // set as ringtone
				if (ringtoneEnabled) {
					setRingtoneFromItem(iSelectedListItem, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // set as notification sound
				if (notificationEnabled) {
					setRingtoneFromItem(iSelectedListItem,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // set as alarm sound
				if (alarmEnabled) {
					setRingtoneFromItem(iSelectedListItem, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent sendIntent;
					if (playlist != null) {
						AudioItem clicked = playlist.getItem(iSelectedListItem);
						if (clicked != null) {
							String szTrack = describeItem(clicked);
							if (szTrack.length() == 0) {
								szTrack = getString(R.string.listening_to,
										ThemeHelper.getAppTitle(this, displayMode));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, szTrack);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							sendIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						sendIntent = null;
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem clicked = playlist.getItem(iSelectedListItem);
					if (clicked != null) {
						clicked.getSource().isLiveStream();
						pendingItem = clicked;
						// Dialog 3 shows a spinner, and onPrepareDialog(3) starts the fetch for
						// pendingItem.
						showDialog(3);
					}
				}
				break;
			case 11: // cache and play
				if (playlist != null) {
					AudioItem clicked = playlist.getItem(iSelectedListItem);
					// Only cacheable, non-live items are downloaded. The third argument mirrors
					// the AUTOPLAY extra used when the cache service is not bound.
					if (clicked != null && clicked.isCacheable()
							&& !clicked.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(clicked.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent(
									"com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
									clicked.getUri());
							cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY",
									true);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 12: // cache
				if (playlist != null) {
					AudioItem clicked = playlist.getItem(iSelectedListItem);
					if (clicked != null && clicked.isCacheable()
							&& !clicked.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(clicked.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent(
									"com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
									clicked.getUri());
							cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY",
									false);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 13: // check cache status
				if (playlist != null && cacheService != null) {
					AudioItem clicked = playlist.getItem(iSelectedListItem);
					if (clicked != null) {
						cacheService.cancelDownload(clicked.getUri());
					}
				}
				break;
			case 14:
				playTrackAt(iSelectedListItem);
				break;
			case 15:
				playTrackAt(iSelectedListItem);
				break;
			case 16: // pause
				if (audioService != null && playlist != null) {
					// Pause and stop apply only when this row is the current track of the list the
					// service is playing.
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(iSelectedListItem)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent playIntent = new Intent(
								audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(playIntent);
					}
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(iSelectedListItem)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(
								audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			case 18: // clear progress
				if (audioService != null && playlist != null) {
					boolean refresh;
					// The track seeks back to 0 only when it is the one playing. The stored
					// progress is reset whenever the cache service is bound. The rows are redrawn
					// only if something changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(iSelectedListItem)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(
									playlist.getUriAt(iSelectedListItem), 0);
						}
						refresh = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUriAt(iSelectedListItem), 0);
						refresh = true;
					} else {
						refresh = false;
					}
					if (refresh) {
						BaseAdapter notifier = (BaseAdapter) getListAdapter();
						if (notifier != null) {
							notifier.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // remove from cache
				if (playlist != null) {
					AudioItem clicked = playlist.getItem(iSelectedListItem);
					if (clicked != null) {
						if (cacheService != null) {
							cacheService.deleteCache(clicked.getUri());
						} else {
							Intent cacheIntent = new Intent(
									"com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
									clicked.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);

			}
			bConsumed = true;
		} else {
			bConsumed = super.onContextItemSelected(item);
		}
		return bConsumed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub. If inflation gives no view, the stub is
		// hidden.
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.music_controls);
			controls.setInflatedId(View.NO_ID);

			View inflated = controls.inflate();
			if (inflated == null) {
				controls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A color that fails to parse is ignored, and the default text color stays.
					try {
						trackTitle.setTextColor(ColorParser
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Set up the play/pause buttons.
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
		ImageButton skipButton;
		skipButton = (ImageButton) findViewById(R.id.prev);
		if (skipButton != null) {
			skipButton.setOnClickListener(this);
		}
		skipButton = (ImageButton) findViewById(R.id.next);
		if (skipButton != null) {
			skipButton.setOnClickListener(this);
		}
		// Set up the shuffle and repeat indicators.
		View indicator = null;

		indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		// The theme id is resolved only once, on first creation.
		if (displayMode == -1) {
			displayMode = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, s_homeAsUpHelper
					.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, displayMode);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundView = (ImageView) findViewById(R.id.background_image);
		if (backgroundView != null) {
			ImageLoader.loadImage(backgroundView, getResources(),
					R.drawable.audio95474_background_image);
		}

		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// The track info is restored if a fetch was in flight or the dialog was showing.
			restoringTrackInfo = pendingItem != null ? true : wasShowingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		// Only a fresh start, without saved state, autoplays the first track.
		needsInitialScroll = savedInstanceState == null;
		// When the manager is idle, the expandable test decides between the manager path and
		// building the list directly.
		if (!Audio95474_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio95474_track_types,
					R.array.Audio95474_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is 86400000 ms (one day) normally. It is 0 ms while track info
				// is showing or being restored.
				loadPlaylistWithMaxAge(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// A non-expandable list is built straight from the resource arrays and needs no
				// manager round trip.
				playlist = new PlaylistExpander(this)
						.setId("Audio95474/playlist_527128_499528_95474")
						.setTracks(this, R.array.Audio95474_track_files,
								R.array.Audio95474_track_titles,
								R.array.Audio95474_track_descriptions,
								R.array.Audio95474_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshList(lv);
			}
		} else {
			// When the manager is already busy, its result arrives later through the playlist
			// receiver. The spinner shows at once if an expansion is running.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio95474_track_types, R.array.Audio95474_track_files);
			}
			if (Audio95474_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper2.apply(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// positionOffset turns the row into a playlist index. The menu items keep the raw row as
		// their id, and onContextItemSelected adds the offset back.
		int itemPosition = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(itemPosition)) {
			AudioItem item = null;
			if ((item = playlist.getItem(itemPosition)) != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry appears only on devices with a phone radio, which matches the
			// check in setRingtoneFromItem.
			if (ringtoneEnabled && hasCellularRadio()) {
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

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog progressDialog;
		// Id 0 is the about dialog, 2 is track info and 3 is the spinner shown while track info
		// loads. Other ids go to super.
		switch (id) {
		case 0:
			dialog = AboutDialogBuilder.buildAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Audio95474OkListener(this))
					.setOnCancelListener(new Audio95474CancelListener(this))
					.create();
			break;
		case 3:
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new InfoProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is captured when the menu is created, so it reflects the track playing
		// at that moment.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		mi.inflate(R.menu.default_options_menu, menu);

		// Without needRefreshAction the refresh item is removed and refreshItem stays null, so
		// showRefreshProgress only records the request.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		// The fetch task is cancelled so its callback does not post results to a destroyed
		// activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int itemPosition,
			long rowID) {
		int lv_position;
		// A negative index after the offset is ignored.
		lv_position = itemPosition + positionOffset;
		if (lv_position >= 0) {
			playTrackAt(lv_position);
		}
		super.onListItemClick(listView, v, itemPosition, rowID);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bConsumed = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			bConsumed = true;
		} else if (id == R.id.refresh) {
			// The scroll is saved before expanding so refreshList can restore it on the new list.
			saveListState();
			expandPlaylist();
			bConsumed = true;
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
			bConsumed = true;
		} else if (id == R.id.shuffle_mode_on) {
			setPlaylistMode(PlayOrder.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatModeWithToast(RepeatMode.OFF, null);
				bConsumed = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatModeWithToast(RepeatMode.ONE_TRACK, null);
				bConsumed = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatModeWithToast(RepeatMode.ALL_TRACKS, null);
				bConsumed = true;
			}
		} else if (id == R.id.goto_current_track) {
			// This always shows the no-current-track toast and consumes the item.
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			bConsumed = true;
		}
		if (!bConsumed) {
			bConsumed = ThemeHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}
		return bConsumed;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The list scroll and the track are saved on every pause, for refreshList to restore.
		saveListState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each section (artist, album, year, stream, description) hides its heading, rule and
			// text when its value is empty, and shows them with the text otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				View heading, line;
				if ((textView = (TextView) trackInfoView
						.findViewById(R.id.title_text)) != null) {
					// A missing title shows a placeholder rather than hiding the title section.
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						textView.setText(getString(R.string.track_has_no_title));
					} else {
						textView.setText(trackInfoTitle);
					}
				}
				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription == null
						|| trackInfoDescription.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scroll;
						if ((scroll = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview)) != null) {
							// The scroll is posted so it runs after the dialog has laid out the
							// new text.
							scroll.post(new ScrollToEnd(this, scroll));
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// Streaming audio.
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						MetadataTask2 metadataTask = new MetadataTask2(
								new Audio95474LoadCallback(this, item));
						infoTask = metadataTask;
						metadataTask.execute(item.getUri());
					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					// Cacheable audio, whether cached already or not.
					pendingItem = item;
					ContentLoadCallback callback = new ContentLoadCallback(this,
							item);
					// Assets are opened through the asset manager under the playlist's folder.
					// Without a playlist, the playlist id string is used as the folder.
					if (item.isAsset()) {
						MetadataExtractTask extractTask = new MetadataExtractTask(
								callback);
						infoTask = extractTask;
						try {
							String szFilename = item.getUri();
							String szFolder = playlist != null ? playlist.getFolder() : "Audio95474/playlist_527128_499528_95474";
							String szPath = szFolder != null && !"".equals(szFolder)
									? szFolder + "/" + szFilename : szFilename;
							extractTask.execute(getAssets().openFd(szPath));
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new LoadFailedRunnable(this,
										item));
							}
						}
					} else {
						MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
						infoTask = metadataLoadTask;
						metadataLoadTask.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, the no-item handler is posted so the spinner dialog can be
				// dealt with.
				if (handler != null) {
					handler.post(new NoItemRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu shuffleModeMenu = item.getSubMenu();
			if (shuffleModeMenu != null) {
				// The checked item follows the stored modes, not the menu's last state.
				item = shuffleModeMenu
						.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu repeatModeMenu = item.getSubMenu();
			if (repeatModeMenu != null) {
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
					break;
				}
				if ((item = repeatModeMenu.findItem(id)) != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return, an expanded list is re-expanded and a saved one is reloaded with the same
		// 86400000 ms maximum age used in onCreate.
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus eStatus = Audio95474_PlaylistManager.getStatus(this);
			if (eStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (eStatus == PlaylistStatus.SAVED) {
				loadPlaylistWithMaxAge(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is kept until onResume, because applying it here could be undone when the
		// adapter is set.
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list's own scroll state is saved alongside the track-info fields.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroll = trackInfoView
					.findViewById(R.id.scrollview);
			if (scroll != null) {
				// The dialog's scroll is read only while it is showing, so it can be put back
				// after re-creation.
				trackInfoScrollY = scroll.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The cache service is bound while the screen is started, so downloads can be cancelled.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), displayMode);
		playbackType = PodcastPreferences.getPlaybackMode(this);

		// The audio service is bound at most once per start. The flags stop a second request while
		// one is pending.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent audioStartIntent = new Intent(
					"com.DraleRo.OumKalthoum.audio.action.START",
					null, this, AudioService.class);
			audioStartIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(audioStartIntent, audioServiceConnection,
					BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only if none exists, and onStop unregisters and
		// clears it, so receivers are never registered twice.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio95474$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio95474$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.DraleRo.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.DraleRo.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("com.DraleRo.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.DraleRo.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95474.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio95474$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// The seek bar is shown in its current state even before the service connection arrives.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The cache service bound in onStart is let go here.
		unbindService(cacheServiceConnection);
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable
				&& !Audio95474_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// The audio service is unbound only if it was actually bound, and both flags are reset so
		// onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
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
		// The cached views are dropped so the lazy lookups find them again and updateSeekBar sets
		// the title after the restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}

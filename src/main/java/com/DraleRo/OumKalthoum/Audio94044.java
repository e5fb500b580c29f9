/*
 * List screen for a fixed set of tracks described by resource arrays, with the playback itself
 * left to a bound audio service. Playlists that are not expandable are built directly; expandable
 * ones are loaded, expanded and saved by Audio94044_PlaylistManager, and its broadcasts come back
 * through PlaylistManagerReceiver. onStart binds the audio and cache services and registers three
 * receivers, and onStop undoes all of it. Buttons and menus send intents to the service, and its
 * broadcasts drive the package-private setters here. Shuffle and repeat modes live in shared
 * preferences and are copied into both the activity's playlist and the service's.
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

/**
 * Also its own click listener: onClick tells the transport buttons and the shuffle and repeat
 * boxes apart by view id.
 */
public class Audio94044 extends SherlockListActivity implements View.OnClickListener {
	
	static boolean autoPlayEnabled = true;

	/**
	 * Static and shared by all instances; onCreate asks it whether the action bar shows
	 * home-as-up.
	 */
	private static HomeAsUpHelper sStyler = new HomeAsUpHelper();
	
	/**
	 * -1 means the theme has not been read yet; onCreate fills it from ThemeHelper only while it
	 * is still -1.
	 */
	int themeIndex = -1;

	/**
	 * Whether the options menu keeps its refresh item; true whenever the playlist is expandable,
	 * and kept across recreation.
	 */
	private boolean needRefreshAction;
	private PlaybackMode playbackType = PlaybackMode.STREAM;
	
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	/**
	 * Activity's own list. The service may be playing a different one, which isPlayingPlaylist
	 * detects.
	 */
	Playlist playlist;
	/**
	 * May be null, so callers check it directly or through isPlayingPlaylist. onDestroy clears it.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	boolean cacheBound;
	boolean bound = false;
	/**
	 * Set as soon as bindService is called, so onStart and playTrackAt do not bind a second time
	 * before the connection reports; onStop resets it together with bound.
	 */
	private boolean bindRequested = false;
	private Audio94044$AudioServiceReceiver audioReceiver;
	private Audio94044$PlaylistManagerReceiver playlistReceiver;
	private Audio94044$SetRingtoneReceiver ringtoneReceiver;
	PlaylistLoadTask trackInfoSource;
	/**
	 * True only on a fresh creation; populateList clears it after its one auto-start check.
	 */
	boolean firstLoad;
	/**
	 * These flags are private and never changed, so the matching context menu entries are always
	 * offered (ringtone also needs telephony).
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean expandable;
	/**
	 * Added to list positions to get playlist indices. It is private and never assigned, so it
	 * stays 0.
	 */
	private int positionOffset;

	SeekBar seekBar;

	private TextView totalTimeView;
	TextView currentTimeView;

	private View trackInfoView;
	/**
	 * True while the track info dialog is open; saved with the instance state so onCreate can tell
	 * that info was on screen.
	 */
	boolean showingTrackInfo;
	private int rotation = -1;
	private boolean retainingConfig;
	/**
	 * Vertical scroll of the info dialog; captured in onSaveInstanceState only while the dialog is
	 * open.
	 */
	int infoScrollY;
	/**
	 * Text shown by the track info dialog. applyTrackMetadata fills it, onPrepareDialog displays
	 * it, and it survives recreation through the saved state.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	/**
	 * Track whose info is being fetched; saved as "GettingTrackInfo" so a recreated activity knows
	 * a fetch was pending.
	 */
	AudioItem pendingItem;
	TrackInfoTask trackInfoTask;
	private CacheStateTask infoTask;

	/**
	 * volatile so that writes from another thread are seen here. isDifferentFromLastHtml compares
	 * against it to decide whether a live stream needs a new metadata fetch.
	 */
	volatile String lastHtml;
	boolean loadingInfo = false;

	private final Handler handler = new Handler();

	/**
	 * List scroll state held between onRestoreInstanceState and onResume, then cleared.
	 */
	private Parcelable listState2;

	private ServiceConnection audioConnection = new PlayerServiceConnectionAlt(this);
	/**
	 * Ticker that blinkCurrentTime starts while paused and showCurrentTime stops.
	 */
	ProgressTicker positionUpdater = new ProgressTicker(new BlinkRunnableAlt2(this));
	/**
	 * Posted on the seek bar one second after refreshSeekBar finds the service playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnableAlt2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);

	private TextView trackTitleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Set when the spinner is wanted before the refresh menu item exists; onCreateOptionsMenu
	 * shows it later, and the flag is kept across recreation.
	 */
	private boolean progressPending;
	/**
	 * Last text given to setTrackTitle. The receivers compare it with the no-track string, and
	 * onCreate restores it.
	 */
	String statusText;

	private MenuItem refreshItem;
	private Toast toast = null;

	/**
	 * Without a menu item yet, only the pending flag is set, so onCreateOptionsMenu can show the
	 * spinner once the item exists.
	 */
	private void showRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}
	
	final void hideRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Cleared even without a menu item, so a later onCreateOptionsMenu does not show a spinner
		// that is no longer wanted.
		progressPending = false;
	}

	final void refreshSeekBar() {
		// Looked up again on every call because onStop sets seekBar to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service holds this activity's list; otherwise it
			// is greyed out and left as it is.
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// trackTitleView is null after playTrackAt or onStop, so the title is read
					// again from the service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// -1 is taken as "no position"; the bar and time then show 0 and 0:00, and an
					// unknown duration shows 0:00 in the same way.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Starts the periodic updates only while sound is playing; a paused track
						// keeps a static bar.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerAlt2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Falls back to a lookup because onStop may have cleared the cached bar; the time text is
	 * reset even when no bar exists.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	void showCurrentTime() {
		// Needs both the ticker and the view; stopping the ticker and forcing VISIBLE leaves the
		// time steady whatever state the blink was in.
		if (positionUpdater != null && currentTimeView != null) {
			positionUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void blinkCurrentTime() {
		if (positionUpdater != null) {
			positionUpdater.start();
		}
	}

	private void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			// Any mode outside the three cases shows the "off" icon.
			switch (mode) {
				case OFF:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;

				case ONE_TRACK:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;

				case ALL_TRACKS:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;

				default:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * The same mode goes to the service, the activity's list, the icon and the preferences key
	 * that getRepeatMode reads back. The toast appears only for non-empty prompts.
	 */
	private void setRepeatMode(RepeatMode mode, String promptText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((promptText != null) && (promptText.length() > 0)) {
			showToast(promptText);
		}
	}

	void updatePlayPauseButtons(boolean setPause) {
		// The pause button shows only when asked for and the service holds this list. Example:
		// setPause true while another list plays → play button visible, pause hidden. The two
		// buttons are always shown one at a time.
		setPause = setPause && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (setPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (setPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	boolean isDifferentFromLastHtml(String html) {
		// A null value never counts as different, so no fetch is started for it.
		return (html != null && !html.equals(lastHtml));
	}

	boolean isCached(String uri) {
		// Counts as cached only when the cache service is bound, the URI is non-empty and a file
		// exists at the path the service gives for it.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	void playTrackAt(int index) {
		if (playlist != null) {
			// The activity's list points at the tapped row before the service takes it, so
			// playback starts from that index.
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			// The play intent names the service's own action and class and carries the chosen
			// index.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
			startService(intent);
			// Cleared so that the next refreshSeekBar reads the title again from the service.
			trackTitleView = null;
			// When unbound, the play intent is also used to bind; the seek bar is refreshed only
			// when a connection already exists.
			if (!bound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshSeekBar();
			}
		}
	}

	/**
	 * Hands the loaded playlist to the audio service, keeping the service's
	 * current track selected when both lists describe the same tracks.
	 */
	void syncServicePlaylist(Playlist loaded) {
		if (audioService != null && loaded != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service still holds the activity's current list, no index matching is
				// needed; only the player state is copied.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					// A list with another identity is left alone: the service keeps its own list
					// and this method returns without handing anything over.
					if (!servicePlaylist.isSamePlaylist(loaded)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if its item matches the service's
					// current item. Otherwise the current item is looked for in the loaded list,
					// first as an item and then by URI, and -1 is used when nothing matches.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = loaded.indexOf(item);
							if (index == -1) {
								index = loaded.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index not found or out of range leaves the loaded list's own current
					// index unchanged.
					if (loaded.isValidIndex(index)) {
						loaded.setCurrentIndex(index);
					}
				}
				loaded.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(loaded);
			audioService.refresh();
		}
	}

	private void showToast(String promptText) {
		if ((promptText != null) && (promptText.length() > 0)) {
			// One Toast is made once and reused; later calls only replace its text and show it
			// again.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(promptText);
				toast.show();
			}
		}
	}

	private void updateShuffleIcon(PlayOrder shuffle) {
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle); 
		if (shuffleIcon != null) {
			// Any order other than SHUFFLE shows the "off" icon.
			switch (shuffle) {
				case SEQUENTIAL:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;

				case SHUFFLE:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;

				default:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	private String typeName(int type) {
		String typeName = null;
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
				// Only the three RingtoneManager types have labels; any other value throws.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The finished fetch is cleared first; the dialog switch runs later on the handler's
		// thread.
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackLoadRunnableAlt(this, item, metadata));
		}
	}

	void applyTrackMetadata(AudioItem item, TrackMetadata metadata) {
		// The empty marker is compared by reference, so only that exact instance counts as "no
		// metadata".
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			// A song title is added below the item title after two line separators; without one,
			// the item title is used alone.
			if (metadata.getSongTitle().length() > 0) {
				infoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			}
			else {
				infoTitle = item.getTitle();
			}
			// A non-zero status reads as online. The listener counts, peak, maximum and bitrate
			// follow, one per line.
			infoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else {
			infoTitle = item.getTitle();
			infoShoutcast = "";
		}
		// These fields are always blanked here, so onPrepareDialog hides the artist, album and
		// year rows after any metadata fetch.
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = item.getDescription();
	}

	private void setShuffleMode(PlayOrder shuffle, String promptText) {
		if (playlist != null) {
			playlist.setPlayOrder(shuffle);
			// The activity's list is shuffled whenever SHUFFLE is chosen.
			if (shuffle == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// This local shadows the field, so the field is written as this.playlist below.
		Playlist playlist = null;
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		if (playlist != null) {
			playlist.setPlayOrder(shuffle);
			// The service's list is reshuffled only when the activity has no list or the service
			// holds a different one, so a matching list is not shuffled twice.
			if (shuffle == PlayOrder.SHUFFLE && (this.playlist != null ? !playlist.isSamePlaylist(this.playlist) : true)) {
				playlist.shuffle();
			}
		}
		updateShuffleIcon(shuffle);
		SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored under the key getShuffleMode reads, so the choice survives restarts.
				editor.putString("PLAYLIST_MODE", shuffle.name());
				editor.commit();
			}
		}
		if ((promptText != null) && (promptText.length() > 0)) {
			showToast(promptText);
		}
	}

	private void startPlaylistLoad(long maxAgeMillisecs) {
		// The manager loads the saved JSON file, limited by the given age, and answers with a
		// broadcast that PlaylistManagerReceiver handles.
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.action.LOAD",
				null,
				this,
				Audio94044_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94044_playlist.json");
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	private void setAsSound(int index, int type) {
		String storageStatus = Environment.getExternalStorageState();
		// Checks run in order: mounted storage, a playlist, a valid index, a track that is not a
		// live stream, and telephony for ringtones. Each failure shows its own toast, and only a
		// track passing all of them reaches the service.
		if (Environment.MEDIA_MOUNTED.equals(storageStatus)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// The result comes back as a broadcast to SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told about the back press before the activity finishes.
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}

	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View firstItem = getListView().getChildAt(0);
		// The pixel offset of the first visible row (0 for an empty list) lets populateList
		// restore the exact scroll with setSelectionFromTop.
		int top = firstItem == null ? 0 : firstItem.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Player state and current track are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when the service exists, the activity has a list, and that list matches the
		// one the service holds.
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
		// none.
		boolean hasTelephony = (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return hasTelephony;
	}

	/**
	 * The title is followed by the non-empty parts of album, artist and year in brackets, and then
	 * the URI when the item shows it. Example: title "T", album "A", year "Y", no artist → "T (A,
	 * Y)". Without a title, the URI or "" is used. The result is wrapped in the listening_to
	 * string.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";
		if (item != null) {
			label = item.getTitle();
			if ((label != null) && (label.length() > 0)) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				if (hasAlbum || hasArtist || hasYear) {
					label += " (";
					if (hasAlbum) {
						label += album;
						if (hasArtist) {
							label += ", " + artist;
						}
						if (hasYear) {
							label += ", " + year;
						}
					}
					else if (hasArtist) {
						label += artist;
						if (hasYear) {
							label += ", " + year;
						}
					}
					else if (hasYear) {
						label += year;
					}
					label += ")";
				}
				if (item.showsUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUri();
				}
			}
			else {
				String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0))
					label = item.getUri();
				else
					label = "";
			}
		}
		return getString(R.string.listening_to, label);
	}

	private Intent buildShareIntent() {
		String label = "";
		// The service's now-playing text is used unless it is the no-track placeholder. The
		// current item's URI is appended after a space when the item shows it.
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0)) {
				if (!title.equals(getString(R.string.no_track))) {
					label = getString(R.string.listening_to, title);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.showsUri()) {
				if (label.length() > 0) {
					label += " ";
				}
				label += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			label = buildTrackLabel(playlist.getCurrentItem());
		}
		// An empty label falls back to "listening to" plus the app title.
		if (label.length() == 0) {
			label = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeIndex));
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, label);  
		return sendIntent;
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		// onCreateContextMenu uses the list position as the item id, so adding positionOffset
		// gives the playlist index.
		int index = item.getItemId();
		if (index != -1) {
			index = positionOffset + index;
			
			// The group id chooses the action; 1–4 and 6 are the groups onCreateContextMenu adds.
			switch (item.getGroupId()) {
				case 1: // ringtone
					if (ringtoneEnabled) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
					
				case 2: // notification sound
					if (notificationEnabled) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
					
				case 3: // alarm sound
					if (alarmEnabled) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;
					
				case 4: // share
					if (shareEnabled) {
						Intent sendIntent = null;
						if (playlist != null) {
							AudioItem track = playlist.getItem(index);
							if (track != null) {
								String label = buildTrackLabel(track);
								if (label.length() == 0) {
									label = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeIndex));
								}
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, label);  
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					break;
					
				case 6: // track info
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							boolean checkedLive = track.getSource().isLiveStream();
							// Only records the track and opens the progress dialog;
							// onPrepareDialog starts the actual metadata fetch.
							pendingItem = track;
							showDialog(DIALOG_TRACK_INFO_PROGRESS);
						}
					}
					break;
	
				case 11: // download and play
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							// Only cacheable tracks that are not live streams are downloaded. A
							// bound cache service gets a direct call; otherwise a DOWNLOAD intent
							// starts the service, with AUTOPLAY true here and false for
							// download-only.
							if (track.isCacheable() && !track.getSource().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(track.getUri(), false, true);
								}
								else {
									Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
									intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", track.getUri());
									intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
	
				case 12: // download only
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							if (track.isCacheable() && !track.getSource().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(track.getUri(), false, false);
								}
								else {
									Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
									intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", track.getUri());
									intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
	
				case 13: // cancel download
					if (playlist != null && cacheService != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							cacheService.cancelDownload(track.getUri());
						}
					}
					break;
	
				case 14:
					playTrackAt(index);
					break;
	
				case 15:
					playTrackAt(index);
					break;
	
				case 16: // pause
					// Pause and stop act only on the row that is current in the list the service
					// is playing.
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(),
								null,
								this,
								audioService.getClass());
						startService(intent);
					}
					break;
					
				case 17: // stop
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(),
								null,
								this,
								audioService.getClass());
						startService(intent);
					}
					break;
					
				case 18: // clear resume point
					if (audioService != null && playlist != null) {
						boolean reset = false;
						// For the playing row the service also seeks to 0. For any other row only
						// the cache's stored progress is reset, which needs a bound cache service.
						// Rows are redrawn only if something was reset.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUriAt(index), 0);
							}
							reset = true;
						}
						else {
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUriAt(index), 0);
								reset = true;
							}
						}
						if (reset) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
					
				case 19: // delete cached file
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							// Uses the bound cache service when there is one, and otherwise a
							// DELETE intent.
							if (cacheService != null) {
								cacheService.deleteCache(track.getUri());
							}
							else {
								Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
								intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", track.getUri());
								startService(intent);
							}
						}
					}
					break;
					
				default:
					// Unknown groups and items without an id go to the superclass.
					result = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep the ids from their own layout, so later
			// findViewById calls for play, pause and the time views work.
			controlsStub.setInflatedId(View.NO_ID);
			View controls = controlsStub.inflate();
			if (controls == null) {
				controlsStub.setVisibility(View.GONE);
			}
			else {
				TextView typfaceView = (TextView) controls.findViewById(R.id.track_title);
				if (typfaceView != null) {
					// An unparsable colour is ignored, and the title keeps its layout colour.
					try {
						typfaceView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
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
		
		// Reads the theme only if it is still unset.
		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeId(this);
		}

		boolean statusBarColors = false;
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, statusBarColors, sStyler.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}

		final ListView list = getListView();
		registerForContextMenu(list);

		backgroundView = (ImageView) findViewById(R.id.background_image); 
		if (backgroundView != null) {
			ImageLoader.loadImage(backgroundView, this.getResources(), R.drawable.audio94044_background_image);
		}

		boolean infoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Info was pending if a fetch was in progress or the dialog was open.
			infoPending = pendingItem != null || showingTrackInfo;
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts the previous title back on screen and into statusText.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			infoPending = false;
		}

		firstLoad = (savedInstanceState == null);

		// When the manager is not already busy, an expandable list is loaded from the saved file
		// and any other list is built straight from the resource arrays. When it is busy, only the
		// flags and spinner are set, and the running job's broadcast delivers the list.
		if (!Audio94044_PlaylistManager.isLoadingOrExpanding(this)) {
			expandable = Playlist.isExpandable(this,
					R.array.Audio94044_track_types,
					R.array.Audio94044_track_files);
			if (expandable) {
				needRefreshAction = true;
				// The maximum age is 86,400,000 ms (24 hours), or 0 when track info was showing or
				// being fetched.
				startPlaylistLoad((!showingTrackInfo && !infoPending) ? 86400000L : 0L);
			}
			else {
				playlist = new PlaylistExpander(this)
				.setId("Audio94044/playlist_527128_499528_94044")
				.setTracks(this,
						R.array.Audio94044_track_files,
						R.array.Audio94044_track_titles,
						R.array.Audio94044_track_descriptions,
						R.array.Audio94044_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				populateList(list);
			}
		}
		else {
			if (savedInstanceState == null) {
				// Both flags are computed only on a fresh start; after recreation the values
				// restored above are kept.
				needRefreshAction = expandable = Playlist.isExpandable(this,
						R.array.Audio94044_track_types,
						R.array.Audio94044_track_files);
			}
			if (Audio94044_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ThemeHelper2.apply(this);
		
		// The display rotation at creation time is recorded.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	void populateList(ListView list) {
		if (list != null) {
			// The adapter is made once and afterwards only given the new list, so the rows keep
			// the same adapter object.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94044));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				// Restores the scroll saved by saveListPosition; with nothing saved it goes to the
				// top.
				getListView().setSelectionFromTop(index, top);
			}
			
			// Runs once per fresh start, and only when the service is already bound. If the
			// service asks for a start, or is paused on a different list, track 0 of this list is
			// started.
			if (firstLoad && (playlist != null) && (audioService != null)) {
				Playlist serviceList = audioService.getPlaylist();
				boolean listsMatch = playlist.isSamePlaylist(serviceList);
				if (audioService.isIdle() || (audioService.isPaused() && !listsMatch)) {
					playTrackAt(0);
				}
				// Cleared even when nothing was started, so later calls never auto-start. Without
				// a bound service, the check waits for a later call.
				firstLoad = false;
			}
		}
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext(),
			Audio94044_PlaylistManager.class);
		// The list has an id, modes and owner but no tracks. It is published as the manager's
		// current playlist, and the intent carries the resource-array ids used to fill it.
		Playlist expandedPlaylist = new PlaylistExpander(this)
		.setId("Audio94044/playlist_527128_499528_94044")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlayOrder(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
		if (expandedPlaylist != null) {
			Audio94044_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94044_track_files);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94044_track_titles);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94044_track_descriptions);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94044_track_types);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94044_playlist.json");
			// The manager is told to save after expanding, and the result arrives as a
			// PLAYLIST_EXPANDED broadcast.
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// If no shell list can be built, the existing playlist is shown again.
			populateList(getListView());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (expandable) {
			boolean adsEnabled = AdManager.isEnabled();
			PlaylistStatus status = Audio94044_PlaylistManager.readStatus(this);
			// EXPANDED leads to another expansion and SAVED to a reload limited to 24 hours; any
			// other status does nothing.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState2 != null) {
			getListView().onRestoreInstanceState(listState2);
			// Cleared after use so that a later resume does not jump back to an old scroll
			// position.
			listState2 = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState2 = state.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set just before a configuration change; onPause sets it back to false.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Kept in the field too, so onResume can restore the scroll even if the activity is not
		// recreated.
		listState2 = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState2);
		if (pendingItem != null) {
			state.putParcelable("GettingTrackInfo", pendingItem);
		}

		// Every key written here is read back in onCreate (or, for listState, in
		// onRestoreInstanceState).
		state.putString("LastBad7Html", lastHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				infoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		state.putString("TrackInfoTitle", infoTitle);
		state.putString("TrackInfoAlbum", infoAlbum);
		state.putString("TrackInfoArtist", infoArtist);
		state.putString("TrackInfoYear", infoYear);
		state.putString("TrackInfoShoutcast", infoShoutcast);
		state.putString("TrackInfoDescription", infoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressPending);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", expandable);
		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
		
		playbackType = PodcastPreferences.getPlaybackMode(this);
		
		// Binding and each registration are guarded, so a repeated onStart without onStop does not
		// bind or register twice.
		if (!bound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound too; its connection selects this screen's cache file.
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			// Receives the audio service's state, text, position, track and error broadcasts.
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio94044$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio94044$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio94044$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Brings the bar, times and buttons up to date for a service that was connected earlier.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The list is saved only when expandable and the manager is not already saving or
		// expanding it.
		if (expandable && !Audio94044_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		if (bound) {
			unbindService(audioConnection);
			bound = false;
			bindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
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
		// Cached views are dropped so that the next refresh looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();

		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	final void savePlaylist() {
			Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.action.SAVE",
					null,
					this,
					Audio94044_PlaylistManager.class);		
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94044_playlist.json");
			// The list is placed in the manager's static slot before the SAVE intent is started.
			Audio94044_PlaylistManager.setCurrentPlaylist(playlist);
			startService(intent);
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int i = v.getId();
			if (i == R.id.play) {
				if (audioService != null) {
					// The play button always hands this activity's list to the service, playing
					// its current index or 0 when there is no list.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
					intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else
			if (i == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}
			}
			else
			if (i == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}
			}
			else
			if (i == R.id.prev) {
				// With this list playing, the service changes track. Otherwise only the activity's
				// current index moves and the rows are redrawn, so nothing starts playing.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			if (i == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(TrackChangeReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			if (i == R.id.indicator_shuffle_box) {
					if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
						setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					}
					else {
						setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
			}
			else
			if (i == R.id.indicator_repeat_box) {
				// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast for each step.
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
						
					default:
						break;
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The entry's item id stores the raw list position, which onContextItemSelected offsets
		// again, while the header and checks use the offset playlist index.
		int index = acmi.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6,
						acmi.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry appears only on devices that hasTelephony treats as phones.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1,
						acmi.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2,
						acmi.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3,
						acmi.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4,
						acmi.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogBuilder.buildAboutDialog(this);
				break;
				
			case DIALOG_TRACK_INFO:
				// The view is kept in a field so that onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new PlayerClickListener(this))
				.setOnCancelListener(new PlayerCancelListener(this))
				.create();
				break;
				
			// An indeterminate spinner, shown while onPrepareDialog runs the metadata fetch.
			case DIALOG_TRACK_INFO_PROGRESS:
				ProgressDialog pdialog = new ProgressDialog(this);				
				dialog = pdialog;				
				pdialog.setMessage(getString(R.string.getting_track_info));
				pdialog.setIndeterminate(true);
				pdialog.setOnCancelListener(new PlayerTaskCancelListener(this));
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
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built now, so it reflects what was playing when the menu
					// was created.
					Intent shareIntent = buildShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists; a spinner requested earlier is
		// shown once the item is found.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshSpinner();
			}
		}
		else {
			menu.removeItem(R.id.refresh);
			refreshItem = null;
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		// A fetch still running is cancelled so that it does not report back to a destroyed
		// activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		
		// Drops the background image drawables when the activity is destroyed.
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = positionOffset + position;
		// Negative indices are skipped.
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}
				break;
				
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				break;
					
			case R.id.share:
				Intent sendIntent = buildShareIntent();
				startActivity(sendIntent);
				break;			

			// These return false, so the item still reaches ThemeHelper and the superclass after
			// the mode is set.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				result = false;
				break;
				
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				result = false;
				break;
				
			case R.id.repeat_mode_off:
				// Repeat items count as handled only when a playlist exists.
				result = (playlist != null);
				if (result) {
					setRepeatMode(RepeatMode.OFF, null);
				}
				break;
				
			case R.id.repeat_mode_single:
				result = (playlist != null);
				if (result) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				break;
				
			case R.id.repeat_mode_all:
				result = (playlist != null);
				if (result) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				break;
				
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				// This toast is shown every time, whether or not a playlist exists.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
					
			default:
				result = false;
				break;
		}
		
		// An item not handled here is offered to ThemeHelper and then to the superclass.
		return result || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);

		super.onPause();
		// Saves the scroll and current track each time the activity goes to the background.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each section (artist, album, year, stream status, description) shows its heading,
			// divider and text only when its string is non-empty, and hides all three otherwise.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (infoTitle != null && infoTitle.length() > 0) {
						textView.setText(infoTitle);
					}
					else {
						// An empty title gets a placeholder instead of being hidden.
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (infoArtist != null && infoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (infoYear != null && infoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (infoShoutcast != null && infoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (infoDescription != null && infoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// ScrollToRunnable3 is posted on the scroll view and runs after the
							// current layout pass is queued.
							scrollView.post(new ScrollToRunnable3(this, scrollView));
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_TRACK_INFO_PROGRESS) {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					final String url = item.getUri();
					// A live stream is fetched only when its URL differs from lastHtml; otherwise
					// the dialog opens with empty metadata.
					boolean different = isDifferentFromLastHtml(url);
					if (different) {
						pendingItem = item;
						AudioItemListener listener = new AudioItemListener(this, item);
						MetadataTask2 task = new MetadataTask2(listener);
						trackInfoTask = task;
						task.execute(new String[] { url });
					}
					else {
						showTrackInfo(item, TrackMetadata.empty());
					}					
				}
				else {
					pendingItem = item;
					TrackInfoCallback15 listener = new TrackInfoCallback15(this, item);
					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(listener);
						trackInfoTask = task;
						try {
							String path = item.getUri();
							// An asset path is joined to the folder. Example: folder "F", URI "x"
							// → "F/x". An empty folder leaves the URI unchanged.
							String folder = playlist != null ? playlist.getFolder() : "Audio94044/playlist_527128_499528_94044";
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							AssetFileDescriptor descriptor = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[] { descriptor });
						}
						catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable7(this, item));
							}
						}
					}
					else {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
				// With no pending item, TrackInfoErrorRunnable11 is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable11(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
		    SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				// Ticks the submenu entries that match the stored shuffle and repeat modes.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					item = submenu.findItem(R.id.shuffle_mode_off);
				}
				else {
					item = submenu.findItem(R.id.shuffle_mode_on);
				}
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		int id = 0;
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
		    if (submenu != null) {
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
				item = submenu.findItem(id);
				if (id != 0 && item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	private void setTotalTime(String time) {
		// Looked up lazily because the controls come from an inflated stub.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	final void setTrackTitle(String title) {
		// Stored even when the view is missing, so the text is still saved and compared by the
		// receivers.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// getString returns the OFF name when nothing is stored, so the fallbacks below run
			// only when the preferences object is null. An unknown stored name makes valueOf
			// throw.
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	final PlayOrder getShuffleMode() {
		PlayOrder shuffle = null;
		SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// As with repeat, the stored value wins. A missing key gives SEQUENTIAL, and an
			// unknown name throws.
			shuffle = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffle == null) {
			if (playlist != null) {
				shuffle = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				shuffle = audioService.getPlayOrder(); 
			}
			else {
				shuffle = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffle;
	}

}

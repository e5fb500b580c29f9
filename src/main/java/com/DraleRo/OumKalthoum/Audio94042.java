/*
 * Shows a list of tracks with transport controls and drives playback by sending intents to a bound
 * AudioService, while a separate cache service handles downloads and stored positions. On create,
 * the playlist either comes from the playlist manager service, when the resource track arrays are
 * expandable, or is built directly from those arrays. The manager's replies arrive as broadcasts
 * that replace the playlist field. onStart binds both services and registers three receivers,
 * which keep the title, seekbar and play/pause buttons in step with playback; onStop unbinds and
 * unregisters them, so they are live only between start and stop. Shuffle and repeat modes persist
 * in shared preferences and are read back on every query. The list position and the track info
 * dialog's fields survive recreation through preferences and the saved-instance bundle.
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

public class Audio94042 extends SherlockListActivity implements View.OnClickListener
	{
	/**
	 * Keys for values onSaveInstanceState writes to the bundle and onCreate reads back on
	 * recreation.
	 */
	static private final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
	static private final String BUNDLE_LAST_BAD7_HTML = "LastBad7Html";
	static private final String BUNDLE_NEED_REFRESH_MENU_ITEM = "NeedRefreshAction";
	static private final String BUNDLE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	static private final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	static private final String BUNDLE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	static private final String BUNDLE_STATUS_TEXT = "StatusText";
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;

	private static final int DIALOG_TRACK_INFO_LOADING = 3;

	static boolean autoPlayEnabled = true;

	/**
	 * Preference keys under PREFERENCES_NAME; each value stored is the enum constant's name().
	 */
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_SHUFFLE_MODE = "PLAYLIST_MODE";
	private static final String PREFERENCES_NAME = "com.DraleRo.OumKalthoum.AudioActivity";

	/**
	 * Shared by every instance; onCreate asks it whether the action bar shows home-as-up at the
	 * list level.
	 */
	private static HomeAsUpHelper styler = new HomeAsUpHelper();

	private Audio94042$PlaylistManagerReceiver playlistReceiver;
	
	private PlaylistCacheSyncTask2 trackInfoTask;

	/**
	 * Inflated once in onCreateDialog; onPrepareDialog fills it each time the dialog is shown, and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * Scroll offset of the track info dialog, saved and restored under the key TrackInfoScrollY
	 * and given back to the dialog through ScrollRestoreRunnable.
	 */
	int trackInfoScrollY;

	/**
	 * The trackInfo strings are set by fillTrackInfo and shown by onPrepareDialog; a null or empty
	 * value hides that row of the dialog.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Item whose info is being fetched: set before the loading dialog opens, cleared by
	 * showTrackInfo, onDestroy or a failed asset open, and saved across recreation.
	 */
	AudioItem pendingItem;

	/**
	 * The running metadata task; onDestroy cancels it.
	 */
	TrackInfoTask infoTask;

	/**
	 * isNewHtml compares a live stream's URI against this; the value is restored from the bundle.
	 */
	volatile String lastHtml; // We only want to start a new task if the AudioItem HTML is different.

	/**
	 * True when the track arrays have to go through the playlist manager; it gates loading in
	 * onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * True only when the activity was created without saved state; refreshList uses it once to
	 * start the first track and then clears it.
	 */
	boolean firstLaunch;
	
	private boolean retainingInstance;
	
	/**
	 * List view state carried from onRestoreInstanceState to onResume, which applies it once and
	 * clears it.
	 */
	private Parcelable listState;
	
	/**
	 * The refresh action item, or null before the menu exists or when the menu has no refresh
	 * action.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records a spinner request made before the refresh item existed; onCreateOptionsMenu replays
	 * it.
	 */
	private boolean progressWhenReady;

	/**
	 * Whether the options menu keeps the refresh item; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;

	boolean showingTrackInfo;

	/**
	 * Added to adapter positions to turn them into playlist indexes in the click and context menu
	 * handlers.
	 */
	private int listOffset;

	/**
	 * The screen's playlist; it stays null until it is built or loaded, and the playlist receiver
	 * replaces it on each load or expansion.
	 */
	Playlist playlist;
	
	PlaylistLoadTask listTask;

	private PlaybackMode streamType = PlaybackMode.STREAM;

	/**
	 * Package-visible so the receivers can use it; updateProgressUi looks it up again on each call
	 * and onStop clears it.
	 */
	SeekBar seekBar;

	TextView currentTimeView;

	private TextView totalTimeView;

	private TextView titleView;

	private ImageView backgroundImage;

	private ImageButton playButton;
	
	private ImageButton pauseButton;

	/**
	 * Last text given to setTrackTitle; it is saved across recreation and compared with the
	 * no-track string by the audio receiver.
	 */
	String statusText;

	/**
	 * Null until the service connection provides it, and cleared in onDestroy; callers check it
	 * for null before use.
	 */
	AudioService audioService;

	/**
	 * -1 means not chosen yet; onCreate replaces it with the theme id.
	 */
	int playerType = -1;

	private Audio94042$AudioServiceReceiver audioServiceReceiver;

	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds only while it
	 * is true.
	 */
	boolean serviceReady;

	/**
	 * When this is null, the cache actions fall back to startService intents.
	 */
	AudioCacheService audioCacheService;

	private Audio94042$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * A single toast reused by showToast, so each new message replaces the text of the same toast.
	 */
	private Toast toast = null;

	/**
	 * Together with bindRequested, this stops onStart and playTrack from binding the audio service
	 * a second time before the connection arrives.
	 */
	boolean serviceConnected = false;

	private boolean bindRequested = false;

	/**
	 * Feature switches read by the context menu and options menu code.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;

	boolean keepPlaying = false;

	/**
	 * Created with the activity, so the runnables posted from task callbacks run on the activity's
	 * thread.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;

	private ServiceConnection serviceConnection = new PlaybackServiceConnection94042(this);
	
	private ServiceConnection bindConnection = new CacheServiceConnection94042(this);

	/**
	 * Ticker that the receivers start when playback pauses and stop when it prepares, plays or
	 * stops.
	 */
	ProgressTicker controls = new ProgressTicker(new BlinkRunnable94042(this));

	/**
	 * Posted on the seekbar 1000 ms after updateProgressUi finds the service playing.
	 */
	Runnable progressUpdater = new ProgressRunnable(this);

	/**
	 * Builds "title (artist, album, year)" from the parts that are present, uses the URI when
	 * there is no title, adds the URI when the item asks for it, and wraps the result in the
	 * listening_to string. Example: title "A", no artist, album "B", year "1960" gives "A (B,
	 * 1960)". A null item still yields the wrapper, with an empty name.
	 */
	private String describeItem(AudioItem item)
		{
		String name = "";
		if (item != null)
			{
			String categoryName = item.getTitle();
			String artist;
			// Without a title the URI is used as the name, and the showsUri step below is skipped,
			// so the URI never appears twice.
			if (categoryName == null || categoryName.length() <= 0)
				{
				String title = item.getUri();
				if (title != null && title.length() > 0)
					name = item.getUri();
				}
			else
				{
				artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Separators are added only between parts that are present; with none of the three
				// parts the bare title is used, with no parentheses.
				if (hasArtist || hasAlbum || hasYear)
					{
					name = categoryName + " (";
					if (hasArtist)
						{
						name = name + artist;
						if (hasAlbum)
							name = name + ", " + album;
						if (hasYear)
							name = name + ", " + year;
						}
					else if (hasAlbum)
						{
						name = name + album;
						if (hasYear)
							name = name + ", " + year;
						}
					else if (hasYear)
						name = name + year;
					name = name + ")";
					}
				else
					name = categoryName;
				// The URI goes after a single space, and the space is added only when there is
				// already some text.
				if (item.showsUri())
					{
					if (name.length() > 0)
						name = name + " ";
					name = name + item.getUri();
					}
				}
			}
		return getString(R.string.listening_to, name);
		}

	/**
	 * Needs mounted external storage and a valid index into a non-null playlist, and refuses live
	 * streams, as well as ringtones on devices without a phone radio. Otherwise it passes the
	 * item, the playlist folder and the type to SetRingtoneService, whose result comes back as a
	 * broadcast. type must be one of the three RingtoneManager types, because getRingtoneTypeName
	 * throws for any other.
	 */
	private void setAsSound(int index, int type)
		{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
			AudioItem track = null;
			if (playlist != null)
				{
				if (playlist.isValidIndex(index))
					track = playlist.getItem(index);
				if (track != null)
					{
					if (track.getSource().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
						        Toast.LENGTH_LONG).show();
					else if (!isVoiceCapable() && type == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					else
						{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", track);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
						}
					}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
			        Toast.LENGTH_LONG).show();
		}

	/**
	 * Asks the playlist manager to load the saved playlist file, no older than maxAge
	 * milliseconds; the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the
	 * playlist receiver.
	 */
	private void loadPlaylist(long maxAge)	
		{
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94042.PlaylistManager.action.LOAD", null, this,
		        Audio94042_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94042_playlist.json");
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
		}
	
	/**
	 * Binds the playlist to the list, restores the saved scroll position, and on first launch may
	 * start playback. A null list does nothing; otherwise the activity's own list view is the one
	 * scrolled.
	 */
	void refreshList(ListView list)
		{
		// If we have a ListView, bind it to a PlaylistAdapter. If one already exists, just ask it to refresh its data
		// from the Playlist.
		if (list != null)
			{
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94042));
			else
				{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
				}
			// Restore the saved scroll position of the list.
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null)
				{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
				}
			// On first launch, start the first track if the service calls for it.
			if (firstLaunch && playlist != null && audioService != null)
				{
				boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && ! isActive))
					playTrack(0);
				firstLaunch = false;
				}
			}
		}

	// Fills the track info dialog fields from the item and its stream metadata.
	void fillTrackInfo(AudioItem item, TrackMetadata metadata)
		{
		// TrackMetadata.empty() is compared by reference and treated like null, giving the bare
		// title and an empty stream block.
		if (metadata != null && metadata != TrackMetadata.empty())
			{
			String separator = System.getProperty("line.separator");
			// When the stream reports a song, it goes under the item title after two line
			// separators.
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// Five lines: online when the status is nonzero, otherwise offline, then listener
			// counts, peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
			        .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
			                : getString(R.string.metadata_status_offline)).append(separator)
			        .append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
			                metadata.getUniqueListeners())).append(separator)
			        .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(separator)
			        .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(separator)
			        .append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
			}
		else
			{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
			}
		// Artist, album and year are always cleared, so those rows stay hidden in the dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
		}

	/**
	 * Clears the loading state at once and posts the dialog change to the handler, so it runs on
	 * the activity's thread even when called from a task callback.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata metadata)
		{
		infoTask = null;
		pendingItem = null;
		if (handler != null)
			handler.post(new ShowTrackInfoRunnable94042(this, item, metadata));
		}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlayOrder mode)
		{
		ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
		if (image != null)
			switch (mode)
				{
			case SEQUENTIAL:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
				}
		}

	/**
	 * Applies the mode to the local playlist, shuffling it when turning shuffle on, and then to
	 * the service's playlist. It persists the mode and shows the optional toast.
	 */
	private void setShuffleMode(PlayOrder mode, String toast)
		{
		if (playlist != null)
			{
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
				playlist.shuffle();
			}
		Playlist pl;
		if (audioService != null)
			pl = audioService.getPlaylist();
		else
			pl = null;
		if (pl != null)
			{
			pl.setPlayOrder(mode);
			// The service's playlist is shuffled only when there is no local playlist or its order
			// differs from the local one, so a playlist already in the same order keeps the order
			// just produced.
			if (mode == PlayOrder.SHUFFLE && (playlist == null || ! pl.hasSameOrder(playlist)))
				pl.shuffle();
			}
		updateShuffleIndicator(mode);
		// Persist the state.
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null)
			{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
				{
				editor.putString(PREF_SHUFFLE_MODE, mode.name());
				editor.commit();
				}
			}
		// Show a popup confirming the current state of shuffle.
		if (toast != null && toast.length() > 0)
			showToast(toast);
		}

	/**
	 * Picks the icon for each of the three repeat modes; anything else shows repeat off.
	 */
	void updateRepeatIndicator(RepeatMode mode)
		{
		ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
		if (image != null)
			switch (mode)
				{
			case OFF:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				}
		}

	/**
	 * Applies the mode to the service and the local playlist, then updates the icon, persists the
	 * mode and shows the optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toast)
		{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		// Persist the state.
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null)
			{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
				{
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
				}
			}
		// Show a popup confirming the current state of repeat.
		if (toast != null && toast.length() > 0)
			showToast(toast);
		}

	/**
	 * The pause button shows only when the caller reports playing and this screen's playlist is
	 * the service's; otherwise the play button shows, so exactly one of them is visible.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
		{
		boolean playlistActive = isPlaying && isPlaylistActive();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			if (playlistActive)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			if (playlistActive)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}

	// Whether the cache service holds a downloaded copy of the given URI.
	boolean isCached(String uri)
		{
		// Asks the cache service for the file path of the URI and checks that the file exists;
		// with no cache service bound, the answer is false.
		return audioCacheService != null && uri != null && uri.length() > 0
		        && new File(audioCacheService.getFilePath(uri)).exists();
		}
	
	/**
	 * A null URI never counts as new, so it takes the cached path in onPrepareDialog.
	 */
	boolean isNewHtml(String html)
		{
		return html != null && ! html.equals(lastHtml);
		}

	/**
	 * Selects the index, gives the playlist to the service, and starts the service's play action
	 * with that index. The list adapter must already be set, because the track is read from it.
	 */
	void playTrack(int index)
		{
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem track = (AudioItem) getListAdapter().getItem(index);
		if (track != null && audioService != null)
			{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Autoplay is turned off before the explicit play request is sent.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the title view makes the next updateProgressUi reload the view and set the
			// title from the service.
			titleView = null;
			// When the service is not connected yet, it is also bound with the same intent;
			// otherwise the progress UI is refreshed right away.
			if (! serviceConnected)
				{
				bindRequested = true;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
				}
			else
				updateProgressUi();
			}
		}

	private void showToast(String toast)
		{
		if (toast != null && toast.length() > 0)
			{
			if (this.toast == null)
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (this.toast != null)
				{
				this.toast.setText(toast);
				this.toast.show();
				}
			}
		}

	/**
	 * Returns the display name for the three RingtoneManager types and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getRingtoneTypeName(int type)
		{
		String result;
		switch (type)
			{
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
			}
		return result;
		}

	/**
	 * Both time setters look up their views lazily and do nothing when the layout has no such
	 * view.
	 */
	private void setTotalTime(String text)
		{
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(text);
		}

	final void setCurrentTime(String text)
		{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
		}

	/**
	 * Builds an empty playlist shell with the fixed id and the persisted modes, and publishes it
	 * through the manager's static setter. It then starts the EXPAND action with the resource
	 * array ids, asking for the result to be saved, and shows the refresh spinner. The playlist
	 * receiver handles the reply.
	 */
	final void expandPlaylist()
		{
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94042.PlaylistManager.action.EXPAND", null,
		        getApplicationContext(), Audio94042_PlaylistManager.class);
		Playlist result = new PlaylistExpander(this).setId("Audio94042/playlist_527128_499528_94042").setSource(
		        PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(
		        getClass().getName()).build();
		if (result != null)
			{
			Audio94042_PlaylistManager.setCurrentPlaylist(result);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
			        R.array.Audio94042_track_files);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
			        R.array.Audio94042_track_titles);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			        R.array.Audio94042_track_descriptions);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			        R.array.Audio94042_track_types);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94042_playlist.json");
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
			}
		else
			{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
			}
		}
	
	/**
	 * statusText is recorded even when the title view is missing, so it can still be saved and
	 * compared.
	 */
	final void setTrackTitle(String title)
		{
		statusText = title;
		if (titleView == null)
			titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null)
			titleView.setText(title);
		}

	/**
	 * Reads the persisted repeat mode, with OFF as the default. valueOf throws on a stored name
	 * that matches no constant and never returns null, so the fallback chain below runs only when
	 * there are no preferences.
	 */
	final RepeatMode getRepeatMode()
		{
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null)
			mode = RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
		if (mode == null)
			{
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
			}
		return mode;
		}

	/**
	 * The same as getRepeatMode, for play order, with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode()
		{
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null)
			mode = PlayOrder.valueOf(prefs.getString(PREF_SHUFFLE_MODE, PlayOrder.SEQUENTIAL.name()));
		if (mode == null)
			{
			if (playlist != null)
				mode = playlist.getPlayOrder();
			else if (audioService != null)
				mode = audioService.getPlayOrder();
			else
				mode = PlayOrder.SEQUENTIAL;
			}
		return mode;
		}

	/**
	 * Stores the first visible row and the pixel offset of its top, plus the playlist's player
	 * state and current index. Example: with row 5 first and scrolled 12 px above the top edge,
	 * listIndex is 5 and listTop is -12, which setSelectionFromTop later restores.
	 */
	private void saveListPosition()
		{
		int index = getListView().getFirstVisiblePosition();
		View top = getListView().getChildAt(0);
		int offset = top == null ? 0 : top.getTop();
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null)
			{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
				{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);
				if (playlist != null)
					{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
				editor.commit();
				}
			}
		}

	/**
	 * Compares playlists with isSamePlaylist rather than by reference, so a reloaded copy of the
	 * same playlist still counts as active.
	 */
	final boolean isPlaylistActive()
		{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		}

	/**
	 * Only a phone type of NONE counts as not voice-capable; a missing telephony service counts as
	 * capable.
	 */
	private boolean isVoiceCapable()
		{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

	/**
	 * Prefers the service's now-playing text, ignoring the no-track placeholder, and adds the URI
	 * when the item asks for it. Without a track on the service it describes the playlist's
	 * current item, and as a last resort it names the app.
	 */
	private Intent createShareIntent()
		{
		// Build the share text from the item playing.
		String text = "";
		if (audioService != null && audioService.hasTrack())
			{
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				text = getString(R.string.listening_to, title);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri())
				{
				if (text.length() > 0)
					text = text + " ";
				text = text + item.getUri();
				}
			}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
			text = describeItem(playlist.getCurrentItem());
		if (text.length() == 0)
			text = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, playerType));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
		}
	
	/**
	 * Without a refresh item yet, it only sets a flag that onCreateOptionsMenu replays when the
	 * menu is built.
	 */
	private void showRefreshProgress()
		{
		if (refreshMenuItem != null)
			{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
			}
		else
			progressWhenReady = true;
		}
	
	/**
	 * Always clears the pending flag, so a spinner requested earlier is not shown once the work is
	 * done.
	 */
	final void hideRefreshProgress()
		{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressWhenReady = false;
		}

	/**
	 * Enables the seekbar only while this screen's playlist is the service's. With a track loaded
	 * it syncs the maximum, position and times, treating -1 as 0:00. It schedules the next update
	 * after 1000 ms only while playing, and reinstalls the seek listener and the button state on
	 * each call.
	 */
	final void updateProgressUi()
		{
		// If there's nothing playing, disable the seekbar, otherwise enable it and ticker.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			{
			if (audioService != null && isPlaylistActive())
				{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
					{
					seekBar.setMax(audioService.getDuration());
					if (titleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int currentTime = audioService.getPosition();
					if (currentTime != -1)
						{
						seekBar.setProgress(currentTime);
						setCurrentTime(TimeFormatter.format(currentTime));
						}
					else
						{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
						}
					int totalTime = audioService.getDuration();
					if (totalTime != -1)
						setTotalTime(TimeFormatter.format(totalTime));
					else
						setTotalTime("0:00");
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
					}
				else
					seekBar.setProgress(0);
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener94042(this));
				updatePlayPauseButtons(audioService.isPlaying());
				}
			else
				seekBar.setEnabled(false);
			}
		}

	/**
	 * The intent carries only the file name, so the playlist itself is handed to the manager
	 * through its static setter before the save starts.
	 */
	final void savePlaylist()
		{
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94042.PlaylistManager.action.SAVE", null, this,
		        Audio94042_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94042_playlist.json");
		Audio94042_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		super.onActivityResult(requestCode, resultCode, data);
		}

	@Override
	public void onBackPressed()
		{
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
		}

	/**
	 * Routes the control buttons. Play hands the playlist to the service and plays the current
	 * index, or 0 without a playlist. Prev and next go through the service when this playlist is
	 * active, and otherwise only move the local selection and redraw. The shuffle box toggles, and
	 * the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, OFF.
	 */
	@Override
	public void onClick(View view)
		{
		if (view != null)
			{
			int id = view.getId();
			if (id == R.id.play)
				{
				if (audioService != null)
					{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
					        playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
					}
				}
			else if (id == R.id.pause)
				{
				if (audioService != null)
					{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
					}
				}
			else if (id == R.id.stop)
				{
				if (audioService != null)
					{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
					}
				}
			else if (id == R.id.prev)
				{
				if (isPlaylistActive())
					{
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
					}
				else if (playlist != null)
					{
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			else if (id == R.id.next)
				{
				if (isPlaylistActive()) 
					{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
					}
				else if (playlist != null)
					{
					playlist.moveToNext(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			else if (id == R.id.indicator_shuffle_box)
				{
				PlayOrder mode = getShuffleMode();
				// Any mode other than SEQUENTIAL counts as on, so the toggle turns it off.
				if (mode == PlayOrder.SEQUENTIAL)
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			else if (id == R.id.indicator_repeat_box)
				{
				RepeatMode mode = getRepeatMode();
				switch (mode)
					{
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
	 * The menu item id is the adapter position, shifted back by listOffset, and the group chooses
	 * the action: 14 and 15 play, 1 to 3 set ringtone, notification or alarm, 4 shares, 6 shows
	 * info, 11 and 12 download, 19 deletes the cache, 13 cancels, 16 pauses, 17 stops, 18 rewinds.
	 * An id of -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
		{
		int index = item.getItemId();
		boolean result = true;
		if (index != -1)
			{
			// Adjust the adapter position by the list offset.
			index += listOffset;
			int group = item.getGroupId();
			if (group == 14 || group == 15)
				playTrack(index);
			else if (group == 1)
				{
				if (ringtoneEnabled)
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
			else if (group == 3)
				{
				if (alarmEnabled)
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
			else if (group == 2)
				{
				if (notificationEnabled)
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
			else if (group == 4)
				{
				// Shares the described item; describeItem returns the listening_to wrapper even
				// when the item has no name parts.
				if (shareEnabled)
					{
					Intent intent = null;
					if (playlist != null)
						{
						AudioItem track = playlist.getItem(index);
						if (track != null)
							{
							String text = describeItem(track);
							if (text.length() == 0)
								text = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, playerType));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
							}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					else
						 Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (intent != null)
						startActivity(intent);
					}
				}
			else if (group == 6)
				{
				if (playlist != null)
					{
					AudioItem track = playlist.getItem(index);
					if (track != null)
						{
						// Both kinds of item take the same path here; onPrepareDialog then picks
						// the stream or file metadata task for pendingItem.
						if (track.getSource().isLiveStream())
							{
							pendingItem = track;
							showDialog(DIALOG_TRACK_INFO_LOADING);
							}
						else
							{
							pendingItem = track;
							showDialog(DIALOG_TRACK_INFO_LOADING);
							}
						}
					}
				}
			else if (group == 11)
				{
				if (playlist != null)
					{
					AudioItem track = playlist.getItem(index);
					// Only cacheable items that are not live streams can be downloaded. Groups 11
					// and 12 differ only in the autoplay flag, passed either to the bound cache
					// service or in the intent.
					if (track != null && track.isCacheable() && ! track.getSource().isLiveStream())
						{
						if (audioCacheService != null)
							audioCacheService.startDownload(track.getUri(), false, true);
						else
							{
							Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
							        getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", track.getUri());
							intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
							startService(intent);
							}
						}
					}
				}
			else if (group == 12)
				{
				if (playlist != null)
					{
					AudioItem track = playlist.getItem(index);
					if (track != null && track.isCacheable() && ! track.getSource().isLiveStream())
						{
						if (audioCacheService != null)
							audioCacheService.startDownload(track.getUri(), false, false);
						else
							{
							Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
							        getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", track.getUri());
							intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
							startService(intent);
							}
						}
					}
				}
			else if (group == 19)
				{
				if (playlist != null)
					{
					AudioItem track = playlist.getItem(index);
					if (track != null)
						{
						if (audioCacheService != null)
							audioCacheService.deleteCache(track.getUri());
						else
							{
							Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
							        getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", track.getUri());
							startService(intent);
							}
						}
					}
				}
			else if (group == 13)
				{
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (playlist != null && audioCacheService != null)
					{
					AudioItem track = playlist.getItem(index);
					if (track != null)
						audioCacheService.cancelDownload(track.getUri());
					}
				}
			else if (group == 16)
				{
				if (audioService != null && playlist != null)
					{
					// Pause and stop act only when the chosen row is the service's current track
					// in this same playlist.
					boolean activeTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (activeTrack)
						{
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
						}
					}
				}
			else if (group == 17)
				{
				if (audioService != null && playlist != null)
					{
					boolean activeTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (activeTrack)
						{
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
						}
					}
				}
			else if (group == 18)
				{
				// If the selected item is the active track, stop it first. Then reset its stored position to 0.
				if (audioService != null && playlist != null)
					{
					boolean changed = false;
					boolean activeTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					// For the active track, the service is seeked to 0 and any stored cache
					// progress reset. For another track, only the stored progress is reset, which
					// needs the cache service. The list redraws only if something changed.
					if (activeTrack)
						{
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUriAt(index), 0);
						changed = true;
						}
					else if (audioCacheService != null)
						{
						audioCacheService.setProgress(playlist.getUriAt(index), 0);
						changed = true;
						}
					if (changed)
						{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
						}
					}
				}
			else
				result = super.onContextItemSelected(item);
			}
		else
			result = super.onContextItemSelected(item);
		return result;
		}

	/**
	 * Inflates the control bar, wires the buttons, applies the theme and restores the bundle. It
	 * then obtains the playlist: from the manager when the track arrays are expandable, or built
	 * directly from them. When the manager is already busy, nothing new is started and the result
	 * reaches the receiver registered in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub toolbarStub = (ViewStub) findViewById(R.id.music_controls);
		if (toolbarStub != null)
			{
			toolbarStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id instead of replacing it with the stub's.
			toolbarStub.setInflatedId(View.NO_ID);
			View controls = toolbarStub.inflate();
			if (controls == null)
				toolbarStub.setVisibility(View.GONE);
			else
				{
				TextView textView = (TextView) controls.findViewById(R.id.track_title);
				if (textView != null)
					try
						{
						// parseColor throws IllegalArgumentException on a bad colour string; the
						// view then keeps its default colour.
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
						}
					catch (IllegalArgumentException e)
						{
						// Ignore it then.
						}
				}
			}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);
		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null)
			v.setOnClickListener(this);
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null)
			v.setOnClickListener(this);
		if (playerType == -1)
			playerType = ThemeHelper.getThemeId(this);
		// Initially we're always at the track list level, so set up the ActionBar appropriately.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			{
			ThemeHelper.setupActionBar(actionBar, false, styler.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, playerType);
			}
		ListView list = getListView();
		registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94042_background_image);
		if (savedInstanceState != null)
			{
			showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(BUNDLE_LAST_BAD7_HTML);
			String str = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);
			progressWhenReady = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_MENU_ITEM);
			playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE);
			}
		// Only a start without saved state counts as a first launch, so recreation never starts
		// playback on its own.
		firstLaunch = savedInstanceState == null;
		// If we're not loading or expanding the Playlist, determine whether the list type we have is supposed to be
		// expandable. If it is, then load the track data from the specific playlist.
		if (! Audio94042_PlaylistManager.isLoadingOrExpanding(this))
			{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio94042_track_types, R.array.Audio94042_track_files);
			if (playlistExpandable)
				{
				needRefreshAction = true;
				// Normally the saved file may be up to one day old (86400000 ms). A max age of 0
				// is passed when a track info dialog is showing or pending.
				loadPlaylist(!(showingTrackInfo || pendingItem != null) ? 86400000L : 0L);	
				}
			else
				{
				// Build the playlist from the track resource arrays.
				playlist = new PlaylistExpander(this).setId("Audio94042/playlist_527128_499528_94042").setTracks(
				        this, R.array.Audio94042_track_files, R.array.Audio94042_track_titles, R.array.Audio94042_track_descriptions,
				        R.array.Audio94042_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(
				        getRepeatMode()).setOwner(getClass().getName()).build();
				refreshList(list);
				}
			}
		else
			{
			// On a fresh start while the manager is busy, the flags are computed again; after
			// recreation the restored values are kept.
			if (savedInstanceState == null)
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Audio94042_track_types,
				        R.array.Audio94042_track_files);
			if (Audio94042_PlaylistManager.isExpanding(this))
				showRefreshProgress();
			}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper2.apply(this);	
		// The current rotation is recorded when the activity is created.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
		}

	/**
	 * Menu item ids are adapter positions; onContextItemSelected adds listOffset back. An index
	 * outside the playlist gets no items at all, and the ringtone entry needs a voice-capable
	 * device as well as the flag.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
		{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index))
			{
			AudioItem track = playlist.getItem(index);
			if (track != null)
				{
				menu.setHeaderTitle(track.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneEnabled && isVoiceCapable())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}

	/**
	 * The activity keeps each dialog after creating it, so these views are built once and
	 * onPrepareDialog refreshes their contents every time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
		{
		Dialog result;
		if (id == DIALOG_TRACK_INFO)
			{
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(
			        trackInfoView).setPositiveButton(android.R.string.ok, new OkClickListener(this)).setOnCancelListener(
			        new CancelListener(this)).create();
			}
		else if (id == DIALOG_TRACK_INFO_LOADING)
			{
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new InfoCancelListener(this));
			result = dialog;
			}
		else if (id == DIALOG_ABOUT)
			 result = AboutDialogBuilder.buildAboutDialog(this);
		else
			result = super.onCreateDialog(id);
		return result;
		}

	/**
	 * The share provider receives an intent built from the playback state at the moment the menu
	 * is created. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * requested earlier is applied to it here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// Set up the share action provider with the current share intent.
		if (shareMenuEnabled)
			{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
				{
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null)
					{
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
					}
				}
			}
		else
			menu.removeItem(R.id.share);
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
			{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
				showRefreshProgress();
			}
		else
			{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
			}
		return super.onCreateOptionsMenu(menu);
		}

	/**
	 * Cancels the metadata task and releases the service and background image references, clearing
	 * both drawables from the image view.
	 */
	@Override
	protected void onDestroy()
		{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		if (infoTask != null)
			{
			infoTask.cancel(true);
			infoTask = null;
			}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null)
			{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
			}
		}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
		{
		// A negative playlist index is ignored rather than played.
		int index = position + listOffset;
		if (index >= 0)
			playTrack(index);
		super.onListItemClick(l, v, position, id);
		}

	/**
	 * Shuffle items return false even after applying the mode, so ThemeHelper and the superclass
	 * still get the event. Repeat items count as handled only when a playlist exists, and
	 * otherwise change nothing. goto_current_track always shows the no-current-track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		boolean processed;
		int id = item.getItemId();
		if (id == R.id.stop)
			{
			processed = true;
			if (audioService != null)
				{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
				}
			}
		else if (id == R.id.refresh)
			{
			processed = true;
			saveListPosition();
			expandPlaylist();
			}
		else if (id == R.id.share)
			{
			processed = true;
			startActivity(createShareIntent());
			}
		else if (id == R.id.shuffle_mode_on)
			{
			processed = false;
			setShuffleMode(PlayOrder.SHUFFLE, null);
			}
		else if (id == R.id.shuffle_mode_off)
			{
			processed = false;
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			}
		else if (id == R.id.repeat_mode_off)
			{
			processed = false;
			if (playlist != null)
				{
				setRepeatMode(RepeatMode.OFF, null);
				processed = true; 
				}
			}
		else if (id == R.id.repeat_mode_single)
			{
			processed = false;
			if (playlist != null)
				{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true; 
				}
			}
		else if (id == R.id.repeat_mode_all)
			{
			processed = false;
			if (playlist != null)
				{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true; 
				}
			}
		else if (id == R.id.goto_current_track)
			{
			processed = true;
			if (playlist != null)
				{
				AudioService service = audioService;
				}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
		else
			processed = false;
		// Short-circuits: ThemeHelper and the superclass run only for items not handled above.
		return processed || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

	@Override
	protected void onPause()
		{
		AdManager.onActivityPaused(this);
		super.onPause();
		// The scroll position is saved on every pause, so refreshList can restore it after a
		// reload.
		saveListPosition();
		retainingInstance = false;
		}

	/**
	 * The track info dialog is filled only when showingTrackInfo is set. Each detail row, made of
	 * heading, line and text, is visible only when its value is non-empty, and the title falls
	 * back to the no-title string. Each time the loading dialog opens, a new metadata load starts
	 * for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
		{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO)
			{
			if (showingTrackInfo && trackInfoView != null)
				{
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
					{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
					}
				View v = trackInfoView.findViewById(R.id.artist_heading);
				View seperatorView = trackInfoView.findViewById(R.id.artist_line);
				TextView detailTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
					if (v != null)
						v.setVisibility(View.VISIBLE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.VISIBLE);
					if (detailTextView != null)
						{
						detailTextView.setText(trackInfoArtist);
						detailTextView.setVisibility(View.VISIBLE);
						}
					}
				else
					{
					if (v != null)
						v.setVisibility(View.GONE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.GONE);
					if (detailTextView != null)
						detailTextView.setVisibility(View.GONE);
					}
				v = trackInfoView.findViewById(R.id.album_heading);
				seperatorView = trackInfoView.findViewById(R.id.album_line);
				detailTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
					if (v != null)
						v.setVisibility(View.VISIBLE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.VISIBLE);
					if (detailTextView != null)
						{
						detailTextView.setText(trackInfoAlbum);
						detailTextView.setVisibility(View.VISIBLE);
						}
					}
				else
					{
					if (v != null)
						v.setVisibility(View.GONE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.GONE);
					if (detailTextView != null)
						detailTextView.setVisibility(View.GONE);
					}
				v = trackInfoView.findViewById(R.id.year_heading);
				seperatorView = trackInfoView.findViewById(R.id.year_line);
				detailTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
					if (v != null)
						v.setVisibility(View.VISIBLE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.VISIBLE);
					if (detailTextView != null)
						{
						detailTextView.setText(trackInfoYear);
						detailTextView.setVisibility(View.VISIBLE);
						}
					}
				else
					{
					if (v != null)
						v.setVisibility(View.GONE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.GONE);
					if (detailTextView != null)
						detailTextView.setVisibility(View.GONE);
					}
				v = trackInfoView.findViewById(R.id.shoutcast_heading);
				seperatorView = trackInfoView.findViewById(R.id.shoutcast_line);
				detailTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
					if (v != null)
						v.setVisibility(View.VISIBLE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.VISIBLE);
					if (detailTextView != null)
						{
						detailTextView.setText(trackInfoShoutcast);
						detailTextView.setVisibility(View.VISIBLE);
						}
					}
				else
					{
					if (v != null)
						v.setVisibility(View.GONE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.GONE);
					if (detailTextView != null)
						detailTextView.setVisibility(View.GONE);
					}
				v = trackInfoView.findViewById(R.id.description_heading);
				seperatorView = trackInfoView.findViewById(R.id.description_line);
				detailTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
					if (v != null)
						v.setVisibility(View.VISIBLE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.VISIBLE);
					if (detailTextView != null)
						{
						detailTextView.setText(trackInfoDescription);
						detailTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = ((ScrollView) trackInfoView.findViewById(R.id.scrollview));
						// Posted so the saved scroll offset is applied after the scroll view has
						// laid out its new text.
						if (scrollView != null)
							scrollView.post(new ScrollRestoreRunnable(this, scrollView));
						}
					}
				else
					{
					if (v != null)
						v.setVisibility(View.GONE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.GONE);
					if (detailTextView != null)
						detailTextView.setVisibility(View.GONE);
					}
				}
			}
		else if (id == DIALOG_TRACK_INFO_LOADING)
			{
			AudioItem item = pendingItem;
			if (item != null)
				{
				if (item.getSource().isLiveStream())
					{
					// A live stream fetches metadata only when its URI differs from lastHtml;
					// otherwise the dialog is shown at once with empty metadata.
					if (isNewHtml(item.getUri()))
						{
						pendingItem = item;
						TrackInfoCacheListener callback = new TrackInfoCacheListener(this, item);
						MetadataTask2 task = new MetadataTask2(callback);
						infoTask = task;
						task.execute(item.getUri());
						}
					else
						showTrackInfo(item, TrackMetadata.empty());
					}
				else
					{
					pendingItem = item;
					TrackInfoLoadedListener callback = new TrackInfoLoadedListener(this, item);
					if (item.isAsset())
						{
						MetadataExtractTask task = new MetadataExtractTask(callback);
						infoTask = task;
						try
							{
							String path = item.getUri();
							// Asset paths are relative to the playlist folder, or to the fixed
							// playlist id when there is no playlist. An empty or null root leaves
							// the path as it is.
							String root = playlist != null ? playlist.getFolder() : "Audio94042/playlist_527128_499528_94042";
							if (root != null && ! "".equals(root))
								path = root + "/" + path;
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(afd);
							}
						catch (IOException e)
							{
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null)
								handler.post(new EmptyTrackInfoRunnable(this, item));
							}
						}
					else
						{
						MetadataLoadTask task = new MetadataLoadTask(callback);
						infoTask = task;
						task.execute(item.getUri());
						}
					}
				}
			else
				// There is no pending item to load information for.
				if (handler != null)
					handler.post(new ToastRunnable(this));
			}
		}

	/**
	 * Checks the submenu entries that match the persisted shuffle and repeat modes each time the
	 * menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
		{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
			{
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
			if (shuffleSubMenu != null)
				{
				PlayOrder mode = getShuffleMode();
				MenuItem toCheck = shuffleSubMenu.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (toCheck != null)
					toCheck.setChecked(true);
				}
			}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
			{
			SubMenu repeatSubMenu = repeatItem.getSubMenu();
			if (repeatSubMenu != null)
				{
				RepeatMode mode = getRepeatMode();
				int id;
				switch (mode)
					{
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
				MenuItem toCheck = repeatSubMenu.findItem(id);
				if (toCheck != null)
					toCheck.setChecked(true);
				}
			}
		return super.onPrepareOptionsMenu(menu);
		}

	@Override
	protected void onRestart()
		{
		super.onRestart();
		// For an expandable playlist, the manager's last status decides what happens: EXPANDED
		// expands again, SAVED reloads with a one-day max age, and any other status does nothing.
		if (playlistExpandable)
			{
			AdManager.isEnabled();
			PlaylistStatus status = Audio94042_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
			}
		}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
		{
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stored here; onResume applies it once the list view is ready.
		listState = savedInstanceState.getParcelable("listState");
		}

	@Override
	protected void onResume()
		{
		super.onResume();
		if (listState != null)
			{
			getListView().onRestoreInstanceState(listState);
			listState = null;
			}
		AdManager.onActivityResumed(this);
		}

	@Override
	public Object onRetainNonConfigurationInstance()
		{
		// Marks that a configuration change is under way; onPause clears the flag again.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
		}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
		{
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// pendingItem is written only when set, so onCreate reads null when nothing was loading.
		if (pendingItem != null)
			outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, pendingItem);
		outState.putString(BUNDLE_LAST_BAD7_HTML, lastHtml);
		outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog's scroll offset is captured only while it is showing and inflated; otherwise
		// the key is absent and onCreate falls back to 0.
		if (showingTrackInfo)
			{
			if (trackInfoView != null)
				{
				View currentView = trackInfoView.findViewById(R.id.scrollview);
				if (currentView != null)
					{
					trackInfoScrollY = currentView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
					}
				}
			}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
		outState.putBoolean(BUNDLE_NEED_REFRESH_MENU_ITEM, needRefreshAction);
		outState.putBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(BUNDLE_STATUS_TEXT, statusText);
		}

	/**
	 * Binds the audio service once per start, since bindRequested blocks a second request before
	 * the connection arrives. It binds the cache service while that is not ready and registers
	 * each receiver that is not already registered. It then syncs the progress UI.
	 */
	@Override
	protected void onStart()
		{
		super.onStart();
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), playerType);
		streamType = PodcastPreferences.getPlaybackMode(this);
		// If the service connection isn't active and we haven't already requested an asynchronous service bind, do so
		// now.
		if (!serviceConnected && !bindRequested)
			{
			bindRequested = true;
			Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			}
		// The cache service is bound too; its connection selects this screen's cache file.
		if (!serviceReady) {
			bindService(new Intent(this, AudioCacheService.class), bindConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null)
			{
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			// Only state, position, now-playing text and error broadcasts have branches in the
			// audio receiver; the other actions here reach it and are ignored.
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio94042$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
			}
		if (ringtoneReceiver == null)
			{
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio94042$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
			}
		if (playlistReceiver == null)
			{
			IntentFilter filter = new IntentFilter(
			        "com.DraleRo.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94042.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio94042$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
			}
		updateProgressUi();
		}

	/**
	 * Saves the playlist unless the manager is already saving or expanding, then cancels the info
	 * task, unbinds both services and unregisters the receivers. It clears the cached views so
	 * they are looked up again on the next start, and hides the spinner.
	 */
	@Override
	protected void onStop()
		{
		super.onStop();
		if (playlistExpandable && ! Audio94042_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (trackInfoTask != null)
			{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
			}
		// Disconnect from AudioService and unregister any broadcasts we're listening for.
		if (serviceConnected)
			{
			unbindService(serviceConnection);
			serviceConnected = false;
			// Clearing bindRequested lets the next onStart bind again.
			bindRequested = false;
			}
		if (serviceReady) {
			unbindService(bindConnection);
			serviceReady = false;
		}
		if (audioServiceReceiver != null)
			{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
			}
		if (ringtoneReceiver != null)
			{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
			}
		if (playlistReceiver != null)
			{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
			}
		titleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
		}

	@Override
	protected void onUserLeaveHint()
		{
		AudioService service = audioService;
		}
	
	}

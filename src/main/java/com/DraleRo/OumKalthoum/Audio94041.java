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
 * An activity class that shows a list of media files and allows the user
 * to play them in succession or individually.
 */
public class Audio94041 extends SherlockListActivity
	implements View.OnClickListener {

	/** Helper that decides whether the action bar shows Home as Up. */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	// Track info dialog views, data and flags
	/** View with the contents of the track info dialog. */
	private View trackInfoView;
	/** Scroll position of the track info dialog. */
	int trackInfoScrollY;
	/**
	 * Compared against a stream URI by isDifferentFromLast, and saved and restored with the
	 * instance state. Being volatile, a write from another thread is visible to the UI thread.
	 */
	volatile String lastHtml;
	/** Title of the current track. */
	String trackInfoTitle;
	/** Album of the current track. */
	String trackInfoAlbum;
	/** Artist of the current track. */
	String trackInfoArtist;
	/** Year the current track was recorded. */
	String trackInfoYear;
	/** Shoutcast status of the current track. */
	String trackInfoShoutcast;
	/** Description of the current track. */
	String trackInfoDescription;
	/** AudioItem for which metadata is being retrieved. */
	AudioItem trackInfoItem;
	/** Task that retrieves the metadata for the new track. */
	TrackInfoTask infoTask;
	/** Whether the track info dialog is showing. */
	boolean showingTrackInfo;

	// Aspects related to current play position
	/** Ticker that updates the elapsed time field.  */
	ProgressTicker ticker = new ProgressTicker(new BlinkRunnableB2(this));
	/** Runnable that updates the progress bar periodically.  */
	Runnable progressUpdater = new ProgressUpdaterB(this);
	/** TextView that holds the total time. */
	private TextView totalTimeView;
	/** TextView with the track title. */
	private TextView trackTitleView;
	/** TextView with the current elapsed time. */
	TextView currentTimeView;
	/** SeekBar that represents the current track's progress. */
	SeekBar seekBar;
	/** ImageButton that initiates audio playback. */
	private ImageButton playButton;
	/** ImageButton that pauses audio playback. */
	private ImageButton pauseButton;

	// Objects that interact with the Actionbar
	/** MenuItem for the Refresh action. */
	private MenuItem refreshMenuItem;
	/** Start progress spinner when the refresh action is ready. */
	private boolean startProgressWhenReady;

	/** AsyncTask subclass that handles loading the playlist. */
	private PlaylistLoadTask2 loadTask;

	/** App theme. */
	int theme = -1;
	/** Whether the activity must still run startup code. */
	boolean startupPending;
	boolean hidden = false;
	/** Offset of first list item in ListView; used to position context menu. */
	private int listOffset;

	/** Current screen orientation. */
	private int lastRotation = -1;
	static boolean autoPlayEnabled = true;
	/** Parcelable object used to manage scroll and position of list. */
	private Parcelable listState;
	/** Indicates whether this object should retain itself for a configuration change. */
	private boolean retainingConfig;

	// Objects related to the Audio Player Service
	/** Reference to the BroadcastReceiver subclass that receives broadcasts sent by 
	 * the audio player service.
	 */
	private Audio94041$AudioServiceReceiver audioServiceReceiver;
	/** Reference to the BroadcastReceiver subclass that receives broadcasts sent by 
	 * the set ringtone service.
	 */
	private Audio94041$SetRingtoneReceiver setRingtoneReceiver;
	/** Reference to the BroadcastReceiver subclass that receives broadcasts sent by 
	 * the playlist manager service.
	 */
	private Audio94041$PlaylistManagerReceiver playlistManagerReceiver;
	/** Flag indicating whether a call has been made to bind to the audio player service. */
	private boolean bindRequested;
	/** Default player type. */
	private PlaybackMode playerType = PlaybackMode.STREAM;

	/** Toast used to display transient messages. */
	private Toast toast = null;
	/** Text shown as the track title. */
	String statusText;

	// Fields related to context menu
	/** Whether Set Ringtone is enabled. */
	private boolean ringtoneEnabled = true;
	/** Whether Set Notification is enabled. */
	private boolean notificationEnabled = true;
	/** Whether Set Alarm is enabled. */
	private boolean alarmEnabled = true;
	/** Whether Share is enabled from the context menu. */
	private boolean shareEnabled = true;
	/** Whether Share is enabled from the menu. */
	private boolean shareMenuEnabled = true;

	// Objects related to caching functionality
	/** Whether the refresh action is shown. */
	private boolean needRefreshAction;
	/** Whether the playlist array is loaded on demand. */
	private boolean playlistIsExpandable;

	// Objects related to Playback Service
	/** Playlist shown in the list. */
	Playlist playlist;
	/** Reference to the AudioService object that plays the audio. */
	AudioService audioService;
	boolean cacheServiceBound;
	/** Reference to the AudioCacheService object. */
	AudioCacheService cacheService;
	/** True if the ServiceConnection was bound. */
	boolean serviceBound = false;
	/** ServiceConnection used when binding to the audio player service. */
	private ServiceConnection playerConnection = new PlaybackServiceConnection6(this);
	private ServiceConnection fallbackConnection = new CacheServiceConnectionB2(this);

	/** ImageView used to display the background image. */
	private ImageView backgroundImage;

	/**
	 * Created during construction on the UI thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Builds the text used for sharing the given track.
	 * @param item
	 */
	private String formatNowPlaying(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// For example, title "A" with album "B" and year "C" but no artist gives "A (B,
				// C)", and a title with only a year gives "A (C)".
				if (hasAlbum || hasArtist || hasYear) {
					
					nowPlaying = title + " (";
					if (hasAlbum) {
						nowPlaying += album;
						if (hasArtist) {
							nowPlaying += ", " + artist;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else {
						if (hasArtist) {
							nowPlaying += artist;
							if (hasYear) {
								nowPlaying += ", " + year;
							}
						}
						else if (hasYear) {
							nowPlaying += year;
						}
						
					}
					nowPlaying += ")";
				}
				else {
					nowPlaying = title;
				}
				if (item.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
			else {
				// Without a title the bare URI is used, whatever shouldShareUri returns.
				title = item.getUri();
				if (title != null && title.length() > 0) {
					nowPlaying = item.getUri();
				}
			}
		}
		// Always wrapped in listening_to, even for a null item or a track with neither title nor
		// URI; in that case an empty string fills the format argument.
		nowPlaying = getString(R.string.listening_to, nowPlaying);
		
		return nowPlaying;
	}
	/**
	 * Asks SetRingtoneService to install the track at the given playlist index as a ringtone,
	 * notification sound or alarm sound. It needs mounted external storage and a playlist. Live
	 * streams are refused, and so is a ringtone on a device without telephony; each refusal shows
	 * a long toast instead. type must be one of the RingtoneManager types handled by getTypeName.
	 */
	private void setRingtoneForTrack(int id, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem song = null;
				if (playlist.isValidIndex(id)) {
					song = playlist.getItem(id);
				}
				if (song != null) {
					if (song.getSource().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getTypeName(type)),
								Toast.LENGTH_LONG).show();						
					}
					else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();						
					}
 					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", song);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();						
				}
			}
			else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();						
			}
		}
		else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getTypeName(type)),
					Toast.LENGTH_LONG).show();						

		}
	}
	/**
	 * Asks the playlist manager to load the saved playlist if it is not
	 * older than the given age.
	 */
	private void loadPlaylist(long overInterval) {
			// PlaylistManagerReceiver handles the loaded and not-loaded broadcasts. When the
			// playlist is not loaded, it expands the playlist from resources.
			Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.action.LOAD",
					null, this, Audio94041_PlaylistManager.class);

			// The same file name is used by savePlaylist and expandPlaylist, so all three refer to
			// one saved playlist.
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94041_playlist.json");
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", overInterval);

			startService(intent);
	}
	/**
	 * Updates the audio list information with data from the playlist.
	 * @param list The audio list view associated with this activity.
	 */
	void updateList(ListView list) {
		if (list != null) {
			// The adapter is created once. Later calls swap the playlist into the existing adapter
			// instead of replacing it.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter =
					new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94041);

				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = ((PlaylistAdapter)getListAdapter());
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the position that saveListPosition stored under listIndex and listTop in
			// this activity's private preferences.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Autoplay from track 0 happens only on a fresh start, once both the playlist and the
			// service are available. It also needs the service to be idle, or playing another
			// list. startupPending is cleared after this first check either way.
			if (startupPending && playlist != null && audioService != null) {
				boolean isOurList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !isOurList)) {
					playTrack(0);
				}
				startupPending = false;
			}
		}
	}
	/**
	 * Fills the track info fields from the given track and its stream metadata.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// For example, title "Live" and stream title "Song" give "Live", two line
				// separators, then "Song".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 shows offline and any other value online. The listener counts and the
			// bitrate follow, one per line.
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
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so the dialog hides those rows for every
		// track. item must not be null.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	/**
	 * Clears the pending request and posts the retrieved metadata for display.
	 * 
	 * @param item  The AudioItem that identifies the track 
	 * @param metadata  The TrackMetadata object with track metadata
	 */
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Clearing these first lets a new request start, and keeps onSaveInstanceState from saving
		// a request that has already finished.
		infoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			// Posted so the display work runs on the handler's thread, whichever thread calls this
			// method.
			handler.post(new PlayTrackRunnable8(this, item, metadata));
		}
	}
	/**
	 * Any order other than SHUFFLE shows the off icon. playMode must not be null, since a switch
	 * on null throws NullPointerException.
	 */
	void updateShuffleIndicator(PlayOrder playMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playMode) {
			 case SEQUENTIAL:
				 indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				 break;
			 case SHUFFLE:
				 indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));				 
				 break;
			 default:
				 indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));				 					
			}
		}
	}
	/**
	 * Applies the play order to both the activity's playlist and the service's playlist, updates
	 * the indicator and stores the order under PLAYLIST_MODE. A null or empty prompt shows no
	 * toast.
	 */
	private void setShuffleMode(PlayOrder newOrder, String prompt) {
		Playlist other = null;
		
		if (playlist != null) {
			playlist.setPlayOrder(newOrder);
			if (newOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			other = audioService.getPlaylist();
		}
		if (other != null) {
			other.setPlayOrder(newOrder);
			// The service's list is shuffled only when it does not share its order with the
			// activity's playlist, which has just been shuffled.
			if (newOrder == PlayOrder.SHUFFLE && (playlist == null || !other.hasSameOrder(playlist))) {
				other.shuffle();
			}
		}
		updateShuffleIndicator(newOrder);
		SharedPreferences prefs =
			getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newOrder.name());
				editor.commit();
			}
		}
		if (prompt != null && prompt.length() > 0) {
			showToast(prompt);
		}
	}
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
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
			}
		}		
	}
	/**
	 * Repeat mode is set on the service itself as well as on the playlist, and is stored under
	 * REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode newMode, String prompt) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		updateRepeatIndicator(newMode);
		SharedPreferences prefs =
			getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if (prompt != null && prompt.length() > 0) {
			showToast(prompt);
		}
	}
	/**
	 * Exactly one of play and pause is visible. Pause shows only when playing is true and the
	 * service plays this activity's playlist, so playback of another list leaves play showing.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPauseButton = playing && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Returns true if the track with the given URI is in the audio cache.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	/**
	 * Returns true if the URL differs from the last one.
	 */
	boolean isDifferentFromLast(String url) {
		// A null url never counts as different.
		return (url != null && !url.equals(lastHtml));
	}
	/**
	 * Starts the track at the given index through the audio service, and does nothing until the
	 * service is connected. The index is set on the playlist first and then sent as TRACK_INDEX.
	 */
	void playTrack(int id) {
		// Play the selected track
		if (playlist != null) {
			playlist.setCurrentIndex(id);
		}
		// id indexes the adapter, so updateList must have set the adapter before this runs.
		AudioItem item = (AudioItem)getListAdapter().getItem(id);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				serviceIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", id);
				startService(serviceIntent);
				// Cleared so that the next updateSeekBar looks the view up again and fills it with
				// the service's now-playing text.
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					// Setting bindRequested keeps onStart from binding a second time.
					bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar();
				}
			}
		}
	}
	/**
	 * Hands a newly loaded playlist to the audio service, keeping the
	 * current track when the service plays the same list.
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
					int currentTrack = current.getCurrentIndex();
					// The service's stored index may be -1 or may point at a track other than the
					// one actually playing. In that case the playing item is looked up in the new
					// list, first by item and then by URI.
					if (currentTrack == -1 || !AudioItem.isSame(current.getItem(currentTrack), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							currentTrack = newPlaylist.indexOf(audioItem);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOfUri(audioItem.getUri());
							}
						}
						else {
							currentTrack = -1;
						}
					}
					// When no match is found, the new list keeps its own current index.
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				// This runs whenever the service had a playlist, so the new list carries the
				// service's player state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	private void showToast(String prompt) {

		if (prompt != null && prompt.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(prompt);
				toast.show();
			}
		}
	}
	private String getTypeName(int type) {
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
	private void setTotalTime(String total) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(total);
		}
	}
	final void setCurrentTime(String current) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(current);
		}
	}
	/**
	 * Rebuilds the playlist from the track resource arrays through the playlist manager, which
	 * saves it afterwards. The EXPANDED broadcast brings the result back. If the candidate cannot
	 * be built, a toast shows and the list is refreshed with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio94041_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this);
		// The id matches the one used in onCreate, and the file name matches the one used in
		// loadPlaylist and savePlaylist.
		Playlist candidate = expander.setId("Audio94041/playlist_527128_499528_94041").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (candidate != null) {
			// The candidate is handed to the manager through a static field, not through the
			// intent.
			Audio94041_PlaylistManager.setPlaylist(candidate);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94041_track_files);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94041_track_titles);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94041_track_descriptions);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94041_track_types);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94041_playlist.json");
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
					
			startService(intent);
			// The spinner is hidden again by the EXPANDED or ERROR_EXPANDING broadcast, or by
			// onStop.
			showRefreshProgress();
		}
		else {
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();						
			updateList(getListView());
		}
	}
	/**
	 * The text is also kept in statusText, which is saved with the instance state and compared
	 * with no_track by the receiver.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The stored REPEAT_MODE wins, and with nothing stored the mode is OFF. valueOf throws
	 * IllegalArgumentException if the stored name is not a RepeatMode constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences prefs =
			getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(
					prefs.getString(
							"REPEAT_MODE",
							RepeatMode.OFF.name()));
		}
		// Reached only when no preferences object is available, because valueOf never returns
		// null.
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	/**
	 * The stored PLAYLIST_MODE wins, and with nothing stored the order is SEQUENTIAL. An unknown
	 * stored name throws IllegalArgumentException.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;

		SharedPreferences prefs = 
			getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(
					prefs.getString(
							"PLAYLIST_MODE",
							PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			}
			else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}
	/**
	 * Records the first visible row and its pixel offset so that updateList can restore the exact
	 * scroll position, and also stores the player state and current index. For example, row 5
	 * scrolled up by 12 px saves listIndex 5 and listTop -12.
	 */
	private void saveListPosition() {
		// Save list position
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
	 * True only when the service is connected and holds a playlist that isSamePlaylist reports as
	 * this one. It gates the UI updates in AudioServiceReceiver.
	 */
	final boolean isPlayingCurrentPlaylist() {
		 return audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}
	/**
	 * Stops the elapsed time blink and shows the elapsed time.
	 */
	void showCurrentTime() {
		// Does nothing until currentTimeView has been looked up by setCurrentTime.
		if (ticker != null && currentTimeView != null) {
			ticker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Starts the elapsed time blink of a paused track.
	 */
	void blinkCurrentTime() {
		if (ticker != null) {
			ticker.start();
		}
	}
	/**
	 * Moves the seek bar and the elapsed time back to the start.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	/**
	 * Returns true if the device supports telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager tmgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony, so only PHONE_TYPE_NONE turns the
		// ringtone option off.
		return tmgr == null || tmgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	/**
	 * Builds the intent used to share what is playing.
	 */
	private Intent buildShareIntent() {
		String text = "";
		// A prepared service's now-playing text takes priority, and the no_track placeholder is
		// never shared. Otherwise the playlist's current item is formatted.
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = formatNowPlaying(playlist.getCurrentItem());
		}
		// If neither source gives any text, the app name is shared instead.
		String shareText = (text.length() == 0) ? getString(R.string.listening_to, ThemeHelper.getAppTitle(this, theme)) : text;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	/**
	 * Shows the progress spinner in place of the refresh action, or
	 * remembers to show it once the action exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			// onCreateOptionsMenu checks this flag once the refresh item exists.
			startProgressWhenReady = true;
		}
	}
	/**
	 * Also clears the pending flag, so a menu created later shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	/**
	 * Updates the seek bar, times and buttons from the audio service.
	 */
	final void updateSeekBar() {
		// Looked up again on every call because onStop clears seekBar.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The max is the track duration, so progress values use the same units as the
					// service's position.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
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
						// progressUpdater is scheduled one second later, and only while the
						// service is playing.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener10(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				// The seek bar is disabled while the service is unbound or plays another list.
				seekBar.setEnabled(false);
			}
		}
	}
	/**
	 * Hands the current playlist to the manager through its static setter and asks it to save
	 * under the shared file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.action.SAVE",
				null, this, Audio94041_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94041_playlist.json");
		Audio94041_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Called when the user hits the back button.
	 */
	@Override
	public void onBackPressed() {
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}
	/**
	 * Called on click events for views in the User Interface.  Buttons include:
	 * R.id.play - Play Button
	 * R.id.stop - Stop Button
	 * R.id.pause - Pause Button
	 * R.id.prev - Prev Button
	 * R.id.next - Next Button
	 *  
	 * R.id.indicator_shuffle_box - Shuffle Box (contains image view)
	 * R.id.indicator_repeat_box - Repeat Box (contains image view)
	 * 
	 * @param v  The view that received the user's touch event.
	 * 
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					// Plays from the playlist's current index, or from 0 when there is no
					// playlist.
					playIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// While the service plays this list, prev and next go through the service.
				// Otherwise only the playlist's current index moves and the list redraws.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null,
							this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();						
				}
			}
			else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToNext(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();						
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF to ONE_TRACK
				// to ALL_TRACKS and back to OFF.
				PlayOrder shuffleMode = getShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on)); 
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off)); 
				}
			}
			else if (id == R.id.indicator_repeat_box) {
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
	 * Handles item clicks in the list items when the Context Menu is active.
	 * @param item The MenuItem whose properties we can query for action
	 *   resolution.
	 * 
	 * @return true if the item is handled.  Otherwise passes the event to
	 * the parent for further processing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		// The item id holds the list position set in onCreateContextMenu, and adding listOffset
		// turns it back into a playlist index. An id of -1 goes straight to the superclass.
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			// The group id selects the action. Groups 1 to 4 and 6 are the ones
			// onCreateContextMenu adds.
			switch (item.getGroupId()) {
				case 1: // set as ringtone
					if (ringtoneEnabled) {
						setRingtoneForTrack(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // set as notification sound
					if (notificationEnabled) {
						setRingtoneForTrack(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // set as alarm sound
					if (alarmEnabled) {
						setRingtoneForTrack(index, RingtoneManager.TYPE_ALARM);					
					}
					break;
				case 4: // share
					Intent nativeShareIntent = null;
					if (shareEnabled) {
						if (playlist != null) {
							AudioItem currItem = playlist.getItem(index);
							if (currItem != null) {
								String nowPlaying = formatNowPlaying(currItem);
								if (nowPlaying.length() == 0) {
									nowPlaying = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, theme));
								}
								nativeShareIntent = new Intent(Intent.ACTION_SEND);
								nativeShareIntent.setType("text/plain");
								nativeShareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							}
							else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();						
							}
						}
						else {
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();						
						}
					}
					if (nativeShareIntent != null) {
						startActivity(nativeShareIntent);
					}
					break;
				case 6: // track info
					if (playlist != null) {
						AudioItem infoItem = playlist.getItem(index);
						if (infoItem != null) {
							infoItem.getSource().isLiveStream();
							trackInfoItem = infoItem;
							// Dialog 3 is the progress dialog, and onPrepareDialog starts the
							// metadata fetch for trackInfoItem.
							showDialog(3);
						}
					}
					break;
				case 11: // download and play
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						// Only cacheable tracks that are not live streams are downloaded. Without
						// a bound cache service the request is sent as an intent instead.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, true);
							}
							else {
					            Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
			            				null, getApplicationContext(), AudioCacheService.class);

			            		intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
			            		intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
			            		
			            		startService(intent);
							}
						}
					}
					break;
				case 12: // download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, false);
							}
							else {
					            Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
			            				null, getApplicationContext(), AudioCacheService.class);

			            		intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
			            		intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
			            		
			            		startService(intent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14: // play
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16: // pause
					if (audioService != null && playlist != null) {
						// Pause and stop act only on the row that is the current track of the list
						// the service plays.
						boolean isOurList = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isOurList) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null,
									this, audioService.getClass()));
						}
					}
					break;
				case 17: // stop
					if (audioService != null && playlist != null) {
						boolean isOurList = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isOurList) {
						 	audioService.refresh();
						 	audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null,
									this, audioService.getClass()));
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed;
						// For the playing row the service also restarts at position 0. Any other
						// row only resets its cache entry, which needs the cache service.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
						 	if (cacheService != null) {
					            cacheService.setProgress(playlist.getUriAt(index), 0);
					        }
						 	changed = true;
					   	}
						else if (cacheService != null) {
	    					cacheService.setProgress(playlist.getUriAt(index), 0);
	    					changed = true;
						}
						else {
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
				case 19: // delete from cache
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (cacheService != null) {
					             cacheService.deleteCache(audioItem.getUri());
							}
							else {
					            Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE",
			            				null, getApplicationContext(), AudioCacheService.class);

					            intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
			            		
								startService(intent);
							}
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	/**
	 * Called when the activity is first created. 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
			viewStub.setInflatedId(-1);
			View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// If the color fails to parse, the layout's own color stays.
					try {
						int trackTitleColor = ColorParser.parseColor("#bebebe");

						trackTitleView.setTextColor(trackTitleColor);							
 					}
					catch (IllegalArgumentException ex) {
						
					}
				}
			}
		}
		// Find and initialize the control buttons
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
		
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}
		
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}
		// -1 means the theme is not resolved yet; a value that is already set is kept.
		if (theme == -1) {
			theme = ThemeHelper.getThemeId((Context)this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, theme);
		}

		
		ListView listView = getListView();

		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94041_background_image);
		}
		
		// Set when a metadata request was still pending at the time the state was saved.
		boolean gotTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String debugStr = "got mLastBad7Html: " + lastHtml;
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				gotTrackInfo = true;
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");			
		}

		// Autoplay in updateList runs only on a fresh start, not after the activity is recreated.
		startupPending = (savedInstanceState == null);
		// If the manager is already loading or expanding, no new request is sent. The broadcast
		// from the running request fills the list once the receivers are registered.
		if (!Audio94041_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable =
				Playlist.isExpandable(
						this, 
						R.array.Audio94041_track_types,
						R.array.Audio94041_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// The max age is 0 when track info was pending; otherwise a saved playlist up to
				// 86400000 ms (24 hours) old is accepted.
				loadPlaylist((showingTrackInfo || gotTrackInfo) ? 0 : 86400000L);								
			}
			else {
				// A fixed playlist is built straight from the resource arrays, with no round trip
				// through the manager.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setId("Audio94041/playlist_527128_499528_94041").setTracks(this, R.array.Audio94041_track_files, R.array.Audio94041_track_titles, R.array.Audio94041_track_descriptions, R.array.Audio94041_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateList(listView);
			}
		}
		else {
			// After recreation, the flags restored from the saved state are kept as they are.
			if (savedInstanceState == null) {
				playlistIsExpandable =
					Playlist.isExpandable(
							this, 
							R.array.Audio94041_track_types,
							R.array.Audio94041_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Audio94041_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Set hardware volume button to control the audio stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper2.apply(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	/**
	 * Creates a context menu when the user long-clicks a track.
	 * 
	 * @param menu A menu that has a tree structure of items.
	 * @param view The view component which the user has long pressed.
	 * @param menuInfo Context menu info that contains additional information about the
	 *   menu item being selected.
	 * 
	 * @see ContextMenu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// info.position is the position in the list view, and listOffset shifts it into the
		// playlist. The raw position is stored as the item id, and onContextItemSelected adds
		// listOffset again.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists, and the ringtone option also
				// requires telephony.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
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
	 * Creates the about, track info and progress dialogs.
	 * 
	 * @param id Logical id of the dialog.
	 * @return Reference to the dialog object.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = AboutDialogBuilder.buildAboutDialog(this);
				break;
			case 2:
				// The view is kept so that onPrepareDialog and onSaveInstanceState can reach its
				// fields and its scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new InfoOkListener(this))
					.setOnCancelListener(new DismissCancelListenerB2(this))
					.create();
				break;
			case 3:
				 // This dialog only shows progress; onPrepareDialog starts the actual fetch.
				 ProgressDialog progress = new ProgressDialog(this);
				 dialog = progress;
				 progress.setMessage(getString(R.string.getting_track_info));
				 progress.setIndeterminate(true);
		         progress.setOnCancelListener(new ProgressCancelListener(this));
		         break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	/**
	 * Creates the content of the options menu for this activity.
	 * 
	 * @param menu   A Menu object to which items should be added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			final MenuItem shareNowMenuItem = menu.findItem(R.id.share);
			if (shareNowMenuItem != null) {
				// Get the provider and hold onto it to set/change the share intent.
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareNowMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					String  shareHistoryFile = "share_history.xml";
					shareActionProvider.setShareHistoryFileName(shareHistoryFile);
					// The share intent is built whenever the menu is created, so it reflects the
					// track playing at that moment.
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);			
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			// Keeping refreshMenuItem lets a spinner requested before the menu existed show now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Called just before the activity is shutdown.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) 
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}			
	}
	/**
	 * Plays the clicked track.
	 * 
	 * @param l The ListView that called us.
	 * @param v The view that was clicked.
	 * @param position The position of the view inside the array.
	 * @param id The row id of the item.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	/**
	 * Handles user selections from the options menu.
	 * @param item The MenuItem whose properties we can query for action
	 *   execution.
	 * 
	 * @return true if we process the event, otherwise defer to parent
	 *   for processing.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				// Returns false after handling, so ThemeHelper and the superclass still see the
				// item.
				result = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				result = false;
				break;
				
			case R.id.repeat_mode_off:
				// Without a playlist, a repeat choice is passed on unhandled.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				}
				else {
					result = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				else {
					result = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				else {
					result = false;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();						
				break;
			default:
				result = false;
				break;
		}
		if (!result) {
			result = ThemeHelper.handleOptionsItem(this, item);
			if (!result) {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		// Saved on every pause so that updateList can restore the position when the list is
		// rebuilt.
		saveListPosition();
		retainingConfig = false;
	}
	/**
	 * @param id  The dialog logical id.
	 * @param dialog  A reference to the dialog that needs to be prepared
	 *   for display.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each optional section (artist, album, year, Shoutcast, description) shows only when its
		// text is non-empty, with its heading, line and text toggled together.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);						
					}
					else {
						titleView.setText(getString(R.string.track_has_no_title));						
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null ) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null ) {
						artistView.setVisibility(View.GONE);
					}					
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}					
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}					
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}					
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs after the ScrollView has laid out the new text.
							scrollView.post(new ScrollToEndRunnable(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		}
		// Dialog 3 starts the fetch for trackInfoItem. A live stream gets stream metadata unless
		// its URI matches lastHtml, and any other track gets its tags read from the asset or URI.
		if (id == 3) {
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					if (isDifferentFromLast(item.getUri())) {
						trackInfoItem = item;
						PlaybackListenerB listener = new PlaybackListenerB(this, item);
						MetadataTask2 task = new MetadataTask2(listener);
						infoTask = task;
						task.execute(item.getUri());
					}
					else {
						// For the same stream as last time, the info is shown without a new
						// request.
						showTrackInfo(item, TrackMetadata.empty());
					}
				}
				else {
					trackInfoItem = item;
					TrackInfoListenerB listener = new TrackInfoListenerB(this, item);
					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(listener);
						infoTask = task;
						try {
							String path = item.getUri();
							// An asset path is relative to the playlist's folder when it has one;
							// before loading that is the playlist id. For example, folder audio and file a.mp3
							// open audio/a.mp3.
							String baseFolder = playlist != null ? playlist.getFolder() : "Audio94041/playlist_527128_499528_94041";
							if (baseFolder != null && !"".equals(baseFolder)) {
								path = baseFolder + "/" + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
						    task.execute(afd);
						} catch (IOException e) {
						    // Asset could not be opened
						    e.printStackTrace();
							// The request is cleared so it is neither saved nor continued, and
							// ShowTrackInfoTaskB is posted to the handler.
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoTaskB(this, item));
							}
						}
					}
					else {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						infoTask = task;
						task.execute(item.getUri());						
					}
				}
			}
			else {
				if (handler != null) {
					handler.post(new TrackInfoErrorToastB(this));
				}
			}
		}
	}
	/**
	 * Prepares the standard Options menu that (Re)appears when the user
	 * selects the menu or presses the Menu hardware button.
	 * @param menu The Menu object with the menu options items we want to update.
	 * @return Must return True for the menu to be displayed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		 // Checks the submenu items that match the stored shuffle and repeat modes every time the
		 // menu opens.
		 MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		 if (shuffleMenu != null) {
		     SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
		     if (shuffleSubMenu != null) {
		    	 PlayOrder shuffleMode = getShuffleMode();
		    	 MenuItem toggledOption = shuffleSubMenu.findItem(
		    			 (shuffleMode == PlayOrder.SEQUENTIAL) ?
		    				R.id.shuffle_mode_off : R.id.shuffle_mode_on);
		    	 if (toggledOption != null) {
		    		toggledOption.setChecked(true);
                 }
		     }
		 }
		 MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		 if (repeatMenu != null) {
		     SubMenu repeatSubMenu = repeatMenu.getSubMenu();
		     if (repeatSubMenu != null) {
		    	 RepeatMode repeatMode = getRepeatMode();
		    	 int id;
		    	 switch (repeatMode) {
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
		    	 MenuItem toggledOption = repeatSubMenu.findItem(id);
		    	 if (toggledOption != null) {
		    		toggledOption.setChecked(true);
                }
		     }
		 }
		 return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	
		// Only expandable playlists are refreshed. An EXPANDED status expands again, and a SAVED
		// status reloads a copy up to 24 hours old.
		if (playlistIsExpandable) {
			AdManager.isEnabled();
		 	PlaylistStatus status = Audio94041_PlaylistManager.readStatus(this);
		 	if (status == PlaylistStatus.EXPANDED) {
		 		expandPlaylist();
		 	}
		 	else if (status == PlaylistStatus.SAVED) {
		 		loadPlaylist(86400000L);
		 	}
     	}
	}
	/**
	 * @param savedInstanceState Bundle object (refers to the
	 *   Android Bundle class, not to app's resource bundle) that contains state
	 *   information saved by the OS when an activity is suspended.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, where it is applied and cleared.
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
	/**
	 * Called to retain an arbitrary non-configuration instance object.
	 * @return Object used to restore state information that needs to
	 *   survive a rotation.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// A pending metadata request is saved, so that onCreate reloads the playlist with a max
		// age of 0.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll position is saved only while the dialog shows. Otherwise the key is
				// absent and the restore falls back to 0.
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);

		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		
		outState.putString("StatusText", statusText);

	}
	/**
	 * Called when the Activity becomes visible to the user.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), theme);

		playerType = PodcastPreferences.getPlaybackMode(this);
		// Start the audio service and bind to it so we can update the view
		// according to user input.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null,
					this, AudioService.class);
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound too; its connection selects this screen's cache file.
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), fallbackConnection, BIND_AUTO_CREATE);
		}

		// Register receiver that receives messages from the audio service
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio94041$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		// Register receiver that receives messages from the SetRingtoneService
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio94041$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		// Register receiver that receives messages from the playlist manager
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio94041$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateSeekBar();
	}
	@Override
	protected void onStop() {
		super.onStop();

		// Only expandable playlists are saved, and not while the manager is already saving or
		// expanding.
		if (playlistIsExpandable && !Audio94041_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
		// Unbinds from the audio service, but does not stop() it.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(fallbackConnection);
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
		// Cleared so that the views are looked up again after a restart.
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

/*
 * Shows a fixed list of audio tracks with transport controls, a seek bar and shuffle/repeat
 * indicators, and drives playback through a bound AudioService and AudioCacheService. An
 * expandable playlist is loaded or expanded by the Audio94048_PlaylistManager service, whose
 * broadcasts PlaylistManagerReceiver turns into calls to syncServicePlaylist; otherwise the list
 * is built from resource arrays in onCreate. onStart binds both services and registers three
 * receivers, and onStop undoes this, so service code must tolerate a null audioService. Shuffle
 * and repeat live in shared preferences, which take precedence over playlist or service values.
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
 * Also the click listener for the play, pause, prev, next, shuffle and repeat controls that
 * onCreate wires to it.
 */
public class Audio94048 extends SherlockListActivity implements View.OnClickListener
{
	static boolean autoPlayEnabled = true;
	
	/**
	 * serviceConnected and bindRequested keep onStart from binding twice; onStop resets both after
	 * unbinding.
	 */
	boolean serviceConnected = false;
	boolean bindRequested = false;
	/**
	 * The list shown on screen; it is compared with the service's list through isSamePlaylist to
	 * decide whether controls act on the service.
	 */
	Playlist playlist;
	/**
	 * Null until bound and set to null again in onDestroy, so the methods here check it before
	 * use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheServiceConnected;
	
	/**
	 * Item whose track info is being fetched; saved as GettingTrackInfo so a recreated activity
	 * can resume the fetch.
	 */
	AudioItem pendingInfoItem;
	TrackInfoTask infoTask;
	PlaylistLoadTask pendingTask;
	private OneCacheSyncTask loadTask;
	private boolean needRefreshAction;
	/**
	 * True only after a fresh create; updateListAdapter may then start track 0 once and clears it.
	 */
	boolean initialLoad;
	boolean showingTrackInfo;
	int trackInfoScrollY;		// save scroll position when rotating
	
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Last text given to setTrackTitle; the receivers compare it with the no-track string and it
	 * is saved as StatusText.
	 */
	String statusText;
	private MenuItem refreshMenuItem;
	/**
	 * Records a progress request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can apply it.
	 */
	private boolean progressPending;
	
	private Audio94048$AudioServiceReceiver audioServiceReceiver;
	private Audio94048$SetRingtoneReceiver setRingtoneReceiver;
	private Audio94048$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Whether the track arrays need expansion by the playlist manager; it chooses load over direct
	 * build in onCreate and enables saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	
	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it once.
	 */
	int themeId = -1;
	/**
	 * Reused by showToast, so repeated mode toggles update one toast instead of creating a new one
	 * each time.
	 */
	private Toast toast = null;
	
	private PlaybackMode streamType = PlaybackMode.STREAM;
	
	/**
	 * These flags gate the context menu entries, both when building the menu and when handling a
	 * choice.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean playRequested = false;
	
	/* Fields for dialog box */
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;		
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;		
	
	/** Last page fetched for a live stream's track info */
	volatile String lastHtml;
	
	@Override
	public void onClick(View arg0)
	{
		// A null view is ignored; otherwise the view id picks the action.
		if (arg0 != null)
		{
			int id = arg0.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// The service gets this activity's playlist before PLAY, so TRACK_INDEX refers
					// to this list; with no playlist the index falls back to 0.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent =
						new Intent(audioService.getPlayAction(), null,
							Audio94048.this, audioService.getClass());
					int playIndex = 0;
					playIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", playIndex);
					playIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent pauseIntent =
						new Intent(audioService.getPauseAction(), null, Audio94048.this,
							audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent stopIntent =
						new Intent(audioService.getStopAction(), null, Audio94048.this,
							audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (id == R.id.prev)
			{
				// While the service plays this list the step goes to the service; otherwise only
				// the list's current index moves and the rows are redrawn, without starting
				// playback.
				if (isPlayingPlaylist())
				{
					Intent prevIntent = 
						new Intent(audioService.getPrevAction(), null, Audio94048.this,
							audioService.getClass());
					startService(prevIntent);
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent nextIntent =
						new Intent(audioService.getNextAction(), null, Audio94048.this,
							audioService.getClass());
					startService(nextIntent);
				}
				else if (playlist != null)
				{
					playlist.moveToNext(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				PlayOrder shuffleMode = getShuffleMode();
				// Shuffle toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
				if (shuffleMode == PlayOrder.SEQUENTIAL)
				{
					shuffleMode = PlayOrder.SHUFFLE;
					setShuffleMode(shuffleMode,
						getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					shuffleMode = PlayOrder.SEQUENTIAL;
					setShuffleMode(shuffleMode,
						getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
				// each step.
				switch(repeatMode)
				{
				case OFF:
					repeatMode = RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode,
						getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					repeatMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode,
						getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					repeatMode = RepeatMode.OFF;
					setRepeatMode(repeatMode,
						getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Started by the state receiver when playback pauses and stopped in the other states.
	 */
	ProgressTicker timeUpdater 
		= new ProgressTicker(new BlinkRunnable18(this));
	
	private void playTrack(int position)
	{
		// Selects the row in the playlist and, when a service exists, hands it the playlist and
		// starts PLAY at that index. The list adapter must already be set, since its getItem is
		// called even without a playlist.
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		AudioItem chosenItem = (AudioItem) getListAdapter().getItem(position);
		if (chosenItem != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent playIntent =
					new Intent(audioService.getPlayAction(), null, Audio94048.this,
						audioService.getClass());
				playIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", position);
				startService(playIntent);
				// Clearing the cached title view makes refreshSeekBar read the title from the
				// service again.
				trackTitleView = null;
				// Before the connection exists the play intent is also used to bind; once
				// connected the seek bar is refreshed at once.
				if (!serviceConnected)
				{
					bindRequested = true;
					bindService(playIntent, playerConnection,
						Context.BIND_AUTO_CREATE);
				}
				else
				{
					// get progress
					refreshSeekBar();
				}
			}
		}
	}
	
	private String buildNowPlayingText(AudioItem item)
	{
		// Builds the title, then a bracket with album, artist and year in that order, skipping
		// empty parts, then the URI if the item shows it. Example: title Song, album A, year 1960
		// gives "Song (A, 1960)". A track without a title uses its URI. The result is always
		// wrapped in the listening_to string, even when empty.
		String status = "";
		String trackStatus = "";
		if (item != null)
		{
			trackStatus = item.getTitle();
			if (trackStatus != null && trackStatus.length() > 0)
			{
				status = trackStatus;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String years = item.getYear();
				
				boolean haveAlbum = false;
				boolean haveArtist = false;
				boolean haveYears = false;
				if (album != null && album.length() > 0)
				{
					haveAlbum = true;
				}
				if (artist != null && artist.length() > 0)
				{
					haveArtist = true;
				}
				if (years != null && years.length() > 0)
				{
					haveYears = true;
				}
				if (haveAlbum || haveArtist || haveYears)
				{
					status += " (";
					if (haveAlbum)
					{
						status += album;
						if (haveArtist)
						{
							status += ", " + artist;
						}
						if (haveYears)
						{
							status += ", " + years;
						}
					}
					else if (haveArtist)
					{
						status += artist;
						if (haveYears)
						{
							status += ", " + years;
						}
					}
					else if (haveYears)
					{
						status += years;
					}
					status += ")";
				}
				if (item.showsUri())
				{
					if (status.length() > 0)
					{
						status += " ";
					}
					status += item.getUri();
				}
			}
			else
			{
				// Use filename if no title
				String filename = item.getUri();
				if (filename != null && filename.length() > 0)
				{
					status = item.getUri();
				}
			}
		}
		status = getString(R.string.listening_to, status);
		return status;
	}
	
	/**
	 * Used by bindService in onStart and playTrack and by unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection5(this);
	
	/** Callbacks for service binding, passed to bindService() */
	private ServiceConnection cacheConnection = new CacheServiceConnection20(this);
	
	/** Start SetRingtoneService to attempt to set the ringtone
	 * @param position (of track to set as ringtone)
	 * @param ringtoneType (one of
	 * <ul>
	 * <li>RingtoneManager.TYPE_RINGTONE</li>
	 * <li>RingtoneManager.TYPE_NOTIFICATION</li>
	 * <li>RingtoneManager.TYPE_ALARM</li>
	 * </ul>
	 */
	private void startSetRingtone(int position, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		// External storage must be mounted; otherwise a toast names the requested sound type.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			AudioItem chosenItem = null;
			if (playlist != null)
			{
				// An invalid position leaves chosenItem null and ends in the could-not-get-item
				// toast.
				if (playlist.isValidIndex(position))
				{
					chosenItem = playlist.getItem(position);
				}
				if (chosenItem != null)
				{
					// Live streams cannot become a ringtone, notification or alarm sound.
					boolean isLiveStream = chosenItem.getSource().isLiveStream();
					if (isLiveStream)
					{
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
							Toast.LENGTH_LONG).show();
					}
					else if (!hasPhone()
					&& ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					}
					else
					{
						// SetRingtoneService gets the item, the playlist's folder and the type;
						// onStart registers SetRingtoneReceiver for its RINGTONE_SET and ERROR
						// actions.
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", chosenItem);
						ringtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(ringtoneIntent);
					}
				}
				else
				{
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else
			{
				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		}
		else
		{
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}
	
	/** Hands the playlist to the playlist manager service to be saved. */
	final void savePlaylist()
	{
		// The playlist travels through the manager's static current-playlist slot, set just before
		// the SAVE intent starts; the intent carries only the file name.
		Intent savePlaylistIntent =
			new Intent("com.DraleRo.OumKalthoum.Audio94048.PlaylistManager.action.SAVE",
				null, this, Audio94048_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
			"Audio94048_playlist.json");
		Audio94048_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}
	
	/**
	 * Asks the playlist manager service to load the saved playlist.
	 * 
	 * @param maxAge
	 *            The maximum age in milliseconds of a saved playlist that may be used.
	 */
	private void loadPlaylist(long maxAge)
	{
		// onCreate passes 86400000 ms (one day) as the maximum age, or 0 when track info was
		// showing or being fetched; onRestart passes one day.
		Intent startIntent = new Intent("com.DraleRo.OumKalthoum.Audio94048.PlaylistManager.action.LOAD",
			null,
			Audio94048.this,
			Audio94048_PlaylistManager.class);
		startIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94048_playlist.json");
		startIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(startIntent);
	}
	
	final RepeatMode getRepeatMode()
	{
		// getString returns the stored name or OFF, so repeatMode stays null only when no
		// preferences object comes back; only then are the playlist, then the service, consulted.
		// valueOf throws if the stored name is no longer a RepeatMode.
		RepeatMode repeatMode = null;
		SharedPreferences mainPrefs =
			getSharedPreferences(SHARED_PREFERENCES_NAME,
				MODE_PRIVATE);
		if (mainPrefs != null)
		{
			String repeatString =
				mainPrefs.getString(PREF_REPEAT_MODE,
					RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatString);
		}
		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	private void setRepeatMode(RepeatMode repeatMode, String status)
	{
		// Applies the mode to the service and the playlist, updates the icon, persists it with a
		// blocking commit, then toasts; the menu paths pass null to skip the toast.
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences mainPrefs =
			getSharedPreferences(SHARED_PREFERENCES_NAME,
				MODE_PRIVATE);
		if (mainPrefs != null)
		{
			SharedPreferences.Editor prefsEditor = mainPrefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString(PREF_REPEAT_MODE, repeatMode.name());
				prefsEditor.commit();
			}
		}
		if (status != null && status.length() > 0)
		{
			showToast(status);
		}
	}
	
	final PlayOrder getShuffleMode()
	{
		// Same lookup order as getRepeatMode: preferences first, with SEQUENTIAL as the stored
		// default.
		PlayOrder shuffleMode = null;
		SharedPreferences mainPrefs =
			getSharedPreferences(SHARED_PREFERENCES_NAME,
				MODE_PRIVATE);
		if (mainPrefs != null)
		{
			String shuffleString =
				mainPrefs.getString(PREF_PLAYLIST_MODE,
					PlayOrder.SEQUENTIAL.name());
			shuffleMode = PlayOrder.valueOf(shuffleString);
		}
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getPlayOrder();
			}
			else
			{
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	private void setShuffleMode(PlayOrder shuffleMode, String status)
	{
		// The activity's list is reshuffled on SHUFFLE; the service's list is reshuffled as well
		// only when isSamePlaylist says it differs from the activity's list or the activity has
		// none.
		if (playlist != null)
		{
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE)
			{
				boolean differentMaster = false;
				if (playlist != null)
				{
					differentMaster = !servicePlaylist.isSamePlaylist(playlist);
				}
				else
				{
					differentMaster = true;
				}
				if (differentMaster)
				{
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(shuffleMode);
		SharedPreferences mainPrefs =
			getSharedPreferences(SHARED_PREFERENCES_NAME,
				MODE_PRIVATE);
		if (mainPrefs != null)
		{
			SharedPreferences.Editor prefsEditor = mainPrefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString(PREF_PLAYLIST_MODE,
					shuffleMode.name());
				prefsEditor.commit();
			}
		}
		
		if (status != null && status.length() > 0)
		{
			showToast(status);
		}
	}
	
	final void setTrackTitle(String title)
	{
		// statusText is stored even when no title view exists yet, so it can still be saved and
		// restored.
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}
	
	final void setTimeCurrent(String time)
	{
		// Views are looked up on first use and cached; onStop clears trackTitleView and seekBar
		// but not this one.
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(time);
		}
	}
	
	private void setTimeTotal(String time)
	{
		if (timeTotalView == null)
		{
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null)
		{
			timeTotalView.setText(time);
		}
	}
	
	void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView repeatIndicator =
			(ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			// An unknown mode shows the off icon; a null mode throws NullPointerException in the
			// switch.
			switch(repeatMode)
			{
			case OFF:
				repeatIndicator
					.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator
					.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator
					.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator
					.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	void updateShuffleIndicator(PlayOrder shuffleMode)
	{
		ImageView shuffleIndicator =
			(ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			switch(shuffleMode)
			{
			case SEQUENTIAL:
				shuffleIndicator
					.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator
					.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator
					.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Returns a readable label for a ringtone type.
	 * 
	 * @param typeInt
	 *            One of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM
	 * @return The localized label for the type
	 */
	private String getTypeLabel(int typeInt)
	{
		String rval;
		// Any type other than the three RingtoneManager constants throws IllegalArgumentException.
		switch(typeInt)
		{
		case RingtoneManager.TYPE_RINGTONE:
			rval = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			rval = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			rval = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + typeInt);
		}
		return rval;
	}
	
	/** Shows (or resets and shows) a single reused toast */
	private void showToast(String status)
	{
		// Empty or null text shows nothing; the toast is created once with empty text and its text
		// replaced on each call.
		if (status != null && status.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(status);
				toast.show();
			}
		}
	}
	
	/**
	 * Updates the seek bar, times and play/pause buttons from the audio service
	 */
	final void refreshSeekBar()
	{
		// The seek bar is always looked up again here, replacing a reference cleared by onStop.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// Seeking is enabled only while the service plays this activity's playlist; otherwise
			// the bar is disabled and left as it is.
			if (audioService != null
				&& isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					// Max is the track duration; a position or duration of -1 from the service is
					// shown as 0:00.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					int startPosition = audioService.getPosition();
					if (startPosition != -1)
					{
						seekBar.setProgress(startPosition);
						setTimeCurrent(TimeFormatter.format(startPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int currentDuration = audioService.getDuration();
					if (currentDuration != -1)
					{
						setTimeTotal(TimeFormatter.format(currentDuration));
					}
					else
					{
						setTimeTotal("0:00");
					}
					// progressRunnable is posted once, 1000 ms later, only while playing.
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on every refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(
					new PlayerSeekBarListener(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Updates the list adapter with the current playlist
	 */
	void updateListAdapter(final ListView listView)
	{
		if (listView != null)
		{
			// The first call creates the PlaylistAdapter; later calls swap the new playlist into
			// the existing adapter.
			if (getListAdapter() == null)
			{
				// Construct the data source
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94048));
			}
			else
			{
				// Swap the new playlist in
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null)
				{
					playlistAdapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences publicPrefs = null;
			publicPrefs = getPreferences(MODE_PRIVATE);
			if (publicPrefs != null)
			{
				// Restores the scroll position written by saveListPosition, starting at the top
				// when nothing was saved.
				int currentIndex = publicPrefs.getInt("listIndex", 0);
				int top = publicPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(currentIndex, top);
			}
			// On the first load after a fresh create, track 0 starts when the service is idle, or
			// stopped on another list; initialLoad is cleared even when nothing starts.
			if (initialLoad && playlist != null && audioService != null)
			{
				Playlist serviceList = audioService.getPlaylist();
				boolean sameList = playlist.isSamePlaylist(serviceList);
				if (audioService.isIdle()
					|| (audioService.isStopped() && !sameList))
				{
					// Start playing the first item
					// If the service was playing something else
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}
	
	/**
	 * Never changed from 0 in this class; added to row positions by the click and context menu
	 * handlers.
	 */
	private int listOffset = 0;
	
	/** Show either the play or the pause button */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		// Pause is visible only when playing and the service's list is this activity's; otherwise
		// play is visible. Exactly one of the two is shown.
		boolean show = isPlaying && isPlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (show)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (show)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/** Returns true if the audio service is playing this
	 * activity's playlist */
	final boolean isPlayingPlaylist()
	{
		// False when either the service or the playlist is null.
		boolean ret = false;
		if (audioService != null)
		{
			if (playlist != null)
			{
				ret = playlist.isSamePlaylist(audioService.getPlaylist());
			}
		}
		return ret;
	}
	
	/**
	 * Created with the activity, so posted runnables run on the thread that created it.
	 */
	private final Handler handler = new Handler();
	
	Runnable progressRunnable = new ProgressUpdateRunnable17(this);
	
	/**
	 * Clears the pending track info request and posts the display of
	 * the track info of an AudioItem to the main handler.
	 */
	void showTrackInfo(AudioItem audioItem, TrackMetadata metadata)
	{
		// The fetch state is cleared before the result is posted, so the fetch counts as finished
		// and is not saved as pending.
		infoTask = null;
		pendingInfoItem = null;
		if (handler != null)
		{
			StartPlaybackRunnable playbackStart =
				new StartPlaybackRunnable(this, audioItem, metadata);
			handler.post(playbackStart);
		}
	}
	
	/** Fills the track info dialog fields from an item and its stream metadata */
	void applyTrackInfo(AudioItem item, TrackMetadata metadata)
	{
		// Only the shared TrackMetadata.empty() instance, compared by identity, counts as no
		// metadata. With metadata the title becomes the item title, a blank line, then the
		// stream's song title, and a non-zero status reads online. Artist, album and year are
		// always set to empty strings.
		if (metadata != null && metadata != TrackMetadata.empty())
		{
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + newline + newline
					+ metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			String onlineStatus = metadata.getStatus() != 0
				? getString(R.string.metadata_status_online)
				: getString(R.string.metadata_status_offline);
			trackInfoShoutcast = onlineStatus
				+ newline
				+ getString(
					R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))
				+ newline
				+ getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))
				+ newline
				+ getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))
				+ newline
				+ getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate()));
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/** Returns true if the given path has been cached by the cache service */
	boolean isCached(String path)
	{
		// True only when the cache service is bound, the path is non-empty and the file the
		// service maps it to exists.
		return audioCacheService != null && path != null && path.length() > 0
			&& new File(audioCacheService.getFilePath(path)).exists();
	}
	
	/** Moves the service's current track and state onto a newly loaded playlist
	 * and hands that playlist to the service */
	void syncServicePlaylist(Playlist readPlaylist)
	{
		// When the service holds a different object that is the same list, the new list takes its
		// current index from the service. It uses the service's own index if that still points at
		// the service's current item, else that item's position in the new list, found by
		// equality, then by URI. An index of -1 or out of range leaves the new list's index
		// unchanged. Example: service index 3, but the playing item sits at 5 in the new list,
		// gives index 5.
		if (audioService != null && readPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.checkState();
				// Compared with the playlist field, which the receiver sets to readPlaylist before
				// calling.
				if (!servicePlaylist.isIdenticalTo(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(readPlaylist))
					{
						// A different list entirely: the service keeps its own playlist and
						// nothing is handed over.
						return;
					}
					int serviceIndex = servicePlaylist.getCurrentIndex();
					if (serviceIndex == -1
						|| !AudioItem.isSame(servicePlaylist.getItem(serviceIndex),
							audioService.getCurrentItem()))
					{
						AudioItem serviceTrack = audioService.getCurrentItem();
						if (serviceTrack != null)
						{
							serviceIndex = readPlaylist.indexOf(serviceTrack);
							if (serviceIndex == -1)
							{
								serviceIndex = readPlaylist.indexOfUri(serviceTrack.getUri());
							}
						}
						else
						{
							serviceIndex = -1;
						}
					}
					if (readPlaylist.isValidIndex(serviceIndex))
					{
						readPlaylist.setCurrentIndex(serviceIndex);
					}
				}
				// The service's player state is copied even when the lists are identical objects;
				// the new list then always replaces the service's.
				readPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(readPlaylist);
			audioService.refresh();
		}
	}
	
	final void expandPlaylist()
	{
		// Builds a playlist with the fixed id, current modes and owner but no tracks set, parks it
		// in the manager's slot, and asks the manager to fill it from the four resource arrays and
		// save afterwards. The progress view stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING
		// status hides it. If build returns null a toast appears and the list shows the current
		// playlist.
		Intent startIntent = new Intent(
			"com.DraleRo.OumKalthoum.Audio94048.PlaylistManager.action.EXPAND",
			null, getApplicationContext(),
			Audio94048_PlaylistManager.class);
		Playlist expandedPlaylist =
			new PlaylistExpander(this)
			.setId("Audio94048/playlist_527128_499528_94048")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName()).build();
		if (expandedPlaylist != null)
		{
			Audio94048_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			startIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio94048_track_files);
			startIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio94048_track_titles);
			startIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio94048_track_descriptions);
			startIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio94048_track_types);
			startIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
				"Audio94048_playlist.json");
			startIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(startIntent);
			showProgressAction();
		}
		else
		{
			Toast.makeText(this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	private void saveListPosition()
	{
		// The first child's top keeps a partly scrolled row in place; it is 0 when the list has no
		// children.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		// Written to the activity's own preferences, separate from the shuffle and repeat file,
		// and read back by updateListAdapter.
		SharedPreferences publicPrefs = getPreferences(MODE_PRIVATE);
		if (publicPrefs != null)
		{
			SharedPreferences.Editor prefsEditor = publicPrefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putInt("listIndex", firstVisiblePosition);
				prefsEditor.putInt("listTop", top);
				if (playlist != null)
				{
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}
	
	private Intent buildShareIntent()
	{
		// Uses the service's now-playing text unless it is empty or the no-track string, adding
		// the URI when the item shows it. Without a service track it describes the playlist's
		// current item. When still empty it shares listening_to with the app title.
		String nowPlaying = "";
		if (audioService != null && audioService.hasTrack())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null)
			{
				if (trackTitle.length() > 0)
				{
					if (!trackTitle
						.equals(getString(R.string.no_track)))
					{
						nowPlaying = getString(R.string.listening_to,
							trackTitle);
					}
				}
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null)
			{
				if (currentItem.showsUri())
				{
					String filename = currentItem.getUri();
					if (nowPlaying.length() > 0)
					{
						nowPlaying += " ";
					}
					nowPlaying += filename;
				}
			}
		}
		else if (playlist != null)
		{
			if (playlist.getCurrentIndex() != -1)
			{
				AudioItem currentItem = playlist.getCurrentItem();
				nowPlaying = buildNowPlayingText(currentItem);
			}
		}
		if (nowPlaying.length() == 0)
		{
			nowPlaying = getString(R.string.listening_to,
				ThemeHelper.getAppTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}
	
	/** Show the progress view on the refresh action, or remember
	 * to show it once the action exists */
	private void showProgressAction()
	{
		// Before the menu exists the request is deferred through progressPending.
		if (refreshMenuItem != null)
		{
			refreshMenuItem
				.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}
	
	/** Remove the progress view from the refresh action */
	final void hideProgressAction()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built now, so its text reflects the track at the time
		// the menu is created.
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareActionProvider =
					(ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item exists only for expandable playlists; a deferred progress request is
		// applied as soon as it does.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
			{
				showProgressAction();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null)
			{
				// The checked submenu entries are set from the stored modes each time the menu
				// opens.
				MenuItem checkedItem = shuffleMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
					? R.id.shuffle_mode_off
					: R.id.shuffle_mode_on);
				if (checkedItem != null)
				{
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null)
			{
				RepeatMode repeatMode = getRepeatMode();
				int checkedId;
				switch(repeatMode)
				{
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkedItem = repeatMenu.findItem(checkedId);
				if (checkedItem != null)
				{
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch(item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this,
					audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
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
			// Shuffle items leave handled false, so ThemeHelper and then the superclass are still
			// asked.
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only with a playlist, although setRepeatMode itself
			// works without one.
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			else
			{
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			else
			{
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			else
			{
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			// This path ends in the no-current-track toast whether or not a playlist exists.
			if (playlist != null)
			{
				AudioService service = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
				Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// Evaluated in order: handled first, then ThemeHelper, then the superclass.
		return handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1)
		{
			// Item ids carry the raw list row, so listOffset is added back to get the playlist
			// position.
			int position = listOffset + itemId;
			switch(item.getGroupId())
			{
			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled)
				{
					startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_GROUP_NOTIFY:
				if (notificationEnabled)
				{
					startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_GROUP_ALARM:
				if (alarmEnabled)
				{
					startSetRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_GROUP_SHARE:
				if (shareEnabled)
				{
					Intent shareIntent;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							String nowPlaying = buildNowPlayingText(audioItem);
							String shareText = nowPlaying.length() == 0
								? getString(R.string.listening_to,
									ThemeHelper.getAppTitle(this, themeId))
								: nowPlaying;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						}
						else
						{
							Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					}
					else
					{
						Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						audioItem.getSource().isLiveStream();
						pendingInfoItem = audioItem;
						// PROGRESS_DIALOG is 3, so onPrepareDialog's dialog 3 branch starts the
						// metadata fetch for pendingInfoItem.
						showDialog(PROGRESS_DIALOG);
					}
				}
				break;
			// Groups 11 to 19 are matched by number; onCreateContextMenu here adds only the named
			// groups.
			case 11:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable()
						&& !audioItem.getSource().isLiveStream())
					{
						// With the cache service bound the download starts directly; otherwise a
						// DOWNLOAD intent starts the service with the URI and autoplay flag. Group
						// 12 differs only in autoplay being false.
						if (audioCacheService != null)
						{
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						}
						else
						{
							Intent downloadIntent = new Intent(
								"com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
								audioItem.getUri());
							downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable()
						&& !audioItem.getSource().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						}
						else
						{
							Intent downloadIntent = new Intent(
								"com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
								audioItem.getUri());
							downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.getUri());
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
				// Pause and stop apply only when the row is the current track of the list the
				// service is playing.
				if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(position))
				{
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(position))
				{
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
				}
				break;
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean changed;
					// Resets saved progress to 0: a playing row is also sought to 0 on the
					// service; the rows are redrawn only when something changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position))
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUriAt(position), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUriAt(position), 0);
						changed = true;
					}
					else
					{
						changed = false;
					}
					if (changed)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteCache(audioItem.getUri());
						}
						else
						{
							Intent deleteIntent = new Intent(
								"com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
								audioItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			// Unknown groups return the superclass result at once, skipping handled = true.
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	private ImageView backgroundImage = null;
	
	/**
	 * Set up the controls, the action bar and the playlist
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null)
		{
			musicControls.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			musicControls.setInflatedId(-1);
			View musicControlsInflated = musicControls.inflate();
			if (musicControlsInflated == null)
			{
				musicControls.setVisibility(View.GONE);
			}
			else
			{
				TextView view =
					(TextView)
					musicControlsInflated.findViewById(R.id.track_title);
				if (view != null)
				{
					// If the colour cannot be parsed, the title keeps its layout colour.
					try
					{
						int color = ColorParser.parseColor("#bebebe");
						view.setTextColor(color);
					}
					catch(IllegalArgumentException e)
					{
						
					}
				}
			}
		}
		
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}
		View shuffleIndicatorBox =
			findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null)
		{
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox =
			findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null)
		{
			repeatIndicatorBox.setOnClickListener(this);
		}
		if (themeId == -1)
		{
			themeId = ThemeHelper.getThemeId((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			boolean shouldDisplayHomeAsUp =
				homeAsUpHelper
					.shouldUseHomeAsUp(this, "list");
			ThemeHelper.setupActionBar(actionBar, false,
				shouldDisplayHomeAsUp);
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage =
			(ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(),
				R.drawable.audio94048_background_image);
		}
		// true if track info was showing or being fetched
		boolean isSaving = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml =
				savedInstanceState
					.getString("LastBad7Html");
			String message = "got mLastBad7Html: "
				+ lastHtml;
			pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// isSaving is true when a fetch was pending or the info dialog was showing.
			isSaving = pendingInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// A recreated activity does not auto-play track 0 again.
		initialLoad = (savedInstanceState == null) ? true : false;
		// While the manager is still loading or expanding, no new request is made; only the
		// refresh flag and, when expanding, the progress view are set up.
		if (!Audio94048_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable =
				Playlist.isExpandable(this,
					R.array.Audio94048_track_types,
					R.array.Audio94048_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// One day (86400000 ms) as maximum age, or 0 when track info was showing or being
				// fetched.
				loadPlaylist(!showingTrackInfo && !isSaving ? 86400000L : 0L);
			}
			else
			{
				// A playlist that needs no expansion is built at once from the four resource
				// arrays and shown.
				playlist =
					new PlaylistExpander(this)
					.setId("Audio94048/playlist_527128_499528_94048")
					.setTracks(
						this,
						R.array.Audio94048_track_files,
						R.array.Audio94048_track_titles,
						R.array.Audio94048_track_descriptions,
						R.array.Audio94048_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		}
		else
		{
			// After recreation the restored flags are kept; only a fresh create computes them
			// again.
			if (savedInstanceState == null)
			{
				playlistExpandable =
					Playlist.isExpandable(this,
						R.array.Audio94048_track_types,
						R.array.Audio94048_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio94048_PlaylistManager.isExpanding(this))
			{
				showProgressAction();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this,
			(LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper2.apply(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}
	
	private boolean hasPhone()
	{
		// A missing TelephonyManager counts as having a phone; the result is false only when it
		// reports PHONE_TYPE_NONE.
		TelephonyManager telephonyManager =
			(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null)
		{
			if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			{
				return true;
			}
		}
		else
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Create the contextMenu for the {@link ListView}
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Entries carry the raw row as their item id and onContextItemSelected adds listOffset
		// again; without a valid playlist index no entries are added.
		int adjustedPosition = info.position + listOffset;
		if (playlist != null
			&& playlist.isValidIndex(adjustedPosition))
		{
			AudioItem item = playlist.getItem(adjustedPosition);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_GROUP_TRACK_INFO, info.position, 0,
					R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone; notification, alarm and share depend only on
			// their flags.
			if (ringtoneEnabled && hasPhone())
			{
				menu.add(MENU_GROUP_RINGTONE, info.position,
					0,
					R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(MENU_GROUP_NOTIFY, info.position, 0,
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(MENU_GROUP_ALARM, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(MENU_GROUP_SHARE, info.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Start playing the selected track
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position,
		long id)
	{
		// A negative position is ignored; the superclass is called in every case.
		int adjustedPosition = position + listOffset;
		if (adjustedPosition >= 0)
		{
			playTrack(adjustedPosition);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	/** Set while the activity is being recreated for a configuration change */
	private boolean configRetained = false;
	private int displayRotation = -1;
	
	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saving here keeps the list position and current track even if the activity is not
		// resumed again.
		saveListPosition();
		configRetained = false;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Applies the list state held by onRestoreInstanceState once, then drops it.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}
	
	private Parcelable listState;
	
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// Kept in listState and applied to the list view in onResume.
		listState = state.getParcelable("listState");
	}
	
	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		// The keys written here must match those read back in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if (pendingInfoItem != null)
		{
			// Be able to resume the download
			state.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		state.putString("LastBad7Html", lastHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info dialog's scroll offset is saved only while it is showing and its view exists.
		if (showingTrackInfo && trackInfoView != null)
		{
			View viewer = trackInfoView.findViewById(R.id.scrollview);
			if (viewer != null)
			{
				trackInfoScrollY = viewer.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressPending);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// onPause sets this flag back to false.
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getPlaybackMode(this);
		// The service is bound at most once per start; onStop clears both flags after unbinding.
		if (!serviceConnected
			&& !bindRequested)
		{
			bindRequested = true;
			Intent startIntent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null,
				Audio94048.this, AudioService.class);
			startIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound too; its connection selects this screen's cache file.
		if (!cacheServiceConnected)
		{
			// Bound whenever not yet connected; onStop unbinds only when the connection reports
			// connected.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered once per start and nulled in onStop, so the null
		// checks prevent double registration.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter =
				new IntentFilter(
					"com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio94048$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter =
				new IntentFilter(
					"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio94048$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter =
				new IntentFilter("com.DraleRo.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
				"com.DraleRo.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio94048.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio94048$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Runs last so the seek bar reflects the service as soon as the screen starts.
		refreshSeekBar();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// The playlist is saved unless the manager is still saving or expanding.
		if (playlistExpandable
			&& !Audio94048_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		// Only a connected service is unbound, and its flags are reset so onStart binds again.
		if (serviceConnected)
		{
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (cacheServiceConnected)
		{
			unbindService(cacheConnection);
			cacheServiceConnected = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Reacts to the manager's stored status: EXPANDED expands again, SAVED reloads with a
		// one-day maximum age, and any other status does nothing.
		if (playlistExpandable)
		{
			AdManager.isEnabled();
			PlaylistStatus readStatus = Audio94048_PlaylistManager.readStatus(this);
			if (readStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (readStatus == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioService = this.audioService;
	}
	
	@Override
	public void onBackPressed()
	{
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		// A running info fetch is cancelled and the service reference dropped, and the background
		// image lets go of its drawables.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Preference file and keys for the shuffle and repeat modes; list position and player state
	 * use getPreferences instead.
	 */
	private static final String SHARED_PREFERENCES_NAME = "com.DraleRo.OumKalthoum.AudioActivity";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * Context menu group ids; PROGRESS_DIALOG shares the value 3 with MENU_GROUP_ALARM, but dialog
	 * ids and menu groups never meet.
	 */
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFY = 2;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int PROGRESS_DIALOG = 3;
	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog rval = null;
		ProgressDialog dialog = null;
		// Dialog 3 is the indeterminate progress shown while track info loads, 0 the about dialog,
		// and 2 the track info dialog, whose inflated view is kept for onPrepareDialog and state
		// saving.
		switch(id)
		{
		case PROGRESS_DIALOG:
			dialog = new ProgressDialog(this);
			rval = dialog;
			dialog.setMessage(getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new PlayerCancelTaskDialogListener(this));
			break;
		case 0:
			rval = AboutDialogBuilder.buildAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			rval = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
					new PlayerResetFlagOnClick(this))
				.setOnCancelListener(new PlayerResetFlagOnCancel(this))
				.create();
			break;
		default:
			rval = super.onCreateDialog(id);
			break;
		}
		return rval;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)
	{
		super.onPrepareDialog(dialogId, dialog);
		// Each section (artist, album, year, stream stats, description) is shown only when its
		// text is non-empty, and hidden with its heading and line otherwise.
		if (dialogId == 2)
		{
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleView != null)
					{
						// An empty title falls back to the track-has-no-title string.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							titleView.setText(trackInfoTitle);
						}
						else
						{
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (artistLabel != null)
						{
							artistLabel.setVisibility(View.VISIBLE);
						}
						if (artistLine != null)
						{
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistView != null)
						{
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistLabel != null)
						{
							artistLabel.setVisibility(View.GONE);
						}
						if (artistLine != null)
						{
							artistLine.setVisibility(View.GONE);
						}
						if (artistView != null)
						{
							artistView.setVisibility(View.GONE);
						}
					}
					View albumLabel = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (albumLabel != null)
						{
							albumLabel.setVisibility(View.VISIBLE);
						}
						if (albumLine != null)
						{
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumView != null)
						{
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumLabel != null)
						{
							albumLabel.setVisibility(View.GONE);
						}
						if (albumLine != null)
						{
							albumLine.setVisibility(View.GONE);
						}
						if (albumView != null)
						{
							albumView.setVisibility(View.GONE);
						}
					}
					View yearLabel = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (yearLabel != null)
						{
							yearLabel.setVisibility(View.VISIBLE);
						}
						if (yearLine != null)
						{
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearView != null)
						{
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearLabel != null)
						{
							yearLabel.setVisibility(View.GONE);
						}
						if (yearLine != null)
						{
							yearLine.setVisibility(View.GONE);
						}
						if (yearView != null)
						{
							yearView.setVisibility(View.GONE);
						}
					}
					View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (shoutcastLabel != null)
						{
							shoutcastLabel.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null)
						{
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastLabel != null)
						{
							shoutcastLabel.setVisibility(View.GONE);
						}
						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastView != null)
						{
							shoutcastView.setVisibility(View.GONE);
						}
					}
					View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (descriptionLabel != null)
						{
							descriptionLabel.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null)
						{
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							
							// The scroller is posted rather than run now, so it runs after this
							// prepare pass finishes.
							ScrollView scrollView =
								(ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								PlayerScrollToPositionRunnable scroller =
									new PlayerScrollToPositionRunnable(
										this,
										scrollView);
								scrollView.post(scroller);
							}
						}
					}
					else
					{
						if (descriptionLabel != null)
						{
							descriptionLabel.setVisibility(View.GONE);
						}
						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionView != null)
						{
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (dialogId == 3)
		{
			// Live streams fetch only when hasNewHtml reports the URI differs from lastHtml;
			// otherwise empty metadata is shown directly. Assets are opened from the playlist
			// folder; other items load metadata from their URI.
			AudioItem foundItem = pendingInfoItem;
			if (foundItem != null)
			{
				if (foundItem.getSource().isLiveStream())
				{
					if (hasNewHtml(foundItem.getUri()))
					{
						pendingInfoItem = foundItem;
						PlayerTrackLoadListener tempListener =
							new PlayerTrackLoadListener(
								this, foundItem);
						MetadataTask2 tempTask = new MetadataTask2(tempListener);
						infoTask = tempTask;
						tempTask.execute(new String[] { foundItem.getUri() });
					}
					else
					{
						showTrackInfo(foundItem, TrackMetadata.empty());
					}
				}
				else
				{
					pendingInfoItem = foundItem;
					PlayerPlaylistInfoListenerCopy tempListener =
						new PlayerPlaylistInfoListenerCopy(this, foundItem);
					if (foundItem.isAsset())
					{
						MetadataExtractTask tempTask =
							new MetadataExtractTask(tempListener);
						infoTask = tempTask;
						try
						{
							String fileName = foundItem.getUri();
							// Without a playlist the fixed playlist id serves as the asset folder;
							// an empty folder means the file name is used alone.
							String playlistFolder = playlist != null ? playlist.getFolder() : "Audio94048/playlist_527128_499528_94048";
							String fullPath = null;
							if ((playlistFolder == null)
								|| ("".equals(playlistFolder)))
							{
								fullPath = fileName;
							}
							else
							{
								fullPath = playlistFolder + "/" + fileName;
							}
							tempTask.execute(new AssetFileDescriptor[] { getAssets().openFd(fullPath) });
						}
						catch(IOException e)
						{
							// If the asset cannot be opened the fetch state is cleared and a
							// runnable for the item is posted to the handler.
							e.printStackTrace();
							infoTask = null;
							pendingInfoItem = null;
							if (handler != null)
							{
								PlayerApplyPlaylistInfoRunnable r =
									new PlayerApplyPlaylistInfoRunnable(
										this,
										foundItem);
								handler.post(r);
							}
						}
					}
					else
					{
						MetadataLoadTask tempTask =
							new MetadataLoadTask(tempListener);
						infoTask = tempTask;
						tempTask.execute(new String[] { foundItem.getUri() });
					}
				}
			}
			else
			{
				// With no pending item, an error runnable is posted instead.
				if (handler != null)
				{
					handler.post(new PlayerShowTrackInfoErrorRunnable(this));
				}
			}
		}
	}
	
	private boolean hasNewHtml(String html)
	{
		// True for a non-null string that differs from lastHtml; null always gives false.
		if (html != null && !html.equals(lastHtml))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}

/*
 * Shows one fixed playlist, built at once from resource arrays or loaded and expanded by a
 * playlist manager service, and controls its playback through a bound AudioService and its
 * downloads through a bound AudioCacheService. Commands go out as service intents; results come
 * back as broadcasts to three receivers registered in onStart and removed in onStop, which call
 * the package-private update methods here. The activity's playlist and the service's playlist can
 * be separate objects, matched with isSamePlaylist, and many UI updates only happen when they
 * match. Shuffle and repeat modes persist in shared preferences and are reapplied to each playlist
 * that arrives.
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
 * Playlist-based audio activity
 */
public class Audio95421 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; id 0
	 * there builds the about dialog.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = 3;

	static boolean autoPlayEnabled = true;
	/**
	 * Static, so one helper serves every instance; onCreate asks it whether the action bar shows
	 * home-as-up.
	 */
	private static HomeAsUpHelper shareHelper = new HomeAsUpHelper();

	/*
	 * Broadcast receivers
	 */
	private Audio95421$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and nulled in onStop, so none is registered twice.
	 */
	private Audio95421$SetRingtoneReceiver setRingtoneReceiver;
	private Audio95421$PlaylistManagerReceiver playlistManagerReceiver;

	/*
	 * Audio playback services
	 */
	AudioService audioService;
	boolean serviceBound;

	/*
	 * Audio file download/cache service
	 */
	AudioCacheService audioCacheService;

	/*
	 * Track list/progress/play-pause views
	 */
	SeekBar seekBar;
	/**
	 * View fields are looked up lazily with findViewById on first use; onStop nulls trackTitleView
	 * and seekBar so they are looked up again after a restart.
	 */
	private TextView timeTotalView;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle; saved as StatusText and compared with the no_track string
	 * by the audio receiver.
	 */
	String statusText;

	boolean seekingActive = false;

	/*
	 * Background image
	 */
	private ImageView backgroundImage;

	/*
	 * Toasts
	 */
	private Toast toast = null;

	/*
	 * Track info dialog
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched; set before showDialog(PROGRESS_DIALOG) and cleared when
	 * showItemInfo runs or an asset fails to open. Saved as GettingTrackInfo, so a recreated
	 * activity knows a lookup was under way.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata task, cancelled with interruption in onDestroy.
	 */
	TrackInfoTask infoTask;
	/**
	 * A live stream URI equal to this value skips the network lookup in onPrepareDialog. Declared
	 * volatile, so a write by any thread is visible to reads on the UI thread.
	 */
	volatile String lastBadHtml;
	/**
	 * Texts shown by onPrepareDialog in the track info dialog; each is saved and restored across
	 * recreation, and a null or empty one hides its section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, taken from its scroll view in onSaveInstanceState and read
	 * back in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Inflated in onCreateDialog and filled in onPrepareDialog.
	 */
	private View trackInfoView;

	/*
	 * When true, assumes AudioService is already bound or started
	 */
	boolean serviceConnected = false;
	/**
	 * Set when a bind is requested so onStart does not request a second one; onStop clears it,
	 * together with serviceConnected, only when serviceConnected was true.
	 */
	private boolean serviceBinding = false;

	/*
	 * Ringtone, alarm and notification sound
	 * menu features
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;

	/**
	 * shareEnabled gates the share entry of the context menu; shareMenuEnabled decides whether the
	 * options menu keeps its share item.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Set from Display.getRotation at the end of onCreate.
	 */
	private int lastDisplayRotationValue = -1;
	/**
	 * Set from ThemeHelper.getThemeId in onCreate while still -1, then passed to the ThemeHelper
	 * calls and the app-title lookup.
	 */
	int lastDisplayRotation = -1;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainedConfig;

	/**
	 * Re-read from PodcastPreferences in every onStart.
	 */
	private PlaybackMode playbackMode = PlaybackMode.STREAM;

	/**
	 * Playlist shown by the list adapter; replaced when the manager reports a loaded or expanded
	 * playlist, and built directly in onCreate when it is not expandable.
	 */
	Playlist playlist;

	/**
	 * True only when onCreate had no saved state; refreshList uses it to start track 0 once on a
	 * fresh start.
	 */
	boolean firstResume;

	PlaylistLoadTask lookupTask;

	/*
	 * Refresh action
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it once the item is found.
	 */
	private boolean refreshInProgress;

	/*
	 * Playlist expand/save
	 */
	private boolean playlistExpandable;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private RefreshTask refreshTask;

	/*
	 * Saved position in list
	 */
	private int listOffset;
	/**
	 * List state saved in onSaveInstanceState, read back in onRestoreInstanceState and applied
	 * once in onResume, then cleared.
	 */
	private Parcelable listState;

	/**
	 * Created while the activity is constructed, so posted runnables run on that thread's looper,
	 * normally the main thread.
	 */
	private final Handler handler = new Handler();

	/*
	 * Audio service connection callback
	 */
	private ServiceConnection connection = new AudioConnection(this);
	/**
	 * connection binds AudioService; cacheConnection binds AudioCacheService in every onStart and
	 * is unbound in every onStop.
	 */
	private ServiceConnection cacheConnection = new Audio95421CacheConnection(this);

	/**
	 * Started by startTicker while the player is paused and stopped by stopTicker; its runnable is
	 * given this activity.
	 */
	ProgressTicker loadingIndicator = new ProgressTicker(new Audio95421BlinkRunnable(this));
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new Audio95421ProgressRunnable(this);

	/**
	 * Builds a playlist with the fixed id, AUTOMATIC source and the stored modes, but without
	 * tracks, and starts the manager's EXPAND action with the resource array ids for files,
	 * titles, descriptions and types, the JSON file name and a request to save afterwards. The
	 * outcome returns as a PLAYLIST_EXPANDED or ERROR broadcast, and the playlist receiver hides
	 * the spinner shown here. If the builder returns null, a toast is shown and the list is
	 * refreshed with the current playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio95421_PlaylistManager.class);

		Playlist playlist = new PlaylistExpander(this)
			.setId("Audio95421/playlist_527128_499528_95421")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();

		if(playlist != null)
		{
			// The intent carries only resource ids and a file name, so the built playlist is
			// handed over through the manager's static current playlist before the service starts.
			Audio95421_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95421_track_files);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95421_track_titles);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95421_track_descriptions);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95421_track_types);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95421_playlist.json");
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			// The spinner goes on only after the request has been sent.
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
	 * Formats an item as the listening_to string around "Title (Artist, Album, Year)", keeping
	 * only non-empty parts, plus the URI when showsUri is set. Example: title "A", no artist,
	 * album "B", year "1960" gives "A (B, 1960)"; with the URI shown, " " and the URI follow.
	 * Without a title the URI alone is used, or an empty name when it is null or empty; a null
	 * item also gives an empty name inside the string.
	 */
	private String buildItemLabel(AudioItem item)
	{
		String trackName = "";

		if(item != null)
		{
			trackName = item.getTitle();
			if(trackName != null && trackName.length() > 0)
			{
				String sArtist = item.getArtist();
				String sAlbum = item.getAlbum();
				String sYear = item.getYear();

				boolean artist = (sArtist != null && sArtist.length() > 0);
				boolean album = (sAlbum != null && sAlbum.length() > 0);
				boolean year = (sYear != null && sYear.length() > 0);

				if(artist || album || year)
				{
					trackName += " (";
					if(artist)
					{
						trackName += sArtist;
						if(album)
						{
							trackName += ", " + sAlbum;
							if(year)
							{
								trackName += ", " + sYear;
							}
						}
						else if(year)
						{
							trackName += ", " + sYear;
						}
					}
					else if(album)
					{
						trackName += sAlbum;
						if(year)
						{
							trackName += ", " + sYear;
						}
					}
					else if(year)
					{
						trackName += sYear;
					}
					trackName += ")";
				}
				// The URI is only appended in the titled branch; an untitled item already shows
				// its URI.
				if(item.showsUri())
				{
					if(trackName.length() > 0)
					{
						trackName += " ";
					}
					trackName += item.getUri();
				}
			}
			else	// no title is set in the metadata
			{
				trackName = item.getUri();
				if(trackName == null || trackName.length() <= 0)
				{
					trackName = "";
				}
				else
				{
					trackName = item.getUri();
				}
			}
		}
		String nowPlaying = getString(R.string.listening_to, trackName);

		return nowPlaying;
	}

	/*
	 * Set ringtone/alarm sound
	 */
	private void setAsRingtone(int groupId, int ringtoneType)
	{
		// Needs mounted external storage, a playlist and a valid index, each failure showing its
		// own toast. groupId is a playlist index, the list position plus listOffset. Live streams
		// are refused, and so is TYPE_RINGTONE whenever isPhoneIdle is false.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if(playlist != null)
			{
				AudioItem item = null;

				if(playlist.isValidIndex(groupId))
				{
					item = playlist.getItem(groupId);
				}

				if(item != null)
				{
					// ringtoneTypeName accepts only the three RingtoneManager types that callers
					// here pass.
					if(item.getSource().isLiveStream())
					{
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneIdle() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// Setting the ringtone is done by a service
						Intent toneIntent = new Intent(this, SetRingtoneService.class);

						// SetRingtoneService gets the item, the playlist folder and the type; its
						// result returns as a broadcast to the ringtone receiver.
						toneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						toneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						toneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(toneIntent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * Start load Intent
	 */
	private void loadPlaylist(long age)
	{
		// Asks the manager to load the saved JSON playlist, passing age as the maximum age in
		// milliseconds: onCreate and onRestart pass one day, 86400000, and onCreate passes 0 when
		// a track info dialog was open. Replies arrive as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED;
		// the latter makes the receiver expand instead.
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.action.LOAD", null, this,
				Audio95421_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95421_playlist.json");
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", age);

		startService(intent);
	}

	/**
	 * Binds the current playlist to the list: creates a PlaylistAdapter on the first call or swaps
	 * the playlist into the existing one, then restores the scroll position written by
	 * saveListPosition. A null list skips everything, including the first-resume autoplay.
	 */
	void refreshList(ListView list)
	{
		if(list != null)
		{
			if(getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95421));
			}
			else
			{
				// setListAdapter is called only in this method in this class, so the adapter is a
				// PlaylistAdapter.
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if(adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			/*
			 * Restore scrolling position
			 */
			SharedPreferences savedState = getPreferences(MODE_PRIVATE);
			// Index and pixel top default to 0 and 0 when nothing was saved, which scrolls to the
			// first row.
			if(savedState != null)
			{
				int listIndex = savedState.getInt("listIndex", 0);
				int listTop = savedState.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// On a fresh start, once playlist and service are both present, track 0 plays if the
			// service is idle, or stopped while holding another playlist; firstResume is then
			// cleared, so this runs at most once.
			if(firstResume && playlist != null && audioService != null)
			{
				boolean wasPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				if(audioService.isIdle() ||
						audioService.isStopped() && !wasPlaying)
				{
					playTrackAt(0);
				}

				firstResume = false;
			}
		}
	}

	/*
	 * Fill in the track info dialog fields
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata)
	{
		// Real metadata, meaning non-null and not the shared empty instance compared by identity,
		// puts the stream's song title below the item title after a blank line and builds a
		// five-line stream summary: online or offline from a non-zero status, current and unique
		// listeners, peak, maximum and bitrate. Otherwise only the item title is kept and the
		// summary is empty, which hides that section in onPrepareDialog.
		if(metadata != null && metadata != TrackMetadata.empty())
		{
			String separator = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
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
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so after a lookup those dialog sections
		// are hidden.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Completion point for metadata lookups: clears the task and pending item, then posts a
	 * ShowItemInfoRunnable to the handler, so its work runs later on the handler's thread rather
	 * than inside the caller.
	 */
	void showItemInfo(AudioItem item, TrackMetadata md)
	{
		infoTask = null;
		pendingItem = null;
		if(handler != null)
		{
			handler.post(new ShowItemInfoRunnable(this, item, md));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIcon(PlayOrder shuffleMode)
	{
		ImageView icon = (ImageView)findViewById(R.id.indicator_shuffle);
		if (icon != null)
		{
			switch(shuffleMode)
			{
			case SEQUENTIAL:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies an order to the activity's playlist and separately to the service's playlist, which
	 * may be another object. The service copy is shuffled only when the activity playlist is null
	 * or hasSameOrder reports a different order; with no service playlist only the activity side
	 * changes. The choice is stored under PLAYLIST_MODE, which getShuffleMode reads, and a
	 * non-empty toast text is shown.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String toast)
	{
		if(playlist != null)
		{
			playlist.setPlayOrder(shuffleMode);
			if(shuffleMode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;

		if(audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}

		if(servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(shuffleMode);
			if(shuffleMode == PlayOrder.SHUFFLE &&
				(playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
			{
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIcon(shuffleMode);
		/*
		 * Read/modify/write preference
		 */
		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null)
			{
				edit.putString("PLAYLIST_MODE", shuffleMode.name());
				edit.commit();
			}
		}
		if(toast != null && toast.length() > 0)
		{
			showToast(toast);
		}
	}

	private void updateRepeatIcon(RepeatMode repeatMode)
	{
		ImageView icon = (ImageView)findViewById(R.id.indicator_repeat);
		if(icon != null)
		{
			switch(repeatMode)
			{
			case OFF:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Same pattern as setShuffleMode for repeat, except that the service is told through its own
	 * setter rather than its playlist and the key is REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast)
	{
		if(audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);

		/*
		 * Read/modify/write preference
		 */
		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null)
			{
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		if(toast != null && toast.length() > 0)
		{
			showToast(toast);
		}
	}

	/**
	 * Shows pause and hides play only when playing is true and this playlist is the service's; in
	 * every other case play is shown and pause hidden, so exactly one of the two is visible when
	 * both views exist.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean playingPlaylist = (playing && isPlayingPlaylist());

		// change play button
		if(playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null)
		{
			if(playingPlaylist)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		// change pause button
		if(pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			if(playingPlaylist)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * True if the cache service has a local copy of the given URI
	 */
	boolean isCached(String uri)
	{
		// False without the bound cache service or with a null or empty URI; otherwise checks
		// whether the service's file path for the URI exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * True for any non-null value other than lastBadHtml; null is never new.
	 */
	private boolean isNewTrackName(String pattern)
	{
		return (pattern != null && !pattern.equals(lastBadHtml));
	}

	/**
	 * Sets the current index, pushes the playlist into the service and starts it with the play
	 * action and TRACK_INDEX. getListAdapter must already be set, since getItem is called on it; a
	 * null item or missing service leaves only the index change.
	 */
	void playTrackAt(int position)
	{
		if(playlist != null)
		{
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(position);

		if(item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Autoplay is turned off before the play intent goes out.
			audioService.setAutoPlay(false);
			Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			audioIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", position);
			startService(audioIntent);

			// With trackTitleView null, updateSeekBar fetches the title from the service again.
			trackTitleView = null;

			// If the connection is not yet marked connected, the same intent is used to bind;
			// otherwise the seek bar is refreshed at once.
			if (!serviceConnected)
			{
				serviceBinding = true;
				bindService(audioIntent, connection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}

	/*
	 * Hand the loaded playlist to the audio service, keeping its current track
	 */
	void updateServicePlaylist(Playlist loadedPlaylist)
	{
		// Does nothing without a service or a loaded playlist. With no service playlist, the
		// loaded one is simply handed over; an identical one only passes on the player state.
		if(audioService != null && loadedPlaylist != null)
		{
			Playlist audioPlaylist = audioService.getPlaylist();
			if(audioPlaylist != null)
			{
				Playlist.checkState();
				if(!audioPlaylist.isIdenticalTo(playlist))
				{
					// A service playlist that is neither identical to the activity's nor the same
					// playlist as the loaded one is left alone, and the method returns without
					// touching the service.
					if(!audioPlaylist.isSamePlaylist(loadedPlaylist))
					{
						return;
					}

					/*
					 * Look up current item from playlist when updating it for the service
					 */
					int loadedIndex = audioPlaylist.getCurrentIndex();
					// The service's current index is kept when its item matches the service's
					// current item; otherwise the current item is looked up in the loaded list,
					// first as an item and then by URI. Example: index -1 with the current item at
					// position 2 of the loaded list gives 2; no current item gives -1.
					if(loadedIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(loadedIndex), audioService.getCurrentItem()))
					{
						AudioItem current = audioService.getCurrentItem();
						if(current != null)
						{
							loadedIndex = loadedPlaylist.indexOf(current);
							if(loadedIndex == -1)
							{
								loadedIndex = loadedPlaylist.indexOfUri(current.getUri());
							}
						}
						else
						{
							loadedIndex = -1;
						}
					}
					// An index that is not valid in the loaded list leaves its current index
					// unchanged.
					if(loadedPlaylist.isValidIndex(loadedIndex))
					{
						loadedPlaylist.setCurrentIndex(loadedIndex);
					}
				}
				// The loaded list takes the service's player state before it replaces the service
				// playlist.
				loadedPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Reuses one Toast, so a new message replaces the text of the toast already showing instead of
	 * queuing another; null or empty messages are ignored.
	 */
	private void showToast(String message)
	{
		if(message != null && message.length() > 0)
		{
			if(toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		String typeName;

		switch(ringtoneType)
		{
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/*
	 * Set total time text
	 */
	private void setTotalTimeText(String totalTime)
	{
		if(timeTotalView == null)
		{
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if(timeTotalView != null)
		{
			timeTotalView.setText(totalTime);
		}
	}

	/*
	 * Set current time text
	 */
	final void setCurrentTimeText(String currentTime)
	{
		if(timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if(timeCurrentView != null)
		{
			timeCurrentView.setText(currentTime);
		}
	}

	/**
	 * statusText is stored even when the view is not found, so the text is still saved and
	 * compared later.
	 */
	final void setTrackTitle(String trackTitle)
	{
		statusText = trackTitle;
		if(trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null)
		{
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * The REPEAT_MODE preference wins, defaulting to OFF when absent.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		SharedPreferences prefs =
			getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);

		if(prefs != null)
		{
			String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());

			// valueOf throws for a stored name that is not a RepeatMode constant and never returns
			// null, so the fallback below runs only when getSharedPreferences returns null.
			repeatMode = RepeatMode.valueOf(modeName);
		}
		if(repeatMode == null)
		{
			if(playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if(audioService != null)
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

	/**
	 * Same lookup as getRepeatMode with key PLAYLIST_MODE and default SEQUENTIAL; the playlist and
	 * service are consulted only without preferences.
	 */
	final PlayOrder getShuffleMode()
	{
		PlayOrder shuffleMode = null;
		SharedPreferences prefs =
			getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);

		if(prefs != null)
		{
			String modeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());

			shuffleMode = PlayOrder.valueOf(modeName);
		}
		if(shuffleMode == null)
		{
			if(playlist != null)
			{
				shuffleMode = playlist.getPlayOrder();
			}
			else if(audioService != null)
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

	/**
	 * Saves the first visible row and its pixel offset for refreshList, and with a playlist also
	 * the player state name and current index.
	 */
	private void saveListPosition()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// Example: row 7 scrolled 12 px past the top stores listIndex 7 and listTop -12; an empty
		// list stores top 0.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences savedState = getPreferences(MODE_PRIVATE);
		if(savedState != null)
		{
			SharedPreferences.Editor editor = savedState.edit();
			if(editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);

				if(playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True when the service is bound and holds a playlist that isSamePlaylist matches with this
	 * one; the receivers, seek bar and buttons gate their updates on it.
	 */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/*
	 * Stop the ticker and show the current time again
	 */
	void stopTicker()
	{
		// Does nothing until timeCurrentView has been found by setCurrentTimeText, leaving the
		// ticker as it was.
		if(loadingIndicator != null && timeCurrentView != null)
		{
			loadingIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPhoneIdle()
	{
		TelephonyManager telephony =
			(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// True when there is no telephony service or the phone type is anything but
		// PHONE_TYPE_NONE; false only on devices reporting no phone radio. It gates the ringtone
		// menu entry and setting TYPE_RINGTONE.
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. With a service track, the text is listening_to
	 * around the service's now-playing text, skipped when empty or equal to no_track, followed by
	 * the URI if the item shows it.
	 */
	private Intent buildShareIntent()
	{
		String nowPlaying = "";

		if(audioService != null && audioService.hasTrack())
		{
			String status = audioService.getNowPlayingText();
			if(status != null && status.length() > 0 &&
				!status.equals(getString(R.string.no_track)))
			{
				nowPlaying = getString(R.string.listening_to, status);
			}
			AudioItem item = audioService.getCurrentItem();
			if(item != null && item.showsUri())
			{
				if(nowPlaying.length() > 0)
				{
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1)
		{
			// Without a service track, the playlist's current item label is used, but only when an
			// index is set.
			nowPlaying = buildItemLabel(playlist.getCurrentItem());
		}

		/*
		 * Default if item has no title
		 */
		if(nowPlaying.length() == 0)
		{
			nowPlaying = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, lastDisplayRotation));
		}

		Intent intentShare = new Intent(Intent.ACTION_SEND);
		intentShare.setType("text/plain");
		intentShare.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return intentShare;
	}

	/**
	 * With the refresh item present, swaps in the progress action view; otherwise records the
	 * request in refreshInProgress so onCreateOptionsMenu applies it later.
	 */
	private void showRefreshProgress()
	{
		if(refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}

	/**
	 * Puts the bar at 0 and the time at 0:00 without changing its maximum or enabled state.
	 */
	void resetSeekBar()
	{
		if(seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Also drops any request recorded while the menu item was absent, so a later menu creation
	 * shows no spinner.
	 */
	final void hideRefreshProgress()
	{
		if(refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Disables the bar unless this playlist is the service's. With a track it sets the maximum to
	 * the duration and shows position and total time, and -1 from the service becomes 0:00.
	 */
	final void updateSeekBar()
	{
		// Always re-found, since onStop nulls the field and the layout may have been recreated.
		seekBar = (SeekBar)this.findViewById(R.id.seekbar);

		if(seekBar != null)
		{
			if(audioService == null || !isPlayingPlaylist())
			{
				seekBar.setEnabled(false);
			}
			else
			{
				seekBar.setEnabled(true);

				if(this.audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());
					// The title is fetched from the service only when trackTitleView is null,
					// which playTrackAt and onStop arrange.
					if(trackTitleView == null)
					{
						this.setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();

					if(currentPosition != -1)
					{
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int trackDuration = audioService.getDuration();
					if(trackDuration != -1)
					{
						setTotalTimeText(TimeFormatter.format(trackDuration));
					}
					else
					{
						setTotalTimeText("0:00");
					}

					// progressUpdater is scheduled one second ahead only while playing.
					if(audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A new listener is installed on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Publishes the current playlist through the manager's static current playlist, then starts
	 * the SAVE action for the JSON file. The PLAYLIST_SAVED broadcast that follows takes no branch
	 * in the receiver.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.action.SAVE", null,
				this, Audio95421_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95421_playlist.json");
		// Set before the service starts, since the intent carries only the file name.
		Audio95421_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/**
	 * Started by the audio receiver on Paused and by the playlist receiver when a paused player is
	 * on this playlist.
	 */
	void startTicker()
	{
		if(loadingIndicator != null)
		{
			loadingIndicator.start();
		}
	}

	/**
	 * Icons follow the stored preferences, not the playlist objects.
	 */
	void updateModeIcons()
	{
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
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
	 * Play, pause and stop address the service only when it is bound; prev and next also need this
	 * playlist to be the service's.
	 */
	@Override
	public void onClick(View v)
	{
		if(v != null)
		{
			switch(v.getId())
			{
			case R.id.play:
				if(audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play resumes from this playlist's current index, or 0 without a playlist.
					int index = (playlist != null) ? playlist.getCurrentIndex() : 0;

					audioIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
					audioIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					Audio95421.this.startService(audioIntent);
				}
				break;
			case R.id.pause:
				if(audioService != null)
				{
					Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

					Audio95421.this.startService(audioIntent);
				}
				break;
			case R.id.stop:
				if(audioService != null)
				{
					Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

					Audio95421.this.startService(audioIntent);
				}
				break;
			// When the service holds another playlist or none, prev and next only move the
			// selection in this playlist and redraw the list; nothing plays.
			case R.id.prev:
				if(isPlayingPlaylist())
				{
					Intent audioIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());

					Audio95421.this.startService(audioIntent);
				}
				else if(playlist != null)
				{
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if(isPlayingPlaylist())
				{
					Intent audioIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

					Audio95421.this.startService(audioIntent);
				}
				else if(playlist != null)
				{
					playlist.moveToNext(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			// Shuffle toggles between SEQUENTIAL and SHUFFLE with a toast.
			case R.id.indicator_shuffle_box:
			{
				PlayOrder shuffleMode = getShuffleMode();

				if(shuffleMode == PlayOrder.SEQUENTIAL)
				{
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			break;
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
			case R.id.indicator_repeat_box:
			{
				RepeatMode repeatMode = getRepeatMode();

				switch(repeatMode)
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
				default:
					break;
				}
			}
			break;
			}
		}
	}

	/**
	 * The item id holds the list position and the group id the action. onCreateContextMenu adds
	 * groups 1, 2, 3, 4 and 6; 11 to 19 are also handled here: downloads with and without
	 * autoplay, cancel, play, pause, stop, rewind and cache deletion.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
	{
		boolean success = false;
		int itemId = menuItem.getItemId();

		if(itemId != -1)
		{
			// The playlist index is the position plus listOffset; example: position 3 with offset
			// 0 gives index 3.
			int groupId = listOffset + itemId;

			switch (menuItem.getGroupId())
			{
			// Groups 1 to 4 re-check their enable flags, so a disabled action is ignored even if
			// its entry was shown.
			case 1:
				if(ringtoneEnabled)
				{
					setAsRingtone(groupId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if(notificationEnabled)
				{
					setAsRingtone(groupId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if(alarmEnabled)
				{
					setAsRingtone(groupId, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if(shareEnabled)
				{
					Intent intentShare = null;

					if(playlist != null)
					{
						AudioItem item = playlist.getItem(groupId);
						if(item != null)
						{
							String nowPlaying = buildItemLabel(item);

							/*
							 * Default if item has no title
							 */
							if(nowPlaying.length() == 0)
							{
								nowPlaying = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, lastDisplayRotation));
							}

							intentShare = new Intent(Intent.ACTION_SEND);
							intentShare.setType("text/plain");
							intentShare.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if(intentShare != null)
					{
						startActivity(intentShare);
					}
				}
				break;
			case 6:
				if(playlist != null)
				{
					AudioItem item = playlist.getItem(groupId);
					if(item != null)
					{
						item.getSource().isLiveStream();
						// pendingItem must be set before showDialog, since onPrepareDialog for
						// PROGRESS_DIALOG reads it to choose the metadata task.
						pendingItem = item;
						showDialog(PROGRESS_DIALOG);
					}
				}
				break;
			case 11:
				if(playlist != null)
				{
					AudioItem item = playlist.getItem(groupId);

					// Downloads skip non-cacheable items and live streams; with the cache service
					// bound the call goes to it directly, otherwise a DOWNLOAD intent starts it,
					// the AUTOPLAY extra matching the group.
					if(item != null && item.isCacheable() && !item.getSource().isLiveStream())
					{
						if(audioCacheService != null)
						{
							audioCacheService.startDownload(item.getUri(), false, true);
						}
						else
						{
							Intent downloadIntent =
								new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item.getUri());
							downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 12:
				if(playlist != null)
				{
					AudioItem item = playlist.getItem(groupId);

					if(item != null && item.isCacheable() && !item.getSource().isLiveStream())
					{
						if(audioCacheService != null)
						{
							audioCacheService.startDownload(item.getUri(), false, false);
						}
						else
						{
							Intent downloadIntent =
								new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item.getUri());
							downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			// Cancel needs the bound cache service; there is no intent path.
			case 13:
				if(playlist != null && audioCacheService != null)
				{
					AudioItem item = playlist.getItem(groupId);

					if(item != null)
					{
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;
			case 14:
				playTrackAt(groupId);
				break;
			case 15:
				playTrackAt(groupId);
				break;
			// Pause and stop act only on the current track of the playlist the service is playing,
			// and turn autoplay off first.
			case 16:
				/*
				 * Only pause if this playlist is playing
				 */
				if(audioService != null && playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(groupId))
				{
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

					Audio95421.this.startService(audioIntent);
				}
				break;
			case 17:
				/*
				 * Only stop if this playlist is playing
				 */
				if(audioService != null && playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(groupId))
				{
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

					Audio95421.this.startService(audioIntent);
				}
				break;
			case 18:
				if(audioService != null && playlist != null)
				{
					boolean done;

					// For the current track of the playing playlist the player also seeks to 0;
					// otherwise only the cached progress is reset, which needs the cache service.
					// The list redraws only when something changed.
					if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(groupId))
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if(audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUriAt(groupId), 0);
						}
						done = true;
					}
					else if(audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUriAt(groupId), 0);
						done = true;
					}
					else
					{
						done = false;
					}
					if(done)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletion goes to the bound cache service or, without it, through a DELETE intent.
			case 19:
				if(playlist != null)
				{
					AudioItem item = playlist.getItem(groupId);

					if(item != null)
					{
						if(audioCacheService != null)
						{
							audioCacheService.deleteCache(item.getUri());
						}
						else
						{
							Intent deleteIntent =
								new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
			// Every handled group reports success, even when its checks made it do nothing.
			success = true;
		}
		else
		{
			success = super.onContextItemSelected(menuItem);
		}
		return success;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflates the music controls into their stub and wires every control to onClick.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);

		/*
		 * Set resource and custom id before inflating
		 */
		if(controlsStub != null)
		{
			// The layout must be set before inflate(); an inflated id of -1 lets the inflated root
			// keep its own id.
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(-1);

			View inflated = controlsStub.inflate();
			if(inflated == null)
			{
				controlsStub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
				if(trackTitle != null)
				{
					try
					{
						// An IllegalArgumentException from ColorParser leaves the default title
						// color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch(IllegalArgumentException e)
					{
						// leave color the same
					}
				}
			}
		}

		// Set up the main controls
		if(playButton == null)
		{
			// The lazy lookup shares the field with updatePlayPauseButtons.
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if(pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if(prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if(nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}

		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if(shuffleIndicator != null)
		{
			shuffleIndicator.setOnClickListener(this);
		}

		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if(repeatIndicator != null)
		{
			repeatIndicator.setOnClickListener(this);
		}

		// Only set while still -1, so a value already held is kept.
		if(lastDisplayRotation == -1)
		{
			lastDisplayRotation = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if(actionBar != null)
		{
			ThemeHelper.setupActionBar(actionBar, false, shareHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, lastDisplayRotation);
		}

		ListView listView = getListView();
		// Long-pressing a row opens the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95421_background_image);
		}

		/*
		 * Get any track info saved earlier
		 */
		boolean wasShowingDialog;
		// Restores the track info fields and refresh flags saved in onSaveInstanceState. A pending
		// item counts as a dialog being shown.
		if(savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String last7Html = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			wasShowingDialog = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null)
			{
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			wasShowingDialog = false;
		}

		// Set before the playlist is built or loaded, since refreshList reads it.
		firstResume = (savedInstanceState == null);

		// When the manager is not loading or expanding, an expandable playlist is loaded from its
		// saved file and a non-expandable one is built at once from the resource arrays. When the
		// manager is busy, its broadcast will supply the playlist.
		if(!Audio95421_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95421_track_types, R.array.Audio95421_track_files);
			if(playlistExpandable)
			{
				// Expandable playlists get the refresh menu action.
				needRefreshAction = true;
				// one day, unless a track info dialog was being shown
				loadPlaylist(!showingTrackInfo && !wasShowingDialog ? 86400000L : 0L);
			}
			else
			{
				/*
				 * Quick initialization, doesn't need progress indicator
				 */
				playlist = new PlaylistExpander(this)
					.setId("Audio95421/playlist_527128_499528_95421")
					.setTracks(this, R.array.Audio95421_track_files, R.array.Audio95421_track_titles, R.array.Audio95421_track_descriptions, R.array.Audio95421_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(this.getClass().getName())
					.build();

				// refreshList runs straight away only on this synchronous path; the other paths
				// wait for a manager broadcast.
				refreshList(listView);
			}
		}
		else
		{
			// On a fresh start the refresh flags come from the arrays; after recreation the saved
			// ones stay. The spinner is shown only while the manager is expanding.
			if(savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio95421_track_types, R.array.Audio95421_track_files);
			}
			if(Audio95421_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

		ThemeHelper2.apply(this);

		/*
		 * Get last display rotation
		 */
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// getDefaultDisplay may return null, so the rotation is read only when a display is found.
		if(display != null)
		{
			lastDisplayRotationValue = display.getRotation();
		}
	}

	/**
	 * Entries use the list position as item id and an action number as group id, which
	 * onContextItemSelected decodes. Out-of-range positions or no playlist add no entries here.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int groupId = info.position + listOffset;

		if(playlist != null && playlist.isValidIndex(groupId))
		{
			AudioItem item = playlist.getItem(groupId);

			if(item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// Track info needs a non-null item; the ringtone entry also needs isPhoneIdle.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if(ringtoneEnabled && isPhoneIdle())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone); // groupId, itemId, order, titleRes
			}
			if(notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Called once per id; the framework keeps the dialog and onPrepareDialog fills it before each
	 * showing.
	 */
	@Override
	protected Dialog onCreateDialog(int which)
	{
		Dialog dialog;

		switch (which)
		{
			case 0:
			{
				dialog = AboutDialogBuilder.buildAboutDialog(this);
				break;
			}
			// The info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
			// can reach its children.
			case TRACK_INFO_DIALOG:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new InfoClickListener(this))
					.setOnCancelListener(new Audio95421CancelListener(this))
					.create();

				break;
			}
			case PROGRESS_DIALOG:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes to InfoTaskCancelListener with this
				// activity.
				progressDialog.setOnCancelListener(new InfoTaskCancelListener(this));
				break;
			}
			default:
			{
				dialog = super.onCreateDialog(which);
				break;
			}
		}
		return dialog;
	}

	/**
	 * Inflates the list menu, then the default menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if(shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if(provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					// The share intent is built now, so it reflects the track playing when the
					// menu was created.
					provider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is applied here.
		if(needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(refreshInProgress)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info task with interruption and drops the service reference and the background
	 * image's drawables.
	 */
	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		AudioService audioService = this.audioService;

		if(infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;

		this.audioService = null;

		/*
		 * View cleanup
		 */
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indexes are ignored; others start that track.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position,
			long id)
	{
		int where = listOffset + position;

		if(where >= 0)
		{
			playTrackAt(where);
		}
		super.onListItemClick(listView, v, position, id);
	}

	/**
	 * Stop, refresh, share and goto_current_track always report handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean done;

		switch (item.getItemId())
		{
		case R.id.stop:
			if(audioService != null)
			{
				Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

				Audio95421.this.startService(audioIntent);
			}
			done = true;
			break;
		// Refresh saves the scroll position before expanding, so refreshList can restore it when
		// the expanded playlist arrives.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			done = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			done = true;
			break;
		// Shuffle items return false, so the result falls through to ThemeHelper and the
		// superclass; repeat items do so only without a playlist.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			done = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			done = false;
			break;
		case R.id.repeat_mode_off:
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				done = true;
			}
			else
			{
				done = false;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				done = true;
			}
			else
			{
				done = false;
			}
			break;
		case R.id.repeat_mode_all:
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				done = true;
			}
			else
			{
				done = false;
			}
			break;
		// Always ends with the no_current_track toast.
		case R.id.goto_current_track:
			if(playlist != null)
			{
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			done = true;
			break;
		default:
			done = false;
			break;
		}
		// ThemeHelper and the superclass are asked only when no case here reported handled.
		return done || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The scroll position is saved on every pause, so refreshList can restore it.
	 */
	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);
		super.onPause();

		/*
		 * Save current scroll offset
		 */
		saveListPosition();

		retainedConfig = false;
	}

	/**
	 * Runs before each showing of a managed dialog.
	 */
	@Override
	protected void onPrepareDialog(int which, Dialog dialog)
	{
		super.onPrepareDialog(which, dialog);

		// The info dialog is filled only while showingTrackInfo is set and the view exists.
		if(which == TRACK_INFO_DIALOG)
		{
			if(showingTrackInfo && trackInfoView != null)
			{
				/*
				 * Set track info
				 */
				TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(title != null)
				{
					// An empty title shows the track_has_no_title string rather than hiding the
					// section.
					if(trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						title.setText(trackInfoTitle);
					}
					else
					{
						title.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist, album, year, stream and description each show heading, divider and text
				// together, or hide all three when their field is null or empty.
				View artist_heading = trackInfoView.findViewById(R.id.artist_heading);
				View artist_line = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if(trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if(artist_heading != null)
					{
						artist_heading.setVisibility(View.VISIBLE);
					}
					if(artist_line != null)
					{
						artist_line.setVisibility(View.VISIBLE);
					}
					if(artist != null)
					{
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(artist_heading != null)
					{
						artist_heading.setVisibility(View.GONE);
					}
					if(artist_line != null)
					{
						artist_line.setVisibility(View.GONE);
					}
					if(artist != null)
					{
						artist.setVisibility(View.GONE);
					}
				}

				View album_heading = trackInfoView.findViewById(R.id.album_heading);
				View album_line = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);

				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if(album_heading != null)
					{
						album_heading.setVisibility(View.VISIBLE);
					}
					if(album_line != null)
					{
						album_line.setVisibility(View.VISIBLE);
					}
					if(album != null)
					{
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(album_heading != null)
					{
						album_heading.setVisibility(View.GONE);
					}
					if(album_line != null)
					{
						album_line.setVisibility(View.GONE);
					}
					if(album != null)
					{
						album.setVisibility(View.GONE);
					}
				}

				View year_heading = trackInfoView.findViewById(R.id.year_heading);
				View year_line = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);

				if(trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if(year_heading != null)
					{
						year_heading.setVisibility(View.VISIBLE);
					}
					if(year_line != null)
					{
						year_line.setVisibility(View.VISIBLE);
					}
					if(year != null)
					{
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(year_heading != null)
					{
						year_heading.setVisibility(View.GONE);
					}
					if(year_line != null)
					{
						year_line.setVisibility(View.GONE);
					}
					if(year != null)
					{
						year.setVisibility(View.GONE);
					}
				}

				View shoutcast_heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcast_line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastInfo = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				// Non-empty only after setTrackInfo got real stream metadata.
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if(shoutcast_heading != null)
					{
						shoutcast_heading.setVisibility(View.VISIBLE);
					}
					if(shoutcast_line != null)
					{
						shoutcast_line.setVisibility(View.VISIBLE);
					}
					if(shoutcastInfo != null)
					{
						shoutcastInfo.setText(trackInfoShoutcast);
						shoutcastInfo.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(shoutcast_heading != null)
					{
						shoutcast_heading.setVisibility(View.GONE);
					}
					if(shoutcast_line != null)
					{
						shoutcast_line.setVisibility(View.GONE);
					}
					if(shoutcastInfo != null)
					{
						shoutcastInfo.setVisibility(View.GONE);
					}
				}

				View description_heading = trackInfoView.findViewById(R.id.description_heading);
				View description_line = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);

				if(trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if(description_heading != null)
					{
						description_heading.setVisibility(View.VISIBLE);
					}
					if(description_line != null)
					{
						description_line.setVisibility(View.VISIBLE);
					}
					if(description != null)
					{
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						// The scroll view is looked up only when the description is shown.
						final ScrollView scrollView =
							(ScrollView)trackInfoView.findViewById(R.id.scrollview);

						if(scrollView != null)
						{
							scrollView.post(new Audio95421ScrollRunnable(this, scrollView));
						}
					}
				}
				else
				{
					if(description_heading != null)
					{
						description_heading.setVisibility(View.GONE);
					}
					if(description_line != null)
					{
						description_line.setVisibility(View.GONE);
					}
					if(description != null)
					{
						description.setVisibility(View.GONE);
					}
				}
			}
		}
		else if(which == PROGRESS_DIALOG)
		{
			// For the progress dialog, starts the metadata task that suits pendingItem.
			AudioItem item = pendingItem;
			if(item != null)
			{
				if(item.getSource().isLiveStream())
				{
					// A URI equal to lastBadHtml skips the network lookup and shows the dialog
					// with empty metadata, giving title and description only.
					if(isNewTrackName(item.getUri()))
					{
						pendingItem = item;
						OnlineMetadataCallback callback = new OnlineMetadataCallback(this, item);
						MetadataTask2 runner = new MetadataTask2(callback);

						infoTask = runner;
						runner.execute(new String[] { item.getUri() });
					}
					else
					{
						showItemInfo(item, TrackMetadata.empty());
					}
				}
				else
				{
					pendingItem = item;
					FileMetadataCallback callback = new FileMetadataCallback(this, item);

					// Bundled assets go through an extractor on an opened file descriptor; other
					// files go through a loader given the URI.
					if(item.isAsset())
					{
						MetadataExtractTask task = new MetadataExtractTask(callback);
						infoTask = task;

						try
						{
							/*
							 * Load from assets
							 */
							String file = item.getUri();
							// The asset path is folder/file, or just the file when the folder is
							// null or empty; without a playlist the fixed playlist id serves as
							// the folder. Example: folder "x" and file "a.mp3" opens "x/a.mp3".
							String folder = playlist != null ? playlist.getFolder() : "Audio95421/playlist_527128_499528_95421";
							String path = folder != null && !"".equals(folder) ? folder + "/" + file : file;

							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch(IOException e)
						{
							// When the asset cannot be opened, task and pending item are cleared
							// and an error runnable is posted for the item.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if(handler != null)
							{
								handler.post(new ItemInfoErrorRunnable(this, item));
							}
						}
					}
					else
					{
						MetadataLoadTask task = new MetadataLoadTask(callback);
						infoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else if(handler != null)
			{
				// With no pending item, ErrorToastRunnable is posted.
				handler.post(new ErrorToastRunnable(this));
			}
		}
	}

	/**
	 * Checks the submenu item matching the stored shuffle and repeat preferences each time the
	 * menu opens; an unknown repeat mode checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		/*
		 * Shuffle mode
		 */
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if(shuffleItem != null)
		{
			SubMenu shuffleMenu = shuffleItem.getSubMenu();

			if(shuffleMenu != null)
			{
				MenuItem modeItem = shuffleMenu.findItem(
						getShuffleMode() == PlayOrder.SEQUENTIAL ?
						R.id.shuffle_mode_off :
						R.id.shuffle_mode_on
						);

				if(modeItem != null)
				{
					modeItem.setChecked(true);
				}
			}
		}

		/*
		 * Repeat mode group
		 */
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if(repeatItem != null)
		{
			SubMenu repeatMenu = repeatItem.getSubMenu();

			if(repeatMenu != null)
			{
				RepeatMode mode = getRepeatMode();
				int item;

				switch(mode)
				{
				case OFF:							item = R.id.repeat_mode_off;
													break;
				case ONE_TRACK:						item = R.id.repeat_mode_single;
													break;
				case ALL_TRACKS: 					item = R.id.repeat_mode_all;
													break;
				default:							item = R.id.repeat_mode_off;
													break;
				}
				MenuItem modeItem = repeatMenu.findItem(item);

				if(modeItem != null)
				{
					modeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, re-reads the manager's saved status: EXPANDED starts a new
	 * expansion and SAVED a load with one day's maximum age; other statuses do nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if(playlistExpandable)
		{
			AdManager.isEnabled();
			PlaylistStatus status = Audio95421_PlaylistManager.readStatus(this);

			if(status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Held in the field until onResume, which applies it and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainedConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate reads back, under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		/*
		 * Save list scrolling position
		 */
		listState = getListView().onSaveInstanceState();
		// The list state is also kept in the field, so onResume can apply it.
		savedInstanceState.putParcelable("listState", listState);

		/*
		 * Track info dialog
		 */
		if(pendingItem != null)
		{
			// GettingTrackInfo is written only when a lookup is pending; onCreate reads null
			// otherwise.
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the info dialog is showing; otherwise onCreate
		// reads the default 0.
		if(showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		/*
		 * Progress indicator
		 */
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);

		// Restoring these lets a recreated activity keep the refresh action without checking the
		// resource arrays again.
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		/*
		 * Playlist/player status
		 */
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the cache service, re-reads the playback mode, binds AudioService unless already
	 * connected or binding, and registers the three receivers if not registered.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		// The cache service is bound while the screen is started, so downloads can be cancelled.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		AdManager.onActivityStarted(this);

		ThemeHelper.applyActionBarTheme(getSupportActionBar(), lastDisplayRotation);

		playbackMode = PodcastPreferences.getPlaybackMode(this);

		// Bind to audio service
		if(!serviceConnected && !serviceBinding)
		{
			// Marked before the bind call, so a second onStart during binding does not bind again.
			serviceBinding = true;

			// The bind intent carries the START action and player type 0.
			Intent audioIntent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);

			audioIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(audioIntent, connection, Context.BIND_AUTO_CREATE);
		}

		/*
		 * Register broadcast receivers
		 */

		/*
		 * Audio service
		 */
		if(audioServiceReceiver == null)
		{
			// Receivers only hear actions in these filters, each with the default category.
			IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio95421$AudioServiceReceiver(this);
			if(audioServiceReceiver != null)
			{
				this.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		/*
		 * Ringtone action results
		 */
		if(setRingtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio95421$SetRingtoneReceiver(this);
			if(setRingtoneReceiver != null)
			{
				this.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		/*
		 * Playlist manager results
		 */
		if(playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio95421$PlaylistManagerReceiver(this);

			if(playlistManagerReceiver != null)
			{
				this.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Called last; with no service yet it just disables the seek bar.
		updateSeekBar();
	}

	/**
	 * Undoes onStart and saves an expandable playlist unless the manager is already saving or
	 * expanding.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		// The cache service bound in onStart is let go here.
		unbindService(cacheConnection);

		if(playlistExpandable &&
			!Audio95421_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		// The refresh task is cancelled with interruption.
		if(refreshTask != null)
		{
			refreshTask.cancel(true);
			refreshTask = null;
		}

		/*
		 * Unbind from audio service
		 */
		if(serviceConnected)
		{
			// Unbinds AudioService only when serviceConnected is set.
			unbindService(connection);
			serviceConnected = false;
			serviceBinding = false;
		}

		/*
		 * Unregister broadcast receivers
		 */
		if(audioServiceReceiver != null)
		{
			// Receivers are nulled after unregistering, so onStart registers fresh ones.
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(setRingtoneReceiver != null)
		{
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if(playlistManagerReceiver != null)
		{
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// View references are dropped so they are looked up again after a restart.
		trackTitleView = null;

		seekBar = null;

		// Clears both the spinner and any recorded request.
		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioService = this.audioService;
	}
}

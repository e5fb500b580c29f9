/*
 * Shows one fixed playlist in a list and controls playback through a bound AudioService, with
 * AudioCacheService handling downloads and cached copies. onCreate either builds the playlist
 * straight from resource arrays or asks Audio95479_PlaylistManager to load or expand it, and the
 * result returns as a broadcast to Audio95479$PlaylistManagerReceiver, which swaps in the new
 * playlist and syncs the service. onStart binds both services and registers three receivers;
 * onStop saves, unbinds, unregisters and nulls view references so later calls look them up again.
 * Player broadcasts reach Audio95479$AudioServiceReceiver, which drives the seek bar, times, title
 * and play/pause buttons through the package-private methods here. Repeat and shuffle choices live
 * in shared preferences and are pushed to both the screen's playlist and the service's copy.
 */
package com.DraleRo.OumKalthoum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

public class Audio95479 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Ids for showDialog: onCreateDialog builds each one, and onPrepareDialog fills the track-info
	 * dialog or starts the fetch behind the progress dialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_INFO_PROGRESS = 3;

	static boolean autoPlayEnabled = true;

	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * True when the track arrays must be expanded by Audio95479_PlaylistManager instead of built
	 * in place; kept in the instance-state bundle, it decides whether onRestart reloads and onStop
	 * saves.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a creation without saved state; updateListAdapter uses it once, possibly
	 * starting track 0, and then clears it.
	 */
	boolean firstLoad;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Each of these four flags gates both adding its entry in onCreateContextMenu and acting on it
	 * in onContextItemSelected; shareMenuEnabled instead decides whether the options menu keeps
	 * its share action.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private Audio95479$SetRingtoneReceiver ringtoneReceiver;
	private Audio95479$PlaylistManagerReceiver playlistReceiver;
	boolean startedFlag = false;

	/**
	 * File name sent with every load, save and expand request to the playlist manager.
	 */
	private static final String PLAYLIST_NAME = "Audio95479_playlist.json";

	/**
	 * Built while the activity is constructed and tied to that thread's looper, so the track-info
	 * runnables posted to it run on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Rotation value held until onCreate reads the default display.
	 */
	private static final int ROTATE_NONE = -1;

	private int displayRotation = ROTATE_NONE;

	/**
	 * bindService and unbindService must receive these same connection objects, so each is created
	 * once per activity.
	 */
	private ServiceConnection playerConnection = new Audio95479PlayerConnection(this);
	private ServiceConnection cacheConnection = new Audio95479CacheConnection(this);
	/**
	 * Wraps the blink runnable; the service receiver starts it on Paused and stops it on the other
	 * states when the time view exists.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new Audio95479BlinkRunnable(this));
	/**
	 * Posted on the seek bar 1000 ms after updateSeekBar sees the service playing.
	 */
	Runnable progressRunnable = new Audio95479ProgressRunnable(this);

	private ImageView backgroundImage;
	/**
	 * Holds the value from ThemeHelper.getThemeId, read in onCreate while still -1 and then passed
	 * to the theme and app-title helpers.
	 */
	int lastTrackIndex = -1;

	private PlaybackMode playbackMode = PlaybackMode.STREAM;

	/**
	 * Single toast reused by showToast.
	 */
	private Toast toast = null;

	/**
	 * onStop unbinds the player only when serviceBound is true and then clears it together with
	 * bindRequested; bindRequested keeps onStart from issuing a second bind while one is under
	 * way.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * True while the track-info dialog should be showing; its OK button and cancelling both clear
	 * it, and it is saved so a recreated screen can show the dialog again.
	 */
	boolean showingTrackInfo = false;
	/**
	 * List scroll state from the saved bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Refresh entry whose action view becomes a progress spinner; null until the menu is built, or
	 * when needRefreshAction was false and the entry was removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner was asked for before refreshMenuItem existed; onCreateOptionsMenu shows
	 * it then.
	 */
	private boolean progressActionPending;
	/**
	 * Decides whether the options menu keeps the refresh entry; onCreate sets it for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to adapter positions to turn them into playlist indexes in list clicks and context
	 * menus.
	 */
	private int listOffset;

	/**
	 * The screen's playlist; the playlist receiver replaces it whenever the manager reports a load
	 * or an expansion.
	 */
	Playlist playlist;
	PlaylistLoadTask loadTask;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	/**
	 * Bound player service, null until the connection delivers it and again after onDestroy.
	 */
	AudioService audioService;
	private Audio95479$AudioServiceReceiver audioServiceReceiver;
	boolean cacheBound;
	/**
	 * When this is null, cache actions fall back to intents started on AudioCacheService.
	 */
	AudioCacheService audioCacheService;

	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Texts for the track-info dialog, written by fillTrackInfo and carried across recreation in
	 * the instance-state bundle together with the scroll offset above.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private LoadTask2 metadataTask;
	/**
	 * Item whose info is being fetched; non-null means a fetch is pending, and it is saved so a
	 * recreated screen can resume it.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * Running info task; cancelling the progress dialog or destroying the screen cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Compared with a live stream's URI in isLastBadHtmlChanged; on a match no stream fetch starts
	 * and empty metadata is shown. Being volatile, a write on one thread is visible to reads on
	 * others.
	 */
	volatile String lastBadHtml;

	/**
	 * Builds the listening-to text: the title, then artist, album and year in parentheses, then
	 * the URI when the item shows it. Example: title "Song", artist "A", no album, year "1970"
	 * gives "Song (A, 1970)", and with showsUri a space and the URI follow. An empty title falls
	 * back to the URI alone, and a null item formats the resource with an empty string.
	 */
	private String getListeningText(AudioItem item)
	{
		String trackTitle = "";
		if(item != null)
		{
			trackTitle = item.getTitle();
			if((trackTitle != null) && (trackTitle.length() > 0))
			{
				String trackBandName = item.getArtist();
				String trackAlbum = item.getAlbum();
				String trackYear = item.getYear();

				boolean hasBand = (trackBandName != null) && (trackBandName.length() > 0);
				boolean hasAlbum = (trackAlbum != null) && (trackAlbum.length() > 0);
				boolean hasYear = (trackYear != null) && (trackYear.length() > 0);

				// The parenthesised part lists only the non-empty fields, comma-separated, and is
				// left out when all three are empty.
				if(hasBand || hasAlbum || hasYear)
				{
					trackTitle += " (";
					if(hasBand)
					{
						trackTitle += trackBandName;
						if(hasAlbum)
						{
							trackTitle += ", " + trackAlbum;
						}

						if(hasYear)
						{
							trackTitle += ", " + trackYear;
						}
					}
					else if(hasAlbum)
					{
						trackTitle += trackAlbum;
						if(hasYear)
						{
							trackTitle += ", " + trackYear;
						}
					}
					else if(hasYear)
					{
						trackTitle += trackYear;
					}

					trackTitle += ")";
				}

				// The URI is appended only in this titled branch; the separating space is added
				// only when text precedes it.
				if(item.showsUri())
				{
					if(trackTitle.length() > 0)
					{
						trackTitle += " ";
					}

					trackTitle += item.getUri();
				}
			}
			else
			{
				String uri = item.getUri();
				if(uri != null && uri.length() > 0)
				{
					trackTitle = item.getUri();
				}
				else
				{
					trackTitle = "";
				}
			}
		}

		return getString(R.string.listening_to, trackTitle);
	}

	/**
	 * The guards run in order and each stops with its own toast: no mounted external storage, no
	 * playlist, a bad index, a live stream, or a ringtone on a device without telephony. Otherwise
	 * SetRingtoneService gets the item, the playlist folder and the type, and its outcome returns
	 * as a broadcast to Audio95479$SetRingtoneReceiver. ringtoneType must be one of the three
	 * RingtoneManager types, or getRingtoneTypeName throws on the storage and live-stream paths.
	 */
	private void setAsSound(int trackIndex, int ringtoneType)
	{
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if(playlist != null)
			{
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if(item != null)
				{
					if(item.getSource().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						if((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);

							Playlist playlistToLoad = playlist;
							setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlistToLoad.getFolder());
							setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

							startService(setRingtoneIntent);
						}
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing the age limit in
	 * milliseconds; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
	 * makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent loadPlaylistIntent = new Intent("com.DraleRo.OumKalthoum.Audio95479.PlaylistManager.action.LOAD", null, this, Audio95479_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
		loadPlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadPlaylistIntent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then scrolls
	 * to the position that saveListPosition stored. A null listView skips everything, including
	 * the first-load autoplay.
	 */
	final void updateListAdapter(ListView listView)
	{
		if(listView != null)
		{
			if(this.getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95479));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if(adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if(preferences != null)
			{
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Runs once per fresh creation: track 0 starts when the service is stopped, or paused
			// on a different playlist; a service paused on this same playlist is left for the user
			// to resume.
			if(firstLoad && (playlist != null) && (audioService != null))
			{
				boolean sameAsServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if(audioService.isStopped() || (audioService.isPaused() && (!sameAsServicePlaylist)))
				{
					playTrackAt(0);
				}

				firstLoad = false;
			}
		}
	}

	/**
	 * metadata is compared by reference with TrackMetadata.empty(), so only a distinct object
	 * counts as stream data. With data, the title gets the song title after a blank line, and the
	 * status block lists online state, listeners, peak, maximum and bitrate on separate lines;
	 * without it only the item title is used. Artist, album and year are always blanked, so
	 * onPrepareDialog hides those rows.
	 */
	final void fillTrackInfo(AudioItem item, TrackMetadata metadata)
	{
		if((metadata != null) && (metadata != TrackMetadata.empty()))
		{
			String lineSeparator = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}

			trackInfoShoutcast = new StringBuilder()
					.append((metadata.getStatus() != 0) ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The ad manager is notified before the default back handling finishes the screen.
	 */
	@Override
	public void onBackPressed()
	{
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop become intents to the service, and without a bound service they do
	 * nothing. Prev and next go to the service only when it holds this playlist; otherwise they
	 * just move the local current index and redraw the list.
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
					// The playlist is handed over first so the TRACK_INDEX extra refers to it;
					// with no playlist the index sent is 0.
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					this.startService(playIntent);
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
				if (isServicePlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isServicePlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.moveToNext(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Shuffle toggles between its two orders; each change is persisted and announced
				// by a toast.
				PlayOrder mode = getShuffleMode();
				if(mode == PlayOrder.SEQUENTIAL)
				{
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				RepeatMode mode = getRepeatMode();
				switch(mode)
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
		}
	}

	/**
	 * The menu item id carries the adapter position set in onCreateContextMenu, and the group id
	 * picks the action; listOffset is added to get the playlist index. Example: long-pressing row
	 * 3 with listOffset 0 gives index 3. An id of -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean consumed = false;

		int position = item.getItemId();
		if (position != -1)
		{
			consumed = true;
			position += listOffset;

			switch (item.getGroupId())
			{
				// Groups 1 to 4 repeat the enabled checks from menu creation before acting.
				case 1:
					if (ringtoneEnabled)
					{
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled)
					{
						setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled)
					{
						setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled)
					{
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem audioItemSelectedForShare = playlist.getItem(position);
							if (audioItemSelectedForShare != null)
							{
								String label = getListeningText(audioItemSelectedForShare);
								// The fallback text names the app when the listening text comes
								// back empty.
								if (label.length() == 0)
								{
									label = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, lastTrackIndex));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, label);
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

						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;
				// Only records the item and opens the progress dialog; onPrepareDialog starts the
				// actual fetch for gettingTrackInfoItem.
				case 6:
					if (playlist != null)
					{
						AudioItem itemForTrackInfo = playlist.getItem(position);
						if (itemForTrackInfo != null)
						{
							boolean isLiveStream = itemForTrackInfo.getSource().isLiveStream();
							gettingTrackInfoItem = itemForTrackInfo;
							showDialog(DIALOG_GET_INFO_PROGRESS);
						}
					}
					break;
				// Groups 11 and 12 both download a cacheable, non-live item and differ only in
				// autoplay: the third startDownload argument matches the AUTOPLAY extra of the
				// fallback intent.
				case 11:
					if (playlist != null)
					{
						AudioItem itemForCache = playlist.getItem(position);
						if (itemForCache != null)
						{
							if (itemForCache.isCacheable())
							{
								if (!itemForCache.getSource().isLiveStream())
								{
									if (audioCacheService != null)
									{
										audioCacheService.startDownload(itemForCache.getUri(), false, true);
									}
									else
									{
										Intent downloadIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
										downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", itemForCache.getUri());
										downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
										this.startService(downloadIntent);
									}
								}
							}
						}
					}
					break;
				case 12:
					if (playlist != null)
					{
						AudioItem itemForDownload = playlist.getItem(position);
						if (itemForDownload != null)
						{
							if (itemForDownload.isCacheable())
							{
								if (!itemForDownload.getSource().isLiveStream())
								{
									if (audioCacheService != null)
									{
										audioCacheService.startDownload(itemForDownload.getUri(), false, false);
									}
									else
									{
										Intent downloadIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
										downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", itemForDownload.getUri());
										downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
										this.startService(downloadIntent);
									}
								}
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; while it is unbound this does nothing.
				case 13:
					if ((playlist != null) && (audioCacheService != null))
					{
						AudioItem itemToCancel = playlist.getItem(position);
						if (itemToCancel != null)
						{
							audioCacheService.cancelDownload(itemToCancel.getUri());
						}
					}
					break;
				// Groups 14 and 15 both play the chosen item.
				case 14:
					playTrackAt(position);
					break;
				case 15:
					playTrackAt(position);
					break;
				// Pause here and stop in group 17 act only when the service holds this playlist
				// and the item is its current one; autoplay is switched off before the intent is
				// sent.
				case 16:
					if (audioService != null && playlist != null)
					{
						boolean audioServiceHasSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (audioServiceHasSamePlaylist)
						{
							boolean isCurrent = playlist.isCurrentIndex(position);
							if (isCurrent)
							{
								audioService.refresh();
								audioService.setAutoPlay(false);
								Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(intent);
							}
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null)
					{
						boolean audioServiceHasSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (audioServiceHasSamePlaylist)
						{
							boolean isCurrent = playlist.isCurrentIndex(position);
							if (isCurrent)
							{
								audioService.refresh();
								audioService.setAutoPlay(false);
								Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(intent);
							}
						}
					}
					break;
				// Restart from zero: for the current item of the shared playlist the service seeks
				// to 0, and whenever the cache service is bound the stored progress for that URI
				// is reset; the list is redrawn only when one of these happened.
				case 18:
					if (audioService != null && playlist != null)
					{
						boolean needUpdateAdapter = false;

						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if(audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getUriAt(position), 0);
							}

							needUpdateAdapter = true;
						}
						else if(audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUriAt(position), 0);
							needUpdateAdapter = true;
						}

						if (needUpdateAdapter)
						{
							BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the cached copy directly, or through a DELETE intent while the cache
				// service is unbound.
				case 19:
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null)
						{
							if(audioCacheService != null)
							{
								audioCacheService.deleteCache(selectedItem.getUri());
							}
							else
							{
								Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selectedItem.getUri());
								this.startService(intent);
							}
						}
					}
					break;
				default:
					consumed = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			consumed = super.onContextItemSelected(item);
		}

		return consumed;
	}

	/**
	 * Controls are inflated before the buttons are looked up, and saved state is restored before
	 * choosing how to obtain the playlist; that choice depends on whether the manager is already
	 * loading or expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if(viewStub != null)
		{
			viewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated root keep the id from its own layout.
			viewStub.setInflatedId(View.NO_ID);
			View controls = viewStub.inflate();
			if(controls == null)
			{
				viewStub.setVisibility(View.GONE);
			}
			else
			{
				TextView textView = (TextView)controls.findViewById(R.id.track_title);
				if(textView != null)
				{
					// A parse failure is swallowed, leaving the layout's text color.
					try
					{
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch(IllegalArgumentException e)
					{
					}
				}
			}
		}

		if(playButton == null)
		{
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

		ImageButton imageButton = (ImageButton)findViewById(R.id.prev);
		if(imageButton != null)
		{
			imageButton.setOnClickListener(this);
		}

		ImageButton imageButton2 = (ImageButton)findViewById(R.id.next);
		if(imageButton2 != null)
		{
			imageButton2.setOnClickListener(this);
		}

		View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
		if(indicatorShuffle != null)
		{
			indicatorShuffle.setOnClickListener(this);
		}

		View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
		if(indicatorRepeat != null)
		{
			indicatorRepeat.setOnClickListener(this);
		}

		if(lastTrackIndex == -1)
		{
			lastTrackIndex = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null)
		{
			ThemeHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, lastTrackIndex);
		}

		ListView listView = this.getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.audio95479_background_image);
		}

		boolean trackInfoPending = false;
		// Keys match onSaveInstanceState; trackInfoPending is true when a fetch was in flight or
		// the dialog was open.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String testText = "got mLastBad7Html: " + lastBadHtml;
			gettingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = (gettingTrackInfoItem != null) || showingTrackInfo;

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

			progressActionPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		firstLoad = (savedInstanceState == null);

		// With the manager idle, an expandable playlist is loaded from its file; the age limit is
		// 86400000 ms, that is 24 hours, unless track info is shown or pending, in which case 0 is
		// sent.
		if(!Audio95479_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95479_track_types, R.array.Audio95479_track_files);

			if(playlistExpandable)
			{
				needRefreshAction = true;

				long maxAge = (!showingTrackInfo && !trackInfoPending) ? 86400000 : 0;
				loadPlaylist(maxAge);
			}
			else
			{
				// A non-expandable playlist is built directly from the resource arrays with the
				// stored shuffle and repeat modes and shown at once.
				PlaylistExpander defaultPlaylistBuilder = new PlaylistExpander(this);
				playlist = defaultPlaylistBuilder
						.setId("Audio95479/playlist_527128_499528_95479")
						.setTracks(this, R.array.Audio95479_track_files, R.array.Audio95479_track_titles, R.array.Audio95479_track_descriptions, R.array.Audio95479_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName())
						.build();

				updateListAdapter(listView);
			}
		}
		else
		{
			// While the manager is busy its broadcast will deliver the playlist; here only the
			// flags are set on a fresh start, and the spinner is shown if it is expanding.
			if(savedInstanceState == null) //first load in this activity
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio95479_track_types, R.array.Audio95479_track_files);
				needRefreshAction = playlistExpandable;
			}

			if(Audio95479_PlaylistManager.isExpanding(this))
			{
				showProgressAction();
			}
		}

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

		ThemeHelper2.apply(this);

		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Item ids are adapter positions, and group ids select the action in onContextItemSelected;
	 * the ringtone entry appears only when hasTelephony is true, and an invalid index adds no
	 * entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;

		if ((playlist != null) && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled)
			{
				if(hasTelephony())
				{
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}

			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case DIALOG_ABOUT:
				dialog = AboutDialogBuilder.buildAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// removeDialog discards the dialog, so the next show builds and fills
							// it again.
							showingTrackInfo = false;
							removeDialog(DIALOG_TRACK_INFO);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							showingTrackInfo = false;
							removeDialog(DIALOG_TRACK_INFO);
						}
					}).create();
				break;
			case DIALOG_GET_INFO_PROGRESS:
				dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling the progress dialog cancels the running fetch and clears its
						// item.
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							gettingTrackInfoItem = null;
						}
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * The share provider gets an intent built from the state at menu creation. The refresh entry
	 * is kept only when needRefreshAction is set, and a spinner requested earlier is shown now
	 * that the entry exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if(shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActionPending)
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

	/**
	 * Cancels a running info fetch, drops the service reference and releases the background image
	 * drawables.
	 */
	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);

		super.onDestroy();

		AudioService audioService = this.audioService;

		if(trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		gettingTrackInfoItem = null;
		this.audioService = null;

		if(backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		// The adapter position plus listOffset gives the playlist index to play.
		int totalPosition = listOffset + position;
		if (totalPosition >= 0)
		{
			playTrackAt(totalPosition);
		}

		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Shuffle choices return unconsumed, so ThemeHelper.handleOptionsItem and then the superclass
	 * still see them; repeat choices count as consumed only with a playlist. goto_current_track
	 * always shows the no-current-track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = false;

		switch (item.getItemId())
		{
			case R.id.stop:
				if(audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				consumed = true;
				break;
			case R.id.refresh:
				// The list position is saved before expansion replaces the adapter contents, so
				// updateListAdapter can scroll back to it.
				saveListPosition();
				expandPlaylist();
				consumed = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				consumed = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if(playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if(playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if(playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService audioService = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				consumed = true;
				break;
		}

		boolean handled = consumed || ThemeHelper.handleOptionsItem(this, item);

		return handled ? true : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);

		super.onPause();

		// Saving here lets updateListAdapter restore the scroll position after a recreation or
		// reload.
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * For the info dialog, each section after the title is shown only with non-empty text;
	 * otherwise its heading, divider and text are hidden. For the progress dialog this is where
	 * the fetch starts.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if(id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (title != null)
					{
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						{
							title.setText(trackInfoTitle);
						}
						else
						{
							title.setText(getString(R.string.track_has_no_title));
						}
					}

					String authorString = trackInfoArtist;
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((authorString != null) && (authorString.length() > 0))
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(View.VISIBLE);
						}

						if (artistLine != null)
						{
							artistLine.setVisibility(View.VISIBLE);
						}

						if (artist != null)
						{
							artist.setText(authorString);
							artist.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(View.GONE);
						}

						if (artistLine != null)
						{
							artistLine.setVisibility(View.GONE);
						}

						if (artist != null)
						{
							artist.setVisibility(View.GONE);
						}
					}

					String albumString = trackInfoAlbum;
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((albumString != null) && (albumString.length() > 0))
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(View.VISIBLE);
						}

						if (albumLine != null)
						{
							albumLine.setVisibility(View.VISIBLE);
						}

						if (album != null)
						{
							album.setText(albumString);
							album.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(View.GONE);
						}

						if (albumLine != null)
						{
							albumLine.setVisibility(View.GONE);
						}

						if (album != null)
						{
							album.setVisibility(View.GONE);
						}
					}

					String yearString = trackInfoYear;
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((yearString != null) && (yearString.length() > 0))
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(View.VISIBLE);
						}

						if (yearLine != null)
						{
							yearLine.setVisibility(View.VISIBLE);
						}

						if (year != null)
						{
							year.setText(yearString);
							year.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(View.GONE);
						}

						if (yearLine != null)
						{
							yearLine.setVisibility(View.GONE);
						}

						if (year != null)
						{
							year.setVisibility(View.GONE);
						}
					}

					String shoutcastString = trackInfoShoutcast;
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((shoutcastString != null) && (shoutcastString.length() > 0))
					{
						if (shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(View.VISIBLE);
						}

						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.VISIBLE);
						}

						if (shoutcast != null)
						{
							shoutcast.setText(shoutcastString);
							shoutcast.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(View.GONE);
						}

						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.GONE);
						}

						if (shoutcast != null)
						{
							shoutcast.setVisibility(View.GONE);
						}
					}

					String descString = trackInfoDescription;
					View descHeading = trackInfoView.findViewById(R.id.description_heading);
					View descLine = trackInfoView.findViewById(R.id.description_line);
					TextView desc = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((descString != null) && (descString.length() > 0))
					{
						if (descHeading != null)
						{
							descHeading.setVisibility(View.VISIBLE);
						}

						if (descLine != null)
						{
							descLine.setVisibility(View.VISIBLE);
						}

						if (desc != null)
						{
							desc.setText(descString);
							desc.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								final ScrollView sv = scrollView;
								scrollView.post(new Runnable()
								{
									public void run()
									{
										// Posted so the scroll runs after layout, restoring the
										// offset saved in onSaveInstanceState.
										sv.scrollBy(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else
					{
						if (descHeading != null)
						{
							descHeading.setVisibility(View.GONE);
						}

						if (descLine != null)
						{
							descLine.setVisibility(View.GONE);
						}

						if (desc != null)
						{
							desc.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if(id == DIALOG_GET_INFO_PROGRESS)
		{
			AudioItem item = gettingTrackInfoItem;
			if (item != null)
			{
				// For live streams, a URI different from lastBadHtml starts MetadataTask2, and the
				// same URI shows empty metadata straight away.
				if (item.getSource().isLiveStream())
				{
					if(isLastBadHtmlChanged(item.getUri()))
					{
						gettingTrackInfoItem = item;
						Audio95479StreamInfoCallback callback = new Audio95479StreamInfoCallback(this, item);
						MetadataTask2 streamTask = new MetadataTask2(callback);
						trackInfoTask = streamTask;
						streamTask.execute(new String[]{item.getUri()});
					}
					else
					{
						showTrackInfo(item, TrackMetadata.empty());
					}
				}
				else
				{
					gettingTrackInfoItem = item;
					FileInfoCallback callback = new FileInfoCallback(this, item);

					// Asset items are opened through AssetManager and read by MetadataExtractTask;
					// other files go to MetadataLoadTask by URI.
					if(item.isAsset())
					{
						MetadataExtractTask extractTask = new MetadataExtractTask(callback);
						trackInfoTask = extractTask;

						AssetManager assetManager = this.getAssets();
						AssetFileDescriptor assetFileDescriptor = null;

						String assetFileName = null;

						try
						{
							assetFileName = item.getUri();
							// Example: folder "F" and URI "a.mp3" open "F/a.mp3"; an empty or null
							// folder leaves the URI as it is. Without a playlist the fixed
							// playlist id is used as the folder.
							String playlistFolder = (playlist != null) ? playlist.getFolder() : "Audio95479/playlist_527128_499528_95479";
							if(playlistFolder != null && !"".equals(playlistFolder))
							{
								assetFileName = playlistFolder + "/" + assetFileName;
							}

							assetFileDescriptor = assetManager.openFd(assetFileName);
							extractTask.execute(new AssetFileDescriptor[]{assetFileDescriptor});
						}
						catch(IOException e)
						{
							// On failure the pending state is cleared and the error is reported
							// through a posted runnable.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if(handler != null)
							{
								handler.post(new TrackInfoFileErrorRunnable(this, item));
							}
						}
					}
					else
					{
						MetadataLoadTask loadInfoTask = new MetadataLoadTask(callback);
						trackInfoTask = loadInfoTask;
						loadInfoTask.execute(new String[]{item.getUri()});
					}
				}
			}
			else
			{
				// With no item to fetch, Audio95479NoTrackInfoRunnable is posted instead.
				if(handler != null)
				{
					handler.post(new Audio95479NoTrackInfoRunnable(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes; an unexpected
	 * repeat mode checks OFF.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu submenu = shuffleItem.getSubMenu();
			if (submenu != null)
			{
				MenuItem mode = submenu.findItem((getShuffleMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (mode != null)
				{
					mode.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu submenu = repeatItem.getSubMenu();
			if (submenu != null)
			{
				RepeatMode mode = getRepeatMode();
				int id;
				switch(mode)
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
						break;
				}

				MenuItem item = submenu.findItem(id);
				if (item != null)
				{
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * When the screen comes back with an expandable playlist, it re-expands if the manager reports
	 * EXPANDED and reloads with the 24-hour limit if it reports SAVED; other statuses change
	 * nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if(playlistExpandable)
		{
			AdManager.isEnabled();
			PlaylistStatus status = Audio95479_PlaylistManager.readStatus(this);

			if(status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED)
			{
				long maxAge = 86400000;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Applied in onResume, once the list exists.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(listState != null)
		{
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys match those read in onCreate; the scroll offset is read from the live dialog view only
	 * while it is showing, otherwise the last stored value is kept.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if(gettingTrackInfoItem != null)
		{
			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}

		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo)
		{
			if(trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if(scrollView != null)
				{
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressActionPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the cache service on every start and the player service at most once per start-stop
	 * cycle, and registers each receiver only if it is not already registered; onStop undoes all
	 * of it. updateSeekBar runs last to refresh the controls from whatever service is already
	 * connected.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		// The cache service is bound while the screen is started, so downloads can be cancelled.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		AdManager.onActivityStarted(this);

		ActionBar actionBar = this.getSupportActionBar();
		ThemeHelper.applyActionBarTheme(actionBar, lastTrackIndex);

		playbackMode = PodcastPreferences.getPlaybackMode(this);

		Intent intent;
		if(!serviceBound)
		{
			if (!bindRequested)
			{
				bindRequested = true;

				intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}

		if(audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio95479$AudioServiceReceiver(this);
			if(audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if(ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio95479$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if(playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95479.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio95479$PlaylistManagerReceiver(this);
			if(playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}

		updateSeekBar();
	}

	/**
	 * Saves the playlist unless the manager is already saving or expanding, cancels the metadata
	 * task, unbinds, unregisters the three receivers and nulls cached views so later lookups find
	 * the current ones.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		// The cache service bound in onStart is let go here.
		unbindService(cacheConnection);

		if(playlistExpandable)
		{
			if(!Audio95479_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}

		if(metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}

		if(serviceBound)
		{
			unbindService(playerConnection);

			serviceBound = false;
			bindRequested = false;
		}

		if(audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if(playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioService = this.audioService;
	}

	/**
	 * Also stores the text in statusText, which is saved across recreation and which the service
	 * receiver compares with the no-track string.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if(trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reads the persisted name with OFF as the default, so while the preferences object exists the
	 * result is never null; valueOf throws on an unknown stored name. The playlist and service
	 * fallbacks are reached only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;

		SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Same scheme as getRepeatMode, using the key PLAYLIST_MODE and the default SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode()
	{
		PlayOrder mode = null;

		SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			mode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlayOrder();
			}
			else
			{
				mode = PlayOrder.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Stores the first visible row and its top offset; for example, row 5 scrolled up 12 pixels
	 * saves 5 and -12, which setSelectionFromTop later restores. With a playlist it also stores
	 * the player state name and the current index.
	 */
	private void saveListPosition()
	{
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = (firstChild == null) ? 0 : firstChild.getTop();

		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if(preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null)
			{
				editor.putInt("listIndex", firstVisiblePosition);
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
	 * True only with a bound cache service, a non-empty URI and an existing file at its cache
	 * path.
	 */
	final boolean isCached(String uri)
	{
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getFilePath(uri)).exists();
	}

	final boolean isLastBadHtmlChanged(String uri)
	{
		// A null URI counts as unchanged.
		return (uri != null) && (!uri.equals(lastBadHtml));
	}

	/**
	 * Sets the current index, then reads the item through the list adapter, so an adapter must
	 * already be set; without a bound service nothing plays. The title view is nulled so it is
	 * looked up again, and an unbound screen binds with the same intent; otherwise the seek bar is
	 * refreshed.
	 */
	final void playTrackAt(int index)
	{
		if(playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(index);
		if (audioItem != null)
		{
			if(audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);

				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
				startService(playIntent);

				trackTitleView = null;
				if (!serviceBound)
				{
					bindRequested = true;
					bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's track. If the service holds a
	 * different playlist, nothing changes. If it holds the same playlist as another object, the
	 * current index comes from the service's playlist when its item still matches the service's
	 * current item, otherwise from newPlaylist by item and then by URI, and it is applied only if
	 * valid. Whenever the service had a playlist, its player state is copied over before the
	 * service gets and refreshes the new one.
	 */
	final void updateServicePlaylist(Playlist newPlaylist)
	{
		if((audioService != null) && (newPlaylist != null))
		{
			Playlist currentPlaylist = audioService.getPlaylist();
			if(currentPlaylist != null)
			{
				Playlist.checkState();
				if(!currentPlaylist.isIdenticalTo(playlist))
				{
					// the service plays another playlist: leave it alone
					if(!currentPlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}

					int currentIndex = currentPlaylist.getCurrentIndex();
					// Example: the service's playlist says index 4 but the service is on another
					// item whose URI sits at 7 in newPlaylist; newPlaylist then gets index 7.
					if((currentIndex == -1) || (!AudioItem.isSame(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null)
						{
							currentIndex = newPlaylist.indexOf(currentItem);
							if(currentIndex == -1)
							{
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							currentIndex = -1;
						}
					}

					if(newPlaylist.isValidIndex(currentIndex))
					{
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}

				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Null or empty text shows nothing; one Toast is reused, so each call sets the text of that
	 * same toast.
	 */
	private void showToast(String text)
	{
		if ((text != null) && (text.length() > 0))
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type)
	{
		String name;
		switch(type)
		{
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

	private void setTotalTimeText(String text)
	{
		if(totalTimeView == null)
		{
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null)
		{
			totalTimeView.setText(text);
		}
	}

	final void setCurrentTimeText(String text)
	{
		if(currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}

	/**
	 * Builds a playlist shell with the fixed id and the stored modes, hands it to the manager
	 * through setCurrentPlaylist, and sends EXPAND with the resource array ids and the save-after
	 * flag. The spinner stays until PLAYLIST_EXPANDED, or an ERROR_EXPANDING status, hides it. If
	 * the builder returns null, a toast is shown and the list is redrawn with the current
	 * playlist.
	 */
	final void expandPlaylist()
	{
		Intent savePlaylistIntent = new Intent(
				"com.DraleRo.OumKalthoum.Audio95479.PlaylistManager.action.EXPAND",
				null,
				this.getApplicationContext(),
				Audio95479_PlaylistManager.class);

		PlaylistExpander builder = new PlaylistExpander(this);
		Playlist playlistToLoad = builder
				.setId("Audio95479/playlist_527128_499528_95479")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();

		if(playlistToLoad != null)
		{
			Audio95479_PlaylistManager.setCurrentPlaylist(playlistToLoad);
			savePlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95479_track_files);
			savePlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95479_track_titles);
			savePlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95479_track_descriptions);
			savePlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95479_track_types);
			savePlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
			savePlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(savePlaylistIntent);

			showProgressAction();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = this.getListView();
			updateListAdapter(listView);
		}
	}

	/**
	 * A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE gives false.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return ((telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * Text source order: first the service's now-playing text, when it has a track and that text
	 * is neither empty nor the no-track string, plus the URI when the item shows it; otherwise the
	 * listening text of the local current item; and finally the app title if the text is still
	 * empty.
	 */
	private Intent createShareIntent()
	{
		String text = "";
		if((audioService != null) && (audioService.hasTrack()))
		{
			String trackTitle = audioService.getNowPlayingText();
			if((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track))))
			{
				text = getString(R.string.listening_to, trackTitle);
			}

			AudioItem currentItem = audioService.getCurrentItem();
			if(currentItem != null)
			{
				if(currentItem.showsUri())
				{
					if (text.length() > 0)
					{
						text += " ";
					}

					text += currentItem.getUri();
				}
			}
		}
		else
		{
			if(playlist != null)
			{
				int currentIndex = playlist.getCurrentIndex();
				if(currentIndex != -1)
				{
					text = getListeningText(playlist.getCurrentItem());
				}
			}
		}

		if(text.length() == 0)
		{
			text = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, lastTrackIndex));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		return intent;
	}

	/**
	 * Before the menu item exists, the request is remembered in progressActionPending for
	 * onCreateOptionsMenu.
	 */
	private void showProgressAction()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

			progressActionPending = false;
		}
		else
		{
			progressActionPending = true;
		}
	}

	/**
	 * The pending flag is cleared even when the item does not exist.
	 */
	final void hideProgressAction()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}

		progressActionPending = false;
	}

	/**
	 * Re-finds the seek bar on each call because onStop nulls it. The bar is enabled only while
	 * the service holds this playlist; a position or duration of -1 shows 0:00, and while playing
	 * progressRunnable is posted for one second later. A new seek listener is set on every call.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null)
		{
			if((audioService != null) && isServicePlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if(audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());
					if(trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					if(position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();
					if(duration != -1)
					{
						setTotalTimeText(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTimeText("0:00");
					}

					if(audioService.isPlaying())
					{
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new Audio95479SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Clears the pending fetch state and posts the display, so it runs on the handler's thread
	 * whichever thread the callback came from.
	 */
	final void showTrackInfo(AudioItem item, TrackMetadata metadata)
	{
		trackInfoTask = null;
		gettingTrackInfoItem = null;

		if(handler != null)
 		{
			handler.post(new Audio95479ShowTrackInfoRunnable(this, item, metadata));
		}
	}
	
	/**
	 * The playlist reaches the manager through Audio95479_PlaylistManager.setCurrentPlaylist; the
	 * intent carries only the file name.
	 */
	final void savePlaylist()
	{
		Intent savePlaylistIntent = new Intent(
				"com.DraleRo.OumKalthoum.Audio95479.PlaylistManager.action.SAVE",
				null,
				this,
				Audio95479_PlaylistManager.class);

		savePlaylistIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);

		Audio95479_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	/**
	 * Any other mode shows the off icon.
	 */
	final void updateShuffleIcon(PlayOrder mode)
	{
		ImageView shuffleImage = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
					shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Shuffles the local playlist; the service's copy is reshuffled only when its order differs
	 * from the local one, so a copy already in the same order keeps it. The mode is then persisted
	 * under PLAYLIST_MODE, which getShuffleMode reads.
	 */
	private void setShuffleMode(PlayOrder mode, String toastText)
	{
		if(playlist != null)
		{
			playlist.setPlayOrder(mode);
			if(mode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if(audioPlaylist != null)
		{
			audioPlaylist.setPlayOrder(mode);
			if(mode == PlayOrder.SHUFFLE)
			{
				boolean needShuffle = true;
				if(playlist != null)
				{
					needShuffle = !audioPlaylist.hasSameOrder(playlist);
				}

				if(needShuffle)
				{
					audioPlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(mode);
		SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if((toastText != null) && (toastText.length() > 0))
		{
			showToast(toastText);
		}
	}

	final void updateRepeatIcon(RepeatMode mode)
	{
		ImageView repeatImage = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatImage != null)
		{
			switch (mode)
			{
				case OFF:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Applied to the service and the local playlist, then persisted under REPEAT_MODE for
	 * getRepeatMode; unlike setShuffleMode, it sets the mode on the service rather than on the
	 * service's playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		if(audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if(playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		updateRepeatIcon(mode);
		SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if((toastText != null) && (toastText.length() > 0))
		{
			showToast(toastText);
		}
	}

	/**
	 * false always shows play and hides pause; true shows pause only when the service holds this
	 * playlist, so exactly one of the two buttons is visible when both exist.
	 */
	final void updatePlayPauseButtons(boolean updateFromServiceBroadcast)
	{
		boolean isServicePlaying = updateFromServiceBroadcast && isServicePlayingPlaylist();
		if(playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null)
		{
			if(isServicePlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if(pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			if(isServicePlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tests playlist identity only, not the player state, so a paused or stopped service that
	 * holds this playlist also gives true.
	 */
	final boolean isServicePlayingPlaylist()
	{
		return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
	}
}

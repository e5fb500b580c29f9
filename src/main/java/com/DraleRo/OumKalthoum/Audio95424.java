/*
 * Shows one built-in playlist as a track list with play, pause, previous and next buttons, a seek
 * bar and shuffle and repeat indicators, and turns user actions into start-service intents for the
 * playback service. The cache service is bound alongside the playback service in onStart and
 * released in onStop, and the broadcast receivers registered there feed playback state, playlist
 * results and ringtone results back into the screen. On creation the playlist is either built
 * directly from four resource arrays or, when it is expandable, requested from the playlist
 * manager, and refreshList later binds it to the list adapter. Shuffle and repeat choices are
 * persisted in a named preferences file and applied to both the local playlist and the service's
 * playlist. Context menu groups, keyed by numeric group ids, set a track as a sound, share it,
 * show its metadata through dialogs 2 and 3, or manage its cached download.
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
 * Track list screen for one built-in playlist. Playback runs in AudioService, which is bound from
 * onStart to onStop. The playlist is loaded, expanded and saved by Audio95424_PlaylistManager, and
 * results arrive as broadcasts.
 */
public class Audio95424 extends SherlockListActivity implements View.OnClickListener
{
	static boolean autoPlayEnabled = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar should use home-as-up for
	 * the "list" screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	private boolean retainingInstance;
	/**
	 * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState, and
	 * applied then cleared in onResume so it is applied at most once per restore.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to turn them into playlist indices in item clicks and in context
	 * menu creation and selection.
	 */
	private int listOffset;

	/**
	 * Looked up lazily by setCurrentTime and reused afterwards.
	 */
	TextView blinkView;
	private TextView timeTotalView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	private View trackInfoView;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private AltPlayerCacheSyncTask metadataTask;

	/**
	 * Records that the refresh spinner was requested while no refresh menu item existed yet;
	 * onCreateOptionsMenu shows the spinner once the item is found. Saved across recreation as
	 * StartProgressWhenActionReady.
	 */
	private boolean progressVisible;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Result of Playlist.isExpandable over the track types and files arrays; it gates the load
	 * request in onCreate, the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * True only when the activity was created without saved state; refreshList uses it to start
	 * track 0 once and clears it only after both the playlist and the service are available.
	 */
	boolean initialLoad;

	/**
	 * Menu item whose action view is swapped for a spinner while the playlist is being expanded;
	 * null when the refresh action is removed.
	 */
	private MenuItem refreshItem;

	/**
	 * -1 means not resolved yet; onCreate fills it from ThemeHelper, and the action bar theme and
	 * share fallback text use it.
	 */
	int themeIndex = -1;

	/**
	 * Refreshed from the podcast preferences on each onStart.
	 */
	private PlaybackMode streamType = PlaybackMode.STREAM;

	/**
	 * One Toast instance reused by showToast, so each new message updates that toast's text
	 * instead of creating another.
	 */
	private Toast toast = null;

	SeekBar seekBar;
	Playlist playlist;
	AudioService audioService;
	/**
	 * Last text given to setTrackTitle, kept even when the view is missing so it can be saved as
	 * StatusText and restored on recreation.
	 */
	String statusText;
	private Audio95424$SetRingtoneReceiver ringtoneReceiver;
	private Audio95424$PlaylistManagerReceiver playlistReceiver;
	private Audio95424$AudioServiceReceiver audioServiceReceiver;

	/**
	 * When non-null, cache actions call the service directly; otherwise the context menu falls
	 * back to start-service intents aimed at AudioCacheService.
	 */
	AudioCacheService cacheService;
	boolean cacheBound = false;

	/**
	 * Reset together with bindRequested in onStop after unbinding, so the next onStart binds
	 * again.
	 */
	boolean serviceBound = false;
	/**
	 * Stops onStart from issuing a second bindService while one is already requested but not yet
	 * marked bound.
	 */
	private boolean bindRequested = false;

	/**
	 * True while the track info dialog is meant to be shown; onPrepareDialog fills dialog 2 only
	 * when it is set, and it is saved as ShowingTrackInfo.
	 */
	boolean showingTrackInfo;
	/**
	 * Track whose metadata is being fetched; saved as GettingTrackInfo so a recreated activity
	 * knows a fetch was in progress.
	 */
	AudioItem pendingTrack;
	/**
	 * These info fields fill the sections of dialog 2; a null or empty value hides the matching
	 * section.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoLink;
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState and restored through a
	 * posted runnable when the dialog is prepared.
	 */
	int scrollY;
	/**
	 * Compared against a stream's URI by isDifferentTrack; a stream whose URI equals it skips the
	 * metadata fetch. Volatile because it may be read and written from different threads, and it
	 * is saved under LastBad7Html.
	 */
	volatile String failedUrl;
	/**
	 * Current metadata fetch, cancelled in onDestroy.
	 */
	TrackInfoTask infoTask;
	PlaylistLoadTask pendingPlaylistLoad;

	/**
	 * These flags gate the ringtone, notification, alarm and share context menu entries and
	 * handlers; all start true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;

	boolean blinkVisible = false;
	/**
	 * Created with the activity, so posted runnables run on the UI thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Display rotation captured at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;



	private ServiceConnection serviceConnection = new PlayerServiceConnection6(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection30(this);

	/**
	 * progressUpdater is posted on the seek bar 1000 ms after updateViews whenever the service is
	 * playing.
	 */
	ProgressTicker loadingIndicator = new ProgressTicker(new BlinkRunnable26(this));
	Runnable progressUpdater = new ProgressUpdater5(this);


	/**
	 * Builds the "listening to" text for a track. A non-empty title gets artist, album and year in
	 * parentheses, joined by ", " and skipping empty parts; for example title "Song", artist "A",
	 * no album and year "1960" gives "Song (A, 1960)". A null track yields the format with an
	 * empty description.
	 */
	private String describeTrack(AudioItem track)
	{
		String description = "";
		String artist = "";

		if (track != null)
		{
			description = track.getTitle();

			if (description == null || description.length() <= 0)
			{
				// An empty title falls back to the URI alone, without artist details or the
				// showsUri suffix.
				description = track.getUri();

				if (description == null || description.length() <= 0)
				{
					description = "";
				}
				else
				{
					description = track.getUri();
				}
			}
			else
			{
				artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// Parentheses are added only when at least one of artist, album or year is
				// non-empty, so a bare title stays unchanged.
				if (hasArtist || hasAlbum || hasYear)
				{
					description += " (";

					if (hasArtist)
					{
						description += artist;

						if (hasAlbum)
						{
							description += ", ";
							description += album;
						}

						if (hasYear)
						{
							description += ", ";
							description += year;
						}
					}
					else
					{
						if (hasAlbum)
						{
							description += album;

							if (hasYear)
							{
								description += ", ";
								description += year;
							}
						}
						else
						{
							if (hasYear)
							{
								description += year;
							}
						}
					}

					description += ")";
				}

				// Tracks that show their URI get it appended after a single space.
				if (track.showsUri())
				{
					if (description.length() > 0)
					{
						description += " ";
					}

					description += track.getUri();
				}
			}
		}

		return getString(R.string.listening_to, description);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for ringtones only, that the device has telephony; each
	 * failure shows its own toast. On success SetRingtoneService does the work and reports back
	 * through the ringtone receiver's RINGTONE_SET or ERROR broadcast.
	 */
	private void setAsRingtone(int index, int type)
	{
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item = null;

				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}

				if (item != null)
				{
					if (item.getSource().isLiveStream())
					{
						// getRingtoneLabel throws for any type other than ringtone, notification
						// or alarm, so callers pass only those three.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * maxAge is passed in milliseconds; the manager answers with PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED to playlistReceiver.
	 */
	private void requestPlaylistLoad(long maxAge)
	{
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95424.PlaylistManager.action.LOAD", null, this, Audio95424_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95424_playlist.json");
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Binds the current playlist to the list: the adapter is created the first time and later only
	 * given the new playlist, so the list view keeps one adapter. It then restores the scroll
	 * position that savePosition stored and, on the first load, may start playback.
	 */
	void refreshList(ListView list)
	{
		if (list != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95424));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			// getPreferences is the activity-private file, separate from the named file that holds
			// the shuffle and repeat modes.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				ListView listView = getListView();
				// Defaults of 0 and 0 scroll to the top of the list when nothing was saved yet.
				listView.setSelectionFromTop(index, top);
			}

			if (initialLoad)
			{
				// If the service is not connected yet, initialLoad stays true so a later refresh
				// can still start playback.
				if (playlist != null && audioService != null)
				{
					boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

					// Starts track 0 when the service asks for autostart, or when it is stopped and
					// holds another playlist. A stopped service that already holds this playlist is
					// left alone.
					if (audioService.isIdle() || (audioService.isStopped() && !playingPlaylist))
					{
						playTrackAt(0);
					}

					initialLoad = false;
				}
			}
		}
	}

	/**
	 * Fills the info fields for a stream track. Only the shared TrackMetadata.empty() instance,
	 * compared by identity, counts as no data. A non-empty song title is placed under the track
	 * title after a blank line, and the Shoutcast text has five lines: online or offline by a
	 * non-zero status, current and unique listeners, peak, maximum and bitrate.
	 */
	static void showTrackMetadata(Audio95424 activity, AudioItem track, TrackMetadata metadata)
	{
		if (metadata != null && metadata != TrackMetadata.empty())
		{
			String newline = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0)
			{
				activity.infoTitle = track.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else
			{
				activity.infoTitle = track.getTitle();
			}

			activity.infoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline)).append(newline)
				.append(activity.getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
				.append(activity.getString(R.string.metadata_peak_listeners,
					metadata.getPeakListeners())).append(newline)
				.append(activity.getString(R.string.metadata_max_listeners,
					metadata.getMaxListeners())).append(newline)
				.append(activity.getString(R.string.metadata_bitrate,
					metadata.getBitrate())).toString();
		}
		else
		{
			activity.infoTitle = track.getTitle();
			activity.infoShoutcast = "";
		}

		// Artist, album and year are cleared so those sections are hidden in dialog 2; the
		// description comes from the track itself.
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoLink = track.getDescription();
	}

	/**
	 * Clears infoTask and pendingTrack before posting, so a recreation does not restart the
	 * fetch from the saved GettingTrackInfo.
	 */
	void loadTrackInfo(AudioItem track, TrackMetadata metadata)
	{
		infoTask = null;
		pendingTrack = null;

		if (uiHandler != null)
		{
			// The runnable runs on the UI thread, so the dialog update happens there whichever
			// thread called this method.
			uiHandler.post(new TrackInfoReadyRunnable(this, track, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIcon(PlayOrder playlistMode)
	{
		ImageView shuffleImage = (ImageView)findViewById(R.id.indicator_shuffle);

		if (shuffleImage != null)
		{
			switch (playlistMode)
			{
				case SHUFFLE:
					shuffleImage.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;

				case SEQUENTIAL:
					shuffleImage.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;

				default:
					shuffleImage.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	/**
	 * Applies the mode to the local playlist and to the playlist the service holds, then updates
	 * the icon and persists PLAYLIST_MODE with a synchronous commit. The service's playlist is
	 * reshuffled only when its order differs from the local one or there is no local playlist.
	 * Callers from the options menu pass null, which suppresses the toast.
	 */
	private void setShuffleMode(PlayOrder playlistMode, String toastText)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(playlistMode);

			if (playlistMode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist currentPlaylist = null;

		if (audioService != null)
		{
			currentPlaylist = audioService.getPlaylist();
		}

		if (currentPlaylist != null)
		{
			currentPlaylist.setPlayOrder(playlistMode);

			if (playlistMode == PlayOrder.SHUFFLE)
			{
				if (playlist == null || !currentPlaylist.hasSameOrder(playlist))
				{
					currentPlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(playlistMode);

		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();

			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", playlistMode.name());
				edit.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * Unknown modes fall back to the repeat-off icon.
	 */
	void updateRepeatIcon(RepeatMode playlistMode)
	{
		ImageView repeatImage = (ImageView)findViewById(R.id.indicator_repeat);

		if (repeatImage != null)
		{
			switch (playlistMode)
			{
				case OFF:
					repeatImage.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;

				case ALL_TRACKS:
					repeatImage.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;

				case ONE_TRACK:
					repeatImage.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;

				default:
					repeatImage.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to both the service and the local playlist, updates the icon, and persists
	 * REPEAT_MODE so getRepeatMode returns it on later calls and after restarts.
	 */
	private void setRepeatMode(RepeatMode playlistMode, String toastText)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(playlistMode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(playlistMode);
		}

		updateRepeatIcon(playlistMode);

		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();

			if (edit != null)
			{
				edit.putString("REPEAT_MODE", playlistMode.name());
				edit.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause only while playing and while the service
	 * holds this screen's playlist, play in every other case. Both buttons are looked up lazily
	 * and kept.
	 */
	void updatePlayButtons(boolean play)
	{
		boolean showPause = play && canSeek();

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null)
		{
			if (showPause)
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
			if (showPause)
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
	 * True only when the cache service is connected, the URI is non-empty and a file exists at the
	 * path the cache service maps that URI to.
	 */
	static boolean isTrackCached(Audio95424 activity, String uri)
	{
		return activity.cacheService != null && uri != null && uri.length() > 0
			&& new File(activity.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Null URLs are never treated as different; any other URL counts as different unless it equals
	 * failedUrl, so a null failedUrl lets every URL through.
	 */
	private boolean isDifferentTrack(String newUrl)
	{
		return newUrl != null && !newUrl.equals(failedUrl);
	}

	/**
	 * Marks the index current, hands the playlist to the service with autoplay off and sends a
	 * play intent carrying TRACK_INDEX. The item is read through the list adapter, so the adapter
	 * must already be set. Nothing is sent while the service is not connected.
	 */
	private void playTrackAt(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService
					.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
				startService(intent);

				// Makes the next updateViews reload the title from the service's now-playing
				// text.
				trackTitleView = null;

				// When the connection is not marked bound, the same play intent is used to bind;
				// otherwise the views are refreshed at once.
				if (!serviceBound)
				{
					bindRequested = true;
					bindService(intent, serviceConnection, BIND_AUTO_CREATE);
				}
				else
				{
					updateViews();
				}
			}
		}
	}

	/**
	 * Aligns a newly delivered playlist with what the service is playing, then installs it on the
	 * service. If the service holds a different playlist, the method returns without touching
	 * either. Otherwise the service's current item is located in the new playlist, first by item
	 * and then by URI, and the service's player state is copied over. When the service has no
	 * playlist, the new one is simply installed.
	 */
	static void syncPlaylist(final Audio95424 activity, final Playlist notificationsPlaylist)
	{
		if (activity.audioService != null && notificationsPlaylist != null)
		{
			Playlist serviceList = activity.audioService.getPlaylist();

			if (serviceList != null)
			{
				Playlist.checkState();

				// An identical local playlist means the indices already agree, so the index search
				// is skipped and only the state is copied.
				if (!serviceList.isIdenticalTo(activity.playlist))
				{
					if (!serviceList.isSamePlaylist(notificationsPlaylist))
					{
						return;
					}

					int serviceIndex = serviceList.getCurrentIndex();

					// The service's own index is trusted only when the item at that index matches
					// its current item; for example index 3 pointing at a different track than the
					// one playing triggers the search.
					if (serviceIndex == -1 || !AudioItem.isSame(serviceList.getItem(serviceIndex), activity.audioService.getCurrentItem()))
					{
						AudioItem serviceItem = activity.audioService.getCurrentItem();
						if (serviceItem != null)
						{
							serviceIndex = notificationsPlaylist.indexOf(serviceItem);

							if (serviceIndex == -1)
							{
								serviceIndex = notificationsPlaylist.indexOfUri(serviceItem.getUri());
							}
						}
						else
						{
							serviceIndex = -1;
						}
					}

					// An index of -1 from a failed search is rejected here, leaving the new
					// playlist's current index as it was.
					if (notificationsPlaylist.isValidIndex(serviceIndex))
					{
						notificationsPlaylist.setCurrentIndex(serviceIndex);
					}
				}

				notificationsPlaylist.setPlayerState(activity.audioService.getState());
			}

			activity.audioService.setPlaylist(notificationsPlaylist);
			activity.audioService.refresh();
		}
	}

	/**
	 * Null or empty text shows nothing; otherwise the shared toast is created once and its text
	 * replaced.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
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
	 * Maps a RingtoneManager type to its label and throws IllegalArgumentException for any other
	 * value.
	 */
	private String getRingtoneLabel(int type)
	{
		String result = null;

		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return result;
	}

	/**
	 * Looks the view up once and caches it; a missing view makes the call a no-op.
	 */
	private void setTotalTimeText(String text)
	{
		if (timeTotalView == null)
		{
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}

		if (timeTotalView != null)
		{
			timeTotalView.setText(text);
		}
	}

	/**
	 * Same lazy lookup as setTotalTimeText, cached in blinkView.
	 */
	final void setCurrentTime(String text)
	{
		if (blinkView == null)
		{
			blinkView = (TextView)findViewById(R.id.time_current);
		}

		if (blinkView != null)
		{
			blinkView.setText(text);
		}
	}

	/**
	 * Asks the manager to fill a playlist from the four resource arrays and save it to
	 * Audio95424_playlist.json. No tracks are set on the builder here. The result arrives as
	 * PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95424.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95424_PlaylistManager.class);
		Playlist initialPlaylist = new PlaylistExpander(this)
			.setId("Audio95424/playlist_527128_499528_95424")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();

		// If the builder returns null, the user is told and the list is refreshed with whatever
		// playlist is already held.
		if (initialPlaylist != null)
		{
			// The initial playlist goes into the manager's static slot before the EXPAND intent is
			// sent.
			Audio95424_PlaylistManager.setCurrentPlaylist(initialPlaylist);

			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95424_track_files);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95424_track_titles);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95424_track_descriptions);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95424_track_types);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95424_playlist.json");
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// The spinner stays until hideRefreshProgress runs.
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			refreshList(getListView());
		}
	}

	/**
	 * Stores the text in statusText first, so it survives recreation even when the title view is
	 * absent.
	 */
	final void setTrackTitle(String text)
	{
		statusText = text;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	/**
	 * Reads REPEAT_MODE from the shared modes file with OFF as default. Enum valueOf never returns
	 * null, so the fallback to the playlist, the service and finally OFF is used only when the
	 * preferences object itself is null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode result = null;

		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				result = audioService.getRepeatMode();
			}
			else
			{
				result = RepeatMode.OFF;
			}
		}

		return result;
	}

	/**
	 * Same scheme as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as default.
	 */
	final PlayOrder getShuffleMode()
	{
		PlayOrder result = null;

		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			result = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				result = audioService.getPlayOrder();
			}
			else
			{
				result = PlayOrder.SEQUENTIAL;
			}
		}

		return result;
	}

	/**
	 * Stores the first visible row and its top pixel offset; for example row 5 with 12 px scrolled
	 * off gives listIndex 5 and listTop -12, which refreshList passes back to setSelectionFromTop.
	 * The player state and current track are stored too when a playlist exists.
	 */
	private void savePosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View top = getListView().getChildAt(0);
		int topPadding = top == null ? 0 : top.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();

			if (edit != null)
			{
				edit.putInt("listIndex", index);
				edit.putInt("listTop", topPadding);

				if (playlist != null)
				{
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}

				edit.commit();
			}
		}
	}

	/**
	 * True only when the service is connected and holds the same playlist as this screen; the seek
	 * bar, pause button and prev and next routing all depend on it.
	 */
	final boolean canSeek()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager is treated as a phone, so ringtone options stay available in that
	 * case.
	 */
	private boolean hasTelephony()
	{
		boolean result;

		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		if (tm == null)
		{
			result = true;
		}
		else
		{
			result = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

		return result;
	}

	/**
	 * Prefers the service's now-playing text, skipping empty text and the no_track placeholder,
	 * and appends the URI for tracks that show it. Without a service track it describes the local
	 * playlist's current item. Any empty result falls back to "listening to" with the app title.
	 */
	private Intent createShareIntent()
	{
		Intent sendIntent = null;
		String playerModeStr = "";
		String shareStr = "";

		if (audioService != null && audioService.hasTrack())
		{
			String playlistStr = audioService.getNowPlayingText();

			if (playlistStr != null)
			{
				if (playlistStr.length() > 0 && !playlistStr.equals(getString(R.string.no_track)))
				{
					playerModeStr = getString(R.string.listening_to, playlistStr);
				}
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (item.showsUri())
				{
					if (playerModeStr.length() > 0)
					{
						playerModeStr += " ";
					}

					playerModeStr += item.getUri();
				}
			}
		}
		else if (playlist != null)
		{
			int index = playlist.getCurrentIndex();

			if (index != -1)
			{
				playerModeStr = describeTrack(playlist.getCurrentItem());
			}
		}

		shareStr = playerModeStr;

		if (shareStr.length() == 0)
		{
			shareStr = getString(R.string.listening_to,
					ThemeHelper.getAppTitle(this, themeIndex));
		}

		sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareStr);

		return sendIntent;
	}

	/**
	 * Without a refresh item the request is remembered in progressVisible and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		}
		else
		{
			progressVisible = true;
		}
	}

	/**
	 * Clears the flag even when no item exists, so a later menu creation does not show the
	 * spinner.
	 */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}

		progressVisible = false;
	}

	/**
	 * Finds the seek bar again on every call and enables it only while the service is playing this
	 * playlist. A position or duration of -1 shows 0:00. While playing, progressUpdater runs after
	 * 1000 ms.
	 */
	final void updateViews()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null)
		{
			if (audioService != null && canSeek())
			{
				seekBar.setEnabled(true);

				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());

					// The title is reloaded from the service only while trackTitleView is null;
					// playTrackAt and onStop clear it to force that reload.
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTotalTimeText(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A fresh listener replaces the previous one on every call.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener11(this));

				updatePlayButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is placed in the manager's static slot before the SAVE intent is sent; the
	 * result comes back as PLAYLIST_SAVED.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95424.PlaylistManager.action.SAVE", null, this, Audio95424_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95424_playlist.json");

		Audio95424_PlaylistManager.setCurrentPlaylist(playlist);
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
		// The ad hook runs before super, which may finish the activity.
		AdManager.onActivityPostResume(this);

		super.onBackPressed();
	}

	/**
	 * Routes the control buttons and indicator boxes. Play, pause and stop go to the service only
	 * while it is connected. Prev and next use the service only when canSeek holds; otherwise they
	 * move the local playlist's index and redraw the list without starting playback.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{

				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService
						.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist the play intent asks for track 0.
					intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{

				if (audioService != null)
				{
					Intent intent = new Intent(audioService
						.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService
						.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				if (canSeek())
				{
					Intent intent = new Intent(audioService
						.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToPrevious();

						BaseAdapter adapter = (BaseAdapter)getListAdapter();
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
			}
			else if (id == R.id.next)
			{
				if (canSeek())
				{
					Intent intent = new Intent(audioService
						.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToNext(TrackChangeReason.MANUAL);

						BaseAdapter adapter = (BaseAdapter)getListAdapter();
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
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				PlayOrder mode = getShuffleMode();

				if (mode == PlayOrder.SEQUENTIAL)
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
				RepeatMode mode = getRepeatMode();

				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the new state
				// each time.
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
	 * Each item id carries the adapter position set in onCreateContextMenu; adding listOffset
	 * gives the playlist index. The group id picks the action: 1 to 3 sound types, 4 share, 6
	 * track info, 11 and 12 download with or without autoplay, 13 cancel, 14 and 15 play, 16
	 * pause, 17 stop, 18 rewind and 19 delete cached file. Unknown groups and id -1 go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = true;

		if (item.getItemId() != -1)
		{
			int position = listOffset + item.getItemId();

			switch (item.getGroupId())
			{
				case 1:
					if (ringtoneEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2:
					if (notificationEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3:
					if (alarmEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4:
					if (shareEnabled)
					{
						Intent sendIntent = null;

						// Shares the chosen track rather than the one playing; describeTrack never
						// returns empty text for a non-null track, but the app-title fallback is
						// kept.
						if (playlist != null)
						{
							AudioItem track = playlist.getItem(position);
							if (track != null)
							{
								String playerModeStr = describeTrack(track);
								String shareStr = playerModeStr;

								if (shareStr.length() == 0)
								{
									shareStr = getString(R.string.listening_to,
											ThemeHelper.getAppTitle(this, themeIndex));
								}

								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, shareStr);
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

						if (sendIntent != null)
						{
							startActivity(sendIntent);
						}
					}
					break;

				case 6:
					if (playlist != null)
					{

						AudioItem track = playlist.getItem(position);
						if (track != null)
						{
							track.getSource().isLiveStream();

							// pendingTrack must be set before showDialog(3), because
							// onPrepareDialog reads it to start the metadata fetch.
							pendingTrack = track;
							showDialog(3);
						}
					}
					break;

				case 11:
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(position);

						if (track != null)
						{
							// Only cacheable tracks that are not live streams are downloaded.
							if (track.isCacheable() && !track.getSource().isLiveStream())
							{
								if (cacheService != null)
								{
									// A connected cache service is called directly; otherwise a
									// DOWNLOAD intent carries the same autoplay choice as an
									// extra.
									cacheService.startDownload(track.getUri(), false, true);
								}
								else
								{
									Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", track.getUri());
									intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;

				case 12:
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(position);

						if (track != null)
						{
							if (track.isCacheable() && !track.getSource().isLiveStream())
							{
								if (cacheService != null)
								{
									cacheService.startDownload(track.getUri(), false, false);
								}
								else
								{
									Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", track.getUri());
									intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;

				case 13:
					// Cancelling needs the connected cache service; there is no intent fallback.
					if (playlist != null && cacheService != null)
					{
						AudioItem track = playlist.getItem(position);

						if (track != null)
						{
							cacheService.cancelDownload(track.getUri());
						}
					}
					break;

				default:
					result = super.onContextItemSelected(item);
					break;

				case 14:
					playTrackAt(position);
					break;

				case 15:
					playTrackAt(position);
					break;

				case 16:
					if (audioService != null && playlist != null)
					{

						// Pause, stop and rewind act only when the service holds this playlist and
						// the chosen row is its current track.
						boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

						if (samePlaylist && playlist.isCurrentIndex(position))
						{
							audioService.refresh();
							audioService.setAutoPlay(false);

							Intent intent = new Intent(audioService
								.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				case 17:
					if (audioService != null && playlist != null)
					{
						boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

						if (samePlaylist && playlist.isCurrentIndex(position))
						{
							audioService.refresh();
							audioService.setAutoPlay(false);

							Intent intent = new Intent(audioService
								.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null)
					{
						boolean updateUi = false;
						boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

						// For the current track the service seeks to 0 and the saved cache
						// progress is reset; for other rows only the saved progress is reset, and
						// only while the cache service is connected.
						if (samePlaylist && playlist.isCurrentIndex(position))
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);

							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getUriAt(position), 0);
							}

							updateUi = true;
						}
						else if (cacheService != null)
						{
							cacheService.setProgress(playlist.getUriAt(position), 0);
							updateUi = true;
						}

						if (updateUi)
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
						AudioItem track = playlist.getItem(position);
						if (track != null)
						{
							// Deletes through the connected cache service, or else through a
							// DELETE intent to AudioCacheService.
							if (cacheService != null)
							{
								cacheService.deleteCache(track.getUri());
							}
							else
							{
								Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", track.getUri());
								startService(intent);
							}
						}
					}
					break;
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The playback controls live in a ViewStub inflated here; if inflation yields nothing the
		// stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated layout keeps its own root id.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();

			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView textTextView = (TextView)inflated.findViewById(R.id.track_title);
				if (textTextView != null)
				{
					try
					{
						// A colour that fails to parse leaves the default text colour.
						textTextView.setTextColor(ColorParser.parseColor(
							"#bebebe"));
					}
					catch (IllegalArgumentException e)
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

		View clickable = findViewById(R.id.indicator_shuffle_box);
		if (clickable != null)
		{
			clickable.setOnClickListener(this);
		}

		clickable = findViewById(R.id.indicator_repeat_box);
		if (clickable != null)
		{
			clickable.setOnClickListener(this);
		}

		// The theme is resolved once and kept for the life of the instance.
		if (themeIndex == -1)
		{
			themeIndex = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			ThemeHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage =  (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95424_background_image);
		}

		boolean waiting = false;

		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			failedUrl = savedInstanceState.getString("LastBad7Html");

			String str = "got mLastBad7Html: " + failedUrl;

			pendingTrack = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

			// A pending fetch or a visible info dialog counts as waiting, which makes the load
			// below ignore any saved copy.
			waiting = pendingTrack != null || showingTrackInfo;

			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoLink = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start may autoplay; a recreation keeps whatever the service is doing.
		initialLoad = savedInstanceState == null;

		// While the manager is already loading or expanding, no new request is sent; the spinner
		// is shown only for an expansion, since plain loads show none.
		if (Audio95424_PlaylistManager.isLoadingOrExpanding(this))
		{
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio95424_track_types, R.array.Audio95424_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio95424_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		else
		{

			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95424_track_types, R.array.Audio95424_track_files);

			if (playlistExpandable)
			{
				needRefreshAction = true;

				// A saved playlist is only reused while it is less than a day old, unless track info is pending.
				requestPlaylistLoad((showingTrackInfo || waiting) ? 0 : 86400000);
			}
			else
			{
				// A non-expandable playlist is built synchronously from the four resource arrays
				// and bound right away.
				playlist = new PlaylistExpander(this)
					.setId("Audio95424/playlist_527128_499528_95424")
					.setTracks(this, R.array.Audio95424_track_files, R.array.Audio95424_track_titles, R.array.Audio95424_track_descriptions, R.array.Audio95424_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();

				refreshList(list);
			}
		}

		// Hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper2.apply(this);

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		// The list view is registered for the context menu, so menuInfo is an
		// AdapterContextMenuInfo carrying the row position.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = acmi.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);

			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// The adapter position, without listOffset, is stored as the item id and decoded
				// again in onContextItemSelected.
				menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is offered only on devices with telephony.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled)
			{
				menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled)
			{
				menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box, 2 the track info view and 3 the progress shown while metadata is
	 * fetched; their content is filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case 0:
				dialog = AboutDialogBuilder.buildAboutDialog(this);
				break;

			case 2:
				// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
				// can read its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener9(this))
					.setOnCancelListener(new DialogCancelListener12(this)).create();
				break;

			case 3:
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling the progress dialog hands control to a listener that handles the
				// running fetch.
				pd.setOnCancelListener(new CancelTaskListener7(this));

				dialog = pd;
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = true;
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareProviderEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);

			if (item != null)
			{
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();

				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					// The share intent is built now, so it reflects the track at menu creation
					// time.
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists, and a spinner requested earlier
		// is applied once the item exists.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);

			if (progressVisible)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		result = super.onCreateOptionsMenu(menu);

		return result;
	}


	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);

		super.onDestroy();

		
		// Cancelling the fetch and clearing pendingTrack keeps a late result from being applied to
		// a destroyed activity.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingTrack = null;
		audioService = null;

		// Releasing the background drawables lets the large image be freed with the activity.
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
		int index = position + listOffset;

		// Negative indices are ignored.
		if (index >= 0)
		{
			playTrackAt(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;

		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{

					Intent intent = new Intent(audioService
						.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}

				result = true;
				break;

			case R.id.refresh:
				// The scroll position is saved first so refreshList can restore it when the
				// expanded playlist arrives.
				savePosition();
				expandPlaylist();
				result = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;

			// Shuffle items leave result false, so the selection still passes on to ThemeHelper
			// and super.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				// Repeat items act, and count as handled, only when a playlist exists.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService current = audioService;
				}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				result = true;
				break;

			default:
		}

		// Items not handled above go to ThemeHelper first and then to super.
		return result || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);

		super.onPause();

		// Saving here keeps the list position and player state when the screen leaves the
		// foreground.
		savePosition();

		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch(id)
		{
			// Each section below follows the same rule: its heading, divider and text are shown
			// only when the matching info field is non-empty, and hidden otherwise.
			case 2:
				if (showingTrackInfo && trackInfoView != null)
				{
					TextView headerTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (headerTextView != null)
					{
						if (infoTitle != null && infoTitle.length() > 0)
						{
							headerTextView.setText(infoTitle);
						}
						else
						{
							// A missing title shows a placeholder instead of leaving the header
							// blank.
							headerTextView.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);

					if ((infoArtist != null) && (infoArtist.length() > 0))
					{
						if (artistHeader != null)
						{
							artistHeader.setVisibility(View.VISIBLE);
						}

						if (artistLine != null)
						{
							artistLine.setVisibility(View.VISIBLE);
						}

						if (artistTextView != null)
						{
							artistTextView.setText(infoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeader != null)
						{
							artistHeader.setVisibility(View.GONE);
						}

						if (artistLine != null)
						{
							artistLine.setVisibility(View.GONE);
						}

						if (artistTextView != null)
						{
							artistTextView.setVisibility(View.GONE);
						}
					}

					View albumHeader = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);

					if ((infoAlbum != null) && (infoAlbum.length() > 0))
					{
						if (albumHeader != null)
						{
							albumHeader.setVisibility(View.VISIBLE);
						}

						if (albumLine != null)
						{
							albumLine.setVisibility(View.VISIBLE);
						}

						if (albumTextView != null)
						{
							albumTextView.setText(infoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeader != null)
						{
							albumHeader.setVisibility(View.GONE);
						}

						if (albumLine != null)
						{
							albumLine.setVisibility(View.GONE);
						}

						if (albumTextView != null)
						{
							albumTextView.setVisibility(View.GONE);
						}
					}

					View yearHeader = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);

					if ((infoYear != null) && (infoYear.length() > 0))
					{
						if (yearHeader != null)
						{
							yearHeader.setVisibility(View.VISIBLE);
						}

						if (yearLine != null)
						{
							yearLine.setVisibility(View.VISIBLE);
						}

						if (yearTextView != null)
						{
							yearTextView.setText(infoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeader != null)
						{
							yearHeader.setVisibility(View.GONE);
						}

						if (yearLine != null)
						{
							yearLine.setVisibility(View.GONE);
						}

						if (yearTextView != null)
						{
							yearTextView.setVisibility(View.GONE);
						}
					}

					View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

					if ((infoShoutcast != null) && (infoShoutcast.length() > 0))
					{
						if (shoutcastHeader != null)
						{
							shoutcastHeader.setVisibility(View.VISIBLE);
						}

						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.VISIBLE);
						}

						if (shoutcastTextView != null)
						{
							shoutcastTextView.setText(infoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeader != null)
						{
							shoutcastHeader.setVisibility(View.GONE);
						}

						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.GONE);
						}

						if (shoutcastTextView != null)
						{
							shoutcastTextView.setVisibility(View.GONE);
						}
					}

					View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);

					if ((infoLink != null) && (infoLink.length() > 0))
					{
						if (descriptionHeader != null)
						{
							descriptionHeader.setVisibility(View.VISIBLE);
						}

						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.VISIBLE);
						}

						if (descriptionTextView != null)
						{
							descriptionTextView.setText(infoLink);
							descriptionTextView.setVisibility(View.VISIBLE);

							ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null)
							{
								// The scroll position is restored in a posted runnable, after the
								// text has been laid out.
								scroller.post(new ScrollToPositionRunnable12(this, scroller));
							}
						}
					}
					else
					{
						if (descriptionHeader != null)
						{
							descriptionHeader.setVisibility(View.GONE);
						}

						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.GONE);
						}

						if (descriptionTextView != null)
						{
							descriptionTextView.setVisibility(View.GONE);
						}
					}

				}
				break;

			// The fetch starts each time the progress dialog is prepared. Streams use
			// StreamMetadataTask, unless the URI equals failedUrl. Assets are read from the APK,
			// and other tracks go through UriTrackInfoTask. infoTask is kept so onDestroy can
			// cancel it.
			case 3:
				if (pendingTrack != null)
				{
					AudioItem track = pendingTrack;

					if (track.getSource().isLiveStream())
					{
						if (isDifferentTrack(track.getUri()))
						{
							pendingTrack = track;
							MetadataTask2 task = new MetadataTask2(new ItemLoadListener(this, track));
							infoTask = task;
							task.execute(track.getUri());
						}
						else
						{
							loadTrackInfo(track, TrackMetadata.empty());
						}
					}
					else
					{
						pendingTrack = track;

						TrackInfoCallback20 callback = new TrackInfoCallback20(this, track);

						if (track.isAsset())
						{
							MetadataExtractTask task = new MetadataExtractTask(callback);
							infoTask = task;

							try
							{
								String filename = track.getUri();
								// Asset paths are prefixed with the playlist folder, or with the
								// playlist id when no playlist exists; an empty folder leaves the
								// bare URI.
								String path = playlist != null ? playlist.getFolder() : "Audio95424/playlist_527128_499528_95424";
								if ((path != null) && !"".equals(path))
								{
									filename = path + "/" + filename;
								}

								task.execute(getAssets().openFd(filename));
							}
							catch (IOException ioe)
							{
								// When the asset cannot be opened, the fetch state is cleared and
								// a fallback runnable is posted with just the track.
								ioe.printStackTrace();
								infoTask = null;
								pendingTrack = null;

								if (uiHandler != null)
								{
									uiHandler.post(new TrackInfoRunnable10(this, track));
								}
							}
						}
						else
						{
							MetadataLoadTask task = new MetadataLoadTask(callback);
							infoTask = task;
							task.execute(track.getUri());
						}
					}
				}
				else
				{
					// Without a pending track there is nothing to fetch, so a failure runnable is
					// posted instead.
					if (uiHandler != null)
					{
						uiHandler.post(new UnableToGetInfoRunnable2(this));
					}
				}
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleMenuItem != null)
		{
			SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();

			if (shuffleMenu != null)
			{
				// Checks the submenu entry that matches the persisted shuffle mode.
				MenuItem actualShuffleMenuItem = shuffleMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ?
					R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (actualShuffleMenuItem != null)
				{
					actualShuffleMenuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null)
		{
			SubMenu repeatModeMenu = repeatMenuItem.getSubMenu();

			if (repeatModeMenu != null)
			{
				// Maps the persisted repeat mode to its submenu entry, with OFF for anything else.
				RepeatMode mode = getRepeatMode();
				int menuId;
				switch (mode)
				{
					case OFF:
						menuId = R.id.repeat_mode_off;
						break;

					case ALL_TRACKS:
						menuId = R.id.repeat_mode_all;
						break;

					case ONE_TRACK:
						menuId = R.id.repeat_mode_single;
						break;

					default:
						menuId = R.id.repeat_mode_off;
						break;
				}

				MenuItem actualRepeatMenuItem = repeatModeMenu.findItem(menuId);
				if (actualRepeatMenuItem != null)
				{
					actualRepeatMenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestart()
	{
		super.onRestart();

		// On return from the background, an expanded-but-unsaved playlist is expanded again and a
		// saved one is reloaded with a one-day age limit; any other status triggers nothing.
		if (playlistExpandable)
		{
			AdManager.isEnabled();

			PlaylistStatus status = Audio95424_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				requestPlaylistLoad(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Held until onResume, when the list view exists and can take the state.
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
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// GettingTrackInfo is written only when a fetch is pending, so its absence on restore
		// means there is none.
		if (pendingTrack != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}

		outState.putString("LastBad7Html", failedUrl);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is read from the live dialog view only while the dialog is showing;
		// otherwise the last stored offset is not written again.
		if (showingTrackInfo && trackInfoView != null)
		{
			View layout = trackInfoView.findViewById(R.id.scrollview);
			if (layout != null)
			{
				scrollY = layout.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}

		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoLink);

		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The cache service is bound on every start and unbound in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);

		AdManager.onActivityStarted(this);

		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

		streamType = PodcastPreferences.getPlaybackMode(this);


		// The playback service is bound with a START intent only if no bind is already in place or
		// requested.
		if (!serviceBound)
		{
			if (!bindRequested)
			{
				bindRequested = true;

				Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}


		// Each receiver is registered only when null; onStop unregisters and nulls all three, so
		// every start registers a fresh set.
		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio95424$AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");

			intentFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio95424$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95424.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio95424$PlaylistManagerReceiver(this);

			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// If the service is not connected yet, this disables the seek bar until a later update.
		updateViews();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		unbindService(cacheServiceConnection);

		// The playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio95424_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbinding resets both flags so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;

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

		// Clearing cached views makes the next start look them up again and reload the title from
		// the service.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService current = audioService;
	}
}

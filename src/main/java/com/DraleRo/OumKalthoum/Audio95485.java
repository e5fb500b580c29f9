/*
 * A list activity that shows one bundled playlist of audio tracks, drives playback through a bound
 * audio service and requests downloads from a cache service. On creation it either asks a playlist
 * manager service to load the saved JSON playlist, when the track resources are expandable, or
 * builds the playlist directly from resource arrays. The manager's broadcasts, handled by the
 * playlist receiver, then install the playlist and sync it with the audio service. Playback state
 * comes back as audio service broadcasts, whose receiver calls the package-private methods here to
 * update the seek bar, times, title and buttons. Shuffle and repeat choices go to shared
 * preferences and to both the local and the service's playlist. onStart binds the services and
 * registers the receivers, and onStop undoes both.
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

public class Audio95485 extends SherlockListActivity
implements View.OnClickListener {

	static boolean autoPlayEnabled = true;
	
	/**
	 * Shared by all instances; onCreate asks it, under the "list" key, whether the action bar
	 * shows home-as-up.
	 */
	private static HomeAsUpHelper sNavigationHelper = new HomeAsUpHelper();
	
	/**
	 * Content of the track info dialog, inflated in onCreateDialog and read by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View m_TrackInfoView;
	/**
	 * Vertical scroll offset of the track info dialog, written to the saved state only while the
	 * dialog shows and read back in onCreate.
	 */
	int m_TrackInfoScrollY;
	
	/**
	 * The track info fields below are filled by setTrackInfo, kept across recreation in the saved
	 * state, and shown by onPrepareDialog; a null or empty field hides its dialog section.
	 */
	String m_TrackInfoTitle;
	String m_TrackInfoAlbum;
	String m_TrackInfoArtist;
	String m_TrackInfoYear;
	String m_TrackInfoShoutcast;
	String m_TrackInfoDescription;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTaskV2 m_TrackInfoTask;

	/**
	 * Item whose info is being fetched. It is set before the loading dialog opens and cleared by
	 * showTrackInfo. It is saved as "GettingTrackInfo", so a recreated activity knows a request
	 * was running.
	 */
	AudioItem m_PendingItem;
	/**
	 * Metadata task started by onPrepareDialog; onDestroy cancels it.
	 */
	TrackInfoTask m_PendingTask;
	/**
	 * Compared by hasNewHtml and kept across recreation under "LastBad7Html"; volatile, so a write
	 * on any thread is visible to the others.
	 */
	volatile String m_PreviousHtml;
	
	/**
	 * True when the track resources can be expanded. It selects loading over building the playlist
	 * in onCreate, and it gates the reload in onRestart and the save in onStop.
	 */
	private boolean m_PlaylistExpandable;
	
	/**
	 * True only after a creation without saved state; refreshListAdapter uses it once to decide
	 * whether to start track 0.
	 */
	boolean m_NeedsSync;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again on the following onPause.
	 */
	private boolean m_ConfigurationChanging;
	/**
	 * List scroll state saved in onSaveInstanceState, read in onRestoreInstanceState and applied
	 * once in onResume.
	 */
	private Parcelable m_ListState;
	
	/**
	 * -1 means not yet read; onCreate fills it from ThemeHelper.
	 */
	int m_ThemeIndex = -1;
	
	/**
	 * Refresh item of the options menu. It stays null until the menu exists, or when the refresh
	 * item was removed; showProgressAction and hideProgressAction act on it.
	 */
	private MenuItem m_RefreshItem;
	/**
	 * Records a progress request made before the refresh item existed, so onCreateOptionsMenu can
	 * replay it.
	 */
	private boolean m_StartProgressWhenActionReady;
	/**
	 * Keeps the refresh item in the options menu; it is set only for expandable playlists.
	 */
	private boolean m_NeedRefreshAction;
	
	/**
	 * Starts at 0; list positions plus this offset give playlist indexes in the click and context
	 * menu handlers.
	 */
	private int listOffset;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlaybackMode m_StreamType = PlaybackMode.STREAM;
	
	/**
	 * The activity's playlist, built in onCreate or replaced by the playlist receiver after a load
	 * or an expansion.
	 */
	Playlist m_Playlist;
	PlaylistLoadTask m_PlaylistLoader;
	/**
	 * One toast reused by showToast, created on first use so each announcement replaces the text
	 * of the last.
	 */
	private Toast m_Toast = null;
	boolean m_ShowingTrackInfo;
	
	/**
	 * Looked up lazily by setCurrentTime; stopTimeBlinking does nothing until it is set.
	 */
	TextView m_CurrentTimeView;
	private TextView m_TotalTimeView;
	private TextView m_TitleView;
	private ImageView m_BackgroundImage;
	
	/**
	 * Last text given to setTrackTitle, saved as "StatusText"; the receivers compare it with the
	 * no_track string before blanking the title.
	 */
	String m_PreviousTitleInfo;
	
	/**
	 * Null while no audio service is attached, and again after onDestroy.
	 */
	AudioService m_Service;
	private Audio95485$AudioServiceReceiver m_AudioServiceReceiver;
	/**
	 * Looked up again on every updateSeekBar and cleared in onStop.
	 */
	SeekBar m_SeekBar;
	
	boolean m_ShowPauseOnSeekComplete;
	
	/**
	 * When null, downloads and cache deletes are requested with startService intents instead of
	 * direct calls.
	 */
	AudioCacheService m_AudioCacheService;
	
	private Audio95485$SetRingtoneReceiver m_SetRingtoneReceiver;
	
	private Audio95485$PlaylistManagerReceiver m_PlaylistManagerReceiver;
	
	/**
	 * Cleared in onStop after unbinding; m_BindRequested keeps onStart and playTrack from binding
	 * twice while a bind is pending.
	 */
	boolean m_ServiceBound = false;
	
	private boolean m_BindRequested = false;
	
	/**
	 * The switches below choose which context menu entries and whether the share menu item are
	 * offered.
	 */
	private boolean m_RingtoneEnabled = true;
	private boolean m_NotificationEnabled = true;
	private boolean m_AlarmEnabled = true;
	private boolean m_ShareEnabled = true;
	private boolean m_ShareMenuEnabled = true;
	
	boolean m_Loading = false;
	boolean m_CacheBound;
	
	/**
	 * Posts the track info runnables to the thread that created the activity.
	 */
	private final Handler m_Handler = new Handler();
	
	/**
	 * Display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int m_DisplayRotation = -1;

	/**
	 * Builds "title (album, artist, year)" from the non-empty parts, adds the uri for items that
	 * show it, and wraps the result in the listening_to string. For example title "Song", no
	 * album, artist "Singer" and year "1965" give "Song (Singer, 1965)". A null item still passes
	 * the empty label through the listening_to string.
	 */
	private String buildTrackLabel(AudioItem item) {
		String trackLabel = "";
		
		if (item != null) {
			trackLabel = item.getTitle();
			if (trackLabel != null && trackLabel.length() > 0) {
				String album = item.getAlbum();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				String artist = item.getArtist();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				String year = item.getYear();
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					trackLabel += " (";
					if (hasAlbum) {
						trackLabel += album;
						if (hasArtist) {
							trackLabel += ", " + artist;
						}
						if (hasYear) {
							trackLabel += ", " + year;
						}
					} else if (hasArtist) {
						trackLabel += artist;
						if (hasYear) {
							trackLabel += ", " + year;
						}
					} else if (hasYear) {
						trackLabel += year;
					}
					trackLabel += ")";
				}
				// The uri is appended only when the item has a title; untitled items already use
				// the uri alone below.
				boolean isLive = item.showsUri();
				if (isLive) {
					if (trackLabel.length() > 0) {
						trackLabel += " ";
					}
					trackLabel += item.getUri();
				}
			} else {
				String itemUri = item.getUri();
				if (itemUri != null && itemUri.length() > 0) {
					trackLabel = item.getUri();
				} else {
					trackLabel = "";
				}
			}
		}
		trackLabel = getString(R.string.listening_to, trackLabel);
		return trackLabel;
	}
	
	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid, that the item is not a live stream, and that a ringtone is set only on a phone.
	 * Each failed check shows a toast. Otherwise the item, the playlist folder and the type go to
	 * SetRingtoneService.
	 */
	private void setAsRingtone(int position, int ringtoneType) {

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			if (m_Playlist != null) {
				
				AudioItem item = null;
				
				boolean validPosition = m_Playlist.isValidIndex(position);
				if (validPosition) {
					item = m_Playlist.getItem(position);
				}
				
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast toast = Toast.makeText(Audio95485.this, getString(R.string.unable_to_set_live_stream, getSetRingtoneLabel(ringtoneType)),
								Toast.LENGTH_LONG);
						toast.show();
					} else {
						// if we're not on a phone, disallow setting as ringtone
						boolean isPhone = isPhone();
						if (!isPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast toast = Toast.makeText(Audio95485.this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG);
							toast.show();
						} else {
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
							ringtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", m_Playlist.getFolder());
							ringtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(ringtoneIntent);
						}
					}
				} else {
					Toast toast = Toast.makeText(Audio95485.this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(Audio95485.this, R.string.error_no_playlist,
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			//announce there's no external storage
			Toast toast = Toast.makeText(Audio95485.this, getString(R.string.unable_to_set_no_external_storage,
					getSetRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON file if it is no older than
	 * maxAgeMillisecs. A PLAYLIST_NOT_LOADED reply makes the playlist receiver fall back to
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent loadIntent = new Intent("com.DraleRo.OumKalthoum.Audio95485.PlaylistManager.action.LOAD",
				null, Audio95485.this,
				Audio95485_PlaylistManager.class);
		loadIntent.putExtra(
				"com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
				"Audio95485_playlist.json");
		loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(loadIntent);
	}
	
	/**
	 * Ticker that blinks the current time while playback is paused; startTimeBlinking and
	 * stopTimeBlinking drive it.
	 */
	ProgressTicker m_Controls = new ProgressTicker(new BlinkRunnable4(this));

	/**
	 * Posted one second ahead by updateSeekBar while the service plays.
	 */
	Runnable m_ProgressRunnable = new ProgressUpdateRunnable3(this);

	/**
	 * Gives the list the current playlist and restores the list position that saveListPosition
	 * stored in the activity preferences. On a fresh start it also may start the first track. A
	 * null list view makes it return early.
	 */
	void refreshListAdapter(ListView lv) {

		if (lv == null) {
			return;
		}

		// create the adapter, or give the existing one the current playlist
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(Audio95485.this,
					m_Playlist,
					R.layout.audio_list_row_audio95485));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(m_Playlist);
			}
		}

		// restore the previous position
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		if (sp != null) {
			int listIndex = sp.getInt("listIndex", 0);
			int listTop = sp.getInt("listTop", 0);
			// Both values default to 0, so a first run starts at the top of the list.
			getListView().setSelectionFromTop(listIndex, listTop);
		}

		// on a fresh start, start the first track if the service is idle,
		// or stopped on another playlist
		if (m_NeedsSync && m_Playlist != null && m_Service != null) {
			boolean ours = m_Playlist.isSamePlaylist(m_Service.getPlaylist());

			// For example: a service with nothing loaded starts track 0; a service stopped on
			// another playlist also starts track 0; a service playing or paused on another
			// playlist is left alone.
			if (m_Service.isIdle() || (m_Service.isStopped() && !ours)) {
				playTrack(0);
			}

			// Cleared only here, so the check runs once; if the playlist or the service is still
			// missing, a later call makes it.
			m_NeedsSync = false;
		}
	}

	/**
	 * Fills the track info fields from the item and, for a live stream, its
	 * stream metadata.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The check uses !=, so metadata counts as empty only when it is the very object empty()
		// returns.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// For example item title "Radio" and song title "Tune" give "Radio", a blank line,
				// then "Tune".
				m_TrackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				m_TrackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online; listener counts and
			// bitrate follow on their own lines.
			m_TrackInfoShoutcast = new StringBuilder()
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
		} else {
			m_TrackInfoTitle = item.getTitle();
			m_TrackInfoShoutcast = "";
		}
		// Always blanked, so onPrepareDialog hides the artist, album and year sections.
		m_TrackInfoArtist = "";
		m_TrackInfoAlbum = "";
		m_TrackInfoYear = "";
		m_TrackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending request before posting, so a recreation after this point does not restart
	 * the fetch; the runnable runs only after this call returns.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata trackInfo) {
		
		m_PendingTask = null;
		m_PendingItem = null;
		
		if (m_Handler != null) {
			m_Handler.post(new PlaybackStartRunnable(this, item, trackInfo));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIcon(PlayOrder playOrder) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Updates the local playlist, the service's playlist, the icon and the stored preference, then
	 * shows the announcement. Switching to shuffle always shuffles the local playlist. The
	 * service's playlist is reshuffled only when its order then differs from the local one.
	 */
	private void setShuffleMode(PlayOrder playOrder, String announcement) {
		if (m_Playlist != null) {
			// immediately update the saved playlist
			m_Playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				m_Playlist.shuffle();
			}
		}
		Playlist currentPlaylist = null;
		if (m_Service != null) {
			currentPlaylist = m_Service.getPlaylist();
		}
		// immediately update the service's playlist and reshuffle if we're changing to shuffle
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(playOrder);
			boolean reshuffle = playOrder == PlayOrder.SHUFFLE;
			// don't reshuffle if the playlist hasn't changed
			if (reshuffle && m_Playlist != null) {
				// For example, when the service holds the same ordering as the just-shuffled local
				// playlist, hasSameOrder is true and no second shuffle happens.
				reshuffle = !currentPlaylist.hasSameOrder(m_Playlist);
			}
			if (reshuffle) {
				currentPlaylist.shuffle();
			}
		}
		updateShuffleIcon(playOrder);
		// store the user's new pref
		SharedPreferences sp = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity",
				MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", playOrder.name());
				ed.commit();
			}
		}

		// announce the new setting, if any
		if (announcement != null && announcement.length() > 0) {
			showToast(announcement);
		}
	}
	
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (repeatMode) {
			case OFF:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * The service gets the mode first, then the local playlist, icon and stored preference; a null
	 * service or playlist is skipped.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String announcement) {
		// set it immediately on audio service
		if (m_Service != null) {
			m_Service.setRepeatMode(repeatMode);
		}
		
		if (m_Playlist != null) {
			m_Playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIcon(repeatMode);
		
		// store the user's new pref
		SharedPreferences sp = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity",
				MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}

		// announce the new setting, if any
		if (announcement != null && announcement.length() > 0) {
			showToast(announcement);
		}
	}

	/**
	 * Shows exactly one of play and pause. Pause shows only when allowPlay is true and the service
	 * holds this playlist; in every other case play shows. Both buttons are looked up lazily.
	 */
	void updatePlayPauseButtons(boolean allowPlay) {
		
		boolean isPlayingThisPlaylist = allowPlay && isPlayingThisPlaylist();
		
		if (m_PlayButton == null) {
			m_PlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (m_PlayButton != null) {
			if (isPlayingThisPlaylist) {
				m_PlayButton.setVisibility(View.GONE);
			} else {
				m_PlayButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (m_PauseButton == null) {
			m_PauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (m_PauseButton != null) {
			if (isPlayingThisPlaylist) {
				m_PauseButton.setVisibility(View.VISIBLE);
			} else {
				m_PauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @return Whether the audio cache service holds a downloaded file for the uri.
	 */
	boolean isCached(String uri) {
		// The short-circuit keeps getFilePath from being called without a service or with a null
		// or empty uri.
		return m_AudioCacheService != null && uri != null && uri.length() > 0
				&& new File(m_AudioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null argument gives false; while m_PreviousHtml is null, any non-null argument gives true.
	 */
	boolean hasNewHtml(String html) {
		boolean hasNewHtml = (html != null) && !html.equals(m_PreviousHtml);
		return hasNewHtml;
	}
	
	/**
	 * Requires the list adapter to exist, since the item is read from it. It sets the index
	 * locally, hands the playlist to the service, turns auto-play off and sends the play action
	 * with the index. It binds the service if needed, or else updates the seek bar.
	 */
	void playTrack(int index) {

		if (m_Playlist != null) {
			m_Playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && m_Service != null) {
			m_Service.setPlaylist(m_Playlist);
			m_Service.refresh();
			
			m_Service.setAutoPlay(false);

			Intent serviceIntent = new Intent(m_Service.getPlayAction(), null,
					Audio95485.this, m_Service.getClass());
			serviceIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
			startService(serviceIntent);
			// Cleared so updateSeekBar looks the title view up again and sets the title from the
			// service.
			m_TitleView = null;
			if (!m_ServiceBound) {
				m_BindRequested = true;
				bindService(serviceIntent, m_AudioConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands the playlist to the audio service, keeping the service's current
	 * track if the playlist is the one it plays.
	 */
	void syncServicePlaylist(Playlist playlist) {
		// With a null service or playlist nothing happens.
		if (m_Service != null && playlist != null) {
			Playlist servicePlaylist = m_Service.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// An identical playlist needs no index matching; only the player state is copied
				// below.
				if (!servicePlaylist.isIdenticalTo(m_Playlist)) {
					// A different playlist is not handed over, and the service keeps its own.
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					
					// if the current track has the same index, handle it
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when it points at the item the service
					// plays. Otherwise that item is searched in the new playlist, first as an item
					// and then by uri. For example, an item at index 3 of the old list found at
					// index 5 of the new one makes 5 current.
					if (currentIndex == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(currentIndex),
									m_Service.getCurrentItem())) {
						AudioItem currentItem = m_Service.getCurrentItem();
						if (currentItem != null) {
							// try item, then uri
							currentIndex = playlist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					
					// if we found a matching item, change the track index
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				// Copies the service's state so the new playlist reports the same player state.
				playlist.setPlayerState(m_Service.getState());
			}
			m_Service.setPlaylist(playlist);
			m_Service.refresh();
		}
	}

	void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Forces the time visible after stopping the ticker, so it is not left hidden; nothing happens
	 * before setCurrentTime has found the view.
	 */
	void stopTimeBlinking() {
		if (m_Controls != null && m_CurrentTimeView != null) {
			m_Controls.stop();
			m_CurrentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlinking() {
		if (m_Controls != null) {
			m_Controls.start();
		}
	}

	/**
	 * Puts the seek bar at 0 and the time at "0:00", looking the seek bar up if needed.
	 */
	void resetSeekBar() {
		if (m_SeekBar == null) {
			m_SeekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (m_SeekBar != null) {
			m_SeekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		
		// The ad hook runs before the activity finishes.
		AdManager.onActivityPostResume(this);
		
		super.onBackPressed();

	}
	
	/**
	 * Play hands the playlist to the service and sends the current index, or 0 with no playlist.
	 * Pause and stop send their actions. Previous and next go to the service only while it holds
	 * this playlist; otherwise they move the local index and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int resourceId = v.getId();
			
			if (resourceId == R.id.play) {
				if (m_Service != null) {
					m_Service.setPlaylist(m_Playlist);
					m_Service.refresh();
					
					Intent playIntent = new Intent(m_Service.getPlayAction(), null, this,
							m_Service.getClass());
					
					playIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
							(m_Playlist != null ? m_Playlist.getCurrentIndex() : 0));
					
					playIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			} else if (resourceId == R.id.pause) {
				if (m_Service != null) {
					Intent pauseIntent = new Intent(m_Service.getPauseAction(), null, this,
							m_Service.getClass());
					startService(pauseIntent);
				}
			} else if (resourceId == R.id.stop) {
				if (m_Service != null) {
					Intent stopIntent = new Intent(m_Service.getStopAction(), null,
							this, m_Service.getClass());
					startService(stopIntent);
				}
			} else if (resourceId == R.id.prev) {
				boolean playing = isPlayingThisPlaylist();
				if (playing) {
					// isPlayingThisPlaylist returned true only with a non-null service, so
					// m_Service is set here.
					Intent prevIntent = new Intent(m_Service.getPrevAction(), null,
							this, m_Service.getClass());
					startService(prevIntent);
				} else if (m_Playlist != null) {
					m_Playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (resourceId == R.id.next) {
				boolean playing = isPlayingThisPlaylist();
				if (playing) {
					Intent nextIntent = new Intent(m_Service.getNextAction(), null,
							this, m_Service.getClass());
					startService(nextIntent);
				} else if (m_Playlist != null) {
					m_Playlist.moveToNext(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (resourceId == R.id.indicator_shuffle_box) {
				PlayOrder currentOrder = getShuffleMode();
				// Any order other than SEQUENTIAL switches back to sequential.
				if (currentOrder == PlayOrder.SEQUENTIAL) {
					// switch to shuffle
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					// switch to sequential
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (resourceId == R.id.indicator_repeat_box) {
				RepeatMode currentMode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				switch (currentMode) {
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
	
	/*
	 * Handle context menu clicks; the item id holds the list position.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		int itemId = item.getItemId();
		if (itemId != -1) {
			int position = listOffset + itemId;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1: // ringtone
				if (m_RingtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2: // notification sound
				if (m_NotificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3: // alarm sound
				if (m_AlarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4: // share

				if (m_ShareEnabled) {

					Intent shareIntent = null;

					if (m_Playlist != null) {
						AudioItem selectedItem = m_Playlist.getItem(position);
						if (selectedItem != null) {
							String trackLabel = buildTrackLabel(selectedItem);
							// Falls back to the app title when the label is empty.
							if (trackLabel.length() == 0) {
								trackLabel = getString(R.string.listening_to,
										ThemeHelper.getAppTitle(this, m_ThemeIndex));
							}
							
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent
									.putExtra(Intent.EXTRA_TEXT, trackLabel);
							
						} else {
							Toast toast = Toast.makeText(
									Audio95485.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(Audio95485.this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			case 6: // track info

				if (m_Playlist != null) {
					AudioItem selectedItem = m_Playlist.getItem(position);
					if (selectedItem != null) {
						boolean isLive = selectedItem.getSource().isLiveStream();

						// show the "Loading..." dialog
						m_PendingItem = selectedItem;
						// Opening the dialog runs onPrepareDialog, which starts the fetch for
						// m_PendingItem.
						showDialog(DIALOG_TRACK_LOADING);
					}
				}

				handled = true;
				break;
			case 11: // download
				
				if (m_Playlist != null) {
					AudioItem selectedItem = m_Playlist.getItem(position);
					if (selectedItem != null) {
						// Items that are not cacheable and live streams are skipped without a
						// message. This group asks for auto-play after the download; group 12 does
						// not.
						if (selectedItem.isCacheable()) {
							if (selectedItem.getSource().isLiveStream()) {
								// can't download live streams
							} else {
								if (m_AudioCacheService != null) {
									m_AudioCacheService.startDownload(selectedItem.getUri(), false, true);
								} else {
									Intent serviceIntent = new Intent(
											"com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
											Audio95485.this.getApplicationContext(),
											AudioCacheService.class);
									serviceIntent.putExtra(
											"com.DraleRo.OumKalthoum.extra.FROM_URI",
											selectedItem.getUri());
									serviceIntent.putExtra(
											"com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
									startService(serviceIntent);
								}
							}
						}
					}
				}
				
				handled = true;
				break;
			case 12: // download only
				if (m_Playlist != null) {
					AudioItem selectedItem = m_Playlist.getItem(position);
					if (selectedItem != null) {
						if (selectedItem.isCacheable()) {
							if (selectedItem.getSource().isLiveStream()) {
								// can't download live streams
							} else {
								if (m_AudioCacheService != null) {
									m_AudioCacheService.startDownload(selectedItem.getUri(), false, false);
								} else {
									Intent serviceIntent = new Intent(
											"com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
											Audio95485.this.getApplicationContext(),
											AudioCacheService.class);
									serviceIntent.putExtra(
											"com.DraleRo.OumKalthoum.extra.FROM_URI",
											selectedItem.getUri());
									serviceIntent.putExtra(
											"com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
									startService(serviceIntent);
								}
							}
						}
					}
				}
				handled = true;
				break;
			case 13: // cancel download
				if (m_Playlist != null && m_AudioCacheService != null) {
					AudioItem selectedItem = m_Playlist.getItem(position);
					if (selectedItem != null) {
						m_AudioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				handled = true;
				break;
			// Groups 14 and 15 both play the track at the position.
			case 14: // play
				playTrack(position);
				handled = true;
				break;
			case 15: // play
				playTrack(position);

				handled = true;
				break;
			case 16: // pause
				// Pause and stop act only when the row is the current track of the playlist the
				// service holds.
				if (m_Service != null && m_Playlist != null) {
					boolean isPlaying = m_Playlist.isSamePlaylist(m_Service.getPlaylist());
					if (isPlaying && m_Playlist.isCurrentIndex(position)) {
						m_Service.refresh();
						m_Service.setAutoPlay(false);
						
						Intent pauseIntent = new Intent(
								m_Service.getPauseAction(), null,
								this, m_Service.getClass());
						startService(pauseIntent);
					}
				}
				handled = true;
				break;
			case 17: // stop
				if (m_Service != null && m_Playlist != null) {
					boolean isPlaying = m_Playlist.isSamePlaylist(m_Service.getPlaylist());
					if (isPlaying && m_Playlist.isCurrentIndex(position)) {
						m_Service.refresh();
						m_Service.setAutoPlay(false);
						
						Intent stopIntent = new Intent(m_Service.getStopAction(), null,
								this, m_Service.getClass());
						startService(stopIntent);
					}
				}
				handled = true;
				break;
			case 18: // play from the start
				if (m_Service != null && m_Playlist != null) {
					boolean isPlaying = m_Playlist.isSamePlaylist(m_Service.getPlaylist());
					// For the current track it seeks to 0 and resets the cached progress. For any
					// other track it resets only the cached progress, and only with a cache
					// service. The list is redrawn whenever either happened.
					if ((isPlaying && m_Playlist.isCurrentIndex(position))) {
						m_Service.refresh();
						m_Service.setAutoPlay(false);
						
						m_Service.seekTo(0);
						
						if (m_AudioCacheService != null) {
							m_AudioCacheService.setProgress(
									m_Playlist.getUriAt(position),
									0);
						}
						
					} else if (m_AudioCacheService != null) {
						m_AudioCacheService.setProgress(m_Playlist.getUriAt(position),
								0);
						isPlaying = true;
					} else {
						isPlaying = false;
					}
					if (isPlaying) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19: // clear from cache
				if (m_Playlist != null) {
					AudioItem selectedItem = m_Playlist.getItem(position);
					if (selectedItem != null) {
						if (m_AudioCacheService != null) {
							m_AudioCacheService.deleteCache(selectedItem.getUri());
						} else {
							Intent clearCacheIntent = new Intent(
									"com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							clearCacheIntent.putExtra(
									"com.DraleRo.OumKalthoum.extra.FROM_URI",
									selectedItem.getUri());
							startService(clearCacheIntent);
						}
					}
				}
				
				handled = true;
				break;
			default:
				return super.onContextItemSelected(item);
			}
		}

		// Reached for an item id of -1 too, where handled is false and the superclass decides.
		return handled || super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		// get the music controls view stub
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			viewStub.setInflatedId(-1);
			View rootView = viewStub.inflate();
			if (rootView == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				// set the track title color
				TextView trackTitle = (TextView)rootView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure is ignored and the title keeps its default color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						
					}
				}
			}
		}
		
		if (m_PlayButton == null) {
			m_PlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (m_PlayButton != null) {
			m_PlayButton.setOnClickListener(this);
		}
		if (m_PauseButton == null) {
			m_PauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (m_PauseButton != null) {
			m_PauseButton.setOnClickListener(this);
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
		
		if (m_ThemeIndex == -1) {
			m_ThemeIndex = ThemeHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			
			ThemeHelper.setupActionBar(actionBar, false, sNavigationHelper.shouldUseHomeAsUp(this, "list"));
			
			// set the color theme
			ThemeHelper.applyTheme(this, actionBar, m_ThemeIndex);
		}
		
		ListView list = getListView();
		registerForContextMenu(list);

		m_BackgroundImage = (ImageView) findViewById(R.id.background_image);
		if (m_BackgroundImage != null) {
			ImageLoader.loadImage(m_BackgroundImage, getResources(), R.drawable.audio95485_background_image);
		}
		
		boolean trackInfoRequested = false;
		
		// restore the orientation state
		if (savedInstanceState != null) {
			// Restores the track info, the title, the progress flags and the expandable flag saved
			// by onSaveInstanceState.
			m_ShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			m_PreviousHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + m_PreviousHtml;
			
			m_PendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch or an open track info dialog both count as a request.
			trackInfoRequested = m_PendingItem != null || m_ShowingTrackInfo;
			m_TrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			m_TrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			m_TrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			m_TrackInfoYear = savedInstanceState.getString("TrackInfoYear");
			m_TrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			m_TrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			m_TrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			m_PreviousTitleInfo = savedInstanceState.getString("StatusText");
			if (m_PreviousTitleInfo != null) {
				setTrackTitle(m_PreviousTitleInfo);
			}
			
			m_StartProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			m_NeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			m_PlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			
		}

		// if we're orienting, don't pass the position just saved to the adapter
		m_NeedsSync = savedInstanceState == null;

		// While the manager is still working, no new load is started; progress shows only during
		// an expansion. On a fresh start the expandable flag is worked out again here.
		if (Audio95485_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				m_PlaylistExpandable = Playlist.isExpandable(
						Audio95485.this,
						R.array.Audio95485_track_types,
						R.array.Audio95485_track_files);
				m_NeedRefreshAction = m_PlaylistExpandable;
			}

			if (Audio95485_PlaylistManager.isExpanding(this)) {
				// show an indeterminate progress bar
				showProgressAction();
			}
		} else {
			// if the Audio95485() playlist can be expanded...
			m_PlaylistExpandable = Playlist.isExpandable(
					Audio95485.this,
					R.array.Audio95485_track_types,
					R.array.Audio95485_track_files);

			// ... load the saved one; accept any age while track info is shown
			if (m_PlaylistExpandable) {
				m_NeedRefreshAction = true;
				// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
				long maxAgeMillisecs = (1000 * 60 * 60 * 24);
				
				if (m_ShowingTrackInfo || trackInfoRequested) {
					maxAgeMillisecs = 0;
				}
				
				loadPlaylist(maxAgeMillisecs);
			} else {

				// build the playlist from the resources
				m_Playlist = new PlaylistExpander(this)
						.setId("Audio95485/playlist_527128_499528_95485")
						.setTracks(
								this,
								R.array.Audio95485_track_files,
								R.array.Audio95485_track_titles,
								R.array.Audio95485_track_descriptions,
								R.array.Audio95485_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				refreshListAdapter(list);
			}
		}
		
		// use media stream volume knob by default
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		AdManager.showBanner(this, contentLayout);
		
		ThemeHelper2.apply(this);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);			
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        	m_DisplayRotation = display.getRotation();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids carry the raw list position and groups match the cases in
		// onContextItemSelected. Only the track info, ringtone, notification, alarm and share
		// entries are added here, and only for a valid index. The ringtone entry also needs a
		// phone.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (m_Playlist != null && m_Playlist.isValidIndex(position) ) {
			AudioItem item = m_Playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (m_RingtoneEnabled && isPhone()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (m_NotificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (m_AlarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (m_ShareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * A missing TelephonyManager counts as a phone.
	 */
	private boolean isPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean isPhone = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return isPhone;
	}

	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_LOADING = 3;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT_ID:
			dialog = AboutDialogBuilder.buildAboutDialog(this);
			break;
		case DIALOG_TRACK_LOADING:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadListener(this));
			break;
		case DIALOG_TRACK_INFO:
			m_TrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(m_TrackInfoView)
				.setPositiveButton(android.R.string.ok, new DismissOnClickListener(this))
				.setOnCancelListener(new DismissOnCancelListener(this)).create();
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
		if (m_ShareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		if (m_NeedRefreshAction) {
			m_RefreshItem = menu.findItem(R.id.refresh);
			if (m_StartProgressWhenActionReady) {
				showProgressAction();
			}
		} else {
			m_RefreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		
		super.onDestroy();
		
		
		if (m_PendingTask != null) {
			m_PendingTask.cancel(true);
			m_PendingTask = null;
		}
		
		m_PendingItem = null;
		
		// clear service reference
		m_Service = null;
		
		if (m_BackgroundImage != null) {
			m_BackgroundImage.setImageDrawable(null);
			m_BackgroundImage.setBackgroundDrawable(null);
			m_BackgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Negative indexes are ignored.
		int trackIndex = listOffset + position;

		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		
		case R.id.stop:
			// stop the service
			if (m_Service != null) {
				Intent stopIntent = new Intent(m_Service.getStopAction(),
						null, this,
						m_Service.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;

		case R.id.refresh:

			// save the list position
			saveListPosition();

			expandPlaylist();
			
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());

			handled = true;
			break;

			// shuffle mode "on" clicked: turn on playlist shuffle mode
		case R.id.shuffle_mode_on:
			
			setShuffleMode(PlayOrder.SHUFFLE, null);
			
			// Left false so the theme helper and the superclass still see the shuffle items.
			handled = false;
			break;
			
		case R.id.shuffle_mode_off:
			
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			
			handled = false;
			break;
			
		case R.id.repeat_mode_off:
			// The repeat items count as handled only with a playlist; without one the mode is not
			// changed.
			if (m_Playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (m_Playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (m_Playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
			
		// As written, this always shows the no_current_track toast.
		case R.id.goto_current_track:
			if (m_Playlist != null) {
				AudioService service = m_Service;
			}
			Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
			toast.show();
			handled = true;
			break;
			
		default:

			break;
		}

		// Unhandled items go to the theme helper first, then to the superclass.
		return handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		
		super.onPause();

		// save the list position
		saveListPosition();
		
		m_ConfigurationChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			// if we're (still) showing the dialog, set its content
			if (m_ShowingTrackInfo && m_TrackInfoView != null) {
				
				// title
				TextView titleText = (TextView) m_TrackInfoView.findViewById(
						R.id.title_text);
				if (titleText != null) {
					if (m_TrackInfoTitle != null && m_TrackInfoTitle.length() > 0) {
						titleText.setText(m_TrackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
					
				// artist
				View artistHeading = m_TrackInfoView.findViewById(
						R.id.artist_heading);
				View artistLine = m_TrackInfoView.findViewById(
						R.id.artist_line);
				TextView artistText = (TextView) m_TrackInfoView.findViewById(
						R.id.artist_text);
				if (m_TrackInfoArtist != null && m_TrackInfoArtist.length() > 0) {
					// artist was specified: show header, line, and text
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(m_TrackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					// hide the heading, line, and text
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				// album
				View albumHeading = m_TrackInfoView.findViewById(
						R.id.album_heading);
				View albumLine = m_TrackInfoView.findViewById(
						R.id.album_line);
				TextView albumText = (TextView) m_TrackInfoView.findViewById(
						R.id.album_text);
				if (m_TrackInfoAlbum != null && m_TrackInfoAlbum.length() > 0) {
					// album was specified: show header, line, and text
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(m_TrackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					// hide the heading, line, and text
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				// year
				View yearHeading = m_TrackInfoView.findViewById(
						R.id.year_heading);
				View yearLine = m_TrackInfoView.findViewById(
						R.id.year_line);
				TextView yearText = (TextView) m_TrackInfoView.findViewById(
						R.id.year_text);
				if (m_TrackInfoYear != null && m_TrackInfoYear.length() > 0) {
					// year was specified: show header, line, and text
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(m_TrackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					// hide the heading, line, and text
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				// shoutcast
				View shoutcastHeading = m_TrackInfoView.findViewById(
						R.id.shoutcast_heading);
				View shoutcastLine = m_TrackInfoView.findViewById(
						R.id.shoutcast_line);
				TextView shoutcastText = (TextView) m_TrackInfoView.findViewById(
						R.id.shoutcast_text);
				if (m_TrackInfoShoutcast != null && m_TrackInfoShoutcast.length() > 0) {
					// shoutcast was specified: show header, line, and text
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(m_TrackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					// hide the heading, line, and text
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				// description
				View descriptionHeading = m_TrackInfoView.findViewById(
						R.id.description_heading);
				View descriptionLine = m_TrackInfoView.findViewById(
						R.id.description_line);
				TextView descriptionText = (TextView) m_TrackInfoView.findViewById(
						R.id.description_text);
				if (m_TrackInfoDescription != null && m_TrackInfoDescription.length() > 0) {
					// description was specified: show header, line, and text
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(m_TrackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						// this can be long; scroll to the old position
						ScrollView scrollView = (ScrollView) m_TrackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after this call returns and the new text
							// can be laid out.
							scrollView.post(new ScrollToPositionRunnable5(this, scrollView));
						}
					}
				} else {
					// hide the heading, line, and text
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_TRACK_LOADING) {
			if (m_PendingItem != null) {
				AudioItem selectedItem = m_PendingItem;
				
				boolean isLive = selectedItem.getSource().isLiveStream();
				
				if (isLive) {
					boolean differentHtml = hasNewHtml(selectedItem.getUri());
					if (differentHtml) {
						m_PendingItem = selectedItem;

						TrackLoadCallback callback = new TrackLoadCallback(this, selectedItem);
						MetadataTask2 metadataTask = new MetadataTask2(callback);
						m_PendingTask = metadataTask;
						
						metadataTask.execute(selectedItem.getUri());
					} else {
						// show the track info without stream metadata
						showTrackInfo(selectedItem, TrackMetadata.empty());
					}
				} else {
					m_PendingItem = selectedItem;
					TrackInfoCallback4 callback = new TrackInfoCallback4(this, selectedItem);
					
					if (selectedItem.isAsset()) {
						// read the metadata from the bundled asset
						MetadataExtractTask metadataTask = new MetadataExtractTask(callback);
						m_PendingTask = metadataTask;
						
						try {
							String channelFolder = selectedItem.getUri();
							// For example uri "a.mp3" with the default folder opens
							// "Audio95485/playlist_527128_499528_95485/a.mp3"; an empty folder
							// uses the uri alone.
							String folder = m_Playlist != null ? m_Playlist.getFolder() : "Audio95485/playlist_527128_499528_95485";
							if (folder != null && !"".equals(folder)) {
								channelFolder = folder + "/" + channelFolder;
							} 
							metadataTask.execute(getAssets().openFd(channelFolder));
						} catch (IOException e) {
							e.printStackTrace();
							
							// On a failed open the request is dropped and the item's info is shown
							// from a posted runnable.
							m_PendingTask = null;
							m_PendingItem = null;
							
							if (m_Handler != null) {
								m_Handler.post(new TrackInfoRunnable(this, selectedItem));
							}
						}
					} else {
						MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
						m_PendingTask = metadataTask;
						
						metadataTask.execute(selectedItem.getUri());
					}
				}
			} else {
				if (m_Handler != null) {
					m_Handler.post(new UnableToGetInfoRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// shuffle mode submenu
		MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
		if (modeItem != null) {
			SubMenu modeMenu = modeItem.getSubMenu();
			if (modeMenu != null) {
				// Checks the submenu item that matches the stored shuffle preference.
				int groupId = getShuffleMode() == PlayOrder.SEQUENTIAL ?
						R.id.shuffle_mode_off :
							R.id.shuffle_mode_on;
				MenuItem item = modeMenu.findItem(groupId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		// repeat mode submenu
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				
				RepeatMode rm = getRepeatMode();
				
				// Unknown repeat modes check the off item.
				int groupId = R.id.repeat_mode_off;
				switch (rm) {
				case OFF:
					groupId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					groupId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					groupId = R.id.repeat_mode_all;
					break;
				default:
					break;
				}
				
				MenuItem item = repeatMenu.findItem(groupId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists are reloaded: an expanded status expands again and a saved
		// status loads a copy up to one day old.
		if (m_PlaylistExpandable) {
			AdManager.isEnabled();
			
			PlaylistStatus playlistStatus = Audio95485_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Applied and cleared in onResume, after the list exists.
		m_ListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (m_ListState != null) {
			getListView().onRestoreInstanceState(m_ListState);
			m_ListState = null;
		}
		
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause clears the flag.
		m_ConfigurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

		// save the list position
		m_ListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", m_ListState);
		
		if (m_PendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", m_PendingItem);
		}
		savedInstanceState.putString("LastBad7Html", m_PreviousHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", m_ShowingTrackInfo);
		// The scroll offset is taken only while the dialog shows; otherwise the key is left out
		// and onCreate reads 0.
		if (m_ShowingTrackInfo && m_TrackInfoView != null) {
			View scrollView = m_TrackInfoView.findViewById(
					R.id.scrollview);
			if (scrollView != null) {
				m_TrackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", m_TrackInfoScrollY);
			}
		}
		
		savedInstanceState.putString("TrackInfoTitle", m_TrackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", m_TrackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", m_TrackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", m_TrackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", m_TrackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", m_TrackInfoDescription);
		
		savedInstanceState.putBoolean("StartProgressWhenActionReady", m_StartProgressWhenActionReady);
		savedInstanceState.putBoolean("NeedRefreshAction", m_NeedRefreshAction);
		
		savedInstanceState.putBoolean("PlaylistIsExpandable", m_PlaylistExpandable);

		savedInstanceState.putString("StatusText", m_PreviousTitleInfo);
	}

	@Override
	protected void onStart() {

		super.onStart();
		// Bound on every start and unbound in every onStop.
		bindService(new Intent(this, AudioCacheService.class), m_AudioCacheConnection, BIND_AUTO_CREATE);

		AdManager.onActivityStarted(this);
		
		// update the theme if it changed
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), m_ThemeIndex);
		
		m_StreamType = PodcastPreferences.getPlaybackMode(this);
		
		// The audio service is bound only when it is neither bound nor already requested.
		if (!m_ServiceBound && !m_BindRequested) {
			m_BindRequested = true;
			Intent startIntent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null,
					Audio95485.this, AudioService.class);
			startIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(startIntent, m_AudioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and nulls the field, so every start registers it again.
		if (m_AudioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			m_AudioServiceReceiver = new Audio95485$AudioServiceReceiver(this);
			if (m_AudioServiceReceiver != null) {
				registerReceiver(m_AudioServiceReceiver, filter);
			}
		}
		if (m_SetRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			m_SetRingtoneReceiver = new Audio95485$SetRingtoneReceiver(this);
			if (m_SetRingtoneReceiver != null) {
				registerReceiver(m_SetRingtoneReceiver, filter);
			}
		}
		
		if (m_PlaylistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.DraleRo.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.DraleRo.OumKalthoum.Audio95485.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			m_PlaylistManagerReceiver = new Audio95485$PlaylistManagerReceiver(this);
			if (m_PlaylistManagerReceiver != null) {
				registerReceiver(m_PlaylistManagerReceiver, filter);
			}
		}

		// update ui
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService(m_AudioCacheConnection);
		
		// if we're not saving or expanding a playlist now, save the current one
		if (m_PlaylistExpandable && !Audio95485_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
			
		}
		if (m_TrackInfoTask != null) {
			m_TrackInfoTask.cancel(true);
			m_TrackInfoTask = null;
		}
		// Both flags are reset so the next onStart binds the audio service again.
		if (m_ServiceBound) {
			// unbind the service
			unbindService(m_AudioConnection);
			m_ServiceBound = false;
			m_BindRequested = false;
		}

		if (m_AudioServiceReceiver != null) {
			unregisterReceiver(m_AudioServiceReceiver);
			m_AudioServiceReceiver = null;
		}
		if (m_SetRingtoneReceiver != null) {
			unregisterReceiver(m_SetRingtoneReceiver);
			m_SetRingtoneReceiver = null;
		}
		
		if (m_PlaylistManagerReceiver != null) {
			unregisterReceiver(m_PlaylistManagerReceiver);
			m_PlaylistManagerReceiver = null;
		}
		// The views are dropped so they are looked up again after a restart.
		m_TitleView = null;
		m_SeekBar = null;
		// Also clears the pending progress flag, so no progress is replayed when the menu is
		// rebuilt.
		hideProgressAction();
		
		AdManager.onActivityStopped(this);
	}

	private ServiceConnection m_AudioConnection = new PlaybackServiceConnection3(this);

	private ServiceConnection m_AudioCacheConnection = new CacheServiceConnection4(this);

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (m_Toast == null) {
				m_Toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (m_Toast != null) {
				m_Toast.setText(text);
				m_Toast.show();
			}
		}
	}
	
	/**
	 * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
	 */
	private String getSetRingtoneLabel(int ringtoneType) {
		String label;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}
	
	/**
	 * The total time view is looked up on first use, and the text is skipped while it is missing.
	 */
	private void setTotalTime(String time) {
		if (m_TotalTimeView == null) {
			m_TotalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (m_TotalTimeView != null) {
			m_TotalTimeView.setText(time);
		}
	}
	
	/**
	 * Same lazy lookup as setTotalTime, for the current time view.
	 */
	final void setCurrentTime(String time) {
		if (m_CurrentTimeView == null) {
			m_CurrentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (m_CurrentTimeView != null) {
			m_CurrentTimeView.setText(time);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = m_Service;
	}
	
	/**
	 * 
	 * @return The user's preference for the order of tracks to play.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (m_Playlist != null) {
				playOrder = m_Playlist.getPlayOrder();
			} else if (m_Service != null) {
				playOrder = m_Service.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}
	
	/**
	 * Same lookup as getShuffleMode for the repeat mode, defaulting to OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (m_Playlist != null) {
				repeatMode = m_Playlist.getRepeatMode();
			} else if (m_Service != null) {
				repeatMode = m_Service.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Stores the first visible row and its pixel offset, plus the player state and current track
	 * when a playlist exists. For example row 5 scrolled 12 pixels up stores listIndex 5 and
	 * listTop -12, which refreshListAdapter passes to setSelectionFromTop.
	 */
	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putInt("listIndex", firstVisiblePosition);
				ed.putInt("listTop", top);
				if (m_Playlist != null) {
					ed.putString("playerState", m_Playlist.getPlayerState().name());
					ed.putInt("currentTrack", m_Playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}
	
	final void setTrackTitle(String title) {
		// Recorded even when the view is missing, so the saved state and the receivers still see
		// the latest title.
		m_PreviousTitleInfo = title;
		if (m_TitleView == null) {
			m_TitleView = (TextView) findViewById(R.id.track_title);
		}
		if (m_TitleView != null) {
			m_TitleView.setText(title);
		}
	}
	
	/**
	 * True when the service holds this playlist, whether or not audio is actually playing.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean playingThis = m_Service != null && m_Playlist != null && 
				m_Playlist.isSamePlaylist(m_Service.getPlaylist());
		return playingThis;
	}
	
	/**
	 * Builds a playlist with the fixed id and the stored modes and makes it the manager's current
	 * playlist. It then asks the manager to expand it from the resource arrays and save the result
	 * to the JSON file, and shows progress. The playlist receiver takes the result on
	 * PLAYLIST_EXPANDED. If building fails it shows a toast and refreshes the list with the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		
		Intent intent = new Intent(
				"com.DraleRo.OumKalthoum.Audio95485.PlaylistManager.action.EXPAND",
				null, // no data uri
				getApplicationContext(), Audio95485_PlaylistManager.class);
		
		Playlist playlist = new PlaylistExpander(this)
				.setId("Audio95485/playlist_527128_499528_95485")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
				.build();
		
		if (playlist != null) {
			
			Audio95485_PlaylistManager.setCurrentPlaylist(playlist);
			
			// add the parameters to the playlist manager service intent
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio95485_track_files);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio95485_track_titles);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio95485_track_descriptions);
			intent.putExtra(
					"com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio95485_track_types);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
					"Audio95485_playlist.json");
			
			// save the playlist once it is expanded
			intent.putExtra(
					"com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			// start the expand task
			startService(intent);
			
			showProgressAction();
			
		} else {
			Toast toast = Toast.makeText(
					Audio95485.this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG);
			toast.show();
			
			// refresh
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Saves the current playlist, overwriting the saved one.
	 */
	final void savePlaylist() {

		// The playlist reaches the manager as its current playlist; the intent carries only the
		// file name.
		Intent intent = new Intent(
				"com.DraleRo.OumKalthoum.Audio95485.PlaylistManager.action.SAVE",
				null, // no data uri
				Audio95485.this, Audio95485_PlaylistManager.class);
		
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
				"Audio95485_playlist.json");
		
		Audio95485_PlaylistManager.setCurrentPlaylist(m_Playlist);
		
		// start the save task
		startService(intent);
	}
	
	/**
	 * While the service has a track, the label is its now-playing text (unless that is no_track),
	 * plus the uri for items that show it. Otherwise it is the label of the local current item.
	 * The app title is the last fallback.
	 */
	private Intent createShareIntent() {
		
		String trackLabel = "";
		
		boolean audioServicePlaying = m_Service != null && m_Service.hasTrack();
		if (audioServicePlaying) {
			String trackTitle = m_Service.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0) {
				if (!trackTitle.equals(getString(R.string.no_track))) {
					trackLabel = getString(R.string.listening_to,
							trackTitle);
				}
			}
			
			AudioItem playingItem = m_Service.getCurrentItem();
			
			if (playingItem != null) {
				boolean isLive = playingItem.showsUri();
				if (isLive) {
					if (trackLabel.length() > 0) {
						trackLabel += " ";
					}
					trackLabel += playingItem.getUri();
				}
			}
		} else {
			if (m_Playlist != null &&
					m_Playlist.getCurrentIndex() != -1) {
				trackLabel = buildTrackLabel(m_Playlist.getCurrentItem());
			}
		}
		
		if (trackLabel.length() == 0) {
			trackLabel = getString(R.string.listening_to,
					ThemeHelper.getAppTitle(this, m_ThemeIndex));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
        
		return shareIntent;
	}
	
	/**
	 * With no refresh item yet, the request is recorded for onCreateOptionsMenu.
	 */
	private void showProgressAction() {
		if (m_RefreshItem != null) {
			m_RefreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			m_StartProgressWhenActionReady = false;
		} else {
			m_StartProgressWhenActionReady = true;
		}
	}
	
	/**
	 * Clears the recorded request even when there is no refresh item.
	 */
	final void hideProgressAction() {
		if (m_RefreshItem != null) {
			m_RefreshItem.setActionView(null);
		}
		m_StartProgressWhenActionReady = false;
	}
	
	/**
	 * Looked up lazily by onCreate and updatePlayPauseButtons.
	 */
	private ImageButton m_PlayButton;
	private ImageButton m_PauseButton;
	
	/**
	 * Updates the seek bar, the times and the play/pause buttons from the audio service.
	 */
	final void updateSeekBar() {
		
		// Looked up on every call because onStop clears the field.
		m_SeekBar = (SeekBar) findViewById(R.id.seekbar);
		if (m_SeekBar != null) {
			// The bar is enabled only when the service holds this playlist, and disabled
			// otherwise.
			if (m_Service != null && isPlayingThisPlaylist()) {
				m_SeekBar.setEnabled(true);
				if (m_Service.hasTrack()) {
					
					m_SeekBar.setMax(m_Service.getDuration());
					
					// Sets the title only when the view was cleared, as playTrack and onStop do.
					if (m_TitleView == null) {
						setTrackTitle(m_Service.getNowPlayingText());
					}
					
					int pos = m_Service.getPosition();
					// A position of -1 shows as 0 and "0:00", and a duration of -1 shows as
					// "0:00".
					if (pos != -1) {
						m_SeekBar.setProgress(pos);
						String timeString = TimeFormatter.format(pos);
						setCurrentTime(timeString);
					} else {
						m_SeekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int max = m_Service.getDuration();
					if (max != -1) {
						String timeString = TimeFormatter.format(max);
						setTotalTime(timeString);
					} else {
						setTotalTime("0:00");
					}
					
					// The next update is scheduled only while audio plays, one second ahead.
					if (m_Service.isPlaying()) {
						//schedule an update for the seek bar (every 1 second)
						long period = 1000; // 1 second
						m_SeekBar.postDelayed(m_ProgressRunnable, period);
					}
				} else {
					
					m_SeekBar.setProgress(0);
				}
				

				// A new listener is attached on every call.
				m_SeekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
				
				updatePlayPauseButtons(m_Service.isPlaying());
			} else {
				m_SeekBar.setEnabled(false);
			}
		}
	}
}

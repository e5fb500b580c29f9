/*
 * Runs a list screen that plays a fixed set of tracks through a bound AudioService. onCreate
 * either builds the playlist at once from resource arrays or, when it is expandable, asks
 * Audio94046_PlaylistManager to load or expand it; the manager replies by broadcast, and the
 * receivers install the result, pass it to the service and refresh the list. onStart binds the
 * player and cache services and registers three receivers; onStop reverses this and saves an
 * expandable playlist. Shuffle and repeat modes live in shared preferences and are mirrored onto
 * the local playlist and the service. A context menu offers per-track ringtone, share, download
 * and track-info actions, the last of which fetches metadata with background tasks and shows it in
 * dialogs.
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
import android.text.format.DateUtils;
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

public class Audio94046 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Keeps onStart from binding to the player a second time while a bind is outstanding;
	 * playTrack sets it too, and onStop clears it together with serviceBound.
	 */
	private boolean bindRequested = false;
	static boolean autoPlayEnabled = true;
	/**
	 * Checked by playTrack to decide between binding and refreshing, and by onStop before
	 * unbinding; onStop resets it to false.
	 */
	boolean serviceBound = false;
	/**
	 * -1 means no theme has been resolved yet; onCreate asks ThemeHelper for it only in that case.
	 */
	int themeId = -1;
	/**
	 * hasNewHtml compares a live stream's URI with this value; it is saved to and restored from
	 * the instance bundle under LAST_BAD7_PAGE.
	 */
	volatile String lastHtml;
	/**
	 * Added to list positions to turn them into playlist indexes in clicks and in both
	 * context-menu callbacks.
	 */
	private int listOffset;
	/**
	 * True when the track resources need the playlist manager; onRestart and onStop only resync or
	 * save in that case.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item or removes it.
	 */
	private boolean needRefresh;
	private View trackInfoView;
	boolean showingTrackInfo;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTaskCopy activeInfoTask;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Records a spinner request made before the options menu existed; onCreateOptionsMenu replays
	 * it once refreshMenuItem is found.
	 */
	private boolean refreshPending;
	private MenuItem refreshMenuItem;
	/**
	 * True only on a fresh start without saved state; refreshList uses it to auto-play the first
	 * track once.
	 */
	boolean firstLoad;
	/**
	 * Holds the list's saved scroll state from onRestoreInstanceState until onResume applies it.
	 */
	private Parcelable listState;
	private boolean retainingConfig;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing, read by the
	 * receivers and saved with the instance state.
	 */
	String statusText;
	Playlist playlist;
	/**
	 * Null before the player service connects and after onDestroy; most methods treat null as not
	 * connected and do nothing.
	 */
	AudioService audioService;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Audio94046$AudioServiceReceiver audioReceiver;
	private Audio94046$SetRingtoneReceiver ringtoneReceiver;
	private Audio94046$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Nulled in onStop; updatePlaybackControls looks it up again on each call.
	 */
	SeekBar seekBar;
	/**
	 * Created on first use by showToast and reused for every later status message.
	 */
	private Toast statusToast = null;
	/**
	 * Feature switches checked both when the context and options menus are built and when their
	 * items are handled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareContextEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean trackInfoEnabled = false;
	/**
	 * Text for the track info dialog, filled from fetched metadata or setStreamTrackInfo, read by
	 * onPrepareDialog and saved across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds only while it
	 * is true, then resets it.
	 */
	boolean playbackStarted;
	/**
	 * Scroll offset of the info dialog's text, saved in onSaveInstanceState and restored in
	 * onCreate.
	 */
	int scrollY;
	AudioCacheService audioCacheService;
	private ImageView backgroundView;
	/**
	 * Track whose information is being fetched; set before the progress dialog is shown, read by
	 * onPrepareDialog and cleared when a result arrives.
	 */
	AudioItem pendingItem;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	TrackInfoTask activeTask;
		
	/**
	 * Started when playback pauses and stopped while preparing or playing.
	 */
	ProgressTicker autoHider = new ProgressTicker(new VisibilityToggleRunnable2(this));
	/**
	 * Posted on the seek bar with a one-second delay by updatePlaybackControls while the service
	 * is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable16(this);

    /**
     * Connections for the player and cache services, bound in onStart and released in onStop.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection10(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection19(this);
	private static HomeAsUpHelper adManager = new HomeAsUpHelper();

	
	/**
	 * Builds the share label: the title, then artist, album and year in parentheses separated by
	 * commas with empty ones skipped, then the URI when the item shows it, all wrapped in the
	 * listening_to string. For example title Song, artist A, no album and year 1960 gives Song (A,
	 * 1960). An untitled item uses its URI alone, and a null item formats an empty string.
	 */
	private String buildTrackLabel(final AudioItem audio) {
		String str = "";		
		boolean hasArtist = false;
		boolean hasAlbum = false;
		boolean hasYear = false;
		
		if (audio != null) {
			str = audio.getTitle();
			if (str != null && str.length() > 0) {

				String artist = audio.getArtist();
				String album = audio.getAlbum();
				String year = audio.getYear();
			
				hasArtist = artist != null && artist.length() > 0;
				hasAlbum = album != null && album.length() > 0;
				hasYear = year != null && year.length() > 0;
			
				// Each present field after the first is preceded by a comma; with only a year the
				// label is Title (1960), and with no fields there are no parentheses.
				if (hasArtist || hasAlbum || hasYear) {
					str += " (";
					if (hasArtist) {
						str += artist;
						if (hasAlbum) {
							str += ", " + album;
						}
						if (hasYear) {
							str += ", " + year;
						}
					} else {
						if (hasAlbum) {
							str += album;
							if (hasYear) {
								str += ", " + year;
							}
						} else {
							if (hasYear) {
								str += year;
							}
						}
					}
					str += ")";
				}

				// The URI is only appended for titled items, since untitled ones already consist
				// of it.
				if (audio.showsUri()) {
					if (str.length() > 0) {
						str += " ";
					}
					str += audio.getUri();
				}
			} else {
				String station = audio.getUri();
				if (station != null && station.length() > 0) {
					str = audio.getUri();					
				} else {
					str = "";
				}
			}
		}	
		return getString(R.string.listening_to, str);
	}
	
	/**
	 * Hands the track at index to SetRingtoneService for a RingtoneManager type. It first checks
	 * that external storage is mounted, a playlist exists, the index is valid and the item is not
	 * a live stream; each failed check shows a long toast instead. getRingtoneTypeName throws for
	 * a type other than ringtone, notification or alarm.
	 */
	private void setAsRingtone(final int index, final int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
			
				if (item != null) {
					
					// Streaming URLs cannot be saved as ringtones.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();												
					} else {						
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);						
						startService(intent);				
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load Audio94046_playlist.json, passing maxAgeMillis as the
	 * maximum age; onCreate passes one day, or 0 when restoring dialog state. The playlist
	 * receiver handles the reply.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.action.LOAD", null, this,
				Audio94046_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94046_playlist.json");
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);        
        startService(intent);		
	}
	
	/**
	 * Binds the playlist to the list, creating the adapter the first time and only swapping its
	 * playlist afterwards, then restores the scroll position that savePlaybackState wrote. A null
	 * view makes it do nothing.
	 */
	void refreshList(final ListView view) {
		if (view != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94046));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// With nothing saved, the list is positioned at the top.
				int position = prefs.getInt(LIST_INDEX_PROP, 0);
				int top = prefs.getInt(LIST_TOP_PROP, 0);
				getListView().setSelectionFromTop(position, top);
			}
			
			// On the first load it plays track 0 when the service is idle, or stopped while
			// holding another playlist.
			if (firstLoad && playlist != null && audioService != null) {
				boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !isPlayingPlaylist)) {					
					playTrack(0);
				}
				// firstLoad is cleared only inside this check, so a call made before the service
				// connects can still trigger the first auto-play later.
				firstLoad = false;
			}
		}		
	}
	
	/**
	 * Keys in the activity's own preferences (getPreferences), written by savePlaybackState and
	 * read by refreshList.
	 */
	private static final String LIST_INDEX_PROP = "listIndex";
	private static final String LIST_TOP_PROP = "listTop";
	private static final String CURRENT_TRACK_PROP = "currentTrack";
	private static final String PLAYER_STATE_PROP = "playerState";

	/**
	 * Shuffle and repeat modes are kept in this separate named preferences file, shared by the
	 * setters and getters below.
	 */
	private static final String APP_SHARED_PREFS = "com.DraleRo.OumKalthoum.AudioActivity";
	private static final String SHUFFLE_MODE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate.
	 */
	private static final String LIST_STATE = "listState";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String LAST_BAD7_PAGE = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATUS_TEXT = "StatusText";
	private static final String STARTING_PROGRESS = "StartProgressWhenActionReady";
	private static final String NEEDS_REFRESH = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills
	 * it.
	 */
	private static final int Audio94046_DIALOG_ABOUT_ID = 0;
	private static final int Audio94046_DIALOG_SHOWING_INFO_ID = 2;
	private static final int Audio94046_DIALOG_GETTING_INFO_ID = 3;

	/**
	 * Context menu group ids; onContextItemSelected switches on the group and reads the item id as
	 * the list position.
	 */
	private static final int CONTEXT_MENU_RINGTONE_GROUP = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_GROUP = 2;
	private static final int CONTEXT_MENU_ALARM_GROUP = 3;
	private static final int CONTEXT_MENU_SHARE_GROUP = 4;
	private static final int CONTEXT_MENU_TRACK_INFO_GROUP = 6;
	private static final int CONTEXT_MENU_EXTERNAL_STORAGE_GROUP = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_GROUP = 12;
	private static final int CONTEXT_MENU_DELETE_DOWNLOAD_GROUP = 13;
	private static final int CONTEXT_MENU_PLAY_GROUP = 14;
	private static final int CONTEXT_MENU_GOTO_GROUP = 15;
	private static final int CONTEXT_MENU_PAUSE_GROUP = 16;
	private static final int CONTEXT_MENU_STOP_GROUP = 17;
	private static final int CONTEXT_MENU_REMOVE_GROUP = 18;
	private static final int CONTEXT_MENU_RESUME_GROUP = 19;
	
	/**
	 * Clears activeTask and pendingItem so no later prepare reuses them, then posts a runnable
	 * that displays the result on the UI thread.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {	
		activeTask = null;
		pendingItem = null;
		
		if (uiHandler != null) {
			uiHandler.post(new TrackLoadRunnable2(this, item, metadata));
		}
	}

	// Fills the track info fields from a stream's metadata.
	void setStreamTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The comparison is by reference, so only the very object empty() returns counts as no
		// metadata.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The song title follows the item title after a blank line.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status shows online and zero offline, followed by current and unique
			// listeners, peak, maximum and bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year, and the empty strings make onPrepareDialog hide
		// those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is bound and the file it maps this URI to exists; a null or
	 * empty URI counts as not cached.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * playOrder must not be null; any order other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIcon(final PlayOrder playOrder) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (playOrder) {
				case SEQUENTIAL:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				
				case SHUFFLE:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;

				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Applies an order to the local playlist and to the service's playlist, updates the icon,
	 * stores the name under SHUFFLE_MODE_KEY and toasts status when it is non-empty.
	 */
	private void setShuffleMode(final PlayOrder playOrder, final String status) {		
		// If no playlist has been loaded yet, there's nothing to shuffle.
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		// Apply the mode to the service's playlist too.
		Playlist nowPlaying = null;
		if (audioService != null) {
			nowPlaying = audioService.getPlaylist();
		}
		
		if (nowPlaying != null) {
			nowPlaying.setPlayOrder(playOrder);
			// The service's playlist is shuffled again only when its order differs from the local
			// playlist's just-shuffled order, or when there is no local playlist.
			if (playOrder == PlayOrder.SHUFFLE && ((playlist != null)? 
				!nowPlaying.hasSameOrder(playlist) : true)) {
				nowPlaying.shuffle();
			}
		}
		
		updateShuffleIcon(playOrder);
		
		// commit writes synchronously, so getShuffleMode sees the new value at once.
		SharedPreferences prefs = getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(SHUFFLE_MODE_KEY, playOrder.name());
				editor.commit();
			}
		}			
				
		if (status != null && status.length() > 0) {
			showToast(status);
		}
	}
	
	/**
	 * repeatMode must not be null; an unmatched mode shows the off icon.
	 */
	void updateRepeatIcon(final RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;

				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;

				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}	
	
	/**
	 * Unlike shuffle, the repeat mode is set on the service itself rather than on the service's
	 * playlist.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String status) {
		if (audioService != null) {
			 audioService.setRepeatMode(repeatMode);
		} 
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIcon(repeatMode);

		// Save the repeat mode.
		SharedPreferences prefs = getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, repeatMode.name());
				editor.commit();
			}
		}			
				
		if (status != null && status.length() > 0) {
			showToast(status);
		}
	}	

	/**
	 * Shows exactly one of the two buttons: pause only when isPlaying is true and the service
	 * holds this screen's playlist, so playback of another playlist keeps play visible.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		boolean shouldShowPause = isPlaying && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (shouldShowPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);				
			}
		}			

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (shouldShowPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}				
	}		
	
	/**
	 * A null argument never counts as new; otherwise any string different from lastHtml does.
	 */
	private boolean hasNewHtml(String html) {
		boolean isNew = false;
		
		if (html != null) {
			isNew = !html.equals(lastHtml);
		}
		
		return isNew;
	}
	
	/**
	 * Makes index current, gives the playlist to the service and starts the play action with that
	 * index. Without a bound connection it binds using the same intent; otherwise it refreshes the
	 * controls at once. The adapter lookup needs an adapter, so this must run after refreshList
	 * has set one; with no service only the index changes.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem audio = (AudioItem) getListAdapter().getItem(index);
		if (audio != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);				
				startService(intent);
				
				// Dropping the cached title view makes updatePlaybackControls take the title from
				// the service's now-playing text.
				trackTitleView = null;					
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackControls();
				}
			} 
		}
	}

	// Hands a newly loaded playlist to the service, keeping its current track.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing while unbound or when no new playlist is given.
		if (audioService != null && newPlaylist != null) {
			Playlist nowPlaying = audioService.getPlaylist();
			if (nowPlaying != null) {
				Playlist.checkState();
				// If the service already holds this very object, no remapping is needed and only
				// the state is copied.
				if (!nowPlaying.isIdenticalTo(playlist)) {
					// The service is playing a different playlist, so it is left untouched.
					if (!nowPlaying.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentTrack = nowPlaying.getCurrentIndex();
					// The service's index is kept only if it still points at the item the service
					// is playing; otherwise that item is looked up in the new playlist, first as
					// the same item and then by URI. For example, a service whose index is stale
					// while it plays track X, which sits at 2 in the new list, maps to 2.
					if (currentTrack == -1 || !AudioItem.isSame(nowPlaying.getItem(currentTrack), audioService.getCurrentItem())) {
						AudioItem nowPlayingItem = audioService.getCurrentItem();
						if (nowPlayingItem != null) {
							currentTrack = newPlaylist.indexOf(nowPlayingItem);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOfUri(nowPlayingItem.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					// A -1 or out-of-range result keeps the new playlist's own current index.
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				// Copies the service's player state onto the new playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Null and empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}		

	/**
	 * Maps a RingtoneManager type to its display string; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name = "";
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

	/**
	 * Both time setters look their view up lazily and do nothing when the layout lacks it.
	 */
	private void setTotalTime(String time) {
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
	
	/**
	 * Builds an empty playlist with this screen's id, modes and owner, publishes it as the
	 * manager's current playlist and asks the manager to fill it from the four track resource
	 * arrays and save it afterwards. The result returns as PLAYLIST_EXPANDED. If the builder
	 * returns null, the user is told and the list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.action.EXPAND", null, 
			getApplicationContext(), Audio94046_PlaylistManager.class);
			
		Playlist playWrapper = new PlaylistExpander(this)
			.setId("Audio94046/playlist_527128_499528_94046")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
			
		if (playWrapper != null) {
			// The intent carries no playlist, so the manager's static current playlist must be set
			// before the service is started.
			Audio94046_PlaylistManager.setCurrentPlaylist(playWrapper);
			
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio94046_track_files);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio94046_track_titles);        
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio94046_track_descriptions);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio94046_track_types);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94046_playlist.json");
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			// The playlist receiver hides the spinner on PLAYLIST_EXPANDED or an ERROR_EXPANDING
			// status.
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * statusText is stored before the view lookup, so the text survives a missing view and is
	 * saved with the instance state.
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
	 * The stored name wins and defaults to OFF; valueOf throws if the stored string is not a
	 * RepeatMode name.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		
		SharedPreferences prefs = getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			// valueOf never returns null, so the fallback below is reached only when prefs is
			// null.
			mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
		}

		// Fall back to the playlist's or the service's mode.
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
	 * Same scheme as getRepeatMode: the stored name defaults to SEQUENTIAL, and the fallback
	 * applies only when prefs is null.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder order = null;
				
		SharedPreferences prefs = getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			order = PlayOrder.valueOf(prefs.getString(SHUFFLE_MODE_KEY, PlayOrder.SEQUENTIAL.name()));
		}
		
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;		
			}
		}
		
		return order;
	}		

	/**
	 * Stores the first visible row and its pixel offset for refreshList's setSelectionFromTop,
	 * plus the playlist's player state and current index. For example, row 7 scrolled 12 px above
	 * the top stores listIndex 7 and listTop -12.
	 */
	private void savePlaybackState() {
		int position = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// An empty list has no child view, so the offset defaults to 0.
		int top = (view == null) ? 0 : view.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX_PROP, position);
				editor.putInt(LIST_TOP_PROP, top);
				
				if (playlist != null) {
					editor.putString(PLAYER_STATE_PROP, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_PROP, playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	/**
	 * Most controls use this to choose between commanding the service and just moving the local
	 * playlist's cursor.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports none.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds a plain-text ACTION_SEND. With a track in the service it uses the now-playing text
	 * plus the URI when the item shows it; otherwise the label of the playlist's current item; and
	 * when both give nothing, listening_to with the app title.
	 */
	private Intent createShareIntent() {
		String str = "";

		if (audioService != null && audioService.hasTrack()) {
			String track = audioService.getNowPlayingText();

			// The no-track placeholder is never shared as a track name.
			if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
				str = getString(R.string.listening_to, track);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (str.length() > 0) {
					str += " ";
				}
				str += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			str = buildTrackLabel(playlist.getCurrentItem());
		} 
		if (str.length() == 0) {
			str = getString(R.string.listening_to, 
				ThemeHelper.getAppTitle(this, themeId));
		}
	
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, str);
		return intent;
	}

	/**
	 * Before the options menu exists there is no item to animate, so the request is kept in
	 * refreshPending for onCreateOptionsMenu.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Clears refreshPending even without a menu item, so a later menu build does not show the
	 * spinner again.
	 */
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}		

	/**
	 * Looks the seek bar up again on every call. When the service is playing this playlist it
	 * enables the bar, takes the track's duration as its maximum, sets the position, both time
	 * labels and a missing title, schedules the progress updater while playing and attaches a new
	 * seek listener. Otherwise the bar is disabled.
	 */
	final void updatePlaybackControls() {
		
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					// -1 means the position is unknown and shows as 0:00; the duration below is
					// treated the same way.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					// The updater is posted with a 1000 ms delay only while the service reports
					// that it is playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener13(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Publishes playlist as the manager's current playlist, then asks the manager to write it to
	 * Audio94046_playlist.json.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.action.SAVE", null, this,
			Audio94046_PlaylistManager.class);        
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94046_playlist.json");
		
		// The manager gets the playlist from this static setter, not from the intent, so it is set
		// before startService.
		Audio94046_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the playlist to the service and plays its current index, or 0 without a playlist;
	 * pause and stop only send actions. Previous and next command the service only when it holds
	 * this playlist, otherwise they move the local cursor and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, 
						audioService.getClass());
					intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", (playlist != null)? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());				
					startService(intent);
				}				
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());				
					startService(intent);
				}				
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();					
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToNext(TrackChangeReason.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();					
				}
			} else if (id == R.id.indicator_shuffle_box) {
				
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF,
				// ONE_TRACK, ALL_TRACKS, OFF, each with a status toast.
				PlayOrder order = getShuffleMode();
				if (order == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}				
			} else if (id == R.id.indicator_repeat_box) {
				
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

	/**
	 * The item id holds the list position set in onCreateContextMenu, and listOffset turns it into
	 * a playlist index; the group picks the action. Groups not matched here go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {		
		boolean isDone = false;
		int index = item.getItemId();
		
		if (index != -1) {
			index = listOffset + index;		
			int groupId = item.getGroupId();

			switch (groupId) {
				case CONTEXT_MENU_RINGTONE_GROUP:
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					isDone = true;
					break;

				case CONTEXT_MENU_NOTIFICATION_GROUP:
					if (notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					isDone = true;
					break;

				case CONTEXT_MENU_ALARM_GROUP:
					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					isDone = true;
					break;

				case CONTEXT_MENU_SHARE_GROUP:		
					Intent intent = null;
					
					if (shareContextEnabled) {
						if (playlist != null) {
							AudioItem audio = playlist.getItem(index);
							if (audio != null) {
								String str = buildTrackLabel(audio);
								if (str.length() == 0) {
									str = getString(R.string.listening_to, 
										ThemeHelper.getAppTitle(this, themeId));									
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, str);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();	
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();							
						}
						
						if (intent != null) {
							startActivity(intent);
						}							
					}
					isDone = true;
					break;
				case CONTEXT_MENU_TRACK_INFO_GROUP:
					
					if (playlist != null) {
						AudioItem audio = playlist.getItem(index);
						if (audio != null) {
							audio.getSource().isLiveStream();
							// Stores the item and opens the progress dialog; onPrepareDialog then
							// starts the fetch for pendingItem.
							pendingItem = audio;
							showDialog(Audio94046_DIALOG_GETTING_INFO_ID);
						}
					}
					isDone = true;
					break;
					
				case CONTEXT_MENU_EXTERNAL_STORAGE_GROUP:
					
					if (playlist != null) {
						AudioItem audio = playlist.getItem(index);
						if (audio != null) {
							// Only cacheable, non-live items are downloaded; with the cache
							// service unbound the request goes by intent, with AUTOPLAY true here
							// and false for the plain download group.
							if (audio.isCacheable() && !audio.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(
										audio.getUri(), false, true);
								} else {
									Intent intent3 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), AudioCacheService.class);
									intent3.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audio.getUri());
									intent3.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
									startService(intent3);
								}
							}
						}
					}
					isDone = true;
					break;
					
				case CONTEXT_MENU_DOWNLOAD_GROUP:
					
					if (playlist != null) {
						AudioItem audio = playlist.getItem(index);
						if (audio != null) {
							if (audio.isCacheable() && !audio.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(audio.getUri(), false, false);
								} else {
									Intent intent3 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), AudioCacheService.class);
									intent3.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audio.getUri());
									intent3.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
									startService(intent3);
								}
							}
						}
					}
					isDone = true;
					break;
					
				case CONTEXT_MENU_DELETE_DOWNLOAD_GROUP:
					
					// Needs a bound cache service; nothing happens otherwise.
					if (playlist != null && audioCacheService != null) {
						AudioItem audio = playlist.getItem(index);
						if (audio != null) {
							audioCacheService.cancelDownload(audio.getUri());
						}
					}
					isDone = true;
					break;		
					
				case CONTEXT_MENU_PLAY_GROUP:
					playTrack(index);
					isDone = true;
					break;

				case CONTEXT_MENU_GOTO_GROUP:					
					playTrack(index);
					isDone = true;
					break;

				case CONTEXT_MENU_PAUSE_GROUP:
					// Pause and stop act only on the current track of the playlist the service
					// holds.
					if (audioService != null && playlist != null && 
						playlist.isSamePlaylist(audioService.getPlaylist()) && 
						playlist.isCurrentIndex(index)) {	
						
						audioService.refresh();
						audioService.setAutoPlay(false);
						
						Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent2);												
					}
					isDone = true;
					break;

				case CONTEXT_MENU_STOP_GROUP:

					if (audioService != null && playlist != null && 
                        playlist.isSamePlaylist(audioService.getPlaylist()) && 
                        playlist.isCurrentIndex(index)) {
					
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent2);												
					}
					isDone = true;
					break;

				case CONTEXT_MENU_REMOVE_GROUP:				
					if (audioService != null && playlist != null) {
						boolean hasChanged = false;
						
						// For the track the service is playing it also rewinds to 0; either way
						// the cache progress for that URI is reset to 0 when the cache service is
						// bound.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUriAt(index), 0);
							}
							hasChanged = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(index), 0);
							hasChanged = true;
						}
						
						if (hasChanged) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}						
						}
					}				
					isDone = true;
					break;

				// Deletes the item's cached file, directly or through a DELETE intent when the
				// cache service is unbound.
				case CONTEXT_MENU_RESUME_GROUP:									
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.getUri());
							} else {
								Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
								startService(cacheIntent);
							}
						}
					}
					isDone = true;
					break;

				default:
					break;					
			}
		}
		
		if (!isDone) {
			isDone = super.onContextItemSelected(item);
		}
		
		return isDone;	
	}

	/**
	 * Builds the layout and wires the controls, restores dialog and flag state from the bundle,
	 * then gets a playlist either at once or through the playlist manager.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.audio_list);
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// -1 leaves the inflated controls without an id of their own.
			viewStub.setInflatedId(-1);
			View view = viewStub.inflate();
			if (view == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) view.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// If parsing fails, the layout's own text color stays.
						int color = ColorParser.parseColor("#bebebe");
						title.setTextColor(color);
					} catch (IllegalArgumentException e) {
						
					}
				}
			}
		}

		// Routes the buttons and both indicator boxes to onClick.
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
				
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View imageView = findViewById(R.id.indicator_shuffle_box);
		if (imageView != null) {
			imageView.setOnClickListener(this);
		}

		imageView = findViewById(R.id.indicator_repeat_box);
		if (imageView != null) {
			imageView.setOnClickListener(this);
		}
		
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}		
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {			
			ThemeHelper.setupActionBar(actionBar, false, 
				adManager.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);			
		}		

		ListView view = getListView();
		registerForContextMenu(view);

		backgroundView = (ImageView) findViewById(R.id.background_image);
		if (backgroundView != null) {
			ImageLoader.loadImage(backgroundView, getResources(), R.drawable.audio94046_background_image);			
		}
				
		boolean hasSavedInstance = false;
		
		// Restores what onSaveInstanceState wrote, including the pending info item and the refresh
		// flags.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);

			lastHtml = savedInstanceState.getString(LAST_BAD7_PAGE);
			String lastBad7Html = "got mLastBad7Html: " + lastHtml;
			
			pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// True when an info fetch was pending or the info dialog was showing; the load below
			// then passes a maximum age of 0 instead of a day.
			hasSavedInstance = (pendingItem != null)? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			scrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
					
			refreshPending = savedInstanceState.getBoolean(STARTING_PROGRESS);
			needRefresh = savedInstanceState.getBoolean(NEEDS_REFRESH);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		// Only a fresh start allows refreshList to auto-play.
		firstLoad = (savedInstanceState == null);

		// While the manager is already loading or expanding, no new request is sent, because its
		// broadcast will deliver the playlist.
		if (!Audio94046_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = 
				Playlist.isExpandable(this, R.array.Audio94046_track_types, R.array.Audio94046_track_files);
			
			if (playlistExpandable) {
				needRefresh = true;
				loadPlaylist(!showingTrackInfo && !hasSavedInstance ? DateUtils.DAY_IN_MILLIS : 0);
			} else {
				// Non-expandable tracks are built synchronously from the resource arrays and shown
				// at once.
				playlist = new PlaylistExpander(this)
					.setId("Audio94046/playlist_527128_499528_94046")
					.setTracks(this, R.array.Audio94046_track_files, R.array.Audio94046_track_titles, 
						  R.array.Audio94046_track_descriptions, R.array.Audio94046_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
					
				refreshList(view);
			} 			
		} else {
			// On recreation these flags already came from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = 
					Playlist.isExpandable(this, R.array.Audio94046_track_types, R.array.Audio94046_track_files);
				needRefresh = playlistExpandable;
			}
			
			if (Audio94046_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}	

		// Volume keys on this screen adjust music volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBanner(this, 
			(LinearLayout) findViewById(R.id.contentLayout));
				
		ThemeHelper2.apply(this);
				
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	lastRotation = display.getRotation();
        }
	}

	private int lastRotation = -1;	
	
	/**
	 * Adds entries only for a valid playlist index; each entry carries the raw list position as
	 * its id, to which onContextItemSelected adds listOffset again. The ringtone entry also needs
	 * telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// A ListView passes AdapterContextMenuInfo, which holds the position that was
		// long-pressed.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_MENU_TRACK_INFO_GROUP, info.position, 0, R.string.audio_context_menu_track_info);									
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);				
			}
			
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(CONTEXT_MENU_RINGTONE_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);				
			}

			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);			
			}
			
			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_ALARM_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);						
			}
						
			if (shareContextEnabled) {
				menu.add(CONTEXT_MENU_SHARE_GROUP, info.position, 0, R.string.audio_context_menu_share);				
			}
		}		
	}

	/**
	 * Each dialog is built once per id; the info view is kept in trackInfoView so that
	 * onPrepareDialog and onSaveInstanceState can reach its children.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

        switch (id) {
			case Audio94046_DIALOG_ABOUT_ID:
				dialog = AboutDialogBuilder.buildAboutDialog(this);
				break;

			case Audio94046_DIALOG_SHOWING_INFO_ID:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener7(this))
					.setOnCancelListener(new DialogCancelListener8(this));
										
				dialog = builder.create();
			}
			break;

			case Audio94046_DIALOG_GETTING_INFO_ID:
			{
				ProgressDialog loadingDialog = new ProgressDialog(this);
				dialog = loadingDialog;
				loadingDialog.setMessage(getString(R.string.getting_track_info));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setOnCancelListener(new LoadCancelListener4(this));
			}
			break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}	
		
	/**
	 * Inflates the list menu and then the default menu into the same Menu. The share provider gets
	 * an intent built at this moment; the refresh item is kept only when needRefresh is set, and a
	 * pending spinner request is replayed on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
				
		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshSpinner();
			} 
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);			
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info task and drops the pending item and service reference, then clears
	 * the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
        
        if (activeTask != null) {
			activeTask.cancel(true);
			activeTask = null;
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
    protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// Only play non-negative indexes.
		int index = listOffset + position;
		if (index >= 0) {		
			playTrack(index);
		}
			
		super.onListItemClick(l, v, position, id);
    }
	
	/**
	 * Refresh saves the scroll position first so refreshList can restore it after expansion. The
	 * shuffle items leave isDone false and so also reach ThemeHelper and the superclass; the
	 * repeat items are handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isDone = false;
		
		switch (item.getItemId()) {
			case R.id.refresh:				
				savePlaybackState();
				expandPlaylist();				
				isDone = true;
				break;
				
            case R.id.stop:               
            	if (audioService != null) {
	                Intent intent = new Intent(audioService.getStopAction(), null, 
						this, audioService.getClass());
	                startService(intent);
            	}
			    isDone = true;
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
					isDone = true;
				} 
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					isDone = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					isDone = true;
				}
				break;
				
			case R.id.share:
				startActivity(createShareIntent());
				isDone = true;
				break;

			case R.id.goto_current_track:				
				if (playlist != null) {
					AudioService svc = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				isDone = true;				
                break;	
		}
		
		if (!isDone) {
			isDone = ThemeHelper.handleOptionsItem(this, item);
		}
		
		if (!isDone) {
			isDone = super.onOptionsItemSelected(item);			
		}
		
		return isDone;						 
	}

	/**
	 * Saves scroll and player state each time the screen leaves the foreground, and clears
	 * retainingConfig.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;		
	}

	/**
	 * Android calls this before each showing, so the info dialog is refilled and a fetch is
	 * started every time the progress dialog opens.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == Audio94046_DIALOG_SHOWING_INFO_ID) {
			// Each field is shown with its heading and divider only when non-empty; an empty title
			// shows a placeholder.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}					
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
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
				} else {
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
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);				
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
				} else {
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
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);				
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
				} else {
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
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);				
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

						// The scroll runnable is posted rather than run, so it executes after the
						// dialog's views have been set up.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable6(this, scrollView));
						}						
					}
				} else {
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
		} else if (id == Audio94046_DIALOG_GETTING_INFO_ID) {				
			// A live stream gets a metadata task only when its URI is new by hasNewHtml, otherwise
			// empty metadata is shown. Assets are opened and read by an extract task, and other
			// items by a load task.
			if (pendingItem != null) {
				if (pendingItem.getSource().isLiveStream()) {
					if (hasNewHtml(pendingItem.getUri())) {
						AudioItem pendingItem2 = pendingItem;
						pendingItem = pendingItem2;
						PlaybackCallback3 callback = new PlaybackCallback3(this, pendingItem2);
						MetadataTask2 task = new MetadataTask2(callback);
						activeTask = task;
						task.execute(new String[] { pendingItem2.getUri() });
					} else {
						showTrackInfo(pendingItem, TrackMetadata.empty());
					}
				} else {
					AudioItem pendingItem3 = pendingItem;
					pendingItem = pendingItem3;
					TrackInfoCallback16 callback2 = new TrackInfoCallback16(this, pendingItem3);
					if (pendingItem3.isAsset()) {
						MetadataExtractTask task2 = new MetadataExtractTask(callback2);
						activeTask = task2;
												
						try {
							String file = pendingItem3.getUri();
							// Assets sit under the playlist folder: folder F and URI t.mp3 open
							// F/t.mp3, while an empty folder opens the URI as it is.
							String folder = playlist != null ? playlist.getFolder() : "Audio94046/playlist_527128_499528_94046";
							if (folder != null && !"".equals(folder)) {
								file = folder + "/" + file;
							} 
							
							AssetFileDescriptor descriptor = getAssets().openFd(file);
							task2.execute(new AssetFileDescriptor[] { descriptor });
						} catch (IOException e) {
							e.printStackTrace();
							// On a failed open the task and item are cleared before the fallback
							// runnable is posted.
							activeTask = null;
							pendingItem = null;
							
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoRunnable8(this, pendingItem3));
							}							
						}
					} else {
						MetadataLoadTask task3 = new MetadataLoadTask(callback2);
						activeTask = task3;
						task3.execute(new String[] { pendingItem3.getUri() });
					}
				}
			} else {
				// With no pending item, a runnable is posted instead of starting a fetch.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable12(this));
				}							
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		if (shuffle != null) {
			SubMenu subMenu = shuffle.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getShuffleMode();
				MenuItem mode2 = subMenu.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (mode2 != null) {
					mode2.setChecked(true);
				}
			}
		}

		MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			SubMenu subMenu2 = repeat.getSubMenu();
			if (subMenu2 != null) {
				RepeatMode mode3 = getRepeatMode();
				int menuId = R.id.repeat_mode_off;
				switch (mode3) {
					case OFF:
						menuId = R.id.repeat_mode_off;
						break;
						
					case ONE_TRACK:
						menuId = R.id.repeat_mode_single;
						break;
						
					case ALL_TRACKS:
						menuId = R.id.repeat_mode_all;
						break;
						
					default:
						menuId = R.id.repeat_mode_off;
						break;						
				}
				
				MenuItem item = subMenu2.findItem(menuId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For an expandable playlist, an EXPANDED status triggers a new expansion and SAVED a load
	 * with a one-day maximum age; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus expanderStatus = Audio94046_PlaylistManager.readStatus(this);
			if (expanderStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (expanderStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	/**
	 * The list state is only kept here; onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable(LIST_STATE);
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
     * onPause resets this flag to false.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingConfig = true;    	        
        return super.onRetainNonConfigurationInstance();
    }
    
	/**
	 * Writes everything that onCreate reads back; the dialog's scroll offset is taken from the
	 * live scroll view only while the info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(LIST_STATE, listState);
				
		if (pendingItem != null) {
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, pendingItem);
		}
		
		savedInstanceState.putString(LAST_BAD7_PAGE, lastHtml);
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, scrollY);
			}
		}
		
		savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		savedInstanceState.putBoolean(STARTING_PROGRESS, refreshPending);
		savedInstanceState.putBoolean(NEEDS_REFRESH, needRefresh);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Binds the player service unless a bind is already held or requested, binds the cache service
	 * while playbackStarted is false, registers any receiver not yet registered, and refreshes the
	 * controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlaybackMode(this);

	    if (!serviceBound && !bindRequested) {
	        bindRequested = true;
	        Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null,
	        	this, AudioService.class);
	        intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
	        bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
	    }		
		// The cache service is bound too; its connection selects this screen's cache file.
		if (!playbackStarted) {
	        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only when null; onStop unregisters it and sets
		// it back to null, so the two calls stay paired.
		if (audioReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
    		filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
    		filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
    		filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioReceiver = new Audio94046$AudioServiceReceiver(this);
    		if (audioReceiver != null) {
    			registerReceiver(audioReceiver, filter);
    		}
		}
		
		if (ringtoneReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new Audio94046$SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
    			registerReceiver(ringtoneReceiver, filter);
    		}
		}
		
		if (playlistReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistReceiver = new Audio94046$PlaylistManagerReceiver(this);
    		if (playlistReceiver != null) {
    			registerReceiver(playlistReceiver, filter);
    		}
		}
		
		// If the service is not connected yet, this leaves the seek bar disabled.
		updatePlaybackControls();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then
	 * releases the bindings and receivers taken in onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
	    if (playlistExpandable && !Audio94046_PlaylistManager.isSavingOrExpanding(this)) {
	    	savePlaylist();
	    }	    
        
		if (activeInfoTask != null) {
			activeInfoTask.cancel(true);
			activeInfoTask = null;
		}        
		
		// Both flags are cleared so the next onStart binds again.
		if (serviceBound) {
		    unbindService(playerConnection);
			serviceBound = false;
	        bindRequested = false;
		}
		if (playbackStarted) {
		    unbindService(cacheConnection);
		    playbackStarted = false;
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
		
		// These views are looked up again lazily by setTrackTitle and updatePlaybackControls.
		trackTitleView = null;		
		seekBar = null;		
		hideRefreshSpinner();
		
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {		
		AudioService svc = audioService;
    }
}

/*
 * Hosts the audio playlist screen: a list of tracks, play, pause, previous and next buttons, a
 * seek bar with time texts, and shuffle and repeat indicators. The list is built straight from the
 * resource arrays or comes from Audio95490_PlaylistManager, which loads, expands and saves it.
 * Requests to the manager go out as intents, while the Playlist object passes through its static
 * setPlaylist and getPlaylist slot. onStart binds the audio and cache services and registers three
 * receivers, and onStop undoes each step, so the two must stay paired. The receivers write
 * straight into package-visible fields such as playlist, audioService, seekBar and statusText.
 * Shuffle and repeat live in a named preferences file, while scroll position and player state use
 * the activity's own preferences.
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
import android.widget.ListAdapter;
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

public class Audio95490 extends SherlockListActivity implements View.OnClickListener {
	static boolean autoPlayEnabled = true;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog;
	 * GETTING_TRACK_INFO_DIALOG starts the metadata fetch and TRACK_INFO_DIALOG shows the result.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	
	/**
	 * Context menu group ids. onCreateContextMenu adds items under these groups with the list
	 * position as the item id, and onContextItemSelected switches on the group, so each value must
	 * stay distinct. onCreateContextMenu adds only the track info, ringtone, notification, alarm
	 * and share groups.
	 */
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_SET_RINGTONE = 1;
	private static final int CONTEXT_MENU_SET_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_SET_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_CHECK_FOR_UPDATE = 18;
	private static final int CONTEXT_MENU_STREAM_AUDIO = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_AUDIO = 12;
	private static final int CONTEXT_MENU_PLAY_DOWNLOADED = 15;
	private static final int CONTEXT_MENU_DELETE_DOWNLOADED = 19;
	private static final int CONTEXT_MENU_DOWNLOAD_ALL = 13;

	/**
	 * Refresh action item kept so the spinner can be shown or hidden later; null before
	 * onCreateOptionsMenu runs or when the refresh action is removed.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Last text set as the track title. It is saved across recreation, and the receiver compares
	 * it with the no-track string.
	 */
	String statusText;
	/**
	 * bindRequested marks a bind already asked for, so onStart skips a second bindService while
	 * serviceBound is still false; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private RefreshCacheTask loadTask;
	PlaylistLoadTask metadataTask;
	private Audio95490$AudioServiceReceiver audioServiceReceiver;
	private Audio95490$SetRingtoneReceiver ringtoneReceiver;
	private Audio95490$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Switches read by the context menu, the options menu share action and onContextItemSelected;
	 * all start true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareContextEnabled = true;
	private boolean shareMenuEnabled = true;
		
	/**
	 * Built with the activity on the UI thread, so runnables posted from metadata callbacks run on
	 * that thread.
	 */
	private final Handler handler = new Handler();
	
	private static HomeAsUpHelper helper = new HomeAsUpHelper();
	/**
	 * True when the resource arrays call for an expanded playlist. The list then comes from the
	 * playlist manager, is saved in onStop and is reloaded or re-expanded in onRestart.
	 */
	private boolean playlistExpandable;
	private int lastRotation = -1;
	
	/**
	 * progressPending records a spinner request made before the refresh item existed;
	 * onCreateOptionsMenu shows it once the item is found. needRefreshAction decides whether the
	 * refresh item stays in the menu.
	 */
	private boolean progressPending;
	private boolean needRefreshAction;

	TextView currentTimeView;
	
	boolean forceRefresh = false;
	
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	
	private ServiceConnection audioConnection = new Audio95490ServiceConnection(this); 
	private ServiceConnection cacheConnection = new Audio95490CacheServiceConnection(this);
	
	private ImageView backgroundImage;

	/**
	 * The activity's own playlist, which may or may not be the one the service holds;
	 * isPlayingCurrentPlaylist compares the two.
	 */
	Playlist playlist;
	/**
	 * -1 until onCreate reads the theme from ThemeHelper.
	 */
	int themeIndex = -1; 
	AudioService audioService;
	AudioCacheService cacheService;
	private Toast toast = null;
	private ImageButton playButton, pauseButton;
	boolean cacheBound;
	/**
	 * Refreshed from preferences in each onStart.
	 */
	private PlaybackMode streamType = PlaybackMode.STREAM;

	private boolean retainingInstance;
	
	/**
	 * Builds share text for one item: the title, then in parentheses whichever of artist, album
	 * and year are non-empty, then the URI when the item shows it. An untitled item uses its URI
	 * alone. For title T, album L and year Y with no artist the text is T (L, Y). The result is
	 * always passed through the listening_to string; a null item, or one with neither title nor
	 * URI, passes an empty string to it.
	 */
	private String formatNowPlaying(AudioItem item) {
		String str;
		
		if (item != null) {
			str = item.getTitle();
		
			if (str != null && str.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0); 
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				if (hasArtist || hasAlbum || hasYear) {
					str = str + " (";
					
					if (hasArtist) {
						str = str + artist;
						
						if (hasAlbum) {
							str = str + ", " + album;
						}
						
						if (hasYear) {
							str = str + ", " + year;
						}
					} else if (hasAlbum) {
						str = str + album;
						
						if (hasYear) {
							str = str + ", " + year;
						}
					} else if (hasYear) {
						str = str + year;
					}
					
					str = str + ")";
				}
				
				// Only titled items get the URI appended here; untitled items already use it as
				// their whole text.
				if (item.showsUri()) {
					if (str.length() > 0) {
						str = str + " ";
					}
					str = str + item.getUri();
				}
			} else {
				String stream = item.getUri();
				
				if (stream != null && stream.length() > 0) {
					str = item.getUri();
				} else {
					str = "";
				}
			}
		} else {
			str = "";
		}
		
		return getString(R.string.listening_to, str);
	}

	/**
	 * Asks SetRingtoneService to install the playlist item at index as the sound of the given
	 * RingtoneManager type. It requires mounted external storage, a playlist, a valid index and a
	 * non-live item, and ringtone requests also require telephony. Each failed check shows a long
	 * toast instead. type must be ringtone, notification or alarm, because getSoundTypeName throws
	 * for any other value on the toast paths.
	 */
	private void setAsSound(int index, int type) {		
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item;
				
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), 
										Toast.LENGTH_LONG).show();					
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The item goes to the service as a Parcelable extra, together with the
						// playlist's folder and the sound type.
						Intent service = new Intent(this, SetRingtoneService.class);
						
						service.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						service.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						service.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(service);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, with the maximum age in
	 * milliseconds as an extra. onCreate passes one day, or 0 while track info is shown or being
	 * restored, and onRestart passes one day. The result arrives as a broadcast for the playlist
	 * manager receiver.
	 */
	private void loadPlaylist(long allowableCachePeriodMillis) {
		Intent intent;
		
		intent = new Intent("com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.action.LOAD", null, this, Audio95490_PlaylistManager.class);

		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
		 												Audio95490_PLAYLIST_FILENAME);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", allowableCachePeriodMillis);
		startService(intent);
	}

	/**
	 * True only for a fresh start without saved state; bindListAdapter may then start the first
	 * track and clears the flag, so autoplay happens at most once per fresh creation.
	 */
	boolean initialScroll;
	
	/**
	 * Shows the current playlist in the list. The first call creates a PlaylistAdapter and later
	 * calls hand the new playlist to the existing one. It then restores the scroll position stored
	 * by savePlaybackPosition. On a fresh start it plays track 0 when the service is idle, or
	 * stopped on another playlist. Nothing happens when lv is null.
	 */
	void bindListAdapter(ListView lv) {
		if (lv != null) {
			ListAdapter adapter = getListAdapter();
			
			if (adapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95490));
			} else {
				// Only PlaylistAdapter instances are set as the list adapter in this class, so the
				// cast holds.
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
			
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs;
			
			prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int pos;
				int top;
				
				pos = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);
				// Defaults of 0 put the first row at the top when nothing was stored.
				getListView().setSelectionFromTop(pos, top);
			}
			
			if (initialScroll && playlist != null && audioService != null) {
				boolean isPlayingCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// Autoplay only takes over a service that is not busy with something else: idle,
				// or stopped while holding a different playlist.
				if (   audioService.isIdle() 
					|| (audioService.isStopped() && ! isPlayingCurrentList)) {
					playTrackAt(0);
				}
				
				initialScroll = false;
			}
		}
	}
	
	/**
	 * Item whose track info is being fetched; set before the progress dialog is shown and cleared
	 * when a result is posted or the asset cannot be opened.
	 */
	AudioItem pendingItem;	

	/**
	 * Saved and restored with instance state; isDifferentFromLast compares a live stream's URI
	 * against it.
	 */
	volatile String lastHtml;
	String trackTitle; 
	String trackAlbum;
	String trackArtist;
	String trackYear; 
	String trackShoutcast; 
	String trackDescription;
	
	/**
	 * Track info dialog state: visibility and scroll offset, both saved across recreation;
	 * currentTask is the running metadata task.
	 */
	boolean showingTrackInfo;
	int infoScrollY;
	private View infoView;
	TrackInfoTask currentTask;
	
	/**
	 * Fills the fields that onPrepareDialog shows. Without metadata the title is the item's title
	 * and the stream section is empty. With metadata, a non-empty song title is added after a
	 * blank line and a stream summary is built from status, listener counts and bitrate. Artist,
	 * album and year are always cleared, so their rows are hidden in the dialog.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// empty() is compared by reference, not with equals.
		if (metadata == null || metadata == TrackMetadata.empty()) {
			trackTitle = item.getTitle();
			trackShoutcast = "";
		} else {
			String newLine = System.getProperty("line.separator");
			String title;
			
			if ( metadata.getSongTitle().length() > 0) {
				title = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				title = item.getTitle();
			}
			
			trackTitle = title;
			// Status 0 reads as offline and any other value as online; lines are joined with the
			// platform line separator.
			trackShoutcast = new StringBuilder(
					metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : 
					getString(R.string.metadata_status_offline))
					.append(newLine)
					.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(newLine)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(newLine)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(newLine)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		}
		
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.getDescription();
	}
	
	/**
	 * Clears the running task and pending item first, so onSaveInstanceState stops saving the
	 * item, then hands item and metadata to the UI thread through the handler.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		currentTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Audio95490TrackLoadRunnable(this, item, metadata));
		}
	}
	
	/**
	 * False for null, so a missing value never counts as new.
	 */
	boolean isDifferentFromLast(String html) {
		return html != null && !html.equals(lastHtml);
	}
	
	/**
	 * True only when the cache service is bound and a file exists at the path it maps the URI to;
	 * null or empty URIs are false without asking the service.
	 */
	boolean isCachedLocally(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Hands the given playlist to the audio service, keeping the service's current track selected when the playlist
	 * is a newer version of the one being played.
	 */
	void syncServicePlaylist(Playlist list) {
		// Skipped entirely when either is null.
		if (audioService != null && list != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			
			if (servicePlaylist != null) {
				Playlist.checkState();
				// Compares the service list with the playlist field, not the argument; when they
				// are identical, index matching is skipped and only the player state is copied.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					// A service holding a different playlist keeps it: the method returns without
					// handing anything over.
					if (!servicePlaylist.isSamePlaylist(list)) {
						return;
					}
					
					int index = servicePlaylist.getCurrentIndex();
					
					// The service list's own index is trusted only while it still points at the
					// item the service is playing; otherwise that item is looked up in the new
					// list, first with indexOf and then by URI.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						
						if (current != null) {
							index = list.indexOf(current);
							if (index == -1) {
								index = list.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					
					// An item not found leaves -1, which is not a valid index, so the list keeps
					// its own current index.
					if (list.isValidIndex(index)) {
						list.setCurrentIndex(index);
					}
				}
				// The new list takes the service's current player state before being handed over.
				list.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(list);
			audioService.refresh();
		}
	}
 	
	/**
	 * Reads the repeat mode from the preferences file that setRepeatMode writes, with OFF when
	 * nothing is stored. The playlist, service and OFF fallbacks are used only if
	 * getSharedPreferences returns null. A stored name that is not a RepeatMode constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		
		SharedPreferences prefs;
		
		prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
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
	 * Shuffle counterpart of getRepeatMode: the PLAYLIST_MODE key in the same file, SEQUENTIAL
	 * when nothing is stored, and the same fallbacks only when preferences are null.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		
		SharedPreferences prefs;
		
		prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);	
				
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
			
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	/**
	 * Applies the play order to the activity's list and to the service's list, updates the icon,
	 * stores the mode under PLAYLIST_MODE and shows the toast text if it is non-empty. Switching
	 * to SHUFFLE reshuffles the activity's list each time.
	 */
	private void setShuffleMode(PlayOrder mode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist audioList;
		
		if (audioService != null) {
			audioList = audioService.getPlaylist();
		} else {
			audioList = null;
		}

		if (audioList != null) {
			audioList.setPlayOrder(mode);
		
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist != null ? !audioList.hasSameOrder(playlist) : true) { // Don't shuffle if audio service and activity are sharing playlist				
					audioList.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		
		SharedPreferences prefs;
		
		prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes before returning, so the next getShuffleMode sees the new value.
				editor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	
	/**
	 * Swaps the repeat icon, with the off icon for any mode outside the three cases; nothing
	 * happens if the layout has no indicator view.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView imageView;
		
		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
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
	 * Sets the mode on the service and on the activity's list, whichever exist, then updates the
	 * icon, stores the name under REPEAT_MODE and shows the toast text if it is non-empty.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		
		SharedPreferences prefs;
		
		prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView imageView;
		
		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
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
	 * Both icons follow the stored preferences, not the playlist's own modes.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Shows pause instead of play only when playing is true and the service holds this activity's
	 * playlist, so a service playing another list still shows play here. Each button is looked up
	 * once and then cached in its field.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isCurrentList;
		
		isCurrentList = playing && isPlayingCurrentPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (isCurrentList) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (isCurrentList) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Selects position in the activity's list, hands the list to the service and sends the play
	 * action with that index. The item is read through the list adapter, so an adapter must be set
	 * before this is called. Nothing is sent when audioService is null.
	 */
	private void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(position);

		if (item != null) {
			if (audioService != null) {
				Intent intent;
					
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", position);
				startService(intent);
				// Dropping the cached title view makes updateSeekBar set the title again from the
				// service's now-playing text.
				trackTitleView = null;
				// The play intent is also used to bind, so an unbound service is started and bound
				// in one step; the seek bar is refreshed right away only when already bound.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();					
				}
			}
		}
	}
	
	void playFirstTrack() {
		playTrackAt(0);
	}
	
	/**
	 * Stops the blinking of the current time and makes it visible again.
	 */
	void stopTimeBlink() {
		if (progressUpdater != null && currentTimeView != null) {
			progressUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts blinking the current time, as done while playback is paused.
	 */
	void startTimeBlink() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}
	
	/**
	 * Used on a stop broadcast; the bar is looked up again if onStop cleared it, then it and the
	 * time text go back to zero.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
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
	 * Called when the activity is first created
	 * 
	 * Sets up the music controls and either loads the saved playlist or builds it from the resource arrays.
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently supplied in
	 *            onSaveInstanceState(Bundle). Otherwise it is null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The music controls come from a stub; an inflated id of -1 (View.NO_ID) lets the inflated
		// layout keep its own root id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView text = (TextView) inflated.findViewById(R.id.track_title);
				
				if (text != null) {
					try {
						text.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
			}
		}
		
		// Each control is wired only if the layout has it, and every click goes to onClick.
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

		ImageButton prevButton;
			
		prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
			
		ImageButton nextButton;
			
		nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffleItem;
		
		shuffleItem = findViewById(R.id.indicator_shuffle_box);
		if (shuffleItem != null) {
			shuffleItem.setOnClickListener(this);
		}
		
		View repeatItem;
		
		repeatItem = findViewById(R.id.indicator_repeat_box);
		if (repeatItem != null) {
			repeatItem.setOnClickListener(this);
		}
        
        if (themeIndex == -1) {
        	themeIndex = ThemeHelper.getThemeId(this);
		}
		
        ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView lv = getListView();
		
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95490_background_image);
		}

		boolean restoringTrackInfo;
		
		// Restores the track info and UI flags written by onSaveInstanceState; the list scroll
		// state comes back separately in onRestoreInstanceState.
		if (savedInstanceState != null) { // Reopening shutdown activity
			showingTrackInfo = savedInstanceState.getBoolean(TRACK_INFO_VISIBLE_KEY);
			lastHtml = savedInstanceState.getString(LAST_HTML_CONTENT_KEY);
			String debugText = "got mLastBad7Html: " + lastHtml;

			pendingItem = savedInstanceState.getParcelable(PENDING_ITEM_KEY);
			// A pending item means a fetch was interrupted, which counts as restoring track info
			// even when the dialog flag is false.
			restoringTrackInfo = pendingItem != null ? true : showingTrackInfo;
			
			trackTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			infoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_POSITION_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				// Shows the saved status text now instead of waiting for a service broadcast.
				setTrackTitle(statusText); 
			}
			progressPending = savedInstanceState.getBoolean(PROGRESS_PENDING_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
		} else {
			restoringTrackInfo = false;
		}
		initialScroll = (null == savedInstanceState);
		
		// With the manager idle, an expandable list is loaded from the saved file, and any other
		// list is built from the resource arrays and bound at once. While the manager is still
		// busy, its broadcast fills the list in later.
		if (!Audio95490_PlaylistManager.isLoadingOrExpanding(this)) {
			// Not busy and may or may not have a saved playlist
			playlistExpandable = Playlist.isExpandable(this, Audio95490_TRACK_TYPES_RESOURCE_ID, Audio95490_TRACK_LIST_RESOURCE_ID);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				// A saved file up to one day old is requested normally; while track info is shown
				// or being restored the age passed is 0.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {
				// No playlist
				playlist = new PlaylistExpander(this).setId(Audio95490_AUDIO_FOLDER).setTracks(this, 
																				Audio95490_TRACK_LIST_RESOURCE_ID,
																				Audio95490_TITLE_LIST_RESOURCE_ID,
																				Audio95490_DESCRIPTION_LIST_RESOURCE_ID,
																				Audio95490_TRACK_TYPES_RESOURCE_ID).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner((this.getClass()).getName()).build();
				bindListAdapter(lv);
			}
		} else {
			// After recreation these flags came from the bundle, so they are only computed on a
			// fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, Audio95490_TRACK_TYPES_RESOURCE_ID, Audio95490_TRACK_LIST_RESOURCE_ID);
				needRefreshAction = playlistExpandable;
			}
			// Playlist is still possibly being refreshed in the background
			if (Audio95490_PlaylistManager.isExpanding(this)) {
				// Shows the spinner, or queues it until the menu exists.
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper2.apply(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display;
		
		display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	/**
	 * Called when the <code>Activity</code> should display a context menu for the selected <code>ListView</code> item.  The menu choices provide options
	 * to show track info, set the media file as the phone's ringtone, notification sound or alarm sound, or share it.
	 * 
	 * @param menu An object representing the context menu to create
	 * @param view The <code>ListView</code> item the menu is being created for
	 * @param menuInfo  Extra information passed to the <code>onCreateContextMenu()</code> method. This is an <code>AdapterView.ContextMenuInfo</code> object in
	 *        case of a <code>ListView</code> context menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Item ids carry the list position, not the playlist index; onContextItemSelected adds
		// trackOffset the same way.
		final int index = info.position + trackOffset;
		
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists; the sound and share entries
				// depend on the enabled flags, and the ringtone entry also needs telephony.
				menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(CONTEXT_MENU_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareContextEnabled) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Called when the activity should create a dialog
	 * 
	 * @param id
	 *            The type of dialog to create
	 * @return The <code>Dialog</code> instance that was created
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogBuilder.buildAboutDialog(this);
			break;
	
		case TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
	
			// infoView is kept so onPrepareDialog and onSaveInstanceState can fill and read it;
			// showDialog reuses the dialog once it has been created.
			infoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
							.setTitle(R.string.track_info_dialog_title)
							.setView(infoView)
							.setPositiveButton(android.R.string.ok, new Audio95490ClickListener(this))
							.setOnCancelListener(new Audio95490CancelListener(this))
							.create();
			break;
	
		case GETTING_TRACK_INFO_DIALOG:
			// Indeterminate progress shown while the metadata task started in onPrepareDialog
			// runs; cancelling it goes to Audio95490TaskCancelListener.
			ProgressDialog progress = new ProgressDialog(this); 
			
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Audio95490TaskCancelListener(this));
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Called to let the activity add options menu items
	 * 
	 * @param menu  The <code>Menu</code> that is being created
	 * @return true if the menu was successfully created
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share action is given an intent built from the current track when the menu is
		// created.
		if (shareMenuEnabled) {
			MenuItem shareItem;
			ShareActionProvider provider;
			
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName(SHARE_HISTORY_FILENAME);
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// A spinner requested before this menu existed is shown now that the refresh item can be
		// found.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Called when the activity is being shut down
	 * 
	 * Cancels a pending track info request and releases the background image.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		
		pendingItem = null;
		
		// Only the reference is dropped here; unbinding happens in onStop.
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Added to list positions to get playlist indices in clicks and context menus.
	 */
	private int trackOffset;
	
	/**
	 * Handles a click on a list item in the <code>ListView</code> of media files
	 * 
	 * Plays the selected track.
	 * 
	 * @param listView The <code>ListView</code> the item was clicked in.
	 * @param v The <code>View</code> that was clicked.
	 * @param index  The position in the list of the item that was clicked.
	 * @param id The id of the item that was clicked.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int index, long id) {
		int realIndex = trackOffset + index;
		
		// A negative index is ignored.
		if (realIndex >= 0) {
			playTrackAt(realIndex);
		}
		
		super.onListItemClick(listView, v, index, id);
	}
	
	/**
	 * Reuses one Toast, so a new message replaces the text shown instead of queueing another
	 * toast; null or empty messages are skipped.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
		
	}
	
	/**
	 * Handles touches on any of the menu options
	 * 
	 * @param item The menu item selected
	 * @return true if the menu item was handled
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
			
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		
		case R.id.refresh:
			// The scroll position and player state are stored before expanding, so bindListAdapter
			// can scroll back once the new list arrives.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
			
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
			
		// Shuffle items leave handled false, so the item is also offered to ThemeHelper and the
		// superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
			
		// Repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} 
			
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService serviceInstance = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			
			break;
	
		default:
			break;
		}
		
		// An item not handled here goes to ThemeHelper and then to the superclass; false only if
		// all three decline it.
		if (! (handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Called when the current activity is being paused
	 * 
	 * Implemented to save list state and playback position
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		// Stores the scroll position and player state on every pause.
		savePlaybackPosition();
		
		retainingInstance = false;
	}
	
	/**
	 * Called when a Dialog is about to be shown or re-shown
	 * 
	 * @param id The type of dialog that is being shown
	 * @param dialog The <code>Dialog</code> instance
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	
		// Artist, album, year, stream and description rows are shown only when their field is
		// non-empty, and each hides its heading and divider line too; an empty title falls back to
		// the no-title string.
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && infoView != null) {
				TextView titleView;
				View heading; 
				View line; 	
				TextView textView;
				
				titleView = (TextView) infoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackTitle != null && trackTitle.length() > 0) {
						titleView.setText(trackTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
	
				heading = infoView.findViewById(R.id.artist_heading);
				line = infoView.findViewById(R.id.artist_line);
				textView = (TextView) infoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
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
	
				heading = infoView.findViewById(R.id.album_heading);
				line = infoView.findViewById(R.id.album_line);
				textView = (TextView) infoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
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
	
				heading = infoView.findViewById(R.id.year_heading);
				line = infoView.findViewById(R.id.year_line);
				textView = (TextView) infoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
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
	
				heading = infoView.findViewById(R.id.shoutcast_heading);
				line = infoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) infoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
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
	
				heading = infoView.findViewById(R.id.description_heading);
				line = infoView.findViewById(R.id.description_line);
				textView = (TextView) infoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackDescription);
						textView.setVisibility(View.VISIBLE);
	
						ScrollView sv = (ScrollView) infoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// The runnable is posted to the ScrollView's queue, so it runs after
							// the new text has been laid out.
							sv.post(new Audio95490ScrollRunnable(this, sv));
						}
					}
				} else {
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
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			// Starts the metadata fetch for pendingItem. Live streams use MetadataTask2 unless the
			// URI matches lastHtml, asset items are opened from the app's assets for
			// MetadataExtractTask, and other items use MetadataLoadTask. Each task is stored in
			// currentTask so onDestroy can cancel it.
			AudioItem item = pendingItem;
	
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					if (isDifferentFromLast(item.getUri())) {
						pendingItem = item;
						Audio95490TrackLoadCallback loadCallback = new Audio95490TrackLoadCallback(this, item);
						MetadataTask2 streamTask = new MetadataTask2(loadCallback);
						
						currentTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					} else {
						// A URI equal to lastHtml, or a null one, posts empty metadata at once
						// instead of fetching.
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					Audio95490DataLoadCallback callback = new Audio95490DataLoadCallback(this, item);
					
					if (item.isAsset()) {
						MetadataExtractTask extractTask = new MetadataExtractTask(callback);
						
						currentTask = extractTask;
						try {
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : Audio95490_AUDIO_FOLDER;
							// The asset path is folder/uri, or the bare uri when the folder is
							// null or empty; folder F and uri a.mp3 give F/a.mp3.
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
							
							extractTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							pendingItem = null;
							
							if (handler != null) {
								handler.post(new Audio95490TrackStartRunnable(this, item));
							}
						}
					} else {
						MetadataLoadTask fileTask = new MetadataLoadTask(callback);
						
						currentTask = fileTask;
						fileTask.execute(new String[] { item.getUri() });
					}
				}	
			} else {
				// With no pending item, the info error runnable is posted.
				if (handler != null) {
					handler.post(new Audio95490ShowInfoErrorRunnable(this));	
				}
			}
		}
	}
	
	/**
	 * Called right before the options menu is displayed
	 * 
	 * Implemented to check the current shuffle and repeat modes in their submenus.
	 * 
	 * @param menu The menu object that is about to be opened.
	 * @return false if the menu should not be opened.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu;
			
			submenu = item.getSubMenu();
			if (submenu != null) {
				MenuItem subitem;
				
				// Check marks follow the stored preferences, the same source as the indicators.
				subitem = submenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? 
												R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu;
			
			submenu = item.getSubMenu();
			if (submenu != null) {
				MenuItem subitem;
				
				int subitemId;
				
				switch (getRepeatMode()) {
				case ONE_TRACK:
					subitemId = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					subitemId = R.id.repeat_mode_all;
					break; 
							
				case OFF:
				default:
					subitemId = R.id.repeat_mode_off;
					break;
				}
				
				subitem = submenu.findItem(subitemId);
				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// For expandable lists, a status of EXPANDED starts a new expansion and SAVED reloads the
		// file with a one-day limit; other statuses, and lists that are not expandable, change
		// nothing.
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio95490_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * Called after <code>onStart</code> when the activity is being re-initialized from a previously saved state
	 * 
	 * Implemented to remember the list state so it can be restored in <code>onResume</code>
	 */	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}
	
	/**
	 * Called when the activity resumes.
	 * 
	 * Implemented to restore the list view state.
	 */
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
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Called when the activity is being stopped and may be shut down
	 * 
	 * Implemented to save the list state and the track info being shown
	 * 
	 * @param outState A bundle that stores the current state so that the activity can be restored
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is kept in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState(); 
		outState.putParcelable(LIST_STATE_KEY, listState);
		
		if (pendingItem != null) {
			outState.putParcelable(PENDING_ITEM_KEY, pendingItem);
		}
		outState.putString(LAST_HTML_CONTENT_KEY, lastHtml);
		outState.putBoolean(TRACK_INFO_VISIBLE_KEY, showingTrackInfo);
		if (showingTrackInfo && infoView != null) {
			View sv = infoView.findViewById(R.id.scrollview);
			if (sv != null) {
				// The scroll offset is read from the live view only while the dialog content
				// exists; otherwise the key is left out and onCreate reads 0.
				infoScrollY = sv.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_POSITION_KEY, infoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackDescription);
		outState.putBoolean(PROGRESS_PENDING_KEY, progressPending);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}
	
	/**
	 * Called before the activity is displayed
	 * 
	 * Implemented to bind the audio service and register receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The cache service is bound on every start and unbound in onStop, so the two calls must
		// stay paired.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getPlaybackMode(this); // In case user changed it in preferences
		// The audio bind is asked for once until onStop resets the flags; PLAYER_TYPE 0 matches
		// the value onClick puts on play intents.
		if (!serviceBound) {
			if (!bindRequested) {
				Intent intent;
				
				bindRequested = true;
				intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
		}
			
		// Each receiver is created and registered only while its field is null, and onStop
		// unregisters it and sets the field back to null, so start and stop stay balanced.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter;
			
			intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio95490$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter;
			
			intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Audio95490$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter;
			
			intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio95490$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		// The seek bar is refreshed from whatever service reference exists at this point.
		updateSeekBar();
	}
	
	/**
	 * Called when the activity is no longer visible to the user
	 * 
	 * Implemented to unbind the audio service and unregister receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unbindService(cacheConnection);
		
		// An expandable list is saved on stop, except while the manager is saving or expanding.
		if (playlistExpandable) {
			if (! Audio95490_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if (serviceBound) {
			unbindService(audioConnection);
			
			serviceBound = false;
			bindRequested = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		
		// Also clears progressPending.
		hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService serviceTest = audioService;
	}
	
	/**
	 * Finds the time view on first use and caches it; receivers pass formatted positions or 0:00.
	 */
	final void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private TextView totalTimeView;
	
	private void setTotalTimeText(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Maps a RingtoneManager sound type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		String name = null;
		
		switch (soundType) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		
		return name;
	}
	
	/**
	 * Bundle keys for the state written in onSaveInstanceState and read in onCreate and
	 * onRestoreInstanceState; renaming one loses that value on the next restore.
	 */
	private static final String TRACK_INFO_VISIBLE_KEY = "ShowingTrackInfo";
	private static final String PENDING_ITEM_KEY = "GettingTrackInfo";
	private static final String LAST_HTML_CONTENT_KEY = "LastBad7Html";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_SCROLL_POSITION_KEY = "TrackInfoScrollY"; 

	private static final String LIST_STATE_KEY = "listState";
	private static final String PROGRESS_PENDING_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";
	
	/**
	 * History file name given to the share action provider.
	 */
	private static final String SHARE_HISTORY_FILENAME = "share_history.xml";

	/**
	 * Starts the playlist manager's expand action. A playlist carrying the folder, source, modes
	 * and owner, with no tracks set here, goes into the manager's static slot. Only the resource
	 * array ids and file name travel in the intent, with a request to save once expanded. The
	 * spinner stays up until the expanded or error broadcast hides it.
	 */
	final void expandPlaylist() {
		Intent intent;
		
		intent = new Intent("com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95490_PlaylistManager.class);
		
		// This local shadows the playlist field; the field changes only when the result is
		// broadcast.
		Playlist playlist = new PlaylistExpander(this).setId(Audio95490_AUDIO_FOLDER).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner((this.getClass()).getName()).build();
		
		if (playlist != null) {
			Audio95490_PlaylistManager.setPlaylist(playlist);	// Pass on current playlist (don't send entire list to service) 
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", Audio95490_TRACK_LIST_RESOURCE_ID);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", Audio95490_TITLE_LIST_RESOURCE_ID);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", Audio95490_DESCRIPTION_LIST_RESOURCE_ID);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", Audio95490_TRACK_TYPES_RESOURCE_ID);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
				 												Audio95490_PLAYLIST_FILENAME);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Ticker behind the blinking time while paused; startTimeBlink starts it and stopTimeBlink
	 * stops it.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new Audio95490BlinkRunnable(this));
	
	SeekBar seekBar;
	
	/**
	 * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
	 */
	Runnable positionUpdater = new Audio95490ProgressRunnable(this);
	
	private TextView trackTitleView;
	
	/**
	 * The title is stored in statusText even when no title view exists, so it survives recreation.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Both references must be non-null, and the lists are compared with isSamePlaylist rather than
	 * by reference.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Only the file name travels in the intent; the playlist itself, even a null one, goes through
	 * the manager's static slot.
	 */
	final void savePlaylist() {
		Intent intent;
		
		intent = new Intent("com.DraleRo.OumKalthoum.Audio95490.PlaylistManager.action.SAVE", null, this, Audio95490_PlaylistManager.class);
		
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", Audio95490_PLAYLIST_FILENAME);
		Audio95490_PlaylistManager.setPlaylist(playlist);	// Pass on current playlist (don't send entire list to service)
		startService(intent);
	}
	
	/**
	 * True unless a TelephonyManager exists and reports PHONE_TYPE_NONE, so a missing manager
	 * counts as having telephony.
	 */
	private boolean hasTelephony() {
		boolean result;
		TelephonyManager tm = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
		
		if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}

	/**
	 * Uses the service's now-playing text unless it is the no-track string, plus the URI when the
	 * current item shows it. With no service track it formats the activity's current item. If the
	 * text is still empty, the listening_to string with the app title is shared.
	 */
	private Intent buildShareIntent() {
		String nowPlaying;
		
		nowPlaying = ""; 
		
		if (audioService != null && audioService.hasTrack()) {
			String showTitle;
			
			showTitle = audioService.getNowPlayingText();
			if (showTitle != null && showTitle.length() > 0 && !showTitle.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, showTitle); 
			}
			
			AudioItem current = audioService.getCurrentItem();
			
			if (current != null) {
				if (current.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying = nowPlaying + " ";
					}
					nowPlaying = nowPlaying + current.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = formatNowPlaying(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeIndex));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return shareIntent;
	}
	
	/**
	 * Without the menu item yet, the request is remembered in progressPending for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * When the service holds this activity's playlist, sets the bar's maximum and progress from
	 * the service duration and position, updates both time texts, and posts a position update
	 * after 1000 ms while playing. A position or duration of -1 shows 0:00. For any other
	 * playlist, or with no service, the bar is disabled.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
	
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
			
				if (audioService.hasTrack()) {
					int duration;
			
					duration = audioService.getDuration();
					seekBar.setMax(duration);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
				
					int position;
				
					position= audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
				
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				// A new seek listener is attached on each refresh.
				seekBar.setOnSeekBarChangeListener(new Audio95490SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);	
			}
		}
	}
	
	/**
	 * Stores the first visible row and its pixel offset, which bindListAdapter reads back, plus
	 * the playlist's player state and current index; the offset is 0 when no row is laid out.
	 */
	private void savePlaybackPosition() {
		int pos;
		int top;
			
		pos = getListView().getFirstVisiblePosition();
		top = getListView().getChildAt(0) == null ? 0 : getListView().getChildAt(0).getTop();
		SharedPreferences prefs;
				
		prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor;
				
			editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", pos);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();	
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			// Play hands the activity's list to the service and starts its current index, or index
			// 0 when there is no list.
			if (id == R.id.play) {
				if (audioService != null) {
					Intent intent;
					
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Prev and next go to the service only when it holds this list; otherwise they
				// just move the list's current index and redraw the rows.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						
						BaseAdapter adapter;
						
						adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}		
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}	
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(TrackChangeReason.MANUAL);
						
						BaseAdapter adapter;
						
						adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}		
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}	
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders and shows a toast for the new one.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode currentMode;
					
				currentMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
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
	
	/**
	 * Called when the user selects an item in the list's context menu
	 * 
	 * @param item  The <code>MenuItem</code> that was selected
	 * @return true if the item has been handled here; false to allow further processing
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int itemId;
		
		itemId = item.getItemId();
		// List rows put their position in the item id; an id of -1 goes straight to the
		// superclass.
		if (itemId != -1) {
			int index;
			
			index = trackOffset + itemId;
			
			switch (item.getGroupId()) {
			case CONTEXT_MENU_SET_RINGTONE:
				// A disabled type still counts as handled, so the menu stops here.
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
	
			case CONTEXT_MENU_SET_NOTIFICATION:
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
	
			case CONTEXT_MENU_SET_ALARM:
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
	
			case CONTEXT_MENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					
					if (item1 != null) { 
						item1.getSource().isLiveStream();
						// The pending item is read by onPrepareDialog for the progress dialog,
						// which starts the fetch.
						pendingItem = item1; 
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
				handled = true;
				break;
	
			case CONTEXT_MENU_SHARE:
				if (shareContextEnabled) {
					Intent intent;
					
					if (playlist != null) {
						AudioItem item1;
						
						item1 = playlist.getItem(index);
						if (item1 != null) {
							String shareText;
							
							shareText = formatNowPlaying(item1);
							// An empty formatted text falls back to the app-title line.
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeIndex));
							}
							
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					
					if (intent != null) {
						this.startActivity(intent);
					}
				}
				handled = true;
				break;
				
			case CONTEXT_MENU_PLAY:
				playTrackAt(index);
				
				handled = true;
				break;
				
			case CONTEXT_MENU_PLAY_DOWNLOADED:
				playTrackAt(index);
				
				handled = true;
				break;
				
			case CONTEXT_MENU_DOWNLOAD_AUDIO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
		
					if (audioItem != null) {
						// Only cacheable, non-live items are downloaded. With the cache service
						// bound it is called directly; otherwise an intent starts the service with
						// the URI and autoplay false, or true for the stream entry below.
						if (audioItem.isCacheable()) {
							if (!audioItem.getSource().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(audioItem.getUri(), false, false);
								} else {
									Intent intent;
									
									intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				
				handled = true;
				break;
				
			case CONTEXT_MENU_STREAM_AUDIO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					
					if (audioItem != null) {
						if (audioItem.isCacheable()) {
							if (!audioItem.getSource().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(audioItem.getUri(), false, true);
								} else {
									Intent intent;
									
									intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
				
				handled = true;
				break;
				
			case CONTEXT_MENU_PAUSE:
				if (audioService != null && playlist != null) {
					// Pause and stop act only on the row that is current in the playlist the
					// service holds.
					if (playlist.isSamePlaylist(audioService.getPlaylist())	&& playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						
						Intent intent;
						
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}	
				handled = true;
				break;
				
			case CONTEXT_MENU_STOP:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						
						Intent intent;
						
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}	
				}
				handled = true;
				break;

			case CONTEXT_MENU_CHECK_FOR_UPDATE:
				if (audioService != null && playlist != null) {
					boolean updated = false;
						
					// For the current track the service also seeks to 0. In both branches the
					// cached progress for the URI is reset to 0 when the cache service is bound,
					// and the rows redraw whenever a branch ran.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUriAt(index), 0);
						}
						updated = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUriAt(index), 0);
						updated = true;
					}
					
					if (updated) {
						BaseAdapter adapter;
						
						adapter = (BaseAdapter) getListAdapter();
						if (adapter!= null) {
							adapter.notifyDataSetChanged();
						}		
					}
				}
				handled = true;
				break;
				
			case CONTEXT_MENU_DOWNLOAD_ALL:
				// This group cancels the item's download in the bound cache service.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
		
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
				
			case CONTEXT_MENU_DELETE_DOWNLOADED:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
		
					if (audioItem != null) {
						// Deletes the cached file directly when the cache service is bound;
						// otherwise a DELETE intent with the URI starts it.
						if (cacheService != null) {
							cacheService.deleteCache(audioItem.getUri());
						} else {
							Intent intent;
							
							intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
				
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else { // Selected by the menu button
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}
	
	/**
	 * Folder id, saved playlist file name and the four resource arrays from which the playlist is
	 * built and expanded.
	 */
	private static final String Audio95490_AUDIO_FOLDER = "Audio95490/playlist_527128_499528_95490"; 
	private static final String Audio95490_PLAYLIST_FILENAME = "Audio95490_playlist.json";
	private static final int Audio95490_TRACK_LIST_RESOURCE_ID = R.array.Audio95490_track_files;
	private static final int Audio95490_TITLE_LIST_RESOURCE_ID = R.array.Audio95490_track_titles;
	private static final int Audio95490_DESCRIPTION_LIST_RESOURCE_ID = R.array.Audio95490_track_descriptions;
	private static final int Audio95490_TRACK_TYPES_RESOURCE_ID = R.array.Audio95490_track_types;
}

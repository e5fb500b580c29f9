/*
 * Runs a screen that lists one fixed playlist and plays it through a bound AudioService, with an
 * AudioCacheService bound alongside for downloads and cached progress. onCreate either builds the
 * playlist at once from resource arrays or asks the playlist manager to load it. onStart binds
 * both services and registers three receivers, and onStop undoes all of that and saves an
 * expandable playlist. Shuffle and repeat choices are stored in the shared preferences file
 * "com.DraleRo.OumKalthoum.AudioActivity", and getPlayOrder and getRepeatMode read them back.
 * Track info is fetched in steps: a context-menu pick sets pendingItem, onPrepareDialog starts a
 * task, and the callbacks fill the trackInfo fields that the info dialog displays.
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

/**
 * List screen for one fixed playlist. It shows the tracks, drives the bound AudioService, and
 * keeps its own Playlist in step with the one the service plays. Loading, saving and expanding the
 * playlist go to Audio95498_PlaylistManager by intent, and the results come back as broadcasts.
 */
public class Audio95498 extends SherlockListActivity implements View.OnClickListener {
	static boolean autoPlayEnabled = true;
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * The three receivers are created and registered in onStart and unregistered and set to null
	 * in onStop. A null field means the receiver is not registered, which stops onStart from
	 * registering it a second time.
	 */
	private Audio95498$AudioServiceReceiver audioServiceReceiver;
	private Audio95498$SetRingtoneReceiver ringtoneReceiver;
	private Audio95498$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Inflated when the DIALOG_TRACK_INFO dialog is first created. onPrepareDialog fills it, and
	 * onSaveInstanceState reads its scroll offset. It stays null until that dialog has been
	 * created once.
	 */
	private View infoDialogView;
	/**
	 * These fields hold the text the track-info dialog shows. They go through the instance state
	 * bundle so an open dialog survives recreation. applyTrackMetadata sets the title, status and
	 * detail fields and blanks artist, album and year.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDetail;
	/**
	 * The metadata task in flight, or null. onDestroy cancels it, and startTrackInfo and the asset
	 * error path clear it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Non-null while info for this item is being fetched. It is saved as "GettingTrackInfo", and
	 * when it is restored, onCreate loads the playlist with a max age of 0.
	 */
	AudioItem pendingItem;
	
	PlaylistLoadTask playlistLoadTask;
	private CacheSyncTask22 cacheStatusTask;
	Playlist playlist;
	/**
	 * Compared by isNewUrl so a live stream's metadata is not fetched again for the same URI.
	 * Being volatile, a write made on one thread is visible to reads on another.
	 */
	volatile String lastHtmlContent;
	/**
	 * Set in onCreate from Playlist.isExpandable and saved across recreation. It decides whether
	 * onRestart reloads and whether onStop saves through the playlist manager.
	 */
	private boolean playlistExpandable;
	/**
	 * Restored from saved state. When true, onPrepareDialog fills the info view and onCreate
	 * forces a fresh playlist load.
	 */
	boolean showingTrackInfo;
	/**
	 * True only on a fresh create with no saved state. updateList clears it after its one-time
	 * check of whether playback must start.
	 */
	boolean needsInitialScroll;
	boolean audioCacheBound;
	/**
	 * onStop clears it after unbinding. While it is false, playPosition binds to the service
	 * instead of refreshing the seek bar.
	 */
	boolean serviceConnected = false;
	/**
	 * Set as soon as bindService is called, so onStart and playPosition don't bind twice before
	 * the connection reports. onStop clears it together with serviceConnected.
	 */
	private boolean serviceBindRequested = false;
	boolean blinkVisible = false;
	/**
	 * One Toast that showToast creates on the first message and then reuses, changing only its
	 * text.
	 */
	private Toast toast = null;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private MenuItem refreshMenuItem;
	/**
	 * Records a request for the refresh spinner made before the options menu existed.
	 * onCreateOptionsMenu replays it, and it is kept across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item. onCreate sets it for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * These flags gate context-menu entries and their actions. They are private and only set here,
	 * so every gated entry is offered.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean configChanging;
	/**
	 * Added to a list position to get a playlist index. It is never assigned in this class, so it
	 * stays 0 and positions equal indexes.
	 */
	private int listOffset;
	/**
	 * List scroll state taken from the bundle in onRestoreInstanceState. onResume applies it once
	 * and then drops it.
	 */
	private Parcelable listState;
	AudioService audioService;
	AudioCacheService cacheService;
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	/**
	 * The value -1 means the theme has not been looked up yet. onCreate fills it in, and share
	 * text and action-bar styling read it.
	 */
	int themeId = -1;
	/**
	 * The display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	
	/**
	 * Created while the activity is constructed, so it is tied to the main thread's Looper, and
	 * runnables posted to it run on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Drives the blinking of the current-time label. blinkCurrentTime starts it, and
	 * showCurrentTime stops it and leaves the label visible.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable10(this));
	/**
	 * updateSeekBar posts this on the seek bar one second later, but only while the service is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable10(this);
	
	private ServiceConnection audioConnection = new AudioServiceConnection6(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection11(this);

	/**
	 * Builds the title, then any non-empty album, artist and year in brackets joined by ", ", then
	 * the URI if the item shows it, all wrapped in the listening_to string. Example: title "Song",
	 * album "A", no artist, year "1960" gives "Song (A, 1960)". An item with an empty title falls
	 * back to its URI or to "". A null item formats an empty string.
	 */
	private String getNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
		if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                final String nowPlayingAlbum = item.getAlbum();
                final String nowPlayingArtist = item.getArtist();
                final String nowPlayingYear = item.getYear();
                
                final boolean hasAlbum = nowPlayingAlbum != null && nowPlayingAlbum.length() > 0;
                final boolean hasArtist = nowPlayingArtist != null && nowPlayingArtist.length() > 0;
                final boolean hasYear = nowPlayingYear != null && nowPlayingYear.length() > 0;
                // The bracket is added only when at least one of the three parts is present, so a
                // bare title gets no empty "()".
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlayingText = nowPlayingText + " (";
                    if (hasAlbum) {
                        nowPlayingText = nowPlayingText + nowPlayingAlbum;
                        if (hasArtist) {
                            nowPlayingText = nowPlayingText + ", " + nowPlayingArtist;
                        }
                        if (hasYear) {
                            nowPlayingText =  nowPlayingText + ", " + nowPlayingYear;
                        }
                    }
                    else if (hasArtist) {
                        nowPlayingText = nowPlayingText + nowPlayingArtist;
                        if (hasYear) {
                            nowPlayingText = nowPlayingText + ", " + nowPlayingYear;
                        }
                    }
                    else if (hasYear) {
                        nowPlayingText = nowPlayingText + nowPlayingYear;
                    }
                    nowPlayingText = nowPlayingText + ")";
                }
                // A space goes before the URI only if there is already text, so no leading blank
                // appears.
                if (item.showsUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText = nowPlayingText + " ";
                    }
                    nowPlayingText = nowPlayingText + item.getUri();
                }
            }
            else {
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlayingText = item.getUri();
                }
                else {
                    nowPlayingText = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

	/**
	 * False for a null URI, so a missing URI never triggers a metadata fetch.
	 */
	boolean isNewUrl(final String uri) {
		return uri != null && !uri.equals(lastHtmlContent);
	}

	static String formatTime(int ms) {
		return TimeFormatter.format(ms);
	}

	/**
	 * These static entry points take the activity as owner so that helper classes can reach it.
	 * Each one forwards to a single field or method.
	 */
	static void clearLoadingState(Audio95498 owner) {
		owner.trackInfoTask = null;
	}

	static void resetTrackInfoView(Audio95498 owner) {
		owner.pendingItem = null;
	}

	/**
	 * The info dialog opens at its top for newly fetched info.
	 */
	static void refreshDisplay(Audio95498 owner) {
		owner.trackInfoScrollY = 0;
	}

	static void postTrackInfo(Audio95498 owner, AudioItem item, TrackMetadata metadata) {
		owner.applyTrackMetadata(item, metadata);
	}

	static void handleTrackLoaded(Audio95498 owner, AudioItem item, TrackMetadata metadata) {
		owner.startTrackInfo(item, metadata);
	}

	static void startTimeBlink(Audio95498 owner) {
		owner.blinkCurrentTime();
	}

	static void refreshShuffle(Audio95498 owner) {
		owner.updateList(owner.getListView());
	}

	static void restoreSeekPosition(Audio95498 owner) {
		owner.needsInitialScroll = false;
	}

	static void onServiceReady(Audio95498 owner) {
		owner.updateModeIcons();
	}

	static boolean isProtected(Audio95498 owner, String uri) {
		return owner.isCached(uri);
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * cache path for it. Each call checks the file system.
	 */
	boolean isCached(final String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Moves the local playlist to the position, hands that playlist to the service, and sends a
	 * play intent carrying TRACK_INDEX. If no service is bound yet, nothing plays. Only the local
	 * index changes.
	 */
	void playPosition(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final ListAdapter adapter = getListAdapter();
		final AudioItem item = (AudioItem) adapter.getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
		        audioService.refresh();
				// Auto-play is switched off before the explicit play intent is sent.
				audioService.setAutoPlay(false);
				final Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				startIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", position);
				startService(startIntent);
	        	// Dropping the cached view makes the next updateSeekBar re-read the title from
	        	// the service.
	        	trackTitleView = null;
	        	// serviceBindRequested is set before binding so that onStart does not issue a
	        	// second bind while this one is pending. The bind reuses the play intent.
	        	if (!serviceConnected) {
	    	        serviceBindRequested = true;
	    	        bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
	        	}
	        	else {
	            	updateSeekBar();
	        	}
			}
		}
	}

	/**
	 * The playlist manager reads the fixed JSON file and applies maxAgeMillis. The outcome comes
	 * back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which only playlistReceiver,
	 * registered in onStart, receives.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95498.PlaylistManager.action.LOAD", 
				null, this, Audio95498_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95498_playlist.json");
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * The first call creates a PlaylistAdapter, and later calls only swap its playlist, so list
	 * views are reused. The scroll position saved by saveListState is then applied.
	 */
	void updateList(ListView listV) {
		if (listV != null) {
			if (getListAdapter() == null) {
				final ListAdapter adapter2 = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95498);
				setListAdapter(adapter2);
			}
			else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			
			// getPreferences(0) is this activity's private preferences file, the same one
			// saveListState writes.
			final SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(index, top);
			}
			// This runs once per fresh create, and only once the service is bound. Without a
			// service, needsInitialScroll stays true for a later call. Playback restarts at track 0 if
			// the service is preparing, or paused on a different playlist.
			if (needsInitialScroll && playlist != null && audioService != null) {
				final Playlist service_playlist = audioService.getPlaylist();
				boolean matches = playlist.isSamePlaylist(service_playlist);
				if (audioService.isIdle() || (audioService.isPaused() && !matches)) {
					playPosition(0);
				}
				needsInitialScroll = false;
			}
		}
	}

	/**
	 * Metadata counts as absent when it is null or is the very instance TrackMetadata.empty()
	 * returns, because the check compares by identity. Example: item title "Radio" with song title
	 * "Live" gives "Radio", two line separators, then "Live". A non-zero status shows the online
	 * string, followed by listener counts and bitrate one per line.
	 */
	void applyTrackMetadata(AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = (metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline))
					+ lineSeparator
					+ getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ lineSeparator
					+ getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ lineSeparator
					+ getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ lineSeparator
					+ getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDetail = item.getDescription();
	}

	/**
	 * The task and pending item are cleared first, so state already reads as not fetching when the
	 * posted runnable runs later on the UI thread.
	 */
	void startTrackInfo(AudioItem item, TrackMetadata metadata) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) handler.post(new PlaybackStartRunnable3(this, item, metadata));
	}

	// Hands the new playlist to the service, keeping its current track and play state when both lists match.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service already holds a playlist identical to the local one, index
				// reconciliation is skipped and only the player state and hand-over follow.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					// If the service is playing a different playlist, the method returns without
					// touching it, so a new list never replaces unrelated playback.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index can be -1 or point at a track other than the one
					// playing. In that case the playing item is looked up in the new list, first
					// as an item and then by URI.
					if (index == -1 || 
							!AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						final AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index that is not valid for the new list, such as -1 when the track was
					// not found, leaves the new list's own current index as it is.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// This step is reached only when the service had a playlist. The new list takes
				// over the service's player state before replacing it.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
		
	/**
	 * Prefers the service's now-playing text, treating an empty value or the no_track string as
	 * nothing. Next it uses the local playlist's current item. As a last resort it shares
	 * "listening to" plus the app title.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText == null || nowPlayingText.length() <= 0 || nowPlayingText.equals(getString(R.string.no_track))) {
				nowPlayingText = "";
			}
			else {
				nowPlayingText = getString(R.string.listening_to, nowPlayingText);
			}
    	    final AudioItem nowPlayingItem = audioService.getCurrentItem();
            if (nowPlayingItem != null) {
        	    if (nowPlayingItem.showsUri()) {
        	    	if (nowPlayingText.length() > 0) {
        	    		nowPlayingText = nowPlayingText + " ";
        	    	}
    	    		nowPlayingText = nowPlayingText + nowPlayingItem.getUri();
        	    }
            }
    	    shareText = nowPlayingText;
		}
		else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					final AudioItem nowPlayingItem = playlist.getCurrentItem();
                    shareText = getNowPlayingText(nowPlayingItem);
				}
			}
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId));
		}
	    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	    return shareIntent;
	}
	
	/**
	 * The refresh item exists only after onCreateOptionsMenu runs. Until then, the request is kept
	 * in startProgressWhenReady and replayed there.
	 */
	private void showRefreshIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * The flag is cleared even without a menu item, so a deferred spinner request is dropped too.
	 */
	final void hideRefreshIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * The checks run in this order: external storage mounted, a playlist exists, the index is
	 * valid, the track is not a live stream, and telephony is present for ringtones. The first
	 * failure shows a long toast. If all pass, SetRingtoneService is started, and it reports back
	 * through broadcasts to ringtoneReceiver.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				else {
					item = null;
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else {
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, 
									R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							final Intent intent = new Intent(this, SetRingtoneService.class);
					        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
					        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
				    		startService(intent);
						}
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
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Throws for any type other than the three RingtoneManager constants. The only callers in this
	 * class pass exactly those three.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * True only when both sides exist and the service's playlist is the same playlist as this
	 * screen's.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Looks up the seek bar on every call, since onStop clears the field. While the service plays
	 * another playlist, or no service is bound, the bar is only disabled and the labels stay as
	 * they are.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			int currentPosition;
			int duration;
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					duration = audioService.getDuration();
					seekBar.setMax(duration);
					// The title is written only when the cached view is null. That is the case
					// after onStop or playPosition, so the service's text reaches the view then.
					if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
					currentPosition = audioService.getPosition();
		            // A position of -1 from the service is shown as 0:00 with the bar at zero.
		            if (currentPosition != -1) {
		    			seekBar.setProgress(currentPosition);
		    			setTimeCurrent(TimeFormatter.format(currentPosition));
		            }
		            else {
		    			seekBar.setProgress(0);
		    			setTimeCurrent("0:00");
		            }
		            duration = audioService.getDuration();
	            	if (duration != -1) {
	            		setTotalTime(TimeFormatter.format(duration));
		            }
	            	else {
	            		setTotalTime("0:00");
		            }
					if (audioService.isPlaying()) {
		            	seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				
				// A new listener is installed on each call and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener5(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	void showCurrentTime() {
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void blinkCurrentTime() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * Resets the bar and label without consulting the service. This is used when playback restarts
	 * or ends.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * Every order except SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIcon(PlayOrder playOrder) {
		final ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
        	switch (playOrder) {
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
	
	/**
	 * Updates the local playlist first. The service's playlist is reshuffled only when its order
	 * differs from the local one, or when there is no local playlist. The mode is then saved under
	 * PLAYLIST_MODE with a synchronous commit, so getPlayOrder sees it at once. A toast appears
	 * only for a non-empty message.
	 */
	private void changeShuffle(PlayOrder playOrder, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) playlist.shuffle();
		}
		Playlist service_playlist;
		if (audioService != null) {
			service_playlist = audioService.getPlaylist();
		}
		else {
			service_playlist = null;
		}
		if (service_playlist != null) {
			service_playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE && 
					(playlist != null ? !service_playlist.hasSameOrder(playlist) : true)) {
				service_playlist.shuffle();
			}
		}
		updateShuffleIcon(playOrder);
		final SharedPreferences appPrefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
    	if (appPrefs != null) {
			SharedPreferences.Editor editor = appPrefs.edit();
			if (editor != null) {
	    		editor.putString("PLAYLIST_MODE", playOrder.name());
	    		editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
            showToast(message);
		}
	}
	
	/**
	 * Any mode outside the three listed ones shows the repeat-off icon.
	 */
	private void updateRepeatIcon(RepeatMode repeatMode) {
		final ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
        	switch (repeatMode) {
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
		updateShuffleIcon(getPlayOrder());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Sets the mode on both the service and the local playlist, updates the icon, and saves
	 * REPEAT_MODE, which getRepeatMode reads.
	 */
	private void changeRepeat(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		final SharedPreferences appPrefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
    	if (appPrefs != null) {
			SharedPreferences.Editor editor = appPrefs.edit();
			if (editor != null) {
	    		editor.putString("REPEAT_MODE", repeatMode.name());
	    		editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
            showToast(message);
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when show is true and the service
	 * is playing this screen's playlist.
	 */
	void updatePlayPauseButtons(boolean show) {
		boolean playlistIsPlaying = show && isPlayingCurrentPlaylist();
      	if (playButton == null) this.playButton = (ImageButton) findViewById(R.id.play);
       	if (playButton != null) {
    		if (playlistIsPlaying) {
    			playButton.setVisibility(View.GONE);
    		}
 			else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
      	if (pauseButton == null) this.pauseButton = (ImageButton) findViewById(R.id.pause);
       	if (pauseButton != null) {
    		if (playlistIsPlaying) {
    			pauseButton.setVisibility(View.VISIBLE);
    		}
 			else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
	}
	
	/**
	 * These setters cache their view after the first lookup. onStop clears trackTitleView and
	 * seekBar so they are looked up again after a restart.
	 */
	final void setTimeCurrent(String currentTime) {
    	if (timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);
       	if (timeCurrentView != null) timeCurrentView.setText(currentTime);
	}

	private void setTotalTime(String totalTime) {
    	if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
       	if (totalTimeView != null) totalTimeView.setText(totalTime);
	}

	final void setTrackTitle(String nowPlayingText) {
		// The text is kept even when the view is missing, so onSaveInstanceState can store it as
		// "StatusText".
		this.statusText = nowPlayingText;
	    if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
    	if (trackTitleView != null) trackTitleView.setText(nowPlayingText);
	}
	
	/**
	 * Builds a playlist that has an id, source and modes but no tracks, and hands it to the
	 * manager through its static field. The resource array ids go along in the intent so the
	 * manager can fill in the tracks and then save, because SAVE_AFTER_EXPANDING is true. If the
	 * build returns null, a toast is shown and the list is redrawn.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95498.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Audio95498_PlaylistManager.class);
		String id = "Audio95498" + "/" + "playlist_527128_499528_95498";
		PlaylistSource source;
		source = PlaylistSource.AUTOMATIC;
		final Playlist newPlaylist = new PlaylistExpander(this).setId(id).setSource(source)
			.setPlayOrder(getPlayOrder())
			.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio95498_PlaylistManager.setCurrentPlaylist(newPlaylist);
	    	intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95498_track_files);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95498_track_titles);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95498_track_descriptions);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95498_track_types);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95498_playlist.json");
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshIndicator();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * The stored name defaults to OFF. valueOf throws for a stored name that is not a RepeatMode.
	 * The fallback chain of playlist, then service, then OFF runs only if getSharedPreferences
	 * returned null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences appPrefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
    	if (appPrefs != null) {
    		repeatMode = RepeatMode.valueOf(appPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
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
	 * Works like getRepeatMode: the stored PLAYLIST_MODE name decides, with SEQUENTIAL as the
	 * default. The fallback chain runs only when the preferences object is null.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder playOrder = null;
		final SharedPreferences appPrefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
    	if (appPrefs != null) {
    		playOrder = PlayOrder.valueOf(appPrefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	 * The playlist is handed over through the static field before the service is started. The
	 * service writes it to Audio95498_playlist.json.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95498.PlaylistManager.action.SAVE", 
				null, this, Audio95498_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95498_playlist.json");
		Audio95498_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Saves the first visible position and the pixel offset of its view. Example: item 7 at the
	 * top with 12 px scrolled off gives listIndex 7 and listTop -12, which updateList feeds back
	 * to setSelectionFromTop. The player state and current track go to the same file.
	 */
	private void saveListState() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());
		final SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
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
	 * Play starts the service at the playlist's current index, or at 0 without a playlist. Pause
	 * and stop are forwarded only when a service is bound.
	 */
	@Override
	public void onClick(View source) {
		if (source != null) {
    		int id = source.getId();
    		if (id == R.id.play) {
            	if (audioService != null) {
    				audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					startIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", 
							(playlist != null ? playlist.getCurrentIndex() : 0));
					startIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(startIntent);
            	}
    		}
    		else if (id == R.id.pause) {
            	if (audioService != null) {
    				final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    				startService(pauseIntent);
            	}
    		}
    		else if (id == R.id.stop) {
            	if (audioService != null) {
    				final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    				startService(stopIntent);
            	}
    		}
    		else if (id == R.id.prev) {
    			// If the service is playing this playlist, the service steps. Otherwise only the
    			// local cursor moves and the list is redrawn, and nothing starts playing.
    			if (isPlayingCurrentPlaylist()) {
    				final Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
    				startService(prevIntent);
    			}
    			else {
    				if (playlist != null) {
    					playlist.moveToPrevious();
    					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
    					if (adapter != null) {
    						adapter.notifyDataSetChanged();
    					}
    				}
    				else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    			}
    		}
    		else if (id == R.id.next) {
    			if (isPlayingCurrentPlaylist()) {
    				final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
    				startService(nextIntent);
    			}
    			else {
        			if (playlist != null) {
        				playlist.moveToNext(TrackChangeReason.MANUAL);
    					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
    					if (adapter != null) {
    						adapter.notifyDataSetChanged();
    					}
    				}
    				else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    			}
    		}
    		else if (id == R.id.indicator_shuffle_box) {
            	// Shuffle toggles between the two orders, and repeat cycles OFF, then ONE_TRACK,
            	// then ALL_TRACKS, then back to OFF. Each change is announced with a toast.
            	PlayOrder playOrder = getPlayOrder();
            	if (playOrder == PlayOrder.SEQUENTIAL) {
            		changeShuffle(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            	}
            	else {
            		changeShuffle(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            	}
        	}
    		else if (id == R.id.indicator_repeat_box) {
        		RepeatMode repeatMode = getRepeatMode();
        		switch (repeatMode) {
            	case OFF:
            		changeRepeat(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            		break;
            	case ONE_TRACK:
            		changeRepeat(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            		break;
            	case ALL_TRACKS:
            		changeRepeat(RepeatMode.OFF, getString(R.string.repeat_is_off));
            		break;
    			default:
    				break;
            	}
    		}
		}
    }
	
    /**
     * The item id is the list position set in onCreateContextMenu, and the group id selects the
     * action. A known group counts as handled even when its action is switched off or finds no
     * item, so super is called only for unknown groups.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
   		boolean handled = false;
    	int index = item.getItemId();
    	if (index != -1) {
        	index = listOffset + index;
        	final int groupId = item.getGroupId();
    		switch (groupId) {
    		case 1:
    			if (ringtoneEnabled) setAsSound(index, RingtoneManager.TYPE_RINGTONE);
    			handled = true;
    			break;
    		case 2:
    			if (notificationEnabled) setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
    			handled = true;
                break;
    		case 3:
    			if (alarmEnabled) setAsSound(index, RingtoneManager.TYPE_ALARM);
    			handled = true;
               break;
    		case 4:
    			if (shareEnabled) {
	    			Intent shareIntent = null;
	    			if (playlist != null) {
	    				final AudioItem item2 = playlist.getItem(index);
	    				if (item2 != null) {
                            String nowPlayingText = getNowPlayingText(item2);
                            if (nowPlayingText.length() == 0) {
                            	nowPlayingText = getString(R.string.listening_to, 
                            			ThemeHelper.getAppTitle(this, themeId));
                            }
               		        shareIntent = new Intent(Intent.ACTION_SEND);
               		        shareIntent.setType("text/plain");
               		        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
	    				}
	    				else {
	    					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    			}
	    			}
	    			else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	    			if (shareIntent != null) {
	    				startActivity(shareIntent);
	    			}
    			}
    			handled = true;
                break;
    		case 6:
    			if (playlist != null) {
					final AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
			    		final boolean isLiveStream = item2.getSource().isLiveStream();
			    		// Only the item is recorded here. Showing the dialog leads to
			    		// onPrepareDialog, which starts the actual fetch for pendingItem.
			    		pendingItem = item2;
					    showDialog(DIALOG_GETTING_TRACK_INFO);
					}
    			}
    			handled = true;
    			break;
    		case 11:
    			if (playlist != null) {
					final AudioItem item2 = playlist.getItem(index);
					// Downloads go to the bound cache service when there is one, and otherwise go
					// by intent to AudioCacheService. Groups 11 and 12 differ only in the final
					// flag and the AUTOPLAY extra, which are true and false respectively.
					if (item2 != null && item2.isCacheable() && !item2.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(item2.getUri(), false, true);
						}
						else {
				    		final Intent intent2 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", 
				    				null, getApplicationContext(), AudioCacheService.class);
					        intent2.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item2.getUri());
					        intent2.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
				    		startService(intent2);
						}
					}
    			}
    			handled = true;
    			break;
    		case 12:
    			if (playlist != null) {
					final AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isCacheable() && !item2.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(item2.getUri(), false, false);
						}
						else {
							final Intent intent2 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", 
				    				null, getApplicationContext(), AudioCacheService.class);
					        intent2.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item2.getUri());
					        intent2.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
				    		startService(intent2);
						}
					}
    			}
    			handled = true;
    			break;
    		case 13:
            	// Cancelling needs a bound cache service. Without one, nothing happens.
            	if (playlist != null && cacheService != null) {
					final AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						cacheService.cancelDownload(item2.getUri());
					}
            	}
    			handled = true;
    			break;
    		case 14:
    			playPosition(index);
    			handled = true;
                break;
    		case 15:
    			playPosition(index);
    			handled = true;
    			break;
    		case 16:
    			// Pause and stop act only when the chosen row is the current track of the playlist
    			// the service is playing. Any other row is ignored.
    			boolean isCurrentTrack = false;
            	if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
            			if (playlist.isCurrentIndex(index)) {
            				isCurrentTrack = true;
            			}
                    }
    			    if (isCurrentTrack) {
    		            audioService.refresh();
    					audioService.setAutoPlay(false);
    					final Intent pauseIntent = new Intent(audioService.getPauseAction(), 
    							null, this, audioService.getClass());
    					startService(pauseIntent);
    			    }
            	}
    			handled = true;
    			break;
    		case 17:
    			isCurrentTrack = false;
            	if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
            			if (playlist.isCurrentIndex(index)) {
            				isCurrentTrack = true;
            			}
                    }
    			    if (isCurrentTrack) {
    		            audioService.refresh();
    					audioService.setAutoPlay(false);
    					final Intent stopIntent = new Intent(audioService.getStopAction(), 
    							null, this, audioService.getClass());
    					startService(stopIntent);
    			    }
            	}
    			handled = true;
    			break;
    		case 18:
            	if (audioService != null && playlist != null) {
        			boolean changed = false;
                	isCurrentTrack = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
            			if (playlist.isCurrentIndex(index)) {
            				isCurrentTrack = true;
            			}
                    }
    			    // For the current track, the player seeks to 0 and the stored progress is
    			    // reset. For any other row, only the stored progress is reset. The list is
    			    // redrawn if anything changed.
    			    if (isCurrentTrack) {
    		            audioService.refresh();
    					audioService.setAutoPlay(false);
    		            audioService.seekTo(0);
    		            changed = true;
    		            if (cacheService != null) {
    		            	cacheService.setProgress(playlist.getUriAt(index), 0);
    		            }
    			    }
    			    else {
    		            if (cacheService != null) {
    		            	cacheService.setProgress(playlist.getUriAt(index), 0);
    		            	changed = true;
    		            }
    			    }
    			    if (changed) {
    			    	final BaseAdapter adapter = (BaseAdapter) getListAdapter();
    			    	if (adapter != null) {
    			    		adapter.notifyDataSetChanged();
    			    	}
    			    }
            	}
    			handled = true;
    			break;
    		case 19:
    			if (playlist != null) {
					final AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						if (cacheService != null) {
							cacheService.deleteCache(item2.getUri());
						}
						else {
				    		final Intent intent2 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", 
				    				null, getApplicationContext(), AudioCacheService.class);
					        intent2.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item2.getUri());
				    		startService(intent2);
						}
					}
    			}
    			handled = true;
    			break;
    		}
    	}
    	
    	if (!handled) {
            handled = super.onContextItemSelected(item);
    	}
    	
    	return handled;
    }
    
	/**
	 * Runs in this order: builds the controls and listeners, themes the action bar, restores saved
	 * state, then either gets the playlist right away or leaves that to the playlist manager, and
	 * finally sets up the volume stream, banner and rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.audio_list);

        final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
        	viewStub.setLayoutResource(R.layout.music_controls);
        	// -1 is View.NO_ID, so the inflated view keeps the id of its layout's root.
        	viewStub.setInflatedId(-1);
        	View view = viewStub.inflate();
        	if (view == null) {
        		viewStub.setVisibility(View.GONE);
        	}
        	else {
        		final TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
        		if (trackTitle != null) {
        			// If the color string fails to parse, the exception is swallowed and the text
        			// keeps its default color.
        			try {
        			    trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
        			}
        			catch (IllegalArgumentException x) {
        			}
        		}
        	}
      	}

       	if (playButton == null) this.playButton = (ImageButton) findViewById(R.id.play);
       	if (playButton != null) {
    		playButton.setOnClickListener(this);
    	}

       	if (pauseButton == null) this.pauseButton = (ImageButton) findViewById(R.id.pause);
       	if (pauseButton != null) {
    		pauseButton.setOnClickListener(this);
    	}

       	final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
       	if (prevButton != null) {
    		prevButton.setOnClickListener(this);
    	}

       	final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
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
        
       	if (themeId == -1) themeId = ThemeHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			final boolean useHomeAsUp = homeAsUpHelper.shouldUseHomeAsUp(this, "list");
			ThemeHelper.setupActionBar(actionBar, false, useHomeAsUp);
	        ThemeHelper.applyTheme(this, actionBar, themeId);
		}
        
        final ListView listV = getListView();
        this.registerForContextMenu(listV);
        
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95498_background_image);
        }

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
	        this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	        this.lastHtmlContent = savedInstanceState.getString("LastBad7Html");
	        final String lastUrlMessage = "got mLastBad7Html: " + lastHtmlContent;
	        this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
	        if (this.pendingItem != null) {
	        	gettingTrackInfo = true;
	        }
	        this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	        this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	        this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	        this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	        this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	        this.trackInfoDetail = savedInstanceState.getString("TrackInfoDescription");
	        this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	            
	        this.statusText = savedInstanceState.getString("StatusText");
	        if (this.statusText != null) {
		        setTrackTitle(this.statusText);
	        }
	        this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	        this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // A fresh create has no bundle, which arms the one-time check in updateList. After
        // recreation, playback is left as it is.
        this.needsInitialScroll = (savedInstanceState == null);
        
        // If the manager is idle, an expandable playlist is requested from it with a max age of 0
        // when track info was showing or being fetched, and 24 * 3600 * 1000 = 86,400,000 ms
        // otherwise. A non-expandable one is built right away from the resource arrays. If the
        // manager is busy, its later broadcast supplies the list, and only the flags and spinner
        // are set here.
        if (!Audio95498_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio95498_track_types, R.array.Audio95498_track_files);
        	if (playlistExpandable) {
				this.needRefreshAction = true;
        		loadPlaylist((showingTrackInfo || gettingTrackInfo ? 0 : 24 * 3600 * 1000));
        	}
        	else {
    			String id = "Audio95498" + "/" + "playlist_527128_499528_95498";
    			final PlaylistSource source = PlaylistSource.AUTOMATIC;
        		playlist = new PlaylistExpander(this).setId(id).setTracks(this, 
    					R.array.Audio95498_track_files, 
    					R.array.Audio95498_track_titles,
    					R.array.Audio95498_track_descriptions,
    					R.array.Audio95498_track_types).setSource(source)
        				.setPlayOrder(getPlayOrder())
        				.setRepeatMode(getRepeatMode())
        				.setOwner(getClass().getName()).build();
        		updateList(listV);
        	}
        }
        else {
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Audio95498_track_types, R.array.Audio95498_track_files);
            	this.needRefreshAction = playlistExpandable;
        	}
        	if (Audio95498_PlaylistManager.isExpanding(this)) {
        		showRefreshIndicator();
        	}
        }
        
		// The hardware volume keys then change the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBanner(this, mainLayout);
        
		ThemeHelper2.apply(this);
		 
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        	this.lastRotation = display.getRotation();
        }
	}

	/**
	 * Offers entries only for a valid index. Each entry uses its group id as the action and the
	 * list position as its item id, which onContextItemSelected adds to listOffset. The ringtone
	 * entry needs telephony.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int currentIndex = listOffset + info.position;
        if (playlist != null && playlist.isValidIndex(currentIndex)) {
			final AudioItem item = playlist.getItem(currentIndex);
        	if (item != null) {
        	   	menu.setHeaderTitle(item.getTitle());
			    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        	}
        	else {
        	   	menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
        	if (this.ringtoneEnabled && hasTelephony())
	        	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        	if (this.notificationEnabled) 
	        	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        	if (this.alarmEnabled) 
	        	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        	if (this.shareEnabled) 
            	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }
    
	final static int DIALOG_ABOUT = 0;
	final static int DIALOG_TRACK_INFO = 2;
	final static int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * With showDialog, the platform calls this once per id and reuses the dialog afterwards.
	 * onPrepareDialog refreshes the contents each time.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
		switch (id) {
 	    case DIALOG_ABOUT: 
 	    	dialog = AboutDialogBuilder.buildAboutDialog(this);
			break;
 	    case DIALOG_TRACK_INFO: 
			final LayoutInflater li = LayoutInflater.from(this);
		    infoDialogView = li.inflate(R.layout.audio_track_info, null);
 	    	dialog = new AlertDialog.Builder(this)
		        .setTitle(R.string.track_info_dialog_title)
		        .setView(infoDialogView)
		        .setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
		        .setOnCancelListener(new LoadCancelListener3(this)).create();
			break;
 	    case DIALOG_GETTING_TRACK_INFO: 
			final ProgressDialog progressDialog = new ProgressDialog(this);
		    progressDialog.setMessage(getString(R.string.getting_track_info));
		    progressDialog.setIndeterminate(true);
		    progressDialog.setOnCancelListener(new LoadCancelListener22(this));
		    dialog = progressDialog;
		    break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built from the current state when the menu is created. The
	 * refresh item is kept only when needRefreshAction is set, and a deferred spinner request is
	 * applied here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
		        final ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
		        if (provider != null) {
			        provider.setShareHistoryFileName("share_history.xml");
			        provider.setShareIntent(buildShareIntent());
		        }
			}

		}
		else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshIndicator();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        // The task is cancelled with interruption so its callbacks do not act on a destroyed
        // screen. The background image drawables are released as well.
        if (trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
        pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative index is not played, but the click still goes to super.
		final int currentIndex = listOffset + position;
		if (currentIndex >= 0) {
			playPosition(currentIndex);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		case R.id.stop:
        	if (audioService != null) {
				final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
        	}
 			consumed = true;
 			break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so updateList can restore it once the
			// new playlist arrives.
			saveListState();
			expandPlaylist();
        	consumed = true;
        	break;
		case R.id.share:
			startActivity(buildShareIntent());
        	consumed = true;
        	break;
		// The shuffle cases leave consumed false, so the item is also passed on to
		// ThemeHelper.handleOptionsItem and super. The repeat cases count as handled only when a
		// playlist exists.
		case R.id.shuffle_mode_on:
			changeShuffle(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			changeShuffle(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				changeRepeat(RepeatMode.OFF, null);
	        	consumed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				changeRepeat(RepeatMode.ONE_TRACK, null);
	        	consumed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				changeRepeat(RepeatMode.ALL_TRACKS, null);
	        	consumed = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	consumed = true;
			break;
		}
		if (!consumed) {
			consumed = ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return consumed;
	}
	
	@Override
	protected void onPause() {
        AdManager.onActivityPaused(this);
		super.onPause();
		// Runs on every pause, so the scroll position in the preferences file is always the latest
		// one before the screen leaves.
		saveListState();
		configChanging = false;
	}
	
	/**
	 * For the info dialog, each section's heading, rule and text appear only when that text is
	 * non-empty, and an empty title shows track_has_no_title. For the progress dialog, the
	 * metadata fetch is started for pendingItem.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (infoDialogView != null) {
					TextView textView = (TextView) infoDialogView.findViewById(R.id.title_text);
					if (textView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						}
						else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
					
					View artistHeadingView = infoDialogView.findViewById(R.id.artist_heading);
					View artistLineView = infoDialogView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) infoDialogView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
						if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
						if (artistLineView != null) artistLineView.setVisibility(View.GONE);
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}
					
					View albumHeadingView = infoDialogView.findViewById(R.id.album_heading);
					View albumLineView = infoDialogView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) infoDialogView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
						if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
						if (albumLineView != null) albumLineView.setVisibility(View.GONE);
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}
					
					View yearHeadingView = infoDialogView.findViewById(R.id.year_heading);
					View yearLineView = infoDialogView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) infoDialogView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
						if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
						if (yearLineView != null) yearLineView.setVisibility(View.GONE);
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}
					
					View shoutcastHeadingView = infoDialogView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = infoDialogView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) infoDialogView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.VISIBLE);
						if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.VISIBLE);
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
						if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}
					
					View descriptionHeadingView = infoDialogView.findViewById(R.id.description_heading);
					View descriptionLineView = infoDialogView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) infoDialogView.findViewById(R.id.description_text);
					if (trackInfoDetail != null && trackInfoDetail.length() > 0) {
						if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.VISIBLE);
						if (descriptionLineView != null) descriptionLineView.setVisibility(View.VISIBLE);
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDetail);
							descriptionTextView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) infoDialogView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The restore is posted so it runs after layout, when the
								// ScrollView can scroll to trackInfoScrollY.
								scrollView.post(new ScrollToPositionRunnable7(this, scrollView));
							}
						}
					}
					else {
						if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.GONE);
						if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem pendingItem2 = this.pendingItem;
			if (pendingItem2 != null) {
		        // Live streams go to MetadataTask2 by URI. Asset tracks are read through an asset
		        // file descriptor. Any other track goes to MetadataLoadTask by URI. Each task's
		        // callback receives pendingItem2.
		        if (pendingItem2.getSource().isLiveStream()) {
			        // A live stream's metadata is fetched only when its URI differs from lastHtmlContent.
			        // Otherwise the dialog opens with empty metadata.
			        if (isNewUrl(pendingItem2.getUri())) {
			    		pendingItem = pendingItem2;
						TrackLoadCallback3 callbacks = new TrackLoadCallback3(this, pendingItem2);
						final MetadataTask2 metadataTask = new MetadataTask2(callbacks);
						trackInfoTask = metadataTask;
				        metadataTask.execute(pendingItem2.getUri());
			        }
			        else {
		    			startTrackInfo(pendingItem2, 
		    					TrackMetadata.empty());
			        }
		        }
		        else {
	        		pendingItem = pendingItem2;
					final TrackInfoCallback11 callback = new TrackInfoCallback11(this, pendingItem2);
			        if (pendingItem2.isAsset()) {
				        trackInfoTask = new MetadataExtractTask(callback);
						try {
							String from = pendingItem2.getUri();
							// An asset path is the playlist folder joined to the item URI with
							// "/". The literal folder is used only when there is no playlist.
							final String folder = playlist != null ? playlist.getFolder() : "Audio95498/playlist_527128_499528_95498";
							if (folder != null && !"".equals(folder)) {
								from = folder + "/" + from;
							}
							AssetManager am = this.getAssets();
				    		((MetadataExtractTask) trackInfoTask).execute(am.openFd(from));
						} catch (IOException x) {
							x.printStackTrace();
							// If the asset cannot be opened, the fetch state is cleared and
							// TrackInfoRunnable6 is posted for the item instead of a task result.
							trackInfoTask = null;
			        		pendingItem = null;
			        		if (handler != null) handler.post(new TrackInfoRunnable6(this, pendingItem2));
						}
			        }
			        else {
				        final MetadataLoadTask loadTask = new MetadataLoadTask(callback);
				        trackInfoTask = loadTask;
				        loadTask.execute(pendingItem2.getUri());
			        }
		        }
			}
			else {
				// With no pending item, an error runnable is posted rather than starting a fetch.
				if (handler != null) handler.post(new TrackInfoErrorRunnable7(this));
			}
		}
	}
	
    /**
     * Checks the shuffle and repeat submenu entries that match the stored modes each time the menu
     * is shown. Any mode outside the listed ones checks repeat-off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			final SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder playOrder = getPlayOrder();
				int subItemId = (playOrder == PlayOrder.SEQUENTIAL ?
					R.id.shuffle_mode_off : R.id.shuffle_mode_on);
	        	final MenuItem shuffleSubItem = subMenu.findItem(subItemId);
	        	if (shuffleSubItem != null) {
					shuffleSubItem.setChecked(true);
	        	}
	        }
	    }
    	final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			final SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				int subItemId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
		        	case OFF:
		        		subItemId = R.id.repeat_mode_off;
		        		break;
		        	case ONE_TRACK:
		        		subItemId = R.id.repeat_mode_single;
		        		break;
		        	case ALL_TRACKS:
		        		subItemId = R.id.repeat_mode_all;
		        		break;
					default:
		        		subItemId = R.id.repeat_mode_off;
		        		break;
				}
	        	final MenuItem repeatSubItem = subMenu.findItem(subItemId);
	        	if (repeatSubItem != null) {
                    repeatSubItem.setChecked(true);
	        	}
	        }
	    }
        return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. EXPANDED reruns the expansion, and SAVED
		// reloads the file with a max age of 24 hours. Any other status does nothing.
		if (playlistExpandable) {
			AdManager.isEnabled();
            final PlaylistStatus status = Audio95498_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
	    		loadPlaylist(24 * 3600 * 1000);
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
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
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// onPause clears this flag again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is stored in the bundle and also kept in the field, which onResume
		// applies and then clears.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (this.pendingItem != null) 
			outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastHtmlContent);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the info dialog is open. Otherwise no key is
		// written, and onCreate reads the default of 0.
		if (showingTrackInfo && infoDialogView != null) {
			View scrollView = infoDialogView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
		        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDetail);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The cache service is bound on every start because onStop always unbinds it.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        AdManager.onActivityStarted(this);
		
		ActionBar actionBar = getSupportActionBar();
        ThemeHelper.applyActionBarTheme(actionBar, themeId);
		
    	playbackMode = PodcastPreferences.getPlaybackMode(this);

   	    // The audio service is bound only if neither a connection nor a pending bind exists, which
   	    // matches the guard in playPosition.
   	    if (!serviceConnected && !serviceBindRequested) {
   	        serviceBindRequested = true;
   	    	final Intent playIntent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class).
   	    		putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
	        bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
   	    }

   		if (audioServiceReceiver == null) {
           	final IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
           	filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
           	filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
           	filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
           	filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
           	filter.addCategory(Intent.CATEGORY_DEFAULT);
           	audioServiceReceiver = new Audio95498$AudioServiceReceiver(this);
           	if (audioServiceReceiver != null) {
               	this.registerReceiver(audioServiceReceiver, filter);
           	}
        }
   		
    	if (ringtoneReceiver == null) {
           	final IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
           	filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
           	filter.addCategory(Intent.CATEGORY_DEFAULT);
           	ringtoneReceiver = new Audio95498$SetRingtoneReceiver(this);
           	if (ringtoneReceiver != null) {
               	this.registerReceiver(ringtoneReceiver, filter);
           	}
        }

    	if (playlistReceiver == null) {
           	final IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95498.PlaylistManager.broadcast.PLAYLIST_LOADED");
           	filter.addAction("com.DraleRo.OumKalthoum.Audio95498.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
           	filter.addAction("com.DraleRo.OumKalthoum.Audio95498.PlaylistManager.broadcast.PLAYLIST_SAVED");
           	filter.addAction("com.DraleRo.OumKalthoum.Audio95498.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
           	filter.addAction("com.DraleRo.OumKalthoum.Audio95498.PlaylistManager.broadcast.ERROR");
           	filter.addCategory(Intent.CATEGORY_DEFAULT);
           	playlistReceiver = new Audio95498$PlaylistManagerReceiver(this);
           	if (playlistReceiver != null) {
               	this.registerReceiver(playlistReceiver, filter);
           	}
        }

        // Runs after binding is requested. Until the service is connected, this call finds no
        // service and disables the bar.
        updateSeekBar();
	}
	
	@Override
	protected void onStop() {
        super.onStop();
        unbindService(cacheConnection);
		// An expandable playlist is saved on every stop, unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Audio95498_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheStatusTask != null) {
    		cacheStatusTask.cancel(true);
    		cacheStatusTask = null;
    	}
		// The audio service is unbound only after a connection was reported. Both flags are
		// cleared so onStart binds again.
		if (serviceConnected) {
    		unbindService(audioConnection);
	        serviceConnected = false;
	        serviceBindRequested = false;
		}
    	if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
    	}
    	if (ringtoneReceiver != null) {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
    	}
    	if (playlistReceiver != null) {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
    	}
    	// The cached views are dropped so the next updateSeekBar looks them up again and rewrites
    	// the title.
    	trackTitleView = null;
    	seekBar = null;
		hideRefreshIndicator();
        AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
    /**
     * A null TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE reports false.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * Empty or null messages are ignored. A new message replaces the shared toast's text and shows
     * it again.
     */
    private void showToast(String message) {
		if (message != null && message.length() > 0) {
	        if (this.toast == null) {
	        	this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }
	        if (this.toast != null) {
	        	this.toast.setText(message);
	        	this.toast.show();
	        }
		}
	}
}

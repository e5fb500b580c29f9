/*
 * Shows a fixed list of audio tracks defined in resource arrays and controls a bound AudioService,
 * sending it start-service intents for play, pause, stop, previous and next. Play/pause buttons, a
 * seek bar and time labels mirror the service's state. The playlist is either built directly from
 * the arrays or, when it is expandable, loaded or expanded by Audio95494_PlaylistManager, with the
 * result coming back through a broadcast and the manager's static getPlaylist. onStart binds the
 * audio and cache services and registers three receivers that call back into the package-private
 * methods here; onStop saves, unbinds and unregisters them. Shuffle and repeat modes are kept in
 * shared preferences and pushed to both the local playlist and the service's playlist. Context
 * menu group ids choose ringtone, share, track info, cache and playback actions for one row.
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

public class Audio95494 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int ABOUT_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int GETTING_TRACK_INFO_ID = 3;

    static boolean autoPlayEnabled = true;
    private static HomeAsUpHelper sActionBarHelper = new HomeAsUpHelper();

    /**
     * Bound in every onStart and unbound in every onStop; cacheService is used by isCached and the
     * cache context menu actions, which fall back to intents when it is null.
     */
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection8(this);
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    /**
     * True only when onCreate ran without saved state; restoreListState uses it to auto-play track
     * 0 once and then clears it.
     */
    boolean firstCreate;

    /**
     * Added to every adapter position before it is used as a playlist index; with its default of 0
     * the two are the same.
     */
    private int listOffset;
    /**
     * List scroll state taken in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume before being cleared.
     */
    private Parcelable listState;

    private ImageView backgroundImage;
    /**
     * Compared with a live stream's URI in hasNewHtml to decide whether stream metadata is
     * fetched; saved and restored with the instance state.
     */
    volatile String lastBad7Html;

    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshProgress runs before the options menu exists, so onCreateOptionsMenu can
     * start the spinner once the refresh item is available.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the refresh item stays in the options menu.
     */
    private boolean needRefreshAction;
    /**
     * Chooses between manager-driven loading and direct building in onCreate, and gates the work
     * in onRestart and onStop.
     */
    private boolean playlistIsExpandable;

    private CacheRefreshTask8 loadTask;
    private View trackInfoView;
    PlaylistLoadTask pendingPlaylistTask;
    /**
     * Scroll offset of the track info dialog, captured while it is shown so it can be restored
     * after recreation.
     */
    int trackInfoScrollY;
    /**
     * Cached title view; set back to null in playTrack and onStop so it is looked up again and
     * refreshControls rewrites the title.
     */
    private TextView trackTitleView;
    
    private Audio95494$AudioServiceReceiver audioServiceReceiver;
    private Audio95494$SetRingtoneReceiver setRingtoneReceiver; 
    private Audio95494$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * -1 until onCreate reads the display rotation.
     */
    private int rotation = -1;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * Restored across recreation; it gates filling the track info dialog and forces a fresh
     * playlist load in onCreate.
     */
    boolean showingTrackInfo;
    boolean tracksLoaded = false;

    /**
     * -1 means not yet resolved; onCreate resolves it once from ThemeHelper.
     */
    int themeId = -1;

    /**
     * Last text passed to setTrackTitle, kept even without a view; the receivers compare it with
     * the no_track message.
     */
    String statusText;
    private PlaybackMode preferences = PlaybackMode.STREAM;
    /**
     * Filled by setTrackInfo, shown by onPrepareDialog and saved with the instance state.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * The playlist shown in the list; isPlayingPlaylist compares it with the service's playlist to
     * decide whether the controls follow the service.
     */
    Playlist playlist;

    /**
     * A single reused Toast so that quick repeated messages replace each other instead of queuing.
     */
    private Toast toast = null;
    
    /**
     * onStart binds only when neither serviceBound nor serviceBindRequested is set; onStop clears
     * both, but only when serviceBound is set.
     */
    boolean serviceBound = false;
    AudioService audioService;
    private boolean serviceBindRequested = false;
    private ServiceConnection audioServiceConnection = new AudioServiceConnection4(this);

    /**
     * Item whose details are being fetched; set before the progress dialog opens and cleared by
     * postTrackInfo.
     */
    AudioItem trackInfoItem;

    TrackInfoTask trackInfoTask;

    /**
     * Drives the blinking of the current time; blinkCurrentTime starts it and showCurrentTime
     * stops it.
     */
    ProgressTicker controlsHelper = new ProgressTicker(new VisibilityToggleRunnable(this));

    /**
     * Posted on the seek bar one second after refreshControls finds the service playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable8(this);
    
    /**
     * Feature switches for the context menu entries and the share action; each is checked both
     * when the menu is built and when an entry is chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    
    /**
     * Bound to the thread that constructs the activity and used to post track info results back to
     * it.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Builds the sharing text for one item and wraps it in the listening_to string. For example,
     * title "Song", artist "A", no album and year "1960" give "Song (A, 1960)"; an item that shows
     * its URI then gets " " and the URI appended.
     */
    private String getListeningToText(AudioItem trackInfoItem) {
        String text = "";
        if (trackInfoItem != null) {
            text = trackInfoItem.getTitle();
            if (text != null && text.length() > 0) {
                String artist = trackInfoItem.getArtist();
                String album = trackInfoItem.getAlbum();
                String year = trackInfoItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of artist, album or year is
                // non-empty, and the values inside them are separated by ", ".
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (trackInfoItem.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += trackInfoItem.getUri();
                }
            } else {
                String uri = trackInfoItem.getUri();
                if (uri != null && uri.length() > 0) {
                    text = trackInfoItem.getUri();
                } else {
                    text = "";
                }
            }
        }
        
        return getString(R.string.listening_to, text);
    }

	/**
	 * Checks in this order: external storage mounted, a playlist present, a valid index, not a
	 * live stream, and telephony when setting a ringtone; the first failed check shows a toast and
	 * stops.
	 */
	private void setAsSound(int position, int type) {
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (mounted) {
			if (playlist != null) {
	            AudioItem item = null;
	            if (playlist.isValidIndex(position)) {
	                item = playlist.getItem(position);
	            }
	            if (item != null) {
	                if (item.getSource().isLiveStream()) {
	                	Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
	                			getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
	                } else if (!isPhoneSupported() && type == RingtoneManager.TYPE_RINGTONE) {
	                	// A ringtone needs telephony; notification and alarm sounds are still
	                	// allowed on a device whose phone type is NONE.
	                	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	                } else {
	                	// The work happens in SetRingtoneService; it gets the item, the playlist's
	                	// folder and the sound type.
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
			String message = getString(R.string.unable_to_set_no_external_storage, 
					getRingtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Asks the manager service to load the playlist JSON; the reply arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95494.PlaylistManager.action.LOAD", null, 
        		this, Audio95494_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", 
        		"Audio95494_playlist.json");
        // Callers pass 86400000 ms, which is 24 hours, or 0 to force a fresh load while track info
        // is pending.
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
	}

	/**
	 * Does nothing when the list view is null; otherwise it binds the playlist to the list,
	 * restores the scroll position and, on a first create, may start playback.
	 */
	void restoreListState(ListView listView) {
		if (listView != null) {
            // The adapter is created once; later calls only swap its playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, 
                        R.layout.audio_list_row_audio95494));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Reads the row and pixel offset that saveListPosition stored; both default to 0, the
            // top of the list.
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // firstCreate is cleared only once both the playlist and the service exist, so a call
            // before the service connects leaves the auto-play check for a later call.
            if (firstCreate && playlist != null && audioService != null) {
            	boolean isCurrentService = playlist.isSamePlaylist(audioService.getPlaylist()); 
            	// && binds tighter than ||: playback starts when the service is idle, or when it
            	// is stopped on some other playlist.
            	if (audioService.isIdle() || 
            			audioService.isStopped() && !isCurrentService) {
            		playTrack(0);
            	}
            	firstCreate = false;
            }
        }
	}

	// Fills the track info fields from the item and the Shoutcast metadata
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Compared by reference with the empty instance, so only real metadata fills the listener
		// lines.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// The stream's current song goes under the item title, separated by a blank line.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online if status is non-zero and offline otherwise, then current and
			// unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank here, so the dialog hides those sections and
		// shows only title, stream data and description.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Called when a metadata fetch finishes; it clears the pending markers so onSaveInstanceState
	 * no longer saves a request, then posts the result to the UI thread.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		
		if (uiHandler != null) {
			uiHandler.post(new PlaybackStartRunnable2(this, item, metadata));
		}
	}

	// Playback
    
	private void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    
    /**
     * Applies the order to the local playlist and to the service's playlist, updates the icon,
     * persists the choice for getPlaylistMode and shows the message if one is given.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = 
        		audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.setPlayOrder(mode);
            // The service's list is reshuffled only if its order differs from the local shuffled
            // list, which keeps the two in the same order instead of shuffling each one
            // separately.
            if (mode == PlayOrder.SHUFFLE && (playlist == null || !audioPlaylist.hasSameOrder(playlist))) {
                audioPlaylist.shuffle();
            }
        }
        
        updateShuffleIndicator(mode);
        
        // Kept in the shared "AudioActivity" preferences file, which getPlaylistMode and
        // getRepeatMode also read.
        SharedPreferences preferences = 
        		getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu selections pass null and show no toast; the indicator taps pass a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unknown modes show the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }        
    }
    
	/**
	 * Pushes the mode to the service and the local playlist, then updates the icon and persists it
	 * under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        updateRepeatIndicator(mode);
        
        SharedPreferences preferences = 
        		getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Exactly one of the two buttons is visible; pause shows only when playing is true and the
     * service holds this activity's playlist.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isCurrentAndOn = playing && isPlayingPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isCurrentAndOn) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isCurrentAndOn) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound and a file already exists at the path it gives for
     * the URI.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }
    
    /**
     * A null URI counts as not new; any other value counts as new unless it equals lastBad7Html.
     */
    boolean hasNewHtml(String html) {
        return html != null && !html.equals(lastBad7Html);
    }

    /**
     * Takes the item from the list adapter, so the adapter must already be set; if the item or the
     * service is missing, only the current index changes.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index); 
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            // The service gets this playlist before the play intent, so TRACK_INDEX points into
            // the right list.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, 
            		this, audioService.getClass());
            intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index); 
            startService(intent);
            // Forces the next refreshControls to rewrite the title from the service.
            trackTitleView = null;
            // When not marked as bound, the same intent is used to bind; otherwise the controls
            // are refreshed at once.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshControls();
            }
        }
    }

    // Hands the new playlist to the service, keeping its current track when both lists match
    void updatePlaylists(Playlist newPlaylist) {
        // Moves the service to newPlaylist while keeping the service's current track selected in
        // the new list; it does nothing without a service or a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // When the service has no playlist, the new one is handed over without reconciling the
            // index.
            if (servicePlaylist != null) {
                Playlist.checkState();
                // If the service's list is identical to the local one, the index is taken as is
                // and only the state is copied.
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    // A service playing a different playlist is left untouched and is not given
                    // newPlaylist.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if it still points at the service's
                    // current item; otherwise that item is looked up in the new list. For example,
                    // a track at index 3 that moved to position 5 gives 5, found by item first and
                    // then by URI.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), 
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playing state so the list can mark the current row
                // correctly.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    // Utils

    private void showToast(String message) {
        // Empty or null messages are ignored.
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
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException, including on the paths that show toasts.
     */
    private String getRingtoneTypeName(int type) {
    	String name = null;
    	switch (type) {
    	case RingtoneManager.TYPE_RINGTONE:
    		name = getString(R.string.ringtone);
    		break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
    	}
		return name;
	}

	// UI

    private TextView timeTotal;
    
    /**
     * The view is looked up lazily and cached; while it is missing the call does nothing.
     */
    private void setTimeTotal(String time) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);            
        }
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }
    
    /**
     * Also read directly by showCurrentTime, which does nothing until this has been looked up by
     * setTimeCurrent.
     */
    TextView timeCurrent;
    
    final void setTimeCurrent(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Set to null in onStop and looked up again by refreshControls and resetProgress.
     */
    SeekBar seekBar;

    /**
     * Builds a playlist model with the fixed id, source, current modes and owner, then asks the
     * manager service to fill it from the four resource arrays and save it. The reply is
     * PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING; both hide the spinner started here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.DraleRo.OumKalthoum.Audio95494.PlaylistManager.action.EXPAND", null, 
                getApplicationContext(), Audio95494_PlaylistManager.class);
        Playlist model = new PlaylistExpander(this)
        		.setId("Audio95494/playlist_527128_499528_95494")
        		.setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (model != null) {
            // The model goes through the manager's static setter before the service starts; the
            // receiver later takes the result from the static getPlaylist.
            Audio95494_PlaylistManager.setPlaylist(model);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio95494_track_files);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio95494_track_titles);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio95494_track_descriptions);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio95494_track_types);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95494_playlist.json");
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder gives no model, a toast is shown and the current playlist, if any, is
            // shown again.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    final void setTrackTitle(String title) {
        // Stored before the view lookup, so the text is still saved and compared even when the
        // title view does not exist.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
	/**
	 * The stored name defaults to OFF, and valueOf throws if an unknown name was stored. The
	 * playlist, then the service, then OFF are used only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        
        SharedPreferences preferences = 
        		getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            String modeName = preferences.getString(
            		"REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = RepeatMode.OFF;
                }
            }
        }
        return mode;
    }
    
    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the default and the last fallback.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences preferences = 
        		getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            String modeName = preferences.getString(
            		"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlayOrder();
                } else {
                    mode = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return mode;
    }
	
	/**
	 * Saves the first visible row and its top offset, for example 12 and -30 when row 12 is
	 * scrolled 30 pixels above the top; an empty list gives 0 and 0.
	 */
	private void saveListPosition() {
        // Save current list position for next startup
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();
        // These are the activity's own preferences, separate from the shared mode file;
        // restoreListState reads listIndex and listTop back.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    // The current track and state are saved only when a playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();            
            }
        }
	}

	/**
	 * Only true when the service is connected and holds this activity's playlist; most control
	 * updates depend on it.
	 */
	final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null 
        		&& playlist.isSamePlaylist(audioService.getPlaylist());
    }

    void showCurrentTime() {
        // Stops the blinking and makes sure the time is not left hidden mid-blink.
        if (controlsHelper != null && timeCurrent != null) {
            controlsHelper.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }
    
    private boolean isPhoneSupported() {
        boolean supported = true;
        TelephonyManager telephonyManager = 
        		(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Telephony counts as supported unless the manager reports PHONE_TYPE_NONE; a missing
        // manager also counts as supported.
        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            supported = false;
        }
        return supported;
    }

    /**
     * The text comes, in order of preference, from the service's now-playing text with the current
     * item's URI, then from the local current item, and finally from the app title.
     */
    private Intent createShareIntent() {
        String playingToText = "";
        if (audioService != null && audioService.hasTrack()) {
            String statusText = audioService.getNowPlayingText();
            // The no_track message is not shared as if it were a track.
            if (statusText != null && statusText.length() > 0
                    && !statusText.equals(getString(R.string.no_track))) {
                playingToText = getString(R.string.listening_to, statusText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (playingToText.length() > 0) {
                    playingToText += " ";
                }
                playingToText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            playingToText = getListeningToText(playlist.getCurrentItem());
        }
        if (playingToText.length() == 0) {
            playingToText = getString(R.string.listening_to, 
                    ThemeHelper.getAppTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, playingToText);

        return intent;
    }

	/**
	 * Before the options menu exists, the spinner is only flagged, and onCreateOptionsMenu starts
	 * it.
	 */
	private void showRefreshProgress() {
	    if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	        startProgressWhenReady = false;
	    } else {
	        startProgressWhenReady = true;
	    }
	}

	void resetProgress() {
	    if (seekBar == null) {
	        seekBar = (SeekBar) findViewById(R.id.seekbar);
	    }
	    if (seekBar != null) {
	        seekBar.setProgress(0);
	    }
	    setTimeCurrent("0:00");
	}

	final void hideRefreshProgress() {
        // Stop refresh animation
	    if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(null);
	    }
	    // Also clears the deferred flag, so a menu built later does not start the spinner again.
	    startProgressWhenReady = false;
	}

	/**
	 * Looks up the seek bar on every call; it is enabled only while the service plays this
	 * playlist.
	 */
	final void refreshControls() {
	    seekBar = (SeekBar) findViewById(R.id.seekbar);
	    if (seekBar != null) {
	        if (audioService != null && isPlayingPlaylist()) {
	            seekBar.setEnabled(true);
	            if (audioService.hasTrack()) {
	                // The seek bar maximum is the track duration, so POSITION_CHANGED values and
	                // getPosition use the same scale.
	                seekBar.setMax(audioService.getDuration());
	                // The title is rewritten only after the cached view was cleared, as playTrack
	                // and onStop do.
	                if (trackTitleView == null) {
	                    setTrackTitle(audioService.getNowPlayingText());
	                }
	                int position = audioService.getPosition();
	                // A position or duration of -1 is shown as 0 and "0:00".
	                if (position != -1) {
	                    seekBar.setProgress(position);
	                    setTimeCurrent(TimeFormatter.format(position));
	                } else {
	                    seekBar.setProgress(0);
	                    setTimeCurrent("0:00");
	                }
	                int duration = audioService.getDuration();
	                if (duration != -1) {
	                    setTimeTotal(TimeFormatter.format(duration));
	                } else {
	                    setTimeTotal("0:00");
	                }
	                // Progress updates are scheduled only while playing; the runnable starts one
	                // second later.
	                if (audioService.isPlaying()) {
	                    seekBar.postDelayed(progressRunnable, 1000L);
	                }
	            } else {
	                seekBar.setProgress(0);
	            }
	            // A new listener is set on every refresh, replacing the previous one.
	            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
	            updatePlayPauseButtons(audioService.isPlaying());
	        } else {
	            seekBar.setEnabled(false);
	        }
	    }
	}

	final void savePlaylist() {
	    Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95494.PlaylistManager.action.SAVE", null, 
	            this, Audio95494_PlaylistManager.class);
	    intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95494_playlist.json");
	    // The playlist goes through the manager's static setter, and the SAVE intent only names
	    // the file.
	    Audio95494_PlaylistManager.setPlaylist(playlist);
	    startService(intent);
	}

	void blinkCurrentTime() {
	    if (controlsHelper != null) {
	        controlsHelper.start();
	    }
	}

	/**
	 * Icons follow the persisted modes, not the playlist's own values.
	 */
	void updateModeIndicators() {
	    updateShuffleIndicator(getPlaylistMode());
	    updateRepeatIndicator(getRepeatMode());
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout for this activity
        setContentView(R.layout.audio_list);
        
        // Inflates the playback controls into the stub; if inflation gives no view, the stub is
        // hidden.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated root keep the id from its own layout.
            controls.setInflatedId(View.NO_ID);
            View view = controls.inflate();
            if (view == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView itemTitle = 
                		(TextView) view.findViewById(R.id.track_title);
                if (itemTitle != null) {
                    // A color that fails to parse leaves the default text color.
                    try {
                        itemTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // The buttons send their clicks to onClick on this activity.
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

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleIndicator = 
        		findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        View repeatIndicator = findViewById(
        		R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        
        // The theme id is resolved only once, while it is still -1.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId((Context) this);
        }
        
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ThemeHelper.setupActionBar(bar, false, 
            		sActionBarHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, bar, themeId);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), 
            		R.drawable.audio95494_background_image);
        }
        
        // Restores what onSaveInstanceState wrote, using the same keys.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastBad7Html = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = 
            		(AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = 
            		savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = 
            		savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = 
            		savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = 
            		savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = 
            		savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = 
            		savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = 
            		savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = 
            		savedInstanceState.getString("StatusText");
            // The restored status is shown again at once.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = 
            		savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = 
            		savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = 
            		savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start counts as a first create for the auto-play in restoreListState.
        firstCreate = savedInstanceState == null;
        
        // If the manager is not busy, the code decides here whether to load through it or to build
        // the playlist directly from the arrays.
        if (!Audio95494_PlaylistManager.isLoading(this)) {
        	playlistIsExpandable = 
            		Playlist.isExpandable(this, R.array.Audio95494_track_types, 
            				R.array.Audio95494_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // Force a reload while track info is being shown
                loadPlaylist(showingTrackInfo	|| trackInfoItem != null ? 
                		0L : 86400000L);
            } else {
                // A playlist that cannot be expanded is built straight from the four resource
                // arrays and shown at once; the refresh action stays off.
                playlist = new PlaylistExpander(this)
                		.setId("Audio95494/playlist_527128_499528_95494")
                		.setTracks(this, R.array.Audio95494_track_files, 
                				R.array.Audio95494_track_titles, 
                				R.array.Audio95494_track_descriptions, 
                				R.array.Audio95494_track_types)
                .setSource(PlaylistSource.AUTOMATIC)
                		.setPlayOrder(getPlaylistMode())
                		.setRepeatMode(getRepeatMode())
                		.setOwner(getClass().getName())
                .build();
                restoreListState(listView);
            }
        } else {
            // While the manager is busy, a fresh start recomputes the flags and a recreated
            // instance keeps the restored ones; the spinner is shown only for an expansion.
            if (savedInstanceState == null) {
            	needRefreshAction = 
                		Playlist.isExpandable(this, R.array.Audio95494_track_types, 
                				R.array.Audio95494_track_files);
            	playlistIsExpandable = needRefreshAction; 
            }
            if (Audio95494_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this,
                (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper2.apply(this);
        
        Display display = 
        		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The item id keeps the adapter position, and onContextItemSelected adds listOffset again;
        // the group id encodes the action: 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share.
        int position = info.position + listOffset;
        
        // No menu entries are added for an invalid position or a missing playlist.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                String title = item.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry is offered only on devices with telephony, matching the check in
            // setAsSound.
            if (ringtoneEnabled && isPhoneSupported()) {
                menu.add(1, info.position, 
                        0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 
                        0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 
                        0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 
                        0, R.string.audio_context_menu_share);
            }
        }
	}

	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case ABOUT_DIALOG_ID:
            dialog = AboutDialogBuilder.buildAboutDialog(this);
            break;
        case TRACK_INFO_DIALOG_ID:
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated view is kept so onPrepareDialog can fill it each time the dialog opens.
            trackInfoView = inflater.inflate(R.layout.audio_track_info,
                    null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title).setView(
                    trackInfoView).setPositiveButton(android.R.string.ok,
                    new ClearLoadingOnClickListener(this)).setOnCancelListener(
                    new ClearLoadingOnCancelListener(this));
            
            dialog = builder.create();
            break;
        case GETTING_TRACK_INFO_ID:
            // An indeterminate progress dialog shown while metadata is fetched; the fetch itself
            // starts in onPrepareDialog.
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new CancelTrackLoadListener(this));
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
	    
        // The share intent is built when the menu is created, so it reflects the track at that
        // moment.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // Set share intent for ShareActionProvider
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set; otherwise it is removed and
        // its reference is dropped.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        // Cancels any metadata fetch so no result is posted to a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        // Releases the background image's drawables.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
	@Override
    protected void onListItemClick(ListView l, View vTemp, int position, long id) {
        int track = listOffset + position;
        // Adds the list offset to get the playlist index; negative results are ignored.
        if (track >= 0) {
            playTrack(track);
        }
        super.onListItemClick(l, vTemp, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        // Returns true when this switch, ThemeHelper or the superclass handles the item.
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), 
                        null, this, audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        // Repeat choices are applied only when a playlist exists.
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
        // Always shows the no-current-track toast.
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, 
                    Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            break;
        }
        
        if (handled || ThemeHelper.handleOptionsItem(this, item) || 
                super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }
    
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);

        super.onPause();
        
        // Saves the scroll position every time the activity leaves the foreground.
        saveListPosition();
        
        // Cleared here so it is true only between onRetainNonConfigurationInstance and the next
        // pause.
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG_ID) {
            // The info dialog is filled only while showingTrackInfo is set and its view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View heading;
                View line;
                View subItem;
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                subItem = trackInfoView.findViewById(R.id.artist_text);
                // Each of the artist, album, year, stream and description sections shows or hides
                // its heading, line and text together, depending on whether the field is empty.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (subItem != null) {
                        TextView itemTitle = (TextView) subItem;
                        itemTitle.setText(trackInfoArtist);
                        subItem.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (subItem != null) {
                        subItem.setVisibility(View.GONE);
                    }
                }	

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                subItem = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (subItem != null) {
                        TextView itemTitle = (TextView) subItem;
                        itemTitle.setText(trackInfoAlbum);
                        subItem.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (subItem != null) {
                        subItem.setVisibility(View.GONE);
                    }
                }	

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                subItem = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (subItem != null) {
                        TextView itemTitle = (TextView) subItem;
                        itemTitle.setText(trackInfoYear);
                        subItem.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (subItem != null) {
                        subItem.setVisibility(View.GONE);
                    }
                }	

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                subItem = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (subItem != null) {
                        TextView itemTitle = (TextView) subItem;
                        itemTitle.setText(trackInfoShoutcast);
                        subItem.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (subItem != null) {
                        subItem.setVisibility(View.GONE);
                    }
                }	

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                subItem = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (subItem != null) {
                        TextView itemTitle = (TextView) subItem;
                        itemTitle.setText(trackInfoDescription);
                        subItem.setVisibility(View.VISIBLE);
                        
                        final ScrollView trackInfoScrollView = 
                        		(ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (trackInfoScrollView != null) {
                            // The saved scroll offset is applied after layout by posting to the
                            // scroll view.
                            trackInfoScrollView.post(new ScrollToPositionRunnable6(this, trackInfoScrollView));          
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (subItem != null) {
                        subItem.setVisibility(View.GONE);
                    }
                }	

            } 
        } else if (id == GETTING_TRACK_INFO_ID) {
            // The fetch runs here, when the progress dialog is prepared; each result comes back
            // through a callback or a posted runnable.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    // A stream whose URI equals lastBad7Html is not fetched, and empty metadata is
                    // posted instead.
                    if (hasNewHtml(item.getUri())) {
                        trackInfoItem = item;

                        PlaybackCallback2 callback = 
                        		new PlaybackCallback2(this, item);
                        MetadataTask2 task = 
                        		new MetadataTask2(callback);
                        trackInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    } else {
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    // Files that are not streams read their tags through TrackInfoCallback8,
                    // either from a bundled asset or from the URI.
                    trackInfoItem = item;
                    TrackInfoCallback8 callback = 
                    		new TrackInfoCallback8(this, item);
                    if (item.isAsset()) {
                        // Read the metadata from the bundled asset
                    	MetadataExtractTask task = 
                        		new MetadataExtractTask(callback);
                        trackInfoTask = task;
                        try {
                            String filename = item.getUri();
                            // The asset path is the folder and file name joined by "/", for
                            // example folder "f" and URI "t.mp3" give "f/t.mp3"; an empty folder
                            // uses the name alone.
                            String folder = playlist != null ? playlist.getFolder() : "Audio95494/playlist_527128_499528_95494";
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(filename);
                            task.execute(new AssetFileDescriptor[] { fd });
                        } catch (IOException e) {
                            // If the asset cannot be opened, the pending markers are cleared and a
                            // runnable is posted for the UI thread.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoRunnable5(this, item));
                            }
                        }
                    } else {
                        MetadataLoadTask task = 
                        		new MetadataLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // With no item to look up, an error runnable is posted.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorRunnable6(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = 
        		menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleSubmenu = item.getSubMenu();
            if (shuffleSubmenu != null) {
                PlayOrder mode = getPlaylistMode();
                
                // Checks the submenu entries that match the persisted shuffle and repeat modes.
                MenuItem modeItem = shuffleSubmenu.findItem(
                        mode == PlayOrder.SEQUENTIAL ?
                                R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatSubmenu = item.getSubMenu();
            if (repeatSubmenu != null) {
                RepeatMode mode = getRepeatMode();
                
                int menuItemId;
                switch (mode) {
                case OFF:
                    menuItemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    menuItemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    menuItemId = R.id.repeat_mode_all;
                    break;
                default:
                    menuItemId = R.id.repeat_mode_off;
                    break;
                }
                
                MenuItem modeItem = repeatSubmenu.findItem(menuItemId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        // When returning to an expandable list, the manager's saved status decides the action:
        // EXPANDED expands again, SAVED loads the file if it is under 24 hours old, and any other
        // status does nothing.
        if (playlistIsExpandable) {
            AdManager.isEnabled();
            PlaylistStatus status = 
            		Audio95494_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }                    
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore previous scroll position
        if (listState != null) {
            // The saved scroll state is applied once and then cleared, so a later resume does not
            // jump back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change.
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        
        // Saved both in the bundle and in listState.
        listState = getListView().onSaveInstanceState();
        savedState.putParcelable("listState", listState);

        // The pending item is saved only while a fetch is in progress.
        if (trackInfoItem != null) {
            savedState.putParcelable("GettingTrackInfo", 
            		trackInfoItem);
        }
        savedState.putString("LastBad7Html", lastBad7Html);
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is saved only while the dialog is shown; otherwise the key is
        // absent and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScrollView = 
            		trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);          
            }                    
        }                
        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady", 
        		startProgressWhenReady);
        savedState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        savedState.putString("StatusText", statusText);
    }

	@Override
    protected void onStart() {
        super.onStart();
        // The cache service is bound on every start, matching the unbind in every onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        
        AdManager.onActivityStarted(this);
        
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

        preferences = PodcastPreferences.getPlaybackMode(this);
        // Binds with the START action and PLAYER_TYPE 0 only when no binding exists or is pending.
        if (!serviceBound && !serviceBindRequested) {
            // Bind to player component's service
            serviceBindRequested = true;
            Intent intent;
            intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        } 

        // Receivers are registered only while their fields are null; onStop unregisters them and
        // sets them to null, so each start registers them once.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to every filter here.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Register for receiving player component broadcasts
            audioServiceReceiver = new Audio95494$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio95494$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95494.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio95494$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Brings the controls up to date with whatever the service is doing.
        refreshControls();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(cacheServiceConnection);

        // Saves an expandable playlist unless the manager is already saving.
        if (playlistIsExpandable && 
        		!Audio95494_PlaylistManager.isSaving(this)) {
            savePlaylist();
        } 
        
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbind from player component's service
        if (serviceBound) {
            // The service is unbound only when marked as bound, and both binding flags are cleared
            // so the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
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
        
        // Cached views are dropped so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        
        // Stops the spinner and clears the deferred flag.
        hideRefreshProgress();
        
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivityPostResume(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        
        int id = v.getId();
        // Play sends this playlist to the service with the current index, or 0 when there is no
        // playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // Start player service to begin playing indicated list item
                Intent intent = new Intent(audioService.getPlayAction(), 
                        null, this, audioService.getClass());
                intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", 
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                startService(intent);    
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), 
                        null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), 
                        null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // Previous and next go to the service only when it plays this playlist; otherwise they
            // just move the local current row and redraw the list, without starting playback.
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getPrevAction(), 
                        null, this, audioService.getClass()));
            } else if (playlist != null) {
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
                startService(new Intent(audioService.getNextAction(), 
                        null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.moveToNext(TrackChangeReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Toggles between sequential and shuffle.
            if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                setPlaylistMode(PlayOrder.SHUFFLE, 
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlayOrder.SEQUENTIAL, 
                        getString(R.string.audio_shuffle_is_off));
            }    
        } else if (id == R.id.indicator_repeat_box) {
            // Tapping cycles the repeat mode: OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean result = true;
	    int index = item.getItemId();
	    Intent intent;

	    // Items with id -1 are not from this list's menu and go to the superclass.
	    if (index == -1) {
	        result = super.onContextItemSelected(item);
	    } else {
	        // Turns the adapter position from onCreateContextMenu back into a playlist index.
	        index += listOffset;
		switch (item.getGroupId()) {
		// Groups 1 to 3 set the item as ringtone, notification or alarm sound; each one checks its
		// switch again.
		case 1:
			if (ringtoneEnabled) {
				setAsSound(index, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (notificationEnabled) {
				setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (alarmEnabled) {
				setAsSound(index, RingtoneManager.TYPE_ALARM);
			}
			break;
		// Shares one row's text; an empty text falls back to the app title.
		case 4:
	            if (shareEnabled) {
	                intent = null;
	                if (playlist != null) {
	                    AudioItem selectedItem = playlist.getItem(index);
	                    if (selectedItem != null) {
	                        String text = getListeningToText(selectedItem);
	                        if (text.length() == 0) {
	                            text = getString(R.string.listening_to, 
	                                    ThemeHelper.getAppTitle(this, themeId));
	                        }
	                        intent = new Intent(Intent.ACTION_SEND);
	                        intent.setType("text/plain");
	                        intent.putExtra(Intent.EXTRA_TEXT, text);
	                    } else {
	                        Toast.makeText(this, R.string.error_could_not_get_selected_item, 
	                                Toast.LENGTH_LONG).show();
	                    }                        
	                } else {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
	                            .show();
	                }
	                if (intent != null) {
	                    startActivity(intent);
	                }
	            }
	            break;
		// Starts the track info flow: the item is stored and the progress dialog opens, and
		// onPrepareDialog then starts the fetch.
		case 6:
        		if (playlist != null) {
            		AudioItem selectedItem = playlist.getItem(index);
        			if (selectedItem != null) {
        				trackInfoItem = selectedItem;
        				showDialog(GETTING_TRACK_INFO_ID);
        			}
        		}
        		break;
		// Downloads a cacheable file that is not a live stream, with autoplay on. The bound cache
		// service is called directly; without it, the same request goes as a DOWNLOAD intent.
		case 11:
		        if (playlist != null) {
		            AudioItem selectedItem = playlist.getItem(index);
		            if (selectedItem != null && selectedItem.isCacheable()) {
		                if (!selectedItem.getSource().isLiveStream()) {
		                    if (cacheService != null) {
		                        cacheService.startDownload(selectedItem.getUri(), false, true);
		                    } else {
		                        intent = 
		                        	new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", 
		                                    null, getApplicationContext(), AudioCacheService.class);
		                        intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selectedItem.getUri());
		                        intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
		                        startService(intent);    
		                    }
		                }
		            }
		        }
                break;
		// Same as group 11 but with autoplay off.
		case 12:
		        if (playlist != null) {
		            AudioItem selectedItem = playlist.getItem(index);
		            if (selectedItem != null && selectedItem.isCacheable()) {
		                if (!selectedItem.getSource().isLiveStream()) {
		                    if (cacheService != null) {
		                        cacheService.startDownload(selectedItem.getUri(), false, false);
		                    } else {
		                        intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",     
		                                    null, getApplicationContext(), AudioCacheService.class);
		                        intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", 
		                        		selectedItem.getUri());
		                        intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
		                        startService(intent);    
		                    }
		                }
		            }
		        }
		        break;
		// Cancels a download; only possible while the cache service is bound.
		case 13:
		        if (playlist != null && cacheService != null) {
		            AudioItem selectedItem = playlist.getItem(index);
		            if (selectedItem != null) {
		                cacheService.cancelDownload(selectedItem.getUri());
		            }
		        }
                break;
		// Groups 14 and 15 both play the chosen row.
		case 14:
		        playTrack(index);
		        break;
		case 15:
		        playTrack(index);
		        break;
		// Pauses only when the service holds this playlist and the row is its current track.
		case 16:
		        if (audioService != null && playlist != null
		                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
		            audioService.refresh();
		            audioService.setAutoPlay(false);
		            startService(new Intent(audioService.getPauseAction(), 
		                    null, this, audioService.getClass()));
		        }
		        break;
		// Stops under the same condition as the pause entry.
		case 17:
		        if (audioService != null && playlist != null
		                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
		            audioService.refresh();
		            audioService.setAutoPlay(false);
		            startService(new Intent(audioService.getStopAction(), 
		                    null, this, audioService.getClass()));
		        }
		        break;
		// Resets the saved position of a row to 0.
		case 18:
		        if (audioService != null && playlist != null) {
		            boolean handledCacheToggle = false;
		            // For the row now playing, the service also seeks to 0; for other rows only
		            // the cache service's saved progress is reset, which requires it to be bound.
		            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
		                    playlist.isCurrentIndex(index)) {
		                audioService.refresh();
		                audioService.setAutoPlay(false);
		                audioService.seekTo(0);
		                if (cacheService != null) {
		                    cacheService.setProgress(playlist.getUriAt(index), 0);
		                }
		                handledCacheToggle = true;
		            } else if (cacheService != null) {
		                cacheService.setProgress(playlist.getUriAt(index), 0);
		                handledCacheToggle = true;
		            }
		            if (handledCacheToggle) {
		                // Redraw the list so the reset position shows
		                BaseAdapter adapter = (BaseAdapter) getListAdapter();
		                if (adapter != null) {
		                    adapter.notifyDataSetChanged();
		                }
		            }
		        }
		        break;
		// Deletes the row's cached file directly or through a DELETE intent, in the same way as
		// the downloads.
		case 19:
		        if (playlist != null) {
		            AudioItem selectedItem = playlist.getItem(index);
		            if (selectedItem != null) {
		                if (cacheService != null) {
		                    cacheService.deleteCache(selectedItem.getUri());
		                } else {
		                    intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", 
		                                null, getApplicationContext(), AudioCacheService.class);
		                    intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selectedItem.getUri());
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
		return result;
	}

}

/*
 * Shows a playlist of tracks as a list, with play, pause, seek, shuffle and repeat controls.
 * onCreate either builds the playlist straight from resource arrays or asks
 * Audio94047_PlaylistManager to load or expand it, with the result arriving through the playlist
 * receiver. onStart binds AudioService and AudioCacheService and registers three receivers, which
 * call back into this class's package-private methods. Playback works by handing the playlist to
 * the service and then sending it action Intents. Shuffle and repeat modes live in shared
 * preferences, and onStop unbinds, unregisters and saves the list.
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

public class Audio94047 extends SherlockListActivity implements View.OnClickListener {
  /**
   * Dialog ids and context-menu group ids share this block, and 2 and 3 appear in both sets. This
   * does no harm, because dialog ids are only compared in onCreateDialog and onPrepareDialog and
   * group ids only in onContextItemSelected.
   */
  private static final int ABOUT_DIALOG = 0;
  private static final int RINGTONE_ITEM = 1;
  private static final int NOTIFICATION_ITEM = 2;
  private static final int ALARM_ITEM = 3;
  private static final int TRACK_INFO_DIALOG = 2;
  private static final int GETTING_TRACK_INFO_DIALOG = 3;
  private static final int SHARE_ITEM = 4;
  private static final int TRACK_INFO = 6;
  private static final int DOWNLOAD_WHEN_PLAYED = 11;
  private static final int JUST_DOWNLOAD = 12;
  private static final int REMOVE_FROM_CACHE = 13;
  private static final int PLAY = 14;
  private static final int PLAY_PLAYLIST = 15;
  private static final int PAUSE_PLAYLIST = 16;
  private static final int STOP_PLAYLIST = 17;
  private static final int RESET_PLAYLIST = 18;
  private static final int DELETE_FILE = 19;
  /**
   * Used as the playlist id and, in onPrepareDialog, as the asset folder when no playlist is
   * loaded.
   */
  private static final String PLAYLIST_ID =
    "Audio94047/playlist_527128_499528_94047";
  /**
   * Saved-playlist file name passed to the playlist manager with load, expand and save requests.
   */
  private static final String PLAYLIST_FILENAME = "Audio94047_playlist.json";
  /**
   * Named preference file holding the shuffle and repeat modes; the list scroll position goes to
   * the activity's own getPreferences file instead.
   */
  private static final String PREFS_NAME = "com.DraleRo.OumKalthoum.AudioActivity";
  private static final String PREF_NAME_PLAYLIST_MODE = "PLAYLIST_MODE";
  private static final String PREF_NAME_REPEAT_MODE = "REPEAT_MODE";
  /**
   * Keys for the instance-state bundle written in onSaveInstanceState and read back in onCreate
   * and onRestoreInstanceState.
   */
  private static final String PROP_SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String PROP_LAST_BAD7_HTML = "LastBad7Html";
  private static final String PROP_GETTING_TRACK_INFO = "GettingTrackInfo";
  private static final String PROP_TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String PROP_TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String PROP_TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String PROP_TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String PROP_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String PROP_TRACK_INFO_DESCRIPTION =
                                                "TrackInfoDescription";
  private static final String PROP_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
  private static final String PROP_LIST_STATE = "listState";
  private static final String PROP_START_PROGRESS_WHEN_ACTION_READY =
                                                "StartProgressWhenActionReady";
  private static final String PROP_NEED_REFRESH_ACTION = "NeedRefreshAction";
  private static final String PROP_PLAYLIST_IS_EXPANDABLE =
                                                "PlaylistIsExpandable";
  private static final String PROP_STATUS_TEXT = "StatusText";
  /**
   * Keys in the getPreferences file written by saveListPosition; updateListAdapter reads the index
   * and top back.
   */
  private static final String LAST_LIST_IDX = "listIndex";
  private static final String LAST_LIST_TOP = "listTop";
  private static final String CURRENT_TRACK_NBR = "currentTrack";
  private static final String PLAYER_STATE = "playerState";
  static boolean autoPlayEnabled = true;
  
  /**
   * Static, so one instance serves every activity instance; onCreate asks it whether the action
   * bar shows the up affordance.
   */
  private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
  
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  TextView currentTimeView;
  private TextView totalTimeView;
  private TextView titleView;
  /**
   * Each receiver is created and registered in onStart only while null, and is unregistered and
   * nulled in onStop, so a start registers each one at most once.
   */
  private Audio94047$AudioServiceReceiver audioReceiver;
  private Audio94047$SetRingtoneReceiver ringtoneReceiver;
  private Audio94047$PlaylistManagerReceiver playlistReceiver;
  /**
   * serviceConnection is used for the AudioService binds from onStart and playTrack, and
   * playerConnection for the AudioCacheService bind; onStop releases them.
   */
  private ServiceConnection serviceConnection = new AudioServiceConnectionCopy(this);
  private ServiceConnection playerConnection = new CacheServiceConnectionCopy(this);
  private Parcelable listState;
  /**
   * Added to list positions to turn them into playlist indexes in onListItemClick and the context
   * menu; it starts at 0.
   */
  private int listOffset;
  AudioCacheService cacheService;
  /**
   * blinkCurrentTime starts it while paused; showCurrentTime stops it and makes the time visible
   * again.
   */
  ProgressTicker progressTicker = new ProgressTicker(new VisibilityToggleRunnableCopy(this));
  private View trackInfoView;
  private CacheRefreshTask13 loadTask;
  AudioService audioService;
  /**
   * -1 marks the theme as not yet resolved, and onCreate looks it up only then.
   */
  int themeId = -1;
  /**
   * Item whose track info is being fetched. It is saved in the bundle so a recreated activity
   * knows a fetch was under way, and postTrackInfo clears it when the fetch ends.
   */
  AudioItem pendingItem;
  Playlist playlist;
  private PlaybackMode streamType = PlaybackMode.STREAM;
  /**
   * Texts shown by the track-info dialog; setTrackInfo fills them and the bundle keeps them across
   * recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  int trackInfoScrollY;
  private Toast toast = null;
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  boolean showingTrackInfo;
  boolean paused = false;
  private boolean playlistExpandable;
  PlaylistLoadTask pendingTask;
  TrackInfoTask currentTask;
  /**
   * Compared with a live stream's URI by isNewTrack, and saved and restored with the instance
   * state.
   */
  volatile String lastHtml;
  /**
   * Last text given to setTrackTitle, kept even while no title view exists; the service receiver
   * compares it with the no-track string.
   */
  String statusText;
  private boolean needRefreshAction;
  /**
   * True only after a fresh create. The first updateListAdapter call that has both a playlist and
   * a bound service may start track 0, and then clears it.
   */
  boolean initialLoad;
  /**
   * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
   * replays it.
   */
  private boolean progressPending;
  /**
   * Gates binding the cache service in onStart and unbinding it in onStop.
   */
  boolean detached;
  private boolean retainingConfig;
  private MenuItem refreshMenuItem;
  /**
   * Created with the activity on the main thread, so runnables posted from finished background
   * tasks run there.
   */
  private final Handler handler = new Handler();
  SeekBar seekBar;
  /**
   * bindRequested stops a second bindService call from onStart or playTrack; onStop clears both
   * flags after unbinding.
   */
  boolean serviceBound = false;
  private boolean bindRequested = false;
  private int rotation = -1;

  // Runnable to continuously update seek bar
  Runnable seekUpdater = new ProgressUpdateRunnableCopy(this);

  private String describeTrack(AudioItem audioItem) {
    // Builds "title (artist, album, year)", leaving out empty parts and dropping the brackets when
    // all three are empty, and falls back to the URI alone when there is no title. For example,
    // title "Song", no artist, album "Live" and year "1967" give "Song (Live, 1967)".
    String songTitleText = "";
    if (audioItem != null) {
      String title = audioItem.getTitle();
      if ((title != null) && (title.length() > 0)) {
        String artist = audioItem.getArtist();
        String album = audioItem.getAlbum();
        String year = audioItem.getYear();
        
        boolean artistExists =
                    ((artist != null) && (artist.length() > 0)) ? true : false;
        boolean albumExists =
                    ((album != null) && (album.length() > 0)) ? true : false;
        boolean yearExists =
                    ((year != null) && (year.length() > 0)) ? true : false;
        
        if (artistExists || albumExists || yearExists) {
          songTitleText = title + " (";
          if (artistExists) {
            songTitleText += artist;
            if (albumExists) {
              songTitleText += ", " + album;
            }
            if (yearExists) {
              songTitleText += ", " + year;
            }
          } else if (albumExists) {
            songTitleText += album;
            if (yearExists) {
              songTitleText += ", " + year;
            }
          } else if (yearExists) {
            songTitleText += year;
          }
          songTitleText += ")";
        } else {
          songTitleText = title;
        }
        if (audioItem.showsUri()) {
          // The title is non-empty on this path, so the URI is always separated from it by a
          // space.
          if (songTitleText.length() > 0) {
            songTitleText += " ";
          }
          songTitleText += audioItem.getUri();
        }
      } else {
        String uri = audioItem.getUri();
        if ((uri != null) && (uri.length() > 0)) {
          songTitleText = audioItem.getUri();
        }
      }
    }
    
    // With neither a title nor a URI, an empty string is formatted, leaving just the listening_to
    // wording.
    return getString(R.string.listening_to, songTitleText);
  }

  private void setRingtone(int itemIdx, int ringtoneType) {
    // Checks run in order: external storage mounted, a playlist present, an item at a valid index,
    // not a live stream, and, for the ringtone type only, a telephony-capable device. Each failure
    // shows its own toast.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      if (playlist != null) {
        AudioItem audioItem = null;
        if (playlist.isValidIndex(itemIdx)) {
          audioItem = playlist.getItem(itemIdx);
        }
        
        if (audioItem != null) {
          if (audioItem.getSource().isLiveStream()) {
            String toastText =
              getString(R.string.unable_to_set_live_stream,
                        getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
          } else if (!isPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                           Toast.LENGTH_LONG).show();
          } else {
            // The item, the playlist's folder and the type go to SetRingtoneService, whose answer
            // comes back as RINGTONE_SET or ERROR to SetRingtoneReceiver.
            Intent intent =
              new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
            intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
            startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
                         Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
             .show();
      }
    } else {
      String toastText =
        getString(R.string.unable_to_set_no_external_storage,
                  getRingtoneTypeName(ringtoneType));
      
      Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
    }
  }

  private void loadPlaylist(long maxAgeMillisecs) {
    // Asks the manager to load the saved JSON file, passing the oldest acceptable age in
    // milliseconds; the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
    Intent intent =
      new Intent("com.DraleRo.OumKalthoum.Audio94047.PlaylistManager.action.LOAD",
                 null, this, Audio94047_PlaylistManager.class);
    intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
    intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    maxAgeMillisecs);
    startService(intent);
  }

  void updateListAdapter(ListView listview) {
    // A null listview skips everything, including autoplay. Otherwise the adapter is created once
    // and later only given the new playlist, so the list keeps the same adapter object.
    if (listview != null) {
      if (getListAdapter() == null) {
        PlaylistAdapter adapter =
          new PlaylistAdapter(this,
                              playlist,
                              R.layout.audio_list_row_audio94047);
        setListAdapter(adapter);
      } else {
        PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
        if (listAdapter != null) {
          listAdapter.setPlaylist(playlist);
        }
      }
      
      // restore the last position in the list
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      // Restores the row and pixel offset saved by saveListPosition; with nothing saved the list
      // goes to row 0 at offset 0.
      if (prefs != null) {
        int idx = prefs.getInt(LAST_LIST_IDX, 0);
        int top = prefs.getInt(LAST_LIST_TOP, 0);
        // The position is applied to the activity's own list view, not to the parameter.
        ListView lv = getListView();
        lv.setSelectionFromTop(idx, top);
      }
      
      // see if we should start playing now.
      if (initialLoad) {
        // Track 0 autoplays when the service is idle, or when it is stopped on a different
        // playlist. initialLoad stays set until a call sees both a playlist and a service, so a
        // later call made after binding can still autoplay.
        if ((playlist != null) && (audioService != null)) {
          boolean alreadyPlayingList =
            playlist.isSamePlaylist(audioService.getPlaylist());
          if (audioService.isIdle()
              || (audioService.isStopped() && !alreadyPlayingList)) {
            playTrack(0);
          }
          initialLoad = false;
        }
      }
    }
  }

  /**
   * Fills the track info fields from the item and its stream metadata.
   */
  void setTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
    // TrackMetadata.empty() is matched by reference, so only that shared instance counts as no
    // metadata. With a song title, the item title and the song title are joined by two line
    // separators, giving the item title, a blank line, then the song. A status of 0 reads offline
    // and any other value online; audioItem must not be null.
    if ((metadata != null) && (metadata != TrackMetadata.empty())) {
      String newline = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0) {
        trackInfoTitle = audioItem.getTitle() + newline + newline
                         + metadata.getSongTitle();
      } else {
        trackInfoTitle = audioItem.getTitle();
      }
      trackInfoShoutcast = new StringBuilder()
        .append(metadata.getStatus() != 0
                  ? getString(R.string.metadata_status_online)
                  : getString(R.string.metadata_status_offline))
        .append(newline)
        .append(getString(R.string.metadata_current_listeners,
                          Integer.valueOf(metadata.getCurrentListeners()),
                          Integer.valueOf(metadata.getUniqueListeners())))
        .append(newline)
        .append(getString(R.string.metadata_peak_listeners,
                          Integer.valueOf(metadata.getPeakListeners())))
        .append(newline)
        .append(getString(R.string.metadata_max_listeners,
                          Integer.valueOf(metadata.getMaxListeners())))
        .append(newline)
        .append(getString(R.string.metadata_bitrate,
                          Integer.valueOf(metadata.getBitrate())))
        .toString();
    } else {
      trackInfoTitle = audioItem.getTitle();
      trackInfoShoutcast = "";
    }
    // Artist, album and year are blanked on every call, so the dialog hides those sections for any
    // track shown through here.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = audioItem.getDescription();
  }

  /**
   * update the track info dialog with the track metadata.
   */
  void postTrackInfo(AudioItem audioItem, TrackMetadata track) {
    // The finished task and the pending item are cleared first, so onSaveInstanceState no longer
    // records a fetch in flight; the result is then posted to the main thread.
    currentTask = null;  // we are finished with the task
    pendingItem = null;
    
    if (handler != null) {
      handler.post(new TrackLoadRunnableCopy(this, audioItem, track));
    }
  }

  private void updateShuffleIndicator(PlayOrder shuffleMode) {
    // Any mode other than SHUFFLE shows the off icon.
    ImageView indicatorView =
      (ImageView)findViewById(R.id.indicator_shuffle);
    if (indicatorView != null) {
      switch (shuffleMode) {
        case SEQUENTIAL:
          indicatorView.setImageDrawable(getResources()
              .getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          indicatorView.setImageDrawable(getResources()
              .getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          indicatorView.setImageDrawable(getResources()
              .getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }
  }

  private void setShuffleMode(PlayOrder mode, String toastText) {
    // The activity's list is reshuffled every time SHUFFLE is chosen. The service's list gets the
    // same order, but it is reshuffled only when isSamePlaylist reports that it differs from the
    // activity's list, or when the activity has no list.
    if (playlist != null) {
      playlist.setPlayOrder(mode);
      // if we are shuffling, then start with a fresh set
      if (mode == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist servicePlaylist = (audioService != null)
                                        ? audioService.getPlaylist()
                                        : null;
    if (servicePlaylist != null) {
      servicePlaylist.setPlayOrder(mode);
      // if playlist has changed since service last got it,
      // then reset shuffle
      boolean isSame = (playlist != null)
                            ? servicePlaylist.isSamePlaylist(playlist)
                            : false;
      if ((mode == PlayOrder.SHUFFLE) && !isSame) {
        servicePlaylist.shuffle();
      }
    }
    updateShuffleIndicator(mode);
    
    // The mode name is committed to the file that getShuffleMode reads, so the indicators and menu
    // checks follow it from now on.
    SharedPreferences prefs =
      getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(PREF_NAME_PLAYLIST_MODE, mode.name());
        editor.commit();
      }
    }
    
    if ((toastText != null) && (toastText.length() > 0)) {
      showToast(toastText);
    }
  }

  private void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView indicatorView =
      (ImageView)findViewById(R.id.indicator_repeat);
    if (indicatorView != null) {
      switch (repeatMode) {
        case OFF:
          indicatorView.setImageDrawable(getResources()
              .getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          indicatorView.setImageDrawable(getResources()
              .getDrawable(R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          indicatorView.setImageDrawable(getResources()
                    .getDrawable(R.drawable.ic_indicator_repeat_all));
          break;
        default:
          indicatorView.setImageDrawable(getResources()
              .getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
  }

  private void setRepeatMode(RepeatMode mode, String toastText) {
    // The mode goes to the service as well as to the local list, so playback follows it at once;
    // the stored name is what getRepeatMode returns later.
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    updateRepeatIndicator(mode);
    
    SharedPreferences prefs =
      getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(PREF_NAME_REPEAT_MODE, mode.name());
        editor.commit();
      }
    }
    
    if ((toastText != null) && (toastText.length() > 0)) {
      showToast(toastText);
    }
  }

  void updatePlayPauseButtons(boolean isPlaying) {
    // A service playing another playlist forces isPlaying to false, so this screen shows play.
    // When both buttons are found, exactly one of them is visible; each is looked up on first use.
    isPlaying = isPlaying && isPlayingPlaylist();
    
    // update the play buttons
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      if (isPlaying) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (isPlaying) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  boolean isCached(String uri) {
    // True only with a bound cache service, a non-empty URI, and an existing file at the service's
    // path for that URI.
    return (cacheService != null) && (uri != null) && (uri.length() > 0)
           && new File(cacheService.getFilePath(uri)).exists();
  }

  boolean isNewTrack(String uri) {
    // A null URI is not new; any other URI is new unless it equals lastHtml.
    boolean isNew =
      ((uri != null) && !uri.equals(lastHtml)) ? true : false;
    return isNew;
  }

  void playTrack(int trackIdx) {
    if (playlist != null) {
      // Marks the track current in the local list first. Then, if the adapter has an item there
      // and the service is bound, the list is handed to the service before the play Intent
      // carrying the index is sent. The list adapter must already be set, since getItem is called
      // on it.
      playlist.setCurrentIndex(trackIdx);
    }
    
    ListAdapter adapter = getListAdapter();
    
    AudioItem item = (AudioItem)adapter.getItem(trackIdx);
    
    if ((item != null) && (audioService != null)) {
      // set the playlist before sending the Intent to play.
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setAutoPlay(false);
      
      // send an Intent to play.
      Intent playIntent =
        new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      playIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", trackIdx);
      startService(playIntent);
      // Dropping the cached title view makes the next updateSeekBar call set the title from the
      // service's now-playing text.
      titleView = null;
      if (serviceBound) {
        updateSeekBar();
      } else {
        // Not yet bound, so the service is bound with the same play Intent; bindRequested keeps
        // onStart from binding a second time.
        bindRequested = true;
        bindService(playIntent, serviceConnection, BIND_AUTO_CREATE);
      }
    }
  }

  void syncServicePlaylist(Playlist newPlaylist) {
    // When the service holds a list that is not identical to the activity's, the new list is
    // handed over only if isSamePlaylist matches it; otherwise the method returns and the service
    // keeps its own list. When the service holds no list, the new one is simply handed over.
    if ((audioService != null) && (newPlaylist != null)) {
      Playlist givenPlaylist = audioService.getPlaylist();
      if (givenPlaylist != null) {
        Playlist.checkState();
        // carry the service's current track over to the new playlist
        if (!givenPlaylist.isIdenticalTo(playlist)) {
          if (!givenPlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // The service list's current index is carried over while that slot still holds the
          // service's current item; otherwise the item is looked up in the new list by item and
          // then by URI. For example, a service at index 4 whose item now sits at 7 gets 7, while
          // an index of -1 or out of range leaves the new list's own index.
          int idx = givenPlaylist.getCurrentIndex();
          if ((idx == -1) || !AudioItem.isSame(givenPlaylist.getItem(idx),
                                               audioService.getCurrentItem())) {
            AudioItem serviceCurrentItem = audioService.getCurrentItem();
            if (serviceCurrentItem != null) {
              idx = newPlaylist.indexOf(serviceCurrentItem);
              if (idx == -1) {
                idx = newPlaylist.indexOfUri(serviceCurrentItem.getUri());
              }
            } else {
              idx = -1;
            }
          }
          if (newPlaylist.isValidIndex(idx)) {
            newPlaylist.setCurrentIndex(idx);
          }
        }
        // The service's player state is copied whether or not an index was carried.
        newPlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  private void showToast(String toastText) {
    // One Toast is reused, so a quick run of mode toggles updates a single message instead of
    // queueing several.
    if ((toastText != null) && (toastText.length() > 0)) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(toastText);
        toast.show();
      }
    }
  }

  private String getRingtoneTypeName(int type) {
    String ringtoneTypeStr = null;
    
    // Maps the three RingtoneManager types to display names; any other value throws
    // IllegalArgumentException.
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        ringtoneTypeStr = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        ringtoneTypeStr = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        ringtoneTypeStr =
          getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    
    return ringtoneTypeStr;
  }

  private void setTotalTimeText(String timeText) {
    if (totalTimeView == null) {
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(timeText);
    }
  }

  final void setCurrentTimeText(String timeText) {
    if (currentTimeView == null) {
      // The view is looked up on first use and then cached; showCurrentTime acts only after this
      // has run once.
      currentTimeView =
        (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(timeText);
    }
  }

  final void expandPlaylist() {
    Intent intent =
      new Intent("com.DraleRo.OumKalthoum.Audio94047.PlaylistManager.action.EXPAND",
                 null, getApplicationContext(), Audio94047_PlaylistManager.class);
    
    // Builds a playlist with the id and the stored modes but without calling setTracks, and parks
    // it as the manager's current playlist. The resource array ids then let the manager fill it,
    // with the outcome arriving as PLAYLIST_EXPANDED or ERROR. The local variable shadows the
    // field, so the list on screen doesn't change until that broadcast.
    Playlist playlist =
      new PlaylistExpander(this).setId(PLAYLIST_ID)
                                .setSource(PlaylistSource.AUTOMATIC)
                                .setPlayOrder(getShuffleMode())
                                .setRepeatMode(getRepeatMode())
                                .setOwner(this.getClass().getName())
                                .build();
    
    if (playlist != null) {
      Audio94047_PlaylistManager.setCurrentPlaylist(playlist);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                      R.array.Audio94047_track_files);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                      R.array.Audio94047_track_titles);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                      R.array.Audio94047_track_descriptions);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                      R.array.Audio94047_track_types);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                      PLAYLIST_FILENAME);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    } else {
      // If the build fails the user is told, and the list is refreshed with whatever playlist the
      // screen already has.
      Toast.makeText(this, R.string.unable_to_expand_playlist,
                     Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
  }

  final void setTrackTitle(String title) {
    // statusText is set before the view lookup, so the text reaches the saved state even when no
    // title view exists.
    statusText = title;
    
    if (titleView == null) {
      titleView =
        (TextView)findViewById(R.id.track_title);
    }
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  final RepeatMode getRepeatMode() {
    RepeatMode mode = null;
    
    // Preferences decide the mode: the stored name, or OFF when none is stored, and valueOf throws
    // IllegalArgumentException for a stored name that doesn't match. The playlist and service
    // fallbacks run only if getSharedPreferences returns null.
    SharedPreferences prefs =
      getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (prefs != null) {
      String modeStr =
        prefs.getString(PREF_NAME_REPEAT_MODE, RepeatMode.OFF.name());
      mode = RepeatMode.valueOf(modeStr);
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

  final PlayOrder getShuffleMode() {
    PlayOrder mode = null;
    
    // Same scheme as getRepeatMode, defaulting to SEQUENTIAL.
    SharedPreferences prefs =
      getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (prefs != null) {
      String modeStr = prefs.getString(PREF_NAME_PLAYLIST_MODE,
                                       PlayOrder.SEQUENTIAL.name());
      mode = PlayOrder.valueOf(modeStr);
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

  private void saveListPosition() {
    int top, idx;
    
    // Saves the first visible row and the pixel top of its view. Row 12 scrolled 30 pixels out of
    // sight is saved as 12 and -30, which setSelectionFromTop restores to the same spot.
    idx = getListView().getFirstVisiblePosition();
    
    // save the current position in the list
    View cell = getListView().getChildAt(0);
    top = (cell == null) ? 0 : cell.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt(LAST_LIST_IDX, idx);
        editor.putInt(LAST_LIST_TOP, top);
        // The player state and the current index are recorded too, when a playlist exists.
        if (playlist != null) {
          editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
          editor.putInt(CURRENT_TRACK_NBR, playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  final boolean isPlayingPlaylist() {
    // The check behind most UI updates: a bound service whose playlist isSamePlaylist considers
    // the same as this screen's.
    boolean isPlaying = audioService != null && 
        (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    return isPlaying;
  }

  void showCurrentTime() {
    // Does nothing until setCurrentTimeText has looked up currentTimeView.
    if ((progressTicker != null) && (currentTimeView != null)) {
      progressTicker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  private boolean isPhone() {
    boolean isPhone = false;
    
    // A missing TelephonyManager counts as a phone; otherwise any phone type other than none does.
    TelephonyManager tm =
      (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    if (tm != null) {
      if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
        isPhone = true;
      }
    } else {
      isPhone = true;
    }
    
    return isPhone;
  }

  private Intent createShareIntent() {
    Intent ret = null;
    
    // Text is chosen in this order. First, the service's now-playing text wrapped in listening_to,
    // unless it is the no-track string, plus the URI when the track shows it. Next, the playlist's
    // current item through describeTrack. Last, listening_to with the app title.
    String songTitleText = "";
    if ((audioService != null) && audioService.hasTrack()) {
      String title = audioService.getNowPlayingText();
      if ((title != null) && (title.length() > 0) &&
          !title.equals(this.getString(R.string.no_track))) {
        songTitleText =
          getString(R.string.listening_to, title);
      }
      AudioItem track = audioService.getCurrentItem();
      if ((track != null) && track.showsUri()) {
        if (songTitleText.length() > 0) {
          songTitleText += " ";
        }
        songTitleText += track.getUri();
      }
    } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
      songTitleText = describeTrack(playlist.getCurrentItem());
    }
    // Also reached when the service has a track but offers neither usable text nor a shown URI.
    if (songTitleText.length() == 0) {
      songTitleText = getString(R.string.listening_to,
                                ThemeHelper.getAppTitle(this, themeId));
    }
    
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, songTitleText);
    ret = intent;
    
    return ret;
  }

  private void showRefreshProgress() {
    // Without the menu item yet, the request is only recorded in progressPending, and
    // onCreateOptionsMenu calls back here once the item exists.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    } else {
      progressPending = true;
    }
  }

  void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  final void hideRefreshProgress() {
    // progressPending is cleared too, so a spinner requested earlier doesn't appear later.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressPending = false;
  }

  final void updateSeekBar() {
    // Looked up on every call, because onStop nulls the field.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      // The bar is disabled unless the service plays this screen's playlist, so dragging it can't
      // seek another list.
      if ((audioService != null) && isPlayingPlaylist()) {
        seekBar.setEnabled(true);
        
        if (audioService.hasTrack()) {
          // The maximum is the service's duration, and POSITION_CHANGED broadcasts set progress in
          // the same units.
          seekBar.setMax(audioService.getDuration());
          if (titleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          
          int pos = audioService.getPosition();
          // A position of -1 is shown as 0 and 0:00; a duration of -1 likewise shows 0:00 as the
          // total.
          if (pos != -1) {
            seekBar.setProgress(pos);
            setCurrentTimeText(TimeFormatter.format(pos));
          } else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
          
          int duration = audioService.getDuration();
          if (duration != -1){
            setTotalTimeText(TimeFormatter.format(duration));
          } else {
            setTotalTimeText("0:00");
          }
          
          if (audioService.isPlaying()) {
            // Only a playing service schedules the updater, one second out.
            seekBar.postDelayed(seekUpdater, 1000);
          }
        } else {
          // the audio is not set up yet
          seekBar.setProgress(0);
        }
        // A fresh listener replaces any earlier one on each call.
        seekBar.setOnSeekBarChangeListener(new SeekBarListenerCopy(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
      }
    }
  }

  final void savePlaylist() {
    Intent intent =
      new Intent("com.DraleRo.OumKalthoum.Audio94047.PlaylistManager.action.SAVE",
                 null, this, Audio94047_PlaylistManager.class);
    intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
    // The playlist isn't in the Intent, so it has to be parked as the manager's current playlist
    // before the service starts; completion comes back as PLAYLIST_SAVED.
    Audio94047_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  void blinkCurrentTime() {
    if (progressTicker != null) {
      progressTicker.start();
    }
  }

  void updateModeIndicators() {
    // The indicators follow the stored preferences, not the playlist's own modes.
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }

  @Override
  protected void onActivityResult(
    int requestCode, int resultCode, Intent data) {
    
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // AdManager runs before the default back handling, which may finish the activity.
    AdManager.onActivityPostResume(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    if (v != null) {
      int id = v.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          // Play hands the playlist over again and starts at its current index, or at 0 when there
          // is no playlist.
          audioService.setPlaylist(playlist);
          audioService.refresh();
          Intent intent =
            new Intent(audioService.getPlayAction(),
                       null, this, audioService.getClass());
          int trackNbr = (playlist != null)
                              ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", trackNbr);
          intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          Intent intent =
            new Intent(audioService.getPauseAction(),
                       null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          Intent intent =
            new Intent(audioService.getStopAction(),
                       null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.prev) {
        // With the service on this list, prev goes through the service. Otherwise only the local
        // current index moves and the rows redraw, without starting playback; next works the same
        // way below.
        if (isPlayingPlaylist()) {
          Intent intent =
            new Intent(audioService.getPrevAction(),
                       null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist,
                         Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlayingPlaylist()) {
          Intent intent =
            new Intent(audioService.getNextAction(),
                       null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.moveToNext(TrackChangeReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist,
                         Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // toggle the shuffle mode
        if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
          setShuffleMode(PlayOrder.SHUFFLE,
                               getString(R.string.audio_shuffle_is_on));
        } else {
          // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
          setShuffleMode(PlayOrder.SEQUENTIAL,
                               getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        // toggle the repeat mode
        RepeatMode repeatMode = getRepeatMode();
        // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at each
        // step.
        switch (repeatMode) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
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

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean processed = true;
    
    // The item id carries the list position set in onCreateContextMenu and the group id carries
    // the action; listOffset turns the position into a playlist index. An id of -1, or a group not
    // listed here, goes to the superclass.
    int selectedItemIdx = item.getItemId();
    if (selectedItemIdx != -1) {
      selectedItemIdx += listOffset;
      
      switch (item.getGroupId()) {
        
        // The ringtone, notification and alarm actions are gated by their flags here as well as
        // when the menu is built.
        case RINGTONE_ITEM:
          if (ringtoneEnabled) {
            setRingtone(selectedItemIdx, RingtoneManager.TYPE_RINGTONE);
          }
          break;
          
        case NOTIFICATION_ITEM:
          if (notificationEnabled) {
           setRingtone(selectedItemIdx, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
          
        case ALARM_ITEM:
          if (alarmEnabled) {
            setRingtone(selectedItemIdx, RingtoneManager.TYPE_ALARM);
          }
          break;
          
        // Shares the row's describeTrack text as plain text, with the app title filling in if that
        // text is empty.
        case SHARE_ITEM:
          if (shareEnabled) {
            Intent intent = null;
            
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(selectedItemIdx);
              if (audioItem != null) {
                String songTitleText = describeTrack(audioItem);
                if (songTitleText.length() == 0) {
                  songTitleText =
                    getString(R.string.listening_to,
                              ThemeHelper.getAppTitle(this, themeId));
                }
                
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, songTitleText);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                               Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist,
                             Toast.LENGTH_LONG).show();
            }
            
            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
          
        // Cancels any download of the row's URI in the bound cache service; without a bound
        // service nothing happens.
        case REMOVE_FROM_CACHE:
          if ((playlist != null) && (cacheService != null)) {
            AudioItem audioItem = playlist.getItem(selectedItemIdx);
            if (audioItem != null) {
              cacheService.cancelDownload(audioItem.getUri());
            }
          }
          break;
        // The cached copy is deleted directly when the cache service is bound, and otherwise
        // through a DELETE Intent to it.
        case DELETE_FILE:
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(selectedItemIdx);
            if (audioItem != null) {
              String uri = audioItem.getUri();
              if (cacheService != null) {
                cacheService.deleteCache(uri);
              } else {
                Intent deleteIntent =
                  new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE",
                             null, getApplicationContext(),
                             AudioCacheService.class);
                deleteIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", uri);
                startService(deleteIntent);
              }
            }
          }
          break;
        case PLAY:
          playTrack(selectedItemIdx);
          break;
        case PLAY_PLAYLIST:
          playTrack(selectedItemIdx);
          break;
        // JUST_DOWNLOAD and DOWNLOAD_WHEN_PLAYED differ only in the third startDownload argument
        // and the AUTOPLAY extra, false here and true below. Both skip live streams and items that
        // aren't cacheable.
        case JUST_DOWNLOAD:
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(selectedItemIdx);
            if ((audioItem != null) && audioItem.isCacheable()
                && !audioItem.getSource().isLiveStream()) {
              if (cacheService != null) {
                cacheService.startDownload(audioItem.getUri(), false, false);
              } else {
                Intent cacheIntent =
                  new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
                             null, getApplicationContext(),
                             AudioCacheService.class);
                cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
                cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                startService(cacheIntent);
              }
            }
          }
          break;
          
        case DOWNLOAD_WHEN_PLAYED:
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(selectedItemIdx);
            if ((audioItem != null) && audioItem.isCacheable()
                && !audioItem.getSource().isLiveStream()) {
              if (cacheService != null) {
                cacheService.startDownload(audioItem.getUri(), false, true);
              } else {
                Intent servCacheIntent =
                  new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
                             null, getApplicationContext(),
                             AudioCacheService.class);
                servCacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
                servCacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
                startService(servCacheIntent);
              }
            }
          }
          break;
        // Only records the item and opens the progress dialog; the metadata fetch starts in
        // onPrepareDialog.
        case TRACK_INFO:
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(selectedItemIdx);
            if (audioItem != null) {
              audioItem.getSource().isLiveStream();
              pendingItem = audioItem;
              showDialog(GETTING_TRACK_INFO_DIALOG);
            }
          }
          break;
        // Pause and stop act only on the row that is current in the list the service plays; any
        // other row is ignored.
        case PAUSE_PLAYLIST:
          boolean doPause = false;
          if ((audioService != null) && (playlist != null) &&
              playlist.isSamePlaylist(audioService.getPlaylist())) {
            // make sure that the pause option is available...
            boolean isSelected = playlist.isCurrentIndex(selectedItemIdx);
            if (isSelected) {
              doPause = true;
            }
          }
          if (doPause) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent =
              new Intent(audioService.getPauseAction(),
                         null, this, audioService.getClass());
            startService(intent);
          }
          break;
        case STOP_PLAYLIST:
          boolean doStop = false;
          if ((audioService != null) && (playlist != null) &&
              playlist.isSamePlaylist(audioService.getPlaylist())) {
            // make sure that the stop option is available...
            boolean isSelected = playlist.isCurrentIndex(selectedItemIdx);
            if (isSelected) {
              doStop = true;
            }
          }
          if (doStop) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent stopIntent =
              new Intent(audioService.getStopAction(),
                         null, this, audioService.getClass());
            startService(stopIntent);
          }
          break;
        // For the current row of the playing list, the service seeks to 0 and the cache's saved
        // progress is zeroed. For any other row only the cache progress is zeroed, and only with a
        // bound cache service; rows redraw when something changed.
        case RESET_PLAYLIST:
          if ((audioService != null) && (playlist != null)) {
            boolean changed = false;
            if (playlist.isSamePlaylist(audioService.getPlaylist())
                && playlist.isCurrentIndex(selectedItemIdx)) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (cacheService != null) {
                cacheService.setProgress(playlist.getUriAt(selectedItemIdx), 0);
              }
              changed = true;
            } else if (cacheService != null) {
              cacheService.setProgress(playlist.getUriAt(selectedItemIdx), 0);
              changed = true;
            }
            if (changed) {
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        default:
          processed = super.onContextItemSelected(item);
      }
    } else {
      processed = super.onContextItemSelected(item);
    }
    return processed;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Builds the controls and list, restores dialog and flag state from the bundle, and then
    // obtains the playlist directly or through the playlist manager.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    
    ViewStub mcStub = (ViewStub)findViewById(R.id.music_controls);
    if (mcStub != null) {
      mcStub.setLayoutResource(R.layout.music_controls);
      // -1 lets the inflated layout keep its own id.
      mcStub.setInflatedId(-1);
      View stubView = mcStub.inflate();
      if (stubView == null) {
        mcStub.setVisibility(View.GONE);
      } else {
        TextView titleView =
          (TextView)stubView.findViewById(R.id.track_title);
        if (titleView != null) {
          // A parse failure throws IllegalArgumentException and leaves the default color.
          String textColor = "#bebebe";
          try {
            titleView.setTextColor(ColorParser.parseColor(textColor));
          } catch (IllegalArgumentException e) {
            // keep the default color
          }
        }
      }
    }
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
    
    View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleBox != null) {
      shuffleBox.setOnClickListener(this);
    }
    View repeatBox = findViewById(R.id.indicator_repeat_box);
    if (repeatBox != null) {
      repeatBox.setOnClickListener(this);
    }
    
    if (themeId == -1) {
      themeId = ThemeHelper.getThemeId((Context) this);
    }
    
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ThemeHelper.setupActionBar(actionBar, false,
                                 homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
      ThemeHelper.applyTheme(this, actionBar, themeId);
    }
    
    ListView listView = getListView();
    // Long presses on rows open the menu built in onCreateContextMenu.
    this.registerForContextMenu(listView);
    
    backgroundImage =
        (ImageView)findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.loadImage(backgroundImage,
                       getResources(),
                       R.drawable.audio94047_background_image);
    }
    
    // Ends up true when, before recreation, the track-info dialog was showing or its data was
    // still being fetched.
    boolean gettingTrackInfo = false;
    if (savedInstanceState != null) {
      showingTrackInfo =
          savedInstanceState.getBoolean(PROP_SHOWING_TRACK_INFO);
      lastHtml = savedInstanceState.getString(PROP_LAST_BAD7_HTML);
      {
        String msg = "got mLastBad7Html: " + lastHtml;
      }
      pendingItem = (AudioItem)savedInstanceState.getParcelable(PROP_GETTING_TRACK_INFO);
      gettingTrackInfo = (pendingItem != null) ? true : showingTrackInfo;
      trackInfoTitle = savedInstanceState.getString(PROP_TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(PROP_TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(PROP_TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(PROP_TRACK_INFO_YEAR);
      trackInfoShoutcast =
        savedInstanceState.getString(PROP_TRACK_INFO_SHOUTCAST);
      trackInfoDescription =
        savedInstanceState.getString(PROP_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(PROP_TRACK_INFO_SCROLL_Y, 0);
      statusText = savedInstanceState.getString(PROP_STATUS_TEXT);
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressPending =
        savedInstanceState.getBoolean(PROP_START_PROGRESS_WHEN_ACTION_READY);
      needRefreshAction =
                  savedInstanceState.getBoolean(PROP_NEED_REFRESH_ACTION);
      playlistExpandable = 
                   savedInstanceState.getBoolean(PROP_PLAYLIST_IS_EXPANDABLE);
    }
    
    // Only a fresh start may autoplay; a recreated activity leaves the service as it is.
    initialLoad = (savedInstanceState == null) ? true : false;
    
    // When the manager isn't busy, an expandable list is loaded from the saved file and a fixed
    // one is built straight from the resource arrays. When the manager is busy, its broadcast will
    // deliver the list.
    if (!Audio94047_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable =
        Playlist.isExpandable(this,
                                             R.array.Audio94047_track_types,
                                             R.array.Audio94047_track_files);
      if (playlistExpandable) {
        // show the refresh icon
        needRefreshAction = true;
        
        // Accepts a saved file up to 24 hours old (86,400,000 ms), and passes 0 while track info
        // is up or being fetched.
        long maxAge = (!showingTrackInfo && !gettingTrackInfo)
                            ? (long)(1000) * (long)(60) * (long)(60) * (long)(24)
                            : 0;
        loadPlaylist(maxAge);
      } else {
        Playlist newPlaylist =
          new PlaylistExpander(this).setId(PLAYLIST_ID)
                                    .setTracks(this,
                                                   R.array.Audio94047_track_files,
                                                   R.array.Audio94047_track_titles,
                                                   R.array.Audio94047_track_descriptions,
                                                   R.array.Audio94047_track_types)
                                    .setSource(PlaylistSource.AUTOMATIC)
                                    .setPlayOrder(getShuffleMode())
                                    .setRepeatMode(getRepeatMode())
                                    .setOwner(this.getClass().getName())
                                    .build();
        playlist = newPlaylist;

        updateListAdapter(listView);
      }
    } else {
      // After recreation these flags came from the bundle, so only a fresh start asks the
      // resources again.
      if (savedInstanceState == null) {
        needRefreshAction =
          Playlist.isExpandable(this,
                                                R.array.Audio94047_track_types,
                                                R.array.Audio94047_track_files);
        playlistExpandable = needRefreshAction;
      }
      if (Audio94047_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    
    // Volume keys adjust the music stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

    ThemeHelper2.apply(this);
    
    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      rotation = display.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(
    ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    super.onCreateContextMenu(menu, v, menuInfo);
    
    AdapterView.AdapterContextMenuInfo info =
        (AdapterView.AdapterContextMenuInfo)menuInfo;
    
    // Only rows with a valid playlist index get a menu. Item ids carry info.position without
    // listOffset, which onContextItemSelected adds back.
    int idx = info.position;
    idx += listOffset;
    if ((playlist != null) && (playlist.isValidIndex(idx))) {
      AudioItem item =
        playlist.getItem(idx);
      
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        
        menu.add(TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      
      // The ringtone option appears only on devices with telephony.
      if (ringtoneEnabled && isPhone()) {
        menu.add(RINGTONE_ITEM, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(NOTIFICATION_ITEM, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(ALARM_ITEM, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(SHARE_ITEM, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    
    Dialog dialog = null;
    
    // Managed dialogs are created once per id and reused; their contents are filled each time in
    // onPrepareDialog.
    switch (id) {
      case ABOUT_DIALOG:
        dialog = AboutDialogBuilder.buildAboutDialog(this);
        break;
      case GETTING_TRACK_INFO_DIALOG:
        // Cancelling the progress dialog goes to CancelTaskDialogListener3.
        dialog = new ProgressDialog(this);
        ((ProgressDialog)dialog)
          .setMessage(getString(R.string.getting_track_info));
        ((ProgressDialog)dialog).setIndeterminate(true);
        ((ProgressDialog)dialog).setOnCancelListener(new CancelTaskDialogListener3(this));
        break;
      case TRACK_INFO_DIALOG:
        LayoutInflater inflater =
          LayoutInflater.from(this);
        // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
        // scroll position.
        trackInfoView =
          inflater.inflate(R.layout.audio_track_info, null);
        dialog =
          new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok,
              new ResetFlagOnClick(this))
            .setOnCancelListener(
              new ResetFlagOnCancel(this))
              .create();
        break;
      default:
        dialog = super.onCreateDialog(id);
    }
    
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    // The share intent is built when the menu is created, so it describes the track playing at
    // that moment.
    if (shareMenuEnabled) { 
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider provider =
                    (ShareActionProvider)item.getActionProvider();
        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          provider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item exists only for expandable playlists, and a spinner requested earlier
    // appears once the item is available.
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

  @Override
  protected void onDestroy() {
    AdManager.onActivityDestroyed(this);

    super.onDestroy();
    
    
    // Cancels any track-info fetch and drops references; the background image's drawables are
    // cleared so the view stops holding them.
    if (currentTask != null) {
      currentTask.cancel(true);
      currentTask = null;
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
    
    int trackIdx = position + listOffset;
    // A negative index is not played, but the superclass still receives the click.
    if (trackIdx >= 0) {
      playTrack(trackIdx);
    }
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean handled = false;
    
    // Items not handled here go to ThemeHelper and then to the superclass. Shuffle items leave
    // handled false, so they are passed on after the mode is set.
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(),
              null,
              this,
              audioService.getClass());
          startService(intent);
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
        setShuffleMode(PlayOrder.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setShuffleMode(PlayOrder.SEQUENTIAL, null);
        break;
      // Repeat items change the mode only when a playlist exists.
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
      // Shows the no_current_track toast whatever the state.
      case R.id.goto_current_track:
        if (playlist != null) {
          AudioService service = audioService;
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
    }

    handled = handled ? true : ThemeHelper.handleOptionsItem(this, item);
    handled = handled ? true : super.onOptionsItemSelected(item);
    return handled;
  }

  @Override
  protected void onPause() {
    
    AdManager.onActivityPaused(this);

    super.onPause();
    
    // The position is saved on every pause, and updateListAdapter restores it.
    saveListPosition();
    
    retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    
    if (id == TRACK_INFO_DIALOG) {
      // The info dialog is filled only while showingTrackInfo is set. Each section is hidden along
      // with its heading and divider when its text is empty.
      if (showingTrackInfo && (trackInfoView != null)) {
      TextView titleView =
        (TextView)trackInfoView.findViewById(R.id.title_text);
      if (titleView != null) {
        if ((trackInfoTitle != null) &&
            (trackInfoTitle.length() > 0)) {
          titleView.setText(trackInfoTitle);
        } else {
          // An empty title shows a placeholder instead of a blank line.
          titleView.setText(getString(R.string.track_has_no_title));
        }
      }
      
      View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
      View artistLine = trackInfoView.findViewById(R.id.artist_line);
      TextView artistView =
          (TextView)trackInfoView.findViewById(R.id.artist_text);
      if ((trackInfoArtist != null) &&
          (trackInfoArtist.length() > 0)) {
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
      TextView albumView =
          (TextView)trackInfoView.findViewById(R.id.album_text);
      if ((trackInfoAlbum != null) &&
          (trackInfoAlbum.length() > 0)) {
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
      TextView yearView =
          (TextView)trackInfoView.findViewById(R.id.year_text);
      if ((trackInfoYear != null) &&
          (trackInfoYear.length() > 0)) {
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
      TextView shoutcastView =
          (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
      if ((trackInfoShoutcast != null) &&
          (trackInfoShoutcast.length() > 0)) {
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
      TextView descriptionView =
          (TextView)trackInfoView.findViewById(R.id.description_text);
      if ((trackInfoDescription != null) &&
          (trackInfoDescription.length() > 0)) {
        if (descriptionHeading != null) {
          descriptionHeading.setVisibility(View.VISIBLE);
        }
        if (descriptionLine != null) {
          descriptionLine.setVisibility(View.VISIBLE);
        }
        if (descriptionView != null) {
          descriptionView.setText(trackInfoDescription);
          descriptionView.setVisibility(View.VISIBLE);
          ScrollView scrollview =
            (ScrollView) trackInfoView.findViewById(R.id.scrollview);
          if (scrollview != null) {
            // The scroll restore is posted so it runs after the new text is laid out.
            scrollview.post(new ScrollToPositionRunnable10(this, scrollview));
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
    } else if (id == GETTING_TRACK_INFO_DIALOG) {
      // Chooses how to fetch metadata for the pending item; each path ends in a task listener or a
      // posted runnable.
      AudioItem item = pendingItem;
      if (item != null) {
        if (item.getSource().isLiveStream()) {
          // A live stream whose URI matches lastHtml skips the fetch and posts empty metadata
          // right away.
          if (isNewTrack(item.getUri())) {
            pendingItem = item;
            AudioTrackLoadListener listener = new AudioTrackLoadListener(this, item);
            currentTask = new MetadataTask2(listener);
            ((MetadataTask2)currentTask).execute(item.getUri());
          } else {
            postTrackInfo(item, TrackMetadata.empty());
          }
        } else {
          pendingItem = item;
          PlayerPlaylistInfoListener listener = new PlayerPlaylistInfoListener(this, item);
          // A bundled asset is opened at folder plus "/" plus URI: folder "tracks" and URI "a.mp3"
          // give "tracks/a.mp3". A null or empty folder leaves the URI unchanged.
          if (item.isAsset()) {
            currentTask = new MetadataExtractTask(listener);
            try {
              String trackFile = item.getUri();
              String folder = playlist != null ? playlist.getFolder() : PLAYLIST_ID;
              if ((folder != null) && !"".equals(folder)) {
                trackFile = folder + "/" + trackFile;
              }
              ((MetadataExtractTask)currentTask)
                .execute(getAssets().openFd(trackFile));
            } catch (IOException e) {
              // On failure the task and the item are cleared, and ApplyPlaylistInfoRunnable is
              // posted with the item.
              e.printStackTrace();
              currentTask = null;
              pendingItem = null;
              if (handler != null) {
                handler.post(new ApplyPlaylistInfoRunnable(this, item));
              }
            }
          } else {
            // Other items are read from their URI by MetadataLoadTask.
            currentTask = new MetadataLoadTask(listener);
            ((MetadataLoadTask)currentTask).execute(item.getUri());
          }
        }
      } else {
        // With no pending item, an error runnable is posted.
        if (handler != null) {
          handler.post(new ShowTrackInfoErrorRunnable(this));
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    
    // Runs before each display, so the checked shuffle and repeat items follow the stored
    // preferences even after a toggle button changed them.
    MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
    if (menuItem != null) {
      SubMenu shuffleMenu = menuItem.getSubMenu();
      if (shuffleMenu != null) {
        MenuItem shuffleOption =
          shuffleMenu.findItem((getShuffleMode() == PlayOrder.SEQUENTIAL)
                                ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
        if (shuffleOption != null) {
          shuffleOption.setChecked(true);
        }
      }
    }
    
    menuItem = menu.findItem(R.id.repeat_mode);
    if (menuItem != null) {
      SubMenu repeatMenu = menuItem.getSubMenu();
      if (repeatMenu != null) {
        RepeatMode repeatMode = getRepeatMode();
        MenuItem repeatModeItem = null;
        switch (repeatMode) {
          case OFF:
            repeatModeItem = repeatMenu.findItem(R.id.repeat_mode_off);
            break;
          case ONE_TRACK:
            repeatModeItem = repeatMenu.findItem(R.id.repeat_mode_single);
            break;
          case ALL_TRACKS:
            repeatModeItem = repeatMenu.findItem(R.id.repeat_mode_all);
            break;
          default:
            repeatModeItem = repeatMenu.findItem(R.id.repeat_mode_off);
            break;
        }
        if (repeatModeItem != null) {
          repeatModeItem.setChecked(true);
        }
      }
    }
    
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // On return from the background, an expandable list is refreshed from the manager's last
    // status. EXPANDED triggers a new expand, SAVED a load accepting a file up to 24 hours old,
    // and any other status changes nothing.
    if (playlistExpandable) {
      AdManager.isEnabled();
      
      PlaylistStatus status = Audio94047_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(1000 * 60 * 60 * 24);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    
    super.onRestoreInstanceState(savedInstanceState);
    
    // The list state is held until onResume, which runs after this and applies it once.
    listState = savedInstanceState.getParcelable(PROP_LIST_STATE);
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
    // Marks a configuration change in progress; onPause clears the flag.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    
    super.onSaveInstanceState(outState);
    
    listState = getListView().onSaveInstanceState();
    outState.putParcelable(PROP_LIST_STATE, listState);
    
    // Saved only while a fetch is in flight, which lets onCreate tell that case apart.
    if (pendingItem != null) {
      outState.putParcelable(PROP_GETTING_TRACK_INFO, pendingItem);
    }
    
    outState.putString(PROP_LAST_BAD7_HTML, lastHtml);
    outState.putBoolean(PROP_SHOWING_TRACK_INFO, showingTrackInfo);
    
    // The scroll offset is read from the dialog only while it is showing; otherwise none is
    // written and onCreate reads 0.
    if (showingTrackInfo && (trackInfoView != null)) {
      View scrollview =
          trackInfoView.findViewById(R.id.scrollview);
      if (scrollview != null) {
        trackInfoScrollY = scrollview.getScrollY();
        outState.putInt(PROP_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
      }
    }
    outState.putString(PROP_TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(PROP_TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(PROP_TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(PROP_TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(PROP_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(PROP_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    outState.putBoolean(PROP_START_PROGRESS_WHEN_ACTION_READY,
                        progressPending);
    outState.putBoolean(PROP_NEED_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(PROP_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    outState.putString(PROP_STATUS_TEXT, statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();
    AdManager.onActivityStarted(this);

    ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);
    
    // The playback mode is re-read from preferences on every start.
    streamType = PodcastPreferences.getPlaybackMode(this);
    
    // The audio service is bound once per start, and bindRequested stays set until onStop unbinds.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent intent =
          new Intent("com.DraleRo.OumKalthoum.audio.action.START",
              null, this, AudioService.class);
      intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
      bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }
    // The cache service is bound too; its connection selects this screen's cache file.
    if (!detached) {
      bindService(new Intent(this, AudioCacheService.class), playerConnection, BIND_AUTO_CREATE);
    }
    
    if (audioReceiver == null) {
      IntentFilter intentFilter =
        new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new Audio94047$AudioServiceReceiver(this);
      if (audioReceiver != null) {
        registerReceiver(audioReceiver, intentFilter);
      }
    }
    
    if (ringtoneReceiver == null) {
      IntentFilter intentFilter = 
        new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio94047$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, intentFilter);
      }
    }
    
    if (playlistReceiver == null) {
      IntentFilter intentFilter =
        new IntentFilter(
          "com.DraleRo.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.DraleRo.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.DraleRo.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.DraleRo.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.DraleRo.OumKalthoum.Audio94047.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Audio94047$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, intentFilter);
      }
    }
    
    // Brings the bar and buttons up to date with whatever service is bound at this point; with
    // none, the bar is disabled.
    updateSeekBar();
  }

  @Override
  protected void onStop() {
    super.onStop();
    
    if (playlistExpandable) {
      // Saving is skipped while the manager is already saving or expanding this list.
      if (!Audio94047_PlaylistManager.isSavingOrExpanding(this))
      {
        savePlaylist();
      }
    }
    
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    
    // Unbinding resets both flags, so the next onStart binds again.
    if (serviceBound) {
      unbindService(serviceConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (detached) {
      unbindService(playerConnection);
      detached = false;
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
    
    // Cached views are dropped so the next start looks them up afresh.
    titleView = null;
    
    seekBar = null;
    
    // Also clears any pending spinner request, so it isn't replayed after restart.
    hideRefreshProgress();
    AdManager.onActivityStopped(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService service = audioService;
  }
}

/*
 * Drives a list screen for one fixed playlist of audio tracks and controls a bound AudioService.
 * The playlist is built straight from resource arrays or, when those arrays make it expandable, is
 * loaded, expanded and saved through Audio94040_PlaylistManager, whose replies reach the nested
 * receivers. onStart binds the audio and cache services and registers three receivers, and onStop
 * undoes all of it; until audioService is set, most controls do nothing. Commands go to the
 * service as intents, and its broadcasts feed back into shared fields and views. Shuffle and
 * repeat choices persist in shared preferences.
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
 * Also acts as the click listener for the transport buttons and for the shuffle and repeat
 * indicator boxes.
 */
public class Audio94040 extends SherlockListActivity implements View.OnClickListener
{
  static boolean autoPlayEnabled = true;
  private static HomeAsUpHelper actionBarStyler = new HomeAsUpHelper();
  /**
   * The four track resource arrays, always handed together to PlaylistExpander.setTracks and to
   * the manager's expand request.
   */
  private static final int SELECTED_FILES_RESID = R.array.Audio94040_track_files;
  private static final int SELECTED_TITLES_RESID = R.array.Audio94040_track_titles;
  private static final int SELECTED_DESCRIPTIONS_RESID = R.array.Audio94040_track_descriptions;
  private static final int SELECTED_TYPES_RESID = R.array.Audio94040_track_types;

  /**
   * One day in milliseconds: 1 × 24 × 60 × 60 × 1000 = 86,400,000, which fits in an int. It is
   * used as the maximum age when loading the saved playlist file.
   */
  private static final long MAX_PLAYLIST_AGE = 1 * 24 * 60 * 60 * 1000;

  int themeId;
  /**
   * Added to a list position to get the playlist index in onListItemClick and the context menu
   * handlers.
   */
  private int indexOffset;
  private PlaybackMode sourceType;

  /**
   * True when the track arrays describe a playlist that the manager must expand. It decides
   * whether onStop saves and onRestart reloads, and it survives recreation through the saved
   * state.
   */
  private boolean playlistIsExpandable;

  static final int DIALOG_ABOUT = 0;
  static final int DIALOG_TRACK_INFO = 2;
  static final int DIALOG_GETTING_TRACK_INFO = 3;

  /**
   * Reused by showToast, so a new message replaces the text of the one already shown.
   */
  private Toast toast = null;

  Playlist playlist;
  /**
   * Null until the player connection is bound, and again after onDestroy. Every use checks it for
   * null because binding completes asynchronously.
   */
  AudioService audioService;
  AudioCacheService audioCacheService;
  boolean cacheServiceConnected;

  /**
   * Together with bindingRequested, this stops onStart and playTrack from binding twice; onStop
   * resets both after unbinding.
   */
  boolean serviceConnected = false;
  private boolean bindingRequested = false;

  private ServiceConnection playerConnection;

  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;

  private boolean shareEnabled = true;
  private boolean shareMenuEnabledFlag = true;

  private ImageView backgroundImage;
  /**
   * True only on a fresh start. updateListAdapter consumes it once to start track 0 when the
   * service is stopped, or when it is paused on another playlist.
   */
  boolean pendingListScroll;
  private boolean retainingConfig;
  /**
   * Read when filling the track info dialog and when choosing the playlist's maximum age in
   * onCreate; saved with the instance state.
   */
  boolean showingTrackInfo;
  boolean listLoaded = false;

  /**
   * Created with no looper argument while the activity is constructed, so its runnables run on the
   * main thread; track info results are delivered through it.
   */
  private final Handler mainHandler = new Handler();

  private static final int DEFAULT_ROTATION = -1;
  /**
   * Stays DEFAULT_ROTATION until onCreate reads the display's rotation.
   */
  private int displayRotation = DEFAULT_ROTATION;

  private TextView trackTitleView;

  /**
   * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and it
   * is saved across recreation.
   */
  String statusText;

  private ImageButton playButton;
  private ImageButton pauseButton;

  SeekBar seekBar;
  private TextView timeTotalView;
  TextView timeCurrentView;

  private CacheRefreshTask12 loadTask;

  private Audio94040$AudioServiceReceiver audioServiceReceiver;
  private Audio94040$SetRingtoneReceiver setRingtoneReceiver;
  private Audio94040$PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
   * and dropped.
   */
  private Parcelable listState;
  /**
   * Posted to the seek bar one second later by updatePlaybackUi while the service is playing.
   */
  Runnable progressUpdater;
  /**
   * Ticker around the blink runnable: the audio receiver starts it on pause and stops it on every
   * other state.
   */
  ProgressTicker controlsHelper;
  private ServiceConnection cacheConnection;
  private View trackInfoView;
  /**
   * The metadata task in flight and the item it serves. postTrackInfoTask clears both, and the
   * item is saved so that a recreated activity still knows it.
   */
  TrackInfoTask trackInfoTask;
  AudioItem gettingTrackInfoItem;

  private MenuItem refreshMenuItem;
  /**
   * Remembers a spinner requested before the options menu created refreshMenuItem;
   * onCreateOptionsMenu replays it.
   */
  private boolean startProgressWhenReady;
  /**
   * Whether the options menu keeps the refresh item; set when the playlist is expandable.
   */
  private boolean needRefreshAction;

  /**
   * Text for the track info dialog, filled by postTrackInfo and saved across recreation. A null or
   * empty field hides its row.
   */
  String trackInfoTitle;
  String trackInfoArtist;
  String trackInfoAlbum;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Scroll offset of the dialog's scroll view, captured in onSaveInstanceState and read back in
   * onCreate.
   */
  int trackInfoScrollY;

  /**
   * Compared with a live stream's URL by isNewHtml. When they are equal, the progress dialog skips
   * the fetch and posts empty metadata. Saved across recreation.
   */
  volatile String lastBad7Html;

  /**
   * Builds the connections and helpers once per instance, so that bind and unbind in onStart and
   * onStop use the same ServiceConnection objects, as unbindService requires.
   */
  public Audio94040()
  {
    this.themeId = -1;
    this.sourceType = PlaybackMode.STREAM;
    this.audioService = null;
    this.audioCacheService = null;
    this.playerConnection = new PlayerConnection94040(this);
    this.cacheConnection = new CacheServiceConnection16(this);
    this.controlsHelper = new ProgressTicker(new BlinkRunnable15(this));
    this.progressUpdater = new ProgressUpdater2(this);
    this.loadTask = null;
  }
  
  /**
   * Builds the listening-to text for an item: the title, then artist, album and year in
   * parentheses joined by commas, then the URI when the item shows it. Without a title, the URI
   * alone is used. Example: title Song, no artist, album A and year 1960 give Song (A, 1960). A
   * null item still gets wrapped, around an empty name.
   */
  private String buildNowPlayingText(AudioItem currentItem)
  {
    String str1 = "";
    if (currentItem != null) {
      str1 = currentItem.getTitle();
      if ((str1 == null) || (str1.length() <= 0)) {
        String str2 = currentItem.getUri();
        if ((str2 != null) && (str2.length() > 0))
          str1 = currentItem.getUri();
        else
          str1 = "";
      } else {
        String str3 = currentItem.getArtist();
        String str4 = currentItem.getAlbum();
        String str5 = currentItem.getYear();
        boolean hasArtist = (str3 != null) && (str3.length() > 0);
        boolean hasAlbum = (str4 != null) && (str4.length() > 0);
        boolean hasYear = (str5 != null) && (str5.length() > 0);
        if(hasArtist || hasAlbum || hasYear) {
          str1 += " (";
          if(hasArtist) {
            str1 += str3;
            if(hasAlbum)
              str1 += ", " + str4;
            if(hasYear)
              str1 += ", " + str5;
          } else if (hasAlbum) {
            str1 += str4;
            if(hasYear)
              str1 += ", " + str5;
          } else if(hasYear) {
            str1 += str5;
          }
          str1+=")";
        }
        // The URI is appended only in the titled branch; in the untitled branch it already is the
        // whole text.
        if(currentItem.showsUri()) {
          if(str1.length()>0)
            str1 += " ";
          str1 += currentItem.getUri();
        }
      }
    }
    return getString(R.string.listening_to,new Object[] {str1});
  }

  /**
   * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
   * soundType is one of the codes 1, 2 or 4 that getSoundTypeName accepts. It needs mounted
   * external storage; otherwise, or when the playlist or item is missing, only a toast is shown.
   */
  private void setItemAsSound(int position, int soundType)
  {
    if ("mounted".equals(Environment.getExternalStorageState())) {
      AudioItem itemToPlay = null;
      if (playlist != null) {
        if (playlist.isValidIndex(position))
          itemToPlay = playlist.getItem(position);
        if (itemToPlay != null) {
          if (itemToPlay.getSource().isLiveStream()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, new Object[] { getSoundTypeName(soundType) }), Toast.LENGTH_LONG).show();
          }
          else if (!hasTelephony() && (soundType == 1)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else {
            // The item, the playlist folder and the type code all travel in the intent, so the
            // service needs nothing else from this screen.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", itemToPlay);
            intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", soundType);
            startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getSoundTypeName(soundType) }), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to load the saved playlist file, with the given maximum age. The
   * answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast for the playlist manager
   * receiver.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94040.PlaylistManager.action.LOAD", null, this, Audio94040_PlaylistManager.class);
    intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94040_playlist.json");
    intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Creates the PlaylistAdapter the first time; after that it swaps the playlist into the existing
   * adapter and restores the saved scroll position. On a fresh start with a bound service, it also
   * starts track 0 once. A null listView skips everything.
   */
  void updateListAdapter(ListView listView)
  {
    if (listView != null) {
      ListAdapter adapter = getListAdapter();
      if (adapter == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94040));
      }
      else {
        // Any adapter already set is taken to be a PlaylistAdapter; another type would throw
        // ClassCastException.
        PlaylistAdapter audioAdapter = (PlaylistAdapter)adapter;
        if (audioAdapter != null) {
          audioAdapter.setPlaylist(playlist);
        }
      }
      // getPreferences(0) opens this activity's private preference file, the same one
      // saveListPosition writes.
      SharedPreferences prefs = getPreferences(0);
      int index;
      int top;
      if (prefs != null) {
        index = prefs.getInt("listIndex", 0);
        top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
      if((pendingListScroll) && (playlist != null) && (audioService != null)) {
        boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        // A service that is paused on this same playlist is left alone, so returning to the screen
        // does not restart the paused track.
        if((audioService.isStopped()) || (audioService.isPaused() && !isPlayingThisPlaylist)) {
          playTrack(0);
        }
        pendingListScroll = false;
      }
    }
  }

  /**
   * Fills the track info fields from an item plus optional stream metadata. Without metadata, or
   * with the empty instance, only the item title is used. Otherwise a non-empty song title follows
   * the item title after a blank line, and the stream block lists status, listeners, peak, maximum
   * and bitrate, one per line. Artist, album and year are always cleared here, so their rows stay
   * hidden.
   */
  void postTrackInfo(AudioItem item, TrackMetadata metadata)
  {
    if((metadata == null) || (metadata == TrackMetadata.empty())) {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    } else {
      String lineSeparator = System.getProperty("line.separator");
      if(metadata.getSongTitle().length()>0) {
        trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      
      // A status of 0 reads as offline, and any other value reads as online.
      trackInfoShoutcast = (metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + lineSeparator +
                                  getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) }) + lineSeparator +
                                  getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) }) + lineSeparator +
                                  getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) }) + lineSeparator +
                                  getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) });
    }
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  /**
   * Marks the fetch finished by dropping the task and the item, then posts PostTrackInfoRunnable
   * with the result to the main thread.
   */
  void postTrackInfoTask(AudioItem item, TrackMetadata metadata)
  {
    trackInfoTask = null;
    gettingTrackInfoItem = null;
    if (mainHandler != null)
      mainHandler.post(new PostTrackInfoRunnable(this,item,metadata)); 
  }

  // True when the cache service holds a downloaded file for the given path.
  boolean isCached(String path)
  {
    // Returns false without asking the cache service when it is unbound or the path is null or
    // empty.
    return (audioCacheService != null) && (path != null) && (path.length() > 0)
            && new File(audioCacheService.getFilePath(path)).exists();
  }

  // Hands a freshly loaded playlist to the audio service, keeping the current track selected.
  void attachPlaylistToService(Playlist newPlaylist)
  {
    if ((audioService != null) && (newPlaylist != null)) {
      // When the service has no playlist, the new one is set as it is, without a copied index or
      // state.
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.checkState();
        // If the service still holds this screen's old playlist, the index is left alone. If it
        // holds some other playlist that is not the new one either, the method returns and the
        // service keeps that playlist.
        if (!servicePlaylist.isSamePlaylist(playlist)) {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // Keeps the service's index while it still points at the playing item; otherwise it
          // searches the new playlist for that item, first by item and then by URI. Example: index
          // 3 no longer holds the playing item, which sits at 5 in the new list, so the index
          // becomes 5.
          int index = servicePlaylist.getCurrentIndex();
          if ((index == -1) || (!AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))) {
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
          // An index of -1 or out of range leaves the new playlist's own current index.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The new playlist takes the service's player state, which saveListPosition later stores.
        newPlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }
  
  /**
   * Only SHUFFLE shows the shuffle-on image; every other order shows shuffle-off. A null mode
   * would throw NullPointerException in the switch.
   */
  void updateShuffleIndicator(PlayOrder mode)
  {
    ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleView != null)
      switch (mode) {
    	default:
    		shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			break;
        case SEQUENTIAL:
          shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;
      }
  }

  /**
   * Applies a play order to this screen's playlist and to the service's playlist, updates the
   * indicator, stores the order under PLAYLIST_MODE and shows any message. Turning shuffle on
   * reshuffles the service's playlist only when isSamePlaylist says it is not this screen's
   * playlist, which was already shuffled above.
   */
  private void setPlaylistMode(PlayOrder mode, String message)
  {
    if (playlist != null) {
      playlist.setPlayOrder(mode);
      if (mode == PlayOrder.SHUFFLE)
        playlist.shuffle();
    }
    Playlist boundPlaylist = audioService != null ? audioService.getPlaylist() : null;
    if (boundPlaylist != null) {
      boundPlaylist.setPlayOrder(mode);
      if ((mode == PlayOrder.SHUFFLE) && ((playlist != null) ? !boundPlaylist.isSamePlaylist(playlist) : true) ) {
        boundPlaylist.shuffle();
      }
    }
    updateShuffleIndicator(mode);
    SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        // commit writes synchronously, so the next getShuffleMode call reads the new value.
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * One image per repeat mode; any other value falls back to the off image.
   */
  void updateRepeatIndicator(RepeatMode mode)
  {
    ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatView != null)
      switch (mode) {
        case OFF:
          repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
          break;
        default:
          repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
      }
  }

  /**
   * Unlike the play order, the repeat mode goes to the service itself and to this screen's
   * playlist. It is stored under REPEAT_MODE in the preference file that getRepeatMode reads.
   */
  private void setRepeatMode(RepeatMode mode, String message)
  {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    updateRepeatIndicator(mode);
    SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * Shows exactly one of play and pause. Pause appears only while playing and while the service
   * holds this screen's playlist, so another screen's playback leaves the play button showing
   * here. Both buttons are looked up lazily.
   */
  void updatePlayPauseButtons(boolean playing)
  {
    boolean shouldShowPause = playing && isPlayingThisPlaylist();
    if (playButton == null)
      playButton = ((ImageButton)findViewById(R.id.play));
    if (playButton != null) {
      if (shouldShowPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null)
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (pauseButton != null)
      if (shouldShowPause)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
  }

  /**
   * A null source is never new, and a null lastBad7Html makes every non-null source new.
   */
  boolean isNewHtml(String htmlSource)
  {
    return (htmlSource != null) && (!htmlSource.equals(lastBad7Html));
  }

  /**
   * Makes index current, hands the playlist to the service with autoplay off and sends the play
   * action with the track index. Nothing is sent when the adapter has no item there or no service
   * is bound, and the adapter must already be set.
   */
  void playTrack(int index)
  {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if ((item != null) && 
      (audioService != null)) {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(),
        null,
        this,
        audioService.getClass());
      intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
      startService(intent);
      // Clearing the cached view makes updatePlaybackUi fetch the now-playing title again.
      trackTitleView = null;
      if (!serviceConnected) {
        bindingRequested = true;
        // Flag 1 is Context.BIND_AUTO_CREATE; the play intent doubles as the bind intent.
        bindService(intent, playerConnection, 1);
      } else {
        updatePlaybackUi();
      }
    }
  }

  private void showToast(String text)
  {
    if ((text != null) && (text.length() > 0)) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(text);
        toast.show();
      }
    }
  }

  /**
   * Maps the sound type codes 1, 2 and 4 to their names; 3 or any other code throws
   * IllegalArgumentException. Menu group 3 is turned into code 4 before it reaches here.
   */
  private String getSoundTypeName(int type)
  {
    switch (type) {
      case 1:
        return getString(R.string.ringtone);
      case 2:
        return getString(R.string.notification_sound);
      case 4:
        return getString(R.string.alarm_sound);
    }
    throw new IllegalArgumentException("Invalid type: " + type);
  }

  private void setTimeTotal(String timeTotalText) {
    if (timeTotalView == null)
      timeTotalView = ((TextView)findViewById(R.id.time_total));
    if (timeTotalView != null)
      timeTotalView.setText(timeTotalText);
  }

  /**
   * Shared with the audio receiver. Like setTimeTotal, it finds the view lazily and ignores a
   * missing one.
   */
  final void setTimeCurrent(String timeCurrentText) {
    if (timeCurrentView == null) {
      timeCurrentView = ((TextView)findViewById(R.id.time_current));
    }
    if (timeCurrentView != null)
      timeCurrentView.setText(timeCurrentText);
  }

  /**
   * Builds an empty playlist shell with this screen's id, modes and owner, parks it in the
   * manager's static slot and asks the manager to expand it from the four track arrays and save
   * the result. The spinner stays until PLAYLIST_EXPANDED or ERROR hides it. If no shell is built,
   * a toast is shown and the list is redrawn with the current playlist.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94040.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio94040_PlaylistManager.class);
    Playlist p = new PlaylistExpander(this).setId("Audio94040/playlist_527128_499528_94040").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    if (p != null) {
      // Stored before startService, so the slot is already filled when the request is delivered.
      Audio94040_PlaylistManager.setPlaylist(p);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", SELECTED_FILES_RESID);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", SELECTED_TITLES_RESID);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", SELECTED_DESCRIPTIONS_RESID);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", SELECTED_TYPES_RESID);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94040_playlist.json");
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
  }

  /**
   * statusText is recorded even when the view is missing, so the receivers and the saved state
   * still see it.
   */
  final void setTrackTitle(String titleString)
  {
    statusText = titleString;
    if (trackTitleView == null) {
      trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (trackTitleView != null)
      trackTitleView.setText(titleString);
  }

  /**
   * Reads the stored repeat mode, defaulting to OFF when none is stored. A stored name that is not
   * a RepeatMode constant throws IllegalArgumentException. Because valueOf never returns null, the
   * fallbacks below apply only when no preference object is returned.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode repeatMode = null;
    SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
    if(prefs != null) {
      repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (repeatMode == null)
      if (playlist != null)
        repeatMode = playlist.getRepeatMode();
      else if (audioService != null)
        repeatMode = audioService.getRepeatMode();
      else
        repeatMode = RepeatMode.OFF;
    return repeatMode;
  }

  /**
   * Same pattern as getRepeatMode, for the play order under PLAYLIST_MODE, defaulting to
   * SEQUENTIAL.
   */
  final PlayOrder getShuffleMode()
  {
    PlayOrder playListMode = null;
    SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
    if(prefs != null) {
      playListMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }
    if(playListMode == null)
      if(playlist != null) 
        playListMode = playlist.getPlayOrder();
      else if(audioService != null)
        playListMode = audioService.getPlayOrder();
      else
        playListMode = PlayOrder.SEQUENTIAL;
    return playListMode;
  }

  /**
   * Stores the first visible row and its pixel offset for setSelectionFromTop, plus the playlist's
   * player state and current index. Example: row 7 scrolled up by 20 pixels stores index 7 and top
   * -20. A list with no children stores offset 0.
   */
  private void saveListPosition()
  {
    int index = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = v == null ? 0 : v.getTop();
    SharedPreferences prefs = getPreferences(0);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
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

  /**
   * True whenever the service holds this screen's playlist, whether it is playing, paused or
   * stopped.
   */
  final boolean isPlayingThisPlaylist() {
    return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
  }

  /**
   * Only PHONE_TYPE_NONE counts as no telephony; a null manager is treated as having it.
   */
  private boolean hasTelephony()
  {
    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Prefers the service's current track: the listening-to text around its now-playing title,
   * unless that is the no-track text, plus the URI when the item shows it. Without a service track
   * it uses the playlist's current item, and when the text is still empty it uses the app title.
   * The text goes out in a plain-text SEND intent.
   */
  private Intent buildShareIntent() {
    String shareText = "";
    if ((audioService != null) && (audioService.hasTrack())) {
      String title = audioService.getNowPlayingText();
      if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
        shareText = getString(R.string.listening_to, new Object[] { title });
      AudioItem item = audioService.getCurrentItem();
      if ((item != null) && item.showsUri()) {
        if (shareText.length() > 0)
          shareText = shareText + " ";
        shareText = shareText + item.getUri();
      }
    }
    else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
      shareText = buildNowPlayingText(playlist.getCurrentItem());
    }
    if (shareText.length() == 0) {
      shareText = getString(R.string.listening_to, new Object[] {ThemeHelper.getAppTitle(this, themeId)});
    }
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.TEXT", shareText);
    return intent;
  }

  /**
   * The spinner is the refresh item's action view. Before the options menu exists, the request is
   * kept in startProgressWhenReady for onCreateOptionsMenu to replay.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      startProgressWhenReady = false;
    } else {
      startProgressWhenReady = true;
    }
  }

  /**
   * Also clears the pending flag, so a later menu creation shows no stale spinner.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null)
      refreshMenuItem.setActionView(null);
    startProgressWhenReady = false;
  }

  /**
   * Syncs the seek bar, time labels and buttons with the service when it holds this screen's
   * playlist; otherwise it disables the seek bar. A position or duration of -1 shows as 0:00.
   * While playing, it schedules progressUpdater one second ahead, and it replaces the seek bar
   * listener on each call.
   */
  final void updatePlaybackUi()
  {
    // Looked up on every call because onStop clears the field.
    seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (seekBar != null)
      if ((audioService != null) && (isPlayingThisPlaylist())) {
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());
          // The title is fetched only when trackTitleView is null, which playTrack and onStop
          // bring about.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int position = audioService.getPosition();
          if (position != -1) {
            seekBar.setProgress(position);
            setTimeCurrent(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(0);
            setTimeCurrent("0:00");
          }
          int duration = audioService.getDuration();
          if (duration != -1)
            setTimeTotal(TimeFormatter.format(duration));
          else
            setTimeTotal("0:00");
          if (audioService.isPlaying())
            seekBar.postDelayed(progressUpdater, 1000L);
        }
        else {
          seekBar.setProgress(0);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBarListener94040(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
      }
  }

  /**
   * Puts the current playlist in the manager's static slot, then asks the manager to write it to
   * the playlist file.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94040.PlaylistManager.action.SAVE", null, this, Audio94040_PlaylistManager.class);
    intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94040_playlist.json");
    Audio94040_PlaylistManager.setPlaylist(playlist);
    startService(intent);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The ad manager is told before super, which may finish the activity.
   */
  public void onBackPressed()
  {
    AdManager.onActivityPostResume(this);
    super.onBackPressed();
  }

  /**
   * Routes the transport buttons and the indicator boxes. Play installs this screen's playlist on
   * the service first; pause goes to the service whatever it holds. Previous and next go to the
   * service only when it holds this screen's playlist, and otherwise just move the local current
   * index and redraw the list. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
   */
  public void onClick(View v)
  {
    if (v != null) {
      int id = v.getId();
      if (id == R.id.play) {
        if(audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refresh();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // With no playlist the index sent is 0; a playlist with no current item sends -1.
          int trackNumber = playlist != null ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", trackNumber);
          intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 
            0);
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
        if (isPlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id ==  R.id.next) {
        if (isPlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.moveToNext(TrackChangeReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        if (getShuffleMode() == PlayOrder.SEQUENTIAL)
          setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        else
          setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      } else if (id == R.id.indicator_repeat_box) {
        RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode) {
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
   * The item id carries the long-pressed row position and the group id carries the action: 1 to 4
   * set sounds or share, 6 shows track info, and 11 to 19 control caching and playback. Positions
   * become playlist indexes through indexOffset. An unlisted group, or an item id of -1, goes to
   * super.
   */
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean handled = false;
    if (item.getItemId() != -1) {
      handled = true;

      int listIndex = indexOffset + item.getItemId();
      AudioItem audioItem = null;

      switch (item.getGroupId()) {
        case 1:
          if (ringtoneEnabled)
            setItemAsSound(listIndex, 1);
          break;
        case 2:
          if (notificationEnabled)
            setItemAsSound(listIndex, 2);
          break;
        case 3:
          // Group 3 is the alarm entry, whose sound type code is 4.
          if (alarmEnabled)
            setItemAsSound(listIndex, 4);
          break;
        case 4:
          if (shareEnabled) {
            Intent intent = null;
            if (playlist != null) {
              audioItem = playlist.getItem(listIndex);
              if (audioItem != null) {
                String shareText = buildNowPlayingText(audioItem);
                if (shareText.length() == 0) {
                  shareText = getString(R.string.listening_to, new Object[] {ThemeHelper.getAppTitle(this, themeId)});
                }
                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null)
              startActivity(intent);
          }
          break;
        // Groups 11 and 12 download a cacheable, non-live item and differ only in the autoplay
        // flag. Without a bound cache service, the request goes by intent instead.
        case 11:
          if (playlist != null) {
            audioItem = playlist.getItem(listIndex);
            if ((audioItem != null) && (audioItem.isCacheable()) && (!audioItem.getSource().isLiveStream())) {
              if (audioCacheService != null) {
                audioCacheService.startDownload(audioItem.getUri(), false, true);
              }
              else {
                Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
          break;
        case 12:
          if (playlist != null) {
            audioItem = playlist.getItem(listIndex);
            if ((audioItem != null) && (audioItem.isCacheable()) && (!audioItem.getSource().isLiveStream())) {
              if (audioCacheService != null) {
                audioCacheService.startDownload(audioItem.getUri(), false, false);
              }
              else {
                Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          break;
        case 13:
          // Cancelling needs the bound cache service; there is no intent path.
          if (playlist != null && audioCacheService != null) {
            audioItem = playlist.getItem(listIndex);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.getUri());
            }
          }
          break;
        case 14:
          playTrack(listIndex);
          break;
        case 15:
          playTrack(listIndex);
          break;
        case 16:
          // Pause and stop act only when the chosen row is the current track of the playlist the
          // service holds.
          if ((audioService != null) && 
            (playlist != null) &&
            (playlist.isSamePlaylist(audioService.getPlaylist())) &&
            (playlist.isCurrentIndex(listIndex)) ) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPauseAction(),
              null,
              this,
              audioService.getClass());
            startService(intent);
          }
          break;
        case 17:
          if ((audioService != null) && 
            (playlist != null) &&
            (playlist.isSamePlaylist(audioService.getPlaylist())) &&
            (playlist.isCurrentIndex(listIndex)) ) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getStopAction(),
              null,
              this,
              audioService.getClass());
            startService(intent);
          }
          break;
        // Rewinds. On the playing track it seeks the service to 0 and resets the cached progress;
        // on any other track it only resets the progress stored by the cache service. The list is
        // redrawn only when something was reset.
        case 18:
          if ((audioService != null) && (playlist != null)) {
            boolean handled2 = false;
            if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(listIndex))) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (audioCacheService != null)
                audioCacheService.setProgress(playlist.getUriAt(listIndex), 0);
              handled2 = true;
            }
            else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUriAt(listIndex), 0);
              handled2 = true;
            }
            if (handled2) {
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null)
                adapter.notifyDataSetChanged();
            }
          }
          break;
        case 19:
          if (playlist != null) {
            audioItem = playlist.getItem(listIndex);
            if (audioItem != null) {
              if (audioCacheService != null) {
                audioCacheService.deleteCache(audioItem.getUri());
              }
              else {
                Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
                startService(intent);
              }
            }
          }
          break;
        // Stores the item and opens the progress dialog, whose onPrepareDialog starts the metadata
        // fetch for it.
        case 6:
          if (playlist != null) {
            audioItem = playlist.getItem(listIndex);
            if (audioItem != null) {
              audioItem.getSource().isLiveStream();
              gettingTrackInfoItem = audioItem;
              showDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }
          break;
        default:
          handled = super.onContextItemSelected(item);
      }
    } else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }
  
  /**
   * Inflates the list and control layouts and wires the buttons. It then picks the playlist
   * source: an expandable playlist is loaded from the saved file by the manager, and a plain one
   * is built directly from the resource arrays. If the manager is already busy, only the flags and
   * spinner are restored. Last, it records the display rotation.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // -1 is View.NO_ID, so the inflated layout keeps its own id.
      stub.setInflatedId(-1);
      View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      }
      else {
        TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
        if (trackTitle != null)
          try {
            // An invalid color string throws IllegalArgumentException, which is swallowed and
            // leaves the default text color.
            int trackTextColor = ColorParser.parseColor("#bebebe");
            trackTitle.setTextColor(trackTextColor);
          }
          catch (IllegalArgumentException localIllegalArgumentException)
          {
          }
      }
    }
    if (playButton == null)
      playButton = ((ImageButton)findViewById(R.id.play));
    if (playButton != null)
      playButton.setOnClickListener(this);
    if (pauseButton == null)
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);
    ImageButton button = (ImageButton)findViewById(R.id.prev);
    if (button != null)
      button.setOnClickListener(this);
    button = (ImageButton)findViewById(R.id.next);
    if (button != null)
      button.setOnClickListener(this);
    View v = findViewById(R.id.indicator_shuffle_box);
    if (v != null)
      v.setOnClickListener(this);
    v = findViewById(R.id.indicator_repeat_box);
    if (v != null)
      v.setOnClickListener(this);
    if (themeId == -1)
      themeId = ThemeHelper.getThemeId(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      boolean useHomeAsUp = actionBarStyler.shouldUseHomeAsUp(this, "list");
      ThemeHelper.setupActionBar(actionBar, false, useHomeAsUp);
      ThemeHelper.applyTheme(this, actionBar, themeId);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);

    backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (backgroundImage != null) {
      ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94040_background_image);
    }
    // Restores the dialog, status and menu state that onSaveInstanceState wrote, under the same
    // keys.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBad7Html = savedInstanceState.getString("LastBad7Html");
      String str = "got mLastBad7Html: " + lastBad7Html;

      gettingTrackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    // Only a fresh start asks updateListAdapter to start the first track.
    pendingListScroll = savedInstanceState == null;

    // While the manager is loading or expanding, no new request is made; its reply reaches the
    // playlist manager receiver once onStart registers it.
    if (!Audio94040_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistIsExpandable = Playlist.isExpandable(this, 
        SELECTED_TYPES_RESID, 
        SELECTED_FILES_RESID);
      if (playlistIsExpandable) {
        needRefreshAction = true;
        // A pending or showing track info forces a maximum age of 0; otherwise the limit is one
        // day.
        long maxAge = !showingTrackInfo && (gettingTrackInfoItem == null) ? MAX_PLAYLIST_AGE : 0L;
        loadPlaylist(maxAge);
      } else {
        playlist = new PlaylistExpander(this).setId("Audio94040/playlist_527128_499528_94040").setTracks(this, 
          SELECTED_FILES_RESID,
          SELECTED_TITLES_RESID,
          SELECTED_DESCRIPTIONS_RESID,
        SELECTED_TYPES_RESID).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        updateListAdapter(listView);
      }
    } else {
      if (savedInstanceState == null) {
        // On a fresh start the expandable flag is computed here; after recreation it was already
        // restored from the saved state.
        needRefreshAction = (playlistIsExpandable = Playlist.isExpandable(this, 
          SELECTED_TYPES_RESID, 
          SELECTED_FILES_RESID));
      }
      if (Audio94040_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // Hardware volume keys adjust the music stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
    ThemeHelper2.apply(this);
    
    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  /**
   * Adds the track info, sound and share entries for the long-pressed row. Each entry uses the row
   * position as item id and the action as group id, matching onContextItemSelected. Rows outside
   * the playlist get no entries, and the ringtone entry also needs telephony.
   */
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

    int index = info.position + indexOffset;
    if ((playlist != null) && (playlist.isValidIndex(index))) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());

        menu.add(6, 
          info.position, 
          0, 
          R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled)
        if(hasTelephony()) {
          menu.add(1, 
            info.position, 
            0, 
            R.string.audio_context_menu_ringtone);
        }
      if (notificationEnabled) {
        menu.add(2, 
          info.position, 
          0, 
          R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled)
        menu.add(3, 
          info.position, 
          0, 
          R.string.audio_context_menu_alarm_sound);
      if (shareEnabled)
        menu.add(4, 
          info.position, 
          0, 
          R.string.audio_context_menu_share);
    }
  }

  /**
   * Creates the about dialog, the indeterminate progress dialog shown while track info is fetched,
   * and the track info dialog. The track info dialog's content view is kept in trackInfoView for
   * onPrepareDialog to fill.
   */
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case DIALOG_ABOUT:
        Dialog d = AboutDialogBuilder.buildAboutDialog(this);
        return d;
      case DIALOG_GETTING_TRACK_INFO:
        ProgressDialog dlg = new ProgressDialog(this);
        dlg.setMessage(getString(R.string.getting_track_info));
        dlg.setIndeterminate(true);
        dlg.setOnCancelListener(new CancelTaskListener5(this));
        return dlg;
      case DIALOG_TRACK_INFO:
        LayoutInflater inflater = LayoutInflater.from(this);
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        AlertDialog alertDlg = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener5(this)).setOnCancelListener(new DismissCancelListener(this)).create();
        return alertDlg;
    }
    return super.onCreateDialog(id);
  }

  /**
   * Inflates the list menu and the shared default menu. The share item's provider gets a freshly
   * built share intent. The refresh item is kept only when needRefreshAction is set, and a spinner
   * requested earlier is shown now that the item exists.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabledFlag) {
      MenuItem shareMenuItem = menu.findItem(R.id.share);
      if(shareMenuItem != null) {
        ShareActionProvider shareProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
        if(shareProvider != null) {
          shareProvider.setShareHistoryFileName("share_history.xml");
          shareProvider.setShareIntent(buildShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if(startProgressWhenReady) {
        showRefreshProgress();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any metadata task and releases the background image drawables. audioService is only
   * cleared here, because unbinding already happened in onStop.
   */
  protected void onDestroy()
  {
    AdManager.onActivityDestroyed(this);

    super.onDestroy();
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    gettingTrackInfoItem = null;
    audioService = null;
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * Tapping a row plays it; a negative index is ignored.
   */
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    int index = indexOffset + position;
    if (index >= 0) {
      playTrack(index);
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Refresh saves the list position and re-expands the playlist from the resource arrays. The
   * shuffle items leave result false after acting, so they are also offered to ThemeHelper and
   * super. The repeat items count as handled only when a playlist exists.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = false;
    int id = item.getItemId();
    switch (id) {
      case R.id.refresh:
        saveListPosition();
        expandPlaylist();
        result = true;
        break;
      case R.id.share:
        startActivity(buildShareIntent());
        result = true;
        break;
      case R.id.shuffle_mode_on:
        setPlaylistMode(PlayOrder.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          result = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          result = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          result = true;
        }
        break;
      case R.id.goto_current_track:
        if (playlist != null) {
          AudioService service = audioService;
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        result = true;
        break;
      case R.id.stop:
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        result = true;
        break;
    }
    // Unhandled items go to ThemeHelper first and then to super.
    return result ? true : (ThemeHelper.handleOptionsItem(this, item)) || super.onOptionsItemSelected(item);
  }

  /**
   * Saves the list position each time the activity leaves the foreground.
   */
  protected void onPause()
  {
    AdManager.onActivityPaused(this);

    super.onPause();
    saveListPosition();
    retainingConfig = false;
  }

  /**
   * Each time the menu opens, checks the submenu entries that match the stored play order and
   * repeat mode.
   */
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
    if (shuffleMode != null) {
      SubMenu shuffleSub = shuffleMode.getSubMenu();
      if (shuffleSub != null) {
        MenuItem modeItem = shuffleSub.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (modeItem != null) {
          modeItem.setChecked(true);
        }
      }
    }
    MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
    if (repeatMode != null) {
      SubMenu repeatSub = repeatMode.getSubMenu();
      if (repeatSub != null) {
        int repeatModeId;
        switch (getRepeatMode()) {
           case OFF:
             repeatModeId = R.id.repeat_mode_off;
             break;
           case ONE_TRACK:
             repeatModeId = R.id.repeat_mode_single;
             break;
           case ALL_TRACKS:
             repeatModeId = R.id.repeat_mode_all;
             break;
           default:
             repeatModeId = R.id.repeat_mode_off;
             break;
        }
        MenuItem modeItem = repeatSub.findItem(repeatModeId);
        if (modeItem != null) {
          modeItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Fills the track info dialog from the trackInfo fields, showing each heading, divider and text
   * only when its value is non-empty; a missing title shows the no-title text. For the progress
   * dialog it starts the metadata task that fits gettingTrackInfoItem: stream metadata for live
   * streams, extraction from an asset file descriptor for bundled assets, and loading by URI
   * otherwise.
   */
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO) {
      if ((showingTrackInfo) && (trackInfoView != null)) {
        TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (textView != null)
          if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
            textView.setText(getString(R.string.track_has_no_title));
          } else {
            textView.setText(trackInfoTitle);
          }

        View headingView = trackInfoView.findViewById(R.id.artist_heading);
        View lineView = trackInfoView.findViewById(R.id.artist_line);
        textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
          if (headingView != null)
            headingView.setVisibility(View.VISIBLE);
          if (lineView != null)
            lineView.setVisibility(View.VISIBLE);
          if (textView != null) {
            textView.setText(trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (headingView != null)
            headingView.setVisibility(View.GONE);
          if (lineView != null)
            lineView.setVisibility(View.GONE);
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
        headingView = trackInfoView.findViewById(R.id.album_heading);
        lineView = trackInfoView.findViewById(R.id.album_line);
        textView = (TextView)trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (headingView != null) {
            headingView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
        headingView = trackInfoView.findViewById(R.id.year_heading);
        lineView = trackInfoView.findViewById(R.id.year_line);
        textView = (TextView)trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (headingView != null) {
            headingView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
        headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        lineView = trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (headingView != null) {
            headingView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
        headingView = trackInfoView.findViewById(R.id.description_heading);
        lineView = trackInfoView.findViewById(R.id.description_line);
        textView = (TextView)trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            // Posted so the scroll runs after the view has been laid out.
            if (scrollView != null)
              scrollView.post(new ScrollToPositionTask3(this, scrollView));
          }
        } else {
          if (headingView != null) {
            headingView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null)
            textView.setVisibility(View.GONE);
        }
      }
    }
    else if (id == DIALOG_GETTING_TRACK_INFO) {
      AudioItem item = gettingTrackInfoItem;
      if (item != null) {
        boolean isLiveStream = item.getSource().isLiveStream();
        if (isLiveStream) {
          String url = item.getUri();
          // A URL equal to lastBad7Html skips the fetch and posts empty metadata at once.
          boolean htmlChanged = isNewHtml(url);
          if (htmlChanged) {
            gettingTrackInfoItem = item;
            PlaybackListener3 listener = new PlaybackListener3(this, item);
            trackInfoTask = new MetadataTask2(listener);
            ((MetadataTask2)trackInfoTask).execute(new String[] { url });
          }
          else {
            postTrackInfoTask(item, TrackMetadata.empty());
          }
        }
        else {
          gettingTrackInfoItem = item;
          TrackInfoListener listener = new TrackInfoListener(this, item);
          if (item.isAsset()) {
            trackInfoTask = new MetadataExtractTask(listener);
            try {
              String url = item.getUri();
              // Asset paths get the playlist folder as a prefix when it is non-empty, and a fixed
              // folder name when there is no playlist. Example: folder F and URI a.mp3 open
              // F/a.mp3.
              String folder = playlist != null ? playlist.getFolder() : "Audio94040/playlist_527128_499528_94040";
              if ((folder != null) && (!"".equals(folder))) {
                url = folder + "/" + url;
              }
              AssetFileDescriptor afd = getAssets().openFd(url);
              ((MetadataExtractTask)trackInfoTask).execute(new AssetFileDescriptor[] { afd });
            } catch (IOException e) {
              e.printStackTrace();
              trackInfoTask = null;
              gettingTrackInfoItem = null;
              if (mainHandler != null)
                mainHandler.post(new ShowTrackInfoTask2(this,item));
            }
          } else {
            trackInfoTask = new MetadataLoadTask(listener);
            ((MetadataLoadTask)trackInfoTask).execute(new String[] { item.getUri() });
          }
        }
      }
      else if (mainHandler != null)
        mainHandler.post(new TrackInfoErrorToast4(this));
    }
  }

  /**
   * When the screen comes back from stopped, an expandable playlist follows the manager's stored
   * status: EXPANDED re-expands it, SAVED reloads the file with the one-day limit, and any other
   * status leaves it as it is.
   */
  protected void onRestart()
  {
    super.onRestart();
    if (playlistIsExpandable) {
      AdManager.isEnabled();
      PlaylistStatus status = Audio94040_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (status == PlaylistStatus.SAVED)
        loadPlaylist(MAX_PLAYLIST_AGE);
    }
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // Kept until onResume applies it to the list.
    listState = savedInstanceState.getParcelable("listState");
  }

  protected void onResume()
  {
    super.onResume();
    if(listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    AdManager.onActivityResumed(this);
  }

  public Object onRetainNonConfigurationInstance()
  {
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Saves the list scroll, the pending track info item, the track info text and scroll offset, the
   * menu flags and the status text under the keys onCreate reads. The pending item is written only
   * when set, so a restore reads null otherwise.
   */
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (gettingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
    }
    outState.putString("LastBad7Html", lastBad7Html);

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if ((showingTrackInfo) && (trackInfoView != null)) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
    outState.putString("TrackInfoDescription", trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
    outState.putString("StatusText", statusText);
  }

  /**
   * Binds the audio service with a START intent unless it is bound or a bind is pending, and binds
   * the cache service. It registers each of the three receivers once and then syncs the playback
   * UI. Each receiver field stays non-null while registered, so a repeated onStart does not
   * register twice.
   */
  protected void onStart()
  {
    super.onStart();
    
    AdManager.onActivityStarted(this);
    ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

    sourceType = PodcastPreferences.getPlaybackMode(this);
    if((!serviceConnected) && (!bindingRequested)) {
      bindingRequested = true;
      Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null,
        this, AudioService.class);
      intent.putExtra(
        "com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 
        0);
      // Flag 1 is Context.BIND_AUTO_CREATE, the same flag used for the cache service below.
      bindService(intent, playerConnection, 1);
    }
    // The cache service is bound too; its connection selects this screen's cache file.
    if (!cacheServiceConnected) {
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
      filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
      filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
      filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      audioServiceReceiver = new Audio94040$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      setRingtoneReceiver = new Audio94040$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.DraleRo.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.DraleRo.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.DraleRo.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.DraleRo.OumKalthoum.Audio94040.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      playlistManagerReceiver = new Audio94040$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    updatePlaybackUi();
  }
  
  /**
   * Saves an expandable playlist unless the manager is already saving or expanding. Then it
   * cancels the load task, unbinds both services, unregisters every receiver and drops cached
   * views. Clearing the receiver fields and bindingRequested lets the next onStart register and
   * bind afresh.
   */
  protected void onStop()
  {
    super.onStop();
    if ((playlistIsExpandable) && (!Audio94040_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    if (serviceConnected) {
      unbindService(playerConnection);
      serviceConnected = false;
      bindingRequested = false;
    }
    if (cacheServiceConnected) {
      unbindService(cacheConnection);
      cacheServiceConnected = false;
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
    // Dropped so they are looked up again after restart; the audio receiver already copes with a
    // null seekBar.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();

    AdManager.onActivityStopped(this);
  }

  protected void onUserLeaveHint()
  {
    AudioService service = audioService;
  }
}

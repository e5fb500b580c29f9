/*
 * Runs the Audio95422 playlist screen: a track list with play, pause, previous and next buttons, a
 * seek bar, shuffle and repeat indicators, and context menus for ringtones, sharing, caching and
 * track info. The playlist either comes from Audio95422_PlaylistManager, which loads or expands it
 * in the background and reports back through broadcasts to the receiver classes, or is built
 * straight from resource arrays when it is not expandable. Playback runs in AudioService. Commands
 * reach it as startService intents, and state comes back as broadcasts to receivers registered in
 * onStart and unregistered in onStop. Shuffle and repeat modes are kept in shared preferences and
 * copied into both the activity's playlist and the service's.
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

public class Audio95422 extends SherlockListActivity
    implements View.OnClickListener
{
  static boolean autoPlayEnabled = true;
  /**
   * Shared by every instance; onCreate asks it whether the action bar shows home-as-up for the
   * list screen.
   */
  private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
  private Audio95422$PlaylistManagerReceiver playlistReceiver;
  private Audio95422CacheRefreshTask loadTask;
  private View trackInfoView;
  /**
   * Scroll offset of the track info dialog. It is captured in onSaveInstanceState only while the
   * dialog is showing, and read back in onCreate.
   */
  int trackInfoScrollY;
  /**
   * Texts for the track info dialog (id 2). onPrepareDialog hides the heading, divider line and
   * text of each section whose value is null or empty, and all of them survive recreation through
   * the saved-state bundle.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoMetadata;
  String trackInfoDescription;
  /**
   * Item whose track info is being fetched. Context group 6 sets it, dialog 3 reads it, and it is
   * saved as GettingTrackInfo so a fetch can be resumed after recreation; onTrackInfoLoaded clears
   * it.
   */
  AudioItem pendingItem;
  /**
   * Running metadata task, if any; onDestroy cancels it.
   */
  TrackInfoTask infoTask;
  /**
   * onPrepareDialog skips the metadata fetch for a live stream whose uri equals this value; it is
   * saved under the LastBad7Html key.
   */
  volatile String lastBadHtml;
  private boolean playlistExpandable;
  /**
   * True only when onCreate ran without saved state. refreshList uses it once to start the first
   * track automatically.
   */
  boolean firstLaunch;
  private boolean retainingInstance;
  /**
   * List scroll state carried from onRestoreInstanceState to onResume, which applies it once and
   * clears it.
   */
  private Parcelable listState;
  /**
   * Refresh menu item, or null before the menu exists or when needRefreshAction removed it; the
   * progress spinner is set on it.
   */
  private MenuItem refreshItem;
  /**
   * Set when progress was asked for before the refresh item existed; onCreateOptionsMenu applies
   * it later.
   */
  private boolean progressPending;
  /**
   * Whether the options menu keeps the refresh item. It is true for expandable playlists and saved
   * across recreation.
   */
  private boolean needRefreshAction;
  boolean showingTrackInfo;
  /**
   * Added to list positions to turn them into playlist indexes in click and context-menu handling.
   */
  private int listOffset;
  Playlist playlist;
  PlaylistLoadTask pendingLoadTask;
  /**
   * Seek bar view. updateSeekBar finds it again on every call, and onStop clears it.
   */
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Last text passed to setTrackTitle. It is saved as StatusText, and the receivers compare it
   * with the no_track string.
   */
  String statusText;
  /**
   * Playback service, or null. Most calls check it before use, and onDestroy clears it.
   */
  AudioService audioService;
  private Audio95422$AudioServiceReceiver audioServiceReceiver;
  boolean ringtoneBound;
  /**
   * Cache service while bound, otherwise null. Download and delete actions fall back to
   * startService intents when it is null.
   */
  AudioCacheService cacheService;
  private Audio95422$SetRingtoneReceiver ringtoneReceiver;
  /**
   * -1 means the theme has not been looked up yet; onCreate fills it in once.
   */
  int themeId;
  private PlaybackMode playerType;
  private Toast toast;
  /**
   * serviceBound reflects the player binding. bindPending stops a second bindService call until
   * the binding completes, and onStop resets both.
   */
  boolean serviceBound;
  private boolean bindPending;
  /**
   * Feature switches, all true from the constructor. They decide which context-menu entries appear
   * and which are acted on.
   */
  private boolean ringtoneEnabled;
  private boolean notificationEnabled;
  private boolean alarmEnabled;
  private boolean shareEnabled;
  private boolean shareMenuEnabled;
  boolean pendingFlag;
  /**
   * Created in the constructor on the thread building the activity; metadata results are posted
   * through it back to that thread.
   */
  private final Handler handler;
  private int displayRotation;
  private ServiceConnection playerConnection;
  private ServiceConnection cacheConnection;
  /**
   * Ticker driven by Audio95422TickCallback. startLoadingIndicator and stopLoadingIndicator start
   * and stop it.
   */
  ProgressTicker loadingIndicator;
  /**
   * Posted by updateSeekBar with a one-second delay while the service is playing.
   */
  Runnable progressUpdater;

  /**
   * Sets defaults: theme not yet known, stream playback type, every menu feature on. The
   * connection and listener objects receive this activity so their callbacks can reach its fields.
   */
  public Audio95422()
  {
    this.themeId = -1;
    this.playerType = PlaybackMode.STREAM;
    this.toast = null;
    this.serviceBound = false;
    this.bindPending = false;
    this.ringtoneEnabled = true;
    this.notificationEnabled = true;
    this.alarmEnabled = true;
    this.shareEnabled = true;
    this.shareMenuEnabled = true;
    this.pendingFlag = false;
    this.handler = new Handler();
    this.displayRotation = -1;
    this.playerConnection = new Audio95422PlayerConnection(this);
    this.cacheConnection = new Audio95422CacheConnection(this);
    this.loadingIndicator = new ProgressTicker(new Audio95422TickCallback(this));
    this.progressUpdater = new Audio95422ProgressUpdater(this);
  }

  /**
   * Builds the share text for an item as listening_to wrapped around a description. The
   * description is the title followed by bracketed details, or the bare uri when there is no
   * title, and it is empty for a null item.
   */
  private String buildNowPlayingText(AudioItem item)
  {
    String text;
    if (item != null)
    {
      text = item.getTitle();
      if ((text != null) && (text.length() > 0))
      {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // Details follow a fixed order: artist, album, year, each present value separated by a
        // comma and a space. For example, title T with album B and year Y but no artist gives "T
        // (B, Y)".
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          String details = text + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum)
              details = details + ", " + album;
            if (hasYear)
              details = details + ", " + year;
          }
          else if (hasAlbum)
          {
            details = details + album;
            if (hasYear)
              details = details + ", " + year;
          }
          else if (hasYear)
          {
            details = details + year;
          }
          text = details + ")";
        }
        // A titled item that showsUri gets its uri appended after a space, for example "T (B, Y)
        // uri".
        if (item.showsUri())
        {
          if (text.length() > 0)
            text = text + " ";
          text = text + item.getUri();
        }
      }
      else
      {
        // An untitled item is described by its uri alone, or by an empty string when it has no
        // uri.
        String uri = item.getUri();
        if ((uri != null) && (uri.length() > 0))
          text = item.getUri();
        else
          text = "";
      }
    }
    else
    {
      text = "";
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Asks SetRingtoneService to install a playlist item as a system sound. The type is 1 for
   * ringtone, 2 for notification and 4 for alarm, and it also picks the name shown in messages.
   * The outcome comes back as SetRingtoneService broadcasts.
   */
  private void setAsRingtone(int position, int ringtoneType)
  {
    // External storage must be mounted; if it is not, only a toast is shown.
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      if (this.playlist != null)
      {
        AudioItem item;
        if (this.playlist.isValidIndex(position))
          item = this.playlist.getItem(position);
        else
          item = null;
        if (item != null)
        {
          // Live streams cannot be set as any sound type.
          if (item.getSource().isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
          }
          else if ((!hasVoiceTelephony()) && (ringtoneType == 1))
          {
            // A ringtone (type 1) needs a phone radio; notification and alarm sounds do not.
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            // The item, the playlist folder and the type all go to the service in one intent.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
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
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to load the saved Audio95422 playlist file. The age limit is passed
   * through unchanged, and onCreate and onRestart use 86400000 ms, which is 24 × 60 × 60 × 1000,
   * one day. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void requestPlaylistLoad(long maxAgeMillis)
  {
    Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95422.PlaylistManager.action.LOAD", null, this, Audio95422_PlaylistManager.class);
    intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95422_playlist.json");
    intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Shows the current playlist in the list and restores the saved scroll position. Nothing happens
   * when listView is null.
   */
  void refreshList(ListView listView)
  {
    if (listView != null)
    {
      // The adapter is created once; later calls hand it the new playlist, so the list view keeps
      // its adapter.
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio95422));
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(this.playlist);
      }
      // The scroll position comes from this activity's own preferences, where saveListPosition
      // writes it. Mode settings live in a separate named preferences file.
      SharedPreferences preferences = getPreferences(0);
      if (preferences != null)
      {
        int index = preferences.getInt("listIndex", 0);
        int top = preferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
      // On first launch, track 0 starts when the service is idle, or when it is stopped on another
      // playlist. The flag is cleared only once the playlist and service both exist, so the check
      // repeats on later calls until then.
      if ((this.firstLaunch) && (this.playlist != null) && (this.audioService != null))
      {
        boolean playingThis = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        if ((this.audioService.isIdle()) || ((this.audioService.isStopped()) && (!playingThis)))
          playTrack(0);
        this.firstLaunch = false;
      }
    }
  }

  // Fills the track info fields from a stream's metadata.
  void showShoutcastInfo(AudioItem item, TrackMetadata info)
  {
    // Compares by reference with the TrackMetadata.empty() sentinel, so only real metadata fills
    // the status lines.
    if ((info != null) && (info != TrackMetadata.empty()))
    {
      String separator = System.getProperty("line.separator");
      // With a song title, the dialog title becomes the item title, a blank line, then the song
      // title.
      if (info.getSongTitle().length() > 0)
        this.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
      else
        this.trackInfoTitle = item.getTitle();
      // Five lines joined by the system line separator: status (online when status is non-zero),
      // current and unique listeners, peak, max, and bitrate.
      this.trackInfoMetadata = new StringBuilder()
          .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(separator)
          .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(separator)
          .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners()))).append(separator)
          .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners()))).append(separator)
          .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()))).toString();
    }
    else
    {
      this.trackInfoTitle = item.getTitle();
      this.trackInfoMetadata = "";
    }
    // Artist, album and year are cleared so the dialog hides those sections for streams.
    this.trackInfoArtist = "";
    this.trackInfoAlbum = "";
    this.trackInfoYear = "";
    this.trackInfoDescription = item.getDescription();
  }

  /**
   * Clears the task and pending item before posting, so a state save after this point no longer
   * records a fetch in progress. Audio95422TrackInfoReadyTask then applies the result on the
   * handler's thread.
   */
  void onTrackInfoLoaded(AudioItem item, TrackMetadata info)
  {
    this.infoTask = null;
    this.pendingItem = null;
    if (this.handler != null)
      this.handler.post(new Audio95422TrackInfoReadyTask(this, item, info));
  }

  /**
   * Any order other than SHUFFLE shows the off icon; a missing indicator view is ignored.
   */
  private void updateShuffleIndicator(PlayOrder playOrder)
  {
    ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (indicator != null)
    {
      switch (playOrder)
      {
      case SEQUENTIAL:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      }
    }
  }

  /**
   * Applies a play order to the screen's playlist and to the service's playlist, updates the
   * indicator, stores the order as PLAYLIST_MODE, and shows the message if it is non-empty. Menu
   * callers pass null to stay silent.
   */
  private void setPlaylistMode(PlayOrder playOrder, String message)
  {
    if (this.playlist != null)
    {
      this.playlist.setPlayOrder(playOrder);
      // Choosing SHUFFLE reshuffles at once, so toggling shuffle off and on gives a new order.
      if (playOrder == PlayOrder.SHUFFLE)
        this.playlist.shuffle();
    }
    Playlist servicePlaylist;
    if (this.audioService != null)
      servicePlaylist = this.audioService.getPlaylist();
    else
      servicePlaylist = null;
    if (servicePlaylist != null)
    {
      servicePlaylist.setPlayOrder(playOrder);
      // The service's playlist is shuffled only when there is no screen playlist or hasSameOrder
      // reports a different order, so a playlist already shuffled above is not shuffled a second
      // time.
      if ((playOrder == PlayOrder.SHUFFLE) && ((this.playlist == null) || (!servicePlaylist.hasSameOrder(this.playlist))))
        servicePlaylist.shuffle();
    }
    updateShuffleIndicator(playOrder);
    // commit writes synchronously, so getPlaylistMode reads the new value straight away.
    SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", playOrder.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * Maps each repeat mode to its icon, with OFF used for any mode not listed; a missing view is
   * ignored.
   */
  private void updateRepeatIndicator(RepeatMode repeatMode)
  {
    ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (indicator != null)
    {
      switch (repeatMode)
      {
      case OFF:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
      default:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
  }

  /**
   * Sets the repeat mode on the service and the screen's playlist, updates the icon, and stores
   * the mode under REPEAT_MODE for getRepeatMode; a non-empty message is also shown as a toast.
   */
  private void setRepeatMode(RepeatMode repeatMode, String message)
  {
    if (this.audioService != null)
      this.audioService.setRepeatMode(repeatMode);
    if (this.playlist != null)
      this.playlist.setRepeatMode(repeatMode);
    updateRepeatIndicator(repeatMode);
    SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * Shows exactly one of the two buttons when both views exist. The button views are looked up
   * lazily and cached.
   */
  void updatePlayPauseButtons(boolean playing)
  {
    // The pause button appears only while playing and while the service holds this screen's
    // playlist; otherwise play is shown.
    boolean showPause = (playing) && (isPlayingThisPlaylist());
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
    {
      if (showPause)
        this.playButton.setVisibility(View.GONE);
      else
        this.playButton.setVisibility(View.VISIBLE);
    }
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
    {
      if (showPause)
        this.pauseButton.setVisibility(View.VISIBLE);
      else
        this.pauseButton.setVisibility(View.GONE);
    }
  }

  /**
   * True only when the cache service is bound, the uri is non-empty, and a file exists at the path
   * the cache service gives for that uri.
   */
  boolean isCached(String uri)
  {
    return (this.cacheService != null) && (uri != null) && (uri.length() > 0) && (new File(this.cacheService.getFilePath(uri)).exists());
  }

  /**
   * True for any non-null value that differs from lastBadHtml, including when lastBadHtml is null;
   * false for null.
   */
  boolean isNewBadHtml(String html)
  {
    return (html != null) && (!html.equals(this.lastBadHtml));
  }

  /**
   * Starts playback of a track by index. The index is set on the playlist first, so both the
   * service and the list see it as current.
   */
  void playTrack(int position)
  {
    if (this.playlist != null)
      this.playlist.setCurrentIndex(position);
    // This needs a list adapter, and the service must be bound for anything after setting the
    // index to run.
    if (((AudioItem)getListAdapter().getItem(position) != null) && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.refresh();
      // Auto-play is turned off before the explicit play intent, so the service plays the
      // requested index rather than deciding for itself.
      this.audioService.setAutoPlay(false);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", position);
      startService(intent);
      // Clearing the cached title view makes the next updateSeekBar reload the title from the
      // service, since it refreshes the title only when that view is null.
      this.trackTitleView = null;
      // If the player is not yet bound, the same intent also binds it, with flag 1
      // (BIND_AUTO_CREATE). bindPending blocks onStart from binding again meanwhile.
      if (!this.serviceBound)
      {
        this.bindPending = true;
        bindService(intent, this.playerConnection, 1);
      }
      else
      {
        updateSeekBar();
      }
    }
  }

  // Adopts a freshly loaded playlist in the service, keeping its current track.
  void syncServicePlaylist(Playlist newPlaylist)
  {
    // Does nothing without a service or a new playlist. With a service but no service playlist,
    // the new playlist is installed directly.
    if ((this.audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.checkState();
        // This index search only runs when the service's playlist is not identical to the screen's
        // old one. If the service holds a different playlist altogether, the method returns and
        // leaves the service as it is.
        if (!servicePlaylist.isIdenticalTo(this.playlist))
        {
          if (!servicePlaylist.isSamePlaylist(newPlaylist))
            return;
          int index = servicePlaylist.getCurrentIndex();
          // The service's index is kept only while it still points at the service's current item.
          // Otherwise the item is looked up in the new list, by item and then by uri. For example,
          // if the current item moved from index 3 to 5 after a reload, indexOf gives 5.
          if ((index == -1) || (!AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())))
          {
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null)
            {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1)
                index = newPlaylist.indexOfUri(currentItem.getUri());
            }
            else
            {
              index = -1;
            }
          }
          // An index of -1, or one outside the new list, leaves the new playlist's current index
          // unchanged.
          if (newPlaylist.isValidIndex(index))
            newPlaylist.setCurrentIndex(index);
        }
        // Copies the player state so the rows can draw the current track as playing, paused or
        // stopped.
        newPlaylist.setPlayerState(this.audioService.getState());
      }
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.refresh();
    }
  }

  /**
   * Reuses one Toast, so quick repeated toggles replace the text rather than queue several toasts.
   * Null or empty messages are ignored.
   */
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (this.toast == null)
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (this.toast != null)
      {
        this.toast.setText(message);
        this.toast.show();
      }
    }
  }

  /**
   * Gives the display name of a sound type: 1 ringtone, 2 notification, 4 alarm. Any other value
   * throws IllegalArgumentException.
   */
  private String ringtoneTypeName(int ringtoneType)
  {
    String name;
    switch (ringtoneType)
    {
    case 1:
      name = getString(R.string.ringtone);
      break;
    case 2:
      name = getString(R.string.notification_sound);
      break;
    case 4:
      name = getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return name;
  }

  /**
   * Finds the total-time view on first use and caches it; does nothing if the layout lacks it.
   */
  private void setTotalTime(String time)
  {
    if (this.totalTimeView == null)
      this.totalTimeView = ((TextView)findViewById(R.id.time_total));
    if (this.totalTimeView != null)
      this.totalTimeView.setText(time);
  }

  /**
   * Finds the current-time view on first use and caches it; the receivers also call this.
   */
  final void setCurrentTime(String time)
  {
    if (this.currentTimeView == null)
      this.currentTimeView = ((TextView)findViewById(R.id.time_current));
    if (this.currentTimeView != null)
      this.currentTimeView.setText(time);
  }

  /**
   * Rebuilds the playlist from the Audio95422 resource arrays through the playlist manager and
   * shows the refresh spinner until PLAYLIST_EXPANDED or an expansion error arrives.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95422.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95422_PlaylistManager.class);
    // Only the id, source, modes and owner are set here; the resource ids put on the intent let
    // the manager fill in the tracks.
    Playlist newPlaylist = new PlaylistExpander(this).setId("Audio95422/playlist_527128_499528_95422").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    if (newPlaylist != null)
    {
      // The skeleton is published in the manager's static slot before the service starts, because
      // the manager reads it from there.
      Audio95422_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95422_track_files);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95422_track_titles);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95422_track_descriptions);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95422_track_types);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95422_playlist.json");
      // Asks the manager to save the result, which is why the receiver saves only after a load.
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showProgressAction();
    }
    else
    {
      // If no playlist can be built, the list is refreshed with the current playlist so the screen
      // is not left empty.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  /**
   * Records the text even when the view is missing, so it can still be saved as StatusText and
   * compared by the receivers.
   */
  final void setTrackTitle(String title)
  {
    this.statusText = title;
    if (this.trackTitleView == null)
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    if (this.trackTitleView != null)
      this.trackTitleView.setText(title);
  }

  /**
   * Reads REPEAT_MODE with OFF as the default. valueOf throws if the stored name is not a
   * constant.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode repeatMode = null;
    SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
    if (preferences != null)
      repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    // valueOf either returns a constant or throws, so this fallback runs only when
    // getSharedPreferences returns null; it then tries the playlist, then the service, then OFF.
    if (repeatMode == null)
    {
      if (this.playlist != null)
        repeatMode = this.playlist.getRepeatMode();
      else if (this.audioService != null)
        repeatMode = this.audioService.getRepeatMode();
      else
        repeatMode = RepeatMode.OFF;
    }
    return repeatMode;
  }

  /**
   * Reads PLAYLIST_MODE with SEQUENTIAL as the default; like getRepeatMode, it falls back to the
   * playlist, the service and then SEQUENTIAL only when preferences are null.
   */
  final PlayOrder getPlaylistMode()
  {
    PlayOrder playOrder = null;
    SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
    if (preferences != null)
      playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    if (playOrder == null)
    {
      if (this.playlist != null)
        playOrder = this.playlist.getPlayOrder();
      else if (this.audioService != null)
        playOrder = this.audioService.getPlayOrder();
      else
        playOrder = PlayOrder.SEQUENTIAL;
    }
    return playOrder;
  }

  /**
   * Stores the first visible row and its pixel offset so refreshList can restore the exact scroll.
   * It also stores the playlist's player state and current track.
   */
  private void saveListPosition()
  {
    int firstVisible = getListView().getFirstVisiblePosition();
    View firstChild = getListView().getChildAt(0);
    // An empty list has no child, so the offset defaults to 0.
    int top = firstChild == null ? 0 : firstChild.getTop();
    SharedPreferences preferences = getPreferences(0);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", firstVisible);
        editor.putInt("listTop", top);
        if (this.playlist != null)
        {
          editor.putString("playerState", this.playlist.getPlayerState().name());
          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * True when the service exists and holds the same playlist as this screen; many actions use it
   * to decide whether commands go to the service or only move the screen's playlist.
   */
  final boolean isPlayingThisPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
  }

  /**
   * Stops the ticker and shows the current time again. Nothing happens until the time view has
   * been found.
   */
  void stopLoadingIndicator()
  {
    if ((this.loadingIndicator != null) && (this.currentTimeView != null))
    {
      this.loadingIndicator.stop();
      this.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Treats a missing telephony manager as having a phone; only PHONE_TYPE_NONE counts as no
   * telephony.
   */
  private boolean hasVoiceTelephony()
  {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Builds the text/plain share intent for the options menu. The service's current track comes
   * first, then the screen playlist's current item, and the app title is the last resort.
   */
  private Intent createShareIntent()
  {
    String text = "";
    // The service's now-playing text is used only when it is non-empty and not the no_track
    // string. The uri is appended when the item showsUri.
    if ((this.audioService != null) && (this.audioService.hasTrack()))
    {
      String nowPlaying = this.audioService.getNowPlayingText();
      if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track))))
        text = getString(R.string.listening_to, nowPlaying);
      AudioItem item = this.audioService.getCurrentItem();
      if ((item != null) && (item.showsUri()))
      {
        if (text.length() > 0)
          text = text + " ";
        text = text + item.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
    {
      // Without a service track, the screen playlist's current item is described, but only when
      // its index is not -1.
      text = buildNowPlayingText(this.playlist.getCurrentItem());
    }
    // An empty text falls back to listening_to around the themed app title, so the shared text
    // never ends up blank.
    String shareText = text.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getAppTitle(this, this.themeId)) : text;
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.TEXT", shareText);
    return intent;
  }

  /**
   * Puts the indeterminate spinner on the refresh item. Before the menu exists, it only sets
   * progressPending for onCreateOptionsMenu.
   */
  private void showProgressAction()
  {
    if (this.refreshItem != null)
    {
      this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.progressPending = false;
    }
    else
    {
      this.progressPending = true;
    }
  }

  /**
   * Puts the bar at 0 and the clock at 0:00, looking up the bar if needed.
   */
  void resetSeekBar()
  {
    if (this.seekBar == null)
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null)
      this.seekBar.setProgress(0);
    setCurrentTime("0:00");
  }

  /**
   * Removes the spinner and drops any pending request, so a later menu creation does not show it
   * again.
   */
  final void hideProgressAction()
  {
    if (this.refreshItem != null)
      this.refreshItem.setActionView(null);
    this.progressPending = false;
  }

  /**
   * Brings the seek bar, clock, total time, title and buttons in line with the service.
   */
  final void updateSeekBar()
  {
    // Looked up on every call rather than cached, because onStop clears the field and the layout
    // may be new.
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null)
    {
      if ((this.audioService != null) && (isPlayingThisPlaylist()))
      {
        this.seekBar.setEnabled(true);
        if (this.audioService.hasTrack())
        {
          // The bar's maximum is the track duration, so progress values from the service and from
          // broadcasts map straight onto it.
          this.seekBar.setMax(this.audioService.getDuration());
          if (this.trackTitleView == null)
            setTrackTitle(this.audioService.getNowPlayingText());
          int position = this.audioService.getPosition();
          // A position of -1 is shown as 0:00 with the bar at 0.
          if (position != -1)
          {
            this.seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.format(position));
          }
          else
          {
            this.seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int duration = this.audioService.getDuration();
          // A duration of -1 is shown as 0:00 in the total-time view.
          if (duration != -1)
            setTotalTime(TimeFormatter.format(duration));
          else
            setTotalTime("0:00");
          // The progress updater is scheduled one second later only while playing; paused or
          // stopped tracks are not polled.
          if (this.audioService.isPlaying())
            this.seekBar.postDelayed(this.progressUpdater, 1000L);
        }
        else
        {
          this.seekBar.setProgress(0);
        }
        // A new listener is set on each call so it always refers to the current bar.
        this.seekBar.setOnSeekBarChangeListener(new Audio95422SeekListener(this));
        updatePlayPauseButtons(this.audioService.isPlaying());
      }
      else
      {
        // While another playlist, or none, is in the service, the bar is disabled so the user
        // cannot seek someone else's track.
        this.seekBar.setEnabled(false);
      }
    }
  }

  /**
   * Asks the manager to write the playlist file. The playlist goes into the static slot first
   * because the manager reads it from there; the PLAYLIST_SAVED reply needs no action.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95422.PlaylistManager.action.SAVE", null, this, Audio95422_PlaylistManager.class);
    intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95422_playlist.json");
    Audio95422_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }

  /**
   * Starts the ticker; the Paused state and a paused reload call this.
   */
  void startLoadingIndicator()
  {
    if (this.loadingIndicator != null)
      this.loadingIndicator.start();
  }

  /**
   * Reads both stored modes and shows them.
   */
  void updateModeIndicators()
  {
    updateShuffleIndicator(getPlaylistMode());
    updateRepeatIndicator(getRepeatMode());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    // The ad manager is told before super, which may finish the activity.
    AdManager.onActivityPostResume(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      int id = view.getId();
      if (id == R.id.play)
      {
        if (this.audioService != null)
        {
          // Play first hands the screen's playlist to the service, so pressing play after browsing
          // another playlist switches the service to this one.
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refresh();
          Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          // The current index is sent, or 0 when there is no playlist; the player type is always 0
          // here.
          intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
          intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      }
      else if (id == R.id.pause)
      {
        if (this.audioService != null)
          startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
      else if (id == R.id.stop)
      {
        if (this.audioService != null)
          startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      else if (id == R.id.prev)
      {
        // When this playlist is playing, previous goes to the service. Otherwise only the screen's
        // cursor moves and the rows are redrawn, and nothing is played.
        if (isPlayingThisPlaylist())
        {
          startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
        }
        else if (this.playlist != null)
        {
          // Moving the cursor here changes which row is current but does not play it; playback
          // waits for play or a row tap.
          this.playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.next)
      {
        if (isPlayingThisPlaylist())
        {
          startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
        }
        else if (this.playlist != null)
        {
          this.playlist.moveToNext(TrackChangeReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle_box)
      {
        // The shuffle box toggles between SEQUENTIAL and SHUFFLE and confirms with a toast.
        if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
          setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        else
          setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
      else if (id == R.id.indicator_repeat_box)
      {
        RepeatMode repeatMode = getRepeatMode();
        // The repeat box cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
        switch (repeatMode)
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

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    // The context item id holds the list position (see onCreateContextMenu); -1 goes to super.
    int itemId = item.getItemId();
    boolean handled;
    if (itemId != -1)
    {
      // The group id picks the action; groups that are not listed are passed to super and skip the
      // handled flag below.
      int position = this.listOffset + itemId;
      switch (item.getGroupId())
      {
      // Groups 1, 2 and 3 set the row as ringtone, notification or alarm (types 1, 2, 4). Each is
      // checked again against its feature switch.
      case 1:
        if (this.ringtoneEnabled)
          setAsRingtone(position, 1);
        break;
      case 2:
        if (this.notificationEnabled)
          setAsRingtone(position, 2);
        break;
      case 3:
        if (this.alarmEnabled)
          setAsRingtone(position, 4);
        break;
      case 4:
        // Group 4 shares the row through buildNowPlayingText. It falls back to the app title when
        // the text is empty, and shows a toast when there is no playlist or no item.
        if (this.shareEnabled)
        {
          Intent shareIntent;
          if (this.playlist != null)
          {
            AudioItem selected = this.playlist.getItem(position);
            if (selected != null)
            {
              String text = buildNowPlayingText(selected);
              String shareText = text.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getAppTitle(this, this.themeId)) : text;
              shareIntent = new Intent("android.intent.action.SEND");
              shareIntent.setType("text/plain");
              shareIntent.putExtra("android.intent.extra.TEXT", shareText);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              shareIntent = null;
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            shareIntent = null;
          }
          if (shareIntent != null)
            startActivity(shareIntent);
        }
        break;
      case 6:
        if (this.playlist != null)
        {
          AudioItem selected = this.playlist.getItem(position);
          if (selected != null)
          {
            selected.getSource().isLiveStream();
            // Group 6 stores the item and opens dialog 3; onPrepareDialog then starts the metadata
            // fetch for it.
            this.pendingItem = selected;
            showDialog(3);
          }
        }
        break;
      case 11:
        if (this.playlist != null)
        {
          AudioItem selected = this.playlist.getItem(position);
          // Groups 11 and 12 download only cacheable, non-live items. Group 11 asks for auto-play
          // after download and group 12 does not.
          if ((selected != null) && (selected.isCacheable()) && (!selected.getSource().isLiveStream()))
          {
            if (this.cacheService != null)
            {
              // A bound cache service is called directly; otherwise the same request goes out as a
              // DOWNLOAD intent that starts the service.
              this.cacheService.startDownload(selected.getUri(), false, true);
            }
            else
            {
              Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selected.getUri());
              intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
              startService(intent);
            }
          }
        }
        break;
      case 12:
        if (this.playlist != null)
        {
          AudioItem selected = this.playlist.getItem(position);
          if ((selected != null) && (selected.isCacheable()) && (!selected.getSource().isLiveStream()))
          {
            if (this.cacheService != null)
            {
              this.cacheService.startDownload(selected.getUri(), false, false);
            }
            else
            {
              Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selected.getUri());
              intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        break;
      case 13:
        // Group 13 cancels only through a bound cache service.
        if ((this.playlist != null) && (this.cacheService != null))
        {
          AudioItem selected = this.playlist.getItem(position);
          if (selected != null)
            this.cacheService.cancelDownload(selected.getUri());
        }
        break;
      case 14:
        // Groups 14 and 15 both play the row.
        playTrack(position);
        break;
      case 15:
        playTrack(position);
        break;
      case 16:
        // Groups 16 and 17 pause or stop only when the row is the current track of the playlist
        // the service holds; any other row is ignored.
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(position)))
        {
          this.audioService.refresh();
          this.audioService.setAutoPlay(false);
          startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
        }
        break;
      case 17:
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(position)))
        {
          this.audioService.refresh();
          this.audioService.setAutoPlay(false);
          startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
        break;
      case 18:
        // Restarts the row from 0. When the row is the track playing, the service seeks to 0 as
        // well. The list is redrawn only if something changed.
        if ((this.audioService != null) && (this.playlist != null))
        {
          boolean changed;
          if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(position)))
          {
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            this.audioService.seekTo(0);
            if (this.cacheService != null)
              this.cacheService.setProgress(this.playlist.getUriAt(position), 0);
            changed = true;
          }
          else if (this.cacheService != null)
          {
            this.cacheService.setProgress(this.playlist.getUriAt(position), 0);
            changed = true;
          }
          else
          {
            changed = false;
          }
          if (changed)
          {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }
        break;
      case 19:
        if (this.playlist != null)
        {
          AudioItem selected = this.playlist.getItem(position);
          if (selected != null)
          {
            if (this.cacheService != null)
            {
              // Group 19 deletes the row's cached file, directly or through a DELETE intent.
              this.cacheService.deleteCache(selected.getUri());
            }
            else
            {
              Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selected.getUri());
              startService(intent);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }
      // Every listed group counts as handled, even when its checks made it do nothing.
      handled = true;
    }
    else
    {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    // Inflates the music controls into the stub and wires every control to onClick.
    ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
    if (controlsStub != null)
    {
      controlsStub.setLayoutResource(R.layout.music_controls);
      // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
      controlsStub.setInflatedId(-1);
      View controls = controlsStub.inflate();
      if (controls == null)
      {
        controlsStub.setVisibility(View.GONE);
      }
      else
      {
        TextView titleView = (TextView)controls.findViewById(R.id.track_title);
        if (titleView != null)
        {
          try
          {
            // If the colour does not parse, the title keeps the layout's colour.
            titleView.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException e)
          {
            // keep the default text color
          }
        }
      }
    }
    // The play and pause buttons are cached in fields because updatePlayPauseButtons toggles them.
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
      this.playButton.setOnClickListener(this);
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
      this.pauseButton.setOnClickListener(this);
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null)
      prevButton.setOnClickListener(this);
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null)
      nextButton.setOnClickListener(this);
    View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleBox != null)
      shuffleBox.setOnClickListener(this);
    View repeatBox = findViewById(R.id.indicator_repeat_box);
    if (repeatBox != null)
      repeatBox.setOnClickListener(this);
    // The theme id is looked up only once per instance.
    if (this.themeId == -1)
      this.themeId = ThemeHelper.getThemeId(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ThemeHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
      ThemeHelper.applyTheme(this, actionBar, this.themeId);
    }
    ListView listView = getListView();
    // Long presses on rows open the menu built in onCreateContextMenu.
    registerForContextMenu(listView);
    this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (this.backgroundImage != null)
      ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.audio95422_background_image);
    boolean restoringTrackInfo;
    // Restores the track info texts, the title, and the progress and refresh flags saved in
    // onSaveInstanceState.
    if (savedInstanceState != null)
    {
      boolean showing = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
      String message = "got mLastBad7Html: " + this.lastBadHtml;
      this.pendingItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      // Track info counts as being restored if a fetch was pending or the dialog was showing; this
      // decides the load age limit below.
      restoringTrackInfo = this.pendingItem != null ? true : showing;
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoMetadata = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      // The saved title is shown straight away, before the service reports anything.
      if (this.statusText != null)
        setTrackTitle(this.statusText);
      this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      restoringTrackInfo = false;
    }
    // Only a fresh start may auto-play track 0 (see refreshList).
    this.firstLaunch = savedInstanceState == null;
    // When the manager is not already loading or expanding, this screen starts the work itself;
    // otherwise it waits for the broadcasts.
    if (!Audio95422_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95422_track_types, R.array.Audio95422_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // The usual age limit is one day (86400000 ms). While track info is involved, 0 is passed
        // instead.
        requestPlaylistLoad((!this.showingTrackInfo) && (!restoringTrackInfo) ? 86400000L : 0L);
      }
      else
      {
        // A playlist that cannot be expanded is built from the resource arrays here and shown at
        // once, with no manager round trip.
        this.playlist = new PlaylistExpander(this).setId("Audio95422/playlist_527128_499528_95422").setTracks(this, R.array.Audio95422_track_files, R.array.Audio95422_track_titles, R.array.Audio95422_track_descriptions, R.array.Audio95422_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        refreshList(listView);
      }
    }
    else
    {
      // While the manager is busy, a fresh start still works out whether the playlist is
      // expandable so the refresh item appears; a recreated screen keeps its saved flags.
      if (savedInstanceState == null)
        this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95422_track_types, R.array.Audio95422_track_files);
      // An expansion already running shows the spinner, or sets it pending until the menu exists.
      if (Audio95422_PlaylistManager.isExpanding(this))
        showProgressAction();
    }
    // The volume keys control the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
    ThemeHelper2.apply(this);
    // Records the display rotation at creation.
    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null)
      this.displayRotation = display.getRotation();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
    // The list offset is added to find the playlist item, but the items get the raw list position
    // as their id, and onContextItemSelected adds the offset again.
    int position = adapterMenuInfo.position + this.listOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(position)))
    {
      AudioItem item = this.playlist.getItem(position);
      if (item != null)
      {
        menu.setHeaderTitle(item.getTitle());
        // Track info (group 6) is offered only for rows with an item; without one the header falls
        // back to a generic title.
        menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // Ringtone needs both the feature switch and a phone radio; notification, alarm and share
      // need only their switches.
      if ((this.ringtoneEnabled) && (hasVoiceTelephony()))
        menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      if (this.notificationEnabled)
        menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      if (this.alarmEnabled)
        menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      if (this.shareEnabled)
        menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    // Dialog 0 is About, 2 is track info and 3 is the "getting track info" progress; other ids go
    // to super.
    switch (id)
    {
    case 0:
      dialog = AboutDialogBuilder.buildAboutDialog(this);
      break;
    case 2:
      // The inflated view is kept so that onPrepareDialog can fill it and onSaveInstanceState can
      // read its scroll.
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Audio95422DismissListener(this)).setOnCancelListener(new Audio95422CancelListener(this)).create();
      break;
    case 3:
      {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        // Cancelling the progress dialog is handled by Audio95422LoadCancelListener.
        progressDialog.setOnCancelListener(new Audio95422LoadCancelListener(this));
        break;
      }
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    // The share provider receives the intent built when the menu is created, so it reflects the
    // track playing at that time.
    if (this.shareMenuEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (shareProvider != null)
        {
          shareProvider.setShareHistoryFileName("share_history.xml");
          shareProvider.setShareIntent(createShareIntent());
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept only for expandable playlists, and a spinner requested earlier is
    // applied now.
    if (this.needRefreshAction)
    {
      this.refreshItem = menu.findItem(R.id.refresh);
      if (this.progressPending)
        showProgressAction();
    }
    else
    {
      this.refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy()
  {
    AdManager.onActivityDestroyed(this);
    super.onDestroy();
    // Cancels any running metadata fetch and drops references to the service and the background
    // image.
    if (this.infoTask != null)
    {
      this.infoTask.cancel(true);
      this.infoTask = null;
    }
    this.pendingItem = null;
    this.audioService = null;
    // The background drawable is released, since ImageLoader set it.
    if (this.backgroundImage != null)
    {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id)
  {
    int index = this.listOffset + position;
    // A negative playlist index is ignored, but the click still reaches super.
    if (index >= 0)
      playTrack(index);
    super.onListItemClick(listView, view, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;
    switch (item.getItemId())
    {
    case R.id.stop:
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      handled = true;
      break;
    case R.id.refresh:
      // The scroll position is saved before the refresh, so the rebuilt list returns to the same
      // place.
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
      // The shuffle items return false so the shared handlers below also see them.
      handled = false;
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlayOrder.SEQUENTIAL, null);
      handled = false;
      break;
    case R.id.repeat_mode_off:
      // The repeat items apply only with a playlist; otherwise they fall through as not handled.
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.goto_current_track:
      if (this.playlist != null)
      {
        AudioService service = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    default:
      handled = false;
      break;
    }
    // Items not handled here go to the theme handler, then to super.
    return (handled) || (ThemeHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item));
  }

  @Override
  protected void onPause()
  {
    AdManager.onActivityPaused(this);
    super.onPause();
    // The list position is saved on every pause, so refreshList can restore it after a reload.
    saveListPosition();
    this.retainingInstance = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      // Dialog 2 is filled only while showingTrackInfo is set and its view exists.
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (titleText != null)
        {
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
            titleText.setText(this.trackInfoTitle);
          else
            titleText.setText(getString(R.string.track_has_no_title));
        }
        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        // Artist, album, year, metadata and description follow the same pattern: a non-empty value
        // shows the heading, line and text, and an empty one hides all three.
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistText != null)
          {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistText != null)
            artistText.setVisibility(View.GONE);
        }
        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null)
            albumLine.setVisibility(View.VISIBLE);
          if (albumText != null)
          {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.GONE);
          if (albumLine != null)
            albumLine.setVisibility(View.GONE);
          if (albumText != null)
            albumText.setVisibility(View.GONE);
        }
        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null)
            yearLine.setVisibility(View.VISIBLE);
          if (yearText != null)
          {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.GONE);
          if (yearLine != null)
            yearLine.setVisibility(View.GONE);
          if (yearText != null)
            yearText.setVisibility(View.GONE);
        }
        View metadataHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View metadataLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView metadataText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoMetadata != null) && (this.trackInfoMetadata.length() > 0))
        {
          if (metadataHeading != null)
            metadataHeading.setVisibility(View.VISIBLE);
          if (metadataLine != null)
            metadataLine.setVisibility(View.VISIBLE);
          if (metadataText != null)
          {
            metadataText.setText(this.trackInfoMetadata);
            metadataText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (metadataHeading != null)
            metadataHeading.setVisibility(View.GONE);
          if (metadataLine != null)
            metadataLine.setVisibility(View.GONE);
          if (metadataText != null)
            metadataText.setVisibility(View.GONE);
        }
        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionText != null)
          {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // The saved scroll is applied by a posted task, so it runs after the dialog has laid
            // out its text.
            ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
              scrollView.post(new Audio95422ScrollTask(this, scrollView));
          }
        }
        else
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.GONE);
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        }
      }
    }
    else if (id == 3)
    {
      AudioItem item = this.pendingItem;
      if (item != null)
      {
        if (item.getSource().isLiveStream())
        {
          // For a live stream, the metadata fetch starts unless its uri equals lastBadHtml; in
          // that case empty metadata is reported at once.
          if (isNewBadHtml(item.getUri()))
          {
            this.pendingItem = item;
            Audio95422LoadListener listener = new Audio95422LoadListener(this, item);
            MetadataTask2 metadataTask = new MetadataTask2(listener);
            this.infoTask = metadataTask;
            metadataTask.execute(new String[] { item.getUri() });
          }
          else
          {
            onTrackInfoLoaded(item, TrackMetadata.empty());
          }
        }
        else
        {
          this.pendingItem = item;
          Audio95422PlaylistCallback callback = new Audio95422PlaylistCallback(this, item);
          // Bundled asset tracks are read through a file descriptor; any other track is loaded by
          // uri with MetadataLoadTask.
          if (item.isAsset())
          {
            MetadataExtractTask extractTask = new MetadataExtractTask(callback);
            this.infoTask = extractTask;
            try
            {
              String fileName = item.getUri();
              // With no playlist, the asset folder defaults to the playlist id string.
              String folder = this.playlist != null ? this.playlist.getFolder() : "Audio95422/playlist_527128_499528_95422";
              // An empty folder gives the bare file name; otherwise folder and file are joined
              // with a slash, for example folder a and file b.mp3 give a/b.mp3.
              String assetPath = (folder != null) && (!"".equals(folder)) ? folder + "/" + fileName : fileName;
              extractTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
            }
            catch (IOException e)
            {
              // If the asset cannot be opened, the fetch state is cleared and
              // Audio95422TrackInfoTask is posted so the dialog still receives a result.
              e.printStackTrace();
              this.infoTask = null;
              this.pendingItem = null;
              if (this.handler != null)
                this.handler.post(new Audio95422TrackInfoTask(this, item));
            }
          }
          else
          {
            MetadataLoadTask loadTask = new MetadataLoadTask(callback);
            this.infoTask = loadTask;
            loadTask.execute(new String[] { item.getUri() });
          }
        }
      }
      else if (this.handler != null)
      {
        // Opening dialog 3 with no pending item posts Audio95422ErrorTask.
        this.handler.post(new Audio95422ErrorTask(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null)
    {
      SubMenu shuffleMenu = shuffleItem.getSubMenu();
      if (shuffleMenu != null)
      {
        // The shuffle submenu checks off or on according to the stored order.
        MenuItem checkedItem = shuffleMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (checkedItem != null)
          checkedItem.setChecked(true);
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null)
    {
      SubMenu repeatMenu = repeatItem.getSubMenu();
      if (repeatMenu != null)
      {
        RepeatMode repeatMode = getRepeatMode();
        int checkedId;
        // The repeat submenu checks the item for the stored mode, with off used for any mode not
        // listed.
        switch (repeatMode)
        {
        case OFF:
          checkedId = R.id.repeat_mode_off;
          break;
        case ONE_TRACK:
          checkedId = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          checkedId = R.id.repeat_mode_all;
          break;
        default:
          checkedId = R.id.repeat_mode_off;
          break;
        }
        MenuItem checkedItem = repeatMenu.findItem(checkedId);
        if (checkedItem != null)
          checkedItem.setChecked(true);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistExpandable)
    {
      AdManager.isEnabled();
      // Returning to an expandable screen repeats the step the manager last completed: EXPANDED
      // expands again, SAVED reloads with a one-day limit.
      PlaylistStatus status = Audio95422_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (status == PlaylistStatus.SAVED)
        requestPlaylistLoad(86400000L);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // The saved list state is only stored here and applied in onResume.
    this.listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // The list state is applied once and then cleared, so later resumes do not jump back.
    if (this.listState != null)
    {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    AdManager.onActivityResumed(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    // Marks the activity as being retained for a configuration change; onPause clears the flag.
    this.retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    this.listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);
    // The pending item is saved only while a fetch is under way; onCreate treats its presence as
    // track info being restored.
    if (this.pendingItem != null)
      outState.putParcelable("GettingTrackInfo", this.pendingItem);
    outState.putString("LastBad7Html", this.lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    // The dialog's scroll is read only while it is showing; otherwise the last captured value is
    // kept in the field.
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        this.trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    // The remaining keys match those read back in onCreate.
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoMetadata);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    // The cache service is bound while the screen is started, so downloads can be cancelled.
    this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, 1);
    AdManager.onActivityStarted(this);
    ThemeHelper.applyActionBarTheme(getSupportActionBar(), this.themeId);
    this.playerType = PodcastPreferences.getPlaybackMode(this);
    // The player is bound only when it is neither bound nor being bound, because playTrack may
    // already have started a bind.
    if ((!this.serviceBound) && (!this.bindPending))
    {
      this.bindPending = true;
      Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
      bindService(intent, this.playerConnection, 1);
    }
    // The receivers are registered once per start and released in onStop; the null checks stop a
    // second registration.
    if (this.audioServiceReceiver == null)
    {
      IntentFilter audioFilter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
      audioFilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
      audioFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
      audioFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
      audioFilter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Audio95422$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null)
        registerReceiver(this.audioServiceReceiver, audioFilter);
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter ringtoneFilter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new Audio95422$SetRingtoneReceiver(this);
      if (this.ringtoneReceiver != null)
        registerReceiver(this.ringtoneReceiver, ringtoneFilter);
    }
    if (this.playlistReceiver == null)
    {
      IntentFilter playlistFilter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction("com.DraleRo.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction("com.DraleRo.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction("com.DraleRo.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction("com.DraleRo.OumKalthoum.Audio95422.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory("android.intent.category.DEFAULT");
      this.playlistReceiver = new Audio95422$PlaylistManagerReceiver(this);
      if (this.playlistReceiver != null)
        registerReceiver(this.playlistReceiver, playlistFilter);
    }
    // The seek bar is updated now so the controls are correct before the first broadcast arrives.
    updateSeekBar();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // The cache service bound in onStart is let go here.
    this.unbindService(this.cacheConnection);
    // An expandable playlist is saved on stop, unless the manager is already saving or expanding.
    if ((this.playlistExpandable) && (!Audio95422_PlaylistManager.isSavingOrExpanding(this)))
      savePlaylist();
    if (this.loadTask != null)
    {
      this.loadTask.cancel(true);
      this.loadTask = null;
    }
    // The player is unbound and both binding flags are reset, so onStart binds again after a
    // restart.
    if (this.serviceBound)
    {
      unbindService(this.playerConnection);
      this.serviceBound = false;
      this.bindPending = false;
    }
    if (this.audioServiceReceiver != null)
    {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.ringtoneReceiver != null)
    {
      unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }
    if (this.playlistReceiver != null)
    {
      unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }
    // The cached views are cleared so they are looked up again in the next layout, and any spinner
    // is removed.
    this.trackTitleView = null;
    this.seekBar = null;
    hideProgressAction();
    AdManager.onActivityStopped(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    AudioService service = this.audioService;
  }
}

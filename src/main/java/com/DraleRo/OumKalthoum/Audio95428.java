/*
 * Shows the tracks of one bundled playlist as a list and drives their playback through a bound
 * AudioService. The playlist is either built at once from resource arrays or, when expandable,
 * loaded from a saved file or rebuilt by the Audio95428_PlaylistManager service, whose broadcasts
 * reach the receiver classes that replace the playlist field and sync it with the playback
 * service. The playback, cache and ringtone services are commanded by starting them with action
 * intents, and their broadcasts update the controls through the package-visible fields and
 * helpers. onStart binds the services and registers the receivers and onStop undoes both, so the
 * screen follows the services only while started. Shuffle and repeat choices are kept in shared
 * preferences and applied to every new playlist.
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

public class Audio95428 extends SherlockListActivity implements View.OnClickListener
{
   /**
    * Id given to every playlist built here, and the asset folder used for track info when there is
    * no playlist.
    */
   private static final String playlistUrl = "Audio95428/playlist_527128_499528_95428";
   /**
    * File the playlist manager loads from and saves to; loadPlaylist, expandPlaylist and
    * savePlaylist all pass it.
    */
   private static final String playlistFileName = "Audio95428_playlist.json";
   /**
    * Name of the shared preferences file holding the shuffle and repeat choices; the list scroll
    * position is kept apart, in getPreferences.
    */
   private static final String activityName = "com.DraleRo.OumKalthoum.AudioActivity";
   
   /**
    * -1 means the theme has not been looked up yet; onCreate fills it from ThemeHelper.
    */
   int themeIndex = -1;
   /**
    * Playback service; the receivers read it too, so each use is guarded by a null check or by
    * isPlayingPlaylist, and onDestroy sets it back to null.
    */
   AudioService audioService;
   private PlaybackMode streamType = PlaybackMode.STREAM;
   /**
    * When null, the download and delete menu actions start AudioCacheService with an intent
    * instead of calling it, and isCached reports false.
    */
   AudioCacheService cacheService;
   /**
    * Playlist shown in the list; the playlist manager receiver swaps in a new instance whenever a
    * load or expansion finishes.
    */
   Playlist playlist;
   PlaylistLoadTask listHelper;
   /**
    * Cancelled and cleared in onStop.
    */
   private CacheStateTask2 playlistTask;
   boolean autoPlay;
   private Toast toast = null;
   private TextView timeTotalView;
   TextView timeCurrentView;
   SeekBar seekBar;
   private TextView trackTitleView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private View trackInfoView;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Track whose info the loading dialog is fetching; it is saved across recreation, and when one
    * is restored onCreate loads the saved playlist with an age limit of zero.
    */
   AudioItem pendingItem;
   /**
    * Running metadata task; onDestroy cancels it and showTrackInfo clears it when a result
    * arrives.
    */
   TrackInfoTask currentTask;
   boolean showingTrackInfo;
   /**
    * True only on a fresh start with no saved state; updateListView uses it once to start the
    * first track and then clears it.
    */
   boolean firstRestore;
   /**
    * Vertical scroll of the track info dialog, saved with the instance state.
    */
   int trackInfoScrollY;

   /**
    * Whether the refresh menu item is kept; set for expandable playlists and saved across
    * recreation.
    */
   private boolean needRefreshAction;
   /**
    * Set when a spinner is requested before the options menu exists; onCreateOptionsMenu shows the
    * spinner once the refresh item is there.
    */
   private boolean progressPending;
   /**
    * List scroll state taken from the saved bundle, applied once in onResume and then dropped.
    */
   private Parcelable listState;
   /**
    * Added to list positions to get playlist indexes; while it is 0 the two are the same.
    */
   private int listOffset;
   private MenuItem refreshMenuItem;
   /**
    * True from onRetainNonConfigurationInstance until the next onPause.
    */
   private boolean configChanging;
   /**
    * True when the playlist comes from the playlist manager rather than straight from the resource
    * arrays; onRestart and onStop check it before reloading or saving.
    */
   private boolean playlistExpandable;
   /**
    * onStop unbinds the playback service only when this is set, and then clears it.
    */
   boolean serviceBound = false;
   /**
    * Keeps onStart and playTrack from binding a second time while a bind is pending; cleared in
    * onStop together with serviceBound.
    */
   private boolean bindRequested = false;
  
   /**
    * These flags decide which context menu entries are added and acted on; shareActionEnabled
    * chooses between the share action provider and removing the share item.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareActionEnabled = true;
   boolean ready = false;
   /**
    * Last text given to setTrackTitle, recorded even when the view is missing; it is saved across
    * recreation and compared with the no-track text by the receiver.
    */
   String statusText;
   /**
    * Stream address whose metadata was last fetched; isNewHtml compares against it. Being
    * volatile, a write from any thread is seen by the others.
    */
   volatile String lastHtml;
   /**
    * Each receiver is created and registered in onStart only while null, and unregistered and
    * nulled in onStop, so null means not registered.
    */
   private Audio95428$AudioServiceReceiver audioServiceReceiver;
   private Audio95428$SetRingtoneReceiver ringtoneReceiver;
   private Audio95428$PlaylistManagerReceiver playlistManagerReceiver;
   private ImageView backgroundImage;

/**
 * Shared by all instances; onCreate asks it whether the action bar shows home-as-up.
 */
private static HomeAsUpHelper sAdHelper = new HomeAsUpHelper();
static boolean autoPlayEnabled = true;

/**
 * Created while the activity is constructed, so it posts onto the main thread; track info results
 * reach the UI through it.
 */
private final Handler mainHandler = new Handler();
/**
 * Used by onStart and playTrack to bind the playback service and by onStop to unbind it.
 */
private ServiceConnection playbackConnection = new AltPlayerServiceConnection(this);
private ServiceConnection cacheServiceConnection = new AltCacheServiceConnection3(this);
/**
 * Blinks the current time while paused: blinkCurrentTime starts it and showCurrentTime stops it.
 */
ProgressTicker progressTimer = new ProgressTicker(new AltBlinkRunnable3(this));
/**
 * Posted on the seek bar one second later by updateSeekBar while the service is playing.
 */
Runnable progressUpdater = new ProgressRunnable6(this);

/**
 * Group ids of context menu entries; the item id of each entry is the list position it was opened
 * on. onCreateContextMenu adds only the track info, ringtone, notification, alarm and share
 * groups; the rest are handled in onContextItemSelected as well.
 */
private static final int CONTEXT_MENU_RINGTONE = 1;
private static final int CONTEXT_MENU_NOTIFICATION = 2;
private static final int CONTEXT_MENU_ALARM = 3;
private static final int CONTEXT_MENU_SHARE = 4;
private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
private static final int CONTEXT_MENU_DOWNLOAD = 12;
private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
private static final int CONTEXT_MENU_TRACK_INFO = 6;
private static final int CONTEXT_MENU_PLAY = 14;
private static final int CONTEXT_MENU_PLAY_CACHED = 15;
private static final int CONTEXT_MENU_PAUSE = 16;
private static final int CONTEXT_MENU_STOP = 17;
private static final int CONTEXT_MENU_DOWNLOAD_RESTART = 18;
private static final int CONTEXT_MENU_DELETE_CACHED = 19;

/**
 * Ids for showDialog, built in onCreateDialog and filled in onPrepareDialog.
 */
private static final int DIALOG_ABOUT = 0;
private static final int DIALOG_TRACK_INFO = 2;
private static final int DIALOG_LOADING_TRACK_INFO = 3;

/**
 * Sound types sent to SetRingtoneService and named by getSoundTypeName, which throws for any other
 * value.
 */
private static final int RINGTONE_TYPE_RINGTONE = 1;
private static final int RINGTONE_TYPE_NOTIFICATION = 2;
private static final int RINGTONE_TYPE_ALARM = 4;

/**
 * Preference keys under activityName; the stored values are enum constant names.
 */
private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
private static final String REPEAT_MODE = "REPEAT_MODE";

/**
 * Keys for the instance state written in onSaveInstanceState and read back in onCreate.
 */
private static final String BUNDLE_BAD7_HTML = "LastBad7Html";
private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
private static final String BUNDLE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
private static final String BUNDLE_STATUS_TEXT = "StatusText";
private static final String BUNDLE_LIST_STATE = "listState";
private static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
private static final String BUNDLE_START_PROGRESS_WHEN_ACTION_BAR_READY = "StartProgressWhenActionReady";
private static final String BUNDLE_NEED_REFRESH_ACTION_ITEM = "NeedRefreshAction";
private static final String BUNDLE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

   /**
    * Builds the share text for one track: the title with any album, artist and year in brackets,
    * then the address for a cacheable track; without a title the address alone is used. For
    * example title Song, no album, artist A and year 1960 give Song (A, 1960). The result always
    * goes through the listening_to string, even for a null item, whose description is empty.
    */
   private String describeItem(AudioItem item)
   {
      String itemDescription = "";
      if(item != null)
      {
         itemDescription = item.getTitle();
         if(itemDescription != null && itemDescription.length() > 0)
         {
            String album = item.getAlbum();
            String artist = item.getArtist();
            String year = item.getYear();
            final boolean hasAlbum = album != null && album.length() > 0;
            final boolean hasArtist = artist != null && artist.length() > 0;
            final boolean hasYear = year != null && year.length() > 0;
            // Brackets are added only when at least one of the three parts is present, and parts
            // are joined with a comma and a space.
            if(hasAlbum || hasArtist || hasYear)
            {
               String tinfo = itemDescription + " (";
               if(hasAlbum)
               {
                  tinfo += album;
                  if(hasArtist)
                  {
                     tinfo += ", " + artist;
                  }
                  if(hasYear)
                  {
                     tinfo += ", " + year;
                  }
               }
               else if(hasArtist)
               {
                  tinfo += artist;
                  if(hasYear)
                  {
                     tinfo += ", " + year;
                  }
               }
               else if(hasYear)
               {
                  tinfo += year;
               }
               tinfo += ")";
               itemDescription = tinfo;
            }
            // Only cacheable tracks add their address, separated from the title part by a space.
            if(item.isCacheable())
            {
               if(itemDescription.length() >  0)
               {
                  itemDescription += " ";
               }
               itemDescription += item.getUri();
            }
         }
         else
         {
            // Without a title the address is used whether or not the track is cacheable, and a
            // missing address leaves the description empty.
            String url = item.getUri();
            if(url != null && url.length() > 0)
            {
               itemDescription = item.getUri();
            }
            else
            {
               itemDescription = "";
            }
         }
      }
      return getString(R.string.listening_to, itemDescription);      
   }

   /**
    * Asks SetRingtoneService to make the track at pos the given kind of sound; the outcome comes
    * back as a broadcast to SetRingtoneReceiver. Each failed check shows a long toast instead: no
    * mounted external storage, no playlist, no item at that index, a live stream, or a ringtone
    * request on a device without telephony.
    */
   private void setAsSound(int pos, int ringtoneType)
   {
      if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
      {
         if(playlist != null)
         {
            AudioItem item = null;
            if(playlist.isValidIndex(pos))
            {
               item = playlist.getItem(pos);
            }
            if(item != null)
            {
               if(item.getSource().isLiveStream())
               {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
               }
               else
               {
                  // Notification and alarm sounds are allowed without a phone; only the ringtone
                  // type needs telephony.
                  if(hasTelephony() || ringtoneType != RINGTONE_TYPE_RINGTONE)
                  {
                     Intent svc = new Intent(this, SetRingtoneService.class);
                     svc.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                     svc.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                     svc.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                     startService(svc);
                  }
                  else
                  {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();                  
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
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();      
      }
   }

   /**
    * Asks the playlist manager to read the saved playlist file, passing maxAgeMillisecs as the age
    * limit; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylist(long maxAgeMillisecs)
   {
      Intent svc = new Intent("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.action.LOAD", null, this, Audio95428_PlaylistManager.class);
      svc.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", playlistFileName);
      svc.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
      startService(svc);
   }

   /**
    * Points the list at the current playlist, creating the adapter on first use and otherwise
    * handing the existing one the new playlist. The list is then scrolled to the position saved by
    * saveListState, and on a fresh start the first track may be started.
    */
   void updateListView(ListView listView)
   {
      if(listView != null)
      {
         if(getListAdapter() == null)
         {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95428));
         }
         else
         {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if(adapter != null)
            {
               adapter.setPlaylist(playlist);
            }
         }

         // Activity-private preferences written by saveListState; when nothing is saved the list
         // goes to row 0 with no offset.
         SharedPreferences preferences = getPreferences(MODE_PRIVATE);
         if(preferences != null)
         {
            // This will cause the list to update
            int listIndex = preferences.getInt("listIndex", 0);
            int listTop = preferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
         }
         // The automatic start waits until both the playlist and the service exist; firstRestore
         // stays set until then, so a later call can still do it.
         if(firstRestore && playlist != null && audioService != null)
         {
            boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            boolean startPlay = false;
            // Track 0 starts when the service is idle, or when it is stopped on some other
            // playlist; a service stopped on this playlist is left alone.
            if(audioService.isIdle())
            {
               startPlay = true;
            }
            else if(audioService.isStopped() && !isPlaying)
            {
               startPlay = true;
            }
            if(startPlay)
            {
               playTrack(0);
            }
            firstRestore = false;
         }
      }
   }

   // Fills the track info fields for a stream, using the station metadata if there is any.
   void fillTrackInfo(AudioItem trackItem, TrackMetadata metadata)
   {
      // The metadata is compared by identity with TrackMetadata.empty(); that value or null gives
      // the plain track title and no station text.
      if(metadata != null && metadata != TrackMetadata.empty())
      {
         String newline = System.getProperty("line.separator");
         // A known song title goes below the track title after a blank line, so Station and Song
         // become Station, two line separators, then Song.
         if(metadata.getSongTitle().length() > 0)
         {
            trackInfoTitle = trackItem.getTitle() + newline + newline + metadata.getSongTitle();
         }
         else
         {
            trackInfoTitle = trackItem.getTitle();
         }
         // Five lines of station figures joined by the system line separator; a status of 0 reads
         // as offline and any other value as online.
         trackInfoShoutcast = new StringBuilder()
            .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
            .append(newline)
            .append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
            .append(newline)
            .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
            .append(newline)
            .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
            .append(newline)
            .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
            .toString();
      }
      else
      {
         trackInfoTitle = trackItem.getTitle();
         trackInfoShoutcast = "";
      }
      // Streams have no artist, album or year, so these are cleared and onPrepareDialog hides
      // their rows.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = trackItem.getDescription();
   }

   void showTrackInfo(AudioItem trackItem, TrackMetadata metadata)
   {
      // Clears the fetch state before handing the item and metadata to AltTrackInfoReadyRunnable
      // on the main handler's thread.
      currentTask = null;
      pendingItem = null;
      if(mainHandler != null)
      {
         mainHandler.post(new AltTrackInfoReadyRunnable(this, trackItem, metadata));
      }         
   }

   private void updateShuffleIndicator(PlayOrder order)
   {
      // Any order other than SHUFFLE shows the shuffle-off icon.
      ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
      if(imageView != null)
      {
         switch(order)
         {
            case SEQUENTIAL :
            {
               imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            }
            case SHUFFLE :
            {
               imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
            }
            default :
            {
               imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            }
         }
      }
   }

   /**
    * Applies a play order to both the shown playlist and the service's playlist, updates the icon,
    * stores the choice under PLAYLIST_MODE and shows the message when it is non-empty. Choosing
    * SHUFFLE reshuffles at once.
    */
   private void setPlaylistMode(PlayOrder playMode, String message)
   {
      if(playlist != null)
      {
         playlist.setPlayOrder(playMode);
         if(playMode == PlayOrder.SHUFFLE)
         {
            playlist.shuffle();
         }
      }
      if(audioService != null)
      {
         Playlist svcPlaylist = audioService.getPlaylist();
         if(svcPlaylist != null)
         {
            svcPlaylist.setPlayOrder(playMode);
            if(playMode == PlayOrder.SHUFFLE)
            {
               // When the service holds this same playlist it was shuffled just above, so the
               // service's copy is shuffled only when it is another playlist or there is no local
               // one.
               if(playlist == null || !svcPlaylist.isSamePlaylist(playlist))
               {
                  svcPlaylist.shuffle();
               }
            }
         }
      }

      updateShuffleIndicator(playMode);
      
      SharedPreferences preferences = getSharedPreferences(activityName, MODE_PRIVATE);
      if(preferences != null)
      {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null)
         {
            editor.putString(PLAYLIST_MODE, playMode.name());
            // commit writes before returning; getPlaylistMode reads this value back.
            editor.commit();
         }
      }
      // Menu choices pass null, so only the shuffle box shows a toast.
      if(message != null && message.length() > 0)
      {
         showToast(message);
      }
   }

   private void updateRepeatIndicator(RepeatMode mode)
   {
      // Any mode without its own case shows the repeat-off icon.
      ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
      if(imageView != null)
      {
         switch(mode)
         {
            case OFF :
            {
               imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
            }
            case ONE_TRACK :
            {
               imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
               break;
            }
            case ALL_TRACKS :
            {
               imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
               break;
            }
            default :
            {
               imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
            }
         }
      }
   }

   /**
    * Sets the repeat mode on the service and the shown playlist, updates the icon and stores it
    * under REPEAT_MODE, where getRepeatMode reads it; a toast appears only for a non-empty
    * message.
    */
   private void setRepeatMode(RepeatMode repeatMode, String message)
   {
      if(audioService != null)
      {
         audioService.setRepeatMode(repeatMode);
      }
      if(playlist != null)
      {
         playlist.setRepeatMode(repeatMode);
      }
      updateRepeatIndicator(repeatMode);
      
      SharedPreferences preferences = getSharedPreferences(activityName, MODE_PRIVATE);
      if(preferences != null)
      {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null)
         {
            editor.putString(REPEAT_MODE, repeatMode.name());
            editor.commit();
         }
      }
      if(message != null && message.length() > 0)
      {
         showToast(message);
      }
   }

   void updatePlayPauseButtons(boolean playing)
   {
      // Pause shows only when playback is reported and the service holds this playlist; otherwise
      // play shows, so once both buttons are found exactly one is visible.
      boolean isPlaying = playing && isPlayingPlaylist();
      
      // Buttons are looked up lazily and cached, since this can run from a receiver before they
      // were found.
      if(playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if(playButton != null)
      {
         if(isPlaying)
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
         if(isPlaying)
         {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else
         {
            pauseButton.setVisibility(View.GONE);
         }
      }
 }

   boolean isCached(String uri)
   {
      // True only with a bound cache service, a non-empty address, and an existing file at the
      // path the service gives for it.
      return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
   }

   boolean isNewHtml(String html)
   {
      // True for any non-null address other than the last fetched one; null is never new.
      return html != null && !html.equals(lastHtml);
   }

   /**
    * Selects position in the playlist and tells the service to play it. The service gets the
    * playlist first, then a play intent carrying the track index; if it is not bound yet, the same
    * intent is used to bind it, otherwise the seek bar is refreshed now.
    */
   private void playTrack(int position)
   {
      if(playlist != null)
      {
         playlist.setCurrentIndex(position);
      }
      // The row is read from the adapter, which updateListView creates.
      AudioItem item = (AudioItem)getListAdapter().getItem(position);
      if(item != null)
      {
         if(audioService != null)
         {
            audioService.setPlaylist(playlist);
            audioService.refresh();

            audioService.setAutoPlay(false);
            Intent playSvcIntent = new Intent(audioService.getPlayAction(), null, Audio95428.this, audioService.getClass());
            playSvcIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", position);
            startService(playSvcIntent);

            // Dropping the cached view makes the next updateSeekBar set the title from the
            // service's now-playing text.
            trackTitleView = null;
            // bindRequested marks the pending bind so onStart does not bind again.
            if(!serviceBound)
            {
               bindRequested = true;
               bindService(playSvcIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
               updateSeekBar();
            }
         }
      }
   }

   // Hands the freshly loaded playlist to the service, keeping the service's current track selected.
   void syncServicePlaylist(Playlist newPlaylist)
   {
      // Nothing changes without a service or a new playlist, and a service with no playlist simply
      // receives the new one.
      if(audioService != null && newPlaylist != null)
      {
         Playlist svcPlaylist = audioService.getPlaylist();
         if(svcPlaylist != null)
         {
            Playlist.checkState();
            // The receivers assign the new playlist to the playlist field before calling, so this
            // checks the service's playlist against it; when they are identical only the player
            // state is copied.
            if(!svcPlaylist.isIdenticalTo(playlist))
            {
               // A service busy with a different playlist keeps it, and the method returns without
               // handing anything over.
               if(!svcPlaylist.isSamePlaylist(newPlaylist))
               {
                  return;
               }
               // The service's own index is reused while it still points at the service's current
               // item; otherwise that item is looked up in the new playlist, first as an item and
               // then by address. E.g. service index 3 holding the current track keeps 3; if index
               // 3 no longer matches, indexOf may find it at 5.
               int idx = svcPlaylist.getCurrentIndex();
               if(idx == -1 ||
                  !AudioItem.isSame(svcPlaylist.getItem(idx), audioService.getCurrentItem()))
               {
                  AudioItem trackItem = audioService.getCurrentItem();
                  if(trackItem != null)
                  {
                     idx = newPlaylist.indexOf(trackItem);
                     if(idx == -1)
                     {
                        idx = newPlaylist.indexOfUri(trackItem.getUri());
                     }
                  }
                  else
                  {
                     idx = -1;
                  }
               }
               // An index of -1 or out of range leaves the new playlist's selection as it was.
               if(newPlaylist.isValidIndex(idx))
               {
                  newPlaylist.setCurrentIndex(idx);
               }
            }
            // The new playlist takes on the running player's state before the service receives it.
            newPlaylist.setPlayerState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }

   /**
    * One Toast is created on first use and reused: each new message replaces its text and shows it
    * again, and null or empty messages are ignored.
    */
   private void showToast(String msg)
   {
      if(msg != null && msg.length() > 0)
      {
         // We won't actually create a Toast until there is something to display on it.
         if(this.toast == null)
         {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         Toast toast = this.toast;
         if(toast != null)
         {
            toast.setText(msg);
            toast.show();
         }
      }
   }

   /**
    * Name of a sound type for messages; any value other than the three RINGTONE_TYPE constants
    * throws IllegalArgumentException.
    */
   private String getSoundTypeName(int ringtoneType)
   {
      String name;
      switch(ringtoneType)
      {
         case RINGTONE_TYPE_RINGTONE :
         {
            name = getString(R.string.ringtone);
            break;
         }
         case RINGTONE_TYPE_NOTIFICATION :
         {
            name = getString(R.string.notification_sound);
            break;
         }
         case RINGTONE_TYPE_ALARM :
         {
            name = getString(R.string.alarm_sound);
            break;
         }
         default :
         {
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
         }
      }
      return name;
   }

   /**
    * The view is looked up once and cached; if it is missing the time is dropped.
    */
   private void setTotalTime(String time)
   {
      if(timeTotalView == null)
      {
         timeTotalView = (TextView)findViewById(R.id.time_total);
      }
      if(timeTotalView != null)
      {
         timeTotalView.setText(time);
      }
   }

   void resetTrackInfoScrollY()
   {
      trackInfoScrollY = 0;
   }

   /**
    * Same lazy lookup as setTotalTime; the receivers use it for the clock text.
    */
   final void setCurrentTime(String time)
   {
      if(timeCurrentView == null)
      {
         timeCurrentView = (TextView)findViewById(R.id.time_current);
      }
      if(timeCurrentView != null)
      {
         timeCurrentView.setText(time);
      }
   }

   void clearPendingItem()
   {
      pendingItem = null;
   }

   /**
    * Asks the playlist manager to rebuild the playlist from the four resource arrays and save it
    * afterwards. The playlist built here carries the id, source, modes and owner without the track
    * arrays, and is stored as the manager's current playlist before the service is started. The
    * result arrives as PLAYLIST_EXPANDED or an ERROR broadcast, with the refresh spinner running
    * meanwhile.
    */
   final void expandPlaylist()
   {
      Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95428_PlaylistManager.class);
      Playlist newPlaylist = new PlaylistExpander(this)
         .setId(playlistUrl)
         .setSource(PlaylistSource.AUTOMATIC)
         .setPlayOrder(getPlaylistMode())
         .setRepeatMode(getRepeatMode())
         .setOwner(getClass().getName())
         .build();
      if(newPlaylist != null)
      {
         Audio95428_PlaylistManager.setCurrentPlaylist(newPlaylist);
         intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95428_track_files);
         intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95428_track_titles);
         intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95428_track_descriptions);
         intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95428_track_types);
         intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", playlistFileName);
         intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showProgressAction();
      }
      else
      {
         // When the builder returns null, the list is refreshed with whatever playlist is current.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         updateListView(getListView());
      }
   }

   /**
    * statusText is updated even when the view cannot be found, so it can still be saved and
    * compared.
    */
   final void setTrackTitle(String title)
   {
      statusText = title;
      if(trackTitleView == null)
      {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      if(trackTitleView != null)
      {
         trackTitleView.setText(title);
      }
   }

   void clearCurrentTask()
   {
      currentTask = null;
   }

   /**
    * Reads the stored repeat mode, where a missing key yields OFF; valueOf throws if a stored name
    * is not a RepeatMode constant. The playlist, service and OFF fallbacks are reached only when
    * no preferences object is returned.
    */
   final RepeatMode getRepeatMode()
   {
      RepeatMode mode = null;
      
      SharedPreferences preferences = getSharedPreferences(activityName, MODE_PRIVATE);
      if(preferences != null)
      {
         mode = RepeatMode.valueOf(preferences.getString(REPEAT_MODE, RepeatMode.OFF.name()));
      }
      if(mode == null)
      {
         if(playlist != null)
         {
            mode = playlist.getRepeatMode();
         }
         else if(audioService != null)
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
    * Same scheme as getRepeatMode for the play order, defaulting to SEQUENTIAL when nothing is
    * stored.
    */
   final PlayOrder getPlaylistMode()
   {
      PlayOrder playOrder = null;
      
      SharedPreferences preferences = getSharedPreferences(activityName, MODE_PRIVATE);
      if(preferences != null)
      {
         playOrder = PlayOrder.valueOf(preferences.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
      }
      if(playOrder == null)
      {
         if(playlist != null)
         {
            playOrder = playlist.getPlayOrder();
         }
         else if(audioService != null)
         {
            playOrder = audioService.getPlayOrder();
         }
         else
         {
            playOrder = PlayOrder.SEQUENTIAL;
         }
      }
      return playOrder;
   }

   // Called from onPause() and before the playlist is refreshed.
   private void saveListState()
   {
      // The first visible row and the pixel offset of its top edge are stored under listIndex and
      // listTop, which updateListView passes to setSelectionFromTop. E.g. row 7 at the top,
      // scrolled 20 px past its edge, gives 7 and -20; with no rows shown the offset is 0.
      int pos = getListView().getFirstVisiblePosition();
      View vposition = getListView().getChildAt(0);
      int apos = (vposition == null ? 0 : vposition.getTop());
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if(preferences != null)
      {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null)
         {
            editor.putInt("listIndex", pos);
            editor.putInt("listTop", apos);
            // Player state and current track are written only when a playlist exists.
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
    * True only when there is a service and it holds this same playlist; the receivers and controls
    * use it to ignore events about other playlists.
    */
   final boolean isPlayingPlaylist()
   {
      return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
   }

   /**
    * Stops the pause blink and leaves the clock visible; does nothing until the clock view has
    * been found.
    */
   void showCurrentTime()
   {
      if(progressTimer != null && timeCurrentView != null)
      {
         progressTimer.stop();
         timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Assumes a phone when no TelephonyManager is returned; otherwise a phone type of NONE means no
    * telephony.
    */
   private boolean hasTelephony()
   {
      boolean hasPhone = true;
      TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      if(manager != null)
      {
         hasPhone = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
      }
      return hasPhone;
   }

   /**
    * Builds a plain-text share intent. With a track loaded in the service, the text is its
    * now-playing text, skipped when it is the no-track placeholder, plus the address of a
    * cacheable track; otherwise, with a selected playlist track, describeItem's text; and when
    * both give nothing, the app title inside listening_to.
    */
   private Intent createShareIntent()
   {
      String msg = "";
      if(audioService != null && audioService.hasTrack())
      {
         final String title = audioService.getNowPlayingText();
         if(title != null && title.length() > 0)
         {
            if(!title.equals(getString(R.string.no_track)))
            {
               msg = getString(R.string.listening_to, title);
            }
         }
         AudioItem trackItem = audioService.getCurrentItem();
         if(trackItem != null && trackItem.isCacheable())
         {
            if(msg.length() > 0)
            {
               msg += " ";
            }
            msg += trackItem.getUri();
         }
      }
      else if(playlist != null && playlist.getCurrentIndex() != -1)
      {
         AudioItem item = playlist.getCurrentItem();
         msg = describeItem(item);
      }
      if(msg.length() == 0)
      {
         msg = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeIndex));         
      }
      
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
      return shareIntent;
   }

   /**
    * Shows the spinner on the refresh item or, before the menu exists, sets progressPending so
    * onCreateOptionsMenu shows it later.
    */
   private void showProgressAction()
   {
      if(refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressPending = false;
      }
      else
      {
         progressPending = true;
      }
   }

   /**
    * Puts the bar and clock back to zero, looking the bar up first if needed.
    */
   void resetSeekBar()
   {
      if(seekBar == null)
      {
         seekBar = (SeekBar)findViewById(R.id.seekbar);
      }
      if(seekBar != null)
      {
         seekBar.setProgress(0);
      }
      setCurrentTime("0:00");
   }

   /**
    * Also clears progressPending, so a menu created later does not show a spinner for a finished
    * task.
    */
   final void hideProgressAction()
   {
      if(refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(null);
      }
      progressPending = false;
   }

   /**
    * Brings the seek bar, clocks, title and buttons in line with the service. The bar is looked up
    * on every call because onStop clears the field. It is enabled only while the service holds
    * this playlist, and for a loaded track takes the duration as maximum and the position as
    * progress, where -1 for either shows 0:00.
    */
   final void updateSeekBar()
   {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if(seekBar != null)
      {
         if(audioService != null && isPlayingPlaylist())
         {
            seekBar.setEnabled(true);
            if(audioService.hasTrack())
            {
               seekBar.setMax(audioService.getDuration());
               // The title is filled from the service only when the cached view is gone, as after
               // playTrack or a restart.
               if(trackTitleView == null)
               {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int seekPos = audioService.getPosition();
               if(seekPos != -1)
               {
                  seekBar.setProgress(seekPos);
                  setCurrentTime(TimeFormatter.format(seekPos));                  
               }
               else
               {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");                                    
               }
               int duration = audioService.getDuration();
               if(duration != -1)
               {
                  setTotalTime(TimeFormatter.format(duration));
               }
               else
               {
                  setTotalTime("0:00");
               }
               // While playing, progressUpdater is posted to run one second later.
               if(audioService.isPlaying())
               {
                  seekBar.postDelayed(progressUpdater, 1000);
               }
            }
            else
            {
               seekBar.setProgress(0);              
            }
            // A new listener is attached on every call, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new AltProgressSeekListener3(this));
            updatePlayPauseButtons(audioService.isPlaying());
           }
         else
         {
            seekBar.setEnabled(false);
         }
      }
   }

   /**
    * Puts the shown playlist in the manager's static slot before starting the save, so the manager
    * has this playlist when it writes playlistFileName; PLAYLIST_SAVED reports completion.
    */
   final void savePlaylist()
   {
      Intent svc = new Intent("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.action.SAVE", null, this, Audio95428_PlaylistManager.class);
      svc.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", playlistFileName);
      Audio95428_PlaylistManager.setCurrentPlaylist(playlist);
      startService(svc);
   }

   void blinkCurrentTime()
   {
      if(progressTimer != null)
      {
         progressTimer.start();
      }
   }

   /**
    * Both icons follow the stored modes, not the playlist's own settings.
    */
   void updateIndicators()
   {
      updateShuffleIndicator(getPlaylistMode());
      updateRepeatIndicator(getRepeatMode());
   }

   void playFirstTrack()
   {
      playTrack(0);
   }

   void clearFirstRestore()
   {
      firstRestore = false;
   }

   void clearListHelper()
   {
      listHelper = null;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
   }
   
   @Override
   public void onBackPressed()
   {
      AdManager.onActivityPostResume(this);
      super.onBackPressed();
   }

   /**
    * Routes the control buttons: play, pause and stop become service intents, previous and next go
    * to the service only while it holds this playlist, and the two indicator boxes change modes.
    */
   @Override
   public void onClick(View v)
   {
      if(v != null)
      {
         final int id = v.getId();
         if (id == R.id.play)
         {
            if (audioService != null)
            {
               // The service is handed the shown playlist first, so play targets it; the index is
               // the playlist's current track, or 0 without a playlist.
               audioService.setPlaylist(playlist);
               audioService.refresh();
               
               Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               svc.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
               svc.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
               startService(svc);
            }
         }
         else if(id == R.id.pause)
         {
            if (audioService != null)
            {
               Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(svc);
            }
         }
         else if (id == R.id.stop)
         {
            if (audioService != null)
            {
               Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(svc);
            }
         }
         else if(id == R.id.prev)
         {
            if(isPlayingPlaylist())
            {
               Intent svc = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
               startService(svc);
            }
            else
            {
               // While the service is busy with another playlist, previous only moves the
               // selection here and redraws the rows, without playing.
               if(playlist != null)
               {
                  playlist.moveToPrevious();
                  BaseAdapter adapter = (BaseAdapter)getListAdapter();
                  if(adapter != null)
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
            if(isPlayingPlaylist())
            {
               Intent svc = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(svc);
            }
            else
            {
               // Same as previous: the selection moves as a manual change and the rows are
               // redrawn.
               if(playlist != null)
               {
                  playlist.moveToNext(TrackChangeReason.MANUAL);
                  BaseAdapter adapter = (BaseAdapter)getListAdapter();
                  if(adapter != null)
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
         else if(id == R.id.indicator_shuffle_box)
         {
            PlayOrder mode = getPlaylistMode();
            // Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
            if(mode == PlayOrder.SEQUENTIAL)
            {
               setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
               setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if(id == R.id.indicator_repeat_box)
         {
            RepeatMode mode = getRepeatMode();
            // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with a
            // toast.
            switch(mode)
            {
               case OFF :
               {
                  setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                  break;
               }
               case ONE_TRACK :
               {
                  setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                  break;
               }
               case ALL_TRACKS :
               {
                  setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                  break;
               }
            }
         }
      }
   }

   /**
    * Handles a context menu choice: the group id names the action and the item id is the list
    * position, shifted by listOffset to a playlist index. Items with id -1 and unknown groups go
    * to the superclass.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      boolean handled = false;

      final int pos = item.getItemId();
      if(pos != -1)
      {
         handled = true;
         final int adjPos = pos + listOffset;

         switch(item.getGroupId())
         {
            case CONTEXT_MENU_RINGTONE :
            {
               // The enable flags are checked again here as well as when the menu is built.
               if(ringtoneEnabled)
               {
                  setAsSound(adjPos, RINGTONE_TYPE_RINGTONE);
               }
               break;
            }
            case CONTEXT_MENU_NOTIFICATION :
            {
               if(notificationEnabled)
               {
                  setAsSound(adjPos, RINGTONE_TYPE_NOTIFICATION);
               }
               break;
            }
            case CONTEXT_MENU_ALARM :
            {
               if(alarmEnabled)
               {
                  setAsSound(adjPos, RINGTONE_TYPE_ALARM);
               }
               break;
            }
            case CONTEXT_MENU_SHARE :
            {
               if(shareEnabled)
               {
                  Intent shareIntent = null;
                  if(playlist != null)
                  {
                     AudioItem aitem = playlist.getItem(adjPos);
                     if(aitem != null)
                     {
                        String msg = describeItem(aitem);
                        if(msg.length() == 0)
                        {
                           msg = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeIndex));         
                        }
                     
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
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

                  if(shareIntent != null)
                  {
                     startActivity(shareIntent);
                  }
               }
               break;
            }
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY :
            {
               if(playlist != null)
               {
                  AudioItem aitem = playlist.getItem(adjPos);
                  if(aitem != null)
                  {
                     // Only cacheable, non-live tracks are downloaded. Without a bound cache
                     // service the request goes to AudioCacheService as a DOWNLOAD intent carrying
                     // the same autoplay choice.
                     if(aitem.isCacheable() && !aitem.getSource().isLiveStream())
                     {
                        if(cacheService != null)
                        {
                           cacheService.startDownload(aitem.getUri(), false, true);
                        }
                        else
                        {
                           Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", aitem.getUri());
                           intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
                           startService(intent);
                        }
                     }
                  }
               }
               break;
            }
            case CONTEXT_MENU_DOWNLOAD :
            {
               if(playlist != null)
               {
                  AudioItem aitem = playlist.getItem(adjPos);
                  if(aitem != null)
                  {
                     if(aitem.isCacheable() && !aitem.getSource().isLiveStream())
                     {
                        if(cacheService != null)
                        {
                           cacheService.startDownload(aitem.getUri(), false, false);
                        }
                        else
                        {
                           Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", aitem.getUri());
                           intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                           startService(intent);
                        }
                     }
                  }
               }
               break;
            }
            case CONTEXT_MENU_CANCEL_DOWNLOAD :
            {
               // Cancelling needs a bound cache service; there is no intent fallback.
               if(playlist != null && cacheService != null)
               {
                  AudioItem aitem = playlist.getItem(adjPos);
                  if(aitem != null)
                  {
                     cacheService.cancelDownload(aitem.getUri());
                  }
               }
               break;
            }
            case CONTEXT_MENU_TRACK_INFO :
            {
               if(playlist != null)
               {
                  AudioItem aitem = playlist.getItem(adjPos);
                  if(aitem != null)
                  {
                     // Both branches store the item and open the loading dialog; onPrepareDialog
                     // chooses between stream and file metadata.
                     if(aitem.getSource().isLiveStream())
                     {
                        pendingItem = aitem;
                        showDialog(DIALOG_LOADING_TRACK_INFO);
                     }
                     else
                     {
                        pendingItem = aitem;
                        showDialog(DIALOG_LOADING_TRACK_INFO);
                     }
                  }
               }
               break;
            }
            case CONTEXT_MENU_PLAY :
            {
               // Play and play-cached both start the track the same way.
               playTrack(adjPos);
               break;
            }
            case CONTEXT_MENU_PLAY_CACHED :
            {
               playTrack(adjPos);
               break;
            }
            case CONTEXT_MENU_PAUSE :
            {
               if(audioService != null && playlist != null)
               {
                  // Pause and stop act only when the service holds this playlist and the chosen
                  // row is its current track.
                  if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adjPos))
                  {
                     audioService.refresh();

                     audioService.setAutoPlay(false);
                     Intent playSvcIntent = new Intent(audioService.getPauseAction(), null, Audio95428.this, audioService.getClass());
                     startService(playSvcIntent);
                  }    
               }
               break;
            }
            case CONTEXT_MENU_STOP :
            {
               if(audioService != null && playlist != null)
               {
                  if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adjPos))
                  {
                     audioService.refresh();

                     audioService.setAutoPlay(false);
                     Intent playSvcIntent = new Intent(audioService.getStopAction(), null, Audio95428.this, audioService.getClass());
                     startService(playSvcIntent);
                  }    
               }
               break;
            }
            case CONTEXT_MENU_DOWNLOAD_RESTART :
            {
               if(audioService != null && playlist != null)
               {
                  // For the current track playback seeks to 0 and cached progress is reset; for
                  // another track only the cached progress is reset, which needs the cache
                  // service. Rows redraw only if something changed.
                  boolean isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adjPos);
                  boolean changed = false;
                  if(isCurrentItem)
                  {
                     audioService.refresh();

                     audioService.setAutoPlay(false);
                     audioService.seekTo(0);
                     changed = true;

                     if(cacheService != null)
                     {
                        cacheService.setProgress(playlist.getUriAt(adjPos), 0);
                     }
                  }
                  else
                  { 
                     if(cacheService != null)
                     {                        
                        cacheService.setProgress(playlist.getUriAt(adjPos), 0);
                        changed = true;
                     }
                  }
                  if(changed)
                  {
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if(adapter != null)
                     {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
            }
            case CONTEXT_MENU_DELETE_CACHED :
            {
               if(playlist != null)
               {
                  AudioItem aitem = playlist.getItem(adjPos);
                  if(aitem != null)
                  {
                     // Delete goes through the cache service when bound, else through a DELETE
                     // intent.
                     if(cacheService != null)
                     {
                        cacheService.deleteCache(aitem.getUri());
                     }
                     else
                     {
                        Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", aitem.getUri());
                        startService(intent);
                     }
                  }
               }
               break;
            }
            default :
            {
               handled = false;
               break;
            }
         }
      }
      if(!handled)
      {
         handled = super.onContextItemSelected(item);
      }
      return handled;
   }
   
   /**
    * Builds the screen, restores saved state and starts getting a playlist. The controls come from
    * a view stub, and saved track info, title text and spinner flags are restored before the
    * playlist decision. If the playlist manager is idle, an expandable playlist is loaded from its
    * saved file and any other is built from the resource arrays and shown at once; if the manager
    * is busy, its broadcast will deliver the playlist.
    */
   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.audio_list);

      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
      if(stub != null)
      {
         stub.setLayoutResource(R.layout.music_controls);
         // -1 is View.NO_ID, so the inflated layout keeps its own root id.
         stub.setInflatedId(-1);
         View inflated = stub.inflate();
         if(inflated == null)
         {
            stub.setVisibility(View.GONE);
         }
         else
         {
            TextView textView = (TextView)inflated.findViewById(R.id.track_title);
            if(textView != null)
            {
               try
               {
                  // A colour that fails to parse leaves the default text colour.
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
      if (playButton != null)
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
      
      ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
      if (prevButton != null)
      {
         prevButton.setOnClickListener(this);
      }
      ImageButton nextButton = (ImageButton) findViewById(R.id.next);
      if (nextButton != null)
      {
         nextButton.setOnClickListener(this);
      }
      View shuffleBox = findViewById(R.id.indicator_shuffle_box);
      if(shuffleBox != null)
      {
         shuffleBox.setOnClickListener(this);
      }
      
      View repeatBox = findViewById(R.id.indicator_repeat_box);
      if(repeatBox != null)
      {
         repeatBox.setOnClickListener(this);
      }
      
      if(themeIndex == -1)
      {
         themeIndex= ThemeHelper.getThemeId(this);
      }
      ActionBar actionBar = getSupportActionBar();
      if(actionBar != null)
      {
         ThemeHelper.setupActionBar(
            actionBar, 
            false, 
            sAdHelper.shouldUseHomeAsUp(this, "list"));
         
         ThemeHelper.applyTheme(this, actionBar, themeIndex);
      }

      ListView listView = getListView();
      registerForContextMenu(listView);

      boolean hasSavedTrackInfoState = false;
      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if(backgroundImage != null)
      {         
         ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95428_background_image);
      }
      if(savedInstanceState != null)
      {
         showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
         lastHtml = savedInstanceState.getString(BUNDLE_BAD7_HTML);
         final String binfo = "got mLastBad7Html: " + lastHtml;
         
         pendingItem = (AudioItem)savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
         // A pending fetch counts as track info state when the age limit is chosen below.
         if(pendingItem != null)
         {
            hasSavedTrackInfoState = true;
         }
         
         trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
         trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
         trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
         trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
         trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
         trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
         trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLL_Y, 0);
         statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
         if(statusText != null)
         {
            setTrackTitle(statusText);
         }

         progressPending = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_BAR_READY);
         needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION_ITEM);
         playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE);
      }
      // Only a fresh start may auto-play in updateListView.
      firstRestore = savedInstanceState == null;
      // While the manager is loading or expanding no new request is sent, so a recreation does not
      // start a second one.
      if(!Audio95428_PlaylistManager.isLoadingOrExpanding(this))
      {
         playlistExpandable = Playlist.isExpandable(this, R.array.Audio95428_track_types, R.array.Audio95428_track_files);
         if(playlistExpandable)
         {
            needRefreshAction = true;
            // 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; with track info showing or pending
            // the limit is 0 instead.
            long maxAge = 1 * 24 * 60 * 60 * 1000;
            if(showingTrackInfo || hasSavedTrackInfoState)
            {
               maxAge = 0;
            }
            loadPlaylist(maxAge);
         }
         else
         {
            // Non-expandable playlists are built from the four resource arrays with the stored
            // modes and shown directly.
            playlist =
               new PlaylistExpander(this)
                  .setId(playlistUrl)
                  .setTracks(this,
                     R.array.Audio95428_track_files, 
                     R.array.Audio95428_track_titles, 
                     R.array.Audio95428_track_descriptions,
                     R.array.Audio95428_track_types)
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setPlayOrder(getPlaylistMode())
                  .setRepeatMode(getRepeatMode())
                  .setOwner(getClass().getName())
                  .build();
            updateListView(listView);
         }
      }
      else
      {
         // With no saved state the flags are recomputed; otherwise the restored ones stand. The
         // spinner returns while an expansion runs.
         if(savedInstanceState == null)
         {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio95428_track_types, R.array.Audio95428_track_files);
            needRefreshAction = playlistExpandable;
         }
         if(Audio95428_PlaylistManager.isExpanding(this))
         {
            showProgressAction();
         }
      }
      // Volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
      AdManager.showBanner(this, contentLayout);
      
      ThemeHelper2.apply(this);

      // Rotation at creation is kept in displayRotation.
      Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if(display != null)
      {
         displayRotation = display.getRotation();
      }
   }
   
   /**
    * Builds the long-press menu only for a row that maps to a valid playlist index. Entries use
    * the unshifted list position as item id, which onContextItemSelected shifts by listOffset; the
    * ringtone entry also needs telephony.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      final int adjPos = info.position + listOffset;
      if(playlist != null && playlist.isValidIndex(adjPos))
      {
         AudioItem item = playlist.getItem(adjPos);
         if(item != null)
         {
            menu.setHeaderTitle(item.getTitle());
            menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
         }
         else
         {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         if(ringtoneEnabled && hasTelephony())
         {
            menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if(notificationEnabled)
         {
            menu.add(CONTEXT_MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if(alarmEnabled)
         {
            menu.add(CONTEXT_MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         
         if(shareEnabled)
         {
            menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
         }
      }
    }

   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog;
      switch(id)
      {
         case DIALOG_ABOUT :
         {
            dialog = AboutDialogBuilder.buildAboutDialog(this);
            break;
         }
         case DIALOG_TRACK_INFO :
         {
            LayoutInflater inflater = LayoutInflater.from(this);
            // The view is kept in trackInfoView so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
               .setTitle(R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok, new PlayerDialogOkListener(this))
               .setOnCancelListener(new PlayerDialogCancelListener2(this))
               .create();
            break;
         }
         case DIALOG_LOADING_TRACK_INFO :
         {
            ProgressDialog pdialog = new ProgressDialog(this);
            pdialog.setMessage(getString(R.string.getting_track_info));
            pdialog.setIndeterminate(true);
            pdialog.setOnCancelListener(new PlayerLoadCancelListener2(this));
            dialog = pdialog;
            break;
         }
         default :
         {
            dialog = super.onCreateDialog(id);
            break;
         }
      }
      return dialog;
   }

   /**
    * The share provider gets its intent when the menu is created, so it carries the track playing
    * at that moment.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getSupportMenuInflater();

      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if(shareActionEnabled)
      {
         MenuItem item = menu.findItem(R.id.share);
         if(item != null)
         {
            ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
            if(provider != null)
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

      // The refresh item is kept only when needRefreshAction is set, and a spinner requested
      // earlier is shown on it now.
      if(needRefreshAction)
      {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if(progressPending)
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
   
   @Override
   protected void onDestroy()
   {
      AdManager.onActivityDestroyed(this);
      super.onDestroy();
      // A running metadata task is cancelled so it does not deliver into a destroyed screen, and
      // the background drawables are released.
      if(currentTask != null)
      {
         currentTask.cancel(true);
         currentTask = null;
      }
      pendingItem = null;
      audioService = null;
      if(backgroundImage != null)
      {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id)
   {
      final int adjPosition = position + listOffset;
      // Negative adjusted positions are ignored.
      if(adjPosition >= 0)
      {
         playTrack(adjPosition);
      }
      super.onListItemClick(l, v, position, id);
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handled = false;

      switch(item.getItemId())
      {
         case R.id.refresh :
         {
            handled = true;
            // The scroll position is saved before the rebuild so updateListView can restore it
            // when the new playlist arrives.
            saveListState();
            expandPlaylist();
            break;
         }
         case R.id.share :
         {
            handled = true;
            startActivity(createShareIntent());
            break;
         }
         case R.id.shuffle_mode_on :
         {
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
         }
         case R.id.shuffle_mode_off :
         {
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
         }
         case R.id.repeat_mode_off :
         {
            // Repeat choices count as handled only with a playlist loaded.
            if(playlist != null)
            {
               handled = true;
               setRepeatMode(RepeatMode.OFF, null);
            }
            break;
         }
         case R.id.repeat_mode_single :
         {
            if(playlist != null)
            {
               handled = true;
               setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            break;
         }
         case R.id.repeat_mode_all :
         {
            if(playlist != null)
            {
               handled = true;
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            break;
         }
         case R.id.goto_current_track :
         {
            if(playlist != null)
            {
               AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
         }
         case R.id.stop :
         {
            handled = true;
            AudioService service = audioService;
            if(service != null)
            {
               Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(svc);
            }
            break;
         }
      }
      // Unhandled items go to ThemeHelper and then to the superclass.
      if(!handled)
      {
         handled = ThemeHelper.handleOptionsItem(this, item);
         if(!handled)
         {
            handled = super.onOptionsItemSelected(item);
         }
      }
      return handled;
   }

   @Override
   protected void onPause()
   {
      AdManager.onActivityPaused(this);
      super.onPause();
      // Saving the scroll lets updateListView put the list back when a playlist next arrives.
      saveListState();
      configChanging = false;
   }

   /**
    * Fills a dialog each time it is shown. In the track info dialog each of artist, album, year,
    * station and description appears with its heading and divider only when its value is
    * non-empty. For the loading dialog a metadata task is chosen by the kind of pendingItem.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
      
      if(id == DIALOG_TRACK_INFO)
      {
         if(showingTrackInfo)
         {
            if(trackInfoView != null)
            {
               TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
               if(textView != null)
               {
                  // An empty title shows the no-title text.
                  if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                  {
                     textView.setText(trackInfoTitle);
                  }
                  else
                  {
                     textView.setText(getString(R.string.track_has_no_title));
                  }
               }
               
               View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
               View artistLine = trackInfoView.findViewById(R.id.artist_line);
               TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
               if(trackInfoArtist != null && trackInfoArtist.length() > 0)
               {
                  if(artistHeading != null)
                  {
                     artistHeading.setVisibility(View.VISIBLE);
                  }
                  if(artistLine != null)
                  {
                     artistLine.setVisibility(View.VISIBLE);
                  }
                  if(artistView != null)
                  {
                     artistView.setText(trackInfoArtist);
                     artistView.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if(artistHeading != null)
                  {
                     artistHeading.setVisibility(View.GONE);
                  }
                  if(artistLine != null)
                  {
                     artistLine.setVisibility(View.GONE);
                  }
                  if(artistView != null)
                  {
                     artistView.setVisibility(View.GONE);
                  }
               }
               
               View albumHeading = trackInfoView.findViewById(R.id.album_heading);
               View albumLine = trackInfoView.findViewById(R.id.album_line);
               TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
               if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
               {
                  if(albumHeading != null)
                  {
                     albumHeading.setVisibility(View.VISIBLE);
                  }
                  if(albumLine != null)
                  {
                     albumLine.setVisibility(View.VISIBLE);
                  }
                  if(albumView != null)
                  {
                     albumView.setText(trackInfoAlbum);
                     albumView.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if(albumHeading != null)
                  {
                     albumHeading.setVisibility(View.GONE);
                  }
                  if(albumLine != null)
                  {
                     albumLine.setVisibility(View.GONE);
                  }
                  if(albumView != null)
                  {
                     albumView.setVisibility(View.GONE);
                  }
               }
               
               View yearHeading = trackInfoView.findViewById(R.id.year_heading);
               View yearLine = trackInfoView.findViewById(R.id.year_line);
               TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
               if(trackInfoYear != null && trackInfoYear.length() > 0)
               {
                  if(yearHeading != null)
                  {
                     yearHeading.setVisibility(View.VISIBLE);
                  }
                  if(yearLine != null)
                  {
                     yearLine.setVisibility(View.VISIBLE);
                  }
                  if(yearView != null)
                  {
                     yearView.setText(trackInfoYear);
                     yearView.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if(yearHeading != null)
                  {
                     yearHeading.setVisibility(View.GONE);
                  }
                  if(yearLine != null)
                  {
                     yearLine.setVisibility(View.GONE);
                  }
                  if(yearView != null)
                  {
                     yearView.setVisibility(View.GONE);
                  }
               }
               
               View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
               View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
               TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
               if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
               {
                  if(shoutcastHeading != null)
                  {
                     shoutcastHeading.setVisibility(View.VISIBLE);
                  }
                  if(shoutcastLine != null)
                  {
                     shoutcastLine.setVisibility(View.VISIBLE);
                  }
                  if(shoutcastView != null)
                  {
                     shoutcastView.setText(trackInfoShoutcast);
                     shoutcastView.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if(shoutcastHeading != null)
                  {
                     shoutcastHeading.setVisibility(View.GONE);
                  }
                  if(shoutcastLine != null)
                  {
                     shoutcastLine.setVisibility(View.GONE);
                  }
                  if(shoutcastView != null)
                  {
                     shoutcastView.setVisibility(View.GONE);
                  }
               }
               
               View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
               View descriptionLine = trackInfoView.findViewById(R.id.description_line);
               TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
               if(trackInfoDescription != null && trackInfoDescription.length() > 0)
               {
                  if(descriptionHeading != null)
                  {
                     descriptionHeading.setVisibility(View.VISIBLE);
                  }
                  if(descriptionLine != null)
                  {
                     descriptionLine.setVisibility(View.VISIBLE);
                  }
                  if(descriptionView != null)
                  {
                     descriptionView.setText(trackInfoDescription);
                     descriptionView.setVisibility(View.VISIBLE);

                     ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                     if(scrollView != null)
                     {
                        // Posted to run after the dialog has been filled.
                        scrollView.post(new PlayerScrollRunner(this, scrollView));
                     }
                  }
               }
               else
               {
                  if(descriptionHeading != null)
                  {
                     descriptionHeading.setVisibility(View.GONE);
                  }
                  if(descriptionLine != null)
                  {
                     descriptionLine.setVisibility(View.GONE);
                  }
                  if(descriptionView != null)
                  {
                     descriptionView.setVisibility(View.GONE);
                  }
               }
            }
         }
      }
      else if(id == DIALOG_LOADING_TRACK_INFO)
      {
         AudioItem item = pendingItem;
		 if(item != null)
         {
            // For a live stream, station metadata is fetched only when the address differs from
            // the last one fetched; otherwise empty metadata is shown straight away.
            if(item.getSource().isLiveStream())
            {
               final String url = item.getUri();
               if(isNewHtml(url))
               {
                  pendingItem = item;
                  PlayerLoadCallback callback = new PlayerLoadCallback(this, item);
                  MetadataTask2 task = new MetadataTask2(callback);
                  currentTask = task;
                  task.execute(new String[] { url });
               }                  
               else
               {
                  showTrackInfo(item, TrackMetadata.empty());
               }
            }
            else
            {
               pendingItem = item;
               
               PlayerMetadataHandler callback = new PlayerMetadataHandler(this, item);
               // Bundled assets are opened from the playlist folder, or from playlistUrl without a
               // playlist; e.g. folder music and address a.mp3 open music/a.mp3, and an empty
               // folder leaves the address as is.
               if(item.isAsset())
               {
                  MetadataExtractTask task = new MetadataExtractTask(callback);
                  currentTask = task;
                  String fileName = null;
                  try
                  {
                     fileName = item.getUri();
                     String folder = playlist != null ? playlist.getFolder() : playlistUrl;
                     if(folder != null && !"".equals(folder))
                     {
                        fileName = folder + "/" + fileName;
                     }
                     
                     AssetFileDescriptor afd = getAssets().openFd(fileName);
                     task.execute(afd);
                  }
                  catch(IOException e)
                  {
                     // If the asset cannot be opened the fetch is abandoned and
                     // PlayerPlaybackStarter is posted to the main thread.
                     e.printStackTrace();
                     currentTask = null;
                     pendingItem = null;
                     if(mainHandler != null)
                     {
                        mainHandler.post(new PlayerPlaybackStarter(this, item));
                     }
                  }
               }
               else
               {
                  // Other files are read from their address by MetadataLoadTask.
                  MetadataLoadTask task = new MetadataLoadTask(callback);
                  currentTask = task;
                  task.execute(new String[] { item.getUri() });
               }
            }
         }
         else
         {
            // With no pending item an error toast is posted.
            if(mainHandler != null)
            {
               mainHandler.post(new PlayerTrackInfoErrorToast(this));
            }
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      // Checks the submenu entries matching the stored modes: any order other than SEQUENTIAL
      // checks shuffle on, and a repeat mode without its own case checks off.
      MenuItem subMenu = menu.findItem(R.id.shuffle_mode);
      if(subMenu != null)
      {
         SubMenu submenu = subMenu.getSubMenu();
         if(submenu != null)
         {
            PlayOrder order = getPlaylistMode();
            MenuItem modeItem = submenu.findItem(order == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if(modeItem != null)
            {
               modeItem.setChecked(true);
            }
         }
      }

      subMenu = menu.findItem(R.id.repeat_mode);
      if(subMenu != null)
      {
         SubMenu submenu = subMenu.getSubMenu();
         if(submenu != null)
         {
            RepeatMode repeatMode = getRepeatMode();
            int itemId;
            switch(repeatMode)
            {
               default :
               case OFF :
               {
                  itemId = R.id.repeat_mode_off;
                  break;
               }
               case ONE_TRACK :
               {
                  itemId = R.id.repeat_mode_single;
                  break;
               }
               case ALL_TRACKS :
               {
                  itemId = R.id.repeat_mode_all;
                  break;
               }
            }

            MenuItem modeItem = submenu.findItem(itemId);
            if(modeItem != null)
            {
               modeItem.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart()
   {
      super.onRestart();
      // For managed playlists, an EXPANDED status rebuilds again and SAVED reloads the file with a
      // one-day limit; other statuses do nothing.
      if(playlistExpandable)
      {
         AdManager.isEnabled();
         PlaylistStatus status = Audio95428_PlaylistManager.readStatus(this);
         if(status == PlaylistStatus.EXPANDED)
         {
            expandPlaylist();
         }
         else if(status == PlaylistStatus.SAVED)
         {
            final long maxAge = 1 * 24 * 60 * 60 * 1000;
            loadPlaylist(maxAge);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
      listState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      if(listState != null)
      {
         // Applied once and cleared, so later resumes do not jump back to this position.
         getListView().onRestoreInstanceState(listState);
         // Paranoid
         listState = null;
      }
      AdManager.onActivityResumed(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance()
   {
      // Marks a configuration change; onPause clears the flag.
      configChanging = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      
      listState = getListView().onSaveInstanceState();
      outState.putParcelable(BUNDLE_LIST_STATE, listState);
      
      if(pendingItem != null)
      {
         outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, pendingItem);
      }
      outState.putString(BUNDLE_BAD7_HTML, lastHtml);
      outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
      // The dialog scroll is captured only while track info is showing; otherwise the key is not
      // written and onCreate falls back to 0.
      if(showingTrackInfo && trackInfoView != null)
      {
         View sv = trackInfoView.findViewById(R.id.scrollview);
         if(sv != null)
         {
            trackInfoScrollY = sv.getScrollY();
            outState.putInt(BUNDLE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
         }
      }
      outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
      outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
      outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
      outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
      outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
      outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
      outState.putBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_BAR_READY, progressPending);
      outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION_ITEM, needRefreshAction);
      outState.putBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
      outState.putString(BUNDLE_STATUS_TEXT, statusText);
   }

   @Override
   protected void onStart()
   {
      super.onStart();
      // The cache service is bound while the screen is started, so downloads can be cancelled.
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
      AdManager.onActivityStarted(this);
      ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

      streamType = PodcastPreferences.getPlaybackMode(this);
      // Binds the playback service unless it is bound or a bind is pending.
      if(!serviceBound && !bindRequested)
      {
         bindRequested = true;
         Intent svc = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
         svc.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
         bindService(svc, playbackConnection, BIND_AUTO_CREATE);
      }

      // Filters use the default category, and each receiver is registered only while its field is
      // null.
      if(audioServiceReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
         filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
         filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
         filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Audio95428$AudioServiceReceiver(this);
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
         ringtoneReceiver = new Audio95428$SetRingtoneReceiver(this);
         if(ringtoneReceiver != null)
         {
            registerReceiver(ringtoneReceiver, filter);
         }
      }
      if(playlistManagerReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Audio95428$PlaylistManagerReceiver(this);
         if(playlistManagerReceiver != null)
         {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }
      // Shows the service's current state at once, before any broadcast arrives.
      updateSeekBar();
   }

   @Override
   protected void onStop()
   {
      super.onStop();
      // The cache service bound in onStart is let go here.
      unbindService(cacheServiceConnection);
      // The playlist is saved only when the manager is neither saving nor expanding.
      if(playlistExpandable && !Audio95428_PlaylistManager.isSavingOrExpanding(this))
      {
         savePlaylist();
      }

      if(playlistTask != null)
      {
         playlistTask.cancel(true);
         playlistTask = null;
      }

      if(serviceBound)
      {
         // Both flags are reset so the next onStart binds again.
         unbindService(playbackConnection);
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

      if(playlistManagerReceiver != null)
      {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }
      // The views are dropped so they are looked up again after a restart.
      trackTitleView = null;
      seekBar = null;
      hideProgressAction();

      AdManager.onActivityStopped(this);
   }

   @Override
   protected void onUserLeaveHint()
   {
      final AudioService service = audioService;
   }

   // Display rotation at the time the activity was created.
   private int displayRotation = -1;
}

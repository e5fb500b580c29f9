/*
 * Runs a screen that lists one fixed playlist of tracks and controls their playback through a
 * bound audio service, to which it sends intents. In onCreate the playlist is either built at once
 * from resource arrays or requested from the playlist manager service. The manager's answers and
 * the audio service's state changes come back as broadcasts, handled by receivers that onStart
 * registers and onStop removes; those receivers write straight into this activity's
 * package-visible fields and call its methods. Shuffle and repeat modes are stored in shared
 * preferences and copied into both the local playlist and the service's playlist. Context menu
 * entries start ringtone, cache and track-information work, and the saved instance state carries
 * the track information dialog, the title and the list scroll position across recreation.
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
 * Lists the tracks of the playlist and controls their playback
 */
public class Audio94045 extends SherlockListActivity implements View.OnClickListener {

   /** The desired path for our audio playlist file */
   private static final String PLAYLIST_PATH_RES = "Audio94045/playlist_527128_499528_94045"; 
   /**
    * File name the playlist manager uses for this playlist; the same name goes into the load,
    * expand and save intents, so all three work on one stored file.
    */
   private static final String PLAYLIST_FILENAME_RES = "Audio94045_playlist.json";

   /** The preferences holding the shuffle and repeat modes */
   private static final String AUDIO_PREFS_NAME = "com.DraleRo.OumKalthoum.AudioActivity";

   /** Context menu groups */
   private static final int GROUP_SET_RINGTONE = 1;
   /**
    * These ids are passed as menu group ids in onCreateContextMenu and then select a case in
    * onContextItemSelected, so each must stay unique among the groups. Each entry's item id is the
    * adapter position, not the playlist index.
    */
   private static final int GROUP_SET_NOTIFICATION_SOUND = 2;
   private static final int GROUP_SET_ALARM_SOUND = 3;
   private static final int GROUP_SHARE_SOUND = 4;
   private static final int GROUP_SHOW_TRACK_INFO = 6;
   private static final int GROUP_DOWNLOAD_TRACK = 11;
   private static final int GROUP_DOWNLOAD_QUEUE_TRACK = 12;
   private static final int GROUP_REMOVE_FROM_DOWNLOADS = 13;
   private static final int GROUP_PLAY_NEXT = 14;
   private static final int GROUP_PLAY_TOP = 15;
   private static final int GROUP_PAUSE_PLAYBACK = 16;
   private static final int GROUP_STOP_PLAYBACK = 17;
   private static final int GROUP_RESET_POSITION = 18;
   private static final int GROUP_REMOVE_FROM_OFFLINE_LIBRARY = 19;

   /** Dialog ids */
   private static final int ID_ABOUT_DIALOG = 0;
   private static final int ID_TRACK_INFO_DIALOG = 2;
   /**
    * Progress dialog shown while metadata is fetched; onPrepareDialog starts the fetch for
    * gettingTrackInfoItem each time this dialog is prepared.
    */
   private static final int ID_GETTING_TRACK_INFO_DIALOG = 3;

   static boolean autoPlayEnabled = true;
   
   /** The current color theme */
   private int themeIndex = -1;

   /** The helper we use for selecting the appropriate action bar navigation style */
   private static HomeAsUpHelper sActionBarStyler = new HomeAsUpHelper();

   /** The view shown in the track information dialog */
   private View trackInfoView;
   
   /** Saved state for the track information dialog */
   int trackInfoScrollY;
   /**
    * setTrackInfo fills these fields and onSaveInstanceState saves them, so the dialog can be
    * rebuilt after recreation. onPrepareDialog hides each section whose text is null or empty.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose metadata is being fetched. When it is non-null in the saved state, onCreate treats
    * the dialog as needing a rebuild and loads the playlist with a maximum age of 0.
    */
   AudioItem gettingTrackInfoItem;
   /**
    * The metadata task that is running. onDestroy cancels it, and postTrackInfo or a failed asset
    * open clears it.
    */
   TrackInfoTask trackInfoTask;
   /**
    * Compared by isDifferentFromLast with a live stream URI before a fetch starts, and kept across
    * recreation. Being volatile, a write from another thread is seen by the main thread.
    */
   volatile String lastBad7Html;

   /** The seek bar */
   SeekBar seekBar;
   
   /** The text view in which we display the current time */
   TextView currentTimeView;
   
   /** The text view in which we display the total time */
   private TextView totalTimeView;
   
   /**
    * Cached title view. playTrack and onStop set it to null, and a null view makes the next
    * updateSeekBar take the title from the service again.
    */
   private TextView trackTitleView;
   
   /** The ImageView that shows our background */
   private ImageView backgroundImage;
   
   /**
    * Looked up lazily by onCreate and updatePlayPauseButtons, so a view that is missing at first
    * can still be found later.
    */
   private ImageButton playButton;
   
   private ImageButton pauseButton;
   
   /** The saved state of the list view */
   private Parcelable listState;
   
   /** Set while the activity is being recreated */
   private boolean retainingInstance;
   
   /** Context menu flags */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareMenuEnabled = true;

   /**
    * Null until a binding supplies it, and set back to null in onDestroy; callers check it before
    * use.
    */
   AudioService audioService;
   
   private Audio94045$AudioServiceReceiver audioServiceReceiver;

   /**
    * Copy of the title text written by setTrackTitle. The audio service receiver compares it with
    * the no-track string, and it is saved in instance state.
    */
   String statusText;
   /**
    * Controls the cache service binding: onStart binds while this is false, and onStop unbinds
    * only while it is true and then resets it.
    */
   boolean playerReady;

   /**
    * Null until the cache connection supplies it. While it is set, the context menu calls it
    * directly; otherwise it sends intents to AudioCacheService.
    */
   AudioCacheService audioCacheService;
   private ServiceConnection audioCacheConnection = new CacheServiceConnection18(this);
   
   /** The current playlist */
   Playlist playlist;

   
   /** The receiver for set ringtone broadcasts */
   private Audio94045$SetRingtoneReceiver setRingtoneReceiver;
   
   /** The receiver for playlist manager broadcasts */
   private Audio94045$PlaylistManagerReceiver playlistManagerReceiver;

   /** The type of player to use for this activity */
   private PlaybackMode playerType = PlaybackMode.STREAM;
   
   /** The list offset */
   private int listOffset;
   
   /** Whether the playlist has to be expanded by the playlist manager */
   private boolean playlistIsExpandable;
   
   /** Set when the activity is started without saved state */
   boolean initialLoad;

   /**
    * onStop cancels it, passing true to interrupt it, and clears it.
    */
   private CacheSyncTask6 backgroundTask;
   
   boolean loadingFlag = false;
   
   /** Indicates that we are showing the track information dialog */
   boolean showingTrackInfo;
   
   /**
    * Built without a Looper argument while the activity is constructed on the main thread, so
    * runnables posted through it run on that thread and may touch views.
    */
   private final Handler mainHandler = new Handler();

   /** The current display rotation */
   private int displayRotation = -1;
   
   /**
    * Used for the AudioService binding in both onStart and playTrack; onStop unbinds it.
    */
   private ServiceConnection serviceConnection = new PlayerServiceConnection4(this);
   
   /** Tells that the service is bound and we unbind it in onStop */
   boolean serviceBound = false;
   
   /** Tells that the service is binding */
   private boolean serviceBinding = false;
   
   /** Action bar progress item */
   private MenuItem refreshMenuItem;

   /** Indicates that we should start the progress rotation once we have the indicator item available */
   private boolean startProgressWhenReady;

   /** Indicates that the app needs the refresh action for playlist expansion */
   private boolean needRefreshAction;

   /** The toast popup that shows short messages */
   private Toast toast = null;
   
   /**
    * startTicker starts it while playback is paused, and stopTicker stops it on the Preparing,
    * Stopped and Playing states.
    */
   ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable17(this));
   
   /**
    * updateSeekBar posts this one second later whenever the service is playing this playlist.
    */
   Runnable progressUpdater = new ProgressUpdateRunnable15(this);

   /**
    * Builds the listening-to text. A non-empty title is followed by whichever of album, artist and
    * year are non-empty, inside parentheses and joined by commas, and then by the URI when the
    * item shows it. A blank title uses the URI alone. For example title "T", no album, artist "A"
    * and year "Y" give "T (A, Y)". A null item still yields the listening-to string, with an empty
    * track part.
    */
   private String buildNowPlayingText(AudioItem item) {
      String trackTitle = "";
      if (null != item) {
         String title = item.getTitle();
         if (title != null && title.length() > 0) {
            String album = item.getAlbum();
            boolean hasAlbum = album != null && album.length() > 0;
            String artist = item.getArtist();
            boolean hasArtist = artist != null && artist.length() > 0;
            String year = item.getYear();
            boolean hasDate = year != null && year.length() > 0;
            trackTitle = title;
            if (hasAlbum || hasArtist || hasDate) {
               trackTitle += " (";
               if (hasAlbum) {
                  trackTitle += album;
                  if (hasArtist) {
                     trackTitle += ", " + artist;
                  }
                  if (hasDate) {
                     trackTitle += ", " + year;
                  }
               } else if (hasArtist) {
                  trackTitle += artist;
                  if (hasDate) {
                     trackTitle += ", " + year;
                  }
               } else if (hasDate) {
                  trackTitle += year;
               }
               trackTitle += ")";
            }
            if (item.showsUri()) {
               if (trackTitle.length() > 0) {
                  trackTitle += " ";
               }
               trackTitle += item.getUri();
            }
         } else {
            // The track has no title, so we provide the file name instead
            String filename = item.getUri();
            if (filename != null && filename.length() > 0) {
               trackTitle = item.getUri();
            }
         }
      }
      String nowPlaying = getString(
            R.string.listening_to,
            trackTitle);
      return nowPlaying;
   }

   /**
    * Set the track at the given position as ringtone, notification or alarm sound
    * 
    * @param position
    * @param ringtoneType
    */
   private void setAsSound(int position, int ringtoneType) {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
         AudioItem item = null;
         if (null != playlist) {
            if (playlist.isValidIndex(position)) {
               item = playlist.getItem(position);
            }
            if (null != item) {
               if (!item.getSource().isLiveStream()) {
                  // A device with no phone radio refuses only the ringtone type; notification and
                  // alarm sounds are still allowed.
                  if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                     Toast.makeText(
                           this,
                           R.string.unable_to_set_ringtone_on_wifi,
                           Toast.LENGTH_LONG).show();
                  } else {
                     // The service sets the sound asynchronously
                     Intent i = new Intent(this, SetRingtoneService.class);
                     i.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                     i.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                     i.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                     startService(i);
                  }
               } else {
                  Toast.makeText(
                        this,
                        getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                        Toast.LENGTH_LONG).show();
               }
            } else {
               Toast.makeText(
                     this,
                     R.string.error_could_not_get_selected_item,
                     Toast.LENGTH_LONG).show();               
            }
         } else {
            Toast.makeText(
                  this,
                  R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(
               this,
               getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
               Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Load the playlist asynchronously
    * 
    * @param maxAgeMillis the maximum playlist age in milliseconds
    */
   private void loadPlaylist(long maxAgeMillis) {
      // The manager receives only the file name and the age limit. onCreate passes 0 when track
      // info must be restored and one day otherwise, and onRestart passes one day. The answer
      // comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
      Intent i = new Intent(
            "com.DraleRo.OumKalthoum.Audio94045.PlaylistManager.action.LOAD",
            null, this, Audio94045_PlaylistManager.class);
      i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME_RES); 
      i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(i);
   }

   /**
    * Refresh the displayed list when we know that the playlist may have changed
    * @param listView
    */
   void refreshList(ListView listView) {
      // Does nothing without a list view. The first call creates the adapter over the current
      // playlist, and later calls only swap the playlist into the existing adapter.
      if (listView != null) {
         if (getListAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(
                  this,
                  playlist, R.layout.audio_list_row_audio94045);
            setListAdapter(adapter);
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }
         // Restore the previous scroll position
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            // Both values are written by saveListPosition and default to 0, which is the top of
            // the list with no offset.
            int position = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            ListView view = getListView();
            view.setSelectionFromTop(position, top);
         }
         // Auto play is tried only on a start without saved state. initialLoad stays true until a
         // call finds both a playlist and a service, so a later refresh can still start playback
         // once the service is bound.
         if (initialLoad) {
            // See if we should automatically start something
            if (playlist != null && audioService != null) {
               boolean integrated = playlist.isSamePlaylist(
                     audioService.getPlaylist());
               // && binds tighter than ||, so this plays only when the service is stopped. A
               // service playing or paused on another playlist is left to it.
               if (audioService.isStopped() || audioService.isStopped() && !integrated) {
                  // Stream our playlist
                  playTrack(0);
               }
               initialLoad = false;
            }
         }
      }
   }

   /**
    * Fill in the track information fields from the item and its stream metadata
    * 
    * @param item the item the information is about
    * @param metadata the stream metadata, or the empty metadata if there is none
    */
   void setTrackInfo(AudioItem item, TrackMetadata metadata) {
      // Metadata counts only when it is non-null and not the same object that
      // TrackMetadata.empty() returns. The current song is then appended below the item title
      // after a blank line, and the status block lists online or offline, current and unique
      // listeners, peak, maximum and bitrate, one per line.
      if (metadata != null && metadata != TrackMetadata.empty()) {
         String newline = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
         } else {
            trackInfoTitle = item.getTitle();
         }
         trackInfoShoutcast = new StringBuilder()
               .append(metadata.getStatus() != 0
                     ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline)).append(newline)
               .append(getString(R.string.metadata_current_listeners,
                     Integer.valueOf(metadata.getCurrentListeners()),
                     Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
               .append(getString(R.string.metadata_peak_listeners,
                     Integer.valueOf(metadata.getPeakListeners()))).append(newline)
               .append(getString(R.string.metadata_max_listeners,
                     Integer.valueOf(metadata.getMaxListeners()))).append(newline)
               .append(getString(R.string.metadata_bitrate,
                     Integer.valueOf(metadata.getBitrate()))).toString();
      } else {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      // These fields are cleared on every call, so the artist, album and year sections of the
      // dialog are hidden for every item.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   /**
    * Drop the running track info task and show the result on the main thread
    */
   void postTrackInfo(AudioItem item, TrackMetadata metadata) {
      // The task and item are cleared first, so a recreation after this point does not restart the
      // fetch. The result is posted through mainHandler, so it is applied on the main thread
      // whatever thread calls this.
      trackInfoTask = null;
      gettingTrackInfoItem = null;
      if (mainHandler != null) {
         mainHandler.post(new PlayTrackRunnable9(this, item, metadata));
      }
   }

   /**
    * Update shuffle mode indicator
    * @param mode the play order mode to set the indicator for
    */
   private void updateShuffleIndicator(PlayOrder mode) {
      // SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon. Nothing
      // happens if the layout has no indicator.
      ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
      if (shuffleIndicator != null) {
         switch (mode) {
         case SEQUENTIAL:
            shuffleIndicator.setImageDrawable(
                  getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            shuffleIndicator.setImageDrawable(
                  getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
             break;
         default:
            shuffleIndicator.setImageDrawable(
                  getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
             break;
         }         
      }
   }

   /**
    * Set new shuffle mode, update the local and global playlists (both immediately and in the preferences),
    * and show a confirmation toast
    * 
    * @param mode the play order mode to set
    * @param message the text message to show
    */
   private void setShuffleMode(final PlayOrder mode, final String message) {
      // Set the ordering mode
      if (null != playlist) {
         // Choosing SHUFFLE reshuffles the local playlist every time, even if it was already
         // shuffled.
         playlist.setPlayOrder(mode);
         if (mode == PlayOrder.SHUFFLE) {
            playlist.shuffle();
         }
      }
      Playlist globalPlaylist = audioService != null ?
            audioService.getPlaylist() : null;
      if (globalPlaylist != null) {
         globalPlaylist.setPlayOrder(mode);
         if (mode == PlayOrder.SHUFFLE) {
            if (playlist != null) {
               // The service copy is reshuffled only when its order differs from the local one, so
               // two copies that already match keep the same sequence. With no local playlist it
               // is always reshuffled.
               if (!globalPlaylist.hasSameOrder(playlist)) {
                  globalPlaylist.shuffle();
               }
            } else {
               globalPlaylist.shuffle();
            }
         }
      }
      // Update the shuffle indicator
      updateShuffleIndicator(mode);
      // Save the option in preferences
      SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (null != editor) {
            // Stored as the enum name, which getPlaylistMode reads back with valueOf. commit
            // writes the value before the method returns.
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }
      // Display a toast if requested
      if (message != null && message.length() > 0) {
         showToast(message);
      }      
   }

   /**
    * Update the repeat mode indicator
    * @param mode the repeat mode to set the indicator for
    */
   private void updateRepeatIndicator(RepeatMode mode) {
      ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
      if (repeatIndicator != null) {
         // OFF, ONE_TRACK and ALL_TRACKS each have their own icon, and any other value falls back
         // to the off icon.
         switch (mode) {
         case OFF:
            repeatIndicator.setImageDrawable(
                  getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         case ONE_TRACK:
            repeatIndicator.setImageDrawable(
                  getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
         case ALL_TRACKS:
             repeatIndicator.setImageDrawable(
                   getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
         default:
             repeatIndicator.setImageDrawable(
                   getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         }         
      }
   }

   /**
    * Set new repeat mode, update the local and global playlists (both immediately and in the preferences),
    * and show a confirmation toast
    * 
    * @param mode the repeat mode to set
    * @param message the text message to show
    */
   private void setRepeatMode(final RepeatMode mode, final String message) {
      // Repeat is set on the service itself rather than only on its playlist, and on the local
      // playlist as well, so both follow the new mode at once.
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (null != playlist) {
         playlist.setRepeatMode(mode);
      }
      updateRepeatIndicator(mode);
      // Save the option in preferences
      SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (null != editor) {
            // Stored as the enum name, which getRepeatMode turns back into a constant with
            // valueOf.
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   /**
    * Update the play/pause buttons according to current state
    * @param playing
    */
   void updatePlayPauseButtons(boolean playing) {
      // Pause is shown and play hidden only when playing is true and the service holds this
      // screen's playlist. While another playlist plays, this screen shows the play button.
      boolean showIndicator = playing && isPlayingOurPlaylist();
      if (null == playButton) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (null != playButton) {
         if (showIndicator) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (null == pauseButton) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (null != pauseButton) {
         if (showIndicator) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }      
   }

   /**
    * @param uri
    * @return true if the audio cache holds a file for the given URI
    */
   boolean isCached(String uri) {
      // The short-circuit order means getFilePath is never called without a service or with a null
      // or empty URI. The file's existence on disk is the test.
      return audioCacheService != null
            && uri != null
            && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
   }

   /**
    * @param html
    * @return true if the last HTML we saved is different from the given one
    */
   boolean isDifferentFromLast(String html) {
      // A null argument counts as not different, so the caller posts empty metadata instead of
      // fetching. A non-null argument differs from a null lastBad7Html.
      if (html != null) {
         if (!html.equals(lastBad7Html)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Start playing the track at the given position
    * 
    * @param position
    */
   void playTrack(int position) {
      // The playlist cursor moves even when no service is bound, so the list highlights the chosen
      // row either way.
      if (playlist != null) {
         playlist.setCurrentIndex(position);
      }
      // The item comes from the list adapter, so refreshList must already have installed one
      // before this runs.
      AudioItem item = (AudioItem) getListAdapter().getItem(position);
      if (item != null && audioService != null) {
         // The service gets this playlist and has auto play turned off before the play intent with
         // the track index is sent.
         audioService.setPlaylist(playlist);
         audioService.refresh();
         audioService.setAutoPlay(false);
         Intent play = new Intent(
               audioService.getPlayAction(),
               null, this, audioService.getClass());
         play.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", position);
         startService(play);
         // Clearing the cached title view makes the next updateSeekBar take the title from the
         // service.
         trackTitleView = null;
         // If no binding exists yet, the same play intent is used to bind and the binding is
         // marked as in progress. Otherwise the seek bar is refreshed at once.
         if (!serviceBound) {
            serviceBinding = true;
            bindService(play, serviceConnection, Context.BIND_AUTO_CREATE);
         } else {
            updateSeekBar();
         }
      }
   }

   /**
    * Hand the given playlist to the audio service, keeping the track the service is on
    * 
    * @param newPlaylist
    */
   void integratePlaylist(Playlist newPlaylist) {
      // Nothing happens without a service or a new playlist. If the service holds a third
      // playlist, one that matches neither the current playlist nor the new one, it is left alone.
      // In every other case the new playlist is handed to the service and refreshed.
      if (audioService != null && newPlaylist != null) {
         Playlist globalPlaylist = audioService.getPlaylist();
         if (globalPlaylist != null) {
            Playlist.checkState();
            if (!globalPlaylist.isSamePlaylist(playlist)) {
               if (!globalPlaylist.isSamePlaylist(newPlaylist)) {
                  // The service plays another playlist, so leave it alone
                  return;
               }
               // The service's track is located in the new list by trying three things in turn:
               // its saved index, if that index still holds the service's current item, then item
               // equality, then the URI. For example, if index 3 no longer matches and indexOf
               // returns -1 but indexOfUri returns 5, the new list's current index becomes 5.
               int globalIndex = globalPlaylist.getCurrentIndex();
               if (globalIndex == -1 || !AudioItem.isSame(
                     globalPlaylist.getItem(globalIndex),
                     audioService.getCurrentItem())) {
                  // Indexes do not match: try manual search
                  AudioItem item = audioService.getCurrentItem();
                  if (item != null) {
                     globalIndex = newPlaylist.indexOf(item);
                     if (globalIndex == -1) {
                        globalIndex = newPlaylist.indexOfUri(item.getUri());
                     }
                  } else {
                     globalIndex = -1;
                  }
               }
               if (newPlaylist.isValidIndex(globalIndex)) {
                  newPlaylist.setCurrentIndex(globalIndex);
               }
            }
            // The new list takes the service's player state, so the rows show the same state the
            // service reports.
            newPlaylist.setPlayerState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }

   /**
    * Show a "short" toast message
    * 
    * @param message
    */
   private void showToast(String message) {
      // A single Toast is created lazily and reused, with its text replaced on each call; null or
      // empty messages are ignored.
      if (message != null && message.length() > 0) {
         if (null == toast) {
            toast = Toast.makeText(
                  this,
                  "",
                  Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(message);
            toast.show();
         }
      }
   }

   /**
    * Get the readable string type
    * 
    * @param ringtoneType
    * @return the string describing the selected type
    */
   private String getSoundTypeName(int ringtoneType) {
      String soundTypeName;
      // Only the three RingtoneManager types are accepted. Any other value throws
      // IllegalArgumentException, so every caller must pass one of them.
      switch (ringtoneType){
      case RingtoneManager.TYPE_RINGTONE:
         soundTypeName = getString(R.string.ringtone);
         break;
      case RingtoneManager.TYPE_NOTIFICATION:
         soundTypeName = getString(R.string.notification_sound);
         break;
      case RingtoneManager.TYPE_ALARM:
         soundTypeName = getString(R.string.alarm_sound);
         break;
      default:
         throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      return soundTypeName;
   }

   /**
    * Set the total time text
    * 
    * @param text
    */
   private void setTotalTimeText(String text) {
      // The lookup is retried on each call until the view exists, and a missing view makes the
      // call do nothing.
      if (null == totalTimeView) {
         totalTimeView = (TextView) findViewById(R.id.time_total);
      }
      if (null != totalTimeView) {
         totalTimeView.setText(text);
      }
   }

   /**
    * Set the current time text
    * 
    * @param text
    */
   final void setCurrentTimeText(String text) {
      // Same lazy lookup as the total time. stopTicker depends on this field having been set.
      if (null == currentTimeView) {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }
      if (null != currentTimeView) {
         currentTimeView.setText(text);
      }
   }

   final void expandPlaylist() {
        // The builder gets the id, source, stored modes and owner, but no tracks. Its result is
        // published as the manager's current playlist, and the track resource arrays are sent so
        // the manager can expand the playlist and then save it. The answer arrives as
        // PLAYLIST_EXPANDED or ERROR, and the receiver hides the spinner started here.
        Intent i = new Intent(
              "com.DraleRo.OumKalthoum.Audio94045.PlaylistManager.action.EXPAND",
              null, getApplicationContext(), Audio94045_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist result = expander
              .setId(PLAYLIST_PATH_RES)
              .setSource(PlaylistSource.AUTOMATIC)
              .setPlayOrder(getPlaylistMode())
              .setRepeatMode(getRepeatMode())
              .setOwner(getClass().getName())
              .build();
        if (null != result) {
           Audio94045_PlaylistManager.setCurrentPlaylist(result);
           // Only resource ids travel in the intent, together with the file name and the flag
           // asking for a save after expansion.
           i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94045_track_files);
           i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94045_track_titles);
           i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94045_track_descriptions);
           i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94045_track_types);
           i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME_RES); 
           i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
           startService(i);
           showProgressIndicator();
        } else {
           // If the builder returns null, the list is redrawn with whatever playlist the screen
           // already holds, and no service is started.
           Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
           refreshList(getListView());
        }
   }

   /**
    * statusText is updated even when the view is missing, so the receivers and the saved state
    * still see the latest title.
    */
   final void setTrackTitle(String trackTitle) {
      statusText = trackTitle;
      if (null == trackTitleView) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (null != trackTitleView) {
         trackTitleView.setText(trackTitle);
      }
   }

   /**
    * Get the repeat mode stored in preferences
    * 
    * @return the RepeatMode item representing the active setting
    */
   final RepeatMode getRepeatMode() {
      // Preferences decide the mode, and a missing key reads as OFF. valueOf throws
      // IllegalArgumentException if the stored name is not a RepeatMode constant.
      RepeatMode repeat = null;
      SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
      if (prefs != null) {
         repeat = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }
      if (repeat == null) {
         if (playlist != null) {
            repeat = playlist.getRepeatMode();
         } else if (audioService != null) {
            repeat = audioService.getRepeatMode();
         } else {
            repeat = RepeatMode.OFF;
         }
      }
      return repeat;
   }

   /**
    * Get the playlist mode stored in preferences or, if not found, from the current playlist
    * 
    * @return current shuffle mode stored in preferences
    */
   final PlayOrder getPlaylistMode() {
      // Works like getRepeatMode but with SEQUENTIAL as the default when no PLAYLIST_MODE key
      // exists.
      PlayOrder order = null;
      SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
      if (prefs != null) {
         order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
    * Store the list's scroll position and the playlist state.
    */
   private void saveListPosition() {
      // The index of the first visible row and its top offset in pixels are saved, so refreshList
      // can restore the exact scroll with setSelectionFromTop. With no child views the offset is
      // 0.
      int position = getListView().getFirstVisiblePosition();
      int top;
      View v = getListView().getChildAt(0);
      if (v == null) {
         top = 0;
      } else {
         top = v.getTop();
      }
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor =  prefs.edit();
         if (editor != null) {
            editor.putInt("listIndex", position);
            editor.putInt("listTop", top);
            // When a playlist exists, its player state name and current index are written in the
            // same commit.
            if (playlist != null) {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * @return true if the audio service is playing our playlist
    */
   final boolean isPlayingOurPlaylist() {
      // True whenever the service holds a playlist that isSamePlaylist matches, whether it is
      // playing, paused or stopped. The receivers and controls use this to decide whether service
      // events concern this screen.
      return audioService != null
            && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
   }

   /**
    * Determine whether the device has a phone radio
    * @return true if it is a phone or the telephony service is unavailable
    */
   private boolean isPhone() {
      // A missing telephony service counts as a phone, so the ringtone entry stays available in
      // that case.
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   /**
    * Prepare the text label for the share intent
    * 
    * @return the share intent complete with the right extra field
    */
   private Intent buildShareIntent() {
      // The order of choices is the service's now-playing text unless it equals the no-track
      // string, plus the item URI when the item shows it; then the playlist's current item, when
      // the service has no track; then the listening-to text with the app title when nothing else
      // gave text.
      String trackTitle = "";
      if (audioService != null && audioService.hasTrack()) {
         String title = audioService.getNowPlayingText();
         if (title != null && title.length() > 0) {
            if (!title.equals(getString(R.string.no_track))) {
               trackTitle = getString(
                     R.string.listening_to,
                     title);
            }
         }
         AudioItem item = audioService.getCurrentItem();
         if (item != null && item.showsUri()) {
            if (trackTitle.length() > 0) {
               trackTitle += " ";
            }
            trackTitle += item.getUri();
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
         AudioItem item = playlist.getCurrentItem();
         trackTitle = buildNowPlayingText(item);
      }
      if (trackTitle.length() == 0) {
         // We do not know what they were listening to,
         // so let's modify our known message
         trackTitle = getString(
               R.string.listening_to,
               ThemeHelper.getAppTitle(this, themeIndex));
      }
      Intent i = new Intent(Intent.ACTION_SEND);
      i.setType("text/plain");
      i.putExtra(
            Intent.EXTRA_TEXT,
            trackTitle);
      return i;
   }

   /**
    * Show the progress action indicator
    */
   private void showProgressIndicator() {
      // Before the options menu exists there is no refresh item, so the request is stored in
      // startProgressWhenReady and onCreateOptionsMenu replays it once the item is found.
      if (null != refreshMenuItem) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         startProgressWhenReady = false;
      } else {
         startProgressWhenReady = true;
      }
   }

   /**
    * Hide the progress action indicator
    */
   final void hideProgressIndicator() {
      // The pending flag is cleared even without a menu item, so a later onCreateOptionsMenu does
      // not start the spinner again.
      if (null != refreshMenuItem) {
         refreshMenuItem.setActionView(null);
      }
      startProgressWhenReady = false;
   }

   /**
    * Stop the progress ticker and show the current time
    */
   void stopTicker() {
      // Nothing happens until the time view has been looked up. After that the ticker stops and
      // the time view is made visible again.
      if (progressTicker != null && currentTimeView != null) {
         progressTicker.stop();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Start the progress ticker
    */
   void startTicker() {
      if (progressTicker != null) {
         progressTicker.start();
      }
   }

   /**
    * Move the seek bar and the current time back to zero
    */
   void resetSeekBar() {
      // The seek bar is looked up again when onStop has cleared it, and the time text resets even
      // if the bar is missing.
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setCurrentTimeText("0:00");
   }

   /**
    * Update the shuffle and repeat indicators from the stored modes
    */
   void updateIndicators() {
      updateShuffleIndicator(getPlaylistMode());
      updateRepeatIndicator(getRepeatMode());
   }

   /**
    * Properly setup the seek bar and the pause/resume buttons
    */
   final void updateSeekBar() {
      // The bar is found again on every call because onStop clears it. With the service on this
      // playlist the bar is enabled and a new change listener is attached on each call; otherwise
      // the bar is disabled and the buttons are left as they are.
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null) {
         if (audioService != null && isPlayingOurPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
               // The maximum is the service duration, so POSITION_CHANGED values and getPosition
               // must use the same units.
               seekBar.setMax(audioService.getDuration());
               if (trackTitleView == null) {
                  // Set the title from audio service
                  setTrackTitle(audioService.getNowPlayingText());
               }
               // A position of -1 means none is known yet, and the display shows 0:00; a duration
               // of -1 is treated the same way for the total.
               int currentPos = audioService.getPosition();
               if (currentPos != -1) {
                  seekBar.setProgress(currentPos);
                  setCurrentTimeText(TimeFormatter.format(currentPos));
               } else {
                  seekBar.setProgress(0);
                  // No position yet
                  setCurrentTimeText("0:00");
               }
               int totalTime = audioService.getDuration();
               if (totalTime != -1) {
                  setTotalTimeText(TimeFormatter.format(totalTime));
               } else {
                  setTotalTimeText("0:00");
               }
               // Determine whether to run progress updater
               if (audioService.isPlaying()) {
                  // Starts the periodic update one second from now, and only while the service
                  // reports that it is playing.
                  seekBar.postDelayed(progressUpdater, 1000);
               }
            } else {
               seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBarListener12(this));
            updatePlayPauseButtons(audioService.isPlaying());
         } else {
            seekBar.setEnabled(false);
         }
      }
   }

   final void savePlaylist() {
      // The playlist reaches the manager through its static current playlist, which is set just
      // before startService. A PLAYLIST_SAVED or ERROR broadcast follows.
      Intent i = new Intent(
            "com.DraleRo.OumKalthoum.Audio94045.PlaylistManager.action.SAVE",
            null, this, Audio94045_PlaylistManager.class);
      i.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME_RES); 
      Audio94045_PlaylistManager.setCurrentPlaylist(playlist);
      startService(i);
   }

   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      AdManager.onActivityPostResume(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View v) {
      if (null != v) {
         int viewId = v.getId();
         // Play gives the service this playlist, then sends the current index, or 0 when there is
         // no playlist, along with player type 0.
         if (viewId == R.id.play) {
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.refresh();
               Intent play = new Intent(
                     audioService.getPlayAction(),
                     null, this, audioService.getClass());
               play.putExtra(
                     "com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
                     playlist != null ? playlist.getCurrentIndex() : 0);
               play.putExtra(
                     "com.DraleRo.OumKalthoum.extra.PLAYER_TYPE",
                     0);
               startService(play);
            }
         } else if (viewId == R.id.pause) {
            if (audioService != null) {
               Intent pause = new Intent(
                     audioService.getPauseAction(),
                     null, this, audioService.getClass());
               startService(pause);
            }
         } else if (viewId == R.id.stop) {
            if (audioService != null) {
               Intent stop = new Intent(
                     audioService.getStopAction(),
                     null,
                     this, audioService.getClass());
               startService(stop);
            }
         } else if (viewId == R.id.prev) {
            // Previous and next go through the service only while it plays this playlist.
            // Otherwise they move the local cursor and redraw the rows without starting playback,
            // or show a toast when there is no playlist.
            if (isPlayingOurPlaylist()) {
               Intent previous = new Intent(
                     audioService.getPrevAction(),
                     null,
                     this, audioService.getClass());
               startService(previous);
            } else if (playlist != null) {
               // Move the cursor to the previous track but do not launch the player
               playlist.moveToPrevious();
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(
                     this,
                     R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
            }
         } else if (viewId == R.id.next) {
            if (isPlayingOurPlaylist()) {
               Intent next = new Intent(
                     audioService.getNextAction(),
                     null, this, audioService.getClass());
               startService(next);
            } else if (playlist != null) {
               // Move the cursor to the next track but do not launch the player
               playlist.moveToNext(TrackChangeReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(
                     this,
                     R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
            }
         } else if (viewId == R.id.indicator_shuffle_box) {
            // Toggle shuffle
            PlayOrder order = getPlaylistMode();
            // Shuffle toggles between SEQUENTIAL and SHUFFLE, and any order other than SEQUENTIAL
            // counts as on.
            if (order == PlayOrder.SEQUENTIAL) {
               setShuffleMode(PlayOrder.SHUFFLE,
                     getString(R.string.audio_shuffle_is_on));
            } else {
               setShuffleMode(PlayOrder.SEQUENTIAL,
                     getString(R.string.audio_shuffle_is_off));
            }
         } else if (viewId == R.id.indicator_repeat_box) {
            // Toggle repeat
            RepeatMode mode = getRepeatMode();
            // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast
            // at each step.
            switch (mode) {
            case OFF:
               setRepeatMode(RepeatMode.ONE_TRACK,
                     getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               setRepeatMode(RepeatMode.ALL_TRACKS,
                     getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               setRepeatMode(RepeatMode.OFF,
                     getString(R.string.repeat_is_off));
                break;
            default:
               break;
            }
         }
      }
   }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      // An item id of -1 goes straight to the superclass. Otherwise the id is the adapter position
      // from onCreateContextMenu, and adding listOffset gives the playlist index; with listOffset
      // 0, row 4 maps to index 4. The sound entries call setAsSound only while their enable flag
      // is on.
      boolean result = true;
      int id = item.getItemId();
      if (id != -1) {
         int position = listOffset + id;
         switch (item.getGroupId()) {
         case GROUP_SET_RINGTONE:
            if (ringtoneEnabled) {
               setAsSound(position, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         case GROUP_SET_NOTIFICATION_SOUND:
            if (notificationEnabled) {
               setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         case GROUP_SET_ALARM_SOUND:
            if (alarmEnabled) {
               setAsSound(position, RingtoneManager.TYPE_ALARM);
            }
            break;
         case GROUP_SHARE_SOUND:
            if (shareEnabled) {
               // The share text is built from the chosen item rather than from the playing track,
               // and it falls back to the app title when the text comes out empty.
               Intent i = null;
               if (playlist != null) {
                  AudioItem item2 = playlist.getItem(position);
                  if (null != item2) {
                     String trackTitle = buildNowPlayingText(item2);
                     if (trackTitle.length() == 0) {
                        // We do not know what they were listening to,
                        // so let's modify our known message
                        trackTitle = getString(
                              R.string.listening_to,
                              ThemeHelper.getAppTitle(this, themeIndex));
                     }
                     i = new Intent(Intent.ACTION_SEND);
                     i.setType("text/plain");
                     i.putExtra(
                           Intent.EXTRA_TEXT,
                           trackTitle);
                  } else {
                     Toast.makeText(
                           this,
                           R.string.error_could_not_get_selected_item,
                           Toast.LENGTH_LONG).show();               
                  }
               } else {
                  Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
               }
               if (null != i) {
                  startActivity(i);
               }
            }
            break;
         case GROUP_DOWNLOAD_TRACK:
            if (playlist != null) {
               AudioItem item2 = playlist.getItem(position);
               // Live streams and items that cannot be cached are skipped. Download and queue
               // differ only in the last startDownload argument, or in the AUTOPLAY extra when the
               // cache service is not bound: true here and false for queue.
               if (item2 != null && item2.isCacheable() && !item2.getSource().isLiveStream()) {
                  if (audioCacheService != null) {
                     audioCacheService.startDownload(item2.getUri(), false, true);
                  } else {
                     Intent intent = new Intent(
                           "com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
                           null,
                           getApplicationContext(),
                           AudioCacheService.class);
                     intent.putExtra(
                           "com.DraleRo.OumKalthoum.extra.FROM_URI",
                           item2.getUri());
                     intent.putExtra(
                           "com.DraleRo.OumKalthoum.extra.AUTOPLAY",
                           true);
                     startService(intent);
                  }
               }
            }
            break;
         case GROUP_DOWNLOAD_QUEUE_TRACK:
            if (playlist != null) {
               AudioItem item2 = playlist.getItem(position);
               if (item2 != null && item2.isCacheable() && !item2.getSource().isLiveStream()) {
                  if (audioCacheService != null) {
                     audioCacheService.startDownload(item2.getUri(), false, false);
                  } else {
                     Intent intent = new Intent(
                           "com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
                           null,
                           getApplicationContext(),
                           AudioCacheService.class);
                     intent.putExtra(
                           "com.DraleRo.OumKalthoum.extra.FROM_URI",
                           item2.getUri());
                     intent.putExtra(
                           "com.DraleRo.OumKalthoum.extra.AUTOPLAY",
                           false);
                     startService(intent);
                  }
               }
            }
            break;
         case GROUP_REMOVE_FROM_DOWNLOADS:
            // Removing a download needs the bound cache service; without it nothing happens.
            if (playlist != null && audioCacheService != null) {
               AudioItem item2 = playlist.getItem(position);
               if (item2 != null) {
                  audioCacheService.cancelDownload(item2.getUri());
               }
            }
            break;
         case GROUP_PLAY_NEXT:
            // Play next and play top both just start the chosen track.
            playTrack(position);
            break;
         case GROUP_PLAY_TOP:
            playTrack(position);
            break;
         case GROUP_PAUSE_PLAYBACK:
            // Pause and stop apply only when the service holds this playlist and the chosen row is
            // its current track. Auto play is turned off before the intent is sent.
            if (audioService != null && playlist != null
                  && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
               audioService.refresh();
               audioService.setAutoPlay(false);
               Intent pause = new Intent(
                     audioService.getPauseAction(),
                     null,
                     this, audioService.getClass());
               startService(pause);
            }
            break;
         case GROUP_STOP_PLAYBACK:
            if (audioService != null && playlist != null
                  && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
               audioService.refresh();
               audioService.setAutoPlay(false);
               Intent stop = new Intent(
                     audioService.getStopAction(),
                     null,
                     this, audioService.getClass());
               startService(stop);
            }
            break;
         case GROUP_RESET_POSITION:
            if (audioService != null && playlist != null) {
               boolean changed;
               // For the current track of the playing playlist the service seeks to 0 and the
               // cached progress is cleared. For any other row only the cached progress is
               // cleared, so without the cache service nothing changes. The rows are redrawn only
               // when something changed.
               if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                  audioService.refresh();
                  audioService.setAutoPlay(false);
                  audioService.seekTo(0);
                  if (audioCacheService != null) {
                     audioCacheService.setProgress(playlist.getUriAt(position), 0);
                  }
                  changed = true;
               } else if (audioCacheService != null) {
                  audioCacheService.setProgress(playlist.getUriAt(position), 0);
                  changed = true;
               } else {
                  changed = false;
               }
               if (changed) {
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }                  
               }
            }
            break;
         case GROUP_REMOVE_FROM_OFFLINE_LIBRARY:
            // With the cache service bound the file is deleted directly; otherwise a DELETE intent
            // carrying the URI is sent.
            if (playlist != null) {
               AudioItem item2 = playlist.getItem(position);
               if (item2 != null) {
                  if (audioCacheService != null) {
                     audioCacheService.deleteCache(item2.getUri());
                  } else {
                     Intent intent = new Intent(
                           "com.DraleRo.OumKalthoum.AudioCache.action.DELETE",
                           null,
                           getApplicationContext(),
                           AudioCacheService.class);
                     intent.putExtra(
                           "com.DraleRo.OumKalthoum.extra.FROM_URI",
                           item2.getUri());
                     startService(intent);
                  }
               }
            }
            break;
         case GROUP_SHOW_TRACK_INFO:
            if (playlist != null) {
               AudioItem item2 = playlist.getItem(position);
               if (item2 != null) {
                  item2.getSource().isLiveStream();
                  // The item is stored and the progress dialog shown. onPrepareDialog then starts
                  // the fetch, and the item is saved in case the activity is recreated first.
                  gettingTrackInfoItem = item2;
                  showDialog(ID_GETTING_TRACK_INFO_DIALOG);
               }
            }
            break;
         default:
            // If we don't recognize the group, trigger parent
            return super.onContextItemSelected(item);
         }
      } else {
         result = super.onContextItemSelected(item);
      }
      return result;
   }

   @Override
   public void onCreate(Bundle state) {
      // Sets up the controls and listeners, restores saved state, and then either builds the
      // playlist at once or asks the manager for it. The order matters, because the restored flags
      // decide the maximum age of the load.
      super.onCreate(state);
      setContentView(R.layout.audio_list);
      // Set up the playback controls
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         // NO_ID keeps the inflated view without an id of its own, so lookups go through the ids
         // of its children.
         stub.setInflatedId(View.NO_ID);
         View musicControls = stub.inflate();
         if (musicControls == null) {
            // If we failed inflating the layout, we
            // just hide the stub
            stub.setVisibility(View.GONE);
         } else {
            TextView trackTitle = (TextView)
                  musicControls.findViewById(R.id.track_title);
            if (trackTitle != null) {
               try {
                  trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
               } catch (IllegalArgumentException e) {
                  // Keep the default color
               }
            }
         }
      }
      if (null == playButton) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (null != playButton) {
         playButton.setOnClickListener(this);
      }
      if (null == pauseButton) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (null != pauseButton) {
         pauseButton.setOnClickListener(this);
      }
      ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
      if (null != previousButton) {
         previousButton.setOnClickListener(this);
      }
      ImageButton nextButton = (ImageButton) findViewById(R.id.next);
      if (null != nextButton) {
         nextButton.setOnClickListener(this);
      }
      View v = findViewById(R.id.indicator_shuffle_box);
      if (v != null) {
         v.setOnClickListener(this);
      }
      v = findViewById(R.id.indicator_repeat_box);
      if (v != null) {
         v.setOnClickListener(this);
      }
      // -1 marks the theme as not yet read.
      if (themeIndex == -1) {
         themeIndex = ThemeHelper.getThemeId(this);
      }
      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         // Determine whether to use "home as up" functionality.
         ThemeHelper.setupActionBar(
               actionBar, false, sActionBarStyler.shouldUseHomeAsUp(this, "list"));
         ThemeHelper.applyTheme(this, actionBar, themeIndex);
      }

      ListView listView = getListView();
      // Register the ListView for context menu - mandatory for handling selections.
      registerForContextMenu(listView);

      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (null != backgroundImage) {
         ImageLoader.loadImage(
               backgroundImage,
               getResources(),
               R.drawable.audio94045_background_image);
      }
      
      boolean needRestoreTrackInfo = false; 

      // Recover the saved state, if any
      if (state != null) {
         showingTrackInfo = state.getBoolean(
               "ShowingTrackInfo");
         lastBad7Html = state.getString(
               "LastBad7Html");
         gettingTrackInfoItem = (AudioItem) state.getParcelable(
               "GettingTrackInfo");
         // A pending fetch or an open info dialog both mean the dialog must be rebuilt. That
         // forces a maximum age of 0 for the load below.
         if (gettingTrackInfoItem != null) {
            needRestoreTrackInfo = true;
         } else {
            if (showingTrackInfo) {
               needRestoreTrackInfo = true;
            }
         }
         trackInfoTitle = state.getString(
               "TrackInfoTitle");
         trackInfoAlbum = state.getString(
               "TrackInfoAlbum");
         trackInfoArtist = state.getString(
               "TrackInfoArtist");
         trackInfoYear = state.getString(
               "TrackInfoYear");
         trackInfoShoutcast = state.getString(
               "TrackInfoShoutcast");
         trackInfoDescription = state.getString(
               "TrackInfoDescription");
         trackInfoScrollY = state.getInt(
               "TrackInfoScrollY", 0);
         statusText = state.getString(
               "StatusText");
         if (statusText != null) {
            setTrackTitle(statusText);
         }
         startProgressWhenReady = state.getBoolean(
               "StartProgressWhenActionReady");
         needRefreshAction = state.getBoolean(
               "NeedRefreshAction");
         playlistIsExpandable = state.getBoolean(
               "PlaylistIsExpandable");
      }
      
      // Only a start without saved state may start playback automatically in refreshList.
      initialLoad = state == null;
         
      // Tell the playlist manager to start loading the playlist, expand it if needed...
      if (!Audio94045_PlaylistManager.isLoadingOrExpanding(this)) {
         // The answer comes from the track types and files arrays. An expandable playlist also
         // needs the refresh action in the menu.
         playlistIsExpandable = Playlist.isExpandable(
               this,
               R.array.Audio94045_track_types,
               R.array.Audio94045_track_files);
         if (playlistIsExpandable) {
            needRefreshAction = true;

            final long millisInDay = 1000 * 60 * 60 * 24;
            // Age 0 when track info must be restored, otherwise one day: 1000*60*60*24 =
            // 86,400,000 ms, which fits in an int before it widens to long.
            final long maxAge = showingTrackInfo || needRestoreTrackInfo ?
                  0 : millisInDay;

            loadPlaylist(maxAge);
         } else {
            // Just build it now
            PlaylistExpander expander = new PlaylistExpander(this);
            playlist = expander
                  .setId(PLAYLIST_PATH_RES)
                  .setTracks(this,
                        R.array.Audio94045_track_files,
                        R.array.Audio94045_track_titles,
                        R.array.Audio94045_track_descriptions,
                        R.array.Audio94045_track_types)
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setPlayOrder(getPlaylistMode())
                  .setRepeatMode(getRepeatMode())
                  .setOwner(getClass().getName())
                  .build();
            refreshList(listView);
         }
      } else {
         // If the manager is already loading or expanding, its broadcast will deliver the
         // playlist, so nothing is requested here. Only the flags are recomputed on a start
         // without saved state, and the spinner is shown again if an expansion is running.
         if (state == null) {
            playlistIsExpandable = Playlist.isExpandable(
                  this,
                  R.array.Audio94045_track_types,
                  R.array.Audio94045_track_files);
            needRefreshAction = playlistIsExpandable;
         }
         if (Audio94045_PlaylistManager.isExpanding(this)) {
            showProgressIndicator();
         }
      }

      // The volume keys then adjust the music stream while this screen is showing.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      AdManager.showBanner(
            this,
            (LinearLayout) findViewById(R.id.contentLayout));
      ThemeHelper2.apply(this);
      
      Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      if (null != display) {
         displayRotation = display.getRotation();
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // The adapter position plus listOffset must be a valid playlist index; otherwise no entries
      // are added. Entries use the raw position as item id, and onContextItemSelected adds
      // listOffset back. The ringtone entry also needs isPhone to be true.
      int position = info.position + listOffset;
      // Note: do not take the item from the adapter, but from the current playlist
      boolean hasItems = playlist != null && playlist.isValidIndex(position);
      if (hasItems) {
         AudioItem item = playlist.getItem(position);
         if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(GROUP_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         if (ringtoneEnabled && isPhone()) {
            menu.add(GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled) {
            menu.add(GROUP_SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            menu.add(GROUP_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            menu.add(GROUP_SHARE_SOUND, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch (id) {
      case ID_ABOUT_DIALOG:
         dialog = AboutDialogBuilder.buildAboutDialog(this);
         break;
      case ID_TRACK_INFO_DIALOG:
         // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
         // read its scroll position.
         trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         dialog = new AlertDialog.Builder(this)
         .setTitle(R.string.track_info_dialog_title)
         .setView(trackInfoView)
         .setPositiveButton(android.R.string.ok, new AltPlayerClickListener(this)
         )
         .setOnCancelListener(
               new AltPlayerCancelListener(this))
         .create();
         break;
      case ID_GETTING_TRACK_INFO_DIALOG:
         // The progress dialog is indeterminate. Cancelling it goes to a listener built with this
         // activity.
         ProgressDialog progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new AltPlayerTaskCancelListener(this));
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
      // The share intent is built when the menu is created, so it reflects the track known at that
      // moment.
      if (shareMenuEnabled) {
         MenuItem shareMenuItem = menu.findItem(R.id.share);
         if (shareMenuItem != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
            if (null != shareActionProvider) {
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               shareActionProvider.setShareIntent(buildShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      inflater.inflate(R.menu.default_options_menu, menu);

      // Need this code to enable the refresh progress indicator
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         // Show the current progress indicator state
         if (startProgressWhenReady) {
            showProgressIndicator();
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
      
      // Cancels a running metadata fetch with interruption, drops the pending item and the service
      // reference, and releases both background drawables.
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

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      // Try to play the specified track
      int trackIndex = listOffset + position;
      if (trackIndex >= 0) {
         playTrack(trackIndex);
      }
      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The shuffle items return false after acting, so ThemeHelper and then the superclass still
      // get them. The repeat items return true only when a playlist exists; otherwise they fall
      // through without changing anything.
      boolean result;
      switch (item.getItemId()) {
      case R.id.stop:
         if (audioService != null) {
            Intent stop = new Intent(
                  audioService.getStopAction(),
                  null,
                  this, audioService.getClass());
            startService(stop);
         }
         result = true;
         break;
      case R.id.refresh:
         // Save the position
         saveListPosition();
         // refresh playlist
         expandPlaylist();
         result = true;
         break;
      case R.id.share:
         startActivity(buildShareIntent());
         result = true;
         break;
      case R.id.shuffle_mode_on:
         setShuffleMode(PlayOrder.SHUFFLE, null);
         result = false;
         break;
      case R.id.shuffle_mode_off:
         setShuffleMode(PlayOrder.SEQUENTIAL, null);
         result = false;
         break;
      case R.id.repeat_mode_off:
         if (playlist != null) {
            setRepeatMode(RepeatMode.OFF, null);
            result = true;
            break;
         }
         result = false;
         break;
      case R.id.repeat_mode_single:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            result = true;
            break;
         }
         result = false;
         break;
      case R.id.repeat_mode_all:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            result = true;
            break;
         }
         result = false;
         break;
      case R.id.goto_current_track:
         // This entry always shows the no-current-track toast.
         Toast.makeText(
               this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         result = true;
         break;
      default:
         result = false;
         break;
      }
      // If we didn't handle it, let the theme helper and then Android try
      return result
            || ThemeHelper.handleOptionsItem(this, item)
            || super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {      
      AdManager.onActivityPaused(this);
      super.onPause();
      // Store the list position
      saveListPosition();
      // Reset retention flag
      retainingInstance = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // The five sections (artist, album, year, stream status and description) each hide their
      // heading, line and text when the value is null or empty, and show them with the text
      // otherwise. An empty title shows the no-title string.
      if (id == ID_TRACK_INFO_DIALOG) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (title != null) {
               if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                  title.setText(getString(R.string.track_has_no_title));
               } else {
                  title.setText(trackInfoTitle);
               }
            }
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }
               if (artist != null) {
                  artist.setVisibility(View.GONE);
               }
            } else {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (artist != null) {
                  artist.setText(trackInfoArtist);
                  artist.setVisibility(View.VISIBLE);
               }
            }
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }
               if (album != null) {
                  album.setVisibility(View.GONE);
               }
            } else {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }
               if (album != null) {
                  album.setText(trackInfoAlbum);
                  album.setVisibility(View.VISIBLE);
               }
            }
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear == null || trackInfoYear.length() == 0) {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }
               if (year != null) {
                  year.setVisibility(View.GONE);
               }
            } else {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }
               if (year != null) {
                  year.setText(trackInfoYear);
                  year.setVisibility(View.VISIBLE);
               }
            }
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }
               if (shoutcast != null) {
                  shoutcast.setVisibility(View.GONE);
               }
            } else {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }
               if (shoutcast != null) {
                  shoutcast.setText(trackInfoShoutcast);
                  shoutcast.setVisibility(View.VISIBLE);
               }
            }
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.GONE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.GONE);
               }
               if (description != null) {
                  description.setVisibility(View.GONE);
               }
            } else {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               if (description != null) {
                  description.setText(trackInfoDescription);
                  description.setVisibility(View.VISIBLE);
                  ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // Posting runs the scroll on a later pass of the main loop, after the dialog
                     // text has been set.
                     scrollView.post(new AltScrollToRunnable(this, scrollView));
                  }
               }
            }
         }
      } else if (id == ID_GETTING_TRACK_INFO_DIALOG) {
         // Live streams fetch stream metadata, except when isDifferentFromLast reports the URI as
         // not different; then empty metadata is posted at once. Other items read file metadata:
         // assets through a file descriptor, other URIs by loading the URI. With no item, an error
         // runnable is posted.
         AudioItem item = gettingTrackInfoItem;
         if (item != null) {
            if (item.getSource().isLiveStream()) {
               // Make sure we haven't just detected the same error
               if (isDifferentFromLast(item.getUri())) {
                  gettingTrackInfoItem = item;
                  AltAudioItemListener audioItemListener = new AltAudioItemListener(this, item);
                  MetadataTask2 task = new MetadataTask2(audioItemListener);
                  trackInfoTask = task;
                  task.execute(item.getUri());
               } else {
                  postTrackInfo(item, TrackMetadata.empty());
               }
            } else {
               gettingTrackInfoItem = item;
               AltTrackInfoCallback2 callback = new AltTrackInfoCallback2(this, item);
               if (item.isAsset()) {
                  // For asset files, use a different task
                  MetadataExtractTask extractTask = new MetadataExtractTask(callback);
                  trackInfoTask = extractTask;
                  try {
                     String fileName = item.getUri();
                     // The asset path is the folder and the URI joined by a slash. Folder "f" and
                     // URI "a.mp3" give "f/a.mp3"; a null or empty folder leaves the URI
                     // unchanged.
                     String folder = playlist != null ? playlist.getFolder() : PLAYLIST_PATH_RES;
                     if (folder != null && !"".equals(folder)) {
                        fileName = folder + "/" + fileName;
                     }
                     extractTask.execute(getAssets().openFd(fileName));
                  } catch (IOException ioe) {
                     ioe.printStackTrace();
                     trackInfoTask = null;
                     gettingTrackInfoItem = null;
                     if (mainHandler != null) {
                        mainHandler.post(new AltTrackInfoRunnable(this, item));
                     }
                  }
               } else {
                  MetadataLoadTask task = new MetadataLoadTask(callback);
                  trackInfoTask = task;
                  task.execute(item.getUri());
               }
            }
         } else {
            if (mainHandler != null) {
               mainHandler.post(new AltTrackInfoErrorRunnable(this));
            }
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Checks the submenu entries that match the stored modes. Any order other than SEQUENTIAL
      // checks shuffle on, and any repeat mode that is not listed checks off.
      MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
      if (shuffleMenu != null) {
         SubMenu subMenu = shuffleMenu.getSubMenu();
         if (subMenu != null) {
            PlayOrder selected = getPlaylistMode(); 
            MenuItem selectedItem = subMenu.findItem(
                  selected == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (selectedItem != null) {
               selectedItem.setChecked(true);
            }
         }
      }
      RepeatMode selected;
      MenuItem selectedItem;
      MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
      if (repeatMenu != null) {
         SubMenu subMenu = repeatMenu.getSubMenu();
         if (subMenu != null) {
            selected = getRepeatMode(); 
            switch (selected) {
            case OFF:
               selectedItem = subMenu.findItem(R.id.repeat_mode_off);
               break;
            case ONE_TRACK:
               selectedItem = subMenu.findItem(R.id.repeat_mode_single);
               break;
            case ALL_TRACKS:
               selectedItem = subMenu.findItem(R.id.repeat_mode_all);
               break;
            default:
               selectedItem = subMenu.findItem(R.id.repeat_mode_off);
               break;
            }
            if (selectedItem != null) {
               selectedItem.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable playlists are read again. An EXPANDED status triggers a new expansion,
      // SAVED triggers a load with a one-day age, and any other status leaves the playlist as it
      // is.
      if (playlistIsExpandable) {
         AdManager.isEnabled();
         // Check whether we should reload playlist
         PlaylistStatus status = Audio94045_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            final long oneDay = 1000 * 60 * 60 * 24;
            loadPlaylist(oneDay);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // The list state is held until onResume, which applies it once and then clears it.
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
      // Set here and cleared in onPause.
      retainingInstance = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      // Retrieve the current list state
      listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable("listState", listState);

      // Save metadata retrieval status
      if (gettingTrackInfoItem != null) {
         savedInstanceState.putParcelable(
               "GettingTrackInfo", gettingTrackInfoItem);
      }
      savedInstanceState.putString(
            "LastBad7Html",
            lastBad7Html);
      // Save track info state
      savedInstanceState.putBoolean(
            "ShowingTrackInfo",
            showingTrackInfo);
      // The scroll position is read only while the info dialog is showing. Otherwise the key is
      // left out and onCreate reads the default of 0.
      if (showingTrackInfo && trackInfoView != null) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            savedInstanceState.putInt(
                  "TrackInfoScrollY",
                  trackInfoScrollY);
         }
      }
      savedInstanceState.putString(
            "TrackInfoTitle",
            trackInfoTitle);
      savedInstanceState.putString(
            "TrackInfoAlbum",
            trackInfoAlbum);
      savedInstanceState.putString(
            "TrackInfoArtist",
            trackInfoArtist);
      savedInstanceState.putString(
            "TrackInfoYear",
            trackInfoYear);
      savedInstanceState.putString(
            "TrackInfoShoutcast",
            trackInfoShoutcast);
      savedInstanceState.putString(
            "TrackInfoDescription",
            trackInfoDescription);

      savedInstanceState.putBoolean(
            "StartProgressWhenActionReady",
            startProgressWhenReady);
      savedInstanceState.putBoolean(
            "NeedRefreshAction",
            needRefreshAction);
      savedInstanceState.putBoolean(
            "PlaylistIsExpandable",
            playlistIsExpandable);
      savedInstanceState.putString(
            "StatusText",
            statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();

      AdManager.onActivityStarted(this);

      ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
      
      // Re-read the player type
      playerType = PodcastPreferences.getPlaybackMode(this);

      // Start the audio service
      if (!serviceBound && !serviceBinding) {
         serviceBinding = true;
         Intent intent = new Intent(
               "com.DraleRo.OumKalthoum.audio.action.START",
               null, this, AudioService.class);
         intent.putExtra(
               "com.DraleRo.OumKalthoum.extra.PLAYER_TYPE",
               0);
         bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
      }
      // The cache service is bound too; its connection selects this screen's cache file.
      if (!playerReady) {
         bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
      }
      // Register to receive audio service broadcasts
      if (audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
         filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
         filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
         filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Audio94045$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      // Register to receive set ringtone broadcasts
      if (setRingtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new Audio94045$SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, filter);
         }
      }
      // Register to receive playlist manager broadcasts
      if (playlistManagerReceiver == null) {
         IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.DraleRo.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.DraleRo.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.DraleRo.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.DraleRo.OumKalthoum.Audio94045.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Audio94045$PlaylistManagerReceiver(this);
         if (null != playlistManagerReceiver) {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }
      // Runs after the bindings and receivers are set up, and only does work if the service is
      // already available.
      updateSeekBar();
   }

   @Override
   protected void onStop() {
      super.onStop();

      // Save the playlist right now
      if (playlistIsExpandable && !Audio94045_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }

      if (backgroundTask != null) {
         backgroundTask.cancel(true);
         backgroundTask = null;
      }
      // Unbind the audio service
      if (serviceBound) {
         unbindService(serviceConnection);
         serviceBound = false;
         serviceBinding = false;
      }
      if (playerReady) {
         unbindService(audioCacheConnection);
         playerReady = false;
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
      // The cached views are dropped, so updateSeekBar and setTrackTitle look them up again later,
      // and the pending spinner request is cleared.
      trackTitleView = null;
      seekBar = null;
      hideProgressIndicator();
      
      AdManager.onActivityStopped(this);
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService service = audioService;
   }
}

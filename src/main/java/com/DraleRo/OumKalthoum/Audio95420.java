/*
 * Drives a playlist screen for bundled audio tracks. It builds or loads the playlist, shows it in
 * a list, and forwards play, pause, stop, skip, seek and cache requests to AudioService and
 * AudioCacheService, both through bound connections and through started-service intents. Loading
 * and expansion run in Audio95420_PlaylistManager, which reports back through broadcasts that
 * PlaylistManagerReceiver turns into calls on this activity. Player broadcasts arrive through
 * AudioServiceReceiver and update the seek bar, time labels and play/pause buttons. onStart binds
 * the services and registers three receivers, and onStop releases them, so those two must stay
 * paired. Shuffle and repeat modes live in shared preferences and are pushed onto both the local
 * playlist and the service's playlist.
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

public class Audio95420 extends SherlockListActivity implements View.OnClickListener {

   /**
    * True only on a fresh launch with no saved state. updateListAdapter uses it once to decide
    * whether to auto-start track 0, then clears it.
    */
   boolean needsInitialScroll;
   PlaylistLoadTask pendingTask;
   
   private BackgroundTask loadTask;
   
   static boolean autoPlayEnabled = true;
   
   /**
    * Stays -1 until onCreate resolves it through ThemeHelper. It is also passed when the fallback
    * share text needs the app title.
    */
   int themeId = -1;
   private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();
   
   private Toast toast = null;
   
   /**
    * This screen's own playlist object; it can differ from the service's playlist object, so code
    * compares them with isSamePlaylist or isIdenticalTo.
    */
   Playlist playlist;
   
   /**
    * Cleared in onDestroy. The controls test it for null before building intents from its action
    * names and class.
    */
   AudioService audioService;
   
   boolean serviceBound = false;
   /**
    * Set whenever a bind is issued, so that onStart does not bind a second time after playTrackAt
    * already did. onStop clears it together with serviceBound once it unbinds.
    */
   private boolean serviceBindRequested = false;
   private boolean retainingConfig;
   
   /**
    * These feature switches are read both when the context menu is built and again when a
    * selection is handled.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   /**
    * Decides whether the options menu keeps the share action provider or removes the share item.
    */
   private boolean shareActionEnabled = true;
   
   /**
    * Whether the track arrays must be expanded by the playlist manager. It is saved across
    * recreation and checked again in onRestart and onStop.
    */
   private boolean playlistExpandable;
   
   boolean pendingRefresh = false;
   /**
    * Decides whether the options menu keeps the refresh item; it is saved across recreation.
    */
   private boolean needRefreshAction;
   /**
    * Remembers a spinner request made before the options menu created refreshItem, so
    * onCreateOptionsMenu can replay it.
    */
   private boolean progressPending;
   
   private MenuItem refreshItem;
   
   // reference to the Handler to be used later
   private final Handler mainHandler = new Handler();

   /**
    * Started by pauseProgressBlink while paused and stopped by stopProgressBlink, which then
    * forces the current-time label visible again.
    */
   ProgressTicker progressIndicator = new ProgressTicker(new Audio95420BlinkTask(this));
   
   private ImageView backgroundImage;
   
   private int displayRotation = -1;
   
   /**
    * The last text passed to setTrackTitle. It is saved in the instance state and compared with
    * the no_track string by AudioServiceReceiver.
    */
   String statusText;
   
   /**
    * Carries the list scroll state from onRestoreInstanceState to onResume, where it is applied
    * once and dropped.
    */
   private Parcelable listState;
   
   /**
    * The fields below hold the contents of the track info dialog (id 2). setTrackInfo fills them
    * and onSaveInstanceState persists them, so the dialog survives recreation.
    */
   boolean showingTrackInfo;
   private View trackInfoView;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   int trackInfoScrollY;
 
   SeekBar seekBar;
   TextView currentTimeView;
   private TextView totalTimeView;
   
   private TextView trackTitleView;

   private ImageButton playButton;
   private ImageButton pauseButton;
   
   boolean serviceStarted;
  
   /**
    * Added to every list position before that position is used as a playlist index.
    */
   private int listOffset;
   
   private Audio95420$AudioServiceReceiver audioServiceReceiver;
   
   private Audio95420$SetRingtoneReceiver ringtoneReceiver;
   private Audio95420$PlaylistManagerReceiver playlistReceiver;
   
   AudioCacheService cacheService;
   
   /**
    * Refreshed from PodcastPreferences on every onStart.
    */
   private PlaybackMode playbackMode = PlaybackMode.STREAM;
   
   /**
    * refreshSeekBar posts this on the seek bar one second later while the service reports that it
    * is playing.
    */
   Runnable progressUpdater = new Audio95420ProgressUpdater(this);

   // Defines callbacks for service binding, passed to bindService()
   private ServiceConnection serviceConnection = new Audio95420PlayerConnection(this);
   /**
    * Connection for AudioCacheService, bound in onStart and unbound in onStop.
    */
   private ServiceConnection playbackConnection = new Audio95420CacheConnection(this);

   /**
    * Builds the "listening to" text for an item. It takes the title followed by any non-empty
    * album, artist and year in parentheses, separated by commas, then adds the URI when the item
    * asks for it. For example, title "Song", album "A" and year "1965" give "Song (A, 1965)"
    * inside the listening_to string.
    */
   private String describeTrack(AudioItem item) {
      String name = "";
      if (item != null) {
         name = item.getTitle();
         // With no title, the URI alone is used, and the showsUri suffix is not added a second
         // time.
         if (name == null || name.length() <= 0) {
            String title = item.getUri();
            if (title != null && title.length() > 0) {
               name = item.getUri();
            }
            else {
               name = "";
            }
         } else {
            String performer = item.getAlbum();
            String composer = item.getArtist();
            String conductor = item.getYear();
            boolean hasPerformer = (performer != null && performer.length() > 0);
            boolean hasComposer = (composer != null && composer.length() > 0);
            boolean hasConductor = (conductor != null && conductor.length() > 0);
            // Each combination of present fields is joined with ", ". With only an artist, the
            // result is "Song (artist)".
            if (hasPerformer || hasComposer || hasConductor) {
               name = name + " (";
               if (hasPerformer) {
                  name = name + performer;
                  if (hasComposer) {
                     name = name + ", " + composer;
                  }
                  if (hasConductor) {
                     name = name + ", " + conductor;
                  }
               } else if (hasComposer) {
                  name = name + composer;
                  if (hasConductor) {
                     name = name + ", " + conductor;
                  }
               } else if (hasConductor) {
                  name = name + conductor;
               }
               name = name + ")";
            }
            if (item.showsUri()) {
               if (name.length() > 0) {
                  name += " ";
               }
               name += item.getUri();
            }
         }
      }
      // A null item still returns the listening_to string, formatted with an empty name.
      String friendlyName = getString(R.string.listening_to, name);
      return friendlyName;
   }
   
   /**
    * Checks, in this order, external storage, the playlist, the index, live-stream status and
    * phone capability; each failing check shows a toast and returns. It then hands the item to
    * SetRingtoneService, which reports back through the broadcasts SetRingtoneReceiver listens
    * for.
    */
   private void setSoundFromTrack(int trackIndex, int soundType) {

      String ext_storage_state = Environment.getExternalStorageState();
      if(!Environment.MEDIA_MOUNTED.equals(ext_storage_state)) {
         Toast.makeText(
            this, 
            getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), 
            Toast.LENGTH_LONG).show();
         return;
      }
      
      if (playlist == null) {
         Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         return;
      }

      AudioItem item = null;
      if(playlist.isValidIndex(trackIndex)) {
         item = playlist.getItem(trackIndex);
      }
      if(item == null) {
         Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
         return;
      }

      if (item.getSource().isLiveStream()) {
         Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
         return;
      }
      
      // Only ringtones need a phone radio; notification and alarm sounds are allowed on devices
      // without one.
      if (!isPhoneDevice() && soundType == RingtoneManager.TYPE_RINGTONE) {
         Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
         return;
      }
      
      Intent intent = new Intent(this, SetRingtoneService.class);
      intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
      // The playlist folder travels with the item because asset URIs are relative to it, as in
      // onPrepareDialog.
      intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
      intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", soundType);
      startService(intent);
   }

   /**
    * Asks the playlist manager to load the saved JSON playlist, with maxAgeMillis limiting how old
    * that file may be. The result arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or
    * PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylist(long maxAgeMillis) {
      Intent intent = new Intent(
         "com.DraleRo.OumKalthoum.Audio95420.PlaylistManager.action.LOAD",
         null,
         this,
         Audio95420_PlaylistManager.class);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95420_playlist.json");
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(intent);
   }

   /**
    * Creates the PlaylistAdapter on first use and otherwise swaps in the current playlist. It then
    * restores the scroll position that saveListPosition stored, and defaults to row 0 at offset 0.
    */
   void updateListAdapter(ListView listView) {
      if (listView != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95420));
         }
         else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
            if(adapter!=null) adapter.setPlaylist(playlist);
         }
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            int y = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, y);
         }
         // Auto-start needs the playlist and the bound service as well as a fresh launch;
         // otherwise the flag stays set for a later call.
         if (needsInitialScroll && playlist != null && audioService != null) {
            boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist()); 
            // Starts track 0 when the service asks for autostart, or when it is stopped and not
            // already holding this playlist.
            if (audioService.isIdle() || 
                  (audioService.isStopped() && !playingThis)) {
               playTrackAt(0);
            }
            // Cleared so that later adapter updates, such as those after a reload broadcast, do
            // not restart playback.
            needsInitialScroll = false;
         }
      }
   }

   AudioItem pendingItem;
   
   TrackInfoTask infoTask;
   
   volatile String lastPageHtml;

   /**
    * Fills the track info fields from an item and optional stream metadata. With metadata, the
    * song title goes under the item title after a blank line and a status block lists listeners
    * and bitrate. Without it, only the title and description are set. Artist, album and year are
    * cleared in both cases.
    */
   void setTrackInfo(AudioItem item, TrackMetadata metadata) {
      // Compared by identity with the shared empty instance, the same object that onPrepareDialog
      // posts for a repeated stream URI.
      if (metadata != null && metadata != TrackMetadata.empty()) {
         String newline = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
         }
         else {
            trackInfoTitle = item.getTitle();
         }
         // A nonzero status is shown as online and zero as offline. Each following line formats
         // one listener or bitrate figure into its string resource.
         trackInfoShoutcast = new StringBuilder()
            .append(metadata.getStatus() != 0
               ? getString(R.string.metadata_status_online)
               : getString(R.string.metadata_status_offline))
            .append(newline)
            .append(getString(R.string.metadata_current_listeners,
               metadata.getCurrentListeners(), metadata.getUniqueListeners()))
            .append(newline)
            .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
            .append(newline)
            .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
            .append(newline)
            .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
            .toString();
      }
      else {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   /**
    * Clears the in-flight task and the pending item, then gives the item and metadata to
    * Audio95420PlayTask through mainHandler. That handler runs on the thread that constructed the
    * activity.
    */
   void postTrackInfo(AudioItem item, TrackMetadata metadata) {
      infoTask = null;
      pendingItem = null;
      if (mainHandler != null) {
         mainHandler.post(new Audio95420PlayTask(this, item, metadata));
      }
   }

   /**
    * Any mode other than SHUFFLE shows the off icon.
    */
   private void updateShuffleIcon(PlayOrder mode) {
      ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
      if(view != null) {
         switch(mode) {
         case SEQUENTIAL:
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
         default:
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         }
      }
   }
   
   /**
    * Applies the order to the local playlist and, separately, to the service's playlist. It then
    * stores the order under PLAYLIST_MODE, where getShuffleMode reads it back.
    */
   private void setShuffleMode(PlayOrder mode, String toastMsg) {
      if (playlist != null) {
         playlist.setPlayOrder(mode);
         if(mode==PlayOrder.SHUFFLE) playlist.shuffle();
      }
      Playlist serviceList = null;
      if (audioService != null) {
         serviceList = audioService.getPlaylist();
      }
      if (serviceList != null) {
         serviceList.setPlayOrder(mode);
         if(mode==PlayOrder.SHUFFLE) {
            // When the service's playlist isIdenticalTo the local one, the shuffle above already
            // covered it, so it is not shuffled a second time.
            if(playlist==null || !serviceList.isIdenticalTo(playlist)) {
               serviceList.shuffle();
            }
         }
      }
      updateShuffleIcon(mode);

      SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            // commit writes synchronously, so an immediate getShuffleMode call sees the new value.
            editor.commit();
         }
      }

      if(toastMsg != null && toastMsg.length()>0) {
         showToast(toastMsg);
      }
   }
   
   /**
    * Reuses one Toast so that rapid mode changes replace the shown message instead of queueing new
    * toasts. Null or empty text shows nothing.
    */
   private void showToast(String msg) {
      if(msg==null) return;
      if(msg.length() > 0) {
         if(toast==null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if(toast != null) {
            toast.setText(msg);
            toast.show();
         }
      }
   }

   private void updateRepeatIcon(RepeatMode repeatMode) {

      ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
      if(indicator != null) {
         switch(repeatMode) {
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
    * Unlike shuffle, the repeat mode goes to the service itself rather than to the service's
    * playlist. It is then stored under REPEAT_MODE for getRepeatMode.
    */
   private void setRepeatMode(RepeatMode mode, String toastMsg) {

      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
   
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }
      
      updateRepeatIcon(mode);

      SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if(toastMsg != null && toastMsg.length() > 0) {
         showToast(toastMsg);
      }
   }

   /**
    * Shows pause and hides play only when the caller says playing and the service holds this
    * playlist. If another playlist is playing, this screen still shows its play button.
    */
   void updatePlayButtons(boolean playing) {
      playing = playing && isPlayingPlaylist();
      if(playButton == null) playButton = (ImageButton) findViewById(R.id.play);
      if(playButton != null) {
         if(playing) {
            playButton.setVisibility(View.GONE);
         }
         else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if(pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
      if(pauseButton != null) {
         if(playing) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * True only when the cache service is bound, the URI is non-empty, and the cache file path for
    * it exists on disk.
    */
   boolean isCached(String uri) {
      return cacheService != null && uri != null && uri.length() > 0
         && new File(cacheService.getFilePath(uri)).exists();
   }
   
   /**
    * A URL equal to lastPageHtml counts as already seen, which makes onPrepareDialog post empty
    * metadata without starting a new lookup. A null URL is never new.
    */
   boolean isNewTrack(String url) {
      if(url == null) return false;
      return (!url.equals(lastPageHtml));
   }

   /**
    * Marks the index current, pushes the playlist to the service and starts the service's play
    * action with TRACK_INDEX. Without a bound service, only the index update happens.
    */
   void playTrackAt(int trackIndex) {

      if (playlist != null) {
         playlist.setCurrentIndex(trackIndex);
      }
      
      // The item is read through the adapter, whose positions match playlist indices when
      // listOffset is 0.
      AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
      if (item == null) {
         return;
      }

      if (audioService != null) {
         
         audioService.setPlaylist(playlist);
         audioService.refresh();
         audioService.setAutoPlay(false);

         Intent intent = new Intent(
            audioService.getPlayAction(), 
            null,
            this,
            audioService.getClass());
         intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", trackIndex);
         startService(intent);
         
         // Dropping the cached title view makes the next refreshSeekBar look it up again and
         // refill it from the service's now-playing text.
         trackTitleView = null;
         
         // If not connected to the service, bind to it
         if (!serviceBound) {
            serviceBindRequested = true;
            bindService(
               intent, 
               serviceConnection, 
               Context.BIND_AUTO_CREATE);
         }
         else {
            // Already bound, so the seek bar is synced straight away.
            refreshSeekBar();
         }
      }
   }

   // Brings the service's playlist in line with the newly loaded one
   void updateServicePlaylist(Playlist newPlaylist) {
      // A service playlist that is the same playlist as newPlaylist but not identical to the
      // current one has its current track carried over. A playlist that is not the same returns
      // early and leaves the service untouched. When the service has no playlist, newPlaylist is
      // simply installed.
      if (audioService != null && newPlaylist != null) {
         Playlist serviceList = audioService.getPlaylist();
         if (serviceList != null) {
            Playlist.checkState();
            if (!serviceList.isIdenticalTo(playlist)) {
               if (!serviceList.isSamePlaylist(newPlaylist)) {
                  return;
               }
               int trackIndex = serviceList.getCurrentIndex();
               // The service's own index is kept only if its item still matches the playing item.
               // Otherwise the playing item is looked up in newPlaylist, first as an item and then
               // by URI. If neither search finds it, the index is -1 and setCurrentIndex is
               // skipped.
               if (trackIndex == -1 || !AudioItem.isSame(serviceList.getItem(trackIndex), audioService.getCurrentItem())) {
                  AudioItem currentItem = audioService.getCurrentItem();
                  if (currentItem != null) {
                     trackIndex = newPlaylist.indexOf(currentItem);
                     if (trackIndex == -1) {
                        trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                     }
                  }
                  else {
                     trackIndex = -1;
                  }
               }
               if (newPlaylist.isValidIndex(trackIndex)) {
                  newPlaylist.setCurrentIndex(trackIndex);
               }
            }
            // The service's player state is copied onto the new playlist whenever the service
            // already had a playlist, including the identical case.
            newPlaylist.setPlayerState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }
   
   /**
    * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException.
    */
   private String soundTypeName(int soundType) {
      String typeName;
      switch(soundType) {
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
         throw new IllegalArgumentException("Invalid type: " + soundType);
      }
      return typeName;
   }

   /**
    * Looks up the view lazily, since it can be cleared or may not exist in the layout.
    */
   final void setCurrentTimeText(String text) { 
      if(currentTimeView==null) currentTimeView = (TextView)findViewById(R.id.time_current);
      if(currentTimeView != null) currentTimeView.setText(text);
   }

   private void setTotalTimeText(String text) { 
      if(totalTimeView==null) totalTimeView = (TextView)findViewById(R.id.time_total);
      if(totalTimeView != null) totalTimeView.setText(text);
   }

   /**
    * Builds a playlist with the fixed id, the stored modes and this class as owner, but without
    * calling setTracks. It stores that as the manager's current playlist and asks the manager to
    * expand it from the four resource arrays and save the result. PLAYLIST_EXPANDED or ERROR then
    * comes back through PlaylistManagerReceiver.
    */
   final void expandPlaylist() {
      Intent intent = new Intent(
         "com.DraleRo.OumKalthoum.Audio95420.PlaylistManager.action.EXPAND",
         null,
         getApplicationContext(), 
         Audio95420_PlaylistManager.class);
      
      Playlist origList = 
         (new PlaylistExpander(this))
            .setId("Audio95420/playlist_527128_499528_95420")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
      
      if(origList!=null) {
         // The playlist is installed on the manager before the EXPAND intent is sent.
         Audio95420_PlaylistManager.setCurrentPlaylist(origList);
         intent.putExtra(
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 
            R.array.Audio95420_track_files);
         intent.putExtra(
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 
            R.array.Audio95420_track_titles);
         intent.putExtra(
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
            R.array.Audio95420_track_descriptions);
         intent.putExtra(
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
            R.array.Audio95420_track_types);
         intent.putExtra(
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", 
            "Audio95420_playlist.json");
         intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         // The spinner stays until PLAYLIST_EXPANDED, an ERROR_EXPANDING status or onStop calls
         // hideRefreshProgress.
         showRefreshProgress();
      }
      else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         // When building fails, the list is still bound to whatever playlist is already held.
         updateListAdapter(getListView());
      }
   }

   /**
    * The text is recorded in statusText even when the view is missing, so it can still be saved
    * and restored.
    */
   final void setTrackTitle(String title) {
      statusText = title;
      if(trackTitleView==null) trackTitleView = (TextView)findViewById(R.id.track_title);
      if(trackTitleView != null) trackTitleView.setText(title);
   }

   /**
    * The stored preference wins. Because getString falls back to OFF's name, the playlist and
    * service fallbacks below run only when the preferences object is null.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode repeatMode = null;
      SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }
      if(repeatMode == null) {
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
    * Same lookup as getRepeatMode, with SEQUENTIAL as the stored default and the same fallback
    * chain.
    */
   final PlayOrder getShuffleMode() {
      PlayOrder mode = null;
      SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
      }
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.getPlayOrder();
         }
         else if (audioService != null) {
            mode = audioService.getPlayOrder();
         }
         else {
            mode = PlayOrder.SEQUENTIAL;
         }
      }
      return mode;
   }

   /**
    * Stores the first visible row and its pixel offset so that updateListAdapter can restore them
    * with setSelectionFromTop. It also stores the playlist's player state and current track, all
    * in this activity's private preferences.
    */
   private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no child row, as in an empty list, the offset is saved as 0.
        int y = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", y);
                if(playlist != null) {
                   editor.putString("playerState", playlist.getPlayerState().name());
                   editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

   /**
    * True whenever the bound service holds this screen's playlist, whatever the play state. The
    * receivers and buttons use it to ignore a different playlist.
    */
   final boolean isPlayingPlaylist() {
      return (
             audioService != null && 
             playlist != null &&
             playlist.isSamePlaylist(audioService.getPlaylist())
      );
   }

   /**
    * Acts only once currentTimeView has been looked up, so the label is not touched before it
    * exists.
    */
   void stopProgressBlink() {
      if(progressIndicator != null && currentTimeView != null) {
         progressIndicator.stop();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   void pauseProgressBlink() {
      if(progressIndicator != null) {
         progressIndicator.start();
      }
   }

   /**
    * Also used when a stopped broadcast arrives. It looks the seek bar up if needed and resets
    * both the bar and the label to zero.
    */
   void resetSeekBar() {
      if(seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if(seekBar != null) {
         seekBar.setProgress(0);
      }
      setCurrentTimeText("0:00");
   }

   /**
    * The icons follow the stored preferences, not the playlist's own fields.
    */
   void updateModeIcons() {
      updateShuffleIcon(getShuffleMode());
      updateRepeatIcon(getRepeatMode());
   }
   
   /**
    * A missing telephony service counts as a phone; only PHONE_TYPE_NONE counts as no phone.
    */
   private boolean isPhoneDevice() {
      TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
   }

   /**
    * Prefers the service's now-playing text, plus the URI when the item shows it, while a track is
    * loaded. Failing that, it describes the playlist's current item, and failing both it uses the
    * app title. For example, now-playing "Song" with a URI-showing item gives the listening_to
    * text for "Song", a space, then the URI.
    */
   private Intent buildShareIntent() {
      String name = "";
      if(audioService != null && audioService.hasTrack()) {
         String title = audioService.getNowPlayingText();
         // Text equal to no_track is not shared, though the item's URI can still be appended after
         // it.
         if(title != null && title.length()>0 && !title.equals(getString(R.string.no_track))) {
            name = getString(R.string.listening_to, title);
         }
         AudioItem item = audioService.getCurrentItem();
         if(item != null && item.showsUri()) {
            if(name.length() > 0) name += " ";
            name += item.getUri();
         }
      }
      else if(playlist != null && playlist.getCurrentIndex() != -1) {
         AudioItem item = playlist.getCurrentItem();
         name = describeTrack(item);
      }
      if(name.length()==0) {
         name = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId)); 
      }
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");      
      shareIntent.putExtra(Intent.EXTRA_TEXT, name);
      return shareIntent;
   }
   
   /**
    * With no refresh menu item yet, the request is kept in progressPending and replayed by
    * onCreateOptionsMenu.
    */
   private void showRefreshProgress() {
      if(refreshItem==null) {
         progressPending = true;
      }
      else {
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressPending = false;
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
    * Play, pause and stop are sent to the service whenever it is bound. Previous and next move the
    * service only when it holds this playlist; otherwise they move the local current index and
    * redraw the list.
    */
   @Override
   public void onClick(View view) {
      if(view != null) {
         int id = view.getId();
         if(id == R.id.play) {
            if(audioService != null) {
               // The playlist is pushed first so the play action applies to this screen's list,
               // even if the service held another one.
               audioService.setPlaylist(playlist);
               audioService.refresh();
               Intent intent = new Intent(
                 audioService.getPlayAction(), 
                 null,
                 this,
                 audioService.getClass());
               // The track resumes from the playlist's current index, or from 0 when there is no
               // playlist.
               intent.putExtra(
                 "com.DraleRo.OumKalthoum.extra.TRACK_INDEX", 
                 (playlist==null ? 0 : playlist.getCurrentIndex()));
               intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
               startService(intent);
            }
         }
         else if(id == R.id.pause) {
            if(audioService != null) {
               startService(new Intent(
                  audioService.getPauseAction(), 
                  null, 
                  this,
                  audioService.getClass()));
            }
         }
         else if(id == R.id.stop) {
            if(audioService != null) {
               startService(new Intent(
                  audioService.getStopAction(), 
                  null, 
                  this,
                  audioService.getClass()));
            }
         }
         else if(id == R.id.prev) {
            if(isPlayingPlaylist()) {
               Intent intent = new Intent(
                 audioService.getPrevAction(), 
                 null, 
                 this,
                 audioService.getClass());
               startService(intent);
            }
            else if(playlist != null) {
               playlist.moveToPrevious();
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
            else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if(id == R.id.next) {
            if(isPlayingPlaylist()) {
               Intent intent = new Intent(
                 audioService.getNextAction(), 
                 null, 
                 this,
                 audioService.getClass());
               startService(intent);
            }
            else if(playlist != null) {
               playlist.moveToNext(TrackChangeReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
            else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if(id == R.id.indicator_shuffle_box) {
            // Toggles between the two orders, and any non-sequential value becomes sequential.
            PlayOrder shuffle = getShuffleMode();
            if (shuffle == PlayOrder.SEQUENTIAL) {
               setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } 
            else {
               setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if(id == R.id.indicator_repeat_box) {
            RepeatMode repeatMode = getRepeatMode();
            // Cycles through off, one track and all tracks, then back to off, with a toast for
            // each step.
            switch(repeatMode) {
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
    * Each menu item carries the list position as its id and the action as its group. listOffset
    * turns the position into a playlist index before the action is chosen. Items whose id is -1 go
    * straight to the superclass.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean handled = true;
      int trackIndex = item.getItemId();
      if (trackIndex != -1) {
         trackIndex += listOffset;
         switch (item.getGroupId()) {
         case 1:
            // The enabled flags are checked again here as well as when the menu is built.
            if(ringtoneEnabled) setSoundFromTrack(trackIndex, RingtoneManager.TYPE_RINGTONE);
            break;
         case 2:
            if(notificationEnabled) setSoundFromTrack(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
            break;
         case 3:
            if(alarmEnabled) setSoundFromTrack(trackIndex, RingtoneManager.TYPE_ALARM);
            break;
         case 4:
            Intent shareIntent = null;
            if(shareEnabled) {
               if (playlist == null) {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               else {
                  AudioItem trackItem = playlist.getItem(trackIndex);
                  if (trackItem == null) {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
                  else {
                     String trackName = describeTrack(trackItem);
                     // An empty description falls back to the app title, the same fallback
                     // buildShareIntent uses.
                     if(trackName.length()==0) {
                        trackName = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId)); 
                     }
                     shareIntent = new Intent(Intent.ACTION_SEND);
                     shareIntent.setType("text/plain");      
                     shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
                  }
               }
            }
            if(shareIntent != null) {
               startActivity(shareIntent);
            }
            break;
         case 6:
            if (playlist != null) {
               AudioItem trackItem = playlist.getItem(trackIndex);
               if (trackItem != null) {
                  trackItem.getSource().isLiveStream();
                  pendingItem = trackItem;
                  // Dialog 3 is the progress dialog. Its onPrepareDialog starts the metadata
                  // lookup for pendingItem.
                  showDialog(3);
               }
            }
            break;
         case 11:
            if(playlist != null) {
               AudioItem trackItem = playlist.getItem(trackIndex);
               // Only cacheable, non-live items are downloaded. With the cache service bound, the
               // download starts directly; otherwise a DOWNLOAD intent with the URI and autoplay
               // flag starts the service.
               if(trackItem != null && trackItem.isCacheable() && !trackItem.getSource().isLiveStream()) {
                  if(cacheService != null) {
                     cacheService.startDownload(
                        trackItem.getUri(), 
                        false, 
                        true);
                  }
                  else {
                     Intent intent = new Intent(
                        "com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", 
                        null, 
                        getApplicationContext(), 
                        AudioCacheService.class);
                     intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", trackItem.getUri());
                     intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
                     startService(intent);
                  }
               }
            }
            break;
         case 12:
            if (playlist != null) {
               AudioItem trackItem = playlist.getItem(trackIndex);
               if (trackItem != null && trackItem.isCacheable()
                     && !trackItem.getSource().isLiveStream()) {
                  if (cacheService != null) {
                     cacheService.startDownload(
                           trackItem.getUri(), 
                           false, 
                           false);
                  }
                  else {
                     Intent intent = new Intent(
                           "com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", 
                           null, 
                           getApplicationContext(), 
                           AudioCacheService.class);
                     intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", trackItem.getUri());
                     intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                     startService(intent);
                  }
               }
            }
            break;
         case 13:
            // Cancelling needs the bound cache service; without it, nothing happens.
            if(playlist != null && cacheService != null) {
               AudioItem trackItem = playlist.getItem(trackIndex);
               if(trackItem != null) {
                  cacheService.cancelDownload(trackItem.getUri());
               }
            }
            break;
         case 14:
            playTrackAt(trackIndex);
            break;
         case 15:
            playTrackAt(trackIndex);
            break;
         case 16:
            // Pausing, and stopping below, act only on the track the service is currently on, and
            // only within this playlist.
            if(
               audioService != null &&
               playlist != null && 
               playlist.isSamePlaylist(audioService.getPlaylist()) &&
               playlist.isCurrentIndex(trackIndex)
            ) {
               audioService.refresh();
               audioService.setAutoPlay(false);
               
               startService(new Intent(
                  audioService.getPauseAction(), 
                  null, 
                  this,
                  audioService.getClass()));
            }
            break;
         case 17:
            if(
               audioService != null &&
               playlist != null && 
               playlist.isSamePlaylist(audioService.getPlaylist()) &&
               playlist.isCurrentIndex(trackIndex)
            ) {
               audioService.refresh();
               audioService.setAutoPlay(false);
               
               startService(new Intent(
                  audioService.getStopAction(), 
                  null, 
                  this,
                  audioService.getClass()));
            }
            break;
         case 18:
            if(audioService != null && playlist != null) {
               boolean changedPlayback = false;
               // For the current track, the player also seeks to 0. For any other track, only the
               // cached progress is reset, which needs the cache service, and the list is redrawn
               // only when something was reset.
               if(
                  playlist.isSamePlaylist(audioService.getPlaylist()) &&
                  playlist.isCurrentIndex(trackIndex)
               ) {
                  audioService.refresh();
                  audioService.setAutoPlay(false);
                  audioService.seekTo(0);
                  if(cacheService != null) {
                     cacheService.setProgress(
                        playlist.getUriAt(trackIndex), 
                        0
                     );
                  }
                  
                  changedPlayback = true;
               }
               else {
                  if(cacheService != null) {
                     cacheService.setProgress(
                           playlist.getUriAt(trackIndex), 
                           0
                        );
                     
                     changedPlayback = true;
                  }
               }
               if(changedPlayback) {
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         case 19:
            if(playlist != null) {
               AudioItem trackItem = playlist.getItem(trackIndex);
               if(trackItem != null) {
                  // Deleting works directly through the bound service, or through a DELETE intent
                  // when it is not bound.
                  if(cacheService != null) {
                     cacheService.deleteCache(trackItem.getUri());
                  }
                  else {
                     Intent intent = new Intent(
                        "com.DraleRo.OumKalthoum.AudioCache.action.DELETE", 
                        null, 
                        getApplicationContext(), 
                        AudioCacheService.class);
                     intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", trackItem.getUri());
                     startService(intent);
                  }
               }
            }
            break;
         default:
            handled = super.onContextItemSelected(item);
            break;
         }
      } 
      else {
         handled = super.onContextItemSelected(item);
      }
      return handled;
   }

   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Restores saved state, then takes one of three paths to a playlist. If the manager is busy,
      // nothing new is requested. If the tracks are expandable, a load request is sent. Otherwise
      // the playlist is built from resources at once.
      super.onCreate(savedInstanceState);

      setContentView(R.layout.audio_list);
      
      // Set the layout for the controls panel
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      // The controls panel is a ViewStub filled with music_controls. NO_ID leaves the inflated
      // root's own id in place, and a failed inflate hides the stub.
      if (stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         stub.setInflatedId(View.NO_ID);
         View inflated = stub.inflate();
         if(inflated==null) {
            stub.setVisibility(View.GONE);
         }
         else {
            TextView tv = (TextView) inflated.findViewById(R.id.track_title); 
            if(tv != null) {
               try {
                  tv.setTextColor(ColorParser.parseColor("#bebebe"));
               } 
               catch(IllegalArgumentException e) {
                  // keep the default text color
               }
            }
         }
      }

      // Each control is optional in the layout, so every lookup is null-checked before this
      // activity is attached as the click listener.
      if(playButton == null)
         playButton = (ImageButton) findViewById(R.id.play);
      if(playButton != null) playButton.setOnClickListener(this);
      
      if(pauseButton == null)
         pauseButton = (ImageButton) findViewById(R.id.pause);
      if(pauseButton != null) pauseButton.setOnClickListener(this);

      ImageButton button;
      
      button = (ImageButton)findViewById(R.id.prev);
      if(button != null) button.setOnClickListener(this);
      
      button = (ImageButton)findViewById(R.id.next);
      if(button != null) button.setOnClickListener(this);
      
      View trackButton = findViewById(R.id.indicator_shuffle_box);
      if(trackButton != null) trackButton.setOnClickListener(this);
      
      trackButton = findViewById(R.id.indicator_repeat_box);
      if(trackButton != null) trackButton.setOnClickListener(this);

      if(themeId == -1) {
         themeId = ThemeHelper.getThemeId(this);
      }
      
      // Get the action bar
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ThemeHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));

         ThemeHelper.applyTheme(this, actionBar, themeId);
      }
      
      ListView listView = getListView();
      registerForContextMenu(listView);
      
      int baseId = R.drawable.audio95420_background_image;
      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if(backgroundImage != null) {
         ImageLoader.loadImage(
            backgroundImage, 
            getResources(), 
            baseId);
      }
      
      boolean refreshPlaylist = false;
      boolean restoringTrackInfo = false;

      // Restores the dialog texts and status flags written by onSaveInstanceState.
      // restoringTrackInfo becomes true when a lookup was in flight or the info dialog was open.
      if(savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastPageHtml = savedInstanceState.getString("LastBad7Html");
         String logMessage = "got mLastBad7Html: " + lastPageHtml;
         pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         restoringTrackInfo = (pendingItem != null || showingTrackInfo);
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         if(statusText != null) {
            setTrackTitle(statusText);
         }
         progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      
      // Only a fresh launch may auto-start playback once the list is bound.
      needsInitialScroll = (savedInstanceState == null);
      
      // While the manager is already loading or expanding, no new request is made and the pending
      // result broadcast updates the list. If the manager is expanding, the spinner is shown
      // again.
      if(!Audio95420_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.isExpandable(
            this, 
            R.array.Audio95420_track_types, 
            R.array.Audio95420_track_files);
         if(playlistExpandable) {
            needRefreshAction = true;
            // refreshPlaylist is false while track info is showing or being restored, and that
            // case passes 0 as the age limit.
            refreshPlaylist = (!showingTrackInfo && !restoringTrackInfo);
            // Accept a saved playlist up to one day old
            loadPlaylist(refreshPlaylist ? 86400000L : 0L);
         }
         else {
            // Tracks that need no expansion are built straight from the resource arrays, with no
            // round trip through the manager.
            playlist =
               (new PlaylistExpander(this))
                  .setId("Audio95420/playlist_527128_499528_95420")
                  .setTracks(
                     this, 
                     R.array.Audio95420_track_files, 
                     R.array.Audio95420_track_titles, 
                     R.array.Audio95420_track_descriptions, 
                     R.array.Audio95420_track_types)
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setPlayOrder(getShuffleMode())
                  .setRepeatMode(getRepeatMode())
                  .setOwner(getClass().getName())
                  .build();
            updateListAdapter(listView);
         }
      }
      else {
         if(savedInstanceState == null) {
            // After recreation, these flags come from the saved bundle instead.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio95420_track_types, R.array.Audio95420_track_files);
            needRefreshAction = playlistExpandable;
         }
         if(Audio95420_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }

      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
      AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
      ThemeHelper2.apply(this);
      
      WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      if(display != null) {
         displayRotation = display.getRotation();
      }
   }

   /**
    * Builds the per-track menu, giving each item the list position as its id and the action number
    * as its group; onContextItemSelected reads both back. Rows outside the playlist get no items.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      AudioItem trackItem = null;
      int trackIndex = info.position + listOffset;
      if(playlist != null && playlist.isValidIndex(trackIndex)) {
         trackItem = playlist.getItem(trackIndex);
         if (trackItem != null) {
            menu.setHeaderTitle(trackItem.getTitle());
            menu.add(
               6, 
               info.position, 
               0, 
               R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // The ringtone entry needs both the flag and a phone radio, the same test that
         // setSoundFromTrack applies.
         if (ringtoneEnabled && isPhoneDevice()) {
            menu.add(
               1, 
               info.position, 
               0, 
               R.string.audio_context_menu_ringtone);
         }
         if(notificationEnabled) {
            menu.add(
               2, 
               info.position, 
               0, 
               R.string.audio_context_menu_notification_sound);
         }
         if(alarmEnabled) {
            menu.add(
               3, 
               info.position, 
               0, 
               R.string.audio_context_menu_alarm_sound);
         }
         if(shareEnabled) {
            menu.add(
               4, 
               info.position, 
               0, 
               R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Dialog 0 is the about box, 2 the track info view whose fields onPrepareDialog fills, and 3 an
    * indeterminate progress dialog shown while metadata loads.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
      case 0:
         dialog = AboutDialogBuilder.buildAboutDialog(this);
         break;
      case 2:
         // trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach its
         // child views.
         trackInfoView = LayoutInflater
            .from(this)
            .inflate(R.layout.audio_track_info, null);
         dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(
               android.R.string.ok, 
               new Audio95420ClickListener(this))
            .setOnCancelListener(new Audio95420CancelListener(this))
            .create();
         break;
      case 3: {
         ProgressDialog pDialog = 
            new ProgressDialog(
               this);
         dialog = pDialog;
         pDialog.setMessage(getString(R.string.getting_track_info));
         pDialog.setIndeterminate(true);
         pDialog.setOnCancelListener(new Audio95420CancelTaskListener(this));
         break;
      }
      default:
         dialog = super.onCreateDialog(id);
         break;
      }
      return dialog;
   }

   /**
    * The share provider receives its intent when the menu is built, so it describes the track
    * playing at that moment.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      
      if(shareActionEnabled) {
         // Set up the ShareActionProvider
         MenuItem shareItem = menu.findItem(R.id.share);
         if(shareItem != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
            if(shareActionProvider != null) {
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               shareActionProvider.setShareIntent(buildShareIntent());
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }
      
      inflater.inflate(R.menu.default_options_menu, menu);

      // The refresh item exists only when needRefreshAction is set. A spinner requested earlier is
      // shown now that the item exists.
      if(this.needRefreshAction) {
         refreshItem = menu.findItem(R.id.refresh);
         if(progressPending) {
            showRefreshProgress();
         }
      }
      else {
         refreshItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }
   
   /**
    * Cancels any metadata lookup and drops the service, pending item and background image
    * references held by this activity.
    */
   @SuppressWarnings("deprecation")
   @Override
   protected void onDestroy() {
      AdManager.onActivityDestroyed(this);
      super.onDestroy();
      if(infoTask != null) {
         infoTask.cancel(true);
         infoTask = null;
      }
      pendingItem = null;
      audioService = null;
      if(backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }
   
   /**
    * Negative indices are ignored; any other tap plays that track.
    */
   @Override
   protected void onListItemClick(ListView list, View view, int position, long id) {
      int trackIndex = listOffset + position;
      if(trackIndex >= 0) {
         playTrackAt(trackIndex);
      }

      super.onListItemClick(list, view, position, id);
   }

   /**
    * The shuffle items apply their mode and still return false, so ThemeHelper and the superclass
    * see them too. The repeat items do the same only when there is no playlist.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      int itemId = item.getItemId();
      boolean handled = true;
      switch (itemId) {
      case R.id.stop:
         if (audioService != null) {
            startService(new Intent(
               audioService.getStopAction(), 
               null, 
               this,
               audioService.getClass()));
         }
         break;
      case R.id.refresh:
         // The scroll position is saved first so the reloaded list can restore it in
         // updateListAdapter.
         saveListPosition();
         expandPlaylist();
         break;
      case R.id.share:
         startActivity(buildShareIntent());
         break;
      case R.id.shuffle_mode_on:
         setShuffleMode(PlayOrder.SHUFFLE, null);
         handled = false;
         break;
      case R.id.shuffle_mode_off:
         setShuffleMode(PlayOrder.SEQUENTIAL, null);
         handled = false;
         break;
      case R.id.repeat_mode_off:
         if(playlist != null) {
            setRepeatMode(RepeatMode.OFF, null);
         }
         else {
            handled = false;
         }
         break;
      case R.id.repeat_mode_single:
         if(playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
         }
         else {
            handled = false;
         }
         break;
      case R.id.repeat_mode_all:
         if(playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
         }
         else {
            handled = false;
         }
         break;
      case R.id.goto_current_track:
         if(playlist != null) {
            AudioService service = audioService;
         }
         Toast.makeText(
            this, 
            R.string.no_current_track, 
            Toast.LENGTH_LONG).show();
         break;
      default:
         handled = false;
         break;
      }
      
      return handled 
         || ThemeHelper.handleOptionsItem(this, item) 
         || super.onOptionsItemSelected(item);
   }

   /**
    * Saves the scroll position and player state on every pause and clears retainingConfig.
    */
   @Override
   protected void onPause() {
      AdManager.onActivityPaused(this);
      super.onPause();
      saveListPosition();
      retainingConfig = false;
   }

   /**
    * For dialog 2, fills the views from the trackInfo fields and hides the heading, divider and
    * text of every empty field. For dialog 3, starts the metadata task that matches pendingItem.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      switch(id) {
      case 2:
         if (showingTrackInfo && trackInfoView != null) {
            TextView textView;
            View textLine;
            View textHeading;
            TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
            if(title != null) {
               // A missing title shows the track_has_no_title string instead of an empty line.
               if(trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                  title.setText(getString(R.string.track_has_no_title));
               }
               else {
                  title.setText(trackInfoTitle);
               }
            }
            
            textHeading = trackInfoView.findViewById(R.id.artist_heading);
            textLine = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if(trackInfoArtist == null || trackInfoArtist.length() <= 0) {
               if(textHeading != null) {
                  textHeading.setVisibility(View.GONE);
               }
               if(textLine != null) {
                  textLine.setVisibility(View.GONE);
               }
               if(textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
            else {
               if(textHeading != null) {
                  textHeading.setVisibility(View.VISIBLE);
               }
               if(textLine != null) {
                  textLine.setVisibility(View.VISIBLE);
               }
               if(textView != null) {
                  textView.setText(trackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
               }
            }

            textHeading = trackInfoView.findViewById(R.id.album_heading);
            textLine = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if(trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
               if(textHeading != null) {
                  textHeading.setVisibility(View.GONE);
               }
               if(textLine != null) {
                  textLine.setVisibility(View.GONE);
               }
               if(textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
            else {
               if(textHeading != null) {
                  textHeading.setVisibility(View.VISIBLE);
               }
               if(textLine != null) {
                  textLine.setVisibility(View.VISIBLE);
               }
               if(textView != null) {
                  textView.setText(trackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
               }
            }

            textHeading = trackInfoView.findViewById(R.id.year_heading);
            textLine = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if(trackInfoYear == null || trackInfoYear.length() <= 0) {
               if(textHeading != null) {
                  textHeading.setVisibility(View.GONE);
               }
               if(textLine != null) {
                  textLine.setVisibility(View.GONE);
               }
               if(textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
            else {
               if(textHeading != null) {
                  textHeading.setVisibility(View.VISIBLE);
               }
               if(textLine != null) {
                  textLine.setVisibility(View.VISIBLE);
               }
               if(textView != null) {
                  textView.setText(trackInfoYear);
                  textView.setVisibility(View.VISIBLE);
               }
            }

            textHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            textLine = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if(trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
               if(textHeading != null) {
                  textHeading.setVisibility(View.GONE);
               }
               if(textLine != null) {
                  textLine.setVisibility(View.GONE);
               }
               if(textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
            else {
               if(textHeading != null) {
                  textHeading.setVisibility(View.VISIBLE);
               }
               if(textLine != null) {
                  textLine.setVisibility(View.VISIBLE);
               }
               if(textView != null) {
                  textView.setText(trackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            
            textHeading = trackInfoView.findViewById(R.id.description_heading);
            textLine = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if(trackInfoDescription == null || trackInfoDescription.length() <= 0) {
               if(textHeading != null) {
                  textHeading.setVisibility(View.GONE);
               }
               if(textLine != null) {
                  textLine.setVisibility(View.GONE);
               }
               if(textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
            else {
               if(textHeading != null) {
                  textHeading.setVisibility(View.VISIBLE);
               }
               if(textLine != null) {
                  textLine.setVisibility(View.VISIBLE);
               }
               if(textView != null) {
                  textView.setText(trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);
                  
                  // Scroll to saved scroll-y location
                  final ScrollView scrollview = 
                     ((ScrollView) trackInfoView.findViewById(R.id.scrollview));
                  if(scrollview != null) {
                     // Restoring the saved scroll offset is posted to the scroll view's queue
                     // rather than run inline.
                     scrollview.post(new Audio95420ScrollToTask(this, scrollview));
                  }
               }
            }
         }
         break;
      case 3:
         AudioItem item = pendingItem;
         if (item != null) {
            // Live streams use MetadataTask2 unless isNewTrack finds the URI equal to
            // lastPageHtml, in which case empty metadata is posted at once.
            if(item.getSource().isLiveStream()) {
               if(isNewTrack(item.getUri())) {
                  pendingItem = item;
                  Audio95420LoadCallback callback = new Audio95420LoadCallback(this, item);
                  MetadataTask2 task = new MetadataTask2(callback);
                  infoTask = task;
                  task.execute(item.getUri());
               }
               else {
                  postTrackInfo(
                     item, 
                     TrackMetadata.empty());
               }
            }
            else {
               pendingItem = item;
               Audio95420TrackInfoCallback callback = 
                  new Audio95420TrackInfoCallback(
                     this, 
                     item);
               // Assets are opened by file descriptor under the playlist folder, falling back to
               // the fixed folder name when there is no playlist. For example, folder f and uri
               // a.mp3 open f/a.mp3.
               if(item.isAsset()) {
                  MetadataExtractTask task = new MetadataExtractTask(callback);
                  infoTask = task;
                  try {
                     String uri = item.getUri();
                     String folder = playlist != null ? playlist.getFolder() : "Audio95420/playlist_527128_499528_95420";
                     if(folder != null && !"".equals(folder)) {
                        uri = folder + "/" + uri;
                     }
                     AssetManager assets = getAssets();
                     AssetFileDescriptor fd = assets.openFd(uri);
                     task.execute(fd);
                  } 
                  catch(IOException e) {
                     e.printStackTrace();
                     infoTask = null;
                     pendingItem = null;
                     if (mainHandler != null) {
                        mainHandler.post(new Audio95420TrackReadyTask(this, item));
                     }
                  }
               }
               else {
                  MetadataLoadTask task = new MetadataLoadTask(callback);
                  infoTask = task;
                  task.execute(item.getUri());
               }
            }
         }
         else {
            // With no pending item, the failure task is posted instead.
            if (mainHandler != null) {
               mainHandler.post(new Audio95420TrackInfoFailedTask(this));
            }
         }
         break;
      }
   }

   /**
    * Each time the menu is shown, this checks the submenu items that match the stored shuffle and
    * repeat modes.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      
      MenuItem item = menu.findItem(R.id.shuffle_mode);
      if(item != null) {
         SubMenu submenu = item.getSubMenu();
         if(submenu != null) {
            PlayOrder mode = getShuffleMode();
            if(mode == PlayOrder.SEQUENTIAL) {
               item = submenu.findItem(R.id.shuffle_mode_off);
            }
            else {
               item = submenu.findItem(R.id.shuffle_mode_on); 
            }
            if(item != null) {
               item.setChecked(true);
            }
         }
      }

      item = menu.findItem(R.id.repeat_mode);
      if(item != null) {
         SubMenu submenu = item.getSubMenu();
         if(submenu != null) {
            int id;
            RepeatMode repeatMode = getRepeatMode();
            switch(repeatMode) {
            case OFF:
               id = R.id.repeat_mode_off;
               break;
            case ONE_TRACK:
               id = R.id.repeat_mode_single;
               break;
            case ALL_TRACKS:
               id = R.id.repeat_mode_all;
               break;
            default:
               id = R.id.repeat_mode_off;
               break;
            }
            item = submenu.findItem(id);
            if(item != null) {
               item.setChecked(true);
            }
         }
      }
      
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * On returning to the screen, an expandable playlist is synced again from the manager's saved
    * status. It is expanded again if the status is EXPANDED, or reloaded with a one-day age limit
    * if it is SAVED.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if(playlistExpandable) {
         AdManager.isEnabled();
         PlaylistStatus status = Audio95420_PlaylistManager.readStatus(this);
         if(status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if(status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L);
         }
      }
   }

   /**
    * The list state is only stored here and is applied later in onResume.
    */
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume() {

      super.onResume();

      if(listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      
      AdManager.onActivityResumed(this);
   }

   /**
    * Set here and cleared again by onPause.
    */
   @Override
   public Object onRetainNonConfigurationInstance() {
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * Saves the list scroll, the pending lookup item, the dialog texts, an open dialog's scroll
    * offset, the spinner and refresh flags and the status text. onCreate and
    * onRestoreInstanceState read back the same keys.
    */
   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      
      listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable("listState", listState);
      if(pendingItem != null) {
         savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
      }
      savedInstanceState.putString("LastBad7Html", lastPageHtml);
      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The offset is read from the live view only while the dialog is showing. Otherwise no
      // offset is saved and onCreate restores 0.
      if(showingTrackInfo && trackInfoView != null) {
         final View scrollview = trackInfoView.findViewById(R.id.scrollview);
         if(scrollview != null) {
            trackInfoScrollY = scrollview.getScrollY();
            savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
      savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
      savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
      savedInstanceState.putString("TrackInfoYear", trackInfoYear);
      savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
      savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
      savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      savedInstanceState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      // The cache service is bound while the screen is started, so downloads can be cancelled.
      bindService(new Intent(this, AudioCacheService.class), playbackConnection, Context.BIND_AUTO_CREATE);

      AdManager.onActivityStarted(this);
      
      ThemeHelper.applyActionBarTheme(getSupportActionBar(), this.themeId);
      
      playbackMode = PodcastPreferences.getPlaybackMode(this);
      
      // Skips the bind when playTrackAt or an earlier onStart has already requested one.
      boolean service_already_bound = (serviceBound || serviceBindRequested);
      if (!service_already_bound) {
         serviceBindRequested = true;
         Intent managerIntent = 
            new Intent(
               "com.DraleRo.OumKalthoum.audio.action.START", 
               null, 
               this, 
               AudioService.class);
         managerIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
         bindService(
            managerIntent, 
            serviceConnection, 
            Context.BIND_AUTO_CREATE);
      }
      
      // Each receiver is created and registered only if onStop cleared it, so each one is
      // registered once per start.
      if (this.audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
         filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
         filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
         filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Audio95420$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      if (this.ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Audio95420$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }

      if (this.playlistReceiver == null) {
         IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.DraleRo.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.DraleRo.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.DraleRo.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.DraleRo.OumKalthoum.Audio95420.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Audio95420$PlaylistManagerReceiver(this);
         if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, filter);
         }
      }
      
      // With no bound service yet, this disables the seek bar.
      refreshSeekBar();
   }

   @Override
   protected void onStop() {
      super.onStop();
      // The cache service bound in onStart is let go here.
      unbindService(playbackConnection);
      
      // Saves the playlist unless the manager is already saving or expanding.
      if(playlistExpandable && !Audio95420_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylistFile();
      }
      
      if(loadTask != null) {
         loadTask.cancel(true);
         loadTask = null;
      }
      // The player service is unbound only if the connection completed; both bind flags are reset
      // so the next onStart binds again.
      if (serviceBound) {
         unbindService(serviceConnection);
         serviceBound = false;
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
      
      // The cached views are dropped so the next start looks them up again.
      trackTitleView = null;
      seekBar = null;
      hideRefreshProgress();

      AdManager.onActivityStopped(this);
   }

   /**
    * Installs this activity's playlist as the manager's current one before sending SAVE with the
    * fixed file name.
    */
   final void savePlaylistFile() {
      Intent intent = new Intent(
         "com.DraleRo.OumKalthoum.Audio95420.PlaylistManager.action.SAVE",
         null, 
         this,
         Audio95420_PlaylistManager.class);
      intent.putExtra(
         "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", 
         "Audio95420_playlist.json");
      Audio95420_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   /**
    * Looks the seek bar up again and enables it only while the service holds this playlist. It
    * then syncs the maximum, progress, time labels and buttons from the service, showing 0:00 for
    * a position or duration of -1. While playing, it posts progressUpdater one second later.
    */
   final void refreshSeekBar() {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if(seekBar != null) {
         if(audioService != null && this.isPlayingPlaylist()) {
            seekBar.setEnabled(true);
            if(audioService.hasTrack()) {
               seekBar.setMax(audioService.getDuration());
               // Refills the title only when setTrackTitle's view was dropped, as happens after
               // playTrackAt and onStop.
               if(trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
               int millis = audioService.getPosition();
               if(millis != -1) {
                  seekBar.setProgress(millis); 
                  setCurrentTimeText(TimeFormatter.format(millis));
               }
               else {
                  seekBar.setProgress(0); 
                  setCurrentTimeText("0:00");
               }
               millis = audioService.getDuration();
               if(millis != -1) {
                  setTotalTimeText(TimeFormatter.format(millis));
               }
               else {
                  setTotalTimeText("0:00");
               }
               if(audioService.isPlaying()) {
                  seekBar.postDelayed(progressUpdater, 1000);
               }
            }
            else {
               seekBar.setProgress(0); 
            }
            // A new seek listener is attached on every refresh.
            seekBar.setOnSeekBarChangeListener(new Audio95420SeekListener(this));
            updatePlayButtons(audioService.isPlaying());
         }
         else {
            seekBar.setEnabled(false);
         }
      }
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService service = audioService;
   }

   /**
    * Also clears progressPending, so a menu built later does not bring the spinner back.
    */
   final void hideRefreshProgress() {
      if(refreshItem != null) {
         refreshItem.setActionView(null);
      }
      progressPending = false;
   }
}

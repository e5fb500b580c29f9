/*
 * Screen that lists a fixed set of audio tracks and controls a bound playback service and a bound
 * cache service. The playlist is built directly from resource arrays or, when expandable, loaded
 * and expanded by the playlist manager service, whose results return through the playlist
 * receiver; playback state returns through the audio service receiver. Commands reach the playback
 * service as started intents, while direct calls keep its playlist, modes and autoplay in step.
 * Shuffle and repeat modes persist in shared preferences, list position in activity preferences,
 * and dialog and title state in the instance bundle.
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

public class Audio94053 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Shared by all instances. It decides whether the action bar shows home-as-up for the "list"
    * screen.
    */
   private static HomeAsUpHelper uiHelper = new HomeAsUpHelper();
   /**
    * -1 means the theme isn't resolved yet. onCreate looks it up once and reuses it for the action
    * bar and the share-text app title.
    */
   int themeIndex = -1;

   /**
    * True while the track info dialog should be filled. It is saved across recreation and makes
    * onCreate load the playlist with a max age of 0.
    */
   boolean showingTrackInfo;
   /**
    * Set only when the activity starts without saved state. updateList may then start track 0 on
    * the service once, and clears the flag.
    */
   boolean needsSync;
   /**
    * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
    * onResume.
    */
   private Parcelable listState;
   private boolean retainingConfig, needRefreshAction;
   boolean handlerPending = false;
   private boolean bindRequested = false;
   /**
    * Compared with a stream's URI by hasNewHtml to decide whether stream metadata is fetched. It
    * is saved and restored with the instance state.
    */
   volatile String lastBad7Html;

   private View trackInfoView;
   private MenuItem refreshMenuItem;
   /**
    * Records a spinner request made before the refresh menu item exists, so onCreateOptionsMenu
    * can show the spinner later.
    */
   private boolean refreshInProgress;
   /**
    * Playlist shown in the list. The receivers replace it and compare it with the service's
    * playlist.
    */
   Playlist playlist;
   /**
    * Flags that gate the context-menu entries and the share action; all start enabled.
    */
   private boolean ringtoneEnabled = true, notificationEnabled = true,
         alarmEnabled = true, shareEnabled = true, shareActionEnabled = true;
   /**
    * Added to list positions to turn them into playlist indexes.
    */
   private int listOffset;

   /**
    * Null when no playback service is available; callers check it before use.
    */
   AudioService playbackService;
   AudioCacheService cacheService;
   /**
    * Guards the unbind in onStop, which also resets bindRequested so the next onStart binds again.
    */
   boolean serviceBound = false;

   private Audio94053$AudioServiceReceiver audioServiceReceiver;
   private Audio94053$SetRingtoneReceiver ringtoneReceiver;
   private Audio94053$PlaylistManagerReceiver playlistReceiver;

   /**
    * Created in the constructor, so posted runnables run on the thread that built the activity.
    */
   private final Handler handler;

   private ServiceConnection serviceConnection = new Audio94053ServiceConnection(this);

   /**
    * Connection to the cache service, bound in every onStart and unbound in every onStop.
    */
   private ServiceConnection playlistConnection = new Audio94053CacheConnection(this);

   int trackInfoScrollY;

   /**
    * Contents of the track info dialog. For streams they are filled by setStreamTrackInfo; all are
    * saved across recreation and shown in onPrepareDialog.
    */
   String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
         trackInfoShoutcast, trackInfoDescription;

   private int rotation = -1;

   SeekBar seekBar;
   TextView currentTimeView;
   private TextView totalTimeView;
   private TextView titleView;
   private ImageView backgroundImage;
   private ImageButton playButton, pauseButton;
   private Toast toast = null;
   /**
    * Last text passed to setTrackTitle, kept even when no title view exists. The receivers compare
    * it with the no-track string.
    */
   String statusText;
   private boolean playlistExpandable;
   /**
    * Posted on the seek bar one second later by updateSeekBar while playback runs.
    */
   Runnable progressUpdater;

   /**
    * Cancelled and dropped in onStop.
    */
   private CancellableTask metadataTask;

   PlaylistLoadTask pendingLoader;
   /**
    * Drives the blinking of the current-time view while paused, through startProgressBlink and
    * stopProgressBlink.
    */
   ProgressTicker progressHelper;
   AudioItem pendingItem; // Item we are trying to get metadata for.
   /**
    * Running metadata task for the track info dialog. It is cancelled in onDestroy and cleared
    * when results are shown or the asset can't be opened.
    */
   TrackInfoTask loadTask;
   /**
    * Re-read from preferences on every onStart.
    */
   private PlaybackMode streamType = PlaybackMode.STREAM;
   boolean pendingCacheSync;

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      switch (id) {
      case 0: // About
         dialog = AboutDialogBuilder.buildAboutDialog(this);
         break;
      case 2: // Track info
         LayoutInflater inflater = LayoutInflater.from(this);
         // Kept so that onPrepareDialog and onSaveInstanceState can reach the dialog's fields and
         // scroll view.
         trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
         AlertDialog.Builder builder = new AlertDialog.Builder(this)
               .setTitle(R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok,
                     new Audio94053OkListener(this)).
               setOnCancelListener(new Audio94053CancelListener(this));
         dialog = builder.create();
         break;
      case 3: // Getting Track info...
         ProgressDialog pd = new ProgressDialog(this);
         dialog = pd;
         pd.setMessage(getString(R.string.getting_track_info));
         pd.setIndeterminate(true);
         pd.setOnCancelListener(new Audio94053TaskCancelListener(this));
         break;
      default:
         dialog = super.onCreateDialog(id);
         break;
      }
      return dialog;
   }

   /**
    * The helpers are built here so they exist before onCreate. The handler binds to the looper of
    * the thread that constructs the activity.
    */
   public Audio94053() {
      super();
      handler = new Handler();
      progressHelper = new ProgressTicker(new Audio94053BlinkRunnable(this));
      progressUpdater = new Audio94053ProgressRunnable(this);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      Display display;
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      // The controls layout is inflated into its stub. A null inflation hides the stub instead.
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         // -1 is View.NO_ID, so the inflated controls keep the id set in their own layout.
         stub.setInflatedId(-1);
         View controls = stub.inflate();
         if (controls == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView titleView = (TextView) controls
                  .findViewById(R.id.track_title);
            if (titleView != null) {
               try {
                  // If parsing fails, the layout's own text colour stays.
                  titleView.setTextColor(ColorParser.parseColor("#bebebe"));
               } catch (IllegalArgumentException e) {
                  // Use default color
               }
            }

         }
      }
      // The buttons are cached in fields because updatePlayButtons toggles their visibility. Every
      // control here sends its clicks to onClick.
      if (playButton == null)
         playButton = (ImageButton) findViewById(R.id.play);
      if (playButton != null)
         playButton.setOnClickListener(this);

      if (pauseButton == null)
         pauseButton = (ImageButton) findViewById(R.id.pause);
      if (pauseButton != null)
         pauseButton.setOnClickListener(this);

      ImageButton button;
      button = (ImageButton) findViewById(R.id.prev);
      if (button != null)
         button.setOnClickListener(this);

      button = (ImageButton) findViewById(R.id.next);
      if (button != null)
         button.setOnClickListener(this);

      View box = findViewById(R.id.indicator_shuffle_box);
      if (box != null)
         box.setOnClickListener(this);

      box = findViewById(R.id.indicator_repeat_box);
      if (box != null)
         box.setOnClickListener(this);

      if (themeIndex == -1) {
         themeIndex = ThemeHelper.getThemeId(this);
      }

      ActionBar bar = getSupportActionBar();
      if (bar != null) {
         ThemeHelper.setupActionBar(bar, false,
               uiHelper.shouldUseHomeAsUp(this, "list"));
         ThemeHelper.applyTheme(this, bar, themeIndex);
      }

      // Long presses on rows open the menu built in onCreateContextMenu.
      ListView listView = getListView();
      registerForContextMenu(listView);

      backgroundImage = (ImageView) this.findViewById(R.id.background_image);

      if (backgroundImage != null) {
         ImageLoader.loadImage(backgroundImage, getResources(),
               R.drawable.audio94053_background_image);
      }

      // stateChanged marks a restored pending metadata lookup. Together with showingTrackInfo, it
      // makes the playlist load below use a max age of 0.
      boolean stateChanged = false;
      // Restores the values that onSaveInstanceState wrote under the same keys. Restoring the
      // status text also refreshes the title view.
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastBad7Html = savedInstanceState.getString("LastBad7Html");
         pendingItem = (AudioItem) savedInstanceState
               .getParcelable("GettingTrackInfo");
         if (pendingItem != null) {
            stateChanged = true;
         }
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null)
            setTrackTitle(statusText);

         refreshInProgress = savedInstanceState
               .getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      needsSync = savedInstanceState == null;

      // If the manager is already loading or expanding, nothing new is started; the playlist
      // arrives later through the playlist receiver.
      boolean managerRunning = Audio94053_PlaylistManager.isLoadingOrExpanding(this);
      if (!managerRunning) {
         playlistExpandable = Playlist.isExpandable(this,
               R.array.Audio94053_track_types, R.array.Audio94053_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;

            // The max age is 0 when the track info dialog is showing or a lookup is pending, and
            // 86,400,000 ms (24 hours) otherwise. For example, a plain fresh start passes
            // 86400000.
            long maxAge = (showingTrackInfo || stateChanged) ? 0
                  : 86400000L;
            loadPlaylist(maxAge);
         } else {
            // A playlist that isn't expandable is built at once from the resource arrays with the
            // stored modes, so the list can be filled immediately.
            playlist = new PlaylistExpander(this).
                  setId("Audio94053/playlist_527128_499528_94053").
                  setTracks(this, R.array.Audio94053_track_files, R.array.Audio94053_track_titles,
                        R.array.Audio94053_track_descriptions,
                        R.array.Audio94053_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).
                  setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
            updateList(listView);
         }
      } else {
         // With saved state, the flags restored above are kept; on a fresh start they are
         // recomputed from the resources.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this,
                  R.array.Audio94053_track_types, R.array.Audio94053_track_files);
            needRefreshAction = playlistExpandable;
         }
         if (Audio94053_PlaylistManager.isExpanding(this))
            showRefreshProgress();
      }

      // Hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

      ThemeHelper2.apply(this);

      // The display rotation is read once, at creation.
      display = ((WindowManager) getSystemService(WINDOW_SERVICE))
         .getDefaultDisplay();
      if (display != null)
         rotation = display.getRotation();
   }

   /**
    * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
    * the item isn't a live stream, and, for the ringtone type, the device has telephony. Each
    * failure shows its own toast. Only when every check passes is the work handed to
    * SetRingtoneService with the item, the playlist folder and the type.
    */
   private void setAsRingtone(int id, int ringtoneType) {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(id))
               item = playlist.getItem(id);

            if (item != null) {
               // Can't use a live audio stream. Refuse.
               if (item.getSource().isLiveStream()) {
                  Toast.makeText(
                        this,
                        getString(R.string.unable_to_set_live_stream,
                              getRingtoneTypeName(ringtoneType)),
                        Toast.LENGTH_LONG).show();
               } else {
                  boolean hasTelephony = hasTelephony();

                  // Notification and alarm sounds are still allowed on devices without telephony.
                  if (hasTelephony == false && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                     // Can't set ringtone since it can't be used.
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG).show();
                  } else {
                     // Start service to do the rest in background.
                     Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                     serviceIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                     serviceIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                     serviceIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                     this.startService(serviceIntent);
                  }
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item,
                     Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(
               this,
               getString(R.string.unable_to_set_no_external_storage,
                     getRingtoneTypeName(ringtoneType)),
               Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager to load the saved JSON playlist, accepting one no older than
    * maxAgeMillis. The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
    */
   private void loadPlaylist(long maxAgeMillis) {
      Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.action.LOAD", null,
            this, Audio94053_PlaylistManager.class);
      intent.putExtra(
            "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
            "Audio94053_playlist.json");
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);
      startService(intent);
   }

   void updateList(ListView listView) {
      // Nothing happens for a null list view. Otherwise the adapter is created on first use, or
      // the current playlist is swapped into the existing one.
      if (listView != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this,
                  playlist, R.layout.audio_list_row_audio94053));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null)
               adapter.setPlaylist(playlist);
         }
         SharedPreferences prefs = getPreferences(0);
         if (prefs != null) {
            // Restores the position that saveListPosition stored. For example, index 12 and top
            // -30 place row 12 with its top 30 px above the list's top edge.
            int index = prefs.getInt("listIndex", 0), top = prefs.getInt(
                  "listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }
         // On a fresh start, once both a playlist and a service exist, track 0 is started if the
         // service is idle, or if it is stopped holding a different playlist. A playing or paused
         // service is left alone. The flag stays set until a call sees both objects.
         if (needsSync && playlist != null && playbackService != null) {
            boolean isSame = playlist.isSamePlaylist(playbackService.getPlaylist());
            if (playbackService.isIdle()) {
               playTrack(0);
            } else if (playbackService.isStopped()) {
               if (!isSame) {
                  playTrack(0);
               }
            }
            needsSync = false;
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

   @Override
   public void onClick(View view) {
      if (view != null) {
         int buttonId = view.getId();
         // Play hands this playlist to the service first, then starts the play action at the
         // playlist's current index, or at 0 without a playlist.
         if (buttonId == R.id.play) {
            if (playbackService != null) {
               playbackService.setPlaylist(playlist);
               playbackService.refresh();
               Intent intent = new Intent(playbackService.getPlayAction(), null, this,
                     playbackService.getClass());
               intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist
                     .getCurrentIndex() : 0);
               intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
               startService(intent);
            }
         } else if (buttonId == R.id.pause) {
            if (playbackService != null) {
               Intent intent = new Intent(playbackService.getPauseAction(), null,
                     this, playbackService.getClass());
               startService(intent);
            }
         } else if (buttonId == R.id.stop) {
            if (playbackService != null) {
               Intent intent = new Intent(playbackService.getStopAction(), null,
                     this, playbackService.getClass());
               startService(intent);
            }
         } else if (buttonId == R.id.prev) {
            // Prev and next drive the service only while it plays this playlist. Otherwise they
            // move the local current index and redraw the list, or show a toast when there is no
            // playlist.
            if (isPlayingPlaylist()) {
               Intent intent = new Intent(playbackService.getPrevAction(), null,
                     this, playbackService.getClass());
               startService(intent);
            } else if (playlist != null) {
               playlist.moveToPrevious();
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null)
                  adapter.notifyDataSetChanged();
            } else {
               Toast.makeText(this, R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
            }
         } else if (buttonId == R.id.next) {
            if (isPlayingPlaylist()) {
               Intent intent = new Intent(playbackService.getNextAction(), null,
                     this, playbackService.getClass());
               startService(intent);
            } else if (playlist != null) {
               playlist.moveToNext(TrackChangeReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null)
                  adapter.notifyDataSetChanged();
            } else {
               Toast.makeText(this, R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
            }
         } else if (buttonId == R.id.indicator_shuffle_box) { // shuffle
            if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
               setShuffleMode(PlayOrder.SHUFFLE,
                     getString(R.string.audio_shuffle_is_on));
            } else {
               setShuffleMode(PlayOrder.SEQUENTIAL,
                     getString(R.string.audio_shuffle_is_off));
            }
         } else if (buttonId == R.id.indicator_repeat_box) { // repeat
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast
            // for each step.
            RepeatMode mode = getRepeatMode();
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
               setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
               break;
            default:
               break;
            }
         }
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v,
         ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      // Item ids carry the raw list position, and onContextItemSelected adds listOffset again to
      // find the playlist index. Group ids select the action there: 6 track info, 1 ringtone, 2
      // notification, 3 alarm, 4 share.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int position = info.position + listOffset;
      if (playlist != null && playlist.isValidIndex(position)) {
         AudioItem item = playlist.getItem(position);
         if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            // Track info is offered only when the position resolves to an item.
            menu.add(6, info.position, 0,
                  R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // Ringtone is offered only on devices with telephony, which matches the check in
         // setAsRingtone.
         if (ringtoneEnabled && hasTelephony()) {
            menu.add(1, info.position, 0,
                  R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled) {
            menu.add(2, info.position, 0,
                  R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            menu.add(3, info.position, 0,
                  R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled)
            menu.add(4, info.position, 0,
                  R.string.audio_context_menu_share);
      }
   }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem menuItem) {
      boolean handled = false;
      Intent finalIntent = null;
      // Item id -1 doesn't carry a row position, so the superclass handles it.
      int position, index = menuItem.getItemId();
      if (index != -1) {
         position = listOffset + index;

         switch (menuItem.getGroupId()) {
         case 1: // Ringtone
            if (ringtoneEnabled) {
               setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         case 2: // Notification sound
            if (notificationEnabled) {
               setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         case 3: // Alarm sound
            if (alarmEnabled) {
               setAsRingtone(position, RingtoneManager.TYPE_ALARM);
            }
            break;
         case 4: // Share
            if (shareEnabled) {
               if (playlist != null) {
                  AudioItem item = playlist.getItem(position);
                  if (item != null) {
                     // The share text comes from describeItem and falls back to the app title.
                     String description = describeItem(item);

                     if (description.length() == 0) {
                        description = getString(R.string.listening_to,
                              ThemeHelper.getAppTitle(this, themeIndex));
                     }
                     finalIntent = new Intent(Intent.ACTION_SEND);
                     finalIntent.setType("text/plain");
                     finalIntent.putExtra(Intent.EXTRA_TEXT, description);
                  } else {
                     Toast.makeText(this,
                           R.string.error_could_not_get_selected_item,
                           Toast.LENGTH_LONG).show();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
               }
               if (finalIntent != null)
                  startActivity(finalIntent);
            }
            break;
         case 6: // Get track info
            if (playlist != null) {
               AudioItem item = playlist.getItem(position);
               if (item != null) {
                  item.getSource().isLiveStream();
                  // The lookup itself runs in onPrepareDialog for dialog 3, which reads
                  // pendingItem.
                  this.pendingItem = item;
                  showDialog(3);
               }
            }
            break;
         case 11: // Cache song and play if cache OK
            if (playlist != null) {
               AudioItem item = playlist.getItem(position);
               // Only cacheable, non-live items are downloaded. With the cache service bound it is
               // called directly; otherwise a DOWNLOAD intent starts it with AUTOPLAY set to true.
               if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
                  if (cacheService != null) {
                     cacheService.startDownload(item.getUri(),
                           false, true);
                  } else {
                     Context appContext = getApplicationContext();
                     Intent intent;
                     intent = new Intent(
                           "com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                           appContext, AudioCacheService.class);
                     intent.putExtra(
                           "com.DraleRo.OumKalthoum.extra.FROM_URI",
                           item.getUri());
                     intent.putExtra(
                           "com.DraleRo.OumKalthoum.extra.AUTOPLAY",
                           true);
                     startService(intent);
                  }
               }
            }
            break;
         case 12: // Cache song
            if (playlist != null) {
               AudioItem item = playlist.getItem(position);
               // Same as group 11, but with autoplay off.
               if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
                  if (cacheService != null) {
                     cacheService.startDownload(item.getUri(),
                           false, false);
                  } else {
                     Context appContext = getApplicationContext();
                     Intent intent;
                     intent = new Intent(
                           "com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                           appContext, AudioCacheService.class);
                     intent.putExtra(
                           "com.DraleRo.OumKalthoum.extra.FROM_URI",
                           item.getUri());
                     intent.putExtra(
                           "com.DraleRo.OumKalthoum.extra.AUTOPLAY",
                           false);
                     startService(intent);
                  }
               }
            }
            break;
         case 13: // Cancel cache
            // Cancelling needs the bound cache service; without it, nothing happens.
            if (playlist != null && cacheService != null) {
               AudioItem item = playlist.getItem(position);
               if (item != null) {
                  cacheService.cancelDownload(item.getUri());
               }
            }
            break;
         case 14: // Play
            playTrack(position);
            break;
         case 15:
            playTrack(position);
            break;
         case 16: // Pause (if it's the current track)
            if (playbackService != null && playlist != null) {
               // Acts only when the service holds this playlist and the row is its current track.
               // Autoplay is turned off before the pause is sent.
               if ((playlist.isSamePlaylist(playbackService.getPlaylist()))
                     && playlist.isCurrentIndex(position)) {
                  playbackService.refresh();
                  playbackService.setAutoPlay(false);
                  Intent intent = new Intent(playbackService.getPauseAction(),
                        null, this, playbackService.getClass());
                  startService(intent);
               }
            }
            break;
         case 17: // Stop (if it's the current track)
            if (playbackService != null && playlist != null) {
               if ((playlist.isSamePlaylist(playbackService.getPlaylist()))
                     && playlist.isCurrentIndex(position)) {
                  playbackService.refresh();
                  playbackService.setAutoPlay(false);
                  Intent intent = new Intent(playbackService.getStopAction(),
                        null, this, playbackService.getClass());
                  startService(intent);
               }
            }
            break;
         case 18: // Clear cached item
            // Resets the stored cache progress for the row to 0. For the current track of the
            // service's playlist, the playback position is also sought to 0. The list is redrawn
            // only when something changed.
            if (playbackService != null && playlist != null) {
               boolean changed = false;
               if ((playlist.isSamePlaylist(playbackService.getPlaylist()))
                     && playlist.isCurrentIndex(position)) {
                  playbackService.refresh();
                  playbackService.setAutoPlay(false);
                  playbackService.seekTo(0);
                  if (cacheService != null) {
                     cacheService.setProgress(playlist.getUriAt(position), 0);
                  }
                  changed = true;
               } else {
                  if (cacheService != null) {
                     cacheService.setProgress(playlist.getUriAt(position), 0);
                     changed = true;
                  }
               }
               if (changed) {
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null)
                     adapter.notifyDataSetChanged();
               }
            }
            break;
         case 19: // Purge from cache
            if (playlist != null) {
               AudioItem item = playlist.getItem(position);
               if (item != null) {
                  // A bound cache service deletes the entry directly; otherwise a DELETE intent
                  // starts the service.
                  if (cacheService != null) {
                     cacheService.deleteCache(item.getUri());
                  } else {
                     Context appContext = getApplicationContext();
                     Intent intent;
                     intent = new Intent(
                           "com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
                           appContext, AudioCacheService.class);
                     intent.putExtra(
                           "com.DraleRo.OumKalthoum.extra.FROM_URI",
                           item.getUri());
                     startService(intent);
                  }
               }
            }
            break;
         default:
            // Unknown groups go to the superclass and skip the handled flag below.
            return super.onContextItemSelected(menuItem);
         }
         handled = true;
      } else
         handled = super.onContextItemSelected(menuItem);

      return handled;
   }

   /**
    * Maps a RingtoneManager type to its display name for toasts. Any other type throws
    * IllegalArgumentException.
    */
   private String getRingtoneTypeName(int ringtoneType) {
      String ringtoneTypeName;
      switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
         ringtoneTypeName = getString(R.string.ringtone);
         break;
      case RingtoneManager.TYPE_NOTIFICATION:
         ringtoneTypeName = getString(R.string.notification_sound);
         break;
      case RingtoneManager.TYPE_ALARM:
         ringtoneTypeName = getString(R.string.alarm_sound);
         break;
      default:
         throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      return ringtoneTypeName;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      // The share provider gets an intent built now, so its text reflects the track at the time
      // the menu is created.
      if (shareActionEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
            if (provider != null) {
               provider.setShareHistoryFileName("share_history.xml");
               provider.setShareIntent(createShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      inflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item exists only for expandable playlists. A spinner requested before the menu
      // existed, recorded in refreshInProgress, is shown now.
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (refreshInProgress)
            showRefreshProgress();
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
      // A running metadata task is cancelled and dropped, and the background image's drawables are
      // released.
      if (loadTask != null) {
         loadTask.cancel(true);
         loadTask = null;
      }
      pendingItem = null;
      playbackService = null;
      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(ListView list, View v, int position, long id) {
      int pos = listOffset + position;
      // Negative playlist indexes are ignored.
      if (pos >= 0)
         playTrack(pos);
      super.onListItemClick(list, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      switch (item.getItemId()) {
      case R.id.stop:
         if (playbackService != null) {
            startService(new Intent(playbackService.getStopAction(), null, this,
                  playbackService.getClass()));
         }
         handled = true;
         break;
      case R.id.refresh:
         // Refresh saves the scroll position first, then rebuilds the playlist through the
         // manager.
         saveListPosition();
         expandPlaylist();
         handled = true;
         break;
      case R.id.share:
         startActivity(createShareIntent());
         handled = true;
         break;
      // The shuffle items leave handled false, so after the mode changes the item is still passed
      // to the theme helper and the superclass.
      case R.id.shuffle_mode_on:
         setShuffleMode(PlayOrder.SHUFFLE, null);
         break;
      case R.id.shuffle_mode_off:
         setShuffleMode(PlayOrder.SEQUENTIAL, null);
         break;
      // The repeat items act only when a playlist exists; otherwise handled stays false.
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
            final AudioService playbackService = this.playbackService;
         }
         // The no-current-track toast is shown in every case, and the item counts as handled.
         Toast.makeText(this, R.string.no_current_track,
               Toast.LENGTH_LONG).show();
         handled = true;
         break;
      }
      return handled || ThemeHelper.handleOptionsItem(this, item)
            || super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {
      AdManager.onActivityPaused(this);
      super.onPause();
      // The list position is saved on every pause. retainingConfig is cleared after
      // onRetainNonConfigurationInstance set it.
      saveListPosition();
      retainingConfig = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // Dialog 2 is filled from the track info fields only while showingTrackInfo is set. A
      // missing title shows a placeholder. Artist, album, year, stream status and description each
      // hide their heading, divider line and text when empty.
      if (id == 2) { // Track info
         if (showingTrackInfo && trackInfoView != null) {
            TextView textView;
            View heading;
            View line;
            textView = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
               if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                  textView.setText(trackInfoTitle);
               else
                  textView.setText(getString(R.string.track_has_no_title));
            }
            heading = trackInfoView.findViewById(R.id.artist_heading);
            line = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (heading != null) heading.setVisibility(View.VISIBLE);
               if (line != null) line.setVisibility(View.VISIBLE);
               if (textView != null) {
                  textView.setText(trackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (heading != null) heading.setVisibility(View.GONE);
               if (line != null) line.setVisibility(View.GONE);
               if (textView != null) textView.setVisibility(View.GONE);
            }
            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (heading != null) heading.setVisibility(View.VISIBLE);
               if (line != null) line.setVisibility(View.VISIBLE);
               if (textView != null) {
                  textView.setText(trackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (heading != null) heading.setVisibility(View.GONE);
               if (line != null) line.setVisibility(View.GONE);
               if (textView != null) textView.setVisibility(View.GONE);
            }
            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (heading != null) heading.setVisibility(View.VISIBLE);
               if (line != null) line.setVisibility(View.VISIBLE);
               if (textView != null) {
                  textView.setText(trackInfoYear);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (heading != null) heading.setVisibility(View.GONE);
               if (line != null) line.setVisibility(View.GONE);
               if (textView != null) textView.setVisibility(View.GONE);
            }
            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (heading != null) heading.setVisibility(View.VISIBLE);
               if (line != null) line.setVisibility(View.VISIBLE);
               if (textView != null) {
                  textView.setText(trackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (heading != null) heading.setVisibility(View.GONE);
               if (line != null) line.setVisibility(View.GONE);
               if (textView != null) textView.setVisibility(View.GONE);
            }
            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (heading != null) heading.setVisibility(View.VISIBLE);
               if (line != null) line.setVisibility(View.VISIBLE);
               if (textView != null) {
                  textView.setText(trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);
                  final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // The scroll runnable is posted rather than run now, so it executes after the
                     // new description text has been set.
                     scrollView.post(new Audio94053ScrollRunnable(this, scrollView));
                  }
               }
            } else {
               if (heading != null) heading.setVisibility(View.GONE);
               if (line != null) line.setVisibility(View.GONE);
               if (textView != null) textView.setVisibility(View.GONE);
            }
         }
      } else if (id == 3) { // getting track info
         // Dialog 3 starts the metadata lookup for pendingItem. With no pending item, a failure
         // runnable is posted instead.
         if (pendingItem == null) {
            if (this.handler != null) {
               this.handler.post(new TrackInfoFailedRunnable(this));
            }
         } else {
            AudioItem item = pendingItem;
            if (item.getSource().isLiveStream()) {
               // For a live stream, metadata is fetched only when hasNewHtml reports that the URI
               // differs from lastBad7Html; otherwise empty metadata is shown at once.
               if (hasNewHtml(item.getUri())) {
                  this.pendingItem = item;
                  StreamMetadataListener listener = new StreamMetadataListener(this, item);
                  MetadataTask2 task = new MetadataTask2(listener);
                  loadTask = task;
                  task.execute(new String[]{item.getUri()});
               } else {
                  showTrackInfo(item, TrackMetadata.empty());
               }
            } else {
               // Not a live stream - read the metadata directly
               this.pendingItem = item;
               Audio94053TrackInfoCallback listener = new Audio94053TrackInfoCallback(this, item);
               // Asset tracks are opened from the playlist folder. For example, folder "f" and
               // file "t.mp3" give "f/t.mp3", while an empty or null folder uses the file name
               // alone. Without a playlist, the fixed playlist id is used as the folder.
               if (item.isAsset()) {
                  // It's a file in the assets folder
                  MetadataExtractTask task = new MetadataExtractTask(listener);
                  loadTask = task;
                  try {
                     String fullUri;
                     String filename = item.getUri();
                     String folder = playlist != null ? playlist.getFolder() : "Audio94053/playlist_527128_499528_94053";
                     if (folder == null || "".equals(folder)) {
                        fullUri = filename;
                     } else {
                        fullUri = folder + "/" + filename;
                     }
                     AssetFileDescriptor fd = this.getAssets().openFd(fullUri);
                     task.execute(new AssetFileDescriptor[]{fd});
                  } catch (IOException e) {
                     e.printStackTrace();
                     loadTask = null;
                     pendingItem = null;
                     if (this.handler != null) {
                        this.handler.post(new AssetErrorRunnable(this, item));
                     }
                  }
               } else {
                  // Tracks that aren't assets are read by URI.
                  MetadataLoadTask task = new MetadataLoadTask(listener);
                  loadTask = task;
                  task.execute(new String[]{item.getUri()});
               }
            }
         }
      }
   }

   boolean hasNewHtml(String mediaUrl) {
      // True only for a non-null URI that differs from lastBad7Html. A null URI gives false, and a
      // null lastBad7Html makes any non-null URI count as new.
      boolean result = false;
      if (mediaUrl != null) {
         String savedHtml = lastBad7Html;
         if (!mediaUrl.equals(savedHtml)) {
            result = true;
         }
      }
      return result;
   }

   void showTrackInfo(AudioItem item, TrackMetadata metadata) {
      // Clears the lookup state, then posts the result through the handler so the dialog update
      // runs on the handler's thread.
      loadTask = null;
      pendingItem = null;
      if (handler != null) {
         handler.post(new TrackInfoPoster(this, item, metadata));
      }
   }

   // Fills the track info fields for a stream from its status data
   void setStreamTrackInfo(AudioItem item, TrackMetadata metadata) {
      // Metadata is compared by identity with TrackMetadata.empty(). That object, or null, gives
      // just the item title and an empty status block. Otherwise the song title goes below the
      // item title after a blank line. The status block lists online state (0 means offline),
      // current and unique listeners, peak, max and bitrate on separate lines.
      if (metadata != null && metadata != TrackMetadata.empty()) {
         String newline = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
         } else {
            trackInfoTitle = item.getTitle();
         }
         trackInfoShoutcast = new StringBuilder()
               .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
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
      // Stream info has no artist, album or year, so these are blanked, which hides their rows in
      // the dialog.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   boolean isCached(String uri) {
      // True only when the cache service is bound, the URI is non-empty, and the file at the path
      // the service gives for it exists.
      return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getFilePath(uri)).exists();
   }

   // Hands a playlist to the service, keeping the service's current track selected
   void attachPlaylistToService(Playlist newPlaylist) {
      // Does nothing unless both the service and the new playlist exist. When the service has no
      // playlist, the new one is handed over directly.
      if (playbackService != null && newPlaylist != null) {
         Playlist servicePlaylist = playbackService.getPlaylist();
         if (servicePlaylist != null) {
            Playlist.checkState();
            // If the service's playlist isn't identical to the activity's and is a different
            // playlist from newPlaylist, the method returns without handing anything over.
            if (!servicePlaylist.isIdenticalTo(playlist)) {
               if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                  return;
               }
               // The service's own index is trusted only if it points at the service's current
               // item. Otherwise that item is searched for in the new list, first as an item and
               // then by URI. For example, index -1 with the current item found at 4 in the new
               // list sets index 4. An unresolved -1 leaves the new list's index unchanged.
               int index = servicePlaylist.getCurrentIndex();
               if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                     playbackService.getCurrentItem())) {
                  AudioItem item = playbackService.getCurrentItem();
                  if (item != null) {
                     index = newPlaylist.indexOf(item);
                     if (index == -1) {
                        index = newPlaylist.indexOfUri(item.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }
            // Whenever the service had a playlist, the new one takes over the service's player
            // state.
            newPlaylist.setPlayerState(playbackService.getState());
         }
         playbackService.setPlaylist(newPlaylist);
         playbackService.refresh();
      }
   }

   void stopProgressBlink() {
      // Does nothing until setCurrentTime has looked up the current-time view. After the ticker
      // stops, the view is made visible.
      if (progressHelper != null && currentTimeView != null) {
         progressHelper.stop();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   void startProgressBlink() {
      if (progressHelper != null) {
         progressHelper.start();
      }
   }

   void resetSeekBar() {
      // Looks the seek bar up again, since onStop sets the field to null.
      if (seekBar == null)
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null)
         seekBar.setProgress(0);
      setCurrentTime("0:00");
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      SubMenu submenu;
      MenuItem menuItem;

      // Each time the menu opens, the submenu entries matching the stored shuffle and repeat modes
      // are checked. An unexpected repeat mode checks the "off" entry.
      menuItem = menu.findItem(R.id.shuffle_mode);
      if (menuItem != null) {
         submenu = menuItem.getSubMenu();
         if (submenu != null) {
            PlayOrder mode;

            mode = getShuffleMode();

            int id = (mode == PlayOrder.SEQUENTIAL) ?
               R.id.shuffle_mode_off : R.id.shuffle_mode_on;

            menuItem = submenu.findItem(id);

            if (menuItem != null) menuItem.setChecked(true);
         }
      }

      menuItem = menu.findItem(R.id.repeat_mode);
      if (menuItem != null) {
         submenu = menuItem.getSubMenu();
         if (submenu != null) {
            RepeatMode mode;
            int id;

            mode = getRepeatMode();
            switch (mode) {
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

            menuItem = submenu.findItem(id);

            if (menuItem != null) menuItem.setChecked(true);
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable playlists are refreshed. EXPANDED status re-expands, SAVED reloads
      // accepting a file up to 24 hours old, and any other status does nothing.
      if (playlistExpandable) {
         AdManager.isEnabled();

         PlaylistStatus status = Audio94053_PlaylistManager.getSavedStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Applied to the list view and cleared in onResume.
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
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // Save the list position
      listState = getListView().onSaveInstanceState();
      // The list state is both kept in listState and written to the bundle for
      // onRestoreInstanceState.
      outState.putParcelable("listState", listState);

      if (pendingItem != null) {
         outState.putParcelable("GettingTrackInfo", pendingItem);
      }
      outState.putString("LastBad7Html", lastBad7Html);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The dialog's scroll offset is captured only while track info is showing; otherwise no
      // TrackInfoScrollY is written.
      if (showingTrackInfo && trackInfoView != null) {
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
      outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);

   }

   @Override
   protected void onStart() {
      super.onStart();
      // The cache service is bound in every onStart and unbound in onStop, so the two calls pair
      // up.
      bindService(new Intent(this, AudioCacheService.class), playlistConnection, BIND_AUTO_CREATE);
      AdManager.onActivityStarted(this);

      ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

      streamType = PodcastPreferences.getPlaybackMode(this);

      // bindRequested prevents a second bind while a request is outstanding. onStop clears both
      // flags after unbinding a bound service.
      if (!serviceBound && !bindRequested) {
         bindRequested = true;
         Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null,
               this, AudioService.class);
         intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
         bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
      }

      // Receivers are created and registered only when absent. onStop unregisters and nulls each
      // one, so every start registers a fresh set.
      if (audioServiceReceiver == null) {
         IntentFilter playbackStateIntentFilter = new IntentFilter(
               "com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
         playbackStateIntentFilter.addAction(
               "com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
         playbackStateIntentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
         playbackStateIntentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
         playbackStateIntentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
         playbackStateIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Audio94053$AudioServiceReceiver(this);
         if (audioServiceReceiver != null)
            this.registerReceiver(audioServiceReceiver, playbackStateIntentFilter);
      }

      if (ringtoneReceiver == null) {
         IntentFilter ringtoneIntentFilter = new IntentFilter(
               "com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
         ringtoneIntentFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
         ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Audio94053$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null)
            this.registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
      }

      if (playlistReceiver == null) {
         IntentFilter playlistIntentFilter = new IntentFilter(
               "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_LOADED");
         playlistIntentFilter.addAction(
               "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         playlistIntentFilter.addAction(
               "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_SAVED");
         playlistIntentFilter.addAction(
               "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         playlistIntentFilter.addAction(
               "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.ERROR");
         playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Audio94053$PlaylistManagerReceiver(this);
         if (playlistReceiver != null)
            this.registerReceiver(playlistReceiver, playlistIntentFilter);
      }

      // Brings the seek bar in line with the service if it is already connected.
      updateSeekBar();
   }

   @Override
   protected void onStop() {
      super.onStop();
      unbindService(playlistConnection);
      // Expandable playlists are saved unless the manager is already saving or expanding.
      if (playlistExpandable) {
         if (!Audio94053_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
         }
      }

      if (metadataTask != null) {
         metadataTask.cancel(true);
         metadataTask = null;
      }
      if (serviceBound) {
         unbindService(serviceConnection);
         serviceBound = false;
         bindRequested = false;
      }

      if (audioServiceReceiver != null) {
         this.unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }

      if (ringtoneReceiver != null) {
         this.unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }

      if (playlistReceiver != null) {
         this.unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }

      // The view references are dropped so they are looked up again. A null titleView also makes
      // updateSeekBar reset the title.
      titleView = null;
      seekBar = null;

      // Clears both the spinner and the deferred refreshInProgress flag.
      hideRefreshProgress();

      AdManager.onActivityStopped(this);
   }

   private void showToast(String message) {
      // A single Toast instance is reused, so a new message replaces the shown text. Null or empty
      // messages are ignored.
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

   private String describeItem(AudioItem item) {
      // Builds "title (album, year, artist)" from the parts that are present, then appends the URI
      // when the item shows it. For example, title "T" with year "1960" and artist "A" but no
      // album gives "T (1960, A)". Without a title, the URI alone is used. The result is always
      // wrapped in the listening_to string, even for a null item.
      String described = "";
      if (item != null) {
         described = item.getTitle();
         if (described != null && described.length() > 0) {
            String album, year, artist;
            boolean hasAlbum, hasYear, hasArtist;
            album = item.getAlbum();
            year = item.getYear();
            artist = item.getArtist();
            hasAlbum = album != null && album.length() > 0;
            hasYear = year != null && year.length() > 0;
            hasArtist = artist != null && artist.length() > 0;
            if (hasAlbum || hasYear || hasArtist) {
               described += " (";
               if (hasAlbum) {
                  described += album;
                  if (hasYear) {
                     described += ", " + year;
                  }
                  if (hasArtist) {
                     described += ", " + artist;
                  }
               } else if (hasYear) {
                  described += year;
                  if (hasArtist) {
                     described += ", " + artist;
                  }
               } else if (hasArtist) {
                  described += artist;
               }
               described += ")";
            }
            if (item.showsUri()) {
               if (described.length() > 0) described += " ";
               described += item.getUri();
            }
         } else {
            String url = item.getUri();
            if (url != null && url.length() > 0) {
               described = item.getUri();
            } else {
               described = "";
            }
         }
      }
      return getString(R.string.listening_to, described);
   }

   private Intent createShareIntent() {
      String description = "";
      // Prefers the service's now-playing text, skipped when it equals the no-track string, plus
      // the URI when the item shows it. Without a service track, the playlist's current item is
      // described. If the text is still empty, the app title is used.
      if (playbackService != null && playbackService.hasTrack()) {
         String description2;
         description2 = playbackService.getNowPlayingText();
         if (description2 != null && description2.length() > 0 && !description2.equals(getString(R.string.no_track)))
            description = getString(R.string.listening_to, description2);
         AudioItem item = playbackService.getCurrentItem();
         if (item != null && item.showsUri()) {
            if (description.length() > 0)
               description += " ";
            description += item.getUri();
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
         description = this.describeItem(playlist.getCurrentItem());
      }

      if (description.length() == 0) {
         description = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeIndex));
      }

      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, description);

      return intent;
   }

   private void showRefreshProgress() {
      // With the menu item present, the spinner is shown at once and the deferred flag is cleared;
      // otherwise the flag records the request for onCreateOptionsMenu.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshInProgress = false;
      } else {
         refreshInProgress = true;
      }
   }

   void hideRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      refreshInProgress = false;
   }

   void updateSeekBar() {
      // The seek bar is looked up anew on each call. It is enabled only while the service plays
      // this playlist. Its max is then the duration and its progress the position, with 0 when the
      // service reports -1; the total time shows "0:00" for an unknown duration.
      seekBar = (SeekBar)findViewById(R.id.seekbar);

      if (seekBar != null) {
         if (playbackService != null && isPlayingPlaylist()) {
            seekBar.setEnabled(true);
            if (playbackService.hasTrack()) {
               seekBar.setMax(playbackService.getDuration());
               // A null titleView, after playTrack or onStop, makes the title refresh from the
               // service.
               if (titleView == null)
                  setTrackTitle(playbackService.getNowPlayingText());
               int currentPosition = playbackService.getPosition();
               if (currentPosition != -1) {
                  seekBar.setProgress(currentPosition);
                  setCurrentTime(TimeFormatter.format(currentPosition));
               } else {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
               int duration = playbackService.getDuration();
               if (duration != -1) {
                  setTotalTime(TimeFormatter.format(duration));
               } else {
                  setTotalTime("0:00");
               }
               // While playing, progressUpdater is posted to run after 1000 ms.
               if (playbackService.isPlaying()) {
                  seekBar.postDelayed(progressUpdater, 1000); // update regularly
               }
            } else {
               seekBar.setProgress(0);
            }

            // The change listener and the play/pause buttons are refreshed on every call.
            seekBar.setOnSeekBarChangeListener(new Audio94053SeekBarListener(this));

            updatePlayButtons(playbackService.isPlaying());
         } else {
            seekBar.setEnabled(false);
         }
      }
   }

   private boolean hasTelephony() {
      // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
      // none.
      boolean hasTelephony = false;
      TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
         hasTelephony = true;
      }
      return hasTelephony;
   }

   private void saveListPosition() {
      // Stores the first visible row and its top offset, or 0 when there are no rows; updateList
      // reads them back. With a playlist, its player state name and current index are stored too.
      int index = getListView().getFirstVisiblePosition(), top;

      View v = getListView().getChildAt(0);
      top = (v == null) ? 0 : v.getTop();

      SharedPreferences prefs = getPreferences(0);
      if (prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();
         if (edit != null) {
            edit.putInt("listIndex", index);
            edit.putInt("listTop", top);
            if (playlist != null) {
               edit.putString("playerState", playlist.getPlayerState().name());
               edit.putInt("currentTrack", playlist.getCurrentIndex());
            }
            edit.commit();
         }
      }
   }

   void savePlaylist() {
      // The playlist is published through the manager's static holder before the SAVE intent,
      // which names the JSON file, is sent.
      Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.action.SAVE", null, this, Audio94053_PlaylistManager.class);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94053_playlist.json");
      Audio94053_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   final void expandPlaylist() {
      // Builds a playlist carrying only the id, source, modes and owner, and publishes it through
      // the manager's holder. It then sends the resource array ids for files, titles, descriptions
      // and types with SAVE_AFTER_EXPANDING, and the result returns as PLAYLIST_EXPANDED. A null
      // build shows a toast and redraws the list with the existing playlist.
      Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio94053_PlaylistManager.class);
      Playlist localPlaylist = new PlaylistExpander(this).
            setId("Audio94053/playlist_527128_499528_94053").setSource(PlaylistSource.AUTOMATIC).
            setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
      if (localPlaylist != null) {
         Audio94053_PlaylistManager.setCurrentPlaylist(localPlaylist);
         intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
               R.array.Audio94053_track_files);
         intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Audio94053_track_titles);
         intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Audio94053_track_descriptions);
         intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Audio94053_track_types);
         intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94053_playlist.json");
         intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showRefreshProgress();
      } else {
         Toast.makeText(
               this,
               R.string.unable_to_expand_playlist,
               Toast.LENGTH_LONG).show();
         ListView listView = getListView();
         updateList(listView);
      }
   }

   final boolean isPlayingPlaylist() {
      // True when this activity's playlist is the one held by the service. Controls and receivers
      // use it to choose between driving the service and changing only local state.
      return playbackService != null && playlist != null &&
            playlist.isSamePlaylist(playbackService.getPlaylist());
   }

   void playTrack(int id) {
      AudioItem item;

      // Sets the current index, then looks up the row through the list adapter, so the adapter
      // must already exist. If an item and a service exist, the service gets the playlist with
      // autoplay off before play is sent for that index.
      if (playlist != null) {
         playlist.setCurrentIndex(id);
      }

      item = (AudioItem) getListAdapter().getItem(id);
      if (item != null && playbackService != null) {
         playbackService.setPlaylist(playlist);

         playbackService.refresh();
         playbackService.setAutoPlay(false);

         Intent intent = new Intent(playbackService.getPlayAction(), null, this, playbackService.getClass());
         intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", id);
         startService(intent);

         // Dropping titleView makes the next updateSeekBar reread the now-playing text.
         titleView = null;

         // If the service isn't bound yet, the play intent is reused to bind it; otherwise the
         // seek bar is refreshed now.
         if (!serviceBound) {
            bindRequested = true;
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
         } else {
            updateSeekBar();
         }
      }
   }

   final void setTrackTitle(String title) {
      // statusText is updated even when the title view can't be found.
      this.statusText = title;
      if (this.titleView == null) {
         this.titleView = (TextView) findViewById(R.id.track_title);
      }
      if (this.titleView != null) {
         this.titleView.setText(title);
      }
   }

   private void setTotalTime(String totalTime) {
      if (totalTimeView == null)
         totalTimeView = (TextView) findViewById(R.id.time_total);
      if (totalTimeView != null)
         totalTimeView.setText(totalTime);
   }

   final void setCurrentTime(String currentTime) {
      if (currentTimeView == null)
         currentTimeView = (TextView) findViewById(R.id.time_current);
      if (currentTimeView != null)
         currentTimeView.setText(currentTime);
   }

   final RepeatMode getRepeatMode() {
      // Reads the mode stored by setRepeatMode, defaulting to OFF when none is stored; a stored
      // string that isn't a RepeatMode name makes valueOf throw. The playlist, service and OFF
      // fallbacks apply only when no mode was obtained.
      RepeatMode mode = null;

      SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.getRepeatMode();
         } else if (playbackService != null) {
            mode = playbackService.getRepeatMode();
         } else {
            mode = RepeatMode.OFF;
         }
      }

      return mode;
   }

   final PlayOrder getShuffleMode() {
      // Reads the order stored by setShuffleMode, defaulting to SEQUENTIAL; the fallbacks mirror
      // getRepeatMode.
      PlayOrder mode = null;

      SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
      }
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.getPlayOrder();
         } else if (playbackService != null) {
            mode = playbackService.getPlayOrder();
         } else {
            mode = PlayOrder.SEQUENTIAL;
         }
      }

      return mode;
   }

   private void setRepeatMode(RepeatMode mode, String toast) {
      // Applies the mode to the service and the playlist, updates the indicator, and persists the
      // mode with a synchronous commit. Menu calls pass a null toast, so no message is shown for
      // them.
      if (playbackService != null) {
         playbackService.setRepeatMode(mode);
      }

      if (playlist != null)
         playlist.setRepeatMode(mode);
      updateRepeatIndicator(mode);

      // Save to prefs
      SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();
         if (edit != null) {
            edit.putString("REPEAT_MODE", mode.name());
            edit.commit();
         }
      }

      if (toast != null && toast.length() > 0)
         showToast(toast);
   }

   private void setShuffleMode(PlayOrder mode, String toast) {
      // Switching to SHUFFLE reshuffles the local playlist.
      if (playlist != null) {
         playlist.setPlayOrder(mode);
         if (mode == PlayOrder.SHUFFLE) {
            playlist.shuffle();
         }
      }

      Playlist servicePlaylist = null;
      if (playbackService != null) {
         servicePlaylist = playbackService.getPlaylist();
      }
      // The service's playlist gets the same order flag. On SHUFFLE it is also shuffled, unless a
      // local playlist exists and already has the same order.
      if (servicePlaylist != null) {
         servicePlaylist.setPlayOrder(mode);
         if (mode == PlayOrder.SHUFFLE) {
            if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
               servicePlaylist.shuffle();
            }
         }
      }

      updateShuffleIndicator(mode);

      // Save to prefs
      SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();
         if (edit != null) {
            edit.putString("PLAYLIST_MODE", mode.name());
            edit.commit();
         }
      }

      if (toast != null && toast.length() > 0)
         showToast(toast);
   }

   void updatePlayButtons(boolean isPlaying) {
      boolean showPause;

      // Pause shows only while playing and while the service holds this playlist; otherwise play
      // shows. When both buttons exist, exactly one is visible.
      showPause = isPlaying && isPlayingPlaylist();

      if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
      if (playButton != null) {
         if (showPause) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }

      if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
      if (pauseButton != null) {
         if (showPause) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   void updateShuffleIndicator(PlayOrder order) {
      // Any order other than SHUFFLE shows the "off" icon.
      ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
      if (imageView != null) {
         switch (order) {
         case SEQUENTIAL:
            imageView.setImageDrawable(getResources().
                  getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            imageView.setImageDrawable(getResources().
                  getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
         default:
            imageView.setImageDrawable(getResources().
                  getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         }
      }
   }

   void updateRepeatIndicator(RepeatMode mode) {
      // Any mode not listed shows the "off" icon.
      ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
      if (imageView != null) {
         switch (mode) {
         case OFF:
            imageView.setImageDrawable(getResources().
                  getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         case ONE_TRACK:
            imageView.setImageDrawable(getResources().
                  getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
         case ALL_TRACKS:
            imageView.setImageDrawable(getResources().
                  getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
         default:
            imageView.setImageDrawable(getResources().
                  getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         }
      }
   }

   @Override
   protected void onUserLeaveHint() {
      final AudioService playbackService = this.playbackService;

   }

}

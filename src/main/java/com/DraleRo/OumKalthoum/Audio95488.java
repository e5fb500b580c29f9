/*
 * A list screen that plays a fixed set of tracks through a bound AudioService and handles
 * downloads through a bound AudioCacheService. onCreate either builds the playlist straight from
 * resource arrays or, when the tracks can be expanded, asks Audio95488_PlaylistManager to load a
 * stored copy, whose result arrives as broadcasts handled by Audio95488$PlaylistManagerReceiver.
 * onStart binds both services and registers three receivers, and onStop undoes each of these and
 * saves the playlist, so broadcasts reach the screen only between those two calls. Buttons, list
 * clicks and context menu items send intents to the player service, while shuffle and repeat
 * choices are kept in shared preferences and read back on each query. The track info dialog is
 * filled by background tasks whose results return through runnables posted to the main handler.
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

public class Audio95488 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by every instance; onCreate asks it whether the action bar should show the home-as-up
     * affordance.
     */
    private static HomeAsUpHelper sActionBarStyler = new HomeAsUpHelper();

    static boolean autoPlayEnabled = true;
    private final static String PLAYLIST_ID = "Audio95488";
    private final static String BACKGROUND_COLOR = "#bebebe";
    /**
     * Id given to each playlist this screen builds, and the asset folder used for track info
     * lookups until a playlist exists.
     */
    private final static String PLAYLIST_PATH = PLAYLIST_ID + "/playlist_527128_499528_95488";
    /**
     * File name the playlist manager loads from and saves to; it is sent with LOAD, SAVE and
     * EXPAND requests.
     */
    private final static String PLAYLIST_FILENAME = PLAYLIST_ID + "_playlist.json";
    /**
     * Preferences file that holds the shuffle and repeat modes; list scroll position goes to the
     * activity's own getPreferences store instead.
     */
    private final static String PREFS_FILENAME = "com.DraleRo.OumKalthoum.AudioActivity";
    /**
     * Maximum age in milliseconds passed to loadPlaylist: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private final static long ONE_DAY = 24 * 60 * 60 * 1000;
    private final static String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
    private final static String REPEAT_MODE_PREF = "REPEAT_MODE";

    /**
     * Context menu group ids; onContextItemSelected dispatches on the group, while each item's own
     * id carries the list position it was opened on.
     */
    private static final int CONTEXT_GROUP_RINGTONE = 1;
    private static final int CONTEXT_GROUP_NOTIFICATION = 2;
    private static final int CONTEXT_GROUP_ALARM = 3;
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_GROUP_DOWNLOAD = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD_ONLY = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_PLAY = 14;
    private static final int CONTEXT_GROUP_PLAY_NOW = 15;
    private static final int CONTEXT_GROUP_PAUSE = 16;
    private static final int CONTEXT_GROUP_STOP = 17;
    private static final int CONTEXT_GROUP_RESET = 18;
    private static final int CONTEXT_GROUP_DELETE_DOWNLOAD = 19;

    /**
     * Null until a service is attached and again after onDestroy; receivers in this package read
     * it directly, so code that uses it checks for null first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * serviceBound tells onStop that audioConnection must be unbound; bindRequested stops a second
     * bindService call while one is already pending, and onStop clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    boolean cacheServiceBound;

    private ServiceConnection audioConnection = new AudioServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection6(this);

    /**
     * True when the track arrays can be expanded; the playlist then comes from the manager, onStop
     * saves it and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh create with no saved state; setupList then starts track 0 once the
     * service and playlist both exist, and clears the flag.
     */
    boolean pendingInitialSeek;
    private boolean configurationChanging;
    /**
     * refreshMenuItem is null until the options menu exists; progressPending remembers a spinner
     * request made before that, and needRefreshAction decides whether the refresh item is kept at
     * all.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    private boolean needRefreshAction;
    
    Playlist playlist;
    /**
     * Cancelled and dropped in onStop.
     */
    private PlaylistCacheSyncTask listLoadTask;
    PlaylistLoadTask cacheLoader;
    /**
     * Added to each adapter position to get a playlist index; it is never assigned here, so its
     * default of 0 makes positions and indexes equal.
     */
    private int listOffset;

    SeekBar seekBar;

    /**
     * positionUpdater drives the elapsed-time blinking while paused; progressRunnable is posted on
     * the seek bar one second ahead while a track is playing.
     */
    ProgressTicker positionUpdater = new ProgressTicker(new BlinkRunnable6(this));
    Runnable progressRunnable = new ProgressUpdateRunnable5(this);
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    private Audio95488$AudioServiceReceiver audioServiceReceiver;
    private Audio95488$SetRingtoneReceiver setRingtoneReceiver;
    private Audio95488$PlaylistManagerReceiver playlistManagerReceiver;

    TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;    

    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    private static final int ABOUT_DIALOG = 0;

    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GET_TRACK_INFO_DIALOG = 3;
    /**
     * Track info dialog contents: filled by applyTrackMetadata, shown by onPrepareDialog and
     * written to the saved state so a recreated dialog shows the same text.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Volatile, so a write from any thread is seen by the UI thread, which compares it in
     * differsFromLastHtml and saves it under "LastBad7Html".
     */
    volatile String lastInfoHtml;
    private int displayRotationValue = -1;
    /**
     * A single toast is reused so rapid messages replace each other rather than queue.
     */
    private Toast toast = null;
    /**
     * Feature switches that gate context menu entries and their handlers.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private View trackInfoView;
    TrackInfoTask trackInfoTask;
    /**
     * The item whose info is being fetched; it is saved as "GettingTrackInfo" so a recreated
     * activity can resume the lookup.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Mirrors the text last given to the title view, even when that view is missing; receivers
     * compare it with the no-track string and it is saved across recreation.
     */
    String statusText;

    /**
     * -1 until onCreate resolves the theme through ThemeHelper.
     */
    int themeId = -1;
    boolean extraFlag = false;

    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid index, a non-live item and
     * telephony for the ringtone type, showing a toast at the first failure; only when all pass is
     * SetRingtoneService started with the item, the playlist folder and the sound type.
     */
    private void setRingtone(int which, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Playlist p = playlist;
            if (p != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(which)) {
                    item = playlist.getItem(which);
                } 
                if (item != null) {
                    // Live-stream items are refused, with the toast naming the requested sound
                    // type.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent startServiceIntent = new Intent(this, SetRingtoneService.class);
                        startServiceIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        startServiceIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        startServiceIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(startServiceIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends LOAD to the playlist manager with the file name and maximum age; the outcome is
     * handled as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast by the manager receiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.action.LOAD", null, this, Audio95488_PlaylistManager.class);
        loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Creates the adapter on the first call and only swaps its playlist later, restores the saved
     * scroll position, and on a fresh create may start playback. Receivers reach it through
     * refreshList, so every playlist change passes through here.
     */
    private void setupList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95488));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            
            // listIndex and listTop are written by saveListState; with nothing stored both default
            // to 0, which scrolls to the top.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            
            if (pendingInitialSeek && playlist != null && audioService != null) {
                Playlist curPlaylist = audioService.getPlaylist();
                boolean playingThisList = playlist.isSamePlaylist(curPlaylist);
                // Playback starts at track 0 when the service is stopped, or paused on another
                // list; a pause on this list is left alone so the user can resume it.
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisList)) {
                    playTrack(0);
                }    
            
                // Cleared only inside this branch, so a call made before the service or playlist
                // exists leaves the autoplay request for a later call.
                pendingInitialSeek = false;
            }
        }
    }

    /**
     * A static route into the private setupList for the receiver classes in this package, which
     * cannot call private members.
     */
    static void refreshList(Audio95488 activity, ListView lv) {
        activity.setupList(lv);
    }

    // Fills the track info fields, adding the stream status lines when status data is present.
    static void applyTrackMetadata(Audio95488 activity, AudioItem item, TrackMetadata metadata) {
        // A reference comparison against the shared empty instance, so only that exact object
        // counts as having no metadata.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // With a stream song title the two are joined by a blank line, for example "Track" and
            // "Song" give "Track", two line separators, then "Song".
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline, chosen by a non-zero status, then current and
            // unique listeners, peak listeners, maximum listeners and bitrate.
            activity.trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline)).append(separator)
                .append(activity.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
                .append(activity.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(separator)
                .append(activity.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(separator)
                .append(activity.getString(R.string.metadata_bitrate,
                    metadata.getBitrate())).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared on both paths, so the dialog hides those sections.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Formats title and details inside the listening_to string. For example title "T", artist "A"
     * and year "Y" give "T (A, Y)"; album "B" with no artist gives "T (B)"; with no title the URI
     * alone is used, and a null item gives an empty detail.
     */
    private String buildNowPlayingText(AudioItem item) {
        String itemTitle = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveAlbum = false;
                boolean haveArtist = false;
                boolean haveYear = false;
                if (artist != null && artist.length() > 0) {
                    haveArtist = true;
                }
                if (album != null && album.length() > 0) {
                    haveAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    haveYear = true;
                }
                String text = title;
                if (haveArtist || haveAlbum || haveYear) {
                    text += " (";
                    if (haveArtist) {
                        text += artist;
                        if (haveAlbum) {
                            text += ", " + album;
                        }
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveAlbum) {
                        text += album;
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveYear) {
                        text += year;
                    }
                    text += ")";
                }
                // Items that show their URI get it appended after a space.
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
                itemTitle = text;
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    itemTitle = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, itemTitle);
    }

    /**
     * False while the cache service is unbound or the URI is empty; otherwise true only if the
     * file at the service's path for that URI exists on disk.
     */
    static boolean isCached(Audio95488 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Static route into the private postTrackInfo for the metadata callbacks.
     */
    static void deliverTrackInfo(Audio95488 activity, AudioItem item, TrackMetadata metadata) {
        activity.postTrackInfo(item, metadata);
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    static void retrieveCacheAndSyncPlaylist(Audio95488 activity, Playlist newPlaylist) {
        if (activity.audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = activity.audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.checkState();
                // When the service's list is the very object held here, its current index is
                // already right and is not touched.
                if (!oldPlaylist.isIdenticalTo(activity.playlist)) {
                    // A different playlist stays with the service untouched; the early return also
                    // skips handing the new list over.
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The old list's current index is kept when it still points at the service's
                    // current item; otherwise the item is looked up in the new list, first by
                    // equality and then by URI, giving -1 when it is missing or no item plays.
                    int index = oldPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index), activity.audioService.getCurrentItem())) {
                        AudioItem curItem = activity.audioService.getCurrentItem();
                        if (curItem != null) {
                            index = newPlaylist.indexOf(curItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(curItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's current index as it
                    // is.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's play state is copied so the new list reports the same state as the
                // player.
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            // Runs whether or not the service already had a list, and refresh follows so the
            // service works from the new one.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    static void showPlayPauseState(Audio95488 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    static boolean isNewInfoHtml(Audio95488 activity, String html) {
        return activity.differsFromLastHtml(html);
    }

    /**
     * The view is looked up on first use and cached; if the layout lacks it the text is dropped.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Sets the saved scroll offset of the track info text to 0 and returns that value.
     */
    static int resetTrackInfoScrollY(Audio95488 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Looks the view up lazily; stopTimeBlinking depends on currentTimeView having been found here
     * first.
     */
    final void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    static AudioItem clearPendingTrackInfoItem(Audio95488 activity) {
        activity.pendingTrackInfoItem = null;
        return null;
    }

    /**
     * Builds an empty playlist shell with this screen's id, modes and owner, publishes it as the
     * manager's current playlist, then sends EXPAND with the four track resource arrays and a
     * request to save afterwards. The PLAYLIST_EXPANDED reply is what replaces activity.playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95488_PlaylistManager.class);

        // This local shadows the field, so the field keeps the old list until the expanded one
        // arrives.
        Playlist playlist = new PlaylistExpander(this).
            setId(PLAYLIST_PATH).
            setSource(PlaylistSource.AUTOMATIC).
            setPlayOrder(getShuffleMode()).
            setRepeatMode(getRepeatMode()).
            setOwner(getClass().getName()).
            build();

        if (playlist != null) {
            Audio95488_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95488_track_files);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95488_track_titles);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95488_track_descriptions);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95488_track_types);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // When no shell could be built, the list is set up with whatever playlist is already
            // held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupList(getListView());
        }
    }

    /**
     * statusText is stored before the view lookup so onSaveInstanceState keeps it even when the
     * view is missing.
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    static TrackInfoTask clearTrackInfoTask(Audio95488 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * The stored preference wins and defaults to OFF, so the playlist and service fallbacks are
     * reached only when no preferences object is returned. A stored name that is not a RepeatMode
     * constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_PREF, RepeatMode.OFF.name()));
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
     * Same order as getRepeatMode: preference first with SEQUENTIAL as default, then playlist,
     * then service; an unknown stored name makes valueOf throw.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            playOrder = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE_PREF, PlayOrder.SEQUENTIAL.name()));
        } 
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else {
                if (audioService != null) {
                     playOrder = audioService.getPlayOrder();
                } else {
                    playOrder = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its pixel offset, read back by setupList, plus the player
     * state and current track when a playlist exists. commit writes synchronously before onPause
     * returns.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no visible rows the offset is 0.
        int top = (v == null) ? 0 : v.getTop();
        
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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
     * False while no service or no playlist is held, otherwise whether the service's list is the
     * same playlist.
     */
    final boolean isPlayingThisPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            result = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * Does nothing until currentTimeView has been looked up; otherwise it stops the ticker and
     * makes the elapsed time visible again.
     */
    static void stopTimeBlinking(Audio95488 activity) {
        if (activity.positionUpdater != null && activity.currentTimeView != null) {
            activity.positionUpdater.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE counts as none.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Only the ringtone, notification and alarm types are accepted; any other value throws, and
     * setRingtone passes only those three.
     */
    private String getTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Text comes from the service's now-playing text, unless it is the placeholder, plus the URI
     * when the item shows it; otherwise from the playlist's current item; if still empty, from the
     * app title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && 
                    trackTitle.length() > 0 && 
                    !trackTitle.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackTitle);
            } 
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    /**
     * When the menu item is not created yet, the request is remembered and onCreateOptionsMenu
     * shows the spinner.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Finds the seek bar if it is not cached, then shows position 0 and "0:00".
     */
    static void resetSeekBar(Audio95488 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * Also drops a pending request, so a menu created later shows no spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Re-finds the seek bar on every call and enables it only while the service plays this list.
     * Duration sets the maximum; a position or duration of -1 shows as 0 and "0:00". While
     * playing, progressRunnable is posted for 1000 ms later, and a fresh seek listener is
     * installed on each call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // trackTitleView is null after playTrack and onStop, so the title is fetched
                    // from the service only then.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText()); 
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int dur = audioService.getDuration();
                    if (dur != -1) {
                        setTotalTime(TimeFormatter.format(dur));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist is published to the manager before SAVE is sent, so the service saves this
     * list.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.action.SAVE", null, this, Audio95488_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio95488_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the elapsed-time blinking; stopTimeBlinking ends it.
     */
    static void startTimeBlinking(Audio95488 activity) {
        if (activity.positionUpdater != null) {
            activity.positionUpdater.start();
        }
    }

    static void updateModeIndicators(Audio95488 activity) {
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio95488 activity) {
        activity.playTrack(0);
    }

    static boolean clearPendingInitialSeek(Audio95488 activity) {
        activity.pendingInitialSeek = false;
        return false;
    }

    static PlaylistLoadTask clearCacheLoader(Audio95488 activity) {
        activity.cacheLoader = null;
        return null;
    }

    /**
     * Applies the order to the local list and to the service's list, persists it and shows the
     * toast. The service's list is reshuffled only when its order differs from the local one, so
     * when both hold the same object it is shuffled once, not twice.
     */
    private void setShuffleMode(PlayOrder playOrder, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            } 
        } 
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        } 
        if (serviceList != null) {
            serviceList.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                boolean needReshuffle;
                if (playlist != null) {
                    needReshuffle = !serviceList.hasSameOrder(playlist);
                } else {
                    needReshuffle = true;
                }
                if (needReshuffle) {
                    serviceList.shuffle();
                }
            } 
        }
        updateShuffleIndicator(playOrder);
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_PREF, playOrder.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {   
            showToast(toastMessage);
        }
    }

    /**
     * Any order other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playOrder) {
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and local playlist, updates the icon and persists the mode so
     * getRepeatMode returns it.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_PREF, mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {   
            showToast(toastMessage);
        }
    }

    /**
     * Modes other than ONE_TRACK and ALL_TRACKS show the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Playing counts only when the service plays this list, and exactly one of play or pause is
     * visible: playing on another list still shows play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisPlaylist();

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

    /**
     * Clears the running task and pending item before posting, so the posted TrackLoadedRunnable
     * sees no lookup in progress.
     */
    private void postTrackInfo(AudioItem item, TrackMetadata meta) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new TrackLoadedRunnable(this, item, meta));
        }
    }

    /**
     * A null value never counts as new; any other value is new unless it equals lastInfoHtml.
     */
    private boolean differsFromLastHtml(String html) {
        return html != null && !html.equals(lastInfoHtml);
    }

    /**
     * Marks the track current, hands the playlist to the service with autoplay off and starts it
     * with the play action and TRACK_INDEX. When the service is not bound the same intent is used
     * to bind; otherwise the seek bar is refreshed at once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // Requires the adapter set by setupList; adapter positions and playlist indexes are the
        // same here.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
            startService(intent);
            // Forces updateSeekBar to take the new track's title from the service.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Reuses a single toast, creating it on first use.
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
     * Managed dialogs are created once per id; their contents are filled on each showing by
     * onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        LayoutInflater factory;
    
        switch (id) {
            case ABOUT_DIALOG:
                return AboutDialogBuilder.buildAboutDialog(this);
                 
            case TRACK_INFO_DIALOG:
                {
                    factory = LayoutInflater.from(this);
                    // Kept so onPrepareDialog can fill the fields and onSaveInstanceState can read
                    // the scroll position.
                    trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                    dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
                }
                break;

             case GET_TRACK_INFO_DIALOG:
                {
                    // Indeterminate progress shown while track info loads; cancelling it goes to
                    // TaskCancelListener.
                    ProgressDialog pd = new ProgressDialog(this);
                    pd.setMessage(getString(R.string.getting_track_info));
                    pd.setIndeterminate(true);
                    pd.setOnCancelListener(new TaskCancelListener(this));
                    dialog = pd;
                }
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    /**
     * The item id is the list position set in onCreateContextMenu, and listOffset turns it into a
     * playlist index. Every handled group returns true, even when its feature switch skipped the
     * action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        if (itemId != -1) {
            int which = listOffset + itemId;
            switch (item.getGroupId()) {
                case CONTEXT_GROUP_RINGTONE:
                    if (ringtoneEnabled) {
                        setRingtone(which, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                case CONTEXT_GROUP_NOTIFICATION:
                    if (notificationEnabled) {
                        setRingtone(which, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                case CONTEXT_GROUP_ALARM:
                    if (alarmEnabled) {
                        setRingtone(which, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;

                case CONTEXT_GROUP_SHARE:
                    if (shareEnabled) {
                        // The share text is built for the selected item, not the playing one, and
                        // falls back to the app title.
                        Intent shareIntent = null;
                        Playlist p = playlist;
                        if (p != null) {
                            AudioItem audioItem = playlist.getItem(which);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;

                case CONTEXT_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(which);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            pendingTrackInfoItem = audioItem;
                            // Showing the progress dialog triggers onPrepareDialog, which starts
                            // the fetch for pendingTrackInfoItem.
                            showDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                    result = true;
                    break;

                case CONTEXT_GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(which);
                        // Only cacheable, non-live items are downloaded; a bound cache service is
                        // called directly, otherwise the request goes as a DOWNLOAD intent with
                        // autoplay on.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    result = true;
                    break;
                case CONTEXT_GROUP_DOWNLOAD_ONLY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(which);
                        // Same as the download case, but with autoplay off.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    result = true;
                    break;

                case CONTEXT_GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(which);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    result = true;
                    break;

                case CONTEXT_GROUP_PLAY:
                    playTrack(which);
                    result = true;
                    break;

                case CONTEXT_GROUP_PLAY_NOW:
                    playTrack(which);
                    result = true;
                    break;

                // Pauses only when the service plays this list and the chosen row is its current
                // track.
                case CONTEXT_GROUP_PAUSE: 
                    if (audioService != null && playlist != null) {
                        boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (matches) {
                            boolean sameItem = playlist.isCurrentIndex(which);
                            if (sameItem) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    result = true;
                    break;

                // Stops under the same rule as pause: this list and the current row only.
                case CONTEXT_GROUP_STOP: 
                    if (audioService != null && playlist != null) {
                        boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (matches) {
                            boolean sameItem = playlist.isCurrentIndex(which);
                            if (sameItem) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    result = true;
                    break;

                // For the track now playing from this list, the service seeks to 0 and the cached
                // progress is set to 0; for any other row only the cached progress is reset. Rows
                // are redrawn only when something was reset.
                case CONTEXT_GROUP_RESET: 
                    if (audioService != null && playlist != null) {
                        boolean reset = false;
                        boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (matches && playlist.isCurrentIndex(which)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(which), 0);
                            }
                            reset = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(which), 0);
                            reset = true;
                        }
                        if (reset) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;

                // Deletes the cached file directly when the cache service is bound, otherwise
                // through a DELETE intent.
                case CONTEXT_GROUP_DELETE_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(which);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    result = true;
                    break;
            }
        }
    
        // Unhandled groups and an item id of -1 fall through to the superclass.
        if (!result) 
            result = super.onContextItemSelected(item);

        return result;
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
     * Routes control clicks by view id; prev and next either go to the service or only move the
     * local cursor, depending on whether the service plays this list.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays the playlist's current index, or 0 when no playlist is held.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    svc.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", trackIndex);
                    svc.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(svc);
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
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                } else {
                    // When another list is playing, the local cursor moves back and rows are
                    // redrawn without starting playback.
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    // When another list is playing, the cursor advances as a manual change and
                    // rows are redrawn without starting playback.
                    if (playlist != null) {
                        playlist.moveToNext(TrackChangeReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } 
            else if (id == R.id.indicator_shuffle_box) {
                // SEQUENTIAL switches to SHUFFLE, and any other order switches back to SEQUENTIAL.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } 
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step.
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
                    default:
                        break;
                }
            } 
        }
    }

    /**
     * Inflates the controls, wires listeners and theme, restores saved fields, then either builds
     * the playlist at once or leaves it to the playlist manager.
     */
    @Override 
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        setContentView(R.layout.audio_list);

        ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
        if (vs != null) {
            vs.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own root id.
            vs.setInflatedId(View.NO_ID);
            View inflatedParent = vs.inflate();
            if (inflatedParent == null)  {
                vs.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)inflatedParent.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A color string the parser rejects leaves the default title color.
                        titleView.setTextColor(ColorParser.parseColor(BACKGROUND_COLOR));
                    } catch (IllegalArgumentException e) {}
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
            themeId = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, sActionBarStyler.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95488_background_image);
        }

        boolean hadDialog = false;
        if (extras != null) {
            showingTrackInfo = extras.getBoolean("ShowingTrackInfo");
            lastInfoHtml = extras.getString("LastBad7Html");
        	String info = "got mLastBad7Html: " + lastInfoHtml;
            pendingTrackInfoItem = (AudioItem)extras.getParcelable("GettingTrackInfo");
            // A fetch in progress or a dialog already shown counts as having had a dialog.
            hadDialog = pendingTrackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = extras.getString("TrackInfoTitle");
            trackInfoAlbum = extras.getString("TrackInfoAlbum");
            trackInfoArtist = extras.getString("TrackInfoArtist");
            trackInfoYear = extras.getString("TrackInfoYear");
            trackInfoShoutcast = extras.getString("TrackInfoShoutcast");
            trackInfoDescription = extras.getString("TrackInfoDescription");
            trackInfoScrollY = extras.getInt("TrackInfoScrollY", 0);
            statusText = extras.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = extras.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = extras.getBoolean("NeedRefreshAction");
            playlistExpandable = extras.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh create asks setupList to start playback.
        pendingInitialSeek = extras == null;

        // A new LOAD is sent only when the manager is idle. When the manager is already loading or
        // expanding, its result is left to the broadcasts handled by the manager receiver.
        if (!Audio95488_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio95488_track_types, R.array.Audio95488_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // A restored dialog loads with maximum age 0; otherwise a stored list up to one
                // day old is asked for.
                loadPlaylist(showingTrackInfo || hadDialog ? 0 : ONE_DAY);
            } else {
                // Tracks that cannot be expanded are read straight from the four resource arrays
                // and shown at once.
                playlist = new PlaylistExpander(this).
                    setId(PLAYLIST_PATH).
                    setTracks(this, R.array.Audio95488_track_files, R.array.Audio95488_track_titles, R.array.Audio95488_track_descriptions, R.array.Audio95488_track_types).
                    setSource(PlaylistSource.AUTOMATIC).
                    setPlayOrder(getShuffleMode()).
                    setRepeatMode(getRepeatMode()).
                    setOwner(getClass().getName()).
                    build();

                setupList(lv);
            }
        } else {
            if (extras == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio95488_track_types, R.array.Audio95488_track_files);
                // Without saved state the refresh action depends on the same expandability check.
                needRefreshAction = playlistExpandable;
            }
            if (Audio95488_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }      

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

        ThemeHelper2.apply(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotationValue = display.getRotation();
        }
    }
    
    /**
     * Items carry the list position as their id; the menu is built only for a valid index, and the
     * ringtone entry only on devices with telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = listOffset + info.position;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The share provider receives the intent built at this moment. The refresh item is kept only
     * when needRefreshAction is set, and a spinner requested earlier is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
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
     * Cancels the running info task and drops the service, pending item and background image
     * references.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);

        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A negative index is ignored; otherwise the row starts playing.
     */
    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(lv, v, position, id);
    }

    /**
     * Shuffle items leave handled false, so they also pass on to ThemeHelper and the superclass.
     * Repeat items act only while a playlist is held, and the go-to-current-track item always
     * shows the no-current-track toast.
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
                saveListState();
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
            case R.id.repeat_mode_off:
                {
                    Playlist playlist = this.playlist;
                    if (playlist != null) {
                        setRepeatMode(RepeatMode.OFF, null);
                        handled = true;
                    }
                }
                break;
            case R.id.repeat_mode_single:
                {
                    Playlist playlist = this.playlist;
                    if (playlist != null) {
                        setRepeatMode(RepeatMode.ONE_TRACK, null);
                        handled = true;
                    }
                }
                break;
            case R.id.repeat_mode_all:
                {
                    Playlist playlist = this.playlist;
                    if (playlist != null) {
                        setRepeatMode(RepeatMode.ALL_TRACKS, null);
                        handled = true;
                    }
                }
                break;
            case R.id.goto_current_track:
                {
                    Playlist playlist = this.playlist;
                    if (playlist != null) {
                        AudioService service = audioService;
                    }
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;
        }

        if (!handled) {
            handled = ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        } 

        return handled;
    }

    /**
     * Saves the list position each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        saveListState();
        configurationChanging = false;
    }

    /**
     * The info dialog hides the heading, divider and text of each empty section and restores the
     * description scroll after layout. The progress dialog starts the right lookup for
     * pendingTrackInfoItem, or posts an error when none is pending.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() == 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new ScrollRunnable3(this, sv));
                        }
                    }
                }
            }
        } else if (id == GET_TRACK_INFO_DIALOG) {
            AudioItem pendingItem = pendingTrackInfoItem;
            if (pendingItem != null) {
                boolean live = pendingItem.getSource().isLiveStream();
                if (live) {
                    // When the URI equals lastInfoHtml the stream is not queried again; empty
                    // metadata is posted instead.
                    if (differsFromLastHtml(pendingTrackInfoItem.getUri())) {
                        pendingTrackInfoItem = pendingItem;
                        LoadCallback callback = new LoadCallback(this, pendingItem);
                        MetadataTask2 task1 = new MetadataTask2(callback);
                        trackInfoTask = task1;
                        task1.execute(new String[] { pendingItem.getUri() });
                    } else {
                        postTrackInfo(pendingItem, TrackMetadata.empty());
                    }
                } else {
                    pendingTrackInfoItem = pendingItem;
                    TrackInfoCallback6 callback = new TrackInfoCallback6(this, pendingItem);
                    if (pendingItem.isAsset()) {
                        MetadataExtractTask task = new MetadataExtractTask(callback);
                        trackInfoTask = task;
                        try {
                            String uri = pendingItem.getUri();
                            // The asset path is prefixed with the playlist folder; for example,
                            // folder "music" and URI "a.mp3" give "music/a.mp3". Until the
                            // playlist is loaded, PLAYLIST_PATH is its folder.
                            String folder = playlist != null ? playlist.getFolder() : PLAYLIST_PATH;
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            // A failure to open the asset clears the task and pending item and
                            // posts TrackInfoRunnable3 in place of a result.
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnable3(this, pendingItem));
                            }
                        }
                    } else {
                        // Non-asset, non-live items have their metadata loaded from the URI.
                        MetadataLoadTask task2 = new MetadataLoadTask(callback);
                        trackInfoTask = task2;
                        task2.execute(new String[] { pendingItem.getUri() });
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable3(this));
                }
            }
        }
    }

    /**
     * Checks the submenu items that match the current shuffle and repeat modes, with unknown
     * repeat modes shown as off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                PlayOrder playOrder = getShuffleMode();
                int itemId = (playOrder == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem menuItem = subMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int itemId;
                switch (mode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single; 
                        break; 
                    case ALL_TRACKS:   
                        itemId = R.id.repeat_mode_all; 
                        break;
                    case OFF:  
                    default:
                        itemId = R.id.repeat_mode_off; 
                        break; 
                }
                MenuItem menuItem = subMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists: an EXPANDED status triggers a fresh expansion and a SAVED one
     * a load with one-day maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.isEnabled();
            PlaylistStatus status = Audio95488_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                 expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                 loadPlaylist(ONE_DAY);
            }
        }
    }

    /**
     * Held until onResume, once the list has been set up.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        listState = state.getParcelable("listState");
    }

    private Parcelable listState;

    /**
     * Applies the restored list scroll state once, then clears it.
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

    /**
     * Marks the coming restart as a configuration change; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys must match those read in onCreate. The dialog scroll offset is saved only while the
     * info dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastInfoHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the cache service on every start, and the player service with the START action unless
     * a bind is pending. Each receiver is registered only when its field is null, which onStop
     * ensures, and the seek bar is refreshed last.
     */
    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        AdManager.onActivityStarted(this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlaybackMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio95488$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio95488$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

            filter.addAction("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio95488$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        } 

        updateSeekBar();

    }

    /**
     * Undoes onStart: unbinds the cache service, saves an expandable playlist unless the manager
     * is saving or expanding, cancels the load task, unbinds the player and unregisters each
     * receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unbindService(cacheConnection);

        if (playlistExpandable && !Audio95488_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (listLoadTask != null) {
            listLoadTask.cancel(true);
            listLoadTask = null;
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
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
   }
}

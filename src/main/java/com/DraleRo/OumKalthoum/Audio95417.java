/*
 * Runs the track-list screen for one bundled playlist. It lists the tracks, offers play, pause,
 * previous, next, shuffle and repeat controls, and drives playback by sending action intents to a
 * bound AudioService. The playlist is built straight from resource arrays, or, when it is
 * expandable, comes from a playlist manager service that loads or expands it and answers with
 * broadcasts handled by Audio95417PlaylistManagerReceiver. Audio95417AudioServiceReceiver feeds
 * player state back into the seek bar, time labels and buttons. Shuffle and repeat choices persist
 * in shared preferences and are pushed to both this screen's playlist and the service's, while
 * services are bound and receivers registered in onStart and released in onStop.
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

public class Audio95417 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Shared by every instance; onCreate passes its answer for this screen and the key "list" to
     * the action bar setup as the home-as-up flag.
     */
    private static HomeAsUpHelper sHelper = new HomeAsUpHelper();
    static boolean autoPlayEnabled = true;
    /**
     * Background task that onStop cancels with interruption and drops when one is present.
     */
    private CacheSyncTask7 expandTask;
    /**
     * Registered in onStart and unregistered in onStop; a non-null value marks it as registered,
     * which keeps onStart from registering it twice.
     */
    private Audio95417PlaylistManagerReceiver playlistReceiver;
    /**
     * Content view of the track info dialog (id 2), created in onCreateDialog and read by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog's scroll view, captured in onSaveInstanceState and
     * read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Texts for the track info dialog sections. onPrepareDialog hides each section whose string is
     * null or empty, and all six are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while the progress dialog (id 3) is up. It is saved under
     * "GettingTrackInfo" so a recreated screen knows a request was pending, and it is cleared by
     * showTrackInfo and onDestroy.
     */
    AudioItem pendingTrackInfo;
    /**
     * The running metadata task, kept so onDestroy can cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Compared with a live stream's uri before a metadata fetch; an equal value skips the fetch.
     * Volatile, so a value written on any thread is visible on the main thread. Saved under
     * "LastBad7Html".
     */
    volatile String lastHtml;
    /**
     * True when the resource arrays describe a playlist that goes through the playlist manager; it
     * decides whether the screen loads, saves and refreshes through that service.
     */
    private boolean playlistExpandable;
    /**
     * True only for a fresh creation without a saved bundle. bindListView uses it to auto-start
     * the first track once, then clears it.
     */
    boolean initialLoad;
    /**
     * Set when the system asks to retain state across a configuration change, and reset in
     * onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state taken from the saved bundle; onResume applies it and drops it.
     */
    private Parcelable savedListState;
    /**
     * Refresh action found in onCreateOptionsMenu; null before the menu exists or when no refresh
     * action is wanted.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request that arrived before the refresh item existed, so
     * onCreateOptionsMenu can show the spinner later; saved as "StartProgressWhenActionReady".
     */
    private boolean progressPending;
    /**
     * Keeps the refresh action in the options menu; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track info dialog is on screen. It is restored from the bundle and makes
     * onCreate pass a maximum age of 0 when loading the playlist.
     */
    boolean showingTrackInfo;
    /**
     * Added to each adapter position to turn it into a playlist index, in the context menu and
     * list click handlers.
     */
    private int listOffset;
    /**
     * This screen's playlist. The playlist manager receiver replaces it on each load or expand,
     * and it is compared with the service's playlist to decide whether this screen owns playback.
     */
    Playlist playlist;
    PlaylistLoadTask playlistLoader;
    /**
     * refreshSeekBar looks this up again on every call and onStop nulls it, so no view is kept
     * after stop.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    /**
     * Cleared when a new track starts and on stop; refreshSeekBar treats null as the cue to reload
     * the title from the service.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text put in the title line. It is saved and restored, and the audio receiver compares
     * it with the no-track string.
     */
    String statusText;
    /**
     * Bound playback service; null until the service connection supplies it and again after
     * onDestroy.
     */
    AudioService audioService;
    private Audio95417AudioServiceReceiver audioServiceReceiver;
    boolean pendingListSync;
    /**
     * Bound cache service, or null; cache actions fall back to starting the service with an intent
     * when it is null.
     */
    AudioCacheService audioCacheService;
    private Audio95417SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme is not resolved yet; onCreate then reads it from ThemeHelper.
     */
    int themeIndex;
    /**
     * Read from podcast preferences in each onStart.
     */
    private PlaybackMode playerType;
    private Toast toast;
    /**
     * True while the audio service connection is held; onStop unbinds only when it is set.
     */
    boolean serviceBound;
    /**
     * Set when a bind call is made and cleared in onStop, so onStart and playTrackAt do not issue
     * a second bind while the first is still connecting.
     */
    private boolean serviceBindRequested;
    /**
     * Feature switches for the context menu and the share action; the constructor starts each of
     * them as true.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    boolean finishing;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * activity, the main thread.
     */
    private final Handler handler;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation;
    /**
     * Connection callbacks for the audio and cache services; unbindService must be given the same
     * instance that bindService was given.
     */
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * The audio receiver starts it in the Paused state and stops it in the other states, making
     * the current-time label visible again after each stop.
     */
    ProgressTicker progressTimer;
    /**
     * Posted one second ahead by refreshSeekBar while the service is playing.
     */
    Runnable progressRunnable;
    
    /**
     * Sets the defaults before onCreate runs: streaming mode, no bind yet, every context feature
     * on, and -1 for the unknown theme and rotation.
     */
    public Audio95417() {
        super();
        this.themeIndex = -1;
        this.playerType = PlaybackMode.STREAM;
        this.toast = null;
        this.serviceBound = false;
        this.serviceBindRequested = false;
        this.ringtoneEnabled = true;
        this.notificationEnabled = true;
        this.alarmEnabled = true;
        this.shareEnabled = true;
        this.shareMenuEnabled = true;
        this.finishing = false;
        this.handler = new Handler();
        this.rotation = -1;
        this.audioServiceConnection = new Audio95417ServiceConnection(this);
        this.cacheServiceConnection = new Audio95417CacheConnection(this);
        this.progressTimer = new ProgressTicker(new Audio95417BlinkRunnable(this));
        this.progressRunnable = new Audio95417ProgressRunnable(this);
    }
    
    /**
     * Builds "title (album, artist, year)" from the non-empty parts, appends the uri when the item
     * asks for it, and wraps the result in the listening_to string. For title "Song", no album,
     * artist "Art" and year "1960" the text is "Song (Art, 1960)"; with no extra parts it is just
     * "Song". Without a title the uri alone is used, and a null item gives the string formatted
     * with empty text.
     */
    private String getNowPlayingText(final AudioItem audioItem) {
        String string = "";
        if (audioItem != null) {
            final String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                final String album = audioItem.getAlbum();
                final String artist = audioItem.getArtist();
                final String year = audioItem.getYear();
                final boolean b = album != null && album.length() > 0;
                final boolean b2 = artist != null && artist.length() > 0;
                final boolean b3 = year != null && year.length() > 0;
                if (b || b2 || b3) {
                    string = title + " (";
                    if (b) {
                        string += album;
                        if (b2) {
                            string = string + ", " + artist;
                        }
                        if (b3) {
                            string = string + ", " + year;
                        }
                    }
                    else if (b2) {
                        string += artist;
                        if (b3) {
                            string = string + ", " + year;
                        }
                    }
                    else if (b3) {
                        string += year;
                    }
                    string += ")";
                }
                else {
                    string = title;
                }
                // The uri goes after the title text, separated by a single space.
                if (audioItem.showsUri()) {
                    if (string.length() > 0) {
                        string += " ";
                    }
                    string += audioItem.getUri();
                }
            }
            else {
                // Without a title the uri stands for the whole text, and album, artist and year
                // are ignored.
                final String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    string = audioItem.getUri();
                }
            }
        }
        return this.getString(R.string.listening_to, string);
    }
    
    /**
     * n is a playlist index and n2 the sound type passed to SetRingtoneService: 1 ringtone, 2
     * notification, 4 alarm, as getSoundTypeName names them. Each failing check shows a long toast
     * instead: external storage not mounted, no playlist, an invalid index, a live stream, or a
     * ringtone on a device without telephony. On success the item, the playlist folder and the
     * type go to the service, and the receiver registered in onStart listens for its RINGTONE_SET
     * and ERROR broadcasts.
     */
    private void setAsSound(final int n, final int n2) {
        // "mounted" is the state of external storage that is present with read and write access;
        // other states, such as read-only or removed, are refused.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem audioItem = null;
                if (this.playlist.isValidIndex(n)) {
                    audioItem = this.playlist.getItem(n);
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(n2)), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.hasTelephony() && n2 == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", n2);
                        this.startService(intent);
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
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(n2)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager service to read the saved playlist JSON file, passing n as its
     * maximum age in milliseconds. The answer arrives later as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast, and the second makes the receiver expand the playlist from
     * resources instead. Callers pass 86,400,000 (24 hours) or 0.
     */
    private void requestPlaylistLoad(final long n) {
        final Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.action.LOAD", null, this, Audio95417_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95417_playlist.json");
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", n);
        this.startService(intent);
    }
    
    /**
     * Shows this.playlist in the list, creating the adapter once and afterwards only swapping its
     * playlist, then scrolls to the position saveListPosition stored. On the first bind after a
     * fresh creation it also starts track 0 when the service is idle, or paused on a different
     * playlist, so a paused session of this same playlist is left as it is. The playlist manager
     * receiver calls it after each load or expand.
     */
    void bindListView(final ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio95417));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            // getPreferences(0) is the private per-activity file that saveListPosition writes;
            // keys that are not there restore to the top of the list.
            final SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
            }
            // Needs a bound service as well as a playlist; when either is null, initialLoad stays
            // true and a later call can still auto-start.
            if (this.initialLoad && this.playlist != null && this.audioService != null) {
                final boolean containsPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || (this.audioService.isPaused() && !containsPlaylist)) {
                    this.playTrackAt(0);
                }
                this.initialLoad = false;
            }
        }
    }
    
    // Fills the track info fields for a live stream from the server's metadata.
    final void applyTrackMetadata(final AudioItem audioItem, final TrackMetadata metadata) {
        // The test compares references with what TrackMetadata.empty() returns, so only that value
        // or null takes the plain branch. With a song title the dialog title is the station title,
        // a blank line, then the song: "Radio X" and "Tune" give "Radio X\n\nTune" on a system
        // whose separator is "\n".
        if (metadata != null && metadata != TrackMetadata.empty()) {
            final String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = audioItem.getTitle() + separator + separator + metadata.getSongTitle();
            }
            else {
                this.trackInfoTitle = audioItem.getTitle();
            }
            // Five lines: online or offline (a status of 0 means offline), current and unique
            // listeners, peak listeners, maximum listeners and bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? this.getString(R.string.metadata_status_online)
                    : this.getString(R.string.metadata_status_offline)).append(separator)
                    .append(this.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
                    .append(this.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(separator)
                    .append(this.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(separator)
                    .append(this.getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
        }
        else {
            this.trackInfoTitle = audioItem.getTitle();
            this.trackInfoShoutcast = "";
        }
        // A stream has no artist, album or year, so these are cleared, which hides their sections
        // in onPrepareDialog.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.getDescription();
    }
    
    /**
     * Called when a metadata fetch finishes. Clearing infoTask and pendingTrackInfo first marks
     * the request as done, so onSaveInstanceState no longer saves it and onDestroy has nothing to
     * cancel. The dialog work is posted to the handler and runs on the main thread after the
     * current message.
     */
    void showTrackInfo(final AudioItem audioItem, final TrackMetadata trackMetadata) {
        this.infoTask = null;
        this.pendingTrackInfo = null;
        if (this.handler != null) {
            this.handler.post(new Audio95417PendingLoadRunnable(this, audioItem, trackMetadata));
        }
    }
    
    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(final PlayOrder playOrder) {
        final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playOrder) {
                case SEQUENTIAL: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }
    
    /**
     * Applies an order to both the screen's playlist and the service's, shuffling each for
     * SHUFFLE, then updates the icon, stores the mode name under "PLAYLIST_MODE" and toasts s when
     * it is non-empty. A service playlist that already has the same order as the freshly shuffled
     * screen playlist is left alone, so the two stay in step; otherwise it is shuffled on its own.
     * Menu callers pass null and get no toast.
     */
    private void setPlaylistMode(final PlayOrder playOrder, final String s) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist playlist = null;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                boolean isCopyOf = false;
                if (this.playlist != null) {
                    isCopyOf = playlist.hasSameOrder(this.playlist);
                }
                if (!isCopyOf) {
                    playlist.shuffle();
                }
            }
        }
        this.updateShuffleIndicator(playOrder);
        // The named file "com.DraleRo.OumKalthoum.AudioActivity" is shared with getPlaylistMode
        // and getRepeatMode, which read the same keys; commit writes synchronously before it
        // returns.
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playOrder.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }
    
    /**
     * Maps each repeat mode to its icon; an unknown mode shows the off icon.
     */
    void updateRepeatIndicator(final RepeatMode repeatMode) {
        final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }
    
    /**
     * Same pattern as setPlaylistMode without shuffling: service, playlist, icon, the
     * "REPEAT_MODE" preference, then the optional toast.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        this.updateRepeatIndicator(repeatMode);
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }
    
    /**
     * b says whether the player is playing. It is ANDed with isPlaybackActive, so the pause button
     * shows only when this screen's playlist is the one in the service. Exactly one of play and
     * pause ends up visible when both views exist. The buttons are looked up on first use and
     * cached.
     */
    void updatePlayPauseButtons(boolean b) {
        b = (b && this.isPlaybackActive());
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (b) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (b) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    // True when the cache service has a local file for the given uri.
    final boolean isCached(final String uri) {
        // The path comes from the cache service, so the answer is false whenever that service is
        // not bound or the uri is empty.
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * A null lastHtml counts as different from any non-null s; a null s never counts as different.
     */
    private boolean isDifferentFromLastHtml(final String s) {
        return s != null && !s.equals(this.lastHtml);
    }
    
    /**
     * Makes currentIndex the playlist's current track, hands the playlist to the service with
     * autoplay off, and starts the service with its play action and the index. Nothing beyond the
     * index change happens when the adapter has no item there or the service is not bound.
     * Clearing trackTitleView makes the next refreshSeekBar fetch the new title from the service.
     */
    void playTrackAt(final int currentIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(currentIndex);
        }
        if ((AudioItem)this.getListAdapter().getItem(currentIndex) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", currentIndex);
            this.startService(intent);
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.serviceBindRequested = true;
                // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not
                // running; when already bound, the seek bar is refreshed at once instead.
                this.bindService(intent, this.audioServiceConnection, 1);
            }
            else {
                this.refreshSeekBar();
            }
        }
    }
    
    /**
     * One Toast is reused with its text replaced, so quick repeated taps update a single message
     * instead of queuing several.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }
    
    /**
     * Only types 1, 2 and 4 are valid; any other value throws IllegalArgumentException.
     */
    private String getSoundTypeName(final int n) {
        switch (n) {
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
            case 1: {
                return this.getString(R.string.ringtone);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + n);
            }
        }
    }
    
    private void setTotalTime(final String text) {
        if (this.timeTotalView == null) {
            this.timeTotalView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.timeTotalView != null) {
            this.timeTotalView.setText(text);
        }
    }
    
    final void setCurrentTime(final String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }
    
    /**
     * Asks the playlist manager to build the playlist from the four resource arrays (files,
     * titles, descriptions, types) and to save it as JSON afterwards. The playlist shell with id,
     * source, order, repeat mode and owner is handed over through the manager's static
     * setCurrentPlaylist before the intent is sent, since the intent carries only resource ids.
     * The spinner started here is hidden when PLAYLIST_EXPANDED or an ERROR_EXPANDING status
     * arrives. If no shell can be built, the current playlist is shown again with a toast.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio95417_PlaylistManager.class);
        final Playlist playlist = new PlaylistExpander(this).setId("Audio95417/playlist_527128_499528_95417").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (playlist != null) {
            Audio95417_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95417_track_files);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95417_track_titles);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95417_track_descriptions);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95417_track_types);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95417_playlist.json");
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.bindListView(this.getListView());
        }
    }
    
    /**
     * Stores the text in statusText before showing it, so it is saved with the instance state even
     * when the view is not found.
     */
    final void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }
    
    /**
     * Reads the stored mode name, defaulting to OFF. Enum valueOf throws IllegalArgumentException
     * for a name that is not a constant, so the key must only hold names written by setRepeatMode.
     * The playlist, service and OFF fallbacks apply only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode optimal = null;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            optimal = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (optimal == null) {
            if (this.playlist != null) {
                optimal = this.playlist.getRepeatMode();
            }
            else if (this.audioService != null) {
                optimal = this.audioService.getRepeatMode();
            }
            else {
                optimal = RepeatMode.OFF;
            }
        }
        return optimal;
    }
    
    /**
     * Same lookup as getRepeatMode for the "PLAYLIST_MODE" key, defaulting to SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder optimal = null;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            optimal = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (optimal == null) {
            if (this.playlist != null) {
                optimal = this.playlist.getPlayOrder();
            }
            else if (this.audioService != null) {
                optimal = this.audioService.getPlayOrder();
            }
            else {
                optimal = PlayOrder.SEQUENTIAL;
            }
        }
        return optimal;
    }
    
    /**
     * Stores the first visible row and its top offset in pixels, so bindListView can restore the
     * scroll with setSelectionFromTop. If row 5 is first and 12 pixels of it are scrolled off,
     * listIndex is 5 and listTop is -12; an empty list stores 0 for the offset. The player state
     * name and current index are saved too when a playlist exists.
     */
    private void saveListPosition() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        final int n = (child == null) ? 0 : child.getTop();
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", n);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }
    
    /**
     * True when the service is bound and holds the same playlist as this screen. The controls and
     * the audio receiver use it to decide whether the service's state concerns this screen.
     */
    final boolean isPlaybackActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }
    
    /**
     * A null TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means no phone
     * radio.
     */
    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Builds a plain-text ACTION_SEND intent. The text comes first from the service's now-playing
     * text wrapped in listening_to, unless it equals the no_track string, plus the uri for items
     * that show it; then from the current item of this screen's playlist; and last from "listening
     * to" with the app title. The service's text is used whenever it has a track, even one from
     * another playlist.
     */
    private Intent buildShareIntent() {
        String nowPlayingText = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                nowPlayingText = this.getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.showsUri()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += currentItem.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            nowPlayingText = this.getNowPlayingText(this.playlist.getCurrentItem());
        }
        if (nowPlayingText.length() == 0) {
            nowPlayingText = this.getString(R.string.listening_to, ThemeHelper.getAppTitle(this, this.themeIndex));
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", nowPlayingText);
        return intent;
    }
    
    /**
     * Shows an indeterminate spinner in place of the refresh action. Before the options menu
     * exists the request is only recorded in progressPending, and onCreateOptionsMenu calls this
     * again once it finds the item.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        }
        else {
            this.progressPending = true;
        }
    }
    
    /**
     * Restores the refresh icon and also drops a request that was still waiting for the menu.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressPending = false;
    }
    
    /**
     * Syncs the seek bar, time labels, title and buttons with the service. The bar is enabled only
     * while this screen's playlist is the service's; otherwise only the enabled flag changes. A
     * position or duration of -1 from the service shows "0:00". While playing, progressRunnable is
     * posted for one second later, and each call attaches a new seek listener in place of the old
     * one.
     */
    final void refreshSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            final boolean b = this.audioService != null && this.isPlaybackActive();
            this.seekBar.setEnabled(b);
            if (b) {
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    final int position = this.audioService.getPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    final int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        this.setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        this.setTotalTime("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
                this.seekBar.setOnSeekBarChangeListener(new Audio95417SeekListener(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
        }
    }
    
    /**
     * Hands the playlist to the manager through its static slot, then asks it to write the JSON
     * file; the PLAYLIST_SAVED broadcast that answers needs no action in the receiver.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.action.SAVE", null, this, Audio95417_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95417_playlist.json");
        Audio95417_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);
    }
    
    @Override
    protected void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
    }
    
    /**
     * Notifies the ad manager before the default back handling finishes the screen.
     */
    @Override
    public void onBackPressed() {
        AdManager.onActivityPostResume(this);
        super.onBackPressed();
    }
    
    /**
     * Dispatches the control buttons by view id. Play, pause and stop are sent to the service when
     * it is bound. Previous and next go through the service only when this screen's playlist is
     * the active one; otherwise they move the local cursor and redraw the list, so the highlighted
     * row changes without starting playback.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Play starts from the playlist's current index, or 0 when there is no
                    // playlist; the service is given this playlist first, so it plays this list.
                    int currentIndex = 0;
                    if (this.playlist != null) {
                        currentIndex = this.playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", currentIndex);
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (this.isPlaybackActive()) {
                    this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlaybackActive()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.moveToNext(TrackChangeReason.MANUAL);
                    final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two orders based on the stored mode, not on the
                // playlist's own order.
                if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the
                // new mode.
                switch (this.getRepeatMode()) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * The item id is the adapter position set in onCreateContextMenu, and listOffset turns it into
     * a playlist index n. The group id picks the action: 1, 2 and 3 set a ringtone, notification
     * or alarm sound (types 1, 2, 4); 4 shares; 6 opens the track info progress dialog; 14 and 15
     * play; 11 and 12 download to the cache with or without autoplay; 13 cancels a download; 16
     * pauses; 17 stops; 18 resets the saved position; 19 deletes the cached file. Unknown groups
     * and an id of -1 go to the superclass, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        boolean contextItemSelected = true;
        final int itemId = menuItem.getItemId();
        if (itemId != -1) {
            final int n = this.listOffset + itemId;
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (this.ringtoneEnabled) {
                        this.setAsSound(n, 1);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.notificationEnabled) {
                        this.setAsSound(n, 2);
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.alarmEnabled) {
                        this.setAsSound(n, 4);
                        break;
                    }
                    break;
                }
                case 4: {
                    if (this.shareEnabled) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            final AudioItem shareItem = this.playlist.getItem(n);
                            if (shareItem != null) {
                                final String nowPlayingText = this.getNowPlayingText(shareItem);
                                String string = nowPlayingText;
                                if (nowPlayingText.length() == 0) {
                                    string = this.getString(R.string.listening_to, ThemeHelper.getAppTitle(this, this.themeIndex));
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", string);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(n);
                        if (item != null) {
                            item.getSource().isLiveStream();
                            // Storing the item before showDialog(3) lets onPrepareDialog start the
                            // metadata fetch for it.
                            this.pendingTrackInfo = item;
                            this.showDialog(3);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 14: {
                    this.playTrackAt(n);
                    break;
                }
                case 15: {
                    this.playTrackAt(n);
                    break;
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item2 = this.playlist.getItem(n);
                        // Live streams and items that are not cacheable are skipped. With the
                        // cache service bound the download starts directly; otherwise the service
                        // is started with a DOWNLOAD intent carrying the uri and the autoplay
                        // flag.
                        if (item2 != null && item2.isCacheable() && !item2.getSource().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(item2.getUri(), false, true);
                                break;
                            }
                            final Intent intent2 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item2.getUri());
                            intent2.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
                            this.startService(intent2);
                            break;
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item3 = this.playlist.getItem(n);
                        if (item3 != null && item3.isCacheable() && !item3.getSource().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(item3.getUri(), false, false);
                                break;
                            }
                            final Intent intent3 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item3.getUri());
                            intent3.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                            this.startService(intent3);
                            break;
                        }
                    }
                    break;
                }
                case 13: {
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem item4 = this.playlist.getItem(n);
                        if (item4 != null) {
                            this.audioCacheService.cancelDownload(item4.getUri());
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null) {
                        // Stop and pause apply only when n is the current track of the playlist
                        // the service is playing.
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 16: {
                    if (this.audioService != null && this.playlist != null) {
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                            break;
                        }
                        break;
                    }
                    break;
                }
                // Resets the stored progress of track n to 0, and when n is the playing track the
                // service also seeks to the start. When no cache service is bound and n is not
                // playing, nothing changes and the list is not redrawn.
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean notifyDataSetChanged = false;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUriAt(n), 0);
                            }
                            notifyDataSetChanged = true;
                        }
                        else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUriAt(n), 0);
                            notifyDataSetChanged = true;
                        }
                        if (notifyDataSetChanged) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item5 = this.playlist.getItem(n);
                        if (item5 != null) {
                            // Deletes the cached file directly when the service is bound,
                            // otherwise through a DELETE intent.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCache(item5.getUri());
                                break;
                            }
                            final Intent intent4 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item5.getUri());
                            this.startService(intent4);
                            break;
                        }
                        break;
                    }
                    break;
                }
                default: {
                    contextItemSelected = super.onContextItemSelected(menuItem);
                    break;
                }
            }
        }
        else {
            contextItemSelected = super.onContextItemSelected(menuItem);
        }
        return contextItemSelected;
    }
    
    /**
     * Sets up the layout and controls, restores the saved dialog and title state, and obtains a
     * playlist. If the playlist manager is idle, an expandable playlist is loaded from its JSON
     * file and arrives later by broadcast, while a fixed one is built from the resource arrays and
     * shown at once. If the manager is still busy from an earlier instance, the screen waits for
     * its broadcast and only restores the spinner while expanding.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 lets the inflated layout keep its own id.
            viewStub.setInflatedId(-1);
            final View inflate = viewStub.inflate();
            if (inflate == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    // A bad color string throws IllegalArgumentException, which is swallowed so
                    // the default color stays.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton prev = (ImageButton)this.findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        final ImageButton next = (ImageButton)this.findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        final View viewById = this.findViewById(R.id.indicator_shuffle_box);
        if (viewById != null) {
            viewById.setOnClickListener(this);
        }
        final View viewById2 = this.findViewById(R.id.indicator_repeat_box);
        if (viewById2 != null) {
            viewById2.setOnClickListener(this);
        }
        if (this.themeIndex == -1) {
            this.themeIndex = ThemeHelper.getThemeId((Context)this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ThemeHelper.setupActionBar(supportActionBar, false, Audio95417.sHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, supportActionBar, this.themeIndex);
        }
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio95417_background_image);
        }
        boolean b = false;
        boolean b2 = false;
        // Restores what onSaveInstanceState wrote. b records that a track info request was
        // pending, and b2 carries it to the load below.
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastHtml = bundle.getString("LastBad7Html");
            this.pendingTrackInfo = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.pendingTrackInfo != null) {
                b = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
            b2 = b;
        }
        this.initialLoad = (bundle == null);
        if (!Audio95417_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95417_track_types, R.array.Audio95417_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long n;
                // A visible or pending track info dialog passes a maximum age of 0; otherwise
                // 86,400,000 ms (24 hours) is passed.
                if (this.showingTrackInfo || b2) {
                    n = 0L;
                }
                else {
                    n = 86400000L;
                }
                this.requestPlaylistLoad(n);
            }
            else {
                this.playlist = new PlaylistExpander(this).setId("Audio95417/playlist_527128_499528_95417").setTracks(this, R.array.Audio95417_track_files, R.array.Audio95417_track_titles, R.array.Audio95417_track_descriptions, R.array.Audio95417_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                this.bindListView(listView);
            }
        }
        else {
            // Only a fresh start recomputes these; a restored instance keeps the bundle's values.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95417_track_types, R.array.Audio95417_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio95417_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ThemeHelper2.apply(this);
        // Records the display rotation at creation.
        final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.rotation = defaultDisplay.getRotation();
        }
    }
    
    /**
     * Items use the adapter position as their id, and onContextItemSelected adds listOffset to it
     * again. Only groups 6, 1, 2, 3 and 4 are added here. The ringtone entry also needs telephony,
     * and the track info entry needs an item at the index. With no playlist or an invalid index
     * nothing is added.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        final int n = adapterContextMenuInfo.position + this.listOffset;
        if (this.playlist != null) {
            if (this.playlist.isValidIndex(n)) {
                final AudioItem item = this.playlist.getItem(n);
                if (item != null) {
                    contextMenu.setHeaderTitle(item.getTitle());
                    contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (this.ringtoneEnabled && this.hasTelephony()) {
                    contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (this.notificationEnabled) {
                    contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (this.alarmEnabled) {
                    contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (this.shareEnabled) {
                    contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }
    
    /**
     * Dialog 0 is the about box, 2 the track info dialog whose view is kept in trackInfoView for
     * onPrepareDialog, and 3 an indeterminate progress dialog shown while metadata loads;
     * cancelling it goes to Audio95417CancelTaskListener.
     */
    @Override
    protected Dialog onCreateDialog(final int n) {
        Dialog dialog = null;
        switch (n) {
            case 0: {
                dialog = AboutDialogBuilder.buildAboutDialog(this);
                break;
            }
            case 2: {
                final LayoutInflater from = LayoutInflater.from(this);
                this.trackInfoView = from.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Audio95417ClickListener(this)).setOnCancelListener(new Audio95417CancelListener(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog dialog2 = new ProgressDialog(this);
                dialog = dialog2;
                dialog2.setMessage(this.getString(R.string.getting_track_info));
                dialog2.setIndeterminate(true);
                dialog2.setOnCancelListener(new Audio95417CancelTaskListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(n);
                break;
            }
        }
        return dialog;
    }
    
    /**
     * The share provider gets an intent built now, so it describes what was playing when the menu
     * was created. The refresh item is kept only when needRefreshAction is set, and a spinner
     * recorded in progressPending is shown as soon as the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels a running metadata task with interruption, forgets the pending item and the service
     * reference, and detaches the background image's drawables so the view no longer holds them.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingTrackInfo = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }
    
    /**
     * Converts the row position to a playlist index and plays it; a negative index is skipped, but
     * the click still reaches the superclass.
     */
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int n, final long n2) {
        final int n3 = this.listOffset + n;
        if (n3 >= 0) {
            this.playTrackAt(n3);
        }
        super.onListItemClick(listView, view, n, n2);
    }
    
    /**
     * b marks the item as handled here, and unhandled ids go to ThemeHelper and then to the
     * superclass. The repeat items act only when a playlist exists. Refresh saves the scroll
     * position first, so bindListView can restore it after the expanded playlist arrives.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean b = false;
        switch (menuItem.getItemId()) {
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    b = true;
                }
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                b = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    b = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    b = true;
                }
                break;
            }
            // This entry shows the no-current-track toast in every state and counts as handled.
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    final AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                b = true;
                break;
            }
            case R.id.refresh: {
                this.saveListPosition();
                this.expandPlaylist();
                b = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.buildShareIntent());
                b = true;
                break;
            }
        }
        return b || ThemeHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }
    
    /**
     * Saves the scroll position and player state each time the screen leaves the foreground, then
     * clears the flag set by onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        this.saveListPosition();
        this.retainingConfig = false;
    }
    
    /**
     * Runs each time a dialog is shown. For 2 it fills the track info view: the title falls back
     * to a no-title string, and artist, album, year, stream status and description each show their
     * heading, divider and text only when the string is non-empty. For 3 it starts the fetch for
     * pendingTrackInfo: live streams go to MetadataTask2 by uri, bundled assets to
     * MetadataExtractTask through an asset file descriptor, and other items to MetadataLoadTask.
     * Without a pending item a runnable is posted instead.
     */
    @Override
    protected void onPrepareDialog(final int n, final Dialog dialog) {
        super.onPrepareDialog(n, dialog);
        switch (n) {
            case 2: {
                // Filling is skipped when the dialog is not flagged as showing or its view was not
                // created.
                if (!this.showingTrackInfo || this.trackInfoView == null) {
                    break;
                }
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    }
                    else {
                        textView.setText(R.string.track_has_no_title);
                    }
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.VISIBLE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.GONE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.VISIBLE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.GONE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.VISIBLE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.GONE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.VISIBLE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        // The scroll runnable is posted to the scroll view, so it runs after the
                        // new text has been laid out.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Audio95417ScrollRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.GONE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 3: {
                final AudioItem pendingTrackInfo = this.pendingTrackInfo;
                if (pendingTrackInfo != null) {
                    if (pendingTrackInfo.getSource().isLiveStream()) {
                        // A uri equal to lastHtml skips the fetch and goes straight to
                        // showTrackInfo with empty metadata.
                        if (this.isDifferentFromLastHtml(pendingTrackInfo.getUri())) {
                            this.pendingTrackInfo = pendingTrackInfo;
                            final Audio95417ItemCallback audio95417ItemCallback = new Audio95417ItemCallback(this, pendingTrackInfo);
                            final MetadataTask2 metadataTask = new MetadataTask2(audio95417ItemCallback);
                            this.infoTask = metadataTask;
                            metadataTask.execute(new String[] { pendingTrackInfo.getUri() });
                        }
                        else {
                            this.showTrackInfo(pendingTrackInfo, TrackMetadata.empty());
                        }
                    }
                    else {
                        this.pendingTrackInfo = pendingTrackInfo;
                        final Audio95417LoadCallback loadCallback = new Audio95417LoadCallback(this, pendingTrackInfo);
                        if (pendingTrackInfo.isAsset()) {
                            final MetadataExtractTask extractTask = new MetadataExtractTask(loadCallback);
                            this.infoTask = extractTask;
                            try {
                                final String uri = pendingTrackInfo.getUri();
                                // Assets sit under the playlist folder: folder
                                // "Audio95417/playlist_527128_499528_95417" and uri "track.mp3"
                                // open "Audio95417/playlist_527128_499528_95417/track.mp3", and an
                                // empty folder opens the uri alone.
                                final String folder = this.playlist != null ? this.playlist.getFolder() : "Audio95417/playlist_527128_499528_95417";
                                String s;
                                if (folder != null && !"".equals(folder)) {
                                    s = folder + "/" + uri;
                                }
                                else {
                                    s = uri;
                                }
                                extractTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(s) });
                            }
                            catch (IOException ex) {
                                ex.printStackTrace();
                                this.infoTask = null;
                                this.pendingTrackInfo = null;
                                if (this.handler != null) {
                                    this.handler.post(new Audio95417LoadRunnable(this, pendingTrackInfo));
                                }
                            }
                        }
                        else {
                            final MetadataLoadTask loadTask = new MetadataLoadTask(loadCallback);
                            this.infoTask = loadTask;
                            loadTask.execute(new String[] { pendingTrackInfo.getUri() });
                        }
                    }
                }
                else if (this.handler != null) {
                    this.handler.post(new Audio95417ToastRunnable(this));
                }
                break;
            }
        }
    }
    
    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                final MenuItem item2 = subMenu.findItem((this.getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item2 != null) {
                    item2.setChecked(true);
                }
            }
        }
        final MenuItem item3 = menu.findItem(R.id.repeat_mode);
        if (item3 != null) {
            final SubMenu subMenu2 = item3.getSubMenu();
            if (subMenu2 != null) {
                int itemId = R.id.repeat_mode_off;
                switch (this.getRepeatMode()) {
                    case OFF: {
                        itemId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        itemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        itemId = R.id.repeat_mode_all;
                        break;
                    }
                }
                final MenuItem item4 = subMenu2.findItem(itemId);
                if (item4 != null) {
                    item4.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Coming back from stopped, an expandable playlist is refreshed according to the manager's
     * stored status: EXPANDED expands again from resources, SAVED reloads the JSON file with a
     * 24-hour maximum age, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.isEnabled();
            final PlaylistStatus status = Audio95417_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.requestPlaylistLoad(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The list state is only stored here; onResume applies it to the list view.
        this.savedListState = bundle.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (this.savedListState != null) {
            this.getListView().onRestoreInstanceState(this.savedListState);
            this.savedListState = null;
        }
        AdManager.onActivityResumed(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags retainingConfig, which onPause resets.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Writes every key that onCreate reads back, plus the list scroll state. The dialog's scroll
     * offset is captured only while the track info dialog is showing; otherwise the last value
     * stays in the field but is not written.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.savedListState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.savedListState);
        if (this.pendingTrackInfo != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackInfo);
        }
        bundle.putString("LastBad7Html", this.lastHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }
    
    /**
     * Binds both services and registers the three receivers that onStop releases. The audio
     * service is bound only when it is neither bound nor already requested, so a bind started by
     * playTrackAt is not repeated. Each receiver field is non-null only while registered, so a
     * second onStart without an onStop does not register twice. The PLAYER_TYPE extra of 0 matches
     * the value the play button sends.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The cache service is bound while the screen is started, so downloads can be cancelled.
        this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, 1);
        AdManager.onActivityStarted(this);
        ThemeHelper.applyActionBarTheme(this.getSupportActionBar(), this.themeIndex);
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        if (!this.serviceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            final Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioServiceConnection, 1);
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio95417AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio95417SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Audio95417PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, intentFilter3);
            }
        }
        // Shows the current progress as soon as the screen is visible, if the service is already
        // bound.
        this.refreshSeekBar();
    }
    
    /**
     * Undoes onStart: unbinds, unregisters the receivers and forgets cached views. An expandable
     * playlist is saved unless the manager is already saving or expanding. Resetting serviceBound
     * and serviceBindRequested lets the next onStart bind again, and nulling trackTitleView and
     * seekBar makes later code look the views up afresh.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The cache service bound in onStart is let go here.
        this.unbindService(this.cacheServiceConnection);
        if (this.playlistExpandable && !Audio95417_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.expandTask != null) {
            this.expandTask.cancel(true);
            this.expandTask = null;
        }
        if (this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
}

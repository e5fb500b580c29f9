/*
 * Runs a playlist screen for a fixed set of tracks. The playlist is either built directly from
 * resource arrays or obtained through Audio94038_PlaylistManager, then shown in a list; playback
 * is controlled by start intents sent to a bound AudioService, with AudioCacheService handling
 * downloads. Results return through three broadcast receivers that update the seek bar, title,
 * buttons and list. Bindings and receivers exist only between onStart and onStop, so service and
 * view fields may be null outside that span and most methods check them. Shuffle and repeat modes
 * live in shared preferences and are copied onto the playlist and service whenever they change.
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

public class Audio94038 extends SherlockListActivity implements
        View.OnClickListener
{

    /**
     * Id given to every playlist built here. It is also the asset folder used in onPrepareDialog
     * when no playlist exists yet.
     */
    private static final String RADIO_KEY = "Audio94038/playlist_527128_499528_94038";

    /**
     * Scroll position kept in getPreferences: the first visible row and that row's pixel offset
     * from the top, written by saveListPosition and applied by refreshList.
     */
    private static final String LIST_INDEX_KEY = "listIndex";

    private static final String LIST_TOP_KEY = "listTop";

    /**
     * Saved next to the scroll position by saveListPosition: the playlist's PlayerState name and
     * its current index.
     */
    private static final String PLAYER_STATE_KEY = "playerState";

    private static final String CURRENT_TRACK_KEY = "currentTrack";

    /**
     * PLAYLIST_MODE_KEY and REPEAT_MODE_KEY live in the shared
     * "com.DraleRo.OumKalthoum.AudioActivity" file, not in getPreferences. Their values are
     * enum name() strings read back with valueOf, so renaming a PlayOrder or RepeatMode constant
     * makes an old stored value throw IllegalArgumentException.
     */
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    /**
     * File the playlist manager loads from and saves to; it is passed with every LOAD, SAVE and
     * EXPAND intent.
     */
    private static final String PLAYLIST_FILENAME = "Audio94038_playlist.json";

    /**
     * History file name handed to the share action provider in onCreateOptionsMenu.
     */
    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    /**
     * Saved-state keys for whether the track info dialog was showing and for the item whose info
     * was being fetched. onCreate uses both to choose the playlist load age.
     */
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";

    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";

    static boolean autoPlayEnabled = true;

    /**
     * Static and shared by all instances. onCreate asks it whether the action bar should show
     * home-as-up for the list screen.
     */
    private static HomeAsUpHelper listStyler = new HomeAsUpHelper();

    private Audio94038$AudioServiceReceiver audioServiceReceiver;

    private Audio94038$SetRingtoneReceiver setRingtoneReceiver;

    private Audio94038$PlaylistManagerReceiver playlistReceiver;

    /**
     * -1 until onCreate resolves the theme through ThemeHelper. After that it is reused for the
     * action bar and for the share fallback text.
     */
    private int themeId = -1;

    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    int trackInfoScrollY;

    /**
     * Cancelled and cleared in onStop.
     */
    private PlaylistTask pendingTask;

    private Toast toast = null;

    /**
     * Bound playback service, package-visible because the receivers read it. It is cleared in
     * onDestroy and checked for null before most uses.
     */
    AudioService audioService;

    AudioCacheService audioCacheService;

    /**
     * Cache-service binding flag: onStart binds only while it is false, and onStop unbinds and
     * clears it only while it is true.
     */
    boolean serviceReady;

    /**
     * serviceBound marks an established playback binding. serviceBindRequested keeps onStart and
     * playTrack from issuing a second bindService while one is pending, and onStop resets both
     * after unbinding.
     */
    boolean serviceBound = false;

    private boolean serviceBindRequested = false;

    /**
     * True when Playlist.isExpandable accepts the track arrays. The list then comes through the
     * manager (load, expand, and save on stop); otherwise onCreate builds it directly.
     */
    private boolean playlistExpandable;

    /**
     * These switches are read when the context menu is built and again when its items are handled;
     * shareMenuEnabled separately controls the options-menu share action.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    private boolean shareMenuEnabled = true;

    /**
     * Set only when onCreate has no saved state; refreshList may then start track 0 once and
     * clears it.
     */
    boolean needsInitialSync;

    private boolean retainingConfig;

    /**
     * ListView state carried from onRestoreInstanceState to onResume, where it is applied once and
     * then cleared.
     */
    private Parcelable listState;

    /**
     * Exists only after onCreateOptionsMenu, and only when needRefreshAction is true; spinner
     * requests made before that are recorded in refreshInProgress.
     */
    private MenuItem refreshMenuItem;

    private boolean needRefreshAction;

    /**
     * A spinner request recorded while refreshMenuItem was missing. onCreateOptionsMenu replays
     * it, and it is saved across recreation.
     */
    private boolean refreshInProgress;

    boolean infoShown = false;

    /**
     * Saved and restored with the instance state. When true, onCreate loads the playlist with max
     * age 0 and onPrepareDialog fills dialog 2.
     */
    boolean showingTrackInfo;

    /**
     * Bound to the thread that creates the activity, the main thread, so runnables posted here
     * from task callbacks run on that thread.
     */
    private final Handler handler = new Handler();

    private View trackInfoView;

    /**
     * Added to every list position to get a playlist index, in item clicks and in both context
     * menu methods.
     */
    private int listOffset;

    Playlist playlist;

    /**
     * The running track-info task and the item it describes. Both are cleared when a result is
     * posted, the task is cancelled in onDestroy, and the item is saved so a recreated activity
     * knows a fetch was under way.
     */
    TrackInfoTask pendingLoader;

    AudioItem pendingTrackItem;

    PlaylistLoadTask trackInfoTask;

    /**
     * Text for the rows of the track info dialog, filled by setTrackInfo and saved across
     * recreation.
     */
    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    String trackInfoTitle;

    /**
     * Compared with a live stream's URI in isDifferentHtml and kept across recreation in the saved
     * state.
     */
    volatile String lastHtml;

    /**
     * Last text passed to setTrackTitle. Receivers compare it with the no_track string, and it is
     * saved and restored with the instance state.
     */
    String statusText;

    private int displayRotation = -1;

    /**
     * Both connections and the ticker listener receive this activity and act on its fields.
     */
    private ServiceConnection audioServiceConnection = new PlaybackConnection94038(this);

    private ServiceConnection cacheServiceConnection = new CacheConnection94038(this);

    ProgressTicker progressTimer = new ProgressTicker(new ProgressTickListener94038(this));

    TextView currentTimeView;

    private TextView totalTimeView;

    /**
     * Cleared in onStop and found again by updateSeekBar or the Stopped broadcast; package-visible
     * so the receivers can move it.
     */
    SeekBar seekBar;

    /**
     * Cleared in onStop and by playTrack; while it is null, updateSeekBar takes the title from the
     * service.
     */
    private TextView titleView;

    private ImageView backgroundImage;

    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * Posted on the seek bar one second after updateSeekBar finds the service playing.
     */
    Runnable progressUpdater = new SeekBarUpdater94038(this);

    /**
     * Binds playlist to the list: the PlaylistAdapter is created on the first call, and later
     * calls swap its playlist. The saved scroll position is then restored. On a fresh start it may
     * also begin playback: with needsInitialSync set, track 0 plays if the service is idle, or
     * stopped while holding a different list. The flag is cleared at the first check where
     * playlist and service are both present, so later refreshes never auto-start. A null lv does
     * nothing.
     */
    void refreshList(ListView lv)
    {
        if (lv != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio94038));
            }
            else
            {
                final PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(playlist);
                }
            }

            final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                // The defaults 0 and 0 show the top of the list the first time.
                final int index = preferences.getInt(LIST_INDEX_KEY, 0);
                final int top = preferences.getInt(LIST_TOP_KEY, 0);
                final ListView listView = getListView();
                listView.setSelectionFromTop(index, top);
            }

            if (needsInitialSync && playlist != null && audioService != null)
            {
                final Playlist servicePlaylist = audioService.getPlaylist();
                final boolean thisList = playlist.isSamePlaylist(servicePlaylist);
                // Example: a fresh start with the service idle plays track 0, while a stopped
                // service already holding this list is left stopped.
                if (audioService.isIdle()
                        || (audioService.isStopped() && !thisList))
                {
                    playTrack(0);
                }
                needsInitialSync = false;
            }
        }
    }

    /**
     * Builds the listening_to text for an item. With a title, the non-empty details go in
     * parentheses joined by commas: title Song, no artist, album Best and year 1965 give Song
     * (Best, 1965). Without a title the URI alone is the label. With neither, listening_to is
     * still formatted, with an empty label.
     */
    private String buildTrackLabel(final AudioItem item)
    {
        String label = "";
        if (item != null)
        {
            final String title = item.getTitle();
            if (title != null && title.length() > 0)
            {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = (artist != null && artist.length() > 0);
                final boolean hasAlbum = (album != null && album.length() > 0);
                final boolean hasYear = (year != null && year.length() > 0);
                label = title;
                if (hasArtist || hasAlbum || hasYear)
                {
                    label += " (";
                    if (hasArtist)
                    {
                        label += artist;
                        if (hasAlbum)
                        {
                            label += ", " + album;
                        }
                        if (hasYear)
                        {
                            label += (", " + year);
                        }
                    }
                    else if (hasAlbum)
                    {
                        label += album;
                        if (hasYear)
                        {
                            label += (", " + year);
                        }
                    }
                    else if (hasYear)
                    {
                        label += year;
                    }
                    label += ")";
                }
                // The URI is appended, after a space, only in the titled branch; untitled items
                // already use the URI as their whole label.
                if (item.showsUri())
                {
                    if (label.length() > 0)
                    {
                        label += " ";
                    }
                    label += item.getUri();
                }
            }
            else
            {
                final String name = item.getUri();
                if (name != null && name.length() > 0)
                {
                    label = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, label);
    }

    /**
     * Fills the trackInfo fields that onPrepareDialog shows in dialog 2. With metadata, the item
     * title and the stream's song title are joined with a blank line between them; for example,
     * Radio and Tune become Radio, an empty line, then Tune. The shoutcast text lists online
     * state, listeners, peak, maximum and bitrate, one per line. Artist, album and year are always
     * emptied, so those dialog rows stay hidden. item must be non-null, since its title and
     * description are read on every path.
     */
    void setTrackInfo(final AudioItem item, final TrackMetadata metadata)
    {
        // The comparison with TrackMetadata.empty() is by reference.
        if (metadata != null && metadata != TrackMetadata.empty())
        {
            final String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
            {
                trackInfoTitle = item.getTitle() + separator + separator
                        + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }
            // Status 0 counts as offline, and any other value as online.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isCached(final String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Clears the pending loader and item first, so onSaveInstanceState stops recording a fetch in
     * progress, then posts the result to the handler's thread for display.
     */
    void postTrackInfo(AudioItem item, TrackMetadata metadata)
    {
        pendingLoader = null;
        pendingTrackItem = null;
        if (handler != null)
        {
            handler.post(new TrackInfoPoster94038(this, item, metadata));
        }
    }

    /**
     * Asks SetRingtoneService to install a playlist track as ringtone, notification or alarm
     * sound. Checks run in this order: external storage mounted, playlist present, valid index,
     * not a live stream, and for ringtones a phone present. The first failing check shows a toast,
     * and nothing is started. type must be one of the three values getSoundTypeName accepts.
     */
    private void setAsSound(int index, final int type)
    {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(index))
                {
                    item = playlist.getItem(index);
                }
                if (item != null)
                {
                    if (item.getSource().isLiveStream())
                    {
                        final Toast toast = Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                getSoundTypeName(type)), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        final Toast toast = Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else
                    {
                        // The service receives the item, the playlist folder and the
                        // RingtoneManager type; its result broadcasts reach the ringtone receiver
                        // registered in onStart.
                        final Intent setRingtone = new Intent(this,
                                SetRingtoneService.class);
                        setRingtone.putExtra(
                                "com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM",
                                item);
                        setRingtone.putExtra(
                                "com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtone.putExtra(
                                "com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(setRingtone);
                    }
                }
                else
                {
                    final Toast toast = Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else
            {
                final Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG);
                toast.show();
            }
        }
        else
        {
            final Toast toast = Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type)), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * SEQUENTIAL and any value other than SHUFFLE show the off icon. A null playOrder throws
     * NullPointerException at the switch.
     */
    void updateShuffleIndicator(PlayOrder playOrder)
    {
        final ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null)
        {
            switch (playOrder)
            {
            case SEQUENTIAL:
                shuffleIcon
                        .setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIcon
                        .setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the order to this screen's playlist and to the service's playlist, stores it in
     * shared preferences, and shows the message if it is non-empty. When shuffling, this playlist
     * is reshuffled. The service's list is shuffled only when it is not the same playlist as this
     * one, or when there is no local playlist.
     */
    private void setPlaylistMode(PlayOrder mode, String message)
    {
        final Playlist fromService = audioService != null ? audioService
                .getPlaylist() : null;
        if (playlist != null)
        {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        if (fromService != null)
        {
            fromService.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE
                    && (playlist != null ? !fromService.isSamePlaylist(playlist) : true))
            {
                fromService.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        final SharedPreferences activityPrefs = getSharedPreferences(
                "com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (activityPrefs != null)
        {
            final SharedPreferences.Editor editor = activityPrefs.edit();
            if (editor != null)
            {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Any value other than ONE_TRACK or ALL_TRACKS shows the off icon. A null mode throws
     * NullPointerException at the switch.
     */
    void updateRepeatIndicator(RepeatMode repeatMode)
    {
        final ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null)
        {
            switch (repeatMode)
            {
            case OFF:
                repeatIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Sets the mode on the service itself and on this screen's playlist, then stores it in shared
     * preferences. Unlike setPlaylistMode, it does not touch the service's playlist object
     * directly.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        final SharedPreferences activityPrefs = getSharedPreferences(
                "com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (activityPrefs != null)
        {
            final SharedPreferences.Editor editor = activityPrefs.edit();
            if (editor != null)
            {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Exactly one of play and pause ends up visible. Pause shows only when playActive is true and
     * the service holds this screen's playlist; play shows otherwise. Buttons are looked up lazily
     * in case earlier lookups found nothing.
     */
    void updatePlayPauseButtons(boolean playActive)
    {
        final boolean playing = (playActive && isPlayingPlaylist());
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (playing)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (playing)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null gives false, so a live stream with a null URI takes the empty-metadata path in
     * onPrepareDialog, as does a URI equal to lastHtml.
     */
    boolean isDifferentHtml(String html)
    {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Makes index current and asks the service to play it with a start intent carrying
     * TRACK_INDEX. getListAdapter() is dereferenced without a check, so an adapter must already be
     * set. Nothing is sent while the service is missing. titleView is cleared so the next
     * updateSeekBar takes the title from the service. If not yet bound, the same intent is used to
     * bind; otherwise the seek bar is refreshed at once.
     */
    void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        final AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);

                final Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
                startService(intent);
                titleView = null;
                if (!serviceBound)
                {
                    serviceBindRequested = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                }
                else
                {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Brings the service's playlist in line with the given one, keeping the
     * current track where the service is already playing the same list.
     */
    void syncServicePlaylist(final Playlist loaded)
    {
        if (audioService != null && loaded != null)
        {
            final Playlist combined = audioService.getPlaylist();
            if (combined != null)
            {
                Playlist.checkState();

                // When the service's list is not the one shown but matches loaded, the service's
                // position is carried into loaded. Its current index is reused if it still points
                // at the service's current item; otherwise loaded is searched for that item, then
                // for its URI. Example: the service's index is -1 and its current item sits at 5
                // in loaded, so loaded's index becomes 5.
                if (!combined.isSamePlaylist(playlist))
                {
                    // A service list matching neither playlist is left as it is: returning here
                    // skips the setPlaylist below.
                    if (!combined.isSamePlaylist(loaded))
                    {
                        return;
                    }
                    int idx = combined.getCurrentIndex();
                    if (idx == -1
                            || !AudioItem.isSame(combined.getItem(idx),
                                    audioService.getCurrentItem()))
                    {
                        final AudioItem current = audioService.getCurrentItem();
                        if (current != null)
                        {
                            idx = loaded.indexOf(current);
                            if (idx == -1)
                            {
                                idx = loaded.indexOfUri(current.getUri());
                            }
                        }
                        else
                        {
                            idx = -1;
                        }
                    }
                    // An index of -1 or one outside loaded leaves loaded's current index
                    // unchanged.
                    if (loaded.isValidIndex(idx))
                    {
                        loaded.setCurrentIndex(idx);
                    }
                }
                // The player state is copied whenever the service already had a list, including
                // when that list matched this screen's playlist.
                loaded.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist; loaded is then handed over with its
            // own index and state.
            audioService.setPlaylist(loaded);
            audioService.refresh();
        }
    }

    /**
     * Reuses one Toast, created on first use, changing only its text; null or empty messages show
     * nothing.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Only the alarm, notification and ringtone types are accepted; any other value throws
     * IllegalArgumentException naming it.
     */
    private String getSoundTypeName(int type)
    {
        String name;
        switch (type)
        {
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + Integer.toString(type));
        }
        return name;
    }

    /**
     * Looks the total-time label up lazily; if the view is missing, the text is not shown.
     */
    private void setTotalTime(final String time)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(time);
        }
    }

    /**
     * Looks the current-time label up lazily; package-visible and final because the receivers call
     * it.
     */
    final void setCurrentTime(final String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    /**
     * Starts an EXPAND request. A playlist is built with this screen's id, current modes and
     * owner, placed in the manager's static slot, and the manager is given the resource ids of the
     * track arrays, the file name and a save-after-expanding flag. The refresh spinner then shows
     * until the playlist receiver hides it. If build returns null, a toast appears and the list is
     * rebound to the playlist already held.
     */
    final void expandPlaylist()
    {
        final Intent intent = new Intent(
                "com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio94038_PlaylistManager.class);
        Playlist expandable  = (new PlaylistExpander(this)
                .setId(RADIO_KEY)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName())
                .build());

        if (expandable != null)
        {
            // The static slot is filled before startService. The intent itself carries only
            // resource ids, the file name and the flag.
            Audio94038_PlaylistManager.setCurrentPlaylist(expandable);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio94038_track_files);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio94038_track_titles);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio94038_track_descriptions);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio94038_track_types);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            final Toast toast = Toast.makeText(this,
                    R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            // With no new playlist, the current one, possibly null, is rebound to the list.
            refreshList(getListView());
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so receivers and
     * onSaveInstanceState still see the latest text.
     */
    final void setTrackTitle(final String title)
    {
        statusText = title;
        if (titleView == null)
        {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }

    /**
     * Preferences are read first, with OFF as the default for a missing key. The playlist, service
     * and OFF fallbacks apply only if repeatMode is still null after that. A stored name that is
     * not a RepeatMode constant throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        final SharedPreferences activityPrefs = getSharedPreferences(
                "com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (activityPrefs != null)
        {
            final String activityMode = activityPrefs.getString(REPEAT_MODE_KEY,
                    RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(activityMode);
        }
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the default for a missing key.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playlistMode = null;
        final SharedPreferences activityPrefs = getSharedPreferences(
                "com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (activityPrefs != null)
        {
            final String activityMode = activityPrefs.getString(
                    PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name());
            playlistMode = PlayOrder.valueOf(activityMode);
        }
        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.getPlayOrder();
            }
            else if (audioService != null)
            {
                playlistMode = audioService.getPlayOrder();
            }
            else
            {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset, 0 when the list has no children, so that
     * refreshList can return there. For example, row 12 scrolled 30 pixels up stores 12 and -30,
     * and setSelectionFromTop(12, -30) restores it. Called from onPause and before a manual
     * refresh.
     */
    private void saveListPosition()
    {
        final int index = getListView().getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();
        final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt(LIST_INDEX_KEY, index);
                editor.putInt(LIST_TOP_KEY, top);
                if (playlist != null)
                {
                    editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState()
                            .name());
                    editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False when audioService or playlist is null. Otherwise it reports whatever isSamePlaylist
     * says about the service's list, regardless of play state, so a paused or stopped service on
     * this list still counts.
     */
    final boolean isPlayingPlaylist()
    {
        boolean playing = false;
        if (audioService != null && playlist != null)
        {
            final Playlist servicePlaylist = audioService.getPlaylist();
            playing = playlist.isSamePlaylist(servicePlaylist);
        }
        return playing;
    }

    /**
     * A missing TelephonyManager counts as available; only PHONE_TYPE_NONE means no phone.
     */
    private boolean isPhoneAvailable()
    {
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Picks the share text in this order. First, when the service has a track, its now-playing
     * text (unless empty or no_track) plus its item's URI when shown; this applies even if the
     * service is playing another screen's list. Otherwise, the label of this playlist's current
     * item. If the text is still empty, a listening_to line with the app title is used.
     */
    private Intent buildShareIntent()
    {
        String message = "";
        if (audioService != null && audioService.hasTrack())
        {
            final String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track)))
            {
                message = getString(R.string.listening_to, title);
            }
            final AudioItem itemFromService = audioService.getCurrentItem();
            if (itemFromService != null && itemFromService.showsUri())
            {
                if (message.length() > 0)
                {
                    message += " ";
                }
                message += itemFromService.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            message = buildTrackLabel(playlist.getCurrentItem());
        }

        // Example: the service has a track whose text is no_track and whose item hides its URI, so
        // the message stays empty and falls back to the app title.
        if (message.length() == 0)
        {
            message = getString(R.string.listening_to,
                    ThemeHelper.getAppTitle(this, themeId));
        }

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Before the menu item exists, the request is only recorded in refreshInProgress, for
     * onCreateOptionsMenu to replay. Once the item exists, the progress view is shown and the flag
     * is cleared.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
        {
            refreshInProgress = true;
        }
    }

    /**
     * Also cancels a request recorded while the menu item did not yet exist.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Always looks the seek bar up again, then enables it only when the service holds this
     * screen's playlist. With a track, it sets the maximum to the duration, fills progress and
     * both time labels (a position or duration of -1 shows 0:00), and schedules progressUpdater
     * while playing. Each call installs a new SeekBarListener94038 and syncs the play/pause
     * buttons.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isPlayingPlaylist())
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when titleView was cleared, as
                    // playTrack and onStop do.
                    if (titleView == null)
                    {
                        final String trackTitle = audioService.getNowPlayingText();
                        setTrackTitle(trackTitle);
                    }
                    final int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration != -1)
                    {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        // Posted on the seek bar, so it runs on the main thread a second later,
                        // and only when the service reports playing at this moment.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBarListener94038(this));
                final boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes playlist through the manager's static slot before the SAVE request starts, since
     * the intent carries only the file name.
     */
    final void savePlaylist()
    {
        final Intent intent = new Intent(
                "com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.action.SAVE", null,
                this, Audio94038_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        Audio94038_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the manager to read the saved file, passing maxAge in milliseconds. onCreate passes 0
     * when track info is showing or being fetched and a day otherwise, and onRestart passes a day.
     * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge)
    {
        final Intent intent = new Intent(
                "com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.action.LOAD", null,
                this, Audio94038_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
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
     * Routes the control buttons. Play, pause and stop become start intents and do nothing while
     * the service is missing. Prev and next go to the service only when it holds this playlist;
     * otherwise they move this playlist's current index and redraw the list. Shuffle toggles
     * between SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to
     * OFF.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            final int id = v.getId();

            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // The service is handed this screen's playlist before every play, so Play also
                    // switches it away from another list. The index falls back to 0 when there is
                    // no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                // isPlayingPlaylist is true only with audioService non-null, so the call below
                // cannot see null.
                if (isPlayingPlaylist())
                {
                    startService(new Intent(audioService.getPrevAction(), null, this,
                            audioService.getClass()));
                }
                else if (playlist != null)
                {
                    // Without playback on this list, only the local current index moves, and the
                    // redraw shows the new selection.
                    playlist.moveToPrevious();
                    final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    final Toast toast = Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.moveToNext(TrackChangeReason.MANUAL);
                    final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    final Toast toast = Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                final PlayOrder mode = this.getPlaylistMode();
                if (mode == PlayOrder.SEQUENTIAL)
                {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                final RepeatMode mode = this.getRepeatMode();
                switch (mode)
                {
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
                }
            }
        }
    }

    /**
     * The item id is the list position, and the group id selects the action. Groups: 1 ringtone, 2
     * notification, 3 alarm, 4 share, 6 track info, 11 and 12 download with and without autoplay,
     * 13 cancel download, 14 and 15 play, 16 pause, 17 stop, 18 rewind to start, 19 delete cached
     * file. Unknown groups, and items with id -1, go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = false;
        final int index = item.getItemId();
        if (index != -1)
        {
            handled = true;
            // List position plus listOffset gives the playlist index, the same mapping
            // onCreateContextMenu used.
            int true_index = listOffset + index;
            final int type = item.getGroupId();
            switch (type)
            {
            case 1:
                // Ringtone
                if (ringtoneEnabled)
                {
                    setAsSound(true_index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                // Notification
                if (notificationEnabled)
                {
                    setAsSound(true_index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                // Alarm
                if (alarmEnabled)
                {
                    setAsSound(true_index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // Share
                if (shareEnabled)
                {
                    Intent intent = null;
                    if (playlist != null)
                    {
                        final AudioItem selectedItem = playlist.getItem(true_index);
                        if (selectedItem != null)
                        {
                            String message = buildTrackLabel(selectedItem);
                            if (message.length() == 0)
                            {
                                message = getString(R.string.listening_to,
                                        ThemeHelper.getAppTitle(this, themeId));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                        }
                        else
                        {
                            final Toast toast = Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                    else
                    {
                        final Toast toast = Toast.makeText(this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null)
                {
                    AudioItem item3 = playlist.getItem(true_index);
                    if (item3 != null)
                    {
                        item3.getSource().isLiveStream();
                        // Dialog 3's onPrepareDialog starts the fetch for pendingTrackItem, so the
                        // item is stored before showDialog.
                        pendingTrackItem = item3;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(true_index);
                    // Downloads apply only to cacheable, non-live items. With the cache service
                    // bound it is called directly; otherwise a DOWNLOAD intent starts the service,
                    // with AUTOPLAY true here and false in group 12.
                    if (item2 != null && item2.isCacheable()
                            && !item2.getSource().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.startDownload(item2.getUri(), false,
                                    true);
                        }
                        else
                        {
                            Intent intent = new Intent(
                                    "com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
                                    item2.getUri());
                            intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null)
                {
                    final AudioItem item2 = playlist.getItem(true_index);
                    if (item2 != null && item2.isCacheable()
                            && !item2.getSource().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.startDownload(item2.getUri(), false,
                                    false);
                        }
                        else
                        {
                            Intent intent = new Intent(
                                    "com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
                                    item2.getUri());
                            intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem item2 = playlist.getItem(true_index);
                    if (item2 != null)
                    {
                        audioCacheService.cancelDownload(item2.getUri());
                    }
                }
                break;
            case 14:
                playTrack(true_index);
                break;
            case 15:
                playTrack(true_index);
                break;
            case 16:
                // Pause and stop act only when the service holds this list and the chosen row is
                // its current track.
                if (audioService != null && playlist != null)
                {
                    final Playlist servicePlaylist = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(servicePlaylist)
                            && playlist.isCurrentIndex(true_index))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        final Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null)
                {
                    final Playlist servicePlaylist = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(servicePlaylist)
                            && playlist.isCurrentIndex(true_index))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        final Intent intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                // For the current track, the service seeks to 0 and the cached progress for that
                // URI is reset. For any other row, only the cached progress is reset, which needs
                // the cache service. The list is redrawn whenever either happened.
                if (audioService != null && playlist != null)
                {
                    final Playlist servicePlaylist = audioService.getPlaylist();
                    boolean refresh = false;
                    if (playlist.isSamePlaylist(servicePlaylist)
                            && playlist.isCurrentIndex(true_index))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        refresh = true;
                        if (audioCacheService != null)
                        {
                            final String uri = playlist.getUriAt(true_index);
                            audioCacheService.setProgress(uri, 0);
                        }
                    }
                    else if (audioCacheService != null)
                    {
                        final String uri = playlist.getUriAt(true_index);
                        audioCacheService.setProgress(uri, 0);
                        refresh = true;
                    }
                    if (refresh)
                    {
                        final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null)
                        {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(true_index);
                    if (item2 != null)
                    {
                        // Deletion goes to the bound cache service if present; otherwise a DELETE
                        // intent starts it.
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteCache(item2.getUri());
                        }
                        else
                        {
                            Intent intent = new Intent(
                                    "com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI",
                                    item2.getUri());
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
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the controls, wires button clicks, applies the theme, and then gets the playlist.
     * If the manager is already loading or expanding, no request is made. If the playlist is
     * expandable, a LOAD is sent. Otherwise it is built from the track arrays. Saved state
     * restores the track info fields, the title and the refresh flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null)
        {
            controls.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            controls.setInflatedId(-1);
            final View view = controls.inflate();
            if (view == null)
            {
                controls.setVisibility(View.GONE);
            }
            else
            {
                final TextView titleView = (TextView) view
                        .findViewById(R.id.track_title);
                if (titleView != null)
                {
                    try
                    {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Ignore
                    }
                }
            }
        }
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        final ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null)
        {
            prev.setOnClickListener(this);
        }
        final ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null)
        {
            next.setOnClickListener(this);
        }
        final View shuffleIcon = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIcon != null)
        {
            shuffleIcon.setOnClickListener(this);
        }
        final View repeatIcon = findViewById(R.id.indicator_repeat_box);
        if (repeatIcon != null)
        {
            repeatIcon.setOnClickListener(this);
        }
        if (this.themeId == -1)
        {
            this.themeId = ThemeHelper.getThemeId(this);
        }
        final ActionBar abs = getSupportActionBar();
        if (abs != null)
        {
            ThemeHelper.setupActionBar(abs, false,
                    listStyler.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, abs, this.themeId);
        }
        final ListView lv = getListView();
        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio94038_background_image);
        }
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null)
        {
            // Restores what onSaveInstanceState wrote; a saved pendingTrackItem means a fetch was
            // under way, which forces maxAge 0 below.
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastHtml = savedInstanceState.getString("LastBad7Html");
            final String message = "got mLastBad7Html: " + lastHtml;

            pendingTrackItem = (AudioItem) savedInstanceState
                    .getParcelable(GETTING_TRACK_INFO_KEY);
            if (pendingTrackItem != null)
            {
                gettingTrackInfo = true;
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
            {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");

        }

        // Must be set before the refreshList call below, which reads it.
        needsInitialSync = savedInstanceState == null;

        // While the manager is already working, for example across a rotation, no new request is
        // made. Only the refresh action and spinner state are restored.
        if (!Audio94038_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio94038_track_types, R.array.Audio94038_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                long maxAge = 86400000; // 24 hours
                if (showingTrackInfo || gettingTrackInfo)
                {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            }
            else
            {
                // A non-expandable playlist is built synchronously from the four track arrays and
                // shown at once.
                playlist = (new PlaylistExpander(this)
                        .setId(RADIO_KEY)
                        .setTracks(this, R.array.Audio94038_track_files,
                                R.array.Audio94038_track_titles,
                                R.array.Audio94038_track_descriptions,
                                R.array.Audio94038_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName())
                        .build());

                refreshList(lv);
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio94038_track_types, R.array.Audio94038_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio94038_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this,
                (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper2.apply(this);

        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Entries use the list position as item id and the action as group id, matching
     * onContextItemSelected. The track info entry appears only when the item exists, and ringtone
     * also needs a phone. Nothing is added for an index outside the playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index))
        {
            final AudioItem item = playlist.getItem(index);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position,
                        Menu.NONE,
                        R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneAvailable())
            {
                menu.add(1, info.position, Menu.NONE,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(2, info.position, Menu.NONE,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(3, info.position, Menu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(4, info.position, Menu.NONE,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 about, 2 track info, 3 indeterminate progress while track info is fetched. The
     * track info view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
        case 0:
            dialog = AboutDialogBuilder.buildAboutDialog(this);
            break;
        case 3:
            final ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new ProgressCancelListener6(this));
            break;
        case 2:
            LayoutInflater lf = LayoutInflater.from(this);
            trackInfoView = lf.inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this))
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView).setPositiveButton(android.R.string.ok,
                            new InfoOkListener2(this))
                    .setOnCancelListener(new InfoDismissListener(this)).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share intent is built from the current track when the menu is created. The refresh item
     * is kept only when needRefreshAction is set, and a spinner request made earlier is replayed
     * now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider share = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (share != null)
                {
                    share.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
                    share.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info fetch, drops the service reference, and clears the background
     * image's drawables.
     */
    @Override
    protected void onDestroy()
    {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        if (pendingLoader != null)
        {
            pendingLoader.cancel(true);
            pendingLoader = null;
        }
        pendingTrackItem = null;
        audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays it; negative indices are ignored.
     */
    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id)
    {
        final int trueIndex = position + listOffset;
        if (trueIndex >= 0)
        {
            playTrack(trueIndex);
        }
        super.onListItemClick(lv, v, position, id);
    }

    /**
     * Shuffle items leave handled false, so they also pass to ThemeHelper.handleOptionsItem and
     * the superclass. Repeat items leave it false without a playlist. goto_current_track only
     * shows the no_current_track toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        final int id = item.getItemId();
        switch (id)
        {
        case R.id.stop:
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            final Toast toast = Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG);
            toast.show();
            handled = true;
            break;
        }
        if (handled == false)
        {
            if (ThemeHelper.handleOptionsItem(this, item) == false)
            {
                handled = super.onOptionsItemSelected(item);
            }
            else
            {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Runs on every pause, so refreshList finds the latest scroll position next time.
     */
    @Override
    protected void onPause()
    {
        AdManager.onActivityPaused(this);
        super.onPause();

        // Save playlist position.
        saveListPosition();

        retainingConfig = false;
    }

    /**
     * For dialog 2, each info row (heading, divider line and text) shows only when its field is
     * non-empty, and a missing title shows track_has_no_title. For dialog 3, a fetch starts for
     * the pending item: a live stream's metadata, a bundled asset's tags, or a remote file's tags.
     * Each task gets a callback holding this activity and the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                final TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posted to the scroll view, so ScrollPoster runs on a later pass of
                            // the message queue, after this text change.
                            scrollView.post(new ScrollPoster(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            final AudioItem item = pendingTrackItem;
            if (item != null)
            {
                if (item.getSource().isLiveStream())
                {
                    // Live stream: fetch the server's status page.
                    if (isDifferentHtml(item.getUri()))
                    {
                        pendingTrackItem = item;
                        final MetadataCallback5 callback = new MetadataCallback5(this, item);
                        final MetadataTask2 task = new MetadataTask2(callback);
                        pendingLoader = task;
                        task.execute(new String[] { item.getUri() });
                    }
                    else
                    {
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                }
                else
                {
                    pendingTrackItem = item;
                    final InfoCallback2 callback = new InfoCallback2(this, item);
                    // Assets are opened as file descriptors from the app's assets; anything else
                    // is fetched by URI on a load task.
                    if (item.isAsset())
                    {
                        // Local asset.
                        final MetadataExtractTask task = new MetadataExtractTask(callback);
                        pendingLoader = task;
                        try
                        {
                            final String name = item.getUri();
                            // Before loading, RADIO_KEY is the folder. Folder "audio" and name "a.mp3" give
                            // "audio/a.mp3"; a null or empty folder uses the name alone.
                            final String folder = playlist != null ? playlist.getFolder() : RADIO_KEY;
                            final String path = folder != null && !"".equals(folder)
                                    ? folder + "/" + name : name;
                            final AssetFileDescriptor afd = getAssets().openFd(path);
                            task.execute(new AssetFileDescriptor[] { afd });
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            pendingLoader = null;
                            pendingTrackItem = null;
                            if (handler != null)
                            {
                                handler.post(new ErrorPoster(this, item));
                            }
                        }
                    }
                    else
                    {
                        // Remote file.
                        final MetadataLoadTask task = new MetadataLoadTask(callback);
                        pendingLoader = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            }
            else
            {
                // No item to describe, so NullItemPoster is posted to the handler instead.
                if (handler != null)
                {
                    handler.post(new NullItemPoster(this));
                }
            }
        }
    }

    /**
     * Each time the menu is shown, the submenu entries matching the stored shuffle and repeat
     * modes are checked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        final MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null)
        {
            final SubMenu submenu = shuffle.getSubMenu();
            if (submenu != null)
            {
                final PlayOrder playMode = getPlaylistMode();
                final int shuffleModeId = (playMode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                final MenuItem item = submenu.findItem(shuffleModeId);
                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }
        final MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null)
        {
            final SubMenu submenu = repeat.getSubMenu();
            if (submenu != null)
            {
                final RepeatMode repeatMode = getRepeatMode();
                int repeatModeId = R.id.repeat_mode_off;
                switch (repeatMode)
                {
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
                final MenuItem item = submenu.findItem(repeatModeId);
                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the playlist comes through the manager, the stored status picks the path: EXPANDED
     * expands again, SAVED reloads with a one-day max age, and other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdManager.isEnabled();
            final PlaylistStatus status = Audio94038_PlaylistManager
                    .getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L); // 24 hours
            }
        }
    }

    /**
     * The list state is only kept here and applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;

        }
        AdManager.onActivityResumed(this);
    }

    /**
     * Marks a configuration change; onPause resets the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state and every value onCreate reads back: track info fields, the pending
     * item, title and refresh flags. The dialog scroll offset is read only while the dialog is
     * showing; otherwise the last known value is saved.
     */
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingTrackItem != null)
        {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastHtml);
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service unless it is bound or a bind is pending, and binds the cache
     * service unless it is ready. The three receivers are registered once each, then the seek bar
     * is refreshed.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        AdManager.onActivityStarted(this);

        final ActionBar ab = getSupportActionBar();
        ThemeHelper.applyActionBarTheme(ab, themeId);

        playerType = PodcastPreferences.getPlaybackMode(this);

        // serviceBindRequested stays set until onStop, so a bind already started by playTrack is
        // not repeated.
        if (!serviceBound && !serviceBindRequested)
        {
            serviceBindRequested = true;
            final Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound too; its connection selects this screen's cache file.
        if (!serviceReady)
        {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null)
        {
            final IntentFilter filter = new IntentFilter(
                    "com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio94038$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null)
        {
            final IntentFilter filter = new IntentFilter(
                    "com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio94038$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null)
        {
            final IntentFilter filter = new IntentFilter(
                    "com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio94038$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // With no service available yet, updateSeekBar just disables the bar.
        updateSeekBar();
    }

    /**
     * Mirrors onStart. An expandable playlist is saved unless the manager is already saving or
     * expanding; pendingTask is cancelled, both services are unbound, the receivers are
     * unregistered, and cached views are dropped. The reset flags let the next onStart bind again.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        // Playlist sync.
        if (playlistExpandable)
        {
            // Skipping the save while the manager is busy avoids sending a second request for the
            // same file during a save or expansion.
            if (!Audio94038_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        if (serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (serviceReady)
        {
            unbindService(cacheServiceConnection);
            serviceReady = false;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        titleView = null; // Will need to re-fetch
        seekBar = null; // Will need to re-fetch
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }


    @Override
    protected void onUserLeaveHint()
    {
        @SuppressWarnings("unused")
        final AudioService service = audioService;
    }

}

/*
 * Activity that lists the tracks of one playlist and drives playback through a bound AudioService,
 * caching through a bound AudioCacheService, and playlist loading, expanding and saving through
 * Audio94054_PlaylistManager, reached by intents. User actions on buttons, list rows, context menu
 * and options menu become intents to those services or direct calls on the bound instances, while
 * three receivers registered in onStart feed state, position, title and playlist results back into
 * the fields and views here. The playlist field is the shared model: it is handed to the service
 * with setPlaylist and refresh before play commands, replaced when the manager reports a loaded or
 * expanded playlist, and reconciled with the service's copy in syncPlaylist. Repeat and shuffle
 * modes live in shared preferences and are pushed to both playlists whenever they change. Track
 * info text, status text and refresh flags go into the instance bundle and are read back in
 * onCreate.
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

/**
 * Implements View.OnClickListener so a single onClick serves the playback buttons and mode
 * indicator boxes wired up in onCreate.
 */
public class Audio94054
    extends SherlockListActivity
    implements View.OnClickListener
{
    /**
     * Scroll offset of the track info dialog's scroll view, written to the bundle while the dialog
     * shows and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * These track info strings are filled by setTrackInfo and copied into the dialog by
     * onPrepareDialog, where an empty value hides its section; all of them survive recreation
     * through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched; set before showDialog(3), cleared by showTrackInfo
     * or when an asset cannot be opened, and saved so a recreated activity skips the
     * stale-playlist reload while a fetch is pending.
     */
    AudioItem pendingItem;
    /**
     * Null until onCreateOptionsMenu finds it, and null when the refresh item is removed;
     * showRefreshProgress and hideRefreshProgress attach or clear the spinner through it.
     */
    private MenuItem refreshItem;
    Playlist playlist;
    /**
     * Added to adapter positions to get playlist indices in list clicks and context menu actions.
     */
    private int listOffset;
    private boolean retainingConfig;
    /**
     * Value from ThemeHelper.getThemeId, -1 until onCreate sets it; passed to the theme helpers
     * and to getAppTitle.
     */
    int position = -1;
    /**
     * True only when onCreate had no saved bundle; bindListAdapter uses it once to decide whether
     * to start track 0, then clears it.
     */
    boolean initialLoad;
    /**
     * Decides whether the options menu keeps the refresh item; onCreateOptionsMenu removes it when
     * false.
     */
    private boolean needRefresh;
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * seekBar and timeCurrentView are also written by the service receiver; updateSeekBar re-finds
     * seekBar on each call and onStop nulls it.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    private Toast toast = null;
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with the no-track string, and it
     * is saved across recreation.
     */
    String statusText;
    /**
     * Set when refresh progress was requested before the menu existed, so onCreateOptionsMenu can
     * show the spinner once refreshItem is found.
     */
    private boolean progressVisible;
    /**
     * May be null before the service connects and after onDestroy, so every use checks it first.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * serviceBound and bindRequested keep onStart from binding the playback service a second time;
     * onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    boolean serviceStarted;
    /**
     * Switches for the ringtone, notification, alarm and share context entries and the share menu
     * action; all five start enabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Result of Playlist.isExpandable on the track resource arrays; decides between a manager load
     * and an inline build, and whether onStop and onRestart involve the manager.
     */
    private boolean playlistExpandable;
    private int displayRotation = -1;
    boolean refreshing = false;
    private final Handler handler = new Handler();
    /**
     * Compared by hasChangedHtml with a live stream's URI; an equal value skips the stream
     * metadata fetch. It is saved in the bundle.
     */
    volatile String lastHtml;
    /**
     * Running metadata fetch; cancelled in onDestroy and cleared by showTrackInfo or an asset open
     * failure.
     */
    TrackInfoTask metadataTask;
    private ServiceConnection playbackConnection = new Audio94054PlaybackConnection(this);
    private ServiceConnection managerConnection = new ManagerConnection(this);
    private Audio94054$AudioServiceReceiver audioReceiver;
    private Audio94054$SetRingtoneReceiver ringtoneReceiver;
    private Audio94054$PlaylistManagerReceiver playlistReceiver;
    /**
     * Makes the elapsed time blink: blinkCurrentTime starts it and showCurrentTime stops it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new ProgressListener3(this));
    private Audio94054CacheSyncTask loader;
    private Parcelable listState;
    /**
     * Posted to the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressRunnable = new Audio94054ProgressRunnable(this);
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    static boolean autoPlayEnabled = true;

    public Audio94054()
    {
    }

    /**
     * Routes control clicks by view id; a null view or an unrecognised id does nothing.
     */
    public void onClick(View view)
    {
        if(view != null) {
            Intent intent;
            int id = view.getId();
            if(id == R.id.play) {
                if(audioService != null) {
                    // The activity's playlist is pushed into the service before the play intent so
                    // playback uses the list on screen; the track index falls back to 0 without a
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", playlist == null ? 0 : playlist.getCurrentIndex());
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else
            if(id == R.id.pause) {
                if(audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else
            if(id == R.id.stop) {
                if(audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else
            if(id == R.id.prev) {
                // When the service plays this playlist it changes tracks itself; otherwise only
                // the local playlist cursor moves and rows redraw, with no playback started.
                if(isPlaylistPlaying()) {
                    intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                } else
                if(playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(id == R.id.next) {
                if(isPlaylistPlaying()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else
                if(playlist != null)
                {
                    playlist.moveToNext(TrackChangeReason.MANUAL);
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if(baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between the two orders, and the toast text names the new
                // state.
                PlayOrder playorder1 = getPlaylistMode();
                if(playorder1 == PlayOrder.SEQUENTIAL)
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else
            if(id == R.id.indicator_repeat_box) {
                // Each click advances repeat one step: OFF, ONE_TRACK, ALL_TRACKS, then back to
                // OFF.
                RepeatMode repeatmode = getRepeatMode();
                switch(repeatmode) {
                case OFF: // '\0'
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK: // '\001'
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS: // '\002'
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
        return;
    }

    protected void onActivityResult(int requestcode, int resultcode, Intent intent)
    {
        super.onActivityResult(requestcode, resultcode, intent);
    }

    public void onBackPressed()
    {
        AdManager.onActivityPostResume(this);
        super.onBackPressed();
    }

    /**
     * Runs the action for a context menu choice: the item id holds the adapter position and the
     * group id selects the action. Any recognised group returns true even if its guards skip the
     * work; an id of -1 goes to the superclass, and an unknown group returns the superclass result
     * directly.
     */
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        boolean flag = false;
        int i = menuitem.getItemId();
        if(i != -1) {
            flag = true;
            // Example: with listOffset 2, a choice made on adapter row 3 acts on playlist index 5.
            int j = listOffset + i;
            switch(menuitem.getGroupId()) {
            case 1: // '\001'
                // Ringtone, notification and alarm pass types 1, 2 and 4, the only values
                // ringtoneTypeName accepts when building error text.
                if(ringtoneEnabled)
                    setAsRingtone(j, 1);
                break;

            case 2: // '\002'
                if(notificationEnabled)
                    setAsRingtone(j, 2);
                break;

            case 3: // '\003'
                if(alarmEnabled)
                    setAsRingtone(j, 4);
                break;

            case 4: // '\004'
                // Shares the item's buildTitle text as plain text, with the app title in the
                // listening-to string if that text is empty; missing playlist or item shows a
                // toast instead.
                if(shareEnabled) {
                    Intent intent = null;
                    if(playlist != null) {
                        AudioItem audioitem1 = playlist.getItem(j);
                        if(audioitem1 != null) {
                            String s = buildTitle(audioitem1);
                            if(s.length() == 0)
                                s = getString(R.string.listening_to, new Object[] {
                                    ThemeHelper.getAppTitle(this, position)
                                });
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", s);
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if(intent != null)
                        startActivity(intent);
                }
                break;

            case 11: // '\013'
                if(playlist != null) {
                    AudioItem audioitem = playlist.getItem(j);
                    // Groups 11 and 12 both download cacheable, non-stream items and differ only
                    // in the autoplay flag; a bound cache service is called directly, otherwise a
                    // DOWNLOAD intent starts it.
                    if(audioitem != null && audioitem.isCacheable() && !audioitem.getSource().isLiveStream())
                        if(cacheService != null)
                            cacheService.startDownload(audioitem.getUri(), false, true);
                        else
                        {
                            Intent intent1 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent1.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioitem.getUri());
                            intent1.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
                            startService(intent1);
                        }
                }
                break;

            case 12: // '\f'
                if(playlist != null) {
                    AudioItem audioitem2 = playlist.getItem(j);
                    if(audioitem2 != null && audioitem2.isCacheable() && !audioitem2.getSource().isLiveStream())
                        if(cacheService != null)
                            cacheService.startDownload(audioitem2.getUri(), false, false);
                        else
                        {
                            Intent intent2 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioitem2.getUri());
                            intent2.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                            startService(intent2);
                        }
                }
                break;

            case 6: // '\006'
                if(playlist != null) {
                    AudioItem audioitem3 = playlist.getItem(j);
                    if(audioitem3 != null)
                    {
                        audioitem3.getSource().isLiveStream();
                        // onPrepareDialog(3) reads pendingItem to start the fetch, so it must be
                        // set before showDialog.
                        pendingItem = audioitem3;
                        showDialog(3);
                    }
                }
                break;

            case 16: // '\020'
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing; autoplay is switched off first.
                if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
                {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent intent5 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent5);
                }
                break;

            case 17: // '\021'
                if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
                {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent intent6 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent6);
                }
                break;

            case 13: // '\r'
                // Cancelling needs a bound cache service; unlike download and delete there is no
                // intent fallback.
                if(playlist != null && cacheService != null) {
                    AudioItem audioitem4 = playlist.getItem(j);
                    if(audioitem4 != null)
                        cacheService.cancelDownload(audioitem4.getUri());
                }
                break;

            case 18: // '\022'
            {
                if(audioService == null || playlist == null)
                    break;
                // flag2 records whether any progress was reset so rows redraw only then. For the
                // playing track the service seeks to 0 and any cached progress resets too; for
                // another row only the stored progress resets, which needs a bound cache service.
                boolean flag2 = false;
                if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
                {
                    flag2 = true;
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    audioService.seekTo(0);
                    if(cacheService != null)
                        cacheService.setProgress(playlist.getUriAt(j), 0);
                } else
                if(cacheService != null)
                {
                    flag2 = true;
                    cacheService.setProgress(playlist.getUriAt(j), 0);
                }
                if(flag2) {
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                }
                break;
            }

            case 19: // '\023'
                if(playlist != null) {
                    // Deletion goes to the bound cache service or, when unbound, through a DELETE
                    // intent.
                    AudioItem audioitem5 = playlist.getItem(j);
                    if(audioitem5 != null)
                        if(cacheService != null)
                            cacheService.deleteCache(audioitem5.getUri());
                        else
                        {
                            Intent intent7 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent7.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioitem5.getUri());
                            startService(intent7);
                        }
                }
                break;

            case 14: // '\016'
                playTrack(j);
                break;

            case 15: // '\017'
                playTrack(j);
                break;

            default:
                return super.onContextItemSelected(menuitem);
            }
        } else
        {
            flag = super.onContextItemSelected(menuitem);
        }
        return flag;
    }

    /**
     * Builds the screen, wires controls and theme, restores saved state, then obtains the playlist
     * either through a manager load or by building it from resource arrays.
     */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        Object obj;
        // The controls layout is inflated into the stub; setInflatedId(-1) lets the inflated root
        // keep the id from its own layout.
        if(viewstub != null) {
            viewstub.setLayoutResource(R.layout.music_controls);
            viewstub.setInflatedId(-1);
            obj = viewstub.inflate();
            if(obj == null)
                viewstub.setVisibility(View.GONE);
            else
            if(obj != null) {
                TextView textview = (TextView)((View) (obj)).findViewById(R.id.track_title);
                if(textview != null) {
                    try {
                        // An IllegalArgumentException from the colour parser leaves the title's
                        // default colour.
                        textview.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException illegalargumentexception) { }
                }
            }
        }
        // Play and pause are kept in fields because updatePlayPause toggles their visibility; a
        // lookup is skipped when a button is already cached.
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        obj = (ImageButton)findViewById(R.id.prev);
        if(obj != null)
            ((ImageButton) (obj)).setOnClickListener(this);
        obj = (ImageButton)findViewById(R.id.next);
        if(obj != null)
            ((ImageButton) (obj)).setOnClickListener(this);
        obj = findViewById(R.id.indicator_shuffle_box);
        if(obj != null)
            ((View) (obj)).setOnClickListener(this);
        obj = findViewById(R.id.indicator_repeat_box);
        if(obj != null)
            ((View) (obj)).setOnClickListener(this);
        if(position == -1)
            position = ThemeHelper.getThemeId(this);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null)
        {
            ThemeHelper.setupActionBar(actionbar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));

            ThemeHelper.applyTheme(this, actionbar, position);
        }
        
        ListView listview = getListView();
        
        registerForContextMenu(listview);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94054_background_image);
        boolean flag3 = false;
        // Reads back what onSaveInstanceState wrote; flag3 notes that a track info fetch was in
        // progress.
        if(bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastHtml = bundle.getString("LastBad7Html");
            String s = (new StringBuilder()).append("got mLastBad7Html: ").append(lastHtml).toString();

            pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if(pendingItem != null)
                flag3 = true;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            progressVisible = bundle.getBoolean("StartProgressWhenActionReady");
            needRefresh = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        initialLoad = bundle == null;
        // If the manager is already loading or expanding, its result arrives through the playlist
        // receiver, so no new request is made here.
        if(!Audio94054_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio94054_track_types, R.array.Audio94054_track_files);
            if(playlistExpandable) {
                needRefresh = true;
                long l = 0L;
                // The value becomes MAX_AGE_MILLISECS for the load: 0 when the track info dialog
                // was showing or a fetch was pending, the larger constant otherwise.
                if(!showingTrackInfo && !flag3)
                    l = 0x5265c00L;
                loadPlaylist(l);
            } else
            {
                // A non-expandable playlist is built at once from the resource arrays with the
                // stored modes and bound to the list.
                playlist = (new PlaylistExpander(this)).setId("Audio94054/playlist_527128_499528_94054").setTracks(this, R.array.Audio94054_track_files, R.array.Audio94054_track_titles, R.array.Audio94054_track_descriptions, R.array.Audio94054_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                bindListAdapter(listview);
            }
        } else
        {
            // While the manager is busy, expandability is recomputed only on a fresh start; after
            // recreation the restored flags stand.
            if(bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio94054_track_types, R.array.Audio94054_track_files);
                needRefresh = playlistExpandable;
            }
            if(Audio94054_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper2.apply(this);
        obj = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = ((WindowManager) (obj)).getDefaultDisplay();
        // A null display leaves displayRotation at -1.
        if(display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Items use the adapter position as id, and onContextItemSelected adds listOffset back. Track
     * info needs a non-null item and the ringtone entry also needs telephony; an invalid index
     * gets no items.
     */
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = adaptercontextmenuinfo.position + listOffset;
        if(playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if(audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneEnabled && hasTelephony())
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            if(notificationEnabled)
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            if(alarmEnabled)
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if(shareEnabled)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Id 0 builds the about box, 2 the track info dialog, and 3 the indeterminate progress shown
     * while fetching track info; 1 and other ids fall back to the superclass.
     */
    protected Dialog onCreateDialog(int i)
    {
        LayoutInflater layoutinflater;
        Object obj1;
        switch(i) {
        case 0: // '\0'
            obj1 = AboutDialogBuilder.buildAboutDialog(this);
            break;

        case 2: // '\002'
            layoutinflater = LayoutInflater.from(this);
            // trackInfoView is kept because onPrepareDialog fills it and onSaveInstanceState reads
            // its scroll position.
            trackInfoView = layoutinflater.inflate(R.layout.audio_track_info, null);
            obj1 = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Audio94054DialogClickListener(this)).setOnCancelListener(new Audio94054DialogCancelListener(this)).create();
            break;

        case 1: // '\001'
        default:
            obj1 = super.onCreateDialog(i);
            break;

        case 3: // '\003'
        {
            ProgressDialog progressdialog = new ProgressDialog(this);
            obj1 = progressdialog;
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new Audio94054CancelTaskListener(this));
            break;
        }
        }
        return ((Dialog) (obj1));
    }

    /**
     * Inflates the list menu and then the default menu; the share provider receives a share intent
     * built from the state at the time the menu is created.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        if(shareMenuEnabled) {
            MenuItem menuitem = menu.findItem(R.id.share);
            if(menuitem != null) {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
                if(shareactionprovider != null)
                {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    Intent intent = buildShareIntent();
                    shareactionprovider.setShareIntent(intent);
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is captured so showRefreshProgress can attach the spinner, and a progress
        // request that arrived earlier is shown now.
        if(needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if(progressVisible)
                showRefreshProgress();
        } else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata fetch and drops the service, pending item and background image
     * references.
     */
    protected void onDestroy()
    {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        if(metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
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
     * Negative playlist indices do not start playback; the superclass is called either way.
     */
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        int j = listOffset + i;
        if(j >= 0)
            playTrack(j);
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * Handled items return true; the shuffle items leave flag false and so also reach ThemeHelper
     * and the superclass after changing mode, and repeat items count as handled only with a
     * playlist.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag = false;
        switch(menuitem.getItemId()) {
        case R.id.share:
            Intent intent = buildShareIntent();
            startActivity(intent);
            flag = true;
            break;

        case R.id.refresh:
            // The scroll position is saved before expansion replaces the playlist, so
            // bindListAdapter can restore it.
            saveListPosition();
            expandPlaylist();
            flag = true;
            break;

        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            if(playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                flag = true;
            }
            break;

        case R.id.repeat_mode_single:
            if(playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                flag = true;
            }
            break;

        case R.id.repeat_mode_all:
            if(playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag = true;
            }
            break;

        case R.id.goto_current_track:
        {
            if(playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            flag = true;
            break;
        }

        case R.id.stop:
            if(audioService != null)
            {
                Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent1);
            }
            flag = true;
            break;
        }
        return flag || ThemeHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    /**
     * List position and player state are stored on every pause; retainingConfig is reset for the
     * next rotation.
     */
    protected void onPause()
    {
        AdManager.onActivityPaused(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For id 2, copies the trackInfo fields into the dialog; for id 3, starts the metadata fetch
     * behind the progress dialog.
     */
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if(i == 2) {
            // Each section's heading, line and text show together when its value is non-empty and
            // hide together otherwise; the title section always shows, with a placeholder when
            // empty.
            if(showingTrackInfo && trackInfoView != null) {
                TextView textview = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(textview != null)
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textview.setText(trackInfoTitle);
                    else
                        textview.setText(getString(R.string.track_has_no_title));
                View view = trackInfoView.findViewById(R.id.artist_heading);
                View view1 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview6 = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if(view != null)
                        view.setVisibility(View.VISIBLE);
                    if(view1 != null)
                        view1.setVisibility(View.VISIBLE);
                    if(textview6 != null) {
                        textview6.setText(trackInfoArtist);
                        textview6.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view != null)
                        view.setVisibility(View.GONE);
                    if(view1 != null)
                        view1.setVisibility(View.GONE);
                    if(textview6 != null)
                        textview6.setVisibility(View.GONE);
                }
                View view2 = trackInfoView.findViewById(R.id.album_heading);
                View view3 = trackInfoView.findViewById(R.id.album_line);
                TextView textview7 = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if(view2 != null)
                        view2.setVisibility(View.VISIBLE);
                    if(view3 != null)
                        view3.setVisibility(View.VISIBLE);
                    if(textview7 != null) {
                        textview7.setText(trackInfoAlbum);
                        textview7.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view2 != null)
                        view2.setVisibility(View.GONE);
                    if(view3 != null)
                        view3.setVisibility(View.GONE);
                    if(textview7 != null)
                        textview7.setVisibility(View.GONE);
                }
                View view4 = trackInfoView.findViewById(R.id.year_heading);
                View view5 = trackInfoView.findViewById(R.id.year_line);
                TextView textview8 = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0) {
                    if(view4 != null)
                        view4.setVisibility(View.VISIBLE);
                    if(view5 != null)
                        view5.setVisibility(View.VISIBLE);
                    if(textview8 != null) {
                        textview8.setText(trackInfoYear);
                        textview8.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view4 != null)
                        view4.setVisibility(View.GONE);
                    if(view5 != null)
                        view5.setVisibility(View.GONE);
                    if(textview8 != null)
                        textview8.setVisibility(View.GONE);
                }
                View view6 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View view7 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textview9 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(view6 != null)
                        view6.setVisibility(View.VISIBLE);
                    if(view7 != null)
                        view7.setVisibility(View.VISIBLE);
                    if(textview9 != null) {
                        textview9.setText(trackInfoShoutcast);
                        textview9.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view6 != null)
                        view6.setVisibility(View.GONE);
                    if(view7 != null)
                        view7.setVisibility(View.GONE);
                    if(textview9 != null)
                        textview9.setVisibility(View.GONE);
                }
                View view8 = trackInfoView.findViewById(R.id.description_heading);
                View view9 = trackInfoView.findViewById(R.id.description_line);
                TextView textview10 = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(view8 != null)
                        view8.setVisibility(View.VISIBLE);
                    if(view9 != null)
                        view9.setVisibility(View.VISIBLE);
                    if(textview10 != null) {
                        textview10.setText(trackInfoDescription);
                        textview10.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(scrollview != null)
                            scrollview.post(new Audio94054ScrollRunnable(this, scrollview));
                    }
                } else
                {
                    if(view8 != null)
                        view8.setVisibility(View.GONE);
                    if(view9 != null)
                        view9.setVisibility(View.GONE);
                    if(textview10 != null)
                        textview10.setVisibility(View.GONE);
                }
            }
        } else
        if(i == 3) {
            AudioItem audioitem = pendingItem;
            if(audioitem != null)
                if(audioitem.getSource().isLiveStream()) {
                    if(hasChangedHtml(audioitem.getUri())) {
                        pendingItem = audioitem;
                        MetadataTask2 streamTask = new MetadataTask2(new Audio94054ErrorListener(this, audioitem));
                        metadataTask = streamTask;
                        streamTask.execute(new String[] { audioitem.getUri() });
                    } else
                    {
                        showTrackInfo(audioitem, TrackMetadata.empty());
                    }
                } else
                {
                    pendingItem = audioitem;
                    Audio94054TrackInfoCallback audio94054trackinfocallback = new Audio94054TrackInfoCallback(this, audioitem);
                    // Assets are opened under the playlist folder. Example: folder F and URI a.mp3
                    // open F/a.mp3, while an empty folder opens a.mp3 directly. Without a playlist
                    // the fixed playlist id serves as the folder.
                    if(audioitem.isAsset()) {
                        MetadataExtractTask extractTask = new MetadataExtractTask(audio94054trackinfocallback);
                        metadataTask = extractTask;
                        try {
                            String s = audioitem.getUri();
                            String s1 = playlist != null ? playlist.getFolder() : "Audio94054/playlist_527128_499528_94054";
                            if(s1 != null && !"".equals(s1))
                                s = (new StringBuilder()).append(s1).append("/").append(s).toString();
                            AssetFileDescriptor assetfiledescriptor = getAssets().openFd(s);
                            extractTask.execute(new AssetFileDescriptor[] { assetfiledescriptor });
                        }
                        catch(IOException ioexception) {
                            // On an open failure the fetch state is cleared and an update for the
                            // item is posted to the handler instead of running the task.
                            ioexception.printStackTrace();
                            metadataTask = null;
                            pendingItem = null;
                            if(handler != null)
                                handler.post(new Audio94054TrackUpdater(this, audioitem));
                        }
                    } else
                    {
                        // Other non-stream items have their metadata loaded from the URI.
                        MetadataLoadTask loadTask = new MetadataLoadTask(audio94054trackinfocallback);
                        metadataTask = loadTask;
                        loadTask.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            else
            if(handler != null)
                handler.post(new Audio94054InfoErrorToast(this));
        }
    }

    /**
     * Each time the menu shows, checks the submenu entries that match the stored shuffle and
     * repeat modes; unknown repeat modes check the off entry.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem;
        SubMenu submenu;
        MenuItem menuitem1;
        menuitem = menu.findItem(R.id.shuffle_mode);
        if(menuitem != null) {
            submenu = menuitem.getSubMenu();
            if(submenu != null) {
                PlayOrder playorder = getPlaylistMode();
                int j;
                if(playorder == PlayOrder.SEQUENTIAL)
                    j = R.id.shuffle_mode_off;
                else
                    j = R.id.shuffle_mode_on;
                menuitem1 = submenu.findItem(j);
                if(menuitem1 != null)
                    menuitem1.setChecked(true);
            }
        }
        menuitem = menu.findItem(R.id.repeat_mode);
        if(menuitem != null) {
            submenu = menuitem.getSubMenu();
            if(submenu != null) {
                RepeatMode repeatmode = getRepeatMode();
                int k;
                switch(repeatmode) {
                case OFF: // '\0'
                    k = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK: // '\001'
                    k = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS: // '\002'
                    k = R.id.repeat_mode_all;
                    break;

                default:
                    k = R.id.repeat_mode_off;
                    break;
                }
                menuitem1 = submenu.findItem(k);
                if(menuitem1 != null)
                    menuitem1.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists the manager's last status decides the refresh: EXPANDED starts a
     * new expansion, SAVED a load, and any other status nothing.
     */
    protected void onRestart()
    {
        super.onRestart();
        if(playlistExpandable)
        {
            AdManager.isEnabled();
            PlaylistStatus playliststatus = Audio94054_PlaylistManager.readStatus(this);
            if(playliststatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else {
                if(playliststatus == PlaylistStatus.SAVED)
                    loadPlaylist(0x5265c00L);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // Held until onResume applies it to the list view and clears it.
        listState = bundle.getParcelable("listState");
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
     * Writes every key onCreate reads back, plus the list state that onRestoreInstanceState picks
     * up.
     */
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        
        if(pendingItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        bundle.putString("LastBad7Html", lastHtml);
        
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the dialog shows; otherwise no key is stored and
        // onCreate reads 0.
        if(showingTrackInfo && trackInfoView != null) 
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null) {
	            trackInfoScrollY = view.getScrollY();
	            bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressVisible);
        bundle.putBoolean("NeedRefreshAction", needRefresh);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the cache and playback services and registers the three receivers; onStop reverses
     * each step.
     */
    protected void onStart()
    {
        super.onStart();
        bindService(new Intent(this, AudioCacheService.class), managerConnection, BIND_AUTO_CREATE);
        AdManager.onActivityStarted(this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), position);
        playerType = PodcastPreferences.getPlaybackMode(this);
        
        Intent intent;
        // bindRequested blocks a second bind while the first is pending; flag 1 is the same value
        // as BIND_AUTO_CREATE used above.
        if(!serviceBound && !bindRequested)
        {
            bindRequested = true;
            intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, 1);
        }
        // Receivers are created only when absent, so each is registered once until onStop clears
        // it.
        if(audioReceiver == null) {
            IntentFilter intentfilter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Audio94054$AudioServiceReceiver(this);
            if(audioReceiver != null)
                registerReceiver(audioReceiver, intentfilter);
        }
        if(ringtoneReceiver == null) {
            IntentFilter intentfilter1 = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio94054$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentfilter1);
        }
        if(playlistReceiver == null) {
            IntentFilter intentfilter2 = new IntentFilter("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio94054$PlaylistManagerReceiver(this);
            if(playlistReceiver != null)
                registerReceiver(playlistReceiver, intentfilter2);
        }
        // Brings the seek bar in line with the service if it is already bound; otherwise the bar
        // is disabled until a later updateSeekBar call.
        updateSeekBar();
    }

    /**
     * Reverses onStart and saves an expandable playlist unless the manager is already saving or
     * expanding.
     */
    protected void onStop()
    {
        super.onStop();
        unbindService(managerConnection);
        if(playlistExpandable && !Audio94054_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(loader != null)
        {
            loader.cancel(true);
            loader = null;
        }
        if(serviceBound)
        {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if(audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so setTrackTitle and updateSeekBar look them up again after a
        // restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    protected void onUserLeaveHint()
    {
        AudioService audioservice = audioService;
    }

    /**
     * Builds share text: with no title, the URI alone; otherwise the title plus the non-empty
     * artist, album and year in parentheses separated by commas, with the URI appended for
     * cacheable items. Example: title T, artist A, no album, year Y gives T (A, Y). The result is
     * always wrapped in the listening-to string, even when empty.
     */
    private String buildTitle(AudioItem audioitem)
    {
        String s = "";
        if(audioitem != null) {
            String s1 = audioitem.getTitle();
            if(s1 == null || s1.length() <= 0) {
                String s2 = audioitem.getUri();
                if(s2 != null && s2.length() > 0)
                    s = audioitem.getUri();
                else
                    s = "";
            } else
            {
                s = audioitem.getTitle();
                String s3 = audioitem.getArtist();
                String s4 = audioitem.getAlbum();
                String s5 = audioitem.getYear();
                boolean flag1;
                boolean flag2;
                boolean flag3;
                String s6;
                String s7;
                boolean flag;
                if(s3 != null && s3.length() > 0)
                    flag = true;
                else
                    flag = false;
                if(s4 != null && s4.length() > 0)
                    flag1 = true;
                else
                    flag1 = false;
                if(s5 != null && s5.length() > 0)
                    flag2 = true;
                else
                    flag2 = false;
                if(flag || flag1 || flag2) {
                    s6 = (new StringBuilder()).append(s).append(" (").toString();
                    if(flag) {
                        s6 = (new StringBuilder()).append(s6).append(s3).toString();
                        if(flag1)
                            s6 = (new StringBuilder()).append(s6).append(", ").append(s4).toString();
                        if(flag2)
                            s6 = (new StringBuilder()).append(s6).append(", ").append(s5).toString();
                    } else
                    if(flag1) {
                        s6 = (new StringBuilder()).append(s6).append(s4).toString();
                        if(flag2)
                            s6 = (new StringBuilder()).append(s6).append(", ").append(s5).toString();
                    } else
                    if(flag2)
                        s6 = (new StringBuilder()).append(s6).append(s5).toString();
                    s = (new StringBuilder()).append(s6).append(")").toString();
                }
                flag3 = audioitem.isCacheable();
                s7 = "";
                if(flag3) {
                    if(s.length() > 0)
                        s7 = " ";
                    s = (new StringBuilder()).append(s).append(s7).append(audioitem.getUri()).toString();
                }
            }
        }
        return getString(R.string.listening_to, new Object[] {
            s
        });
    }

    // Fills the fields shown by the track info dialog
    void setTrackInfo(AudioItem audioitem, TrackMetadata trackmetadata)
    {
        // Only the shared TrackMetadata.empty() instance counts as empty, since the check compares
        // references. With metadata the song title goes two line separators below the item title,
        // and the shoutcast text lists online status (non-zero means online), listener counts and
        // bitrate.
        if(trackmetadata != null && trackmetadata != TrackMetadata.empty()) {
            String s = System.getProperty("line.separator");
            if(trackmetadata.getSongTitle().length() > 0)
                trackInfoTitle = (new StringBuilder()).append(audioitem.getTitle()).append(s).append(s).append(trackmetadata.getSongTitle()).toString();
            else
                trackInfoTitle = audioitem.getTitle();
            trackInfoShoutcast = (new StringBuilder())
                .append(trackmetadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(s)
                .append(getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(trackmetadata.getCurrentListeners()), Integer.valueOf(trackmetadata.getUniqueListeners())
                })).append(s)
                .append(getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(trackmetadata.getPeakListeners())
                })).append(s)
                .append(getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(trackmetadata.getMaxListeners())
                })).append(s)
                .append(getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(trackmetadata.getBitrate())
                })).toString();
        } else
        {
            trackInfoTitle = audioitem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioitem.getDescription();
    }

    boolean isCached(String s)
    {
        // False without a bound cache service or for a null or empty URI; otherwise checks that
        // the path the service reports exists on disk.
        return cacheService != null && s != null && s.length() > 0 && (new File(cacheService.getFilePath(s))).exists();
    }

    void resetSeekBar()
    {
        // Re-finds the seek bar if onStop cleared it before resetting it to zero.
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setTimeCurrent("0:00");
    }

    private void setTimeTotal(String s)
    {
        if(timeTotalView == null)
            timeTotalView = (TextView)findViewById(R.id.time_total);
        if(timeTotalView != null)
            timeTotalView.setText(s);
    }

    final void setTimeCurrent(String s)
    {
        if(timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if(timeCurrentView != null)
            timeCurrentView.setText(s);
    }

    private void showRefreshProgress()
    {
        // Before the menu exists the request is only recorded in progressVisible; once the spinner
        // is attached the flag is cleared.
        if(refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else
        {
            progressVisible = true;
        }
    }

    final void hideRefreshProgress()
    {
        if(refreshItem != null)
            refreshItem.setActionView(null);
        progressVisible = false;
    }

    /**
     * Reads the stored mode, defaulting to OFF when none is stored. RepeatMode.valueOf throws for
     * a name matching no constant rather than returning null, so the playlist and service
     * fallbacks run only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if(sharedpreferences != null)
            repeatmode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if(repeatmode == null)
            if(playlist != null)
                repeatmode = playlist.getRepeatMode();
            else
            if(audioService != null)
                repeatmode = audioService.getRepeatMode();
            else
                repeatmode = RepeatMode.OFF;
        return repeatmode;
    }

    /**
     * Same lookup for play order, stored by setShuffleMode, with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playorder = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if(sharedpreferences != null)
            playorder = PlayOrder.valueOf(sharedpreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        if(playorder == null)
            if(playlist != null)
                playorder = playlist.getPlayOrder();
            else
            if(audioService != null)
                playorder = audioService.getPlayOrder();
            else
                playorder = PlayOrder.SEQUENTIAL;
        return playorder;
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
     * the saved scroll position.
     */
    void bindListAdapter(ListView listview)
    {
        if(listview != null) {
            if(getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94054));
            } else
            {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            SharedPreferences sharedpreferences = getPreferences(0);
            if(sharedpreferences != null) {
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                // listIndex and listTop come from saveListPosition: the first visible row and its
                // top offset in pixels.
                getListView().setSelectionFromTop(i, j);
            }
            // On a fresh start, track 0 plays if the service is idle, or stopped on a different
            // playlist; otherwise the service is left alone. initialLoad stays set until a call
            // where both the playlist and the service exist.
            if(initialLoad && playlist != null && audioService != null) {
                boolean flag1 = playlist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isIdle() || audioService.isStopped() && !flag1)
                    playTrack(0);
                initialLoad = false;
            }
        }
    }

    private void saveListPosition()
    {
        // A list with no child views stores a top offset of 0.
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int k;
        SharedPreferences sharedpreferences;
        if(view == null)
        {
            k = 0;
        } else
        {
            k = view.getTop();
        }
        sharedpreferences = getPreferences(0);
        if(sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", k);
                // The playlist's player state and current index are stored with the scroll
                // position.
                if(playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    int i1 = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", i1);
                }
                editor.commit();
            }
        }
    }

    /**
     * Gates receiver updates, play and pause display, and the routing of previous and next to the
     * service.
     */
    final boolean isPlaylistPlaying()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    boolean hasChangedHtml(String s)
    {
        boolean flag = true;
        if(s == null || s.equals(lastHtml)) {
        	flag =  false;
        }
        return flag;
    }

    void showCurrentTime()
    {
        // Stops the blinking started by blinkCurrentTime; nothing happens until timeCurrentView
        // has been looked up.
        if(progressTicker != null && timeCurrentView != null) {
            progressTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used to hide the ringtone context entry and to refuse ringtone type 1.
     */
    private boolean hasTelephony()
    {
        boolean flag = true;
        
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // With no TelephonyManager, the device is assumed to have telephony.
        if(telephonymanager != null)
            flag = telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        
        return flag;
    }

    /**
     * Share text comes from the service's now-playing text unless it is the no-track string, plus
     * the URI of a cacheable current item; else from buildTitle of the playlist's current item;
     * else from the app title. Returns a plain-text SEND intent.
     */
    private Intent buildShareIntent()
    {
        String s = "";
        if(audioService != null && audioService.hasTrack()) {
            String s1 = audioService.getNowPlayingText();
            if(s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
                s = getString(R.string.listening_to, new Object[] {
                    s1
                });
            AudioItem audioitem = audioService.getCurrentItem();
            if(audioitem != null && audioitem.isCacheable()) {
                if(s.length() > 0)
                    s = (new StringBuilder()).append(s).append(" ").toString();
                s = (new StringBuilder()).append(s).append(audioitem.getUri()).toString();
            }
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1)
        {
            Playlist playlist1 = playlist;
            s = buildTitle(playlist1.getCurrentItem());
        }
        if(s.length() == 0)
            s = getString(R.string.listening_to, new Object[] {
                ThemeHelper.getAppTitle(this, position)
            });
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * Applies the mode to the service and the playlist, updates the indicator and stores it for
     * getRepeatMode; a null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s)
    {
        if(audioService != null)
            audioService.setRepeatMode(repeatmode);
        if(playlist != null)
            playlist.setRepeatMode(repeatmode);
        updateRepeatIndicator(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if(sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if(s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * The activity's playlist is reshuffled on SHUFFLE; the service's playlist is reshuffled only
     * when it does not already share the activity's order, so a copy already in that order keeps
     * it. The mode is stored for getPlaylistMode.
     */
    private void setShuffleMode(PlayOrder playorder, String s)
    {
        Playlist playlist1 = null;
        if(playlist != null) {
            playlist.setPlayOrder(playorder);
            if(playorder == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        if(audioService != null)
            playlist1 = audioService.getPlaylist();
        if(playlist1 != null) {
            playlist1.setPlayOrder(playorder);
            if(playorder == PlayOrder.SHUFFLE && (playlist == null || !playlist1.hasSameOrder(playlist)))
                playlist1.shuffle();
        }
        updateShuffleIndicator(playorder);
        SharedPreferences sharedpreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if(sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", playorder.name());
                editor.commit();
            }
        }
        if(s != null && s.length() > 0)
            showToast(s);
    }

    void refreshModeIndicators()
    {
        RepeatMode repeatmode = getRepeatMode();
        PlayOrder playorder = getPlaylistMode();
        updateRepeatIndicator(repeatmode);
        updateShuffleIndicator(playorder);
    }

    private void updateRepeatIndicator(RepeatMode repeatmode)
    {
        // A missing indicator view is skipped; an unexpected mode shows the off icon.
        ImageView imageview = (ImageView)findViewById(R.id.indicator_repeat);
        if(imageview != null)
            switch(repeatmode) {
            case OFF: // '\0'
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK: // '\001'
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS: // '\002'
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
    }

    private void updateShuffleIndicator(PlayOrder playorder)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_shuffle);
        if(imageview != null)
            switch(playorder) {
            case SEQUENTIAL: // '\0'
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE: // '\001'
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
    }

    /**
     * Reuses a single Toast so rapid mode changes replace its text instead of stacking new toasts.
     */
    private void showToast(String s)
    {
        if(s != null && s.length() > 0) {
            if(toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if(toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Asks the manager to load the saved playlist file, passing the argument as the maximum age in
     * milliseconds; the playlist receiver handles the loaded and not-loaded broadcasts.
     */
    private void loadPlaylist(long l)
    {
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.action.LOAD", null, this, Audio94054_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94054_playlist.json");
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * The playlist reaches the manager through setCurrentPlaylist; the intent carries only the
     * file name.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.action.SAVE", null, this, Audio94054_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94054_playlist.json");
        Audio94054_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds a playlist shell with id, source, modes and owner but no tracks, registers it with
     * the manager, and sends the track resource ids so the manager expands it and then saves. If
     * building returns null, a toast appears and the list is rebound to the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio94054_PlaylistManager.class);
        Playlist playlist1 = (new PlaylistExpander(this)).setId("Audio94054/playlist_527128_499528_94054").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if(playlist1 != null) {
            Audio94054_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94054_track_files);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94054_track_titles);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94054_track_descriptions);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94054_track_types);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94054_playlist.json");
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listview = getListView();
            bindListAdapter(listview);
        }
    }

    /**
     * Aligns the given playlist with the service's before handing it over. If the service's
     * playlist differs from this.playlist and is not the same playlist as the argument, the method
     * returns without touching the service.
     */
    void syncPlaylist(Playlist playlist1)
    {
        if(audioService != null && playlist1 != null) {
            Playlist playlist2 = audioService.getPlaylist();
            if(playlist2 != null) {
                Playlist.checkState();
                if(!playlist2.isIdenticalTo(playlist))
                {
                    if(!playlist2.isSamePlaylist(playlist1))
                        return;
                    // The service playlist's current index is reused unless it is -1 or points at
                    // another item than the service's current one; then the item is searched in
                    // the argument by item, then by URI. Example: service index 3, current item at
                    // index 5 in the argument, so the argument moves to 5.
                    int i = playlist2.getCurrentIndex();
                    if(i == -1 || !AudioItem.isSame(playlist2.getItem(i), audioService.getCurrentItem()))
                    {
                        AudioItem audioitem = audioService.getCurrentItem();
                        if(audioitem != null) {
                            i = playlist1.indexOf(audioitem);
                            if(i == -1)
                                i = playlist1.indexOfUri(audioitem.getUri());
                        } else
                        {
                            i = -1;
                        }
                    }
                    if(playlist1.isValidIndex(i))
                        playlist1.setCurrentIndex(i);
                }
                // The player state is copied so rows can reflect it; with no service playlist this
                // is skipped but the argument is still handed over.
                playlist1.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(playlist1);
            audioService.refresh();
        }
    }

    /**
     * Requires mounted external storage, a valid index, a non-stream item and, for type 1,
     * telephony, before starting the ringtone service with the item, folder and type; each failed
     * check shows its own toast.
     */
    private void setAsRingtone(int i, int j)
    {
        if("mounted".equals(Environment.getExternalStorageState())) {
            if(playlist != null) {
                AudioItem audioitem = null;
                if(playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                if(audioitem != null) {
                    if(audioitem.getSource().isLiveStream()) {
                        Toast toast1 = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                            ringtoneTypeName(j)
                        }), Toast.LENGTH_LONG);
                        toast1.show();
                    } else
                    if(!hasTelephony() && j == 1) {
                        Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                    } else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", j);
                        startService(intent);
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                ringtoneTypeName(j)
            }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves the playlist cursor and starts playback of index i. The item is read from the list
     * adapter at i, so the adapter must be bound and i valid for it.
     */
    void playTrack(int i)
    {
        if(playlist != null)
            playlist.setCurrentIndex(i);
        AudioItem audioitem = (AudioItem)getListAdapter().getItem(i);
        if(audioitem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", i);
            startService(intent);
            // Clearing trackTitleView makes updateSeekBar reload the title from the service.
            trackTitleView = null;
            // If the service is not yet bound, the same play intent also binds it; otherwise the
            // seek bar refreshes immediately.
            if(!serviceBound) {
                bindRequested = true;
                bindService(intent, playbackConnection, 1);
            } else
            {
                updateSeekBar();
            }
        }
    }

    void showTrackInfo(AudioItem audioitem, TrackMetadata trackmetadata)
    {
        // Clears the fetch state and posts the dialog update to the handler created with the
        // activity, so the update runs on that handler's thread.
        metadataTask = null;
        pendingItem = null;
        if(handler != null)
            handler.post(new PlaylistRunnable(this, audioitem, trackmetadata));
    }

    private String ringtoneTypeName(int i)
    {
        String s;
        // Types 1, 2 and 4 are those setAsRingtone receives from the context menu; 3 and any other
        // value throw IllegalArgumentException.
        switch(i) {
        case 1: // '\001'
            s = getString(R.string.ringtone);
            break;

        case 2: // '\002'
            s = getString(R.string.notification_sound);
            break;

        case 4: // '\004'
            s = getString(R.string.alarm_sound);
            break;

        case 3: // '\003'
        default:
            throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(i).toString());
        }
        return s;
    }

    final void setTrackTitle(String s)
    {
        // statusText is set even when no title view exists, so the text is still saved and
        // restored.
        statusText = s;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * When the service plays this playlist, sets the range to the duration, shows position and
     * total (0:00 when either is -1), refreshes the title if its view was cleared, and schedules
     * progressRunnable one second later while playing; otherwise the bar is disabled.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar == null)
            return;
        if(audioService != null && isPlaylistPlaying()) {
            seekBar.setEnabled(true);
            if(audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int i = audioService.getPosition();
                if(i == -1) {
                    seekBar.setProgress(0);
                    setTimeCurrent("0:00");
                } else
                {
                    seekBar.setProgress(i);
                    setTimeCurrent(TimeFormatter.format(i));
                }
                int j = audioService.getDuration();
                if(j == -1)
                    setTimeTotal("0:00");
                else
                    setTimeTotal(TimeFormatter.format(j));
                if(audioService.isPlaying())
                    seekBar.postDelayed(progressRunnable, 1000L);
            } else
            {
                seekBar.setProgress(0);
            }
            // A new seek listener is attached on every call.
            seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
            boolean flag = audioService.isPlaying();
            updatePlayPause(flag);
        } else
        {
            seekBar.setEnabled(false);
        }
    }

    void updatePlayPause(boolean flag)
    {
        // Pause shows only when playing and the service's playlist is this one; in every other
        // case play shows.
        boolean flag1 = false;
        if(flag && isPlaylistPlaying())
            flag1 = true;
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            if(flag1) {
                playButton.setVisibility(View.GONE);
            } else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            if(flag1) {
                pauseButton.setVisibility(View.VISIBLE);
            } else
            {
                pauseButton.setVisibility(View.GONE);
            }
    }

    void blinkCurrentTime()
    {
        if(progressTicker != null)
            progressTicker.start();
    }

}

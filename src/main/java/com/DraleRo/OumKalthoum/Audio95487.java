/*
 * Drives a single-playlist audio screen: it loads or builds the playlist, shows it in a list, and
 * sends play, pause, stop, next and previous requests to AudioService as intents, while handing
 * the playlist to the bound service directly. Three receivers registered in onStart and removed in
 * onStop feed service and manager state back into package-visible fields such as seekBar,
 * timeCurrentView and statusText. An expandable playlist is loaded, expanded and saved in the
 * background by Audio95487_PlaylistManager, which replies by broadcast; any other playlist is
 * built directly from string-array resources. Shuffle and repeat choices persist in shared
 * preferences and are reapplied to each new playlist.
 */
package com.DraleRo.OumKalthoum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Audio95487 extends SherlockListActivity implements View.OnClickListener {

    static boolean autoPlayEnabled = true;

    /**
     * -1 means not yet resolved; onCreate fills it from ThemeHelper, and the share text uses it to
     * look up the app title.
     */
    int themeId = -1;
    private ImageView backgroundImage;
    private TextView trackTitleView;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View trackInfoView;
    /**
     * The list shown on screen; the playlist receiver replaces it whole, and it can differ from
     * the service's list, which isPlayingThisPlaylist compares it with.
     */
    Playlist playlist;
    PlaylistLoadTask pendingLoadTask;
    /**
     * Cleared in onDestroy; callers check it for null before use because the service may not be
     * bound yet.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    private Parcelable listState;
    /**
     * Added to adapter positions in the click and context-menu handlers to turn them into playlist
     * indices.
     */
    private int listOffset;
    /**
     * Last text passed to setTrackTitle; the service receiver compares it with the no-track
     * string, and it is saved and restored with the instance state.
     */
    String statusText;
    private PlaybackMode playbackType = PlaybackMode.STREAM;
    boolean cacheBound;
    private Toast toast = null;
    /**
     * True when the track resources need the playlist manager; it chooses background loading over
     * building the list in onCreate, and gates the save in onStop and the reload in onRestart.
     */
    private boolean playlistIsExpandable;
    private boolean configRetained;
    /**
     * Whether the options menu keeps its refresh item; it is set when the playlist is expandable
     * and carried across recreation.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the menu existed; onCreateOptionsMenu replays it
     * once refreshMenuItem has been found.
     */
    private boolean progressPending;
    /**
     * True only on a fresh start with no saved state; refreshList uses it once to auto-play the
     * first track and then clears it.
     */
    boolean pendingInitialScroll;
    private CacheSyncTask loadMetadataTask;
    /**
     * bindRequested stops onStart and playTrack from binding twice while a bind is in flight;
     * onStop resets both flags after unbinding.
     */
    boolean isServiceBound = false;
    private boolean bindRequested = false;
    /**
     * True while the track info dialog is up; on recreation it also changes the age limit passed
     * with the saved-playlist load.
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
     * Non-null while a track info fetch is in progress; it is saved in the bundle, and when
     * restored it changes the age limit of the saved-playlist load.
     */
    AudioItem gettingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * differsFromLastHtml compares a stream URI with this value, and a match skips the metadata
     * fetch; it is saved and restored with the instance state.
     */
    volatile String lastHtml;
    /**
     * Feature switches checked when building the context menu and again when acting on a choice;
     * all start enabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareVisible = true;
    boolean pendingStart = false;
    /**
     * Looked up again by updateSeekBar and cleared in onStop, so the receivers may find it null.
     */
    SeekBar seekBar;
    /**
     * Created on the activity's thread, so runnables posted by updateTrackInfo and the track info
     * error paths run on the UI thread.
     */
    private final Handler handler = new Handler();
    private Audio95487$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio95487$AudioServiceReceiver audioServiceReceiver;
    private Audio95487$SetRingtoneReceiver setRingtoneReceiver;
    private int lastRotation = -1;

    /**
     * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
     * "list" screen.
     */
    private static HomeAsUpHelper sActionBarHelper = new HomeAsUpHelper();

    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection4(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);

    /**
     * updateSeekBar posts this one second later whenever the service reports it is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable4(this);

    /**
     * The service receiver starts this ticker on Paused and stops it on Preparing, Stopped and
     * Playing; it wraps a runnable bound to this activity.
     */
    ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnable5(this));

    /**
     * Formats an item as "title (artist, album, year)" using only the non-empty parts, appends the
     * URI when the item shows it, and wraps the result in the listening_to string. Example: title
     * "A", empty artist, album "B", year "1970" gives "A (B, 1970)". With no title the URI is
     * used; a null item gives the template with an empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                // At least one detail exists, so parentheses are added; the first present part
                // gets no leading comma.
                if (haveArtist || haveAlbum || haveYear) {
                    nowPlaying = title + " (";
                    if (haveArtist) {
                        nowPlaying += artist;
                        if (haveAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (haveYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (haveAlbum) {
                        nowPlaying += album;
                        if (haveYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (haveYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                } else {
                    nowPlaying = title;
                }
                // Only reached when a title exists; a space separates the URI from the text before
                // it.
                if (item.showsUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                // use file URI as name
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid index with an item,
     * not a live stream, and a phone radio for ringtones. The first failed check shows a toast;
     * otherwise SetRingtoneService is started with the item, the playlist folder and the type. A
     * type other than the three RingtoneManager types makes getSoundTypeName throw on the storage
     * and live-stream messages.
     */
    private void setAsSound(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            Playlist list = playlist;
            if (list != null) {
                if (list.isValidIndex(position)) {
                    item = list.getItem(position);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        String text = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    } else if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", list.getFolder());
                        serviceIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request the saved audio playlist.
     *
     * @param maxAge If age of saved playlist (in milliseconds) exceeds maxAge,
     *               then do not load the playlist.
     */
    private void requestPlaylistLoad(long maxAge) {
        // The playlist receiver listens for the LOADED and NOT_LOADED replies; savePlaylist and
        // expandPlaylist use the same file name, so load, save and expand all work on one file.
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95487.PlaylistManager.action.LOAD", null, this,
                                   Audio95487_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95487_playlist.json");
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, restores the
     * scroll position that savePlaybackState wrote, and on a fresh start plays track 0 when the
     * service is idle or paused on another list. The position restore runs on every call, so each
     * reload returns to the saved row.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // set the list adapter
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95487));
            } else {
                PlaylistAdapter audioAdapter = (PlaylistAdapter) getListAdapter();
                if (audioAdapter != null) {
                    audioAdapter.setPlaylist(playlist);
                }
            }
            // Restore saved state of list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Missing keys give row 0 at offset 0, the top of the list.
                int index = prefs.getInt("listIndex", 0);
                int y = prefs.getInt("listTop", 0);
                ListView lv = getListView();
                lv.setSelectionFromTop(index, y);
            }
            // on a fresh start, play the first track depending on the service's state
            if (pendingInitialScroll && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // A service that is playing, or paused on this same list, is left alone, so
                // returning to the screen does not restart playback.
                if (audioService.isIdle() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
                // Cleared only when both the playlist and the service were present; otherwise a
                // later refresh tries again.
                pendingInitialScroll = false;
            }
        }
    }

    /**
     * Fills the track information fields from the item and the stream metadata.
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // Compared by reference: only the exact object returned by empty() counts as empty.
        // Artist, album and year are always reset below, so the dialog hides those sections.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // With a song title, the item title and the song title are separated by a blank
                // line, e.g. "Station", two line separators, then "Song".
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero status reads online and zero reads offline; listener counts, peak, max
            // and bitrate follow, one per line, with no trailing separator.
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
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    void updateTrackInfo(AudioItem item, TrackMetadata metadata) {
        // The in-flight markers are cleared first, so a later request is not treated as still
        // running; the result then reaches the UI thread through the handler.
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new PlayTrackRunnable3(this, item, metadata));
        }
    }

    /**
     * Carries the current track and player state of the service's playlist
     * over to the new playlist and hands the new playlist to the service.
     */
    void syncPlaylist(Playlist newList) {
        // Copies the service's current track and player state into a fresh list when the service
        // holds the same playlist but not the identical object, then installs newList in the
        // service. If the service holds a different playlist, it returns without touching the
        // service.
        if (audioService != null && newList != null) {
            Playlist mediaList = audioService.getPlaylist();
            if (mediaList != null) {
                Playlist.checkState();
                // isIdenticalTo is checked against the field playlist, not newList; when they
                // match, only the player state is copied.
                if (mediaList.isIdenticalTo(playlist) == false) {
                    if (mediaList.isSamePlaylist(newList) == false) {
                        return;
                    }
                    // The service's index is trusted only while it still points at the item the
                    // service is playing.
                    int currentTrack = mediaList.getCurrentIndex();
                    if (currentTrack == -1
                            || AudioItem.isSame(mediaList.getItem(currentTrack), audioService.getCurrentItem()) == false) {
                        // The service's index may not apply to newList, so match by item, then by URI.
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Example: the service plays item X at index 4 of its list; if X is at
                            // index 2 in newList, indexOf gives 2. With no equal item the URI
                            // lookup is tried, and -1 after both leaves newList's index unchanged.
                            currentTrack = newList.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = newList.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (newList.isValidIndex(currentTrack)) {
                        newList.setCurrentIndex(currentTrack);
                    }
                }
                newList.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newList);
            audioService.refresh();
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon; the view is looked up on each call and
     * skipped if absent, and a null order throws, as a switch on a null enum does.
     */
    void updateShuffleIndicator(PlayOrder shuffle) {
        // set indicator
        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            switch (shuffle) {
                case SEQUENTIAL:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }

    }

    /**
     * Applies the order to both the screen's list and the service's list, reshuffles each when
     * turning shuffle on, stores the choice under PLAYLIST_MODE, and shows the toast if one is
     * given.
     */
    private void setShuffleMode(PlayOrder shuffle, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(shuffle);
            if (shuffle == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist mediaPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (mediaPlaylist != null) {
            mediaPlaylist.setPlayOrder(shuffle);
            if (shuffle == PlayOrder.SHUFFLE) {
                // When hasSameOrder reports that the orders already match, the service's list is
                // left as it is instead of being shuffled a second time.
                boolean isEquivalent = playlist != null ? mediaPlaylist.hasSameOrder(playlist) : false;
                if (!isEquivalent) {
                    mediaPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffle);

        // write it as default
        SharedPreferences controllerPrefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity",
                                            MODE_PRIVATE);
        if (controllerPrefs != null) {
            SharedPreferences.Editor prefsEditor = controllerPrefs.edit();
            if (prefsEditor != null) {
                String modeName = shuffle.name();
                prefsEditor.putString("PLAYLIST_MODE", modeName);
                // commit updates the stored value before returning, so getShuffleMode reads the
                // new mode at once.
                prefsEditor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    void updateRepeatIndicator(RepeatMode mode) {
        // set indicator
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            switch (mode) {
                case OFF:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike shuffle, repeat reaches the service through its own setRepeatMode rather than its
     * playlist; the screen's list, the indicator and the REPEAT_MODE preference follow.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        // write it as default
        SharedPreferences controllerPrefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (controllerPrefs != null) {
            SharedPreferences.Editor prefsEditor = controllerPrefs.edit();
            if (prefsEditor != null) {
                String repeatName = mode.name();
                prefsEditor.putString("REPEAT_MODE", repeatName);
                prefsEditor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only when the argument is true and the
     * service holds this playlist. Passing true while the service plays another list still shows
     * play.
     */
    void updatePlayPauseButtons(boolean isServiceActivity) {
        boolean isPlaying = isServiceActivity && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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
     * False for null html; otherwise true unless it equals lastHtml, so a null lastHtml makes
     * every non-null value differ.
     */
    boolean differsFromLastHtml(String html) {
        return (html != null && html.equals(lastHtml) == false);
    }

    /**
     * Sets the index on the screen's list, hands the whole list to the service, and starts the
     * service's play action with that index. It binds first if not yet bound; otherwise it
     * refreshes the seek bar at once. The list adapter must already be set, because the item is
     * read through it.
     */
    private void playTrack(int track) {
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(track);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", track);
            startService(serviceIntent);
            // the track title view is looked up again by updateSeekBar()
            trackTitleView = null;
            if (isServiceBound == false) {
                bindRequested = true;
                bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Reuses one Toast, so quick messages replace each other instead of queueing; a null or empty
     * message shows nothing.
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
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        String name = null;
        switch (ringtoneType) {
            case (RingtoneManager.TYPE_RINGTONE):
                name = getString(R.string.ringtone);
                break;
            case (RingtoneManager.TYPE_NOTIFICATION):
                name = getString(R.string.notification_sound);
                break;
            case (RingtoneManager.TYPE_ALARM):
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /*
    * (non-Javadoc)
    *
    * @see android.app.Activity#onPause()
    */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // The list position and playback state are saved on every pause, so refreshList can
        // restore them even if the process is ended before onStop.
        savePlaybackState();
        configRetained = false;
    }

    /**
     * Writes the current list position and the playlist's player state and
     * current track to the activity preferences.
     */
    private void savePlaybackState() {
        // The index and pixel top of the first visible row let refreshList restore the exact
        // scroll with setSelectionFromTop. Example: row 12 scrolled 30 px above the top stores
        // listIndex 12 and listTop -30.
        ListView lv = getListView();
        int index = lv.getFirstVisiblePosition();

        View firstView = lv.getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int top = (firstView == null) ? 0 : firstView.getTop();

        // Save list index
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    PlayerState mediaState = playlist.getPlayerState();
                    ed.putString("playerState", mediaState.name());
                    int currentTrack = playlist.getCurrentIndex();
                    ed.putInt("currentTrack", currentTrack);
                }
                ed.commit();
            }
        }
    }

    /**
     * Compares the screen's list with the service's through isSamePlaylist; false whenever either
     * side is missing.
     */
    final boolean isPlayingThisPlaylist() {
        boolean isSamePlaylist = false;
        if (audioService != null && playlist != null) {
            isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return isSamePlaylist;
    }

    /**
     * Also records the text in statusText, which the receiver checks and onSaveInstanceState
     * stores; the view is looked up lazily because onStop and playTrack clear it.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Looked up lazily; with no matching view the text is dropped.
     */
    final void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * A missing TelephonyManager counts as a phone, so the ringtone option stays available; only
     * PHONE_TYPE_NONE counts as no phone.
     */
    private boolean isPhone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Uses the service's now-playing text, skipping the no-track placeholder, plus the current URI
     * when the item shows it; without a service track it formats the screen's current item. If the
     * text is still empty, it falls back to "listening to" the app title, sent as a plain-text
     * ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        String header = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                header = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (header.length() > 0) {
                    header += " ";
                }
                String url = item.getUri();
                header += url;
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            header = buildNowPlayingText(item);
        }
        if (header.length() == 0) {
            header = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId));
        }
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, header);
        return textIntent;
    }

    /**
     * Shows the spinner in the refresh item's place, or records the request in progressPending
     * when the menu has not been built yet.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Always clears progressPending, so a spinner requested before the menu existed is not shown
     * later.
     */
    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Builds an empty playlist with the fixed id, the saved order and repeat mode and this class
     * as owner, places it in the manager's static slot, and asks the manager to fill it from the
     * four track arrays and save it to the JSON file. The playlist receiver handles the EXPANDED
     * or ERROR reply. If the builder returns null, a toast is shown and the current list is
     * redrawn.
     */
    final void expandPlaylist() {
        // request expansion of the playlist
        Intent expanderIntent = new Intent("com.DraleRo.OumKalthoum.Audio95487.PlaylistManager.action.EXPAND",
                                           null, getApplicationContext(), Audio95487_PlaylistManager.class);
        PlaylistExpander playlistExpander = new PlaylistExpander(this);
        Playlist expansionList = playlistExpander
                                 .setId("Audio95487/playlist_527128_499528_95487")
                                 .setSource(PlaylistSource.AUTOMATIC)
                                 .setPlayOrder(getShuffleMode())
                                 .setRepeatMode(getRepeatMode())
                                 .setOwner(getClass().getName())
                                 .build();
        if (expansionList != null) {
            // The intent carries only resource ids and the file name, so the list itself travels
            // through this static slot.
            Audio95487_PlaylistManager.setCurrentPlaylist(expansionList);
            expanderIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                                    R.array.Audio95487_track_files);
            expanderIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                                    R.array.Audio95487_track_titles);
            expanderIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                    R.array.Audio95487_track_descriptions);
            expanderIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                    R.array.Audio95487_track_types);
            expanderIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                                    "Audio95487_playlist.json");
            expanderIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expanderIntent);
            showProgressAction();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE from the controller preferences, defaulting to OFF when unset; the
     * playlist, the service and finally OFF are consulted only when no preferences object is
     * returned. A stored name that matches no constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences controllerPrefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (controllerPrefs != null) {
            String repeat = controllerPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(repeat);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order of lookup as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder shuffle = null;
        SharedPreferences controllerPrefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity",
                                            MODE_PRIVATE);
        if (controllerPrefs != null) {
            String shuffleMode = controllerPrefs.getString("PLAYLIST_MODE",
                                 PlayOrder.SEQUENTIAL.name());
            shuffle = PlayOrder.valueOf(shuffleMode);
        }
        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.getPlayOrder();
            } else if (audioService != null) {
                shuffle = audioService.getPlayOrder();
            } else {
                shuffle = PlayOrder.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    /**
     * Puts the field playlist in the manager's static slot, because the intent names only the file
     * to write.
     */
    final void savePlaylist() {
        // request save of the playlist
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95487.PlaylistManager.action.SAVE",
                                   null, this, Audio95487_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                        "Audio95487_playlist.json");
        Audio95487_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * True only with a bound cache service and a non-empty URI whose cache file exists on disk.
     */
    final boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
               && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Call to update the SeekBar position.
     */
    final void updateSeekBar() {
        // Enables the bar only when the service holds this playlist, then sets max to the
        // duration, the position and both time labels, and schedules progressUpdater while
        // playing; -1 from getPosition or getDuration shows 0:00. It also installs a fresh seek
        // listener and sets the buttons from the service's real playing flag.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when the view reference was
                    // cleared, as after playTrack or onStop.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int length = audioService.getDuration();
                    if (length != -1) {
                        setTotalTime(TimeFormatter.format(length));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Keep the timer running if audioService is still playing.
                    if (audioService.isPlaying()) {
                        // Posted on the seek bar's queue, so it runs on the UI thread one second
                        // later.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies and clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the controls, the theme and the background, restores saved fields, then either
        // requests the playlist from the manager or builds it here from the resources.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // Inflate audio control buttons lazily
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub's layout is set here before inflating, so the controls come from
        // music_controls.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated layout keep its own id instead of taking the stub's.
            stub.setInflatedId(AdapterView.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)
                                      inflatedView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // track_title keeps its default text color
                    }
                }
            }
        }

        // Play, pause, previous, next and the two indicator boxes all go to onClick, which
        // switches on the view id.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffle != null) {
            indicatorShuffle.setOnClickListener(this);
        }
        View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeat != null) {
            indicatorRepeat.setOnClickListener(this);
        }

        // set up the action bar with buttons
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, sActionBarHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        ListView lv = getListView();
        // Long presses on rows open onCreateContextMenu.
        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95487_background_image);
        }
        boolean wasStopped = false;
        // Reads back every key that onSaveInstanceState writes; a restored info item sets
        // wasStopped, which affects the age passed to the playlist load below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String logMessage = "got mLastBad7Html: " + lastHtml;
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            wasStopped = (gettingTrackInfoItem != null);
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Auto-play in refreshList is armed only for a fresh start, not after rotation or a
        // restore.
        pendingInitialScroll = (savedInstanceState == null);
        // While the manager is already loading or expanding, no new request is sent; only the
        // expandable flags and the spinner are set, and the list waits for the manager's
        // broadcast.
        if (!Audio95487_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this,
                                   R.array.Audio95487_track_types, R.array.Audio95487_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // load the saved playlist if it is at most a day old;
                // while track info is shown or being fetched, any age is accepted
                long totalTime = 0;
                if (showingTrackInfo == false && wasStopped == false) {
                    // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int.
                    totalTime = 24 * 60 * 60 * 1000;
                }
                requestPlaylistLoad(totalTime);
            } else {
                // a playlist that cannot be expanded is built here from the resources
                PlaylistExpander playlistExpander = new PlaylistExpander(this);
                playlist = playlistExpander
                           .setId("Audio95487/playlist_527128_499528_95487")
                           .setTracks(this,
                                          R.array.Audio95487_track_files,
                                          R.array.Audio95487_track_titles,
                                          R.array.Audio95487_track_descriptions,
                                          R.array.Audio95487_track_types)
                           .setSource(PlaylistSource.AUTOMATIC)
                           .setPlayOrder(getShuffleMode())
                           .setRepeatMode(getRepeatMode())
                           .setOwner(getClass().getName())
                           .build();
                // refreshList only auto-plays when audioService is already set; otherwise
                // pendingInitialScroll stays true for a later call.
                refreshList(lv);
            }
        } else {
            // After a restore the bundle has already supplied these flags, so they are worked out
            // again only on a fresh start.
            if (savedInstanceState == null) {
                boolean isExpandable = Playlist.isExpandable(this,
                                       R.array.Audio95487_track_types, R.array.Audio95487_track_files);
                playlistIsExpandable = isExpandable;
                needRefreshAction = playlistIsExpandable;
            }
            if (Audio95487_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }

        // Volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper2.apply(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.ListActivity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The group id (1 to 4, or 6) names the action and the item id carries the row position;
        // onContextItemSelected decodes both. Each option except track info is gated by its
        // switch, the ringtone one also by isPhone, and rows outside the playlist get no items.
        super.onCreateContextMenu(menu, view, menuInfo);
        // This context menu pops up over the list when you long-press a list item.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // adjust position to current location in playlist
        int position = info.position + listOffset;
        // if this click is valid
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the row has an item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The row position, not the playlist index, is stored as the item id; listOffset is
            // added back on selection.
            if (ringtoneEnabled && isPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Id 0 is the about dialog, 2 the track info dialog that onPrepareDialog fills, and 3 the
        // cancelable progress shown while info is fetched; other ids go to the superclass.
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogBuilder.buildAboutDialog(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
                // fields and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
                                   new ClickFlagListener2(this))
                .setOnCancelListener(
                    new CancelFlagListener2(this))
                .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                String msg = getString(R.string.getting_track_info);
                progressDialog.setMessage(msg);
                progressDialog.setIndeterminate(true);
                DialogInterface.OnCancelListener cancelListener = new CancelTaskListener22(this);
                progressDialog.setOnCancelListener(cancelListener);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.actionbarsherlock.app.SherlockActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Wires the share provider with a history file and a fresh share intent when sharing is
        // visible, then adds the default menu and keeps refresh only when needRefreshAction is
        // set. refreshMenuItem is captured here, which is why a spinner requested earlier is
        // replayed through progressPending.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    String historyFile = "share_history.xml";
                    provider.setShareHistoryFileName(historyFile);
                    Intent shareIntent = buildShareIntent();
                    // The share text is built once per menu build, so it reflects the track
                    // current at that moment.
                    provider.setShareIntent(shareIntent);
                }

            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivityPostResume(this);
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Cancels any running track info task and drops the references to the service and the
        // background image, clearing its drawables.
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

    /*
     * (non-Javadoc)
     *
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap plays the tapped row; a negative index after the offset is ignored.
        int track = position + listOffset;
        if (track >= 0) {
            playTrack(track);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id holds the row position and the group id the action, as onCreateContextMenu
        // set them. An id of -1 goes to the superclass, and an unknown group returns the
        // superclass result directly.
        boolean handledSelection = false;
        int positionIndex = item.getItemId();
        if (positionIndex != -1) {
            positionIndex += listOffset; // adjust position to current location in playlist
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(positionIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(positionIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(positionIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // The row's item is formatted by buildNowPlayingText and sent as plain
                        // text; a missing list or item shows a toast and nothing is sent.
                        String nowPlaying = null;
                        AudioItem item2 = null;
                        Intent shareIntent = null;
                        Playlist mediaList = playlist;
                        if (mediaList != null) {
                            item2 = mediaList.getItem(positionIndex);
                            if (item2 != null) {
                                nowPlaying = buildNowPlayingText(item2);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (nowPlaying != null) {
                            if (nowPlaying.length() == 0) {
                                String themeName = ThemeHelper.getAppTitle(this, themeId);
                                nowPlaying = getString(R.string.listening_to, themeName);
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6: {
                    if (playlist != null) {
                        Playlist list = playlist;
                        AudioItem item2 = list.getItem(positionIndex);
                        if (item2 != null) {
                            boolean isLive = item2.getSource().isLiveStream();
                            // Remembering the item lets onPrepareDialog for id 3 start the
                            // matching metadata fetch.
                            gettingTrackInfoItem = item2;
                            //noinspection deprecation
                            showDialog(3);
                        }
                    }
                }
                break;
                case 11: {
                    // download selected item and play it
                    if (playlist != null) {
                        Playlist list = playlist;
                        AudioItem item2 = list.getItem(positionIndex);
                        if (item2 != null && item2.isCacheable()
                                && (item2.getSource().isLiveStream() == false)) {
                            // With a bound cache service the download starts directly; otherwise
                            // the same request goes out as an intent, with AUTOPLAY true here and
                            // false in group 12.
                            if (audioCacheService != null) {
                                String from = item2.getUri();
                                audioCacheService.startDownload(from, false, true);
                            } else {
                                Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
                                                                null, this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item2.getUri());
                                cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                }
                break;
                case 12:
                    // download selected item without playing it
                    if (playlist != null) {
                        Playlist list = playlist;
                        AudioItem item2 = list.getItem(positionIndex);
                        if (item2 != null && item2.isCacheable()
                                && (item2.getSource().isLiveStream() == false)) {
                            if (audioCacheService != null) {
                                String from = item2.getUri();
                                audioCacheService.startDownload(from, false, false);
                            } else {
                                Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
                                                                null, this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item2.getUri());
                                cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // cancel cache of selected item
                    if (audioCacheService != null) {
                        if (playlist != null) {
                            Playlist list = playlist;
                            AudioItem item2 = list.getItem(positionIndex);
                            if (item2 != null) {
                                String uri = item2.getUri();
                                audioCacheService.cancelDownload(uri);
                            }
                        }
                    }
                    break;
                case 14:
                case 15: {
                    playTrack(positionIndex);
                }
                break;
                case 16: {
                    if (audioService != null && playlist != null) {
                        boolean isAudioServiceItem = false;
                        // Pause and stop act only when the row is the current track of the list
                        // the service holds.
                        isAudioServiceItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(positionIndex);
                        if (isAudioServiceItem) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                }
                break;
                case 17: {
                    if (audioService != null && playlist != null) {
                        boolean isAudioServiceItem = false;
                        isAudioServiceItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(positionIndex);
                        if (isAudioServiceItem) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                }
                break;
                case 18: {
                    // Restart the item
                    boolean shouldRefresh = false;
                    if (audioService != null && playlist != null) {
                        boolean isAudioServiceItem = false;
                        isAudioServiceItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(positionIndex);
                        if (isAudioServiceItem) {
                            shouldRefresh = true;
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            // Seeks to 0 and resets the cache service's stored progress for the
                            // URI to 0; for a row that is not playing, only the cache progress is
                            // reset, and the rows are redrawn in both cases.
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                String uri = playlist.getUriAt(positionIndex);
                                int startOffset = 0;
                                audioCacheService.setProgress(uri, startOffset);
                            }
                        } else if (audioCacheService != null) {
                            String uri = playlist.getUriAt(positionIndex);
                            int startOffset = 0;
                            audioCacheService.setProgress(uri, startOffset);
                            shouldRefresh = true;
                        }
                        if (shouldRefresh) {
                            BaseAdapter list = (BaseAdapter) getListAdapter();
                            if (list != null) {
                                list.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                case 19: {
                    // delete selected item
                    if (playlist != null) {
                        Playlist list = playlist;
                        AudioItem item2 = list.getItem(positionIndex);
                        if (item2 != null) {
                            // Deletes through the bound cache service, or with a DELETE intent
                            // when it is not bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(item2.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE",
                                                                 null, this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", item2.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                }
                break;
                default:
                    return super.onContextItemSelected(item);
            }
            handledSelection = true;
        } else {
            handledSelection = super.onContextItemSelected(item);
        }
        return handledSelection;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled ids fall through to ThemeHelper and then the superclass. The shuffle items
        // leave handledSelection false, so after changing the mode they are passed on too. Repeat
        // items count as handled only when a playlist exists; with none they change nothing.
        boolean handledSelection = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                handledSelection = true;
                // The scroll position is saved first, so the rebuilt list reopens at the same row.
                savePlaybackState();
                expandPlaylist();
                break;
            case R.id.share:
                handledSelection = true;
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off: {
                boolean isSeeking = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    isSeeking = true;
                }
                handledSelection = isSeeking;
            }
            break;
            case R.id.repeat_mode_single: {
                boolean isSeeking = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    isSeeking = true;
                }
                handledSelection = isSeeking;
            }
            break;
            case R.id.repeat_mode_all: {
                boolean isSeeking = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    isSeeking = true;
                }
                handledSelection = isSeeking;
            }
            break;
            case R.id.goto_current_track:
                // Always reports that there is no current track, whatever is playing.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handledSelection = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                                            this, audioService.getClass()));
                }
                handledSelection = true;
                break;
            default:
                break;
        } // end switch
        if (handledSelection == false) {
            handledSelection = ThemeHelper.handleOptionsItem(this, item);
        }
        if (handledSelection == false) {
            handledSelection = super.onOptionsItemSelected(item);
        }
        return handledSelection;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For id 2, fills the track info view from the trackInfo fields. For id 3, starts the
        // fetch for gettingTrackInfoItem: stream metadata for live streams, tags from an asset
        // file descriptor for assets, or a load by URI otherwise.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // When the flag is off nothing is filled, so the dialog keeps what it showed last.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        String noTitle = getString(R.string.track_has_no_title);
                        textView.setText(noTitle);
                    }
                }
                View headingView = null;
                View lineView = null;
                View textView2 = null;
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView2 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section follows one rule: heading, divider and text are visible with the
                // text when the field is non-empty, and all three are gone otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        ((TextView) textView2).setText(trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView2 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        ((TextView) textView2).setText(trackInfoAlbum);
                        textView2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView2 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        ((TextView) textView2).setText(trackInfoYear);
                        textView2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView2 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        ((TextView) textView2).setText(trackInfoShoutcast);
                        textView2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView2 = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        ((TextView) textView2).setText(trackInfoDescription);
                        textView2.setVisibility(View.VISIBLE);
                        ScrollView textScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (textScrollView != null) {
                            // Posted so it runs after the new text has been laid out in the scroll
                            // view.
                            textScrollView.post(new ScrollRunnable2(this, textScrollView));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
            } // end if showingTrackInfo
        } else if (id == 3) {
            AudioItem item = gettingTrackInfoItem;
            if (item != null) {
                boolean isStream = item.getSource().isLiveStream();
                if (isStream) {
                    String uri = item.getUri();
                    // A URI equal to lastHtml skips the network fetch and reports empty metadata
                    // through updateTrackInfo.
                    if (differsFromLastHtml(uri)) {
                        gettingTrackInfoItem = item;
                        ItemPlaybackListener2 callback = new ItemPlaybackListener2(this, item);
                        MetadataTask2 metadataTask = new MetadataTask2(callback);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(item.getUri());
                    } else {
                        TrackMetadata metadata = TrackMetadata.empty();
                        updateTrackInfo(item, metadata);
                    }
                } else {
                    gettingTrackInfoItem = item;
                    TrackInfoCallback22 callback = new TrackInfoCallback22(this, item);
                    boolean localFile = item.isAsset();
                    if (localFile) {
                        MetadataExtractTask extractTask = new MetadataExtractTask(callback);
                        trackInfoTask = extractTask;
                        try {
                            String trackName = item.getUri();
                            // Until loaded, the playlist id is the folder. Example: folder "audio" and URI "a.mp3"
                            // open "audio/a.mp3"; a null or empty folder opens the URI as is.
                            String assetFolder = playlist != null ? playlist.getFolder() : "Audio95487/playlist_527128_499528_95487";
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                trackName = assetFolder + "/" + trackName;
                            }
                            // openFd works only on uncompressed assets; an IOException clears the
                            // task markers and posts the item's fallback runnable instead.
                            AssetFileDescriptor fd = getAssets().openFd(trackName);
                            extractTask.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnable22(this, item));
                            }

                        }
                    } else {
                        MetadataLoadTask loadTask = new MetadataLoadTask(callback);
                        trackInfoTask = loadTask;
                        loadTask.execute(item.getUri());
                    }
                }
            } else if (handler != null) {
                // With no item recorded, the error runnable is posted instead of starting a fetch.
                handler.post(new TrackInfoErrorRunnable2(this));
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.actionbarsherlock.app.SherlockActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check the menu items matching the current shuffle and repeat modes.
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                PlayOrder shuffle = getShuffleMode();
                // Any order other than SEQUENTIAL checks "shuffle on"; the repeat switch below
                // maps unknown modes to "off".
                MenuItem selected = subMenu.findItem((shuffle == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (selected != null) {
                    selected.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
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
                MenuItem selected = subMenu.findItem(id);
                if (selected != null) {
                    selected.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reads the manager's last status: EXPANDED starts a fresh expansion and SAVED reloads the
        // file if under a day old (86,400,000 ms); any other status does nothing.
        if (playlistIsExpandable) {
            AdManager.isEnabled();
            PlaylistStatus playlistStatus = Audio95487_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long maxAge = 24 * 60 * 60 * 1000;
                requestPlaylistLoad(maxAge);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The list state from onRestoreInstanceState is applied once and cleared, so a later
        // resume does not jump back.
        if (listState != null) {
            ListView lv = getListView();
            lv.onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes every key onCreate reads; the info dialog's scroll offset is stored only while
        // the dialog is showing.
        super.onSaveInstanceState(outState);
        // save current position in list
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        // Binds the cache service every time, binds the audio service unless it is bound or a bind
        // is pending, registers each of the three receivers only if not registered yet, and
        // refreshes the seek bar. onStop undoes each step, so the two methods must stay paired.
        super.onStart();
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        AdManager.onActivityStarted(this);

        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

        playbackType = PodcastPreferences.getPlaybackMode(this);
        // The PLAYER_TYPE extra is 0, the same value onClick sends with the play action.
        if (isServiceBound == false && bindRequested == false) {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.DraleRo.OumKalthoum.audio.action.START",
                                              null, this, AudioService.class);
            serviceIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent,
                        audioServiceConnection, BIND_AUTO_CREATE);
        }
        IntentFilter filter;
        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio95487$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio95487$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95487.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio95487$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Runs even before the service connects; with audioService still null it only disables the
        // bar.
        updateSeekBar();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds unconditionally, because onStart always binds the cache service.
        unbindService(cacheServiceConnection);
        // The expandable list is saved unless the manager is already saving or expanding it.
        if (playlistIsExpandable && !Audio95487_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadMetadataTask != null) {
            loadMetadataTask.cancel(true);
            loadMetadataTask = null;
        }
        // Both bind flags are cleared, so the next onStart binds again.
        if (isServiceBound) {
            unbindService(audioServiceConnection);
            isServiceBound = false;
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
        // Cleared so the next start looks the views up again, since the lazy getters only search
        // when the field is null.
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService playerService = audioService;
    }

    @Override
    public void onClick(View view) {
        // Play hands the screen's list to the service and starts it at the list's current index,
        // or 0 with no list; pause and stop are forwarded. Previous and next go through the
        // service when it holds this list; otherwise they only move the local index and redraw.
        int viewId;
        if (view != null) {
            viewId = view.getId();
        } else {
            viewId = View.NO_ID;
        }
        switch (viewId) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    startService(
                        new Intent(audioService.getPlayAction(),
                                   null, this, audioService.getClass())
                        .putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
                                  playlist != null ? playlist.getCurrentIndex() : 0)
                        .putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0));
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                                            null, this, audioService.getClass()));
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                                            null, this, audioService.getClass()));
                }
                break;
            case R.id.prev:
                // isPlayingThisPlaylist returns true only when audioService is set, so it is
                // non-null here.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(),
                                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    BaseAdapter mediaList;
                    playlist.moveToPrevious(); // seek to prev track
                    mediaList = (BaseAdapter) getListAdapter();
                    if (mediaList != null) {
                        mediaList.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    BaseAdapter mediaList;
                    playlist.moveToNext(TrackChangeReason.MANUAL); // seek to next track
                    mediaList = (BaseAdapter) getListAdapter();
                    if (mediaList != null) {
                        mediaList.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle_box:
                PlayOrder shuffle = getShuffleMode();
                // Toggles between the two orders and shows which one is now active.
                if (shuffle == PlayOrder.SEQUENTIAL) {
                    shuffle = PlayOrder.SHUFFLE;
                    String msg = getString(R.string.audio_shuffle_is_on);
                    setShuffleMode(shuffle, msg);
                } else {
                    shuffle = PlayOrder.SEQUENTIAL;
                    String msg = getString(R.string.audio_shuffle_is_off);
                    setShuffleMode(shuffle, msg);
                }
                break;
            case R.id.indicator_repeat_box:
                RepeatMode mode = getRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the
                // new mode.
                switch (mode) {
                    case OFF:
                        mode = RepeatMode.ONE_TRACK;
                        String msg1 = getString(R.string.repeating_current_song);
                        setRepeatMode(mode, msg1);
                        break;
                    case ONE_TRACK:
                        mode = RepeatMode.ALL_TRACKS;
                        String msg2 = getString(R.string.repeating_all_songs);
                        setRepeatMode(mode, msg2);
                        break;
                    case ALL_TRACKS:
                        mode = RepeatMode.OFF;
                        String msg3 = getString(R.string.repeat_is_off);
                        setRepeatMode(mode, msg3);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

}

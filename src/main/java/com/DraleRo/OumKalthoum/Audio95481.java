/*
 * Runs a list screen that plays a playlist, described by resource arrays, through AudioService,
 * with a play, pause and seek panel and per-track context actions. onCreate either builds the
 * playlist at once or, when the arrays describe an expandable playlist, asks
 * Audio95481_PlaylistManager to load or expand it; in that case the result arrives through
 * PlaylistManagerReceiver. onStart binds the audio and cache services and registers three
 * receivers, and onStop undoes each of these, which is why audioService and audioCacheService are
 * null-checked before use. Shuffle and repeat modes live in shared preferences and are copied into
 * both the activity's playlist and the service's. Track info is fetched by background tasks behind
 * one dialog and shown in a second.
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

public class Audio95481 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so one helper serves every instance of this screen. onCreate asks it, under the key
     * "list", how to set up the action bar's home button.
     */
    private static HomeAsUpHelper listHelper = new HomeAsUpHelper();
    static boolean autoPlayEnabled = true;
    /**
     * These menu flags gate context menu entries. None is reassigned in this class, so each entry
     * stays available.
     */
    private boolean alarmEnabled = true;
    /**
     * The list shown on screen. It is null until onCreate builds it or PlaylistManagerReceiver
     * delivers it, and isPlaybackActive compares it with the service's playlist.
     */
    Playlist playlist = null;
    private ImageView backgroundImage;

    /**
     * Null whenever no cache service is attached. The cache actions in onContextItemSelected then
     * fall back to starting AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);

    boolean cacheReady;
    boolean cacheBindingInProgress = false;
    /**
     * -1 means the theme is not yet resolved; onCreate fills it in once from ThemeHelper.
     */
    int themeId = -1;
    /**
     * Drives the blinking elapsed time shown while paused. startTimeBlink and stopTimeBlink are
     * its only switches.
     */
    ProgressTicker loadingSpinner = new ProgressTicker(new BlinkRunnable3(this));
    PlaylistLoadTask loadingTask;
    private MetadataLoader metadataLoader;
    /**
     * True for expandable playlists. onCreateOptionsMenu keeps the refresh item only when it is
     * set, and the flag is kept across recreation in the saved state.
     */
    private boolean needRefreshAction;
    /**
     * True only on a fresh start, with no saved state. restoreListState may then start track 0
     * once, and then clears the flag.
     */
    boolean needsInitialScroll;
    private boolean notificationEnabled = true;
    /**
     * Holds the list's scroll state from onRestoreInstanceState until onResume applies it.
     */
    private Parcelable listState;
    /**
     * Added to each list position to get a playlist index. Nothing here assigns it, so it stays 0
     * and positions map one to one.
     */
    private int listOffset;
    /**
     * Looked up lazily. playTrack and onStop set it to null, and updateSeekBar then fetches the
     * title from the service again.
     */
    private TextView trackTitleView;
    private TextView totalTimeView;
    TextView currentTimeView;
    /**
     * Set to null in onStop. updateSeekBar looks it up again on every call.
     */
    SeekBar seekBar;
    /**
     * The last text passed to setTrackTitle. The receivers compare it with the no-track string,
     * and it survives recreation as StatusText.
     */
    String statusText;
    /**
     * Null when not attached and after onDestroy, so nearly every use is guarded.
     */
    AudioService audioService;
    private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
    /**
     * Cleared together with bindingInProgress in onStop; onStart binds only when both flags are
     * false.
     */
    boolean serviceBound = false;

    private boolean bindingInProgress = false;
    /**
     * Chooses between loading through the manager and building the list in place. It also decides
     * whether onStop saves the list and onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * The track info fields, including showingTrackInfo and trackInfoScrollY, hold the info
     * dialog's contents. fillTrackInfo fills them, and onSaveInstanceState saves each one so the
     * dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    boolean showingTrackInfo;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Inflated in onCreateDialog for id 2 and filled in onPrepareDialog for the same id.
     */
    private View trackInfoView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Each receiver is created and registered in onStart, then unregistered and set to null in
     * onStop.
     */
    private Audio95481$AudioServiceReceiver audioServiceReceiver;
    private Audio95481$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Kept and reused, so a new status message replaces the one showing instead of queuing behind
     * it.
     */
    private Toast statusToast = null;
    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity.
     */
    private final Handler uiHandler = new Handler();

    private PlaybackMode streamType = PlaybackMode.STREAM;
    /**
     * The item whose info is being fetched. onPrepareDialog for id 3 reads it, postTrackInfo
     * clears it, and it is saved as GettingTrackInfo while set.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info task; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a stream uri in hasChangedTrack and kept across recreation as LastBad7Html.
     * Being volatile, a write from any thread is visible to the main thread.
     */
    volatile String lastMetadataHtml;
    /**
     * Remembers a request for the refresh spinner made before the refresh menu item existed.
     * onCreateOptionsMenu honours it once the item is created.
     */
    private boolean progressWhenReady;
    private boolean ringtoneEnabled = true;
    private MenuItem refreshMenuItem;
    private boolean retainingInstance;
    /**
     * updateSeekBar posts this on the seek bar one second ahead while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable2(this);
    private Audio95481$SetRingtoneReceiver setRingtoneReceiver;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private int rotation = -1;

    /**
     * Builds the listening_to text for an item. It uses the title, then any non-empty album,
     * artist and year in brackets joined by commas, then the uri when the item shows it. Without a
     * title, the uri is used alone. For example, title "Song" with artist "A" and year "1970"
     * gives "Song (A, 1970)". A null item, or one with neither title nor uri, gives an empty
     * argument, but the formatted string is still returned.
     */
    private String buildNowPlayingText(AudioItem item) {
        String filesInFolder = "";
        if (item != null) {
            filesInFolder = item.getTitle();
            if (filesInFolder != null && filesInFolder.length() > 0) {
                String composer = item.getAlbum();
                String performer = item.getArtist();
                String conductor = item.getYear();
                boolean hasComposer = composer != null && composer.length() > 0;
                boolean hasPerformer = performer != null && performer.length() > 0;
                boolean hasConductor = conductor != null && conductor.length() > 0;
                if (hasComposer || hasPerformer || hasConductor) {
                    filesInFolder = filesInFolder + " (";
                    if (hasComposer) {
                        filesInFolder = filesInFolder + composer;
                        if (hasPerformer) {
                            filesInFolder = filesInFolder + ", " + performer;
                        }
                        if (hasConductor) {
                            filesInFolder = filesInFolder + ", " + conductor;
                        }
                    } else if (hasPerformer) {
                        filesInFolder = filesInFolder + performer;
                        if (hasConductor) {
                            filesInFolder = filesInFolder + ", " + conductor;
                        }
                    } else if (hasConductor) {
                        filesInFolder = filesInFolder + conductor;
                    }
                    filesInFolder = filesInFolder + ")";
                }
                // The uri is appended only to titled items, because untitled ones already show it.
                if (item.showsUri()) {
                    if (filesInFolder.length() > 0) {
                        filesInFolder = filesInFolder + " ";
                    }
                    filesInFolder = filesInFolder + item.getUri();
                }
            } else {
                String filename = item.getUri();
                if (filename != null && filename.length() > 0) {
                    filesInFolder = item.getUri();
                } else {
                    filesInFolder = "";
                }
            }
        }
        return getString(R.string.listening_to, filesInFolder);
    }

    /**
     * Runs its checks in order: mounted storage, a playlist, a valid item, not a live stream, then
     * telephony for ringtones. The first check that fails shows its own toast. Only when all pass
     * does SetRingtoneService receive the item, the playlist folder and the type.
     */
    private void setAsSystemSound(int position, final int ringtoneType) {
        String state = Environment.getExternalStorageState();
        // Only fully mounted external storage passes; removed or read-only storage reports a
        // different state and is refused.
        if ("mounted".equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams are refused for all three types, with the type's label in the
                    // message.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getTypeLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
                    } else if (!isTelephonyAvailable() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getTypeLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as its age
     * limit. PlaylistManagerReceiver adopts the result on PLAYLIST_LOADED and falls back to
     * expandPlaylist on PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.action.LOAD", null, this, Audio95481_PlaylistManager.class);
        loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95481_playlist.json");
        loadIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Binds the current playlist to the list, restores the saved scroll position and, on a fresh
     * start, may begin playback. PlaylistManagerReceiver calls it after each load or expansion,
     * and onCreate calls it for lists built in place.
     */
    void restoreListState(ListView list) {
        int first;
        int top;
        if (list != null) {
            // The first call creates the adapter. Later calls reuse it, and the cast holds because
            // PlaylistAdapter is the only adapter this class sets.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio95481));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences pref = getPreferences(0);
            if (pref != null) {
                first = pref.getInt("listIndex", 0);
                top = pref.getInt("listTop", 0);
                // listIndex and listTop come from savePlaybackState. When they are missing, both
                // default to 0, which scrolls to the top.
                getListView().setSelectionFromTop(first, top);
            }
            // Runs only on a fresh start with both a playlist and a service. Track 0 plays when
            // the service is idle, or when it is stopped on a different list. A service that is
            // playing or paused, or stopped on this list, is left alone. Clearing the flag keeps
            // this from running twice.
            if (needsInitialScroll && this.playlist != null && this.audioService != null) {
                boolean inFolder = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isIdle()) {
                    playTrack(0);
                } else if (this.audioService.isStopped() && !inFolder) {
                    playTrack(0);
                }
                needsInitialScroll = false;
            }
        }
    }

    // Fills the track info fields from the item and, when present, the stream's server metadata.
    void fillTrackInfo(AudioItem item, TrackMetadata metadata) {
        // Compared by reference, so only the object that empty() returns skips the server metadata
        // branch.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // A song title from the stream follows the item title after a blank line. For
                // example, "Radio" with song "Tune" shows "Radio", an empty line, then "Tune".
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online. Current and unique
            // listeners, peak, maximum and bitrate follow, one per line.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those three
        // sections; the description may also be null, which hides it.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and the pending item first, so onSaveInstanceState stops saving
     * GettingTrackInfo. It then posts the item and metadata to the main thread through
     * PlayTrackRunnable2.
     */
    void postTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        this.trackInfoTask = null;
        this.pendingTrackItem = null;
        if (this.uiHandler != null) {
            this.uiHandler.post(new PlayTrackRunnable2(this, item, metadata));
        }
    }

    private void updateShuffleIcon(PlayOrder playOrder) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            // Every order other than SHUFFLE shows the off icon.
            switch (playOrder) {
                case SEQUENTIAL:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and to the service's, updates the icon, stores
     * the order under PLAYLIST_MODE for getShuffleMode, and shows the message when one is given.
     */
    private void setShuffleMode(PlayOrder playOrder, String statusTextMsg) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                // Each switch to SHUFFLE reshuffles the activity's list.
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                // The service's list is reshuffled only when hasSameOrder says it differs from the
                // activity's list, or when there is no activity list. That keeps a shared list in
                // one order.
                boolean needsShufflePls = true;
                if (this.playlist != null) {
                    needsShufflePls = !servicePlaylist.hasSameOrder(this.playlist);
                }
                if (needsShufflePls) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(playOrder);
        SharedPreferences pref = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                // commit writes synchronously, so the next getShuffleMode call reads the new
                // value.
                editor.commit();
            }
        }
        if (statusTextMsg != null && statusTextMsg.length() > 0) {
            showStatus(statusTextMsg);
        }
    }

    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (repeatMode) {
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String statusTextMsg) {
        if (this.audioService != null) {
            // Unlike shuffle, the repeat mode goes to the service itself rather than to its
            // playlist.
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences pref = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                // Stored under REPEAT_MODE, which getRepeatMode reads back.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (statusTextMsg != null && statusTextMsg.length() > 0) {
            showStatus(statusTextMsg);
        }
    }

    void updatePlayPauseButtons(boolean playingOrBuffering) {
        boolean isPlaying;
        // Pause shows only when the caller reports playing and this screen's list is the
        // service's; otherwise play shows. For example, a playing service on another list still
        // shows play here. Exactly one of the two buttons is visible after each call.
        if (!playingOrBuffering || !isPlaybackActive()) {
            isPlaying = false;
        } else {
            isPlaying = true;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (isPlaying) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the given uri has already been downloaded into the audio cache.
    boolean isCached(String uri) {
        // A missing cache service, or a null or empty uri, answers false without touching the
        // disk. Otherwise the answer is whether the file at the path from getFilePath exists.
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * True for a non-null value that differs from lastMetadataHtml. For example, with "x" stored,
     * "x" gives false and "y" gives true; null always gives false.
     */
    boolean hasChangedTrack(String html) {
        return html != null && !html.equals(this.lastMetadataHtml);
    }

    /**
     * Makes selectedTrack current, hands the playlist to the service and starts it with that index
     * as TRACK_INDEX. The title view is dropped so that updateSeekBar fetches the new title.
     */
    void playTrack(int selectedTrack) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(selectedTrack);
        }
        // Needs the list adapter to be set, which restoreListState does, and an index the adapter
        // accepts. Without a service nothing is started.
        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(selectedTrack);
        if (selectedItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            playIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", selectedTrack);
            startService(playIntent);
            this.trackTitleView = null;
            // When already bound, the seek bar refreshes now. Otherwise the play intent is used
            // for binding, and bindingInProgress stops onStart from binding a second time.
            if (this.serviceBound) {
                updateSeekBar();
            } else {
                this.bindingInProgress = true;
                bindService(playIntent, this.audioServiceConnection, 1);
            }
        }
    }

    // Hands the new playlist to the service, keeping the service's current track selected when it is the same list.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service already holds the activity's current list, its track stays as
                // it is and only the state is copied.
                if (!servicePlaylist.isIdenticalTo(this.playlist)) {
                    // A service on a different list keeps that list, and newPlaylist is not handed
                    // over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Finds the track the service is on. That is its playlist's current index if
                    // it still points at the service's current item. Otherwise it is the item's
                    // position in newPlaylist, first by identity and then by uri, or -1 when
                    // neither is found.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index that is not valid in newPlaylist, such as -1, leaves its current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copies the service's player state whenever the service had a playlist, including
                // when the current index was left alone.
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            // Reached when the service had no playlist or held this same list, so the list and its
            // refresh happen together.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    private void showStatus(String text) {
        // Null or empty text shows nothing.
        if (text != null && text.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.statusToast != null) {
                this.statusToast.setText(text);
                this.statusToast.show();
            }
        }
    }

    private String getTypeLabel(int ringtoneType) {
        String typeLabel = "";
        // Types 1, 2 and 4 pick the ringtone, notification and alarm labels. Any other value
        // throws IllegalArgumentException, so callers must pass one of these three.
        switch (ringtoneType) {
            case 1:
                typeLabel = getString(R.string.ringtone);
                break;
            case 2:
                typeLabel = getString(R.string.notification_sound);
                break;
            case 4:
                typeLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeLabel;
    }

    private void setTotalTime(String totalTime) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(totalTime);
        }
    }

    /**
     * Sets the elapsed-time view, whatever the parameter's name, using the text as given, such as
     * "0:00" or a TimeFormatter result.
     */
    final void setCurrentTime(String totalTime) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(totalTime);
        }
    }

    /**
     * Builds a target playlist without tracks, using the stored modes, and publishes it as the
     * manager's current playlist. It then asks the manager to fill it from the four track arrays
     * and save the result. The spinner shown here is hidden by PlaylistManagerReceiver on
     * PLAYLIST_EXPANDED or on an ERROR_EXPANDING error.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95481_PlaylistManager.class);
        Playlist expandedPlaylist = new PlaylistExpander(this).setId("Audio95481/playlist_527128_499528_95481")
                .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (expandedPlaylist != null) {
            Audio95481_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            expandIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95481_track_files);
            expandIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95481_track_titles);
            expandIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95481_track_descriptions);
            expandIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95481_track_types);
            expandIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95481_playlist.json");
            expandIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * statusText is stored even when the view is missing, so the receivers and the saved state
     * still see the latest title.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences pref = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        // Reads REPEAT_MODE, defaulting to OFF. valueOf never returns null, so the fallbacks below
        // run only when no preferences object comes back. A stored name that is not a RepeatMode
        // constant makes valueOf throw.
        if (pref != null) {
            repeatMode = RepeatMode.valueOf(pref.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            } else {
                if (this.audioService != null) {
                    repeatMode = this.audioService.getRepeatMode();
                } else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    final PlayOrder getShuffleMode() {
        PlayOrder playOrder = null;
        SharedPreferences pref = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        // Same scheme as getRepeatMode: PLAYLIST_MODE defaults to SEQUENTIAL, and an unknown
        // stored name throws.
        if (pref != null) {
            playOrder = PlayOrder.valueOf(pref.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (this.playlist != null) {
                playOrder = this.playlist.getPlayOrder();
            } else {
                if (this.audioService != null) {
                    playOrder = this.audioService.getPlayOrder();
                } else {
                    playOrder = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return playOrder;
    }

    /**
     * Records the first visible row and its pixel offset so that restoreListState can pass them to
     * setSelectionFromTop. For example, row 7 scrolled 20 px past the top gives listIndex 7 and
     * listTop -20. The playlist's player state and current index are saved alongside.
     */
    private void savePlaybackState() {
        int top;
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child view, so the offset is 0.
        if (v == null) {
            top = 0;
        } else {
            top = v.getTop();
        }
        SharedPreferences pref = getPreferences(0);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlaybackActive() {
        // The shared guard: the screen shows and drives the service only while both exist and
        // isSamePlaylist says they hold the same list.
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    // Stops the blinking of the elapsed time and shows it again.
    void stopTimeBlink() {
        // The time view is needed as well, because it is made visible again. With no time view
        // looked up yet, the spinner is left running.
        if (this.loadingSpinner != null && this.currentTimeView != null) {
            this.loadingSpinner.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isTelephonyAvailable() {
        boolean z = true;
        // Only a device reporting PHONE_TYPE_NONE counts as having no telephony; a missing
        // TelephonyManager also gives true.
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneManager != null) {
            if (phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                z = false;
            }
        }
        return z;
    }

    /**
     * The share text is chosen in order. With a service holding a track, it is the service's
     * now-playing text, unless that is empty or the no-track string, plus the item's uri when
     * shown. Otherwise it is buildNowPlayingText of the playlist's current item. If both give
     * nothing, the app title from the theme is used.
     */
    private Intent buildShareIntent() {
        String intentText = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String title = this.audioService.getNowPlayingText();
            if (!(title == null || title.length() <= 0 || title.equals(getString(R.string.no_track)))) {
                intentText = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = this.audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (intentText.length() > 0) {
                    intentText = intentText + " ";
                }
                intentText = intentText + audioItem.getUri();
            }
        } else if (!(this.playlist == null || this.playlist.getCurrentIndex() == -1)) {
            intentText = buildNowPlayingText(this.playlist.getCurrentItem());
        }
        if (intentText.length() == 0) {
            intentText = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, this.themeId));
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", intentText);
        return shareIntent;
    }

    private void showRefreshProgress() {
        // Once the menu item exists, the spinner shows at once and any pending request is cleared.
        // Before that, the request waits in progressWhenReady for onCreateOptionsMenu.
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressWhenReady = false;
            return;
        }
        this.progressWhenReady = true;
    }

    // Resets the seek bar and the elapsed time to the start.
    void resetSeekBar() {
        // Looks the bar up again after onStop has cleared it.
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also drops a pending request, so a spinner asked for before the menu existed never appears.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressWhenReady = false;
    }

    final void updateSeekBar() {
        // Looked up on every call, because onStop clears the field.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            // Disabled whenever this screen's list is not the service's, so the user cannot seek
            // another list's track from here.
            if (this.audioService == null || !isPlaybackActive()) {
                this.seekBar.setEnabled(false);
                return;
            }
            this.seekBar.setEnabled(true);
            if (this.audioService.hasTrack()) {
                this.seekBar.setMax(this.audioService.getDuration());
                // The title is fetched only when the cached view was dropped, by playTrack or
                // onStop.
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                // A position or duration of -1 shows as 0:00. For example, a position of 65000 is
                // passed to TimeFormatter for display, and the bar's max is the duration.
                if (position != -1) {
                    this.seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                position = this.audioService.getDuration();
                if (position != -1) {
                    setTotalTime(TimeFormatter.format(position));
                } else {
                    setTotalTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    // Only a playing service gets the one-second update posted.
                    this.seekBar.postDelayed(this.progressUpdater, 1000);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            // A new listener is attached on every call.
            this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
            // Only isPlaying counts here, so any service that is not playing shows the play
            // button.
            if (this.audioService.isPlaying()) {
                updatePlayPauseButtons(true);
            } else {
                updatePlayPauseButtons(false);
            }
        }
    }

    final void savePlaylist() {
        Intent saveIntent = new Intent("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.action.SAVE", null, this, Audio95481_PlaylistManager.class);
        saveIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95481_playlist.json");
        // The intent carries only the file name. The playlist itself is handed over through the
        // manager's static current playlist, set before the service is started.
        Audio95481_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(saveIntent);
    }

    // Starts the blinking of the elapsed time.
    void startTimeBlink() {
        // Unlike stopTimeBlink, this does not need the time view.
        if (this.loadingSpinner != null) {
            this.loadingSpinner.start();
        }
    }

    // Shows the stored shuffle and repeat modes on their indicators.
    void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent i) {
        super.onActivityResult(reqCode, resultCode, i);
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivityPostResume(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands the activity's list to the service first, so pressing play switches the
            // service to this list. The index is the playlist's current one, or 0 without a
            // playlist.
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int selection = 0;
                    if (this.playlist != null) {
                        selection = this.playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", selection);
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only while it plays this list. Otherwise the
                // on-screen current item moves and the rows are redrawn without any playback.
                if (isPlaybackActive()) {
                    startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaybackActive()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two orders and confirms with a toast.
                PlayOrder shuffleMode = getShuffleMode();
                if (shuffleMode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode rMode = getRepeatMode();
                // Repeat cycles from off to one track, to all tracks, then back to off, with a
                // toast for each step.
                switch (rMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id carries the list position the menu was opened on, and the group id picks the
        // action; position plus listOffset is the playlist index.
        int position = item.getItemId();
        // Items whose id is -1 are left to the base class.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // Groups 1 to 3 pass ringtone types 1, 2 and 4 to setAsSystemSound, each only while
            // its flag is on.
            case 1:
                if (this.ringtoneEnabled) {
                    setAsSystemSound(position + this.listOffset, 1);
                }
                return true;
            case 2:
                if (this.notificationEnabled) {
                    setAsSystemSound(position + this.listOffset, 2);
                }
                return true;
            case 3:
                if (this.alarmEnabled) {
                    setAsSystemSound(position + this.listOffset, 4);
                }
                return true;
            // Sharing from the menu sends the single chosen item's text, not the service's
            // now-playing text.
            case 4:
                if (this.shareEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem item2 = this.playlist.getItem(position + this.listOffset);
                        if (item2 != null) {
                            String text = buildNowPlayingText(item2);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, new Object[]{ThemeHelper.getAppTitle(this, this.themeId)});
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
            // Stores the item and opens dialog 3; onPrepareDialog for id 3 then starts the info
            // fetch.
            case 6:
                if (this.playlist != null) {
                    AudioItem item3 = this.playlist.getItem(position + this.listOffset);
                    if (item3 != null) {
                        item3.getSource().isLiveStream();
                        this.pendingTrackItem = item3;
                        showDialog(3);
                    }
                }
                return true;
            // Groups 11 and 12 download a cacheable item that is not a live stream. Group 11
            // passes true and group 12 passes false, either as startDownload's last argument or as
            // the intent's AUTOPLAY extra when no cache service is attached.
            case 11:
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(position + this.listOffset);
                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.startDownload(selectedItem.getUri(), false, true);
                        } else {
                            Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selectedItem.getUri());
                            cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
                            startService(cacheIntent);
                        }
                    }
                }
                return true;
            case 12:
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(position + this.listOffset);
                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.startDownload(selectedItem.getUri(), false, false);
                        } else {
                            Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selectedItem.getUri());
                            cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                return true;
            // Cancelling needs an attached cache service; without one, nothing happens.
            case 13:
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem selectedItem = this.playlist.getItem(position + this.listOffset);
                    if (selectedItem != null) {
                        this.audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                }
                return true;
            // Groups 14 and 15 both play the chosen item.
            case 14:
                playTrack(position + this.listOffset);
                return true;
            case 15:
                playTrack(position + this.listOffset);
                return true;
            // Pause and stop act only when the chosen row is the current track of the list the
            // service holds. Any other row does nothing.
            case 16:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                        && this.playlist.isCurrentIndex(position + this.listOffset)) {
                    this.audioService.refresh();
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                return true;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                        && this.playlist.isCurrentIndex(position + this.listOffset)) {
                    this.audioService.refresh();
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                return true;
            // Rewinds a track. The service's current track on this list seeks to 0, and its cache
            // progress resets when a cache service is attached. For other rows only the cache
            // progress is reset, and that needs a cache service. The rows are redrawn whenever
            // something changed.
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean needsRefresh;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position + this.listOffset)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUriAt(position + this.listOffset), 0);
                        }
                        needsRefresh = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getUriAt(position + this.listOffset), 0);
                        needsRefresh = true;
                    } else {
                        needsRefresh = false;
                    }
                    if (needsRefresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            // Deletes the item's cached file through the attached service, or through an intent
            // when none is attached.
            case 19:
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(position + this.listOffset);
                    if (selectedItem != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCache(selectedItem.getUri());
                        } else {
                            Intent deleteIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selectedItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
        if (playerStub != null) {
            playerStub.setLayoutResource(R.layout.music_controls);
            playerStub.setInflatedId(-1);
            View playerView = playerStub.inflate();
            if (playerView == null) {
                playerStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) playerView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // A colour that fails to parse leaves the default text colour.
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        // The theme is resolved once per instance.
        if (this.themeId == -1) {
            this.themeId = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, listHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, this.themeId);
        }
        ListView lstView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lstView);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.audio95481_background_image);
        }
        boolean havePendingTrackInfo = false;
        // After recreation, the track info dialog contents, the title and the menu flags come back
        // from the bundle under the keys onSaveInstanceState used.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + this.lastMetadataHtml;
            this.pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch still in flight, or an open info dialog, counts as pending track info.
            if (this.pendingTrackItem != null) {
                havePendingTrackInfo = true;
            } else {
                havePendingTrackInfo = this.showingTrackInfo;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Initial playback in restoreListState is allowed only on a fresh start.
        this.needsInitialScroll = savedInstanceState == null;
        // When the manager is already loading or expanding, no request is started here, and the
        // receiver registered in onStart handles the manager's broadcasts.
        if (!Audio95481_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95481_track_types, R.array.Audio95481_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // The age limit is 0 while track info is pending or showing, and one day
                // otherwise: 24 × 60 × 60 × 1000 = 86400000 ms.
                loadPlaylist(!this.showingTrackInfo && !havePendingTrackInfo ? 86400000L : 0L);
            } else {
                // A list that is not expandable is built straight from the four arrays and bound
                // at once.
                this.playlist = new PlaylistExpander(this).setId("Audio95481/playlist_527128_499528_95481")
                        .setTracks(this, R.array.Audio95481_track_files, R.array.Audio95481_track_titles,
                                R.array.Audio95481_track_descriptions, R.array.Audio95481_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                restoreListState(lstView);
            }
        } else {
            // The expansion flags are recomputed only on a fresh start; after recreation the
            // bundle's values stand.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95481_track_types, R.array.Audio95481_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // The spinner comes back only when the running job is an expansion.
            if (Audio95481_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper2.apply(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo afMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int selectedPos = afMenuInfo.position + this.listOffset;
        // An invalid position, or no playlist, leaves the menu empty.
        if (this.playlist != null && this.playlist.isValidIndex(selectedPos)) {
            AudioItem selectedItem = this.playlist.getItem(selectedPos);
            // The info entry appears only for a non-null item.
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, afMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, the same check setAsSystemSound repeats.
            if (this.ringtoneEnabled && isTelephonyAvailable()) {
                menu.add(1, afMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, afMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, afMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, afMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Id 0 is the about dialog, id 2 the track info view, and id 3 an indeterminate progress
        // dialog shown while info is fetched; cancelling id 3 goes to OnCancelTaskListenerAlt.
        switch (id) {
            case 0:
                dialog = AboutDialogBuilder.buildAboutDialog(this);
                break;
            case 2:
                // Kept in trackInfoView so that onPrepareDialog and onSaveInstanceState can reach
                // its views.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new OnDialogClickListenerAlt(this)).setOnCancelListener(new OnDialogCancelListenerAlt(this)).create();
                break;
            case 3:
                ProgressDialog progDlg = new ProgressDialog(this);
                dialog = progDlg;
                progDlg.setMessage(getString(R.string.getting_track_info));
                progDlg.setIndeterminate(true);
                progDlg.setOnCancelListener(new OnCancelTaskListenerAlt(this));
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
        // The share text is computed when the menu is created.
        if (this.shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when it is needed. A spinner requested before the item
        // existed is shown now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels any running info fetch and drops the references to the service and the
        // background image's drawables.
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int selectedPos = position + this.listOffset;
        // A tap plays the row; negative indices are ignored.
        if (selectedPos >= 0) {
            playTrack(selectedPos);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // Refresh saves the scroll position first, so that restoreListState can return to
                // it after the expansion.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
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
                // The repeat entries need a playlist; without one they fall through to ThemeHelper
                // and the base class.
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService svc = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // The scroll position and playback state are saved on every pause for restoreListState to
        // use later.
        savePlaybackState();
        this.retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            ScrollView scrollView;
            View heading;
            View line;
            TextView text;
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty or missing title shows the track_has_no_title text.
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        textView.setText(getString(R.string.track_has_no_title));
                    } else {
                        textView.setText(this.trackInfoTitle);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.artist_heading);
                line = this.trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // The scroll view is repositioned, through a runnable posted to it, only
                        // when a description is shown.
                        scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
                        }
                    }
                }
            }
        } else if (id == 3) {
            // With no pending item, an error runnable is posted instead.
            AudioItem item = this.pendingTrackItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    String uri = item.getUri();
                    // For a live stream whose uri equals lastMetadataHtml, no task runs and the
                    // item is posted with empty metadata.
                    if (hasChangedTrack(uri)) {
                        this.pendingTrackItem = item;
                        ItemErrorCallbackAlt callback = new ItemErrorCallbackAlt(this, item);
                        MetadataTask2 task = new MetadataTask2(callback);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    this.pendingTrackItem = item;
                    TrackInfoCallbackAlt taskCallback = new TrackInfoCallbackAlt(this, item);
                    // Assets are opened from the app's assets under the playlist folder, or under
                    // the fixed playlist id when there is no playlist. For example, folder "F" and
                    // uri "x" open "F/x".
                    if (item.isAsset()) {
                        MetadataExtractTask task = new MetadataExtractTask(taskCallback);
                        this.trackInfoTask = task;
                        try {
                            String assetPath = item.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : "Audio95481/playlist_527128_499528_95481";
                            if (!(folder == null || "".equals(folder))) {
                                assetPath = folder + "/" + assetPath;
                            }
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and pending item are cleared
                            // and the item is posted to ShowTrackInfoRunnableAlt without extracted
                            // metadata.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new ShowTrackInfoRunnableAlt(this, item));
                            }
                        }
                    } else {
                        MetadataLoadTask task = new MetadataLoadTask(taskCallback);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.uiHandler != null) {
                this.uiHandler.post(new UnableToGetTrackInfoRunnableAlt(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mnuItem = menu.findItem(R.id.shuffle_mode);
        if (mnuItem != null) {
            SubMenu mnuSub = mnuItem.getSubMenu();
            if (mnuSub != null) {
                int itemId;
                // Any order other than SEQUENTIAL checks the shuffle-on entry.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                } else {
                    itemId = R.id.shuffle_mode_on;
                }
                MenuItem shuffleItem = mnuSub.findItem(itemId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubItem = repeatItem.getSubMenu();
            if (repeatSubItem != null) {
                RepeatMode repeatMode = getRepeatMode();
                int repeatItemId;
                switch (repeatMode) {
                    case OFF:
                        repeatItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem selItem = repeatSubItem.findItem(repeatItemId);
                if (selItem != null) {
                    selItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            PlaylistStatus status;
            AdManager.isEnabled();
            status = Audio95481_PlaylistManager.readStatus(this);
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
        // Kept until onResume, which applies it to the list view.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so a later resume keeps the current scroll position.
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        // GettingTrackInfo is written only while a fetch is pending.
        if (this.pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        outState.putString("LastBad7Html", this.lastMetadataHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is captured only while the info dialog is showing, then restored when
        // the dialog is prepared again.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The cache service is bound while the screen is started, so downloads can be cancelled.
        this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, 1);
        AdManager.onActivityStarted(this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), this.themeId);
        this.streamType = PodcastPreferences.getPlaybackMode(this);
        // The audio service is bound with a START intent unless it is already bound or binding.
        if (!this.serviceBound && !this.bindingInProgress) {
            this.bindingInProgress = true;
            Intent startIntent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(startIntent, this.audioServiceConnection, 1);
        }
        // Each receiver is created only after onStop has cleared it, so none is registered twice.
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio95481$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Audio95481$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95481.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio95481$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        // Brings the seek bar, times and buttons up to date. With no service attached yet, the bar
        // is disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cache service bound in onStart is let go here.
        this.unbindService(this.cacheServiceConnection);
        // The list is saved unless the manager is already saving or expanding.
        if (this.playlistExpandable && !Audio95481_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.metadataLoader != null) {
            this.metadataLoader.cancel(true);
            this.metadataLoader = null;
        }
        // The binding flags reset so that onStart binds again.
        if (this.serviceBound) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindingInProgress = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // The cached views are dropped so they are looked up again after a restart.
        this.trackTitleView = null;
        this.seekBar = null;
        // Removes any spinner from the menu item and drops any pending spinner request.
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = this.audioService;
    }
}

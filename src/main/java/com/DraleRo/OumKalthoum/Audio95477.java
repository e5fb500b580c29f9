/*
 * Hosts the list screen for one bundled playlist together with its player controls. onCreate
 * either asks the playlist manager service to load the playlist from a JSON file, when it is
 * expandable, or builds it in place from resource arrays. onStart binds the audio and cache
 * services and registers three broadcast receivers, and onStop undoes this, saving a managed
 * playlist. Playback commands reach the audio service as startService intents, and its broadcasts
 * come back through receiver classes that write this activity's package-visible fields. Shuffle
 * and repeat modes live in shared preferences and are copied onto both the screen's and the
 * service's playlist.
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

public class Audio95477 extends SherlockListActivity implements View.OnClickListener {
    static boolean autoPlayEnabled = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar should show home-as-up for
     * the "list" screen.
     */
    private static HomeAsUpHelper actionBarStyler = new HomeAsUpHelper();
    private Audio95477$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private Audio95477$MetadataTask cacheTask;
    /**
     * Inflated when dialog 2 is created; onPrepareDialog fills its fields and onSaveInstanceState
     * reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, saved and restored with the instance state.
     */
    int trackInfoScrollY;
    /**
     * Together with the next five fields: texts for the track info dialog, filled by
     * fillTrackInfo, shown by onPrepareDialog and kept in the saved state so a recreated screen
     * can redraw the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set before a task starts and cleared when results
     * arrive or the fetch fails. It is saved with the instance state, and a restored non-null
     * value makes onCreate load the playlist with max age 0.
     */
    AudioItem trackBeingFetched;
    /**
     * Running metadata task, kept so onDestroy can cancel it; showTrackInfo clears it once results
     * arrive.
     */
    TrackInfoTask fetchTask;
    /**
     * Compared with a live stream's URI in isNewTrackHtml to decide whether a new metadata fetch
     * is needed. volatile, so a write from another thread is visible to that check on the UI
     * thread.
     */
    volatile String lastHtml;
    /**
     * True when the playlist comes through the playlist manager instead of being built in place;
     * it drives loading in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * True only after a fresh start with no saved state. updateListAdapter may then auto-play
     * track 0 and clears it.
     */
    boolean firstLoad;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;
    /**
     * Exists only when needRefreshAction keeps the refresh item in the menu; null otherwise, and
     * then spinner requests are remembered in refreshProgressPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * A spinner requested before the menu existed; onCreateOptionsMenu shows it, and it is saved
     * across recreation.
     */
    private boolean refreshProgressPending;
    /**
     * Whether the options menu keeps its refresh item; true only for a playlist that can be
     * expanded.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track info dialog is up; a restored true makes onCreate load the playlist with
     * max age 0 and lets onPrepareDialog fill the dialog.
     */
    boolean showingTrackInfo;
    /**
     * Added to every list position to turn it into a playlist index, in row clicks and in both
     * context menu methods.
     */
    private int listOffset;
    /**
     * The playlist this screen shows. The playlist receiver replaces it after a load or expansion,
     * and isPlayingThisPlaylist compares it with the service's list to decide whether controls act
     * on the service.
     */
    Playlist playlist;
    PlaylistLoadTask trackInfoLoader;
    /**
     * Looked up again on every refreshControls call and set to null in onStop; the receivers check
     * it for null before use.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    /**
     * Found lazily by setTrackTitle. playTrack and onStop set it to null so that refreshControls
     * takes the title from the service again.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle. It is saved across recreation, and the service receiver
     * compares it with the no-track string.
     */
    String statusText;
    /**
     * Null until the service connection supplies it and again after onDestroy; each use checks it
     * for null, directly or through isPlayingThisPlaylist.
     */
    AudioService audioService;
    private Audio95477$AudioServiceReceiver audioServiceReceiver;
    boolean serviceFlag;
    /**
     * May be null. The context menu then falls back to starting the cache service with download or
     * delete intents.
     */
    AudioCacheService audioCacheService;
    private Audio95477$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Theme index; -1 means none chosen yet, and onCreate fills it from ThemeHelper.getThemeId.
     */
    int selectedPosition = -1;
    /**
     * Refreshed from the podcast preferences on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * One toast reused by showToast, so quick successive messages update the same toast instead of
     * creating new ones.
     */
    private Toast toast = null;
    /**
     * True while the audio service is bound; bindRequested keeps onStart and playTrack from
     * issuing a second bind while one is pending. onStop resets both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Switches for the context menu entries and the share action; all of them start enabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean stateFlag = false;
    /**
     * Created with the Looper of the thread that builds the activity, so runnables posted from
     * task callbacks run on that thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection serviceConnection = new Audio95477$AudioServiceConnection(this);
    private ServiceConnection playlistServiceConnection = new Audio95477$PlaylistServiceConnection(this);
    /**
     * Its callback receives this activity. The service receiver starts it in the Paused state and
     * stops it in the other states.
     */
    ProgressTicker progressTimer = new ProgressTicker(new Audio95477$TimerCallback(this));
    /**
     * Posted by refreshControls one second ahead whenever the service is playing.
     */
    Runnable progressRunnable = new Audio95477$ProgressRunnable(this);

    /**
     * Builds share text for one item: the title, then the non-empty artist, album and year in
     * parentheses, then the URI when the item shows it, all passed to the listening_to string.
     * Without a title only the URI is used, and a null item passes an empty string. Example: title
     * Song, artist A, no album and year 1960 give "Song (A, 1960)".
     */
    private String describeItem(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.getTitle();
            if (title == null || title.length() <= 0) {
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Commas go only between parts that are present, so artist plus year with no album
                // gives "A, 1960" and never a doubled comma.
                if (hasArtist || hasAlbum || hasYear) {
                    String temp2 = title + " (";
                    if (hasArtist) {
                        temp2 = temp2 + artist;
                        if (hasAlbum) {
                            temp2 = temp2 + ", " + album;
                        }
                        if (hasYear) {
                            temp2 = temp2 + ", " + year;
                        }
                    } else if (hasAlbum) {
                        temp2 = temp2 + album;
                        if (hasYear) {
                            temp2 = temp2 + ", " + year;
                        }
                    } else if (hasYear) {
                        temp2 = temp2 + year;
                    }
                    title = temp2 + ")";
                }
                // A space separates the URI from a non-empty title.
                if (item.showsUri()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Starts SetRingtoneService with the item at index, its playlist folder and the sound type,
     * which is one of the three values named by getTypeLabel. It refuses with a toast when
     * external storage is not mounted, there is no playlist, the index holds no item, the item is
     * a live stream, or type 1 is requested on a device without telephony.
     */
    private void setAsSound(int index, int type) {
        // Storage is checked first, so even a missing playlist reports the storage message;
        // building that message throws for any type getTypeLabel does not know.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                // An invalid index leaves item null, which ends in the could-not-get-selected-item
                // toast.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load Audio95477_playlist.json, passing maxAge in milliseconds.
     * onCreate passes 0 when restoring the dialog or a pending fetch, and 86400000 (24 hours)
     * otherwise. The playlist receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches deal
     * with the outcome.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.action.LOAD", null, this, Audio95477_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95477_playlist.json");
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards hands the existing adapter the current
     * playlist, then restores the scroll position stored by saveListPosition. It does nothing when
     * the list view is null.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95477));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The activity's own preferences (mode 0), the same file saveListPosition writes; with
            // nothing saved the list scrolls to row 0 at offset 0.
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // firstLoad is cleared only once both the playlist and the service exist, so a later
            // call can still auto-play if the service connects afterwards.
            if (firstLoad && playlist != null && audioService != null) {
                boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                // Example: a service stopped while holding another list starts track 0 of this
                // one; a service stopped on this same list plays nothing.
                if (audioService.isIdle() || (audioService.isStopped() && !playlistIsCurrent)) {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    // Fills the track info dialog fields from the item and, when present, its stream metadata.
    void fillTrackInfo(AudioItem item, TrackMetadata metadata) {
        // The comparison is by reference with the shared empty instance, so only the
        // TrackMetadata.empty() object itself counts as empty.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title, the dialog title becomes the item title, a blank line, then the
            // stream's song title.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Status (online when getStatus is non-zero), listener counts, peak, maximum and
            // bitrate, one per line, joined with the platform line separator.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank here, so onPrepareDialog hides their rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the fetch markers at once and posts a runnable carrying the item and metadata to the
     * handler, so the dialog work runs later on the handler's thread. This lets a task callback
     * deliver results from any thread.
     */
    void showTrackInfo(AudioItem track, TrackMetadata metadata) {
        fetchTask = null;
        trackBeingFetched = null;
        if (handler != null) {
            handler.post(new Audio95477$PlayTrackRunnable(this, track, metadata));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon; a missing icon view is skipped.
     */
    void updateShuffleIndicator(PlayOrder shuffleMode) {
        ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (icon != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a play order to the screen's playlist and to the service's playlist, shuffling when
     * shuffle is turned on. It then updates the icon, stores the order under PLAYLIST_MODE and
     * shows the toast when one is given.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String toast) {
        boolean samePlaylist = false;
        if (playlist != null) {
            playlist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist playlist2 = audioService != null ? audioService.getPlaylist() : null;
        if (playlist2 != null) {
            playlist2.setPlayOrder(shuffleMode);
            // The service's list is shuffled only when hasSameOrder reports that it differs from
            // the local list that was just shuffled.
            if (shuffleMode == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    samePlaylist = playlist2.hasSameOrder(playlist);
                }
                if (!samePlaylist) {
                    playlist2.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        // commit writes the value synchronously, and getShuffleMode reads this key first, so the
        // new order takes precedence over any playlist's own value from now on.
        SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Chooses the icon for each repeat mode; an unexpected value shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
        if (icon != null) {
            switch (repeatMode) {
                case OFF:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Repeat counterpart of setShuffleMode: the service and the local playlist get the mode, the
     * icon changes, REPEAT_MODE is committed and the optional toast appears.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Shows exactly one of play and pause. Pause appears only when playing is true and the service
     * holds this screen's playlist, so playback of another list still shows play. Both buttons are
     * looked up lazily.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = false;
        if (playing && isPlayingThisPlaylist()) {
            showPause = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the file path the
     * service maps it to exists.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null argument is never new, and while the stored value is null any non-null argument is
     * new.
     */
    boolean isNewTrackHtml(String lastHtml) {
        if (lastHtml != null && !lastHtml.equals(this.lastHtml)) {
            return true;
        }
        return false;
    }

    /**
     * Selects index on the local playlist, gives that playlist to the service and starts the
     * service's play action with the index. The adapter must already be set, because its getItem
     * is called directly. If the service is not bound yet it is bound with the same intent;
     * otherwise the controls are refreshed.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(index);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
            startService(intent);
            // With the view reference cleared, refreshControls and setTrackTitle look the title up
            // again and refreshControls takes the text from the service.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, 1);
            } else {
                refreshControls();
            }
        }
    }

    // Hands the given playlist to the service, keeping the service's current track selected when it is the same list.
    void syncServicePlaylist(Playlist newPlaylist) {
        // A service with no playlist simply receives the new one. If the service's list is not
        // identical to the screen's list and is not the same playlist as the new one, the method
        // returns without touching the service. Otherwise the service's current track is placed in
        // the new list, using its old index while that index still holds the current item, and
        // searching by item and then by URI otherwise. The new list also takes the service's
        // player state.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one past the end of the new list, leaves the new list's
                    // current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Maps the three sound type codes used by setAsSound to label strings; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Looks the view up on first use; if the layout has no such view the text is dropped.
     */
    private void setTotalTimeText(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * Same lazy lookup for the current-time view, which the receivers and refreshControls call.
     */
    final void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the file, title, description and type
     * resource arrays and to save it afterwards. An empty playlist with this screen's id, modes
     * and owner is first placed in the manager's static slot, which the playlist receiver reads
     * back with getCurrentPlaylist. Then the refresh spinner starts. If the builder returns null,
     * a toast appears and the list is redrawn from the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95477_PlaylistManager.class);
        Playlist setup = new PlaylistExpander(this).setId("Audio95477/playlist_527128_499528_95477")
                .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (setup != null) {
            Audio95477_PlaylistManager.setCurrentPlaylist(setup);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95477_track_files);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95477_track_titles);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95477_track_descriptions);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95477_track_types);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95477_playlist.json");
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        updateListAdapter(getListView());
    }

    /**
     * statusText is recorded even when no view is found, so the text is still saved and compared
     * later.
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
     * Reads REPEAT_MODE from the shared preferences, defaulting to OFF; valueOf throws if a stored
     * name is not a RepeatMode. The playlist, service and OFF fallbacks apply only when no
     * preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same scheme as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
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
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset so updateListAdapter can scroll back.
     * Example: row 12 with 30 pixels scrolled off the top stores 12 and -30, and an empty list
     * stores offset 0. The playlist's player state and current index are stored too.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int listTop = topView == null ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and the playlist exist and isSamePlaylist matches them;
     * whether audio is actually playing is not checked.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist())) ? false : true;
    }

    /**
     * A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE reports none.
     * That case hides the ringtone menu item and blocks type 1 in setAsSound.
     */
    private boolean hasTelephony() {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text SEND intent. If the service has a track, the text is its now-playing
     * text, unless that is empty or the no-track string, plus the URI when the item shows it.
     * Otherwise the text describes the playlist's current item. When nothing is found, the app
     * title for the selected theme is used.
     */
    private Intent createShareIntent() {
        String title = "";
        if (audioService == null || !audioService.hasTrack()) {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem track = playlist.getCurrentItem();
                title = describeItem(track);
            }
        } else {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, trackTitle);
            }
            AudioItem nowPlaying = audioService.getCurrentItem();
            if (nowPlaying != null && nowPlaying.showsUri()) {
                if (title.length() > 0) {
                    title = title + " ";
                }
                title = title + nowPlaying.getUri();
            }
        }
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, selectedPosition));
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", title);
        return intent;
    }

    /**
     * Shows the spinner in the refresh item or, before the menu exists, records the request so
     * onCreateOptionsMenu can show it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
            return;
        }
        refreshProgressPending = true;
    }

    /**
     * Always clears the pending flag, so a hidden spinner is not shown again when the menu is
     * rebuilt.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    /**
     * Looks the seek bar up again on each call and disables it unless the service holds this
     * playlist. With a track loaded it sets the maximum to the duration, fills the title if the
     * view reference was cleared, and shows position and total time, where -1 shows as 0:00. While
     * playing it posts progressRunnable one second later. The seek listener and play/pause buttons
     * are set only on the enabled path.
     */
    final void refreshControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
                return;
            }
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                if (trackTitleView == null) {
                    String title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }
                int currentTime = audioService.getPosition();
                if (currentTime != -1) {
                    seekBar.setProgress(currentTime);
                    setCurrentTimeText(TimeFormatter.format(currentTime));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int totalTime = audioService.getDuration();
                if (totalTime != -1) {
                    setTotalTimeText(TimeFormatter.format(totalTime));
                } else {
                    setTotalTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new Audio95477$ProgressSeekListener(this));
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Puts the current playlist in the manager's static slot and then asks the manager to save it
     * to the JSON file; a null playlist is published as null.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.action.SAVE", null, this, Audio95477_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95477_playlist.json");
        Audio95477_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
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
     * Routes the control clicks. Play, pause and stop go to the service as intents; play first
     * hands the service this playlist and sends its current index, or 0 without a playlist.
     * Previous and next go to the service only when it holds this playlist; otherwise they just
     * move the local current index and redraw the list. The shuffle box switches between the two
     * orders, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        BaseAdapter adapter;
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent3 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent3);
                }
            } else if (id == R.id.prev) {
                // isPlayingThisPlaylist being true guarantees audioService is non-null in the else
                // branch.
                if (!isPlayingThisPlaylist()) {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent intent4 = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent4);
                }
            } else if (id == R.id.next) {
                if (!isPlayingThisPlaylist()) {
                    if (playlist != null) {
                        playlist.moveToNext(TrackChangeReason.MANUAL);
                        adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent intent5 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent5);
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode current = getRepeatMode();
                switch (current) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item id holds the list position and listOffset turns it into a playlist index; the group
     * id picks the action. Groups 1 to 3 set a ringtone, notification or alarm sound, 4 shares,
     * and 6 starts the track info fetch. 11 and 12 download to the cache with or without autoplay,
     * 13 cancels a download, 14 and 15 play, and 16 to 18 pause, stop or rewind. 19 deletes the
     * cached file. Unknown groups go to the superclass, and known ones return true even when
     * nothing happened.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AudioItem ai;
        // An item id of -1 is passed to the superclass before any group handling.
        if (item.getItemId() == -1) {
            return super.onContextItemSelected(item);
        }
        int index = listOffset + item.getItemId();
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setAsSound(index, 1);
                    break;
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setAsSound(index, 2);
                    break;
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setAsSound(index, 4);
                    break;
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent share = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String title = describeItem(audioItem);
                            // Falls back to the app title for the selected theme when the
                            // described text is empty.
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, selectedPosition));
                            }
                            share = new Intent("android.intent.action.SEND");
                            share.setType("text/plain");
                            share.putExtra("android.intent.extra.TEXT", title);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (share != null) {
                        startActivity(share);
                        break;
                    }
                }
                break;
            case 6:
                // The item is recorded and dialog 3 is shown; onPrepareDialog for that dialog
                // starts the actual fetch.
                if (!(playlist == null || (ai = playlist.getItem(index)) == null)) {
                    ai.getSource().isLiveStream();
                    trackBeingFetched = ai;
                    showDialog(3);
                    break;
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isCacheable() && !track.getSource().isLiveStream()) {
                        // With the cache service bound the call goes straight to it; otherwise the
                        // service is started with a DOWNLOAD intent carrying the URI and the
                        // autoplay flag. Live streams and items that cannot be cached are skipped.
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(track.getUri(), false, true);
                            break;
                        } else {
                            Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", track.getUri());
                            intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
                            startService(intent);
                            break;
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem track2 = playlist.getItem(index);
                    if (track2 != null && track2.isCacheable() && !track2.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(track2.getUri(), false, false);
                            break;
                        } else {
                            Intent intent2 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", track2.getUri());
                            intent2.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                            startService(intent2);
                            break;
                        }
                    }
                }
                break;
            case 13:
                if (!(playlist == null || audioCacheService == null)) {
                    AudioItem ai2 = playlist.getItem(index);
                    if (ai2 != null) {
                        audioCacheService.cancelDownload(ai2.getUri());
                        break;
                    }
                }
                break;
            case 14:
                playTrack(index);
                break;
            case 15:
                playTrack(index);
                break;
            case 16:
                if (audioService != null && playlist != null) {
                    // Pause acts only on the service's current track of this same playlist; any
                    // other row does nothing but still returns true.
                    boolean playThisTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (playThisTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        break;
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean playThisTrack2 = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (playThisTrack2) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        break;
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean playThisTrack3 = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    boolean itemsChanged = false;
                    if (playThisTrack3) {
                        // Rewinding the service's current track seeks to 0 and also resets the
                        // cached progress. For any other track only the cached progress is reset,
                        // and the rows are redrawn when something changed.
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(index), 0);
                        }
                        itemsChanged = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUriAt(index), 0);
                        itemsChanged = true;
                    }
                    if (itemsChanged) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            break;
                        } else {
                            break;
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem track3 = playlist.getItem(index);
                    if (track3 != null) {
                        if (audioCacheService != null) {
                            // Same pattern as the downloads: a direct call when bound, otherwise a
                            // DELETE intent to the cache service.
                            audioCacheService.deleteCache(track3.getUri());
                            break;
                        } else {
                            Intent intent3 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", track3.getUri());
                            startService(intent3);
                            break;
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(-1);
            View musicControlsView = musicControlsStub.inflate();
            if (musicControlsView == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) musicControlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A malformed colour string throws IllegalArgumentException, which is
                        // caught so the title keeps its default colour.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // One listener, this activity, serves every control; onClick dispatches on the view id.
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
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        if (selectedPosition == -1) {
            selectedPosition = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, actionBarStyler.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, selectedPosition);
        }
        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95477_background_image);
        }
        boolean refreshNow = false;
        // Keys match those written in onSaveInstanceState; a restored pending fetch sets
        // refreshNow so the playlist is loaded with max age 0.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            lastHtml = icicle.getString("LastBad7Html");
            String temp = "got mLastBad7Html: " + lastHtml;
            trackBeingFetched = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            if (trackBeingFetched != null) {
                refreshNow = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshProgressPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start may auto-play the first track; see updateListAdapter.
        firstLoad = icicle == null;
        if (!Audio95477_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio95477_track_types, R.array.Audio95477_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours.
                loadPlaylist((showingTrackInfo || refreshNow) ? 0L : 86400000L);
            } else {
                playlist = new PlaylistExpander(this).setId("Audio95477/playlist_527128_499528_95477")
                        .setTracks(this, R.array.Audio95477_track_files, R.array.Audio95477_track_titles,
                                R.array.Audio95477_track_descriptions, R.array.Audio95477_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            // After recreation the saved flags are kept; on a fresh start they are recomputed from
            // the resource arrays.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio95477_track_types, R.array.Audio95477_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio95477_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBanner(this, contentLayout);
        ThemeHelper2.apply(this);
        WindowManager wndMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = wndMgr.getDefaultDisplay();
        if (disp != null) {
            displayRotation = disp.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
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

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return AboutDialogBuilder.buildAboutDialog(this);
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Audio95477$TrackInfoOkListener(this)).setOnCancelListener(new Audio95477$TrackInfoCancelListener(this)).create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio95477$FetchCancelListener(this));
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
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
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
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
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
        trackBeingFetched = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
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
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Fields are filled only while showingTrackInfo is set; otherwise the view keeps what
            // it showed before.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleTextView.setText(trackInfoTitle);
                    }
                }
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // A shown description makes the scroll view run a posted runnable
                            // after layout.
                            scrollView.post(new Audio95477$ScrollToBottomRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem ai = trackBeingFetched;
            // With no item recorded, a runnable is posted to the handler instead of starting a
            // task.
            if (ai == null) {
                if (handler != null) {
                    handler.post(new Audio95477$SecondaryUnableToGetTrackInfoRunnable(this));
                }
            } else if (ai.getSource().isLiveStream()) {
                // A live stream starts a new MetadataTask2 only when its URI differs from
                // lastHtml; the same URI passes empty metadata straight to showTrackInfo without
                // starting a task.
                if (isNewTrackHtml(ai.getUri())) {
                    trackBeingFetched = ai;
                    Audio95477$SecondaryPlaybackCallback callback = new Audio95477$SecondaryPlaybackCallback(this, ai);
                    MetadataTask2 task = new MetadataTask2(callback);
                    // The task is stored before execute so onDestroy can cancel it.
                    fetchTask = task;
                    task.execute(new String[]{ai.getUri()});
                } else {
                    showTrackInfo(ai, TrackMetadata.empty());
                }
            } else {
                trackBeingFetched = ai;
                Audio95477$SecondaryTrackInfoCallback callback2 = new Audio95477$SecondaryTrackInfoCallback(this, ai);
                // Items that are not assets go to MetadataLoadTask by URI; assets go to
                // MetadataExtractTask through an opened file descriptor.
                if (!ai.isAsset()) {
                    MetadataLoadTask task2 = new MetadataLoadTask(callback2);
                    fetchTask = task2;
                    task2.execute(new String[]{ai.getUri()});
                } else {
                    MetadataExtractTask task3 = new MetadataExtractTask(callback2);
                    fetchTask = task3;
                    try {
                        String fileName = ai.getUri();
                        // Assets are opened as folder/uri. Example: folder
                        // Audio95477/playlist_527128_499528_95477 with uri a.mp3 opens
                        // Audio95477/playlist_527128_499528_95477/a.mp3, and an empty folder uses
                        // the bare uri. Without a playlist that same fixed folder is used.
                        String folder = playlist != null ? playlist.getFolder() : "Audio95477/playlist_527128_499528_95477";
                        if (!(folder == null || "".equals(folder))) {
                            fileName = folder + "/" + fileName;
                        }
                        task3.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        fetchTask = null;
                        trackBeingFetched = null;
                        if (handler != null) {
                            handler.post(new Audio95477$SecondaryTrackInfoUpdater(this, ai));
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int repeatItemId;
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu subMenu = shuffleModeItem.getSubMenu();
            if (subMenu != null) {
                PlayOrder shuffleMode = getShuffleMode();
                int itemId = shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem modeItem = subMenu.findItem(itemId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu subMenu2 = repeatModeItem.getSubMenu();
            if (subMenu2 != null) {
                RepeatMode repeatMode = getRepeatMode();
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
                MenuItem modeItem2 = subMenu2.findItem(repeatItemId);
                if (modeItem2 != null) {
                    modeItem2.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.isEnabled();
            PlaylistStatus status = Audio95477_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * List scroll state passed from the restore callback to onResume and then cleared, so it is
     * applied once.
     */
    private Parcelable listState;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            this.listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackBeingFetched != null) {
            outState.putParcelable("GettingTrackInfo", trackBeingFetched);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The cache service is bound while the screen is started, so downloads can be cancelled.
        bindService(new Intent(this, AudioCacheService.class), playlistServiceConnection, 1);
        AdManager.onActivityStarted(this);
        ActionBar actionBar = getSupportActionBar();
        ThemeHelper.applyActionBarTheme(actionBar, selectedPosition);
        playerType = PodcastPreferences.getPlaybackMode(this);
        // bindRequested stops a second bind while the first connection is still pending.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, 1);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio95477$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter2.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
            filter2.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio95477$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter2);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter3 = new IntentFilter("com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter3.addAction("com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter3.addAction("com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter3.addAction("com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter3.addAction("com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.ERROR");
            filter3.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio95477$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter3);
            }
        }
        refreshControls();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cache service bound in onStart is let go here.
        unbindService(playlistServiceConnection);
        if (playlistExpandable && !Audio95477_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Both flags are reset together so the next onStart binds again.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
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
        // Clearing these makes refreshControls and the receivers look the views up again after the
        // next start.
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

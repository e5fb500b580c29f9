/*
 * Runs the track-list screen: it shows a playlist in a list, binds to a playback service and an
 * audio cache service, and controls playback with intents sent through startService. The playlist
 * is built straight from resource arrays, or, when expandable, comes from a playlist manager
 * service that loads, expands and saves it and reports back by broadcast. Those broadcasts reach
 * receiver classes that call the static helpers here. onStart binds the services and registers the
 * receivers and onStop undoes both. Repeat and shuffle modes live in shared preferences and are
 * pushed to the shown playlist and the service's copy. A track-info dialog fetches metadata in
 * background tasks and keeps its text across configuration changes through the saved instance
 * state.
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
import android.graphics.drawable.Drawable;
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

public class Audio95413 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * The maximum age (in milliseconds) of the saved playlist passed to the playlist manager.
     */
    private static final long STALE_PLAYLIST_MILLISECS = 86400000L; // 24 hours

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    /**
     * onPrepareDialog fills this dialog from the trackInfo fields and only when showingTrackInfo
     * is set.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Preparing this dialog starts the metadata fetch for pendingItem.
     */
    private static final int DIALOG_TRACK_LOADING = 3;

	static boolean autoPlayEnabled = true;
	
	/**
	 * The home-as-up helper implementation.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /**
     * The playlist manager BroadcastReceiver for this activity.
     */
    private Audio95413$PlaylistManagerReceiver playlistReceiver;

    /**
     * A background task that is cancelled when the activity stops.
     */
    private CacheStateUpdateTask expandTask;

    /**
     * The view in which to display track information (used in the track info dialog).
     */
    private View trackInfoView;

    // These variables keep track of the track info dialog state across
    // configuration changes.

    int trackInfoScrollY;
    /**
     * Track info text, filled by fillTrackInfo, saved and restored with the instance state and
     * read by onPrepareDialog; a null or empty value hides that row of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The item whose info is being fetched. Non-null means the loading dialog is in progress: it
     * is saved in onSaveInstanceState, and onCreate then refuses a stale saved playlist.
     */
    AudioItem pendingItem;
    /**
     * The running metadata task; onDestroy cancels it, and postTrackInfo or a failed asset open
     * clears it.
     */
    TrackInfoTask infoTask;
    /**
     * Saved and restored with the instance state; isNewTrack compares a live stream's URI against
     * it to decide whether metadata must be fetched again.
     */
    volatile String lastHtml;
    
    /**
	 * Whether to allow the playlist to be dynamically expanded.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Whether this is the initial data load.
	 */
	boolean initialLoad;

    /**
     * Flag indicating that the activity is retaining its non-configuration instance
     * state.
     */
    private boolean retainingConfig;

    /**
     * State of the list (position and scroll offset).
     */
    private Parcelable listState;

    /**
     * The "Refresh" Menu item.
     */
    private MenuItem refreshMenuItem;

    /**
     * Whether to start showing refresh progress as soon as the action bar is ready.
     */
    private boolean startProgress;

    /**
     * Whether a "Refresh" Menu item should be added.
     */
    private boolean needRefreshAction;

    /**
     * Whether the track info dialog is showing.
     */
    boolean showingTrackInfo;

    /**
     * Offset added to list positions to get playlist indexes.
     */
    private int listOffset;
    
	/**
	 * The playlist shown in the list view.
	 */
	Playlist playlist;

    /**
     * The playlist loading task.
     */
    PlaylistLoadTask playlistLoader;

    /**
	 * The seekbar in the "Now Playing" control strip.
	 */
    SeekBar seekBar;
    
    /**
     * TextView that displays the current playing time while a track is playing.
     */
    TextView timeCurrentView;

    /**
     * TextView that displays the total time of the currently-playing track.
     */
    private TextView timeTotalView;

    /**
     * TextView that displays the title of the currently-playing track.
     */
    private TextView trackTitleView;

    /**
     * The ImageView that displays the background picture.
     */
    private ImageView backgroundImage;

    /**
     * Looked up lazily; updateControls keeps exactly one of play and pause visible once both
     * exist.
     */
    private ImageButton playButton;

    private ImageButton pauseButton;
    
    /**
     * The text last shown in the track title view.
     */
    String statusText;    

    /**
     * The service to which we are bound.
     */
    AudioService audioService;

    /**
     * Receiver for broadcasts from the AudioService.
     */
    private Audio95413$AudioServiceReceiver audioServiceReceiver;

    boolean pendingBind;

    /**
     * The service used for downloading and caching audio.
     */
    AudioCacheService cacheService;

    /**
     * Receiver for broadcasts from the ringtone service.
     */
    private Audio95413$SetRingtoneReceiver ringtoneReceiver;

    /**
     * The current theme index.
     */
    int themeIndex = -1;

    /**
     * The playback mode from the podcast preferences.
     */
    private PlaybackMode streamType = PlaybackMode.STREAM;

    /**
     * Toast that is reused to display messages to the user.
     */
    private Toast toast = null;

    /**
     * Whether we are bound to the AudioService.
     */
    boolean bound = false;

    /**
     * Whether bindService() has been requested.
     */
    private boolean bindRequested = false;

    /**
     * Whether setting a track as the ringtone is offered.
     */
    private boolean ringtoneEnabled = true;

    /**
     * Whether setting a track as the notification sound is offered.
     */
    private boolean notificationEnabled = true;

    /**
     * Whether setting a track as the alarm sound is offered.
     */
    private boolean alarmEnabled = true;

    /**
     * Whether sharing a track is offered in the context menu.
     */
    private boolean shareEnabled = true;

    /**
     * Whether the "Share" menu item is shown.
     */
    private boolean shareMenuEnabled = true;

    boolean suppressSeek = false;

    /**
     * A Handler for posting results to the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * The device's rotation value.
     */
    private int rotationValue = -1;

    /**
     * The connection through which we are connected to the AudioService.
     */
    private ServiceConnection playbackConnection = new ServiceConnectionA(this);

    /**
     * The connection through which we are connected to the audio cache service.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection25(this);

    /**
     * Ticker that keeps the current time display up to date.
     */
    ProgressTicker progressUpdater = new ProgressTicker(new BlinkTask(this));

    /**
     * Runnable that updates the seekbar while a track is playing.
     */
    Runnable progressRunnable = new ProgressUpdateTask3(this);

    /**
     * Formats a time for display.
     */
    static String formatTime(int time) {
        // Package-visible so the receivers can format positions taken from broadcasts.
        return TimeFormatter.format(time);
    }

    /**
     * A formatted string describing a track.
     *
     * @param item the AudioItem to describe, or null
     *
     * @return a formatted string describing the track
     */
    private String describeItem(AudioItem item) {
        // A null item skips everything below and gives the listening-to string with an empty name.
        String trackName = item  != null ? item.getTitle() : "";
        if (item != null) {
            if (trackName != null && trackName.length() > 0) {
                // Despite the local names, title holds the item's artist and artist holds its
                // year; the brackets therefore list artist, album and year.
                String title = item.getArtist();
                String album = item.getAlbum();
                String artist = item.getYear();

                boolean hasTitle = title != null && title.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;

                // Only non-empty parts go inside the brackets, comma-separated. Example: title
                // "Song", artist "A", no album, year "1960" gives "Song (A, 1960)". With none of
                // the three, no brackets are added.
                if (hasTitle || hasAlbum || hasArtist) {
                    trackName += " (";
                    StringBuilder sb = new StringBuilder();

                    if (hasTitle) {
                        sb.append(title);
                        if (hasAlbum) {
                            sb.append(", ");
                            sb.append(album);
                        }
                        if (hasArtist) {
                            sb.append(", ");
                            sb.append(artist);
                        }
                    } else if (hasAlbum) {
                        sb.append(album);
                        if (hasArtist) {
                            sb.append(", ");
                            sb.append(artist);
                        }
                    } else if (hasArtist) {
                        sb.append(artist);
                    }

                    trackName = trackName + sb.toString() + ")";
                }

                if (item.showsUri()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += item.getUri();
                }
            } else {
                // Without a title the URI alone is used, with no showsUri check, or an empty name
                // if the URI is empty too.
                String s = item.getUri();
                trackName = s != null && s.length() > 0 ? item.getUri() : "";
            }
        }
        return getString(R.string.listening_to, trackName);
    }

    /**
     * Starts a background Service to set the ringtone, notification sound, or alarm sound.
     *
     * @param standardIndex index in the playlist of the track whose sound will be set
     *
     * @param type RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, or
     * RingtoneManager.TYPE_ALARM
     */
    private void setRingtone(int standardIndex, int type) {
        // Checks run in order: external storage mounted, a playlist, a valid index, not a live
        // stream, and for ringtones a phone radio. The first failure shows a long toast and
        // nothing is started.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(standardIndex)? playlist.getItem(standardIndex) : null;
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The copy and registration run in SetRingtoneService, whose result is
                        // broadcast to the ringtone receiver registered in onStart.
                        Intent setRingtoneIntent =
                                new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the current playlist.
     */
    private void loadPlaylist(long stalePlaylistMillisecs) {
        // Load the playlist in the background.
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95413.PlaylistManager.action.LOAD", null, this,
                Audio95413_PlaylistManager.class);
        // The manager reads this JSON file, the same one savePlaylist and expandPlaylist write.
        // The result comes back to the playlist receiver as PLAYLIST_LOADED, or as
        // PLAYLIST_NOT_LOADED, which makes it expand instead.
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95413_playlist.json");
        // onCreate passes 0 while track info is showing or loading, and STALE_PLAYLIST_MILLISECS
        // otherwise; onRestart always passes the latter.
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", stalePlaylistMillisecs);
        startService(intent);
    }

    /**
     * Sets up the ListView and ListAdapter we use for the list of tracks.
     * @param listView the ListView to use as the list of tracks.
     */
    private void setupListView(ListView listView) {
        // A null list view leaves everything, including auto-play, untouched.
        if (listView != null) {
            // Set up our adapter.
            if (getListAdapter() == null) {
                // The first call creates the adapter; later calls swap the current playlist into
                // it, so each load or expand result refreshes the rows in place.
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio95413));
            } else {
                // The cast assumes the adapter was created above as a PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Restores the scroll position savePosition stored in the activity's own
                // preferences; with nothing stored it lands on the first row at offset 0.
                int curIndex = prefs.getInt("listIndex", 0);
                int curTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(curIndex, curTop);
            }

            // Auto-play runs once per fresh start, since initialLoad is only true when onCreate
            // had no saved state. It needs a service that is idle, or stopped on a different
            // playlist. If the service isn't bound yet, initialLoad stays set and a later call can
            // still start playback.
            if (initialLoad && playlist != null && audioService != null) {
                // Auto-start playback if the service asks for it.
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle() ||
                        (audioService.isStopped() && !isPlayingThisPlaylist)) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }

    /**
     * Sets up the list view of the given activity.
     */
    static void refreshListView(Audio95413 activity, ListView listView) {
        activity.setupListView(listView);
    }

    /**
     * Fills the track info fields from the given item and stream metadata.
     */
    static void fillTrackInfo(Audio95413 activity, AudioItem item, TrackMetadata metadata) {
        // The comparison is by reference against the value TrackMetadata.empty() returns, and only
        // that value or null takes the plain-title branch.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // With a song title, the dialog title is the item title, a blank line, then the song,
            // e.g. "Station\n\nSong".
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // A non-zero status reads as online. The block then lists current and unique
            // listeners, peak, maximum and bitrate, one line each.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline)).append(newline)
                    .append(activity.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(newline)
                    .append(activity.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(newline)
                    .append(activity.getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared on every call, so onPrepareDialog hides those rows
        // for items shown through this path.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending track info request and posts the track info to the UI thread.
     */
    private void postTrackInfo(AudioItem item, TrackMetadata metadata) {
        // The fetch is marked finished before the dialog switch is posted, so a configuration
        // change in between doesn't save pendingItem and refetch.
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            // TrackStartTaskB runs on the UI thread through the handler, since this may be called
            // from a background task's callback.
            handler.post(new TrackStartTaskB(this, item, metadata));
        }
    }

    /**
     * Sets the playlist's play order, shows a toast indicating this, and updates the shuffle
     * indicator icon.
     *
     * @param mode PlayOrder.SEQUENTIAL or PlayOrder.SHUFFLE
     *
     * @param msg the String to show in the toast, or null
     */
    private void setPlaylistMode(PlayOrder mode, String msg) {
        // Shuffling reorders the shown list at once; going back to sequential only sets the order
        // flag here.
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // The service may hold a different playlist, and it gets the new order as well.
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // Don't shuffle twice if the UI and service have the same playlist.
                boolean uiAndServicePlaylistsAreEqual =
                        playlist == null ? false : servicePlaylist.hasSameOrder(playlist);
                if (!uiAndServicePlaylistsAreEqual) {
                    // They're not the same playlist, so shuffle it.
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        // Store the play order so that it is preserved across pausing the activity.
        SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity",
                MODE_PRIVATE);
        // commit writes synchronously, so getPlaylistMode reads the new value straight after, e.g.
        // from updateModeIcons or onPrepareOptionsMenu.
        SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;
        if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Updates the shuffle indicator icon.
     *
     * @param mode PlayOrder.SEQUENTIAL or PlayOrder.SHUFFLE
     */
    private void updateShuffleIcon(PlayOrder mode) {
        ImageView imageView =
                (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            // default falls into SEQUENTIAL, so any mode other than SHUFFLE shows the off icon.
            switch (mode) {
                default:
                case SEQUENTIAL: {
                    Drawable off = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                    imageView.setImageDrawable(off);
                    break;
                }
                case SHUFFLE: {
                    Drawable on = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
                    imageView.setImageDrawable(on);
                    break;
                }
            }
        }
    }

    /**
     * Changes the repeat mode.
     *
     * @param mode the repeat mode (RepeatMode.OFF, RepeatMode.ONE_TRACK or
     * RepeatMode.ALL_TRACKS).
     *
     * @param msg the String to show in a toast, or null to omit the toast
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        // The service and the shown playlist are set separately, so a service on another playlist
        // gets the mode too.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        // Store the repeat mode so that it is preserved across pausing the activity.
        SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;
        if (editor != null) {
            // Stored by name; getRepeatMode turns it back with RepeatMode.valueOf.
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Updates the repeat indicator icon.
     *
     * @param mode RepeatMode.OFF, RepeatMode.ONE_TRACK or RepeatMode.ALL_TRACKS
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView imageView =
                (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            // Any mode outside the three listed shows the off icon, the same as OFF.
            switch (mode) {
                case OFF: {
                    Drawable off = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                    imageView.setImageDrawable(off);
                    break;
                }
                case ONE_TRACK: {
                    Drawable on = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
                    imageView.setImageDrawable(on);
                    break;
                }
                case ALL_TRACKS: {
                    Drawable all = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
                    imageView.setImageDrawable(all);
                    break;
                }
                default: {
                    Drawable off = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                    imageView.setImageDrawable(off);
                    break;
                }
            }
        }
    }

    /**
     * Updates the playback control views.
     *
     * @param enabled whether to enable the controls
     */
    private void updateControls(boolean enabled) {
        // Pause is shown only when enabled and the service is on this playlist; otherwise play is
        // shown. Example: a Paused broadcast passes false and the play button appears.
        boolean isPlaying = enabled && isPlayingPlaylist();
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
     * Returns true if the given URI has a cached file.
     */
    static boolean isCached(Audio95413 activity, String uri) {
        // Needs the bound cache service to map a URI to a file path. While unbound, or for a null
        // or empty URI, the result is false without touching the file system.
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Determines whether the given URI differs from the last one whose information was
     * requested.
     *
     * @param uri the URI to check
     *
     * @return true if the URI is different
     */
    private boolean isNewTrack(String uri) {
        // A null URI counts as not new, which sends a live stream straight to an empty-metadata
        // info post.
        return uri == null ? false : !uri.equals(lastHtml);
    }

    /**
     * Plays the specified track.
     *
     * @param index the index to play
     */
    private void playTrack(int index) {
        // The playlist's current index moves even when playback below is skipped for a missing
        // item or service.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The item is fetched through the adapter, not the playlist, only as a guard; the service
        // receives just the index.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Playback is started explicitly by the intent below, not by auto-play.
            audioService.setAutoPlay(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null,
                    Audio95413.this, audioService.getClass());
            // The service reads the track index from this extra.
            intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
            startService(intent);
            // Playing starts a new stream, so set the current TextView to null
            // so that we'll repopulate it.
            trackTitleView = null;
            // When not bound yet, the same play intent is used to bind; otherwise the seek bar is
            // refreshed at once. Clearing trackTitleView first makes that refresh set the title
            // from the service's now-playing text.
            if (!bound) {
                bindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Shows the track info for the given item.
     */
    static void showTrackInfo(Audio95413 activity, AudioItem item, TrackMetadata metadata) {
        activity.postTrackInfo(item, metadata);
    }

    /**
     * Passes the given playlist to the AudioService, keeping the service's current track.
     */
    static void applyPlaylistToService(Audio95413 activity, Playlist newPlaylist) {
        // Without a service or a new playlist nothing happens.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service already holds exactly the shown list, index matching is skipped
                // and only the player state is copied.
                if (!servicePlaylist.isIdenticalTo(activity.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // A different playlist playing in the service is left untouched: the
                        // return skips the setPlaylist below.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when the item there is the one actually
                    // playing. Otherwise the playing item is looked up in the new list, first by
                    // equality, then by URI.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem current = activity.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A lookup that found nothing (-1) leaves the new list's current index as it
                    // was. Example: a playing item at index 5 of the new list sets it to 5.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's player state so its rows can reflect playback.
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    /**
     * Shows the play or pause button of the given activity.
     */
    static void showPlayingControls(Audio95413 activity, boolean enabled) {
        activity.updateControls(enabled);
    }

    /**
     * Shows a Toast message.
     *
     * @param msg the message to show
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            // One Toast is created lazily and reused, so a new message replaces the text instead
            // of stacking another toast.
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
     * Returns true if the given URI differs from the last one whose information was requested.
     */
    static boolean isNewTrackFor(Audio95413 activity, String uri) {
        return activity.isNewTrack(uri);
    }

    /**
     * Returns the label corresponding to the specified RingtoneManager sound type.
     *
     * @param type the RingtoneManager sound type (TYPE_RINGTONE, TYPE_NOTIFICATION,
     * or TYPE_ALARM).
     *
     * @return the label for the specified sound type (ringtone/notification
     * sound/alarm sound)
     */
    private String getRingtoneTypeLabel(int type) {
        String typeLabel;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeLabel = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeLabel = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeLabel = getString(R.string.alarm_sound);
                break;
            }
            default: {
                // Any other type throws; setRingtone only receives the three types passed from
                // onContextItemSelected.
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return typeLabel;
    }

    /**
     * Updates the total time display for the current or newly-starting stream.
     *
     * @param totalTimeDisplay the total time display, already formatted.
     */
    private void setTimeTotal(String totalTimeDisplay) {
        // Looked up on first use and kept.
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTimeDisplay);
        }
    }

    /**
     * Resets the saved scroll position of the track info dialog.
     */
    static int resetTrackInfoScrollY(Audio95413 activity) {
        // Returns the new value so callers can use the reset inside an expression.
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Updates the current playing time for the current or newly-starting stream.
     *
     * @param currentTime the current time display, already formatted.
     */
    final void setTimeCurrent(String currentTime) {
        // Looked up on first use; if the controls aren't inflated, the call changes nothing.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }

    /**
     * Clears the item whose track info is being fetched.
     */
    static AudioItem clearPendingItem(Audio95413 activity) {
        // Returns null so callers can clear their own copy in the same expression.
        activity.pendingItem = null;
        return null;
    }

    /**
     * Asks the playlist manager service to expand the playlist; the result is broadcast
     * to the playlist manager receiver.
     */
    final void expandPlaylist() {
        // Builds a playlist with the fixed id and the current modes, without the setTracks step
        // onCreate uses, and publishes it through the manager's static current playlist. The
        // EXPAND service then reads the four resource arrays named in the extras. Its result
        // arrives as PLAYLIST_EXPANDED.
        Intent calcIntent = new Intent("com.DraleRo.OumKalthoum.Audio95413.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio95413_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setId("Audio95413/playlist_527128_499528_95413")
                .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        // If building fails, a long toast is shown and the list is set up with whatever playlist
        // is current.
        if (newPlaylist != null) {
            Audio95413_PlaylistManager.setCurrentPlaylist(newPlaylist);
            calcIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio95413_track_files);
            calcIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio95413_track_titles);
            calcIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio95413_track_descriptions);
            calcIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio95413_track_types);
            calcIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95413_playlist.json");
            // Asks the manager to save the expanded list to the same file loadPlaylist reads, so
            // the next start can load it.
            calcIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(calcIntent);
            // The spinner shows now, or once onCreateOptionsMenu finds the refresh item.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupListView(getListView());
        }
    }

    /**
     * Sets the title text in the Now Playing control strip.
     */
    final void setTrackTitle(String title) {
        // statusText is stored even when the view is missing. It is saved with the instance state
        // and compared with the no-track string by the service receiver.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Clears the running track info task.
     */
    static TrackInfoTask clearInfoTask(Audio95413 activity) {
        // Returns null so callers can clear their own reference in the same expression.
        activity.infoTask = null;
        return null;
    }

    /**
     * Gets the playlist's repeat mode.
     *
     * @return RepeatMode.OFF, RepeatMode.ONE_TRACK, or RepeatMode.ALL_TRACKS
     */
    final RepeatMode getRepeatMode() {
        // Preferences are the source of truth; the playlist and service are consulted only if
        // getSharedPreferences returns null.
        RepeatMode mode = null;

        // Get the repeat mode stored in the preferences.
        SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // The default is OFF's name, so mode is non-null whenever preferences exist; a stored
            // string that isn't a RepeatMode name makes valueOf throw.
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (mode == null) {
            // FALL BACK: get the repeat mode from the playlist or the Service.
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                // FALL BACK: default to RepeatMode.OFF.
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Gets the playlist's play order mode.
     *
     * @return PlayOrder.SEQUENTIAL/PlayOrder.SHUFFLE
     */
    final PlayOrder getPlaylistMode() {
        // Same lookup order as getRepeatMode, defaulting to SEQUENTIAL.
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            // A stored string that isn't a PlayOrder name makes valueOf throw.
            mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                // Neither the playlist nor the service is available, so use the default.
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves the current scroll position and index.
     */
    private void savePosition() {
        // First, get the current scroll state.
        int oldListIndex = getListView().getFirstVisiblePosition();
        // The first row's top offset lets setSelectionFromTop restore the exact pixel position.
        // Example: row 12 scrolled 30 px up is stored as listIndex 12, listTop -30. An empty list
        // stores 0.
        View firstListItem = getListView().getChildAt(0);
        int oldListTop = firstListItem == null ?
                0 :
                firstListItem.getTop();
        // These activity-private preferences are separate from the shared file that holds the play
        // modes.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", oldListIndex);
                editor.putInt("listTop", oldListTop);
                // The player state and current index are only written when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Returns a boolean value indicating whether the service is playing this activity's playlist.
     *
     * @return true if the service is playing the playlist, false if not
     */
    final boolean isPlayingPlaylist() {
        // False when either side is missing; otherwise the shown playlist decides whether the
        // service's playlist is the same one.
        return audioService != null && playlist != null
                ? playlist.isSamePlaylist(audioService.getPlaylist())
                : false;
    }

    /**
     * Stops the blinking progress ticker and shows the current time.
     */
    static void showCurrentTime(Audio95413 activity) {
        // Nothing happens until the time view has been looked up, so in that case a running blink
        // is not stopped.
        if (activity.progressUpdater != null && activity.timeCurrentView != null) {
            activity.progressUpdater.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }
    
	/**
     * Returns a boolean value indicating whether the device has a phone radio.
     *
     * @return true if the device has a phone radio or its type is unknown, false if not
     */
    private boolean isPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as a phone, so ringtone options stay on; only a
        // reported PHONE_TYPE_NONE turns them off.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Creates a new ACTION_SEND Intent with a MIME type of "text/plain" and sets its EXTRA_TEXT
     * to a description of the current track.
     *
     * @return the Intent
     */
    private Intent createShareIntent() {
        String message = "";
        // While the service streams, the text comes from its now-playing string and current item.
        // Otherwise it comes from the shown playlist's current item. Failing both, it names the
        // app title.
        if (audioService != null && audioService.isStreaming()) {
            String trackName = audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a track name.
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = describeItem(playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeIndex));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        return sendIntent;
    }

	/**
	 * Show indeterminate progress.
	 */
	private void showRefreshProgress() {
		// Without the menu item the request is recorded in startProgress; onCreateOptionsMenu
		// replays it, and it is saved with the instance state.
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgress = false;
		} else {
            // Show the progress when the Menu is available.
            startProgress = true;
		}
	}

    /**
     * Resets the seekbar and the current time display.
     */
    static void resetSeekBar(Audio95413 activity) {
        // Re-finds the seek bar when onStop has cleared the field.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeCurrent("0:00");
    }

	/**
	 * Hide indeterminate progress.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
		}
        // Also clears a pending request, so a spinner asked for before the menu existed won't
        // appear later.
        startProgress = false;
	}

    /**
	 * Updates the seekbar and current track/time views.
	 */
	final void updateSeekBar() {
        // Make sure the seekbar and current track views have the most up-to-date state.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The seek bar is looked up again on every call because onStop clears the field.
        if (seekBar != null) {
            // The bar is disabled whenever the service is missing or on another playlist.
            if (audioService == null || !isPlayingPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                // Update the max and current values of the seekbar to correspond
                // to the state of the service.
                boolean isStreaming = audioService.isStreaming();
                if (isStreaming) {
                    // The max is the track duration, so positions from the service and from
                    // POSITION_CHANGED use the same unit.
                    int totalSeeks = audioService.getDuration();
                    seekBar.setMax(totalSeeks);
                    // Update the title text too.
                    if (trackTitleView == null) {
                        // Only when the title view was cleared, e.g. by playTrack or onStop, is
                        // the title reset from the service.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    // A position of -1 means unknown and shows as the start, 0:00.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeCurrent(TimeFormatter.format(
                                seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    // An unknown duration (-1) shows a total of 0:00.
                    if (totalTime != -1) {
                        setTimeTotal(TimeFormatter.format(totalTime));
                    } else {
                        setTimeTotal("0:00");
                    }
                    // progressRunnable is posted one second later only while playing, so a paused
                    // track's bar stays still.
                    if (audioService.isPlaying()) {
                        // Update the current position after a second.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    // A service that isn't streaming just puts the bar at 0 and leaves max
                    // unchanged.
                    seekBar.setProgress(0);
                }
                // A new listener object is attached on each call.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener15(this));
                // Play or pause is chosen from the service's playing flag, not from the last
                // broadcast.
                updateControls(audioService.isPlaying());
            }
        }
	}

    /**
	 * Saves the playlist to local storage in a background service.
	 */
	final void savePlaylist() {
		Intent calcIntent = new Intent("com.DraleRo.OumKalthoum.Audio95413.PlaylistManager.action.SAVE", null, this,
				Audio95413_PlaylistManager.class);
		calcIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95413_playlist.json");
        // The playlist goes to the manager through its static current playlist, not the intent, so
        // it is set before the service starts.
        Audio95413_PlaylistManager.setCurrentPlaylist(playlist);
		startService(calcIntent);
	}

    /**
     * Starts the progress ticker, which blinks the current time.
     */
    static void blinkCurrentTime(Audio95413 activity) {
        // Paused and playlist-loaded paths start the blink; showCurrentTime stops it.
        if (activity.progressUpdater != null) {
            activity.progressUpdater.start();
        }
    }

    /**
     * Updates the shuffle and repeat indicator icons.
     */
    static void updateModeIcons(Audio95413 activity) {
        // Both icons follow the stored preferences, not the playlist's own fields.
        activity.updateShuffleIcon(activity.getPlaylistMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    /**
     * Plays the first track.
     */
    static void playFirstTrack(Audio95413 activity) {
        // Plays index 0 of the adapter and playlist.
        activity.playTrack(0);
    }

    /**
     * Marks the initial data load as done.
     */
    static boolean clearInitialLoad(Audio95413 activity) {
        // Returns false so callers can use the reset inside an expression.
        activity.initialLoad = false;
        return false;
    }

    /**
     * Clears the playlist loading task.
     */
    static PlaylistLoadTask clearPlaylistLoader(Audio95413 activity) {
        // Returns null so callers can clear their own reference in the same expression.
        activity.playlistLoader = null;
        return null;
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Notifies AdManager before the default back handling finishes the activity.
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands the shown playlist to the service and starts at its current index, or 0
            // without a playlist. Unlike playTrack it doesn't bind or touch the title.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // Pause and stop go to the service as intents, whichever playlist it is on.
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Prev and next go through the service only when it is on this playlist. Otherwise
                // they move the shown list's current index and redraw rows without starting
                // playback.
                if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(audioService.getPrevAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two orders, reading the current one from preferences.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with a
                // toast.
                switch (mode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // The item id is the list position (onCreateContextMenu passes info.position), and
        // listOffset turns it into a playlist index. The group id picks the action.
        int selectedIndex = item.getItemId();
        if (selectedIndex != -1) {
            int businessModelIndex = selectedIndex + listOffset;
            switch (item.getGroupId()) {
                case 1: {
                    // The result is handled even when the option is turned off, so the click is
                    // consumed either way.
                    if (ringtoneEnabled) {
                        setRingtone(businessModelIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        setRingtone(businessModelIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        setRingtone(businessModelIndex, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                }
                // Shares a description of the chosen row's track, not the playing one.
                case 4: {
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(businessModelIndex);
                            if (audioItem != null) {
                                String message = describeItem(audioItem);
                                if (message.length() == 0) {
                                    String basePodcastName = ThemeHelper.getAppTitle(this, themeIndex);
                                    message = getString(R.string.listening_to, basePodcastName);
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                            } else  {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    handled = true;
                    break;
                }
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(businessModelIndex);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            // pendingItem is set before showDialog so preparing the loading dialog
                            // knows which item to fetch.
                            pendingItem = audioItem;
                            showDialog(DIALOG_TRACK_LOADING);
                        }
                    }
                    handled = true;
                    break;
                }
                // Only cacheable items that aren't live streams are downloaded. A bound cache
                // service is called directly; otherwise a DOWNLOAD intent starts it. Here both
                // routes ask for auto-play.
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(businessModelIndex);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // Same as the case above, but with auto-play turned off.
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(businessModelIndex);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                case 13: {
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(businessModelIndex);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                }
                // Groups 14 and 15 both play the chosen track.
                case 14: {
                    playTrack(businessModelIndex);
                    handled = true;
                    break;
                }
                case 15: {
                    playTrack(businessModelIndex);
                    handled = true;
                    break;
                }
                // Pauses only when the row is the current track of the playlist the service is on;
                // any other row does nothing.
                case 16: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(businessModelIndex);
                        if (isCurrentTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            final Intent intent = new Intent(audioService.getPauseAction(), null,
                                    Audio95413.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                }
                // Stop follows the same current-track rule as pause.
                case 17: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(businessModelIndex);
                        if (isCurrentTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            final Intent intent = new Intent(audioService.getStopAction(), null,
                                    Audio95413.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                }
                // Resets the stored listening progress for that URI to 0, and for the current
                // track also seeks the player to 0. Rows are redrawn only if something changed.
                case 18: {
                    boolean refreshList = false;
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack =
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        playlist.isCurrentIndex(businessModelIndex);
                        if (isCurrentTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                // A null cache service skips the progress reset, but the seek
                                // still happened.
                                cacheService.setProgress(playlist.getUriAt(businessModelIndex), 0);
                            }
                            refreshList = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUriAt(businessModelIndex), 0);
                                refreshList = true;
                            }
                        }
                    }
                    if (refreshList) {
                        // Update the state of the list view.
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    handled = true;
                    break;
                }
                // Deletes the cached file, directly or through a DELETE intent when the cache
                // service isn't bound.
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(businessModelIndex);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // Unknown groups and a -1 item id fall through to the superclass.
                default: {
                    handled = super.onContextItemSelected(item);
                    break;
                }
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come first, since every findViewById below depends on it.
		setContentView(R.layout.audio_list);

        // Inflate the audio controls.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The stub becomes the music controls layout. NO_ID lets the inflated root keep its
            // own id.
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    // A parse failure leaves the theme's default text color.
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Leave the text color unset if the color string is invalid.
                    }
                }
            }
        }

        // Each control is wired to onClick, and each lookup tolerates a missing view.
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

		// Get the current color theme.
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId((Context) this);
        }
        // Set up the action bar home button and theme.
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}

        // The list's rows open the context menu built in onCreateContextMenu.
        final ListView listView = getListView();
        // Register the ListView for a context menu.
        registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio95413_background_image);
		}

        boolean isShowingTrackLoading = false;
		// Restores the dialog and title state written by onSaveInstanceState.
		if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
			String s = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means the loading dialog was open; below, that forbids a stale
			// saved playlist.
			isShowingTrackLoading = pendingItem != null;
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
            startProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Mark this as the initial data load.
        initialLoad = savedInstanceState == null;

        // Initialize the playlist and list view.
        if (!Audio95413_PlaylistManager.isLoadingOrExpanding(this)) {
            // While the manager is idle: an expandable list is loaded from the saved file, which
            // may lead to an expansion, and a fixed list is built here from the resource arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio95413_track_types,
                    R.array.Audio95413_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // Don't accept a stale playlist while a track info dialog is being shown.
                loadPlaylist(showingTrackInfo || isShowingTrackLoading ? 0 : STALE_PLAYLIST_MILLISECS);
            } else {
                // Fixed lists never involve the manager, so the list view is set up at once.
                PlaylistExpander expander = new PlaylistExpander(this);
                // Set up the playlist with the starting data.
                playlist = expander.setId("Audio95413/playlist_527128_499528_95413")
                        .setTracks(this, R.array.Audio95413_track_files, R.array.Audio95413_track_titles,
                        R.array.Audio95413_track_descriptions, R.array.Audio95413_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                setupListView(listView);
            }
        } else {
            // The playlist manager is already working - the list is set up when it reports back.
            if (savedInstanceState == null) {
                // On a fresh start the flags are worked out here; a restored start keeps the saved
                // ones.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio95413_track_types, R.array.Audio95413_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion shows the spinner, and its result arrives through the playlist
            // receiver.
            if (Audio95413_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

		// Let the volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Show the ad.
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ThemeHelper2.apply(this);
		
		Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (disp != null) {
			// The display rotation is kept in rotationValue; a null display leaves it at -1.
			rotationValue = disp.getRotation();
		}
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Rows whose index isn't valid in the playlist get no items at all.
        int audioIndex = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(audioIndex)) {
            AudioItem audioItem = playlist.getItem(audioIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Every item's id is the list position so onContextItemSelected can map it back;
                // groups are 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone item needs a phone radio as well as the flag.
            if (ringtoneEnabled && isPhone()) {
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
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_ABOUT: {
            // The about dialog is built by AboutDialogBuilder.
            dialog = AboutDialogBuilder.buildAboutDialog(this);
			break;
		}
		case DIALOG_TRACK_INFO: {
            // The content will not be available until onPrepareDialog is called.
            LayoutInflater inflater = LayoutInflater.from(this);
            // The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read its
            // scroll position.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
			        .setView(trackInfoView)
			        .setPositiveButton(android.R.string.ok, new DismissLoadingOkB(this))
			        .setOnCancelListener(new DismissLoadingCancelB(this))
			        .create();
			break;
		}
		case DIALOG_TRACK_LOADING: {
			// Its cancel listener handles a user abort of the fetch.
			final ProgressDialog d = new ProgressDialog(this);
			d.setMessage(getString(R.string.getting_track_info));
			d.setIndeterminate(true);
			d.setOnCancelListener(new LoadCancelListenerB(this));
			dialog = d;
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
        // With sharing off the share item is removed from the inflated menu.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    // Point the ActionProvider at a history file for remembering old shares.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // Set the share intent from the current track.
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists, and a spinner request made before
		// the menu existed is replayed here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgress) {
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
		// AdManager is told before the superclass tears the activity down.
		AdManager.onActivityDestroyed(this);
		
		super.onDestroy();

        AudioService audioService = this.audioService;
        // A running metadata fetch is cancelled so it can't post into the destroyed activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        // Clearing the reference makes the service null checks elsewhere treat it as gone.
        this.audioService = null;

        // Release the background image to avoid leaking it.
		if (backgroundImage != null) {
			// Both drawables are cleared before the view reference is dropped.
			backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
		}
	}

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // The playlist index is the position plus listOffset, and negative results are ignored.
        int pos = listOffset + position;
        if (pos >= 0) {
            playTrack(pos);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
		switch (item.getItemId()) {
			// Stop is sent whichever playlist the service is on.
			case R.id.stop: {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null,
							Audio95413.this, audioService.getClass());
					startService(intent);
				}
                handled = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved first so setupListView can restore it when the
				// expanded list arrives.
				savePosition();
				expandPlaylist();
                handled = true;
                break;
			}
			case R.id.share: {
				startActivity(createShareIntent());
                handled = true;
                break;
			}
			// handled stays false for both shuffle items, so the item is also passed to
			// ThemeHelper and the superclass.
			case R.id.shuffle_mode_on: {
                setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off: {
	            // Repeat items are only handled while a playlist is shown.
	            if (playlist != null) {
	                setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
	            }
				break;
			}
			case R.id.repeat_mode_single: {
	            if (playlist != null) {
	                setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
	            }
				break;
			}
			case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
			}
			case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;
			}
		}
		// Unhandled items go to ThemeHelper, then to the superclass.
		return handled || ThemeHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
	}

    @Override
	protected void onPause() {
		// AdManager is told before the superclass pauses the activity.
		AdManager.onActivityPaused(this);
		
		super.onPause();

        // The scroll position is saved on every pause, so the next setupListView call starts where
        // the user left off.
        savePosition();

		// retainingConfig is cleared on each pause and set in onRetainNonConfigurationInstance.
		retainingConfig = false;
	}

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
            // Each info row (artist, album, year, stream status, description) has a heading, a
            // divider line and a value. A null or empty value hides all three; otherwise they are
            // shown with the text set.
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    // Set the information.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        // An empty title shows the no-title text instead.
                        view.setText(trackInfoTitle);
                    } else {
                        view.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Artist
                View labelView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView valueView = (TextView)
                        trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoArtist);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
                // Album
                labelView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoAlbum);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
                // Year
                labelView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoYear);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
                // Shoutcast
                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoShoutcast);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
                // Description
                labelView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoDescription);
                        valueView.setVisibility(View.VISIBLE);
                        // Scroll to the saved position.
                        final ScrollView view2 =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (view2 != null) {
                            // Posted to the scroll view so it runs after the current layout pass.
                            view2.post(new ScrollToPositionB(this, view2));
                        }
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_TRACK_LOADING) {
            // Live streams are fetched by MetadataTask2 unless their URI matches lastHtml, which
            // posts empty metadata at once. Bundled assets are opened and read by
            // MetadataExtractTask. Any other URI goes to MetadataLoadTask. Each task is kept in
            // infoTask so onDestroy can cancel it.
            AudioItem item = pendingItem;
			if (item != null) {
				boolean isStreaming = item.getSource().isLiveStream();
				if (isStreaming) {
					if (isNewTrack(item.getUri())) {
                        pendingItem = item;
                        PlayerListenerB listener = new PlayerListenerB(this, item);
                        final MetadataTask2 metadataTask =
                                new MetadataTask2(listener);
                        infoTask = metadataTask;
                        metadataTask.execute(item.getUri());
                    } else {
                        postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
                    pendingItem = item;
                    TrackInfoCallbackB2 callback =
                            new TrackInfoCallbackB2(this, item);
                    boolean isLocalFile = item.isAsset();
                    if (isLocalFile) {
                        final MetadataExtractTask extractTask = new MetadataExtractTask(callback);
                        infoTask = extractTask;
                        try {
                            String url = item.getUri();
                            // The asset path is folder/uri. Example: folder "a/b" and uri "x.mp3"
                            // give "a/b/x.mp3". An empty folder leaves the URI unchanged.
                            String audioFolder = playlist != null ? playlist.getFolder() : "Audio95413/playlist_527128_499528_95413";
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                url = audioFolder + "/" + url;
                            }
                            AssetFileDescriptor audioFileDescriptor = getAssets().openFd(url);
                            extractTask.execute(audioFileDescriptor);
                        } catch (IOException e) {
                            // On an open failure the fetch is marked finished and TrackLoadTaskB
                            // is posted to the UI thread.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackLoadTaskB(this, item));
                            }
                        }
                    } else {
                        MetadataLoadTask remoteTask = new MetadataLoadTask(callback);
                        infoTask = remoteTask;
                        remoteTask.execute(item.getUri());
                    }
				}
			} else {
				// Post a message to report the error.
				if (handler != null) {
					// With no pending item, an error toast is posted instead.
					handler.post(new TrackInfoErrorToastB2(this));
				}
			}
		}
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {

        // Update the state of the playlist/shuffle mode icons.
        MenuItem parentItem, subItem;
        SubMenu submenu;
        // Shuffle mode
        parentItem = menu.findItem(R.id.shuffle_mode);
        if (parentItem != null) {
            submenu = parentItem.getSubMenu();
            if (submenu != null) {
                // The checked submenu item follows the stored preference, so it also reflects
                // changes made with the indicator boxes.
                PlayOrder mode = getPlaylistMode();
                subItem = submenu.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        // Repeat mode
        parentItem = menu.findItem(R.id.repeat_mode);
        if (parentItem != null) {
            submenu = parentItem.getSubMenu();
            if (submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int id;
                switch (repeatMode) {
                    case ONE_TRACK: {
                        id = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        id = R.id.repeat_mode_all;
                        break;
                    }
                    // OFF and any unknown mode check the off item.
                    case OFF:
                    default: {
                        id = R.id.repeat_mode_off;
                        break;
                    }
                }
                subItem = submenu.findItem(id);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

		return super.onPrepareOptionsMenu(menu);
	}

    @Override
	protected void onRestart() {
		super.onRestart();
		// Expandable playlists are expanded again or reloaded, depending on the manager's stored
		// status; any other status leaves the list as it was.
		if (playlistExpandable) {
			AdManager.isEnabled();
            PlaylistStatus state =
                    Audio95413_PlaylistManager.getStoredStatus(this);

			if (state == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (state == PlaylistStatus.SAVED) {
				loadPlaylist(STALE_PLAYLIST_MILLISECS);
			}
		}
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The list state is only kept here; onResume applies it.
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is restored in onResume.
        listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Restore the previous scroll state.
        if (listState != null) {
            // Applied after onRestoreInstanceState, then cleared so a later resume doesn't jump
            // back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
		
	    AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is cleared again in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Persist the list state and the track info dialog state.
        listState = getListView().onSaveInstanceState();
		// onRestoreInstanceState reads this list state back.
		outState.putParcelable("listState", listState);

		// Only written while a fetch is in progress; onCreate reads its presence as the loading
		// dialog being open.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is only read while the info dialog is shown; otherwise no value is
        // stored and onCreate falls back to 0.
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
        outState.putBoolean("StartProgressWhenActionReady", startProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The cache service is bound on every start and unbound on every stop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		AdManager.onActivityStarted(this);

        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

        // The podcast playback mode is read again on each start.
        streamType = PodcastPreferences.getPlaybackMode(this);
        // Bind to the AudioService.
        if (!bound && !bindRequested) {
            // bindRequested blocks a second bind while the first is pending. onStop resets both
            // flags, but only when bound was set.
            bindRequested = true;
            final Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created only while its field is null, and onStop nulls it after
        // unregistering, so each start registers exactly one of each.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio95413$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Set up the broadcast receiver for status updates from the ringtone service.
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio95413$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        // Set up the broadcast receiver for status updates from the playlist manager.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.DraleRo.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio95413.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio95413$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Brings the controls up to date at once if the service is already bound.
        updateSeekBar();
	}

    @Override
	protected void onStop() {
		super.onStop();
		// Unbinds the cache service bound in onStart.
		unbindService(cacheConnection);
		
		if (playlistExpandable) {
            // An expandable list is saved for a faster next load, unless the manager is already
            // saving or expanding.
            if (!Audio95413_PlaylistManager.isSavingOrExpanding(this)) {
                // Save the playlist for faster loading next time.
                savePlaylist();
            }
		}
		
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		
		// The playback service is unbound and both bind flags reset, so the next onStart binds
		// again.
		if (bound) {
            unbindService(playbackConnection);
            bound = false;
            bindRequested = false;
		}
		
		if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
		}

        // Unregister the broadcast receiver for status updates from the ringtone service.
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Unregister the broadcast receiver for status updates from the playlist manager.
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Drop the cached views.
        trackTitleView = null;
        // The next start looks these views up again.
        seekBar = null;

        // Make sure the refresh progress is turned off.
        hideRefreshProgress();
		
		// AdManager is told last, after the activity's own cleanup.
		AdManager.onActivityStopped(this);
	}

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}

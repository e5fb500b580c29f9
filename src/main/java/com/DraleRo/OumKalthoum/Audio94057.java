/*
 * Shows one fixed audio playlist as a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives an AudioService that does the playback. onStart binds the audio and cache
 * services and registers three receivers; onStop reverses all of that, so every receiver callback
 * and service call falls inside the started period. The playlist is built from resource arrays, or
 * for expandable lists it is loaded or expanded by Audio94057_PlaylistManager, whose broadcasts
 * return it through PlaylistManagerReceiver and then setPlaylist and refreshList. Repeat and
 * shuffle choices live in one named SharedPreferences file and are always read back from there.
 * The list's scroll position is kept in the activity's private preferences and in the saved
 * instance state.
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

public class Audio94057 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Static flag shared by every instance of the activity. No method in this class reads or
     * writes it.
     */
    static boolean autoPlayEnabled = true;
    private static HomeAsUpHelper sHelper = new HomeAsUpHelper();
    /**
     * -1 means no theme has been resolved yet. onCreate fills it from ThemeHelper, and it is later
     * passed to ThemeHelper when titles and action bar themes are applied.
     */
    int themeId = -1;
    private PlaybackMode playerType = PlaybackMode.STREAM;
    private Toast toast = null;
    /**
     * The bound playback service. Package-visible so the receivers can call it; every use here is
     * guarded by a null check or by isPlayingPlaylist, and onDestroy sets it back to null.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * Tells onStop whether unbindService is needed. onStop clears it together with bindRequested.
     */
    boolean serviceBound = false;
    /**
     * Prevents a second bindService call while one is pending: onStart and playTrack bind only
     * when this is false, and onStop resets it.
     */
    private boolean bindRequested = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The list shown on screen. It may be a different object from the one the service holds;
     * isPlayingPlaylist and setPlaylist compare the two by identity and equivalence.
     */
    Playlist playlist;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean pendingRestart = false;
    private final Handler handler = new Handler();
    boolean playerBound;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing, so the receivers
     * can compare it with the no-track string and onSaveInstanceState can restore it.
     */
    String statusText;
    /**
     * Lookup cache for the seek bar. updateSeekBar looks it up again on every call, and onStop
     * clears it so no stale view survives a restart.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageView backgroundImage;
    private View trackInfoView;
    /**
     * True while the track-info dialog (id 2) is meant to be filled. onPrepareDialog fills its
     * views only when this is set, and it survives recreation through the saved state.
     */
    boolean showingTrackInfo;
    private boolean configurationChanging;
    private int displayRotation = -1;
    private TextView trackTitleView;
    int trackInfoScrollY;
    /**
     * The trackInfo strings hold the text for the track-info dialog. setTrackInfo fills them,
     * onSaveInstanceState saves them, and onPrepareDialog shows each one only when it is
     * non-empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. A non-null value across recreation makes onCreate
     * treat the state as loading, and onPrepareDialog for dialog 3 uses it as its input.
     */
    AudioItem pendingItem;
    TrackInfoTask trackInfoTask;
    /**
     * Last URI-like string recorded for a live-stream metadata request. isNewHtml compares against
     * it, and it is volatile because it may be written off the main thread.
     */
    volatile String lastHtml;
    private MenuItem refreshMenuItem;
    /**
     * Set when showProgress runs before the refresh menu item exists. onCreateOptionsMenu replays
     * the spinner once the item is found, and the flag is saved with the instance state.
     */
    private boolean progressPending;
    /**
     * List view state saved by onSaveInstanceState and restored once in onResume, after which it
     * is cleared.
     */
    private Parcelable listState;
    private Audio94057$PlaylistManagerReceiver playlistReceiver;
    private ServiceConnection playbackConnection =
            new LitePlaybackConnection(this);
    private ServiceConnection cacheConnection =
            new LiteCacheConnection(this);
    private Audio94057$AudioServiceReceiver audioServiceReceiver;
    private Audio94057$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Decides whether the refresh item stays in the options menu. It is true only for expandable
     * playlists, because refresh works by re-expanding.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track arrays describe a playlist that must be expanded through the playlist
     * manager rather than built in place. It decides between the two loading paths in onCreate,
     * onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * True only after a fresh start with no saved state. refreshList then may start track 0 once,
     * and clears the flag only when both the playlist and the service are present.
     */
    boolean needsInitialScroll;
    /**
     * Added to every list position before it is used as a playlist index, both when the context
     * menu is built and when the list is clicked.
     */
    private int listOffset;
    private CacheRefreshTask14 metadataTask;

    /**
     * Ticker that runs the blink runnable while playback is paused. startBlinking and stopBlinking
     * are its only controls here.
     */
    ProgressTicker controlsHider = new ProgressTicker(
            new LiteBlinkRunnable(this));

    /**
     * Posted on the seek bar one second after updateSeekBar finds the service playing.
     */
    Runnable progressRunnable = new LiteProgressRunnable(this);

    /**
     * Builds "title (artist, album, year)", leaving out missing parts. For example, title "Song",
     * artist "A", no album and year "1960" give "Song (A, 1960)", and a cacheable item gets " "
     * plus its URI appended. With no title the URI alone is used, or "" if there is none, and the
     * result is always wrapped in the listening_to format string.
     */
    private String buildShareText(final AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Only the first present field is written without a leading ", ", so the
                // parentheses never start with a comma.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // The URI is appended only for cacheable items, so other items' locations are not
                // put into the shared text.
                if (item.isCacheable()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            }
            else {
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                }
                else {
                    text = "";
                }
            }
        }
        else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Sends one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
     * The request is refused, with a toast naming the sound type, when external storage is not
     * mounted or the item is a live stream, and a ringtone is also refused on devices with no
     * phone radio. The result comes back as a broadcast to SetRingtoneReceiver, not as a return
     * value.
     */
    private void setAsSound(final int index, final int type) {
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            if (playlist != null) {
                final AudioItem audioItem;
                // Checking the index first turns an out-of-range position into the
                // could-not-get-item toast instead of a lookup on a bad index.
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhoneService()
                            && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra(
                                "com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM",
                                audioItem);
                        intent.putExtra(
                                "com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra(
                                "com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored list file, passing maxAge in milliseconds;
     * onCreate passes 86,400,000 (24 hours) or 0. The outcome arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void startPlaylistLoad(final long maxAge) {
        final Intent intent = new Intent(
                "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.action.LOAD",
                null, this, Audio94057_PlaylistManager.class);
        intent.putExtra(
                "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                "Audio94057_playlist.json");
        intent.putExtra(
                "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list. On the first call it creates the adapter; later
     * calls hand the new playlist to the existing adapter so that scroll and selection are not
     * rebuilt. It then restores the position saved by saveListPosition and, on a fresh start, may
     * start the first track.
     */
    void refreshList(final ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio94057));
            }
            else {
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Uses the activity's own preferences, not the shared mode file, because
            // saveListPosition writes listIndex and listTop there. With nothing saved, both
            // default to 0 and the list shows its top.
            final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (needsInitialScroll && playlist != null && audioService != null) {
                final boolean playingThis = playlist.isSamePlaylist(
                        audioService.getPlaylist());
                // Autoplay of track 0 happens only if the service is idle, or stopped while
                // holding a different list. A service already paused or playing this list is left
                // alone.
                if (audioService.isIdle()
                        || audioService.isStopped() && !playingThis) {
                    playTrack(0);
                }
                // Cleared only when playlist and service were both present, so a refresh before
                // the service binds keeps the first-start autoplay pending for a later call.
                needsInitialScroll = false;
            }
        }
    }

    /**
     * Fills the track-info fields from an item and optional stream metadata. The identity check
     * against TrackMetadata.empty() treats the shared empty instance like null. With metadata, the
     * song title follows the item title after a blank line, and the stream status block lists
     * status, current and unique listeners, peak listeners, max listeners and bitrate, one per
     * line.
     */
    void setTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            final String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline
                        + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, so onPrepareDialog hides those three sections
        // for any item set up here.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the running task and pending item first, so a late result from an older fetch sees no
     * pending state. The dialog update is then posted to run on a later pass of the main loop
     * rather than inside the current call.
     */
    void scheduleTrackInfo(final AudioItem item,
            final TrackMetadata metadata) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new LiteTrackLoader(this, item, metadata));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(final PlayOrder mode) {
        final ImageView indicator = (ImageView)findViewById(
                R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the play order to both the activity's list and the service's list, then updates the
     * icon, stores the mode and shows the message if one was given. Callers pass null to skip the
     * toast, as the menu does.
     */
    private void setPlaylistMode(final PlayOrder mode, final String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        final Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            // The service list is reshuffled only if its order differs from the freshly shuffled
            // local list, or no local list exists. When both orders already match, the playing
            // order is not shuffled a second time.
            if (mode == PlayOrder.SHUFFLE && (playlist != null
                    ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        final SharedPreferences preferences = getSharedPreferences(
                "com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // getShuffleMode reads this key back, so the stored name must stay a PlayOrder
                // constant name.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(final RepeatMode mode) {
        final ImageView indicator = (ImageView)findViewById(
                R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat: service, local list, icon, stored REPEAT_MODE
     * key read by getRepeatMode, then the optional toast.
     */
    private void setRepeatMode(final RepeatMode mode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        final SharedPreferences preferences = getSharedPreferences(
                "com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the player is playing and
     * the service holds this activity's playlist, so a different list's playback shows play here.
     */
    void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A cached copy exists when the cache service is bound and the file at the path it maps the
     * URI to exists. A null or empty URI, or an unbound cache service, counts as not cached.
     */
    boolean isCached(final String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Null is never new. Any other value is new unless it equals the last recorded value, so a
     * repeated request for the same stream is not fetched again.
     */
    boolean isNewHtml(final String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Plays the track at a playlist index. It moves the local cursor, hands the whole playlist to
     * the service, turns autoplay off and sends the play action with TRACK_INDEX, binding the
     * service first if it is not yet bound. The adapter lookup comes first, so an index whose
     * adapter row has no item starts nothing.
     */
    void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        if ((AudioItem)getListAdapter().getItem(index) != null
                && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
                    index);
            startService(intent);
            // Dropping the cached title view makes updateSeekBar, which calls setTrackTitle only
            // when this is null, pull the new track's title from the service.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                // startService has already delivered the play intent, so binding here only
                // reconnects the activity. Once bound, updateSeekBar refreshes the controls right
                // away.
                bindService(intent, playbackConnection,
                        Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's
     * current track selected when the service was playing an equivalent list.
     */
    void setPlaylist(final Playlist newPlaylist) {
        // Nothing happens without both a bound service and a new playlist.
        if (audioService != null && newPlaylist != null) {
            final Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                // When the service already holds the activity's current playlist object, index
                // reconciliation is skipped and only the player state is copied.
                if (!current.isIdenticalTo(playlist)) {
                    // A service playing an unrelated list keeps it. Returning here means the new
                    // list is never handed to the service.
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only if it points at the item the service
                    // reports as current. Otherwise the current item is searched in the new list
                    // by item, then by URI; for example, a reordered list that now holds the
                    // playing item at position 4 gets index 4. With no current item the index
                    // becomes -1 and is not applied.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(
                            current.getItem(index),
                            audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's state so the new list's rows and controls show the same
                // playing or paused status.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of one still showing instead of
     * queuing behind it.
     */
    private void showToast(final String message) {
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
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException; the callers here only pass the three handled constants.
     */
    private String getSoundTypeName(final int type) {
        final String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private void setTotalTime(final String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    final void setCurrentTime(final String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Rebuilds the playlist from the track resource arrays through the playlist manager service.
     * It builds an empty shell with the fixed id, current modes and owner, places it in the
     * manager's static slot, and starts the EXPAND action with the resource ids and
     * save-after-expanding set. The spinner shown here is hidden by PlaylistManagerReceiver on
     * PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent(
                "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio94057_PlaylistManager.class);
        final Playlist newPlaylist = new PlaylistExpander(this)
                .setId("Audio94057/playlist_527128_499528_94057")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Audio94057_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra(
                    "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio94057_track_files);
            intent.putExtra(
                    "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio94057_track_titles);
            intent.putExtra(
                    "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio94057_track_descriptions);
            intent.putExtra(
                    "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio94057_track_types);
            intent.putExtra(
                    "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                    "Audio94057_playlist.json");
            intent.putExtra(
                    "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showProgress();
        }
        else {
            // With no shell playlist nothing is sent to the manager, so the spinner is not shown
            // and the list is redrawn from whatever playlist is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final void setTrackTitle(final String text) {
        this.statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * The stored REPEAT_MODE name wins, defaulting to OFF when absent; valueOf throws if the
     * stored text is not a RepeatMode name. The playlist, service and OFF fallbacks apply only
     * when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        final SharedPreferences preferences = getSharedPreferences(
                "com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same lookup as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default and then the
     * playlist, the service and SEQUENTIAL as fallbacks.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;
        final SharedPreferences preferences = getSharedPreferences(
                "com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            mode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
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
     * Stores the first visible row and its pixel offset so refreshList can reopen the list at the
     * same spot, e.g. row 7 scrolled 35 px above the top stores listIndex 7 and listTop -35. The
     * playlist's player state and current index are stored with them when a playlist exists.
     */
    private void saveListPosition() {
        final int firstVisiblePosition = getListView().getFirstVisiblePosition();
        final View firstChild = getListView().getChildAt(0);
        final int top = firstChild == null ? 0 : firstChild.getTop();
        final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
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
     * Core check used by the receivers and controls: true only when a service is bound, a playlist
     * is shown, and the service holds an equivalent playlist.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Does nothing until the current-time view has been found. Otherwise it stops the ticker and
     * forces the text visible, so a blink that ended on the hidden phase does not leave it hidden.
     */
    void stopBlinking() {
        if (controlsHider != null && timeCurrentView != null) {
            controlsHider.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having phone service, so only a device reporting
     * PHONE_TYPE_NONE is refused ringtones.
     */
    private boolean hasPhoneService() {
        final TelephonyManager telephony = (TelephonyManager)getSystemService(
                Context.TELEPHONY_SERVICE);
        return telephony == null
                || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the text/plain share intent. It prefers the service's now-playing text (ignoring the
     * no-track string) plus the cacheable item's URI, then the activity playlist's current item,
     * and finally the listening_to string with the app title when both give nothing.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            final String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isCacheable()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildShareText(playlist.getCurrentItem());
        }
        final String shareText = text.length() == 0
                ? getString(R.string.listening_to,
                        ThemeHelper.getAppTitle(this, themeId))
                : text;
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * If the action bar item does not exist yet, the request is stored in progressPending, and
     * onCreateOptionsMenu shows the spinner when the item is created.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            // the menu is not ready yet; show progress once it is created
            progressPending = true;
        }
    }

    /**
     * Puts the bar and the current-time text back to zero. The total time is left as it was.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also clears the pending flag, so a menu created later does not show a spinner for work that
     * has already finished.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Syncs the seek bar, times and buttons with the service. The bar is enabled only when the
     * service holds this activity's playlist; it is disabled for any other list. A position or
     * duration of -1 is shown as 0:00.
     */
    final void updateSeekBar() {
        // Looked up on every call because onStop clears the field and the view may have been
        // recreated.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // The progress runnable is queued only while playing, one second out, so
                        // paused or stopped tracks do not keep updating the clock.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on every sync, replacing any earlier one.
                seekBar.setOnSeekBarChangeListener(new LiteSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the current playlist to the manager's static slot before starting the SAVE action,
     * because the intent carries only the target file name.
     */
    final void savePlaylist() {
        final Intent intent = new Intent(
                "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.action.SAVE",
                null, this, Audio94057_PlaylistManager.class);
        intent.putExtra(
                "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
                "Audio94057_playlist.json");
        Audio94057_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    void startBlinking() {
        if (controlsHider != null) {
            controlsHider.start();
        }
    }

    /**
     * Both icons come from the stored modes, not from the playlist object, so they match what
     * getShuffleMode and getRepeatMode report.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivityPostResume(this);
        super.onBackPressed();
    }

    /**
     * Routes clicks from the transport controls and mode boxes, all registered in onCreate. Play,
     * pause and stop go to the service as intents. Previous and next go to the service only when
     * it holds this playlist; otherwise they move the local cursor and redraw the rows. Shuffle
     * toggles between the two orders, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play re-hands the playlist first, so the service resumes or starts within
                    // the list shown here, at its current index or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent intent = new Intent(
                            audioService.getPlayAction(), null, Audio94057.this,
                            audioService.getClass());
                    intent.putExtra(
                            "com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.DraleRo.OumKalthoum.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            Audio94057.this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Audio94057.this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // isPlayingPlaylist also guarantees audioService is non-null before the service
                // action below is built.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null,
                            Audio94057.this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(
                            this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            Audio94057.this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToNext(TrackChangeReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                final RepeatMode mode = getRepeatMode();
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
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The menu group id picks the action and the item id is the list position, to which listOffset
     * is added to get the playlist index. An item id of -1 goes to the superclass. Groups 1 to 4
     * and 6 are the ones onCreateContextMenu adds here. Groups 12 and 11 differ only in the last
     * startDownload argument and the fallback intent's AUTOPLAY extra.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean retval = true;
        final int index = item.getItemId();
        if (index != -1) {
            final int offsetIndex = listOffset + index;
            switch (item.getGroupId()) {
                case 14:
                    playTrack(offsetIndex);
                    break;
                case 15:
                    playTrack(offsetIndex);
                    break;
                case 12:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        // Only cacheable, non-live items are downloaded. With no bound cache
                        // service the request is sent to AudioCacheService as a DOWNLOAD intent
                        // instead.
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, false);
                            }
                            else {
                                final Intent intent = new Intent(
                                        "com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.DraleRo.OumKalthoum.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra(
                                        "com.DraleRo.OumKalthoum.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getSource()
                                .isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, true);
                            }
                            else {
                                final Intent intent = new Intent(
                                        "com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.DraleRo.OumKalthoum.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra(
                                        "com.DraleRo.OumKalthoum.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback for
                    // it.
                    if (playlist != null && cacheService != null) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(audioItem.getUri());
                            }
                            else {
                                final Intent intent = new Intent(
                                        "com.DraleRo.OumKalthoum.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.DraleRo.OumKalthoum.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean mustSaveList = false;
                        // For the track the service is currently on, playback is also rewound to 0
                        // before the stored progress is reset. Any other track only has its stored
                        // cache progress zeroed, which needs the cache service.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(offsetIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService
                                        .setProgress(playlist.getUriAt(offsetIndex),
                                                0);
                            }
                            mustSaveList = true;
                        }
                        else if (cacheService != null) {
                            cacheService
                                    .setProgress(playlist.getUriAt(offsetIndex),
                                            0);
                            mustSaveList = true;
                        }
                        if (mustSaveList) {
                            final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause and stop from the context menu act only on the track the service
                        // is currently playing from this list; other rows are ignored.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(offsetIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null,
                                    Audio94057.this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(offsetIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null,
                                    Audio94057.this, audioService.getClass()));
                        }
                    }
                    break;
                case 1:
                    // Each sound type is also checked against its enabled flag here, not just when
                    // the menu is built.
                    if (ringtoneEnabled) {
                        setAsSound(offsetIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(offsetIndex,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(offsetIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(offsetIndex);
                            if (audioItem != null) {
                                final String text = buildShareText(audioItem);
                                // Falls back to the app-title message when the built text is
                                // empty.
                                final String shareText = text.length() == 0
                                        ? getString(R.string.listening_to,
                                                ThemeHelper.getAppTitle(this, themeId))
                                        : text;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            // The chosen item is stored before showing dialog 3, because
                            // onPrepareDialog for that dialog reads pendingItem to start the
                            // metadata fetch.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                default:
                    retval = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            retval = super.onContextItemSelected(item);
        }
        return retval;
    }

    /**
     * Builds the screen in order: controls layout, click listeners, theme, context menu,
     * background, restored state, then playlist setup. The playlist is started in one of three
     * ways: the manager is already busy, so only the spinner is restored; the list is expandable,
     * so a timed load is requested; or the list is built at once from the resource arrays.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is ViewStub's no-id value, so the inflated controls keep the ids from their own
            // layout, which the findViewById calls below rely on.
            stub.setInflatedId(-1);
            final View inflated = stub.inflate();
            if (inflated != null) {
                final TextView tv = (TextView)inflated
                        .findViewById(R.id.track_title);
                if (tv != null) {
                    // A color string the parser rejects leaves the title in the layout's own color
                    // instead of failing the create.
                    try {
                        final int color = ColorParser.parseColor(
                                "#bebebe");
                        tv.setTextColor(color);
                    }
                    catch (final IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
            else {
                stub.setVisibility(View.GONE);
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
        final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final View shuffleView = findViewById(R.id.indicator_shuffle_box);
        if (shuffleView != null) {
            shuffleView.setOnClickListener(this);
        }
        final View repeatView = findViewById(R.id.indicator_repeat_box);
        if (repeatView != null) {
            repeatView.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId((Context)this);
        }
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false,
                    sHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        final ListView lv = getListView();
        registerForContextMenu(lv);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio94057_background_image);
        }
        // restore state if it was saved
        boolean loading = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            final String html = "got mLastBad7Html: " + lastHtml;
            this.pendingItem = savedInstanceState.getParcelable(
                    "GettingTrackInfo");
            // An in-flight or visible track-info dialog counts as loading, which forces the fresh
            // reload below.
            loading = (this.pendingItem != null
                    || this.showingTrackInfo);
            this.trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState
                    .getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState
                    .getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString(
                    "StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState
                    .getBoolean(
                            "StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // Only a first launch may autoplay from refreshList; a recreated activity keeps whatever
        // the service is doing.
        needsInitialScroll = (savedInstanceState == null);
        // No new load is started while the manager is already loading or expanding, so two
        // requests never run at once; the running one's broadcast completes the setup.
        if (!Audio94057_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist
                    .isExpandable(this,
                            R.array.Audio94057_track_types,
                            R.array.Audio94057_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 × 60 × 60 × 1000 = 86,400,000 ms, well inside int range. A max age of 0 is
                // sent when the track-info state was restored.
                long maxAge = 24 * 60 * 60 * 1000; // 24 hours
                if (showingTrackInfo || loading) {
                    maxAge = 0; // expired already
                }
                startPlaylistLoad(maxAge);
            }
            else {
                // Non-expandable lists are built straight from the four resource arrays, using the
                // stored modes, and shown at once without any broadcast round trip.
                playlist = new PlaylistExpander(this)
                        .setId("Audio94057/playlist_527128_499528_94057")
                        .setTracks(this,
                                R.array.Audio94057_track_files,
                                R.array.Audio94057_track_titles,
                                R.array.Audio94057_track_descriptions, R.array.Audio94057_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                refreshList(lv);
            }
        }
        else {
            // With saved state these flags were restored above; only a fresh start while the
            // manager is busy has to recompute them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist
                        .isExpandable(this,
                                R.array.Audio94057_track_types,
                                R.array.Audio94057_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio94057_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this,
                (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper2.apply(this);
        final Display display = ((WindowManager)getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Item ids are raw list positions; onContextItemSelected adds listOffset again. Entries appear
     * only for a valid index, and the ringtone entry also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int index = adapterMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(
                        6,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(
                    1,
                    adapterMenuInfo.position, 0,
                    R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(
                    2,
                    adapterMenuInfo.position, 0,
                    R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(
                    3,
                    adapterMenuInfo.position, 0,
                    R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(
                    4,
                    adapterMenuInfo.position, 0,
                    R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 is the track-info dialog, whose inflated view is kept in trackInfoView for
     * onPrepareDialog to fill. Dialog 3 is the indeterminate progress shown while metadata is
     * fetched, and cancelling it goes through CancelTaskListenerA2.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogBuilder.buildAboutDialog(this);
                break;
            case 2:
                final LayoutInflater li = LayoutInflater.from(this);
                trackInfoView = li.inflate(
                        R.layout.audio_track_info, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        this)
                        .setTitle(
                                R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ClickResetListenerA(this))
                        .setOnCancelListener(
                                new CancelResetListenerA(this));
                dialog = builder.create();
                break;
            case 3:
                final ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(
                        getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(
                        new CancelTaskListenerA2(this));
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets its intent once, when the menu is built, so it reflects the track at
     * that moment. The refresh item is kept only when needRefreshAction is set, and a spinner that
     * was requested before this point is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            final MenuItem shareItem = menu
                    .findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider sp = (ShareActionProvider)shareItem
                        .getActionProvider();
                if (sp != null) {
                    sp.setShareHistoryFileName("share_history.xml");
                    sp.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu
                    .findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata task and drops the service and pending-item references, then unsets the
     * background's drawables so the decoded image is not held by the finished activity.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indexes are ignored; any other index starts that track through playTrack.
     */
    @Override
    protected void onListItemClick(final ListView l, final View v,
            final int position, final long id) {
        final int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items not handled in the switch, or handled without setting retval, go to ThemeHelper first
     * and then to the superclass. Refresh saves the list position before expanding, so refreshList
     * can return to the same place when PLAYLIST_EXPANDED arrives.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean retval = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService service = audioService;
                }
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                retval = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat choices from the menu apply only when a playlist exists; without one the
                // item falls through to the default handling.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    retval = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    retval = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    retval = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                retval = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                retval = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                retval = true;
                break;
        }
        if (!retval) {
            if (!ThemeHelper.handleOptionsItem(this, item)) {
                retval = super.onOptionsItemSelected(item);
            }
            else {
                retval = true;
            }
        }
        return retval;
    }

    /**
     * The list position is saved on every pause, so refreshList can restore it even if the process
     * is killed before onSaveInstanceState.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        saveListPosition();
        configurationChanging = false;
    }

    /**
     * For dialog 2, each field is shown with its heading and divider only when its text is
     * non-empty, and hidden otherwise. For dialog 3, pendingItem picks the source: live streams go
     * to a network metadata task; assets are opened from the playlist folder; other files go to a
     * URI loader. Each result comes back through a listener or callback object.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                final TextView title = (TextView)trackInfoView
                        .findViewById(R.id.title_text);
                if (title != null) {
                    // An empty title shows the track_has_no_title string instead of a blank line.
                    if (trackInfoTitle != null
                            && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    }
                    else {
                        title.setText(
                                getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView
                        .findViewById(R.id.artist_line);
                final TextView artist = (TextView)trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null
                        && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = trackInfoView
                        .findViewById(R.id.album_heading);
                final View albumLine = trackInfoView
                        .findViewById(R.id.album_line);
                final TextView album = (TextView)trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null
                        && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = trackInfoView
                        .findViewById(R.id.year_heading);
                final View yearLine = trackInfoView
                        .findViewById(R.id.year_line);
                final TextView year = (TextView)trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null
                        && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }
                final View scHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                final View scLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                final TextView shoutcast = (TextView)trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (scHeading != null) {
                        scHeading.setVisibility(View.VISIBLE);
                    }
                    if (scLine != null) {
                        scLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (scHeading != null) {
                        scHeading.setVisibility(View.GONE);
                    }
                    if (scLine != null) {
                        scLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }
                final View descHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                final View descLine = trackInfoView
                        .findViewById(R.id.description_line);
                final TextView desc = (TextView)trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.VISIBLE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.VISIBLE);
                    }
                    if (desc != null) {
                        desc.setText(trackInfoDescription);
                        desc.setVisibility(View.VISIBLE);
                        final ScrollView sv = (ScrollView)trackInfoView
                                .findViewById(R.id.scrollview);
                        if (sv != null) {
                            // The scroll view's position is set in a posted runnable, so it runs
                            // after the description text has been laid out.
                            sv.post(new ScrollRunnableA(this, sv));
                        }
                    }
                }
                else {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.GONE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.GONE);
                    }
                    if (desc != null) {
                        desc.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    // A URI equal to lastHtml is not fetched again. Its info is scheduled with
                    // empty metadata, which leaves the stream status section empty.
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        final PlaybackListenerA listener = new PlaybackListenerA(
                                this, item);
                        final MetadataTask2 task = new MetadataTask2(listener);
                        trackInfoTask = task;
                        task.execute(new String[] {
                            item.getUri()
                        });
                    }
                    else {
                        scheduleTrackInfo(item, TrackMetadata.empty());
                    }
                }
                else {
                    pendingItem = item;
                    final TrackLoadCallbackA cb = new TrackLoadCallbackA(this,
                            item);
                    if (item.isAsset()) {
                        final MetadataExtractTask task = new MetadataExtractTask(cb);
                        trackInfoTask = task;
                        try {
                            String path = item.getUri();
                            // Asset paths are "folder/uri", e.g. folder "F" and URI "t.mp3" open
                            // "F/t.mp3". With no playlist the playlist id is used as the folder,
                            // and an empty folder leaves the URI unchanged.
                            final String folder = playlist != null ? playlist.getFolder() : "Audio94057/playlist_527128_499528_94057";
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            task.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(path)
                            });
                        }
                        catch (final IOException e) {
                            e.printStackTrace();
                            // If the asset cannot be opened, the pending state is cleared and
                            // TrackLoadRunnableA is posted, so the dialog still gets a result
                            // path.
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackLoadRunnableA(
                                        this, item));
                            }
                        }
                    }
                    else {
                        final MetadataLoadTask task = new MetadataLoadTask(cb);
                        trackInfoTask = task;
                        task.execute(new String[] {
                            item.getUri()
                        });
                    }
                }
            }
            else if (handler != null) {
                // With no pending item, an error runnable is posted instead of leaving the
                // progress dialog open.
                handler.post(
                        new TrackInfoErrorRunnableA(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem menuItem = menu
                .findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            final SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                menuItem = subMenu
                        .findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            final SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                int menuId = R.id.repeat_mode_off;
                final RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        menuId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                }
                menuItem = subMenu.findItem(menuId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // An expandable list is refreshed on return to match the manager's stored status: an
        // EXPANDED status re-expands from resources, a SAVED one reloads the file with the 24-hour
        // limit, and any other status leaves the list alone.
        if (playlistExpandable) {
            AdManager.isEnabled();
            final PlaylistStatus status = Audio94057_PlaylistManager
                    .loadStoredStatus(
                            this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                final long maxAge = 24 * 60 * 60 * 1000; // 24 hours
                startPlaylistLoad(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The list state saved earlier is applied here, after onCreate and onStart have set up the
     * list content, and cleared so it is only used once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            final ListView lv = getListView();
            lv.onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Every key written here is read back under the same name in onCreate, except listState, which
     * onRestoreInstanceState reads. The dialog scroll offset is captured only while the track-info
     * dialog is showing.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo",
                showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                final View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
                    outState.putInt("TrackInfoScrollY",
                            trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription",
                trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady",
                progressPending);
        outState.putBoolean("NeedRefreshAction",
                needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Pairs with onStop: the cache service is bound and the three receivers are registered on
     * every start, while the playback bind is skipped when already bound or requested. Each
     * receiver is created only when its field is null, and onStop nulls the fields, so there is
     * one registration per start. updateSeekBar then syncs the controls with whatever the service
     * is doing now.
     */
    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        AdManager.onActivityStarted(this);
        ThemeHelper.applyActionBarTheme(this.getSupportActionBar(),
                themeId);
        playerType = PodcastPreferences.getPlaybackMode(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent(
                    "com.DraleRo.OumKalthoum.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE",
                    0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio94057$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio94057$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio94057$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateSeekBar();
    }

    /**
     * Undoes onStart: the cache service is unbound and all receivers are unregistered. An
     * expandable playlist is saved unless the manager is already saving or expanding. The playback
     * service is unbound only if serviceBound is set. Cached view references are dropped and the
     * spinner is hidden, so the next start looks views up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unbindService(cacheConnection);
        if (playlistExpandable) {
            if (!Audio94057_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (serviceBound) {
            unbindService(playbackConnection);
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
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
}

/*
 * Runs the playlist screen. It builds or loads the playlist, binds to AudioService and
 * AudioCacheService, and keeps the list, seek bar, title, mode indicators and menus in step with
 * them. onCreate either builds a fixed playlist from resource arrays or asks
 * Audio95501_PlaylistManager to load or expand one, and the manager's broadcasts hand the result
 * back through a static holder. onStart binds the services and registers three receivers, and
 * onStop undoes each of these steps, so the two methods must stay paired. Most controls check
 * canSeek first: they drive the service only when it plays this activity's playlist, and otherwise
 * they move the local cursor. Shuffle and repeat live in shared preferences and are copied into
 * the playlist and the service whenever either is replaced.
 */
package com.DraleRo.OumKalthoum;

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
 * Activity that shows this playlist, mirrors the bound AudioService's state in the controls, and
 * hands playlist loading, expanding and saving to Audio95501_PlaylistManager through intents and
 * broadcasts.
 */
public class Audio95501 extends SherlockListActivity
        implements View.OnClickListener
{
    /**
     * Static, so every instance of the activity shares the same value.
     */
    static boolean autoPlayEnabled = true;
    /**
     * -1 means no theme resolved yet. onCreate resolves the theme only while the value is still
     * -1.
     */
    int themeId = -1;
    /**
     * Inflated by onCreateDialog for dialog 2 and null until then, which is why onPrepareDialog
     * and onSaveInstanceState check it before use.
     */
    private View trackInfoView;
    /**
     * Cancelled and cleared in onStop, so a task never outlives the started state of the activity.
     */
    private CacheStateSyncTask cacheSyncTask;
    /**
     * Read again from PodcastPreferences on every onStart, so a preference change takes effect on
     * the next start.
     */
    private PlaybackMode playbackType = PlaybackMode.STREAM;
    private Toast toast = null;
    /**
     * Computed in onCreate from the track arrays, or restored from the bundle. It decides whether
     * onStop saves the playlist and whether onRestart reloads or expands it.
     */
    private boolean playlistExpandable;
    /**
     * Saved and restored under the key "LastBad7Html". hasNewHtml compares a live stream's URI
     * against it to decide whether a fresh lookup is needed.
     */
    volatile String errorItemId;
    /**
     * Saved as ShowingTrackInfo. onPrepareDialog fills the track-info dialog only while it is
     * true, and onCreate uses it to pick a zero max age for the reload.
     */
    boolean infoDialogShown;
    /**
     * Scroll offset of the track-info dialog. It is restored from the bundle with a default of 0
     * and refreshed only while the dialog is showing.
     */
    int infoScrollY;
    /**
     * The info strings are the rows of the track-info dialog, and onPrepareDialog hides any row
     * whose string is null or empty. infoTrack feeds the year row and infoComment the shoutcast
     * row, as their bundle keys show.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoTrack;
    String infoComment;
    String infoLocation;
    /**
     * The last text given to setTrackTitle. The receivers compare it against the no_track
     * placeholder to decide whether a stopped player blanks the title.
     */
    String statusText;
    /**
     * True only after an onCreate without a saved bundle. refreshList reads it once to decide on
     * auto-play and then clears it.
     */
    boolean playOnConnect;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean activityRetained;
    /**
     * audioServiceBound is true only while bound. bindRequested stops a second bindService call before
     * the connection reports back. onStop resets both, but only when bound.
     */
    boolean cacheServiceBound;
    boolean audioServiceBound = false;
    private boolean bindRequested = false;
    /**
     * Holds the list view state from onRestoreInstanceState until onResume applies it.
     * onSaveInstanceState also writes it.
     */
    private Parcelable listState;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays. It is true only when the
     * playlist is expandable or when it is restored as true from the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Each of these flags gates both the context menu entry and its handler in
     * onContextItemSelected, so an entry and its action are enabled together.
     */
    private boolean canSetRingtone = true;
    private boolean canSetNotification = true;
    private boolean canSetAlarm = true;
    private boolean canShare = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring its action
     * provider.
     */
    private boolean showShareAction = true;
    boolean showQueuedIcon = false;
    /**
     * Null until the service connection supplies it, and null again after onDestroy. Callers
     * null-check it or go through canSeek, which includes the check.
     */
    AudioService audioService;
    /**
     * When null, the download and delete handlers send intents to AudioCacheService instead of
     * calling it. Cancel and progress reset then do nothing.
     */
    AudioCacheService cacheService;
    PlaylistLoadTask metadataTask;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null whenever that item is
     * removed. The spinner methods use it to decide whether to act now or defer.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Audio95501$SetRingtoneReceiver ringtoneReceiver;
    private Audio95501$AudioServiceReceiver audioReceiver;
    /**
     * The item whose information is being fetched. It is set before showDialog(3), saved as
     * GettingTrackInfo across recreation, and cleared when a lookup finishes or fails to start.
     */
    AudioItem pendingItem;
    /**
     * Created with the activity, so posted runnables run on the thread that constructed it.
     */
    private final Handler uiHandler = new Handler();
    /**
     * The running info lookup. It is stored so that onDestroy can cancel it, and cleared by
     * applyTrackInfo and by the asset error path.
     */
    TrackInfoTask loadTask;
    private Audio95501$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Display rotation recorded at the end of onCreate, and -1 when no display is returned.
     */
    private int lastRotation = -1;
    /**
     * Added to list positions to get playlist indices. At 0, positions and indices are the same.
     */
    private int listOffset;
    /**
     * Both connection objects live as long as the activity, so the instance passed to bindService
     * is the one later passed to unbindService.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection13(this);

    /**
     * Dropped in onStop and looked up again by refreshSeekBar and resetSeekBar.
     */
    SeekBar seekBar;
    /**
     * Holds the current-time label, not an icon. setTimeText fills it and stopTimeBlink forces it
     * visible.
     */
    TextView queuedIcon;
    private TextView timeTotalView;
    private TextView trackTitleView;
    /**
     * The activity's own playlist. canSeek compares it with the service's playlist, and the
     * manager receiver replaces it when a load or expansion finishes.
     */
    Playlist playlist;
    
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /**
     * Posted by refreshSeekBar one second after a refresh while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable12(this);

    /**
     * Blinks the current-time label while playback is paused. startTimeBlink and stopTimeBlink
     * drive it.
     */
    ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnable12(this));

    public Audio95501()
    {
    }

    /**
     * Builds the "listening to" text for one item. With title "A", artist "B" and year "C" the
     * inner part is "A (B, C)". With only a year it is "A (C)". A remote item also gets " " plus
     * its URI.
     */
    private String describeItem(AudioItem audioitem)
    {
        // The result starts empty, so a null item falls through with an empty description.
        String s = "";
        if (audioitem != null)
        {
            // The title decides the format. An item without one is described by its URI alone,
            // with no parentheses.
            s = audioitem.getTitle();
            if (s != null && s.length() > 0)
            {
                String s1 = audioitem.getArtist();
                String s2 = audioitem.getAlbum();
                String s3 = audioitem.getYear();
                boolean flag;
                boolean flag1;
                boolean flag2;
                // Each flag counts a field as present only when it is non-null and non-empty, so
                // an empty artist is treated like a missing one.
                if (s1 != null && s1.length() > 0)
                    flag = true;
                else
                    flag = false;
                if (s2 != null && s2.length() > 0)
                    flag1 = true;
                else
                    flag1 = false;
                if (s3 != null && s3.length() > 0)
                    flag2 = true;
                else
                    flag2 = false;
                // The parentheses are added only when at least one of artist, album or year is
                // non-empty, so a bare title gets no "()".
                if (flag || flag1 || flag2)
                {
                    s = (new StringBuilder()).append(s).append(" (").toString();
                    // Example: artist and year present but album empty gives "A (B, C)", because
                    // album's ", " part is skipped while the year still gets its separator.
                    if (flag)
                    {
                        s = (new StringBuilder()).append(s).append(s1).toString();
                        if (flag1)
                            s = (new StringBuilder()).append(s).append(", ").append(s2).toString();
                        if (flag2)
                            s = (new StringBuilder()).append(s).append(", ").append(s3).toString();
                    } else
                    if (flag1)
                    {
                        s = (new StringBuilder()).append(s).append(s2).toString();
                        if (flag2)
                            s = (new StringBuilder()).append(s).append(", ").append(s3).toString();
                    } else
                    if (flag2)
                        s = (new StringBuilder()).append(s).append(s3).toString();
                    s = (new StringBuilder()).append(s).append(")").toString();
                }
                // The URI is appended only for cacheable items. Example: a cacheable item titled
                // "A" gives "A" plus a space plus its URI.
                if (audioitem.isCacheable())
                {
                    if (s.length() > 0)
                        s = (new StringBuilder()).append(s).append(" ").toString();
                    s = (new StringBuilder()).append(s).append(audioitem.getUri()).toString();
                }
            } else
            {
                // With no title the URI stands in. A null or empty URI becomes "", so the
                // formatted text never contains "null".
                s = audioitem.getUri();
                if (s != null && s.length() > 0)
                    s = audioitem.getUri();
                else
                    s = "";
            }
        }
        // A null item still yields the formatted text, with an empty argument.
        return getString(R.string.listening_to, new Object[] {
            s
        });
    }

    /**
     * i is a playlist index. j is a RingtoneManager type: 1 ringtone, 2 notification, 4 alarm. Any
     * other j makes getRingtoneTypeLabel throw on the error paths.
     */
    private void setAsRingtone(int i, int j)
    {
        // Storage is checked first, so an unmounted card is reported even without a playlist. The
        // message label is looked up with j, so an unknown type throws on this path as well.
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem audioitem = null;
                // An index outside the playlist leaves audioitem null, which leads to the
                // could-not-get-item toast rather than an exception.
                if (playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                if (audioitem != null)
                {
                    // A live stream has no fixed file to copy, so it is refused before any service
                    // is started.
                    if (audioitem.getSource().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                            getRingtoneTypeLabel(j)
                        }), Toast.LENGTH_LONG).show();
                    } else
                    {
                        // Only the ringtone type (1) needs telephony. Notification and alarm
                        // sounds can be set on devices without a phone radio.
                        if (isPhoneCapable() || j != 1)
                        {
                            // The item, its asset folder and the type travel as extras. The result
                            // comes back as a broadcast to SetRingtoneReceiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", audioitem);
                            intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", j);
                            // The service runs apart from the activity. Its outcome arrives only
                            // as a RINGTONE_SET or ERROR broadcast.
                            startService(intent);
                            return;
                        }

                        // Reached only for type 1 on a device whose phone type is NONE, because
                        // every other case returned above.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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
                getRingtoneTypeLabel(j)
            }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * l is sent as MAX_AGE_MILLISECS. Callers pass either 0 or 0x5265c00, which is 86,400,000 ms
     * (24 hours).
     */
    private void requestPlaylistLoad(long l)
    {
        // The LOAD action names the JSON file for the manager to read. The answer comes back as
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to PlaylistManagerReceiver.
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.action.LOAD", null, this, Audio95501_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95501_playlist.json");
        // A max age of 0 is what onCreate sends when the track-info dialog was in use.
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Creates the adapter only once. Later calls swap the playlist into the existing adapter so
     * the ListView keeps its state.
     */
    void refreshList(ListView listview)
    {
        if (listview != null)
        {
            // The first call, which comes from onCreate or from a manager broadcast, creates the
            // adapter with the row layout. Every later call reuses it.
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95501));
            } else
            {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // getPreferences(0) is this activity's private file, the same one that
            // savePlaylistPosition writes.
            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null)
            {
                // Restores the scroll position written by savePlaylistPosition. Both values
                // default to 0 (top of the list) when nothing was saved.
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                // Example: after a save with listIndex 5 and listTop -12, row 5 is placed 12
                // pixels above the top edge.
                getListView().setSelectionFromTop(i, j);
            }
            // The check needs both a playlist and a bound service. A refresh made before the
            // connection therefore leaves playOnConnect set for a later refresh.
            if (playOnConnect && playlist != null && audioService != null)
            {
                // Compared before playback, so a stopped service holding this same playlist does
                // not restart from track 0.
                boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||. Playback starts at track 0 when the service asked for
                // auto-play, or when it is stopped and holding a different playlist.
                if (audioService.isIdle() || audioService.isStopped() && !flag)
                    playTrackAt(0);
                // Cleared even when nothing was played, so only the first refresh after a cold
                // start can auto-play.
                playOnConnect = false;
            }
        }
    }

    /**
     * Fills the track-info fields for a live stream. Artist, album and year are always blanked so
     * the dialog hides those rows.
     */
    void showStreamInfo(AudioItem item, TrackMetadata metadata)
    {
        // TrackMetadata.empty() is compared by identity, so only that exact instance counts as "no
        // data".
        if (metadata != null && metadata != TrackMetadata.empty())
        {
            // The platform line separator joins the title lines and the comment lines.
            String s = System.getProperty("line.separator");
            // A song title from the stream goes below the station title, separated by two line
            // breaks.
            if (metadata.getSongTitle().length() > 0)
                infoTitle = item.getTitle() + s + s + metadata.getSongTitle();
            else
                infoTitle = item.getTitle();
            // Five lines: online or offline (status 0 means offline), current and unique
            // listeners, peak, maximum and bitrate.
            infoComment = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(s)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(s)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(s)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(s)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        } else
        {
            // Without metadata only the station title is shown, and the empty comment hides the
            // shoutcast row.
            infoTitle = item.getTitle();
            infoComment = "";
        }
        infoArtist = "";
        infoAlbum = "";
        infoTrack = "";
        // The item description always fills the description row, whether or not metadata arrived.
        infoLocation = item.getDescription();
    }

    /**
     * False without a bound cache service or for a null or empty name. In those cases the file
     * system is not consulted.
     */
    boolean isCached(String s)
    {
        // Example: with the service bound and the name "a.mp3", the result is whether the file at
        // the service's path for "a.mp3" exists.
        return cacheService != null && s != null && s.length() > 0 && new File(cacheService.getFilePath(s)).exists();
    }

    // Keeps the service on the same track when its playlist is replaced by a newly loaded one.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Without a service or a new playlist nothing is changed, and the service keeps whatever
        // it holds.
        if (audioService != null && newPlaylist != null)
        {
            // The service's playlist is read before anything is replaced, because its cursor and
            // current item are the source for the new cursor.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.checkState();
                // If the service holds a playlist other than this activity's, it is replaced only
                // when it is the same playlist as newPlaylist. An unrelated playlist is left
                // alone.
                if (!servicePlaylist.isIdenticalTo(playlist))
                {
                    // Example: the service plays an unrelated playlist. Then the method returns
                    // here and the service is neither given newPlaylist nor refreshed.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;
                    // Example: the service's list says index 3 but its current item is really at 5
                    // in newPlaylist. The identity search finds 5 and the cursor moves there.
                    int index = servicePlaylist.getCurrentIndex();
                    // The stored index is trusted only if it points at the item the service is
                    // actually playing. Otherwise the item is searched for by identity, then by
                    // URI.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null)
                        {
                            index = newPlaylist.indexOf(current);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(current.getUri());
                        } else
                        {
                            // With no current item there is nothing to follow, so the cursor of
                            // newPlaylist is left as built.
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The state is copied even when the service already held the activity's playlist,
                // so newPlaylist reports the service's Playing, Paused or Stopped state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service has no playlist at all, which gives it newPlaylist
            // directly.
            audioService.setPlaylist(newPlaylist);
            // refresh runs after every setPlaylist call in this class, so the service picks up the
            // replacement at once.
            audioService.refresh();
        }
    }

    /**
     * Asks the manager to rebuild the playlist from the resource arrays and save it to
     * Audio95501_playlist.json. Shuffle and repeat are taken from preferences.
     */
    void expandPlaylist()
    {
        // The intent uses the application context, the same as the cache intents, rather than the
        // activity.
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95501_PlaylistManager.class);
        // The id matches the one used for the fixed playlist in onCreate, so both build paths
        // produce a playlist with the same id.
        Playlist playlist1 = (new PlaylistExpander(this)).setId("Audio95501/playlist_527128_499528_95501").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (playlist1 != null)
        {
            // The playlist is handed over through the static setter before startService, so it is
            // in place when the EXPAND intent arrives. The intent itself carries only resource
            // ids.
            Audio95501_PlaylistManager.setCurrentPlaylist(playlist1);
            // Only resource ids travel. The manager reads the files, titles, descriptions and
            // types arrays itself.
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95501_track_files);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95501_track_titles);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95501_track_descriptions);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95501_track_types);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95501_playlist.json");
            // The manager is asked to write the result to the same file that LOAD reads, so a
            // later onRestart can reload it.
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED arrives or an ERROR_EXPANDING status hides
            // it.
            showProgressIndicator();
        } else
        {
            // If the build fails, the list is redrawn from whatever playlist is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // Nothing is sent to the manager on this path, so no broadcast will follow.
            refreshList(getListView());
        }
    }

    /**
     * Sets the playlist cursor first, so the playlist handed to the service already points at the
     * requested track.
     */
    void playTrackAt(final int index)
    {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        // The adapter is asked for the same number that set the cursor, so adapter rows must line
        // up with playlist indices. This holds while listOffset is 0. getListAdapter must already
        // be set, which refreshList does.
        final AudioItem track = (AudioItem)getListAdapter().getItem(index);
        if (track != null && audioService != null)
        {
            // The service is given the activity's playlist before the play intent, so TRACK_INDEX
            // refers to that list.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto-resume is turned off because the user has chosen a track explicitly.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            // The index travels as an extra. The service picks the track itself when the intent
            // arrives.
            intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached view makes refreshSeekBar re-read the now-playing text into the
            // title.
            trackTitleView = null;
            // Without a bound service the activity binds now. bindRequested makes onStart skip its
            // own bind until the connection reports back.
            if (!audioServiceBound)
            {
                bindRequested = true;
                // The play intent doubles as the bind intent. Flag 1 is BIND_AUTO_CREATE.
                bindService(intent, audioConnection, 1);
            } else
            {
                // When already bound, the controls are refreshed at once instead of waiting for
                // the connection.
                refreshSeekBar();
            }
        }
    }

    /**
     * Null always returns false. Otherwise true whenever s differs from the last stored value,
     * including when nothing is stored yet.
     */
    boolean hasNewHtml(String s)
    {
        return s != null && !s.equals(errorItemId);
    }

    private void updateShuffleIndicator(PlayOrder playorder)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_shuffle);
        // Any order other than SHUFFLE shows the off icon, so an unknown value never shows shuffle
        // as on.
        if (imageview != null)
            switch (playorder)
            {
            case SEQUENTIAL:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
    }

    /**
     * Applies the order to both the activity's playlist and the service's playlist, then persists
     * it under PLAYLIST_MODE, which getShuffleMode reads back.
     */
    private void setShuffleMode(PlayOrder playorder, String s)
    {
        Playlist playlist1;
        SharedPreferences sharedpreferences;
        if (playlist != null)
        {
            // shuffle() runs on every SHUFFLE request, even when the order was already SHUFFLE, so
            // choosing it again from the menu reorders the list again.
            playlist.setPlayOrder(playorder);
            if (playorder == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        playlist1 = null;
        if (audioService != null)
            playlist1 = audioService.getPlaylist();
        // The service may hold a different playlist object. Its order is set separately so that
        // both lists report the same mode.
        if (playlist1 != null)
        {
            playlist1.setPlayOrder(playorder);
            // The service's list is shuffled separately only if its order does not already match
            // the activity's list. This avoids reshuffling a list that was just shuffled.
            if (playorder == PlayOrder.SHUFFLE && (playlist == null || !playlist1.hasSameOrder(playlist)))
                playlist1.shuffle();
        }
        // The indicator shows the requested order right away, before the preference is written.
        updateShuffleIndicator(playorder);
        // Both modes live in the shared AudioActivity preferences file, which getShuffleMode and
        // getRepeatMode read and which is separate from getPreferences.
        sharedpreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playorder.name());
                // commit writes synchronously, so a getShuffleMode call right after sees the new
                // value.
                editor.commit();
            }
        }
        // Menu callers pass null and stay silent. Indicator clicks pass a message and show a
        // toast.
        if (s != null && s.length() > 0)
            showToast(s);
    }

    private void updateRepeatIndicator(RepeatMode repeatmode)
    {
        // Any mode outside the three known ones shows the off icon.
        ImageView imageview = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageview != null)
            switch (repeatmode)
            {
            case OFF:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
    }

    /**
     * Reads both modes from preferences rather than from the playlist, so the icons show the
     * stored choice after a playlist is replaced.
     */
    void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Applies the repeat mode to the service and the playlist, updates the indicator, and persists
     * the mode under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s)
    {
        SharedPreferences sharedpreferences;
        // Unlike shuffle, the service gets the repeat mode directly, not through its playlist.
        if (audioService != null)
            audioService.setRepeatMode(repeatmode);
        if (playlist != null)
            playlist.setRepeatMode(repeatmode);
        updateRepeatIndicator(repeatmode);
        sharedpreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                // Stored by enum name. getRepeatMode parses it back with valueOf, so renaming a
                // constant would make old values throw.
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        // Menu callers pass null, so only indicator clicks show a toast.
        if (s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when flag is true and the service
     * is playing this activity's playlist.
     */
    void updatePlayPauseButtons(boolean flag)
    {
        boolean flag1 = flag;
        // Example: flag is true but the service plays another playlist. Then flag1 becomes false
        // and play stays visible.
        if (!flag || !canSeek())
            flag1 = false;
        // Both buttons are looked up once and cached. onCreate may already have filled them.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            if (flag1)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (flag1)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
            return;
        } else
        {
            return;
        }
    }

    /**
     * Clears the running task and pending item before posting, so the next dialog preparation sees
     * no lookup in progress.
     */
    void applyTrackInfo(final AudioItem item, final TrackMetadata info)
    {
        // The fields are cleared on the calling thread before the post, so a new dialog can start
        // a lookup even before the posted update runs.
        loadTask = null;
        pendingItem = null;
        // Posting moves the dialog update onto the thread that created the activity, through
        // PlayTrackRunnable5.
        if (uiHandler != null)
            uiHandler.post(new PlayTrackRunnable5(this, item, info));
    }

    /**
     * Reuses one Toast, so rapid mode changes replace the shown text instead of queueing more
     * toasts. Null or empty text is ignored.
     */
    private void showToast(String s)
    {
        if (s != null && s.length() > 0)
        {
            // The toast is created with empty text once, and every later call only swaps in new
            // text.
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(s);
                toast.show();
            }
        }
    }

    private void setTimeTotal(String s)
    {
        // The label is looked up once and cached. A missing view makes the call a no-op.
        if (timeTotalView == null)
            timeTotalView = (TextView)findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setText(s);
    }

    /**
     * Maps RingtoneManager type constants to labels and throws for any other value.
     */
    private String getRingtoneTypeLabel(int i)
    {
        String s;
        switch (i)
        {
        case 1:
            s = getString(R.string.ringtone);
            break;

        case 2:
            s = getString(R.string.notification_sound);
            break;

        case 4:
            s = getString(R.string.alarm_sound);
            break;

        default:
            // Reached, for example, when setAsRingtone is called with 3. The exception leaves the
            // toast on the error path unshown.
            throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(i).toString());
        }
        return s;
    }

    final void setTimeText(String s)
    {
        // The view is looked up on first use and cached. stopTimeBlink only acts after this lookup
        // has happened.
        if (queuedIcon == null)
            queuedIcon = (TextView)findViewById(R.id.time_current);
        if (queuedIcon != null)
            queuedIcon.setText(s);
    }

    /**
     * statusText is kept even when the view is missing, so it can be saved and restored with the
     * instance state.
     */
    final void setTrackTitle(String s)
    {
        statusText = s;
        // onStop and playTrackAt clear the cached view, so the next call looks it up again.
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * Reads the shared "AudioActivity" preferences, with OFF as the default. valueOf throws on an
     * unknown stored name.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        // Example: nothing stored gives the default "OFF", which parses to RepeatMode.OFF.
        if (sharedpreferences != null)
            repeatmode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        // Enum.valueOf never returns null, so this fallback runs only when no preferences object
        // is returned.
        if (repeatmode == null)
        {
            // The playlist wins over the service, and OFF is the last default.
            if (playlist != null)
                repeatmode = playlist.getRepeatMode();
            else
            if (audioService != null)
                repeatmode = audioService.getRepeatMode();
            else
                repeatmode = RepeatMode.OFF;
        }
        return repeatmode;
    }

    /**
     * Same scheme as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlayOrder getShuffleMode()
    {
        PlayOrder playorder = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null)
            playorder = PlayOrder.valueOf(sharedpreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        if (playorder == null)
        {
            if (playlist != null)
                playorder = playlist.getPlayOrder();
            else
            if (audioService != null)
                playorder = audioService.getPlayOrder();
            else
                playorder = PlayOrder.SEQUENTIAL;
        }
        return playorder;
    }

    /**
     * Records the first visible row and its pixel offset so refreshList can restore the exact
     * scroll position. The offset is 0 for an empty list.
     */
    private void savePlaylistPosition()
    {
        // The first visible row is a list position, not a playlist index, and refreshList passes
        // it back to setSelectionFromTop unchanged.
        int i = getListView().getFirstVisiblePosition();
        int j;
        SharedPreferences sharedpreferences;
        View view;
        // The first child is the top visible row. Its top is 0 or negative when the row is partly
        // scrolled off.
        if ((view = getListView().getChildAt(0)) == null)
            j = 0;
        else
            j = view.getTop();
        // getPreferences is this activity's own file, separate from the shared "AudioActivity"
        // file that holds the modes.
        sharedpreferences = getPreferences(0);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if (playlist != null)
                {
                    // The player state is stored by enum name and the current track as a playlist
                    // index, which may be -1 as createShareIntent allows.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are on disk before onPause returns.
                editor.commit();
            }
        }
    }

    /**
     * Most controls check this before acting, so the activity never drives a playlist that belongs
     * to something else.
     */
    final boolean canSeek()
    {
        // Example: the service plays another activity's playlist. isSamePlaylist is false, and
        // prev and next only move the local cursor.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Forces the time label visible so a blink that stops mid-cycle does not leave it hidden.
     */
    void stopTimeBlink()
    {
        if (progressTimer != null && queuedIcon != null)
        {
            // Stopping first means the timer cannot hide the label again after it is made visible.
            progressTimer.stop();
            queuedIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only PHONE_TYPE_NONE (0) counts as not phone-capable. A missing TelephonyManager is treated
     * as capable.
     */
    private boolean isPhoneCapable()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        boolean flag;
        // A device that reports PHONE_TYPE_NONE can still set notification and alarm sounds, as
        // setAsRingtone allows.
        if (telephonymanager == null || telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * Prefers the service's now-playing text, skipping the "no track" placeholder, and appends the
     * URI for remote items. Otherwise it describes the playlist's current item. As a last resort
     * it uses the app title.
     */
    private Intent createShareIntent()
    {
        String s = "";
        // The service branch wins whenever it has a track, even if that track belongs to another
        // playlist.
        if (audioService != null && audioService.hasTrack())
        {
            String s1 = audioService.getNowPlayingText();
            // The placeholder is skipped, so a stopped player does not share "listening to"
            // followed by the no-track text.
            if (s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
                s = getString(R.string.listening_to, new Object[] {
                    s1
                });
            AudioItem audioitem = audioService.getCurrentItem();
            // As in describeItem, only cacheable items add their URI, separated by one space.
            if (audioitem != null && audioitem.isCacheable())
            {
                if (s.length() > 0)
                    s = (new StringBuilder()).append(s).append(" ").toString();
                s = (new StringBuilder()).append(s).append(audioitem.getUri()).toString();
            }
        } else
        if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            // describeItem already wraps its text in listening_to, so it is not wrapped a second
            // time here.
            s = describeItem(playlist.getCurrentItem());
        }
        // An empty text falls back to the themed title, such as "listening to" plus the app's
        // title.
        String s2 = s.length() == 0 ? getString(R.string.listening_to, new Object[] {
            ThemeHelper.getAppTitle(this, themeId)
        }) : s;
        // An ACTION_SEND intent of type text/plain carrying the text as EXTRA_TEXT.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s2);
        return intent;
    }

    /**
     * The refresh menu item may not exist yet. progressPending remembers the request so
     * onCreateOptionsMenu can show the spinner once the item exists.
     */
    private void showProgressIndicator()
    {
        // Setting the action view replaces the refresh icon with the indeterminate progress
        // layout.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
        {
            progressPending = true;
        }
    }

    void resetSeekBar()
    {
        // The bar is looked up again if onStop dropped it. The label resets even when the bar is
        // missing.
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /**
     * Also clears a pending request, so a menu created later will not start a spinner that is no
     * longer wanted.
     */
    final void hideProgressIndicator()
    {
        // Setting a null action view restores the item's normal icon.
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Always looks up the seek bar again, because onStop drops the reference. The bar is enabled
     * only while the service plays this activity's playlist.
     */
    final void refreshSeekBar()
    {
        // The bar is looked up again on every call, so a view recreated after onStop is picked up.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            if (audioService != null && canSeek())
            {
                // The bar is enabled only inside this branch. The else branch disables it for a
                // service that is missing or playing another playlist.
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    // The maximum is the track duration, the same unit as getPosition, so progress
                    // values map straight onto the bar.
                    seekBar.setMax(audioService.getDuration());
                    // The title is filled only while the view cache is empty, which playTrackAt
                    // and onStop arrange by clearing it.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int i = audioService.getPosition();
                    // A position of -1 means unknown and is shown as 0:00.
                    if (i != -1)
                    {
                        seekBar.setProgress(i);
                        setTimeText(TimeFormatter.format(i));
                    } else
                    {
                        seekBar.setProgress(0);
                        setTimeText("0:00");
                    }
                    // Example: a duration of -1 shows a total of 0:00 rather than a formatted
                    // negative time.
                    int j = audioService.getDuration();
                    if (j != -1)
                        setTimeTotal(TimeFormatter.format(j));
                    else
                        setTimeTotal("0:00");
                    // Only the first progress tick is scheduled here, one second out.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                } else
                {
                    // Without a track the bar sits at 0, but the labels keep their previous text.
                    seekBar.setProgress(0);
                }
                // The listener is installed again on every refresh, replacing any earlier one.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener6(this));
                // Passes isPlaying, so pause shows only while the service is actually playing this
                // playlist.
                updatePlayPauseButtons(audioService.isPlaying());
            } else
            {
                // A disabled bar ignores drags, so the user cannot seek a playlist that belongs to
                // something else.
                seekBar.setEnabled(false);
            }
    }

    /**
     * Writes the playlist to Audio95501_playlist.json through the manager. The static handoff
     * happens before the service starts.
     */
    final void savePlaylist()
    {
        // The SAVE action names the same file that LOAD and EXPAND use.
        Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.action.SAVE", null, this, Audio95501_PlaylistManager.class);
        intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95501_playlist.json");
        // The service reads the playlist from this holder, so the handoff must come before
        // startService.
        Audio95501_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void onAudioServiceConnected()
    {
        // Redraws the controls from the newly available service, because before binding
        // refreshSeekBar found no service and disabled the bar.
        refreshSeekBar();
    }

    void startTimeBlink()
    {
        // Starts the ticker that blinks the current-time label. stopTimeBlink ends it and makes
        // the label visible.
        if (progressTimer != null)
            progressTimer.start();
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        // Results are handed straight to the superclass.
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed()
    {
        // The ad manager is told before the superclass handles the back press.
        AdManager.onActivityPostResume(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            // The view id selects the control. Every button and indicator shares this one
            // listener.
            int i = view.getId();
            if (i == R.id.play)
            {
                // Play hands over the activity's playlist first, so a service holding another
                // playlist switches to this one.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    // Plays the playlist's current index, or 0 without a playlist. Player type 0
                    // matches the type used when binding in onStart.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Example: a playlist whose cursor is at 4 sends TRACK_INDEX 4. Without a
                    // playlist, 0 is sent.
                    int k;
                    if (playlist != null)
                        k = playlist.getCurrentIndex();
                    else
                        k = 0;
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", k);
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else
            if (i == R.id.pause)
            {
                if (audioService != null)
                {
                    // Pause, like stop, goes to the service even when it plays another playlist.
                    // Only prev and next check canSeek.
                    Intent intent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent1);
                }
            } else
            if (i == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
            } else
            if (i == R.id.prev)
            {
                // When the service is not playing this playlist, prev and next only move the
                // playlist cursor and redraw the rows. No playback starts.
                if (canSeek())
                {
                    // With canSeek true the service moves the track, and the activity learns of it
                    // through its broadcasts.
                    Intent intent3 = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent3);
                } else
                if (playlist == null)
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                } else
                {
                    // Only the cursor moves. The adapter redraw then shows the new current row.
                    playlist.moveToPrevious();
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if (baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                }
            } else
            if (i == R.id.next)
            {
                if (canSeek())
                {
                    Intent intent4 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent4);
                } else
                if (playlist == null)
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                } else
                {
                    // Moves the local cursor forward with the reason MANUAL, then redraws the
                    // rows.
                    playlist.moveToNext(TrackChangeReason.MANUAL);
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if (baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                }
            } else
            if (i == R.id.indicator_shuffle_box)
            {
                // The indicator toggles between the two orders. The menu can set either one
                // directly.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL)
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else
            if (i == R.id.indicator_repeat_box)
            {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
                // each step.
                switch (getRepeatMode())
                {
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
     * The item id holds the list position set in onCreateContextMenu and the group id selects the
     * action. listOffset turns the position into a playlist index.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        boolean flag;
        // The id is the list position that onCreateContextMenu stored.
        int itemId = menuitem.getItemId();
        // Example: with listOffset 2, a menu on the row at position 1 acts on playlist index 3.
        if (itemId != -1)
        {
            // A handled group returns true even when its action was skipped, for example when
            // sharing is disabled.
            int i = listOffset + itemId;
            // The group id carries the action. The switch returns true for every group it handles,
            // and unhandled groups return from inside it.
            switch (menuitem.getGroupId())
            {
            // Groups 1 to 3 map to ringtone types 1, 2 and 4.
            case 1:
                // Each ringtone group checks its flag again, because the menu and this handler
                // read the same flag separately.
                if (canSetRingtone)
                    setAsRingtone(i, 1);
                break;

            case 2:
                if (canSetNotification)
                    setAsRingtone(i, 2);
                break;

            case 3:
                if (canSetAlarm)
                    setAsRingtone(i, 4);
                break;

            case 4:
                // Share builds its own send intent from describeItem, so the shared text names
                // this row rather than the playing track.
                if (canShare)
                {
                    Intent intent;
                    if (playlist != null)
                    {
                        AudioItem audioitem4 = playlist.getItem(i);
                        if (audioitem4 != null)
                        {
                            String s2 = describeItem(audioitem4);
                            // The app-title fallback matches the one in createShareIntent.
                            String s3 = s2.length() == 0 ? getString(R.string.listening_to, new Object[] {
                                ThemeHelper.getAppTitle(this, themeId)
                            }) : s2;
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", s3);
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    // No activity starts when the item or the playlist was missing. The error
                    // toast has already been shown.
                    if (intent != null)
                        startActivity(intent);
                }
                break;

            case 6:
                // The progress dialog opened below begins the lookup in onPrepareDialog, so only
                // the item needs storing here.
                if (playlist != null)
                {
                    AudioItem audioitem3 = playlist.getItem(i);
                    if (audioitem3 != null)
                    {
                        audioitem3.getSource().isLiveStream();
                        // The item is stored before showDialog(3), because onPrepareDialog for
                        // that dialog reads pendingItem to start the lookup.
                        pendingItem = audioitem3;
                        showDialog(3);
                    }
                }
                break;

            // Group 11 downloads and then plays the item. Group 12 downloads without playing.
            // Without a bound cache service the request goes out as an intent instead.
            case 11:
                // Only cacheable items that are not live streams can be downloaded. Other rows do
                // nothing.
                if (playlist != null)
                {
                    AudioItem audioitem2 = playlist.getItem(i);
                    if (audioitem2 != null && audioitem2.isCacheable() && !audioitem2.getSource().isLiveStream())
                    {
                        if (cacheService != null)
                        {
                            // The two download calls differ only in the last argument, true here
                            // and false in group 12, matching the AUTOPLAY extra on the intent
                            // path.
                            cacheService.startDownload(audioitem2.getUri(), false, true);
                        } else
                        {
                            Intent intent3 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioitem2.getUri());
                            intent3.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
                            startService(intent3);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null)
                {
                    AudioItem audioitem1 = playlist.getItem(i);
                    if (audioitem1 != null && audioitem1.isCacheable() && !audioitem1.getSource().isLiveStream())
                    {
                        if (cacheService != null)
                        {
                            cacheService.startDownload(audioitem1.getUri(), false, false);
                        } else
                        {
                            Intent intent2 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioitem1.getUri());
                            intent2.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                            startService(intent2);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound service. There is no intent fallback, so without the
                // service nothing happens.
                if (playlist != null && cacheService != null)
                {
                    AudioItem audioitem5 = playlist.getItem(i);
                    if (audioitem5 != null)
                        cacheService.cancelDownload(audioitem5.getUri());
                }
                break;

            // Groups 14 and 15 both start playback of the row.
            case 14:
                playTrackAt(i);
                break;

            case 15:
                playTrackAt(i);
                break;

            // Pause (16) and stop (17) act only when the row is the current track of the playlist
            // the service is playing.
            case 16:
                // refresh and setAutoPlay(false) come before the pause intent, as in playTrackAt.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent intent5 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent5);
                }
                break;

            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent intent6 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent6);
                }
                break;

            // Rewinds playback if this row is playing, and resets the stored cache progress to 0.
            // Rows are redrawn only if something changed.
            case 18:
                if (audioService != null && playlist != null)
                {
                    boolean flag1;
                    // The row must be the current track of the playlist the service is playing, or
                    // only the stored progress is reset.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        // Seeks playback to the start of the track.
                        audioService.seekTo(0);
                        if (cacheService != null)
                            cacheService.setProgress(playlist.getUriAt(i), 0);
                        flag1 = true;
                    } else
                    if (cacheService != null)
                    {
                        // The stored progress is keyed by the row's URI.
                        cacheService.setProgress(playlist.getUriAt(i), 0);
                        flag1 = true;
                    } else
                    {
                        flag1 = false;
                    }
                    if (flag1)
                    {
                        BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                        if (baseadapter != null)
                            baseadapter.notifyDataSetChanged();
                    }
                }
                break;

            // Deletes the cached file, through the bound service if there is one, otherwise
            // through an intent.
            case 19:
                if (playlist != null)
                {
                    AudioItem audioitem6 = playlist.getItem(i);
                    if (audioitem6 != null)
                    {
                        // The bound service is preferred, and the DELETE intent is the fallback.
                        if (cacheService != null)
                        {
                            cacheService.deleteCache(audioitem6.getUri());
                        } else
                        {
                            Intent intent4 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioitem6.getUri());
                            startService(intent4);
                        }
                    }
                }
                break;

            // Unknown groups, and item id -1, go to the superclass.
            default:
                return super.onContextItemSelected(menuitem);
            }
            // Reached after any handled group, so the click is reported as consumed.
            flag = true;
        } else
        {
            flag = super.onContextItemSelected(menuitem);
        }
        return flag;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The superclass runs first, so the action bar and list view are ready for the lookups
        // below.
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // The controls come from a ViewStub. When inflation yields nothing, the stub is hidden,
        // every control lookup below returns null, and each null check tolerates that.
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if (viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if (view == null)
            {
                viewstub.setVisibility(View.GONE);
            } else
            {
                TextView textview = (TextView)view.findViewById(R.id.track_title);
                if (textview != null)
                    try
                    {
                        // A color that ColorParser rejects leaves the text view's default color.
                        textview.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException illegalargumentexception) { }
            }
        }
        // Play and pause are cached in fields because updatePlayPauseButtons switches them. Prev,
        // next and the indicators only need this listener.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton imagebutton1 = (ImageButton)findViewById(R.id.prev);
        if (imagebutton1 != null)
            imagebutton1.setOnClickListener(this);
        ImageButton imagebutton2 = (ImageButton)findViewById(R.id.next);
        if (imagebutton2 != null)
            imagebutton2.setOnClickListener(this);
        View view1 = findViewById(R.id.indicator_shuffle_box);
        if (view1 != null)
            view1.setOnClickListener(this);
        View view2 = findViewById(R.id.indicator_repeat_box);
        if (view2 != null)
            view2.setOnClickListener(this);
        // Kept across calls so a theme already chosen is not looked up again.
        if (themeId == -1)
            themeId = ThemeHelper.getThemeId(this);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
        {
            // The "list" argument is passed to shouldUseHomeAsUp along with the activity.
            ThemeHelper.setupActionBar(actionbar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            // The theme id resolved above is applied to the action bar. onStart applies it again
            // on every start.
            ThemeHelper.applyTheme(this, actionbar, themeId);
        }
        ListView listview = getListView();
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listview);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        // The background image is loaded from a drawable resource. onDestroy releases it again.
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95501_background_image);
        boolean flag;
        if (bundle != null)
        {
            // flag becomes true when the track-info dialog was showing or a lookup was still
            // running before recreation.
            flag = infoDialogShown = bundle.getBoolean("ShowingTrackInfo");
            // Read back under the same key that onSaveInstanceState writes.
            errorItemId = bundle.getString("LastBad7Html");
            String s = (new StringBuilder()).append("got mLastBad7Html: ").append(errorItemId).toString();
            // A lookup still pending before recreation is kept, so onPrepareDialog for dialog 3
            // can restart it.
            pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                flag = true;
            infoTitle = bundle.getString("TrackInfoTitle");
            infoAlbum = bundle.getString("TrackInfoAlbum");
            infoArtist = bundle.getString("TrackInfoArtist");
            infoTrack = bundle.getString("TrackInfoYear");
            infoComment = bundle.getString("TrackInfoShoutcast");
            infoLocation = bundle.getString("TrackInfoDescription");
            // A missing key restores the dialog scroll to the top.
            infoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            // The restored title is applied at once, before any service is bound.
            if (statusText != null)
                setTrackTitle(statusText);
            // A spinner request survives recreation, so onCreateOptionsMenu can show it again.
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else
        {
            // On a cold start no dialog state exists, so the longer max age is used below.
            flag = false;
        }
        // playOnConnect is true only without a saved bundle, so rotation and other recreation never
        // trigger auto-play.
        if (bundle == null)
            playOnConnect = true;
        else
            playOnConnect = false;
        // While the manager is already running, no second load starts. Its broadcasts deliver the
        // playlist instead.
        if (!Audio95501_PlaylistManager.isLoadingOrExpanding(this))
        {
            // isExpandable inspects the track types and files arrays. Its result chooses between
            // the manager path and a direct build.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio95501_track_types, R.array.Audio95501_track_files);
            if (playlistExpandable)
            {
                // An expandable playlist keeps the refresh item in the options menu.
                needRefreshAction = true;
                long l;
                // Max age is 0 when the track-info dialog was in use, otherwise 86,400,000 ms (24
                // hours).
                if (!infoDialogShown && !flag)
                    l = 0x5265c00L;
                else
                    l = 0L;
                // The manager answers by broadcast. Until then the playlist field stays unset and
                // the list stays empty.
                requestPlaylistLoad(l);
            } else
            {
                // A non-expandable playlist is built directly from the resource arrays and shown
                // at once, without the manager.
                playlist = (new PlaylistExpander(this)).setId("Audio95501/playlist_527128_499528_95501").setTracks(this, R.array.Audio95501_track_files, R.array.Audio95501_track_titles, R.array.Audio95501_track_descriptions, R.array.Audio95501_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                // refreshList runs before any service is bound, so its auto-play check is skipped
                // and playOnConnect stays set.
                refreshList(listview);
            }
        } else
        {
            // On recreation the restored flags are kept. Only a cold start recomputes whether the
            // playlist is expandable.
            if (bundle == null)
            {
                // needRefreshAction follows expandability on a cold start, so the refresh item
                // appears only for expandable playlists.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio95501_track_types, R.array.Audio95501_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A load in progress shows no spinner, only an expansion does.
            if (Audio95501_PlaylistManager.isExpanding(this))
                showProgressIndicator();
        }
        // 3 is STREAM_MUSIC, so the hardware volume keys adjust playback volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The banner goes into the contentLayout container of the list layout.
        AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper2.apply(this);
        // The default display is read through the window manager. A null display leaves
        // lastRotation at -1.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        // The cast relies on the context menu being registered only for the list view.
        android.widget.AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (android.widget.AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        // Menu items carry the raw position, not i, and onContextItemSelected adds listOffset
        // again.
        int i = adaptercontextmenuinfo.position + listOffset;
        // Rows beyond the playlist get neither a header nor entries.
        if (playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if (audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                // Track info is offered only when the item exists. The ringtone, notification,
                // alarm and share entries appear for any valid index.
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                // Without an item the generic menu title is used.
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry appears only on phone-capable devices, matching the check in
            // setAsRingtone.
            if (canSetRingtone && isPhoneCapable())
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            // Notification and alarm entries appear on any device, matching setAsRingtone, which
            // refuses only type 1 without telephony.
            if (canSetNotification)
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            if (canSetAlarm)
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if (canShare)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog ids: 0 is About, 2 is track info, 3 is the "getting track info" progress dialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id)
    {
        Object obj;
        switch (id)
        {
        default:
            // Other ids go to the superclass, which creates nothing for ids this activity does not
            // know.
            obj = super.onCreateDialog(id);
            break;

        case 0:
            // Dialog 0 is built by AboutDialogBuilder.
            obj = AboutDialogBuilder.buildAboutDialog(this);
            break;

        case 3:
            // The indeterminate progress dialog shows while the lookup runs. Cancelling it goes to
            // LoadTaskCancelListener.
            obj = new ProgressDialog(this);
            ((ProgressDialog) (obj)).setMessage(getString(R.string.getting_track_info));
            ((ProgressDialog) (obj)).setIndeterminate(true);
            ((ProgressDialog) (obj)).setOnCancelListener(new LoadTaskCancelListener(this));
            break;

        case 2:
            // The view is kept because onPrepareDialog fills it and onSaveInstanceState reads its
            // scroll position.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            // Both the OK button and cancelling are handled by listeners that receive the
            // activity.
            obj = (new android.app.AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener3(this)).setOnCancelListener(new DialogCancelListener5(this)).create();
            break;
        }
        return ((Dialog) (obj));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The list menu is inflated first and the default menu after it, so the list items come
        // first.
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item's action provider gets a history file name and the share intent built
        // now.
        if (showShareAction)
        {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null)
            {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
                if (shareactionprovider != null)
                {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, from the playback state
                    // at that moment.
                    shareactionprovider.setShareIntent(createShareIntent());
                }
            }
        } else
        {
            // Without the share action the item is removed, not just hidden.
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for expandable playlists. A spinner requested earlier is
        // shown now that the item exists.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showProgressIndicator();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Returning the superclass result lets it decide whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // The ad manager is told before the superclass tears the activity down.
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        // The running info task is cancelled so its callback does not act on a destroyed activity.
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        // With no pending item, a later dialog preparation closes the progress dialog instead of
        // starting a lookup.
        pendingItem = null;
        // With no service, canSeek returns false, so any late receiver call leaves the controls
        // alone.
        audioService = null;
        // The background drawable is released so the large image does not outlive the activity.
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        // Example: with listOffset 0, tapping the third row plays playlist index 2.
        int j = listOffset + i;
        // A negative index after adding listOffset is ignored.
        if (j >= 0)
            playTrackAt(j);
        // The superclass is told of the click after playback has been requested.
        super.onListItemClick(listview, view, i, l);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag;
        switch (menuitem.getItemId())
        {
        // Stop is sent even when the service plays another playlist, as with the stop button.
        case R.id.stop:
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            flag = true;
            break;

        case R.id.refresh:
            // The list position is saved first, so the list rebuilt after expansion returns to the
            // same place.
            savePlaylistPosition();
            expandPlaylist();
            flag = true;
            break;

        // The menu builds a fresh share intent at tap time, unlike the action provider's intent,
        // which was fixed when the menu was created.
        case R.id.share:
            startActivity(createShareIntent());
            flag = true;
            break;

        // Menu shuffle passes no message, so no toast appears.
        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            // Shuffle items return false so the theme helper and the superclass still see the
            // selection.
            flag = false;
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            flag = false;
            break;

        case R.id.repeat_mode_off:
            // The repeat items need a playlist. Without one they fall through to the theme helper
            // and the superclass.
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null)
            {
                AudioService audioservice = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            flag = true;
            break;

        // Unknown ids fall through to ThemeHelper and then to the superclass.
        default:
            flag = false;
            break;
        }
        // Unhandled items go to ThemeHelper first, then to the superclass.
        return flag || ThemeHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    @Override
    protected void onPause()
    {
        // The ad manager is told before the superclass pauses.
        AdManager.onActivityPaused(this);
        super.onPause();
        // The scroll position is saved on every pause, so it survives a process restart.
        savePlaylistPosition();
        // This ends the retained state set by onRetainNonConfigurationInstance.
        activityRetained = false;
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        // Dialog 2 shows whatever the info fields hold now. Nothing is fetched for it.
        if (i == 2)
        {
            // Each row of heading, divider and text is hidden (8 is GONE) when its value is empty,
            // so no heading appears alone.
            if (infoDialogShown && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    // A missing title shows the track_has_no_title text instead of hiding the row.
                    if (infoTitle != null && infoTitle.length() > 0)
                        titleText.setText(infoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // The heading, divider and text are shown or hidden together, so the artist row is
                // always whole or absent.
                if (infoArtist != null && infoArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(infoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(infoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                // infoTrack fills the year row, matching its TrackInfoYear bundle key.
                if (infoTrack != null && infoTrack.length() > 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(infoTrack);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                // infoComment fills the shoutcast row, where showStreamInfo writes the listener
                // and bitrate lines.
                if (infoComment != null && infoComment.length() > 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(infoComment);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                // The description row is the only one that also restores a scroll position.
                if (infoLocation != null && infoLocation.length() > 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(infoLocation);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Posting the scroll to the scroll view defers it until the current layout
                        // pass has run.
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null)
                            scrollview.post(new ScrollRunnable5(this, scrollview));
                    }
                } else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else
        if (i == 3)
        {
            // Dialog 3 starts a fresh lookup each time it is prepared, for the item stored in
            // pendingItem.
            AudioItem audioitem = pendingItem;
            if (audioitem != null)
            {
                if (audioitem.getSource().isLiveStream())
                {
                    // A stream whose URI matches errorItemId skips the network lookup and shows empty
                    // metadata.
                    if (hasNewHtml(audioitem.getUri()))
                    {
                        pendingItem = audioitem;
                        // The stream callback is tied to this item, so the result is applied to
                        // the row that opened the dialog.
                        TrackLoadCallback4 streaminfocallback = new TrackLoadCallback4(this, audioitem);
                        MetadataTask2 shoutcastinfotask = new MetadataTask2(streaminfocallback);
                        // loadTask is stored before execute, so onDestroy can cancel the running
                        // task.
                        loadTask = shoutcastinfotask;
                        shoutcastinfotask.execute(new String[] {
                            audioitem.getUri()
                        });
                    } else
                    {
                        // No network request is made. The dialog is filled with empty metadata on
                        // the handler's thread.
                        applyTrackInfo(audioitem, TrackMetadata.empty());
                    }
                } else
                {
                    pendingItem = audioitem;
                    TrackInfoLoadCallback2 taginfocallback = new TrackInfoLoadCallback2(this, audioitem);
                    // Assets need a file descriptor from the AssetManager. Other items pass their
                    // URI as a string.
                    if (audioitem.isAsset())
                    {
                        MetadataExtractTask assettagtask = new MetadataExtractTask(taginfocallback);
                        loadTask = assettagtask;
                        try
                        {
                            String s = audioitem.getUri();
                            // Without a playlist the folder falls back to the fixed playlist id.
                            String s1 = playlist != null ? playlist.getFolder() : "Audio95501/playlist_527128_499528_95501";
                            // Asset path is folder plus "/" plus URI, for example "audio/a.mp3". A
                            // null or empty folder leaves the URI alone.
                            String s2 = s1 != null && !"".equals(s1) ? s1 + "/" + s : s;
                            // openFd throws IOException when no asset exists at that path, which
                            // leads to the catch below.
                            assettagtask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(s2)
                            });
                        }
                        catch (IOException ioexception)
                        {
                            ioexception.printStackTrace();
                            // On failure the state is cleared before posting the error, so a later
                            // dialog can start a new lookup.
                            loadTask = null;
                            pendingItem = null;
                            // The error runnable is posted like a result, so the dialog is updated
                            // on the handler's thread.
                            if (uiHandler != null)
                                uiHandler.post(new TrackInfoUpdateRunnable(this, audioitem));
                        }
                    } else
                    {
                        // Non-asset items are read from their URI by MetadataLoadTask, which
                        // receives the same callback type.
                        MetadataLoadTask uritagtask = new MetadataLoadTask(taginfocallback);
                        loadTask = uritagtask;
                        uritagtask.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            } else
            if (uiHandler != null)
            {
                // With no pending item the dialog is closed through a posted runnable.
                uiHandler.post(new TrackInfoErrorRunnable8(this));
            }
        }
    }

    /**
     * Runs each time the menu opens, so the checked items match modes changed with the indicators.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
        if (menuitem != null)
        {
            SubMenu submenu = menuitem.getSubMenu();
            if (submenu != null)
            {
                // Example: a stored SHUFFLE checks shuffle_mode_on. Any other order checks the off
                // item.
                MenuItem menuitem2 = submenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (menuitem2 != null)
                    menuitem2.setChecked(true);
            }
        }
        MenuItem menuitem1;
        SubMenu submenu1;
        RepeatMode repeatmode;
        MenuItem menuitem3;
        menuitem1 = menu.findItem(R.id.repeat_mode);
        if (menuitem1 != null)
        {
            submenu1 = menuitem1.getSubMenu();
            if (submenu1 != null)
            {
                // The repeat mode is read from preferences, so the check mark matches the
                // indicator icon.
                repeatmode = getRepeatMode();
                // An unknown mode falls back to checking the off item, as the indicator does.
                if (repeatmode == RepeatMode.OFF)
                    menuitem3 = submenu1.findItem(R.id.repeat_mode_off);
                else
                if (repeatmode == RepeatMode.ONE_TRACK)
                    menuitem3 = submenu1.findItem(R.id.repeat_mode_single);
                else
                if (repeatmode == RepeatMode.ALL_TRACKS)
                    menuitem3 = submenu1.findItem(R.id.repeat_mode_all);
                else
                    menuitem3 = submenu1.findItem(R.id.repeat_mode_off);
                if (menuitem3 != null)
                    menuitem3.setChecked(true);
            }
        }
        // Returning the superclass result keeps its handling of the prepared menu.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Re-runs expansion or reloads the saved file with a 24-hour maximum age, depending on the
        // manager's last status.
        if (playlistExpandable)
        {
            AdManager.isEnabled();
            // readStatus gives the manager's last recorded status. Statuses other than EXPANDED
            // and SAVED start nothing.
            PlaylistStatus playliststatus = Audio95501_PlaylistManager.readStatus(this);
            if (playliststatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if (playliststatus == PlaylistStatus.SAVED)
                requestPlaylistLoad(0x5265c00L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // The list state is held until onResume, because the adapter may not be set yet at this
        // point.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        // The superclass resumes first, so the list view can take the saved state.
        super.onResume();
        if (listState != null)
        {
            // By this point onCreate has had the chance to set the adapter, so the restored
            // position applies to real rows.
            getListView().onRestoreInstanceState(listState);
            // Applied once and cleared, so a later resume does not scroll back again.
            listState = null;
        }
        // The ad manager is told after the list is restored.
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // onPause sets this back to false.
        activityRetained = true;
        // The superclass value is returned unchanged, and the flag is the only effect.
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Bundle keys must match those read in onCreate.
        listState = getListView().onSaveInstanceState();
        // The list state is also kept in the field, so a resume without recreation applies it
        // again.
        bundle.putParcelable("listState", listState);
        // GettingTrackInfo is written only while a lookup is pending, so onCreate reads null
        // otherwise.
        if (pendingItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        // errorItemId travels under LastBad7Html, the key onCreate reads back.
        bundle.putString("LastBad7Html", errorItemId);
        bundle.putBoolean("ShowingTrackInfo", infoDialogShown);
        // The scroll offset is captured only while the dialog is showing. Otherwise the last known
        // value is saved.
        if (infoDialogShown && trackInfoView != null)
        {
            // The scroll view is read from the dialog's inflated layout. A missing view keeps the
            // old value out of the bundle.
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
                infoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", infoTitle);
        bundle.putString("TrackInfoAlbum", infoAlbum);
        bundle.putString("TrackInfoArtist", infoArtist);
        bundle.putString("TrackInfoYear", infoTrack);
        bundle.putString("TrackInfoShoutcast", infoComment);
        bundle.putString("TrackInfoDescription", infoLocation);
        // The pending spinner request is saved so that a recreated menu can honor it.
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // The title text is saved, so onCreate can restore it through setTrackTitle before any
        // service connects.
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The cache service is bound on every start, and onStop unbinds it, also without a check.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        AdManager.onActivityStarted(this);
        // Reapplies the theme to the action bar on each start.
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);
        // The playback preference is read on every start.
        playbackType = PodcastPreferences.getPlaybackMode(this);
        // Binds only once until onStop. bindRequested covers the gap before the connection
        // callback.
        if (!audioServiceBound && !bindRequested)
        {
            bindRequested = true;
            // The START action with player type 0 matches the player type that onClick sends with
            // play.
            Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
            // The flag 1 here and BIND_AUTO_CREATE in the cache bind are the same flag.
            bindService(intent, audioConnection, 1);
        }
        // Each receiver is registered only while its field is null. onStop unregisters it and
        // nulls the field, keeping registration and removal paired.
        if (audioReceiver == null)
        {
            // The player receiver listens for all five player actions, including TRACK_CHANGED.
            IntentFilter intentfilter1 = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
            intentfilter1.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter1.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
            intentfilter1.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
            intentfilter1.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            // Passing the activity lets the receiver update its controls.
            audioReceiver = new Audio95501$AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, intentfilter1);
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            intentfilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            // Only the success and error actions of the ringtone service are registered.
            ringtoneReceiver = new Audio95501$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentfilter);
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            // PLAYLIST_SAVED is registered together with the other manager actions.
            intentfilter2.addAction("com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.DraleRo.OumKalthoum.Audio95501.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            // Registering here while the activity is started means manager results that arrive
            // while it is stopped are not received.
            playlistManagerReceiver = new Audio95501$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentfilter2);
        }
        // Brings the controls up to date at the end, after binding and receivers are in place.
        refreshSeekBar();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The cache connection is unbound without a check, matching the bind in onStart.
        unbindService(cacheConnection);
        // A save is started only when one is not already running.
        if (playlistExpandable && !Audio95501_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        // A running cache sync task is cancelled with interruption and dropped.
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Both flags are reset only when the bind completed. A bind still pending keeps
        // bindRequested set.
        if (audioServiceBound)
        {
            // Unbinding uses the same connection object that bindService received.
            unbindService(audioConnection);
            audioServiceBound = false;
            bindRequested = false;
        }
        // Each receiver is unregistered and its field nulled, which lets onStart register a fresh
        // one.
        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The views are dropped so the next start looks them up again.
        trackTitleView = null;
        // The seek bar reference is dropped together with the title view, and refreshSeekBar looks
        // it up again.
        seekBar = null;
        // Also clears any pending spinner request.
        hideProgressIndicator();
        // The ad manager is told last, after all services and receivers are released.
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioservice = audioService;
    }

}

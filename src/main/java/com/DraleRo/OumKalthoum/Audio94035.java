/*
 * Shows one fixed audio playlist as a list with embedded play, pause, previous, next, shuffle and
 * repeat controls, and drives a bound player service. onCreate builds the playlist from resource
 * arrays, or asks the playlist manager service to load or expand it, with the result coming back
 * by broadcast. onStart binds the player and cache services and registers three receivers that
 * push service state into the views; onStop saves, unbinds and unregisters in turn. Shuffle and
 * repeat modes live in shared preferences and are copied into both this playlist and the service's
 * one. A track context menu sets sounds, shares tracks or shows track info.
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

public class Audio94035 extends SherlockListActivity implements View.OnClickListener
{
    static boolean autoPlayEnabled = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar shows the home-as-up
     * affordance.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    /** The theme index, or -1 until it has been looked up */
    int themeIndex = -1;

    /** The current AudioServiceReceiver */
    private Audio94035$AudioServiceReceiver audioServiceReceiver;
    /** The current SetRingtoneReceiver */
    private Audio94035$SetRingtoneReceiver ringtoneReceiver;
    /** The current PlaylistManagerReceiver */
    private Audio94035$PlaylistManagerReceiver playlistReceiver;

    /** The playlist for this activity */
    Playlist playlist;
    /** The offset added to list positions to get playlist indexes */
    private int indexOffset;
    /** The current toast */
    private Toast toast = null;

    /** The AudioService that this activity is bound to */
    AudioService audioService;
    /** The text shown as the track title */
    String statusText;
    /** True if the AudioService is bound */
    boolean serviceBound = false;
    /** True if a binding to AudioService has been requested */
    private boolean bindRequested = false;
    /** The playback mode from the preferences */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    /** True if we can set the ringtone */
    private boolean ringtoneEnabled = true;
    /** True if we can set the notification sound */
    private boolean notificationEnabled = true;
    /** True if we can set the alarm sound */
    private boolean alarmEnabled = true;
    /** True if we can share a track */
    private boolean shareEnabled = true;
    /** Show the ShareActionProvider? */
    private boolean showShareAction = true;
    boolean active;
    /**
     * onStart binds the cache service only while this is false, and onStop unbinds it and clears
     * the flag only while it is true.
     */
    boolean needSearchIndicator = false;
    /** The handler for this activity */
    private final Handler handler = new Handler();
    /** The display rotation at creation time */
    private int displayRotation = -1;

    /** Moves the seek bar along while playing */
    Runnable progressUpdater = new ProgressUpdateTask2( this );
    /** The connection to the AudioCacheService */
    private ServiceConnection cacheConnection = new AudioCacheServiceConnection94035( this );
    /** The AudioCacheService that this activity is bound to */
    AudioCacheService audioCacheService;

    /** The connection to the AudioService */
    private ServiceConnection playerConnection = new AudioServiceConnection8( this );

    /** The current SeekBar */
    SeekBar seekBar;
    /** The current "elapsed time" display */
    TextView timeCurrent;
    /** The current "total time" display */
    private TextView timeTotal;
    /** The current "song title" display */
    private TextView trackTitleView;

    /** The content view of the track info dialog */
    private View trackInfoView;
    /** True if the track info dialog is showing */
    boolean showingTrackInfo;
    /** The scroll position of the track info dialog */
    int trackInfoScrollY;
    /** The title for "show track info" */
    String trackInfoTitle;
    /** The album for "show track info" */
    String trackInfoAlbum;
    /** The artist for "show track info" */
    String trackInfoArtist;
    /** The year for "show track info" */
    String trackInfoYear;
    /** The stream status for "show track info" */
    String trackInfoShoutcast;
    /** The description for "show track info" */
    String trackInfoDescription;
    /** The item whose track info is being fetched */
    AudioItem pendingItem;
    /** The last stream status HTML address that was fetched */
    volatile String lastHtml;
    /** The current metadata task */
    TrackInfoTask trackInfoTask;

    /**
     * True if playback should be started when the list is first filled.
     */
    boolean scrollToCurrent;
    /** True if we're handling config changes. */
    private boolean configChanging;
    /** True if the playlist can be expanded by the PlaylistManager */
    private boolean playlistExpandable;
    /** If not null, this Parcelable is restored in onResume() */
    private Parcelable listState;
    /** The "refresh" menu item */
    private MenuItem refreshMenuItem;
    /** True if the progress indicator should be shown once the menu exists */
    private boolean progressPending;
    /** True if we need a refresh action in our menu */
    private boolean needRefreshAction;
    PlaylistLoadTask loadingTask;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask11 loadTask;
    /** The background image */
    private ImageView backgroundImage;
    /** The "play" button on the embedded music controls */
    private ImageButton playButton;
    /** The "pause" button on the embedded music controls */
    private ImageButton pauseButton;

    /** Blinks the elapsed time while paused */
    ProgressTicker progressTimer = new ProgressTicker( new CursorBlinkTask( this ) );

    /**
     * Build the "listening to" text for an item.
     *
     * @param nowPlaying
     * The item, or null.
     *
     * @return A "listening to" string for the item.
     */
    private String formatNowPlaying( AudioItem nowPlaying ) {
        // The result starts from the item's title. Present parts of album, genre and year are
        // joined by ", " inside one pair of parentheses, and the URI is appended after a space for
        // items that show it. With no title, the URI alone is used, or "" when it is empty; a null
        // item also gives "". The text is then placed in the listening_to format string.
        String artist = "";
        if( nowPlaying != null ) {
            artist = nowPlaying.getTitle();
            if( artist != null && artist.length() > 0 ) {
                String album = nowPlaying.getAlbum();
                String genre = nowPlaying.getGenre();
                String year = nowPlaying.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasGenre = genre != null && genre.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Each present part is added in order album, genre, year. For example, title
                // "Song" with album "Live" and year "1967" but no genre gives "Song (Live, 1967)",
                // and a year alone gives "Song (1967)".
                if( hasAlbum || hasGenre || hasYear ) {
                    artist += " (";
                    if( hasAlbum ) {
                        artist += album;
                        if( hasGenre ) {
                            artist += ", " + genre;
                        }
                        if( hasYear ) {
                            artist += ", " + year;
                        }
                    }
                    else if( hasGenre ) {
                        artist += genre;
                        if( hasYear ) {
                            artist += ", " + year;
                        }
                    }
                    else if( hasYear ) {
                        artist += year;
                    }
                    artist += ")";
                }
                // Only titled items get the URI appended here; untitled items already consist of
                // the URI alone (the else branch below).
                if( nowPlaying.showsUri() ) {
                    if( artist.length() > 0 ) {
                        artist += " ";
                    }
                    artist += nowPlaying.getUri();
                }
            }
            else {
                artist = nowPlaying.getUri();
                if( artist == null || artist.length() <= 0 ) {
                    artist = "";
                }
                else {
                    artist = nowPlaying.getUri();
                }
            }
        }
        return getString( R.string.listening_to, artist );
    }

    /**
     * Set the track as ringtone, alarm or notification sound.
     *
     * @param trackIndex
     * The index of the track.
     *
     * @param soundType
     * The sound type (one of <code>RingtoneManager.TYPE_RINGTONE</code>,
     * <code>RingtoneManager.TYPE_NOTIFICATION</code> or
     * <code>RingtoneManager.TYPE_ALARM</code>)
     */
    private void setSoundFromTrack( int trackIndex, int soundType )
    {
        // Checks run in order: external storage is mounted, a playlist exists, the index is valid
        // and gives an item, the item is not a live stream, and a ringtone needs telephony. Each
        // failure shows a long toast and stops. Success hands the item, the playlist folder and
        // the sound type to SetRingtoneService as a started-service intent.
        if( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
        {
            if( playlist != null ) {
                // An out-of-range index yields null instead of calling getItem, so it is reported
                // as "could not get selected item".
                AudioItem item = playlist.isValidIndex( trackIndex ) ? playlist.getItem( trackIndex ) : null;
                if( item != null ) {
                    if( item.getSource().isLiveStream() ) {
                        String msg = getString( R.string.unable_to_set_live_stream, getSoundTypeLabel( soundType ) );
                        Toast.makeText( this, msg, Toast.LENGTH_LONG ).show();
                        return;
                    }
                    // Notification and alarm sounds are still allowed on devices without
                    // telephony; only the ringtone type is refused there.
                    if( !hasPhone() ) {
                        if( soundType == RingtoneManager.TYPE_RINGTONE ) {
                            Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
                            return;
                        }
                    }
                    Intent intent = new Intent( this, SetRingtoneService.class );
                    intent.putExtra( "com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item );
                    intent.putExtra( "com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
                    intent.putExtra( "com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", soundType );
                    startService( intent );
                }
                else {
                    Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
                }
            }
            else {
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
            }
        }
        else {
            // getSoundTypeLabel throws for any type other than the three RingtoneManager
            // constants, so callers must pass only those.
            String msg = getString( R.string.unable_to_set_no_external_storage, getSoundTypeLabel( soundType ) );
            Toast.makeText( this, msg, Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing minAge as the
     * MAX_AGE_MILLISECS extra. onCreate passes 0 while track info is being shown or fetched and
     * 86400000 otherwise; onRestart passes 86400000. PlaylistManagerReceiver installs the playlist
     * on PLAYLIST_LOADED and starts an expansion on PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist( long minAge ) {
        Intent intent = new Intent( "com.DraleRo.OumKalthoum.Audio94035.PlaylistManager.action.LOAD", null, this,
                Audio94035_PlaylistManager.class );
        intent.putExtra( "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94035_playlist.json" );
        intent.putExtra( "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", minAge );
        startService( intent );
    }

    /**
     * Fill the list from the playlist and restore the last list position.
     *
     * @param lv
     * The ListView for this activity
     */
    void refreshList( ListView lv ) {
        // Called from onCreate for a plain playlist, from the playlist receiver and from
        // expandPlaylist's failure path. The adapter is therefore created on the first call and
        // only given the new playlist on later calls; a null ListView does nothing.
        if( lv != null ) {
            // Create (or update) the list adapter
            if( getListAdapter() == null ) {
                PlaylistAdapter adapter = new PlaylistAdapter(
                        this, playlist, R.layout.audio_list_row_audio94035 );
                setListAdapter( adapter );
            }
            else {
                PlaylistAdapter adapter2 = (PlaylistAdapter)getListAdapter();
                if( adapter2 != null ) {
                    adapter2.setPlaylist(playlist);
                }
            }
    
            // Go to whatever was the last visible item
            SharedPreferences prefs = getPreferences( MODE_PRIVATE );
            // The row index and pixel offset come from saveListPosition; before anything is saved,
            // both default to 0, the top of the list.
            if( prefs != null ) {
                int topIndex = prefs.getInt( "listIndex", 0 );
                int topOffset = prefs.getInt( "listTop", 0 );
                getListView().setSelectionFromTop( topIndex, topOffset );
            }
    
            // On a fresh start, play the first track if the service has nothing to play
            if( scrollToCurrent && playlist != null && audioService != null ) {
                // Track 0 autoplays when the service is idle, or when it is stopped while holding
                // another playlist; if it is stopped on this playlist, or busy, nothing starts.
                // scrollToCurrent is then cleared, so this happens at most once per fresh
                // creation. If the service is not bound yet, the check waits for a later call.
                boolean startPlayback = false;
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean playlistActive = playlist.isSamePlaylist( servicePlaylist );
                if( audioService.isIdle() ) {
                    startPlayback = true;
                }
                else if( audioService.isStopped() ) {
                    if( !playlistActive )
                        startPlayback = true;
                }
                if( startPlayback ) {
                    playTrack( 0 );
                }
    
                scrollToCurrent = false;
            }
        }
    }

    /**
     * Post the track info for an item to the UI thread.
     *
     * @param item
     * The current track item.
     *
     * @param metadata
     * The TrackMetadata for this AudioItem, or null.
     */
    void postTrackInfo( AudioItem item, TrackMetadata metadata ) {
        // Clearing the task and the pending item first marks the fetch as finished. The handler
        // was created with the activity on the main thread, so the posted runnable updates the UI
        // there even when a background task calls this method.
        trackInfoTask = null;
        pendingItem = null;
        if( handler != null ) {
            handler.post( new AudioLoadRunnable( this, item, metadata ) );
        }
    }

    /**
     * Fill in the track info fields from an item and, for streams, its metadata.
     *
     * @param item
     * The track item.
     *
     * @param metadata
     * The stream metadata, or null.
     */
    void setTrackInfo( AudioItem item, TrackMetadata metadata ) {
        // Stream metadata changes the title and fills the status block. A non-empty song title is
        // appended after a blank line, e.g. "Station", two separators, then "Song". The status
        // lists online or offline (any non-zero status counts as online), current and unique
        // listeners, peak, max and bitrate, one per line. Null metadata, or the exact object
        // TrackMetadata.empty() returns (compared by identity), gives the plain title and an empty
        // status. Artist, album and year are always cleared, and onPrepareDialog hides empty
        // sections.
        if( metadata != null && metadata != TrackMetadata.empty() ) {
            String lineSeparator = System.getProperty( "line.separator" );
            if( metadata.getSongTitle().length() > 0 ) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append( metadata.getStatus() != 0 ? getString( R.string.metadata_status_online )
                            : getString( R.string.metadata_status_offline ) ).append( lineSeparator )
                    .append( getString( R.string.metadata_current_listeners,
                            Integer.valueOf( metadata.getCurrentListeners() ),
                            Integer.valueOf( metadata.getUniqueListeners() ) ) ).append( lineSeparator )
                    .append( getString( R.string.metadata_peak_listeners,
                            Integer.valueOf( metadata.getPeakListeners() ) ) ).append( lineSeparator )
                    .append( getString( R.string.metadata_max_listeners,
                            Integer.valueOf( metadata.getMaxListeners() ) ) ).append( lineSeparator )
                    .append( getString( R.string.metadata_bitrate,
                            Integer.valueOf( metadata.getBitrate() ) ) ).toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * @param uri
     * The track URI.
     *
     * @return
     * True if the track has been downloaded to the cache.
     */
    boolean isCached( String uri ) {
        // The checks short-circuit, so a missing cache service or an empty URI returns false
        // without touching the file system; otherwise the cache file for the URI must exist on
        // disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File( audioCacheService.getFilePath( uri ) ).exists();
    }

    /**
     * Hand a newly loaded playlist to the service, keeping the service's
     * current track selected in it.
     *
     * @param newPlaylist
     * The newly loaded playlist.
     */
    void updateServicePlaylist( Playlist newPlaylist ) {
        // If the service has no playlist, newPlaylist is handed over directly. If the service's
        // playlist is neither identical to this screen's old one nor the same playlist as
        // newPlaylist, the method returns without handing anything over. Otherwise, when not
        // identical, it picks an index: the service's current index if that still points at the
        // service's current item, else the item's position in newPlaylist, by item and then by
        // URI. An index newPlaylist accepts becomes its current index. The service's state is
        // copied onto newPlaylist before setPlaylist and refresh.
        if( audioService != null && newPlaylist != null ) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if( servicePlaylist != null ) {
                Playlist.checkState();
                if( !servicePlaylist.isIdenticalTo( playlist ) ) {
                    if( !servicePlaylist.isSamePlaylist( newPlaylist ) ) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // For example, if the service's playlist has index 3 but item 3 is no longer
                    // the service's current item, that item is searched for in newPlaylist; if it
                    // is found at 5, then 5 becomes current. Not finding it, or having no current
                    // item, gives -1.
                    if( index == -1
                            || !AudioItem.isSame( servicePlaylist.getItem( index ), audioService.getCurrentItem() ) ) {
                        AudioItem curTrack = audioService.getCurrentItem();
                        if( curTrack != null ) {
                            // Where the current track is in the new playlist
                            index = newPlaylist.indexOf( curTrack );
                            if( index == -1 ) {
                                index = newPlaylist.indexOfUri( curTrack.getUri() );
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if( newPlaylist.isValidIndex( index ) ) {
                        newPlaylist.setCurrentIndex( index );
                    }
                }
                newPlaylist.setPlayerState( audioService.getState() );
            }
            audioService.setPlaylist( newPlaylist );
            audioService.refresh();
        }
    }

    /**
     * Update the "shuffle" indicator to match a shuffle mode.
     *
     * @param mode
     * The {@link PlayOrder} that determines which indicator to show.
     */
    void updateShuffleIndicator( PlayOrder mode ) {
        // Any order other than SHUFFLE shows the off icon; a layout without the indicator is
        // skipped.
        ImageView iv = (ImageView)findViewById( R.id.indicator_shuffle );
        if( iv != null ) {
            switch( mode ) {
                case SEQUENTIAL:
                    iv.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_off ) );
                    break;
                case SHUFFLE:
                    iv.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_on ) );
                    break;
                default: {
                    iv.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_off ) );
                    break;
                }
            }
        }
    }

    /**
     * Set the playlist shuffle mode and update the indicator.
     *
     * @param mode
     * The new shuffle mode.
     *
     * @param toastMsg
     * The "shuffle is [on|off]" message to display to the user,
     * or null.
     */
    private void setShuffleMode( PlayOrder mode, String toastMsg ) {
        // Make the playlist's mode the user's selection. If toggling shuffle on,
        // shuffle the playlist.
        Playlist playlist1 = null, playlist2 = null;

        // Our playlist
        if( playlist != null ) {
            // This playlist is shuffled first, so the service's playlist below can skip its own
            // shuffle when hasSameOrder reports the two already match.
            playlist1 = playlist;
            playlist1.setPlayOrder( mode );
            if( mode == PlayOrder.SHUFFLE ) {
                playlist1.shuffle();
            }
        }

        // The service's playlist
        if( audioService != null ) {
            playlist2 = audioService.getPlaylist();
        }
        if( playlist2 != null ) {
            playlist2.setPlayOrder( mode );
            if( mode == PlayOrder.SHUFFLE ) {
                // The service's playlist is reshuffled only when there is no local playlist or its
                // order differs from the local one.
                if( playlist1 == null || !playlist2.hasSameOrder( playlist1 ) ) {
                    playlist2.shuffle();
                }
            }
        }
        updateShuffleIndicator( mode );
        SharedPreferences prefs = getSharedPreferences( "com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE );
        if( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if( editor != null ) {
                // The mode is stored by constant name under PLAYLIST_MODE, which getShuffleMode
                // parses back with valueOf. commit writes synchronously, so an immediate read sees
                // the new value.
                editor.putString( "PLAYLIST_MODE", mode.name() );
                editor.commit();
            }
        }
        if( toastMsg != null && toastMsg.length() > 0 ) {
            showToast( toastMsg );
        }
    }

    /**
     * Set the repeat indicator to match a playlist mode.
     *
     * @param repeatMode
     * The {@link RepeatMode} that determines which indicator to show.
     */
    void updateRepeatIndicator( RepeatMode repeatMode ) {
        ImageView iv = (ImageView)findViewById( R.id.indicator_repeat );
        if( iv != null ) {
            // Each RepeatMode has its own icon, and an unlisted value falls back to the off icon.
            switch( repeatMode ) {
                case OFF:
                    iv.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_off ) );
                    break;
                case ONE_TRACK:
                    iv.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_one ) );
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_all ) );
                    break;
                default: {
                    iv.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_off ) );
                    break;
                }
            }
        }
    }

    /**
     * Persist and set the current playlist repeat mode.
     *
     * @param repeatMode
     * The repeat mode.
     *
     * @param toastMsg
     * The repeating-1; repeating-many; or not repeating message.
     */
    private void setRepeatMode( RepeatMode repeatMode, String toastMsg ) {
        // Unlike shuffle, the service is told through its own setRepeatMode rather than by editing
        // its playlist. The mode is then stored by name under REPEAT_MODE for getRepeatMode.
        if( audioService != null ) {
            audioService.setRepeatMode( repeatMode );
        }
        if( playlist != null ) {
            playlist.setRepeatMode( repeatMode );
        }
        updateRepeatIndicator( repeatMode );
        SharedPreferences prefs = getSharedPreferences( "com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE );
        if( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if( editor != null ) {
                editor.putString( "REPEAT_MODE", repeatMode.name() );
                editor.commit();
            }
        }
        if( toastMsg != null && toastMsg.length() > 0 ) {
            showToast( toastMsg );
        }
    }

    /**
     * Show either the play or the pause button.
     *
     * @param playing
     * True to show the pause button if this playlist is active.
     */
    void updatePlayPauseButtons( boolean playing ) {
        // Pause shows only when playing and this screen's playlist is the service's one; otherwise
        // play shows, so playback from another playlist never shows pause here. When both buttons
        // exist, exactly one is visible. Each lookup is cached after the first successful find.
        boolean pauseVisible = playing && isPlaylistActive();
        if( playButton == null ) {
            playButton = (ImageButton)findViewById( R.id.play );
        }
        if( playButton != null ) {
            if( pauseVisible ) {
                playButton.setVisibility( View.GONE );
            }
            else {
                playButton.setVisibility( View.VISIBLE );
            }
        }
        if( pauseButton == null ) {
            pauseButton = (ImageButton)findViewById( R.id.pause );
        }
        if( pauseButton != null ) {
            if( pauseVisible ) {
                pauseButton.setVisibility( View.VISIBLE );
            }
            else {
                pauseButton.setVisibility( View.GONE );
            }
        }
    }

    /**
     * @param html
     * The stream status HTML address.
     *
     * @return
     * True if the passed html is different than the last html.
     */
    boolean isNewHtml( String html ) {
        // A null address is never new; with lastHtml still null, any non-null address counts as
        // new.
        return html != null && !html.equals( lastHtml );
    }

    /**
     * Start the player service playing a track from this playlist
     *
     * @param index
     * The index of the track to play
     */
    void playTrack( int index ) {
        // The current index is set first, so the service sees it when it is given this playlist
        // below.
        if( playlist != null ) {
            playlist.setCurrentIndex( index );
        }
        // The item is read through the list adapter at the same index. With no item, or no
        // service, only the playlist's current index changes.
        AudioItem item = (AudioItem)getListAdapter().getItem( index );
        if( item != null ) {
            if( audioService != null ) {
                // Set the service playlist to our playlist
                audioService.setPlaylist( playlist );
                audioService.refresh();
                // Auto-play is turned off, then the play action goes out as a started-service
                // intent carrying the track index, so the service keeps running apart from the
                // binding.
                audioService.setAutoPlay( false );
                Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
                intent.putExtra( "com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index );
                startService( intent );
                // Clearing the view makes the next setTrackTitle look it up again, and it makes
                // updatePlaybackUi reload the title from the service.
                trackTitleView = null;
                // When the service is not bound yet, the same intent is used to bind it; when it
                // is bound, the UI is refreshed now.
                if( !serviceBound ) {
                    bindRequested = true;
                    bindService( intent, playerConnection, Context.BIND_AUTO_CREATE );
                }
                else {
                    // Update the playback UI
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Show a toast message.
     *
     * @param msg
     * The toast message.
     */
    private void showToast( String msg ) {
        // One Toast is kept and reused with new text, instead of a new toast being created for
        // each message; a null or empty message shows nothing.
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
     * @param type
     * The type of sound to set (one of <code>RingtoneManager.TYPE_RINGTONE</code>,
     * <code>RingtoneManager.TYPE_NOTIFICATION</code> or
     * <code>RingtoneManager.TYPE_ALARM</code>)
     *
     * @return
     * The label to associate with the type.
     */
    private String getSoundTypeLabel( int type ) {
        String retVal;
        // Any other type throws IllegalArgumentException. The only callers are setSoundFromTrack
        // and its error paths, which get their types from context-menu groups 1 to 3.
        switch( type ) {
            case RingtoneManager.TYPE_RINGTONE:
                retVal = getString( R.string.ringtone );
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                retVal = getString( R.string.notification_sound );
                break;
            case RingtoneManager.TYPE_ALARM:
                retVal = getString( R.string.alarm_sound );
                break;
            default: {
                throw new IllegalArgumentException( "Invalid type: " + type );
            }
        }
        return retVal;
    }

    /**
     * Set the total time text.
     *
     * @param text
     * The string to set, e.g. "0:00"
     */
    private void setTotalTimeText( String text ) {
        // The view is found on first use and cached; if the layout has no total-time view, the
        // text is dropped.
        if( timeTotal == null ) {
            timeTotal = (TextView)findViewById( R.id.time_total );
        }
        if( timeTotal != null ) {
            timeTotal.setText( text );
        }
    }

    /**
     * Set the elapsed time text.
     *
     * @param text
     * The time text to set.
     */
    final void setCurrentTimeText( String text ) {
        // timeCurrent is shared with the receivers, which also toggle its visibility around the
        // blink ticker.
        if( timeCurrent == null ) {
            timeCurrent = (TextView)findViewById( R.id.time_current );
        }
        if( timeCurrent != null ) {
            timeCurrent.setText( text );
        }
    }

    /**
     * Build the playlist and ask the PlaylistManager to expand and save it.
     */
    final void expandPlaylist() {
        // The intent carries only resource ids and the file name, so the built playlist, with the
        // stored shuffle and repeat modes, goes into the manager's static holder before the
        // service starts. SAVE_AFTER_EXPANDING asks the manager to store the result in the JSON
        // file that loadPlaylist reads. The progress indicator stays on until the receiver sees
        // PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
        Intent intent = new Intent( "com.DraleRo.OumKalthoum.Audio94035.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio94035_PlaylistManager.class );
        Playlist playlist = new PlaylistExpander( this ).setId( "Audio94035/playlist_527128_499528_94035" )
                .setSource( PlaylistSource.AUTOMATIC ).setPlayOrder( this.getShuffleMode() )
                .setRepeatMode( this.getRepeatMode() ).setOwner( this.getClass().getName() ).build();
        if (playlist != null) {
            Audio94035_PlaylistManager.setPlaylist(playlist);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94035_track_files);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94035_track_titles);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94035_track_descriptions);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94035_track_types);
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94035_playlist.json");
            intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            this.showProgressIndicator();
        } else {
            // If the expander gives no playlist, the list is refilled from whatever playlist is
            // already held, possibly none.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(this.getListView());
        }
    }

    /**
     * Set the track title text.
     *
     * @param text
     * The text to show.
     */
    final void setTrackTitle( String text ) {
        // statusText mirrors the shown title. The receivers compare it with the no-track string,
        // and it is saved across restarts.
        statusText = text;
        if( trackTitleView == null ) {
            trackTitleView = (TextView)findViewById( R.id.track_title );
        }
        if( trackTitleView != null ) {
            trackTitleView.setText( text );
        }
    }

    /**
     * @return
     * The playlist repeat mode.
     */
    final RepeatMode getRepeatMode() {
        // The stored name wins. When nothing is stored, the default name OFF is parsed, so the
        // playlist and service fallbacks below run only if no preferences object is returned. A
        // stored name that matches no RepeatMode makes valueOf throw IllegalArgumentException.
        RepeatMode mode = null;

        SharedPreferences prefs = getSharedPreferences( "com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE );
        if( prefs != null ) {
            String modeName = prefs.getString( "REPEAT_MODE", RepeatMode.OFF.name() );
            mode = RepeatMode.valueOf( modeName );
        }
        if( mode == null ) {
            if( playlist != null ) {
                mode = playlist.getRepeatMode();
            }
            else if( audioService != null ) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Return the current shuffle mode.
     */
    final PlayOrder getShuffleMode() {
        // Works like getRepeatMode, but with the PLAYLIST_MODE key and a default of SEQUENTIAL; a
        // stored name that matches no PlayOrder makes valueOf throw.
        PlayOrder mode = null;

        SharedPreferences prefs = getSharedPreferences( "com.DraleRo.OumKalthoum.AudioActivity", MODE_PRIVATE );
        if( prefs != null ) {
            String modeName = prefs.getString( "PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name() );
            mode = PlayOrder.valueOf( modeName );
        }
        if( mode == null ) {
            if( playlist != null ) {
                mode = playlist.getPlayOrder();
            }
            else if( audioService != null ) {
                mode = audioService.getPlayOrder();
            }
            else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Store the list position and playlist state in persistent storage.
     */
    private void saveListPosition() {
        // Stores the first visible row and its top offset in pixels, which is negative when the
        // row is partly scrolled off (e.g. -20), so refreshList can pass the same pair to
        // setSelectionFromTop. The player state and current index go to the same activity-private
        // preferences when a playlist exists.
        int i, top = 0;
        i = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt( 0 );
        if( v != null ) {
            top = v.getTop();
        }
        SharedPreferences prefs = getPreferences( MODE_PRIVATE );
        if( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if( editor != null ) {
                editor.putInt( "listIndex", i );
                editor.putInt( "listTop", top );
                if( playlist != null ) {
                    editor.putString( "playerState", playlist.getPlayerState().name() );
                    editor.putInt( "currentTrack", playlist.getCurrentIndex() );
                }
                editor.commit();
            }
        }
    }

    /**
     * @return
     * True if this activity's playlist is the active playlist in the service.
     */
    final boolean isPlaylistActive() {
        // False while the service is unbound or no playlist exists. Every broadcast to the
        // player-service receiver, and the pause button's visibility, depends on this.
        boolean retVal = false;
        if( audioService != null && playlist != null )
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            retVal = playlist.isSamePlaylist( servicePlaylist );
        }
        return retVal;
    }

    /**
     * @return
     * True if the device has telephony (or the TelephonyManager is unavailable).
     */
    private boolean hasPhone() {
        // A missing TelephonyManager counts as having a phone, so the ringtone option stays
        // available; only PHONE_TYPE_NONE turns it off.
        TelephonyManager tm = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Create a new intent for a Share menu choice.
     */
    private Intent createShareIntent() {
        // The text comes from the first source that works: the service's now-playing text (unless
        // it is the no-track string) plus the URI for items that show it; else this playlist's
        // current item through formatNowPlaying; else "listening to" the app title.
        String nowPlaying = "";
        if( audioService != null && audioService.hasTrack() ) {
            String title = audioService.getNowPlayingText();
            if( title != null && title.length() > 0 && !title.equals( getString( R.string.no_track ) ) ) {
                nowPlaying = getString( R.string.listening_to, title );
            }
            AudioItem item = audioService.getCurrentItem();
            if( item != null && item.showsUri() ) {
                if( nowPlaying.length() > 0 ) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        }
        else if( playlist != null ) {
            if( playlist.getCurrentIndex() != -1 ) {
                nowPlaying = formatNowPlaying( playlist.getCurrentItem() );
            }
        }
        // For example, with nothing playing and no current index, the shared text names the app.
        if( nowPlaying.length() == 0 ) {
            nowPlaying = getString( R.string.listening_to, ThemeHelper.getAppTitle( this, themeIndex ) );
        }
        Intent intent = new Intent( Intent.ACTION_SEND );
        intent.setType( "text/plain" );
        intent.putExtra( Intent.EXTRA_TEXT, nowPlaying );
        return intent;
    }

    /**
     * Show the "refresh" indicator
     */
    private void showProgressIndicator() {
        // The menu may not exist yet, for example when onCreate starts a load. progressPending
        // then makes onCreateOptionsMenu show the indicator, and it is saved across restarts.
        if( refreshMenuItem != null ) {
            refreshMenuItem.setActionView( R.layout.actionbar_indeterminate_progress );
            progressPending = false;
        }
        else {
            // The menu isn't there yet; show the indicator once it is
            progressPending = true;
        }
    }

    /**
     * Hide the "refresh" indicator
     */
    final void hideProgressIndicator() {
        // Clearing progressPending also cancels a show that was waiting for the menu, so a load
        // that finishes first leaves no spinner.
        if( refreshMenuItem != null ) {
            refreshMenuItem.setActionView( null );
        }
        progressPending = false;
    }

    /**
     * Initialize or update the playback UI when a service-initiated
     * change occurs.
     */
    final void updatePlaybackUi() {
        // The seek bar is looked up on every call because onStop clears the reference. Controls
        // are enabled only for the active playlist; otherwise the bar is disabled and the buttons
        // are left as they are.
        seekBar = (SeekBar)findViewById( R.id.seekbar );
        if( seekBar != null ) {
            boolean enableSeekbar = false;
            if( audioService != null ) {
                if( isPlaylistActive() )
                    enableSeekbar = true;
            }
            if( enableSeekbar ) {
                seekBar.setEnabled( true );
                // The seek bar's maximum is the duration, so positions from the service and from
                // POSITION_CHANGED broadcasts share its units.
                if( audioService.hasTrack() ) {
                    int seekMax = audioService.getDuration();
                    seekBar.setMax( seekMax );
                    if( trackTitleView == null ) {
                        setTrackTitle( audioService.getNowPlayingText() );
                    }
                    int seekPos = audioService.getPosition();
                    // A position or duration of -1 resets the matching text to 0:00 rather than
                    // formatting it.
                    if( seekPos != -1 ) {
                        seekBar.setProgress( seekPos );
                        setCurrentTimeText( TimeFormatter.format( seekPos ) );
                    }
                    else {
                        seekBar.setProgress( 0 );
                        setCurrentTimeText( "0:00" );
                    }
                    int posMsecs = audioService.getDuration();
                    if( posMsecs != -1 ) {
                        setTotalTimeText( TimeFormatter.format( posMsecs ) );
                    }
                    else {
                        setTotalTimeText( "0:00" );
                    }
                    if( audioService.isPlaying() ) {
                        // The updater is posted one second later and only while playing, so a
                        // paused track's bar stays still.
                        seekBar.postDelayed( progressUpdater, 1000 );
                    }
                }
                else {
                    seekBar.setProgress( 0 );
                }
                // A new listener is attached on each call and replaces the previous one.
                seekBar.setOnSeekBarChangeListener( new SeekBarListener7( this ) );
    
                updatePlayPauseButtons( audioService.isPlaying() );
            }
            else {
                seekBar.setEnabled( false );
            }
        }
    }

    /**
     * Persist the current playlist using a service.
     */
    final void savePlaylist() {
        // The playlist goes through the manager's static holder, set just before the service
        // starts, and is written to the same file that loadPlaylist reads. onStop calls this for
        // expandable playlists unless a save is already running.
        Intent intent = new Intent( "com.DraleRo.OumKalthoum.Audio94035.PlaylistManager.action.SAVE", null, this,
                Audio94035_PlaylistManager.class );
        intent.putExtra( "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94035_playlist.json" );
        Audio94035_PlaylistManager.setPlaylist( playlist );
        startService( intent );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
        super.onActivityResult( requestCode, resultCode, intent );
    }

    @Override
    public void onBackPressed() {
        // The ad manager is notified before the default back handling runs.
        AdManager.onActivityPostResume( this );
        super.onBackPressed();
    }

    /**
     * Handle clicks on the music control buttons
     */
    @Override
    public void onClick( View view ) {
        // Play first makes this playlist the service's playlist, then sends the play action with
        // this playlist's current index, or 0 when there is no playlist, and player type 0.
        if( view != null ) {
            switch( view.getId() ) {
                case R.id.play: {
                    if( audioService != null ) {
                        // Set the service playlist to our playlist
                        audioService.setPlaylist( playlist );
                        audioService.refresh();
                        Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
                        int trackIndex = 0;
                        if( playlist != null ) {
                            trackIndex = playlist.getCurrentIndex();
                        }
                        intent.putExtra( "com.DraleRo.OumKalthoum.extra.TRACK_INDEX", trackIndex );
                        intent.putExtra( "com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0 );
                        startService( intent );
                    }
                    break;
                }
                // Pause and stop go to whatever the service is playing, with no check that this
                // playlist is the active one.
                case R.id.pause: {
                    if( audioService != null ) {
                        Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
                        startService( intent );
                    }
                    break;
                }
                case R.id.stop: {
                    if( audioService != null ) {
                        Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
                        startService( intent );
                    }
                    break;
                }
                // isPlaylistActive being true guarantees audioService is non-null. While another
                // playlist, or none, is active in the service, previous and next only move this
                // playlist's current index and redraw the rows, without starting playback; with no
                // playlist an error toast shows.
                case R.id.prev: {
                    boolean playlistActive = isPlaylistActive();
                    if( playlistActive ) {
                        Intent intent = new Intent( audioService.getPrevAction(), null, this, audioService.getClass() );
                        startService( intent );
                    }
                    else if( playlist != null ) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if( adapter != null ) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                    }
                    break;
                }
                case R.id.next: {
                    boolean playlistActive = isPlaylistActive();
                    if( playlistActive ) {
                        Intent intent = new Intent( audioService.getNextAction(), null, this, audioService.getClass() );
                        startService( intent );
                    }
                    else if( playlist != null ) {
                        playlist.moveToNext( TrackChangeReason.MANUAL );
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if( adapter != null ) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                    }
                    break;
                }
                // Toggles the order: SEQUENTIAL becomes SHUFFLE, and any other order becomes
                // SEQUENTIAL, with a short toast saying which.
                case R.id.indicator_shuffle_box: {
                    PlayOrder curMode = getShuffleMode();
                    PlayOrder newMode;
                    String msg;
                    if( curMode == PlayOrder.SEQUENTIAL ) {
                        newMode = PlayOrder.SHUFFLE;
                        msg = getString( R.string.audio_shuffle_is_on );
                    }
                    else {
                        newMode = PlayOrder.SEQUENTIAL;
                        msg = getString( R.string.audio_shuffle_is_off );
                    }
                    setShuffleMode( newMode, msg );
                    break;
                }
                case R.id.indicator_repeat_box: {
                    // Cycle off -> one track -> all tracks -> off
                    RepeatMode curMode = getRepeatMode();
                    RepeatMode newMode;
                    String msg;
    
                    switch( curMode ) {
                        case OFF:
                            newMode = RepeatMode.ONE_TRACK;
                            msg = getString( R.string.repeating_current_song );
                            break;
                        case ONE_TRACK:
                            newMode = RepeatMode.ALL_TRACKS;
                            msg = getString( R.string.repeating_all_songs );
                            break;
                        case ALL_TRACKS:
                            newMode = RepeatMode.OFF;
                            msg = getString( R.string.repeat_is_off );
                            break;
                        // An unlisted mode changes nothing and shows no toast.
                        default:
                            newMode = null;
                            msg = null;
                            break;
                    }
                    if( newMode != null ) {
                        setRepeatMode( newMode, msg );
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handle a choice from the track context menu.
     *
     * @param menuItem
     * The chosen context item.
     */
    @Override
    public boolean onContextItemSelected( android.view.MenuItem menuItem ) {
        boolean retVal;

        // The item id holds the list position given in onCreateContextMenu, and the group id picks
        // the action. Adding indexOffset gives the playlist index; with offset 0, position 4 is
        // track 4. An id of -1, and any unknown group, go to the superclass.
        int rl = menuItem.getItemId();
        if( rl != -1 ) {
            int idx = indexOffset + rl;
            switch( menuItem.getGroupId() )
            {
                case 1: {
                    // The enabled flags are checked here as well as when the menu is built.
                    if( ringtoneEnabled ) {
                        setSoundFromTrack( idx, RingtoneManager.TYPE_RINGTONE );
                    }
                    break;
                }
                case 2: {
                    if( notificationEnabled ) {
                        setSoundFromTrack( idx, RingtoneManager.TYPE_NOTIFICATION );
                    }
                    break;
                }
                case 3: {
                    if( alarmEnabled ) {
                        setSoundFromTrack( idx, RingtoneManager.TYPE_ALARM );
                    }
                    break;
                }
                case 4: {
                    // Builds the same plain-text SEND intent as createShareIntent, but from the
                    // chosen track, falling back to the app title when the text is empty.
                    if( shareEnabled ) {
                        Intent intent = null;
                        if( playlist != null ) {
                            AudioItem track = playlist.getItem( idx );
                            if( track != null ) {
                                String nowPlaying = this.formatNowPlaying( track );
                                if( nowPlaying.length() == 0 ) {
                                    nowPlaying = this.getString( R.string.listening_to,
                                            ThemeHelper.getAppTitle( this, this.themeIndex ) );
                                }
                                intent = new Intent( Intent.ACTION_SEND );
                                intent.setType( "text/plain" );
                                intent.putExtra( Intent.EXTRA_TEXT, nowPlaying );
                            }
                            else {
                                Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
                            }
                        }
                        else {
                            Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                        }
                        if( intent != null ) {
                            startActivity( intent );
                        }
                    }
                    break;
                }
                case 6: {
                    if( playlist != null ) {
                        AudioItem item = playlist.getItem( idx );
                        if( item != null ) {
                            item.getSource().isLiveStream();
                            // Saved in onSaveInstanceState
                            pendingItem = item;
                            // Dialog 3 is the "getting track info" progress dialog;
                            // onPrepareDialog starts the metadata fetch for pendingItem.
                            showDialog( 3 );
                        }
                    }
                    break;
                }
                // Groups 11 and 12 download a cacheable track that is not a live stream, and
                // differ only in the auto-play flag, which is true for 11. Without a bound cache
                // service, the request goes to the cache service as a DOWNLOAD intent.
                case 11: {
                    if( playlist != null ) {
                        AudioItem item = playlist.getItem( idx );
                        if( item != null && item.isCacheable() && !item.getSource().isLiveStream() ) {
                            if( audioCacheService != null ) {
                                audioCacheService.startDownload( item.getUri(), false, true );
                            }
                            else {
                                Intent intent = new Intent( "com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class );
                                intent.putExtra( "com.DraleRo.OumKalthoum.extra.FROM_URI", item.getUri() );
                                intent.putExtra( "com.DraleRo.OumKalthoum.extra.AUTOPLAY", true );
                                startService( intent );
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if( playlist != null ) {
                        AudioItem item = playlist.getItem( idx );
                        if( item != null && item.isCacheable() && !item.getSource().isLiveStream() ) {
                            if( audioCacheService != null ) {
                                audioCacheService.startDownload( item.getUri(), false, false );
                            }
                            else {
                                Intent intent = new Intent( "com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class );
                                intent.putExtra( "com.DraleRo.OumKalthoum.extra.FROM_URI", item.getUri() );
                                intent.putExtra( "com.DraleRo.OumKalthoum.extra.AUTOPLAY", false );
                                startService( intent );
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs the bound cache service; when it is unbound, nothing happens.
                case 13: {
                    if( playlist != null && audioCacheService != null ) {
                        AudioItem item = playlist.getItem( idx );
                        if( item != null ) {
                            audioCacheService.cancelDownload( item.getUri() );
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the chosen track.
                case 14: {
                    playTrack( idx );
                    break;
                }
                case 15: {
                    playTrack( idx );
                    break;
                }
                // Pause (16) and stop (17) act only when the chosen row is the current track of
                // this playlist while it is active in the service.
                case 16: {
                    if( audioService != null && playlist != null ) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean playlistActive = playlist.isSamePlaylist( servicePlaylist );
                        if( playlistActive && playlist.isCurrentIndex( idx ) ) {
                            audioService.refresh();
                            audioService.setAutoPlay( false );
                            Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
                            startService( intent );
                        }
                    }
                    break;
                }
                case 17: {
                    if( audioService != null && playlist != null ) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean playlistActive = playlist.isSamePlaylist( servicePlaylist );
                        if( playlistActive && playlist.isCurrentIndex( idx ) ) {
                            audioService.refresh();
                            audioService.setAutoPlay( false );
                            Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
                            startService( intent );
                        }
                    }
                    break;
                }
                // Resets the track's saved position to 0. For the current track of the active
                // playlist, the player also seeks to 0. For other tracks, only the cache service's
                // stored progress is reset, which needs the service bound. Rows are redrawn only
                // when something changed.
                case 18: {
                    if( audioService != null && playlist != null ) {
                        boolean changed;
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean playlistActive = playlist.isSamePlaylist( servicePlaylist );
                        if( playlistActive && playlist.isCurrentIndex( idx ) ) {
                            audioService.refresh();
                            audioService.setAutoPlay( false );
                            audioService.seekTo( 0 );
                            if( audioCacheService != null ) {
                                audioCacheService.setProgress( playlist.getUriAt( idx ), 0 );
                            }
                            changed = true;
                        }
                        else if( audioCacheService != null ) {
                            audioCacheService.setProgress( playlist.getUriAt( idx ), 0 );
                            changed = true;
                        }
                        else {
                            changed = false;
                        }
                        if( changed ) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached copy directly or, when the cache service is unbound, through
                // a DELETE intent.
                case 19: {
                    if( playlist != null ) {
                        AudioItem item = playlist.getItem( idx );
                        if( item != null ) {
                            if( audioCacheService != null ) {
                                audioCacheService.deleteCache( item.getUri() );
                            }
                            else {
                                Intent intent = new Intent( "com.DraleRo.OumKalthoum.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class );
                                intent.putExtra( "com.DraleRo.OumKalthoum.extra.FROM_URI", item.getUri() );
                                startService( intent );
                            }
                        }
                    }
                    break;
                }

                default:
                    return super.onContextItemSelected( menuItem );
            }
            // Any handled group consumes the event, even when its action did nothing.
            retVal = true;
        }
        else {
            retVal = super.onContextItemSelected( menuItem );
        }

        return retVal;
    }

    @Override
    public void onCreate( Bundle icicle ) {
        super.onCreate( icicle );
        setContentView( R.layout.audio_list );

        // The music controls stub is inflated in place, and NO_ID leaves the inflated root with
        // its own layout id. If inflation gives null, the stub is hidden.
        ViewStub vs = (ViewStub)findViewById( R.id.music_controls );
        if( vs != null ) {
            vs.setLayoutResource( R.layout.music_controls );
            vs.setInflatedId( View.NO_ID );
            View inflatedView = vs.inflate();
            if( inflatedView != null )
            {
                TextView text = (TextView)inflatedView.findViewById( R.id.track_title );
                if( text != null ) {
                    // A color string that fails to parse leaves the title's default color.
                    try {
                        text.setTextColor( ColorParser.parseColor( "#bebebe" ) );
                    }
                    catch( IllegalArgumentException ex ) {
                    }
                }
            }
            else {
                vs.setVisibility( View.GONE );
            }
        }
        // Each control in the bar routes to onClick, which switches on the view id; controls
        // missing from the layout are skipped.
        if( playButton == null )
        {
            playButton = (ImageButton)findViewById( R.id.play );
        }
        if( playButton != null ) {
            playButton.setOnClickListener( this );
        }
        if( pauseButton == null )
        {
            pauseButton = (ImageButton)findViewById( R.id.pause );
        }
        if( pauseButton != null ) {
            pauseButton.setOnClickListener( this );
        }
        ImageButton prevButton = (ImageButton)findViewById( R.id.prev );
        if( prevButton != null ) {
            prevButton.setOnClickListener( this );
        }
        ImageButton nextButton = (ImageButton)findViewById( R.id.next );
        if( nextButton != null ) {
            nextButton.setOnClickListener( this );
        }
        View shuffleButton = findViewById( R.id.indicator_shuffle_box );
        if( shuffleButton != null ) {
            shuffleButton.setOnClickListener( this );
        }
        View repeatButton = findViewById( R.id.indicator_repeat_box );
        if( repeatButton != null ) {
            repeatButton.setOnClickListener( this );
        }
        // themeIndex is looked up once per instance, then reused for the action bar theme in
        // onStart and for the share text.
        if( themeIndex == -1 ) {
            themeIndex = ThemeHelper.getThemeId( this );
        }
        ActionBar bar = getSupportActionBar();
        if( bar != null ) {
            boolean showHomeAsUp = Audio94035.homeAsUpHelper.shouldUseHomeAsUp( this, "list" );
            ThemeHelper.setupActionBar( bar, false, showHomeAsUp );
            ThemeHelper.applyTheme( this, bar, this.themeIndex );
        }
        ListView lv = getListView();
        // Registering the list makes long presses build the menu in onCreateContextMenu.
        registerForContextMenu( lv );

        backgroundImage = (ImageView)findViewById( R.id.background_image );
        if( backgroundImage != null ) {
            ImageLoader.loadImage( backgroundImage, this.getResources(), R.drawable.audio94035_background_image );
        }
        boolean hasTrackInfo = false;

        // A non-null icicle means re-creation. The track-info dialog state, the pending metadata
        // item, the title text and the progress and refresh flags are restored from the keys
        // written in onSaveInstanceState.
        if( icicle != null ) {
            showingTrackInfo = icicle.getBoolean( "ShowingTrackInfo" );

            lastHtml = icicle.getString( "LastBad7Html" );
            String skipMsg = "got mLastBad7Html: " + lastHtml;
            pendingItem = icicle.getParcelable( "GettingTrackInfo" );

            // hasTrackInfo is true when the info dialog was showing or a fetch was pending, and it
            // lowers the load age limit below to 0.
            hasTrackInfo = showingTrackInfo || pendingItem != null;

            trackInfoTitle = icicle.getString( "TrackInfoTitle" );
            trackInfoAlbum = icicle.getString( "TrackInfoAlbum" );
            trackInfoArtist = icicle.getString( "TrackInfoArtist" );
            trackInfoYear = icicle.getString( "TrackInfoYear" );
            trackInfoShoutcast = icicle.getString( "TrackInfoShoutcast" );
            trackInfoDescription = icicle.getString( "TrackInfoDescription" );
            trackInfoScrollY = icicle.getInt( "TrackInfoScrollY", 0 );
            statusText = icicle.getString( "StatusText" );
            if( statusText != null ) {
                setTrackTitle( statusText );
            }
            progressPending = icicle.getBoolean( "StartProgressWhenActionReady" );
            needRefreshAction = icicle.getBoolean( "NeedRefreshAction" );
            playlistExpandable = icicle.getBoolean( "PlaylistIsExpandable" );
        }
        // refreshList's autoplay applies only to a fresh start, not to re-creation.
        scrollToCurrent = icicle == null;

        // With no loaded playlist, an expandable source is loaded asynchronously and the list
        // fills when the receiver gets the result, while any other source is built at once from
        // the four resource arrays. With one already loaded, a fresh start only sets the
        // refresh-action flag, and the spinner shows while the manager is still working.
        boolean playlistLoaded = Audio94035_PlaylistManager.isPlaylistLoaded( this );
        if( !playlistLoaded ) {
            playlistExpandable = Playlist.isExpandable( this,
                    R.array.Audio94035_track_types, R.array.Audio94035_track_files );
            if( playlistExpandable ) {
                // We'll be showing progress
                needRefreshAction = true;
                // 24 hours, or no age limit while track info is shown
                long minAge = !showingTrackInfo && !hasTrackInfo ? 86400000L : 0L;
                loadPlaylist( minAge );
            }
            else {
                PlaylistExpander expander = new PlaylistExpander( this );
                playlist = expander.setId( "Audio94035/playlist_527128_499528_94035" )
                                .setTracks( this, R.array.Audio94035_track_files, R.array.Audio94035_track_titles,
                                R.array.Audio94035_track_descriptions, R.array.Audio94035_track_types )
                                .setSource( PlaylistSource.AUTOMATIC )
                                .setPlayOrder( getShuffleMode() ).setRepeatMode( getRepeatMode() )
                                .setOwner( getClass().getName() ).build();
                refreshList( lv );
            }
        }
        else {
            if( icicle == null ) {
                playlistExpandable = Playlist.isExpandable( this,
                        R.array.Audio94035_track_types, R.array.Audio94035_track_files );
                needRefreshAction = playlistExpandable;
            }
            if( Audio94035_PlaylistManager.isWorking( this ) ) {
                showProgressIndicator();
            }
        }
        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );
        AdManager.showBanner( this, (LinearLayout)findViewById( R.id.contentLayout ) );
        ThemeHelper2.apply( this );
    
        Display display = ( (WindowManager)getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        if( display != null ) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Create the context menu for the selected track
     *
     * @param menu
     * The context menu to populate.
     *
     * @param view
     * The affected view.
     *
     * @param menuInfo
     * The position of the selected menu item.
     */
    @Override
    public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo ) {
        super.onCreateContextMenu( menu, view, menuInfo );
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Menu item ids carry the list position, not the playlist index; onContextItemSelected
        // adds indexOffset back. Items appear only for a valid index: track info needs an item,
        // the ringtone option also needs telephony, and notification, alarm and share follow their
        // flags.
        int idx = info.position + indexOffset;

        if( playlist != null && playlist.isValidIndex( idx ) ) {
            AudioItem track = playlist.getItem( idx );
            if( track != null ) {
                menu.setHeaderTitle( track.getTitle() );
                menu.add( 6, info.position,
                        0, R.string.audio_context_menu_track_info );
            }
            else {
                menu.setHeaderTitle( R.string.audio_context_menu_title );
            }
            if( ringtoneEnabled && hasPhone() ) {
                menu.add( 1,
                        info.position, 0, R.string.audio_context_menu_ringtone );
            }
            if( notificationEnabled ) {
                menu.add( 2,
                        info.position, 0, R.string.audio_context_menu_notification_sound );
            }
            if( alarmEnabled ) {
                menu.add( 3,
                        info.position, 0, R.string.audio_context_menu_alarm_sound );
            }
            if( shareEnabled ) {
                menu.add( 4,
                        info.position, 0, R.string.audio_context_menu_share );
            }
        }
    }

    /**
     * Create the about, track info and "getting track info" dialogs.
     *
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog( int id ) {
        // Id 0 is the about dialog. Id 2 is the track info dialog, whose view is kept in
        // trackInfoView for onPrepareDialog to fill. Id 3 is an indeterminate progress dialog with
        // a cancel listener. Other ids go to the superclass.
        Dialog dialog = null;
        switch( id ) {
            case 0:
                dialog = AboutDialogBuilder.buildAboutDialog( this );
                break;
            case 2:
            {
                LayoutInflater factory = LayoutInflater.from( this );
                trackInfoView = factory.inflate( R.layout.audio_track_info, null );
                AlertDialog.Builder builder = new AlertDialog.Builder( this )
                        .setTitle( R.string.track_info_dialog_title )
                        .setView( trackInfoView )
                        .setPositiveButton( android.R.string.ok, new DialogClickListener4( this ) )
                        .setOnCancelListener( new DialogCancelListener6( this ) );
                dialog = builder.create();
                break;
            }
            case 3:
                dialog = new ProgressDialog( this );
                ((ProgressDialog)dialog).setMessage( getString( R.string.getting_track_info ) );
                ((ProgressDialog)dialog).setIndeterminate( true );
                dialog.setOnCancelListener( new CacheTaskCancelListener( this ) );
                break;
            default:
                dialog = super.onCreateDialog( id );
                break;
        }
        return dialog;
    }

    /**
     * Create our options menu.
     *
     * @param menu
     * The menu in which to set the options.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // The share provider gets its intent only here, so its text reflects the track playing
        // when the menu was created.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate( R.menu.audio_list_options_menu, menu );
        if( showShareAction ) {
            MenuItem shareItem = menu.findItem( R.id.share );
            if( shareItem != null ) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if( shareProvider != null ) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareProvider.setShareIntent( shareIntent );
                }
            }
        }
        else {
            menu.removeItem( R.id.share );
        }
        inflater.inflate( R.menu.default_options_menu, menu );
        // The refresh item exists only when needRefreshAction is set; a show requested before the
        // menu existed is replayed here through progressPending.
        if( needRefreshAction ) {
            refreshMenuItem = menu.findItem( R.id.refresh );
            if( progressPending ) {
                this.showProgressIndicator();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem( R.id.refresh );
        }
        return super.onCreateOptionsMenu( menu );
    }

    /**
     * Cancel the track info task and release the service and the background image.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed( this );

        super.onDestroy();

        // The running metadata task is cancelled (interrupting it if it is running) and forgotten,
        // and the pending item is cleared, so no fetch stays tied to this instance. The background
        // drawables are detached from their view.
        if( trackInfoTask != null ) {
            trackInfoTask.cancel( true );
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;

        if( backgroundImage != null ) {
            backgroundImage.setImageDrawable( null );
            backgroundImage.setBackgroundDrawable( null );
            backgroundImage = null;
        }
    }

    /**
     * Play the selected track.
     */
     @Override
     protected void onListItemClick( ListView lv, View v, int position, long id ) {
         // Tapping a row plays it; the position plus indexOffset gives the playlist index, and a
         // negative result is ignored.
         int i = indexOffset + position;
         if( i >= 0 ) {
             playTrack( i );
         }
         super.onListItemClick( lv, v, position, id );
     }

    /**
     * Handle options menu choices.
     *
     * @param item
     * The chosen menu item.
     *
     * @return
     * True if the selection was handled.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean retVal = false;

        int itemId = item.getItemId();
        switch( itemId ) {
            case R.id.stop: {
                if( audioService != null ) {
                    Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
                    startService( intent );
                }
                retVal = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved first because a successful expansion ends in
                // refreshList, which restores that saved position.
                saveListPosition();
                expandPlaylist();
                retVal = true;
                break;
            }
            case R.id.share: {
                Intent shareIntent = createShareIntent();
                this.startActivity( shareIntent );
                retVal = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode( PlayOrder.SHUFFLE, null );
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode( PlayOrder.SEQUENTIAL, null );
                break;
            }
            // Repeat items count as handled only when a playlist exists; otherwise they go on to
            // the theme helper and the superclass.
            case R.id.repeat_mode_off: {
                if( playlist != null ) {
                    setRepeatMode( RepeatMode.OFF, null );
                    retVal = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if( playlist != null ) {
                    setRepeatMode( RepeatMode.ONE_TRACK, null );
                    retVal = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if( playlist != null ) {
                    setRepeatMode( RepeatMode.ALL_TRACKS, null );
                    retVal = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                if( playlist != null ) {
                    AudioService svc = audioService;
                }
                Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
                retVal = true;
                break;
            }
        }
        // Unhandled items go to ThemeHelper first, then to the superclass.
        if( !retVal ) {
            if( ThemeHelper.handleOptionsItem( this, item ) ) {
                retVal = true;
            } else {
                retVal = super.onOptionsItemSelected(item);
            }
        }
        return retVal;
    }

    /**
     * Save the list position.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused( this );

        super.onPause();

        // Saving here means refreshList can restore the scroll position after any restart;
        // configChanging is cleared, and onRetainNonConfigurationInstance sets it.
        saveListPosition();
        configChanging = false;
    }

    /**
     * Prepare a dialog to be shown.
     *
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog( int id, Dialog dialog ) {
        super.onPrepareDialog( id, dialog );
        switch( id ) {
            case 2:
                // Nothing is filled unless the dialog is flagged as showing and onCreateDialog has
                // created its view.
                if (!showingTrackInfo || trackInfoView == null) {
                    return;
                }
                TextView txt = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (txt != null) {
                    // An empty or missing title shows the track_has_no_title string instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        txt.setText(trackInfoTitle);
                    }
                    else {
                        txt.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Each optional section below (artist, album, year, stream status, description)
                // shows its heading, rule and text only when its string is non-empty, and hides
                // all three otherwise.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View underline = trackInfoView.findViewById(R.id.artist_line);
                txt = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoArtist);
                        txt.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                underline = trackInfoView.findViewById(R.id.album_line);
                txt = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoAlbum);
                        txt.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                underline = trackInfoView.findViewById(R.id.year_line);
                txt = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoYear);
                        txt.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                underline = trackInfoView.findViewById(R.id.shoutcast_line);
                txt = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoShoutcast);
                        txt.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                underline = trackInfoView.findViewById(R.id.description_line);
                txt = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoDescription);
                        txt.setVisibility(View.VISIBLE);

                        // The runnable is posted to the scroll view, so it runs after the current
                        // UI work, once the new description text is in place.
                        ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if( sv != null ) {
                            sv.post( new ScrollToPositionRunnable9(this, sv) );
                        }
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                // Live streams fetch status by URI only when the address differs from lastHtml,
                // and otherwise post empty metadata at once. Asset tracks read metadata from the
                // asset's file descriptor, and other tracks from their URI. Each started task is
                // stored in trackInfoTask so onDestroy can cancel it.
                AudioItem item = pendingItem;
                
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        String uriString = item.getUri();
        
                        // A repeated address skips the network fetch, and postTrackInfo sends the
                        // empty metadata straight to the UI thread.
                        if (isNewHtml(uriString)) {
                            pendingItem = item;
        
                            ItemPlaybackListener3 callback = new ItemPlaybackListener3( this, item );
                            MetadataTask2 task = new MetadataTask2(callback);
                            trackInfoTask = task;
                            task.execute(item.getUri());
                        }
                        else {
                            postTrackInfo( item, TrackMetadata.empty() );
                        }
                    }
                    else {
                        pendingItem = item;
                        TrackInfoCallback12 callback = new TrackInfoCallback12( this, item );

                        // Assets are opened through the asset manager under the playlist's folder
                        // path, as built below.
                        if (item.isAsset()) {
                            MetadataExtractTask task = new MetadataExtractTask(callback);
                            trackInfoTask = task;
                            try {
                                String uriString = item.getUri();
                                String folder = playlist != null ? playlist.getFolder() : "Audio94035/playlist_527128_499528_94035";
                                // Asset paths are prefixed by the playlist folder when it is
                                // non-empty, e.g. folder "audio" and URI "a.mp3" give
                                // "audio/a.mp3". Before the playlist is loaded, its id is the folder.
                                String path = folder != null && !"".equals(folder) ? folder + "/" + uriString : uriString;
                                task.execute(getAssets().openFd(path));
                            }
                            catch(IOException ex) {
                                ex.printStackTrace();

                                trackInfoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post( new TrackLoadedRunnable2(this, item) );
                                }
                            }
                        }
                        else {
                            MetadataLoadTask task = new MetadataLoadTask(callback);
                            trackInfoTask = task;
                            task.execute(item.getUri());
                        }
                    }
                }
                else {
                    // With no pending item, an error runnable is posted instead of starting a
                    // fetch.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorRunnable9(this));
                    }
                }
                break;
        }
    }

    /**
     * Check the menu options that match the playlist
     * shuffle and repeat mode.
     *
     * @param menu
     * The menu to update.
     */
    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
        // The radio-style submenus are checked from the stored modes each time the menu is
        // prepared, so they follow the current preferences; an unlisted repeat mode checks "off".
        MenuItem menuItem = menu.findItem( R.id.shuffle_mode );
        if( menuItem != null ) {
            SubMenu submenu = menuItem.getSubMenu();
            if( submenu != null ) {
                PlayOrder mode = getShuffleMode();
                int id = mode == PlayOrder.SEQUENTIAL
                    ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                menuItem = submenu.findItem( id );
    
                if( menuItem != null ) {
                    menuItem.setChecked( true );
                }
            }
        }
        menuItem = menu.findItem( R.id.repeat_mode );
        if( menuItem != null ) {
            SubMenu submenu = menuItem.getSubMenu();
            if( submenu != null ) {
                RepeatMode mode = getRepeatMode();
                int menuId;
    
                switch( mode ) {
                    case OFF:
                        menuId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuId = R.id.repeat_mode_off;
                        break;
                }
                menuItem = submenu.findItem( menuId );
    
                if( menuItem != null ) {
                    menuItem.setChecked( true );
                }
            }
        }
        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from the background, an expandable playlist follows the manager's status:
        // EXPANDED reruns the expansion, SAVED reloads the saved file, and any other status does
        // nothing.
        if( playlistExpandable ) {
            AdManager.isEnabled();

            PlaylistStatus status = Audio94035_PlaylistManager.getStatus( this );
            if( status == PlaylistStatus.EXPANDED ) {
                expandPlaylist();
            }
            else if( status == PlaylistStatus.SAVED ) {
                // 24 hours
                loadPlaylist( 86400000L );
            }
        }
    }

    @Override
    protected void onRestoreInstanceState( Bundle icicle ) {
        super.onRestoreInstanceState( icicle );
        // The list's scroll state is held until onResume, which applies it once and then clears
        // it.
        listState = icicle.getParcelable( "listState" );
    }

    @Override
    protected void onResume() {
        super.onResume();
        if( listState != null ) {
            getListView().onRestoreInstanceState( listState );
            listState = null;
        }
        AdManager.onActivityResumed( this );
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the flag again.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);

        // onCreate and onRestoreInstanceState read back the keys written here. pendingItem is
        // written only when non-null, so its absence restores as null. The dialog's scroll offset
        // is written only while the track info dialog is showing and has a scroll view; otherwise
        // onCreate reads 0.
        listState = getListView().onSaveInstanceState();
        icicle.putParcelable("listState", listState);
        if (pendingItem != null) {
            icicle.putParcelable("GettingTrackInfo", pendingItem);
        }
        icicle.putString("LastBad7Html", lastHtml);
        icicle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                icicle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        icicle.putString("TrackInfoTitle", trackInfoTitle);
        icicle.putString("TrackInfoAlbum", trackInfoAlbum);
        icicle.putString("TrackInfoArtist", trackInfoArtist);
        icicle.putString("TrackInfoYear", trackInfoYear);
        icicle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        icicle.putString("TrackInfoDescription", trackInfoDescription);
        icicle.putBoolean("StartProgressWhenActionReady", progressPending);
        icicle.putBoolean("NeedRefreshAction", needRefreshAction);
        icicle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        icicle.putString("StatusText", statusText);
    }

    /**
     * Bind to the service, register the receivers and refresh the UI.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted( this );
        ActionBar bar = getSupportActionBar();
        ThemeHelper.applyActionBarTheme( bar, themeIndex );
        playerType = PodcastPreferences.getPlaybackMode( this );

        // bindRequested prevents a second bind while one is pending. playTrack sets the same flag
        // when it binds, and onStop clears both flags after unbinding. The bind intent carries the
        // START action and player type 0.
        if( !serviceBound && !bindRequested ) {
            bindRequested = true;
            Intent intent = new Intent( "com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class );
            intent.putExtra( "com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0 );
            bindService( intent, playerConnection, Context.BIND_AUTO_CREATE );
        }
        // The cache service is bound too; its connection selects this screen's cache file.
        if (!needSearchIndicator) {
            // BIND_AUTO_CREATE creates the cache service if it is not running.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        // Receivers are created and registered only when absent; onStop unregisters them and
        // clears the references, so each start registers fresh ones. Each filter lists its actions
        // plus the default category.
        if( audioServiceReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter( "com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED" );
            intentFilter.addAction( "com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED" );
            intentFilter.addAction( "com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED" );
            intentFilter.addAction( "com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED" );
            intentFilter.addAction( "com.DraleRo.OumKalthoum.broadcast.ERROR" );
            intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
            audioServiceReceiver = new Audio94035$AudioServiceReceiver( this );
            if( audioServiceReceiver != null ) {
                registerReceiver( audioServiceReceiver, intentFilter );
            }
        }
        if( ringtoneReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter( "com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET" );
            intentFilter.addAction( "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR" );
            intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
            ringtoneReceiver = new Audio94035$SetRingtoneReceiver( this );
            if( ringtoneReceiver != null ) {
                registerReceiver( ringtoneReceiver, intentFilter );
            }
        }
        if( playlistReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter( "com.DraleRo.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_LOADED" );
            intentFilter.addAction( "com.DraleRo.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
            intentFilter.addAction( "com.DraleRo.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            intentFilter.addAction( "com.DraleRo.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
            intentFilter.addAction( "com.DraleRo.OumKalthoum.Audio94035.PlaylistManager.broadcast.ERROR" );
            intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
            playlistReceiver = new Audio94035$PlaylistManagerReceiver( this );
            if( playlistReceiver != null ) {
                registerReceiver( playlistReceiver, intentFilter );
            }
        }

        // The UI is refreshed with whatever service reference is held; when audioService is null,
        // the seek bar is disabled.
        updatePlaybackUi();
    }

    /**
     * Save the playlist, unbind from the service and unregister the receivers.
     *
     * @see #onStart()
     */
    @Override
    protected void onStop() {
        super.onStop();

        if( playlistExpandable ) {
            // So the playlist's up to date next time around
            if( !Audio94035_PlaylistManager.isSaving( this ) ) {
                savePlaylist();
            }
        }
        // A running cache refresh task is cancelled and dropped when the screen stops.
        if( loadTask != null ) {
            loadTask.cancel( true );
            loadTask = null;
        }
        // Unbinding happens only when serviceBound is set; both flags are reset so the next
        // onStart binds again.
        if( serviceBound ) {
            unbindService( playerConnection );
            serviceBound = false;
            bindRequested = false;
        }
        if (needSearchIndicator) {
            unbindService(cacheConnection);
            needSearchIndicator = false;
        }
        if( audioServiceReceiver != null ) {
            unregisterReceiver( audioServiceReceiver );
            audioServiceReceiver = null;
        }
        if( ringtoneReceiver != null ) {
            unregisterReceiver( ringtoneReceiver );
            ringtoneReceiver = null;
        }
        if( playlistReceiver != null ) {
            unregisterReceiver( playlistReceiver );
            playlistReceiver = null;
        }
        // View references are dropped so the next use looks them up again, and hiding the progress
        // indicator also clears any pending show.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        AdManager.onActivityStopped( this );
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }
}

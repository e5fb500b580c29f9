/*
 * Keeps one AudioPlayer and one playlist, and turns start commands into playback. onStartCommand
 * maps each action to play, resume, pause or stop. play picks a data source, broadcasts
 * TRACK_CHANGED, enters Preparing and calls prepareAsync. The player's callbacks drive the rest:
 * onPrepared starts the track, onCompletion advances the playlist and plays again, and onError
 * stops and reports. state changes only through setState, so the playlist's copy and the
 * STATE_CHANGED and NOW_PLAYING_TEXT_CHANGED broadcasts always follow it.
 */
package com.DraleRo.OumKalthoum;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Started and bound service that plays the playlist a screen hands it through AudioPlayer: a
 * track's cached copy when AudioCacheService holds one, an asset through its file descriptor, else
 * the stream. When a track ends it moves on by the playlist's repeat mode and play order. Every
 * change goes out as a broadcast with category DEFAULT.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Created in onCreate and released in onDestroy. Its listeners point back at this service, so
     * prepare, completion and error callbacks land in onPrepared, onCompletion and onError.
     */
    private AudioPlayer player;
    /**
     * Shared with the binding screen through setPlaylist. play keeps the playlist's current index
     * in step with the track it loads.
     */
    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * Assigned only in setState, which mirrors it into the playlist and broadcasts it.
     */
    private PlayerState state = PlayerState.Stopped;
    /**
     * Set by play from the data source it chose: false for a cached file or an asset, true for a
     * plain uri.
     */
    private boolean streaming;
    private boolean autoPlay;
    /**
     * Taken from the START action's extra, which defaults to 0, and sent with every STATE_CHANGED
     * broadcast.
     */
    private int playerType;
    /**
     * Set and cleared by cacheConnection. While it is null, play never uses a cached copy.
     */
    AudioCacheService cacheService;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    /**
     * A track downloaded with AUTOPLAY ("download and play") starts from its cached copy, if it is
     * in the playlist this service holds.
     */
    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The AUTOPLAY extra defaults to false, so DOWNLOADED or ALREADY_IN_CACHE broadcasts
            // without it are ignored. A uri missing from the playlist gives a negative index, and
            // then nothing plays.
            if (intent.getBooleanExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false) && playlist != null) {
                int index = playlist.indexOfUri(intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FROM_URI"));
                if (index >= 0) {
                    play(index);
                }
            }
        }
    };

    public final String getPlayAction() {
        return "com.DraleRo.OumKalthoum.audio.action.PLAY";
    }

    public final String getPauseAction() {
        return "com.DraleRo.OumKalthoum.audio.action.PAUSE";
    }

    public final String getStopAction() {
        return "com.DraleRo.OumKalthoum.audio.action.STOP";
    }

    public final String getNextAction() {
        return "com.DraleRo.OumKalthoum.audio.action.NEXT";
    }

    public final String getPrevAction() {
        return "com.DraleRo.OumKalthoum.audio.action.PREVIOUS";
    }

    /** Null until a screen hands one over. */
    public final Playlist getPlaylist() {
        return this.playlist;
    }

    public final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Called after setPlaylist: the playlist takes on the player state. */
    public final void refresh() {
        if (this.playlist != null) {
            this.playlist.setPlayerState(this.state);
        }
    }

    /** Set by a screen when it binds, cleared before each play, pause, stop or seek of the user. */
    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** The track last played, or null when none has been. */
    public final AudioItem getCurrentItem() {
        return this.currentItem;
    }

    public final PlayerState getState() {
        return this.state;
    }

    public final boolean isPlaying() {
        return this.state == PlayerState.Playing;
    }

    public final boolean isPaused() {
        return this.state == PlayerState.Paused;
    }

    public final boolean isStopped() {
        return this.state == PlayerState.Stopped;
    }

    /** Nothing played yet and auto-play asked for: a screen starts its first track. */
    public final boolean isIdle() {
        return this.autoPlay && this.currentItem == null;
    }

    /** A track is preparing, playing or paused. */
    public final boolean hasTrack() {
        return this.state != PlayerState.Stopped;
    }

    /** The current track's title, or "" when stopped. */
    public final String getNowPlayingText() {
        // The title is rebuilt in setState after each change, so a stop always broadcasts an empty
        // string.
        return hasTrack() ? this.currentItem.getTitle() : "";
    }

    /** True while the track comes from the network rather than a cached copy or an asset. */
    public final boolean isStreaming() {
        return this.streaming;
    }

    /** In ms; -1 when not known. */
    public final int getDuration() {
        return hasTrack() ? this.player.getDuration() : -1;
    }

    /** In ms; -1 when stopped. */
    public final int getPosition() {
        return hasTrack() ? this.player.getCurrentPosition() : -1;
    }

    public final void seekTo(int ms) {
        // The player decides whether seeking is allowed in its current state. If it is not, the
        // call does nothing and no POSITION_CHANGED goes out.
        if (this.player.isActionAllowed(PlayerAction.SEEK_TO)) {
            this.player.seekTo(ms);
            Intent broadcast = newBroadcast("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
            broadcast.putExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", ms);
            sendBroadcast(broadcast);
        }
    }

    public final void setRepeatMode(RepeatMode mode) {
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
    }

    public final RepeatMode getRepeatMode() {
        // Without a playlist the defaults OFF and SEQUENTIAL are reported, and setRepeatMode has
        // nothing to store into.
        return this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public final PlayOrder getPlayOrder() {
        return this.playlist != null ? this.playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    @Override
    public void onCreate() {
        this.player = new AudioPlayer();
        this.player.preparedListener = this;
        this.player.completionListener = this;
        this.player.errorListener = this;
        // The binding completes asynchronously, so cacheService stays null until
        // onServiceConnected. Tracks played before then skip the cache check.
        bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.AudioCache.broadcast.DOWNLOADED");
        filter.addAction("com.DraleRo.OumKalthoum.AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // From Android 13 a receiver registered at runtime must say whether it is exported.
        // RECEIVER_NOT_EXPORTED limits these cache broadcasts to ones from this app, and earlier
        // versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(this.cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(this.cacheReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service, through which callers reach
        // the public methods.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // START only records the player type and plays nothing.
        if ("com.DraleRo.OumKalthoum.audio.action.START".equals(action)) {
            this.playerType = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
        } else if ("com.DraleRo.OumKalthoum.audio.action.PLAY_IF_PAUSED".equals(action)) {
            AudioItem item = intent.getParcelableExtra("com.DraleRo.OumKalthoum.extra.AUDIO_ITEM");
            // Resumes only when paused on the same item as the intent's extra. A different item,
            // or any other state, is ignored.
            if (isPaused() && AudioItem.isSame(item, this.currentItem)) {
                resume();
            }
        } else if (getPlayAction().equals(action) && this.playlist != null) {
            // Without TRACK_INDEX the playlist's current index is used, so a plain PLAY resumes or
            // restarts the current track.
            int index = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", this.playlist.getCurrentIndex());
            // Play on the paused track resumes it; any other track starts from the beginning.
            if (isPaused() && AudioItem.isSame(this.playlist.getItem(index), this.currentItem)) {
                resume();
            } else {
                play(index);
            }
        } else if (getPauseAction().equals(action)) {
            // Ignored unless playing, so a pause during Preparing does not stop onPrepared from
            // starting the track.
            if (isPlaying()) {
                this.player.pause();
                setState(PlayerState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action) && this.playlist != null) {
            // The playlist chooses the next index. play then stops if that index is not valid.
            this.playlist.moveToNext(TrackChangeReason.MANUAL);
            play(this.playlist.getCurrentIndex());
        } else if (getPrevAction().equals(action) && this.playlist != null) {
            this.playlist.moveToPrevious();
            play(this.playlist.getCurrentIndex());
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redeliver a command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate's registration and binding before the player is released.
        unregisterReceiver(this.cacheReceiver);
        unbindService(this.cacheConnection);
        this.player.release();
    }

    /**
     * Starts the playlist's track at index from the beginning; an index past the end stops.
     */
    private void play(int index) {
        // An invalid index, for example one equal to the playlist size, ends in Stopped rather
        // than an exception.
        if (this.playlist == null || !this.playlist.isValidIndex(index)) {
            stop();
            return;
        }
        // The index and currentItem are updated before loading, so fail can still name the track
        // if loading throws.
        this.playlist.setCurrentIndex(index);
        this.currentItem = this.playlist.getItem(index);
        String uri = this.currentItem.getUri();
        // reset returns the player to idle so a new data source can be set, whatever state the
        // previous track left it in.
        this.player.reset();
        try {
            // A cached copy is used only if the service marks the uri cached and the file still
            // exists. A stale entry falls through to the asset or the stream.
            if (this.cacheService != null && this.cacheService.isCached(uri) && new File(this.cacheService.getFilePath(uri)).exists()) {
                this.player.setDataSource(this.cacheService.getFilePath(uri));
                this.streaming = false;
            } else if (this.currentItem.isAsset()) {
                // The asset path is the playlist folder, a slash, then the uri. For example,
                // folder songs and uri a.mp3 give songs/a.mp3.
                AssetFileDescriptor afd = getAssets().openFd(this.playlist.getFolder() + "/" + uri);
                // The offset and length pick the track out of the packed asset, and the descriptor
                // is closed once the player has taken the source.
                this.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                this.streaming = false;
            } else {
                this.player.setDataSource(uri);
                this.streaming = true;
            }
            // TRACK_CHANGED is sent before Preparing, so listeners can read the new current item
            // by the time the state change arrives.
            sendBroadcast(newBroadcast("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED"));
            setState(PlayerState.Preparing);
            // The track starts later, in onPrepared; until then the state stays Preparing.
            this.player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // An IOException or runtime exception from opening or setting the source ends in a
            // stop plus an ERROR broadcast.
            fail();
        }
    }

    private void resume() {
        this.player.start();
        setState(PlayerState.Playing);
    }

    private void stop() {
        // stop is valid only in some player states. Otherwise reset brings the player to idle, and
        // either way the state becomes Stopped.
        if (this.player.isActionAllowed(PlayerAction.STOP)) {
            this.player.stop();
        } else {
            this.player.reset();
        }
        setState(PlayerState.Stopped);
    }

    /** The track cannot be played: stop, and tell the screens why. */
    private void fail() {
        // The title is read first so it can be formatted into the error_playing string.
        String title = this.currentItem.getTitle();
        stop();
        Intent broadcast = newBroadcast("com.DraleRo.OumKalthoum.broadcast.ERROR");
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE", getString(R.string.error_playing, title));
        sendBroadcast(broadcast);
    }

    private void setState(PlayerState state) {
        this.state = state;
        if (this.playlist != null) {
            this.playlist.setPlayerState(state);
        }
        Intent broadcast = newBroadcast("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
        // The state is sent as its enum name, together with the player type recorded at START.
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.STATE", state.name());
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", this.playerType);
        sendBroadcast(broadcast);
        broadcast = newBroadcast("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT", getNowPlayingText());
        sendBroadcast(broadcast);
    }

    private static Intent newBroadcast(String action) {
        Intent broadcast = new Intent(action);
        // Every broadcast carries CATEGORY_DEFAULT, so a receiver's filter must list that category
        // to match.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        return broadcast;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs once prepareAsync completes; it starts the track and moves the state to Playing.
        resume();
    }

    /** Moves on by repeat mode and play order: the same track, the next, or stop after the last. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (this.playlist != null) {
            // The playlist picks the next index from its repeat mode and play order. play stops
            // when that index is not valid.
            this.playlist.moveToNext(TrackChangeReason.AUTOMATIC);
            play(this.playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}

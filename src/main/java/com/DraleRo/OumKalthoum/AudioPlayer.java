/*
 * Wraps an Android MediaPlayer with its own PlayerState2 state machine so that calls are checked
 * against the current state before they reach the player. Calls such as start, pause and seekTo
 * first record themselves through updateAction, then ask PlayerAction whether they are allowed in
 * the current state, and throw IllegalStateException if not. Queries such as getDuration return a
 * fallback value instead. The forwarder classes installed on each MediaPlayer move the state on
 * prepared, completion and error callbacks before passing them on to client listeners. For network
 * sources it keeps a wall-clock estimate of the position, used until the player reports a non-zero
 * position.
 */
package com.DraleRo.OumKalthoum;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class AudioPlayer {
    PlayerHandle owner;
    MediaPlayer player;
    /**
     * True for an http, https or rtsp path until the player reports a non-zero position; while
     * true, getCurrentPosition may return the estimate instead of the player's value.
     */
    boolean streaming;
    /**
     * Wall-clock milliseconds when a stream last started or was seeked while playing, or 0 while
     * its clock is stopped.
     */
    long playStartTime;
    /**
     * Stream position in ms built up from seeks and pauses; getCurrentPosition adds the running
     * time since playStartTime to it.
     */
    long positionOffset;
    DataSourceType sourceType = DataSourceType.NONE;
    String dataSource = "";
    /**
     * Most recent action whose shouldRecord() is true; volatile so readers on other threads see
     * the latest write.
     */
    volatile PlayerAction lastAction;
    /**
     * Written by the public methods and by the forwarder callbacks alike; volatile so each thread
     * sees the latest value.
     */
    volatile PlayerState2 state;
    /**
     * Client listeners, called by the forwarders after they update state; infoListener and
     * seekCompleteListener are attached to a new player in recreatePlayer.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    /**
     * Built once and attached to every MediaPlayer this class creates, so state tracking carries
     * over after recreatePlayer.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedForwarder(this);
    private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionForwarder(this);
    private MediaPlayer.OnErrorListener internalErrorListener = new ErrorForwarder(this);
    /**
     * Attached to a new player by recreatePlayer only when non-null.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private PlaybackListener playbackListener;
    private StateListener stateListener;

    AudioPlayer() {
        // Starts in IDLE with the forwarders installed, so setDataSource, which demands IDLE, can
        // be called right away.
        this.state = PlayerState2.IDLE;
        this.lastAction = PlayerAction.NONE;
        this.player = new MediaPlayer();
        this.player.setOnPreparedListener(this.internalPreparedListener);
        this.player.setOnCompletionListener(this.internalCompletionListener);
        this.player.setOnErrorListener(this.internalErrorListener);
    }

    private boolean isPreparing() {
        return this.state == PlayerState2.PREPARING;
    }

    /**
     * Discards the current MediaPlayer and starts over with a fresh one in IDLE, clearing the
     * recorded source; a null player is skipped, so this can follow release().
     */
    public final void recreatePlayer() {
        // releasing while preparing can block, so it is done on a separate thread
        if (isPreparing()) {
            new Thread(new PlayerReleaser(this.player)).start();
        } else {
            MediaPlayer mediaPlayer = this.player;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        this.player = new MediaPlayer();
        setState(PlayerState2.IDLE);
        // lastAction is reset directly, not through updateAction.
        this.lastAction = PlayerAction.NONE;
        if (this.playbackListener != null) {
            PlaybackListener playbackListener = this.playbackListener;
            PlayerAction action = PlayerAction.NONE;
        }
        this.sourceType = DataSourceType.NONE;
        this.dataSource = "";
        // A new MediaPlayer has none of the old listeners, so each is set again here; without this
        // no state change would follow prepare, completion or error.
        this.player.setOnPreparedListener(this.internalPreparedListener);
        this.player.setOnCompletionListener(this.internalCompletionListener);
        this.player.setOnErrorListener(this.internalErrorListener);
        if (this.bufferingListener != null) {
            this.player.setOnBufferingUpdateListener(this.bufferingListener);
        }
        if (this.infoListener != null) {
            this.player.setOnInfoListener(this.infoListener);
        }
        if (this.seekCompleteListener != null) {
            this.player.setOnSeekCompleteListener(this.seekCompleteListener);
        }
        if (this.videoSizeListener != null) {
            this.player.setOnVideoSizeChangedListener(this.videoSizeListener);
        }
    }

    public final void setVolume(float f, float f2) {
        // updateAction runs before the check, so a rejected call is still recorded as lastAction
        // when its action records.
        updateAction(PlayerAction.SET_VOLUME);
        if (isActionAllowed(PlayerAction.SET_VOLUME)) {
            this.player.setVolume(f, f2);
            return;
        }
        throw new IllegalStateException();
    }

    public final void seekTo(int i) {
        updateAction(PlayerAction.SEEK_TO);
        if (isActionAllowed(PlayerAction.SEEK_TO)) {
            this.player.seekTo(i);
            // For streams the seek target becomes the estimate base, and the clock restarts now
            // only if playing: seekTo(30000) while STARTED, with the player still reporting 0
            // after 2000 ms, gives 32000.
            if (this.streaming) {
                this.positionOffset = (long) i;
                this.playStartTime = this.state == PlayerState2.STARTED ? System.currentTimeMillis() : 0;
                return;
            }
            return;
        }
        throw new IllegalStateException();
    }

    final void updateAction(PlayerAction action) {
        if (action.shouldRecord()) {
            this.lastAction = action;
        }
        if (this.playbackListener != null) {
            PlaybackListener playbackListener = this.playbackListener;
        }
    }

    /**
     * A transition to the current state is ignored, so only real changes count.
     */
    final void setState(PlayerState2 playerState2) {
        if (playerState2 != this.state) {
            if (this.stateListener != null) {
                StateListener listener = this.stateListener;
            }
            this.state = playerState2;
        }
    }

    public final void setDataSource(String string) throws IOException {
        this.updateAction(PlayerAction.SET_DATA_SOURCE);
        // Checked directly against IDLE rather than through isActionAllowed.
        if (this.state != PlayerState2.IDLE) throw new IllegalStateException();
        try {
            this.player.setDataSource(string);
            this.sourceType = DataSourceType.PATH_OR_URL;
            this.dataSource = string;
            // streaming is computed after INITIALIZED is set because isNetworkSource requires
            // isActive, which is false in IDLE; swapped, every source would read as non-network.
            this.setState(PlayerState2.INITIALIZED);
            this.streaming = this.isNetworkSource();
            return;
        }
        catch (IllegalArgumentException illegalArgumentException) {
            // Any failure leaves ERROR, from which only reset or recreatePlayer bring the state
            // back to IDLE.
            this.setState(PlayerState2.ERROR);
            throw illegalArgumentException;
        }
        catch (IllegalStateException illegalStateException) {
            this.setState(PlayerState2.ERROR);
            throw illegalStateException;
        }
        catch (IOException iOException) {
            this.setState(PlayerState2.ERROR);
            throw iOException;
        }
    }

    public final void setLooping(boolean z) {
        updateAction(PlayerAction.SET_LOOPING);
        if (isActionAllowed(PlayerAction.SET_LOOPING)) {
            this.player.setLooping(z);
            return;
        }
        throw new IllegalStateException();
    }

    public final boolean isActive() {
        // STARTED is not listed, so a started player counts only while isPlaying says true; that
        // query also records IS_PLAYING through updateAction.
        return isPlaying() || isPaused() || this.state == PlayerState2.INITIALIZED || this.state == PlayerState2.PREPARING || this.state == PlayerState2.PREPARED || this.state == PlayerState2.PLAYBACK_COMPLETED;
    }

    public final boolean isActionAllowed(PlayerAction action) {
        return action.isAllowedIn(this.state);
    }

    public final boolean isNetworkSource() {
        // False for file descriptors and whenever isActive is false, including IDLE.
        if (isActive() && this.sourceType == DataSourceType.PATH_OR_URL) {
            String str = this.dataSource;
            // Case-insensitive scheme test; each length guard keeps substring in range, so "http"
            // with four characters is false while "HTTP:" matches.
            boolean z = str != null && (str.length() > 4 && "http:".equalsIgnoreCase(str.substring(0, 5))
                    || str.length() > 5 && "https:".equalsIgnoreCase(str.substring(0, 6))
                    || str.length() > 4 && "rtsp:".equalsIgnoreCase(str.substring(0, 5)));
            if (z) {
                return true;
            }
        }
        return false;
    }

    public final boolean isPlaying() {
        updateAction(PlayerAction.IS_PLAYING);
        // Outside the allowed states it answers false without touching the player.
        return isActionAllowed(PlayerAction.IS_PLAYING) ? this.player.isPlaying() : false;
    }

    public final boolean isPaused() {
        return this.state == PlayerState2.PAUSED;
    }

    public final void pause() {
        updateAction(PlayerAction.PAUSE);
        if (isActionAllowed(PlayerAction.PAUSE)) {
            this.player.pause();
            // A stream's running time is folded into the offset and its clock stopped: with an
            // offset of 30000, started 5000 ms ago, the offset becomes 35000.
            if (this.streaming) {
                long j = this.playStartTime;
                if (j > 0) {
                    this.positionOffset += System.currentTimeMillis() - j;
                    this.playStartTime = 0;
                }
            }
            setState(PlayerState2.PAUSED);
            return;
        }
        throw new IllegalStateException();
    }

    public final void reset() {
        // Not gated by isActionAllowed: it resets from any state and always ends in IDLE.
        updateAction(PlayerAction.RESET);
        this.player.reset();
        // The streaming flag itself is left for the next setDataSource to recompute.
        if (this.streaming) {
            this.playStartTime = 0;
            this.positionOffset = 0;
        }
        setState(PlayerState2.IDLE);
    }

    public final synchronized void release() {
        // Captured before setState(RELEASING), which would make isPreparing false and release the
        // player on this thread.
        boolean isPreparing = isPreparing();
        updateAction(PlayerAction.RELEASE);
        setState(PlayerState2.RELEASING);
        if (isPreparing) {
            new Thread(new PlayerReleaser(this.player)).start();
        } else {
            this.player.release();
        }
        setState(PlayerState2.RELEASED);
        // recreatePlayer checks for this null before it releases anything.
        this.player = null;
    }

    public final int getCurrentPosition() {
        updateAction(PlayerAction.GET_CURRENT_POSITION);
        if (!isActionAllowed(PlayerAction.GET_CURRENT_POSITION)) {
            // 0 when the position may not be queried in the current state.
            return 0;
        }
        if (this.streaming) {
            // streams may report 0 for a while; estimate from the seek offset and wall-clock time
            int currentPosition = this.player.getCurrentPosition();
            // A non-zero report means the player knows its position, so the estimate is dropped
            // and streaming is turned off for the rest of this source.
            if (currentPosition != 0) {
                this.positionOffset = 0;
                this.playStartTime = 0;
                this.streaming = false;
                return currentPosition;
            } else if (this.positionOffset > 0 || this.playStartTime > 0) {
                long currentTimeMillis;
                long j = this.positionOffset;
                // Elapsed time counts only while the clock runs: an offset of 10000, started 4000
                // ms ago, gives 14000; while paused it gives 10000.
                if (this.playStartTime > 0) {
                    currentTimeMillis = System.currentTimeMillis() - this.playStartTime;
                } else {
                    currentTimeMillis = 0;
                }
                return (int) (j + currentTimeMillis);
            } else {
                // Nothing seeked or started yet, so the reported 0 is returned.
                return currentPosition;
            }
        }
        return this.player.getCurrentPosition();
    }

    /**
     * The asset form of setDataSource: allowed only in IDLE, and a failure moves state to ERROR.
     */
    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        updateAction(PlayerAction.SET_DATA_SOURCE);
        if (this.state != PlayerState2.IDLE) throw new IllegalStateException();
        try {
            this.player.setDataSource(fd, offset, length);
        } catch (IOException | RuntimeException e) {
            setState(PlayerState2.ERROR);
            throw e;
        }
        // Set only after the player accepted the descriptor; a descriptor is never treated as a
        // stream, so its position always comes straight from the player.
        this.sourceType = DataSourceType.FILE_DESCRIPTOR;
        this.dataSource = "";
        this.streaming = false;
        setState(PlayerState2.INITIALIZED);
    }

    public final void prepareAsync() {
        updateAction(PlayerAction.PREPARE_ASYNC);
        if (isActionAllowed(PlayerAction.PREPARE_ASYNC)) {
            this.player.prepareAsync();
            // PREPARING lasts until PreparedForwarder sets PREPARED or ErrorForwarder sets ERROR;
            // meanwhile release and recreatePlayer free the player on a separate thread.
            setState(PlayerState2.PREPARING);
            return;
        }
        throw new IllegalStateException();
    }

    public final void start() {
        updateAction(PlayerAction.START);
        if (isActionAllowed(PlayerAction.START)) {
            this.player.start();
            if (this.streaming) {
                // the stream clock runs again from now, on top of positionOffset
                this.playStartTime = System.currentTimeMillis();
            }
            setState(PlayerState2.STARTED);
            return;
        }
        throw new IllegalStateException();
    }

    public final void stop() {
        updateAction(PlayerAction.STOP);
        if (isActionAllowed(PlayerAction.STOP)) {
            this.player.stop();
            // The stream clock is cleared whatever the streaming flag says, unlike in reset.
            this.playStartTime = 0;
            this.positionOffset = 0;
            setState(PlayerState2.STOPPED);
            return;
        }
        throw new IllegalStateException();
    }

    /**
     * -1 where the duration is not known, as MediaPlayer reports for streams.
     */
    public final int getDuration() {
        updateAction(PlayerAction.GET_DURATION);
        // Also -1, without touching the player, in states where GET_DURATION isn't allowed.
        return isActionAllowed(PlayerAction.GET_DURATION) ? this.player.getDuration() : -1;
    }
}

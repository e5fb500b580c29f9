/*
 * Each constant pairs a MediaPlayer call with whether it is recorded and the PlayerState2 values
 * in which it is legal. isAllowedIn checks a state by scanning that array.
 */
package com.DraleRo.OumKalthoum;

import static com.DraleRo.OumKalthoum.PlayerState2.*;

/**
 * Calls AudioPlayer makes on its MediaPlayer, each with the states the platform player accepts it
 * in. Queries are not recorded as the last action.
 */
public enum PlayerAction {
    /**
     * NONE, RESET and RELEASE list no states, so isAllowedIn returns false for them in every
     * state.
     */
    NONE(false),
    SET_VOLUME(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    SEEK_TO(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    SET_DATA_SOURCE(true, IDLE),
    SET_LOOPING(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    IS_PLAYING(false, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    PAUSE(true, STARTED, PAUSED, PLAYBACK_COMPLETED),
    RESET(true),
    RELEASE(true),
    GET_CURRENT_POSITION(false, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    PREPARE_ASYNC(true, INITIALIZED, STOPPED),
    START(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    STOP(true, PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED),
    GET_DURATION(false, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED);

    private final boolean record;
    private final PlayerState2[] allowed;

    PlayerAction(boolean record, PlayerState2... allowed) {
        this.record = record;
        this.allowed = allowed;
    }

    public final boolean shouldRecord() {
        return this.record;
    }

    /**
     * For example, START in PAUSED returns true, but PREPARE_ASYNC in PREPARED returns false
     * because only INITIALIZED and STOPPED are listed for it.
     */
    public final boolean isAllowedIn(PlayerState2 state) {
        for (PlayerState2 s : this.allowed) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }
}

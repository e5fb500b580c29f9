/*
 * Holds four lookup tables, for play order, playlist status, player state and repeat mode, each
 * indexed by a constant's ordinal and holding a case number from 1 upward. The static block fills
 * them in order, and a constant left unassigned keeps 0, which matches no case.
 */
package com.DraleRo.OumKalthoum;

// Maps enum constants to the case indices used by switch statements.
final class PlayModeSwitchMap2 {
    /**
     * This table is sized inline from PlayOrder; the other three are created in the static block
     * just before they are filled.
     */
    static final int[] PLAY_MODE = new int[PlayOrder.values().length];
    static final int[] PLAYLIST_ERROR;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;

    static {
        // Catching NoSuchFieldError lets a constant that no longer exists leave its slot at 0
        // instead of failing class initialisation.
        try {
            PLAY_MODE[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAY_MODE[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1, 2 and 3; any other status stays
        // 0.
        PLAYLIST_ERROR = new int[PlaylistStatus.values().length];
        try {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // For example, PlayerState.Playing maps to 3, and any state besides the four listed maps
        // to 0.
        PLAYER_STATE = new int[PlayerState.values().length];
        try {
            PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3 in declaration order.
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}

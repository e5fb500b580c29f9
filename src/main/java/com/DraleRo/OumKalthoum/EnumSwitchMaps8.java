/*
 * Maps enum ordinals to small case numbers so a switch can run over plain ints: each table is
 * sized to its enum, listed constants get 1 to 4 in the order written, and any constant not listed
 * keeps 0. Each store sits in its own try, so a constant missing at run time raises
 * NoSuchFieldError that skips only that entry.
 */
package com.DraleRo.OumKalthoum;

// Ordinal lookup tables for switches over enums.
final class EnumSwitchMaps8 {
    static final int[] shuffleMode = new int[PlayOrder.values().length];
    static final int[] playlistError;
    static final int[] playerState;
    static final int[] repeatMode;

    static {
        try {
            shuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            shuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        playlistError = new int[PlaylistStatus.values().length];
        try {
            playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        playerState = new int[PlayerState.values().length];
        try {
            // Example: PlayerState.Paused maps to 4, so a switch on playerState[state.ordinal()]
            // reaches case 4, while an unlisted state gives 0 and falls to default.
            playerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            playerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            playerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        try {
            playerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) { }
        repeatMode = new int[RepeatMode.values().length];
        try {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
    }
}

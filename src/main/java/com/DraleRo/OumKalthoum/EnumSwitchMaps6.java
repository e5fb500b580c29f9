/*
 * Builds lookup tables once, when the class loads, that turn an enum value into a fixed small case
 * number. Each array is sized by its enum's values().length and indexed by ordinal. Example:
 * PlayerStateMapping[PlayerState.Paused.ordinal()] is 4, and
 * RepeatModeMapping[RepeatMode.OFF.ordinal()] is 1.
 */
package com.DraleRo.OumKalthoum;

final class EnumSwitchMaps6 {
    /**
     * Numbering starts at 1, so 0, the array default, only ever means that an ordinal has no
     * entry.
     */
    static final int[] ShuffleModeMapping = new int[PlayOrder.values().length];
    static final int[] PlaylistErrorMapping;
    static final int[] PlayerStateMapping;
    static final int[] RepeatModeMapping;

    static {
        // Each entry has its own try because naming a constant that is missing from the enum at
        // runtime throws NoSuchFieldError. That entry is then skipped and stays 0, while the
        // remaining entries still fill in.
        try {
            ShuffleModeMapping[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ShuffleModeMapping[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        PlaylistErrorMapping = new int[PlaylistStatus.values().length];
        try {
            PlaylistErrorMapping[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            PlaylistErrorMapping[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            PlaylistErrorMapping[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError unused5) {
        }
        PlayerStateMapping = new int[PlayerState.values().length];
        try {
            PlayerStateMapping[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            PlayerStateMapping[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError unused7) {
        }
        try {
            PlayerStateMapping[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError unused8) {
        }
        try {
            PlayerStateMapping[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError unused9) {
        }
        RepeatModeMapping = new int[RepeatMode.values().length];
        try {
            RepeatModeMapping[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError unused10) {
        }
        try {
            RepeatModeMapping[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError unused11) {
        }
        try {
            RepeatModeMapping[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError unused12) {
        }
    }
}

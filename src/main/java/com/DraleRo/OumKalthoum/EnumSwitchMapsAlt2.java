/*
 * Holds the same ordinal-to-case tables as EnumSwitchMaps7 for PlayOrder, PlaylistStatus,
 * PlayerState and RepeatMode, numbering each listed constant from 1 so a switch can use an int
 * index. Slots never assigned remain 0 and fall through to a switch's default. Because every store
 * is wrapped on its own, a constant absent at run time drops only its own entry through the caught
 * NoSuchFieldError.
 */
package com.DraleRo.OumKalthoum;

final class EnumSwitchMapsAlt2 {
    /**
     * One slot per PlayOrder constant; SEQUENTIAL gets 1 and SHUFFLE gets 2.
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;

    static {
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        // The table is built from PlaylistStatus; statuses other than the three ERROR_ constants
        // read 0.
        $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // Example: PlayerState.Playing has value 3 here, so looking up its ordinal gives case 3.
        $SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        // The three repeat modes map to 1, 2 and 3, and any other constant added later stays 0.
        $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}

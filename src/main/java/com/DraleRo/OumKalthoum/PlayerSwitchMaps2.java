/*
 * Fills four int tables once, when the class loads, indexed by enum ordinal. They turn PlayOrder,
 * PlaylistStatus, PlayerState and RepeatMode constants into case numbers counting from 1, so a
 * switch branches on a fixed number rather than on declared order. A constant not listed keeps 0.
 * PlaylistSwitchMaps holds an identical, separate set, so a change to one of these enums needs
 * checking in both.
 */
package com.DraleRo.OumKalthoum;

// Ordinal lookup tables for switches over these enums
final class PlayerSwitchMaps2 {
    /**
     * Sized from values().length so every ordinal has a slot; if SEQUENTIAL had ordinal 0 and
     * SHUFFLE ordinal 1, the table would end as [1, 2].
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaybackOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaylistErrorType;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;

    static {
        // Each entry has its own try. If a NoSuchFieldError is raised because the constant no
        // longer exists when the class loads, only that slot stays 0 and the rest are still
        // filled.
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaybackOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaybackOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        // Every PlaylistStatus gets a slot, but only the three error states get 1 to 3. Any other
        // status reads 0 and matches none of those cases.
        $SwitchMap$com$DraleRo$OumKalthoum$PlaylistErrorType = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        // Preparing, Stopped, Playing and Paused become 1 to 4 in that order, whatever order
        // PlayerState declares them in.
        $SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        // OFF, ONE_TRACK and ALL_TRACKS become 1, 2 and 3. Any RepeatMode constant added later
        // reads 0 until an entry is added here.
        $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
    }
}

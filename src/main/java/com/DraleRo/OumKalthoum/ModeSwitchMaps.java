/*
 * Lookup arrays from enum ordinal to case number for PlayOrder, PlaylistStatus, PlayerState and
 * RepeatMode, used to switch on those enums. Every array has one slot per enum constant. Listed
 * constants get 1, 2, 3 and so on in the order they are stored, and unlisted ones read 0. Every
 * store is guarded by its own NoSuchFieldError catch, so if a named constant no longer exists its
 * slot stays 0 and class loading carries on. The arrays are built once by the static block and
 * never written afterwards.
 */
package com.DraleRo.OumKalthoum;

final class ModeSwitchMaps {
    /**
     * Sized by PlayOrder.values().length; SEQUENTIAL gives 1 and SHUFFLE gives 2.
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Its keys are PlaylistStatus ordinals; ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING give
     * 1, 2 and 3.
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;

    static {
        // A separate try per store means only the failing constant is skipped.
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }
        // Allocated just before it is filled so its length matches PlaylistStatus.values().
        $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError2) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError3) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError4) {
        }
        // For example, a switch on PlayerState.Paused reads slot Paused.ordinal() and gets 4.
        $SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError5) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError6) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError7) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError localNoSuchFieldError8) {
        }
        // Any RepeatMode constant besides the three below reads 0, which matches no case.
        $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError9) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError10) {
        }
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError11) {
        }
    }
}

/*
 * Holds four static int arrays, each indexed by an enum constant's ordinal, that map the listed
 * constants to case numbers counting up from 1; code that switches on these enums reads its case
 * number from the array. Each array is sized to its enum's values().length, so any constant not
 * listed keeps the slot value 0. The names are used as they stand: the ShuffleMode table is
 * indexed by PlayOrder and the PlaylistError table by PlaylistStatus.
 */
package com.DraleRo.OumKalthoum;

// Ordinal lookup tables for switches over the player enums.
final class PlayModeSwitchMap
{
    /**
     * Only this table is sized in its declaration; the other three are created inside the static
     * block, each just before it is filled.
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$ShuffleMode = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;
    
    static 
    {
        // Each store has its own try so that a constant missing at run time, which throws
        // NoSuchFieldError, leaves only its own slot at 0 while the rest still fill; for example,
        // without SHUFFLE, SEQUENTIAL would still map to 1.
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        // Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4 whatever the declaration
        // order, because each slot is found through ordinal().
        $SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
    }
}

/*
 * Builds, once at class load, int tables that map each enum constant's ordinal to a case number
 * starting at 1, for switches over PlayOrder, PlaylistStatus, PlayerState and RepeatMode. Each
 * slot is filled in its own try, so a constant missing at run time throws NoSuchFieldError, which
 * is caught, and only that slot stays 0, which matches no case. Any constant not listed here also
 * maps to 0.
 */
package com.DraleRo.OumKalthoum;

/**
 * Ordinal lookup tables for switches over enums.
 */
final class EnumSwitchMaps2
{
    /**
     * Sized from values().length so every ordinal is in range; an unfilled slot holds the default
     * 0.
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Indexed by PlaylistStatus ordinals; it is assigned further down, before its entries are set.
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;

    /**
     * Tables are allocated before they are filled; for example, SHUFFLE's ordinal slot gets 2 and
     * SEQUENTIAL's gets 1.
     */
    static
    {
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {  }

        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {  }

        // Only the three error statuses get cases (1, 2, 3); every other PlaylistStatus ordinal
        // maps to 0.
        $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {  }

        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {  }

        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {  }

        // Cases run Preparing 1, Stopped 2, Playing 3, Paused 4, whatever order the constants are
        // declared in.
        $SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {  }

        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {  }

        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {  }

        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) {  }

        // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {  }

        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {  }

        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {  }
    }
}

/*
 * Holds static int tables that map enum ordinals to case numbers for switch lookups over
 * PlayOrder, the PlaylistStatus constants, PlayerState and RepeatMode. Each array has one slot per
 * constant of its enum, filled with 1 up to 4 in the order listed, so unlisted ordinals keep the
 * default 0. Each store is wrapped in its own try that swallows NoSuchFieldError. A constant
 * absent at runtime therefore leaves only its own slot at 0 instead of aborting class
 * initialization.
 */
package com.DraleRo.OumKalthoum;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            PlayOrder, PlaylistError, PlayerState, RepeatMode

final class PlayerEnumSwitchMapsB
{

    /**
     * For example, SHUFFLE's ordinal slot holds 2 and SEQUENTIAL's holds 1.
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Sized and filled from PlaylistStatus, with the three ERROR_ constants mapped to 1, 2 and 3.
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError;
    /**
     * Preparing is 1, Stopped 2, Playing 3 and Paused 4.
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
    /**
     * OFF is 1, ONE_TRACK 2 and ALL_TRACKS 3, and any other constant reads 0.
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;

    /**
     * Executes a single time, when the class is first initialized, and fills the arrays that all
     * callers then share.
     */
    static
    {
        try
        {
            // A failed lookup is ignored on purpose, since a zero slot simply means no matching
            // case.
            $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }

    /**
     * No instance state exists; only the static tables matter.
     */
    PlayerEnumSwitchMapsB()
    {
    }
}

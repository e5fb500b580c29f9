/*
 * Holds tables that map the ordinal of a PlayOrder, PlaylistStatus, PlayerState or RepeatMode
 * constant to a fixed case number starting at 1. A switch that indexes these tables is independent
 * of declaration order. Each table is sized from values(), and each entry has its own try block.
 * If a constant is missing at run time, only that slot stays at 0, which no case uses.
 */
package com.DraleRo.OumKalthoum;

final class PlayerSwitchMapsAlt
{
    /**
     * Only this table is created in its initializer; the other three are created in the static
     * block, each just before it is filled.
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$OperationError;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;
    static
    {
        try { $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        // The table named OperationError is sized and filled from PlaylistStatus. For example,
        // ERROR_EXPANDING's ordinal maps to 3, and all other statuses stay 0.
        $SwitchMap$com$DraleRo$OumKalthoum$OperationError = new int[PlaylistStatus.values().length];
        try { $SwitchMap$com$DraleRo$OumKalthoum$OperationError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$DraleRo$OumKalthoum$OperationError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$DraleRo$OumKalthoum$OperationError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        $SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[PlayerState.values().length];
        try { $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
        try { $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError e) {}
    }
}

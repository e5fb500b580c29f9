/*
 * Builds lookup tables that turn an enum constant's ordinal into a small case number starting at
 * 1, one table each for PlayOrder, PlaylistStatus, PlayerState and RepeatMode. Each table is sized
 * by its enum's values().length, so every ordinal has a slot and any slot left unset stays 0. For
 * example, whatever ordinal SHUFFLE has, that slot holds 2 and SEQUENTIAL's slot holds 1.
 */
package com.DraleRo.OumKalthoum;

//Ordinal lookup tables for switches over the player enums.
@SuppressWarnings("WeakerAccess")
final class EnumSwitchMaps9 {
    /**
     * Sized from PlayOrder although the name says PlayMode; its slots are indexed by PlayOrder
     * ordinals.
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayMode = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;

	static
	{
        // Catching NoSuchFieldError lets the class still initialize if a constant is missing at
        // run time, leaving that slot at 0 so no numbered case matches it.
        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
		catch (final NoSuchFieldError ignored)
		{}

        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
		catch (final NoSuchFieldError ignored)
		{}

        // Each remaining array is created before its entries are filled, because the fields are
        // final and assigned once in this block.
        $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError = new int[PlaylistStatus.values().length];

        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
		catch (final NoSuchFieldError ignored)
		{}

        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
		catch (final NoSuchFieldError ignored)
		{}

        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
		catch (final NoSuchFieldError ignored)
		{}

        $SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[PlayerState.values().length];

        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
		catch (final NoSuchFieldError ignored)
		{}

        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
		catch (final NoSuchFieldError ignored)
		{}

        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
		catch (final NoSuchFieldError ignored)
		{}

        try {
            $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
		catch (final NoSuchFieldError ignored)
		{}

        $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
		catch (final NoSuchFieldError ignored)
		{}

        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
		catch (final NoSuchFieldError ignored)
		{}

        try {
            $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
		catch (final NoSuchFieldError ignored)
		{}
    }

}

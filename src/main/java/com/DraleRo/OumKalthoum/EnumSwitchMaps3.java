/*
 * Holds lookup tables that turn the ordinal of each PlayOrder, PlaylistStatus, PlayerState and
 * RepeatMode constant into a fixed case number starting at 1, so switches on these enums branch on
 * stable integers. Each table is sized by its enum's values() and filled once in the static
 * initializer. An entry that is never filled stays 0, which matches no case.
 */
package com.DraleRo.OumKalthoum;

final class EnumSwitchMaps3
{
	/**
	 * Only this table is created at its declaration; the other three are created in the static
	 * block just before their own entries are filled.
	 */
	static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder = new int[PlayOrder.values().length];
	/**
	 * Despite its name, this table is sized and indexed by PlaylistStatus ordinals.
	 */
	static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError;
	static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
	static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;
	
	static
	{
		// Each assignment has its own try block, so a constant missing from the loaded enum raises
		// NoSuchFieldError and skips only that entry, leaving it 0.
		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch(NoSuchFieldError ignored)
		{
			// Ignore
		}
		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch(NoSuchFieldError ignored)
		{
			// Ignore
		}
		$SwitchMap$com$DraleRo$OumKalthoum$PlaylistError = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError ignored)
		{
			// Ignore
		}
		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError ignored)
		{
			// Ignore
		}
		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError ignored)
		{
			// Ignore
		}
		$SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[PlayerState.values().length];
		try
		{
			// For example, PlayerState.Paused always maps to 4 whatever its ordinal, so reordering
			// the enum does not change which case it reaches.
			$SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError ignored)
		{
			// Ignore
		}
		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError ignored)
		{
			// Ignore
		}
		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError ignored)
		{
			// Ignore
		}
		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError ignored)
		{
			// Ignore
		}
		$SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError ignored)
		{
			// Ignore
		}
		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError ignored)
		{
			// Ignore
		}
		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError ignored)
		{
			// Ignore
		}
    }
}

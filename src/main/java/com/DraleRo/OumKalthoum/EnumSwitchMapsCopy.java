/*
 * Builds, once at class load, int tables that map enum ordinals to case numbers starting at 1 for
 * PlayOrder, PlaylistStatus, PlayerState and RepeatMode. Each store has its own try, so a
 * NoSuchFieldError for a missing constant is caught and leaves only that slot at 0, which no case
 * matches.
 */
package com.DraleRo.OumKalthoum;

/**
 * Ordinal lookup tables for switches over enums.
 */
final class EnumSwitchMapsCopy 
{
    /**
     * Sized from values().length so any ordinal is a valid index; slots never assigned stay 0.
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Indexed by PlaylistStatus ordinals, as the allocation below shows.
     */
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;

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
		catch(NoSuchFieldError e2) {  }

		// Allocated only now, after the PlayOrder entries; ERROR_SAVING, ERROR_LOADING and
		// ERROR_EXPANDING get 1, 2 and 3.
		$SwitchMap$com$DraleRo$OumKalthoum$PlaylistError = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError e3) {  }

		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError e4) {  }

		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError e5) {  }

		// For example, Playing's ordinal slot receives 3 and Paused's receives 4.
		$SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[PlayerState.values().length];
		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError e6) {  }

		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError e7) {  }

		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError e8) {  }

		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError e9) {  }

		// OFF, ONE_TRACK and ALL_TRACKS become cases 1, 2 and 3.
		$SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError e10) {  }

		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError e11) {  }

		try
		{
			$SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError e12) {  }
    }
}

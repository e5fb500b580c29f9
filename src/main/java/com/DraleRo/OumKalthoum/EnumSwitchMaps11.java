/*
 * Lookup tables that let switch statements branch on PlayOrder, PlaylistStatus, PlayerState and
 * RepeatMode through fixed case numbers instead of ordinals. A switch indexes an array with
 * value.ordinal() and matches the stored number, so reordering an enum's constants does not change
 * which case runs. All four tables are filled once, in the static initializer, when the class is
 * first used.
 */
package com.DraleRo.OumKalthoum;

/**
 * Each array maps an enum constant's ordinal to a fixed number starting at 1, and unlisted slots
 * stay 0. For example, PlayerState.Paused always maps to 4, whatever its ordinal.
 */
final class EnumSwitchMaps11 {
	/**
	 * Sized from values().length, so every ordinal has a slot.
	 */
	static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder = new int[PlayOrder.values().length];
	/**
	 * These three are assigned in the static block, each sized just before its own entries are
	 * written.
	 */
	static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaylistStatus;
	static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
	static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;

	static {
		// A constant that is missing at run time throws NoSuchFieldError. Catching it leaves that
		// slot at 0 and lets the other entries still load.
		try {
			// SEQUENTIAL is case 1 and SHUFFLE is case 2.
			$SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		// Only the three error states get cases 1 to 3; any other PlaylistStatus keeps 0 and
		// matches none of them.
		$SwitchMap$com$DraleRo$OumKalthoum$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$DraleRo$OumKalthoum$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$DraleRo$OumKalthoum$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$DraleRo$OumKalthoum$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// PlayerState cases run 1 to 4 in the order Preparing, Stopped, Playing, Paused, whatever
		// order the constants are declared in.
		$SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		// A new RepeatMode constant needs no change here to load; its slot simply stays 0 until it
		// is listed.
		$SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}

/*
 * Holds lookup tables that turn an enum constant's ordinal into a small case number, so switch
 * statements over PlayOrder, PlaylistStatus, PlayerState and RepeatMode can branch on plain ints.
 * Each table is sized to its enum's values().length and filled once in the static block when the
 * class loads. Ordinals not listed keep the default 0, which matches no numbered case.
 */
package com.DraleRo.OumKalthoum;

// ordinal lookup tables for switches over enums
final class EnumSwitchMaps14 {
	/**
	 * One slot per PlayOrder constant; SEQUENTIAL maps to 1 and SHUFFLE to 2.
	 */
	static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder = new int[PlayOrder.values().length];
	/**
	 * The table is indexed by PlaylistStatus ordinals, as its allocation in the static block
	 * shows.
	 */
	static final int[] $SwitchMap$com$DraleRo$OumKalthoum$ErrorType;
	static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
	static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;
	static {
	// Each try assigns a case number counting up from 1. If a constant does not exist in the enum
	// loaded at run time, the NoSuchFieldError is swallowed and the rest of the table still fills.
	// Example: the slot at SHUFFLE's ordinal holds 2.
	try { $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1; } catch (NoSuchFieldError e) { }
	try { $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2; } catch (NoSuchFieldError e) { }
	$SwitchMap$com$DraleRo$OumKalthoum$ErrorType = new int[PlaylistStatus.values().length];
	try { $SwitchMap$com$DraleRo$OumKalthoum$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError e) { }
	try { $SwitchMap$com$DraleRo$OumKalthoum$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError e) { }
	try { $SwitchMap$com$DraleRo$OumKalthoum$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError e) { }
	$SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[PlayerState.values().length];
	// Four PlayerState cases, Preparing 1 through Paused 4; any other state maps to 0.
	try { $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError e) { }
	try { $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError e) { }
	try { $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3; } catch (NoSuchFieldError e) { }
	try { $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4; } catch (NoSuchFieldError e) { }
	$SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
	// OFF, ONE_TRACK and ALL_TRACKS get 1, 2 and 3.
	try { $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError e) { }
	try { $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError e) { }
	try { $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError e) { }
	}
}

/*
 * Builds four static lookup tables, filled once when the class loads, that turn PlayOrder,
 * PlaylistStatus, PlayerState and RepeatMode constants into small case numbers. Each table is
 * sized to its enum's value count and indexed by a constant's ordinal, so a switch can work on
 * table[value.ordinal()].
 */
package com.DraleRo.OumKalthoum;

final class EnumSwitchMaps4 {
	/**
	 * SEQUENTIAL maps to 1 and SHUFFLE to 2; any other PlayOrder constant reads 0.
	 */
	static final int[] shuffleModeMap;
	/**
	 * ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3; other statuses read 0.
	 */
	static final int[] playlistErrorMap;
	/**
	 * Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4, so
	 * playerStateMap[PlayerState.Playing.ordinal()] is 3.
	 */
	static final int[] playerStateMap;
	/**
	 * OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
	 */
	static final int[] repeatModeMap;

	static  {
		shuffleModeMap=new int[PlayOrder.values().length];
		// Each assignment has its own try, so a constant missing at run time leaves only its slot
		// at 0 while the other slots still fill.
		try {
			shuffleModeMap[PlayOrder.SEQUENTIAL.ordinal()]=1;
		} catch(NoSuchFieldError localNoSuchFieldError1) {
		}
		try {
			shuffleModeMap[PlayOrder.SHUFFLE.ordinal()]=2;
		} catch(NoSuchFieldError localNoSuchFieldError2) {
		}
		playlistErrorMap=new int[PlaylistStatus.values().length];
		try {
			playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()]=1;
		} catch(NoSuchFieldError localNoSuchFieldError3) {
		}
		try {
			playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()]=2;
		} catch(NoSuchFieldError localNoSuchFieldError4) {
		}
		try {
			playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()]=3;
		} catch(NoSuchFieldError localNoSuchFieldError5) {
		}
		playerStateMap=new int[PlayerState.values().length];
		try {
			playerStateMap[PlayerState.Preparing.ordinal()]=1;
		} catch(NoSuchFieldError localNoSuchFieldError6) {
		}
		try {
			playerStateMap[PlayerState.Stopped.ordinal()]=2;
		} catch(NoSuchFieldError localNoSuchFieldError7) {
		}
		try {
			playerStateMap[PlayerState.Playing.ordinal()]=3;
		} catch(NoSuchFieldError localNoSuchFieldError8) {
		}
		try {
			playerStateMap[PlayerState.Paused.ordinal()]=4;
		} catch(NoSuchFieldError localNoSuchFieldError9) {
		}
		repeatModeMap=new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()]=1;
		} catch(NoSuchFieldError localNoSuchFieldError10) {
		}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()]=2;
		} catch(NoSuchFieldError localNoSuchFieldError11) {
		}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()]=3;
		} catch(NoSuchFieldError localNoSuchFieldError12) {
		}
	}
}

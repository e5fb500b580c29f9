/*
 * Builds, once in the static initializer, four int arrays indexed by an enum constant's ordinal
 * that give that constant's case number, counting from 1. A constant that is not assigned keeps
 * the value 0.
 */
package com.DraleRo.OumKalthoum;

/*
 * Maps enum constants to the case indices used when switching on them.
 */
final class EnumSwitchMap3 {
	/**
	 * Sized from values().length so every ordinal is a valid index. For example, SHUFFLE reads
	 * back 2 wherever it sits in the enum.
	 */
	static final int[] playbackOrderMap = new int[PlayOrder.values().length];
	static final int[] playlistErrorMap;
	static final int[] playerStateMap;
	static final int[] repeatModeMap;

	static {
		// Each assignment has its own try so that a NoSuchFieldError for one constant leaves only
		// that entry at 0 and the rest still filled.
		try {
			playbackOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {}
		try {
			playbackOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {}

		playlistErrorMap = new int[PlaylistStatus.values().length];
		try {
			playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {}
		try {
			playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {}
		try {
			playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {}

		playerStateMap = new int[PlayerState.values().length];
		try {
			playerStateMap[PlayerState.Preparing.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {}
		try {
			playerStateMap[PlayerState.Stopped.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {}
		try {
			playerStateMap[PlayerState.Playing.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {}
		try {
			playerStateMap[PlayerState.Paused.ordinal()] = 4;
		} catch (final NoSuchFieldError e) {}

		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {}
	}
}

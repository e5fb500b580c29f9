/*
 * Lookup tables that map each enum constant's ordinal to a small case number (1, 2, 3…) for switch
 * statements over PlayOrder, PlaylistStatus, PlayerState and RepeatMode. All tables are filled
 * once in the static initializer when the class first loads. A constant missing from its enum
 * throws NoSuchFieldError, which is swallowed so that its slot stays 0 and falls to a switch's
 * default branch.
 */
package com.DraleRo.OumKalthoum;

final class EnumSwitchMaps10 {
  /**
   * Sized from values().length, so a table always has one slot per constant, even for constants
   * that are not mapped.
   */
  static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError;
  static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
  static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;

  static {
    // Each assignment has its own try block, so one missing constant does not stop the mapping of
    // the others.
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    // Named after PlaylistError but indexed by PlaylistStatus ordinals; for example,
    // ERROR_LOADING's slot holds 2.
    $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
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

/*
 * Tables that map each enum constant's ordinal to a fixed case number (1, 2, 3 and so on) for four
 * enums: PlayOrder, PlaylistStatus, PlayerState and RepeatMode. Each array is sized by its enum's
 * values() count, so an ordinal not listed reads 0. For example, the PlayerState table read at
 * PlayerState.Paused.ordinal() gives 4.
 */
package com.DraleRo.OumKalthoum;

final class EnumSwitchMaps13 {
  /**
   * The field names say PlaybackOrder and PlaylistError, but the arrays are indexed by PlayOrder
   * and PlaylistStatus ordinals.
   */
  static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaybackOrder = new int[(PlayOrder.values()).length];
  
  static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError;
  
  static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
  
  static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;
  
  static {
    // Each entry has its own NoSuchFieldError catch, so a constant missing at run time leaves only
    // that entry at 0 and the class still loads.
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$PlaybackOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$PlaybackOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError noSuchFieldError) {}
    // The remaining three arrays are created here, each just before its entries are filled.
    $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError = new int[(PlaylistStatus.values()).length];
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError noSuchFieldError) {}
    $SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[(PlayerState.values()).length];
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError noSuchFieldError) {}
    $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[(RepeatMode.values()).length];
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError noSuchFieldError) {}
  }
}

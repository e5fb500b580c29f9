/*
 * Builds four int tables, each indexed by an enum's ordinal, that give each listed constant a case
 * number starting at 1, while every other slot keeps Java's default 0. The static initializer
 * fills them once, when the class is first used. Each assignment is guarded separately against
 * NoSuchFieldError, so an enum constant that no longer exists is skipped and the remaining
 * assignments still run. The ShuffleMode table is sized when its field is declared, and the other
 * three inside the static block.
 */
package com.DraleRo.OumKalthoum;

final class EnumSwitchMapsB
{
  /**
   * The ShuffleMode-named table takes its length and indices from PlayOrder.
   */
  static final int[] $SwitchMap$com$DraleRo$OumKalthoum$ShuffleMode = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError;
  static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
  static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;
  
  static
  {
    try
    {
      $SwitchMap$com$DraleRo$OumKalthoum$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$DraleRo$OumKalthoum$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    // Only ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get numbers (1, 2, 3), and any other
    // PlaylistStatus slot stays 0.
    $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$DraleRo$OumKalthoum$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    $SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e) {}
    // RepeatMode values OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3, regardless of their
    // ordinals.
    $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
  }
}

/*
 * Holds four lookup tables that turn enum ordinals into small case numbers, filled once by the
 * static initializer when the class is first used. Each table is sized from its enum's values(),
 * and each listed constant gets a number from 1 upward. Any slot not written stays 0. Each write
 * has its own try block that ignores NoSuchFieldError, so a constant missing at run time leaves
 * its slot 0 instead of failing class initialization.
 */
package com.DraleRo.OumKalthoum;

final class EnumSwitchMapsA
{
  /**
   * This table is indexed by PlayOrder ordinals, even though its name says ShuffleMode.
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
    // This table is indexed by PlaylistStatus ordinals. A status other than the three error values
    // listed keeps 0.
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
    // Case numbers follow the listing order here, not the ordinals. For example, Paused gets 4
    // wherever it sits in PlayerState.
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

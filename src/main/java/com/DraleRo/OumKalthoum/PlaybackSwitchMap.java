/*
 * Static int tables that translate constants of PlayOrder, PlaylistStatus, PlayerState and
 * RepeatMode into case numbers starting at 1, filled once when the class is initialized. Each
 * table is indexed by a constant's ordinal and sized by the enum's values() length at run time, so
 * the mapping follows the constants actually present. A constant left out of a table reads 0.
 */
package com.DraleRo.OumKalthoum;

// Lookup tables that map enum constants to the case numbers of switch statements.
final class PlaybackSwitchMap {
   /**
    * Field names don't match what they index: the PlaybackOrder table is indexed by PlayOrder, and
    * the OperationError table by PlaylistStatus.
    */
   static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlaybackOrder = new int[PlayOrder.values().length];
   static final int[] $SwitchMap$com$DraleRo$OumKalthoum$OperationError;
   static final int[] $SwitchMap$com$DraleRo$OumKalthoum$PlayerState;
   static final int[] $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode;

   static {
      // Each store has its own NoSuchFieldError catch. If a constant no longer exists at run time,
      // only that entry stays 0 and the others are still filled.
      try {
         $SwitchMap$com$DraleRo$OumKalthoum$PlaybackOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$DraleRo$OumKalthoum$PlaybackOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {}
      $SwitchMap$com$DraleRo$OumKalthoum$OperationError = new int[PlaylistStatus.values().length];
      try {
         $SwitchMap$com$DraleRo$OumKalthoum$OperationError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$DraleRo$OumKalthoum$OperationError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$DraleRo$OumKalthoum$OperationError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {}
      $SwitchMap$com$DraleRo$OumKalthoum$PlayerState = new int[PlayerState.values().length];
      try {
         $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {}
      try {
         // Example: PlayerState.Paused maps to 4, so a switch on a paused state selects the case
         // numbered 4.
         $SwitchMap$com$DraleRo$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError ignored) {}
      $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
      try {
         $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$DraleRo$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {}
   }
}

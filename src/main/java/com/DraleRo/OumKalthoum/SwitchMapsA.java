/*
 * Builds four static tables, for PlayOrder, PlaylistStatus, PlayerState and RepeatMode, that turn
 * an enum constant's ordinal into a small case number. Each table has one slot per constant of its
 * enum. Listed constants get 1, 2, 3 or 4 in the order written, and any slot left unfilled stays
 * 0.
 */
package com.DraleRo.OumKalthoum;

// Lookup tables from enum ordinals to switch case indices
final class SwitchMapsA
{
    static final int[] playOrders = new int[PlayOrder.values().length];
    static final int[] errorTypes;
    static final int[] playerStates;
    static final int[] repeatModes;
    
    static
    {
        // Each write sits in its own try, so a constant that no longer exists when the class loads
        // leaves only its slot at 0 instead of failing class setup. Example: Paused is given 4, so
        // playerStates[PlayerState.Paused.ordinal()] yields case 4.
        try {
            SwitchMapsA.playOrders[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            SwitchMapsA.playOrders[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        // Each table is sized by its own enum's values().length, so every ordinal of that enum has
        // a slot.
        errorTypes = new int[PlaylistStatus.values().length];
        try {
            SwitchMapsA.errorTypes[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            SwitchMapsA.errorTypes[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            SwitchMapsA.errorTypes[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
        playerStates = new int[PlayerState.values().length];
        try {
            SwitchMapsA.playerStates[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            SwitchMapsA.playerStates[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            SwitchMapsA.playerStates[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            SwitchMapsA.playerStates[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {
        }
        repeatModes = new int[RepeatMode.values().length];
        try {
            SwitchMapsA.repeatModes[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            SwitchMapsA.repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            SwitchMapsA.repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
    }
}

/*
 * Holds an ordered list of audio items, a cursor into that list, and a separate permutation used
 * for shuffled play. Navigation works in play-order positions: positionOf maps the current item
 * index to a position, a step adds or subtracts one, and indexAt maps the result back. For any
 * order other than SHUFFLE, position and index are the same number. The repeat mode decides what
 * happens at either end. The whole state can travel through a Parcel.
 */
package com.DraleRo.OumKalthoum;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one screen with the current track, play order, repeat mode and the player state
 * last seen. Screens, the audio service and the playlist managers share it by reference.
 * Its id is also the assets folder of its asset tracks, e.g.
 * "Audio94035/playlist_527128_499528_94035".
 */
public final class Playlist implements Parcelable {
    /**
     * The Parcelable contract requires a public static CREATOR field in order to unparcel this
     * type.
     */
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    private final String id;
    private final String name;
    private final PlaylistSource source;
    private final String owner;
    /**
     * Kept as given, not copied. Because order is sized from this list once, the list's length
     * must not change afterwards.
     */
    private final List<AudioItem> items;
    /** The play order as item indexes: 0, 1, 2 ... until shuffled. */
    private final int[] order;
    /**
     * An item index, not a play-order position. The value -1 means there is no current item.
     */
    private int currentIndex;
    private PlayOrder playOrder;
    private RepeatMode repeatMode;
    private PlayerState playerState = PlayerState.Stopped;

    Playlist(String id, String name, PlaylistSource source, String owner, List<AudioItem> items,
             PlayOrder playOrder, RepeatMode repeatMode) {
        this.id = id;
        this.name = name;
        this.source = source;
        this.owner = owner;
        this.items = items;
        this.playOrder = playOrder;
        this.repeatMode = repeatMode;
        order = new int[items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // An empty list starts with no current item. Otherwise the first item is current, and
        // shuffle keeps it at the front of the order.
        currentIndex = items.isEmpty() ? -1 : 0;
        if (playOrder == PlayOrder.SHUFFLE) {
            shuffle();
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one side alone
     * misaligns every later field. Enums are read back with valueOf, so a renamed constant throws
     * IllegalArgumentException.
     */
    Playlist(Parcel in, byte marker) {
        id = in.readString();
        name = in.readString();
        source = PlaylistSource.valueOf(in.readString());
        owner = in.readString();
        items = in.createTypedArrayList(AudioItem.CREATOR);
        order = in.createIntArray();
        currentIndex = in.readInt();
        playOrder = PlayOrder.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        playerState = PlayerState.valueOf(in.readString());
    }

    /**
     * True when the track-type array names a "feed", which only a playlist manager can expand,
     * off the main thread. The type alone decides; filesRes is not read.
     */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        // Returns at the first type that TrackType.of maps to FEED. An empty array gives false.
        for (String type : context.getResources().getStringArray(typesRes)) {
            if (TrackType.of(type) == TrackType.FEED) {
                return true;
            }
        }
        return false;
    }

    /** Called by the screens before they compare their playlist with the service's; no state to check. */
    public static void checkState() {
    }

    /** The item at a list index, or null when the index is not valid. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public int size() {
        return items.size();
    }

    /** The current item's index, or -1 when there is none (an empty list or past the end). */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(int index) {
        // Example: with currentIndex -1, isCurrentIndex(-1) is false, because -1 is not a valid
        // index.
        return isValidIndex(index) && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The assets folder of the asset tracks, which is the playlist id. */
    public String getFolder() {
        return id;
    }

    public PlaylistSource getSource() {
        return source;
    }

    /** The class name of the screen that built the playlist. */
    public String getOwner() {
        return owner;
    }

    /**
     * Switching to SHUFFLE here keeps the existing order array; call shuffle to draw a new one.
     */
    public void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    /** Never null: Stopped until a state is set. */
    public PlayerState getPlayerState() {
        return playerState;
    }

    /**
     * Draws a new shuffle order that starts at the current item and holds every item once. The
     * list itself keeps its order; only SHUFFLE play follows the shuffle order.
     */
    public void shuffle() {
        List<Integer> shuffled = new ArrayList<Integer>();
        for (int i = 0; i < order.length; i++) {
            // The current item is left out here and put back at the front below. With currentIndex
            // -1 nothing is skipped or added, so every item is shuffled.
            if (i != currentIndex) {
                shuffled.add(i);
            }
        }
        Collections.shuffle(shuffled);
        if (isValidIndex(currentIndex)) {
            // Example: with 4 items and currentIndex 2, the list holds 0, 1 and 3 in random order,
            // for example 3, 0, 1. Inserting 2 at the front gives the order {2, 3, 0, 1}.
            shuffled.add(0, currentIndex);
        }
        for (int i = 0; i < order.length; i++) {
            order[i] = shuffled.get(i);
        }
    }

    /**
     * Steps back in play order. Before the first track it wraps to the last with ALL_TRACKS and
     * stays on the first otherwise; from no current track it goes to the last.
     */
    public void moveToPrevious() {
        if (items.isEmpty()) {
            currentIndex = -1;
            return;
        }
        // Example, SEQUENTIAL with 5 items: from index 0 the position becomes -1, which turns into
        // 4 with ALL_TRACKS and 0 otherwise. From -1 the step goes straight to position 4.
        int position = isValidIndex(currentIndex) ? positionOf(currentIndex) - 1 : items.size() - 1;
        if (position < 0) {
            position = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
        }
        currentIndex = indexAt(position);
    }

    /**
     * Steps forward in play order. A track that ended (AUTOMATIC) with ONE_TRACK is played again.
     * After the last track it wraps to the first with ALL_TRACKS, and otherwise leaves no current
     * track (-1), which ends play; from there the next step starts at the first track.
     */
    public void moveToNext(TrackChangeReason reason) {
        if (items.isEmpty()) {
            currentIndex = -1;
            return;
        }
        // Only an AUTOMATIC change repeats a single track. Any other reason moves on, even with
        // ONE_TRACK.
        if (reason == TrackChangeReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) {
            return;
        }
        // Example, SHUFFLE with order {2, 3, 0, 1} and currentIndex 3: positionOf gives 1, the
        // next position is 2, and indexAt returns item 0. From item 1, at position 3, the next
        // position 4 is past the end.
        int position = isValidIndex(currentIndex) ? positionOf(currentIndex) + 1 : 0;
        if (position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                currentIndex = -1;
                return;
            }
            position = 0;
        }
        currentIndex = indexAt(position);
    }

    /** The item index at a position of the play order. */
    private int indexAt(int position) {
        // Positions must lie in 0..size-1. In SHUFFLE order other values throw
        // ArrayIndexOutOfBoundsException; in any other order they pass through unchecked.
        return playOrder == PlayOrder.SHUFFLE ? order[position] : position;
    }

    /** The position of an item index in the play order. */
    private int positionOf(int index) {
        if (playOrder != PlayOrder.SHUFFLE) {
            return index;
        }
        for (int position = 0; position < order.length; position++) {
            if (order[position] == index) {
                return position;
            }
        }
        return -1;
    }

    /** The index of the same track, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Compares with isSameAs, so when a track appears twice the first index wins.
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the first track with this uri, or -1. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Exact string comparison. A null uri argument never matches.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** The uri (cache key) of the item at an index, or null when the index is not valid. */
    public String getUriAt(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    /** The same playlist: the same id, in this object or another. */
    public boolean isSamePlaylist(Playlist other) {
        // Compares ids, not contents, so two playlists with one id but different items count as
        // the same. A null id matches nothing, not even this object itself.
        return other != null && id != null && id.equals(other.id);
    }

    /** This very object. */
    public boolean isIdenticalTo(Playlist other) {
        return this == other;
    }

    /** Another object holding the same playlist, e.g. the service's copy, which the screen adopts. */
    public boolean isCopyOf(Playlist other) {
        return other != this && isSamePlaylist(other);
    }

    /** The same playlist in the same shuffle order, so one shuffle serves both. */
    public boolean hasSameOrder(Playlist other) {
        if (other == this) {
            return true;
        }
        // Compares the whole order array, so two unshuffled copies of one playlist also match.
        return isSamePlaylist(other) && Arrays.equals(order, other.order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        // Enums travel as their names, so the reading side must know the same constants. A null
        // source, order, mode or state throws NullPointerException at name().
        out.writeString(source.name());
        out.writeString(owner);
        out.writeTypedList(items);
        out.writeIntArray(order);
        out.writeInt(currentIndex);
        out.writeString(playOrder.name());
        out.writeString(repeatMode.name());
        out.writeString(playerState.name());
    }
}

/*
 * Checks Playlist on its own with generated tracks: how moveToNext and moveToPrevious behave under
 * each repeat mode, that a shuffle from a current index visits every item once, that a parcel
 * round trip keeps items, position, order and state, and that track types decide each item's kind.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The rules the playlist managers, screens and the audio service rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private static Playlist playlist(int size, PlayOrder order, RepeatMode repeat) {
        // Types cycle asset, file, stream by index mod 3, so indices 0, 3, 6 are assets and 2, 5,
        // 8 are streams; every file is a remote address whatever its type.
        String[] files = new String[size], titles = new String[size], descriptions = new String[size], types = new String[size];
        String[] kinds = {"asset", "file", "stream"};
        for (int i = 0; i < size; i++) {
            files[i] = "http://localhost:8089/" + i + ".wav";
            titles[i] = "Track " + i;
            descriptions[i] = "";
            types[i] = kinds[i % 3];
        }
        return new PlaylistExpander("Audio94036/playlist_527128_499528_94036", null).setPlayOrder(order)
                .setRepeatMode(repeat).addTracks(files, titles, descriptions, types).build();
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist off = playlist(3, PlayOrder.SEQUENTIAL, RepeatMode.OFF);
        // OFF: previous at 0 stays at 0, two nexts reach 2, one more automatic next runs off the
        // end to -1, and previous from -1 goes back to 2.
        assertEquals(0, off.getCurrentIndex());
        off.moveToPrevious();
        assertEquals(0, off.getCurrentIndex());
        off.moveToNext(TrackChangeReason.MANUAL);
        off.moveToNext(TrackChangeReason.AUTOMATIC);
        assertEquals(2, off.getCurrentIndex());
        off.moveToNext(TrackChangeReason.AUTOMATIC);
        assertEquals(-1, off.getCurrentIndex());
        off.moveToPrevious();
        assertEquals(2, off.getCurrentIndex());

        Playlist all = playlist(3, PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: previous goes from 0 to 2, and next goes from 2 to 0.
        all.moveToPrevious();
        assertEquals(2, all.getCurrentIndex());
        all.moveToNext(TrackChangeReason.AUTOMATIC);
        assertEquals(0, all.getCurrentIndex());

        Playlist one = playlist(3, PlayOrder.SEQUENTIAL, RepeatMode.ONE_TRACK);
        // ONE_TRACK repeats only on an automatic advance; a MANUAL next still moves on.
        one.moveToNext(TrackChangeReason.AUTOMATIC);
        assertEquals(0, one.getCurrentIndex());
        one.moveToNext(TrackChangeReason.MANUAL);
        assertEquals(1, one.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryItemOnceFromTheCurrentOne() {
        Playlist shuffled = playlist(10, PlayOrder.SHUFFLE, RepeatMode.OFF);
        // Index 3 is set before the shuffle and the walk starts from it: ten automatic nexts visit
        // ten distinct indices and then run off the end to -1.
        shuffled.setCurrentIndex(3);
        shuffled.shuffle();
        Set<Integer> played = new HashSet<Integer>();
        for (int i = 0; i < 10; i++) {
            played.add(shuffled.getCurrentIndex());
            shuffled.moveToNext(TrackChangeReason.AUTOMATIC);
        }
        assertEquals(10, played.size());
        assertEquals(-1, shuffled.getCurrentIndex());
        assertEquals(10, shuffled.size());
        // Shuffling changes the play order, not the items: getItem(3) is still Track 3.
        assertEquals("Track 3", shuffled.getItem(3).getTitle());
    }

    @Test
    public void parcelKeepsItemsPositionOrderAndState() {
        Playlist original = playlist(5, PlayOrder.SHUFFLE, RepeatMode.ALL_TRACKS);
        original.setCurrentIndex(2);
        original.shuffle();
        original.setPlayerState(PlayerState.Paused);
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // setDataPosition(0) rewinds the parcel so that CREATOR reads from the start of what
        // writeToParcel wrote.
        Playlist copy = (Playlist) Playlist.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(5, copy.size());
        for (int i = 0; i < 5; i++) {
            assertTrue(copy.getItem(i).isSameAs(original.getItem(i)));
        }
        // By the mod-3 cycle item 2 is a stream, so the track type survives the parcel.
        assertEquals(TrackType.STREAM, copy.getItem(2).getSource());
        assertEquals(2, copy.getCurrentIndex());
        assertEquals(PlayerState.Paused, copy.getPlayerState());
        assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
        assertTrue(copy.hasSameOrder(original));
        assertTrue(copy.isCopyOf(original));
        // isCopyOf holds and isIdenticalTo does not, so the two checks give different results for
        // a parceled copy.
        assertFalse(copy.isIdenticalTo(original));
        copy.moveToNext(TrackChangeReason.MANUAL);
        original.moveToNext(TrackChangeReason.MANUAL);
        // Equal indices after one manual next show that the shuffled order itself survived, not
        // just the current position.
        assertEquals(original.getCurrentIndex(), copy.getCurrentIndex());
    }

    @Test
    public void trackTypesDecideTheItemKindAndExpansion() {
        Playlist kinds = playlist(3, PlayOrder.SEQUENTIAL, RepeatMode.OFF);
        assertTrue(kinds.getItem(0).isAsset());
        // Assets hide their uri, file items are cacheable and not live, and streams are live and
        // not cacheable.
        assertFalse(kinds.getItem(0).showsUri());
        assertTrue(kinds.getItem(1).isCacheable());
        assertFalse(kinds.getItem(1).getSource().isLiveStream());
        assertTrue(kinds.getItem(2).getSource().isLiveStream());
        assertFalse(kinds.getItem(2).isCacheable());
        assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
                R.array.Audio94036_track_types, R.array.Audio94036_track_files));
    }
}

/*
 * Runs the shared ScreenJobs checks with Audio94049 as the screen type, over a set of screen
 * classes, plus one auto-start case and one stream-info case.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The jobs of the second screen group, through Audio94049, and every screen of the group started
 * from the home screen (ScreenJobs).
 */
public class Screens7Test extends ScreenJobs<Audio94049> {
    public Screens7Test() {
        // The first class is the screen type; the rest are the screens the shared jobs cover, with
        // Audio94049 listed again.
        super(Audio94049.class,
            Audio94049.class, Audio94051.class, Audio94052.class, Audio94053.class, Audio94054.class, Audio94056.class,
            Audio94057.class, Audio94058.class, Audio94060.class, Audio95413.class, Audio95414.class, Audio95416.class);
    }

    @Override
    void checkModesRead(PlayOrder order, RepeatMode repeat) {
        // The expected play order is read back from the shuffle mode.
        assertEquals(order, screen.getShuffleMode());
        assertEquals(repeat, screen.getRepeatMode());
    }

    @Test
    public void aFreshScreenStartsItsFirstTrackOverAnotherStoppedListOnly() {
        checkAutoStart(Audio94051.class, Audio94060.class, Audio95412.class, Audio95424.class, Audio95420.class, Audio95422.class);
    }

    @Test
    public void aStreamsInfoLeavesThePlayingTracksTitle() {
        checkStreamInfoKeepsTitle(Audio94058.class, Audio95487.class);
    }
}

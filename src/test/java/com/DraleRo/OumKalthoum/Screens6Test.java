/*
 * Runs ScreenJobs against Audio94036 over twelve screens; after a rotation on the second track it
 * also checks that the screen's playlist index is still 1, the row picked.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;

/**
 * The jobs of the first screen group, through Audio94036, and every screen of the group
 * started from the home screen (ScreenJobs).
 */
public class Screens6Test extends ScreenJobs<Audio94036> {
    public Screens6Test() {
        super(Audio94036.class,
            Audio94035.class, Audio94036.class, Audio94038.class, Audio94040.class, Audio94041.class, Audio94042.class,
            Audio94043.class, Audio94044.class, Audio94045.class, Audio94046.class, Audio94047.class, Audio94048.class);
    }

    @Override
    void checkRotated() {
        assertEquals(1, screen.playlist.getCurrentIndex());
    }
}

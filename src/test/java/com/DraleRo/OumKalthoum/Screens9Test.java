/*
 * Runs ScreenJobs against Audio95484 over twelve screens; after each reopen it also checks that
 * the screen's own getShuffleMode and getRepeatMode report the modes the base test saved from the
 * menu.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;

/**
 * The jobs of the fourth screen group, through Audio95484, and every screen of the group started
 * from the home screen (ScreenJobs).
 */
public class Screens9Test extends ScreenJobs<Audio95484> {
    public Screens9Test() {
        super(Audio95484.class,
            Audio95482.class, Audio95484.class, Audio95485.class, Audio95487.class, Audio95488.class, Audio95489.class,
            Audio95490.class, Audio95491.class, Audio95494.class, Audio95495.class, Audio95499.class, Audio95500.class);
    }

    @Override
    void checkModesRead(PlayOrder order, RepeatMode repeat) {
        assertEquals(order, screen.getShuffleMode());
        assertEquals(repeat, screen.getRepeatMode());
    }
}

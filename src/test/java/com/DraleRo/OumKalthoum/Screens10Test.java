/*
 * Runs every ScreenJobs test against Audio94037 and, for the group test, opens each of the ten
 * listed screens, the job screen among them.
 */
package com.DraleRo.OumKalthoum;

/**
 * The jobs of the first group of written screens, through Audio94037, and every screen of the
 * group started from the home screen (ScreenJobs).
 */
public class Screens10Test extends ScreenJobs<Audio94037> {
    public Screens10Test() {
        super(Audio94037.class,
            Audio94037.class, Audio94050.class, Audio94055.class, Audio95412.class, Audio95415.class, Audio95419.class,
            Audio95424.class, Audio95475.class, Audio95476.class, Audio95480.class);
    }
}

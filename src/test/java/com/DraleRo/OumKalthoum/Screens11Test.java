/*
 * Runs every ScreenJobs test against Audio95483 and, for the group test, opens each of the ten
 * listed screens, the job screen among them.
 */
package com.DraleRo.OumKalthoum;

/**
 * The jobs of the second group of written screens, through Audio95483, and every screen of the
 * group started from the home screen (ScreenJobs).
 */
public class Screens11Test extends ScreenJobs<Audio95483> {
    public Screens11Test() {
        super(Audio95483.class,
            Audio95483.class, Audio95486.class, Audio95492.class, Audio95493.class, Audio95496.class, Audio95497.class,
            Audio95498.class, Audio95501.class, Audio95502.class, Audio95503.class);
    }
}

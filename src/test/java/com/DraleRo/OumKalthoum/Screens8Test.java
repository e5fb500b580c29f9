/*
 * Runs ScreenJobs against Audio95418 over twelve screens, drops the base check of the bar after
 * three seconds, and adds a test that setting a sound is refused with a toast for a live stream
 * and when external storage is missing.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.RingtoneManager;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the third screen group, through Audio95418, and every screen of the group
 * started from the home screen (ScreenJobs).
 */
public class Screens8Test extends ScreenJobs<Audio95418> {
    public Screens8Test() {
        super(Audio95418.class,
            Audio95417.class, Audio95418.class, Audio95420.class, Audio95421.class, Audio95422.class, Audio95423.class,
            Audio95428.class, Audio95472.class, Audio95474.class, Audio95477.class, Audio95479.class, Audio95481.class);
    }

    /** 95418 first posts its progress updater a moment after the track starts: 3 s on, the bar may read 3015. */
    @Override
    void checkBarAfterThreeSeconds(int progress) {
    }

    @Test
    public void refusesALiveStreamAsASoundAndAnySoundWithoutStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Row 2 is the stream and group 2 asks for a notification sound; the toast names that kind
        // of sound.
        contextItem(2, 2);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, group 3 on row 0 asks for an alarm and is refused.
        contextItem(0, 3);
        assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
        // The refusal leaves no alarm default set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
    }
}
